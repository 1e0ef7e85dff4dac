/*
 * Stand-in for the in-house "vegas" framework (nl.quarara.vegas), which can't be had here.
 * The attribute description the generated managers build for each persistent field.
 */
package nl.quarara.vegas.meta.impl;

import nl.quarara.vegas.meta.AttributeMeta;

public class FieldMetaImpl implements AttributeMeta {
  private static final long serialVersionUID = 1L;
  private final String name, labelKey, defaultValue, caseMode;
  private final Class javaType;
  private final int length;

  public FieldMetaImpl(String name, String labelKey, String shortLabelKey, String descriptionKey,
      String inputType, Class javaType, int length, int decimals, String defaultValue,
      String f1, String f2, String f3, String caseMode, boolean numeric, boolean b2, Object o1, Object o2) {
    this.name = name;
    this.labelKey = labelKey;
    this.javaType = javaType;
    this.length = length;
    this.defaultValue = defaultValue;
    this.caseMode = caseMode;
  }

  public String getName() { return name; }
  public String getLabelKey() { return labelKey; }
  public Class getJavaType() { return javaType; }
  public int getLength() { return length; }
  public String getDefaultValue() { return defaultValue; }
  public String getCaseMode() { return caseMode; }
}
