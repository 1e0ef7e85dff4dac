/*
 * Tests the warehouses screen through the servlet and holds the static helpers the other adapter
 * tests build on: application and warehouse make data, open reaches an application's tab, and
 * remove deletes it all again. A @Before method gives each test a new logged-on session and host.
 * Pages are driven by passing each answer with labels to TestSystem.action, which forms the next
 * request's a parameter. The create-and-print test also makes a real schema over the jdbc:as400
 * driver, and every test cleans up in finally.
 */
package nl.quarara.dwh.adapters;

import static nl.quarara.dwh.TestSystem.action;
import static org.junit.Assert.*;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import nl.quarara.dwh.TestSystem;
import nl.quarara.dwh.boadapters.ApplicationBO;
import nl.quarara.dwh.boadapters.WarehouseBO;
import nl.quarara.dwh.boadapters.WarehouseSectionBO;
import nl.quarara.dwh.db.Application;
import nl.quarara.dwh.db.ApplicationDBLevelManagerFactory;
import nl.quarara.dwh.db.ApplicationDBLevelPK;
import nl.quarara.dwh.db.VariableDefinitionManagerFactory;
import nl.quarara.dwh.db.Warehouse;
import nl.quarara.dwh.db.WarehouseDataBean;
import nl.quarara.dwh.db.WarehouseManagerFactory;
import nl.quarara.dwh.db.WarehouseSection;
import nl.quarara.dwh.db.WarehouseSectionFileName;
import nl.quarara.dwh.db.WarehouseSectionFileNameDataBean;
import nl.quarara.dwh.db.WarehouseSectionFileNameManagerFactory;
import nl.quarara.esp.dataobject.BinaryObject;
import nl.quarara.esp.servlet.ESPServlet;
import nl.quarara.esp.uiobjects.UserErrorMessage;
import nl.quarara.jsql.QueryFactory;

import org.junit.Before;
import org.junit.Test;
import org.springframework.mock.web.MockHttpSession;

/** The warehouses screen (menu Warehouses): a tab per application the user may edit. */
public class WarehouseAdapterTest {
  private MockHttpSession session;
  private ESPServlet host;

  @Before
  public void warehouses() throws Exception {
    session = ScheduleHeaderAdapterTest.loggedOn();
    host = TestSystem.host();
  }

  private String go(String... parameters) throws Exception {
    return (String) host.answer(TestSystem.request(session, parameters));
  }

  /**
   * ApplicationBO.create answers an array whose first element is the Application; the short name
   * is the tab label that open activates, and licenceCheck true keeps the application's tab off
   * the screen (see the test with DFL).
   */
  static void application(String id, String shortName, boolean licenceCheck) throws Exception {
    Application application = (Application) ApplicationBO.create(id, shortName + " application")[0];
    application.setDescriptionShort(shortName);
    application.setLicenceCheck(licenceCheck);
  }

  /** A warehouse with its application's level row, as WarehouseEditor keeps them. */
  static Warehouse warehouse(String id, String dbLevel) throws Exception {
    WarehouseDataBean bean = new WarehouseDataBean();
    bean.setApplicationId(id);
    bean.setDBLevel(dbLevel);
    bean.setDescription("level " + dbLevel);
    // The library is the id with DWH appended, for example DFE gives DFEDWH.
    bean.setLibrary(id + "DWH");
    ApplicationDBLevelPK key = new ApplicationDBLevelPK();
    key.setApplicationId(id);
    key.setDBLevel(dbLevel);
    ApplicationDBLevelManagerFactory.getInstance().findOrCreate(key);
    return WarehouseManagerFactory.getInstance().create(bean);
  }

  /** Removes the application with its warehouses, levels, sections, file names and variables. */
  static void remove(String id) throws Exception {
    // Sections go first through WarehouseSectionBO, then the rows matched by the applicationId
    // filter, and the application itself last.
    String filter = "applicationId='" + id + "'";
    WarehouseSectionBO.deleteSections(id);
    WarehouseManagerFactory.getInstance().generalDelete(filter);
    ApplicationDBLevelManagerFactory.getInstance().generalDelete(filter);
    VariableDefinitionManagerFactory.getInstance().generalDelete(filter);
    ApplicationBO.delete(ApplicationBO.get(id));
  }

