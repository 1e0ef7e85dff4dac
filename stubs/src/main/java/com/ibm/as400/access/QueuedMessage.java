/*
 * Stand-in for the IBM Toolbox for Java class com.ibm.as400.access.QueuedMessage: one message of
 * a job log of the stand-in system.
 */
package com.ibm.as400.access;

public class QueuedMessage extends AS400Message {
  QueuedMessage(String id, int severity, String text) {
    super(id, severity, text);
  }
}
