/*
 * Holds one log entry: the schedule, application, warehouse library and data library it concerns,
 * its moment, the message text and a severity. Each field has a plain getter and setter with no
 * checks.
 */
package nl.quarara.dwh.db;

/**
 *  	LogEntryDataBean: Log information
 */
public class LogEntryDataBean implements java.io.Serializable {
  /**
   * One field per attribute, keys included. Strings start as "", numbers as 0, booleans as false.
   */
  protected  int scheduleId = 0;
  protected  String applicationId = "";
  protected  String warehouseLib = "";
  protected  String dataLib = "";
  /**
   * Starts at a fixed timestamp rather than null, so an unfilled bean still returns a non-null
   * value.
   */
  protected  java.sql.Timestamp timestamp = java.sql.Timestamp.valueOf("2009-01-01 00:00:00");
  protected  String message = "";
  /**
   * No range is enforced; any int is accepted.
   */
  protected  int severity = 0;

  public int getScheduleId() { return scheduleId; }
  public String getApplicationId() { return applicationId; }
  public String getWarehouseLib() { return warehouseLib; }
  public String getDataLib() { return dataLib; }
  public java.sql.Timestamp getTimestamp() { return timestamp; }
  public String getMessage() { return message; }
  public int getSeverity() { return severity; }
  public void setScheduleId(int _scheduleId) { scheduleId = _scheduleId; }
  public void setApplicationId(String _applicationId) { applicationId = _applicationId; }
  public void setWarehouseLib(String _warehouseLib) { warehouseLib = _warehouseLib; }
  public void setDataLib(String _dataLib) { dataLib = _dataLib; }
  public void setTimestamp(java.sql.Timestamp _timestamp) { timestamp = _timestamp; }
  public void setMessage(String _message) { message = _message; }
  public void setSeverity(int _severity) { severity = _severity; }

}
