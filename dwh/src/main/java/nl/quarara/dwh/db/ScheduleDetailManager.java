/*
 * Declares the persistence operations for schedule details. They cover creation from key values or
 * a data bean, lookup and removal by ScheduleDetailPK, bulk update and delete from clause strings,
 * and queries that return one object, a collection or DOM XML.
 */
package nl.quarara.dwh.db;

import java.util.ArrayList;
import java.util.Collection;

import nl.quarara.jsql.Query;
import nl.quarara.vegas.persistence.Manager;

import org.w3c.dom.Document;
import org.w3c.dom.DocumentFragment;

public interface ScheduleDetailManager extends Manager {
  
  /**
   * Takes the same six fields that ScheduleDetailPK holds; the sequence number is not among them.
   */
  ScheduleDetail create(int scheduleId, String applicationId, String warehouseLib, String dataLib, String action,
                        int section)
      throws Exception;
  
  ScheduleDetail create(ScheduleDetailDataBean scheduleDetailDataBean) throws Exception;
  
  ScheduleDetail findOrCreate(ScheduleDetailPK primaryKey) throws Exception;
  
  /**
   * Both clauses are plain strings, so the caller composes their text; the result is an int.
   */
  int generalUpdate(String setClause, String whereClause) throws Exception;
  
  int generalDelete(String whereClause) throws Exception;
  
  void add(ScheduleDetailDataBean scheduleDetailDataBean) throws Exception;
  
  ScheduleDetail findByPrimaryKey(ScheduleDetailPK primaryKey) throws Exception;
  
  void removeByPrimaryKey(ScheduleDetailPK primaryKey) throws Exception;
  
  ScheduleDetail getFirstObject(Query q) throws Exception;
  
  Collection getCollection(Query q) throws Exception;
  
  Document getDocument(Query q) throws Exception;
  
  DocumentFragment getDocumentFragment(Query q) throws Exception;
  
  ArrayList getDocumentFragmentArrayList(Query q) throws Exception;
}
