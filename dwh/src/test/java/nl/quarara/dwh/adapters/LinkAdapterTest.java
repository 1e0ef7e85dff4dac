/*
 * Tests the links screen, which ties an application to data libraries and shows each library's
 * text and DB level. links() prepares the data and opens the Links screen. It creates two
 * libraries on the IBM i, each with an FMSPTF data area holding its level, the FMS and LXL
 * applications, and one FMS link. The @After method deletes the links and both applications. One
 * test makes a temporary sql_server.properties visible through the context class loader so that a
 * SQL server library can be edited. Another works on link objects directly around a rolled-back
 * transaction.
 */
package nl.quarara.dwh.adapters;

import static org.junit.Assert.*;

import com.ibm.as400.access.CommandCall;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;

import nl.quarara.dwh.LoginHelper;
import nl.quarara.dwh.TestSystem;
import nl.quarara.dwh.boadapters.BOAdapter;
import nl.quarara.dwh.boadapters.LinkBO;
import nl.quarara.dwh.db.Application;
import nl.quarara.dwh.db.ApplicationManagerFactory;
import nl.quarara.dwh.db.Link;
import nl.quarara.dwh.db.LinkManagerFactory;
import nl.quarara.dwh.db.LinkPK;
import nl.quarara.esp.servlet.ESPServlet;
import nl.quarara.jsql.DBPersistenceManager;

import org.junit.After;
import org.junit.Test;
import org.springframework.mock.web.MockHttpSession;

public class LinkAdapterTest {
  // FMS reads its DB level from data area FMSPTF in the data library
  private MockHttpSession session;
  /**
   * Set by links(); answer() posts through it with session, so links() must run first.
   */
  private ESPServlet host;

  private String links() throws Exception {
    session = ScheduleHeaderAdapterTest.loggedOn();
    // The short description gives the screen's tab its label FMSLX, which the test counts and acts
    // on.
    session.setAttribute("SessionAttr_ApplicationDescrShort", "FMSLX");
    CommandCall command = new CommandCall(((LoginHelper) session.getAttribute(LoginHelper.LOGINHELPER)).getAs400());
    // Each entry is a library and the seven-character level stored in its FMSPTF area; 2401003 is
    // shown on the page as 2024.01.003.
    for (String libraryAndLevel : new String[] {"LXLNKA 2401003", "LXLNKB 2402001"}) {
      String[] parts = libraryAndLevel.split(" ");
      command.run("CRTLIB LIB(" + parts[0] + ") TEXT('" + parts[0] + " data')");
      command.run("CRTDTAARA DTAARA(" + parts[0] + "/FMSPTF) TYPE(*CHAR) LEN(7) VALUE('" + parts[1] + "')");
    }
    // LXL has the licence check on; its short description LXLLX must not appear on the page, while
    // FMS's does.
    application("FMS", false);
    application("LXL", true);
    LinkManagerFactory.getInstance().create("FMS", "LXLNKA");
    host = TestSystem.host();
    return answer("a", TestSystem.action(answer(), "", "Links"));
  }

  private static void application(String id, boolean licenceCheck) throws Exception {
    Application application = ApplicationManagerFactory.getInstance().create(id);
    application.setDescriptionShort(id + "LX");
    application.setLicenceCheck(licenceCheck);
  }

  private String answer(String... parameters) throws Exception {
    return (String) host.answer(TestSystem.request(session, parameters));
  }

  @After
  public void drop() throws Exception {
    LinkManagerFactory.getInstance().generalDelete("applicationId='FMS'");
    ApplicationManagerFactory.getInstance().generalDelete("id='FMS' OR id='LXL'");
  }

  @Test
  public void linksShowLibraryAndLevelAndAreCreatedAndDeleted() throws Exception {
    String page = links();
    // indexOf equal to lastIndexOf means the FMSLX tab appears exactly once.
    assertEquals(page, page.indexOf("Tab FMSLX"), page.lastIndexOf("Tab FMSLX"));
    assertTrue(page, page.contains("LXLNKA | LXLNKA data | 2024.01.003"));
    assertFalse(page, page.contains("LXLLX"));
    page = answer("a", TestSystem.action(page, "FMSLX", "New"));
    // A library that doesn't exist is refused with a message and the window stays open, so the
    // same Window OK is pressed again below.
    page = answer("a", TestSystem.action(page, "Window", "OK"), "datalib", "LXNONE");
    assertTrue(page, page.contains("The library does not exist"));
    page = answer("a", TestSystem.action(page, "Window", "OK"), "datalib", "LXLNKB");
    assertTrue(page, page.contains("LXLNKB | LXLNKB data | 2024.02.001"));
    page = answer("a", TestSystem.action(page, "LXLNKB |", "Delete"));
    answer("a", TestSystem.action(page, "Window", "OK"));
    // Only the original LXLNKA link remains after LXLNKB was added and deleted.
    assertEquals(1, LinkBO.get("FMS").size());
  }

  @Test
  public void withTheCopyToSqlServerOnTheDatabaseNameIsEdited() throws Exception {
    File properties = File.createTempFile("sql_server", ".properties");
    Files.write(properties.toPath(), "sql_01_transfer=true\n".getBytes());
    URL url = properties.toURI().toURL();
    // The file sets sql_01_transfer=true. The loader below returns it for the name
    // sql_server.properties and hands every other name to the previous loader.
    ClassLoader loader = Thread.currentThread().getContextClassLoader();
    Thread.currentThread().setContextClassLoader(new ClassLoader(loader) {
      public URL getResource(String name) {
        return name.equals("sql_server.properties") ? url : super.getResource(name);
      }
    });
    try {
      String page = links();
      page = answer("a", TestSystem.action(page, "LXLNKA |", "Edit"));
      answer("a", TestSystem.action(page, "Window", "OK"), "datalibSql", "LXSQL");
      LinkPK key = new LinkPK();
      key.setApplicationId("FMS");
      key.setDatalib("LXLNKA");
      assertEquals("LXSQL", LinkManagerFactory.getInstance().findByPrimaryKey(key).getDatalibSql());
    } finally {
      // Restoring the loader and deleting the file in finally keeps the SQL server setting from
      // reaching later tests.
      Thread.currentThread().setContextClassLoader(loader);
      properties.delete();
    }
  }

  @Test
  public void linkWhoseInsertWasRolledBackIsInsertedAgain() throws Exception {
    TestSystem.configure();
    BOAdapter.beginTransaction();
    // The link is created inside a transaction that is then rolled back. Setting a field
    // afterwards must still store the row, since LinkBO.get finds it with the new value.
    Link link = LinkManagerFactory.getInstance().create("FMS", "LXLNKR");
    DBPersistenceManager.getCurrentTransaction().rollback();
    link.setDatalibSql("LXSQLR");
    assertEquals("LXSQLR", ((Link) LinkBO.get("FMS").iterator().next()).getDatalibSql());
  }
}
