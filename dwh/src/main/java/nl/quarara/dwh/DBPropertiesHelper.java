/*
 * Gives static access to the shared jsql configuration properties and the system name taken from
 * the dwh URL. It also turns a Properties set into downloadable bytes.
 */
package nl.quarara.dwh;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Properties;

import nl.quarara.jsql.DBConfigProperties;

/**
 * Reads jsql_config.properties and writes it out for a download.
 */
public abstract class DBPropertiesHelper {

  public static Properties getProperties() {
    return DBConfigProperties.getProperties();
  }

  public static String getSystem() {
    return DwhDBConfigProperties.getSystem();
  }

  public static Properties getPropertyList() {
    return getProperties();
  }

  /** The properties as file text. */
  public static byte[] getBytes(Properties properties, boolean maskPasswords) throws IOException {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    // Properties.store writes the name as a comment header, then a timestamp comment, then the
    // escaped key=value lines.
    properties.store(out, "jsql_config.properties");
    return out.toByteArray();
  }
}
