/*
 * Supplies the schedule manager from ScheduleHeaderManager_Impl, so only this class names the
 * implementation.
 */
package nl.quarara.dwh.db;

/**
 * Manager factory class: ScheduleHeaderManager: A schedule
 */

public class ScheduleHeaderManagerFactory {
	public static ScheduleHeaderManager getInstance(){
		return nl.quarara.dwh.db.impl.ScheduleHeaderManager_Impl.getInstance();
	}
	/**
	 * The dbData goes straight to the implementation's own getInstance.
	 */
	public static ScheduleHeaderManager getInstance(nl.quarara.jsql.DBData dbData){
		return nl.quarara.dwh.db.impl.ScheduleHeaderManager_Impl.getInstance(dbData);
	}

}
