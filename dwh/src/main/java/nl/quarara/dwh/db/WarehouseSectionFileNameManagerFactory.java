/*
 * Supplies the warehouse section file manager, built by WarehouseSectionFileNameManager_Impl,
 * behind the WarehouseSectionFileNameManager type that callers use.
 */
package nl.quarara.dwh.db;

/**
 * Manager factory class: WarehouseSectionFileNameManager: File of a warehouse section
 */

public class WarehouseSectionFileNameManagerFactory {
	public static WarehouseSectionFileNameManager getInstance(){
		return nl.quarara.dwh.db.impl.WarehouseSectionFileNameManager_Impl.getInstance();
	}
	/**
	 * Same, with the caller's DBData passed through.
	 */
	public static WarehouseSectionFileNameManager getInstance(nl.quarara.jsql.DBData dbData){
		return nl.quarara.dwh.db.impl.WarehouseSectionFileNameManager_Impl.getInstance(dbData);
	}

}
