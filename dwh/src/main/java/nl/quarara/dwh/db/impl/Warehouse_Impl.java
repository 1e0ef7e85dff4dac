package nl.quarara.dwh.db.impl;

import java.io.Serializable;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;

import nl.quarara.dwh.db.Warehouse;
import nl.quarara.dwh.db.WarehouseDataBean;
import nl.quarara.dwh.db.WarehousePK;
import nl.quarara.jeelog.Log;
import nl.quarara.jsql.AtomicDBTransaction;
import nl.quarara.jsql.BusinessObject_Impl;
import nl.quarara.jsql.DBConfig;
import nl.quarara.jsql.DBData;
import nl.quarara.jsql.DBPersistenceManager;
import nl.quarara.jsql.DBTransactionListener;
import nl.quarara.jsql.exception.CreateException;
import nl.quarara.jsql.exception.DeletedException;
import nl.quarara.jsql.exception.FinderException;
import nl.quarara.jsql.exception.InvalidStateException;
import nl.quarara.jsql.exception.JSQLException;
import nl.quarara.jsql.exception.UpdateException;
import nl.quarara.jsql.impl.ArrayListImpl;
import nl.quarara.jsql.sql.AttributeAccessor;
import nl.quarara.jsql.sql.ConnectionProvider;
import nl.quarara.jsql.sql.DBConnection;
import nl.quarara.jsql.sql.DBMapping;
import nl.quarara.jsql.sql.PersistenceMetaData;

import org.w3c.dom.DOMImplementation;

