/*
 * Stand-in for the in-house ESP UI framework (nl.quarara.esp), which can't be had here.
 * Told when the user changes the value of an input.
 */
package nl.quarara.esp.event;

import nl.quarara.esp.uiobjects.UIObject;

public interface EventListener extends java.io.Serializable {
  void event(UIObject source, String type) throws Exception;
}
