/*
 * Edits applications in a DefaultEditor. The create screen adds a mandatory id, while the update
 * screen shows the same inputs without it. Creation goes through ApplicationBO.create, after which
 * the screen values are copied onto the new application. Deletion is allowed only without DB
 * levels and also removes the application's warehouse sections.
 */
package nl.quarara.dwh.adapters;

import nl.quarara.dwh.boadapters.ApplicationBO;
import nl.quarara.dwh.boadapters.WarehouseSectionBO;
import nl.quarara.dwh.db.Application;
import nl.quarara.dwh.db.ApplicationDataBean;
import nl.quarara.dwh.db.ApplicationManager;
import nl.quarara.esp.uiobjects.Panel;
import nl.quarara.esp.uiobjects.UIObject;
import nl.quarara.esp.uiobjects.UserErrorMessage;
import nl.quarara.esp.util.DefaultEditor;

/**
 * Editor for the applications. An application with DB levels cannot be deleted. Off a development
 * machine the licence fields of an application with a licence check are read-only.
 */
public class ApplicationEditor extends DefaultEditor {
	private static final long serialVersionUID = 1L;

	/**
	 * The order matters: entries from index 2 on (licenceCheck, licenceApplication, licenceModule,
	 * centralLibrary) are the ones made read-only.
	 */
	private static final String[] NAMES = { "description", "descriptionShort", "licenceCheck", "licenceApplication",
			"licenceModule", "centralLibrary" };

	private final boolean isDevelopmentMachine;

	public ApplicationEditor(final ApplicationManager manager, final boolean isDevelopmentMachine) throws Exception {
		super(manager);
		this.isDevelopmentMachine = isDevelopmentMachine;
	}

	@Override
	protected UIObject getScreenForCreate() throws Exception {
		// Resets every input to its default.
		super.getScreenForCreate();
		// The id is mandatory and shown only when creating; the update screen leaves it out, so an
		// id cannot be changed.
		getInputComponent("id").setMandatory(true);
		final Panel panel = new Panel();
		panel.addUIObject(getInputComponent("id"));
		return addInputs(panel, false);
	}

	@Override
	protected UIObject getScreenForUpdate(final Object object) throws Exception {
		super.getScreenForUpdate(object);
		// As WarehouseAdapter's canManage: the licence fields decide which licence is checked.
		return addInputs(new Panel(), !isDevelopmentMachine && ((Application) object).getLicenceCheck());
	}

	private Panel addInputs(final Panel panel, final boolean licenceReadOnly) throws Exception {
		getInputComponent("description").setMandatory(true);
		getInputComponent("descriptionShort").setMandatory(true);
		for (int i = 0; i < NAMES.length; i++) {
			// Read-only is set on every pass, both true and false, because the same input
			// components are reused between create and update screens.
			getInputComponent(NAMES[i]).setReadOnly(licenceReadOnly && i >= 2);
			panel.addUIObject(getInputComponent(NAMES[i]));
		}
		return panel;
	}

	public Object getCreatedObject(final UIObject createScreen) throws Exception {
		// ApplicationBO.create returns the application and an error text. The id is trimmed and
		// upper-cased first, so " abc" becomes "ABC".
		final Object[] result = ApplicationBO.create(getInputComponent("id").getValue().trim().toUpperCase(),
				getInputComponent("description").getValue());
		if (result[1] != null) {
			throw new UserErrorMessage((String) result[1]);
		}
		final Application application = (Application) result[0];
		final ApplicationDataBean bean = application.getDataBean();
		// The other screen values are copied into the bean, then the created id is put back before
		// the update so the stored id stays the created one.
		super.updateObject(bean, createScreen);
		bean.setId(application.getId());
		application.update(bean);
		return application;
	}

	/**
	 * An application that still has DB levels cannot be deleted.
	 */
	public boolean allowDelete(final Object object) throws Exception {
		return !ApplicationBO.hasDBLevels((Application) object);
	}

	@Override
	public void deleteObject(final Object object) throws Exception {
		final Application application = (Application) object;
		final String error = ApplicationBO.delete(application);
		if (error != null) {
			throw new UserErrorMessage(error);
		}
		WarehouseSectionBO.deleteSections(application.getId());
	}
}
