/*
 * Supplies fixed persistence metadata for ScheduleDetail_Impl objects: which Java fields exist,
 * which of them form the key, their column names and descriptions, and the SQL that creates the
 * table and its primary key. Static tables filled once at class load map Java field names to
 * business-object names, and business-object names to default column names. Each name lookup
 * passes that default to the connection's OR mapping and returns whatever the mapping answers. The
 * class is a singleton reached through getInstance. It declares no relations, so relation lookups
 * return null and the associative table definitions come back empty.
 */
package nl.quarara.dwh.db.impl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import nl.quarara.jsql.sql.ConnectionProvider;
import nl.quarara.jsql.sql.ExtendedPersistenceMetaData;
import nl.quarara.jsql.sql.PersistenceMetaData;

public class PersistenceMetaDataScheduleDetail implements ExtendedPersistenceMetaData
{
	/**
	 * Java field names of ScheduleDetail_Impl; each of the seven is also a key of
	 * javaToBONameMapping, so getFieldNameForJavaField resolves every one of them.
	 */
	private static Set				javaVariableNames			= new HashSet();
	/**
	 * Key fields are six of the seven, every field but seqNrForExecution; this set must list the
	 * same columns as the PRIMARY KEY built in getConstraintDefinitions.
	 */
	private static Set				javaPKVariableNames			= new HashSet();
	/**
	 * Fully qualified class names that isPersistable accepts.
	 */
	private static Set				persistables				= new HashSet();
	private static Set				backwardReferenceVariableNames	= new HashSet();

	/**
	 * This map and the other relation and association maps get no entries, so every lookup in them
	 * yields null and isBackwardReference yields false.
	 */
	private static HashMap			relationType				= new HashMap();
	private static HashMap			relationMultiplicity		= new HashMap();
	/**
	 * Business-object field name to default column name, used only by getFieldName(name, conn);
	 * keys start with a capital, e.g. "DataLib" gives "DTALIB".
	 */
	private static HashMap			fieldNames					= new HashMap();
	private static HashMap			fieldDescriptions			= new HashMap();
	/**
	 * Java field name to business-object field name; the only change is the capital first letter,
	 * e.g. "dataLib" to "DataLib".
	 */
	private static HashMap			javaToBONameMapping			= new HashMap();
	private static HashMap			relationPMDs				= new HashMap();
	private static HashMap			associatedTables			= new HashMap();
	private static HashMap			associatedTableDefinitions	= new HashMap();

	static
	{
		persistables.add("nl.quarara.dwh.db.impl.ScheduleDetail_Impl");
		javaVariableNames.add("scheduleId");
		javaVariableNames.add("applicationId");
		javaVariableNames.add("warehouseLib");
		javaVariableNames.add("dataLib");
		javaVariableNames.add("action");
		javaVariableNames.add("section");
		javaVariableNames.add("seqNrForExecution");

		javaPKVariableNames.add("scheduleId");
		javaPKVariableNames.add("applicationId");
		javaPKVariableNames.add("warehouseLib");
		javaPKVariableNames.add("dataLib");
		javaPKVariableNames.add("action");
		javaPKVariableNames.add("section");

		fieldNames.put("ScheduleId","SCHEDID");
		fieldNames.put("ApplicationId","APPID");
		fieldNames.put("WarehouseLib","DWHLIB");
		fieldNames.put("DataLib","DTALIB");
		fieldNames.put("Action","ACTION");
		fieldNames.put("Section","SECTION");
		fieldNames.put("SeqNrForExecution","SEQNR");

		fieldDescriptions.put("ScheduleId","Schedule id");
		fieldDescriptions.put("ApplicationId","Application id");
		fieldDescriptions.put("WarehouseLib","Datawarehouse library");
		fieldDescriptions.put("DataLib","Linked datalib");
		fieldDescriptions.put("Action","C(reate), D(elete) or F(ill)");
		fieldDescriptions.put("Section","Section");
		fieldDescriptions.put("SeqNrForExecution","Sequence number for execution");

		javaToBONameMapping.put("scheduleId","ScheduleId");
		javaToBONameMapping.put("applicationId","ApplicationId");
		javaToBONameMapping.put("warehouseLib","WarehouseLib");
		javaToBONameMapping.put("dataLib","DataLib");
		javaToBONameMapping.put("action","Action");
		javaToBONameMapping.put("section","Section");
		javaToBONameMapping.put("seqNrForExecution","SeqNrForExecution");

	}

