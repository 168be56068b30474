/*
 * Declares the data-access contract for reading, writing, copying and deleting table data. Data is
 * addressed by function id, table id or name, data label or row id. The same contract also covers
 * filter permissions, navigation mappers, report-chunk processing and comparison-report work.
 * Paged reads take navigation filters as name-to-value string maps plus an FLDBlockStructure that
 * shapes the result, while row updates take nested maps keyed by row and column ids.
 * FakeParentResultRecord is the read-only record type returned when fake parents are created for
 * orphan children.
 */
package com.pritetec.configurator.dao;

import com.pritetec.configurator.autoinjectors.engines.fld.FLDBlockStructure;
import com.pritetec.configurator.domain.ColumnValueSearchResult;
import com.pritetec.configurator.domain.DataColumn;
import com.pritetec.configurator.domain.DataRow;
import com.pritetec.configurator.domain.DuplicatePrimaryKeyValues;
import com.pritetec.configurator.domain.IdAndName;
import com.pritetec.configurator.domain.InvalidChildForeignKeyValues;
import com.pritetec.configurator.domain.Inventory;
import com.pritetec.configurator.domain.NavigationMappersInLabelsButNotInScenario;
import com.pritetec.configurator.domain.UserFilterPermissions;
import com.pritetec.configurator.knowledge.reports.ReportGenerationEngine;
import com.pritetec.configurator.knowledge.reports.TableNode;
import com.pritetec.configurator.scenario.generation.queue.Script;
import com.pritetec.configurator.utility.BuildLog;
import com.pritetec.configurator.utility.Log;

import java.io.PrintWriter;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.SortedMap;
import java.util.SortedSet;
import java.util.concurrent.atomic.AtomicInteger;

public interface DataDao {
	
	public void init(); 
	/**
	 * The values map nests two Integer keys down to a String, so one call can carry many cells
	 * across many rows; the int return is the only result handed back.
	 */
	public int updateData(Integer[] dataRowIds, Map<Integer, Map<Integer, String>> values, int functionId);
	/**
	 * Adds a Boolean map shaped like values, with the same two Integer levels, so each cell in
	 * values can carry a matching flag.
	 */
	public int updateData(Integer[] dataRowIds, Map<Integer, Map<Integer, String>> values, int functionId, Map<Integer, Map<Integer, Boolean>> isColumnsUpdate);
	public List<DataRow> getData(int functionId, int startRow, FLDBlockStructure fldBlockStructure, Map<String, String> navigationFilters); 
	/**
	 * Extends the four-argument read with a PrintWriter, an AtomicInteger and a start column
	 * index; because the AtomicInteger is a mutable holder, an implementation can hand a number
	 * back through it as well as through the returned list.
	 */
	public List<DataRow> getData(int functionId, int startRow, FLDBlockStructure fldBlockStructure, Map<String, String> navigationFilters,PrintWriter out,AtomicInteger dataNodesBufferSize,int startColumnIndex);
	/**
	 * Takes the same function id, block structure and filters as getData but no start row, and
	 * returns plain strings rather than rows.
	 */
	public List<String> getDataPagination(int functionId, FLDBlockStructure blockStructure, Map<String, String> navigationFilters); 
	/**
	 * Unlike the paged reads, this overload selects by a list of labels and takes the sort order
	 * as a raw orderBy string.
	 */
	public List<DataRow> getData(int functionId, List<String> labels, Map<DataColumn, String> dataColumnToNavigationNameMap, List<DataColumn> dataColumns, String orderBy); 
	
	/**
	 * returns the query without the data
	 */
	public String getPreparedStatementToRetrieveDataRows(int functionId, List<String> labels, Map<DataColumn, String> dataColumnToNavigationNameMap, List<DataColumn> dataColumns, 
			String orderBy, List<Object> parameters, String selectionCriteria);
	/**
	 * The first overload locates the column through a function id and a DataColumn; the second
	 * through a table id and a column name. Both narrow the result by a selection-criteria string
	 * and cap it with limit.
	 */
	public List<String> getDistinctValues(int functionId, DataColumn dataColumn, String selectionCriteria, Map<DataColumn, String> dataColumnToNavigationNameMap, int limit); 
	
