/*
 * Manages the storage of warehouse section file name records. It keeps one manager per DBData in a
 * synchronized static table and creates records through WarehouseSectionFileName_Impl and
 * assureStorage. It finds, deletes and bulk-updates rows with SQL whose table and column names
 * come from the shared PersistenceMetaData for the current connection provider. Lookups by the
 * five-part key check the DBPersistenceManager cache first and only then run a prepared SELECT.
 * Rows read from a result set become cached business objects, collections, list iterators or DOM
 * XML, while the query-based readers hand a QueryImplementation a short mode code and cast its
 * result.
 */
package nl.quarara.dwh.db.impl;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.ListIterator;

import nl.quarara.dwh.db.WarehouseSectionFileName;
import nl.quarara.dwh.db.WarehouseSectionFileNameDataBean;
import nl.quarara.dwh.db.WarehouseSectionFileNameManager;
import nl.quarara.dwh.db.WarehouseSectionFileNamePK;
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
 * The WarehouseSectionFileNameManager_Impl implements the manager interface of {@link nl.quarara.dwh.db.WarehouseSectionFileName}
 * objects which is called WarehouseSectionFileNameManager.
 * 
 * It is a Factory to create objects of the class WarehouseSectionFileName_Impl by several 'create' methods
 * that have a relation to this class.
 * 
 * It has several 'find' methods to return single instances either collections which all
 * return the type WarehouseSectionFileName_Impl.
 * 
 */
@SuppressWarnings( { "unchecked", "rawtypes" })
public class WarehouseSectionFileNameManager_Impl extends BusinessObjectManager implements WarehouseSectionFileNameManager {
 
	
	// Application name used by the no-argument getInstance to look up the default DBData.
	private static final String APPLICATION = "dwh";
	
	// DOM implementation shared by every manager to create the "data" documents that hold XML
	// output.
	private static DOMImplementation domImplementation = DBConfig.getDOMImplementation();

 	private static AttributeAccessor generalAccessor = new AttributeAccessor();

	private static boolean verbose = Log.debug();

	// Metadata shared by all managers; it turns attribute names such as "ApplicationId" into the
	// table and column names for a given connection provider.
	private static PersistenceMetaData pmd = PersistenceMetaDataWarehouseSectionFileName.getInstance();

	// Holds one manager per DBData, keyed by the DBData itself; it is only read and written inside
	// the synchronized getInstance.
	private static Hashtable instances = new Hashtable();

	// The database this manager works on; set once by the constructor and used for new objects,
	// the connection provider and cache keys.
	private DBData dbd;

	// private constructor
	private WarehouseSectionFileNameManager_Impl(DBData dbData) {
		dbd = dbData;
	}

	/**
	 * Returns a manager based on application 'dwh'.
	 * 
	 * @return WarehouseSectionFileNameManager
	 */
	public static WarehouseSectionFileNameManager getInstance() {
		// Resolves the default DBData for "dwh", so this returns the same manager as any caller
		// that passes that DBData directly.
		return getInstance(DBData.getDefaultDBData(APPLICATION));
	}

	/**
	 * Returns a manager based on a DBData instance.
	 * 
	 * @return WarehouseSectionFileNameManager
	 * @param dbd
	 *            nl.quarara.jsql.DBData
	 */
	public static synchronized WarehouseSectionFileNameManager getInstance(DBData dbd) {
		// A null DBData is rejected before it reaches the Hashtable, which does not accept null
		// keys.
		if (dbd == null) {
			throw new IllegalArgumentException("Tried to instantiate a Manager it DBData = null!");
		}
		// The lookup relies on DBData's equals and hashCode, so equal DBData values share one
		// manager; synchronization keeps two threads from each creating one for the same key.
		WarehouseSectionFileNameManager_Impl inst = (WarehouseSectionFileNameManager_Impl) instances.get(dbd);
		if (inst == null) {
			inst = new WarehouseSectionFileNameManager_Impl(dbd);
			instances.put(dbd, inst);
		}
		return inst;
	}

