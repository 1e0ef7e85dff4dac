/*
 * Exports the warehouse definition for one application and DB level as a scrambled .dwh download.
 * The user picks an application, and each change rebuilds the DB level field so it lists levels
 * for that application. execute runs validate, which resolves the chosen application, its level
 * and the matching warehouse into fields. It then fills one shared buffer with records in a fixed
 * order: file id, application, DB level, warehouse, sections, section file names and variables.
 * exportWarehouse also raises the version that the download file name uses.
 */
package nl.quarara.dwh.adapters;

import java.util.Iterator;

import nl.quarara.dwh.boadapters.WarehouseBO;
import nl.quarara.dwh.db.Application;
import nl.quarara.dwh.db.ApplicationDBLevel;
import nl.quarara.dwh.db.VariableDefinition;
import nl.quarara.dwh.db.Warehouse;
import nl.quarara.dwh.db.WarehouseSection;
import nl.quarara.dwh.db.WarehouseSectionFileName;
import nl.quarara.esp.adapter.ESPProcess;
import nl.quarara.esp.dataobject.BinaryObject;
import nl.quarara.esp.dataobject.DataObject;
import nl.quarara.esp.event.EventListener;
import nl.quarara.esp.uiobjects.Action;
import nl.quarara.esp.uiobjects.FloatBar;
import nl.quarara.esp.uiobjects.Header;
import nl.quarara.esp.uiobjects.Label;
import nl.quarara.esp.uiobjects.Message;
import nl.quarara.esp.uiobjects.Panel;
import nl.quarara.esp.uiobjects.UIObject;
import nl.quarara.esp.uiobjects.UserMessageException;
import nl.quarara.jsql.ExecutableQuery;
import nl.quarara.jsql.QueryFactory;
import nl.quarara.util.Scrambler;

public class ExportAdapter extends DWHProcessAwareAdapter {
	private static final long serialVersionUID = -5918749255884313792L;

	public static final String PAGE = ExportAdapter.class.getName();

	/**
	 * Each value is followed by FLD_SEP, an empty value is written as BLANKS, and RCD_SEP closes a
	 * record with no separator after it.
	 */
	public static final String FLD_SEP = "@F@";
	public static final String RCD_SEP = "@R@";
	public static final String BLANKS = "@_@";
		
	/* Gebruikte Data */
	private Application application;
	private ApplicationDBLevel applicationDBLevel;
	private ApplicationReferenceField appReffld;
	private ApplicationDBLevelReferenceField appDBLvlReffld;
	private Warehouse warehouse;
	
	/**
	 * The listener is registered on the application field only, so changing the DB level field
	 * does not trigger it.
	 */
	private MyListener myListener = new MyListener();

	private Panel panel = new Panel();
	private Label label;
	
	private FloatBar fbShow = new FloatBar();
	
	private StringBuffer exportString;

	/**
	 * show builds the screen lazily on its first call and reuses it after that.
	 */
	private boolean initialized = false;

	/**
	 * Set by exportWarehouse and used in the download file name.
	 */
	private int version;
	
	public ExportAdapter(ESPProcess process, DataObject dataObject) throws Exception {
		super(process, dataObject);
	}
	
	@Override
	public DataObject show(DataObject dataObject) throws Exception {
		if (!initialized) {
			initialize(dataObject);
		}
		clearScreen(true, false);
		dataObject.addUIObject(new Header("Title.Export", "screen_name"));
		dataObject.addUIObject(label);
		dataObject.addUIObject(panel);
		dataObject.addUIObject(fbShow);
		return dataObject;
	}

	private void initialize(DataObject dataObject) throws Exception {
		this.label = new Label(translate("Label.ExportText") +"\n\n");

		appReffld = new ApplicationReferenceField("Label.application-id");
		appReffld.setSelectableOnly(true);
		appReffld.addOnChangeListener(myListener);
		// With a null application the field starts without an application to filter on. It is
		// replaced as soon as the listener runs.
		appDBLvlReffld = new ApplicationDBLevelReferenceField("Label.application-d-b-level", null);
		appDBLvlReffld.setSelectableOnly(true);

		this.panel.addUIObject(appReffld);
		this.panel.addUIObject(appDBLvlReffld);
		this.panel.setForceBorder(true);
		
		// Runs the listener once so the level field is built the same way it will be on every
		// later change of application.
		myListener.event(null, "");
		
		// The action is routed to execute on this adapter through the process page name and is
		// marked as a download.
		Action ok = new Action("Button.OK").setAdapter(getProcessAdapterPageName(PAGE)).setMethod("execute").setIsDownloadAction(true).setIcon("tick.png");
		ok.setValidationEnabled(true);
		ok.setDefault(true);
		this.fbShow.addAction(ok);
		this.fbShow.addAction(finish);
		this.initialized = true;
	}

