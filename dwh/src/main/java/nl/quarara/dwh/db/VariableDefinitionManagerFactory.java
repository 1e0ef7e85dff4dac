/*
 * Gets the variable definition manager from VariableDefinitionManager_Impl; both overloads only
 * delegate, and one of them passes the caller's DBData along.
 */
package nl.quarara.dwh.db;

/**
 * Manager factory class: VariableDefinitionManager: Definition of a variable
 */

public class VariableDefinitionManagerFactory {
	public static VariableDefinitionManager getInstance(){
		return nl.quarara.dwh.db.impl.VariableDefinitionManager_Impl.getInstance();
	}
	public static VariableDefinitionManager getInstance(nl.quarara.jsql.DBData dbData){
		return nl.quarara.dwh.db.impl.VariableDefinitionManager_Impl.getInstance(dbData);
	}

}
