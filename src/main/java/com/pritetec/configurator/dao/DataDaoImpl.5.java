package com.pritetec.configurator.dao;

import com.pritetec.configurator.dao.util.BR100ReportDataRowMapper;
import com.pritetec.configurator.dao.util.DaoUtil;
import com.pritetec.configurator.dao.util.JdbcTemplateMultiSchemaWrapper;
import com.pritetec.configurator.domain.DataColumn;
import com.pritetec.configurator.domain.IdAndNameUtils;
import com.pritetec.configurator.domain.Inventory;
import com.pritetec.configurator.knowledge.reports.ReportGenerationEngine;
import com.pritetec.configurator.knowledge.reports.ReportUtils;
import com.pritetec.configurator.knowledge.reports.TableNode;
import com.pritetec.configurator.scenario.generation.queue.Script;
import com.pritetec.configurator.utility.Config;
import com.pritetec.configurator.utility.CurrentProjectContextHolder;
import com.pritetec.configurator.utility.SCUtil;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import org.apache.commons.collections.CollectionUtils;
import org.springframework.util.Assert;

public class DataDaoImpl implements DataDao {
	private InventoryDao inventoryDao; 
	private JdbcTemplateMultiSchemaWrapper sjt;
	
			
	/**
	 * Feeds one table's data rows to the report engine, either limited to one script's navigation
	 * filter or excluding a set of scripts. Returns the valid row count, which is also stored on
	 * tableNode.
	 */
	public int processBR100ReportDataRowsPerChunk(ReportGenerationEngine engine, TableNode tableNode, Map<String, DataColumn> inventoryColumnNameToDataColumnsMap, List<String> inclusiveFilters, List<DataColumn> onlyRetrieveTheseDataColumns, Script scenarioScriptToRestrictTo, List<Script> scenarioScriptsToRestrictFrom) {
		int tableId = tableNode.getTableId();
		Inventory inventory = inventoryDao.getInventoryByID(tableId);

		String orderByClause = " ORDER BY inclusive_filter asc,row_sequence,column_sequence";
		
		String navigationMapperRestrictionClause = "";
		List<List<String>> subLists = null;
		if (null != scenarioScriptToRestrictTo) {
			navigationMapperRestrictionClause += " and dr.navigation_filter = ? ";
		} else if (null != scenarioScriptsToRestrictFrom) {
			// An empty list would produce no clause and restrict nothing.
			Assert.isTrue(scenarioScriptsToRestrictFrom.size() > 0, "Non-null scenarioScriptsToRestrictFrom must have non-zero size.");
			// Oracle accepts at most 1000 expressions in one IN list, so the names are bound in
			// chunks. For example, 2500 names give sublists of 1000, 1000 and 500, and three
			// clauses.
			subLists = SCUtil.splitList(IdAndNameUtils.getNames(scenarioScriptsToRestrictFrom), 1000);
			for (int i = 0; i < subLists.size(); i++) {
				// There is one clause per sublist, all joined with and. The is null branch keeps
				// rows that have no navigation filter, because not in yields unknown for a null
				// value and would drop them.
				navigationMapperRestrictionClause += " and (dr.navigation_filter not in (?) or dr.navigation_filter is null) ";
			}
		}
		// The restriction goes ahead of ORDER BY. Its values are added only after the builder has
		// filled sqlParameterValues, so its placeholders must stay after every placeholder the
		// builder writes.
		orderByClause = navigationMapperRestrictionClause + orderByClause;
		
		List<Object> sqlParameterValues = new ArrayList<Object>();		
		String sql = getPreparedStatementToRetrieveDataRows(tableId, inclusiveFilters, null, onlyRetrieveTheseDataColumns, null, sqlParameterValues, orderByClause);
		
		if (null != scenarioScriptToRestrictTo) {
			sqlParameterValues.add(scenarioScriptToRestrictTo.getFileName()); 
		} else if (null != scenarioScriptsToRestrictFrom) {
			for (List<String> filenamesToRestrictFrom : subLists) {
				sqlParameterValues.add(filenamesToRestrictFrom);				
			}
		}
		int index = 1;
		sql = DaoUtil.replaceQuestionMarksWithColonPrefixedNumberedParameters(sql, index);
		
		Map<String, Object> args = DaoUtil.convertToNumberedParameterMap(sqlParameterValues, index, true);
				
		BR100ReportDataRowMapper mapper = new BR100ReportDataRowMapper(engine, tableNode, inventoryColumnNameToDataColumnsMap, inventory);
		sjt.query(sql, mapper, args);		
		// This runs only after the query has passed every row to the mapper.
		mapper.processDataRowsPerChunk(true);
		tableNode.setTotalRecordsLoadedCount(mapper.getValidRecordCount());
						
		return mapper.getValidRecordCount();
	}

