/*
 * Persists one warehouse section row, identified by application id, DB level, action and section
 * number, with a description and a command held as Java-serialized bytes. Each setter compares
 * against the current value and calls preSet to snapshot the row's last known values. It then
 * changes the field and calls autoUpdate, which inserts or updates at once unless the object is
 * under construction, the change is held by set, or the write is deferred to the transaction. An
 * update puts the snapshot in its WHERE clause, so a row changed elsewhere matches nothing and
 * raises an UpdateException. Inside an atomic transaction the object registers as a listener and
 * keeps a transaction image that commit refreshes and rollback restores.
 */
package nl.quarara.dwh.db.impl;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;

import nl.quarara.dwh.db.WarehouseSectionDataBean;
import nl.quarara.jeelog.Log;
import nl.quarara.jsql.DBData;
import nl.quarara.jsql.DBPersistenceManager;
import nl.quarara.jsql.sql.PersistenceMetaData;

/**
 * Acts as both business object and transaction listener; after it registers in delete, update or
 * insert, the transaction calls its commit or rollback.
 */
public class WarehouseSection_Impl implements nl.quarara.dwh.db.WarehouseSection, nl.quarara.jsql.BusinessObject_Impl, nl.quarara.jsql.DBTransactionListener
{
 private static final String				APPLICATION		= "dwh";
 /**
  * Maps the logical attribute names used below to table and column names for each connection
  * provider.
  */
 private static final PersistenceMetaData	pmd				= PersistenceMetaDataWarehouseSection.getInstance();

 private static final nl.quarara.jsql.sql.AttributeAccessor	generalAccessor	= new nl.quarara.jsql.sql.AttributeAccessor();

 protected static final boolean				verbose			= Log.debug();
 protected static final org.w3c.dom.DOMImplementation	domImplementation	= nl.quarara.jsql.DBConfig.getDOMImplementation();
 protected static final boolean				autoUpdate		= true;
 protected static final boolean				cacheRelations	= nl.quarara.jsql.DBConfig.getCacheObjectRelations();
 /**
  * When configured, changes inside an atomic transaction are registered with it instead of being
  * written at once; see deferUpdate.
  */
 protected static final boolean				deferUpdates	= nl.quarara.jsql.DBConfig.getDeferUpdates();

 /**
  * True once this object is registered with the transaction for a deferred write; save, commit and
  * rollback clear it, and assureStorage treats it like a stored row.
  */
 protected boolean							updateDefered;
 /**
  * Set while set runs several setters together, so each change only marks the object dirty and
  * autoUpdate writes once afterwards.
  */
 protected boolean							holdUpdate;
 /**
  * True while in-memory values differ from the row; save issues an UPDATE for a stored object only
  * when this is set.
  */
 protected boolean							dirty;
 /**
  * True when a row for this object is taken to exist; save uses it to choose between insert and
  * update.
  */
 protected boolean							stored;
 protected boolean							deleted;
 /**
  * Set by the value constructors so that setters neither validate, snapshot nor save while
  * defaults are replaced.
  */
 protected boolean							underConstruction;
 /**
  * True after this object was added as a listener to the current atomic transaction, which keeps
  * it from being added twice.
  */
 protected boolean							participatingInTransaction;
 /**
  * Cached hash value; zero means it has not been computed yet.
  */
 protected int								hashCode			= 0;
 protected transient HashMap				relationalCache;

 /**
  * Row values plus the stored and deleted flags as of the first capture or the last commit;
  * rollback restores from it.
  */
 private TransactionImage					transactionImage;
 /**
  * Column values last read from or written to the row; update binds them as the WHERE values, so
  * they must be captured before a field changes.
  */
 private DBImage								currentDBImage;

 protected DBData							dbd;
 protected String							applicationId;
 protected String							dBLevel;
 protected String							action;
 protected int								section;
 protected String							sectionDescription;
 /**
  * Command text as Java-serialized bytes, or null when there is no command.
  */
 protected byte[]							command;

 /**
  * Wraps a row already in the table, so stored is set and no insert follows.
  */
 public WarehouseSection_Impl(DBData _dbd, ResultSet rs) throws Exception
 {
	 dbd = _dbd;
	 loadData(rs);
	 stored = true;
 }

 protected WarehouseSection_Impl() throws Exception
 {
	 // Uses the default database data for the dwh application.
	 this(DBData.getDefaultDBData(APPLICATION));
 }

 protected WarehouseSection_Impl(DBData _dbd) throws Exception
 {
	 this.dbd = _dbd;
	 initializeTheImplementationClass();
 }

