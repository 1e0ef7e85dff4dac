/*
 * Stand-in for the IBM Toolbox for Java class com.ibm.as400.access.User; a user profile of the
 * stand-in system (settings ibmi.users, ibmi.user.<USER>.description).
 */
package com.ibm.as400.access;

public class User {
  private final AS400 system;
  private final String name;

  public User(AS400 system, String name) {
    this.system = system;
    this.name = name.trim().toUpperCase();
  }

  public String getDescription() throws Exception {
    system.signOn();
    if (!IbmiSystem.isUser(name)) {
      throw new ObjectDoesNotExistException("/QSYS.LIB/" + name + ".USRPRF: Object does not exist.");
    }
    return IbmiSystem.userDescription(name);
  }
}
