/*
 * Runs one or more warehouse-building schedules on an IBM i system. It takes a schedule header and
 * then its connected headers in turn. For each header it checks the details (license, database
 * level, parameters, competing active runs) and then runs each detail's section commands as CL or
 * SQL statements, after substituting variables and batch numbers. Shared fields carry state across
 * the whole run: errorMessage stops further headers once set, variables holds the current detail's
 * substitution values, and filesToCopy gathers warehouse files from every detail. After all
 * headers succeed, old DCAPLW rows may be purged and the gathered files are copied to SQL-server;
 * transfer() must be the entry point because it creates the command runner and connection the
 * other methods use.
 */
package nl.quarara.dwh;

import com.ibm.as400.access.AS400Message;
import com.ibm.as400.access.CommandCall;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;

import nl.quarara.api.util.LicenseChecker;
import nl.quarara.copydb.CopyFile;
import nl.quarara.copydb.CopyFileBean;
import nl.quarara.dwh.api.ApiHelper;
import nl.quarara.dwh.boadapters.ApplicationBO;
import nl.quarara.dwh.boadapters.ScheduleBO;
import nl.quarara.dwh.boadapters.VariableBO;
import nl.quarara.dwh.boadapters.WarehouseBO;
import nl.quarara.dwh.db.Application;
import nl.quarara.dwh.db.ApplicationManager;
import nl.quarara.dwh.db.ApplicationManagerFactory;
import nl.quarara.dwh.db.Link;
import nl.quarara.dwh.db.LinkManagerFactory;
import nl.quarara.dwh.db.LinkPK;
import nl.quarara.dwh.db.ScheduleDetail;
import nl.quarara.dwh.db.ScheduleDetailManagerFactory;
import nl.quarara.dwh.db.ScheduleHeader;
import nl.quarara.dwh.db.VariableValue;
import nl.quarara.dwh.db.Warehouse;
import nl.quarara.dwh.db.WarehouseManager;
import nl.quarara.dwh.db.WarehouseManagerFactory;
import nl.quarara.dwh.db.WarehousePK;
import nl.quarara.dwh.db.WarehouseSection;
import nl.quarara.dwh.db.WarehouseSectionFileName;
import nl.quarara.dwh.db.WarehouseSectionManager;
import nl.quarara.dwh.db.WarehouseSectionManagerFactory;
import nl.quarara.dwh.db.WarehouseSectionPK;
import nl.quarara.esp.language.LanguageHelper;
import nl.quarara.esp.uiobjects.UserErrorMessage;
import nl.quarara.esp.uiobjects.UserMessageException;
import nl.quarara.jeelog.Log;
import nl.quarara.jsql.BusinessObject;
import nl.quarara.jsql.DBData;
import nl.quarara.jsql.DBPersistenceManager;
import nl.quarara.jsql.Query;
import nl.quarara.jsql.QueryFactory;
import nl.quarara.jsql.exception.FinderException;
import nl.quarara.jsql.sql.DBConnection;
import nl.quarara.quartz.QuartzHelper;
import nl.quarara.util.AS400Enhanced;
import nl.quarara.util.PropertiesHelper;

public class DataTransferrer {
	//data fields
	private AS400Enhanced as400;
	/**
	 * Warehouse connection opened in transfer() and closed there. It is used both by the SQL
	 * section commands and by the active-run query in validateForTransfer.
	 */
	private DBConnection connection;
	private ScheduleHeader scheduleHeader;
	private ApiHelper apiHelper;
	private DwhLicenseChecker licenseChecker;
	private String dbLevel;
	/**
	 * Holds the run-wide failure text. Once it is non-null, no further connected header is
	 * processed and the SQL-server copy is skipped.
	 */
	private String errorMessage;
	/**
	 * Substitution values for the detail being executed, rebuilt per detail. After the run it
	 * still holds the last detail's values.
	 */
	private HashMap<String, String> variables;
	/**
	 * Maps "applicationId/dataLib" to the database level found during validation, so that
	 * transferData can read it back.
	 */
	private HashMap<String, String> dbLevels;
	/**
	 * Files to copy to SQL-server, gathered across all headers of one transfer() call. keysToCopy
	 * keeps the entries unique.
	 */
	private ArrayList<CopyFileBean> filesToCopy;
	private ArrayList<String> keysToCopy;
	private WarehouseManager mgr = WarehouseManagerFactory.getInstance();
	/**
	 * A single key object that is reused for every warehouse-definition lookup in
	 * validateForTransfer.
	 */
	private WarehousePK warehouseKey = new WarehousePK(); 	
	/**
	 * Command runner shared by library-list changes, section CL commands and the external-program
	 * check. It is created in transfer().
	 */
	private CommandCall cmd;
	private AS400Message[] msg;
	private Properties sqlProperties;
	private boolean manual;
	/**
	 * Describes the current section for log lines and is set per detail in transferData.
	 * processScheduleHeader clears it at the start of each header.
	 */
	private String sectionDescr;
	private LoginHelper loginHelper;
	