 /**
  * Sets the key fields with underConstruction on, so nothing is written yet; the first key getter
  * called afterwards lets assureStorage insert the row unless the write is deferred.
  */
 protected WarehouseSection_Impl(DBData _dbd,String _applicationId,String _dBLevel,String _action,int _section) throws Exception
 {
	 this.dbd = _dbd;
	 initializeTheImplementationClass();

	 try
	 {
		 underConstruction = true;
		 setApplicationId(_applicationId);
		 setDBLevel(_dBLevel);
		 setAction(_action);
		 setSection(_section);
	 }
	 finally
	 {
		 underConstruction = false;
	 }
 }

 protected WarehouseSection_Impl(DBData _dbd, WarehouseSectionDataBean bean) throws Exception
 {
	 dbd = _dbd;
	 // Only the exact data bean class is accepted; a subclass name fails the comparison and raises
	 // an IllegalArgumentException.
	 if (!bean.getClass().getName().equals("nl.quarara.dwh.db.WarehouseSectionDataBean") )
	 {
		 throw new IllegalArgumentException("JSQL: Tried to instantiate WarehouseSection with " + bean.getClass().getName()
				 + "!! Use nl.quarara.dwh.db.WarehouseSectionDataBean instead !");
	 }

	 initializeTheImplementationClass();

	 try
	 {
		 underConstruction = true;
		 setApplicationId(bean.getApplicationId());
		 setDBLevel(bean.getDBLevel());
		 setAction(bean.getAction());
		 setSection(bean.getSection());
		 setSectionDescription(bean.getSectionDescription());
		 setCommand(bean.getCommand());
	 }
	 finally
	 {
		 underConstruction = false;
	 }
 }

/**
 * Loads object data from resultset.</br>
 * Data is interpreted with the dbMapping of the connectionProvider this BusinessObject is related to.
 */
 public void loadData(ResultSet rs) throws Exception
 {
	 // Defaults are set first and then overwritten by the column values.
	 initializeTheImplementationClass();
	 nl.quarara.jsql.sql.ConnectionProvider provider = getConnectionProvider();

	 // Column names come from the metadata for this provider, so the same code reads tables whose
	 // mappings differ.
	 applicationId = rs.getString(pmd.getFieldName("ApplicationId", provider));
	 dBLevel = rs.getString(pmd.getFieldName("DBLevel", provider));
	 action = rs.getString(pmd.getFieldName("Action", provider));
	 section = rs.getInt(pmd.getFieldName("Section", provider));
	 sectionDescription = rs.getString(pmd.getFieldName("SectionDescription", provider));
	 command = rs.getBytes(pmd.getFieldName("Command", provider));

	 // The old image is discarded; the next preSet, or the branch below when a transaction image
	 // is held, takes a fresh one from the loaded values.
	 currentDBImage = null;
	 // Commit and rollback need the DB image while a transaction image is held.
	 if (transactionImage != null)
	 {
	 	updateDBImage();
	 }
 }

/**
 * Get Correct connections provider depending on settling (Locator, current Transaction, etc)
 */
 protected nl.quarara.jsql.sql.ConnectionProvider getConnectionProvider() throws Exception
 {
	 return DBPersistenceManager.getConnectionProvider( dbd);
 }

@Override
 public Object getPrimaryKey() throws Exception
 {
	 // The key holds the four identifying fields; description and command are not part of it.
	 nl.quarara.dwh.db.WarehouseSectionPK key = new nl.quarara.dwh.db.WarehouseSectionPK();

	 key.setApplicationId(getApplicationId());
	 key.setDBLevel(getDBLevel());
	 key.setAction(getAction());
	 key.setSection(getSection());

	 return key;
 }

@Override
 public String getApplicationId() throws Exception
 {
	 // For an object not yet stored, reading a key field first tries to write the row through
	 // assureStorage.
	 assureStorage();
	 return applicationId;
 }

@Override
 public String getDBLevel() throws Exception
 {
	 assureStorage();
	 return dBLevel;
 }

@Override
 public String getAction() throws Exception
 {
	 assureStorage();
	 return action;
 }

@Override
 public int getSection() throws Exception
 {
	 assureStorage();
	 return section;
 }

@Override
 public String getSectionDescription() throws Exception
 {
	 return sectionDescription;
 }

@Override
 public String getCommand() throws Exception
 {
	 // The bytes are deserialized back to the String written by setCommand; a null or empty array
	 // yields null.
	 String obj = null;

	 if (command != null && command.length > 0)
	 {
		 java.io.ByteArrayInputStream bis = new java.io.ByteArrayInputStream(command);
		 java.io.ObjectInputStream in = new java.io.ObjectInputStream(bis);
		 obj = (String) in.readObject();
		 in.close();
	 }

	 return obj;
 }

