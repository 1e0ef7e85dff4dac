/*
 * Stand-in for the in-house class nl.quarara.util.AS400Enhanced: a connection to the IBM i (the
 * stand-in system of com.ibm.as400.access) as AS400ConnectionManager hands it out.
 */
package nl.quarara.util;

import com.ibm.as400.access.AS400;

public class AS400Enhanced extends AS400 {
  private static final long serialVersionUID = 1L;

  public AS400Enhanced(String system, String user, String password) {
    super(system, user, password);
  }
}
