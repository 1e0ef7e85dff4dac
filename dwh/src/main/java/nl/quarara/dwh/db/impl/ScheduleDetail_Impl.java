/*
 * Persists one row with seven columns, read from and written to the database through JSQL
 * connection providers, six of which form the primary key while seqNrForExecution is ordinary
 * data. Setters write through to the database at once, unless a bulk set holds the save or a
 * transaction defers it. A before-image of the row (DBImage) drives an optimistic UPDATE whose
 * WHERE matches every column, and a TransactionImage keeps the state from the first write in a
 * transaction so commit and rollback can restore it. The object also queries its matching
 * WarehouseSection and WarehouseSectionFileName rows by free SQL, and checks that every variable
 * of that section has a stored value.
 */
package nl.quarara.dwh.db.impl;

import java.io.Serializable;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

import nl.quarara.dwh.db.ScheduleDetail;
import nl.quarara.dwh.db.ScheduleDetailDataBean;
import nl.quarara.dwh.db.ScheduleDetailPK;
import nl.quarara.dwh.db.VariableValueManager;
import nl.quarara.dwh.db.VariableValueManagerFactory;
import nl.quarara.dwh.db.VariableValuePK;
import nl.quarara.dwh.db.WarehouseSection;
import nl.quarara.dwh.db.WarehouseSectionFileName;
import nl.quarara.jeelog.Log;
import nl.quarara.jsql.AtomicDBTransaction;
import nl.quarara.jsql.BusinessObject_Impl;
import nl.quarara.jsql.DBConfig;
import nl.quarara.jsql.DBData;
import nl.quarara.jsql.DBPersistenceManager;
import nl.quarara.jsql.DBTransactionListener;
import nl.quarara.jsql.FreeQuery;
import nl.quarara.jsql.QueryFactory;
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

//
// This is a implementation of a JSQL Business Object
//
public class ScheduleDetail_Impl implements ScheduleDetail, BusinessObject_Impl, DBTransactionListener {

    private static final String APPLICATION = "dwh";
    /**
     * Supplies the table name and the per-provider column names used in every SELECT, INSERT and
     * UPDATE below.
     */
    private static final PersistenceMetaData pmd = PersistenceMetaDataScheduleDetail.getInstance();
    private final static AttributeAccessor generalAccessor = new AttributeAccessor();

    protected static final boolean verbose = Log.debug();
    protected final static DOMImplementation domImplementation = DBConfig.getDOMImplementation();
    protected final static boolean autoUpdate = true;
    /**
     * When false, addCachedRelationObject stores nothing, so getCachedRelationObject always
     * returns null.
     */
    protected final static boolean cacheRelations = DBConfig.getCacheObjectRelations();
    /**
     * Read by deferUpdate: only when this is true can a change under a transaction provider be
     * postponed instead of saved at once.
     */
    protected final static boolean deferUpdates = DBConfig.getDeferUpdates();

    /**
     * True once this object has registered with the current transaction as deferred for update;
     * while set, assureStorage will not force an insert.
     */
    protected boolean updateDefered;
    /**
     * While true, autoUpdate marks the object dirty but does not call save; set uses it to turn
     * several setter calls into one write.
     */
    protected boolean holdUpdate;
    protected boolean dirty;
    /**
     * True once the row exists in the database, either loaded from a ResultSet or inserted; it
     * decides between insert and update in save.
     */
    protected boolean stored;
    protected boolean deleted;
    /**
     * Set only inside the field constructors so that preSet and autoUpdate return at once, and the
     * setters fill fields without touching the database.
     */
    protected boolean underConstruction;
    /**
     * Guards against adding this object as a listener to the same AtomicDBTransaction more than
     * once; commit and rollback clear it.
     */
    protected boolean participatingInTransaction;
    /**
     * Zero means not yet computed; hashCode fills it on first use and then keeps it.
     */
    protected int hashCode;
    protected transient HashMap relationalCache;

    private TransactionImage transactionImage;
    /**
     * Column values as last read from or written to the database; update uses them in its WHERE
     * clause to find the row, so they must stay the old values until the write succeeds.
     */
    private DBImage currentDBImage;
    protected DBData dbd;

    protected int scheduleId;
    protected String applicationId;
    protected String warehouseLib;
    protected String dataLib;
    protected String action;
    protected int    section;
    protected int   seqNrForExecution;

    /**
     * Uses the default DBData of the application and starts with the empty defaults set by
     * initializeTheImplementationClass.
     */
    protected ScheduleDetail_Impl() throws Exception {
        this(DBData.getDefaultDBData(APPLICATION));
    }

    protected ScheduleDetail_Impl(DBData _dbd) throws Exception {
        dbd = _dbd;
        initializeTheImplementationClass();
    }

    /**
     * Fills the six key fields through the setters; seqNrForExecution keeps the 0 set by
     * initializeTheImplementationClass. Nothing is written here, because underConstruction makes
     * preSet and autoUpdate return at once and the row is first inserted when assureStorage or
     * save runs later.
     */
    protected ScheduleDetail_Impl(DBData _dbd, 
                                  int _scheduleId, String _applicationId, String _warehouseLib, String _dataLib, String _action,             int _section) throws Exception {
        dbd = _dbd;
        initializeTheImplementationClass();

        try {
            underConstruction = true;
            setScheduleId(_scheduleId);
            setApplicationId(_applicationId);
            setWarehouseLib(_warehouseLib);
            setDataLib(_dataLib);
            setAction(_action);
            setSection(_section);

        } finally {
            underConstruction = false;
        }

    }

