/*
 * Answers the database manager's metadata request with the array from PersistenceMetaDataSet.
 */
package nl.quarara.jsql.sql;

import nl.quarara.dwh.db.PersistenceMetaDataSet;

final class CustomDBManagerImpl extends DBManager {
	public PersistenceMetaData[] getPersistenceMetaDataArray() {
		return PersistenceMetaDataSet.getArray();
	}
}
