/*
 * Sets up a lookup field over the schedule header manager. The table shows schedule id and
 * description, the id is stored as the value and the description is shown beside it.
 */
package nl.quarara.dwh.adapters;

import nl.quarara.dwh.db.ScheduleHeaderManagerFactory;
import nl.quarara.esp.uiobjects.ODBQueryReferenceField;

/**
 * Lookup field over the schedules; the value is the schedule id.
 */
public class ScheduleHeaderReferenceField extends ODBQueryReferenceField {

	private static final long serialVersionUID = -6216350795006843185L;

	public ScheduleHeaderReferenceField(final String label) throws Exception {
		super(ScheduleHeaderManagerFactory.getInstance());
		setLanguageCode(label);
		setName(getClass().getName());
		setTableFields(new String[] { "scheduleId", "description" });
		setTableHeaderLabels(new String[] { "Id", "Label.description" });
		setValueField("scheduleId");
		setDescriptionField("description");
		setTableKeys(new String[] { "scheduleId" });
		setSelectableOnly(true);
		setTableHeaderSizes(new short[] { 40, 300 });
		// Input is capped at five characters, the same as the displayed length.
		setLength(5);
		setMaxLength(5);
	}
}
