/*
 * Stand-in for the in-house persistence framework jsql (nl.quarara.jsql), which can't be had here.
 * The autocommit connections of one database, keyed by its settings (driver, url, user, password,
 * schema): a changed configuration gets a new pool. The first getConnection() converts the schema
 * through the configured DBManager. Connections are opened by instantiating the configured driver.
 */
package nl.quarara.jsql.sql;

import java.sql.Connection;
import java.sql.Driver;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import nl.quarara.jsql.DBConfig;
import nl.quarara.jsql.DBData;

public class DBConnectionPool implements ConnectionProvider {
  private static final Map<String, DBConnectionPool> pools = new HashMap<>();

  private final String application, driverName, url, user, password, schema;
  private final LinkedList<DBConnection> free = new LinkedList<>();
  private final List<DBConnection> all = new ArrayList<>();
  private Driver driver;
  private boolean converted, converting;

  private DBConnectionPool(String application, String driverName, String url, String user, String password, String schema) {
    this.application = application;
    this.driverName = driverName;
    this.url = url;
    this.user = user;
    this.password = password;
    this.schema = schema == null ? "" : schema;
  }

  /** The pool of the database's current settings. */
  public static DBConnectionPool getPool(DBData dbd) {
    String app = dbd.getApplication();
    String[] settings = {DBConfig.getJDBCDriver(app), DBConfig.getURL(app), DBConfig.getUser(app), DBConfig.getPassword(app),
        DBConfig.getSchema(app)};
    String key = app + "\n" + String.join("\n", settings);
    synchronized (pools) {
      return pools.computeIfAbsent(key, k -> new DBConnectionPool(app, settings[0], settings[1], settings[2], settings[3], settings[4]));
    }
  }

  /** Closes every pool; they are made again (and checked against the DBManager) when next used. */
  public static void disconnectAllPools() {
    List<DBConnectionPool> list;
    synchronized (pools) {
      list = new ArrayList<>(pools.values());
      pools.clear();
    }
    for (DBConnectionPool pool : list) {
      pool.disconnectAll();
    }
  }

  public String getSchema() {
    return schema;
  }

  public String getPrefix() {
    return schema.isEmpty() ? "" : schema + ".";
  }

  public DBMapping getDBMapping() {
    return DBMapping.INSTANCE;
  }

  public ORMapping getORMapping() {
    return ORMapping.INSTANCE;
  }

  /** A free connection (preferably the one this thread used last) or a new one. */
  public synchronized DBConnection getConnection() throws Exception {
    if (!converted && !converting) {
      converting = true;
      try {
        DBManager.forApplication(application).convert(this);
        converted = true;
      } finally {
        converting = false;
      }
    }
    DBConnection dbc = null;
    for (DBConnection c : free) {
      if (c.lastUser == Thread.currentThread()) {
        dbc = c;
        break;
      }
    }
    if (dbc == null && !free.isEmpty()) {
      dbc = free.getLast();
    }
    if (dbc != null) {
      free.remove(dbc);
      if (dbc.isClosed()) {
        all.remove(dbc);
        return getConnection();
      }
      return dbc;
    }
    dbc = new DBConnection(open());
    all.add(dbc);
    return dbc;
  }

  private Connection open() throws Exception {
    if (url == null || url.isEmpty()) {
      throw new IllegalStateException(application + ".jdbc.url is not set in jsql_config.properties");
    }
    if (driver == null) {
      driver = (Driver) DBConfig.loadClass(driverName).getDeclaredConstructor().newInstance();
    }
    Properties props = new Properties();
    if (user != null) {
      props.setProperty("user", user);
    }
    if (password != null) {
      props.setProperty("password", password);
    }
    Connection c = driver.connect(url, props);
    if (c == null) {
      throw new IllegalStateException(driverName + " does not accept " + url);
    }
    return c;
  }

  /** Takes a connection back; a lost or closed one is simply forgotten. */
  public synchronized void returnConnection(DBConnection dbc) {
    if (dbc == null || !all.contains(dbc) || free.contains(dbc)) {
      return;
    }
    if (dbc.retired || dbc.isClosed()) {
      all.remove(dbc);
      dbc.disconnect();
      return;
    }
    dbc.lastUser = Thread.currentThread();
    free.addFirst(dbc);
  }

  /** Closes the free connections now and the ones in use when they come back; the pool stays usable. */
  public synchronized void disconnectAll() {
    for (DBConnection c : free) {
      c.disconnect();
      all.remove(c);
    }
    free.clear();
    all.removeIf(DBConnection::isClosed);
    for (DBConnection c : all) {
      c.retired = true;
    }
  }
}
