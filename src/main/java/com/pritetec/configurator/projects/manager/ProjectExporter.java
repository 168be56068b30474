/*
 * Exports a project into a compressed archive. exportProject first writes the navigator menu
 * entries, the Oracle version and the applied-patch log into a temporary folder, then the
 * inventories, navigations, scripts, scenarios, profiles, API scripts, table data, reverse SQL,
 * data migration items and validate rules, and finally a projectInfo.txt summary, before
 * compressing the folder and logging per-step timings. Each item kind goes through the generic
 * exportType loop by way of an anonymous ExportStruct that lists references, loads each item,
 * turns it into bytes and names its file. Progress goes to JOB_OUTPUT.txt in the folder keyed by
 * project id and historySequence. Static helpers read a patch log back in and keep a capped
 * per-project folder of automatic exports.
 */
package com.pritetec.configurator.projects.manager;

import com.pritetec.configurator.autoinjectors.general.GeneralConstants;
import com.pritetec.configurator.dao.ApiScriptDao;
import com.pritetec.configurator.dao.DataMigrationPackageDao;
import com.pritetec.configurator.dao.MiscDao;
import com.pritetec.configurator.dao.ProfileDao;
import com.pritetec.configurator.dao.ProjectDao;
import com.pritetec.configurator.dao.ReverseSqlDao;
import com.pritetec.configurator.dao.ScenarioDao;
import com.pritetec.configurator.dao.ScriptDao;
import com.pritetec.configurator.dao.UserDao;
import com.pritetec.configurator.dao.ValidateRulesDao;
import com.pritetec.configurator.domain.ApiScript;
import com.pritetec.configurator.domain.AppliedPatch;
import com.pritetec.configurator.domain.DataMigrationPackage;
import com.pritetec.configurator.domain.DataMigrationPackageLookup;
import com.pritetec.configurator.domain.IdAndName;
import com.pritetec.configurator.domain.IdAndNameImpl;
import com.pritetec.configurator.domain.Inventory;
import com.pritetec.configurator.domain.Navigation;
import com.pritetec.configurator.domain.Project;
import com.pritetec.configurator.domain.ReverseSql;
import com.pritetec.configurator.domain.ReverseSqlPackage;
import com.pritetec.configurator.domain.User;
import com.pritetec.configurator.domain.ValidateRulesLookup;
import com.pritetec.configurator.domain.ValidateRulesPackage;
import com.pritetec.configurator.knowledge.br.BusinessRuleEngine;
import com.pritetec.configurator.knowledge.br.BusinessRuleUtils;
import com.pritetec.configurator.service.DataService;
import com.pritetec.configurator.service.InventoryService;
import com.pritetec.configurator.service.NavigationService;
import com.pritetec.configurator.service.ProjectBuildService;
import com.pritetec.configurator.utility.Config;
import com.pritetec.configurator.utility.CurrentProjectContextHolder;
import com.pritetec.configurator.utility.Encryption;
import com.pritetec.configurator.utility.FileType;
import com.pritetec.configurator.utility.SCUtil;
import com.pritetec.configurator.utility.SpringUtil;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.crypto.CipherOutputStream;

import org.apache.commons.io.IOUtils;
import org.springframework.util.Assert;

import weblogic.utils.FileUtils;

public class ProjectExporter
{
	/**
	 * Subfolder of the job's temp folder that collects every exported file; the archive itself is
	 * written one level up, in the job folder, so it is not part of the folder being compressed.
	 */
	public static final String PROJECT_EXPORT_TEMPFILES_SUBFOLDER_NAME = "tempFiles";

	/**
	 * Job number of this export; it names the temp folder, the log location and the archive file,
	 * and it is passed as the job id when logging data export progress.
	 */
	private final Integer historySequence;
	
	private final Project exportProject;
	
	/**
	 * When true, the data step exports only the configured parameter table instead of every
	 * inventory table.
	 */
	private boolean isEverythingExceptData = false;
	/**
	 * When true, the finished archive is also copied into the automatic export folder, which is
	 * then pruned to its file limit.
	 */
	private boolean isAutomaticExport;
	
	/**
	 * Writes the whole stream into folder/fileName as UTF-8 text, creating the folder first and
	 * replacing any existing file. With isEncrypted the bytes pass through a cipher stream from
	 * Encryption. Any failure is rethrown as an Error, which aborts the caller's export. The input
	 * stream is not closed here.
	 */
	public static void createFile(File folder, String fileName, InputStream stream, boolean isEncrypted)
	{
		Writer out = null;
		try{
			folder.mkdirs();
			File outputFile = new File(folder, fileName);
			if(isEncrypted){
				CipherOutputStream cipherOutputStream = new CipherOutputStream(
						new FileOutputStream(outputFile),
						Encryption.getEncryptedCipherInstance());
				out = new OutputStreamWriter(cipherOutputStream, "UTF-8");
			}else{
				FileOutputStream fos = new FileOutputStream(outputFile, false);
				out = new OutputStreamWriter(fos, "UTF-8");
			}
			IOUtils.copy(stream, out);
		}catch (Exception e){
			throw new Error(e);
		}finally{
			// Closing the writer flushes it and closes the underlying stream; for the cipher
			// stream this is also where the final block gets written, so skipping it would leave
			// an incomplete file.
			IOUtils.closeQuietly(out);
		}		
	}
	
