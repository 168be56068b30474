package com.pritetec.configurator.domain;

/**
 * A table (inventory) name and one of its column names, as referenced by a navigation step.
 */
public class TableAndColumnName {

	private String tableName;
	private String columnName;

	public TableAndColumnName(String tableName, String columnName) {
		this.tableName = tableName;
		this.columnName = columnName;
	}

	public String getTableName() {
		return tableName;
	}

	public String getColumnName() {
		return columnName;
	}

	@Override
	public String toString() {
		return tableName + "." + columnName;
	}
}
