/*
 * Checks that the job log screen, reached through the start page's JobLogAdapter.main action,
 * lists the messages of the job tied to a logged-on session, such as the CHGJOB and ADDLIBLE
 * commands it ran.
 */
package nl.quarara.dwh.adapters;

import static org.junit.Assert.assertTrue;

import nl.quarara.dwh.TestSystem;
import nl.quarara.esp.servlet.ESPServlet;

import org.junit.Test;
import org.springframework.mock.web.MockHttpSession;

public class JobLogAdapterTest {

  @Test
  public void showsTheMessagesOfTheSessionsJob() throws Exception {
    MockHttpSession session = ScheduleHeaderAdapterTest.loggedOn();
    ESPServlet host = TestSystem.host();
    String page = (String) host.answer(TestSystem.request(session));
    page = (String) host.answer(TestSystem.request(session, "a", TestSystem.action(page, "JobLogAdapter.main")));
    assertTrue(page, page.contains("Header Job log") && page.contains("CHGJOB INQMSGRPY(*DFT)") && page.contains("ADDLIBLE QGPL"));
  }
}
