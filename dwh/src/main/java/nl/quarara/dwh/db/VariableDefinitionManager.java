/*
 * Declares the persistence operations for variable definitions. They cover creation from the two
 * key strings or a data bean, find-or-create and lookup by VariableDefinitionPK, bulk update and
 * delete from clause text, and queries returning one object, a collection or DOM XML.
 */
package nl.quarara.dwh.db;

import java.util.ArrayList;
import java.util.Collection;

import nl.quarara.jsql.Query;
import nl.quarara.vegas.persistence.Manager;

import org.w3c.dom.Document;
import org.w3c.dom.DocumentFragment;

public interface VariableDefinitionManager extends Manager {
  
  /**
   * Takes only the two key fields; the other properties are set afterwards through the returned
   * object.
   */
  public VariableDefinition create(String applicationId, String variableId) throws Exception;
  
  public VariableDefinition create(VariableDefinitionDataBean variableDefinitionDataBean) throws Exception;
  
  public VariableDefinition findOrCreate(VariableDefinitionPK primaryKey) throws Exception;
  
  /**
   * Both clauses are plain strings that the caller composes.
   */
  public int generalUpdate(String _setClause, String _whereClause) throws Exception;
  
  public int generalDelete(String _whereClause) throws Exception;
  
  public void add(VariableDefinitionDataBean variableDefinitionDataBean) throws Exception;
  
  public VariableDefinition findByPrimaryKey(VariableDefinitionPK primaryKey) throws Exception;
  
  public void removeByPrimaryKey(VariableDefinitionPK primaryKey) throws Exception;
  
  public VariableDefinition getFirstObject(Query q) throws Exception;
  
  public Collection getCollection(Query q) throws Exception;
  
  public Document getDocument(Query q) throws Exception;
  
  public DocumentFragment getDocumentFragment(Query q) throws Exception;
  
  public ArrayList getDocumentFragmentArrayList(Query q) throws Exception;
}
