package nl.quarara.dwh.db;

import nl.quarara.dwh.db.impl.PersistenceMetaDataApplication;
import nl.quarara.dwh.db.impl.PersistenceMetaDataApplicationDBLevel;
import nl.quarara.dwh.db.impl.PersistenceMetaDataApplicationSetting;
import nl.quarara.dwh.db.impl.PersistenceMetaDataLink;
import nl.quarara.dwh.db.impl.PersistenceMetaDataLogEntry;
import nl.quarara.dwh.db.impl.PersistenceMetaDataScheduleDetail;
import nl.quarara.dwh.db.impl.PersistenceMetaDataScheduleHeader;
import nl.quarara.dwh.db.impl.PersistenceMetaDataVariableDefinition;
import nl.quarara.dwh.db.impl.PersistenceMetaDataVariableValue;
import nl.quarara.dwh.db.impl.PersistenceMetaDataWarehouse;
import nl.quarara.dwh.db.impl.PersistenceMetaDataWarehouseSection;
import nl.quarara.dwh.db.impl.PersistenceMetaDataWarehouseSectionFileName;
import nl.quarara.jsql.sql.DBObjectIDGenerator;
import nl.quarara.jsql.sql.PersistenceMetaData;

public class PersistenceMetaDataSet
{
  /**
   * Base metadata set, built once when the class loads. ProjectDBManager appends any extra entries
   * after these, so this order always stays at the front.
   */
  private static PersistenceMetaData[]  pmds = 
  { 
    DBObjectIDGenerator.getInstance(),
    PersistenceMetaDataApplication.getInstance(),
    PersistenceMetaDataApplicationDBLevel.getInstance(),
    PersistenceMetaDataApplicationSetting.getInstance(),
    PersistenceMetaDataLink.getInstance(),
    PersistenceMetaDataLogEntry.getInstance(),
    PersistenceMetaDataScheduleHeader.getInstance(),
    PersistenceMetaDataScheduleDetail.getInstance(),
    PersistenceMetaDataVariableDefinition.getInstance(),
    PersistenceMetaDataVariableValue.getInstance(),
    PersistenceMetaDataWarehouse.getInstance(),
    PersistenceMetaDataWarehouseSection.getInstance(),
    PersistenceMetaDataWarehouseSectionFileName.getInstance()
  };				        

  public static PersistenceMetaData[] getArray()
  {
    // Returns the shared array itself, so changing an element here changes it for every caller.
    return pmds;
  }
}
