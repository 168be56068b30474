package com.pritetec.configurator.dao;

import com.pritetec.configurator.autoinjectors.general.GeneralConstants;
import com.pritetec.configurator.scenario.allpending.PendingJob;

import java.util.Date;
import java.util.List;
import java.util.Properties;

import org.apache.poi.ss.usermodel.Workbook;

/**
 * DAO specific to the RSC_HISTORY table.
 * 
 */
public interface SystemGenerationHistoryDao {

  /**
   * Acts on every running job, not only those of the current project.
   */
  public void cancelAllRunningJobs();

  public void cleanUpWorkers();
  
  /**
   * Deletes all job records with related project generation id in RSC_HISTORY table.
   */
  public void deleteProjectGeneration(Integer generationId);
  
  /**
   * Uses a query to Oracle to extract the current time in the database.
   * More precisely:  select systimestamp from dual;
   */
  public Date getCurrentDatabaseTime();
  
  /**
   * Extracts the Oracle job log and returns it as a full message.
   * Returns null if log not found.
   */
  public String getJobErrorMsg(Integer jobId);

  public Properties getJobInfo(Integer jobId);
  
  public List<PendingJob> getJobs(boolean limitToActive, Integer projectId,Integer userId);
  
  public List<Properties> getJobsInProgress();

  public GeneralConstants.JOB_STATUS getJobStatus(Integer jobId);

  /**
   * History sequence values and worker ids come from separate counters. Do not use one in place of
   * the other.
   */
  public int getNextHistorySequence();

  public int getNextWorkerId();

  /**
   * Returns a RSC_HISTORY record. An available job (UNCOMPLETED OR FORCE_RESUBMISSION or CURRENT from this host/PORT) if any, or a new one (RSC_HISTORY_SEQ.NEXTVAL and status SUBMITTED). 
   * The job JOB_HASH_CODE is kept in sync with the job commands. 
   */
  public Properties getCurrentOrNextJob(int workerId, int projectId);

  public boolean isExistActiveJobs();

  /**
   * Checks whether the given worker id is already registered, before or after insertDBWorkerId.
   */
  public boolean hasMyWorkerId(int workerId);

  public void init();
  
  /**
   * Registers the worker id in the database. It pairs with hasMyWorkerId and cleanUpWorkers.
   */
  public void insertDBWorkerId(int workerId);
  
  /**
   * @workerId only set if JOB_TYPE.EXTRACT_PROJECT job type.
   * Note only the workerId property is used.
   */
  public void insertIntoRSCTable(int jobId, int projectId, int workerId, PendingJob.JOB_TYPE jobType, List<String> jobArgs);
  
  /**
   * Inserts the new job into the queue
   * 
   * @return the jobId of the newly inserted job.
   */
  public int insertJobIntoQueue(int projectId, PendingJob.JOB_TYPE jobType, List<String> jobArgs);
  
  /**
   * Inserts the new job into the queue with a scenario ID (scripts).
   */
  public void insertJobIntoQueue(int projectId, PendingJob.JOB_TYPE jobType, List<String> jobArgs, int scenarioId);
  
  /**
   * Inserts the new job into the queue with a scenario ID (scripts) and also with parent jobId (re-generation).
   */
  public void insertJobIntoQueue(int projectId, PendingJob.JOB_TYPE jobType, List<String> jobArgs, int scenarioId, int parentJobId);
  
  public boolean isJobCancelled(Integer jobId);
  
  /**
   * The enum and String overloads set the same status, and the String one lets callers pass a raw
   * status value.
   */
  public void updateJob(Integer jobId, GeneralConstants.JOB_STATUS status);

  public void updateJobStatus(Integer jobId, String status);

  /**
   * The boolean return reports whether the job was assigned to the worker. False means another
   * worker may hold it.
   */
  public boolean updateJobWorkerId(Integer jobId, int workerId);

  /**
   * Writes the status to the RSC_HISTORY record of the job.
   */
  public void updateRSCHistory(Integer jobId, GeneralConstants.JOB_STATUS status);

  /**
   * Creates a OracleSessionManager object that is used to manipulate the current job to the database.
   */
  public void setCurrentJobOracleSessionInformation(String[] sessionDetails);
 
  /**
   * Acts on the database session recorded for the job, not on the local process.
   */
  public void killDatabaseSessionForJob(int jobId);

  /**
   * @return true if another critical job is active
   */
  public boolean existsOngoingDatabaseStatisticsGatheringJobOnForCurrentProjectOtherThanCurrent();

  /**
   * Checks across all projects, unlike the statistics-gathering check above.
   */
  public boolean existsOngoingJobOfType(PendingJob.JOB_TYPE jobType);
  
  /**
   * Builds the whole history as a POI Workbook in memory.
   */
  public Workbook getAllJobRecordsAsExcel();

  public Date getMostRecentJobStartDate();
  
}
