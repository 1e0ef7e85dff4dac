/*
 * Stand-in for the in-house ESP UI framework (nl.quarara.esp), which can't be had here.
 * A table over a collection of beans; columns are bean properties (or what a data reader
 * gives). Rows are built by reload, filtered by the search panel and sorted in memory.
 */
package nl.quarara.esp.uiobjects;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import nl.quarara.esp.util.CommonObjectDataReader;

public class CollectionTable extends CommonTable {
  private static final long serialVersionUID = 1L;
  private Collection collection;

  public CollectionTable(Class beanClass, Collection collection, int pageSize) throws Exception {
    this(new CommonObjectDataReader(beanClass), collection, pageSize);
  }

  public CollectionTable(CommonObjectDataReader reader, Collection collection, int pageSize) {
    super(reader, pageSize);
    this.collection = collection;
  }

  public void setNewCollection(Class beanClass, Collection collection, int pageSize) throws Exception {
    reader = new CommonObjectDataReader(beanClass);
    this.collection = collection;
    this.pageSize = pageSize;
  }

  public void orderByColumn(String column) { orderColumn = column; }
  public void setMultipleSelect(boolean multiple) { }
  public void setAddSelectAllRowsContextMenuItem(boolean add) { selectAll("Select all", true, add); }
  public void setAddUnSelectAllRowsContextMenuItem(boolean add) { selectAll("Unselect all", false, add); }

  private void selectAll(String label, final boolean select, boolean add) {
    if (add)
      extraHeaderActions.add(new Action(label) {
        private static final long serialVersionUID = 1L;
        public boolean execute(nl.quarara.esp.dataobject.DataObject d) throws Exception {
          for (TableRow r : getRows())
            r.setSelected(select);
          return true;
        }
      });
  }

  /** The checked rows, in table order. */
  public Collection getSelectedRows() throws Exception {
    List<TableRow> l = new ArrayList<TableRow>();
    for (TableRow r : getRows())
      if (r.isSelected())
        l.add(r);
    return l;
  }

  protected Collection readObjects() throws Exception {
    List<Object> l = new ArrayList<Object>();
    if (collection != null)
      for (Object o : collection)
        if (matches(o))
          l.add(o);
    if (orderColumn != null) {
      List<Object[]> keyed = new ArrayList<Object[]>();
      for (Object o : l)
        keyed.add(new Object[] { cell(o, orderColumn), o });
      Collections.sort(keyed, new Comparator<Object[]>() {
        public int compare(Object[] a, Object[] b) {
          Object x = a[0], y = b[0];
          int c = x == null ? (y == null ? 0 : -1) : y == null ? 1
              : x instanceof Comparable && x.getClass() == y.getClass() ? ((Comparable) x).compareTo(y) : x.toString().compareTo(y.toString());
          return descending ? -c : c;
        }
      });
      l.clear();
      for (Object[] k : keyed)
        l.add(k[1]);
    }
    return l;
  }
}
