/*
 * Stand-in for the in-house ESP UI framework (nl.quarara.esp), which can't be had here.
 * An image (shown by its file name); its actions fire when it is clicked.
 */
package nl.quarara.esp.uiobjects;

public class Image extends UIObject {
  private static final long serialVersionUID = 1L;
  private String source, tooltip;

  public Image(String source) { this.source = source; }
  public void setSource(String source) { this.source = source; }
  public void setAlignment(String alignment) { }
  public void setTooltip(String tooltip) { this.tooltip = tooltip; }
  public void addAction(Action action) { addUIObject(action); }

  public Action getAction(String name, boolean recursive) {
    for (Object a : getUIObjects(Action.class, recursive))
      if (name.equals(((Action) a).getName()))
        return (Action) a;
    return null;
  }

  public String outlineText() { return source + (tooltip == null ? "" : " \"" + tooltip + "\""); }
}
