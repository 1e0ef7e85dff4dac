/*
 * Reads a scrambled system file from a text area, unscrambles it, and splits it into records and
 * fields. Each record is stored in order inside one BOAdapter transaction. Record 0 must be the
 * header, and its timestamp becomes the system file date of each later APPLIC record. A DWH record
 * clears the level's sections, so the DWHSEC and DWHSECFIL records after it rebuild them. Any
 * failure is reported as an error message, and the text stays in the area.
 */
package nl.quarara.dwh.adapters;

import java.util.Date;

import nl.quarara.dwh.boadapters.BOAdapter;
import nl.quarara.dwh.boadapters.VariableBO;
import nl.quarara.dwh.boadapters.WarehouseBO;
import nl.quarara.dwh.boadapters.WarehouseSectionBO;
import nl.quarara.dwh.db.Application;
import nl.quarara.dwh.db.ApplicationDBLevelManagerFactory;
import nl.quarara.dwh.db.ApplicationDBLevelPK;
import nl.quarara.dwh.db.ApplicationDataBean;
import nl.quarara.dwh.db.ApplicationManagerFactory;
import nl.quarara.dwh.db.VariableDefinition;
import nl.quarara.dwh.db.VariableDefinitionDataBean;
import nl.quarara.dwh.db.Warehouse;
import nl.quarara.dwh.db.WarehouseDataBean;
import nl.quarara.dwh.db.WarehouseManagerFactory;
import nl.quarara.dwh.db.WarehouseSectionDataBean;
import nl.quarara.dwh.db.WarehouseSectionFileNameDataBean;
import nl.quarara.dwh.db.WarehouseSectionFileNameManagerFactory;
import nl.quarara.dwh.db.WarehouseSectionManagerFactory;
import nl.quarara.esp.adapter.ESPProcess;
import nl.quarara.esp.dataobject.DataObject;
import nl.quarara.esp.uiobjects.Action;
import nl.quarara.esp.uiobjects.FloatBar;
import nl.quarara.esp.uiobjects.Header;
import nl.quarara.esp.uiobjects.Label;
import nl.quarara.esp.uiobjects.Message;
import nl.quarara.esp.uiobjects.TextArea;
import nl.quarara.esp.uiobjects.UserMessageException;
import nl.quarara.jsql.DBPersistenceManager;
import nl.quarara.jsql.DBTransaction;
import nl.quarara.util.Scrambler;

/**
 * Imports a system file written by ExportAdapter, pasted into a text area: its application, DB
 * level, warehouse and variables are created or updated, the level's sections and file names are
 * replaced by those of the file. All in one transaction.
 */
public class ImportAdapter extends DWHProcessAwareAdapter {
	private static final long serialVersionUID = 1794212087634125417L;

	public static final String PAGE = ImportAdapter.class.getName();

	/**
	 * The text area, float bar, flag and file date live on the adapter instance, so they persist
	 * between show and execute calls.
	 */
	private TextArea textArea = new TextArea();

	private FloatBar fbShow = new FloatBar();

	private boolean initialized = false;

	private Date fileDate;

	public ImportAdapter(ESPProcess process, DataObject dataObject) throws Exception {
		super(process, dataObject);
	}

	public DataObject show(DataObject dataObject) throws Exception {
		// The input components are set up once, on the first show.
		if (!initialized) {
			initialize();
		}
		clearScreen(true, false);
		dataObject.addUIObject(new Header("Title.Import", "screen_name"));
		dataObject.addUIObject(new Label("Label.ImportText"));
		dataObject.addUIObject(textArea);
		dataObject.addUIObject(fbShow);
		return dataObject;
	}

	private void initialize() throws Exception {
		textArea.setName("systemFile");
		textArea.setDiscardLabel(true);
		textArea.setLength(80);
		textArea.setHeight(20);
		textArea.setMandatory(true);
		// OK calls execute on this adapter through the process page. Validation lets the mandatory
		// text area be checked before execute runs.
		Action ok = new Action("Button.OK").setAdapter(getProcessAdapterPageName(PAGE)).setMethod("execute").setIcon("tick.png");
		ok.setValidationEnabled(true);
		ok.setDefault(true);
		fbShow.addAction(ok);
		fbShow.addAction(finish);
		initialized = true;
	}

	public DataObject execute(DataObject dataObject) throws Exception {
		Message message;
		// The flag from beginTransaction is passed back to commitTransaction; the current
		// transaction is kept for investigate on failure.
		boolean alreadyActive = BOAdapter.beginTransaction();
		DBTransaction dbTransaction = DBPersistenceManager.getCurrentTransaction();
		try {
			// The whole text is unscrambled first, then split into records on RCD_SEP and each
			// record into fields on FLD_SEP.
			String[] records = Scrambler.unscramble(textArea.getValue().trim()).split(ExportAdapter.RCD_SEP);
			for (int i = 0; i < records.length; i++) {
				store(i, records[i].split(ExportAdapter.FLD_SEP));
			}
			BOAdapter.commitTransaction(alreadyActive);
			// The text area is cleared only after a successful commit; on failure the text stays
			// for another try.
			textArea.setValue();
			message = new Message("Importeren gereed", "confirm");
		} catch (Exception e) {
			BOAdapter.investigate(e, dbTransaction);
			message = new Message("Fout bij importeren: " + e.getMessage(), "error");
		}
		// show rebuilds the screen, and the result message is then added below it.
		show(dataObject);
		dataObject.addUIObject(message);
		return dataObject;
	}

