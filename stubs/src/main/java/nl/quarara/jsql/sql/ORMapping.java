/*
 * Stand-in for the in-house persistence framework jsql (nl.quarara.jsql), which can't be had here.
 * Overrides of table and column names; none are configured, so the defaults are used.
 */
package nl.quarara.jsql.sql;

public class ORMapping {
  static final ORMapping INSTANCE = new ORMapping();

  public String getTableName(String boName, String defaultTable) {
    return defaultTable;
  }

  public String getTableFieldName(String boFieldName, String boName, String defaultColumn) {
    return defaultColumn;
  }
}
