/*
 * Tests that init creates the tables in the configured library with the data version row and
 * starts the Quartz scheduler with a job for each schedule header. It also tests that destroy
 * shuts the scheduler down and saves the classes folder's .properties files, that init converts a
 * version stored as 'null', and that init still runs with placeholder settings. The default
 * scheduler from StdSchedulerFactory is the one init starts, so it is shut down after each test.
 */
package nl.quarara.dwh.session;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;

import nl.quarara.dwh.TestSystem;
import nl.quarara.dwh.db.ScheduleHeader;
import nl.quarara.dwh.db.ScheduleHeaderManagerFactory;
import nl.quarara.jsql.FreeQuery;
import nl.quarara.jsql.QueryFactory;
import nl.quarara.jsql.sql.DBConnectionPool;

import org.junit.After;
import org.junit.Test;
import org.quartz.Scheduler;
import org.quartz.impl.StdSchedulerFactory;

public class StartStopServletTest {

  @After
  public void stopScheduler() throws Exception {
    // Without this, a scheduler started by init would stay running into the next test.
    new StdSchedulerFactory().getScheduler().shutdown();
  }

  @Test
  public void startCreatesTablesSchedulesHeadersAndStopSavesSettings() throws Exception {
    TestSystem.configure();
    // The context name set from a request names the folder that destroy saves the settings into.
    StartStopServlet.setContextName(TestSystem.request(TestSystem.session()));
    new StartStopServlet().init();
    // the tables stand in the configured library, with the data version
    FreeQuery version = QueryFactory.createFreeQuery(ScheduleHeader.class,
        "SELECT VERSION_NUMBER FROM " + TestSystem.LIBRARY + ".JSQLVRSN WHERE VERSION_TYPE = 'APPLICATION_VERSION'");
    // trim removes any padding around the stored version before it is compared.
    assertEquals("2025.01.000", String.valueOf(version.getResultArray()[0][0]).trim());

    ScheduleHeader header = ScheduleHeaderManagerFactory.getInstance().create(901);
    header.setDescription("nightly");
    header.setCron("0 0 2 * * ?");
    // Init runs again after header 901 exists; its job is looked up under header.toString() in
    // group DEFAULT.
    new StartStopServlet().init();
    Scheduler scheduler = new StdSchedulerFactory().getScheduler();
    assertTrue(scheduler.isStarted());
    assertNotNull(scheduler.getJobDetail(header.toString(), "DEFAULT"));

    // destroy saves the .properties files of the classes folder in /home/u4c/<context>
    File settings = new File(TestSystem.servletContext().getRealPath("/WEB-INF/classes"), "saved.properties");
    Files.write(settings.toPath(), "saved=yes".getBytes());
    File saved = new File("/home/u4c/" + TestSystem.CONTEXT, settings.getName());
    // Any earlier copy is deleted, so reading it afterwards shows that destroy wrote it.
    saved.delete();
    new StartStopServlet().destroy();
    // The file in the classes folder is deleted right after destroy, before the assertions can
    // fail.
    settings.delete();
    assertTrue(scheduler.isShutdown());
    assertEquals("saved=yes", new String(Files.readAllBytes(saved.toPath())));
    header.delete();
  }

  @Test
  public void startConvertsADataVersionStoredAsNull() throws Exception {
    TestSystem.configure();
    new StartStopServlet().init();
    try (Connection c = DriverManager.getConnection("jdbc:as400:" + TestSystem.SYSTEM, TestSystem.USER, TestSystem.PASSWORD)) {
      // The version column is set to the text 'null'; disconnectAllPools makes the next init open
      // new connections, and that init must store 2025.01.000 again.
      c.createStatement().execute("UPDATE " + TestSystem.LIBRARY + ".JSQLVRSN SET VERSION_NUMBER = 'null'");
    }
    DBConnectionPool.disconnectAllPools();
    new StartStopServlet().init();
    FreeQuery version = QueryFactory.createFreeQuery(ScheduleHeader.class,
        "SELECT VERSION_NUMBER FROM " + TestSystem.LIBRARY + ".JSQLVRSN WHERE VERSION_TYPE = 'APPLICATION_VERSION'");
    assertEquals("2025.01.000", String.valueOf(version.getResultArray()[0][0]).trim());
  }

  @Test
  public void startWithPlaceholdersStillStarts() throws Exception {
    // With placeholder settings init must not throw, and settingsValid(false) answers false;
    // configure runs in finally so later tests have real settings.
    TestSystem.unconfigure();
    try {
      new StartStopServlet().init();
      assertFalse(StartStopServlet.settingsValid(false));
    }
    finally {
      TestSystem.configure();
    }
  }
}
