/*
 * Stand-in for the in-house "vegas" framework (nl.quarara.vegas), which can't be had here.
 * What the screens know of one attribute of a business object.
 */
package nl.quarara.vegas.meta;

public interface AttributeMeta extends java.io.Serializable {
  String getName();
  String getLabelKey();
  Class getJavaType();
  int getLength();
  String getDefaultValue();
  /** "mixed" or "" */
  String getCaseMode();
}
