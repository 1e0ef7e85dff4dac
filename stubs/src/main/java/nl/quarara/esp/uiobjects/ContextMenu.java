/*
 * Stand-in for the in-house ESP UI framework (nl.quarara.esp), which can't be had here.
 * A context menu (of a table row or task-bar entry).
 */
package nl.quarara.esp.uiobjects;

public class ContextMenu extends UIObject {
  private static final long serialVersionUID = 1L;

  public void addContextMenuItem(ContextAction action) { addUIObject(action); }
}
