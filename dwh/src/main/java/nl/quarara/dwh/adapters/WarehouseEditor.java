/*
 * Create, update and delete for the warehouses of one application, with every shown input
 * mandatory. getScreenForCreate sets highestDBLevel and copySections, and getCreatedObject reads
 * them, so the create screen must be built before a create. Creating stores the warehouse, then
 * its level row, then optionally the copied sections. Updating refreshes the level row's
 * description. Deleting removes the sections and the level row before the warehouse itself.
 */
package nl.quarara.dwh.adapters;

import nl.quarara.dwh.LoginHelper;
import nl.quarara.dwh.boadapters.WarehouseBO;
import nl.quarara.dwh.boadapters.WarehouseSectionBO;
import nl.quarara.dwh.db.Application;
import nl.quarara.dwh.db.ApplicationDBLevelManagerFactory;
import nl.quarara.dwh.db.ApplicationDBLevelPK;
import nl.quarara.dwh.db.Warehouse;
import nl.quarara.dwh.db.WarehouseDataBean;
import nl.quarara.dwh.db.WarehouseManager;
import nl.quarara.dwh.ui.ApplicationDBLevelTransformer;
import nl.quarara.dwh.ui.LibraryField;
import nl.quarara.esp.language.LanguageHelper;
import nl.quarara.esp.uiobjects.CheckBox;
import nl.quarara.esp.uiobjects.InputComponent;
import nl.quarara.esp.uiobjects.Panel;
import nl.quarara.esp.uiobjects.ReferenceField;
import nl.quarara.esp.uiobjects.UIObject;
import nl.quarara.esp.util.DefaultEditor;
import nl.quarara.vegas.meta.AttributeMeta;

/**
 * Editor for the warehouses (one per DB level) of one application. A new level can start with a
 * copy of the sections of the highest existing level; the application's ApplicationDBLevel row
 * follows each warehouse (created, described, deleted with it).
 */
public class WarehouseEditor extends DefaultEditor {
	private static final long serialVersionUID = 1L;

	private WarehouseManager manager;

	private Application application;

	private LoginHelper loginHelper;

	private CheckBox copySections;

	/**
	 * The level read when the create screen was built; an empty string means no level was found.
	 */
	private String highestDBLevel;

	public WarehouseEditor(final WarehouseManager manager, final Application application, final LoginHelper loginHelper)
			throws Exception {
		super(manager);
		this.manager = manager;
		this.application = application;
		this.loginHelper = loginHelper;
	}

	@Override
	protected InputComponent getNewInputComponent(final AttributeMeta am) throws Exception {
		// Every input shown is mandatory; the library gets the warehouse library field.
		final InputComponent cmp = "library".equals(am.getName()) ? new LibraryField(null, loginHelper, false)
				: super.getNewInputComponent(am);
		cmp.setMandatory(true);
		return cmp;
	}

	@Override
	protected UIObject getScreenForCreate() throws Exception {
		// Resets every input to its default.
		super.getScreenForCreate();
		// Only the first element of the returned array is used as the level.
		highestDBLevel = WarehouseBO.getHighestDBLevelFor(application.getId())[0];
		copySections = new CheckBox(LanguageHelper.getString("Label.CopySectionsFrom") + " "
				+ new ApplicationDBLevelTransformer().transform(highestDBLevel));
		// With no existing level the box is hidden and unchecked, so no copy can be asked for;
		// otherwise it starts checked.
		copySections.setValue(highestDBLevel.length() > 0);
		copySections.setHidden(highestDBLevel.length() == 0);
		final Panel panel = new Panel();
		panel.addUIObject(getInputComponent("dBLevel"));
		panel.addUIObject(getInputComponent("description"));
		panel.addUIObject(getInputComponent("library"));
		panel.addUIObject(copySections);
		return panel;
	}

	@Override
	protected UIObject getScreenForUpdate(final Object object) throws Exception {
		super.getScreenForUpdate(object);
		// The DB level names the ApplicationDBLevel row, so it is shown read-only and only
		// description and library can be edited.
		final ReferenceField dbLevel = new ReferenceField("Label.d-b-level");
		dbLevel.setReadonly(true);
		dbLevel.setValue((String) new ApplicationDBLevelTransformer().transform(((Warehouse) object).getDBLevel()));
		final Panel panel = new Panel();
		panel.addUIObject(dbLevel);
		panel.addUIObject(getInputComponent("description"));
		panel.addUIObject(getInputComponent("library"));
		return panel;
	}

	public Object getCreatedObject(final UIObject createScreen) throws Exception {
		final WarehouseDataBean bean = new WarehouseDataBean();
		super.updateObject(bean, createScreen);
		bean.setApplicationId(application.getId());
		bean.setDBLevel(bean.getDBLevel().trim());
		// The library is stored trimmed and upper-case, so " dwhlib " becomes "DWHLIB".
		bean.setLibrary(bean.getLibrary().trim().toUpperCase());
		bean.setVersion(0);
		final Warehouse warehouse = manager.create(bean);
		keepDBLevel(warehouse);
		// No copy is made when the new level equals the highest one, since that would copy a level
		// onto itself.
		if (copySections.isChecked() && !highestDBLevel.equals(warehouse.getDBLevel())) {
			// Sections left at the new level are replaced by those of the highest level.
			WarehouseSectionBO.deleteSections(application.getId(), warehouse.getDBLevel());
			WarehouseSectionBO.copySections(application.getId(), highestDBLevel, warehouse.getDBLevel());
		}
		return warehouse;
	}

	@Override
	public Object getUpdatedObject(final UIObject updateScreen) throws Exception {
		final Warehouse warehouse = (Warehouse) super.getUpdatedObject(updateScreen);
		// A changed description reaches the level row too, and findOrCreate restores the row if it
		// is missing.
		keepDBLevel(warehouse);
		return warehouse;
	}

	@Override
	public void deleteObject(final Object object) throws Exception {
		final Warehouse warehouse = (Warehouse) object;
		// The sections of the level go with the warehouse, so a later warehouse at the same level
		// starts without sections unless it copies them.
		WarehouseSectionBO.deleteSections(warehouse.getApplicationId(), warehouse.getDBLevel());
		ApplicationDBLevelManagerFactory.getInstance().removeByPrimaryKey(getKey(warehouse));
		super.deleteObject(object);
	}

	/** Creates or describes the application's DB level row of a warehouse. */
	private void keepDBLevel(final Warehouse warehouse) throws Exception {
		ApplicationDBLevelManagerFactory.getInstance().findOrCreate(getKey(warehouse))
				.setDescription(warehouse.getDescription());
	}

	/**
	 * The ApplicationDBLevel key is the application id plus the DB level; keepDBLevel and
	 * deleteObject both use it.
	 */
	private ApplicationDBLevelPK getKey(final Warehouse warehouse) throws Exception {
		final ApplicationDBLevelPK key = new ApplicationDBLevelPK();
		key.setApplicationId(warehouse.getApplicationId());
		key.setDBLevel(warehouse.getDBLevel());
		return key;
	}
}
