/*
 * Exposes child columns and value rows, along with the parent table's name and id and a
 * child-to-parent column mapping.
 */
package com.pritetec.configurator.domain;

import java.util.List;
import java.util.Map;

public interface InvalidChildForeignKeyValues {
	public List<DataColumn> getChildDataColumns();

	public List<String[]> getChildDataValues();

	public String getParentTableName();
	
	public int getParentTableId();

	public Map<DataColumn, DataColumn> getChildDataColumnToParentDataColumnMap();
}
