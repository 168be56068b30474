/*
 * Describes one column of an inventory: its id, owning inventory id, sequence, name, data-entry
 * flag, substitution string and whether it belongs to the primary key. Equality and hash code use
 * only the id, so columns with the same id are equal whatever their names, and columns built by
 * the name-only or inventory-and-sequence constructors, whose id is null, are equal to one
 * another. Static helpers filter a column list by primary-key flag or by name, or project it to
 * its names.
 */
package com.pritetec.configurator.domain;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class DataColumn implements IdAndName {

	private Integer id = null;
	private Integer inventoryId = null;
	private Integer sequence = null;
	private String name = null;
	/**
	 * Stays true for columns built by the two short constructors, which never set it.
	 */
	private boolean isDataEntry = true;
	private String substitution = null;
	
	private boolean isComponentOfPrimaryKey = false;
	public boolean isComponentOfPrimaryKey() {
		return isComponentOfPrimaryKey;
	}
	public void setIsComponentOfPrimaryKey(boolean isComponentOfPrimaryKey) {
		this.isComponentOfPrimaryKey = isComponentOfPrimaryKey;
	}
	
	public DataColumn(Integer id, Integer inventoryId, Integer sequence, String name, boolean isDataEntry, String substitution, boolean isComponentOfPrimaryKey) {
		super();
		this.id = id;
		this.inventoryId = inventoryId;
		this.sequence = sequence;
		this.name = name;
		this.isDataEntry = isDataEntry;
		this.substitution = substitution;
		this.isComponentOfPrimaryKey = isComponentOfPrimaryKey;
	}

	public DataColumn(String name) {
		this.name = name;
	}

	public DataColumn(int inventoryId, int sequence) {
		this.inventoryId = inventoryId;
		this.sequence = sequence;
	}

	public int getId() {
		return id;
	}
	public Integer getInventoryId() {
		return inventoryId;
	}
	public String getName() {
		return name;
	}
	public Integer getSequence() {
		return sequence;
	}
	public String getSubstitution() {
		return substitution;
	}
	public boolean isDataEntry() {
		return isDataEntry;
	}
	
	/**
	 * Keeps input order and only columns flagged as primary-key components; the result is empty
	 * when none are.
	 */
	public static Collection<DataColumn> getPrimaryKeyDataColumnSubSet(List<DataColumn> dataColumnsFullSet){
		Collection<DataColumn> toReturn = new ArrayList<DataColumn>();
		for (DataColumn dataColumn : dataColumnsFullSet) {
			if (dataColumn.isComponentOfPrimaryKey()){
				toReturn.add(dataColumn);
			}
		}
		return toReturn;
	}
	
	/**
	 * Matches names exactly through columnNamesToReturn.contains and keeps the order of the full
	 * set, so two columns sharing a listed name both appear.
	 */
	public static Collection<DataColumn> getDataColumnSubset(List<DataColumn> dataColumnsFullSet, Collection<String> columnNamesToReturn ){
		Collection<DataColumn> toReturn = new ArrayList<DataColumn>();
		for (DataColumn dataColumn : dataColumnsFullSet) {
			if (columnNamesToReturn.contains(dataColumn.getName())){
				toReturn.add(dataColumn);
			}
		}
		return toReturn;
	}
	
	@Override
	public int hashCode() {
		// An id of 7 gives 31 * 1 + 7 = 38; a null id gives 31.
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((id == null) ? 0 : id.hashCode());
		return result;
	}
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		DataColumn other = (DataColumn) obj;
		if (id == null) {
			if (other.id != null)
				return false;
		} else if (!id.equals(other.id))
			return false;
		return true;
	}
	
	/**
	 * Names come back in list order, duplicates and nulls included.
	 */
	public static List<String> getColumnNames(List<DataColumn> dataColumns){
		List<String> toReturn = new ArrayList<String>();
		for (DataColumn dataColumn : dataColumns) {
			toReturn.add(dataColumn.getName());
		}
		return toReturn;
	}
	
	@Override
	public String toString() {
		return "DataColumn [id=" + id + ", inventoryId=" + inventoryId
				+ ", sequence=" + sequence + ", name=" + name
				+ ", isDataEntry=" + isDataEntry + ", substitution="
				+ substitution + ", isComponentOfPrimaryKey="
				+ isComponentOfPrimaryKey + "]";
	}
}
