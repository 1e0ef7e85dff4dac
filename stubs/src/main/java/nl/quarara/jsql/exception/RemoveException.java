/*
 * Stand-in for the in-house persistence framework jsql (nl.quarara.jsql), which can't be had here.
 * A delete by key found no row.
 */
package nl.quarara.jsql.exception;

public class RemoveException extends JSQLException {
  private static final long serialVersionUID = 1L;

  public RemoveException(String message) {
    super(message);
  }
}