	// Constants
	
	private final static String DRIVER = "com.ibm.as400.access.AS400JDBCDriver";
	/**
	 * JDBC settings used only by substituteBatchnumbers, which opens its own connection to the
	 * same system.
	 */
	private final static String URL = "jdbc:as400:";
	private final static String DRIVER_OPTIONS = "translate binary=true;";
	private final static String DWHUPILIB = "DWHUPILIB";
	private final static String DWHUPI_TRANSFER = "DWHUPI";
	
	//constructor
	public DataTransferrer(ScheduleHeader scheduleHeader, LoginHelper loginHelper, boolean manual) throws Exception {
		// Only stores its inputs and builds the helpers. The connection and command runner are not
		// created until transfer().
		this.scheduleHeader = scheduleHeader;
		this.manual = manual;
		this.loginHelper = loginHelper;
		as400 = loginHelper.getAs400();
		licenseChecker = new DwhLicenseChecker(as400);
		apiHelper = new ApiHelper(as400);
		filesToCopy = new ArrayList<CopyFileBean>();
		keysToCopy = new ArrayList<String>();
	}	 		
	
	public void transfer() throws Exception {
		cmd = new CommandCall(as400);
		// The connection must be closed on every path, so each exit below disconnects it.
		connection = DBPersistenceManager.getConnectionProvider(DBData.getDefaultDBData("dwh")).getConnection();
		try {
		sqlProperties = PropertiesHelper.getProperties("sql_server.properties");
		processScheduleHeader();
		Iterator<?> connectedScheduleHeaders = ScheduleBO.getConnectedScheduleHeaders(scheduleHeader).iterator();
		// Connected headers run only while no earlier header has failed. processScheduleHeader
		// records its failures in errorMessage instead of throwing them.
		while (errorMessage == null && connectedScheduleHeaders.hasNext()){
			scheduleHeader = (ScheduleHeader)connectedScheduleHeaders.next();
			processScheduleHeader();
		}
		
		if (errorMessage != null){
			connection.disconnect();
			return;
		}
		// kijken of we moeten verder gaan
		if (this.variables != null && this.variables.containsKey("FISPGMLIB")) {
			delDCAPLW();
		}
		} catch (Exception e) {
			connection.disconnect();
			throw e;
		}
			try{
		// Copy failures reach this point through errorMessage and are only logged. Any other
		// exception is printed and transfer returns normally, and the finally block still
		// disconnects.
		String s = sqlProperties.getProperty("sql_01_transfer");
		if (s != null && s.trim().length() > 0){
			// Only "true", in any letter case, turns the copy on. Any other non-blank value, such
			// as "yes", counts as false.
			boolean doCopyToSqlServer = new Boolean(s).booleanValue();
			if (doCopyToSqlServer){
				writeLog(scheduleHeader,"Overbrengen datawarehouse(s) naar SQL-server - START", SeverityEnum.INFO);
				copyToSqlServer();
				if (errorMessage == null){
					writeLog(scheduleHeader,"Overbrengen datawarehouse(s) naar SQL-server - GEREED",SeverityEnum.INFO);
				} else {
					writeLog(scheduleHeader,"Overbrengen datawarehouse(s) naar SQL-server - MISLUKT: " + errorMessage,SeverityEnum.ERROR);
				}
			} else {
				writeLog(scheduleHeader,"Overbrengen datawarehouse(s) naar SQL-server - UITGESCHAKELD", SeverityEnum.INFO);
			}
		}
			}catch (Exception e){
				e.printStackTrace();
				return;
			}
			finally {
				connection.disconnect();
			}
	}

