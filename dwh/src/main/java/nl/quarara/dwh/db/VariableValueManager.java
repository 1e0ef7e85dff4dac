/*
 * Declares the persistence operations for variable values. They cover creation from the five key
 * fields or a data bean, find-or-create and lookup by VariableValuePK, bulk update and delete from
 * clause strings, and queries returning one object, a collection or DOM XML.
 */
package nl.quarara.dwh.db;

import java.util.ArrayList;
import java.util.Collection;

import nl.quarara.jsql.Query;
import nl.quarara.vegas.persistence.Manager;

import org.w3c.dom.Document;
import org.w3c.dom.DocumentFragment;

public interface VariableValueManager extends Manager {
  
  /**
   * The five parameters are the key fields; the value is set afterwards through setValue.
   */
  public VariableValue create(int scheduleId, String applicationId, String variableId, String warehouseLib,
                              String datalib)
      throws Exception;
  
  public VariableValue create(VariableValueDataBean variableValueDataBean) throws Exception;
  
  public VariableValue findOrCreate(VariableValuePK primaryKey) throws Exception;
  
  /**
   * Both clauses are plain strings that the caller composes.
   */
  public int generalUpdate(String _setClause, String _whereClause) throws Exception;
  
  public int generalDelete(String _whereClause) throws Exception;
  
  public void add(VariableValueDataBean variableValueDataBean) throws Exception;
  
  public VariableValue findByPrimaryKey(VariableValuePK primaryKey) throws Exception;
  
  public void removeByPrimaryKey(VariableValuePK primaryKey) throws Exception;
  
  public VariableValue getFirstObject(Query q) throws Exception;
  
  public Collection getCollection(Query q) throws Exception;
  
  public Document getDocument(Query q) throws Exception;
  
  public DocumentFragment getDocumentFragment(Query q) throws Exception;
  
  public ArrayList getDocumentFragmentArrayList(Query q) throws Exception;
}
