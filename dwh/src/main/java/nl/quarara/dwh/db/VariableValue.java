/*
 * Declares a stored variable value keyed by schedule, application, variable, warehouse library and
 * data library; only the value itself has a setter.
 */
package nl.quarara.dwh.db;

import nl.quarara.jsql.BusinessObject;

public interface VariableValue extends BusinessObject {
  
  String SCHEDULE_ID = "scheduleId";
  String APPLICATION_ID = "applicationId";
  String VARIABLE_ID = "variableId";
  String WAREHOUSE_LIB = "warehouseLib";
  /**
   * Spelled datalib here, unlike dataLib in ScheduleDetail; keep this form when naming the
   * property.
   */
  String DATALIB = "datalib";
  String VALUE = "value";
  
  int getScheduleId() throws Exception;
  
  String getApplicationId() throws Exception;
  
  String getVariableId() throws Exception;
  
  String getWarehouseLib() throws Exception;
  
  String getDatalib() throws Exception;
  
  String getValue() throws Exception;
  
  void setValue(String value) throws Exception;
  
  VariableValueDataBean getDataBean() throws Exception;
  
  VariableValueDataBean getVariableValueDataBean() throws Exception;
  
  void delete() throws Exception;
  
  void update(VariableValueDataBean dataBean) throws Exception;
  
}
