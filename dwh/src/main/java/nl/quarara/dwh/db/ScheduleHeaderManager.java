/*
 * Declares the persistence operations for schedule headers. These are keyed by a single int
 * schedule id rather than a separate key class.
 */
package nl.quarara.dwh.db;

import java.util.ArrayList;
import java.util.Collection;

import nl.quarara.jsql.Query;
import nl.quarara.vegas.persistence.Manager;

import org.w3c.dom.Document;
import org.w3c.dom.DocumentFragment;

public interface ScheduleHeaderManager extends Manager {
  
  ScheduleHeader create(int scheduleId) throws Exception;
  
  ScheduleHeader create(ScheduleHeaderDataBean scheduleHeaderDataBean) throws Exception;
  
  ScheduleHeader findOrCreate(int scheduleId) throws Exception;
  
  /**
   * Both clauses are plain strings composed by the caller.
   */
  int generalUpdate(String setClause, String whereClause) throws Exception;
  
  int generalDelete(String whereClause) throws Exception;
  
  void add(ScheduleHeaderDataBean scheduleHeaderDataBean) throws Exception;
  
  /**
   * With the overload below, a literal int argument binds to the primitive form; only this boxed
   * form can receive null.
   */
  ScheduleHeader findByPrimaryKey(Integer primaryKey) throws Exception;
  
  ScheduleHeader findByPrimaryKey(int scheduleId) throws Exception;
  
  void removeByPrimaryKey(int scheduleId) throws Exception;
  
  ScheduleHeader getFirstObject(Query q) throws Exception;
  
  Collection getCollection(Query q) throws Exception;
  
  Document getDocument(Query q) throws Exception;
  
  DocumentFragment getDocumentFragment(Query q) throws Exception;
  
  ArrayList getDocumentFragmentArrayList(Query q) throws Exception;
}
