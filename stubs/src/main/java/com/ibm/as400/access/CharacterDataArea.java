/*
 * Stand-in for the IBM Toolbox for Java class com.ibm.as400.access.CharacterDataArea; reads a data
 * area kept by the stand-in system (see IbmiSystem; made with CRTDTAARA).
 */
package com.ibm.as400.access;

public class CharacterDataArea {
  private final AS400 system;
  private final String path;

  public CharacterDataArea(AS400 system, String path) {
    this.system = system;
    this.path = path;
  }

  /** The whole contents, blank-padded to the data area's length. */
  public String read() throws Exception {
    system.signOn();
    String[] o = IbmiSystem.parsePath(path);
    Object[] row = o[2].equals("DTAARA") && IbmiSystem.libraryExists(o[0]) ? IbmiSystem.object(o[0], o[1], "DTAARA") : null;
    if (row == null) {
      throw new ObjectDoesNotExistException(path + ": Object does not exist.");
    }
    return (String) row[2];
  }
}
