/*
 * Declares a file name listed under a warehouse section, keyed by the section's four key fields
 * plus the file name. Only the description and the append-data flag can change.
 */
package nl.quarara.dwh.db;

import nl.quarara.jsql.BusinessObject;

public interface WarehouseSectionFileName extends BusinessObject {
  
  String APPLICATION_ID = "applicationId";
  String DB_LEVEL = "dBLevel";
  String ACTION = "action";
  String SECTION = "section";
  String FILE_NAME = "fileName";
  String FILE_DESCRIPTION = "fileDescription";
  String APPEND_DATA = "appendData";
  
  String getApplicationId() throws Exception;
  
  String getDBLevel() throws Exception;
  
  String getAction() throws Exception;
  
  int getSection() throws Exception;
  
  String getFileName() throws Exception;
  
  String getFileDescription() throws Exception;
  
  /**
   * The boolean getter uses the get prefix, matching the APPEND_DATA constant.
   */
  boolean getAppendData() throws Exception;
  
  void setFileDescription(String fileDescription) throws Exception;
  
  void setAppendData(boolean appendData) throws Exception;
  
  WarehouseSectionFileNameDataBean getDataBean() throws Exception;
  
  WarehouseSectionFileNameDataBean getWarehouseSectionFileNameDataBean() throws Exception;
  
  void delete() throws Exception;
  
  void update(WarehouseSectionFileNameDataBean dataBean) throws Exception;
}
