/*
 * Stand-in for the in-house ESP UI framework (nl.quarara.esp), which can't be had here.
 * A row of a table: its object, its check box (selectable tables), its context menu. The outline
 * shows the row's cells; cells that are UI objects (images) are shown below it.
 */
package nl.quarara.esp.uiobjects;

import java.util.ArrayList;
import java.util.List;

public class TableRow extends UIObject {
  private static final long serialVersionUID = 1L;
  private final AbstractTable table;
  private Object object;
  private ContextMenu contextMenu;
  private boolean selected;
  private transient List<UIObject> cells;

  public TableRow(AbstractTable table, Object object) {
    this.table = table;
    this.object = object;
  }

  public Object getObject() { return object; }
  public void setObject(Object object) { this.object = object; }
  public ContextMenu getContextMenu() { return contextMenu; }
  public void setContextMenu(ContextMenu contextMenu) { this.contextMenu = contextMenu; }

  private CheckBox checkBox() {
    List l = getUIObjects(CheckBox.class, false);
    return l.isEmpty() ? null : (CheckBox) l.get(0);
  }

  public void setSelected(boolean selected) {
    CheckBox c = checkBox();
    if (c != null)
      c.setValue(selected);
    this.selected = selected;
  }

  public boolean isSelected() {
    CheckBox c = checkBox();
    return c != null ? c.isChecked() : selected;
  }

  public String outlineText() throws Exception {
    StringBuilder sb = new StringBuilder();
    cells = new ArrayList<UIObject>();
    for (int i = 0; i < table.columnNames.length; i++) {
      Object v = table.cell(object, i);
      if (v instanceof UIObject)
        cells.add((UIObject) v);
      sb.append(i > 0 ? " | " : "").append(v == null || v instanceof UIObject ? "" : v.toString().trim());
    }
    return sb.toString();
  }

  public List<UIObject> outlineChildren() {
    List<UIObject> l = new ArrayList<UIObject>(objects);
    if (cells != null)
      l.addAll(cells);
    if (contextMenu != null)
      l.add(contextMenu);
    return l;
  }
}
