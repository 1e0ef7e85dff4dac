/*
 * Maps one row of a variable-definition table, keyed by application id and variable id, to a
 * persistent object that writes itself back through JSQL. Setters normalise input and mark the
 * object dirty. Unless the object is held, deferred to a transaction or under construction, they
 * then call save, which inserts an unstored row or runs an optimistic UPDATE whose WHERE clause
 * matches every column against currentDBImage, the last values known to be in the database. Inside
 * an AtomicDBTransaction the object registers as a listener. A TransactionImage snapshot lets
 * rollback restore field values and the stored and deleted flags, and commit refreshes that
 * snapshot. Reading either key field can itself trigger an insert through assureStorage.
 */
package nl.quarara.dwh.db.impl;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;

import nl.quarara.dwh.db.VariableDefinition;
import nl.quarara.dwh.db.VariableDefinitionDataBean;
import nl.quarara.dwh.db.VariableDefinitionPK;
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
 * Acts both as the business object and, through DBTransactionListener, as the receiver of commit
 * and rollback callbacks from an AtomicDBTransaction; identity for hashing and equality is the key
 * pair plus the database id.
 */
public class VariableDefinition_Impl implements VariableDefinition, BusinessObject_Impl, DBTransactionListener {

    // the application identifier
    private final static String APPLICATION = "dwh";

    /**
     * Shared metadata mapping logical attribute names such as ApplicationId to table and column
     * names for a given ConnectionProvider; every SQL string and every ResultSet read goes through
     * it.
     */
    private static final PersistenceMetaData pmd = PersistenceMetaDataVariableDefinition.getInstance();

    private static final AttributeAccessor generalAccessor = new AttributeAccessor();

    protected final static boolean verbose = Log.debug();
    protected final static DOMImplementation domImplementation = DBConfig.getDOMImplementation();
    protected final static boolean autoUpdate = true;
    /**
     * Read once at class load: with cacheRelations false, addCachedRelationObject stores nothing,
     * and with deferUpdates true, autoUpdate can hand saving to the active transaction instead of
     * writing at once.
     */
    protected final static boolean cacheRelations = DBConfig.getCacheObjectRelations();
    protected final static boolean deferUpdates = DBConfig.getDeferUpdates();

    /**
     * True once this object has registered with an AtomicDBTransaction for a deferred save;
     * cleared by save, commit, rollback, and by delete when it joins a transaction.
     */
    protected boolean updateDefered;
    /**
     * When true, autoUpdate marks the object dirty but does not save; set(bean) uses it to batch
     * all setters into one write.
     */
    protected boolean holdUpdate;
    /**
     * Set by preSet and autoUpdate; for a stored object save issues an UPDATE only while this is
     * true.
     */
    protected boolean dirty;
    /**
     * True when a row for this object is taken to exist: set by the ResultSet constructor and by
     * insert, restored from the snapshot by rollback.
     */
    protected boolean stored;
    protected boolean deleted;
    /**
     * While true, preSet and autoUpdate return at once, so constructors can fill fields through
     * the setters without touching the database.
     */
    protected boolean underConstruction;
    /**
     * True after this object was added as a listener of the current AtomicDBTransaction, which
     * keeps it from registering twice; commit and rollback reset it.
     */
    protected boolean participatingInTransaction;
    /**
     * Cached hash value, where 0 means not yet computed.
     */
    protected int hashCode;

    /**
     * Relation name to cached related object or list, filled by addCachedRelationObject; dropped
     * by refreshData and emptied by rollback.
     */
    protected transient HashMap relationalCache;
//------------------------------------------
// Transaction connected data
//------------------------------------------

    private TransactionImage transactionImage;
    /**
     * Column values as last read from or written to the row; update binds them in its WHERE
     * clause, so a row changed elsewhere matches nothing. Null until first needed.
     */
    private DBImage currentDBImage;

//------------------------------------------
// Configurator
//------------------------------------------

    protected DBData dbd;

//------------------------------------------
// Attributes
//------------------------------------------

    protected String applicationId;

    protected String variableId;

    protected String description;

    protected String type;

    protected int length;

    protected boolean mandatory;

    protected String defaultValue;

    /**
     * Holds the tooltip as the Java serialization of a String, the form written to the Tooltip
     * column; getTooltip and setTooltip convert to and from it.
     */
    protected byte[] tooltip;

//------------------------------------------
// Construction
//------------------------------------------

    /**
     * Creates a new VariableDefinition template with default configuration.
     */
    protected VariableDefinition_Impl() throws Exception {
        // Uses the default DBData registered for the dwh application.
        this(DBData.getDefaultDBData(VariableDefinition_Impl.APPLICATION));
    }

