/*
 * Serializable key holding the application id and variable id of a variable definition, both null
 * until set, with equals and hashCode inherited from Object.
 */
package nl.quarara.dwh.db;

import java.io.Serializable;

public class VariableDefinitionPK implements Serializable {
  
  private String applicationId;
  private String variableId;
  
  public void setApplicationId(String _applicationId) {
    applicationId = _applicationId;
  }
  
  public void setVariableId(String _variableId) {
    variableId = _variableId;
  }
  
  public String getApplicationId() {
    return applicationId;
  }
  
  public String getVariableId() {
    return variableId;
  }
}
