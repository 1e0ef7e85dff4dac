/*
 * Stand-in for the in-house persistence framework jsql (nl.quarara.jsql), which can't be had here.
 * The full mapping the generated PersistenceMetaData* classes describe; the schema conversion
 * reads the table, column and constraint definitions.
 */
package nl.quarara.jsql.sql;

import java.util.Map;
import java.util.Set;

public interface ExtendedPersistenceMetaData extends PersistenceMetaData {
  PersistenceMetaData getPersistingPMD();

  String getTableName(String boName, ConnectionProvider provider);

  String getFieldName(String name, String boName, ConnectionProvider provider);

  String getFieldDescription(String boFieldName);

  String getTableDescription();

  /** CREATE TABLE <prefix><table> (...) */
  String getTableDefinition(ConnectionProvider provider);

  /** Rows of {column, SQL type, default literal or null, null clause, description}. */
  String[][] getColumnDefinitions(ConnectionProvider provider);

  Map getIndexDefinitions(ConnectionProvider provider);

  /** Name to " CONSTRAINT <prefix>NAME PRIMARY KEY(...)". */
  Map getConstraintDefinitions(ConnectionProvider provider);

  Map getAssociativeTableDefinitions(ConnectionProvider provider);

  String getClassNameConstraint(ConnectionProvider provider);

  String[][] getRelationColomnPairs(String relation, ConnectionProvider provider);

  String[][] getManyToManyColomnPairs(String relation, ConnectionProvider provider, String s);

  PersistenceMetaData getRelationPersistenceMetaData(String relation);

  String getRelationType(String relation);

  String getRelationMultiplicity(String relation);

  String getAssociationTableName(String name, ConnectionProvider provider);

  boolean isBackwardReference(String relation);

  Set getJavaVariableNames();

  Set getJavaPKFieldNames();

  boolean isPersistable(Object object);
}
