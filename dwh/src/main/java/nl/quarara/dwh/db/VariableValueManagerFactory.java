package nl.quarara.dwh.db;

/**
 * Manager factory class: VariableValueManager: Value of a variable
 */

public class VariableValueManagerFactory {
	/**
	 * Delegates to the implementation's shared instance.
	 */
	public static VariableValueManager getInstance(){
		return nl.quarara.dwh.db.impl.VariableValueManager_Impl.getInstance();
	}
	/**
	 * This overload passes the given DBData to the implementation instead of using the default.
	 */
	public static VariableValueManager getInstance(nl.quarara.jsql.DBData dbData){
		return nl.quarara.dwh.db.impl.VariableValueManager_Impl.getInstance(dbData);
	}

}
