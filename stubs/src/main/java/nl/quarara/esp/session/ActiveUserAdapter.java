/*
 * Stand-in for the in-house ESP UI framework (nl.quarara.esp), which can't be had here.
 * The screen listing the users logged in, with their descriptions.
 */
package nl.quarara.esp.session;

import nl.quarara.esp.adapter.Adapter;
import nl.quarara.esp.dataobject.DataObject;
import nl.quarara.esp.uiobjects.CollectionTable;
import nl.quarara.esp.uiobjects.FloatBar;
import nl.quarara.esp.uiobjects.Header;

public class ActiveUserAdapter extends Adapter {
  private static final long serialVersionUID = 1L;

  public ActiveUserAdapter(DataObject dataObject) { super(dataObject); }

  public DataObject show(DataObject dataObject) throws Exception {
    clearScreen(true, false);
    dataObject.addUIObject(new Header("MenuItem.ActiveUsers", "screen_name"));
    CollectionTable table = new CollectionTable(ActiveUsers.User.class, ActiveUsers.getUsers(), 24);
    table.setName("ActiveUsers");
    table.setColumnNames(new String[] { "userId", "description", "loginTime" });
    table.setColumnLabels(new String[] { "Label.User", "Label.description", "Label.Time" });
    table.orderByColumn("userId");
    table.reload();
    dataObject.addUIObject(table);
    FloatBar bar = new FloatBar();
    bar.addAction(finish);
    dataObject.addUIObject(bar);
    return dataObject;
  }

  public String getShortDescription() { return "MenuItem.ActiveUsers"; }
}
