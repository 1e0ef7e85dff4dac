/*
 * Keeps one application row in memory and writes it back through inserts and optimistic updates.
 * Each setter runs preSet, assigns the field, then autoUpdate, which marks the object dirty and
 * either saves at once, registers a deferred save with an AtomicDBTransaction, or waits while
 * set() holds updates. currentDBImage holds the values last known to be in the row and feeds the
 * WHERE clause of update. transactionImage holds the state a transaction started from; rollback
 * restores it and commit advances it. Deleting and reloading go through ApplicationManager_Impl.
 */
package nl.quarara.dwh.db.impl;

import java.io.Serializable;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;

import nl.quarara.dwh.db.Application;
import nl.quarara.dwh.db.ApplicationDataBean;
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
 This class implements the Business Object methods.
 <br>The managing manager-container for this BO is ApplicationManager.
**/
public class Application_Impl implements Application
                                               ,BusinessObject_Impl
                                               ,DBTransactionListener
{

  private static final String APPLICATION = "dwh";
  private static final PersistenceMetaData pmd = PersistenceMetaDataApplication.getInstance();
  private static final AttributeAccessor generalAccessor = new AttributeAccessor();

  protected static final boolean verbose = Log.debug();
  protected static final DOMImplementation domImplementation = DBConfig.getDOMImplementation();
  protected static final boolean autoUpdate = true;
  protected static final boolean cacheRelations = DBConfig.getCacheObjectRelations();
  protected static final boolean deferUpdates = DBConfig.getDeferUpdates();

  /**
   * True once the object is registered with the transaction for a later save. While true,
   * assureStorage does nothing and deferUpdate does not register again. save, commit, rollback and
   * delete clear it.
   */
  protected boolean updateDefered;
  /**
   * While true, autoUpdate marks the object dirty without saving; set() uses this to write all
   * fields in one statement.
   */
  protected boolean holdUpdate;
  protected boolean dirty;
  /**
   * True once the object has a row; save uses it to choose between insert and update.
   */
  protected boolean stored;
  protected boolean deleted;
  /**
   * While true, preSet and autoUpdate return at once, so constructors can fill fields without
   * writing anything or taking images.
   */
  protected boolean underConstruction;
  /**
   * Prevents adding this object as a transaction listener more than once; commit and rollback
   * clear it.
   */
  protected boolean participatingInTransaction;
  /**
   * Zero means the hash has not been computed yet; see hashCode.
   */
  protected int hashCode;
  protected transient HashMap relationalCache;

  /**
   * Holds the DB image plus the stored and deleted flags. It is taken the first time updateDBImage
   * runs under an AtomicDBTransaction and refreshed by commit.
   */
  private TransactionImage transactionImage;
  /**
   * Values last read from or written to the row. It is null until loaded data is first changed or
   * the object is written.
   */
  private DBImage currentDBImage;

  protected DBData dbd;
  protected String id ;
  protected String description ;
  protected String descriptionShort ;
  protected boolean systemValue ;
  protected boolean licenceCheck ;
  protected String licenceApplication ;
  protected String licenceModule ;
  protected String centralLibrary ;
  protected java.util.Date systemfileDate ;

  // Constructor(s)

  protected Application_Impl() throws Exception
  {
    // Under current (default) DB.
    this(DBData.getDefaultDBData(APPLICATION));
  }

  protected Application_Impl(DBData _dbd) throws Exception
  {
    dbd = _dbd;
    // Starts from the default field values with stored false, so the first save is an insert.
    initializeTheImplementationClass();
  }

  protected Application_Impl(DBData _dbd
                            ,String _id) throws Exception
  {
    dbd = _dbd;
    initializeTheImplementationClass();

    try
    {
      // underConstruction makes preSet and autoUpdate return early, so nothing is written yet.
      underConstruction = true;
      // setId compares against getId, which calls assureStorage. Because underConstruction is set,
      // autoUpdate returns early and no insert happens here.
      setId(_id);
    }
    finally
    {
      underConstruction = false;
    }

  }

  protected Application_Impl(DBData _dbd
                           ,ApplicationDataBean bean) throws Exception
  {
    // Fields are copied through the setters while underConstruction is set. The object ends up
    // unstored and not dirty, and null bean values become "" or the default date.
    dbd = _dbd;
    // The exact class name is compared, so subclasses of the data bean are rejected.
    if (!(bean.getClass().getName().equals("nl.quarara.dwh.db.ApplicationDataBean")))
    {
      throw new IllegalArgumentException("JSQL: Tried to instantiate Application with "
                                 + bean.getClass().getName()
                                 + "!! Use nl.quarara.dwh.db.ApplicationDataBean instead !");
    }
    initializeTheImplementationClass();
    try
    {
      underConstruction = true;
      setId(bean.getId());
      setDescription(bean.getDescription());
      setDescriptionShort(bean.getDescriptionShort());
      setSystemValue(bean.getSystemValue());
      setLicenceCheck(bean.getLicenceCheck());
      setLicenceApplication(bean.getLicenceApplication());
      setLicenceModule(bean.getLicenceModule());
      setCentralLibrary(bean.getCentralLibrary());
      setSystemfileDate(bean.getSystemfileDate());

    }
    finally
    {
      underConstruction = false;
    }

   }

  /* This constructor is called when the Business Object is instantiated from a data cursor. */
  public Application_Impl(DBData _dbd, ResultSet rs) throws Exception
  {
    // The row becomes the object's state and stored is set, so the first save is an update, not an
    // insert.
    dbd = _dbd;
    loadData(rs);
    stored = true;
  }

  public void loadData(ResultSet rs) throws Exception
  {
    // Reads the row at the result set's current position after resetting all fields to defaults.
    // JDBC getBoolean yields false for SQL NULL, while a NULL string or date column leaves its
    // field null.
    initializeTheImplementationClass();
    ConnectionProvider provider = getConnectionProvider();
    id = rs.getString(pmd.getFieldName("Id",provider));
    description = rs.getString(pmd.getFieldName("Description",provider));
    descriptionShort = rs.getString(pmd.getFieldName("DescriptionShort",provider));
    systemValue = rs.getBoolean(pmd.getFieldName("SystemValue",provider));
    licenceCheck = rs.getBoolean(pmd.getFieldName("LicenceCheck",provider));
    licenceApplication = rs.getString(pmd.getFieldName("LicenceApplication",provider));
    licenceModule = rs.getString(pmd.getFieldName("LicenceModule",provider));
    centralLibrary = rs.getString(pmd.getFieldName("CentralLibrary",provider));
    systemfileDate = rs.getDate(pmd.getFieldName("SystemfileDate",provider));
    // Dropping the DB image lets the next preSet snapshot these freshly loaded values.
    currentDBImage = null;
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

  public Object getPrimaryKey() throws Exception {
    return getId();
  }

  // Reading a key field of an unstored object triggers its first save (insert).
  public String getId() throws Exception
  {
    assureStorage();
    return id;
  }

  public String getDescription() throws Exception
  {
    return description;
  }

  public String getDescriptionShort() throws Exception
  {
    return descriptionShort;
  }

  public boolean getSystemValue() throws Exception
  {
    return systemValue;
  }

  public boolean getLicenceCheck() throws Exception
  {
    return licenceCheck;
  }

  public String getLicenceApplication() throws Exception
  {
    return licenceApplication;
  }

  public String getLicenceModule() throws Exception
  {
    return licenceModule;
  }

  public String getCentralLibrary() throws Exception
  {
    return centralLibrary;
  }

  public java.util.Date getSystemfileDate() throws Exception
  {
    return systemfileDate;
  }

  public void setId(String _id) throws Exception
  {
    // Null becomes "". The comparison reads through getId, so on an unstored object outside
    // construction assureStorage runs first and may insert the row with the old id before the
    // change. An equal value returns before preSet, so nothing is marked dirty or written.
    if (_id==null) _id = "";
    if (_id.equals(getId())) return;
    preSet();
    id = _id ;
    autoUpdate();

  }

  public void setDescription(String _description) throws Exception
  {
    // Same pattern without the storage step: null becomes "" and an unchanged value is ignored.
    // Otherwise preSet must run before the assignment so the DB image still holds the old value.
    if (_description==null) _description = "";
    if (_description.equals(getDescription())) return;
    preSet();
    description = _description ;
    autoUpdate();

  }

  public void setDescriptionShort(String _descriptionShort) throws Exception
  {
    if (_descriptionShort==null) _descriptionShort = "";
    if (_descriptionShort.equals(getDescriptionShort())) return;
    preSet();
    descriptionShort = _descriptionShort ;
    autoUpdate();

  }

  public void setSystemValue(boolean _systemValue) throws Exception
  {
    // Booleans have no null case; an equal value returns before preSet.
    if (_systemValue == getSystemValue()) return;
    preSet();
    systemValue = _systemValue ;
    autoUpdate();

  }

  public void setLicenceCheck(boolean _licenceCheck) throws Exception
  {
    if (_licenceCheck == getLicenceCheck()) return;
    preSet();
    licenceCheck = _licenceCheck ;
    autoUpdate();

  }

  public void setLicenceApplication(String _licenceApplication) throws Exception
  {
    if (_licenceApplication==null) _licenceApplication = "";
    if (_licenceApplication.equals(getLicenceApplication())) return;
    preSet();
    licenceApplication = _licenceApplication ;
    autoUpdate();

  }

  public void setLicenceModule(String _licenceModule) throws Exception
  {
    if (_licenceModule==null) _licenceModule = "";
    if (_licenceModule.equals(getLicenceModule())) return;
    preSet();
    licenceModule = _licenceModule ;
    autoUpdate();

  }

  public void setCentralLibrary(String _centralLibrary) throws Exception
  {
    if (_centralLibrary==null) _centralLibrary = "";
    if (_centralLibrary.equals(getCentralLibrary())) return;
    preSet();
    centralLibrary = _centralLibrary ;
    autoUpdate();

  }

  public void setSystemfileDate(java.util.Date _systemfileDate) throws Exception
  {
    // A null date becomes 2001-01-01, the same default the field gets on reset, so setting null on
    // a fresh object changes nothing.
    if (_systemfileDate==null) _systemfileDate = java.sql.Date.valueOf("2001-01-01");
    if (_systemfileDate.equals(getSystemfileDate())) return;
    preSet();
    systemfileDate = _systemfileDate ;
    autoUpdate();

  }

  // Resets the fields to their default values.
  private void initializeTheImplementationClass() throws Exception
  {
    id = "";
    description = "";
    descriptionShort = "";
    systemValue = false;
    licenceCheck = false;
    licenceApplication = "";
    licenceModule = "";
    centralLibrary = "";
    systemfileDate = java.sql.Date.valueOf("2001-01-01");
  }

  protected void updateDBImage() throws Exception
  {
    // Copies the current fields into currentDBImage, creating it if needed, then lets
    // updateTransactionImage take its first snapshot.
    if (currentDBImage==null) currentDBImage = new DBImage();
    currentDBImage.id = id ;
    currentDBImage.description = description ;
    currentDBImage.descriptionShort = descriptionShort ;
    currentDBImage.systemValue = systemValue ;
    currentDBImage.licenceCheck = licenceCheck ;
    currentDBImage.licenceApplication = licenceApplication ;
    currentDBImage.licenceModule = licenceModule ;
    currentDBImage.centralLibrary = centralLibrary ;
    currentDBImage.systemfileDate = systemfileDate ;
    updateTransactionImage();
  }

  private void autoUpdate() throws Exception
  {
    if (underConstruction) return;
    // A deleted object rejects any change with InvalidStateException before dirty is set.
    if (deleted) throw new InvalidStateException("Application is deleted!");
    dirty = true;
    // With deferred updates the transaction saves later; otherwise the row is written at once
    // unless set() is holding updates.
    if (!deferUpdate()) if (!holdUpdate) save();
  }

  // Slaat de persistentie op indien dat nog niet is gedaan.
  public void assureStorage() throws Exception
  {
    // Runs only for objects with no row and no pending deferred save. holdUpdate is cleared so a
    // call made during set() still writes, then it is put back.
    if (!stored && !updateDefered)
    {
      boolean pre = holdUpdate;
      holdUpdate = false;
      autoUpdate();
      holdUpdate = pre;
    }
  }

  public void delete() throws Exception
  {
    // A second delete does nothing. An unstored object is only flagged as deleted, with no SQL.
    if (deleted) return;
    if (stored)
    {
      ConnectionProvider provider = getConnectionProvider();
      // Indien nog niet aan de transactie deelgenomen, doe dat nu
      if (!participatingInTransaction
           && provider instanceof AtomicDBTransaction)
      {
        ((AtomicDBTransaction)provider).addListener(this);
        participatingInTransaction = true;
        updateDefered = false; // updateDefered wordt hier ge-reset.
      }
      ((ApplicationManager_Impl)ApplicationManager_Impl.getInstance(dbd))
          .removeByPrimaryKey(getId());
    }
    // Reached only if removeByPrimaryKey returns normally; an exception from it leaves the object
    // not deleted.
    deleted = true;
  }

  public void refreshData() throws Exception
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
    // Cached relations are dropped so they are looked up again after the reload.
    relationalCache = null;
    ResultSet rs = null;
    try
    {
      rs = ((ApplicationManager_Impl)ApplicationManager_Impl.getInstance(dbd))
                                        .getResultSet((String)getPrimaryKey());
      loadData(rs);
    }
    catch (FinderException e)
    {
      throw new DeletedException("Deleted by other user");
    }
    finally
    {
      try
      {
        if (rs!=null) rs.close();
      }
      catch (Exception e)
      {
        Log.error(e.getMessage());
      }
    }
  }

  public int hashCode()
  {
    // Computed once from the DB id and id; the same text is the manager's cache key.
    if (hashCode==0)
    {
      try
      {
        // For example, DB id 3 and id "APP" hash the prefix followed by "3APP". The value is kept
        // after the first call, so a later change of id leaves the hash unchanged. A text whose
        // hash is 0 is recomputed on every call.
        hashCode = new String("1260602505_"+dbd.getDBId()+id).hashCode();
      }
      catch (Exception e)
      {
        throw new RuntimeException(e.getMessage());
      }
    }
    return hashCode;
  }

  public ApplicationDataBean getDataBean() throws Exception
  {
    return getDataBean(null);
  }

  public ApplicationDataBean getApplicationDataBean() throws Exception
  {
    return getDataBean(null);
  }

  private ApplicationDataBean getDataBean(ApplicationDataBean bean) throws Exception
  {
    // Fills a new bean through the getters. Because of getId's storage step, building a bean can
    // write an unstored object.
    if (bean==null) bean = new ApplicationDataBean();
    bean.setId(getId());
    bean.setDescription(getDescription());
    bean.setDescriptionShort(getDescriptionShort());
    bean.setSystemValue(getSystemValue());
    bean.setLicenceCheck(getLicenceCheck());
    bean.setLicenceApplication(getLicenceApplication());
    bean.setLicenceModule(getLicenceModule());
    bean.setCentralLibrary(getCentralLibrary());
    bean.setSystemfileDate(getSystemfileDate());
    return bean;
  }

  public boolean equals(Object object)
  {
    try
    {
      // Equal means same key, same exact class and same DB id.
      if (object==null || !(object instanceof Application_Impl)) return false;
      Application_Impl bo = (Application_Impl)object;
      // Both ids are read through getId, so either object may be stored here. Any failure becomes
      // a RuntimeException carrying only the message. Example: same id and class but DB ids 1 and
      // 2 give false.
      if (bo.getId()==null)
      {
        if (getId()!=null) return false;
      }
      else if (!bo.getId().equals(getId())) return false;
      if (bo.getClass()!=this.getClass()) return false;
      if (bo.getDBId()==getDBId()) return true;
    }
    catch (Exception e)
    {
      throw new RuntimeException(e.getMessage());
    }
    return false;
  }

  public void update(ApplicationDataBean bean) throws Exception
  {
    set(bean);
  }

  public void set(ApplicationDataBean bean) throws Exception
  {
    // holdUpdate makes each setter only mark dirty, so the single autoUpdate below writes all.
    preSet();
    boolean pre = holdUpdate;
    try
    {
      holdUpdate = true;
      setId(bean.getId());
      setDescription(bean.getDescription());
      setDescriptionShort(bean.getDescriptionShort());
      setSystemValue(bean.getSystemValue());
      setLicenceCheck(bean.getLicenceCheck());
      setLicenceApplication(bean.getLicenceApplication());
      setLicenceModule(bean.getLicenceModule());
      setCentralLibrary(bean.getCentralLibrary());
      setSystemfileDate(bean.getSystemfileDate());

    }
    catch (Exception e)
    {
      throw e;
    }

    finally
    {
      holdUpdate = pre;
    }
    // Runs only if every setter succeeded. It marks the object dirty even when no value changed,
    // then saves, registers a deferred save, or holds if the caller had holdUpdate set.
    autoUpdate();
  }


  public void save() throws Exception
  {
    // Unstored objects are inserted, and stored ones are updated only when dirty, so a clean
    // stored object runs no SQL. Either way a pending deferred save counts as done.
    if (deleted) throw new InvalidStateException(-1, "Application is deleted!");
    if (!stored) insert();
    else if (dirty) update();
    updateDefered = false;
  }

  private void update() throws Exception
  {
    ConnectionProvider provider = getConnectionProvider();
    DBMapping mapping = provider.getDBMapping();
    DBConnection dbc;
    // Under an AtomicDBTransaction the transaction's update connection is used, otherwise a plain
    // one. The statement is prepared once per connection under its key.
    if (provider instanceof AtomicDBTransaction)
    {
      dbc = ((AtomicDBTransaction)provider).getConnectionForUpdate(this);
    }
    else
    {
      dbc = provider.getConnection();
    }
    DBImage image = currentDBImage;
    StringBuffer key = new StringBuffer("nl.quarara.dwh.db.Application.save");
    try {
      PreparedStatement prep = dbc.getPreparedStatement(key.toString());
      if (prep==null)
      {
        prep = dbc.getPreparedStatement(key.toString(),
                                " UPDATE "
                                      + provider.getPrefix()
                                      + pmd.getTableName(provider)
                                      + " SET "
                                      + pmd.getFieldName("Id",provider)
                                     + " = ? , "
                                      + pmd.getFieldName("Description",provider)
                                     + " = ? , "
                                      + pmd.getFieldName("DescriptionShort",provider)
                                     + " = ? , "
                                      + pmd.getFieldName("SystemValue",provider)
                                     + " = ? , "
                                      + pmd.getFieldName("LicenceCheck",provider)
                                     + " = ? , "
                                      + pmd.getFieldName("LicenceApplication",provider)
                                     + " = ? , "
                                      + pmd.getFieldName("LicenceModule",provider)
                                     + " = ? , "
                                      + pmd.getFieldName("CentralLibrary",provider)
                                     + " = ? , "
                                      + pmd.getFieldName("SystemfileDate",provider)
                                     + " = ?  WHERE "
                                      + pmd.getFieldName("Id",provider)
                                     + " = ?  AND  "
                                      + pmd.getFieldName("Description",provider)
                                     + " = ?  AND  "
                                      + pmd.getFieldName("DescriptionShort",provider)
                                     + " = ?  AND  "
                                      + pmd.getFieldName("SystemValue",provider)
                                     + " = ?  AND  "
                                      + pmd.getFieldName("LicenceCheck",provider)
                                     + " = ?  AND  "
                                      + pmd.getFieldName("LicenceApplication",provider)
                                     + " = ?  AND  "
                                      + pmd.getFieldName("LicenceModule",provider)
                                     + " = ?  AND  "
                                      + pmd.getFieldName("CentralLibrary",provider)
                                     + " = ?  AND  "
                                      + pmd.getFieldName("SystemfileDate",provider)
                                     + " = ? ");
      }
      // Parameters 1 to 9 bind the new values in column order and 10 to 18 bind the DB image's
      // values for the WHERE clause. Booleans are sent as Boolean, and dates as java.sql.Date
      // built from their millisecond time.
      int parmIndex = 1;
      prep.setObject(parmIndex++, this.id, mapping.getJDBCTypeFor("String"));
      prep.setObject(parmIndex++, this.description, mapping.getJDBCTypeFor("String"));
      prep.setObject(parmIndex++, this.descriptionShort, mapping.getJDBCTypeFor("String"));
      prep.setObject(parmIndex++, Boolean.valueOf(this.systemValue), mapping.getJDBCTypeFor("boolean"));
      prep.setObject(parmIndex++, Boolean.valueOf(this.licenceCheck), mapping.getJDBCTypeFor("boolean"));
      prep.setObject(parmIndex++, this.licenceApplication, mapping.getJDBCTypeFor("String"));
      prep.setObject(parmIndex++, this.licenceModule, mapping.getJDBCTypeFor("String"));
      prep.setObject(parmIndex++, this.centralLibrary, mapping.getJDBCTypeFor("String"));
      prep.setObject(parmIndex++, (this.systemfileDate == null ? null : new java.sql.Date(this.systemfileDate.getTime())), mapping.getJDBCTypeFor("Date"));
      // The WHERE clause matches the values in currentDBImage (optimistic check).
      prep.setObject(parmIndex++, image.id, mapping.getJDBCTypeFor("String"));
      prep.setObject(parmIndex++, image.description, mapping.getJDBCTypeFor("String"));
      prep.setObject(parmIndex++, image.descriptionShort, mapping.getJDBCTypeFor("String"));
      prep.setObject(parmIndex++, Boolean.valueOf(image.systemValue), mapping.getJDBCTypeFor("boolean"));
      prep.setObject(parmIndex++, Boolean.valueOf(image.licenceCheck), mapping.getJDBCTypeFor("boolean"));
      prep.setObject(parmIndex++, image.licenceApplication, mapping.getJDBCTypeFor("String"));
      prep.setObject(parmIndex++, image.licenceModule, mapping.getJDBCTypeFor("String"));
      prep.setObject(parmIndex++, image.centralLibrary, mapping.getJDBCTypeFor("String"));
      prep.setObject(parmIndex++, (image.systemfileDate == null ? null : new java.sql.Date(image.systemfileDate.getTime())), mapping.getJDBCTypeFor("Date"));

      // Example: this object read description "A" and another user has since stored "B". The WHERE
      // clause still asks for "A", so no row matches and n is 0. rollback(true) then resets fields
      // and the DB image to the transaction image if one exists, and UpdateException is thrown.
      int n = prep.executeUpdate();
      if (n==0)
      {
        rollback(true);
        throw new UpdateException("Application modified by other user!",this);
      }
      // The written values become the DB image, so the next update's WHERE clause matches what was
      // just stored.
      updateDBImage();
      dirty = false;
      stored = true;
      // Joining after a successful write lets the transaction call commit or rollback on this
      // object.
      if (provider instanceof AtomicDBTransaction && !participatingInTransaction)
      {
        ((AtomicDBTransaction)provider).addListener(this);
        participatingInTransaction = true;
      }
    }
    catch (Exception e)
    {
      if (!(e instanceof JSQLException)) Log.error(e.getMessage());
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
    if (provider instanceof AtomicDBTransaction)
    {
      dbc = ((AtomicDBTransaction)provider).getConnectionForUpdate(this);
    }
    else
    {
      dbc = provider.getConnection();
    }

    // stored is set true before the INSERT runs, and each catch branch sets it back to false, so a
    // failed insert leaves the object unstored.
    stored = true;
    try {
      PreparedStatement prep = dbc.getPreparedStatement("nl.quarara.dwh.db.Application.insert");
      if (prep==null)
      {
        prep = dbc.getPreparedStatement("nl.quarara.dwh.db.Application.insert",
                                "INSERT INTO "
                                      + provider.getPrefix()
                                      + pmd.getTableName(provider)
                                      + " ( "
                                      + pmd.getFieldName("Id",provider)
                                      +", " + pmd.getFieldName("Description",provider)
                                      +", " + pmd.getFieldName("DescriptionShort",provider)
                                      +", " + pmd.getFieldName("SystemValue",provider)
                                      +", " + pmd.getFieldName("LicenceCheck",provider)
                                      +", " + pmd.getFieldName("LicenceApplication",provider)
                                      +", " + pmd.getFieldName("LicenceModule",provider)
                                      +", " + pmd.getFieldName("CentralLibrary",provider)
                                      +", " + pmd.getFieldName("SystemfileDate",provider)
                                      +") VALUES (?,?,?,?,?,?,?,?,?)");
      }
      prep.setObject(1, this.id, mapping.getJDBCTypeFor("String"));
      prep.setObject(2, this.description, mapping.getJDBCTypeFor("String"));
      prep.setObject(3, this.descriptionShort, mapping.getJDBCTypeFor("String"));
      prep.setObject(4, Boolean.valueOf(this.systemValue), mapping.getJDBCTypeFor("boolean"));
      prep.setObject(5, Boolean.valueOf(this.licenceCheck), mapping.getJDBCTypeFor("boolean"));
      prep.setObject(6, this.licenceApplication, mapping.getJDBCTypeFor("String"));
      prep.setObject(7, this.licenceModule, mapping.getJDBCTypeFor("String"));
      prep.setObject(8, this.centralLibrary, mapping.getJDBCTypeFor("String"));
      prep.setObject(9, (this.systemfileDate == null ? null : new java.sql.Date(this.systemfileDate.getTime())), mapping.getJDBCTypeFor("Date"));
      prep.executeUpdate();
      // Under an AtomicDBTransaction this also creates the first transaction image, whose stored
      // flag is then cleared below.
      updateDBImage();
      // The transaction began without the row, so its rollback undoes the insert.
      if (provider instanceof AtomicDBTransaction)
      {
        transactionImage.stored = false;
      }
      dirty = false;

      // Cache indien transactie succesvol.
      DBPersistenceManager.cache(this);
      if (provider instanceof AtomicDBTransaction && !participatingInTransaction)
      {
        ((AtomicDBTransaction)provider).addListener(this);
        participatingInTransaction = true;
      }
    }
    catch (CreateException e)
    {
      stored = false;
      throw e;
    }
    catch (Exception e)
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
  Stuurt de klas aan op de gewijzigde staat.
  **/
  public void preSet() throws Exception
  {
    // During construction nothing is checked or recorded. Otherwise the transaction must be
    // active, and a stored object with no DB image snapshots its current, still unchanged values
    // before the caller assigns the new one.
    if (underConstruction) return;
    validateProvider();
    if (currentDBImage==null && stored) updateDBImage();
    dirty = true;
  }


  private void validateProvider() throws Exception
  {
    // Only an AtomicDBTransaction provider is checked; any other provider passes.
    ConnectionProvider provider = getConnectionProvider();

    if (provider instanceof AtomicDBTransaction && !(((AtomicDBTransaction)provider).isActive()))
    {
      throw
              new Exception("Current transaction set but not active! Start transaction before modifying BusinessObjects!");
    }
  }

  protected void updateTransactionImage() throws Exception
  {
    updateTransactionImage(false);
  }

  protected void updateTransactionImage(boolean forse) throws Exception
  {
    // Without forse the snapshot is taken only while no transaction image exists, so it keeps the
    // state from the start; commit forces a refresh. It acts only under an AtomicDBTransaction and
    // reads currentDBImage, which updateDBImage creates first.
    ConnectionProvider provider = getConnectionProvider();
    if ((transactionImage==null || forse) && provider instanceof AtomicDBTransaction)
    {
      if (transactionImage==null) transactionImage = new TransactionImage();
      if (transactionImage.dbImage==null) transactionImage.dbImage = new DBImage();
      transactionImage.dbImage.id = currentDBImage.id ;
      transactionImage.dbImage.description = currentDBImage.description ;
      transactionImage.dbImage.descriptionShort = currentDBImage.descriptionShort ;
      transactionImage.dbImage.systemValue = currentDBImage.systemValue ;
      transactionImage.dbImage.licenceCheck = currentDBImage.licenceCheck ;
      transactionImage.dbImage.licenceApplication = currentDBImage.licenceApplication ;
      transactionImage.dbImage.licenceModule = currentDBImage.licenceModule ;
      transactionImage.dbImage.centralLibrary = currentDBImage.centralLibrary ;
      transactionImage.dbImage.systemfileDate = currentDBImage.systemfileDate ;
      transactionImage.stored = stored;
      transactionImage.deleted = deleted;
    }
  }

  public void rollback(boolean includeBOFields) throws Exception
  {
    // With includeBOFields false, only the DB image and the stored and deleted flags return to the
    // transaction image, and fields keep their uncommitted values. With true, fields are reset as
    // well, as update does after a conflict. An object left unstored, such as one inserted in this
    // transaction, is removed from the cache.
    if (relationalCache!=null) relationalCache.clear();
    updateDefered = false;
    // Without a transaction image only a delete joined the transaction: that is undone.
    if (transactionImage==null)
    {
      deleted = false;
      participatingInTransaction = false;
      return;
    }
    currentDBImage.id = transactionImage.dbImage.id ;
    currentDBImage.description = transactionImage.dbImage.description ;
    currentDBImage.descriptionShort = transactionImage.dbImage.descriptionShort ;
    currentDBImage.systemValue = transactionImage.dbImage.systemValue ;
    currentDBImage.licenceCheck = transactionImage.dbImage.licenceCheck ;
    currentDBImage.licenceApplication = transactionImage.dbImage.licenceApplication ;
    currentDBImage.licenceModule = transactionImage.dbImage.licenceModule ;
    currentDBImage.centralLibrary = transactionImage.dbImage.centralLibrary ;
    currentDBImage.systemfileDate = transactionImage.dbImage.systemfileDate ;

    if (includeBOFields)
    {
      id = transactionImage.dbImage.id ;
      description = transactionImage.dbImage.description ;
      descriptionShort = transactionImage.dbImage.descriptionShort ;
      systemValue = transactionImage.dbImage.systemValue ;
      licenceCheck = transactionImage.dbImage.licenceCheck ;
      licenceApplication = transactionImage.dbImage.licenceApplication ;
      licenceModule = transactionImage.dbImage.licenceModule ;
      centralLibrary = transactionImage.dbImage.centralLibrary ;
      systemfileDate = transactionImage.dbImage.systemfileDate ;

    }
    stored = transactionImage.stored;
    deleted = transactionImage.deleted;
    participatingInTransaction = false;
    if (!stored) DBPersistenceManager.removeFromCache(this);
  }

  public void commit() throws Exception
  {
    // A deleted object leaves the cache. Otherwise the transaction image is forced to the current
    // DB image, so a later rollback returns to this committed state.
    if (deleted) DBPersistenceManager.removeFromCache(this);
    else updateTransactionImage(true);
    participatingInTransaction = false;
    updateDefered = false;
  }


  public nl.quarara.jsql.sql.PersistenceMetaData getPersistenceMetaData()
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

  protected boolean deferUpdate() throws Exception
  {
    // Returns false when deferred updates are off or the provider is not an AtomicDBTransaction,
    // so the caller saves at once. Otherwise the object registers once, and later calls return
    // true without registering again.
    if (!deferUpdates) return false;
    if (!updateDefered)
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

  // Relatie methods.

  protected boolean isCachedRelation(String relation)
  {
    // containsKey is true even when null was stored under the relation.
    return (relationalCache==null) ? false : relationalCache.containsKey(relation);
  }

  public Object addCachedRelationObject(String relation, Object object)
  {
    // With relation caching off, the object is returned and nothing is stored. ArrayListImpl
    // values are fixated before they are put in the map.
    if (!cacheRelations) return object;
    if (relationalCache==null) relationalCache = new HashMap();
    if (object instanceof ArrayListImpl) ((ArrayListImpl)object).fixate();
    relationalCache.put(relation, object);
    return object;
  }

  protected Object getCachedRelationObject(String relation)
  {
    // Returns null when there is no entry or the object is deleted. A list's base copy is
    // filtered: x-- after a removal keeps the index on the next element. For example, [a deleted,
    // b] removes a at 0, x goes to -1 and then 0, and b is checked.
    if (relationalCache==null) return null;
    Object o = relationalCache.get(relation);
    // Negeer verwijderde objecten.
    if (o instanceof BusinessObject_Impl)
    {
      return (((BusinessObject_Impl)o).isDeleted()) ? null : o;
    }
    else if (o instanceof ArrayListImpl)
    {
      ArrayList list = ((ArrayListImpl)o).getBaseCopy();
      for (int x = 0; x < list.size(); x++)
      {
        if (((BusinessObject_Impl)list.get(x)).isDeleted()) list.remove(x--);
      }
      return list ;
    }
    return o;

  }

  public void clearCachedRelation(String relation)
  {
    // Removes one relation so its next lookup misses.
    if (relationalCache != null) relationalCache.remove(relation);
  }

  /**
   * Per-field mirror of the row as last read or written; update builds its WHERE clause from it.
   */
  private static final class DBImage implements Serializable
  {
    private String id;
    private String description;
    private String descriptionShort;
    private boolean systemValue;
    private boolean licenceCheck;
    private String licenceApplication;
    private String licenceModule;
    private String centralLibrary;
    private java.util.Date systemfileDate;

  }

  /**
   * Starting point of the current transaction: the DB image plus the stored and deleted flags,
   * refreshed by commit and read by rollback.
   */
  private static final class TransactionImage implements Serializable
  {
    private DBImage dbImage;
    boolean stored;
    boolean deleted;
  }
}
