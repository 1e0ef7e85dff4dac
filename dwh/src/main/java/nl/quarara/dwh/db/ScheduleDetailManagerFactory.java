package nl.quarara.dwh.db;

/**
 * Manager factory class: ScheduleDetailManager: One step of a schedule
 */

public class ScheduleDetailManagerFactory {
	/**
	 * Delegates to the implementation's shared instance.
	 */
	public static ScheduleDetailManager getInstance(){
		return nl.quarara.dwh.db.impl.ScheduleDetailManager_Impl.getInstance();
	}
	/**
	 * This overload passes the given DBData to the implementation instead of using the default.
	 */
	public static ScheduleDetailManager getInstance(nl.quarara.jsql.DBData dbData){
		return nl.quarara.dwh.db.impl.ScheduleDetailManager_Impl.getInstance(dbData);
	}

}
