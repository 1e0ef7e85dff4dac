/*
 * Persists one named setting, a name and a value keyed by the name, as a table row, through a
 * connection provider looked up from the object's DBData. Setters mark the object dirty and save
 * at once, unless it is under construction, holds updates, or is deferred to an
 * AtomicDBTransaction. save either inserts the row or updates it optimistically: the WHERE clause
 * matches the values last known to be in the database. Inside an AtomicDBTransaction the object
 * registers as a listener and keeps a snapshot of its starting state, which the transaction's
 * commit and rollback callbacks use.
 */
package nl.quarara.dwh.db.impl;

import java.io.Serializable;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;

import nl.quarara.dwh.db.ApplicationSetting;
import nl.quarara.dwh.db.ApplicationSettingDataBean;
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
 <br>The managing manager-container for this BO is ApplicationSettingManager.
**/
public class ApplicationSetting_Impl implements ApplicationSetting
                                               ,BusinessObject_Impl
                                               ,DBTransactionListener
{
  
  private static final String APPLICATION = "dwh";
  /**
   * Shared by every instance; it supplies the table and column names for the active provider.
   */
  private static final PersistenceMetaData pmd = PersistenceMetaDataApplicationSetting.getInstance();
  private static final AttributeAccessor generalAccessor = new AttributeAccessor();
  
  protected static final boolean verbose = Log.debug();
  protected static final DOMImplementation domImplementation = DBConfig.getDOMImplementation();
  protected static final boolean autoUpdate = true;
  protected static final boolean cacheRelations = DBConfig.getCacheObjectRelations();
  /**
   * When true and the provider is an AtomicDBTransaction, setters register the object with the
   * transaction instead of writing at once.
   */
  protected static final boolean deferUpdates = DBConfig.getDeferUpdates();
  
  /**
   * True once the object is registered with the transaction for a deferred save. save, commit,
   * rollback and delete clear it.
   */
  protected boolean updateDefered;
  /**
   * While true, autoUpdate marks the object dirty but does not save; set() uses this to write both
   * fields in one statement.
   */
  protected boolean holdUpdate;
  protected boolean dirty;
  /**
   * True when a row exists, or when an insert is in progress and has not yet failed.
   */
  protected boolean stored;
  protected boolean deleted;
  /**
   * Suppresses preSet and autoUpdate, so the constructor's setters neither validate the
   * transaction nor write.
   */
  protected boolean underConstruction;
  /**
   * True after the object has registered itself as a listener on the current AtomicDBTransaction;
   * it keeps the object from registering twice.
   */
  protected boolean participatingInTransaction;
  /**
   * Zero means not yet computed; see hashCode().
   */
  protected int hashCode;
  protected transient HashMap relationalCache;
  
  /**
   * Created only when the provider is an AtomicDBTransaction. It holds the DB image and the stored
   * and deleted flags as they were when the object joined the transaction.
   */
  private TransactionImage transactionImage;
  /**
   * The last values known to be in the row. update() uses them as the WHERE criteria.
   */
  private DBImage currentDBImage;
  
  protected DBData dbd;
  protected String name ;
  protected String value ;
  
  // Constructor(s)
  
  protected ApplicationSetting_Impl() throws Exception
  {
    // Under current (default) DB.
    this(DBData.getDefaultDBData(APPLICATION));
  }
  
  protected ApplicationSetting_Impl(DBData _dbd) throws Exception
  {
    dbd = _dbd;
    initializeTheImplementationClass();
  }
  
  protected ApplicationSetting_Impl(DBData _dbd
                            ,String _name) throws Exception
  {
    dbd = _dbd;
    initializeTheImplementationClass();
    
    try
    {
      underConstruction = true;
      // Nothing is written here. The first later getName call, via assureStorage, inserts the row
      // unless updates are deferred.
      setName(_name);
    }
    finally
    {
      underConstruction = false;
    }
    
  }
  
  protected ApplicationSetting_Impl(DBData _dbd
                           ,ApplicationSettingDataBean bean) throws Exception
  {
    dbd = _dbd;
    // Compares the exact class name, so a subclass of the bean is rejected too.
    if (!(bean.getClass().getName().equals("nl.quarara.dwh.db.ApplicationSettingDataBean")))
    {
      throw new IllegalArgumentException("JSQL: Tried to instantiate ApplicationSetting with "
                                 + bean.getClass().getName()
                                 + "!! Use nl.quarara.dwh.db.ApplicationSettingDataBean instead !");
    }
    initializeTheImplementationClass();
    try
    {
      underConstruction = true;
      setName(bean.getName());
      setValue(bean.getValue());
      
    }
    finally
    {
      underConstruction = false;
    }
    
   }
  
  /* This constructor is called when the Business Object is instantiated from a data cursor. */
  public ApplicationSetting_Impl(DBData _dbd, ResultSet rs) throws Exception
  {
    dbd = _dbd;
    loadData(rs);
    // Set after loading because the row came from the database. It also keeps a later getName from
    // inserting a duplicate.
    stored = true;
  }
  
  public void loadData(ResultSet rs) throws Exception
  {
    // Resets both fields first. A SQL NULL column then leaves the field null, because getString
    // returns null for it.
    initializeTheImplementationClass();
    ConnectionProvider provider = getConnectionProvider();
    name = rs.getString(pmd.getFieldName("Name",provider));
    value = rs.getString(pmd.getFieldName("Value",provider));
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
   * The key is the name, so asking for it can trigger the lazy insert described in getName.
   */
  public Object getPrimaryKey() throws Exception {
    return getName();
  }
  
  
  
  public String getName() throws Exception
  {
    // Reading the name of an object that is not stored and not deferred saves it first, which
    // inserts the row.
    assureStorage();
    return name;
  }
  
  /**
   * Unlike getName, this never triggers storage.
   */
  public String getValue() throws Exception
  {
    return value;
  }
  
  public void setName(String _name) throws Exception
  {
    // A null is stored as an empty string, so setting null on an empty name is a no-op.
    if (_name==null) _name = "";
    // On an unstored object outside construction, this getName call first inserts the row under
    // the old name. The new name is then written by an UPDATE.
    if (_name.equals(getName())) return;
    // Must run before the assignment: for a stored object it captures the old values in the DB
    // image, so the UPDATE's WHERE still finds the row.
    preSet();
    name = _name ;
    autoUpdate();
    
  }
  
  public void setValue(String _value) throws Exception
  {
    if (_value==null) _value = "";
    if (_value.equals(getValue())) return;
    preSet();
    value = _value ;
    autoUpdate();
    
  }
  
  
  
  
  
  
  // Resets the fields to their default values.
  private void initializeTheImplementationClass() throws Exception
  {
    name = "";
    value = "";
  }
  
  
  
  
  
  protected void updateDBImage() throws Exception
  {
    if (currentDBImage==null) currentDBImage = new DBImage();
    currentDBImage.name = name ;
    currentDBImage.value = value ;
    // Only the first call within a transaction takes the snapshot (see updateTransactionImage).
    updateTransactionImage();
  }
  
  private void autoUpdate() throws Exception
  {
    if (underConstruction) return;
    if (deleted) throw new InvalidStateException("ApplicationSetting is deleted!");
    dirty = true;
    // A deferred object leaves the write to the transaction. A held update leaves it to the
    // caller, as set() does.
    if (!deferUpdate()) if (!holdUpdate) save();
  }
  
  // Slaat de persistentie op indien dat nog niet is gedaan.
  public void assureStorage() throws Exception
  {
    if (!stored && !updateDefered)
    {
      // holdUpdate is cleared for the call so that a pending insert happens even in the middle of
      // set(), then restored.
      boolean pre = holdUpdate;
      holdUpdate = false;
      autoUpdate();
      holdUpdate = pre;
    }
  }
  
  public void delete() throws Exception
  {
    if (deleted) return;
    // An object that never reached the database is only flagged deleted, and nothing is removed.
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
      ((ApplicationSettingManager_Impl)ApplicationSettingManager_Impl.getInstance(dbd))
          .removeByPrimaryKey(getName());
    }
    // From here on, save and every setter that changes a value throw InvalidStateException.
    deleted = true;
  }
  
  /**
   * Throws InvalidStateException from save when the object is deleted, and DeletedException when
   * the row is gone.
   */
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
      // update() has already reverted the fields through rollback(true) before throwing, so the
      // reload starts clean.
      dirty = false;
    }
    // Relations may point at stale objects after a reload, so they are dropped.
    relationalCache = null;
    ResultSet rs = null;
    try
    {
      rs = ((ApplicationSettingManager_Impl)ApplicationSettingManager_Impl.getInstance(dbd))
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
    if (hashCode==0)
    {
      try
      {
        // Computed once from the DB id and the current name. Renaming later does not change it.
        // For example, DB id 3 and name "x" hash the string "1455708371_3x". A result of exactly 0
        // is recomputed on each call.
        hashCode = new String("1455708371_"+dbd.getDBId()+name).hashCode();
      }
      catch (Exception e)
      {
        throw new RuntimeException(e.getMessage());
      }
    }
    return hashCode;
  }
  
  
  
  public ApplicationSettingDataBean getDataBean() throws Exception
  {
    return getDataBean(null);
  }
  
  public ApplicationSettingDataBean getApplicationSettingDataBean() throws Exception
  {
    return getDataBean(null);
  }
  
  /**
   * Filled through the getters, so an unstored object may be inserted by getName.
   */
  private ApplicationSettingDataBean getDataBean(ApplicationSettingDataBean bean) throws Exception
  {
    if (bean==null) bean = new ApplicationSettingDataBean();
    bean.setName(getName());
    bean.setValue(getValue());
    return bean;
  }
  
  /**
   * Both getName calls can insert unstored rows. Exceptions become RuntimeException.
   */
  public boolean equals(Object object)
  {
    try
    {
      if (object==null || !(object instanceof ApplicationSetting_Impl)) return false;
      ApplicationSetting_Impl bo = (ApplicationSetting_Impl)object;
      if (bo.getName()==null)
      {
        if (getName()!=null) return false;
      }
      else if (!bo.getName().equals(getName())) return false;
      // Names are compared before classes, so a subclass instance with the same name still returns
      // false here.
      if (bo.getClass()!=this.getClass()) return false; 
      if (bo.getDBId()==getDBId()) return true;
    }
    catch (Exception e)
    {
      throw new RuntimeException(e.getMessage());
    }
    return false;
  }
  
  public void update(ApplicationSettingDataBean bean) throws Exception
  {
    set(bean);
  }
  
  public void set(ApplicationSettingDataBean bean) throws Exception
  {
    // Validates the transaction and captures the old DB image once, before either field changes.
    preSet();
    boolean pre = holdUpdate;
    try
    {
      // Holds updates so the two setters do not each save. The single autoUpdate below writes them
      // together, even when neither value changed.
      holdUpdate = true;
      setName(bean.getName());
      setValue(bean.getValue());
      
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
   * An object that is stored but not dirty causes no statement, yet its deferred flag is still
   * cleared.
   */
  public void save() throws Exception
  {
    if (deleted) throw new InvalidStateException(-1, "ApplicationSetting is deleted!");
    if (!stored) insert();
    else if (dirty) update();
    updateDefered = false;
  }
  
  /**
   * Optimistic update: parameters 1 and 2 are the new values, and 3 and 4 are the DB image. A
   * concurrent change or deletion leaves no matching row.
   */
  private void update() throws Exception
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
    // Not null for a stored object, because preSet or loadData has filled it.
    DBImage image = currentDBImage;
    StringBuffer key = new StringBuffer("nl.quarara.dwh.db.ApplicationSetting.save");
    try {
      // The prepared statement is cached on the connection under this key, so the SQL is built
      // only on first use per connection.
      PreparedStatement prep = dbc.getPreparedStatement(key.toString());
      if (prep==null)
      {
        prep = dbc.getPreparedStatement(key.toString(), 
                                " UPDATE "
                                      + provider.getPrefix()
                                      + pmd.getTableName(provider)
                                      + " SET "
                                      + pmd.getFieldName("Name",provider)
                                     + " = ? , "
                                      + pmd.getFieldName("Value",provider)
                                     + " = ?  WHERE "
                                      + pmd.getFieldName("Name",provider)
                                     + " = ?  AND  "
                                      + pmd.getFieldName("Value",provider)
                                     + " = ? ");
      }
      int parmIndex = 1;
      prep.setObject(parmIndex++, this.name, mapping.getJDBCTypeFor("String"));
      prep.setObject(parmIndex++, this.value, mapping.getJDBCTypeFor("String"));
      prep.setObject(parmIndex++, image.name, mapping.getJDBCTypeFor("String"));
      prep.setObject(parmIndex++, image.value, mapping.getJDBCTypeFor("String"));
      
      int n = prep.executeUpdate();
      // Zero rows means the row no longer holds the old values. The fields are reverted to the
      // transaction snapshot before the error is raised.
      if (n==0)
      {
        rollback(true);
        throw new UpdateException("ApplicationSetting modified by other user!",this);
      }
      // The new values become the WHERE criteria for the next update.
      updateDBImage();
      dirty = false;
      stored = true;
      // Registers once so that the transaction calls commit or rollback on this object.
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
    
    // Set before the write; every failure path below resets it, so a later save tries the insert
    // again.
    stored = true;
    try {
      PreparedStatement prep = dbc.getPreparedStatement("nl.quarara.dwh.db.ApplicationSetting.insert");
      if (prep==null)
      {
        prep = dbc.getPreparedStatement("nl.quarara.dwh.db.ApplicationSetting.insert", 
                                "INSERT INTO "
                                      + provider.getPrefix()
                                      + pmd.getTableName(provider)
                                      + " ( "
                                      + pmd.getFieldName("Name",provider) 
                                      +", " + pmd.getFieldName("Value",provider) 
                                      +") VALUES (?,?)");
      }
      prep.setObject(1, this.name, mapping.getJDBCTypeFor("String"));
      prep.setObject(2, this.value, mapping.getJDBCTypeFor("String"));
      prep.executeUpdate();
      updateDBImage();
      // The transaction began without the row, so its rollback undoes the insert.
      if (provider instanceof AtomicDBTransaction)
      {
        // The snapshot was just taken with stored already true. Forcing false makes rollback mark
        // the object unstored and drop it from the cache.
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
    // Does nothing during construction. Otherwise it rejects changes outside an active transaction
    // and marks the object dirty.
    if (underConstruction) return;
    validateProvider();
    if (currentDBImage==null && stored) updateDBImage();
    dirty = true;
  }
  
  
  private void validateProvider() throws Exception
  {
    ConnectionProvider provider = getConnectionProvider();
    
    // A transaction that exists but is not active is an error. A plain non-transactional provider
    // passes.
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
   * Without force, only the first snapshot in a transaction is kept, so it reflects the state at
   * entry. commit forces a refresh so that the next transaction starts from the committed values.
   */
  protected void updateTransactionImage(boolean forse) throws Exception
  {
    ConnectionProvider provider = getConnectionProvider();
    if ((transactionImage==null || forse) && provider instanceof AtomicDBTransaction)
    {
      if (transactionImage==null) transactionImage = new TransactionImage();
      if (transactionImage.dbImage==null) transactionImage.dbImage = new DBImage();
      transactionImage.dbImage.name = currentDBImage.name ;
      transactionImage.dbImage.value = currentDBImage.value ;
      transactionImage.stored = stored;
      transactionImage.deleted = deleted;
    }
  }
  
  /**
   * includeBOFields false restores only the DB image, so unsaved edits in the fields survive. true
   * also reverts the fields, as update() does on a conflict.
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
    currentDBImage.name = transactionImage.dbImage.name ;
    currentDBImage.value = transactionImage.dbImage.value ;
    
    if (includeBOFields)
    {
      name = transactionImage.dbImage.name ;
      value = transactionImage.dbImage.value ;
      
    }
    stored = transactionImage.stored;
    deleted = transactionImage.deleted;
    participatingInTransaction = false;
    // An undone insert leaves the object unstored, so it must no longer be served from the cache.
    if (!stored) DBPersistenceManager.removeFromCache(this);
  }
  
  /**
   * Called by the transaction. A deleted object leaves the cache. Otherwise the snapshot becomes
   * the committed state.
   */
  public void commit() throws Exception
  {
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
   * Returns true while the save is left to the transaction. Without an AtomicDBTransaction, or
   * with deferring off, it always returns false.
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
    return (relationalCache==null) ? false : relationalCache.containsKey(relation); 
  }
  
  public Object addCachedRelationObject(String relation, Object object)
  {
    if (!cacheRelations) return object;
    if (relationalCache==null) relationalCache = new HashMap();
    // Fixated before caching; getCachedRelationObject hands out filtered copies rather than the
    // cached list.
    if (object instanceof ArrayListImpl) ((ArrayListImpl)object).fixate();
    relationalCache.put(relation, object);
    return object;
  }
  
  /**
   * Deleted business objects are hidden. A single deleted object yields null.
   */
  protected Object getCachedRelationObject(String relation)
  {
    if (relationalCache==null) return null; 
    Object o = relationalCache.get(relation);
    // Negeer verwijderde objecten.
    if (o instanceof BusinessObject_Impl)
    {
      return (((BusinessObject_Impl)o).isDeleted()) ? null : o;
    }
    else if (o instanceof ArrayListImpl)
    {
      // Filters a copy, so the cached list keeps every element.
      ArrayList list = ((ArrayListImpl)o).getBaseCopy();
      for (int x = 0; x < list.size(); x++)
      {
        // The x-- keeps the index on the element that moved into the removed slot. For [a, deleted
        // b, c], b is removed and c is checked next at index 1.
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
   * The values last written to or read from the row.
   */
  private static final class DBImage implements Serializable
  {
    private String name;
    private String value;
    
  }
  
  /**
   * The object's database state when it joined the current transaction, restored by rollback.
   */
  private static final class TransactionImage implements Serializable
  {
    private DBImage dbImage;
    boolean stored;
    boolean deleted;
  }
}
