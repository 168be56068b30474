/*
 * Declares the job and generation service. Jobs are queued by project, type, parameters and
 * optional priority. Workers take an id and claim the current or next job. Each job type has its
 * own executeJob method, which returns a GeneralConstants.JOB_STATUS. The interface also covers
 * generation history sequencing, cancellation checks and killing the job's database session.
 * Copy-project jobs carry positional String parameters whose indices are fixed by the constants at
 * the end.
 */
package com.pritetec.configurator.service;

import com.pritetec.configurator.autoinjectors.general.GeneralConstants;
import com.pritetec.configurator.generation.GenerationCreationResult;
import com.pritetec.configurator.knowledge.reports.ComparisonReportGenerationEngine;
import com.pritetec.configurator.scenario.allpending.PendingJob;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface GenerationService {

	/**
	 * The two history constants are Strings; one is camel case and the other upper case.
	 */
	public static final String HISTORY_SEQUENCE = "historySequence";

	public static final String HISTORY_STATUS = "HISTORY_STATUS";

	 /**
	  * getNextHistorySeq reads the next history id, and incrementGenerationHistoryIdSequence
	  * advances the sequence as a separate call.
	  */
	 int getNextHistorySeq();

	void incrementGenerationHistoryIdSequence();

	/**
	 * Creates a generation for a project, group and scenario and returns a
	 * GenerationCreationResult. submitGen and the control-file parameter are passed through.
	 */
	GenerationCreationResult createGeneration(Integer projectId, String groupId, Integer scenarioId, boolean submitGen,
			String jobsControlFileParam);

	Properties getHistoryProperties(Integer id) throws Exception;

	Map<String, String> getNavigationReferences(Integer navigationId);

	String getOutputFromOldEngine(int jobId);

	String getOutputFromNavigation(int jobId);

	/**
	 * generateAndInsertNextWorkerId returns an int worker id. updateJobWorkerId,
	 * getCurrentOrNextJob and hasMyWorkerId all take that id.
	 */
	int generateAndInsertNextWorkerId();
 
	void updateRSCHistory(Integer id, GeneralConstants.JOB_STATUS statusValue);

	boolean updateJobWorkerId(Integer jobSequence, int workerId);

	void executeScript(int scriptId, List<String> filterData, Integer inventoryId, boolean preserveInternalID,
			String dataName, Integer transactionComplete);

	List<PendingJob> getJobs(boolean completeJobs, boolean runningJobs, Integer projectId);

	/**
	 * Takes a job id to ignore alongside the worker id and returns the job as Properties.
	 */
	Properties getCurrentOrNextJob(int jobIdToIgnore, int workerId);

	void getBWPZipFile(HttpServletRequest request, HttpServletResponse response);

	Properties getJobInfo(Integer id);

	boolean hasMyWorkerId(int workerId);

	boolean hasEncryptedBwp(Integer projectId);

	boolean isJobCancelled(Integer jobSequence);

	/**
	 * cancelJob, isJobCancelled, isCurrentJobCancelled and throwErrorIfCurrentJobIsCancelled all
	 * deal with cancellation. The last reports it by throwing rather than by returning a boolean.
	 */
	void cancelJob(int jobId);

	void directExecuteJobComparisonReportGeneration(
			ComparisonReportGenerationEngine gen, Set<Integer> selectedTableIdsToReport);

	/**
	 * The three insertJobIntoQueue overloads add, in turn, a priority and then an explicit job id.
	 * Only this first form returns an int.
	 */
	int insertJobIntoQueue(Integer projectId, PendingJob.JOB_TYPE jobType,
			List<String> jobParameter);

	void insertJobIntoQueue(Integer projectId, PendingJob.JOB_TYPE jobType,
			List<String> jobParameter, int priority);

	void killDatabaseSessionForJob(int id);

	void insertJobIntoQueue(Integer projectId, PendingJob.JOB_TYPE jobType,
			List<String> jobParameter, int priority, Integer jobId);

	/**
	 * Each executeJob method takes the job id and its String parameters and returns the resulting
	 * JOB_STATUS.
	 */
	GeneralConstants.JOB_STATUS executeJobDataMassCopy(Integer id,
			List<String> jobParameter);

	GeneralConstants.JOB_STATUS executeJobDataMassDelete(Integer id,
			List<String> jobParameter);

	GeneralConstants.JOB_STATUS executeJobVersionControl(Integer id,
			List<String> jobParameter, Properties jobInfo);

	GeneralConstants.JOB_STATUS executeJobBusinessRules(Integer id,
			Integer reportJobId, List<String> jobParameter, Properties jobInfo);

	GeneralConstants.JOB_STATUS executeJobBuildProjectFromZip(Integer id,
			List<String> jobParameter);

	GeneralConstants.JOB_STATUS executeJobCopyProject(Integer id,
			List<String> jobParameter);

	GeneralConstants.JOB_STATUS executeJobPatchProjectFromZip(Integer id,
			List<String> jobParameter);

	GeneralConstants.JOB_STATUS executeJobProjectExport(Integer id,
			Integer projectId, List<String> jobParameter);

	GeneralConstants.JOB_STATUS executeJobReportGeneration(Integer id,
			List<String> jobParameter, Properties jobInfo);

	GeneralConstants.JOB_STATUS executeJobScenarioInventoriesExport(Integer id,
			List<String> jobParameter);

	GeneralConstants.JOB_STATUS executeJobStandaloneGeneration(Integer id,
			List<String> jobParameter);

	GeneralConstants.JOB_STATUS executeJobDataImport(Integer id,
			List<String> jobParameter);

	GeneralConstants.JOB_STATUS executeJobUpdateProjectSizeCache(Integer id,
			List<String> jobParameter);

	GeneralConstants.JOB_STATUS executeJobProjectDeletion(Integer id);

	GeneralConstants.JOB_STATUS executeJobGatherDatabaseStatistics(Integer id,
			List<String> jobParameter);

	/**
	 * This is the one executor that also receives the job type and a separate budgeting project
	 * id.
	 */
	GeneralConstants.JOB_STATUS executeJobGeneration(Integer jobId,
			Integer budgetingProjectId, List<String> extractionInstancesListParam, Properties jobInfo, PendingJob.JOB_TYPE jobType);

	GeneralConstants.JOB_STATUS executeJobBUTemplateUpload(Integer id,
			List<String> jobParameter);

	Date getCurrentDatabaseTime();

	boolean isCurrentJobCancelled();

	/**
	 * setCurrentJobOracleSessionInformation and killDatabaseSessionForJob both act on the database
	 * session behind a job.
	 */
	void setCurrentJobOracleSessionInformation();

	GeneralConstants.JOB_STATUS executeJobGenerateReinjectionLabels(Integer id,
			List<String> jobParameter);

	void launchAutomaticProjectExport();

	void throwErrorIfCurrentJobIsCancelled();

	GeneralConstants.JOB_STATUS executeCreateFakeParentsForOrphanChildren(
			Integer id, List<String> jobParameter);

	GeneralConstants.JOB_STATUS executeDeleteDuplicateDataUnderNavigation(
			Integer id, List<String> jobParameter);

	/**
	 * Names a summary file for the copy-project job.
	 */
	public static final String COPY_PROJECT_SUMMARY_FILE = "copyProjectSummary.txt";
	
	/**
	 * These are indices into a copy-project job's String parameter list, numbered 0 through 8 with
	 * no gaps. For example, the source project id sits at position 4 and the label list at
	 * position 8.
	 */
	public static final int COPY_PROJECT_PARAM_INDEX_PROJECT_NAME = 0;
	public static final int COPY_PROJECT_PARAM_INDEX_PROJECT_DESCRIPTION = 1;
	public static final int COPY_PROJECT_PARAM_INDEX_PROJECT_STATUS = 2;
	public static final int COPY_PROJECT_PARAM_INDEX_DATE_OR_SCN = 3;
	public static final int COPY_PROJECT_PARAM_INDEX_FROM_PROJECT_ID = 4;
	public static final int COPY_PROJECT_PARAM_INDEX_IS_BLANK_COPY = 5;
	public static final int COPY_PROJECT_PARAM_INDEX_ENABLE_AUDIT = 6;
	public static final int COPY_PROJECT_PARAM_INDEX_GROUP_ID = 7;
	public static final int COPY_PROJECT_PARAM_INDEX_LABEL_LIST = 8;

	public Date getMostRecentJobStartDate();

}
