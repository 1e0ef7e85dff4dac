/*
 * Runs warehouse startup and shutdown as servlet init and destroy, and keeps the connection
 * settings in static fields for the rest of the application. init picks a log directory, then
 * calls settingsValid(true), which also tries a test login and starts the Quartz scheduler, and
 * then drops all AS400 and database connections. setContextName, called from a request, records
 * the context path and the classes directory and creates a per-context backup directory. destroy
 * copies the .properties files into that directory, and the public copyPropertiesFiles copies them
 * back. Shutdown then stops the scheduler and closes every pool.
 */
package nl.quarara.dwh.session;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;

import nl.quarara.dwh.DwhDBConfigProperties;
import nl.quarara.dwh.LoginHelper;
import nl.quarara.dwh.db.LinkManagerFactory;
import nl.quarara.jeelog.Log;
import nl.quarara.jsql.sql.DBConnectionPool;
import nl.quarara.quartz.QuartzHelper;
import nl.quarara.util.AS400ConnectionManager;
import nl.quarara.websphere.WebSphereHelper;

/**
 * Servlet implementation class StartStopServlet
 */
public class StartStopServlet extends HttpServlet
{
	private static final long serialVersionUID = 926369228934743785L;

	private static final String DIRECTORY = "/tomcat/logs";

	private static String logRoot;

	private static String system;
	private static String library;
	private static String databaseUser;
	private static String databasePassword;

	private static String objectLibrary;

	private static String contextName = null;

	private static final String WEBAPP_CLASSES = "/WEB-INF/classes";
	private static String classesPath = null;

	public void init() throws ServletException
	{
		Log.info("Warehouse being started");
		try
		{
			// Any Throwable from the log path lookup, errors included, is caught, and DIRECTORY is
			// used instead.
			logRoot = new WebSphereHelper().getLogFilePath();
			Log.info(logRoot);
		}
		catch (Throwable t)
		{
			Log.warn(t.getMessage());
			logRoot = DIRECTORY;
		}

		try{
			// Invalid settings are only logged: the exception thrown here is caught below, so
			// startup still continues and resets the connections.
			if (!settingsValid(true)){
				Log.error(system);
				Log.error(databaseUser);
				Log.error(library);

				throw new Exception("settings are invalid");
			}
		}
		catch(Exception e){
			Log.error(e);
		}

		// Resetting the AS400 and database pools after the test login means startup leaves none of
		// its connections open.
		AS400ConnectionManager.instance().disconnectAll();
		DBConnectionPool.disconnectAllPools();
		Log.info("Warehouse started");
	}

	public void destroy() {
		try {
			// The backup needs valid settings and a context name, and the context name exists only
			// after setContextName has seen a request.
			if (settingsValid(false) && contextName != null){
				String dest = "/home/u4c/" + contextName;
				new File(dest).mkdirs();
				copyPropertiesFiles(classesPath, dest);
			}
		}
		catch(Exception e){
			Log.error(e);
		}

		try
		{
			// The scheduler stops before the pools close. A failure here is printed, but the
			// remaining shutdown steps still run.
			QuartzHelper.stopScheduler();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		AS400ConnectionManager.instance().disconnectAll();
		LoginHelper.disconnectAll();
		DBConnectionPool.disconnectAllPools();
		Log.info("Warehouse stopped");
	}

	/**
	 * Takes the text between "as400:" and the next ';' or the end of the string, where +6 skips
	 * "as400:". For example, "jdbc:as400:host1;naming=sql" gives "host1", and a URL without
	 * "as400:" gives null.
	 */
	private static String getSystem(String as400Url){
		int start = as400Url.indexOf("as400:");
		if (start > -1){
			int end = as400Url.indexOf(";", start);
			if (end == -1)
				end = as400Url.length();
			return as400Url.substring(start + 6, end);
		}
		return null;
	}

	public static String getLogRoot(){
		return logRoot;
	}

	public static void setContextName(HttpServletRequest request) throws Exception
	{
		// Only the first call records anything, so the context and classes path come from the
		// first request that reaches here.
		if (contextName != null)
			return;

		contextName = request.getContextPath();

		classesPath = request.getSession().getServletContext().getRealPath(WEBAPP_CLASSES);

		makePropertiesFilesDirectory();
	}

	public static void copyPropertiesFiles(){
		copyPropertiesFiles("/home/u4c/" + contextName, classesPath);
	}

	/**
	 * For each .properties name found in the classes directory, copies source/name to dest/name in
	 * 1 KB chunks. A file that fails to read or write is skipped silently, and both streams are
	 * closed in finally for each file.
	 */
	private static void copyPropertiesFiles(String source, String dest)
	{
		FileInputStream is = null;
		FileOutputStream os = null;

		// List files in the classes folder
		File[] files = new File(classesPath).listFiles();
		for (int j = 0; j < files.length; j++)
			if (files[j].getName().endsWith(".properties"))
				try {
					is = new FileInputStream(source + "/" + files[j].getName());
					os = new FileOutputStream(dest + "/" + files[j].getName());
					byte[] buffer = new byte[1024];
					int length;
					while ((length = is.read(buffer)) > 0)
						os.write(buffer, 0, length);
				}
				catch (Exception e) {}
				finally {
					try { if (is != null) is.close(); } catch (Exception e) {}
					try { if (os != null) os.close(); } catch (Exception e) {}
				}
	}

	private static void makePropertiesFilesDirectory() throws Exception{
		if (contextName != null){
			String dest = "/home/u4c/" + contextName;
			File file = new File(dest);
			if (!file.exists()){
				file.mkdirs();
				// mkdirs can fail without throwing, so existence is checked again.
				if (!file.exists())
					throw new Exception(dest + " could not be created");
			}
		}
	}

	/**
	 * Reloads all settings into the static fields on every call, so the getters reflect the latest
	 * call. With initialize true and no placeholder values, it touches the link manager, tries a
	 * login, logs out on success (a null message) or logs the message otherwise, and starts the
	 * scheduler.
	 */
	public static boolean settingsValid(boolean initialize) throws Exception
	{
		system = getSystem(DwhDBConfigProperties.getURL());
		databaseUser = DwhDBConfigProperties.getUser();
		databasePassword = DwhDBConfigProperties.getPassword();
		library = DwhDBConfigProperties.getSchema();
		// objectLibrary always mirrors library.
		objectLibrary = library;

		// Placeholder values mean the configuration has not been filled in yet
		if (!"<SYSTEEM>".equals(system) && !"<BIBLIOTHEEK>".equals(library) && !"<GEBRUIKER>".equals(databaseUser) && !"<WACHTWOORD>".equals(databasePassword)){
			if (initialize) {
				LinkManagerFactory.getInstance().getFirstObject(null);

				LoginHelper loginHelper = new LoginHelper(system, databaseUser, databasePassword, library);
				String message = loginHelper.login();
				if (message == null) {
					loginHelper.logout();
				}
				else
					Log.error(message);

				QuartzHelper.startScheduler();
			}

			return true;
		}
		return false;
	}

	public static String getLibrary()
	{
		return library;
	}

	public static String getSystem()
	{
		return system;
	}

	public static String getDatabaseUser()
	{
		return databaseUser;
	}

	public static String getDatabasePassword()
	{
		return databasePassword;
	}

	public static String getObjectLibrary()
	{
		return objectLibrary;
	}
}
