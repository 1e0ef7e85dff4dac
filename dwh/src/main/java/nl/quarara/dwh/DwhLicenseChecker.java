/*
 * Adapts the inherited license check for the DWH application. validateLicense post-processes the
 * parent's Result so that its message is translated and a license that is close to expiry still
 * passes. Both licenseFoundFor overloads reduce that Result to a boolean. The Application overload
 * first picks the central library the check runs against.
 */
package nl.quarara.dwh;

import java.io.Serializable;

import nl.quarara.api.util.LicenseChecker;
import nl.quarara.dwh.db.Application;
import nl.quarara.esp.language.TranslationHelperImpl;
import nl.quarara.util.AS400Enhanced;

/**
 * DwhLicenseChecker validates licenses and translates the resulting messages.
 */
public class DwhLicenseChecker extends LicenseChecker implements Serializable {
  private static final long serialVersionUID = -5029527633897553814L;
  public static final String APPLICATION = "DWH";

  /**
   * DwhLicenseChecker constructor.
   */
  public DwhLicenseChecker(AS400Enhanced as400) throws Exception {
    super(as400);
  }

  @Override
  public Result validateLicense(String application, String module) throws Exception {
    Result result = super.validateLicense(application, module);
    // A valid license gets an empty message, so callers see no text when there is nothing to
    // report.
    if (result.isOk()) {
      result.setMessage("");
      return result;
    }
    String message = result.getMessage();
    int days = result.getDaysBeforeExpiration();
    // A failed check that still has days left is turned into a pass with a warning, e.g. the
    // translated key followed by ': 5' for five remaining days, so licenseFoundFor returns true
    // for it.
    if (days > 0) {
      result.setOk();
      result.setMessage(TranslationHelperImpl.getInstance().translate(message) + ": " + days);
      return result;
    }
    // A missing module license appends the product name to the translated key, and the result
    // stays not ok.
    if ("no_license_for_module".equals(message)) {
      result.setMessage(TranslationHelperImpl.getInstance().translate(message) + ": DatawarehouseManager");
      return result;
    }
    result.setMessage(TranslationHelperImpl.getInstance().translate(message));
    return result;
  }

  public boolean licenseFoundFor(Application application) throws Exception {
    // A null, empty or blank central library falls back to the fixed default library before the
    // check.
    if (application.getCentralLibrary() == null || application.getCentralLibrary().trim().length() == 0) {
      setCentralLibrary("IBSNLCENV");
    } else {
      setCentralLibrary(application.getCentralLibrary());
    }
    return licenseFoundFor(application.getLicenceApplication(), application.getLicenceModule());
  }

  public boolean licenseFoundFor(String application, String module) throws Exception {
    return validateLicense(application, module).isOk();
  }
}
