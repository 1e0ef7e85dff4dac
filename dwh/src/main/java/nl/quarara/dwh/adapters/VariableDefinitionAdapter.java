/*
 * Builds the screen for maintaining the variable definitions of the application that owns the
 * warehouse held in the session. It also offers a Generate action that scans that warehouse's
 * section commands for {NAME} placeholders and registers each name as a variable. show runs
 * initialize only on its first call, then re-reads the session warehouse and rebuilds the header
 * and maintenance panels on every call. generateVariables relies on application and dbLevel having
 * been set by an earlier show, and it redirects back to show when it is done.
 */
package nl.quarara.dwh.adapters;

import java.util.Iterator;

import nl.quarara.dwh.boadapters.ApplicationBO;
import nl.quarara.dwh.boadapters.VariableBO;
import nl.quarara.dwh.boadapters.WarehouseSectionBO;
import nl.quarara.dwh.db.Application;
import nl.quarara.dwh.db.VariableDefinition;
import nl.quarara.dwh.db.VariableDefinitionManager;
import nl.quarara.dwh.db.VariableDefinitionManagerFactory;
import nl.quarara.dwh.db.Warehouse;
import nl.quarara.dwh.db.WarehouseSection;
import nl.quarara.dwh.ui.ApplicationDBLevelTransformer;
import nl.quarara.dwh.ui.GeneralHelper;
import nl.quarara.esp.adapter.ESPProcess;
import nl.quarara.esp.dataobject.DataObject;
import nl.quarara.esp.uiobjects.Action;
import nl.quarara.esp.uiobjects.HeaderPanel;
import nl.quarara.esp.uiobjects.MaintenancePanel;
import nl.quarara.esp.uiobjects.ODBTable;
import nl.quarara.esp.uiobjects.Panel;
import nl.quarara.esp.uiobjects.RedirectAction;
import nl.quarara.esp.uiobjects.ReferenceField;
import nl.quarara.esp.uiobjects.Window;

public class VariableDefinitionAdapter extends DWHProcessAwareAdapter {
	
    private static final long serialVersionUID = 2157601353082369769L;
    
    /**
     * Used with getProcessAdapterPageName so that the Generate action and the redirect after
     * generating both route back to this adapter.
     */
    public final static String PAGE = VariableDefinitionAdapter.class.getName();
    
    private HeaderPanel headerPanel;
    private MaintenancePanel maintenancePanel;
    private VariableDefinitionEditor editor;
    private VariableDefinitionManager manager = VariableDefinitionManagerFactory.getInstance();
    private Application application;
    
    private Action backButton;
    private Action generateButton;
    private String dbLevel;
    private String dbLevelDescription;
    
    /**
     * Guards one-time setup, so the back and generate actions are built once and then reused on
     * every later show.
     */
    private boolean initialized = false;
 
    public VariableDefinitionAdapter(ESPProcess process, DataObject dataObject) throws Exception {
	    super(process, dataObject);
    }

    public DataObject show(final DataObject object) throws Exception {
        if (!initialized) {
            initialize(object);
        }

    	// Application, level and description are re-read on each show, so the panels follow
    	// whichever warehouse is in the session now, even though initialize ran only once.
    	Warehouse warehouse = (Warehouse)object.getSessionAttribute("SessionAttr_Warehouse");
    	application = ApplicationBO.get(warehouse.getApplicationId());
    	dbLevel = warehouse.getDBLevel();
    	dbLevelDescription = warehouse.getDescription();
 
        this.createHeaderPanel(object);
        this.createMaintenancePanel(object);
        
        Window window = new Window();
        window.setLabel("Title.Variables");
        
        Panel panel = new Panel();
        panel.addUIObject(headerPanel);
        panel.addUIObject(maintenancePanel);
        window.add(panel);
        
        object.addUIObject(window);
        return object;
    }
    
    private void initialize(final DataObject object) throws Exception {
        // The back action is read from the session only on the first show, so a back action stored
        // later does not replace it in this instance.
        backButton = (Action)object.getSessionAttribute("SessionAttr_BackButton");
        generateButton = new Action("Button.Generate").setAdapter(getProcessAdapterPageName(PAGE))
            .setMethod("generateVariables").setIcon("cog.png");
        initialized = true;
    }
    
