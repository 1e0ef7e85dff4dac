/*
 * Stand-in for the IBM Toolbox for Java class com.ibm.as400.access.SystemValue; knows the system
 * value QSRLNBR (serial number, setting ibmi.serial) of the stand-in system.
 */
package com.ibm.as400.access;

public class SystemValue {
  private final AS400 system;
  private final String name;

  public SystemValue(AS400 system, String name) {
    this.system = system;
    this.name = name.trim().toUpperCase();
  }

  /** QSRLNBR is CHAR(8): the serial right-aligned. */
  public Object getValue() throws Exception {
    system.signOn();
    if (!name.equals("QSRLNBR")) {
      throw new IllegalArgumentException("name (" + name + "): Parameter value is not valid.");
    }
    return String.format("%8s", IbmiSystem.setting("ibmi.serial"));
  }
}
