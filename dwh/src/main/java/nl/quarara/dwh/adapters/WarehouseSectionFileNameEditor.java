/*
 * Create screen and create logic for the file names of one section. The screen offers the file
 * name, made mandatory, its description and the append flag. The created bean copies application,
 * DB level, action and section from the section given to the constructor before the manager stores
 * it.
 */
package nl.quarara.dwh.adapters;

import nl.quarara.dwh.db.WarehouseSection;
import nl.quarara.dwh.db.WarehouseSectionFileNameDataBean;
import nl.quarara.dwh.db.WarehouseSectionFileNameManager;
import nl.quarara.esp.uiobjects.Panel;
import nl.quarara.esp.uiobjects.UIObject;
import nl.quarara.esp.util.DefaultEditor;

/**
 * Editor for the file names of one warehouse section.
 */
public class WarehouseSectionFileNameEditor extends DefaultEditor {
	private static final long serialVersionUID = 1L;

	private WarehouseSectionFileNameManager manager;

	private WarehouseSection section;

	public WarehouseSectionFileNameEditor(final WarehouseSectionFileNameManager manager, final WarehouseSection section)
			throws Exception {
		super(manager);
		this.manager = manager;
		this.section = section;
	}

	@Override
	protected UIObject getScreenForCreate() throws Exception {
		// Resets every input to its default.
		super.getScreenForCreate();
		getInputComponent("fileName").setMandatory(true);
		final Panel panel = new Panel();
		panel.addUIObject(getInputComponent("fileName"));
		panel.addUIObject(getInputComponent("fileDescription"));
		panel.addUIObject(getInputComponent("appendData"));
		return panel;
	}

	public Object getCreatedObject(final UIObject createScreen) throws Exception {
		final WarehouseSectionFileNameDataBean bean = new WarehouseSectionFileNameDataBean();
		super.updateObject(bean, createScreen);
		// The four section keys come from the section, not from the screen, so a new file name
		// always belongs to this section.
		bean.setApplicationId(section.getApplicationId());
		bean.setDBLevel(section.getDBLevel());
		bean.setAction(section.getAction());
		bean.setSection(section.getSection());
		// File names are stored trimmed and upper-case, so " sales " becomes "SALES" whatever the
		// user typed.
		bean.setFileName(bean.getFileName().trim().toUpperCase());
		return manager.create(bean);
	}
}
