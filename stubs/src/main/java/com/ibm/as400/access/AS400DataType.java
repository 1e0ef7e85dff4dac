/*
 * Stand-in for the IBM Toolbox for Java interface com.ibm.as400.access.AS400DataType (the Toolbox's
 * instance-type constants); describes the type of a field of the stand-in system.
 */
package com.ibm.as400.access;

public interface AS400DataType {
  int TYPE_BIN2 = 1;
  int TYPE_BIN4 = 2;
  int TYPE_BIN8 = 3;
  int TYPE_BYTE_ARRAY = 4;
  int TYPE_FLOAT4 = 5;
  int TYPE_FLOAT8 = 6;
  int TYPE_TEXT = 9;
  int TYPE_ZONED = 12;
  int TYPE_DATE = 17;
  int TYPE_TIME = 18;
  int TYPE_TIMESTAMP = 19;

  int getInstanceType();

  Class<?> getJavaType();
}
