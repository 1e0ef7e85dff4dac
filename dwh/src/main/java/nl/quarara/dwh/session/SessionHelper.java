/*
 * Static lookups over the LoginHelper stored in the session under LoginHelper.LOGINHELPER.
 * getLoginHelper fetches it, and the other two methods reach the AS400 connection through it,
 * treating an absent helper as no connection.
 */
package nl.quarara.dwh.session;

import com.ibm.as400.access.AS400;

import nl.quarara.dwh.LoginHelper;
import nl.quarara.esp.dataobject.DataObject;

public class SessionHelper
{
	public static boolean killConnection(final DataObject dataObject) throws Exception
	{
		LoginHelper loginHelper = getLoginHelper(dataObject);
		if (loginHelper != null)
			loginHelper.getAs400().disconnectAllServices();

		// Returns true whether or not a helper was found.
		return true;
	}
	
	public static AS400 getAS400Connection(final DataObject dataObject) throws Exception
	{
		LoginHelper loginHelper = getLoginHelper(dataObject);
		if (loginHelper != null)
			return loginHelper.getAs400();
		else
			return null;
	}

	public static LoginHelper getLoginHelper(final DataObject dataObject) throws Exception
	{
		return (LoginHelper)dataObject.getSessionAttribute(LoginHelper.LOGINHELPER);
	}
}
