/*
 * Maps one row of a variable-value table, keyed by schedule id, application id, variable id,
 * warehouse lib and datalib with a value column, to an object that writes itself back as its
 * fields change. Rows come in through loadData from a ResultSet. A setter that changes a field
 * runs preSet to snapshot the last-known row into a DB image, assigns the field, then calls
 * autoUpdate. autoUpdate marks the object dirty and saves at once unless construction, holdUpdate
 * or a deferred transactional save holds it back. save inserts unstored objects and otherwise runs
 * an optimistic UPDATE whose WHERE clause matches every column of the DB image, so a row changed
 * elsewhere matches zero rows and raises UpdateException. Under an AtomicDBTransaction provider
 * the object registers as listener, keeps a transaction image of the row and its flags, restores
 * it in rollback and refreshes it in commit.
 */
package nl.quarara.dwh.db.impl;

import java.io.Serializable;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;

import nl.quarara.dwh.db.VariableValue;
import nl.quarara.dwh.db.VariableValueDataBean;
import nl.quarara.dwh.db.VariableValuePK;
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

/**
 * Instances are identified by the five key columns plus the database id; the value column is the
 * only non-key data.
 */
public class VariableValue_Impl implements VariableValue, BusinessObject_Impl, DBTransactionListener
{
	private final static String APPLICATION = "dwh";
	/**
	 * Table and column names are looked up through this metadata per connection provider, so the
	 * SQL and the ResultSet reads follow the mapping of the current database.
	 */
	private final static PersistenceMetaData pmd = PersistenceMetaDataVariableValue.getInstance();
	private final static AttributeAccessor generalAccessor = new AttributeAccessor();
	protected final static boolean verbose = Log.debug();
	protected final static DOMImplementation domImplementation = DBConfig.getDOMImplementation();

	/**
	 * Always true here, so assureStorage never returns early on this flag and a setter that
	 * changes a field saves unless held or deferred.
	 */
	protected final static boolean autoUpdate = true;
	protected final static boolean cacheRelations = DBConfig.getCacheObjectRelations();
	/**
	 * Read from configuration once; when true and the provider is an AtomicDBTransaction, saves
	 * are handed to the transaction instead of being run on each change.
	 */
	protected final static boolean deferUpdates = DBConfig.getDeferUpdates();

	/**
	 * True once the transaction has been asked to save this object later; cleared by save, commit,
	 * rollback and delete's transaction join.
	 */
	protected boolean updateDefered	= false;
	/**
	 * Set while several fields change together so each setter skips its own save; set(bean) uses
	 * it to write once at the end.
	 */
	protected boolean holdUpdate;
	protected boolean dirty;
	/**
	 * True when the row is known to exist in the database; save uses it to choose between insert
	 * and update.
	 */
	protected boolean stored;
	protected boolean deleted;
	/**
	 * While true, preSet and autoUpdate return at once, so constructors can fill fields without
	 * touching the database or the transaction.
	 */
	protected boolean underConstruction;
	/**
	 * True after this object has added itself as listener of the current AtomicDBTransaction;
	 * prevents a second registration until commit or rollback resets it.
	 */
	protected boolean participatingInTransaction;
	/**
	 * Cached hash; zero means not yet computed.
	 */
	protected int hashCode;
	
	/**
	 * Maps a relation name to a cached related object or list; created on first add, cleared on
	 * rollback and dropped by refreshData.
	 */
	protected transient HashMap relationalCache;
	private TransactionImage transactionImage;//transient object for storing original value after start of transaction
	/**
	 * Column values as last read from or written to the row; update binds them in its WHERE
	 * clause.
	 */
	private DBImage currentDBImage;
	/**
	 * Selects the database whose connection provider, DB id and manager this object uses.
	 */
	protected DBData dbd;
	
	protected int scheduleId;
	protected String applicationId;
	protected String variableId;
	protected String warehouseLib;
	protected String datalib;
	protected String value;

	/**
	 * Factory constructor.
	 */
	protected VariableValue_Impl() throws Exception //NO_UCD
	{
		// Uses the default database settings for the application name above.
		this(DBData.getDefaultDBData(APPLICATION));
	}

	protected VariableValue_Impl(DBData _dbd) throws Exception 
	{
		dbd = _dbd;
		initializeTheImplementationClass();
	}