    protected ScheduleDetail_Impl(DBData _dbd, ScheduleDetailDataBean bean) throws Exception {
        dbd = _dbd;
        // The exact class name is compared, so a subclass of ScheduleDetailDataBean is rejected as
        // well as any other type.
        if (!bean.getClass().getName().equals("nl.quarara.dwh.db.ScheduleDetailDataBean")) {
            throw new IllegalArgumentException("JSQL: Tried to instantiate ScheduleDetail with " + bean.getClass().getName() + "!! Use nl.quarara.dwh.db.ScheduleDetailDataBean instead !");
        }
        initializeTheImplementationClass();

        try {
            underConstruction = true;
            setScheduleId(bean.getScheduleId());
            setApplicationId(bean.getApplicationId());
            setWarehouseLib(bean.getWarehouseLib());
            setDataLib(bean.getDataLib());
            setAction(bean.getAction());
            setSection(bean.getSection());
            setSeqNrForExecution(bean.getSeqNrForExecution());

        } finally {
            underConstruction = false;
        }
    }

    /**
     * Builds an object for a row that already exists, so stored is set and later setters lead to
     * an UPDATE rather than an INSERT.
     */
    public ScheduleDetail_Impl(DBData _dbd, ResultSet rs) throws Exception {
        dbd = _dbd;
        loadData(rs);
        stored = true;
    }

    /**
     * Load data from a resultset.
     */
    public void loadData(ResultSet rs) throws Exception {
        // Resets every field first, then copies each column using the name pmd gives for the
        // current provider. The DB image is dropped and is rebuilt by preSet before the next
        // change, or at once below when a transaction image exists.
        initializeTheImplementationClass();
        ConnectionProvider provider = getConnectionProvider();
        scheduleId = rs.getInt(pmd.getFieldName("ScheduleId", provider));
        applicationId = rs.getString(pmd.getFieldName("ApplicationId", provider));
        warehouseLib = rs.getString(pmd.getFieldName("WarehouseLib", provider));
        dataLib = rs.getString(pmd.getFieldName("DataLib", provider));
        action = rs.getString(pmd.getFieldName("Action", provider));
        section = rs.getInt(pmd.getFieldName("Section", provider));
        seqNrForExecution = rs.getInt(pmd.getFieldName("SeqNrForExecution", provider));
        currentDBImage = null;
        // Commit and rollback need the DB image while a transaction image is held.
        if (transactionImage != null) {
            updateDBImage();
        }
    }

    protected ConnectionProvider getConnectionProvider() throws Exception {
        return DBPersistenceManager.getConnectionProvider(dbd);  // do NOT cache locally !
    }

    ////////////////////////////////////////////////////////////////////
    //
    // GETTERS
    //
    ////////////////////////////////////////////////////////////////////

    /**
     * @see ScheduleDetail#getPrimaryKey
     */
    @Override
    public Object getPrimaryKey() throws Exception {
        // The key holds the six key fields but not seqNrForExecution; each getter may first insert
        // an unstored object through assureStorage.
        ScheduleDetailPK key = new ScheduleDetailPK();
        key.setScheduleId( getScheduleId() );
        key.setApplicationId( getApplicationId() );
        key.setWarehouseLib( getWarehouseLib() );
        key.setDataLib( getDataLib() );
        key.setAction( getAction() );
        key.setSection( getSection() );
        return key;
    }
    
    /**
     * @see ScheduleDetail#getScheduleId
     */
    @Override
    public int getScheduleId() throws Exception {
        // Reading a key field of a new, unstored object first saves it, unless the save is
        // deferred.
        assureStorage();
        return scheduleId;
    }

    /**
     * @see ScheduleDetail#getApplicationId
     */
    @Override
    public String getApplicationId() throws Exception {
        assureStorage();
        return applicationId;
    }

    /**
     * @see ScheduleDetail#getWarehouseLib
     */
    @Override
    public String getWarehouseLib() throws Exception {
        assureStorage();
        return warehouseLib;
    }

    /**
     * @see ScheduleDetail#getDataLib
     */
    @Override
    public String getDataLib() throws Exception {
        assureStorage();
        return dataLib;
    }

    /**
     * @see ScheduleDetail#getAction
     */
    @Override
    public String getAction() throws Exception {
        assureStorage();
        return action;
    }

    /**
     * @see ScheduleDetail#getSection
     */
    @Override
    public int getSection() throws Exception {
        assureStorage();
        return section;
    }

    /**
     * @see ScheduleDetail#getSeqNrForExecution
     */
    @Override
    public int getSeqNrForExecution() throws Exception {
        // Unlike the key getters, this one does not call assureStorage, so reading it never
        // triggers an insert.
        return seqNrForExecution;
    }

    ////////////////////////////////////////////////////////////////////
    //
    // SETTERS
    //
    ////////////////////////////////////////////////////////////////////


