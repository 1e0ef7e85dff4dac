package nl.quarara.dwh.db;

/**
 * Manager factory class: WarehouseManager: Data warehouse per database level
 */

public class WarehouseManagerFactory {
	/**
	 * Delegates to the implementation's shared instance.
	 */
	public static WarehouseManager getInstance(){
		return nl.quarara.dwh.db.impl.WarehouseManager_Impl.getInstance();
	}
	/**
	 * This overload passes the given DBData to the implementation instead of using the default.
	 */
	public static WarehouseManager getInstance(nl.quarara.jsql.DBData dbData){
		return nl.quarara.dwh.db.impl.WarehouseManager_Impl.getInstance(dbData);
	}

}
