/*
 * Stand-in for the in-house ESP UI framework (nl.quarara.esp), which can't be had here.
 * The title of a screen.
 */
package nl.quarara.esp.uiobjects;

public class Header extends UIObject {
  private static final long serialVersionUID = 1L;
  private String text;
  private String helpId;

  public Header(String text, String cssClass) { this.text = text; }
  public void setHelpId(String helpId) { this.helpId = helpId; }
  public String outlineText() { return tr(text) + (helpId == null ? "" : " (help " + helpId + ")"); }
}
