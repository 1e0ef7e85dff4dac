/*
 * Builds application LXX at DB level 2401 with a warehouse, sections, a file name and a variable,
 * and exports it through the host. The test checks the file name, the unscrambled content and the
 * raised warehouse version. A second test reads the sections as an XML document. warehouse(),
 * empty() and export() are package-visible static helpers, and drop removes everything after each
 * test.
 */
package nl.quarara.dwh.adapters;

import static org.junit.Assert.*;

import nl.quarara.dwh.TestSystem;
import nl.quarara.dwh.boadapters.WarehouseBO;
import nl.quarara.dwh.boadapters.WarehouseSectionBO;
import nl.quarara.dwh.db.Application;
import nl.quarara.dwh.db.ApplicationDBLevelManagerFactory;
import nl.quarara.dwh.db.ApplicationManagerFactory;
import nl.quarara.dwh.db.VariableDefinition;
import nl.quarara.dwh.db.VariableDefinitionManagerFactory;
import nl.quarara.dwh.db.WarehouseManagerFactory;
import nl.quarara.dwh.db.WarehouseSectionFileNameManagerFactory;
import nl.quarara.dwh.db.WarehouseSectionManagerFactory;
import nl.quarara.esp.dataobject.BinaryObject;
import nl.quarara.esp.servlet.ESPServlet;
import nl.quarara.jsql.QueryFactory;
import nl.quarara.util.Scrambler;

import org.junit.After;
import org.junit.Test;
import org.springframework.mock.web.MockHttpSession;
import org.w3c.dom.Document;

public class ExportAdapterTest {
  /**
   * Application id used by every helper and query in this class.
   */
  static final String APP = "LXX";

  /** Application LXX with level 2401: warehouse LXWH (version 0), a C and a D section, a file name, a variable. */
  static void warehouse() throws Exception {
    Application application = ApplicationManagerFactory.getInstance().create(APP);
    application.setDescription("LX export");
    application.setDescriptionShort("LXXS");
    ApplicationDBLevelManagerFactory.getInstance().create(APP, "2401").setDescription("level 2401");
    WarehouseManagerFactory.getInstance().create(APP, "2401").setLibrary("LXWH");
    WarehouseSectionManagerFactory.getInstance().create(APP, "2401", "C", 1).setCommand("CRTLIB {LIB}");
    WarehouseSectionManagerFactory.getInstance().create(APP, "2401", "D", 1).setCommand("INSERT INTO {LIB}.X SELECT * FROM Y");
    // The file name X of section D1 is set to append; it appears as true in the export.
    WarehouseSectionFileNameManagerFactory.getInstance().create(APP, "2401", "D", 1, "X").setAppendData(true);
    VariableDefinition variable = VariableDefinitionManagerFactory.getInstance().create(APP, "LIB");
    // Variable LIB has length 10 and the default value LXL.
    variable.setLength(10);
    variable.setDefaultValue("LXL");
  }

  /** Empties the application's level (sections, file names, warehouse, level, variables). */
  static void empty() throws Exception {
    // Sections go through WarehouseSectionBO; the other rows are deleted by applicationId.
    WarehouseSectionBO.deleteSections(APP, "2401");
    WarehouseManagerFactory.getInstance().generalDelete("applicationId='" + APP + "'");
    ApplicationDBLevelManagerFactory.getInstance().generalDelete("applicationId='" + APP + "'");
    VariableDefinitionManagerFactory.getInstance().generalDelete("applicationId='" + APP + "'");
  }

  /** Exports level 2401 of LXX through the host (from the start page; Export is not on its menu here). */
  static BinaryObject export(MockHttpSession session) throws Exception {
    ESPServlet host = TestSystem.host();
    host.answer(TestSystem.request(session));
    // Opens the export's start page directly by the page and method parameters.
    host.answer(TestSystem.request(session, "page", ExportProcess.getStartPage(), "method", "show"));
    // Choosing the application through its reference field returns the page with the level field
    // and the OK action.
    String page = (String) host.answer(TestSystem.request(session, "nl.quarara.dwh.adapters.ApplicationReferenceField", APP));
    return (BinaryObject) host.answer(TestSystem.request(session, "a", TestSystem.action(page, "", "OK"),
        "nl.quarara.dwh.adapters.ApplicationDBLevelReferenceField", "2401"));
  }

  @After
  public void drop() throws Exception {
    empty();
    // empty() leaves the application row itself, so it is deleted here.
    ApplicationManagerFactory.getInstance().generalDelete("id='" + APP + "'");
  }

  @Test
  public void exportDownloadsTheScrambledFileAndRaisesTheVersion() throws Exception {
    warehouse();
    BinaryObject file = export(ScheduleHeaderAdapterTest.loggedOn());
    // The file name is the short description LXXS, the level 2401 and the new version: 0 before
    // the export becomes 1.
    assertEquals("LXXS_2401_1.dwh", file.getFileName());
    // The downloaded data is scrambled and is unscrambled before its content is checked.
    String text = Scrambler.unscramble(new String(file.getData()));
    assertTrue(text, text.startsWith("DWH-SYSTEMFILE@F@"));
    // The warehouse record carries library LXWH and version 1, followed by the C section of level
    // 2401.
    assertTrue(text, text.contains("@R@DWH@F@LXX@F@2401@F@@_@@F@LXWH@F@1@F@@R@DWHSEC@F@LXX@F@2401@F@C@F@1@F@"));
    assertTrue(text, text.contains("@R@DWHSECFIL@F@LXX@F@2401@F@D@F@1@F@X@F@@_@@F@true@F@@R@VAR@F@LXX@F@LIB@F@"));
    assertEquals(1, WarehouseBO.get(APP, "2401").getVersion());
  }

  @Test
  public void sectionsAsDocumentHoldTheCommandText() throws Exception {
    // Sets the dwh URL, user, password and schema, because this test uses the managers directly
    // without signing on.
    TestSystem.configure();
    warehouse();
    Document document = WarehouseSectionManagerFactory.getInstance().getDocument(
        QueryFactory.create("applicationId='" + APP + "' AND action='C'"));
    // The first command element holds the C section's command text, with {LIB} not replaced.
    assertEquals("CRTLIB {LIB}", document.getElementsByTagName("command").item(0).getTextContent());
  }
}
