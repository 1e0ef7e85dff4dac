/*
 * Manages persistent WarehouseSection records for one database configuration, with one manager per
 * DBData handed out by getInstance. Lookups by the four-part key (applicationId, dBLevel, action,
 * section) check the shared DBPersistenceManager cache first and otherwise run a prepared SELECT,
 * turning each row into a WarehouseSection_Impl that is then cached. Deletes by key and free-form
 * update or delete clauses go straight to the table on a connection borrowed from the
 * ConnectionProvider and handed back in a finally block. Query-based reads pass a mode code to
 * QueryImplementation.execute, and the protected ResultSet methods turn rows into objects,
 * iterators or DOM trees. Static arrays describe the key names and the attribute metadata.
 */
package nl.quarara.dwh.db.impl;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.ListIterator;

import nl.quarara.dwh.db.WarehouseSection;
import nl.quarara.dwh.db.WarehouseSectionDataBean;
import nl.quarara.dwh.db.WarehouseSectionManager;
import nl.quarara.dwh.db.WarehouseSectionPK;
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

public class WarehouseSectionManager_Impl extends BusinessObjectManager implements WarehouseSectionManager
{
  /**
   * Application name used to look up the default DBData when getInstance is called without one.
   */
  private static final String APPLICATION = "dwh";
  /**
   * One shared DOM implementation builds every document and fragment created here.
   */
  private static DOMImplementation domImplementation = DBConfig.getDOMImplementation();
  @SuppressWarnings("unused")
  private static AttributeAccessor generalAccessor = new AttributeAccessor();
  @SuppressWarnings("unused")
  private static boolean verbose = Log.debug();
  /**
   * Maps logical attribute names such as "ApplicationId" to the table and column names for a given
   * provider; every SQL string and column read in this class goes through it.
   */
  private static PersistenceMetaData pmd = PersistenceMetaDataWarehouseSection.getInstance();

