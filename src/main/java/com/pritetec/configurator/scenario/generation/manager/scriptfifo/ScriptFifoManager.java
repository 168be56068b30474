/*
 * A background worker that keeps claiming and running queued jobs of one job class until a stop
 * condition holds. start() runs run() on a new thread; each loop pass calls runLoopWhileBody(),
 * which handles at most one job, and then isStopped(). runLoopWhileBody() takes a job from
 * GenerationService, claims it if no worker owns it, checks it, and passes it to executeJob(),
 * which selects the service call by job type and returns the status to record. Throughout, the
 * worker publishes a short status text in the servlet context under an attribute named from its
 * worker id and job class. The worker stops when its id is no longer known to the service, when
 * the controller status attribute says stop or is missing, or when an error escapes a loop pass.
 */
package com.pritetec.configurator.scenario.generation.manager.scriptfifo;

import com.pritetec.configurator.autoinjectors.general.GeneralConstants;
import com.pritetec.configurator.dao.SystemGenerationHistoryDao;
import com.pritetec.configurator.scenario.allpending.PendingJob;
import com.pritetec.configurator.service.GenerationService;
import com.pritetec.configurator.utility.Config;
import com.pritetec.configurator.utility.CurrentProjectContextHolder;
import com.pritetec.configurator.utility.SCUtil;
import com.pritetec.configurator.utility.SpringUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import javax.servlet.ServletContext;

import org.springframework.util.Assert;

public class ScriptFifoManager implements Runnable
{
	
	private ServletContext sc = null;
	private int workerId;
	private int jobClass;
	/**
	 * Set by isStopped() once a stop condition is found. The orphan message is printed only while
	 * it is still false.
	 */
	private boolean STOPPED = false;
	public static final String WORKER_STATUS = "Worker id: " ;

	private static final String WORKER_ID_JOB_CLASS_SEPARATOR = ":";
	
	public static final String JOB_QUEUE_DATE_FORMAT="yyyy.MM.dd-HH:mm:ss";

	/**
	 * The worker id comes from GenerationService. isStopped() later asks the same service whether
	 * this id is still known.
	 */
	public ScriptFifoManager(int jobClass, ServletContext sc)
	{
		this.sc = sc;
		workerId = SpringUtil.getBean(GenerationService.class).generateAndInsertNextWorkerId();
		this.jobClass = jobClass;
	}
	
	/**
	 * For example, worker 7 with job class 2 gives "Worker id: 7:2".
	 */
	private String getWorkerServletContextAttributeName()
	{
		return WORKER_STATUS+workerId+WORKER_ID_JOB_CLASS_SEPARATOR+jobClass;
	}
	
	/**
	 * Rebuilds a worker's details from a status attribute name and the attribute's value.
	 */
	public static class WorkerStatusInformation
	{
		private int jobClass;
		private String workerStatus;
		private String workerId;
		public WorkerStatusInformation(String workerServletContextName, ServletContext application)
		{
			// The job class is the text after the last ":". "Worker id: 7:2" gives 2, and a
			// non-numeric tail throws NumberFormatException.
			jobClass = Integer.parseInt(workerServletContextName.substring(workerServletContextName.lastIndexOf(WORKER_ID_JOB_CLASS_SEPARATOR)+WORKER_ID_JOB_CLASS_SEPARATOR.length()));
			// Everything after the prefix is kept, so for "Worker id: 7:2" this is "7:2", not "7".
			workerId = workerServletContextName.substring(WORKER_STATUS.length());
			workerStatus = SCUtil.getStringProperty(application,workerServletContextName,false);
		}
		public int getJobClass()
		{
			return jobClass;
		}
		public String getWorkerStatus()
		{
			return workerStatus;
		}
		public String getWorkerId()
		{
			return workerId;
		}
	}
	
	/**
	 * A new SimpleDateFormat is created for each call, because that class is not thread-safe.
	 * Parse failures are rethrown as an Error that quotes both the input and the expected pattern.
	 */
	public static Date getJobQueueDateStringAsDate(String date)
	{
		Date res = null;
		try
		{
			res = (new SimpleDateFormat(JOB_QUEUE_DATE_FORMAT)).parse(date);	
		}
		catch(Exception e)
		{
			throw new Error("Error parsing date string = '"+date+"'; expected date format was: '"+JOB_QUEUE_DATE_FORMAT+"'",e);
		}		
		return res;
	}
	
