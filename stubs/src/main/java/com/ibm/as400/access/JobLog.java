/*
 * Stand-in for the IBM Toolbox for Java class com.ibm.as400.access.JobLog: the job log of a
 * connection's job on the stand-in system, i.e. the commands it ran and their messages.
 */
package com.ibm.as400.access;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;

public class JobLog {
  private final AS400 system;

  public JobLog(AS400 system) {
    this.system = system;
  }

  public Enumeration getMessages() throws Exception {
    system.signOn();
    return Collections.enumeration(new ArrayList<>(system.jobLog()));
  }
}
