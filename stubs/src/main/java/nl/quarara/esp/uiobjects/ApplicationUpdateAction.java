/*
 * Stand-in for the in-house ESP UI framework (nl.quarara.esp), which can't be had here.
 * The "update application" menu item: there is no update service here, so it says so.
 */
package nl.quarara.esp.uiobjects;

import nl.quarara.esp.dataobject.DataObject;

public class ApplicationUpdateAction extends Action {
  private static final long serialVersionUID = 1L;

  public ApplicationUpdateAction() { super("MenuItem.ApplicationUpdate"); }

  public boolean execute(DataObject dataObject) {
    dataObject.addUIObject(new Message("No application update available"));
    return true;
  }
}
