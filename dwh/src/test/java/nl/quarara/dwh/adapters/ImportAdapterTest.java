/*
 * Tests the import of a system file through the web screens, with two cases. In the first, a file
 * exported by ExportAdapterTest is imported into an emptied level and its rows are checked one by
 * one. In the second, faulty files must leave the database as it was. Each test builds the
 * warehouse with ExportAdapterTest.warehouse, logs on with ScheduleHeaderAdapterTest.loggedOn and
 * drives the ESPServlet through importFile. The @After method reuses ExportAdapterTest's drop to
 * remove what was created.
 */
package nl.quarara.dwh.adapters;

import static org.junit.Assert.*;

import nl.quarara.dwh.TestSystem;
import nl.quarara.dwh.boadapters.VariableBO;
import nl.quarara.dwh.boadapters.WarehouseBO;
import nl.quarara.dwh.boadapters.WarehouseSectionBO;
import nl.quarara.dwh.db.ApplicationDBLevelManagerFactory;
import nl.quarara.dwh.db.ApplicationDBLevelPK;
import nl.quarara.dwh.db.Warehouse;
import nl.quarara.dwh.db.WarehouseSectionFileNameManagerFactory;
import nl.quarara.dwh.db.WarehouseSectionFileNamePK;
import nl.quarara.esp.servlet.ESPServlet;
import nl.quarara.util.Scrambler;

import org.junit.After;
import org.junit.Test;
import org.springframework.mock.web.MockHttpSession;

public class ImportAdapterTest {
  /**
   * Shares the application id with ExportAdapterTest so that its warehouse, export, empty and drop
   * helpers act on the same rows as these tests.
   */
  private static final String APP = ExportAdapterTest.APP;

  @After
  public void drop() throws Exception {
    new ExportAdapterTest().drop();
  }

  /**
   * Opens the start page and follows its Import action. It then presses OK in the "Import a system
   * file" window with the text as the systemFile parameter and returns the resulting page. The
   * session must already be logged on.
   */
  private static String importFile(MockHttpSession session, String text) throws Exception {
    ESPServlet host = TestSystem.host();
    String page = (String) host.answer(TestSystem.request(session, "a",
        TestSystem.action((String) host.answer(TestSystem.request(session)), "", "Import")));
    return (String) host.answer(TestSystem.request(session, "a", TestSystem.action(page, "Import a system file", "OK"),
        "systemFile", text));
  }

  @Test
  public void exportedFileIsImportedIntoTheEmptiedLevel() throws Exception {
    ExportAdapterTest.warehouse();
    MockHttpSession session = ScheduleHeaderAdapterTest.loggedOn();
    // The export's own bytes are what the import gets back, so the assertions below check a full
    // round trip.
    String file = new String(ExportAdapterTest.export(session).getData());
    // Removes the level's rows so that every value asserted afterwards can only have come from the
    // import.
    ExportAdapterTest.empty();
    String page = importFile(session, file);
    assertTrue(page, page.contains("Importeren gereed"));
    Warehouse warehouse = WarehouseBO.get(APP, "2401");
    assertEquals("LXWH", warehouse.getLibrary());
    // The imported warehouse has version 1, where the untouched one in aFaultyFileChangesNothing
    // keeps 0.
    assertEquals(1, warehouse.getVersion());
    ApplicationDBLevelPK level = new ApplicationDBLevelPK();
    level.setApplicationId(APP);
    level.setDBLevel("2401");
    assertEquals("level 2401", ApplicationDBLevelManagerFactory.getInstance().findByPrimaryKey(level).getDescription());
    assertEquals("CRTLIB {LIB}", WarehouseSectionBO.getOrCreate(APP, "2401", "C", 1).getCommand());
    assertEquals(2, WarehouseSectionBO.findAll(APP, "2401").size());
    WarehouseSectionFileNamePK name = new WarehouseSectionFileNamePK();
    name.setApplicationId(APP);
    name.setDBLevel("2401");
    name.setAction("D");
    name.setSection(1);
    name.setFileName("X");
    assertTrue(WarehouseSectionFileNameManagerFactory.getInstance().findByPrimaryKey(name).getAppendData());
    assertEquals("LXL", VariableBO.getOrCreate(APP, "LIB").getDefaultValue());
  }

  @Test
  public void aFaultyFileChangesNothing() throws Exception {
    ExportAdapterTest.warehouse();
    MockHttpSession session = ScheduleHeaderAdapterTest.loggedOn();
    // This text begins with NOFILE rather than DWH-SYSTEMFILE and is refused with the page's
    // error.
    String page = importFile(session, Scrambler.scramble("NOFILE@F@1@F@@R@"));
    assertTrue(page, page.contains("Fout bij importeren: Geen systeembestand"));
    // the level's sections are deleted at its DWH record, then a bad record rolls all back
    page = importFile(session, Scrambler.scramble("DWH-SYSTEMFILE@F@1@F@@R@DWH@F@LXX@F@2401@F@d@F@LXWH@F@7@F@@R@BAD@F@@R@"));
    assertTrue(page, page.contains("Fout bij importeren: Onbekend record: BAD"));
    // Two sections and version 0 show that both the delete and the update done for the DWH record
    // were rolled back.
    assertEquals(2, WarehouseSectionBO.findAll(APP, "2401").size());
    assertEquals(0, WarehouseBO.get(APP, "2401").getVersion());
  }
}
