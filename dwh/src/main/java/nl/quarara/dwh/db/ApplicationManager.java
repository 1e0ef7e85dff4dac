/*
 * Declares the persistence operations for Application records. These are keyed by a single String
 * id, so create, findOrCreate, findByPrimaryKey and removeByPrimaryKey take the id directly rather
 * than a key object.
 */
package nl.quarara.dwh.db;

import nl.quarara.jsql.Query;
import nl.quarara.vegas.persistence.Manager;

/**
 *  	ApplicationManager: Application
 * Application information
 */
public interface ApplicationManager extends Manager {
	/**
	 * Creates a record from its id alone. The overload takes a full bean.
	 */
	public Application create(String id) throws Exception;
	public Application create (ApplicationDataBean dataBean) throws Exception;

	/**
	 * Returns the record for the id, or a new record with that id when none is found.
	 */
	public Application findOrCreate(String id) throws Exception;

	/** generalUpdate */
	public int generalUpdate (String fieldValues, String whereClause) throws Exception;

	/** generalDelete */
	public int generalDelete (String whereClause) throws Exception;

/**PrimaryKey**/
	public void add (ApplicationDataBean dataBean) throws Exception;

	public Application findByPrimaryKey(String id) throws Exception;

	public void removeByPrimaryKey (String id) throws Exception;


	/**
	 * Query methods that return the first match, or every match as a collection or as DOM results.
	 */
	public Application  getFirstObject           (Query query) throws Exception;
	public java.util.Collection getCollection            (Query query) throws Exception;
	public org.w3c.dom.Document getDocument              (Query query) throws Exception;
	public org.w3c.dom.DocumentFragment getDocumentFragment    (Query query) throws Exception;
	public java.util.ArrayList  getDocumentFragmentArrayList (Query query) throws Exception;
}
