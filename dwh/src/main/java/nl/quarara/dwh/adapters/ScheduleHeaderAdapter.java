/*
 * Drives the schedule list screen, a maintenance panel around a table of schedule headers, with
 * actions to toggle a schedule's blocked state, run it at once, view its log and delete old log
 * entries. The panel is built lazily by initialize on the first show, and reset forces a rebuild.
 * When the settings check fails, show redirects to the database configuration screen. The
 * scheduleHeader field carries the row picked by block, executeOnce or log into later requests, so
 * deleteLog and deleteLogExecute act on the schedule whose log was opened last.
 */
package nl.quarara.dwh.adapters;

import com.ibm.as400.access.AS400;

import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Iterator;

import nl.quarara.dwh.DwhDBConfigProperties;
import nl.quarara.dwh.DwhDBData;
import nl.quarara.dwh.LogFileHelper;
import nl.quarara.dwh.LoginHelper;
import nl.quarara.dwh.db.LogEntry;
import nl.quarara.dwh.db.ScheduleHeader;
import nl.quarara.dwh.db.ScheduleHeaderManager;
import nl.quarara.dwh.db.ScheduleHeaderManagerFactory;
import nl.quarara.dwh.language.UserContext;
import nl.quarara.dwh.properties.ApplicationProperty;
import nl.quarara.dwh.session.StartStopServlet;
import nl.quarara.dwh.ui.DateTimeTransformer;
import nl.quarara.dwh.ui.GeneralHelper;
import nl.quarara.dwh.ui.MenuBarHelper;
import nl.quarara.dwh.ui.ScheduleHeaderStateTransformer;
import nl.quarara.esp.adapter.Adapter;
import nl.quarara.esp.dataobject.DataObject;
import nl.quarara.esp.helpers.TableHelper;
import nl.quarara.esp.language.LanguageHelper;
import nl.quarara.esp.servlet.ESPUserContext;
import nl.quarara.esp.uiobjects.AbstractTable;
import nl.quarara.esp.uiobjects.Action;
import nl.quarara.esp.uiobjects.CollectionTable;
import nl.quarara.esp.uiobjects.ContextMenu;
import nl.quarara.esp.uiobjects.DateSelectionField;
import nl.quarara.esp.uiobjects.FloatBar;
import nl.quarara.esp.uiobjects.MaintenancePanel;
import nl.quarara.esp.uiobjects.MenuBar;
import nl.quarara.esp.uiobjects.Message;
import nl.quarara.esp.uiobjects.ODBTable;
import nl.quarara.esp.uiobjects.Panel;
import nl.quarara.esp.uiobjects.RedirectAction;
import nl.quarara.esp.uiobjects.TaskBarAction;
import nl.quarara.esp.uiobjects.TextArea;
import nl.quarara.esp.uiobjects.UIObject;
import nl.quarara.esp.uiobjects.UserMessageException;
import nl.quarara.esp.uiobjects.Window;
import nl.quarara.esp.util.CommonObjectDataReader;
import nl.quarara.esp.util.Transformer;
import nl.quarara.jsql.DBData;
import nl.quarara.jsql.DBPersistenceManager;
import nl.quarara.jsql.FreeQuery;
import nl.quarara.jsql.QueryFactory;
import nl.quarara.jsql.sql.DBConnection;
import nl.quarara.util.authorisation.MenuOptionChecker;

/**
 * ScheduleHeaderAdapter representing all schedule data
 */
public class ScheduleHeaderAdapter extends Adapter {
	private static final long serialVersionUID = 717757027202968021L;

	/**
	 * Serves as the adapter target of every Action here, so callbacks return to this class, and as
	 * the name prefix addToTaskBar looks for.
	 */
	public static final String PAGE = ScheduleHeaderAdapter.class.getName();

	public static final String RESET_ACTION = "reset";

	/**
	 * Names the show method; the Back button in the log window uses it to return to the list.
	 */
	public static final String START_ACTION = "show";

