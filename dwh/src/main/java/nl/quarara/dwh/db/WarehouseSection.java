/*
 * Declares a warehouse section keyed by application id, DB level, action and section number. Only
 * the section description and command text have setters.
 */
package nl.quarara.dwh.db;

import java.util.ArrayList;

import nl.quarara.jsql.BusinessObject;

public interface WarehouseSection extends BusinessObject {
  
  String APPLICATION_ID = "applicationId";
  String DB_LEVEL = "dBLevel";
  String ACTION = "action";
  String SECTION = "section";
  String SECTION_DESCRIPTION = "sectionDescription";
  String COMMAND = "command";
  
  String getApplicationId() throws Exception;
  
  String getDBLevel() throws Exception;
  
  String getAction() throws Exception;
  
  int getSection() throws Exception;
  
  String getSectionDescription() throws Exception;
  
  String getCommand() throws Exception;
  
  void setSectionDescription(String sectionDescription) throws Exception;
  
  void setCommand(String command) throws Exception;
  
  WarehouseSectionDataBean getDataBean() throws Exception;
  
  WarehouseSectionDataBean getWarehouseSectionDataBean() throws Exception;
  
  void delete() throws Exception;
  
  void update(WarehouseSectionDataBean dataBean) throws Exception;
  
  /**
   * The flag chooses whether internal values are left out of the returned names; which names count
   * as internal is up to the implementation.
   */
  ArrayList<String> getVariableNames(boolean skipInternalValues) throws Exception;
  
  /**
   * Reports whether this section counts as a system value.
   */
  boolean isSystemValue() throws Exception;
  
}