    public void setScheduleId(int _scheduleId) throws Exception {
        // The comparison calls the getter, so outside construction an unstored object is inserted
        // before the change is compared. Setting the value it already has returns without marking
        // the object dirty.
        if (_scheduleId == getScheduleId())
            return;
        preSet();
        scheduleId = _scheduleId;
        autoUpdate();
    }

    public void setApplicationId(String _applicationId) throws Exception {

        // Null is stored as an empty string, so the string fields are never null after a setter
        // runs and equals compares them without null cases in practice.
        if (_applicationId == null) {
            _applicationId = "";
        }

        if (_applicationId.equals(getApplicationId()))
            return;
        // preSet must run before the field is assigned so that the DB image still holds the old
        // value that the UPDATE's WHERE clause needs.
        preSet();
        applicationId = _applicationId;
        autoUpdate();
    }

    public void setWarehouseLib(String _warehouseLib) throws Exception {

        if (_warehouseLib == null) {
            _warehouseLib = "";
        }

        if (_warehouseLib.equals(getWarehouseLib()))
            return;
        preSet();
        warehouseLib = _warehouseLib;
        autoUpdate();
    }

    public void setDataLib(String _dataLib) throws Exception {

        if (_dataLib == null) {
            _dataLib = "";
        }

        if (_dataLib.equals(getDataLib()))
            return;
        preSet();
        dataLib = _dataLib;
        autoUpdate();
    }

    public void setAction(String _action) throws Exception {

        if (_action == null) {
            _action = "";
        }

        if (_action.equals(getAction()))
            return;
        preSet();
        action = _action;
        autoUpdate();
    }

    public void setSection(int _section) throws Exception {
        if (_section == getSection())
            return;
        preSet();
        section = _section;
        autoUpdate();
    }

    /**
     * @see ScheduleDetail#setSeqNrForExecution
     */
    @Override
    public void setSeqNrForExecution(int _seqNrForExecution) throws Exception {
        if (_seqNrForExecution == getSeqNrForExecution())
            return;
        preSet();
        seqNrForExecution = _seqNrForExecution;
        autoUpdate();
    }

    ////////////////////////////////////////////////////////////////////
    //
    // END SETTERS
    //
    ////////////////////////////////////////////////////////////////////

    /**
     * Universal method for initialization. To be used by constructors
     */
    private void initializeTheImplementationClass() throws Exception {
        // Puts every field at its empty value: 0 for numbers, "" for strings. loadData relies on
        // this before reading a row.
        scheduleId = 0;
        applicationId = "";
        warehouseLib = "";
        dataLib = "";
        action = "";
        section = 0;
        seqNrForExecution = 0;
    }

    /**
     * Update database image.
     */
    protected void updateDBImage() throws Exception {

        // Copies the current fields into the before-image after a load, insert or update. It then
        // captures the transaction image, which happens only once per transaction because
        // updateTransactionImage(false) does nothing when an image already exists.
        if (currentDBImage == null)
            currentDBImage = new DBImage();
        currentDBImage.scheduleId = scheduleId;
        currentDBImage.applicationId = applicationId;
        currentDBImage.warehouseLib = warehouseLib;
        currentDBImage.dataLib = dataLib;
        currentDBImage.action = action;
        currentDBImage.section = section;
        currentDBImage.seqNrForExecution = seqNrForExecution;
        updateTransactionImage();
    }

    /**
     * Central write trigger after a change. It returns during construction, refuses a deleted
     * object, and marks it dirty. It then saves at once unless deferUpdate registered it with the
     * transaction or holdUpdate is set; for example, within set the seven setters only mark dirty
     * and set saves once at the end.
     */
    private void autoUpdate() throws Exception {
        if (underConstruction)
            return;

        if (deleted) {
            throw new InvalidStateException("ScheduleDetail is deleted!");
        }

        dirty = true;
        if (!deferUpdate())
            if (!holdUpdate)
                save();
    }

    /**
     * @see BusinessObject_Impl#assureStorage
     */
    @Override
    public void assureStorage() throws Exception {
        // Forces an unstored, non-deferred object into the database. holdUpdate is cleared for the
        // call so that even inside set the insert happens, then restored.
        if ((!stored) && (!updateDefered)) {
            boolean pre = holdUpdate;
            holdUpdate = false;

            autoUpdate();

            holdUpdate = pre;
            return;
        }

    }

    /**
     * @see ScheduleDetail#delete
     */
    @Override
    public void delete() throws Exception {
        // A second delete is a no-op. An object never stored is only flagged deleted, with no
        // database call.
        if (deleted)
            return;

        if (stored) {
            ConnectionProvider provider = getConnectionProvider();

            // Joins the transaction before removing the row so that commit or rollback will reach
            // this object. Because no transaction image may exist yet, rollback treats that case
            // as an undone delete.
            if (!participatingInTransaction && provider instanceof AtomicDBTransaction) {
                ((AtomicDBTransaction)provider).addListener(this);
                participatingInTransaction = true;
                updateDefered = false;
            }

            // The key is built from the current fields; for a stored object the getters'
            // assureStorage does nothing.
            ScheduleDetailPK key = new ScheduleDetailPK();
            key.setScheduleId( getScheduleId() );
            key.setApplicationId( getApplicationId() );
            key.setWarehouseLib( getWarehouseLib() );
            key.setDataLib( getDataLib() );
            key.setAction( getAction() );
            key.setSection( getSection() );
            ((ScheduleDetailManager_Impl)ScheduleDetailManager_Impl.getInstance(dbd)).removeByPrimaryKey(key);
        }

        // Set even when no row was removed, so later setters and save throw InvalidStateException.
        deleted = true;
    }

