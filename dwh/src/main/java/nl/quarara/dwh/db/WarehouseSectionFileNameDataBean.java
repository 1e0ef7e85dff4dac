/*
 * Holds one file entry of a warehouse section as a plain serializable bean with protected fields
 * and direct accessors. Its first four fields repeat those of WarehouseSectionDataBean, and
 * together with fileName they make up the five fields of WarehouseSectionFileNamePK.
 */
package nl.quarara.dwh.db;

/**
 *  	WarehouseSectionFileNameDataBean: File of a warehouse section
 */
public class WarehouseSectionFileNameDataBean implements java.io.Serializable {
  /**
   * One field per attribute, keys included. Strings start as "", numbers as 0, booleans as false.
   */
  protected  String applicationId = "";
  protected  String dBLevel = "";
  protected  String action = "";
  protected  int section = 0;
  protected  String fileName = "";
  protected  String fileDescription = "";
  /**
   * Like every boolean in these beans, appendData starts false, so only a setter call makes it
   * true on a new bean; its getter is named getAppendData, not isAppendData.
   */
  protected  boolean appendData = false;

  public String getApplicationId() { return applicationId; }
  public String getDBLevel() { return dBLevel; }
  public String getAction() { return action; }
  public int getSection() { return section; }
  public String getFileName() { return fileName; }
  public String getFileDescription() { return fileDescription; }
  public boolean getAppendData() { return appendData; }
  public void setApplicationId(String _applicationId) { applicationId = _applicationId; }
  public void setDBLevel(String _dBLevel) { dBLevel = _dBLevel; }
  public void setAction(String _action) { action = _action; }
  public void setSection(int _section) { section = _section; }
  public void setFileName(String _fileName) { fileName = _fileName; }
  public void setFileDescription(String _fileDescription) { fileDescription = _fileDescription; }
  public void setAppendData(boolean _appendData) { appendData = _appendData; }

}