	public List<String> getDistinctValues(Integer tableId, String columnName,String selectionCriteria, int limit);
	public void deleteOrphanDataRows(String label);
	/**
	 * The Integer array is indexed by position, so each slot pairs a position in the incoming rows
	 * with an Integer value.
	 */
	public void insertData(int functionId, List<DataRow> rows, Integer[] sequenceToDataColumnIdMap, boolean isConfigOwnerTeamMember) ;
	/**
	 * Three deleteData overloads pick rows in different ways: by a column-name-to-value map, by a
	 * list of row ids, or through a temp table plus a label. Each returns an int.
	 */
	public int deleteData(int functionId, Map<String, String> dataColumnNameToValueMap, boolean isConfigOwnerTeamMember);
	public int deleteData(List<Integer> rowIds);
	public int deleteData(String tempTable, String firstColumnHeader, String label,Map<String, List<String>> apiConnectorTableColumns);
	/**
	 * A SortedMap, so callers iterate the labels in key order.
	 */
	public SortedMap<String, Integer> getLabelToRecordCountMap();
	public Integer[] getDataRowAndDataValueCounts();

	public Map<String, String> getLanguages(String tableName);

	public List<String> getParameters(String function, String tableName, String columnName, String label,
			String filterColumnName, String filterValue, String orderBy);

	public int massUpdateData(int functionId, Map<String, String> navigationFilters, FLDBlockStructure fldBlockStructure, Map<String, String> updateDataColumnNameToValueMap, boolean isConfigOwnerTeamMember);

	public List<String> getDistinctNavigationsInUse(String label, boolean isNewSchema);
	
	public List<String> getDistinctFilters(boolean isNewSchema);
	
	/**
	 * Takes both a single general Script and a list of instance-level Scripts, along with the list
	 * and map forms of the default base columns.
	 */
	public int processBR100ReportDataRowsPerChunk(ReportGenerationEngine engine, TableNode node,  Map<String, DataColumn> defaultBaseDataRowColumnsMap, 
			List<String> defaultBaseSequenceToDataLabelMap, List<DataColumn> defaultBaseSequenceToDataColumnMap, Script configGeneralScript,
			List<Script> instanceLevelScripts);
	
	public boolean hasRecords(String tableName, String dataLabel);

	public int massCopyData(Integer functionId, String fromDataLabel, String toDataLabel, String selectionCriteria, Integer extraFilterColumnId, String extraFilterValue, boolean isConfigOwnerTeamMember);
	public int updateAllDataValuesBasedOnCurrentValueRegardlessOfTable(String oldValue, Integer functionId, String tableName, String column, boolean isConfigOwnerTeamMember, boolean considerBlankAsIndependentValue);
	public List<String> getValuesAt(String function, String tableName, String dataLabel);
	public void setFilterPermissions(String filterPermissions, boolean authorized);
	public void addFiltersPermissions(List<UserFilterPermissions> filtersPermissionsList);
	public void deleteFiltersPermissions();
	/**
	 * These check methods return void, so any refusal must surface as an exception or a side
	 * effect rather than as a return value.
	 */
	public void checkFiltersNoWritePermissions(int functionPivotId, Map<String, String> navigationFilters, FLDBlockStructure blockStructure);
	public void checkFilterPermissions(String function, Map<String, UserFilterPermissions> filtersMap);
	public void checkFilterPermissions(String function);
	public Map<String, Map<Integer, UserFilterPermissions>> getFilterPermissions();
	public Map<String, UserFilterPermissions> getFilterPermissionsForCurrentUser();
	public Map<String, Map<String, Properties>> getTableColumns(String columnTable, String databaseTable);
	public int updateDataForTableAndColumns(String tableName, String keyColumnName, String keyColumnValue,
			String newValue, List<String> tableColumnNames,
			boolean useCaseSensitivity);
	
	
	public int getRecordCount(int inventoryId, List<String> dataLabels);

