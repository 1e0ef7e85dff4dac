/*
 * Declares the persistence operations for warehouse-section file names. They cover creation from
 * the five key fields or a data bean, find-or-create and lookup by WarehouseSectionFileNamePK,
 * bulk update and delete from clause strings, and queries that return one object, a collection or
 * DOM XML.
 */
package nl.quarara.dwh.db;

import java.util.ArrayList;
import java.util.Collection;

import nl.quarara.jsql.Query;
import nl.quarara.vegas.persistence.Manager;

import org.w3c.dom.Document;
import org.w3c.dom.DocumentFragment;

public interface WarehouseSectionFileNameManager extends Manager {
  
  /**
   * Takes the four section key fields and the file name; description and append flag are set
   * afterwards.
   */
  public WarehouseSectionFileName create(String applicationId, String dbLevel, String action, int section,
                                         String fileName)
      throws Exception;
  
  /**
   * Accepts a full data bean, so non-key fields can be supplied at creation.
   */
  public WarehouseSectionFileName create(WarehouseSectionFileNameDataBean warehouseSectionFileNameDataBean)
      throws Exception;
  
  public WarehouseSectionFileName findOrCreate(WarehouseSectionFileNamePK primaryKey) throws Exception;
  
  /**
   * Both clauses are plain strings that the caller composes.
   */
  public int generalUpdate(String _setClause, String _whereClause) throws Exception;
  
  public int generalDelete(String _whereClause) throws Exception;
  
  public void add(WarehouseSectionFileNameDataBean warehouseSectionFileNameDataBean) throws Exception;
  
  public WarehouseSectionFileName findByPrimaryKey(WarehouseSectionFileNamePK primaryKey) throws Exception;
  
  public void removeByPrimaryKey(WarehouseSectionFileNamePK primaryKey) throws Exception;
  
  public WarehouseSectionFileName getFirstObject(Query q) throws Exception;
  
  public Collection getCollection(Query q) throws Exception;
  
  public Document getDocument(Query q) throws Exception;
  
  public DocumentFragment getDocumentFragment(Query q) throws Exception;
  
  public ArrayList getDocumentFragmentArrayList(Query q) throws Exception;
}
