/*
 * Imports one uploaded data file, or every data file inside an uploaded archive, into inventory
 * tables. Each file is tracked in its own Properties object under an integer key. importData first
 * checks the user's label permissions and gathers the files. It can then load an optional
 * data-migration.xml that renames or drops tables. It runs one DataImporter per file in ascending
 * key order. Status changes go into the current file's Properties through the synchronized
 * updateStatus. writeStatus renders every file as an HTML table in the request folder, so progress
 * can be read while the job runs. Static helpers map and check migration names.
 */
package com.pritetec.configurator.importdata;

import com.zenrilin.configurator.dataMigration0000.DataMigration;
import com.zenrilin.configurator.dataMigration0000.DataMigrationDocument;
import com.zenrilin.configurator.dataMigration0000.Field;
import com.zenrilin.configurator.dataMigration0000.Inventory;
import com.zenrilin.configurator.dataMigration0000.Navigation;
import com.pritetec.configurator.dao.MiscDao;
import com.pritetec.configurator.dao.SystemGenerationHistoryDao;
import com.pritetec.configurator.dao.util.DaoUtil;
import com.pritetec.configurator.domain.IdAndName;
import com.pritetec.configurator.domain.UserFilterPermissions;
import com.pritetec.configurator.scenario.allpending.PendingJob;
import com.pritetec.configurator.service.BusinessRulesService;
import com.pritetec.configurator.service.DataService;
import com.pritetec.configurator.service.InventoryService;
import com.pritetec.configurator.service.NavigationService;
import com.pritetec.configurator.service.ParameterService;
import com.pritetec.configurator.utility.BuildLog;
import com.pritetec.configurator.utility.CurrentProjectContextHolder;
import com.pritetec.configurator.utility.FileType;
import com.pritetec.configurator.utility.Log;
import com.pritetec.configurator.utility.SCUtil;
import com.pritetec.configurator.utility.SpringUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.springframework.util.Assert;

/**
 * Holds one job's options and the shared per-file status; each DataImporter is handed this
 * instance and reports back through updateStatus.
 */
public class ThreadXlsZIPImport
{

	/**
	 * The keys below are property names inside each file's Properties; writeStatus reads them to
	 * build a row.
	 */
	private static final String IMPORT_FILE_NAME = "FILE_NAME";

	public static final String IMPORT_RESULTS = "IMPORT_RESULTS";

	public static final String IMPORT_STATUS = "IMPORT_STATUS"; // status after the import from the file

	public static final String IMPORT_IMPORTED_RECORDS = "IMPORT_IMPORTED_RECORDS"; // actual imported records

	public static final String IMPORT_TOTAL_RECORDS = "IMPORT_TOTAL_RECORDS"; // number of records read from the file

	public static final String IMPORT_START_TIME_MS = "IMPORT_START_TIME_MS"; // in ms since epoch

	public static final String IMPORT_STOP_TIME_MS = "IMPORT_STOP_TIME_MS"; // in ms since epoch

	public static final String IMPORT_MESSAGE = "IMPORT_MESSAGE";

	public static final String IMPORT_KEY = "IMPORT_KEY"; // hash key for the imports

	public static final String IMPORT_TABLE_NAME = "IMPORT_TABLE_NAME";

	public static final String IMPORT_FINAL_TABLE_NAME = "IMPORT_FINAL_TABLE_NAME";

	/**
	 * Set from getTableId, so it holds either the numeric suffix of the file name or an empty
	 * string.
	 */
	private static final String IMPORT_TABLE_ID = "IMPORT_TABLE_ID";

	public static final String DB_TABLE_ID = "DB_TABLE_ID";

	/**
	 * Name of the file's copy inside requestFileLocation, with spaces turned into '-' and the key
	 * index appended.
	 */
	private static final String PHYSICAL_FILE_NAME = "PHYSICAL_FILE_NAME";

	/**
	 * writeStatus compares FAILED and SUCCESS ignoring case to pick the colour of the status cell.
	 */
	private static final String FAILED = "Failed";

	public static final String SUCCESS = "Success";

	public static final String PENDING = "Pending";

	public static final String IN_PROGRESS = "In Progress";

	/**
	 * Used as both status and message when the migration document marks a file's table as deleted.
	 */
	private static final String SKIPPED = "SKIPPED";

	/**
	 * Rewritten from scratch on every writeStatus call, so it always shows the full current table.
	 */
	public static final String TEMP_STATUS_IMPORT_FILE = "tempStatusImportFile.txt";

	/**
	 * Holds only the latest text from writeToTempStatusFile, which overwrites it each time.
	 */
	public static final String TEMP_CURRENT_TASK_FILE = "tempCurrentTaskFile.txt";

	/**
	 * Maps keys 1..n to per-file Properties; it stays null until importData fills it, and
	 * writeStatus and updateStatus depend on it being filled.
	 */
	private Map<Integer, Properties> dataFiles;

	/**
	 * The three removal flags go to each DataImporter unchanged, except for tables fed by several
	 * files, where importData passes false instead.
	 */
	private final boolean isRemoveData;

	private final boolean isRemoveDataByUser;

	private final boolean isRemoveDataByFile;

	private final boolean isLabelSub;

	private final boolean isLabelSubAll;

	private final boolean isLabelSubBlank;

	/**
	 * Checked against the user's filter permissions and validated by SCUtil when label
	 * substitution or removal by user is requested.
	 */
	private final String label;

	private final String requestFileName;

	/**
	 * Chooses between unpacking an archive and copying a single file in extractDataFiles.
	 */
	private final boolean isCompressedFile;

	private final File requestFileLocation;

	protected DataService dataService = null;

	protected InventoryService inventoryService = null;

	protected NavigationService navigationService = null;

	protected SystemGenerationHistoryDao systemGenerationHistoryDao = null;

