/*
 * Holds the persistence metadata for VariableDefinition_Impl objects: which Java fields are
 * stored, how their names map to columns, and the DDL for the table. The lookups are all static
 * and are filled once by the static initializer, and one shared instance is handed out. To find a
 * column name, a Java field name is mapped to a capitalised business-object name, then to a
 * default column name. That default is passed to the connection provider's OR mapping, which gives
 * the final name. getTableDefinition, getColumnDefinitions and getConstraintDefinitions build
 * table, column and primary-key SQL from those same names and the provider's DB type mapping.
 */
package nl.quarara.dwh.db.impl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import nl.quarara.jsql.sql.ConnectionProvider;
import nl.quarara.jsql.sql.ExtendedPersistenceMetaData;
import nl.quarara.jsql.sql.PersistenceMetaData;

public class PersistenceMetaDataVariableDefinition implements ExtendedPersistenceMetaData
{
  /**
   * Java field names this metadata stores. getJavaVariableNames returns this same set object, so a
   * caller that changes it changes it for every user of the class.
   */
  private static Set  javaVariableNames                = new HashSet<String>();
  /**
   * Java fields that make up the primary key; they match the two columns named in
   * getConstraintDefinitions.
   */
  private static Set  javaPKVariableNames              = new HashSet<String>();
  /**
   * Runtime class names that isPersistable accepts, compared as exact strings.
   */
  private static Set  persistables                     = new HashSet<String>();
  /**
   * The relation lookups from here to associatedTableDefinitions are private, and nothing in this
   * class adds to them. So relation lookups yield null and isBackwardReference yields false.
   */
  private static Set  backwardReferenceVariableNames   = new HashSet<String>();
  private static HashMap relationType                  = new HashMap();
  private static HashMap relationMultiplicity          = new HashMap();
  /**
   * Keyed by business-object name such as "Description", not by Java field name; the value is the
   * default column name offered to the OR mapping.
   */
  private static HashMap fieldNames         = new HashMap();
  private static HashMap fieldDescriptions  = new HashMap();
  /**
   * Maps Java field names to the business-object names used as keys above. "tooltip" is mapped
   * here and in fieldNames but is not in javaVariableNames.
   */
  private static HashMap javaToBONameMapping            = new HashMap();
  private static HashMap relationPMDs                   = new HashMap();
  private static HashMap associatedTables               = new HashMap();
  private static HashMap associatedTableDefinitions     = new HashMap();

  /**
   * Static fields are set in textual order, so the lookups exist before this runs. The empty
   * constructor does not read them, so the instance is valid even before the static block fills
   * them.
   */
  private static PersistenceMetaData inst                  = new PersistenceMetaDataVariableDefinition();

  /**
   * Runs once at class load; every lookup method depends on this data being in place.
   */
  static
  {
    persistables.add("nl.quarara.dwh.db.impl.VariableDefinition_Impl");
    javaVariableNames.add("applicationId");
    javaVariableNames.add("variableId");
    javaVariableNames.add("description");
    javaVariableNames.add("type");
    javaVariableNames.add("length");
    javaVariableNames.add("mandatory");
    javaVariableNames.add("defaultValue");
    javaPKVariableNames.add("applicationId");
    javaPKVariableNames.add("variableId");
    fieldNames.put("ApplicationId","APPID");
    fieldNames.put("VariableId","VARID");
    fieldNames.put("Description","DESCR");
    fieldNames.put("Type","TYPE");
    fieldNames.put("Length","LENGTH");
    fieldNames.put("Mandatory","MANDATORY");
    fieldNames.put("DefaultValue","DFLTVALUE");
    fieldNames.put("Tooltip","TOOLTIP");
    fieldDescriptions.put("ApplicationId","Application id");
    fieldDescriptions.put("VariableId","Variabele name");
    fieldDescriptions.put("Description","Description");
    fieldDescriptions.put("Type"," A(lpha) or N(um)");
    fieldDescriptions.put("Length","Length");
    fieldDescriptions.put("Mandatory","Mandatory");
    fieldDescriptions.put("DefaultValue","Default waarde");
    fieldDescriptions.put("Tooltip","Tooltip");
    javaToBONameMapping.put("applicationId","ApplicationId");
    javaToBONameMapping.put("variableId","VariableId");
    javaToBONameMapping.put("description","Description");
    javaToBONameMapping.put("type","Type");
    javaToBONameMapping.put("length","Length");
    javaToBONameMapping.put("mandatory","Mandatory");
    javaToBONameMapping.put("defaultValue","DefaultValue");
    javaToBONameMapping.put("tooltip","Tooltip");
  }

