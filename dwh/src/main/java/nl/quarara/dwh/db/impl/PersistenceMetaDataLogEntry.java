/*
 * Describes how LogEntry_Impl objects map to a seven-column log table. Five columns, ScheduleId,
 * ApplicationId, WarehouseLib, DataLib and Timestamp, form the primary key, while Message and
 * Severity are plain data. Static tables filled once link Java field names to business-object
 * names, and those to column names and descriptions. Column and table names are resolved through
 * the provider's ORMapping and combined with DBMapping types and the provider prefix to build the
 * CREATE TABLE text, the column rows and the key constraint. All callers share the instance
 * returned by getInstance.
 */
package nl.quarara.dwh.db.impl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import nl.quarara.jsql.sql.ConnectionProvider;
import nl.quarara.jsql.sql.ExtendedPersistenceMetaData;
import nl.quarara.jsql.sql.PersistenceMetaData;

public class PersistenceMetaDataLogEntry implements ExtendedPersistenceMetaData
{

  /**
   * All seven Java field names, shared statically and returned as the same set object by
   * getJavaVariableNames.
   */
  private static Set                     javaVariableNames            = new HashSet();
  /**
   * Five of the seven fields; message and severity are left out, so log rows must differ in at
   * least one of the other five values.
   */
  private static Set                     javaPKVariableNames          = new HashSet();
  /**
   * Holds only LogEntry_Impl's class name, compared exactly in isPersistable.
   */
  private static Set                     persistables                 = new HashSet();
  private static Set                     backwardReferenceVariableNames
                                                                      = new HashSet();
  /**
   * These relation and association tables stay empty here, so every relation lookup yields null.
   */
  private static HashMap relationType = new HashMap();
  private static HashMap relationMultiplicity = new HashMap();
  /**
   * Business-object name to column name; most are abbreviated, for example WarehouseLib to DWHLIB
   * and ScheduleId to SCHEDID, while Timestamp, Message and Severity keep their uppercase form.
   */
  private static HashMap fieldNames = new HashMap();
  private static HashMap fieldDescriptions  = new HashMap();
  /**
   * Java field name to business-object name; note the capital L in dataLib and DataLib, which must
   * be matched exactly since lookups are case-sensitive.
   */
  private static HashMap javaToBONameMapping  = new HashMap();
  private static HashMap relationPMDs = new HashMap();
  private static HashMap associatedTables  = new HashMap();
  private static HashMap associatedTableDefinitions  = new HashMap();
  /**
   * Created at the start of static initialization; the static block fills the tables afterwards,
   * which is fine because the constructor reads nothing.
   */
  private static PersistenceMetaData    inst                         = new PersistenceMetaDataLogEntry();
  static
  {
    persistables.add("nl.quarara.dwh.db.impl.LogEntry_Impl");
    javaVariableNames.add("scheduleId");
    javaVariableNames.add("applicationId");
    javaVariableNames.add("warehouseLib");
    javaVariableNames.add("dataLib");
    javaVariableNames.add("timestamp");
    javaVariableNames.add("message");
    javaVariableNames.add("severity");
    javaPKVariableNames.add("scheduleId");
    javaPKVariableNames.add("applicationId");
    javaPKVariableNames.add("warehouseLib");
    javaPKVariableNames.add("dataLib");
    javaPKVariableNames.add("timestamp");
    fieldNames.put("ScheduleId","SCHEDID");
    fieldNames.put("ApplicationId","APPID");
    fieldNames.put("WarehouseLib","DWHLIB");
    fieldNames.put("DataLib","DTALIB");
    fieldNames.put("Timestamp","TIMESTAMP");
    fieldNames.put("Message","MESSAGE");
    fieldNames.put("Severity","SEVERITY");
    fieldDescriptions.put("ScheduleId","Schedule id");
    fieldDescriptions.put("ApplicationId","Application id");
    fieldDescriptions.put("WarehouseLib","Datawarehouse library");
    fieldDescriptions.put("DataLib","Legacy datalibrary");
    fieldDescriptions.put("Timestamp","Timestamp");
    fieldDescriptions.put("Message","Message");
    fieldDescriptions.put("Severity","Severity");
    javaToBONameMapping.put("scheduleId","ScheduleId");
    javaToBONameMapping.put("applicationId","ApplicationId");
    javaToBONameMapping.put("warehouseLib","WarehouseLib");
    javaToBONameMapping.put("dataLib","DataLib");
    javaToBONameMapping.put("timestamp","Timestamp");
    javaToBONameMapping.put("message","Message");
    javaToBONameMapping.put("severity","Severity");
  }

  /**
   * Private constructor, so inst is the only instance.
   */
  private PersistenceMetaDataLogEntry()
  {
  }

  /**
   * @see ExtendedPersistenceMetaData
   */
  public static PersistenceMetaData getInstance()
  {
    return inst;
  }

  /**
   * @see ExtendedPersistenceMetaData
   */
  public PersistenceMetaData getPersistingPMD()
  {
    return inst;
  }

