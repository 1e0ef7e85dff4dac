/*
 * Supplies fixed mapping data for the Warehouse business object. Static sets and maps, filled once
 * in the static initializer, link Java variable names to business-object names, default SQL column
 * names and descriptions. A lookup passes through three name layers: a Java variable such as
 * dBLevel maps to the business-object name DBLevel, whose default column DBLEVEL is handed to the
 * provider's OR mapping, which returns the final name. The DDL methods build the CREATE TABLE
 * text, the per-column rows and the primary-key constraint from those same lookups. All state is
 * static and shared through one instance, and the relation maps are never filled.
 */
package nl.quarara.dwh.db.impl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import nl.quarara.jsql.sql.ConnectionProvider;
import nl.quarara.jsql.sql.ExtendedPersistenceMetaData;
import nl.quarara.jsql.sql.PersistenceMetaData;

/**
 * Persistence meta info for warehouse object
 */
public class PersistenceMetaDataWarehouse implements ExtendedPersistenceMetaData {

   /**
    * Java variable names of the persisted fields. getJavaVariableNames returns this set itself, so
    * a caller that changes it changes it for every user.
    */
   private static Set javaVariableNames = new HashSet();;
   /**
    * Primary-key subset of javaVariableNames. It must stay in line with the columns named in
    * getConstraintDefinitions.
    */
   private static Set javaPKVariableNames = new HashSet();;
   /**
    * Fully qualified class names that isPersistable accepts.
    */
   private static Set persistables = new HashSet();
   /**
    * This set and the relation and association maps below are never filled, so their lookups give
    * false or null for any name.
    */
   private static Set backwardReferenceVariableNames = new HashSet();;
   private static HashMap relationType = new HashMap();;
   private static HashMap relationMultiplicity = new HashMap();;
   /**
    * Keyed by business-object name, not by Java variable name. The value is only the default
    * column name passed to the OR mapping.
    */
   private static HashMap fieldNames = new HashMap();;
   private static HashMap fieldDescriptions = new HashMap();
   private static HashMap javaToBONameMapping = new HashMap();
   private static HashMap relationPMDs = new HashMap();
   private static HashMap associatedTables = new HashMap();
   private static HashMap associatedTableDefinitions = new HashMap();
   /**
    * Created before the static block runs. The constructor reads no static state, so this order
    * has no effect on it.
    */
   private static PersistenceMetaData inst = new PersistenceMetaDataWarehouse();
   static {
      // initialise Static member variables
      persistables.add("nl.quarara.dwh.db.impl.Warehouse_Impl");
      javaVariableNames.add("applicationId");
      javaVariableNames.add("dBLevel");
      javaVariableNames.add("description");
      javaVariableNames.add("library");
      javaVariableNames.add("version");
      javaPKVariableNames.add("applicationId");
      javaPKVariableNames.add("dBLevel");
      fieldNames.put("ApplicationId", "APPID");
      fieldNames.put("DBLevel", "DBLEVEL");
      fieldNames.put("Description", "DESCR");
      fieldNames.put("Library", "DWHLIB");
      fieldNames.put("Version", "VERSION");
      fieldDescriptions.put("ApplicationId", "Application id");
      fieldDescriptions.put("DBLevel", "Legacy DB-level");
      fieldDescriptions.put("Description", "Description");
      fieldDescriptions.put("Library", "Warehouse library iSeries/sql-server");
      fieldDescriptions.put("Version", "Version");
      // Links the lower-camel Java names to the business-object keys used by fieldNames and
      // fieldDescriptions. A variable missing here gives a null key in getFieldNameForJavaField.
      javaToBONameMapping.put("applicationId", "ApplicationId");
      javaToBONameMapping.put("dBLevel", "DBLevel");
      javaToBONameMapping.put("description", "Description");
      javaToBONameMapping.put("library", "Library");
      javaToBONameMapping.put("version", "Version");
   }
   
   /**
    * Private so that inst stays the only instance.
    */
   private PersistenceMetaDataWarehouse() {
   }
   /**
    * @return the singleton instance of this PMD
    */
   public static PersistenceMetaData getInstance() {
      return inst;
   }

