/*
 * Builds a new project from an uploaded build zip, or patches the current project from a patch
 * zip. Either way the archive is unpacked into the build folder for the current project id and
 * history sequence, and each control data type is imported through ControlDataImportService. The
 * inner classes ZipProjectBuilder and ZipProjectPatcher drive the steps and share the enclosing
 * instance's setter-injected DAOs and services, which must all be set before either runs. A patch
 * also checks dependencies.txt against the applied-patch history and reads delete.txt; the listed
 * items are deleted only after the import. Timings go to projectSummary.txt in the build folder,
 * and per-item messages go to a BuildLog.
 */
package com.pritetec.configurator.service;

import com.zenrilin.configurator.dataMigration0000.DataMigration;
import com.zenrilin.configurator.dataMigration0000.Navigation;
import com.pritetec.configurator.InventoryFactory;
import com.pritetec.configurator.NavigationFactory;
import com.pritetec.configurator.dao.ApiScriptDao;
import com.pritetec.configurator.dao.DirectConnectDao;
import com.pritetec.configurator.dao.MiscDao;
import com.pritetec.configurator.dao.ProfileDao;
import com.pritetec.configurator.dao.ScenarioDao;
import com.pritetec.configurator.dao.ScriptDao;
import com.pritetec.configurator.dao.SystemGenerationHistoryDao;
import com.pritetec.configurator.domain.AppliedPatch;
import com.pritetec.configurator.domain.IdAndName;
import com.pritetec.configurator.domain.IdAndNameUtils;
import com.pritetec.configurator.domain.Inventory;
import com.pritetec.configurator.domain.Project;
import com.pritetec.configurator.importdata.ThreadXlsZIPImport;
import com.pritetec.configurator.projects.manager.ProjectExporter;
import com.pritetec.configurator.projects.manager.ProjectManager;
import com.pritetec.configurator.utility.BuildLog;
import com.pritetec.configurator.utility.Config;
import com.pritetec.configurator.utility.CurrentProjectContextHolder;
import com.pritetec.configurator.utility.Log;
import com.pritetec.configurator.utility.SCUtil;
import com.pritetec.configurator.utility.SCUtil.ControlDataType;
import com.pritetec.configurator.utility.SCUtil.ProjectBuildType;
import com.pritetec.configurator.utility.SpringUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.io.filefilter.IOFileFilter;
import org.apache.commons.io.filefilter.TrueFileFilter;
import org.apache.commons.lang.StringUtils;

public class ProjectBuildServiceImpl implements ProjectBuildService {

	/**
	 * Used by the import, by the parameter-table check after a build, and by inventory and data
	 * deletion in a patch.
	 */
	private InventoryService inventoryService;
	
	public void setInventoryService(
			InventoryService inventoryService) {
		this.inventoryService = inventoryService;
	}

	/**
	 * The navigation service and the four DAOs below are used only when a patch deletes control
	 * data. The misc DAO also loads navigators and reads and records the applied-patch log.
	 */
	private NavigationService navigationService = null;
	private ScenarioDao scenarioDao;
	private ProfileDao profileDao;
	private ScriptDao scriptDao;
	private ApiScriptDao apiScriptDao;
	private MiscDao miscDao;
	private ControlDataImportService controlDataImportService;
	
	
	public void setNavigationService(NavigationService navigationService)
	{
		this.navigationService = navigationService;
	}
	
	public void setScenarioDao(ScenarioDao scenarioDao)
	{
		this.scenarioDao = scenarioDao;
	}
	
	public void setProfileDao(ProfileDao profileDao) 
	{
		this.profileDao = profileDao;
	}
	
	public void setScriptDao(ScriptDao scriptDao) 
	{
		this.scriptDao = scriptDao;
	}
	
	public void setApiScriptDao(ApiScriptDao apiScriptDao) 
	{
		this.apiScriptDao = apiScriptDao;
	}
	
	public void setMiscDao(MiscDao miscDao)
	{
		this.miscDao = miscDao;
	}
	
	public void setControlDataImportService(ControlDataImportService controlDataImportService)
	{
		this.controlDataImportService = controlDataImportService;
	}

	private SystemGenerationHistoryDao systemGenerationHistoryDao = null;
	
	public void setSystemGenerationHistoryDao(
			SystemGenerationHistoryDao systemGenerationHistoryDao)
	{
		this.systemGenerationHistoryDao = systemGenerationHistoryDao;
	}
	
	/**
	 * Used only to delete labelled rows for DATA entries in delete.txt.
	 */
	private DataService dataService = null;
	
	public void setDataService(DataService dataService) {
		this.dataService = dataService;
	}
	
	/**
	 * Any Throwable from the build, including Errors, ends up wrapped in a new Error. If the
	 * config flag is set, the project whose id CurrentProjectContextHolder holds at failure time
	 * is deleted first. Once createNewProjectStructureOnDatabase has run, that is the newly
	 * created project.
	 */
	@Override
	public void buildProjectFromZip(Integer historySequence, List<String> params) {
		try {
			ZipProjectBuilder zipBuilder = new ZipProjectBuilder(historySequence, params);
			zipBuilder.build();
		} catch(Throwable t) {
			try {
				if(Config.shouldDeleteProjectOnFailedProjectCreation()) {
					ProjectManager.deleteProject(CurrentProjectContextHolder.getProjectId());
				}
			} catch(Throwable tt) {
				//ignore
				tt.printStackTrace();
			}
			throw new Error(t);
		}
	}

