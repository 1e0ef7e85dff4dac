/*
 * Stand-in for the in-house ESP UI framework (nl.quarara.esp), which can't be had here.
 * A popup window on the screen; it stays until the screen is cleared or a window with its title
 * replaces it.
 */
package nl.quarara.esp.uiobjects;

public class Window extends UIObject {
  private static final long serialVersionUID = 1L;
  private String label;

  public void setLabel(String label) { this.label = label; }
  public String getLabel() { return String.valueOf(label); }
  public void add(UIObject o) { addUIObject(o); }
  public void setTop(String top) { }
  public void setLeft(String left) { }
  public String outlineText() { return tr(label); }
}
