package nl.quarara.dwh;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import nl.quarara.dwh.db.ApplicationSetting;
import nl.quarara.dwh.db.ApplicationSettingManager;
import nl.quarara.dwh.db.ApplicationSettingManagerFactory;

/**
 * Application-wide constants, the web context and the application settings (table APPSET).
 */
public abstract class Constants {

  /** Any line end, as a regular expression. */
  public static final String EOL = "\r\n|\r|\n";

  private static String contextName = "";

  /** The web context path, e.g. "/dwh"; "" before the first request. */
  public static String getContextName() {
    return contextName;
  }

  public static void setClassPath(HttpServletRequest request) {
    contextName = request.getContextPath();
  }

  /** All application settings, name to value. */
  public static Hashtable<String, String> getProperties() throws Exception {
    Hashtable<String, String> result = new Hashtable<String, String>();
    for (Object o : ApplicationSettingManagerFactory.getInstance().getCollection(null)) {
      ApplicationSetting setting = (ApplicationSetting) o;
      if (setting.getValue() != null) {
        result.put(setting.getName(), setting.getValue());
      }
    }
    return result;
  }

  public static void setProperties(Hashtable<?, ?> properties) throws Exception {
    ApplicationSettingManager manager = ApplicationSettingManagerFactory.getInstance();
    for (Iterator<?> i = properties.entrySet().iterator(); i.hasNext();) {
      Map.Entry<?, ?> entry = (Map.Entry<?, ?>) i.next();
      manager.findOrCreate((String) entry.getKey()).setValue((String) entry.getValue());
    }
  }
}
