/*
 * Stand-in for the in-house ESP UI framework (nl.quarara.esp), which can't be had here.
 * A bar of buttons.
 */
package nl.quarara.esp.uiobjects;

public class FloatBar extends UIObject {
  private static final long serialVersionUID = 1L;

  public void addAction(Action action) {
    if (action != null)
      addUIObject(action);
  }
}