    /**
     * @see ScheduleDetail#refreshData
     */
    @Override
    public void refreshData() throws Exception {
        // Pending changes are written before the row is reloaded. A FinderException means no row
        // exists under the key any more and is reported as DeletedException.
        // A change that conflicts with another user's is dropped for the reloaded row.
        try {
            save();
        } catch (UpdateException e) {
            dirty = false;
        }
        // Cached related objects are dropped so that they are looked up again for the reloaded
        // row.
        relationalCache = null;
        ResultSet rs = null;
        try {
            rs = ((ScheduleDetailManager_Impl)ScheduleDetailManager_Impl.getInstance(dbd)).getResultSet((ScheduleDetailPK)getPrimaryKey());
            loadData(rs);
        } catch (FinderException e) {
            throw new DeletedException("Deleted by other user");
        } finally {
            if (rs != null)
                try {
                    rs.close();
                } catch (Exception e) {
                    Log.error(e.getMessage());
                }
        }
    }

    @Override
    public int hashCode() {
        // The hash is cached after first use, so later changes to key fields do not change it. A
        // computed value of 0 is simply recomputed on each call.
        if (hashCode == 0) {
            try {
                // Combines a fixed prefix, the database id and the six key fields.
                // seqNrForExecution is left out, matching equals. The fields are read directly, so
                // no insert is triggered.
                hashCode = new String("1482968379_" + dbd.getDBId() + scheduleId + applicationId + warehouseLib + dataLib + action + section).hashCode();
            } catch (Exception e) {
                throw new RuntimeException(e.getMessage());
            }
        }
        return hashCode;
    }

    /**
     * @see ScheduleDetail#getDataBean
     */
    @Override
    public ScheduleDetailDataBean getDataBean() throws Exception {
        return getDataBean(null);
    }

    /**
     * @see ScheduleDetail#getScheduleDetailDataBean
     */
    @Override
    public ScheduleDetailDataBean getScheduleDetailDataBean() throws Exception {
        return getDataBean(null);
    }

    /**
     * Both public callers pass null, so a new bean is always filled. Its getters can insert an
     * unstored object first.
     */
    private ScheduleDetailDataBean getDataBean(ScheduleDetailDataBean bean) throws Exception {

        if (bean == null) {
            bean = new ScheduleDetailDataBean();
        }
        bean.setScheduleId(getScheduleId());
        bean.setApplicationId(getApplicationId());
        bean.setWarehouseLib(getWarehouseLib());
        bean.setDataLib(getDataLib());
        bean.setAction(getAction());
        bean.setSection(getSection());
        bean.setSeqNrForExecution(getSeqNrForExecution());
        return bean;

    }

    /**
     * Equal means the six key fields match, the runtime classes are identical and both objects
     * belong to the same database id; seqNrForExecution is not compared. The getters may insert
     * unstored objects, and any checked exception is rethrown as RuntimeException.
     */
    @Override
    public boolean equals(Object object) {
        try {

            if (object == null)
                return false;

            if (!(object instanceof ScheduleDetail_Impl))
                return false;

            ScheduleDetail_Impl bo = (ScheduleDetail_Impl)object;

            //compare BO fields
            if (bo.getScheduleId() != getScheduleId())
                return false;

            // Both null counts as a match; otherwise String.equals decides.
            if (bo.getApplicationId() == null) {
                if (getApplicationId() != null)
                    return false;
            } else {
                if (!bo.getApplicationId().equals(getApplicationId()))
                    return false;
            }

            if (bo.getWarehouseLib() == null) {
                if (getWarehouseLib() != null)
                    return false;
            } else {
                if (!bo.getWarehouseLib().equals(getWarehouseLib()))
                    return false;
            }

            if (bo.getDataLib() == null) {
                if (getDataLib() != null)
                    return false;
            } else {
                if (!bo.getDataLib().equals(getDataLib()))
                    return false;
            }

            if (bo.getAction() == null) {
                if (getAction() != null)
                    return false;
            } else {
                if (!bo.getAction().equals(getAction()))
                    return false;
            }

            if (bo.getSection() != getSection())
                return false;

            //use reflection to compare the most specific classes
            if (bo.getClass() != this.getClass())
                return false;

            //use the dbId indicator to check for database instances
            if (bo.getDBId() == this.getDBId())
                return true;

        } catch (Exception e) {
            throw new RuntimeException(e.getMessage());
        }
        return false;
    }

    /**
     * @see ScheduleDetail#update
     */
    @Override
    public void update(ScheduleDetailDataBean bean) throws Exception {
        set(bean);
    }