    /**
     * Creates a new VariableDefinition template with a specific configuration.
     */
    protected VariableDefinition_Impl(DBData _dbd) throws Exception {
        dbd = _dbd;
        // Only resets attribute values; nothing is stored until a setter or assureStorage triggers
        // a save.
        initializeTheImplementationClass();
    }

    /**
     * Creates a new VariableDefinition with a specific PrimaryKey.
     */
    protected VariableDefinition_Impl(DBData _dbd, String _applicationId, String _variableId) throws Exception {
        dbd = _dbd;
        initializeTheImplementationClass();
        try {
            // Guards the key setters below, which would otherwise call autoUpdate and try to store
            // a half-built object.
            underConstruction = true;
            setApplicationId(_applicationId);
            setVariableId(_variableId);
        } finally {
            underConstruction = false;
        }
    }

    /**
     * Creates a new VariableDefinition filled with the attributes of an VariableDefinitionDataBean.
     */
    protected VariableDefinition_Impl(DBData _dbd, VariableDefinitionDataBean bean) throws Exception {
        dbd = _dbd;
        // Compares the exact class name, so a subclass of the bean is rejected as well as an
        // unrelated class.
        if (!bean.getClass().getName().equals("nl.quarara.dwh.db.VariableDefinitionDataBean")) {
            throw new IllegalArgumentException("JSQL: Tried to instantiate VariableDefinition with " + bean.getClass().getName() + "!! Use nl.quarara.dwh.db.VariableDefinitionDataBean instead !");
        }
        initializeTheImplementationClass();
        try {
            underConstruction = true;
            setApplicationId(bean.getApplicationId());
            setVariableId(bean.getVariableId());
            setDescription(bean.getDescription());
            setType(bean.getType());
            setLength(bean.getLength());
            setMandatory(bean.getMandatory());
            setDefaultValue(bean.getDefaultValue());
            setTooltip(bean.getTooltip());
        } finally {
            underConstruction = false;
        }
    }

    /**
     * For internal JSQL use only. Creates a new VariableDefinition filled with the attributes of this resultSet.
     */
    public VariableDefinition_Impl(DBData _dbd, ResultSet rs) throws Exception {
        dbd = _dbd;
        loadData(rs);
        // Marks the object as backed by an existing row, so later saves go to update rather than
        // insert.
        stored = true;
    }

    /**
     * Resets defaults, then reads every column by its mapped name; a SQL NULL in Length or
     * Mandatory reads as 0 or false, as JDBC getInt and getBoolean return.
     */
    public void loadData(ResultSet rs) throws Exception {
        initializeTheImplementationClass();
        ConnectionProvider provider = getConnectionProvider();
        applicationId = rs.getString(pmd.getFieldName("ApplicationId", provider));
        variableId = rs.getString(pmd.getFieldName("VariableId", provider));
        description = rs.getString(pmd.getFieldName("Description", provider));
        type = rs.getString(pmd.getFieldName("Type", provider));
        length = rs.getInt(pmd.getFieldName("Length", provider));
        mandatory = rs.getBoolean(pmd.getFieldName("Mandatory", provider));
        defaultValue = rs.getString(pmd.getFieldName("DefaultValue", provider));
        tooltip = rs.getBytes(pmd.getFieldName("Tooltip", provider));
        // Drops the old DB image so the next preSet rebuilds it from the freshly loaded values.
        currentDBImage = null;
        // Commit and rollback need the DB image while a transaction image is held.
        if (transactionImage != null) {
            updateDBImage();
        }
    }

    protected ConnectionProvider getConnectionProvider() throws Exception {
        return DBPersistenceManager.getConnectionProvider(dbd);
    }

//------------------------------------------
// Getters
//------------------------------------------

    @Override
    public Object getPrimaryKey() throws Exception {
        // Built through the getters, so an unstored object may be inserted before its key is
        // returned.
        VariableDefinitionPK pk = new VariableDefinitionPK();
        pk.setApplicationId(getApplicationId());
        pk.setVariableId(getVariableId());
        return pk;
    }

    @Override
    public String getApplicationId() throws Exception {
        // Reading a key field of an unstored object saves it first unless a save is deferred; for
        // a deleted, unstored object autoUpdate then throws InvalidStateException.
        assureStorage();
        return applicationId;
    }

    @Override
    public String getVariableId() throws Exception {
        assureStorage();
        return variableId;
    }

    @Override
    public String getDescription() throws Exception {
        return description;
    }

    @Override
    public String getType() throws Exception {
        return type;
    }

    @Override
    public int getLength() throws Exception {
        return length;
    }

    @Override
    public boolean getMandatory() throws Exception {
        return mandatory;
    }

