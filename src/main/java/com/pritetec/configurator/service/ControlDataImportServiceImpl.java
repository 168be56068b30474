/*
 * Loads a project's control data into its database: inventories, navigations, table data files,
 * API scripts, reverse SQL, data migration packages and lookups, validate rules, profiles,
 * scenarios and scripts. Each public import first asserts an active Spring transaction, then turns
 * an uploaded FileItem or a local file or directory into a flat file list through
 * getControlDataFileListToImport. It then walks that list, writing progress and per-file messages
 * to a BuildLog and catching per-file failures so later files still run. Parsed objects are mostly
 * handed to a DAO or service as one batch, while SQL-type files are stored one by one. For patch
 * imports, a data-migration.xml in the output folder adds steps: navigation mappers are migrated
 * before data files load, and matching tables' existing rows are exported and deleted before
 * inventories are rewritten.
 */
package com.pritetec.configurator.service;

import com.zenrilin.configurator.dataMigration0000.DataMigration;
import com.zenrilin.configurator.dataMigration0000.Navigation;
import com.zenrilin.configurator.navigation0004.NavigationConstants;
import com.zenrilin.configurator.navigation0004.NavigationStep;
import com.pritetec.configurator.ApiScriptFactory;
import com.pritetec.configurator.InventoryFactory;
import com.pritetec.configurator.NavigationFactory;
import com.pritetec.configurator.autoinjectors.general.GeneralConstants;
import com.pritetec.configurator.autoinjectors.general.GeneralMnt;
import com.pritetec.configurator.autoinjectors.navigation.fld.templates.Template;
import com.pritetec.configurator.autoinjectors.navigation.fld.templates.TemplateManager;
import com.pritetec.configurator.dao.ApiScriptDao;
import com.pritetec.configurator.dao.DataMigrationPackageDao;
import com.pritetec.configurator.dao.MiscDao;
import com.pritetec.configurator.dao.ProfileDao;
import com.pritetec.configurator.dao.ReverseSqlDao;
import com.pritetec.configurator.dao.ScenarioDao;
import com.pritetec.configurator.dao.ScriptDao;
import com.pritetec.configurator.dao.SystemGenerationHistoryDao;
import com.pritetec.configurator.dao.ValidateRulesDao;
import com.pritetec.configurator.domain.ApiScript;
import com.pritetec.configurator.domain.DataMigrationPackageLookup;
import com.pritetec.configurator.domain.IdAndName;
import com.pritetec.configurator.domain.IdAndNameUtils;
import com.pritetec.configurator.domain.Inventory;
import com.pritetec.configurator.domain.OldScript;
import com.pritetec.configurator.domain.Profile;
import com.pritetec.configurator.domain.ReverseSql;
import com.pritetec.configurator.domain.ReverseSqlPackage;
import com.pritetec.configurator.domain.Scenario;
import com.pritetec.configurator.domain.TableAndColumnName;
import com.pritetec.configurator.domain.ValidateRulesLookup;
import com.pritetec.configurator.importdata.DataImporter;
import com.pritetec.configurator.importdata.ThreadXlsZIPImport;
import com.pritetec.configurator.inventory0006.Field;
import com.pritetec.configurator.scenario.ProfileParser;
import com.pritetec.configurator.scenario.ScenarioParser;
import com.pritetec.configurator.script.ScriptParser;
import com.pritetec.configurator.utility.BuildLog;
import com.pritetec.configurator.utility.Config;
import com.pritetec.configurator.utility.CurrentProjectContextHolder;
import com.pritetec.configurator.utility.FileType;
import com.pritetec.configurator.utility.Log;
import com.pritetec.configurator.utility.SCUtil;
import com.rsc.swiftreverse.inventorySQLmapping0000.Mapping;
import com.rsc.swiftreverse.inventorySQLmapping0000.Mappings;
import com.rsc.swiftreverse.inventorySQLmapping0000.MappingsDocument;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.springframework.transaction.support.TransactionSynchronizationManager;
import org.springframework.util.Assert;

import weblogic.auddi.util.uuid.UUID;

/**
 * Holds no per-call state in fields: apart from the two constants, every field is a collaborator
 * injected through a setter, and the methods dereference these collaborators without null checks,
 * so all of them must be set before any import runs.
 */
public class ControlDataImportServiceImpl implements ControlDataImportService {

	
	/**
	 * Used in one place only: after a data import, to convert 'N/A' mapper values to blank in the
	 * business-rules table when that table was imported in the same run.
	 */
	private BusinessRulesService businessRulesService;
	
	/**
	 * Read only to get the business-rules table name through ParameterService.Parameter.TABLE_BR
	 * at the end of importData.
	 */
	private ParameterService parameterService;
		
	/**
	 * Central lookup for the import paths: it supplies table name-to-id references, full
	 * inventories for the parent/child checks, the column-name map for navigation checks, and it
	 * writes inventory definitions through updateDatabase.
	 */
	private InventoryService inventoryService;
	
	public void setBusinessRulesService(BusinessRulesService businessRulesService) {
		this.businessRulesService = businessRulesService;
	}
	
	public void setParameterService(ParameterService parameterService) {
		this.parameterService = parameterService;
	}
	
	public void setInventoryService(InventoryService inventoryService) {
		this.inventoryService = inventoryService;
	}
	
	/**
	 * Passed to every DataImporter and ThreadXlsZIPImport; it also resolves DEFINE/UPDATE mapper
	 * names during inventory validation and receives parsed navigations through addXML.
	 */
	private NavigationService navigationService = null;
	
	private ScenarioDao scenarioDao;
	
	private ApiScriptDao apiScriptDao;
	
	private ProfileDao profileDao;
	
	private ScriptDao scriptDao;
	
	/**
	 * Never called directly here; it is only passed through to DataImporter and
	 * ThreadXlsZIPImport.
	 */
	private MiscDao miscDao;
	
	
	public void setNavigationService(NavigationService navigationService) {
		this.navigationService = navigationService;
	}
	
	public void setScenarioDao(ScenarioDao scenarioDao) {
		this.scenarioDao = scenarioDao;
	}
	
	public void setApiScriptDao(ApiScriptDao apiScriptDao) {
		this.apiScriptDao = apiScriptDao;
	}
	
	public void setProfileDao(ProfileDao profileDao) {
		this.profileDao = profileDao;
	}
	
	public void setScriptDao(ScriptDao scriptDao) {
		this.scriptDao = scriptDao;
	}
	
	public void setMiscDao(MiscDao miscDao) {
		this.miscDao = miscDao;
	}
	
	/**
	 * Migrates navigation mappers named in data-migration.xml, exports and deletes existing table
	 * data before a patch inventory import, and is handed to each data importer.
	 */
	private DataService dataService = null;
	
	public void setDataService(DataService dataService) {
		this.dataService = dataService;
	}
	
	/**
	 * Asked before every data file whether the current job was cancelled, and passed to
	 * ThreadXlsZIPImport.
	 */
	private SystemGenerationHistoryDao systemGenerationHistoryDao = null;

	private ReverseSqlDao reverseSqlDao;
	
	private DataMigrationPackageDao dataMigrationPackageDao;
	
	private ValidateRulesDao validateRulesDao;

	/**
	 * Marker compared case-insensitively against a mapping's only SQL file path; a table whose
	 * mapping carries it is saved with isReversible set to false.
	 */
	private static final String QUERY_INVENTORY_UNREVERSIBLE = "UNREVERSIBLE";
	
	/**
	 * Matched case-insensitively against each file name in importReverseSql; a file with this name
	 * is routed to processReverseSqlMappingDocument instead of being stored as reverse SQL.
	 */
	private static final String TABLES_SQL_MAPPING_FILE_NAME = "tables-sql-mapping.xml";
	
	public void setSystemGenerationHistoryDao(SystemGenerationHistoryDao systemGenerationHistoryDao) {
		this.systemGenerationHistoryDao = systemGenerationHistoryDao;
	}

	public void setReverseSqlDao(ReverseSqlDao reverseSqlDao) {
		this.reverseSqlDao = reverseSqlDao;
	}
	
	public void setDataMigrationPackageDao(
			DataMigrationPackageDao dataMigrationPackageDao) {
		this.dataMigrationPackageDao = dataMigrationPackageDao;
	}
	
	public void setValidateRulesDao(ValidateRulesDao validateRulesDao) {
		this.validateRulesDao = validateRulesDao;
	}
	
	/**
	 * Compares the object's internal name with the file name minus its extension,
	 * case-sensitively. A mismatch adds only a warning, formatted for HTML, and the object is
	 * still imported. For example, a file "Orders.xml" holding an inventory named "ORDERS" gets
	 * the warning.
	 */
	private void checkForIllegalFileName(SCUtil.ControlDataType controlDataType, String name, File file, Log errorLog) {
		if (!name.equals(SCUtil.getFileNameWithoutExtension(file))) {
			String warningMessage = getWarningMessageForIllegalFileName(controlDataType,file.getName(), name, true);
			errorLog.addMessage(Log.TYPE.WARNING, warningMessage);
		}
	}

	/**
	 * Exactly one of item and file may be non-null; verifyFileItemAndFile throws an Error
	 * otherwise. An upload is expanded by getFiles(FileItem), a directory is walked recursively,
	 * and a regular file is used as is. A path that is neither a directory nor a regular file
	 * gives an empty list.
	 */
	private List<File> getControlDataFileListToImport(File file,
			FileItem item, SCUtil.ControlDataType type, File buildOrImportOutputFolder) {
		verifyFileItemAndFile(item,file,false);
		List<File> files = new ArrayList<File>();
		
		Map<String, File> fileNameToFileObjectMap = null;
		// Files come out in HashMap iteration order, so the progress numbering in the callers
		// follows no particular order for uploads.
		if (item!=null){
			fileNameToFileObjectMap = getFiles(item);
			for (Map.Entry<String,File> entry:fileNameToFileObjectMap.entrySet()){
				files.add(entry.getValue());
			}
		}else if (file!=null && file.isDirectory()){
			files = getFiles(file);
		}else if (file!=null && file.isFile()){
			files.add(file);
		}
		// An empty list is not treated as an error: it is only reported on stderr, and the
		// callers' loops then run zero times.
		if (files.isEmpty()){
			System.err.println("There is no "+type+" to import.");
		}
		return files;
	}