	/**
	 * Writes unmatched source rows, and optionally unmatched target rows, into the pivot table
	 * under a prefixed label. It then reads them back ordered by primary key, so matching source
	 * and target rows sit next to each other.
	 */
	public int processComparisonReportDataRowsWithoutIntersection(ReportGenerationEngine engine, Map<String, DataColumn> inventoryColumnNameToDataColumnsMap, Integer jobId, TableNode tableNode, List<String> sourceLabels, List<String> targetLabels, List<DataColumn> dataColumnsToCompare, List<DataColumn> dataColumnsToDisplay, boolean isDataFromSecondListIncluded, boolean isCaseInsensitiveComparison, boolean ifTableAlias1ColumnIsNullReturnEqualityMatch, boolean shouldIgnoreTargetRecordsIfNoSourceRecords) {
		//assert dataColumnsToCompare is subset of dataColumnsToDisplay
		Assert.isTrue(CollectionUtils.isSubCollection(dataColumnsToCompare, dataColumnsToDisplay));
		
		ReportUtils.writeToLogFile(jobId, ReportUtils.getReportingStatusPrefixMessage(tableNode) + " Computing rows count comparison...");
		// These counts only feed the log messages.
		int sourceDataRowCount = getRecordCount(tableNode.getId(), sourceLabels);
		int targetDataRowCount = getRecordCount(tableNode.getId(), targetLabels);
		ReportUtils.writeToLogFile(jobId, ReportUtils.getReportingStatusPrefixMessage(tableNode) + " Comparing "+sourceDataRowCount+" rows for the source filters"+" to "+targetDataRowCount+" rows in the target filters...");

		final String LABEL_PREFIX = "RES-PIVOT-PREFIX-";
		// In the first pass, source rows with no equal target row are copied into the pivot table
		// under the prefix plus their own label. The call returns how many rows were inserted.
		int processedCount = generateNewLabelInPivotFromComparisonReport(jobId, dataColumnsToDisplay, dataColumnsToCompare, tableNode.getTableId(), sourceLabels,
												targetLabels, LABEL_PREFIX, true, isCaseInsensitiveComparison, ifTableAlias1ColumnIsNullReturnEqualityMatch, false);
				
		// When the first pass found no unmatched source rows, the target pass is skipped.
		if(shouldIgnoreTargetRecordsIfNoSourceRecords){
			isDataFromSecondListIncluded = isDataFromSecondListIncluded && (processedCount > 0);
		}
		
		if (isDataFromSecondListIncluded) {
			ReportUtils.writeToLogFile(jobId, ReportUtils.getReportingStatusPrefixMessage(tableNode) + " Comparing "+targetDataRowCount+" rows for the target filters"+" to "+sourceDataRowCount+" rows in the source filters...");
			// In this pass dra holds target rows and drb holds source rows. The final true moves
			// the null-matches-anything test onto drb, so it stays on the original source side in
			// both passes.
			generateNewLabelInPivotFromComparisonReport(jobId, dataColumnsToDisplay, dataColumnsToCompare, tableNode.getTableId(), targetLabels, sourceLabels, LABEL_PREFIX, true, isCaseInsensitiveComparison, ifTableAlias1ColumnIsNullReturnEqualityMatch, true); 
		}
		
		StringBuffer pkBuffer = new StringBuffer();
		final String SEPARATOR = "||'##%!%##'||";
		String colSmall;
		String colLarge;
		for (DataColumn dataColumn : dataColumnsToDisplay) {
			if (dataColumn.isComponentOfPrimaryKey()) {
				colSmall = DirectConnectDao.generateColumnNameForDataPivotView(dataColumn.getId(), "VALUE_SMALL");
				colLarge = DirectConnectDao.generateColumnNameForDataPivotView(dataColumn.getId(), "VALUE_LARGE");
				pkBuffer
				.append("nvl(").append(colSmall).append(", dbms_lob.substr(").append(colLarge).append(", ").append(3998).append(", 1))").append(SEPARATOR);
			}
		}
		// This drops the trailing separator. With no primary key column, every row gets the same
		// key 1 and ordering falls to the later sort terms.
		if (pkBuffer.length() > 0) {
			pkBuffer.setLength(pkBuffer.length() - SEPARATOR.length());
		} else {
			pkBuffer.append("1");
		}
						
		//order by pk, label_is_source_not_target desc: source-labelled rows sort ahead of target-labelled rows with the same pk
		List<Object> sqlParameterValuesSourceToTarget = new ArrayList<Object>();		
		StringBuffer finalSQL = new StringBuffer(1024);
		finalSQL.append("select /*+parallel(" + Config.getOracleDegreeOfParallelism() + ") */ ");
		
		// Binding the prefix length plus one strips the prefix. The prefix is 17 characters, so
		// substr starts at 18 and "RES-PIVOT-PREFIX-A" comes back as "A".
		finalSQL.append("row_id, sequence, navigation_filter, substr(inclusive_filter,?) as inclusive_filter, ");
		sqlParameterValuesSourceToTarget.add(LABEL_PREFIX.length() + 1);
		
		for (DataColumn dataColumn : dataColumnsToDisplay) { 
			colSmall = DirectConnectDao.generateColumnNameForDataPivotView(dataColumn.getId(), "VALUE_SMALL");
			colLarge = DirectConnectDao.generateColumnNameForDataPivotView(dataColumn.getId(), "VALUE_LARGE");
			finalSQL.append(colSmall).append(",").append(colLarge).append(",");
		}
		finalSQL.append(pkBuffer).append(" pk ");
		// This is 'Y' when the stripped label is one of sourceLabels. The whole list is bound as
		// the single value for in (?).
		finalSQL.append(", (select decode(count(*), 0, 'N', 'Y') from dual where substr(inclusive_filter,?) in (?)) as label_is_source_not_target ");
		sqlParameterValuesSourceToTarget.add(LABEL_PREFIX.length()+1);
		sqlParameterValuesSourceToTarget.add(sourceLabels);
		
		finalSQL.append(" from ").append(DirectConnectDao.generateDataPivotTableName(jobId, tableNode.getId())).append(" dra ").append(" where inclusive_filter LIKE ? ");
		// Only rows written by the two comparison passes above carry the prefix, so only they are
		// read back.
		sqlParameterValuesSourceToTarget.add(LABEL_PREFIX+"%");
		finalSQL.append(" order by pk, label_is_source_not_target desc, inclusive_filter, sequence ");
		
		processedCount = processComparisonReportDataRowsPerChunk(engine, tableNode, inventoryColumnNameToDataColumnsMap, dataColumnsToCompare, dataColumnsToDisplay, finalSQL.toString(), sqlParameterValuesSourceToTarget);
		
		return processedCount;
	}

