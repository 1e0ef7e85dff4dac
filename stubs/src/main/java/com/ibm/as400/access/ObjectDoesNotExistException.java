/*
 * Stand-in for the IBM Toolbox for Java class com.ibm.as400.access.ObjectDoesNotExistException,
 * thrown by the stand-in classes for a missing object.
 */
package com.ibm.as400.access;

public class ObjectDoesNotExistException extends Exception {
  private static final long serialVersionUID = 1L;

  ObjectDoesNotExistException(String message) {
    super(message);
  }
}
