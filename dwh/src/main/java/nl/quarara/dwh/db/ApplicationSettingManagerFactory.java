/*
 * Returns an ApplicationSettingManager by handing the request to the implementation's getInstance,
 * with or without a DBData argument.
 */
package nl.quarara.dwh.db;

/**
 * Manager factory class: ApplicationSettingManager: Application settings
 */

public class ApplicationSettingManagerFactory {
	public static ApplicationSettingManager getInstance(){
		return nl.quarara.dwh.db.impl.ApplicationSettingManager_Impl.getInstance();
	}
	/**
	 * Passes the given DBData on to the implementation's getInstance instead of using the
	 * no-argument form.
	 */
	public static ApplicationSettingManager getInstance(nl.quarara.jsql.DBData dbData){
		return nl.quarara.dwh.db.impl.ApplicationSettingManager_Impl.getInstance(dbData);
	}

}
