/*
 * Gives a JDBC connection to one library and lets a copy tool move table definitions between
 * dialects. A subclass calls the protected connect(driver, url), which loads the driver, opens the
 * connection and sets library from the subclass's URL parsing. A null library makes getSchema fall
 * back to the connection's current schema, and every metadata lookup here goes through getSchema.
 * For a copy, generateCreate runs on the source and reads its column and key metadata. It then
 * hands these to the target's getTableDefinitionStatement, so the target's processType and column
 * hooks write the SQL.
 */
package nl.quarara.copydb;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collection;

/**
 * A JDBC connection that lists tables and columns of its library and writes CREATE and DROP
 * statements for another database's dialect.
 */
public abstract class Database {

	protected Connection connection;

	/** The library (schema) of the tables; null means the connection's current schema. */
	protected String library;

	public abstract void connect(String url) throws Exception;

	/** Maps a column type of another database to this dialect. */
	public String processType(String type, int size) {
		// The base dialect keeps the type name unchanged apart from trimming, and ignores size.
		return type.trim();
	}

	protected abstract String extractLibraryNameFromURL(String url) throws Exception;

	protected void connect(String driver, String url) throws Exception {
		Class.forName(driver);
		// The connection is opened before the library is read from the URL, so a bad URL or driver
		// fails before library is set.
		connection = DriverManager.getConnection(url);
		library = extractLibraryNameFromURL(url);
	}

	public String getLibrary() {
		return library;
	}

	private String getSchema() throws SQLException {
		return library != null ? library : connection.getSchema();
	}

	public boolean tableExists(String table) throws SQLException {
		// The result is true when the metadata returns at least one row for the name in the
		// schema, of any table type.
		try (ResultSet rs = connection.getMetaData().getTables(null, getSchema(), table, null)) {
			return rs.next();
		}
	}

	public String generateDrop(String table) {
		return "DROP TABLE " + table;
	}

	/** CREATE TABLE for this database's table, in the target's dialect. */
	public String generateCreate(String table, Database target) throws SQLException {
		// WHERE 1 = 0 returns no rows but still yields the column metadata; all three resources
		// close before the method returns.
		try (Statement statement = connection.createStatement();
				ResultSet rs = statement.executeQuery("SELECT * FROM " + table + " WHERE 1 = 0");
				ResultSet primary = connection.getMetaData().getPrimaryKeys(null, getSchema(), table)) {
			// The target builds the statement, so types are mapped by the target's processType
			// while the metadata comes from this source.
			return target.getTableDefinitionStatement(table, rs.getMetaData(), primary, this);
		}
	}

	/** CREATE TABLE in this dialect for the columns of md, read from source. */
	protected String getTableDefinitionStatement(String table, ResultSetMetaData md, ResultSet primary, Database source)
			throws SQLException {
		StringBuffer result = new StringBuffer("CREATE TABLE " + table + " (");
		for (int i = 1; i <= md.getColumnCount(); i++) {
			if (i > 1) {
				result.append(", ");
			}
			int type = md.getColumnType(i);
			// Only the extension hook receives isNumeric; the base extension looks at nullability
			// alone.
			boolean isNumeric = type == Types.NUMERIC || type == Types.DECIMAL || type == Types.INTEGER
					|| type == Types.SMALLINT || type == Types.BIGINT || type == Types.TINYINT || type == Types.DOUBLE
					|| type == Types.FLOAT || type == Types.REAL;
			// Precision is passed to processType as the size and also to appendColumnDefinition
			// for the length.
			appendColumnDefinition(result, md.getColumnName(i), processType(md.getColumnTypeName(i), md.getPrecision(i)),
					md.getScale(i), md.getPrecision(i));
			// A column whose nullability is unknown counts as nullable and gets no NOT NULL.
			appendColumnDefinitionExtension(result, isNumeric, !md.isSigned(i),
					md.isNullable(i) != ResultSetMetaData.columnNoNulls, md.isAutoIncrement(i));
		}
		String keys = "";
		// Key columns are joined in the order the driver returns them, for example "ID, LINE".
		while (primary.next()) {
			keys += (keys.length() == 0 ? "" : ", ") + primary.getString("COLUMN_NAME");
		}
		if (keys.length() > 0) {
			result.append(", PRIMARY KEY (").append(keys).append(")");
		}
		// Each column definition ends with a space, so the spaces before commas and the closing
		// parenthesis are removed: "A INT , B CHAR(3) NOT NULL )" becomes "A INT, B CHAR(3) NOT
		// NULL)".
		return result.append(")").toString().replaceAll(" +,", ",").replaceAll(" +\\)", ")");
	}