	public DBData getDBData() {
		return dbd;
	}
	
	public WarehouseSectionFileName create( WarehouseSectionFileNameDataBean bean) throws Exception {
		// The object is returned only after assureStorage has run without an exception.
		WarehouseSectionFileName_Impl impl = new WarehouseSectionFileName_Impl( dbd, bean);
		impl.assureStorage();
		return impl;
	}
		
	public WarehouseSectionFileName create ( String applicationId, String dBLevel, String action, int section, String fileName)  throws Exception {
		WarehouseSectionFileName_Impl obj = new WarehouseSectionFileName_Impl( dbd, applicationId, dBLevel, action, section, fileName);
		obj.assureStorage();
		return obj;
	}
	
	// Reads the five key columns from the row the result set currently points at, so rs must
	// already be positioned on a row; column names are resolved for this provider after
	// getDBMapping has been called.
	private WarehouseSectionFileNamePK getPK( ResultSet rs) throws Exception {
		ConnectionProvider provider = getConnectionProvider();
		provider.getDBMapping();

		WarehouseSectionFileNamePK inst = new WarehouseSectionFileNamePK();

		inst.setApplicationId( rs.getString( pmd.getFieldName( "ApplicationId", provider)));
		inst.setDBLevel( rs.getString( pmd.getFieldName( "DBLevel", provider)));
		inst.setAction( rs.getString( pmd.getFieldName( "Action", provider)));
		inst.setSection( rs.getInt( pmd.getFieldName( "Section", provider)));
		inst.setFileName( rs.getString( pmd.getFieldName( "FileName", provider)));
		return inst;
	}

	/**
	 * Finds or creates a WarehouseSectionFileName instance by a fully-complete
	 * primary key.
	 * 
	 * If an object was found, its reference is returned, otherwise a new
	 * WarehouseSectionFileName will be created and returned
	 * 
	 * @param key
	 *            nl.quarara.dwh.db.WarehouseSectionFileNamePK. Must be fully
	 *            complete and filled !
	 * @return WarehouseSectionFileName
	 */
    @Override
	public WarehouseSectionFileName findOrCreate( WarehouseSectionFileNamePK key)  throws Exception {
		WarehouseSectionFileName obj;
		try {
			// Only a FinderException leads to creation; any other exception from the lookup
			// propagates, and a cached instance is returned as is.
			obj = findByPrimaryKey( key);
		} catch( FinderException e) {
			obj = create( key.getApplicationId(), key.getDBLevel(), key.getAction(), key.getSection(), key.getFileName());
		}
		return obj;
	}

	
	/**
	 * Adds a new WarehouseSectionFileName based on its primary key
	 * 
	 * @param inst
	 *            nl.quarara.dwh.db.WarehouseSectionFileNameDataBean Must be fully
	 *            complete and filled !
	 */
	public void add( WarehouseSectionFileNameDataBean inst) throws Exception {
		// Works like create(bean) but does not return the new object.
		WarehouseSectionFileName_Impl impl = new WarehouseSectionFileName_Impl( dbd, inst);
		impl.assureStorage();
	}

