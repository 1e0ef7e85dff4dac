/*
 * Runs one scheduled data transfer when Quartz fires a job added by QuartzHelper. It logs in with
 * the system, user, password and library held by StartStopServlet. It then loads the schedule
 * header by the id stored in the job data map and runs it unless its state is blocked. Each of the
 * three steps catches its own failure, logs it, logs out and rethrows it as a
 * JobExecutionException. The success path logs out at the end.
 */
package nl.quarara.quartz;

import nl.quarara.dwh.LoginHelper;
import nl.quarara.dwh.db.ScheduleHeader;
import nl.quarara.dwh.db.ScheduleHeaderManagerFactory;
import nl.quarara.dwh.session.StartStopServlet;
import nl.quarara.jeelog.Log;

import org.quartz.Job;
import org.quartz.JobDataMap;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;

public class QuartzJob implements Job{

	/**
	 * QuartzHelper loads the job class by this name.
	 */
	public static final String CLASSNAME = QuartzJob.class.getName();
	/**
	 * State code of a blocked header, checked both when scheduling and when firing.
	 */
	public static final String BLOCKED = "B";
	
	public void execute(JobExecutionContext context) throws JobExecutionException{
		JobDataMap jobDataMap = context.getJobDetail().getJobDataMap();
		int scheduleId = jobDataMap.getInt("QZ_SCHEDHDR_ID");
		LoginHelper loginHelper = null;
		ScheduleHeader scheduleHeader;
		String system = StartStopServlet.getSystem();
		String userId = StartStopServlet.getDatabaseUser();
		String password = StartStopServlet.getDatabasePassword();
		String library = StartStopServlet.getLibrary();
		try{
			Log.info("Login for datatransfer (System=" + system + "/User=" + userId + ")");
			loginHelper = new LoginHelper(system, userId, password, library);
			loginHelper.login();
		}catch (Exception e){
			Log.error("Login for datatransfer failed: " + e.getMessage());
			// loginHelper is still null if the constructor threw; logout tolerates that.
			logout(loginHelper);
			throw new JobExecutionException("Fout in aanloggen: " + 
                    e.getMessage() + 
                    "\n   Systeem: " + system + 
                    "\n   User: " + userId + 
                    "\n   Library: " + library + "\n");
		}
		try{
			Log.info("Koppeling ophalen: Id=" + scheduleId);
			scheduleHeader = ScheduleHeaderManagerFactory.getInstance().findByPrimaryKey(scheduleId);
		}catch (Exception e){
			Log.error("Koppeling niet gevonden: Id=" + scheduleId);
			logout(loginHelper);
			throw new JobExecutionException("Koppeling niet gevonden: Id=" + scheduleId);
		}
		try{
			// A blocked header fires but only logs, and still ends with logout.
			if (scheduleHeader.getState().equals(BLOCKED)){
				Log.info("Run '" + scheduleHeader + "' is geblokkeerd");
			}else{
				Log.info("Start datatransfer");
				scheduleHeader.run(loginHelper, false);
			}
		}catch (Exception e){
			Log.error("Fout in datatransfer: " + e.getMessage());
			logout(loginHelper);
			throw new JobExecutionException("Fout in transfer: " + e.getMessage());
		}
		// Reached only when all steps succeed; the catch blocks log out themselves before
		// throwing.
		logout(loginHelper);
	}

	private void logout(LoginHelper loginHelper){
		if (loginHelper != null){
			// AS400 services are disconnected before the logout call.
			loginHelper.getAs400().disconnectAllServices();
			loginHelper.logout();
		}
	}
}
