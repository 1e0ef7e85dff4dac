/*
 * Gets the application database level manager from its implementation class, so callers see only
 * the ApplicationDBLevelManager type.
 */
package nl.quarara.dwh.db;

/**
 * Manager factory class: ApplicationDBLevelManager: Application and database level
 */

public class ApplicationDBLevelManagerFactory {
	public static ApplicationDBLevelManager getInstance(){
		return nl.quarara.dwh.db.impl.ApplicationDBLevelManager_Impl.getInstance();
	}
	/**
	 * The dbData is handed straight to the implementation's own getInstance.
	 */
	public static ApplicationDBLevelManager getInstance(nl.quarara.jsql.DBData dbData){
		return nl.quarara.dwh.db.impl.ApplicationDBLevelManager_Impl.getInstance(dbData);
	}

}
