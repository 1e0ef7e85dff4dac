/*
 * Serializable composite key for a schedule detail, with schedule id, application id, warehouse
 * library, data library, action and section as plain mutable fields. It does not override equals
 * or hashCode, so two keys with equal fields count as different in hash-based collections.
 */
package nl.quarara.dwh.db;

import java.io.Serializable;

public class ScheduleDetailPK implements Serializable {
  
  /**
   * The int fields start at 0 and the String fields at null until their setters run; nothing here
   * checks them.
   */
  private int scheduleId;
  private String applicationId;
  private String warehouseLib;
  private String dataLib;
  private String action;
  private int section;
  
  public void setScheduleId(int _scheduleId) {
    scheduleId = _scheduleId;
  }
  
  public void setApplicationId(String _applicationId) {
    applicationId = _applicationId;
  }
  
  public void setWarehouseLib(String _warehouseLib) {
    warehouseLib = _warehouseLib;
  }
  
  public void setDataLib(String _dataLib) {
    dataLib = _dataLib;
  }
  
  public void setAction(String _action) {
    action = _action;
  }
  
  public void setSection(int _section) {
    section = _section;
  }
  
  public int getScheduleId() {
    return scheduleId;
  }
  
  public String getApplicationId() {
    return applicationId;
  }
  
  public String getWarehouseLib() {
    return warehouseLib;
  }
  
  public String getDataLib() {
    return dataLib;
  }
  
  public String getAction() {
    return action;
  }
  
  public int getSection() {
    return section;
  }
}
