/*
 * Describes the table for a second persisted class whose rows hold an application id, a dBLevel
 * value and a description, using the same static set-up: a static block fills name sets and maps
 * once and the single instance reads them. Its key is composite, so applicationId and dBLevel are
 * both primary key fields and the constraint lists both columns. Column and table names pass
 * through getORMapping() on each call, and the DDL methods turn them into CREATE TABLE text,
 * column rows and the primary key constraint.
 */
package nl.quarara.dwh.db.impl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import nl.quarara.jsql.sql.ConnectionProvider;
import nl.quarara.jsql.sql.ExtendedPersistenceMetaData;
import nl.quarara.jsql.sql.PersistenceMetaData;

public class PersistenceMetaDataApplicationDBLevel implements ExtendedPersistenceMetaData {

	private static Set javaVariableNames = new HashSet();
	private static Set javaPKVariableNames = new HashSet();
	private static Set persistables = new HashSet();
	private static Set backwardReferenceVariableNames = new HashSet();
	private static HashMap relationType = new HashMap();
	private static HashMap relationMultiplicity = new HashMap();
	private static HashMap fieldNames = new HashMap();
	private static HashMap fieldDescriptions = new HashMap();
	private static HashMap javaToBONameMapping = new HashMap();
	private static HashMap relationPMDs = new HashMap();
	private static HashMap associatedTables = new HashMap();
	private static HashMap associatedTableDefinitions = new HashMap();
	/**
	 * Built before the static block runs; the empty constructor reads no maps, so that order does
	 * no harm.
	 */
	private static PersistenceMetaData inst = new PersistenceMetaDataApplicationDBLevel();

static {
	// isPersistable matches only this exact class name.
	persistables.add("nl.quarara.dwh.db.impl.ApplicationDBLevel_Impl");
	javaVariableNames.add("applicationId");
	javaVariableNames.add("dBLevel");
	javaVariableNames.add("description");
	// Both fields form the primary key, so a row is identified only by the pair.
	javaPKVariableNames.add("applicationId");
	javaPKVariableNames.add("dBLevel");
	// Capitalised key to column name; DBLevel keeps its leading capitals, and javaToBONameMapping
	// maps the Java name dBLevel onto it.
	fieldNames.put("ApplicationId", "APPID");
    fieldNames.put("DBLevel", "DBLEVEL");
    fieldNames.put("Description", "DESCR");
	fieldDescriptions.put("ApplicationId", "Application id");
    fieldDescriptions.put("DBLevel", "Legacy DB-level");
    fieldDescriptions.put("Description", "Description");
	javaToBONameMapping.put("applicationId", "ApplicationId");
	javaToBONameMapping.put("dBLevel", "DBLevel");
	javaToBONameMapping.put("description", "Description");
}

private PersistenceMetaDataApplicationDBLevel() {
}

public static PersistenceMetaData getInstance() {
	return inst;
}

@Override
public PersistenceMetaData getPersistingPMD() {
	return inst;
}

@Override
public String getBusinessObjectName() {
	return "ApplicationDBLevel";
}

@Override
public String getTableName(String objectName, ConnectionProvider cp) {
	return cp.getORMapping().getTableName(objectName, objectName.toUpperCase() );
}

@Override
public String getTableName(ConnectionProvider cp) {
	// Fixed short name APPDBLVL, not the upper-cased ApplicationDBLevel.
	return cp.getORMapping().getTableName( "ApplicationDBLevel", "APPDBLVL");
}

@Override
public String getFieldDescription(String javaFieldName) {
	return (String) fieldDescriptions.get(javaFieldName);
}

@Override
public String getFieldName(String javaFieldName, String objectName, ConnectionProvider cp) {
	// Upper-cases the key, e.g. ApplicationId gives APPLICATIONID, where the two-argument overload
	// uses APPID.
	return cp.getORMapping().getTableFieldName(javaFieldName, objectName, javaFieldName.toUpperCase() );
}

@Override
public String getFieldName(String javaFieldName, ConnectionProvider cp) {
	// Expects a capitalised key such as DBLevel, which looks up DBLEVEL; a Java-style name like
	// dBLevel passes null as the column name.
	return cp.getORMapping().getTableFieldName(javaFieldName, "ApplicationDBLevel", (String) fieldNames.get(javaFieldName) );
}

@Override
public String getFieldNameForJavaField(String javaVariableName, ConnectionProvider cp) {
	// Chains both maps, e.g. dBLevel to DBLevel to DBLEVEL.
	return getFieldName((String) javaToBONameMapping.get(javaVariableName), cp);
}

@Override
public String getTableDescription() {
	return "Application DB-levels";

}

@Override
public String getTableDefinition(ConnectionProvider cp) {
	// Three String columns with lengths 3, 10 and 30 passed to getSQLDefinition, each defaulting
	// to '' and NOT NULL; the composite key is added separately by getConstraintDefinitions.
	StringBuffer definition = new StringBuffer();
	definition.append("CREATE TABLE ");
	
	definition.append(cp.getPrefix());
	definition.append(	getTableName(cp));
	definition.append(" (");
	definition.append(getFieldName("ApplicationId", cp));
	definition.append(" ");
	definition.append(cp.getDBMapping().getSQLDefinition("String", 3, 0 ) );
	definition.append(" DEFAULT ''");
	definition.append(" NOT NULL\t");
	definition.append(",");
	definition.append(getFieldName("DBLevel", cp));
	definition.append(" ");
	definition.append(cp.getDBMapping().getSQLDefinition("String", 10, 0 ) );
	definition.append(" DEFAULT ''");
	definition.append(" NOT NULL\t");
	definition.append(",");
	definition.append(getFieldName("Description", cp));
	definition.append(" ");
	definition.append(cp.getDBMapping().getSQLDefinition("String", 30, 0 ) );
	definition.append(" DEFAULT ''");
	definition.append(" NOT NULL\t");
	definition.append(")");
	return definition.toString();
}

@Override
public String[][] getColumnDefinitions(ConnectionProvider cp) {
	// Rows of five strings (column name, SQL type, default, null clause, description) that must
	// stay in step with getTableDefinition and fieldDescriptions.
	String[][] colDefs = new String[3][4];
	
	colDefs[0] = new String[] { getFieldName("ApplicationId", cp), cp.getDBMapping().getSQLDefinition("String", 3, 0),
		"''", " NOT NULL", "Application id" };
	colDefs[1] = new String[] { getFieldName("DBLevel", cp), cp.getDBMapping().getSQLDefinition("String", 10, 0),
		"''", " NOT NULL", "Legacy DB-level" };
	colDefs[2] = new String[] { getFieldName("Description", cp), cp.getDBMapping().getSQLDefinition("String", 30, 0),
		"''", " NOT NULL", "Description" };
	
	return colDefs;
}

@Override
public Map getIndexDefinitions(ConnectionProvider cp) {
	Map defs = new HashMap();
	if( cp.getDBMapping().addConstraintForeignKeyColumns() ) {
		// this table has no foreign key columns to index
	}
	return defs;
}

@Override
public Map getConstraintDefinitions(ConnectionProvider cp) {
	// Lists the applicationId column before the dBLevel column, separated by " , "; the map key is
	// unprefixed while the constraint name in the value carries cp.getPrefix().
	Map defs = new HashMap();
	StringBuffer sb;
	sb = new StringBuffer();
	sb.append(" CONSTRAINT ");
	sb.append(cp.getPrefix());
	sb.append("JSQL_PK_APPLICATIONDBLEVEL PRIMARY KEY");
	sb.append("(");
	sb.append(getFieldName("ApplicationId", cp));
	sb.append(" , ");
	sb.append(getFieldName("DBLevel", cp));
	sb.append(")");
	defs.put("JSQL_PK_APPLICATIONDBLEVEL", sb.toString());
	return defs;
}

@Override
public boolean isPersistable(Object obj) {
	 // Exact runtime class name comparison, so obj must be non-null and subclasses do not match.
	 return persistables.contains(obj.getClass().getName());
}

@Override
public String[][] getRelationColomnPairs(String javaVariableName, ConnectionProvider cp) {
	return null;
}

public String[][] getManyToManyColomnPairs(String javaVariableName, ConnectionProvider cp, String relatedClassName) {
	return null;
}


@Override
public PersistenceMetaData getRelationPersistenceMetaData(String javaVariableName) {
	// The relation maps are never filled, so these lookups return null for any name.
	return (PersistenceMetaData) relationPMDs.get(javaVariableName);
}

@Override
public String getRelationType(String javaVariableName) {
	return  (String) relationType.get(javaVariableName);
}

@Override
public String getRelationMultiplicity(String javaVariableName) {
	return (String) relationMultiplicity.get(javaVariableName);
}


@Override
public String getAssociationTableName(String javaVariableName,ConnectionProvider cp) {
	String assocTable = (String) associatedTables.get(javaVariableName); 
	return getTableName(assocTable, cp);
}

@Override
public boolean isBackwardReference(String javaVariableName) {
	return backwardReferenceVariableNames.contains(javaVariableName);
}

@Override
public Set getJavaVariableNames() {
	// Hands out the shared static set itself, not a copy.
	return javaVariableNames;
}

@Override
public Set getJavaPKFieldNames() {
	return  javaPKVariableNames;
}

@Override
public boolean containsJavaVariable(String javaVariableName) {
	return javaVariableNames.contains(javaVariableName);
}

@Override
public boolean definesTable() {
	return true;
}

@Override
public String getClassNameConstraint( ConnectionProvider cp) {
	return null; 
}

@Override
public Map getAssociativeTableDefinitions(ConnectionProvider cp) {
	return new HashMap();
}
}