    @Override
    public String getDefaultValue() throws Exception {
        return defaultValue;
    }

    @Override
    public String getTooltip() throws Exception {
        // Null or a zero-length array yields null; otherwise the bytes are read back as one
        // serialized object and cast to String, so another type fails with ClassCastException.
        String obj = null;
        if (tooltip != null && tooltip.length > 0) {
            ByteArrayInputStream bis = new ByteArrayInputStream(tooltip);
            ObjectInputStream in = new ObjectInputStream(bis);
            obj = (String) in.readObject();
            in.close();
        }
        return obj;
    }

//------------------------------------------
// Setters
//------------------------------------------

    public void setApplicationId(String _applicationId) throws Exception {
        // Null becomes an empty string, so the field never holds null after a setter; an unchanged
        // value returns before preSet, leaving the object clean.
        if (_applicationId == null)
            _applicationId = "";
        // Outside construction, getApplicationId may first insert an unstored object with its old
        // values; the autoUpdate below then writes the new key as an UPDATE.
        if (_applicationId.equals(getApplicationId()))
            return;
        preSet();
        applicationId = _applicationId;
        autoUpdate();
    }

    public void setVariableId(String _variableId) throws Exception {
        if (_variableId == null)
            _variableId = "";
        if (_variableId.equals(getVariableId()))
            return;
        preSet();
        variableId = _variableId;
        autoUpdate();
    }

    @Override
    public void setDescription(String _description) throws Exception {
        if (_description == null)
            _description = "";
        if (_description.equals(getDescription()))
            return;
        preSet();
        description = _description;
        autoUpdate();
    }

    @Override
    public void setType(String _type) throws Exception {
        if (_type == null)
            _type = "";
        if (_type.equals(getType()))
            return;
        preSet();
        type = _type;
        autoUpdate();
    }

    @Override
    public void setLength(int _length) throws Exception {
        // Primitive comparison; no null normalisation is needed here or for mandatory.
        if (_length == getLength())
            return;
        preSet();
        length = _length;
        autoUpdate();
    }

    @Override
    public void setMandatory(boolean _mandatory) throws Exception {
        if (_mandatory == getMandatory())
            return;
        preSet();
        mandatory = _mandatory;
        autoUpdate();
    }

    @Override
    public void setDefaultValue(String _defaultValue) throws Exception {
        if (_defaultValue == null)
            _defaultValue = "";
        if (_defaultValue.equals(getDefaultValue()))
            return;
        preSet();
        defaultValue = _defaultValue;
        autoUpdate();
    }

    @Override
    public void setTooltip(String _tooltip) throws Exception {
        // Compares decoded strings; null counts as equal to a null or empty stored tooltip.
        if (_tooltip == null ? getTooltip() == null : _tooltip.equals(getTooltip()))
            return;
        preSet();
        // A null tooltip clears the column; update and insert then bind SQL NULL for it.
        if (_tooltip == null) {
            tooltip = null;
        } else {
            // Serializes the String with Java object serialization, the same form getTooltip reads
            // back.
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bos);
            out.writeObject(_tooltip);
            out.flush();
            out.close();
            tooltip = bos.toByteArray();
        }
        autoUpdate();
    }

