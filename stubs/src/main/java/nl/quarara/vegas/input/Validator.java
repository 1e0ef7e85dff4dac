/*
 * Stand-in for the in-house "vegas" framework (nl.quarara.vegas), which can't be had here.
 * Checks the value typed into an input; throws (a user message) when it is not valid.
 */
package nl.quarara.vegas.input;

public interface Validator extends java.io.Serializable {
  void validate(String value, String label) throws Exception;
}
