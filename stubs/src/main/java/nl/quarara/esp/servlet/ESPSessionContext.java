/*
 * Stand-in for the in-house ESP UI framework (nl.quarara.esp), which can't be had here.
 * The ESP state of one HTTP session: its adapters by page id, its processes, the screen, menu
 * and task bar, the login state and what the last outline offered (actions by number, inputs
 * by name).
 */
package nl.quarara.esp.servlet;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpSession;

import nl.quarara.esp.adapter.Adapter;
import nl.quarara.esp.adapter.ESPProcess;
import nl.quarara.esp.dataobject.DataObject;
import nl.quarara.esp.uiobjects.InputComponent;
import nl.quarara.esp.uiobjects.MenuBar;
import nl.quarara.esp.uiobjects.TaskBar;
import nl.quarara.esp.uiobjects.UIObject;

public class ESPSessionContext implements Serializable {
  private static final long serialVersionUID = 1L;
  public final Map<String, Adapter> adapters = new LinkedHashMap<String, Adapter>();
  public final Map<Integer, ESPProcess> processes = new HashMap<Integer, ESPProcess>();
  public final List<UIObject> screen = new ArrayList<UIObject>();
  public final TaskBar taskBar = new TaskBar();
  /** Pages reachable before login. */
  public final Set<String> open = new HashSet<String>();
  public MenuBar menuBar;
  public String title = "";
  public Adapter current;
  public boolean loggedOn, startPending;
  public String loginPage, startPage, loginMethod = "main", startMethod = "show";
  public SettingStore settingStore;
  public List<UIObject[]> actions = new ArrayList<UIObject[]>();
  public Map<String, InputComponent> inputs = new LinkedHashMap<String, InputComponent>();

  public static ESPSessionContext get(HttpSession session) {
    String key = ESPSessionContext.class.getName();
    ESPSessionContext c = (ESPSessionContext) session.getAttribute(key);
    if (c == null)
      session.setAttribute(key, c = new ESPSessionContext());
    return c;
  }

  /** Keeps the user's settings store with the session of the current request. */
  public static void setSettingStore(SettingStore store) {
    DataObject d = ESPUserContext.getDataObject();
    if (d != null)
      d.getContext().settingStore = store;
  }

  /** After logonCompleted the host goes to the start page. */
  public void logonCompleted() {
    startPending = true;
    if (startPage != null)
      open.add(startPage);
  }

  /** Ends an adapter, or the process it belongs to, with their task-bar entries. */
  public void end(Adapter a) {
    int at = a.getPageName().indexOf('@');
    if (at >= 0)
      endProcess(Integer.parseInt(a.getPageName().substring(at + 1)));
    else
      remove(a.getPageName());
  }

  /** Ends a process: its adapters and their task-bar entries go. */
  public void endProcess(int processId) {
    processes.remove(processId);
    for (String page : new ArrayList<String>(adapters.keySet()))
      if (page.endsWith("@" + processId))
        remove(page);
  }

  private void remove(String page) {
    adapters.remove(page);
    for (Object t : taskBar.getUIObjects(UIObject.class, false))
      if (page.equals(((UIObject) t).getName()))
        taskBar.removeUIObject((UIObject) t, false);
  }
}
