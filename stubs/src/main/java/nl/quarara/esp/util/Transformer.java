/*
 * Stand-in for the in-house ESP UI framework (nl.quarara.esp), which can't be had here.
 * Turns a value into what is shown.
 */
package nl.quarara.esp.util;

public interface Transformer extends java.io.Serializable {
  Object transform(Object value);
}
