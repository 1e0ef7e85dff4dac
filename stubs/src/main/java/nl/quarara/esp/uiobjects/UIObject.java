/*
 * Stand-in for the in-house ESP UI framework (nl.quarara.esp), which can't be had here.
 * Base of every UI object: a name, a hidden flag and child objects. The host shows each object
 * as one line of a text outline (outlineText) followed by its children (outlineChildren).
 */
package nl.quarara.esp.uiobjects;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import nl.quarara.esp.language.LanguageHelper;

public abstract class UIObject implements Serializable {
  private static final long serialVersionUID = 1L;
  private String name;
  private boolean hidden;
  protected List<UIObject> objects = new ArrayList<UIObject>();

  public String getName() { return name; }
  public void setName(String name) { this.name = name; }
  public boolean isHidden() { return hidden; }
  public void setHidden(boolean hidden) { this.hidden = hidden; }
  /** Nothing to do: the outline is built anew for every answer. */
  public void setModified() { }

  public void addUIObject(UIObject o) { objects.add(o); }

  public void removeUIObject(UIObject o, boolean recursive) {
    if (!objects.remove(o) && recursive)
      for (UIObject c : objects)
        c.removeUIObject(o, true);
  }

  /** The child objects of the given type (and, if recursive, theirs). */
  public List getUIObjects(Class type, boolean recursive) {
    List<UIObject> l = new ArrayList<UIObject>();
    for (UIObject c : objects) {
      if (type.isInstance(c))
        l.add(c);
      if (recursive)
        l.addAll(c.getUIObjects(type, true));
    }
    return l;
  }

  /** The text of this object's outline line (after its type). */
  public String outlineText() throws Exception { return ""; }

  /** The objects shown below this one in the outline. */
  public List<UIObject> outlineChildren() throws Exception { return objects; }

  protected static String tr(String key) { return key == null ? "" : LanguageHelper.getString(key); }
}
