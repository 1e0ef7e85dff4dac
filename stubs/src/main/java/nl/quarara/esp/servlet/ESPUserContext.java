/*
 * Stand-in for the in-house ESP UI framework (nl.quarara.esp), which can't be had here.
 * The request being served by this thread, and the user's locale (the default without one).
 */
package nl.quarara.esp.servlet;

import java.util.Locale;

import nl.quarara.esp.dataobject.DataObject;

public class ESPUserContext {
  private static final ThreadLocal<DataObject> CURRENT = new ThreadLocal<DataObject>();

  public static Locale getLocale() {
    DataObject d = CURRENT.get();
    return d != null ? d.getLocale() : Locale.getDefault();
  }

  public static DataObject getDataObject() { return CURRENT.get(); }

  public static void setDataObject(DataObject d) {
    if (d == null)
      CURRENT.remove();
    else
      CURRENT.set(d);
  }
}
