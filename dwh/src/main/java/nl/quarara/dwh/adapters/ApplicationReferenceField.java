/*
 * Configures a lookup field over all applications that shows id, short name and description and
 * returns the id.
 */
package nl.quarara.dwh.adapters;

import nl.quarara.dwh.db.ApplicationManagerFactory;
import nl.quarara.esp.uiobjects.ODBQueryReferenceField;

/**
 * Lookup field over the applications; the value is the application id.
 */
public class ApplicationReferenceField extends ODBQueryReferenceField {

	private static final long serialVersionUID = -1764503913327105422L;

	public ApplicationReferenceField(final String label) throws Exception {
		super(ApplicationManagerFactory.getInstance());
		setLanguageCode(label);
		setName(getClass().getName());
		setTableFields(new String[] { "id", "descriptionShort", "description" });
		setTableHeaderLabels(new String[] { "Label.id", "Label.Application", "Label.description" });
		setValueField("id");
		setDescriptionField("description");
		setTableKeys(new String[] { "id" });
		setTableHeaderSizes(new short[] { 40, 100, 200 });
		// Input is limited to three characters.
		setLength(3);
		setMaxLength(3);
	}
}
