/*
 * Declares a warehouse keyed by application id and DB level. Description, library and an int
 * version are readable and writable.
 */
package nl.quarara.dwh.db;

import nl.quarara.jsql.BusinessObject;

public interface Warehouse extends BusinessObject {
  
  String APPLICATION_ID = "applicationId";
  /**
   * Spelled dBLevel, matching getDBLevel and the WarehouseDataBean field.
   */
  String DB_LEVEL = "dBLevel";
  String DESCRIPTION = "description";
  String LIBRARY = "library";
  String VERSION = "version";
  
  String getApplicationId() throws Exception;
  
  String getDBLevel() throws Exception;
  
  String getDescription() throws Exception;
  
  String getLibrary() throws Exception;
  
  int getVersion() throws Exception;
  
  void setDescription(String description) throws Exception;
  
  void setLibrary(String library) throws Exception;
  
  void setVersion(int version) throws Exception;
  
  WarehouseDataBean getDataBean() throws Exception;
  
  WarehouseDataBean getWarehouseDataBean() throws Exception;
  
  void delete() throws Exception;
  
  void update(WarehouseDataBean dataBean) throws Exception;
}
