package com.pritetec.configurator.domain;

/**
 * One hit of a column value search: how many records of a table, under a label, hold a searched
 * value in the named column.
 */
public class ColumnValueSearchResult {

	private int tableId;
	private String tableName;
	private String columnName;
	private String label;
	private int recordCount;

	public ColumnValueSearchResult(int tableId, String tableName, String columnName, String label, int recordCount) {
		this.tableId = tableId;
		this.tableName = tableName;
		this.columnName = columnName;
		this.label = label;
		this.recordCount = recordCount;
	}

	public int getTableId() {
		return tableId;
	}

	public String getTableName() {
		return tableName;
	}

	public String getColumnName() {
		return columnName;
	}

	public String getLabel() {
		return label;
	}

	public int getRecordCount() {
		return recordCount;
	}
}
