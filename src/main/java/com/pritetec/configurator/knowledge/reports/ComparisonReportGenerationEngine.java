/*
 * Sets up and runs a comparison report that checks rows between the source filters and the target
 * filters, one table at a time. The constructor passes the shared output options to
 * ReportGenerationEngine and keeps the comparison options here. generateReportParameters turns
 * those options into lines that are written with the tree section. For each table, processTable
 * lets the TableNode choose its columns, builds the display and compare column lists, and hands
 * the row work to DataService with this engine passed in. It then writes the table footer and, if
 * that option is on, removes columns with no differences.
 */
package com.pritetec.configurator.knowledge.reports;

import com.pritetec.configurator.domain.DataColumn;
import com.pritetec.configurator.domain.User;
import com.pritetec.configurator.service.DataService;
import com.pritetec.configurator.utility.FileType;
import com.pritetec.configurator.utility.SCUtil;
import com.pritetec.configurator.utility.SpringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ComparisonReportGenerationEngine extends ReportGenerationEngine {
	
	/**
	 * Fixed at construction. SOURCE_TO_TARGET turns off rows from the second filter list in
	 * processTable.
	 */
	private final TYPE comparisonType;
	/**
	 * Kept as the same list references the caller passed. They go to DataService and are shown
	 * comma-joined in the report parameters.
	 */
	private final List<String> sourceFilters;
	private final List<String> targetFilters;
	private boolean isCaseInsensitiveComparison;
	private boolean ifTableAlias1ColumnIsNullReturnEqualityMatch;
	private boolean shouldIgnoreTargetRecordsIfNoSourceRecords;
	boolean removeColumnswithoutDifferencesWithinPrimaryKeyGroups;
	
	public enum TYPE {
		SOURCE_AND_TARGET,
		SOURCE_TO_TARGET;
	}
		
	/**
	 * Only the last comparison flags and the filters stay in this class. All other options are
	 * forwarded unchanged to the superclass.
	 */
	public ComparisonReportGenerationEngine(Integer historySequence,
			User user, String rootMenuId, String rootMenuPrompt, TYPE comparisonType,
			List<String> sourceFilters, List<String> targetFilters, 
			String columnsFilteringTemplateName, boolean showOutputInBrowser,
			boolean isEmptyTablesEmbedded, boolean isHideInclusiveFilterColumn,
			boolean isHideNavigationMapperColumn,
			boolean isHideSequenceColumn, boolean isAddPageBreak, 
			FileType exportFormat, SCUtil.COMPRESSION_METHOD compressionMethod, int maxLineCountPerFile, 
			boolean isCaseInsensitiveComparison, boolean ifTableAlias1ColumnIsNullReturnEqualityMatch, 
			boolean shouldIgnoreTargetRecordsIfNoSourceRecords, 
			boolean shouldColumnFilteredComparisonReportsUseAllColumnsInOutput, 
			boolean isOutputDataInHtml, boolean removeColumnswithoutDifferencesWithinPrimaryKeyGroups) {		
		super(historySequence, user, rootMenuId, rootMenuPrompt, columnsFilteringTemplateName,
				showOutputInBrowser, isEmptyTablesEmbedded, isHideInclusiveFilterColumn,
				isHideNavigationMapperColumn, isHideSequenceColumn, isAddPageBreak, 
				exportFormat, compressionMethod, maxLineCountPerFile, 
				shouldColumnFilteredComparisonReportsUseAllColumnsInOutput, isOutputDataInHtml);
		this.comparisonType = comparisonType;
		this.sourceFilters = sourceFilters;
		this.targetFilters = targetFilters;
		this.isCaseInsensitiveComparison = isCaseInsensitiveComparison;
		this.ifTableAlias1ColumnIsNullReturnEqualityMatch = ifTableAlias1ColumnIsNullReturnEqualityMatch;
		this.shouldIgnoreTargetRecordsIfNoSourceRecords = shouldIgnoreTargetRecordsIfNoSourceRecords;
		this.removeColumnswithoutDifferencesWithinPrimaryKeyGroups = removeColumnswithoutDifferencesWithinPrimaryKeyGroups;
	}
	
	@Override
	protected void generateHTMLForTreeSection_abstract(MenuNode rootMenu) throws Exception {
		// The parameter lines are built fresh on each call, so they reflect the current field
		// values.
		writeHTMLForTreeSection(rootMenu, generateReportParameters());
	}
	
	@Override
	protected String getMainTitle() {
		return "Comparison Report";
	}
	
	@Override
	protected List<String> generateReportParameters() {
		List<String> parameters = new ArrayList<String>();
		parameters.add(" - Comparison type: "+comparisonType);
		parameters.add(" - Source: "+ReportUtils.convertListOfStringToSingleStringInCommaDelimitedFormat(sourceFilters));
		parameters.add(" - Target: "+ReportUtils.convertListOfStringToSingleStringInCommaDelimitedFormat(targetFilters));
		parameters.add(" - Case insensitive comparison: "+isCaseInsensitiveComparison);
		parameters.add(" - Source=null->column match: "+ifTableAlias1ColumnIsNullReturnEqualityMatch);
		parameters.add(" - Discard target result if if no source result: "+shouldIgnoreTargetRecordsIfNoSourceRecords);
		parameters.add(" - Remove Columns without Differences within Primary Key Groups: "+removeColumnswithoutDifferencesWithinPrimaryKeyGroups);
		return parameters;
	}	

	@Override
	public void processTable(TableNode tableNode) throws Exception {
		
		int recordCount = 0;
		
		// Export file numbering restarts for each table. currentTablesCount is raised before the
		// early return, so tables with no columns to display are counted too.
		exportFileNumber = 0;
		currentTablesCount++;

		// This must run before hasColumnsToDisplay and the column-name getters below, because it
		// decides which columns those return.
		tableNode.initColumnsToDisplay(shouldColumnFilteredComparisonReportsUseAllColumnsInOutput, 
				lowerCaseTableNameToColumnListMap_columnsToBeRemovedFromOutput);
		
		// the tableNode decides which columns to display. If none are left, we exit
		if(!tableNode.hasColumnsToDisplay()) {
			return;
		}
		
		Map<String,DataColumn> inventoryColumnNameToDataColumnsMap = 
			TableNodeUtils.getColumnNameToDataColumnMap(
					tableNode.getTableId(), false);
		
		// prepares a data structure for later printing the main columns and for comparing the columns 
		List<DataColumn> dataColumnsToDisplay = TableNodeUtils.getDataColumns(tableNode.getTableName(), tableNode.getColumnNamesToDisplay());
		// The columns printed and the columns used to match rows can differ, so each gets its own
		// list.
		List<DataColumn> dataColumnsToCompare = TableNodeUtils.getDataColumns(tableNode.getTableName(), tableNode.getColumnNamesToCompareBy());
		
		boolean isDataFromSecondListIncluded = true;
		// For example, SOURCE_TO_TARGET sends false for isDataFromSecondListIncluded, while
		// SOURCE_AND_TARGET leaves it true.
		if (comparisonType.equals(TYPE.SOURCE_TO_TARGET)) {
			isDataFromSecondListIncluded = false;
		}		
		
		// The service gets this engine along with both column lists and the comparison flags, and
		// returns the number of records it handled.
		recordCount = SpringUtil.getBean(DataService.class).processComparisonReportDataRowsWithoutIntersection(
				this, inventoryColumnNameToDataColumnsMap, historySequence, tableNode, 
				sourceFilters, targetFilters, dataColumnsToCompare, dataColumnsToDisplay, isDataFromSecondListIncluded,
				isCaseInsensitiveComparison,ifTableAlias1ColumnIsNullReturnEqualityMatch, shouldIgnoreTargetRecordsIfNoSourceRecords);

		boolean hasContent = (recordCount>0);
		
		// The footer is written even when no records were found; hasContent tells it which case
		// applies.
		ReportUtils.addTableFooter(this, hasContent, htmlBodyWriter);

		 // This runs after the footer and whatever the record count, using the display columns and
		 // the column map built above.
		 if(removeColumnswithoutDifferencesWithinPrimaryKeyGroups) {
			 removeUnchangedColumnsFromOutput(tableNode, dataColumnsToDisplay, inventoryColumnNameToDataColumnsMap);
		 }
	}
	
}
