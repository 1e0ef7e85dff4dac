/*
 * Copies tables from an iSeries source to SQL Server, one table for each CopyFileBean. Source
 * credentials come from the "dwh" DBConfig entry and DBPropertiesHelper. Target host, instance,
 * port, credentials and fetch and batch sizes come from sql_server.properties. For each bean it
 * builds both JDBC URLs, opens a new pair of Database connections through DatabaseFactory and
 * hands them to a CopyDataBase. It then calls exportFile and closes both connections. The first
 * failure is logged and rethrown wrapped, which ends the loop.
 */
package nl.quarara.copydb;

import java.util.Collection;
import java.util.Iterator;
import java.util.Properties;

import nl.quarara.dwh.DBPropertiesHelper;
import nl.quarara.jeelog.Log;
import nl.quarara.jsql.DBConfig;
import nl.quarara.util.PropertiesHelper;

public class CopyFile {
	public static void copy(Collection<CopyFileBean> dataToCopy) throws Exception {
		boolean debug = Log.debug();
		Database sourceDatabase = null;
		Database targetDatabase = null;

		try {
			DBPropertiesHelper.getProperties();
			String driver1 = DBConfig.getJDBCDriver("dwh");
			String system1 = DBPropertiesHelper.getSystem();
			String user1 = DBConfig.getUser("dwh");
			String password1 = DBConfig.getPassword("dwh");

			Properties sqlProperties = PropertiesHelper.getProperties("sql_server.properties");
			String driver2 = "com.microsoft.sqlserver.jdbc.SQLServerDriver";

			String system2 = sqlProperties.getProperty("sql_02_systeem");
			String instance = sqlProperties.getProperty("sql_02a_instance");
			String port = sqlProperties.getProperty("sql_02b_port");
			// An absent or empty port falls back to 1433, the standard SQL Server port.
			if (port == null || port.length() == 0) {
				port = "1433";
			}
			String user2 = sqlProperties.getProperty("sql_03_user");
			String password2 = sqlProperties.getProperty("sql_04_password");
			String fetchSize = sqlProperties.getProperty("sql_05_fetch_size");
			String batchSize = sqlProperties.getProperty("sql_06_batch_size");

			if (debug) {
				Log.debug("Datawarehouse datatransfer iSeries -> SQL-server - Start");
				Log.debug("System 1: systemname/user/password = " + system1 + "/" + user1 + "/****");
				Log.debug("System 2: systemname:port/user/password = " + system2 + "/" + user2 + "/****");
			}

			Iterator<CopyFileBean> beans = dataToCopy.iterator();
			while (beans.hasNext()) {
				CopyFileBean bean = beans.next();

				String libraryFrom = bean.getLibraryFrom();
				String libraryTo = bean.getLibraryTo();
				String fileName = bean.getFileName();
				boolean append = bean.getAppend();

				// The libraries= parameter carries the source library, and
				// DB400Database.extractLibraryNameFromURL reads it back from this URL.
				String url1 = "jdbc:as400://" + system1 + ";libraries=" + libraryFrom + ";user=" + user1 + ";password="
						+ password1 + ";prompt=false;";

				// The URL takes the form host\instance:port, and libraryTo becomes the target
				// database name.
				String url2 = "jdbc:sqlserver://" + system2 + "\\" + instance + ":" + port + ";DatabaseName="
						+ libraryTo + ";user=" + user2 + ";password=" + password2 + ";";

				if (debug) {
					if (libraryFrom.equals(libraryTo)) {
						Log.debug("Copying " + libraryFrom + "/" + fileName);
					} else {
						Log.debug("Copying " + libraryFrom + "/" + fileName + " to library = " + libraryTo);
					}
					// Passwords are masked before the urls are logged
					Log.debug("\nSource Url(1) : " + url1.replace(";password=" + password1 + ";", ";password=****;"));
					Log.debug("\nTarget Url(2) : " + url2.replace(";password=" + password2 + ";", ";password=****;"));
				}

				// Each bean gets its own pair of connections, and these variables keep only the
				// latest pair for the finally block.
				sourceDatabase = DatabaseFactory.getInstance(driver1);
				sourceDatabase.connect(url1);
				targetDatabase = DatabaseFactory.getInstance(driver2);
				targetDatabase.connect(url2);

				CopyDataBase copyDataBase = new CopyDataBase();
				copyDataBase.setSource(sourceDatabase);
				copyDataBase.setTarget(targetDatabase);

				// Blank or absent sizes leave the setters uncalled. A non-numeric value throws
				// NumberFormatException, which the outer catch logs and rethrows.
				if (fetchSize != null && fetchSize.trim().length() > 0) {
					copyDataBase.setFetchSize(Integer.parseInt(fetchSize.trim()));
				}
				if (batchSize != null && batchSize.trim().length() > 0) {
					copyDataBase.setBatchSize(Integer.parseInt(batchSize.trim()));
				}
				copyDataBase.exportFile(fileName, append);
				// Close errors are ignored so that a failed close does not stop the remaining
				// tables.
				try {
					copyDataBase.getSource().close();
				} catch (Exception ignore) {
				}
				try {
					copyDataBase.getTarget().close();
				} catch (Exception ignore) {
				}
			}
		} catch (Exception e) {
			Log.error(e);
			if (debug) {
				Log.debug("Datawarehouse datatransfer iSeries -> SQL-server - Error: " + e.getMessage());
			}
			// The wrapped exception keeps the original as its cause.
			throw new Exception(e);
		} finally {
			// Closes the last opened pair a second time, or a null reference if no connection was
			// made; both cases end in the empty catch.
			try {
				sourceDatabase.close();
			} catch (Exception ignore) {
			}
			try {
				targetDatabase.close();
			} catch (Exception ignore) {
			}
			if (debug) {
				Log.debug("Datawarehouse datatransfer iSeries -> SQL-server - End");
			}
		}
	}

}
