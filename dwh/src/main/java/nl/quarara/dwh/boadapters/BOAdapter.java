package nl.quarara.dwh.boadapters;

import java.sql.SQLException;
import java.util.Iterator;
import java.util.Map;

import nl.quarara.jsql.DBPersistenceManager;
import nl.quarara.jsql.DBTransaction;
import nl.quarara.jsql.ExecutableQuery;
import nl.quarara.jsql.exception.DeletedException;
import nl.quarara.jsql.exception.FinderException;
import nl.quarara.jsql.exception.RemoveException;
import nl.quarara.jsql.exception.UpdateException;
import nl.quarara.jeelog.Log;

/**
 * Base of the business-object adapters: transaction bracket, error keys and ordering.
 */
public abstract class BOAdapter
{
  /**
   * Starts a transaction on the "dwh" database unless one is active.
   * @return true when a transaction was already active
   */
  static public boolean beginTransaction() throws Exception
  {
    DBTransaction transaction = DBPersistenceManager.getCurrentTransaction();
    if (transaction != null && transaction.isActive())
    {
      return true;
    }
    DBPersistenceManager.beginTransaction();
    return false;
  }

  /**
   * Commits the transaction that beginTransaction started; an outer one is left to its owner.
   */
  static public void commitTransaction(boolean alreadyActive) throws Exception
  {
    if (!alreadyActive)
    {
      DBPersistenceManager.getCurrentTransaction().commit();
    }
  }

  /**
   * Rolls the transaction back (if any) and maps the exception to a message key.
   */
  static public String investigate(Exception e, DBTransaction transaction)
  {
    try
    {
      if (transaction != null && transaction.isActive())
      {
        transaction.rollback();
      }
    }
    catch (Exception rollbackException)
    {
      Log.error(rollbackException);
    }
    if (e instanceof FinderException || e instanceof RemoveException)
    {
      return "key_not_found";
    }
    if (e instanceof UpdateException)
    {
      return "modified_by_other_user";
    }
    if (e instanceof DeletedException)
    {
      return "deleted_by_other_user";
    }
    if (e instanceof SQLException && "23505".equals(((SQLException) e).getSQLState()))
    {
      return "duplicate_key";
    }
    Log.error(e);
    return e.getMessage() != null ? e.getMessage() : e.toString();
  }

  /**
   * Orders the query by the map's fields (value "ascending"/"descending" or null), else by defaultField.
   */
  static public void addOrdering(ExecutableQuery query, Map<?, ?> map, String defaultField)
  {
    StringBuffer ordering = new StringBuffer();
    if (map != null)
    {
      for (Iterator<?> i = map.entrySet().iterator(); i.hasNext();)
      {
        Map.Entry<?, ?> entry = (Map.Entry<?, ?>) i.next();
        ordering.append(ordering.length() > 0 ? "," : "").append(entry.getKey());
        if (entry.getValue() != null)
        {
          ordering.append(' ').append(entry.getValue());
        }
      }
    }
    query.setOrdering(ordering.length() > 0 ? ordering.toString() : defaultField);
  }
}
