/*
 * Manages persistence of VariableValue records, which are identified by a five-part key (schedule
 * id, application id, variable id, warehouse lib, datalib), with one manager per DBData. Lookups
 * check the shared DBPersistenceManager cache first and only then run SQL, and every row read from
 * a result set goes through getBusinessObject, so each key maps to one cached object. SQL is built
 * from PersistenceMetaData names resolved per ConnectionProvider, and the prepared statements are
 * kept on the connection under fixed string keys. Query results come back as single objects,
 * collections, list iterators or DOM trees, and the static metadata at the end describes the
 * fields to generic callers.
 */
package nl.quarara.dwh.db.impl;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.ListIterator;

import nl.quarara.dwh.db.VariableValue;
import nl.quarara.dwh.db.VariableValueDataBean;
import nl.quarara.dwh.db.VariableValueManager;
import nl.quarara.dwh.db.VariableValuePK;
import nl.quarara.jeelog.Log;
import nl.quarara.jsql.AtomicDBTransaction;
import nl.quarara.jsql.BusinessObject_Impl;
import nl.quarara.jsql.Cache;
import nl.quarara.jsql.DBConfig;
import nl.quarara.jsql.DBData;
import nl.quarara.jsql.DBPersistenceManager;
import nl.quarara.jsql.Query;
import nl.quarara.jsql.QueryFactory;
import nl.quarara.jsql.exception.FinderException;
import nl.quarara.jsql.exception.JSQLException;
import nl.quarara.jsql.exception.RemoveException;
import nl.quarara.jsql.impl.ArrayListImpl;
import nl.quarara.jsql.impl.ListIteratorImpl;
import nl.quarara.jsql.impl.QueryImplementation;
import nl.quarara.jsql.sql.AttributeAccessor;
import nl.quarara.jsql.sql.BusinessObjectManager;
import nl.quarara.jsql.sql.ConnectionProvider;
import nl.quarara.jsql.sql.DBConnection;
import nl.quarara.jsql.sql.PersistenceMetaData;
import nl.quarara.jsql.sql.QueryTranslator;
import nl.quarara.vegas.ExecutableQuery;
import nl.quarara.vegas.meta.AttributeMeta;
import nl.quarara.vegas.meta.impl.FieldMetaImpl;

