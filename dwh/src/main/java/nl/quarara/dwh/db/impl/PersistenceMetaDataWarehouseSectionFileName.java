/*
 * Describes to the persistence layer how WarehouseSectionFileName_Impl objects map onto one table:
 * its columns, SQL types, defaults, descriptions, primary key and CREATE TABLE text. A static
 * initializer fills lookup sets and maps once, and a single shared instance answers every query
 * from them. Names pass through two stages: a Java variable name such as fileName maps to a
 * business-object name such as FileName, which maps to a stored column name such as FILENAME.
 * Table and column names are then resolved through the ConnectionProvider's OR mapping, with these
 * stored names passed along. The relation, association and backward-reference collections are
 * never filled, so their lookups find nothing.
 */
package nl.quarara.dwh.db.impl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import nl.quarara.jsql.sql.ConnectionProvider;
import nl.quarara.jsql.sql.ExtendedPersistenceMetaData;
import nl.quarara.jsql.sql.PersistenceMetaData;

public class PersistenceMetaDataWarehouseSectionFileName implements ExtendedPersistenceMetaData {
	/**
	 * Java field names of the persisted class, in lower camel case; containsJavaVariable and
	 * getJavaVariableNames read it.
	 */
	private static Set javaVariableNames;
	/**
	 * The five Java fields forming the primary key; fileDescription and appendData are left out,
	 * matching the PRIMARY KEY clause in getConstraintDefinitions.
	 */
	private static Set javaPKVariableNames;
	/**
	 * Fully qualified class names accepted by isPersistable.
	 */
	private static Set persistables;
	private static Set backwardReferenceVariableNames;
	private static HashMap relationType;
	private static HashMap relationMultiplicity;
	/**
	 * Keyed by business-object name in upper camel case, not by Java variable name; values are the
	 * column names handed to the OR mapping.
	 */
	private static HashMap fieldNames;
	private static HashMap fieldDescriptions;
	private static HashMap javaToBONameMapping;
	private static HashMap relationPMDs;
	private static HashMap associatedTables;
	private static HashMap associatedTableDefinitions;
	private static PersistenceMetaData inst;

	static {
		javaVariableNames = new HashSet();
		javaPKVariableNames = new HashSet();
		persistables = new HashSet();
		backwardReferenceVariableNames = new HashSet();
		relationType = new HashMap();
		relationMultiplicity = new HashMap();
		fieldNames = new HashMap();
		fieldDescriptions = new HashMap();
		javaToBONameMapping = new HashMap();
		relationPMDs = new HashMap();
		associatedTables = new HashMap();
		associatedTableDefinitions = new HashMap();
		// The instance is built while the collections are still empty, which does no harm because
		// every method reads the static collections only when called, after the initializer has
		// finished.
		inst = new PersistenceMetaDataWarehouseSectionFileName();
		persistables.add("nl.quarara.dwh.db.impl.WarehouseSectionFileName_Impl");
		javaVariableNames.add("applicationId");
		javaVariableNames.add("dBLevel");
		javaVariableNames.add("action");
		javaVariableNames.add("section");
		javaVariableNames.add("fileName");
		javaVariableNames.add("fileDescription");
		javaVariableNames.add("appendData");
		javaPKVariableNames.add("applicationId");
		javaPKVariableNames.add("dBLevel");
		javaPKVariableNames.add("action");
		javaPKVariableNames.add("section");
		javaPKVariableNames.add("fileName");
		// Keys must match the business-object names used in getTableDefinition and
		// javaToBONameMapping; a key that is missing here makes getFieldName pass null as the
		// column name.
		fieldNames.put("ApplicationId", "APPID");
		fieldNames.put("DBLevel", "DBLEVEL");
		fieldNames.put("Action", "ACTION");
		fieldNames.put("Section", "SECTION");
		fieldNames.put("FileName", "FILENAME");
		fieldNames.put("FileDescription", "FILEDESCR");
		fieldNames.put("AppendData", "APPEND");
		fieldDescriptions.put("ApplicationId", "Application id");
		fieldDescriptions.put("DBLevel", "Legacy DB-level");
		fieldDescriptions.put("Action", "C(reate), D(elete) or F(ill)");
		fieldDescriptions.put("Section", "Section number");
		fieldDescriptions.put("FileName", "Filename");
		fieldDescriptions.put("FileDescription", "File description");
		fieldDescriptions.put("AppendData", "Append data or replace");
		javaToBONameMapping.put("applicationId", "ApplicationId");
		javaToBONameMapping.put("dBLevel", "DBLevel");
		javaToBONameMapping.put("action", "Action");
		javaToBONameMapping.put("section", "Section");
		javaToBONameMapping.put("fileName", "FileName");
		javaToBONameMapping.put("fileDescription", "FileDescription");
		javaToBONameMapping.put("appendData", "AppendData");
	}

