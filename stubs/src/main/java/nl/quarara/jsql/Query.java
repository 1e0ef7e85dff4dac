/*
 * Stand-in for the in-house persistence framework jsql (nl.quarara.jsql), which can't be had here.
 * A query over the objects of one kind: filter and ordering in field names, a row limit.
 * Every Query is a nl.quarara.jsql.impl.QueryImplementation.
 */
package nl.quarara.jsql;

public interface Query {
  int getMaxObjects();

  /** 0 means no limit. */
  void setMaxObjects(int maxObjects);

  void setFilter(String filter);

  /** Comma-separated field names, each optionally followed by ascending or descending. */
  void setOrdering(String ordering);

  void setCacheable(boolean cacheable);
}