   public PersistenceMetaData getPersistingPMD() {
      // This PMD persists its own objects, so the persisting PMD is the same singleton.
      return inst;
   }

   public String getBusinessObjectName() {
      return "Warehouse";
   }

   // request is made for an SQL-name for a table with the given object name;
   // the upper-cased object name is the default
   public String getTableName(String objectName, ConnectionProvider provider) {
      return provider.getORMapping().getTableName(objectName, objectName.toUpperCase());
   }

   // request is made for an SQL-name (provider) for a table with default name DWH 
   public String getTableName(ConnectionProvider provider) {
      // DWH is only the default handed to the provider's mapping, which decides the final name.
      return provider.getORMapping().getTableName("Warehouse", "DWH");
   }

   // return the description for a businessobjectname(param)
   // return map is defined to hold pair: BusinessObjectName/description 
   public String getFieldDescription(String name) {
      // Keys are business-object names such as "ApplicationId". A Java name such as
      // "applicationId", or any unknown name, yields null.
      return (String) fieldDescriptions.get(name);
   }

   // getFieldName for param: fieldname.  
   public String getFieldName(String fieldName, String objectName, ConnectionProvider provider) {
      // Unlike the two-argument form, the default column name here comes from upper-casing the
      // field name, not from fieldNames.
      return provider.getORMapping().getTableFieldName(fieldName, objectName, fieldName
               .toUpperCase());
   }

   // return sql field name for a given businessobjectname + table knowledge
   public String getFieldName(String name, ConnectionProvider provider) {
      // Example: "DBLevel" gives the default "DBLEVEL" for object "Warehouse". A name absent from
      // fieldNames passes a null default to the mapping.
      return provider.getORMapping().getTableFieldName(name, "Warehouse",
               (String) fieldNames.get(name));
   }

   // return the correct sqlfieldname for a given javavariable;
   public String getFieldNameForJavaField(String javaFieldName, ConnectionProvider provider) {
      // Example: "dBLevel" maps to "DBLevel" and then to the default column "DBLEVEL".
      return getFieldName((String) javaToBONameMapping.get(javaFieldName), provider);
   }

   // returns default description for the warehouse-object
   public String getTableDescription() {
      return "Warehouse";
   }

