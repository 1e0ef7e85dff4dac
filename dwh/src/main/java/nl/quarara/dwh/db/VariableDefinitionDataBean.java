/*
 * Holds the definition of one variable as a plain serializable bean: protected fields with direct
 * getters and setters and no validation. applicationId and variableId match the same-named fields
 * in VariableValueDataBean.
 */
package nl.quarara.dwh.db;

/**
 *  	VariableDefinitionDataBean: Definition of a variable
 */
public class VariableDefinitionDataBean implements java.io.Serializable {
  /**
   * One field per attribute, keys included. Strings start as "", numbers as 0, booleans as false.
   */
  protected  String applicationId = "";
  protected  String variableId = "";
  protected  String description = "";
  protected  String type = "";
  /**
   * type, length and defaultValue are stored independently; nothing here checks defaultValue
   * against type or length, and a length of 0 is only the initial value.
   */
  protected  int length = 0;
  protected  boolean mandatory = false;
  protected  String defaultValue = "";
  protected  String tooltip = "";

  public String getApplicationId() { return applicationId; }
  public String getVariableId() { return variableId; }
  public String getDescription() { return description; }
  public String getType() { return type; }
  public int getLength() { return length; }
  /**
   * The boolean accessor is named getMandatory rather than isMandatory; JavaBeans introspection
   * accepts either form for the mandatory property.
   */
  public boolean getMandatory() { return mandatory; }
  public String getDefaultValue() { return defaultValue; }
  public String getTooltip() { return tooltip; }
  public void setApplicationId(String _applicationId) { applicationId = _applicationId; }
  public void setVariableId(String _variableId) { variableId = _variableId; }
  public void setDescription(String _description) { description = _description; }
  public void setType(String _type) { type = _type; }
  public void setLength(int _length) { length = _length; }
  public void setMandatory(boolean _mandatory) { mandatory = _mandatory; }
  public void setDefaultValue(String _defaultValue) { defaultValue = _defaultValue; }
  public void setTooltip(String _tooltip) { tooltip = _tooltip; }

}