  private PersistenceMetaDataVariableDefinition()
  {
  }

  /**
   * Same object as getPersistingPMD returns; the private constructor keeps it the only instance.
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
    return "VariableDefinition";
  }

  /**
   * The default table name is the upper-cased object name, e.g. "VariableDefinition" gives
   * "VARIABLEDEFINITION", unless the OR mapping overrides it.
   */
  @Override
  public String getTableName(String objectName,ConnectionProvider connectionProvider)
  {
    return connectionProvider.getORMapping().getTableName(objectName,objectName.toUpperCase());
  }
 
  /**
   * Own table; "VARDEF" is only the default, and the OR mapping may return another name.
   */
  @Override
  public String getTableName(ConnectionProvider connectionProvider)
  {
    return connectionProvider.getORMapping().getTableName("VariableDefinition","VARDEF");
  }
  @Override
  public String getFieldDescription(String name)
  {
    return (String)fieldDescriptions.get(name);
  }
 
  /**
   * The default column name is the upper-cased field name, unlike the two-argument form, which
   * uses the fieldNames table.
   */
  @Override
  public String getFieldName(String fieldName,String objectName,ConnectionProvider connectionProvider)
  {
    return connectionProvider.getORMapping().getTableFieldName(fieldName,objectName,fieldName.toUpperCase());
  }
  
  /**
   * Expects a business-object name. For example, "DefaultValue" gives the default "DFLTVALUE". A
   * name not in fieldNames passes null as the default.
   */
  @Override
  public String getFieldName(String name,ConnectionProvider connectionProvider)
  {
    return connectionProvider.getORMapping().getTableFieldName(name,"VariableDefinition",(String)fieldNames.get(name));
  }

  /**
   * Two lookups: "defaultValue" maps to "DefaultValue", which maps to the default "DFLTVALUE". An
   * unmapped Java name reaches getFieldName as null.
   */
  @Override
  public String getFieldNameForJavaField(String javaFieldName,ConnectionProvider connectionProvider)
  {
    return getFieldName((String)javaToBONameMapping.get(javaFieldName),connectionProvider);
  }
  
  @Override
  public String getTableDescription()
  {
    return "Variables";
  }

  /**
   * Each column gets its resolved name, the SQL type from the DB mapping for a Java type, length
   * and scale, then a default and NOT NULL. Tooltip gets only its byte[] type, so it is the one
   * nullable column. The primary key is not part of this statement; getConstraintDefinitions
   * supplies it separately.
   */
  @Override
  public String getTableDefinition(ConnectionProvider connectionProvider)
  {
    return new String(
    		                 "CREATE TABLE " + connectionProvider.getPrefix() + getTableName(connectionProvider) 
    		                 + " (" 
	                           + getFieldName("ApplicationId",connectionProvider) + " " + connectionProvider.getDBMapping().getSQLDefinition("String",3,0) + " DEFAULT '' NOT NULL\t"
	                           + ","
	                           + getFieldName("VariableId",connectionProvider) + " " + connectionProvider.getDBMapping().getSQLDefinition("String",10,0) + " DEFAULT '' NOT NULL\t"
	                           + ","
	                           + getFieldName("Description",connectionProvider) + " " + connectionProvider.getDBMapping().getSQLDefinition("String",30,0) + " DEFAULT '' NOT NULL\t"
	                           + ","
	                           + getFieldName("Type",connectionProvider) + " " + connectionProvider.getDBMapping().getSQLDefinition("String",1,0) + " DEFAULT '' NOT NULL\t"
	                           + ","
	                           + getFieldName("Length",connectionProvider) + " " + connectionProvider.getDBMapping().getSQLDefinition("int",3,0) + " DEFAULT 0 NOT NULL\t"
	                           + ","
	                           + getFieldName("Mandatory",connectionProvider) + " " + connectionProvider.getDBMapping().getSQLDefinition("boolean",0,0) + " DEFAULT 'false' NOT NULL\t"
	                           + ","
	                           + getFieldName("DefaultValue",connectionProvider) + " " + connectionProvider.getDBMapping().getSQLDefinition("String",999,0) + " DEFAULT '' NOT NULL\t"
	                           + ","
	                           + getFieldName("Tooltip",connectionProvider) + " " + connectionProvider.getDBMapping().getSQLDefinition("byte[]",0,0) + "\t"
                             + ")"
                          );
  }

