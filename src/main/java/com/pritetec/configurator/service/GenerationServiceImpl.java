/*
 * Carries out the background jobs taken from a job queue and provides the queue operations that
 * surround them. The jobs are script generation, bulk data copy and delete, imports, reports,
 * project copy, export and deletion, and statistics gathering. Most job methods first record the
 * current database session against the job, then read a positional params list, hand the work to
 * an engine, DAO or service, and return a JOB_STATUS. Generation runs in two steps:
 * createGeneration stores a history row with its ordered scripts, which may be framed by prefix
 * and suffix scenarios, and executeJobGeneration then runs those scripts one by one through
 * executeScript until none remain. Several jobs queue a follow-up GS job after they change data,
 * and getBWPZipFile serves a finished generation's output over HTTP.
 */
package com.pritetec.configurator.service;

import com.zenrilin.configurator.navigation0004.NavigationConstants;
import com.pritetec.configurator.autoinjectors.engines.api.APIEngine;
import com.pritetec.configurator.autoinjectors.engines.fld.FLDEngine;
import com.pritetec.configurator.autoinjectors.engines.html.HTMLEngine;
import com.pritetec.configurator.autoinjectors.general.GeneralConstants;
import com.pritetec.configurator.dao.DirectConnectDao;
import com.pritetec.configurator.dao.MiscDao;
import com.pritetec.configurator.dao.ProfileDao;
import com.pritetec.configurator.dao.ProjectDao;
import com.pritetec.configurator.dao.ProjectGenerationDao;
import com.pritetec.configurator.dao.ScenarioDao;
import com.pritetec.configurator.dao.SystemGenerationHistoryDao;
import com.pritetec.configurator.dao.UserDao;
import com.pritetec.configurator.dao.util.AuditReportGeneratorCallback;
import com.pritetec.configurator.dao.util.DaoUtil;
import com.pritetec.configurator.domain.IdAndName;
import com.pritetec.configurator.domain.Project;
import com.pritetec.configurator.domain.ProjectXUser;
import com.pritetec.configurator.domain.User;
import com.pritetec.configurator.foundation.FoundationConfReplace;
import com.pritetec.configurator.generation.GenerationCreationResult;
import com.pritetec.configurator.generation.TUniloadScript;
import com.pritetec.configurator.knowledge.br.BusinessRuleEngine;
import com.pritetec.configurator.knowledge.reports.BR100ReportGenerationEngine;
import com.pritetec.configurator.knowledge.reports.ComparisonReportGenerationEngine;
import com.pritetec.configurator.knowledge.reports.ReportGenerationEngine;
import com.pritetec.configurator.knowledge.reports.ReportUtils;
import com.pritetec.configurator.projects.manager.ProjectExporter;
import com.pritetec.configurator.projects.manager.ProjectManager;
import com.pritetec.configurator.scenario.ScenarioInventoriesExporter;
import com.pritetec.configurator.scenario.SingleBWPGenerator;
import com.pritetec.configurator.scenario.allpending.PendingJob;
import com.pritetec.configurator.scenario.bwp.BWPGenerator;
import com.pritetec.configurator.scenario.generation.queue.Script;
import com.pritetec.configurator.utility.Config;
import com.pritetec.configurator.utility.CurrentProjectContextHolder;
import com.pritetec.configurator.utility.DataCleaner;
import com.pritetec.configurator.utility.FileType;
import com.pritetec.configurator.utility.SCUtil;
import com.pritetec.configurator.utility.SpringUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.springframework.util.Assert;

public class GenerationServiceImpl implements GenerationService {

	/**
	 * Collaborators are supplied through the setters below, and none of them is checked for null
	 * here, so each one must be wired before any job method that uses it runs.
	 */
	private DataService dataService = null;
	private ScenarioDao scenarioDao;
	private ProfileDao profileDao;
	private MiscDao miscDao;

	public void setDataService(DataService dataService) {
		this.dataService = dataService;
	}

	public void setScenarioDao(ScenarioDao scenarioDao) {
		this.scenarioDao = scenarioDao;
	}

	public void setProfileDao(ProfileDao profileDao) {
		this.profileDao = profileDao;
	}

	public void setMiscDao(MiscDao miscDao) {
		this.miscDao = miscDao;
	}

	private ProjectGenerationDao projectGenerationDao = null;

	public void setProjectGenerationDao(
			ProjectGenerationDao projectGenerationDao) {
		this.projectGenerationDao = projectGenerationDao;
	}

	private SystemGenerationHistoryDao systemGenerationHistoryDao = null;

	private ProjectDao projectDao;
	private UserDao userDao;
	private ControlDataImportService controlDataImportService;
	private ProjectBuildService projectBuildService;

	public void setSystemGenerationHistoryDao(
			SystemGenerationHistoryDao systemGenerationHistoryDao) {
		this.systemGenerationHistoryDao = systemGenerationHistoryDao;
	}

	public void setProjectDao(ProjectDao projectDao) {
		this.projectDao = projectDao;
	}

	public void setUserDao(UserDao userDao) {
		this.userDao = userDao;
	}

	public void setControlDataImportService(
			ControlDataImportService controlDataImportService) {
		this.controlDataImportService = controlDataImportService;
	}

	public void setProjectBuildService(
			ProjectBuildService projectBuildService) {
		this.projectBuildService = projectBuildService;
	}

	/**
	 * Picks an engine by the script's injector type, compared case-insensitively. The engine runs
	 * in validate mode when validationChoices is non-null and in generate mode otherwise. Output
	 * and status are then stored through saveInjector. No exception leaves this method: any
	 * Throwable, including the Error that saveInjector throws and the validation-failure exception
	 * below, is caught and recorded as status 1 with GENERATE_STATUS.FAILED, so the generation
	 * loop goes on to its next script.
	 */
	@Override
	public void executeScript(int genScriptId, List<String> params,
			Integer historySequence, boolean isGenerateTemplates,
			String validationChoices, Integer historyId) {
		// Captured before any work starts, so the success record and the failure record both carry
		// the same start time.
		Calendar startDate = Calendar.getInstance();
		try {
			TUniloadScript uniloadScript = null;
			FLDEngine fldEngine = null;
			HTMLEngine htmlEngine = null;
			String injector = null;
			boolean loggingStatus = false;

			Script script = projectGenerationDao
					.getScript(genScriptId);
			int injectorId = script.getScriptId();
			String inclusiveFilters = script.getInclusive();
			String validationRes = null;
			if (script.getInjectorType() != null
					&& script.getInjectorType().equalsIgnoreCase(
							NavigationConstants.TYPE_NEWFLDFORM.toString())) {
				// The fourth argument is true exactly when no validation choices were given, which
				// is the generate path taken below.
				fldEngine = new FLDEngine(isGenerateTemplates, false,
						validationChoices, validationChoices == null, params);
				fldEngine.setHistorySequence(historySequence);
				fldEngine.setHistoryId(historyId);
				fldEngine.load(injectorId, inclusiveFilters);
				if (validationChoices != null) {
					validationRes = fldEngine.validate();
				} else {
					fldEngine.generate();
				}
			} else if (script.getInjectorType().equalsIgnoreCase(
					NavigationConstants.TYPE_HTMLFORM.toString())) {
				htmlEngine = new HTMLEngine(false, inclusiveFilters,
						isGenerateTemplates, validationChoices, params);
				htmlEngine.setHistorySequence(historySequence);
				htmlEngine.initByNavId(injectorId);
				if (validationChoices != null) {
					validationRes = htmlEngine.validate();
				} else {
					htmlEngine.generate();
				}
			} else if (script.getInjectorType().equalsIgnoreCase(
					NavigationConstants.TYPE_FLDFORM)) {
				// The older engine path; when not producing templates, its output is saved
				// afterwards as a list of lines through saveOldEngineOutputToDB.
				uniloadScript = new TUniloadScript(injectorId,
						script.getMapperId(), script.getLang(),
						inclusiveFilters, "", inclusiveFilters, "", false,
						null, "", "",
						"NORMAL",
						isGenerateTemplates, params);
				uniloadScript.setHistorySequence(historySequence);
				if (validationChoices != null) {
					validationRes = uniloadScript.validate();
				} else {
					uniloadScript.generate();
				}
			} else if (script.getInjectorType().equalsIgnoreCase("API")) {
				APIEngine apiEngine = new APIEngine(historySequence,
						genScriptId, injectorId, inclusiveFilters,
						script.getFileName());
				apiEngine.generate();
			} else {
				// An unmatched type lands in the catch below and is recorded as a FAILED script
				// carrying this message.
				throw new Exception(
						"Unable to load an engine for the type: "
								+ script.getInjectorType());
			}
			// Saving comes before the failure check, so a failed validation still has its output
			// stored. saveInjector writes no status for VALIDATION_FAILED, and the exception
			// thrown next lets the catch record the failure.
			saveInjector(genScriptId, historySequence, historyId,
					uniloadScript, injector, fldEngine, htmlEngine, startDate,
					validationRes);
			if (validationRes != null
					&& validationRes.equalsIgnoreCase("VALIDATION_FAILED")) {
				throw new Exception("Validation failed.");
			}
		} catch (Throwable ex) {
			// Only null-pointer failures get a stack trace printed; every other failure is kept
			// only as the joined message stored with the script.
			if (ex instanceof NullPointerException) {
				ex.printStackTrace();
			}
			String error = SCUtil.getAllThrowableMessages(ex);
			int scriptStatus = 1;
			projectGenerationDao.updateInjector(genScriptId,
					historyId, scriptStatus, GeneralConstants.GENERATE_STATUS.FAILED, error,
					startDate);
		}
	}

