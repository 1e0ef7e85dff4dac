/*
 * Keeps one row of a link table in memory, keyed by application id and data library with a third
 * SQL library column, and writes changes back through JDBC. Setters turn null into an empty
 * string, mark the object dirty and, unless held, deferred or still under construction, save at
 * once. Save inserts a row not yet stored and otherwise runs an optimistic update that matches the
 * last known database values. When the connection provider is an AtomicDBTransaction, the object
 * registers as its listener, and a transaction image taken at the transaction's start lets commit
 * and rollback move the database image forward or back. A per-object relation cache holds related
 * objects and hides deleted ones on read.
 */
package nl.quarara.dwh.db.impl;

import com.ibm.as400.access.AS400;

import java.io.Serializable;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;

import nl.quarara.dwh.LibraryHelper;
import nl.quarara.dwh.db.Link;
import nl.quarara.dwh.db.LinkDataBean;
import nl.quarara.dwh.db.LinkPK;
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

public class Link_Impl
    implements
    Link,
    BusinessObject_Impl,
    DBTransactionListener
{

    private static final String APPLICATION = "dwh";
    /**
     * Maps logical attribute names such as "ApplicationId" to table and column names for a given
     * ConnectionProvider; every SQL string here is built through it.
     */
    private static final PersistenceMetaData pmd = PersistenceMetaDataLink.getInstance();
    private static final AttributeAccessor generalAccessor = new AttributeAccessor();
    protected static final boolean verbose = Log.debug();
    protected static final DOMImplementation domImplementation = DBConfig.getDOMImplementation();
    @SuppressWarnings("unused")
    protected static final boolean autoUpdate = true;
    /**
     * Read once from DBConfig; when false, addCachedRelationObject stores nothing and simply hands
     * the object back.
     */
    protected static final boolean cacheRelations = DBConfig.getCacheObjectRelations();
    protected static final boolean deferUpdates = DBConfig.getDeferUpdates();
    /**
     * True once the object is registered with the transaction for a later save; save, commit,
     * rollback and delete reset it.
     */
    protected boolean updateDefered;
    /**
     * While true, autoUpdate marks the object dirty but does not save; set uses it to write all
     * three fields in one statement.
     */
    protected boolean holdUpdate;
    protected boolean dirty;
    /**
     * True when the row is taken to exist in the database; save uses it to choose between insert
     * and update.
     */
    protected boolean stored;
    protected boolean deleted;
    /**
     * Raised around field assignment in the constructors so preSet and autoUpdate return without
     * touching the database or the transaction.
     */
    protected boolean underConstruction;
    /**
     * Ensures the object is added as listener to the current AtomicDBTransaction only once; commit
     * and rollback clear it.
     */
    protected boolean participatingInTransaction;
    protected int hashCode;
    protected transient HashMap<String, Object> relationalCache;
    /**
     * Values and the stored and deleted flags as of the start of the current transaction; rollback
     * restores from it and commit moves it forward.
     */
    private TransactionImage transactionImage;
    /**
     * Column values as last read from or written to the database; update puts them in its WHERE
     * clause, so a row changed elsewhere matches nothing.
     */
    private DBImage currentDBImage;
    protected DBData dbd;

    // -- Data members declaration
    protected String applicationId;
    protected String datalib;
    protected String datalibSql;

    // -- Constructors/Initializers
    protected Link_Impl()
        throws Exception
    {
        // Uses the default DBData registered for the "dwh" application.
        this(DBData.getDefaultDBData(APPLICATION));
    }

    protected Link_Impl(DBData _dbd)
        throws Exception
    {

        dbd = _dbd;
        // Only resets the fields to empty strings; stored and dirty stay false, so the first save
        // inserts the row.
        initializeTheImplementationClass();
    }

    protected Link_Impl(DBData _dbd, String _applicationId, String _datalib)
        throws Exception
    {
        dbd = _dbd;
        this.initializeTheImplementationClass();
        try {
            // With underConstruction set the setters skip preSet and autoUpdate, so no SQL runs
            // and no active transaction is needed; finally clears the flag even if a setter
            // throws.
            underConstruction = true;
            setApplicationId(_applicationId);
            setDatalib(_datalib);
        } finally {
            underConstruction = false;
        }
    }

    protected Link_Impl(DBData _dbd, LinkDataBean bean)
        throws Exception
    {
        dbd = _dbd;
        // Compares the exact class name, so a subclass of LinkDataBean is rejected with
        // IllegalArgumentException too.
        if (!bean.getClass().getName().equals("nl.quarara.dwh.db.LinkDataBean")) {
            throw new IllegalArgumentException(
                "JSQL: Tried to instantiate Link with " + bean.getClass().getName()
                    + "!! Use nl.quarara.dwh.db.LinkDataBean instead !");
        }
        this.initializeTheImplementationClass();
        try {
            underConstruction = true;
            this.setApplicationId(bean.getApplicationId());
            this.setDatalib(bean.getDatalib());
            this.setDatalibSql(bean.getDatalibSql());
        } finally {
            underConstruction = false;
        }
    }

    public Link_Impl(DBData _dbd, ResultSet rs)
        throws Exception
    {
        dbd = _dbd;
        this.loadData(rs);
        // Marked stored only after loading, so later changes to the loaded row go out as UPDATE
        // rather than INSERT.
        this.stored = true;
    }

    /**
     * Reads the current row of rs, which the caller has already positioned. The fields are reset
     * first, and currentDBImage is dropped so preSet rebuilds it from these loaded values before
     * the next change.
     */
    public void loadData(ResultSet rs)
        throws Exception
    {
        this.initializeTheImplementationClass();
        ConnectionProvider provider = getConnectionProvider();
        applicationId = rs.getString(pmd.getFieldName("ApplicationId", provider));
        datalib = rs.getString(pmd.getFieldName("Datalib", provider));
        datalibSql = rs.getString(pmd.getFieldName("DatalibSql", provider));
        currentDBImage = null;
        // Commit and rollback need the DB image while a transaction image is held.
        if (transactionImage != null) {
            updateDBImage();
        }
    }

    protected ConnectionProvider getConnectionProvider()
        throws Exception
    {
        return DBPersistenceManager.getConnectionProvider(dbd);
    }

    /**
     * Built from the two key getters, so on an unstored object it goes through assureStorage as
     * they do.
     */
    public Object getPrimaryKey()
        throws Exception
    {
        LinkPK key = new LinkPK();
        key.setApplicationId(getApplicationId());
        key.setDatalib(getDatalib());
        return key;
    }

    /**
     * Goes through assureStorage, so outside construction reading the key of an unstored object
     * can run autoUpdate and with it the first insert.
     */
    public String getApplicationId()
        throws Exception
    {
        assureStorage();
        return applicationId;
    }

    public String getDatalib()
        throws Exception
    {
        assureStorage();
        return datalib;
    }

    /**
     * Unlike the key getters it does not call assureStorage.
     */
    public String getDatalibSql()
        throws Exception
    {
        return datalibSql;
    }

    public void setApplicationId(String _applicationId)
        throws Exception
    {
        // An unchanged value returns early, so no dirty flag is set and no SQL runs.
        if (_applicationId == null) {
            _applicationId = "";
        }
        if (_applicationId.equals(getApplicationId())) {
            return;
        }
        preSet();
        applicationId = _applicationId;
        autoUpdate();
    }

    public void setDatalib(String _datalib)
        throws Exception
    {
        if (_datalib == null) {
            _datalib = "";
        }
        if (_datalib.equals(getDatalib())) {
            return;
        }
        // preSet runs before the assignment so the database image still holds the old value when
        // first taken. Example: stored row (A, L1, S1), setDatalib("L2") captures L1 first, and
        // the UPDATE then finds the row by L1.
        preSet();
        datalib = _datalib;
        autoUpdate();
    }

    public void setDatalibSql(String _datalibSql)
        throws Exception
    {
        if (_datalibSql == null) {
            _datalibSql = "";
        }
        if (_datalibSql.equals(getDatalibSql())) {
            return;
        }
        preSet();
        datalibSql = _datalibSql;
        autoUpdate();
    }

    /**
     * Gives every field an empty string before values are loaded or set, matching the setters'
     * rule that null becomes "".
     */
    private void initializeTheImplementationClass()
        throws Exception
    {
        applicationId = "";
        datalib = "";
        datalibSql = "";
    }

    /**
     * Copies the fields into the database image after a read or successful write, then lets
     * updateTransactionImage take it as the transaction's start state if none is held yet.
     */
    protected void updateDBImage()
        throws Exception
    {
        if (currentDBImage == null) {
            currentDBImage = new DBImage();
        }
        currentDBImage.applicationId = applicationId;
        currentDBImage.datalib = datalib;
        currentDBImage.datalibSql = datalibSql;
        updateTransactionImage();
    }

    private void autoUpdate()
        throws Exception
    {
        if (underConstruction) {
            return;
        }
        if (deleted) {
            throw new InvalidStateException("Link is deleted!");
        }
        dirty = true;
        // With a deferred update the transaction saves the object later; with holdUpdate set, set
        // saves once at its end; otherwise the change is written now.
        if (!deferUpdate() && !holdUpdate) {
            save();
        }
    }

    /**
     * Returns at once for a stored or deferred object; otherwise it clears holdUpdate for the call
     * so autoUpdate can save the row, then restores the old value.
     */
    public void assureStorage()
        throws Exception
    {
        if (stored || updateDefered) {
            return;
        }
        boolean pre = holdUpdate;
        holdUpdate = false;
        autoUpdate();
        holdUpdate = pre;
    }

    public void delete()
        throws Exception
    {
        if (deleted) {
            return;
        }
        // An unstored object has no row, so only the deleted flag is set.
        if (stored) {
            ConnectionProvider provider = getConnectionProvider();
            // Joining as listener before the DELETE lets the transaction's commit or rollback
            // reach this object; the deferred flag is cleared at the same time.
            if (!participatingInTransaction && provider instanceof AtomicDBTransaction) {
                ((AtomicDBTransaction) provider).addListener(this);
                participatingInTransaction = true;
                updateDefered = false;
            }
            LinkPK key = new LinkPK();
            key.setApplicationId(getApplicationId());
            key.setDatalib(getDatalib());
            ((LinkManager_Impl) LinkManager_Impl.getInstance(dbd)).removeByPrimaryKey(key);
        }
        // Set even when no row existed; from here on setters and save throw InvalidStateException.
        deleted = true;
    }

    public void refreshData()
        throws Exception
    {
        // Pending changes are written first so the reload does not silently drop them.
        // A change that conflicts with another user's is dropped for the reloaded row.
        try {
            save(); //to finish pending writes !
        } catch (UpdateException e) {
            dirty = false;
        }
        // The relation cache is dropped so related objects are fetched again after the reload.
        relationalCache = null;
        ResultSet rs = null;
        try {
            // Looks the row up by the current key; a FinderException means the row is gone and is
            // reported as DeletedException.
            rs = ((LinkManager_Impl) LinkManager_Impl.getInstance(dbd)).getResultSet((LinkPK) getPrimaryKey());
            loadData(rs);
        } catch (FinderException e) {
            throw new DeletedException("Deleted by other user");
        } finally {
            if (rs != null) {
                try {
                    rs.close();
                } catch (Exception e) {
                    Log.error(e.getMessage());
                }
            }
        }
    }

    public int hashCode()
    {
        // Computed on first call from the DB id and both key fields, so equal objects in one
        // database hash alike; once set it is kept, and a computed 0 is recomputed on each call.
        if (hashCode == 0) {
            try {
                hashCode = new String("-791734483_" + dbd.getDBId() + applicationId + datalib).hashCode();
            } catch (Exception e) {
                throw new RuntimeException(e.getMessage());
            }
        }
        return hashCode;
    }

    public LinkDataBean getDataBean()
        throws Exception
    {
        return getDataBean(null);
    }

    public LinkDataBean getLinkDataBean()
        throws Exception
    {
        return getDataBean(null);
    }

    /**
     * Fills a new bean when none is passed; the key getters go through assureStorage.
     */
    private LinkDataBean getDataBean(LinkDataBean bean)
        throws Exception
    {
        if (bean == null) {
            bean = new LinkDataBean();
        }
        bean.setApplicationId(getApplicationId());
        bean.setDatalib(getDatalib());
        bean.setDatalibSql(getDatalibSql());
        return bean;
    }

    public boolean equals(Object object)
    {
        try {
            if (object == null) {
                return false;
            }
            if (!(object instanceof Link_Impl)) {
                return false;
            }
            Link_Impl bo = (Link_Impl) object;
            // The null branches cover fields read as null from a result set, since the setters
            // never store null.
            if (bo.getApplicationId() == null) {
                if (this.getApplicationId() != null) {
                    return false;
                }
            } else if (!bo.getApplicationId().equals(this.getApplicationId())) {
                return false;
            }
            if (bo.getDatalib() == null) {
                if (this.getDatalib() != null) {
                    return false;
                }
            } else if (!bo.getDatalib().equals(this.getDatalib())) {
                return false;
            }
            // Class and DB id are checked after the keys, so objects with equal keys in different
            // databases are not equal.
            if (bo.getClass() != this.getClass()) {
                return false;
            }
            if (bo.getDBId() == this.getDBId()) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage());
        }
    }

    public void update(LinkDataBean bean)
        throws Exception
    {
        set(bean);
    }

    /**
     * holdUpdate is raised around the three setters so none of them saves, and the previous value
     * comes back even on failure; the single autoUpdate at the end then writes all changes
     * together.
     */
    public void set(LinkDataBean bean)
        throws Exception
    {
        // Checks the transaction is active and captures the database image before any field
        // changes.
        preSet();
        boolean pre = holdUpdate;
        try {
            holdUpdate = true;
            setApplicationId(bean.getApplicationId());
            setDatalib(bean.getDatalib());
            setDatalibSql(bean.getDatalibSql());
        } catch (Exception e) {
            throw e;
        } finally {
            holdUpdate = pre;
        }
        autoUpdate();
    }

    public void save()
        throws Exception
    {
        if (deleted) {
            throw new InvalidStateException(-1, "Link is deleted!");
        }
        // A new object is inserted whether dirty or not; a stored one is updated only when dirty.
        if (!stored) {
            insert();
        } else if (dirty) {
            update();
        }
        updateDefered = false;
    }

    private void update()
        throws Exception
    {
        ConnectionProvider provider = getConnectionProvider();
        DBMapping mapping = provider.getDBMapping();
        DBConnection dbc;
        if (provider instanceof AtomicDBTransaction) {
            // Inside an atomic transaction the connection comes from the transaction for this
            // object, so the statement runs within it.
            dbc = ((AtomicDBTransaction) provider).getConnectionForUpdate(this);
        } else {
            dbc = provider.getConnection();
        }
        DBImage image = currentDBImage;

        // The connection is first asked for a statement under this key; only when it returns null
        // is the SQL passed in with the same key.
        StringBuffer key = new StringBuffer("nl.quarara.dwh.db.Link.save");
        try {
            PreparedStatement prep = dbc.getPreparedStatement(key.toString());

            if (prep == null) {
                prep = dbc
                    .getPreparedStatement(
                        key.toString(), " UPDATE " + provider.getPrefix() + pmd.getTableName(provider) +
                            " SET " +
                            pmd.getFieldName("ApplicationId", provider) +
                            " = ? , " +
                            pmd.getFieldName("Datalib", provider) +
                            " = ? , " +
                            pmd.getFieldName("DatalibSql", provider) +
                            " = ? " +
                            " WHERE " +
                            pmd.getFieldName("ApplicationId", provider) +
                            " = ? " +
                            " AND " +
                            " " +
                            pmd.getFieldName("Datalib", provider) +
                            " = ? " +
                            " AND " +
                            " " +
                            pmd.getFieldName("DatalibSql", provider) +
                            " = ? ");
            }
            // Parameters 1 to 3 are the new values, 4 to 6 the database image. Example: image (A,
            // L1, S1) and fields (A, L2, S1) give SET to A, L2, S1 WHERE A, L1, S1; if someone has
            // since set the SQL library to S2, no row matches.
            int parmIndex = 1;
            prep.setObject(parmIndex++, applicationId, mapping.getJDBCTypeFor("String"));
            prep.setObject(parmIndex++, datalib, mapping.getJDBCTypeFor("String"));
            prep.setObject(parmIndex++, datalibSql, mapping.getJDBCTypeFor("String"));
            prep.setObject(parmIndex++, image.applicationId, mapping.getJDBCTypeFor("String"));
            prep.setObject(parmIndex++, image.datalib, mapping.getJDBCTypeFor("String"));
            prep.setObject(parmIndex++, image.datalibSql, mapping.getJDBCTypeFor("String"));
            int n = prep.executeUpdate();
            // Zero rows means the row no longer matches the image; rollback(true) resets fields
            // and image to the transaction start before UpdateException is thrown.
            if (n == 0) {
                rollback(true);
                throw new UpdateException("Link modified by other user!", this);
            } else {
                // The image moves to the new values so the next update finds this row.
                updateDBImage();
                dirty = false;
                stored = true;
                if (provider instanceof AtomicDBTransaction && !participatingInTransaction) {
                    ((AtomicDBTransaction) provider).addListener(this);
                    participatingInTransaction = true;
                }
            }
        } catch (Exception e) {
            // Framework exceptions are rethrown unlogged, others are logged first; the connection
            // goes back to the provider in every case.
            if (!(e instanceof JSQLException)) {
                Log.error(e.getMessage());
            }
            throw e;
        } finally {

            provider.returnConnection(dbc);
        }
    }

    private void insert()
        throws Exception
    {
        ConnectionProvider provider = getConnectionProvider();
        DBMapping mapping = provider.getDBMapping();
        DBConnection dbc;
        if (provider instanceof AtomicDBTransaction) {
            dbc = ((AtomicDBTransaction) provider).getConnectionForUpdate(this);
        } else {
            dbc = provider.getConnection();
        }
        // Set before the statement runs; both catch blocks reset it to false, so after a failed
        // INSERT the next save tries to insert again.
        stored = true;
        try {
            PreparedStatement prep = dbc.getPreparedStatement("nl.quarara.dwh.db.Link.insert");

            if (prep == null) {
                prep = dbc
                    .getPreparedStatement(
                        "nl.quarara.dwh.db.Link.insert", "INSERT INTO " +
                            provider.getPrefix() +
                            pmd.getTableName(provider) +
                            " ( " +
                            pmd.getFieldName("ApplicationId", provider) +
                            ", " +
                            pmd.getFieldName("Datalib", provider) +
                            ", " +
                            pmd.getFieldName("DatalibSql", provider) +
                            ") VALUES (?,?,?)");
            }
            prep.setObject(1, applicationId, mapping.getJDBCTypeFor("String"));
            prep.setObject(2, datalib, mapping.getJDBCTypeFor("String"));
            prep.setObject(3, datalibSql, mapping.getJDBCTypeFor("String"));
            prep.executeUpdate();
            updateDBImage();
            // The transaction began without the row, so its rollback undoes the insert.
            if (provider instanceof AtomicDBTransaction) {
                transactionImage.stored = false;
            }
            dirty = false;
            // Added to the persistence manager's cache; rollback removes it again when it restores
            // stored as false.
            DBPersistenceManager.cache(this);//cache the new object!
            if (provider instanceof AtomicDBTransaction && !participatingInTransaction) {
                ((AtomicDBTransaction) provider).addListener(this);
                participatingInTransaction = true;

            }
        } catch (CreateException e) {
            stored = false;
            throw e;
        } catch (Exception e) {
            stored = false;
            Log.error(e.getMessage());
            throw e;
        } finally {
            provider.returnConnection(dbc);
        }
    }

    /**
     * Runs before every field change outside construction: requires an active transaction on an
     * atomic provider, captures the image from the still-unchanged fields of a stored object if
     * none is held, and marks the object dirty.
     */
    public void preSet()
        throws Exception
    {
        if (underConstruction) {
            return;
        }
        validateProvider();
        if (currentDBImage == null && stored) {
            updateDBImage();
        }
        dirty = true;
    }

    /**
     * Changes under an AtomicDBTransaction that has not been started are refused with a plain
     * Exception.
     */
    private void validateProvider()
        throws Exception
    {
        ConnectionProvider provider = getConnectionProvider();
        if (provider instanceof AtomicDBTransaction) {
            if (!((AtomicDBTransaction) provider).isActive()) {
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
     * Without force only the first image is kept, so it stays at the transaction's start while
     * writes move currentDBImage; commit forces it to the committed state. Nothing is recorded
     * unless the provider is an AtomicDBTransaction.
     */
    protected void updateTransactionImage(boolean forse)
        throws Exception
    {
        ConnectionProvider provider = getConnectionProvider();
        if ((transactionImage == null || forse) && provider instanceof AtomicDBTransaction) {
            if (transactionImage == null) {
                transactionImage = new TransactionImage();
            }
            if (transactionImage.dbImage == null) {
                transactionImage.dbImage = new DBImage();
            }
            transactionImage.dbImage.applicationId = currentDBImage.applicationId;
            transactionImage.dbImage.datalib = currentDBImage.datalib;
            transactionImage.dbImage.datalibSql = currentDBImage.datalibSql;
            transactionImage.stored = stored;
            transactionImage.deleted = deleted;
        }
    }

    /**
     * Resets the database image to the transaction's start; with includeBOFields the fields are
     * reset too, so unsaved changes are lost. update calls it with true when its row is not found.
     */
    public void rollback(boolean includeBOFields)
        throws Exception
    {
        if (relationalCache != null) {
            relationalCache.clear();
        }
        updateDefered = false;
        // Without a transaction image only a delete joined the transaction: that is undone.
        if (transactionImage == null) {
            deleted = false;
            participatingInTransaction = false;
            return;
        }
        currentDBImage.applicationId = transactionImage.dbImage.applicationId;
        currentDBImage.datalib = transactionImage.dbImage.datalib;
        currentDBImage.datalibSql = transactionImage.dbImage.datalibSql;
        if (includeBOFields) {
            applicationId = transactionImage.dbImage.applicationId;
            datalib = transactionImage.dbImage.datalib;
            datalibSql = transactionImage.dbImage.datalibSql;
        }
        stored = transactionImage.stored;
        deleted = transactionImage.deleted;
        participatingInTransaction = false;
        // An object whose insert is undone is dropped from the cache it joined in insert.
        if (!stored) {
            DBPersistenceManager.removeFromCache(this);
        }
    }

    /**
     * A committed delete drops the object from the cache; otherwise the transaction image is
     * forced to the committed database image, the start state for the next transaction.
     */
    public void commit()
        throws Exception
    {
        if (deleted) {
            DBPersistenceManager.removeFromCache(this);
        } else {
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
        // Deferral needs both the DBConfig setting and an AtomicDBTransaction; with any other
        // provider this returns false and autoUpdate saves at once.
        if (!deferUpdates) {
            return false;
        }
        // Registration happens once; later calls return true until save, commit, rollback or
        // delete clears the flag.
        if (!updateDefered) {
            ConnectionProvider provider = getConnectionProvider();
            if (provider instanceof AtomicDBTransaction) {
                ((AtomicDBTransaction) provider).setDeferedForUpdate(this);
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
     * An ArrayListImpl is fixated before it is stored; the same object is returned so callers can
     * cache and return in one call.
     */
    public Object addCachedRelationObject(String relation, Object object)
    {
        if (!cacheRelations) {
            return object;
        }
        if (relationalCache == null) {
            relationalCache = new HashMap<String, Object>();
        }
        if (object instanceof ArrayListImpl) {
            ((ArrayListImpl) object).fixate();
        }
        relationalCache.put(relation, object);
        return object;
    }

    protected Object getCachedRelationObject(String relation)
    {
        if (relationalCache == null) {
            return null;
        }
        // Deleted objects are hidden: a single deleted object reads as null, and a list comes back
        // as a base copy without its deleted entries.
        Object o = relationalCache.get(relation);
        if (o instanceof BusinessObject_Impl) {
            return (((BusinessObject_Impl) o).isDeleted() ? null : o);
        } else if (o instanceof ArrayListImpl) {
            ArrayList list = ((ArrayListImpl) o).getBaseCopy();
            for (int x = 0; x < list.size(); x++) {
                if (((BusinessObject_Impl) list.get(x)).isDeleted()) {
                    // The decrement rechecks the element that moved into the removed slot.
                    // Example: in [a, b, c] with a deleted, a is removed at 0 and b, now at 0, is
                    // checked next.
                    list.remove(x--);
                }
            }
            return list;
        } else {
            return o;
        }
    }

    public void clearCachedRelation(String relation)
    {
        if (relationalCache != null) {
            relationalCache.remove(relation);
        }
    }

    // ----- inner class to hold db image values of an object ------
    private static final class DBImage
        implements
        Serializable
    {

        private String applicationId;
        private String datalib;
        private String datalibSql;
    }

    private static final class TransactionImage
        implements
        Serializable
    {

        private DBImage dbImage;
        /**
         * Whether the row existed and whether it was deleted at the transaction's start.
         */
        boolean stored;
        boolean deleted;
    }

    @Override
    public String getDBLevel(AS400 as400) throws Exception {
        // Delegates to LibraryHelper.getDataLibDBLevel with both key fields and the given AS400
        // connection; the key getters may store the object first.
        return LibraryHelper.getDataLibDBLevel(getApplicationId(), getDatalib(), as400, false);
    }

}