	/**
	 * Remove a WarehouseSectionFileName by key
	 * 
	 * @param pk
	 *            nl.quarara.dwh.db.WarehouseSectionFileNamePK Must be fully complete
	 *            and filled !
	 */
    @Override
	public void removeByPrimaryKey(WarehouseSectionFileNamePK pk) throws Exception {
		
		ConnectionProvider provider = getConnectionProvider();
		provider.getDBMapping();
		DBConnection dbc;
		
		// The cache is checked before a connection is taken so that an AtomicDBTransaction can ask
		// for an update connection tied to the cached object, which is null when the record was
		// never cached.
		WarehouseSectionFileName cachedObject = getCachedObjectByPrimaryKey( pk);
		
		if ( provider instanceof AtomicDBTransaction) {
			dbc = ((AtomicDBTransaction)provider).getConnectionForUpdate( (BusinessObject_Impl)cachedObject);
		} else {
			dbc = provider.getConnection();
		}
		
		// The statement key names the prepared statement kept on the connection; the DELETE text
		// is only built when the connection has none under this key.
		String pskey = "nl.quarara.dwh.db.WarehouseSectionFileName.removeByPrimaryKey";
		int x;
		try {
			PreparedStatement prep = dbc.getPreparedStatement(pskey);
			if ( prep == null) {			
				prep = dbc.getPreparedStatement(pskey, 
					" DELETE FROM " + provider.getPrefix() + pmd.getTableName( provider) + 
					" WHERE " + 
					pmd.getFieldName( "ApplicationId", provider) + "=? AND " +
	pmd.getFieldName( "DBLevel", provider) + "=? AND " +
	pmd.getFieldName( "Action", provider) + "=? AND " +
	pmd.getFieldName( "Section", provider) + "=? AND " +
	pmd.getFieldName( "FileName", provider) + "=?");
			}
			// Parameters follow the order of the WHERE clause: ApplicationId, DBLevel, Action,
			// Section as an int, then FileName.
			prep.setString( 1, pk.getApplicationId());
			prep.setString( 2, pk.getDBLevel());
			prep.setString( 3, pk.getAction());
			prep.setInt( 4, pk.getSection());
			prep.setString( 5, pk.getFileName());
			
			x = prep.executeUpdate();
			// Zero deleted rows means no row has this key, so a RemoveException is thrown and the
			// cache is left alone.
			if ( x == 0) {
				throw new RemoveException( "Key not found");
			}
	
			/*
			 * Remove from cache if has been cached otherwise the cache keeps
			 * the deleted instance
			 * 
			 */
			if ( cachedObject != null) {
				DBPersistenceManager.removeFromCache( cachedObject);
			}
		} catch( SQLException e) {
        	// JSQLException is a kind of SQLException that is rethrown without logging; other SQL
        	// errors are logged first.
        	if( !( e instanceof JSQLException)) {
        		Log.error( e.getMessage());
        	}
        	throw e;
		} finally {
			// The connection goes back to the provider on every path, including after a
			// RemoveException.
			provider.returnConnection( dbc);
		}
	}

	/**
	 * Gets a singular reference of a unique instance by its complete primary
	 * key.
	 * 
	 * @param key
	 *            nl.quarara.dwh.db.WarehouseSectionFileNamePK Must be fully complete
	 *            and filled !
	 * @return WarehouseSectionFileName
	 * @exception FinderException
	 *                when not found
	 */
	public WarehouseSectionFileName findByPrimaryKey( WarehouseSectionFileNamePK key) throws Exception {
		// A cache hit returns without touching the database; on a miss getResultSet leaves the
		// result set on the first matching row, which getBusinessObject then reads.
		WarehouseSectionFileName warehouseSectionFileName = getCachedObjectByPrimaryKey( key);
		if ( warehouseSectionFileName != null) {
			return warehouseSectionFileName;
		} else {
			ResultSet rs = null;
			try {
				rs = getResultSet( key);
				return (WarehouseSectionFileName) getBusinessObject( rs);
				
			} finally {
				// Closing the result set is what hands the connection back, so it is closed even
				// when building the object fails.
				if ( rs != null) {
					try { rs.close(); } catch ( Exception e) { Log.error( e.getMessage());}
				}
			}
		}
	}	
	