	/**
	 * Constructor for newly created bean
	 */
	protected VariableValue_Impl( DBData _dbd, int _scheduleId, String _applicationId, String _variableId, String _warehouseLib, String _datalib )
		throws Exception
	{
		dbd = _dbd;
		initializeTheImplementationClass();

		try
		{
			// Setters only assign fields while this flag is set, and the object stays unstored, so
			// the first later call to a key getter runs assureStorage and inserts the row unless
			// the save is deferred. Example: new VariableValue_Impl(dbd, 5, "A", "V", "W", "D")
			// followed by getScheduleId() inserts a row with an empty value.
			underConstruction = true;
			setScheduleId(_scheduleId);
			setApplicationId(_applicationId);
			setVariableId(_variableId);
			setWarehouseLib(_warehouseLib);
			setDatalib(_datalib);
		}
		finally
		{
			// Cleared in finally so that, after a failing setter, later changes still reach
			// autoUpdate.
			underConstruction = false;
		}
	}

	/**
	 * Constructor for newly created bean
	 */
	protected VariableValue_Impl( DBData _dbd, VariableValueDataBean bean )
		throws Exception
	{
		dbd = _dbd;

		// Only the exact data bean class is accepted; a subclass has a different name and raises
		// IllegalArgumentException.
		if( !bean.getClass().getName().equals("nl.quarara.dwh.db.VariableValueDataBean") )
			throw new IllegalArgumentException("JSQL: Tried to instantiate VariableValue with " + bean.getClass().getName() + "!! Use nl.quarara.dwh.db.VariableValueDataBean instead !");

		initializeTheImplementationClass();

		try
		{
			underConstruction = true;
			setScheduleId(bean.getScheduleId());
			setApplicationId(bean.getApplicationId());
			setVariableId(bean.getVariableId());
			setWarehouseLib(bean.getWarehouseLib());
			setDatalib(bean.getDatalib());
			// Unlike the key-field constructor, this one also copies the value column.
			setValue(bean.getValue());
		}
		finally
		{
			underConstruction = false;
		}
	}

	public VariableValue_Impl( DBData _dbd, ResultSet rs ) throws Exception
	{
		dbd = _dbd;
		// Fields come straight from the row, so no setter runs and nothing is saved; stored then
		// marks the row as existing so later changes use UPDATE.
		loadData(rs);
		stored = true;
	}

	/**
	 * Resets all fields to defaults, then reads each column by the name the metadata maps for the
	 * current provider. The DB image is dropped so the next preSet rebuilds it from these values.
	 */
	public void loadData( ResultSet rs ) throws Exception
	{
		initializeTheImplementationClass();
		ConnectionProvider provider = getConnectionProvider();
		this.scheduleId = rs.getInt(pmd.getFieldName("ScheduleId", provider));
		this.applicationId = rs.getString(pmd.getFieldName("ApplicationId", provider));
		this.variableId = rs.getString(pmd.getFieldName("VariableId", provider));
		this.warehouseLib = rs.getString(pmd.getFieldName("WarehouseLib", provider));
		this.datalib = rs.getString(pmd.getFieldName("Datalib", provider));
		this.value = rs.getString(pmd.getFieldName("Value", provider));
		this.currentDBImage = null;
		// Commit and rollback need the DB image while a transaction image is held.
		if (transactionImage != null)
		{
			updateDBImage();
		}
	}

	protected ConnectionProvider getConnectionProvider() throws Exception
	{
		return DBPersistenceManager.getConnectionProvider(dbd);
	}

	public Object getPrimaryKey() throws Exception
	{
		// Built through the getters, so an unstored object may be inserted by assureStorage before
		// the key is returned.
		VariableValuePK key = new VariableValuePK();
		key.setScheduleId(getScheduleId());
		key.setApplicationId(getApplicationId());
		key.setVariableId(getVariableId());
		key.setWarehouseLib(getWarehouseLib());
		key.setDatalib(getDatalib());
		return key;
	}

	// Getters
	/**
	* nl.quarara.dwh.db.VariableValue.ScheduleId
	* @return the scheduleId
	*/
	public int getScheduleId() throws Exception
	{
		// May insert a new, not yet stored object; see assureStorage.
		assureStorage();
		return scheduleId;
	}

	/**
	* nl.quarara.dwh.db.VariableValue.ApplicationId
	* @return the applicationId
	*/
	public String getApplicationId() throws Exception
	{
		assureStorage();
		return applicationId;
	}

