/*
 * Stand-in for the IBM Toolbox for Java class com.ibm.as400.access.KeyedFile; gives the record
 * format of a file (an H2 table) of the stand-in system (see IbmiSystem).
 */
package com.ibm.as400.access;

public class KeyedFile {
  private final AS400 system;
  private final String path;
  private RecordFormat recordFormat;

  public KeyedFile(AS400 system, String path) {
    this.system = system;
    this.path = path;
  }

  /** Retrieves the file's record format from the system. */
  public void setRecordFormat() throws Exception {
    system.signOn();
    String[] o = IbmiSystem.parsePath(path);
    if (!o[2].equals("FILE") || !IbmiSystem.exists(o[0], o[1], "FILE")) {
      throw new ObjectDoesNotExistException(path + ": Object does not exist.");
    }
    recordFormat = IbmiSystem.recordFormat(o[0], o[1]);
  }

  public RecordFormat getRecordFormat() {
    return recordFormat;
  }
}
