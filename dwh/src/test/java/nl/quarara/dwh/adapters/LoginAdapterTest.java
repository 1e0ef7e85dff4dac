/*
 * Checks the login screen in three cases. A correct sign-on ends at the licence refusal and leaves
 * the session not logged on. A wrong password or an empty user shows its message. A database URL
 * with an unreachable host shows that host's name. logIn opens the first page and posts user and
 * password with action 0. The @After method configures the test system again because one test
 * points the database URL elsewhere.
 */
package nl.quarara.dwh.adapters;

import static org.junit.Assert.*;

import nl.quarara.dwh.DwhDBConfigProperties;
import nl.quarara.dwh.TestSystem;
import nl.quarara.esp.servlet.ESPServlet;

import org.junit.After;
import org.junit.Test;
import org.springframework.mock.web.MockHttpSession;

public class LoginAdapterTest {

  @After
  public void configured() {
    TestSystem.configure();
  }

  private String logIn(ESPServlet host, MockHttpSession session, String user, String password) throws Exception {
    host.answer(TestSystem.request(session));
    return (String) host.answer(TestSystem.request(session, "a", "0", "user", user, "password", password));
  }

  @Test
  public void signOnEndsAtTheLicenceRefusal() throws Exception {
    TestSystem.configure();
    ESPServlet host = TestSystem.host();
    MockHttpSession session = TestSystem.session();
    // The test user's password is valid, so the refusal comes from the licence check and not from
    // the sign-on.
    String page = logIn(host, session, TestSystem.USER, TestSystem.PASSWORD);
    assertTrue(page, page.contains("LoginPanel") && page.contains("No licence for this module"));
    assertTrue(page, page.contains("not logged on"));

    // Calling NEW_LOGIN by page and method name shows an empty password field without the earlier
    // licence message.
    page = (String) host.answer(TestSystem.request(session, "page", LoginAdapter.class.getName(), "method", LoginAdapter.NEW_LOGIN));
    assertTrue(page, page.contains("Field Password* = \"\"") && !page.contains("No licence"));
  }

  @Test
  public void failedSignOnsShowTheirMessage() throws Exception {
    ESPServlet host = TestSystem.host();
    String page = logIn(host, TestSystem.session(), TestSystem.USER, "WRONG");
    assertTrue(page, page.contains("Password is incorrect."));

    page = logIn(host, TestSystem.session(), "", "WRONG");
    assertTrue(page, page.contains("value required"));

    // Points the URL at host NOSYS. The error shown on the page must then name that host.
    DwhDBConfigProperties.setURL("jdbc:as400:NOSYS;naming=system;package library=" + TestSystem.LIBRARY);
    page = logIn(host, TestSystem.session(), TestSystem.USER, TestSystem.PASSWORD);
    assertTrue(page, page.contains(": NOSYS"));
  }
}
