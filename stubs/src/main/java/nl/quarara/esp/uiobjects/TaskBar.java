/*
 * Stand-in for the in-house ESP UI framework (nl.quarara.esp), which can't be had here.
 * The task bar of the session: one TaskBarAction per running adapter.
 */
package nl.quarara.esp.uiobjects;

public class TaskBar extends UIObject {
  private static final long serialVersionUID = 1L;
}
