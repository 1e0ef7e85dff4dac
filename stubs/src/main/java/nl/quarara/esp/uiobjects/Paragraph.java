/*
 * Stand-in for the in-house ESP UI framework (nl.quarara.esp), which can't be had here.
 * A paragraph of text, or a blank line.
 */
package nl.quarara.esp.uiobjects;

public class Paragraph extends Label {
  private static final long serialVersionUID = 1L;

  public Paragraph(String text) { super(text); }
}
