/*
 * Stand-in for the in-house class nl.quarara.util.PropertiesHelper: reads a properties file from
 * the class path.
 */
package nl.quarara.util;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Properties;

public class PropertiesHelper {

  /** The file of that name on the class path, read afresh; empty when there is none. */
  public static Properties getProperties(String resource) throws IOException {
    Properties properties = new Properties();
    ClassLoader loader = Thread.currentThread().getContextClassLoader();
    URL url = loader == null ? null : loader.getResource(resource);
    if (url == null) {
      url = PropertiesHelper.class.getClassLoader().getResource(resource);
    }
    if (url != null) {
      URLConnection connection = url.openConnection();
      connection.setUseCaches(false);
      try (InputStream in = connection.getInputStream()) {
        properties.load(in);
      }
    }
    return properties;
  }
}
