/*
 * Stand-in for the in-house "vegas" framework (nl.quarara.vegas), which can't be had here.
 * A Manager describes one kind of business object to the screens: its attributes, keys and
 * texts, and a query over its objects.
 */
package nl.quarara.vegas.persistence;

import nl.quarara.vegas.ExecutableQuery;
import nl.quarara.vegas.meta.AttributeMeta;

public interface Manager {
  ExecutableQuery getExecutableQuery();
  String[] getKeyNames();
  AttributeMeta[] getAttributes();
  AttributeMeta getAttribute(String name);
  Class getClassType();
  String getNameField();
  String getDescriptionField();
}
