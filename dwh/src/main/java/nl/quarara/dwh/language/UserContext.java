package nl.quarara.dwh.language;

import java.util.Locale;

/**
 * The locale of the current thread for dwh translations; the default locale when none is set.
 */
public abstract class UserContext {

  private static final ThreadLocal<Locale> locale = new ThreadLocal<Locale>();

  public static Locale getLocale() {
    Locale result = locale.get();
    return result != null ? result : Locale.getDefault();
  }

  public static void setLocale(Locale newLocale) {
    locale.set(newLocale);
  }
}
