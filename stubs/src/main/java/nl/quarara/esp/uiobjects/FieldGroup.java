/*
 * Stand-in for the in-house ESP UI framework (nl.quarara.esp), which can't be had here.
 * A labelled group of input fields.
 */
package nl.quarara.esp.uiobjects;

public class FieldGroup extends UIObject {
  private static final long serialVersionUID = 1L;
  private String label;

  public FieldGroup() { }
  public FieldGroup(String label) { this.label = label; }
  public void add(UIObject o) { addUIObject(o); }
  public String outlineText() { return tr(label); }
}