 public void setApplicationId(String _applicationId) throws Exception
 {
	 // Null is stored as an empty string, so setting null on an empty value changes nothing.
	 if (_applicationId == null)
	 {
		 _applicationId = "";
	 }

	 // Equal values return before preSet, so nothing is marked dirty or written; the getter used
	 // here may itself insert an unstored object.
	 if ( _applicationId.equals(getApplicationId()))
	 {
		 return;
	 }

	 // preSet must run before the field changes so the DB image still holds the row's old key for
	 // the WHERE clause.
	 preSet();
	 this.applicationId = _applicationId;

	 autoUpdate();
 }

 public void setDBLevel(String _dBLevel) throws Exception
 {
	 if (_dBLevel == null)
	 {
		 _dBLevel = "";
	 }

	 if ( _dBLevel.equals(getDBLevel()))
	 {
		 return;
	 }

	 preSet();
	 this.dBLevel = _dBLevel;

	 autoUpdate();
 }

 public void setAction(String _action) throws Exception
 {
	 if (_action == null)
	 {
		 _action = "";
	 }

	 if ( _action.equals(getAction()))
	 {
		 return;
	 }

	 preSet();
	 this.action = _action;

	 autoUpdate();
 }

 /**
  * Follows the string setters without null handling; zero is the default set by initialization.
  */
 public void setSection(int _section) throws Exception
 {
	 if ( _section == getSection())
	 {
		 return;
	 }

	 preSet();
	 this.section = _section;

	 autoUpdate();
 }

@Override
 public void setSectionDescription(String _sectionDescription) throws Exception
 {
	 if (_sectionDescription == null)
	 {
		 _sectionDescription = "";
	 }

	 if ( _sectionDescription.equals(getSectionDescription()))
	 {
		 return;
	 }

	 preSet();
	 this.sectionDescription = _sectionDescription;

	 autoUpdate();
 }

@Override
 public void setCommand(String _command) throws Exception
 {
 // The comparison uses deserialized text, so a null argument matches a null or empty stored array
 // and returns early.
 if ( _command == null ? getCommand() == null : _command.equals(getCommand()))
 {
		return;
	}

	preSet();
	if (_command == null)
	{
		this.command = null;
	}
	else
	{
		// The String is Java-serialized to bytes; getCommand reverses this with an
		// ObjectInputStream.
		java.io.ByteArrayOutputStream bos = new java.io.ByteArrayOutputStream();
		java.io.ObjectOutputStream out = new java.io.ObjectOutputStream(bos);
		out.writeObject(_command);
		out.flush();
		out.close();

		this.command = bos.toByteArray();
	}

	autoUpdate();
}

 /**
  * Resets every field except command, which keeps its current value and so is null for a new
  * object.
  */
 private void initializeTheImplementationClass() throws Exception
 {
	 applicationId = "";
	 dBLevel = "";
	 action = "";
	 section = 0;
	 sectionDescription = "";
 }

 /**
  * Copies the working fields into the DB image, creating it on first use, then lets
  * updateTransactionImage take a transaction image if none exists yet. The command array is shared
  * by reference; setCommand replaces it instead of changing it, so the image keeps the old bytes.
  */
 protected void updateDBImage() throws Exception
 {
	 if (currentDBImage == null)
	 {
		 currentDBImage = new DBImage();
	 }

	 currentDBImage.applicationId = applicationId;
	 currentDBImage.dBLevel = dBLevel;
	 currentDBImage.action = action;
	 currentDBImage.section = section;
	 currentDBImage.sectionDescription = sectionDescription;
	 currentDBImage.command = command;

	 updateTransactionImage();
 }

 /**
  * Write trigger after each change: skipped while under construction, refused for a deleted
  * object, otherwise marks dirty and saves at once unless deferUpdate hands the write to the
  * transaction or set holds it.
  */
 private void autoUpdate() throws Exception
 {
	 if (underConstruction)
	 {
		 return;
	 }

	 if ( deleted )
	 {
		 throw new nl.quarara.jsql.exception.InvalidStateException("WarehouseSection is deleted!");
	 }

	 dirty = true;

	 if (!deferUpdate())
	 {
		 if (!holdUpdate)
		 {
			 save();
		 }
	 }
 }

