/*
 * Builds the panel that lists, for one schedule header and action, the sections of every linked
 * warehouse application, lets the user tick and reorder them, and saves the choice. initialize
 * reads all links, queries each link's section rows and wraps each section together with its
 * stored schedule detail row, if one exists. Scheduled wrappers come first, sorted by
 * ScheduleDetailComparator, and the rest follow. The up and down context actions call move, which
 * swaps sequence numbers with the nearest scheduled neighbour and then runs initialize again to
 * rebuild the table. update replaces the stored detail rows for the schedule and action with the
 * rows selected at that moment.
 */
package nl.quarara.dwh.adapters;

import com.ibm.as400.access.AS400;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

import nl.quarara.dwh.api.ApiHelper;
import nl.quarara.dwh.boadapters.WarehouseBO;
import nl.quarara.dwh.db.ApplicationManagerFactory;
import nl.quarara.dwh.db.Link;
import nl.quarara.dwh.db.LinkManagerFactory;
import nl.quarara.dwh.db.ScheduleDetail;
import nl.quarara.dwh.db.ScheduleDetailDataBean;
import nl.quarara.dwh.db.ScheduleDetailManager;
import nl.quarara.dwh.db.ScheduleDetailManagerFactory;
import nl.quarara.dwh.db.ScheduleHeader;
import nl.quarara.dwh.db.VariableValueManager;
import nl.quarara.dwh.db.VariableValueManagerFactory;
import nl.quarara.dwh.db.VariableValuePK;
import nl.quarara.dwh.db.Warehouse;
import nl.quarara.dwh.db.WarehouseSection;
import nl.quarara.dwh.language.LanguageHelper;
import nl.quarara.esp.dataobject.DataObject;
import nl.quarara.esp.event.EventListener;
import nl.quarara.esp.uiobjects.Action;
import nl.quarara.esp.uiobjects.CheckBox;
import nl.quarara.esp.uiobjects.CollectionTable;
import nl.quarara.esp.uiobjects.ContextAction;
import nl.quarara.esp.uiobjects.ContextMenu;
import nl.quarara.esp.uiobjects.Image;
import nl.quarara.esp.uiobjects.Label;
import nl.quarara.esp.uiobjects.Panel;
import nl.quarara.esp.uiobjects.Paragraph;
import nl.quarara.esp.uiobjects.TableRow;
import nl.quarara.esp.uiobjects.UIObject;
import nl.quarara.esp.uiobjects.UserMessageException;
import nl.quarara.jsql.FreeQuery;
import nl.quarara.jsql.Query;
import nl.quarara.jsql.QueryFactory;
import nl.quarara.jsql.exception.FinderException;
import nl.quarara.vegas.ExecutableQuery;

public class ScheduleDetailPanel extends Panel
{
  private static final long serialVersionUID = 1L;

  /**
   * Each column name matches a getter of ScheduleDetailWrapper, for example PARAMETER_STATE and
   * getParameterStatus.
   */
  private static String APPLICATION     = "application";
  private static String DWHLIB          = "warehouseLib";
  private static String DATALIB         = "dataLib";
  private static String SECTIONDESC     = "sectionDescription";
  private static String PARAMETER_STATE = "parameterStatus";

  private ScheduleHeader scheduleHeader;
  private CollectionTable table;
  private String action;
  private ContextAction up;
  private ContextAction down;
  private ApiHelper apiHelper;

  /**
   * These hold the wrappers without a stored detail row, the wrappers with one, and both joined in
   * display order; all three are cleared and refilled on every call to initialize.
   */
  private ArrayList<ScheduleDetailWrapper> wrappersUnselected = new ArrayList<ScheduleDetailWrapper>();
  private ArrayList<ScheduleDetailWrapper> wrappersSelected   = new ArrayList<ScheduleDetailWrapper>();
  private ArrayList<ScheduleDetailWrapper> wrappersMerged     = new ArrayList<ScheduleDetailWrapper>();

  /**
   * These are the smallest and largest execution sequence numbers among the scheduled wrappers.
   * They decide which rows get an up or down menu item, and both stay 0 when nothing is scheduled.
   */
  private int lowest;
  private int highest;

