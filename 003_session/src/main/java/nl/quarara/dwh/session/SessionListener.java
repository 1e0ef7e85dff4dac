package nl.quarara.dwh.session;

import java.io.File;

import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionEvent;
import javax.servlet.http.HttpSessionListener;

import nl.quarara.dwh.LoginHelper;
import nl.quarara.jeelog.Log;
import nl.quarara.jsql.sql.DBConnectionPool;
import nl.quarara.util.AS400ConnectionManager;

public class SessionListener implements HttpSessionListener {
  public void sessionCreated(HttpSessionEvent se) {
    // Listing the libraries costs file I/O, so it runs only when debug logging is on.
    if (!Log.debug()) return;

    HttpSession session = se.getSession();

    StringBuffer sb = new StringBuffer();
    File[] libraries = new File(session.getServletContext().getRealPath("/WEB-INF/lib")).listFiles();
    for (int j = 0; j < libraries.length; j++) {
      sb.append(libraries[j].getName()).append(';');
    }
    Log.debug("classpath: " + sb.toString());

    Log.debug("session created: " + se.getSession().getId());
  }

  public void sessionDestroyed(HttpSessionEvent se) {
    HttpSession session = se.getSession();
    LoginHelper loginHelper = (LoginHelper) session.getAttribute(LoginHelper.LOGINHELPER);
    // A failure at any step skips the remaining ones, but the destroy message below is still
    // logged.
    try {
      if (loginHelper != null && loginHelper.getAs400() != null) {
        loginHelper.getAs400().disconnectService(2);
        loginHelper.getAs400().disconnectService(4);
        loginHelper.getAs400().disconnectAllServices();
        // These calls go through class-level entry points rather than this session's helper.
        AS400ConnectionManager.instance().disconnectAll();
        LoginHelper.disconnectAll();
        DBConnectionPool.disconnectAllPools();
        Log.info("Warehouse stopped");
        loginHelper.logout();
      }
    }
    catch (Exception e) {
      // errors during cleanup are ignored
    }
    Log.debug("session destroyed: " + se.getSession().getId());
  }
}
