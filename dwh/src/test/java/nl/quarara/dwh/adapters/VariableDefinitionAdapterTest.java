/*
 * Drives the Variables screen of a warehouse definition through the servlet as a logged-on user,
 * and checks the variable definition manager's transactions directly. The screen tests build an
 * application with level 2401001, open its definition with WarehouseSectionAdapterTest.define, and
 * follow page to page by passing each answer to TestSystem.action with the labels of the next
 * step. Each test removes its application's rows in finally, so a failed assertion leaves no data
 * for the other tests.
 */
package nl.quarara.dwh.adapters;

import static nl.quarara.dwh.TestSystem.action;
import static org.junit.Assert.*;

import nl.quarara.dwh.TestSystem;
import nl.quarara.dwh.boadapters.BOAdapter;
import nl.quarara.dwh.boadapters.VariableBO;
import nl.quarara.dwh.boadapters.WarehouseSectionBO;
import nl.quarara.dwh.db.VariableDefinition;
import nl.quarara.dwh.db.VariableDefinitionManager;
import nl.quarara.dwh.db.VariableDefinitionManagerFactory;
import nl.quarara.esp.servlet.ESPServlet;
import nl.quarara.jsql.DBPersistenceManager;

import org.junit.Test;
import org.springframework.mock.web.MockHttpSession;

/** The variable definitions (Variables on the warehouse definition). */
public class VariableDefinitionAdapterTest {
  private MockHttpSession session;
  private ESPServlet host;

  /**
   * The answer is cast to String, so go only fits actions that answer a page; the Print action in
   * WarehouseAdapterTest answers a BinaryObject and calls host.answer itself.
   */
  private String go(String... parameters) throws Exception {
    return (String) host.answer(TestSystem.request(session, parameters));
  }

  @Test
  public void variablesAreGeneratedCreatedEditedAndDeleted() throws Exception {
    session = ScheduleHeaderAdapterTest.loggedOn();
    host = TestSystem.host();
    WarehouseAdapterTest.application("DFF", "DFVar", false);
    WarehouseAdapterTest.warehouse("DFF", "2401001");
    // The count of 2 with rows REGION and YEAR expects .generateVariables to make one definition
    // for each of {REGION} and {YEAR}, and none for the library placeholders {DWHLIB} and
    // {DTALIB}.
    WarehouseSectionBO.getOrCreate("DFF", "2401001", "F", 1)
        .setCommand("INSERT INTO {DWHLIB}.X SELECT * FROM {DTALIB}.X WHERE R = '{REGION}' AND Y = {YEAR}");
    try {
      String page = go("a", action(WarehouseSectionAdapterTest.define(host, session, "DFVar"), ".variables"));
      page = go("a", action(page, ".generateVariables"));
      assertEquals(2, VariableBO.findAllDefinitions("DFF").size());
      assertTrue(page, page.contains("TableRow REGION | *Gegenereerd") && page.contains("TableRow YEAR"));
      // Takes the text between the REGION row and the next TableRow, so the Edit and Delete checks
      // see only REGION's actions: a generated variable may be edited but not deleted.
      String row = page.split("TableRow REGION")[1].split("TableRow")[0];
      assertTrue(row, row.contains("Edit") && !row.contains("Delete"));

      page = go("a", action(page, "Window Variables", "ContextAction New"));
      // The values after the action are field name and value pairs that are posted with the OK.
      page = go("a", action(page, "Window New", "OK"), "variableId", "COUNTRY", "type", "A", "length", "2");
      page = go("a", action(page, "TableRow COUNTRY", "Edit"));
      page = go("a", action(page, "Window Edit", "OK"), "description", "country code");
      assertTrue(page, page.contains("TableRow COUNTRY | country code"));
      page = go("a", action(page, "TableRow COUNTRY", "Delete"));
      go("a", action(page, "Window Delete", "OK"));
      // COUNTRY was added and then deleted, so the count is back to the two generated definitions.
      assertEquals(2, VariableBO.findAllDefinitions("DFF").size());
    }
    finally {
      // remove also deletes the variable definitions by applicationId, so the generated ones don't
      // reach other tests.
      WarehouseAdapterTest.remove("DFF");
    }
  }

  @Test
  public void definitionsComeThroughARolledBackInsertAndARefreshBeforeCommit() throws Exception {
    TestSystem.configure();
    VariableDefinitionManager manager = VariableDefinitionManagerFactory.getInstance();
    try {
      BOAdapter.beginTransaction();
      VariableDefinition year = manager.create("DFR", "YEAR");
      // The count of 2 below expects YEAR's definition in the table even though the transaction
      // that inserted it was rolled back and only setDescription ran on it afterwards.
      DBPersistenceManager.getCurrentTransaction().rollback();
      year.setDescription("year");
      BOAdapter.beginTransaction();
      VariableDefinition month = manager.create("DFR", "MONTH");
      month.setDescription("month");
      // refreshData runs while MONTH's insert is not yet committed, and the count still needs
      // MONTH after the commit.
      month.refreshData();
      DBPersistenceManager.getCurrentTransaction().commit();
      assertEquals(2, VariableBO.findAllDefinitions("DFR").size());
    }
    finally {
      manager.generalDelete("applicationId='DFR'");
    }
  }

  @Test
  public void variablesAreShownWhenASectionHasNoCommand() throws Exception {
    session = ScheduleHeaderAdapterTest.loggedOn();
    host = TestSystem.host();
    WarehouseAdapterTest.application("DFN", "DFNul", false);
    WarehouseAdapterTest.warehouse("DFN", "2401001");
    // A section with a null command; the screen must still open and list COUNTRY, which is made
    // directly rather than generated.
    WarehouseSectionBO.getOrCreate("DFN", "2401001", "F", 1).setCommand(null);
    VariableBO.getOrCreate("DFN", "COUNTRY");
    try {
      String page = go("a", action(WarehouseSectionAdapterTest.define(host, session, "DFNul"), ".variables"));
      assertTrue(page, page.contains("TableRow COUNTRY"));
    }
    finally {
      WarehouseAdapterTest.remove("DFN");
    }
  }
}
