/*
 * Keeps one row of the application DB-level table in memory as three strings and writes changes
 * back through the jsql layer. Setters go through preSet and autoUpdate, so each change is saved
 * at once unless the object is being constructed, set() is holding updates, or deferred updates
 * hand the save to an AtomicDBTransaction. save() inserts the row the first time and afterwards
 * issues an UPDATE whose WHERE clause matches currentDBImage, the values last known to be in the
 * row. transactionImage holds the state to return to on rollback; commit moves it forward, and the
 * object registers itself as a transaction listener on its first write or delete.
 */
package nl.quarara.dwh.db.impl;

import java.io.Serializable;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;

import nl.quarara.dwh.db.ApplicationDBLevel;
import nl.quarara.dwh.db.ApplicationDBLevelDataBean;
import nl.quarara.dwh.db.ApplicationDBLevelPK;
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
 <br>The managing manager-container for this BO is ApplicationDBLevelManager.
**/
public class ApplicationDBLevel_Impl implements ApplicationDBLevel
                                               ,BusinessObject_Impl
                                               ,DBTransactionListener
{

  /**
   * Application name passed to DBData.getDefaultDBData by the no-argument constructor to select
   * the default database.
   */
  private static final String APPLICATION = "dwh";
  /**
   * Maps logical attribute names such as "ApplicationId" to the table and column names of a given
   * provider; one instance is shared by all objects of this class.
   */
  private static final PersistenceMetaData pmd = PersistenceMetaDataApplicationDBLevel.getInstance();
  private static final AttributeAccessor generalAccessor = new AttributeAccessor();

  protected static final boolean verbose = Log.debug();
  protected static final DOMImplementation domImplementation = DBConfig.getDOMImplementation();
  protected static final boolean autoUpdate = true;
  protected static final boolean cacheRelations = DBConfig.getCacheObjectRelations();
  /**
   * When true and the provider is an AtomicDBTransaction, deferUpdate() registers this object with
   * the transaction instead of autoUpdate saving it at once.
   */
  protected static final boolean deferUpdates = DBConfig.getDeferUpdates();

  /**
   * Set once this object is registered with the transaction for a deferred save; cleared by save,
   * commit, rollback and by delete when it joins a transaction, so the next change registers
   * again.
   */
  protected boolean updateDefered;
  /**
   * While true, autoUpdate only marks the object dirty; set() uses this to write several field
   * changes as one statement.
   */
  protected boolean holdUpdate;
  /**
   * Marks unsaved changes; save() only runs an UPDATE on a stored object when this is set.
   */
  protected boolean dirty;
  /**
   * True once a row exists for this object (insert sets it before executing); false means the next
   * save inserts.
   */
  protected boolean stored;
  protected boolean deleted;
  protected boolean underConstruction;
  /**
   * True while this object is a listener on the current AtomicDBTransaction; commit and rollback
   * reset it so the next write registers again.
   */
  protected boolean participatingInTransaction;
  /**
   * Cached result of hashCode(); zero means not yet computed.
   */
  protected int hashCode;
  /**
   * Maps a relation name to a cached related object or list; cleared by refreshData and rollback.
   */
  protected transient HashMap relationalCache;

  /**
   * Rollback point: the DB image plus stored and deleted flags as they were when the object first
   * took part in the transaction. Only created for AtomicDBTransaction providers.
   */
  private TransactionImage transactionImage;
  /**
   * Values last read from or written to the row; update() binds them in its WHERE clause, so a row
   * changed elsewhere matches nothing.
   */
  private DBImage currentDBImage;

  protected DBData dbd;
  protected String applicationId ;
  protected String dBLevel ;
  protected String description ;

  // Constructor(s)

  protected ApplicationDBLevel_Impl() throws Exception
  {
    // Under current (default) DB.
    this(DBData.getDefaultDBData(APPLICATION));
  }

  /**
   * The object starts with empty fields and is not stored; its first save, which a read of a key
   * getter can trigger, inserts it.
   */
  protected ApplicationDBLevel_Impl(DBData _dbd) throws Exception
  {
    dbd = _dbd;
    initializeTheImplementationClass();
  }

  /**
   * Null key values become empty strings in the setters; nothing is written during construction,
   * so the row is inserted later by a save or by assureStorage.
   */
  protected ApplicationDBLevel_Impl(DBData _dbd
                            ,String _applicationId
                            ,String _dBLevel) throws Exception
  {
    dbd = _dbd;
    initializeTheImplementationClass();

    try
    {
      // underConstruction makes preSet and autoUpdate return early, so nothing is written yet.
      underConstruction = true;
      setApplicationId(_applicationId);
      setDBLevel(_dBLevel);
    }
    finally
    {
      underConstruction = false;
    }

  }

  /**
   * Copies all three fields from the bean without writing; the object stays unstored until its
   * first save.
   */
  protected ApplicationDBLevel_Impl(DBData _dbd
                           ,ApplicationDBLevelDataBean bean) throws Exception
  {
    dbd = _dbd;
    // The exact class name is compared, so subclasses of the data bean are rejected.
    if (!(bean.getClass().getName().equals("nl.quarara.dwh.db.ApplicationDBLevelDataBean")))
    {
      throw new IllegalArgumentException("JSQL: Tried to instantiate ApplicationDBLevel with "
                                 + bean.getClass().getName()
                                 + "!! Use nl.quarara.dwh.db.ApplicationDBLevelDataBean instead !");
    }
    initializeTheImplementationClass();
    try
    {
      underConstruction = true;
      setApplicationId(bean.getApplicationId());
      setDBLevel(bean.getDBLevel());
      setDescription(bean.getDescription());

    }
    finally
    {
      underConstruction = false;
    }

   }

  /* This constructor is called when the Business Object is instantiated from a data cursor. */
  public ApplicationDBLevel_Impl(DBData _dbd, ResultSet rs) throws Exception
  {
    // loadData needs rs already positioned on the row; stored is set afterwards so later saves
    // update rather than insert.
    dbd = _dbd;
    loadData(rs);
    stored = true;
  }

  public void loadData(ResultSet rs) throws Exception
  {
    initializeTheImplementationClass();
    ConnectionProvider provider = getConnectionProvider();
    applicationId = rs.getString(pmd.getFieldName("ApplicationId",provider));
    dBLevel = rs.getString(pmd.getFieldName("DBLevel",provider));
    description = rs.getString(pmd.getFieldName("Description",provider));
    // The image is cleared so preSet rebuilds it from these freshly loaded values on the next
    // change.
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

  /**
   * Builds a new key on each call; on an unstored object the key getters can trigger the insert.
   */
  public Object getPrimaryKey() throws Exception {
    ApplicationDBLevelPK key = new ApplicationDBLevelPK();
    key.setApplicationId(getApplicationId());
    key.setDBLevel(getDBLevel());
    return key;
  }

  // Reading a key field of an unstored object triggers its first save (insert).
  public String getApplicationId() throws Exception
  {
    assureStorage();
    return applicationId;
  }

  public String getDBLevel() throws Exception
  {
    assureStorage();
    return dBLevel;
  }

  /**
   * Unlike the key getters this does not call assureStorage, so reading the description never
   * inserts.
   */
  public String getDescription() throws Exception
  {
    return description;
  }

  public void setApplicationId(String _applicationId) throws Exception
  {
    // Null is stored as "" so fields never hold null.
    if (_applicationId==null) _applicationId = "";
    // The comparison goes through getApplicationId, so on an unstored object outside construction
    // it first inserts the row with the old values; the change is then written as an UPDATE.
    // Setting the same value returns without marking the object dirty.
    if (_applicationId.equals(getApplicationId())) return;
    preSet();
    applicationId = _applicationId ;
    autoUpdate();

  }

  public void setDBLevel(String _dBLevel) throws Exception
  {
    if (_dBLevel==null) _dBLevel = "";
    if (_dBLevel.equals(getDBLevel())) return;
    preSet();
    dBLevel = _dBLevel ;
    autoUpdate();

  }

  public void setDescription(String _description) throws Exception
  {
    if (_description==null) _description = "";
    if (_description.equals(getDescription())) return;
    preSet();
    description = _description ;
    autoUpdate();

  }

  // Resets the fields to their default values.
  private void initializeTheImplementationClass() throws Exception
  {
    // Empty strings rather than null, so the setters' equals comparisons always have a value to
    // compare against.
    applicationId = "";
    dBLevel = "";
    description = "";
  }

  protected void updateDBImage() throws Exception
  {
    // Example: after insert of ("A","P","x") the image holds the same three values and the next
    // UPDATE binds them in its WHERE clause.
    if (currentDBImage==null) currentDBImage = new DBImage();
    currentDBImage.applicationId = applicationId ;
    currentDBImage.dBLevel = dBLevel ;
    currentDBImage.description = description ;
    // updateTransactionImage only fills an empty transaction image, so the rollback point keeps
    // the state from the first image taken in the transaction.
    updateTransactionImage();
  }

  private void autoUpdate() throws Exception
  {
    if (underConstruction) return;
    // A change on a deleted object fails here instead of writing.
    if (deleted) throw new InvalidStateException("ApplicationDBLevel is deleted!");
    dirty = true;
    // With deferred updates the transaction saves later; otherwise the row is written at once
    // unless set() is holding updates.
    if (!deferUpdate()) if (!holdUpdate) save();
  }

  // Slaat de persistentie op indien dat nog niet is gedaan.
  public void assureStorage() throws Exception
  {
    // Only acts on objects that are neither stored nor registered for a deferred save. holdUpdate
    // is cleared so the insert happens even inside set(), and then restored.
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
    // A second delete is a no-op.
    if (deleted) return;
    // An unstored object has no row, so it is only flagged deleted.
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
      // The object is stored here, so the getters do not insert.
      ApplicationDBLevelPK key = new ApplicationDBLevelPK();
      key.setApplicationId(getApplicationId());
      key.setDBLevel(getDBLevel());

      ((ApplicationDBLevelManager_Impl)ApplicationDBLevelManager_Impl.getInstance(dbd))
          .removeByPrimaryKey(key);
    }
    // From now on setters and save throw InvalidStateException.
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
    relationalCache = null;
    ResultSet rs = null;
    try
    {
      // The manager returns a cursor positioned on the row or throws FinderException, which is
      // reported as deletion by another user.
      rs = ((ApplicationDBLevelManager_Impl)ApplicationDBLevelManager_Impl.getInstance(dbd))
                                        .getResultSet((ApplicationDBLevelPK)getPrimaryKey());
      // loadData resets the fields, so local changes not written by the save above are lost.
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
        // The result set is closed in every case; a close failure is only logged so it cannot hide
        // the outcome of the reload.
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
    // Computed once from the DB id and applicationId and dBLevel; the same text is the manager's cache key.
    if (hashCode==0)
    {
      try
      {
        // Example: DB id 2, applicationId "A", dBLevel "P" gives the hash of "-875715441_2AP". The
        // value is not recomputed when the key fields change later.
        hashCode = new String("-875715441_"+dbd.getDBId()+applicationId+dBLevel).hashCode();
      }
      catch (Exception e)
      {
        throw new RuntimeException(e.getMessage());
      }
    }
    return hashCode;
  }

  public ApplicationDBLevelDataBean getDataBean() throws Exception
  {
    return getDataBean(null);
  }

  public ApplicationDBLevelDataBean getApplicationDBLevelDataBean() throws Exception
  {
    return getDataBean(null);
  }

  /**
   * Reading the key fields for the bean can insert an unstored object.
   */
  private ApplicationDBLevelDataBean getDataBean(ApplicationDBLevelDataBean bean) throws Exception
  {
    if (bean==null) bean = new ApplicationDBLevelDataBean();
    bean.setApplicationId(getApplicationId());
    bean.setDBLevel(getDBLevel());
    bean.setDescription(getDescription());
    return bean;
  }

  public boolean equals(Object object)
  {
    try
    {
      // Equal means same key, same exact class and same DB id.
      if (object==null || !(object instanceof ApplicationDBLevel_Impl)) return false;
      // The null branches below compare through the getters, which never return null for this
      // class.
      ApplicationDBLevel_Impl bo = (ApplicationDBLevel_Impl)object;
      if (bo.getApplicationId()==null)
      {
        if (getApplicationId()!=null) return false;
      }
      else if (!bo.getApplicationId().equals(getApplicationId())) return false;
      if (bo.getDBLevel()==null)
      {
        if (getDBLevel()!=null) return false;
      }
      else if (!bo.getDBLevel().equals(getDBLevel())) return false;
      // A subclass instance with the same key is not equal, since the exact runtime classes must
      // match.
      if (bo.getClass()!=this.getClass()) return false;
      // Key and class match but a different DB id falls through to false.
      if (bo.getDBId()==getDBId()) return true;
    }
    catch (Exception e)
    {
      throw new RuntimeException(e.getMessage());
    }
    return false;
  }

  public void update(ApplicationDBLevelDataBean bean) throws Exception
  {
    set(bean);
  }

  /**
   * preSet runs first so an inactive transaction fails before any field changes; the previous
   * holdUpdate is restored in finally, so a nested call keeps its own hold. Example: a bean
   * changing all three fields produces one UPDATE instead of three.
   */
  public void set(ApplicationDBLevelDataBean bean) throws Exception
  {
    // holdUpdate makes each setter only mark dirty, so the single autoUpdate below writes all.
    preSet();
    boolean pre = holdUpdate;
    try
    {
      holdUpdate = true;
      setApplicationId(bean.getApplicationId());
      setDBLevel(bean.getDBLevel());
      setDescription(bean.getDescription());

    }
    catch (Exception e)
    {
      throw e;
    }

    finally
    {
      holdUpdate = pre;
    }
    // The single write for all changed fields; it is skipped when the caller itself holds updates.
    autoUpdate();
  }


  public void save() throws Exception
  {
    // Saving a deleted object is refused.
    if (deleted) throw new InvalidStateException(-1, "ApplicationDBLevel is deleted!");
    if (!stored) insert();
    else if (dirty) update();
    // Cleared so a later change can register a deferred save again.
    updateDefered = false;
  }

  private void update() throws Exception
  {
    ConnectionProvider provider = getConnectionProvider();
    DBMapping mapping = provider.getDBMapping();
    DBConnection dbc;
    // Inside an AtomicDBTransaction the transaction supplies the connection, so the UPDATE belongs
    // to that transaction.
    if (provider instanceof AtomicDBTransaction)
    {
      dbc = ((AtomicDBTransaction)provider).getConnectionForUpdate(this);
    }
    else
    {
      dbc = provider.getConnection();
    }
    DBImage image = currentDBImage;
    StringBuffer key = new StringBuffer("nl.quarara.dwh.db.ApplicationDBLevel.save");
    try {
      PreparedStatement prep = dbc.getPreparedStatement(key.toString());
      // The prepared statement is cached on the connection under the key and only built the first
      // time.
      if (prep==null)
      {
        prep = dbc.getPreparedStatement(key.toString(),
                                " UPDATE "
                                      + provider.getPrefix()
                                      + pmd.getTableName(provider)
                                      + " SET "
                                      + pmd.getFieldName("ApplicationId",provider)
                                     + " = ? , "
                                      + pmd.getFieldName("DBLevel",provider)
                                     + " = ? , "
                                      + pmd.getFieldName("Description",provider)
                                     + " = ?  WHERE "
                                      + pmd.getFieldName("ApplicationId",provider)
                                     + " = ?  AND  "
                                      + pmd.getFieldName("DBLevel",provider)
                                     + " = ?  AND  "
                                      + pmd.getFieldName("Description",provider)
                                     + " = ? ");
      }
      int parmIndex = 1;
      // Parameters 1 to 3 are the new values for the SET clause.
      prep.setObject(parmIndex++, this.applicationId, mapping.getJDBCTypeFor("String"));
      prep.setObject(parmIndex++, this.dBLevel, mapping.getJDBCTypeFor("String"));
      prep.setObject(parmIndex++, this.description, mapping.getJDBCTypeFor("String"));
      // The WHERE clause matches the values in currentDBImage (optimistic check).
      prep.setObject(parmIndex++, image.applicationId, mapping.getJDBCTypeFor("String"));
      prep.setObject(parmIndex++, image.dBLevel, mapping.getJDBCTypeFor("String"));
      prep.setObject(parmIndex++, image.description, mapping.getJDBCTypeFor("String"));

      int n = prep.executeUpdate();
      // No row matched the image: rollback(true) restores fields and image from the transaction
      // image before the conflict is reported. Example: image description "x", another user stored
      // "y"; WHERE Description = 'x' matches 0 rows.
      if (n==0)
      {
        rollback(true);
        throw new UpdateException("ApplicationDBLevel modified by other user!",this);
      }
      // The image now equals the row, so the next UPDATE checks against these values.
      updateDBImage();
      dirty = false;
      stored = true;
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
      // The connection is returned on success and on failure.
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

    // Set before executing the statement so the snapshot taken by updateDBImage records the object
    // as stored; reset on every failure below.
    stored = true;
    try {
      PreparedStatement prep = dbc.getPreparedStatement("nl.quarara.dwh.db.ApplicationDBLevel.insert");
      if (prep==null)
      {
        prep = dbc.getPreparedStatement("nl.quarara.dwh.db.ApplicationDBLevel.insert",
                                "INSERT INTO "
                                      + provider.getPrefix()
                                      + pmd.getTableName(provider)
                                      + " ( "
                                      + pmd.getFieldName("ApplicationId",provider)
                                      +", " + pmd.getFieldName("DBLevel",provider)
                                      +", " + pmd.getFieldName("Description",provider)
                                      +") VALUES (?,?,?)");
      }
      prep.setObject(1, this.applicationId, mapping.getJDBCTypeFor("String"));
      prep.setObject(2, this.dBLevel, mapping.getJDBCTypeFor("String"));
      prep.setObject(3, this.description, mapping.getJDBCTypeFor("String"));
      prep.executeUpdate();
      updateDBImage();
      // The transaction began without the row, so its rollback undoes the insert.
      if (provider instanceof AtomicDBTransaction)
      {
        // updateDBImage has just created transactionImage for an AtomicDBTransaction provider, so
        // it is not null here.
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
    if (underConstruction) return;
    // Throws when an AtomicDBTransaction is set but not active, before any field changes.
    validateProvider();
    // Taken before the field changes so the WHERE clause of the next UPDATE holds the old row
    // values.
    if (currentDBImage==null && stored) updateDBImage();
    dirty = true;
  }


  private void validateProvider() throws Exception
  {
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

  /**
   * forse overwrites an existing snapshot; commit uses it so the committed state becomes the new
   * rollback point. Nothing is recorded for providers that are not AtomicDBTransaction.
   */
  protected void updateTransactionImage(boolean forse) throws Exception
  {
    ConnectionProvider provider = getConnectionProvider();
    if ((transactionImage==null || forse) && provider instanceof AtomicDBTransaction)
    {
      if (transactionImage==null) transactionImage = new TransactionImage();
      if (transactionImage.dbImage==null) transactionImage.dbImage = new DBImage();
      transactionImage.dbImage.applicationId = currentDBImage.applicationId ;
      transactionImage.dbImage.dBLevel = currentDBImage.dBLevel ;
      transactionImage.dbImage.description = currentDBImage.description ;
      transactionImage.stored = stored;
      transactionImage.deleted = deleted;
    }
  }

  /**
   * includeBOFields true also reverts the in-memory fields; false only resets the DB image and
   * flags.
   */
  public void rollback(boolean includeBOFields) throws Exception
  {
    if (relationalCache!=null) relationalCache.clear();
    updateDefered = false;
    // Without a transaction image only a delete joined the transaction: that is undone.
    if (transactionImage==null)
    {
      deleted = false;
      participatingInTransaction = false;
      return;
    }
    currentDBImage.applicationId = transactionImage.dbImage.applicationId ;
    currentDBImage.dBLevel = transactionImage.dbImage.dBLevel ;
    currentDBImage.description = transactionImage.dbImage.description ;

    if (includeBOFields)
    {
      applicationId = transactionImage.dbImage.applicationId ;
      dBLevel = transactionImage.dbImage.dBLevel ;
      description = transactionImage.dbImage.description ;

    }
    stored = transactionImage.stored;
    deleted = transactionImage.deleted;
    participatingInTransaction = false;
    // An object that was unstored before the transaction leaves the cache so it is not found
    // again.
    if (!stored) DBPersistenceManager.removeFromCache(this);
  }

  public void commit() throws Exception
  {
    // A deleted object leaves the cache; any other object gets its committed state as the new
    // rollback point.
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

  /**
   * Returns false when deferral is off or the provider is not an AtomicDBTransaction, so
   * autoUpdate saves at once. Registration happens only once until save, commit or rollback clears
   * updateDefered.
   */
  protected boolean deferUpdate() throws Exception
  {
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
    // Lets callers tell an absent relation from one cached as null, which getCachedRelationObject
    // cannot.
    return (relationalCache==null) ? false : relationalCache.containsKey(relation);
  }

  public Object addCachedRelationObject(String relation, Object object)
  {
    // With relation caching off the object is returned without storing it.
    if (!cacheRelations) return object;
    if (relationalCache==null) relationalCache = new HashMap();
    // ArrayListImpl values go through fixate() before they are stored.
    if (object instanceof ArrayListImpl) ((ArrayListImpl)object).fixate();
    relationalCache.put(relation, object);
    return object;
  }

  protected Object getCachedRelationObject(String relation)
  {
    if (relationalCache==null) return null;
    Object o = relationalCache.get(relation);
    // Negeer verwijderde objecten.
    if (o instanceof BusinessObject_Impl)
    {
      // A deleted related object is reported as absent.
      return (((BusinessObject_Impl)o).isDeleted()) ? null : o;
    }
    else if (o instanceof ArrayListImpl)
    {
      // Works on a base copy, so the cached list is left unchanged.
      ArrayList list = ((ArrayListImpl)o).getBaseCopy();
      for (int x = 0; x < list.size(); x++)
      {
        // x-- keeps the index on the element that moved into the removed slot. Example: [a,
        // b(deleted), c] removes b at x=1, x becomes 0, and the next step checks c at index 1.
        if (((BusinessObject_Impl)list.get(x)).isDeleted()) list.remove(x--);
      }
      return list ;
    }
    return o;

  }

  public void clearCachedRelation(String relation)
  {
    if (relationalCache != null) relationalCache.remove(relation);
  }

  /**
   * Plain holder for the three column values of one row state.
   */
  private static final class DBImage implements Serializable
  {
    private String applicationId;
    private String dBLevel;
    private String description;

  }

  /**
   * Rollback point used by rollback and updated by commit.
   */
  private static final class TransactionImage implements Serializable
  {
    private DBImage dbImage;
    boolean stored;
    boolean deleted;
  }
}