  /**
   * @see ExtendedPersistenceMetaData
   */
  public String getBusinessObjectName()
  {
    return "LogEntry";
  }

  /**
   * @see ExtendedPersistenceMetaData
   */
  public String getTableName(String name, ConnectionProvider provider)
  {
    // Passes the name and its uppercase form; a null name fails with NullPointerException at
    // toUpperCase.
    return provider.getORMapping().getTableName(name, name.toUpperCase());
  }

  /**
   * @see ExtendedPersistenceMetaData
   */
  public String getTableName(ConnectionProvider provider)
  {
    // LOGENTRY equals the uppercased business-object name, so this and getTableName("LogEntry",
    // provider) pass identical arguments.
    return provider.getORMapping().getTableName("LogEntry", "LOGENTRY");
  }

  /**
   * @see ExtendedPersistenceMetaData
   */
  public String getFieldDescription(String name)
  {
    // Expects a business-object name, for example WarehouseLib gives Datawarehouse library; Java
    // names such as warehouseLib give null.
    return (String)fieldDescriptions.get(name);
  }

  /**
   * @see ExtendedPersistenceMetaData
   */
  public String getFieldName(String name, String businessObjectName, ConnectionProvider provider)
  {
    // Bypasses fieldNames and uppercases the name, so WarehouseLib passes WAREHOUSELIB here
    // instead of DWHLIB.
    return provider.getORMapping().getTableFieldName(name, businessObjectName, name.toUpperCase());
  }

  /**
   * @see ExtendedPersistenceMetaData
   */
  public String getFieldName(String name, ConnectionProvider provider)
  {
    // Example: ScheduleId gives SCHEDID, which the ORMapping then resolves for LogEntry; an
    // unknown name passes null.
    return provider.getORMapping().getTableFieldName(name, "LogEntry", (String)fieldNames.get(name));
  }

  /**
   * @see ExtendedPersistenceMetaData
   */
  public String getFieldNameForJavaField(String javaFieldName, ConnectionProvider provider)
  {
    // Java name to business-object name to column, for example scheduleId to ScheduleId to
    // SCHEDID; an unknown field yields null at both lookups.
    return getFieldName((String)javaToBONameMapping.get(javaFieldName), provider);
  }

  /**
   * @see ExtendedPersistenceMetaData
   */
  public String getTableDescription()
  {
    return "Logentry";
  }

  /**
   * @see ExtendedPersistenceMetaData
   */
  public String getTableDefinition(ConnectionProvider provider)
  {
    // Column order, types and widths must match getColumnDefinitions: ScheduleId is int 5 and
    // Severity is int 1, both DEFAULT 0, the strings are 3, 10, 10 and 255 wide, and Timestamp
    // uses the DBMapping Timestamp type with a quoted literal default. The primary key is left to
    // getConstraintDefinitions.
    return new String("CREATE TABLE " + provider.getPrefix() + getTableName(provider) + " (" + getFieldName("ScheduleId",provider) + " "+provider.getDBMapping().getSQLDefinition("int",5,0)+" DEFAULT 0 NOT NULL	," + getFieldName("ApplicationId",provider) + " "+provider.getDBMapping().getSQLDefinition("String",3,0)+" DEFAULT '' NOT NULL	," + getFieldName("WarehouseLib",provider) + " "+provider.getDBMapping().getSQLDefinition("String",10,0)+" DEFAULT '' NOT NULL	," + getFieldName("DataLib",provider) + " "+provider.getDBMapping().getSQLDefinition("String",10,0)+" DEFAULT '' NOT NULL	," + getFieldName("Timestamp",provider) + " "+provider.getDBMapping().getSQLDefinition("Timestamp",0,0)+" DEFAULT '2009-01-01 00:00:00' NOT NULL	," + getFieldName("Message",provider) + " "+provider.getDBMapping().getSQLDefinition("String",255,0)+" DEFAULT '' NOT NULL	," + getFieldName("Severity",provider) + " "+provider.getDBMapping().getSQLDefinition("int",1,0)+" DEFAULT 0 NOT NULL	)");
  }

