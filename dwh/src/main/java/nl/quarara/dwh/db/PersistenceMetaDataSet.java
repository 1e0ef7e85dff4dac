/*
 * Gathers the persistence metadata singletons of this package into one static array, which
 * getArray hands out.
 */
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

public class PersistenceMetaDataSet {
	/**
	 * Built once when the class is initialized. The DBObjectIDGenerator comes first, followed by
	 * twelve table metadata instances, and each entry comes from its getInstance call.
	 */
	private static PersistenceMetaData pmds[] = {
			//objectIDGenerator
			DBObjectIDGenerator.getInstance(),
			   // AUTOGEN_CLASSES_NEXT
PersistenceMetaDataLink.getInstance(), 
PersistenceMetaDataWarehouse.getInstance(), 
PersistenceMetaDataLogEntry.getInstance(), 
PersistenceMetaDataWarehouseSectionFileName.getInstance(), 
PersistenceMetaDataApplicationSetting.getInstance(), 
PersistenceMetaDataScheduleHeader.getInstance(), 
PersistenceMetaDataVariableDefinition.getInstance(), 
PersistenceMetaDataWarehouseSection.getInstance(), 
PersistenceMetaDataApplicationDBLevel.getInstance(), 
PersistenceMetaDataVariableValue.getInstance(), 
PersistenceMetaDataApplication.getInstance(), 
PersistenceMetaDataScheduleDetail.getInstance() 		    // AUTOGEN_CLASSES_LAST
			};

	/**
	 * Returns the stored array itself, not a copy, so a change a caller makes to an element is
	 * seen by every later caller.
	 */
	public static PersistenceMetaData[] getArray(){
		return pmds;
	}
}
