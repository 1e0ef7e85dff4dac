/*
 * Gets the log entry manager from LogEntryManager_Impl; the second overload also hands the given
 * DBData to that implementation.
 */
package nl.quarara.dwh.db;

/**
 * Manager factory class: LogEntryManager: Log information
 */

public class LogEntryManagerFactory {
	public static LogEntryManager getInstance(){
		return nl.quarara.dwh.db.impl.LogEntryManager_Impl.getInstance();
	}
	public static LogEntryManager getInstance(nl.quarara.jsql.DBData dbData){
		return nl.quarara.dwh.db.impl.LogEntryManager_Impl.getInstance(dbData);
	}

}
