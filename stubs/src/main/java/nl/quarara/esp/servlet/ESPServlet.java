/*
 * Stand-in for the host part of the in-house ESP UI framework (nl.quarara.esp), which can't be
 * had here. It serves the screens as a plain-text outline: one line per UI object (type,
 * label/value/state), each action with the request that fires it.
 * Init parameters: loginPage, startPage (class names), loginMethod (main), startMethod (show).
 * Request parameters (GET or POST):
 *   page=<page id>&method=<m>  calls the method of the page's adapter, created
 *       on first use and kept in the session; a process class as page starts that process
 *   a=<n>        fires action n of the last outline (a row's actions know their row)
 *   <name>=<v>   the value of the input shown as [<name>] in the last outline, set first
 * Without page or a the screen is shown again (the login or start page when it is empty).
 * Before login only the login page and the pages the login flow goes to are reachable.
 */
package nl.quarara.esp.servlet;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import nl.quarara.esp.adapter.Adapter;
import nl.quarara.esp.adapter.ESPProcess;
import nl.quarara.esp.dataobject.BinaryObject;
import nl.quarara.esp.dataobject.DataObject;
import nl.quarara.esp.dataobject.HttpDataObject;
import nl.quarara.esp.uiobjects.Action;
import nl.quarara.esp.uiobjects.ContextAction;
import nl.quarara.esp.uiobjects.InputComponent;
import nl.quarara.esp.uiobjects.LinkAction;
import nl.quarara.esp.uiobjects.Message;
import nl.quarara.esp.uiobjects.RedirectAction;
import nl.quarara.esp.uiobjects.TableRow;
import nl.quarara.esp.uiobjects.TaskBarAction;
import nl.quarara.esp.uiobjects.UIObject;
import nl.quarara.esp.uiobjects.UserErrorMessage;
import nl.quarara.esp.uiobjects.UserMessageException;
import nl.quarara.esp.util.CommonObjectDataReader;

public class ESPServlet extends HttpServlet {
  private static final long serialVersionUID = 1L;
  private String loginPage, startPage, loginMethod, startMethod;

  public void init() {
    loginPage = getInitParameter("loginPage");
    startPage = getInitParameter("startPage");
    loginMethod = getInitParameter("loginMethod") == null ? "main" : getInitParameter("loginMethod");
    startMethod = getInitParameter("startMethod") == null ? "show" : getInitParameter("startMethod");
  }

  protected void service(HttpServletRequest req, HttpServletResponse resp) throws IOException {
    Object r = answer(req);
    if (r instanceof BinaryObject) {
      BinaryObject b = (BinaryObject) r;
      resp.setContentType(b.getMimeType());
      if (b.getFileName() != null)
        resp.setHeader("Content-Disposition", "attachment; filename=\"" + b.getFileName() + "\"");
      resp.getOutputStream().write(b.getData());
    } else {
      resp.setContentType("text/plain;charset=UTF-8");
      resp.getWriter().write((String) r);
    }
  }

  /** Serves a request: the outline of the page (a String), or the BinaryObject to download. */
  public Object answer(HttpServletRequest req) throws IOException {
    if (req.getCharacterEncoding() == null)
      req.setCharacterEncoding("UTF-8");
    try {
      HttpDataObject d = new HttpDataObject(req);
      DataObject r = handle(req, d, true);
      if (d.getLogoff() != null) {
        boolean single = "single".equals(d.getLogoff());
        req.getSession().invalidate();
        d = new HttpDataObject(req);
        r = single ? d : handle(req, d, false);
        if (single)
          d.addUIObject(new Message("Logged off"));
      }
      return r instanceof BinaryObject ? r : outline(d);
    } finally {
      ESPUserContext.setDataObject(null);
    }
  }