	/**
	 * Stores the output of whichever engine ran, then writes the script's status. The first
	 * non-null engine in the order checked below decides how its output is saved. Any exception is
	 * turned into an Error; because executeScript catches Throwable, a save failure ends up
	 * recorded as a FAILED script and not as a crash of the job.
	 */
	private void saveInjector(int genScriptId, Integer historySequence,
			Integer historyId, TUniloadScript uniloadScript, String injector,
			FLDEngine fldEngine, HTMLEngine htmlEngine, Calendar startDate,
			String validationRes) {
		try {
			// save injector
			if (injector != null) {
				projectGenerationDao.saveNewEngineOutputToDb(
						injector, historyId, genScriptId);
			} else if (uniloadScript != null
					&& !uniloadScript.isGenerateExcelTemplates()) {
				List<String> output = uniloadScript
						.getGenerationOutputAsArray();
				if (output != null && !output.isEmpty()) {
					projectGenerationDao.saveOldEngineOutputToDB(
							output, genScriptId);
				}
			} else if (fldEngine != null
					&& !fldEngine.isGenerateExcelTemplates()) {
				// The FLD and HTML engines leave their output in a temporary file keyed by
				// historySequence, and the DAO copies that file into the database.
				projectGenerationDao.saveNewEngineTempFileToDb(
						historySequence, historyId, genScriptId);
			} else if (htmlEngine != null
					&& !htmlEngine.isGenerateExcelTemplates()) {
				projectGenerationDao.saveNewEngineTempFileToDb(
						historySequence, historyId, genScriptId);
			}

			// A null result (plain generation) or a success gives status 3, and a warning gives
			// status 5. VALIDATION_FAILED matches neither case, so its status is left for
			// executeScript's catch to write.
			if (validationRes == null
					|| validationRes.equalsIgnoreCase("VALIDATION_WARNING")
					|| validationRes.equalsIgnoreCase("VALIDATION_SUCCESS")) {
				int scriptStatus = 3;
				if (validationRes != null
						&& validationRes
								.equalsIgnoreCase("VALIDATION_WARNING")) {
					scriptStatus = 5;
				}
				String error = "";
				projectGenerationDao.updateInjector(genScriptId,
						historyId, scriptStatus, error, startDate);
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new Error(e);
		}
	}

	/**
	 * Runs the business rules of a project as a job. The userId comes from the job's history
	 * properties, and any checked failure is rethrown as an Error, so COMPLETED is returned only
	 * after the rules have been applied.
	 */
	@Override
	public GeneralConstants.JOB_STATUS executeJobBusinessRules(Integer projectId,
			Integer historySequence, List<String> params, Properties jobHistory) {
		setCurrentJobOracleSessionInformation();
		Integer userId = SCUtil.getIntegerProperty(jobHistory, "userId");
		try {
			BusinessRuleEngine engine = new BusinessRuleEngine(projectId, userId,
					historySequence, params);
			engine.applyBusinessRules();
		} catch (Exception e) {
			throw new Error(e);
		}
		return GeneralConstants.JOB_STATUS.COMPLETED;
	}

	/**
	 * Params are positional: [0] label, [1] show-details flag, [2] file name. A failure in
	 * changing the configurations is rethrown as an Error.
	 */
	@Override
	public GeneralConstants.JOB_STATUS executeJobBUTemplateUpload(Integer historySequence,
			List<String> params) {
		setCurrentJobOracleSessionInformation();
		int index = 0;
		String label = params.get(index++);
		String isShowDetailsStr = params.get(index++);
		String fileName = params.get(index++);
		// Boolean.valueOf yields true only for "true" in any letter case; any other text, and
		// null, gives false.
		boolean isShowDetails = Boolean.valueOf(isShowDetailsStr);
		FoundationConfReplace stepConfReplace = new FoundationConfReplace(
				historySequence, label, fileName, isShowDetails);
		try {
			stepConfReplace.changeConfigurations();
		} catch (Exception e) {
			throw new Error(e);
		}
		return GeneralConstants.JOB_STATUS.COMPLETED;
	}

	/**
	 * The import service reports whether it ran to the end; a false result is returned as
	 * CANCELED, not as FAILED.
	 */
	@Override
	public GeneralConstants.JOB_STATUS executeJobDataImport(Integer historySequence,
			List<String> params) {
		setCurrentJobOracleSessionInformation();
		boolean isCompleted = controlDataImportService.importData_ThreadXlsZIPImportSpecialMethod(historySequence, params);
		if (isCompleted) {
			return GeneralConstants.JOB_STATUS.COMPLETED;
		} else {
			return GeneralConstants.JOB_STATUS.CANCELED;
		}
	}

	/**
	 * Params are positional: [0] comma-delimited source labels, [1] target label, [2] value a
	 * record must match to be copied, [3] case-insensitive flag for that match, [4] navigation
	 * mapper id.
	 */
	@Override
	public GeneralConstants.JOB_STATUS executeJobDataMassCopy(Integer historySequence,
			List<String> params) {
		setCurrentJobOracleSessionInformation();
		int index = 0;
		String strOldLabels = params.get(index++);
		List<String> oldLabels = SCUtil
				.splitCommaDelimitedLabels(strOldLabels);
		String newLabel = params.get(index++);
		String valueToMatchForCopy = params.get(index++);
		boolean isValueToMatchForCopyComparedCaseInsensitive = SCUtil
				.parseBoolean(params.get(index++));

		Integer navigationMapperId = SCUtil.getIntegerProperty(params, index++);

		int count = dataService
				.massCopyKB(oldLabels, newLabel, historySequence,
						navigationMapperId, false, valueToMatchForCopy,
						isValueToMatchForCopyComparedCaseInsensitive);
		// Copies large enough to reach the DAO's threshold queue a GS job for the current project;
		// smaller copies queue nothing.
		if (count >= DaoUtil.MINIMUM_RECORD_COUNT_FOR_UPDATE_DATABASE_STATISTICS) {
			insertJobIntoQueue(CurrentProjectContextHolder.getProjectId(), PendingJob.JOB_TYPE.GS, new ArrayList<String>());
		}
		return GeneralConstants.JOB_STATUS.COMPLETED;
	}

	/**
	 * Params are positional: [0] comma-delimited labels, [1] value a record must match to be
	 * deleted, [2] case-insensitive flag for that match, [3] navigation mapper id. A GS job is
	 * queued on the same count threshold as the mass copy.
	 */
	@Override
	public GeneralConstants.JOB_STATUS executeJobDataMassDelete(Integer historySequence,
			List<String> params) {
		setCurrentJobOracleSessionInformation();
		int index = 0;
		String strLabels = params.get(index++);
		List<String> labels = SCUtil.splitCommaDelimitedLabels(strLabels);
		String valueToMatchForDelete = params.get(index++);
		boolean isValueToMatchForDeleteComparedCaseInsensitive = SCUtil
				.parseBoolean(params.get(index++));

		Integer navigationMapperId = SCUtil.getIntegerProperty(params, index++);

		int count = new DataCleaner(labels, historySequence, false,
				valueToMatchForDelete,
				isValueToMatchForDeleteComparedCaseInsensitive,
				navigationMapperId,
				null, null, null).massDeleteKB();
		if (count >= DaoUtil.MINIMUM_RECORD_COUNT_FOR_UPDATE_DATABASE_STATISTICS) {
			insertJobIntoQueue(CurrentProjectContextHolder.getProjectId(), PendingJob.JOB_TYPE.GS, new ArrayList<String>());
		}
		return GeneralConstants.JOB_STATUS.COMPLETED;
	}

	/**
	 * Drains the history's queue of generation scripts, running one script per loop pass until
	 * getGenScriptId returns -1. BG runs scripts in generate mode, TG runs them as template
	 * generation, and VG runs them with the validation choices stored for the history.
	 * Cancellation is checked before each script and ends the job as FAILED. At the end the
	 * history's generation status is settled, and for BG a version-control follow-up job may be
	 * queued.
	 */
	@Override
	public GeneralConstants.JOB_STATUS executeJobGeneration(Integer projectId, Integer historySequence, 
			List<String> params, Properties jobHistory, PendingJob.JOB_TYPE jobType) {
		setCurrentJobOracleSessionInformation();
		// The job's history properties must hold historyId as a number; Integer.valueOf throws
		// NumberFormatException otherwise.
		String temp = jobHistory.getProperty("historyId");
		Integer historyId = Integer.valueOf(temp);
		Project project = projectDao.getProject(projectId);
		// Counted once before the loop. index then counts the scripts taken during this run, and
		// the two together mark where the trailing suffix block starts.
		int totalGenScriptsCount = projectGenerationDao.countRemainingGenScripts(
				historyId);
		int index = 0;
		while (true) {
			if (systemGenerationHistoryDao.isJobCancelled(historySequence)) {
				return GeneralConstants.JOB_STATUS.FAILED;
			}
			int genScriptId = projectGenerationDao.getGenScriptId(historyId);
			Assert.isTrue(params.size() >= 2, "params include the size of the prefix and the size of the suffix");
			// A fresh copy is made on every pass, so setting entry 0 to "N" for one prefix or
			// suffix script does not carry over to the scripts after it.
			List<String> paramsToPass = new ArrayList<String>();
			paramsToPass.addAll(params);
			// prefix and suffix scripts are run with the first parameter set to "N" (BG jobs: for TG
			// and VG jobs the first parameter is the blank-template flag)
			if (jobType.equals(PendingJob.JOB_TYPE.BG) && !paramsToPass.isEmpty() && paramsToPass.get(0).equals("Y")) {
				String prefixValue = SpringUtil.getBean(ParameterService.class).getParameterValueMap().get(ParameterService.Parameter.SYSTEM_SCENARIO_PREFIX);
				Assert.notNull(prefixValue);
				List<Script> preInjectionScripts = getScriptsByScenarioName(prefixValue);
				Assert.isTrue(preInjectionScripts != null && !preInjectionScripts.isEmpty());
				int prefixSize = preInjectionScripts.size();
				String suffixValue = SpringUtil.getBean(ParameterService.class).getParameterValueMap().get(ParameterService.Parameter.SYSTEM_SCENARIO_SUFFIX);
				Assert.notNull(suffixValue);
				List<Script> postInjectionScripts = getScriptsByScenarioName(suffixValue);
				Assert.isTrue(postInjectionScripts != null && !postInjectionScripts.isEmpty());
				int suffixSize = postInjectionScripts.size();
				// Example: with 2 prefix scripts, 1 suffix script and a total of 10, the scripts
				// at index 0 and 1 meet the first test and the one at index 9 meets 10 - 1 <= 9,
				// so those three get "N"; the scripts at index 2 to 8 keep "Y".
				if (index <= (prefixSize - 1) || totalGenScriptsCount - suffixSize <= index) {
					paramsToPass.set(0, "N");
				}
			}
			index++;
			if (genScriptId == -1) {
				GeneralConstants.GENERATE_STATUS generationStatus = 
						projectGenerationDao.getGenerationStatus(historyId);
				// A history still marked IN_PROGRESS when its scripts run out is settled as
				// COMPLETED; any other status, such as FAILED, is kept as it is.
				if (generationStatus
						.equals(GeneralConstants.GENERATE_STATUS.IN_PROGRESS)) {
					generationStatus = GeneralConstants.GENERATE_STATUS.COMPLETED;
				}

				// Only a completed BG generation on a project with BWP version control queues a VC
				// job. That job's params are the scenario's current inclusive filters and the new
				// filter taken from entry 1.
				if (project.isVersionControlBWPEnabled()
						&& jobType.equals(PendingJob.JOB_TYPE.BG)
						&& generationStatus.equals(GeneralConstants.GENERATE_STATUS.COMPLETED)) {
					try {
						String newInclusiveFilter = paramsToPass.get(1);
						// An empty new filter means there is nothing to version, so no profile
						// update and no VC job happen.
						if (!newInclusiveFilter.equalsIgnoreCase("")) {
							String inclFilters = projectGenerationDao
									.getScenarioInclusiveFilters(historyId);
							Integer newHistorySequence = systemGenerationHistoryDao.getNextHistorySequence();
							List<String> newParams = new ArrayList<String>();
							newParams.add(inclFilters);
							newParams.add(newInclusiveFilter);
							int profileId = projectGenerationDao.
									getProfileId(historyId);
							// The profile is switched to the new filter before the VC job is
							// queued under its own freshly reserved history sequence.
							profileDao.updateProfile(profileId,
									newInclusiveFilter);
							systemGenerationHistoryDao.insertJobIntoQueue(projectId,
									PendingJob.JOB_TYPE.VC,
									newParams, newHistorySequence);
							// Writes an empty JOB_OUTPUT.txt into this job's temp folder, creating
							// the folder first if it is missing.
							StringBuffer res = new StringBuffer("");
							File targetFolder = new File(SCUtil
									.generateTempFolderName(
											CurrentProjectContextHolder.getProjectId(),
											historySequence));
							targetFolder.mkdirs();
							SCUtil.throwExceptionIfFileDoesNotExistOrIsNotDirectory(targetFolder);
							SCUtil.writeToFile(res, false, targetFolder,
									"JOB_OUTPUT.txt");
						}
					} catch (Exception e) {
						// Failures in the follow-up are printed and swallowed, so the history
						// below is still closed as COMPLETED.
						e.printStackTrace();
					}
				}
				projectGenerationDao.updateHistory(historyId,
						generationStatus, GeneralConstants.JOB_STATUS.COMPLETED);
				return GeneralConstants.JOB_STATUS.COMPLETED;
			} else {
				GeneralConstants.JOB_STATUS historyStatus = projectGenerationDao
						.getHistoryStatus(historyId);
				// The first script that runs moves the history from PENDING to IN_PROGRESS; later
				// scripts find it already IN_PROGRESS and skip this update.
				if (historyStatus
						.equals(GeneralConstants.JOB_STATUS.PENDING)) {
					projectGenerationDao.updateHistory(historyId,
							GeneralConstants.GENERATE_STATUS.IN_PROGRESS,
							GeneralConstants.JOB_STATUS.IN_PROGRESS);
				}
				if (jobType
						.equals(PendingJob.JOB_TYPE.BG)) {
					executeScript(genScriptId,
							paramsToPass, historySequence, false, null,
							historyId);
					// Each known job type goes on to the next loop pass, so the Error below is
					// reached only for another job type while scripts still remain.
					continue;
				} else if (jobType
						.equals(PendingJob.JOB_TYPE.TG)) {
					executeScript(genScriptId,
							paramsToPass, historySequence, true, null,
							historyId);
					continue;
				} else if (jobType
						.equals(PendingJob.JOB_TYPE.VG)) {
					String validationChoices = projectGenerationDao
							.getValidation(historyId);
					executeScript(genScriptId,
							paramsToPass, historySequence, false,
							validationChoices, historyId);
					continue;
				}
			}
			throw new Error("Error unknown job type = " + jobType);
		}
	}

	/**
	 * Builds a project from an uploaded zip through the build service, then queues a GS job for
	 * the current project. No database session is recorded for this job.
	 */
	@Override
	public GeneralConstants.JOB_STATUS executeJobBuildProjectFromZip(Integer historySequence,
			List<String> params) {
		projectBuildService.buildProjectFromZip(historySequence, params);
		insertJobIntoQueue(CurrentProjectContextHolder.getProjectId(), PendingJob.JOB_TYPE.GS, new ArrayList<String>());
		return GeneralConstants.JOB_STATUS.COMPLETED;
	}

	/**
	 * Same flow as building from a zip, but it patches an existing project instead.
	 */
	@Override
	public GeneralConstants.JOB_STATUS executeJobPatchProjectFromZip(Integer historySequence,
			List<String> params) {
		projectBuildService.patchProjectFromZip(historySequence, params);
		insertJobIntoQueue(CurrentProjectContextHolder.getProjectId(), PendingJob.JOB_TYPE.GS, new ArrayList<String>());
		return GeneralConstants.JOB_STATUS.COMPLETED;
	}

	/**
	 * Looks the project up by id and deletes it through ProjectManager using the id of the fetched
	 * project.
	 */
	@Override
	public GeneralConstants.JOB_STATUS executeJobProjectDeletion(Integer projectId) {
		Project project = projectDao.getProject(projectId);
		ProjectManager.deleteProject(project.getId());
		return GeneralConstants.JOB_STATUS.COMPLETED;
	}

	/**
	 * Params are positional boolean flags: [0] everything-except-data, [1] read and discarded, [2]
	 * automatic export.
	 */
	@Override
	public GeneralConstants.JOB_STATUS executeJobProjectExport(Integer projectId,
			Integer historySequence, List<String> params) {
		setCurrentJobOracleSessionInformation();
		int index = 0;
		boolean isEverythingExceptData = SCUtil.getBooleanParameter(params,
				index++);
		SCUtil.getBooleanParameter(params, index++); // value not used
		boolean isAutomaticExport = SCUtil.getBooleanParameter(params, index++);
		ProjectExporter pe = new ProjectExporter(projectId, historySequence,
				isEverythingExceptData, isAutomaticExport);
		pe.exportProject();
		return GeneralConstants.JOB_STATUS.COMPLETED;
	}

	/**
	 * Queues a PE export job for the current project when the global setting and the project both
	 * allow automatic export and the project's interval has passed since its last automatic
	 * export. The params match the layout that executeJobProjectExport reads, with a full export
	 * flagged as automatic.
	 */
	@Override
	public void launchAutomaticProjectExport() {
		Project project = CurrentProjectContextHolder.getProject();
		if (!Config.isAutomaticProjectExportEnabled() || !project.isAutoProjectExportEnabled()) {
			return;
		}
		long lastExportTime = ProjectExporter.getLastAutomaticProjectExportTime(project);
		// Whole hours with integer division: 90 minutes since the last export gives 1. With a
		// 2-hour interval that returns early, and nothing is queued until a full 2 hours have
		// passed.
		int hoursSinceExport = (int) ((System.currentTimeMillis() - lastExportTime) / 3600000L);
		if (hoursSinceExport < project.getAutoExportIntervalInHours()) {
			return;
		}
		List<String> params = new ArrayList<String>();
		params.add(String.valueOf(false)); // isEverythingExceptData
		params.add(String.valueOf(true));  // no longer used within current code
		params.add(String.valueOf(true));  // isAutomaticProjectExport
		// The history sequence is reserved first and then passed to the queue insert, so the job
		// is stored under that sequence.
		int historySequence = getNextHistorySeq();
		insertJobIntoQueue(project.getId(), PendingJob.JOB_TYPE.PE, params, historySequence);
	}

	/**
	 * Entry point for comparison reports. It records the database session itself and wraps any
	 * Throwable, checked ones included, in an Error.
	 */
	@Override
	public void directExecuteJobComparisonReportGeneration(ComparisonReportGenerationEngine comparisonReportGenerationEngine, Set<Integer> selectedTableIdsToReport) {
		try {
			setCurrentJobOracleSessionInformation();
			comparisonReportGenerationEngine.generateReport(selectedTableIdsToReport, null);
		} catch (Throwable t) {
			throw new Error(t);
		}
	}

	/**
	 * Params start with 14 common positional entries: root menu id, root menu prompt, compression
	 * method, HTML output flag, show-in-browser flag, column-filter template name,
	 * embed-empty-tables flag, three hide-column flags, page-break flag, export format, report
	 * type and maximum lines per file. The entries that follow depend on the report type, and each
	 * type ends with a list of table-id entries.
	 */
	@Override
	public GeneralConstants.JOB_STATUS executeJobReportGeneration(Integer historySequence, List<String> params, Properties jobHistory) {
		setCurrentJobOracleSessionInformation();
		int counter = 0;
		String rootMenuId = params.get(counter++);
		String rootMenuPrompt = params.get(counter++);
		Integer userId = SCUtil.getIntegerProperty(jobHistory, "userId");
		User user = userDao.getUser(userId);
		// Enum valueOf throws IllegalArgumentException for a name that is not a constant, so the
		// compression method, export format and comparison type must match exactly.
		SCUtil.COMPRESSION_METHOD compressionMethod = SCUtil.COMPRESSION_METHOD.valueOf(params.get(counter++));
		boolean isOutputDataInHtml = Boolean.valueOf(params.get(counter++));
		boolean showOutputInBrowser = Boolean.valueOf(params.get(counter++));
		String columnsFilteringTemplateName = params.get(counter++);
		boolean isEmptyTablesEmbedded = Boolean.valueOf(params.get(counter++));
		boolean isHideInclusiveFilterColumn = Boolean.valueOf(params.get(counter++));
		boolean isHideNavigationMapperColumn = Boolean.valueOf(params.get(counter++));
		boolean isHideSequenceColumn = Boolean.valueOf(params.get(counter++));
		boolean isAddPageBreak = Boolean.valueOf(params.get(counter++));
		FileType exportFormat = FileType.valueOf(params.get(counter++));
		String reportType = params.get(counter++);
		int maximumLineCountPerFile = SCUtil.getIntegerProperty(params, counter++);
		Set<Integer> selectedTableIdsToReport = new HashSet<Integer>();
		// Comparison reports add: comparison type, source filters, target filters, then five
		// boolean flags read in the order shown, then the table-id entries.
		if (reportType.equalsIgnoreCase("comparisonReport")) {
			ComparisonReportGenerationEngine.TYPE comparisonType = ComparisonReportGenerationEngine.TYPE.valueOf(params.get(counter++));
			String sourceFilters = params.get(counter++);
			List<String> sourceFiltersList = ReportUtils.convertStringToList(sourceFilters);
			String targetFilters = params.get(counter++);
			List<String> targetFiltersList = ReportUtils.convertStringToList(targetFilters);

			boolean isCaseInsensitiveComparison = SCUtil.getBooleanParameter(params,counter++);

			boolean ifTableAlias1ColumnIsNullReturnEqualityMatch
			= SCUtil.getBooleanParameter(params,counter++);



			boolean shouldIgnoreTargetRecordsIfNoSourceRecords
			 = SCUtil.getBooleanParameter(params,counter++);


			boolean removeColumnswithoutDifferencesWithinPrimaryKeyGroups
			 = SCUtil.getBooleanParameter(params,counter++);

			boolean shouldColumnFilteredComparisonReportsUseAllColumnsInOutput
			 = SCUtil.getBooleanParameter(params,counter++);



			String tmp = null;
			// Reads table-id entries until a null or blank entry. Each entry can hold several ids,
			// and all of them are merged into one set, so a duplicate id is reported once. The
			// list must end with such a terminator, because reading past the end of the list
			// throws IndexOutOfBoundsException.
			while ((tmp = params.get(counter++))  != null && tmp.trim().length() > 0) {
				selectedTableIdsToReport.addAll(ReportUtils.convertStringToListOfInteger(tmp));
			}

			ComparisonReportGenerationEngine reportGenerationEngine

			= new ComparisonReportGenerationEngine(historySequence,
					user,
					rootMenuId,
					rootMenuPrompt,
					comparisonType,
					sourceFiltersList,
					targetFiltersList,
					columnsFilteringTemplateName,
					showOutputInBrowser,
					isEmptyTablesEmbedded,
					isHideInclusiveFilterColumn,
					isHideNavigationMapperColumn,
					isHideSequenceColumn,
					isAddPageBreak,
					exportFormat,
					compressionMethod,
					maximumLineCountPerFile,
					isCaseInsensitiveComparison,
					ifTableAlias1ColumnIsNullReturnEqualityMatch,
					shouldIgnoreTargetRecordsIfNoSourceRecords,
					shouldColumnFilteredComparisonReportsUseAllColumnsInOutput,
					isOutputDataInHtml,
					removeColumnswithoutDifferencesWithinPrimaryKeyGroups);


			// Goes through the service bean taken from the Spring context instead of this, so
			// whatever the container wraps around that bean applies to the call.
			SpringUtil.getBean(GenerationService.class).directExecuteJobComparisonReportGeneration(reportGenerationEngine, selectedTableIdsToReport);


		} else if (reportType.equalsIgnoreCase("br100Report")) {

			// BR100 reports add: filters, an optional scenario id to restrict the report to, then
			// the table-id entries.
			String filters = params.get(counter++);
			List<String> filtersList = ReportUtils.convertStringToList(filters);

			Integer scenarioIdToRestrictTo = SCUtil.getIntegerProperty(params, counter++);

			String tmp = null;
			while ((tmp = params.get(counter++))  != null && tmp.trim().length() > 0) {
				selectedTableIdsToReport.addAll(ReportUtils.convertStringToListOfInteger(tmp));
			}

			ReportGenerationEngine reportGenerationEngine

			= new BR100ReportGenerationEngine(historySequence,
					user,
					rootMenuId,
					rootMenuPrompt,
					filtersList,
					columnsFilteringTemplateName,
					showOutputInBrowser,
					isEmptyTablesEmbedded,
					isHideInclusiveFilterColumn,
					isHideNavigationMapperColumn,
					isHideSequenceColumn,
					isAddPageBreak,
					exportFormat,
					compressionMethod,
					maximumLineCountPerFile,
					isOutputDataInHtml);

			reportGenerationEngine.generateReport(selectedTableIdsToReport, scenarioIdToRestrictTo);

		} else if (reportType.equalsIgnoreCase("auditReport")) {
			// Audit reports add: filters, file type, start date, end date, one ignored entry, then
			// the table-id entries.
			String filters = params.get(counter++);
			List<String> filtersList = ReportUtils.convertStringToList(filters);

			AuditReportGeneratorCallback.FILE_TYPE fileType = AuditReportGeneratorCallback.FILE_TYPE.valueOf(params.get(counter++));

			// A blank date leaves that bound null; a non-blank one must parse in the standard date
			// format. The counter moves on in both cases.
			String startDateStr = params.get(counter);
			Date startDate = null;
			if (startDateStr.trim().length()>0) {
				startDate = SCUtil.parseStandardDate(startDateStr);
			}
			counter++;

			String endDateStr = params.get(counter);
			Date endDate = null;
			if (endDateStr.trim().length()>0) {
				endDate = SCUtil.parseStandardDate(endDateStr);
			}
			counter++;

			counter++; // unused parameter


			String tmp = null;
			while ((tmp = params.get(counter++))  != null && tmp.trim().length() > 0) {
				selectedTableIdsToReport.addAll(ReportUtils.convertStringToListOfInteger(tmp));
			}

			// The id set is copied into a list for the audit call, so the order in which ids are
			// passed follows the HashSet and not the params.
			dataService.generateAuditReport(new ArrayList<Integer>(selectedTableIdsToReport), filtersList, startDate, endDate, isEmptyTablesEmbedded, maximumLineCountPerFile, fileType, compressionMethod);		} else {
			throw new Error("Unrecognized report type: " + reportType);
		}
		// Every recognised report type ends by writing "Completed." to the job's log before
		// returning.
		ReportUtils.writeToLogFile(historySequence, "Completed.");
		return GeneralConstants.JOB_STATUS.COMPLETED;
	}

	/**
	 * Hands the whole params list to the inventories exporter and returns COMPLETED once the
	 * export finishes.
	 */
	@Override
	public GeneralConstants.JOB_STATUS executeJobScenarioInventoriesExport(
			Integer historySequence, List<String> params) {
		setCurrentJobOracleSessionInformation();
		ScenarioInventoriesExporter sie = new ScenarioInventoriesExporter(historySequence, params);
		sie.startExport();
		return GeneralConstants.JOB_STATUS.COMPLETED;
	}

	/**
	 * Hands the whole params list to the single BWP generator and returns COMPLETED once it
	 * finishes.
	 */
	@Override
	public GeneralConstants.JOB_STATUS executeJobStandaloneGeneration(Integer historySequence,
			List<String> params) {
		setCurrentJobOracleSessionInformation();
		SingleBWPGenerator sbg = new SingleBWPGenerator(historySequence, params);
		sbg.startGeneration();
		return GeneralConstants.JOB_STATUS.COMPLETED;
	}

	/**
	 * Params are positional: [0] comma-delimited source labels, [1] target label. The source
	 * labels' inclusive filters are frozen before all of their data is copied under the target
	 * label with no mapper or value restriction, and a GS job is then queued.
	 */
	@Override
	public GeneralConstants.JOB_STATUS executeJobVersionControl(Integer historySequence,
			List<String> params, Properties jobHistory) {
		setCurrentJobOracleSessionInformation();
		int index = 0;
		String strSourceLabels = params.get(index++);
		String targetLabel = params.get(index++);
		SCUtil.getIntegerProperty(jobHistory, "userId");
		List<String> sourceLabels = SCUtil.splitCommaDelimitedLabels(strSourceLabels);

		dataService.freezeInclusiveFilters(sourceLabels);
		dataService.massCopyKB(sourceLabels, targetLabel, historySequence, null, false, null, false);
		insertJobIntoQueue(CurrentProjectContextHolder.getProjectId(), PendingJob.JOB_TYPE.GS, new ArrayList<String>());
		return GeneralConstants.JOB_STATUS.COMPLETED;
	}

	/**
	 * Takes the next worker id from the DAO and registers it before returning it, so the id
	 * returned is already recorded.
	 */
	@Override
	public int generateAndInsertNextWorkerId() {
		int workerId = systemGenerationHistoryDao.getNextWorkerId();
		systemGenerationHistoryDao.insertDBWorkerId(workerId);
		return workerId;
	}

	@Override
	public boolean hasMyWorkerId(int workerId) {
		return systemGenerationHistoryDao.hasMyWorkerId(workerId);
	}

	@Override
	public boolean updateJobWorkerId(Integer historySequence, int myWorkerId) {
		return systemGenerationHistoryDao.updateJobWorkerId(
				historySequence, myWorkerId);
	}

	/**
	 * Only a job whose HISTORY_STATUS is IN_PROGRESS has its database session killed; a pending
	 * job is only marked. The generation history and the queue row are both set to CANCELED, and
	 * the history's generation status is set to FAILED.
	 */
	@Override
	public void cancelJob(int historySequence) {
		Properties jobInfo = getJobInfo(historySequence);
		if (jobInfo.getProperty("HISTORY_STATUS").equals(
				GeneralConstants.JOB_STATUS.IN_PROGRESS.toString())) {
			killDatabaseSessionForJob(historySequence);
		}
		int historyId = SCUtil.getIntegerProperty(jobInfo, "HISTORY_ID");
		projectGenerationDao.updateHistory(historyId,
				GeneralConstants.GENERATE_STATUS.FAILED, GeneralConstants.JOB_STATUS.CANCELED);
		systemGenerationHistoryDao.updateJob(historySequence,
				GeneralConstants.JOB_STATUS.CANCELED);
	}

	@Override
	public void updateRSCHistory(Integer historySequence,
			GeneralConstants.JOB_STATUS historyStatus) {
		systemGenerationHistoryDao.updateRSCHistory(
				historySequence, historyStatus);
	}

	@Override
	public Properties getCurrentOrNextJob(int workerId, int jobClass) {
		return systemGenerationHistoryDao
				.getCurrentOrNextJob(workerId, jobClass);
	}

	@Override
	public Map<String, String> getNavigationReferences(Integer historyId) {
		return projectGenerationDao.getNavigationReferences(historyId);
	}


	/**
	 * Returns null when no scenario has the given name, and otherwise the scenario's injector
	 * scripts as the DAO lists them, which may be empty.
	 */
	private List<Script> getScriptsByScenarioName(String injectionName  ) {

		IdAndName scenario = scenarioDao.getScenarioReference(injectionName);
		if (scenario==null) {
			return null;
		}
		List<Script> scripts = scenarioDao.getScenarioInjectors(scenario.getId());
		return scripts;
	}

	/**
	 * Creates a generation history with its ordered script list and returns its id together with
	 * whether prefix and suffix framing was applied. Framing is applied only when the prefix,
	 * suffix and label parameters all exist, both scenarios have scripts, and the label is one of
	 * the distinct filters in the data. Any failed check falls back to the scenario's own scripts
	 * with the filter left as given.
	 */
	@Override
	public GenerationCreationResult createGeneration(Integer profileId, String inclusiveFilter,
			Integer scenarioId, boolean isBWPEncrypted, String validationChoices) {

		List<Script> injectorsList = scenarioDao.getScenarioInjectors(scenarioId);

		List<Script> preInjectionScripts = null;
		List<Script> postInjectionScripts = null;
		String labelValue = null;

		boolean iterationEnabled = false;

		// A local checked exception used only as a jump out of the checks below; throwing it at
		// any step switches the framing off.
		class UnableToHavePrefixAndSuffixException extends Exception {
			private static final long serialVersionUID = -4482940324952792456L;
		}

		//////////////// Single execution mode to prefix and suffix injection file
		try {

			/////////preInjection
			if (!SpringUtil.getBean(ParameterService.class).getParameterValueMap().hasParameter(ParameterService.Parameter.SYSTEM_SCENARIO_PREFIX)) {
				throw new UnableToHavePrefixAndSuffixException();
			}

			String prefixValue = SpringUtil.getBean(ParameterService.class).getParameterValueMap().get(ParameterService.Parameter.SYSTEM_SCENARIO_PREFIX);

			preInjectionScripts = getScriptsByScenarioName(prefixValue);

			if (preInjectionScripts == null || preInjectionScripts.isEmpty()) {

				throw new UnableToHavePrefixAndSuffixException();
			}

			///////// postInjection
			if (!SpringUtil.getBean(ParameterService.class).getParameterValueMap().hasParameter(ParameterService.Parameter.SYSTEM_SCENARIO_SUFFIX)) {
				throw new UnableToHavePrefixAndSuffixException();
			}

			String suffixValue = SpringUtil.getBean(ParameterService.class).getParameterValueMap().get(ParameterService.Parameter.SYSTEM_SCENARIO_SUFFIX);
			postInjectionScripts = getScriptsByScenarioName(suffixValue);

			if (postInjectionScripts == null || postInjectionScripts.isEmpty()) {

				throw new UnableToHavePrefixAndSuffixException();
			}

			/////////label check
			//first, check that the label parameters is correct


			if (!SpringUtil.getBean(ParameterService.class).getParameterValueMap().hasParameter(ParameterService.Parameter.SYSTEM_SCENARIO_LABEL)) {
				throw new UnableToHavePrefixAndSuffixException();
			}

			labelValue = SpringUtil.getBean(ParameterService.class).getParameterValueMap().get(ParameterService.Parameter.SYSTEM_SCENARIO_LABEL);

			// The label must already be one of the distinct filters in the data; when no filters
			// exist at all, the framing is switched off as well.
			List<String> allLabels = SpringUtil.getBean(DataService.class).getDistinctFilters();

			if (allLabels == null || allLabels.isEmpty()) {

				throw new UnableToHavePrefixAndSuffixException();
			}

			boolean labelFound = false;

			for (String lbl : allLabels) {
				if (labelValue.equals(lbl)) {
					labelFound = true;
					break;
				}
			}

			if (!labelFound) {

				throw new UnableToHavePrefixAndSuffixException();
			}


			iterationEnabled=true;

		} catch (UnableToHavePrefixAndSuffixException t) {
			iterationEnabled=false;
		}

		if (iterationEnabled) {

			///////////// injection pre steps
			for (int i = 0; i < preInjectionScripts.size(); i++) {
				// Inserting each prefix script at its own index places the whole prefix block at
				// the front in its original order; the suffix block is then appended at the end.
				injectorsList.add(i, preInjectionScripts.get(i));
			}
			///////////// injection pre steps

			///////////// injection post steps
			injectorsList.addAll(postInjectionScripts);
			///////////// injection post steps



			Assert.isTrue(StringUtils.isNotBlank(inclusiveFilter), "inclusiveFilter must not be blank");

			// add the cumulative label inclusiveFilter if needed

			if (!inclusiveFilter.equals(labelValue) && !inclusiveFilter.startsWith(labelValue+ ",") && !inclusiveFilter.endsWith("," + labelValue)
					&& !inclusiveFilter.contains("," + labelValue + ",")

				) {
				//label not found, needs to be added
				inclusiveFilter = inclusiveFilter + "," + labelValue;

			}
		}
		//////////////// Single execution mode to prefix and suffix injection file
		Integer historyId = projectGenerationDao.createGenerationHistory(profileId, inclusiveFilter, scenarioId,
				isBWPEncrypted, injectorsList.size(), validationChoices);

		projectGenerationDao.insertInjectors(injectorsList, historyId);
		return new GenerationCreationResult(historyId, iterationEnabled);
	}

	@Override
	public String getOutputFromNavigation(int genId) {
		return projectGenerationDao.getOutputFromNavigation(genId);
	}

	@Override
	public String getOutputFromOldEngine(int genId) {
		return projectGenerationDao.getOutputFromOldEngine(genId);
	}

	@Override
	public Properties getHistoryProperties(Integer historyId) throws Exception {
		return projectGenerationDao.getHistoryProperties(historyId);
	}

	@Override
	public void incrementGenerationHistoryIdSequence() {
		projectGenerationDao.incrementGenerationHistoryIdSequence();
	}

	@Override
	public boolean isJobCancelled(Integer historySequence) {
		return systemGenerationHistoryDao.isJobCancelled(historySequence);
	}

	/**
	 * Outside a job context there is no history sequence, and that counts as not cancelled.
	 */
	@Override
	public boolean isCurrentJobCancelled() {
		Integer historySequence = CurrentProjectContextHolder.getHistorySequence();
		if (historySequence == null) {
			return false;
		}
		return isJobCancelled(historySequence);
	}

	@Override
	public void throwErrorIfCurrentJobIsCancelled() {
		// Throws an Error, not an Exception, so code that catches only Exception does not absorb
		// the cancellation.
		if (isCurrentJobCancelled()) {
			throw new Error("Current Job has been canceled");
		}
	}

	@Override
	public int getNextHistorySeq() {
		return systemGenerationHistoryDao.getNextHistorySequence();
	}

	/**
	 * Lets the DAO assign the history sequence and returns the int it reports; the overloads below
	 * take a sequence the caller has already reserved, and the last one also takes a history id.
	 */
	@Override
	public int insertJobIntoQueue(Integer projectId, PendingJob.JOB_TYPE jobType,
			List<String> params) {
		return systemGenerationHistoryDao.insertJobIntoQueue(projectId, jobType, params);
	}
	
	@Override
	public void insertJobIntoQueue(Integer projectId, PendingJob.JOB_TYPE jobType, List<String> params,
			int historySequence) {
	
		systemGenerationHistoryDao.insertJobIntoQueue(projectId, jobType, params, historySequence);
	}
	
	@Override
	public void insertJobIntoQueue(Integer projectId, PendingJob.JOB_TYPE jobType, List<String> params,
			int historySequence, Integer historyId) {
	
		systemGenerationHistoryDao.insertJobIntoQueue(projectId, jobType, params, historySequence, historyId);
	}

	@Override
	public Properties getJobInfo(Integer historySequence) {
		return systemGenerationHistoryDao.getJobInfo(historySequence);
	}

	/**
	 * Streams the generation package of a history to the browser, or its validation logs when the
	 * isValidationLog parameter is present. The file is built and stored in the database on the
	 * first request, and later requests serve the stored copy. When nothing is stored even after
	 * the build attempt, the request is forwarded to a message page instead. Any failure is
	 * rethrown as an Error.
	 */
	@Override
	public void getBWPZipFile(HttpServletRequest request,
			HttpServletResponse response) {
		Integer historyId = null;
		Integer profileId = null;
		Integer jobId = null;
		try {
			historyId = SCUtil.getIntegerProperty(request, "historyId");
			profileId = SCUtil.getIntegerProperty(request, "profileId");
			jobId = SCUtil.getIntegerProperty(request, "jobId");
			String isValidationLogStr = request.getParameter("isValidationLog");
			boolean isValidationLog = false;
			// Only the presence of the parameter matters; any value, even "false", selects the
			// validation logs.
			if (isValidationLogStr != null) {
				isValidationLog = true;
			}
			// Builds and stores the file only when none is stored yet. The temporary file is
			// deleted in the finally block whether or not the insert succeeded.
			if (!projectGenerationDao.hasNonNullBwpFile(historyId)) {
				FileInputStream insertInputStream = null;
				File file = null;
				try {
					if (isValidationLog) {
						file = BWPGenerator.getValidationLogs(historyId);
					} else {
						file = BWPGenerator.getBWP(historyId, jobId);
					}					
					if (file != null) {
						insertInputStream = new FileInputStream (file);
						projectGenerationDao.insertBWPPackage(historyId, insertInputStream, file.length());
					}
				} finally {
					IOUtils.closeQuietly(insertInputStream);
					if (file != null) {
						file.delete();
					}
				}
			}
			// Checked again because the build may have produced no file, in which case nothing was
			// stored.
			if (projectGenerationDao.hasNonNullBwpFile(historyId)) {
				StringBuffer headerFileNameBuffer = generateBWPFileName(historyId, profileId, isValidationLog);
				response.setContentType("application/bwp");
				response.setHeader("Content-disposition", headerFileNameBuffer.toString());
				OutputStream outputStream = null;
				try {
					outputStream = response.getOutputStream();
					projectGenerationDao.copyBWPPackageToOutputStream(historyId, 
							outputStream);
				} finally {
					IOUtils.closeQuietly(outputStream);
				}
			} else {
				request.setAttribute("errorMessage",
						"BWP generation is still in process, please try again later.");
				request.getRequestDispatcher("dataentryMessage.jsp").forward(
						request, response);
			}
		} catch (Exception e) {
			throw new Error(e);
		}
	}
	
	/**
	 * Builds the attachment header value from the profile name with spaces turned into
	 * underscores, the local host name and the history id. Example: profile "My Profile" on host
	 * srv1 with history 42 gives "attachment; filename=My_Profile-srv1-42.bwp", or .zip for
	 * validation logs. When the host name cannot be resolved, "unknownHost" is used.
	 */
	private StringBuffer generateBWPFileName(Integer historyId, Integer profileId, boolean isValidationLog) {
		String profileName = profileDao.getProfileName(profileId);
		profileName = profileName.replaceAll(" ", "_");
		String hostName = "";
		try {
			InetAddress addr = InetAddress.getLocalHost();
			hostName = addr.getHostName();
		} catch (UnknownHostException e) {
			hostName = "unknownHost";
		}
		String bwpName = profileName + "-" + hostName + "-" + historyId;
		if (isValidationLog) {
			bwpName += ".zip";
		} else {
			bwpName += ".bwp";
		}
		StringBuffer headerFileNameBuffer = new StringBuffer();
		headerFileNameBuffer.append("attachment; filename=" + bwpName);
		return headerFileNameBuffer;
	}

	@Override
	public boolean hasEncryptedBwp(Integer historyId) {
		return projectGenerationDao.hasEncryptedBwp(historyId);
	}

	/**
	 * Lists queued jobs, optionally filtered by what the current user may see. A visible job is
	 * returned as it is. When only outstanding jobs are asked for, a hidden job is returned in its
	 * incognito form, so the queue length stays visible; in the full history a hidden job is left
	 * out.
	 */
	@Override
	public List<PendingJob> getJobs(boolean outstandingJobsOnly,
			boolean filterByCurrentUserPermissions,
			Integer numberOfRecordsToRetrieve) {

		User currentUser = CurrentProjectContextHolder.getUser();
		List<PendingJob> temp = systemGenerationHistoryDao.getJobs(outstandingJobsOnly, numberOfRecordsToRetrieve, null);
		if (!filterByCurrentUserPermissions) {
			return temp;
		}
		List<PendingJob> toReturn = new ArrayList<PendingJob>();
		for (PendingJob job : temp) {
			// The job's project id is held as text and parsed with Integer.valueOf before the
			// lookup.
			Project project  = projectDao.getProject(Integer.valueOf(job.getProjectId()));
			if (project == null) {
				// For a job whose project no longer exists, only admins and the job's own user see
				// it in full.
				if (currentUser.isAdmin() || job.getUser().equals(currentUser)) {
					toReturn.add(job);
				} else {
					if (outstandingJobsOnly) {
						toReturn.add(job.getIncognitoVersionOfMe());
					}
				}
				continue;
			}
			// For an existing project, admins and users with read permission on that project see
			// the job in full.
			ProjectXUser projectXUser = project.getUsersPermissions().get(currentUser.getId());
			if (currentUser.isAdmin() 
					|| (projectXUser != null && projectXUser.hasReadPermission())) {
				toReturn.add(job);
			} else {
				if (outstandingJobsOnly) {
					toReturn.add(job.getIncognitoVersionOfMe());
				}
			}
		}
		return toReturn;
	}

	@Override
	public Date getCurrentDatabaseTime() {
		return systemGenerationHistoryDao.getCurrentDatabaseTime();
	}
	
	/**
	 * Params are positional: [0] and [1] passed to ProjectManager as given, [2] project status
	 * name, [3] optional date or SCN, [4] source project id, [5] and [6] boolean flags, [7] group
	 * id with -1 meaning none, [8] optional comma-delimited labels to copy. The copy runs into the
	 * current project, and a GS job is queued afterwards.
	 */
	@Override
	public GeneralConstants.JOB_STATUS executeJobCopyProject(Integer historySequence,
			List<String> params) {
		Date date = null;
		BigInteger scn =null;
		// A non-blank entry is first parsed as a standard date; only if that fails is it read as
		// an SCN number. When both fail, an Error naming the input is thrown.
		if (params.get(3) != null && params.get(3).trim().length() > 0) {
			try
			{
				date = SCUtil.parseStandardDate(params.get(3));
			}
			catch (Throwable t)
			{
				try
				{
					scn = SCUtil.getBigIntegerProperty("dateOrScn", params.get(3));
				}
				catch (Throwable th)
				{
					throw new Error ("The input is neither a correctly formatted Timestamp nor a valid SCN, dateOrScn='"+params.get(3)+"'");
				}
			}
		}
		
		Integer fromProjectId = null;
		Project fromProject = null;
		String kbVersion = null;
		String oracleVersion = null;
		
		// Any failure in reading the source project is ignored, which leaves the KB and Oracle
		// versions null for the copy.
		try {
			fromProjectId = SCUtil.getIntegerProperty(params, 4);
			if (null !=fromProjectId) {
				fromProject  = projectDao.getProject(fromProjectId);
				Assert.notNull(fromProject);
				kbVersion= fromProject.getKBVersion();
				oracleVersion = fromProject.getOracleVersion();
			}
		} catch (Throwable ignored) {}
		Integer groupId = SCUtil.getIntegerProperty(params, 7);
				// The sentinel -1 becomes null before the group id reaches ProjectManager.
				if (groupId == -1) {
					groupId = null;
				}
		
		
		String labelListStr = params.get(8);
		// Stays null when the entry is blank; otherwise it holds the distinct labels from the
		// comma-delimited list.
		Set<String> labelsToCopy = null;
		if (null!=labelListStr && labelListStr.trim().length() > 0) {
			labelsToCopy = new HashSet<String>(SCUtil.splitCommaDelimitedLabels(labelListStr));
		}
		ProjectManager pm = new ProjectManager(fromProjectId, params.get(0), params.get(1), 
				SCUtil.getBooleanParameter(params,5),
				  CurrentProjectContextHolder.getProjectId(), 
				  oracleVersion, kbVersion, Project.STATUS.valueOf(params.get(2)), 
				  false, scn, date, historySequence,
				  groupId,SCUtil.getBooleanParameter(params,6),
				  labelsToCopy
				  );
		 
		pm.copyProject();
		insertJobIntoQueue(CurrentProjectContextHolder.getProjectId(), PendingJob.JOB_TYPE.GS, new ArrayList<String>());
		return GeneralConstants.JOB_STATUS.COMPLETED;
	}

	/**
	 * Records the current database session's id and serial pair against the running job. cancelJob
	 * later asks the DAO to kill the session of a job that is still IN_PROGRESS.
	 */
	@Override
	public void setCurrentJobOracleSessionInformation() {
		String[] sidAndSerial = miscDao.getCurrentOracleSessionIdAndSerialNumber();
		systemGenerationHistoryDao.setCurrentJobOracleSessionInformation(sidAndSerial);
	}

	@Override
	public void killDatabaseSessionForJob(int historySequence) {
		systemGenerationHistoryDao.killDatabaseSessionForJob(historySequence);
	}

	/**
	 * Params are positional: [0] comma-delimited labels, [1] navigation mapper id.
	 */
	@Override
	public GeneralConstants.JOB_STATUS executeCreateFakeParentsForOrphanChildren(
			Integer historySequence, List<String> params) {
		setCurrentJobOracleSessionInformation();
		int index = 0;
		String labelList = params.get(index++);
		List<String> labels = SCUtil.splitCommaDelimitedLabels(labelList);
		Integer navigationMapperId = SCUtil.getIntegerProperty(params, index++);
		dataService.createFakeParentsForOrphanChildren(historySequence, labels, navigationMapperId);
		return GeneralConstants.JOB_STATUS.COMPLETED;
	}

	/**
	 * Params are positional: [0] comma-delimited labels, [1] navigation mapper id.
	 */
	@Override
	public GeneralConstants.JOB_STATUS executeDeleteDuplicateDataUnderNavigation(
			Integer historySequence, List<String> params) {
		setCurrentJobOracleSessionInformation();
		int index = 0;
		String labelList = params.get(index++);
		List<String> labels = SCUtil.splitCommaDelimitedLabels(labelList);
		Integer navigationMapperId = SCUtil.getIntegerProperty(params, index++);
		dataService.deleteDuplicateDataUnderNavigation(historySequence, labels, navigationMapperId);
		return GeneralConstants.JOB_STATUS.COMPLETED;
	}

	/**
	 * Reads four labels in order: source, clean source, primary reverse and current reverse. A
	 * list with fewer than four entries makes iterator.next throw NoSuchElementException.
	 */
	@Override
	public GeneralConstants.JOB_STATUS executeJobGenerateReinjectionLabels(
			Integer historySequence, List<String> params) {

		setCurrentJobOracleSessionInformation();

		Iterator<String> iterator = params.iterator();

		String sourceLabel = iterator.next();
		String cleanSourceLabel = iterator.next();
		String primaryReverseLabel = iterator.next();
		String currentReverseLabel = iterator.next();
		dataService.generateReinjectionLabels(historySequence, sourceLabel, cleanSourceLabel, primaryReverseLabel, currentReverseLabel);
		return GeneralConstants.JOB_STATUS.COMPLETED;
	}

	/**
	 * Always refreshes the cached project sizes. Statistics are gathered only when no other
	 * statistics job is running for the current project, so overlapping requests collapse into one
	 * gathering. An interrupt during the wait is rethrown as an Error.
	 */
	@Override
	public GeneralConstants.JOB_STATUS executeJobGatherDatabaseStatistics(Integer historySequence,
			List<String> params) {
		projectDao.updateCachedProjectSizes();
		if (!systemGenerationHistoryDao.existsOngoingDatabaseStatisticsGatheringJobOnForCurrentProjectOtherThanCurrent()) {
			try
			{
				final long GATHER_DATABASE_STATISTICS_PREACTION_SLEEP_DURATION_MS = 10 * 1000L; // wait 10 seconds before gathering statistics
				Thread.sleep(GATHER_DATABASE_STATISTICS_PREACTION_SLEEP_DURATION_MS);
			}
			catch (InterruptedException e)
			{
				throw new Error(e);
			}
			DirectConnectDao.updateDatabaseStatistics();
		}
		return GeneralConstants.JOB_STATUS.COMPLETED;
	}

	/**
	 * Refreshes only the cached project sizes, without the statistics gathering of the job above.
	 */
	@Override
	public GeneralConstants.JOB_STATUS executeJobUpdateProjectSizeCache(Integer historySequence,
			List<String> params) {
		projectDao.updateCachedProjectSizes();
		return GeneralConstants.JOB_STATUS.COMPLETED;
	}

	@Override
	public Date getMostRecentJobStartDate() {
		return systemGenerationHistoryDao.getMostRecentJobStartDate();
	}
}
