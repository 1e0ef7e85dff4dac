/*
 * Stand-in for the in-house ESP UI framework (nl.quarara.esp), which can't be had here.
 * Base of the tables: columns (bean properties, read through a data reader if given, shown
 * through display transformers), rows built from the objects, selection by the rows' check
 * boxes (named <table name>.<row index>), header and row actions, sorting and pages.
 */
package nl.quarara.esp.uiobjects;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import nl.quarara.esp.dataobject.BinaryObject;
import nl.quarara.esp.dataobject.DataObject;
import nl.quarara.esp.util.CommonObjectDataReader;
import nl.quarara.esp.util.Transformer;

public abstract class AbstractTable extends UIObject {
  private static final long serialVersionUID = 1L;
  String[] columnNames = new String[0];
  private String[] columnLabels;
  private Transformer[] transformers;
  protected CommonObjectDataReader reader;
  protected boolean selectable, sortable;
  protected boolean[] columnSortable;
  protected int pageSize, page;
  protected String orderColumn;
  protected boolean descending;
  private List<TableRow> rows = new ArrayList<TableRow>();
  private boolean loaded;
  private Action[] headerActions, rowActions;
  private TableRowMethod rowMethod;
  protected List<Action> extraHeaderActions = new ArrayList<Action>();
  MaintenancePanel panel;

  protected AbstractTable(CommonObjectDataReader reader, int pageSize) {
    this.reader = reader;
    this.pageSize = pageSize > 0 ? pageSize : 24;
  }

  public void setColumnNames(String[] names) { columnNames = names; }
  public void setColumnLabels(String[] labels) { columnLabels = labels; }
  public void setColumnSizes(short[] sizes) { }
  public void setSortable(boolean sortable) { this.sortable = sortable; }
  public void setSelectable(boolean selectable) { this.selectable = selectable; }
  public void setMultipleSelectable() { selectable = true; }
  public void setDisplayTransformers(Transformer[] transformers) { this.transformers = transformers; }

  /** The menus TableHelper.createMenu gives: header actions, row actions (as context actions). */
  public void setMenu(Action[] headerActions, Action[] rowActions, TableRowMethod rowMethod) {
    this.headerActions = headerActions;
    this.rowActions = rowActions;
    this.rowMethod = rowMethod;
  }

  /** The objects of the rows, in order. */
  protected abstract Collection readObjects() throws Exception;

  public List<TableRow> getRows() throws Exception {
    if (!loaded)
      reload();
    return rows;
  }

  /** Builds the rows anew from the objects. */
  public void reload() throws Exception {
    List<TableRow> l = new ArrayList<TableRow>();
    for (Object o : readObjects()) {
      TableRow r = new TableRow(this, o);
      if (selectable) {
        CheckBox c = new CheckBox(null);
        c.setName((getName() == null ? "table" : getName()) + "." + l.size());
        r.addUIObject(c);
      }
      ContextAction[] ca = new ContextAction[rowActions == null ? 0 : rowActions.length];
      for (int i = 0; i < ca.length; i++)
        ca[i] = new RowAction(rowActions[i]);
      if (ca.length > 0) {
        ContextMenu m = new ContextMenu();
        for (ContextAction a : ca)
          m.addContextMenuItem(a);
        r.setContextMenu(m);
      }
      if (panel != null)
        panel.addRowActions(r);
      if (rowMethod != null)
        rowMethod.postprocesCreatedRow(r, ca);
      postprocesCreatedRow(r);
      l.add(r);
    }
    rows = l;
    loaded = true;
    if (page * pageSize >= rows.size())
      page = 0;
  }

  protected void postprocesCreatedRow(TableRow row) throws Exception { }

  public ArrayList getSelectedObjects() {
    ArrayList<Object> l = new ArrayList<Object>();
    for (TableRow r : rows)
      if (r.isSelected())
        l.add(r.getObject());
    return l;
  }

  public void unSelect() {
    for (TableRow r : rows)
      r.setSelected(false);
  }

  public void undoSelections() { unSelect(); }
  public void reloadPage() throws Exception { reload(); }

  public void updateRow(Object o) {
    for (TableRow r : rows)
      if (r.getObject() == o || r.getObject().equals(o))
        r.setObject(o);
  }

