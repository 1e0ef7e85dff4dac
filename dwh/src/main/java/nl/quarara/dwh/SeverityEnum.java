/*
 * Provides the three log severity codes and their translated descriptions. getCollection builds
 * the code/description list once per locale of the current user context and caches it in a static
 * map. It is synchronized, so concurrent first calls for a locale build the list only once.
 * getValue looks up a description by the string form of the code.
 */
package nl.quarara.dwh;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import nl.quarara.dwh.language.UserContext;
import nl.quarara.util.NameValuePair;

/**
 * Enumeration:
 * INFO                0       informational
 * WARN                1       warning
 * ERROR               2       error
 */
public abstract class SeverityEnum extends EnumHelper {

  public static final int INFO          = 0;
  public static final int WARN          = 1;
  public static final int ERROR         = 2;

  private static Map<String,List<NameValuePair>> map = new HashMap<String,List<NameValuePair>>(2);

  /**
   * Return the enumeration values.
   * @return java.util.List
   */
  public synchronized static List<NameValuePair> getCollection() {
    String locale = UserContext.getLocale().toString();
    List<NameValuePair> list = map.get(locale);
    if (list != null) {
      return list;
    }
    list = new ArrayList<NameValuePair>();
    // Codes are stored as strings, so getValue expects '0', '1' or '2' rather than the int
    // constants.
    list.add(new NameValuePair(String.valueOf(INFO),  "SEV_INFO"));
    list.add(new NameValuePair(String.valueOf(WARN),  "SEV_WARN"));
    list.add(new NameValuePair(String.valueOf(ERROR), "SEV_ERROR"));
    list = translate(list);
    map.put(locale, list);
    return list;
  }

  /**
   * Return the description of the corresponding enumeration value.
   * @return java.lang.String
   * @param  code
   */
  public static String getValue(String code) {
    Iterator<?> iterator = getCollection().iterator();
    while (iterator.hasNext()) {
      NameValuePair pair = (NameValuePair) iterator.next();
      if (pair.getName().equals(code)) {
        return pair.getValue();
      }
    }
    // An unknown code, including null, returns null.
    return null;
  }
}