	/**
	* nl.quarara.dwh.db.VariableValue.VariableId
	* @return the variableId
	*/
	public String getVariableId() throws Exception
	{
		assureStorage();
		return variableId;
	}

	/**
	* nl.quarara.dwh.db.VariableValue.WarehouseLib
	* @return the warehouseLib
	*/
	public String getWarehouseLib() throws Exception
	{
		assureStorage();
		return warehouseLib;
	}

	/**
	* nl.quarara.dwh.db.VariableValue.Datalib
	* @return the datalib
	*/
	public String getDatalib() throws Exception
	{
		assureStorage();
		return datalib;
	}

	/**
	* nl.quarara.dwh.db.VariableValue.Value
	* @return the value
	*/
	public String getValue() throws Exception
	{
		// Reads the field directly, without assureStorage, so reading only the value never
		// triggers an insert.
		return value;
	}

	// Setters
	/**
	* nl.quarara.dwh.db.VariableValue.ScheduleId
	* @param _scheduleId the scheduleId to set
	* @see #getScheduleId()
	*/
	public void setScheduleId(int _scheduleId) throws Exception
	{
		// An unchanged value returns before preSet, so it neither marks the object dirty nor
		// saves.
		if( _scheduleId == getScheduleId() )
			return;

		preSet();
		this.scheduleId = _scheduleId;
		autoUpdate();
	}

	/**
	* nl.quarara.dwh.db.VariableValue.ApplicationId
	* @param _applicationId the applicationId to set
	* @see #getApplicationId()
	*/
	public void setApplicationId(String _applicationId) throws Exception
	{
		// Null becomes the empty string, the same as the default, so setting null on an empty
		// field changes nothing.
		if( _applicationId == null )
			_applicationId = "";

		if( _applicationId.equals(getApplicationId()) )
			return;

		// preSet must run before the assignment: it snapshots the old row into the DB image that
		// update matches in its WHERE clause.
		preSet();
		this.applicationId = _applicationId;
		autoUpdate();
	}

	/**
	* nl.quarara.dwh.db.VariableValue.VariableId
	* @param _variableId the variableId to set
	* @see #getVariableId()
	*/
	public void setVariableId(String _variableId) throws Exception
	{
		if( _variableId == null )
			_variableId = "";

		if( _variableId.equals(getVariableId()) )
			return;

		preSet();
		this.variableId = _variableId;
		autoUpdate();
	}

	/**
	* nl.quarara.dwh.db.VariableValue.WarehouseLib
	* @param _warehouseLib the warehouseLib to set
	* @see #getWarehouseLib()
	*/
	public void setWarehouseLib(String _warehouseLib) throws Exception
	{
		if( _warehouseLib == null )
			_warehouseLib = "";

		if( _warehouseLib.equals(getWarehouseLib()) )
			return;

		preSet();
		this.warehouseLib = _warehouseLib;
		autoUpdate();
	}

	/**
	* nl.quarara.dwh.db.VariableValue.Datalib
	* @param _datalib the datalib to set
	* @see #getDatalib()
	*/
	public void setDatalib(String _datalib) throws Exception
	{
		if( _datalib == null )
			_datalib = "";

		if( _datalib.equals(getDatalib()) )
			return;

		preSet();
		this.datalib = _datalib;
		autoUpdate();
	}

	/**
	* nl.quarara.dwh.db.VariableValue.Value
	* @param _value the value to set
	* @see #getValue()
	*/
	public void setValue(String _value) throws Exception
	{
		// Same null and no-change rules as the key setters; value is not part of the primary key,
		// hashCode or equals.
		if( _value == null )
			_value = "";

		if( _value.equals(getValue()) )
			return;

		preSet();
		this.value = _value;
		autoUpdate();
	}


	/**
	 * Sets the defaults that setters compare against and that constructors keep for unset fields:
	 * 0 for the schedule id and the empty string for the rest.
	 */
	private void initializeTheImplementationClass() throws Exception
	{
		this.scheduleId = 0;
		this.applicationId = "";
		this.variableId = "";
		this.warehouseLib = "";
		this.datalib = "";
		this.value = "";
	}

	/**
	 * Copies the current fields into the DB image, creating it if needed, then lets
	 * updateTransactionImage take its first snapshot. Every path that creates a transaction image
	 * goes through here, so while a transaction image exists the DB image is non-null.
	 */
	protected void updateDBImage() throws Exception
	{
		if ( currentDBImage == null )
			currentDBImage = new DBImage();
		currentDBImage.scheduleId = this.scheduleId;
		currentDBImage.applicationId = this.applicationId;
		currentDBImage.variableId = this.variableId;
		currentDBImage.warehouseLib = this.warehouseLib;
		currentDBImage.datalib = this.datalib;
		currentDBImage.value = this.value;

		updateTransactionImage();
	}

