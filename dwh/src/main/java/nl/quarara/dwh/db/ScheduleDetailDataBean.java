/*
 * Carries one step of a schedule as a plain serializable bean: every attribute is a protected
 * field that its getter and setter read and write directly, with no checks and no shared state.
 * scheduleId, applicationId, warehouseLib, action and section are named like fields in the
 * schedule header, variable value and warehouse section beans, and seqNrForExecution is kept
 * alongside them.
 */
package nl.quarara.dwh.db;

/**
 *  	ScheduleDetailDataBean: One step of a schedule
 */
public class ScheduleDetailDataBean implements java.io.Serializable {
  /**
   * One field per attribute, keys included. Strings start as "", numbers as 0, booleans as false.
   */
  protected  int scheduleId = 0;
  protected  String applicationId = "";
  protected  String warehouseLib = "";
  protected  String dataLib = "";
  protected  String action = "";
  protected  int section = 0;
  protected  int seqNrForExecution = 0;

  public int getScheduleId() { return scheduleId; }
  public String getApplicationId() { return applicationId; }
  public String getWarehouseLib() { return warehouseLib; }
  public String getDataLib() { return dataLib; }
  public String getAction() { return action; }
  public int getSection() { return section; }
  public int getSeqNrForExecution() { return seqNrForExecution; }
  public void setScheduleId(int _scheduleId) { scheduleId = _scheduleId; }
  /**
   * Setters store the argument as given, so passing null replaces the "" default and the getter
   * then returns null.
   */
  public void setApplicationId(String _applicationId) { applicationId = _applicationId; }
  public void setWarehouseLib(String _warehouseLib) { warehouseLib = _warehouseLib; }
  public void setDataLib(String _dataLib) { dataLib = _dataLib; }
  public void setAction(String _action) { action = _action; }
  public void setSection(int _section) { section = _section; }
  public void setSeqNrForExecution(int _seqNrForExecution) { seqNrForExecution = _seqNrForExecution; }

}
