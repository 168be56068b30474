/*
 * Imports tabular data rows into an inventory table, with format-specific subclasses (XML or
 * Excel, chosen by createDataImporter) supplying headers, labels and rows. The constructor
 * resolves the inventory and row-id sequence, and init() then deletes existing data per the
 * removal flags, maps file headers (after data-migration renames) to inventory columns and control
 * columns, and loads navigation names. Buffered rows reach processData(List) and insertToDB, which
 * builds DataRow objects and either inserts them inline or hands large batches to a JVM-wide
 * worker pool through a one-slot queue. shutDownAndWaitForCompletion waits for this importer's
 * queued batches and rethrows any batch failure.
 */
package com.pritetec.configurator.importdata;

import com.zenrilin.configurator.dataMigration0000.DataMigration;
import com.pritetec.configurator.dao.MiscDao;
import com.pritetec.configurator.dao.SystemGenerationHistoryDao;
import com.pritetec.configurator.dao.util.DaoUtil;
import com.pritetec.configurator.domain.DataRow;
import com.pritetec.configurator.domain.IdAndName;
import com.pritetec.configurator.domain.Inventory;
import com.pritetec.configurator.domain.UserFilterPermissions;
import com.pritetec.configurator.inventory0006.Field;
import com.pritetec.configurator.service.DataService;
import com.pritetec.configurator.service.InventoryService;
import com.pritetec.configurator.service.NavigationService;
import com.pritetec.configurator.service.ParameterService;
import com.pritetec.configurator.utility.BuildLog;
import com.pritetec.configurator.utility.Config;
import com.pritetec.configurator.utility.CurrentProjectContextHolder;
import com.pritetec.configurator.utility.DataCleaner;
import com.pritetec.configurator.utility.FileType;
import com.pritetec.configurator.utility.Log;
import com.pritetec.configurator.utility.SCUtil;
import com.pritetec.configurator.utility.SpringUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import org.apache.commons.io.IOUtils;
import org.springframework.util.Assert;

/**
 * Note: this DataImporter class has multi-thread independant instance usage.
 *    Any instance usage is limited to the current importer or needs to be synchronized. 
 *
 */
public abstract class DataImporter 
{
	/**
	 * Database column that receives the resolved navigation name; initColumnsPositions pairs it
	 * with the "Navigation Filter" template header as the second extra column.
	 */
	private static final String DATABASE_NAVIGATION_FILTER_COLUMN_NAME="NAVIGATION_FILTER";

	/**
	 * Database column paired with the "RSC Data Label" template header as the first extra column
	 * in initColumnsPositions.
	 */
	@SuppressWarnings("unused")
	private static final String DATABASE_INCLUSIVE_FILTER_COLUMN_NAME="inclusivefilter";

	/**
	 * The REVERSE_* names are paired by list index with the RSC extra template columns in
	 * initColumnsPositions, so both lists must keep the same order.
	 */
	public static final String EXTRA_DB_COLUMN_REVERSE_CREATED_BY_ID = "REVERSE_CREATED_BY_ID";
	public static final String EXTRA_DB_COLUMN_REVERSE_CREATION_DATE = "REVERSE_CREATION_DATE";
	public static final String EXTRA_DB_COLUMN_REVERSE_LAST_UPDATED_BY_ID = "REVERSE_LAST_UPDATED_BY_ID";
	public static final String EXTRA_DB_COLUMN_REVERSE_LAST_UPDATE_DATE = "REVERSE_LAST_UPDATE_DATE";
	public static final String EXTRA_DB_COLUMN_REVERSE_ROWID = "REVERSE_ROWID";
	public static final String EXTRA_DB_COLUMN_REVERSE_ROWID_DESCRIPTION = "REVERSE_DESCRIPTION";
	public static final String EXTRA_DB_COLUMN_REVERSE_CREATED_BY_NAME = "REVERSE_CREATED_BY_NAME";
	public static final String EXTRA_DB_COLUMN_REVERSE_LAST_UPDATED_BY_NAME = "REVERSE_LAST_UPDATED_BY_NAME";
	public static final String EXTRA_DB_COLUMN_REVERSE_SOURCE_KEY = "REVERSE_SOURCE_KEY";

	public static final String EXTRA_DB_COLUMN_LAST_UPDATED_BY_ID = "LAST_UPDATED_BY_ID";
	public static final String EXTRA_DB_COLUMN_LAST_UPDATED_DATE = "LAST_UPDATED_DATE";
	public static final String EXTRA_DB_COLUMN_LAST_UPDATED_BY = "LAST_UPDATED_BY";
	
	/**
	 * Day-month-year pattern such as 30-Jun-1999; the date-time pattern adds 24-hour time, such as
	 * 30-Jun-1999 10:45:00, and is the one used for parsing and formatting here.
	 */
	public static final String JAVA_DATE_FORMAT="dd-MMM-yyyy";
	public static final String JAVA_DATE_TIME_FORMAT="dd-MMM-yyyy HH:mm:ss";
	
	public static final String UPLOADING_DATA = "Uploading data...";
	public static final String WAITING_FOR_UPLOAD = "Waiting for upload...";

	/**
	 * Matches a run of one or more whitespace characters; convertLabelValue replaces each run with
	 * a single hyphen.
	 */
	private static final Pattern WHITESPACE_PATTERN = Pattern.compile("\\s+");
	
	/**
	 * Table name as given by the import, used as the key for data-migration column lookups, while
	 * actualTableName resolves the inventory.
	 */
	private final String proposedTableName;
	// The actual table name is always the inventory name in the system.
	private final String actualTableName;
	/**
	 * Resolved in the constructor from actualTableName; construction fails the assertion if the
	 * lookup returns null.
	 */
	private final Integer tableId; 
	/**
	 * isLabelSub turns label substitution on; with isLabelSubBlank only empty file labels get
	 * replaced, and with isLabelSubAll every label does (see getLabelValue).
	 */
	private final boolean isLabelSub;
	private final boolean isLabelSubBlank;
	private final boolean isLabelSubAll;
	/**
	 * Held after convertLabelValue, so it is upper-case with whitespace runs turned into hyphens.
	 */
	private final String label;
	private final Map<String, UserFilterPermissions> permissions;
	
