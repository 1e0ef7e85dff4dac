package nl.quarara.dwh.db;

/**
 * Manager factory class: LinkManager: Data library link
 */

public class LinkManagerFactory {
	/**
	 * Delegates to the implementation's shared instance.
	 */
	public static LinkManager getInstance(){
		return nl.quarara.dwh.db.impl.LinkManager_Impl.getInstance();
	}
	/**
	 * This overload passes the given DBData to the implementation instead of using the default.
	 */
	public static LinkManager getInstance(nl.quarara.jsql.DBData dbData){
		return nl.quarara.dwh.db.impl.LinkManager_Impl.getInstance(dbData);
	}

}
