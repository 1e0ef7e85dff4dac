/*
 * Static helpers for report files kept in the context's home directory on the AS400 integrated
 * file system. Each file name encodes the user and a creation time between semicolons. getFileName
 * builds such names and getDetailsFromFileName takes them apart. getUserFiles filters a directory
 * listing by the user parsed into each ReportFile. getBytes and delete resolve a bare file name
 * through getPath, which rejects null, '.', '..' and any name containing a slash.
 */
package nl.quarara.dwh;

import com.ibm.as400.access.IFSFile;
import com.ibm.as400.access.IFSFileInputStream;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import nl.quarara.dwh.language.LanguageHelper;
import nl.quarara.util.AS400Enhanced;

/**
 * ReportFileHelper
 */
public abstract class ReportFileHelper {

  public static String getFileName(String[] args, String fileName, String fileType) {
    String contextName = BatchJobHelper.getContextName(args);
    String user = BatchJobHelper.getUser(args);

    String pathName = "";
    if (contextName != null) {
      pathName = "/home" + contextName + '/';
    }

    // For example, translated name 'Report', user 'USR1', time 123 and type 'pdf' give
    // 'Report;USR1;123.pdf', prefixed by the home path when a context name is present.
    return pathName + LanguageHelper.getString("nl.quarara.dwh.language", fileName) + ';' + user + ';' + Calendar.getInstance().getTimeInMillis() + '.' + fileType;
  }

  public static String[] getDetailsFromFileName(String fileName) {
    // The slots are display name, user and null. For example, 'Report;USR1;123.pdf' yields
    // 'Report.pdf' and 'USR1'. A name with only one semicolon throws inside the try, so the whole
    // name is kept with a null user.
    String[] result = new String[] {fileName, null, null};
    try {
      int i = fileName.indexOf(';');
      if (i > -1) {
        int j = fileName.indexOf(';', i + 1);
        result[1] = fileName.substring(i + 1, j);
        int k = fileName.indexOf(".", j + 1);
        result[0] = fileName.substring(0, i) + fileName.substring(k);
      }
    } catch (Exception e) {
      // details missing, return array with filename only
    }
    return result;
  }

  public static List<?> getUserFiles(LoginHelper loginHelper) throws Exception {
    List<ReportFile> result = new ArrayList<ReportFile>();
    AS400Enhanced as400 = loginHelper.getAs400();
    IFSFile home = new IFSFile(as400, "/home" + Constants.getContextName());
    String[] files = home.list();
    if (files != null) {
      for (int i = 0; i < files.length; i++) {
        IFSFile ifsFile = new IFSFile(as400, home, files[i]);
        ReportFile reportFile = new ReportFile(ifsFile);
        // Only files whose parsed user equals the login user exactly are kept.
        if (loginHelper.getUser().equals(reportFile.getUser())) {
          result.add(new ReportFile(ifsFile));
        }
      }
    }
    return result;
  }

  public static List<?> getFiles(LoginHelper loginHelper) throws Exception {
    List<ReportFile> result = new ArrayList<ReportFile>();
    AS400Enhanced as400 = loginHelper.getAs400();
    IFSFile home = new IFSFile(as400, "/home" + Constants.getContextName());
    String[] files = home.list();
    if (files != null) {
      for (int i = 0; i < files.length; i++) {
        IFSFile ifsFile = new IFSFile(as400, home, files[i]);
        result.add(new ReportFile(ifsFile));
      }
    }
    return result;
  }

  /**
   * getBytes returns the content of a report file.
   * @param  loginHelper
   * @param  fileName
   * @return byte[]
   * @throws Exception
   */
  public static byte[] getBytes(LoginHelper loginHelper, String fileName) throws Exception {
    IFSFileInputStream stream = new IFSFileInputStream(loginHelper.getAs400(), getPath(fileName));
    try {
      byte[] data = new byte[stream.available()];
      stream.read(data);
      return data;
    } finally {
      stream.close();
    }
  }

  public static boolean delete(LoginHelper loginHelper, String fileName) throws Exception {
    return new IFSFile(loginHelper.getAs400(), getPath(fileName)).delete();
  }

  private static String getPath(String fileName) {
    // Rejecting slashes, '.' and '..' keeps every resolved path directly inside the home
    // directory.
    if (fileName == null || fileName.indexOf('/') >= 0 || fileName.equals(".") || fileName.equals("..")) {
      throw new IllegalArgumentException("Invalid report file name: " + fileName);
    }
    return "/home" + Constants.getContextName() + '/' + fileName;
  }

}
