/*
 * Builds a settings panel with two input fields. Each field takes its start value from an
 * ApplicationSettings store and writes every change straight back to it. The Map constructor
 * adapts a plain map into such a store, and the main constructor adds an optional header and the
 * field group.
 */
package nl.quarara.dwh.ui;

import java.util.Map;

import nl.quarara.esp.event.EventListener;
import nl.quarara.esp.uiobjects.Field;
import nl.quarara.esp.uiobjects.FieldGroup;
import nl.quarara.esp.uiobjects.Header;
import nl.quarara.esp.uiobjects.InputComponent;
import nl.quarara.esp.uiobjects.Panel;
import nl.quarara.esp.uiobjects.UIObject;

public class ApplicationSettingsPanel extends Panel
{
	private static final long serialVersionUID = 1622398663740429185L;

	private ApplicationSettings applicationSettings;

	private Field start;
	private Field startExtra;

	public ApplicationSettingsPanel(final Map settings) throws Exception
	{
		this("Settings", new ApplicationSettings() {
			private static final long serialVersionUID = -7630892858850759557L;
			public String getValue(String key){
		        // A non-string map value is shown through String.valueOf, and a missing key gives
		        // null, so the field stays empty.
		        Object value = settings.get(key);
		        return value == null ? null : String.valueOf(value);
			}
			public void setValue(String key, String value){
				settings.put(key, value);
			}
		});
	}

	public ApplicationSettingsPanel(String headerLabel, ApplicationSettings applicationSettings) throws Exception
	{
		this.applicationSettings = applicationSettings;

		// A null, empty or blank label adds no header.
		if (headerLabel != null && headerLabel.trim().length() > 0)
			addUIObject(new Header(headerLabel, "screen_name"));

		addUIObject(createLoginFieldGroup());
	}

	private FieldGroup createLoginFieldGroup() throws Exception
	{
		FieldGroup loginFieldGroup = new FieldGroup("login");

		start = new Field("Start_library");
		start.setName("STARTDataLibrary");
		loginFieldGroup.add(start);
		// initialize must run after setName, because both the stored-value lookup and the change
		// listener use the field's name as the key.
		initialize(start);

		startExtra = new Field("Start_extra");
		startExtra.setName("STARTExtra");
		loginFieldGroup.add(startExtra);
		initialize(startExtra);

		return loginFieldGroup;
	}

	private void initialize(InputComponent inputComponent)
	{
		String value = applicationSettings.getValue(inputComponent.getName());
		// A blank stored value is not applied, so the field keeps its default.
		if (value != null && value.trim().length() > 0)
			inputComponent.setValueAsString(value);

		inputComponent.addOnChangeListener(new EventListener()
		{
			private static final long serialVersionUID = 1L;
			public void event(UIObject object, String type) throws Exception
			{
				// Writes back whatever getValue returns on every change, with the field name as
				// the key.
				applicationSettings.setValue(object.getName(), ((InputComponent)object).getValue());
			}
		});
	}
}