	/**
	 * When true, initColumnsPositions rejects a file missing either the label or the navigation
	 * filter header.
	 */
	private final boolean isMandatoryCols;
	private List<String> inventoryColumnNames;
	/**
	 * Lowercase, trimmed header name to zero-based column position in the data file;
	 * regenerateColumnNamesBasedOnDataMigrationMap may replace it with migrated names.
	 */
	private Map<String, Short> dataTemplateColumnNamesToPositionMap;
	/**
	 * One entry per inventory column in sequence: the matching data-file position, or -1 when the
	 * file has no such column.
	 */
	private short [] inventoryColumnNamesToDataTemplatePositionArray;
	/**
	 * dataTemplateExtraColumnNames, dbExtraColumnNames and
	 * dbExtraColumnNamesToDataTemplatePositionArray are parallel: index i in each describes the
	 * same control column, and indices 0 and 1 are the label and navigation filter.
	 */
	private List<String> dataTemplateExtraColumnNames;
	private List<String> dbExtraColumnNames;
	private short [] dbExtraColumnNamesToDataTemplatePositionArray;
	/**
	 * Closed quietly by performFinalProcessDataOperationsCommitAndCleanUp once the last rows are
	 * flushed.
	 */
	InputStream inputStream;

	/**
	 * Optional progress reporter; every status update in this class is guarded by a null check on
	 * it.
	 */
	ThreadXlsZIPImport threadXlsZIPImport;

	/**
	 * Read only by deleteDataAccordingToCurrentState to choose which labels to delete before
	 * import.
	 */
	private boolean isRemoveData;
	private boolean isRemoveDataByUser;
	private boolean isRemoveDataByFile;

	/**
	 * Header names of control columns that may appear in a data file next to inventory columns;
	 * lookups compare them lowercased against the header map.
	 */
	public enum DataControlField
	{
		EXTRA_COLUMN_RSC_COMMENT("RSC Comments"),
		EXTRA_COLUMN_RSC_CREATED_BY_ID("RSC created by id"),
		EXTRA_COLUMN_RSC_CREATED_BY_NAME("RSC created by name"),
		EXTRA_COLUMN_RSC_CREATION_DATE("RSC creation date"),
		EXTRA_COLUMN_RSC_LAST_UPDATED_BY_ID("RSC last updated by id"),
		EXTRA_COLUMN_RSC_LAST_UPDATED_BY_NAME("RSC last updated by name"),
		EXTRA_COLUMN_RSC_LAST_UPDATE_DATE("RSC last update date"),
		EXTRA_COLUMN_RSC_ROWID("RSC ROWID"),
		EXTRA_COLUMN_RSC_ROWID_DESCRIPTION("RSC ROWID Description"),
		EXTRA_COLUMN_RSC_SOURCE_KEY("RSC source key"),
		LABEL_COLUMN_NAME("RSC Data Label"),
		NAVIGATION_FILTER_COLUMN_NAME("Navigation Filter"),
		SEQUENCE_COLUMN_NAME("Sequence #");
		
		private String name;
		
		DataControlField(String fieldString){
			name = fieldString;
		}
		
		public String getName(){
			return name;
		}
	};

	private DataService dataService = null; 
	private InventoryService inventoryService = null;
	private NavigationService navigationService = null;
	private MiscDao miscDao = null; 

	private BuildLog dataImportLog;
	private Log importLog;
	private DataMigration dataMigration = null;
	/**
	 * Supplies the DATAROW_ID value assigned to each row that insertToDB keeps.
	 */
	private DaoUtil.SequenceWrapper rowSequence = null; 

	private Inventory inventory;
	public Inventory getInventory() 
	{
		return inventory;
	}

	/**
	 * The constructor dereferences dataImportLog and the inventory lookup result, so a null log or
	 * an unknown actualTableName makes construction fail.
	 */
	DataImporter(String proposedTableName, String actualTableName, boolean isLabelSub, boolean isLabelSubBlank, boolean isLabelSubAll, String label, 
			Map<String, UserFilterPermissions> permissions, boolean isMandatoryCols, 
			InputStream inputStream, ThreadXlsZIPImport threadXlsZIPImport, 
			boolean isRemoveData, boolean isRemoveDataByUser, boolean isRemoveDataByFile,
			DataService dataService, InventoryService inventoryService, NavigationService navigationService, 
			MiscDao miscDao, 
			BuildLog dataImportLog, DataMigration dataMigration) 
	{
		Assert.isTrue((proposedTableName!=null)&&(actualTableName!=null));

		this.proposedTableName = proposedTableName;
		this.actualTableName = actualTableName;

		this.dataService = dataService;
		this.inventoryService = inventoryService;
		this.navigationService = navigationService;
		this.miscDao = miscDao;
		
		// The id is resolved first because the inventory, the log name and every later insert and
		// delete depend on it.
		this.tableId = this.inventoryService.getInventoryId(this.actualTableName);
		
		Assert.isTrue(tableId != null, "tableId could not be resolved from name = " + this.actualTableName); 
		this.inventory = this.inventoryService.getInventoryByID(this.tableId);
		this.isLabelSub = isLabelSub;
		this.isLabelSubBlank = isLabelSubBlank;
		this.isLabelSubAll = isLabelSubAll;
		this.dataImportLog = dataImportLog;
		this.importLog = dataImportLog.getLog(SCUtil.ControlDataType.DATA,inventory.getName());
		this.permissions = permissions;
		this.isMandatoryCols = isMandatoryCols;
		this.inputStream = inputStream;
		this.threadXlsZIPImport = threadXlsZIPImport;
		this.isRemoveData = isRemoveData;
		this.isRemoveDataByUser = isRemoveDataByUser;
		this.isRemoveDataByFile = isRemoveDataByFile;
		this.dataMigration = dataMigration;
		// Runs after the substitution flags and importLog are set, because convertLabelValue reads
		// those flags through useLabelsFromFileForInsert and may write a warning to importLog.
		this.label = convertLabelValue(label);
		
		// The sequence is initialized here so that insertToDB can draw row ids without further
		// setup.
		this.rowSequence = new DaoUtil.SequenceWrapper(this.miscDao, "DATAROW_ID");
		rowSequence.init();
	}
	
	/**
	 * One pool is shared by every importer in the JVM; its size is read from Config once, when the
	 * class loads.
	 */
	private static ExecutorService executorService = Executors.newFixedThreadPool(Config.getDataImportDegreeOfParallelism());
	/**
	 * Capacity one means a producer's put blocks until a worker has taken the previous batch, so
	 * at most one batch waits beyond those being inserted, which bounds the memory held by queued
	 * rows.
	 */
	private static BlockingQueue<DataImportHelper> importRowListQueue = new ArrayBlockingQueue<DataImportHelper>(1);
	
	/**
	 * Batches of this importer that are queued or being inserted; a Vector because the producer
	 * adds and worker threads remove concurrently, and shutDownAndWaitForCompletion polls its
	 * size.
	 */
	private Vector<DataImportHelper> thisDataImportersOutstandingImportHelpers = new Vector<DataImportHelper>();
	
	/**
	 * Set by a worker when one of this importer's queued batches fails to insert.
	 */
	private volatile Throwable batchFailure = null;
	