	private LoginHelper loginHelper;

	private MaintenancePanel maintenancePanel;

	/**
	 * Last selected schedule, set by block, executeOnce and log; deleteLogExecute and
	 * getLogEntryTable read it without selecting again.
	 */
	private ScheduleHeader scheduleHeader;

	private ScheduleHeaderEditor editor;

	private ScheduleHeaderManager manager = ScheduleHeaderManagerFactory.getInstance();

	/**
	 * Kept as a field so the date entered in the deleteLog window can still be read when
	 * deleteLogExecute runs on the next request.
	 */
	private DateSelectionField deleteUntil = new DateSelectionField("Label.DeleteUntil");

	/**
	 * Each action's method name must match a public method of this class that takes and returns a
	 * DataObject.
	 */
	private Action refresh = new Action("Button.Refresh").setAdapter(PAGE).setMethod("reset")
			.setIcon("arrow_refresh.png");

	private Action blocking = new Action("Label.Blocking").setAdapter(PAGE).setMethod("block")
			.setIcon("control_pause_blue.png");

	private Action executeNow = new Action("Label.ExecuteNow").setAdapter(PAGE).setMethod("executeOnce")
			.setIcon("control_play_blue.png");

	private Action log = new Action("Label.Log").setAdapter(PAGE).setMethod("log").setIcon("book_error.png");

	/**
	 * False until initialize has built the panel; reset clears it so the next show builds a new
	 * table and panel.
	 */
	private boolean initialized;

	private AS400 as400;

	private ApplicationProperty ap;

	/**
	 * Constructor for ScheduleHeaderAdapter
	 * 
	 * @param object the usercontext.
	 * @throws Exception when interface AS/400 fails.
	 */
	public ScheduleHeaderAdapter(final DataObject object) throws Exception {
		super(object);
		UserContext.setLocale(ESPUserContext.getLocale());


		// With invalid settings no menu bar is set and nothing is read from the session; show then
		// redirects instead of rendering.
		if (StartStopServlet.settingsValid(false)) {
			as400 = ((LoginHelper) object.getSessionAttribute(LoginHelper.LOGINHELPER)).getAs400();
			MenuBar menuBar = MenuBarHelper.getMenuBar(as400, object);
			ap = ApplicationProperty.getInstance();
			try {
				// A single sign-on session attribute plus a non-blank start data library filters
				// the menu through MenuOptionChecker for the AS/400 user; otherwise the full menu
				// bar is used.
				if (dataObject.getSessionAttribute("SingleSigOn") != null && !ap.getStartDatalib().trim().equals("")) {
					DwhDBData.getDefaultDBData("dwh").getUser();
					MenuOptionChecker checker = new MenuOptionChecker(DwhDBConfigProperties.getSystem(),
							DwhDBConfigProperties.getUser(), DwhDBConfigProperties.getPassword());
					setMenuBar(dataObject, checker.getUserOptions(menuBar, as400.getUserId(), ap.getStartDatalib(),
							"DWH", ap.getStartExtra()));
				} else {
					setMenuBar(object, menuBar);
				}
			} catch (final Exception e) {
				// Any failure in either branch is reported as one translated user message.
				throw new UserMessageException(translate("Cannot_Retrieve_Menuoptions"));
			}

			object.setApplicationIdentifyingString("Example Vendor: Datawarehouse Manager");
		}
	}

	/**
	 * reset function (refresh)
	 */
	public DataObject reset(final DataObject object) throws Exception {
		// Clearing the flag makes show call initialize again, so the table is rebuilt from the
		// manager.
		initialized = false;

		return show(object);
	}

	/**
	 * Function for displaying Schedule Screen
	 * 
	 * @param object the usercontext.
	 * @return the userContext.
	 * @throws Exception when look up fails.
	 */
	public DataObject show(final DataObject object) throws Exception {
		// Checked on every request, not only in the constructor, so settings that stop being valid
		// still lead to the configuration screen.
		if (!StartStopServlet.settingsValid(false)) {
			object.addUIObject(new RedirectAction(DBConfigAdapter.PAGE, "show"));

			return object;
		}

		if (!initialized) {
			initialize(object);
		}

		clearScreen(true, false);

		// The same panel instance is added on every request; only initialize replaces it.
		object.addUIObject(maintenancePanel);

		return object;
	}