//------------------------------------------
// Other
//------------------------------------------

    /**
     * Initialize the VariableDefinition_Impl class attributes.
     */
    private void initializeTheImplementationClass() throws Exception {
        // tooltip is not reset here; loadData overwrites it right after, and the constructors
        // either set it through setTooltip or leave it null.
        applicationId = "";
        variableId = "";
        description = "";
        type = "";
        length = 0;
        mandatory = false;
        defaultValue = "";
    }

    /**
     * Copies the current field values into currentDBImage, creating it on first use, then lets
     * updateTransactionImage take the first snapshot of a transaction.
     */
    protected void updateDBImage() throws Exception {
        if (currentDBImage == null) {
            currentDBImage = new DBImage();
        }
        currentDBImage.applicationId = applicationId;
        currentDBImage.variableId = variableId;
        currentDBImage.description = description;
        currentDBImage.type = type;
        currentDBImage.length = length;
        currentDBImage.mandatory = mandatory;
        currentDBImage.defaultValue = defaultValue;
        currentDBImage.tooltip = tooltip;
        updateTransactionImage();
    }

    /**
     * Store the modifications on this VariableDefinition.
     */
    private void autoUpdate() throws Exception {
        // Order matters: construction is skipped silently, a deleted object refuses changes, and
        // only then is the object marked dirty.
        if (underConstruction) return;
        if (deleted) throw new InvalidStateException("VariableDefinition is deleted!");
        dirty = true;
        // deferUpdate is evaluated first, so with deferred updates on, the object registers with
        // the transaction even while holdUpdate is set.
        if (!deferUpdate() && !holdUpdate && autoUpdate) {
            save();
        }
    }

    /**
     * Stores this VariableDefinition if it has not been stored yet and no update is deferred.
     */
    @Override
    public void assureStorage() throws Exception {
        // holdUpdate is cleared for the call so an unstored object is written even during
        // set(bean), then restored.
        if (!stored && !updateDefered) {
            boolean pre = holdUpdate;
            holdUpdate = false;
            autoUpdate();
            holdUpdate = pre;
        }
    }

    /**
     * Delete the VariableDefinition from storage.
     */
    @Override
    public void delete() throws Exception {
        // Repeated deletes are ignored.
        if (deleted) return;
        if (stored) {
            ConnectionProvider provider = getConnectionProvider();
            // Registering here lets commit drop the deleted object from the cache and rollback
            // reset its deleted flag.
            if (!participatingInTransaction && provider instanceof AtomicDBTransaction) {
                ((AtomicDBTransaction) provider).addListener(this);
                participatingInTransaction = true;
                updateDefered = false;
            }
            // The object is stored on this path, so the key getters do not trigger assureStorage
            // work.
            VariableDefinitionPK key = new VariableDefinitionPK();
            key.setApplicationId(getApplicationId());
            key.setVariableId(getVariableId());
            ((VariableDefinitionManager_Impl) VariableDefinitionManager_Impl.getInstance(dbd)).removeByPrimaryKey(key);
        }
        // An unstored object is only flagged; no SQL runs for it.
        deleted = true;
    }

    /**
     * Refresh the VariableDefinition data.
     */
    @Override
    public void refreshData() throws Exception {
        // Pending changes are written first. save throws if the object is deleted.
        // A change that conflicts with another user's is dropped for the reloaded row.
        try {
            save();
        } catch (UpdateException e) {
            dirty = false;
        }
        // Cached relations may point to stale rows, so they are dropped before reloading.
        relationalCache=null;
        ResultSet rs = null;
        try {
            // The manager looks the row up by key; FinderException means the row is gone and is
            // reported as DeletedException.
            rs = ((VariableDefinitionManager_Impl) VariableDefinitionManager_Impl.getInstance(dbd)).getResultSet((VariableDefinitionPK) getPrimaryKey());
            loadData(rs);
        } catch (FinderException e) {
            throw new DeletedException("Deleted by other user");
        } finally {
            // A close failure is only logged, so it never hides the outcome of the load.
            if (rs != null) {
                try {
                    rs.close();
                } catch (Exception e) {
                    Log.error(e.getMessage());
                }
            }
        }
    }

    /**
     * Overrides the Object.hashCode() method to obtain the hash code value for the PrimaryKey
     * of this VariableDefinition.
     */
    @Override
    public int hashCode() {
        // Computed once from a fixed prefix, the DB id and the key fields read directly, without
        // assureStorage; for DB id 3 and keys app and v1 the prefix is followed by 3appv1. Later
        // key changes keep the cached value, and a result of 0 is recomputed on each call.
        if (hashCode == 0) {
            try {
                hashCode = new String("1381649122_" + dbd.getDBId() + applicationId + variableId).hashCode();
            } catch (Exception e) {
                throw new RuntimeException(e.getMessage());
            }
        }
        return hashCode;
    }

    /**
     * Returns a JavaBean representation of this VariableDefinition instance.
     */
    @Override
    public VariableDefinitionDataBean getDataBean() throws Exception {
        return getDataBean(null);
    }

    /**
     * Returns a typed JavaBean representation of this VariableDefinition instance.
     */
    @Override
    public VariableDefinitionDataBean getVariableDefinitionDataBean() throws Exception {
        return getDataBean(null);
    }

    /**
     * Returns a JavaBean representation of this VariableDefinition instance into an existing bean.
     */
    private VariableDefinitionDataBean getDataBean(VariableDefinitionDataBean bean) throws Exception {
        // Null creates a fresh bean; both public variants pass null.
        if (bean == null) {
            bean = new VariableDefinitionDataBean();
        }
        // Key getters may store an unstored object first.
        bean.setApplicationId(getApplicationId());
        bean.setVariableId(getVariableId());
        bean.setDescription(getDescription());
        bean.setType(getType());
        bean.setLength(getLength());
        bean.setMandatory(getMandatory());
        bean.setDefaultValue(getDefaultValue());
        bean.setTooltip(getTooltip());
        return bean;
    }

    /**
     * Check if two objects are equal.
     */
    @Override
    public boolean equals(Object object) {
        try {
            // Keys are compared first through the getters, which can trigger assureStorage on
            // either object; then the exact class and the DB id must match.
            if (object == null || !(object instanceof VariableDefinition_Impl)) return false;
            VariableDefinition_Impl bo = (VariableDefinition_Impl) object;
            if (bo.getApplicationId() == null) {
                if (getApplicationId() != null) return false;
            } else if (!bo.getApplicationId().equals(getApplicationId())) return false;
            if (bo.getVariableId() == null) {
                if (getVariableId() != null) return false;
            } else if (!bo.getVariableId().equals(getVariableId())) return false;
            if (bo.getClass() != this.getClass()) return false;
            if (bo.getDBId() == this.getDBId()) return true;
            return false;
        } catch (Exception e) {
            // Checked exceptions from the getters are rethrown unchecked, since equals cannot
            // declare them.
            throw new RuntimeException(e.getMessage());
        }
    }

    @Override
    public void update(VariableDefinitionDataBean _bean) throws Exception {
        set(_bean);
    }

    /**
     * Set the VariableDefinition attributes with the attributes of an VariableDefinitionDataBean.
     */
    public void set(VariableDefinitionDataBean bean) throws Exception {
        // preSet runs first, so an inactive transaction is reported before any field changes.
        preSet();
        boolean pre = holdUpdate;
        try {
            // Held so each setter marks the object dirty without saving; inside a key setter,
            // assureStorage can still insert an unstored object.
            holdUpdate = true;
            setApplicationId(bean.getApplicationId());
            setVariableId(bean.getVariableId());
            setDescription(bean.getDescription());
            setType(bean.getType());
            setLength(bean.getLength());
            setMandatory(bean.getMandatory());
            setDefaultValue(bean.getDefaultValue());
            setTooltip(bean.getTooltip());
        } catch (Exception e) {
            throw e;
        } finally {
            // Restored in finally so a failing setter does not leave saves suppressed.
            holdUpdate = pre;
        }
        // One save for the whole bean. preSet above already set dirty, so a stored object gets an
        // UPDATE even if every value matched.
        autoUpdate();
    }

    /**
     * Store the VariableDefinition in persistent storage.
     */
    @Override
    public void save() throws Exception {

        // A deleted object cannot be saved; refreshData relies on this to fail before reloading.
        if (deleted)
            throw new InvalidStateException(-1, "VariableDefinition is deleted!");
        // Unstored objects are inserted regardless of dirty; stored clean objects write nothing.
        if (!stored)
            insert();
        else if (dirty)
            update();
        // Clears the deferred flag so the next change can register with the transaction again.
        updateDefered = false;
    }

    /**
     * Update the VariableDefinition in persistent storage.
     */
    private void update() throws Exception {
        ConnectionProvider provider = getConnectionProvider();
        DBMapping mapping = provider.getDBMapping();

        DBConnection dbc;
        if (provider instanceof AtomicDBTransaction) {
            // Inside an AtomicDBTransaction the connection is requested for this object's update;
            // either way it is returned to the provider in finally.
            dbc = ((AtomicDBTransaction) provider).getConnectionForUpdate(this);
        } else {
            dbc = provider.getConnection();
        }

        // The DB image supplies the WHERE values; preSet creates it for stored objects before
        // their first change.
        DBImage image = currentDBImage;
        StringBuffer key = new StringBuffer("nl.quarara.dwh.db.VariableDefinition.save");
        // Two statements are cached, under keys ending 0 and 1, because a null tooltip needs IS
        // NULL, which binds no parameter.
        key.append(image.tooltip == null ? "0" : "1");

        try {

            PreparedStatement prep = dbc.getPreparedStatement(key.toString());
            // Built only when the connection has no statement cached under this key; the SQL text
            // uses the column names resolved for this provider.
            if (prep == null) prep = dbc.getPreparedStatement(key.toString(),
                    " UPDATE " + provider.getPrefix() +
                            pmd.getTableName(provider) + " SET " +
                            pmd.getFieldName("ApplicationId", provider) + " = ? " +
                            ", " + pmd.getFieldName("VariableId", provider) + " = ? " +
                            ", " + pmd.getFieldName("Description", provider) + " = ? " +
                            ", " + pmd.getFieldName("Type", provider) + " = ? " +
                            ", " + pmd.getFieldName("Length", provider) + " = ? " +
                            ", " + pmd.getFieldName("Mandatory", provider) + " = ? " +
                            ", " + pmd.getFieldName("DefaultValue", provider) + " = ? " +
                            ", " + pmd.getFieldName("Tooltip", provider) + " = ? " +
                            " WHERE " +
                            pmd.getFieldName("ApplicationId", provider) + " = ? " +
                            " AND  " + pmd.getFieldName("VariableId", provider) + " = ? " +
                            " AND  " + pmd.getFieldName("Description", provider) + " = ? " +
                            " AND  " + pmd.getFieldName("Type", provider) + " = ? " +
                            " AND  " + pmd.getFieldName("Length", provider) + " = ? " +
                            " AND  " + pmd.getFieldName("Mandatory", provider) + " = ? " +
                            " AND  " + pmd.getFieldName("DefaultValue", provider) + " = ? " +
                            " AND  " + pmd.getFieldName("Tooltip", provider) + (image.tooltip == null ? " IS NULL" : " = ?")
            );

            // Eight SET values, then seven or eight WHERE values: 15 parameters when the image's
            // tooltip is null, 16 otherwise.
            int parmIndex = 1;
            prep.setObject(parmIndex++, applicationId, mapping.getJDBCTypeFor("String"));
            prep.setObject(parmIndex++, variableId, mapping.getJDBCTypeFor("String"));
            prep.setObject(parmIndex++, description, mapping.getJDBCTypeFor("String"));
            prep.setObject(parmIndex++, type, mapping.getJDBCTypeFor("String"));
            prep.setObject(parmIndex++, new Integer(length), mapping.getJDBCTypeFor("int"));
            prep.setObject(parmIndex++, new Boolean(mandatory), mapping.getJDBCTypeFor("boolean"));
            prep.setObject(parmIndex++, defaultValue, mapping.getJDBCTypeFor("String"));
            // A null array is bound with setNull and the mapped binary type.
            if (tooltip == null) {
                prep.setNull(parmIndex++, mapping.getJDBCTypeFor("byte[]"));
            } else {
                prep.setObject(parmIndex++, tooltip, mapping.getJDBCTypeFor("byte[]"));
            }
            prep.setObject(parmIndex++, image.applicationId, mapping.getJDBCTypeFor("String"));
            prep.setObject(parmIndex++, image.variableId, mapping.getJDBCTypeFor("String"));
            prep.setObject(parmIndex++, image.description, mapping.getJDBCTypeFor("String"));
            prep.setObject(parmIndex++, image.type, mapping.getJDBCTypeFor("String"));
            prep.setObject(parmIndex++, new Integer(image.length), mapping.getJDBCTypeFor("int"));
            prep.setObject(parmIndex++, new Boolean(image.mandatory), mapping.getJDBCTypeFor("boolean"));
            prep.setObject(parmIndex++, image.defaultValue, mapping.getJDBCTypeFor("String"));
            // Not bound when null, matching the IS NULL in the SQL chosen by the key.
            if (image.tooltip != null) {
                prep.setObject(parmIndex++, image.tooltip, mapping.getJDBCTypeFor("byte[]"));
            }
            int n = prep.executeUpdate();

            // Zero rows means some column differs from the DB image, so the row was changed or
            // removed elsewhere; rollback(true) restores fields and image from the transaction
            // image when one exists, then UpdateException is thrown.
            if (n == 0) {
                this.rollback(true);
                throw new UpdateException("VariableDefinition modified by other user!", this);
            }
            // After a successful write the DB image equals the fields, ready for the next
            // optimistic check.
            updateDBImage();
            dirty = false;
            stored = true;
            // Registers once so commit and rollback reach this object.
            if (provider instanceof AtomicDBTransaction && !participatingInTransaction) {
		    ((AtomicDBTransaction) provider).addListener(this);
                participatingInTransaction = true;
            }
        } catch (Exception e) {
            // JSQL exceptions pass through unlogged; others are logged and rethrown.
            if (!(e instanceof JSQLException)) {
                Log.error(e.getMessage());
            }
            throw e;
        } finally {
            provider.returnConnection(dbc);
        }
    }

    /**
     * Insert the VariableDefinition in persistent storage.
     */
    private void insert() throws Exception {
        ConnectionProvider provider = getConnectionProvider();
        DBMapping mapping = provider.getDBMapping();

        DBConnection dbc;
        if (provider instanceof AtomicDBTransaction) {
            dbc = ((AtomicDBTransaction) provider).getConnectionForUpdate(this);
        } else {
            dbc = provider.getConnection();
        }
        // Marked stored before executing; both catch blocks reset it if the insert fails.
        stored = true;
        try {

            // Cached under a fixed key, since the insert SQL does not vary.
            PreparedStatement prep = dbc.getPreparedStatement("nl.quarara.dwh.db.VariableDefinition.insert");

            if (prep == null) prep = dbc.getPreparedStatement("nl.quarara.dwh.db.VariableDefinition.insert",
                    "INSERT INTO " + provider.getPrefix() + pmd.getTableName(provider) + " ( " +
                            pmd.getFieldName("ApplicationId", provider) +
                            ", " + pmd.getFieldName("VariableId", provider) +
                            ", " + pmd.getFieldName("Description", provider) +
                            ", " + pmd.getFieldName("Type", provider) +
                            ", " + pmd.getFieldName("Length", provider) +
                            ", " + pmd.getFieldName("Mandatory", provider) +
                            ", " + pmd.getFieldName("DefaultValue", provider) +
                            ", " + pmd.getFieldName("Tooltip", provider) +
                            ") VALUES (?,?,?,?,?,?,?,?)"
            );

            prep.setObject(1, applicationId, mapping.getJDBCTypeFor("String"));
            prep.setObject(2, variableId, mapping.getJDBCTypeFor("String"));
            prep.setObject(3, description, mapping.getJDBCTypeFor("String"));
            prep.setObject(4, type, mapping.getJDBCTypeFor("String"));
            prep.setObject(5, new Integer(length), mapping.getJDBCTypeFor("int"));
            prep.setObject(6, new Boolean(mandatory), mapping.getJDBCTypeFor("boolean"));
            prep.setObject(7, defaultValue, mapping.getJDBCTypeFor("String"));
            if (tooltip == null) {
                prep.setNull(8, mapping.getJDBCTypeFor("byte[]"));
            } else {
                prep.setObject(8, tooltip, mapping.getJDBCTypeFor("byte[]"));
            }
            prep.executeUpdate();

            // updateDBImage may take the transaction snapshot here, copying stored as true; the
            // next lines correct that flag.
            updateDBImage();
            // The transaction began without the row, so its rollback undoes the insert.
            if (provider instanceof AtomicDBTransaction) {
                transactionImage.stored = false;
            }
            dirty = false;
            // Only a successful insert puts the object into the persistence manager's cache;
            // rollback removes it again when stored ends up false.
            DBPersistenceManager.cache(this);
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
     * Prepare the VariableDefinition state and updates the transaction image.
     */
    @Override
    public void preSet() throws Exception {
        // Constructors fill fields without validation or images.
        if (underConstruction) return;
        validateProvider();
        // Captures the DB image of a stored object before its first change, since update needs the
        // old values for its WHERE clause; an unstored object gets its image on insert.
        if (currentDBImage == null && stored) {
            updateDBImage();
        }
        dirty = true;
    }

    private void validateProvider() throws Exception {
        ConnectionProvider provider = getConnectionProvider();
        // Modifying a business object while a transaction is set but not started fails before any
        // field changes.
        if (provider instanceof AtomicDBTransaction && !((AtomicDBTransaction) provider).isActive()) {
            throw new Exception("Current transaction set but not active! Start transaction before modifying BusinessObjects!");
        }
    }

    /**
     * Updates the BusinessObject transaction image.
     */

    protected void updateTransactionImage() throws Exception {
        updateTransactionImage(false);
    }

    /**
     * Updates the BusinessObject transaction image, also when one already exists if forced.
     */

    protected void updateTransactionImage(boolean forse) throws Exception {
        ConnectionProvider provider = getConnectionProvider();
        // Nothing happens outside an AtomicDBTransaction. Without force, an existing snapshot is
        // kept, so later saves do not overwrite it; commit forces a refresh so the next
        // transaction starts from committed values.
        if ((transactionImage == null || forse) && provider instanceof AtomicDBTransaction) {
            if (transactionImage == null) {
                transactionImage = new TransactionImage();
            }
            if (transactionImage.dbImage == null) {
                transactionImage.dbImage = new DBImage();
            }
            transactionImage.dbImage.applicationId = currentDBImage.applicationId;
            transactionImage.dbImage.variableId = currentDBImage.variableId;
            transactionImage.dbImage.description = currentDBImage.description;
            transactionImage.dbImage.type = currentDBImage.type;
            transactionImage.dbImage.length = currentDBImage.length;
            transactionImage.dbImage.mandatory = currentDBImage.mandatory;
            transactionImage.dbImage.defaultValue = currentDBImage.defaultValue;
            transactionImage.dbImage.tooltip = currentDBImage.tooltip;
            // Flags are copied too, so rollback can restore whether a row existed and whether it
            // was deleted.
            transactionImage.stored = stored;
            transactionImage.deleted = deleted;
        }
    }

    /**
     * Rolls back the current pending transaction.
     */
    @Override
    public void rollback(boolean includeBOFields) throws Exception {
        // Related objects may reflect undone changes, so the cache is emptied.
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

        // The DB image returns to the snapshot so the next optimistic UPDATE matches the
        // rolled-back row.
        currentDBImage.applicationId = transactionImage.dbImage.applicationId;
        currentDBImage.variableId = transactionImage.dbImage.variableId;
        currentDBImage.description = transactionImage.dbImage.description;
        currentDBImage.type = transactionImage.dbImage.type;
        currentDBImage.length = transactionImage.dbImage.length;
        currentDBImage.mandatory = transactionImage.dbImage.mandatory;
        currentDBImage.defaultValue = transactionImage.dbImage.defaultValue;
        currentDBImage.tooltip = transactionImage.dbImage.tooltip;
        // With false, fields keep pending edits while the image is reset; update passes true to
        // discard them.
        if (includeBOFields) {
            applicationId = transactionImage.dbImage.applicationId;
            variableId = transactionImage.dbImage.variableId;
            description = transactionImage.dbImage.description;
            type = transactionImage.dbImage.type;
            length = transactionImage.dbImage.length;
            mandatory = transactionImage.dbImage.mandatory;
            defaultValue = transactionImage.dbImage.defaultValue;
            tooltip = transactionImage.dbImage.tooltip;
        }
        stored = transactionImage.stored;
        deleted = transactionImage.deleted;
        participatingInTransaction = false;

        // An object whose insert was undone leaves the persistence cache.
        if (!stored) {
            DBPersistenceManager.removeFromCache(this);
        }

    }

    /**
     * Commits the current pending transaction.
     */
    @Override
    public void commit() throws Exception {
        // A committed delete removes the object from the cache; otherwise the snapshot is
        // refreshed to the committed state.
        if (deleted) {
            DBPersistenceManager.removeFromCache(this);
        } else {
            updateTransactionImage(true);
        }
        participatingInTransaction = false;
        updateDefered = false;
    }

    @Override
    public PersistenceMetaData getPersistenceMetaData() {
        return VariableDefinition_Impl.pmd;
    }

    @Override
    public boolean isDeleted() {
        return deleted;
    }

    @Override
    public int getDBId() {
        return dbd.getDBId();
    }

    @Override
    public DBData getDBData() {
        return dbd;
    }

    protected boolean deferUpdate() throws Exception {
        // Returns true only when deferring is configured and the provider is an
        // AtomicDBTransaction; setDeferedForUpdate is called once until save, commit or rollback
        // clears the flag.
        if (!deferUpdates) return false;
        if (!updateDefered) {
            ConnectionProvider provider = getConnectionProvider();
            if (provider instanceof AtomicDBTransaction) {
                ((AtomicDBTransaction) provider).setDeferedForUpdate(this);
                updateDefered = true;
            }
        }
        return updateDefered;
    }

    protected boolean isCachedRelation(String relation) {
        // True when the relation key was cached, even if its value is null.
        return relationalCache == null ? false : relationalCache.containsKey(relation);
    }

    @Override
    public Object addCachedRelationObject(String relation, Object object) {
        // With caching off, the object is returned unchanged and nothing is stored.
        if (!cacheRelations) return object;
        if (relationalCache == null) relationalCache = new HashMap();
        if (object instanceof ArrayListImpl) {
            ((ArrayListImpl) object).fixate();
        }
        relationalCache.put(relation, object);
        return object;
    }

    protected Object getCachedRelationObject(String relation) {
        if (relationalCache == null) return null;
        Object o = relationalCache.get(relation);
        // A deleted single object reads as null; a list is filtered on a copy, so the cached list
        // keeps its entries.
        if (o instanceof BusinessObject_Impl) {
            return ((BusinessObject_Impl) o).isDeleted() ? null : o;
        } else if (o instanceof ArrayListImpl) {
            ArrayList list = ((ArrayListImpl) o).getBaseCopy();
            for (int x = 0; x < list.size(); x++) {
                // x-- keeps the index on the element that slid into the removed slot; for [A
                // deleted, B], A goes at index 0, x returns to 0 and B is checked next.
                if (((BusinessObject_Impl) list.get(x)).isDeleted()) list.remove(x--);
            }
            return list;
        } else {
            return o;
        }
    }

    @Override
    public void clearCachedRelation(String relation) {
        if (relationalCache != null) {
            relationalCache.remove(relation);
        }
    }

    /**
     * Snapshot of the column values; instances live in currentDBImage and in
     * TransactionImage.dbImage.
     */
    private static final class DBImage implements Serializable {
//------------------------------------------
// Attributes
//------------------------------------------

        private String applicationId;

        private String variableId;

        private String description;

        private String type;

        private int length;

        private boolean mandatory;

        private String defaultValue;

        private byte[] tooltip;
    }

    /**
     * Snapshot taken at the first write in a transaction, together with the stored and deleted
     * flags; rollback restores from it and commit refreshes it.
     */
    private static final class TransactionImage implements Serializable {
        private DBImage dbImage;
        boolean stored;
        boolean deleted;
    }
}
