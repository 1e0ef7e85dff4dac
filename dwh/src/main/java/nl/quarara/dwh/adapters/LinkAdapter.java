/*
 * Builds the links maintenance screen, with one tab for each application the session is licensed
 * for. Each tab holds a maintenance panel over a link table filtered to that application's id, and
 * an editor bound to that application. The tab name is the application's short description; it
 * keys the maintenancePanels map and is stored in the session when a tab is activated, so show()
 * reopens the same tab. The editor, maintenancePanel and tab fields are overwritten for every tab,
 * so after a build they refer to the last one only. Editing is enabled only when the
 * sql_01_transfer property reads true.
 */
package nl.quarara.dwh.adapters;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;

import nl.quarara.dwh.DwhLicenseChecker;
import nl.quarara.dwh.LoginHelper;
import nl.quarara.dwh.boadapters.ApplicationBO;
import nl.quarara.dwh.db.Application;
import nl.quarara.dwh.db.Link;
import nl.quarara.dwh.db.LinkManager;
import nl.quarara.dwh.db.LinkManagerFactory;
import nl.quarara.dwh.ui.LinkDataReader;
import nl.quarara.esp.adapter.ESPProcess;
import nl.quarara.esp.dataobject.DataObject;
import nl.quarara.esp.helpers.TableHelper;
import nl.quarara.esp.uiobjects.Action;
import nl.quarara.esp.uiobjects.Header;
import nl.quarara.esp.uiobjects.MaintenancePanel;
import nl.quarara.esp.uiobjects.ODBTable;
import nl.quarara.esp.uiobjects.Tab;
import nl.quarara.esp.uiobjects.TabActivateAction;
import nl.quarara.esp.uiobjects.TabbedPanel;
import nl.quarara.util.PropertiesHelper;

public class LinkAdapter extends DWHProcessAwareAdapter
{
	private static final long serialVersionUID = 2157601353082369769L;
	public static final String PAGE = LinkAdapter.class.getName();
	
	private MaintenancePanel maintenancePanel;

	/**
	 * Keyed by tab name, which is the application's short description; a repeated description
	 * replaces the earlier panel.
	 */
	private HashMap<String,MaintenancePanel> maintenancePanels = new HashMap<String,MaintenancePanel>();

	private LinkEditor editor;
	private LinkManager manager;
	private TabbedPanel tabbedPanel;
	private Tab tab;
	private DwhLicenseChecker licenseChecker;
	private LoginHelper loginHelper;
	private boolean copyToSqlServer;
	private Action refresh;
	
	public LinkAdapter(ESPProcess process, DataObject dataObject) throws Exception
	{
		super(process, dataObject);
		// Points at this adapter's show method, so Refresh rebuilds the whole tabbed panel, tables
		// included.
		refresh = new Action("Button.Refresh").setAdapter(getProcessAdapterPageName(PAGE)).setMethod("show").setIcon("arrow_refresh.png");
		manager = LinkManagerFactory.getInstance();
		loginHelper = (LoginHelper)dataObject.getSessionAttribute(LoginHelper.LOGINHELPER);
		Properties props = PropertiesHelper.getProperties("sql_server.properties");
		// copyToSqlServer stays false unless this property is non-blank; the Boolean constructor
		// gives true only for "true" in any letter case, so "yes" or "1" also yield false.
		String s = props.getProperty("sql_01_transfer");
		if (s != null && s.trim().length() > 0)
			copyToSqlServer = new Boolean(s).booleanValue();
	}
	
	public DataObject show(DataObject dataObject) throws Exception
	{
		clearScreen(true, false);
		dataObject.addUIObject(new Header("Title.Links", "screen_name"));
		dataObject.addUIObject(createTabbedPanel(dataObject));
		// Written by MyTabActivateAction when the user switches tabs; null on the first visit,
		// which leaves the panel's default active tab.
		String activeTabName = (String)dataObject.getSessionAttribute("SessionAttr_ApplicationDescrShort");
		if (activeTabName != null)
			tabbedPanel.setActiveTabByName(activeTabName);
		return dataObject;
	}
	
	private TabbedPanel createTabbedPanel(DataObject dataObject) throws Exception
	{
		tabbedPanel = new TabbedPanel();
		Iterator iter = ApplicationBO.getApplications(null).iterator();
		Application app = null;
		// Placed in the session by LoginAdapter after a successful login; it is only consulted for
		// applications that require a licence check.
		licenseChecker = (DwhLicenseChecker)dataObject.getSessionAttribute(LoginHelper.LICENSECHECKER);
		while (iter.hasNext())
		{
			app = (Application)iter.next();
			// Applications that need a licence and have none get no tab at all.
			if (app.getLicenceCheck() && !licenseChecker.licenseFoundFor(app))
				continue;
			createTab(app);
		}
		return tabbedPanel;
	}
	
	private Tab createTab(Application app) throws Exception
	{
		ODBTable table;
		tab = new Tab(app.getDescriptionShort());
		table = new ODBTable(LinkManagerFactory.getInstance(), new LinkDataReader(loginHelper), 24);
		// Quotes the id into the filter expression, e.g. id APP1 gives applicationId=='APP1'.
		table.setFilter("applicationId=='" + app.getId() + "'", null);
		table.setName("LinkAdapter");
		table.setHeight(400);
		table.setWidth(800);
		table.setColumnNames(new String[]{"datalib", "datalib_description", "datalib_db_level" });
		table.setColumnLabels(new String[]{"Label.dataLib", "Label.description", "Label.application-d-b-level"});
		table.setColumnSizes(new short[]{ 100,300, 120});
		table.setColumnSortable(new boolean[]{true, false, false});
		table.setMultipleSelectable();
		table.setSortable(false);

		TableHelper.createMenu(table, new Action[]{refresh}, null);

		editor = new LinkEditor(manager, app, loginHelper, copyToSqlServer);
		maintenancePanel = new MaintenancePanel(Link.class, "Label.Link", "Label.Links", table, editor, finish);
		maintenancePanel.setUseWindows(true);
		maintenancePanel.setShowHeaders(false);
		// Editing is only allowed when links are copied to SQL Server.
		maintenancePanel.setEditEnabled(copyToSqlServer);
		maintenancePanel.setDetailsEnabled(false);
		maintenancePanel.addActionForMainButtonBar(refresh);
		maintenancePanels.put(tab.getName(), maintenancePanel);
		tab.add(maintenancePanel);

		tabbedPanel.add(tab, new MyTabActivateAction(tab, tabbedPanel));
		return tab;
	}
	
	private class MyTabActivateAction extends TabActivateAction
	{
		private static final long serialVersionUID = 3763115579290957849L;
		public MyTabActivateAction(Tab tab, TabbedPanel tabbedPanel)
		{
			super(tab, tabbedPanel);
		}
		
		/**
		 * Lets the base action switch tabs first, then records the new active tab name so the next
		 * show() restores it.
		 */
		public boolean execute(DataObject dataObject) throws Exception
		{
			super.execute(dataObject);
			String activeTabName = LinkAdapter.this.tabbedPanel.getActiveTabName();
			dataObject.setSessionAttribute("SessionAttr_ApplicationDescrShort", activeTabName);
			return true;
		}
	}
}