	/**
	 * Writes a plain-text summary of the project name, ERP version, host name, export time and
	 * owner name, one "Label: value" line each, into projectInfo.txt.
	 */
	private static void createProjectInfoFile(File outputFolder, Project projectToExport){
		File file = new File(outputFolder, "projectInfo.txt");
		Writer out = null;
		try{
			FileOutputStream fos = new FileOutputStream(file, false);
			out = new OutputStreamWriter(fos, "UTF-8");
			out.write("Project name: " + projectToExport.getName() + "\n");
			// Projects default to R11; only isR12Project() switches the label to R12.
			String projectType = "R11";
			boolean isR12Project = projectToExport.isR12Project();		
			if(isR12Project){
				projectType = "R12";
			}
			out.write("ERP version: " + projectType + "\n");
			String hostName = "";
			// A failed host lookup does not stop the export; the placeholder "unknownHost" is
			// written instead.
			try{
				InetAddress addr = InetAddress.getLocalHost();
				hostName = addr.getHostName();
			}catch(UnknownHostException e){
				hostName = "unknownHost";
			}
			out.write("Server: " + hostName + "\n");
			// The timestamp uses the local clock in yyyy.MM.dd.HH.mm.ss form.
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy.MM.dd.HH.mm.ss");
			String s = formatter.format(new Date()); 
			out.write("Export date: " + s + "\n");
			Integer ownerId = projectToExport.getOwnerId();
			// The owner is looked up by id through UserDao, and both name parts are written into
			// the summary line.
			User owner = SpringUtil.getBean(UserDao.class).getUser(ownerId);
			out.write("Project owner: " + owner.getFirstName() + " " + owner.getLastName() + "\n");
		}catch(Exception e){
			throw new Error(e);		
		}finally{
			IOUtils.closeQuietly(out);
		}		
	}
	
	/**
	 * Maps a control data type to its folder under outputFolder. Knowledge-base types are nested
	 * one level deeper, giving outputFolder/<KNOWLEDGEBASE dir>/<type dir>, while other types give
	 * outputFolder/<type dir>; both names are the lowercase directory names.
	 */
	private final static File getExportFolder(SCUtil.ControlDataType controlDataType, File outputFolder){
		if (controlDataType.isKnowledgeBaseType()){
			outputFolder = new File(outputFolder, SCUtil.ControlDataType.KNOWLEDGEBASE.getControlDataDirectoryNameAsAllLowercase());
		}
		return new File(outputFolder, controlDataType.getControlDataDirectoryNameAsAllLowercase());
	}
	
	/**
	 * Streams the EBS responsibility menu entries from MiscDao straight into exportFile. Failures
	 * become an Error, and the stream is closed whatever happens.
	 */
	public static void exportNavigators(File exportFile) {
		FileOutputStream fos = null;
		try{
			fos = new FileOutputStream(exportFile);
			SpringUtil.getBean(MiscDao.class).exportEntriesFromEbsResponsibilityMenuTable(fos);
		}catch(Exception e){
			throw new Error(e);		
		}finally{
			IOUtils.closeQuietly(fos);
		}
	}
	
	/**
	 * Writes the current context project's Oracle version string as raw bytes into
	 * oracle.version.txt, using the platform default charset.
	 */
	private void exportOracleVersion(File outputFolder) {
		File outputFile =  new File(outputFolder, "oracle.version.txt");
		FileOutputStream fos = null;
		try{
			fos = new FileOutputStream(outputFile);
			fos.write(	CurrentProjectContextHolder.getProject().getOracleVersion().getBytes());
		}catch(Exception e){
			throw new Error(e);		
		}finally{
			IOUtils.closeQuietly(fos);
		}
	}
	
	/**
	 * Loads the project through ProjectDao right away, so exportProject later works on the state
	 * fetched here.
	 */
	public ProjectExporter(Integer projectId, Integer historySequence, boolean isEverythingExceptData, boolean isAutomaticExport){
		this.historySequence = historySequence;
		this.exportProject = SpringUtil.getBean(ProjectDao.class).getProject(projectId);
		this.isEverythingExceptData = isEverythingExceptData;
		this.isAutomaticExport = isAutomaticExport;
	}
	
