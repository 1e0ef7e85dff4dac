/*
 * Tests the start page's schedule list and holds loggedOn, which many tests here use to get a
 * session past sign-on and the licence check. Each test creates ScheduleHeader rows with its own
 * id and description, drives the ESPServlet through answer, and deletes the rows in finally. The
 * last test works on two copies of one row to show that a stale copy cannot overwrite a newer
 * change.
 */
package nl.quarara.dwh.adapters;

import static nl.quarara.dwh.TestSystem.action;
import static org.junit.Assert.*;

import java.sql.Timestamp;

import nl.quarara.dwh.DwhLicenseChecker;
import nl.quarara.dwh.LoginHelper;
import nl.quarara.dwh.TestSystem;
import nl.quarara.dwh.db.LogEntry;
import nl.quarara.dwh.db.LogEntryManagerFactory;
import nl.quarara.dwh.db.ScheduleHeader;
import nl.quarara.dwh.db.ScheduleHeaderManagerFactory;
import nl.quarara.esp.servlet.ESPServlet;
import nl.quarara.esp.servlet.ESPSessionContext;
import nl.quarara.jsql.QueryFactory;
import nl.quarara.jsql.exception.UpdateException;

import org.junit.Test;
import org.springframework.mock.web.MockHttpSession;

public class ScheduleHeaderAdapterTest {

  /** A session behind the licence check, as LoginAdapter.isValidUser leaves it. */
  public static MockHttpSession loggedOn() throws Exception {
    TestSystem.configure();
    MockHttpSession session = TestSystem.session();
    // signOn connects the session's user. The licence checker is then stored and loggedOn is set
    // by hand, which skips the licence refusal that LoginAdapterTest shows.
    LoginHelper loginHelper = TestSystem.signOn(session);
    session.setAttribute(LoginHelper.LICENSECHECKER, new DwhLicenseChecker(loginHelper.getAs400()));
    ESPSessionContext.get(session).loggedOn = true;
    return session;
  }

  @Test
  public void startPageShowsTheMenuAndTheSchedules() throws Exception {
    MockHttpSession session = loggedOn();
    ScheduleHeader header = ScheduleHeaderManagerFactory.getInstance().create(902);
    header.setDescription("weekly load");
    try {
      ESPServlet host = TestSystem.host();
      String page = (String) host.answer(TestSystem.request(session));
      assertTrue(page, page.contains("Maintenance"));
      assertFalse(page, page.contains("Export"));
      assertTrue(page, page.contains("weekly load"));
    }
    finally {
      header.delete();
    }
  }

  @Test
  public void blockTogglesTheState() throws Exception {
    MockHttpSession session = loggedOn();
    ScheduleHeader header = ScheduleHeaderManagerFactory.getInstance().create(130);
    header.setDescription("SC block");
    try {
      ESPServlet host = TestSystem.host();
      String page = answer(host, session);
      // Actions are looked up from the schedule's own row onward, so cutting the page at its
      // description picks this schedule's Block button and not another's.
      page = answer(host, session, "a", action(page.substring(page.indexOf("SC block")), "Block"));
      // refreshData rereads the row, because the screen changed it through a different object.
      header.refreshData();
      assertEquals("B", header.getState());
      assertTrue(page, page.contains("| Blocked"));
      // A second Block sets the state back to empty, so the action toggles.
      answer(host, session, "a", action(page.substring(page.indexOf("SC block")), "Block"));
      header.refreshData();
      assertEquals("", header.getState());
    }
    finally {
      header.delete();
    }
  }

  @Test
  public void logShowsTheEntriesAndDeletesThemUpToADate() throws Exception {
    MockHttpSession session = loggedOn();
    ScheduleHeader header = ScheduleHeaderManagerFactory.getInstance().create(140);
    header.setDescription("SC log");
    // Creates three entries, at 10:00 on 1, 2 and 3 January 2024.
    for (int day = 1; day <= 3; day++) {
      LogEntry entry = LogEntryManagerFactory.getInstance().create(140, "", "", "",
          Timestamp.valueOf("2024-01-0" + day + " 10:00:00"));
      entry.setMessage("SC entry " + day);
    }
    try {
      ESPServlet host = TestSystem.host();
      String page = answer(host, session);
      page = answer(host, session, "a", action(page.substring(page.indexOf("SC log")), "Log"));
      assertTrue(page, page.contains("01-01-2024 10:00:00  SC entry 1"));
      // The newest entry comes first in the log window.
      assertTrue(page, page.indexOf("| SC entry 3") < page.indexOf("| SC entry 1"));
      page = answer(host, session, "a", action(page.substring(page.indexOf("Window Log")), "Delete"));
      page = answer(host, session, TestSystem.input(page, "Delete up to"), "2024-01-02",
          "a", action(page.substring(page.indexOf("Window Delete")), "OK"));
      // Deleting up to 2024-01-02 removes the entries of 1 January and of 2 January at 10:00 and
      // leaves one, so the given date itself is included.
      assertEquals(1, QueryFactory.createFreeQuery(LogEntry.class, "SELECT * FROM LogEntry WHERE scheduleId = 140")
          .getCollection().size());
    }
    finally {
      LogEntryManagerFactory.getInstance().generalDelete("scheduleId=140");
      header.delete();
    }
  }

  private static String answer(ESPServlet host, MockHttpSession session, String... parameters) throws Exception {
    return (String) host.answer(TestSystem.request(session, parameters));
  }

  @Test
  public void refreshAfterAnotherUsersChangeTakesTheirRow() throws Exception {
    TestSystem.configure();
    ScheduleHeader header = ScheduleHeaderManagerFactory.getInstance().create(131);
    try {
      // other is read before header changes the row, so its copy is stale from the next line on.
      ScheduleHeader other = ScheduleHeaderManagerFactory.getInstance().findByPrimaryKey(131);
      header.setDescription("SC mine");
      try {
        // The update through the stale copy must throw UpdateException.
        other.setDescription("SC theirs");
        fail();
      }
      catch (UpdateException e) {
        // the row was changed since other read it
      }
      // After refreshData the copy holds header's description, not the one it failed to write.
      other.refreshData();
      assertEquals("SC mine", other.getDescription());
    }
    finally {
      header.delete();
    }
  }
}
