/*
 * Registers two schedule headers as Quartz jobs and runs QuartzJob.execute directly with a context
 * built from each job's detail and trigger. A header with an empty state is run, which sets its
 * last run time and writes a log entry containing "automatisch". A header with state B writes no
 * log entry. Log entries and headers are deleted in finally, and the default scheduler is shut
 * down.
 */
package nl.quarara.quartz;

import static org.junit.Assert.*;

import java.util.Date;

import nl.quarara.dwh.TestSystem;
import nl.quarara.dwh.db.LogEntry;
import nl.quarara.dwh.db.LogEntryManagerFactory;
import nl.quarara.dwh.db.ScheduleHeader;
import nl.quarara.dwh.db.ScheduleHeaderManagerFactory;
import nl.quarara.dwh.session.StartStopServlet;
import nl.quarara.jsql.QueryFactory;

import org.junit.Test;
import org.quartz.JobExecutionContext;
import org.quartz.Scheduler;
import org.quartz.impl.StdSchedulerFactory;
import org.quartz.spi.TriggerFiredBundle;

public class QuartzJobTest {

  @Test
  public void runsTheScheduledHeaderUnlessBlocked() throws Exception {
    TestSystem.configure();
    StartStopServlet.settingsValid(false);
    ScheduleHeader header = header(160, "SC scheduled", "");
    ScheduleHeader blocked = header(161, "SC blocked run", "B");
    try {
      fire(header);
      fire(blocked);
      header.refreshData();
      // The last run time must lie within the last 60000 ms, one minute.
      assertTrue(header.getLastRuntime().getTime() > System.currentTimeMillis() - 60000);
      assertTrue(messages(160), messages(160).contains("automatisch"));
      // The blocked header has no log entries, so messages answers an empty string.
      assertEquals("", messages(161));
    }
    finally {
      for (ScheduleHeader h : new ScheduleHeader[] { header, blocked }) {
        // The header's log entries are deleted before the header itself.
        LogEntryManagerFactory.getInstance().generalDelete("scheduleId=" + h.getScheduleId());
        h.delete();
      }
      new StdSchedulerFactory().getScheduler().shutdown();
    }
  }

  private static ScheduleHeader header(int id, String description, String state) throws Exception {
    ScheduleHeader header = ScheduleHeaderManagerFactory.getInstance().create(id);
    header.setDescription(description);
    header.setState(state);
    // The cron fires at 05:00 each day, so in the test the job runs through fire.
    header.setCron("0 0 5 * * ?");
    return header;
  }

  /** Runs the header's Quartz job as the scheduler would fire it. */
  private static void fire(ScheduleHeader header) throws Exception {
    // addJob registers the job and trigger under header.toString() in group DEFAULT, which is
    // where fire reads them back.
    QuartzHelper.addJob(header);
    Scheduler scheduler = new StdSchedulerFactory().getScheduler();
    // Quartz's bundle arguments: job detail and trigger, no calendar, not recovering, fire time
    // and scheduled fire time now, and no previous or next fire times.
    TriggerFiredBundle bundle = new TriggerFiredBundle(scheduler.getJobDetail(header.toString(), "DEFAULT"),
        scheduler.getTrigger(header.toString(), "DEFAULT"), null, false, new Date(), new Date(), null, null);
    QuartzJob job = new QuartzJob();
    job.execute(new JobExecutionContext(scheduler, bundle, job));
  }

  private static String messages(int id) throws Exception {
    StringBuilder sb = new StringBuilder();
    // One line per LogEntry of the schedule id; no rows give an empty string.
    for (Object o : QueryFactory.createFreeQuery(LogEntry.class, "SELECT * FROM LogEntry WHERE scheduleId = " + id)
        .getCollection())
      sb.append(((LogEntry) o).getMessage()).append('\n');
    return sb.toString();
  }
}
