package nl.quarara.dwh;

import java.util.ArrayList;
import java.util.List;

import nl.quarara.dwh.language.LanguageHelper;
import nl.quarara.util.NameValuePair;

/**
 * Base of the enumerations: their values are translation keys.
 */
public abstract class EnumHelper {

  /** A copy of the list with each value translated for UserContext's locale. */
  protected static List<NameValuePair> translate(List<NameValuePair> list) {
    List<NameValuePair> result = new ArrayList<NameValuePair>(list.size());
    for (NameValuePair pair : list) {
      result.add(new NameValuePair(pair.getName(), LanguageHelper.getString(pair.getValue())));
    }
    return result;
  }
}