	/**
	 * recordsDeleted is an Integer, which is immutable, so the callee cannot change the caller's
	 * value through it; only the int return carries a result back.
	 */
	public int massDeleteKB(String selectedSchema,String function, boolean caseSensitiveValue, Integer sequence,Integer recordsDeleted);
	
	/**
	 * Nested interfaces are implicitly public and static, so implementations need no DataDao
	 * instance.
	 */
	public interface FakeParentResultRecord {

		IdAndName getChildTable();

		IdAndName getParentTable();
		
		int getRecordCount();
		
		String getLabel();
		
		String getNavigationMapperName(); 
	}
	
	public List<NavigationMappersInLabelsButNotInScenario> getNavigationMappersInLabelsButNotInScenario(List<String> labels, int scriptId);

	public int updateNavigationMappers(List<String> keys, int parentTableId, int childTableId, BuildLog buildLog);

	public void updateNavigationMapperInPivot(Integer inventoryId, Integer navigationMapperId, String label,
			String navigationMapperName);

	public void migrateNavigationMappers(String label, String definesLabel);

	/**
	 * Returns one FakeParentResultRecord per created result, each exposing its child and parent
	 * tables, a record count, a label and a navigation mapper name.
	 */
	public List<FakeParentResultRecord> createFakeParentsForOrphanChildrenUnderLabel(int navigationId, String label,
			Integer navigationMapperId, Map<Integer, IdAndName> inventoryIdToTableMap, Integer seqIncremental, Log log);
	
	public void setDefineMappersInAddonDefinesLabel(Inventory inventory, String addonLabel, String label,
			String navigationMapperName, Log log, Map<String, Inventory> baseDataToInventoryMap);
	
	
	public void processAddonUpdatesRemoveNonUpdatedColumnsAndPutSpecialValueForBlankColumns(Inventory inventory,
			String addonLabel, String label, Log log, Map<String, Inventory> baseDataToInventoryMap);
	
	public void mergeRecords(Inventory inventory, String tableName, String mergeColumnHeader, String uniqueKey, Log log);
	
	/**
	 * Keyed by a Long in sorted order, with each key holding a sorted set of IdAndName references.
	 */
	public SortedMap<Long, SortedSet<IdAndName>> getRowCountToInventoryReferenceListMap(String databaseTable, String dataLabel, List<String> addonDetectedPrimaryKeyNames);
	
	public DuplicatePrimaryKeyValues getDuplicatePrimaryKeyValues(int inventoryId, String label,String tableName, Log log);
	
	public InvalidChildForeignKeyValues getInvalidChildForeignKeyValues(int inventoryId, String label,String tableName, Log log);
	
	public int copyRowsFromPivotTableToRealTables(Integer parentInventoryId,
			Collection<DataColumn> toUpdateDataColumns, Integer otherIdToUse, String label);

	public int generateNewLabelInPivotFromComparisonReport(Integer inventoryId, 
			Collection<DataColumn> dataColumns, Collection<DataColumn> otherDataColumns, Integer parentParentId,
			List<String> dataLabels, List<String> otherDataLabels, String specialComparisonLabelForThisInventory,
			boolean isConfig, boolean isReconcile,
			boolean isSqlTuning, boolean flag);

	public int processComparisonReportDataRowsWithoutIntersection(ReportGenerationEngine engine,
			Map<String, DataColumn> defaultBaseDataRowColumnsMap, Integer inventoryId, TableNode node,
			List<String> labels, List<String> compareLabels, List<DataColumn> dataColumns,
			List<DataColumn> otherDataColumns, boolean isConfig,
			boolean isReconcile, boolean isSqlTuning, boolean flag);

	public void populateDataValueTemp(String label,  Set<String> dataValuesIds);

	/**
	 * Each column name maps to a collection of search strings, so one call can search several
	 * columns for several values.
	 */
	public List<ColumnValueSearchResult> columnValueSearch(String tableName,
			Map<String, Collection<String>> columnNameToSearchStrings);
}