	public static String getJobQueueDateAsString(Date date)
	{
		return new SimpleDateFormat(JOB_QUEUE_DATE_FORMAT).format(date);
	}
	
	/**
	 * Returns immediately. The job loop runs on the new thread.
	 */
	public void start()
	{
		System.out.println("New worker (id: "+workerId+") started by userId: "+CurrentProjectContextHolder.getUserId());
		Thread worker = new Thread(this);
		worker.start();
	}
	
	/**
	 * The checks run in order: is the worker id still registered, is the controller status STOP,
	 * is the controller status missing. Each stop removes this worker's status attribute.
	 */
	public boolean isStopped()
	{
		boolean hasMyWorkerId = SpringUtil.getBean(GenerationService.class).hasMyWorkerId(workerId);
		if (!hasMyWorkerId)
		{
			if (!STOPPED)
			{
				System.out.println("The generation worker id: '"+workerId+"' is an orphan. Stopping...");
			}
			STOPPED = true;
			if (sc != null)
			{
				sc.removeAttribute(getWorkerServletContextAttributeName());
			}
			return true;
		}
		
		// Any value other than STOP, compared without regard to case, keeps the worker running.
		String fifoStatus = SCUtil.getStringProperty(sc,"JOB_CONTROLLER_STATUS",false);
		if (fifoStatus != null)
		{
			if (fifoStatus.equalsIgnoreCase("JOB_CONTROLLER_STATUS_STOP"))
			{
				System.out.println("The generation worker id: '"+workerId+"' is stopped because of manual command.");
				STOPPED = true;
				if (sc != null)
				{
					sc.removeAttribute(getWorkerServletContextAttributeName());
				}
				return true;
			}
			else
			{
				return false;
			}
		}
		else
		{
			System.out.println("WARNING generation worker id'"+workerId+"' does not have any ServletContext. FORCEFUL STOP.");
			STOPPED = true;
			if (sc != null)
			{
				sc.removeAttribute(getWorkerServletContextAttributeName());
			}
			return true;
		}		
	}
	
	@Override
	public void run()
	{
		// Each pass handles at most one job and then checks the stop conditions.
		boolean isStopped = false;
		while (!isStopped)
		{
			try
			{
			    runLoopWhileBody();
				isStopped = isStopped();
			}
			catch(Throwable t)
			{
				System.err.println("Error caught by ScriptFifoManager.run() on "+new Date());
				t.printStackTrace();
				isStopped = true;
				try
				{
					Thread.sleep(5 * 1000);
				}
				catch(InterruptedException e)
				{
					e.printStackTrace();
				}
			}			
		}
	}
	