public class Warehouse_Impl
	implements Warehouse, BusinessObject_Impl, DBTransactionListener {

	//
	// ----- Name of application. -----------------------------------------------------------------------------------
	//
	private static final String APPLICATION = "dwh";

	//
	// ----- The PersistenceMetaData instance. ----------------------------------------------------------------------
	// Using this we will be able to retrieve all necessory information to access this object
	// in a database.
	//
	private static final PersistenceMetaData pmd = PersistenceMetaDataWarehouse.getInstance ();

	//
	// ----- Our universall AttributeAccessor. ----------------------------------------------------------------------
	//
	private static final AttributeAccessor generalAccessor = new AttributeAccessor ();





	// ----- Variables used to generate debug logging statements. ---------------------------------------------------
	//
	protected static final boolean verbose = Log.debug ();
	protected static final DOMImplementation domImplementation =
		DBConfig.getDOMImplementation ();


	// ----- Principle fields for every DBPersistentObject. ---------------------------------------------------------
	//
	protected static final boolean autoUpdate = true;
	protected static final boolean cacheRelations = DBConfig.getCacheObjectRelations ();
	protected static final boolean deferUpdates = DBConfig.getDeferUpdates ();

	protected boolean updateDefered;
	protected boolean holdUpdate;
	protected boolean dirty;
	protected boolean stored;
	protected boolean deleted;
	protected boolean underConstruction;
	protected boolean participatingInTransaction;

	protected int hashCode;

	/**
	 * Transient, so the cache is not carried along when the object is serialized.
	 */
	protected transient HashMap relationalCache;	// Cache for relations.


	private TransactionImage transactionImage;
	private DBImage currentDBImage;

	protected DBData dbd;



	//
	// ----- The Warehouse fields. ----------------------------------------------------------------------------------
	// These fields determine the actual state.
	//


	protected String applicationId;
	protected String dBLevel;
	protected String description;
	protected String library;
	protected int version;



	//
	// ----- Constructors. ------------------------------------------------------------------------------------------
	//

	/**
	 * Creates a new instance of a class.
	 *
	 * @throws Exception In case of unexpected runtime errors.
	 */
	protected Warehouse_Impl () throws Exception {

		this (DBData.getDefaultDBData (APPLICATION));
	}

	/**
	 * Creates a new instance of a class.
	 *
	 * @param _dbd Contains all information on how to retrieve the persistence environment
	 * 	in this case <code>Connection</code>(s).
	 *
	 * @throws Exception In case of unexpected runtime errors.
	 */
	protected Warehouse_Impl (final DBData _dbd) throws Exception {

		dbd = _dbd;


		// ----- Now initialize some fields specific to this implementation class. ----------------
		//
		initializeTheImplementationClass ();
	}


	/**
	 * Creates a new instance of a class.
	 *
	 * @param _dbd Contains all information on how to retrieve the persistence environment
	 * 	in this case <code>Connection</code>(s).
	 *
	 * @param _applicationId The signature field.
	 * @param _dBLevel The signature field.
	 *
	 * @throws Exception In case of unexpected runtime errors.
	 */
	protected Warehouse_Impl (
		final DBData _dbd,
		final String _applicationId,
		final String _dBLevel) throws Exception {

		dbd = _dbd;


		// ----- Now initialize some fields specific to this implementation class. ----------------
		//
		initializeTheImplementationClass ();
		try {

			// While this flag is set, preSet and autoUpdate return at once, so the setters only
			// assign values and nothing is written.
			underConstruction = true;

			setApplicationId (_applicationId);
			setDBLevel (_dBLevel);
		} finally {

			underConstruction = false;
		}
	}


	/**
	 * Creates a existing instance of the class.
	 *
	 * @param _dbd The DBData object that describes the database connections.
	 * @param bean The <code>WarehouseDataBean</code>.
	 *
	 *
	 * @throws Exception In case of unexpected runtime errors.
	 */
	protected Warehouse_Impl (final DBData _dbd, final WarehouseDataBean bean) throws Exception {

		dbd = _dbd;

		// The exact class name is compared, so subclasses of the data bean are rejected.
		if (!bean.getClass ().getName ().equals ("nl.quarara.dwh.db.WarehouseDataBean")) {

			throw new IllegalArgumentException ("JSQL: Tried to instantiate Warehouse with "
				+ bean.getClass ().getName () + "!! Use nl.quarara.dwh.db.WarehouseDataBean instead !");
		}


		// ----- Now initialize some fields specific to this implementation class. ----------------
		//
		initializeTheImplementationClass ();
		try {

			underConstruction = true;

			setApplicationId (bean.getApplicationId ());
			setDBLevel (bean.getDBLevel ());
			setDescription (bean.getDescription ());
			setLibrary (bean.getLibrary ());
			setVersion (bean.getVersion ());
		} finally {

			underConstruction = false;
		}
	}


	/**
	 * Constructor directly instantiating this BusinessObject with the data present in the <code>ResultSet</code> that
	 * is passed. The purpose of this constructor is to instantiate as rapidly as possible an existing object from a
	 * <code>ResultSet</code>.
	 *
	 * @param _dbd The DBData object that describes the database connections.
	 * @param rs The <code>ResultSet</code> contaning the instantiated data.
	 *
	 * @throws Exception In case of unexpected runtime errors.
	 */
	public Warehouse_Impl (
		final DBData _dbd,
		final ResultSet rs) throws Exception {

		dbd = _dbd;

		loadData (rs);
		// A row read from the database is already stored, so the first change goes through
		// update() instead of insert().
		stored = true;
	}


	/**
	 * Call this when inheriting and you want to reinstantiate an object with actual data in the result set.
	 *
	 * @param rs The <code>ResultSet</code> contaning the instantiated data.
	 *
	 * @throws Exception In case of unexpected runtime errors.
	 */
	public void loadData (final java.sql.ResultSet rs) throws Exception {

		// Fields are reset before reading, and the column names are resolved per provider. The
		// ResultSet must already be positioned on a row.
		initializeTheImplementationClass ();

		final ConnectionProvider provider = getConnectionProvider ();


		// ----- Primitive types. ----------------------------------------------------------------
		//
		applicationId = rs.getString (pmd.getFieldName ("ApplicationId", provider));
		dBLevel = rs.getString (pmd.getFieldName ("DBLevel", provider));
		description = rs.getString (pmd.getFieldName ("Description", provider));
		library = rs.getString (pmd.getFieldName ("Library", provider));
		version = rs.getInt (pmd.getFieldName ("Version", provider));

		// Clearing the image makes the next preSet take a fresh snapshot of the loaded values.
		currentDBImage = null;
		// Commit and rollback need the DB image while a transaction image is held.
		if (transactionImage != null) {
			updateDBImage ();
		}
	}

	protected ConnectionProvider getConnectionProvider () throws Exception {

		return DBPersistenceManager.getConnectionProvider (dbd);
	}



	//
	// ----- Main methods. ------------------------------------------------------------------------------------------
	//

	/**
	 * Use this method to retrieve the primary key of this object.
	 *
	 * @return The primary key as an object.
	 *
	 *
	 * @exception Exception When a problem occurs.
	 */
	public Object getPrimaryKey () throws Exception {

		// The key getters used here may insert an unstored object.
		final WarehousePK key = new WarehousePK ();

		key.setApplicationId (getApplicationId ());
		key.setDBLevel (getDBLevel ());

		return key;
	}

	/**
	 * The getter method for the field <code>applicationId</code>.
	 *
	 * @return The value of the field <code>applicationId</code>.
	 *
	 *
	 *
	 * @exception Exception When a problem occurs.
	 */
	public String getApplicationId () throws Exception {

		assureStorage ();

		return applicationId;
	}

	/**
	 * The getter method for the field <code>dBLevel</code>.
	 *
	 * @return The value of the field <code>dBLevel</code>.
	 *
	 *
	 *
	 * @exception Exception When a problem occurs.
	 */
	public String getDBLevel () throws Exception {

		assureStorage ();

		return dBLevel;
	}

	/**
	 * The getter method for the field <code>description</code>.
	 *
	 * @return The value of the field <code>description</code>.
	 *
	 *
	 * @exception Exception When a problem occurs.
	 */
	public String getDescription () throws Exception {

		return description;
	}

	/**
	 * The getter method for the field <code>library</code>.
	 *
	 * @return The value of the field <code>library</code>.
	 *
	 *
	 * @exception Exception When a problem occurs.
	 */
	public String getLibrary () throws Exception {

		return library;
	}

	/**
	 * The getter method for the field <code>version</code>.
	 *
	 * @return The value of the field <code>version</code>.
	 *
	 *
	 * @exception Exception When a problem occurs.
	 */
	public int getVersion () throws Exception {

		return version;
	}

	/**The setter method for the field <code>applicationId</code>.
	 *
	 * @param _applicationId The value to be set for field <code>applicationId</code>.
	 *
	 *
	 * @exception Exception When a problem occurs.
	 */
	public void setApplicationId (String _applicationId) throws Exception {

		if (_applicationId == null) {

			_applicationId = "";
		}

		// The getter can insert an unstored object with its current values before the change. The
		// change then goes through update() against that freshly written row. An equal value
		// returns here without preSet, so the object is not marked dirty and nothing is saved.
		if (_applicationId.equals (getApplicationId ())) {

			return;
		}

		preSet ();

		applicationId = _applicationId;

		autoUpdate ();
	}

	/**The setter method for the field <code>dBLevel</code>.
	 *
	 * @param _dBLevel The value to be set for field <code>dBLevel</code>.
	 *
	 *
	 * @exception Exception When a problem occurs.
	 */
	public void setDBLevel (String _dBLevel) throws Exception {

		if (_dBLevel == null) {

			_dBLevel = "";
		}

		if (_dBLevel.equals (getDBLevel ())) {

			return;
		}

		preSet ();

		dBLevel = _dBLevel;

		autoUpdate ();
	}

	/**The setter method for the field <code>description</code>.
	 *
	 * @param _description The value to be set for field <code>description</code>.
	 *
	 *
	 * @exception Exception When a problem occurs.
	 */
	public void setDescription (String _description) throws Exception {

		if (_description == null) {

			_description = "";
		}

		if (_description.equals (getDescription ())) {

			return;
		}

		preSet ();

		description = _description;

		autoUpdate ();
	}

	/**The setter method for the field <code>library</code>.
	 *
	 * @param _library The value to be set for field <code>library</code>.
	 *
	 *
	 * @exception Exception When a problem occurs.
	 */
	public void setLibrary (String _library) throws Exception {

		if (_library == null) {

			_library = "";
		}

		if (_library.equals (getLibrary ())) {

			return;
		}

		preSet ();

		library = _library;

		autoUpdate ();
	}

	/**The setter method for the field <code>version</code>.
	 *
	 * @param _version The value to be set for field <code>version</code>.
	 *
	 *
	 * @exception Exception When a problem occurs.
	 */
	public void setVersion (final int _version) throws Exception {

		if (_version == getVersion ()) {

			return;
		}

		preSet ();

		version = _version;

		autoUpdate ();
	}






	private void initializeTheImplementationClass () throws Exception {

		applicationId = "";
		dBLevel = "";
		description = "";
		library = "";
		version = 0;
	}


	protected void updateDBImage () throws Exception {

		if (currentDBImage == null) {

			currentDBImage = new Warehouse_Impl.DBImage ();
		}
		currentDBImage.applicationId = applicationId;
		currentDBImage.dBLevel = dBLevel;
		currentDBImage.description = description;
		currentDBImage.library = library;
		currentDBImage.version = version;

		updateTransactionImage ();
	}


	/**
	 * Perform automatic update action.
	 */
	private void autoUpdate () throws Exception {

		// The order is deliberate. Construction assigns fields only, a deleted object rejects
		// changes, and otherwise the object is marked dirty and either deferred to the transaction
		// or saved, unless a hold is active.
		if (underConstruction) {
			return;
		}

		if (deleted) {

			throw new InvalidStateException ("Warehouse is deleted!");
		}

		dirty = true;


		// ----- Check deferUpdates to see if we need to execute the update now. -----------------
		//
		if (!deferUpdate ()) {
			if (!holdUpdate) {
				save ();
			}
		}
	}


	/**
	 * An object that is not yet stored and not deferred is persisted as soon as a key field is
	 * read. holdUpdate is cleared only for this call so that a hold set by set(bean) cannot block
	 * it. underConstruction still suppresses it, because autoUpdate returns first.
	 */
	public void assureStorage () throws Exception {

		if (stored || updateDefered) {

			return;
		}

		final boolean pre = holdUpdate;

		holdUpdate = false;

		autoUpdate ();

		holdUpdate = pre;
	}

	/**
	 * Delete this object.
	 */
	public void delete () throws Exception {

		// Deleting twice has no further effect.
		if (deleted) {

			return;
		}

		if (stored) {

			final ConnectionProvider provider = getConnectionProvider ();

			// Registering as a listener lets the transaction's commit or rollback reach this
			// object. The row is removed by its primary key. An object that was never stored is
			// only flagged as deleted.
			if (!participatingInTransaction && provider instanceof AtomicDBTransaction) {

				((AtomicDBTransaction)provider).addListener (this);
				participatingInTransaction = true;

				updateDefered = false;
			}

			final WarehousePK key = new WarehousePK ();

			key.setApplicationId (getApplicationId ());
			key.setDBLevel (getDBLevel ());

			((WarehouseManager_Impl)WarehouseManager_Impl.getInstance (dbd)).removeByPrimaryKey (key);
		}

		deleted = true;
	}


	/**
	 * Save and then reload the contents of this object.
	 *
	 */
	public void refreshData () throws Exception {

		// Pending changes are saved first so the reload does not discard them. The relation cache
		// is dropped because it may no longer match the reloaded data.
		// A change that conflicts with another user's is dropped for the reloaded row.
		try {
			save ();
		} catch (UpdateException e) {
			dirty = false;
		}

		relationalCache = null;
		ResultSet rs = null;
		try {

			rs = ((WarehouseManager_Impl)WarehouseManager_Impl.getInstance (dbd)).getResultSet (
				(WarehousePK) getPrimaryKey ());

			loadData (rs);
		} catch (FinderException e) {

			// A missing row means another user removed it.
			throw new DeletedException ("Deleted by other user");
		} finally {

			if (rs != null) {
				try {

					rs.close ();
				} catch (Exception e) {

					Log.error (e.getMessage ());
				}
			}
		}
	}


	/**
	 * The hash is computed once from the DB id and the key fields and then kept. Key changes made
	 * after the first call do not alter it. A computed value of 0 is recalculated on every call.
	 */
	public int hashCode () {

		if (hashCode == 0) {

			try {

				hashCode =
					new String ("-738043024_" + dbd.getDBId () + applicationId + dBLevel).hashCode ();
			} catch (Exception e) {

				throw new RuntimeException (e.getMessage ());
			}
		}

		return hashCode;
	}

	public WarehouseDataBean getDataBean () throws Exception {

		return getDataBean (null);
	}

	public WarehouseDataBean getWarehouseDataBean () throws Exception {

		return getDataBean (null);
	}

	private WarehouseDataBean getDataBean (WarehouseDataBean bean) throws Exception {

		if (bean == null) {

			bean = new WarehouseDataBean ();
		}

		bean.setApplicationId (getApplicationId ());
		bean.setDBLevel (getDBLevel ());
		bean.setDescription (getDescription ());
		bean.setLibrary (getLibrary ());
		bean.setVersion (getVersion ());

		return bean;
	}


	/**
	 * Equality uses only the key fields, the exact runtime class and the DB id. Description,
	 * library and version are ignored. The null branches matter because loadData may store nulls
	 * that come from the ResultSet.
	 */
	public boolean equals (final Object object) {

		try {

			if (object == null) {

				return false;
			}

			if (!(object instanceof Warehouse_Impl)) {

				return false;
			}

			final Warehouse_Impl bo = (Warehouse_Impl) object;

			if (bo.getApplicationId () == null) {

				if (getApplicationId () != null) {

					return false;
				}
			} else if (!bo.getApplicationId ().equals (getApplicationId ())) {

				return false;
			}

			if (bo.getDBLevel () == null) {

				if (getDBLevel () != null) {

					return false;
				}
			} else if (!bo.getDBLevel ().equals (getDBLevel ())) {

				return false;
			}

			if (bo.getClass () != this.getClass ()) {

				return false;
			}

			if (bo.getDBId () == getDBId ()) {

				return true;
			}

			return false;
		} catch (Exception e) {

			throw new RuntimeException (e.getMessage ());
		}
	}

	public void update (final WarehouseDataBean bean) throws Exception {

		set (bean);
	}

	public void set (final WarehouseDataBean bean) throws Exception {

		preSet ();

		final boolean pre = holdUpdate;
		try {

			// The hold keeps each setter from saving on its own, so all five fields are written
			// with the single autoUpdate at the end. If a setter throws, the previous hold is
			// restored and no save happens.
			holdUpdate = true;

			setApplicationId (bean.getApplicationId ());
			setDBLevel (bean.getDBLevel ());
			setDescription (bean.getDescription ());
			setLibrary (bean.getLibrary ());
			setVersion (bean.getVersion ());
		} catch (Exception e) {

			throw e;
		} finally {

			holdUpdate = pre;
		}
		autoUpdate ();
	}

	public void save () throws Exception {

		if (deleted) {

			throw new InvalidStateException (-1, "Warehouse is deleted!");
		}

		if (!stored) {

			insert ();
		} else if (dirty) {

			update ();
		}

		updateDefered = false;
	}


	private void update () throws Exception {

		final ConnectionProvider provider = getConnectionProvider ();
		final DBMapping mapping = provider.getDBMapping ();

		DBConnection dbc;

		if (provider instanceof AtomicDBTransaction) {

			dbc = ((AtomicDBTransaction)provider).getConnectionForUpdate (this);
		} else {

			dbc = provider.getConnection ();
		}

		final Warehouse_Impl.DBImage image = currentDBImage;

		final StringBuffer key = new StringBuffer ("nl.quarara.dwh.db.Warehouse.save");

		try {

			// The WHERE clause repeats all five columns with the values last read or written, so
			// the row is only changed if nobody else altered it. The first five parameters are the
			// new values and the last five come from the image, in the same column order as the
			// SQL.
			PreparedStatement prep =
				dbc.getPreparedStatement (key.toString ());

			if (prep == null) {

				prep =
					dbc.getPreparedStatement (key.toString (),
						" UPDATE " + provider.getPrefix () + pmd.getTableName (provider) + " SET " +
						pmd.getFieldName ("ApplicationId", provider) + " = ? , " + 
						pmd.getFieldName ("DBLevel", provider) + " = ? , " + 
						pmd.getFieldName ("Description", provider) + " = ? , " +
						pmd.getFieldName ("Library", provider) + " = ? , " + 
						pmd.getFieldName ("Version", provider) + " = ? " + 
						" WHERE " +
						pmd.getFieldName ("ApplicationId", provider) + " = ? " +
						" AND  " +  pmd.getFieldName ("DBLevel", provider) + " = ? " +
						" AND  " +  pmd.getFieldName ("Description", provider) + " = ? " +
						" AND  " +  pmd.getFieldName ("Library", provider) + " = ? " +
						" AND  " +  pmd.getFieldName ("Version", provider) + " = ? ");
			}

			int parmIndex = 1;

			prep.setObject (parmIndex++, applicationId, mapping.getJDBCTypeFor ("String"));
			prep.setObject (parmIndex++, dBLevel, mapping.getJDBCTypeFor ("String"));
			prep.setObject (parmIndex++, description, mapping.getJDBCTypeFor ("String"));
			prep.setObject (parmIndex++, library, mapping.getJDBCTypeFor ("String"));
			prep.setObject (parmIndex++, new Integer (version), mapping.getJDBCTypeFor ("int"));
			
			prep.setObject (parmIndex++, image.applicationId, mapping.getJDBCTypeFor ("String"));
			prep.setObject (parmIndex++, image.dBLevel, mapping.getJDBCTypeFor ("String"));
			prep.setObject (parmIndex++, image.description, mapping.getJDBCTypeFor ("String"));
			prep.setObject (parmIndex++, image.library, mapping.getJDBCTypeFor ("String"));
			prep.setObject (parmIndex++, new Integer (image.version), mapping.getJDBCTypeFor ("int"));
			

			final int n = prep.executeUpdate ();
			// Zero rows means the row no longer matches the image, either because it was changed
			// or because it was removed. The object is rolled back to its transaction image,
			// fields included, before the exception is thrown.
			if (n == 0) {

				rollback (true);
				throw new UpdateException ("Warehouse modified by other user!",
					this);
			}

			updateDBImage ();
			dirty = false;
			stored = true;
			if (provider instanceof AtomicDBTransaction) {

				if (!participatingInTransaction) {

					((AtomicDBTransaction)provider).addListener (this);
					participatingInTransaction = true;
				}
			}
		} catch (Exception e) {

			// Only errors that are not JSQLExceptions are logged, but every exception is rethrown.
			// The connection is returned in all cases.
			if (!(e instanceof JSQLException)) {

				Log.error (e.getMessage ());
			}
			throw e;
		} finally {

			provider.returnConnection (dbc);
		}
	}

	private void insert () throws Exception {

		final ConnectionProvider provider = getConnectionProvider ();
		final DBMapping mapping = provider.getDBMapping ();

		DBConnection dbc;

		if (provider instanceof AtomicDBTransaction) {

			dbc = ((AtomicDBTransaction)provider).getConnectionForUpdate (this);
		} else {

			dbc = provider.getConnection ();
		}

		//save stored here!
		stored = true;
		try {

			PreparedStatement prep =
				dbc.getPreparedStatement ("nl.quarara.dwh.db.Warehouse.insert");

			if (prep == null) {

				prep =
					dbc.getPreparedStatement ("nl.quarara.dwh.db.Warehouse.insert", 
						"INSERT INTO " + provider.getPrefix () + pmd.getTableName (provider) + " ( " +
						pmd.getFieldName ("ApplicationId", provider) + ", " +
						pmd.getFieldName ("DBLevel", provider) + ", " +
						pmd.getFieldName ("Description", provider) + ", " +
						pmd.getFieldName ("Library", provider) + ", " +
						pmd.getFieldName ("Version", provider) + 
						") VALUES (?,?,?,?,?)");
			}

			prep.setObject (1, applicationId, mapping.getJDBCTypeFor ("String"));
			prep.setObject (2, dBLevel, mapping.getJDBCTypeFor ("String"));
			prep.setObject (3, description, mapping.getJDBCTypeFor ("String"));
			prep.setObject (4, library, mapping.getJDBCTypeFor ("String"));
			prep.setObject (5, new Integer (version), mapping.getJDBCTypeFor ("int"));

			prep.executeUpdate ();

			updateDBImage ();
			// The transaction began without the row, so its rollback undoes the insert.
			if (provider instanceof AtomicDBTransaction) {
				transactionImage.stored = false;
			}
			dirty = false;

			DBPersistenceManager.cache (this);

			if (provider instanceof AtomicDBTransaction) {

				if (!participatingInTransaction) {

					((AtomicDBTransaction)provider).addListener (this);
					participatingInTransaction = true;
				}
					
			}
		} catch (CreateException e) {
			
			stored = false;
			throw e;
		} catch (Exception e) {

			stored = false;
			Log.error (e.getMessage ());
			throw e;
		} finally {

			provider.returnConnection (dbc);
		}
	}

	/**
	 * Check and determine currentTransation entries when a
	 * mutator method is called.
	 */
	public void preSet () throws Exception {

		if (underConstruction) {

			return;
		}

		validateProvider ();

		// The snapshot is taken before the first change to a stored object, so the image still
		// holds the database values that update() matches in its WHERE clause. Callers must invoke
		// this before assigning the field.
		if (currentDBImage == null && stored) {

			updateDBImage ();
		}

		dirty = true;
	}

	private void validateProvider () throws Exception {

		final ConnectionProvider provider = getConnectionProvider ();
		if (provider instanceof AtomicDBTransaction) {

			// Modifying an object is refused while its transaction provider is inactive.
			if (!((AtomicDBTransaction)provider).isActive ()) {

				throw new Exception ("Current transaction set but not active! Start transaction before modifying BusinessObjects!");
			}
		}
	}


	protected void updateTransactionImage () throws Exception {

		updateTransactionImage (false);
	}


	protected void updateTransactionImage (final boolean forse) throws Exception {

		final ConnectionProvider provider = getConnectionProvider ();

		// The first image captures the state at the start of the transaction so rollback can
		// return to it. Later calls leave it alone unless forced, which commit does to move the
		// baseline forward. It reads currentDBImage, so that image must already exist.
		if ((transactionImage == null || forse) && provider instanceof AtomicDBTransaction) {

			if (transactionImage == null) {

				transactionImage = new Warehouse_Impl.TransactionImage ();
			}
			if (transactionImage.dbImage == null) {

				transactionImage.dbImage = new Warehouse_Impl.DBImage ();
			}
			transactionImage.dbImage.applicationId = currentDBImage.applicationId;
			transactionImage.dbImage.dBLevel = currentDBImage.dBLevel;
			transactionImage.dbImage.description = currentDBImage.description;
			transactionImage.dbImage.library = currentDBImage.library;
			transactionImage.dbImage.version = currentDBImage.version;

			transactionImage.stored = stored;
			transactionImage.deleted = deleted;
		}
	}

	/**
	 * Rollback the currentTransaction field to the transaction image.
	 */
	public void rollback (final boolean includeBOFields) throws Exception {

		if (relationalCache != null) {

			relationalCache.clear ();
		}

		updateDefered = false;

		// Without a transaction image only a delete joined the transaction: that is undone.
		if (transactionImage == null) {
			deleted = false;
			participatingInTransaction = false;
			return;
		}

		// The database image always returns to the transaction baseline. The visible fields are
		// restored only when includeBOFields is set. An object that ends up unstored is removed
		// from the persistence cache.
		currentDBImage.applicationId = transactionImage.dbImage.applicationId;
		currentDBImage.dBLevel = transactionImage.dbImage.dBLevel;
		currentDBImage.description = transactionImage.dbImage.description;
		currentDBImage.library = transactionImage.dbImage.library;
		currentDBImage.version = transactionImage.dbImage.version;

		if (includeBOFields) {

			applicationId = transactionImage.dbImage.applicationId;
			dBLevel = transactionImage.dbImage.dBLevel;
			description = transactionImage.dbImage.description;
			library = transactionImage.dbImage.library;
			version = transactionImage.dbImage.version;
		}

		stored = transactionImage.stored;
		deleted = transactionImage.deleted;

		participatingInTransaction = false;

		if (!stored) {

			DBPersistenceManager.removeFromCache (this);
		}
	}

	/**
	 * Commit the transaction image field to reflect changed contents.
	 */
	public void commit () throws Exception {

		// A deleted object leaves the persistence cache. Otherwise the committed state becomes the
		// new rollback baseline.
		if (deleted) {

			DBPersistenceManager.removeFromCache (this);
		} else {

			updateTransactionImage (true);
		}

		participatingInTransaction = false;
		updateDefered = false;
	}


	/**
	 * Retrieve the <code>PersistenceMetaData</code> that is implemented by the <code>BusinessCompont</code>.
	 *
	 * @return The actual <code>PersistenceMetaData</code>.
	 */
	public PersistenceMetaData getPersistenceMetaData () {

		return pmd;
	}


	public boolean isDeleted () {

		return deleted;
	}

	public int getDBId () {

		return dbd.getDBId ();
	}


	public DBData getDBData () {

		return this.dbd;
	}

	/*
	 * Put this object in a state that it should be
	 * to surely be saved to the database at commit (or delay).
	 */
	protected boolean deferUpdate () throws Exception {

		// Updates are deferred only when configuration enables it and the provider is an
		// AtomicDBTransaction. The object registers once, and a false result makes autoUpdate save
		// immediately.
		if (deferUpdates == false) {

			return false;
		}

		if (updateDefered == false) {

			final ConnectionProvider provider = getConnectionProvider ();
			if (provider instanceof AtomicDBTransaction) {
				((AtomicDBTransaction)provider).setDeferedForUpdate (this);

				updateDefered = true;
			}
		}
		return updateDefered;
	}


	protected boolean isCachedRelation (final String relation) {

		return relationalCache == null ? false : relationalCache.containsKey (relation);
	}

	public Object addCachedRelationObject (final String relation, final Object object) {
		// With relation caching disabled, the object is returned without being kept.
		if (cacheRelations == false)
			return object;

		if (relationalCache == null) {
			relationalCache = new HashMap ();
		}
		if (object instanceof ArrayListImpl) {

			((ArrayListImpl)object).fixate ();
		}
		relationalCache.put (relation, object);
		return object;
	}


	protected Object getCachedRelationObject (final String relation) {

		if (relationalCache == null) {

			return null;
		}

		final Object o = relationalCache.get (relation);

		if (o instanceof BusinessObject_Impl) {

			return ((BusinessObject_Impl)o).isDeleted () ? null : o;
		} else if (o instanceof ArrayListImpl) {

			// Deleted objects are filtered from a copy taken with getBaseCopy. The index is
			// stepped back after each removal so that the next element is not skipped.
			final ArrayList list = ((ArrayListImpl)o).getBaseCopy ();

			for (int x = 0; x < list.size (); x++) {

				if (((BusinessObject_Impl) list.get (x)).isDeleted ()) {

					list.remove (x--);
				}
			}
			return list;
		}

		return o;
	}

	public void clearCachedRelation (final String relation) {

		if (relationalCache != null) {

			relationalCache.remove (relation);
		}
	}


	/**
	 * Class that holds 1 copy of the object fields in the
	 *  database.
	 */
	private static final class DBImage implements Serializable {

		private java.lang.String applicationId;
		private java.lang.String dBLevel;
		private java.lang.String description;
		private java.lang.String library;
		private int version;

	}


	/**
	 * Holds the database image and flags as they were at the transaction baseline, which rollback
	 * restores.
	 */
	private static final class TransactionImage implements Serializable {

		private DBImage dbImage;
		boolean stored;
		boolean deleted;
	}
}
