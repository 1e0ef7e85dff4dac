/*
 * Stand-in for the in-house ESP UI framework (nl.quarara.esp), which can't be had here.
 * A link to a URL relative to the web application.
 */
package nl.quarara.esp.uiobjects;

public class LinkAction extends Action {
  private static final long serialVersionUID = 1L;
  private String url;

  public LinkAction(String label, String url) { super(label); this.url = url; }
  public String outlineText() { return tr(getLabel()) + " -> " + url; }
}
