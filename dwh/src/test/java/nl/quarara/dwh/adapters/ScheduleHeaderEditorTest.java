/*
 * Tests the schedule maintenance panel end to end against application SCA. SCA is set up once for
 * the class with warehouse SCWH, a link to data library SCDTA and three clear sections. Each test
 * logs on afresh in @Before, drives the panel through answer, and checks the stored rows and
 * Quartz jobs with the sections, values and jobs helpers. delete removes a header with its
 * details, values and job. The class teardown removes SCA's rows and shuts the Quartz scheduler
 * down.
 */
package nl.quarara.dwh.adapters;

import static nl.quarara.dwh.TestSystem.action;
import static nl.quarara.dwh.TestSystem.input;
import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import nl.quarara.dwh.TestSystem;
import nl.quarara.dwh.boadapters.ApplicationBO;
import nl.quarara.dwh.boadapters.BOAdapter;
import nl.quarara.dwh.boadapters.WarehouseSectionBO;
import nl.quarara.dwh.db.LinkDataBean;
import nl.quarara.dwh.db.LinkManagerFactory;
import nl.quarara.dwh.db.ScheduleDetail;
import nl.quarara.dwh.db.ScheduleDetailDataBean;
import nl.quarara.dwh.db.ScheduleDetailManagerFactory;
import nl.quarara.dwh.db.ScheduleDetailPK;
import nl.quarara.dwh.db.ScheduleHeader;
import nl.quarara.dwh.db.ScheduleHeaderManagerFactory;
import nl.quarara.dwh.db.VariableValue;
import nl.quarara.dwh.db.VariableValueManagerFactory;
import nl.quarara.dwh.db.VariableValuePK;
import nl.quarara.dwh.db.WarehouseDataBean;
import nl.quarara.dwh.db.WarehouseManagerFactory;
import nl.quarara.dwh.db.WarehouseSection;
import nl.quarara.dwh.session.StartStopServlet;
import nl.quarara.esp.servlet.ESPServlet;
import nl.quarara.jsql.DBPersistenceManager;
import nl.quarara.jsql.QueryFactory;
import nl.quarara.quartz.QuartzHelper;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.quartz.impl.StdSchedulerFactory;
import org.springframework.mock.web.MockHttpSession;

/** The schedules' maintenance panel: create, edit (sections, values, cron, link) and delete. */
public class ScheduleHeaderEditorTest {
  private MockHttpSession session;
  /**
   * Set again before every test by logOn; answer needs both fields.
   */
  private ESPServlet host;

  /** Application SCA: warehouse SCWH, data library SCDTA, clear sections 10, 20 ({PERIOD}), 30. */
  @BeforeClass
  public static void sections() throws Exception {
    TestSystem.configure();
    StartStopServlet.settingsValid(false);
    ApplicationBO.create("SCA", "SC application");
    WarehouseDataBean warehouse = new WarehouseDataBean();
    warehouse.setApplicationId("SCA");
    // The warehouse and the sections below both use the empty DB level, so the sections belong to
    // this warehouse.
    warehouse.setDBLevel("");
    warehouse.setDescription("SC warehouse");
    warehouse.setLibrary("SCWH");
    WarehouseManagerFactory.getInstance().create(warehouse);
    LinkDataBean link = new LinkDataBean();
    link.setApplicationId("SCA");
    link.setDatalib("SCDTA");
    link.setDatalibSql("");
    LinkManagerFactory.getInstance().create(link);
    // The tests find sections by these descriptions: clear 1 is section 10, clear 2 is 20 and
    // clear 3 is 30.
    for (int i = 1; i <= 3; i++) {
      WarehouseSection section = WarehouseSectionBO.getOrCreate("SCA", "", "D", i * 10);
      section.setSectionDescription("clear " + i);
      section.setCommand(i == 2 ? "DELETE FROM {DWHLIB}.SALES WHERE PERIOD = '{PERIOD}'" : "CMD:CHKOBJ OBJ(SALES)");
    }
  }

  @AfterClass
  public static void cleanUp() throws Exception {
    WarehouseSectionBO.deleteSections("SCA");
    WarehouseManagerFactory.getInstance().generalDelete("applicationId='SCA'");
    LinkManagerFactory.getInstance().generalDelete("applicationId='SCA'");
    ApplicationBO.delete(ApplicationBO.get("SCA"));
    // jobs() reads the same default scheduler, which stays running across tests until this point.
    new StdSchedulerFactory().getScheduler().shutdown();
  }

  @Before
  public void logOn() throws Exception {
    session = ScheduleHeaderAdapterTest.loggedOn();
    host = TestSystem.host();
  }

