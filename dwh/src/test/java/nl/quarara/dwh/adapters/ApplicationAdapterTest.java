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

  private String go(String... parameters) throws Exception {
    return (String) host.answer(TestSystem.request(session, parameters));
  }

  private String open() throws Exception {
    return go("a", action(go(), "Action Applications"));
  }

  @Test
  public void applicationsAreCreatedEditedAndDeleted() throws Exception {
    String page = go("a", action(open(), "ContextAction New"));
    page = go("a", action(page, "Window New", "OK"), "id", "g3a", "description", "G3 sales", "descriptionShort", "G3Sales",
        "centralLibrary", "G3CEN");
    assertTrue(page, page.contains("TableRow G3A | G3Sales | G3 sales | G3CEN"));

    page = go("a", action(page, "TableRow G3A", "Edit"));
    page = go("a", action(page, "Window Edit", "OK"), "description", "G3 turnover");
    assertEquals("G3 turnover", ApplicationBO.get("G3A").getDescription());

    page = go("a", action(page, "TableRow G3A", "Delete"));
    assertTrue(page, page.contains("Label G3A | G3Sales | G3 turnover | G3CEN"));
    go("a", action(page, "Window Delete", "OK"));
    assertNull(ApplicationBO.get("G3A"));
  }

  @Test
  public void keysAreUniqueAndApplicationsWithLevelsStay() throws Exception {
    ApplicationBO.create("G3B", "G3 levels");
    ApplicationDBLevelPK key = new ApplicationDBLevelPK();
    key.setApplicationId("G3B");
    key.setDBLevel("2401001");
    ApplicationDBLevelManagerFactory.getInstance().findOrCreate(key);
    try {
      String page = go("a", action(open(), "ContextAction New"));
      page = go("a", action(page, "Window New", "OK"), "id", "G3B", "description", "again", "descriptionShort", "again");
      assertTrue(page, page.contains("This key already exists"));

      String row = page.split("TableRow G3B")[1].split("TableRow|Window")[0];
      assertTrue(row, row.contains("Edit") && !row.contains("Delete"));
    }
    finally {
      ApplicationDBLevelManagerFactory.getInstance().generalDelete("applicationId='G3B'");
      ApplicationBO.delete(ApplicationBO.get("G3B"));
    }
  }

  @Test
  public void licenceFieldsOfALicensedApplicationStayOffADevelopmentMachine() throws Exception {
    String page = go("a", action(open(), "ContextAction New"));
    page = go("a", action(page, "Window New", "OK"), "id", "G3L", "description", "Human resources",
        "descriptionShort", "HR", "licenceCheck", "true", "licenceApplication", "DWH", "licenceModule", "HRM");
    try {
      page = go("a", action(page, "TableRow G3L", "Edit"));
      assertTrue(page, page.contains("\"HRM\" (read-only)"));
      go("a", action(page, "Window Edit", "OK"), "description", "HR data", "licenceCheck", "false",
          "licenceModule", "ANY");
      assertEquals("HR data", ApplicationBO.get("G3L").getDescription());
      assertTrue(ApplicationBO.get("G3L").getLicenceCheck());
      assertEquals("HRM", ApplicationBO.get("G3L").getLicenceModule());
    }
    finally {
      ApplicationBO.delete(ApplicationBO.get("G3L"));
    }
  }
}
