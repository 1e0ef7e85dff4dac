/*
 * Stand-in for the in-house ESP UI framework (nl.quarara.esp), which can't be had here.
 * A text input; type "upper" upper-cases what is typed, "password" hides the value.
 */
package nl.quarara.esp.uiobjects;

public class Field extends InputComponent {
  private static final long serialVersionUID = 1L;
  private String type;
  private int maxLength;

  public Field(String label) { this(label, null); }
  public Field(String label, String type) { this.label = label; this.type = type; }

  public void setType(String type) { this.type = type; }
  public void setLength(int length) { }
  public void setMaxLength(int maxLength) { this.maxLength = maxLength; }
  public void setValue(String value) { setValueAsString(value); }

  public void post(String v) throws Exception {
    if ("upper".equals(type))
      v = v.toUpperCase();
    if (maxLength > 0 && v.length() > maxLength)
      v = v.substring(0, maxLength);
    super.post(v);
  }

  protected String shownValue() {
    return "password".equals(type) ? (getValue().length() == 0 ? "\"\"" : "****") : super.shownValue();
  }
}