  @Test
  public void createsEditsAndDeletesASchedule() throws Exception {
    Object[][] max = QueryFactory.createFreeQuery(ScheduleHeader.class, "SELECT MAX(scheduleId) FROM ScheduleHeader")
        .getResultArray();
    // The new schedule is expected to get the next id: one above the highest id, or 1 in an empty
    // table. For example, with 130 as the highest id the row shown is 131.
    int id = max[0][0] == null ? 1 : ((Number) max[0][0]).intValue() + 1;
    String page = answer("a", action(answer(), "ContextAction New"));
    page = answer(input(page, "Field Description"), "SC nightly", "a", action(page, "ContextAction OK"));
    assertTrue(page, page.contains("TableRow " + id + " | SC nightly |"));

    page = answer("a", action(page.substring(page.indexOf("SC nightly")), "ContextAction Edit"));
    // Ticking clear 1 and clear 3 selects sections 10 and 30; Scheduling then switches to the part
    // holding the cron field.
    page = answer(input(page, "clear 1"), "on", input(page, "clear 3"), "on", "a", action(page, "Scheduling"));
    page = answer("cron", "0 0 2 * * ?", "a", action(page, "ContextAction OK"));
    ScheduleHeader header = ScheduleHeaderManagerFactory.getInstance().findByPrimaryKey(id);
    assertEquals("0 0 2 * * ?", header.getCron());
    assertEquals(Arrays.asList(10, 30), sections(id));
    // With a cron stored, a job is registered in Quartz, so a next run exists.
    assertNotNull(QuartzHelper.getNextRun(header));
    // A variable value is added by hand, so the delete below must remove it as well.
    VariableValueManagerFactory.getInstance().create(id, "SCA", "PERIOD", "SCWH", "SCDTA");

    page = answer("a", action(page.substring(page.indexOf("SC nightly")), "ContextAction Delete"));
    page = answer("a", action(page, "ContextAction OK"));
    assertFalse(page, page.contains("SC nightly"));
    assertEquals(0, sections(id).size());
    assertEquals(0, values(id));
    // No job is left for the deleted schedule.
    assertNull(QuartzHelper.getNextRun(header));
  }

  @Test
  public void movesSectionsAndKeepsVariableValues() throws Exception {
    ScheduleHeader header = header(110, "SC ordered", "");
    for (int i = 1; i <= 3; i++) {
      ScheduleDetailDataBean detail = new ScheduleDetailDataBean();
      detail.setScheduleId(110);
      detail.setApplicationId("SCA");
      detail.setWarehouseLib("SCWH");
      detail.setDataLib("SCDTA");
      detail.setAction("D");
      detail.setSection(i * 10);
      // Execution numbers 10, 20 and 30 start in section order, so any other order must come from
      // the move.
      detail.setSeqNrForExecution(i * 10);
      ScheduleDetailManagerFactory.getInstance().create(detail);
    }
    try {
      String page = answer();
      page = answer("a", action(page.substring(page.indexOf("SC ordered")), "ContextAction Edit"));
      // No tick shows before any variable value is entered; one shows after PERIOD gets 2024.
      assertFalse(page, page.contains("tick.png"));
      // Down on clear 1 swaps it with clear 2, and the assertion after it shows the new order is
      // already stored before OK is pressed.
      page = answer("a", action(page.substring(page.indexOf("clear 1")), "Down"));
      assertTrue(page, page.indexOf("clear 2") < page.indexOf("clear 1"));
      assertEquals(Arrays.asList(20, 10, 30), sections(110));

      page = answer("a", action(page, "VariableValueButton"));
      page = answer("PERIOD", "2024", "a", action(page.substring(page.indexOf("Window Variables")), "OK"));
      assertTrue(page, page.contains("tick.png"));
      page = answer("a", action(page, "ContextAction OK"));
      // OK keeps both the moved order and the entered value.
      assertEquals(Arrays.asList(20, 10, 30), sections(110));
      assertEquals("2024", ((VariableValue) QueryFactory.createFreeQuery(VariableValue.class,
          "SELECT * FROM VariableValue WHERE scheduleId = 110").getFirstObject()).getValue());
    }
    finally {
      delete(header);
    }
  }

  @Test
  public void renamedOrLinkedScheduleKeepsNoOldJob() throws Exception {
    ScheduleHeader header = header(120, "SC old name", "0 0 4 * * ?");
    ScheduleHeader target = header(121, "SC target", "");
    // The job is named after id and description, as jobs() shows below with "120 - SC old name".
    QuartzHelper.addJob(header);
    try {
      String page = answer();
      page = answer("a", action(page.substring(page.indexOf("SC old name")), "ContextAction Edit"));
      page = answer(input(page, "Field Description"), "SC new name", "a", action(page, "ContextAction OK"));
      // A rename must replace the old job with one under the new name. The prefix "120 " with its
      // space keeps ids such as 1200 from matching.
      assertEquals(Arrays.asList("120 - SC new name"), jobs("120 "));

      page = answer("a", action(page.substring(page.indexOf("SC new name")), "ContextAction Edit"));
      page = answer("a", action(page, "Scheduling"));
      // Ticking Linked to shows the field that takes the id of schedule 121.
      page = answer(input(page, "Linked to"), "on");
      page = answer(ScheduleHeaderReferenceField.class.getName(), "121", "a", action(page, "ContextAction OK"));
      header.refreshData();
      // A linked schedule stores a marker and the target's id in place of its cron and keeps no
      // job of its own.
      assertEquals(page, "#@#LINKED_TO#@#121", header.getCron());
      assertEquals(0, jobs("120 ").size());
    }
    finally {
      delete(header);
      delete(target);
    }
  }

