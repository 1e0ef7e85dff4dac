/*
 * Stand-in for the in-house persistence framework jsql (nl.quarara.jsql), which can't be had here.
 * Entry point of the persistence: connection providers (the thread's transaction, else the
 * autocommit pool of the database's current settings) and transactions. There is no identity
 * cache: getCache() is null, cache() hands the object back.
 */
package nl.quarara.jsql;

import nl.quarara.jsql.sql.ConnectionProvider;
import nl.quarara.jsql.sql.DBConnectionPool;

public class DBPersistenceManager {
  private static final ThreadLocal<AtomicDBTransaction> current = new ThreadLocal<>();

  public static ConnectionProvider getConnectionProvider(DBData dbd) throws Exception {
    AtomicDBTransaction tx = current.get();
    if (tx != null && tx.isActive() && tx.getDBData().equals(dbd)) {
      return tx;
    }
    return DBConnectionPool.getPool(dbd);
  }

  /** Begins a transaction on the "dwh" database for this thread (or gives the active one). */
  public static DBTransaction beginTransaction() throws Exception {
    return beginTransaction(DBData.getDefaultDBData("dwh"));
  }

  /** Begins a transaction on dbd for this thread; an active one is given back as it is. */
  public static DBTransaction beginTransaction(DBData dbd) throws Exception {
    AtomicDBTransaction tx = current.get();
    if (tx != null && tx.isActive()) {
      return tx;
    }
    tx = new AtomicDBTransaction(dbd);
    current.set(tx);
    return tx;
  }

  /** This thread's transaction, or null; it ends (and is unbound) at commit or rollback. */
  public static DBTransaction getCurrentTransaction() {
    return current.get();
  }

  static void unbind(AtomicDBTransaction tx) {
    if (current.get() == tx) {
      current.remove();
    }
  }

  public static Cache getCache() {
    return null;
  }

  public static Object cache(Object bo) {
    return bo;
  }

  public static void removeFromCache(Object bo) {
  }
}
