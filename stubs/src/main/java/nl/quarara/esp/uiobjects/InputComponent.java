/*
 * Stand-in for the in-house ESP UI framework (nl.quarara.esp), which can't be had here.
 * Base of the inputs: a label, a text value, a mandatory flag, a read-only flag, an invalid tag
 * and the listeners told when the user changes the value.
 */
package nl.quarara.esp.uiobjects;

import java.util.ArrayList;
import java.util.List;

import nl.quarara.esp.event.EventListener;

public abstract class InputComponent extends UIObject {
  private static final long serialVersionUID = 1L;
  protected String label;
  protected String value = "";
  private boolean mandatory, readOnly, invalid, discardLabel;
  private List<EventListener> listeners = new ArrayList<EventListener>();

  public void setLabel(String label) { this.label = label; }
  public String getValue() { return value; }
  public void setValue() { setValueAsString(""); }
  public void setValueAsString(String value) { this.value = value == null ? "" : value; }
  public void addOnChangeListener(EventListener listener) { listeners.add(listener); }
  public void setMandatory(boolean mandatory) { this.mandatory = mandatory; }
  public void setCSSClass(String cssClass) { }
  public void setDiscardLabel(boolean discardLabel) { this.discardLabel = discardLabel; }
  public void setInvalidTag() { invalid = true; }
  public void removeInvalidTag() { invalid = false; }
  public void setReadOnly(boolean readOnly) { this.readOnly = readOnly; }
  public boolean isReadOnly() { return readOnly; }

  /** Takes a value the user typed: when it differs, keeps it and tells the listeners. */
  public void post(String v) throws Exception {
    if (isReadOnly() || v.equals(getValue()))
      return;
    setValueAsString(v);
    invalid = false;
    valueChanged();
    for (EventListener l : new ArrayList<EventListener>(listeners))
      l.event(this, "change");
  }

  protected void valueChanged() throws Exception { }

  /** The check run before an action with validation enabled. */
  public void validate() throws Exception {
    if (mandatory && getValue().trim().length() == 0) {
      setInvalidTag();
      throw new UserErrorMessage(tr(label) + ": value required");
    }
  }

  protected String shownValue() { return "\"" + getValue() + "\""; }

  public String outlineText() throws Exception {
    return ((discardLabel ? "" : tr(label)) + (mandatory ? "*" : "") + " = ").trim() + " " + shownValue()
        + (isReadOnly() ? " (read-only)" : "") + (invalid ? " [invalid]" : "");
  }
}