	protected MiscDao miscDao = null;

	private static final String MAC_OSX_FOLDER_NAME = "__MACOSX";

	/**
	 * Reads ten positional string parameters in a fixed order; the list must hold at least that
	 * many entries, or get throws.
	 */
	public ThreadXlsZIPImport(List<String> params,
			DataService dataService, InventoryService inventoryService,
			NavigationService navigationService,
			MiscDao miscDao, SystemGenerationHistoryDao systemGenerationHistoryDao)
	{

		// Advanced after every read, so reordering the reads below changes which parameter lands
		// in which field.
		int index = 0;

		String param = params.get(index++); // isRemoveData

		// Boolean.valueOf(String) gives true only for "true" in any letter case; null or any other
		// text gives false.
		this.isRemoveData = Boolean.valueOf(param);

		param = params.get(index++); // isRemoveDataByUser
		this.isRemoveDataByUser = Boolean.valueOf(param);

		param = params.get(index++); // isRemoveDataByFile
		this.isRemoveDataByFile = Boolean.valueOf(param);

		param = params.get(index++); // isLabelSub
		this.isLabelSub = Boolean.valueOf(param);

		param = params.get(index++); // isLabelSubAll
		this.isLabelSubAll = Boolean.valueOf(param);

		param = params.get(index++); // isLabelSubBlank
		this.isLabelSubBlank = Boolean.valueOf(param);

		this.label = params.get(index++); // label
		this.requestFileName = params.get(index++); // requestFileName

		param = params.get(index++); // isCompressedFile

		this.isCompressedFile = Boolean.valueOf(param);

		// Checked through SCUtil as soon as it is built, before any service is stored.
		this.requestFileLocation = new File(params.get(index++)); // requestFileLocation

		SCUtil.throwExceptionIfFileDoesNotExistOrIsNotDirectory(requestFileLocation);

		this.dataService = dataService;
		this.inventoryService = inventoryService;
		this.navigationService = navigationService;
		this.miscDao = miscDao;
		this.systemGenerationHistoryDao = systemGenerationHistoryDao;
	}

	/**
	 * Picks the extractor; both return keys starting at 1 with a Properties entry per file.
	 */
	private Map<Integer, Properties> extractDataFiles() throws Exception
	{

		if (isCompressedFile)
		{
			return extractDataFilesFromCompressedFile();
		}
		else
		{
			return extractDataFilesFromSingleFile();
		}

	}

	/**
	 * Opens the uploaded file and copies it next to itself under a physical name. For example, "My
	 * Table-12.xlsx" becomes "My-Table-12.xlsx1". Returns a one-entry map under key 1. Only a
	 * failure to open throws; a failure while copying is recorded as FAILED in the entry instead.
	 */
	private Map<Integer, Properties> extractDataFilesFromSingleFile()
			throws Exception
	{

		Map<Integer, Properties> result = new HashMap<Integer, Properties>();

		File inputFile = new File(requestFileLocation, requestFileName);

		InputStream inputStream = null;

		OutputStream outputStream = null;

		try
		{
			inputStream = new FileInputStream(inputFile);
		}
		catch (Exception e)
		{
			// A file that cannot be opened is reported as an expired job, keeping the cause both
			// in the text and as the chained exception.
			throw new Exception(
					"Unable to process this job, it has expired (old jobs are periodically removed from the system), try again. Message: "
							+ e.getMessage(), e);
		}

		String fileName = requestFileName;
		String tableName = SCUtil.getTableName(fileName);
		// For "Orders-42.xlsx" this gives "42"; for "Orders.xlsx" it gives "".
		String tableId = getTableId(fileName);

		int keyIndex = 1;
		Integer key = new Integer(keyIndex);
		String physicalFileName = fileName.replaceAll(" ", "-") + keyIndex;

		Properties properties = new Properties();
		properties.setProperty(IMPORT_KEY, String.valueOf(key));
		properties.setProperty(PHYSICAL_FILE_NAME, physicalFileName);
		properties.setProperty(IMPORT_FILE_NAME, fileName);
		properties.setProperty(IMPORT_TABLE_NAME, tableName);
		properties.setProperty(IMPORT_TABLE_ID, tableId);
		try
		{
			// Copy the uploaded file to the request location, appending a number to the file name
			File file = new File(requestFileLocation + File.separator
					+ physicalFileName);
			outputStream = new FileOutputStream(file);
			IOUtils.copy(inputStream, outputStream);
			// Only a complete copy marks the file PENDING, which writeStatus shows with the
			// waiting message and the 'next' anchor.
			properties.setProperty(IMPORT_STATUS, PENDING);
			properties.setProperty(IMPORT_MESSAGE, "Waiting for upload...");

		}
		catch (Exception e)
		{
			properties.setProperty(IMPORT_STATUS, FAILED);
			// The message is escaped because it is printed directly into the HTML status table.
			properties.setProperty(IMPORT_MESSAGE, escapeHtml(e.getMessage()));
		}
		finally
		{
			IOUtils.closeQuietly(inputStream);
			IOUtils.closeQuietly(outputStream);
		}
		result.put(key, properties);

		return result;
	}

