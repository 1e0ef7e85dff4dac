/*
 * Stand-in for the in-house ESP UI framework (nl.quarara.esp), which can't be had here.
 * A container of UI objects.
 */
package nl.quarara.esp.uiobjects;

public class Panel extends UIObject {
  private static final long serialVersionUID = 1L;

  public void replaceUIObject(UIObject old, UIObject o) {
    int i = objects.indexOf(old);
    if (i < 0)
      objects.add(o);
    else
      objects.set(i, o);
  }

  public void removeAllUIObjects() { objects.clear(); }
  public void setForceBorder(boolean b) { }
  public void setWidth(int width) { }
}
