/*
 * Picks the Database subclass whose driver constant exactly equals the given JDBC driver class
 * name; a null or unknown name throws IllegalArgumentException.
 */
package nl.quarara.copydb;

/**
 * Gives the Database for a JDBC driver class name.
 */
public class DatabaseFactory {
	public static Database getInstance(String jdbcDriverClassName) {
		if (DB400Database.driver.equals(jdbcDriverClassName)) {
			return new DB400Database();
		} else if (MySQLDatabase.driver.equals(jdbcDriverClassName)) {
			return new MySQLDatabase();
		} else if (SQLServerDatabase.driver.equals(jdbcDriverClassName)) {
			return new SQLServerDatabase();
		}
		throw new IllegalArgumentException("No database for driver " + jdbcDriverClassName);
	}
}
