package nl.quarara.dwh.adapters;

import nl.quarara.esp.adapter.ESPProcess;

/**
 * The import process; its start page opens ImportAdapter.
 */
public class ImportProcess extends ESPProcess {
	private static final long serialVersionUID = 1L;

	public ImportProcess() {
		super(ImportAdapter.class);
	}

	public static String getStartPage() {
		return ImportProcess.class.getName();
	}
}
