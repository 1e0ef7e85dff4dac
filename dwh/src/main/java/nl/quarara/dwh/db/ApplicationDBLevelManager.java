/*
 * Declares the persistence operations for ApplicationDBLevel rows, keyed by applicationId and
 * dBLevel, with lookup, creation, removal, bulk update and delete, and query results as objects,
 * collections or DOM documents.
 */
package nl.quarara.dwh.db;

import nl.quarara.jsql.Query;
import nl.quarara.vegas.persistence.Manager;

/**
 *  	ApplicationDBLevelManager: Application DataBase Level
 * Application and database level
 */
public interface ApplicationDBLevelManager extends Manager {
	/**
	 * Creates a row from the two key parts alone. The overload below takes a full data bean
	 * instead.
	 */
	public ApplicationDBLevel create(String applicationId, String dBLevel) throws Exception;
	public ApplicationDBLevel create (ApplicationDBLevelDataBean dataBean) throws Exception;

	/**
	 * Unlike create, this takes the key object, ApplicationDBLevelPK, which carries the same two
	 * fields.
	 */
	public ApplicationDBLevel findOrCreate(ApplicationDBLevelPK pk) throws Exception;

	/** generalUpdate */
	public int generalUpdate (String fieldValues, String whereClause) throws Exception;

	/** generalDelete */
	public int generalDelete (String whereClause) throws Exception;

/**PrimaryKey**/
	public void add (ApplicationDBLevelDataBean dataBean) throws Exception;

	public ApplicationDBLevel findByPrimaryKey(ApplicationDBLevelPK pk) throws Exception;

	public void removeByPrimaryKey (ApplicationDBLevelPK pk) throws Exception;


	/**
	 * Each of these runs the given Query. The first returns one object, and the others return all
	 * matches as a collection or as DOM results.
	 */
	public ApplicationDBLevel  getFirstObject           (Query query) throws Exception;
	public java.util.Collection getCollection            (Query query) throws Exception;
	public org.w3c.dom.Document getDocument              (Query query) throws Exception;
	public org.w3c.dom.DocumentFragment getDocumentFragment    (Query query) throws Exception;
	public java.util.ArrayList  getDocumentFragmentArrayList (Query query) throws Exception;
}
