/*
 * Stand-in for the in-house persistence framework jsql (nl.quarara.jsql), which can't be had here.
 * Makes queries (all of them nl.quarara.jsql.impl.QueryImplementation).
 */
package nl.quarara.jsql;

import nl.quarara.jsql.impl.QueryImplementation;
import nl.quarara.jsql.sql.BusinessObjectManager;

public class QueryFactory {
  /** A query on all objects of the manager that executes it. */
  public static Query create() {
    return new QueryImplementation(null, null, null, null, 0);
  }

  public static Query create(String filter) {
    return new QueryImplementation(null, null, filter, null, 0);
  }

  public static ExecutableQuery create(Class boInterface) {
    return new QueryImplementation(boInterface, null, null, null, 0);
  }

  public static ExecutableQuery create(Class boInterface, String filter) {
    return new QueryImplementation(boInterface, null, filter, null, 0);
  }

  public static ExecutableQuery create(BusinessObjectManager manager) {
    return new QueryImplementation(null, manager, null, null, 0);
  }

  public static Query create(BusinessObjectManager manager, String filter, String ordering, int maxObjects) {
    return new QueryImplementation(null, manager, filter, ordering, maxObjects);
  }

  /** sql on the interface's names (FROM <Name>, Java field names) or plain SQL; null means all rows. */
  public static FreeQuery createFreeQuery(Class boInterface, String sql) {
    return QueryImplementation.createFree(boInterface, sql);
  }
}
