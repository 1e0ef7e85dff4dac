package nl.quarara.dwh;

import nl.quarara.jsql.DBData;

/**
 * The "dwh" DBData of jsql_config.properties.
 */
public abstract class DwhDBData {

  public static DBData getDefaultDBData(String application) {
    return DBData.getDefaultDBData(application);
  }
}
