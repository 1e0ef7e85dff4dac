/*
 * Stand-in for the in-house "vegas" framework (nl.quarara.vegas), which can't be had here.
 * A query over the objects of one Manager: filter and ordering in the objects' field names.
 */
package nl.quarara.vegas;

import java.util.Collection;

public interface ExecutableQuery {
  void setFilter(String filter);
  void setOrdering(String ordering);
  void setMaxObjects(int maxObjects);
  Collection getCollection() throws Exception;
}
