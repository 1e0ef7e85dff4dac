/*
 * Describes how ApplicationSetting_Impl objects map to one database table with two string columns,
 * Name and Value, with Name as the primary key. Static maps filled once in the static block link
 * Java field names (name, value) to business-object names (Name, Value), and those to column
 * names. Every table or column name is then passed through the ConnectionProvider's ORMapping, and
 * the DDL methods combine those results with the provider's prefix and DBMapping type strings. One
 * shared instance serves all callers through getInstance. The relation maps and sets receive no
 * entries, so relation queries find nothing.
 */
package nl.quarara.dwh.db.impl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import nl.quarara.jsql.sql.ConnectionProvider;
import nl.quarara.jsql.sql.ExtendedPersistenceMetaData;
import nl.quarara.jsql.sql.PersistenceMetaData;

public class PersistenceMetaDataApplicationSetting implements ExtendedPersistenceMetaData
{

  /**
   * Java field names known to this metadata, checked by containsJavaVariable; static, so one copy
   * is shared by every caller.
   */
  private static Set                     javaVariableNames            = new HashSet();
  /**
   * Subset of javaVariableNames forming the primary key; keep it in step with the PRIMARY KEY
   * column list in getConstraintDefinitions.
   */
  private static Set                     javaPKVariableNames          = new HashSet();
  /**
   * Class names accepted by isPersistable, compared exactly with the runtime class name.
   */
  private static Set                     persistables                 = new HashSet();
  private static Set                     backwardReferenceVariableNames
                                                                      = new HashSet();
  /**
   * The relation maps and backwardReferenceVariableNames get no entries here, so the relation
   * getters return null, and isBackwardReference returns false, for every field.
   */
  private static HashMap relationType = new HashMap();
  private static HashMap relationMultiplicity = new HashMap();
  /**
   * Keyed by business-object name such as Name, not by Java field name; the values are the column
   * names.
   */
  private static HashMap fieldNames = new HashMap();
  private static HashMap fieldDescriptions  = new HashMap();
  /**
   * Bridges Java field names to the business-object names used as keys in fieldNames and
   * fieldDescriptions.
   */
  private static HashMap javaToBONameMapping  = new HashMap();
  private static HashMap relationPMDs = new HashMap();
  private static HashMap associatedTables  = new HashMap();
  private static HashMap associatedTableDefinitions  = new HashMap();
  /**
   * Created while static initialization is still running, before the static block fills the sets
   * and maps; this works because the constructor reads none of them.
   */
  private static PersistenceMetaData    inst                         = new PersistenceMetaDataApplicationSetting();
  static
  {
    persistables.add("nl.quarara.dwh.db.impl.ApplicationSetting_Impl");
    javaVariableNames.add("name");
    javaVariableNames.add("value");
    javaPKVariableNames.add("name");
    fieldNames.put("Name","NAME");
    fieldNames.put("Value","VALUE");
    fieldDescriptions.put("Name","NAME");
    fieldDescriptions.put("Value","VALUE");
    javaToBONameMapping.put("name","Name");
    javaToBONameMapping.put("value","Value");
  }