  /**
   * The table is built at once; the AS400 connection is used only through ApiHelper, for the level
   * lookup.
   */
  public ScheduleDetailPanel(ScheduleHeader scheduleHeader, String action, AS400 as400) throws Exception
  {
    this.scheduleHeader = scheduleHeader;
    this.action = action;
    apiHelper = new ApiHelper(as400);
    initialize();
  }

  private void initialize() throws Exception
  {
    up = (ContextAction) new ContextAction("up")
    {
      private static final long serialVersionUID = -2018127048552893364L;

      // The right-clicked row holds the wrapper, and its detail row moves one place earlier; true
      // is returned in every case.
      public boolean execute(DataObject object) throws Exception
      {
        ContextAction action = (ContextAction) object.getExecutedActionObject();
        if (action != null && action instanceof ContextAction)
        {
          Object contextedUIObject = action.getContextedUIObject();
          ScheduleDetailWrapper sdRow = (ScheduleDetailWrapper) ((TableRow) contextedUIObject).getObject();
          ScheduleDetail scheduleDetail = sdRow.getScheduleDetail();

          move(scheduleDetail, true);
        }

        return true;
      }
    }.setIcon("arrow_up.png");

    down = (ContextAction) new ContextAction("down")
    {
      private static final long serialVersionUID = 4753004380434858820L;

      // Works like the up action, but moves the detail row one place later.
      public boolean execute(DataObject object) throws Exception
      {
        ContextAction action = (ContextAction) object.getExecutedActionObject();
        if (action != null && action instanceof ContextAction)
        {
          Object contextedUIObject = action.getContextedUIObject();
          ScheduleDetailWrapper sdRow = (ScheduleDetailWrapper) ((TableRow) contextedUIObject).getObject();
          ScheduleDetail scheduleDetail = sdRow.getScheduleDetail();

          move(scheduleDetail, false);
        }

        return true;
      }
    }.setIcon("arrow_down.png");

    table = new CollectionTable(ScheduleDetailWrapper.class, new ArrayList(), 24)
    {
      private static final long serialVersionUID = 1L;

      protected void postprocesCreatedRow(TableRow row) throws Exception
      {
        ScheduleDetailWrapper wrapper = (ScheduleDetailWrapper) row.getObject();
        // Unscheduled rows get no context menu, because a section without a stored sequence number
        // cannot be moved.
        if (null == wrapper.getScheduleDetail())
        {
          if (null != row.getContextMenu())
            row.setContextMenu(null);
        }
        else
        {
          // Scheduled rows start selected, so saving an unchanged table writes the same sections
          // again. The row at lowest gets no up item and the row at highest no down item; with 10,
          // 20 and 30 the row at 20 gets both.
          row.setSelected(true);
          if (null == row.getContextMenu())
          {
            ContextMenu cm = new ContextMenu();
            if (wrapper.getSeqNrForExecution() > lowest)
              cm.addContextMenuItem(up);
            if (wrapper.getSeqNrForExecution() < highest)
              cm.addContextMenuItem(down);
            row.setContextMenu(cm);
          }
        }
        // The listener runs once right away so the image and button match the checkbox from the
        // start; if the row has no checkbox, get(0) throws and the row stays as it is.
        try
        {
          CheckBox checkBox = (CheckBox) (row.getUIObjects(CheckBox.class, false)).get(0);
          CheckBoxListener checkBoxListener = new CheckBoxListener(row);
          checkBox.addOnChangeListener(checkBoxListener);
          checkBoxListener.event(checkBox, "");
        }
        catch (Exception e)
        {
          // Do nothing
        }
      }
    };

    table.setName("ScheduleDetailTable");
    table.setColumnNames(new String[]
    { APPLICATION, DWHLIB, DATALIB, SECTIONDESC, PARAMETER_STATE });
    table.setColumnLabels(new String[]
    { "Label.Application", "Label.Warehouse", "Label.dataLib", "Label.section", "Label.Variables" });
    table.setColumnSizes(new short[]
    { 100, 100, 100, 200, 100 });
    table.setAddSelectAllRowsContextMenuItem(true);
    table.setAddUnSelectAllRowsContextMenuItem(true);
    table.setSortable(true);
    table.setSelectable(true);
    table.setMultipleSelect(true);

    wrappersSelected.clear();
    wrappersUnselected.clear();
    wrappersMerged.clear();

    // Zero here also means that no scheduled wrapper has been seen yet.
    lowest = 0;
    highest = 0;

    // Iterate over the links
    Iterator<?> iterLink = LinkManagerFactory.getInstance().getCollection(null).iterator();
    // Each link adds the sections of its application that match the level reported for the link's
    // data library and this panel's action.
    while (iterLink.hasNext())
    {
      Link link = (Link) iterLink.next();
      String library = link.getDBData().getSchema();
      String dbLevel = getDBLevel(link);

      // Read the section objects
      StringBuffer sb = new StringBuffer();
      sb.append("SELECT * FROM " + library + ".DWHSECTION as A");
      sb.append("        WHERE A.APPID = '" + link.getApplicationId() + "'");
      sb.append("          AND A.DBLEVEL = '" + dbLevel + "'");
      sb.append("          AND A.ACTION = '" + action + "'");
      sb.append(" ORDER BY A.SECTION");

      FreeQuery qry = QueryFactory.createFreeQuery(WarehouseSection.class, sb.toString());
      Iterator<?> iter = qry.getCollection().iterator();
      while (iter.hasNext())
      {
        WarehouseSection section = (WarehouseSection) iter.next();
        // A section is shown only when a warehouse exists for the application and level; the
        // wrapper pairs that warehouse's library with the link's data library.
        Warehouse warehouse = WarehouseBO.get(link.getApplicationId(), dbLevel);
        if (warehouse != null)
        {
          ScheduleDetailWrapper wrapper = new ScheduleDetailWrapper(section, warehouse.getLibrary(), link.getDatalib());
          if (wrapper != null)
          {
            if (wrapper.getScheduleDetail() == null)
              wrappersUnselected.add(wrapper);
            else
            {
              // The first scheduled wrapper sets both bounds and later ones widen them; 30, 10, 20
              // ends with lowest 10 and highest 30.
              if (lowest == 0)
              {
                lowest = wrapper.getSeqNrForExecution();
                highest = wrapper.getSeqNrForExecution();
              }
              if (wrapper.getSeqNrForExecution() < lowest)
                lowest = wrapper.getSeqNrForExecution();
              if (wrapper.getSeqNrForExecution() > highest)
                highest = wrapper.getSeqNrForExecution();

              wrappersSelected.add(wrapper);
            }
          }
        }
      }
    }

    // First the selected items in the sorted order
    ScheduleDetailComparator sdc = new ScheduleDetailComparator();
    // Only scheduled wrappers are sorted; unscheduled ones keep the reading order, which within
    // one link is by section.
    Collections.sort(wrappersSelected, sdc);

    wrappersMerged.addAll(wrappersSelected);
    wrappersMerged.addAll(wrappersUnselected);

    // Set the content for the table
    table.setNewCollection(ScheduleDetailWrapper.class, wrappersMerged, 24);
    table.reload();

    // The panel content is rebuilt from scratch, so running initialize again after a move replaces
    // the table instead of adding a second one.
    removeAllUIObjects();
    addUIObject(new Paragraph(""));
    addUIObject(new Label("Label.tickSectionsToExecute"));
    addUIObject(new Paragraph(""));
    addUIObject(table);
  }

