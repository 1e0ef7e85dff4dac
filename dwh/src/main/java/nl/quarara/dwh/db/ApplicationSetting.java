/*
 * Declares a persisted name and value setting. The name is the key and only the value can be
 * changed.
 */
package nl.quarara.dwh.db;

/**
 *  	ApplicationSetting: Application Settings
 * Application settings
 */
public interface ApplicationSetting extends nl.quarara.jsql.BusinessObject
{
	public final static String NAME = "name";
	public final static String VALUE = "value";
	public String getName() throws Exception;
	public String getValue() throws Exception;
	/**
	 * There is no setter for name, because it identifies the setting.
	 */
	public void setValue (String _value) throws Exception;

	public ApplicationSettingDataBean getDataBean() throws Exception;
	public ApplicationSettingDataBean getApplicationSettingDataBean() throws Exception;
	public void delete() throws Exception;
	public void update(ApplicationSettingDataBean dB) throws Exception;
}
