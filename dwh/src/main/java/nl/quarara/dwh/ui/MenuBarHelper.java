/*
 * Builds the main menu bar for a session: maintenance, admin, system files and help menus, plus a
 * logoff action. Most items name an adapter class or a process start page, together with the
 * method to run when the item is chosen. The export item is added only when the AS400 passes
 * GeneralHelper's development-machine check, so a live connection is needed before anything is
 * built.
 */
package nl.quarara.dwh.ui;

import com.ibm.as400.access.AS400;

import nl.quarara.dwh.adapters.AboutAdapter;
import nl.quarara.dwh.adapters.ApplicationProcess;
import nl.quarara.dwh.adapters.ApplicationSettingAdapter;
import nl.quarara.dwh.adapters.ExportProcess;
import nl.quarara.dwh.adapters.ImportProcess;
import nl.quarara.dwh.adapters.JobLogAdapter;
import nl.quarara.dwh.adapters.LinkProcess;
import nl.quarara.dwh.adapters.WarehouseProcess;
import nl.quarara.dwh.adapters.LogFileAdapter;
import nl.quarara.esp.dataobject.DataObject;
import nl.quarara.esp.servlet.ESPUserContext;
import nl.quarara.esp.session.ActiveUserAdapter;
import nl.quarara.esp.uiobjects.Action;
import nl.quarara.esp.uiobjects.ApplicationUpdateAction;
import nl.quarara.esp.uiobjects.LinkAction;
import nl.quarara.esp.uiobjects.LogoffActionWithConfirmation;
import nl.quarara.esp.uiobjects.Menu;
import nl.quarara.esp.uiobjects.MenuBar;

abstract public class MenuBarHelper
{
	public static MenuBar getMenuBar(AS400 as400, DataObject dataObject) throws Exception
	{
		// This check runs first. If the system value cannot be read, the exception leaves this
		// method and no menu bar is returned.
		boolean isDevelopmentMachine = GeneralHelper.isDevelopmentMachine(as400);
		MenuBar menuBar = new MenuBar();

		Menu menu = new Menu("Menu.Maintenance");
		menu.setIcon("computer_edit.png");
		menuBar.addMenu(menu);

		menu.addMenuItem(new Action("MenuItem.Applications").setAdapter(ApplicationProcess.getStartPage()).setMethod("show").setIcon("application.png"));
		menu.addMenuItem(new Action("MenuItem.Warehouses").setAdapter(WarehouseProcess.getStartPage()).setMethod("show").setIcon("server_database.png"));
		menu.addMenuItem(new Action("MenuItem.Links").setAdapter(LinkProcess.getStartPage()).setMethod("show").setIcon("connect.png"));
		menu.addMenuItem(new Action("MenuItem.Settings").setAdapter(ApplicationSettingAdapter.class.getName()).setMethod("main").setIcon("cog.png"));

		// One variable is reused for every menu. Each menu is added to the bar before its items,
		// except help, which is added last.
		menu = new Menu("Menu.Admin");
		menu.setIcon("cog.png");
		menuBar.addMenu(menu);

		menu.addMenuItem(new ApplicationUpdateAction().setIcon("bug_go.png"));
		menu.addMenuItem(new Action("MenuItem.ActiveUsers", ActiveUserAdapter.class, "show").setIcon("group.png"));

		menu = new Menu("Menu.SystemFiles");
		menu.setIcon("sum.png");
		menuBar.addMenu(menu);

		menu.addMenuItem(new Action("MenuItem.Import").setAdapter(ImportProcess.getStartPage()).setMethod("show").setIcon("database_upload.png"));
		if (isDevelopmentMachine)
			menu.addMenuItem(new Action("MenuItem.Export").setAdapter(ExportProcess.getStartPage()).setMethod("show").setIcon("database_download.png"));


		menu = new Menu("help");
		menu.setIcon("information.png");
		// The help path embeds the user's locale; a locale of nl gives
		// help/nl/Warehouse/index.html.
		menu.addMenuItem(new LinkAction("MenuItem.Help", "help/" + ESPUserContext.getLocale() + "/Warehouse/index.html").setIcon("help.png"));
		menu.addMenuItem(new Action("Title.LogFiles").setAdapter(LogFileAdapter.class.getName()).setMethod("show").setIcon("report.png"));
		menu.addMenuItem(new Action("joblog").setAdapter(JobLogAdapter.class.getName()).setMethod("main").setIcon("application_xp_terminal.png"));
		menu.addMenuItem(new Action("MenuItem.About", AboutAdapter.class).setIcon("information.png"));
		menuBar.addMenu(menu);

		// The flag is true when a SingleSigOn session attribute is present.
		menuBar.addAction(new LogoffActionWithConfirmation("logoff", dataObject.getSessionAttribute("SingleSigOn") != null));

		return menuBar;
	}
}
