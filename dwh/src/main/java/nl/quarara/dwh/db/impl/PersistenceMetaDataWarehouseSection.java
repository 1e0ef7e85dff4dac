/*
 * Supplies fixed mapping data for the WarehouseSection business object and is built the same way
 * as the Warehouse metadata. Static sets and maps, filled once in the static initializer, map Java
 * variable names to business-object names and then to default SQL column names passed to the
 * provider's OR mapping. Rows are keyed by application id, DB level, action and section, which
 * form a four-column primary key. A sixth column, Command, holds a binary value with no default
 * and no NOT NULL clause. All state is static and shared through one singleton, and the relation
 * and association maps are never filled.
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
 * Persistence Meta Data for WarehouseSection
 */
public class PersistenceMetaDataWarehouseSection implements ExtendedPersistenceMetaData {

   /**
    * The five persisted variables. getJavaVariableNames returns this set itself, so changes by a
    * caller affect every user.
    */
   private static Set javaVariableNames = new HashSet();;
   /**
    * Four-part key that must match the columns listed in getConstraintDefinitions.
    */
   private static Set javaPKVariableNames = new HashSet();;
   private static Set persistables = new HashSet();
   /**
    * This set and the relation and association maps below are never filled, so their lookups give
    * false or null.
    */
   private static Set backwardReferenceVariableNames = new HashSet();;
   private static HashMap relationType = new HashMap();;
   private static HashMap relationMultiplicity = new HashMap();;
   /**
    * Keyed by business-object name. The values are only defaults passed to the OR mapping.
    */
   private static HashMap fieldNames = new HashMap();;
   private static HashMap fieldDescriptions = new HashMap();
   private static HashMap javaToBONameMapping = new HashMap();
   private static HashMap relationPMDs = new HashMap();
   private static HashMap associatedTables = new HashMap();
   private static HashMap associatedTableDefinitions = new HashMap();
   /**
    * Created before the static block runs. The constructor reads no static state, so this order
    * does not affect it.
    */
   private static PersistenceMetaData inst = new PersistenceMetaDataWarehouseSection();
   static {
      // initialise Static member variables
      persistables.add("nl.quarara.dwh.db.impl.WarehouseSection_Impl");
      javaVariableNames.add("applicationId");
      javaVariableNames.add("dBLevel");
      javaVariableNames.add("action");
      javaVariableNames.add("section");
      javaVariableNames.add("sectionDescription");
      javaPKVariableNames.add("applicationId");
      javaPKVariableNames.add("dBLevel");
      javaPKVariableNames.add("action");
      javaPKVariableNames.add("section");
      fieldNames.put("ApplicationId", "APPID");
      fieldNames.put("DBLevel", "DBLEVEL");
      fieldNames.put("Action", "ACTION");
      fieldNames.put("Section", "SECTION");
      fieldNames.put("SectionDescription", "SECTIONDSC");
      // Command has a column name and description but no entry in javaVariableNames, so
      // containsJavaVariable("command") is false. getFieldNameForJavaField("command") still
      // resolves to CMD through the mapping below.
      fieldNames.put("Command", "CMD");
      fieldDescriptions.put("ApplicationId", "Application id");
      fieldDescriptions.put("DBLevel", "Legacy DB-level");
      fieldDescriptions.put("Action", "C(reate), D(elete) or F(ill)");
      fieldDescriptions.put("Section", "Section number");
      fieldDescriptions.put("SectionDescription", "Section description");
      fieldDescriptions.put("Command", "SQL-command");
      javaToBONameMapping.put("applicationId", "ApplicationId");
      javaToBONameMapping.put("dBLevel", "DBLevel");
      javaToBONameMapping.put("action", "Action");
      javaToBONameMapping.put("section", "Section");
      javaToBONameMapping.put("sectionDescription", "SectionDescription");
      javaToBONameMapping.put("command", "Command");
   }
   
   /**
    * Private so that inst stays the only instance.
    */
   private PersistenceMetaDataWarehouseSection() {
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
      return "WarehouseSection";
   }

   public String getTableName(String objectName, ConnectionProvider provider) {
      // The default table name is the object name upper-cased, so "WarehouseSection" gives
      // "WAREHOUSESECTION". A null name throws NullPointerException.
      return provider.getORMapping().getTableName(objectName, objectName.toUpperCase());
   }

