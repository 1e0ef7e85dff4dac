/*
 * Stand-in for the in-house ESP UI framework (nl.quarara.esp), which can't be had here.
 * Log off: asks for confirmation in a window; OK ends the session, and the host shows the login
 * page (with single sign-on only a message).
 */
package nl.quarara.esp.uiobjects;

import nl.quarara.esp.dataobject.DataObject;

public class LogoffActionWithConfirmation extends Action {
  private static final long serialVersionUID = 1L;
  private final boolean singleSignOn;

  public LogoffActionWithConfirmation(String label, boolean singleSignOn) {
    super(label);
    this.singleSignOn = singleSignOn;
  }

  public boolean execute(DataObject dataObject) {
    Window w = new Window();
    w.setLabel(getLabel());
    w.add(new Label("Log off?"));
    w.add(new Action("Button.OK") {
      private static final long serialVersionUID = 1L;
      public boolean execute(DataObject d) {
        d.setLogoff(singleSignOn ? "single" : "login");
        return true;
      }
    });
    dataObject.addUIObject(w);
    return true;
  }
}