	/**
	 * called after other set.. method, when autoUpdate is true
	 * holdUpdate affects this method to optimize performance.
	 * <br>holdUpdate : don't think we should update the DB
	 */
	private void autoUpdate() throws Exception
	{
		// Construction is checked before deletion, and dirty is set before the save so save
		// chooses update for a stored row.
		if( underConstruction )
			return;
		if( deleted )
			throw new InvalidStateException("VariableValue is deleted!" );

		dirty = true;

		// Saves only when the transaction does not take the save for later and no batch set is in
		// progress; otherwise the object stays dirty until save runs.
		if( autoUpdate && !deferUpdate() && !holdUpdate )
			save();
	}

	public void assureStorage() throws Exception
	{
		// Only a new, unstored object whose save is not deferred gets past this check.
		if( !autoUpdate || stored || updateDefered )
			return;

		// holdUpdate is cleared for the call so the insert happens even inside set(bean), then
		// restored.
		boolean pre = this.holdUpdate;
		holdUpdate = false;
		autoUpdate();
		holdUpdate = pre;
	}

	public void delete() throws Exception
	{
		if( deleted )
			return;

		// An unstored object has no row, so it is only marked deleted.
		if( stored )
		{
			ConnectionProvider provider = getConnectionProvider();
			// Joins the transaction before removing the row so commit or rollback is called back,
			// and clears the deferred flag.
			if( !participatingInTransaction && provider instanceof AtomicDBTransaction )
			{
				((AtomicDBTransaction)provider).addListener(this);
				participatingInTransaction = true;
				updateDefered = false;
			}

			// The manager for this database removes the row by this key.
			VariableValuePK key = new VariableValuePK();
			key.setScheduleId(getScheduleId());
			key.setApplicationId(getApplicationId());
			key.setVariableId(getVariableId());
			key.setWarehouseLib(getWarehouseLib());
			key.setDatalib(getDatalib());
			((VariableValueManager_Impl)VariableValueManager_Impl.getInstance(dbd)).removeByPrimaryKey(key);
	}

		// Set only after the removal returns, so a failing removal leaves deleted false.
		deleted = true;
	}

	public void refreshData()
	throws Exception
	{
		// Pending changes are written first; otherwise the reload would discard them. A row that
		// can no longer be found is reported as deleted.
		// A change that conflicts with another user's is dropped for the reloaded row.
		try
		{
			save();
		}
		catch (UpdateException e)
		{
			dirty = false;
		}
		// Cached relations are dropped since they were built from the data being replaced.
		this.relationalCache = null;

		ResultSet rs = null;
		try
		{
			// Fetches the row by the key built from the current fields; loadData then replaces
			// every field and clears the DB image.
			rs = ((VariableValueManager_Impl)VariableValueManager_Impl.getInstance(dbd)).getResultSet( (VariableValuePK)getPrimaryKey() );
			loadData(rs);
		}
		catch(FinderException e)
		{
			throw new DeletedException("Deleted by other user");
		}
		finally
		{
			// The ResultSet is closed even when loading fails; a failing close is only logged.
			if( rs != null)
				try { rs.close(); }	catch(Exception e) { Log.error(e.getMessage()); }
		}
	}

	public int hashCode()
	{
		// Computed once from a fixed prefix, the database id and the five key fields read
		// directly, so no insert is triggered, then kept; value is left out, matching equals. A
		// result of exactly zero is recomputed on each call.
		if ( this.hashCode == 0 )
		{
			try
			{
				this.hashCode = new String( "-1522925950_" +  dbd.getDBId() + scheduleId+ applicationId+ variableId+ warehouseLib+ datalib ).hashCode();
			}
			catch (Exception e)
			{
				throw new RuntimeException(e.getMessage());
			}
		}

		return this.hashCode;
	}

	/**
	 * @return DataBean with data for this object
	 */
	public VariableValueDataBean getDataBean() throws Exception
	{
		return getDataBean(null);
	}

	/**
	 * @return DataBean with data for this object
	 */
	public VariableValueDataBean getVariableValueDataBean() throws Exception
	{
		return getDataBean(null);
	}

