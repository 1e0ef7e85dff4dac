/*
 * Stand-in for the in-house persistence framework jsql (nl.quarara.jsql), which can't be had here.
 * A transaction on one connection of a pool (autocommit off), bound to the thread that began it
 * (see DBPersistenceManager.beginTransaction). Its business objects register as listeners and
 * are told after the commit or rollback, before the transaction ends.
 */
package nl.quarara.jsql;

import java.util.ArrayList;
import java.util.List;

import nl.quarara.jsql.sql.ConnectionProvider;
import nl.quarara.jsql.sql.DBConnection;
import nl.quarara.jsql.sql.DBConnectionPool;
import nl.quarara.jsql.sql.DBMapping;
import nl.quarara.jsql.sql.ORMapping;

public class AtomicDBTransaction implements ConnectionProvider, DBTransaction {
  private final DBData dbd;
  private final DBConnectionPool pool;
  private final DBConnection connection;
  private final List<DBTransactionListener> listeners = new ArrayList<>();
  private final List<BusinessObject_Impl> deferred = new ArrayList<>();
  private boolean active = true;

  AtomicDBTransaction(DBData dbd) throws Exception {
    this.dbd = dbd;
    pool = DBConnectionPool.getPool(dbd);
    connection = pool.getConnection();
    connection.getConnection().setAutoCommit(false);
  }

  DBData getDBData() {
    return dbd;
  }

  public boolean isActive() {
    return active;
  }

  public void addListener(DBTransactionListener listener) {
    if (!listeners.contains(listener)) {
      listeners.add(listener);
    }
  }

  /** The transaction's connection, whatever the object (which may be null). */
  public DBConnection getConnectionForUpdate(BusinessObject_Impl bo) {
    return connection;
  }

  /** bo is saved just before the commit. */
  public void setDeferedForUpdate(BusinessObject_Impl bo) {
    if (!deferred.contains(bo)) {
      deferred.add(bo);
    }
  }

  public void commit() throws Exception {
    if (!active) {
      return;
    }
    try {
      for (BusinessObject_Impl bo : new ArrayList<>(deferred)) {
        bo.save();
      }
      connection.getConnection().commit();
    } catch (Exception e) {
      rollback();
      throw e;
    }
    try {
      for (DBTransactionListener l : new ArrayList<>(listeners)) {
        l.commit();
      }
    } finally {
      end();
    }
  }

  public void rollback() throws Exception {
    if (!active) {
      return;
    }
    try {
      connection.getConnection().rollback();
      for (DBTransactionListener l : new ArrayList<>(listeners)) {
        l.rollback(true);
      }
    } finally {
      end();
    }
  }

  private void end() {
    active = false;
    DBPersistenceManager.unbind(this);
    try {
      connection.getConnection().setAutoCommit(true);
    } catch (Exception e) {
      connection.disconnect();
    }
    pool.returnConnection(connection);
  }

  public DBMapping getDBMapping() {
    return pool.getDBMapping();
  }

  public ORMapping getORMapping() {
    return pool.getORMapping();
  }

  public String getPrefix() {
    return pool.getPrefix();
  }

  public DBConnection getConnection() {
    return connection;
  }

  /** The connection stays with the transaction until it ends. */
  public void returnConnection(DBConnection dbc) {
  }
}