	/**
	 * Builds the table-name-to-inventory-id map for the data step and hands it to the worker
	 * overload below. Which tables are included depends on isEverythingExceptData.
	 */
	private void exportData(File outputFolder, Integer historySequence)
	{
		File folder = getExportFolder(SCUtil.ControlDataType.DATA, outputFolder);
		folder.mkdirs();
		
		Map<String, Integer> tableNameToIdMap = new HashMap<String, Integer>();
		List<IdAndName> inventoryReferences = new ArrayList<IdAndName>();
		
		if(!isEverythingExceptData){
			inventoryReferences = SpringUtil.getBean(InventoryService.class).getInventoryReferences();
		}else{
			// Only the single inventory reference named by Config.getParameterTableName() is
			// exported in this mode.
			inventoryReferences.add(SpringUtil.getBean(InventoryService.class).getInventoryReferenceByName(Config.getParameterTableName()));
		}
		
		// If two references share a name, the later one replaces the earlier id, so that table is
		// exported once.
		for (IdAndName idAndName : inventoryReferences)
		{
			tableNameToIdMap.put(idAndName.getName(), idAndName.getId());
		}
		// Data files are always XML here, and the false flag routes progress messages to the
		// project export log rather than the business rule log.
		exportData(historySequence, folder, tableNameToIdMap, false, FileType.XML);
	}
	
	/**
	 * Exports each mapped table through DataService into outputFolder/<table name><extension>,
	 * logging a progress line before each table. The tables are visited in HashMap order, which is
	 * not defined.
	 */
	private void exportData(Integer jobId, File outputFolder, Map<String, Integer> tableNameToIdMap, boolean isBusinessRuleJob, FileType exportType )
	{
		int fileCounter = 0;
		int nonEmptyFileCounter = 0;
		for (Map.Entry<String, Integer> entry : tableNameToIdMap.entrySet())
		{
			String tableName = entry.getKey();
			// A slash or backslash would turn the table name into a subfolder path, so such a name
			// stops the whole export with an Error.
			if ((tableName.indexOf("/") != -1) || (tableName.indexOf("\\") != -1))
			{
				throw new Error("ERROR exporting the data, the table name contains invalid characters.");
			}
			int tableId = entry.getValue();
			
			// create file handle and log message
			File outputFile = new File(outputFolder, tableName + exportType.getFileExtension());
			// For the third of ten tables, with one earlier table that returned rows, the message
			// reads "Exporting data file: 3 / 10" followed by "[1 files contain data]". The count
			// covers only the tables finished before this one.
			String msg = "Exporting data file: " + (++fileCounter) + " / " + tableNameToIdMap.size();
			msg += "&nbsp;&nbsp;&nbsp;<font color=\"red\">[" + nonEmptyFileCounter + " files contain data]</font><br/>";
			msg += "Currently Exporting: '" + tableName + "'";
			if (isBusinessRuleJob) {
				BusinessRuleEngine.writeToLogFile(BusinessRuleUtils.getStatusPreStepsMessage() + msg, false, jobId);
			} else {
				// jobId is used as the history sequence of the project export log.
				writeToProjectExportLog_internal(msg, jobId);
			}
			
			// Do the export
			int dataRowCount = SpringUtil.getBean(DataService.class).exportDataToRSCXML(
					tableId, 
					null, 
					outputFile);
			
			// Only tables whose export returned at least one row are counted as containing data.
			if(dataRowCount>0){
				nonEmptyFileCounter++;
			}
		}
	}
	
	/**
	 * Describes one exportable item kind for exportType. getReferences lists the items, getItem
	 * loads one from its reference, getItemBytes serialises it and getFileName names its output
	 * file. getControlDataType picks both the target folder and the label shown in progress
	 * messages.
	 */
	interface ExportStruct<T>
	{
		SCUtil.ControlDataType getControlDataType();
		List<IdAndName> getReferences();
		T getItem(IdAndName idAndName);
		byte[] getItemBytes(T t);
		String getFileName(T t);
	}

	/**
	 * Writes every item of one kind into that kind's folder, logging "i / total : name" before
	 * each item, and returns the elapsed milliseconds. Files are always written unencrypted. An
	 * empty reference list still logs the heading and returns a near-zero duration.
	 */
	private <T> long exportType(ExportStruct<T> es, File outputFolder)
	{
		writeToProjectExportLog_internal("Exporting " + es.getControlDataType().getControlDataDirectoryNameWithLeadingUppercase() + "...", historySequence);
		long start = System.currentTimeMillis();
		File folder = getExportFolder(es.getControlDataType(), outputFolder);
		List<IdAndName> refs = es.getReferences();
		for (int i = 0; i < refs.size(); i++)
		{
			IdAndName ref = refs.get(i);
			writeToProjectExportLog_internal("Exporting " + es.getControlDataType().getControlDataDirectoryNameWithLeadingUppercase() + ": " + (i + 1) + " / " + refs.size() + " : " + ref.getName(), historySequence);
			T item = es.getItem(ref);
			byte[] bytes = es.getItemBytes(item);
			createFile(folder, es.getFileName(item), new ByteArrayInputStream(bytes), false);
		}
		return System.currentTimeMillis() - start;
	}
	
