package com.pritetec.configurator.service;

import com.pritetec.configurator.domain.DataRow;
import com.pritetec.configurator.domain.Inventory;
import com.pritetec.configurator.knowledge.br.BusinessRule;
import com.pritetec.configurator.knowledge.br.BusinessRuleModeSQLGenerationUtils;
import com.pritetec.configurator.utility.Log;

import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Data work of the business rule engine, run in the current project's schema.
 */
public interface BusinessRulesService {

	/**
	 * Runs one rule over the rows of a table under a label, chunk by chunk, and returns how many
	 * rows it affected.
	 */
	int processBusinessRuleDataRowsPerChunk(BusinessRuleModeSQLGenerationUtils brModeUtils, BusinessRule br, int tableId,
			String tableName, List<DataRow> dataRowsLookup, String inclusiveFilter);

	/**
	 * Copies the rows of only the given tables from the source label to the target label.
	 */
	void massCopyDataInWorkbenchMode(Integer jobId, Map<String, Inventory> businessRuleInventoriesMap, String sourceLabel,
			String targetLabel);

	/**
	 * Copies the rows of every table from the source label to the target label.
	 */
	void massCopyDataInProductionMode(Integer jobId, String sourceLabel, String targetLabel);

	/**
	 * In the business rules table, under each label, replaces the value 'N/A' by '' in the value
	 * columns.
	 */
	void convertNaMapperToBlank(Collection<String> labels, Log log);
}
