/*
 * Lets the user browse log files, descend into directories, download files and delete a selection
 * after confirmation. home is the directory being shown, null meaning the top-level listing; root
 * is the parent of the first directory entered and marks where back() returns to the top. The
 * table is cached and rebuilt only after refresh, back, directory entry or delete set it to null.
 * confirmDelete stores the selection in files, and delete acts on that stored selection, so it
 * must be called after confirmDelete.
 */
package nl.quarara.dwh.adapters;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;

import nl.quarara.dwh.LogFileHelper;
import nl.quarara.dwh.ReportFile;
import nl.quarara.esp.adapter.Adapter;
import nl.quarara.esp.dataobject.BinaryObject;
import nl.quarara.esp.dataobject.DataObject;
import nl.quarara.esp.helpers.TableHelper;
import nl.quarara.esp.uiobjects.Action;
import nl.quarara.esp.uiobjects.CollectionTable;
import nl.quarara.esp.uiobjects.CommonTable;
import nl.quarara.esp.uiobjects.ContextAction;
import nl.quarara.esp.uiobjects.ContextMenu;
import nl.quarara.esp.uiobjects.FloatBar;
import nl.quarara.esp.uiobjects.Header;
import nl.quarara.esp.uiobjects.Message;
import nl.quarara.esp.uiobjects.TableRow;
import nl.quarara.esp.uiobjects.TableRowMethod;

public class LogFileAdapter extends Adapter
{
	private static final long serialVersionUID = -7607992639608447765L;
	public static final String PAGE = LogFileAdapter.class.getName();

	private FloatBar fbShow = new FloatBar();
	private FloatBar fbDelete = new FloatBar();
	private Action back;
	/**
	 * Gives each row a context menu with either open or download, depending on whether the row is
	 * a directory.
	 */
	protected TableRowMethod tableRowMethod = new FileRowMethod();
	private Action[] rowActions;
	private Action[] headerActions;

	private CollectionTable table = null;
	private CommonTable.SearchPanel searchPanel;
	private final static String[] NAMES = new String[]{"name","date","time","size", "directory" };
	private final static String[] LABELS = new String[]{"Label.Name", "Label.Date", "Label.Time", "Label.Size", "Label.Directory" };
	private final static short[] SIZES = new short[]{250,80,70,70, 70};
	/**
	 * Selection captured by confirmDelete and consumed by delete.
	 */
	private Object[] files;
	/**
	 * Set once, on the first directory opened, and never reset.
	 */
	private String root;
	private ReportFile home;

	public LogFileAdapter(DataObject dataObject) throws Exception
	{
		super(dataObject);
		showTaskBar(false);

		back = new Action("Button.Back", this, "back").setIcon("arrow_left.png");
		Action refresh = new Action("Button.Refresh", this, "refresh").setIcon("arrow_refresh.png");
		Action confirmDelete = new Action("Button.Delete", this, "confirmDelete").setIcon("delete.png");
		fbShow.addAction(back);
		fbShow.addAction(refresh);
		fbShow.addAction(confirmDelete);
		
		Action download = new Action("Button.Download", this, "download").setIcon("database_download.png");
		download.setIsDownloadAction(true);
		// Uses the same download method as Download; that method decides by file type whether to
		// open a directory or stream a file.
		Action open = new Action("Button.Open", this, "download").setIcon("book_open.png");
		rowActions = new Action[]{download, open, confirmDelete};
		headerActions = new Action[]{ refresh };
		
		Action deleteOK = new Action("Button.OK", this, "delete").setIcon("tick.png");
		fbDelete.addAction(deleteOK);
		fbDelete.addAction(new Action("Button.Back", this, "show").setIcon("arrow_left.png"));
	}
	
	public DataObject show(DataObject dataObject) throws Exception
	{
		clearScreen(true, false, true);
		Header header;
		if (home != null)
		{
			header = new Header(dataObject.translate("Title.LogFiles", dataObject.getLocale()) + " - " + home.getName(), "screen_name");
			header.setHelpId("Title.LogFiles");
		}
		else
			header = new Header("Title.LogFiles", "screen_name");
		dataObject.addUIObject(header);
		// The search panel is created together with the table, so both are rebuilt at once.
		if (table == null)
			createTable();
		dataObject.addUIObject(searchPanel);
		dataObject.addUIObject(table);
		// At the top level there is no parent to go back to.
		back.setHidden(home == null);
		dataObject.addUIObject(fbShow);
		return dataObject;
	}
		