  /** Sets the posted inputs, fires the action or calls the page, follows redirects. */
  private DataObject handle(HttpServletRequest req, DataObject d, boolean params) {
    ESPSessionContext c = d.getContext();
    c.loginPage = loginPage;
    c.loginMethod = loginMethod;
    c.startPage = startPage;
    c.startMethod = startMethod;
    DataObject r = d;
    try {
      for (Adapter a : c.adapters.values())
        a.setDataObject(d);
      String a = params ? req.getParameter("a") : null, page = params ? req.getParameter("page") : null;
      if (params)
        for (Map.Entry<String, InputComponent> e : c.inputs.entrySet())
          if (req.getParameter(e.getKey()) != null)
            e.getValue().post(req.getParameter(e.getKey()));
      if (a != null)
        r = fire(d, a);
      else if (page != null) {
        String method = req.getParameter("method");
        d.setExecutedActionObject(new Action(method).setAdapter(page).setMethod(method));
        r = call(d, page, method);
      } else if (c.screen.isEmpty())
        r = c.loggedOn ? call(d, startPage, startMethod) : call(d, loginPage, loginMethod);
      for (int i = 0; i < 10 && d.getLogoff() == null && !(r instanceof BinaryObject); i++) {
        RedirectAction to = null;
        for (Iterator<UIObject> it = c.screen.iterator(); it.hasNext();) {
          UIObject o = it.next();
          if (o instanceof RedirectAction) {
            to = to == null ? (RedirectAction) o : to;
            it.remove();
          }
        }
        if (to == null && c.startPending) {
          c.startPending = false;
          to = new RedirectAction(startPage, startMethod);
        }
        if (to == null)
          break;
        if (!c.loggedOn)
          c.open.add(to.getPageid());
        d.setExecutedActionObject(to);
        r = call(d, to.getPageid(), to.getMethod());
      }
    } catch (Exception e) {
      if (!(e instanceof UserErrorMessage || e instanceof UserMessageException))
        e.printStackTrace();
      c.screen.add(new Message(e instanceof UserErrorMessage || e instanceof UserMessageException ? e.getMessage() : e.toString(), "error"));
    }
    return r;
  }

  private DataObject fire(DataObject d, String a) throws Exception {
    ESPSessionContext c = d.getContext();
    int n = a.matches("\\d+") ? Integer.parseInt(a) : -1;
    if (n < 0 || n >= c.actions.size())
      throw new UserMessageException("No action " + a + " on this page");
    Action act = (Action) c.actions.get(n)[0];
    if (!act.isEnabled())
      throw new UserMessageException("Action " + a + " is disabled");
    if (act instanceof ContextAction)
      ((ContextAction) act).setContextedUIObject(c.actions.get(n)[1]);
    d.setExecutedActionObject(act);
    if (act.isValidationEnabled())
      for (InputComponent i : c.inputs.values())
        if (!i.isHidden())
          i.validate();
    if (act.getPageid() != null)
      return call(d, act.getPageid(), act.getMethod());
    act.execute(d);
    return d.getDownload() != null ? d.getDownload() : d;
  }

  /** Calls page.method (the login page instead while a page is not reachable). */
  private DataObject call(DataObject d, String page, String method) throws Exception {
    ESPSessionContext c = d.getContext();
    if (!c.loggedOn && !page.equals(loginPage) && !c.open.contains(page)) {
      page = loginPage;
      method = loginMethod;
    }
    Adapter ad = adapter(d, page, method == null ? "show" : method);
    c.current = ad;
    Method m = ad.getClass().getMethod(method == null ? "show" : method, DataObject.class);
    if (!DataObject.class.isAssignableFrom(m.getReturnType()))
      throw new NoSuchMethodException(page + "." + method);
    Object r = CommonObjectDataReader.call(m, ad, d);
    return r instanceof DataObject ? (DataObject) r : d;
  }

