/*
 * Lists the applications in a maintenance panel whose table is bound to the application manager.
 * Creating, updating and deleting go through ApplicationEditor. The editor is built once in the
 * constructor, and show only puts the header and panel on the screen.
 */
package nl.quarara.dwh.adapters;

import nl.quarara.dwh.LoginHelper;
import nl.quarara.dwh.db.Application;
import nl.quarara.dwh.db.ApplicationManager;
import nl.quarara.dwh.db.ApplicationManagerFactory;
import nl.quarara.dwh.ui.GeneralHelper;
import nl.quarara.esp.adapter.ESPProcess;
import nl.quarara.esp.dataobject.DataObject;
import nl.quarara.esp.uiobjects.Header;
import nl.quarara.esp.uiobjects.MaintenancePanel;
import nl.quarara.esp.uiobjects.ODBTable;

/**
 * Maintenance screen of the applications (start page of ApplicationProcess).
 */
public class ApplicationAdapter extends DWHProcessAwareAdapter {
	private static final long serialVersionUID = -3322741512387934507L;

	private MaintenancePanel maintenancePanel;

	public ApplicationAdapter(ESPProcess process, DataObject dataObject) throws Exception {
		super(process, dataObject);
		ApplicationManager manager = ApplicationManagerFactory.getInstance();
		ODBTable table = new ODBTable(manager, 24);
		table.setName("ApplicationAdapter");
		table.setHeight(400);
		table.setWidth(800);
		// The column names are bean properties and the labels are translation keys. These two
		// arrays and the sizes must stay parallel, four entries each.
		table.setColumnNames(new String[] { "id", "descriptionShort", "description", "centralLibrary" });
		table.setColumnLabels(new String[] { "Label.id", "Label.Application", "Label.description", "Label.library" });
		table.setColumnSizes(new short[] { 40, 100, 300, 100 });
		table.setMultipleSelectable();
		// The session must hold a LoginHelper under LOGINHELPER. Its AS400 connection decides
		// whether the editor treats the machine as a development machine, which controls the
		// licence fields.
		LoginHelper loginHelper = (LoginHelper) dataObject.getSessionAttribute(LoginHelper.LOGINHELPER);
		// The editor gets the finish action, and both labels are translation keys for the singular
		// and plural.
		maintenancePanel = new MaintenancePanel(Application.class, "Label.Application", "Label.Applications", table,
				new ApplicationEditor(manager, GeneralHelper.isDevelopmentMachine(loginHelper.getAs400())), finish);
		// The panel opens its editors in windows, hides headers and disables the details view.
		maintenancePanel.setUseWindows(true);
		maintenancePanel.setShowHeaders(false);
		maintenancePanel.setDetailsEnabled(false);
	}

	public DataObject show(DataObject dataObject) throws Exception {
		clearScreen(true, false);
		dataObject.addUIObject(new Header("Title.Applications", "screen_name"));
		dataObject.addUIObject(maintenancePanel);
		return dataObject;
	}

	public String getDescription() {
		return translate(getShortDescription());
	}

	public String getShortDescription() {
		return "MenuItem.Applications";
	}

	public String getProcessIconUrl() {
		return "application.png";
	}
}
