/*
 * Create screen and create and delete rules for variable definitions bound to one application and
 * DB level. The create screen lists the inputs in NAMES order. The created bean takes the
 * application id and a trimmed variable id before the manager stores it. A delete is refused by
 * scanning every section of the application at that level for the variable's name.
 */
package nl.quarara.dwh.adapters;

import java.util.Iterator;

import nl.quarara.dwh.boadapters.WarehouseSectionBO;
import nl.quarara.dwh.db.Application;
import nl.quarara.dwh.db.VariableDefinition;
import nl.quarara.dwh.db.VariableDefinitionDataBean;
import nl.quarara.dwh.db.VariableDefinitionManager;
import nl.quarara.dwh.db.WarehouseSection;
import nl.quarara.esp.uiobjects.Panel;
import nl.quarara.esp.uiobjects.UIObject;
import nl.quarara.esp.util.DefaultEditor;

/**
 * Editor for the variable definitions of one application. A variable used by a section of the
 * DB level being defined cannot be deleted.
 */
public class VariableDefinitionEditor extends DefaultEditor {
	private static final long serialVersionUID = 1L;

	/**
	 * The order of this array is the order of inputs on the create screen, and only these
	 * attributes are shown.
	 */
	private static final String[] NAMES = { "variableId", "description", "type", "length", "mandatory",
			"defaultValue", "tooltip" };

	private VariableDefinitionManager manager;

	private Application application;

	private String dbLevel;

	public VariableDefinitionEditor(final VariableDefinitionManager manager, final Application application,
			final String dbLevel) throws Exception {
		super(manager);
		this.manager = manager;
		this.application = application;
		this.dbLevel = dbLevel;
	}

	@Override
	protected UIObject getScreenForCreate() throws Exception {
		// Resets every input to its default.
		super.getScreenForCreate();
		getInputComponent("variableId").setMandatory(true);
		final Panel panel = new Panel();
		for (int i = 0; i < NAMES.length; i++) {
			panel.addUIObject(getInputComponent(NAMES[i]));
		}
		return panel;
	}

	public Object getCreatedObject(final UIObject createScreen) throws Exception {
		final VariableDefinitionDataBean bean = new VariableDefinitionDataBean();
		super.updateObject(bean, createScreen);
		bean.setApplicationId(application.getId());
		// The stored id carries no leading or trailing spaces typed by the user.
		bean.setVariableId(bean.getVariableId().trim());
		return manager.create(bean);
	}

	public boolean allowDelete(final Object object) throws Exception {
		final String variableId = ((VariableDefinition) object).getVariableId();
		// One matching section is enough to return false; when there are no sections, the delete
		// is allowed.
		final Iterator<?> sections = WarehouseSectionBO.findAll(application.getId(), dbLevel).iterator();
		while (sections.hasNext()) {
			if (((WarehouseSection) sections.next()).getVariableNames(false).contains(variableId)) {
				return false;
			}
		}
		return true;
	}
}