	/** Stores one record (fields as ExportAdapter writes them); record 0 identifies the file. */
	private void store(int index, String[] f) throws Exception {
		for (int i = 0; i < f.length; i++) {
			// The BLANKS marker stands for an empty field and is turned into "".
			f[i] = f[i].equals(ExportAdapter.BLANKS) ? "" : f[i];
		}
		// The header record must start with DWH-SYSTEMFILE. Its second field is epoch milliseconds
		// that become fileDate for the APPLIC records after it.
		if (index == 0) {
			if (!f[0].equals("DWH-SYSTEMFILE")) {
				throw new UserMessageException("Geen systeembestand");
			}
			fileDate = new Date(Long.parseLong(f[1]));
		} else if (f[0].equals("APPLIC")) {
			// The application is found or created by id, and every listed field is overwritten
			// from the record.
			Application application = ApplicationManagerFactory.getInstance().findOrCreate(f[1]);
			ApplicationDataBean bean = application.getDataBean();
			bean.setDescription(f[2]);
			bean.setDescriptionShort(f[3]);
			bean.setSystemValue(Boolean.parseBoolean(f[4]));
			bean.setLicenceCheck(Boolean.parseBoolean(f[5]));
			bean.setLicenceApplication(f[6]);
			bean.setLicenceModule(f[7]);
			bean.setCentralLibrary(f[8]);
			bean.setSystemfileDate(fileDate);
			application.update(bean);
		} else if (f[0].equals("DBLVL")) {
			ApplicationDBLevelPK key = new ApplicationDBLevelPK();
			key.setApplicationId(f[1]);
			key.setDBLevel(f[2]);
			// The level is found or created by application and level, and only its description is
			// set.
			ApplicationDBLevelManagerFactory.getInstance().findOrCreate(key).setDescription(f[3]);
		} else if (f[0].equals("DWH")) {
			// An existing warehouse keeps its library.
			Warehouse warehouse = WarehouseBO.get(f[1], f[2]);
			// A new warehouse takes its library from field 4; both new and existing ones get the
			// description and version.
			if (warehouse == null) {
				WarehouseDataBean bean = new WarehouseDataBean();
				bean.setApplicationId(f[1]);
				bean.setDBLevel(f[2]);
				bean.setLibrary(f[4]);
				warehouse = WarehouseManagerFactory.getInstance().create(bean);
			}
			warehouse.setDescription(f[3]);
			warehouse.setVersion(Integer.parseInt(f[5]));
			// The level's sections are deleted here, so its DWHSEC and DWHSECFIL records must
			// follow the DWH record or they would be removed.
			WarehouseSectionBO.deleteSections(f[1], f[2]);
		} else if (f[0].equals("DWHSEC")) {
			WarehouseSectionDataBean bean = new WarehouseSectionDataBean();
			bean.setApplicationId(f[1]);
			bean.setDBLevel(f[2]);
			bean.setAction(f[3]);
			// A non-numeric section throws NumberFormatException, which aborts the whole import
			// through the catch in execute.
			bean.setSection(Integer.parseInt(f[4]));
			bean.setSectionDescription(f[5]);
			bean.setCommand(f[6]);
			WarehouseSectionManagerFactory.getInstance().create(bean);
		} else if (f[0].equals("DWHSECFIL")) {
			WarehouseSectionFileNameDataBean bean = new WarehouseSectionFileNameDataBean();
			bean.setApplicationId(f[1]);
			bean.setDBLevel(f[2]);
			bean.setAction(f[3]);
			bean.setSection(Integer.parseInt(f[4]));
			bean.setFileName(f[5]);
			bean.setFileDescription(f[6]);
			bean.setAppendData(Boolean.parseBoolean(f[7]));
			WarehouseSectionFileNameManagerFactory.getInstance().create(bean);
		} else if (f[0].equals("VAR")) {
			// The variable is identified by fields 1 and 2 and then fully overwritten from the
			// record.
			VariableDefinition variable = VariableBO.getOrCreate(f[1], f[2]);
			VariableDefinitionDataBean bean = variable.getDataBean();
			bean.setDescription(f[3]);
			bean.setType(f[4]);
			bean.setLength(Integer.parseInt(f[5]));
			bean.setMandatory(Boolean.parseBoolean(f[6]));
			bean.setDefaultValue(f[7]);
			bean.setTooltip(f[8]);
			variable.update(bean);
		} else if (f[0].trim().length() > 0) {
			throw new UserMessageException("Onbekend record: " + f[0]);
		}
	}

	public String getDescription() {
		return translate(getShortDescription());
	}

	public String getShortDescription() {
		return "MenuItem.Import";
	}

	public String getProcessIconUrl() {
		return "database_upload.png";
	}
}
