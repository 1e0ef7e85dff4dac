/*
 * Stand-in for the in-house persistence framework jsql (nl.quarara.jsql), which can't be had here.
 * What the framework reads of a business object's mapping: its names and table.
 */
package nl.quarara.jsql.sql;

public interface PersistenceMetaData {
  String getBusinessObjectName();

  String getTableName(ConnectionProvider provider);

  /** The column of a capitalised field name ("SeqNrForExecution"). */
  String getFieldName(String boFieldName, ConnectionProvider provider);

  /** The column of a Java field name ("seqNrForExecution"); null for unknown names. */
  String getFieldNameForJavaField(String javaName, ConnectionProvider provider);

  boolean containsJavaVariable(String javaName);

  boolean definesTable();
}
