/*
 * Serializable key for a variable value, with schedule id, application id, variable id, warehouse
 * library and data library as plain mutable fields. equals and hashCode come from Object.
 */
package nl.quarara.dwh.db;

import java.io.Serializable;

public class VariableValuePK implements Serializable {
  
  /**
   * Starts at 0, while the String fields start null until their setters run.
   */
  private int scheduleId;
  private String applicationId;
  private String variableId;
  private String warehouseLib;
  private String datalib;
  
  public void setScheduleId(int _scheduleId) {
    scheduleId = _scheduleId;
  }
  
  public void setApplicationId(String _applicationId) {
    applicationId = _applicationId;
  }
  
  public void setVariableId(String _variableId) {
    variableId = _variableId;
  }
  
  public void setWarehouseLib(String _warehouseLib) {
    warehouseLib = _warehouseLib;
  }
  
  public void setDatalib(String _datalib) {
    datalib = _datalib;
  }
  
  public int getScheduleId() {
    return scheduleId;
  }
  
  public String getApplicationId() {
    return applicationId;
  }
  
  public String getVariableId() {
    return variableId;
  }
  
  public String getWarehouseLib() {
    return warehouseLib;
  }
  
  public String getDatalib() {
    return datalib;
  }
  
}