    private void createHeaderPanel(final DataObject object) throws Exception {
        headerPanel = new HeaderPanel();
        headerPanel.addUIObject(GeneralHelper.getApplicationField(application));       
        
        ReferenceField dbLevelFld = new ReferenceField("Label.d-b-level");
        dbLevelFld.setLength(10);
        dbLevelFld.setDescriptionLength(30);
        dbLevelFld.setReadonly(true);
        // The stored level is shown through ApplicationDBLevelTransformer; dbLevel must already be
        // set, which show does before calling this method.
        dbLevelFld.setValue((String)new ApplicationDBLevelTransformer().transform(dbLevel));
        dbLevelFld.setDescription(dbLevelDescription);
        headerPanel.addUIObject(dbLevelFld);
    }
    
    private void createMaintenancePanel(final DataObject object) throws Exception {
        ODBTable table = new ODBTable(manager, 24);
        // Variable definitions are filtered by application only, so the same list appears for
        // every DB level of that application.
        table.setFilter("applicationId=='" + application.getId() + "'", null);
        table.setName("VariableDefinitionAdapter");
        table.setHeight(200);
        table.setWidth(500);
        table.setColumnNames(new String[] { "variableId", "description" });
        table.setColumnLabels(new String[] { "Label.id", "Label.description" });
        table.setColumnSizes(new short[] { 100, 300 });
        table.setMultipleSelectable();

        // The editor gets the current application and level; a new editor and panel are built on
        // every show.
        this.editor = new VariableDefinitionEditor(manager, application, dbLevel);
        this.maintenancePanel = new MaintenancePanel(VariableDefinition.class, "Label.Variable", "Label.Variables", table, editor, finish);
        maintenancePanel.setUseWindows(true);
        maintenancePanel.setShowHeaders(false);
        // Generate is added before the back action, which sets their order in the main button bar.
        maintenancePanel.addActionForMainButtonBar(generateButton);
        maintenancePanel.addActionForMainButtonBar(backButton);
    }

    /**
     * Concatenates the commands of every section found for this application and level, in findAll
     * order, then collects the placeholder names from the combined text.
     */
    public DataObject generateVariables(final DataObject object) throws Exception {
        StringBuffer sb = new StringBuffer();
        Iterator<?> sections = WarehouseSectionBO.findAll(application.getId(), dbLevel).iterator(); 
        while (sections.hasNext()) {
            // Commands are joined without a separator, so a brace that is left open at the end of
            // one section can pair with a closing brace in the next section.
            sb.append(((WarehouseSection)sections.next()).getCommand());
        }
        
        // collect every {NAME} placeholder except the library placeholders
        String command = sb.toString();
        String variable = "";
        int closeIndex;
        // Each pass searches for the next "{" starting at the previous "}". For example, in
        // "SELECT {X} FROM {DWHLIB}.T" the first pass finds "{" at 7 and "}" at 9, so X is
        // created; the second finds 16 and 23, so DWHLIB is skipped; then indexOf returns -1 and
        // the loop ends.
        for (int openIndex = command.indexOf("{"); openIndex >= 0 && openIndex < command.length(); openIndex = command.indexOf("{", closeIndex)) {
            closeIndex = command.indexOf("}", openIndex);
            // An opening brace with no closing brace after it ends the scan, and any text after it
            // is ignored.
            if (closeIndex < 0) {
                break;
            }
            // Everything between the braces is taken as is, so with "{a{b}" the name becomes
            // "a{b".
            variable = command.substring(openIndex + 1, closeIndex);
            if (!variable.equals("DTALIB") && !variable.equals("DWHLIB")) {
                // Called once for each occurrence, so a name that appears several times is passed
                // several times.
                VariableBO.getOrCreate(application.getId(), variable);
            }   
        }

        // Redirects to show so that the table is rebuilt and lists the newly generated variables.
        object.addUIObject(new RedirectAction(getProcessAdapterPageName(PAGE), "show", this.getProcess().getProcessId()));
        return object;
    }
}
