/*
 * Stand-in for the in-house class nl.quarara.api.util.LicenseChecker. The licence data and service
 * can't be had, so this stand-in refuses every licence: not ok, 0 days before expiration, message
 * key "no_license_for_module". Nothing makes it pass.
 */
package nl.quarara.api.util;

import com.ibm.as400.access.AS400;

import java.io.Serializable;

public class LicenseChecker implements Serializable {
  private static final long serialVersionUID = 1L;

  public LicenseChecker(AS400 as400) {
  }

  public void setCentralLibrary(String centralLibrary) {
  }

  public Result validateLicense(String application, String module) throws Exception {
    Result result = new Result();
    result.setMessage("no_license_for_module");
    return result;
  }

  public static class Result implements Serializable {
    private static final long serialVersionUID = 1L;
    private boolean ok;
    private String message;

    public boolean isOk() {
      return ok;
    }

    public void setOk() {
      ok = true;
    }

    public String getMessage() {
      return message;
    }

    public void setMessage(String message) {
      this.message = message;
    }

    public int getDaysBeforeExpiration() {
      return 0;
    }
  }
}
