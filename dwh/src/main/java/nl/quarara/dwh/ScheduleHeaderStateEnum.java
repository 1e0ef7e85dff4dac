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
 * IDLE("")                               schedule is niet in gebruik;
 * BLOCKED("B")                           schedule is geblokkeerd
 * RUNNING("R")                           schedule wordt momenteel  uitgevoerd
 * ERROR("E")                             fout tijdens verwerking
 */
public abstract class ScheduleHeaderStateEnum extends EnumHelper {

  public static final String IDLE        = "";
  public static final String BLOCKED    = "B";
  public static final String RUNNING    = "R";
  public static final String ERROR       = "E";

  /**
   * Cache of translated lists, keyed by locale string.
   */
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
    list.add(new NameValuePair(IDLE, "scheduleHeaderState_Idle"));
    list.add(new NameValuePair(BLOCKED,  "scheduleHeaderState_Blocked"));
    list.add(new NameValuePair(RUNNING,   "scheduleHeaderState_Running"));
    list.add(new NameValuePair(ERROR,     "scheduleHeaderState_Error"));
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
    Iterator<NameValuePair> iterator = getCollection().iterator();
    while (iterator.hasNext()) {
      NameValuePair pair = iterator.next();
      if (pair.getName().equals(code)) {
        return pair.getValue();
      }
    }
    return null;
  }
}
