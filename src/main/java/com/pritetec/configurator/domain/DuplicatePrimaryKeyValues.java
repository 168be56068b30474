package com.pritetec.configurator.domain;

import java.util.List;

/**
 * Columns and row values of primary key entries reported as duplicated.
 */
public interface DuplicatePrimaryKeyValues {

	public List<DataColumn> getColumns();

	/**
	 * First index is row, second is column.
	 */
	public List<String[]> getValues();

}