	/**
	 * Fills the given bean, or a new one when null; both public variants pass null.
	 */
	private VariableValueDataBean getDataBean(VariableValueDataBean bean) throws Exception
	{
		if( bean == null )
			bean = new VariableValueDataBean();

		bean.setScheduleId(getScheduleId());
		bean.setApplicationId(getApplicationId());
		bean.setVariableId(getVariableId());
		bean.setWarehouseLib(getWarehouseLib());
		bean.setDatalib(getDatalib());
		bean.setValue(getValue());
		return bean;
	}

	/**
	 * Equal objects share the five key fields, the exact class and the database id; value is
	 * ignored. Checked exceptions from getters are rethrown as RuntimeException, since equals
	 * cannot declare them.
	 */
	public boolean equals(Object object)
	{
		try
		{
			if( object == null || !(object instanceof VariableValue_Impl) )
				return false;

			VariableValue_Impl bo = (VariableValue_Impl)object;

			if( bo.getScheduleId() != getScheduleId() )
				return false;
			if( bo.getApplicationId() == null )
			{
				if (getApplicationId() != null)
					return false;
			}
			else if( !bo.getApplicationId().equals(getApplicationId()) )
				return false;
			if( bo.getVariableId() == null )
			{
				if (getVariableId() != null)
					return false;
			}
			else if( !bo.getVariableId().equals(getVariableId()) )
				return false;
			if( bo.getWarehouseLib() == null )
			{
				if (getWarehouseLib() != null)
					return false;
			}
			else if( !bo.getWarehouseLib().equals(getWarehouseLib()) )
				return false;
			if( bo.getDatalib() == null )
			{
				if (getDatalib() != null)
					return false;
			}
			else if( !bo.getDatalib().equals(getDatalib()) )
				return false;
			if( bo.getClass() != this.getClass() )
				return false;

			if (bo.getDBId() == this.getDBId())
				return true;
			else
				return false;

		}
		catch( Exception e )
		{
			throw new RuntimeException(e.getMessage());
		}
	}

	public void update ( VariableValueDataBean bean ) throws Exception
	{
		set(bean);
	}

	public void set ( VariableValueDataBean bean ) throws Exception
	{
		// preSet runs once up front, and with holdUpdate set each setter only assigns, so the
		// single autoUpdate below writes all changes in one save; it saves even when no field
		// changed, because preSet marks the object dirty.
		preSet();
		boolean pre = holdUpdate;
		try
		{
			this.holdUpdate = true;
			setScheduleId(bean.getScheduleId());
			setApplicationId(bean.getApplicationId());
			setVariableId(bean.getVariableId());
			setWarehouseLib(bean.getWarehouseLib());
			setDatalib(bean.getDatalib());
			setValue(bean.getValue());
		}
		catch(Exception e)
		{
			throw e;
		}
		finally
		{
			this.holdUpdate = pre;
		}

		autoUpdate();
	}

	public void save() throws Exception
	{
		if( deleted )
			throw new InvalidStateException( -1, "VariableValue is deleted!"  );

		// A new object is inserted; a stored one is updated only when dirty, so a clean save only
		// clears the deferred flag.
		if( !stored )
			insert();
		else
		{
			if( dirty )
				update();
		}
		updateDefered = false;
	}

