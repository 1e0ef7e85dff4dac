/*
 * Stand-in for the Microsoft JDBC driver com.microsoft.sqlserver.jdbc.SQLServerDriver; contacts no
 * host but opens a local H2 database (setting sqlserver.db.url of ibmi-standin.properties, which a
 * system property of that name overrides) whose schema X stands for SQL Server database X.
 * URL: jdbc:sqlserver://host[\instance][:port];DatabaseName=X;user=...;password=...
 */
package com.microsoft.sqlserver.jdbc;

import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * Unlike the Microsoft driver, it ignores any user and password given in the URL or the properties
 * and always signs on to H2 as sa with an empty password.
 */
public class SQLServerDriver implements Driver {
  private static final String PREFIX = "jdbc:sqlserver:";

  static {
    try {
      DriverManager.registerDriver(new SQLServerDriver());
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
    String database = info == null ? null : info.getProperty("databaseName");
    String[] parts = url.split(";");
    for (int i = 1; i < parts.length; i++) {
      int eq = parts[i].indexOf('=');
      String key = eq > 0 ? parts[i].substring(0, eq).trim() : "";
      if (key.equalsIgnoreCase("databaseName") || key.equalsIgnoreCase("database")) {
        database = parts[i].substring(eq + 1).trim();
      }
    }
    Properties h2 = new Properties();
    h2.put("user", "sa");
    h2.put("password", "");
    Connection connection = new org.h2.Driver().connect(setting("sqlserver.db.url"), h2);
    if (database != null && !database.isEmpty()) {
      String schema = database.toUpperCase();
      try (Statement s = connection.createStatement()) {
        s.execute("CREATE SCHEMA IF NOT EXISTS \"" + schema.replace("\"", "\"\"") + "\"");
      }
      connection.setSchema(schema);
    }
    return connection;
  }

  private static String setting(String key) throws SQLException {
    String value = System.getProperty(key);
    if (value == null) {
      Properties p = new Properties();
      try (InputStream in = SQLServerDriver.class.getClassLoader().getResourceAsStream("ibmi-standin.properties")) {
        if (in != null) {
          p.load(in);
        }
      } catch (IOException e) {
        throw new SQLException(e);
      }
      value = p.getProperty(key);
    }
    if (value == null) {
      throw new SQLException("Setting " + key + " is missing.");
    }
    return value.replace("${user.home}", System.getProperty("user.home"));
  }

  /**
   * Gives no property descriptions, where the Microsoft driver describes its connection
   * properties.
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
