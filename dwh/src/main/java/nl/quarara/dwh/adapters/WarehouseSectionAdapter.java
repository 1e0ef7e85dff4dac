/*
 * Edits the sections that define one warehouse: the Create tab holds a single SQL text area, while
 * the Delete, Fill and Tools tabs each list that action's sections in a maintenance table. show
 * reads the warehouse from the session and rebuilds the header and all tabs on every call, loading
 * the create command into the text area. The float bar is built only once, in initialize. save
 * copies the text area into the create section and marks the warehouse version, while variables
 * moves to VariableDefinitionAdapter. The active tab is kept in the session by
 * MyTabActivateAction.
 */
package nl.quarara.dwh.adapters;

import com.ibm.as400.access.AS400;

import java.util.HashMap;

import nl.quarara.dwh.LoginHelper;
import nl.quarara.dwh.boadapters.ApplicationBO;
import nl.quarara.dwh.boadapters.WarehouseBO;
import nl.quarara.dwh.boadapters.WarehouseSectionBO;
import nl.quarara.dwh.db.Application;
import nl.quarara.dwh.db.Warehouse;
import nl.quarara.dwh.db.WarehouseSection;
import nl.quarara.dwh.db.WarehouseSectionManager;
import nl.quarara.dwh.db.WarehouseSectionManagerFactory;
import nl.quarara.dwh.ui.ApplicationDBLevelTransformer;
import nl.quarara.dwh.ui.GeneralHelper;
import nl.quarara.esp.adapter.ESPProcess;
import nl.quarara.esp.dataobject.DataObject;
import nl.quarara.esp.layout.ESPGridLayout;
import nl.quarara.esp.uiobjects.Action;
import nl.quarara.esp.uiobjects.FloatBar;
import nl.quarara.esp.uiobjects.Header;
import nl.quarara.esp.uiobjects.HeaderPanel;
import nl.quarara.esp.uiobjects.Label;
import nl.quarara.esp.uiobjects.MaintenancePanel;
import nl.quarara.esp.uiobjects.ODBTable;
import nl.quarara.esp.uiobjects.Panel;
import nl.quarara.esp.uiobjects.RedirectAction;
import nl.quarara.esp.uiobjects.ReferenceField;
import nl.quarara.esp.uiobjects.Tab;
import nl.quarara.esp.uiobjects.TabActivateAction;
import nl.quarara.esp.uiobjects.TabbedPanel;
import nl.quarara.esp.uiobjects.TextArea;

public class WarehouseSectionAdapter extends  DWHProcessAwareAdapter {
	
    private static final long serialVersionUID = -5918749255884313792L;
    
    public final static String PAGE = WarehouseSectionAdapter.class.getName();

    private TextArea textArea;
    /**
     * Keyed by action code; only "C" gets a text area, so load and save always look up "C".
     */
    private HashMap<String, TextArea> textAreas = new HashMap<String, TextArea>();
 
    private TabbedPanel tabbedPanel;
    private HeaderPanel headerPanel;
    private Tab tab;
    private FloatBar fb;
    
    private Action backButton;
    
    private Application application;
    private String dbLevel;
    private String dbLevelDescription;
    private WarehouseSection warehouseSection;
    
    private boolean initialized = false;
    
    private boolean isDevelopmentMachine = false;
 
    public WarehouseSectionAdapter(ESPProcess process, DataObject dataObject) throws Exception {
        super(process, dataObject);
    }