	/**
	 * Unlike a build, a failed patch triggers no project deletion here; ZipProjectPatcher wraps
	 * its own failures in an Error.
	 */
	@Override
	public void patchProjectFromZip(Integer historySequence, List<String> params) {
		ZipProjectPatcher zipPatcher = new ZipProjectPatcher(historySequence, params);
		zipPatcher.patch();
		
	}
	
	/**
	 * Only a minimum size is enforced, so extra elements pass and are ignored. The failure is an
	 * Error, not a checked exception.
	 */
	private void throwExceptionOnNullOrInvalidParams(List<String> params,  
			int expectedSize) {
		if (null == params || params.size() < expectedSize) {
			throw new Error(
					"Invalid params array - was null, or did not contain expected number of elements.  params = \"" + params + "\"");
		}
	}
	
	/**
	 * One parsed line of delete.txt: a control data type, an item name and any trailing labels.
	 * Only DATA deletions read the labels.
	 */
	private static class DeleteListEntry {
		private SCUtil.ControlDataType type;
		private String name;
		private List<String> labels;
		public String getName() {
			return name;
		}
		public List<String> getLabels() {
			return labels;
		}
		@Override
		public String toString() {
			return "DeleteListEntry [type=" + type + ", name=" + name
					+ ", labels=" + labels + "]";
		}
		public DeleteListEntry(SCUtil.ControlDataType type, String name) {
			super();
			this.type = type;
			this.name = name;
			this.labels = new ArrayList<String>();
		}
		public void addLabel(String label) {
			this.labels.add(label);
		}
		/**
		 * Keeps list order and duplicates; the patcher turns the result into a set for the
		 * delete.txt and migration cross-checks.
		 */
		public static List<String> getNames(List<DeleteListEntry> entries) {
			List<String> toReturn = new ArrayList<String>();
			for(DeleteListEntry entry: entries) {
				toReturn.add(entry.getName());
			}
			return toReturn;
		}
	}
	
	
	/**
	 * Reads delete.txt from the build folder root and groups its entries by type, keeping file
	 * order within each type. A missing file yields an empty map. Each line is
	 * "type,name[,label...]". The type token is upper-cased, so "data,ORDERS,L1, L2" becomes a
	 * DATA entry named ORDERS with labels [L1, L2]. Labels are trimmed but the name token is not.
	 * A blank line or an unknown type throws from nextToken or valueOf, and the exception leaves
	 * the method.
	 */
	private Map<ControlDataType, List<DeleteListEntry>> getDeleteListFromPatch(
			File buildFolder) throws Exception {
		final String PATCH_DELETE_LIST_CSV_FILE_NAME = "delete.txt";
		Map<ControlDataType, List<DeleteListEntry>> toReturn = new HashMap<ControlDataType, List<DeleteListEntry>>();
		File deleteList = new File(buildFolder, PATCH_DELETE_LIST_CSV_FILE_NAME);
		if(!deleteList.exists()) {
			return toReturn;
		}
		BufferedReader br = null; 
		try {
			br = new BufferedReader(new FileReader(deleteList));
			for (String line = br.readLine(); line != null; line  = br.readLine()) {
				line = line.trim();
				StringTokenizer st = new StringTokenizer(line, ",");
				ControlDataType controlDataType = ControlDataType.valueOf(st.nextToken().toUpperCase());
				String name = st.nextToken();
				DeleteListEntry deleteListEntry = new DeleteListEntry(controlDataType, name);
				while(st.hasMoreTokens()) {
					deleteListEntry.addLabel(st.nextToken().trim());
				}
				List<DeleteListEntry> entriesForType = toReturn.get(controlDataType);
				if(null == entriesForType) {
					entriesForType = new ArrayList<DeleteListEntry>();
					toReturn.put(controlDataType, entriesForType);
				}
				entriesForType.add(deleteListEntry);
			}
		} finally {
			IOUtils.closeQuietly(br);
		}
		return toReturn;
	}
	
	/**
	 * Creates the project as a blank copy with a fixed description and ENABLED status, using the
	 * caller's id, name, versions, group and audit flag. The current project context is then
	 * switched to the new project's id. Later calls that read CurrentProjectContextHolder, such as
	 * the failure cleanup in buildProjectFromZip, therefore act on this project.
	 */
	private Project createNewProjectStructureOnDatabase(final Integer newProjectId, final String newProjectName, 
			final SCUtil.ProjectBuildType buildType, final String oracleVersion, 
			final String kbVersion, File logMessageFolder, final Integer groupId, boolean enableAudit)  throws Exception {		
		String projectDescription = "REBUILT PROJECT";
		boolean isBlankCopy = true;
		ProjectManager pm = new ProjectManager(null, newProjectName, projectDescription, 
				isBlankCopy, newProjectId, oracleVersion, kbVersion, 
				Project.STATUS.ENABLED, false, groupId, enableAudit);
		SCUtil.writeToFile("Creating a new project: '"+newProjectName+"'", true, logMessageFolder, "projectStatus.txt");
		Project newProject = pm.copyProject();
		CurrentProjectContextHolder.setState(newProject.getId().intValue());
		return newProject;
	}
	

	
	/**
	 * Searches the whole tree under rootPath for directories named after the type's lower-case
	 * directory name. None returns null, and the caller then skips that type. Two or more throw an
	 * Error, because it would be unclear which one to import.
	 */
	private File getControlDataFolder(SCUtil.ProjectBuildType buildType, SCUtil.ControlDataType controlDataType, 
			File rootPath, File projectSpecificPath) { 
		List<File> files = new ArrayList<File>();
		SCUtil.getFoldersOfNameRecursively(rootPath, controlDataType.getControlDataDirectoryNameAsAllLowercase(), files);
		if(files.size() > 1) {
			throw new Error("Expected 0 or 1 directory for "+controlDataType+", but found "+files.size()+" =  "+files);
		}
		if(files.size() > 0) {
			return files.iterator().next();
		}
		return null;
	}	
	
