/*
 * Stand-in for the in-house persistence framework jsql (nl.quarara.jsql), which can't be had here.
 * The framework's side of a business object.
 */
package nl.quarara.jsql;

public interface BusinessObject_Impl extends BusinessObject {
  /** Inserts the row if the object was never stored. */
  void assureStorage() throws Exception;
}
