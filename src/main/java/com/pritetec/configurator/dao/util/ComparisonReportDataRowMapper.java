/*
 * Maps comparison-query rows into DataRows and hands them to the report engine, grouping rows that
 * share a composite primary key so that columns whose values differ within a group can be marked
 * for special colouring. The constructor records whether the table has a primary key and, if so,
 * indexes the compare columns by sequence and seeds the table node's set of non-key compare
 * columns assumed not to vary. mapRow collects rows and triggers processDataRowsPerChunk every
 * batchSize rows. With a key, rowsToProcess carries the last, possibly unfinished, group across
 * chunks, and only a call with true sends that final group. Rows with the same key must arrive
 * next to each other, or they form separate groups.
 */
package com.pritetec.configurator.dao.util;

import com.bea.core.repackaged.springframework.util.Assert;
import com.pritetec.configurator.dao.DirectConnectDao;
import com.pritetec.configurator.domain.DataColumn;
import com.pritetec.configurator.domain.DataRow;
import com.pritetec.configurator.domain.Inventory;
import com.pritetec.configurator.knowledge.reports.ReportGenerationEngine;
import com.pritetec.configurator.knowledge.reports.TableNode;
import com.pritetec.configurator.utility.SCUtil;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ComparisonReportDataRowMapper extends GenericDataRowMapper {

	private final ReportGenerationEngine reportGenerationEngine;
	private final TableNode tableNode;
	private final List<DataColumn> dataColumnsToDisplay;
	private final Map<Integer, DataColumn> compareColumnSequenceToColumnMap;
	private final Map<String, DataColumn> inventoryColumnNameToDataColumnsMap;

	public ComparisonReportDataRowMapper(ReportGenerationEngine reportGenerationEngine,
										 TableNode tableNode,
										 List<DataColumn> dataColumnsToCompare,
										 List<DataColumn> dataColumnsToDisplay,
										 Map<String, DataColumn> inventoryColumnNameToDataColumnsMap,
										 Inventory inventory) {
		super(inventory,ReportGenerationEngine.BATCH_DATA_LIMIT);
		this.reportGenerationEngine = reportGenerationEngine;
		this.tableNode = tableNode;
		this.dataColumnsToDisplay = dataColumnsToDisplay;
		this.inventoryColumnNameToDataColumnsMap = inventoryColumnNameToDataColumnsMap;
		// Stays empty when the table has no primary key, because
		// populateColumnNameToSpecialColorMap returns early in that case.
		compareColumnSequenceToColumnMap = new HashMap<Integer, DataColumn>();
		tableNode.setHasPrimaryKey(inventory);
        if (tableNode.hasPrimaryKey()) {
        	// Starts with every non-key compare column; populateColumnNameToSpecialColorMap
        	// removes each name it finds varying within a group, so what is left never varied in
        	// any group.
        	Set<String> columnNamesWithoutVariationsInContentWithinAPrimaryKeyGroup = new HashSet<String>(); 
	        for (DataColumn dataColumn : dataColumnsToCompare) {
	        	compareColumnSequenceToColumnMap.put(dataColumn.getSequence(), dataColumn);
	        	if (!dataColumn.isComponentOfPrimaryKey() ) {
	        		columnNamesWithoutVariationsInContentWithinAPrimaryKeyGroup.add(dataColumn.getName());
	        	} 
	        }
	        tableNode.setColumnNamesWithoutVariationsInContentWithinAPrimaryKeyGroup(columnNamesWithoutVariationsInContentWithinAPrimaryKeyGroup);
        }
	}

	public ReportGenerationEngine getReportGenerationEngine() {
		return reportGenerationEngine;
	}

	@Override
	public DataRow mapRow(ResultSet rs, int rowNum) throws SQLException {
		// Sized to all inventory fields but filled only at the sequences of the display columns,
		// so every other position stays null.
		String[] values = new String[inventory.getFields().size()];
		for (int i = 0; i < dataColumnsToDisplay.size(); i++) {

				DataColumn dataColumn = dataColumnsToDisplay.get(i);

				values[dataColumn.getSequence()] = DirectConnectDao.getDataValueFromDataPivot(rs,
						dataColumn.getId());
		}

		// The row's counter value is taken before the increment, so the first row gets 0 and
		// allRecordCounter then reads 1.
		DataRow dataRow = new DataRow(Integer.valueOf(rs.getInt("ROW_ID")), values, Integer.valueOf(allRecordCounter++),
				rs.getString("inclusive_filter"), rs.getString("NAVIGATION_FILTER"), null);
		dataRow.setCompositePrimaryKey(rs.getString("pk"));
		dataRow.setIsComparisonSourceAndNotTarget(SCUtil.getYesOrNoAsBoolean(rs.getString("label_is_source_not_target")));
		this.unprocessedDataRows.add(dataRow);
		// With batchSize 1000, the 1000th row brings allRecordCounter to 1000, mod is 0, the chunk
		// is processed and a fresh list replaces the one just handed on.
		int mod = allRecordCounter % batchSize;
		if (mod == 0) {
			processDataRowsPerChunk();
			unprocessedDataRows = new ArrayList<DataRow>();
		}
		return dataRow;
	}

	/**
	 * Holds the rows of the current primary-key group between calls, since a group may continue
	 * into the next chunk.
	 */
	private List<DataRow> rowsToProcess = new ArrayList<DataRow>();

	public void processDataRowsPerChunk() {
		processDataRowsPerChunk(false);
	}

	/**
	 * Compares each later row of one key group with the first row on the compare columns only; the
	 * resulting map and flag array are shared by every row of the group.
	 */
	private void populateColumnNameToSpecialColorMap(List<DataRow> rows) {
		if (!tableNode.hasPrimaryKey()) {
			return;
		}
		// Records the largest group size seen so far on the table node.
		if (rows.size() > tableNode.getLargestPrimaryKeyGroupSize()) {
			tableNode.setLargestPrimaryKeyGroupSize(rows.size());
		}
		Assert.isTrue(rows.size()>0);
		DataRow first = rows.get(0);
		Map<String, Boolean> columnNameToUseSpecialColorMap = new HashMap<String, Boolean>();
		// Indexed by column sequence, so the loop's colIndex is used directly as the array
		// position and as the key in compareColumnSequenceToColumnMap.
		boolean[] columnSequenceShouldHaveSpecialColor = new boolean[first.getValueCount()];
		for (int rowIndex = 1; rowIndex < rows.size(); rowIndex++) {
			DataRow next = rows.get(rowIndex);
			for (int colIndex = 0; colIndex < next.getValueCount(); colIndex++) {
				if (compareColumnSequenceToColumnMap.containsKey(colIndex)) {
					// A column counts as varying when exactly one of the two values is null or
					// both are non-null and unequal; e.g. values "x", "x", "y" mark the column
					// when the third row is compared with the first.
					if (//One value is null while the other is not
						(first.getValue(colIndex) == null && next.getValue(colIndex) != null) ||
						(first.getValue(colIndex) != null && next.getValue(colIndex) == null) ||
						//Both values are not null and do not match
						((first.getValue(colIndex) != null && next.getValue(colIndex) != null) && !first.getValue(colIndex).equals(next.getValue(colIndex)))) {
						String columnName = compareColumnSequenceToColumnMap.get(colIndex).getName();
						columnNameToUseSpecialColorMap.put(columnName,true);
						columnSequenceShouldHaveSpecialColor[colIndex] = true;
						tableNode.getColumnNamesWithoutVariationsInContentWithinAPrimaryKeyGroup().remove(columnName);
					}
				}
			}
		}
		for (DataRow row : rows) {
			row.setColumnNameToUseSpecialColorMap(columnNameToUseSpecialColorMap);
			row.setColumnSequenceUseSpecialColor(columnSequenceShouldHaveSpecialColor);
		}
	}

	public void processDataRowsPerChunk(boolean forceProcessAllRemainingRows) {
		// Without a primary key no grouping or colouring is done and the whole chunk goes to the
		// engine with the caller's flag.
		if (!tableNode.hasPrimaryKey()) {
			validRecordCounter = reportGenerationEngine.processDataPerChunk(tableNode, inventoryColumnNameToDataColumnsMap, super.getUnprocessedDataRows(), validRecordCounter, 0, forceProcessAllRemainingRows);
			return;
		}
		String currentPrimaryKey = null;
		// A group left over from the previous chunk keeps its key, so rows of that key in this
		// chunk join it.
		if (rowsToProcess.size() > 0) {
			currentPrimaryKey = rowsToProcess.get(0).getCompositePrimaryKey();
		}
		// For keys A, A, B, B, C: the A group is sent when the first B arrives, the B group when C
		// arrives, and C stays in rowsToProcess for the next chunk.
		for (DataRow row : super.getUnprocessedDataRows()) {
			if (currentPrimaryKey == null) {
				currentPrimaryKey = row.getCompositePrimaryKey();
			} else if (currentPrimaryKey != null && !currentPrimaryKey.equals(row.getCompositePrimaryKey())) {

				//The currentPrimaryKey has encountered a different key
				currentPrimaryKey = row.getCompositePrimaryKey();
				populateColumnNameToSpecialColorMap(rowsToProcess);
				validRecordCounter = reportGenerationEngine.processDataPerChunk(tableNode, inventoryColumnNameToDataColumnsMap, rowsToProcess, validRecordCounter, 0, false);
				rowsToProcess.clear();
			}
			rowsToProcess.add(row);
		}
		// Only a forced call sends the last group, passing true to the engine; a normal call
		// leaves it buffered.
		if (forceProcessAllRemainingRows && rowsToProcess.size()>0) {
			populateColumnNameToSpecialColorMap(rowsToProcess);
			validRecordCounter = reportGenerationEngine.processDataPerChunk(tableNode, inventoryColumnNameToDataColumnsMap, rowsToProcess, validRecordCounter, 0, true);
		}
	}
}
