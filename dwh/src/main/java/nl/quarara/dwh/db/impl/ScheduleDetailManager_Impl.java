/*
 * Loads, creates, deletes and serializes ScheduleDetail rows, which are identified by a six-part
 * primary key, with one manager instance per DBData. Lookups by key go first to the shared
 * DBPersistenceManager cache and only then to SQL built from the table and column names in
 * PersistenceMetaDataScheduleDetail. Prepared statements are kept on each connection under fixed
 * keys. Query-based reads pass this manager and a result-shape code to
 * QueryImplementation.execute, while the protected ResultSet methods turn rows into objects,
 * iterators or DOM nodes. Static attribute metadata describes the seven fields to generic callers.
 */
package nl.quarara.dwh.db.impl;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.ListIterator;

import nl.quarara.dwh.db.ScheduleDetail;
import nl.quarara.dwh.db.ScheduleDetailDataBean;
import nl.quarara.dwh.db.ScheduleDetailManager;
import nl.quarara.dwh.db.ScheduleDetailPK;
import nl.quarara.jeelog.Log;
import nl.quarara.jsql.AtomicDBTransaction;
import nl.quarara.jsql.BusinessObject_Impl;
import nl.quarara.jsql.Cache;
import nl.quarara.jsql.DBPersistenceManager;
import nl.quarara.jsql.Query;
import nl.quarara.jsql.QueryFactory;
import nl.quarara.jsql.exception.FinderException;
import nl.quarara.jsql.exception.JSQLException;
import nl.quarara.jsql.impl.ArrayListImpl;
import nl.quarara.jsql.impl.ListIteratorImpl;
import nl.quarara.jsql.impl.QueryImplementation;
import nl.quarara.jsql.sql.AttributeAccessor;
import nl.quarara.jsql.sql.BusinessObjectManager;
import nl.quarara.jsql.sql.ConnectionProvider;
import nl.quarara.jsql.sql.DBConnection;
import nl.quarara.jsql.sql.PersistenceMetaData;
import nl.quarara.jsql.sql.QueryTranslator;

import org.w3c.dom.Document;
import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Node;

