/*
 * Reads the dwh JDBC URL, user, password and schema from the shared DBConfigProperties and writes
 * them back under fixed keys. It also parses the system name out of the URL.
 */
package nl.quarara.dwh;

import nl.quarara.jsql.DBConfigProperties;

/**
 * The "dwh" connection settings in jsql_config.properties; setters rewrite the file.
 */
public abstract class DwhDBConfigProperties {

  private static String get(String key) {
    // A missing key gives "" rather than null, so getSystem and the other callers never see null.
    return DBConfigProperties.getProperties().getProperty(key, "");
  }

  public static String getURL() {
    return get("dwh.jdbc.url");
  }

  public static String getUser() {
    return get("dwh.jdbc.user");
  }

  public static String getPassword() {
    return get("dwh.jdbc.password");
  }

  public static String getSchema() {
    return get("dwh.schema");
  }

  /** The system name in the URL: jdbc:as400:SYS;... or jdbc:as400://SYS;... gives SYS. */
  public static String getSystem() {
    String url = getURL();
    int i = url.indexOf("as400:");
    if (i < 0) {
      return "";
    }
    int j = url.indexOf(';', i);
    return url.substring(i + 6, j < 0 ? url.length() : j).replace("//", "");
  }

  public static void setURL(String url) {
    DBConfigProperties.setProperty("dwh.jdbc.url", url);
  }

  public static void setUser(String user) {
    DBConfigProperties.setProperty("dwh.jdbc.user", user);
  }

  public static void setPassword(String password) {
    DBConfigProperties.setProperty("dwh.jdbc.password", password);
  }

  public static void setSchema(String schema) {
    DBConfigProperties.setProperty("dwh.schema", schema);
  }
}