    /**
     * Expects SessionAttr_Warehouse to be set, and on the first call also SessionAttr_BackButton.
     */
    public DataObject show(final DataObject object) throws Exception {
        if (!initialized) {
            initialize(object);
        }
 
    	Warehouse warehouse = (Warehouse)object.getSessionAttribute("SessionAttr_Warehouse");
    	application = ApplicationBO.get(warehouse.getApplicationId());
    	dbLevel = warehouse.getDBLevel();
    	dbLevelDescription = warehouse.getDescription();
 
    	// Tabs are rebuilt from stored data on each show, so text that was typed but not saved is
    	// replaced by the stored command.
    	this.createHeaderPanel(object);
    	this.createTabbedPanel(object);

    	clearScreen(true, false);
    	object.addUIObject(new Header("Title.WarehouseDefinition", "screen_name"));
    	object.addUIObject(headerPanel);
        object.addUIObject(tabbedPanel);
        object.addUIObject(fb);

        // Re-activates the tab recorded by MyTabActivateAction, if any.
        String activeTabName = (String)object.getSessionAttribute("SessionAttr_Action_Tab");
        if (activeTabName != null) {
            tabbedPanel.setActiveTabByName(activeTabName);
        }
        
    	return object;
    }
    
    private void initialize(final DataObject object) throws Exception {
        // The back action is taken from the session on the first show only and is reused by the
        // float bar and by save's redirect.
        backButton = (Action)object.getSessionAttribute("SessionAttr_BackButton");
        LoginHelper loginHelper = (LoginHelper)object.getSessionAttribute(LoginHelper.LOGINHELPER);
        AS400 as400 = loginHelper.getAs400();
        this.isDevelopmentMachine = GeneralHelper.isDevelopmentMachine(as400);
    
        Action variables = new Action("Label.Variables").setAdapter(getProcessAdapterPageName(PAGE))
            .setMethod("variables").setIcon("text_replace.png");
        Action ok = new Action("Button.OK").setAdapter(getProcessAdapterPageName(PAGE))
            .setMethod("save").setIcon("tick.png");
        // OK validates the fields before save runs and acts as the default action.
        ok.setValidationEnabled(true);
        ok.setDefault(true);
        
        fb = new FloatBar();
        fb.addAction(ok);
        fb.addAction(variables);
        fb.addAction(backButton);
        fb.addAction(finish);
        initialized = true;
    }
    
    private void createHeaderPanel(final DataObject object) throws Exception {
        headerPanel = new HeaderPanel();
        headerPanel.addUIObject(GeneralHelper.getApplicationField(application));
        
        ReferenceField dbLevelFld = new ReferenceField("Label.d-b-level");
        dbLevelFld.setLength(10);
        dbLevelFld.setDescriptionLength(30);
        dbLevelFld.setReadonly(true);
        dbLevelFld.setValue((String)new ApplicationDBLevelTransformer().transform(dbLevel));
        dbLevelFld.setDescription(dbLevelDescription);
        headerPanel.addUIObject(dbLevelFld);
    }
    
    private void createTabbedPanel(final DataObject object) throws Exception {
        tabbedPanel = new TabbedPanel();
        // The four tabs use action codes C, D, F and T, and each code selects both the tab's
        // layout and the sections it shows.
        createTab("Label.CreateDef", "C");
        createTab("Label.DeleteDef", "D");
        createTab("Label.Fill", "F");
        createTab("Label.Tools", "T");
        // load must come after the tabs are created, because it needs the "C" text area that
        // createTab registers.
        load();
    }
    