  /** The warehouses screen, opened from the menu, with the application's tab active. */
  static String open(ESPServlet host, MockHttpSession session, String tab) throws Exception {
    // A request without parameters gives the start page, whose Warehouses menu action is then
    // requested; the tab is only activated when the page does not already mark it "(active)".
    String page = (String) host.answer(TestSystem.request(session));
    page = (String) host.answer(TestSystem.request(session, "a", action(page, "Action Warehouses")));
    return page.contains("Tab " + tab + " (active)") ? page
        : (String) host.answer(TestSystem.request(session, "a", action(page, "TabActivateAction " + tab)));
  }

  @Test
  public void warehousesAreCreatedEditedPrintedAndDeleted() throws Exception {
    application("DFC", "DFCosts", false);
    // Schema DFCST with table COST gives the Print output a real table to describe;
    // try-with-resources closes the statement and connection.
    try (Connection c = DriverManager.getConnection("jdbc:as400:" + TestSystem.SYSTEM, TestSystem.USER, TestSystem.PASSWORD);
        Statement s = c.createStatement()) {
      s.execute("CREATE SCHEMA DFCST");
      s.execute("CREATE TABLE DFCST.COST (ID INT NOT NULL PRIMARY KEY, AMOUNT DECIMAL(7, 2))");
    }
    try {
      String page = open(host, session, "DFCosts");
      // Equal first and last positions mean the tab label does not appear twice.
      assertEquals(page, page.indexOf("Tab DFCosts"), page.lastIndexOf("Tab DFCosts"));
      page = go("a", action(page, "ContextAction New"));
      // The library is entered as "dfcst" and the assertion expects it stored in upper case as
      // DFCST.
      page = go("a", action(page, "Window New", "OK"), "dBLevel", "2401001", "description", "costs one", "library", "dfcst");
      assertEquals("DFCST", WarehouseBO.get("DFC", "2401001").getLibrary());

      // The stored level 2401001 is shown in the table as 2024.01.001, so the row is addressed by
      // that label.
      page = go("a", action(page, "TableRow 2024.01.001", "Edit"));
      page = go("a", action(page, "Window Edit", "OK"), "description", "costs 1");
      // getHighestDBLevelFor answers an array whose element 0 is the level (see the quote test)
      // and element 1 the description.
      assertEquals("costs 1", WarehouseBO.getHighestDBLevelFor("DFC")[1]);

      // Print answers a file rather than a page; Datawarehouse.txt describes the library's tables,
      // here file COST with field AMOUNT and 7,2 for DECIMAL(7, 2).
      BinaryObject print = (BinaryObject) host.answer(TestSystem.request(session, "a", action(page, "TableRow 2024.01.001", "Print")));
      String text = new String(print.getData());
      assertEquals("Datawarehouse.txt", print.getFileName());
      assertTrue(text, text.contains("Bestandsnaam: COST") && text.contains("AMOUNT") && text.contains("7,2"));

      // go() without parameters asks for the current page again, since the Print answer holds no
      // page to take the Delete action from.
      page = go("a", action(go(), "TableRow 2024.01.001", "Delete"));
      go("a", action(page, "Window Delete", "OK"));
      assertNull(WarehouseBO.get("DFC", "2401001"));
      // Deleting the only warehouse must also delete its application level row.
      assertFalse(ApplicationBO.hasDBLevels(ApplicationBO.get("DFC")));
    }
    finally {
      remove("DFC");
      // The schema is dropped after remove; CASCADE takes table COST with it.
      try (Connection c = DriverManager.getConnection("jdbc:as400:" + TestSystem.SYSTEM, TestSystem.USER, TestSystem.PASSWORD)) {
        c.createStatement().execute("DROP SCHEMA DFCST CASCADE");
      }
    }
  }

