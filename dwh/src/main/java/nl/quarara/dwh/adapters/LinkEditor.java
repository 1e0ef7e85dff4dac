package nl.quarara.dwh.adapters;

import nl.quarara.dwh.LibraryHelper;
import nl.quarara.dwh.LoginHelper;
import nl.quarara.dwh.db.Application;
import nl.quarara.dwh.db.LinkDataBean;
import nl.quarara.dwh.db.LinkManager;
import nl.quarara.dwh.ui.LibraryField;
import nl.quarara.esp.uiobjects.Panel;
import nl.quarara.esp.uiobjects.UIObject;
import nl.quarara.esp.uiobjects.UserErrorMessage;
import nl.quarara.esp.util.DefaultEditor;

/**
 * Editor for the links of one application to its data libraries. The SQL Server database name is
 * only shown when the copy to SQL Server is on; it is then the only thing an edit changes.
 */
public class LinkEditor extends DefaultEditor {
	private static final long serialVersionUID = 1L;

	private LinkManager manager;

	private Application application;

	private LoginHelper loginHelper;

	private boolean copyToSqlServer;

	private LibraryField datalib;

	public LinkEditor(final LinkManager manager, final Application application, final LoginHelper loginHelper,
			final boolean copyToSqlServer) throws Exception {
		super(manager);
		this.manager = manager;
		this.application = application;
		this.loginHelper = loginHelper;
		this.copyToSqlServer = copyToSqlServer;
		datalib = new LibraryField(application, loginHelper, true);
		datalib.setName("datalib");
		datalib.setMandatory(true);
	}

	@Override
	protected UIObject getScreenForCreate() throws Exception {
		// Resets every input to its default.
		super.getScreenForCreate();
		datalib.setValue("");
		datalib.setDescription("");
		final Panel panel = new Panel();
		panel.addUIObject(datalib);
		if (copyToSqlServer) {
			panel.addUIObject(getInputComponent("datalibSql"));
		}
		return panel;
	}

	public Object getCreatedObject(final UIObject createScreen) throws Exception {
		final String library = datalib.getValue().trim();
		if (!LibraryHelper.exists(loginHelper.getAs400(), library)) {
			datalib.setInvalidTag();
			throw new UserErrorMessage("library_does_not_exist");
		}
		final LinkDataBean bean = new LinkDataBean();
		super.updateObject(bean, createScreen);
		bean.setApplicationId(application.getId());
		bean.setDatalib(library);
		return manager.create(bean);
	}
}