    private Tab createTab(final String label, final String action) throws Exception {
        tab = new Tab(label);
        Panel panel = new Panel();
        panel.setWidth(700);
        
        // Create uses a free-text command, while the other actions are lists of sections edited
        // through windows.
        if (action.equals("C")) {
            textArea = new TextArea();
            textArea.setCSSClass("sql-text");
            textArea.setDiscardLabel(true);
            textArea.setLength(80);
            textArea.setHeight(20);
            textAreas.put(action, textArea);
            
            ESPGridLayout grid = new ESPGridLayout();
            grid.add(new Label("Label.sql-command"), 0, 0);
            grid.add(textArea, 1, 0);
            panel.addUIObject(grid);
        } else {
            String[] NAMES = { "sectionDescription" };
            String[] LABELS = { "Label.section" };
            short[] SIZES  = { 300 };
            
            
            StringBuffer filter = new StringBuffer();
            // For example, application "X", level "Y" and action "F" give applicationId='X' AND
            // dBLevel='Y' AND action='F'.
            filter.append("applicationId='" + application.getId() + "' AND ");
            filter.append("dBLevel='" + dbLevel + "' AND ");
            filter.append("action='" + action + "'");

            WarehouseSectionManager warehouseSectionManager = WarehouseSectionManagerFactory.getInstance();
            ODBTable table = new ODBTable(warehouseSectionManager, 24);
            table.setName("WarehouseSectionAdapter");
            table.setFilter(filter.toString(), null);
            table.setColumnNames(NAMES);
            table.setColumnLabels(LABELS);
            table.setColumnSizes(SIZES);
            table.setMultipleSelectable();
            table.addDownloadCSVContextAction("Label.Applications");
            table.addDownloadPDFContextAction("Label.Applications");

            // The editor gets this tab's action code, so sections created here belong to this
            // tab's list.
            WarehouseSectionEditor editor = new WarehouseSectionEditor(warehouseSectionManager, application.getId(), dbLevel, action, this.isDevelopmentMachine);
            MaintenancePanel maintenancePanel = new MaintenancePanel(WarehouseSection.class, "Label.section", "Label.sections", table, editor, null);
            maintenancePanel.setUseWindows(true);
            maintenancePanel.setShowHeaders(false);
            
            panel.addUIObject(maintenancePanel);
        }
        tab.add(panel);
        tabbedPanel.add(tab, new MyTabActivateAction(tab, tabbedPanel));
        return tab;
    }

	private void load() throws Exception {
        String action = "C";
        
        // Fetches the create section for this application and level, creating it if needed, and
        // puts its command into the text area.
        warehouseSection = WarehouseSectionBO.getOrCreate(application.getId(), this.dbLevel, action, 0);
        textArea = textAreas.get(action);
        textArea.setValueAsString(warehouseSection.getCommand());
	}

    public DataObject save(final DataObject object) throws Exception {
        save();
        // Returns to the page and method of the back action captured at initialize.
        object.addUIObject(new RedirectAction(backButton.getPageid(), backButton.getMethod(), this.getProcess().getProcessId()));
        return object;
    }
    
    private void save() throws Exception {
        String action = "C";
        textArea = textAreas.get(action);
        
        warehouseSection = WarehouseSectionBO.getOrCreate(application.getId(), this.dbLevel, action, 0);
        // The create section is fetched again, instead of reusing the warehouseSection field,
        // before the typed text is written into it.
        warehouseSection.setCommand(textArea.getValue());
        
        // a negative version marks the warehouse definition as changed
        Warehouse warehouse = WarehouseBO.get(application.getId(), this.dbLevel);
        int version = warehouse.getVersion();
        // Only a positive version is negated: 5 becomes -5, while -5 and 0 are left unchanged.
        version = (version > 0 ? -version : version);
        warehouse.setVersion(version);
    }

    public DataObject variables(final DataObject object) throws Exception {
        // VariableDefinitionAdapter reads this as its back action, so its Back button returns to
        // this screen.
        object.setSessionAttribute("SessionAttr_BackButton", back);
        object.addUIObject(new RedirectAction(getProcessAdapterPageName(VariableDefinitionAdapter.PAGE), "show", this.getProcess().getProcessId()));
        return object;
    }
    
    /**
     * After the default activation, stores the active tab name under SessionAttr_Action_Tab so
     * that show can restore it.
     */
    private class MyTabActivateAction extends TabActivateAction {

        private static final long serialVersionUID = -2295024921538582583L;

        public MyTabActivateAction(Tab tab, TabbedPanel tabbedPanel) {
            super(tab, tabbedPanel);
        }
        
        public boolean execute(DataObject object) throws Exception {
            super.execute(object);
            object.setSessionAttribute("SessionAttr_Action_Tab", WarehouseSectionAdapter.this.tabbedPanel.getActiveTabName());
            return true;
        }

    }
    
}