	/**
	 * Imports each control data type, in the order given by
	 * SCUtil.ControlDataType.getOrderedControlDataTypesForImportAndExport(),
	 * skipping types without a folder and stopping once the job is cancelled.
	 */		
	public void processImport(SCUtil.ProjectBuildType buildType, Integer historySequence, File buildFolder, 
			BuildLog buildLog, File logMessageFolder, File projectSpecificPath, boolean forPatch) throws Exception {		

		// Collects every inventory imported during the loop, so navigation mappers are validated
		// once, after all types are in.
		List<IdAndName> loadedInventories = new ArrayList<IdAndName>();
		for (SCUtil.ControlDataType t : SCUtil.ControlDataType.getOrderedControlDataTypesForImportAndExport()) {
			// The "started" message is written for every type, even when the folder is missing or
			// the job is cancelled. The "finished" message with its duration is written only when
			// an import actually ran.
			SCUtil.writeToFile(SCUtil.getBuildMessage(0,"Import "+t.toString(),
					false), true, logMessageFolder, "projectSummary.txt");
			File inputFolder = getControlDataFolder(buildType, t, buildFolder, projectSpecificPath);
			// Cancellation is checked before each type, so a cancel takes effect only after the
			// current type's import returns. The loop still walks the remaining types, writing
			// only their start messages.
			if (!systemGenerationHistoryDao.isJobCancelled(historySequence)) {
				if(inputFolder!=null) {
	
					// The call goes through the Spring bean rather than through this. Whatever the
					// container wraps around the bean therefore applies to each per-type import,
					// and a direct self-call would bypass that wrapper.
					ProjectBuildService _this = SpringUtil.getBean(ProjectBuildService.class);
					// Mapper validation is off for each inventory import because it runs once
					// below over everything collected in loadedInventories.
					long duration = _this.processImportPerControlDataType(historySequence, inputFolder, 
							t, forPatch, buildFolder, buildLog, buildType, false, loadedInventories);
					SCUtil.writeToFile(SCUtil.getBuildMessage(duration,"Import "+t.toString(),
							true), true, logMessageFolder, "projectSummary.txt");
				}
			}
		}
		
		// Runs even after a cancel or when no inventory folder exists; the id list is then empty.
		List<Inventory> inventories = inventoryService.getInventoriesByIDs(IdAndNameUtils.getIds(loadedInventories));
		controlDataImportService.validateInventoryNavigationMappers(buildLog, inventories);
		
	}
		

	/**
	 * Dispatches one control data type to the matching ControlDataImportService method and returns
	 * the elapsed milliseconds. Fresh inventory and navigation factories are created on every
	 * call, so they never carry state between types. Only the INVENTORY branch appends to
	 * loadedInventories. A type without a branch throws an Error.
	 */
	@Override
	public long processImportPerControlDataType(Integer historySequence, File inputFolder, ControlDataType type, 
			boolean forPatch, File buildFolder, BuildLog buildLog, ProjectBuildType buildType, boolean validateNavigationMappersForInventoryImport, List<IdAndName> loadedInventories) throws Exception {
		long startTime = System.currentTimeMillis();
		InventoryFactory inventoryFactory = new InventoryFactory();
		NavigationFactory navigationFactory = new NavigationFactory(inventoryFactory);								
		

		if(type.equals(SCUtil.ControlDataType.INVENTORY)) {	
			loadedInventories.addAll(controlDataImportService.importInventories(null, inputFolder, forPatch, buildFolder, inventoryFactory, buildLog, validateNavigationMappersForInventoryImport));				
		} else if(type.equals(SCUtil.ControlDataType.NAVIGATION)) {	
			controlDataImportService.importNavigations(null, inputFolder, forPatch, buildFolder, navigationFactory, buildLog);
		} else if(type.equals(SCUtil.ControlDataType.SCENARIO)) {	
			controlDataImportService.importScenarios(null, inputFolder, forPatch, buildFolder, buildLog);
		} else if(type.equals(SCUtil.ControlDataType.SCRIPT)) {	
			controlDataImportService.importScripts(null, inputFolder, forPatch, buildFolder, buildLog, false);
		} else if(type.equals(SCUtil.ControlDataType.PROFILE)) {	
			controlDataImportService.importProfiles(null, inputFolder, forPatch, buildFolder, buildLog);
		} else if(type.equals(SCUtil.ControlDataType.API_SCRIPT)) {	
			controlDataImportService.importApiScripts(null, inputFolder, forPatch, buildFolder, buildLog);
		} else if(type.equals(SCUtil.ControlDataType.DATA)) {	
			// For a patch with data-migration.xml at the build folder root, data is first imported
			// from the inventoryPatchDataTemp folder. The migration file is then renamed with a
			// ".dontReuse" suffix, so a later DATA pass over the same folder no longer finds it
			// and skips this step. The regular data import below runs in every case.
			if(forPatch) {
				File dataMigrationFile = new File(buildFolder, "data-migration.xml");
				if (dataMigrationFile.exists() && dataMigrationFile.isFile()) {
					File dataTempFolder =  new File(buildFolder,"inventoryPatchDataTemp");
					controlDataImportService.importData(null, dataTempFolder, false, false, false, false,
							false, false, false, null, buildFolder, buildLog, true);
					dataMigrationFile.renameTo(new File(dataMigrationFile.getParentFile(), dataMigrationFile.getName()+".dontReuse"));
				}
			}
			controlDataImportService.importData(null, inputFolder, historySequence, buildType, buildFolder, buildLog, forPatch);				
		} else if(type.equals(SCUtil.ControlDataType.REVERSE_SQL)) {	
			controlDataImportService.importReverseSql(null, inputFolder, forPatch, buildFolder, buildLog);
		} else if(type.equals(SCUtil.ControlDataType.VALIDATE_RULES)) {
			controlDataImportService.importValidateRules(null, inputFolder, forPatch, buildFolder, buildLog);
		} else if(type.equals(SCUtil.ControlDataType.DATA_MIGRATION_PACKAGES)) {	
			controlDataImportService.importDatMigrationPackages(null, inputFolder, forPatch, buildFolder, buildLog);
		} else {		
			throw new Error("Unrecognized type: "+type);
		}
		// Flushes the build log after each type, so progress is visible while later types are
		// still importing.
		buildLog.updateBuildOutput(true);
		long endTime = System.currentTimeMillis();
		return endTime - startTime;
	}

	
	/**
	 * 
	 * NOTE: Control data is deleted in the following order:
	 * 1. Profile
	 * 2. Scenario
	 * 3. Script
	 * 4. API Script
	 * 5. Navigation
	 * 6. Inventory
	 * 7. Data
	 * 
	 * Errors for a single entry are logged and do not stop the remaining deletions.
	 * 
	 */	
	
