/*
 * Declares a variable definition identified by application id and variable id, the two fields
 * without setters and the same pair VariableDefinitionPK holds. Description, type, length,
 * mandatory flag, default value and tooltip are each both readable and writable, and the whole
 * record moves as a VariableDefinitionDataBean.
 */
package nl.quarara.dwh.db;

import nl.quarara.jsql.BusinessObject;

public interface VariableDefinition extends BusinessObject {
  
  String APPLICATION_ID = "applicationId";
  String VARIABLE_ID = "variableId";
  String DESCRIPTION = "description";
  String TYPE = "type";
  String LENGTH = "length";
  String MANDATORY = "mandatory";
  String DEFAULT_VALUE = "defaultValue";
  String TOOLTIP = "tooltip";
  
  String getApplicationId() throws Exception;
  
  String getVariableId() throws Exception;
  
  String getDescription() throws Exception;
  
  String getType() throws Exception;
  
  /**
   * Length is an int, while type is free text; nothing in this contract links the two.
   */
  int getLength() throws Exception;
  
  /**
   * The boolean getter uses the get prefix, not is.
   */
  boolean getMandatory() throws Exception;
  
  String getDefaultValue() throws Exception;
  
  String getTooltip() throws Exception;
  
  void setDescription(String description) throws Exception;
  
  void setType(String type) throws Exception;
  
  void setLength(int length) throws Exception;
  
  void setMandatory(boolean mandatory) throws Exception;
  
  void setDefaultValue(String defaultValue) throws Exception;
  
  void setTooltip(String tooltip) throws Exception;
  
  VariableDefinitionDataBean getDataBean() throws Exception;
  
  VariableDefinitionDataBean getVariableDefinitionDataBean() throws Exception;
  
  void delete() throws Exception;
  
  void update(VariableDefinitionDataBean dataBean) throws Exception;
}
