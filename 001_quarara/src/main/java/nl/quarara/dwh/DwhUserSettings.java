package nl.quarara.dwh;

import java.util.HashMap;

import nl.quarara.dwh.ui.ApplicationSettings;
import nl.quarara.esp.servlet.SettingStore;

/**
 * The UI settings of one user, kept with the session; unset keys come from the defaults, if any.
 */
public class DwhUserSettings implements SettingStore, ApplicationSettings
{
	private static final long serialVersionUID = -2964110287452601637L;

	private String user;
	private ApplicationSettings defaults;
	private HashMap<String, String> values = new HashMap<String, String>();

	public DwhUserSettings(String user, ApplicationSettings defaults)
	{
		this.user = user;
		this.defaults = defaults;
	}

	public String getUser()
	{
		return user;
	}

	public String getValue(String key)
	{
		String value = values.get(key);
		return value == null && defaults != null ? defaults.getValue(key) : value;
	}

	public void setValue(String key, String value)
	{
		values.put(key, value);
	}
}
