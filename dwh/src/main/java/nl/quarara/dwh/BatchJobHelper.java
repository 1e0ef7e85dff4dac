package nl.quarara.dwh;

import com.ibm.as400.access.AS400Message;
import com.ibm.as400.access.CommandCall;

/**
 * Runs CL commands for batch work and reads batch-job arguments (context name, user).
 */
public abstract class BatchJobHelper {

  /** Runs a CL command on the login's connection; returns the messages' texts, at least one. */
  public static String[] runCommand(LoginHelper loginHelper, String command) throws Exception {
    CommandCall cmd = new CommandCall(loginHelper.getAs400());
    boolean ok = cmd.run(command);
    AS400Message[] messages = cmd.getMessageList();
    if (messages == null || messages.length == 0) {
      return new String[] {command + (ok ? " completed" : " failed")};
    }
    String[] result = new String[messages.length];
    for (int i = 0; i < messages.length; i++) {
      result[i] = messages[i].getText();
    }
    return result;
  }

  /** args[0]: the web context name, e.g. "/dwh". */
  public static String getContextName(String[] args) {
    return args != null && args.length > 0 ? args[0] : null;
  }

  /** args[1]: the user. */
  public static String getUser(String[] args) {
    return args != null && args.length > 1 ? args[1] : null;
  }
}
