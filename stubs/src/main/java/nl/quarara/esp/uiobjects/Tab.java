/*
 * Stand-in for the in-house ESP UI framework (nl.quarara.esp), which can't be had here.
 * One tab of a TabbedPanel; its name is its label. Only the active tab shows its content.
 */
package nl.quarara.esp.uiobjects;

import java.util.Collections;
import java.util.List;

public class Tab extends Panel {
  private static final long serialVersionUID = 1L;
  TabActivateAction activator;
  boolean active;

  public Tab(String label) { setName(label); }

  public void add(UIObject o) { addUIObject(o); }

  public String outlineText() { return tr(getName()) + (active ? " (active)" : ""); }

  public List<UIObject> outlineChildren() {
    return active ? objects : Collections.<UIObject>singletonList(activator);
  }
}
