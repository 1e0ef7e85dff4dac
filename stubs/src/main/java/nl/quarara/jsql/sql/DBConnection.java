/*
 * Stand-in for the in-house persistence framework jsql (nl.quarara.jsql), which can't be had here.
 * One JDBC connection with its prepared statements cached by key. The statements it hands out
 * write Boolean values as the text 'true'/'false' (see DBMapping).
 */
package nl.quarara.jsql.sql;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;

public class DBConnection {
  private final Connection connection;
  private final Map<String, PreparedStatement> statements = new HashMap<>();
  Thread lastUser;
  boolean retired;

  public DBConnection(Connection connection) {
    this.connection = connection;
  }

  public Connection getConnection() {
    return connection;
  }

  /** The statement cached under key, or null. */
  public PreparedStatement getPreparedStatement(String key) {
    return statements.get(key);
  }

  /** Prepares sql and caches it under key. */
  public PreparedStatement getPreparedStatement(String key, String sql) throws SQLException {
    PreparedStatement ps = connection.prepareStatement(sql);
    PreparedStatement wrapped = (PreparedStatement) Proxy.newProxyInstance(DBConnection.class.getClassLoader(),
        new Class<?>[] {PreparedStatement.class}, (proxy, method, args) -> {
          if (args != null && args.length > 1 && args[1] instanceof Boolean && method.getName().equals("setObject")) {
            args[1] = args[1].toString();
          }
          try {
            return method.invoke(ps, args);
          } catch (InvocationTargetException e) {
            throw e.getCause();
          }
        });
    PreparedStatement old = statements.put(key, wrapped);
    if (old != null) {
      old.close();
    }
    return wrapped;
  }

  public int executeUpdate(String sql) throws SQLException {
    try (Statement st = connection.createStatement()) {
      return st.executeUpdate(sql);
    }
  }

  /** The statement closes with the result set. */
  public ResultSet executeQuery(String sql) throws SQLException {
    Statement st = connection.createStatement();
    st.closeOnCompletion();
    return st.executeQuery(sql);
  }

  public boolean isClosed() {
    try {
      return connection.isClosed();
    } catch (SQLException e) {
      return true;
    }
  }

  /** Closes the statements and the connection. */
  public void disconnect() {
    for (PreparedStatement ps : statements.values()) {
      try {
        ps.close();
      } catch (SQLException e) {
        // closing anyway
      }
    }
    statements.clear();
    try {
      connection.close();
    } catch (SQLException e) {
      // already gone
    }
  }
}
