/*
 * Stand-in for the in-house persistence framework jsql (nl.quarara.jsql), which can't be had here.
 * A business object could not be stored.
 */
package nl.quarara.jsql.exception;

public class CreateException extends JSQLException {
  private static final long serialVersionUID = 1L;

  public CreateException(String message) {
    super(message);
  }
}