	// Returns a result set already advanced to the first matching row; the caller must close it,
	// since the connection stays in use until then.
	public ResultSet getResultSet( WarehouseSectionFileNamePK key) throws Exception {
		ResultSet rs = null;
		String pskey = "nl.quarara.dwh.db.WarehouseSectionFileName.findByPrimaryKey1";
		PreparedStatement prep;

		ConnectionProvider provider = getConnectionProvider();
		provider.getDBMapping();
		DBConnection dbc = provider.getConnection();
		
		try {
			prep = dbc.getPreparedStatement(pskey);
			if ( prep == null) {			
				prep = dbc.getPreparedStatement(pskey, 
					" SELECT *  FROM " + provider.getPrefix()+ pmd.getTableName( provider) + 
					" WHERE " + 
					pmd.getFieldName( "ApplicationId", provider) + "=? AND " +
	pmd.getFieldName( "DBLevel", provider) + "=? AND " +
	pmd.getFieldName( "Action", provider) + "=? AND " +
	pmd.getFieldName( "Section", provider) + "=? AND " +
	pmd.getFieldName( "FileName", provider) + "=?");
			}
			prep.setString( 1, key.getApplicationId());
			prep.setString( 2, key.getDBLevel());
			prep.setString( 3, key.getAction());
			prep.setInt( 4, key.getSection());
			prep.setString( 5, key.getFileName());
			
			prep.executeQuery();
			rs = prep.getResultSet();
			// With no matching row a FinderException is thrown; dbc is still set, so the finally
			// block returns the connection.
			if ( !rs.next()) {
				throw new FinderException( "Key not found"); 
			} 
			// The connection goes back to the provider when the caller closes the result set.
			rs = ResultSetHelper.returnConnectionOnClose( rs, provider, dbc);
			// Cleared so the finally block does not return a connection that the wrapped result
			// set now owns.
			dbc = null;
		} catch( SQLException e) {
        	if( !( e instanceof JSQLException)) {
        		Log.error( e.getMessage());
        	}
        	throw e;
		} finally {
			if ( dbc != null) {
				provider.returnConnection( dbc);
			}
		} 
		return rs;
	}

	// get a object from cache if enabled.
	public WarehouseSectionFileName getCachedObjectByPrimaryKey ( WarehouseSectionFileNamePK key) throws Exception {
		Cache cache = DBPersistenceManager.getCache();
		// Without a cache every lookup falls through to the database.
		if ( cache == null) { 
			return null;
		}
		// The key is a fixed prefix, the DB id, then the five key values joined with no separator;
		// with DB id "A" and key ("X", "L1", "I", 3, "f.txt"), the prefix is followed by
		// "AXL1I3f.txt". It has to match the key getBusinessObject builds from a result row.
		Object o = cache.get( new String( "1950941852_" + dbd.getDBId() + key.getApplicationId() + key.getDBLevel() + key.getAction() + key.getSection() + key.getFileName()));
		return (WarehouseSectionFileName)o;
	}
	
	public ConnectionProvider getConnectionProvider() throws Exception {
		return  DBPersistenceManager.getConnectionProvider( dbd);
	}
	
	public PersistenceMetaData getPersistenceMetaData() {
		return pmd;
	}
	
	// General Update Query
	public int generalUpdate( String setClause, String whereClause) throws Exception {
		ConnectionProvider provider = getConnectionProvider();
		provider.getDBMapping();

		DBConnection dbc = provider.getConnection();
		try {
			// The set and where clauses are object query text that QueryTranslator maps to column
			// names through pmd; the table name and prefix are added here. Returns the row count,
			// and cached objects are not touched.
			String update = "UPDATE " + provider.getPrefix() + pmd.getTableName( provider) + " SET " + 
				QueryTranslator.translateObjectQuery( setClause + " WHERE " + whereClause, pmd, provider);
			return dbc.executeUpdate( update);
		} catch( SQLException e) {
    		Log.error( e.getMessage());
        	throw e;
		} finally {
			provider.returnConnection( dbc);
		}
	}

	// General Delete Query
	public int generalDelete( String whereClause) throws Exception {
		ConnectionProvider provider = getConnectionProvider();
		provider.getDBMapping();

		DBConnection dbc = provider.getConnection();
		try {
			// The where clause is translated like the one in generalUpdate; the number of deleted
			// rows is returned, and the cache is not touched.
			String delete = "DELETE FROM " + provider.getPrefix() + pmd.getTableName( provider) + " WHERE " +
				QueryTranslator.translateObjectQuery( whereClause, pmd, provider);
			return dbc.executeUpdate( delete);
		} catch( SQLException e) {
    		Log.error( e.getMessage());
        	throw e;
		} finally {
			provider.returnConnection( dbc);
		}
	}