	/**
	 * Optimistic update: new values go to SET and the DB image values to WHERE, so the row matches
	 * only if it still holds what this object last saw. Example: image value old, field value new
	 * gives SET Value = new WHERE Value = old, plus the key columns; if another writer changed the
	 * row, zero rows match.
	 */
	private void update() throws Exception
	{
		ConnectionProvider provider = getConnectionProvider();
		DBMapping mapping = provider.getDBMapping();
		DBConnection dbc;

		// Inside an AtomicDBTransaction the connection comes from the transaction, so the write
		// joins it.
		if( provider instanceof AtomicDBTransaction )
			dbc = ((AtomicDBTransaction)provider).getConnectionForUpdate(this);
		else
			dbc = provider.getConnection();

		// preSet fills this image before a stored object is changed, so it is set whenever save
		// reaches update.
		DBImage image = currentDBImage;

		StringBuffer key = new StringBuffer("nl.quarara.dwh.db.VariableValue.save");

		try
		{
			// The statement is cached on the connection under this key, so the SQL text is built
			// only on first use.
			PreparedStatement prep = dbc.getPreparedStatement(key.toString());
			if( prep == null )
			{
				prep = dbc.getPreparedStatement(key.toString(),
					" UPDATE " + provider.getPrefix() + pmd.getTableName(provider) + " SET " + pmd.getFieldName("ScheduleId", provider) + " = ? , " + pmd.getFieldName("ApplicationId", provider) + " = ? , " + pmd.getFieldName("VariableId", provider) + " = ? , " + pmd.getFieldName("WarehouseLib", provider) + " = ? , " + pmd.getFieldName("Datalib", provider) + " = ? , " + pmd.getFieldName("Value", provider) + " = ?  WHERE " + pmd.getFieldName("ScheduleId", provider) + " = ?  AND  " + pmd.getFieldName("ApplicationId", provider) + " = ?  AND  " + pmd.getFieldName("VariableId", provider) + " = ?  AND  " + pmd.getFieldName("WarehouseLib", provider) + " = ?  AND  " + pmd.getFieldName("Datalib", provider) + " = ?  AND  " + pmd.getFieldName("Value", provider) + " = ? "  );
			}

			int parmIndex = 1;
			prep.setObject(parmIndex++,new Integer(scheduleId),mapping.getJDBCTypeFor("int"));
			prep.setObject(parmIndex++,applicationId,mapping.getJDBCTypeFor("String"));
			prep.setObject(parmIndex++,variableId,mapping.getJDBCTypeFor("String"));
			prep.setObject(parmIndex++,warehouseLib,mapping.getJDBCTypeFor("String"));
			prep.setObject(parmIndex++,datalib,mapping.getJDBCTypeFor("String"));
			prep.setObject(parmIndex++,value,mapping.getJDBCTypeFor("String"));
			prep.setObject(parmIndex++,new Integer(image.scheduleId),mapping.getJDBCTypeFor("int"));
			prep.setObject(parmIndex++,image.applicationId,mapping.getJDBCTypeFor("String"));
			prep.setObject(parmIndex++,image.variableId,mapping.getJDBCTypeFor("String"));
			prep.setObject(parmIndex++,image.warehouseLib,mapping.getJDBCTypeFor("String"));
			prep.setObject(parmIndex++,image.datalib,mapping.getJDBCTypeFor("String"));
			prep.setObject(parmIndex++,image.value,mapping.getJDBCTypeFor("String"));

			int n = prep.executeUpdate();
			// Zero rows means the row no longer matches the DB image; rollback(true) restores the
			// transaction image state, if any, before the UpdateException, which refreshData
			// catches.
			if( n == 0 )
			{
				rollback(true);
          throw new UpdateException ("VariableValue modified by other user!", this);
			}

			// On success the written values become the new DB image, and the object joins the
			// transaction once so it hears commit or rollback.
			updateDBImage();
			dirty = false;
			stored = true;

			if( provider instanceof AtomicDBTransaction && !participatingInTransaction )
			{
				((AtomicDBTransaction)provider).addListener(this);
				participatingInTransaction = true;
			}
		}
		catch (Exception e)
		{
			// JSQL exceptions pass through unlogged; others are logged and rethrown unchanged. The
			// connection is returned on every path.
			if (!(e instanceof JSQLException))
				Log.error(e.getMessage());
			throw e;
		}
		finally
		{
			provider.returnConnection(dbc);
		}
	}