	/**
	 * Starts one long-lived worker per configured degree of parallelism; each polls the shared
	 * queue with a one-second timeout, inserts the batch under the submitting thread's context,
	 * updates the owning importer's count and status, and loops.
	 */
	private static void initDataImportThreadPool() { 
		for (int i = 0; i < Config.getDataImportDegreeOfParallelism(); i++) {
			executorService.submit(new Runnable() {
				public void run() {
					try {
						try {
							while (true) { // worker loops until an error ends it
								// A timeout returns null on an empty queue, and the loop simply
								// polls again.
								DataImportHelper dih = importRowListQueue.poll(1, TimeUnit.SECONDS);
								if (dih == null) continue;
								try {
									DataService dataService = SpringUtil.getBean(DataService.class);
									// Copies the project, user and history sequence captured when
									// the helper was built onto this worker thread before
									// inserting.
									CurrentProjectContextHolder.setState(dih.projectId, dih.userId, dih.historySequence);

									dataService.insertData(
											dih.dataImporter.tableId.intValue(),
											dih.rows,
											null,
											true);

									// Locked on the owning importer because its own thread also
									// adds to totalInsertedRecordCount under synchronized(this) in
									// insertToDB, and several workers may finish batches of the
									// same importer at once.
									synchronized (dih.dataImporter) {
										dih.dataImporter.totalInsertedRecordCount += dih.rows.size();// TODO maybe change dih.dataImporter.totalInsertedRecordCount to an AtomicInteger so synchronize is not needed
										if (dih.dataImporter.threadXlsZIPImport != null) {
											dih.dataImporter.threadXlsZIPImport.updateStatus("IMPORT_IMPORTED_RECORDS", "" + dih.dataImporter.totalInsertedRecordCount,false);
										}
									}
									if (dih.dataImporter.threadXlsZIPImport != null) {
										dih.dataImporter.threadXlsZIPImport.writeStatus();
									}
								} catch (Throwable t) {
									t.printStackTrace();
									dih.dataImporter.batchFailure = t;
								} finally {
									// Runs even after a failure, so the waiting loop in
									// shutDownAndWaitForCompletion can still see the outstanding
									// count reach zero.
									dih.removeDataImportHelperFromOutstanding();
								}
							}
						} catch (Throwable t) {
							// Any throwable escaping the per-batch handling, such as an interrupt
							// during poll, ends this worker's loop.
							t.printStackTrace(); // possible InterruptedException
						}
					} catch (Throwable e) {
						throw e;
					}
				}
			});
		}
	}
	
	/**
	 * One batch of rows plus the caller's project, user and history-sequence context, captured at
	 * construction on the producing thread.
	 */
	static class DataImportHelper {
		final DataImporter dataImporter;
		final int projectId;
		final int historySequence;
		final int userId;
		final List<DataRow> rows;
		
		public DataImportHelper(DataImporter dataImporter, List<DataRow> rows) {
			this.dataImporter = dataImporter;
			this.projectId = CurrentProjectContextHolder.getProjectId();
			this.historySequence = CurrentProjectContextHolder.getHistorySequence();
			this.userId = CurrentProjectContextHolder.getUserId();
			this.rows = rows;
			
			// Registered as outstanding before being queued, so a waiting
			// shutDownAndWaitForCompletion counts it even while put is still blocked.
			addDataImportHelperToOutstanding();
		}
		
		public void addDataImportHelperToOutstanding() {
			dataImporter.thisDataImportersOutstandingImportHelpers.add(this);
		}
		
		public void removeDataImportHelperFromOutstanding() {
			dataImporter.thisDataImportersOutstandingImportHelpers.remove(this);
		}
	}
	
	static {
		// Starts the workers once, when the class is first loaded.
		initDataImportThreadPool();
	}
	
	/**
	 * Blocks while the one-slot queue is full; an interrupt while waiting is rethrown as an Error.
	 */
	private void addCurrentDataRowsToImportQueue(List<DataRow> rows) {
		DataImportHelper dih = new DataImportHelper(this, rows);
		try {
			importRowListQueue.put(dih);// blocks if no space in queue. There is also a poll method in thread which blocks if no item in queue
		} catch (InterruptedException e) {
			throw new Error(e);
		}
	}
	
	/**
	 * Polls every second until none of this importer's batches are outstanding or the job for the
	 * current history sequence is reported cancelled; on cancellation it returns without waiting
	 * for the rest. A recorded batch failure is then cleared and rethrown wrapped in a
	 * RuntimeException, so a second call does not throw it again.
	 */
	public void shutDownAndWaitForCompletion() 
	{
		int historySequence = CurrentProjectContextHolder.getHistorySequence();
		SystemGenerationHistoryDao systemGenerationHistoryDao = SpringUtil.getBean(SystemGenerationHistoryDao.class);
		while (thisDataImportersOutstandingImportHelpers.size() > 0) {
			if (systemGenerationHistoryDao.isJobCancelled(historySequence)) break;
			try {
				Thread.sleep(1000);//sleep while we are waiting
			} catch (InterruptedException e) {
				throw new Error(e);
			}
		}
		Throwable failure = batchFailure;
		if (failure != null) {
			batchFailure = null;
			throw new RuntimeException(failure);
		}
	}
	
	/**
	 * Looks up the lowercased "RSC Data Label" header and throws an Error when the file lacks it.
	 */
	public static Short getLabelColumnIndex(Map<String, Short> dataColumnsMapping) 
	{
		Short columnIndex = dataColumnsMapping.get(DataControlField.LABEL_COLUMN_NAME.getName().toLowerCase());
	
		if( columnIndex == null ) {
			throw new Error("The '" +DataControlField.LABEL_COLUMN_NAME.getName()+"'"+ " column is missing in the data file.");
		}
		return columnIndex;
	}

	/**
	 * Ignores null or blank headers, trims the name and stores it lowercased, so "Name" and " name
	 * " count as duplicates and raise an exception. After each store an "Inclusive" header is
	 * renamed to the label key, so a file with "Inclusive" followed by "RSC Data Label" also fails
	 * as a duplicate.
	 */
	void storeColumnNameAndPositionIntoColumnNameToIndexMap(String columnName, 
			int position, Map<String, Short> columnNameToIndexMap) throws Exception 
	{
		if(( columnName != null ) && !( columnName.trim().equalsIgnoreCase(""))) {
			String key = columnName.trim();
			Short colPosition = columnNameToIndexMap.get(key.toLowerCase());
			if (colPosition != null)
				throw new Exception("There are duplicate column names '" + key + "' in the data file. Please, fix your excel file and try again.");
			columnNameToIndexMap.put(key.toLowerCase(), (short)position);
			changeKeyFromInclusiveFilterToLabel(columnNameToIndexMap);
		}
	}

