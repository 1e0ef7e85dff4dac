/*
 * Maps one log-entry row (schedule id, application id, warehouse lib, data lib and timestamp as
 * key, plus message and severity) to an object that writes itself to the database as its fields
 * change. Setters go through preSet, which snapshots the last known row into currentDBImage, then
 * autoUpdate, which calls save unless updates are held or deferred to an AtomicDBTransaction. save
 * either inserts or runs an optimistic UPDATE whose WHERE clause matches that snapshot. Inside an
 * AtomicDBTransaction the object registers as a listener, and a TransactionImage keeps the state
 * at transaction start so that commit can move it forward and rollback can restore it.
 */
package nl.quarara.dwh.db.impl;

import java.io.Serializable;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;

import nl.quarara.dwh.db.LogEntry;
import nl.quarara.dwh.db.LogEntryDataBean;
import nl.quarara.dwh.db.LogEntryPK;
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

public class LogEntry_Impl
    implements LogEntry, nl.quarara.jsql.BusinessObject_Impl, DBTransactionListener
{
    private static final String APPLICATION = "dwh";
    /**
     * Table and column names for the current provider are looked up here, so the SQL built below
     * follows the provider's naming.
     */
    private static final PersistenceMetaData pmd = PersistenceMetaDataLogEntry.getInstance();
    private static final AttributeAccessor generalAccessor = new AttributeAccessor();
    protected static final boolean verbose = Log.debug();
    protected static final DOMImplementation domImplementation = DBConfig.getDOMImplementation();
    protected static final boolean autoUpdate = true;
    /**
     * When false, addCachedRelationObject stores nothing and every lookup misses.
     */
    protected static final boolean cacheRelations = DBConfig.getCacheObjectRelations();
    /**
     * When false, deferUpdate always returns false and each change is saved at once.
     */
    protected static final boolean deferUpdates = DBConfig.getDeferUpdates();
    /**
     * True while this object is registered with the transaction as deferred. It stops a second
     * registration and makes assureStorage skip its forced save. save, commit and rollback clear
     * it.
     */
    protected boolean updateDefered;
    /**
     * While true, autoUpdate marks the object dirty but does not save. set uses this so that seven
     * field changes cost one write.
     */
    protected boolean holdUpdate;
    /**
     * Set by any change and cleared after a successful insert or update. save runs an UPDATE only
     * when a stored object is dirty.
     */
    protected boolean dirty;
    /**
     * Whether the row exists in the database. It picks between insert and update in save and is
     * restored from the transaction image on rollback.
     */
    protected boolean stored;
    protected boolean deleted;
    /**
     * While true, preSet and autoUpdate return at once, so the constructors can fill fields
     * without snapshots, dirty marks or writes.
     */
    protected boolean underConstruction;
    /**
     * Guards against registering this object as a transaction listener more than once. commit and
     * rollback reset it.
     */
    protected boolean participatingInTransaction;
    /**
     * Zero means the hash has not been computed yet.
     */
    protected int hashCode;
    /**
     * Relation name to cached object or list. Cleared by rollback and dropped by refreshData.
     */
    protected transient HashMap relationalCache;
    /**
     * State at the start of the current AtomicDBTransaction. It is null when no image has been
     * taken, and rollback reads null as "only a delete joined".
     */
    private TransactionImage transactionImage;
    /**
     * Values of the row as last read or written. update uses them as the optimistic-lock WHERE
     * values.
     */
    private DBImage currentDBImage;
    protected DBData dbd;
    protected int scheduleId;
    protected String applicationId;
    protected String warehouseLib;
    protected String dataLib;
    protected Timestamp timestamp;
    protected String message;
    protected int severity;

    protected LogEntry_Impl()
        throws Exception
    {
        // Uses the default DBData registered for the "dwh" application.
        this(DBData.getDefaultDBData(APPLICATION));
    }

    protected LogEntry_Impl(DBData _dbd)
        throws Exception
    {
        dbd = _dbd;
        initializeTheImplementationClass();
    }

    /**
     * Only the five key fields are set. underConstruction suppresses snapshots and saves, so
     * nothing is written until a later save or a getter call forces storage.
     */
    protected LogEntry_Impl(DBData _dbd, int _scheduleId, String _applicationId, String _warehouseLib, String _dataLib, Timestamp _timestamp)
        throws Exception
    {
        dbd = _dbd;
        initializeTheImplementationClass();
        try
        {
            underConstruction = true;
            setScheduleId(_scheduleId);
            setApplicationId(_applicationId);
            setWarehouseLib(_warehouseLib);
            setDataLib(_dataLib);
            setTimestamp(_timestamp);
        }
        finally
        {
            underConstruction = false;
        }
    }

    protected LogEntry_Impl(DBData _dbd, nl.quarara.dwh.db.LogEntryDataBean bean)
        throws Exception
    {
        dbd = _dbd;
        // The class name must match exactly, so a subclass of LogEntryDataBean is rejected with
        // IllegalArgumentException.
        if(bean.getClass().getName().equals("nl.quarara.dwh.db.LogEntryDataBean"))
        {
            initializeTheImplementationClass();
            try
            {
                // All seven fields are copied without any write. The getters inside the setters
                // still call assureStorage, but autoUpdate returns early while under construction.
                underConstruction = true;
                setScheduleId(bean.getScheduleId());
                setApplicationId(bean.getApplicationId());
                setWarehouseLib(bean.getWarehouseLib());
                setDataLib(bean.getDataLib());
                setTimestamp(bean.getTimestamp());
                setMessage(bean.getMessage());
                setSeverity(bean.getSeverity());
            }
            finally
            {
                underConstruction = false;
            }
        }
        else
        {
            throw new IllegalArgumentException("JSQL: Tried to instantiate LogEntry with " + bean.getClass().getName() + "!! Use nl.quarara.dwh.db.LogEntryDataBean instead !");
        }
    }

    /**
     * Builds the object from the current row of rs, which the caller must already have positioned.
     * The object is marked stored, so the next save runs an UPDATE.
     */
    public LogEntry_Impl(DBData _dbd, ResultSet rs)
        throws Exception
    {
        dbd = _dbd;
        loadData(rs);
        stored = true;
    }

    /**
     * Resets every field to its default, then reads each column by the name pmd gives for this
     * provider. A null string column therefore stays null here, whereas the setters would have
     * turned it into "".
     */
    public void loadData(ResultSet rs)
        throws Exception
    {
        initializeTheImplementationClass();
        ConnectionProvider provider = getConnectionProvider();
        scheduleId = rs.getInt(pmd.getFieldName("ScheduleId",provider));
        applicationId = rs.getString(pmd.getFieldName("ApplicationId",provider));
        warehouseLib = rs.getString(pmd.getFieldName("WarehouseLib",provider));
        dataLib = rs.getString(pmd.getFieldName("DataLib",provider));
        timestamp = rs.getTimestamp(pmd.getFieldName("Timestamp",provider));
        message = rs.getString(pmd.getFieldName("Message",provider));
        severity = rs.getInt(pmd.getFieldName("Severity",provider));
        // Forces preSet to take a fresh snapshot before the next change, so the optimistic UPDATE
        // matches the reloaded row and not an older one.
        currentDBImage = null;
        // Commit and rollback need the DB image while a transaction image is held.
        if (transactionImage != null)
        {
            updateDBImage();
        }
    }

    /**
     * Every database call looks up the provider again from dbd, so when the provider for dbd is an
     * active transaction, the object's work joins it.
     */
    protected ConnectionProvider getConnectionProvider()
        throws Exception
    {
        return DBPersistenceManager.getConnectionProvider(dbd);
    }

    /**
     * Builds a fresh key from the five key fields. Each getter may first save an unstored object
     * through assureStorage.
     */
    public Object getPrimaryKey()
        throws Exception
    {
        LogEntryPK key = new LogEntryPK();
        key.setScheduleId(getScheduleId());
        key.setApplicationId(getApplicationId());
        key.setWarehouseLib(getWarehouseLib());
        key.setDataLib(getDataLib());
        key.setTimestamp(getTimestamp());
        return key;
    }

    /**
     * Each key getter calls assureStorage first, so reading a key field of a new object can insert
     * it, unless a deferred update is already pending.
     */
    public int getScheduleId()
        throws Exception
    {
        assureStorage();
        return scheduleId;
    }

    public String getApplicationId()
        throws Exception
    {
        assureStorage();
        return applicationId;
    }

    public String getWarehouseLib()
        throws Exception
    {
        assureStorage();
        return warehouseLib;
    }

    public String getDataLib()
        throws Exception
    {
        assureStorage();
        return dataLib;
    }

    public Timestamp getTimestamp()
        throws Exception
    {
        assureStorage();
        return timestamp;
    }

    /**
     * Unlike the key getters, this reads the field without calling assureStorage.
     */
    public String getMessage()
        throws Exception
    {
        return message;
    }

    public int getSeverity()
        throws Exception
    {
        return severity;
    }

    /**
     * An equal value returns early without preSet, so it neither marks the object dirty nor
     * writes. A real change takes a snapshot, assigns the value and then may save at once.
     */
    public void setScheduleId(int _scheduleId)
        throws Exception
    {
        if(_scheduleId == getScheduleId())
        {
            return;
        }
        preSet();
        scheduleId = _scheduleId;
        autoUpdate();
    }

    public void setApplicationId(String _applicationId)
        throws Exception
    {
        // null is stored as "", so for example setApplicationId(null) on a new object equals the
        // default "" and does nothing.
        if(_applicationId == null)
        {
            _applicationId = "";
        }
        if(_applicationId.equals(getApplicationId()))
        {
            return;
        }
        preSet();
        applicationId = _applicationId;
        autoUpdate();
    }

    public void setWarehouseLib(String _warehouseLib)
        throws Exception
    {
        if(_warehouseLib == null)
        {
            _warehouseLib = "";
        }
        if(_warehouseLib.equals(getWarehouseLib()))
        {
            return;
        }
        preSet();
        warehouseLib = _warehouseLib;
        autoUpdate();
    }

    public void setDataLib(String _dataLib)
        throws Exception
    {
        if(_dataLib == null)
        {
            _dataLib = "";
        }
        if(_dataLib.equals(getDataLib()))
        {
            return;
        }
        preSet();
        dataLib = _dataLib;
        autoUpdate();
    }

    public void setTimestamp(Timestamp _timestamp)
        throws Exception
    {
        // A null timestamp is replaced by the same fixed default that
        // initializeTheImplementationClass uses, so a null input never changes the field.
        if(_timestamp == null)
        {
            _timestamp = java.sql.Timestamp.valueOf("2009-01-01 00:00:00");
        }
        if(_timestamp.equals(getTimestamp()))
        {
            return;
        }
        preSet();
        timestamp = _timestamp;
        autoUpdate();
    }

    public void setMessage(String _message)
        throws Exception
    {
        if(_message == null)
        {
            _message = "";
        }
        if(_message.equals(getMessage()))
        {
            return;
        }
        preSet();
        message = _message;
        autoUpdate();
    }

    public void setSeverity(int _severity)
        throws Exception
    {
        if(_severity == getSeverity())
        {
            return;
        }
        preSet();
        severity = _severity;
        autoUpdate();
    }

    /**
     * Defaults shared by every constructor and by loadData: zero for numbers, "" for strings and a
     * fixed timestamp.
     */
    private void initializeTheImplementationClass()
        throws Exception
    {
        scheduleId =  0;
        applicationId =  "";
        warehouseLib =  "";
        dataLib =  "";
        timestamp =  java.sql.Timestamp.valueOf("2009-01-01 00:00:00");
        message =  "";
        severity =  0;
    }

    /**
     * Copies the fields into currentDBImage, creating it if needed, and then lets
     * updateTransactionImage take the transaction-start copy if none exists yet.
     */
    protected void updateDBImage()
        throws Exception
    {
        if(currentDBImage == null)
        {
            currentDBImage = new DBImage();
        }
        currentDBImage.scheduleId = scheduleId;
        currentDBImage.applicationId = applicationId;
        currentDBImage.warehouseLib = warehouseLib;
        currentDBImage.dataLib = dataLib;
        currentDBImage.timestamp = this.timestamp;
        currentDBImage.message = message;
        currentDBImage.severity = severity;
        updateTransactionImage();
    }

    /**
     * Called after every field change. Outside construction it throws on a deleted object, marks
     * the object dirty and saves only when the update is neither deferred to a transaction nor
     * held by set.
     */
    private void autoUpdate()
        throws Exception
    {
        if(underConstruction)
        {
            return;
        }
        if(deleted)
        {
            throw new InvalidStateException("LogEntry is deleted!");
        }
        dirty = true;
        if(!deferUpdate() && !holdUpdate)
        {
            save();
        }
    }

    /**
     * For a new object that has no pending deferred update, runs autoUpdate with holdUpdate
     * cleared. The previous hold flag is restored afterwards, so set's batching still holds.
     */
    public void assureStorage()
        throws Exception
    {
        if(!stored && !updateDefered)
        {
            boolean pre = holdUpdate;
            holdUpdate = false;
            autoUpdate();
            holdUpdate = pre;
        }
    }

    public void delete()
        throws Exception
    {
        if(deleted)
        {
            return;
        }
        // An object that was never stored is only marked deleted and nothing runs against the
        // database.
        if(stored)
        {
            ConnectionProvider provider = getConnectionProvider();
            // A delete never passes through update or insert, so the transaction listener is
            // registered here. Without that, commit and rollback would never reach this object.
            if(!participatingInTransaction && provider instanceof AtomicDBTransaction)
            {
                ((AtomicDBTransaction)provider).addListener(this);
                participatingInTransaction = true;
                updateDefered = false;
            }
            // The key is built by hand from the current field values and handed to the manager,
            // which removes the row.
            LogEntryPK key = new LogEntryPK();
            key.setScheduleId(getScheduleId());
            key.setApplicationId(getApplicationId());
            key.setWarehouseLib(getWarehouseLib());
            key.setDataLib(getDataLib());
            key.setTimestamp(getTimestamp());
            ((LogEntryManager_Impl)LogEntryManager_Impl.getInstance(dbd)).removeByPrimaryKey(key);
        }
        deleted = true;
    }

    public void refreshData()
        throws Exception
    {
        // Pending changes are written first so the reload does not drop them. A missing row is
        // reported as DeletedException.
        // A change that conflicts with another user's is dropped for the reloaded row.
        try
        {
            save();
        }
        catch (UpdateException e)
        {
            dirty = false;
        }
        // Relations read before the reload may no longer match the row.
        relationalCache = null;
        ResultSet rs = null;
        try
        {
            rs = ((LogEntryManager_Impl)LogEntryManager_Impl.getInstance(dbd)).getResultSet((LogEntryPK)getPrimaryKey());
            loadData(rs);
        }
        catch(FinderException e)
        {
            throw new DeletedException("Deleted by other user");
        }
        finally
        {
            if(rs != null)
            {
                try
                {
                    rs.close();
                }
                catch(Exception e)
                {
                    Log.error(e.getMessage());
                }
            }
        }
    }

    /**
     * Built from a fixed prefix, the DB id and the five key fields, read directly so no storage is
     * triggered. It is computed on the first call and then kept, so it reflects the key values at
     * that moment.
     */
    public int hashCode()
    {
        if(hashCode == 0)
        {
            try
            {
                hashCode = new String("1198880065_" + dbd.getDBId()
                        +scheduleId
                        +applicationId
                        +warehouseLib
                        +dataLib
                        +timestamp).hashCode();
            }
            catch(Exception e)
            {
                throw new RuntimeException(e.getMessage());
            }
        }
        return hashCode;
    }

    public nl.quarara.dwh.db.LogEntryDataBean getDataBean()
        throws Exception
    {
        return getDataBean(null);
    }

    public nl.quarara.dwh.db.LogEntryDataBean getLogEntryDataBean()
        throws Exception
    {
        return getDataBean(null);
    }

    /**
     * Copies all seven values into bean, creating one when null. The key getters may store a new
     * object first.
     */
    private nl.quarara.dwh.db.LogEntryDataBean getDataBean(nl.quarara.dwh.db.LogEntryDataBean bean)
        throws Exception
    {
        if(bean == null)
        {
            bean = new nl.quarara.dwh.db.LogEntryDataBean();
        }
        bean.setScheduleId(getScheduleId());
        bean.setApplicationId(getApplicationId());
        bean.setWarehouseLib(getWarehouseLib());
        bean.setDataLib(getDataLib());
        bean.setTimestamp(getTimestamp());
        bean.setMessage(getMessage());
        bean.setSeverity(getSeverity());
        return bean;
    }

    /**
     * Equal means the same runtime class, the same DB id and the same five key fields. message and
     * severity are not compared, and checked exceptions from the getters are rethrown as
     * RuntimeException.
     */
    public boolean equals(Object object)
    {
        try
        {
            if(object == null || !(object instanceof LogEntry_Impl))
            {
                return false;
            }
            LogEntry_Impl bo = (LogEntry_Impl)object;
            if(bo.getScheduleId() !=  getScheduleId())
            {
                return false;
            }
            if(bo.getApplicationId() == null)
            {
                if(getApplicationId() != null)
                {
                    return false;
                }
            }
            else
            {
                if(!bo.getApplicationId().equals(getApplicationId()))
                {
                    return false;
                }
            }
            if(bo.getWarehouseLib() == null)
            {
                if(getWarehouseLib() != null)
                {
                    return false;
                }
            }
            else
            {
                if(!bo.getWarehouseLib().equals(getWarehouseLib()))
                {
                    return false;
                }
            }
            if(bo.getDataLib() == null)
            {
                if(getDataLib() != null)
                {
                    return false;
                }
            }
            else
            {
                if(!bo.getDataLib().equals(getDataLib()))
                {
                    return false;
                }
            }
            if(bo.getTimestamp() == null)
            {
                if(getTimestamp() != null)
                {
                    return false;
                }
            }
            else
            {
                if(!bo.getTimestamp().equals(getTimestamp()))
                {
                    return false;
                }
            }
            if(bo.getClass() != this.getClass())
            {
                return false;
            }
            // DB ids are compared with ==, so the same key in two databases counts as unequal.
            if(bo.getDBId() == getDBId())
            {
                return true;
            }
        }
        catch(Exception e)
        {
            throw new RuntimeException(e.getMessage());
        }
        return false;
    }

    public void update(nl.quarara.dwh.db.LogEntryDataBean bean)
        throws Exception
    {
        set(bean);
    }

    /**
     * preSet runs once up front so the snapshot holds the values from before any of the seven
     * setters. Updates are held during the copy and released in finally, then a single autoUpdate
     * writes every change together.
     */
    public void set(nl.quarara.dwh.db.LogEntryDataBean bean)
        throws Exception
    {
        preSet();
        boolean pre = holdUpdate;
        try
        {
            holdUpdate = true;
            setScheduleId(bean.getScheduleId());
            setApplicationId(bean.getApplicationId());
            setWarehouseLib(bean.getWarehouseLib());
            setDataLib(bean.getDataLib());
            setTimestamp(bean.getTimestamp());
            setMessage(bean.getMessage());
            setSeverity(bean.getSeverity());
        }
        catch (Exception e)
        {
            throw e;
        }
        finally
        {
            holdUpdate = pre;
        }
        autoUpdate();
    }

    /**
     * Throws on a deleted object. A new object is inserted, and a stored one is updated only when
     * dirty, so a clean stored object costs no SQL. A pending deferral is cleared either way.
     */
    public void save()
        throws Exception
    {
        if(deleted)
        {
            throw new InvalidStateException(-1, "LogEntry is deleted!");
        }
        if(!stored)
        {
            insert();
        }
        else
        {
            if(dirty)
            {
                update();
            }
        }
        updateDefered = false;
    }

    /**
     * Runs an optimistic UPDATE: the SET part writes the current fields, and the WHERE part must
     * match all seven values in currentDBImage. If another writer changed the row, no row matches.
     */
    private void update()
        throws Exception
    {
        ConnectionProvider provider = getConnectionProvider();
        DBMapping mapping = provider.getDBMapping();
        DBConnection dbc;
        if(provider instanceof AtomicDBTransaction)
        {
            // Within a transaction the connection comes from the transaction, which receives this
            // object as the updater.
            dbc = ((AtomicDBTransaction)provider).getConnectionForUpdate(this);
        }
        else
        {
            dbc = provider.getConnection();
        }
        DBImage image = currentDBImage;
        // The prepared statement is cached on the connection under this key. The SQL text is built
        // only on the first use per connection.
        StringBuffer key = new StringBuffer("nl.quarara.dwh.db.LogEntry.save");
        try
        {
            PreparedStatement prep = dbc.getPreparedStatement(key.toString())
                    ;
            if(prep == null)
            {
                prep = dbc.getPreparedStatement(key.toString(), " UPDATE " + provider.getPrefix() + pmd.getTableName(provider) + " SET " +
                        pmd.getFieldName("ScheduleId",provider) + " = ? , " +
                        pmd.getFieldName("ApplicationId",provider) + " = ? , " +
                        pmd.getFieldName("WarehouseLib",provider) + " = ? , " +
                        pmd.getFieldName("DataLib",provider) + " = ? , " +
                        pmd.getFieldName("Timestamp",provider) + " = ? , " +
                        pmd.getFieldName("Message",provider) + " = ? , " +
                        pmd.getFieldName("Severity",provider) + " = ?  WHERE " +
                        pmd.getFieldName("ScheduleId",provider) + " = ?  AND  " +
                        pmd.getFieldName("ApplicationId",provider) + " = ?  AND  " +
                        pmd.getFieldName("WarehouseLib",provider) + " = ?  AND  " +
                        pmd.getFieldName("DataLib",provider) + " = ?  AND  " +
                        pmd.getFieldName("Timestamp",provider) + " = ?  AND  " +
                        pmd.getFieldName("Message",provider) + " = ?  AND  " +
                        pmd.getFieldName("Severity",provider) + " = ? ");
            }
            // The parameter order must follow the SQL: seven new values for SET, then seven
            // snapshot values for WHERE. For example, a changed severity of 3 over a snapshot
            // severity of 1 binds 3 at index 7 and 1 at index 14.
            int parmIndex = 1;
            prep.setObject(parmIndex++, new Integer(scheduleId), mapping.getJDBCTypeFor("int"));
            prep.setObject(parmIndex++, applicationId, mapping.getJDBCTypeFor("String"));
            prep.setObject(parmIndex++, warehouseLib, mapping.getJDBCTypeFor("String"));
            prep.setObject(parmIndex++, dataLib, mapping.getJDBCTypeFor("String"));
            prep.setObject(parmIndex++, timestamp, mapping.getJDBCTypeFor("Timestamp"));
            prep.setObject(parmIndex++, message, mapping.getJDBCTypeFor("String"));
            prep.setObject(parmIndex++, new Integer(severity), mapping.getJDBCTypeFor("int"));
            prep.setObject(parmIndex++, new Integer(image.scheduleId), mapping.getJDBCTypeFor("int"));
            prep.setObject(parmIndex++, image.applicationId, mapping.getJDBCTypeFor("String"));
            prep.setObject(parmIndex++, image.warehouseLib, mapping.getJDBCTypeFor("String"));
            prep.setObject(parmIndex++, image.dataLib, mapping.getJDBCTypeFor("String"));
            prep.setObject(parmIndex++, image.timestamp, mapping.getJDBCTypeFor("Timestamp"));
            prep.setObject(parmIndex++, image.message, mapping.getJDBCTypeFor("String"));
            prep.setObject(parmIndex++, new Integer(image.severity), mapping.getJDBCTypeFor("int"));

            int n = prep.executeUpdate();
            // Zero rows means the snapshot no longer matches the database. Fields and flags are
            // reset from the transaction image before UpdateException is thrown.
            if(n == 0)
            {
                rollback(true);
                throw new UpdateException("LogEntry modified by other user!",this);
            }
            // The snapshot now equals what was written, so the next UPDATE matches against these
            // values.
            updateDBImage();
            dirty = false;
            stored = true;
            if(provider instanceof AtomicDBTransaction && !participatingInTransaction)
            {
                ((AtomicDBTransaction)provider).addListener(this);
                participatingInTransaction = true;
            }
        }
        catch(Exception e)
        {
            // JSQL exceptions are rethrown without logging and all others are logged first. The
            // connection is returned in every case.
            if(!(e instanceof JSQLException))
            {
                Log.error(e.getMessage());
            }
            throw e;
        }
        finally
        {
            provider.returnConnection(dbc);
        }
    }
    
    /**
     * Writes all seven columns as a new row. The object is marked stored before the statement runs
     * and unmarked on any failure, so after a failed insert the next save tries the insert again.
     */
    private void insert()
        throws Exception
    {
        ConnectionProvider provider = getConnectionProvider();
        DBMapping mapping = provider.getDBMapping();
        DBConnection dbc;
        if(provider instanceof AtomicDBTransaction)
        {
            dbc = ((AtomicDBTransaction)provider).getConnectionForUpdate(this);
        }
        else
        {
            dbc = provider.getConnection();
        }
        stored = true;
        try
        {
            PreparedStatement prep = dbc.getPreparedStatement("nl.quarara.dwh.db.LogEntry.insert");
            if(prep == null)
            {
    
                    prep = dbc.getPreparedStatement("nl.quarara.dwh.db.LogEntry.insert", "INSERT INTO " + provider.getPrefix() + pmd.getTableName(provider) + " ( " +
                            pmd.getFieldName("ScheduleId",provider) + ", " +
                            pmd.getFieldName("ApplicationId",provider) + ", " +
                            pmd.getFieldName("WarehouseLib",provider) + ", " +
                            pmd.getFieldName("DataLib",provider) + ", " +
                            pmd.getFieldName("Timestamp",provider) + ", " +
                            pmd.getFieldName("Message",provider) + ", " +
                            pmd.getFieldName("Severity",provider) + 
                            ") VALUES (?,?,?,?,?,?,?)");
            }
            prep.setObject(1, new Integer(scheduleId), mapping.getJDBCTypeFor("int"));
            prep.setObject(2, applicationId, mapping.getJDBCTypeFor("String"));
            prep.setObject(3, warehouseLib, mapping.getJDBCTypeFor("String"));
            prep.setObject(4, dataLib, mapping.getJDBCTypeFor("String"));
            prep.setObject(5, timestamp, mapping.getJDBCTypeFor("Timestamp"));
            prep.setObject(6, message, mapping.getJDBCTypeFor("String"));
            prep.setObject(7, new Integer(severity), mapping.getJDBCTypeFor("int"));
            prep.executeUpdate();
            // Takes the first snapshot of the new row. Inside a transaction this also creates the
            // transaction image.
            updateDBImage();
            // The transaction began without the row, so its rollback undoes the insert.
            if (provider instanceof AtomicDBTransaction)
            {
                transactionImage.stored = false;
            }
            dirty = false;
            // Registers the new object with the persistence manager's cache. Rollback removes it
            // again when the transaction began without the row.
            DBPersistenceManager.cache(this);
            if(provider instanceof AtomicDBTransaction && !participatingInTransaction)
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
     * Must run before a field changes. It checks that any current transaction is active and
     * snapshots the stored row once, so the optimistic UPDATE can still match the old values. It
     * then marks the object dirty.
     */
    public void preSet()
        throws Exception
    {
        if(underConstruction)
        {
            return;
        }
        validateProvider();
        if(currentDBImage == null && stored)
        {
            updateDBImage();
        }
        dirty = true;
    }

    /**
     * A provider that is an AtomicDBTransaction must be active, otherwise an Exception is thrown.
     * Other providers are not checked.
     */
    private void validateProvider()
        throws Exception
    {
        ConnectionProvider provider = getConnectionProvider();
        if(provider instanceof AtomicDBTransaction)
        {
            if(!(((AtomicDBTransaction)provider).isActive()))
            {
                throw new Exception(
                    "Current transaction set but not active! Start transaction before modifying BusinessObjects!");
            }
        }
    }

    protected void updateTransactionImage()
        throws Exception
    {
        updateTransactionImage(false);
    }

    /**
     * Only an AtomicDBTransaction provider gets an image. Without force, the first image taken is
     * kept, so later snapshots in the same transaction leave the start state alone. commit forces
     * a refresh. currentDBImage must already be set.
     */
    protected void updateTransactionImage(boolean forse)
        throws Exception
    {
        ConnectionProvider provider = getConnectionProvider();
        if(transactionImage == null || forse)
        {
            if(provider instanceof AtomicDBTransaction)
            {
                if(transactionImage == null)
                {
                    transactionImage = new TransactionImage();
                }
                if(transactionImage.dbImage == null)
                {
                    transactionImage.dbImage = new DBImage();
                }
                transactionImage.dbImage.scheduleId = currentDBImage.scheduleId;
                transactionImage.dbImage.applicationId = currentDBImage.applicationId;
                transactionImage.dbImage.warehouseLib = currentDBImage.warehouseLib;
                transactionImage.dbImage.dataLib = currentDBImage.dataLib;
                transactionImage.dbImage.timestamp = currentDBImage.timestamp;
                transactionImage.dbImage.message = currentDBImage.message;
                transactionImage.dbImage.severity = currentDBImage.severity;
                transactionImage.stored = stored;
                transactionImage.deleted = deleted;
            }
        }
    }

    /**
     * Called by the transaction, and by update on a conflict. Restores the snapshot and flags
     * saved at transaction start. With includeBOFields the visible fields are restored too,
     * otherwise they keep their unsaved values.
     */
    public void rollback(boolean includeBOFields)
 		throws Exception
    {
        if(relationalCache != null)
        {
            relationalCache.clear();    	
        }
        updateDefered = false;
        // Without a transaction image only a delete joined the transaction: that is undone.
        if(transactionImage == null)
        {
            deleted = false;
            participatingInTransaction = false;
            return;
        }
        // Restoring the snapshot makes the next optimistic UPDATE match the row as it was before
        // the transaction.
        currentDBImage.scheduleId = transactionImage.dbImage.scheduleId;
        currentDBImage.applicationId = transactionImage.dbImage.applicationId;
        currentDBImage.warehouseLib = transactionImage.dbImage.warehouseLib;
        currentDBImage.dataLib = transactionImage.dbImage.dataLib;
        currentDBImage.timestamp = transactionImage.dbImage.timestamp;
        currentDBImage.message = transactionImage.dbImage.message;
        currentDBImage.severity = transactionImage.dbImage.severity;
        if(includeBOFields)
        {
            scheduleId = transactionImage.dbImage.scheduleId;
            applicationId = transactionImage.dbImage.applicationId;
            warehouseLib = transactionImage.dbImage.warehouseLib;
            dataLib = transactionImage.dbImage.dataLib;
            timestamp = transactionImage.dbImage.timestamp;
            message = transactionImage.dbImage.message;
            severity = transactionImage.dbImage.severity;
        }
        stored = transactionImage.stored;
        deleted = transactionImage.deleted;
        participatingInTransaction = false;
        // An object inserted during this transaction leaves the cache, and its next save inserts
        // it again.
        if(!stored)
        {
            DBPersistenceManager.removeFromCache(this);
        }
    }

    /**
     * A deleted object leaves the persistence cache. Any other object forces its transaction image
     * to the current snapshot, so a later rollback returns to the values committed here.
     */
    public void commit()
        throws Exception
    {
        if(deleted)
        {
            DBPersistenceManager.removeFromCache(this);
        }
        else
        {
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
    
    /**
     * Deferral only happens when configured and inside an AtomicDBTransaction. Then the object is
     * handed once to the transaction to be saved later, and true is returned until a save, commit
     * or rollback clears the flag.
     */
    protected boolean deferUpdate()
        throws Exception
    {
        if(!deferUpdates)
        {
            return false;
        }
        if(!updateDefered)
        {
            ConnectionProvider provider = getConnectionProvider();
            if(provider instanceof AtomicDBTransaction)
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

    /**
     * Returns object unchanged in every case. It is stored only when relation caching is on, and
     * an ArrayListImpl is fixated before it is stored.
     */
    public Object addCachedRelationObject(String relation, Object object)
    {
        if(!cacheRelations)
        {
            return object;
        }
        if(relationalCache == null)
        {
            relationalCache = new HashMap();
        }
        if(object instanceof ArrayListImpl)
        {
           ((ArrayListImpl)object).fixate();
        }
        relationalCache.put(relation, object);
        return object;
    }

    /**
     * A cached object that has since been deleted reads as null. A cached list returns a copy with
     * deleted members removed, and the cache itself is not changed.
     */
    protected Object getCachedRelationObject(String relation)
    {
        if(relationalCache == null)
        {
            return null;
        }
        Object o = relationalCache.get(relation);
        if(o instanceof BusinessObject_Impl)
        {
            return ((BusinessObject_Impl)o).isDeleted() ? null : o;
        }
        if(o instanceof ArrayListImpl)
        {
            ArrayList list = ((ArrayListImpl)o).getBaseCopy();
            for (int x = 0; x < list.size(); x++)
            {
                if(((BusinessObject_Impl)list.get(x)).isDeleted())
                {
                    // x-- steps back after a removal so the element that moved into slot x is
                    // checked next. For example, in [a, deleted b, deleted c], removing b at index
                    // 1 moves c to index 1, which is checked again.
                    list.remove(x--);
                }
            }
            return list;
        }
        return o;
    }

    public void clearCachedRelation(String relation)
    {
        if(relationalCache != null)
        {
            relationalCache.remove(relation);
        }
    }

    /**
     * Holds the column values as last read or written. update binds them in its WHERE clause.
     */
    private static final class DBImage
        implements Serializable
    {
        private int scheduleId;
        private String applicationId;
        private String warehouseLib;
        private String dataLib;
        private Timestamp timestamp;
        private String message;
        private int severity;
    }
    
    /**
     * Holds the snapshot and the stored and deleted flags as they were when the current
     * transaction first touched this object.
     */
    private static final class TransactionImage
        implements Serializable
    {
        private DBImage dbImage;
        boolean stored;
        boolean deleted;
    }
}
