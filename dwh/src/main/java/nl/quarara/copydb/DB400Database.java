/*
 * Database variant that connects through the AS400 JDBC driver. It maps DB2 bit-data and date type
 * names to plain names and reads the library from the libraries= URL parameter. Table names in
 * generated definitions are prefixed with the inherited library field. Column definitions get
 * UNSIGNED, NOT NULL and auto_increment suffixes.
 */
package nl.quarara.copydb;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

public class DB400Database extends Database {

	public static final String driver = "com.ibm.as400.access.AS400JDBCDriver";

	@Override
	public void connect(String url) throws Exception {
		super.connect(driver, url);
	}

	@Override
	public String processType(String type, int size) {
		// For example, "char() for bit data" becomes CHAR. Only a lower-case "date" prefix maps to
		// DATE, and other types are just trimmed.
		if (type.trim().equalsIgnoreCase("char() for bit data")) {
			type = "CHAR";
		} else if (type.trim().equalsIgnoreCase("varchar() for bit data")) {
			type = "VARCHAR";
		} else if (type.trim().startsWith("date")) {
			type = "DATE";
		}
		return type.trim();
	}

	@Override
	protected String extractLibraryNameFromURL(String url) throws Exception {
		String result = null;
		// Lower-casing lets the key match in any case, and the name is upper-cased on return. For
		// example, "...;LIBRARIES=lib1;user=x" gives LIB1, where 10 is the length of "libraries=".
		// A URL without the parameter gives null.
		url = url.toLowerCase();
		int start = url.indexOf("libraries=");
		if (start >= 0) {
			int end = url.indexOf(";", start);
			if (end < 0) {
				result = url.substring(start + 10);
			} else {
				result = url.substring(start + 10, end);
			}
		}
		return result == null ? null : result.toUpperCase();
	}

	@Override
	protected void appendColumnDefinitionExtension(StringBuffer result, boolean isNumeric, boolean unsigned,
			boolean isNullable, boolean autoIncrement) {
		if (isNumeric && unsigned) {
			result.append("UNSIGNED ");
		}
		if (!isNullable) {
			result.append("NOT NULL ");
		}
		if (autoIncrement) {
			result.append(" auto_increment");
		}
	}

	@Override
	protected String getTableDefinitionStatement(String table, ResultSetMetaData md, ResultSet primary, Database source)
			throws SQLException {
		return super.getTableDefinitionStatement(library + "." + table, md, primary, source);
	}

	@Override
	protected void appendColumnDefinition(StringBuffer result, String columnName, String columnTypeName, int scale,
			int precision) {
		// Date and time columns get precision Integer.MAX_VALUE and scale 0 before the base class
		// formats them.
		if ("date".equalsIgnoreCase(columnTypeName) || "time".equalsIgnoreCase(columnTypeName)) {
			precision = Integer.MAX_VALUE;
			scale = 0;
		}
		super.appendColumnDefinition(result, columnName, columnTypeName, scale, precision);
	}
}