  /** The adapter of a page, created (with its process) when the session has none. */
  private Adapter adapter(DataObject d, String page, String method) throws Exception {
    ESPSessionContext c = d.getContext();
    Adapter ad = c.adapters.get(page);
    if (ad != null)
      return ad;
    ESPProcess p = null;
    int at = page.indexOf('@');
    Class<?> k = Class.forName(at < 0 ? page : page.substring(0, at), true, Thread.currentThread().getContextClassLoader());
    if (at >= 0 && (p = c.processes.get(Integer.valueOf(page.substring(at + 1)))) == null)
      throw new UserMessageException("This process has ended");
    if (ESPProcess.class.isAssignableFrom(k)) {
      for (ESPProcess old : new ArrayList<ESPProcess>(c.processes.values()))
        if (old.getClass() == k)
          c.endProcess(old.getProcessId());
      p = (ESPProcess) k.getConstructor().newInstance();
      c.processes.put(p.getProcessId(), p);
      k = p.getStartAdapter();
      page = p.getAdapterPageName(k.getName());
    }
    if (!Adapter.class.isAssignableFrom(k))
      throw new UserMessageException("No page " + page);
    for (Constructor<?> ctor : k.getConstructors())
      if (p != null && ctor.getParameterCount() == 2 && ctor.getParameterTypes()[0].isInstance(p))
        ad = (Adapter) create(ctor, p, d);
    for (Constructor<?> ctor : k.getConstructors())
      if (ad == null && ctor.getParameterCount() == 1 && ctor.getParameterTypes()[0] == DataObject.class)
        ad = (Adapter) create(ctor, d);
    if (ad == null)
      throw new UserMessageException("No page " + page);
    c.adapters.put(page, ad);
    if (c.loggedOn && ad.isTaskBarShown() && ad.addToTaskBar(d))
      for (Object t : c.taskBar.getUIObjects(TaskBarAction.class, false))
        if (page.equals(((TaskBarAction) t).getName()))
          ((TaskBarAction) t).setMethod(method);
    return ad;
  }

  private static Object create(Constructor<?> ctor, Object... args) throws Exception {
    try {
      return ctor.newInstance(args);
    } catch (InvocationTargetException e) {
      if (e.getCause() instanceof Error)
        throw (Error) e.getCause();
      throw e.getCause() instanceof Exception ? (Exception) e.getCause() : e;
    }
  }

  /** The outline of the session's screen; it also numbers the actions and names the inputs. */
  public static String outline(DataObject d) {
    ESPSessionContext c = d.getContext();
    c.actions = new ArrayList<UIObject[]>();
    c.inputs = new LinkedHashMap<String, InputComponent>();
    StringBuilder sb = new StringBuilder("ESP ").append(c.title).append(c.loggedOn ? "" : " (not logged on)").append('\n');
    if (c.menuBar != null)
      render(c, sb, c.menuBar, 0, null);
    if (c.current != null && c.current.isTaskBarShown() && !c.taskBar.getUIObjects(UIObject.class, false).isEmpty())
      render(c, sb, c.taskBar, 0, null);
    for (UIObject o : new ArrayList<UIObject>(c.screen))
      render(c, sb, o, 0, null);
    c.screen.removeIf(o -> o instanceof Message);
    return sb.toString();
  }

  private static void render(ESPSessionContext c, StringBuilder sb, UIObject o, int depth, UIObject row) {
    if (o == null || o.isHidden())
      return;
    row = o instanceof TableRow ? o : row;
    for (int i = 0; i < depth; i++)
      sb.append("  ");
    Class<?> k = o.getClass();
    while (k.getSimpleName().length() == 0 || !Modifier.isPublic(k.getModifiers()))
      k = k.getSuperclass();
    sb.append(k.getSimpleName());
    List<UIObject> children;
    try {
      String text = o.outlineText();
      sb.append(text.length() > 0 ? " " : "").append(text);
      children = new ArrayList<UIObject>(o.outlineChildren());
    } catch (Exception e) {
      sb.append(" (error: ").append(e).append(")");
      children = new ArrayList<UIObject>();
    }
    if (o instanceof Action && !(o instanceof LinkAction)) {
      sb.append("  ?a=").append(c.actions.size());
      c.actions.add(new UIObject[] { o, row });
    }
    if (o instanceof InputComponent) {
      String key = o.getName() == null || c.inputs.containsKey(o.getName()) ? "f" + c.inputs.size() : o.getName();
      c.inputs.put(key, (InputComponent) o);
      sb.append("  [").append(key).append(']');
    }
    sb.append('\n');
    for (UIObject ch : children)
      render(c, sb, ch, depth + 1, row);
  }
}