  /**
   * @see ExtendedPersistenceMetaData
   */
  public String[][] getColumnDefinitions(ConnectionProvider provider)
  {
    // Each row is replaced with a five-element array holding the column name, SQL type, default
    // literal, null clause and description.
    String[][] result = new String[7][4];
    // Concatenating Integer 0 with an empty string gives the default text 0, matching DEFAULT 0 in
    // getTableDefinition.
    result[0] = new String[] {getFieldName("ScheduleId",provider), provider.getDBMapping().getSQLDefinition("int",5,0), new Integer(0) + "", " NOT NULL", "Schedule id"};
    result[1] = new String[] {getFieldName("ApplicationId",provider), provider.getDBMapping().getSQLDefinition("String",3,0), "''", " NOT NULL", "Application id"};
    result[2] = new String[] {getFieldName("WarehouseLib",provider), provider.getDBMapping().getSQLDefinition("String",10,0), "''", " NOT NULL", "Datawarehouse library"};
    result[3] = new String[] {getFieldName("DataLib",provider), provider.getDBMapping().getSQLDefinition("String",10,0), "''", " NOT NULL", "Legacy datalibrary"};
    // The default literal keeps its single quotes so it can be placed into SQL unchanged, the same
    // as in getTableDefinition.
    result[4] = new String[] {getFieldName("Timestamp",provider), provider.getDBMapping().getSQLDefinition("Timestamp",0,0), "'2009-01-01 00:00:00'", " NOT NULL", "Timestamp"};
    result[5] = new String[] {getFieldName("Message",provider), provider.getDBMapping().getSQLDefinition("String",255,0), "''", " NOT NULL", "Message"};
    result[6] = new String[] {getFieldName("Severity",provider), provider.getDBMapping().getSQLDefinition("int",1,0), new Integer(0) + "", " NOT NULL", "Severity"};
    return result;
  }

  /**
   * @see ExtendedPersistenceMetaData
   */
  public Map getIndexDefinitions(ConnectionProvider provider)
  {
    HashMap result = new HashMap();
    // Whatever the provider answers, an empty map is returned.
    if (provider.getDBMapping().addConstraintForeignKeyColumns())
    {
    }
    return result;
  }

  public Map getConstraintDefinitions(ConnectionProvider provider)
  {
    HashMap result = new HashMap();
    // Key columns are joined by " , " in a fixed order: SCHEDID, APPID, DWHLIB, DTALIB, TIMESTAMP
    // when the ORMapping keeps the names. The constraint name in the SQL gets the provider prefix,
    // but the map key does not.
    result.put("JSQL_PK_LOGENTRY", " CONSTRAINT " + provider.getPrefix() +"JSQL_PK_LOGENTRY PRIMARY KEY(" + getFieldName("ScheduleId",provider) + " , " + getFieldName("ApplicationId",provider) + " , " + getFieldName("WarehouseLib",provider) + " , " + getFieldName("DataLib",provider) + " , " + getFieldName("Timestamp",provider) + ")");
    return result;
  }

  /**
   * @see ExtendedPersistenceMetaData
   */
  public String[][] getRelationColomnPairs(String javaFieldName, ConnectionProvider provider)
  {
    // No relation fields, so null for any field.
    return null;
  }

  /**
   * @see ExtendedPersistenceMetaData
   */
  public String[][] getManyToManyColomnPairs(String javaFieldName,
      ConnectionProvider provider, String applicationIdColumnName)
  {
   return null;
  }

  /**
   * @see ExtendedPersistenceMetaData
   */
  public PersistenceMetaData getRelationPersistenceMetaData(
      String javaFieldName)
  {
    // relationPMDs is never filled, so the result is null.
    return (PersistenceMetaData)relationPMDs.get(javaFieldName);
  }

  /**
   * @see ExtendedPersistenceMetaData
   */
  public String getRelationType(String javaFieldName)
  {
    return (String)relationType.get(javaFieldName);
  }

  /**
   * @see ExtendedPersistenceMetaData
   */
  public String getRelationMultiplicity(String javaFieldName)
  {
    return (String)relationMultiplicity.get(javaFieldName);
  }

  /**
   * @see ExtendedPersistenceMetaData
   */
  public String getAssociationTableName(String javaFieldName,
      ConnectionProvider provider)
  {
    return getTableName((String)associatedTables.get(javaFieldName), provider);
  }

  /**
   * @see ExtendedPersistenceMetaData
   */
  public boolean isBackwardReference(String javaFieldName)
  {
    // Always false, because no field is registered as a backward reference.
    return backwardReferenceVariableNames.contains(javaFieldName);
  }

  /**
   * @see ExtendedPersistenceMetaData
   */
  public Set getJavaVariableNames()
  {
    // The static set itself is returned, so modifying it changes the metadata for every caller.
    return javaVariableNames;
  }

  public Set getJavaPKFieldNames()
  {
    return javaPKVariableNames;
  }
  /**
   * @see ExtendedPersistenceMetaData
   */
  public boolean containsJavaVariable(String fieldName)
  {
    return javaVariableNames.contains(fieldName);
  }

  /**
   * @see ExtendedPersistenceMetaData
   */
  public boolean definesTable()
  {
    return true;
  }

  /**
   * @see ExtendedPersistenceMetaData
   */
  public boolean isPersistable(Object object)
  {
    // Requires an exact runtime class name match, so subclasses are not accepted; a null argument
    // throws NullPointerException.
    return persistables.contains(object.getClass().getName());
  }

  public String getClassNameConstraint(ConnectionProvider provider)
  {
    return null;
  }

  public Map getAssociativeTableDefinitions(ConnectionProvider provider)
  {
    // Each call gets its own empty map, since the log table has no associative tables.
    return new HashMap();
  }
}
