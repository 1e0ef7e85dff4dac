/*
 * An action that opens a window with one field per variable name of a section. execute fills the
 * fields list that save later reads. OK calls save, which writes each field through findOrCreate
 * and hides the window; Cancel only hides it. Both nested actions use the window field that
 * execute sets, so execute must run first.
 */
package nl.quarara.dwh.adapters;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import nl.quarara.dwh.boadapters.VariableBO;
import nl.quarara.dwh.db.VariableDefinition;
import nl.quarara.dwh.db.VariableValue;
import nl.quarara.dwh.db.VariableValueManager;
import nl.quarara.dwh.db.VariableValueManagerFactory;
import nl.quarara.dwh.db.VariableValuePK;
import nl.quarara.dwh.db.WarehouseSection;
import nl.quarara.esp.dataobject.DataObject;
import nl.quarara.esp.uiobjects.Action;
import nl.quarara.esp.uiobjects.CollectionTable;
import nl.quarara.esp.uiobjects.Field;
import nl.quarara.esp.uiobjects.FloatBar;
import nl.quarara.esp.uiobjects.Panel;
import nl.quarara.esp.uiobjects.Window;
import nl.quarara.jsql.exception.FinderException;

/**
 * Opens a window with the values of a section's variables for one schedule, warehouse library and
 * data library; OK stores them and has the table (its status images) shown anew.
 */
public class VariableValueButton extends Action {
	private static final long serialVersionUID = 6853062381497437914L;

	private WarehouseSection section;
	private int scheduleId;
	private String dwhLib;
	private String dataLib;
	private CollectionTable table;
	/**
	 * Filled by execute and read by save; it is cleared on each execute so a reopened window does
	 * not keep fields from the previous one.
	 */
	private ArrayList<Field> fields = new ArrayList<Field>();
	private Window window;

	public VariableValueButton(final WarehouseSection section, final int scheduleId, final String dwhLib,
			final String dataLib, final CollectionTable table) throws Exception {
		super("Label.Variables");
		this.section = section;
		this.scheduleId = scheduleId;
		this.dwhLib = dwhLib;
		this.dataLib = dataLib;
		this.table = table;
	}

	/** Shows the window; each field holds the stored value, else the definition's default. */
	public boolean execute(final DataObject dataObject) throws Exception {
		// Definitions are indexed by variable id so each section variable can find its label,
		// length, mandatory flag and default.
		final HashMap<String, VariableDefinition> definitions = new HashMap<String, VariableDefinition>();
		for (final Iterator<?> i = VariableBO.findAllDefinitions(section.getApplicationId()).iterator(); i.hasNext();) {
			final VariableDefinition definition = (VariableDefinition) i.next();
			definitions.put(definition.getVariableId(), definition);
		}
		final VariableValueManager manager = VariableValueManagerFactory.getInstance();
		final Panel panel = new Panel();
		fields.clear();
		for (final String name : section.getVariableNames(false)) {
			final VariableDefinition definition = definitions.get(name);
			// A variable without a definition still gets a field, labelled with its own name,
			// starting empty and with no length or mandatory rule.
			final Field field = new Field(definition == null ? name : definition.getDescription());
			field.setName(name);
			String value = definition == null ? "" : definition.getDefaultValue();
			if (definition != null) {
				field.setMaxLength(definition.getLength());
				field.setMandatory(definition.getMandatory());
			}
			try {
				// A stored value overrides the default set above, even when the stored value is
				// empty.
				value = manager.findByPrimaryKey(getKey(name)).getValue();
			} catch (final FinderException e) {
				// no value stored yet
			}
			field.setValue(value);
			fields.add(field);
			panel.addUIObject(field);
		}
		final Action ok = new Action("Button.OK") {
			private static final long serialVersionUID = 1L;

			public boolean execute(final DataObject dataObject) throws Exception {
				save();
				return true;
			}
		};
		// Only OK turns validation on; Cancel does not.
		ok.setValidationEnabled(true);
		final Action cancel = new Action("Button.Cancel") {
			private static final long serialVersionUID = 1L;

			public boolean execute(final DataObject dataObject) throws Exception {
				window.setHidden(true);
				return true;
			}
		};
		final FloatBar fb = new FloatBar();
		fb.addAction(ok);
		fb.addAction(cancel);
		window = new Window();
		window.setLabel("Label.Variables");
		window.add(panel);
		window.add(fb);
		dataObject.addUIObject(window);
		return true;
	}

	private void save() throws Exception {
		final VariableValueManager manager = VariableValueManagerFactory.getInstance();
		for (final Field field : fields) {
			// Each field gets a row when saved, and a missing row is created, so after OK every
			// shown variable has a stored value.
			final VariableValue value = manager.findOrCreate(getKey(field.getName()));
			value.setValue(field.getValue());
		}
		window.setHidden(true);
		// This runs after all values are stored, so the table shown anew sees them.
		table.setModified();
	}

	/**
	 * execute reads with this same five-part key and save writes with it, so a saved value is the
	 * one shown when the window opens again.
	 */
	private VariableValuePK getKey(final String variableId) throws Exception {
		final VariableValuePK key = new VariableValuePK();
		key.setScheduleId(scheduleId);
		key.setApplicationId(section.getApplicationId());
		key.setVariableId(variableId);
		key.setWarehouseLib(dwhLib);
		key.setDatalib(dataLib);
		return key;
	}
}
