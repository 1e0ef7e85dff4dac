package nl.quarara.dwh;

import static org.junit.Assert.*;

import com.ibm.as400.access.CommandCall;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import nl.quarara.dwh.adapters.ScheduleHeaderAdapterTest;
import nl.quarara.dwh.boadapters.ApplicationBO;
import nl.quarara.dwh.db.*;
import nl.quarara.esp.servlet.ESPServlet;
import nl.quarara.jsql.DBData;
import nl.quarara.jsql.DBPersistenceManager;

import org.junit.After;
import org.junit.Test;
import org.springframework.mock.web.MockHttpSession;

/** Runs of schedules 200-299 on applications G2x, each with its own data and warehouse library. */
public class DataTransferrerTest {
  private MockHttpSession session;

  @Test
  public void runNowBuildsAndFillsTheWarehouseAndRunsTheLinkedSchedule() throws Exception {
    warehouse("G2A", "G2DTA1", "G2DWH1", "", ITEMS);
    details(200, "G2A", "G2DTA1", "G2DWH1", "D1", "F1", "T1");
    section("G2A", "D", 1, "DELETE FROM {DWHLIB}.ITEMS");
    section("G2A", "F", 1, "INSERT INTO {DWHLIB}.ITEMS SELECT ID, NAME FROM {DTALIB}.SOURCE WHERE ID > {MINID};\nCMD: CHKOBJ OBJ({DWHLIB}/ITEMS) OBJTYPE(*FILE)");
    section("G2A", "T", 1, "CMD0: DLTF {DWHLIB}/ITEMS");
    section("G2A", "F", 2, "UPDATE {DWHLIB}.ITEMS SET NAME = UPPER(NAME)");
    VariableValueManagerFactory.getInstance().create(200, "G2A", "MINID", "G2DWH1", "G2DTA1").setValue("1");
    ScheduleHeaderManagerFactory.getInstance().create(201).setCron("#@#LINKED_TO#@#200");
    details(201, "G2A", "G2DTA1", "G2DWH1", "F2");

    ESPServlet host = TestSystem.host();
    String page = (String) host.answer(TestSystem.request(session));
    page = (String) host.answer(TestSystem.request(session, "a", action(page, "TableRow 200 ", "Execute now")));
    assertTrue(page, page.contains("TableRow 200 | G2 schedule 200 | " + new SimpleDateFormat("dd-MM-yyyy").format(new Date())));
    assertEquals("[2 TWO, 3 THREE]", rows("SELECT ID || ' ' || NAME FROM G2DWH1.ITEMS ORDER BY ID"));
    assertEquals("", header(200).getState());
    assertEquals("", header(201).getState());
    String log = LogFileHelper.getLogEntries(header(200));
    assertTrue(log, log.contains("Cre\u00ebren datawarehouse G2DWH1 - Gereed"));
    assertTrue(log, log.contains("Tool G2A-datawarehouse G2DWH1, sectie <T1> - Gereed"));
    assertTrue(LogFileHelper.getLogEntries(header(201)).contains("SQL-server - UITGESCHAKELD"));
  }

  @Test
  public void checksStopTheRunBeforeAnyCommand() throws Exception {
    warehouse("G2B", "G2DTA2", "G2DWH2", "", ITEMS);
    ApplicationBO.get("G2B").setLicenceCheck(true);
    details(210, "G2B", "G2DTA2", "G2DWH2", "D1");
    assertStopped(210, "E", "abnormaal beeindigd: No licence for this module: DatawarehouseManager");
    assertFalse(LibraryHelper.exists(loginHelper().getAs400(), "G2DWH2"));

    warehouse("G2C", "G2DTA3", "G2DWH3", "", ITEMS);
    section("G2C", "D", 1, "DELETE FROM {DWHLIB}.ITEMS");
    section("G2C", "F", 1, "INSERT INTO {DWHLIB}.ITEMS SELECT ID, NAME FROM {DTALIB}.SOURCE WHERE ID > {MINID}");
    details(211, "G2C", "G2DTA3", "G2DWH3", "F1");
    assertStopped(211, "E", "abnormaal beeindigd: Cannot run: the parameters are not complete");
    details(212, "G2C", "G2DTA3", "G2DWH3", "D1");
    header(212).setState("R");
    details(213, "G2C", "G2DTA3", "G2DWH3", "D1");
    assertStopped(213, "E", "abnormaal beeindigd: Er is al een instance van de applicatie G2C actief");
    details(214, "G2C", "G2DTA3", "G2DWH3", "D1");
    header(214).setState("B");
    assertStopped(214, "B", "Opbouwen/Aanvullen G2 schedule 214 is geblokkeerd");
    header(212).setState("");
    WarehouseManagerFactory.getInstance().generalDelete("applicationId='G2C'");
    details(215, "G2C", "G2DTA3", "G2DWH3", "D1");
    assertStopped(215, "E", "abnormaal beeindigd: No warehouse definition found for the DB level");
    assertFalse(LibraryHelper.exists(loginHelper().getAs400(), "G2DWH3"));
  }

