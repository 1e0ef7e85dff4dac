package nl.quarara.dwh.adapters;

import nl.quarara.esp.adapter.ESPProcess;

/**
 * The application process; its start page opens ApplicationAdapter.
 */
public class ApplicationProcess extends ESPProcess {
	private static final long serialVersionUID = 1L;

	public ApplicationProcess() {
		super(ApplicationAdapter.class);
	}

	public static String getStartPage() {
		return ApplicationProcess.class.getName();
	}
}
