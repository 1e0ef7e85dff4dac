/*
 * Stand-in for the in-house ESP UI framework (nl.quarara.esp), which can't be had here.
 * Ends an adapter call with a message for the user (a key or a text).
 */
package nl.quarara.esp.uiobjects;

public class UserMessageException extends Exception {
  private static final long serialVersionUID = 1L;

  public UserMessageException(String message) { super(message); }
}
