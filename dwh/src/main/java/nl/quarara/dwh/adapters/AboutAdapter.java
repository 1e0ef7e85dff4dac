/*
 * Builds a one-screen about page with a header, the application name, and the version with any fix
 * suffix. It has a bar holding only the finish action.
 */
package nl.quarara.dwh.adapters;

import nl.quarara.dwh.FixVersion;
import nl.quarara.esp.adapter.Adapter;
import nl.quarara.esp.dataobject.DataObject;
import nl.quarara.esp.uiobjects.FloatBar;
import nl.quarara.esp.uiobjects.Header;
import nl.quarara.esp.uiobjects.Label;

/**
 * Shows the name and version of the application.
 */
public class AboutAdapter extends Adapter {
	private static final long serialVersionUID = 2326617405407389180L;

	public static final String NAME = "Example Vendor: Datawarehouse Manager";

	public static final String VERSION = "2025.01.000";

	public AboutAdapter(DataObject dataObject) throws Exception {
		super(dataObject);
		// Marked as a singleton to the ESP adapter framework.
		setSingleton(true);
	}

	public DataObject show(DataObject dataObject) throws Exception {
		clearScreen(true, false, true);
		dataObject.addUIObject(new Header("MenuItem.About", "screen_name"));
		dataObject.addUIObject(new Label(NAME));
		String fix = FixVersion.getFixVersion();
		// The fix version is appended only when it is non-empty. For example, "Version
		// 2025.01.000" becomes "Version 2025.01.000 F1" when the fix version is "F1".
		dataObject.addUIObject(new Label(translate("Label.version") + " " + VERSION + (fix.length() > 0 ? " " + fix : "")));
		FloatBar fb = new FloatBar();
		fb.addAction(finish);
		dataObject.addUIObject(fb);
		return dataObject;
	}

	/**
	 * The description is the translated short description key.
	 */
	public String getDescription() {
		return translate(getShortDescription());
	}

	public String getShortDescription() {
		return "MenuItem.About";
	}

	public String getProcessIconUrl() {
		return "information.png";
	}
}