  @Test
  public void aFailingCommandStopsTheChainAndIsLoggedWhole() throws Exception {
    warehouse("G2E", "G2DTA5", "G2DWH5", "", ITEMS);
    section("G2E", "F", 1, "CMD: CHKOBJ OBJ({DWHLIB}/NOFILE) OBJTYPE(*FILE)");
    section("G2E", "D", 1, "DELETE FROM {DWHLIB}.ITEMS");
    details(220, "G2E", "G2DTA5", "G2DWH5", "F1");
    ScheduleHeaderManagerFactory.getInstance().create(221).setCron("#@#LINKED_TO#@#220");
    details(221, "G2E", "G2DTA5", "G2DWH5", "D1");
    assertStopped(220, "E", "abnormaal beeindigd: CL-commando = CHKOBJ OBJ(G2DWH5/NOFILE) OBJTYPE(*FILE)");
    assertEquals("", LogFileHelper.getLogEntries(header(221)));
  }

  @Test
  public void aLibraryThatCannotBeCreatedStopsTheRun() throws Exception {
    warehouse("G2J", "G2DTA10", "9G2DWH10", "", ITEMS);
    section("G2J", "D", 1, "DELETE FROM {DWHLIB}.ITEMS");
    details(260, "G2J", "G2DTA10", "9G2DWH10", "D1");
    assertStopped(260, "E", "abnormaal beeindigd: Error found on CRTLIB command.");
  }

  @Test
  public void runCopiesTheQueuedFilesToSqlServer() throws Exception {
    File properties = new File("target/test-classes/sql_server.properties");
    byte[] old = properties.exists() ? Files.readAllBytes(properties.toPath()) : null;
    Files.write(properties.toPath(), "sql_01_transfer=true\nsql_02_systeem=localhost\n".getBytes());
    try {
      warehouse("G2F", "G2DTA6", "G2DWH6", "G2SQL", ITEMS + ";CREATE TABLE {DWHLIB}.HIST (ID INT, NAME VARCHAR(20))");
      section("G2F", "D", 1, "DELETE FROM {DWHLIB}.ITEMS;DELETE FROM {DWHLIB}.HIST");
      section("G2F", "F", 1, "INSERT INTO {DWHLIB}.ITEMS SELECT ID, NAME FROM {DTALIB}.SOURCE;INSERT INTO {DWHLIB}.HIST SELECT ID, NAME FROM {DTALIB}.SOURCE WHERE ID = 1");
      fileName("G2F", "ITEMS", false);
      fileName("G2F", "HIST", true);
      details(230, "G2F", "G2DTA6", "G2DWH6", "D1", "F1");
      header(230).run(loginHelper(), true);
      header(230).run(loginHelper(), true);
      assertTrue(LogFileHelper.getLogEntries(header(230)).contains("SQL-server - GEREED"));
      try (Connection c = DriverManager.getConnection("jdbc:sqlserver://localhost;DatabaseName=G2SQL")) {
        ResultSet rs = c.createStatement().executeQuery("SELECT (SELECT COUNT(*) FROM ITEMS), (SELECT COUNT(*) FROM HIST)");
        rs.next();
        // ITEMS is made anew by each copy, HIST gets its rows appended
        assertEquals(3, rs.getInt(1));
        assertEquals(2, rs.getInt(2));
      }
    }
    finally {
      if (old == null) {
        properties.delete();
      }
      else {
        Files.write(properties.toPath(), old);
      }
    }
  }

  @Test
  public void aPlaceholderWithoutValueIsKeptInTheFailingCommand() throws Exception {
    warehouse("G2G", "G2DTA7", "G2DWH7", "", "CREATE TABLE {DWHLIB}.ITEMS (ID INT, NAME VARCHAR({NAMELEN}))");
    section("G2G", "D", 1, "DELETE FROM {DWHLIB}.ITEMS");
    details(240, "G2G", "G2DTA7", "G2DWH7", "D1");
    assertStopped(240, "E", "abnormaal beeindigd: SQL-commando = CREATE TABLE G2DWH7.ITEMS (ID INT, NAME VARCHAR({NAMELEN}))");
  }

  @Test
  public void aDetailWithoutLinkKeepsItsParameterError() throws Exception {
    warehouse("G2H", "G2DTA8", "G2DWH8", "", ITEMS);
    section("G2H", "F", 1, "INSERT INTO {DWHLIB}.ITEMS SELECT ID, NAME FROM {DTALIB}.SOURCE WHERE ID > {MINID}");
    details(250, "G2H", "G2DTA9", "G2DWH8", "F1");
    assertStopped(250, "E", "abnormaal beeindigd: Cannot run: the parameters are not complete");
    assertFalse(LibraryHelper.exists(loginHelper().getAs400(), "G2DWH8"));
  }

  private static final String ITEMS = "CREATE TABLE {DWHLIB}.ITEMS (ID INT, NAME VARCHAR(20))";

  private LoginHelper loginHelper() {
    return (LoginHelper) session.getAttribute(LoginHelper.LOGINHELPER);
  }