  /**
   * Holds one manager per DBData, keyed by the DBData's equals and hashCode; it is only read or
   * written inside the synchronized getInstance.
   */
  private static Hashtable instances = new Hashtable();
  /**
   * The configuration this manager serves; it is passed to every WarehouseSection_Impl, used to
   * find the connection provider and made part of every cache key.
   */
  private DBData dbd;
  private WarehouseSectionManager_Impl(DBData dbData)
  {
    this.dbd = dbData;
  }
  public static WarehouseSectionManager getInstance()
  {
    return getInstance(DBData.getDefaultDBData(APPLICATION));
  }
  /**
   * Synchronized so two threads asking for the same DBData cannot each build and store a separate
   * manager. A null DBData throws IllegalArgumentException instead of being used as a table key.
   */
  public static synchronized WarehouseSectionManager getInstance(DBData dbd)
  {
    if (dbd == null)
      throw new IllegalArgumentException("Tried to instantiate a Manager it DBData = null!");
    WarehouseSectionManager_Impl inst = (WarehouseSectionManager_Impl) instances.get(dbd);
    if (inst == null)
    {
      inst = new WarehouseSectionManager_Impl(dbd);
      instances.put(dbd, inst);
    }
    return inst;
  }
  public DBData getDBData() {return dbd;}
  /**
   * Builds the object from the bean and calls assureStorage on it before returning it; add does
   * the same but returns nothing.
   */
  public WarehouseSection create(WarehouseSectionDataBean bean) throws Exception
  {
    WarehouseSection_Impl impl = new WarehouseSection_Impl(dbd,bean);
    impl.assureStorage();
    return impl;
  }
  /**
   * Builds the object from the four key values alone, so any other fields keep whatever
   * WarehouseSection_Impl gives them.
   */
  public WarehouseSection create(String _applicationId, String _dBLevel, String _action, int _section) throws Exception
  {
    WarehouseSection_Impl obj = new WarehouseSection_Impl(dbd, _applicationId, _dBLevel, _action, _section);
  
    obj.assureStorage();
    return obj;
  
  }
  /**
   * Reads the four key columns of the row the result set is on now, using the provider's column
   * names; the setter order matches the key order used in the SQL below.
   */
  private WarehouseSectionPK getPK(ResultSet rs) throws Exception
  {
    ConnectionProvider provider = getConnectionProvider();
    provider.getDBMapping();
    WarehouseSectionPK inst = new WarehouseSectionPK();
    inst.setApplicationId(rs.getString(pmd.getFieldName("ApplicationId", provider)));
    inst.setDBLevel(rs.getString(pmd.getFieldName("DBLevel", provider)));
    inst.setAction(rs.getString(pmd.getFieldName("Action", provider)));
    inst.setSection(rs.getInt(pmd.getFieldName("Section", provider)));
    return inst;
  }
    /**
     * Only a FinderException, which getResultSet throws when no row matches, leads to creation;
     * any other failure propagates. A cached object is returned without touching the database.
     */
    public WarehouseSection findOrCreate(WarehouseSectionPK key) throws Exception {
    WarehouseSection obj;
    try
    {
      obj = findByPrimaryKey(key);
    }
    catch (FinderException e) { // return newly created object
      obj = create(key.getApplicationId(), key.getDBLevel(), key.getAction(), key.getSection());
    }
    return obj;
  }
  public void add(WarehouseSectionDataBean inst) throws Exception
  {
    WarehouseSection_Impl impl = new WarehouseSection_Impl(dbd,inst);
    impl.assureStorage();
  }
  /**
   * The cached object is looked up before the delete for two reasons: under an AtomicDBTransaction
   * it selects the connection tied to that object, and after a successful delete it is evicted so
   * later finds do not return a deleted record. It may be null and is passed on as such.
   */
  public void removeByPrimaryKey(WarehouseSectionPK key) throws Exception
  {
    DBConnection dbc;
    ConnectionProvider provider = getConnectionProvider();
    provider.getDBMapping();
    WarehouseSection cachedObject = getCachedObjectByPrimaryKey(key);
    if (provider instanceof AtomicDBTransaction)
      dbc = ((AtomicDBTransaction)provider).getConnectionForUpdate( (BusinessObject_Impl) cachedObject);
    else
      dbc = provider.getConnection();
    // The key names a statement stored on the connection; it is built only the first time.
    // Parameter positions must match the WHERE order: 1 ApplicationId, 2 DBLevel, 3 Action, 4
    // Section.
    String pskey = "nl.quarara.dwh.db.WarehouseSection.removeByPrimaryKey";
    try
    {
      PreparedStatement prep = dbc.getPreparedStatement(pskey);
      if(prep == null)
      {
        prep = dbc.getPreparedStatement(pskey," DELETE FROM " + provider.getPrefix() + pmd.getTableName(provider) 
          + " WHERE "
          + pmd.getFieldName("ApplicationId", provider)+"=? AND "
          + pmd.getFieldName("DBLevel", provider)+"=? AND "
          + pmd.getFieldName("Action", provider)+"=? AND "
          + pmd.getFieldName("Section", provider)+"=?");
      }
      prep.setString(1, key.getApplicationId());
      prep.setString(2, key.getDBLevel());
      prep.setString(3, key.getAction());
      prep.setInt(4, key.getSection());
      int x = prep.executeUpdate();
      // A zero row count means no record had this key; the cache is then left untouched.
      if (x == 0)
        throw new RemoveException("Key not found");
      if (cachedObject != null)
        DBPersistenceManager.removeFromCache(cachedObject);
    }
    catch (SQLException e)
    {
      // JSQLException instances are rethrown without logging; any other SQLException is logged
      // first and then rethrown.
      if (!(e instanceof JSQLException))
        Log.error(e.getMessage());
      throw e;
    }
    finally
    {
      // Runs on success and on every exception, so the borrowed connection always goes back to the
      // provider.
      provider.returnConnection(dbc);
    }
  }
  /**
   * A cache hit returns at once. Otherwise getResultSet positions on the matching row and
   * getBusinessObject converts and caches it. Closing the result set in finally also hands back
   * its connection through the wrapper set up in getResultSet.
   */
  public WarehouseSection findByPrimaryKey(WarehouseSectionPK key) throws Exception
  {
    WarehouseSection warehouseSection = getCachedObjectByPrimaryKey(key);
    if (warehouseSection != null)
      return warehouseSection;
  
    ResultSet rs = null;
    try
    {
      rs = getResultSet(key);
      return (WarehouseSection)getBusinessObject(rs);
    }
    finally
    {
      if (rs != null)
      {
        try {rs.close();} catch (Exception e) {Log.error(e.getMessage());}
      }
    }
  }
  /**
   * Returns a result set already advanced to the first matching row, so callers read the current
   * row and must not call next() first. The caller owns it and must close it to release the
   * connection.
   */
  public ResultSet getResultSet(WarehouseSectionPK key) throws Exception
  {
    ResultSet rs = null;
    String pskey = "nl.quarara.dwh.db.WarehouseSection.findByPrimaryKey1";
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
           + pmd.getFieldName("ApplicationId", provider)+"=? AND "
           + pmd.getFieldName("DBLevel", provider)+"=? AND "
           + pmd.getFieldName("Action", provider)+"=? AND "
           + pmd.getFieldName("Section", provider)+"=?");
      }
      prep.setString(1, key.getApplicationId());
      prep.setString(2, key.getDBLevel());
      prep.setString(3, key.getAction());
      prep.setInt(4, key.getSection());
      prep.executeQuery();
      rs = prep.getResultSet();
      // On no match, dbc is still set, so the finally block returns the connection before the
      // FinderException reaches the caller.
      if (!rs.next())
      {
        throw new FinderException("Key not found");
      }
      // The connection goes back to the provider when the caller closes the result set.
      rs = ResultSetHelper.returnConnectionOnClose(rs, provider, dbc);
      // Clearing dbc hands ownership of the connection to the wrapped result set, so the finally
      // block does not return a connection that is still in use.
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
   * The cache key is a fixed prefix, then the DB id, then the four key values joined with no
   * separator. For example, with key values "ABC", "PROD", "I" and 5, the part after the DB id is
   * "ABCPRODI5". getBusinessObject builds the same string from row values, so both paths find the
   * same entry. With no cache configured, null is returned.
   */
  public WarehouseSection getCachedObjectByPrimaryKey(WarehouseSectionPK key) throws Exception
  {
    Cache cache = DBPersistenceManager.getCache();
    if (cache == null) return null;
    Object o = cache.get(new String("1541209429_" + dbd.getDBId() + 
        key.getApplicationId()+key.getDBLevel()+key.getAction()+key.getSection()));
    return ((WarehouseSection)o);
  }
  public ConnectionProvider getConnectionProvider() throws Exception
  {
    return DBPersistenceManager.getConnectionProvider(dbd);
  }
  public PersistenceMetaData getPersistenceMetaData() {return pmd;}
  /**
   * The set and where clauses are in object-query terms; they are joined with " WHERE " and
   * translated together into column names, and the number of rows changed is returned. Unlike
   * removeByPrimaryKey, every SQLException is logged here.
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
      Log.error(e.getMessage());  throw e;
    }
    finally
    {
      provider.returnConnection(dbc);
    }
  }
  /**
   * Translates the where clause into column terms and returns the number of rows deleted; the
   * table prefix and name come from the provider.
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
  /**
   * Limits the query to one object for this call only; the finally block restores the caller's
   * previous limit, even on failure, so a reused query is not left capped. A null query is
   * replaced by a fresh default one.
   */
  public WarehouseSection getFirstObject(Query query) throws Exception
  {
    if (query == null)
    {
      query = QueryFactory.create();
    }
    int prevMax = query.getMaxObjects();
    query.setMaxObjects(1);
    try
    {
      return (WarehouseSection)((QueryImplementation)query).execute(this, (short) 0) ;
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
   * Each public query reader passes its own mode code to execute and casts the result to match: 0
   * for one object, -1 Collection, -2 ListIterator, -3 Document, -4 DocumentFragment, -5 ArrayList
   * of fragments. A null query is replaced by one built with this manager.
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
  public ListIterator getListIterator(Query query) throws Exception
  {
    if (query == null)
    {
      query = QueryFactory.create(this,null,null, 1000);
    }
    QueryImplementation queryImpl = (QueryImplementation)query;
    return (ListIterator)queryImpl.execute(this, (short) -2);
  }
  public Document getDocument(Query query) throws Exception
  {
    if (query == null)
    {
      query = QueryFactory.create(this,null,null,1000);
    }
    QueryImplementation queryImpl = (QueryImplementation)query;
    return (Document)queryImpl.execute(this, (short) -3);
  }
  public DocumentFragment getDocumentFragment(Query query) throws Exception
  {
    if (query == null)
    {
      query = QueryFactory.create(this,null,null,1000);
    }
    QueryImplementation queryImpl = (QueryImplementation)query;
    return (DocumentFragment)queryImpl.execute(this, (short) -4);
  }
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
    ArrayList result = new ArrayListImpl();
    while (rs.next())
      result.add(getBusinessObject(rs));
    return result;
  }
  /**
   * Produces a document whose root element is "data", with one "warehousesection" child per
   * remaining row.
   */
  protected Document getDocument(ResultSet resultSet) throws Exception
  {
    Document document = domImplementation.createDocument("","data",null);    
    Element root = document.getDocumentElement();    
    collectResultElements(resultSet, root, getConnectionProvider());
    return document;
  }
  protected DocumentFragment getDocumentFragment(ResultSet resultSet) throws Exception
  {
    // The fragment needs an owner document to create nodes, so a throwaway "data" document is
    // made; only the fragment is returned.
    Document d = domImplementation.createDocument("","data",null);
    DocumentFragment df = d.createDocumentFragment();
    collectResultElements(resultSet,df,getConnectionProvider());
    return df;
  }
  /**
   * Unlike getDocumentFragment, each row gets its own fragment; all of them share one owner
   * document.
   */
  protected ArrayList getDocumentFragmentArrayList(ResultSet resultSet) throws Exception
  {
    ConnectionProvider provider = getConnectionProvider();
    Document d = domImplementation.createDocument("","data",null);
    ArrayList arrayList = new ArrayListImpl();
    while(resultSet.next())
    {
      DocumentFragment df = d.createDocumentFragment();
      Node rec = df.appendChild(d.createElement("warehousesection"));
      addBOFieldsToElement(resultSet,rec,provider);
      arrayList.add(df);
    }
    return arrayList;
  }
  protected ListIterator getListIterator(ResultSet rs) throws Exception
  {
    ListIterator result = new ListIteratorImpl();
    while (rs.next())
      result.add(getBusinessObject(rs));
    ((ListIteratorImpl)result).pointer = 0;
    return result;
  }
  /**
   * Builds the same cache key as getCachedObjectByPrimaryKey, but from raw column objects; an
   * Integer section concatenates to the same digits as the int key. On a miss, the new object is
   * passed to DBPersistenceManager.cache, and the value that returns is what the caller gets.
   */
  protected Object getBusinessObject(ResultSet rs) throws Exception
  {
    Cache cache = DBPersistenceManager.getCache();
    if (cache != null)
    {
      ConnectionProvider provider = getConnectionProvider();
      Object o = cache.get(new String("1541209429_" + dbd.getDBId() + 
              rs.getObject(pmd.getFieldName("ApplicationId", provider))+rs.getObject(pmd.getFieldName("DBLevel", provider))+rs.getObject(pmd.getFieldName("Action", provider))+rs.getObject(pmd.getFieldName("Section", provider))
              ));
      if (o != null)
        return o;
    }
    return DBPersistenceManager.cache(createBusinessObject(rs));
  }
  private Object createBusinessObject(ResultSet rs) throws Exception
  {
    return new WarehouseSection_Impl(dbd, rs);
  }
  private void collectResultElements(ResultSet rs, Node root, ConnectionProvider provider) throws Exception
  {
    Node rec;
    Document doc = root.getOwnerDocument();
    while (rs.next())
    {
      rec = root.appendChild(doc.createElement("warehousesection"));
      addBOFieldsToElement(rs,rec,provider);
    }
  }
  /**
   * Adds one child element per column whose trimmed value is non-empty; null or blank columns
   * produce no element. For example, ApplicationId "  AB " becomes applicationid with CDATA "AB",
   * a blank SectionDescription is skipped, and a section of 0 still yields "0". String columns are
   * wrapped in CDATA, while section and command become text nodes.
   */
  public static void addBOFieldsToElement(ResultSet rs, Node rec, ConnectionProvider provider) throws Exception
  {
    provider.getDBMapping();
    Document doc = rec.getOwnerDocument();
    Object o = null;
    String s = null;
    if ( (s = rs.getString(pmd.getFieldName("ApplicationId", provider))) != null && (s=s.trim()).length()>0)
      rec.appendChild(doc.createElement("applicationid")).appendChild(doc.createCDATASection(s));
    if ( (s = rs.getString(pmd.getFieldName("DBLevel", provider))) != null && (s=s.trim()).length()>0)
      rec.appendChild(doc.createElement("dblevel")).appendChild(doc.createCDATASection(s));
    if ( (s = rs.getString(pmd.getFieldName("Action", provider))) != null && (s=s.trim()).length()>0)
      rec.appendChild(doc.createElement("action")).appendChild(doc.createCDATASection(s));
    if ( (o = rs.getObject(pmd.getFieldName("Section", provider))) != null && (s=String.valueOf(o).trim()).length()>0)
      rec.appendChild(doc.createElement("section")).appendChild(doc.createTextNode(s));
    if ( (s = rs.getString(pmd.getFieldName("SectionDescription", provider))) != null && (s=s.trim()).length()>0)
      rec.appendChild(doc.createElement("sectiondescription")).appendChild(doc.createCDATASection(s));
    // command holds a Java-serialized String, which is read back as the element's text.
    if ( (o = rs.getBytes(pmd.getFieldName("Command", provider))) != null && ((byte[])o).length>0
        && (s=((String)new java.io.ObjectInputStream(new java.io.ByteArrayInputStream((byte[])o)).readObject()).trim()).length()>0)
      rec.appendChild(doc.createElement("command")).appendChild(doc.createTextNode(s));
  }
  //**** Meta data. ************************************************************************************
  public ExecutableQuery getExecutableQuery() {return QueryFactory.create(this);}
  /**
   * Primary-key attribute names, in the same order as the key parameters in the SQL above.
   */
  final static String[] keys = {
    "applicationId","dBLevel","action","section"    };
  public String[] getKeyNames() {return keys;}
  /**
   * Metadata for the six attributes; command is declared with kind "object" and class String,
   * matching the serialized form read in addBOFieldsToElement.
   */
  final static AttributeMeta[] attributes = {
    new FieldMetaImpl("applicationId","Label.application-id","Label.application-id-short","Label.application-id-description","text",java.lang.String.class,3,0,null,"false","false","false","mixed",false,false,null,null),
    new FieldMetaImpl("dBLevel","Label.d-b-level","Label.d-b-level-short","Label.d-b-level-description","text",java.lang.String.class,10,0,null,"false","false","false","mixed",false,false,null,null),
    new FieldMetaImpl("action","Label.action","Label.action-short","Label.action-description","text",java.lang.String.class,1,0,null,"false","false","false","mixed",false,false,null,null),
  new FieldMetaImpl("section","Label.section","Label.section-short","Label.section-description","number",int.class,3,0,"0","false","false","false","",true,false,null,null),
    new FieldMetaImpl("sectionDescription","Label.section-description","Label.section-description-short","Label.section-description-description","text",java.lang.String.class,30,0,null,"false","false","false","mixed",false,false,null,null),
    new FieldMetaImpl("command","Label.command","Label.command-short","Label.command-description","object",java.lang.String.class,0,0,null,"false","false","false","",false,false,null,null),
  };
  public AttributeMeta[] getAttributes() {return attributes;}
  public Class getClassType() {return WarehouseSection.class;}
  /**
   * Both the name field and the description field are "section", so both resolve to the numeric
   * key part.
   */
  public String getNameField() {return "section";}
  public String getDescriptionField() {return "section";}
  public String getTextKey() {return "Label.warehouse-section";}
  public String getTextKeyShort() {return "Label.warehouse-section-short";}
  public String getTextKeyDescription() {return "Label.warehouse-section-description";}
  /**
   * Linear, case-sensitive search on attribute names, so "Section" does not match "section"; a
   * null name or an unknown name returns null.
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
