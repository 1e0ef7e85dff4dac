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
    bean.setLibrary(id + "DWH");
    ApplicationDBLevelPK key = new ApplicationDBLevelPK();
    key.setApplicationId(id);
    key.setDBLevel(dbLevel);
    ApplicationDBLevelManagerFactory.getInstance().findOrCreate(key);
    return WarehouseManagerFactory.getInstance().create(bean);
  }

  /** Removes the application with its warehouses, levels, sections, file names and variables. */
  static void remove(String id) throws Exception {
    String filter = "applicationId='" + id + "'";
    WarehouseSectionBO.deleteSections(id);
    WarehouseManagerFactory.getInstance().generalDelete(filter);
    ApplicationDBLevelManagerFactory.getInstance().generalDelete(filter);
    VariableDefinitionManagerFactory.getInstance().generalDelete(filter);
    ApplicationBO.delete(ApplicationBO.get(id));
  }

  /** The warehouses screen, opened from the menu, with the application's tab active. */
  static String open(ESPServlet host, MockHttpSession session, String tab) throws Exception {
    String page = (String) host.answer(TestSystem.request(session));
    page = (String) host.answer(TestSystem.request(session, "a", action(page, "Action Warehouses")));
    return page.contains("Tab " + tab + " (active)") ? page
        : (String) host.answer(TestSystem.request(session, "a", action(page, "TabActivateAction " + tab)));
  }

  @Test
  public void warehousesAreCreatedEditedPrintedAndDeleted() throws Exception {
    application("G3C", "G3Costs", false);
    try (Connection c = DriverManager.getConnection("jdbc:as400:" + TestSystem.SYSTEM, TestSystem.USER, TestSystem.PASSWORD);
        Statement s = c.createStatement()) {
      s.execute("CREATE SCHEMA G3CST");
      s.execute("CREATE TABLE G3CST.COST (ID INT NOT NULL PRIMARY KEY, AMOUNT DECIMAL(7, 2))");
    }
    try {
      String page = open(host, session, "G3Costs");
      assertEquals(page, page.indexOf("Tab G3Costs"), page.lastIndexOf("Tab G3Costs"));
      page = go("a", action(page, "ContextAction New"));
      page = go("a", action(page, "Window New", "OK"), "dBLevel", "2401001", "description", "costs one", "library", "g3cst");
      assertEquals("G3CST", WarehouseBO.get("G3C", "2401001").getLibrary());

      page = go("a", action(page, "TableRow 2024.01.001", "Edit"));
      page = go("a", action(page, "Window Edit", "OK"), "description", "costs 1");
      assertEquals("costs 1", WarehouseBO.getHighestDBLevelFor("G3C")[1]);

      BinaryObject print = (BinaryObject) host.answer(TestSystem.request(session, "a", action(page, "TableRow 2024.01.001", "Print")));
      String text = new String(print.getData());
      assertEquals("Datawarehouse.txt", print.getFileName());
      assertTrue(text, text.contains("Bestandsnaam: COST") && text.contains("AMOUNT") && text.contains("7,2"));

      page = go("a", action(go(), "TableRow 2024.01.001", "Delete"));
      go("a", action(page, "Window Delete", "OK"));
      assertNull(WarehouseBO.get("G3C", "2401001"));
      assertFalse(ApplicationBO.hasDBLevels(ApplicationBO.get("G3C")));
    }
    finally {
      remove("G3C");
      try (Connection c = DriverManager.getConnection("jdbc:as400:" + TestSystem.SYSTEM, TestSystem.USER, TestSystem.PASSWORD)) {
        c.createStatement().execute("DROP SCHEMA G3CST CASCADE");
      }
    }
  }

  @Test
  public void theHighestLevelIsFoundForAnIdWithAQuote() throws Exception {
    Warehouse warehouse = quoted();
    try {
      assertEquals("2401001", WarehouseBO.getHighestDBLevelFor("G3'")[0]);
    }
    finally {
      removeQuoted(warehouse);
    }
  }

  @Test
  public void theWarehousesAreFoundForAnIdWithAQuote() throws Exception {
    Warehouse warehouse = quoted();
    try {
      assertEquals(1, WarehouseBO.get("G3'").size());
    }
    finally {
      removeQuoted(warehouse);
    }
  }

  /** Application G3' with warehouse level 2401001. */
  private static Warehouse quoted() throws Exception {
    application("G3'", "G3Quote", false);
    return warehouse("G3'", "2401001");
  }

  private static void removeQuoted(Warehouse warehouse) throws Exception {
    ApplicationDBLevelPK key = new ApplicationDBLevelPK();
    key.setApplicationId("G3'");
    key.setDBLevel("2401001");
    ApplicationDBLevelManagerFactory.getInstance().removeByPrimaryKey(key);
    warehouse.delete();
    ApplicationBO.delete(ApplicationBO.get("G3'"));
  }

  @Test
  public void aNewLevelCopiesTheHighestLevelAndUnlicensedApplicationsHaveNoTab() throws Exception {
    application("G3D", "G3Dev", false);
    application("G3L", "G3Lic", true);
    warehouse("G3D", "2401001");
    WarehouseSection section = WarehouseSectionBO.getOrCreate("G3D", "2401001", "F", 1);
    section.setCommand("INSERT INTO {DWHLIB}.X SELECT * FROM {DTALIB}.X");
    WarehouseSectionFileNameDataBean fileName = new WarehouseSectionFileNameDataBean();
    fileName.setApplicationId("G3D");
    fileName.setDBLevel("2401001");
    fileName.setAction("F");
    fileName.setSection(1);
    fileName.setFileName("X");
    WarehouseSectionFileNameManagerFactory.getInstance().create(fileName);
    try {
      String page = open(host, session, "G3Dev");
      assertFalse(page, page.contains("G3Lic"));

      page = go("a", action(page, "ContextAction New"));
      assertTrue(page, page.contains("Copy the sections of the highest level 2024.01.001 = \"true\""));
      go("a", action(page, "Window New", "OK"), "dBLevel", "2402001", "description", "two", "library", "G3DW2");
      assertEquals("INSERT INTO {DWHLIB}.X SELECT * FROM {DTALIB}.X",
          WarehouseSectionBO.getOrCreate("G3D", "2402001", "F", 1).getCommand());
      assertEquals(1, WarehouseSectionFileNameManagerFactory.getInstance().getCollection(
          QueryFactory.create(WarehouseSectionFileName.class, "applicationId='G3D' AND dBLevel='2402001'")).size());
    }
    finally {
      remove("G3D");
      remove("G3L");
    }
  }

  @Test
  public void theWarehouseFieldChecksTheEnteredApplication() throws Exception {
    application("G3W", "G3Ref", false);
    warehouse("G3W", "2401001");
    try {
      WarehouseReferenceField field = new WarehouseReferenceField("Label.Warehouse", ApplicationBO.get("G3W"));
      field.setValue("G3W");
      field.validate();
      field.setValue("G3X");
      try {
        field.validate();
        fail("G3X is no warehouse of G3W");
      } catch (UserErrorMessage e) {
        assertEquals("key_not_found", e.getMessage());
      }
    }
    finally {
      remove("G3W");
    }
  }
}