	private void deleteControlDataOfType(Map<ControlDataType, List<DeleteListEntry>> deleteList, BuildLog buildLog) {
		// A DATA entry whose name is this marker does not name one table; its table ids come from
		// inventoryService.getTableNamesIds for the entry's labels.
		final String DELETE_ENTRY_ALL_NAMES = "*"; 
		// Types outside this array, such as REVERSE_SQL, can still be parsed from delete.txt, but
		// they are never looked up. Such entries are ignored, and the final else branch below
		// cannot be reached with them.
		ControlDataType[] orderedControlDataTypesForDelete = {ControlDataType.PROFILE, ControlDataType.SCENARIO, ControlDataType.SCRIPT, ControlDataType.API_SCRIPT, ControlDataType.NAVIGATION, 
				ControlDataType.INVENTORY, ControlDataType.DATA};  
		for(ControlDataType controlDataType: orderedControlDataTypesForDelete) {
			List<DeleteListEntry> entriesForType = deleteList.get(controlDataType);
			if(null == entriesForType || entriesForType.size() == 0) {
				continue;
			}
			for(DeleteListEntry entry: entriesForType) {
				// Messages go to the log of this type and name, so an error is reported against
				// the exact delete.txt entry.
				Log fileLog = buildLog.getLog(controlDataType, entry.getName());
				try {
					if(controlDataType.equals(SCUtil.ControlDataType.INVENTORY)) {	
						// A name with no matching inventory yields a null id and is skipped
						// without a message. The same holds for the other types below.
						Integer tableId = inventoryService.getInventoryId(entry.getName(), false);
						if (null != tableId) {
							inventoryService.deleteTable(tableId);
						}
					} else if(controlDataType.equals(SCUtil.ControlDataType.NAVIGATION)) {	
						Integer id = navigationService.getNavigationId(entry.getName());
						if (null != id) {					
							navigationService.deleteNavigation(id, true, true);
						}
					} else if(controlDataType.equals(SCUtil.ControlDataType.SCENARIO)) {	
						Integer scenarioId = scenarioDao.getScenarioId(entry.getName());
						// Scenario and script lookups treat -1 as not found, in addition to null.
						if(null != scenarioId && scenarioId != -1) {
							scenarioDao.deleteScenario(scenarioId);
						}
					} else if(controlDataType.equals(SCUtil.ControlDataType.SCRIPT)) {	
						Integer scriptId = scriptDao.getScriptId(entry.getName());
						if(null != scriptId && scriptId != -1) {
							scriptDao.deleteScript(scriptId);
						}
					} else if(controlDataType.equals(SCUtil.ControlDataType.PROFILE)) {
						Integer id = profileDao.getProfileId(entry.getName());
						if (null != id) {
							profileDao.deleteProfile(id);
						}
					} else if(controlDataType.equals(SCUtil.ControlDataType.DATA)) {
						// This is an Error, not an Exception, so the catch below does not handle
						// it. It ends the whole delete pass and reaches the patch's outer handler,
						// which fails the patch.
						if(entry.getLabels().size() == 0) {
							throw new Error("Invalid Patch: deleting data can only done for specific labels, yet no labels were specified for table name '"+entry.getName()+"'");
						}
						List<Integer> ids = new ArrayList<Integer>();
						if(entry.getName().equals(DELETE_ENTRY_ALL_NAMES)) {
							ids.addAll(inventoryService.getTableNamesIds(entry.getLabels()).values());
						} else {
							Integer tableId = inventoryService.getInventoryId(entry.getName(), false);
							if(null == tableId || "".equals(tableId)) {
								// Skips to the next entry of this type when the named table does
								// not exist.
								continue;
							} else {
								ids.add(tableId);
							}
						}
						// Issues one deleteData call per table and label, each filtered on that
						// label. For example, two table ids and labels [A, B] give four calls.
						for (Integer id: ids) {
							for(String label: entry.getLabels()) {					
								dataService.deleteData(id, 
										Collections.singletonMap("RSCCOLUMN_EXTRA_INCLUSIVE_FILTER", label), false);
							}
						}
					} else if(controlDataType.equals(SCUtil.ControlDataType.API_SCRIPT)) {
						// Api Script
						IdAndName idAndName = apiScriptDao.getApiScriptReferenceByName(entry.getName());
						if (null != idAndName) {
							apiScriptDao.deleteApiScript(idAndName.getId());
						}
					} else {
						throw new Error("Unrecognized controlDataType: "+controlDataType);
					}
				} catch (Exception e) {
					e.printStackTrace();
					fileLog.addMessage(Log.TYPE.ERROR, "Error during patch while deleting controldata", e);
					buildLog.updateBuildOutput();
				}			
			}		
		}
	}

