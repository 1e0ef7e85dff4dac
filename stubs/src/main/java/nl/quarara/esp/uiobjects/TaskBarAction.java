/*
 * Stand-in for the in-house ESP UI framework (nl.quarara.esp), which can't be had here.
 * A task-bar entry: goes back to a running adapter; its context menu closes it. Its name is the
 * adapter's page id.
 */
package nl.quarara.esp.uiobjects;

public class TaskBarAction extends Action {
  private static final long serialVersionUID = 1L;

  public TaskBarAction(String label, String page, String method) {
    super(label);
    setName(page);
    setAdapter(page).setMethod(method);
    ContextMenu menu = new ContextMenu();
    menu.addContextMenuItem((ContextAction) new ContextAction("Button.Close").setAdapter(page).setMethod("finish"));
    addUIObject(menu);
  }
}
