/*
 * Holds the persistence metadata for VariableValue_Impl objects, which store a value for a
 * variable keyed by schedule, application, variable and two library names. All lookups are static
 * and are filled once at class load, and one shared instance serves every caller. A Java field
 * name is mapped to a business-object name, then to a default column name, which the connection
 * provider's OR mapping may override. The DDL methods build the table, the column rows and a
 * five-column primary key from those resolved names, with SQL types taken from the provider's DB
 * mapping.
 */
package nl.quarara.dwh.db.impl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import nl.quarara.jsql.sql.ConnectionProvider;
import nl.quarara.jsql.sql.ExtendedPersistenceMetaData;
import nl.quarara.jsql.sql.PersistenceMetaData;

public class PersistenceMetaDataVariableValue implements ExtendedPersistenceMetaData
{
  /**
   * The six stored Java fields; the getter returns this same set object rather than a copy.
   */
  private static Set  javaVariableNames                = new HashSet<String>();
  /**
   * Five of the six fields form the key; value is the only non-key field.
   */
  private static Set  javaPKVariableNames              = new HashSet<String>();
  /**
   * Exact runtime class name checked by isPersistable.
   */
  private static Set  persistables                     = new HashSet<String>();
  /**
   * These relation lookups are private, and nothing in this class fills them, so relation queries
   * get null, or false for isBackwardReference.
   */
  private static Set  backwardReferenceVariableNames   = new HashSet<String>();
  private static HashMap relationType                  = new HashMap();
  private static HashMap relationMultiplicity          = new HashMap();
  /**
   * Keys are business-object names; values are default column names such as "DWHLIB", used when
   * the OR mapping gives no other name.
   */
  private static HashMap fieldNames                    = new HashMap();
  private static HashMap fieldDescriptions             = new HashMap();
  /**
   * Every Java field in javaVariableNames has an entry here, so getFieldNameForJavaField resolves
   * all six. For example, "datalib" maps to "Datalib", which maps to the default "DTALIB".
   */
  private static HashMap javaToBONameMapping           = new HashMap();
  private static HashMap relationPMDs                  = new HashMap();
  private static HashMap associatedTables              = new HashMap();
  private static HashMap associatedTableDefinitions    = new HashMap();

  /**
   * Built before the static block runs, which is harmless because the constructor reads none of
   * the lookups.
   */
  private static PersistenceMetaData inst                     = new PersistenceMetaDataVariableValue();

  static
  {
    persistables.add("nl.quarara.dwh.db.impl.VariableValue_Impl");
    javaVariableNames.add("scheduleId");
    javaVariableNames.add("applicationId");
    javaVariableNames.add("variableId");
    javaVariableNames.add("warehouseLib");
    javaVariableNames.add("datalib");
    javaVariableNames.add("value");
    javaPKVariableNames.add("scheduleId");
    javaPKVariableNames.add("applicationId");
    javaPKVariableNames.add("variableId");
    javaPKVariableNames.add("warehouseLib");
    javaPKVariableNames.add("datalib");
    fieldNames.put("ScheduleId","SCHEDID");
    fieldNames.put("ApplicationId","APPID");
    fieldNames.put("VariableId","VARID");
    fieldNames.put("WarehouseLib","DWHLIB");
    fieldNames.put("Datalib","DTALIB");
    fieldNames.put("Value","VALUE");
    fieldDescriptions.put("ScheduleId","Schedule id");
    fieldDescriptions.put("ApplicationId","Application id");
    fieldDescriptions.put("VariableId","Variable name");
    fieldDescriptions.put("WarehouseLib","Datawarehouse library");
    fieldDescriptions.put("Datalib","Linked datalib");
    fieldDescriptions.put("Value","Variable value");
    javaToBONameMapping.put("scheduleId","ScheduleId");
    javaToBONameMapping.put("applicationId","ApplicationId");
    javaToBONameMapping.put("variableId","VariableId");
    javaToBONameMapping.put("warehouseLib","WarehouseLib");
    javaToBONameMapping.put("datalib","Datalib");
    javaToBONameMapping.put("value","Value");
  }

  private PersistenceMetaDataVariableValue()
  {
  }

  /**
   * Returns the single shared instance, the same one getPersistingPMD returns.
   */
  public static PersistenceMetaData getInstance()
  {
     return inst;
  }

  @Override
  public PersistenceMetaData getPersistingPMD()
  {
    return inst;
  }

  @Override
  public String getBusinessObjectName()
  {
    return "VariableValue";
  }

