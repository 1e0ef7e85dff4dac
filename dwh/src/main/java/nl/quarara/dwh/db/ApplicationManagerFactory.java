/*
 * Returns the application information manager built by ApplicationManager_Impl, which keeps that
 * implementation class out of callers' code.
 */
package nl.quarara.dwh.db;

/**
 * Manager factory class: ApplicationManager: Application information
 */

public class ApplicationManagerFactory {
	public static ApplicationManager getInstance(){
		return nl.quarara.dwh.db.impl.ApplicationManager_Impl.getInstance();
	}
	public static ApplicationManager getInstance(nl.quarara.jsql.DBData dbData){
		return nl.quarara.dwh.db.impl.ApplicationManager_Impl.getInstance(dbData);
	}

}
