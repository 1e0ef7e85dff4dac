/*
 * Stand-in for the IBM Toolbox for Java class com.ibm.as400.access.ObjectList; lists the objects of
 * a library of the stand-in system (see IbmiSystem).
 */
package com.ibm.as400.access;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

public class ObjectList {
  private final AS400 system;
  private final String library;
  private final String name;
  private final String type;

  /** name: *ALL, a generic name such as ABC* or a name; type such as *FILE. */
  public ObjectList(AS400 system, String library, String name, String type) {
    this.system = system;
    this.library = library.trim().toUpperCase();
    this.name = name.trim().toUpperCase();
    this.type = type.trim().toUpperCase().replace("*", "");
  }

  public Enumeration<ObjectDescription> getObjects() throws Exception {
    system.signOn();
    List<ObjectDescription> objects = new ArrayList<>();
    if (IbmiSystem.libraryExists(library)) {
      for (String n : IbmiSystem.names(library, type)) {
        if (name.equals("*ALL") || n.equals(name) || name.endsWith("*") && n.startsWith(name.substring(0, name.length() - 1))) {
          objects.add(new ObjectDescription(system, library, n, type));
        }
      }
    }
    return Collections.enumeration(objects);
  }

  /** Closes the list on the system; the stand-in keeps none open. */
  public void close() throws Exception {
  }
}
