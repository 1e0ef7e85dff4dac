package nl.quarara.dwh.language;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Translations for UserContext's locale; an unknown key is returned as it is.
 */
public abstract class LanguageHelper {

  private static final String BUNDLE = "nl.quarara.dwh.language";

  public static String getString(String key) {
    return getString(BUNDLE, key);
  }

  public static String getString(String bundle, String key) {
    try {
      return ResourceBundle.getBundle(bundle, UserContext.getLocale()).getString(key);
    } catch (MissingResourceException e) {
      return key;
    }
  }
}