	/**
	 * Unpacks the archive into its own folder and lists every file there, recursively, whose
	 * extension is a known FileType. It drops summary, migration and Mac OS X metadata entries.
	 * Each remaining file is moved into requestFileLocation under a flattened name with its index
	 * appended. Keys follow the order of the listing.
	 */
	private Map<Integer, Properties> extractDataFilesFromCompressedFile()
			throws Exception
	{

		Map<Integer, Properties> result = new HashMap<Integer, Properties>();

		File compressedFile = new File(requestFileLocation, requestFileName);

		// Spring's Assert.isTrue throws IllegalArgumentException with this text when the archive
		// is missing.
		Assert.isTrue(compressedFile.exists(),
				"The data file has not been uploaded to the server");

		SCUtil.decompressFile(compressedFile, compressedFile.getParentFile());

		// Recursion is on, so files in nested folders of the archive are picked up too.
		Collection<File> filesTemp = FileUtils.listFiles(
				compressedFile.getParentFile(), FileType.getAllLowerCase(),
				true);

		Collection<File> files = new ArrayList<File>();

		for (File file : filesTemp)
		{
			List<String> pathElements = SCUtil.getPathElements(file);
			// data-migration.xml is left in place here because importData later reads it from
			// requestFileLocation.
			if (SCUtil.getFileNameWithoutExtension(file).equals(
					"TableRecordCountSummary")
					|| file.getName().equals(
							"data-migration.xml")
					|| pathElements.contains(MAC_OSX_FOLDER_NAME))
			{
				// Skip the record count summary, the data migration file and Mac OS X metadata folders
				continue;
			}

			files.add(file);
		}

		Integer key = null;
		int keyIndex = 1;
		for (File f : files)
		{
			Properties properties = new Properties();
			// keyIndex grows only for kept files, so keys are contiguous from 1.
			key = new Integer(keyIndex);

			// Slashes in the file name are replaced so that no folder structure is created
			String physicalFileName = f.getName().replaceAll(" ", "-")
					.replaceAll("\\\\", "-").replaceAll("/", "-")
					+ keyIndex;
			// The file is moved, not copied, so it no longer sits in its unpacked folder
			// afterwards.
			FileUtils.moveFile(f, new File(requestFileLocation,
					physicalFileName));

			properties.setProperty(IMPORT_KEY, String.valueOf(key));
			properties.setProperty(PHYSICAL_FILE_NAME, physicalFileName);
			// The original name, not the physical one, is kept for display and for working out the
			// table name.
			properties.setProperty(IMPORT_FILE_NAME,
					SCUtil.removeForeAndBackSlashesFromFileName(f.getName()));
			properties.setProperty(IMPORT_TABLE_NAME,
					SCUtil.removeForeAndBackSlashesFromFileName(SCUtil.getTableName(f.getName())));
			properties.setProperty(IMPORT_TABLE_ID, getTableId(f.getName()));
			properties.setProperty(IMPORT_STATUS, PENDING);
			properties.setProperty(IMPORT_MESSAGE, "Waiting for upload...");

			result.put(key, properties);
			keyIndex++;
		}

		return result;
	}

	/**
	 * Returns the text between the last '-' and the last '.', trimmed, if it parses as an integer;
	 * otherwise "". For example, "Orders-42.xlsx" gives "42" and "Orders-draft.xlsx" gives "".
	 * When the last '.' comes before the last '-', as in "a.b-c", substring throws and the catch
	 * returns "".
	 */
	private String getTableId(String fileName)
	{
		int tableNameIndex = fileName
				.lastIndexOf("-");
		if (tableNameIndex == -1)
		{
			return "";
		}
		int extensionFileTypeIndex = fileName.lastIndexOf(".");
		if (extensionFileTypeIndex == -1)
		{
			return "";
		}
		try
		{
			String tableId = fileName.substring(tableNameIndex + 1,
					extensionFileTypeIndex).trim();
			// The parse only validates; the trimmed text, not the parsed number, is returned.
			Integer.valueOf(tableId);
			return tableId;
		}
		catch (Exception e)
		{
			return "";
		}
	}

	/**
	 * Groups the physical files of this job by proposed table name, so importData can spot tables
	 * fed by more than one file.
	 */
	private Map<String, Set<DataImporter.FileAndFileType>> importTableNameToPhysicalFileNameSet = null;

	/**
	 * Built from every entry in dataFiles, so it must run after extractDataFiles.
	 */
	private void generateImportTableNameToPhysicalFileNameSet()
	{
		importTableNameToPhysicalFileNameSet = new HashMap<String, Set<DataImporter.FileAndFileType>>();
		for (Properties properties : dataFiles.values())
		{
			String importTableName = properties.getProperty(IMPORT_TABLE_NAME);
			Set<DataImporter.FileAndFileType> physicalFiles = importTableNameToPhysicalFileNameSet
					.get(importTableName);
			if (null == physicalFiles)
			{
				physicalFiles = new HashSet<DataImporter.FileAndFileType>();
				importTableNameToPhysicalFileNameSet.put(importTableName,
						physicalFiles);
			}
			String originalImportFileName = properties.getProperty(IMPORT_FILE_NAME);
			// The original file's extension, upper-cased, must name a FileType constant, because
			// valueOf throws for any other text.
			FileType fileType = FileType.valueOf(SCUtil.getFileExtension(
					originalImportFileName).toUpperCase());
			File file = new File(requestFileLocation,
					properties.getProperty(PHYSICAL_FILE_NAME));
			physicalFiles.add(new DataImporter.FileAndFileType(file, fileType));
		}
	}

	/**
	 * Target of updateStatus; importData points it at the file being processed, then at the
	 * business-rules table's entry for its warnings.
	 */
	private Properties currentFileProperties = null;

