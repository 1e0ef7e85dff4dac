/*
 * Stand-in for the in-house persistence framework jsql (nl.quarara.jsql), which can't be had here.
 * No row has the key looked for.
 */
package nl.quarara.jsql.exception;

public class FinderException extends JSQLException {
  private static final long serialVersionUID = 1L;

  public FinderException(String message) {
    super(message);
  }
}
