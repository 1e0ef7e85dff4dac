/*
 * Stand-in for the in-house class nl.quarara.util.AS400ConnectionManager: a pool of signed-on
 * connections to the IBM i, shared by the whole application.
 */
package nl.quarara.util;

import com.ibm.as400.access.AS400SecurityException;

import java.io.IOException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class AS400ConnectionManager {
  private static final AS400ConnectionManager INSTANCE = new AS400ConnectionManager();

  // free connections with their passwords, and those handed out
  private final Map<AS400Enhanced, String> free = new LinkedHashMap<>();
  private final Set<AS400Enhanced> inUse = new HashSet<>();

  public static AS400ConnectionManager instance() {
    return INSTANCE;
  }

  /** A free connection of that system, user and password, or a new one that has signed on. */
  public synchronized AS400Enhanced getNonNullConnection(String system, String user, String password)
      throws AS400SecurityException, IOException {
    for (Iterator<Map.Entry<AS400Enhanced, String>> it = free.entrySet().iterator(); it.hasNext();) {
      Map.Entry<AS400Enhanced, String> entry = it.next();
      AS400Enhanced as400 = entry.getKey();
      if (as400.getSystemName().equalsIgnoreCase(system) && as400.getUserId().equalsIgnoreCase(String.valueOf(user).trim())
          && entry.getValue().equals(password)) {
        it.remove();
        inUse.add(as400);
        return as400;
      }
    }
    AS400Enhanced as400 = new AS400Enhanced(system, user, password);
    as400.validateSignon();
    inUse.add(as400);
    return as400;
  }

  public synchronized void returnConnection(AS400Enhanced as400, String password) {
    if (as400 != null && password != null) {
      inUse.remove(as400);
      free.put(as400, password);
    }
  }

  /** Disconnects every connection, free or handed out, and forgets them. */
  public synchronized void disconnectAll() {
    for (AS400Enhanced as400 : free.keySet()) {
      as400.disconnectAllServices();
    }
    for (AS400Enhanced as400 : inUse) {
      as400.disconnectAllServices();
    }
    free.clear();
    inUse.clear();
  }
}
