/*
 * Stand-in for the in-house persistence framework jsql (nl.quarara.jsql), which can't be had here.
 * The settings of jsql_config.properties (through DBConfigProperties, always current): per
 * application <app>.jdbc.driver/.jdbc.url/.jdbc.user/.jdbc.password/.schema/.dbmanager, and the
 * flags jsql.deferUpdates and jsql.cacheObjectRelations.
 */
package nl.quarara.jsql;

import java.io.File;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.DOMImplementation;

public class DBConfig {
  private static Properties properties;
  private static File file;
  private static long stamp;
  private static DOMImplementation domImplementation;

  /** The properties, read again when the file has changed. */
  private static synchronized Properties get() {
    if (file == null) {
      file = DBConfigProperties.getFile();
    }
    long now = file == null ? 0 : file.lastModified() ^ file.length();
    if (properties == null || now != stamp) {
      properties = DBConfigProperties.getProperties();
      stamp = now;
    }
    return properties;
  }

  /** Makes the next read take the file as it is now. */
  static synchronized void reload() {
    properties = null;
  }

  private static String get(String key) {
    String value = get().getProperty(key);
    return value == null ? null : value.trim();
  }

  public static String getJDBCDriver(String application) {
    return get(application + ".jdbc.driver");
  }

  public static String getURL(String application) {
    return get(application + ".jdbc.url");
  }

  public static String getUser(String application) {
    return get(application + ".jdbc.user");
  }

  public static String getPassword(String application) {
    return get(application + ".jdbc.password");
  }

  public static String getSchema(String application) {
    return get(application + ".schema");
  }

  /** The DBManager class that converts the application's schema. */
  public static String getDBManager(String application) {
    return get(application + ".dbmanager");
  }

  public static boolean getDeferUpdates() {
    return Boolean.parseBoolean(get("jsql.deferUpdates"));
  }

  public static boolean getCacheObjectRelations() {
    return Boolean.parseBoolean(get("jsql.cacheObjectRelations"));
  }

  public static synchronized DOMImplementation getDOMImplementation() {
    if (domImplementation == null) {
      try {
        domImplementation = DocumentBuilderFactory.newInstance().newDocumentBuilder().getDOMImplementation();
      } catch (Exception e) {
        throw new IllegalStateException(e);
      }
    }
    return domImplementation;
  }

  /** Loads a class named in the settings: through the thread's class loader, else jsql's own. */
  public static Class<?> loadClass(String name) throws ClassNotFoundException {
    ClassLoader loader = Thread.currentThread().getContextClassLoader();
    if (loader != null) {
      try {
        return Class.forName(name, true, loader);
      } catch (ClassNotFoundException e) {
        // try our own loader below
      }
    }
    return Class.forName(name, true, DBConfig.class.getClassLoader());
  }
}