  private PersistenceMetaDataApplicationSetting()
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
    return "ApplicationSetting";
  }

  /**
   * @see ExtendedPersistenceMetaData
   */
  public String getTableName(String name, ConnectionProvider provider)
  {
    // Hands the ORMapping the name and its uppercase form; a null name throws NullPointerException
    // at toUpperCase.
    return provider.getORMapping().getTableName(name, name.toUpperCase());
  }

  /**
   * @see ExtendedPersistenceMetaData
   */
  public String getTableName(ConnectionProvider provider)
  {
    // Uses the fixed short name APPSET rather than the uppercased APPLICATIONSETTING that the
    // other overload would pass.
    return provider.getORMapping().getTableName("ApplicationSetting", "APPSET");
  }

  /**
   * @see ExtendedPersistenceMetaData
   */
  public String getFieldDescription(String name)
  {
    // Only business-object names such as Name match; a Java field name like name yields null.
    return (String)fieldDescriptions.get(name);
  }

  /**
   * @see ExtendedPersistenceMetaData
   */
  public String getFieldName(String name, String businessObjectName, ConnectionProvider provider)
  {
    // For another business object's field, the uppercased name replaces the fieldNames lookup, so
    // Name always passes NAME whatever the owner.
    return provider.getORMapping().getTableFieldName(name, businessObjectName, name.toUpperCase());
  }

  /**
   * @see ExtendedPersistenceMetaData
   */
  public String getFieldName(String name, ConnectionProvider provider)
  {
    // Name gives NAME from fieldNames, which the ORMapping resolves for this business object; an
    // unknown name passes null as the column name.
    return provider.getORMapping().getTableFieldName(name, "ApplicationSetting", (String)fieldNames.get(name));
  }

  /**
   * @see ExtendedPersistenceMetaData
   */
  public String getFieldNameForJavaField(String javaFieldName, ConnectionProvider provider)
  {
    // Two-step lookup, for example value to Value to VALUE; an unknown Java field passes null into
    // getFieldName, where the HashMap lookup also yields null.
    return getFieldName((String)javaToBONameMapping.get(javaFieldName), provider);
  }

  /**
   * @see ExtendedPersistenceMetaData
   */
  public String getTableDescription()
  {
    return "ApplicationSetting";
  }

  /**
   * @see ExtendedPersistenceMetaData
   */
  public String getTableDefinition(ConnectionProvider provider)
  {
    // Columns and sizes must match getColumnDefinitions, and the primary key comes from
    // getConstraintDefinitions instead. With prefix X_ and an ORMapping that keeps the given
    // names, this starts CREATE TABLE X_APPSET (NAME followed by the type for a 25-character
    // String.
    return new String("CREATE TABLE " + provider.getPrefix() + getTableName(provider) + " (" + getFieldName("Name",provider) + " "+provider.getDBMapping().getSQLDefinition("String",25,0)+" DEFAULT '' NOT NULL	," + getFieldName("Value",provider) + " "+provider.getDBMapping().getSQLDefinition("String",255,0)+" DEFAULT '' NOT NULL	)");
  }

  /**
   * @see ExtendedPersistenceMetaData
   */
  public String[][] getColumnDefinitions(ConnectionProvider provider)
  {
    // Each row is replaced below by a five-element array holding the column name, SQL type,
    // default literal, null clause and description.
    String[][] result = new String[2][4];
    result[0] = new String[] {getFieldName("Name",provider), provider.getDBMapping().getSQLDefinition("String",25,0), "''", " NOT NULL", "NAME"};
    result[1] = new String[] {getFieldName("Value",provider), provider.getDBMapping().getSQLDefinition("String",255,0), "''", " NOT NULL", "VALUE"};
    return result;
  }

  /**
   * @see ExtendedPersistenceMetaData
   */
  public Map getIndexDefinitions(ConnectionProvider provider)
  {
    // Returns a new, empty map on every call, so no index is defined for this table.
    HashMap result = new HashMap();
    if (provider.getDBMapping().addConstraintForeignKeyColumns())
    {
    }
    return result;
  }

  public Map getConstraintDefinitions(ConnectionProvider provider)
  {
    HashMap result = new HashMap();
    // The map key has no provider prefix, but the constraint name inside the SQL does.
    result.put("JSQL_PK_APPLICATIONSETTING", " CONSTRAINT " + provider.getPrefix() +"JSQL_PK_APPLICATIONSETTING PRIMARY KEY(" + getFieldName("Name",provider) + ")");
    return result;
  }

  /**
   * @see ExtendedPersistenceMetaData
   */
  public String[][] getRelationColomnPairs(String javaFieldName, ConnectionProvider provider)
  {
    // No relation fields exist, so the result is null for any field name.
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
    return backwardReferenceVariableNames.contains(javaFieldName);
  }

  /**
   * @see ExtendedPersistenceMetaData
   */
  public Set getJavaVariableNames()
  {
    // Returns the shared static set itself, so a caller that changes it changes what every user of
    // this class sees.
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
    // Needs an exact class-name match, so a subclass of ApplicationSetting_Impl is rejected; a
    // null object throws NullPointerException.
    return persistables.contains(object.getClass().getName());
  }

  public String getClassNameConstraint(ConnectionProvider provider)
  {
    return null;
  }

  public Map getAssociativeTableDefinitions(ConnectionProvider provider)
  {
    // A new, empty map on every call, so a caller can change it without affecting others.
    return new HashMap();
  }
}
