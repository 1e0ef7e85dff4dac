/*
 * Tests the definition of a warehouse through the servlet (sections with file names and the create
 * command), then the section and file name managers directly. The screen test opens the definition
 * with define, which VariableDefinitionAdapterTest also uses, and follows pages by labels passed
 * to TestSystem.action. The manager tests check which changes survive rolled back transactions and
 * that a result set stays readable while another row is looked up. Each test deletes its sections
 * in finally.
 */
package nl.quarara.dwh.adapters;

import static nl.quarara.dwh.TestSystem.action;
import static org.junit.Assert.*;

import java.sql.ResultSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import nl.quarara.dwh.TestSystem;
import nl.quarara.dwh.boadapters.BOAdapter;
import nl.quarara.dwh.boadapters.WarehouseBO;
import nl.quarara.dwh.boadapters.WarehouseSectionBO;
import nl.quarara.dwh.db.WarehouseSection;
import nl.quarara.dwh.db.WarehouseSectionFileName;
import nl.quarara.dwh.db.WarehouseSectionFileNameManager;
import nl.quarara.dwh.db.WarehouseSectionFileNameManagerFactory;
import nl.quarara.dwh.db.WarehouseSectionFileNamePK;
import nl.quarara.dwh.db.WarehouseSectionManager;
import nl.quarara.dwh.db.WarehouseSectionManagerFactory;
import nl.quarara.dwh.db.WarehouseSectionPK;
import nl.quarara.dwh.db.impl.WarehouseSectionFileNameManager_Impl;
import nl.quarara.esp.servlet.ESPServlet;
import nl.quarara.jsql.DBPersistenceManager;

import org.junit.Test;
import org.springframework.mock.web.MockHttpSession;

/** The definition of a warehouse (Definition on the warehouses screen). */
public class WarehouseSectionAdapterTest {
  private MockHttpSession session;
  private ESPServlet host;

  private String go(String... parameters) throws Exception {
    return (String) host.answer(TestSystem.request(session, parameters));
  }

  /** The definition of the application's warehouse of level 2024.01.001. */
  static String define(ESPServlet host, MockHttpSession session, String tab) throws Exception {
    // Picks Definition on row 2024.01.001, so the caller must have made warehouse level 2401001
    // for the tab's application.
    String page = WarehouseAdapterTest.open(host, session, tab);
    return (String) host.answer(TestSystem.request(session, "a", action(page, "TableRow 2024.01.001", "Definition")));
  }

  @Test
  public void definitionKeepsTheCreateCommandAndSectionsWithFileNames() throws Exception {
    session = ScheduleHeaderAdapterTest.loggedOn();
    host = TestSystem.host();
    WarehouseAdapterTest.application("DFE", "DFDef", false);
    // The version starts at 5; after the save the test expects -5.
    WarehouseAdapterTest.warehouse("DFE", "2401001").setVersion(5);
    try {
      String page = go("a", action(define(host, session, "DFDef"), "TabActivateAction Fill"));
      // Equal first and last positions mean "Tab Fill" does not appear twice.
      assertEquals(page, page.indexOf("Tab Fill"), page.lastIndexOf("Tab Fill"));
      page = go("a", action(page, "ContextAction New"));
      // A section made on the Fill tab is stored with action F and number 1, as the lookup below
      // shows.
      page = go("a", action(page, "Window New", "OK"), "sectionDescription", "load costs", "command", "INSERT INTO {DWHLIB}.COST");
      page = go("a", action(page, "TableRow load costs", "Edit"));
      page = go("a", action(page, "TabActivateAction File names"));
      page = go("a", action(page, "File names (active)", "ContextAction New"));
      // The file name is typed as "cost"; the row label and the stored key are COST.
      page = go("a", action(page, "Window New File name", "OK"), "fileName", "cost", "fileDescription", "costs");
      page = go("a", action(page, "TableRow COST", "ContextAction OK"));
      page = go("a", action(page, "TabActivateAction Create"));

      // Reads the text area's parameter name from the page: the group is the word in square
      // brackets after "TextArea = ", and the command is posted under that name.
      Matcher textArea = Pattern.compile("TextArea = .*\\[(\\w+)\\]").matcher(page);
      assertTrue(page, textArea.find());
      page = go("a", action(page, ".save"), textArea.group(1), "CRTLIB LIB({DWHLIB})");
      assertTrue(page, page.contains("Header Warehouses"));
      // The create command is stored as the section with action C and number 0.
      assertEquals("CRTLIB LIB({DWHLIB})", WarehouseSectionBO.getOrCreate("DFE", "2401001", "C", 0).getCommand());
      assertEquals(-5, WarehouseBO.get("DFE", "2401001").getVersion());

      WarehouseSection section = WarehouseSectionBO.getOrCreate("DFE", "2401001", "F", 1);
      assertEquals("load costs", section.getSectionDescription());
      assertEquals("INSERT INTO {DWHLIB}.COST", section.getCommand());
      WarehouseSectionFileNamePK key = new WarehouseSectionFileNamePK();
      key.setApplicationId("DFE");
      key.setDBLevel("2401001");
      key.setAction("F");
      key.setSection(1);
      key.setFileName("COST");
      assertEquals("costs", WarehouseSectionFileNameManagerFactory.getInstance().findByPrimaryKey(key).getFileDescription());
    }
    finally {
      WarehouseAdapterTest.remove("DFE");
    }
  }