  /**
   * Swaps this detail row's execution sequence number with that of the nearest scheduled row in
   * the same schedule and action, then reloads the panel. A user message is thrown when the row is
   * unscheduled or no neighbour lies in that direction.
   */
  private void move(ScheduleDetail scheduleDetail, boolean up) throws Exception
  {
    if (scheduleDetail == null)
      throw new UserMessageException("move_not_possible");

    StringBuffer sb = new StringBuffer();
    sb.append("schedid =" + scheduleDetail.getScheduleId() + " AND ");
    sb.append("ACTION='" + scheduleDetail.getAction() + "' AND ");
    // For up, the filter takes lower numbers in descending order, so the single row returned is
    // the nearest one before; for down it takes higher numbers in ascending order.
    sb.append("seqnr " + (up ? "< " : "> ") + scheduleDetail.getSeqNrForExecution());
    ExecutableQuery query = QueryFactory.create(ScheduleDetail.class);
    query.setOrdering("seqNrForExecution" + (up ? " descending" : " ascending"));
    query.setFilter(sb.toString());
    query.setMaxObjects(1);

    ScheduleDetail neighbour = ScheduleDetailManagerFactory.getInstance(scheduleDetail.getDBData())
        .getFirstObject((Query) query);
    // Moving up the row at 20 among 10, 20 and 30 finds 10; the row then gets 10 and the neighbour
    // gets 20.
    if (neighbour != null)
    {
      int seqNr = scheduleDetail.getSeqNrForExecution();
      int neighbourSeqNr = neighbour.getSeqNrForExecution();
      scheduleDetail.setSeqNrForExecution(neighbourSeqNr);
      neighbour.setSeqNrForExecution(seqNr);
      initialize();
    }
    else
      throw new UserMessageException("move_not_possible");
  }

