/*
 * Stand-in for the in-house ESP UI framework (nl.quarara.esp), which can't be had here.
 * Added to a page, it makes the host go on at once to page.method (inside a process if given).
 */
package nl.quarara.esp.uiobjects;

public class RedirectAction extends Action {
  private static final long serialVersionUID = 1L;

  public RedirectAction(String page, String method) {
    super("redirect");
    setAdapter(page).setMethod(method);
  }

  public RedirectAction(String page, String method, int processId) {
    this(page.indexOf('@') < 0 ? page + "@" + processId : page, method);
  }
}
