/*
 * Stand-in for the in-house authorisation library's MenuOptionChecker (nl.quarara.util.authorisation),
 * which can't be had here: the authorisations it would read are not available, so
 * getUserOptions returns the menu bar unchanged.
 */
package nl.quarara.util.authorisation;

import nl.quarara.esp.uiobjects.MenuBar;

public class MenuOptionChecker {
  public MenuOptionChecker(String system, String user, String password) { }

  public MenuBar getUserOptions(MenuBar menuBar, String userId, String startDatalib, String appCode, String startExtra) throws Exception {
    return menuBar;
  }
}
