/*
 * Lists the warehouses of each application in a tabbed screen and lets the user edit them, open
 * the section definition of one warehouse, or download a listing of its library. On first show,
 * initialize reads the login helper, AS400 connection, development-machine flag and license
 * checker from the session, and builds one tab for each application the user may edit. Each tab's
 * maintenance panel is stored under the tab name, and define and print look up the panel of the
 * active tab there. MyTabActivateAction stores the active tab name in the session, and show
 * re-activates that tab.
 */
package nl.quarara.dwh.adapters;

import com.ibm.as400.access.AS400;

import java.util.HashMap;
import java.util.Iterator;

import nl.quarara.dwh.DwhLicenseChecker;
import nl.quarara.dwh.LibraryHelper;
import nl.quarara.dwh.LoginHelper;
import nl.quarara.dwh.boadapters.ApplicationBO;
import nl.quarara.dwh.db.Application;
import nl.quarara.dwh.db.Warehouse;
import nl.quarara.dwh.db.WarehouseManager;
import nl.quarara.dwh.db.WarehouseManagerFactory;
import nl.quarara.dwh.ui.ApplicationDBLevelTransformer;
import nl.quarara.dwh.ui.GeneralHelper;
import nl.quarara.esp.adapter.ESPProcess;
import nl.quarara.esp.dataobject.BinaryObject;
import nl.quarara.esp.dataobject.DataObject;
import nl.quarara.esp.helpers.TableHelper;
import nl.quarara.esp.uiobjects.Action;
import nl.quarara.esp.uiobjects.Header;
import nl.quarara.esp.uiobjects.MaintenancePanel;
import nl.quarara.esp.uiobjects.ODBTable;
import nl.quarara.esp.uiobjects.RedirectAction;
import nl.quarara.esp.uiobjects.Tab;
import nl.quarara.esp.uiobjects.TabActivateAction;
import nl.quarara.esp.uiobjects.TabbedPanel;
import nl.quarara.esp.util.Transformer;

@SuppressWarnings("deprecation")
public class WarehouseAdapter extends DWHProcessAwareAdapter {
	
    private static final long serialVersionUID = -5918749255884313792L;
    
    public final static String PAGE = WarehouseAdapter.class.getName();
    
    private MaintenancePanel maintenancePanel;
    /**
     * Keyed by tab name, which is the application's short description, so define and print can
     * find the table of whichever tab is active.
     */
    private HashMap<String, MaintenancePanel> maintenancePanels = new HashMap<String, MaintenancePanel>();
    private WarehouseEditor editor;
    private WarehouseManager manager = WarehouseManagerFactory.getInstance();
    
    private TabbedPanel tabbedPanel;
    private Tab tab;
    
    private LoginHelper loginHelper;
    private DwhLicenseChecker licenseChecker;
    private AS400 as400;
    
    /**
     * These actions are shared by every tab; refresh simply re-runs show.
     */
    private Action refresh = new Action("Button.Refresh").setAdapter(getProcessAdapterPageName(PAGE))
        .setMethod("show").setIcon("arrow_refresh.png");
    private Action define = new Action("Label.Definition").setAdapter(getProcessAdapterPageName(PAGE))
        .setMethod("define").setIcon("database_edit.png");
    /**
     * Marked as a download action because print returns a BinaryObject instead of the screen.
     */
    private Action print = new Action("Label.Print").setAdapter(getProcessAdapterPageName(PAGE))
        .setMethod("print").setIsDownloadAction(true).setIcon("printer.png");
    
    private boolean isDevelopmentMachine = false;
    private boolean initialized = false;
    /**
     * Recomputed for each application in createTabbedPanel and read by createTab for that same
     * application; after the loop they hold the values for the last application only.
     */
    private boolean canManage;
    private boolean canEdit;
    
    public WarehouseAdapter(ESPProcess process, DataObject dataObject) throws Exception {
	    super(process, dataObject);
    }

    /**
     * Tabs are built only once, in initialize, so applications or licences that change later are
     * not reflected by this instance.
     */
    public DataObject show(final DataObject object) throws Exception {
        if (!initialized) {
            initialize(object);
        }            

    	clearScreen(true, false);
        object.addUIObject(new Header("Title.Warehouses", "screen_name"));
    	object.addUIObject(tabbedPanel);
    	
        // Re-activates the tab that MyTabActivateAction last stored, so the user returns to the
        // application they were working on.
        String activeTabName =  (String)object.getSessionAttribute("SessionAttr_ApplicationDescrShort");
        if (activeTabName != null) {
            tabbedPanel.setActiveTabByName(activeTabName);
        }
        
    	return object;
    }
 
    private void initialize(final DataObject object) throws Exception {
        // The session must already hold the login helper and license checker; the AS400 connection
        // is kept for print.
        this.loginHelper = (LoginHelper)object.getSessionAttribute(LoginHelper.LOGINHELPER);
        this.as400 = loginHelper.getAs400();
        this.isDevelopmentMachine = GeneralHelper.isDevelopmentMachine(loginHelper.getAs400());
        this.licenseChecker = (DwhLicenseChecker)object.getSessionAttribute(LoginHelper.LICENSECHECKER);
    	createTabbedPanel(object);
    	initialized = true;
    }
 
