/*
 * Maps rows of the ScheduleHeader table, keyed by the single int column ScheduleId, to
 * ScheduleHeader objects, DOM XML and field metadata for one DBData. Key lookups try the
 * DBPersistenceManager cache first, using key text made of a fixed prefix, the DB id and the key.
 * On a miss, getResultSet opens the row, and its connection stays with that result set until
 * findByPrimaryKey closes it. Query-based reads hand a Query to QueryImplementation.execute with a
 * short mode code and cast the result to the wanted form. The protected ResultSet overloads turn
 * rows into lists, iterators and DOM elements. Table and column names come from pmd for the
 * current provider, with the provider's prefix before the table name.
 */
package nl.quarara.dwh.db.impl;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.ListIterator;

import nl.quarara.dwh.db.ScheduleHeader;
import nl.quarara.dwh.db.ScheduleHeaderDataBean;
import nl.quarara.dwh.db.ScheduleHeaderManager;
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

/**
 * One manager exists per DBData, kept in the static instances table; every query and cache key
 * below is scoped to that DBData.
 */
public class ScheduleHeaderManager_Impl extends BusinessObjectManager implements ScheduleHeaderManager
{
  /**
   * Passed to DBData.getDefaultDBData by the no-argument getInstance, so that call always yields
   * the manager for this application's default database.
   */
  private static final String APPLICATION = "dwh";
  /**
   * Shared by all managers of this class; each XML method asks it for a fresh document whose root
   * element is "data", so results from separate calls never share a document.
   */
  private static DOMImplementation domImplementation = DBConfig.getDOMImplementation();
  @SuppressWarnings("unused")
  private static AttributeAccessor generalAccessor = new AttributeAccessor();
  @SuppressWarnings("unused")
  private static boolean verbose = Log.debug();
  /**
   * Resolves attribute names such as "ScheduleId" to the table's column names for a given
   * provider, so the same code serves providers with different mappings.
   */
  private static PersistenceMetaData pmd = PersistenceMetaDataScheduleHeader.getInstance();

