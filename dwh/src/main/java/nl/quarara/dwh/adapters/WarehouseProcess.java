package nl.quarara.dwh.adapters;

import nl.quarara.esp.adapter.ESPProcess;

/**
 * The warehouse process; its start page opens WarehouseAdapter.
 */
public class WarehouseProcess extends ESPProcess {
	private static final long serialVersionUID = 1L;

	public WarehouseProcess() {
		super(WarehouseAdapter.class);
	}

	public static String getStartPage() {
		return WarehouseProcess.class.getName();
	}
}
