/*
 * Stand-in for the in-house persistence framework jsql (nl.quarara.jsql), which can't be had here.
 * A database transaction, begun by DBPersistenceManager.beginTransaction.
 */
package nl.quarara.jsql;

public interface DBTransaction {
  boolean isActive();

  /** Saves deferred objects, commits and ends the transaction (rolls back if that fails). */
  void commit() throws Exception;

  /** Rolls back and ends the transaction; nothing happens when it is no longer active. */
  void rollback() throws Exception;
}
