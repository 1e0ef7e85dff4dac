/*
 * Opens a SQL Server connection through DatabaseFactory, then prints the milliseconds between two
 * timestamps taken back to back.
 */
package nl.quarara.copydb;

public class TestCopyDataBase {
	public static void main(String[] args) throws Exception {
		Database targetDatabase = DatabaseFactory.getInstance("com.microsoft.sqlserver.jdbc.SQLServerDriver");

		targetDatabase.connect("jdbc:sqlserver://dbhost.example\\SQLEXPRESS:1433;DatabaseName=IBSDWHFIS;user=sa;password=xxx;");

		long start = System.currentTimeMillis();

		System.out.println("Copied database in " + (System.currentTimeMillis() - start) + "ms");

	}

}
