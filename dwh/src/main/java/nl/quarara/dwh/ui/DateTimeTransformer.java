package nl.quarara.dwh.ui;

import java.text.SimpleDateFormat;
import java.util.Date;

import nl.quarara.esp.util.Transformer;

/**
 * Shows a date or timestamp as date and time (dd-MM-yyyy HH:mm:ss); null gives "".
 */
public class DateTimeTransformer implements Transformer
{
	private static final long serialVersionUID = 4094285634105823661L;

	public Object transform(Object object)
	{
		if (object == null)
			return "";
		if (!(object instanceof Date))
			return object.toString();
		return new SimpleDateFormat("dd-MM-yyyy HH:mm:ss").format((Date)object);
	}
}
