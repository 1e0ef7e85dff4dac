/*
 * A reference field for choosing one of a given application's warehouses from a lookup table
 * filtered by that application's id. The constructor configures the lookup columns, keys and field
 * length, and validate rejects a non-blank value that does not resolve to a selected row.
 */
package nl.quarara.dwh.adapters;

import nl.quarara.dwh.db.Application;
import nl.quarara.dwh.db.WarehouseManagerFactory;
import nl.quarara.esp.uiobjects.ODBQueryReferenceField;
import nl.quarara.esp.uiobjects.UserErrorMessage;
import nl.quarara.esp.util.Transformer;

public class WarehouseReferenceField extends ODBQueryReferenceField {
	
    private static final long serialVersionUID = 3663725156103758006L;
    
    private Application application;

    public WarehouseReferenceField(final String label, final Application application) throws Exception {
        super(WarehouseManagerFactory.getInstance());
        this.application = application;
        
        // Limits the lookup to warehouses whose applicationId matches the given application.
        setFilter("applicationId=='" + application.getId() + "'");
        setLanguageCode(label);
        setName(getClass().getName());
        setTableFields(new String[] { "applicationId", "library", "description" });
        setTableHeaderLabels(new String[] { "Label.id", "Label.warehouse", "Label.description" });
        // The field value comes from applicationId while rows are keyed by applicationId and
        // library, and input is limited to 3 characters.
        setValueField("applicationId");
        setDescriptionField("description");
        setTableKeys(new String[] { "applicationId", "library" });
        setTableHeaderSizes(new short[] { 40, 100, 200 });
        setTableTransformers(new Transformer[] { null, null, null });
        setLength(3);
        setMaxLength(3);
    }

    /**
     * A blank value passes after the superclass check, without any lookup. Otherwise a value that
     * is not one of this application's warehouses marks the field invalid, with the user message
     * key_not_found.
     */
    public void validate() throws Exception {

        // The superclass check runs first, so any error it raises comes before the blank test
        // below.
        super.validate();

        if (this.getValue().trim().length() == 0) {
            return;
        }

        if (this.getSelectedObject() == null) {
            this.setInvalidTag();
            throw new UserErrorMessage("key_not_found");
        }
    }
}
