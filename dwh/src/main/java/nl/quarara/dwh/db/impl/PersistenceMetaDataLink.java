/*
 * Describes how Link_Impl objects map to a three-column table of String fields, ApplicationId,
 * Datalib and DatalibSql, keyed on the pair ApplicationId and Datalib. The static block fills the
 * lookup tables once: Java field names map to business-object names, and those map to short column
 * names APPID, DTALIB and SQLLIB and to human-readable descriptions. Name methods pass these
 * through the provider's ORMapping. The DDL builders then join the resulting names with the
 * provider prefix and DBMapping type strings. A single instance, created during class
 * initialization, is returned by getInstance and by getPersistingPMD.
 */
package nl.quarara.dwh.db.impl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import nl.quarara.jsql.sql.ConnectionProvider;
import nl.quarara.jsql.sql.ExtendedPersistenceMetaData;
import nl.quarara.jsql.sql.PersistenceMetaData;

public class PersistenceMetaDataLink implements ExtendedPersistenceMetaData
{

  /**
   * Every Java field known here; containsJavaVariable and getJavaVariableNames read this same set.
   */
  private static Set                     javaVariableNames            = new HashSet();
  /**
   * Two entries make a composite key; their order in getConstraintDefinitions is fixed there, not
   * taken from this unordered set.
   */
  private static Set                     javaPKVariableNames          = new HashSet();
  /**
   * Exact runtime class names accepted by isPersistable.
   */
  private static Set                     persistables                 = new HashSet();
  private static Set                     backwardReferenceVariableNames
                                                                      = new HashSet();
  /**
   * No relation, multiplicity, related-metadata or association entries are ever added, so lookups
   * in these maps yield null for any field.
   */
  private static HashMap relationType = new HashMap();
  private static HashMap relationMultiplicity = new HashMap();
  /**
   * Business-object name to column name; column names are abbreviated, for example Datalib to
   * DTALIB, so uppercasing the business-object name would not give the same result.
   */
  private static HashMap fieldNames = new HashMap();
  private static HashMap fieldDescriptions  = new HashMap();
  /**
   * Java field name to business-object name, for example datalibSql to DatalibSql; callers holding
   * Java names must go through this map first.
   */
  private static HashMap javaToBONameMapping  = new HashMap();
  private static HashMap relationPMDs = new HashMap();
  private static HashMap associatedTables  = new HashMap();
  private static HashMap associatedTableDefinitions  = new HashMap();
  /**
   * Built before the static block runs, which is harmless because the constructor touches no
   * static state.
   */
  private static PersistenceMetaData    inst                         = new PersistenceMetaDataLink();
  static
  {
    persistables.add("nl.quarara.dwh.db.impl.Link_Impl");
    javaVariableNames.add("applicationId");
    javaVariableNames.add("datalib");
    javaVariableNames.add("datalibSql");
    javaPKVariableNames.add("applicationId");
    javaPKVariableNames.add("datalib");
    fieldNames.put("ApplicationId","APPID");
    fieldNames.put("Datalib","DTALIB");
    fieldNames.put("DatalibSql","SQLLIB");
    fieldDescriptions.put("ApplicationId","Application id");
    fieldDescriptions.put("Datalib","Linked legacy datalibrary");
    fieldDescriptions.put("DatalibSql","SQL server database");
    javaToBONameMapping.put("applicationId","ApplicationId");
    javaToBONameMapping.put("datalib","Datalib");
    javaToBONameMapping.put("datalibSql","DatalibSql");
  }

