package nl.quarara.dwh.properties;

import nl.quarara.dwh.db.ApplicationSetting;
import nl.quarara.dwh.db.ApplicationSettingManagerFactory;
import nl.quarara.jsql.exception.FinderException;

/**
 * Read-only view of the application settings (table APPSET), read afresh on each call.
 */
public class ApplicationProperty {

  public static final String START_DATA_LIBRARY = "STARTDataLibrary";
  public static final String START_EXTRA = "STARTExtra";

  private static final ApplicationProperty instance = new ApplicationProperty();

  public static ApplicationProperty getInstance() {
    return instance;
  }

  /** The setting's value; null when it is unset or blank. */
  public String getProperty(String key) throws Exception {
    try {
      ApplicationSetting setting = ApplicationSettingManagerFactory.getInstance().findByPrimaryKey(key);
      String value = setting.getValue();
      return value == null || value.trim().length() == 0 ? null : value;
    } catch (FinderException e) {
      return null;
    }
  }

  /** Never null. */
  public String getStartDatalib() throws Exception {
    String value = getProperty(START_DATA_LIBRARY);
    return value == null ? "" : value;
  }

  public String getStartExtra() throws Exception {
    return getProperty(START_EXTRA);
  }
}
