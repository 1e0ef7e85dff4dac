package nl.quarara.dwh.boadapters;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

import nl.quarara.dwh.db.ApplicationDBLevelManagerFactory;
import nl.quarara.dwh.db.ApplicationDBLevelPK;
import nl.quarara.dwh.db.Warehouse;
import nl.quarara.dwh.db.WarehouseDataBean;
import nl.quarara.dwh.db.WarehouseManager;
import nl.quarara.dwh.db.WarehouseManagerFactory;
import nl.quarara.dwh.db.WarehousePK;
import nl.quarara.dwh.db.impl.PersistenceMetaDataWarehouse;
import nl.quarara.jsql.DBData;
import nl.quarara.jsql.DBPersistenceManager;
import nl.quarara.jsql.DBTransaction;
import nl.quarara.jsql.ExecutableQuery;
import nl.quarara.jsql.QueryFactory;
import nl.quarara.jsql.exception.FinderException;
import nl.quarara.jsql.sql.ConnectionProvider;
import nl.quarara.jsql.sql.DBConnection;
import nl.quarara.jsql.sql.QueryTranslator;

public abstract class WarehouseBO extends BOAdapter
{
  /**
   * Business method to find the warehouse with the given ID.
   * @param applicationId The ID.
   * @param dbLevel The database level.
   * @return The warehouse. If not found, null is returned.
   */
  static public Warehouse get(String applicationId, String dbLevel) throws Exception
  {
    Warehouse result = null;
    try
    {
      WarehousePK key = new WarehousePK();
      key.setApplicationId(applicationId);
      key.setDBLevel(dbLevel);
      result = WarehouseManagerFactory.getInstance().findByPrimaryKey(key);
    }
    catch (FinderException e)
    {
      // result = null
    }
    return result;
  }
  
  /**
   * Search for the warehouses for the given application.
   * @param applicationId The applicationId
   * @return The collection of warehouses
   * @throws Exception
   */
  static public Collection<?> get(String applicationId) throws Exception
  {
    Collection<Warehouse> warehouses = new ArrayList<Warehouse>();
    String qry = "SELECT dBLevel FROM Warehouse WHERE applicationId = ? ORDER BY dBLevel";
    ConnectionProvider provider = DBPersistenceManager.getConnectionProvider(DBData.getDefaultDBData("dwh"));
    DBConnection connection = provider.getConnection();
    try
    {
      PreparedStatement query = connection.getPreparedStatement(WarehouseBO.class.getName() + ".get",
          QueryTranslator.translateObjectQuery(qry, PersistenceMetaDataWarehouse.getInstance(), provider));
      query.setString(1, applicationId);
      ResultSet dbLevels = query.executeQuery();
      while (dbLevels.next())
      {
        warehouses.add(get(applicationId, dbLevels.getString(1)));
      }
    }
    finally
    {
      provider.returnConnection(connection);
    }
    return warehouses;
  }
  
  /**
   * Find the highest database level for an application.
   * @param applicationId The application ID
   * @return [0] = The highest database level, empty string if none was found, [1] = The description of that database level.
   * @throws Exception
   */
  static public String[] getHighestDBLevelFor(String applicationId) throws Exception
  {
    String[] dbLevel =  { "", "" };
    String qry = "SELECT MAX( dBLevel ) FROM Warehouse WHERE applicationId = ?";
    ConnectionProvider provider = DBPersistenceManager.getConnectionProvider(DBData.getDefaultDBData("dwh"));
    DBConnection connection = provider.getConnection();
    try
    {
      PreparedStatement max = connection.getPreparedStatement(WarehouseBO.class.getName() + ".getHighestDBLevelFor",
          QueryTranslator.translateObjectQuery(qry, PersistenceMetaDataWarehouse.getInstance(), provider));
      max.setString(1, applicationId);
      ResultSet maxRslt = max.executeQuery();
      if (maxRslt.next())
      {
        dbLevel[0] = maxRslt.getString(1) == null ? "" : maxRslt.getString(1);
      }
    }
    finally
    {
      provider.returnConnection(connection);
    }
    if (dbLevel[0].length() > 0)
    {
      ApplicationDBLevelPK key = new ApplicationDBLevelPK();
      key.setApplicationId(applicationId);
      key.setDBLevel(dbLevel[0]);
      dbLevel[1] = ApplicationDBLevelManagerFactory.getInstance().findByPrimaryKey(key).getDescription();
    }
    return dbLevel;
  }
  
  static public Collection<?> getWarehouses(Map<?,?> map) throws Exception
  {
    ExecutableQuery query = QueryFactory.create(Warehouse.class);
    query.setCacheable(true);
    addOrdering(query, map, "applicationId");
    return WarehouseManagerFactory.getInstance().getCollection(query);
  }
  
  /**
   * Business method to create a warehouse.
   * @param description The description.
   * @return An array of objects: [0] = The created object, [1] = The exception key, if an error occured.
   */
  static public Object[] create(String description) throws Exception
  {
    Object[] result = new Object[2];
    WarehouseManager manager = WarehouseManagerFactory.getInstance();
    WarehouseDataBean bean = new WarehouseDataBean();
    bean.setDescription(description);
    boolean alreadyActive = beginTransaction();
    DBTransaction dbTransaction = DBPersistenceManager.getCurrentTransaction();
    try
    {
      result[0] = manager.create(bean);
      commitTransaction(alreadyActive);
    }
    catch (Exception e)
    {
      result[1] = investigate(e, dbTransaction);
    }
    return result;
  }
  
  /**
   * Business method to update a warehouse.
   * @param warehouse The warehouse to update.
   * @param description The new description.
   * @return The exception key, if an error occured.
   */
  static public String update(Warehouse warehouse, String description) throws Exception
  {
    boolean alreadyActive = beginTransaction();
    DBTransaction dbTransaction = DBPersistenceManager.getCurrentTransaction();
    try
    {
      warehouse.setDescription(description);
      commitTransaction(alreadyActive);
      return null;
    }
    catch (Exception e)
    {
      return investigate(e, dbTransaction);
    }
  }
  
  /**
   * Business method to delete a warehouse.
   * @param warehouse The warehouse to delete.
   * @return The exception key, if an error occured.
   */
  static public String delete(Warehouse warehouse) throws Exception
  {
    try
    {
      warehouse.delete();
      return null;
    }
    catch (Exception e)
    {
      return investigate(e, null);
    }
  }
}