	public WarehouseSectionFileName getFirstObject( Query query) throws Exception {
		// A null query is replaced by a fresh one from QueryFactory.
		if ( query == null) { 
			query = QueryFactory.create();
		}
		int prevMax = query.getMaxObjects();
		// The limit is capped at 1 only for this call; the finally block restores the caller's
		// limit even on failure, so a reused Query keeps its own setting.
		query.setMaxObjects( 1);
		try {
			return (WarehouseSectionFileName)((QueryImplementation)query).execute( this, (short) 0);
		} catch( Exception e) {
			throw e;
		} finally {
			query.setMaxObjects( prevMax);
		}
	}
	
			
	public Collection getCollection ( Query query) throws Exception {
		if ( query == null) { 
			// A null query becomes a default query for this manager built with 1000 as its last
			// argument; the same default is used by every query-based reader below.
			query = QueryFactory.create( this, null, null, 1000);
		}
		QueryImplementation queryImpl = (QueryImplementation)query;
		// Mode -1 asks for a Collection; the cast must match what execute returns for that mode,
		// as with -2 ListIterator, -3 Document, -4 DocumentFragment and -5 ArrayList below.
		return (Collection)queryImpl.execute( this, (short) -1);
	}

	public ListIterator getListIterator ( Query query) throws Exception {
		if ( query == null) { 
			query = QueryFactory.create( this, null, null, 1000);
		}
		QueryImplementation queryImpl = (QueryImplementation)query;
		return (ListIterator)queryImpl.execute( this, (short) -2);
	}

	public Document getDocument( Query query) throws Exception {
		if ( query == null) { 
			query = QueryFactory.create( this, null, null, 1000);
		}
		QueryImplementation queryImpl = (QueryImplementation)query;
		return (Document)queryImpl.execute( this, (short) -3);
	}

	public DocumentFragment getDocumentFragment( Query query) throws Exception {
		if ( query == null) { 
			query = QueryFactory.create( this, null, null, 1000);
		}
		QueryImplementation queryImpl = (QueryImplementation)query;
		return (DocumentFragment)queryImpl.execute( this, (short) -4);
	}

	public ArrayList getDocumentFragmentArrayList( Query query) throws Exception {
		if ( query == null) { 
			query = QueryFactory.create( this, null, null, 1000);
		}
		QueryImplementation queryImpl = (QueryImplementation)query;
		return (ArrayList)queryImpl.execute( this, (short) -5);
	}
		
	// Reads every remaining row from the current position; each goes through getBusinessObject, so
	// cached instances are reused, and an empty result gives an empty list.
	protected Collection getCollection( ResultSet rs) throws Exception {
		// may contain a selection of records.
		ArrayList result = new ArrayListImpl();
		
		while( rs.next() ) {
			result.add( getBusinessObject( rs));
		}
		return result;
	}

	protected Document getDocument( ResultSet resultSet) throws Exception {
		// The root element "data" gets one "warehousesectionfilename" child per row.
		Document document = domImplementation.createDocument( "", "data", null);
		Element root = document.getDocumentElement();
		collectResultElements( resultSet, root, getConnectionProvider());
		return document;
	}

	protected DocumentFragment getDocumentFragment(  ResultSet resultSet) throws Exception {
		// The fragment belongs to a throwaway document; it holds the same row elements as
		// getDocument but without the root element.
		Document document = domImplementation.createDocument( "", "data", null);
		DocumentFragment documentFragment = document.createDocumentFragment();
		collectResultElements( resultSet, documentFragment, getConnectionProvider());
		return documentFragment;
	}
	
