/*
 * Stand-in for the in-house persistence framework jsql (nl.quarara.jsql), which can't be had here.
 * The framework's object-id generator. No project object uses generated ids, so it keeps no
 * table (definesTable() is false); it is the first entry of the metadata array.
 */
package nl.quarara.jsql.sql;

public class DBObjectIDGenerator implements PersistenceMetaData {
  private static final DBObjectIDGenerator INSTANCE = new DBObjectIDGenerator();

  public static PersistenceMetaData getInstance() {
    return INSTANCE;
  }

  public String getBusinessObjectName() {
    return "DBObjectIDGenerator";
  }

  public String getTableName(ConnectionProvider provider) {
    return null;
  }

  public String getFieldName(String boFieldName, ConnectionProvider provider) {
    return null;
  }

  public String getFieldNameForJavaField(String javaName, ConnectionProvider provider) {
    return null;
  }

  public boolean containsJavaVariable(String javaName) {
    return false;
  }

  public boolean definesTable() {
    return false;
  }
}