	/** Builds the schedule table and the maintenance panel */
	private void initialize(final DataObject object) throws Exception {
		final ODBTable table = new ODBTable(manager, 24);

		table.setName("ScheduleHeaderAdapter");
		table.setHeight(400);
		table.setWidth(800);

		// Names, labels, sizes and display transformers are matched by position, so all four
		// arrays must keep the same five entries in the same order.
		table.setColumnNames(new String[] { "scheduleId", "description", "lastRuntime", "nextRun", "state" });
		table.setColumnLabels(new String[] { "Id", "Label.description", "Label.LastRun", "Label.NextRun",
				"Label.State" });
		table.setColumnSizes(new short[] { 20, 300, 150, 150, 100 });

		table.setDisplayTransformers(new Transformer[] { null, null, new DateTimeTransformer(),
				new DateTimeTransformer(), new ScheduleHeaderStateTransformer() });

		table.setMultipleSelectable();
		// Refresh forms one menu group; blocking, execute-now and log form the other.
		TableHelper.createMenu(table, new Action[] { refresh }, new Action[] { blocking, executeNow, log });

		table.setRowAction(null);

		loginHelper = (LoginHelper) object.getSessionAttribute(LoginHelper.LOGINHELPER);
		// The login helper kept here is also passed to run in executeOnce.
		editor = new ScheduleHeaderEditor(manager, loginHelper.getAs400());

		maintenancePanel = new MaintenancePanel(ScheduleHeader.class, "Label.ScheduleEntry", "Label.ScheduleEntries",
				table, editor, null);

		maintenancePanel.setDetailsEnabled(false);
		maintenancePanel.setUseWindows(true);
		maintenancePanel.addActionForMainButtonBar(refresh);
		maintenancePanel.addActionForMainButtonBar(blocking);
		maintenancePanel.addActionForMainButtonBar(executeNow);
		maintenancePanel.addActionForMainButtonBar(log);
		initialized = true;
	}

	/**
	 * Function for blocking or unblocking
	 * 
	 * @param object the usercontext.
	 * @return the userContext.
	 * @throws Exception when query fails.
	 */
	public DataObject block(final DataObject object) throws Exception {
		// Only one item is taken even though the table allows multiple selection; refreshData runs
		// before the state is read.
		scheduleHeader = (ScheduleHeader) GeneralHelper.getSelectedItem(maintenancePanel.getTable(), object);
		scheduleHeader.refreshData();

		final AbstractTable table = maintenancePanel.getTable();
		table.undoSelections();
		// Toggles the state: any value other than "B" becomes "B", and "B" becomes empty. For
		// example "E" gives "B", and a second call gives "".
		if (!scheduleHeader.getState().equals("B")) {
			scheduleHeader.setState("B");
		} else {
			scheduleHeader.setState("");
		}

		// The page is reloaded so the new state shows, then show adds the panel again.
		table.reloadPage();

		return show(object);
	}

	/**
	 * Function for executing now
	 * 
	 * @param object the usercontext.
	 * @return the userContext.
	 * @throws Exception when execution fails.
	 */
	public DataObject executeOnce(final DataObject object) throws Exception {
		scheduleHeader = (ScheduleHeader) GeneralHelper.getSelectedItem(maintenancePanel.getTable(), object);
		scheduleHeader.refreshData();

		final AbstractTable table = maintenancePanel.getTable();
		table.undoSelections();
		// Runs with the login helper captured in initialize; the row is then updated in place and
		// the object returned without going through show.
		scheduleHeader.run(loginHelper, true);
		table.updateRow(scheduleHeader);
		table.reloadPage();

		return object;
	}

