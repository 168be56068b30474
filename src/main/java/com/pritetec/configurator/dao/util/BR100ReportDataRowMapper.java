/*
 * Feeds rows read by the GenericDataRowMapper parent, in batches of
 * ReportGenerationEngine.BATCH_DATA_LIMIT, into the BR100 report engine. Each
 * processDataRowsPerChunk call passes the parent's unprocessed rows with the table node and column
 * map given at construction.
 */
package com.pritetec.configurator.dao.util;

import com.pritetec.configurator.domain.DataColumn;
import com.pritetec.configurator.domain.Inventory;
import com.pritetec.configurator.knowledge.reports.ReportGenerationEngine;
import com.pritetec.configurator.knowledge.reports.TableNode;

import java.util.Map;

public class BR100ReportDataRowMapper extends GenericDataRowMapper {

	private final ReportGenerationEngine reportGenerationEngine;
	private final TableNode tableNode;
	private final Map<String, DataColumn> inventoryColumnNameToDataColumnsMap;

	public BR100ReportDataRowMapper(ReportGenerationEngine reportGenerationEngine, TableNode tableNode, Map<String, DataColumn> inventoryColumnNameToDataColumnsMap, Inventory inventory) {
		super(inventory,ReportGenerationEngine.BATCH_DATA_LIMIT);
		this.reportGenerationEngine = reportGenerationEngine;
		this.tableNode = tableNode;
		this.inventoryColumnNameToDataColumnsMap = inventoryColumnNameToDataColumnsMap;
	}

	public ReportGenerationEngine getReportGenerationEngine() {
		return reportGenerationEngine;
	}

	public void processDataRowsPerChunk() {
		processDataRowsPerChunk(false);
	}

	public void processDataRowsPerChunk(boolean flushRowsToExportFile) {
		// The running valid count is passed to the engine and its return replaces the field, so
		// the engine does the counting; the no-argument form passes false, and true asks the
		// engine to flush rows to the export file.
		validRecordCounter = reportGenerationEngine.processDataPerChunk(tableNode, inventoryColumnNameToDataColumnsMap, super.getUnprocessedDataRows(), validRecordCounter, 0, flushRowsToExportFile);
	}
}
