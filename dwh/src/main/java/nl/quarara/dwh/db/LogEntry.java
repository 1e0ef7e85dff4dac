/*
 * Declares a persisted log line whose key combines a schedule id, an application, a warehouse
 * library, a data library and a timestamp. Only the message and the severity can be changed after
 * creation.
 */
package nl.quarara.dwh.db;

/**
 *  	LogEntry: LogEntry
 * Log information
 */
public interface LogEntry extends nl.quarara.jsql.BusinessObject
{
	/**
	 * Property name constants. Each value equals its getter's name without get, with its first
	 * letter lowercase.
	 */
	public final static String SCHEDULE_ID = "scheduleId";
	public final static String APPLICATION_ID = "applicationId";
	public final static String WAREHOUSE_LIB = "warehouseLib";
	public final static String DATA_LIB = "dataLib";
	public final static String TIMESTAMP = "timestamp";
	public final static String MESSAGE = "message";
	public final static String SEVERITY = "severity";
	/**
	 * The first five getters read the key fields, which have no setters.
	 */
	public int getScheduleId() throws Exception;
	public String getApplicationId() throws Exception;
	public String getWarehouseLib() throws Exception;
	public String getDataLib() throws Exception;
	public java.sql.Timestamp getTimestamp() throws Exception;
	public String getMessage() throws Exception;
	/**
	 * Severity is a plain int. No range or meaning of its values is set here.
	 */
	public int getSeverity() throws Exception;
	public void setMessage (String _message) throws Exception;
	public void setSeverity (int _severity) throws Exception;

	public LogEntryDataBean getDataBean() throws Exception;
	public LogEntryDataBean getLogEntryDataBean() throws Exception;
	public void delete() throws Exception;
	public void update(LogEntryDataBean dB) throws Exception;

}