    /**
     * @see nl.quarara.dwh.db.impl.ScheduleDetail_Impl#set
     */
    public void set(ScheduleDetailDataBean bean) throws Exception {
        // preSet runs once up front so that the before-image is taken before any field changes.
        // holdUpdate then keeps each setter from saving on its own.
        preSet();
        boolean pre = holdUpdate;
        try {
            // Each setter that changes a value marks the object dirty but does not save while this
            // is true.
            holdUpdate = true;

            setScheduleId(bean.getScheduleId());
            setApplicationId(bean.getApplicationId());
            setWarehouseLib(bean.getWarehouseLib());
            setDataLib(bean.getDataLib());
            setAction(bean.getAction());
            setSection(bean.getSection());
            setSeqNrForExecution(bean.getSeqNrForExecution());
        } catch (Exception e) {
            throw e;
        } finally {
            holdUpdate = pre;
        }
        // After holdUpdate is restored, one autoUpdate writes all changed fields in a single
        // UPDATE, or a single INSERT for a new object.
        autoUpdate();
    }

    /**
     * @see ScheduleDetail#save
     */
    @Override
    public void save() throws Exception {
        // New objects are inserted; stored ones are updated only when dirty, so saving an
        // unchanged stored object runs no SQL. Either way, any deferral is cleared.
        if (deleted)
            throw new InvalidStateException(-1, "ScheduleDetail is deleted!");

        if (!stored)
            insert();
        else if (dirty)
            update();
        updateDefered = false;
    }

    /**
     * Writes all seven columns, finding the row by the before-image of all seven. A row changed by
     * someone else therefore matches nothing, and 0 rows updated is reported as a conflict.
     */
    private void update() throws Exception {
        ConnectionProvider provider = getConnectionProvider();
        DBMapping mapping = provider.getDBMapping();
        DBConnection dbc = null;
        // Under a transaction the connection comes from the transaction for this object, so the
        // write joins that transaction.
        if (provider instanceof AtomicDBTransaction)
            dbc = ((AtomicDBTransaction)provider).getConnectionForUpdate(this);
        else
            dbc = provider.getConnection();
        // Holds the values as they were before the pending changes; preSet guaranteed it exists
        // for a stored object.
        DBImage image = currentDBImage;
        StringBuffer key = new StringBuffer("nl.quarara.dwh.db.ScheduleDetail.save");
        try {
            PreparedStatement prep = dbc.getPreparedStatement(key.toString());
            if (prep == null) {
                // The statement is prepared once per connection under a fixed key and reused. The
                // first seven markers are the new values, the last seven the old ones.
                prep = dbc.getPreparedStatement(key.toString(),
                                                               " UPDATE " + provider.getPrefix() + pmd.getTableName(provider) + 
                                                               " SET " + pmd.getFieldName("ScheduleId", provider) + " = ? , " + 
                                                               pmd.getFieldName("ApplicationId", provider) + " = ? , " + 
                                                               pmd.getFieldName("WarehouseLib", provider) + " = ? , " + 
                                                               pmd.getFieldName("DataLib", provider) + " = ? , " + 
                                                               pmd.getFieldName("Action", provider) + " = ? , " + 
                                                               pmd.getFieldName("Section", provider) + " = ? , " + 
                                                               pmd.getFieldName("SeqNrForExecution", provider) + 
                                                               " = ?  WHERE " + 
                                                               pmd.getFieldName("ScheduleId", provider) + " = ?  AND  " + 
                                                               pmd.getFieldName("ApplicationId", provider) + " = ?  AND  " + 
                                                               pmd.getFieldName("WarehouseLib", provider) + " = ?  AND  " + 
                                                               pmd.getFieldName("DataLib", provider) + " = ?  AND  " + 
                                                               pmd.getFieldName("Action", provider) + " = ?  AND  " + 
                                                               pmd.getFieldName("Section", provider) + " = ?  AND  " + 
                                                               pmd.getFieldName("SeqNrForExecution", provider) + " = ? ");
            }

            // Parameters 1 to 7 are the current fields and 8 to 14 the before-image, in the same
            // column order as the SET and WHERE lists.
            int parmIndex = 1;
            prep.setObject(parmIndex++, new Integer(scheduleId),  mapping.getJDBCTypeFor("int"));
            prep.setObject(parmIndex++, applicationId,  mapping.getJDBCTypeFor("String"));
            prep.setObject(parmIndex++, warehouseLib,  mapping.getJDBCTypeFor("String"));
            prep.setObject(parmIndex++, dataLib,  mapping.getJDBCTypeFor("String"));
            prep.setObject(parmIndex++, action,  mapping.getJDBCTypeFor("String"));
            prep.setObject(parmIndex++, new Integer(section),  mapping.getJDBCTypeFor("int"));
            prep.setObject(parmIndex++, new Integer(seqNrForExecution),  mapping.getJDBCTypeFor("int"));
            prep.setObject(parmIndex++, new Integer(image.scheduleId),  mapping.getJDBCTypeFor("int"));
            prep.setObject(parmIndex++, image.applicationId,  mapping.getJDBCTypeFor("String"));
            prep.setObject(parmIndex++, image.warehouseLib,  mapping.getJDBCTypeFor("String"));
            prep.setObject(parmIndex++, image.dataLib,  mapping.getJDBCTypeFor("String"));
            prep.setObject(parmIndex++, image.action,  mapping.getJDBCTypeFor("String"));
            prep.setObject(parmIndex++, new Integer(image.section),  mapping.getJDBCTypeFor("int"));
            prep.setObject(parmIndex++, new Integer(image.seqNrForExecution),  mapping.getJDBCTypeFor("int"));
            int n = prep.executeUpdate();

            // No matching row: the fields are put back to the transaction image through
            // rollback(true) before UpdateException is thrown.
            if (n == 0) {
                rollback(true);
                throw new UpdateException("ScheduleDetail modified by other user!", this);
            }

            // The written values become the new before-image, so a later update matches this row.
            updateDBImage();
            dirty = false;
            stored = true;
            // Registering after a successful write makes the transaction call commit or rollback
            // on this object.
            if (provider instanceof AtomicDBTransaction && !participatingInTransaction) {
                ((AtomicDBTransaction)provider).addListener(this);
                participatingInTransaction = true;
            }

        } catch (Exception e) {
            if (!(e instanceof JSQLException))
                Log.error(e.getMessage());
            throw e;

        } finally {
            provider.returnConnection(dbc);
        }

    }