  /**
   * Raw table from DBData to manager, read and written only inside the synchronized getInstance,
   * so concurrent callers with equal DBData keys get one shared manager.
   */
  private static Hashtable instances = new Hashtable();
  /**
   * Set once in the constructor; it selects the connection provider, forms part of every cache key
   * and is handed to each new ScheduleHeader_Impl.
   */
  private DBData dbd;
  private ScheduleHeaderManager_Impl(DBData dbData)
  {
    this.dbd = dbData;
  }
  public static ScheduleHeaderManager getInstance()
  {
    return getInstance(DBData.getDefaultDBData(APPLICATION));
  }
  /**
   * Returns the registered manager for dbd or creates and registers one. A null dbd is rejected
   * here with IllegalArgumentException rather than reaching Hashtable.get, which would throw
   * NullPointerException.
   */
  public static synchronized ScheduleHeaderManager getInstance(DBData dbd)
  {
    if (dbd == null)
      throw new IllegalArgumentException("Tried to instantiate a Manager it DBData = null!");
    ScheduleHeaderManager_Impl inst = (ScheduleHeaderManager_Impl) instances.get(dbd);
    if (inst == null)
    {
      inst = new ScheduleHeaderManager_Impl(dbd);
      instances.put(dbd, inst);
    }
    return inst;
  }
  public DBData getDBData() {return dbd;}
  /**
   * The object is returned only after assureStorage completes, so an exception there leaves the
   * caller with no object.
   */
  public ScheduleHeader create(ScheduleHeaderDataBean bean) throws Exception
  {
    ScheduleHeader_Impl impl = new ScheduleHeader_Impl(dbd,bean);
    impl.assureStorage();
    return impl;
  }
  /**
   * Same path as create(bean), but the object starts from the key alone; any other fields are
   * whatever ScheduleHeader_Impl sets for that constructor.
   */
  public ScheduleHeader create(int _scheduleId) throws Exception
  {
    ScheduleHeader_Impl obj = new ScheduleHeader_Impl(dbd, _scheduleId);
    obj.assureStorage();
    return obj;
  }
  /**
   * Reads ScheduleId from the row rs is currently on, so rs must already be positioned on a row;
   * the column name is resolved for the current provider.
   */
  private int getPK(ResultSet rs) throws Exception
  {
    ConnectionProvider provider = getConnectionProvider();
    provider.getDBMapping();
    return rs.getInt(pmd.getFieldName("ScheduleId", provider));
  }
  /**
   * Falls back to create only on FinderException, which means no row matches.
   */
  public ScheduleHeader findOrCreate(int key) throws Exception
  {
    ScheduleHeader obj;
    try
    {
      obj = findByPrimaryKey(key);
    }
    catch (FinderException e) { // return newly created object
      // Only a lookup that found no row ends up here; any other exception from findByPrimaryKey,
      // such as an SQLException, propagates and nothing is created.
      obj = create(key);
    }
    return obj;
  }
  /**
   * Same steps as create(bean), but the stored object is not returned to the caller.
   */
  public void add(ScheduleHeaderDataBean inst) throws Exception
  {
    ScheduleHeader_Impl impl = new ScheduleHeader_Impl(dbd,inst);
    impl.assureStorage();
  }
  /**
   * Deletes the one row with this ScheduleId through a prepared statement kept on the connection.
   * The cached object is evicted only after at least one row was deleted, and the connection is
   * returned on every path.
   */
  public void removeByPrimaryKey(int key) throws Exception
  {
    DBConnection dbc;
    ConnectionProvider provider = getConnectionProvider();
    provider.getDBMapping();
    // The cached object (may be null) lets an AtomicDBTransaction pick its update connection.
    ScheduleHeader cachedObject = getCachedObjectByPrimaryKey(key);
    if (provider instanceof AtomicDBTransaction)
      dbc = ((AtomicDBTransaction)provider).getConnectionForUpdate( (BusinessObject_Impl) cachedObject);
    else
      dbc = provider.getConnection();
    // Names the statement on the connection; the DELETE text is built only when this connection
    // has none stored under that name yet, and later calls reuse it.
    String pskey = "nl.quarara.dwh.db.ScheduleHeader.removeByPrimaryKey";
    try
    {
      PreparedStatement prep = dbc.getPreparedStatement(pskey);
      if(prep == null)
      {
        prep = dbc.getPreparedStatement(pskey," DELETE FROM " + provider.getPrefix() + pmd.getTableName(provider) 
          + " WHERE "
          + pmd.getFieldName("ScheduleId", provider)+"=?");
      }
      prep.setInt(1, key);
      int x = prep.executeUpdate();
      // With no row deleted, the RemoveException is thrown before the cache step, so a cached
      // object for a missing key stays cached.
      if (x == 0)
        throw new RemoveException("Key not found");
      if (cachedObject != null)
        DBPersistenceManager.removeFromCache(cachedObject);
    }
    catch (SQLException e)
    {
      // The instanceof test shows JSQLException is a kind of SQLException; those are rethrown
      // without logging, while other SQL errors are logged first and then rethrown unchanged.
      if (!(e instanceof JSQLException))
        Log.error(e.getMessage());
      throw e;
    }
    finally
    {
      provider.returnConnection(dbc);
    }
  }
  /**
   * Unboxes the key, so a null Integer throws NullPointerException before any cache or database
   * access.
   */
  public ScheduleHeader findByPrimaryKey(Integer key) throws Exception
  {
    return findByPrimaryKey(key.intValue());
  }
  /**
   * A cache hit returns without touching the database. On a miss, getResultSet leaves rs on the
   * matching row, getBusinessObject builds and caches the object from it, and closing rs in
   * finally hands the connection back through the proxy. Close errors are only logged, so an
   * object already built is still returned.
   */
  public ScheduleHeader findByPrimaryKey(int key) throws Exception
  {
    ScheduleHeader scheduleHeader = getCachedObjectByPrimaryKey(key);
    if (scheduleHeader != null)
      return scheduleHeader;
  
    ResultSet rs = null;
    try
    {
      rs = getResultSet(key);
      return (ScheduleHeader)getBusinessObject(rs);
    }
    finally
    {
      // rs stays null when getResultSet throws; in that case getResultSet has already returned its
      // own connection, so nothing is closed here.
      if (rs != null)
      {
        try {rs.close();} catch (Exception e) {Log.error(e.getMessage());}
      }
    }
  }
  /**
   * The ResultSet is returned already on the matching row (FinderException if none); the caller
   * closes it.
   */
  public ResultSet getResultSet(Integer key) throws Exception
  {
    ResultSet rs = null;
    String pskey = "nl.quarara.dwh.db.ScheduleHeader.findByPrimaryKey1";
    ConnectionProvider provider = getConnectionProvider();
    provider.getDBMapping();
    DBConnection dbc = provider.getConnection();
    try
    {
      PreparedStatement prep = dbc.getPreparedStatement(pskey);
  
      if (prep == null)
      {
        prep = dbc.getPreparedStatement(pskey," SELECT * "
          + " FROM " + provider.getPrefix() + pmd.getTableName(provider) + " WHERE "
           + pmd.getFieldName("ScheduleId", provider)+"=?");
      }
      // The Integer key is unboxed here; a null key throws NullPointerException, and the finally
      // block still returns the connection.
      prep.setInt(1, key);
      prep.executeQuery();
      rs = prep.getResultSet();
      // When no row matches, dbc is still set, so the finally block returns the connection before
      // the FinderException reaches the caller.
      if (!rs.next())
      {
        throw new FinderException("Key not found");
      }
      // The connection goes back to the provider when the caller closes the result set.
      rs = ResultSetHelper.returnConnectionOnClose(rs, provider, dbc);
      // Clearing dbc moves ownership of the connection to the proxy; without it, the finally block
      // would return the connection while rs is still open.
      dbc = null;
    }
    catch (SQLException e)
    {
      if (!(e instanceof JSQLException))
        Log.error(e.getMessage());
      throw e;
    }
    finally
    {
      if (dbc != null)
        provider.returnConnection(dbc);
    }
    return rs;
  }
  /**
   * Returns null both when no cache is configured and when nothing is stored under the key. For DB
   * id 3 and key 42 the lookup text is the prefix followed by 342.
   */
  public ScheduleHeader getCachedObjectByPrimaryKey(int key) throws Exception
  {
    Cache cache = DBPersistenceManager.getCache();
    if (cache == null) return null;
    // Same text as ScheduleHeader_Impl.hashCode and getBusinessObject: prefix, DB id, key values.
    Object o = cache.get(new String("1596921719_" + dbd.getDBId() + 
        key));
    return ((ScheduleHeader)o);
  }
  /**
   * Looked up anew on each call, so every database method uses whatever provider
   * DBPersistenceManager currently holds for dbd.
   */
  public ConnectionProvider getConnectionProvider() throws Exception
  {
    return DBPersistenceManager.getConnectionProvider(dbd);
  }
  public PersistenceMetaData getPersistenceMetaData() {return pmd;}
  /**
   * setClause and whereClause are joined into one object-query text and translated together by
   * QueryTranslator with pmd and the provider. The cache is not touched, so objects already cached
   * keep the values they were read with. Returns what dbc.executeUpdate reports.
   */
  public int generalUpdate(String setClause, String whereClause) throws Exception
  {
    ConnectionProvider provider = getConnectionProvider();
    provider.getDBMapping();
    DBConnection dbc = provider.getConnection();
    try
    {
      String update = "UPDATE "+provider.getPrefix()+pmd.getTableName(provider)+" SET "+
          QueryTranslator.translateObjectQuery(setClause+" WHERE "+whereClause,pmd,provider);
      return dbc.executeUpdate(update);
    }
    catch (SQLException e)
    {
      // Unlike removeByPrimaryKey, every SQLException is logged here, including JSQLException,
      // before it is rethrown.
      Log.error(e.getMessage());  throw e;
    }
    finally
    {
      provider.returnConnection(dbc);
    }
  }
  /**
   * Translates whereClause the same way as generalUpdate and runs the DELETE directly; cached
   * objects for the removed rows are not evicted.
   */
  public int generalDelete(String whereClause) throws Exception
  {
    ConnectionProvider provider = getConnectionProvider();
    provider.getDBMapping();
    DBConnection dbc = provider.getConnection();
    try
    {
      String delete = "DELETE FROM "+provider.getPrefix()+pmd.getTableName(provider)+" WHERE "+
          QueryTranslator.translateObjectQuery(whereClause,pmd,provider);
      return dbc.executeUpdate(delete);
    }
    catch (SQLException e)
    {
      Log.error(e.getMessage());  throw e;
    }
    finally
    {
      provider.returnConnection(dbc);
    }
  }
  public ScheduleHeader getFirstObject(Query query) throws Exception
  {
    if (query == null)
    {
      query = QueryFactory.create();
    }
    // Limited to one object for this call only; the caller's limit is restored in finally.
    int prevMax = query.getMaxObjects();
    query.setMaxObjects(1);
    try
    {
      // Mode 0 yields a single object, which is cast to ScheduleHeader.
      return (ScheduleHeader)((QueryImplementation)query).execute(this, (short) 0) ;
    }
    catch( Exception e)
    {
      throw e;
    }
    finally
    {
      query.setMaxObjects(prevMax);
    }
  }
  /**
   * With a null query, a default query bound to this manager is built; mode -1 yields a Collection
   * of ScheduleHeader objects.
   */
  public Collection getCollection(Query query) throws Exception
  {
    if (query == null)
    {
      query = QueryFactory.create(this,null,null, 1000);
    }
    QueryImplementation queryImpl = (QueryImplementation)query;
    return (Collection)queryImpl.execute(this, (short) -1);
  }
  /**
   * Same defaulting as getCollection; mode -2 yields a ListIterator.
   */
  public ListIterator getListIterator(Query query) throws Exception
  {
    if (query == null)
    {
      query = QueryFactory.create(this,null,null, 1000);
    }
    QueryImplementation queryImpl = (QueryImplementation)query;
    return (ListIterator)queryImpl.execute(this, (short) -2);
  }
  /**
   * Mode -3 yields a whole DOM Document.
   */
  public Document getDocument(Query query) throws Exception
  {
    if (query == null)
    {
      query = QueryFactory.create(this,null,null,1000);
    }
    QueryImplementation queryImpl = (QueryImplementation)query;
    return (Document)queryImpl.execute(this, (short) -3);
  }
  /**
   * Mode -4 yields a DocumentFragment.
   */
  public DocumentFragment getDocumentFragment(Query query) throws Exception
  {
    if (query == null)
    {
      query = QueryFactory.create(this,null,null,1000);
    }
    QueryImplementation queryImpl = (QueryImplementation)query;
    return (DocumentFragment)queryImpl.execute(this, (short) -4);
  }
  /**
   * Mode -5 yields an ArrayList of DocumentFragments.
   */
  public ArrayList getDocumentFragmentArrayList(Query query) throws Exception
  {
    if (query == null)
    {
      query = QueryFactory.create(this,null,null,1000);
    }
    QueryImplementation queryImpl = (QueryImplementation)query;
    return (ArrayList)queryImpl.execute(this, (short) -5);
  }
  //******************* Protected methods *******************************************************************************//
  protected Collection getCollection(ResultSet rs) throws Exception
  {
    // Reads from the current cursor position to the end, adding one cached or new object per row;
    // an empty result gives an empty list. rs is left open for its owner to close.
    ArrayList result = new ArrayListImpl();
    while (rs.next())
      result.add(getBusinessObject(rs));
    return result;
  }
  /**
   * The root "data" element receives one "scheduleheader" child per remaining row; with no rows
   * the document holds only the empty root.
   */
  protected Document getDocument(ResultSet resultSet) throws Exception
  {
    Document document = domImplementation.createDocument("","data",null);    
    Element root = document.getDocumentElement();    
    collectResultElements(resultSet, root, getConnectionProvider());
    return document;
  }
  /**
   * The fragment belongs to a fresh document but is not attached to it; to insert it into a
   * different document, the caller must first import or adopt it, as DOM requires.
   */
  protected DocumentFragment getDocumentFragment(ResultSet resultSet) throws Exception
  {
    Document d = domImplementation.createDocument("","data",null);
    DocumentFragment df = d.createDocumentFragment();
    collectResultElements(resultSet,df,getConnectionProvider());
    return df;
  }
  /**
   * Each row becomes its own fragment holding one "scheduleheader" element, and all fragments
   * share one owner document, so they can be combined without importing.
   */
  protected ArrayList getDocumentFragmentArrayList(ResultSet resultSet) throws Exception
  {
    ConnectionProvider provider = getConnectionProvider();
    Document d = domImplementation.createDocument("","data",null);
    ArrayList arrayList = new ArrayListImpl();
    while(resultSet.next())
    {
      DocumentFragment df = d.createDocumentFragment();
      Node rec = df.appendChild(d.createElement("scheduleheader"));
      addBOFieldsToElement(resultSet,rec,provider);
      arrayList.add(df);
    }
    return arrayList;
  }
  /**
   * Filled like getCollection; pointer is reset to 0 after the adds so that iteration starts at
   * the first object.
   */
  protected ListIterator getListIterator(ResultSet rs) throws Exception
  {
    ListIterator result = new ListIteratorImpl();
    while (rs.next())
      result.add(getBusinessObject(rs));
    ((ListIteratorImpl)result).pointer = 0;
    return result;
  }
  /**
   * Looks up the cache with the same key text as getCachedObjectByPrimaryKey, with the key read
   * from the current row. On a miss, the new object passes through DBPersistenceManager.cache, and
   * its return value is what callers receive.
   */
  protected Object getBusinessObject(ResultSet rs) throws Exception
  {
    Cache cache = DBPersistenceManager.getCache();
    if (cache != null)
    {
      ConnectionProvider provider = getConnectionProvider();
      Object o = cache.get(new String("1596921719_" + dbd.getDBId() + 
              rs.getObject(pmd.getFieldName("ScheduleId", provider))
              ));
      if (o != null)
        return o;
    }
    return DBPersistenceManager.cache(createBusinessObject(rs));
  }
  /**
   * Reads the current row into a new ScheduleHeader_Impl bound to this manager's dbd.
   */
  private Object createBusinessObject(ResultSet rs) throws Exception
  {
    return new ScheduleHeader_Impl(dbd, rs);
  }
  /**
   * root may be a document element or a fragment; new elements come from root's owner document, so
   * they can be appended without importing.
   */
  private void collectResultElements(ResultSet rs, Node root, ConnectionProvider provider) throws Exception
  {
    Node rec;
    Document doc = root.getOwnerDocument();
    while (rs.next())
    {
      rec = root.appendChild(doc.createElement("scheduleheader"));
      addBOFieldsToElement(rs,rec,provider);
    }
  }
  /**
   * Static and public, so other code can render a row with any provider; rs must be on a row.
   * Element names are the lowercase attribute names.
   */
  public static void addBOFieldsToElement(ResultSet rs, Node rec, ConnectionProvider provider) throws Exception
  {
    provider.getDBMapping();
    Document doc = rec.getOwnerDocument();
    Object o = null;
    String s = null;
    // Null or blank values produce no element; text is trimmed and wrapped in CDATA.
    if ( (o = rs.getObject(pmd.getFieldName("ScheduleId", provider))) != null && (s=String.valueOf(o).trim()).length()>0)
      rec.appendChild(doc.createElement("scheduleid")).appendChild(doc.createTextNode(s));
    if ( (s = rs.getString(pmd.getFieldName("Description", provider))) != null && (s=s.trim()).length()>0)
      rec.appendChild(doc.createElement("description")).appendChild(doc.createCDATASection(s));
    if ( (s = rs.getString(pmd.getFieldName("State", provider))) != null && (s=s.trim()).length()>0)
      rec.appendChild(doc.createElement("state")).appendChild(doc.createCDATASection(s));
    if ( (s = rs.getString(pmd.getFieldName("Cron", provider))) != null && (s=s.trim()).length()>0)
      rec.appendChild(doc.createElement("cron")).appendChild(doc.createCDATASection(s));
    // The timestamp goes in as plain text in whatever form String.valueOf gives for the driver's
    // object.
    if ( (o = rs.getObject(pmd.getFieldName("LastRuntime", provider))) != null && (s=String.valueOf(o).trim()).length()>0)
      rec.appendChild(doc.createElement("lastruntime")).appendChild(doc.createTextNode(s));
  }
  //**** Meta data. ************************************************************************************
  public ExecutableQuery getExecutableQuery() {return QueryFactory.create(this);}
  /**
   * Key attribute names, in the order the key is bound into the SQL.
   */
  final static String[] keys = {
    "scheduleId"    };
  public String[] getKeyNames() {return keys;}
  /**
   * One metadata entry per attribute, in the same order as the XML elements; getAttribute scans
   * this array.
   */
  final static AttributeMeta[] attributes = {
    new FieldMetaImpl("scheduleId","Label.schedule-id","Label.schedule-id-short","Label.schedule-id-description","number",int.class,5,0,"0","false","false","false","",true,false,null,null),
    new FieldMetaImpl("description","Label.description","Label.description-short","Label.description-description","text",java.lang.String.class,30,0,null,"false","false","false","mixed",false,false,null,null),
    new FieldMetaImpl("state","Label.state","Label.state-short","Label.state-description","text",java.lang.String.class,1,0,null,"false","false","false","mixed",false,false,null,null),
    new FieldMetaImpl("cron","Label.cron","Label.cron-short","Label.cron-description","text",java.lang.String.class,255,0,null,"false","false","false","mixed",false,false,null,null),
    new FieldMetaImpl("lastRuntime","Label.last-runtime","Label.last-runtime-short","Label.last-runtime-description","timestamp",java.sql.Timestamp.class,0,0,null,"false","false","false","",false,false,null,null),
  };
  public AttributeMeta[] getAttributes() {return attributes;}
  public Class getClassType() {return ScheduleHeader.class;}
  /**
   * Both the name field and the description field point to the key attribute.
   */
  public String getNameField() {return "scheduleId";}
  public String getDescriptionField() {return "scheduleId";}
  /**
   * The text keys are label identifiers looked up elsewhere, not display text.
   */
  public String getTextKey() {return "Label.schedule-header";}
  public String getTextKeyShort() {return "Label.schedule-header-short";}
  public String getTextKeyDescription() {return "Label.schedule-header-description";}
  /**
   * Linear, case-sensitive match on the attribute name, so "ScheduleId" returns null while
   * "scheduleId" finds the first entry; a null name returns null.
   */
  public AttributeMeta getAttribute(String name)
  {
    if (attributes == null || name == null)
      return null;
    for (int i=0; i < attributes.length; i++)
      if (name.equals(attributes[i].getName()))
        return attributes[i];
    return null;
  }
}