	public DataObject execute(DataObject dataObject) throws Exception {
		// validate runs outside the try, so its UserMessageException reaches the caller instead of
		// becoming the export error message.
		validate();
		try {
			// A new buffer on every run keeps repeated exports from piling up in one file.
			this.exportString = new StringBuffer();
			// The call order sets the record order in the file. exportWarehouse must run before
			// the file name is built, because it sets version.
			exportFileId();
			exportApplication();
			exportApplicationDBLevel();
			exportWarehouse();
			exportWarehouseSections();
			exportWarehouseSectionFileNames();
			exportVariables();
			String scrambledExportString = Scrambler.scramble(exportString.toString());
	    BinaryObject bobj = new BinaryObject(scrambledExportString.getBytes(), "text/plain", dataObject);
	    // For example, short description FIN, DB level P and version 3 give "FIN_P_3.dwh".
	    bobj.openSaveAsDialog(application.getDescriptionShort()+ "_" + applicationDBLevel.getDBLevel() + "_" + this.version + ".dwh");
			dataObject.addUIObject(new Message("Exporteren gereed", "confirm"));
			// The BinaryObject becomes the response, so the download replaces the screen update.
			dataObject = bobj;
		} catch (Exception e) {
			// Any failure while building or scrambling is shown on the screen as an error, and the
			// unchanged dataObject is returned.
			dataObject.addUIObject(new Message("Fout bij exporteren: " + e.getMessage(), "error"));
		}
		return dataObject;
	}

	private void validate() throws Exception {
		// Fills application, applicationDBLevel and warehouse, which every export method reads
		// without checking them again.
		this.application = (Application) this.appReffld.getSelectedObject();
		if (this.application == null) {
			this.appReffld.setInvalidTag();
			throw new UserMessageException("NothingSelected");
		}
		this.applicationDBLevel = (ApplicationDBLevel) this.appDBLvlReffld.getSelectedObject();
		if (this.applicationDBLevel == null) {
			this.appDBLvlReffld.setInvalidTag();
			throw new UserMessageException("NothingSelected");
		}
		// A warehouse must exist for the chosen pair. Otherwise both fields are marked invalid.
		this.warehouse = WarehouseBO.get(this.application.getId(), this.applicationDBLevel.getDBLevel());
		if (this.warehouse == null) {
			this.appReffld.setInvalidTag();
			this.appDBLvlReffld.setInvalidTag();
			throw new UserMessageException("NothingSelected");
		}
		
	}
	
	private void append(String s) throws Exception {
		this.exportString.append(s.equals("") ? BLANKS : s);
		this.exportString.append(s.equals(RCD_SEP) ? "" : FLD_SEP);
	}

	private void exportFileId() throws Exception {
		this.append("DWH-SYSTEMFILE");
		this.append("" + System.currentTimeMillis());
		this.append(RCD_SEP);
	}
	
	private void exportApplication() throws Exception {
		Application record = this.application;

		this.append("APPLIC");
		this.append(record.getId());
		this.append(record.getDescription());
		this.append(record.getDescriptionShort());
		this.append(Boolean.toString(record.getSystemValue()));
		this.append(Boolean.toString(record.getLicenceCheck()));
		this.append(record.getLicenceApplication());
		this.append(record.getLicenceModule());
		this.append(record.getCentralLibrary());
		this.append(RCD_SEP);
	}

	private void exportApplicationDBLevel() throws Exception {
		ApplicationDBLevel record = this.applicationDBLevel;
		
		this.append("DBLVL");
		this.append(record.getApplicationId());
		this.append(record.getDBLevel());
		this.append(record.getDescription());
		this.append(RCD_SEP);
	}
	