  private String answer(String... parameters) throws Exception {
    return (String) host.answer(TestSystem.request(session, parameters));
  }

  private static ScheduleHeader header(int id, String description, String cron) throws Exception {
    ScheduleHeader header = ScheduleHeaderManagerFactory.getInstance().create(id);
    header.setDescription(description);
    header.setCron(cron);
    return header;
  }

  private static void delete(ScheduleHeader header) throws Exception {
    // Removes everything tied to the header's id, so that finally blocks leave no rows or job even
    // after a failed assertion.
    ScheduleDetailManagerFactory.getInstance().generalDelete("scheduleId=" + header.getScheduleId());
    VariableValueManagerFactory.getInstance().generalDelete("scheduleId=" + header.getScheduleId());
    QuartzHelper.removeJob(header);
    header.delete();
  }

  /** The schedule's sections in the order of execution. */
  private static List<Integer> sections(int id) throws Exception {
    List<Integer> sections = new ArrayList<Integer>();
    // ORDER BY seqNrForExecution gives the execution order, which the move test compares against.
    for (Object o : QueryFactory.createFreeQuery(ScheduleDetail.class,
        "SELECT * FROM ScheduleDetail WHERE scheduleId = " + id + " ORDER BY seqNrForExecution").getCollection())
      sections.add(((ScheduleDetail) o).getSection());
    return sections;
  }

  /**
   * Counts the variable values stored for the schedule.
   */
  private static int values(int id) throws Exception {
    return QueryFactory.createFreeQuery(VariableValue.class, "SELECT * FROM VariableValue WHERE scheduleId = " + id)
        .getCollection().size();
  }

  private static List<String> jobs(String prefix) throws Exception {
    List<String> jobs = new ArrayList<String>();
    // Collects the names of jobs in Quartz's DEFAULT group that start with prefix.
    for (String name : new StdSchedulerFactory().getScheduler().getJobNames("DEFAULT"))
      if (name.startsWith(prefix))
        jobs.add(name);
    return jobs;
  }

  @Test
  public void detailDeleteAndValueRefreshAreUndoneByARollback() throws Exception {
    ScheduleDetailDataBean bean = new ScheduleDetailDataBean();
    bean.setScheduleId(115);
    bean.setApplicationId("SCA");
    bean.setWarehouseLib("SCWH");
    bean.setDataLib("SCDTA");
    bean.setAction("D");
    bean.setSection(10);
    ScheduleDetailManagerFactory.getInstance().create(bean);
    VariableValueManagerFactory.getInstance().create(115, "SCA", "PERIOD", "SCWH", "SCDTA").setValue("2023");
    try {
      ScheduleDetailPK detailKey = new ScheduleDetailPK();
      detailKey.setScheduleId(115);
      detailKey.setApplicationId("SCA");
      detailKey.setWarehouseLib("SCWH");
      detailKey.setDataLib("SCDTA");
      detailKey.setAction("D");
      detailKey.setSection(10);
      ScheduleDetail detail = ScheduleDetailManagerFactory.getInstance().findByPrimaryKey(detailKey);
      VariableValuePK valueKey = new VariableValuePK();
      valueKey.setScheduleId(115);
      valueKey.setApplicationId("SCA");
      valueKey.setVariableId("PERIOD");
      valueKey.setWarehouseLib("SCWH");
      valueKey.setDatalib("SCDTA");
      VariableValue value = VariableValueManagerFactory.getInstance().findByPrimaryKey(valueKey);
      // The delete and the value change below happen inside this transaction and must both be
      // undone by the rollback.
      BOAdapter.beginTransaction();
      detail.delete();
      value.setValue("2024");
      value.refreshData();
      DBPersistenceManager.getCurrentTransaction().rollback();
      // The rollback restores 2023, the value stored before the transaction.
      assertEquals("2023", value.getValue());
      // The detail object stays usable after its rolled-back delete. A later change is written to
      // the row, which is found again by its key.
      detail.setSeqNrForExecution(7);
      assertEquals(7, ScheduleDetailManagerFactory.getInstance().findByPrimaryKey(detailKey).getSeqNrForExecution());
    }
    finally {
      // Cleans up by schedule id, because this test creates rows without a ScheduleHeader.
      ScheduleDetailManagerFactory.getInstance().generalDelete("scheduleId=115");
      VariableValueManagerFactory.getInstance().generalDelete("scheduleId=115");
    }
  }
}
