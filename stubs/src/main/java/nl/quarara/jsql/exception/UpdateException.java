/*
 * Stand-in for the in-house persistence framework jsql (nl.quarara.jsql), which can't be had here.
 * An optimistic update matched no row: someone else changed or removed it.
 */
package nl.quarara.jsql.exception;

public class UpdateException extends JSQLException {
  private static final long serialVersionUID = 1L;

  public UpdateException(String message, Object businessObject) {
    super(message);
  }
}
