/*
 * Declares a persisted row that pairs an application with a database level and holds a description
 * for that pair.
 */
package nl.quarara.dwh.db;

/**
 *  	ApplicationDBLevel: Application DataBase Level
 * Application and database level
 */
public interface ApplicationDBLevel extends nl.quarara.jsql.BusinessObject
{
	/**
	 * DB_LEVEL holds dBLevel, with a capital B, the same column name that WarehouseSectionBO
	 * writes into its SQL.
	 */
	public final static String APPLICATION_ID = "applicationId";
	public final static String DB_LEVEL = "dBLevel";
	public final static String DESCRIPTION = "description";
	public String getApplicationId() throws Exception;
	public String getDBLevel() throws Exception;
	public String getDescription() throws Exception;
	/**
	 * Only the description is settable. applicationId and dBLevel form the key and stay fixed.
	 */
	public void setDescription (String _description) throws Exception;

	public ApplicationDBLevelDataBean getDataBean() throws Exception;
	public ApplicationDBLevelDataBean getApplicationDBLevelDataBean() throws Exception;
	public void delete() throws Exception;
	public void update(ApplicationDBLevelDataBean dB) throws Exception;
}