	// Verwijdert regels uit DCAPLW waarvan de datum in LWMDAT in het verleden ligt
	private void delDCAPLW() {
		
		// Opens its own connection instead of using the field connection. Any failure is ignored
		// and the run carries on.
		if(this.variables.containsKey("FISPGMLIB") == false) return; 
		if(this.variables.containsKey("DTALIB") == false) return;
		
		String dtaLib = this.variables.get("DTALIB");
		
		DBConnection conn = null;
		
		try {
			conn = DBPersistenceManager.getConnectionProvider(DBData.getDefaultDBData(
					"dwh")).getConnection();
			
			StringBuffer sb = new StringBuffer();
			
			sb.append("DELETE FROM " + dtaLib + ".DCAPLW ");
			// Builds a date string from characters 7-8, 5-6 and 3-4 of LWMDAT's zero-padded
			// digits, joined by slashes. Rows whose resulting date lies before the current date
			// are deleted.
			sb.append("WHERE current date > DATE(SUBSTR(DIGITS(LWMDAT), 7, 2)||'/'|| SUBSTR(DIGITS(LWMDAT), 5, 2) ||'/'|| SUBSTR(DIGITS(LWMDAT), 3, 2)) ");
			  
			conn.executeUpdate(sb.toString());
			
		} catch(Exception e) {
		}finally{
			if (conn != null)
				conn.disconnect();
		}
	}

	private void processScheduleHeader() throws Exception {
		// Each header starts without a section description, so its messages name the header.
		sectionDescr = null;
		String description = null != sectionDescr ? sectionDescr : scheduleHeader.getDescription();
		try {
			writeLog(scheduleHeader,"+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+",SeverityEnum.INFO);

			writeLog(scheduleHeader,"Opbouwen/Aanvullen " + scheduleHeader +
					(manual ? " handmatig" : " automatisch (" + QuartzHelper.getFireTime(scheduleHeader) + ")") + " GESTART",SeverityEnum.INFO);
			// The sort on action is textual, so within a header all "D" details run before "F"
			// details, and those before "T" details. Within each action, details run in execution
			// sequence order.
			Query query = QueryFactory.create("scheduleId=" + scheduleHeader.getScheduleId());
			query.setOrdering("action,seqNrForExecution");
			Collection<?> scheduleDetails = ScheduleDetailManagerFactory.getInstance().getCollection(query);
			// State "B" (blocked) or "R" (already running) fails the header without running any
			// command. Every other state runs it. The GEREED line below is written in all three
			// cases.
			if (scheduleHeader.getState().equals("B"))		{
				errorMessage = "Opbouwen/Aanvullen " + description + " is geblokkeerd";
				writeLog(scheduleHeader,errorMessage,SeverityEnum.INFO);
				} else		if (scheduleHeader.getState().equals("R"))
					{
						errorMessage = "Opbouwen/Aanvullen " + description + " is reeds eerder opgestart";
						writeLog(scheduleHeader,errorMessage,SeverityEnum.INFO);
					}
					else
					{
						validateForTransfer(scheduleDetails);
						transferData(scheduleDetails);
						checkforUPI(scheduleHeader.getScheduleId(), description);
					}
					writeLog(scheduleHeader,"Opbouwen/Aanvullen " + description + " GEREED",SeverityEnum.INFO);
		} catch (Exception e) {
			e.printStackTrace();
			errorMessage = null != e.getMessage() ? e.getMessage() : e.toString();
			// The " >Error: " marker is added by executeCLCommand and executeSQLCommand; when
			// present, the log gets the first 100 characters, then everything from the marker on.
			int firstIndex =errorMessage.indexOf("Error:");
			// Example: a 250-character message with the marker at index 180 is logged as
			// characters 0-99, a newline, then characters 180 to the end.
			if (firstIndex>0){
				writeLog(scheduleHeader,"Opbouwen/Aanvullen " + description +
					" abnormaal beeindigd: " + errorMessage.substring(0, Math.min(100, errorMessage.length())) + "\n"+errorMessage.substring(firstIndex),SeverityEnum.ERROR);
			}else{
					writeLog(scheduleHeader,"Opbouwen/Aanvullen " + description +
							" abnormaal beeindigd: " + errorMessage,SeverityEnum.ERROR);
				}
		}		finally {
				// A blocked header keeps its state and last runtime. Otherwise the runtime is
				// stamped and the state becomes blank on success or "E" on failure, which also
				// replaces the "R" set by transferData.
				if (!scheduleHeader.getState().equals("B")) {
					scheduleHeader.setLastRuntime(new Timestamp(System.currentTimeMillis()));
					if (errorMessage == null)
						scheduleHeader.setState("");
					else
						scheduleHeader.setState("E");
				}
		}
	}

