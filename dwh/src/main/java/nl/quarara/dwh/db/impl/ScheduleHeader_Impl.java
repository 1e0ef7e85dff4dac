/*
 * Represents one schedule row (id, description, state, cron expression, last run time) as a
 * persistent object that writes itself to its table through JDBC. Setters turn null into a
 * default, return early on unchanged values, mark the object dirty through preSet, and then
 * autoUpdate either saves at once, leaves the write to the current AtomicDBTransaction, or holds
 * it while set copies a whole bean. save inserts an unstored object and otherwise runs an
 * optimistic update whose WHERE clause matches the last synchronised values in currentDBImage.
 * transactionImage keeps the values and flags from when the object joined a transaction, so the
 * transaction's rollback and commit callbacks can restore or refresh it. The object also caches
 * related objects by name, and hands running and next-run calculation to DataTransferrer and
 * QuartzHelper.
 */
package nl.quarara.dwh.db.impl;

import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.HashMap;

import nl.quarara.dwh.DataTransferrer;
import nl.quarara.dwh.LoginHelper;
import nl.quarara.dwh.ScheduleHeaderStateEnum;
import nl.quarara.dwh.db.ScheduleHeader;
import nl.quarara.dwh.db.ScheduleHeaderDataBean;
import nl.quarara.dwh.db.ScheduleHeaderManagerFactory;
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
import nl.quarara.quartz.QuartzHelper;