   public String getTableName(ConnectionProvider provider) {
      // DWHSECTION is only the default; the provider's mapping decides the final name.
      return provider.getORMapping().getTableName("WarehouseSection", "DWHSECTION");
   }

   public String getFieldDescription(String name) {
      // Keys are business-object names such as "SectionDescription". Unknown or Java-style names
      // give null.
      return (String) fieldDescriptions.get(name);
   }

   public String getFieldName(String fieldName, String objectName, ConnectionProvider provider) {
      // The default column here comes from upper-casing the field name, not from fieldNames.
      return provider.getORMapping().getTableFieldName(fieldName, objectName, fieldName
               .toUpperCase());
   }

   public String getFieldName(String name, ConnectionProvider provider) {
      // Example: "SectionDescription" gives the default "SECTIONDSC". A name absent from
      // fieldNames passes a null default to the mapping.
      return provider.getORMapping().getTableFieldName(name, "WarehouseSection",
               (String) fieldNames.get(name));
   }

   public String getFieldNameForJavaField(String javaFieldName, ConnectionProvider provider) {
      // Example: "sectionDescription" maps to "SectionDescription" and then to the default
      // "SECTIONDSC".
      return getFieldName((String) javaToBONameMapping.get(javaFieldName), provider);
   }

   public String getTableDescription() {
      return "Datawarehouse section";
   }

   /**
    * Every column except Command is NOT NULL with a DEFAULT of '' or 0. Command comes last with an
    * empty suffix, so neither DEFAULT nor NOT NULL is written for it, and its type comes from the
    * DB mapping for "byte[]" with length 0.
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
         getFieldName("Action", provider)+ " "+
         provider.getDBMapping()
                .getSQLDefinition("String", 1, 0)+
         " DEFAULT '' NOT NULL"+
         
         	"\t,"+
         getFieldName("Section", provider)+ " "+
         provider.getDBMapping()
                .getSQLDefinition("int", 3, 0)+
         " DEFAULT 0 NOT NULL"+
         
         	"\t,"+
         getFieldName("SectionDescription", provider)+ " "+
         provider.getDBMapping()
                .getSQLDefinition("String", 30, 0)+
         " DEFAULT '' NOT NULL"+
         
         	"\t,"+
         getFieldName("Command", provider)+ " "+
         provider.getDBMapping()
                .getSQLDefinition("byte[]", 0, 0)+
         ""+
         
            "\t)");
   }
   public String[][] getColumnDefinitions(ConnectionProvider provider) {
      // Rows are replaced by arrays of name, type, default, null clause and description. The
      // Command row has a null default and an empty null clause to match getTableDefinition.
      String[][] columnDefinitions = new String[6][4];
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
         getFieldName("Action", provider),
         provider.getDBMapping()
                .getSQLDefinition("String", 1, 0),
 "''", " NOT NULL",
 "C(reate), D(elete) or F(ill)"};
      columnDefinitions[3]=new String[]{
         getFieldName("Section", provider),
         provider.getDBMapping()
                .getSQLDefinition("int", 3, 0),
 "0", " NOT NULL",
 "Section number"};
      columnDefinitions[4]=new String[]{
         getFieldName("SectionDescription", provider),
         provider.getDBMapping()
                .getSQLDefinition("String", 30, 0),
 "''", " NOT NULL",
 "Section description"};
      columnDefinitions[5]=new String[]{
         getFieldName("Command", provider),
         provider.getDBMapping()
                .getSQLDefinition("byte[]", 0, 0),
 null, "",
 "SQL-command"};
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
      // Example under default names: " CONSTRAINT <prefix>JSQL_PK_WAREHOUSESECTION PRIMARY
      // KEY(APPID , DBLEVEL , ACTION , SECTION)".
      constraintMap.put("JSQL_PK_WAREHOUSESECTION", " CONSTRAINT " +
                      provider.getPrefix()+"JSQL_PK_WAREHOUSESECTION PRIMARY KEY("
                        + getFieldName("ApplicationId", provider)+ " , "
                        + getFieldName("DBLevel", provider)+ " , "
                        + getFieldName("Action", provider)+ " , "
                        + getFieldName("Section", provider)+ ")");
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
      // Matches the exact runtime class name, so a subclass of WarehouseSection_Impl is not
      // accepted. A null argument throws NullPointerException.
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