	/**
	 * Every label is permission-checked and validated before any deletion starts, so one rejected
	 * label stops the deletion of all of them.
	 */
	private void deleteData(Collection<String> labels) throws Exception 
	{
		if(tableId == null) {
			throw new Exception("Required INVENTORY for importing this DATA file was not found");
		}

		for (String label : labels) {
			dataService.checkFilterPermissions(label, permissions);
			SCUtil.validateLabel(label);
		}

		if (threadXlsZIPImport != null) {
			threadXlsZIPImport.updateStatus("IMPORT_STATUS","In Progress",false);
			threadXlsZIPImport.updateStatus("IMPORT_MESSAGE","Deleting data for the label: '"+labels+"'",true);
		}

		// Deletes the given labels' rows from this inventory under the current history sequence.
		DataCleaner dataCleaner = 
				new DataCleaner(labels, CurrentProjectContextHolder.getHistorySequence(), 
						false, null, false, null, tableId, null, threadXlsZIPImport);
		dataCleaner.massDeleteKB();
	}

	/**
	 * Hash of the header map at the last getColumnCount computation, used to detect that the map
	 * has changed.
	 */
	private Integer dataTemplateColumnNamesToPositionMap_hashcode = null;
	private int cachedColumnCount = 0;
	
	/**
	 * Returns the highest mapped position plus one, recomputing only when the map's hashCode
	 * differs from the cached one. For positions {0, 2, 5} the count is 6; an empty map gives max
	 * -1 and a count of 0.
	 */
	int getColumnCount() 
	{
		if (   (dataTemplateColumnNamesToPositionMap_hashcode == null)
				||  (
					dataTemplateColumnNamesToPositionMap.hashCode() != dataTemplateColumnNamesToPositionMap_hashcode.intValue() 
				)
			) 
		{
			dataTemplateColumnNamesToPositionMap_hashcode = dataTemplateColumnNamesToPositionMap.hashCode(); 
			short max = -1;
			for (Short value: dataTemplateColumnNamesToPositionMap.values()) {
				if (value > max) max = value;
			}
			cachedColumnCount = max + 1;
		}
		return cachedColumnCount;
	}

	/**
	 * The blank-substitution case is checked before the substitute-all case, and only then is the
	 * file value used. Example: with isLabelSub and isLabelSubBlank, a value of "  " returns the
	 * configured label while "a b" returns "A-B"; without substitution an empty value throws.
	 */
	private String getLabelValue(String labelValue) throws Exception 
	{
		if (isLabelSub && isLabelSubBlank) // if substitute blank labels
		{		
			if( (labelValue == null) || labelValue.trim().equalsIgnoreCase("") )
			{			
				return this.label;
			}
		}
		if (isLabelSub && isLabelSubAll) // If substitute all labels
		{
			return this.label;
		}

		if ((labelValue != null) && ( ! labelValue.trim().equals(""))) 
		{
			return convertLabelValue(labelValue.trim());
		}

		throw new Exception("Label may not be empty.");				
	}

	/**
	 * Supplied by the format subclass: the header map, the distinct labels found in the file and
	 * the row count.
	 */
	abstract Map<String, Short>  getLowercaseDataColumnNameToIndexMap() throws Exception;

	abstract Set<String> getUniqueLabels() throws Exception;

	abstract int getTotalRowCount() throws Exception;

	private Set<String> labelsUsedForImport = new HashSet<String>();

	public Set<String> getLabelsUsedForImport() 
	{
		return (labelsUsedForImport);
	}

	/**
	 * The order matters: existing data is deleted before the header is read, migration renames are
	 * applied before verifyColumns so warnings compare target names, and inventory column names
	 * are loaded before initColumnsPositions uses them.
	 */
	public void init() throws Exception
	{
		Set<String> allLabels = getUniqueLabels();

		if (threadXlsZIPImport != null) {
			// set the initial number of imported records
			threadXlsZIPImport.updateStatus("IMPORT_IMPORTED_RECORDS", String.valueOf(0),false);
		}

		deleteDataAccordingToCurrentState(allLabels);

		this.dataTemplateColumnNamesToPositionMap = getLowercaseDataColumnNameToIndexMap();

		regenerateColumnNamesBasedOnDataMigrationMap();

		verifyColumns();

		this.inventoryColumnNames = inventoryService.getInventoryColumnNamesInSequence(actualTableName);

		initColumnsPositions();

		initNavigationList();
		
		// With removal by user or label substitution, the configured label is recorded; blank
		// substitution also keeps non-blank file labels, so those are added too.
		if (isRemoveDataByUser || isLabelSub)
		{
			labelsUsedForImport.add(label);
			if(isLabelSubBlank)
			{
				labelsUsedForImport.addAll(allLabels);
			}
		}
		else
		{
			labelsUsedForImport.addAll(allLabels);
		}


		if (threadXlsZIPImport != null) {
			threadXlsZIPImport.updateStatus("IMPORT_TOTAL_RECORDS", String.valueOf(getTotalRowCount()),true);
		}
	}

	/**
	 * False only when every label in the file is replaced by the configured one.
	 */
	boolean useLabelsFromFileForInsert() 
	{
		return ((!isLabelSub) || (!isLabelSubAll));
	}

	/**
	 * Nothing is deleted unless isRemoveData is set; removal by user then takes precedence,
	 * deleting only the configured label, over removal by file, which deletes every label found in
	 * the file.
	 */
	void deleteDataAccordingToCurrentState(Set<String> allLabels) throws Exception 
	{
		// IS_REMOVE_DATA is 'Y' and IS_REMOVE_DATA_BY_USER is 'Y'
		if( isRemoveData )
		{
			if( isRemoveDataByUser ) 
			{
				List<String> labels = new ArrayList<String>();
				labels.add(this.label);
				deleteData(labels);
			}
			// IS_REMOVE_DATA is 'Y' and IS_REMOVE_DATA_BY_FILES is 'Y'
			else 
			{
				if( isRemoveDataByFile )
				{
					deleteData(allLabels);
				}
			}
		} 
	}

	//replace inclusive filter with label column
	public static void changeKeyFromInclusiveFilterToLabel(Map<String, Short> columnNameToPositionMap) 
	{ 
		Short position;
		// Moves an "inclusive" entry to the label key at the same position; when no such key
		// exists the map is left unchanged.
		position = columnNameToPositionMap.remove("Inclusive".toLowerCase());
		if (position != null) {
			columnNameToPositionMap.put(DataControlField.LABEL_COLUMN_NAME.getName().toLowerCase(), position);
		}
	}
	
