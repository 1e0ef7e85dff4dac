/*
 * Stand-in for the in-house ESP UI framework (nl.quarara.esp), which can't be had here.
 * Translation as LanguageHelper does it.
 */
package nl.quarara.esp.language;

public class TranslationHelperImpl {
  private static final TranslationHelperImpl INSTANCE = new TranslationHelperImpl();

  public static TranslationHelperImpl getInstance() { return INSTANCE; }
  public String translate(String key) { return LanguageHelper.getString(key); }
}