	/**
	 * Single shared instance; the constructor is private, so getInstance and getPersistingPMD both
	 * hand out this object.
	 */
	private static PersistenceMetaData		inst	= new PersistenceMetaDataScheduleDetail();

	private PersistenceMetaDataScheduleDetail()
	{
	}

	public static PersistenceMetaData getInstance()
	{
		return inst;
	}

	public PersistenceMetaData getPersistingPMD()
	{
		return inst;
	}

	public String getBusinessObjectName()
	{
		return "ScheduleDetail";
	}

	public String getTableName(String bOName, ConnectionProvider conn)
	{
		// The default name is the business-object name upper-cased, e.g. "ScheduleDetail" gives
		// "SCHEDULEDETAIL", not the "SCHEDDET" default that the one-argument overload passes.
		return conn.getORMapping().getTableName(bOName,bOName.toUpperCase());
	}

	public String getTableName(ConnectionProvider conn)
	{
		return conn.getORMapping().getTableName("ScheduleDetail","SCHEDDET");
	}

	public String getFieldDescription(String name)
	{
		return (String)fieldDescriptions.get(name);
	}

	public String getFieldName(String name, String businessObjectName, ConnectionProvider conn)
	{
		// The default column is the name upper-cased, e.g. "DataLib" gives "DATALIB"; fieldNames
		// is not consulted, so its short name "DTALIB" is not used here.
		return conn.getORMapping().getTableFieldName(name,businessObjectName,name.toUpperCase());
	}

	public String getFieldName(String name, ConnectionProvider conn)
	{
		// The name must be a business-object name such as "WarehouseLib"; a Java name such as
		// "warehouseLib" has no entry in fieldNames, so a null default is passed.
		return conn.getORMapping().getTableFieldName(name,"ScheduleDetail",(String)fieldNames.get(name));
	}

	public String getFieldNameForJavaField(String name, ConnectionProvider conn)
	{
		// Two steps: "seqNrForExecution" maps to "SeqNrForExecution", whose default column "SEQNR"
		// goes to the OR mapping.
		return getFieldName((String)javaToBONameMapping.get(name),conn);
	}

	public String getTableDescription()
	{
		return "Schedule detail";
	}

	public String getTableDefinition(ConnectionProvider conn)
	{
		// Columns are listed in the same order and with the same types, defaults and NOT NULL as
		// getColumnDefinitions. Every column but the last ends with a tab and comma. The
		// connection prefix goes before the mapped table name.
		return new String( "CREATE TABLE " + conn.getPrefix() + getTableName(conn) + " ("
			+ getFieldName("ScheduleId",conn) + " "+conn.getDBMapping().getSQLDefinition("int",5,0)+" DEFAULT 0 NOT NULL\t,"
			+ getFieldName("ApplicationId",conn) + " "+conn.getDBMapping().getSQLDefinition("String",3,0)+" DEFAULT '' NOT NULL\t,"
			+ getFieldName("WarehouseLib",conn) + " "+conn.getDBMapping().getSQLDefinition("String",10,0)+" DEFAULT '' NOT NULL\t,"
			+ getFieldName("DataLib",conn) + " "+conn.getDBMapping().getSQLDefinition("String",10,0)+" DEFAULT '' NOT NULL\t,"
			+ getFieldName("Action",conn) + " "+conn.getDBMapping().getSQLDefinition("String",1,0)+" DEFAULT '' NOT NULL\t,"
			+ getFieldName("Section",conn) + " "+conn.getDBMapping().getSQLDefinition("int",3,0)+" DEFAULT 0 NOT NULL\t,"
			+ getFieldName("SeqNrForExecution",conn) + " "+conn.getDBMapping().getSQLDefinition("int",3,0)+" DEFAULT 0 NOT NULL\t"
			+ ")");
	}