	/**
	 * Runs the full export in a fixed order, timing each step. The data step runs between API
	 * scripts and reverse SQL. projectInfo.txt is created just before compression so that it lands
	 * inside the archive. The automatic copy comes last because it needs the finished archive.
	 */
	public void exportProject()
	{
		writeToProjectExportLog_internal("Exporting project: '" + exportProject.getName() + "'", historySequence);
		long startTimeMS = System.currentTimeMillis();
		writeToProjectExportLog_internal("Exporting navigators...", historySequence);
		// This timing covers the navigators, the Oracle version and the patch log together, and is
		// reported as "Export Navigators".
		long startTimeMS_Navigators = System.currentTimeMillis();
		// The folder uses the context project id, while log messages use exportProject's id. Both
		// must name the same project for JOB_OUTPUT.txt to land beside the exported files.
		String mainExportFolder = SCUtil.generateTempFolderName(CurrentProjectContextHolder.getProjectId(), historySequence);
		File outputFolder = new File(mainExportFolder, PROJECT_EXPORT_TEMPFILES_SUBFOLDER_NAME);
		outputFolder.mkdirs();
		
		exportNavigators(new File(outputFolder, "swiftconfig-navigator.xml"));
		exportOracleVersion(outputFolder);
		exportPatchLog(outputFolder);
		long endTimeMS_Navigators = System.currentTimeMillis();
		
		final InventoryService inventoryService = SpringUtil.getBean(InventoryService.class);
		long inventoryDuration = exportType(new ExportStruct<Inventory>()
		{
			public SCUtil.ControlDataType getControlDataType()
			{
				return SCUtil.ControlDataType.INVENTORY;
			}
			
			public List<IdAndName> getReferences()
			{
				return inventoryService.getInventoryReferences();
			}
			
			public Inventory getItem(IdAndName idAndName)
			{
				return inventoryService.getInventoryByID(idAndName.getId());
			}
			public byte[] getItemBytes(Inventory inventory)
			{
				// Inventories are stored as their XML text encoded as UTF-8.
				return inventory.getXML().getBytes(StandardCharsets.UTF_8);
			}
			public String getFileName(Inventory inventory)
			{
				return inventory.getName() + FileType.XML.getFileExtension();
			}
		}, outputFolder);
		
		final NavigationService navigationService = SpringUtil.getBean(NavigationService.class);
		long navigationDuration = exportType(new ExportStruct<Navigation>()
		{
			public SCUtil.ControlDataType getControlDataType()
			{
				return SCUtil.ControlDataType.NAVIGATION;
			}
			
			public List<IdAndName> getReferences()
			{
				return navigationService.getNavigationReferences();
			}
			
			public Navigation getItem(IdAndName idAndName)
			{
				return navigationService.getNavigationById(idAndName.getId());
			}
			
			public byte[] getItemBytes(Navigation navigation)
			{
				return navigation.getXML().getBytes(StandardCharsets.UTF_8);
			}
			
			public String getFileName(Navigation navigation)
			{
				return navigation.getName() + FileType.XML.getFileExtension();
			}
		}, outputFolder);
		
		
		final ScriptDao scriptDao = SpringUtil.getBean(ScriptDao.class);
		long scriptDuration = exportType(new ExportStruct<Properties>()
		{
			public SCUtil.ControlDataType getControlDataType()
			{
				return SCUtil.ControlDataType.SCRIPT;
			}
			
			public List<IdAndName> getReferences()
			{
				return scriptDao.getScriptReferences();
			}
			
			public Properties getItem(IdAndName idAndName)
			{
				return scriptDao.getScriptPropertiesById(idAndName.getId());
			}
			
			public byte[] getItemBytes(Properties props)
			{
				// Scripts are re-exported by name and id from their property set, and a failure
				// names the script in the Error message.
				int id = SCUtil.getIntegerProperty(props, "ID");
				String name = props.getProperty("NAME");
				try {
					return scriptDao.exportScript(name, id).getBytes();
				} catch (Exception e) {
					throw new Error("Failed to export script name = " + name, e);
				}
			}
			
			public String getFileName(Properties props)
			{
				return props.getProperty("NAME") + FileType.XML.getFileExtension();
			}
		}, outputFolder);
		

		final ScenarioDao scenarioDao = SpringUtil.getBean(ScenarioDao.class);
		long scenarioDuration = exportType(new ExportStruct<Properties>()
		{
			public SCUtil.ControlDataType getControlDataType()
			{
				return SCUtil.ControlDataType.SCENARIO;
			}
			
			public List<IdAndName> getReferences()
			{
				return scenarioDao.getScenarioReferences();
			}
			
			public Properties getItem(IdAndName idAndName)
			{
				try {
					// The scenario id is passed as a string, and any failure aborts the export
					// with an Error naming the reference.
					return scenarioDao.getScenarioProperties(""+ idAndName.getId());
				} catch (Exception e) {
					throw new Error("Failed to export scenario = " + idAndName, e);
				}
			}
			
			public byte[] getItemBytes(Properties props)
			{
				int id = SCUtil.getIntegerProperty(props, "scenarioId");
				return scenarioDao.exportScenario(id).getBytes();
			}
			
			public String getFileName(Properties props)
			{
				return props.getProperty("scenarioName") + FileType.XML.getFileExtension();
			}
		}, outputFolder);
		
		
		final ProfileDao profileDao = SpringUtil.getBean(ProfileDao.class);
		long profileDuration = exportType(new ExportStruct<Properties>()
		{
			public SCUtil.ControlDataType getControlDataType()
			{
				return SCUtil.ControlDataType.PROFILE;
			}
			
			public List<IdAndName> getReferences()
			{
				return profileDao.getProfileReferences();
			}
			
			public Properties getItem(IdAndName idAndName)
			{
				return profileDao.getProfileProperties(idAndName.getId());
			}
			
			public byte[] getItemBytes(Properties props)
			{
				int id = SCUtil.getIntegerProperty(props, "profileId");
				return profileDao.exportProfile(id).getBytes();
			}
			
			public String getFileName(Properties props)
			{
				return props.getProperty("profileName") + FileType.XML.getFileExtension();
			}
		}, outputFolder);
		
		
		final ApiScriptDao apiScriptDao = SpringUtil.getBean(ApiScriptDao.class);
		long apiScriptDuration = exportType(new ExportStruct<ApiScript>()
		{
			public SCUtil.ControlDataType getControlDataType()
			{
				return SCUtil.ControlDataType.API_SCRIPT;
			}
			
			public List<IdAndName> getReferences()
			{
				return apiScriptDao.getApiScriptReferences();
			}
			
			public ApiScript getItem(IdAndName idAndName)
			{
				return apiScriptDao.getApiScriptByID(idAndName.getId());
			}
			
			public byte[] getItemBytes(ApiScript apis)
			{
				return apis.getXML().getBytes(StandardCharsets.UTF_8);
			}
			
			public String getFileName(ApiScript apis)
			{
				return apis.getName() + FileType.XML.getFileExtension();
			}
		}, outputFolder);
		
		writeToProjectExportLog_internal("Exporting data...", historySequence);
		long startTimeMS_Data = System.currentTimeMillis();
		exportData(outputFolder, historySequence);
		long endTimeMS_Data = System.currentTimeMillis();

		final ReverseSqlDao reverseSqlDao = SpringUtil.getBean(ReverseSqlDao.class);
		// Reverse SQL is exported in two passes into the same folder: the individual statements,
		// then the package. The durations are added into one reported total.
		long reverseSqlDuration = exportType(new ExportStruct<ReverseSql>()
		{
			public SCUtil.ControlDataType getControlDataType()
			{
				return SCUtil.ControlDataType.REVERSE_SQL;
			}
			
			public List<IdAndName> getReferences()
			{
				return reverseSqlDao.getReverseSqlReferences();
			}
			
			public ReverseSql getItem(IdAndName idAndName)
			{
				return reverseSqlDao.getReverseSqlById(idAndName.getId());
			}
			public byte[] getItemBytes(ReverseSql reverseSql)
			{
				return reverseSql.getSql();
			}
			public String getFileName(ReverseSql reverseSql)
			{
				return reverseSql.getFileName();
			}
		}, outputFolder);
		reverseSqlDuration += exportType(new ExportStruct<ReverseSqlPackage>()
		{
			public SCUtil.ControlDataType getControlDataType()
			{
				return SCUtil.ControlDataType.REVERSE_SQL;
			}
			
			public List<IdAndName> getReferences()
			{
				ReverseSqlPackage reverseSqlPackage = reverseSqlDao.getReverseSqlPackage();
				if (null == reverseSqlPackage)
				{
					// No package means an empty list, so the second pass writes no file.
					return Collections.<IdAndName>emptyList();
				}
				// The -1 id is never read, because getItem ignores its argument and fetches the
				// package again; the list exists only so the loop runs once and logs the file
				// name.
				return Collections.<IdAndName>singletonList(new IdAndNameImpl(-1, reverseSqlPackage.getFileName()));
			}
			
			public ReverseSqlPackage getItem(IdAndName idAndName)
			{
				return reverseSqlDao.getReverseSqlPackage();
			}
			
			public byte[] getItemBytes(ReverseSqlPackage rrp)
			{
				return rrp.getSql();
			}
			
			public String getFileName(ReverseSqlPackage rrp)
			{
				return rrp.getFileName();
			}
		}, outputFolder);
		
		final DataMigrationPackageDao dataMigrationPackageDao = SpringUtil.getBean(DataMigrationPackageDao.class);
		// Data migration lookups are fetched by inventory id, while the packages in the second
		// pass are fetched by file name. Both go into the same folder and share one duration.
		long dataMigrationPackageDuration = exportType(new ExportStruct<DataMigrationPackageLookup>()
		{
			public SCUtil.ControlDataType getControlDataType()
			{
				return SCUtil.ControlDataType.DATA_MIGRATION_PACKAGES;
			}
			
			public List<IdAndName> getReferences()
			{
				return dataMigrationPackageDao.getDataMigrationPackageLookupReferences();
			}
			
			public DataMigrationPackageLookup getItem(IdAndName idAndName)
			{
				return dataMigrationPackageDao.getDataMigrationPackageLookupByInventoryId(idAndName.getId());
			}
			
			public byte[] getItemBytes(DataMigrationPackageLookup dmpl)
			{
				return dmpl.getBytes();
			}
			
			public String getFileName(DataMigrationPackageLookup dmpl)
			{
				return dmpl.getName() + FileType.XML.getFileExtension();
			}
		}, outputFolder);
		dataMigrationPackageDuration += exportType(new ExportStruct<DataMigrationPackage>()
		{
			public SCUtil.ControlDataType getControlDataType()
			{
				return SCUtil.ControlDataType.DATA_MIGRATION_PACKAGES;
			}
			
			public List<IdAndName> getReferences()
			{
				return dataMigrationPackageDao.getDataMigrationPackageReferences();
			}
			
			public DataMigrationPackage getItem(IdAndName idAndName)
			{
				return dataMigrationPackageDao.getDataMigrationPackageByFileName(idAndName.getName());
			}
			
			public byte[] getItemBytes(DataMigrationPackage dmp)
			{
				return dmp.getSql();
			}
			
			public String getFileName(DataMigrationPackage dmp)
			{
				return dmp.getFileName();
			}
		}, outputFolder);		
		
		final ValidateRulesDao validateRulesDao = SpringUtil.getBean(ValidateRulesDao.class);
		// Validate rules follow the same two-pass pattern as reverse SQL: lookups by inventory id,
		// then at most one package under a -1 placeholder reference.
		long validateRulesDuration = exportType(new ExportStruct<ValidateRulesLookup>()
		{
			public SCUtil.ControlDataType getControlDataType()
			{
				return SCUtil.ControlDataType.VALIDATE_RULES;
			}
			
			public List<IdAndName> getReferences()
			{
				return validateRulesDao.getValidateRulesLookupReferences();
			}
			
			public ValidateRulesLookup getItem(IdAndName idAndName)
			{
				return validateRulesDao.getValidateRulesLookupByInventoryId(idAndName.getId());
			}
			
			public byte[] getItemBytes(ValidateRulesLookup vrl)
			{
				return vrl.getBytes();
			}
			
			public String getFileName(ValidateRulesLookup vrl)
			{
				return vrl.getName() + FileType.XML.getFileExtension();
			}
		}, outputFolder);
		validateRulesDuration += exportType(new ExportStruct<ValidateRulesPackage>()
		{
			public SCUtil.ControlDataType getControlDataType()
			{
				return SCUtil.ControlDataType.VALIDATE_RULES;
			}
			
			public List<IdAndName> getReferences()
			{
				ValidateRulesPackage validateRulesPackage = validateRulesDao.getValidateRulesPackage();
				if (null == validateRulesPackage)
				{
					return Collections.<IdAndName>emptyList();
				}
				return Collections.<IdAndName>singletonList(new IdAndNameImpl(-1, validateRulesPackage.getFileName()));
			}
			
			public ValidateRulesPackage getItem(IdAndName idAndName)
			{
				return validateRulesDao.getValidateRulesPackage();
			}
			
			public byte[] getItemBytes(ValidateRulesPackage vrp)
			{
				return vrp.getSql();
			}
			
			public String getFileName(ValidateRulesPackage vrp)
			{
				return vrp.getFileName();
			}
		}, outputFolder);
		
		// The archive base name is <temp folder>/export-<name>-<pid>-<history>, with no extension;
		// compressFiles receives it without one.
		String compressedFileNameWithoutExtension = mainExportFolder + GeneralConstants.FOLDER_SEPARATOR + 
				generateProjectExportFileNameWithoutExtension(exportProject, historySequence);
		
		writeToProjectExportLog_internal("Creating compressed archive...", historySequence);
		long startTimeMS_ZIP = System.currentTimeMillis();
		
		// Create projectInfo.txt file, containing ERP version and project information
		createProjectInfoFile(outputFolder, exportProject);
		
		// Everything under the tempFiles folder is compressed, which includes projectInfo.txt only
		// because it was written on the line before.
		SCUtil.compressFiles(outputFolder, compressedFileNameWithoutExtension);
		long endTimeMS_ZIP = System.currentTimeMillis();
		
		long endTimeMS = System.currentTimeMillis();
		// Builds one summary block with a line per step, then the total since the first log line,
		// and logs it as a single message.
		StringBuffer output = new StringBuffer();
		output.append("--------------------------------------\n");
		output.append(SCUtil.getBuildMessage(endTimeMS_Navigators - startTimeMS_Navigators, "Export Navigators", true));
		output.append(SCUtil.getBuildMessage(inventoryDuration, "Export Inventories", true));
		output.append(SCUtil.getBuildMessage(navigationDuration, "Export Navigations", true));
		
		output.append(SCUtil.getBuildMessage(scriptDuration, "Export Scripts", true));
		output.append(SCUtil.getBuildMessage(scenarioDuration, "Export Scenarios", true));
		output.append(SCUtil.getBuildMessage(profileDuration, "Export Profiles", true));
		
		output.append(SCUtil.getBuildMessage(apiScriptDuration, "Export API Scripts", true));
		output.append(SCUtil.getBuildMessage(endTimeMS_Data - startTimeMS_Data, "Export Data", true));
		output.append(SCUtil.getBuildMessage(reverseSqlDuration, "Reverse SQL", true));
		output.append(SCUtil.getBuildMessage(dataMigrationPackageDuration, "Data Migration Packages", true));
		output.append(SCUtil.getBuildMessage(validateRulesDuration, "Validate Rules", true));		
		output.append(SCUtil.getBuildMessage(endTimeMS_ZIP - startTimeMS_ZIP, "Creating ZIP file", true));
		output.append("--------------------------------------\n");
		output.append(SCUtil.getBuildMessage(endTimeMS - startTimeMS, "Total processes", true));
		output.append("--------------------------------------\n");
		writeToProjectExportLog_internal(output.toString(), historySequence);
		writeToProjectExportLog_internal("Exporting project: '" + exportProject.getName() + "' COMPLETED.", historySequence);
		if(isAutomaticExport) {
			// The archive is located by adding ".7z" to the base name given to compressFiles.
			copyFileToAutomaticExportFolderAndManageFileCount(new File(compressedFileNameWithoutExtension + ".7z"));
		}
	}

