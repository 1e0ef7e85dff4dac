/*
 * Holds the two parts of the ApplicationDBLevel key, applicationId and dBLevel. Both are null
 * until set.
 */
package nl.quarara.dwh.db;

import java.io.Serializable;

/**
 *  	ApplicationDBLevelPK: Application DataBase Level
 * Application and database level
 */
public class ApplicationDBLevelPK implements Serializable
{
  private String applicationId;
  private String dBLevel;
  public void setApplicationId(String _applicationId) { applicationId = _applicationId; }
  public void setDBLevel(String _dBLevel) { dBLevel = _dBLevel; }

  public String getApplicationId() { return applicationId; }
  public String getDBLevel() { return dBLevel; }
}
