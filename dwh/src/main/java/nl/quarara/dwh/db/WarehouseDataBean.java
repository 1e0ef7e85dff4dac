/*
 * Serializable holder for the five warehouse properties, with a getter and setter for each.
 */
package nl.quarara.dwh.db;

import java.io.Serializable;

public class WarehouseDataBean implements Serializable {
  
  protected String applicationId;
  protected String dBLevel;
  protected String description;
  protected String library;
  protected int version;
  
  /**
   * Strings start empty rather than null, and version starts at 0, so a fresh bean returns no null
   * until a setter stores one.
   */
  public WarehouseDataBean() {
    applicationId = "";
    dBLevel = "";
    description = "";
    library = "";
    version = 0;
  }
  
  public String getApplicationId() {
    return applicationId;
  }
  
  public String getDBLevel() {
    return dBLevel;
  }
  
  public String getDescription() {
    return description;
  }
  
  public String getLibrary() {
    return library;
  }
  
  public int getVersion() {
    return version;
  }
  
  public void setApplicationId(String _applicationId) {
    applicationId = _applicationId;
  }
  
  public void setDBLevel(String _dBLevel) {
    dBLevel = _dBLevel;
  }
  
  public void setDescription(String _description) {
    description = _description;
  }
  
  public void setLibrary(String _library) {
    library = _library;
  }
  
  public void setVersion(int _version) {
    version = _version;
  }
  
}
