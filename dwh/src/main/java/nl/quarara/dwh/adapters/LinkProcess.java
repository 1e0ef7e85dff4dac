package nl.quarara.dwh.adapters;

import nl.quarara.esp.adapter.ESPProcess;

/**
 * The link process; its start page opens LinkAdapter.
 */
public class LinkProcess extends ESPProcess {
	private static final long serialVersionUID = 1L;

	public LinkProcess() {
		super(LinkAdapter.class);
	}

	public static String getStartPage() {
		return LinkProcess.class.getName();
	}
}