	private void insert() throws Exception
	{
		ConnectionProvider provider = getConnectionProvider();
		DBMapping mapping = provider.getDBMapping();
		DBConnection dbc;

        if( provider instanceof AtomicDBTransaction )
            dbc = ((AtomicDBTransaction)provider).getConnectionForUpdate(this);
        else
			 dbc = provider.getConnection();

		// stored is set before the write and reset to false on any failure, so a failed insert
		// leaves the object new.
		stored = true;
        try
		{
			PreparedStatement prep = dbc.getPreparedStatement("nl.quarara.dwh.db.VariableValue.insert");
			if( prep == null )
			{
				prep = dbc.getPreparedStatement("nl.quarara.dwh.db.VariableValue.insert",
					"INSERT INTO " + provider.getPrefix() + pmd.getTableName(provider) + " ( " + pmd.getFieldName("ScheduleId", provider) + ", " + pmd.getFieldName("ApplicationId", provider) + ", " + pmd.getFieldName("VariableId", provider) + ", " + pmd.getFieldName("WarehouseLib", provider) + ", " + pmd.getFieldName("Datalib", provider) + ", " + pmd.getFieldName("Value", provider) + ")" +
					" VALUES (?,?,?,?,?,?)" );
			}

			prep.setObject(1,new Integer(scheduleId),mapping.getJDBCTypeFor("int"));
			prep.setObject(2,applicationId,mapping.getJDBCTypeFor("String"));
			prep.setObject(3,variableId,mapping.getJDBCTypeFor("String"));
			prep.setObject(4,warehouseLib,mapping.getJDBCTypeFor("String"));
			prep.setObject(5,datalib,mapping.getJDBCTypeFor("String"));
			prep.setObject(6,value,mapping.getJDBCTypeFor("String"));

			prep.executeUpdate();

			// Under an atomic transaction this also creates the transaction image, so it is
			// non-null in the next step.
			updateDBImage();
			// The transaction began without the row, so its rollback undoes the insert.
			if (provider instanceof AtomicDBTransaction)
			{
				transactionImage.stored = false;
			}
			dirty = false;
			// Added to the persistence cache only after a successful insert; rollback removes it
			// again when stored reverts to false.
			DBPersistenceManager.cache(this);

			if( provider instanceof AtomicDBTransaction && !participatingInTransaction )
			{
				((AtomicDBTransaction)provider).addListener(this);
				participatingInTransaction = true;
			}
		}
		catch(CreateException e)
		{
			stored = false;
			throw e;
		}
		catch(Exception e)
		{
			stored = false;
			Log.error(e.getMessage());
			throw e;
		}
		finally
		{
			provider.returnConnection(dbc);
		}
	}

	/**
	 * Throws before any field changes when the provider is an inactive transaction, so a set is
	 * never half applied.
	 */
	public void preSet() throws Exception
	{
      if( underConstruction )
         return;

		validateProvider();

		if( this.currentDBImage == null && stored )
			updateDBImage();

		dirty = true;
	}

	/**
	 * Validate that when a transaction is set its active.
	 */
	private void validateProvider() throws Exception
	{
		ConnectionProvider provider = getConnectionProvider();
		if( provider instanceof AtomicDBTransaction && !((AtomicDBTransaction)provider).isActive() )
			throw new Exception("Current transaction set but not active! Start transaction before modifying BusinessObjects!");
	}

	protected void updateTransactionImage() throws Exception
	{
		updateTransactionImage(false);
	}

	/**
	 * Copies the DB image and the stored and deleted flags into the transaction image, only under
	 * an AtomicDBTransaction and only when no image exists yet or forse is true. The first
	 * unforced call records the state at the start of the transaction; commit forces a refresh so
	 * the committed state becomes the new baseline.
	 */
	protected void updateTransactionImage(boolean forse) throws Exception
	{
		ConnectionProvider provider = getConnectionProvider();
		if( (this.transactionImage == null || forse) && provider instanceof AtomicDBTransaction )
		{
			if( this.transactionImage == null )
				this.transactionImage = new TransactionImage();
			if( this.transactionImage.dbImage == null )
				this.transactionImage.dbImage = new DBImage();

			transactionImage.dbImage.scheduleId = this.currentDBImage.scheduleId;
			transactionImage.dbImage.applicationId = this.currentDBImage.applicationId;
			transactionImage.dbImage.variableId = this.currentDBImage.variableId;
			transactionImage.dbImage.warehouseLib = this.currentDBImage.warehouseLib;
			transactionImage.dbImage.datalib = this.currentDBImage.datalib;
			transactionImage.dbImage.value = this.currentDBImage.value;
			transactionImage.stored = this.stored;
			transactionImage.deleted = this.deleted;
		}
	}