	/**
	 * Function for showing history
	 * 
	 * @param object the usercontext.
	 * @return the userContext.
	 * @throws Exception when writting fails.
	 */
	public DataObject log(final DataObject object) throws Exception {
		scheduleHeader = (ScheduleHeader) GeneralHelper.getSelectedItem(maintenancePanel.getTable(), object);
		scheduleHeader.refreshData();

		maintenancePanel.getTable().undoSelections();

		final Window window = new Window();
		// The window title joins the translated log-file title and the schedule's toString.
		final String label = LanguageHelper.getString("Title.LogFile") + " " + scheduleHeader.toString();
		window.setLabel(label);
		final TextArea textArea = new TextArea();
		textArea.setReadOnly(true);
		textArea.setLength(100);
		textArea.setHeight(10);
		textArea.setBackGroundColor("RED");
		textArea.setDiscardLabel(true);
		// The text area shows the log file entries from LogFileHelper; the table below lists the
		// stored LogEntry rows.
		textArea.setValueAsString(LogFileHelper.getLogEntries(scheduleHeader));
		final FloatBar fb = new FloatBar();
		// Delete opens the date dialog, which acts on the scheduleHeader selected above.
		fb.addAction(new Action("Button.Delete").setAdapter(PAGE).setMethod("deleteLog").setIcon("delete.png"));
		fb.addAction(new Action("Button.Back").setAdapter(PAGE).setMethod(START_ACTION).setIcon("arrow_left.png"));
		final Panel panel = new Panel();
		panel.addUIObject(textArea);
		panel.addUIObject(getLogEntryTable());
		panel.addUIObject(fb);
		window.add(panel);
		object.addUIObject(window);

		return object;
	}

	/**
	 * Function for deleting log file
	 * 
	 * @param object the usercontext
	 * @return the usercontext.
	 */
	public DataObject deleteLog(final DataObject object) throws Exception {
		// Only shows the date dialog; its OK action calls deleteLogExecute.
		final Window window = new Window();
		window.setLabel("Title.DeleteLogFile");

		final Panel panel = new Panel();
		panel.addUIObject(deleteUntil);

		window.add(panel);

		window.add(new Action("OK").setAdapter(PAGE).setMethod("deleteLogExecute").setIcon("tick.png"));
		window.setTop("200");
		window.setLeft("400");
		object.addUIObject(window);

		return object;
	}

	/**
	 * Function for deleting log file
	 * 
	 * @param object the usercontext
	 * @throws Exception when calling queries fails.
	 * @return the usercontext.
	 */
	public DataObject deleteLogExecute(final DataObject object) throws Exception {
		try {
			// The schema of the "dwh" database data qualifies the LOGENTRY table.
			final String library = DwhDBData.getDefaultDBData("dwh").getSchema();
			final Calendar tmpCal = Calendar.getInstance();
			tmpCal.setTime(deleteUntil.getValueAsDate());
			// One day is added and only rows strictly before it are deleted, so the chosen day is
			// included. For example, a chosen date of 10 March at midnight gives a cutoff of 11
			// March 00:00: an entry at 10 March 23:59 is deleted and one at 11 March 00:00 is
			// kept.
			tmpCal.add(Calendar.DATE, 1);
			final Timestamp ts = new Timestamp(tmpCal.getTimeInMillis());

			final DBConnection connection = DBPersistenceManager
					.getConnectionProvider(DBData.getDefaultDBData("dwh")).getConnection();
			final StringBuffer sb = new StringBuffer();
			sb.append("DELETE FROM " + library + ".LOGENTRY WHERE ");
			sb.append("SCHEDID").append(" = ").append(scheduleHeader.getScheduleId()).append(" AND ");
			sb.append("TIMESTAMP").append(" < '").append(ts.toString()).append("'");

			connection.executeUpdate(sb.toString());
		} catch (final Exception e) {
			// a failed delete is reported on the schedule list
			object.addUIObject(
					new Message(translate("Title.DeleteLogFile") + ": " + translate("deletion_failed"), "error"));
		}

		// Success or failure, control returns to the schedule list, not to the log window.
		return show(object);
	}

