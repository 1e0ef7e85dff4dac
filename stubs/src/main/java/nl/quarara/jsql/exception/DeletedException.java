/*
 * Stand-in for the in-house persistence framework jsql (nl.quarara.jsql), which can't be had here.
 * The row of a business object is gone.
 */
package nl.quarara.jsql.exception;

public class DeletedException extends JSQLException {
  private static final long serialVersionUID = 1L;

  public DeletedException(String message) {
    super(message);
  }
}
