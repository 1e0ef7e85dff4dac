/*
 * Stand-in for the in-house persistence framework jsql (nl.quarara.jsql), which can't be had here.
 * A change or save asked of a business object in a state that does not allow it (deleted).
 */
package nl.quarara.jsql.exception;

public class InvalidStateException extends JSQLException {
  private static final long serialVersionUID = 1L;

  public InvalidStateException(String message) {
    super(message);
  }

  public InvalidStateException(int code, String message) {
    super(code, message);
  }
}
