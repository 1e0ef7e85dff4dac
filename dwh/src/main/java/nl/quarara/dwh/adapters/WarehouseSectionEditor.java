/*
 * Builds the create and update screens for a warehouse section: a description field above a tabbed
 * panel whose first tab holds the SQL command. For actions "F" and "T", an editable existing
 * section also gets a second tab for maintaining its file names. On create, the new section number
 * is one above the highest existing section for the editor's application, database level and
 * action, all fixed by the constructor. The input components come from the overridden
 * getNewInputComponent, which applies layout and mandatory settings for the description and
 * command fields.
 */
package nl.quarara.dwh.adapters;

import nl.quarara.dwh.db.WarehouseSection;
import nl.quarara.dwh.db.WarehouseSectionDataBean;
import nl.quarara.dwh.db.WarehouseSectionFileName;
import nl.quarara.dwh.db.WarehouseSectionFileNameManager;
import nl.quarara.dwh.db.WarehouseSectionFileNameManagerFactory;
import nl.quarara.dwh.db.WarehouseSectionManager;
import nl.quarara.esp.uiobjects.Field;
import nl.quarara.esp.uiobjects.InputComponent;
import nl.quarara.esp.uiobjects.MaintenancePanel;
import nl.quarara.esp.uiobjects.ODBTable;
import nl.quarara.esp.uiobjects.Panel;
import nl.quarara.esp.uiobjects.Paragraph;
import nl.quarara.esp.uiobjects.Tab;
import nl.quarara.esp.uiobjects.TabbedPanel;
import nl.quarara.esp.uiobjects.TextArea;
import nl.quarara.esp.uiobjects.UIObject;
import nl.quarara.esp.util.DefaultEditor;
import nl.quarara.jsql.FreeQuery;
import nl.quarara.jsql.QueryFactory;
import nl.quarara.vegas.meta.AttributeMeta;

/**
 * The editor for a warehouse section.
 */
public class WarehouseSectionEditor extends DefaultEditor
{
  private static final long serialVersionUID = 1L;
  
  private String applicationId;
  private String dbLevel;
  private String action;
  private WarehouseSectionManager warehouseSectionManager;
  /**
   * Holds the component built by the latest getNewInputComponent call; it is overwritten on every
   * call.
   */
  private InputComponent cmp;
  /**
   * When true, sections marked as system values can still have their file names edited.
   */
  private boolean isDevelopmentMachine;

  public WarehouseSectionEditor(WarehouseSectionManager warehouseSectionManager, String applicationId, String dbLevel, String action, boolean isDevelopmentMachine) throws Exception
  {
    super(warehouseSectionManager);
    this.warehouseSectionManager = warehouseSectionManager;
    this.applicationId = applicationId;
    this.dbLevel = dbLevel;
    this.action = action;
    this.isDevelopmentMachine = isDevelopmentMachine;
  }
  
  @Override
  protected UIObject getScreenForCreate() throws Exception
  {
    // Both components are reset with setValue() before the create screen is assembled.
    getInputComponent("sectionDescription").setValue();
    getInputComponent("command").setValue();
    Panel panel = new Panel();
    panel.addUIObject(getInputComponent("sectionDescription"));
    panel.addUIObject(new Paragraph(""));
    // Passing null makes editData false, so a create screen only ever shows the SQL command tab.
    panel.addUIObject(createTabbedPanel(null));
    return panel;
  }
  
  @Override
  protected UIObject getScreenForUpdate(Object object) throws Exception
  {
    WarehouseSection warehouseSection = (WarehouseSection)object;
    // The superclass result is discarded and a custom panel with the same description field is
    // returned instead.
    super.getScreenForUpdate(object);
    Panel panel = new Panel();
    panel.addUIObject(getInputComponent("sectionDescription"));
    panel.addUIObject(new Paragraph(""));
    panel.addUIObject(createTabbedPanel(warehouseSection));
    return panel;
  }

