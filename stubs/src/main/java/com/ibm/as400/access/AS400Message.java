/*
 * Stand-in for the IBM Toolbox for Java class com.ibm.as400.access.AS400Message: a message the
 * stand-in system returned for a command.
 */
package com.ibm.as400.access;

public class AS400Message {
  private final String id;
  private final int severity;
  private final String text;

  AS400Message(String id, int severity, String text) {
    this.id = id;
    this.severity = severity;
    this.text = text;
  }

  public String getID() {
    return id;
  }

  public int getSeverity() {
    return severity;
  }

  public String getText() {
    return text;
  }
}