  /**
   * Stores the selected rows as the new detail set for this schedule header and action, numbered
   * in the order the table returns them.
   */
  public void update() throws Exception
  {
    ScheduleDetailManager mgr = ScheduleDetailManagerFactory.getInstance();

    WarehouseSection section = null;

    Iterator<?> iter = table.getSelectedRows().iterator();

    int size = table.getSelectedRows().size();
    // With nothing selected the loop below never runs, so this is where all stored rows for the
    // schedule and action are removed.
    if (size == 0)
    {
      mgr.generalDelete("scheduleId=" + scheduleHeader.getScheduleId() + " AND " + "action" + "='" + action + "'");
    }

    boolean first = true;
    int seqnr = 0;
    while (iter.hasNext())
    {
      // The delete runs only before the first insert, so the stored set is replaced once and not
      // cleared again between inserts.
      if (first)
        // Delete all existing records because the total current set is saved
        mgr.generalDelete("scheduleId=" + scheduleHeader.getScheduleId() + " AND " + "action" + "='" + action + "'");

      first = false;
      // Numbers step by 10 for up to 99 rows (10, 20, 30) and by 1 beyond that (1, 2, 3 up to the
      // row count).
      if (size > 99)
        seqnr++;
      else
        seqnr = seqnr + 10;
      ScheduleDetailWrapper row = (ScheduleDetailWrapper) ((TableRow) iter.next()).getObject();
      section = row.getSection();

      ScheduleDetailDataBean bean = new ScheduleDetailDataBean();
      bean.setScheduleId(scheduleHeader.getScheduleId());
      bean.setApplicationId(section.getApplicationId());
      bean.setWarehouseLib(row.getWarehouseLib());
      bean.setDataLib(row.getDataLib());
      bean.setAction(section.getAction());
      bean.setSection(section.getSection());
      bean.setSeqNrForExecution(seqnr);
      mgr.create(bean);
    }
  }

  /**
   * Returns the first entry of the level array that ApiHelper gives for the link's application and
   * data library.
   */
  private String getDBLevel(Link link) throws Exception
  {
    try
    {
      return apiHelper.getDBLevel(link.getApplicationId(), link.getDatalib())[0];
    }
    catch (FinderException e)
    {
      // When nothing is found, an empty level is returned and is then used as it is in the section
      // query and the warehouse lookup.
      return "";
    }
  }

  /**
   * Wrapper class for the section objects in warehouse-applications. A list of section objects is representing tableRows in the ScheduleDetailPanel
   * 
   */
  public class ScheduleDetailWrapper
  {
    private WarehouseSection warehouseSection;
    private ScheduleDetail scheduleDetail;
    private String dwhLib;
    private String dataLib;
    private Image myParameterStatusImage;
    private int seqNrForExecution;

