/*
 * Stand-in for the in-house ESP UI framework (nl.quarara.esp), which can't be had here.
 * A store of a user's settings, kept with the session.
 */
package nl.quarara.esp.servlet;

public interface SettingStore extends java.io.Serializable {
}
