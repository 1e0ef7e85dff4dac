package nl.quarara.dwh.db;

/**
 *  	LinkDataBean: Data library link
 */
public class LinkDataBean implements java.io.Serializable {
  /**
   * One field per attribute, keys included. Strings start as "", numbers as 0, booleans as false.
   */
  protected  String applicationId = "";
  protected  String datalib = "";
  protected  String datalibSql = "";

  public String getApplicationId() { return applicationId; }
  public String getDatalib() { return datalib; }
  public String getDatalibSql() { return datalibSql; }
  public void setApplicationId(String _applicationId) { applicationId = _applicationId; }
  public void setDatalib(String _datalib) { datalib = _datalib; }
  public void setDatalibSql(String _datalibSql) { datalibSql = _datalibSql; }

}
