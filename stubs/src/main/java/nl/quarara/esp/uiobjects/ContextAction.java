/*
 * Stand-in for the in-house ESP UI framework (nl.quarara.esp), which can't be had here.
 * A context-menu item; when fired it knows the object (a TableRow) the menu belongs to.
 */
package nl.quarara.esp.uiobjects;

public class ContextAction extends Action {
  private static final long serialVersionUID = 1L;
  private Object contexted;

  public ContextAction(String label) { super(label); }
  public Object getContextedUIObject() { return contexted; }
  public void setContextedUIObject(Object o) { contexted = o; }
}
