/*
 * Stand-in for the in-house ESP UI framework (nl.quarara.esp), which can't be had here.
 * A multi-line text input.
 */
package nl.quarara.esp.uiobjects;

public class TextArea extends InputComponent {
  private static final long serialVersionUID = 1L;

  public void setLength(int columns) { }
  public void setHeight(int rows) { }
  public void setBackGroundColor(String color) { }
}