public class ScheduleHeader_Impl implements ScheduleHeader, BusinessObject_Impl, DBTransactionListener
{

/**
 * Application name that the no-argument constructor uses to pick the default DBData.
 */
private final static	String APPLICATION = "dwh";

/**
 * Maps logical attribute names such as "ScheduleId" to the table and column names of a given
 * provider; every SQL statement and ResultSet read here goes through it.
 */
private final static PersistenceMetaData pmd = PersistenceMetaDataScheduleHeader.getInstance();

private final static AttributeAccessor generalAccessor = new AttributeAccessor();

protected final static boolean							verbose = Log.debug();
protected final static org.w3c.dom.DOMImplementation domImplementation = DBConfig.getDOMImplementation();
protected final static boolean autoUpdate = true;
/**
 * When false, addCachedRelationObject hands the object back without storing it.
 */
protected final static boolean cacheRelations = DBConfig.getCacheObjectRelations();
/**
 * Read once when the class loads; when true and the provider is a transaction, autoUpdate leaves
 * the write to the transaction instead of saving.
 */
protected final static boolean deferUpdates = DBConfig.getDeferUpdates();
/**
 * True once this object has been registered with the transaction for a deferred write; save,
 * commit and rollback clear it, so each transaction registers the object only once.
 */
protected boolean updateDefered;
/**
 * While true, autoUpdate marks the object dirty but does not save; set uses it to write several
 * fields in one statement.
 */
protected boolean holdUpdate;
/**
 * In-memory fields differ from the last synchronised row; an update only runs SQL when this is
 * set.
 */
protected boolean dirty;
/**
 * A row exists for this object, which makes save choose update over insert.
 */
protected boolean stored;
protected boolean deleted;
/**
 * Set by constructors while they copy initial values, so preSet and autoUpdate do nothing and no
 * SQL runs.
 */
protected boolean underConstruction;
/**
 * True once this object is a listener of the current transaction; it keeps addListener from being
 * called twice and is cleared by commit and rollback.
 */
protected boolean participatingInTransaction;

/**
 * Cached hash value; 0 means not yet computed.
 */
protected int hashCode;

/**
 * Related objects keyed by relation name; refreshData and rollback throw them away.
 */
protected transient HashMap relationalCache;

private TransactionImage transactionImage;
/**
 * Values last written to or read from the row, used in the WHERE clause of update; after loadData
 * it stays null until the first preSet copies the loaded fields into it.
 */
private DBImage currentDBImage;

protected DBData dbd;

// Element definitions
protected int scheduleId;
protected String description;
protected String state;
protected String cron;
protected java.sql.Timestamp lastRuntime;

protected ScheduleHeader_Impl()
	throws Exception
{
	// Uses the default DBData of this application.
	this(DBData.getDefaultDBData(APPLICATION));
}

protected ScheduleHeader_Impl(DBData _dbd)
	throws Exception
{
	this.dbd = _dbd;
	initializeTheImplementationClass();
}

protected ScheduleHeader_Impl(DBData _dbd, int _scheduleId)
	throws Exception
{
	this.dbd = _dbd;
	initializeTheImplementationClass();
	try
	{
		// Must be set before the setter: setScheduleId calls getScheduleId, whose assureStorage
		// would otherwise reach autoUpdate and insert a row that holds only the id.
		underConstruction = true;
		setScheduleId(_scheduleId);
	}finally
	{
		// Reset in finally so later setters behave normally even if a setter throws.
		underConstruction = false;
	}
}

protected ScheduleHeader_Impl(DBData _dbd, ScheduleHeaderDataBean bean)
	throws Exception
{
	this.dbd = _dbd;
	// Compares the exact class name, so a subclass of the bean is rejected too.
	if (bean.getClass().getName().equals("nl.quarara.dwh.db.ScheduleHeaderDataBean") == false)
	{
		throw new IllegalArgumentException("JSQL: Tried to instantiate ScheduleHeader with " + bean.getClass().getName() + 
				"!! Use nl.quarara.dwh.db.ScheduleHeaderDataBean instead !");
	}
	initializeTheImplementationClass();
	try
	{
		underConstruction = true;
		setScheduleId(bean.getScheduleId());
		setDescription(bean.getDescription());
		setState(bean.getState());
		setCron(bean.getCron());
		setLastRuntime(bean.getLastRuntime());
	}finally
	{
		underConstruction = false;
	}
}

/**
 * Reads the row the ResultSet cursor is on and marks it stored, so a later save updates instead of
 * inserting.
 */
public ScheduleHeader_Impl(DBData _dbd, java.sql.ResultSet rs)
	throws Exception
{
	this.dbd = _dbd;
	loadData(rs);
	stored = true;
}

/** Load data from a resultset */
public void loadData(java.sql.ResultSet rs)
	throws Exception
{
	// Defaults are set first, then every column is read over them.
	initializeTheImplementationClass();
	ConnectionProvider provider = getConnectionProvider();
	scheduleId	     = rs.getInt(pmd.getFieldName("ScheduleId", provider));
	description	     = rs.getString(pmd.getFieldName("Description", provider));
	state	     = rs.getString(pmd.getFieldName("State", provider));
	cron	     = rs.getString(pmd.getFieldName("Cron", provider));
	lastRuntime	     = rs.getTimestamp(pmd.getFieldName("LastRuntime", provider));
	// Cleared so the next preSet takes the freshly loaded values as the state of the row.
	currentDBImage = null;
	// Commit and rollback need the DB image while a transaction image is held.
	if (transactionImage != null)
	{
		updateDBImage();
	}
}

protected ConnectionProvider getConnectionProvider()
	throws Exception
{
	// Looked up from dbd on every call rather than kept in a field.
	return DBPersistenceManager.getConnectionProvider(dbd);
}

public Object getPrimaryKey()
	throws Exception
{
	// Boxes the id; getScheduleId may insert an unstored object first.
	return new java.lang.Integer(getScheduleId());
}

public int getScheduleId()
	throws Exception
{
	// Reading the id of a new, non-deferred object inserts it first, so the id returned belongs to
	// a stored row; under construction autoUpdate returns and nothing is written.
	assureStorage();
	return scheduleId;
}

public String getDescription()
	throws Exception
{
	return description;
}

public String getState()
	throws Exception
{
	return state;
}

public String getCron()
	throws Exception
{
	return cron;
}

public java.sql.Timestamp getLastRuntime()
	throws Exception
{
	return lastRuntime;
}

/**
 * Sets the value for ScheduleId.<br>
 * @param _scheduleId The new value for ScheduleId.
 */
public void setScheduleId(int _scheduleId)
	throws Exception
{
	// The comparison goes through getScheduleId, so calling this on a new object can insert the
	// row before the new id is set.
	if (_scheduleId == getScheduleId())
	{
		return;
	}
	preSet();
	scheduleId = _scheduleId;
	autoUpdate();
}

/**
 * Sets the value for Description; null is stored as an empty string.<br>
 * @param _description The new value for Description.
 */
public void setDescription(String _description)
	throws Exception
{
	// Null is turned into the same default that initializeTheImplementationClass uses; an
	// unchanged value returns before preSet, so it neither marks the object dirty nor needs an
	// active transaction.
	if (_description == null)
	{
		_description = "";
	}
	if (_description.equals(getDescription()))
	{
		return;
	}
	preSet();
	description = _description;
	autoUpdate();
}

/**
 * Sets the value for State; null is stored as an empty string.<br>
 * @param _state The new value for State.
 */
public void setState(String _state)
	throws Exception
{
	if (_state == null)
	{
		_state = "";
	}
	if (_state.equals(getState()))
	{
		return;
	}
	preSet();
	state = _state;
	autoUpdate();
}

/**
 * Sets the value for Cron; null is stored as an empty string.<br>
 * @param _cron The new value for Cron.
 */
public void setCron(String _cron)
	throws Exception
{
	if (_cron == null)
	{
		_cron = "";
	}
	if (_cron.equals(getCron()))
	{
		return;
	}
	preSet();
	cron = _cron;
	autoUpdate();
}

/**
 * Sets the value for LastRuntime; null is stored as 2000-01-01 00:00:00.<br>
 * @param _lastRuntime The new value for LastRuntime.
 */
public void setLastRuntime(java.sql.Timestamp _lastRuntime)
	throws Exception
{
	if (_lastRuntime == null)
	{
		_lastRuntime = java.sql.Timestamp.valueOf("2000-01-01 00:00:00");
	}
	// A null lastRuntime, as loadData leaves for an SQL NULL, never equals the argument, so the
	// setter goes on.
	if (_lastRuntime.equals(getLastRuntime()))
	{
		return;
	}
	preSet();
	lastRuntime = _lastRuntime;
	autoUpdate();
}

private void initializeTheImplementationClass()
	throws Exception
{
	// These defaults match what the setters put in place of null, so a fresh object and one given
	// all nulls hold the same values.
	scheduleId	 = 0;
	description	 = "";
	state	 = "";
	cron	 = "";
	lastRuntime	 = java.sql.Timestamp.valueOf("2000-01-01 00:00:00");
}

/**
 * Copies the current fields into the synchronised image, then lets updateTransactionImage take its
 * first snapshot if a transaction is current.
 */
protected void updateDBImage()
	throws Exception
{
	if (currentDBImage == null)
	{
		currentDBImage = new DBImage();
	}
	currentDBImage.scheduleId = scheduleId;
	currentDBImage.description = description;
	currentDBImage.state = state;
	currentDBImage.cron = cron;
	currentDBImage.lastRuntime = lastRuntime;
	updateTransactionImage();
}

private void autoUpdate()
	throws Exception
{
	// Constructors copy their values without touching the database.
	if (underConstruction)
	{
		return;
	}
	if (deleted)
	{
		throw new InvalidStateException("ScheduleHeader is deleted!");
	}
	dirty = true;
	// deferUpdate is checked first, because it is what registers the object with the transaction
	// when writes are deferred.
	if (deferUpdate() == false && holdUpdate == false)
	{
		save();
	}
}

/**
 * Writes an unstored object now unless its write was already left to the transaction.
 */
public void assureStorage()
	throws Exception
{
	if (stored == false && updateDefered == false)
	{
		// holdUpdate is lifted for this one call and then restored, so a set in progress keeps its
		// hold.
		boolean pre = holdUpdate;
		holdUpdate = false;
		autoUpdate();
		holdUpdate = pre;
	}
}

/**
 * An unstored object is only flagged as deleted; a stored one joins the transaction, so rollback
 * can clear the flag, and then the manager removes its row.
 */
public void delete()
	throws Exception
{
	if (deleted)
	{
		return;
	}
	if (stored)
	{
		ConnectionProvider provider = getConnectionProvider();
		if (participatingInTransaction == false)
		{
			if (provider instanceof AtomicDBTransaction)
			{
				((AtomicDBTransaction)provider).addListener(this);
				participatingInTransaction = true;
				updateDefered = false;
			}
		}
		((ScheduleHeaderManager_Impl)(ScheduleHeaderManager_Impl.getInstance(dbd))).removeByPrimaryKey(getScheduleId());
	}
	// From now on autoUpdate and save throw InvalidStateException.
	deleted = true;
}

public void refreshData()
	throws Exception
{
	// Pending changes are written first so the reload does not discard them.
	// A change that conflicts with another user's is dropped for the reloaded row.
	try
	{
		save();
	}
	catch (UpdateException e)
	{
		dirty = false;
	}
	relationalCache = null;
	java.sql.ResultSet rs = null;
	try
	{
		// A FinderException means the row no longer exists, and it is passed on as a
		// DeletedException.
		rs = ((ScheduleHeaderManager_Impl)(ScheduleHeaderManager_Impl.getInstance(dbd))).getResultSet((Integer)getPrimaryKey());
		loadData(rs);
	}catch (FinderException e)
	{
		throw new DeletedException("Deleted by other user");
	}finally
	{
		// The ResultSet is always closed; a failure to close is only logged.
		if (rs != null)
		{
			try
			{
				rs.close();
			}catch (Exception e)
			{
				Log.error(e.getMessage());
			}
		}
	}
}

public int hashCode()
{
	if (hashCode == 0)
	{
		try
		{
			// Example: DB id 3 and scheduleId 42 hash the string "1596921719_342". The value is
			// kept after the first call, so a later change of scheduleId leaves it unchanged.
			hashCode = new String("1596921719_" + dbd.getDBId() + scheduleId).hashCode();
		}catch (Exception e)
		{
			throw new RuntimeException(e.getMessage());
		}
	}
	return hashCode;
}

public ScheduleHeaderDataBean getDataBean()
	throws Exception
{
	return getDataBean(null);
}

public ScheduleHeaderDataBean getScheduleHeaderDataBean()
	throws Exception
{
	return getDataBean(null);
}

private ScheduleHeaderDataBean getDataBean(ScheduleHeaderDataBean bean)
	throws Exception
{
	// A new bean is filled when none is given; getScheduleId may insert the object first.
	if (bean == null)
	{
		bean = new ScheduleHeaderDataBean();
	}
	bean.setScheduleId(getScheduleId());
	bean.setDescription(getDescription());
	bean.setState(getState());
	bean.setCron(getCron());
	bean.setLastRuntime(getLastRuntime());
	return bean;
}

public boolean equals(Object object)
{
	try
	{
		// Two objects are equal when they have the same id, the exact same class and the same DB
		// id; a checked exception from getScheduleId, which may insert, is rethrown as a
		// RuntimeException.
		if (object == null || object instanceof ScheduleHeader_Impl == false)
		{
			return false;
		}
		ScheduleHeader_Impl bo = (ScheduleHeader_Impl)object;
		if (bo.getScheduleId() != this.getScheduleId())
		{
			return false;
		}
		if (bo.getClass() != this.getClass())
		{
			return false;
		}
	
		if (bo.getDBId() != this.getDBId())
		{
			return false;
		}
		return true;
	}catch (Exception e)
	{
		throw new RuntimeException(e.getMessage());
	}
}

public void update(ScheduleHeaderDataBean bean)
	throws Exception
{
	set(bean);
}

public void set(ScheduleHeaderDataBean bean)
	throws Exception
{
	// preSet runs before any field changes, so an inactive transaction fails first and a stored
	// object's image holds the old values.
	preSet();
	// Do not auto update
	boolean pre = holdUpdate;
	try
	{
		// With the hold on, each setter only marks the object dirty, and the single autoUpdate
		// below writes every field in one statement; because preSet already set dirty, that write
		// happens even when no field changed.
		holdUpdate = true;
		setScheduleId(bean.getScheduleId());
		setDescription(bean.getDescription());
		setState(bean.getState());
		setCron(bean.getCron());
		setLastRuntime(bean.getLastRuntime());
	}catch (Exception e)
	{
		throw e; 
	}finally
	{
		// The caller's hold is restored even if a setter throws.
		holdUpdate = pre;
	}
	autoUpdate();
}

public void save()
	throws Exception
{
	if (deleted)
	{
		throw new InvalidStateException(-1, "ScheduleHeader is deleted!");
	}
	// Inserts when no row exists, updates only when dirty, and in both cases clears the deferral
	// flag.
	if (stored == false)
	{
		insert();
	}else
	{
		if (dirty)
		{
			update();
		}
	}
	updateDefered = false;
}

private void update()
	throws Exception
{
	ConnectionProvider provider = getConnectionProvider();
	DBMapping mapping = provider.getDBMapping();
	DBConnection dbc;
	if (provider instanceof AtomicDBTransaction)
	{
		// Inside a transaction the connection comes from the transaction, tied to this object.
		dbc = ((AtomicDBTransaction)provider).getConnectionForUpdate(this);
	}else
	{
		dbc = provider.getConnection();
	}
	DBImage image = currentDBImage;
	StringBuffer key = new StringBuffer("nl.quarara.dwh.db.ScheduleHeader.save");
	try
	{
		// The statement is cached on the connection under this key and prepared only on first use.
		PreparedStatement prep = dbc.getPreparedStatement(key.toString());
		if (prep == null)
		{
			prep = dbc.getPreparedStatement(key.toString(), " UPDATE " + 
				provider.getPrefix() + pmd.getTableName(provider) + " SET " +
				pmd.getFieldName("ScheduleId", provider) + " = ? , " + 
				pmd.getFieldName("Description", provider) + " = ? , " + 
				pmd.getFieldName("State", provider) + " = ? , " + 
				pmd.getFieldName("Cron", provider) + " = ? , " + 
				pmd.getFieldName("LastRuntime", provider) + " = ?  WHERE " + 
				pmd.getFieldName("ScheduleId", provider) + " = ?  AND  " + 
				pmd.getFieldName("Description", provider) + " = ?  AND  " + 
				pmd.getFieldName("State", provider) + " = ?  AND  " + 
				pmd.getFieldName("Cron", provider) + " = ?  AND  " + 
				pmd.getFieldName("LastRuntime", provider) + " = ? " );
		}
		int parmIndex = 1;
		// Parameters 1 to 5 are the new values; 6 to 10 are the image values the WHERE clause must
		// still find in the row.
		prep.setObject(parmIndex++, new java.lang.Integer(scheduleId), mapping.getJDBCTypeFor("int"));
		prep.setObject(parmIndex++, description, mapping.getJDBCTypeFor("String"));
		prep.setObject(parmIndex++, state, mapping.getJDBCTypeFor("String"));
		prep.setObject(parmIndex++, cron, mapping.getJDBCTypeFor("String"));
		prep.setObject(parmIndex++, lastRuntime, mapping.getJDBCTypeFor("Timestamp"));
		prep.setObject(parmIndex++, new java.lang.Integer(image.scheduleId), mapping.getJDBCTypeFor("int"));
		prep.setObject(parmIndex++, image.description, mapping.getJDBCTypeFor("String"));
		prep.setObject(parmIndex++, image.state, mapping.getJDBCTypeFor("String"));
		prep.setObject(parmIndex++, image.cron, mapping.getJDBCTypeFor("String"));
		prep.setObject(parmIndex++, image.lastRuntime, mapping.getJDBCTypeFor("Timestamp"));
		int updatedRows = prep.executeUpdate();
		// No matching row means another writer changed or removed it since the image was taken;
		// rollback(true) returns the fields to the transaction snapshot before the exception is
		// thrown.
		if (updatedRows == 0)
		{
			rollback(true);
			throw new UpdateException("ScheduleHeader modified by other user!", this);
		}
		// After a successful write the image matches the row, so the next update compares against
		// these values.
		updateDBImage();
		dirty = false;
		stored = true;
		if (provider instanceof AtomicDBTransaction && participatingInTransaction == false)
		{
			((AtomicDBTransaction)provider).addListener(this);
			participatingInTransaction = true;
		}
	}catch (Exception e)
	{
		// JSQLException subclasses are passed on without logging; others are logged and rethrown.
		if (e instanceof JSQLException == false)
		{
			Log.error(e.getMessage());
		}
		throw e;
	}finally
	{
		// The connection goes back to the provider on success and on failure.
		provider.returnConnection(dbc);
	}
}

private void insert()
	throws Exception
{
	ConnectionProvider provider = getConnectionProvider();
	DBMapping mapping = provider.getDBMapping();
	DBConnection dbc;
	if (provider instanceof AtomicDBTransaction)
	{
		dbc = ((AtomicDBTransaction)provider).getConnectionForUpdate(this);
	}else
	{
		dbc = provider.getConnection();
	}
	stored = true; // assume stored to avoid infinite loop
	try
	{
		// Cached per connection under its own key, just like the update statement.
		PreparedStatement prep = dbc.getPreparedStatement("nl.quarara.dwh.db.ScheduleHeader.insert");
		if (prep == null)
		{
			prep = dbc.getPreparedStatement("nl.quarara.dwh.db.ScheduleHeader.insert", "INSERT INTO " + 
				provider.getPrefix() + pmd.getTableName(provider) + " ( " + 
				pmd.getFieldName("ScheduleId", provider) + ", " + 
				pmd.getFieldName("Description", provider) + ", " + 
				pmd.getFieldName("State", provider) + ", " + 
				pmd.getFieldName("Cron", provider) + ", " + 
				pmd.getFieldName("LastRuntime", provider) + ") " +
				"VALUES (?,?,?,?,?)");
		}
		prep.setObject(1, new java.lang.Integer(scheduleId), mapping.getJDBCTypeFor("int"));
		prep.setObject(2, description, mapping.getJDBCTypeFor("String"));
		prep.setObject(3, state, mapping.getJDBCTypeFor("String"));
		prep.setObject(4, cron, mapping.getJDBCTypeFor("String"));
		prep.setObject(5, lastRuntime, mapping.getJDBCTypeFor("Timestamp"));
		prep.executeUpdate();
		// This may create the transaction image, which at this point records stored as true; the
		// block below corrects that.
		updateDBImage();
		// The transaction began without the row, so its rollback undoes the insert.
		if (provider instanceof AtomicDBTransaction)
		{
			transactionImage.stored = false;
		}
		dirty = false;
		// The new object enters the persistence cache; rollback removes it again if the
		// transaction began without the row.
		DBPersistenceManager.cache(this);
		if (provider instanceof AtomicDBTransaction && participatingInTransaction == false)
		{
			((AtomicDBTransaction)provider).addListener(this);
			participatingInTransaction = true;
		}
	}catch (CreateException e)
	{
		stored = false;	// the insert failed, so a later save must
						// try the insert again
		throw e;
	}catch (Exception e)
	{
		stored = false;	// the insert failed, so a later save must
						// try the insert again
		Log.error(e.getMessage());
		throw e;
	}finally
	{
		provider.returnConnection(dbc);
	}
}

public void preSet()
	throws Exception
{
	// Nothing is checked or recorded while a constructor copies values.
	if (underConstruction)
	{
		return;
	}
	validateProvider();
	if (currentDBImage == null && stored)
	{
		// Before the first change of a loaded object, this copies its still-unchanged fields into
		// the image that the update's WHERE clause uses.
		updateDBImage();	// Only for objects that are already stored
	}
	dirty = true;// this is not an autoupdate, but this object will be dirty!
}

/*
 * If a current transaction is set, it must be an active one because only 
 * an active transaction is allowed to modify objects.
 */
private void validateProvider()
	throws Exception
{
	// A provider that is not a transaction is always accepted.
	ConnectionProvider provider = getConnectionProvider();
	if (provider instanceof AtomicDBTransaction)
	{
		if (((AtomicDBTransaction)provider).isActive() == false)
		{
			throw new Exception("Current transaction set but not active! Start transaction before modifying BusinessObjects!");
		}
	}
}

protected void updateTransactionImage()
	throws Exception
{
	updateTransactionImage(false);
}

/**
 * Without forse, only the first call under a transaction fills the snapshot, so it keeps the
 * values from when the object joined; commit forces a refresh. It reads currentDBImage, so callers
 * set that first.
 */
protected void updateTransactionImage(boolean forse)
	throws Exception
{
	ConnectionProvider provider = getConnectionProvider();
	if ((transactionImage == null || forse) && provider instanceof AtomicDBTransaction)
	{
		if (transactionImage == null)
		{
			transactionImage = new TransactionImage();
		}
		if (transactionImage.dbImage == null)
		{
			transactionImage.dbImage = new DBImage();
		}
		transactionImage.dbImage.scheduleId = currentDBImage.scheduleId;
		transactionImage.dbImage.description = currentDBImage.description;
		transactionImage.dbImage.state = currentDBImage.state;
		transactionImage.dbImage.cron = currentDBImage.cron;
		transactionImage.dbImage.lastRuntime = currentDBImage.lastRuntime;
		transactionImage.stored = stored;
		transactionImage.deleted = deleted;
	}
}

public void rollback(boolean includeBOFields)
	throws Exception
{
	// Cached relations may point to objects that the rollback also reverts.
	if (relationalCache != null)
	{
		relationalCache.clear();
	}
	updateDefered = false;
	// Without a transaction image only a delete joined the transaction: that is undone.
	if (transactionImage == null)
	{
		deleted = false;
		participatingInTransaction = false;
		return;
	}
	currentDBImage.scheduleId = transactionImage.dbImage.scheduleId;
	currentDBImage.description = transactionImage.dbImage.description;
	currentDBImage.state = transactionImage.dbImage.state;
	currentDBImage.cron = transactionImage.dbImage.cron;
	currentDBImage.lastRuntime = transactionImage.dbImage.lastRuntime;
	// With true, the in-memory fields are also reverted, as update does when it finds no matching
	// row; with false, only the image is reverted and pending edits stay.
	if (includeBOFields)
	{
		scheduleId = transactionImage.dbImage.scheduleId;
		description = transactionImage.dbImage.description;
		state = transactionImage.dbImage.state;
		cron = transactionImage.dbImage.cron;
		lastRuntime = transactionImage.dbImage.lastRuntime;
	}
	stored = transactionImage.stored;
	deleted = transactionImage.deleted;
	participatingInTransaction = false;
	// An object that had no row when the transaction began leaves the persistence cache.
	if (stored == false)
	{
		DBPersistenceManager.removeFromCache(this);
	}
}

/*
 * Callback from the transaction manager after a commit: deleted objects leave
 * the cache, others get their transaction image refreshed.
 */
public void commit()
	throws Exception
{
	if (deleted)
	{
		DBPersistenceManager.removeFromCache(this);
	}else
	{
		// Forced, so the committed values become the baseline that the next transaction's rollback
		// returns to.
		updateTransactionImage(true);
	}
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
	// Returns false when deferral is off or no transaction is current; otherwise registers the
	// object once and returns true.
	if (deferUpdates == false)
	{
		return false;
	}
	if (updateDefered == false)
	{
		ConnectionProvider provider = getConnectionProvider();
		if (provider instanceof AtomicDBTransaction)
		{
			((AtomicDBTransaction)provider).setDeferedForUpdate(this);
			updateDefered = true;
		}
	}
	return updateDefered;
}

protected boolean isCachedRelation(String relation)
{
	// Only checks that the key is present; the cached object may since have been deleted.
	return (relationalCache == null ? false : relationalCache.containsKey(relation));
}

public Object addCachedRelationObject(String relation, Object object)
{
	if (cacheRelations == false)
	{
		return object;
	}
	if (relationalCache == null)
	{
		relationalCache = new HashMap();
	}
	// A list is fixated before it is cached.
	if (object instanceof ArrayListImpl)
	{
		((ArrayListImpl)object).fixate();
	}
	relationalCache.put(relation, object);
	return object;
}

protected Object getCachedRelationObject(String relation)
{
	if (relationalCache == null)
	{
		return null;
	}
	Object cachedObject = relationalCache.get(relation);
	if (cachedObject instanceof BusinessObject_Impl)
	{
		// A deleted single object reads as not cached.
		return ((BusinessObject_Impl)cachedObject).isDeleted() ? null : cachedObject;
	}else if (cachedObject instanceof ArrayListImpl)
	{
		ArrayList list = ((ArrayListImpl)cachedObject).getBaseCopy();
		// Works on a copy and drops deleted entries; x-- keeps the loop on the element moved into
		// the freed slot, e.g. for [a, b deleted, c] it removes b and then checks c at index 1.
		for (int x = 0; x < list.size(); x++)
		{
			if (((BusinessObject_Impl)list.get(x)).isDeleted())
			{
				list.remove(x--);
			}
		}
		return list;
	}
	return cachedObject;
}

public void clearCachedRelation(String relation)
{
	if (relationalCache != null)
	{
		relationalCache.remove(relation);
	}
}

/** DBImage is the latest image of the object that is synchronized with the underlying database. */
private final static	class DBImage implements java.io.Serializable
{
	private int scheduleId;
	private String description;
	private String state;
	private String cron;
	private java.sql.Timestamp lastRuntime;
}

/**
 * Values and flags from when the object joined the transaction, which rollback puts back.
 */
private final static class TransactionImage implements java.io.Serializable
{
	private DBImage dbImage;
	boolean stored;
	boolean deleted;
}

/**
 * Passes this schedule, the login helper and the manual flag to DataTransferrer and runs the
 * transfer in the calling thread.
 */
public void run(LoginHelper loginHelper, boolean manual)
    throws Exception {
    (new DataTransferrer(this, loginHelper, manual)).transfer();
}

public java.sql.Timestamp getNextRun()
    throws Exception {
    // Any failure, such as a non-numeric linked id, a missing schedule or an invalid cron, leaves
    // date null and the result null.
    java.util.Date date = null;
    try {
    	// A cron of the marker followed by another schedule's id takes that schedule's next run;
    	// for the marker followed by " 12", the rest is trimmed to "12" and schedule 12 is looked
    	// up.
    	if (this.cron.startsWith("#@#LINKED_TO#@#")) {
    		date = QuartzHelper.getNextRun(ScheduleHeaderManagerFactory.getInstance().findByPrimaryKey(Integer.parseInt(this.cron.substring("#@#LINKED_TO#@#".length()).trim())));
		}else {
	        date = QuartzHelper.getNextRun(this);
		}
    }catch (Exception e) {
    }
    // The result is also null when the schedule is blocked, whatever the cron gives.
    return (date == null || this.state.equals(ScheduleHeaderStateEnum.BLOCKED)) ? null : new java.sql.Timestamp(date.getTime());
}

public String toString() {
    // Reads the scheduleId field directly, so printing a new object never inserts it; the try only
    // covers the checked exception that getDescription declares.
    String descriptionSuffix = "";
    try {
    	descriptionSuffix = " - " + getDescription();
    }catch (Exception e){
    }
    return this.scheduleId + descriptionSuffix;
}

}
