/*
 * Shows a database connection screen with four mandatory fields, prefilled from
 * DwhDBConfigProperties, plus OK and Download buttons. save first checks the entered system, user
 * and password with a real login. Only if that login succeeds does it patch the JDBC URL, store
 * the new values, mark the settings valid, update the class path and log out again. download
 * returns the current database properties as a text file named jsql_config.properties.
 */
package nl.quarara.dwh.adapters;

import nl.quarara.dwh.Constants;
import nl.quarara.dwh.DBPropertiesHelper;
import nl.quarara.dwh.DwhDBConfigProperties;
import nl.quarara.dwh.LoginHelper;
import nl.quarara.dwh.session.StartStopServlet;
import nl.quarara.esp.adapter.Adapter;
import nl.quarara.esp.dataobject.BinaryObject;
import nl.quarara.esp.dataobject.DataObject;
import nl.quarara.esp.dataobject.HttpDataObject;
import nl.quarara.esp.uiobjects.Action;
import nl.quarara.esp.uiobjects.Field;
import nl.quarara.esp.uiobjects.FieldGroup;
import nl.quarara.esp.uiobjects.FloatBar;
import nl.quarara.esp.uiobjects.Header;
import nl.quarara.esp.uiobjects.Message;
import nl.quarara.jsql.DBConfigProperties;

public class DBConfigAdapter extends Adapter {

	private static final long serialVersionUID = 8018562906171162772L;
	
	public static final String PAGE = DBConfigAdapter.class.getName();
	
	// User Interface
	private FieldGroup fg = new FieldGroup();
	private Field system = new Field("Label.System");
	private Field userId = new Field("Label.User", "upper" );
	private Field password = new Field("Label.Password", "password" );
	private Field library = new Field("Label.Library", "upper" );
	private FloatBar fb = new FloatBar();

	public DBConfigAdapter(DataObject dataObject) throws Exception {
		super(dataObject);
		showTaskBar(false);
		// The cast means this adapter expects an HTTP request. The servlet context name is set
		// before the property files are copied.
		StartStopServlet.setContextName(((HttpDataObject) dataObject).getRequest());
		StartStopServlet.copyPropertiesFiles();
		// Prepare the screen
		system.setLength(10);
		system.setMandatory(true);
		system.setValue(DwhDBConfigProperties.getSystem());
		fg.add(system);
		userId.setLength( 10 );
		userId.setMaxLength( 10 );
		userId.setMandatory( true );
		userId.setValue(DwhDBConfigProperties.getUser());
		fg.add( userId );
		password.setLength( 10 );
		password.setMandatory( true );
		password.setValue(DwhDBConfigProperties.getPassword());
		fg.add( password );
		library.setLength( 10 );
		library.setMaxLength( 10 );
		library.setMandatory( true );
		library.setValue(DwhDBConfigProperties.getSchema());
		fg.add( library );
		// Action
		Action ok = new Action( "Button.OK", this, "save" );
		ok.setDefault( true );
		ok.setValidationEnabled( true );
		fb.addAction( ok );
		Action download = new Action( "Button.Download", this, "download" );
		download.setIsDownloadAction( true );
		fb.addAction( download );
	}

	/** Show the database configuration screen */
	public DataObject show(DataObject dataObject) throws Exception {
		clearScreen(false, false, true);
		dataObject.addUIObject(new Header("Title.DBConfig", "screen_name"));
		dataObject.addUIObject(fg);
		dataObject.addUIObject(fb);
		return dataObject;
	}
	

	/**
	 * Save the database settings
	 */
	public DataObject save( DataObject dataObject ) throws Exception {
		// Only system, user and password are checked by the login; the library is not part of it.
		// All values are trimmed here and again when stored.
		LoginHelper loginHelper = new LoginHelper(system.getValue().trim(), userId.getValue().trim(), password.getValue().trim(), null);
		String error = loginHelper.login();
		// A non-null result is the login error text. It is shown and the method returns before
		// anything is saved.
		if (error != null) {
			dataObject.addUIObject(new Message(error));
			return dataObject;			
		}
		String url = DwhDBConfigProperties.getURL();
		// Replaces the host after "as400:" up to the next ';' or the end of the URL. With
		// "jdbc:as400:OLD;naming=sql" and system NEW, i+6 points just past the colon, giving
		// "jdbc:as400:NEW;naming=sql".
		int i = url.indexOf("as400:");
		if (i > -1) {
			int j = url.indexOf(";", i);
			if( j == -1 ) {
				j = url.length();
			}
			url = url.substring(0, i+6) + system.getValue().trim() + url.substring(j);
		}
		// The key "package library=" is 16 characters long, so i+16 is the start of its value.
		// That value is replaced in the same way, up to the next ';' or the end of the URL.
		i = url.indexOf("package library=");
		if (i > -1) {
			int j = url.indexOf(";", i);
			if( j == -1 ) {
				j = url.length();
			}
			url = url.substring(0, i+16) + library.getValue().trim() + url.substring(j);
		}
		DwhDBConfigProperties.setURL(url);
		DwhDBConfigProperties.setUser(userId.getValue().trim());
		DwhDBConfigProperties.setPassword(password.getValue().trim());
		DwhDBConfigProperties.setSchema(library.getValue().trim());
		
		// The settings are marked valid only after a successful login and after all values have
		// been stored.
		StartStopServlet.settingsValid(true);
		// The message shows the file path of jsql_config.properties, found through the class
		// loader of DBConfigProperties.
		dataObject.addUIObject(new Message(dataObject.translate("config_is_saved", dataObject.getLocale()) + ": " + DBConfigProperties.class.getClassLoader().getResource("jsql_config.properties").getPath()));
		Constants.setClassPath(((HttpDataObject) dataObject).getRequest());
		
		// The test login is closed only after the new configuration has been stored.
		loginHelper.logout();
		
		return dataObject;
	}

	public DataObject download( DataObject dataObject ) throws Exception {
    // The file content comes from DBPropertiesHelper and not from the values on the screen, so
    // unsaved edits are not included.
    BinaryObject bobj = new BinaryObject(DBPropertiesHelper.getBytes(DBPropertiesHelper.getPropertyList(), false), "text/plain", dataObject);
    bobj.openSaveAsDialog("jsql_config.properties");
		return bobj;
	}

}