	/**
	 * Copies pivot rows carrying one exact label into datarow and datavalue.
	 */
	public int copyRowsFromPivotTableToRealTables(Integer jobId, Collection<DataColumn> dataColumns, Integer tableId, String label) {
		StringBuffer sql = 
			new StringBuffer()
			.append(" insert into datarow (id, inventory_id, sequence, inclusive_filter, navigation_filter, ")
			.append(" last_updated_by, last_updated_on ) ")
			.append(" ( select row_id, ?, row_id, inclusive_filter, navigation_filter, ?, sysdate from ")
			.append(DirectConnectDao.generateDataPivotTableName(jobId, tableId.intValue()))
			.append(" where inclusive_filter = ? ) ");
			
		// The pivot row_id is reused as both the datarow id and its sequence. The count returned
		// covers the datarow inserts only.
		int toReturn = this.sjt.update(sql.toString(), tableId, CurrentProjectContextHolder.getUserId(), label); 
		
		String colSmall;
		String colLarge;
		// This runs after the row insert, so every value refers to a row id already in datarow.
		// Columns null in both small and large get no datavalue row.
		for (DataColumn dataColumn : dataColumns) {
			colSmall = DirectConnectDao.generateColumnNameForDataPivotView(dataColumn.getId(), "VALUE_SMALL");
			colLarge = DirectConnectDao.generateColumnNameForDataPivotView(dataColumn.getId(), "VALUE_LARGE");
			sql.setLength(0);
			sql
			.append(" insert into datavalue (id, column_id, row_id, value_small, value_large ) ")
			.append(" ( select datavalue_id.nextval, ?, row_id, ").append(colSmall).append(",").append(colLarge)
			.append(" from ").append(DirectConnectDao.generateDataPivotTableName(jobId, tableId.intValue()))
			.append(" where inclusive_filter = ? and (").append(colSmall).append(" is not null or ").append(colLarge).append(" is not null ) ")
			.append(") ");
			this.sjt.update(sql.toString(), Integer.valueOf(dataColumn.getId()), label);
		} 
		
		return toReturn;
	}
		
