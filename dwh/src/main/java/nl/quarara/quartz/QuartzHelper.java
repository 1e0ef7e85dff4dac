/*
 * Schedules one cron-triggered Quartz job per schedule header, each running QuartzJob with the
 * header's id in its job data map. startScheduler loads all stored headers through a free query
 * and adds their jobs before starting the scheduler. Jobs and triggers share one name taken from
 * the header, in group DEFAULT. That lets removeJob, getNextRun and getFireTime find a header's
 * job or trigger again by that name. Every method obtains the scheduler through a new
 * StdSchedulerFactory.
 */
package nl.quarara.quartz;

import java.util.Date;
import java.util.Iterator;

import nl.quarara.dwh.db.ScheduleHeader;
import nl.quarara.dwh.language.LanguageHelper;
import nl.quarara.jeelog.Log;
import nl.quarara.jsql.FreeQuery;
import nl.quarara.jsql.QueryFactory;

import org.quartz.CronTrigger;
import org.quartz.JobDataMap;
import org.quartz.JobDetail;
import org.quartz.Scheduler;
import org.quartz.impl.StdSchedulerFactory;

public abstract class QuartzHelper{

	/**
	 * Adds a job for each stored schedule header first, then starts the scheduler.
	 */
	public static void startScheduler() throws Exception{
		FreeQuery qry = QueryFactory.createFreeQuery(ScheduleHeader.class, null);
		Iterator iter = qry.getCollection().iterator();
		while (iter.hasNext()){
			ScheduleHeader scheduleHeader = (ScheduleHeader) iter.next();
			addJob(scheduleHeader);
		}
		new StdSchedulerFactory().getScheduler().start();
		Log.info("Scheduler started");
	}

	public static void stopScheduler() throws Exception{
		new StdSchedulerFactory().getScheduler().shutdown();
		Log.info("Scheduler stopped");
	}

	public static void addJob(ScheduleHeader scheduleHeader) throws Exception{
		String name = createName(scheduleHeader);
		String cron = scheduleHeader.getCron();
		// Removing first makes addJob act as a replace: a changed cron does not collide with the
		// existing job name, and an emptied or linked cron leaves no old job behind.
		removeJob(scheduleHeader);
		// No own job for an empty cron expression or a schedule linked to another one
		if (cron.trim().length() == 0 || cron.startsWith("#@#LINKED_TO#@#")){
			return;
		}
		// QuartzJob reads QZ_SCHEDHDR_ID back from this map to load the header when the job fires.
		JobDetail jobDetail = new JobDetail(name, "DEFAULT", Class.forName(QuartzJob.CLASSNAME));
		JobDataMap jobDataMap = jobDetail.getJobDataMap();
		jobDataMap.put("QZ_SCHEDHDR_ID", scheduleHeader.getScheduleId());
		// The trigger uses the job's own name and group, so lookups by that name find both. An
		// invalid cron expression makes this constructor throw after the old job has already been
		// removed.
		CronTrigger trigger = new CronTrigger(name, "DEFAULT", name, "DEFAULT", cron);
		Scheduler scheduler = new StdSchedulerFactory().getScheduler();
		scheduler.scheduleJob(jobDetail, trigger);
		// The job and trigger are read back only to log the job class, cron, name and next fire
		// time.
		jobDetail = scheduler.getJobDetail(name, "DEFAULT");
		Log.info(jobDetail.getJobClass().getName());
		trigger = (CronTrigger)scheduler.getTrigger(name, "DEFAULT");
		StringBuffer sb = new StringBuffer();
		sb.append(trigger.getCronExpression() + " ; " + trigger.getName() + " ; Next fire time : " + trigger.getNextFireTime());
		// A blocked header still gets a scheduled job; only the log line is marked, and QuartzJob
		// skips the transfer when the job fires.
		if (scheduleHeader.getState().equals(QuartzJob.BLOCKED)){
			sb.append(" >>> ").append(LanguageHelper.getString("nl.quarara.dwh.language", "blocked").toUpperCase());
		}
		Log.info(sb.toString());
	}

	public static void removeJob(ScheduleHeader scheduleHeader) throws Exception{
		String name = createName(scheduleHeader);
		Scheduler scheduler = new StdSchedulerFactory().getScheduler();
		// Deletes only when a job by that name exists, so an unscheduled header is a no-op.
		if (scheduler.getJobDetail(name, "DEFAULT") != null){
			scheduler.deleteJob(name, "DEFAULT");
		}
	}
	
	public static Date getNextRun(ScheduleHeader scheduleHeader) throws Exception{
		String name = createName(scheduleHeader);
		Scheduler scheduler = new StdSchedulerFactory().getScheduler();
		CronTrigger trigger = (CronTrigger)scheduler.getTrigger(name, "DEFAULT");
		// Null when the header has no trigger, as for an empty or linked cron.
		return trigger==null ? null : trigger.getNextFireTime();
	}
	
	public static Date getFireTime(ScheduleHeader scheduleHeader) throws Exception{
		String name = createName(scheduleHeader);
		Scheduler scheduler = new StdSchedulerFactory().getScheduler();
		CronTrigger trigger = (CronTrigger)scheduler.getTrigger(name, "DEFAULT");
		// Null when no trigger exists, and also null from the trigger before its first firing.
		return trigger==null ? null : trigger.getPreviousFireTime();
	}
	
	private static String createName(ScheduleHeader scheduleHeader) throws Exception{
		// The header's toString serves as the job and trigger name, so two headers with the same
		// string replace each other's job.
		return scheduleHeader.toString();
	}
}
