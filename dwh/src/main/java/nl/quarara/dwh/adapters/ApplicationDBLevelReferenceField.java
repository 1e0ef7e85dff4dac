/*
 * Configures a lookup field that lists the DB levels filtered to one application. It returns the
 * chosen dBLevel and shows its description.
 */
package nl.quarara.dwh.adapters;

import nl.quarara.dwh.db.Application;
import nl.quarara.dwh.db.ApplicationDBLevelManagerFactory;
import nl.quarara.dwh.ui.ApplicationDBLevelTransformer;
import nl.quarara.esp.uiobjects.ODBQueryReferenceField;
import nl.quarara.esp.util.Transformer;

/**
 * Lookup field over the DB levels of one application; without an application it offers none.
 */
public class ApplicationDBLevelReferenceField extends ODBQueryReferenceField {

	private static final long serialVersionUID = 2880310741562960371L;

	public ApplicationDBLevelReferenceField(final String label, final Application application) throws Exception {
		super(ApplicationDBLevelManagerFactory.getInstance());
		// The filter compares applicationId with the application's id, for example
		// applicationId=='ABC'. A null application gives applicationId=='', which matches only
		// levels with an empty application id.
		setFilter("applicationId=='" + (application == null ? "" : application.getId()) + "'");
		setLanguageCode(label);
		setName(getClass().getName());
		setTableFields(new String[] { "dBLevel", "description" });
		setTableHeaderLabels(new String[] { "Label.d-b-level", "Label.description" });
		setValueField("dBLevel");
		setDescriptionField("description");
		// The rows are keyed by application and level together, because a level is unique only
		// within its application.
		setTableKeys(new String[] { "applicationId", "dBLevel" });
		setTableHeaderSizes(new short[] { 100, 200 });
		// Only the level column is transformed; null leaves the description as stored.
		setTableTransformers(new Transformer[] { new ApplicationDBLevelTransformer(), null });
		setLength(10);
		setMaxLength(10);
	}
}
