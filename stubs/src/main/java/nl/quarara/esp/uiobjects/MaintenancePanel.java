/*
 * Stand-in for the in-house ESP UI framework (nl.quarara.esp), which can't be had here.
 * A list of business objects with create, edit, delete and details, driven through a
 * DefaultEditor: New opens getScreenForCreate and OK calls getCreatedObject; Edit (of the row
 * picked by its context menu or the checked row) opens getScreenForUpdate and OK calls
 * getUpdatedObject; Delete asks and OK calls deleteObject. allowEdit/allowDelete decide per row.
 */
package nl.quarara.esp.uiobjects;

import java.util.ArrayList;
import java.util.List;

import nl.quarara.esp.dataobject.DataObject;
import nl.quarara.esp.helpers.TableHelper;
import nl.quarara.esp.util.DefaultEditor;

public class MaintenancePanel extends UIObject {
  private static final long serialVersionUID = 1L;
  private static final int NEW = 0, EDIT = 1, DELETE = 2, DETAILS = 3, OK = 4, CANCEL = 5, LIST = -1;
  private final String singular, plural;
  private final ODBTable table;
  private final DefaultEditor editor;
  private final Action finish;
  private final boolean[] enabled = { true, true, true, true };
  private final Op[] ops = { new Op("Button.New", NEW), new Op("Button.Edit", EDIT), new Op("Button.Delete", DELETE),
      new Op("Button.Details", DETAILS), new Op("Button.OK", OK), new Op("Button.Cancel", CANCEL) };
  private final List<Action> extra = new ArrayList<Action>();
  private boolean showHeaders = true;
  private int mode = LIST;
  private Object object;
  private UIObject screen;

  public MaintenancePanel(Class boClass, String singular, String plural, ODBTable table, DefaultEditor editor, Action finish) {
    this.singular = singular;
    this.plural = plural;
    this.table = table;
    this.editor = editor;
    this.finish = finish;
    table.panel = this;
    ops[OK].setValidationEnabled(true);
  }

  public void setUseWindows(boolean useWindows) { }
  public void setShowHeaders(boolean showHeaders) { this.showHeaders = showHeaders; }
  public void setCreateEnabled(boolean b) { enabled[NEW] = b; }
  public void setEditEnabled(boolean b) { enabled[EDIT] = b; }
  public void setDeleteEnabled(boolean b) { enabled[DELETE] = b; }
  public void setDetailsEnabled(boolean b) { enabled[DETAILS] = b; }
  public AbstractTable getTable() { return table; }

  public void addActionForMainButtonBar(Action action) {
    if (action != null)
      extra.add(action);
  }

  /** Adds edit, delete and details to a row's context menu, as far as allowed for its object. */
  void addRowActions(TableRow row) throws Exception {
    ContextMenu m = row.getContextMenu() != null ? row.getContextMenu() : new ContextMenu();
    if (enabled[EDIT] && editor.allowEdit(row.getObject()))
      m.addContextMenuItem(ops[EDIT]);
    if (enabled[DELETE] && editor.allowDelete(row.getObject()))
      m.addContextMenuItem(ops[DELETE]);
    if (enabled[DETAILS])
      m.addContextMenuItem(ops[DETAILS]);
    if (!m.objects.isEmpty())
      row.setContextMenu(m);
  }

  private Object selected(DataObject d) throws Exception {
    Object o = TableHelper.getSelectedItem(d);
    if (o != null)
      return o;
    List l = table.getSelectedObjects();
    if (l.size() > 1)
      throw new UserErrorMessage("OnlyOneSelectionAllowed");
    if (l.isEmpty())
      throw new UserErrorMessage("NothingSelected");
    return l.get(0);
  }

  private void run(int op, DataObject d) throws Exception {
    if (op == NEW) {
      screen = editor.openCreateScreen();
      object = null;
    } else if (op <= DETAILS) {
      Object o = selected(d);
      String name = new TableRow(table, o).outlineText();
      if (op == EDIT && !editor.allowEdit(o) || op == DELETE && !editor.allowDelete(o))
        throw new UserErrorMessage("Not allowed for " + name);
      screen = op == DELETE ? new Label(name) : editor.openUpdateScreen(o);
      object = o;
    } else {
      if (op == OK && mode == NEW)
        editor.getCreatedObject(screen);
      else if (op == OK && mode == EDIT)
        editor.getUpdatedObject(screen);
      else if (op == OK && mode == DELETE)
        editor.deleteObject(object);
      op = LIST;
      screen = null;
      object = null;
      table.unSelect();
      table.reloadPage();
    }
    mode = op;
  }

  public String outlineText() { return showHeaders ? tr(plural) : ""; }

  public List<UIObject> outlineChildren() {
    List<UIObject> l = new ArrayList<UIObject>();
    FloatBar bar = new FloatBar();
    for (int i = NEW; i <= DETAILS; i++)
      if (enabled[i])
        bar.addAction(ops[i]);
    for (Action a : extra)
      bar.addAction(a);
    bar.addAction(finish);
    l.add(bar);
    l.add(table);
    if (mode != LIST) {
      Window w = new Window();
      w.setLabel(tr(ops[mode].getLabel()) + " " + tr(singular));
      w.add(screen);
      FloatBar b = new FloatBar();
      if (mode != DETAILS)
        b.addAction(ops[OK]);
      b.addAction(ops[CANCEL]);
      w.add(b);
      l.add(w);
    }
    return l;
  }

  /** The panel's own buttons and row menu items. */
  private class Op extends ContextAction {
    private static final long serialVersionUID = 1L;
    private final int op;

    Op(String label, int op) { super(label); this.op = op; }

    public boolean execute(DataObject d) throws Exception {
      run(op, d);
      return true;
    }
  }
}
