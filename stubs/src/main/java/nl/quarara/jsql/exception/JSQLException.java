/*
 * Stand-in for the in-house persistence framework jsql (nl.quarara.jsql), which can't be had here.
 * Base of the errors the framework raises itself (already meaningful, not logged again).
 */
package nl.quarara.jsql.exception;

import java.sql.SQLException;

public class JSQLException extends SQLException {
  private static final long serialVersionUID = 1L;

  public JSQLException(String message) {
    super(message);
  }

  public JSQLException(int code, String message) {
    super(message, null, code);
  }
}
