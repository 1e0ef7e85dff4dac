/*
 * Stand-in for the in-house persistence framework jsql (nl.quarara.jsql), which can't be had here.
 * A query in SQL written with business-object and field names (or plain SQL).
 */
package nl.quarara.jsql;

import java.util.Collection;

public interface FreeQuery {
  Collection getCollection() throws Exception;

  /** The first object, or null when there is no row. */
  Object getFirstObject() throws Exception;

  /** The raw column values, rows by columns. */
  Object[][] getResultArray() throws Exception;
}
