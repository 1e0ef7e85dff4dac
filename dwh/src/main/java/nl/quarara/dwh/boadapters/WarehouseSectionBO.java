/*
 * Provides static helpers that read, create, delete and copy warehouse section rows, plus their
 * section file name rows, for one application and database level. Each method gets a manager
 * singleton from its factory and passes it either a primary key object or hand-built SQL text.
 * Every caller-supplied value in that text first goes through escape. copySections reads rows
 * through findAll and a query on the file name manager, then writes copies of them through create,
 * so all data moves from one dBLevel to another within the same applicationId.
 */
package nl.quarara.dwh.boadapters;

import java.util.Collection;
import java.util.Iterator;

import nl.quarara.dwh.db.WarehouseSection;
import nl.quarara.dwh.db.WarehouseSectionDataBean;
import nl.quarara.dwh.db.WarehouseSectionFileName;
import nl.quarara.dwh.db.WarehouseSectionFileNameDataBean;
import nl.quarara.dwh.db.WarehouseSectionFileNameManager;
import nl.quarara.dwh.db.WarehouseSectionFileNameManagerFactory;
import nl.quarara.dwh.db.WarehouseSectionManager;
import nl.quarara.dwh.db.WarehouseSectionManagerFactory;
import nl.quarara.dwh.db.WarehouseSectionPK;
import nl.quarara.jsql.FreeQuery;
import nl.quarara.jsql.QueryFactory;

public abstract class WarehouseSectionBO extends BOAdapter {
	
	/**
	 * Returns every WarehouseSection whose applicationId and dBLevel match exactly, as a free SQL
	 * query over the WarehouseSection table.
	 */
	public static Collection<?> findAll(String applicationId, String dbLevel) throws Exception {
		StringBuilder filter = new StringBuilder();
		// For example, applicationId ab'c and dbLevel T give WHERE applicationId = 'ab''c' AND
		// dBLevel = 'T'. A null argument is appended as the text null inside the quotes.
		filter.append("SELECT * FROM WarehouseSection WHERE applicationId = '").append(escape(applicationId)).append("' AND ").append("dBLevel").append(" = '").append(escape(dbLevel)).append("'");
		FreeQuery qry = QueryFactory.createFreeQuery(WarehouseSection.class, filter.toString()); 
		return qry.getCollection();		
	}
	
	/**
	 * Returns the WarehouseSection object for the given key. If the record cannot be found,
	 * a new one is created and returned.
	 */ 
	public static WarehouseSection getOrCreate(String applicationId, String dbLevel, String action, int section) throws Exception {
		// The key is made of all four arguments, so the same applicationId and dbLevel can hold
		// many rows that differ only by action or section.
		WarehouseSection warehouseSection = null;
		WarehouseSectionManager manager 	= WarehouseSectionManagerFactory.getInstance();
		WarehouseSectionPK key	= new WarehouseSectionPK();
		key.setApplicationId(applicationId);
		key.setDBLevel(dbLevel);
		key.setAction(action);
		key.setSection(section);		
		// Any exception from the lookup is handled by creating the row, not only a missing record.
		try {
			warehouseSection = manager.findByPrimaryKey(key);			
		} catch (Exception e) {
			WarehouseSectionDataBean bean = new WarehouseSectionDataBean();
			bean.setApplicationId(applicationId);
			bean.setDBLevel(dbLevel);
			bean.setAction(action);
			bean.setSection(section);
			// A new row gets empty strings, not nulls, for its description and command.
			bean.setSectionDescription("");
			bean.setCommand("");
			warehouseSection = manager.create(bean);			
		}
		return warehouseSection;
	}	
	
	
	/**
	 * Deletes all sections and section file names of an application (all dblevels).
	 */
	public static void deleteSections(String applicationId) throws Exception {
		
		// Section rows are deleted before section file name rows. The condition has no level term,
		// so rows of every dBLevel for the application go.
		WarehouseSectionManagerFactory.getInstance().generalDelete("applicationId='"+escape(applicationId)+"'");

		WarehouseSectionFileNameManagerFactory.getInstance().generalDelete("applicationId='"+escape(applicationId)+"'");

	}


	public static void deleteSections(String applicationId, String dbLevel) throws Exception {

		
		// Same as the one-argument version, but the condition also matches dBLevel, so other
		// levels of the application are kept.
		WarehouseSectionManagerFactory.getInstance().generalDelete("applicationId='"+escape(applicationId)+"' AND "+"dBLevel"+"='"+escape(dbLevel)+"'");

		WarehouseSectionFileNameManagerFactory.getInstance().generalDelete("applicationId='"+escape(applicationId)+"' AND "+"dBLevel"+"='"+escape(dbLevel)+"'");
		
	}

	/**
	 * Copies every section and section file name row of dbLevelFrom to dbLevelTo. Sections are
	 * written first. An exception from create stops the copy with the rows before it already
	 * written.
	 */
	public static void copySections(String applicationId, String dbLevelFrom, String dbLevelTo) throws Exception {

		//Add new sections
		WarehouseSectionManager warehouseSectionManager = WarehouseSectionManagerFactory.getInstance();
		WarehouseSectionDataBean warehouseSectionBean = null;
		Iterator<?> warehouseSections = findAll(applicationId, dbLevelFrom).iterator();
		while(warehouseSections.hasNext()) {
			// The bean keeps all fields of the source row, and only its level is changed before it
			// is created as a new row.
			warehouseSectionBean = ((WarehouseSection)warehouseSections.next()).getWarehouseSectionDataBean();
			warehouseSectionBean.setDBLevel(dbLevelTo);
			warehouseSectionManager.create(warehouseSectionBean);
		}

		//Add new sectionfilenames
		WarehouseSectionFileNameManager warehouseSectionFileNameManager = WarehouseSectionFileNameManagerFactory.getInstance();
		WarehouseSectionFileNameDataBean warehouseSectionFileNameBean = null;
		// Builds the condition without the SELECT part, because QueryFactory.create takes the
		// class and only the filter, unlike the free query in findAll.
		StringBuilder sb = new StringBuilder();
		sb.append("applicationId").append("='").append(escape(applicationId)).append("' AND ");
		sb.append("dBLevel").append("='").append(escape(dbLevelFrom)).append("'");					
		Iterator<?> warehouseSectionFileNames = warehouseSectionFileNameManager.getCollection(QueryFactory.create(WarehouseSectionFileName.class, sb.toString())).iterator();
		while(warehouseSectionFileNames.hasNext()) {
			warehouseSectionFileNameBean = ((WarehouseSectionFileName)warehouseSectionFileNames.next()).getWarehouseSectionFileNameDataBean();
			warehouseSectionFileNameBean.setDBLevel(dbLevelTo);
			warehouseSectionFileNameManager.create(warehouseSectionFileNameBean);
		}
		
	}

	// Doubles single quotes so a value cannot end the SQL string literal
	private static String escape(String value) {
		return value == null ? null : value.replace("'", "''");
	}
	
}
