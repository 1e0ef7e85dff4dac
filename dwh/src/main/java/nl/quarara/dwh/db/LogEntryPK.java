/*
 * Holds the five parts of the LogEntry key. Each part has its own setter and getter with no checks
 * between them.
 */
package nl.quarara.dwh.db;

import java.io.Serializable;

/**
 *  	LogEntryPK: LogEntry
 * Log information
 */
public class LogEntryPK implements Serializable
{
  /**
   * scheduleId is a primitive and starts at zero, while the String and Timestamp parts start as
   * null until set.
   */
  private int scheduleId;
  private String applicationId;
  private String warehouseLib;
  private String dataLib;
  /**
   * The timestamp uses java.sql.Timestamp, matching the type in LogEntry and in LogEntryManager's
   * create.
   */
  private java.sql.Timestamp timestamp;
  public void setScheduleId(int _scheduleId) { scheduleId = _scheduleId; }
  public void setApplicationId(String _applicationId) { applicationId = _applicationId; }
  public void setWarehouseLib(String _warehouseLib) { warehouseLib = _warehouseLib; }
  public void setDataLib(String _dataLib) { dataLib = _dataLib; }
  public void setTimestamp(java.sql.Timestamp _timestamp) { timestamp = _timestamp; }

  public int getScheduleId() { return scheduleId; }
  public String getApplicationId() { return applicationId; }
  public String getWarehouseLib() { return warehouseLib; }
  public String getDataLib() { return dataLib; }
  public java.sql.Timestamp getTimestamp() { return timestamp; }
}
