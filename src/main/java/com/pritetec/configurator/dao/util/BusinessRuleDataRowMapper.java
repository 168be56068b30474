/*
 * Applies one business rule to the rows the GenericDataRowMapper parent collects in batches of
 * BusinessRuleEngine.BATCH_SIZE. Each processDataRowsPerChunk call first writes a progress line to
 * the job log file, then has brModeUtils apply the rule to the parent's unprocessed rows, using
 * the lookup rows, column ids and maximum position given at construction, and adds the number it
 * returns to the valid count.
 */
package com.pritetec.configurator.dao.util;

import com.pritetec.configurator.domain.DataRow;
import com.pritetec.configurator.domain.Inventory;
import com.pritetec.configurator.knowledge.br.BusinessRule;
import com.pritetec.configurator.knowledge.br.BusinessRuleDelete;
import com.pritetec.configurator.knowledge.br.BusinessRuleEngine;
import com.pritetec.configurator.knowledge.br.BusinessRuleInsert;
import com.pritetec.configurator.knowledge.br.BusinessRuleModeSQLGenerationUtils;
import com.pritetec.configurator.knowledge.br.BusinessRuleUpdate;
import com.pritetec.configurator.knowledge.br.BusinessRuleUtils;

import java.util.List;

public class BusinessRuleDataRowMapper extends GenericDataRowMapper {

	private final BusinessRuleModeSQLGenerationUtils brModeUtils;
	private BusinessRule br;
	private final List<DataRow> dataRowsLookup;
	private final Integer[] columnIds;
	private int maxPosition;
	
	/**
	 * Used only as the total in the progress message.
	 */
	private int totalRecordToProcessCount = 0;

	public BusinessRuleDataRowMapper(BusinessRuleModeSQLGenerationUtils brModeUtils,
			BusinessRule br,
			List<DataRow> dataRowsLookup, 
			Integer[] columnIds, 
			Inventory inventory,
			int maxPosition,
			int totalRecordToProcessCount) {
		super(inventory,BusinessRuleEngine.BATCH_SIZE);
		this.brModeUtils = brModeUtils;
		this.br = br;
		this.dataRowsLookup = dataRowsLookup;
		this.columnIds = columnIds;
		this.maxPosition = maxPosition;
		this.totalRecordToProcessCount = totalRecordToProcessCount;

	}

	public BusinessRuleModeSQLGenerationUtils getBusinessRuleModeSQLGenerationUtils() {
		return brModeUtils;
	}
	
	public void processDataRowsPerChunk() {
		// Builds e.g. prefix + "Processing 500 / 2000 records for the table: 'ORDERS' ; 120
		// records deleted." from the parent's counters; the valid count shown is from before this
		// chunk is applied, and a rule of none of the three subtypes leaves the message ending in
		// "records".
		String genericMsg = BusinessRuleUtils.getStatusPrefixMessage(br)+"Processing "+super.getAllRecordCounter() +" / "+totalRecordToProcessCount+" records for the table: '"+super.getInventory().getName()+"' ; "+super.getValidRecordCount()+" records";
		if (br instanceof BusinessRuleDelete) {
			genericMsg += " deleted.";
		} else if (br instanceof BusinessRuleInsert) {
			genericMsg += " inserted.";
		} else if (br instanceof BusinessRuleUpdate) {
			genericMsg += " updated.";
		}
		BusinessRuleEngine.writeToLogFile(genericMsg,false,brModeUtils.getBre().getJobId());
		try {
			// The return of applyBusinessRule is added to the count, whereas the report mappers
			// let the engine return the new total; any failure is printed and rethrown as an
			// Error.
			validRecordCounter += brModeUtils.applyBusinessRule(br, super.getUnprocessedDataRows(),dataRowsLookup,columnIds,maxPosition);
		} catch (Exception e) {
			e.printStackTrace();
			throw new Error(e);
		}
		
	}
	
}
