/*
 * Holds one column's display name and its database column name, plus an optional synonym; the
 * names are fixed at construction and only read afterwards.
 */
package com.pritetec.configurator.knowledge;

public class DataEntryColumn {
	private final String columnName;
	private final String databaseColumnName;
	/**
	 * Stays null when the two-argument constructor is used.
	 */
	private String databaseAsSynonym;

	public DataEntryColumn(String columnName, String databaseColumnName) {
		this.columnName = columnName;
		this.databaseColumnName = databaseColumnName;
	}

	public DataEntryColumn(String columnName, String databaseColumnName, String databaseAsSynonym) {
		this(columnName, databaseColumnName);
		this.databaseAsSynonym = databaseAsSynonym;
	}

	public String getColumnName() {
		return columnName;
	}

	public String getDatabaseAsSynonym() {
		return databaseAsSynonym;
	}

	public String getDatabaseColumnName() {
		return databaseColumnName;
	}

}
