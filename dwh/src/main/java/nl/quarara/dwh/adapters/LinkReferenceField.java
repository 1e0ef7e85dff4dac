/*
 * A lookup field for picking a link's datalib, limited by a filter on application and optionally
 * on warehouse. The key fields feed both the filter and the nested validator, which reads them
 * from the enclosing field at validation time, so a later setKeyFields call changes what is
 * validated. Only when a warehouse is given does the validator look the entered datalib up and
 * reject unknown values.
 */
package nl.quarara.dwh.adapters;

import nl.quarara.dwh.boadapters.LinkBO;
import nl.quarara.dwh.db.LinkManagerFactory;
import nl.quarara.dwh.db.LinkPK;
import nl.quarara.esp.uiobjects.ODBQueryReferenceField;
import nl.quarara.esp.uiobjects.UserErrorMessage;
import nl.quarara.vegas.input.Validator;

public class LinkReferenceField extends ODBQueryReferenceField
{

private static final long serialVersionUID = -8754763286124349673L;
private String applicationId;
private int warehouseId;

public LinkReferenceField(
	String labelTag,
	String applicationId, 
	int warehouseId,
	boolean checkLinkable) throws Exception
{
	super(LinkManagerFactory.getInstance());
	addValidator(new LinkValidator(checkLinkable));
	setLabel(labelTag);
	setName(getClass().getName());
	// Also builds the initial filter, so it must run before the field is shown.
	setKeyFields(applicationId, warehouseId);
	setTableFields(new String[]{"datalib", "datalibDescription" });
	setTableHeaderLabels(new String[]{"Label.dataLib", "Label.description"});
	setValueField("datalib");
	setDescriptionField("datalibDescription");
	setTableKeys(new String[]{ "applicationId", "datalib" });
	setTableHeaderSizes(new short[]{ 100,300});
	setLength(10);
	setMaxLength(10);
}

/**
 * Sets the application and warehouse; a warehouseId of -1 filters on the application only.
 */
public void setKeyFields(
	String applicationId,
	int warehouseId) throws Exception
{
	this.applicationId = applicationId;
	this.warehouseId = warehouseId;
	if (warehouseId == -1)
		setFilter("applicationId==" + "'" + applicationId + "'");
	else
		setFilter("applicationId==" + "'" + applicationId + "'" + 
		" AND warehouseId==" + warehouseId);
}

public void validate() throws Exception
{
	super.validate();
	String value = getValue();
	if (value.trim().length() == 0)
		return;
}

public class LinkValidator implements Validator
{
	private static final long serialVersionUID = -4766144414972873668L;

	public LinkValidator(boolean checkLinkable)
	{
	}

	public void validate(String value, String label) throws Exception
	{
		// With warehouseId -1 any value passes this validator.
		if (warehouseId != -1)
		{
			LinkPK key = new LinkPK();
			key.setApplicationId(applicationId);
			key.setDatalib(value);
			// The result array holds the found link at index 0, or null, in which case index 1
			// holds the error text shown to the user.
			Object[] obj = LinkBO.get(key);
			if (obj[0] == null)
			{
				// Marks the field invalid before the error message is thrown.
				setInvalidTag();
				throw new UserErrorMessage((String)obj[1]);
			}
		}
	}
}

}
