/*
 * Declares a schedule header, identified by an int schedule id. It carries a description, state,
 * cron text and last-run timestamp, each with a setter, and adds run, which takes a
 * caller-supplied LoginHelper and a log flag, and getNextRun.
 */
package nl.quarara.dwh.db;

import java.sql.Timestamp;

import nl.quarara.dwh.LoginHelper;
import nl.quarara.jsql.BusinessObject;

public interface ScheduleHeader extends BusinessObject {
  
  String SCHEDULE_ID = "scheduleId";
  String DESCRIPTION = "description";
  String STATE = "state";
  String CRON = "cron";
  String LAST_RUNTIME = "lastRuntime";
  /**
   * Interface fields are implicitly public static final, so the explicit modifiers change nothing;
   * getNextRun has no setter.
   */
  public static final String NEXTRUN = "nextRun";
  
  int getScheduleId() throws Exception;
  
  String getDescription() throws Exception;
  
  String getState() throws Exception;
  
  String getCron() throws Exception;
  
  Timestamp getLastRuntime() throws Exception;
  
  void setDescription(String description) throws Exception;
  
  void setState(String state) throws Exception;
  
  void setCron(String cron) throws Exception;
  
  void setLastRuntime(Timestamp lastRuntime) throws Exception;
  
  ScheduleHeaderDataBean getDataBean() throws Exception;
  
  ScheduleHeaderDataBean getScheduleHeaderDataBean() throws Exception;
  
  void delete() throws Exception;
  
  void update(ScheduleHeaderDataBean dataBean) throws Exception;
  
  void run(LoginHelper loginHelper, boolean log) throws Exception;
  
  Timestamp getNextRun() throws Exception;
  
  /**
   * Redeclaring toString adds no obligation, since every object inherits one from Object.
   */
  String toString();
}
