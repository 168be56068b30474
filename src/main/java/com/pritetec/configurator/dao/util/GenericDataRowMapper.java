package com.pritetec.configurator.dao.util;

import com.pritetec.configurator.domain.DataRow;
import com.pritetec.configurator.domain.Inventory;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.springframework.jdbc.core.RowMapper;

/**
 * The purpose of this base class GenericDataRowMapper is to process the ResultSet of records returned into a list of  "Chunks" or "Batches" of dataRows inside a List (of batchSize DataRows at a time).
 * This is done within the mapRow method which gets called by the Spring framework.
 */
public abstract class GenericDataRowMapper implements RowMapper<DataRow> {
	
	/**
	 * A DataRow is handed on only when the record after it starts a new row, so the last chunk
	 * stays in unprocessedDataRows after the query ends and must be taken from
	 * getUnprocessedDataRows.
	 */
	protected final int batchSize;
	protected final Inventory inventory;
	protected List<DataRow> unprocessedDataRows = null;
	protected int validRecordCounter = 0;
	protected int allRecordCounter = 0;	
	private int currentRowID = -1;
	private DataRow currentRow = null;
	
    public GenericDataRowMapper(Inventory inventory, int batchSize) {
    	this.inventory = inventory;
    	this.batchSize = batchSize;
    	unprocessedDataRows = new ArrayList<DataRow>();
    }
    
	public DataRow mapRow(ResultSet rs, int rowNum)	throws SQLException {
		// Each result set record holds one column value; consecutive records with the same row_id make up one DataRow.
		int rowID = rs.getInt("row_id");
		// A new row_id starts a new DataRow, so the records of one row must arrive together; a
		// row_id that comes back later yields a second DataRow.
		if (currentRowID != rowID) {
			// With batchSize 100, the 101st distinct row_id hands rows 1 to 100 to
			// processDataRowsPerChunk. A batchSize of 0 throws ArithmeticException.
			int mod = allRecordCounter % batchSize;
			if (mod == 0 && allRecordCounter != 0) {
				processDataRowsPerChunk();
				// A new list is assigned rather than the old one cleared, so any reference to the
				// processed chunk keeps its rows.
				unprocessedDataRows = new ArrayList<DataRow>();
			}
			allRecordCounter++;
			int rowSequence = rs.getInt("row_sequence");
			String inclusiveFilter = rs.getString("inclusive_filter");
			String navigationFilter = rs.getString("NAVIGATION_FILTER");
			currentRow = new DataRow(rowID,new String[inventory.getFieldCount()], rowSequence,inclusiveFilter,navigationFilter,"I");
			currentRowID = rowID;
			unprocessedDataRows.add(currentRow);
		}
		int dataIndex = rs.getInt("column_sequence");
		String dataValue = DaoUtil.getDataValueFromResultSet(rs);
		currentRow.setValue(dataIndex, dataValue);	
		// Rows are collected in this mapper, so nothing is returned per record.
		return null;
	}
		
	public int getValidRecordCount() {
		return validRecordCounter;
	}
	
	public abstract void processDataRowsPerChunk();

	public int getAllRecordCounter() {
		return allRecordCounter;
	}

	public Inventory getInventory() {
		return inventory;
	}

	public List<DataRow> getUnprocessedDataRows() {
		return unprocessedDataRows;
	}
}
