package nl.quarara.dwh.boadapters;

import java.util.Collection;

import nl.quarara.dwh.db.Application;
import nl.quarara.dwh.db.ApplicationManagerFactory;
import nl.quarara.dwh.db.Link;
import nl.quarara.dwh.db.LinkManagerFactory;
import nl.quarara.dwh.db.LinkPK;
import nl.quarara.jsql.ExecutableQuery;
import nl.quarara.jsql.QueryFactory;
import nl.quarara.jsql.exception.FinderException;

public abstract class LinkBO extends BOAdapter
{
  /**
   * Business method to find the link with the given primary key
   * @param key The link primary key
   * @return An array of objects: [0] = The found object, if any, [1] = The exception key, if an error occured.
   */
  public static Object[] get(LinkPK key) throws Exception
  {
    Object[] result = new Object[2];
    try
    {
      result[0] = LinkManagerFactory.getInstance().findByPrimaryKey(key);
    }
    catch (FinderException e)
    {
      result[1] = "key_not_found";
    }
    return result;
  }
  
  /**
   * Business method to get a collection of links for the given application.
   * @param applicationId The application id to filter on
   * @return A collection of links.
   */
  public static Collection get(String applicationId) throws Exception
  {
    ExecutableQuery query = QueryFactory.create(Link.class);
    query.setCacheable(true);
    query.setFilter("applicationId='" + applicationId + "'");
    query.setOrdering("datalib");
    return LinkManagerFactory.getInstance().getCollection(query);
  }

  public static Application getLinkApplication(Link link) throws Exception
  {
    return ApplicationManagerFactory.getInstance().findByPrimaryKey(link.getApplicationId());
  }
}