  @Override
  public String[][] getColumnDefinitions(ConnectionProvider connectionProvider)
  {
    // Each row holds the column name, SQL type, default literal, null clause and description, with
    // the same values as getTableDefinition. Each assignment replaces the preallocated inner array
    // with a five-entry row. Tooltip's row has a null default and an empty null clause.
    String[][] columnDefinitions = new String[8][4]; 
    columnDefinitions[0] = new String[]{getFieldName("ApplicationId",connectionProvider),connectionProvider.getDBMapping().getSQLDefinition("String",3,0),"''"," NOT NULL","Application id"};
    columnDefinitions[1] = new String[]{getFieldName("VariableId",connectionProvider),connectionProvider.getDBMapping().getSQLDefinition("String",10,0),"''"," NOT NULL","Variabele name"};
    columnDefinitions[2] = new String[]{getFieldName("Description",connectionProvider),connectionProvider.getDBMapping().getSQLDefinition("String",30,0),"''"," NOT NULL","Description"};
    columnDefinitions[3] = new String[]{getFieldName("Type",connectionProvider),connectionProvider.getDBMapping().getSQLDefinition("String",1,0),"''"," NOT NULL"," A(lpha) or N(um)"};
    columnDefinitions[4] = new String[]{getFieldName("Length",connectionProvider),connectionProvider.getDBMapping().getSQLDefinition("int",3,0),"0"," NOT NULL","Length"};
    columnDefinitions[5] = new String[]{getFieldName("Mandatory",connectionProvider),connectionProvider.getDBMapping().getSQLDefinition("boolean",0,0),"'false'"," NOT NULL","Mandatory"};
    columnDefinitions[6] = new String[]{getFieldName("DefaultValue",connectionProvider),connectionProvider.getDBMapping().getSQLDefinition("String",999,0),"''"," NOT NULL","Default waarde"};
    columnDefinitions[7] = new String[]{getFieldName("Tooltip",connectionProvider),connectionProvider.getDBMapping().getSQLDefinition("byte[]",0,0),null,"","Tooltip"};
    return columnDefinitions;
  }

  @Override
  public Map getIndexDefinitions(ConnectionProvider connectionProvider)
  {
    // Both branches leave the map empty, so this always returns an empty map.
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
    // Keyed by the bare constraint name, while the SQL text puts the connection prefix in front of
    // that name. If the OR mapping keeps the defaults, the key part reads "PRIMARY KEY(APPID ,
    // VARID)".
    constraintDefinitions.put("JSQL_PK_VARIABLEDEFINITION"," CONSTRAINT " + connectionProvider.getPrefix() + "JSQL_PK_VARIABLEDEFINITION PRIMARY KEY(" + getFieldName("ApplicationId",connectionProvider) + " , " + getFieldName("VariableId",connectionProvider) + ")");
    return constraintDefinitions;
  }

  @Override
  public String [][] getRelationColomnPairs(String javaFieldName,ConnectionProvider connectionProvider)
  {
    // No relation columns exist for this object.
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
    // Compares the exact runtime class name, so a subclass of VariableDefinition_Impl is rejected;
    // a null object throws NullPointerException.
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
   // A new empty map on each call; this object has no associative tables.
   return new HashMap();
  }

}
