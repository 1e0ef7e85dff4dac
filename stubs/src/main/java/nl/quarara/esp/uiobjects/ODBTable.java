/*
 * Stand-in for the in-house ESP UI framework (nl.quarara.esp), which can't be had here.
 * A paged table over the business objects of a vegas Manager: its query with the table's
 * filter, ordering and a row limit, read anew each time the table is shown.
 */
package nl.quarara.esp.uiobjects;

import java.util.Collection;

import nl.quarara.esp.dataobject.DataObject;
import nl.quarara.esp.util.CommonObjectDataReader;
import nl.quarara.vegas.ExecutableQuery;
import nl.quarara.vegas.persistence.Manager;

public class ODBTable extends AbstractTable {
  private static final long serialVersionUID = 1L;
  private final Manager manager;
  private String filter;
  private int maxObjects;

  public ODBTable(Manager manager, int pageSize) { this(manager, null, pageSize); }

  public ODBTable(Manager manager, CommonObjectDataReader reader, int pageSize) {
    super(reader, pageSize);
    this.manager = manager;
  }

  public void setFilter(String filter, Object parameters) { this.filter = filter; }
  public void setHeight(int height) { }
  public void setWidth(int width) { }
  public void setColumnSortable(boolean[] sortable) { columnSortable = sortable; }
  public void setRowAction(Action action) { }

  public void addDownloadCSVContextAction(String label) {
    extraHeaderActions.add(new Action(tr(label) + " (CSV)") {
      private static final long serialVersionUID = 1L;
      public boolean execute(DataObject d) throws Exception {
        maxObjects = 100000;
        try {
          reload();
          d.setDownload(csv(d));
        } finally {
          maxObjects = 0;
          reload();
        }
        return true;
      }
    });
  }

  public void addDownloadPDFContextAction(String label) {
    extraHeaderActions.add(new Action(tr(label) + " (PDF)") {
      private static final long serialVersionUID = 1L;
      public boolean execute(DataObject d) {
        d.addUIObject(new Message("PDF export is not available here; use CSV", "error"));
        return true;
      }
    });
  }

  protected Collection readObjects() throws Exception {
    ExecutableQuery q = manager.getExecutableQuery();
    if (filter != null && filter.trim().length() > 0)
      q.setFilter(filter);
    if (orderColumn != null)
      q.setOrdering(orderColumn + (descending ? " descending" : " ascending"));
    q.setMaxObjects(maxObjects > 0 ? maxObjects : (page + 1) * pageSize + 1);
    return q.getCollection();
  }

  public String outlineText() throws Exception {
    reload();
    return super.outlineText();
  }
}