	private void exportWarehouse() throws Exception {
		Warehouse record = this.warehouse;

		this.version = record.getVersion();
		// Zero or negative versions become their absolute value plus one, so 0 gives 1 and -2
		// gives 3, while 4 gives 5. The new number is set on the record so that the DWH record
		// writes it.
		if (this.version <= 0) {
			this.version = -this.version+1;
		} else {
			this.version++;
		}
		record.setVersion(this.version);
		
		this.append("DWH");
		this.append(record.getApplicationId());
		this.append(record.getDBLevel());
		this.append(record.getDescription());
		this.append(record.getLibrary());
		this.append("" + record.getVersion());
		this.append(RCD_SEP);
	}
	
	private void exportWarehouseSections() throws Exception {
		WarehouseSection record = null;
		// Selects all sections with the same application id and DB level. Each one becomes one
		// DWHSEC record.
		ExecutableQuery qry = QueryFactory.create(WarehouseSection.class, "applicationId='" + this.application.getId() + "' AND " + "dBLevel" + "='" + this.applicationDBLevel.getDBLevel() + "'");
		Iterator<?> records = qry.getCollection().iterator();
		while (records.hasNext()) {
			record = (WarehouseSection) records.next();

			this.append("DWHSEC");
			this.append(record.getApplicationId());
			this.append(record.getDBLevel());
			this.append(record.getAction());
			this.append("" + record.getSection());
			this.append(record.getSectionDescription());
			this.append(record.getCommand());
			this.append(RCD_SEP);
		}
	}

	private void exportWarehouseSectionFileNames() throws Exception {
		WarehouseSectionFileName record = null;
		// Uses the same application and DB level filter as the sections. Each row becomes one
		// DWHSECFIL record.
		ExecutableQuery qry = QueryFactory.create(WarehouseSectionFileName.class, "applicationId='" + this.application.getId() + "' AND " + "dBLevel" + "='" + this.applicationDBLevel.getDBLevel() + "'");
		Iterator<?> records = qry.getCollection().iterator();
		while (records.hasNext()) {
			record = (WarehouseSectionFileName) records.next();
			
			this.append("DWHSECFIL");
			this.append(record.getApplicationId());
			this.append(record.getDBLevel());
			this.append(record.getAction());
			this.append("" + record.getSection());
			this.append(record.getFileName());
			this.append(record.getFileDescription());
			this.append(Boolean.toString(record.getAppendData()));
			this.append(RCD_SEP);
		}
	}
	
	private void exportVariables() throws Exception {
		VariableDefinition record = null;
		// Variables are filtered by application only, so they are the same for every DB level.
		ExecutableQuery qry = QueryFactory.create(VariableDefinition.class, "applicationId='" + this.application.getId() + "'");
		Iterator<?> records = qry.getCollection().iterator();
		while (records.hasNext()) {
			record = (VariableDefinition) records.next();

			this.append("VAR");
			this.append(record.getApplicationId());
			this.append(record.getVariableId());
			this.append(record.getDescription());
			this.append(record.getType());
			this.append("" + record.getLength());
			this.append(Boolean.toString(record.getMandatory()));
			this.append(record.getDefaultValue());
			// A null tooltip is turned into "", which append writes as BLANKS.
			this.append(record.getTooltip() == null ? "" : record.getTooltip());
			this.append(RCD_SEP);
		}
	}

	private class MyListener implements EventListener {
		private static final long serialVersionUID = 8436760002829473158L;

		public void event(UIObject source, String type) throws Exception {
			Application application = (Application) appReffld.getSelectedObject();
			// The selected application may be null, which is the case on the first call from
			// initialize.
			ApplicationDBLevelReferenceField dbLevelField = new ApplicationDBLevelReferenceField("Label.application-d-b-level", application);
			dbLevelField.setSelectableOnly(true);
			// Swaps the new field into the panel and marks the panel modified. Keeping the
			// reference up to date makes the next swap and validate use the field that is actually
			// on screen.
			panel.replaceUIObject(appDBLvlReffld, dbLevelField);
			panel.setModified();
			appDBLvlReffld = dbLevelField;
		}
	}
	
} // ExportAdapter