    /**
     * Inserts all seven columns, then caches the object and joins the transaction. Any failure
     * resets stored to false so a later save retries the insert.
     */
    private void insert() throws Exception {
        ConnectionProvider provider = getConnectionProvider();
        DBMapping mapping = provider.getDBMapping();
        DBConnection dbc = null;
        if (provider instanceof AtomicDBTransaction)
            dbc = ((AtomicDBTransaction)provider).getConnectionForUpdate(this);
        else
            dbc = provider.getConnection();
        // stored is set before the write so that updateDBImage records it in a new transaction
        // image; the catch blocks undo it on failure.
        stored = true;
        try {

            PreparedStatement prep = dbc.getPreparedStatement("nl.quarara.dwh.db.ScheduleDetail.insert");
            if (prep == null)
            {
                prep = dbc.getPreparedStatement("nl.quarara.dwh.db.ScheduleDetail.insert","INSERT INTO " + provider.getPrefix() + pmd.getTableName(provider) + 
                                                    " ( " + pmd.getFieldName("ScheduleId", provider) + ", " + pmd.getFieldName("ApplicationId", provider) + ", " + pmd.getFieldName("WarehouseLib", provider) + ", " + pmd.getFieldName("DataLib", provider) + ", " + pmd.getFieldName("Action", provider) + ", " + pmd.getFieldName("Section", provider) + ", " + pmd.getFieldName("SeqNrForExecution", provider) + ") VALUES (?,?,?,?,?,?,?)");
            }

            prep.setObject(1, new Integer(scheduleId),  mapping.getJDBCTypeFor("int"));
            prep.setObject(2, applicationId,  mapping.getJDBCTypeFor("String"));
            prep.setObject(3, warehouseLib,  mapping.getJDBCTypeFor("String"));
            prep.setObject(4, dataLib,  mapping.getJDBCTypeFor("String"));
            prep.setObject(5, action,  mapping.getJDBCTypeFor("String"));
            prep.setObject(6, new Integer(section),  mapping.getJDBCTypeFor("int"));
            prep.setObject(7, new Integer(seqNrForExecution),  mapping.getJDBCTypeFor("int"));
            // updateDBImage also creates the transaction image under an AtomicDBTransaction, which
            // is why the next step can set its stored flag.
            prep.executeUpdate();
            updateDBImage();
            // The transaction began without the row, so its rollback undoes the insert.
            if (provider instanceof AtomicDBTransaction) {
                transactionImage.stored = false;
            }
            dirty = false;

            // Added to the persistence cache only after a successful insert; rollback removes it
            // again when it restores stored to false.
            DBPersistenceManager.cache(this);
            if (provider instanceof AtomicDBTransaction && !participatingInTransaction) {
                ((AtomicDBTransaction)provider).addListener(this);
                participatingInTransaction = true;
            }

        } catch (CreateException e) {
            // CreateException is rethrown without logging; other failures are logged first.
            stored = false;
            throw e;
        } catch (Exception e) {
            stored = false;
            Log.error(e.getMessage());
            throw e;
        }

        finally {
            provider.returnConnection(dbc);

        }
    }

    /**
     * @see ScheduleDetail#preSet
     */
    @Override
    public void preSet() throws Exception {

        // Before the first change to a stored object, it checks the transaction is active and
        // captures the before-image, then marks the object dirty.
        if (underConstruction)
            return;

        validateProvider();
        // The image is taken only once, so several changes before a save all compare against the
        // original row.
        if (currentDBImage == null && stored)
            updateDBImage();
        dirty = true;
    }

    /**
     * A transaction provider that is set but not active is refused with an exception. Other
     * providers always pass.
     */
    private void validateProvider() throws Exception {
        ConnectionProvider provider = getConnectionProvider();
        if (provider instanceof AtomicDBTransaction)
            if (!((AtomicDBTransaction)provider).isActive())
                throw new Exception(
                    "Current transaction set but not active! Start transaction before modifying BusinessObjects!");
    }

    protected void updateTransactionImage() throws Exception {
        updateTransactionImage(false);
    }

