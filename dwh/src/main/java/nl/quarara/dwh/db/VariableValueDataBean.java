/*
 * Holds one variable value as a plain serializable bean with protected fields and direct getters
 * and setters. Its scheduleId, applicationId, variableId and warehouseLib are named like fields in
 * the schedule and variable definition beans.
 */
package nl.quarara.dwh.db;

/**
 *  	VariableValueDataBean: Value of a variable
 */
public class VariableValueDataBean implements java.io.Serializable {
  /**
   * One field per attribute, keys included. Strings start as "", numbers as 0, booleans as false.
   */
  protected  int scheduleId = 0;
  protected  String applicationId = "";
  protected  String variableId = "";
  protected  String warehouseLib = "";
  /**
   * Spelled datalib, so the accessors are getDatalib and setDatalib, unlike getDataLib and
   * setDataLib in ScheduleDetailDataBean.
   */
  protected  String datalib = "";
  protected  String value = "";

  public int getScheduleId() { return scheduleId; }
  public String getApplicationId() { return applicationId; }
  public String getVariableId() { return variableId; }
  public String getWarehouseLib() { return warehouseLib; }
  public String getDatalib() { return datalib; }
  public String getValue() { return value; }
  public void setScheduleId(int _scheduleId) { scheduleId = _scheduleId; }
  public void setApplicationId(String _applicationId) { applicationId = _applicationId; }
  public void setVariableId(String _variableId) { variableId = _variableId; }
  public void setWarehouseLib(String _warehouseLib) { warehouseLib = _warehouseLib; }
  public void setDatalib(String _datalib) { datalib = _datalib; }
  public void setValue(String _value) { value = _value; }

}
