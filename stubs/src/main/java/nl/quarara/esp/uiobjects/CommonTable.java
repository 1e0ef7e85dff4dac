/*
 * Stand-in for the in-house ESP UI framework (nl.quarara.esp), which can't be had here.
 * A table over objects held in memory, with an optional search panel that filters its rows.
 */
package nl.quarara.esp.uiobjects;

import nl.quarara.esp.dataobject.DataObject;
import nl.quarara.esp.util.CommonObjectDataReader;

public abstract class CommonTable extends AbstractTable {
  private static final long serialVersionUID = 1L;
  protected SearchPanel search;

  protected CommonTable(CommonObjectDataReader reader, int pageSize) { super(reader, pageSize); }

  public SearchPanel createSearch(String[] names, String[] labels) {
    search = new SearchPanel(this, names, labels);
    return search;
  }

  /** True when the object's columns contain what is typed in the search fields. */
  protected boolean matches(Object o) throws Exception {
    if (search != null)
      for (int i = 0; i < search.names.length; i++) {
        String s = ((InputComponent) search.objects.get(i)).getValue().trim().toLowerCase();
        Object v = cell(o, search.names[i]);
        if (s.length() > 0 && (v == null || !v.toString().toLowerCase().contains(s)))
          return false;
      }
    return true;
  }

  /** Search fields (named <table name>.search.<column>) and a search action. */
  public static class SearchPanel extends Panel {
    private static final long serialVersionUID = 1L;
    private final String[] names;

    SearchPanel(final CommonTable table, String[] names, String[] labels) {
      this.names = names;
      for (int i = 0; i < names.length; i++) {
        Field f = new Field(labels[i]);
        f.setName(table.getName() + ".search." + names[i]);
        addUIObject(f);
      }
      addUIObject(new Action("Button.Search") {
        private static final long serialVersionUID = 1L;
        public boolean execute(DataObject d) throws Exception {
          table.reload();
          return true;
        }
      });
    }
  }
}
