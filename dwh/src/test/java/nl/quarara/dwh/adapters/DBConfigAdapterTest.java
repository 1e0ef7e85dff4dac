/*
 * Starts the host with placeholder connection settings, so a new session gets the database
 * configuration page. The test then saves a wrong password, saves the right one and downloads the
 * written properties file. After the test the real settings are restored and the default Quartz
 * scheduler is shut down.
 */
package nl.quarara.dwh.adapters;

import static org.junit.Assert.*;

import nl.quarara.dwh.DwhDBConfigProperties;
import nl.quarara.dwh.TestSystem;
import nl.quarara.dwh.session.StartStopServlet;
import nl.quarara.esp.dataobject.BinaryObject;
import nl.quarara.esp.servlet.ESPServlet;

import org.junit.After;
import org.junit.Test;
import org.quartz.impl.StdSchedulerFactory;
import org.springframework.mock.web.MockHttpSession;

public class DBConfigAdapterTest {

  @After
  public void configured() throws Exception {
    TestSystem.configure();
    // Shuts down the default Quartz scheduler so that it does not keep running after the test.
    new StdSchedulerFactory().getScheduler().shutdown();
  }

  @Test
  public void freshStartOpensTheConfigurationAndSaveWritesIt() throws Exception {
    // With the placeholder values the settings are not valid, and the host answers with the
    // configuration page.
    TestSystem.unconfigure();
    ESPServlet host = TestSystem.host();
    MockHttpSession session = TestSystem.session();
    String page = (String) host.answer(TestSystem.request(session));
    assertTrue(page, page.contains("Database configuration"));

    // fields f0..f3: system, user, password, library; action 0 saves, action 1 downloads
    page = (String) host.answer(TestSystem.request(session, "a", "0", "f0", TestSystem.SYSTEM,
        "f1", TestSystem.USER, "f2", "WRONG", "f3", TestSystem.LIBRARY));
    assertTrue(page, page.contains("Password is incorrect."));
    // A refused save leaves the settings invalid.
    assertFalse(StartStopServlet.settingsValid(false));

    page = (String) host.answer(TestSystem.request(session, "a", "0", "f0", TestSystem.SYSTEM,
        "f1", TestSystem.USER, "f2", TestSystem.PASSWORD, "f3", TestSystem.LIBRARY));
    assertTrue(page, page.contains("jsql_config.properties"));
    // The saved URL is built from the entered system and library.
    assertEquals("jdbc:as400:" + TestSystem.SYSTEM + ";naming=system;package library=" + TestSystem.LIBRARY,
        DwhDBConfigProperties.getURL());
    assertTrue(StartStopServlet.settingsValid(false));

    // Action 1 returns the file as a BinaryObject instead of a page; its data is read as
    // ISO-8859-1.
    BinaryObject download = (BinaryObject) host.answer(TestSystem.request(session, "a", "1"));
    assertEquals("jsql_config.properties", download.getFileName());
    assertTrue(new String(download.getData(), "ISO-8859-1").contains("dwh.schema=" + TestSystem.LIBRARY));
  }
}
