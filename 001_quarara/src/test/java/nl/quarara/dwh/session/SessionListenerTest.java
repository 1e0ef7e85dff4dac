package nl.quarara.dwh.session;

import static org.junit.Assert.*;

import javax.servlet.http.HttpSessionEvent;

import nl.quarara.dwh.LoginHelper;
import nl.quarara.dwh.TestSystem;

import org.junit.Test;
import org.springframework.mock.web.MockHttpSession;

public class SessionListenerTest {

  @Test
  public void sessionEndLogsTheConnectionOut() {
    TestSystem.configure();
    MockHttpSession session = TestSystem.session();
    LoginHelper loginHelper = TestSystem.signOn(session);
    assertNotNull(loginHelper.getAs400());

    new SessionListener().sessionDestroyed(new HttpSessionEvent(session));
    try {
      loginHelper.getAs400();
      fail("the session's connection is still registered");
    }
    catch (RuntimeException e) {
      assertEquals("connection_lost", e.getMessage());
    }
  }
}
