/*
 * Stand-in for the in-house ESP UI framework (nl.quarara.esp), which can't be had here.
 * The read-only context area at the top of a screen.
 */
package nl.quarara.esp.uiobjects;

public class HeaderPanel extends Panel {
  private static final long serialVersionUID = 1L;
}