	/**
	 * Private so that inst stays the only instance.
	 */
	private PersistenceMetaDataWarehouseSectionFileName() {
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
		return "WarehouseSectionFileName";
	}

	@Override
	public String getTableName(String objectType, ConnectionProvider cp) {
		// Passes the upper-cased object type as the table name, so "Foo" gives "FOO".
		return cp.getORMapping().getTableName(objectType, objectType.toUpperCase());
	}

	@Override
	public String getTableName(ConnectionProvider cp) {
		// The fixed table name DWHSECTFIL is given to the OR mapping together with the
		// business-object name.
		return cp.getORMapping().getTableName("WarehouseSectionFileName", "DWHSECTFIL");
	}

	@Override
	public String getFieldDescription(String fieldName) {
		// Takes a business-object name: "FileName" yields "Filename", while the Java name
		// "fileName" is not a key and yields null.
		return (String) fieldDescriptions.get(fieldName);
	}

	@Override
	public String getFieldName(String fieldName, String objectType, ConnectionProvider cp) {
		return cp.getORMapping().getTableFieldName(fieldName, objectType, fieldName.toUpperCase());
	}

	@Override
	public String getFieldName(String fieldName, ConnectionProvider cp) {
		// Example: "FileDescription" looks up FILEDESCR, which is passed with the object name
		// WarehouseSectionFileName to the OR mapping.
		return cp.getORMapping().getTableFieldName(fieldName, "WarehouseSectionFileName", (String) fieldNames.get(fieldName));
	}

	@Override
	public String getFieldNameForJavaField(String javaVariable, ConnectionProvider cp) {
		// Two lookups: "appendData" becomes "AppendData", then getFieldName resolves it with the
		// stored column name APPEND.
		return getFieldName((String) javaToBONameMapping.get(javaVariable), cp);
	}

	@Override
	public String getTableDescription() {
		return "Datawarehouse section filename";
	}

	@Override
	public String getTableDefinition(ConnectionProvider cp) {
		// Columns follow the same order, types, sizes and defaults as getColumnDefinitions, so a
		// change to one needs the same change in the other. The primary key is not part of this
		// text; it comes from getConstraintDefinitions. Every column is NOT NULL with an
		// empty-string, zero or 'false' default, and the table name carries the provider's prefix.
		return new String(
				"CREATE TABLE " + cp.getPrefix() + getTableName(cp) + " (" + getFieldName("ApplicationId", cp) + " "
						+ cp.getDBMapping().getSQLDefinition("String", 3, 0) + " DEFAULT '' NOT NULL\t,"
						+ getFieldName("DBLevel", cp) + " " + cp.getDBMapping().getSQLDefinition("String", 10, 0) + " DEFAULT '' NOT NULL\t,"
						+ getFieldName("Action", cp) + " " + cp.getDBMapping().getSQLDefinition("String", 1, 0) + " DEFAULT '' NOT NULL\t,"
						+ getFieldName("Section", cp) + " " + cp.getDBMapping().getSQLDefinition("int", 3, 0) + " DEFAULT 0 NOT NULL\t,"
						+ getFieldName("FileName", cp) + " " + cp.getDBMapping().getSQLDefinition("String", 10, 0) + " DEFAULT '' NOT NULL\t,"
						+ getFieldName("FileDescription", cp) + " " + cp.getDBMapping().getSQLDefinition("String", 30, 0) + " DEFAULT '' NOT NULL\t,"
						+ getFieldName("AppendData", cp) + " " + cp.getDBMapping().getSQLDefinition("boolean", 0, 0) + " DEFAULT 'false' NOT NULL\t)");
	}

