package nl.quarara.dwh;

import com.ibm.as400.access.IFSFile;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A row of the log and report file tables: a local file or folder, or a report file in the IFS.
 */
public class ReportFile implements Serializable {

  private static final long serialVersionUID = 1L;

  private File file;
  private String name;
  private String user;
  private Date modified;
  private long size;
  private boolean directory;

  public ReportFile(File file) {
    this.file = file;
    name = file.getName();
    modified = new Date(file.lastModified());
    size = file.length();
    directory = file.isDirectory();
  }

  /** Name and user come from the report file name "name;user;millis.type". */
  public ReportFile(IFSFile ifsFile) throws IOException {
    String[] details = ReportFileHelper.getDetailsFromFileName(ifsFile.getName());
    name = details[0];
    user = details[1];
    modified = new Date(ifsFile.lastModified());
    size = ifsFile.length();
    directory = ifsFile.isDirectory();
  }

  public String getName() {
    return name;
  }

  /** The local file; null for an IFS file. */
  public File getFile() {
    return file;
  }

  public String getUser() {
    return user;
  }

  public String getDate() {
    return new SimpleDateFormat("dd-MM-yyyy").format(modified);
  }

  public String getTime() {
    return new SimpleDateFormat("HH:mm:ss").format(modified);
  }

  public long getSize() {
    return size;
  }

  public boolean getDirectory() {
    return directory;
  }
}
