/*
 * Stand-in for the in-house ESP UI framework (nl.quarara.esp), which can't be had here.
 * Tabs, one of them active (the first unless set).
 */
package nl.quarara.esp.uiobjects;

import java.util.List;

public class TabbedPanel extends UIObject {
  private static final long serialVersionUID = 1L;
  private String activeTab;

  public void add(Tab tab) {
    objects.add(tab);
    if (tab.activator == null)
      tab.activator = new TabActivateAction(tab, this);
  }

  public void add(Tab tab, TabActivateAction action) {
    add(tab);
    tab.activator = action;
  }

  public void setActiveTabByName(String name) { activeTab = name; }

  public String getActiveTabName() {
    for (UIObject t : objects)
      if (t.getName().equals(activeTab))
        return activeTab;
    return objects.isEmpty() ? null : objects.get(0).getName();
  }

  public void setWidth(int width) { }

  public List<UIObject> outlineChildren() {
    String a = getActiveTabName();
    for (UIObject t : objects)
      ((Tab) t).active = t.getName().equals(a);
    return objects;
  }
}