	/**
	 * Rebuilds the header map from the migration's names for each source column, all sharing the
	 * source column's position, so one source column can feed several target names. With no
	 * migration the map is left as read from the file.
	 */
	private void regenerateColumnNamesBasedOnDataMigrationMap() {

		if (null == dataMigration) {
			return;
		}
		
		Map<String, Short> toReturn = new HashMap<String, Short>();

		for (String columnName : dataTemplateColumnNamesToPositionMap.keySet()) {
			Short value = dataTemplateColumnNamesToPositionMap.get(columnName);
			List<String> migratedColumnNames = ThreadXlsZIPImport.getDataMigratedColumnNames(dataMigration, proposedTableName , columnName, true);
			for (String migratedColumnName : migratedColumnNames) {
				toReturn.put(migratedColumnName.toLowerCase(), value);
			}
		}

		this.dataTemplateColumnNamesToPositionMap = toReturn;
	}

	/**
	 * Clears this inventory's log and then warns in both directions: data-entry fields missing
	 * from the file, unless the migration lists them as new in the target, and file headers that
	 * are neither control columns nor data-entry fields.
	 */
	protected void verifyColumns() 
	{
		if(dataImportLog==null) {
			return;
		}
		Log importLog = dataImportLog.getLog(SCUtil.ControlDataType.DATA,inventory.getName());
		importLog.clear(); // drop messages left from an earlier call

		Set<String> controlFieldNameSet = new HashSet<String>();
		for( DataControlField controlField : DataControlField.values())
		{
			controlFieldNameSet.add(controlField.getName().toLowerCase());
		}

		Set<String> inventoryFieldNameSet = new HashSet<String>();
		for( Field field : inventory.getFieldsUsedForDataEntry())
		{
			inventoryFieldNameSet.add(field.getName().toLowerCase());				
		}			

		//if the source column was renamed on the target, then it's not a new column - don't warn about it either.	
		Set<String> newInventoryFieldsThatMigrationTellsUsNotToWarnAbout = ThreadXlsZIPImport.getColumnNamesInTargetThatDoNotExistInSource(dataMigration, proposedTableName);
		
		// compare imported data columns with inventory columns
		for (Field field : inventory.getFieldsUsedForDataEntry()) {
			if (
					(!dataTemplateColumnNamesToPositionMap.keySet().contains(field.getName().toLowerCase())) &&
					(!newInventoryFieldsThatMigrationTellsUsNotToWarnAbout.contains(field.getName())) 
			   )
			{
				importLog.addMessage(Log.TYPE.WARNING, "The data-entry column '"+field.getName() +"' is in the INVENTORY but not in the DATA file.");
			}	
		}
		// Control columns such as "sequence #" are excluded so they do not produce warnings.
		for (String fieldName : dataTemplateColumnNamesToPositionMap.keySet()) {
			if( ( ! controlFieldNameSet.contains(fieldName)) 
					&& ( ! inventoryFieldNameSet.contains(fieldName) ))
			{
				importLog.addMessage(Log.TYPE.WARNING, "The data-entry column '"+fieldName +"' is in the DATA file but not in the INVENTORY.");
			}
		}
	}

	/**
	 * A missing label or navigation header is recorded as position -1 when columns are not
	 * mandatory. Each RSC extra column is added to the parallel lists only when the file has it.
	 * Example: a file with "RSC creation date" at 7 and "RSC ROWID" at 9 yields positions [label,
	 * nav, 7, 9].
	 */
	private void initColumnsPositions() throws Exception 
	{
		Short s = dataTemplateColumnNamesToPositionMap.get(DataControlField.LABEL_COLUMN_NAME.getName().toLowerCase());
		int incfilterDataColumnPosition = -1;
		if(s==null)
		{
			if( isMandatoryCols )
			{
				throw new Exception("The header column: '"+DataControlField.LABEL_COLUMN_NAME.getName()+"' is missing in the data file.");
			}
		}
		else
		{
			incfilterDataColumnPosition = s.shortValue();
		}

		s = dataTemplateColumnNamesToPositionMap.get(DataControlField.NAVIGATION_FILTER_COLUMN_NAME.getName().toLowerCase());
		int navfilterDataColumnPosition = -1;
		if(s==null)
		{
			if( isMandatoryCols )
			{
				throw new Exception("The header column: '"+DataControlField.NAVIGATION_FILTER_COLUMN_NAME.getName()+"' is missing in the data file.");
			}
		}
		else
		{
			navfilterDataColumnPosition = s.shortValue();
		}

		int counter = 0;

		dataTemplateExtraColumnNames = new ArrayList<String>();
		dbExtraColumnNames = new ArrayList<String>();

		dataTemplateExtraColumnNames.add(DataControlField.LABEL_COLUMN_NAME.getName());
		dbExtraColumnNames.add(DATABASE_INCLUSIVE_FILTER_COLUMN_NAME);

		dataTemplateExtraColumnNames.add(DataControlField.NAVIGATION_FILTER_COLUMN_NAME.getName());
		dbExtraColumnNames.add(DATABASE_NAVIGATION_FILTER_COLUMN_NAME);

		List<String> tempExtraCols = new ArrayList<String>();
		tempExtraCols.add(DataControlField.EXTRA_COLUMN_RSC_CREATED_BY_ID.getName());
		tempExtraCols.add(DataControlField.EXTRA_COLUMN_RSC_CREATION_DATE.getName());
		tempExtraCols.add(DataControlField.EXTRA_COLUMN_RSC_LAST_UPDATED_BY_ID.getName());
		tempExtraCols.add(DataControlField.EXTRA_COLUMN_RSC_LAST_UPDATE_DATE.getName());
		tempExtraCols.add(DataControlField.EXTRA_COLUMN_RSC_ROWID.getName());
		tempExtraCols.add(DataControlField.EXTRA_COLUMN_RSC_ROWID_DESCRIPTION.getName());
		tempExtraCols.add(DataControlField.EXTRA_COLUMN_RSC_CREATED_BY_NAME.getName());
		tempExtraCols.add(DataControlField.EXTRA_COLUMN_RSC_LAST_UPDATED_BY_NAME.getName());
		tempExtraCols.add(DataControlField.EXTRA_COLUMN_RSC_SOURCE_KEY.getName());

		List<String> tempExtraDBCols = new ArrayList<String>();
		tempExtraDBCols.add(EXTRA_DB_COLUMN_REVERSE_CREATED_BY_ID);
		tempExtraDBCols.add(EXTRA_DB_COLUMN_REVERSE_CREATION_DATE);
		tempExtraDBCols.add(EXTRA_DB_COLUMN_REVERSE_LAST_UPDATED_BY_ID);
		tempExtraDBCols.add(EXTRA_DB_COLUMN_REVERSE_LAST_UPDATE_DATE);
		tempExtraDBCols.add(EXTRA_DB_COLUMN_REVERSE_ROWID);
		tempExtraDBCols.add(EXTRA_DB_COLUMN_REVERSE_ROWID_DESCRIPTION);
		tempExtraDBCols.add(EXTRA_DB_COLUMN_REVERSE_CREATED_BY_NAME);
		tempExtraDBCols.add(EXTRA_DB_COLUMN_REVERSE_LAST_UPDATED_BY_NAME);
		tempExtraDBCols.add(EXTRA_DB_COLUMN_REVERSE_SOURCE_KEY);

		// Index i of the template list is paired with index i of the database list, so both must
		// have the same length.
		Assert.isTrue(tempExtraDBCols.size() == tempExtraCols.size()); 

		List<Short> temp = new ArrayList<Short>();

		for( int i = 0; i < tempExtraCols.size() ; i++ ) 
		{
			String extraColumnName = tempExtraCols.get(i);
			Short extraColumnPosition = dataTemplateColumnNamesToPositionMap.get(extraColumnName.toLowerCase());
			if( extraColumnPosition != null )
			{
				dataTemplateExtraColumnNames.add(extraColumnName);
				dbExtraColumnNames.add(tempExtraDBCols.get(i));
				temp.add(extraColumnPosition);
			}		
		}

		// Sized to two plus the number of RSC extra columns present in the file.
		dbExtraColumnNamesToDataTemplatePositionArray = new short[dataTemplateExtraColumnNames.size()];

		// Get the label and NavigationFilter position
		dbExtraColumnNamesToDataTemplatePositionArray[counter++] = (short)incfilterDataColumnPosition;
		dbExtraColumnNamesToDataTemplatePositionArray[counter++] = (short)navfilterDataColumnPosition;

		for( int i = 0; i < temp.size() ; i++ ) 
		{
			Short extraColumnPosition = temp.get(i);
			dbExtraColumnNamesToDataTemplatePositionArray[counter++] = (short)extraColumnPosition.shortValue();
		}

		// insert null text for inventory columns that don't exist in the
		// imported file
		inventoryColumnNamesToDataTemplatePositionArray = new short[inventoryColumnNames.size()];
		// Filled in inventory column sequence, with -1 for an inventory column the file does not
		// contain.
		counter = 0;
		for (int i = 0; i < inventoryColumnNames.size(); i++) {
			String inventoryColumnName = inventoryColumnNames.get(i);
			Short dataTemplateColumnPosition = dataTemplateColumnNamesToPositionMap.get(inventoryColumnName.toLowerCase());
			if (dataTemplateColumnPosition != null) {
				inventoryColumnNamesToDataTemplatePositionArray[counter++] = (short)dataTemplateColumnPosition.shortValue(); 
			}
			else {
				inventoryColumnNamesToDataTemplatePositionArray[counter++] = (short)-1;
			}
		}
	}

