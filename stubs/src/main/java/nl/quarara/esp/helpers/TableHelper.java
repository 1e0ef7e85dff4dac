/*
 * Stand-in for the in-house ESP UI framework (nl.quarara.esp), which can't be had here.
 * Table menus and the objects an action concerns.
 */
package nl.quarara.esp.helpers;

import java.util.List;

import nl.quarara.esp.dataobject.DataObject;
import nl.quarara.esp.uiobjects.AbstractTable;
import nl.quarara.esp.uiobjects.Action;
import nl.quarara.esp.uiobjects.ContextAction;
import nl.quarara.esp.uiobjects.TableRow;
import nl.quarara.esp.uiobjects.TableRowMethod;

public class TableHelper {
  /** Header actions for the table, row actions as each row's context menu. */
  public static void createMenu(AbstractTable table, Action[] headerActions, Action[] rowActions) {
    createMenu(table, headerActions, rowActions, null);
  }

  public static void createMenu(AbstractTable table, Action[] headerActions, Action[] rowActions, TableRowMethod method) {
    table.setMenu(headerActions, rowActions, method);
  }

  /** The object of the row whose context action is being executed, or null. */
  public static Object getSelectedItem(DataObject dataObject) {
    Action a = dataObject.getExecutedActionObject();
    if (a instanceof ContextAction && ((ContextAction) a).getContextedUIObject() instanceof TableRow)
      return ((TableRow) ((ContextAction) a).getContextedUIObject()).getObject();
    return null;
  }

  /** The objects of the checked rows, else that of the row of the executed context action. */
  public static Object[] getSelectedItems(AbstractTable table, DataObject dataObject) {
    List l = table.getSelectedObjects();
    if (l.isEmpty()) {
      Object o = getSelectedItem(dataObject);
      return o == null ? new Object[0] : new Object[] { o };
    }
    return l.toArray();
  }
}
