/*
 * Supplies table cell values for Link objects and adds two computed columns, the data library's
 * description and its DB level. Both are read through the login's AS400 connection on every call.
 * Every other key goes to CommonObjectDataReader.
 */
package nl.quarara.dwh.ui;

import nl.quarara.dwh.LibraryHelper;
import nl.quarara.dwh.LoginHelper;
import nl.quarara.dwh.db.Link;
import nl.quarara.esp.util.CommonObjectDataReader;

/**
 * Reads Link rows for the links table, with the data library's description and DB level read from
 * the system.
 */
public class LinkDataReader extends CommonObjectDataReader
{
	private static final long serialVersionUID = -3418795023117742016L;

	private LoginHelper loginHelper;

	public LinkDataReader(LoginHelper loginHelper) throws Exception
	{
		super(Link.class);
		this.loginHelper = loginHelper;
	}

	@Override
	public Class<?> getType(String key) throws Exception
	{
		// Both computed columns are declared as String; any other key gets the type that the
		// superclass reports.
		if (key.equals("datalib_description") || key.equals("datalib_db_level"))
			return String.class;
		return super.getType(key);
	}

	@Override
	public Object getValue(Object object, String key) throws Exception
	{
		Link link = (Link)object;
		if (key.equals("datalib_description"))
			return LibraryHelper.getLibraryDescription(link.getDatalib(), loginHelper.getAs400());
		// The level is fetched from the system, trimmed and then passed through
		// ApplicationDBLevelTransformer for display.
		if (key.equals("datalib_db_level"))
			return new ApplicationDBLevelTransformer().transform(link.getDBLevel(loginHelper.getAs400()).trim());
		return super.getValue(object, key);
	}
}
