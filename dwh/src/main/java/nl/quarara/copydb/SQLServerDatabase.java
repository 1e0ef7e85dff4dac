package nl.quarara.copydb;

/**
 * SQL Server: the tables are in the current schema of the database named in the URL.
 */
public class SQLServerDatabase extends Database {
	public static final String driver = "com.microsoft.sqlserver.jdbc.SQLServerDriver";

	@Override
	public void connect(String url) throws Exception {
		super.connect(driver, url);
	}

	@Override
	public String processType(String type, int size) {
		// DB2 bit data becomes binary; TIMESTAMP is a row version in SQL Server, not a date.
		String t = type.trim().toUpperCase();
		if (t.startsWith("CHAR") && t.endsWith("FOR BIT DATA")) {
			return "BINARY";
		} else if (t.startsWith("VARCHAR") && t.endsWith("FOR BIT DATA")) {
			return "VARBINARY";
		} else if (t.startsWith("TIMESTAMP")) {
			return "DATETIME2";
		}
		return type.trim();
	}

	@Override
	protected String extractLibraryNameFromURL(String url) throws Exception {
		// DatabaseName is a database, not a schema: the connection's current schema is used.
		return null;
	}
}