	/**
	 * Inserts source rows lacking a match in the target labels into the pivot table, labelled
	 * either with the given full label or with the given prefix plus the row's own label. Returns
	 * the number of rows inserted.
	 */
	public int generateNewLabelInPivotFromComparisonReport(Integer jobId,
			Collection<DataColumn> allDataColumns,
			Collection<DataColumn> dataColumnsForComparison, Integer inventoryId,
			List<String> sourceLabels, List<String> targetLabels,
			String newLabelForResultRows, boolean newLabelIsPrefixNotFull, 
			boolean isCaseInsensitiveComparison, boolean ifTableAlias1ColumnIsNullReturnEqualityMatch, 
			boolean ifSourceTableColumnIsNullReturnEqualityMatch_swapSourceAndTarget) {
		StringBuffer sql = new StringBuffer(1024);
		List<Object> sqlParameterValues = new ArrayList<Object>();
		sql
		.append("insert into ")
		.append(DirectConnectDao.generateDataPivotTableName(jobId, inventoryId.intValue())).append(" ( ");
		String colSmall;
		String colLarge;
		// This column list and the select list below must walk allDataColumns in the same order,
		// so each value lands in its own column.
		for (DataColumn dataColumn : allDataColumns) {
			colSmall = DirectConnectDao.generateColumnNameForDataPivotView(dataColumn.getId(), "VALUE_SMALL");
			colLarge = DirectConnectDao.generateColumnNameForDataPivotView(dataColumn.getId(), "VALUE_LARGE");
			sql.append(colSmall).append(",").append(colLarge).append(",");
		}
		sql
		.append(" ROW_ID,sequence,NAVIGATION_FILTER, INCLUSIVE_FILTER) ")
		.append(" select ");
		for (DataColumn dataColumn : allDataColumns) {
			colSmall = DirectConnectDao.generateColumnNameForDataPivotView(dataColumn.getId(), "VALUE_SMALL");
			colLarge = DirectConnectDao.generateColumnNameForDataPivotView(dataColumn.getId(), "VALUE_LARGE");
			sql.append(colSmall).append(",").append(colLarge).append(",");
		}
		sql
		.append(" datarow_id.nextval,datarow_id.currval,NAVIGATION_FILTER, ")
		;
		if (newLabelIsPrefixNotFull) {
			sql
			.append(" ?||inclusive_filter ");
		} else {
			sql
			.append(" ? ");
		}
		// The label is added before the subquery's label values, matching the order of the
		// placeholders in the statement.
		sqlParameterValues.add(newLabelForResultRows);
		sql
		.append(" from ( ")
		.append(getSQLQueryStringForComparisonReport(jobId, dataColumnsForComparison, inventoryId, sourceLabels, targetLabels, sqlParameterValues, 
											isCaseInsensitiveComparison, ifTableAlias1ColumnIsNullReturnEqualityMatch, ifSourceTableColumnIsNullReturnEqualityMatch_swapSourceAndTarget))
		.append(" ) ");
		
		// Placeholders become :1, :2 and so on, and the map keys are numbered from the same start,
		// so both calls must use the same index.
		int index = 1;
		String sqlQuery = DaoUtil.replaceQuestionMarksWithColonPrefixedNumberedParameters(sql.toString(), index);				
		Map<String, Object> args = DaoUtil.convertToNumberedParameterMap(sqlParameterValues, index, false);
		int toReturn = sjt.update(sqlQuery, args);
		
		return toReturn;
	}
	
