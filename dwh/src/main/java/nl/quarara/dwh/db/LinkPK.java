/*
 * Holds the two parts of the Link key, applicationId and datalib. Both are null until set.
 */
package nl.quarara.dwh.db;

import java.io.Serializable;

/**
 *  	LinkPK: Data library
 * Data library link
 */
public class LinkPK implements Serializable
{
  private String applicationId;
  private String datalib;
  public void setApplicationId(String _applicationId) { applicationId = _applicationId; }
  public void setDatalib(String _datalib) { datalib = _datalib; }

  public String getApplicationId() { return applicationId; }
  public String getDatalib() { return datalib; }
}
