package nl.quarara.dwh.adapters;

import static org.junit.Assert.*;

import nl.quarara.dwh.DwhLicenseChecker;
import nl.quarara.dwh.LoginHelper;
import nl.quarara.dwh.TestSystem;
import nl.quarara.dwh.db.ScheduleHeader;
import nl.quarara.dwh.db.ScheduleHeaderManagerFactory;
import nl.quarara.esp.servlet.ESPServlet;
import nl.quarara.esp.servlet.ESPSessionContext;

import org.junit.Test;
import org.springframework.mock.web.MockHttpSession;

public class ScheduleHeaderAdapterTest {

  /** A session behind the licence check, as LoginAdapter.isValidUser leaves it. */
  public static MockHttpSession loggedOn() throws Exception {
    TestSystem.configure();
    MockHttpSession session = TestSystem.session();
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
}
