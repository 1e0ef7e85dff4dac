/*
 * Stand-in for the in-house ESP UI framework (nl.quarara.esp), which can't be had here.
 * What an adapter gets with each call: the session (its attributes are the HttpSession's
 * attributes), the screen that UI objects are added to, the action being executed.
 */
package nl.quarara.esp.dataobject;

import java.util.List;
import java.util.Locale;

import javax.servlet.http.HttpSession;

import nl.quarara.esp.language.LanguageHelper;
import nl.quarara.esp.servlet.ESPSessionContext;
import nl.quarara.esp.uiobjects.Action;
import nl.quarara.esp.uiobjects.UIObject;
import nl.quarara.esp.uiobjects.Window;

public class DataObject {
  protected final HttpSession session;
  private Action executed;
  private BinaryObject download;
  private String logoff;

  public DataObject(HttpSession session) { this.session = session; }

  public HttpSession getSession() { return session; }
  /** The ESP state of the session (screen, adapters, processes, menu and task bar). */
  public ESPSessionContext getContext() { return ESPSessionContext.get(session); }
  /** Adds o to the screen; a window shown again replaces the one with its title. */
  public void addUIObject(UIObject o) {
    List<UIObject> s = getContext().screen;
    for (int i = 0; i < s.size(); i++)
      if (o instanceof Window && s.get(i) instanceof Window && ((Window) o).getLabel().equals(((Window) s.get(i)).getLabel())) {
        s.set(i, o);
        return;
      }
    s.add(o);
  }
  public Object getSessionAttribute(String name) { return session.getAttribute(name); }
  public void setSessionAttribute(String name, Object value) { session.setAttribute(name, value); }
  public void removeSessionAttribute(String name) { session.removeAttribute(name); }
  public void setApplicationIdentifyingString(String title) { getContext().title = title; }
  public String translate(String key, Locale locale) { return LanguageHelper.getString(key, locale); }
  public Locale getLocale() { return Locale.getDefault(); }
  public Action getExecutedActionObject() { return executed; }
  public void setExecutedActionObject(Action action) { executed = action; }
  /** A file an action (without adapter method) gives for download. */
  public BinaryObject getDownload() { return download; }
  public void setDownload(BinaryObject download) { this.download = download; }
  /** Set by the log-off action: "login" (back to the login page) or "single" (single sign-on). */
  public String getLogoff() { return logoff; }
  public void setLogoff(String logoff) { this.logoff = logoff; }
}
