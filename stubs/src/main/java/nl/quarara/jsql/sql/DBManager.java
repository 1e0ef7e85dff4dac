/*
 * Stand-in for the in-house persistence framework jsql (nl.quarara.jsql), which can't be had here.
 * Brings a database's schema up to date when its pool is first used: creates the schema, and
 * unless skipConversion says so, the tables of the metadata (adding missing columns to existing
 * ones), then postConvert, stores the new data version in <schema>.JSQLVRSN, then finalize.
 * The class is named by <app>.dbmanager (default nl.quarara.jsql.sql.CustomDBManagerImpl).
 */
package nl.quarara.jsql.sql;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.HashSet;
import java.util.Set;

import nl.quarara.jsql.DBConfig;

public abstract class DBManager {
  private static final String VERSION_TYPE = "APPLICATION_VERSION";
  private DBConnectionPool pool;

  protected DBManager() {
  }

  public abstract PersistenceMetaData[] getPersistenceMetaDataArray();

  /** True when the schema is current; by default the tables are always checked. */
  protected boolean skipConversion(DBConnectionPool pool) throws Exception {
    return false;
  }

  /** The data version stored after a conversion; null stores none. */
  protected String getNewDataBaseVersion() {
    return null;
  }

  protected void postConvert(DBConnectionPool pool) throws Exception {
  }

  protected void finalize(DBConnectionPool pool) throws Exception {
  }

  /** The stored data version, or null when none is stored yet. */
  public String getCurrentDataBaseVersion() throws Exception {
    DBConnection c = pool.getConnection();
    try {
      if (columns(c, pool.getPrefix() + "JSQLVRSN") == null) {
        return null;
      }
      PreparedStatement ps = c.getConnection().prepareStatement(
          "SELECT VERSION_NUMBER FROM " + pool.getPrefix() + "JSQLVRSN WHERE VERSION_TYPE = ?");
      try {
        ps.setString(1, VERSION_TYPE);
        ResultSet rs = ps.executeQuery();
        return rs.next() ? rs.getString(1) : null;
      } finally {
        ps.close();
      }
    } finally {
      pool.returnConnection(c);
    }
  }

  static DBManager forApplication(String application) throws Exception {
    String name = DBConfig.getDBManager(application);
    Class<?> c = DBConfig.loadClass(name == null || name.isEmpty() ? "nl.quarara.jsql.sql.CustomDBManagerImpl" : name);
    java.lang.reflect.Constructor<?> constructor = c.getDeclaredConstructor();
    constructor.setAccessible(true);
    return (DBManager) constructor.newInstance();
  }

  void convert(DBConnectionPool p) throws Exception {
    pool = p;
    String schema = p.getSchema();
    DBConnection c = p.getConnection();
    try {
      if (!schema.isEmpty()) {
        ResultSet rs = c.getConnection().getMetaData().getSchemas(null, schema.toUpperCase());
        boolean exists = rs.next();
        rs.close();
        if (!exists) {
          c.executeUpdate("CREATE SCHEMA " + schema);
        }
      }
    } finally {
      p.returnConnection(c);
    }
    if (skipConversion(p)) {
      return;
    }
    c = p.getConnection();
    try {
      for (PersistenceMetaData pmd : getPersistenceMetaDataArray()) {
        if (pmd instanceof ExtendedPersistenceMetaData && pmd.definesTable()) {
          createTable(c, (ExtendedPersistenceMetaData) pmd, p);
        }
      }
      if (columns(c, p.getPrefix() + "JSQLVRSN") == null) {
        c.executeUpdate("CREATE TABLE " + p.getPrefix() + "JSQLVRSN (VERSION_TYPE VARCHAR(30) DEFAULT '' NOT NULL, "
            + "VERSION_NUMBER VARCHAR(30) DEFAULT '' NOT NULL, PRIMARY KEY (VERSION_TYPE))");
      }
    } finally {
      p.returnConnection(c);
    }
    postConvert(p);
    String version = getNewDataBaseVersion();
    if (version != null) {
      storeVersion(version);
    }
    finalize(p);
  }

  private static void createTable(DBConnection c, ExtendedPersistenceMetaData pmd, ConnectionProvider p) throws SQLException {
    String table = p.getPrefix() + pmd.getTableName(p);
    Set<String> existing = columns(c, table);
    if (existing == null) {
      c.executeUpdate(pmd.getTableDefinition(p));
      for (Object constraint : pmd.getConstraintDefinitions(p).values()) {
        c.executeUpdate("ALTER TABLE " + table + " ADD" + constraint);
      }
      return;
    }
    for (String[] col : pmd.getColumnDefinitions(p)) {
      if (!existing.contains(col[0].toUpperCase())) {
        c.executeUpdate("ALTER TABLE " + table + " ADD COLUMN " + col[0] + " " + col[1]
            + (col[2] == null ? "" : " DEFAULT " + col[2]) + (col[3] == null ? "" : col[3]));
      }
    }
  }

  /** The (upper-case) column names of a table, or null when it does not exist. */
  private static Set<String> columns(DBConnection c, String table) {
    try (ResultSet rs = c.executeQuery("SELECT * FROM " + table + " WHERE 1 = 0")) {
      ResultSetMetaData md = rs.getMetaData();
      Set<String> names = new HashSet<>();
      for (int i = 1; i <= md.getColumnCount(); i++) {
        names.add(md.getColumnName(i).toUpperCase());
      }
      return names;
    } catch (SQLException e) {
      return null;
    }
  }

  private void storeVersion(String version) throws Exception {
    DBConnection c = pool.getConnection();
    try {
      String sql = getCurrentDataBaseVersion() == null
          ? "INSERT INTO " + pool.getPrefix() + "JSQLVRSN (VERSION_NUMBER, VERSION_TYPE) VALUES (?, ?)"
          : "UPDATE " + pool.getPrefix() + "JSQLVRSN SET VERSION_NUMBER = ? WHERE VERSION_TYPE = ?";
      try (PreparedStatement ps = c.getConnection().prepareStatement(sql)) {
        ps.setString(1, version);
        ps.setString(2, VERSION_TYPE);
        ps.executeUpdate();
      }
    } finally {
      pool.returnConnection(c);
    }
  }
}