	private String getOracleVersionFromFile(File buildFolder) throws Exception {
		File file = locateSingleFileInFolder(buildFolder, "oracle.version.txt", false);
		String oracleVersion = SCUtil.fileToString(file).trim();
		if(!oracleVersion.matches("\\p{Digit}+\\.\\p{Digit}+\\.\\p{Digit}+")) {
			throw new Error("Invalid oracleVersion = '"+oracleVersion+"'.  " +
					"Version must be of the form X.Y.Z, where X Y and Z are each numbers with one or more digits.");
		}
		return oracleVersion;
	}

	/**
	 * A build passes isFileOptional false, so a missing file fails it; a patch passes true and
	 * simply skips this step. The file's contents replace the existing entries through miscDao,
	 * and the stream is closed quietly even if that call throws.
	 */
	private void loadNavigators(File buildFolder, boolean isFileOptional) throws Exception {
		File file = locateSingleFileInFolder(buildFolder, "swiftconfig-navigator.xml", isFileOptional);
		if(file == null) {
			return;
		}
		FileInputStream fis = null;  
		try {
			fis = new FileInputStream(file);	
			miscDao.deleteOldAndInsertNewEntriesIntoEbsResponsibilityMenuTable(fis);
		} finally {
			IOUtils.closeQuietly(fis);
		}
	}

	/**
	 * Only the first line of version.txt is read and trimmed. An empty file makes readLine return
	 * null, and StringUtils.trim keeps that null. A missing file gives "N/A". Read failures become
	 * an Error.
	 */
	private String getKBVersionFromFile(File buildFolder) {
		File file = locateSingleFileInFolder(buildFolder, "version.txt", true);
		String kbVersion = null;
		if (file != null) {
			BufferedReader input = null;
			try {
				input = new BufferedReader(new FileReader(file));
				kbVersion = StringUtils.trim(input.readLine());
			} catch (Exception ex) {
				throw new Error("Cannot read KB Version from file: ", ex);
			} finally {
				IOUtils.closeQuietly(input);
			}
		} else {
			kbVersion = "N/A";
		}
		return kbVersion;
	}
	
	/**
	 * Matches files by exact name anywhere in the tree; TrueFileFilter as the directory filter
	 * makes the search recursive. Because names must be equal, "oracle.version.txt" never counts
	 * as "version.txt". Two matches in different subfolders throw an Error. No match returns null
	 * only when isOptional is set, and otherwise throws.
	 */
	private static File locateSingleFileInFolder(final File buildFolder, final String fileName, boolean isOptional) {
		@SuppressWarnings("unchecked")
		Collection<File> files = FileUtils.listFiles(buildFolder, new IOFileFilter() {
			@Override
			public boolean accept(File file) {
				return file.getName().equals(fileName);
			}
			@Override
			public boolean accept(File dir, String name) {
				return dir.equals(buildFolder) && name.equals(fileName);
			}}, TrueFileFilter.INSTANCE);
		if(files.size() > 1) {
			throw new Error("Expected 0 or 1 "+fileName+" file, but found "+files.size()+" =  "+files);
		}
		if(files.size() == 0) {
			if(isOptional) {
				return null;
			} else {
				throw new Error("FILE NOT FOUND IN BUILD: "+fileName);
			}
		}
		return files.iterator().next();
	}

	/**
	 * The zip is expected directly in the build folder and is unpacked by SCUtil for the current
	 * project id and history sequence. The timing messages go to the build folder, which both
	 * callers also use as their log folder.
	 */
	private void decompressBuildOrPatchZipFile(File buildFolder, String zipFileName, Integer historySequence) throws Exception {
		SCUtil.writeToFile(SCUtil.getBuildMessage(0,"Unzip Data File", 
				false), true, buildFolder, "projectSummary.txt");
		long startTimeMS_unzipFile = System.currentTimeMillis();
		File buildZipFile = new File(buildFolder,zipFileName);
		SCUtil.decompressFile(CurrentProjectContextHolder.getProjectId(), historySequence, buildZipFile, null);
		long endTimeMS_unzipFile = System.currentTimeMillis();
		SCUtil.writeToFile(SCUtil.getBuildMessage(endTimeMS_unzipFile-startTimeMS_unzipFile,"Unzip Data File", 
				true), true, buildFolder, "projectSummary.txt");
	}

	/**
	 * Concatenates summary, status and errors in that order. The result is stored as the build or
	 * patch log text, and any read failure is wrapped in an Error.
	 */
	String loadCompositeBuildOrPatchLogFromAllComponentFile(File logMessageFolder) {
		try {
			StringBuffer log = new StringBuffer();
			log.append(SCUtil.getStatusMessage(new File(logMessageFolder,"projectSummary.txt"), true));
			log.append(SCUtil.getStatusMessage(new File(logMessageFolder,"projectStatus.txt"), true));
			log.append(SCUtil.getStatusMessage(new File(logMessageFolder,"projectErrors.txt"), true));
			return log.toString();
		} catch(Exception e) {
			throw new Error(e);
		}
	}