	/**
	 * retrieves logfile of schedule
	 * 
	 * @throws Exception when connection fails.
	 */
	private CollectionTable getLogEntryTable() throws Exception {
		// FreeQuery text uses entity and property names (LogEntry, scheduleId, timestamp), not the
		// table and column names of deleteLogExecute; the newest entries come first.
		final String qryString = new StringBuilder().append("SELECT * FROM LogEntry")
				.append(" WHERE ").append("scheduleId").append(" = ").append(scheduleHeader.getScheduleId())
				.append(" ORDER BY ").append("timestamp").append(" descending").toString();

		final FreeQuery qry = QueryFactory.createFreeQuery(LogEntry.class, qryString);

		final CollectionTable table = new CollectionTable(new LogEntryDataReader(), qry.getCollection(), 24) {
			private static final long serialVersionUID = 1L;
		};
		table.setName("ScheduleDetailTable");
		table.setColumnNames(
				new String[] { "timestamp", "applicationId", "warehouseLib", "dataLib", "message" });
		table.setColumnLabels(new String[] { "Label.Time", "Label.application-id", "Label.Warehouse", "Label.dataLib",
				"Label.description" });
		table.setColumnSizes(new short[] { 150, 50, 90, 90, 550 });
		// Sorting is turned off so the query's newest-first order is kept.
		table.setSortable(false);
		table.setSelectable(false);
		table.reload();

		return table;
	}

	@SuppressWarnings("unchecked")
	@Override
	public boolean addToTaskBar(final DataObject dataObject) {
		// The parent adds the task bar entry first; afterwards the first entry whose name starts
		// with PAGE loses its first context menu, and the loop stops there.
		final boolean b = super.addToTaskBar(dataObject);

		// Remove the context menu ...
		try {
			for (final Iterator<TaskBarAction> i = (Iterator<TaskBarAction>) getTaskBar(dataObject)
					.getUIObjects(TaskBarAction.class, false).iterator(); i.hasNext();) {
				final TaskBarAction action = i.next();
				if (action.getName().startsWith(PAGE)) {
					action.removeUIObject((UIObject) action.getUIObjects(ContextMenu.class, false).get(0), false);

					break;
				}
			}
		} catch (final Exception e) {
			// could not remove the context menu from the task bar ... ignore
		}

		// Any failure while removing the menu is ignored, and the parent's result is still
		// returned.
		return b;
	}

	public String getDescription() {
		return translate("Process.Schedule");
	}

	public String getShortDescription() {
		// Returns the language key itself, while getDescription returns translated text.
		return "Process.Schedule.short";
	}

	public String getProcessIconUrl() {
		return "clock.png";
	}

	/**
	 * Supplies cell values for the log entry table: timestamp is formatted through
	 * DateTimeTransformer, applicationId is read directly, and every other key goes to
	 * CommonObjectDataReader.
	 */
	private class LogEntryDataReader extends CommonObjectDataReader {

		private static final long serialVersionUID = -5448195442675898120L;

		private DateTimeTransformer dateTimeTransformer = new DateTimeTransformer();

		public LogEntryDataReader() throws Exception {
			super(LogEntry.class);
		}

		@Override
		public Class<?> getType(final String key) throws Exception {
			// Declared as String because getValue returns the formatted text, not the raw
			// timestamp.
			if (key.equals("timestamp")) {
				return String.class;
			} 
			return super.getType(key);
		}

		@Override
		public Object getValue(final Object object, final String key) throws Exception {
			final LogEntry logEntry = (LogEntry) object;
			if (key.equals("timestamp")) {
				return dateTimeTransformer.transform(logEntry.getTimestamp());
			} else if (key.equals("applicationId")) {
				return logEntry.getApplicationId();
			}
			return super.getValue(object, key);
		}

	}
}