  /**
   * The default is the upper-cased object name, e.g. "VariableValue" gives "VARIABLEVALUE".
   */
  @Override
  public String getTableName(String objectName,ConnectionProvider connectionProvider)
  {
    return connectionProvider.getORMapping().getTableName(objectName,objectName.toUpperCase());
  }
 
  /**
   * Own table, with "VARVALUE" as the default the OR mapping may replace.
   */
  @Override
  public String getTableName(ConnectionProvider connectionProvider)
  {
    return connectionProvider.getORMapping().getTableName("VariableValue","VARVALUE");
  }
  @Override
  public String getFieldDescription(String name)
  {
    return (String)fieldDescriptions.get(name);
  }
 
  /**
   * Uses the upper-cased field name as the default instead of consulting fieldNames.
   */
  @Override
  public String getFieldName(String fieldName,String objectName,ConnectionProvider connectionProvider)
  {
    return connectionProvider.getORMapping().getTableFieldName(fieldName,objectName,fieldName.toUpperCase());
  }
  
  /**
   * The name must be a business-object key; e.g. "ScheduleId" gives the default "SCHEDID", and an
   * unknown key passes null as the default.
   */
  @Override
  public String getFieldName(String name,ConnectionProvider connectionProvider)
  {
    return connectionProvider.getORMapping().getTableFieldName(name,"VariableValue",(String)fieldNames.get(name));
  }

  @Override
  public String getFieldNameForJavaField(String javaFieldName,ConnectionProvider connectionProvider)
  {
    return getFieldName((String)javaToBONameMapping.get(javaFieldName),connectionProvider);
  }
  
  @Override
  public String getTableDescription()
  {
    return "Variable value";
  }

  @Override
  public String getTableDefinition(ConnectionProvider connectionProvider)
  {
    // Columns in key order, then Value. Every column is NOT NULL, with ScheduleId an int of length
    // 5 defaulting to 0 and the text columns defaulting to ''. The key constraint is added
    // separately through getConstraintDefinitions.
    return new String(
    		               "CREATE TABLE " + connectionProvider.getPrefix() + this.getTableName(connectionProvider) 
	                       + " (" 
	                       + getFieldName("ScheduleId",connectionProvider) + " " + connectionProvider.getDBMapping().getSQLDefinition("int",5,0) + " DEFAULT 0 NOT NULL\t"
	                       + ","
	                       + getFieldName("ApplicationId",connectionProvider) + " " + connectionProvider.getDBMapping().getSQLDefinition("String",3,0) + " DEFAULT '' NOT NULL\t"
	                       + ","
	                       + getFieldName("VariableId",connectionProvider) + " " + connectionProvider.getDBMapping().getSQLDefinition("String",10,0) + " DEFAULT '' NOT NULL\t"
	                       + ","
	                       + getFieldName("WarehouseLib",connectionProvider) + " " + connectionProvider.getDBMapping().getSQLDefinition("String",10,0) + " DEFAULT '' NOT NULL\t"
	                       + ","
	                       + getFieldName("Datalib",connectionProvider) + " " + connectionProvider.getDBMapping().getSQLDefinition("String",10,0) + " DEFAULT '' NOT NULL\t"
	                       + ","
	                       + getFieldName("Value",connectionProvider) + " " + connectionProvider.getDBMapping().getSQLDefinition("String",999,0) + " DEFAULT '' NOT NULL\t"
                         + ")"
                       );
  }

  @Override
  public String[][] getColumnDefinitions(ConnectionProvider connectionProvider)
  {
    // Rows hold name, SQL type, default literal, null clause and description, in the same order
    // and with the same types as getTableDefinition. Each five-entry row replaces the preallocated
    // inner array.
    String[][] columnDefinitions = new String[6][4]; 
    columnDefinitions[0] = new String[]{getFieldName("ScheduleId",connectionProvider),connectionProvider.getDBMapping().getSQLDefinition("int",5,0),"0"," NOT NULL","Schedule id"};
    columnDefinitions[1] = new String[]{getFieldName("ApplicationId",connectionProvider),connectionProvider.getDBMapping().getSQLDefinition("String",3,0),"''"," NOT NULL","Application id"};
    columnDefinitions[2] = new String[]{getFieldName("VariableId",connectionProvider),connectionProvider.getDBMapping().getSQLDefinition("String",10,0),"''"," NOT NULL","Variable name"};
    columnDefinitions[3] = new String[]{getFieldName("WarehouseLib",connectionProvider),connectionProvider.getDBMapping().getSQLDefinition("String",10,0),"''"," NOT NULL","Datawarehouse library"};
    columnDefinitions[4] = new String[]{getFieldName("Datalib",connectionProvider),connectionProvider.getDBMapping().getSQLDefinition("String",10,0),"''"," NOT NULL","Linked datalib"};
    columnDefinitions[5] = new String[]{getFieldName("Value",connectionProvider),connectionProvider.getDBMapping().getSQLDefinition("String",999,0),"''"," NOT NULL","Variable value"};
    return columnDefinitions;
  }

