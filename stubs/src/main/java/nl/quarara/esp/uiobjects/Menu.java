/*
 * Stand-in for the in-house ESP UI framework (nl.quarara.esp), which can't be had here.
 * A menu of the menu bar.
 */
package nl.quarara.esp.uiobjects;

public class Menu extends UIObject {
  private static final long serialVersionUID = 1L;
  private String label;

  public Menu(String label) { this.label = label; }
  public void setIcon(String icon) { }
  public void addMenuItem(Action action) { addUIObject(action); }
  public String outlineText() { return tr(label); }
}
