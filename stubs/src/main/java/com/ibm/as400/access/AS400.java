/*
 * Stand-in for the IBM Toolbox for Java class com.ibm.as400.access.AS400 (a user's connection to an
 * IBM i); signs on to the stand-in system (see IbmiSystem) when a service first needs it.
 */
package com.ibm.as400.access;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AS400 implements Serializable {
  private static final long serialVersionUID = 1L;
  public static final int COMMAND = 2;
  public static final int DATABASE = 4;

  private final String systemName;
  private final String userId;
  private transient String password;
  private transient boolean signedOn;
  private transient List<String> libraryList;
  private transient List<QueuedMessage> jobLog;

  public AS400(String systemName, String userId, String password) {
    this.systemName = systemName;
    this.userId = userId == null ? null : userId.trim().toUpperCase();
    this.password = password;
  }

  public String getSystemName() {
    return systemName;
  }

  public String getUserId() {
    return userId;
  }

  /** Signs on; throws UnknownHostException or AS400SecurityException as the system does. */
  public boolean validateSignon() throws AS400SecurityException, IOException {
    IbmiSystem.signOn(systemName, userId, password);
    return true;
  }

  synchronized void signOn() throws AS400SecurityException, IOException {
    if (!signedOn) {
      validateSignon();
      signedOn = true;
    }
  }

  /** The user part of the library list of the job that runs this connection's commands. */
  synchronized List<String> libraryList() {
    if (libraryList == null) {
      libraryList = new ArrayList<>();
    }
    return libraryList;
  }

  /** The messages of the commands this connection's job ran. */
  synchronized List<QueuedMessage> jobLog() {
    if (jobLog == null) {
      jobLog = new ArrayList<>();
    }
    return jobLog;
  }

  /** Ending the command service ends its job, and with it the job's library list and log. */
  public synchronized void disconnectService(int service) {
    if (service == COMMAND) {
      libraryList = null;
      jobLog = null;
    }
  }

  public synchronized void disconnectAllServices() {
    signedOn = false;
    libraryList = null;
    jobLog = null;
  }

  public void resetAllServices() {
    disconnectAllServices();
  }
}