	/**
	 * Reads its params by position: [0] is the zip file name in the build folder, [1] the group id
	 * as text and [2] the audit flag.
	 */
	private class ZipProjectBuilder  {
		
		private final Integer historySequence;
		private String fileName = null;
		private Integer groupId = null;
		private final boolean enableAudit;
		
		public ZipProjectBuilder(Integer historySequence, List<String> params) {
			this.historySequence = historySequence;
			int index = 0;
			this.fileName =  params.get(index++);
			this.groupId = SCUtil.parseIntegerWithNull(params.get(index++));
			// A group id of -1 is normalised to null, so "-1" and a null entry both create the
			// project without a group.
			if (this.groupId != null && this.groupId == -1) {
				this.groupId = null;
			}
			this.enableAudit = SCUtil.getBooleanParameter(params, index++);
		}
		
		/**
		 * The order matters. The zip is unpacked before the version files can be read, and the
		 * project must exist before logging and indexes can be switched off for the import.
		 * Navigators are loaded only after the import. Any Throwable is wrapped in an Error for
		 * buildProjectFromZip to handle.
		 */
		private void build() {
			try {
				long startTimeMS = System.currentTimeMillis();
	
				File buildFolder = SCUtil.getBuildFolder(CurrentProjectContextHolder.getProjectId(), historySequence);
				File logMessageFolder = buildFolder;
				BuildLog buildLog = new BuildLog(buildFolder);	
	
				decompressBuildOrPatchZipFile(buildFolder, fileName, historySequence);
	
				String projectName = SCUtil.calculateProjectNameFromBuildZipFileName(CurrentProjectContextHolder.getProjectId(), fileName);
				String oracleVersion = getOracleVersionFromFile(buildFolder);
				String kbVersion = getKBVersionFromFile(buildFolder);
	
				long startTimeMS_projectPreparation = System.currentTimeMillis();
				SCUtil.writeToFile(SCUtil.getBuildMessage(0,"Project Space Preparation", false), true, buildFolder, "projectSummary.txt");
	
				// The new project reuses the id already in the current context; that id also chose
				// the build folder and the project name.
				Project project = createNewProjectStructureOnDatabase(CurrentProjectContextHolder.getProjectId(), projectName, 
						SCUtil.ProjectBuildType.BUILD_FROM_ZIP, oracleVersion, kbVersion, logMessageFolder, groupId, enableAudit);
	
				long endTimeMS_projectPreparation = System.currentTimeMillis();
				SCUtil.writeToFile(SCUtil.getBuildMessage(endTimeMS_projectPreparation-startTimeMS_projectPreparation,"Project Space Preparation", true), true, buildFolder, "projectSummary.txt");
				
				long startTimeMS_StartLoggingAndIndexes = System.currentTimeMillis();
				String logMessage="Disable Indexes, Logging";
				SCUtil.writeToFile(SCUtil.getBuildMessage(0,logMessage, false), true, logMessageFolder, "projectSummary.txt");
				// Logging and indexes stay off for the bulk import and are switched back on after
				// it. If processImport throws, the re-enable step is not reached and the Error
				// goes straight to buildProjectFromZip.
				DirectConnectDao.setEnableLogging(project, false);
				DirectConnectDao.setEnableIndexes(project, false);
				long endTimeMS_StartLoggingAndIndexes = System.currentTimeMillis();
				SCUtil.writeToFile(SCUtil.getBuildMessage(endTimeMS_StartLoggingAndIndexes-startTimeMS_StartLoggingAndIndexes,logMessage, true), true, logMessageFolder, "projectSummary.txt");
	
				processImport(SCUtil.ProjectBuildType.BUILD_FROM_ZIP, historySequence, buildFolder, buildLog, logMessageFolder, null, false);
	
				long startTimeMS_EndLoggingAndIndexes = System.currentTimeMillis();
				logMessage="Enable Indexes, Logging";
				SCUtil.writeToFile(SCUtil.getBuildMessage(0, logMessage, false), true, logMessageFolder, "projectSummary.txt");
				DirectConnectDao.setEnableLogging(project, true);
				DirectConnectDao.setEnableIndexes(project, true);
				long endTimeMS_EndLoggingAndIndexes = System.currentTimeMillis();
				SCUtil.writeToFile(SCUtil.getBuildMessage(endTimeMS_EndLoggingAndIndexes-startTimeMS_EndLoggingAndIndexes,logMessage, true), true, logMessageFolder, "projectSummary.txt");
	
				// A missing parameter table is only logged as an error in the DATA log; the build
				// still completes.
				validateParameterTable(buildLog);
	
				loadNavigators(buildFolder, false);
	
				long endTimeMS = System.currentTimeMillis();
	
				SCUtil.writeToFile(SCUtil.getBuildMessage(endTimeMS-startTimeMS, "<u>Total process</u>",
						true), true, logMessageFolder, "projectSummary.txt");
				SCUtil.writeToFile("", false, logMessageFolder, "projectStatus.txt");
	
				// If the build zip carries its own patch log, those entries are recorded through
				// logPatches. Otherwise the build itself is recorded under its zip name, with the
				// combined log text.
				List<AppliedPatch> patchLogFromBuildFile = ProjectExporter.importPatchLog(buildFolder);
				if(patchLogFromBuildFile.size() > 0) {
					miscDao.logPatches(patchLogFromBuildFile);
				} else {	
					miscDao.logPatch(fileName, PATCH_LOG_TYPE.BUILD, loadCompositeBuildOrPatchLogFromAllComponentFile(logMessageFolder));
				}
				// The temporary build folder is removed only on success; after a failure it stays
				// in place.
				SCUtil.deleteTempFolder(buildFolder);
			} catch(Throwable e) {
				throw new Error("Building project from zip file has failed: ", e);
			}
		}
	}