    /**
     * Without forse, the image is captured only when none exists, so it keeps the state from the
     * first write in a transaction. commit passes true to move it to the committed state. Nothing
     * happens outside an AtomicDBTransaction.
     */
    protected void updateTransactionImage(boolean forse) throws Exception {
        ConnectionProvider provider = getConnectionProvider();
        if ((transactionImage == null || forse) && provider instanceof AtomicDBTransaction) {
            if (transactionImage == null)
                transactionImage = new TransactionImage();
            if (transactionImage.dbImage == null)
                transactionImage.dbImage = new DBImage();

            // Copies the before-image, not the live fields, so uncommitted changes never become
            // the rollback target.
            transactionImage.dbImage.scheduleId = currentDBImage.scheduleId;
            transactionImage.dbImage.applicationId = currentDBImage.applicationId;
            transactionImage.dbImage.warehouseLib = currentDBImage.warehouseLib;
            transactionImage.dbImage.dataLib = currentDBImage.dataLib;
            transactionImage.dbImage.action = currentDBImage.action;
            transactionImage.dbImage.section = currentDBImage.section;
            transactionImage.dbImage.seqNrForExecution = currentDBImage.seqNrForExecution;
            transactionImage.stored = stored;
            transactionImage.deleted = deleted;
        }

    }

    /**
     * @see DBTransactionListener#rollback
     */
    @Override
    public void rollback(boolean includeBOFields) throws Exception {
        // Cached relations may refer to rolled-back state, so they are cleared first.
        if (relationalCache != null)
            relationalCache.clear();

        updateDefered = false;
        // Without a transaction image only a delete joined the transaction: that is undone.
        if (transactionImage == null) {
            deleted = false;
            participatingInTransaction = false;
            return;
        }

        // The before-image always goes back to the transaction state so that the next UPDATE finds
        // the row as it was in the database.
        currentDBImage.scheduleId = transactionImage.dbImage.scheduleId;
        currentDBImage.applicationId = transactionImage.dbImage.applicationId;
        currentDBImage.warehouseLib = transactionImage.dbImage.warehouseLib;
        currentDBImage.dataLib = transactionImage.dbImage.dataLib;
        currentDBImage.action = transactionImage.dbImage.action;
        currentDBImage.section = transactionImage.dbImage.section;
        currentDBImage.seqNrForExecution = transactionImage.dbImage.seqNrForExecution;
        // With includeBOFields the live fields are reset too; update passes true so that a failed
        // optimistic write leaves no unsaved values behind.
        if (includeBOFields) {
            scheduleId = transactionImage.dbImage.scheduleId;
            applicationId = transactionImage.dbImage.applicationId;
            warehouseLib = transactionImage.dbImage.warehouseLib;
            dataLib = transactionImage.dbImage.dataLib;
            action = transactionImage.dbImage.action;
            section = transactionImage.dbImage.section;
            seqNrForExecution = transactionImage.dbImage.seqNrForExecution;
        }

        // stored goes back to its value at the start of the transaction; after an insert it is
        // false, so the object becomes new again.
        stored = transactionImage.stored;
        deleted = transactionImage.deleted;
        participatingInTransaction = false;
        if (!stored)
            DBPersistenceManager.removeFromCache(this);
    }

    /**
     * @see DBTransactionListener#commit
     */
    @Override
    public void commit() throws Exception {
        // A deleted object leaves the cache; otherwise the transaction image is forced to the
        // committed before-image for the next transaction.
        if (deleted)
            DBPersistenceManager.removeFromCache(this);
        else
            updateTransactionImage(true);

        participatingInTransaction = false;
        updateDefered = false;
    }

    /**
     * @see ScheduleDetail#getPersistenceMetaData
     */
    @Override
    public PersistenceMetaData getPersistenceMetaData() {
        return pmd;
    }

    /**
     * @see ScheduleDetail#isDeleted
     */
    @Override
    public boolean isDeleted() {
        return deleted;
    }

    /**
     * @see ScheduleDetail#getDBId
     */
    @Override
    public int getDBId() {
        return dbd.getDBId();
    }

    /**
     * @see ScheduleDetail#getDBData
     */
    @Override
    public DBData getDBData() {
        return dbd;
    }

    /**
     * Returns true, without saving, when deferral is configured and a transaction is active as
     * provider. The object is registered with the transaction only the first time; later calls
     * just return the flag. Without a transaction provider it returns false.
     */
    protected boolean deferUpdate() throws Exception {
        if (!deferUpdates)
            return false;
        if (!updateDefered) {

            ConnectionProvider provider = getConnectionProvider();
            if (provider instanceof AtomicDBTransaction) {
                ((AtomicDBTransaction)provider).setDeferedForUpdate(this);
                updateDefered = true;
            }
        }
        return updateDefered;
    }

    /**
     * A key stored with a null value still counts as cached.
     */
    protected boolean isCachedRelation(String relation) {
        return relationalCache == null ? false : relationalCache.containsKey(relation);
    }

