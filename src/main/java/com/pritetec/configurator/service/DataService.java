/*
 * Declares the data-access service for inventory rows: reading, inserting, copying, updating and
 * deleting DataRow records. Rows are scoped by inventory id or table name, and by a label list or
 * a contextList string. The same interface also covers filter permissions, exports to POI
 * Workbooks and RSC XML files, report row processing, audit reports and integrity checks. Most
 * bulk mutations return an int, and many operations come as overloads so the same action can be
 * addressed by id or by table name.
 */
package com.pritetec.configurator.service;

import com.pritetec.configurator.autoinjectors.engines.fld.FLDBlockStructure;
import com.pritetec.configurator.dao.SystemGenerationHistoryDao;
import com.pritetec.configurator.dao.util.AuditReportGeneratorCallback;
import com.pritetec.configurator.domain.ColumnValueSearchResult;
import com.pritetec.configurator.domain.DataColumn;
import com.pritetec.configurator.domain.DataRow;
import com.pritetec.configurator.domain.IdAndName;
import com.pritetec.configurator.domain.Inventory;
import com.pritetec.configurator.domain.NavigationMappersInLabelsButNotInScenario;
import com.pritetec.configurator.domain.UserFilterPermissions;
import com.pritetec.configurator.knowledge.reports.ReportGenerationEngine;
import com.pritetec.configurator.knowledge.reports.TableNode;
import com.pritetec.configurator.scenario.generation.queue.Script;
import com.pritetec.configurator.utility.BuildLog;
import com.pritetec.configurator.utility.Log;
import com.pritetec.configurator.utility.SCUtil;

import java.io.File;
import java.io.PrintWriter;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.SortedMap;
import java.util.SortedSet;
import java.util.concurrent.atomic.AtomicInteger;

import javax.servlet.http.HttpSession;

import org.apache.poi.ss.usermodel.Workbook;

public interface DataService {

	/**
	 * A setter for the SystemGenerationHistoryDao collaborator, so the DAO can be supplied from
	 * outside the implementation.
	 */
	void setSystemGenerationHistoryDao(SystemGenerationHistoryDao systemGenerationHistoryDaoImpl);

	List<String> getDistinctValues(Integer projectId, String tableName, String columnName, int maxNumberPerDropdown);

	/**
	 * This overload is addressed by inventory id and DataColumn. It also accepts a contextList and
	 * a filter map from column to value, with the same per-dropdown limit.
	 */
	List<String> getDistinctValues(int inventoryId, DataColumn column, String contextList, Map<DataColumn, String> filterData, int maxNumberPerDropdown);

	Map<String, String> getLanguages(String columnName);

	List<String> getValuesAt(String tableName, String columnName, String contextList);
	
	/**
	 * The Integer[] columnIds has the same type that InventoryService.getColumnSequenceToIDMap
	 * returns. There, each Integer is a sequence number.
	 */
	void insertData( int inventoryId, List<DataRow> rows, Integer[] columnIds, boolean ignoreInventoryID);

	void insertData(String tableName, List<DataRow> rows, Integer[] columnIds);

	/**
	 * massCopyKB below takes the same arguments except the filterData map. Both return an int.
	 */
	int copyData(Map<String, Integer> filterData, List<String> labels, String tableName, Integer fromId, Integer toId, boolean overwrite, String navigationName, boolean enableAudit);

	int massCopyData(Integer projectId, String tableName, List<String> labels, String destinationLabel);

	int massCopyKB(List<String> labels, String tableName, Integer fromId, Integer toId, boolean overwrite, String navigationName, boolean enableAudit);

	int massDeleteKB(String tableName, String contextList, boolean enableAudit, Integer fromId, Integer projectId);

	/**
	 * Four deleteData overloads are declared, and each returns an int. This one takes Integer ids.
	 * The others select rows by table, column and contextList, by a column-to-values map, or by
	 * inventory id and parent data with a purge flag.
	 */
	int deleteData(List<Integer> dataToDelete);

	int deleteData( String tableName, String columnName, String contextList);
	
	/**
	 * The getData overloads address rows by inventory id or by table name. The richer forms add a
	 * filter map, an explicit column list and an orderBy string.
	 */
	List<DataRow> getData(int inventoryId, String contextList);
	
	List<DataRow> getData(int inventoryId, List<String> contextList, Map<DataColumn, String> filterData, List<DataColumn> columns, String orderBy);
	 		
	List<DataRow> getData(String tableName, String contextList);
	
	List<DataRow> getData(String tableName, String contextList, Map<DataColumn, String> filterData, List<DataColumn> columns, String orderBy);

	int getRecordCount(int inventoryId, List<String> labels);

	Map<String, Map<String, Properties>> getTableColumns(String tableName, String contextList);
	 
