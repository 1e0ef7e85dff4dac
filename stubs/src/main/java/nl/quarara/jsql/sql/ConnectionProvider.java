/*
 * Stand-in for the in-house persistence framework jsql (nl.quarara.jsql), which can't be had here.
 * Where business objects get their connections: a DBConnectionPool (autocommit) or the thread's
 * AtomicDBTransaction.
 */
package nl.quarara.jsql.sql;

public interface ConnectionProvider {
  DBMapping getDBMapping();

  ORMapping getORMapping();

  /** "<schema>." : goes in front of every table and constraint name. */
  String getPrefix();

  DBConnection getConnection() throws Exception;

  /** Hands a connection back; its statements and result sets stay open. */
  void returnConnection(DBConnection connection);
}
