/*
 * Stand-in for the IBM Toolbox for Java class com.ibm.as400.access.ObjectDescription; describes an
 * object of the stand-in system (see IbmiSystem).
 */
package com.ibm.as400.access;

public class ObjectDescription {
  public static final int TEXT_DESCRIPTION = 203;

  private final AS400 system;
  private final String library;
  private final String name;
  private final String type;

  public ObjectDescription(AS400 system, String library, String name, String type) {
    this.system = system;
    this.library = library.trim().toUpperCase();
    this.name = name.trim().toUpperCase();
    String t = type.trim().toUpperCase();
    this.type = t.startsWith("*") ? t.substring(1) : t;
  }

  public boolean exists() throws Exception {
    system.signOn();
    return IbmiSystem.exists(library, name, type);
  }

  /** Only TEXT_DESCRIPTION is known. */
  public Object getValue(int attribute) throws Exception {
    // Any other attribute throws IllegalArgumentException in this stub, unlike the Toolbox class,
    // which can retrieve many further object attributes.
    if (attribute != TEXT_DESCRIPTION) {
      throw new IllegalArgumentException("attribute (" + attribute + "): Parameter value is not valid.");
    }
    if (!exists()) {
      throw new ObjectDoesNotExistException(getPath() + ": Object does not exist.");
    }
    return IbmiSystem.text(library, name, type);
  }

  public String getName() {
    return name;
  }

  public String getPath() {
    return IbmiSystem.path(library, name, type);
  }
}