	private void runLoopWhileBody()
	{
		Integer historySequence = null;
		PendingJob.JOB_TYPE jobType = null;
		GenerationService generationService = SpringUtil.getBean(GenerationService.class);		
		try
		{    		
    		int sleepTime = 5 * 1000;
        	// A null result means there is no job for this worker and class, so the worker reports
        	// that it is waiting and sleeps five seconds before the next pass.
        	Properties jobHistory = generationService.getCurrentOrNextJob(workerId, jobClass);
        	if (jobHistory == null)
        	{
        		updateWorkerStatus("Waiting...");
        		Thread.sleep(5 * 1000);
        		return;
        	}
        	
        	String workerIdTmp = jobHistory.getProperty("WORKER_ID");
        	historySequence = SCUtil.parseIntegerWithNull(jobHistory.getProperty("HISTORY_SEQUENCE"));
        	boolean isUpdated = false;
			// "NOTSET" marks a row that no worker has claimed. A row whose worker id is already
			// set is run without claiming it again.
			if (workerIdTmp.equalsIgnoreCase("NOTSET"))
        	{
				isUpdated = generationService.updateJobWorkerId(historySequence, workerId);
				if (!isUpdated)
				{
					//another worker took the row
					Thread.sleep(5 * 1000);
		        	return;
				}
        	}
        	
			// An unknown or missing job code throws here. The catch below then marks the job
			// FAILED.
			jobType = PendingJob.JOB_TYPE.valueOf(jobHistory.getProperty("JOB_CODE"));

			String projectName = jobHistory.getProperty("PROJECT_NAME");
			// Only DP, BZ, US and CP jobs may run without a project name. Any other such job is
			// cancelled and not run.
			if (projectName.equalsIgnoreCase(""))
			{
				if (jobType == null || (jobType != PendingJob.JOB_TYPE.DP && jobType != PendingJob.JOB_TYPE.BZ && jobType != PendingJob.JOB_TYPE.US && jobType != PendingJob.JOB_TYPE.CP))
				{
					generationService.cancelJob(historySequence);
					return;
				}
			}

        	updateWorkerStatus("Executing job id: "+historySequence+" ...");
        	List<String> params = null;
        	
        	try
			{
        		// Project and user ids are read before the context is set, and the finally block
        		// clears them. This keeps one job's context from carrying over into the next pass
        		// on this thread.
        		Integer projectId = SCUtil.getIntegerProperty(jobHistory,"PROJECT_ID");
        		Integer userId = SCUtil.getIntegerProperty(jobHistory,"userId");
    			params = getParams(jobHistory);
        		CurrentProjectContextHolder.setState(projectId,userId,historySequence);
    			GeneralConstants.JOB_STATUS jobStatus = executeJob(jobType,historySequence,projectId, params,jobHistory);
				// A job cancelled while it ran keeps its CANCELED status instead of being
				// overwritten with the returned status.
				boolean isJobCancelled = generationService.isJobCancelled(historySequence);
    			if (!isJobCancelled)
    			{
    				generationService.updateRSCHistory(historySequence,jobStatus);
    			}
			}
        	finally
        	{
        		CurrentProjectContextHolder.clearState();
        	}			
		}
		catch(Throwable t)
		{
			t.printStackTrace();
			// A null sequence means the failure came before a job row was read, so nothing is
			// recorded. Otherwise the job is marked FAILED unless it is already CANCELED, and
			// every throwable message is stored with it.
			if (historySequence != null)
			{
				SystemGenerationHistoryDao systemGenerationHistoryDao = SpringUtil.getBean(SystemGenerationHistoryDao.class);
				if (!systemGenerationHistoryDao.getJobStatus(historySequence).equals(GeneralConstants.JOB_STATUS.CANCELED))
				{
					generationService.updateRSCHistory(historySequence,GeneralConstants.JOB_STATUS.FAILED);
				}
				systemGenerationHistoryDao.updateJobStatus(historySequence,SCUtil.getAllThrowableMessages(t));
			}
		}
	}
	    	
	/**
	 * Always returns exactly 30 entries, PARAM1 to PARAM30, with missing ones as "". For example,
	 * only PARAM1="a" gives "a" followed by 29 empty strings.
	 */
	private List<String> getParams(Properties properties)
	{
		List<String> res = new ArrayList<String>();
		String param;
		for(int i=1; i<=30; i++)
		{
			param = properties.getProperty("PARAM"+i);
			if (param == null)
			{
				param = "";
			}
			res.add(param);
		}
		return res;
	}
	
	/**
	 * Errors are printed, not thrown, so a failed status update never stops the job.
	 */
	private void updateWorkerStatus(String status)
	{
		try
		{
			if (sc != null)
			{
				sc.setAttribute(getWorkerServletContextAttributeName(),status);
			}			
		}catch(Exception e)
		{
			e.printStackTrace();
		}	
	}
	
