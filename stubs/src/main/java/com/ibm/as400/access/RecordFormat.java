/*
 * Stand-in for the IBM Toolbox for Java class com.ibm.as400.access.RecordFormat: the fields and key
 * fields of a file of the stand-in system (its table's columns and primary key).
 */
package com.ibm.as400.access;

import java.util.ArrayList;
import java.util.List;

public class RecordFormat {
  final List<FieldDescription> fields = new ArrayList<>();
  final List<String> keys = new ArrayList<>();
  public FieldDescription[] getFieldDescriptions() {
    return fields.toArray(new FieldDescription[0]);
  }

  public String[] getKeyFieldNames() {
    return keys.toArray(new String[0]);
  }
}
