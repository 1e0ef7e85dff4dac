/*
 * Runs warehouse schedules end to end and checks the state each run ends in, the log entries it
 * writes and the rows it leaves. Each test first calls warehouse(), which signs on once per test
 * instance and creates the application, its data library with SOURCE rows 1-3, the link and the
 * warehouse with its C section. The test then adds sections and schedule details through the
 * manager factories. A run starts either from the start page of the web host or through
 * ScheduleHeader.run, and header() re-reads the schedule afterwards. cleanUp removes the rows for
 * schedules 200-299 and applications RN% after every test.
 */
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

/** Runs of schedules 200-299 on applications RNx, each with its own data and warehouse library. */
public class DataTransferrerTest {
  /**
   * Null at the start of every test, because JUnit makes a new instance per test method;
   * warehouse() fills it, and loginHelper() needs it.
   */
  private MockHttpSession session;

  @Test
  public void runNowBuildsAndFillsTheWarehouseAndRunsTheLinkedSchedule() throws Exception {
    warehouse("RNA", "RNDTA1", "RNDWH1", "", ITEMS);
    // Schedule 200 runs section 1 of actions D, F and T; details() splits each string such as "F1"
    // into the action letter and the section number.
    details(200, "RNA", "RNDTA1", "RNDWH1", "D1", "F1", "T1");
    section("RNA", "D", 1, "DELETE FROM {DWHLIB}.ITEMS");
    // Two SQL statements and a CMD: line in one section; {DWHLIB} and {DTALIB} take the detail's
    // libraries, and {MINID} takes the variable value set below.
    section("RNA", "F", 1, "INSERT INTO {DWHLIB}.ITEMS SELECT ID, NAME FROM {DTALIB}.SOURCE WHERE ID > {MINID};\nCMD: CHKOBJ OBJ({DWHLIB}/ITEMS) OBJTYPE(*FILE)");
    section("RNA", "T", 1, "CMD0: DLTF {DWHLIB}/ITEMS");
    // Section F2 is not in schedule 200's details; only the linked schedule 201 runs it.
    section("RNA", "F", 2, "UPDATE {DWHLIB}.ITEMS SET NAME = UPPER(NAME)");
    // MINID = 1 for schedule 200, so F1 copies only the SOURCE rows with ID > 1, which are (2,
    // two) and (3, three).
    VariableValueManagerFactory.getInstance().create(200, "RNA", "MINID", "RNDWH1", "RNDTA1").setValue("1");
    // The cron value links 201 to 200; header 201 exists before details(201) is called, so
    // details() finds it and keeps this cron.
    ScheduleHeaderManagerFactory.getInstance().create(201).setCron("#@#LINKED_TO#@#200");
    details(201, "RNA", "RNDTA1", "RNDWH1", "F2");

    ESPServlet host = TestSystem.host();
    // The first request of the signed-on session gets the start page, the schedule list, which
    // shows the Execute now action for each row.
    String page = (String) host.answer(TestSystem.request(session));
    page = (String) host.answer(TestSystem.request(session, "a", action(page, "TableRow 200 ", "Execute now")));
    // The row of 200 shows its description and today's date in dd-MM-yyyy after the run.
    assertTrue(page, page.contains("TableRow 200 | RN schedule 200 | " + new SimpleDateFormat("dd-MM-yyyy").format(new Date())));
    // D1 empties ITEMS, F1 inserts rows 2 and 3 and 201's F2 upper-cases the names, which gives
    // "[2 TWO, 3 THREE]".
    assertEquals("[2 TWO, 3 THREE]", rows("SELECT ID || ' ' || NAME FROM RNDWH1.ITEMS ORDER BY ID"));
    // An empty state follows a normal end; the other tests expect "E" after an error and "B" for a
    // blocked schedule.
    assertEquals("", header(200).getState());
    assertEquals("", header(201).getState());
    String log = LogFileHelper.getLogEntries(header(200));
    assertTrue(log, log.contains("Cre\u00ebren datawarehouse RNDWH1 - Gereed"));
    assertTrue(log, log.contains("Tool RNA-datawarehouse RNDWH1, sectie <T1> - Gereed"));
    // Schedule 201 gets its own log entry for the SQL-server step, UITGESCHAKELD here, where
    // runCopiesTheQueuedFilesToSqlServer turns the transfer on and expects GEREED.
    assertTrue(LogFileHelper.getLogEntries(header(201)).contains("SQL-server - UITGESCHAKELD"));
  }