	private void validateForTransfer(Collection<?> col) throws Exception {
		// Clears the failure text and the level map for each header, so levels from an earlier
		// header are not reused.
		errorMessage = null;
		dbLevels = new HashMap<String, String>();
		if (scheduleHeader.getState().equals("B"))
			{
			errorMessage = "Run '" + scheduleHeader + "' is geblokkeerd";
			return;
			}
		if (scheduleHeader.getState().equals("R"))
			{
				errorMessage = "Run '" + scheduleHeader + "' is al actief";
			}
		// kijken of run kan worden uitgevoerd
		ScheduleDetail scheduleDetail = null;
		Iterator<?> scheduleDetails = col.iterator();
		boolean first = true;
		while (scheduleDetails.hasNext() && errorMessage == null) {
			scheduleDetail = (ScheduleDetail)scheduleDetails.next();
			String dwhLib = scheduleDetail.getWarehouseLib();
			Application application = ApplicationBO.get(scheduleDetail.getApplicationId());
			
			// The license is checked only for the application of the first detail in the sorted
			// list.
			if (first) {
				if (application.getLicenceCheck()) {
					if (Log.debug()) {
						writeLog(scheduleDetail,"Controleren licentie voor " + application.getDescriptionShort(),0);
					}
					if (!licenseChecker.licenseFoundFor(application)) {
						LicenseChecker.Result result = licenseChecker.validateLicense(application.getLicenceApplication(),application.getLicenceModule());
						// Only a result with zero days left blocks the run. A license close to
						// expiry still passes.
						if (result.getDaysBeforeExpiration() == 0) {
							errorMessage = result.getMessage();
						}
					}
				}
				first = false;
			}

			if (errorMessage == null) {

				// The first element of the returned array is the database level. It also feeds the
				// parametersOK check below.
				String[] dbLevelResult = apiHelper.getDBLevel(scheduleDetail.getApplicationId(), scheduleDetail.getDataLib());
				this.dbLevel = dbLevelResult[0];
				warehouseKey.setApplicationId(scheduleDetail.getApplicationId());
				warehouseKey.setDBLevel(this.dbLevel);
				try {
					// The lookup only proves that a warehouse definition exists for this
					// application and level; its result is not used. A FinderException turns into
					// the no-definition error.
					mgr.findByPrimaryKey(warehouseKey);
					// nodig voor uitvoeren detail
					putDBLevel(scheduleDetail.getApplicationId() + "/" + scheduleDetail.getDataLib(), this.dbLevel);
				}
				catch (FinderException e) {
					errorMessage = LanguageHelper.getString("no_def_found_for_dblevel");
				}				
			}
			if (errorMessage == null && !scheduleDetail.parametersOK(dbLevel))
				errorMessage = LanguageHelper.getString("run_not_executable_parms_not_complete");

			// controleren op andere actieve explect aangewezen datawarehouses
			StringBuffer qry = new StringBuffer();
			
			Link link = null;
			LinkPK linkPK = new LinkPK();
			linkPK.setApplicationId(scheduleDetail.getApplicationId());
			linkPK.setDatalib (scheduleDetail.getDataLib());
			try {
				link = LinkManagerFactory.getInstance().findByPrimaryKey(linkPK);
			} catch (Exception e) {
				// Without a link, the check for other active runs is skipped for this detail.
				continue;
			}
		
			String dLib = link.getDBData().getSchema();
			// Counts details in other schedules, read from the link's schema, that use the same
			// application and warehouse library and whose header is in state "R". Single quotes in
			// the values are doubled so they stay inside the string literals.
			qry.append("SELECT count(*) FROM "+
							dLib + ".SCHEDHDR h," +
							dLib + ".SCHEDDET d WHERE ");
			qry.append ("d.SCHEDID <> "+scheduleHeader.getScheduleId()+" AND ");
			qry.append ("d.APPID ='"+String.valueOf(application.getId()).replace("'", "''")+"'");
			qry.append (" AND d.SCHEDID = h.SCHEDID");
			qry.append (" AND d.DWHLIB =  '"+String.valueOf(dwhLib).replace("'", "''"));
			qry.append ("' AND h.STATE = 'R'");
			ResultSet rs = null;
			try {
				rs = connection.executeQuery(qry.toString());				
			}finally{
				if (rs != null)
					while (rs.next()) {
						// The count is read as text and then parsed. Any positive count makes this
						// run fail as a duplicate instance.
						int count = Integer.valueOf(rs.getString(1)).intValue();
						if (count > 0){
							errorMessage="Er is al een instance van de applicatie "+application.getId()+" actief";
						}
						
					}
				try {
					rs.close();
					} catch (Exception e){}
			}
			
		}
		if (errorMessage != null)	{
			if (scheduleHeader.getState().equals("B"))		{
				Log.info(errorMessage);
				return;
				}
			// processScheduleHeader catches this, stores its message and logs the header as
			// abnormally ended.
			throw new UserMessageException(errorMessage);
		}
	}
	private void copyToSqlServer() throws  Exception{
		try {
			CopyFile.copy(filesToCopy);
		}
		catch (Exception e){
			// Only the message is kept. transfer() then logs the copy as MISLUKT.
			errorMessage = e.getMessage();
		}
	}	

