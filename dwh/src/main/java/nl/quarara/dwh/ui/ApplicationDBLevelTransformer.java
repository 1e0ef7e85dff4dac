/*
 * Turns a database level string into a dotted year form chosen by its trimmed length, prefixing
 * "20" to two-digit years.
 */
package nl.quarara.dwh.ui;

import nl.quarara.esp.util.Transformer;

public class ApplicationDBLevelTransformer implements Transformer
{
	private static final long serialVersionUID = -7508080780600954301L;

	/**
	 * @see nl.quarara.esp.util.Transformer#transform(Object)
	 */
	public Object transform(Object object)
	{
		// The padding keeps every substring in range. Examples: "2401" gives "2024.01", "2401003"
		// and "202401003" both give "2024.01.003".
		String dbLevel = (String)object + "          ";
		int len = dbLevel.trim().length();

		// Lengths 4 and 7 start with a two-digit year, while 6 and 9 start with a four-digit one,
		// e.g. "202401" gives "2024.01".
		switch(len)
		{
			case 0:  return "";
			case 4:  return "20" + dbLevel.substring(0, 2) + '.' + dbLevel.substring(2).trim();
			case 6:  return dbLevel.substring(0, 4) + '.' + dbLevel.substring(4).trim();
			case 7:  return "20" + dbLevel.substring(0, 2) + '.' + dbLevel.substring(2, 4) + '.' + dbLevel.substring(4).trim();
			case 9:  return dbLevel.substring(0, 4) + '.' + dbLevel.substring(4, 6) + '.' + dbLevel.substring(6).trim();
			// Any other length returns the original object, without the padding.
			default: return object;
		}
	}
}
