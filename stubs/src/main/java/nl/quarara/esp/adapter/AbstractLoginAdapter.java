/*
 * Stand-in for the in-house ESP UI framework (nl.quarara.esp), which can't be had here.
 * The login screen: a LoginPanel with the inputs "user" and "password" and a login action
 * (method login). Login runs validateCustomFields, isValidUser, isValidUserPasswordCombination
 * and completeLogin; a refusal or a UserMessageException shows its message on the panel. On
 * success the session is logged on, what was opened before is dropped, and logonCompleted makes
 * the host go to the start page.
 */
package nl.quarara.esp.adapter;

import nl.quarara.esp.dataobject.DataObject;
import nl.quarara.esp.servlet.ESPSessionContext;
import nl.quarara.esp.uiobjects.Action;
import nl.quarara.esp.uiobjects.Field;
import nl.quarara.esp.uiobjects.LoginPanel;
import nl.quarara.esp.uiobjects.UIObject;
import nl.quarara.esp.uiobjects.UserErrorMessage;
import nl.quarara.esp.uiobjects.UserMessageException;

public abstract class AbstractLoginAdapter extends Adapter {
  private static final long serialVersionUID = 1L;
  private final LoginPanel loginPanel = new LoginPanel();
  private final Field user = new Field("Label.User");
  private final Field password = new Field("Label.Password", "password");
  private boolean customized;

  public AbstractLoginAdapter(DataObject dataObject) {
    super(dataObject);
    user.setName("user");
    password.setName("password");
    loginPanel.addUIObject(user);
    loginPanel.addUIObject(password);
    Action login = new Action("Button.Login", this, "login");
    login.setDefault(true);
    login.setValidationEnabled(true);
    loginPanel.addUIObject(login);
  }

  public LoginPanel getLoginPanel() { return loginPanel; }
  public Field getUserField() { return user; }
  public Field getPasswordField() { return password; }

  public DataObject main(DataObject dataObject) throws Exception {
    if (!customized) {
      customize(loginPanel);
      customized = true;
    }
    clearScreen(false, false, true);
    dataObject.addUIObject(loginPanel);
    return dataObject;
  }

  public DataObject login(DataObject dataObject) throws Exception {
    loginPanel.setMessage(null);
    String uid = user.getValue();
    try {
      validateCustomFields();
      if (!isValidUser(uid) || !isValidUserPasswordCombination(uid, password.getValue())) {
        if (loginPanel.getMessage() == null)
          loginPanel.setMessage("Invalid user or password");
        return main(dataObject);
      }
      completeLogin(uid);
    } catch (UserMessageException | UserErrorMessage e) {
      loginPanel.setMessage(e.getMessage());
      return main(dataObject);
    }
    ESPSessionContext c = dataObject.getContext();
    c.adapters.values().removeIf(a -> a != this);
    c.processes.clear();
    for (Object t : c.taskBar.getUIObjects(Object.class, false))
      c.taskBar.removeUIObject((UIObject) t, false);
    c.loggedOn = true;
    logonCompleted();
    return dataObject;
  }

  /** Starts over: logged off, the panel cleared. */
  public DataObject newLogin(DataObject dataObject) throws Exception {
    dataObject.getContext().loggedOn = false;
    loginPanel.setMessage(null);
    password.setValue("");
    return dataObject;
  }

  /** The login is done: the host goes on to the start page. */
  public void logonCompleted() { dataObject.getContext().logonCompleted(); }

  protected void customize(LoginPanel loginPanel) throws Exception { }
  protected void validateCustomFields() throws Exception { }
  protected abstract boolean isValidUser(String uid) throws Exception;
  protected abstract boolean isValidUserPasswordCombination(String uid, String password) throws Exception;
  protected void completeLogin(String uid) throws Exception { }
}
