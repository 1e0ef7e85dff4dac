/*
 * Exposes a static fix version string that starts empty and is never reassigned in this class.
 */
package nl.quarara.dwh;

public abstract class FixVersion {
  private static String fixVersion = "";

  public static String getFixVersion() {
    return fixVersion;
  }

}
