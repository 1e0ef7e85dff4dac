/*
 * Holds one user's connection to an AS400 system. login gets a connection from the shared
 * connection manager, sets the job's inquiry reply and library list, and registers the connection
 * in a static map when a session id was given. getAs400 then reads from that map, so a session
 * removed by logout or disconnectAll surfaces as a 'connection_lost' runtime exception. logout
 * returns the connection and disconnects it, and disconnectAll drops every registered session at
 * once.
 */
package nl.quarara.dwh;

import com.ibm.as400.access.AS400SecurityException;
import com.ibm.as400.access.CommandCall;
import com.ibm.as400.access.ObjectDescription;
import com.ibm.as400.access.User;

import java.io.Serializable;
import java.net.UnknownHostException;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import nl.quarara.dwh.language.LanguageHelper;
import nl.quarara.jeelog.Log;
import nl.quarara.jsql.DBConfig;
import nl.quarara.util.AS400ConnectionManager;
import nl.quarara.util.AS400Enhanced;

/**
 * Controle en verzorging van inloggen
 */
public class LoginHelper implements Serializable {

  private static final long serialVersionUID = 8973337108500650844L;

  public static final String LOGINHELPER        = nl.quarara.dwh.LoginHelper.class.getName();
  public static final String LICENSECHECKER     = nl.quarara.dwh.DwhLicenseChecker.class.getName();
  /**
   * This map is static and concurrent, so the sessions of all helpers share it, keyed by session
   * id.
   */
  private static Map<String,AS400Enhanced> sessions = new ConcurrentHashMap<String,AS400Enhanced>();

  /**
   * The field is transient, so it is null after deserialization. Helpers with a session id look
   * their connection up in the map instead.
   */
  private transient AS400Enhanced as400;

  private String sessionId;
  private String system;
  private String user;
  private String password;
  private String library           = null;
  /**
   * Set only by login, and true only when the security exception carries the password-expired
   * return code.
   */
  private boolean passwordExpired;

  public LoginHelper(String system, String user, String password, String library) {
    this(null, system, user, password, library);
  }

  public LoginHelper(String sessionId, String system, String user, String password, String library) {
    this.sessionId = sessionId;

    this.system = system;
    this.user = user;
    this.password = password;
    this.library = library;
  }

  /**
   * login
   * @return String message, null when the login succeeded
   */
  public String login() {

    if (Log.debug()) {
      Log.debug(system);
      Log.debug(user);
    }

    String message = null;
    try {
      as400 = AS400ConnectionManager.instance().getNonNullConnection(system, user, password);
      if (sessionId != null) {
        sessions.put(sessionId, as400);
      }
      // Failures of the setup commands are only logged, so login still returns null as a success.
      try {
        CommandCall cmd = new CommandCall(as400);
        cmd.run("CHGJOB INQMSGRPY(*DFT)");
        cmd.run("ADDLIBLE QGPL");
        cmd.run("ADDLIBLE " + DBConfig.getSchema("dwh"));
      } catch (Exception e) {
        Log.error(e);
      }
    } catch (UnknownHostException uhe) {
      // An unknown host produces a translated message with the system name appended.
      message = LanguageHelper.getString("nl.quarara.dwh.language", "unknow_host") + ": " + system;
    } catch (AS400SecurityException e) {
      message = e.getMessage();
      // The flag is reassigned on every security failure, so it ends up false unless the return
      // code says the password expired.
      passwordExpired = (AS400SecurityException.PASSWORD_EXPIRED == e.getReturnCode());
    } catch (Exception e) {
      message = e.getMessage();
    }
    return message;
  }

  public String getUserDescription() throws Exception {
    return (new User(getAs400(), user)).getDescription();
  }

  /**
   * Returns the description of the user's message queue and, on failure, the error message.
   * @param user
   * @return String[] description, error message
   * @throws Exception
   */
  public String[] getUserDescription(String user) throws Exception {
    // On failure the description stays empty and the error message fills the second slot. On
    // success that slot stays null.
    String[] result = new String[2];
    String description = "";
    try {
      description = (String) new ObjectDescription(getAs400(), "QUSRSYS", user.trim(), "MSGQ").getValue(ObjectDescription.TEXT_DESCRIPTION);
    } catch (Exception e) {
      result[1] = e.getMessage();
    }

    result[0] = description;
    return result;

  }

  /**
   * logout
   */
  public void logout() {
    if (Log.debug()) {
      Log.debug(system);
      Log.debug(user);
    }

    AS400Enhanced as400 = getAs400();
    // The connection goes back to the manager before its services are disconnected. A helper with
    // a session id whose map entry is gone throws from getAs400 at this point.
    AS400ConnectionManager.instance().returnConnection(as400, password);

    if (as400 != null) {
      as400.disconnectAllServices();
    }
    if (sessionId != null) {
      sessions.remove(sessionId);
    }
  }

  /**
   * Disconnects every registered connection and empties the map. Any helper still holding one of
   * those session ids then fails in getAs400.
   */
  public static void disconnectAll() {
    for(Iterator<?> iterator = sessions.entrySet().iterator(); iterator.hasNext();) {
      Map.Entry<?,?> entry = (Map.Entry<?,?>)iterator.next();
      AS400Enhanced as400 = (AS400Enhanced)entry.getValue();
      as400.disconnectAllServices();
    }
    sessions.clear();
  }

  public String getPassword() {
    return password;
  }

  public String getSystem() {
    return system;
  }

  public String getUser() {
    return user;
  }

  public String getLibrary() {
    return library;
  }

  /**
   * Without a session id, the connection from this instance's own login is returned, which may be
   * null. With a session id, the shared map decides.
   */
  public AS400Enhanced getAs400() {
    if (sessionId == null) {
      return as400;
    }
    AS400Enhanced as400 = sessions.get(sessionId);
    if (as400 == null) {
      throw new RuntimeException("connection_lost");
    }
    return as400;
  }

  public boolean isPasswordExpired() {
    return passwordExpired;
  }

}