	protected ArrayList getDocumentFragmentArrayList( ResultSet resultSet) throws Exception {
		ConnectionProvider provider = getConnectionProvider();
		Document document = domImplementation.createDocument( "", "data", null);
		ArrayList arrayList = new ArrayListImpl();
		// Each row gets its own fragment, all owned by one shared document, so the list holds one
		// fragment per row.
		while ( resultSet.next()) {
			DocumentFragment documentFragment = document.createDocumentFragment();
			Node rec = documentFragment.appendChild( document.createElement( "warehousesectionfilename"));
			addBOFieldsToElement( resultSet, rec, provider);
			arrayList.add( documentFragment);
		}
		return arrayList;
	}
	
	protected ListIterator getListIterator( ResultSet rs) throws Exception {
		// may contain a selection of records.
		ListIterator result = new ListIteratorImpl();
		 
		while( rs.next() ) {
			result.add( getBusinessObject( rs));
		}
		
		// set the cursor pointer to the first position
		((ListIteratorImpl)result).pointer = 0;
		
		return result;
	}

	
	protected Object getBusinessObject( ResultSet rs) throws Exception {
		
    	Cache cache = DBPersistenceManager.getCache();
    	if (  cache != null) {
    		ConnectionProvider provider = getConnectionProvider();
    		// The cache key is built from the row's column values in the same order as
    		// getCachedObjectByPrimaryKey, so a row whose record is already cached yields that
    		// same instance.
    		Object o = cache.get( new String( "1950941852_" + dbd.getDBId() + rs.getObject( pmd.getFieldName( "ApplicationId", provider)) + rs.getObject( pmd.getFieldName( "DBLevel", provider)) + rs.getObject( pmd.getFieldName( "Action", provider)) + rs.getObject( pmd.getFieldName( "Section", provider)) + rs.getObject( pmd.getFieldName( "FileName", provider))));
    		if ( o != null) {
    			return o; 
    		}
    	}
    	// On a miss, or with no cache, a new object is built from the current row and passed to
    	// DBPersistenceManager.cache, whose result is returned.
    	return DBPersistenceManager.cache( createBusinessObject( rs));
	}

	
	// creates a Transient not cached instance.
	private Object createBusinessObject( ResultSet rs) throws Exception {
		// Builds the object from the row the result set points at; nothing is cached here.
		return new WarehouseSectionFileName_Impl( dbd, rs);
	}

	
	// Appends one element per remaining row; root may be an element or a fragment, and new nodes
	// come from its owner document.
	private void collectResultElements( ResultSet rs, Node root, ConnectionProvider provider) throws Exception {
		Document doc = root.getOwnerDocument();
		while ( rs.next()) {
			Node rec = root.appendChild( doc.createElement("warehousesectionfilename"));
			addBOFieldsToElement( rs, rec, provider);
		}
	}	
	
	// Values are trimmed, and a null or blank column gives no element at all; for example FileName
	// "  a.txt " becomes a filename element holding CDATA "a.txt". String columns are written as
	// CDATA, while Section and AppendData are written as text from String.valueOf of the column
	// object.
	public static void addBOFieldsToElement( ResultSet rs, Node rec, ConnectionProvider provider) throws Exception {
		
		provider.getDBMapping();
		
		Document doc = rec.getOwnerDocument();
		Object o;
		String s;
		if (( s = rs.getString( pmd.getFieldName( "ApplicationId", provider))) != null && ( s = s.trim()).length() > 0 ) { 
			rec.appendChild( doc.createElement("applicationid")).appendChild( doc.createCDATASection( s));
		}
		if (( s = rs.getString( pmd.getFieldName( "DBLevel", provider))) != null && ( s = s.trim()).length() > 0 ) { 
			rec.appendChild( doc.createElement("dblevel")).appendChild( doc.createCDATASection( s));
		}
		if (( s = rs.getString( pmd.getFieldName( "Action", provider))) != null && ( s = s.trim()).length() > 0 ) { 
			rec.appendChild( doc.createElement("action")).appendChild( doc.createCDATASection( s));
		}
		if (( o = rs.getObject( pmd.getFieldName( "Section", provider))) != null && ( s = String.valueOf( o).trim()).length() > 0 ) { 
			rec.appendChild( doc.createElement("section")).appendChild( doc.createTextNode( s));
		}
		if (( s = rs.getString( pmd.getFieldName( "FileName", provider))) != null && ( s = s.trim()).length() > 0 ) { 
			rec.appendChild( doc.createElement("filename")).appendChild( doc.createCDATASection( s));
		}
		if (( s = rs.getString( pmd.getFieldName( "FileDescription", provider))) != null && ( s = s.trim()).length() > 0 ) { 
			rec.appendChild( doc.createElement("filedescription")).appendChild( doc.createCDATASection( s));
		}
		if (( o = rs.getObject( pmd.getFieldName( "AppendData", provider))) != null && ( s = String.valueOf( o).trim()).length() > 0 ) { 
			rec.appendChild( doc.createElement("appenddata")).appendChild( doc.createTextNode( s));
		}
	}	


