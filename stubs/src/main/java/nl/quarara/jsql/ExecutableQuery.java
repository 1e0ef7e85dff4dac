/*
 * Stand-in for the in-house persistence framework jsql (nl.quarara.jsql), which can't be had here.
 * A query that knows its kind of object, so it runs on its own (getCollection()).
 */
package nl.quarara.jsql;

public interface ExecutableQuery extends Query, nl.quarara.vegas.ExecutableQuery {
}
