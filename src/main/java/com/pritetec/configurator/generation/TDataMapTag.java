package com.pritetec.configurator.generation;

/*
 This class handles one tag of the data references: either a table/column
 reference or a value without such reference.
 */
public class TDataMapTag {

	/**
	 * First character of the tag text.
	 */
	private String assignment; // $ for a table/column reference
	/**
	 * -1 for both IDs when the tag is not a "$" reference.
	 */
	private int tableID; // Table ID code
	private int columnID; // Column ID code

	public String getAssignment() {
		return assignment;
	}

	public int getColumnID() {
		return columnID;
	}

	public int getTableID() {
		return tableID;
	}

	public void setAssignment(String assignment) {
		this.assignment = assignment;
	}

	public void setColumnID(int columnID) {
		this.columnID = columnID;
	}

	public void setTableID(int tableID) {
		this.tableID = tableID;
	}

}
