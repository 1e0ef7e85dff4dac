package nl.quarara.dwh.boadapters;

import java.util.Collection;
import java.util.Map;

import nl.quarara.dwh.db.Application;
import nl.quarara.dwh.db.ApplicationDBLevel;
import nl.quarara.dwh.db.ApplicationDataBean;
import nl.quarara.dwh.db.ApplicationManager;
import nl.quarara.dwh.db.ApplicationManagerFactory;
import nl.quarara.jsql.DBPersistenceManager;
import nl.quarara.jsql.DBTransaction;
import nl.quarara.jsql.ExecutableQuery;
import nl.quarara.jsql.FreeQuery;
import nl.quarara.jsql.QueryFactory;
import nl.quarara.jsql.exception.FinderException;

public abstract class ApplicationBO extends BOAdapter
{
  /**
   * Business method to find the application with the given ID.
   * @param id The ID.
   * @return The application. If not found, null is returned.
   */
  static public Application get(String id) throws Exception
  {
    Application result = null;
    try
    {
      result = ApplicationManagerFactory.getInstance().findByPrimaryKey(id);
    }
    catch (FinderException e)
    {
      // result = null
    }
    return result;
  }
  
  static public Collection getApplications(Map map) throws Exception
  {
    ExecutableQuery query = QueryFactory.create(Application.class);
    query.setCacheable(true);
    addOrdering(query, map, "id");
    return ApplicationManagerFactory.getInstance().getCollection(query);
  }
  
  /**
   * Business method to create an application.
   * @param id The ID.
   * @param description The description.
   * @return An array of objects: [0] = The created object, [1] = The exception key, if an error occured.
   */
  static public Object[] create(String id, String description) throws Exception
  {
    Object[] result = new Object[2];
    ApplicationManager manager = ApplicationManagerFactory.getInstance();
    ApplicationDataBean bean = new ApplicationDataBean();
    bean.setId(id);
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
   * Business method to update an application.
   * @param application The application to update.
   * @param description The new description.
   * @return The exception key, if an error occured.
   */
  static public String update(Application application, String description) throws Exception
  {
    boolean alreadyActive = beginTransaction();
    DBTransaction dbTransaction = DBPersistenceManager.getCurrentTransaction();
    try
    {
      application.setDescription(description);
      commitTransaction(alreadyActive);
      return null;
    }
    catch (Exception e)
    {
      return investigate(e, dbTransaction);
    }
  }
  
  /**
   * Business method to delete an application.
   * @param application The application to delete.
   * @return The exception key, if an error occured.
   */
  static public String delete(Application application) throws Exception
  {
    try
    {
      application.delete();
      return null;
    }
    catch (Exception e)
    {
      return investigate(e, null);
    }
  }
  
  /**
   * Business method to find out if there are database levels defined for the given application.
   * @param application The application.
   * @return Are there database levels defined?
   */
  static public boolean hasDBLevels(Application application) throws Exception
  {
    String filter = "SELECT * FROM ApplicationDBLevel WHERE applicationId = '" + application.getId() + "'";
    FreeQuery qry = QueryFactory.createFreeQuery(ApplicationDBLevel.class,  filter);
    return qry.getCollection().size() > 0;
  }
}
