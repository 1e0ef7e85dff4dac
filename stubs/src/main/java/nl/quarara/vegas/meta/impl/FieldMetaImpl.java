/*
 * Stand-in for the in-house "vegas" framework (nl.quarara.vegas), which can't be had here.
 * The attribute description the generated managers build for each persistent field.
 */
package nl.quarara.vegas.meta.impl;

import nl.quarara.vegas.meta.AttributeMeta;

public class FieldMetaImpl implements AttributeMeta {
  private static final long serialVersionUID = 1L;
  private final String name, labelKey, shortLabelKey, descriptionKey, inputType, defaultValue, caseMode;
  private final Class javaType;
  private final int length, decimals;
  private final boolean numeric;

  public FieldMetaImpl(String name, String labelKey, String shortLabelKey, String descriptionKey,
      String inputType, Class javaType, int length, int decimals, String defaultValue,
      String f1, String f2, String f3, String caseMode, boolean numeric, boolean b2, Object o1, Object o2) {
    this.name = name;
    this.labelKey = labelKey;
    this.shortLabelKey = shortLabelKey;
    this.descriptionKey = descriptionKey;
    this.inputType = inputType;
    this.javaType = javaType;
    this.length = length;
    this.decimals = decimals;
    this.defaultValue = defaultValue;
    this.caseMode = caseMode;
    this.numeric = numeric;
  }

  public String getName() { return name; }
  public String getLabelKey() { return labelKey; }
  public String getShortLabelKey() { return shortLabelKey; }
  public String getDescriptionKey() { return descriptionKey; }
  public String getInputType() { return inputType; }
  public Class getJavaType() { return javaType; }
  public int getLength() { return length; }
  public int getDecimals() { return decimals; }
  public String getDefaultValue() { return defaultValue; }
  public String getCaseMode() { return caseMode; }
  public boolean isNumeric() { return numeric; }
}
