/*
 * Supplies fixed persistence metadata for ScheduleHeader_Impl objects: the five Java fields, the
 * single key field scheduleId, their column names and descriptions, and the SQL for the table and
 * its primary key. Static maps built at class load turn Java field names into business-object
 * names and then into default column names. The connection's OR mapping receives those defaults
 * and returns the names actually used. A single instance is shared through getInstance. No
 * relations are declared, so relation lookups return null.
 */
package nl.quarara.dwh.db.impl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import nl.quarara.jsql.sql.ConnectionProvider;
import nl.quarara.jsql.sql.ExtendedPersistenceMetaData;
import nl.quarara.jsql.sql.PersistenceMetaData;

public class PersistenceMetaDataScheduleHeader implements ExtendedPersistenceMetaData
{
	private static Set				javaVariableNames			= new HashSet();
	/**
	 * Only scheduleId is a key field; getConstraintDefinitions builds the primary key from the
	 * same single column.
	 */
	private static Set				javaPKVariableNames			= new HashSet();
	private static Set				persistables				= new HashSet();
	private static Set				backwardReferenceVariableNames	= new HashSet();

	/**
	 * This map and the other relation and association maps stay empty, so their lookups give null
	 * and isBackwardReference gives false.
	 */
	private static HashMap			relationType				= new HashMap();
	private static HashMap			relationMultiplicity		= new HashMap();
	/**
	 * Business-object field name to default column name; read only by getFieldName(name, conn),
	 * e.g. "LastRuntime" gives "LASTRUNTIM".
	 */
	private static HashMap			fieldNames					= new HashMap();
	private static HashMap			fieldDescriptions			= new HashMap();
	/**
	 * Java field name to business-object field name, differing only in the capital first letter.
	 */
	private static HashMap			javaToBONameMapping			= new HashMap();
	private static HashMap			relationPMDs				= new HashMap();
	private static HashMap			associatedTables			= new HashMap();
	private static HashMap			associatedTableDefinitions	= new HashMap();

	static
	{
		persistables.add("nl.quarara.dwh.db.impl.ScheduleHeader_Impl");
		javaVariableNames.add("scheduleId");
		javaVariableNames.add("description");
		javaVariableNames.add("state");
		javaVariableNames.add("cron");
		javaVariableNames.add("lastRuntime");

		javaPKVariableNames.add("scheduleId");

		fieldNames.put("ScheduleId","SCHEDID");
		fieldNames.put("Description","DESCR");
		fieldNames.put("State","STATE");
		fieldNames.put("Cron","CRON");
		fieldNames.put("LastRuntime","LASTRUNTIM");

		fieldDescriptions.put("ScheduleId","Schedule id");
		fieldDescriptions.put("Description","Description");
		fieldDescriptions.put("State","Status");
		fieldDescriptions.put("Cron","Cron-string");
		fieldDescriptions.put("LastRuntime","Last runtime");

		javaToBONameMapping.put("scheduleId","ScheduleId");
		javaToBONameMapping.put("description","Description");
		javaToBONameMapping.put("state","State");
		javaToBONameMapping.put("cron","Cron");
		javaToBONameMapping.put("lastRuntime","LastRuntime");

	}

	/**
	 * The only instance, since the constructor is private; getInstance and getPersistingPMD both
	 * return it.
	 */
	private static PersistenceMetaData		inst	= new PersistenceMetaDataScheduleHeader();

