/*
 * Stand-in for the in-house ESP UI framework (nl.quarara.esp), which can't be had here.
 * A field with a description next to its value.
 */
package nl.quarara.esp.uiobjects;

public class ReferenceField extends Field {
  private static final long serialVersionUID = 1L;
  private String description = "";
  private boolean showDescription = true;

  public ReferenceField() { this(null); }
  public ReferenceField(String label) { super(label); }

  public void setDescriptionLength(int length) { }
  public void setReadonly(boolean readonly) { setReadOnly(readonly); }
  public void setDescription(String description) { this.description = description == null ? "" : description; }
  public void showDescription(boolean show) { showDescription = show; }
  public void setHelpId(String helpId) { }

  public String outlineText() throws Exception {
    return super.outlineText() + (showDescription && description.length() > 0 ? " (" + description + ")" : "");
  }
}
