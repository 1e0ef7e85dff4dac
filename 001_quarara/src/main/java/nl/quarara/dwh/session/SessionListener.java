package nl.quarara.dwh.session;

import java.io.File;

import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionEvent;
import javax.servlet.http.HttpSessionListener;

import nl.quarara.dwh.LoginHelper;
import nl.quarara.jeelog.Log;
import nl.quarara.jsql.sql.DBConnectionPool;
import nl.quarara.util.AS400ConnectionManager;

public class SessionListener implements HttpSessionListener
{
	public void sessionCreated(HttpSessionEvent se) {
		// The library listing is built only when debug logging is on, so normal session creation
		// does no file access.
		if (Log.debug()){
			HttpSession session = se.getSession();
			StringBuffer sb = new StringBuffer();
			File[] libraries = new File(session.getServletContext().getRealPath("/WEB-INF/lib")).listFiles();
			for (int j = 0; j < libraries.length; j++) {
				sb.append(libraries[j].getName());
				sb.append(';');
			}
			Log.debug("classpath: " + sb.toString());
			Log.debug("session created: " + se.getSession().getId());
		}
	}

	public void sessionDestroyed (HttpSessionEvent se) {
		HttpSession session = se.getSession();
		LoginHelper loginHelper = (LoginHelper)session.getAttribute(LoginHelper.LOGINHELPER);
		// Failures during disconnect or logout are ignored so the destroy log line still runs;
		// logout only happens when an AS400 object exists.
		try {
			if (loginHelper != null) {
				if (loginHelper.getAs400() != null) {
					loginHelper.getAs400().disconnectService(2);
					loginHelper.getAs400().disconnectService(4);
					loginHelper.getAs400().disconnectAllServices();
					// The shared connections, sessions and pools are closed too.
					AS400ConnectionManager.instance().disconnectAll();
					LoginHelper.disconnectAll();
					DBConnectionPool.disconnectAllPools();
					Log.info("Warehouse stopped");
					loginHelper.logout();
				}
			}
		}
		catch (Exception e) {
		}

		Log.debug("session destroyed: " + se.getSession().getId());
	}
}