  @Override
  public Map getIndexDefinitions(ConnectionProvider connectionProvider)
  {
    // Nothing is added in either branch, so the result is always empty.
    HashMap indexDefinitions = new HashMap();
      if(connectionProvider.getDBMapping().addConstraintForeignKeyColumns())
      {
      }
    return indexDefinitions;
  }

  @Override
  public Map getConstraintDefinitions(ConnectionProvider connectionProvider)
  {
    HashMap constraintDefinitions = new HashMap();
    // The key column order matches the CREATE TABLE order. If the OR mapping keeps the defaults,
    // the key reads "PRIMARY KEY(SCHEDID , APPID , VARID , DWHLIB , DTALIB)". The map key has no
    // prefix, while the SQL constraint name has one.
    constraintDefinitions.put("JSQL_PK_VARIABLEVALUE"," CONSTRAINT " + connectionProvider.getPrefix() + "JSQL_PK_VARIABLEVALUE PRIMARY KEY(" + getFieldName("ScheduleId",connectionProvider) + " , " + getFieldName("ApplicationId",connectionProvider) + " , " + getFieldName("VariableId",connectionProvider) + " , " + getFieldName("WarehouseLib",connectionProvider) + " , " + getFieldName("Datalib",connectionProvider) + ")");
    return constraintDefinitions;
  }

  @Override
  public String [][] getRelationColomnPairs(String javaFieldName,ConnectionProvider connectionProvider)
  {
    // This object has no relation columns.
    return null;
  }

  @Override
  public String [][] getManyToManyColomnPairs(String javaFieldName,ConnectionProvider connectionProvider,String primaryOrForeign)
  {
    return null;
  }

  @Override
  public PersistenceMetaData getRelationPersistenceMetaData(String javaVariableNameOfRelation)
  {
    return (PersistenceMetaData)relationPMDs.get(javaVariableNameOfRelation);
  }

  @Override
  public String getRelationType(String javaVariableNameOfRelation)
  {
    return (String)relationType.get(javaVariableNameOfRelation);
  }

  @Override
  public String getRelationMultiplicity(String javaVariableNameOfRelation)
  {
    return (String)relationMultiplicity.get(javaVariableNameOfRelation);
  }

  @Override
  public String getAssociationTableName(String javaVariableNameOfRelation,ConnectionProvider connectionProvider)
  {
    return getTableName((String)associatedTables.get(javaVariableNameOfRelation),connectionProvider);
  }

  @Override
  public boolean isBackwardReference(String javaVariableNameOfRelation)
  {
    return backwardReferenceVariableNames.contains(javaVariableNameOfRelation);
  }

  @Override
  public Set getJavaVariableNames()
  {
    return javaVariableNames;
  }

  @Override
  public Set getJavaPKFieldNames()
  {
    return javaPKVariableNames;
  }

  @Override
  public boolean containsJavaVariable(String javaFieldName)
  {
    return javaVariableNames.contains(javaFieldName);
  }
  /**
   * give true if this definition defines the table. Only one PersistenceMetaData may be true.
   */
  @Override
  public boolean definesTable()
  {
    return true;
  }
  /**
   * 
   * give true if this PersistenceMetaData instance can store an object of a certain class, names by its name.
   * 
   *
   */
  @Override
  public boolean isPersistable(Object object)
  {
    // A subclass of VariableValue_Impl fails this exact-name test; a null argument throws
    // NullPointerException.
    return persistables.contains(object.getClass().getName());
  }
  /**
   * give the constraint (where part) that is used to identify the objects(s) belonging to the MetaData
   */
  @Override
  public String getClassNameConstraint(ConnectionProvider connectionProvider)
  {
    return null;
  }
  @Override
  public Map getAssociativeTableDefinitions(ConnectionProvider connectionProvider)
  {
   // Returns a new empty map on each call.
   return new HashMap();
  }

}
