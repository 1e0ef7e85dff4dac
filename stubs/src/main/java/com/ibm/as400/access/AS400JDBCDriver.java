/*
 * Stand-in for the IBM Toolbox for Java JDBC driver com.ibm.as400.access.AS400JDBCDriver; signs on
 * to the stand-in system (see IbmiSystem) and opens its H2 database. URLs: jdbc:as400:SYS;... and
 * jdbc:as400://SYS;...; user and password from the properties or the URL; libraries=X makes the
 * first library listed the default schema. Other properties are accepted and ignored.
 */
package com.ibm.as400.access;

import java.net.UnknownHostException;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

public class AS400JDBCDriver implements Driver {
  private static final String PREFIX = "jdbc:as400:";

  static {
    try {
      DriverManager.registerDriver(new AS400JDBCDriver());
    } catch (SQLException e) {
      throw new ExceptionInInitializerError(e);
    }
  }

  public boolean acceptsURL(String url) {
    return url != null && url.regionMatches(true, 0, PREFIX, 0, PREFIX.length());
  }

  public Connection connect(String url, Properties info) throws SQLException {
    if (!acceptsURL(url)) {
      return null;
    }
    String rest = url.substring(PREFIX.length());
    String[] parts = (rest.startsWith("//") ? rest.substring(2) : rest).split(";");
    String system = parts[0].trim();
    Properties props = new Properties();
    if (info != null) {
      for (String key : info.stringPropertyNames()) {
        props.setProperty(key.toLowerCase(), info.getProperty(key));
      }
    }
    for (int i = 1; i < parts.length; i++) {
      int eq = parts[i].indexOf('=');
      if (eq > 0) {
        props.setProperty(parts[i].substring(0, eq).trim().toLowerCase(), parts[i].substring(eq + 1).trim());
      }
    }
    try {
      IbmiSystem.signOn(system, props.getProperty("user"), props.getProperty("password"));
    } catch (UnknownHostException e) {
      throw new SQLException("The application requester cannot establish the connection. (" + system + ")", "08001", e);
    } catch (AS400SecurityException e) {
      throw new SQLException(e.getMessage(), "08004", e);
    }
    Connection connection = IbmiSystem.connect();
    String libraries = props.getProperty("libraries", "").trim();
    if (!libraries.isEmpty()) {
      String first = libraries.split("[,\\s]+")[0].toUpperCase();
      if (IbmiSystem.libraryExists(first)) {
        connection.setSchema(first);
      }
    }
    return connection;
  }

  /**
   * Returns no property descriptions in this stub, whereas the Toolbox driver describes its
   * connection properties here.
   */
  public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
    return new DriverPropertyInfo[0];
  }

  public int getMajorVersion() {
    return 1;
  }

  public int getMinorVersion() {
    return 0;
  }

  public boolean jdbcCompliant() {
    return false;
  }

  public Logger getParentLogger() throws SQLFeatureNotSupportedException {
    throw new SQLFeatureNotSupportedException();
  }
}