 @Override
 public void assureStorage() throws Exception
 {
	 // Returns when a row exists or a deferred write is pending; otherwise holdUpdate is cleared
	 // for the call so the insert happens even inside set, and is then restored.
	 if (stored || updateDefered)
	 {
		 return;
	 }

	 boolean pre = holdUpdate;
	 holdUpdate = false;
	 autoUpdate();
	 holdUpdate = pre;
 }

@Override
 public void delete() throws Exception
 {
	 if (deleted)
	 {
		 return;
	 }

	 // Only a stored row needs removing from the table; an unstored object is just flagged.
	 if (stored)
	 {
		 nl.quarara.jsql.sql.ConnectionProvider provider = getConnectionProvider();
		 // Registering before the removal lets the transaction call rollback, which clears deleted
		 // again when no transaction image is held.
		 if ( !participatingInTransaction )
		 {
			 if (provider instanceof nl.quarara.jsql.AtomicDBTransaction)
			 {
				 ((nl.quarara.jsql.AtomicDBTransaction) provider).addListener(this);
				 participatingInTransaction = true;
				 // A pending deferred write is dropped because the row is being removed, not
				 // written.
				 updateDefered = false;
			 }
		 }

		 nl.quarara.dwh.db.WarehouseSectionPK key = new nl.quarara.dwh.db.WarehouseSectionPK();
		 key.setApplicationId(getApplicationId());
		 key.setDBLevel(getDBLevel());
		 key.setAction(getAction());
		 key.setSection(getSection());
		 ((WarehouseSectionManager_Impl)WarehouseSectionManager_Impl.getInstance(dbd)).removeByPrimaryKey(key);
	 }

	 // From here autoUpdate and save throw InvalidStateException for this object.
	 deleted = true;
 }

 @Override
 public void refreshData() throws Exception
 {
	 // Pending changes are written first so the reload does not discard them. A missing row is
	 // reported as deleted by another user.
	 // A change that conflicts with another user's is dropped for the reloaded row.
	 try
	 {
	 	save();
	 }
	 catch (nl.quarara.jsql.exception.UpdateException e)
	 {
	 	dirty = false;
	 }
	 // Cached relations are dropped so they are fetched again for the reloaded row.
	 relationalCache = null;
	 ResultSet rs = null;

	 try
	 {
		 rs = ((WarehouseSectionManager_Impl)WarehouseSectionManager_Impl.getInstance(dbd)).getResultSet((nl.quarara.dwh.db.WarehouseSectionPK)getPrimaryKey());
		 loadData(rs);
	 }
	 catch(nl.quarara.jsql.exception.FinderException e)
	 {
		 throw new nl.quarara.jsql.exception.DeletedException("Deleted by other user");
	 }
	 finally
	 {
		 if (rs != null)
		 {
			 try
			 {
				 rs.close();
			 }
			 catch(Exception e1)
			 {
				 Log.error(e1.getMessage());
			 }
		 }
	 }
 }

 @Override
 public int hashCode()
 {
	 // Computed once from a fixed prefix, the DB id and the four key fields, then kept; e.g. DB id
	 // 3 with key "A", "P", "ADD", 2 hashes the string "1541209429_3APADD2".
	 if (hashCode == 0)
	 {
		 try
		 {
			 hashCode = new String("1541209429_" + dbd.getDBId() + applicationId + dBLevel + action + section).hashCode();
		 }
		 catch(Exception e)
		 {
			 throw new RuntimeException(e.getMessage());
		 }
	 }
	 return hashCode;
 }

 @Override
 public WarehouseSectionDataBean getDataBean() throws Exception
 {
	 return getDataBean(null);
 }

 @Override
 public WarehouseSectionDataBean getWarehouseSectionDataBean() throws Exception
 {
	 return getDataBean(null);
 }

 /**
  * Fills the given bean, or a new one, through the getters, so command arrives as text and the key
  * getters may trigger assureStorage.
  */
 private WarehouseSectionDataBean getDataBean(WarehouseSectionDataBean bean) throws Exception
 {
	 if (bean == null)
	 {
		 bean = new WarehouseSectionDataBean();
	 }

	 bean.setApplicationId(getApplicationId());
	 bean.setDBLevel(getDBLevel());
	 bean.setAction(getAction());
	 bean.setSection(getSection());
	 bean.setSectionDescription(getSectionDescription());
	 bean.setCommand(getCommand());

	 return bean;
 }

 /**
  * Two objects are equal when the four key fields match, the classes are identical and both have
  * the same DB id; description and command are ignored. Exceptions from the getters are rethrown
  * as RuntimeException.
  */
 @Override
 public boolean equals(Object object)
 {
	 try
	 {
		 if ( object == null || !(object instanceof WarehouseSection_Impl))
		 {
			 return false;
		 }

		 WarehouseSection_Impl bo = (WarehouseSection_Impl) object;

		 if ( bo.getApplicationId() == null )
		 {
			 if ( getApplicationId() != null )
			 {
				 return false;
			 }
		 }
		 else
		 {
			 if (!bo.getApplicationId().equals(getApplicationId()))
			 {
				 return false;
			 }
		 }

		 if ( bo.getDBLevel() == null )
		 {
			 if ( getDBLevel() != null )
			 {
				 return false;
			 }
		 }
		 else
		 {
			 if (!bo.getDBLevel().equals(getDBLevel()))
			 {
				 return false;
			 }
		 }

		 if ( bo.getAction() == null )
		 {
			 if ( getAction() != null )
			 {
				 return false;
			 }
		 }
		 else
		 {
			 if (!bo.getAction().equals(getAction()))
			 {
				 return false;
			 }
		 }

		 if (bo.getSection() != getSection())
		 {
			 return false;
		 }

		 if (!(bo.getClass() == this.getClass()))
		 {
			 return false;
		 }

		 if (bo.getDBId() == getDBId())
		 {
			 return true;
		 }
		 else
		 {
			 return false;
		 }

	 }
	 catch(Exception e)
	 {
		 throw new RuntimeException(e.getMessage());
	 }
 }
 @Override
 public void update(WarehouseSectionDataBean bean) throws Exception
 {
	 set(bean);
 }

