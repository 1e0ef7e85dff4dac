package nl.quarara.dwh.adapters;

import nl.quarara.esp.adapter.Adapter;
import nl.quarara.esp.adapter.ESPProcess;
import nl.quarara.esp.dataobject.DataObject;

/**
 * Base of the adapters that run inside an ESP process (warehouses, links, export, ...).
 */
public abstract class DWHProcessAwareAdapter extends Adapter {
	private static final long serialVersionUID = 4185306479713284630L;

	public DWHProcessAwareAdapter(ESPProcess process, DataObject dataObject) throws Exception {
		super(process, dataObject);
	}
}
