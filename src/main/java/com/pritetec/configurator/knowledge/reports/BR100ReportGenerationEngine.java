/*
 * Generates the BR100 report, a ReportGenerationEngine variant that narrows the data by a list of
 * filter strings. The filters are shown as a report parameter in the tree section and are passed
 * to DataService for each table. processTable prepares each table's displayable columns and skips
 * tables that have none. It then hands itself to DataService, which reads the rows in chunks, and
 * the returned row count decides whether the table footer reports content.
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

public class BR100ReportGenerationEngine extends ReportGenerationEngine {

	/**
	 * Used both for the report parameter text and for selecting rows in DataService.
	 */
	private final List<String> filters;
	
	public BR100ReportGenerationEngine(Integer historySequence, User user,
			String rootMenuId, String rootMenuPrompt,
			List<String> filters,
			String columnsFilteringTemplateName,
			boolean showOutputInBrowser, boolean isEmptyTablesEmbedded,
			boolean isHideInclusiveFilterColumn,
			boolean isHideNavigationMapperColumn,
			boolean isHideSequenceColumn, boolean isAddPageBreak, FileType exportFormat,
			SCUtil.COMPRESSION_METHOD compressionMethod, int maxLineCountPerFile, boolean isOutputDataInHtml)
	{
		// All other settings go to the base engine unchanged, with true as a fixed argument; only
		// filters is kept here.
		super(historySequence, user, rootMenuId, rootMenuPrompt,
				columnsFilteringTemplateName, showOutputInBrowser,
				isEmptyTablesEmbedded,
				isHideInclusiveFilterColumn, isHideNavigationMapperColumn,
				isHideSequenceColumn, isAddPageBreak, exportFormat,
				compressionMethod, maxLineCountPerFile,true, isOutputDataInHtml);

		this.filters = filters;
	}
	
	@Override
	protected void generateHTMLForTreeSection_abstract(MenuNode rootMenu) throws Exception
	{
		writeHTMLForTreeSection(rootMenu, generateReportParameters());
	}

	protected List<String> generateReportParameters()
	{
		List<String> parameters = new ArrayList<String>();
		// With filters A and B this gives one parameter line listing them comma-delimited after "
		// - Filters: ".
		parameters.add(" - Filters: "+ReportUtils.convertListOfStringToSingleStringInCommaDelimitedFormat(filters));
		return parameters;
	}

	protected String getMainTitle()
	{
		return "BR100";
	}

	@Override
	public void processTable(TableNode tableNode) throws Exception
	{
		int recordCount = 0;
		// Reset for each table before its rows are exported.
		exportFileNumber = 0;
		currentTablesCount++;
		
		tableNode.initColumnsToDisplay(shouldColumnFilteredComparisonReportsUseAllColumnsInOutput, lowerCaseTableNameToColumnListMap_columnsToBeRemovedFromOutput);

		if (!tableNode.hasColumnsToDisplay())
		{		
			// A table with no columns to display is skipped without a footer.
			return;
		}
		
		List<DataColumn> onlyRetrieveTheseDataColumns = null;
		if (hasColumnsFilteringOn())
		{
			onlyRetrieveTheseDataColumns = TableNodeUtils.getDataColumns(tableNode.getTableName(), tableNode.getColumnNamesToDisplay());
		}		
		
		String reportingStatusMessage = ReportUtils.getReportingStatusPrefixMessage(tableNode)+"Loading rows...";
		ReportUtils.writeToLogFile(historySequence, reportingStatusMessage);
		Map<String, DataColumn> inventoryColumnNameToDataColumnsMap = TableNodeUtils.getColumnNameToDataColumnMap(Integer.valueOf(tableNode.getTableId().intValue()), false);
		// This engine is passed as the callback, so DataService drives row output through it and
		// returns how many records it processed.
		recordCount = SpringUtil.getBean(DataService.class).processBR100ReportDataRowsPerChunk(this,
				tableNode,
				inventoryColumnNameToDataColumnsMap,
				filters,
				onlyRetrieveTheseDataColumns,
				getCurrentScenarioScript(true),
				getCurrentScenarioScriptList());
		
		// Zero rows still get a footer, marked as having no content.
		boolean hasContent = (recordCount > 0);
		ReportUtils.addTableFooter(this, hasContent, htmlBodyWriter);
		
	}
	
}