   /**
    * Columns are written in a fixed order and separated by a tab and a comma, with the prefix
    * placed before the mapped table name. Under default names this gives "CREATE TABLE <prefix>DWH
    * (APPID ...". Types, lengths and defaults here must match getColumnDefinitions.
    */
   public String getTableDefinition(ConnectionProvider provider) {
      return new String("CREATE TABLE "+provider.getPrefix()+getTableName(provider)+ " ("+
         getFieldName("ApplicationId", provider)+ " "+
         provider.getDBMapping()
                .getSQLDefinition("String", 3, 0)+
         " DEFAULT '' NOT NULL"+
         
         	"\t,"+
         getFieldName("DBLevel", provider)+ " "+
         provider.getDBMapping()
                .getSQLDefinition("String", 10, 0)+
         " DEFAULT '' NOT NULL"+
         
         	"\t,"+
         getFieldName("Description", provider)+ " "+
         provider.getDBMapping()
                .getSQLDefinition("String", 30, 0)+
         " DEFAULT '' NOT NULL"+
         
         	"\t,"+
         getFieldName("Library", provider)+ " "+
         provider.getDBMapping()
                .getSQLDefinition("String", 10, 0)+
         " DEFAULT '' NOT NULL"+
         
         	"\t,"+
         getFieldName("Version", provider)+ " "+
         provider.getDBMapping()
                .getSQLDefinition("int", 5, 0)+
         " DEFAULT 0 NOT NULL"+
         
         
            "\t)");
   }
   public String[][] getColumnDefinitions(ConnectionProvider provider) {
      // Each row is replaced below by a five-element array: column name, SQL type, default value,
      // null clause and description. The descriptions repeat the fieldDescriptions entries and
      // must be edited together with them.
      String[][] columnDefinitions = new String[5][4];
      columnDefinitions[0]=new String[]{
         getFieldName("ApplicationId", provider),
         provider.getDBMapping()
                .getSQLDefinition("String", 3, 0),
 "''", " NOT NULL",
 "Application id"};
      columnDefinitions[1]=new String[]{
         getFieldName("DBLevel", provider),
         provider.getDBMapping()
                .getSQLDefinition("String", 10, 0),
 "''", " NOT NULL",
 "Legacy DB-level"};
      columnDefinitions[2]=new String[]{
         getFieldName("Description", provider),
         provider.getDBMapping()
                .getSQLDefinition("String", 30, 0),
 "''", " NOT NULL",
 "Description"};
      columnDefinitions[3]=new String[]{
         getFieldName("Library", provider),
         provider.getDBMapping()
                .getSQLDefinition("String", 10, 0),
 "''", " NOT NULL",
 "Warehouse library iSeries/sql-server"};
      columnDefinitions[4]=new String[]{
         getFieldName("Version", provider),
         provider.getDBMapping()
                .getSQLDefinition("int", 5, 0),
 "0", " NOT NULL",
 "Version"};
      return columnDefinitions;
   }
   public Map getIndexDefinitions(ConnectionProvider provider) {
      Map indexMap = new HashMap();

      if(provider.getDBMapping().addConstraintForeignKeyColumns()==true) {
      }
      // The map is returned empty, so no index is defined for this table.
      return indexMap;
   }
   public Map getConstraintDefinitions(ConnectionProvider provider) {
      Map constraintMap = new HashMap();
      // Example under default names: " CONSTRAINT <prefix>JSQL_PK_WAREHOUSE PRIMARY KEY(APPID ,
      // DBLEVEL)". The key columns match javaPKVariableNames.
      constraintMap.put("JSQL_PK_WAREHOUSE", " CONSTRAINT " +
                      provider.getPrefix()+"JSQL_PK_WAREHOUSE PRIMARY KEY("
                        + getFieldName("ApplicationId", provider)
         + " , " + getFieldName("DBLevel", provider)
                        +")");
      return constraintMap;
   }
   
   public String[][] getRelationColomnPairs(String javaFieldName, ConnectionProvider provider) {
      // No relations are defined, so there are no column pairs.
      return null;
   }

   public String[][] getManyToManyColomnPairs(
      String javaFieldName, 
      ConnectionProvider provider, 
      String type) {
      return null;
   }
   

   public PersistenceMetaData getRelationPersistenceMetaData(String javaFieldName) {
      // relationPMDs is empty, so this returns null for any name, as do the relation type and
      // multiplicity lookups below.
      return (PersistenceMetaData) relationPMDs.get(javaFieldName);
   }

   public String getRelationType(String javaVariableNameOfRelation) {
      return (String) relationType.get(javaVariableNameOfRelation);
   }

   public String getRelationMultiplicity(String javaVariableNameOfRelation) {
      return (String) relationMultiplicity.get(javaVariableNameOfRelation);
   }

   public String getAssociationTableName(String javaVariableNameOfRelation, ConnectionProvider provider) {
      return getTableName((String) associatedTables.get(javaVariableNameOfRelation),provider);
   }

   public boolean isBackwardReference(String javaVariableNameOfRelation) {
      return backwardReferenceVariableNames.contains(javaVariableNameOfRelation);
   }

   public Set getJavaVariableNames() {
      return javaVariableNames;
   }
   
   public Set getJavaPKFieldNames() {
      return javaPKVariableNames;
   }

   public boolean containsJavaVariable(String javaFieldName) {
      return javaVariableNames.contains(javaFieldName);
   }

   public boolean definesTable() {
      // Reports that this object has a table of its own.
      return true;
   }

   public boolean isPersistable(Object object) {
      // Matches the exact runtime class name, so a subclass of Warehouse_Impl is not accepted. A
      // null argument throws NullPointerException.
      return persistables.contains(object.getClass().getName());
   }

 public String getClassNameConstraint(ConnectionProvider provider) {
    // Returns null because no class-name constraint is defined for this table.
    return null;
 }

public Map getAssociativeTableDefinitions(ConnectionProvider provider) {
   // Returns a fresh empty map on each call, as no association tables exist.
   return new HashMap();
}
}
