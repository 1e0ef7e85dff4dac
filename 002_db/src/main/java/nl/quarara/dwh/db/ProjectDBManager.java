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

public class ProjectDBManager extends DBManager
{
  /**
   * Versions are compared as plain strings, so keep the zero-padded widths: "2024.12.003" sorts
   * before "2025.01.001".
   */
  private static final String   LATEST_DATA_VERSION = "2025.01.001";

  private static final String   NEW_VERSION         = "install_new_version";
  
  private PersistenceMetaData[] pmds                = null;

  @Override
  public PersistenceMetaData[] getPersistenceMetaDataArray()
  {
    if (pmds == null)
    {
      pmds = PersistenceMetaDataSet.getArray();
      // Append any individually defined pmds, if that class is present
      try
      {
        // Any failure here, including a missing class or method, leaves only the base set.
        Class<?> c = Class.forName("nl.quarara.dwh.db.IndividualPersistenceMetaDataArray");
        Method m = c.getMethod("getPMDS", (Class[]) null);
        PersistenceMetaData[] pmds2 = (PersistenceMetaData[]) (PersistenceMetaData[]) m.invoke(c, (Object[]) null);
        // A new array leaves the shared base array unchanged, and the extra entries go after the
        // base ones.
        PersistenceMetaData[] allPmds = new PersistenceMetaData[pmds.length + pmds2.length];
        System.arraycopy(pmds, 0, allPmds, 0, pmds.length);
        System.arraycopy(pmds2, 0, allPmds, pmds.length, pmds2.length);
        pmds = allPmds;
      }
      catch (Exception e)
      {
        // Not an error
      }
    }
    return pmds;
  }

  @Override
  protected boolean skipConversion(DBConnectionPool pool) throws Exception
  {
    String dataVersion = getDataBaseVersion(pool);
    Log.warn("\n\n\n\n");
    Log.warn("***********************************");
    Log.warn("* D A T A B A S E - M A N A G E R *");
    Log.warn("***********************************");
    Log.warn("Current database version: " + dataVersion);
    Log.warn("Required database version: " + LATEST_DATA_VERSION);
    Log.warn("Current program version: " + LATEST_DATA_VERSION);
    // A newer stored version has already thrown in getDataBaseVersion, so only an equal one skips
    // conversion. A null version always converts.
    if (dataVersion != null && LATEST_DATA_VERSION.compareTo(dataVersion) <= 0)
    {
      return true;
    }
    return false;
  }

  @Override
  protected String getNewDataBaseVersion()
  {
    return LATEST_DATA_VERSION;
  }

  private String getDataBaseVersion(DBConnectionPool pool) throws Exception
  {
    String version = null;
    DBConnection con = pool.getConnection();
    try
    {
      version = getCurrentDataBaseVersion();
      // A database newer than this program stops startup. The text "null" counts as no version.
      if (version != null && !version.toLowerCase().equals("null") && LATEST_DATA_VERSION.compareTo(version) < 0)
      {
        throw new Exception(LanguageHelper.getString("nl.quarara.dwh.language", NEW_VERSION));
      }
    }
    catch (Exception e)
    {
      throw e;
    }
    finally
    {
      pool.returnConnection(con);
    }
    return version;
  }

  @Override
  protected void postConvert(DBConnectionPool pool) throws Exception
  {
  }

  @Override
  protected void finalize(DBConnectionPool pool) throws Exception
  {
    pool.disconnectAll();
    LoginHelper loginHelper = new LoginHelper(StartStopServlet.getSystem(), StartStopServlet.getDatabaseUser(), StartStopServlet.getDatabasePassword(), StartStopServlet.getLibrary());
    String message = loginHelper.login();
    // If login fails, the grants and the journal change are all skipped.
    if (message != null)
    {
      Log.error(message);
      return;
    }
    String command = "GRTOBJAUT OBJ(" + pool.getSchema() + ") OBJTYPE(*LIB) USER(*PUBLIC) AUT(*USE)";
    Log.info(command);
    // Only the first output line is logged and the result is not checked, so the later commands
    // still run.
    Log.info(BatchJobHelper.runCommand(loginHelper, command)[0]);
    command = "GRTOBJAUT OBJ(" + pool.getSchema() + "/*ALL) OBJTYPE(*ALL) USER(*PUBLIC) AUT(*CHANGE)";
    Log.info(command);
    Log.info(BatchJobHelper.runCommand(loginHelper, command)[0]);
    command = "CHGJRN JRN(" + pool.getSchema() + "/QSQJRN) MNGRCV(*SYSTEM) DLTRCV(*YES)";
    Log.info(command);
    Log.info(BatchJobHelper.runCommand(loginHelper, command)[0]);

    String dataVersion = getDataBaseVersion(pool);
    if (dataVersion == null)
    {
      return;
    }
    if (dataVersion.compareTo("01.xx") < 0)
    {
    }
    loginHelper.logout();
  }
}