	/**
	 * Produces "export-<escaped project name>-<pid string>-<history string>". The same pattern is
	 * used for the archive and for the copy in the automatic export folder.
	 */
	public final static String generateProjectExportFileNameWithoutExtension(Project project, int historySequence)
	{
		return "export-" + SCUtil.escapeStringForFileSystem(project.getName()) + "-" + SCUtil.getPidString(project.getId()) + "-" + SCUtil.getHistoryIdString(historySequence);
	}
	
	/**
	 * Appended after every log message written by this instance.
	 */
	private StringBuffer extraWarningMessages = new StringBuffer();
	
	/**
	 * Adds two HTML line breaks and the accumulated warnings to each message before writing it for
	 * this project and history sequence.
	 */
	private void writeToProjectExportLog_internal(String msg, Integer historySequence)
	{
		writeToProjectExportLog(msg + "<br/>\n<br/>\n" + extraWarningMessages, exportProject.getId(), historySequence);
	}
	
	/**
	 * Writes msg as JOB_OUTPUT.txt into the project's temp folder for that history sequence,
	 * creating the folder first. Errors are only printed, so logging never stops an export.
	 */
	public static void writeToProjectExportLog(String msg, int projectId, int historySequence)
	{
		try 
		{
			StringBuffer res = new StringBuffer("");
			res.append(msg);
			File targetFolder = new File(SCUtil.generateTempFolderName(projectId, historySequence));
			targetFolder.mkdirs();
			SCUtil.throwExceptionIfFileDoesNotExistOrIsNotDirectory(targetFolder);
			SCUtil.writeToFile(res, false, targetFolder, "JOB_OUTPUT.txt");			
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

		
	/**
	 * The patch log has one line per patch in the form name,type,date. exportPatchLog and
	 * importPatchLog share these constants, so the file round-trips.
	 */
	private final static String PATCH_LOG_TXT = "patch_log.txt";
	private final static String PATCH_LOG_TXT_SEPARATOR = ",";
	private final static String PATCH_LOG_TXT_OUTPUT_DATE_FORMAT = "yyyy.MM.dd-HH:mm:ss";
	
	/**
	 * Writes every applied patch from MiscDao as a comma-separated line. The type is written with
	 * toString, and importPatchLog reads it back with valueOf, which relies on toString giving the
	 * enum constant name. Any failure becomes an Error.
	 */
	public static void exportPatchLog(File outputFolder){
		List<AppliedPatch> patches = SpringUtil.getBean(MiscDao.class).getAppliedPatches();
		SimpleDateFormat sdf = new SimpleDateFormat(PATCH_LOG_TXT_OUTPUT_DATE_FORMAT);
		PrintWriter pw = null;
		try{
			pw = new PrintWriter(new File(outputFolder, PATCH_LOG_TXT));
			for(AppliedPatch patch : patches){
				pw.print(patch.getName());
				pw.print(PATCH_LOG_TXT_SEPARATOR);
				pw.print(patch.getType().toString());
				pw.print(PATCH_LOG_TXT_SEPARATOR);
				pw.print(sdf.format(patch.getAppliedOn()));
				pw.println("");
			}
		}catch(Throwable t){
			throw new Error("Error while exporting patchlog", t);
		}finally{
			IOUtils.closeQuietly(pw);
		}
	}
	
	/**
	 * Rebuilds AppliedPatch objects from patch_log.txt in the given folder. A missing file, or a
	 * path that is not a regular file, yields an empty list. Each entry gets a null id, the
	 * current context user and a placeholder log text. Any malformed line, such as a missing
	 * token, an unknown type or a bad date, aborts the whole import with an Error.
	 */
	public static List<AppliedPatch> importPatchLog(File inputFolder){
		List<AppliedPatch> toReturn = new ArrayList<AppliedPatch>();
		File patchLog = new File(inputFolder, PATCH_LOG_TXT);
		if(!patchLog.exists() || !patchLog.isFile()){
			// no patch log found
			return toReturn; 
		}
		SimpleDateFormat sdf = new SimpleDateFormat(PATCH_LOG_TXT_OUTPUT_DATE_FORMAT);
		BufferedReader br = null;
		try{			
			br = new BufferedReader(new FileReader(patchLog));
			String line = br.readLine();
			while(null != line){
				// StringTokenizer skips empty tokens, so each line must contain exactly three
				// non-empty comma-separated fields in order.
				StringTokenizer st = new StringTokenizer(line, PATCH_LOG_TXT_SEPARATOR);
				String name = st.nextToken();
				ProjectBuildService.PATCH_LOG_TYPE type = ProjectBuildService.PATCH_LOG_TYPE.valueOf(st.nextToken());
				Date date = sdf.parse(st.nextToken());
				toReturn.add(new AppliedPatch(null, name, date, CurrentProjectContextHolder.getUserId(), type, "no log available"));
				line = br.readLine(); 
			}
			
		}catch(Throwable t){
			throw new Error("Error while importing patchlog", t);
		}finally{
			IOUtils.closeQuietly(br);
		}
		return toReturn;
	}
	
	/**
	 * Copies the finished archive into this project's subfolder of the automatic export folder,
	 * then prunes that subfolder. Every failure, including the directory Assert, is rethrown as an
	 * Error.
	 */
	private void copyFileToAutomaticExportFolderAndManageFileCount(File projectExport){
		try{
			File mainFolder = Config.getPathToProjectAutomaticExportFolder();
			mainFolder.mkdirs();
			
			Assert.isTrue(mainFolder.exists() && mainFolder.isDirectory(), "Automatic export directory " + Config.getPathToProjectAutomaticExportFolder().getCanonicalPath() + " is invalid.");
			File projectFolder = locateOrCreateAutomaticProjectExportProjectFolder(mainFolder, this.exportProject);
			
			File newFile = new File(projectFolder, projectExport.getName());
			
			FileUtils.copy(projectExport, newFile);
			
			// delete the oldest exports until the per-project limit is respected
			File[] extantExports = projectFolder.listFiles();
			while (extantExports.length > Config.getAutomaticProjectExportMaximumFileCountPerProject()) {
				File oldestFile = null;
				for (File file : extantExports) {
					if (file.isFile() && 
							(oldestFile == null || file.lastModified() < oldestFile.lastModified())) {
						oldestFile = file;
					}
				}
				// The loop stops if no file is left to delete or a delete fails, so it cannot spin
				// forever on an undeletable entry.
				if (oldestFile == null || !oldestFile.delete()) {
					break;
				}
				extantExports = projectFolder.listFiles();
			}
		}catch(Throwable t){
			throw new Error(t);
		}
		
	}
	
	/**
	 * Returns the newest lastModified time among the files in the project's automatic export
	 * folder, or 0 when there are none. As a side effect it creates the main folder and the
	 * project folder if they are missing.
	 */
	public static long getLastAutomaticProjectExportTime(Project project) {
		File mainFolder = Config.getPathToProjectAutomaticExportFolder();
		mainFolder.mkdirs();
		File projectFolder = locateOrCreateAutomaticProjectExportProjectFolder(mainFolder, project);
		long newestTime = 0;
		for (File file : projectFolder.listFiles()) {
			if (file.isFile() && file.lastModified() > newestTime) {
				newestTime = file.lastModified();
			}
		}
		return newestTime;
	}
	
	/**
	 * Returns the first existing subfolder whose name starts with the project's pid string.
	 * Otherwise it creates "<pid>-<escaped project name>". Matching by prefix keeps the same
	 * folder even if the project is later renamed.
	 */
	private static File locateOrCreateAutomaticProjectExportProjectFolder(File mainFolder, Project project) {
		// the folder could have been created already at a different time, look for it first:
		String prefix = SCUtil.getPidString(project.getId());
		for (File subDir : mainFolder.listFiles()) {
			if (subDir.isDirectory() && subDir.getName().startsWith(prefix)) {
				return subDir;
			}
		}
		
		// Create a new project export folder
		String newFolderName = prefix + "-" + SCUtil.escapeStringForFileSystem(project.getName());
		File toReturn = new File(mainFolder, newFolderName);
		toReturn.mkdirs();
		
		return toReturn;
	}

}
