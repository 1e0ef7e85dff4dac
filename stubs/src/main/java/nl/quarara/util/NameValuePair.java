/*
 * Stand-in for the in-house class nl.quarara.util.NameValuePair: a name with a value.
 */
package nl.quarara.util;

import java.io.Serializable;

public class NameValuePair implements Serializable {
  private static final long serialVersionUID = 1L;
  private final String name;
  private final String value;

  public NameValuePair(String name, String value) {
    this.name = name;
    this.value = value;
  }

  public String getName() {
    return name;
  }

  public String getValue() {
    return value;
  }
}
