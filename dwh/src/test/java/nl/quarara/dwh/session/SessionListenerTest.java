/*
 * Checks that ending a session through SessionListener logs out that session's connection, after
 * which getAs400 throws a RuntimeException with message connection_lost. Another signed-on session
 * keeps its connection, and the logout also works when the session's LoginHelper was serialized
 * and read back, replacing the one that signed on.
 */
package nl.quarara.dwh.session;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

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
      // Only the call must throw; if it returns, fail reports that the connection is still there.
      loginHelper.getAs400();
      fail("the session's connection is still registered");
    }
    catch (RuntimeException e) {
      assertEquals("connection_lost", e.getMessage());
    }
  }

  @Test
  public void sessionEndLeavesOtherSessionsConnected() {
    TestSystem.configure();
    MockHttpSession session = TestSystem.session();
    TestSystem.signOn(session);
    LoginHelper other = TestSystem.signOn(TestSystem.session());

    new SessionListener().sessionDestroyed(new HttpSessionEvent(session));
    assertNotNull(other.getAs400());
    // The other session never ends here, so its LoginHelper is logged out by hand.
    other.logout();
  }

  @Test
  public void endOfARestoredSessionLogsTheConnectionOut() throws Exception {
    TestSystem.configure();
    MockHttpSession session = TestSystem.session();
    TestSystem.signOn(session);
    // the session is stored and read back, as a container does with idle sessions
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    new ObjectOutputStream(bytes).writeObject(session.getAttribute(LoginHelper.LOGINHELPER));
    LoginHelper restored = (LoginHelper) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
    // The restored LoginHelper is a new object that replaces the original in the session, and the
    // listener must log out the connection through it.
    session.setAttribute(LoginHelper.LOGINHELPER, restored);

    new SessionListener().sessionDestroyed(new HttpSessionEvent(session));
    try {
      restored.getAs400();
      fail("the session's connection is still registered");
    }
    catch (RuntimeException e) {
      assertEquals("connection_lost", e.getMessage());
    }
  }
}
