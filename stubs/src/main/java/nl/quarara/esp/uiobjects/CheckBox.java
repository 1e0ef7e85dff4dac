/*
 * Stand-in for the in-house ESP UI framework (nl.quarara.esp), which can't be had here.
 * A check box; its value is "true" or "false" (true, on, 1 and yes are taken as checked).
 */
package nl.quarara.esp.uiobjects;

public class CheckBox extends InputComponent {
  private static final long serialVersionUID = 1L;

  public CheckBox(String label) { this.label = label; value = "false"; }

  private static String norm(String v) {
    v = v == null ? "" : v.trim().toLowerCase();
    return "" + (v.equals("true") || v.equals("on") || v.equals("1") || v.equals("yes"));
  }

  public void setValueAsString(String v) { value = norm(v); }
  public void post(String v) throws Exception { super.post(norm(v)); }

  public void setValue(boolean checked) { value = "" + checked; }
  public boolean isChecked() { return "true".equals(value); }
  public boolean getBoolean() { return isChecked(); }
  public void setOrientationCheckBFirst() { }
  public void validate() { }
}
