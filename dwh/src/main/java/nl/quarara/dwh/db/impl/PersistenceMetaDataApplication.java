/*
 * Describes how one persisted class maps to a database table: the static initializer fills name
 * sets and lookup maps once, and the single instance answers every query from them. Java field
 * names such as licenceModule map to capitalised keys such as LicenceModule, and those keys index
 * both the column names and the descriptions. Column names and the table name are resolved through
 * getORMapping() at call time, so the same metadata can yield different SQL per connection. The
 * DDL methods turn those resolved names into CREATE TABLE text, per-column rows and a primary key
 * constraint. The relation maps and sets stay empty, and index and associative table definitions
 * come back as empty maps.
 */
package nl.quarara.dwh.db.impl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import nl.quarara.jsql.sql.ConnectionProvider;
import nl.quarara.jsql.sql.ExtendedPersistenceMetaData;
import nl.quarara.jsql.sql.PersistenceMetaData;

public class PersistenceMetaDataApplication implements ExtendedPersistenceMetaData {

	/**
	 * Lower-camel Java field names of the persisted class; getJavaVariableNames hands out this
	 * shared set itself.
	 */
	private static Set javaVariableNames = new HashSet();
	/**
	 * Only id forms the primary key, matching the single column in getConstraintDefinitions.
	 */
	private static Set javaPKVariableNames = new HashSet();
	private static Set persistables = new HashSet();
	private static Set backwardReferenceVariableNames = new HashSet();
	private static HashMap relationType = new HashMap();
	private static HashMap relationMultiplicity = new HashMap();
	/**
	 * Capitalised key to fixed column name; these keys, not the Java names, are what the
	 * two-argument getFieldName expects.
	 */
	private static HashMap fieldNames = new HashMap();
	private static HashMap fieldDescriptions = new HashMap();
	/**
	 * Bridges the two key styles, e.g. id to Id, so getFieldNameForJavaField can reach fieldNames.
	 */
	private static HashMap javaToBONameMapping = new HashMap();
	private static HashMap relationPMDs = new HashMap();
	private static HashMap associatedTables = new HashMap();
	private static HashMap associatedTableDefinitions = new HashMap();
	/**
	 * Created during static initialisation before the static block below runs; this works because
	 * the constructor is empty and the maps are read only on later calls.
	 */
	private static PersistenceMetaData inst = new PersistenceMetaDataApplication();

static {
	// isPersistable matches this exact runtime class name.
	persistables.add("nl.quarara.dwh.db.impl.Application_Impl");
	javaVariableNames.add("id");
	javaVariableNames.add("description");
	javaVariableNames.add("descriptionShort");
	javaVariableNames.add("systemValue");
	javaVariableNames.add("licenceCheck");
	javaVariableNames.add("licenceApplication");
	javaVariableNames.add("licenceModule");
	javaVariableNames.add("centralLibrary");
	javaVariableNames.add("systemfileDate");
	javaPKVariableNames.add("id");
	fieldNames.put("Id", "ID");
    fieldNames.put("Description", "DESCR");
    fieldNames.put("DescriptionShort", "DESCRSHORT");
    fieldNames.put("SystemValue", "SYSVAL");
    fieldNames.put("LicenceCheck", "LICCHECK");
    fieldNames.put("LicenceApplication", "LICAPP");
    fieldNames.put("LicenceModule", "LICMOD");
    fieldNames.put("CentralLibrary", "CENTRLIB");
    fieldNames.put("SystemfileDate", "SYSFILDATE");
	fieldDescriptions.put("Id", "Application id");
    fieldDescriptions.put("Description", "Description");
    fieldDescriptions.put("DescriptionShort", "Short description");
    fieldDescriptions.put("SystemValue", "System value");
    fieldDescriptions.put("LicenceCheck", "Licencecheck");
    fieldDescriptions.put("LicenceApplication", "Licencecheck application name");
    fieldDescriptions.put("LicenceModule", "Licencecheck module name");
    fieldDescriptions.put("CentralLibrary", "Central library name");
    fieldDescriptions.put("SystemfileDate", "Date systemfile");
	javaToBONameMapping.put("id", "Id");
	javaToBONameMapping.put("description", "Description");
	javaToBONameMapping.put("descriptionShort", "DescriptionShort");
	javaToBONameMapping.put("systemValue", "SystemValue");
	javaToBONameMapping.put("licenceCheck", "LicenceCheck");
	javaToBONameMapping.put("licenceApplication", "LicenceApplication");
	javaToBONameMapping.put("licenceModule", "LicenceModule");
	javaToBONameMapping.put("centralLibrary", "CentralLibrary");
	javaToBONameMapping.put("systemfileDate", "SystemfileDate");
}

/**
 * Private so getInstance and getPersistingPMD hand out the one shared instance.
 */
private PersistenceMetaDataApplication() {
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
	return "Application";
}

@Override
public String getTableName(String objectName, ConnectionProvider cp) {
	// Derives the fallback table name by upper-casing the given object name, e.g. Foo gives FOO;
	// getAssociationTableName routes through here.
	return cp.getORMapping().getTableName(objectName, objectName.toUpperCase() );
}

@Override
public String getTableName(ConnectionProvider cp) {
	// Uses the fixed short name APPLIC rather than upper-casing Application.
	return cp.getORMapping().getTableName( "Application", "APPLIC");
}

@Override
public String getFieldDescription(String javaFieldName) {
	return (String) fieldDescriptions.get(javaFieldName);
}

@Override
public String getFieldName(String javaFieldName, String objectName, ConnectionProvider cp) {
	// Upper-cases the given key instead of consulting fieldNames, so Description gives DESCRIPTION
	// here but DESCR in the two-argument overload.
	return cp.getORMapping().getTableFieldName(javaFieldName, objectName, javaFieldName.toUpperCase() );
}

@Override
public String getFieldName(String javaFieldName, ConnectionProvider cp) {
	// Expects a capitalised key: LicenceModule looks up LICMOD and passes it with the key and
	// Application to getTableFieldName, while a Java-style name like licenceModule finds no entry
	// and passes null.
	return cp.getORMapping().getTableFieldName(javaFieldName, "Application", (String) fieldNames.get(javaFieldName) );
}

@Override
public String getFieldNameForJavaField(String javaVariableName, ConnectionProvider cp) {
	// Two lookups in a row, e.g. licenceModule to LicenceModule to LICMOD, then resolved as in
	// getFieldName.
	return getFieldName((String) javaToBONameMapping.get(javaVariableName), cp);
}

@Override
public String getTableDescription() {
	return "Applications";

}

@Override
public String getTableDefinition(ConnectionProvider cp) {
	// Each column is its resolved name, the SQL type from getDBMapping, a quoted default and NOT
	// NULL, with commas only between columns; the primary key is not part of this statement but
	// comes from getConstraintDefinitions.
	StringBuffer definition = new StringBuffer();
	definition.append("CREATE TABLE ");
	
	// The connection prefix goes directly before the resolved table name with no separator added.
	definition.append(cp.getPrefix());
	definition.append(	getTableName(cp));
	definition.append(" (");
	definition.append(getFieldName("Id", cp));
	definition.append(" ");
	// String columns pass their length to getSQLDefinition (3 here), while boolean and Date
	// columns pass 0 and 0.
	definition.append(cp.getDBMapping().getSQLDefinition("String", 3, 0 ) );
	definition.append(" DEFAULT ''");
	definition.append(" NOT NULL\t");
	definition.append(",");
	definition.append(getFieldName("Description", cp));
	definition.append(" ");
	definition.append(cp.getDBMapping().getSQLDefinition("String", 30, 0 ) );
	definition.append(" DEFAULT ''");
	definition.append(" NOT NULL\t");
	definition.append(",");
	definition.append(getFieldName("DescriptionShort", cp));
	definition.append(" ");
	definition.append(cp.getDBMapping().getSQLDefinition("String", 10, 0 ) );
	definition.append(" DEFAULT ''");
	definition.append(" NOT NULL\t");
	definition.append(",");
	definition.append(getFieldName("SystemValue", cp));
	definition.append(" ");
	definition.append(cp.getDBMapping().getSQLDefinition("boolean", 0, 0 ) );
	// Boolean defaults are written as the quoted literal 'false'.
	definition.append(" DEFAULT 'false'");
	definition.append(" NOT NULL\t");
	definition.append(",");
	definition.append(getFieldName("LicenceCheck", cp));
	definition.append(" ");
	definition.append(cp.getDBMapping().getSQLDefinition("boolean", 0, 0 ) );
	definition.append(" DEFAULT 'false'");
	definition.append(" NOT NULL\t");
	definition.append(",");
	definition.append(getFieldName("LicenceApplication", cp));
	definition.append(" ");
	definition.append(cp.getDBMapping().getSQLDefinition("String", 10, 0 ) );
	definition.append(" DEFAULT ''");
	definition.append(" NOT NULL\t");
	definition.append(",");
	definition.append(getFieldName("LicenceModule", cp));
	definition.append(" ");
	definition.append(cp.getDBMapping().getSQLDefinition("String", 3, 0 ) );
	definition.append(" DEFAULT ''");
	definition.append(" NOT NULL\t");
	definition.append(",");
	definition.append(getFieldName("CentralLibrary", cp));
	definition.append(" ");
	definition.append(cp.getDBMapping().getSQLDefinition("String", 10, 0 ) );
	definition.append(" DEFAULT ''");
	definition.append(" NOT NULL\t");
	definition.append(",");
	definition.append(getFieldName("SystemfileDate", cp));
	definition.append(" ");
	definition.append(cp.getDBMapping().getSQLDefinition("Date", 0, 0 ) );
	// A fixed quoted date default so the NOT NULL column can be filled when a row omits it.
	definition.append(" DEFAULT '2001-01-01'");
	definition.append(" NOT NULL\t");
	// No comma after the last column, only the closing parenthesis.
	definition.append(")");
	return definition.toString();
}

@Override
public String[][] getColumnDefinitions(ConnectionProvider cp) {
	// Each row holds five strings: column name, SQL type, default literal, null clause and
	// description; types and defaults repeat getTableDefinition and descriptions repeat
	// fieldDescriptions, so a column change must be made in all three places.
	String[][] colDefs = new String[9][4];
	
	colDefs[0] = new String[] { getFieldName("Id", cp), cp.getDBMapping().getSQLDefinition("String", 3, 0),
		"''", " NOT NULL", "Application id" };
	colDefs[1] = new String[] { getFieldName("Description", cp), cp.getDBMapping().getSQLDefinition("String", 30, 0),
		"''", " NOT NULL", "Description" };
	colDefs[2] = new String[] { getFieldName("DescriptionShort", cp), cp.getDBMapping().getSQLDefinition("String", 10, 0),
		"''", " NOT NULL", "Short description" };
	colDefs[3] = new String[] { getFieldName("SystemValue", cp), cp.getDBMapping().getSQLDefinition("boolean", 0, 0),
		"'false'", " NOT NULL", "System value" };
	colDefs[4] = new String[] { getFieldName("LicenceCheck", cp), cp.getDBMapping().getSQLDefinition("boolean", 0, 0),
		"'false'", " NOT NULL", "Licencecheck" };
	colDefs[5] = new String[] { getFieldName("LicenceApplication", cp), cp.getDBMapping().getSQLDefinition("String", 10, 0),
		"''", " NOT NULL", "Licencecheck application name" };
	colDefs[6] = new String[] { getFieldName("LicenceModule", cp), cp.getDBMapping().getSQLDefinition("String", 3, 0),
		"''", " NOT NULL", "Licencecheck module name" };
	colDefs[7] = new String[] { getFieldName("CentralLibrary", cp), cp.getDBMapping().getSQLDefinition("String", 10, 0),
		"''", " NOT NULL", "Central library name" };
	colDefs[8] = new String[] { getFieldName("SystemfileDate", cp), cp.getDBMapping().getSQLDefinition("Date", 0, 0),
		"'2001-01-01'", " NOT NULL", "Date systemfile" };
	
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
	// Keyed by the unprefixed constraint name while the value carries the connection prefix, e.g.
	// prefix X_ gives " CONSTRAINT X_JSQL_PK_APPLICATION PRIMARY KEY(" followed by the resolved Id
	// column and ")".
	Map defs = new HashMap();
	StringBuffer sb;
	sb = new StringBuffer();
	sb.append(" CONSTRAINT ");
	sb.append(cp.getPrefix());
	sb.append("JSQL_PK_APPLICATION PRIMARY KEY");
	sb.append("(");
	sb.append(getFieldName("Id", cp));
	sb.append(")");
	defs.put("JSQL_PK_APPLICATION", sb.toString());
	return defs;
}

@Override
public boolean isPersistable(Object obj) {
	 // Compares the exact runtime class name, so a subclass does not match; obj must not be null.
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
	// relationPMDs, relationType and relationMultiplicity are never filled, so these lookups
	// return null for any name.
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
	// Returns the shared static set, not a copy, so changes by a caller affect every later lookup.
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
