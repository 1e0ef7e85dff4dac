/*
 * Declares a persisted link between an application and a data library, with a settable SQL name
 * for that library and a level lookup that takes an AS400 object.
 */
package nl.quarara.dwh.db;

import com.ibm.as400.access.AS400;

/**
 *  	Link: Data library
 * Data library link
 */
public interface Link extends nl.quarara.jsql.BusinessObject
{
	public final static String APPLICATION_ID = "applicationId";
	public final static String DATALIB = "datalib";
	public final static String DATALIB_SQL = "datalibSql";
	/**
	 * DATALIB_DESCR names a datalibDescription property that has no getter or setter in this
	 * interface.
	 */
	public final static String DATALIB_DESCR = "datalibDescription";
	public String getApplicationId() throws Exception;
	public String getDatalib() throws Exception;
	public String getDatalibSql() throws Exception;
	/**
	 * Only datalibSql is settable. applicationId and datalib are the key.
	 */
	public void setDatalibSql (String _datalibSql) throws Exception;

	public LinkDataBean getDataBean() throws Exception;
	public LinkDataBean getLinkDataBean() throws Exception;
	public void delete() throws Exception;
	public void update(LinkDataBean dB) throws Exception;

	/**
	 * Needs an AS400 object from the IBM Toolbox for Java. The level is not one of this
	 * interface's stored properties.
	 */
	public String getDBLevel(AS400 as400) throws Exception;

}
