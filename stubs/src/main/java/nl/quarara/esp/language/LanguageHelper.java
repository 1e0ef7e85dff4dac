/*
 * Stand-in for the in-house ESP UI framework (nl.quarara.esp), which can't be had here.
 * Translations from the project's bundle nl.quarara.dwh.language, in the user's locale (the
 * default locale outside a request); an unknown key is shown as given.
 */
package nl.quarara.esp.language;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import nl.quarara.esp.servlet.ESPUserContext;

public class LanguageHelper {
  public static final String BUNDLE = "nl.quarara.dwh.language";

  public static String getString(String key) { return getString(key, ESPUserContext.getLocale()); }

  public static String getString(String key, Locale locale) {
    if (key == null)
      return "";
    try {
      return ResourceBundle.getBundle(BUNDLE, locale).getString(key);
    } catch (MissingResourceException e) {
      return key;
    }
  }
}
