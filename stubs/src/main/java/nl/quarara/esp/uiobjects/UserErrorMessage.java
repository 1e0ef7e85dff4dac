/*
 * Stand-in for the in-house ESP UI framework (nl.quarara.esp), which can't be had here.
 * An error for the user (a key or a text); the host shows it as an error message.
 */
package nl.quarara.esp.uiobjects;

public class UserErrorMessage extends Exception {
  private static final long serialVersionUID = 1L;

  public UserErrorMessage(String message) { super(message); }
}