	/**
	 * Runs the whole job and returns false only when the job is found cancelled between files.
	 * Each file's failure is caught and recorded on that file's row, so later files still import.
	 * When at least one file is imported, business-rule labels are post-processed. A statistics
	 * job is queued after large imports.
	 */
	public boolean importData()
	{
		try
		{
			final Map<String, UserFilterPermissions> permissions = dataService
					.getFilterPermissionsForCurrentUser();
			// && binds tighter than ||, so this reads (isRemoveData && isRemoveDataByUser) ||
			// isLabelSub.
			if (isRemoveData && isRemoveDataByUser || isLabelSub)
			{
				dataService.checkFilterPermissions(label, permissions);
			}

			if (isLabelSub || isRemoveDataByUser && isRemoveData)
			{
				SCUtil.validateLabel(label);
			}

			dataFiles = extractDataFiles();
			// The first status write lists every extracted file before any import starts.
			writeStatus();

			inventoryService.setAllTablesInfo(dataFiles);

			// A TreeMap gives ascending keys, so files import in the order they were numbered.
			Map<Integer, Properties> sortedMap = new TreeMap<Integer, Properties>(
					dataFiles);
			File dataMigrationFile = new File(requestFileLocation,
					"data-migration.xml");
			DataMigration dataMigration = null;
			// Without a migration file, dataMigration stays null and every migration helper
			// returns names unchanged.
			if (dataMigrationFile.exists() && dataMigrationFile.isFile())
			{
				dataMigration = parseDataMigrationXML(dataMigrationFile)
						.getDataMigration();
			}

			BuildLog dataImportLog = new BuildLog(new File(
					SCUtil.generateTempFolderName(
							CurrentProjectContextHolder.getProjectId().intValue(),
							CurrentProjectContextHolder.getHistorySequence()
									.intValue())));

			// Both maps are keyed by inventory id, so a later file for the same table replaces an
			// earlier file's entry.
			Map<Integer, Properties> allProcessedTableIdsToPropertiesMap = new HashMap<Integer, Properties>();

			Map<Integer, Set<String>> allProcessedTableIdsToLabelsMap = new HashMap<Integer, Set<String>>();

			generateImportTableNameToPhysicalFileNameSet();

			Set<String> multiFileTablesThatHaveAlreadyHadDataCleared = new HashSet<String>();

			int totalRecordCount = 0;

			Iterator<Integer> iterator = sortedMap.keySet().iterator();
			while (iterator.hasNext())
			{
				// Cancellation is checked before each file, so the file in progress finishes and
				// the remaining rows keep their pending status.
				if (systemGenerationHistoryDao.isJobCancelled(CurrentProjectContextHolder.getHistorySequence()))
				{
					return false;
				}

				Integer key = iterator.next();
				DataImporter dataImporter = null;
				InputStream inputStream1 = null;
				InputStream inputStream2 = null;

				try
				{
					currentFileProperties = dataFiles.get(key);
					String fileName = currentFileProperties
							.getProperty(IMPORT_FILE_NAME);
					File originalImportFile = new File(fileName);
					String physicalFileName = currentFileProperties
							.getProperty(PHYSICAL_FILE_NAME);
					File file = new File(requestFileLocation,
							physicalFileName);

					String fileExtension = SCUtil
							.getFileExtension(originalImportFile);
					// A file whose extension is not a known type is skipped with no status change.
					if (!Arrays.asList(FileType.getAllLowerCase()).contains(
							fileExtension.toLowerCase()))
					{
						continue;
					}

					String proposedTableName = currentFileProperties
							.getProperty(IMPORT_TABLE_NAME);

					// Assert.isTrue without a message throws IllegalArgumentException when no
					// table name was recorded.
					Assert.isTrue(proposedTableName != null);

					String actualTableName = getDataMigratedTableName(
							dataMigration, proposedTableName);
					// null means the migration document marks this table as deleted, so the file
					// is skipped and its row says SKIPPED.
					if (actualTableName == null)
					{

						updateStatus(IMPORT_STATUS, SKIPPED, false);
						updateStatus(IMPORT_MESSAGE, SKIPPED, true);
						continue;
					}

					currentFileProperties.put(IMPORT_FINAL_TABLE_NAME,
							actualTableName);

					// Local copies let the multi-file case switch removal off for this file
					// without touching the job-wide flags.
					boolean updatedIsRemoveData = isRemoveData;
					boolean updatedIsRemoveDataByUser = isRemoveDataByUser;
					boolean updatedIsRemoveDataByFile = isRemoveDataByFile;

					Set<DataImporter.FileAndFileType> allPhysicalFilesWithTheSameImportTableName = importTableNameToPhysicalFileNameSet
							.get(proposedTableName);

					// The shared set of cleared tables travels with the call, so the clearing
					// helper can see which tables it has already handled.
					if (allPhysicalFilesWithTheSameImportTableName.size() > 1)
					{
						// When several files map to the same table, the data is cleared once for the
						// whole table, so the per-file removal is switched off.
						updatedIsRemoveData = false;
						updatedIsRemoveDataByUser = false;
						updatedIsRemoveDataByFile = false;
						DataImporter.clearMultiFileDataAccordingToCurrentState(proposedTableName, actualTableName,
								isLabelSub,
								isLabelSubBlank, isLabelSubAll, isRemoveData,
								isRemoveDataByUser, isRemoveDataByFile, label,
								this, permissions, dataService,
								inventoryService, navigationService, miscDao,
								dataImportLog, dataMigration,
								allPhysicalFilesWithTheSameImportTableName,
								multiFileTablesThatHaveAlreadyHadDataCleared);
					}

					// The id is looked up by the final, migrated table name and used for the link
					// and for the result maps.
					Integer tableId = SpringUtil.getBean(
							InventoryService.class).getInventoryId(
							actualTableName, false);

					writeToTempStatusFile("Importing '" + physicalFileName + "'");

					// Two separate streams on the same physical file are handed to the importer;
					// both are closed in the finally block.
					inputStream1 = new FileInputStream(file);
					inputStream2 = new FileInputStream(file);

					dataImporter = DataImporter.createDataImporter(
							inputStream1,
							inputStream2,
							proposedTableName,
							actualTableName,
							isLabelSub,
							isLabelSubBlank,
							isLabelSubAll,
							updatedIsRemoveData,
							updatedIsRemoveDataByUser,
							updatedIsRemoveDataByFile,
							label,
							this,
							permissions,
							dataService,
							inventoryService,
							navigationService,
							miscDao,
							dataImportLog,
							dataMigration,
							FileType.getFileType(originalImportFile));
					// Status is written after init, after processData and after shutdown, so the
					// table reflects each stage.
					dataImporter.init();

					writeStatus();

					// processData returns this file's record count, which is summed to decide on
					// the statistics job.
					totalRecordCount += dataImporter.processData();
					writeStatus();
					dataImporter.shutDownAndWaitForCompletion();
					writeStatus();

					Log importLog = dataImportLog.getLog(SCUtil.ControlDataType.DATA,
							actualTableName);
					// Replaces the file's message with its warnings, if any, and a link to the
					// table.
					outputPerFileImportWarnings(importLog, tableId);
					allProcessedTableIdsToPropertiesMap.put(tableId,
							currentFileProperties);

					allProcessedTableIdsToLabelsMap.put(tableId,
							dataImporter.getLabelsUsedForImport());

					updateStatus(IMPORT_STATUS, SUCCESS, true);
				}
				catch (Throwable e)
				{
					e.printStackTrace();
					updateStatus(IMPORT_STATUS, FAILED, false);
					updateStatus(IMPORT_MESSAGE,
							escapeHtml(SCUtil.getAllThrowableMessages(e)), true);
				}
				finally
				{
					// Makes sure the importer is shut down even when a step above threw.
					if (null != dataImporter)
					{
						dataImporter.shutDownAndWaitForCompletion();
					}
					IOUtils.closeQuietly(inputStream1);
					IOUtils.closeQuietly(inputStream2);
				}
			}
			writeStatus();

			// The business-rules table is named by a parameter; it gets extra processing only if
			// this job imported it.
			String breTableName = SpringUtil.getBean(ParameterService.class)
					.getParameterValueMap().get(ParameterService.Parameter.TABLE_BR);
			IdAndName breReference = inventoryService
					.getInventoryReferenceByName(breTableName);
			if (breReference != null
					&& allProcessedTableIdsToPropertiesMap
							.containsKey(breReference.getId()))
			{
				Log importLog = dataImportLog.getLog(SCUtil.ControlDataType.DATA,
						breTableName);

				// These are the labels the business-rules table's importer reported, as recorded
				// in the labels map.
				Collection<String> labels = allProcessedTableIdsToLabelsMap
						.get(breReference.getId());

				SpringUtil.getBean(BusinessRulesService.class)
						.convertNaMapperToBlank(labels, importLog);

				if (importLog.hasWarnings())
				{

					Properties properties = allProcessedTableIdsToPropertiesMap
							.get(breReference.getId());
					// Re-pointing currentFileProperties makes the warning message land on the
					// business-rules table's own row.
					currentFileProperties = properties;
					outputPerFileImportWarnings(importLog, breReference.getId());
				}
			}
			writeStatus();

			// Large imports queue a GS job for the project, with an empty parameter list.
			if (totalRecordCount >= DaoUtil.MINIMUM_RECORD_COUNT_FOR_UPDATE_DATABASE_STATISTICS)
			{
				systemGenerationHistoryDao.insertJobIntoQueue(CurrentProjectContextHolder.getProjectId()
						.intValue(), PendingJob.JOB_TYPE.GS,
						new ArrayList());
			}
			return true;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			try
			{
				systemGenerationHistoryDao.updateJobStatus(CurrentProjectContextHolder
						.getHistorySequence(),
						e.toString());
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}
		return true;
	}

	/**
	 * Builds the warning list plus a link to the table's data-entry page for the given id. It
	 * replaces the current file's message with them and flushes the status file. The link's CSS
	 * class is the only thing hiding it.
	 */
	private void outputPerFileImportWarnings(Log importLog, int tableId)
	{
		String msg = generatePerBuildWarningMessageHtml(importLog);
		String url = "<center><a class=\"temporaryInvisible\" id=\"tableLink_"
				+ tableId
				+ "\" href=\"newdataentry.jsp?TableID="
				+ tableId + "\">Click to go to the table</a></center>";
		url += "<span class=\"temporaryVisible\"></span>";
		updateStatus(IMPORT_MESSAGE,
				msg + url, true);
	}

	/**
	 * Renders the warnings of the given log as an HTML list, or an empty string if there are none.
	 * 
	 * @param importLog
	 */
	public static String generatePerBuildWarningMessageHtml(Log importLog)
	{
		// Only WARNING-type messages are rendered; each text is escaped before going into its list
		// item.
		List<Log.Message> messages = importLog.getMessages(Log.TYPE.WARNING);
		String msg = "";
		if (messages.size() > 0)
		{
			msg = "<span class=\"error\"><u>WARNING</u></span><br/><ul class=\"error\">";
			for (Log.Message message : messages)
			{
				msg += "<li>" + escapeHtml(message.getText()) + "</li>";
			}
			msg += "</ul>";
		}
		return msg;
	}

	/**
	 * Replaces the five HTML-special characters with entities and passes null through. For
	 * example, "a<b & 'c'" becomes "a&lt;b &amp; &#39;c&#39;".
	 */
	private static String escapeHtml(String text)
	{
		if (text == null)
		{
			return null;
		}
		StringBuilder sb = new StringBuilder(text.length());
		for (char c : text.toCharArray())
		{
			switch (c)
			{
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '&': sb.append("&amp;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Synchronized with writeStatus, so a call from an importer cannot interleave with a status
	 * write. Passing false lets two updates share one write, as in the skipped and failed cases.
	 */
	public synchronized void updateStatus(String propertyName, String message,
			boolean flushStatus)
	{
		currentFileProperties.setProperty(propertyName, message);
		if (flushStatus)
		{
			writeStatus();
		}
	}

	public static final String STATUS_OUTPUT_HTML_FAILED_FILE_IMPORT = "<font color='red'><b>&nbsp;Failed</b></font>";

	public static final String STATUS_OUTPUT_HTML_WARNING_FILE_IMPORT = "<u>WARNING</u>";

	/**
	 * Rewrites the whole status file with one row per file in key order. The row shows the
	 * sequence number, the escaped name, the status, counts and rate, and the message. Any write
	 * failure is rethrown as an Error.
	 */
	public synchronized void writeStatus()
	{
		Map<Integer, Properties> sortedMap = new TreeMap<Integer, Properties>(dataFiles);
		Set<Integer> set = sortedMap.keySet();
		Iterator<Integer> iterator = set.iterator();
		PrintWriter pw = null;
		try
		{
			pw = new PrintWriter(new File(requestFileLocation,
					TEMP_STATUS_IMPORT_FILE), "UTF-8");
			pw.println("<table border=1 width='100%' cellpadding='0' cellspacing='0' >");
			pw.println("<tr>");
			pw.println("<td align='center' class='greenyTableLine' width='3%'><font color='#336699'><b>Seq</b></font></td>");
			pw.println("<td align='center' class='greenyTableLine' width='50%'> <font color='#336699'><b>File name</b></font></td>");
			pw.println("<td align='center' class='greenyTableLine' width='10%'> <font color='#336699'><b>Status</b></font></td>");
			pw.println("<td align='center' class='greenyTableLine' width='5%'> <font color='#336699'><b>Record Count,&nbspRate</b></font></td>");
			pw.println("<td align='center' class='greenyTableLine' width='32%'> <font color='#336699'><b>Comments</b></font></td>");
			pw.println("</tr>");
			NumberFormat nf = NumberFormat.getNumberInstance();
			int counter = 0;
			boolean printedNextNameAlready = false;
			while (iterator.hasNext())
			{
				Integer key = iterator.next();
				// Each row's status is read without a null check, so every entry needs
				// IMPORT_STATUS set, as both extractors do.
				Properties properties = dataFiles.get(key);
				counter++;
				String fileName = properties.getProperty(IMPORT_FILE_NAME);
				String fileStatus = properties.getProperty(IMPORT_STATUS);
				Integer fileImportedRecords = SCUtil.getIntegerProperty(
						properties, IMPORT_IMPORTED_RECORDS);
				Integer fileTotalRecords = SCUtil.getIntegerProperty(properties,
						IMPORT_TOTAL_RECORDS);
				Long startTime = SCUtil.getLongProperty(properties,
						IMPORT_START_TIME_MS);
				Long stopTime = SCUtil.getLongProperty(properties,
						IMPORT_STOP_TIME_MS);
				String fileMessage = properties.getProperty(IMPORT_MESSAGE);
				if (fileMessage == null)
				{
					fileMessage = "";
				}

				pw.println("<tr>");
				// Rows with a non-zero imported count get a green background in the sequence cell.
				if (fileImportedRecords != null && fileImportedRecords != 0)
				{
					pw.println("<td style='background-color:rgb(180, 222, 206);' >");
				}
				else
				{
					pw.println("<td>");
				}
				pw.println(counter);
				pw.println("</td>");
				pw.println("<td>");
				pw.println(escapeHtml(fileName));
				pw.println("</td>");
				pw.println("<td>");
				if (fileStatus.equalsIgnoreCase(FAILED))
				{
					pw.println(STATUS_OUTPUT_HTML_FAILED_FILE_IMPORT);
				}
				else if (fileStatus.equalsIgnoreCase(SUCCESS))
				{
					pw.print("<font color='green'><b>&nbsp;");
					pw.print(fileStatus);
					pw.println("</b></font>");
				}
				else
				{
					pw.print("<font color='black'><b>&nbsp;");
					pw.print(fileStatus);
					pw.println("</b></font>");
				}
				pw.println("</td>");
				pw.println("<td align=\"center\">");
				String tmp = "";
				// Counts appear only when both are known and the file is uploading or has
				// finished; otherwise the cell holds just a non-breaking space.
				if (fileImportedRecords == null
						|| fileTotalRecords == null
						|| !(fileMessage.equals("Uploading data...")
								|| fileStatus.equalsIgnoreCase(FAILED) || fileStatus
								.equalsIgnoreCase(SUCCESS)))
				{
					tmp = "&nbsp;";
				}
				else
				{
					tmp = "" + nf.format(fileImportedRecords);
					// The total is shown only when it differs from the imported count, for example
					// "950/1,000".
					if ((fileTotalRecords.intValue() - fileImportedRecords.intValue()) != 0)
					{
						tmp += "/" + nf.format(fileTotalRecords);
					}
					if (startTime != null && fileImportedRecords > 0)
					{
						if (stopTime == null)
						{
							stopTime = Long.valueOf(System.currentTimeMillis());
						}

						// Stop time falls back to now while running. For example, 5,000 records in
						// 2,000 ms gives recMS 2.5, shown as 2500 r/s. With a total of 10,000, the
						// estimate is 5,000 / 2.5 = 2,000 ms remaining. When nothing remains, the
						// elapsed time is shown instead.
						int diffMS = (int) (stopTime - startTime);

						// Records per millisecond, shown as records per second
						double recMS = (double) fileImportedRecords / diffMS;
						int recSec = (int) (recMS * 1000);
						tmp += "&nbsp;(" + recSec + "&nbsp;r/s";
						long remainingMS = 0;
						if (recMS > 0)
						{
							remainingMS = (long) ((fileTotalRecords - fileImportedRecords) / recMS);
							String time;
							if (remainingMS > 0)
							{
								time = SCUtil.getHoursMinutesSecondsFromMilliseconds(remainingMS);
							}
							else
							{
								time = SCUtil.getHoursMinutesSecondsFromMilliseconds(diffMS);
							}

							tmp += ",&nbsp" + time;
						}
						tmp += ")";
					}
				}
				pw.println(tmp);
				pw.println("</td>");
				pw.println("<td>&nbsp;");
				if (fileStatus.equalsIgnoreCase(FAILED))
				{
					pw.println("<font color='red'><b>");
					// The message is printed unescaped here, so callers escape it before storing
					// it, as the catch blocks do.
					pw.println(fileMessage);
					pw.println("</b></font>");
				}
				else
				{
					// The 'next' anchor goes on the first row that is running or still waiting, so
					// the page can jump to it.
					if (!printedNextNameAlready
							&& (fileStatus.equals(IN_PROGRESS)
									|| fileMessage.equals("Uploading data...") || fileMessage
									.equals("Waiting for upload...")))
					{
						pw.println("<a name='next'/>");
						printedNextNameAlready = true;
					}
					pw.println(fileMessage);
				}
				pw.println("</td>");
				pw.println("</tr>");
			}
			pw.println("</table>");
			pw.flush();
		}
		catch (Exception e)
		{
			// An Error escapes importData's catch (Exception), although the per-file catch
			// (Throwable) still traps it.
			throw new Error(e);
		}
		finally
		{
			IOUtils.closeQuietly(pw);
		}
	}

	/**
	 * Overwrites the current-task file with a single line, encoded with the platform's default
	 * charset.
	 */
	private void writeToTempStatusFile(String text) throws Exception
	{
		FileOutputStream out = null;
		try
		{
			out = new FileOutputStream(new File(requestFileLocation,
					ThreadXlsZIPImport.TEMP_CURRENT_TASK_FILE));
			out.write(text.getBytes());
		}
		finally
		{
			IOUtils.closeQuietly(out);
		}

	}

	/**
	 * True when any inventory's source name equals tableName exactly; a null migration gives
	 * false.
	 */
	public static boolean doesDataMigrationContainEntryForTable(
			DataMigration dataMigration, String tableName)
	{
		if (null == dataMigration)
		{
			return false;
		}

		for (Inventory inventory : dataMigration.getInventoryArray())
		{
			if (inventory.getSourceName().equals(tableName))
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * The first inventory whose source matches decides: deleted gives null and otherwise its
	 * target name. With no match, the proposed name comes back unchanged. parseDataMigrationXML
	 * rejects duplicate source names, so at most one inventory can match.
	 */
	private static String getDataMigratedTableName(
			DataMigration dataMigration, String proposedTableName)
	{
		if (null == dataMigration)
		{
			return proposedTableName;
		}
		String toReturn = proposedTableName;
		for (Inventory inventory : dataMigration.getInventoryArray())
		{
			if (!inventory.getSourceName().equals(proposedTableName))
			{
				continue;
			}
			if (inventory.getDeleted() != null)
			{
				toReturn = null;
			}
			else
			{
				toReturn = inventory.getTargetName();
			}
			break;
		}
		return toReturn;
	}

	/**
	 * 
	 * @param dataMigration
	 * @param proposedTableName
	 * @param proposedColumnName
	 * @param caseInsensitiveMatch
	 * @return an empty list if it was specified for deletion, otherwise the field name unchanged if no mapping specified or the mapped field names
	 */
	public static List<String> getDataMigratedColumnNames(
			DataMigration dataMigration, String proposedTableName,
			String proposedColumnName, boolean caseInsensitiveMatch)
	{
		if (null == dataMigration)
		{
			return Collections.singletonList(proposedColumnName);
		}

		boolean oneOrMoreReferencesSayFieldToBeDeleted = false;
		List<String> toReturn = new ArrayList<String>();
		// Only the first inventory with a matching source is examined, because of the break below.
		// Every matching field in it counts, so a case-insensitive match can yield several
		// targets.
		for (Inventory inventory : dataMigration.getInventoryArray())
		{
			if (!inventory.getSourceName().equals(proposedTableName))
			{
				continue;
			}
			for (Field field : inventory.getFieldArray())
			{
				if ((!caseInsensitiveMatch && field.getSourceName().equals(
						proposedColumnName))
						|| (caseInsensitiveMatch && field.getSourceName()
								.equalsIgnoreCase(proposedColumnName)))
				{
					if (field.getDeleted() == null)
					{
						toReturn.add(field.getTargetName());
					}
					else
					{
						oneOrMoreReferencesSayFieldToBeDeleted = true;
					}
				}
			}
			break;
		}

		// A field marked deleted with no mapped alternative leaves the list empty. For example,
		// with "Qty" mapped to "Quantity" and "QTY" deleted, a case-insensitive lookup of "qty"
		// gives ["Quantity"].
		if (!oneOrMoreReferencesSayFieldToBeDeleted && toReturn.isEmpty())
		{
			toReturn.add(proposedColumnName);
		}

		return toReturn;
	}

	/**
	 * Collects target names of fields whose source name is blank but not null: columns the target
	 * gains with no source data. Unlike the other lookups, it scans every matching inventory.
	 */
	public static Set<String> getColumnNamesInTargetThatDoNotExistInSource(
			DataMigration dataMigration, String proposedTableName)
	{
		Set<String> toReturn = new HashSet<String>();
		if (null == dataMigration)
		{
			return toReturn;
		}
		for (Inventory inventory : dataMigration.getInventoryArray())
		{
			if (!inventory.getSourceName().equals(proposedTableName))
			{
				continue;
			}
			for (Field field : inventory.getFieldArray())
			{
				// Skips fields whose source is null or has any non-blank text, keeping only
				// explicitly blank sources.
				if (field.getSourceName() == null
						|| !field.getSourceName().trim().equals(""))
				{
					continue;
				}
				if (field.getTargetName() != null
						&& !field.getTargetName().trim()
								.equals(""))
				{
					toReturn.add(field.getTargetName());
				}
			}
		}

		return toReturn;
	}

	/**
	 * Same resolution as for tables: first match wins, deleted gives null, and no match returns
	 * the name unchanged.
	 */
	public static String getDataMigratedNavigationName(
			DataMigration dataMigration, String proposedNavigationName)
	{
		if (null == dataMigration)
		{
			return proposedNavigationName;
		}
		String toReturn = proposedNavigationName;
		for (Navigation navigation : dataMigration.getNavigationArray())
		{
			if (!navigation.getSourceName().equals(proposedNavigationName))
			{
				continue;
			}
			if (navigation.getDeleted() != null)
			{
				toReturn = null;
			}
			else
			{
				toReturn = navigation.getTargetName();
			}
			break;
		}

		return toReturn;
	}

	/**
	 * Parses the migration document, then checks it and throws on the first violation. Each
	 * inventory and navigation needs exactly one of target name or deleted, plus a non-blank,
	 * unique source name. Inventory targets must be unique. Field target names must be non-blank
	 * and unique within their inventory.
	 */
	public static DataMigrationDocument parseDataMigrationXML(File file)
			throws Exception
	{
		FileReader fr = null;
		DataMigrationDocument toReturn = null;
		try
		{
			fr = new FileReader(file);
			toReturn = DataMigrationDocument.Factory.parse(fr);
		}
		finally
		{
			IOUtils.closeQuietly(fr);
		}

		Set<String> sourceInventoryNames = new HashSet<String>();
		Set<String> targetInventoryNames = new HashSet<String>();
		// The reader is already closed here; the parsed document is fully in memory.
		for (Inventory inventory : toReturn.getDataMigration().getInventoryArray())
		{
			if (inventory.getDeleted() != null
					&& inventory.getTargetName() != null)
			{
				throw new Exception(
						"DataMigration specification Error: Invalid migration document: inventory may have target-name or be deleted, but not both.  Inventory source name = '"
								+ inventory.getSourceName() + "'");
			}
			else if (inventory.getDeleted() == null
					&& inventory.getTargetName() == null)
			{
				throw new Exception(
						"DataMigration specification Error: Invalid migration document: inventory must have either a target-name or be deleted.  Inventory source name = '"
								+ inventory.getSourceName() + "'");
			}

			if (inventory.getSourceName() == null
					|| inventory.getSourceName().trim()
							.length() == 0)
			{
				throw new Exception(
						"DataMigration specification Error: Inventory source name may not be empty.  ");
			}

			// Deleted inventories have a null target, and null is never added to
			// targetInventoryNames, so several deleted inventories pass this check.
			if (sourceInventoryNames.contains(inventory.getSourceName())
					|| targetInventoryNames.contains(inventory.getTargetName()))
			{
				throw new Exception(
						"DataMigration specification Error: Inventory source and target names must be unique.  Inventory source name = '"
								+ inventory.getSourceName()
								+ "', target name = '"
								+ inventory.getTargetName() + "'");
			}

			sourceInventoryNames.add(inventory.getSourceName());

			if (inventory.getTargetName() != null
					&& inventory.getTargetName().trim()
							.length() != 0)
			{
				targetInventoryNames.add(inventory.getTargetName());
			}

			// Field target names are tracked per inventory, so the same target may appear in
			// different inventories.
			Set<String> targetFieldNames = new HashSet<String>();
			for (Field field : inventory.getFieldArray())
			{
				if (field.getDeleted() != null && field.getTargetName() != null)
				{
					throw new Exception(
							"DataMigration specification Error: Invalid migration document: field may have target-name or be deleted, but not both.  Inventory source name = '"
									+ inventory.getSourceName()
									+ "', field source name = '"
									+ field.getSourceName() + "'");
				}
				else if (field.getTargetName() != null)
				{
					if (field.getTargetName().trim().length() == 0)
					{
						throw new Exception(
								"DataMigration specification Error: Field target name may not be empty.  Inventory source name = '"
										+ inventory.getSourceName() + "'");
					}
					if (targetFieldNames.contains(field.getTargetName()))
					{
						throw new Exception(
								"DataMigration specification Error: Field target name must be unique.  Inventory source name = '"
										+ inventory.getSourceName()
										+ "', "
										+ "Field target name = '"
										+ field.getTargetName() + "'");
					}

					targetFieldNames.add(field.getTargetName());
				}
			}
		}

		// Navigation targets are not checked for uniqueness; only source names are.
		Set<String> sourceNavigationNames = new HashSet<String>();
		for (Navigation navigation : toReturn.getDataMigration()
				.getNavigationArray())
		{
			if (navigation.getDeleted() != null
					&& navigation.getTargetName() != null)
			{
				throw new Exception(
						"DataMigration specification Error: Invalid migration document: navigation may have target-name or be deleted, but not both.  Navigation source name = '"
								+ navigation.getSourceName() + "'");
			}
			else if (navigation.getDeleted() == null
					&& navigation.getTargetName() == null)
			{
				throw new Exception(
						"DataMigration specification Error: Invalid migration document: navigation must have either a target-name or be deleted.  Navigation source name = '"
								+ navigation.getSourceName() + "'");
			}

			if (navigation.getSourceName() == null
					|| navigation.getSourceName().trim()
							.length() == 0)
			{
				throw new Exception(
						"DataMigration specification Error: Navigation source name may not be empty.  ");
			}

			if (sourceNavigationNames.contains(navigation.getSourceName()))
			{
				throw new Exception(
						"DataMigration specification Error: Navigation source names must be unique.  Navigation source name = '"
								+ navigation.getSourceName() + "'");
			}

			sourceNavigationNames.add(navigation.getSourceName());
		}

		return toReturn;
	}

}
