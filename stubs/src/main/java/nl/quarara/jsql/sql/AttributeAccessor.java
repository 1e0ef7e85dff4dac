/*
 * Stand-in for the in-house persistence framework jsql (nl.quarara.jsql), which can't be had here.
 * Reflective field access of the framework; the generated code only creates one.
 */
package nl.quarara.jsql.sql;

public class AttributeAccessor {
}