	/**
	 * Its single parameter is a path to the patch zip. Only the file name is used: to find the zip
	 * in the build folder, to check it against applied patches, and as the name under which the
	 * patch is logged.
	 */
	private class ZipProjectPatcher {
		
		private final Integer historySequence;
		private final File unzippedFile;
		private final Integer EXPECTED_PARAMS_SIZE = 1;
		private final Integer UNZIPPED_PATH_INDEX = 0;
		private static final String PATCH_DEPENDENCY_LIST_FILENAME = "dependencies.txt";
		
		public ZipProjectPatcher(Integer historySequence, List<String> params) {
			throwExceptionOnNullOrInvalidParams(params, EXPECTED_PARAMS_SIZE);
			this.historySequence = historySequence;
			this.unzippedFile = new File(params.get(UNZIPPED_PATH_INDEX));
		}

		
		/**
		 * Dependencies and the duplicate check run before anything changes. delete.txt is parsed
		 * and cross-checked with the migration file before the import. Deletions run last, after
		 * the import and the optional navigator load. Any Throwable is wrapped in an Error, and
		 * the project itself is not deleted.
		 */
		public void patch() {
			try {
				long startTimeMS = System.currentTimeMillis();
				File buildFolder = SCUtil.getBuildFolder(CurrentProjectContextHolder.getProjectId(), historySequence);
				File logMessageFolder = buildFolder;
				BuildLog buildLog = new BuildLog(logMessageFolder);
				decompressBuildOrPatchZipFile(buildFolder, unzippedFile.getName(), historySequence); 
					
				checkPatchDependenciesAndValidateAsNew(unzippedFile.getName(), buildFolder);
				Map<ControlDataType, List<DeleteListEntry>> patchDeleteFileList  = getDeleteListFromPatch(buildFolder);
				validateDeleteTxtAndMigrationFileSynchronization(buildFolder, buildLog, patchDeleteFileList);
				processImport(SCUtil.ProjectBuildType.PATCH_FROM_ZIP, historySequence, buildFolder, buildLog, logMessageFolder, null, true);
				buildLog.updateBuildOutput();
				loadNavigators(buildFolder, true);
				deleteControlDataOfType(patchDeleteFileList, buildLog);
				buildLog.updateBuildOutput();
				
				long endTimeMS = System.currentTimeMillis();
	
				SCUtil.writeToFile(SCUtil.getBuildMessage(endTimeMS-startTimeMS, "<u>Total process</u>",
					true), true, logMessageFolder, "projectSummary.txt");
				SCUtil.writeToFile("", false, logMessageFolder, "projectStatus.txt");
				miscDao.logPatch(unzippedFile.getName(), PATCH_LOG_TYPE.PATCH, loadCompositeBuildOrPatchLogFromAllComponentFile(logMessageFolder));
				buildLog.updateBuildOutput();
			} catch (Throwable ex) {
				throw new Error("Patching the project from zip file has failed", ex);
			}
		}
		
		/**
		 * Rejects the patch if dependencies.txt is missing, or if a patch with the same file name
		 * was already applied. Each line names a patch. The dependency holds as soon as any line
		 * matches an applied patch name; for example, lines [p1, p2] with p2 applied pass at the
		 * second line. An empty file leaves the flag true and passes.
		 */
		private void checkPatchDependenciesAndValidateAsNew(String fileName, File buildFolder) {
			File dependencies = new File(buildFolder,PATCH_DEPENDENCY_LIST_FILENAME);
			
			if (!(dependencies.exists() && dependencies.isFile())) {
				throw new Error("Invalid patch: "+fileName+": "+PATCH_DEPENDENCY_LIST_FILENAME+" not found.");
			}
	
			List<AppliedPatch> alreadyAppliedPatches = miscDao.getAppliedPatches();
			Set<String> alreadyAppliedPatchNames = AppliedPatch.getNames(alreadyAppliedPatches);
			for(AppliedPatch appliedPatch: alreadyAppliedPatches) {
				if(appliedPatch.getName().equals(fileName)) {
					throw new Error("Error applying patch "+fileName+": this patch has already been applied.  Previous application date: "+appliedPatch.getAppliedOn());				
				}
			}
			// Starts true so a dependency file with no lines imposes no requirement; each line
			// read resets it to false until a match is found.
			boolean dependencySatisfied = true;
			List<String> availableDependencySatisfiers = new ArrayList<String>();
			BufferedReader br = null;
			try {
				br = new BufferedReader(new FileReader(dependencies));
				for (String line = br.readLine(); line != null; line  = br.readLine()) {
					dependencySatisfied = false;
					line = line.trim();
					availableDependencySatisfiers.add(line);
					if(alreadyAppliedPatchNames.contains(line)) {
						dependencySatisfied = true;
						break;
					}
				}
			} catch(Throwable t) {
				throw new Error("Error while parsing patch dependency file", t);
			} finally {
				IOUtils.closeQuietly(br);
			}
			if(!dependencySatisfied) {
				throw new Error("Error applying patch "+fileName+": Before applying this patch, you must have applied one of the following dependencies: "+availableDependencySatisfiers);
			}
		}
		
