/*
 * Serializable key holding application id and DB level, both null until set, with equals and
 * hashCode inherited from Object.
 */
package nl.quarara.dwh.db;

import java.io.Serializable;

public class WarehousePK implements Serializable {
  
  private String applicationId;
  private String dBLevel;
  
  public void setApplicationId(String _applicationId) {
    applicationId = _applicationId;
  }
  
  public void setDBLevel(String _dBLevel) {
    dBLevel = _dBLevel;
  }
  
  public String getApplicationId() {
    return applicationId;
  }
  
  public String getDBLevel() {
    return dBLevel;
  }
  
}
