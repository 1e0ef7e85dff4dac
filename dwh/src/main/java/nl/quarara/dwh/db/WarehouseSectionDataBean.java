/*
 * Holds one warehouse section as a plain serializable bean with protected fields and direct
 * getters and setters. applicationId, dBLevel, action and section are the four fields that
 * WarehouseSectionPK holds, and sectionDescription and command ride along with them.
 */
package nl.quarara.dwh.db;

/**
 *  	WarehouseSectionDataBean: Section of a warehouse
 */
public class WarehouseSectionDataBean implements java.io.Serializable {
  /**
   * One field per attribute, keys included. Strings start as "", numbers as 0, booleans as false.
   */
  protected  String applicationId = "";
  /**
   * Because the accessors are named getDBLevel and setDBLevel, JavaBeans introspection names this
   * property DBLevel, not dBLevel, since its first two letters are upper case.
   */
  protected  String dBLevel = "";
  protected  String action = "";
  protected  int section = 0;
  protected  String sectionDescription = "";
  protected  String command = "";

  public String getApplicationId() { return applicationId; }
  public String getDBLevel() { return dBLevel; }
  public String getAction() { return action; }
  public int getSection() { return section; }
  public String getSectionDescription() { return sectionDescription; }
  public String getCommand() { return command; }
  public void setApplicationId(String _applicationId) { applicationId = _applicationId; }
  public void setDBLevel(String _dBLevel) { dBLevel = _dBLevel; }
  public void setAction(String _action) { action = _action; }
  public void setSection(int _section) { section = _section; }
  public void setSectionDescription(String _sectionDescription) { sectionDescription = _sectionDescription; }
  public void setCommand(String _command) { command = _command; }

}