	/**
	 * Selects source rows for which no target row matches on every compared column, that is, the
	 * count is 0.
	 */
	private String getSQLQueryStringForComparisonReport(Integer jobId, Collection<DataColumn> dataColumns, 
			Integer tableId, List<String> sourceFilters, List<String> targetFilters, List<Object> sqlParameterValues,
			boolean isCaseInsensitiveComparison, boolean ifTableAlias1ColumnIsNullReturnEqualityMatch, 
			boolean ifSourceTableColumnIsNullReturnEqualityMatch_swapSourceAndTarget ) {
		StringBuffer result = new StringBuffer();
		
		result
		.append("select /*+parallel(" + Config.getOracleDegreeOfParallelism() + ") */ * from ")
		.append(DirectConnectDao.generateDataPivotTableName(jobId, tableId.intValue())).append(" dra ");
		result.append(" where ");
		result.append(DaoUtil.getLabelsWhereClause(sourceFilters, sqlParameterValues, null));
		result.append(" and ( select count(*) from ");
		result.append(DirectConnectDao.generateDataPivotTableName(jobId, tableId.intValue())).append(" drb ");
		result.append(" where ");
		result.append(DaoUtil.getLabelsWhereClause(targetFilters, sqlParameterValues, null));
		result.append(" and ");
		result.append(getColumnIdsForDataPivotWhereClause(dataColumns, "dra", "drb", isCaseInsensitiveComparison,
															ifTableAlias1ColumnIsNullReturnEqualityMatch,
														ifSourceTableColumnIsNullReturnEqualityMatch_swapSourceAndTarget));
		result.append(" ) =0 order by inclusive_filter, sequence");
		
		return result.toString();
	}

