package nl.quarara.dwh.db.impl;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.sql.ResultSet;

import nl.quarara.jsql.sql.ConnectionProvider;
import nl.quarara.jsql.sql.DBConnection;

/**
 * Result sets of the managers' key lookups, which keep their connection until they are closed.
 */
final class ResultSetHelper
{
  private ResultSetHelper()
  {
  }

  // rs, whose close also hands dbc back to the provider. Until then no other caller gets dbc
  // and runs the statement of rs again, which would close rs before it is read.
  static ResultSet returnConnectionOnClose(ResultSet rs, ConnectionProvider provider, DBConnection dbc)
  {
    return (ResultSet) Proxy.newProxyInstance(ResultSet.class.getClassLoader(), new Class[] {ResultSet.class},
        (proxy, method, args) -> {
          boolean release = method.getName().equals("close") && !rs.isClosed();
          try
          {
            return method.invoke(rs, args);
          }
          catch (InvocationTargetException e)
          {
            throw e.getCause();
          }
          finally
          {
            if (release)
              provider.returnConnection(dbc);
          }
        });
  }
}
