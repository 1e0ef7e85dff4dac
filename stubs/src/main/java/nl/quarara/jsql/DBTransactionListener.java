/*
 * Stand-in for the in-house persistence framework jsql (nl.quarara.jsql), which can't be had here.
 * Told by a transaction that it was committed or rolled back.
 */
package nl.quarara.jsql;

public interface DBTransactionListener {
  void commit() throws Exception;

  void rollback(boolean includeBOFields) throws Exception;
}