	private PersistenceMetaDataScheduleHeader()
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
		return "ScheduleHeader";
	}

	public String getTableName(String bOName, ConnectionProvider conn)
	{
		// The default is the upper-cased business-object name, e.g. "ScheduleHeader" gives
		// "SCHEDULEHEADER" instead of "SCHEDHDR".
		return conn.getORMapping().getTableName(bOName,bOName.toUpperCase());
	}

	public String getTableName(ConnectionProvider conn)
	{
		return conn.getORMapping().getTableName("ScheduleHeader","SCHEDHDR");
	}

	public String getFieldDescription(String name)
	{
		return (String)fieldDescriptions.get(name);
	}

	public String getFieldName(String name, String businessObjectName, ConnectionProvider conn)
	{
		// The default column is the name upper-cased, e.g. "LastRuntime" gives "LASTRUNTIME", not
		// "LASTRUNTIM" from fieldNames.
		return conn.getORMapping().getTableFieldName(name,businessObjectName,name.toUpperCase());
	}

	public String getFieldName(String name, ConnectionProvider conn)
	{
		// Expects a business-object name such as "Cron"; a Java name such as "cron" finds no
		// entry, so a null default reaches the OR mapping.
		return conn.getORMapping().getTableFieldName(name,"ScheduleHeader",(String)fieldNames.get(name));
	}

	public String getFieldNameForJavaField(String name, ConnectionProvider conn)
	{
		// "lastRuntime" becomes "LastRuntime", whose default column "LASTRUNTIM" is then resolved
		// by the OR mapping.
		return getFieldName((String)javaToBONameMapping.get(name),conn);
	}

	public String getTableDescription()
	{
		return "Schedule header";
	}

	public String getTableDefinition(ConnectionProvider conn)
	{
		// LastRuntime is typed as a Timestamp with length 0 and has a fixed timestamp literal as
		// its default; Cron allows 255 characters. The columns appear in the same order as in
		// getColumnDefinitions.
		return new String( "CREATE TABLE " + conn.getPrefix() + getTableName(conn) + " ("
			+ getFieldName("ScheduleId",conn) + " "+conn.getDBMapping().getSQLDefinition("int",5,0)+" DEFAULT 0 NOT NULL\t,"
			+ getFieldName("Description",conn) + " "+conn.getDBMapping().getSQLDefinition("String",30,0)+" DEFAULT '' NOT NULL\t,"
			+ getFieldName("State",conn) + " "+conn.getDBMapping().getSQLDefinition("String",1,0)+" DEFAULT '' NOT NULL\t,"
			+ getFieldName("Cron",conn) + " "+conn.getDBMapping().getSQLDefinition("String",255,0)+" DEFAULT '' NOT NULL\t,"
			+ getFieldName("LastRuntime",conn) + " "+conn.getDBMapping().getSQLDefinition("Timestamp",0,0)+" DEFAULT '2000-01-01 00:00:00' NOT NULL\t"
			+ ")");
	}

	public String[][] getColumnDefinitions(ConnectionProvider conn)
	{
		// Each row is replaced below by a five-element array: column name, SQL type, default
		// literal, null clause and description.
		String[][] columnDefinitions = new String[5][4];
		columnDefinitions[0] = new String[] { getFieldName("ScheduleId",conn),conn.getDBMapping().getSQLDefinition("int",5,0),"0"," NOT NULL","Schedule id" };
		columnDefinitions[1] = new String[] { getFieldName("Description",conn),conn.getDBMapping().getSQLDefinition("String",30,0),"''"," NOT NULL","Description" };
		columnDefinitions[2] = new String[] { getFieldName("State",conn),conn.getDBMapping().getSQLDefinition("String",1,0),"''"," NOT NULL","Status" };
		columnDefinitions[3] = new String[] { getFieldName("Cron",conn),conn.getDBMapping().getSQLDefinition("String",255,0),"''"," NOT NULL","Cron-string" };
		columnDefinitions[4] = new String[] { getFieldName("LastRuntime",conn),conn.getDBMapping().getSQLDefinition("Timestamp",0,0),"'2000-01-01 00:00:00'"," NOT NULL","Last runtime" };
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
		// The key stored in the map has no prefix, while the SQL names the constraint with the
		// connection prefix in front.
		constraints.put("JSQL_PK_SCHEDULEHEADER"," CONSTRAINT " + conn.getPrefix() + "JSQL_PK_SCHEDULEHEADER PRIMARY KEY("
			+ getFieldName("ScheduleId",conn) + ")");
		return constraints;
	}

	public String[][] getRelationColomnPairs(String javaVariableNameOfRelation, ConnectionProvider conn)
	{
		// ScheduleHeader declares no relations, so no column pairs exist for any name.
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
		// Hands out the static set itself, not a copy, so changes made through it affect every
		// caller.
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
		// Matches on the exact runtime class name, so subclasses of ScheduleHeader_Impl are
		// rejected.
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