    private void createTabbedPanel(final DataObject object) throws Exception {
        tabbedPanel = new TabbedPanel();
    	Iterator<?> i = ApplicationBO.getApplications(null).iterator();
    	Application application = null;
        while (i.hasNext()) {
    	    application = (Application)i.next();
    	    
    	    // For example, on a non-development machine, an application with licence checking on
    	    // and a licence found gets canManage false and canEdit true. Its tab is shown and
    	    // editing is allowed, but create, delete, define and print are not offered; with no
    	    // licence, no tab is created at all.
    	    canManage = isDevelopmentMachine || application.getLicenceCheck() == false;
    	    canEdit = canManage || licenseChecker.licenseFoundFor(application);
    	    
    	    // Applications the user may not edit get no tab, so their warehouses are never listed.
    	    if (canEdit) {
    	        createTab(application);
    	    }
    	}
    }
   
    private Tab createTab(final Application application) throws Exception {
        tab = new Tab(application.getDescriptionShort());
    	
        ODBTable table = new ODBTable(WarehouseManagerFactory.getInstance(), 24);
        table.setFilter("applicationId=='" + application.getId() + "'", null);
        table.setName("WarehouseAdapter");
        table.setHeight(400);
        table.setWidth(800);
        table.setColumnNames(new String[] { "dBLevel", "description", "library" });
        table.setColumnLabels(new String[] { "Label.d-b-level", "Label.description", "Label.library" });
        table.setColumnSizes(new short[] { 100, 300, 150 });
        // Only the DB level column is shown through a transformer; description and library are
        // displayed raw.
        table.setDisplayTransformers(new Transformer[] { new ApplicationDBLevelTransformer(), null, null });
        table.setSelectable(true);
        // The context menu always offers refresh, and adds define and print only when the
        // application can be managed.
        TableHelper.createMenu(table, new Action[] { refresh }, this.canManage ? new Action[] { define, print } : null);
        
        // The editor and maintenancePanel fields are overwritten for each tab; the per-tab panel
        // survives only through maintenancePanels.
        this.editor = new WarehouseEditor(this.manager, application, this.loginHelper);
        this.maintenancePanel = new MaintenancePanel(Warehouse.class, "Label.Warehouse", "Label.Warehouses", table, editor, finish);
        maintenancePanel.setCreateEnabled(canManage);
        maintenancePanel.setDeleteEnabled(canManage);
        maintenancePanel.setDetailsEnabled(false);
        maintenancePanel.setEditEnabled(canEdit);
        maintenancePanel.setUseWindows(true);
        maintenancePanel.setShowHeaders(false);
        if (this.canManage) {
            maintenancePanel.addActionForMainButtonBar(define);
            maintenancePanel.addActionForMainButtonBar(print);
        }
        maintenancePanels.put(tab.getName(), maintenancePanel);
        tab.add(maintenancePanel);
        // The activate action records this tab's name in the session when the tab is selected.
        tabbedPanel.add(tab, new MyTabActivateAction(tab, tabbedPanel));
        
        return tab;
    }

    // define warehouse
    
    public DataObject define(final DataObject object) throws Exception {
        
        // Points the maintenancePanel field at the active tab's panel, so the selection is read
        // from the table the user is looking at.
        maintenancePanel = maintenancePanels.get(tabbedPanel.getActiveTabName());
        
        Warehouse warehouse = (Warehouse)GeneralHelper.getSelectedItem(maintenancePanel.getTable(), object);
        // The row is unselected so the selection does not persist on the table after the action.
        maintenancePanel.getTable().unSelect();
        object.setSessionAttribute("SessionAttr_Warehouse", warehouse);
        // WarehouseSectionAdapter reads these two attributes: the warehouse to edit, and this
        // adapter's back action for returning here.
        object.setSessionAttribute("SessionAttr_BackButton", back);

        object.addUIObject(new RedirectAction(getProcessAdapterPageName(WarehouseSectionAdapter.PAGE),
                "show" ,this.getProcess().getProcessId()));
        return object;
    }
    
    // print warehouse
    
    public DataObject print(final DataObject object) throws Exception {
        
        maintenancePanel = maintenancePanels.get(tabbedPanel.getActiveTabName());
        
        Warehouse warehouse = (Warehouse)GeneralHelper.getSelectedItem(maintenancePanel.getTable(), object);
        maintenancePanel.getTable().unSelect();
         
        // The selected warehouse's library is listed through the AS400 connection saved at
        // initialize, and sent as a plain-text download named Datawarehouse.txt.
        BinaryObject bobj = new BinaryObject(LibraryHelper.printLibrary(warehouse.getLibrary(), this.as400),
                "text/plain", object);
        bobj.openSaveAsDialog("Datawarehouse.txt");
        return bobj;
    }
    
    /**
     * After the default activation, stores the now active tab name in the session so that show can
     * re-activate it on the next visit.
     */
    private class MyTabActivateAction extends TabActivateAction {

        private static final long serialVersionUID = 3763115579290957849L;

        public MyTabActivateAction(Tab tab, TabbedPanel tabbedPanel) {
            super(tab, tabbedPanel);
        }
        
        public boolean execute(DataObject object) throws Exception {
            super.execute(object);
            object.setSessionAttribute("SessionAttr_ApplicationDescrShort", WarehouseAdapter.this.tabbedPanel.getActiveTabName());
            return true;
        }

    }
    
}
