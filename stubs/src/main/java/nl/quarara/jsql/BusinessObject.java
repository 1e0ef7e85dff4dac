/*
 * Stand-in for the in-house persistence framework jsql (nl.quarara.jsql), which can't be had here.
 * What every persistent business object offers (the generated *_Impl classes implement it).
 */
package nl.quarara.jsql;

import nl.quarara.jsql.sql.PersistenceMetaData;

public interface BusinessObject {
  Object getPrimaryKey() throws Exception;

  /** Saves pending changes, then reloads the row (DeletedException when it is gone). */
  void refreshData() throws Exception;

  void save() throws Exception;

  void delete() throws Exception;

  void preSet() throws Exception;

  boolean isDeleted();

  int getDBId();

  DBData getDBData();

  PersistenceMetaData getPersistenceMetaData();

  Object addCachedRelationObject(String relation, Object object);

  void clearCachedRelation(String relation);
}