  @Test
  public void theHighestLevelIsFoundForAnIdWithAQuote() throws Exception {
    Warehouse warehouse = quoted();
    try {
      // An application id containing a quote must still be found by the level lookup.
      assertEquals("2401001", WarehouseBO.getHighestDBLevelFor("DF'")[0]);
    }
    finally {
      removeQuoted(warehouse);
    }
  }

  @Test
  public void theWarehousesAreFoundForAnIdWithAQuote() throws Exception {
    Warehouse warehouse = quoted();
    try {
      assertEquals(1, WarehouseBO.get("DF'").size());
    }
    finally {
      removeQuoted(warehouse);
    }
  }

  /** Application DF' with warehouse level 2401001. */
  private static Warehouse quoted() throws Exception {
    application("DF'", "DFQuote", false);
    return warehouse("DF'", "2401001");
  }

  /**
   * Deletes DF' by primary key and by object, so no filter string is built from the quoted id.
   */
  private static void removeQuoted(Warehouse warehouse) throws Exception {
    ApplicationDBLevelPK key = new ApplicationDBLevelPK();
    key.setApplicationId("DF'");
    key.setDBLevel("2401001");
    ApplicationDBLevelManagerFactory.getInstance().removeByPrimaryKey(key);
    warehouse.delete();
    ApplicationBO.delete(ApplicationBO.get("DF'"));
  }

  @Test
  public void aNewLevelCopiesTheHighestLevelAndUnlicensedApplicationsHaveNoTab() throws Exception {
    application("DFD", "DFDev", false);
    application("DFL", "DFLic", true);
    warehouse("DFD", "2401001");
    // Section F 1 with a command and file name X make up the highest level that a new level is to
    // copy.
    WarehouseSection section = WarehouseSectionBO.getOrCreate("DFD", "2401001", "F", 1);
    section.setCommand("INSERT INTO {DWHLIB}.X SELECT * FROM {DTALIB}.X");
    WarehouseSectionFileNameDataBean fileName = new WarehouseSectionFileNameDataBean();
    fileName.setApplicationId("DFD");
    fileName.setDBLevel("2401001");
    fileName.setAction("F");
    fileName.setSection(1);
    fileName.setFileName("X");
    WarehouseSectionFileNameManagerFactory.getInstance().create(fileName);
    try {
      String page = open(host, session, "DFDev");
      // DFL was made with licenceCheck true, so its tab label must not appear.
      assertFalse(page, page.contains("DFLic"));

      page = go("a", action(page, "ContextAction New"));
      // The New window offers copying from the highest level, shown as 2024.01.001, and presets it
      // to true.
      assertTrue(page, page.contains("Copy the sections of the highest level 2024.01.001 = \"true\""));
      go("a", action(page, "Window New", "OK"), "dBLevel", "2402001", "description", "two", "library", "DFDW2");
      // The new level 2402001 must get the same command and one file name row, so both sections
      // and file names were copied.
      assertEquals("INSERT INTO {DWHLIB}.X SELECT * FROM {DTALIB}.X",
          WarehouseSectionBO.getOrCreate("DFD", "2402001", "F", 1).getCommand());
      assertEquals(1, WarehouseSectionFileNameManagerFactory.getInstance().getCollection(
          QueryFactory.create(WarehouseSectionFileName.class, "applicationId='DFD' AND dBLevel='2402001'")).size());
    }
    finally {
      remove("DFD");
      remove("DFL");
    }
  }

  @Test
  public void theWarehouseFieldChecksTheEnteredApplication() throws Exception {
    application("DFW", "DFRef", false);
    warehouse("DFW", "2401001");
    try {
      // The field is bound to application DFW; validate passes for DFW and throws UserErrorMessage
      // with key_not_found for DFX, which has no warehouse there.
      WarehouseReferenceField field = new WarehouseReferenceField("Label.Warehouse", ApplicationBO.get("DFW"));
      field.setValue("DFW");
      field.validate();
      field.setValue("DFX");
      try {
        field.validate();
        fail("DFX is no warehouse of DFW");
      } catch (UserErrorMessage e) {
        assertEquals("key_not_found", e.getMessage());
      }
    }
    finally {
      remove("DFW");
    }
  }
}