	/**
	 * The structure map is keyed by String and paired with a project id and the inexcel flag.
	 */
	void createExcelTemplates(Map<String, Inventory> databaseStructure, Integer projectId, boolean inexcel );
 
	void deleteFiltersPermissions();
	
	List<DataColumn> filterDataColumns(String tableName, List<DataColumn> columns, List<String> contexts);
	
	void addFiltersPermissions(List<UserFilterPermissions> filtersPermissions);
	
	/**
	 * The second overload takes the permissions map explicitly. Its type matches what
	 * getFilterPermissionsForCurrentUser returns.
	 */
	void checkFilterPermissions(String tableName);
	
	void checkFilterPermissions(String tableName, Map<String, UserFilterPermissions> filtersPermissions);

	/**
	 * Three overloads differ only in scope: no argument, an includeInactiveProjects flag, or a
	 * single project id.
	 */
	List<String> getDistinctFilters();

	List<String> getDistinctFilters(boolean includeInactiveProjects);

	List<String> getDistinctFilters(Integer projectId);

	List<String> getDistinctNavigationsInUse(String contextList, boolean onlyActive);

	boolean hasRecords(String tableName, String contextList);
	 
	/**
	 * The map is two levels deep: a String key, then an Integer key, then a UserFilterPermissions
	 * entry.
	 */
	Map<String, Map<Integer, UserFilterPermissions>> getFilterPermissions();

	void saveFilterPermissions(List<UserFilterPermissions> permissions);
		
	void freezeInclusiveFilters(List<String> filters);

	/**
	 * The fetch is driven by a job id, a navigation id and an FLDBlockStructure block.
	 */
	List<DataRow> getData(int fixedJobId, int navigationId, FLDBlockStructure block, Map<String, String> inventoryItemsForFetch, boolean ignoreInternalId);

	/**
	 * This adds an output PrintWriter, a row counter and an int. The AtomicInteger is passed by
	 * reference, so any increments the implementation makes are visible to the caller afterwards.
	 */
	List<DataRow> getData(int fixedJobId, int navigationId, FLDBlockStructure block, Map<String, String> inventoryItemsForFetch, boolean ignoreInternalId, PrintWriter tempRscWriter, AtomicInteger rowSequence, int importCSVRandomNumber);

	List<String> getDataPagination(int fixedJobId, FLDBlockStructure block, Map<String, String> inventoryItemsForFetch, boolean ignoreInternalId);

	/**
	 * exportData and exportDataToExcel are declared with identical parameters and both return a
	 * POI Workbook.
	 */
	Workbook exportData(Map<String, String> filterData, FLDBlockStructure block, boolean ignoreInternalId);

	Workbook exportDataToExcel(Map<String, String> filterData, FLDBlockStructure block, boolean ignoreInternalId) ;

	/**
	 * Both RSC XML exports write into an output directory and return an int. The second takes a
	 * job id instead of a block.
	 */
	int exportDataToRSCXML(Map<String, String> filterData, FLDBlockStructure block, File outputDirectory);
	
	int exportDataToRSCXML(int fixedJobId, Map<String, String> filterData, File outputDirectory);

	Map<String, UserFilterPermissions> getFilterPermissionsForCurrentUser();
	
	
	/**
	 * This is the only method in this interface that declares a checked Exception.
	 */
	void checkFiltersNoWritePermissions(int fixedJobId, Map<String, String> inventoryItemsForFetch, FLDBlockStructure block) throws Exception;
	 
	/**
	 * Writes into the supplied HttpSession, so it is tied to a web request context.
	 */
	void storeFiltersForParentFilteringInSession(HttpSession session, Inventory inventory , String contextList, List<String> filterData);
 	
	List<String> getParameters(String tableName, String contextList);

	int updateAllDataValuesBasedOnCurrentValueRegardlessOfTable(List<String> labels, Integer projectId, String navigationName, String keyValueSearch, boolean overwrite, boolean enableAudit);

	int updateDataForTableAndColumns(String contextList, String tableName, String orgValue, String destination, List<String> columnNames, boolean overwrite);

	void exportRSCTable(String contextList, Integer projectId, String outputDirectoryPath);

	/**
	 * The boolean switches choose left or right columns and whether differing or matching rows are
	 * shown. The int result is returned to the report caller.
	 */
	int processComparisonReportDataRowsWithoutIntersection(ReportGenerationEngine reportGenerationEngine, Map<String, DataColumn> dataColumns, Integer runId, TableNode currentTableNode, List<String> selectedScenarios, List<String> selectedLabels, List<DataColumn> columns, List<DataColumn> additionalHeaderColumns, boolean withLeftColumns, boolean withRightColumns, boolean showDiff, boolean showMatch);