public class ScheduleDetailManager_Impl extends BusinessObjectManager implements
		ScheduleDetailManager {

	/**
	 * Names the application whose default DBData the no-argument getInstance() uses.
	 */
	private final static String APPLICATION = "dwh";

	// Used for document oriented results
	private static org.w3c.dom.DOMImplementation domImplementation = nl.quarara.jsql.DBConfig
			.getDOMImplementation();
	private static AttributeAccessor generalAccessor = new AttributeAccessor();
	private static boolean verbose = nl.quarara.jeelog.Log.debug();
	/**
	 * Maps the logical field names used below, such as "ScheduleId", to table and column names for
	 * a given provider; every SQL statement and column read here resolves its names through it.
	 */
	private static nl.quarara.jsql.sql.PersistenceMetaData pmd = PersistenceMetaDataScheduleDetail
			.getInstance();
	/**
	 * Holds one manager per DBData, keyed by the DBData itself, so lookups rely on its equals and
	 * hashCode; it is filled only inside the synchronized getInstance.
	 */
	private static Hashtable instances = new Hashtable();

	/**
	 * The database this instance serves: it is passed to every new ScheduleDetail_Impl, used to
	 * get the connection provider, and mixed into cache keys.
	 */
	private nl.quarara.jsql.DBData dbd;

	private ScheduleDetailManager_Impl(nl.quarara.jsql.DBData dbData) {
		dbd = dbData;
	}

	// Singleton access
	public static ScheduleDetailManager getInstance() {
		// Delegates with the application's default DBData, so repeated calls share one instance.
		return getInstance(nl.quarara.jsql.DBData.getDefaultDBData(APPLICATION));
	}

	// Used when other applications than the default DBData is used
	public static synchronized ScheduleDetailManager getInstance(nl.quarara.jsql.DBData dbd) {
		// The method is synchronized so that two threads asking for the same DBData cannot both
		// create and register an instance; a null DBData is rejected before the map lookup.
		if (dbd == null)
			throw new IllegalArgumentException(
					"Tried to instantiate a Manager it DBData = null!");

		ScheduleDetailManager_Impl inst = (ScheduleDetailManager_Impl) instances
				.get(dbd);

		if (inst == null) {
			inst = new ScheduleDetailManager_Impl(dbd);
			instances.put(dbd, inst);
		}

		return inst;
	}

	public nl.quarara.jsql.DBData getDBData() {
		return dbd;
	}

	/**
	 * Wraps the bean in a ScheduleDetail_Impl bound to this manager's DBData and calls
	 * assureStorage before returning it; the field-based create below does the same from the six
	 * key values.
	 */
	public ScheduleDetail create(ScheduleDetailDataBean bean) throws Exception {
		ScheduleDetail_Impl impl = new ScheduleDetail_Impl(dbd, bean);
		impl.assureStorage();
		return impl;
	}

	public ScheduleDetail create(int _scheduleId, java.lang.String _applicationId, java.lang.String _warehouseLib, java.lang.String _dataLib, java.lang.String _action, int _section) throws Exception {
		ScheduleDetail_Impl obj = new ScheduleDetail_Impl(dbd, _scheduleId, _applicationId, _warehouseLib, _dataLib, _action, _section);
		obj.assureStorage();
		return obj;
	}

	/**
	 * Builds a key from the six key columns of the current row, so rs must already be positioned
	 * on a row.
	 */
	private ScheduleDetailPK getPK(ResultSet rs) throws Exception {
		ConnectionProvider provider = getConnectionProvider();
		provider.getDBMapping();
		ScheduleDetailPK inst = new ScheduleDetailPK();
		inst.setScheduleId(rs.getInt(pmd.getFieldName("ScheduleId", provider)));
		inst.setApplicationId(rs.getString(pmd.getFieldName("ApplicationId", provider)));
		inst.setWarehouseLib(rs.getString(pmd.getFieldName("WarehouseLib", provider)));
		inst.setDataLib(rs.getString(pmd.getFieldName("DataLib", provider)));
		inst.setAction(rs.getString(pmd.getFieldName("Action", provider)));
		inst.setSection(rs.getInt(pmd.getFieldName("Section", provider)));

		return inst;
	}

	/**
	 * A cache hit is returned without a query. Only a FinderException, which getResultSet raises
	 * when no row matches, leads to creation from the key's six values; any other failure
	 * propagates.
	 */
	public ScheduleDetail findOrCreate(ScheduleDetailPK key) throws Exception {
		ScheduleDetail obj;

		try {
			obj = findByPrimaryKey(key);
		} catch (FinderException e) {
			obj = create(key.getScheduleId(),key.getApplicationId(),key.getWarehouseLib(),key.getDataLib(),key.getAction(),key.getSection());
		}
		return obj;
	}

	@Override
	public void add(ScheduleDetailDataBean inst) throws Exception {
		// Takes the same storage path as create(bean), but the new object is not handed back.
		ScheduleDetail_Impl impl = new ScheduleDetail_Impl(dbd, inst);
		impl.assureStorage();
	}

	@Override
	public void removeByPrimaryKey(ScheduleDetailPK key) throws Exception {
		ConnectionProvider provider = getConnectionProvider();
		provider.getDBMapping();

		// The cached object is looked up first because an AtomicDBTransaction provider is asked
		// for a connection tied to that object; other providers give a plain connection. The
		// cached object may be null.
		ScheduleDetail cachedObject = getCachedObjectByPrimaryKey(key);
		DBConnection dbc;
		if (provider instanceof AtomicDBTransaction)
			dbc = ((AtomicDBTransaction) provider)
					.getConnectionForUpdate((BusinessObject_Impl) cachedObject);
		else
			dbc = provider.getConnection();

		// Key under which the DELETE is kept as a prepared statement on this connection; the SQL
		// text is built and registered only when nothing is stored under it yet.
		String pskey = "nl.quarara.dwh.db.ScheduleDetail.removeByPrimaryKey";

		try {
			PreparedStatement prep = dbc
					.getPreparedStatement(pskey);

			if (prep == null) {
				prep = dbc.getPreparedStatement(pskey, " DELETE FROM "
										  + provider.getPrefix() +
                                          pmd.getTableName(provider) +
									      " WHERE " +
                                          pmd.getFieldName("ScheduleId", provider) +
									      "=? AND " +
                                          pmd.getFieldName("ApplicationId", provider) +
									      "=? AND " +
                                          pmd.getFieldName("WarehouseLib", provider) +
									      "=? AND " +
                                          pmd.getFieldName("DataLib", provider) +
									      "=? AND " +
                                          pmd.getFieldName("Action", provider) +
									      "=? AND " +
                                          pmd.getFieldName("Section", provider) +
                                          "=?");
			}

			// Parameters bind in the same order as the WHERE placeholders: scheduleId,
			// applicationId, warehouseLib, dataLib, action, section.
			prep.setInt(1, key.getScheduleId());
			prep.setString(2, key.getApplicationId());
			prep.setString(3, key.getWarehouseLib());
			prep.setString(4, key.getDataLib());
			prep.setString(5, key.getAction());
			prep.setInt(6, key.getSection());

			int x = prep.executeUpdate();

			// Zero deleted rows means the key did not exist and is reported as a RemoveException;
			// the cache entry is dropped only after a delete that hit a row.
			if (x == 0)
				throw new nl.quarara.jsql.exception.RemoveException("Key not found");

			if (cachedObject != null) // Remove from cache if it exists
				DBPersistenceManager.removeFromCache(cachedObject);

		} catch (SQLException e) {
			// JSQLException errors are rethrown without logging and other SQL errors are logged
			// first; in both cases finally returns the connection.
			if (!(e instanceof JSQLException))
				Log.error(e.getMessage());
			throw e;
		} finally {
			provider.returnConnection(dbc);
		}

	}

	public ScheduleDetail findByPrimaryKey(ScheduleDetailPK key)
			throws Exception {

		ScheduleDetail scheduleDetail = getCachedObjectByPrimaryKey(key);
		if (scheduleDetail != null)
			return scheduleDetail;

		ResultSet rs = null;

		try {
			// getResultSet returns a result already moved to the matching row, so
			// getBusinessObject reads that row directly; closing it in finally also gives the
			// connection back.
			rs = getResultSet(key);
			return (ScheduleDetail) getBusinessObject(rs);
		} finally {
			try {
				if (rs != null)
					rs.close();
			} catch (Exception e) {
				Log.error(e.getMessage());
			}
		}
	}

	public ResultSet getResultSet(ScheduleDetailPK key) throws Exception {

		ResultSet rs = null;
		// Uses a statement key separate from the DELETE's, so the two statements stored on a
		// connection do not replace each other.
		String pskey = "nl.quarara.dwh.db.ScheduleDetail.findByPrimaryKey1";
		ConnectionProvider provider = getConnectionProvider();
		provider.getDBMapping();

		DBConnection dbc = provider.getConnection();
		try {
			PreparedStatement prep = dbc
					.getPreparedStatement(pskey);

			if (prep == null) {
				prep = dbc.getPreparedStatement(pskey, " SELECT "
						+ "* " +
						" FROM " + provider.getPrefix() + pmd.getTableName(provider) + " WHERE " +
						                                   pmd.getFieldName("ScheduleId", provider) +
				                                           "=? AND " +
                                                           pmd.getFieldName("ApplicationId", provider) +
				                                           "=? AND " +
                                                           pmd.getFieldName("WarehouseLib", provider) +
				                                           "=? AND " +
                                                           pmd.getFieldName("DataLib", provider) +
				                                           "=? AND " +
                                                           pmd.getFieldName("Action", provider) +
				                                           "=? AND " +
                                                           pmd.getFieldName("Section", provider) +
				                                           "=?");
			}

			prep.setInt(1, key.getScheduleId());
			prep.setString(2, key.getApplicationId());
			prep.setString(3, key.getWarehouseLib());
			prep.setString(4, key.getDataLib());
			prep.setString(5, key.getAction());
			prep.setInt(6, key.getSection());
			prep.executeQuery();

			// The result set is taken from the statement rather than from executeQuery's return.
			// If no row matches, FinderException is thrown and finally returns the connection.
			rs = prep.getResultSet();
			if (!rs.next())
				throw new FinderException("Key not found");
			// The connection goes back to the provider when the caller closes the result set.
			rs = ResultSetHelper.returnConnectionOnClose(rs, provider, dbc);
			// Clearing dbc hands ownership of the connection to the wrapped result set, so finally
			// does not return it while the caller still reads the row.
			dbc = null;
		} catch (SQLException e) {
			if (!(e instanceof JSQLException))
				Log.error(e.getMessage());
			throw e;
		} finally {
			if (dbc != null)
				provider.returnConnection(dbc);
		}

		// The returned result is positioned on the matching row; callers read it without calling
		// next() and must close it.
		return rs;
	}

	public ScheduleDetail getCachedObjectByPrimaryKey(ScheduleDetailPK key)
			throws Exception {
		Cache cache = DBPersistenceManager.getCache();
		// Without a configured cache every lookup is a miss, and callers go to the database.
		if (cache == null)
			return null;

		// The key is a fixed prefix, the DBId and the six key values concatenated without
		// separators. For DBId "D", scheduleId 12, "APP", "WH", "DL", "A" and section 3, it is the
		// prefix followed by "D12APPWHDLA3". getBusinessObject builds its key from a row in the
		// same order.
		Object o = cache.get(new String("1482968379_"
				+ dbd.getDBId() + key.getScheduleId()
				+ key.getApplicationId()
				+ key.getWarehouseLib()
				+ key.getDataLib()
				+ key.getAction()
				+ key.getSection()));

		return (ScheduleDetail) o;
	}


	//****************************************************************Utility methods*******************************
	public ConnectionProvider getConnectionProvider() throws Exception {
		return DBPersistenceManager.getConnectionProvider(dbd);
	}

	public PersistenceMetaData getPersistenceMetaData() {
		return pmd;
	}


	public int generalUpdate(String setClause, String whereClause)
			throws Exception {
		ConnectionProvider provider = getConnectionProvider();
		provider.getDBMapping();
		DBConnection dbc = provider.getConnection();
		try {
			// The set and where clauses are joined with " WHERE " and translated as one string
			// against pmd and the provider, then placed after SET. For example, "section=2" and
			// "scheduleId=5" give UPDATE, the prefixed table name, SET and the translation of
			// "section=2 WHERE scheduleId=5".
			String update = "UPDATE " + provider.getPrefix()
					+ pmd.getTableName(provider) + " SET "
					+ QueryTranslator.translateObjectQuery(setClause + " WHERE " + whereClause, pmd, provider);
			// Returns the affected row count reported by the connection, and the connection is
			// returned in finally.
			return dbc.executeUpdate(update);
		} catch (SQLException e) {
			Log.error(e.getMessage());
			throw e;
		} finally {
			provider.returnConnection(dbc);
		}
	}

	public int generalDelete(String whereClause) throws Exception {
		ConnectionProvider provider = getConnectionProvider();
		provider.getDBMapping();
		DBConnection dbc = provider.getConnection();
		try {
			// Only the where clause is translated; the result is the deleted row count.
			String delete = "DELETE FROM " + provider.getPrefix()
					+ pmd.getTableName(provider) + " WHERE "
					+ QueryTranslator.translateObjectQuery(whereClause, pmd, provider);
			return dbc.executeUpdate(delete);
		} catch (SQLException e) {
			Log.error(e.getMessage());
			throw e;
		} finally {
			provider.returnConnection(dbc);
		}
	}

	//*******************************API methods*****************************************************
	public ScheduleDetail getFirstObject(Query query) throws Exception {
		if (query == null)
			query = QueryFactory.create();
		// The caller's max-objects setting is saved, forced to 1 for this run and restored in
		// finally, so a passed-in Query is left as it was even when execute throws.
		int prevMax = query.getMaxObjects();
		query.setMaxObjects(1);
		try {
			return (ScheduleDetail) ((QueryImplementation) query).execute(	this, (short) 0);
		} catch (Exception e) {
			throw e;
		} finally {
			query.setMaxObjects(prevMax);
		}
	}

	public Collection getCollection(Query query) throws Exception {
		if (query == null)
			query = QueryFactory.create(this, null, null, 1000);
		QueryImplementation queryImpl = (QueryImplementation) query;
		return (java.util.Collection) queryImpl.execute(this, (short) -1);
	}

	public ListIterator getListIterator(Query query) throws Exception {
		if (query == null)
			query = QueryFactory.create(this, null, null, 1000);
		QueryImplementation queryImpl = (QueryImplementation) query;
		return (ListIterator) queryImpl.execute(this, (short) -2);
	}

	public Document getDocument(Query query) throws Exception {
		if (query == null)
			query = QueryFactory.create(this, null, null, 1000);
		QueryImplementation queryImpl = (QueryImplementation) query;
		return (org.w3c.dom.Document) queryImpl.execute(this, (short) -3);
	}

	public DocumentFragment getDocumentFragment(Query query) throws Exception {
		if (query == null)
			query = QueryFactory.create(this, null, null, 1000);
		QueryImplementation queryImpl = (QueryImplementation) query;
		return (org.w3c.dom.DocumentFragment) queryImpl.execute(this, (short) -4);
	}
	
	public ArrayList getDocumentFragmentArrayList(Query query) throws Exception {
		if (query == null)
			query = QueryFactory.create(this, null, null, 1000);
		QueryImplementation queryImpl = (QueryImplementation) query;
		return (java.util.ArrayList) queryImpl.execute(this, (short) -5);
	}


	//************************************************************Method queries***********************************

	protected Collection getCollection(ResultSet rs) throws Exception {
		// Reads rows from the current cursor position onward, and each row passes through
		// getBusinessObject, so cached objects are reused; an empty result gives an empty list.
		ArrayList result = new ArrayListImpl();
		while (rs.next()) {
			result.add(getBusinessObject(rs));
		}

		return result;
	}

	protected Document getDocument(ResultSet resultSet) throws Exception {
		Document document;
		// Builds a new document whose root element is "data" and appends one "scheduledetail"
		// element for each remaining row.
		document = domImplementation.createDocument("", "data", null);

		final org.w3c.dom.Element root = document.getDocumentElement();
		collectResultElements(resultSet, root, getConnectionProvider());

		return document;
	}

	protected DocumentFragment getDocumentFragment(ResultSet resultSet) throws Exception {
		Document document;
		document = domImplementation.createDocument("", "data", null);

		// The new document only owns the nodes; the returned fragment holds the row elements and
		// is not attached to the "data" root.
		DocumentFragment documentFragment = document.createDocumentFragment();
		collectResultElements(resultSet, documentFragment,getConnectionProvider());
		return documentFragment;
	}
	
	protected ArrayList getDocumentFragmentArrayList(ResultSet resultSet) throws Exception {
		ConnectionProvider provider = getConnectionProvider();
		Document document;
		document = domImplementation.createDocument("", "data", null);

		// All fragments share one owner document, and each holds a single "scheduledetail" element
		// for one row.
		ArrayList arrayList = new ArrayListImpl();
		while(resultSet.next()){
			DocumentFragment documentFragment = document.createDocumentFragment();
			final org.w3c.dom.Node rec = documentFragment.appendChild(document.createElement("scheduledetail"));
			addBOFieldsToElement(resultSet, rec, provider);
			arrayList.add(documentFragment);
		}

		return arrayList;
	}


	protected ListIterator getListIterator(ResultSet rs) throws Exception {
		// Under the ListIterator contract, add moves the cursor past each added element, so the
		// pointer is reset to 0 below to let the caller iterate from the first object.
		ListIterator result = new ListIteratorImpl();
		while (rs.next()) {
			result.add(getBusinessObject(rs));
		}
		((ListIteratorImpl) result).pointer = 0;

		return result;
	}

	protected Object getBusinessObject(ResultSet rs) throws Exception {

		// With a cache, the key is built from the current row in the same order as in
		// getCachedObjectByPrimaryKey, using getObject values, and a hit is returned instead of a
		// new object.
		Cache cache = DBPersistenceManager.getCache();
		if (cache != null) {
			ConnectionProvider provider = getConnectionProvider();
			Object o = cache.get(new String("1482968379_"
					+ dbd.getDBId()
					+ rs.getObject(pmd.getFieldName("ScheduleId", provider))
					+ rs.getObject(pmd.getFieldName("ApplicationId", provider))
					+ rs.getObject(pmd.getFieldName("WarehouseLib", provider))
					+ rs.getObject(pmd.getFieldName("DataLib", provider))
					+ rs.getObject(pmd.getFieldName("Action", provider))
					+ rs.getObject(pmd.getFieldName("Section", provider))));
			if (o != null)
				return o;
		}

		// On a miss, or when there is no cache, a new ScheduleDetail_Impl is built from the row
		// and passed to DBPersistenceManager.cache, whose result is returned.
		return DBPersistenceManager.cache(createBusinessObject(rs));
	}

	private Object createBusinessObject(ResultSet rs) throws Exception {

		return new ScheduleDetail_Impl(dbd, rs);
	}

	
	//*****************************Private helpers*******************************
	private void collectResultElements(final ResultSet rs, final org.w3c.dom.Node root, ConnectionProvider provider) throws Exception {

		// Elements are created by the owner document of root, so root may be a document element or
		// a fragment.
		org.w3c.dom.Document doc = root.getOwnerDocument();
		while (rs.next()) {
			final org.w3c.dom.Node rec = root.appendChild(doc.createElement("scheduledetail"));
			addBOFieldsToElement(rs, rec, provider);
		}

	}

	/**
	 *
	 * Populates a Node element with elements from the database
	 *
	 * @param rs Is the ResultSet currently being (pre)loaded.
	 * @param rec The parent node that will be populated.
	 * @throws Exception 
	 */
	public static void addBOFieldsToElement(ResultSet rs, Node rec, ConnectionProvider provider) throws Exception {
		provider.getDBMapping();
		Document doc = rec.getOwnerDocument();
		Object o=null;
		String s=null;

		// Each column is read, trimmed and written as a child only when it is neither null nor
		// blank; numbers go into text nodes and strings into CDATA sections. For example, an
		// applicationId of " AB " becomes an applicationid element holding AB, an all-space
		// dataLib is left out, and section 0 is written as "0".
		if ((o = rs.getObject(pmd.getFieldName("ScheduleId", provider))) != null && (s = String.valueOf(o).trim()).length() > 0) {
			final Node elem = rec.appendChild(doc.createElement("scheduleid"));
			elem.appendChild(doc.createTextNode(s));
		}
		if ((s = rs.getString(pmd.getFieldName("ApplicationId", provider))) != null && (s = s.trim()).length() > 0) {
			final Node elem = rec.appendChild(doc.createElement("applicationid"));
			elem.appendChild(doc.createCDATASection(s));
		}
		if ((s = rs.getString(pmd.getFieldName("WarehouseLib", provider))) != null && (s = s.trim()).length() > 0) {
			final Node elem = rec.appendChild(doc.createElement("warehouselib"));
			elem.appendChild(doc.createCDATASection(s));
		}
		if ((s = rs.getString(pmd.getFieldName("DataLib", provider))) != null && (s = s.trim()).length() > 0) {
			final Node elem = rec.appendChild(doc.createElement("datalib"));
			elem.appendChild(doc.createCDATASection(s));
		}
		if ((s = rs.getString(pmd.getFieldName("Action", provider))) != null && (s = s.trim()).length() > 0) {
			final Node elem = rec.appendChild(doc.createElement("action"));
			elem.appendChild(doc.createCDATASection(s));
		}
		if ((o = rs.getObject(pmd.getFieldName("Section", provider))) != null && (s = String.valueOf(o).trim()).length() > 0) {
			final Node elem = rec.appendChild(doc.createElement("section"));
			elem.appendChild(doc.createTextNode(s));
		}
		// seqNrForExecution is serialized too, although it is not part of the key.
		if ((o = rs.getObject(pmd.getFieldName("SeqNrForExecution", provider))) != null && (s = String.valueOf(o).trim()).length() > 0) {
			final Node elem = rec.appendChild(doc.createElement("seqnrforexecution"));
			elem.appendChild(doc.createTextNode(s));
		}

	}

	/**
	 * Returns a fresh query bound to this manager on every call.
	 */
	public nl.quarara.vegas.ExecutableQuery getExecutableQuery() {
		return QueryFactory.create(this);
		}

  	/**
  	 * Key attribute names, in the order of the primary key's parameters.
  	 */
  	static final String [] keys = {"scheduleId","applicationId","warehouseLib","dataLib","action","section"};

  	public String [] getKeyNames(){
  		return keys;
  	}

  	/**
  	 * Holds one entry for each of the seven fields: the six keys in key order followed by
  	 * seqNrForExecution. getAttribute searches this array.
  	 */
  	static final nl.quarara.vegas.meta.AttributeMeta [] attributes = {
    	new nl.quarara.vegas.meta.impl.FieldMetaImpl("scheduleId",
			"Label.schedule-id",
			"Label.schedule-id-short",
			"Label.schedule-id-description",
			"number",
			int.class,
			5,
			0,
			"0",
			"false",
			"false",
			"false",
			"",
			true,
			false,
			null,
			null
		),
    	new nl.quarara.vegas.meta.impl.FieldMetaImpl("applicationId",
			"Label.application-id",
			"Label.application-id-short",
			"Label.application-id-description",
			"text",
			String.class,
			3,
			0,
			null,
			"false",
			"false",
			"false",
			"mixed",
			false,
			false,
			null,
			null
		),
    	new nl.quarara.vegas.meta.impl.FieldMetaImpl("warehouseLib",
			"Label.warehouse-lib",
			"Label.warehouse-lib-short",
			"Label.warehouse-lib-description",
			"text",
			String.class,
			10,
			0,
			null,
			"false",
			"false",
			"false",
			"mixed",
			false,
			false,
			null,
			null
		),
    	new nl.quarara.vegas.meta.impl.FieldMetaImpl("dataLib",
			"Label.data-lib",
			"Label.data-lib-short",
			"Label.data-lib-description",
			"text",
			String.class,
			10,
			0,
			null,
			"false",
			"false",
			"false",
			"mixed",
			false,
			false,
			null,
			null
		),
    	new nl.quarara.vegas.meta.impl.FieldMetaImpl("action",
			"Label.action",
			"Label.action-short",
			"Label.action-description",
			"text",
			String.class,
			1,
			0,
			null,
			"false",
			"false",
			"false",
			"mixed",
			false,
			false,
			null,
			null
		),
    	new nl.quarara.vegas.meta.impl.FieldMetaImpl("section",
			"Label.section",
			"Label.section-short",
			"Label.section-description",
			"number",
			int.class,
			3,
			0,
			"0",
			"false",
			"false",
			"false",
			"",
			true,
			false,
			null,
			null
		),
    	new nl.quarara.vegas.meta.impl.FieldMetaImpl("seqNrForExecution",
			"Label.seq-nr-for-execution",
			"Label.seq-nr-for-execution-short",
			"Label.seq-nr-for-execution-description",
			"number",
			int.class,
			3,
			0,
			"0",
			"false",
			"false",
			"false",
			"",
			true,
			false,
			null,
			null
		)
 };

    public nl.quarara.vegas.meta.AttributeMeta [] getAttributes(){
    	return attributes;
    }

    public Class getClassType() {
    	return ScheduleDetail.class;
    }

    /**
     * Both the name field and the description field resolve to section.
     */
    public String getNameField() {
    	return "section";
    }

    public String getDescriptionField() {
    	return "section";
    }

    public String getTextKey() {
    	return "Label.schedule-detail";
    }


    public String getTextKeyShort() {
    	return "Label.schedule-detail-short";
    }

    public String getTextKeyDescription() {
    	return "Label.schedule-detail-description";
    }

    public nl.quarara.vegas.meta.AttributeMeta getAttribute(String name) {
    	if(attributes == null || name == null)
    		return null;
    	
		// A linear search by exact, case-sensitive name, so an unknown or null name gives null.
		for(int i = 0; i < attributes.length; i++){
			if(name.equals(attributes[i].getName()))
				return attributes[i];
		}
    	
    	return null;
    }
}
