package nl.quarara.dwh.db;

/**
 *  	ApplicationSettingDataBean: Application settings
 */
public class ApplicationSettingDataBean implements java.io.Serializable {
  /**
   * One field per attribute, keys included. Strings start as "", numbers as 0, booleans as false.
   */
  protected  String name = "";
  protected  String value = "";

  public String getName() { return name; }
  public String getValue() { return value; }
  public void setName(String _name) { name = _name; }
  public void setValue(String _value) { value = _value; }

}
