/*
 * Declares the persistence operations for warehouse sections: creating from key values or a data
 * bean, finding and removing by WarehouseSectionPK, bulk update or delete by clause text, and
 * reading the results of a Query as objects, collections or DOM output.
 * WarehouseSectionManagerFactory hands out an implementation of it.
 */
package nl.quarara.dwh.db;

import java.util.ArrayList;
import java.util.Collection;

import nl.quarara.jsql.Query;
import nl.quarara.vegas.persistence.Manager;

import org.w3c.dom.Document;
import org.w3c.dom.DocumentFragment;

/**
 * Persistence operations for WarehouseSection. The four create arguments form the key.
 */
public interface WarehouseSectionManager extends Manager {
  
  public WarehouseSection create(String applicationId, String dbLevel, String action, int section)
      throws Exception;
  
  public WarehouseSection create(WarehouseSectionDataBean warehouseSectionDataBean) throws Exception;
  
  /**
   * Takes the same WarehouseSectionPK that findByPrimaryKey and removeByPrimaryKey accept.
   */
  public WarehouseSection findOrCreate(WarehouseSectionPK primaryKey) throws Exception;
  
  /**
   * Clauses are text fragments. The result is an int.
   */
  public int generalUpdate(String _setClause, String _whereClause) throws Exception;
  
  public int generalDelete(String _whereClause) throws Exception;
  
  public void add(WarehouseSectionDataBean warehouseSectionDataBean) throws Exception;
  
  public WarehouseSection findByPrimaryKey(WarehouseSectionPK primaryKey) throws Exception;
  
  public void removeByPrimaryKey(WarehouseSectionPK primaryKey) throws Exception;
  
  public WarehouseSection getFirstObject(Query q) throws Exception;
  
  /**
   * Collection and ArrayList are raw types, so callers cast each element, and every method
   * declares Exception, so callers must catch or rethrow it.
   */
  public Collection getCollection(Query q) throws Exception;
  
  public Document getDocument(Query q) throws Exception;
  
  public DocumentFragment getDocumentFragment(Query q) throws Exception;
  
  public ArrayList getDocumentFragmentArrayList(Query q) throws Exception;
}
