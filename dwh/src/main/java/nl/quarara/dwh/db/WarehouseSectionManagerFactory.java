/*
 * Gets the warehouse section manager from WarehouseSectionManager_Impl; the second overload takes
 * a DBData that it passes on to that implementation.
 */
package nl.quarara.dwh.db;

/**
 * Manager factory class: WarehouseSectionManager: Section of a warehouse
 */

public class WarehouseSectionManagerFactory {
	public static WarehouseSectionManager getInstance(){
		return nl.quarara.dwh.db.impl.WarehouseSectionManager_Impl.getInstance();
	}
	public static WarehouseSectionManager getInstance(nl.quarara.jsql.DBData dbData){
		return nl.quarara.dwh.db.impl.WarehouseSectionManager_Impl.getInstance(dbData);
	}

}