  @Test
  public void checksStopTheRunBeforeAnyCommand() throws Exception {
    warehouse("RNB", "RNDTA2", "RNDWH2", "", ITEMS);
    // With the licence check on and no licence present, the run stops before the warehouse is
    // built; the next assertion shows that library RNDWH2 was never created.
    ApplicationBO.get("RNB").setLicenceCheck(true);
    details(210, "RNB", "RNDTA2", "RNDWH2", "D1");
    assertStopped(210, "E", "abnormaal beeindigd: No licence for this module: DatawarehouseManager");
    assertFalse(LibraryHelper.exists(loginHelper().getAs400(), "RNDWH2"));

    warehouse("RNC", "RNDTA3", "RNDWH3", "", ITEMS);
    section("RNC", "D", 1, "DELETE FROM {DWHLIB}.ITEMS");
    section("RNC", "F", 1, "INSERT INTO {DWHLIB}.ITEMS SELECT ID, NAME FROM {DTALIB}.SOURCE WHERE ID > {MINID}");
    details(211, "RNC", "RNDTA3", "RNDWH3", "F1");
    // F1 needs {MINID}, and schedule 211 has no value for it.
    assertStopped(211, "E", "abnormaal beeindigd: Cannot run: the parameters are not complete");
    details(212, "RNC", "RNDTA3", "RNDWH3", "D1");
    // A schedule of RNC in state R makes the run of 213, for the same application, end as a second
    // active instance.
    header(212).setState("R");
    details(213, "RNC", "RNDTA3", "RNDWH3", "D1");
    assertStopped(213, "E", "abnormaal beeindigd: Er is al een instance van de applicatie RNC actief");
    details(214, "RNC", "RNDTA3", "RNDWH3", "D1");
    header(214).setState("B");
    // A blocked schedule keeps state B and logs that it is blocked instead of an error.
    assertStopped(214, "B", "Opbouwen/Aanvullen RN schedule 214 is geblokkeerd");
    // Cleared first, or 215 would again stop on the running instance before the missing warehouse
    // definition is checked.
    header(212).setState("");
    WarehouseManagerFactory.getInstance().generalDelete("applicationId='RNC'");
    details(215, "RNC", "RNDTA3", "RNDWH3", "D1");
    assertStopped(215, "E", "abnormaal beeindigd: No warehouse definition found for the DB level");
    // None of the five runs of RNC created the warehouse library.
    assertFalse(LibraryHelper.exists(loginHelper().getAs400(), "RNDWH3"));
  }

  @Test
  public void aFailingCommandStopsTheChainAndIsLoggedWhole() throws Exception {
    warehouse("RNE", "RNDTA5", "RNDWH5", "", ITEMS);
    // CHKOBJ on a file that does not exist makes the CL command fail; the message shows the
    // command with {DWHLIB} already replaced by RNDWH5.
    section("RNE", "F", 1, "CMD: CHKOBJ OBJ({DWHLIB}/NOFILE) OBJTYPE(*FILE)");
    section("RNE", "D", 1, "DELETE FROM {DWHLIB}.ITEMS");
    details(220, "RNE", "RNDTA5", "RNDWH5", "F1");
    ScheduleHeaderManagerFactory.getInstance().create(221).setCron("#@#LINKED_TO#@#220");
    details(221, "RNE", "RNDTA5", "RNDWH5", "D1");
    assertStopped(220, "E", "abnormaal beeindigd: CL-commando = CHKOBJ OBJ(RNDWH5/NOFILE) OBJTYPE(*FILE)");
    // Schedule 221 is linked to 220, and its empty log shows that a failed run does not start the
    // linked schedule.
    assertEquals("", LogFileHelper.getLogEntries(header(221)));
  }

  @Test
  public void aLibraryThatCannotBeCreatedStopsTheRun() throws Exception {
    // CRTLIB rejects the library name 9RNDWH10, so the run ends in E with the command's error.
    warehouse("RNJ", "RNDTA10", "9RNDWH10", "", ITEMS);
    section("RNJ", "D", 1, "DELETE FROM {DWHLIB}.ITEMS");
    details(260, "RNJ", "RNDTA10", "9RNDWH10", "D1");
    assertStopped(260, "E", "abnormaal beeindigd: Error found on CRTLIB command.");
  }

