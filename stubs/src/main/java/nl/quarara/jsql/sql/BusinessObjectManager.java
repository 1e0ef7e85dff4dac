/*
 * Stand-in for the in-house persistence framework jsql (nl.quarara.jsql), which can't be had here.
 * Base of the generated *Manager_Impl classes: they turn result sets into business objects.
 */
package nl.quarara.jsql.sql;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collection;
import java.util.ListIterator;

import org.w3c.dom.Document;
import org.w3c.dom.DocumentFragment;

public abstract class BusinessObjectManager {
  protected abstract Collection getCollection(ResultSet rs) throws Exception;

  protected abstract ListIterator getListIterator(ResultSet rs) throws Exception;

  protected abstract Document getDocument(ResultSet rs) throws Exception;

  protected abstract DocumentFragment getDocumentFragment(ResultSet rs) throws Exception;

  protected abstract ArrayList getDocumentFragmentArrayList(ResultSet rs) throws Exception;

  /** The current row as a business object. */
  protected abstract Object getBusinessObject(ResultSet rs) throws Exception;

  public abstract ConnectionProvider getConnectionProvider() throws Exception;

  public abstract PersistenceMetaData getPersistenceMetaData();

  /**
   * The result of a query in the form its mode asks: 0 the first object (or null), -1 a
   * Collection, -2 a ListIterator, -3 a Document, -4 a DocumentFragment, -5 a list of fragments.
   */
  public final Object getResult(ResultSet rs, short mode) throws Exception {
    switch (mode) {
      case 0:
        return rs.next() ? getBusinessObject(rs) : null;
      case -1:
        return getCollection(rs);
      case -2:
        return getListIterator(rs);
      case -3:
        return getDocument(rs);
      case -4:
        return getDocumentFragment(rs);
      case -5:
        return getDocumentFragmentArrayList(rs);
      default:
        throw new IllegalArgumentException("Unknown query mode " + mode);
    }
  }
}