	/** Name and type; character and decimal types get their length (precision MAX_VALUE: none). */
	protected void appendColumnDefinition(StringBuffer result, String columnName, String columnTypeName, int scale,
			int precision) {
		result.append(columnName).append(' ').append(columnTypeName);
		String type = columnTypeName.toUpperCase();
		// A length is added only for character, binary, decimal and numeric types that have no
		// parenthesis yet. For example, DECIMAL with precision 9 and scale 2 gives DECIMAL(9,2),
		// scale 0 gives DECIMAL(9), and a VARCHAR with precision Integer.MAX_VALUE gets no length.
		if (precision > 0 && precision < Integer.MAX_VALUE && type.indexOf('(') < 0 && (type.contains("CHAR")
				|| type.contains("BINARY") || type.contains("DECIMAL") || type.contains("NUMERIC"))) {
			result.append('(').append(precision);
			if (scale > 0) {
				result.append(',').append(scale);
			}
			result.append(')');
		}
		result.append(' ');
	}

	protected void appendColumnDefinitionExtension(StringBuffer result, boolean isNumeric, boolean unsigned,
			boolean isNullable, boolean autoIncrement) {
		// The base dialect ignores the numeric, unsigned and auto-increment flags; subclasses can
		// override this hook to use them.
		if (!isNullable) {
			result.append("NOT NULL ");
		}
	}

	public void execute(String sql) throws SQLException {
		try (Statement statement = connection.createStatement()) {
			statement.execute(sql);
		}
	}

	public void commit() throws SQLException {
		connection.commit();
	}

	public Collection<?> listTables() throws SQLException {
		Collection<String> result = new ArrayList<>();
		// Only objects of type TABLE are listed; "%" matches every name in the schema.
		try (ResultSet rs = connection.getMetaData().getTables(null, getSchema(), "%", new String[] { "TABLE" })) {
			while (rs.next()) {
				result.add(rs.getString("TABLE_NAME"));
			}
		}
		return result;
	}

	public Collection<?> listColumns(String schema, String table) throws SQLException {
		Collection<String> result = new ArrayList<>();
		DatabaseMetaData md = connection.getMetaData();
		// A null schema falls back to the library or the connection's current schema.
		try (ResultSet rs = md.getColumns(null, schema != null ? schema : getSchema(), table, "%")) {
			while (rs.next()) {
				result.add(rs.getString("COLUMN_NAME"));
			}
		}
		return result;
	}

	public PreparedStatement prepareStatement(String sql) throws SQLException {
		return connection.prepareStatement(sql);
	}

	/** The statement closes with its result set; fetchSize -1 keeps the driver's default. */
	public ResultSet executeQuery(String sql, int fetchSize) throws SQLException {
		// The statement is not closed here; closeOnCompletion closes it once the caller closes the
		// returned ResultSet, so the caller must close it.
		Statement statement = connection.createStatement();
		if (fetchSize > 0) {
			statement.setFetchSize(fetchSize);
		}
		statement.closeOnCompletion();
		return statement.executeQuery(sql);
	}

	public void close() throws SQLException {
		connection.close();
	}
}