  @Test
  public void runCopiesTheQueuedFilesToSqlServer() throws Exception {
    File properties = new File("target/test-classes/sql_server.properties");
    // Any existing file is saved so that the finally block can put it back; null means there was
    // none, and the file is then deleted again.
    byte[] old = properties.exists() ? Files.readAllBytes(properties.toPath()) : null;
    // Turns the SQL-server transfer on, with localhost as the system.
    Files.write(properties.toPath(), "sql_01_transfer=true\nsql_02_systeem=localhost\n".getBytes());
    try {
      // RNSQL becomes the link's SQL library, and the C section creates both ITEMS and HIST.
      warehouse("RNF", "RNDTA6", "RNDWH6", "RNSQL", ITEMS + ";CREATE TABLE {DWHLIB}.HIST (ID INT, NAME VARCHAR(20))");
      section("RNF", "D", 1, "DELETE FROM {DWHLIB}.ITEMS;DELETE FROM {DWHLIB}.HIST");
      section("RNF", "F", 1, "INSERT INTO {DWHLIB}.ITEMS SELECT ID, NAME FROM {DTALIB}.SOURCE;INSERT INTO {DWHLIB}.HIST SELECT ID, NAME FROM {DTALIB}.SOURCE WHERE ID = 1");
      fileName("RNF", "ITEMS", false);
      // ITEMS is replaced on each copy, and HIST is appended to.
      fileName("RNF", "HIST", true);
      details(230, "RNF", "RNDTA6", "RNDWH6", "D1", "F1");
      header(230).run(loginHelper(), true);
      // The second run shows the difference: ITEMS holds the 3 rows of the last copy, and HIST
      // holds 1 + 1 = 2 copies of row 1.
      header(230).run(loginHelper(), true);
      assertTrue(LogFileHelper.getLogEntries(header(230)).contains("SQL-server - GEREED"));
      // The database name is the link's SQL library RNSQL.
      try (Connection c = DriverManager.getConnection("jdbc:sqlserver://localhost;DatabaseName=RNSQL")) {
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
    warehouse("RNG", "RNDTA7", "RNDWH7", "", "CREATE TABLE {DWHLIB}.ITEMS (ID INT, NAME VARCHAR({NAMELEN}))");
    section("RNG", "D", 1, "DELETE FROM {DWHLIB}.ITEMS");
    details(240, "RNG", "RNDTA7", "RNDWH7", "D1");
    // {DWHLIB} is replaced, but {NAMELEN} has no value and stays literally in the failing SQL
    // command.
    assertStopped(240, "E", "abnormaal beeindigd: SQL-commando = CREATE TABLE RNDWH7.ITEMS (ID INT, NAME VARCHAR({NAMELEN}))");
  }

  @Test
  public void aDetailWithoutLinkKeepsItsParameterError() throws Exception {
    warehouse("RNH", "RNDTA8", "RNDWH8", "", ITEMS);
    section("RNH", "F", 1, "INSERT INTO {DWHLIB}.ITEMS SELECT ID, NAME FROM {DTALIB}.SOURCE WHERE ID > {MINID}");
    // The detail names data library RNDTA9, for which no link exists; the run still reports the
    // incomplete parameters and creates no library.
    details(250, "RNH", "RNDTA9", "RNDWH8", "F1");
    assertStopped(250, "E", "abnormaal beeindigd: Cannot run: the parameters are not complete");
    assertFalse(LibraryHelper.exists(loginHelper().getAs400(), "RNDWH8"));
  }

  /**
   * Default C-section command that creates the ITEMS table in the warehouse library.
   */
  private static final String ITEMS = "CREATE TABLE {DWHLIB}.ITEMS (ID INT, NAME VARCHAR(20))";

  private LoginHelper loginHelper() {
    // Works only after warehouse() has set the session.
    return (LoginHelper) session.getAttribute(LoginHelper.LOGINHELPER);
  }

  /** Runs the schedule as executeOnce does; it ends in the state with the message logged. */
  private void assertStopped(int id, String state, String message) throws Exception {
    // The flag true is passed just as in runCopiesTheQueuedFilesToSqlServer; each assertion below
    // fetches the header again through header(), so state and log come from the stored record.
    header(id).run(loginHelper(), true);
    assertEquals(state, header(id).getState());
    String log = LogFileHelper.getLogEntries(header(id));
    assertTrue(log, log.contains(message));
  }

  private static void fileName(String app, String file, boolean append) throws Exception {
    // Marks file FILENAME of section F1 (DB level "") for the SQL-server copy; append decides
    // between appending rows and replacing the table.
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
    // Refreshed so that the state and log written during a run are seen, not values cached in the
    // found object.
    header.refreshData();
    return header;
  }

  /** The number of the first action with the label after the given text of the page. */
  private static String action(String page, String after, String label) {
    // Without DOTALL the dot stops at line ends, so the label and the number must be on one line;
    // the greedy .* takes the last ?a= on that line.
    Matcher m = Pattern.compile(label + " .*\\?a=(\\d+)").matcher(page);
    // The search starts at the first occurrence of after, so the same label in an earlier row is
    // skipped.
    assertTrue(page, m.find(page.indexOf(after)));
    return m.group(1);
  }

  /**
   * A signed-on session, the application (DB level "": the API reads no data area for RN ids),
   * its data library with SOURCE rows 1-3, the link and the warehouse with its C section.
   */
  private void warehouse(String app, String dtaLib, String dwhLib, String sqlLib, String create) throws Exception {
    if (session == null) {
      // Created once per test; later calls in the same test reuse the signed-on session.
      session = ScheduleHeaderAdapterTest.loggedOn();
    }
    // The data library is created with a CL command on the session's system, and the test fails if
    // the command does not succeed.
    assertTrue(new CommandCall(loginHelper().getAs400()).run("CRTLIB LIB(" + dtaLib + ") TEXT('RN data')"));
    sql("CREATE TABLE " + dtaLib + ".SOURCE (ID INT, NAME VARCHAR(20))", "INSERT INTO " + dtaLib + ".SOURCE VALUES (1, 'one'), (2, 'two'), (3, 'three')");
    ApplicationBO.create(app, "RN application");
    ApplicationBO.get(app).setDescriptionShort(app);
    WarehouseDataBean w = new WarehouseDataBean();
    w.setApplicationId(app);
    w.setDBLevel("");
    w.setDescription("RN warehouse");
    w.setLibrary(dwhLib);
    WarehouseManagerFactory.getInstance().create(w);
    // An empty sqlLib leaves the link without an SQL library.
    LinkManagerFactory.getInstance().create(app, dtaLib).setDatalibSql(sqlLib);
    // The C section is section 0 and holds the given create statement.
    section(app, "C", 0, create);
  }

  /** A schedule header with a detail per action and section ("F1", ...). */
  private static void details(int id, String app, String dtaLib, String dwhLib, String... sections) throws Exception {
    ScheduleHeader header;
    // An existing header, such as 201 created with its cron above, is reused; otherwise the lookup
    // throws and a new one is created.
    try {
      header = ScheduleHeaderManagerFactory.getInstance().findByPrimaryKey(id);
    } catch (Exception e) {
      header = ScheduleHeaderManagerFactory.getInstance().create(id);
    }
    header.setDescription("RN schedule " + id);
    for (String s : sections) {
      // "F1" gives action "F" and section 1; all characters after the first are parsed, so "F12"
      // gives section 12.
      ScheduleDetailManagerFactory.getInstance().create(id, app, dwhLib, dtaLib, s.substring(0, 1), Integer.parseInt(s.substring(1)));
    }
  }

  private static void section(String app, String action, int section, String command) throws Exception {
    WarehouseSectionDataBean bean = new WarehouseSectionDataBean();
    bean.setApplicationId(app);
    bean.setDBLevel("");
    bean.setAction(action);
    bean.setSection(section);
    // The description is the action plus the section, for example T1, which is the name the log
    // shows as "sectie <T1>".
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
    // Both the connection and the result set are closed when the block ends.
    try (Connection c = connection(); ResultSet rs = c.createStatement().executeQuery(query)) {
      while (rs.next()) {
        rows.add(rs.getString(1));
      }
    }
    // List.toString gives "[2 TWO, 3 THREE]" for two rows and "[]" for none.
    return rows.toString();
  }

  @After
  public void cleanUp() throws Exception {
    // These ranges cover every schedule id and application id the tests use, so no test sees rows
    // left by another.
    String schedules = "scheduleId >= 200 AND scheduleId <= 299";
    String apps = "applicationId LIKE 'RN%'";
    ScheduleHeaderManagerFactory.getInstance().generalDelete(schedules);
    ScheduleDetailManagerFactory.getInstance().generalDelete(schedules);
    VariableValueManagerFactory.getInstance().generalDelete(schedules);
    LogEntryManagerFactory.getInstance().generalDelete(schedules);
    ApplicationManagerFactory.getInstance().generalDelete("id LIKE 'RN%'");
    WarehouseManagerFactory.getInstance().generalDelete(apps);
    WarehouseSectionManagerFactory.getInstance().generalDelete(apps);
    WarehouseSectionFileNameManagerFactory.getInstance().generalDelete(apps);
    LinkManagerFactory.getInstance().generalDelete(apps);
  }
}