import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Document;
import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class VariableValueManager_Impl extends BusinessObjectManager implements VariableValueManager
{

   /**
    * Application name that the no-argument getInstance() uses to look up the default DBData.
    */
   private final static String APPLICATION = "dwh";

   private static DOMImplementation domImplementation = DBConfig.getDOMImplementation();

   private static AttributeAccessor generalAccessor = new AttributeAccessor();

   private static boolean verbose = Log.debug();

   /**
    * Maps attribute names such as "ScheduleId" to the table and column names of a given provider;
    * every SQL statement and every column read in this class is built through it.
    */
   private static PersistenceMetaData pmd =
         PersistenceMetaDataVariableValue.getInstance();

   /**
    * Registry of managers keyed by DBData, so each DBData gets exactly one manager; Hashtable
    * matches keys through DBData's equals and hashCode.
    */
   private static Hashtable instances = new Hashtable();
   private DBData dbd;

   private VariableValueManager_Impl(DBData dbData)
   {
      dbd = dbData;
   }

   /**
    * Delegates to getInstance(DBData), so repeated calls for the default data of "dwh" return the
    * same manager.
    */
   public static VariableValueManager getInstance()
   {
      return getInstance(DBData.getDefaultDBData(APPLICATION));
   }

   /**
    * Synchronized so that two threads asking for the same DBData cannot both miss the lookup and
    * register two different managers; a null DBData is rejected before the lookup.
    */
   public static synchronized VariableValueManager getInstance(DBData dbd)
   {
      if (dbd == null)
      {
         throw new IllegalArgumentException("Tried to instantiate a Manager it DBData = null!");
      }
      VariableValueManager_Impl inst = (VariableValueManager_Impl) instances.get(dbd);
      if (inst == null)
      {
         inst = new VariableValueManager_Impl(dbd);
         instances.put(dbd, inst);
      }
      return inst;
   }

   public DBData getDBData()
   {
      return dbd;
   }

   /**
    Creates a new VariableValue instance
    @param bean VariableValueDataBean
    @return new VariableValue instance
    **/

   @Override
   public VariableValue create(VariableValueDataBean bean) throws Exception
   {
      // The object is built from the bean and then stored through assureStorage; any failure there
      // propagates and no object is returned.
      VariableValue_Impl impl = new VariableValue_Impl(dbd, bean);
      impl.assureStorage();
      return impl;
   }

   /**
    Creates a new VariableValue instance
    @param _scheduleId int
    @param _applicationId String
    @param _variableId String
    @param _warehouseLib String
    @param _datalib String
    @return new VariableValue instance
    **/

   @Override
   public VariableValue create(int _scheduleId, String _applicationId, String _variableId, String _warehouseLib, String _datalib) throws Exception
   {
      // Same as the bean variant but takes the key fields one by one, so the new record gets only
      // its key and no value.
      VariableValue_Impl obj = new VariableValue_Impl(dbd, _scheduleId, _applicationId, _variableId, _warehouseLib, _datalib);
      obj.assureStorage();
      return obj;
   }

   /**
    * Reads the five key columns of the current row into a new key, so the caller must have
    * positioned the result set with next() first.
    */
   private VariableValuePK getPK(ResultSet rs) throws Exception
   {
      ConnectionProvider provider = getConnectionProvider();
      provider.getDBMapping();
      VariableValuePK inst = new VariableValuePK();
      inst.setScheduleId(rs.getInt(pmd.getFieldName("ScheduleId", provider)));
      inst.setApplicationId(rs.getString(pmd.getFieldName("ApplicationId", provider)));
      inst.setVariableId(rs.getString(pmd.getFieldName("VariableId", provider)));
      inst.setWarehouseLib(rs.getString(pmd.getFieldName("WarehouseLib", provider)));
      inst.setDatalib(rs.getString(pmd.getFieldName("Datalib", provider)));
      return inst;
   }

   /**
    Returns an VariableValue instance if key is known, otherwise a new object with specified key
    @param key VariableValuePK
    @return VariableValue instance
    **/

   @Override
   public VariableValue findOrCreate(VariableValuePK key) throws Exception
   {
      // A FinderException from the lookup, whether from a missing row or raised as "Key not
      // found", is taken to mean the key is absent, and a new record is created from the key's
      // five parts; other exceptions propagate.
      VariableValue obj;
      try
      {
         obj = findByPrimaryKey(key);
      }
      catch (FinderException e)
      {
         obj = create(key.getScheduleId(), key.getApplicationId(), key.getVariableId(), key.getWarehouseLib(), key.getDatalib());
      }
      return obj;
   }

   /**
    Adds an Object to the database
    @param inst VariableValueDataBean
    **/

   @Override
   public void add(VariableValueDataBean inst) throws Exception
   {
      // Same storage path as create(bean), but the new object is not returned to the caller.
      VariableValue_Impl impl = new VariableValue_Impl(dbd, inst);
      impl.assureStorage();
   }

   /**
    Delete an instance from database by primary key
    @param key VariableValuePK
    **/

   @Override
   public void removeByPrimaryKey(VariableValuePK key) throws Exception
   {
      ConnectionProvider provider = getConnectionProvider();
      provider.getDBMapping();
      // Looked up before the delete so that it can be passed to an atomic transaction and removed
      // from the cache afterwards; it is null when the record was never cached.
      VariableValue cachedObject = getCachedObjectByPrimaryKey(key);
      DBConnection dbc;
      // Inside an AtomicDBTransaction the delete runs on the connection the transaction ties to
      // the object being updated; otherwise a pooled connection is used.
      if (provider instanceof AtomicDBTransaction)
         dbc = ((AtomicDBTransaction) provider).getConnectionForUpdate((BusinessObject_Impl) cachedObject);
      else
         dbc = provider.getConnection();
      String pskey = "nl.quarara.dwh.db.VariableValue.removeByPrimaryKey";
      try
      {
         PreparedStatement prep = dbc.getPreparedStatement(pskey);
         // The statement is created once per connection and then found again under pskey; the
         // placeholders stay in the same order as the setX calls below.
         if (prep == null)
         {
            prep = dbc.getPreparedStatement(pskey, " DELETE FROM "
                  + provider.getPrefix() + pmd.getTableName(provider) + " WHERE "
                  + pmd.getFieldName("ScheduleId", provider) + "=? AND "
                  + pmd.getFieldName("ApplicationId", provider) + "=? AND "
                  + pmd.getFieldName("VariableId", provider) + "=? AND "
                  + pmd.getFieldName("WarehouseLib", provider) + "=? AND "
                  + pmd.getFieldName("Datalib", provider) + "=?");
         }
         prep.setInt(1, key.getScheduleId());
         prep.setString(2, key.getApplicationId());
         prep.setString(3, key.getVariableId());
         prep.setString(4, key.getWarehouseLib());
         prep.setString(5, key.getDatalib());
         // executeUpdate returns the number of deleted rows, and zero means no row matched the
         // key, which is reported as a RemoveException; the finally block still returns the
         // connection.
         int x = prep.executeUpdate();
         if (x == 0)
            throw new RemoveException("Key not found");
         // The cache entry is dropped only after a successful delete, so later lookups cannot
         // return a removed record.
         if (cachedObject != null)
         {
            DBPersistenceManager.removeFromCache(cachedObject);
         }
      }
      catch (SQLException e)
      {
         // Only SQL errors that are not already JSQLExceptions are logged; all of them are
         // rethrown unchanged.
         if (! (e instanceof JSQLException))
               Log.error(e.getMessage());
         throw e;
      }
      finally
      {
         provider.returnConnection(dbc);
      }
   }

   /**
    Find an instance by its primary key
    @param key VariableValuePK
    @return VariableValue instance when found
    **/

   @Override
   public VariableValue findByPrimaryKey(VariableValuePK key) throws Exception
   {
      // see if object is already in cache
      VariableValue variableValue = getCachedObjectByPrimaryKey(key);
      // A cache hit skips the database entirely, so a cached object is returned even if its row
      // was changed or deleted outside this manager.
      if (variableValue != null)
      {
         return variableValue;
      }

      // getResultSet returns the set already on its first row, so getBusinessObject reads that row
      // without calling next() again.
      ResultSet rs = null;
      try
      {
         rs = getResultSet(key);

         // fill a VariableValue_Impl instance with the contents of rs and return it
         return (VariableValue) getBusinessObject(rs);
      }
      finally
      {
         // Closing the wrapped result set also returns its connection to the provider, so this
         // close must run even when building the object fails.
         if (rs != null)
            try
            {
               rs.close();
            }
            catch (Exception e)
            {
               Log.error(e.getMessage());
            }
      }
   }

   /**
    * Runs the primary-key SELECT and returns the result set positioned on the matching row; it
    * throws FinderException when there is no such row.
    */
   public ResultSet getResultSet(VariableValuePK key) throws Exception
   {
      ResultSet rs = null;
      String pskey = "nl.quarara.dwh.db.VariableValue.findByPrimaryKey1";
      ConnectionProvider provider = getConnectionProvider();
      provider.getDBMapping();
      DBConnection dbc = provider.getConnection();
      try
      {
         PreparedStatement prep = dbc.getPreparedStatement(pskey);
         if (prep == null)
         {
            prep = dbc.getPreparedStatement(pskey,
                  " SELECT *"
                  + "  FROM " + provider.getPrefix() + pmd.getTableName(provider)
                  + " WHERE "
                  + pmd.getFieldName("ScheduleId", provider) + "=? AND "
                  + pmd.getFieldName("ApplicationId", provider) + "=? AND "
                  + pmd.getFieldName("VariableId", provider) + "=? AND "
                  + pmd.getFieldName("WarehouseLib", provider) + "=? AND "
                  + pmd.getFieldName("Datalib", provider) + "=?");
         }
         prep.setInt(1, key.getScheduleId());
         prep.setString(2, key.getApplicationId());
         prep.setString(3, key.getVariableId());
         prep.setString(4, key.getWarehouseLib());
         prep.setString(5, key.getDatalib());
         prep.executeQuery();
         rs = prep.getResultSet();
         // The next() call both checks that the row exists and advances onto it, which callers
         // rely on.
         if (rs.next() == false)
         {
            throw new FinderException("Key not found");
         }
         // The connection goes back to the provider when the caller closes the result set.
         rs = ResultSetHelper.returnConnectionOnClose(rs, provider, dbc);
         // The connection is handed off with the wrapped result set, and clearing dbc keeps the
         // finally block from returning it a second time.
         dbc = null;
      }
      catch (SQLException e)
      {
         if (! (e instanceof JSQLException))
               Log.error(e.getMessage());
         throw e;
      }
      finally
      {
         // Only reached with a non-null dbc on failure paths, such as the not-found case, where
         // the connection has to go back to the provider here.
         if (dbc != null)
            provider.returnConnection(dbc);
      }
      return rs;
   }

   /**
    * Returns null when caching is off or the key is not cached, so callers treat null as a miss.
    */
   public VariableValue getCachedObjectByPrimaryKey(VariableValuePK key) throws Exception
   {
      Cache cache = DBPersistenceManager.getCache();
      if (cache == null)
      {
         return null;
      }
      // The cache key is a fixed prefix, the DB id and the five key parts joined without
      // separators; for example, DB id 3 and key (7, "AB", "V1", "W", "D") give
      // "-1522925950_37ABV1WD". getBusinessObject builds the same string from row values, and the
      // two must stay in the same form or lookups will miss.
      Object o = cache.get(new String("-1522925950_" + dbd.getDBId()
                                      + key.getScheduleId()
                                      + key.getApplicationId()
                                      + key.getVariableId()
                                      + key.getWarehouseLib()
                                      + key.getDatalib()));
      return (VariableValue) o;
   }

   @Override
   public ConnectionProvider getConnectionProvider() throws Exception
   {
      return DBPersistenceManager.getConnectionProvider(dbd);
   }

   @Override
   public PersistenceMetaData getPersistenceMetaData()
   {
      return pmd;
   }

   /**
    Allows general update statement with specified set part and where Clause.
    @param setClause - set part of SQL
    @param whereClause - where clause, specified in terms of business interface.
    @return number of objects updated
    */
   @Override
   public int generalUpdate(String setClause, String whereClause) throws Exception
   {
      ConnectionProvider provider = getConnectionProvider();
      provider.getDBMapping();
      DBConnection dbc = provider.getConnection();
      try
      {
         // The set clause and the where clause are joined and translated as one string, so both
         // must use business attribute names that QueryTranslator maps to columns through pmd; the
         // return value is the JDBC update count.
         String update = "UPDATE " + provider.getPrefix()
                         + pmd.getTableName(provider) + " SET "
                         + QueryTranslator.translateObjectQuery(setClause + " WHERE " + whereClause, pmd, provider);
         // Runs on a plain connection and leaves the cache alone, so any cached objects keep their
         // old values after this update.
         return dbc.executeUpdate(update);
      }
      catch (SQLException e)
      {
         Log.error(e.getMessage());
         throw e;
      }
      finally
      {
         provider.returnConnection(dbc);
      }
   }

   /**
    Allows general delete statement with specified where clause.
    @param whereClause - where clause, specified in terms of business interface.
    @return number of objects deleted
    */
   @Override
   public int generalDelete(String whereClause) throws Exception
   {
      ConnectionProvider provider = getConnectionProvider();
      provider.getDBMapping();
      DBConnection dbc = provider.getConnection();
      try
      {
         // Translates the where clause from attribute names to column names; rows deleted this way
         // stay in the cache if they were cached.
         String delete = "DELETE FROM " + provider.getPrefix()
                         + pmd.getTableName(provider)
                         + " WHERE "
                         + QueryTranslator.translateObjectQuery(whereClause, pmd, provider);
         return dbc.executeUpdate(delete);
      }
      catch (SQLException e)
      {
         Log.error(e.getMessage());
         throw e;
      }
      finally
      {
         provider.returnConnection(dbc);
      }
   }

   /**
    Executes the query limited to one object.
    @param query Query implementation with custom tags for translation
    @return VariableValue the first object instance that matches the query
    */
   @Override
   public VariableValue getFirstObject(Query query) throws Exception
   {
      // A null query is replaced with an empty one from QueryFactory.
      if (query == null)
         query = QueryFactory.create();
      // The caller's limit is saved, forced to 1 for this call and restored in finally, so a query
      // that is reused keeps its own limit even when execute throws.
      int prevMax = query.getMaxObjects();
      query.setMaxObjects(1);
      try
      {
         // The query is executed with result code 0, and its result is cast to a single
         // VariableValue.
         return (VariableValue) ( (QueryImplementation) query).execute(
               this,
               (short) 0);
      }
      catch (Exception e)
      {
         throw e;
      }
      finally
      {
         query.setMaxObjects(prevMax);
      }
   }

   /**
    Allows execution of custom translator tags.
    @param query Query implementation with custom tags for translation
    @return Collection all object instances that match query value
    */
   @Override
   public Collection getCollection(Query query) throws Exception
   {
      if (query == null)
      {
         // A null query is replaced by a default one built for this manager with 1000 as its last
         // argument; the list, document and fragment variants below do the same.
         query = QueryFactory.create(this, null, null, 1000);
      }
      QueryImplementation queryImpl = (QueryImplementation) query;
      // Result code -1 goes with a Collection cast; each public Query method here pairs its own
      // negative code with the type it casts to.
      return (Collection) queryImpl.execute(this, (short) -1);
   }

   public ListIterator getListIterator(Query query) throws Exception
   {
      if (query == null)
      {
         query = QueryFactory.create(this, null, null, 1000);
      }
      QueryImplementation queryImpl = (QueryImplementation) query;
      return (ListIterator) queryImpl.execute(this, (short) -2);
   }

   @Override
   public Document getDocument(Query query) throws Exception
   {
      if (query == null)
      {
         query = QueryFactory.create(this, null, null, 1000);
      }
      QueryImplementation queryImpl = (QueryImplementation) query;
      return (Document) queryImpl.execute(this, (short) -3);
   }

   @Override
   public DocumentFragment getDocumentFragment(Query query) throws Exception
   {
      if (query == null)
      {
         query = QueryFactory.create(this, null, null, 1000);
      }
      QueryImplementation queryImpl = (QueryImplementation) query;
      return (DocumentFragment) queryImpl.execute(this, (short) -4);
   }

   @Override
   public java.util.ArrayList getDocumentFragmentArrayList(Query query) throws Exception
   {
      if (query == null)
      {
         query = QueryFactory.create(this, null, null, 1000);
      }
      QueryImplementation queryImpl = (QueryImplementation) query;
      return (ArrayList) queryImpl.execute(this, (short) -5);
   }

   @Override
   protected Collection getCollection(ResultSet rs) throws Exception
   {
      // Walks every remaining row; each row goes through getBusinessObject, so objects already in
      // the cache are reused instead of being rebuilt.
      ArrayList result = new ArrayListImpl();
      while (rs.next())
      {
         result.add(getBusinessObject(rs));
      }
      return result;
   }

   @Override
   protected Document getDocument(ResultSet resultSet) throws Exception
   {
      // The document has a root element "data" with an empty namespace, and each row becomes one
      // "variablevalue" child of it.
      Document document = domImplementation.createDocument("", "data", null);
      Element root = document.getDocumentElement();
      collectResultElements(resultSet, root, getConnectionProvider());
      return document;
   }

   @Override
   protected DocumentFragment getDocumentFragment(ResultSet resultSet) throws Exception
   {
      // A throwaway "data" document exists only to own the fragment; the fragment holds one
      // "variablevalue" element per row.
      Document document = domImplementation.createDocument("", "data", null);
      DocumentFragment documentFragment = document.createDocumentFragment();

      collectResultElements(resultSet, documentFragment, getConnectionProvider());
      return documentFragment;
   }

   @Override
   protected java.util.ArrayList getDocumentFragmentArrayList(ResultSet resultSet) throws Exception
   {
      ConnectionProvider provider = getConnectionProvider();
      // All fragments share this single owner document, so they can be imported or appended into
      // it without adoption.
      Document document = domImplementation.createDocument("", "data", null);

      ArrayList arrayList = new ArrayListImpl();

      // Each row gets its own fragment with one "variablevalue" element, so the list has one entry
      // per row and is empty for an empty result.
      while (resultSet.next())
      {
         DocumentFragment documentFragment = document.createDocumentFragment();
         Node rec = documentFragment.appendChild(document.createElement("variablevalue"));
         addBOFieldsToElement(resultSet, rec, provider);
         arrayList.add(documentFragment);
      }
      return arrayList;
   }

   @Override
   protected ListIterator getListIterator(ResultSet rs) throws Exception
   {
      // ListIterator.add leaves the cursor after each inserted element, so once all rows are added
      // the pointer is reset to 0 and iteration starts at the first object.
      ListIterator result = new ListIteratorImpl();
      while (rs.next())
      {
         result.add(getBusinessObject(rs));
      }
      ( (ListIteratorImpl) result).pointer = 0;
      return result;
   }

   @Override
   protected Object getBusinessObject(ResultSet rs) throws Exception
   {
      Cache cache = DBPersistenceManager.getCache();
      // With caching off every row becomes a new object, and identical rows yield separate
      // instances.
      if (cache != null)
      {
         ConnectionProvider provider = getConnectionProvider();
         // The key is built from the raw column values in the same form as
         // getCachedObjectByPrimaryKey, so a row and a key lookup for the same record hit the same
         // entry.
         Object o = cache.get(new String("-1522925950_" + dbd.getDBId()
                                         + rs.getObject(pmd.getFieldName("ScheduleId", provider))
                                         + rs.getObject(pmd.getFieldName("ApplicationId", provider))
                                         + rs.getObject(pmd.getFieldName("VariableId", provider))
                                         + rs.getObject(pmd.getFieldName("WarehouseLib", provider))
                                         + rs.getObject(pmd.getFieldName("Datalib", provider))));
         if (o != null)
         {
            // found in cache
            return o;
         }
      }
      // New objects are registered through DBPersistenceManager.cache, and the value it returns is
      // what is handed back.
      return DBPersistenceManager.cache(createBusinessObject(rs));
   }

   private Object createBusinessObject(ResultSet rs) throws Exception
   {
      // The constructor reads the current row, so the result set must already be positioned on it.
      return new VariableValue_Impl(dbd, rs);
   }

   private void collectResultElements(ResultSet rs, Node root, ConnectionProvider provider) throws Exception
   {

      Document doc = root.getOwnerDocument();
      while (rs.next())
      {
         // Appends to root whether it is the document element or a fragment, using root's owner
         // document to create the nodes.
         Node rec = root.appendChild(doc.createElement("variablevalue"));
         addBOFieldsToElement(rs, rec, provider);
      }
   }

   /**
    * Writes the current row's six columns as child elements of rec; a null value, or one that is
    * blank after trimming, produces no element at all.
    */
   public static void addBOFieldsToElement(ResultSet rs, Node rec, ConnectionProvider provider) throws Exception
   {
      provider.getDBMapping();
      Document doc = rec.getOwnerDocument();
      Object o = null;
      String s = null;
      // scheduleId is written as a text node from the string form of its value; a schedule id of 0
      // gives "0", which is not empty, so its element is still written.
      if ( (o = rs.getObject(pmd.getFieldName("ScheduleId", provider))) != null && (s = String.valueOf(o).trim()).length() > 0)
      {
         rec.appendChild(doc.createElement("scheduleid")).appendChild(doc.createTextNode(s));
      }
      // Text columns are trimmed and wrapped in CDATA, so "  AB " becomes <applicationid> holding
      // CDATA "AB".
      if ( (s = rs.getString(pmd.getFieldName("ApplicationId", provider))) != null && (s = s.trim()).length() > 0)
      {
         rec.appendChild(doc.createElement("applicationid")).appendChild(doc.createCDATASection(s));
      }
      if ( (s = rs.getString(pmd.getFieldName("VariableId", provider))) != null && (s = s.trim()).length() > 0)
      {
         rec.appendChild(doc.createElement("variableid")).appendChild(doc.createCDATASection(s));
      }
      if ( (s = rs.getString(pmd.getFieldName("WarehouseLib", provider))) != null && (s = s.trim()).length() > 0)
      {
         rec.appendChild(doc.createElement("warehouselib")).appendChild(doc.createCDATASection(s));
      }
      if ( (s = rs.getString(pmd.getFieldName("Datalib", provider))) != null && (s = s.trim()).length() > 0)
      {
         rec.appendChild(doc.createElement("datalib")).appendChild(doc.createCDATASection(s));
      }
      // value is not part of the key but is exported the same way as the key text columns.
      if ( (s = rs.getString(pmd.getFieldName("Value", provider))) != null && (s = s.trim()).length() > 0)
      {
         rec.appendChild(doc.createElement("value")).appendChild(doc.createCDATASection(s));
      }
   }

   public ExecutableQuery getExecutableQuery()
   {
      return QueryFactory.create(this);
   }

   /**
    * Attribute names of the five key parts, in the same order as the SQL placeholders and the
    * cache key.
    */
   final static String[] keys =
         new String[]
         {
         "scheduleId",
         "applicationId",
         "variableId",
         "warehouseLib",
         "datalib"
   };

   public String[] getKeyNames()
   {
      return keys;
   }

   /**
    * One metadata entry per attribute, giving the five key fields followed by value; scheduleId is
    * the only entry typed Integer.TYPE with kind "number", and the others are String "text"
    * fields.
    */
   final static AttributeMeta[] attributes = {
         new FieldMetaImpl(
         "scheduleId",
         "Label.schedule-id",
         "Label.schedule-id-short",
         "Label.schedule-id-description",
         "number",
         Integer.TYPE,
         5, 0, "0", "false", "false", "false", "",
         true,
         false,
         null,
         null
   ),
         new FieldMetaImpl(
         "applicationId",
         "Label.application-id",
         "Label.application-id-short",
         "Label.application-id-description",
         "text",
         String.class,
         3, 0, null, "false", "false", "false", "mixed",
         false,
         false,
         null,
         null
   ),
         new FieldMetaImpl(
         "variableId",
         "Label.variable-id",
         "Label.variable-id-short",
         "Label.variable-id-description",
         "text",
         String.class,
         10, 0, null, "false", "false", "false", "mixed",
         false,
         false,
         null,
         null
   ),
         new FieldMetaImpl(
         "warehouseLib",
         "Label.warehouse-lib",
         "Label.warehouse-lib-short",
         "Label.warehouse-lib-description",
         "text",
         String.class,
         10, 0, null, "false", "false", "false", "mixed",
         false,
         false,
         null,
         null
   ),
         new FieldMetaImpl(
         "datalib",
         "Label.datalib",
         "Label.datalib-short",
         "Label.datalib-description",
         "text",
         String.class,
         10, 0, null, "false", "false", "false", "mixed",
         false,
         false,
         null,
         null
   ),
         new FieldMetaImpl(
         "value",
         "Label.value",
         "Label.value-short",
         "Label.value-description",
         "text",
         String.class,
         999, 0, null, "false", "false", "false", "mixed",
         false,
         false,
         null,
         null
   )


   };

   public AttributeMeta[] getAttributes()
   {
      return attributes;
   }

   public java.lang.Class getClassType()
   {
      return nl.quarara.dwh.db.VariableValue.class;
   }

   /**
    * Both the name field and the description field point to datalib.
    */
   public String getNameField()
   {
      return "datalib";
   }

   public String getDescriptionField()
   {
      return "datalib";
   }

   public String getTextKey()
   {
      return "Label.variable-value";
   }

   public String getTextKeyShort()
   {
      return "Label.variable-value-short";
   }

   public String getTextKeyDescription()
   {
      return "Label.variable-value-description";
   }

   public AttributeMeta getAttribute(String name)
   {
      // Linear scan for an exact, case-sensitive match on the attribute name; a null name or an
      // unknown name gives null.
      if ( (attributes != null) && (name != null))
      {
         for (int i = 0; i < attributes.length; i++)
         {
            if (name.equals(attributes[i].getName()))
            {
               return attributes[i];
            }
         }
         return null;
      }
      return null;
   }

}
