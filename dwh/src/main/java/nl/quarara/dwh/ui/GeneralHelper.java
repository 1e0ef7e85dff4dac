/*
 * Static helpers for screens. It builds read-only reference fields for the current application or
 * warehouse, passed in or read from session attributes. It also checks the AS400 serial number
 * against a fixed list and resolves exactly one selected table row.
 */
package nl.quarara.dwh.ui;

import com.ibm.as400.access.AS400;
import com.ibm.as400.access.SystemValue;

import java.util.ArrayList;

import nl.quarara.dwh.db.Application;
import nl.quarara.dwh.db.Warehouse;
import nl.quarara.esp.dataobject.DataObject;
import nl.quarara.esp.helpers.TableHelper;
import nl.quarara.esp.uiobjects.AbstractTable;
import nl.quarara.esp.uiobjects.Field;
import nl.quarara.esp.uiobjects.ReferenceField;
import nl.quarara.esp.uiobjects.UserErrorMessage;

public abstract class GeneralHelper
{
	public static Field getApplicationField(Application application) throws Exception{
		ReferenceField field = new ReferenceField("Label.application-id");
		field.setLength(10);
		field.setDescriptionLength(30);
		field.setReadonly(true);
		// A null application still yields a field, with empty value and description.
		if (application == null){
			field.setValue("");
			field.setDescription("");
		}
		else{
			field.setValue(application.getDescriptionShort());
			field.setDescription(application.getDescription());
		}
		return field;
	}

	public static Field getApplicationField(DataObject dataObject) throws Exception{
		return getApplicationField((Application)dataObject.getSessionAttribute("SessionAttr_Application"));
	}

	public static Field getWarehouseField(Warehouse warehouse) throws Exception{
		ReferenceField field = new ReferenceField("Label.Warehouse");
		field.setLength(10);
		field.setDescriptionLength(30);
		field.setReadonly(true);
		if (warehouse == null){
			field.setValue("");
			field.setDescription("");
		}
		else{
			// The value shows the warehouse's application id, made a string by concatenating it
			// onto an empty string.
			field.setValue("" + warehouse.getApplicationId());
			field.setDescription(warehouse.getDescription());
		}
		return field;
	}

	public static Field getWarehouseField(DataObject dataObject) throws Exception{
		return getWarehouseField((Warehouse)dataObject.getSessionAttribute("SessionAttr_Warehouse"));
	}

	public static boolean isDevelopmentMachine(AS400 as400) throws Exception
	{
		// Reads the QSRLNBR system value over the given connection. A match needs the exact
		// string, leading space included.
		SystemValue systemValue = new SystemValue(as400, "QSRLNBR");
		String serialNbr = (String)systemValue.getValue();
		return serialNbr.equals(" 786BE50") || serialNbr.equals(" 214A47W") || serialNbr.equals(" 78C1030");
	}

	public static Object getSelectedItem(AbstractTable table, DataObject dataObject) throws Exception
	{
		Object obj = null;
		// A selection in the table wins, and TableHelper's selection from the request data is used
		// only when the table has none. More than one selected row is an error.
		ArrayList<?> al = table.getSelectedObjects();
		if (al.size() == 0)
		{
			obj = TableHelper.getSelectedItem(dataObject);
			if (obj == null)
				throw new UserErrorMessage("NothingSelected");
		}
		else
		{
			obj = al.get(0);
			if (al.size() > 1)
				throw new UserErrorMessage("OnlyOneSelectionAllowed");
		}

		return obj;
	}
}
