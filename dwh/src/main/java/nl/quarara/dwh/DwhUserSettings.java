package nl.quarara.dwh;

import nl.quarara.dwh.ui.ApplicationSettings;
import nl.quarara.esp.servlet.SettingStore;

/**
 * The UI settings store of one user, which ESP keeps with the session.
 */
public class DwhUserSettings implements SettingStore
{
	private static final long serialVersionUID = -2964110287452601637L;

	public DwhUserSettings(String user, ApplicationSettings defaults)
	{
	}
}
