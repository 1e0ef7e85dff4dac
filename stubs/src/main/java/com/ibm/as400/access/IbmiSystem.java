/*
 * Part of the stand-in for the IBM Toolbox for Java (com.ibm.as400.access): the one IBM i system
 * the stand-in classes talk to. Its settings come from ibmi-standin.properties on the class path
 * (each key overridable by a system property); its libraries are the schemas of an H2 database,
 * its files their tables; library texts, data areas and programs are kept in schema IBMI_STANDIN.
 */
package com.ibm.as400.access;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.UnknownHostException;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class IbmiSystem {
  static final String STORE = "IBMI_STANDIN";
  private static final Pattern PATH = Pattern.compile("(?i)/QSYS\\.LIB/(?:([^/]+)\\.LIB/)?([^/]+)\\.([^/.]+)(?:/.*)?");
  private static Properties file;
  private static Connection db;
  private static String dbUrl;

  private IbmiSystem() {
  }

  static synchronized String setting(String key) {
    if (file == null) {
      Properties p = new Properties();
      try (InputStream in = IbmiSystem.class.getClassLoader().getResourceAsStream("ibmi-standin.properties")) {
        if (in != null) {
          p.load(in);
        }
      } catch (IOException e) {
        throw new UncheckedIOException(e);
      }
      file = p;
    }
    String value = System.getProperty(key, file.getProperty(key));
    return value == null ? null : value.replace("${user.home}", System.getProperty("user.home"));
  }

  /** Signs on as the system does: an unknown system name, an unknown user or a wrong password fail. */
  static void signOn(String system, String user, String password) throws AS400SecurityException, UnknownHostException {
    if (system == null || !system.trim().equalsIgnoreCase(setting("ibmi.system"))) {
      throw new UnknownHostException(system);
    }
    if (user == null || user.trim().isEmpty()) {
      throw new AS400SecurityException(AS400SecurityException.USERID_NOT_SET);
    }
    if (password == null || password.isEmpty()) {
      throw new AS400SecurityException(AS400SecurityException.PASSWORD_NOT_SET);
    }
    String u = user.trim().toUpperCase();
    if (!isUser(u)) {
      throw new AS400SecurityException(AS400SecurityException.USERID_UNKNOWN);
    }
    if (!password.equals(setting("ibmi.user." + u + ".password"))) {
      throw new AS400SecurityException(AS400SecurityException.PASSWORD_INCORRECT);
    }
    if (Boolean.parseBoolean(setting("ibmi.user." + u + ".expired"))) {
      throw new AS400SecurityException(AS400SecurityException.PASSWORD_EXPIRED);
    }
  }

  static boolean isUser(String user) {
    String users = setting("ibmi.users");
    for (String u : (users == null ? "" : users).split(",")) {
      if (!u.trim().isEmpty() && u.trim().equalsIgnoreCase(user.trim())) {
        return true;
      }
    }
    return false;
  }

  static String userDescription(String user) {
    String description = setting("ibmi.user." + user.trim().toUpperCase() + ".description");
    return description == null ? "" : description;
  }

  /** A new JDBC connection to the system's database. */
  static Connection connect() throws SQLException {
    db();
    Properties p = new Properties();
    p.put("user", "sa");
    p.put("password", "");
    return new org.h2.Driver().connect(setting("ibmi.db.url"), p);
  }

  /** The stand-in's own connection (it also keeps an in-memory database alive). */
  private static synchronized Connection db() throws SQLException {
    String url = setting("ibmi.db.url");
    if (db == null || db.isClosed() || !url.equals(dbUrl)) {
      if (db != null && !db.isClosed()) {
        db.close();
      }
      dbUrl = url;
      db = null;
      Properties p = new Properties();
      p.put("user", "sa");
      p.put("password", "");
      Connection c = new org.h2.Driver().connect(url, p);
      try (Statement s = c.createStatement()) {
        s.execute("CREATE SCHEMA IF NOT EXISTS QGPL");
        s.execute("CREATE SCHEMA IF NOT EXISTS QUSRSYS");
        s.execute("CREATE SCHEMA IF NOT EXISTS " + STORE);
        s.execute("CREATE TABLE IF NOT EXISTS " + STORE + ".OBJECTS (OBJLIB VARCHAR(10) NOT NULL, "
            + "OBJNAME VARCHAR(10) NOT NULL, OBJTYPE VARCHAR(10) NOT NULL, OBJTEXT VARCHAR(50) DEFAULT '' NOT NULL, "
            + "DTALEN INT DEFAULT 0 NOT NULL, DTAVALUE VARCHAR(2000) DEFAULT '' NOT NULL, PRIMARY KEY (OBJLIB, OBJNAME, OBJTYPE))");
      }
      db = c;
    }
    return db;
  }

  private static synchronized List<Object[]> sql(String sql, Object... params) throws SQLException {
    List<Object[]> rows = new ArrayList<>();
    try (PreparedStatement ps = db().prepareStatement(sql)) {
      for (int i = 0; i < params.length; i++) {
        ps.setObject(i + 1, params[i]);
      }
      if (ps.execute()) {
        try (ResultSet rs = ps.getResultSet()) {
          int n = rs.getMetaData().getColumnCount();
          while (rs.next()) {
            Object[] row = new Object[n];
            for (int i = 0; i < n; i++) {
              row[i] = rs.getObject(i + 1);
            }
            rows.add(row);
          }
        }
      }
    }
    return rows;
  }

  static boolean libraryExists(String lib) throws SQLException {
    return !lib.equals(STORE) && !lib.equals("INFORMATION_SCHEMA")
        && !sql("SELECT 1 FROM INFORMATION_SCHEMA.SCHEMATA WHERE SCHEMA_NAME = ?", lib).isEmpty();
  }

  /** Whether object lib/name of the type (LIB, FILE, MSGQ, JRN, DTAARA, PGM, ...) exists. */
  static boolean exists(String lib, String name, String type) throws SQLException {
    switch (type) {
      case "LIB":
        return lib.equals("QSYS") && libraryExists(name);
      case "FILE":
        return !sql("SELECT 1 FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_SCHEMA = ? AND TABLE_NAME = ?", lib, name).isEmpty()
            && libraryExists(lib);
      case "MSGQ":
        return lib.equals("QUSRSYS") && isUser(name);
      case "JRN":
        // SQL schemas have journal QSQJRN, libraries made by CRTLIB have none
        return name.equals("QSQJRN") && libraryExists(lib) && object("QSYS", lib, "LIB") == null;
      default:
        return libraryExists(lib) && object(lib, name, type) != null;
    }
  }

  /** The text description of an existing object, "" when it has none. */
  static String text(String lib, String name, String type) throws SQLException {
    if (type.equals("FILE")) {
      Object remarks = sql("SELECT REMARKS FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_SCHEMA = ? AND TABLE_NAME = ?", lib, name).get(0)[0];
      return remarks == null ? "" : remarks.toString();
    }
    if (type.equals("MSGQ")) {
      return userDescription(name);
    }
    Object[] row = object(lib, name, type);
    return row == null ? "" : (String) row[0];
  }

  /** The kept object as {text, length, value}, or null. */
  static Object[] object(String lib, String name, String type) throws SQLException {
    List<Object[]> rows = sql("SELECT OBJTEXT, DTALEN, DTAVALUE FROM " + STORE + ".OBJECTS WHERE OBJLIB = ? AND OBJNAME = ? AND OBJTYPE = ?", lib, name, type);
    return rows.isEmpty() ? null : rows.get(0);
  }

  static void putObject(String lib, String name, String type, String text, int length, String value) throws SQLException {
    sql("MERGE INTO " + STORE + ".OBJECTS KEY (OBJLIB, OBJNAME, OBJTYPE) VALUES (?, ?, ?, ?, ?, ?)", lib, name, type, text, length, value);
  }

  /** Creates library lib (a schema; lib is a valid system name) with its text. */
  static void createLibrary(String lib, String text) throws SQLException {
    sql("CREATE SCHEMA \"" + lib + "\"");
    putObject("QSYS", lib, "LIB", text, 0, "");
  }

  /** Names of the objects of the type in the library: tables for FILE, kept objects otherwise. */
  static List<String> names(String lib, String type) throws SQLException {
    List<Object[]> rows = type.equals("FILE")
        ? sql("SELECT TABLE_NAME FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_SCHEMA = ? ORDER BY TABLE_NAME", lib)
        : sql("SELECT OBJNAME FROM " + STORE + ".OBJECTS WHERE OBJLIB = ? AND OBJTYPE = ? ORDER BY OBJNAME", lib, type);
    List<String> names = new ArrayList<>();
    for (Object[] row : rows) {
      names.add((String) row[0]);
    }
    return names;
  }

  /** The record format of a file, from its table's columns and primary key. */
  static synchronized RecordFormat recordFormat(String lib, String file) throws SQLException {
    RecordFormat format = new RecordFormat();
    DatabaseMetaData md = db().getMetaData();
    String esc = md.getSearchStringEscape();
    try (ResultSet rs = md.getColumns(null, pattern(lib, esc), pattern(file, esc), null)) {
      while (rs.next()) {
        format.fields.add(FieldDescription.of(rs.getString("COLUMN_NAME"), rs.getInt("DATA_TYPE"), rs.getInt("COLUMN_SIZE"),
            rs.getInt("DECIMAL_DIGITS"), rs.getString("REMARKS")));
      }
    }
    TreeMap<Integer, String> keys = new TreeMap<>();
    try (ResultSet rs = md.getPrimaryKeys(null, lib, file)) {
      while (rs.next()) {
        keys.put(rs.getInt("KEY_SEQ"), rs.getString("COLUMN_NAME"));
      }
    }
    format.keys.addAll(keys.values());
    return format;
  }

  private static String pattern(String name, String esc) {
    return name.replace(esc, esc + esc).replace("_", esc + "_").replace("%", esc + "%");
  }

  static String path(String lib, String name, String type) {
    return "/QSYS.LIB/" + (lib.equals("QSYS") ? "" : lib + ".LIB/") + name + "." + type;
  }

  /** Splits an integrated-file-system path of an object into {library, name, type}. */
  static String[] parsePath(String path) {
    Matcher m = PATH.matcher(path == null ? "" : path);
    if (!m.matches()) {
      throw new IllegalArgumentException("Object path not valid: " + path);
    }
    return new String[] {m.group(1) == null ? "QSYS" : m.group(1).toUpperCase(), m.group(2).toUpperCase(), m.group(3).toUpperCase()};
  }
}