	/**
	 * Marks the job IN_PROGRESS before dispatching and returns the status that the chosen service
	 * call reports.
	 */
	public GeneralConstants.JOB_STATUS executeJob(PendingJob.JOB_TYPE jobType, Integer historySequence, Integer projectId,List<String> params,Properties jobHistory)
	{		
		GeneralConstants.JOB_STATUS jobStatus = GeneralConstants.JOB_STATUS.IN_PROGRESS;
		GenerationService generationService = SpringUtil.getBean(GenerationService.class);
		generationService.updateRSCHistory(historySequence,GeneralConstants.JOB_STATUS.IN_PROGRESS);		
		// Spring's Assert throws IllegalArgumentException when jobType is null.
		Assert.isTrue(jobType != null);
		if (jobType.equals(PendingJob.JOB_TYPE.DP))
    	{
    		jobStatus = generationService.executeJobProjectDeletion(projectId);    		
    	}
    	else if (jobType.equals(PendingJob.JOB_TYPE.RR))
    	{
    		jobStatus = generationService.executeJobBusinessRules(projectId,historySequence,params,jobHistory);
    	}
    	else if (jobType.equals(PendingJob.JOB_TYPE.DI))
    	{
    		jobStatus = generationService.executeJobDataImport(historySequence,params);			
    	}
    	else if (jobType.equals(PendingJob.JOB_TYPE.SB) || jobType.equals(PendingJob.JOB_TYPE.SI))
    	{
    		jobStatus = generationService.executeJobStandaloneGeneration(historySequence,params);			
    	}
    	else if (jobType.equals(PendingJob.JOB_TYPE.RG))
    	{
    		jobStatus = generationService.executeJobReportGeneration(historySequence,params,jobHistory);			
    	}
    	else if (jobType.equals(PendingJob.JOB_TYPE.MC))
    	{
    		jobStatus = generationService.executeJobDataMassCopy(historySequence,params);
    	}
    	else if (jobType.equals(PendingJob.JOB_TYPE.MD))
    	{
    		jobStatus = generationService.executeJobDataMassDelete(historySequence,params);			
    	}
    	else if (jobType.equals(PendingJob.JOB_TYPE.PE))
    	{
    		jobStatus = generationService.executeJobProjectExport(projectId, historySequence,params);			
    	}
    	else if (jobType.equals(PendingJob.JOB_TYPE.BG) || jobType.equals(PendingJob.JOB_TYPE.TG)|| jobType.equals(PendingJob.JOB_TYPE.VG))
    	{
    		jobStatus = generationService.executeJobGeneration(projectId,historySequence,params,jobHistory, jobType);		
    		if (Config.isAutomaticProjectExportEnabled() && jobStatus.equals(GeneralConstants.JOB_STATUS.COMPLETED))
    		{
    			generationService.launchAutomaticProjectExport();
    		}
    	}
    	else if (jobType.equals(PendingJob.JOB_TYPE.IE))
    	{
    		jobStatus = generationService.executeJobScenarioInventoriesExport(historySequence,params);			
    	}
    	else if (jobType.equals(PendingJob.JOB_TYPE.BU))
    	{
    		jobStatus = generationService.executeJobBUTemplateUpload(historySequence,params);			
    	}
    	else if (jobType.equals(PendingJob.JOB_TYPE.VC))
    	{
    		jobStatus = generationService.executeJobVersionControl(historySequence,params,jobHistory);			
    	}
    	else if (jobType.equals(PendingJob.JOB_TYPE.BZ))
    	{
    		jobStatus = generationService.executeJobBuildProjectFromZip(historySequence,params);			
    	}
    	else if (jobType.equals(PendingJob.JOB_TYPE.PZ))
    	{
    		jobStatus = generationService.executeJobPatchProjectFromZip(historySequence,params);			
    	}
    	else if (jobType.equals(PendingJob.JOB_TYPE.CP))
    	{
    		jobStatus = generationService.executeJobCopyProject(historySequence,params);			
    	}
    	else if (jobType.equals(PendingJob.JOB_TYPE.GR))
    	{
    		jobStatus = generationService.executeJobGenerateReinjectionLabels(historySequence,params);
    	}
    	else if (jobType.equals(PendingJob.JOB_TYPE.GS))
    	{
    		jobStatus = generationService.executeJobGatherDatabaseStatistics(historySequence,params);
    	}
    	else if (jobType.equals(PendingJob.JOB_TYPE.US))
    	{
    		jobStatus = generationService.executeJobUpdateProjectSizeCache(historySequence,params);
    	}
    	else if (jobType.equals(PendingJob.JOB_TYPE.FP))
    	{
    		jobStatus = generationService.executeCreateFakeParentsForOrphanChildren(historySequence,params);
    	}
    	else if (jobType.equals(PendingJob.JOB_TYPE.DD))
    	{
    		jobStatus = generationService.executeDeleteDuplicateDataUnderNavigation(historySequence,params);
    	}
    	else
    	{
    		// The job is marked CANCELED before the Error is thrown. The catch in
    		// runLoopWhileBody() then sees CANCELED and does not change it to FAILED.
    		generationService.updateRSCHistory(historySequence,GeneralConstants.JOB_STATUS.CANCELED);
    		throw new Error("Unrecognized job type = "+jobType);
    	}
		return jobStatus;    	
	}
}
