/*
 * Formats a time as HH:MM for display and parses it back to an hhmm integer.
 */
package nl.quarara.dwh.ui;

import java.util.Calendar;
import java.util.Date;

import nl.quarara.esp.util.Transformer;

public class TimeTransformer implements Transformer
{
	private static final long serialVersionUID = -7508080780600954301L;

	/**
	 * @see nl.quarara.esp.util.Transformer#transform(Object)
	 */
	public Object transform(Object object)
	{
		// Null gives an empty string. An Integer is taken as hhmm, a Date as hour*100+minute, and
		// any other type stays 0, shown as 00:00. For example, 930 pads to 0930 and becomes 09:30.
		int t = 0;

		if (object == null)
			t = -1;
		else if (object instanceof Integer)
			t = ((Integer)object).intValue();
		else if (object instanceof Date)
		{
			Calendar cal = Calendar.getInstance();
			cal.setTime((Date)object);
			t = cal.get(Calendar.HOUR_OF_DAY)*100 + cal.get(Calendar.MINUTE);
		}
		if (t == -1){
			return "";
		}

		String time = "0000" + t;
		time = time.substring(time.length() - 4);
		return time.substring(0, 2) + ":" + time.substring(2);
	}

	public int unformat(String time)
	{
		// Keeps only the digits, so "09:30" gives 930. Input with no digits makes parseInt throw.
		char[] c = time.toCharArray();
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < c.length; i++)
			if (c[i] >= '0' && c[i] <= '9')
				sb.append(c[i]);
		return Integer.parseInt(sb.toString());
	}
}
