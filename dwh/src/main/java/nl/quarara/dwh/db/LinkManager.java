/*
 * Declares the persistence operations for Link rows. These are keyed by applicationId and datalib
 * through LinkPK, with bulk update and delete, and query results as objects, collections or DOM
 * documents.
 */
package nl.quarara.dwh.db;

import nl.quarara.jsql.Query;
import nl.quarara.vegas.persistence.Manager;

/**
 *  	LinkManager: Data library
 * Data library link
 */
public interface LinkManager extends Manager {
	/**
	 * Creates a link from the two key parts. The overload takes a full LinkDataBean.
	 */
	public Link create(String applicationId, String datalib) throws Exception;
	public Link create (LinkDataBean dataBean) throws Exception;

	/**
	 * Returns the link for the key, or a new one when none is found.
	 */
	public Link findOrCreate(LinkPK pk) throws Exception;

	/** generalUpdate */
	public int generalUpdate (String fieldValues, String whereClause) throws Exception;

	/** generalDelete */
	public int generalDelete (String whereClause) throws Exception;

/**PrimaryKey**/
	public void add (LinkDataBean dataBean) throws Exception;

	/**
	 * Lookup and removal both take the LinkPK with both parts set.
	 */
	public Link findByPrimaryKey(LinkPK pk) throws Exception;

	public void removeByPrimaryKey (LinkPK pk) throws Exception;


	public Link  getFirstObject           (Query query) throws Exception;
	public java.util.Collection getCollection            (Query query) throws Exception;
	public org.w3c.dom.Document getDocument              (Query query) throws Exception;
	public org.w3c.dom.DocumentFragment getDocumentFragment    (Query query) throws Exception;
	public java.util.ArrayList  getDocumentFragmentArrayList (Query query) throws Exception;
}
