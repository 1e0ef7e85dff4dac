/*
 * Input field for a library name, upper case and at most 10 characters. Without an application it
 * is a plain field with no description. With an application, each change runs MyListener.
 * MyListener can check that the library exists on the AS400, then asks ApiHelper for the
 * application's database level in that library. It keeps the level in dbLevel for getDBLevel and
 * shows it in the description.
 */
package nl.quarara.dwh.ui;

import nl.quarara.dwh.LibraryHelper;
import nl.quarara.dwh.LoginHelper;
import nl.quarara.dwh.api.ApiHelper;
import nl.quarara.dwh.db.Application;
import nl.quarara.esp.event.EventListener;
import nl.quarara.esp.language.LanguageHelper;
import nl.quarara.esp.uiobjects.ReferenceField;
import nl.quarara.esp.uiobjects.UIObject;
import nl.quarara.esp.uiobjects.UserErrorMessage;

public class LibraryField extends ReferenceField
{
	private static final long serialVersionUID = 5102719030855181928L;

	private Application application;

	private LoginHelper loginHelper;

	private String dbLevel;

	private boolean checkExist;
	public LibraryField(Application application, LoginHelper loginHelper, boolean checkExist) throws Exception
	{
		this.application = application;
		this.loginHelper = loginHelper;
		dbLevel = "";
		this.checkExist = checkExist;

		setType("upper");
		setLength(10);
		setMaxLength(10);
		setDescriptionLength(30);

		if (application == null)
		{
			setLabel("Datawarehouse bibl.");
			setHelpId("Datawarehouse_bibl.");
			showDescription(false);
		}
		else
		{
			setLabel("Databibl. " + application.getDescriptionShort());
			addOnChangeListener(new MyListener());
		}
	}

	public String getDBLevel() throws Exception
	{
		return dbLevel;
	}

	private class MyListener implements EventListener
	{
		private static final long serialVersionUID = 8436760002829473158L;

		public void event(UIObject object, String type) throws Exception
		{
			removeInvalidTag();
			setDescription("");

			// A blank entry stops here after clearing the tag and description, and dbLevel keeps
			// its previous value.
			if (getValue().trim().length() == 0)
				return;

			if (checkExist && !LibraryHelper.exists(loginHelper.getAs400(), getValue().trim()))
			{
				setInvalidTag();
				throw new UserErrorMessage("library_does_not_exist");
			}

			String result[] = new ApiHelper(loginHelper.getAs400()).getDBLevel(application.getId(), getValue());

			// result[0] holds the level and result[1] a message. Only an empty level together with
			// a non-blank message is an error: ["", "not found"] throws, while ["", ""] just hides
			// the description.
			if ((result[0] == null || result[0].length() == 0) && result[1] != null && result[1].trim().length() > 0)
			{
				dbLevel = "";
				setInvalidTag();
				throw new UserErrorMessage(result[1]);
			}
			else
			{
				dbLevel = result[0].trim();
				if (dbLevel.length() == 0)
				{
					setDescription("");
					showDescription(false);
				}
				else
				{
					setDescription("(" + LanguageHelper.getString("Label.d-b-level") + ": " + new ApplicationDBLevelTransformer().transform(dbLevel) + ")");
					showDescription(true);
				}
			}
		}
	}
}
