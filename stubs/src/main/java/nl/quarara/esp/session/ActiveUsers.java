/*
 * Stand-in for the in-house ESP UI framework (nl.quarara.esp), which can't be had here.
 * The users logged in, one per session; a user leaves the list when the session ends.
 */
package nl.quarara.esp.session;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionBindingListener;

import nl.quarara.esp.dataobject.DataObject;

public class ActiveUsers {
  private static final Map<String, User> USERS = new ConcurrentHashMap<String, User>();

  public static void addUser(String userId, String userDescription, DataObject dataObject) {
    String id = dataObject.getSession().getId();
    User u = new User(id, userId, userDescription);
    USERS.put(id, u);
    dataObject.setSessionAttribute(ActiveUsers.class.getName(), u);
  }

  public static List<User> getUsers() { return new ArrayList<User>(USERS.values()); }

  /** A logged-in user; leaves the list when unbound from its session. */
  public static class User implements HttpSessionBindingListener, Serializable {
    private static final long serialVersionUID = 1L;
    private final String sessionId, userId, description;
    private final Date loginTime = new Date();

    User(String sessionId, String userId, String description) {
      this.sessionId = sessionId;
      this.userId = userId;
      this.description = description;
    }

    public String getUserId() { return userId; }
    public String getDescription() { return description; }
    public Date getLoginTime() { return loginTime; }
    public void valueBound(HttpSessionBindingEvent e) { }
    public void valueUnbound(HttpSessionBindingEvent e) { USERS.remove(sessionId, this); }
  }
}
