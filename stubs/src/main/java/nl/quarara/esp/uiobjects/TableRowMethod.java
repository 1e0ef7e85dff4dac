/*
 * Stand-in for the in-house ESP UI framework (nl.quarara.esp), which can't be had here.
 * Called for each row a table creates, with the row's context actions.
 */
package nl.quarara.esp.uiobjects;

public interface TableRowMethod {
  void postprocesCreatedRow(TableRow row, ContextAction[] rowActions) throws Exception;
}
