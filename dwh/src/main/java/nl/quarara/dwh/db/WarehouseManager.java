/*
 * Declares the persistence operations for warehouses. They cover creation from application id and
 * DB level or a data bean, find-or-create and lookup by WarehousePK, bulk update and delete from
 * clause strings, and queries returning one object, a collection or DOM XML.
 */
package nl.quarara.dwh.db;

import java.util.ArrayList;
import java.util.Collection;

import nl.quarara.jsql.Query;
import nl.quarara.vegas.persistence.Manager;

import org.w3c.dom.Document;
import org.w3c.dom.DocumentFragment;

public interface WarehouseManager extends Manager {
  
  /**
   * Takes only the two key fields that WarehousePK holds.
   */
  public Warehouse create(String applicationId, String dbLevel) throws Exception;
  
  public Warehouse create(WarehouseDataBean warehouseDataBean) throws Exception;
  
  public Warehouse findOrCreate(WarehousePK primaryKey) throws Exception;
  
  /**
   * Both clauses are plain strings that the caller composes.
   */
  public int generalUpdate(String _setClause, String _whereClause) throws Exception;
  
  public int generalDelete(String _whereClause) throws Exception;
  
  public void add(WarehouseDataBean warehouseDataBean) throws Exception;
  
  public Warehouse findByPrimaryKey(WarehousePK primaryKey) throws Exception;
  
  public void removeByPrimaryKey(WarehousePK primaryKey) throws Exception;
  
  public Warehouse getFirstObject(Query q) throws Exception;
  
  public Collection getCollection(Query q) throws Exception;
  
  public Document getDocument(Query q) throws Exception;
  
  public DocumentFragment getDocumentFragment(Query q) throws Exception;
  
  public ArrayList getDocumentFragmentArrayList(Query q) throws Exception;
  
}