	/**
	 * Depth-first walk returning every non-directory path under dir. Any directory named ".svn" is
	 * skipped together with its contents. Order follows File.list(), which the JDK does not sort.
	 */
	public List<File> getFiles(File dir) {
		List<File> res = new ArrayList<File>();
		if (dir.isDirectory()) {
			if (dir.getName().equals(".svn")) {
				return res;
			}
			String[] children = dir.list();
			for (int i = 0; i < children.length; i++) {
				List<File> temp = getFiles(new File(dir, children[i]));
				res.addAll(temp);
			}
		}
		// A path that does not exist is not a directory either, so it is returned as a one-element
		// list rather than dropped.
		if (!dir.isDirectory()) {
			res.add(dir);
		}
		return res;
	}
	
		
	/**
	 * Returns a map from a name to the file on disk. A single data-type upload is copied to one
	 * temp file keyed by the name the client sent. A zip or 7z upload is extracted and each
	 * extracted file is keyed by its simple name, so two archive entries with the same name in
	 * different folders leave only the last one seen.
	 */
	private Map<String,File> getFiles(FileItem item){
		try{
			File f = new File(item.getName());
			// An upload with no extension is rejected here; the Error is wrapped by the catch at
			// the end, so callers receive a RuntimeException.
			if (SCUtil.getFileExtensionIndex(f)==-1){
				throw new Error("The file does not have a file extension type");
			}
			String fileExtension = SCUtil.getFileExtension(f);
			Map<String,File> tempFiles = new HashMap<String,File>();
			
			// The extension is lowercased and compared with the lowercase FileType names, so
			// "Data.XLS" and "data.xls" take the same path.
			if (Arrays.asList(FileType.getAllLowerCase()).contains(fileExtension.toLowerCase())){
				String tempFileName = "tempImportFile";
				File temp;
				InputStream stream = null;
				FileOutputStream out = null;
				try{
					// The temp file keeps the original extension, so later checks that derive the
					// file type or table name from the extension still see the right type.
					temp = File.createTempFile(tempFileName, "."+fileExtension,Config.getTempFolderRootAsFile());
					stream = item.getInputStream();
					out = new FileOutputStream(temp);
					IOUtils.copy(stream, out);
					tempFiles.put(item.getName(), temp);
				}finally{
					IOUtils.closeQuietly(stream);
					IOUtils.closeQuietly(out);
				}
				
			}else if (fileExtension.equalsIgnoreCase("7z") || fileExtension.equalsIgnoreCase("zip") ){
				File outputFolder = null;
				// A random UUID plus the current time gives each archive its own extraction
				// folder, so repeated or concurrent uploads never mix their extracted files.
				outputFolder = new File(Config.getTempFolderRoot()+"/"+UUID.uuidGen()+"-"+System.currentTimeMillis());
				outputFolder.mkdirs();

				// The archive is written to a temp file first because decompressFile works on a
				// File; it is deleted after extraction, while the extracted files stay in the
				// folder.
				File inputFile = File.createTempFile(item.getName(), "."+fileExtension,Config.getTempFolderRootAsFile());
				item.write(inputFile);
				SCUtil.decompressFile(inputFile,outputFolder);
				inputFile.delete();

				List<File> files = getFiles(outputFolder);
				for (File file:files){
					tempFiles.put(file.getName(), file);
				}
				
			}else{
				throw new Error("Unable to import the data because the file type '"+fileExtension+"' is not supported.");
			}
			
			return tempFiles;
		}catch(Throwable e){
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * Picks the name used for logs, progress and name checks. For a single-file upload it is the
	 * uploaded name with any client directories removed by File.getName; for archive uploads and
	 * local files it is the name of the listed file. It returns null only when item is an archive
	 * and file is null.
	 */
	private String getNameFromFileItemOrFile(FileItem item, File file, boolean allowNotNullForBoth){
		verifyFileItemAndFile(item,file, allowNotNullForBoth);
		String fileName = null;
		// The archive test is a lowercase suffix check, so "DATA.ZIP" also counts as an archive
		// and its entries keep their own names.
		if (item != null && !item.getName().toLowerCase().endsWith(".zip") && !item.getName().toLowerCase().endsWith(".7z")){
			fileName = new File(item.getName()).getName();
		}else if (file!=null){
			fileName = file.getName();
		}
		return fileName;
	}

	/**
	 * Returns "<br/>" when forHtml is true and "\n" otherwise.
	 */
	private String getNewLineSignature(boolean forHtml){
		String newLine = "\n";
		if (forHtml){
			newLine="<br/>";
		}
		return newLine;
	}
	
	/**
	 * Builds three sentences separated by getNewLineSignature; the only caller passes forHtml
	 * true, so in practice the separators are <br/>.
	 */
	private String getWarningMessageForIllegalFileName(SCUtil.ControlDataType type, String physicalFileName, String internalName, boolean forHtml){
		StringBuffer warningMessage = new StringBuffer();
		
		warningMessage.append("For file management purposes, a(n) ");
		warningMessage.append(type.toString());
		warningMessage.append(" filename must be the same as the name of the "+type.toString()+" object inside the file.");
		warningMessage.append(getNewLineSignature(forHtml));
		warningMessage.append("The file '"+physicalFileName+"' contains a(n) "+type.toString()+" named '");
		warningMessage.append(internalName);
		warningMessage.append("' , and thus fails to conform to this specification." );
		warningMessage.append(getNewLineSignature(forHtml));
		warningMessage.append("Please correct the name of this file or "+type.toString()+"." );

		return warningMessage.toString();
	}
	
	/**
	 * Build entry point: delegates to the full importData with no inclusive filtering, an empty
	 * filter, mandatory columns on and removal by user off.
	 */
	public void importData(FileItem item, File file, Integer historySequence, SCUtil.ProjectBuildType projectBuildType, File buildOrImportOutputFolder, BuildLog buildLog, boolean forPatch) throws Exception {
		// patch defaults
		boolean isInclusiveFilterSub = false;
		boolean isInclusiveFilterSubBlank = false;
		boolean isInclusiveFilterSubAll = false;
		boolean isRemoveData = false;
		boolean isRemoveDataByUser = false;
		boolean isRemoveDataByFile = false;
		boolean isMandatoryCols = true;
		
		// special defaults
		if (projectBuildType.equals(SCUtil.ProjectBuildType.PATCH_FROM_ZIP)) {
			isRemoveData = true;
			isRemoveDataByFile = true;
		}
		
		String inclusiveFilter = "";
		
		importData(item, file, false, false, false, isRemoveData, false, isRemoveDataByFile, true, "", buildOrImportOutputFolder, buildLog, forPatch);
		
	}
	
	/**
	 * Forwards the shared arguments unchanged to the 13-argument importData.
	 */
	public void importData(FileItem item, File file, String optionalTableNameIn, boolean isInclusiveFilterSub, boolean isInclusiveFilterSubBlank, boolean isInclusiveFilterSubAll, boolean isRemoveData, boolean isRemoveDataByUser, boolean isRemoveDataByFile, boolean isMandatoryCols, String inclusiveFilter, boolean isEncrypted, File buildOrImportOutputFolder, BuildLog buildLog, boolean forPatch) throws Exception {
		
		importData(item, file, isInclusiveFilterSub, isInclusiveFilterSubBlank, isInclusiveFilterSubAll, isRemoveData, isRemoveDataByUser, isRemoveDataByFile, isMandatoryCols, inclusiveFilter, buildOrImportOutputFolder, buildLog, forPatch);
	}
	
	/**
	 * Main data import. It builds a table lookup, optionally migrates navigation mappers from
	 * data-migration.xml, groups files by table, and runs one DataImporter per file. It then
	 * converts 'N/A' values in the business-rules table if that table was imported. A failure in
	 * one file is logged against that file and the loop goes on with the next.
	 */
	public void importData(FileItem item, File file, boolean isInclusiveFilterSub, boolean isInclusiveFilterSubBlank, boolean isInclusiveFilterSubAll, boolean isRemoveData, boolean isRemoveDataByUser, boolean isRemoveDataByFile, boolean isMandatoryCols, String inclusiveFilter, File buildOrImportOutputFolder, BuildLog buildLog, boolean forPatch) throws Exception {

		// Assert.isTrue throws IllegalArgumentException when no transaction is active, so every
		// write below joins the caller's transaction.
		Assert.isTrue(TransactionSynchronizationManager
				.isActualTransactionActive());

		List<File> dataFiles = 
				getControlDataFileListToImport(file,
						item,
						SCUtil.ControlDataType.DATA,
						buildOrImportOutputFolder);
				
		Map<String, Integer> tmp = IdAndNameUtils.getNameToIdMap(inventoryService.getInventoryReferences());
		// Case-insensitive keys let a table name derived from a file, such as "orders", find the
		// inventory "ORDERS".
		TreeMap<String, Integer> tables = new TreeMap<String, Integer>(String.CASE_INSENSITIVE_ORDER);
		tables.putAll(tmp);
		
		DataMigration dataMigration = null;
		
		File dataMigrationFile = new File(buildOrImportOutputFolder, "data-migration.xml");
		// Runs only for patch imports with a real data-migration.xml file, and it runs once,
		// before any data file is imported. When it does not run, dataMigration stays null and the
		// importers receive null.
		if (forPatch && dataMigrationFile.exists() && dataMigrationFile.isFile()) {
			dataMigration = ThreadXlsZIPImport.parseDataMigrationXML(dataMigrationFile).getDataMigration();
			for (Navigation navigation : dataMigration.getNavigationArray()) {
				dataService.migrateNavigationMappers(navigation.getSourceName(), navigation.getTargetName());
			}
		}
		
		InputStream fileStream1 = null;
		InputStream fileStream2 = null;
		// Table id to inventory name for each file whose import finished without an exception;
		// read at the end to decide whether the business-rules conversion runs.
		Map<Integer, String> allProcessedTables = new HashMap<Integer, String>();
		// Union of the labels reported by every successfully imported file of a table, keyed by
		// table id.
		Map<Integer,Set<String>> allProcessedTableIdsToLabelsMap = new HashMap<Integer,Set<String>>();
		// Table name to all files that import into it; a set larger than one switches that table
		// to multi-file clearing.
		Map<String,Set<DataImporter.FileAndFileType>> importTableNameToPhysicalFileNameSet = new HashMap<String,Set<DataImporter.FileAndFileType>>();
		// Passed to every clearMultiFileDataAccordingToCurrentState call, so what it records
		// carries over from one file of a table to the next.
		Set<String> multiFileTablesThatHaveAlreadyHadDataCleared = new HashSet<String>();
		
		//
		// Initialize convenience data structures related to the (possible) presence of multiple files with the same import table name
		for (File dataFile:dataFiles) {
			String tableName = getTableNameFromDataFile(dataFile);
			if (null == tableName) {
				// disregard non-data-type files
				continue;
			}
			Set<DataImporter.FileAndFileType> importFiles = importTableNameToPhysicalFileNameSet.get(tableName);
			if(null == importFiles) {
				importFiles = new HashSet<DataImporter.FileAndFileType>();
				importTableNameToPhysicalFileNameSet.put(tableName,importFiles);
			}
			// This pass is outside the per-file try, so an exception thrown by valueOf here aborts
			// the whole import before any file is processed.
			FileType fileType = FileType.valueOf(SCUtil.getFileExtension(dataFile).toUpperCase());
			importFiles.add(new DataImporter.FileAndFileType(dataFile,fileType));
		}
		
		// Second pass; the index i is used only for the "i+1 / size" progress text.
		for (int i=0;i < dataFiles.size();i++) {
			File dataFile = dataFiles.get(i);
			
			Log fileLog = buildLog.getLog(SCUtil.ControlDataType.DATA,dataFile);
			// A comma in the file name only adds a warning; the file is still imported.
			if (dataFile.getName().indexOf(",")!=-1) {
						fileLog.addMessage(
								Log.TYPE.WARNING,
								"Commas are not desirable as part of KB object names, and will be prohibited in the next release.");
			}
			
			DataImporter dataImporter = null;
			try
			{
				// Checked once per file. The break still runs the finally block, and after the
				// loop the business-rules step still runs for the tables already imported.
				if (systemGenerationHistoryDao.isJobCancelled(CurrentProjectContextHolder.getHistorySequence())) {
					break;
				}
				
				// Files without a recognised data extension are skipped; continue still runs the
				// finally block, which with a null importer only closes the null streams.
				String tableName = getTableNameFromDataFile(dataFile);
				if (null == tableName) {
					// disregard non-data-type files
					continue;
				}
				
				buildLog.updateStatus(
						false, 
						"Importing: "+(i+1)+" / "+dataFiles.size()+" : \""+dataFile.getName()+"\"");
				
				// An unknown table throws here; the catch below logs it as an error for this file
				// only.
				Integer tableId = tables.get(tableName);
				if (tableId == null) {
					throw new Exception("The table: '"+tableName + "' cannot be found.");
				}
				
				Properties properties = new Properties();
				properties.setProperty("IMPORT_TABLE_NAME", tableName);
				
				// Local copies, so resetting them for a multi-file table affects only this file's
				// importer and leaves the original flags intact for the clearing call and for
				// later files.
				boolean updatedIsRemoveData = isRemoveData;
				boolean updatedIsRemoveDataByUser = isRemoveDataByUser;
				boolean updatedIsRemoveDataByFile = isRemoveDataByFile;
				
				//
				// adjust removal flags if multiple files have the same import table name
				Set<DataImporter.FileAndFileType> allPhysicalFilesWithTheSameImportTableName = importTableNameToPhysicalFileNameSet.get(tableName);
				if (allPhysicalFilesWithTheSameImportTableName.size()>1) {
					// data of a multi-file table is cleared by the call below, not by each importer,
					// so reset the flags here to avoid clearing the data once per file
					updatedIsRemoveData = false;
					updatedIsRemoveDataByUser = false;
					updatedIsRemoveDataByFile = false;
					
					// Receives the original flags, not the reset ones. For example, if two files
					// import into ORDERS with isRemoveDataByFile true, each importer gets false
					// while this call gets true.
					DataImporter.clearMultiFileDataAccordingToCurrentState(
							tableName,
							tableName,
							isInclusiveFilterSub,
							isInclusiveFilterSubBlank,
							isInclusiveFilterSubAll,
							isRemoveData,
							isRemoveDataByUser,
							isRemoveDataByFile,
							inclusiveFilter,
							null,
							null,
							dataService,
							inventoryService,
							navigationService,
							miscDao,
							buildLog,
							dataMigration,
							allPhysicalFilesWithTheSameImportTableName,
							multiFileTablesThatHaveAlreadyHadDataCleared);
				}
				
				// Two separate streams on the same file are handed to the factory; both are closed
				// in the finally block.
				fileStream1 = SCUtil.getInputStream(false, dataFile);
				fileStream2 = SCUtil.getInputStream(false, dataFile);
				dataImporter = DataImporter.createDataImporter(
						fileStream1,
						fileStream2,
						tableName,
						tableName,
						isInclusiveFilterSub,
						isInclusiveFilterSubBlank,
						isInclusiveFilterSubAll,
						updatedIsRemoveData, 
						updatedIsRemoveDataByUser,
						updatedIsRemoveDataByFile,
						inclusiveFilter,
						null,
						null,
						dataService,
						inventoryService,
						navigationService,
						miscDao,
						buildLog,
						dataMigration,
						FileType.getFileType(dataFile));
				// The importer is used in the order init, processData, then
				// shutDownAndWaitForCompletion, and its inventory and labels are read only after
				// shutdown returns.
				dataImporter.init();
				dataImporter.processData();
				dataImporter.shutDownAndWaitForCompletion();
				// Reached only when the three calls above completed, so a failed file never marks
				// its table as processed.
				allProcessedTables.put(tableId,dataImporter.getInventory().getName());
				Set<String> labelsForTable = allProcessedTableIdsToLabelsMap.get(tableId);
				// The first file of a table creates the label set; later files of the same table
				// add to the set already stored.
				if (null==labelsForTable) {
					labelsForTable = new HashSet<String>();
				}
				labelsForTable.addAll(dataImporter.getLabelsUsedForImport());
				allProcessedTableIdsToLabelsMap.put(tableId, labelsForTable);
			}
			catch (Exception e)
			{
				// The exception is printed and logged against this file; the loop then goes on
				// with the next file.
				e.printStackTrace();
				fileLog.addMessage(
					Log.TYPE.ERROR,
					"Cannot import data file.",
					e);
			}
			finally
			{
				// Shutting down in finally covers the failure path, where processData may have
				// thrown before the shutdown call above.
				if ( null != dataImporter ) {
					dataImporter.shutDownAndWaitForCompletion();
				}
				// The stream variables are reused in every iteration, so they are closed here each
				// time to avoid keeping the previous file's streams open.
				IOUtils.closeQuietly(fileStream1);
				IOUtils.closeQuietly(fileStream2);
			}
			// Pushes the log after each file so progress is visible while the loop runs.
			buildLog.updateBuildOutput();
			
		}

		buildLog.updateBuildOutput();
		
		// If the parameter table is missing, an error goes to the generic INVENTORY log and the
		// business-rules conversion is skipped.
		IdAndName rscParametersReference = inventoryService.getInventoryReferenceByName(Config.getParameterTableName());
		if (rscParametersReference == null) {
			buildLog
					.getGenericLogForControlDataType(SCUtil.ControlDataType.INVENTORY)
					.addMessage(
							Log.TYPE.ERROR,
							"Table not found: '" + Config.getParameterTableName() + "'");
		} else {
			
			buildLog.updateStatus(
					false, 
					"Now updating Business Rules data to convert 'N/A' to ''");
			
			String breTableName = 
					parameterService.getParameterValueMap().get(ParameterService.Parameter.TABLE_BR);
			IdAndName breReference = 
					inventoryService.getInventoryReferenceByName(breTableName);
			
			// The conversion runs only when the business-rules table exists and at least one of
			// its files was imported in this run. It uses only the labels those files reported.
			if (breReference!=null && allProcessedTables.containsKey(breReference.getId())){
				Log importLog = buildLog.getLog(SCUtil.ControlDataType.DATA, breTableName);
				
				Collection<String> labels = allProcessedTableIdsToLabelsMap.get(breReference.getId());
				businessRulesService.convertNaMapperToBlank(labels, importLog);
			}
		}
		
		buildLog.updateBuildOutput();
		// An empty status string resets the progress line once the import is done.
		buildLog.updateStatus(false, "");		
	}
	
	/**
	 * Returns null for a name without a dot, such as "README", or whose extension is not among the
	 * FileType extensions; otherwise the whole file name is passed to SCUtil.getTableName.
	 */
	private static String getTableNameFromDataFile(File dataFile) {
		
		String dataFileName = dataFile.getName();
		int dataFileExtensionIndex = dataFileName.lastIndexOf(".");
		if (dataFileExtensionIndex==-1) {
			return null;
		}
		String dataFileExtension = 
			dataFileName.substring(dataFileExtensionIndex+1);
		if (!Arrays.asList(FileType.getAllLowerCase()).contains(
				dataFileExtension.toLowerCase())) {
			return null;
		}
		return SCUtil.getTableName(dataFileName);
	}
	/**
	 * Builds a ThreadXlsZIPImport from the parameters and the collaborators, calls its importData
	 * directly and returns the boolean it yields.
	 */
	public boolean importData_ThreadXlsZIPImportSpecialMethod(
			Integer historySequence, List<String> params)  {

		ThreadXlsZIPImport importer = new ThreadXlsZIPImport(params, dataService, inventoryService, navigationService, miscDao, systemGenerationHistoryDao);
		boolean success = false;
		success = importer.importData();
		return success;
	}

	/**
	 * Parses each .xml file into an Inventory, logging and skipping files that fail. For a patch
	 * with data-migration.xml, it exports and then deletes the data of existing tables named in
	 * the migration. It then hands the parsed list to the list overload for validation and the
	 * database update.
	 */
	public List<IdAndName> importInventories(FileItem item, File file, boolean forPatch, File buildOrImportOutputFolder, InventoryFactory inventoryFactory, BuildLog buildLog, boolean validateNavigationMappers) throws Exception{
		Assert.isTrue(TransactionSynchronizationManager.isActualTransactionActive());
		
		// The same factory instance is later handed to the list overload, which reads its
		// referenced table-and-column map for the sub-reference check.
		if (null == inventoryFactory) {
			inventoryFactory = new InventoryFactory();
		}
		List<Inventory> inventories = new ArrayList<Inventory>();
		
		List<File> inventoryFiles = 
				getControlDataFileListToImport(file,
						item,
						SCUtil.ControlDataType.INVENTORY,
						buildOrImportOutputFolder);
		// One GeneralMnt is shared by every parse in this call.
		GeneralMnt mnt = new GeneralMnt();

		int index = 1;
		for (File inventoryFile : inventoryFiles) {
			String fileName = getNameFromFileItemOrFile(item,inventoryFile, true);
			
			File f = new File(fileName);
			// Only .xml files are parsed. The progress counter advances only for them, so with two
			// non-XML files among five, the last XML file shows "3 / 5".
			if (SCUtil.getFileExtensionIndex(f) != -1	&& SCUtil.getFileExtension(f).equalsIgnoreCase("xml")) {
				Log fileLog = 
					buildLog.getLog(SCUtil.ControlDataType.INVENTORY,f);
				buildLog.updateStatus(
						false, 
						"Parsing inventory: "+(index++)+" / "+inventoryFiles.size()+" : \""+fileName+"\"");
				
				
				if (fileName.indexOf(",")!=-1) {
							fileLog.addMessage(
								Log.TYPE.WARNING,
								"Commas are not desirable as part of KB object names, and will be prohibited in the next release.");
				}
				
				InputStream stream = null;
				Inventory inventory = null;
				try {
					stream = SCUtil.getInputStream(false, inventoryFile);
					// The file name without its extension is passed as the inventory's default
					// name.
					inventory = inventoryFactory.parseInventory(
							stream,
							SCUtil.getFileNameWithoutExtension(f),
							mnt,
							"UTF-8");
					// The file name check runs only after a successful parse, so a file that fails
					// to parse gets the parse error but no name warning.
					checkForIllegalFileName(SCUtil.ControlDataType.INVENTORY, inventory.getName(), f, fileLog);
					inventories.add(inventory);
				} catch (Exception e) {
					fileLog.addMessage(
						Log.TYPE.ERROR, 
						"Could not parse file \""+inventoryFile+"\".",
						e);
				} finally {
					IOUtils.closeQuietly(stream);
				}
				
				// Moves the factory's accumulated messages into this file's log and clears them,
				// so each file shows only the messages from its own parse.
				fileLog.mergeAllMessagesAndClearSourceLog(inventoryFactory.getErrorLog());
				
				buildLog.updateBuildOutput();
			}
		}
		
		File dataTempFolder = new File(buildOrImportOutputFolder, "inventoryPatchDataTemp");
		File dataMigrationFile = new File(buildOrImportOutputFolder, "data-migration.xml");
		// Only tables that already exist in the database and have an entry in data-migration.xml
		// are handled. Their rows are exported to inventoryPatchDataTemp as the inventory name
		// plus ".xml", then deleted, before the new definitions are written.
		if (forPatch && dataMigrationFile.exists() && dataMigrationFile.isFile()) {
			dataTempFolder.mkdirs();
			DataMigration dataMigration = ThreadXlsZIPImport.parseDataMigrationXML(dataMigrationFile).getDataMigration();
			for (Inventory inventory : inventories) {
				Inventory preexistingInventory = inventoryService.getInventoryByName(inventory.getName());
				if (null != preexistingInventory && ThreadXlsZIPImport.doesDataMigrationContainEntryForTable(dataMigration, preexistingInventory.getName())) {
					File outputFile = new File(dataTempFolder, inventory.getName() + ".xml");
					buildLog.updateStatus(false, "Exporting preexisting table data: \""+preexistingInventory.getName()+"\"");
					dataService.exportDataToRSCXML(preexistingInventory.getId(), null, outputFile);
					dataService.deleteData(preexistingInventory.getId(), new HashMap(), false);
				}
			}
		}
		
		List<IdAndName> toReturn = new ArrayList<IdAndName>();
		// With no parsed inventories the database is not touched and an empty list is returned.
		if (!inventories.isEmpty()){
			buildLog.updateStatus(false, "Database (inventory) import in progress...");
			toReturn = importInventories(inventories, buildLog, inventoryFactory, validateNavigationMappers);
		}
		return toReturn;
	}

	/**
	 * Runs the sub-reference, navigation mapper and primary key checks unless the project's Oracle
	 * version is in the configured disabled list. The substitution check always runs, then the
	 * database update, then the two parent/child key checks. All checks only add warnings. The
	 * navigation check also blanks unknown mapper names, and that change is saved by the update.
	 */
	public List<IdAndName> importInventories(
			List<Inventory> inventories, 
			BuildLog buildLog, 
			InventoryFactory inventoryFactory,
			boolean validateNavigationMappers) {
		
		if (!Config.getOracleVersionsForWhichPKFKValidationIsDisabled().contains(
				CurrentProjectContextHolder.getProject().getOracleVersion())) {
			// Skipped when no factory is given, because the references come from the factory that
			// parsed these inventories.
			if (null != inventoryFactory)
				validateInventorySubReferences(inventoryFactory, buildLog, inventories);
			if (validateNavigationMappers)
				validateInventoryNavigationMappers(buildLog, inventories);
			validateInventoryPrimaryKeys(buildLog, inventories);
		}
		
		// Runs for every Oracle version, unlike the key checks around it.
		validateInventorySubstitution(buildLog, inventories);
		
		inventoryService.updateDatabase(inventories, buildLog);

		//
		// these checks run after the update because they look up parent inventories in the database
		
		if (!Config.getOracleVersionsForWhichPKFKValidationIsDisabled().contains(
				CurrentProjectContextHolder.getProject().getOracleVersion())) {
			validateInventoryAllColumnsInForeignKeysAreSameAsAllColumnsInPrimaryKeyOfForeignTable(buildLog, inventories);
			validateInventoryColumnsInParentPrimaryKeyAreASubSetOfColumnsInChildPrimaryKey(buildLog, inventories);
		}
		
		// Returns the same Inventory objects it received, viewed as IdAndName.
		List<IdAndName> toReturn = new ArrayList<IdAndName>();
		toReturn.addAll(inventories);
		return toReturn;
	}
	
	/**
	 * A failure in initSubstitution adds a warning to that inventory's log and does not stop the
	 * import.
	 */
	private void validateInventorySubstitution(
			BuildLog buildLog, 
			List<Inventory> currentInventories) {
		for (Inventory inventory: currentInventories) {
			try {
				inventory.initSubstitution();
			} catch (Exception e) {
				Log fileLog = 
						buildLog.getLog(
								SCUtil.ControlDataType.INVENTORY,inventory.getName());
					fileLog.addMessage(
							Log.TYPE.WARNING,
							"Failed to validate substitution string",
							e);
			}
		}
	}
	
	/**
	 * Warns for each non-control inventory that has no primary key fields; control-type
	 * inventories may have none.
	 */
	private void validateInventoryPrimaryKeys(
			BuildLog buildLog, 
			List<Inventory> currentInventories) {
		for (Inventory inventory: currentInventories) {
			if (inventory.getFieldsUsedForPrimaryKey().size()==0) {
				if (!inventory.isControlTypeInventory()){
					Log fileLog = buildLog.getLog(SCUtil.ControlDataType.INVENTORY,inventory.getName());
					fileLog.addMessage(
							Log.TYPE.WARNING,
							"No primary key columns specified.");
				}
			}
		}
	
	}
	
	/**
	 * For each child with a parent, the child columns mapped to the parent key must all be in the
	 * child's primary key. For example, child key {ORDER_ID, LINE_NO} with the mapped column
	 * ORDER_ID passes, while child key {LINE_NO} alone gets a warning.
	 */
	private void validateInventoryColumnsInParentPrimaryKeyAreASubSetOfColumnsInChildPrimaryKey(
			BuildLog buildLog, 
			List<Inventory> currentInventories) {
		buildLog.updateStatus(
				false, 
				"Validating that primary key columns in parent tables are a subset of the primary key columns in child tables...");
		
		//
		// (for each inventory) For each foreign key constraint on this inventory, it is expected that 
		// the parent table primary key (as mapped to the child table) is a subset of the child primary key column names.
		
		for (Inventory childInventory: currentInventories) {
			// A parent name that is null, blank or the literal text "null" means no parent.
			if (childInventory.getParentName()==null || childInventory.getParentName().trim().equals("")
					|| childInventory.getParentName().trim().equals("null")) {
				// This table does not specify a parent inventory
				continue;
			}
			
			Set<String> childColumnNamesForParentPrimaryKey = new HashSet<String>();
			for(Field field: childInventory.getParentFieldNameToFieldMap().values()) {
				childColumnNamesForParentPrimaryKey.add(field.getName());
			}
			
			Set<String> childColumnNamesForChildPrimaryKey = new HashSet<String>();
			for(Field field: childInventory.getFieldsUsedForPrimaryKey()) {
				childColumnNamesForChildPrimaryKey.add(field.getName());
			}
			
			IdAndName parentInventoryReference = 
					inventoryService.getInventoryReferenceByName(childInventory.getParentName());
			// A parent that cannot be found in the database is skipped without a warning.
			if (null == parentInventoryReference) {
				continue;
			}
			
			if (!childColumnNamesForChildPrimaryKey.containsAll(childColumnNamesForParentPrimaryKey)) {
				// The set of child primary key columns must contain (i.e. be a super set of)
				// the child columns that map to the parent primary key.
				Log fileLog = 
						buildLog.getLog(SCUtil.ControlDataType.INVENTORY,childInventory.getName());
				fileLog.addMessage(
						Log.TYPE.WARNING,
						"In a parent/child relationship, it is expected that the parent primary key columns are a subset of the child primary key columns. " +
						"Parent inventory ('"+parentInventoryReference.getName()+"') primary key columns (using child table column names, as derived from the foreign key): "+childColumnNamesForParentPrimaryKey+", " +
						"Child inventory ('"+childInventory.getName()+"') primary key columns: "+childColumnNamesForChildPrimaryKey);
			}
		}
		
	}

	/**
	 * The parent's primary key field names and the parent-side names in the child's foreign-key
	 * map must be the same set. Parent key {ID, REGION} against child mapping {ID} fails the first
	 * containsAll and gets a warning.
	 */
	private void validateInventoryAllColumnsInForeignKeysAreSameAsAllColumnsInPrimaryKeyOfForeignTable(
			BuildLog buildLog, 
			List<Inventory> currentInventories) {
		
		buildLog.updateStatus(
				false, 
				"Validating that foreign key columns in child tables are the same as the primary key columns in the parent...");
		
		for (Inventory childInventory: currentInventories) {
			if (childInventory.getParentName()==null || childInventory.getParentName().trim().equals("")
					|| childInventory.getParentName().trim().equals("null")) {
				// This table does not specify a parent inventory
				continue;
			}
			Inventory parentInventory = inventoryService.getInventoryByName(childInventory.getParentName());
			// Skips children whose parent is not in the database; the lookup runs after the
			// update, so a parent imported in this same call is found.
			if (null == parentInventory) {
				continue;
			}
			
			List<Field> parentPrimaryKeys = parentInventory.getFieldsUsedForPrimaryKey();
			// A parent without a primary key is skipped, since there is nothing to compare.
			if (parentPrimaryKeys.size()==0) {
				continue;
			}
			
			Set<String> parentFieldNamesUsedForParentPrimaryKey = new HashSet<String>();
			for (Field field:parentPrimaryKeys) {
				parentFieldNamesUsedForParentPrimaryKey.add(field.getName());
			}

			// A key-set view of the child's map, only read here.
			Set<String> parentFieldNamesUsedForChildForeignKey = childInventory.getParentFieldNameToFieldMap().keySet();
	
			if (!parentFieldNamesUsedForParentPrimaryKey.containsAll(parentFieldNamesUsedForChildForeignKey) ||
					!parentFieldNamesUsedForChildForeignKey.containsAll(parentFieldNamesUsedForParentPrimaryKey)) {
				
				Log fileLog = buildLog.getLog(SCUtil.ControlDataType.INVENTORY,childInventory.getName());
				fileLog.addMessage(
						Log.TYPE.WARNING,
						"Child Inventory Foreign Key columns do not correspond to Parent inventory Primary Key columns.  " +
						"Parent inventory ('"+parentInventory.getName()+"') primary key columns: "+parentFieldNamesUsedForParentPrimaryKey+", " +
						"Child inventory ('"+childInventory.getName()+"') foreign key columns in parent: "+parentFieldNamesUsedForChildForeignKey);
			}
		}
		
	}	
	
	/**
	 * Returns at once for the disabled Oracle versions, so it can also be called on its own. For
	 * each non-control inventory, a DEFINE or UPDATE mapper name that no navigation matches is set
	 * to "" with a warning. "N/A" is accepted without a lookup, and null only gets a "does not
	 * specify" warning.
	 */
	public void validateInventoryNavigationMappers(BuildLog buildLog, List<Inventory> inventories) {
		if (Config.getOracleVersionsForWhichPKFKValidationIsDisabled().contains(
				CurrentProjectContextHolder.getProject().getOracleVersion())) {
			return;
		}
		
		buildLog.updateStatus(
				false, 
				"Validating inventory navigation mappers...");
		
		// Caches names already found, so each valid mapper name is looked up at most once per
		// call. Names that are not found are not cached, so every inventory using a missing name
		// gets its own warning.
		Set<String> extantMappers = new HashSet<String>();
		for (Inventory inventory: inventories) {
			if (inventory.isControlTypeInventory()) {
				continue;
			}
			Log fileLog = 
					buildLog.getLog(SCUtil.ControlDataType.INVENTORY,inventory.getName());
			if (
					inventory.getDefineNavigationMapperName()!=null && 
					!inventory.getDefineNavigationMapperName().equals("N/A") &&
					!extantMappers.contains(inventory.getDefineNavigationMapperName())){
				IdAndName defineMapper = 
						navigationService.getNavigationReferenceByName(
								inventory.getDefineNavigationMapperName(), 
								false);
				if (defineMapper==null) {
					fileLog.addMessage(
							Log.TYPE.WARNING,
							"Inventory '"+inventory.getName()+"' specifies a DEFINE mapper value of '"+inventory.getDefineNavigationMapperName()+"'.  This navigation cannot be found, and the specification is therefore being removed.");
					// Setting "" rather than null means the "does not specify" warning below does
					// not also fire for the same inventory.
					inventory.setDefineNavigationMapperName("");
				}else{
					extantMappers.add(inventory.getDefineNavigationMapperName());
				}
			}
				
			if (
					inventory.getUpdateNavigationMapperName()!=null && 
					!inventory.getUpdateNavigationMapperName().equals("N/A") &&
					!extantMappers.contains(inventory.getUpdateNavigationMapperName())){
				
				IdAndName updateMapper =
						navigationService.getNavigationReferenceByName(
								inventory.getUpdateNavigationMapperName(), 
								false);
				if (updateMapper==null) {
					fileLog.addMessage(
							Log.TYPE.WARNING,
							"Inventory '"+inventory.getName()+"' specifies a UPDATE mapper value of '"+inventory.getUpdateNavigationMapperName()+"'.  This navigation cannot be found, and the specification is therefore being removed.");
					inventory.setUpdateNavigationMapperName("");
				}else{
					extantMappers.add(inventory.getUpdateNavigationMapperName());
				}
			}
			if (inventory.getDefineNavigationMapperName()==null){
				fileLog.addMessage(
						Log.TYPE.WARNING,
						"Inventory '"+inventory.getName()+"' does not specify a DEFINE mapper.");
			}
			if (inventory.getUpdateNavigationMapperName()==null){
				fileLog.addMessage(
						Log.TYPE.WARNING,
						"Inventory '"+inventory.getName()+"' does not specify an UPDATE mapper.");
			}
		}
		
		buildLog.updateBuildOutput(true);
	}	

	/**
	 * Checks each table and column that an inventory references, as recorded by the factory,
	 * against the inventories already in the database merged with those in this import. For each
	 * referencing inventory, a missing table is warned about once. A missing column is warned
	 * about for every reference to it.
	 */
	private void validateInventorySubReferences(InventoryFactory inventoryFactory, BuildLog buildLog, List<Inventory> currentInventories) {
		buildLog.updateStatus(
				false, 
				"Validating inventory sub-references...");
		
		Map<String, Inventory> allInventoriesPriorToCurrent = inventoryService.getInventories();
			
		//
		// ... this map will include all inventories both prior to the current import,
		// and, all inventories imported in the current operation
		Map<String, Inventory> allInventories = new HashMap<String, Inventory>();
		allInventories.putAll(allInventoriesPriorToCurrent);
		for(Inventory inventory: currentInventories) {
			// Put after putAll, so a definition imported now replaces the stored one with the same
			// name.
			allInventories.put(inventory.getName(),inventory);
		}
		
		Map<String, Collection<InventoryFactory.InventoryTableAndColumnName>> inventoryNameToReferencedTableAndColumnNameMap = inventoryFactory.getInventoryNameToReferencedTableAndColumnNameMap();
		for (String inventoryName: inventoryNameToReferencedTableAndColumnNameMap.keySet()) {
			Log log = 
				buildLog.getLog(
						SCUtil.ControlDataType.INVENTORY,
						inventoryName);
			Collection<InventoryFactory.InventoryTableAndColumnName> referencedTableAndColumnNames = inventoryNameToReferencedTableAndColumnNameMap.get(inventoryName);
			// ... use this set to avoid complaining about the same missing table name
			// multiple times
			Set<String> alreadyComplainedAboutTableNames = new HashSet<String>();
			for (InventoryFactory.InventoryTableAndColumnName inventoryTableAndColumnName: referencedTableAndColumnNames) {
				Inventory mappedInventory = allInventories.get(inventoryTableAndColumnName.getTableName());
				if (mappedInventory == null) {
					if (!alreadyComplainedAboutTableNames.contains(inventoryTableAndColumnName.getTableName())) {
						alreadyComplainedAboutTableNames.add(inventoryTableAndColumnName.getTableName());
						log.addMessage(
								Log.TYPE.WARNING,
								"Cannot find referenced table name = \""+inventoryTableAndColumnName.getTableName()+"\"");
					}
					continue;
				}
				// A reference without a column checks only that the table exists.
				if (inventoryTableAndColumnName.getColumnName() != null) {
					Set<String> mappedInventoryColumnNames = new HashSet<String>(mappedInventory.getFieldNames());
					if(!mappedInventoryColumnNames.contains(inventoryTableAndColumnName.getColumnName())){
						log.addMessage(
								Log.TYPE.WARNING,
								"Cannot find referenced table column name = \""+inventoryTableAndColumnName.getColumnName()+"\" for referenced table name = \""+inventoryTableAndColumnName.getTableName()+"\"");
					}
				}
			}
		}
	}

	/**
	 * Parses every file that has an extension into a Navigation and logs per-file failures. It
	 * checks the table and column references of the parsed navigations, then stores them all with
	 * one addXML call.
	 */
	public void importNavigations(FileItem item, File file, boolean forPatch, File buildOrImportOutputFolder, NavigationFactory navigationFactory, BuildLog buildLog) throws Exception{
	
		Assert.isTrue(TransactionSynchronizationManager
				.isActualTransactionActive());
		
		if (null == navigationFactory) {
			navigationFactory = new NavigationFactory(null);
		}
		
		List<com.pritetec.configurator.domain.Navigation> navigations = new ArrayList<com.pritetec.configurator.domain.Navigation>();
		
		List<File> navigationFiles = 
				getControlDataFileListToImport(file,
						item,
						SCUtil.ControlDataType.NAVIGATION,
						buildOrImportOutputFolder);

		String fileName = null;
		InputStream fileStream = null;
		
		Set<String> allImportedNavigationNames = new HashSet<String>();
		
		for(int i=0;i < navigationFiles.size();i++) {
			File navigationFile = navigationFiles.get(i);
			
			fileName = getNameFromFileItemOrFile(item,navigationFile, true);
			
			File f = new File(fileName);
			// Any extension is accepted here, unlike the inventory import, which parses only .xml
			// files.
			if (SCUtil.getFileExtensionIndex(f) != -1) {
				Log fileLog =
						buildLog.getLog(SCUtil.ControlDataType.NAVIGATION,f);
				buildLog.updateStatus(
						false, 
						"Parsing navigation: "+(i+1)+" / "+navigationFiles.size()+" : \""+fileName+"\"");
				if (fileName.indexOf(",") != -1) {
					    fileLog.addMessage(
								Log.TYPE.WARNING,
								"Commas are not desirable as part of KB object names, and will be prohibited in the next release.");
				}
				
				try{
					fileStream = SCUtil.getInputStream(false, navigationFiles.get(i));
					com.pritetec.configurator.domain.Navigation nav = navigationFactory.parseNavigation(fileStream);
					checkForIllegalFileName(SCUtil.ControlDataType.NAVIGATION, nav.getName(), f, fileLog);
					allImportedNavigationNames.add(nav.getName());
					navigations.add(nav);
				}catch(Exception e){
					fileLog.addMessage(
							Log.TYPE.ERROR, 
							"\n- Cannot import navigation file: '"+fileName+"'", 
							e);
				}finally{
					IOUtils.closeQuietly(fileStream);
				}
				// Moves the factory's messages into this file's log after each parse so they
				// attach to the right file.
				fileLog.mergeAllMessagesAndClearSourceLog(navigationFactory.getErrorLog());
				buildLog.updateBuildOutput();
				
			}
 			
		}
		
		// The reference check only warns, so addXML receives every parsed navigation, including
		// those with warnings.
		if (!navigations.isEmpty()){
			validateNavigationInventoryReferences(navigations, buildLog);
			buildLog.updateStatus(false, "Database (navigation) import in progress...");
			navigationService.addXML(navigations,buildLog);
		}
	}
	
	/**
	 * For each navigation step, takes a table and column from the step itself, or from an IF
	 * control flow (argument 0 is the table, argument 1 the column), or from a REPEAT (argument 0
	 * is the table). It then checks the pairs produced by every known template named in the step's
	 * pre-action, action and post-action. Repeated warnings are suppressed within each navigation.
	 */
	private void validateNavigationInventoryReferences(
			List<com.pritetec.configurator.domain.Navigation> navigations, 
			BuildLog buildLog){
		
		buildLog.updateStatus(
				false, 
				"Validating inventory references inside navigations...");
		
		Map<String,Set<String>> allInventoryNamesToColumnNamesMap = 
				inventoryService.getInventoryNameToColumnNameSetMap();
		// IF needs at least two arguments: with one argument the size is 1, which is at most index
		// 1, so the step is warned about and skipped entirely, templates included.
		int CONTROL_FLOW_REPEAT_TABLE_NAME_INDEX = 0;
		int CONTROL_FLOW_IF_TABLE_NAME_INDEX = 0;
		int CONTROL_FLOW_IF_COLUMN_NAME_INDEX = 1;
		for (com.pritetec.configurator.domain.Navigation navigation:navigations) {
			Set<String> alreadyWarnedAboutTableNames = new HashSet<String>();
			// ... for each inventory for which a column name does not exist,
			// keep a set of column names indicating which ones have already 
			// been warned about
			Map<String,Set<String>> inventoryReferenceToAlreadyWarnedAboutColumnNamesMap = 
					new HashMap<String,Set<String>>();
			Log fileLog = 
					buildLog.getLog(
							SCUtil.ControlDataType.NAVIGATION,
							navigation.getName());
			for (NavigationStep step:navigation.getSteps()) {
				String tableName = null;
				String columnName = null;

				// The step's own table and column take priority; control-flow arguments are read
				// only when the step has none.
				if (step.getTableAndColumnName()!=null) {
					tableName = step.getTableAndColumnName().getTable();
					columnName = step.getTableAndColumnName().getColumn();
				} else if(step.getControlFlow()!=null){
					if (step.getControlFlow().getType().equals(NavigationConstants.CONTROL_FLOW_TYPE_IF)) {
						if (step.getArguments().sizeOfArgumentArray() <= CONTROL_FLOW_IF_COLUMN_NAME_INDEX) {
							fileLog.addMessage(
									Log.TYPE.WARNING,
									"Invalid navigation step - control flow '"+NavigationConstants.CONTROL_FLOW_TYPE_IF+
									"' does not have correct number of arguments");
							continue;
						}
						tableName = 
								step.getArguments().getArgumentArray(
										CONTROL_FLOW_IF_TABLE_NAME_INDEX);
						columnName = 
								step.getArguments().getArgumentArray(
										CONTROL_FLOW_IF_COLUMN_NAME_INDEX);
					} else if (step.getControlFlow().getType().equals(NavigationConstants.CONTROL_FLOW_TYPE_REPEAT)) {
						if (step.getArguments().sizeOfArgumentArray() == 0) {
							fileLog.addMessage(
									Log.TYPE.WARNING,
									"Invalid navigation step - control flow '"+NavigationConstants.CONTROL_FLOW_TYPE_REPEAT+
									"' does not have correct number of arguments");
							continue;
						}
						tableName = 
								step.getArguments().getArgumentArray(
										CONTROL_FLOW_REPEAT_TABLE_NAME_INDEX);
					}
				}
				
				// When the step gives no table, tableName stays null and the helper returns at
				// once, so the template checks below still run.
				validateNavigationInventoryReferences_analyzeTableAndColumnName(
						allInventoryNamesToColumnNamesMap, alreadyWarnedAboutTableNames,
						inventoryReferenceToAlreadyWarnedAboutColumnNamesMap, tableName,
						columnName, fileLog);
				
				// now validate mappable cross references within the templates this step uses
				
				for (String templateName:getAllActionTemplateStringsLowerCase(step)) {
					Template template = TemplateManager.getTemplates().get(templateName);
					if (null == template) {
						continue;
					}
					Collection<TableAndColumnName> tableAndColumnNames = 
							template.getTableAndColumnNames(step);
					
					if (null == tableAndColumnNames) {
						continue;
					}
					
					for (TableAndColumnName tableAndColumnName:tableAndColumnNames) {
						// The step's locals are overwritten here; they are not read again after
						// the template loop.
						tableName = tableAndColumnName.getTableName();
						columnName = tableAndColumnName.getColumnName();
						
						validateNavigationInventoryReferences_analyzeTableAndColumnName(
								allInventoryNamesToColumnNamesMap, alreadyWarnedAboutTableNames,
								inventoryReferenceToAlreadyWarnedAboutColumnNamesMap, tableName,
								columnName, fileLog);
					}
				}
			}
		}
	}
	
	/**
	 * A null table skips the check. An unknown table is warned about once per navigation. A null
	 * column checks only the table. An unknown column is warned about once per table and column
	 * within the navigation. The lookup is a plain get on the service's map.
	 */
	private void validateNavigationInventoryReferences_analyzeTableAndColumnName(
			Map<String, Set<String>> allInventoryNamesToColumnNamesMap, 
			Set<String> alreadyWarnedAboutTableNames,
			Map<String, Set<String>> inventoryReferenceToAlreadyWarnedAboutColumnNamesMap, 
			String tableName, 
			String columnName,
			Log fileLog) {
		if (tableName==null) {
			return;
		}
		
		Set<String> columnNames =  allInventoryNamesToColumnNamesMap.get(tableName);
		if (null == columnNames) {
			if (!alreadyWarnedAboutTableNames.contains(tableName)) {
				fileLog.addMessage(
						Log.TYPE.WARNING,
						"Table '"+tableName+"' cannot be found.");
				alreadyWarnedAboutTableNames.add(tableName);
			}
			return;
		}
		
		if (columnName==null) {
			return;
		}

		Set<String> alreadyWarnedAboutColumnNames = 
				inventoryReferenceToAlreadyWarnedAboutColumnNamesMap.get(tableName);
		if (null==alreadyWarnedAboutColumnNames) {
			alreadyWarnedAboutColumnNames = new HashSet<String>();
			inventoryReferenceToAlreadyWarnedAboutColumnNamesMap.put(
					tableName, alreadyWarnedAboutColumnNames);
		}
		
		if (!columnNames.contains(columnName) && !alreadyWarnedAboutColumnNames.contains(columnName)) {
			fileLog.addMessage(
					Log.TYPE.WARNING,
					"Column '"+columnName+"' for Table '"+tableName+"' cannot be found.");
			alreadyWarnedAboutColumnNames.add(columnName);
		}
	}
	
	/**
	 * Splits the pre-action, action and post-action strings at commas, lowercases each part and
	 * returns them as a set, so a template used in more than one phase is checked only once.
	 */
	private Set<String> getAllActionTemplateStringsLowerCase(NavigationStep step){
		Set<String> toReturn = new HashSet<String>();
		
		Set<String> temp = new HashSet<String>();
		temp.addAll(SCUtil.splitStringBySeparator(step.getPreAction(), ","));
		temp.addAll(SCUtil.splitStringBySeparator(step.getAction(), ","));
		temp.addAll(SCUtil.splitStringBySeparator(step.getPostAction(), ","));
		for (String entry:temp){
			toReturn.add(entry.toLowerCase());
		}
		
		return toReturn;
	}
	
	/**
	 * Parses each file that has an extension, keeps only the .xml ones, and imports them in one
	 * batch. A batch failure is reported through the API_SCRIPT log's addMessageAndThrowException.
	 */
	public void importApiScripts(FileItem inputItem, File inputFile, boolean forPatch, File buildOrImportOutputFolder, BuildLog buildLog) throws Exception{
		
		Assert.isTrue(TransactionSynchronizationManager
				.isActualTransactionActive());
		
		List<ApiScript> apiScripts = new ArrayList<ApiScript>();
		
		List<File> inputFiles = 
				getControlDataFileListToImport(inputFile,
						inputItem,
						SCUtil.ControlDataType.API_SCRIPT,
						buildOrImportOutputFolder);
		
		String fileName = null;
		InputStream fileStream = null;
		
		for(int i=0;i < inputFiles.size();i++) {
			File file = inputFiles.get(i);
			
			fileName = getNameFromFileItemOrFile(inputItem,file, true);
			
			File f = new File(fileName);
			if (SCUtil.getFileExtensionIndex(f) != -1) {
				buildLog.updateStatus(
						false, 
						"Importing API script: "+(i+1)+" / "+inputFiles.size()+" : \""+fileName+"\"");
				Log fileLog = 
						buildLog.getLog(SCUtil.ControlDataType.API_SCRIPT,f);
				if (fileName.indexOf(",") != -1) {
					    fileLog.addMessage(
								Log.TYPE.WARNING,
								"Commas are not desirable as part of KB object names, and will be prohibited in the next release.");
				}
				try {
					
					fileStream = SCUtil.getInputStream(false, file);
					// Parsing happens before the .xml check, so a non-XML file that fails to parse
					// is still logged as an error.
					ApiScript apiScript = new ApiScriptFactory().parseApiScript(fileStream);
					
					if (SCUtil.getFileExtension(f).equalsIgnoreCase("xml")) {
						apiScripts.add(apiScript);
						checkForIllegalFileName(SCUtil.ControlDataType.API_SCRIPT, apiScript.getName(), f, fileLog);
					}
 				} catch (Exception e) {
					fileLog.addMessage(
							Log.TYPE.ERROR, 
							"Cannot import api script",
							e);
				} finally {
					IOUtils.closeQuietly(fileStream);
				}
				buildLog.updateBuildOutput();
			} 	
		}
		if (!apiScripts.isEmpty()) {
			try {
				apiScriptDao.importApiScripts(apiScripts, buildLog);
			} catch (Exception ex) {
				buildLog
						.getGenericLogForControlDataType(SCUtil.ControlDataType.API_SCRIPT)
						.addMessageAndThrowException(
								Log.TYPE.ERROR, "Error importing api scripts", ex);
			}
		}
	}
	
	/**
	 * Per file: the tables-sql-mapping.xml file flags tables as not reversible; files other than
	 * .sql are skipped. A package file must be wrapped and is stored as a package. Any other .sql
	 * file must be non-empty, encrypted, not already stored under its file name, and must match an
	 * inventory by derived table name.
	 */
	@Override
	public void importReverseSql(FileItem inputItem, File inputFile,
			boolean forPatch, File buildOrImportOutputFolder, BuildLog buildLog) {
		Assert.isTrue(TransactionSynchronizationManager.isActualTransactionActive());
		
		List<File> inputFiles = 
				getControlDataFileListToImport(inputFile,
						inputItem,
						SCUtil.ControlDataType.API_SCRIPT,
						buildOrImportOutputFolder);
		
		String fileName = null;
		
		for(int i=0;i < inputFiles.size();i++) {
			File file = inputFiles.get(i);
			
			fileName = getNameFromFileItemOrFile(inputItem,file, true);
			
			File f = new File(fileName);
			if (SCUtil.getFileExtensionIndex(f) != -1) {
				buildLog.updateStatus(
						false, 
						"Importing Reverse SQL: "+(i+1)+" / "+inputFiles.size()+" : \""+fileName+"\"");
				Log fileLog = 
						buildLog.getLog(SCUtil.ControlDataType.REVERSE_SQL,f);
				// The table name comes from the display name, so for a single-file upload it is
				// based on the uploaded name, not the temp file name.
				String tableName = SCUtil.getTableName(fileName);
				
				if (fileName.indexOf(",") != -1) {
					    fileLog.addMessage(
								Log.TYPE.WARNING,
								"Commas are not desirable as part of KB object names, and will be prohibited in the next release.");
				}
				try{
					if ( f.getName().equalsIgnoreCase(TABLES_SQL_MAPPING_FILE_NAME) ) {
						processReverseSqlMappingDocument(file);
						// continue skips the build-output update at the end of this iteration.
						continue;
					} else if ( !SCUtil.getFileExtension(f).equalsIgnoreCase("sql") ) {
						//
						// other non-sql files are skipped
						continue;
					} else {
						byte[] sql = FileUtils.readFileToByteArray(file);
						if (GeneralConstants.isSqlPackageFileName(fileName) ) {
							// A failed assertion throws IllegalArgumentException, which the outer
							// catch logs as "Cannot import ReverseSql"; the package is then not
							// stored.
							Assert.isTrue(
									isPlSqlPackageWrapped(file,fileName),
									"Sql packages cannot be imported if they are not 'wrapped' by the PL/SQL 'wrap' utility.");
							// Package files get no encryption or duplicate check here; storage
							// goes straight to insertOrUpdateReverseSqlPackage.
							reverseSqlDao.insertOrUpdateReverseSqlPackage(
									new ReverseSqlPackage(fileName, sql));
							continue;
						} else {
							// This catch takes Throwable, so assertion failures and DAO errors for
							// plain SQL files are logged here and the loop goes on.
							try {
								Assert.isTrue(sql.length != 0, "Empty file");
								Assert.isTrue(
										SCUtil.isSQLFileEncrypted(file) || 
										SCUtil.isXMLFileEncrypted(file),
										"File must be encrypted");
								// The duplicate test uses the file name; an existing entry is left
								// as it is and an error is logged.
								if (reverseSqlDao.getReverseSqlReferenceByFileName(fileName) == null) {
									IdAndName inventoryReference = inventoryService.getInventoryReferenceByName(tableName);
									if ( null == inventoryReference ) {
										fileLog.addMessage(
												Log.TYPE.ERROR,
												"No corresponding inventory for Reverse SQL found: "+file.getName());
									} else {
										ReverseSql reverseSql = 
												new ReverseSql(inventoryReference.getId(),fileName, sql);
										reverseSqlDao.insertOrUpdateReverseSql(reverseSql);
									}
								} else {
									fileLog.addMessage(
											Log.TYPE.ERROR,
											"Duplicate reverse SQL: "+file.getName());
								}
							} catch (Throwable e) {
								e.printStackTrace();
								fileLog.addMessage(
										Log.TYPE.ERROR, 
										"Cannot import ReverseSql",
										e);
							}
							buildLog.updateBuildOutput();
						}
					} 
					
				} catch (Exception e){
					fileLog.addMessage(
							Log.TYPE.ERROR, 
							"Cannot import ReverseSql",
							e);
				}
				buildLog.updateBuildOutput();
			}  
		}
	}
	
	/**
	 * Reads the whole file, lowercases and trims it, and requires "package " to appear. It returns
	 * whether " wrapped" appears anywhere. For example, "create or replace package body p wrapped"
	 * gives true. A file without "package " does not give false: the failed assertion is rethrown
	 * as an Exception naming the file.
	 */
	private static boolean isPlSqlPackageWrapped(File file, String filename) throws Exception {
		// this method does a simple test - if ' wrapped' occurs anywhere in the file,
		// then it is deemed wrapped, otherwise not
		
		InputStream is = null;
		try {
			is = SCUtil.getInputStream(true, file);
			String str = IOUtils.toString(is).toLowerCase().trim();
			
			// the file must at least contain a package declaration
			Assert.isTrue(str.indexOf("package ") != -1, "This must be an encrypted package SQL file: "+filename);
			
			return str.indexOf(" wrapped") != -1;
		} catch (Throwable e) {
			e.printStackTrace();
			throw new Exception("Error checking package file for 'wrapped' status: "+filename,e);
		} finally {
			IOUtils.closeQuietly(is);
		}
	}
	
	/**
	 * Parses the mapping document. For each mapping with exactly one SQL path equal to
	 * UNREVERSIBLE, it finds the inventory by case-insensitive table name and saves it with
	 * isReversible false. Mappings with no path or several paths are ignored, as are unknown
	 * tables. Any failure is rethrown with a note about encryption.
	 */
	private void processReverseSqlMappingDocument(File file) throws Exception {
		InputStream is = null;
		try {
			is = SCUtil.getInputStream(true, file);
			MappingsDocument doc = MappingsDocument.Factory.parse(is);
			doc.getMappings();
			Mappings mappings1 = doc.getMappings();
			Mapping[] mappingArray = mappings1.getMappingArray();
			// Built once per document so each mapping's table lookup is a map access with both
			// sides lowercased.
			Map<String,Integer> lowerCaseNameToIdMap = new HashMap<String,Integer>();
			for (IdAndName idAndName:inventoryService.getInventoryReferences()) {
				lowerCaseNameToIdMap.put(idAndName.getName().toLowerCase(),idAndName.getId());
			}
			for (Mapping mapping: mappingArray) {
				String[] sqlFiles = mapping.getSqlFilePathArray(); 
				if (null == sqlFiles || sqlFiles.length == 0) {
					continue;
				}
				if (sqlFiles.length > 1) {
					continue;
				}
				if (sqlFiles[0].equalsIgnoreCase(QUERY_INVENTORY_UNREVERSIBLE)) {
					Integer id = lowerCaseNameToIdMap.get(mapping.getRscTableName().toLowerCase());
					if (id != null) {
						Inventory inventory = inventoryService.getInventoryByID(id);
						inventory.setIsReversible(false);
						// A fresh BuildLog isolates this update's messages. If the update logged
						// errors, the assertion throws, and the catch below wraps that.
						BuildLog buildLog = new BuildLog();
						inventoryService.updateDatabase(Collections.singletonList(inventory), buildLog);
						Assert.isTrue(!buildLog.hasErrors());
					}
				} 
			}
		} catch (Exception e) {
			throw new Exception("Error processing "+TABLES_SQL_MAPPING_FILE_NAME+".  Was this file unencrypted?  It is expected to be encrypted.", e);
		} finally {
			IOUtils.closeQuietly(is);
		}
	}
	
	
	
	/**
	 * Accepts only .sql and .xml files, which must be non-empty and encrypted. Package files must
	 * also be wrapped and are stored unless a package with the same file name exists. Other files
	 * become a lookup for the inventory named by the derived table name, unless a lookup for that
	 * name exists.
	 */
	@Override
	public void importDatMigrationPackages(FileItem inputItem, File inputFile,
			boolean forPatch, File buildOrImportOutputFolder, BuildLog buildLog) {
		Assert.isTrue(TransactionSynchronizationManager.isActualTransactionActive());
		
		List<File> inputFiles = 
				getControlDataFileListToImport(inputFile,
						inputItem,
						SCUtil.ControlDataType.API_SCRIPT,
						buildOrImportOutputFolder);
		
		String fileName = null;
		
		for(int i=0;i < inputFiles.size();i++) {
			File file = inputFiles.get(i);
			
			fileName = getNameFromFileItemOrFile(inputItem,file, true);
			
			File f = new File(fileName);
			if (SCUtil.getFileExtensionIndex(f) != -1) {
				buildLog.updateStatus(
						false, 
						"Importing Data Migration Packages: "+(i+1)+" / "+inputFiles.size()+" : \""+fileName+"\"");
				Log fileLog = 
						buildLog.getLog(SCUtil.ControlDataType.DATA_MIGRATION_PACKAGES,f);
				String tableName = SCUtil.getTableName(fileName);
				
				if (fileName.indexOf(",") != -1) {
					    fileLog.addMessage(
								Log.TYPE.WARNING,
								"Commas are not desirable as part of KB object names, and will be prohibited in the next release.");
				}
				try{
					if ( !SCUtil.getFileExtension(f).equalsIgnoreCase("sql") && 
							!SCUtil.getFileExtension(f).equalsIgnoreCase("xml")) {
						//
						// data migration file package type must be sql or xml file type
						continue;
					} else {
						byte[] bytes = FileUtils.readFileToByteArray(file);
						// Here the empty and encryption checks run before the package test, so
						// package files must be encrypted too.
						Assert.isTrue(bytes.length != 0, "Empty file");
						Assert.isTrue(
								SCUtil.isSQLFileEncrypted(file) || 
								SCUtil.isXMLFileEncrypted(file), "File must be encrypted");

						if (GeneralConstants.isSqlPackageFileName(fileName) ) {
							Assert.isTrue(
									isPlSqlPackageWrapped(file,fileName),
									"Sql packages cannot be imported if they are not 'wrapped' by the PL/SQL 'wrap' utility.");
							if(dataMigrationPackageDao.
									getDataMigrationPackageReferenceByFileName(fileName) == null) {
								dataMigrationPackageDao.
								insertOrUpdateDataMigrationPackage(fileName, bytes);
							} else {
								fileLog.addMessage(
										Log.TYPE.ERROR, 
										"Duplicate data migration package");
							} 
						} else {
							// Lookups are checked for duplicates by table name, not by file name.
							if(dataMigrationPackageDao.
									getDataMigrationPackageLookupReferenceByName(tableName) == null) {
								IdAndName inventoryReference = 
										inventoryService.getInventoryReferenceByName(tableName);
								if ( null == inventoryReference ) {
									fileLog.addMessage(
											Log.TYPE.ERROR, 
											"No corresponding inventory found");
								} else {
									dataMigrationPackageDao.
									insertOrUpdateDataMigrationPackageLookup(
											new DataMigrationPackageLookup(inventoryReference, bytes));
								}
							} else {
								fileLog.addMessage(
										Log.TYPE.ERROR, 
										"Duplicate data migration lookup");
							}
						}

						buildLog.updateBuildOutput();
					}
				} catch (Exception e){
					fileLog.addMessage(
							Log.TYPE.ERROR, 
							"Cannot import Data Migration Package/Lookup",
							e);
				}
				buildLog.updateBuildOutput();
			}  
		}		
	}
	
	/**
	 * Same shape as the data migration import: only non-empty, encrypted .sql or .xml files are
	 * accepted, and package files must be wrapped. Packages are written without a duplicate check.
	 * Lookups are refused when one already exists for the table name.
	 */
	@Override
	public void importValidateRules(FileItem inputItem, File inputFile,
			boolean forPatch, File buildOrImportOutputFolder, BuildLog buildLog) {
		
		Assert.isTrue(TransactionSynchronizationManager.isActualTransactionActive());
		
		List<File> inputFiles = 
				getControlDataFileListToImport(inputFile,
						inputItem,
						SCUtil.ControlDataType.API_SCRIPT,
						buildOrImportOutputFolder);
		
		String fileName = null;
		
		for(int i=0;i < inputFiles.size();i++) {
			File file = inputFiles.get(i);
			
			fileName = getNameFromFileItemOrFile(inputItem,file, true);
			
			File f = new File(fileName);
			if (SCUtil.getFileExtensionIndex(f) != -1) {
				buildLog.updateStatus(
						false, 
						"Importing Validate Rules Packages/Lookups: "+(i+1)+" / "+inputFiles.size()+" : \""+fileName+"\"");
				Log fileLog = 
						buildLog.getLog(SCUtil.ControlDataType.VALIDATE_RULES,f);
				String tableName = SCUtil.getTableName(fileName);
				
				if (fileName.indexOf(",") != -1) {
					    fileLog.addMessage(
								Log.TYPE.WARNING,
								"Commas are not desirable as part of KB object names, and will be prohibited in the next release.");
				}
				try{
					if (  !SCUtil.getFileExtension(f).equalsIgnoreCase("sql") && 
							!SCUtil.getFileExtension(f).equalsIgnoreCase("xml") ) {
						//
						// validate rules files must be of sql or xml file type
						continue;
					} else {
						byte[] bytes = FileUtils.readFileToByteArray(file);
						Assert.isTrue(bytes.length != 0, "Empty file");
						Assert.isTrue(
								SCUtil.isSQLFileEncrypted(file) ||
								SCUtil.isXMLFileEncrypted(file), "File must be encrypted");
						if (GeneralConstants.isSqlPackageFileName(fileName) ) {
							Assert.isTrue(
									isPlSqlPackageWrapped(file,fileName),
									"Sql packages cannot be imported if they are not 'wrapped' by the PL/SQL 'wrap' utility.");
							
							// No existence check comes before this call, unlike the lookup branch
							// below.
							validateRulesDao.insertOrUpdateValidateRulesPackage(fileName, bytes);
							
						} else {
							if(validateRulesDao.
									getValidateRulesLookupReferenceByName(tableName) == null) {
								IdAndName inventoryReference = 
										inventoryService.getInventoryReferenceByName(tableName);
								if ( null == inventoryReference ) {
									fileLog.addMessage(
											Log.TYPE.ERROR, 
											"No corresponding inventory found");
								} else {
									validateRulesDao.
									insertOrUpdateValidateRulesLookup(
											new ValidateRulesLookup(inventoryReference, bytes));
								}
							} else {
								fileLog.addMessage(
										Log.TYPE.ERROR, 
										"Duplicate lookup");
							}
						}
						buildLog.updateBuildOutput();
					}
				} catch (Exception e){
					fileLog.addMessage(
							Log.TYPE.ERROR, 
							"Cannot import Package/Lookup",
							e);
				}
				buildLog.updateBuildOutput();
			}  
		}	
		
	}
	
	/**
	 * Parses every file that has an extension as a profile, keeps only the .xml ones, and imports
	 * them in one batch. A batch failure goes to the PROFILE log's addMessageAndThrowException.
	 */
	public void importProfiles(FileItem item, File file, boolean forPatch, File buildOrImportOutputFolder, BuildLog buildLog) throws Exception {
		Assert.isTrue(TransactionSynchronizationManager.isActualTransactionActive());

		List<Profile> profiles = new ArrayList<Profile>();
		List<File> profileFiles = 
				getControlDataFileListToImport(file,
						item,
						SCUtil.ControlDataType.PROFILE,
						buildOrImportOutputFolder);
		
		String fileName = null;
		InputStream fileStream = null;
		
		for(int i=0;i < profileFiles.size();i++) {
			File profileFile = profileFiles.get(i);
			
			fileName = getNameFromFileItemOrFile(item,profileFile, true);
			
			File f = new File(fileName);
			if (SCUtil.getFileExtensionIndex(f) != -1) {
				buildLog.updateStatus(
						false, 
						"Importing profile: "+(i+1)+" / "+profileFiles.size()+" : \""+fileName+"\"");
				Log fileLog = 
						buildLog.getLog(SCUtil.ControlDataType.PROFILE,f);
				if (fileName.indexOf(",") != -1) {
					    fileLog.addMessage(
								Log.TYPE.WARNING,
								"Commas are not desirable as part of KB object names, and will be prohibited in the next release.");
				}
				try{
					ProfileParser sp = new ProfileParser();
					fileStream = SCUtil.getInputStream(false, profileFile);
					// As with API scripts, parsing comes before the .xml check, so non-XML files
					// that fail to parse are logged as errors.
					Profile profile = sp.parseXML(fileStream);
					if (SCUtil.getFileExtension(f).equalsIgnoreCase("xml")) {
						profiles.add(profile);
						checkForIllegalFileName(SCUtil.ControlDataType.PROFILE, profile.getName(), f, fileLog);
					}
				}catch(Exception e){
					fileLog.addMessage(
							Log.TYPE.ERROR, 
							"Cannot import profile",
							e);
				}finally{
					IOUtils.closeQuietly(fileStream);
				}
				buildLog.updateBuildOutput();
			}
 			
		}
		
		if (!profiles.isEmpty()) {
			try {
				profileDao.importProfiles(profiles, buildLog);
			} catch (Exception ex) {
				buildLog
						.getGenericLogForControlDataType(SCUtil.ControlDataType.PROFILE)
						.addMessageAndThrowException(
								Log.TYPE.ERROR, "Error importing profiles", ex);
			}
		}
	}
	
	/**
	 * Parses only .xml files as scenarios and imports them in one batch; a batch failure is
	 * printed and then goes to the SCENARIO log's addMessageAndThrowException.
	 */
	public void importScenarios(FileItem item, File file, boolean forPatch, File buildOrImportOutputFolder,BuildLog buildLog) throws Exception {
		Assert.isTrue(TransactionSynchronizationManager.isActualTransactionActive());

		List<Scenario> scenarios = new ArrayList<Scenario>();
		List<File> scenarioFiles = 
				getControlDataFileListToImport(file,
						item,
						SCUtil.ControlDataType.SCENARIO,
						buildOrImportOutputFolder);
		
		String fileName = null;
		InputStream fileStream = null;
		
		for(int i=0;i < scenarioFiles.size();i++) {
			File scenarioFile = scenarioFiles.get(i);
			
			fileName = getNameFromFileItemOrFile(item,scenarioFile, true);
			
			File f = new File(fileName);
			
			if (SCUtil.getFileExtensionIndex(f) != -1) {
				buildLog.updateStatus(
						false, 
						"Importing scenario: "+(i+1)+" / "+scenarioFiles.size()+" : \""+fileName+"\"");
				Log fileLog = 
						buildLog.getLog(SCUtil.ControlDataType.SCENARIO,f);
				if (fileName.indexOf(",") != -1) {
					    fileLog.addMessage(
								Log.TYPE.WARNING,
								"Commas are not desirable as part of KB object names, and will be prohibited in the next release.");
				}
				try{
					fileStream = SCUtil.getInputStream(false, scenarioFile);
					ScenarioParser sp = new ScenarioParser();
					// Unlike profiles, the parse happens inside the .xml check, so other files are
					// opened and closed without being parsed.
					if (SCUtil.getFileExtension(f).equalsIgnoreCase("xml")) {
						Scenario scenario = sp.parseXML(fileStream);
						scenarios.add(scenario);
						checkForIllegalFileName(SCUtil.ControlDataType.SCENARIO, scenario.getName(), f, fileLog);
					}
				}catch(Exception e){
					e.printStackTrace();
					fileLog.addMessage(
							Log.TYPE.ERROR, 
							"Cannot import scenario",
							e);
				}finally{
					IOUtils.closeQuietly(fileStream);
				}
				buildLog.updateBuildOutput();
			}
 			
		}
		
		if (!scenarios.isEmpty()) {
			try {
				scenarioDao.importScenarios(scenarios, buildLog);
			} catch (Exception ex) {
				ex.printStackTrace();
				buildLog
						.getGenericLogForControlDataType(SCUtil.ControlDataType.SCENARIO)
						.addMessageAndThrowException(
								Log.TYPE.ERROR, "Error importing scenarios", ex);
			}
		}
	}
	
	/**
	 * Imports each .xml script immediately instead of in a batch. With terminateOnErrorsOrWarnings
	 * set, any error or warning in the script's log, including the comma and file name warnings,
	 * throws an Error. Because Error is not an Exception, neither catch below stops it and it
	 * leaves the method. For example, "a,b.xml" gets the comma warning and ends the import.
	 */
	public void importScripts(FileItem item, File file, boolean forPatch, File buildOrImportOutputFolder,BuildLog buildLog, boolean terminateOnErrorsOrWarnings) throws Exception {
		Assert.isTrue(TransactionSynchronizationManager.isActualTransactionActive());
		
		List<File> scriptFiles = 
				getControlDataFileListToImport(file,
						item,
						SCUtil.ControlDataType.SCRIPT,
						buildOrImportOutputFolder);

		String fileName = null;
		InputStream fileStream = null;
		
		try {
			for(int i=0;i < scriptFiles.size();i++) {
				File scriptFile = scriptFiles.get(i);
				
				fileName = getNameFromFileItemOrFile(item,scriptFile, true);
				
				File f = new File(fileName);
				if (SCUtil.getFileExtensionIndex(new File(fileName)) != -1) {
					buildLog.updateStatus(
							false, 
							"Importing script: "+(i+1)+" / "+scriptFiles.size()+" : \""+fileName+"\"");
					Log fileLog =
							buildLog.getLog(SCUtil.ControlDataType.SCRIPT,f);
					if (fileName.indexOf(",") != -1) {
						    fileLog.addMessage(
									Log.TYPE.WARNING,
									"Commas are not desirable as part of KB object names, and will be prohibited in the next release.");
					}
					try{
						fileStream = SCUtil.getInputStream(false, scriptFile);
						if (SCUtil.getFileExtension(f).equalsIgnoreCase("xml")) {
							ScriptParser sp = new ScriptParser();
							OldScript os = sp.parseXML(fileStream);
							// Looks up the id stored for this script's name and passes it with the
							// parsed script; the id the DAO returns is then set on the object.
							Integer oldID = scriptDao.getScriptId(os.getName());
							Integer newID = scriptDao.importScriptFromScript(os, oldID, fileLog);
							os.setID(newID);
							checkForIllegalFileName(SCUtil.ControlDataType.SCRIPT, os.getName(), f, fileLog);
							if (terminateOnErrorsOrWarnings && (fileLog.hasErrors() || fileLog.hasWarnings()))
								throw new Error("Invalid Script:  log reports: "+buildLog.toString());
						}
					}catch(Exception e){
						e.printStackTrace();
						fileLog.addMessage(
								Log.TYPE.ERROR, 
								"Cannot import script",
								e);
					}finally{
						IOUtils.closeQuietly(fileStream);
					}
					buildLog.updateBuildOutput();
					
				}
	 			
			}
		} catch (Exception e) {
			throw e;
		}
		
	}
	
	
	/**
	 * Both arguments null always throws; both non-null throws unless allowNotNullForBoth is true.
	 * These are Errors, so the callers' catch (Exception) blocks do not catch them.
	 */
	private void verifyFileItemAndFile(FileItem item, File file,
			boolean allowNotNullForBoth) {
		if (item==null && file==null){
			throw new Error("FileItem object and File object are both null.");
		}
		if ((file!=null && item!=null) && !allowNotNullForBoth){
			throw new Error("FileItem object and File object cannot be not null at the same time.");
		}
	}

	
}
