/*
 * Stand-in for the in-house ESP UI framework (nl.quarara.esp), which can't be had here.
 * A screen controller. The host creates it by page id (its class name, inside a process
 * "<class name>@<process id>"), keeps it in the session and calls its public
 * "DataObject method(DataObject)" methods; the dataObject field is set to the current request's
 * DataObject before each call.
 */
package nl.quarara.esp.adapter;

import java.io.Serializable;

import nl.quarara.esp.dataobject.DataObject;
import nl.quarara.esp.language.LanguageHelper;
import nl.quarara.esp.servlet.ESPSessionContext;
import nl.quarara.esp.uiobjects.Action;
import nl.quarara.esp.uiobjects.Message;
import nl.quarara.esp.uiobjects.MenuBar;
import nl.quarara.esp.uiobjects.RedirectAction;
import nl.quarara.esp.uiobjects.TaskBar;
import nl.quarara.esp.uiobjects.TaskBarAction;
import nl.quarara.esp.uiobjects.UIObject;

public abstract class Adapter implements Serializable {
  private static final long serialVersionUID = 1L;
  protected transient DataObject dataObject;
  /** Ends this adapter (its process) and goes to the start page. */
  protected Action finish;
  /** Shows this adapter again. */
  protected Action back;
  private final ESPProcess process;
  private boolean taskBarShown = true;

  public Adapter(DataObject dataObject) { this(null, dataObject); }

  /** An adapter inside a process. */
  protected Adapter(ESPProcess process, DataObject dataObject) {
    this.process = process;
    this.dataObject = dataObject;
    finish = new Action("Button.Exit", this, "finish");
    back = new Action("Button.Back", this, "show");
  }

  public void setDataObject(DataObject dataObject) { this.dataObject = dataObject; }
  /** The page id of this adapter. */
  public String getPageName() { return process == null ? getClass().getName() : process.getAdapterPageName(getClass().getName()); }
  public boolean isTaskBarShown() { return taskBarShown; }
  protected ESPProcess getProcess() { return process; }

  /** The page id of an adapter (class name) in this adapter's process. */
  protected String getProcessAdapterPageName(String adapterClassName) {
    return process == null ? adapterClassName : process.getAdapterPageName(adapterClassName);
  }

  public DataObject show(DataObject dataObject) throws Exception { return dataObject; }

  public DataObject finish(DataObject dataObject) throws Exception {
    ESPSessionContext c = dataObject.getContext();
    c.end(this);
    clearScreen(true, false);
    if (c.loggedOn && c.startPage != null)
      dataObject.addUIObject(new RedirectAction(c.startPage, c.startMethod));
    return dataObject;
  }

  /** Empties the screen (messages not yet shown stay). */
  public void clearScreen(boolean keepMenu, boolean b2, boolean b3) { clearScreen(keepMenu, b2); }

  public void clearScreen(boolean keepMenu, boolean b2) {
    dataObject.getContext().screen.removeIf(o -> !(o instanceof Message));
  }

  public String translate(String key) { return LanguageHelper.getString(key); }
  public void showTaskBar(boolean show) { taskBarShown = show; }
  public void setSingleton(boolean singleton) { }
  public void setSessionAttribute(String name, Object value) { dataObject.setSessionAttribute(name, value); }
  public void setMenuBar(DataObject dataObject, MenuBar menuBar) { dataObject.getContext().menuBar = menuBar; }
  public TaskBar getTaskBar(DataObject dataObject) { return dataObject.getContext().taskBar; }

  /** Adds this adapter's entry to the task bar; false when it is there already. */
  public boolean addToTaskBar(DataObject dataObject) {
    TaskBar t = getTaskBar(dataObject);
    for (Object o : t.getUIObjects(TaskBarAction.class, false))
      if (((UIObject) o).getName().equals(getPageName()))
        return false;
    t.addUIObject(new TaskBarAction(getDescription(), getPageName(), "show"));
    return true;
  }

  public String getDescription() { return translate(getShortDescription()); }
  public String getShortDescription() { return getClass().getSimpleName(); }
  public String getProcessIconUrl() { return null; }
}