	private void transferData(Collection<?> col) throws Exception {
		if (scheduleHeader.getState().equals("B"))	return;
		// "R" is the state that validateForTransfer's query counts as already running for other
		// schedules.
		scheduleHeader.setState("R");
		
		ApplicationManager appMgr = ApplicationManagerFactory.getInstance();
		Warehouse warehouse = null;
		WarehouseSection warehouseSection = null;
		WarehouseSectionPK dwhPK = new WarehouseSectionPK();
		WarehouseSectionManager dwhMgr = WarehouseSectionManagerFactory.getInstance();

		ScheduleDetail scheduleDetail = null;
		Iterator<?> scheduleDetails = col.iterator();
		while (scheduleDetails.hasNext()) {
			scheduleDetail = (ScheduleDetail) scheduleDetails.next();
			String applicationId = scheduleDetail.getApplicationId();
			Application application = appMgr.findByPrimaryKey(applicationId);
			String action = scheduleDetail.getAction();
			String dwhLib = scheduleDetail.getWarehouseLib();
			String dtaLib = scheduleDetail.getDataLib();
			// Reads the level stored during validation under the same "applicationId/dataLib" key.
			String dbLevel = getDBLevel(applicationId + "/" + dtaLib);
			
			// Ophalen sectieDefinities behorend bij de detailregel
			dwhPK.setApplicationId(applicationId);
			dwhPK.setDBLevel(dbLevel);
			dwhPK.setAction(action);
			dwhPK.setSection(scheduleDetail.getSection());
			warehouseSection = dwhMgr.findByPrimaryKey(dwhPK);
			
			// Ophalen variables behorend bij de detailregel
			
			getVariables(scheduleDetail);

			// Verwijderen en opnieuw opvoeren beginbibs (libraries)
			
			setLibraryList(scheduleDetail);
			// Set before the commands run so that the Wissen/Vullen/Tool log lines name the
			// application, warehouse library and section.
			sectionDescr = application.getDescriptionShort() + "-datawarehouse " + dwhLib + ", sectie <" + warehouseSection.getSectionDescription() + ">";
			addFilesToCopy(scheduleDetail, dbLevel);
			if (Log.debug()) {
				System.out.println("\n\n*********************************************************************************************************************************");
				System.out.println("\nVerwerken detail , Seqnr " +
				Integer.toString(scheduleDetail.getSeqNrForExecution()) + " : "
				+ applicationId + "/" + dwhLib + "/" + dtaLib + "/" + action + "/" + sectionDescr);
				System.out.println("\n*********************************************************************************************************************************\n\n");
			}
			// When the warehouse library is missing, it is created first, and the commands of
			// section 0 with action "C" for this application and level are run before the detail's
			// own action.
			if (!LibraryHelper.exists(as400, dwhLib)) {
				writeLog(scheduleDetail,"Cre\u00ebren datawarehouse " + dwhLib + " - Start", SeverityEnum.INFO);
				warehouse = WarehouseBO.get(applicationId, dbLevel);

				LibraryHelper.createLibrary(as400,dwhLib,warehouse.getDescription(), "P");
				
				WarehouseSectionPK dwhPK2 = new WarehouseSectionPK();
				dwhPK2.setApplicationId(applicationId);
				dwhPK2.setDBLevel(dbLevel);
				dwhPK2.setAction("C");
				dwhPK2.setSection(0);
				executeCommands(
					WarehouseSectionManagerFactory.getInstance().findByPrimaryKey(dwhPK2).getCommand());
				writeLog(scheduleDetail,"Cre\u00ebren datawarehouse " + dwhLib + " - Gereed", SeverityEnum.INFO);
			}

			// Verwerken detail ten behoeve van opbouwen/aanvullen van datawarehouse
			if (action.equals("D")) {
				writeLog(scheduleDetail, "Wissen " + sectionDescr + " - Start", SeverityEnum.INFO);
				executeCommands(warehouseSection.getCommand());
				writeLog(scheduleDetail,"Wissen " + sectionDescr + " - GEREED", SeverityEnum.INFO);
			} 
			if (action.equals("F")) {	
				Thread.sleep(1);
				writeLog(scheduleDetail, "Vullen " + sectionDescr + " - Start", SeverityEnum.INFO);
				executeCommands(warehouseSection.getCommand());
				Thread.sleep(1);
				writeLog(scheduleDetail, "Vullen " + sectionDescr + " - Gereed", SeverityEnum.INFO);
			} 
			// Actions other than D, F and T run no section commands, but the detail still gets its
			// variables, library list and files to copy.
			if (action.equals("T")) {
				Thread.sleep(1);
				writeLog(scheduleDetail, "Tool " + sectionDescr + " - Start", SeverityEnum.INFO);
				executeCommands(warehouseSection.getCommand());
				Thread.sleep(1);
				writeLog(scheduleDetail, "Tool " + sectionDescr + " - Gereed", SeverityEnum.INFO);
			}
		}

	}

