/*
 * Stand-in for the in-house persistence framework jsql (nl.quarara.jsql), which can't be had here.
 * The identity cache of business objects, keyed by their hashCode. This stand-in keeps none:
 * DBPersistenceManager.getCache() returns null, so every lookup reads the database.
 */
package nl.quarara.jsql;

public interface Cache {
  Object get(Object key);
}
