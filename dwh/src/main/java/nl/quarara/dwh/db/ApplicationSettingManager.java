/*
 * Declares the persistence operations for ApplicationSetting rows. These are keyed by the setting
 * name as a plain String, with bulk update and delete, and query results as objects, collections
 * or DOM documents.
 */
package nl.quarara.dwh.db;

import nl.quarara.jsql.Query;
import nl.quarara.vegas.persistence.Manager;

/**
 *  	ApplicationSettingManager: Application Settings
 * Application settings
 */
public interface ApplicationSettingManager extends Manager {
	/**
	 * Creates a setting from its name alone. The overload takes a full bean.
	 */
	public ApplicationSetting create(String name) throws Exception;
	public ApplicationSetting create (ApplicationSettingDataBean dataBean) throws Exception;

	/**
	 * Returns the setting for the name, or a new setting with that name when none is found.
	 */
	public ApplicationSetting findOrCreate(String name) throws Exception;

	/** generalUpdate */
	public int generalUpdate (String fieldValues, String whereClause) throws Exception;

	/** generalDelete */
	public int generalDelete (String whereClause) throws Exception;

/**PrimaryKey**/
	public void add (ApplicationSettingDataBean dataBean) throws Exception;

	/**
	 * Lookup and removal by the name, which is the whole key.
	 */
	public ApplicationSetting findByPrimaryKey(String name) throws Exception;

	public void removeByPrimaryKey (String name) throws Exception;


	public ApplicationSetting  getFirstObject           (Query query) throws Exception;
	public java.util.Collection getCollection            (Query query) throws Exception;
	public org.w3c.dom.Document getDocument              (Query query) throws Exception;
	public org.w3c.dom.DocumentFragment getDocumentFragment    (Query query) throws Exception;
	public java.util.ArrayList  getDocumentFragmentArrayList (Query query) throws Exception;
}