    /**
     * Looks up the stored detail row for this schedule, application, both libraries, action and
     * section; a match marks the section as scheduled.
     */
    public ScheduleDetailWrapper(WarehouseSection warehouseSection, String dwhLib, String dataLib) throws Exception
    {
      this.warehouseSection = warehouseSection;
      this.dwhLib = dwhLib;
      this.dataLib = dataLib;

      StringBuffer sb = new StringBuffer();
      sb.append("SELECT * FROM " + scheduleHeader.getDBData().getSchema() + ".scheddet WHERE ");
      sb.append("schedid=" + scheduleHeader.getScheduleId() + " AND ");
      sb.append("appid='" + warehouseSection.getApplicationId() + "' AND ");
      sb.append("dwhlib='" + dwhLib + "' AND ");
      sb.append("dtalib='" + dataLib + "' AND ");
      sb.append("action='" + warehouseSection.getAction() + "' AND ");
      sb.append("section=" + warehouseSection.getSection());

      FreeQuery qry = QueryFactory.createFreeQuery(ScheduleDetail.class, sb.toString());
      scheduleDetail = (ScheduleDetail) qry.getFirstObject();
      // Unscheduled sections take their section number as their sequence number, so they still
      // have a value to show and sort by.
      if (scheduleDetail == null)
        seqNrForExecution = warehouseSection.getSection();
      else
        seqNrForExecution = scheduleDetail.getSeqNrForExecution();

      // The button gets a name so that CheckBoxListener can find it on the image; the image source
      // is set later, in getParameterStatus.
      VariableValueButton btn = new VariableValueButton(warehouseSection, scheduleHeader.getScheduleId(), dwhLib, dataLib, table);
      btn.setName("VariableValueButton");

      myParameterStatusImage = new Image("");
      myParameterStatusImage.setAlignment("center");
      myParameterStatusImage.addAction(btn);
      myParameterStatusImage.setTooltip(LanguageHelper.getString("Label.clickForParameters"));
    }

    public WarehouseSection getSection() throws Exception
    {
      return warehouseSection;
    }

    public ScheduleDetail getScheduleDetail() throws Exception
    {
      return scheduleDetail;
    }

    public int getSeqNrForExecution() throws Exception
    {
      return seqNrForExecution;
    }

    /**
     * Shows the application's short description, or a question mark if any step of the lookup
     * fails.
     */
    public String getApplication() throws Exception
    {
      try
      {
        return ApplicationManagerFactory.getInstance().findByPrimaryKey(warehouseSection.getApplicationId()).getDescriptionShort();
      }
      catch (Exception e)
      {
        return "?";
      }
    }

    public String getWarehouseLib() throws Exception
    {
      return dwhLib;
    }

    public String getDataLib() throws Exception
    {
      return dataLib;
    }

    public String getSectionDescription() throws Exception
    {
      return warehouseSection.getSectionDescription();
    }

    /**
     * Returns null when the section uses no variables, so no image is shown. Otherwise each
     * variable is looked up as a stored value for this schedule, application and both libraries,
     * stopping at the first miss. The same image object is returned each time, with a tick when
     * every value was found and an exclamation mark otherwise.
     */
    public Image getParameterStatus() throws Exception
    {
      ArrayList<String> variableNames = warehouseSection.getVariableNames(false);

      if (variableNames.isEmpty())
        return null;

      boolean parametersOK = true;
      VariableValueManager mgr = VariableValueManagerFactory.getInstance();
      VariableValuePK key = new VariableValuePK();

      key.setScheduleId(scheduleHeader.getScheduleId());
      key.setApplicationId(warehouseSection.getApplicationId());
      key.setWarehouseLib(dwhLib);
      key.setDatalib(dataLib);

      Iterator<String> iter = variableNames.iterator();
      while (iter.hasNext() && parametersOK)
      {
        key.setVariableId(iter.next());
        try
        {
          // Any exception from the lookup counts as a missing value.
          mgr.findByPrimaryKey(key);
        }
        catch (Exception e)
        {
          parametersOK = false;
        }
      }

      if (parametersOK)
        myParameterStatusImage.setSource("tick.png");
      else
        myParameterStatusImage.setSource("exclamation.png");

      return myParameterStatusImage;
    }

  }

  /**
   * Keeps a row's parameter image and its button in step with the checkbox: unticking hides the
   * image and disables the button, and ticking shows and enables them.
   */
  private class CheckBoxListener implements EventListener
  {
    private static final long serialVersionUID = -1407892839268969640L;
    private TableRow myRow;

    public CheckBoxListener(TableRow row) throws Exception
    {
      myRow = row;
    }

    public void event(UIObject object, String type) throws Exception
    {
      if (myRow != null)
      {
        ScheduleDetailWrapper wrapper = (ScheduleDetailWrapper) myRow.getObject();
        Image image = wrapper.getParameterStatus();
        // Sections without variables have no image, so there is nothing to show or hide.
        if (image != null)
        {
          boolean hide = !((CheckBox) object).isChecked();

          image.setHidden(hide);

          Action btn = image.getAction("VariableValueButton", false);
          if (btn != null)
            btn.setEnabled(!hide);
        }
      }
    }
  }

}