		/**
		 * Runs only when data-migration.xml exists. It compares the inventory and navigation names
		 * in delete.txt with the migration entries and only logs warnings or errors, so a mismatch
		 * never stops the patch; parse failures still propagate. Three cases are reported: deleted
		 * in the migration but absent from delete.txt, same source and target name yet listed for
		 * deletion, and listed for deletion with no migration entry.
		 */
		private void validateDeleteTxtAndMigrationFileSynchronization(File buildFolder, BuildLog buildLog, Map<ControlDataType, List<DeleteListEntry>> patchDeleteFileList) throws Exception {
			File dataMigrationFile = new File(buildFolder, "data-migration.xml");
			if(!dataMigrationFile.exists() || !dataMigrationFile.isFile()) {
				return;
			}
			
			DataMigration dataMigration =  ThreadXlsZIPImport.parseDataMigrationXML(dataMigrationFile).getDataMigration();
			
	
			Set<String> deleteFileInventories = new HashSet<String>();
			if(patchDeleteFileList.containsKey(ControlDataType.INVENTORY)) {
				deleteFileInventories.addAll(DeleteListEntry.getNames(patchDeleteFileList.get(ControlDataType.INVENTORY)));
			}
			for(com.zenrilin.configurator.dataMigration0000.Inventory inventory: dataMigration.getInventoryArray()) {
				// A migration entry marked deleted and also listed in delete.txt falls into the
				// else branch, where it is reported only if its source and target names are equal.
				if(inventory.getDeleted() != null && !deleteFileInventories.contains(inventory.getSourceName())) {
					buildLog.getLog(ControlDataType.INVENTORY, inventory.getSourceName()).addMessage(Log.TYPE.WARNING, "This "+
							ControlDataType.INVENTORY+" is referenced by the migration file as deleted, but is not contained in the delete.txt");  
				} else {
					if(inventory.getSourceName().equals(inventory.getTargetName())) {
						if(deleteFileInventories.contains(inventory.getSourceName())) {
							buildLog.getLog(ControlDataType.INVENTORY, inventory.getSourceName()).addMessage(Log.TYPE.ERROR, "This "+
									ControlDataType.INVENTORY+" is referenced by the migration file as having the same source and target name, indicating that it is in active use, "+
									" but is also contained in delete.txt.  One should not delete files one intends to continue using.");
						}
					}
				}
			}
			// Moves on to the next name once any migration entry's source name matches it; only
			// names with no match at all reach the warning.
			outerloop:
			for(String inventoryToBeDeleted: deleteFileInventories) {
				for(com.zenrilin.configurator.dataMigration0000.Inventory inventory: dataMigration.getInventoryArray()) {
					if(inventory.getSourceName().equals(inventoryToBeDeleted)) {
						continue outerloop;
					}
				}
				buildLog.getLog(ControlDataType.INVENTORY, inventoryToBeDeleted).addMessage(Log.TYPE.WARNING, "This "+
						ControlDataType.INVENTORY+" is referenced by delete.txt, but does not have a corresponding migration file entry.");  			
			}
	
			Set<String> deleteFileNavigations = new HashSet<String>();
			if(patchDeleteFileList.containsKey(ControlDataType.NAVIGATION)) {
				deleteFileNavigations.addAll(DeleteListEntry.getNames(patchDeleteFileList.get(ControlDataType.NAVIGATION)));
			}
			for(Navigation navigation: dataMigration.getNavigationArray()) {
				// Same rules as for inventories above, applied to navigations: deleted in the
				// migration but not listed gives a warning, and same source and target name while
				// listed gives an error.
				if(navigation.getDeleted() != null && !deleteFileNavigations.contains(navigation.getSourceName())) {
					buildLog.getLog(ControlDataType.NAVIGATION, navigation.getSourceName()).addMessage(Log.TYPE.WARNING, "This "+
							ControlDataType.NAVIGATION+" is referenced by the migration file as deleted, but is not contained in the delete.txt");  
				} else {
					if(navigation.getSourceName().equals(navigation.getTargetName())) {
						if(deleteFileNavigations.contains(navigation.getSourceName())) {
							buildLog.getLog(ControlDataType.NAVIGATION, navigation.getSourceName()).addMessage(Log.TYPE.ERROR, "This "+
									ControlDataType.NAVIGATION+" is referenced by the migration file as having the same source and target name, indicating that it is in active use, "+
									" but is also contained in the delete.txt.  One should not delete files one intends to continue using.");
						}
					}
				}
			}
			// Mirrors the inventory check: a navigation named in delete.txt whose name is no
			// migration entry's source name gets a warning.
			outerloop:
			for(String navigationToBeDeleted: deleteFileNavigations) {
				for(Navigation navigation: dataMigration.getNavigationArray()) {
					if(navigation.getSourceName().equals(navigationToBeDeleted)) {
						continue outerloop;
					}
				}
				buildLog.getLog(ControlDataType.NAVIGATION, navigationToBeDeleted).addMessage(Log.TYPE.WARNING, "This "+
						ControlDataType.NAVIGATION+" is referenced by delete.txt, but does not have a corresponding migration file entry.");  			
			}		
		}
	}
	
	/**
	 * Looks up the configured parameter table by name. If it is absent, an error is added to the
	 * generic DATA log and the log is flushed; nothing is thrown.
	 */
	private void validateParameterTable(BuildLog buildLog) {
		if(inventoryService.getInventoryByName(Config.getParameterTableName()) == null) {
			Log dataLog = buildLog.getGenericLogForControlDataType(SCUtil.ControlDataType.DATA);
			dataLog.addMessage(Log.TYPE.ERROR, "RSC System Table '"+Config.getParameterTableName()+"' is missing.");
			buildLog.updateBuildOutput(true);
		}
	}
}