	public String[][] getColumnDefinitions(ConnectionProvider conn)
	{
		// Each row is replaced below by a five-element array: column name, SQL type, default
		// literal, null clause and description.
		String[][] columnDefinitions = new String[7][4];
		columnDefinitions[0] = new String[] { getFieldName("ScheduleId",conn),conn.getDBMapping().getSQLDefinition("int",5,0),"0"," NOT NULL","Schedule id" };
		columnDefinitions[1] = new String[] { getFieldName("ApplicationId",conn),conn.getDBMapping().getSQLDefinition("String",3,0),"''"," NOT NULL","Application id" };
		columnDefinitions[2] = new String[] { getFieldName("WarehouseLib",conn),conn.getDBMapping().getSQLDefinition("String",10,0),"''"," NOT NULL","Datawarehouse library" };
		columnDefinitions[3] = new String[] { getFieldName("DataLib",conn),conn.getDBMapping().getSQLDefinition("String",10,0),"''"," NOT NULL","Linked datalib" };
		columnDefinitions[4] = new String[] { getFieldName("Action",conn),conn.getDBMapping().getSQLDefinition("String",1,0),"''"," NOT NULL","C(reate), D(elete) or F(ill)" };
		columnDefinitions[5] = new String[] { getFieldName("Section",conn),conn.getDBMapping().getSQLDefinition("int",3,0),"0"," NOT NULL","Section" };
		columnDefinitions[6] = new String[] { getFieldName("SeqNrForExecution",conn),conn.getDBMapping().getSQLDefinition("int",3,0),"0"," NOT NULL","Sequence number for execution" };
		return columnDefinitions;
	}

	public Map getIndexDefinitions(ConnectionProvider conn)
	{
		HashMap indexDefinitions = new HashMap();
		if (conn.getDBMapping().addConstraintForeignKeyColumns())
		{
		}
		return indexDefinitions;
	}

	public Map getConstraintDefinitions(ConnectionProvider conn)
	{
		HashMap constraints = new HashMap();
		// The map key is the bare constraint name, while the SQL text carries the connection
		// prefix. The key covers six columns, with SeqNrForExecution left out, matching
		// javaPKVariableNames.
		constraints.put("JSQL_PK_SCHEDULEDETAIL"," CONSTRAINT " + conn.getPrefix() + "JSQL_PK_SCHEDULEDETAIL PRIMARY KEY("
			+ getFieldName("ScheduleId",conn) + " , "
			+ getFieldName("ApplicationId",conn) + " , "
			+ getFieldName("WarehouseLib",conn) + " , "
			+ getFieldName("DataLib",conn) + " , "
			+ getFieldName("Action",conn) + " , "
			+ getFieldName("Section",conn) + ")");
		return constraints;
	}

	public String[][] getRelationColomnPairs(String javaVariableNameOfRelation, ConnectionProvider conn)
	{
		// ScheduleDetail declares no relations, so there are no column pairs for any name.
		return null;
	}

	public String[][] getManyToManyColomnPairs(String javaVariableNameOfRelation, ConnectionProvider conn, String si)
	{
		return null;
	}

	public PersistenceMetaData getRelationPersistenceMetaData(String javaVariableNameOfRelation)
	{
		return (PersistenceMetaData) relationPMDs.get(javaVariableNameOfRelation);
	}

	public String getRelationType(String javaVariableNameOfRelation)
	{
		return (String) relationType.get(javaVariableNameOfRelation);
	}

	public String getRelationMultiplicity(String javaVariableNameOfRelation)
	{
		return (String) relationMultiplicity.get(javaVariableNameOfRelation);
	}

	public String getAssociationTableName(String name, ConnectionProvider conn)
	{
		return getTableName((String) associatedTables.get(name),conn);
	}

	public boolean isBackwardReference(String javaVariableNameOfRelation)
	{
		return backwardReferenceVariableNames.contains(javaVariableNameOfRelation);
	}

	public Set getJavaVariableNames()
	{
		// Returns the shared static set itself rather than a copy, so a change made by any caller
		// is seen by every later caller.
		return javaVariableNames;
	}


	public Set getJavaPKFieldNames()
	{
		return javaPKVariableNames;
	}


	public boolean containsJavaVariable(String name)
	{
		return javaVariableNames.contains(name);
	}

	public boolean definesTable()
	{
		return true;
	}

	public boolean isPersistable(Object pers)
	{
		// Compares the exact runtime class name, so a subclass of ScheduleDetail_Impl is not
		// accepted.
		return persistables.contains(pers.getClass().getName());
	}

	public String getClassNameConstraint(ConnectionProvider conn)
	{
		return null;
	}

	public Map getAssociativeTableDefinitions(ConnectionProvider conn)
	{
		return new HashMap();
	}
}
