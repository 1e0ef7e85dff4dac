/*
 * Stand-in for the in-house ESP UI framework (nl.quarara.esp), which can't be had here.
 * A button, menu item or link. When fired, the host calls method on the adapter of page id
 * pageid; an action without a page runs execute instead.
 */
package nl.quarara.esp.uiobjects;

import nl.quarara.esp.adapter.Adapter;
import nl.quarara.esp.dataobject.DataObject;

public class Action extends UIObject {
  private static final long serialVersionUID = 1L;
  private String label, pageid, method;
  private Adapter adapter;
  private boolean validationEnabled, downloadAction, enabled = true;

  public Action(String label) {
    this.label = label;
    setName(label);
  }

  public Action(String label, Adapter adapter, String method) {
    this(label);
    this.adapter = adapter;
    this.method = method;
  }

  public Action(String label, Class adapterClass, String method) {
    this(label);
    pageid = adapterClass.getName();
    this.method = method;
  }

  /** The method is show. */
  public Action(String label, Class adapterClass) { this(label, adapterClass, "show"); }

  public Action setAdapter(String pageid) { this.pageid = pageid; adapter = null; return this; }
  public Action setMethod(String method) { this.method = method; return this; }
  public Action setIcon(String icon) { return this; }
  public Action setIsDownloadAction(boolean downloadAction) { this.downloadAction = downloadAction; return this; }
  public void setDefault(boolean isDefault) { }
  public void setValidationEnabled(boolean validationEnabled) { this.validationEnabled = validationEnabled; }
  public boolean isValidationEnabled() { return validationEnabled; }
  public void setEnabled(boolean enabled) { this.enabled = enabled; }
  public boolean isEnabled() { return enabled; }
  public boolean isDownloadAction() { return downloadAction; }
  public String getLabel() { return label; }
  public String getPageid() { return adapter != null ? adapter.getPageName() : pageid; }
  public String getMethod() { return method; }

  /** Runs when an action without a page fires; true when it did something. */
  public boolean execute(DataObject dataObject) throws Exception { return false; }

  public String outlineText() {
    String p = getPageid();
    return tr(label) + (enabled ? "" : " (disabled)") + (downloadAction ? " (download)" : "")
        + (p == null ? "" : " -> " + p + "." + method);
  }
}
