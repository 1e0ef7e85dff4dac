/*
 * Stand-in for the IBM Toolbox for Java class com.ibm.as400.access.FieldDescription: a field of a
 * record format of the stand-in system, made from a column of an H2 table.
 */
package com.ibm.as400.access;

import java.sql.Types;

public class FieldDescription {
  private final String name;
  private final AS400DataType dataType;
  private final int length;
  private final String text;

  FieldDescription(String name, int instanceType, Class<?> javaType, int length, String text) {
    this.name = name;
    this.dataType = new DataType(instanceType, javaType);
    this.length = length;
    this.text = text == null ? "" : text;
  }

  /** The field for a column of the java.sql.Types type, size and scale. */
  static FieldDescription of(String name, int sqlType, int size, int scale, String text) {
    switch (sqlType) {
      case Types.NUMERIC:
      case Types.DECIMAL:
        return new ZonedDecimalFieldDescription(name, size, scale, text);
      case Types.CHAR:
      case Types.VARCHAR:
      case Types.LONGVARCHAR:
      case Types.NCHAR:
      case Types.NVARCHAR:
      case Types.CLOB:
        return new FieldDescription(name, AS400DataType.TYPE_TEXT, String.class, size, text);
      case Types.TINYINT:
      case Types.SMALLINT:
        return new FieldDescription(name, AS400DataType.TYPE_BIN2, Short.class, 4, text);
      case Types.INTEGER:
        return new FieldDescription(name, AS400DataType.TYPE_BIN4, Integer.class, 9, text);
      case Types.BIGINT:
        return new FieldDescription(name, AS400DataType.TYPE_BIN8, Long.class, 18, text);
      case Types.REAL:
        return new FieldDescription(name, AS400DataType.TYPE_FLOAT4, Float.class, 4, text);
      case Types.FLOAT:
      case Types.DOUBLE:
        return new FieldDescription(name, AS400DataType.TYPE_FLOAT8, Double.class, 8, text);
      case Types.DATE:
        return new FieldDescription(name, AS400DataType.TYPE_DATE, java.sql.Date.class, 10, text);
      case Types.TIME:
        return new FieldDescription(name, AS400DataType.TYPE_TIME, java.sql.Time.class, 8, text);
      case Types.TIMESTAMP:
        return new FieldDescription(name, AS400DataType.TYPE_TIMESTAMP, java.sql.Timestamp.class, 26, text);
      default:
        return new FieldDescription(name, AS400DataType.TYPE_BYTE_ARRAY, byte[].class, size, text);
    }
  }

  public String getFieldName() {
    return name;
  }

  public String getTEXT() {
    return text;
  }

  public int getLength() {
    return length;
  }

  public AS400DataType getDataType() {
    return dataType;
  }

  /**
   * Carries only the instance type and Java type; the Toolbox's AS400DataType implementations also
   * convert values to and from system bytes, which this one cannot.
   */
  private static class DataType implements AS400DataType {
    private final int instanceType;
    private final Class<?> javaType;

    DataType(int instanceType, Class<?> javaType) {
      this.instanceType = instanceType;
      this.javaType = javaType;
    }

    public int getInstanceType() {
      return instanceType;
    }

    public Class<?> getJavaType() {
      return javaType;
    }
  }
}
