/*
 * Follows three items of the start page's menu: active users, help and log off. Each test uses a
 * session from ScheduleHeaderAdapterTest.loggedOn and the test ESPServlet.
 */
package nl.quarara.dwh.adapters;

import static org.junit.Assert.*;

import java.io.File;

import nl.quarara.dwh.LoginHelper;
import nl.quarara.dwh.TestSystem;
import nl.quarara.esp.dataobject.HttpDataObject;
import nl.quarara.esp.servlet.ESPServlet;
import nl.quarara.esp.session.ActiveUsers;

import org.junit.Test;
import org.springframework.mock.web.MockHttpSession;

/** The menu items of the start page that lead to ESP's screens, the help page and log off. */
public class MenuBarTest {

  @Test
  public void activeUsersShowsWhoLoggedIn() throws Exception {
    MockHttpSession session = ScheduleHeaderAdapterTest.loggedOn();
    // as LoginAdapter.isValidUser does once the licence is valid
    LoginHelper loginHelper = (LoginHelper) session.getAttribute(LoginHelper.LOGINHELPER);
    // The description comes from the same LoginHelper, so the page must show the user beside its
    // description.
    ActiveUsers.addUser(TestSystem.USER, loginHelper.getUserDescription(), new HttpDataObject(TestSystem.request(session)));
    ESPServlet host = TestSystem.host();
    String page = (String) host.answer(TestSystem.request(session));
    page = (String) host.answer(TestSystem.request(session, "a", TestSystem.action(page, "ActiveUserAdapter.show")));
    assertTrue(page, page.contains("DWHADMIN | Warehouse administrator"));
    session.invalidate();
  }

  @Test
  public void helpOpensThePlaceholderPage() throws Exception {
    MockHttpSession session = ScheduleHeaderAdapterTest.loggedOn();
    String page = (String) TestSystem.host().answer(TestSystem.request(session));
    // The greedy leading .* makes the group capture the non-space text after the last "LinkAction
    // Help -> ". With no match, replaceAll returns the whole page, which then fails the startsWith
    // check.
    String url = page.replaceAll("(?s).*LinkAction Help -> (\\S+).*", "$1");
    // The link must name a file under help/ in src/main/webapp, relative to the working directory.
    assertTrue(url, url.startsWith("help/") && new File("src/main/webapp", url).isFile());
  }

  @Test
  public void logOffEndsTheSessionAndShowsTheLogin() throws Exception {
    MockHttpSession session = ScheduleHeaderAdapterTest.loggedOn();
    ESPServlet host = TestSystem.host();
    String page = (String) host.answer(TestSystem.request(session));
    page = (String) host.answer(TestSystem.request(session, "a", TestSystem.action(page, "LogoffActionWithConfirmation")));
    // Log off asks first; only OK in the confirmation window invalidates the session and returns
    // the login panel.
    page = (String) host.answer(TestSystem.request(session, "a", TestSystem.action(page, "Window Log off", "OK")));
    assertTrue(session.isInvalid());
    assertTrue(page, page.contains("(not logged on)") && page.contains("LoginPanel"));
  }
}
