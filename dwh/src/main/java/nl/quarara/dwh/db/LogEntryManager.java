/*
 * Declares the persistence operations for LogEntry rows, keyed by five fields through LogEntryPK,
 * with bulk update and delete, and query results as objects, collections or DOM documents.
 */
package nl.quarara.dwh.db;

import nl.quarara.jsql.Query;
import nl.quarara.vegas.persistence.Manager;

/**
 *  	LogEntryManager: LogEntry
 * Log information
 */
public interface LogEntryManager extends Manager {
	/**
	 * All five key parts are needed. Entries that match in the first four but differ in timestamp
	 * are separate keys.
	 */
	public LogEntry create(int scheduleId, String applicationId, String warehouseLib, String dataLib, java.sql.Timestamp timestamp) throws Exception;
	public LogEntry create (LogEntryDataBean dataBean) throws Exception;

	/**
	 * Returns the entry for the key, or a new one when none is found.
	 */
	public LogEntry findOrCreate(LogEntryPK pk) throws Exception;

	/** generalUpdate */
	public int generalUpdate (String fieldValues, String whereClause) throws Exception;

	/** generalDelete */
	public int generalDelete (String whereClause) throws Exception;

/**PrimaryKey**/
	public void add (LogEntryDataBean dataBean) throws Exception;

	/**
	 * Lookup and removal take the full five-part LogEntryPK.
	 */
	public LogEntry findByPrimaryKey(LogEntryPK pk) throws Exception;

	public void removeByPrimaryKey (LogEntryPK pk) throws Exception;


	public LogEntry  getFirstObject           (Query query) throws Exception;
	public java.util.Collection getCollection            (Query query) throws Exception;
	public org.w3c.dom.Document getDocument              (Query query) throws Exception;
	public org.w3c.dom.DocumentFragment getDocumentFragment    (Query query) throws Exception;
	public java.util.ArrayList  getDocumentFragmentArrayList (Query query) throws Exception;
}