 /**
  * preSet runs first so an inactive transaction fails before any field changes. Each setter runs
  * with holdUpdate on, so changes only mark the object dirty; the previous hold is restored even
  * on failure, and one autoUpdate then writes all fields together.
  */
 public void set(WarehouseSectionDataBean bean) throws Exception
 {
	 preSet();
	 boolean pre = holdUpdate;

	 try
	 {
		 holdUpdate = true;
		 setApplicationId(bean.getApplicationId());
		 setDBLevel(bean.getDBLevel());
		 setAction(bean.getAction());
		 setSection(bean.getSection());
		 setSectionDescription(bean.getSectionDescription());
		 setCommand(bean.getCommand());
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
 * Inserts when no row exists; for a stored object it issues an UPDATE only when dirty. In every
 * successful case a pending deferred write counts as done.
 */
@Override
 public void save() throws Exception
 {
 if ( deleted )
 {
		throw new nl.quarara.jsql.exception.InvalidStateException(-1, "WarehouseSection is deleted!");
	}

	if (!stored)
	{
		insert();
	}
	else
	{
		if (dirty)
		{
			update();
		}
	}

	updateDefered = false;
}

 /**
  * Optimistic write: the SET clause takes the working fields and the WHERE clause takes the DB
  * image, so the row matches only if nobody changed it since it was read or last written.
  */
 private void update() throws Exception
 {
	 nl.quarara.jsql.sql.ConnectionProvider provider = getConnectionProvider();
	 nl.quarara.jsql.sql.DBMapping mapping = provider.getDBMapping();
	 nl.quarara.jsql.sql.DBConnection dbc = null;

	 // An atomic transaction supplies the connection for this object; otherwise a connection is
	 // taken from the provider. Both are returned in the finally block.
	 if (provider instanceof nl.quarara.jsql.AtomicDBTransaction)
	 {
		dbc = ((nl.quarara.jsql.AtomicDBTransaction) provider).getConnectionForUpdate(this);
	}
	else
	{
		dbc = provider.getConnection();
	}

	DBImage image = currentDBImage;

	// The statement key ends in 0 or 1 because a null old command needs IS NULL and one parameter
	// fewer, giving 11 placeholders instead of 12.
	StringBuffer key = new StringBuffer("nl.quarara.dwh.db.WarehouseSection.save");

	key.append((image.command == null ? "0" : "1"));

	try
	{
		PreparedStatement prep = dbc.getPreparedStatement(key.toString());

		// The statement is built and cached under that key only when the connection has none yet.
		if (prep == null)
		{
			prep = dbc.getPreparedStatement(key.toString(),
						 	" UPDATE "
						+ provider.getPrefix() +  pmd.getTableName(provider)
						+ " SET "
						+  pmd.getFieldName("ApplicationId", provider) + " = ? "
						+ ", "
						+  pmd.getFieldName("DBLevel", provider) + " = ? "
						+ ", "
						+  pmd.getFieldName("Action", provider) + " = ? "
						+ ", "
						+  pmd.getFieldName("Section", provider) + " = ? "
						+ ", "
						+  pmd.getFieldName("SectionDescription", provider) + " = ? "
						+ ", "
						+  pmd.getFieldName("Command", provider) + " = ? "
						+ " WHERE "
						+  pmd.getFieldName("ApplicationId", provider) + " = ? "
						+ " AND  "
						+  pmd.getFieldName("DBLevel", provider) + " = ? "
						+ " AND  "
						+  pmd.getFieldName("Action", provider) + " = ? "
						+ " AND  "
						+  pmd.getFieldName("Section", provider) + " = ? "
						+ " AND  "
						+  pmd.getFieldName("SectionDescription", provider) + " = ? "
						+ " AND  "
						+  pmd.getFieldName("Command", provider) + ( image.command == null ? " IS NULL" : " = ?")
						);
		}

		// Parameters 1 to 6 carry the new values and 7 onward the old ones from the image.
		int parmIndex = 1;
		prep.setObject(parmIndex++, applicationId, mapping.getJDBCTypeFor("String"));
		prep.setObject(parmIndex++, dBLevel, mapping.getJDBCTypeFor("String"));
		prep.setObject(parmIndex++, action, mapping.getJDBCTypeFor("String"));
		prep.setObject(parmIndex++, new Integer(section), mapping.getJDBCTypeFor("int"));
		prep.setObject(parmIndex++, sectionDescription, mapping.getJDBCTypeFor("String"));

		if (command == null)
		{
			prep.setNull(parmIndex++, mapping.getJDBCTypeFor("byte[]"));
		}
		else
		{
			prep.setObject(parmIndex++, command, mapping.getJDBCTypeFor("byte[]"));
		}

		prep.setObject(parmIndex++, image.applicationId, mapping.getJDBCTypeFor("String"));
		prep.setObject(parmIndex++, image.dBLevel, mapping.getJDBCTypeFor("String"));
		prep.setObject(parmIndex++, image.action, mapping.getJDBCTypeFor("String"));
		prep.setObject(parmIndex++, new Integer(image.section), mapping.getJDBCTypeFor("int"));
		prep.setObject(parmIndex++, image.sectionDescription, mapping.getJDBCTypeFor("String"));
		// No parameter is bound for a null old command, which matches the IS NULL form chosen
		// above.
		if (image.command != null)
		{
			prep.setObject(parmIndex++, image.command, mapping.getJDBCTypeFor("byte[]"));
		}

		int n = prep.executeUpdate();

		// Zero rows means the old values no longer match; rollback(true) restores the fields from
		// the transaction image when one is held, and the caller gets an UpdateException.
		if ( n == 0 )
		{
			rollback(true);
			throw new nl.quarara.jsql.exception.UpdateException( "WarehouseSection modified by other user!", this);
		}

		// The written values become the old values for the next update.
		updateDBImage();

		dirty = false;
		stored = true;

		// Registers with the transaction only once so that its commit or rollback reaches this
		// object.
		if (provider instanceof nl.quarara.jsql.AtomicDBTransaction)
		{
			if (!participatingInTransaction)
			{
				((nl.quarara.jsql.AtomicDBTransaction) provider).addListener(this);
				participatingInTransaction = true;
			}
		}
	}
	catch (Exception e)
	{
		// Exceptions of the library's JSQLException type propagate without a log entry; others are
		// logged first, then rethrown.
		if ( !(e instanceof nl.quarara.jsql.exception.JSQLException) )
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

 private void insert() throws Exception
 {
	 nl.quarara.jsql.sql.ConnectionProvider provider = getConnectionProvider();
	 nl.quarara.jsql.sql.DBMapping mapping = provider.getDBMapping();
	 nl.quarara.jsql.sql.DBConnection dbc = null;

	 if (provider instanceof nl.quarara.jsql.AtomicDBTransaction)
	 {
		dbc = ((nl.quarara.jsql.AtomicDBTransaction) provider).getConnectionForUpdate(this);
	}
	else
	{
		dbc = provider.getConnection();
	}

	 // stored is set before the write so the images taken after it record a row; each failure path
	 // resets it to false so a later save tries the insert again.
	 stored = true;
	try
	{
		// The insert has a fixed shape, so one statement key serves every row.
		PreparedStatement prep = dbc.getPreparedStatement("nl.quarara.dwh.db.WarehouseSection.insert");

		if (prep == null)
		{
			prep = dbc.getPreparedStatement("nl.quarara.dwh.db.WarehouseSection.insert",
						 "INSERT INTO "
						+ provider.getPrefix() +  pmd.getTableName(provider)
						+ " ( "
						+  pmd.getFieldName("ApplicationId", provider)
						+ ", "
						+  pmd.getFieldName("DBLevel", provider)
						+ ", "
						+  pmd.getFieldName("Action", provider)
						+ ", "
						+  pmd.getFieldName("Section", provider)
						+ ", "
						+  pmd.getFieldName("SectionDescription", provider)
						+ ", "
						+  pmd.getFieldName("Command", provider)
						+ ") VALUES (?,?,?,?,?,?)"
						);
			}


			prep.setObject(1, applicationId, mapping.getJDBCTypeFor("String"));
			prep.setObject(2, dBLevel, mapping.getJDBCTypeFor("String"));
			prep.setObject(3, action, mapping.getJDBCTypeFor("String"));
			prep.setObject(4, new Integer(section), mapping.getJDBCTypeFor("int"));
			prep.setObject(5, sectionDescription, mapping.getJDBCTypeFor("String"));

			if (command == null)
			{
				// A null command is bound as SQL NULL of the mapped byte[] type.
				prep.setNull(6, mapping.getJDBCTypeFor("byte[]"));
			}
			else
			{
				prep.setObject(6, command, mapping.getJDBCTypeFor("byte[]"));
			}

			prep.executeUpdate();

			// Inside an atomic transaction this also creates the transaction image that the next
			// line relies on.
			updateDBImage();
			// The transaction began without the row, so its rollback undoes the insert.
			if (provider instanceof nl.quarara.jsql.AtomicDBTransaction)
			{
				transactionImage.stored = false;
			}

			dirty = false;

			// The object enters the persistence manager's cache only after its row is written.
			DBPersistenceManager.cache(this);

			if (provider instanceof nl.quarara.jsql.AtomicDBTransaction)
			{
				if (!participatingInTransaction)
			{
					((nl.quarara.jsql.AtomicDBTransaction) provider).addListener(this);
					participatingInTransaction = true;
				}
			}
		}
		catch(nl.quarara.jsql.exception.CreateException e)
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

 @Override
 public void preSet() throws Exception
 {
	 // During construction nothing is checked or recorded.
	 if ( underConstruction )
	 {
		 return;
	 }

	 // Changing a field while the current transaction is inactive fails here, before the field
	 // changes.
	 validateProvider();

	 // The first change of a stored object snapshots its untouched values as the DB image; an
	 // unstored object has no row to match.
	 if (currentDBImage == null)
	 {
		 if (stored)
		 {
			 updateDBImage();
		 }
	 }

	 dirty = true;
 }

 private void	validateProvider() throws Exception
 {
	 nl.quarara.jsql.sql.ConnectionProvider provider = getConnectionProvider();
	 if (provider instanceof nl.quarara.jsql.AtomicDBTransaction)
	 {
		 if (!((nl.quarara.jsql.AtomicDBTransaction) provider).isActive())
		 {
			 throw new Exception(
					 "Current transaction set but not active! Start transaction before modifying BusinessObjects!");
		 }
	 }
 }

 protected void updateTransactionImage() throws Exception
 {
	 updateTransactionImage(false);
 }

 /**
  * Without force only the first image is taken, so it keeps the state from the first capture;
  * commit forces a refresh to the committed state. Outside an atomic transaction nothing is
  * recorded.
  */
 protected void updateTransactionImage(boolean forse) throws Exception
 {
	 nl.quarara.jsql.sql.ConnectionProvider provider = getConnectionProvider();
	 if (((transactionImage == null) || (forse)) && (provider instanceof nl.quarara.jsql.AtomicDBTransaction))
	 {
		 if (transactionImage == null)
		 {
			 transactionImage = new TransactionImage();
		 }

		 if (transactionImage.dbImage == null)
		 {
			 transactionImage.dbImage = new DBImage();
		 }

		 // Copied from the DB image, which callers create first through updateDBImage.
		 transactionImage.dbImage.applicationId = currentDBImage.applicationId;
		 transactionImage.dbImage.dBLevel = currentDBImage.dBLevel;
		 transactionImage.dbImage.action = currentDBImage.action;
		 transactionImage.dbImage.section = currentDBImage.section;
		 transactionImage.dbImage.sectionDescription = currentDBImage.sectionDescription;
		 transactionImage.dbImage.command = currentDBImage.command;

		 transactionImage.stored = stored;
		 transactionImage.deleted = deleted;
	 }
 }

@Override
 public void rollback(boolean includeBOFields) throws Exception
 {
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

	 // The DB image goes back to the transaction image values, so the next update matches the row
	 // as it stands after the rollback.
	 currentDBImage.applicationId = transactionImage.dbImage.applicationId;
	 currentDBImage.dBLevel = transactionImage.dbImage.dBLevel;
	 currentDBImage.action = transactionImage.dbImage.action;
	 currentDBImage.section = transactionImage.dbImage.section;
	 currentDBImage.sectionDescription = transactionImage.dbImage.sectionDescription;
	 currentDBImage.command = transactionImage.dbImage.command;

	 // With includeBOFields the working fields are reset too; otherwise local changes stay in
	 // memory.
	 if (includeBOFields)
	 {
		 applicationId = transactionImage.dbImage.applicationId;
		 dBLevel = transactionImage.dbImage.dBLevel;
		 action = transactionImage.dbImage.action;
		 section = transactionImage.dbImage.section;
		 sectionDescription = transactionImage.dbImage.sectionDescription;
		 command = transactionImage.dbImage.command;
	 }

	 stored = transactionImage.stored;
	 deleted = transactionImage.deleted;

	 participatingInTransaction = false;
	// An object whose row was first inserted inside this transaction is removed from the
	// persistence cache.
	if (!stored)
	{
		DBPersistenceManager.removeFromCache(this);
	}
}

/**
 * A deleted object leaves the cache; any other object makes its current DB image the new rollback
 * point.
 */
@Override
 public void commit() throws Exception
 {
	if (deleted)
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

@Override
 public PersistenceMetaData getPersistenceMetaData()
 {
	return pmd;
}

@Override
 public boolean isDeleted()
 {
	return deleted;
}

@Override
 public int getDBId()
 {
	return dbd.getDBId();
}

@Override
 public DBData getDBData()
 {
	return dbd;
}

/**
 * Returns true when the write is left to the transaction. This happens only when deferUpdates is
 * configured and the provider is an atomic transaction; the object registers once, and the flag
 * stays until save, commit or rollback clears it.
 */
protected boolean deferUpdate() throws Exception
{
	if (!deferUpdates)
	{
		return false;
	}

	if (!updateDefered)
	{
		nl.quarara.jsql.sql.ConnectionProvider provider = getConnectionProvider();
		if (provider instanceof nl.quarara.jsql.AtomicDBTransaction)
		{
			((nl.quarara.jsql.AtomicDBTransaction) provider).setDeferedForUpdate(this);
			updateDefered = true;
		}
	}

	return updateDefered;
}

/**
 * True whenever the name is present in the cache, even with a null value.
 */
protected boolean isCachedRelation(String relation)
{
	return relationalCache == null ? false : relationalCache.containsKey(relation);
}

@Override
public Object addCachedRelationObject(String relation,Object object)
{
	// With relation caching off the object is returned but not kept.
	if (!cacheRelations)
	{
		return object;
	}

	if (relationalCache == null)
	{
		relationalCache = new HashMap();
	}

	// Lists are fixated before they are cached.
	if (object instanceof nl.quarara.jsql.impl.ArrayListImpl)
	{
		((nl.quarara.jsql.impl.ArrayListImpl) object).fixate();
	}

	relationalCache.put(relation, object);
	return object;
}

/**
 * A cached object that has been deleted reads as null, and a cached list comes back as a copy with
 * its deleted entries removed.
 */
protected Object getCachedRelationObject(String relation)
{
	if (relationalCache == null)
	{
		return null;
	}

	Object o = relationalCache.get(relation);
	if (o instanceof nl.quarara.jsql.BusinessObject_Impl)
	{
		return ((nl.quarara.jsql.BusinessObject_Impl) o).isDeleted() ? null : o;
	}
	else
	if (o instanceof nl.quarara.jsql.impl.ArrayListImpl)
	{
		ArrayList list = ((nl.quarara.jsql.impl.ArrayListImpl) o).getBaseCopy();

		for (int x = 0; x < list.size(); x++)
		{
			if (((nl.quarara.jsql.BusinessObject_Impl) list.get(x)).isDeleted())
			{
				// x is decremented after a removal so the element shifted into that slot is
				// checked too. With A, deleted B and deleted C, x=1 removes B and then checks C at
				// index 1.
				list.remove(x--);
			}
		}

		return list;
	}

	return o;
}

@Override
public void clearCachedRelation(String relation)
{
	if (relationalCache != null)
	{
		relationalCache.remove(relation);
	}
}

/**
* State object that maintains current DB image of this object
*/
private static final class DBImage implements java.io.Serializable
{
	private String applicationId;
	private String dBLevel;
	private String action;
	private int section;
	private String sectionDescription;
	private byte[] command;
}

/**
 * Captured within a transaction: the row values plus the stored and deleted flags, which rollback
 * restores.
 */
private static final class TransactionImage implements java.io.Serializable
{
	private DBImage dbImage;
	boolean stored;
	boolean deleted;
}

/**
 * Collects the names between braces in the command text, each once, in order of first use; DWHLIB
 * and DTALIB are left out unless includeSystemVariables is set. For "CALL {DWHLIB}/P PARM({A} {B}
 * {A})" without system variables the result is [A, B].
 */
@Override
public ArrayList<String> getVariableNames(boolean includeSystemVariables) throws Exception {
	ArrayList<String> variableNames = new ArrayList<>();
	String command = getCommand();
	if (command == null) {
		return variableNames;
	}
	int p1 = command.indexOf("{");
	int p2 = command.indexOf("}", p1);
	// The loop ends when no opening brace remains or when an opening brace has no closing brace
	// after it.
	while (p1 > -1 && p2 > -1) {
		String variable = command.substring(p1 + 1, p2);
		if (!includeSystemVariables && (variable.equals("DWHLIB") || variable.equals("DTALIB"))) {
			// system variables are left out unless requested
		} else if (!variableNames.contains(variable)) {
			variableNames.add(variable);
		}

		p1 = command.indexOf("{", p2 + 1);
		// The next closing brace is searched after the new opening brace.
		p2 = command.indexOf("}", p1 + 1);
	}

	return variableNames;
}

/**
 * Looks up the application by this object's application id; any failure during the lookup gives
 * false.
 */
@Override
public boolean isSystemValue() throws Exception
{
	try
	{
		return nl.quarara.dwh.boadapters.ApplicationBO.get(applicationId).getSystemValue();
	}
	catch (Exception e)
	{
		// application could not be resolved
		return false;
	}
}

}