	int processBR100ReportDataRowsPerChunk(ReportGenerationEngine reportGenerationEngine, TableNode currentTableNode, Map<String, DataColumn> dataColumns, List<String> labels, List<DataColumn> selectedNonExportedColumns, Script script, List<Script> scripts);

	/**
	 * onlyCountRecords, the fileType and the compressionMethod together shape the output for the
	 * given projects, labels and date range.
	 */
	void generateAuditReport(List<Integer> projectIds, List<String> labels, Date fromDate, Date toDate,
			boolean onlyCountRecords, int fixedRecordID, AuditReportGeneratorCallback.FILE_TYPE fileType, SCUtil.COMPRESSION_METHOD compressionMethod);

	/**
	 * A SortedMap keeps its Long keys ordered, so iteration walks the keys in the map's sort
	 * order. Each key holds a sorted set of IdAndName references.
	 * getRowCountToInventoryReferenceListMap below returns the same shape.
	 */
	SortedMap<Long, SortedSet<IdAndName>> getAuditRowCountToInventoryReferenceListMap(
			String destinationProjectName, String destinationLabel, List<String> inventorySubSectionList,
			Date auditStartDate, Date auditEndDate);

	void migrateNavigationMappers(String destinationLabel, String
			destinationTableName);

	int updateNavigationMappers(List<String> labels, int fromId, int toId, BuildLog log);
	
	public void validateChildForeignKeyValues(int intId, Collection<String> validatedLabels, Log log);

	/**
	 * Takes the same arguments as validateChildForeignKeyValues plus one extra boolean flag.
	 */
	public void validatePrimaryKeyUniqueness(int intId, Collection<String> validatedLabels, Log log, boolean dangerousCommitForFoundationItemsWhereWeKnowTheDataIsTopQuality);

	public void deleteOrphanDataRows(String tableName);

	void createFakeParentsForOrphanChildren(int inventoryId, List<String> labels, Integer newProjectId);

	void deleteDuplicateDataUnderNavigation(int inventoryId, List<String> labels, Integer newProjectId);

	public List<NavigationMappersInLabelsButNotInScenario> getNavigationMappersInLabelsButNotInScenario(List<String> labels, int scenarioId);
 	
	/**
	 * This form takes the full context explicitly, including the inventory, its key and navigation
	 * columns, the structure map and the block references. It returns an int array.
	 */
	public int[] generateReinjectionLabels_internalNewTransaction(Integer jobId, String driverLabel, String driverTableName, String driverColumnName, String navigationName, String orgValue, String destination, Inventory inventory, Collection<DataColumn> keyColumns, Collection<DataColumn> tableNavigationColumns, Log log, Map<String, Inventory> databaseStructure, Map<Integer, IdAndName> allBlockReferences);

	/**
	 * This shorter void overload takes only the job, table, driver label, navigation and original
	 * value.
	 */
	public void generateReinjectionLabels(Integer jobId, String tableName, String driverLabel, String navigationName, String orgValue);
		
	public SortedMap<Long, SortedSet<IdAndName>> getRowCountToInventoryReferenceListMap(
			String destinationLabel,
			String tableName,
			List<String> contextList);

	public List<ColumnValueSearchResult> columnValueSearch(String tableName, Map<String, Collection<String>> mapModel);


 
	/**
	 * Takes labels as a Set rather than a List, so duplicate labels cannot be passed.
	 */
	void populateDataValueTemp(String tableName, Set<String> labels);

	int deleteData(String tableName, String context, String columnName, Map<String, List<String>> columnsValues);

	int deleteData(int inventoryId, Map<String, String> parentData,
			boolean purgeTableBeforeInsert);

	/**
	 * The nested map goes from Integer to Integer to String value. updateData takes a map of the
	 * same shape.
	 */
	int addData(FLDBlockStructure block, int inventoryId, Map<Integer, Map<Integer, String>> quickModelToCoordinatesValueMap);

	int massUpdateData(int id, Map<String, String> nameToValue, FLDBlockStructure block, Map<String, String> inventoryItemsForFetch, boolean ignoreInternalId);

	/**
	 * Returns two counts packed in one Integer array: data rows and data values.
	 */
	Integer[] getDataRowAndDataValueCounts();

	SortedMap<String, Integer> getLabelToRecordCountMap();

	int updateData(Integer[] columnIds,
			Map<Integer, Map<Integer, String>> quickModelToCoordinatesValueMap,
			int id);

	/**
	 * Adds a checkbox map with the same Integer-to-Integer nesting as the value map, holding
	 * Boolean entries.
	 */
	int updateData(Integer[] columnIds,
			Map<Integer, Map<Integer, String>> quickModelToCoordinatesValueMap,
			int id, Map<Integer, Map<Integer, Boolean>> checkbox);

 
}