    /**
     * @see ScheduleDetail#addCachedRelationObject
     */
    @Override
    public Object addCachedRelationObject(String relation, Object object) {
        // ArrayListImpl values are fixated before storing; the cached object is returned unchanged
        // either way.
        if (!cacheRelations)
            return object;
        if (relationalCache == null)
            relationalCache = new HashMap();
        if (object instanceof ArrayListImpl)
            ((ArrayListImpl)object).fixate();
        relationalCache.put(relation, object);
        return object;
    }

    /**
     * Deleted objects are filtered out on read. For example, a cached list [a, deleted b, c]
     * yields a copy [a, c], and a single deleted object yields null.
     */
    protected Object getCachedRelationObject(String relation) {
        if (relationalCache == null)
            return null;
        Object o = relationalCache.get(relation);
        if (o instanceof BusinessObject_Impl)
            return ((BusinessObject_Impl)o).isDeleted() ? null : o;
        else if (o instanceof ArrayListImpl) {
            // Works on a base copy so that removing deleted entries does not change the cached
            // list.
            ArrayList list = ((ArrayListImpl)o).getBaseCopy();
            // After a removal, x is decremented so that the element that moved into the same index
            // is checked next.
            for (int x = 0; x < list.size(); x++)
                if (((BusinessObject_Impl)list.get(x)).isDeleted())
                    list.remove(x--);
            return list;
        } else
            return o;
    }

    /**
     * @see ScheduleDetail#clearCachedRelation
     */
    @Override
    public void clearCachedRelation(String relation) {
        if (relationalCache != null)
            relationalCache.remove(relation);
    }

    /**
     * Column values of the row as the database holds them, used as the WHERE values of update and
     * as the rollback target.
     */
    private static final class DBImage implements Serializable {
        private int scheduleId;
        private String applicationId;
        private String warehouseLib;
        private String dataLib;
        private String action;
        private int section;
        private int seqNrForExecution;
    }

    // Convenience class to simplify commit/rollback processing.
    private static final class TransactionImage implements Serializable {
        /**
         * The before-image at the start of the transaction, plus the stored and deleted flags to
         * restore on rollback.
         */
        private DBImage dbImage;
        boolean stored;
        boolean deleted;
    }

    // Doubles single quotes so a value cannot break out of its SQL string literal.
    private static String escapeSql(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Finds the first WarehouseSection row for this object's applicationId, action and section at
     * the given dbLevel. The fields are read directly, so no insert is triggered.
     */
    @Override
    public WarehouseSection getWarehouseSection(String dbLevel)
            throws Exception {
        StringBuffer sb = new StringBuffer();
        sb.append("SELECT * FROM WarehouseSection WHERE ");
        // Single quotes in the values are doubled by escapeSql before being placed inside the
        // quoted literals.
        sb.append("applicationId='" + escapeSql(applicationId) + "' AND ");
        sb.append("dBLevel='" + escapeSql(dbLevel) + "' AND ");
        sb.append("action='" + escapeSql(action) + "' AND ");
        // section is an int, so it is appended without quotes.
        sb.append("section=" + section);

        FreeQuery qry = QueryFactory.createFreeQuery(
                WarehouseSection.class, sb.toString());
        // Only the first matching row is returned, even if several match.
        return (WarehouseSection)qry.getFirstObject();
    }
    
    /**
     * Returns every WarehouseSectionFileName row matching the same four conditions as
     * getWarehouseSection.
     */
    @Override
    public Collection<?> getFileNames(String dbLevel)
            throws Exception {
        StringBuffer sb = new StringBuffer();
        sb.append("SELECT * FROM WarehouseSectionFileName WHERE ");
        sb.append("applicationId='" + escapeSql(applicationId) + "' AND ");
        sb.append("dBLevel='" + escapeSql(dbLevel) + "' AND ");
        sb.append("action='" + escapeSql(action) + "' AND ");
        sb.append("section=" + section);

        FreeQuery qry = QueryFactory.createFreeQuery(
                WarehouseSectionFileName.class, sb.toString());
        return qry.getCollection();
    }
    
    /**
     * True when each variable name of the matching WarehouseSection has a stored value for this
     * schedule, application and libraries, or when no section is found. For example, with names A
     * and B, if A is found but B's lookup throws, the result is false.
     */
    @Override
    public boolean parametersOK(String dbLevel) throws Exception {
        VariableValueManager mgr = VariableValueManagerFactory.getInstance();
        // Only the key parts shared by all variables are set here; the variable id is changed per
        // loop pass on the same key object.
        VariableValuePK key = new VariableValuePK();
        key.setScheduleId(scheduleId);
        key.setApplicationId(applicationId);
        key.setWarehouseLib(warehouseLib);
        key.setDatalib(dataLib);
        // A null section leaves the loop out and the method returns true.
        WarehouseSection warehouseSection = getWarehouseSection(dbLevel);
        if (warehouseSection != null) {
            Iterator<String> iter = warehouseSection.getVariableNames(false).iterator();
            while (iter.hasNext()) {
                key.setVariableId(iter.next());
                // Any exception from the lookup, not only a missing row, is read as a missing
                // value and returns false at once.
                try {
                    mgr.findByPrimaryKey(key);
                } catch (Exception e) {
                    return false;
                }
            }
        }
        // Reached when every variable was found or when there was no section to check.
        return true;
    }



}
