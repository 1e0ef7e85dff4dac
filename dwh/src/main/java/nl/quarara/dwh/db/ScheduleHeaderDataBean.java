/*
 * Holds one schedule as a plain serializable bean whose getters and setters read and write
 * protected fields directly; scheduleId is the same kind of int id that the schedule step and
 * variable value beans carry.
 */
package nl.quarara.dwh.db;

/**
 *  	ScheduleHeaderDataBean: A schedule
 */
public class ScheduleHeaderDataBean implements java.io.Serializable {
  /**
   * One field per attribute, keys included. Strings start as "", numbers as 0, booleans as false.
   */
  protected  int scheduleId = 0;
  protected  String description = "";
  protected  String state = "";
  protected  String cron = "";
  /**
   * Unlike the other fields, lastRuntime starts as a fixed Timestamp parsed from the literal, so
   * it is not null on a new bean.
   */
  protected  java.sql.Timestamp lastRuntime = java.sql.Timestamp.valueOf("2000-01-01 00:00:00");

  public int getScheduleId() { return scheduleId; }
  public String getDescription() { return description; }
  public String getState() { return state; }
  public String getCron() { return cron; }
  /**
   * The getter hands out the stored Timestamp itself, and Timestamp is mutable, so a caller who
   * changes it changes this bean.
   */
  public java.sql.Timestamp getLastRuntime() { return lastRuntime; }
  public void setScheduleId(int _scheduleId) { scheduleId = _scheduleId; }
  public void setDescription(String _description) { description = _description; }
  public void setState(String _state) { state = _state; }
  public void setCron(String _cron) { cron = _cron; }
  public void setLastRuntime(java.sql.Timestamp _lastRuntime) { lastRuntime = _lastRuntime; }

}