	/**
	 * Called by the transaction and by update after a conflict. includeBOFields true also resets
	 * the fields; false resets only the DB image and flags, keeping in-memory edits that the next
	 * update then compares against the restored image.
	 */
	public void rollback(boolean includeBOFields) throws Exception
	{
		if( this.relationalCache != null )
			this.relationalCache.clear();

		updateDefered = false;

		// Without a transaction image only a delete joined the transaction: that is undone.
		if( this.transactionImage == null )
		{
			deleted = false;
			participatingInTransaction = false;
			return;
		}

		// currentDBImage is non-null here, since only updateDBImage creates a transaction image
		// and it fills the DB image first.
		currentDBImage.scheduleId = transactionImage.dbImage.scheduleId;
		currentDBImage.applicationId = transactionImage.dbImage.applicationId;
		currentDBImage.variableId = transactionImage.dbImage.variableId;
		currentDBImage.warehouseLib = transactionImage.dbImage.warehouseLib;
		currentDBImage.datalib = transactionImage.dbImage.datalib;
		currentDBImage.value = transactionImage.dbImage.value;

		if( includeBOFields )
		{
			this.scheduleId = this.transactionImage.dbImage.scheduleId;
			this.applicationId = this.transactionImage.dbImage.applicationId;
			this.variableId = this.transactionImage.dbImage.variableId;
			this.warehouseLib = this.transactionImage.dbImage.warehouseLib;
			this.datalib = this.transactionImage.dbImage.datalib;
			this.value = this.transactionImage.dbImage.value;
		}

		this.stored = this.transactionImage.stored;
		this.deleted = this.transactionImage.deleted;
		this.participatingInTransaction = false;
		// An object whose row did not exist at the transaction start, such as one inserted inside
		// it, leaves the persistence cache.
		if( !stored )
			DBPersistenceManager.removeFromCache(this);
	}

	/**
	 * Deleted objects leave the persistence cache; others force the transaction image to the
	 * committed state. Clearing participatingInTransaction makes the next write register with the
	 * next transaction.
	 */
	public void commit() throws Exception
	{
		if( deleted )
			DBPersistenceManager.removeFromCache(this);
		else
			updateTransactionImage(true);
		participatingInTransaction = false;
		updateDefered = false;
	}

	public PersistenceMetaData getPersistenceMetaData()
	{
		return pmd;
	}

	public boolean isDeleted()
	{
		return deleted;
	}

	public int getDBId()
	{
		return dbd.getDBId();
	}

	public DBData getDBData()
	{
		return dbd;
	}

	protected boolean deferUpdate()
	throws Exception
	{
		// Returns true when the transaction takes the save: configuration must allow deferral and
		// the provider must be an AtomicDBTransaction. Registration happens once until
		// updateDefered is cleared.
		if( !deferUpdates )
			return false;

		if( !updateDefered )
		{
			ConnectionProvider provider = getConnectionProvider();
			if( provider instanceof AtomicDBTransaction )
         {
            ((AtomicDBTransaction)provider).setDeferedForUpdate(this);
            updateDefered = true;
         }
		}

		return updateDefered;
	}

	protected boolean isCachedRelation(String relation)
	{
		return relationalCache == null ? false : relationalCache.containsKey(relation);
	}

	public Object addCachedRelationObject(String relation, Object object)
	{
		// With relation caching off the object is returned but not kept, so later lookups miss.
		if( !cacheRelations )
			return object;

		if( relationalCache == null )
			relationalCache = new HashMap();

		if( object instanceof ArrayListImpl )
			((ArrayListImpl)object).fixate();

		relationalCache.put(relation, object);
		return object;
	}

	protected Object getCachedRelationObject(String relation)
	{
		if( relationalCache == null )
			return null;

		Object o = relationalCache.get(relation);

		// A deleted object reads as absent but stays in the map.
		if( o instanceof BusinessObject_Impl )
			return ((BusinessObject_Impl)o).isDeleted() ? null : o;

		if( o instanceof ArrayListImpl )
		{
			//remove all deleted objects from cache

			ArrayList list = ((ArrayListImpl)o).getBaseCopy();
			// x-- revisits the index after each removal so the shifted next element is not
			// skipped. Example: [a, b deleted, c] removes b at index 1, then checks c at index 1,
			// giving [a, c].
			for( int x = 0; x < list.size(); x++ )
			{
				if( ((BusinessObject_Impl)list.get(x)).isDeleted() )
					list.remove(x--);
			}
			return list;
		}
		return o;
	}

	public void clearCachedRelation(String relation)
	{
		if( relationalCache != null )
			relationalCache.remove(relation);
	}

	// INNER CLASS
	private final static class DBImage implements Serializable
	{
		/**
		 * Holds the six column values of one row image, used both as the current DB image and
		 * inside the transaction image.
		 */
		private int scheduleId;
		private String applicationId;
		private String variableId;
		private String warehouseLib;
		private String datalib;
		private String value;
	}

	// INNER CLASS
	private final static class TransactionImage implements Serializable
	{
		/**
		 * Row values plus stored and deleted flags as of the transaction start or the last commit;
		 * rollback restores from it.
		 */
		private DBImage dbImage;
		boolean stored;
		boolean deleted;
	}
}