	@Override
	public String[][] getColumnDefinitions(ConnectionProvider cp) {
		String[][] defs = new String[7][4];
		// Each row holds five entries: column name, SQL type, default literal, null clause and
		// description. The descriptions repeat those in fieldDescriptions, so both places need
		// editing together.
		defs[0] = new String[] { getFieldName("ApplicationId", cp), cp.getDBMapping().getSQLDefinition("String", 3, 0), "''", " NOT NULL", "Application id" };
		defs[1] = new String[] { getFieldName("DBLevel", cp), cp.getDBMapping().getSQLDefinition("String", 10, 0), "''", " NOT NULL", "Legacy DB-level" };
		defs[2] = new String[] { getFieldName("Action", cp), cp.getDBMapping().getSQLDefinition("String", 1, 0), "''", " NOT NULL", "C(reate), D(elete) or F(ill)" };
		defs[3] = new String[] { getFieldName("Section", cp), cp.getDBMapping().getSQLDefinition("int", 3, 0), "0", " NOT NULL", "Section number" };
		defs[4] = new String[] { getFieldName("FileName", cp), cp.getDBMapping().getSQLDefinition("String", 10, 0), "''", " NOT NULL", "Filename" };
		defs[5] = new String[] { getFieldName("FileDescription", cp), cp.getDBMapping().getSQLDefinition("String", 30, 0), "''", " NOT NULL", "File description" };
		defs[6] = new String[] { getFieldName("AppendData", cp), cp.getDBMapping().getSQLDefinition("boolean", 0, 0), "'false'", " NOT NULL", "Append data or replace" };
		return defs;
	}

	@Override
	public Map getIndexDefinitions(ConnectionProvider cp) {
		HashMap defs = new HashMap();
		if (cp.getDBMapping().addConstraintForeignKeyColumns()) {
		}
		return defs;
	}

	@Override
	public Map getConstraintDefinitions(ConnectionProvider cp) {
		HashMap defs = new HashMap();
		// The map key is the bare constraint name, while the SQL carries it with the provider's
		// prefix; the five key columns are listed in table order.
		defs.put("JSQL_PK_WRHSSCTNFLN_N919571767", " CONSTRAINT " + cp.getPrefix() + "JSQL_PK_WRHSSCTNFLN_N919571767 PRIMARY KEY(" + getFieldName("ApplicationId", cp) + " , "
				+ getFieldName("DBLevel", cp) + " , " + getFieldName("Action", cp) + " , " + getFieldName("Section", cp) + " , " + getFieldName("FileName", cp) + ")");
		return defs;
	}

	@Override
	public String[][] getRelationColomnPairs(String javaVariable, ConnectionProvider cp) {
		// No relations exist for this object, so there are no column pairs.
		return null;
	}

	@Override
	public String[][] getManyToManyColomnPairs(String javaVariable, ConnectionProvider cp, String temp) {
		return null;
	}

	@Override
	public PersistenceMetaData getRelationPersistenceMetaData(String javaVariable) {
		// relationPMDs, relationType and relationMultiplicity are never filled, so these lookups
		// return null for any name.
		return (PersistenceMetaData) relationPMDs.get(javaVariable);
	}

	@Override
	public String getRelationType(String javaVariable) {
		return (String) relationType.get(javaVariable);
	}

	@Override
	public String getRelationMultiplicity(String javaVariable) {
		return (String) relationMultiplicity.get(javaVariable);
	}

	@Override
	public String getAssociationTableName(String javaVariable, ConnectionProvider cp) {
		return getTableName((String) associatedTables.get(javaVariable), cp);
	}

	@Override
	public boolean isBackwardReference(String javaVariableName) {
		// Always false, since backwardReferenceVariableNames stays empty.
		return backwardReferenceVariableNames.contains(javaVariableName);
	}

	@Override
	public Set getJavaVariableNames() {
		// Returns the shared static set itself, so a caller that changes it changes it for every
		// user of this class.
		return javaVariableNames;
	}

	@Override
	public Set getJavaPKFieldNames() {
		return javaPKVariableNames;
	}

	@Override
	public boolean containsJavaVariable(String name) {
		return javaVariableNames.contains(name);
	}

	@Override
	public boolean definesTable() {
		return true;
	}

	@Override
	public boolean isPersistable(Object cand) {
		// Matches on the exact runtime class name, so a subclass of WarehouseSectionFileName_Impl
		// is not persistable through this metadata.
		return persistables.contains(cand.getClass().getName());
	}

	@Override
	public String getClassNameConstraint(ConnectionProvider cp) {
		return null;
	}

	@Override
	public Map getAssociativeTableDefinitions(ConnectionProvider cp) {
		// A new empty map on each call, as there are no association tables.
		return new HashMap();
	}
}