	public ExecutableQuery getExecutableQuery() {
		return QueryFactory.create( this);
	}	

	// Key attribute names in the same order as the WHERE parameters and the cache key parts.
	static final String[] keys = { "applicationId", "dBLevel", "action", "section", "fileName"};
	public String[] getKeyNames() {
		return keys;
	}

	// Seven attribute descriptions: the five key fields first, then fileDescription and
	// appendData; getAttribute matches on the first constructor argument.
	static final AttributeMeta[] attributes = {
		new FieldMetaImpl("applicationId", "Label.application-id", "Label.application-id-short", "Label.application-id-description", "text", java.lang.String.class, 3, 0, null, "false", "false", "false", "mixed", false, false, null, null),
		new FieldMetaImpl("dBLevel", "Label.d-b-level", "Label.d-b-level-short", "Label.d-b-level-description", "text", java.lang.String.class, 10, 0, null, "false", "false", "false", "mixed", false, false, null, null),
		new FieldMetaImpl("action", "Label.action", "Label.action-short", "Label.action-description", "text", java.lang.String.class, 1, 0, null, "false", "false", "false", "mixed", false, false, null, null),
		new FieldMetaImpl("section", "Label.section", "Label.section-short", "Label.section-description", "number", int.class, 3, 0, "0", "false", "false", "false", "", true, false, null, null),
		new FieldMetaImpl("fileName", "Label.file-name", "Label.file-name-short", "Label.file-name-description", "text", java.lang.String.class, 10, 0, null, "false", "false", "false", "mixed", false, false, null, null),
		new FieldMetaImpl("fileDescription", "Label.file-description", "Label.file-description-short", "Label.file-description-description", "text", java.lang.String.class, 30, 0, null, "false", "false", "false", "mixed", false, false, null, null),
		new FieldMetaImpl("appendData", "Label.append-data", "Label.append-data-short", "Label.append-data-description", "boolean", boolean.class, 0, 0, "false", "false", "false", "", "", false, false, null, null)

	};
	
	public AttributeMeta[] getAttributes() {
		return attributes;
	}
	
	public Class getClassType() {
		return nl.quarara.dwh.db.WarehouseSectionFileName.class;
	}
	
	// fileName serves as both the name field and the description field.
	public String getNameField() {
		return "fileName";
	}

	public String getDescriptionField() {
		return "fileName";
	}

	public String getTextKey() {
		return "Label.warehouse-section-file-name";
	}
	
	public String getTextKeyShort() {
		return "Label.warehouse-section-file-name-short";
	}
	
	public String getTextKeyDescription() {
		return "Label.warehouse-section-file-name-description";
	}
	
	// Linear scan by exact, case-sensitive name; a null or unknown name gives null, so "fileName"
	// is found but "FileName" is not.
	public AttributeMeta getAttribute( String name) {
		if ( attributes == null || name == null) {
			return null;
		}
		for ( int i=0; i< attributes.length; i++) {
			if ( name.equals( attributes[i].getName())) {
				return attributes[i];
			}
		}
		return null;
	}
}
