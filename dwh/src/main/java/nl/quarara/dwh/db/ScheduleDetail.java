/*
 * Declares a schedule-detail record with read access to the six fields that also make up
 * ScheduleDetailPK, plus an execution sequence number. Every method declares Exception, so callers
 * must handle failure on each access, and state moves in and out as a ScheduleDetailDataBean
 * through getDataBean and update.
 */
package nl.quarara.dwh.db;

import java.util.Collection;

import nl.quarara.jsql.BusinessObject;

public interface ScheduleDetail extends BusinessObject {
  
  String SCHEDULE_ID = "scheduleId";
  String APPLICATION_ID = "applicationId";
  String WAREHOUSE_LIB = "warehouseLib";
  String DATA_LIB = "dataLib";
  String ACTION = "action";
  String SECTION = "section";
  String SEQ_NR_FOR_EXECUTION = "seqNrForExecution";
  
  int getScheduleId() throws Exception;
  
  String getApplicationId() throws Exception;
  
  String getWarehouseLib() throws Exception;
  
  String getDataLib() throws Exception;
  
  String getAction() throws Exception;
  
  int getSection() throws Exception;
  
  int getSeqNrForExecution() throws Exception;
  
  /**
   * The sequence number is the one field outside the key fields, and the only one with a setter.
   */
  void setSeqNrForExecution(int seqNrForExecution) throws Exception;
  
  ScheduleDetailDataBean getDataBean() throws Exception;
  
  ScheduleDetailDataBean getScheduleDetailDataBean() throws Exception;
  
  void delete() throws Exception;
  
  void update(ScheduleDetailDataBean dataBean) throws Exception;
  
  WarehouseSection getWarehouseSection(String variableValue) throws Exception;
  
  Collection<?> getFileNames(String variableValue) throws Exception;
  
  boolean parametersOK(String variableValue) throws Exception;
}
