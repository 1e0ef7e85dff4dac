/*
 * Stand-in for the in-house persistence framework jsql (nl.quarara.jsql), which can't be had here.
 * The SQL and JDBC types of the Java types in the metadata (DB2 for i types that H2 knows too).
 * boolean is kept as the text 'true'/'false' (DBConnection writes Booleans so).
 */
package nl.quarara.jsql.sql;

import java.sql.Types;

public class DBMapping {
  static final DBMapping INSTANCE = new DBMapping();

  public String getSQLDefinition(String javaType, int length, int decimals) {
    switch (javaType) {
      case "String":
        return "VARCHAR(" + Math.max(length, 1) + ")";
      case "int":
        return "INTEGER";
      case "boolean":
        return "VARCHAR(5)";
      case "Date":
        return "DATE";
      case "Timestamp":
        return "TIMESTAMP(9)";
      case "byte[]":
        return "VARBINARY(32000)";
      default:
        throw new IllegalArgumentException("No SQL type for " + javaType);
    }
  }

  public int getJDBCTypeFor(String javaType) {
    switch (javaType) {
      case "int":
        return Types.INTEGER;
      case "Date":
        return Types.DATE;
      case "Timestamp":
        return Types.TIMESTAMP;
      case "byte[]":
        return Types.VARBINARY;
      default:
        return Types.VARCHAR;
    }
  }

  public boolean addConstraintForeignKeyColumns() {
    return false;
  }
}
