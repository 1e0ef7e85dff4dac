/*
 * Drives the Applications screen through the web host for a signed-on session: each step finds an
 * action number on the returned page and posts it with the form fields. The tests cover creating,
 * editing and deleting an application, refusing a duplicate id, keeping an application that has a
 * DB level, and keeping the licence fields of a licensed application.
 */
package nl.quarara.dwh.adapters;

import static nl.quarara.dwh.TestSystem.action;
import static org.junit.Assert.*;

import nl.quarara.dwh.TestSystem;
import nl.quarara.dwh.boadapters.ApplicationBO;
import nl.quarara.dwh.db.ApplicationDBLevelManagerFactory;
import nl.quarara.dwh.db.ApplicationDBLevelPK;
import nl.quarara.esp.servlet.ESPServlet;

import org.junit.Before;
import org.junit.Test;
import org.springframework.mock.web.MockHttpSession;

/** The applications screen (menu Applications). */
public class ApplicationAdapterTest {
  private MockHttpSession session;
  private ESPServlet host;

  @Before
  public void applications() throws Exception {
    session = ScheduleHeaderAdapterTest.loggedOn();
    host = TestSystem.host();
  }

  /**
   * One request on the shared host and session with the given name/value pairs; the answer is the
   * page text.
   */
  private String go(String... parameters) throws Exception {
    return (String) host.answer(TestSystem.request(session, parameters));
  }

  private String open() throws Exception {
    // Loads the start page and follows its Applications menu action.
    return go("a", action(go(), "Action Applications"));
  }

  @Test
  public void applicationsAreCreatedEditedAndDeleted() throws Exception {
    String page = go("a", action(open(), "ContextAction New"));
    // The id is entered as "dfa", and the row shows DFA in upper case.
    page = go("a", action(page, "Window New", "OK"), "id", "dfa", "description", "DF sales", "descriptionShort", "DFSales",
        "centralLibrary", "DFCEN");
    assertTrue(page, page.contains("TableRow DFA | DFSales | DF sales | DFCEN"));

    page = go("a", action(page, "TableRow DFA", "Edit"));
    page = go("a", action(page, "Window Edit", "OK"), "description", "DF turnover");
    assertEquals("DF turnover", ApplicationBO.get("DFA").getDescription());

    page = go("a", action(page, "TableRow DFA", "Delete"));
    // The delete window first shows the application again; only its OK deletes it.
    assertTrue(page, page.contains("Label DFA | DFSales | DF turnover | DFCEN"));
    go("a", action(page, "Window Delete", "OK"));
    assertNull(ApplicationBO.get("DFA"));
  }

  @Test
  public void keysAreUniqueAndApplicationsWithLevelsStay() throws Exception {
    ApplicationBO.create("DFB", "DF levels");
    ApplicationDBLevelPK key = new ApplicationDBLevelPK();
    key.setApplicationId("DFB");
    key.setDBLevel("2401001");
    // A DB level for DFB is created directly, so the screen sees an application that has levels.
    ApplicationDBLevelManagerFactory.getInstance().findOrCreate(key);
    try {
      String page = go("a", action(open(), "ContextAction New"));
      page = go("a", action(page, "Window New", "OK"), "id", "DFB", "description", "again", "descriptionShort", "again");
      // Creating DFB again is refused with the duplicate-key message, and the page still lists the
      // existing DFB.
      assertTrue(page, page.contains("This key already exists"));

      // Takes the text of DFB's row, up to the next TableRow or Window, to check which actions the
      // row offers.
      String row = page.split("TableRow DFB")[1].split("TableRow|Window")[0];
      // An application with a DB level can be edited but has no Delete action.
      assertTrue(row, row.contains("Edit") && !row.contains("Delete"));
    }
    finally {
      // The level is removed before the application it belongs to.
      ApplicationDBLevelManagerFactory.getInstance().generalDelete("applicationId='DFB'");
      ApplicationBO.delete(ApplicationBO.get("DFB"));
    }
  }

  @Test
  public void licenceFieldsOfALicensedApplicationStayOffADevelopmentMachine() throws Exception {
    String page = go("a", action(open(), "ContextAction New"));
    page = go("a", action(page, "Window New", "OK"), "id", "DFL", "description", "Human resources",
        "descriptionShort", "HR", "licenceCheck", "true", "licenceApplication", "DWH", "licenceModule", "HRM");
    try {
      page = go("a", action(page, "TableRow DFL", "Edit"));
      // The licence module is shown read-only in the edit window.
      assertTrue(page, page.contains("\"HRM\" (read-only)"));
      go("a", action(page, "Window Edit", "OK"), "description", "HR data", "licenceCheck", "false",
          "licenceModule", "ANY");
      assertEquals("HR data", ApplicationBO.get("DFL").getDescription());
      // The posted licenceCheck=false and licenceModule=ANY are not stored; only the description
      // changes.
      assertTrue(ApplicationBO.get("DFL").getLicenceCheck());
      assertEquals("HRM", ApplicationBO.get("DFL").getLicenceModule());
    }
    finally {
      ApplicationBO.delete(ApplicationBO.get("DFL"));
    }
  }
}
