/*
 * Business rule data work is delegated to the DAOs. Running a rule first resolves the table's
 * inventory, column ids, block structure and record count, then hands chunked processing to
 * BusinessRulesDao. Mass copies log a message through BusinessRuleEngine before copying through
 * DataDao. The N/A cleanup reads the table and column names from parameters. The DAOs and
 * ParameterService are injected through setters, and each method needs the ones it uses to be set
 * first.
 */
package com.pritetec.configurator.service;

import com.pritetec.configurator.autoinjectors.engines.fld.FLDBlockStructure;
import com.pritetec.configurator.dao.BusinessRulesDao;
import com.pritetec.configurator.dao.DataDao;
import com.pritetec.configurator.dao.InventoryDao;
import com.pritetec.configurator.domain.DataRow;
import com.pritetec.configurator.domain.Inventory;
import com.pritetec.configurator.knowledge.br.BusinessRule;
import com.pritetec.configurator.knowledge.br.BusinessRuleEngine;
import com.pritetec.configurator.knowledge.br.BusinessRuleModeSQLGenerationUtils;
import com.pritetec.configurator.knowledge.br.BusinessRuleUtils;
import com.pritetec.configurator.utility.Log;
import com.pritetec.configurator.utility.SCUtil;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public class BusinessRulesServiceImpl implements BusinessRulesService {

	/** The value the editors show for "no navigation mapper". */
	private static final String NA_MAPPER = "N/A";

	private DataDao dataDao;
	private BusinessRulesDao businessRulesDao;
	private InventoryDao inventoryDao;
	private ParameterService parameterService;

	public void setDataDao(DataDao dataDao) {
		this.dataDao = dataDao;
	}

	public void setBusinessRulesDao(BusinessRulesDao businessRulesDao) {
		this.businessRulesDao = businessRulesDao;
	}

	public void setInventoryDao(InventoryDao inventoryDao) {
		this.inventoryDao = inventoryDao;
	}

	public void setParameterService(ParameterService parameterService) {
		this.parameterService = parameterService;
	}

	/**
	 * The table is read by id; tableName only names it. An inclusiveFilter may hold several
	 * comma-delimited labels.
	 */
	@Override
	public int processBusinessRuleDataRowsPerChunk(BusinessRuleModeSQLGenerationUtils brModeUtils, BusinessRule br, int tableId,
			String tableName, List<DataRow> dataRowsLookup, String inclusiveFilter) {
		Inventory inventory = inventoryDao.getInventoryByID(tableId);
		// Column ids ordered by column sequence, which the DAO uses to place row values.
		Integer[] columnIds = inventoryDao.getColumnSequenceToIDMap(tableId, false);
		FLDBlockStructure tableStructure = new FLDBlockStructure(tableId);
		// The structure must be loaded before getMaxPosition is read below.
		tableStructure.loadTableStructure();
		List<String> inclusiveFilters = SCUtil.splitCommaDelimitedLabels(inclusiveFilter);
		// The total over all the filter labels is counted before processing, so the DAO receives
		// it up front together with the chunked work.
		int totalRecordToProcessCount = dataDao.getRecordCount(tableId, inclusiveFilters);
		return businessRulesDao.processBusinessRuleDataRowsPerChunk(brModeUtils, br, tableId, columnIds, dataRowsLookup,
				inclusiveFilters, inventory, totalRecordToProcessCount, tableStructure.getMaxPosition());
	}

	@Override
	public void massCopyDataInWorkbenchMode(Integer jobId, Map<String, Inventory> businessRuleInventoriesMap, String sourceLabel,
			String targetLabel) {
		for (Inventory inventory : businessRuleInventoriesMap.values()) {
			// One log line per table, written before that table's copy starts, so the log shows
			// which table a failure happened on.
			BusinessRuleEngine.writeToLogFile(BusinessRuleUtils.getStatusPreStepsMessage() + "Copying the data of the table: '"
					+ inventory.getName() + "' from '" + sourceLabel + "' to '" + targetLabel + "'...<br/>\n", false, jobId);
			// Copies by inventory id only; the remaining filter arguments are passed empty.
			dataDao.massCopyData(inventory.getId(), (String) null, sourceLabel, targetLabel, null, null, false);
		}
	}

	@Override
	public void massCopyDataInProductionMode(Integer jobId, String sourceLabel, String targetLabel) {
		BusinessRuleEngine.writeToLogFile(BusinessRuleUtils.getStatusPreStepsMessage() + "Copying all data from '" + sourceLabel
				+ "' to '" + targetLabel + "'...<br/>\n", false, jobId);
		// A null table id makes this a single copy covering every table, with one log line for the
		// whole run.
		dataDao.massCopyData(null, (String) null, sourceLabel, targetLabel, null, null, false);
	}

	/**
	 * Each label that had values changed gets a warning in the log.
	 */
	@Override
	public void convertNaMapperToBlank(Collection<String> labels, Log log) {
		ParameterService.ParameterValueMap parameterValueMap = parameterService.getParameterValueMap();
		String tableName = parameterValueMap.get(ParameterService.Parameter.TABLE_BR);
		// The three value columns are named by parameters, so their names can change without code
		// changes.
		List<String> valueColumns = Arrays.asList(parameterValueMap.get(ParameterService.Parameter.TABLE_BR$COLUMN_ASSIGNMENT_VALUES),
				parameterValueMap.get(ParameterService.Parameter.TABLE_BR$COLUMN_WHERE_COLUMNS_VALUES),
				parameterValueMap.get(ParameterService.Parameter.TABLE_BR$COLUMN_REFERENCE_COLUMNS_VALUES));
		for (String label : labels) {
			// The true flag limits the update to cells holding 'N/A', as massUpdateField does when
			// it is not overwriting.
			int count = dataDao.updateDataForTableAndColumns(label, NA_MAPPER, "", tableName, valueColumns, true);
			// Labels with nothing converted add no message to the log.
			if (count > 0) {
				log.addMessage(Log.TYPE.WARNING, count + " record(s) of the table: '" + tableName + "' under the label: '" + label
						+ "' had the value '" + NA_MAPPER + "' converted to ''.");
			}
		}
	}
}