	// *************************************************
	//       Navigation Areas Related Methods
	// *************************************************
	private void initNavigationList() 
	{
		constructNavigationNameList();
	}

	private Map<String, String> allNavigationNamesInLowerCaseToNormalCaseMap = null;  

	/**
	 * Maps each lowercased navigation name of this inventory to its stored spelling, so file
	 * values match regardless of case.
	 */
	private void constructNavigationNameList()
	{
		allNavigationNamesInLowerCaseToNormalCaseMap = new HashMap<String, String>();

		for (IdAndName ref : navigationService.getNavigationReferencesByInventoryID(tableId.intValue())) {
			allNavigationNamesInLowerCaseToNormalCaseMap.put(ref.getName().toLowerCase(), ref.getName());
		}
	}

	/**
	 * Holds the raw names already warned about, so each unknown name, per exact spelling, is
	 * logged once per importer.
	 */
	Set<String> unknownNavigationNames = new HashSet<String>();

	/**
	 * Null, blank and "N/A" yield null with no warning; otherwise the lowercased value is looked
	 * up, returning the stored spelling, or null plus a one-time warning when it is unknown.
	 */
	private String getNavigationValue(String navigationValue) 
	{
		if((navigationValue != null) && (navigationValue.trim().length() != 0) && !(navigationValue.equals("N/A"))) 
		{
			String realNavigationName = allNavigationNamesInLowerCaseToNormalCaseMap.get(navigationValue.toLowerCase());
			if (realNavigationName == null) 
			{
				if (dataImportLog != null)
				{
					if (!unknownNavigationNames.contains(navigationValue)) { // avoid duplicate messages about the same bad navigation name
						unknownNavigationNames.add(navigationValue);
						Log importLog = dataImportLog.getLog(SCUtil.ControlDataType.DATA,inventory.getName());
						importLog.addMessage(Log.TYPE.WARNING,"Navigation name not found: '"+ navigationValue+"'");
					}
				}
				return null;
			}
			return realNavigationName;            
		}
		return null;
	}

	/**
	 * Running count of inserted rows; written under a lock on this importer both here and by pool
	 * workers.
	 */
	private int totalInsertedRecordCount = 0;

