/*
 * Shows an application settings screen built around the property table returned by
 * Constants.getProperties. The constructor builds the panel and the OK and Exit buttons once. OK
 * writes that same table back through Constants.setProperties and then ends the process through
 * finish. Exit calls finish directly.
 */
package nl.quarara.dwh.adapters;

import java.util.Hashtable;

import nl.quarara.dwh.Constants;
import nl.quarara.dwh.ui.ApplicationSettingsPanel;
import nl.quarara.esp.adapter.Adapter;
import nl.quarara.esp.dataobject.DataObject;
import nl.quarara.esp.uiobjects.Action;
import nl.quarara.esp.uiobjects.FloatBar;
import nl.quarara.esp.uiobjects.Header;

public class ApplicationSettingAdapter extends Adapter {

	private static final long serialVersionUID = -5983137869908036165L;

	//User interface
	private FloatBar buttonBar = new FloatBar();
	private Hashtable applicationSettings;
	private ApplicationSettingsPanel applicationSettingsPanel;

	public ApplicationSettingAdapter(nl.quarara.esp.dataobject.DataObject dataObject) throws Exception {
		super(dataObject);
		setSingleton(true);
		// The field and the panel hold the same Hashtable, so save stores whatever that object
		// contains when OK is pressed.
		applicationSettingsPanel = new ApplicationSettingsPanel(applicationSettings = Constants.getProperties());
		
		// The action names the adapter method as the string "save", so renaming save means
		// changing this string too.
		Action action = new Action("Button.OK", this, "save");
		action.setDefault(true);
		// Validation is enabled only on OK, so Exit can leave without valid input.
		action.setValidationEnabled(true);
		buttonBar.addAction(action);
		buttonBar.addAction(new Action("Button.Exit", this, "finish"));
	}

	/** Show the settings screen */
	public DataObject main(DataObject dataObject) throws Exception {
		clearScreen(true, false, true);
		dataObject.addUIObject(new Header("settings", "screen_name"));
		dataObject.addUIObject(applicationSettingsPanel);
		dataObject.addUIObject(buttonBar);
		return dataObject;
	}
	
	public DataObject save(DataObject dataObject) throws Exception {
		Constants.setProperties(applicationSettings);

		return finish(dataObject);
	}

	public String getDescription() {
		return translate(getShortDescription());
	}

	public String getShortDescription() {
		return "settings";
	}

	public String getProcessIconUrl() {
		return "cog.png";
	}

}
