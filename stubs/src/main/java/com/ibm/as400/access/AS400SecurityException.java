/*
 * Stand-in for the IBM Toolbox for Java class com.ibm.as400.access.AS400SecurityException, with
 * the Toolbox's return codes for the sign-on failures of the stand-in system.
 */
package com.ibm.as400.access;

public class AS400SecurityException extends Exception {
  private static final long serialVersionUID = 1L;
  public static final int PASSWORD_EXPIRED = 7;
  public static final int PASSWORD_INCORRECT = 8;
  public static final int PASSWORD_NOT_SET = 22;
  public static final int USERID_NOT_SET = 30;
  public static final int USERID_UNKNOWN = 32;

  private final int returnCode;

  AS400SecurityException(int returnCode) {
    super(text(returnCode));
    this.returnCode = returnCode;
  }

  public int getReturnCode() {
    return returnCode;
  }

  /**
   * Fixed English texts, where the Toolbox takes its message texts from its resource bundles.
   */
  private static String text(int returnCode) {
    switch (returnCode) {
      case PASSWORD_EXPIRED:
        return "Password is expired.";
      case PASSWORD_INCORRECT:
        return "Password is incorrect.";
      case PASSWORD_NOT_SET:
        return "Password is not set.";
      case USERID_NOT_SET:
        return "User ID is not set.";
      case USERID_UNKNOWN:
        return "User ID is unknown.";
      default:
        return "Security error " + returnCode + ".";
    }
  }
}