  /** The value of a column of an object, transformed for display. */
  public Object cell(Object o, int column) throws Exception {
    String name = columnNames[column];
    Object v = reader != null ? reader.getValue(o, name) : CommonObjectDataReader.property(o, name);
    if (transformers != null && column < transformers.length && transformers[column] != null)
      v = transformers[column].transform(v);
    return v;
  }

  protected Object cell(Object o, String name) throws Exception {
    for (int i = 0; i < columnNames.length; i++)
      if (columnNames[i].equals(name))
        return cell(o, i);
    return reader != null ? reader.getValue(o, name) : CommonObjectDataReader.property(o, name);
  }

  private boolean sortable(int i) { return columnSortable != null ? i < columnSortable.length && columnSortable[i] : sortable; }

  private String label(int i) { return columnLabels != null && i < columnLabels.length ? tr(columnLabels[i]) : columnNames[i]; }

  public String outlineText() throws Exception {
    StringBuilder sb = new StringBuilder(getName() == null ? "" : getName()).append(" [");
    for (int i = 0; i < columnNames.length; i++)
      sb.append(i > 0 ? " | " : "").append(label(i));
    int n = getRows().size(), from = page * pageSize;
    return sb.append("] rows ").append(n == 0 ? 0 : from + 1).append("-").append(Math.min(n, from + pageSize))
        .append(" of ").append(n).append(orderColumn == null ? "" : ", by " + orderColumn + (descending ? " descending" : "")).toString();
  }

  public List<UIObject> outlineChildren() throws Exception {
    List<UIObject> l = new ArrayList<UIObject>();
    FloatBar bar = new FloatBar();
    if (headerActions != null)
      for (Action a : headerActions)
        bar.addAction(a);
    for (Action a : extraHeaderActions)
      bar.addAction(a);
    for (int i = 0; i < columnNames.length; i++)
      if (sortable(i))
        bar.addAction(new TableAction("Sort: " + label(i), columnNames[i]));
    int n = getRows().size(), from = page * pageSize;
    if (page > 0)
      bar.addAction(new TableAction("Previous page", "<"));
    if (n > from + pageSize)
      bar.addAction(new TableAction("Next page", ">"));
    if (!bar.objects.isEmpty())
      l.add(bar);
    l.addAll(rows.subList(Math.min(from, n), Math.min(n, from + pageSize)));
    return l;
  }

  /** A download of all rows as comma-separated values. */
  protected BinaryObject csv(DataObject d) throws Exception {
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < columnNames.length; i++)
      sb.append(i > 0 ? ";" : "").append(label(i));
    for (TableRow r : getRows()) {
      sb.append("\r\n");
      for (int i = 0; i < columnNames.length; i++) {
        Object v = cell(r.getObject(), i);
        sb.append(i > 0 ? ";" : "").append(v == null || v instanceof UIObject ? "" : v.toString().trim());
      }
    }
    BinaryObject b = new BinaryObject(sb.append("\r\n").toString().getBytes("UTF-8"), "text/csv", d);
    b.openSaveAsDialog((getName() == null ? "table" : getName()) + ".csv");
    return b;
  }

  /** Sorting ("<" and ">" page) actions of the table. */
  private class TableAction extends Action {
    private static final long serialVersionUID = 1L;
    private final String column;

    TableAction(String label, String column) { super(label); this.column = column; }

    public boolean execute(DataObject d) throws Exception {
      if (column.equals("<") || column.equals(">"))
        page += column.equals("<") ? -1 : 1;
      else {
        descending = column.equals(orderColumn) && !descending;
        orderColumn = column;
      }
      reload();
      return true;
    }
  }

  /** A row action as context action: same name, page and method (or its execute). */
  private static class RowAction extends ContextAction {
    private static final long serialVersionUID = 1L;
    private final Action action;

    RowAction(Action a) {
      super(a.getLabel());
      action = a;
      setName(a.getName());
      setAdapter(a.getPageid()).setMethod(a.getMethod()).setIsDownloadAction(a.isDownloadAction());
    }

    public boolean execute(DataObject d) throws Exception { return action.execute(d); }
  }
}
