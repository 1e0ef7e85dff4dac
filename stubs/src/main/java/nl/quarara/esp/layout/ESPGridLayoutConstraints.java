/*
 * Stand-in for the in-house ESP UI framework (nl.quarara.esp), which can't be had here.
 * Anchors of grid cells.
 */
package nl.quarara.esp.layout;

public class ESPGridLayoutConstraints {
  public static final int GRID_ANCHOR_CENTER = 0;
  public static final int GRID_ANCHOR_WEST = 1;
}
