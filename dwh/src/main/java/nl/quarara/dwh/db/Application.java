/*
 * Declares a persisted application record with a read-only id and settable descriptive, licence
 * and library fields. It can be read as a whole through its data bean, written back as a whole
 * through update, or removed with delete.
 */
package nl.quarara.dwh.db;

/**
 *  	Application: Application
 * Application information
 */
public interface Application extends nl.quarara.jsql.BusinessObject
{
	/**
	 * Property name constants. Each value equals the matching getter's name without get, with its
	 * first letter lowercase, such as descriptionShort for getDescriptionShort.
	 */
	public final static String ID = "id";
	public final static String DESCRIPTION = "description";
	public final static String DESCRIPTION_SHORT = "descriptionShort";
	public final static String SYSTEM_VALUE = "systemValue";
	public final static String LICENCE_CHECK = "licenceCheck";
	public final static String LICENCE_APPLICATION = "licenceApplication";
	public final static String LICENCE_MODULE = "licenceModule";
	public final static String CENTRAL_LIBRARY = "centralLibrary";
	public final static String SYSTEMFILE_DATE = "systemfileDate";
	public String getId() throws Exception;
	public String getDescription() throws Exception;
	public String getDescriptionShort() throws Exception;
	public boolean getSystemValue() throws Exception;
	public boolean getLicenceCheck() throws Exception;
	public String getLicenceApplication() throws Exception;
	public String getLicenceModule() throws Exception;
	public String getCentralLibrary() throws Exception;
	public java.util.Date getSystemfileDate() throws Exception;
	/**
	 * There is no setter for id, so the key cannot be changed through this interface.
	 */
	public void setDescription (String _description) throws Exception;
	public void setDescriptionShort (String _descriptionShort) throws Exception;
	public void setSystemValue (boolean _systemValue) throws Exception;
	public void setLicenceCheck (boolean _licenceCheck) throws Exception;
	public void setLicenceApplication (String _licenceApplication) throws Exception;
	public void setLicenceModule (String _licenceModule) throws Exception;
	public void setCentralLibrary (String _centralLibrary) throws Exception;
	public void setSystemfileDate (java.util.Date _systemfileDate) throws Exception;

	/**
	 * Both methods return the same bean type, ApplicationDataBean, holding every field listed
	 * above.
	 */
	public ApplicationDataBean getDataBean() throws Exception;
	public ApplicationDataBean getApplicationDataBean() throws Exception;
	public void delete() throws Exception;
	public void update(ApplicationDataBean dB) throws Exception;
}
