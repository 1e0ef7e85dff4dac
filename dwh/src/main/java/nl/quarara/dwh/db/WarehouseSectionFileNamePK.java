/*
 * Holds the five key values of a warehouse section file entry as a serializable holder with plain
 * accessors: the fields of WarehouseSectionFileNameDataBean without fileDescription and
 * appendData.
 */
package nl.quarara.dwh.db;

import java.io.Serializable;

/**
 *  	WarehouseSectionFileNamePK: File of a warehouse section
 */
public class WarehouseSectionFileNamePK implements Serializable
{
  /**
   * equals and hashCode are not overridden, so keys are compared by identity.
   */
  private String applicationId;
  /**
   * These fields have no initializers, so a new key has null strings and section 0, unlike the ""
   * defaults in the data bean.
   */
  private String dBLevel;
  private String action;
  private int section;
  private String fileName;
  public void setApplicationId(String _applicationId) { applicationId = _applicationId; }
  public void setDBLevel(String _dBLevel) { dBLevel = _dBLevel; }
  public void setAction(String _action) { action = _action; }
  public void setSection(int _section) { section = _section; }
  public void setFileName(String _fileName) { fileName = _fileName; }

  public String getApplicationId() { return applicationId; }
  public String getDBLevel() { return dBLevel; }
  public String getAction() { return action; }
  public int getSection() { return section; }
  public String getFileName() { return fileName; }
}
