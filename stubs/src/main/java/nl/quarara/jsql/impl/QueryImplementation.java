/*
 * Stand-in for the in-house persistence framework jsql (nl.quarara.jsql), which can't be had here.
 * Every query: bound to a manager or a business-object interface or to none (then to the manager
 * that executes it), or a free SQL query on an interface. Filters, orderings and free SQL are
 * written in business-object and Java field names (QueryTranslator). Queries that know only their
 * interface run on the "dwh" database through <pkg>.impl.<Name>Manager_Impl.getInstance() and
 * translate with <pkg>.impl.PersistenceMetaData<Name>.getInstance().
 */
package nl.quarara.jsql.impl;

import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import nl.quarara.jsql.DBData;
import nl.quarara.jsql.DBPersistenceManager;
import nl.quarara.jsql.ExecutableQuery;
import nl.quarara.jsql.FreeQuery;
import nl.quarara.jsql.sql.BusinessObjectManager;
import nl.quarara.jsql.sql.ConnectionProvider;
import nl.quarara.jsql.sql.DBConnection;
import nl.quarara.jsql.sql.PersistenceMetaData;
import nl.quarara.jsql.sql.QueryTranslator;

public class QueryImplementation implements ExecutableQuery, FreeQuery {
  private static final short RAW = 1;
  private final Class boInterface;
  private final BusinessObjectManager manager;
  private final boolean free;
  private final String sql;
  private String filter, ordering;
  private int maxObjects;

  public QueryImplementation(Class boInterface, BusinessObjectManager manager, String filter, String ordering, int maxObjects) {
    this(boInterface, manager, false, null);
    this.filter = filter;
    this.ordering = ordering;
    this.maxObjects = maxObjects;
  }

  private QueryImplementation(Class boInterface, BusinessObjectManager manager, boolean free, String sql) {
    this.boInterface = boInterface;
    this.manager = manager;
    this.free = free;
    this.sql = sql;
  }

  /** A query in SQL on boInterface's names; null SQL means all rows. */
  public static QueryImplementation createFree(Class boInterface, String sql) {
    return new QueryImplementation(boInterface, null, true, sql);
  }

  public int getMaxObjects() {
    return maxObjects;
  }

  public void setMaxObjects(int maxObjects) {
    this.maxObjects = maxObjects;
  }

  public void setFilter(String filter) {
    this.filter = filter;
  }

  public void setOrdering(String ordering) {
    this.ordering = ordering;
  }

  /** Nothing is cached (see nl.quarara.jsql.Cache). */
  public void setCacheable(boolean cacheable) {
  }

  /** Runs the query through mgr; the result as BusinessObjectManager.getResult gives it for mode. */
  public Object execute(BusinessObjectManager mgr, short mode) throws Exception {
    if (free) {
      return run(mgr, mode);
    }
    ConnectionProvider p = mgr.getConnectionProvider();
    PersistenceMetaData pmd = mgr.getPersistenceMetaData();
    StringBuilder sb = new StringBuilder("SELECT * FROM ").append(p.getPrefix()).append(pmd.getTableName(p));
    if (filter != null && filter.trim().length() > 0) {
      sb.append(" WHERE ").append(QueryTranslator.translateObjectQuery(filter, pmd, p));
    }
    if (ordering != null && ordering.trim().length() > 0) {
      sb.append(" ORDER BY ").append(QueryTranslator.translateObjectQuery(ordering, pmd, p));
    }
    return run(mgr, p, sb.toString(), mode);
  }

  public Collection getCollection() throws Exception {
    return (Collection) run(null, (short) -1);
  }

  public Object getFirstObject() throws Exception {
    int max = maxObjects;
    maxObjects = 1;
    try {
      return run(null, (short) 0);
    } finally {
      maxObjects = max;
    }
  }

  public Object[][] getResultArray() throws Exception {
    return (Object[][]) run(null, RAW);
  }

  /** Runs on the given manager, the bound one, or the interface's. */
  private Object run(BusinessObjectManager mgr, short mode) throws Exception {
    if (mgr == null) {
      mgr = manager;
    }
    if (mgr == null && mode != RAW) {
      if (boInterface == null) {
        throw new IllegalStateException("Query is bound to no business object");
      }
      mgr = (BusinessObjectManager) implClass("Manager_Impl", "").getMethod("getInstance").invoke(null);
    }
    if (!free) {
      return execute(mgr, mode);
    }
    PersistenceMetaData pmd = mgr != null ? mgr.getPersistenceMetaData()
        : (PersistenceMetaData) implClass("", "PersistenceMetaData").getMethod("getInstance").invoke(null);
    ConnectionProvider p = mgr != null ? mgr.getConnectionProvider()
        : DBPersistenceManager.getConnectionProvider(DBData.getDefaultDBData("dwh"));
    String s = sql == null || sql.trim().length() == 0 ? "SELECT * FROM " + p.getPrefix() + pmd.getTableName(p)
        : QueryTranslator.translateObjectQuery(sql, pmd, p);
    return run(mode == RAW ? null : mgr, p, s, mode);
  }

  private Class implClass(String suffix, String prefix) throws ClassNotFoundException {
    Package pkg = boInterface.getPackage();
    String name = (pkg == null ? "" : pkg.getName() + ".") + "impl." + prefix + boInterface.getSimpleName() + suffix;
    return Class.forName(name, true, boInterface.getClassLoader());
  }

  private Object run(BusinessObjectManager mgr, ConnectionProvider p, String s, short mode) throws Exception {
    DBConnection dbc = p.getConnection();
    try (Statement st = dbc.getConnection().createStatement()) {
      if (maxObjects > 0) {
        st.setMaxRows(maxObjects);
      }
      ResultSet rs = st.executeQuery(s);
      if (mgr != null) {
        return mgr.getResult(rs, mode);
      }
      int n = rs.getMetaData().getColumnCount();
      List<Object[]> rows = new ArrayList<>();
      while (rs.next()) {
        Object[] row = new Object[n];
        for (int i = 0; i < n; i++) {
          row[i] = rs.getObject(i + 1);
        }
        rows.add(row);
      }
      return rows.toArray(new Object[0][]);
    } finally {
      p.returnConnection(dbc);
    }
  }
}
