/*
 * Drives the login page. main first checks the servlet settings and ends the logon without a login
 * form when they are invalid. isValidUser logs in through a LoginHelper kept in the session, then
 * validates the DWH licence and stores the licence checker that other screens read, registers the
 * active user and creates the user's settings store. completeLogin then saves the credentials in
 * the session and may still reject the user. newLogin closes the connection, drops the helper and
 * reruns main.
 */
package nl.quarara.dwh.adapters;

import nl.quarara.api.util.LicenseChecker;
import nl.quarara.dwh.Constants;
import nl.quarara.dwh.DwhLicenseChecker;
import nl.quarara.dwh.DwhUserSettings;
import nl.quarara.dwh.LoginHelper;
import nl.quarara.dwh.language.UserContext;
import nl.quarara.dwh.properties.ApplicationProperty;
import nl.quarara.dwh.session.SessionHelper;
import nl.quarara.dwh.session.StartStopServlet;
import nl.quarara.esp.adapter.AbstractLoginAdapter;
import nl.quarara.esp.dataobject.DataObject;
import nl.quarara.esp.dataobject.HttpDataObject;
import nl.quarara.esp.servlet.ESPSessionContext;
import nl.quarara.esp.servlet.ESPUserContext;
import nl.quarara.esp.session.ActiveUsers;
import nl.quarara.esp.uiobjects.LoginPanel;
import nl.quarara.esp.uiobjects.UserMessageException;

public class LoginAdapter extends AbstractLoginAdapter {
private static final long serialVersionUID = 4977076617282872856L;
public static final String NEW_LOGIN = "newLogin";
public static final String ADMIN = "APPSYSBEH";

public LoginAdapter(DataObject dataObject) throws Exception
{
	super(dataObject);
	UserContext.setLocale(ESPUserContext.getLocale());
	dataObject.setApplicationIdentifyingString("");
	showTaskBar(false);
	LoginPanel lp = getLoginPanel();
	lp.setHeader("Loginpage");
	lp.setVersionInfo("2025.01.000");
}

public DataObject main(DataObject dataObject) throws Exception
{
	StartStopServlet.setContextName(((HttpDataObject)dataObject).getRequest());
	// With invalid settings the logon is marked complete right away and the login form is skipped.
	if (!StartStopServlet.settingsValid(false))
	{
		logonCompleted();
		return dataObject;
	}
	return super.main(dataObject);
}

private void removeSessionAttributes(DataObject dataObject) throws Exception 
{
	dataObject.removeSessionAttribute(LoginHelper.LOGINHELPER);
}

protected boolean isValidUser(String uid) throws Exception
{
	Constants.setClassPath(((HttpDataObject)dataObject).getRequest());
	String sessionId = ((HttpDataObject)dataObject).getRequest().getSession().getId();
	LoginHelper lh = new LoginHelper(sessionId, StartStopServlet.getSystem(), getUserField().getValue().trim(), getPasswordField().getValue().trim(), StartStopServlet.getLibrary());
	// Stored before login is attempted, so the helper is in the session even when login fails.
	dataObject.setSessionAttribute(LoginHelper.LOGINHELPER, lh);	
	// A null result means success; anything else is the text shown on the login panel.
	String errorMessage = lh.login();
	if (errorMessage != null)
	{
		getLoginPanel().setMessage(errorMessage);
		return false;
	}
	// Login ok, check the license
	lh.getAs400().resetAllServices();
	DwhLicenseChecker licenseChecker = new DwhLicenseChecker(lh.getAs400());
	LicenseChecker.Result r = licenseChecker.validateLicense("DWH", "BAS");
	String mess = r.getMessage();
	// An accepted licence can still carry a notice, kept under MESSAGE only when non-blank.
	if (r.isOk())
	{
		if (mess != null && mess.trim().length() > 0)
			setSessionAttribute("MESSAGE", mess);
		setSessionAttribute(LoginHelper.LICENSECHECKER, licenseChecker);
		ESPSessionContext.setSettingStore(new DwhUserSettings(getUserField().getValue().trim(), null));
		ActiveUsers.addUser(getUserField().getValue(), lh.getUserDescription(), dataObject);
		return true;
	}
	getLoginPanel().setMessage(mess);
	return false;
}

public DataObject newLogin(DataObject dataObject) throws Exception
{
	super.newLogin(dataObject);
	SessionHelper.killConnection(dataObject);
	// Only the login helper is removed; other session attributes stay.
	removeSessionAttributes(dataObject);
	return main(dataObject);
}

protected void customize(LoginPanel loginPanel) throws Exception
{
	getUserField().setMandatory(true);
	getPasswordField().setMandatory(true);
}

protected boolean isValidUserPasswordCombination(String uid, String pwd) throws Exception
{
	return true;
}

protected void validateCustomFields() throws Exception
{
}

protected void completeLogin(String uid) throws Exception 
{
	setSessionAttribute("user", getUserField().getValue());
	setSessionAttribute("password", getPasswordField().getValue());
	ApplicationProperty ap = ApplicationProperty.getInstance();
	// The check trims and uppercases, so " appsysbeh " also counts as the admin user and skips the
	// check below.
	if (ADMIN.equals(uid.trim().toUpperCase()))
		return;
	// Without a SingleSigOn attribute, a configured STARTDataLibrary property makes other users
	// fail with the msg-use-start message.
	if (dataObject.getSessionAttribute("SingleSigOn") == null && ap.getProperty("STARTDataLibrary") != null)
		throw new UserMessageException(translate("msg-use-start"));
}
}
