/*
 * Stand-in for the in-house ESP UI framework (nl.quarara.esp), which can't be had here.
 * A message to the user ("error", "confirm" or plain); shown once.
 */
package nl.quarara.esp.uiobjects;

public class Message extends UIObject {
  private static final long serialVersionUID = 1L;
  private String text, type;

  public Message(String text) { this(text, null); }
  public Message(String text, String type) { this.text = text; this.type = type; }
  public String outlineText() { return (type == null ? "" : "[" + type + "] ") + tr(text); }
}
