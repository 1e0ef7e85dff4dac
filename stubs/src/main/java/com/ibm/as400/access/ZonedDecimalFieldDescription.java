/*
 * Stand-in for the IBM Toolbox for Java class com.ibm.as400.access.ZonedDecimalFieldDescription: a
 * decimal field (a NUMERIC/DECIMAL column) of the stand-in system.
 */
package com.ibm.as400.access;

import java.math.BigDecimal;

public class ZonedDecimalFieldDescription extends FieldDescription {
  private final int decimalPositions;

  ZonedDecimalFieldDescription(String name, int digits, int decimalPositions, String text) {
    super(name, AS400DataType.TYPE_ZONED, BigDecimal.class, digits, text);
    this.decimalPositions = decimalPositions;
  }

  public int getDecimalPositions() {
    return decimalPositions;
  }
}
