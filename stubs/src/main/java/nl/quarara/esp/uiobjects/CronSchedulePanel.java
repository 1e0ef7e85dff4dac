/*
 * Stand-in for the in-house ESP UI framework (nl.quarara.esp), which can't be had here.
 * The schedule editor: its value is a Quartz cron expression ("" for none), typed as text.
 */
package nl.quarara.esp.uiobjects;

public class CronSchedulePanel extends InputComponent {
  private static final long serialVersionUID = 1L;

  public CronSchedulePanel() { label = "cron"; setName("cron"); }
  public void setCronString(String cron) { setValueAsString(cron); }
  public String getCronString() { return getValue(); }
}
