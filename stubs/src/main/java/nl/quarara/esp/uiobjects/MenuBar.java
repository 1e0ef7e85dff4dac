/*
 * Stand-in for the in-house ESP UI framework (nl.quarara.esp), which can't be had here.
 * The menu bar of the session: menus and actions.
 */
package nl.quarara.esp.uiobjects;

public class MenuBar extends UIObject {
  private static final long serialVersionUID = 1L;

  public void addMenu(Menu menu) { addUIObject(menu); }
  public void addAction(Action action) { addUIObject(action); }
}
