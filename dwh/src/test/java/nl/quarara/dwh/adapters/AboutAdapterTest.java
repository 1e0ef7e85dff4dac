/*
 * Opens the About action from the start page and checks that the page shows AboutAdapter.NAME and
 * version 2025.01.000.
 */
package nl.quarara.dwh.adapters;

import static org.junit.Assert.assertTrue;

import nl.quarara.dwh.TestSystem;
import nl.quarara.esp.servlet.ESPServlet;

import org.junit.Test;
import org.springframework.mock.web.MockHttpSession;

public class AboutAdapterTest {

  @Test
  public void showsNameAndVersion() throws Exception {
    MockHttpSession session = ScheduleHeaderAdapterTest.loggedOn();
    ESPServlet host = TestSystem.host();
    String page = (String) host.answer(TestSystem.request(session));
    // action() finds the first line containing AboutAdapter.show and ?a=, and returns the number
    // after ?a=.
    page = (String) host.answer(TestSystem.request(session, "a", TestSystem.action(page, "AboutAdapter.show")));
    assertTrue(page, page.contains("Label " + AboutAdapter.NAME) && page.contains("Label Version 2025.01.000"));
  }
}
