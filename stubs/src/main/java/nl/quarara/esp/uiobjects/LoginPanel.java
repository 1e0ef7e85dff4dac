/*
 * Stand-in for the in-house ESP UI framework (nl.quarara.esp), which can't be had here.
 * The login panel: header, version, message, and the login inputs and action.
 */
package nl.quarara.esp.uiobjects;

public class LoginPanel extends Panel {
  private static final long serialVersionUID = 1L;
  private String header, versionInfo, message;

  public void setHeader(String header) { this.header = header; }
  public void setVersionInfo(String versionInfo) { this.versionInfo = versionInfo; }
  public void setMessage(String message) { this.message = message; }
  public String getMessage() { return message; }

  public String outlineText() {
    return tr(header) + (versionInfo == null ? "" : " " + versionInfo)
        + (message == null || message.length() == 0 ? "" : " [message] " + tr(message));
  }
}
