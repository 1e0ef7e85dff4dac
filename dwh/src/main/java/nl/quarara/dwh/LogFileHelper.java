/*
 * Static helpers for log files and schedule log entries. getFiles lists a directory as ReportFile
 * objects, and getBytes and delete act on a single file. addLogEntry stores a LogEntry for a
 * schedule header or detail, shifting its timestamp until the insert succeeds. getLogEntries reads
 * a schedule's entries back in timestamp order as dated text lines.
 */
package nl.quarara.dwh;

import java.io.File;
import java.io.FileInputStream;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

import nl.quarara.dwh.db.LogEntry;
import nl.quarara.dwh.db.LogEntryDataBean;
import nl.quarara.dwh.db.LogEntryManagerFactory;
import nl.quarara.dwh.db.ScheduleDetail;
import nl.quarara.dwh.db.ScheduleHeader;
import nl.quarara.dwh.session.StartStopServlet;
import nl.quarara.jsql.BusinessObject;
import nl.quarara.jsql.FreeQuery;
import nl.quarara.jsql.QueryFactory;

/**
 * LogFileHelper
 */
public abstract class LogFileHelper {
  /**
   * A null argument lists the log root directory. A directory that cannot be listed gives an empty
   * list rather than an error.
   */
  public static List<?> getFiles(File file) throws Exception {

    File home;
    if (file == null) {
      home = new File(StartStopServlet.getLogRoot());
    } else {
      home = file;
    }

    List<ReportFile> result = new ArrayList<ReportFile>();
    String[] files = home.list();
    if (files != null) {
      for (int i = 0; i < files.length; i++) {
        file = new File(home, files[i]);
        result.add(new ReportFile(file));
      }
    }
    return result;
  }

  /**
   * getBytes returns the content of the given file.
   * @param  file
   * @return byte[]
   * @throws Exception
   */
  public static byte[] getBytes(File file) throws Exception {
    FileInputStream stream = new FileInputStream(file);
    byte[] data = new byte[stream.available()];
    stream.read(data);
    stream.close();
    return data;
  }

  public static boolean delete(File file) throws Exception {
    return file.delete();
  }

  public static void addLogEntry(BusinessObject businessObject, String message, int severity) throws Exception {
    int scheduleId = 0;

    String applicationId;
    String dwhLib;
    String dtaLib;

    // A header carries only a schedule id, so the application and library fields are stored empty.
    // Anything that is not a ScheduleHeader is cast to ScheduleDetail, which throws
    // ClassCastException for other types.
    if (businessObject instanceof ScheduleHeader) {
      ScheduleHeader scheduleHeader = (ScheduleHeader) businessObject;
      scheduleId = scheduleHeader.getScheduleId();
      applicationId = "";
      dwhLib = "";
      dtaLib = "";
    } else {
      ScheduleDetail scheduleDetail = (ScheduleDetail) businessObject;
      scheduleId = scheduleDetail.getScheduleId();
      applicationId = scheduleDetail.getApplicationId();
      dwhLib = scheduleDetail.getWarehouseLib();
      dtaLib = scheduleDetail.getDataLib();
    }

    LogEntryDataBean bean = new LogEntryDataBean();
    bean.setScheduleId(scheduleId);
    bean.setApplicationId(applicationId);
    bean.setWarehouseLib(dwhLib);
    bean.setDataLib(dtaLib);
    // Longer messages are cut to their first 255 characters.
    bean.setMessage(message.length() < 255 ? message : message.substring(0, 255));
    bean.setSeverity(severity);

    /*
     * Creating the entry may fail, e.g. when another entry already has the same timestamp.
     * Retry with a timestamp shifted by one millisecond each time.
     */
    boolean retry = true;
    // Each try uses the start time plus the number of earlier failures in milliseconds, so after
    // ten failures the stamp is the start time plus 10 ms. After 1000 failed creates the loop ends
    // and the entry is dropped without throwing.
    long currTime = System.currentTimeMillis();
    long nrOfTries = 0;
    while (retry && nrOfTries < 1000) {
      try {
        Timestamp ts = new Timestamp(currTime + nrOfTries);
        bean.setTimestamp(ts);
        LogEntryManagerFactory.getInstance().create(bean);
        retry = false; // if we get here, retry is not necessary any more
      } catch (Exception e) {
        // report the failure on stderr and try again
        System.err.print("Error writing DWH logentry: Timestamp = " + bean.getTimestamp());
        nrOfTries += 1;
      }
    }
  }

  public static String getLogEntries(ScheduleHeader scheduleHeader) throws Exception {
    StringBuffer sb = new StringBuffer();
    LogEntry record = null;

    // The numeric schedule id is concatenated straight into the query, and ordering by timestamp
    // lists the entries chronologically.
    String qryString = "SELECT * FROM LogEntry WHERE scheduleId = " + scheduleHeader.getScheduleId() + " ORDER BY " + "timestamp";

    FreeQuery qry = QueryFactory.createFreeQuery(LogEntry.class, qryString);

    Calendar cal = Calendar.getInstance();
    String day, mth, hrs, min, sec;
    for (Iterator<?> records = qry.getCollection().iterator(); records.hasNext();) {
      record = (LogEntry) records.next();
      cal.setTimeInMillis(record.getTimestamp().getTime());
      // Each date and time part is prefixed with "00" and only its last two characters are kept,
      // so 7 becomes "07" and 23 stays "23". Each line reads dd-MM-yyyy HH:mm:ss, two spaces, then
      // the trimmed message.
      day = "00" + cal.get(Calendar.DAY_OF_MONTH);
      mth = "00" + (cal.get(Calendar.MONTH) + 1);
      hrs = "00" + cal.get(Calendar.HOUR_OF_DAY);
      min = "00" + cal.get(Calendar.MINUTE);
      sec = "00" + cal.get(Calendar.SECOND);

      sb.append(day.substring(day.length() - 2)).append("-").append(mth.substring(mth.length() - 2)).append("-").append(cal.get(Calendar.YEAR)).append(" ").append(hrs.substring(hrs.length() - 2)).append(":").append(min.substring(min.length() - 2)).append(":").append(sec.substring(sec.length() - 2)).append("  ").append(record.getMessage().trim()).append("\n");
    }
    return sb.toString();
  }
}
