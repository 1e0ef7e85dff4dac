/*
 * Session lifecycle hooks called by the container. On creation, and only when debug logging is on,
 * it logs the jar names under WEB-INF/lib and the session id. On destruction it closes the AS400
 * services of the session's LoginHelper, logs the helper out and logs the id.
 */
package nl.quarara.dwh.session;

import com.ibm.as400.access.AS400;

import java.io.File;

import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionEvent;
import javax.servlet.http.HttpSessionListener;

import nl.quarara.dwh.LoginHelper;
import nl.quarara.jeelog.Log;

public class SessionListener implements HttpSessionListener
{
	public void sessionCreated(HttpSessionEvent se) {
		if (Log.debug()){
			HttpSession session = se.getSession();
			StringBuffer sb = new StringBuffer();
			String libraryPath = session.getServletContext().getRealPath("/WEB-INF/lib");
			// getRealPath can return null and listFiles can return null, and either one simply
			// leaves the name list empty.
			File[] libraries = libraryPath == null ? null : new File(libraryPath).listFiles();
			for (int j = 0; libraries != null && j < libraries.length; j++) {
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
		try {
			if (loginHelper != null) {
				// Logout runs only when an AS400 object exists. Exceptions are swallowed so the
				// destroyed message is still logged.
				if (loginHelper.getAs400() != null) {
					loginHelper.getAs400().disconnectService(AS400.COMMAND);
					loginHelper.getAs400().disconnectService(AS400.DATABASE);
					loginHelper.getAs400().disconnectAllServices();
					loginHelper.logout();
				}
			}
		}
		catch (Exception e) {
		}

		Log.debug("session destroyed: " + se.getSession().getId());
	}
}
