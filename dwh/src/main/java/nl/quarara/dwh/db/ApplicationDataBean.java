/*
 * Carries every field of an Application as a plain serializable value object. Other code passes it
 * to create and update and gets it back from getDataBean.
 */
package nl.quarara.dwh.db;

import java.sql.Date;

/**
 *  	ApplicationDataBean: Application
 * Application information
 */
public class ApplicationDataBean implements java.io.Serializable {
	/**
	 * A fixed serialVersionUID keeps serialized beans readable after compatible changes to the
	 * class.
	 */
	private static final long serialVersionUID = -8515027004330327226L;
  /**
   * String fields start as empty strings and booleans start as false, so getters return non-null
   * values unless a setter is given null.
   */
  protected  String id                     = "";
  protected  String description            = "";
  protected  String descriptionShort       = "";
  protected  boolean systemValue             = false;
  protected  boolean licenceCheck            = false;
  protected  String licenceApplication     = "";
  protected  String licenceModule          = "";
  protected  String centralLibrary         = "";
  /**
   * Date here is java.sql.Date, from the import, which is a subclass of java.util.Date, so
   * Date.valueOf's result fits the java.util.Date field as a fixed default.
   */
  protected  java.util.Date systemfileDate = Date.valueOf("2001-01-01");

  public String getId()                    { return id; }
  public String getDescription()           { return description; }
  public String getDescriptionShort()      { return descriptionShort; }
  public boolean getSystemValue()            { return systemValue; }
  public boolean getLicenceCheck()           { return licenceCheck; }
  public String getLicenceApplication()    { return licenceApplication; }
  public String getLicenceModule()         { return licenceModule; }
  public String getCentralLibrary()        { return centralLibrary; }
  public java.util.Date getSystemfileDate(){ return systemfileDate; }
  public void setId(String _id)                   { id  = _id; }
  public void setDescription(String _description) { description = _description; }
  public void setDescriptionShort(String _descriptionShort) { descriptionShort = _descriptionShort; }
  public void setSystemValue(boolean _systemValue) { systemValue = _systemValue; }
  public void setLicenceCheck(boolean _licenceCheck) { licenceCheck = _licenceCheck; }
  public void setLicenceApplication(String _licenceApplication) { licenceApplication = _licenceApplication; }
  public void setLicenceModule(String _licenceModule) { licenceModule = _licenceModule; }
  public void setCentralLibrary(String _centralLibrary) { centralLibrary = _centralLibrary; }
  /**
   * This accepts any java.util.Date, so the field need not stay a java.sql.Date after it is set.
   */
  public void setSystemfileDate(java.util.Date _systemfileDate) {
		systemfileDate = _systemfileDate; }

}
