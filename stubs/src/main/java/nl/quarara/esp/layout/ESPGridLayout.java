/*
 * Stand-in for the in-house ESP UI framework (nl.quarara.esp), which can't be had here.
 * A grid of UI objects; the outline shows them in the order they were added.
 */
package nl.quarara.esp.layout;

import nl.quarara.esp.uiobjects.UIObject;

public class ESPGridLayout extends UIObject {
  private static final long serialVersionUID = 1L;

  public void add(UIObject o, int row, int column) { addUIObject(o); }
  public void add(UIObject o, int row, int column, int rowSpan, int columnSpan, int vertical, int horizontal) { addUIObject(o); }
  public void setColumnWidths(short[] widths) { }
}