  /** Runs the schedule as executeOnce does; it ends in the state with the message logged. */
  private void assertStopped(int id, String state, String message) throws Exception {
    header(id).run(loginHelper(), true);
    assertEquals(state, header(id).getState());
    String log = LogFileHelper.getLogEntries(header(id));
    assertTrue(log, log.contains(message));
  }

  private static void fileName(String app, String file, boolean append) throws Exception {
    WarehouseSectionFileNameDataBean bean = new WarehouseSectionFileNameDataBean();
    bean.setApplicationId(app);
    bean.setDBLevel("");
    bean.setAction("F");
    bean.setSection(1);
    bean.setFileName(file);
    bean.setAppendData(append);
    WarehouseSectionFileNameManagerFactory.getInstance().create(bean);
  }

  private static ScheduleHeader header(int id) throws Exception {
    ScheduleHeader header = ScheduleHeaderManagerFactory.getInstance().findByPrimaryKey(id);
    header.refreshData();
    return header;
  }

  /** The number of the first action with the label after the given text of the page. */
  private static String action(String page, String after, String label) {
    Matcher m = Pattern.compile(label + " .*\\?a=(\\d+)").matcher(page);
    assertTrue(page, m.find(page.indexOf(after)));
    return m.group(1);
  }

  /**
   * A signed-on session, the application (DB level "": the API reads no data area for G2 ids),
   * its data library with SOURCE rows 1-3, the link and the warehouse with its C section.
   */
  private void warehouse(String app, String dtaLib, String dwhLib, String sqlLib, String create) throws Exception {
    if (session == null) {
      session = ScheduleHeaderAdapterTest.loggedOn();
    }
    assertTrue(new CommandCall(loginHelper().getAs400()).run("CRTLIB LIB(" + dtaLib + ") TEXT('G2 data')"));
    sql("CREATE TABLE " + dtaLib + ".SOURCE (ID INT, NAME VARCHAR(20))", "INSERT INTO " + dtaLib + ".SOURCE VALUES (1, 'one'), (2, 'two'), (3, 'three')");
    ApplicationBO.create(app, "G2 application");
    ApplicationBO.get(app).setDescriptionShort(app);
    WarehouseDataBean w = new WarehouseDataBean();
    w.setApplicationId(app);
    w.setDBLevel("");
    w.setDescription("G2 warehouse");
    w.setLibrary(dwhLib);
    WarehouseManagerFactory.getInstance().create(w);
    LinkManagerFactory.getInstance().create(app, dtaLib).setDatalibSql(sqlLib);
    section(app, "C", 0, create);
  }

  /** A schedule header with a detail per action and section ("F1", ...). */
  private static void details(int id, String app, String dtaLib, String dwhLib, String... sections) throws Exception {
    ScheduleHeader header;
    try {
      header = ScheduleHeaderManagerFactory.getInstance().findByPrimaryKey(id);
    } catch (Exception e) {
      header = ScheduleHeaderManagerFactory.getInstance().create(id);
    }
    header.setDescription("G2 schedule " + id);
    for (String s : sections) {
      ScheduleDetailManagerFactory.getInstance().create(id, app, dwhLib, dtaLib, s.substring(0, 1), Integer.parseInt(s.substring(1)));
    }
  }

  private static void section(String app, String action, int section, String command) throws Exception {
    WarehouseSectionDataBean bean = new WarehouseSectionDataBean();
    bean.setApplicationId(app);
    bean.setDBLevel("");
    bean.setAction(action);
    bean.setSection(section);
    bean.setSectionDescription(action + section);
    bean.setCommand(command);
    WarehouseSectionManagerFactory.getInstance().create(bean);
  }

  private static Connection connection() throws Exception {
    return DBPersistenceManager.getConnectionProvider(DBData.getDefaultDBData("dwh")).getConnection().getConnection();
  }

  private static void sql(String... statements) throws Exception {
    try (Connection c = connection()) {
      for (String s : statements) {
        c.createStatement().execute(s);
      }
    }
  }

  private static String rows(String query) throws Exception {
    List<String> rows = new ArrayList<>();
    try (Connection c = connection(); ResultSet rs = c.createStatement().executeQuery(query)) {
      while (rs.next()) {
        rows.add(rs.getString(1));
      }
    }
    return rows.toString();
  }

  @After
  public void cleanUp() throws Exception {
    String schedules = "scheduleId >= 200 AND scheduleId <= 299";
    String apps = "applicationId LIKE 'G2%'";
    ScheduleHeaderManagerFactory.getInstance().generalDelete(schedules);
    ScheduleDetailManagerFactory.getInstance().generalDelete(schedules);
    VariableValueManagerFactory.getInstance().generalDelete(schedules);
    LogEntryManagerFactory.getInstance().generalDelete(schedules);
    ApplicationManagerFactory.getInstance().generalDelete("id LIKE 'G2%'");
    WarehouseManagerFactory.getInstance().generalDelete(apps);
    WarehouseSectionManagerFactory.getInstance().generalDelete(apps);
    WarehouseSectionFileNameManagerFactory.getInstance().generalDelete(apps);
    LinkManagerFactory.getInstance().generalDelete(apps);
  }
}
