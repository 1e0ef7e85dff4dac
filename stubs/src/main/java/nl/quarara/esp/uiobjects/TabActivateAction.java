/*
 * Stand-in for the in-house ESP UI framework (nl.quarara.esp), which can't be had here.
 * Makes its tab the active one.
 */
package nl.quarara.esp.uiobjects;

import nl.quarara.esp.dataobject.DataObject;

public class TabActivateAction extends Action {
  private static final long serialVersionUID = 1L;
  private Tab tab;
  private TabbedPanel tabbedPanel;

  public TabActivateAction(Tab tab, TabbedPanel tabbedPanel) {
    super(tab.getName());
    this.tab = tab;
    this.tabbedPanel = tabbedPanel;
  }

  public boolean execute(DataObject dataObject) throws Exception {
    tabbedPanel.setActiveTabByName(tab.getName());
    return true;
  }
}
