/*
 * Stand-in for the in-house ESP UI framework (nl.quarara.esp), which can't be had here.
 * A date input, typed as yyyy-MM-dd (dd-MM-yyyy is taken too).
 */
package nl.quarara.esp.uiobjects;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateSelectionField extends InputComponent {
  private static final long serialVersionUID = 1L;

  public DateSelectionField(String label) { this.label = label; }

  public Date getValueAsDate() throws Exception {
    String v = getValue().trim();
    if (v.length() == 0)
      return null;
    SimpleDateFormat f = new SimpleDateFormat(v.indexOf('-') == 2 ? "dd-MM-yyyy" : "yyyy-MM-dd");
    f.setLenient(false);
    try {
      return f.parse(v);
    } catch (ParseException e) {
      setInvalidTag();
      throw new UserErrorMessage(tr(label) + ": not a date (yyyy-MM-dd)");
    }
  }

  public void validate() throws Exception {
    super.validate();
    getValueAsDate();
  }

  public String outlineText() throws Exception { return super.outlineText() + " (yyyy-MM-dd)"; }
}