	private StringBuffer getColumnIdsForDataPivotWhereClause(
			Collection<DataColumn> dataColumns, String tableAlias1,
			String tableAlias2, boolean isCaseInsensitiveComparison,
			boolean ifSourceTableColumnIsNullReturnEqualityMatch,
			boolean ifSourceTableColumnIsNullReturnEqualityMatch_swapSourceAndTarget) {
		
		// The aliases are used as column prefixes, so a trailing dot is added when it is missing.
		if (!tableAlias1.endsWith(".")) {
			tableAlias1 = tableAlias1+".";
		}
		if (!tableAlias2.endsWith(".")) {
			tableAlias2 = tableAlias2+".";
		}
		String sourceTableAlias = tableAlias1;
		if (ifSourceTableColumnIsNullReturnEqualityMatch_swapSourceAndTarget) {
			sourceTableAlias = tableAlias2;
		}
			
		String columnFunctionPrefix = "";
		String columnFunctionSuffix = "";
		if (isCaseInsensitiveComparison) {
			columnFunctionPrefix += "upper(";
			columnFunctionSuffix += ")";
		}
		final String AND = " and ";

		StringBuffer result = new StringBuffer(1024);
		String colSmall;
		String colLarge;
		for (DataColumn dataColumn : dataColumns) {
			colSmall = DirectConnectDao.generateColumnNameForDataPivotView(dataColumn.getId(), "VALUE_SMALL");
			colLarge = DirectConnectDao.generateColumnNameForDataPivotView(dataColumn.getId(), "VALUE_LARGE");
			
			result.append("( ");
			// A source value that is null in both small and large matches any target value.
			if (ifSourceTableColumnIsNullReturnEqualityMatch) {
				result.append(" ( ").append(sourceTableAlias).append(colSmall).append(" is null and ").append(sourceTableAlias).append(colLarge).append(" is null ) ").append(" or ");
			}
			// equal small values, or all values null, or equal large values
			result.append(columnFunctionPrefix).append(tableAlias2).append(colSmall).append(columnFunctionSuffix)
			.append(" = ")
			.append(columnFunctionPrefix).append(tableAlias1).append(colSmall).append(columnFunctionSuffix);
			
			// Equality with null is unknown in SQL, so the case where both sides are null in both
			// columns is listed explicitly as a match.
			result.append(" or ( ");
			result.append(tableAlias2).append(colSmall).append(" is null and ");
			result.append(tableAlias1).append(colSmall).append(" is null and ");
			result.append(tableAlias2).append(colLarge).append(" is null and ");
			result.append(tableAlias1).append(colLarge).append(" is null ");
			result.append(" ) ");
			
			// dbms_lob.compare returns 0 for equal large values, and both values must be non-null
			// before it is reached.
			result.append(" or ( ");
			result.append(tableAlias2).append(colLarge).append(" is not null and ");
			result.append(tableAlias1).append(colLarge).append(" is not null and ");
			result.append("dbms_lob.COMPARE( ").append(columnFunctionPrefix).append(tableAlias1).append(colLarge).append(columnFunctionSuffix).append(" , ")
				.append(columnFunctionPrefix).append(tableAlias2).append(colLarge).append(columnFunctionSuffix).append(")=0");
			result.append(" ) ");
			
			result.append(") ");
			result.append(AND); 		

		}
		if (result.length() > 0) {
			// Removes the last " and "; an empty column list leaves an empty string.
			result.setLength(result.length()-AND.length());
		}
		
		return result;
	}
	
	public SortedMap<String, Integer> getLabelToRecordCountMap() {						
		List<Map<String,Object>> tempList = sjt.queryForList(
				new StringBuilder()
				.append(" select /*+parallel(").append(Config.getOracleDegreeOfParallelism()).append(") */")
				.append(" INCLUSIVE_FILTER, RECORD_COUNT from ( ")
				.append(" SELECT  INCLUSIVE_FILTER, COUNT (*) as RECORD_COUNT from ").append("DATAROW").append(" DR ")
				.append(" group by INCLUSIVE_FILTER ")
				.append(" ) order by INCLUSIVE_FILTER ")
				.toString());		
		// Entries are sorted by label in natural String order.
		SortedMap<String, Integer> toReturn = new TreeMap<String, Integer>();
		for (Map<String,Object> map : tempList) {
			toReturn.put((String)map.get("INCLUSIVE_FILTER"), DaoUtil.getIntegerFromResultMap(map, "RECORD_COUNT"));
		}			
		return toReturn;
	}
	
	public int updateData(Integer[] columnSequenceToIDMap, Map<Integer, Map<Integer, String>> rowIdToSequenceValueMap, int maxPosition) {
		return updateData(columnSequenceToIDMap, rowIdToSequenceValueMap, maxPosition, null);
	}
}