	/**
	 * Maps each inventory column to its file position (null when absent), copies values into a row
	 * in inventory order, skips rows whose mapped values are all null or empty, and fills the
	 * label, navigation and date control fields before assigning a row id.
	 */
	private void insertToDB(List<String[]> importedData) throws Exception
	{
		List<String> columnNames = inventoryService.getInventoryColumnNamesInSequence(actualTableName);
		
		Integer[] inventoryColumnIndexToImportedDataColumnIndexMap = 
				new Integer[columnNames.size()];
		
		for (int inventoryColumnIndex = 0; inventoryColumnIndex < columnNames.size(); inventoryColumnIndex++) {
			String columnName = columnNames.get(inventoryColumnIndex);

			Short importedDataIndex = dataTemplateColumnNamesToPositionMap.get(columnName.toLowerCase()); 
			
			if (null != importedDataIndex) {
				inventoryColumnIndexToImportedDataColumnIndexMap[inventoryColumnIndex] = 
						importedDataIndex.intValue();
			}
		}

	   List<DataRow> finalData = new ArrayList<DataRow>(importedData.size());

		for (String[] importedDataRow : importedData) {

			String[] finalDataRow = new String[columnNames.size()];

			// Control columns are not considered here, so a row with only a label and navigation
			// filter is still skipped.
			boolean isEmptyRow = true; // The is no value for any column.

			for (int inventoryColumnIndex = 0; inventoryColumnIndex < finalDataRow.length; inventoryColumnIndex++) {
				Integer importedDataIndex = inventoryColumnIndexToImportedDataColumnIndexMap[inventoryColumnIndex]; 
				if (null != importedDataIndex) {
					String value = importedDataRow[importedDataIndex];
					if ((value != null) && ( ! value.isEmpty())) {
						isEmptyRow = false;
					}
					finalDataRow[inventoryColumnIndex] = value;
				}
			}

			if (isEmptyRow) continue;  // if there are no more values at all, ignore this row.

			DataRow row = new DataRow(finalDataRow);

			for (int j = 0; j < dbExtraColumnNamesToDataTemplatePositionArray.length; j++) 
			{
				String extraColumnName = dataTemplateExtraColumnNames.get(j);

				int extraColumnPosition = dbExtraColumnNamesToDataTemplatePositionArray[j];

				String value = "";
				if(extraColumnName.equalsIgnoreCase(DataControlField.LABEL_COLUMN_NAME.getName()))
				{
					if (extraColumnPosition == -1) 
					{
						// Without a label column every row gets the configured label.
						value = label;
					}
					else
					{
						value = getLabelValue(importedDataRow[extraColumnPosition]);
					}
					// Each row's label is validated and permission-checked, so one bad row aborts
					// this whole batch with an exception.
					SCUtil.validateLabel(value);

					dataService.checkFilterPermissions(value, permissions);
					row.setLabel(value);
				}
				else if(extraColumnName.equalsIgnoreCase(DataControlField.NAVIGATION_FILTER_COLUMN_NAME.getName()))
				{
					if (extraColumnPosition == -1) 
					{
						value = null;
					}
					else
					{
						String proposedNavigationName = importedDataRow[extraColumnPosition];

						// The file value is first renamed through the data migration, then
						// resolved against this inventory's navigation names.
						String navigationName = ThreadXlsZIPImport.getDataMigratedNavigationName(dataMigration, proposedNavigationName);
						value = getNavigationValue(navigationName);
					}
					row.setNavigationMapper(value);
				}
				else if( (extraColumnName.equalsIgnoreCase(DataControlField.EXTRA_COLUMN_RSC_CREATION_DATE.getName())) ||
						(extraColumnName.equalsIgnoreCase(DataControlField.EXTRA_COLUMN_RSC_LAST_UPDATE_DATE.getName())) ) 
				{
					// Both date columns set the same field; the last-update date comes later in
					// the extra-column order, so it wins when both are present.
					value = importedDataRow[extraColumnPosition];
					if(value != null && (!value.equalsIgnoreCase("")))
					{
						row.setLastUpdatedOn(DataImporter.parseFormattedDate(value));
					}	
				}
			}
			
			// Ids are taken only for rows that are kept, so skipped empty rows use no sequence
			// values.
			row.setId(rowSequence.getNextValue().intValue());
			finalData.add(row);
		}

		// Skipped before the first insert completes, so the progress message appears only once
		// some records are in.
		if (totalInsertedRecordCount != 0) {
			// only update the dataImport log status if we are about to insert more records.
			dataImportLog.updateStatus(false,actualTableName + ": " +finalData.size() + " records being imported, "+totalInsertedRecordCount + " records imported thus far.");
		}
		
		// Full batches go to the worker pool; smaller ones are inserted on the calling thread.
		// With 1000 per batch, a buffer of 1000 is queued and a final 250 rows are inserted
		// inline.
		if (finalData.size() >= Config.getDataImportRecordsPerBatch()) {
			addCurrentDataRowsToImportQueue(finalData);
		} else {
			dataService.insertData(
					tableId.intValue(),
					finalData,
					null,
					true);
			// Same lock the workers take, because they update this count concurrently.
			synchronized (this) {
				totalInsertedRecordCount += finalData.size();// TODO maybe change totalInsertedRecordCount to an AtomicInteger so synchronize is not needed
				if (threadXlsZIPImport != null) {
					threadXlsZIPImport.updateStatus("IMPORT_IMPORTED_RECORDS", "" + totalInsertedRecordCount, true);
				}
			}
		}
	}

	/**
	 * Flushes when recordsCount is a multiple of the batch size or equals totalRows, then clears
	 * the list so the caller can keep filling it. With batches of 500 and 1203 rows, flushes
	 * happen at 500, 1000 and 1203; a recordsCount of 0 also flushes, since 0 % n is 0.
	 */
	void optionallyExecuteBatchBasedOnRecordCount(int recordsCount, int totalRows, int finalRecordsCount, List<String[]> data ) throws Exception 
	{
		int modulo = (recordsCount % Config.getDataImportRecordsPerBatch());
		boolean executeBatch = false;

		if( modulo == 0  )
		{
			executeBatch = true;
		}
		else if( recordsCount == totalRows )
		{
			executeBatch = true;
		}

		if( executeBatch )
		{
			executeBatch = false;
			processData(data);
			data.clear();
		}
	}

	/**
	 * Flushes any leftover rows and reports finalRecordsCount; it does not wait for batches
	 * already queued to the pool, which is shutDownAndWaitForCompletion's job.
	 */
	void performFinalProcessDataOperationsCommitAndCleanUp(int finalRecordsCount, List<String[]> data ) throws Exception 
	{
		if(! data.isEmpty() )
		{
			processData(data);
			if (threadXlsZIPImport != null) {
				threadXlsZIPImport.updateStatus("IMPORT_IMPORTED_RECORDS", String.valueOf(finalRecordsCount),false);
			}
			data.clear();
		}

		// For the parameter table only, runs the parameter validation and records each problem as
		// a warning on this inventory's log.
		if (Config.getParameterTableName().equals(inventory.getName()))
		{
			Log importLog = this.dataImportLog.getLog(SCUtil.ControlDataType.DATA, inventory.getName());
			Collection<String> errorList= SpringUtil.getBean(ParameterService.class).validate();
			for( String error : errorList )
			{
				importLog.addMessage(Log.TYPE.WARNING, error+"  Please fix it in table '"+Config.getParameterTableName()+"'."); 
			}
		}

		IOUtils.closeQuietly(inputStream);
		
		if (threadXlsZIPImport != null) {
			threadXlsZIPImport.writeStatus();
		}
	}

	public abstract int processData() throws Exception;

	/**
	 * Entry point for one buffered batch of raw rows, as produced by the batching helpers above.
	 */
	void processData(List<String[]> data) throws Exception 
	{
		insertToDB(data);
	}

	/**
	 * Marks the import successful with zero records when the file holds no data.
	 */
	void updateStatusDueToZeroRows()
	{
		if (threadXlsZIPImport != null) {
			threadXlsZIPImport.updateStatus("IMPORT_IMPORTED_RECORDS",String.valueOf(0),false);
			threadXlsZIPImport.updateStatus("IMPORT_STATUS","Success",false);
			threadXlsZIPImport.updateStatus("IMPORT_MESSAGE","No data in the data file.",true);
		}
	}

	/**
	 * return a string with that format '30-Jun-1999 10:45:00'
	 */
	public static final String getFormattedDate(Date date) 
	{
		String toReturn = null;
		// A null date returns null rather than formatting anything.
		if( date != null )
		{
			toReturn = getFormattedDate(date.getTime()); 
		}
		return toReturn;
	}

	public static final String getFormattedDate(long time) 
	{
		try {
			Date date = new Date(time);
			// A new formatter per call keeps SimpleDateFormat, which is not thread-safe, from
			// being shared between threads calling these static methods.
			SimpleDateFormat formatter = new SimpleDateFormat(DataImporter.JAVA_DATE_TIME_FORMAT);
			return formatter.format(date);
		} catch (Exception e) {
			throw new Error(e);
		}
	}

