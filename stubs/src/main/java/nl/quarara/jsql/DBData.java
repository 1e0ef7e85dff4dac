/*
 * Stand-in for the in-house persistence framework jsql (nl.quarara.jsql), which can't be had here.
 * One application's database (always "dwh" here): its schema and user are read from the current
 * settings, so the one instance per application stays valid when the settings change.
 */
package nl.quarara.jsql;

import java.util.HashMap;
import java.util.Map;

public class DBData {
  private static final Map<String, DBData> defaults = new HashMap<>();
  private final String application;

  protected DBData(String application) {
    this.application = application;
  }

  public static synchronized DBData getDefaultDBData(String application) {
    return defaults.computeIfAbsent(application, DBData::new);
  }

  public String getApplication() {
    return application;
  }

  public int getDBId() {
    return application.hashCode();
  }

  public String getSchema() {
    return DBConfig.getSchema(application);
  }

  public String getUser() {
    return DBConfig.getUser(application);
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof DBData && ((DBData) o).application.equals(application);
  }

  @Override
  public int hashCode() {
    return application.hashCode();
  }
}
