package nl.quarara.dwh.db;

import java.lang.reflect.Method;

import nl.quarara.dwh.BatchJobHelper;
import nl.quarara.dwh.LoginHelper;
import nl.quarara.dwh.language.LanguageHelper;
import nl.quarara.dwh.session.StartStopServlet;
import nl.quarara.jeelog.Log;
import nl.quarara.jsql.sql.DBConnection;
import nl.quarara.jsql.sql.DBConnectionPool;
import nl.quarara.jsql.sql.DBManager;
import nl.quarara.jsql.sql.PersistenceMetaData;

/**
 * Manages the schema version and the steps that run around a structural conversion.
 */
public class ProjectDBManager extends DBManager {
  private static final String LATEST_DATA_VERSION = "2025.01.000";
  /*
   * Each time the structure of the database changes, the LATEST_DATA_VERSION
   * should be changed.
   * This version number can then be used to check if the database is up-to-date
   * when the software starts.
   */

  private static final String NEW_VERSION = "install_new_version";
  // Key for language string
  
  private PersistenceMetaData[] pmds = null;

  public ProjectDBManager() {

    }

  @Override
  public PersistenceMetaData[] getPersistenceMetaDataArray() {
    // The array is built once and cached, so later calls return the same instance.
    if (pmds != null) {
      return pmds;
    }
    pmds = PersistenceMetaDataSet.getArray();

    // The extra class is optional. If it cannot be loaded or invoked, the exception is swallowed
    // and only the base set is kept.
    try {
      Class c = Class.forName("nl.quarara.dwh.db.IndividualPersistenceMetaDataArray");
      Method m = c.getMethod("getPMDS", (Class<?>[]) null);
      PersistenceMetaData[] pmds2 = (PersistenceMetaData[]) m.invoke(c, (Object[]) null);
      // Entries from the base set come first, followed by those from the individual class.
      PersistenceMetaData[] allPmds = new PersistenceMetaData[pmds.length + pmds2.length];
      System.arraycopy(pmds, 0, allPmds, 0, pmds.length);
      System.arraycopy(pmds2, 0, allPmds, pmds.length, pmds2.length);
      pmds = allPmds;
    } catch (Exception e) {
      // Do nothing
    }
    return pmds;
  }

  /**
   * Should return true is no structural database changes has been made.
   *
   * @return true if old datastructure can be used
   * @throws Exception when the database version is newer than the program version
   */
  @Override
  protected boolean skipConversion(DBConnectionPool pool) throws Exception {
    String dataVersion = getDataBaseVersion(pool);
    Log.warn( "\n\n\n\n");
    Log.warn( "***********************************");
    Log.warn( "* D A T A B A S E - M A N A G E R *");
    Log.warn( "***********************************");
    Log.warn( "Current database version: " + dataVersion);
    Log.warn( "Required database version: " + LATEST_DATA_VERSION);
    Log.warn( "Current program version: " + LATEST_DATA_VERSION);
    if (dataVersion != null) {
      // Versions are compared as plain strings, so the fixed-width format matters. For example,
      // "2024.12.000" sorts before "2025.01.000", which means conversion runs. A null version
      // never skips conversion.
      if (LATEST_DATA_VERSION.compareTo(dataVersion) <= 0) {
        return true;
      }
    }
    return false;
  }

  /**
   * When the structural database changes were made they should be converted.
   * This method should return the version of the converted database.
   *
   * @return the database version.
   */
  @Override
  protected String getNewDataBaseVersion() {
    return LATEST_DATA_VERSION;
  }

  private String getDataBaseVersion(DBConnectionPool pool) throws Exception {
    // The connection is returned in finally, whether or not the version check throws.
    DBConnection con = pool.getConnection();
    String version;
    try {
      version = getCurrentDataBaseVersion();
      // The literal text "null", in any case, is treated like a missing version: it is not
      // checked and null is returned.
      if (version != null && ! version.toLowerCase().equals("null")) {
        // A stored version newer than this program stops startup with a localized message.
        if (LATEST_DATA_VERSION.compareTo(version) < 0) {
          throw new Exception(LanguageHelper.getString("nl.quarara.dwh.language", NEW_VERSION));
        }
      } else {
        version = null;
      }
    } catch (Exception e) {
      throw e;
    } finally {
      pool.returnConnection(con);
    }
    return version;
  }

  /**
   * This method will be called after the database datastructure is converted.
   * The database is still in read-only mode. Everything in the database will still be read-only.
   * The database-version will be updated after this method is finished.
   */
  @Override
  protected void postConvert(DBConnectionPool pool) throws Exception {
    // Do the actual conversion here
  }

  /**
   * This method will be called after version number is updated in the database.
   * The database can be updated. The users will now work with the new version.
   * <p/>
   * At this moment authorities on the library will be granted to public.
   * <p/>
   * If a datafield must be filled or updated depending the old data, this must be done in the postConvert method.
   */
  @Override
  protected void finalize(DBConnectionPool pool) throws Exception {
    // All pooled connections are closed before the grants run.
    pool.disconnectAll();
    LoginHelper loginHelper = new LoginHelper(
        StartStopServlet.getSystem(),
        StartStopServlet.getDatabaseUser(),
        StartStopServlet.getDatabasePassword(),
        StartStopServlet.getLibrary());
    String message = loginHelper.login();
    // A non-null message is treated as a failed login. It is logged, and the grants and version
    // steps are skipped.
    if (message != null) {
      Log.error(message);
      return;
    }

    // The library gets *USE for *PUBLIC. Then every object in it gets *CHANGE.
    String command = "GRTOBJAUT OBJ(" + pool.getSchema() + ") OBJTYPE(*LIB) USER(*PUBLIC) AUT(*USE)";
    Log.info(command);
    // Only the first element of the command result is logged.
    Log.info(BatchJobHelper.runCommand(loginHelper, command)[0]);
    command = "GRTOBJAUT OBJ(" + pool.getSchema() + "/*ALL) OBJTYPE(*ALL) USER(*PUBLIC) AUT(*CHANGE)";
    Log.info(command);
    Log.info(BatchJobHelper.runCommand(loginHelper, command)[0]);
    // The system manages the journal receivers and deletes the old ones.
    command = "CHGJRN JRN(" + pool.getSchema() + "/QSQJRN) MNGRCV(*SYSTEM) DLTRCV(*YES)";
    Log.info(command);
    Log.info(BatchJobHelper.runCommand(loginHelper, command)[0]);

    String dataVersion = getDataBaseVersion(pool);
    if (dataVersion == null) {
      loginHelper.logout();
      return;
    }

    // String comparison again, so this block runs only for versions sorting below "01.xx".
    if (dataVersion.compareTo("01.xx") < 0) {
      // Specific code for this version
    }
    loginHelper.logout();
  }
}