	/**
	 * Expects the date-time pattern, with the month name read in the default locale; a value such
	 * as "30-Jun-1999" without a time fails to parse and is rethrown as an Error.
	 */
	public static Date parseFormattedDate(String date) 
	{
		try {
			SimpleDateFormat formatter = new SimpleDateFormat(DataImporter.JAVA_DATE_TIME_FORMAT);
			return formatter.parse(date);
		} catch (Exception e) {
			throw new Error(e);
		}
	}

	/**
	 * Upper-cases the label and replaces whitespace runs with hyphens, so "ab  c" becomes "AB-C";
	 * a warning is logged when the value changed, unless all labels are being substituted.
	 */
	String convertLabelValue(String labelValue) 
	{
		if (null == labelValue) {
			return null;
		}
		
		String toReturn = WHITESPACE_PATTERN.matcher(labelValue.toUpperCase()).replaceAll("-");
		if (useLabelsFromFileForInsert() && !labelValue.equals(toReturn)) {
			importLog.addMessage(Log.TYPE.WARNING, "Label '" + labelValue + "' has been converted to '" + toReturn + "'.");
		}

		return toReturn;
	}

	/**
	 * Pairs a file with its detected format, so several physical files for one table can be opened
	 * with the right importer.
	 */
	public static class FileAndFileType 
	{
		FileType fileType;
		File file;
		
		public FileAndFileType(File file, FileType fileType) 
		{
			this.fileType = fileType;
			this.file = file;
		}

		public FileType getFileType() {
			return fileType;
		}

		public File getFile() {
			return file;
		}
	}

	/**
	 * Runs once per proposedTableName, using the caller's shared set as the marker. Each file gets
	 * a throwaway importer only to collect its labels; deletion waits until the last file, so it
	 * covers the labels of every file. An empty file collection marks the table as cleared and
	 * deletes nothing.
	 */
	public static void clearMultiFileDataAccordingToCurrentState(String proposedTableName, String actualTableName, 
			boolean isLabelSub, boolean isLabelSubBlank, boolean isLabelSubAll, 
			boolean isRemoveData, boolean isRemoveDataByUser, boolean isRemoveDataByFile, 
			String label, ThreadXlsZIPImport threadXlsZIPImport, 
			Map<String, UserFilterPermissions> permissions,
			DataService dataService, InventoryService inventoryService, NavigationService navigationService, 
			MiscDao miscDao, 
			BuildLog dataImportLog, DataMigration dataMigration,
			Collection<FileAndFileType> allPhysicalFilesWithSameTableNameCol, Set<String> multiFileTablesThatHaveAlreadyHadDataCleared) throws Exception
	{
		if (multiFileTablesThatHaveAlreadyHadDataCleared.contains(proposedTableName)) return;
				
		multiFileTablesThatHaveAlreadyHadDataCleared.add(proposedTableName);

		List<FileAndFileType> allPhysicalFilesWithTheSameImportTableName = new ArrayList<FileAndFileType>(allPhysicalFilesWithSameTableNameCol);					
					
		Set<String> allLabelsAllFiles = new HashSet<String>();
		
		for (int fileIndex = 0; fileIndex < allPhysicalFilesWithTheSameImportTableName.size(); fileIndex++) {
			
			FileAndFileType fileAndFileType = allPhysicalFilesWithTheSameImportTableName.get(fileIndex);
			
			boolean isLastFileInList = (fileIndex == allPhysicalFilesWithTheSameImportTableName.size() - 1);
			
			FileInputStream fis1 = null;
			FileInputStream fis2 = null;
			try {
				fis1 = new FileInputStream(fileAndFileType.getFile());
				// Two streams on the same file are opened because the XML importer takes two; both
				// are closed in the finally block.
				fis2 = new FileInputStream(fileAndFileType.getFile());

				DataImporter dataImporter = 
						createDataImporter(
								fis1, fis2, proposedTableName, actualTableName,
								isLabelSub, isLabelSubBlank, isLabelSubAll,
								isRemoveData, isRemoveDataByUser, isRemoveDataByFile,
								label,  
								threadXlsZIPImport, 
								permissions, dataService, inventoryService, navigationService,
								miscDao, dataImportLog, dataMigration, fileAndFileType.getFileType()); 
				
				allLabelsAllFiles.addAll(dataImporter.getUniqueLabels());
								
				if (isLastFileInList) { // since we are processing multiple datafiles to the same inventory, defer data deletion until all files for the same inventory have been processed.
					dataImporter.deleteDataAccordingToCurrentState(allLabelsAllFiles);
				}
				
			} finally {
				IOUtils.closeQuietly(fis1);
				IOUtils.closeQuietly(fis2);
			}		
		}
	}
	
	/**
	 * XML files get both streams and Excel files only the first; any other file type raises an
	 * Error.
	 */
	public static DataImporter createDataImporter(
			InputStream inputStream1, InputStream inputStream2, 
			String proposedTableName, String actualTableName, 
			boolean isLabelSub, boolean isLabelSubBlank, boolean isLabelSubAll, 
			boolean updatedIsRemoveData, boolean updatedIsRemoveDataByUser, boolean updatedIsRemoveDataByFile, 
			String label,  
			ThreadXlsZIPImport threadXlsZIPImport, 
			Map<String, UserFilterPermissions> permissions,
			DataService dataService, InventoryService inventoryService, NavigationService navigationService,
			MiscDao miscDao, 
			BuildLog dataImportLog,
			DataMigration dataMigration,
			FileType fileType) throws Exception
	{
		if (fileType.equals(FileType.XML)) {
			return new XmlDataImporter(
					inputStream1, inputStream2, proposedTableName, actualTableName,
					isLabelSub, isLabelSubBlank, isLabelSubAll,
					updatedIsRemoveData, updatedIsRemoveDataByUser, updatedIsRemoveDataByFile,
					label,  
					threadXlsZIPImport, 
					permissions, dataService, inventoryService, navigationService, 
					miscDao, 
					dataImportLog, dataMigration);
						
		} 
		if (fileType.equals(FileType.XLS) || fileType.equals(FileType.XLSX)) {

			return new ExcelDataImporter(
					inputStream1, proposedTableName, actualTableName,
					isLabelSub, isLabelSubBlank, isLabelSubAll,
					updatedIsRemoveData, updatedIsRemoveDataByUser, updatedIsRemoveDataByFile,
					true,
					label,   
					threadXlsZIPImport, 
					permissions, dataService, inventoryService, navigationService, 
					miscDao, fileType,
					dataImportLog, dataMigration);
		} 
		
		throw new Error("Unhandled filetype = " + fileType);
	}
}
