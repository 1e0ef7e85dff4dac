/*
 * Maps one database row, identified by application id, DB level, action, section and file name,
 * onto an object that writes itself back as its fields change. Setters mark the object dirty and
 * then usually call save, unless the update is held or deferred to a transaction. save inserts a
 * row that is not yet stored; otherwise it runs an UPDATE whose WHERE clause matches every column
 * against the last known database image, so zero matched rows means another user changed the row.
 * Under an AtomicDBTransaction provider the object registers as the transaction's listener and
 * keeps a transaction image, which rollback restores and commit renews. Reading any key field of a
 * new object stores it first.
 */
package nl.quarara.dwh.db.impl;

import java.io.Serializable;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;

import nl.quarara.dwh.db.WarehouseSectionFileName;
import nl.quarara.dwh.db.WarehouseSectionFileNameDataBean;
import nl.quarara.dwh.db.WarehouseSectionFileNamePK;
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
 *
 * Implementation BO class WarehouseSectionFileName
 *
 */

public class WarehouseSectionFileName_Impl implements   WarehouseSectionFileName,
                                        BusinessObject_Impl, DBTransactionListener {


// begin static section

    private static final String APPLICATION = "dwh";
    /**
     * Resolves the table name and each attribute's column name for a given connection provider;
     * every SQL statement and ResultSet read below goes through it.
     */
    private static final PersistenceMetaData pmd = PersistenceMetaDataWarehouseSectionFileName.getInstance();
    private static final AttributeAccessor generalAccessor = new AttributeAccessor();
    protected static final boolean verbose;
    protected static final DOMImplementation domImplementation;
    protected static final boolean autoUpdate = true;
    protected static final boolean cacheRelations;
    /**
     * When true, saves made under an AtomicDBTransaction are handed to the transaction instead of
     * running at once; see deferUpdate.
     */
    protected static final boolean deferUpdates;

    static {
        // These are read once when the class loads, so later changes to the Log or DBConfig
        // settings do not reach these fields.
        verbose = Log.debug();
        domImplementation = DBConfig.getDOMImplementation();
        cacheRelations = DBConfig.getCacheObjectRelations();
        deferUpdates = DBConfig.getDeferUpdates();
    }

// end static section

    protected boolean updateDefered;
    /**
     * Set while set copies a whole bean, so the individual setters do not save one by one;
     * assureStorage lifts it for its own call.
     */
    protected boolean holdUpdate;
    /**
     * stored means a row exists for this object and dirty means the fields may differ from it.
     * underConstruction makes preSet and autoUpdate return at once while constructors assign
     * fields, and participatingInTransaction keeps the object from registering as a listener
     * twice.
     */
    protected boolean dirty, stored, deleted, underConstruction,
                      participatingInTransaction;
    /**
     * Cached result of hashCode; zero means not yet computed.
     */
    protected int hashCode;

    /**
     * Maps a relation name to its cached object or list; transient, so it is left out of
     * serialized state, and emptied by refreshData and rollback.
     */
    protected transient HashMap relationalCache;

    /**
     * Created the first time updateDBImage runs under an AtomicDBTransaction provider; rollback
     * restores from it and commit renews it.
     */
    private TransactionImage transactionImage;
    /**
     * Column values as last read from or written to the database, used as the WHERE values in
     * update; null after loadData until preSet, a save or a reload under a held transaction image
     * fills it.
     */
    private DBImage currentDBImage;

    // User Attributes
    protected DBData dbd;

    protected String applicationId;
    protected String dBLevel;
    protected String action;
    protected int section;
    protected String fileName;
    protected String fileDescription;
    protected boolean appendData;


    /**
     * Uses the default DBData of the dwh application.
     */
    protected WarehouseSectionFileName_Impl() throws Exception {
        this(DBData.getDefaultDBData(APPLICATION));
    }

    protected WarehouseSectionFileName_Impl(DBData _dbd) throws Exception {
        dbd = _dbd;
        initializeTheImplementationClass();
    }



    /**
     * Assigns only the key fields, leaving fileDescription empty and appendData false. No row is
     * written here; the first save or key getter call afterwards inserts it, unless that save is
     * deferred.
     */
    protected WarehouseSectionFileName_Impl(DBData _dbd, String _applicationId, String _dBLevel, String _action, int _section, String _fileName) throws Exception {
        dbd = _dbd;
        initializeTheImplementationClass();
        try {
            // While this is set, each setter's key getter skips storage and preSet and autoUpdate
            // return at once, so no row is written with a half-built key.
            underConstruction = true;

            setApplicationId(_applicationId);
            setDBLevel(_dBLevel);
            setAction(_action);
            setSection(_section);
            setFileName(_fileName);
        }
        finally {
            // Reset in finally so that a failing setter does not leave the object exempt from
            // saving for good.
            underConstruction = false;
        }
    }


    protected WarehouseSectionFileName_Impl(DBData _dbd, WarehouseSectionFileNameDataBean bean) throws Exception {
        dbd = _dbd;

        // The exact class name is compared, so a subclass of the data bean is rejected too.
        if (!bean.getClass().getName().equals("nl.quarara.dwh.db.WarehouseSectionFileNameDataBean"))
            throw new IllegalArgumentException("JSQL: Tried to instantiate WarehouseSectionFileName with " + bean.getClass().getName() + "!! Use nl.quarara.dwh.db.WarehouseSectionFileNameDataBean instead !");

        initializeTheImplementationClass();
        try {
            underConstruction = true;

            setApplicationId(bean.getApplicationId());
            setDBLevel(bean.getDBLevel());
            setAction(bean.getAction());
            setSection(bean.getSection());
            setFileName(bean.getFileName());
            setFileDescription(bean.getFileDescription());
            setAppendData(bean.getAppendData());
        }
        finally {
            underConstruction = false;
        }
    }


    /**
     * The ResultSet must already be positioned on the row. stored is set after loading, so the
     * next change is written with an UPDATE rather than an INSERT.
     */
    public WarehouseSectionFileName_Impl(DBData _dbd, ResultSet rs) throws Exception {
        dbd = _dbd;
        loadData(rs);
        stored = true;
    }



    // Load this object with data from database.
    public void loadData(ResultSet rs) throws Exception {
        // Fields are reset to their defaults first; then each column is read under the name pmd
        // gives for the current provider.
        initializeTheImplementationClass();
        ConnectionProvider provider = getConnectionProvider();
        applicationId =  rs.getString
        (
            pmd.getFieldName("ApplicationId", provider)
        );

        dBLevel =  rs.getString
        (
            pmd.getFieldName("DBLevel", provider)
        );

        action =  rs.getString
        (
            pmd.getFieldName("Action", provider)
        );

        // getInt and getBoolean return 0 and false for SQL NULL, so such columns load the same as
        // stored zeros and false.
        section =  rs.getInt
        (
            pmd.getFieldName("Section", provider)
        );

        fileName =  rs.getString
        (
            pmd.getFieldName("FileName", provider)
        );

        fileDescription =  rs.getString
        (
            pmd.getFieldName("FileDescription", provider)
        );

        appendData =  rs.getBoolean
        (
            pmd.getFieldName("AppendData", provider)
        );


        // Cleared so that the next preSet captures these freshly loaded values as the database
        // image that update matches against.
        currentDBImage = null;
        // Commit and rollback need the DB image while a transaction image is held.
        if (transactionImage != null) {
            updateDBImage();
        }
    }

    /**
     * Fetched on each call rather than kept in a field, so every operation uses whatever provider
     * DBPersistenceManager returns for dbd at that moment.
     */
    protected ConnectionProvider getConnectionProvider() throws Exception {
        return DBPersistenceManager.getConnectionProvider(dbd);
    }


    // Get the primary key of this object.
    public Object getPrimaryKey() throws Exception {
        // Each key getter can store a new object before its value is read, so asking for the key
        // of an unsaved object may insert it.
        WarehouseSectionFileNamePK key = new WarehouseSectionFileNamePK();
        key.setApplicationId(getApplicationId());
        key.setDBLevel(getDBLevel());
        key.setAction(getAction());
        key.setSection(getSection());
        key.setFileName(getFileName());
        return key;
    }


    /** Getters **/

    public  String getApplicationId() throws Exception {
        assureStorage();    // store a new object before its key is read
        return applicationId;
    }

    public  String getDBLevel() throws Exception {
        assureStorage();    // store a new object before its key is read
        return dBLevel;
    }

    public  String getAction() throws Exception {
        assureStorage();    // store a new object before its key is read
        return action;
    }

    public  int getSection() throws Exception {
        assureStorage();    // store a new object before its key is read
        return section;
    }

    public  String getFileName() throws Exception {
        assureStorage();    // store a new object before its key is read
        return fileName;
    }

    /**
     * Non-key getters skip assureStorage, so reading them never writes to the database.
     */
    public  String getFileDescription() throws Exception {
        return fileDescription;
    }

    public  boolean getAppendData() throws Exception {
        return appendData;
    }


    /** Setters **/

    public void setApplicationId( String _applicationId) throws Exception {

        // Null becomes the empty string, so passing null for an empty field changes nothing.
        if (_applicationId == null) _applicationId = "";

        // An unchanged value returns here without marking the object dirty or saving;
        // getApplicationId may still store a new object first.
        if (_applicationId.equals(getApplicationId()))
            return;

        // preSet must run before the assignment. For a stored object without a database image it
        // copies the current fields, and those old values become the WHERE match in update;
        // assigning first would put the new value into the image and no row would match.
        preSet();
        applicationId = _applicationId;
        // Saves now, or leaves the change to the transaction or to the caller of set, depending on
        // deferral and holdUpdate.
        autoUpdate();

    }

    public void setDBLevel( String _dBLevel) throws Exception {

        if (_dBLevel == null) _dBLevel = "";

        if (_dBLevel.equals(getDBLevel()))
            return;

        preSet();
        dBLevel = _dBLevel;
        autoUpdate();

    }

    public void setAction( String _action) throws Exception {

        if (_action == null) _action = "";

        if (_action.equals(getAction()))
            return;

        preSet();
        action = _action;
        autoUpdate();

    }

    public void setSection( int _section) throws Exception {

        // A primitive int has no null case; the comparison still goes through getSection and may
        // store a new object.
        if (_section == getSection())
            return;

        preSet();
        section = _section;
        autoUpdate();

    }

    public void setFileName( String _fileName) throws Exception {

        if (_fileName == null) _fileName = "";

        if (_fileName.equals(getFileName()))
            return;

        preSet();
        fileName = _fileName;
        autoUpdate();

    }

    public void setFileDescription( String _fileDescription) throws Exception {

        if (_fileDescription == null) _fileDescription = "";

        // fileDescription is not part of the key, so this comparison never triggers storage.
        if (_fileDescription.equals(getFileDescription()))
            return;

        preSet();
        fileDescription = _fileDescription;
        autoUpdate();

    }

    public void setAppendData( boolean _appendData) throws Exception {

        if (_appendData == getAppendData())
            return;

        preSet();
        appendData = _appendData;
        autoUpdate();

    }


    private void initializeTheImplementationClass() throws Exception {

        // Empty strings rather than nulls, matching what the setters store for null input.
        applicationId = "";
        dBLevel = "";
        action = "";
        section = 0;
        fileName = "";
        fileDescription = "";
        appendData = false;
    }

    protected void updateDBImage() throws Exception {

        // Reused once created; only its values are overwritten.
        if (currentDBImage == null)
            currentDBImage = new DBImage();

        currentDBImage.applicationId = applicationId;
        currentDBImage.dBLevel = dBLevel;
        currentDBImage.action = action;
        currentDBImage.section = section;
        currentDBImage.fileName = fileName;
        currentDBImage.fileDescription = fileDescription;
        currentDBImage.appendData = appendData;

        // Under a transaction provider this also creates the transaction image the first time, so
        // the values of that moment become the rollback target.
        updateTransactionImage();
    }

    /** autoUpdate switch db on every set !! **/

    private void autoUpdate() throws Exception {

        if (underConstruction) return;

        // A deleted object refuses changes; assureStorage also reaches this check and throws for a
        // deleted object that was never stored.
        if (deleted)
            throw new InvalidStateException("WarehouseSectionFileName is deleted!");

        dirty = true;

        // deferUpdate is evaluated first and may register the object with the transaction as a
        // side effect, even while holdUpdate is set.
        if (!deferUpdate() && !holdUpdate)
            save();
    }

    public void assureStorage() throws Exception {

        // Example: a new object built with the key constructor has stored false, so its first
        // getApplicationId call inserts the row; after that stored is true and this does nothing.
        // While an update is deferred it is skipped as well.
        if (!stored && !updateDefered) {
            // holdUpdate is lifted only for this call, so even inside set the row is written
            // before a key is read.
            boolean pre = holdUpdate;
            holdUpdate = false;
            autoUpdate();
            holdUpdate = pre;
        }
    }

    public void delete() throws Exception
    {
        // A second delete is a no-op.
        if (deleted)
           return;

        // An object that was never stored has no row, so it is only marked deleted.
        if (stored) {

            ConnectionProvider provider = getConnectionProvider();
            // Registers with the transaction so that its commit or rollback reaches this object.
            if (!participatingInTransaction && provider instanceof AtomicDBTransaction) {
               ((AtomicDBTransaction)provider).addListener(this);
               participatingInTransaction = true;
               updateDefered = false;
            }

            WarehouseSectionFileNamePK key = new WarehouseSectionFileNamePK();
            key.setApplicationId(getApplicationId());
            key.setDBLevel(getDBLevel());
            key.setAction(getAction());
            key.setSection(getSection());
            key.setFileName(getFileName());

            ((WarehouseSectionFileNameManager_Impl)WarehouseSectionFileNameManager_Impl.getInstance(dbd)).removeByPrimaryKey(key);
        }
        // Set even for an object never stored. After this, save and every setter that changes a
        // value throw InvalidStateException.
        deleted = true;
    }

    // Refresh data of this object according current datastore data.
    public void refreshData() throws Exception {
        // Pending changes are written first, and this throws if the object is deleted.
        // A change that conflicts with another user's is dropped for the reloaded row.
        try {
            save();
        } catch (UpdateException e) {
            dirty = false;
        }

        // Cached relations are dropped because they may not match the reloaded row.
        relationalCache = null;

        ResultSet rs = null;
        try {

            // The row is looked up by the current key, which getPrimaryKey reads through the key
            // getters.
            rs = ((WarehouseSectionFileNameManager_Impl)WarehouseSectionFileNameManager_Impl.getInstance(dbd)).getResultSet((WarehouseSectionFileNamePK)getPrimaryKey());
            loadData(rs);
        }
        catch (FinderException e) {
            // A missing row is reported as DeletedException, but this object's deleted flag is
            // left as it was.
            throw new DeletedException("Deleted by other user");
        }
        finally {
            // A close failure is only logged, so it cannot hide the outcome of the load.
            if (rs != null)
                try { rs.close(); } catch (Exception e) { Log.error(e.getMessage()); }
        }
    }

    // Generate a hashcode for hashtables.
    public int hashCode() {
        // Computed once from the DB id and the key fields, which are read directly so no storage
        // is triggered. Example: DB id 3, application A, level L, action X, section 2 and file f
        // hash the string 1950941852_3ALX2f. The cached value is kept after key fields change, and
        // a string hash of zero is computed again on each call.
        if (hashCode == 0) {
            try {
                hashCode = new String("1950941852_" + dbd.getDBId() +
                                       applicationId + dBLevel + action + section + fileName ).hashCode();
            } catch(Exception e) {
                // hashCode cannot throw checked exceptions, so failures are rethrown unchecked.
                throw new RuntimeException(e.getMessage());
            }
        }
        return hashCode;
    }

    public WarehouseSectionFileNameDataBean getDataBean() throws Exception {
        return getDataBean(null);
   }

    public WarehouseSectionFileNameDataBean getWarehouseSectionFileNameDataBean() throws Exception {
        return getDataBean(null);
    }

    /**
     * Fills the given bean, or a new one when null; the key getters can store a new object while
     * it is copied.
     */
    private WarehouseSectionFileNameDataBean getDataBean(WarehouseSectionFileNameDataBean bean) throws Exception {

        if (bean == null)
            bean = new WarehouseSectionFileNameDataBean();


        bean.setApplicationId(getApplicationId());
        bean.setDBLevel(getDBLevel());
        bean.setAction(getAction());
        bean.setSection(getSection());
        bean.setFileName(getFileName());
        bean.setFileDescription(getFileDescription());
        bean.setAppendData(getAppendData());


        return bean;
    }
    // Equality based on primary key, class and database.

    public boolean equals(Object object) {
        try {
            if (object == null || !(object instanceof WarehouseSectionFileName_Impl))
                return false;

            // Fields are compared through the getters of both objects, so comparing an unsaved
            // object may insert it.
            WarehouseSectionFileName_Impl bo = (WarehouseSectionFileName_Impl) object;
            if (bo.getApplicationId() == null) {
                if (getApplicationId() != null) return false;
            }
            else if (!bo.getApplicationId().equals(getApplicationId()))
                return false;
            if (bo.getDBLevel() == null) {
                if (getDBLevel() != null) return false;
            }
            else if (!bo.getDBLevel().equals(getDBLevel()))
                return false;
            if (bo.getAction() == null) {
                if (getAction() != null) return false;
            }
            else if (!bo.getAction().equals(getAction()))
                return false;
            if (bo.getSection() != getSection())
                return false;
            if (bo.getFileName() == null) {
                if (getFileName() != null) return false;
            }
            else if (!bo.getFileName().equals(getFileName()))
                return false;

            // Equal keys are not enough: the exact class and the database id must match too, so
            // the same key in two databases gives two unequal objects.
            if (bo.getClass() != this.getClass())
                return false;
            if (bo.getDBId() == getDBId())
                return true;
            return false;
        }
        catch(Exception e) {
            // equals cannot throw checked exceptions, so getter failures are rethrown unchecked.
            throw new RuntimeException(e.getMessage());
        }
    }

    // Set data based on transfer object.
    public void update(WarehouseSectionFileNameDataBean bean)  throws Exception {
        set(bean);
    }

    public void set(WarehouseSectionFileNameDataBean bean)  throws Exception {
        // Runs once up front. It checks that the transaction is active and captures the database
        // image of a stored object before any field changes.
        preSet();
        boolean pre = holdUpdate;

        try {

            // With the hold on, each setter marks the object dirty without saving, and the single
            // save happens in the autoUpdate after finally. For a new object the first key getter
            // still stores it, since assureStorage lifts the hold.
            holdUpdate = true;
            setApplicationId(bean.getApplicationId());
            setDBLevel(bean.getDBLevel());
            setAction(bean.getAction());
            setSection(bean.getSection());
            setFileName(bean.getFileName());
            setFileDescription(bean.getFileDescription());
            setAppendData(bean.getAppendData());
        }
        catch (Exception e) {
            throw e;
        }
        finally {
            // Restored in finally so that a failing setter does not leave saves held.
            holdUpdate = pre;
        }
        // preSet already set dirty, so a stored object gets one UPDATE per call even when no field
        // changed, unless the update is deferred.
        autoUpdate();
    }


    // Save the data to the database or if the object is not saved in the database create the record and save it.
   public void save() throws Exception {
        if (deleted)
            throw new InvalidStateException(-1, "WarehouseSectionFileName is deleted!");

        // A new object is inserted, a stored dirty one is updated and a stored clean one writes
        // nothing; each path that does not throw clears updateDefered.
        if (!stored)
            insert();
        else if (dirty)
            update();

        updateDefered = false;
    }

    private void update() throws Exception {
        ConnectionProvider provider = getConnectionProvider();
        DBMapping mapping = provider.getDBMapping();
        DBConnection dbc;

        // Under a transaction the connection comes from the transaction, requested for this
        // object; otherwise from the provider. Either way it is returned in finally.
        if (provider instanceof AtomicDBTransaction) 
            dbc = ((AtomicDBTransaction)provider).getConnectionForUpdate(this);
        else
            dbc = provider.getConnection();

        DBImage image = currentDBImage;

        // The statement is cached on the connection under this key and built only when the
        // connection has none for it.
        StringBuffer key = new StringBuffer("nl.quarara.dwh.db.WarehouseSectionFileName.save");

        try {
            PreparedStatement prep = dbc.getPreparedStatement(key.toString());
            if (prep == null) {
                prep = dbc.getPreparedStatement(key.toString(),
                   " UPDATE " + provider.getPrefix() + pmd.getTableName(provider) + " SET " +
                   pmd.getFieldName("ApplicationId", provider) + " = ? , " +
                   pmd.getFieldName("DBLevel", provider) + " = ? , " +
                   pmd.getFieldName("Action", provider) + " = ? , " +
                   pmd.getFieldName("Section", provider) + " = ? , " +
                   pmd.getFieldName("FileName", provider) + " = ? , " +
                   pmd.getFieldName("FileDescription", provider) + " = ? , " +
                   pmd.getFieldName("AppendData", provider) + " = ? " +
                  " WHERE " +
                  pmd.getFieldName("ApplicationId", provider) + " = ? " + " AND  " +
                  pmd.getFieldName("DBLevel", provider) + " = ? " + " AND  " +
                  pmd.getFieldName("Action", provider) + " = ? " + " AND  " +
                  pmd.getFieldName("Section", provider) + " = ? " + " AND  " +
                  pmd.getFieldName("FileName", provider) + " = ? " + " AND  " +
                  pmd.getFieldName("FileDescription", provider) + " = ? " + " AND  " +
                  pmd.getFieldName("AppendData", provider) + " = ? " );
            }

            // Parameters 1 to 7 are the new values in SET order and 8 to 14 the image values in
            // WHERE order, so both lists must follow the column order of the SQL above.
            int parmIndex = 1;
            prep.setObject(parmIndex++, applicationId, mapping.getJDBCTypeFor("String"));
            prep.setObject(parmIndex++, dBLevel, mapping.getJDBCTypeFor("String"));
            prep.setObject(parmIndex++, action, mapping.getJDBCTypeFor("String"));
            prep.setObject(parmIndex++, new Integer(section), mapping.getJDBCTypeFor("int"));
            prep.setObject(parmIndex++, fileName, mapping.getJDBCTypeFor("String"));
            prep.setObject(parmIndex++, fileDescription, mapping.getJDBCTypeFor("String"));
            prep.setObject(parmIndex++, new Boolean(appendData), mapping.getJDBCTypeFor("boolean"));
            // The where clause from here
            prep.setObject(parmIndex++, image.applicationId, mapping.getJDBCTypeFor("String"));
            prep.setObject(parmIndex++, image.dBLevel, mapping.getJDBCTypeFor("String"));
            prep.setObject(parmIndex++, image.action, mapping.getJDBCTypeFor("String"));
            prep.setObject(parmIndex++, new Integer(image.section), mapping.getJDBCTypeFor("int"));
            prep.setObject(parmIndex++, image.fileName, mapping.getJDBCTypeFor("String"));
            prep.setObject(parmIndex++, image.fileDescription, mapping.getJDBCTypeFor("String"));
            prep.setObject(parmIndex++, new Boolean(image.appendData), mapping.getJDBCTypeFor("boolean"));

            // Every column is matched, not only the key, so a change to any column by someone else
            // leaves zero rows updated.
            int n = prep.executeUpdate();
            if ( n == 0) {
                // The object is set back to the transaction image, fields included, before the
                // conflict is reported.
                rollback(true);
                throw new UpdateException("WarehouseSectionFileName modified by other user!", this);
            }

            // The written values become the new database image, so the next update matches against
            // them.
            updateDBImage();
            dirty = false;
            stored = true;

            // Registers at most once; commit and rollback both clear the flag.
            if (provider instanceof AtomicDBTransaction && !participatingInTransaction) {
                ((AtomicDBTransaction)provider).addListener(this);
                participatingInTransaction = true;
            }
        } catch(Exception e) {
            // A JSQLException is passed on without logging; any other exception is logged, then
            // rethrown.
            if (!(e instanceof JSQLException))
                Log.error(e.getMessage());
            throw e;
        }
        finally {
            // Returned in finally so the connection is released on success and on failure.
            provider.returnConnection(dbc);
        }
    }

    private void insert() throws Exception {
        ConnectionProvider provider = getConnectionProvider();
        DBMapping mapping = provider.getDBMapping();
        DBConnection dbc;
        if (provider instanceof AtomicDBTransaction) 
            dbc = ((AtomicDBTransaction)provider).getConnectionForUpdate(this);
        else
            dbc = provider.getConnection();

        // Set before writing. Both catch blocks set it back to false when the insert fails.
        stored = true;
        try {
            // Cached on the connection in the same way as in update, under the insert key.
            PreparedStatement prep = dbc.getPreparedStatement("nl.quarara.dwh.db.WarehouseSectionFileName.insert");
            if (prep == null) {
                prep = dbc.getPreparedStatement("nl.quarara.dwh.db.WarehouseSectionFileName.insert",
                   "INSERT INTO " + provider.getPrefix() + pmd.getTableName(provider) + " ( " + 
                   pmd.getFieldName("ApplicationId", provider) + ", " + 
                   pmd.getFieldName("DBLevel", provider) + ", " + 
                   pmd.getFieldName("Action", provider) + ", " + 
                   pmd.getFieldName("Section", provider) + ", " + 
                   pmd.getFieldName("FileName", provider) + ", " + 
                   pmd.getFieldName("FileDescription", provider) + ", " + 
                   pmd.getFieldName("AppendData", provider) + ") "
                   + "VALUES (?,?,?,?,?,?,?)");
            }
            // Positions 1 to 7 follow the column order of the INSERT.
            prep.setObject(1, applicationId, mapping.getJDBCTypeFor("String"));
            prep.setObject(2, dBLevel, mapping.getJDBCTypeFor("String"));
            prep.setObject(3, action, mapping.getJDBCTypeFor("String"));
            prep.setObject(4, new Integer(section), mapping.getJDBCTypeFor("int"));
            prep.setObject(5, fileName, mapping.getJDBCTypeFor("String"));
            prep.setObject(6, fileDescription, mapping.getJDBCTypeFor("String"));
            prep.setObject(7, new Boolean(appendData), mapping.getJDBCTypeFor("boolean"));
            prep.executeUpdate();

            // Makes the inserted values the database image; under a transaction this may also take
            // the first transaction image, with stored already true.
            updateDBImage();
            // The transaction began without the row, so its rollback undoes the insert.
            if (provider instanceof AtomicDBTransaction) {
                transactionImage.stored = false;
            }
            dirty = false;

            // Added to the persistence cache only after a successful insert; rollback removes it
            // again when the restored state is not stored.
            DBPersistenceManager.cache(this);

            if (provider instanceof AtomicDBTransaction && !participatingInTransaction) {
                ((AtomicDBTransaction)provider).addListener(this);
                participatingInTransaction = true;
            }
        } catch (CreateException e) {
            // A CreateException is rethrown without logging; other failures are logged first.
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

    public void preSet() throws Exception {
        if (underConstruction)
            return;

        // Changing an object under an inactive transaction throws before anything is marked.
        validateProvider();

        // Only when no image exists yet, as after loadData, are the fields copied before the
        // change; later changes leave the image holding the database values.
        if (currentDBImage == null && stored) updateDBImage();

        dirty = true;
    }

    private void validateProvider() throws Exception {
        ConnectionProvider provider = getConnectionProvider();
        // Only a transaction provider is checked; any other provider passes.
        if (provider instanceof AtomicDBTransaction && !((AtomicDBTransaction)provider).isActive())
	        throw new Exception("Current transaction set but not active! Start transaction before modifying BusinessObjects!");
    }

    protected void updateTransactionImage() throws Exception {

        updateTransactionImage(false);
    }

    /**
     * forse renews an existing image, as commit does; without it only a missing image is created.
     * It reads currentDBImage, so a database image must exist whenever this runs.
     */
    protected void updateTransactionImage(boolean forse) throws Exception {

        ConnectionProvider provider = getConnectionProvider();
        if ((transactionImage == null || forse) && provider instanceof AtomicDBTransaction) {

            if (transactionImage == null)
                transactionImage = new TransactionImage();

            if (transactionImage.dbImage == null)
                transactionImage.dbImage = new DBImage();

            transactionImage.dbImage.applicationId = currentDBImage.applicationId;
            transactionImage.dbImage.dBLevel = currentDBImage.dBLevel;
            transactionImage.dbImage.action = currentDBImage.action;
            transactionImage.dbImage.section = currentDBImage.section;
            transactionImage.dbImage.fileName = currentDBImage.fileName;
            transactionImage.dbImage.fileDescription = currentDBImage.fileDescription;
            transactionImage.dbImage.appendData = currentDBImage.appendData;
            // The flags are copied as well, so rollback can also undo an insert or a delete.
            transactionImage.stored = stored;
            transactionImage.deleted = deleted;
        }
    }

    // Restore the state saved in the transaction image; the object fields only when requested.
    public void rollback(boolean includeBOFields) throws Exception {

        if (relationalCache != null)
            relationalCache.clear();

        updateDefered = false;
        // Without a transaction image only a delete joined the transaction: that is undone.
        if (transactionImage == null) {
            deleted = false;
            participatingInTransaction = false;
            return;
        }

        // The database image goes back to its transaction-start values, so the next update matches
        // the row as it was before the transaction.
        currentDBImage.applicationId = transactionImage.dbImage.applicationId;
        currentDBImage.dBLevel = transactionImage.dbImage.dBLevel;
        currentDBImage.action = transactionImage.dbImage.action;
        currentDBImage.section = transactionImage.dbImage.section;
        currentDBImage.fileName = transactionImage.dbImage.fileName;
        currentDBImage.fileDescription = transactionImage.dbImage.fileDescription;
        currentDBImage.appendData = transactionImage.dbImage.appendData;

        // update passes true after a conflict so the fields are restored too; with false the
        // fields keep the values set during the transaction.
        if (includeBOFields) {
            applicationId = transactionImage.dbImage.applicationId;
            dBLevel = transactionImage.dbImage.dBLevel;
            action = transactionImage.dbImage.action;
            section = transactionImage.dbImage.section;
            fileName = transactionImage.dbImage.fileName;
            fileDescription = transactionImage.dbImage.fileDescription;
            appendData = transactionImage.dbImage.appendData;
        }

        stored = transactionImage.stored;
        deleted = transactionImage.deleted;
        participatingInTransaction = false;

        // An object whose restored state is not stored, such as one inserted in this transaction,
        // leaves the persistence cache.
        if (!stored)
            DBPersistenceManager.removeFromCache(this);
    }

    public void commit() throws Exception {
        // A deleted object leaves the cache; otherwise the committed database image becomes the
        // new rollback target.
        if (deleted)
            DBPersistenceManager.removeFromCache(this);

        else
            updateTransactionImage(true);

        participatingInTransaction = false;
        updateDefered = false;
    }

    public PersistenceMetaData getPersistenceMetaData() {
        return pmd;
    }

    public boolean isDeleted() {
        return deleted;
    }


    public int getDBId() {
        return dbd.getDBId();
    }

    public DBData getDBData() {
        return dbd;
    }

    protected boolean deferUpdate() throws Exception {
        if (!deferUpdates)
            return false;

        // Registers with the transaction only once, and later calls return the flag. Outside a
        // transaction the result is false, so autoUpdate saves at once.
        if (!updateDefered) {
            ConnectionProvider provider = getConnectionProvider();
            if (provider instanceof AtomicDBTransaction) {
                ((AtomicDBTransaction)provider).setDeferedForUpdate(this);
                updateDefered = true;
            }
        }
        return updateDefered;
    }


    protected boolean isCachedRelation(String relation) {
        // True even when the cached object has since been deleted, though getCachedRelationObject
        // then returns null for it.
        return relationalCache == null ? false : relationalCache.containsKey(relation);
    }


    public Object addCachedRelationObject(String relation, Object object) {

        // With relation caching off nothing is kept, and the object is handed back unchanged.
        if (!cacheRelations)
            return object;
        if (relationalCache == null)
            relationalCache = new HashMap<>();

        if (object instanceof ArrayListImpl)
            ((ArrayListImpl)object).fixate();

        relationalCache.put(relation, object);
        return object;
    }

    protected Object getCachedRelationObject (String relation) {
        if (relationalCache == null)
            return null;

        Object o = relationalCache.get(relation);

        // A deleted single object reads as null.
        if (o instanceof BusinessObject_Impl)
            return ((BusinessObject_Impl)o).isDeleted() ? null : o;

        if (o instanceof ArrayListImpl) {
            // Deleted members are removed from the list getBaseCopy returns. x-- keeps the index
            // on the slot the next element moves into: for a, deleted b, c, removing b at 1 sets x
            // to 0, and the loop then checks c at 1.
            ArrayList list = ((ArrayListImpl)o).getBaseCopy();
            for(int x = 0; x < list.size(); x++) {
                if (((BusinessObject_Impl)list.get(x)).isDeleted())
                    list.remove(x--);
            }
            return list;
        }
        return o;
    }

    public void clearCachedRelation(String relation) {
        if (relationalCache != null)
            relationalCache.remove(relation);
    }

    // Image class voor interne toepassingen

    private static final class DBImage implements Serializable {
        /**
         * The row's column values as last known to be in the database; update matches against
         * them.
         */
        private String applicationId;
        private String dBLevel;
        private String action;
        private int section;
        private String fileName;
        private String fileDescription;
        private boolean appendData;
    }

    /**
     * The database image at the start of the transaction, together with the stored and deleted
     * flags of that moment.
     */
    private static final class TransactionImage implements Serializable {
        private DBImage dbImage;
        boolean stored;
        boolean deleted;
    }
}
