/*
 * Stand-in for the in-house ESP UI framework (nl.quarara.esp), which can't be had here.
 * A text (a key is translated).
 */
package nl.quarara.esp.uiobjects;

public class Label extends UIObject {
  private static final long serialVersionUID = 1L;
  private String text;

  public Label(String text) { this.text = text; }
  public String outlineText() { return tr(text); }
}