  @Test
  public void sectionsAndFileNamesComeThroughRolledBackTransactions() throws Exception {
    TestSystem.configure();
    WarehouseSectionManager manager = WarehouseSectionManagerFactory.getInstance();
    WarehouseSectionPK key = new WarehouseSectionPK();
    key.setApplicationId("DFT");
    key.setDBLevel("");
    key.setAction("D");
    key.setSection(10);
    try {
      // The section is created and then found by key, and that found object is used inside the two
      // transactions.
      manager.create("DFT", "", "D", 10).setSectionDescription("clear");
      WarehouseSection section = manager.findByPrimaryKey(key);
      BOAdapter.beginTransaction();
      section.delete();
      // Rolling back must undo the delete, so the section is still there.
      DBPersistenceManager.getCurrentTransaction().rollback();
      BOAdapter.beginTransaction();
      section.setSectionDescription("clear all");
      section.refreshData();
      WarehouseSectionFileName fileName =
          WarehouseSectionFileNameManagerFactory.getInstance().create("DFT", "", "D", 10, "SALES");
      DBPersistenceManager.getCurrentTransaction().rollback();
      // The description change and the refreshData ran in the second transaction, which was rolled
      // back, so the stored description is still "clear".
      assertEquals("clear", manager.findByPrimaryKey(key).getSectionDescription());
      fileName.setFileDescription("sales");
      WarehouseSectionFileNamePK fileKey = new WarehouseSectionFileNamePK();
      fileKey.setApplicationId("DFT");
      fileKey.setDBLevel("");
      fileKey.setAction("D");
      fileKey.setSection(10);
      fileKey.setFileName("SALES");
      // The file name row must exist after its transaction was rolled back, once
      // setFileDescription ran on it.
      assertEquals("sales", WarehouseSectionFileNameManagerFactory.getInstance().findByPrimaryKey(fileKey).getFileDescription());
    }
    finally {
      // With only the application id, all of DFT's sections go, whatever their level.
      WarehouseSectionBO.deleteSections("DFT");
    }
  }

  private static WarehouseSectionFileNamePK fileName(String name) {
    WarehouseSectionFileNamePK key = new WarehouseSectionFileNamePK();
    key.setApplicationId("LXF");
    key.setDBLevel("2401");
    key.setAction("F");
    key.setSection(1);
    key.setFileName(name);
    return key;
  }

  @Test
  public void aFileNameRowStaysReadableWhileAnotherIsLookedUp() throws Exception {
    TestSystem.configure();
    WarehouseSectionFileNameManager manager = WarehouseSectionFileNameManagerFactory.getInstance();
    manager.create("LXF", "2401", "F", 1, "COST");
    manager.create("LXF", "2401", "F", 1, "SALES");
    try {
      // The cast reaches getResultSet on the implementation class; the result set is read without
      // calling next(), so it is expected to stand on COST's row already, and the SALES lookup in
      // between must leave it readable.
      ResultSet rs = ((WarehouseSectionFileNameManager_Impl) manager).getResultSet(fileName("COST"));
      assertEquals("SALES", manager.findByPrimaryKey(fileName("SALES")).getFileName());
      assertEquals("COST", rs.getString("FILENAME"));
      rs.close();
    }
    finally {
      // This two-argument call deletes only LXF's sections of level 2401.
      WarehouseSectionBO.deleteSections("LXF", "2401");
    }
  }
}
