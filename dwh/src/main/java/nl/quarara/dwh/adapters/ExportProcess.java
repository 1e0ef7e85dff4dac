package nl.quarara.dwh.adapters;

import nl.quarara.esp.adapter.ESPProcess;

/**
 * The export process; its start page opens ExportAdapter.
 */
public class ExportProcess extends ESPProcess {
	private static final long serialVersionUID = 1L;

	public ExportProcess() {
		super(ExportAdapter.class);
	}

	public static String getStartPage() {
		return ExportProcess.class.getName();
	}
}