	private void createTable() throws Exception
	{
		File file = null;
		if (home != null)
			file = home.getFile();
		// home null gives getFiles(null), the top-level listing.
		table = new CollectionTable(ReportFile.class, LogFileHelper.getFiles(file), 24);
		table.setName(PAGE);
		table.setColumnNames(NAMES);
		table.setColumnLabels(LABELS);
		table.orderByColumn(NAMES[0]);
		table.setColumnSizes(SIZES);
		table.setSortable(true);
		table.setMultipleSelectable();
		TableHelper.createMenu(table, headerActions, rowActions, tableRowMethod);
				
		searchPanel = table.createSearch(NAMES, LABELS);
		
		table.reload();
	}
	
	public DataObject refresh(DataObject dataObject) throws Exception
	{
		table = null;
		return show(dataObject);
	}
	
	public DataObject back(DataObject dataObject) throws Exception
	{
		String parent = home.getFile().getParent();
		// E.g. with root /logs and home /logs/a/b, back goes to /logs/a; a second back reaches
		// /logs, equals root and returns to the top level.
		if (parent.equals(root))
			home = null;
		else
			home = new ReportFile(new File(parent));
		table = null;
		return show(dataObject);
	}

	public DataObject download(DataObject dataObject) throws Exception
	{
		ReportFile r = (ReportFile)TableHelper.getSelectedItem(dataObject);
		Action action = dataObject.getExecutedActionObject();
		// A directory is entered instead of downloaded; root is fixed as its parent on first
		// entry.
		if (r.getFile().isDirectory())
		{
			home = r;
			if (root == null)
				root = home.getFile().getParent();
			// Clearing the download flag makes the response render as a page instead of a file.
			action.setIsDownloadAction(false);
			table = null;
			return show(dataObject);		
		}
		action.setIsDownloadAction(true);
		// File contents are sent as plain text with a save-as dialog named after the file.
		BinaryObject bobj = new BinaryObject(LogFileHelper.getBytes(r.getFile()), "text/plain", dataObject);
		bobj.openSaveAsDialog(r.getName());
		return bobj;
	}

	public DataObject confirmDelete(DataObject dataObject) throws Exception 
	{
		files = TableHelper.getSelectedItems(table, dataObject);
		clearScreen(true, false, true);
		dataObject.addUIObject(new Header("Title.DeleteLogFiles", "screen_name"));
		dataObject.addUIObject(createConfirmationTable());
		dataObject.addUIObject(fbDelete);
		return dataObject;
	}

	private CollectionTable createConfirmationTable() throws Exception
	{
		// Copies the selection into a list for a read-only, non-selectable preview table.
		ArrayList<Object> list = new ArrayList<Object>(files.length);
		for (int i = 0; i < files.length; i++)
			list.add(files[i]);
		CollectionTable table = new CollectionTable(ReportFile.class, list, 24);
		table.setName(PAGE);
		table.setColumnNames(NAMES);
		table.setColumnLabels(LABELS);
		table.orderByColumn(NAMES[0]);
		table.setColumnSizes(SIZES);
		table.setSortable(true);
		table.reload();
		return table;
	}

	public DataObject delete(DataObject dataObject) throws Exception 
	{
		// A failed deletion adds an error message and the loop continues with the remaining files.
		for (int i = 0; i < files.length; i++)
		{
			ReportFile r = (ReportFile)files[i];
			if (!LogFileHelper.delete(r.getFile()))
				dataObject.addUIObject(new Message(r.getName() + " " + dataObject.translate("deletion_failed", dataObject.getLocale()), "error"));
		}
		// Forces the listing to be reread so deleted files disappear.
		table = null;
		return show(dataObject);
	}
	
	public String getDescription()
	{
		return translate("Process.LogFiles");
	}
	
	public String getShortDescription()
	{
		return "Process.LogFiles.short";
	}

	private class FileRowMethod implements TableRowMethod, Serializable
	{
		private static final long serialVersionUID = 5587843220765380751L;

		public void postprocesCreatedRow(TableRow row, ContextAction[] rowActions) throws Exception 
		{
			ReportFile r = (ReportFile)row.getObject();
			// directories get the "open" action, files the "download" action
			int i = 0;
			if (r.getFile().isDirectory())
				i = 1;
			ContextMenu menu = new ContextMenu();
			// Copies name, adapter and method from the chosen action so the row menu calls the
			// same adapter method.
			ContextAction rowAction = new ContextAction(rowActions[i].getName());
			rowAction.setAdapter(rowActions[i].getPageid());
			rowAction.setMethod(rowActions[i].getMethod());
			// Only the file entry at index 0 is marked as a download; the open entry stays a
			// normal page request.
			if (i == 0)
				rowAction.setIsDownloadAction(true);
			menu.addContextMenuItem(rowAction);
			row.setContextMenu(menu);
		}
	}
}