	// Toevoegen bestanden te kopieren naar SQL-server

	private void addFilesToCopy(ScheduleDetail scheduleDetail, String dbLevel) throws Exception {
		// When no link exists for the application and data library, the detail adds no files to
		// copy.
		Link link = null;
		LinkPK linkPK = new LinkPK();
		linkPK.setApplicationId(scheduleDetail.getApplicationId());
		linkPK.setDatalib (scheduleDetail.getDataLib());
		try {
			link = LinkManagerFactory.getInstance().findByPrimaryKey(linkPK);
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
	
		// Opzoeken bestanden die te kopieren zijn naar sql_server
		String fromLib = scheduleDetail.getWarehouseLib();
		String toLib = link.getDatalibSql();
		// A blank SQL-server library name falls back to the warehouse library, so files are copied
		// under the same library name.
		if (toLib == null || toLib.trim().length() == 0)
			toLib = fromLib;
		WarehouseSectionFileName fileName = null;
		Iterator<?> fileNames = scheduleDetail.getFileNames(dbLevel).iterator();
		while (fileNames.hasNext()) {
			fileName = (WarehouseSectionFileName)fileNames.next();
			// Example: fromLib "DWH1", toLib "SQL1", file "ORDERS" give the key "DWH1SQL1ORDERS".
			// A file listed by several details is queued only once.
			String key = fromLib + toLib + fileName.getFileName();
			if (!keysToCopy.contains(key)) {
				keysToCopy.add(key);
				filesToCopy.add(new CopyFileBean(fromLib,toLib,fileName.getFileName(),fileName.getAppendData()));
			}
		}
	}
	
	// Verwijderen en opnieuw opvoeren beginbiblios (libraries)
	
	private void setLibraryList(ScheduleDetail scheduleDetail) throws Exception {
		// Each library is removed and then added at the front, so the warehouse library ends up
		// first and the data library second. A failure in any step is ignored and the next step
		// still runs.
		try{
			cmd.run("RMVLIBLE " + scheduleDetail.getDataLib().trim());
		} catch (Exception e) {}
		try{
			cmd.run("ADDLIBLE " + scheduleDetail.getDataLib().trim() + " POSITION(*FIRST)");
		} catch (Exception e) {}
		try{
			cmd.run("RMVLIBLE " + scheduleDetail.getWarehouseLib().trim());
		} catch (Exception e) {}
		try{
			cmd.run("ADDLIBLE " + scheduleDetail.getWarehouseLib().trim() + " POSITION(*FIRST)");
		} catch (Exception e) {}
	}

	private void writeLog(BusinessObject businessObject, String logText, int severity) throws Exception {
		// Severities other than INFO and ERROR, such as the 0 used for the debug license line,
		// skip the Log call but still reach the log file entry.
		switch (severity) {
				case SeverityEnum.INFO	:	Log.info(logText);
							break;
				case SeverityEnum.ERROR	:	Log.error(logText);
							break;
		}
		LogFileHelper.addLogEntry(businessObject, logText, severity);
	}

	/*
	 * executeCommands()
	 * Dit subprogramma behandelt de commando's van een sectie
	 * en bepaalt of het commando een CL- of een SQL_ commando is
	 */
	
	private void executeCommands(String commands) throws Exception {
		// A section's command text holds several statements separated by ";". Example: "CMD:
		// CLRPFM {DWHLIB}/X; DELETE FROM {DWHLIB}.T" runs one CL command and then one SQL
		// statement.
		String[] statements = commands.split(";");
		String command = "";
		for (int i = 0; i < statements.length; i++) {
			// Batch numbers are resolved before general variables, so {CFGBTCVAN} and {CFGBTCTOT}
			// never go through the variables map.
			command = substituteBatchnumbers(statements[i]);
			command = substituteVariables(command).replaceAll(Constants.EOL, " ").trim();
			// Collapses runs of spaces left behind after line ends are turned into spaces.
			while (command.indexOf("  ") > 0)
				command = command.replaceAll("  ", " ");
			if (!command.startsWith("//") && !command.startsWith("/*") && !command.startsWith("'") && !command.startsWith("*")) {
					// The prefix is matched in any letter case. "CMD:" runs CL and fails the
					// section on error, "CMD0:" runs CL and ignores errors, and any other
					// non-empty text runs as SQL.
					if (command.length() > 4 && command.substring(0,4).toUpperCase().equals("CMD:"))
						executeCLCommand(command.substring(4).trim(), true);
					else if (command.length() > 5 && command.substring(0,5).toUpperCase().equals("CMD0:"))
						executeCLCommand(command.substring(5).trim(), false);
					else if (command.length() > 0)
					executeSQLCommand(command);
			}
		}
	}

	/*
	 * executeCLCommand()
	 * Dit subprogramma behandelt een CL-statement
	 */
	
	private void executeCLCommand(String command, boolean throwMessage) throws Exception {
		if (Log.debug()) {
			Log.debug("Executing CL-command " + truncate(command,300));
		}

		try {
			cmd.run(command);
			msg = cmd.getMessageList();
			// A first message with severity above 0 counts as failure. The exception thrown here
			// is caught just below and wrapped with the " >Error: " marker.
			if ((msg != null) && (msg.length > 0) && (msg[0].getSeverity() > 0))
				throw new Exception(msg[0].getText());
		} catch (Exception e) {
			// For CMD0: commands the failure is dropped and the next statement runs.
			if (throwMessage)
				throw new UserErrorMessage("CL-commando = " + command + "\n >Error: " + e.getMessage());
		}
	}

	/*
	 * executeSQLCommand()
	 * Dit subprogramma behandelt een SQL-statement.
	 */
	
	private void executeSQLCommand(String command) throws Exception {
			try {
				connection.executeUpdate(command);
			} catch (Exception e) {
				// Wraps the failure with the same " >Error: " marker that processScheduleHeader
				// looks for when shortening its log line.
				throw new UserErrorMessage("SQL-commando = " + command + "\n >Error: " + e.getMessage());
			}
	}
	
	private String truncate(String command, int length) throws Exception{
		// Example: with length 300, a 350-character command becomes its first 300 characters
		// followed by "...".
		if (command.length() <= length) return command;
		return command.substring(0,length) + "...";
	}
	
	private void getVariables(ScheduleDetail scheduleDetail) throws Exception {
		// Starts a fresh map per detail. Stored variable values are put last, so one with the id
		// DTALIB, DWHLIB or PROPSQL replaces the built-in value.
		variables = new HashMap<String, String>();
		variables.put("DTALIB", scheduleDetail.getDataLib());
		variables.put("DWHLIB", scheduleDetail.getWarehouseLib());
		// Properties.toString gives "{k1=v1, k2=v2}", which becomes "k1=v1; k2=v2" here.
		variables.put("PROPSQL",sqlProperties.toString().replaceAll("\\{","").replaceAll("\\}","").replaceAll(",",";"));

		VariableValue variable = null;
		Iterator<?> iter = VariableBO.findAllValues(scheduleDetail.getScheduleId(),
			scheduleDetail.getApplicationId(),
			scheduleDetail.getWarehouseLib(),
			scheduleDetail.getDataLib()).iterator();
		while (iter.hasNext()) {
			variable = (VariableValue) iter.next();
			variables.put(variable.getVariableId(), variable.getValue());
		}
	}

	// Vervangt {CFGBTCVAN} en {CFGBTCTOT} door de batchnummers uit FISCFG
	private String substituteBatchnumbers(String command) throws Exception {
		// Runs only when the statement contains {CFGBTCVAN}. A statement holding only {CFGBTCTOT}
		// is returned unchanged here.
		if (!command.contains("{CFGBTCVAN}")) {
			return command;
		}
		String value = "";
		StringBuilder selectStatement = new StringBuilder();
		
		// Opens a separate JDBC connection using the login's system name, user and password. It is
		// closed in the finally block below.
		Class.forName(DRIVER).newInstance();
    	Connection conn = DriverManager.getConnection(URL +
        	as400.getSystemName() + ";" + DRIVER_OPTIONS,
        	as400.getUserId(), loginHelper.getPassword());
		selectStatement.append("SELECT CFGBTCVAN, CFGBTCTOT FROM ");
		// {DWHLIB} is resolved through substituteVariables just before the statement is prepared.
		selectStatement.append("{DWHLIB}");
		selectStatement.append(".FISCFG ");
		selectStatement.append("WHERE CFGDTALIB = ? ");

		try {
    	PreparedStatement statement = conn.prepareStatement(substituteVariables(selectStatement.toString()));
    	statement.setString(1, variables.get("DTALIB"));

		ResultSet result = statement.executeQuery();
		// Without a FISCFG row for the data library, the command comes back with its placeholders
		// untouched.
		if (result.next()) {
			int p1 = command.indexOf("{");
			int p2 = command.indexOf("}",p1);
			 // Example: "BETWEEN {CFGBTCVAN} AND {CFGBTCTOT}" with values 5 and 9 becomes "BETWEEN
			 // 5 AND 9". Other {name} placeholders are left for substituteVariables.
			 while (p1 > -1 && p2 > -1) {
			  	String variable = command.substring(p1+1,p2);
				if (variable.equals("CFGBTCVAN")) {
					value = String.valueOf(result.getInt("CFGBTCVAN"));
					command = command.substring(0,p1) + value + command.substring(p2+1);
				} else if (variable.equals("CFGBTCTOT")) {
					value = String.valueOf(result.getInt("CFGBTCTOT"));
					command = command.substring(0,p1) + value + command.substring(p2+1);
				}
			  	p1 = command.indexOf("{",p1 + 1);
			  	p2 = command.indexOf("}",p1);
			}
		}
		result.close();		
		statement.close();
		} finally {
			conn.close();
		}
		return command;
	}

	/**
	 * Replaces each {name} found in variables with its value, working from left to right. Example:
	 * "{DWHLIB}.T" with DWHLIB=DWH1 gives "DWH1.T".
	 */
	private String substituteVariables(String command) throws Exception {
		int p1 = command.indexOf("{");
		int p2 = command.indexOf("}",p1);
		String value;
		 while (p1 > -1 && p2 > -1) {
		  	String variable = command.substring(p1+1,p2);
		  	// A {name} without an entry in variables is kept as written.
		  	value = variables.get(variable);
		  	if (value == null)
		  		value = "{" + variable + "}";
			if (p1 == 0)
				command = value + command.substring(p2+1);
			else 
				command = command.substring(0,p1) + value + command.substring(p2+1);
		  	// The next search starts after the inserted value, so braces inside a value or an
		  	// unknown {name} kept as written are not scanned again.
		  	p1 = command.indexOf("{",p1 + value.length());
		  	p2 = command.indexOf("}",p1);
		}
		return command;
	}
	
	private void putDBLevel (String key, String dbLevel) throws Exception{
		// The first level recorded for a key is kept, and later details with the same application
		// and data library do not overwrite it.
		if (!dbLevels.containsKey(key)){
			dbLevels.put(key, dbLevel);
		}
	}
	private String getDBLevel (String key) throws Exception{
		// Returns null when validation recorded no level for the key.
		return dbLevels.get(key);
	}
	/**
	 * Checks for the external program DWHUPI in DWHUPILIB. When the check returns no messages, the
	 * program is called with the schedule id, and any message from that call is logged as an
	 * error.
	 */
	private void checkforUPI(int scheduleID,String description)throws Exception{
		 try {
		 	cmd.run("CHKOBJ OBJ("+DWHUPILIB+"/"+DWHUPI_TRANSFER+") OBJTYPE(*PGM)");
		 	AS400Message[] message = cmd.getMessageList();
		 	if ( message.length==0){
			 	cmd.run("CALL PGM("+DWHUPILIB+"/"+DWHUPI_TRANSFER+") PARM(("+scheduleID+"))");
			 	message = cmd.getMessageList();
			 	if(message.length!=0){
					this.writeLog(scheduleHeader,"Fout bij uitvoeren externe programma's "+description+".",SeverityEnum.ERROR);		 		
			 	}
		 	}
		 } catch (Exception e) {
			this.writeLog(scheduleHeader,"Fout bij uitvoeren externe programma's "+description+".",SeverityEnum.ERROR);
		}
		 // Logged in every case, including after the error lines above, and the header does not
		 // fail because of this step.
		 this.writeLog(scheduleHeader,"Uitvoeren externe programma's " + description + " GEREED",SeverityEnum.INFO);

	}
}