  /**
   * Private, so inst stays the only instance.
   */
  private PersistenceMetaDataLink()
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
    return "Link";
  }

  /**
   * @see ExtendedPersistenceMetaData
   */
  public String getTableName(String name, ConnectionProvider provider)
  {
    // The uppercased name is passed alongside it; for Link that gives LINK, the same pair the
    // other overload passes.
    return provider.getORMapping().getTableName(name, name.toUpperCase());
  }

  /**
   * @see ExtendedPersistenceMetaData
   */
  public String getTableName(ConnectionProvider provider)
  {
    return provider.getORMapping().getTableName("Link", "LINK");
  }

  /**
   * @see ExtendedPersistenceMetaData
   */
  public String getFieldDescription(String name)
  {
    return (String)fieldDescriptions.get(name);
  }

  /**
   * @see ExtendedPersistenceMetaData
   */
  public String getFieldName(String name, String businessObjectName, ConnectionProvider provider)
  {
    // Uppercases instead of consulting fieldNames, so Datalib passes DATALIB here but DTALIB
    // through the two-argument overload.
    return provider.getORMapping().getTableFieldName(name, businessObjectName, name.toUpperCase());
  }

  /**
   * @see ExtendedPersistenceMetaData
   */
  public String getFieldName(String name, ConnectionProvider provider)
  {
    // Example: DatalibSql looks up SQLLIB and is resolved by the ORMapping under the business
    // object Link; a name not in fieldNames passes null.
    return provider.getORMapping().getTableFieldName(name, "Link", (String)fieldNames.get(name));
  }

  /**
   * @see ExtendedPersistenceMetaData
   */
  public String getFieldNameForJavaField(String javaFieldName, ConnectionProvider provider)
  {
    // Chains the two maps, for example datalib to Datalib to DTALIB.
    return getFieldName((String)javaToBONameMapping.get(javaFieldName), provider);
  }

  /**
   * @see ExtendedPersistenceMetaData
   */
  public String getTableDescription()
  {
    return "Linkfile DWHLIB/DTALIB";
  }

  /**
   * @see ExtendedPersistenceMetaData
   */
  public String getTableDefinition(ConnectionProvider provider)
  {
    // Widths 3, 10 and 10 must match the rows of getColumnDefinitions. Each column gets DEFAULT ''
    // NOT NULL, and the composite primary key is added separately from getConstraintDefinitions.
    return new String("CREATE TABLE " + provider.getPrefix() + getTableName(provider) + " (" + getFieldName("ApplicationId",provider) + " "+provider.getDBMapping().getSQLDefinition("String",3,0)+" DEFAULT '' NOT NULL	," + getFieldName("Datalib",provider) + " "+provider.getDBMapping().getSQLDefinition("String",10,0)+" DEFAULT '' NOT NULL	," + getFieldName("DatalibSql",provider) + " "+provider.getDBMapping().getSQLDefinition("String",10,0)+" DEFAULT '' NOT NULL	)");
  }

  /**
   * @see ExtendedPersistenceMetaData
   */
  public String[][] getColumnDefinitions(ConnectionProvider provider)
  {
    // Each row is replaced by a five-element array: column name, SQL type, default literal, null
    // clause and the description also held in fieldDescriptions.
    String[][] result = new String[3][4];
    result[0] = new String[] {getFieldName("ApplicationId",provider), provider.getDBMapping().getSQLDefinition("String",3,0), "''", " NOT NULL", "Application id"};
    result[1] = new String[] {getFieldName("Datalib",provider), provider.getDBMapping().getSQLDefinition("String",10,0), "''", " NOT NULL", "Linked legacy datalibrary"};
    result[2] = new String[] {getFieldName("DatalibSql",provider), provider.getDBMapping().getSQLDefinition("String",10,0), "''", " NOT NULL", "SQL server database"};
    return result;
  }

  /**
   * @see ExtendedPersistenceMetaData
   */
  public Map getIndexDefinitions(ConnectionProvider provider)
  {
    // The provider is queried, but the map is returned empty in every case.
    HashMap result = new HashMap();
    if (provider.getDBMapping().addConstraintForeignKeyColumns())
    {
    }
    return result;
  }

  public Map getConstraintDefinitions(ConnectionProvider provider)
  {
    HashMap result = new HashMap();
    // The key columns are joined with " , " in ApplicationId, Datalib order, for example PRIMARY
    // KEY(APPID , DTALIB) when the ORMapping keeps the names; only the SQL text carries the
    // provider prefix.
    result.put("JSQL_PK_LINK", " CONSTRAINT " + provider.getPrefix() +"JSQL_PK_LINK PRIMARY KEY(" + getFieldName("ApplicationId",provider) + " , " + getFieldName("Datalib",provider) + ")");
    return result;
  }

  /**
   * @see ExtendedPersistenceMetaData
   */
  public String[][] getRelationColomnPairs(String javaFieldName, ConnectionProvider provider)
  {
    // Link has no relation fields, so null is returned for any argument.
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
    // Always null here because relationPMDs stays empty.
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
    // Always false, since backwardReferenceVariableNames stays empty.
    return backwardReferenceVariableNames.contains(javaFieldName);
  }

  /**
   * @see ExtendedPersistenceMetaData
   */
  public Set getJavaVariableNames()
  {
    // The live static set is returned, so changes by a caller affect all later lookups.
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
    // The object's class name must equal Link_Impl's exactly; a null object throws
    // NullPointerException.
    return persistables.contains(object.getClass().getName());
  }

  public String getClassNameConstraint(ConnectionProvider provider)
  {
    return null;
  }

  public Map getAssociativeTableDefinitions(ConnectionProvider provider)
  {
    // A new map on each call, empty because Link defines no associative tables.
    return new HashMap();
  }
}
