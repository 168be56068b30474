/*
 * Holds one knowledge-base table's fixed id, name and description, plus a list of its columns that
 * can be replaced, from which getColumnNames derives the names in list order.
 */
package com.pritetec.configurator.knowledge;

import com.pritetec.configurator.domain.DataColumn;

import java.util.ArrayList;
import java.util.List;

/**
 * One knowledge-base table: its id, name, description and columns.
 */
public class Data {

	private final Integer id;
	private final String name;
	private final String description;
	/**
	 * Starts empty, so getColumnNames returns an empty list until setColumns is called; setColumns
	 * keeps the list it is given, and a null there makes getColumnNames throw.
	 */
	private List<DataColumn> columns = new ArrayList<DataColumn>();

	public Data(int id, String name, String description) {
		this.id = id;
		this.name = name;
		this.description = description;
	}

	public Integer getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public void setColumns(List<DataColumn> columns) {
		this.columns = columns;
	}

	/**
	 * Names in column order.
	 */
	public List<String> getColumnNames() {
		List<String> toReturn = new ArrayList<String>(columns.size());
		for (DataColumn column : columns) {
			toReturn.add(column.getName());
		}
		return toReturn;
	}
}
