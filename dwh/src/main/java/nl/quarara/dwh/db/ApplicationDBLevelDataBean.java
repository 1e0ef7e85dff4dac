package nl.quarara.dwh.db;

/**
 *  	ApplicationDBLevelDataBean: Application and database level
 */
public class ApplicationDBLevelDataBean implements java.io.Serializable {
  /**
   * One field per attribute, keys included. Strings start as "", numbers as 0, booleans as false.
   */
  protected  String applicationId = "";
  protected  String dBLevel = "";
  protected  String description = "";

  public String getApplicationId() { return applicationId; }
  public String getDBLevel() { return dBLevel; }
  public String getDescription() { return description; }
  public void setApplicationId(String _applicationId) { applicationId = _applicationId; }
  public void setDBLevel(String _dBLevel) { dBLevel = _dBLevel; }
  public void setDescription(String _description) { description = _description; }

}