  private TabbedPanel createTabbedPanel(WarehouseSection warehouseSection) throws Exception
  {
    // Editing needs an existing section that is either not a system value or is opened on a
    // development machine.
    boolean editData = (warehouseSection != null && (isDevelopmentMachine || !warehouseSection.isSystemValue()));
    TabbedPanel tabbedPanel = new TabbedPanel();
    tabbedPanel.setWidth(700);

    Tab tab1 = new Tab("Label.sql-command");
    Panel panel = new Panel();
    panel.addUIObject(getInputComponent("command"));
    tab1.add(panel);
    tabbedPanel.add(tab1);
    
    // The file-name tab is added only for actions "F" and "T" and only when editData holds, so the
    // section here is never null.
    if ((action.equals("F") || action.equals("T")) && editData)
    {
      WarehouseSectionFileNameManager manager = WarehouseSectionFileNameManagerFactory.getInstance();
      
      ODBTable table = new ODBTable(manager, 24);
      table.setName("WarehouseSectionFileNameAdapter");
      StringBuffer sb = new StringBuffer();
      if (warehouseSection == null)
      {
        sb.append("action='dummy'");
      }
      else
      {
        // The filter limits the table to file names with this section's full key: application,
        // level, action and section number, the last one unquoted as a number.
        sb.append("applicationId='" + warehouseSection.getApplicationId() + "' AND ");
        sb.append("dBLevel='" + warehouseSection.getDBLevel() + "' AND ");
        sb.append("action='" + warehouseSection.getAction() + "' AND ");
        sb.append("section=" + warehouseSection.getSection());
      }
      table.setFilter(sb.toString(), null);

      table.setHeight(400);
      table.setWidth(800);
      table.setColumnNames(new String[] {"fileName", "fileDescription"});
      table.setColumnLabels(new String[] {"Label.file-name", "Label.description"});
      table.setColumnSizes(new short[] {100, 300});
      table.setMultipleSelectable();
      
      WarehouseSectionFileNameEditor editor = new WarehouseSectionFileNameEditor(manager, warehouseSection);
      
      // File names are maintained inside this panel, using the filtered table for the list and
      // WarehouseSectionFileNameEditor for each row.
      MaintenancePanel maintenancePanel = new MaintenancePanel(WarehouseSectionFileName.class, "Label.file-name", "Label.file-names", table, editor, null);
      maintenancePanel.setShowHeaders(false);
      maintenancePanel.setUseWindows(true);
      
      Tab tab2 = new Tab("Label.file-names");
      tab2.add(maintenancePanel);
      tabbedPanel.add(tab2);
    }    
    
    return tabbedPanel;
  }
  
  public Object getCreatedObject(UIObject createScreen) throws Exception
  {
    StringBuffer sb = new StringBuffer();
    sb.append("SELECT MAX( section ) FROM WarehouseSection WHERE ");
    sb.append("applicationId = '" + applicationId + "' AND ");
    sb.append("dBLevel = '" + dbLevel + "' AND ");
    sb.append("action = '" + action + "'");
    FreeQuery max = QueryFactory.createFreeQuery(WarehouseSection.class, sb.toString());
    Object[][] maxRslt = max.getResultArray();
    // If the query returns no row, section stays 0; a NULL maximum (no sections yet) gives 1;
    // otherwise it is max plus one, e.g. a highest section of 3 yields 4.
    int section = 0;
    if (maxRslt.length > 0 && maxRslt[0].length > 0)
    {
      section = maxRslt[0][0] == null ? 1 : ((Number)maxRslt[0][0]).intValue() + 1;
    }
    WarehouseSectionDataBean bean = new WarehouseSectionDataBean();
    // The screen values are copied first so that the key fields set next always take the editor's
    // application, level and action, whatever the screen held.
    super.updateObject(bean, createScreen);
    bean.setApplicationId(applicationId);
    bean.setDBLevel(dbLevel);
    bean.setAction(action);
    bean.setSection(section);
    return warehouseSectionManager.create(bean);
  }

  @Override
  public Object getUpdatedObject(UIObject updateScreen) throws Exception
  {
    WarehouseSection warehouseSection = (WarehouseSection)super.getUpdatedObject(updateScreen);
    // The description is copied from its input component after the superclass update, so the typed
    // value wins.
    warehouseSection.setSectionDescription(getInputComponent("sectionDescription").getValue());
    return warehouseSection;
  }
  
  @Override
  public void deleteObject(Object object) throws Exception
  {
    super.deleteObject(object);
  }

  @Override
  protected InputComponent getNewInputComponent(AttributeMeta am) throws Exception
  {
    // The description is mandatory and limited to 40 characters.
    if ("sectionDescription".equals(am.getName()))
    {
      cmp = super.getNewInputComponent(am);
      cmp.setMandatory(true);
      ((Field)cmp).setLength(40);
    }
    else if ("command".equals(am.getName()))
    {
      // The command is not built by the superclass but as a text area of 80 by 20 with the
      // "sql-text" style and no label.
      cmp = new TextArea();
      cmp.setCSSClass("sql-text");
      cmp.setDiscardLabel(true);
      ((TextArea)cmp).setLength(80);
      ((TextArea)cmp).setHeight(20);
    }
    else
    {
      cmp = super.getNewInputComponent(am);
    }
    return cmp;  
  }
}
