/*
 * Carries out an INSERT rule against the engine's projects. The one-argument applyInsertRule loads
 * lookup rows, then either hands itself and those rows to BusinessRulesService for chunked
 * processing over the condition table, or inserts from one blank source row. The three-argument
 * form, also reached through applyBusinessRule, builds target rows, applies the assignments and
 * inserts the rows that come out of that step.
 */
package com.pritetec.configurator.knowledge.br;

import com.pritetec.configurator.domain.DataRow;
import com.pritetec.configurator.domain.Inventory;
import com.pritetec.configurator.domain.Project;
import com.pritetec.configurator.service.BusinessRulesService;
import com.pritetec.configurator.service.DataService;
import com.pritetec.configurator.utility.CurrentProjectContextHolder;
import com.pritetec.configurator.utility.SpringUtil;

import java.util.ArrayList;
import java.util.List;

public class BusinessRuleInsertSQLGenerationUtils extends BusinessRuleModeSQLGenerationUtils {
	
	public BusinessRuleInsertSQLGenerationUtils(BusinessRuleEngine bre) {
		super(bre);
	}
	
	public int applyInsertRule(BusinessRuleInsert bri) throws Exception {
		String lookupInclusiveFilter = bre.getNewInclusiveFilter();
		Project lookupProject = bre.getTargetProject();
		// Ids are compared as int values, since != on two boxed ids would compare references.
		if (bre.getSourceProject().getId().intValue() != bre.getTargetProject().getId().intValue()) {
			// lookup rows come from the source project when source and target differ
			lookupInclusiveFilter = bre.getSourceLabel();
			lookupProject = bre.getSourceProject();
		}
		// May be null when the rule has no alias query in its assignment or condition items.
		List<DataRow> dataRowsLookup = loadAndFilterDataRowsLookup(lookupInclusiveFilter, lookupProject, bri);
		if (bri.getConditionInventory()!=null) {		
			// Saved first so the finally block can put the current project back even when
			// processing throws.
			Project currentProject = CurrentProjectContextHolder.getProject();
			try {						
				// note: the insert conditions belong to the inventory specified in the BR, hence set the project to that.
				CurrentProjectContextHolder.setState(bri.getConditionInventory().getProjectWhereInventoryBelongTo().getId().intValue());	
				String inclusiveFilter = bre.getNewInclusiveFilter();
				if (bre.getSourceProject().getId().intValue() != bre.getTargetProject().getId().intValue()) {
					inclusiveFilter = bre.getSourceLabel();
				}
				// A filter given in the condition items overrides the label chosen above, after
				// replacement tokens are substituted into it.
				String alternateInclusiveFilter = BusinessRuleUtils.getAlternateInclusiveFilter(bri.getBusinessRuleConditionItems());
				if (alternateInclusiveFilter != null) {
					inclusiveFilter = BusinessRuleUtils.applyReplacementTokens(bre.getReplacementTokensMap(), alternateInclusiveFilter);
				}
				return SpringUtil.getBean(BusinessRulesService.class).processBusinessRuleDataRowsPerChunk(this, bri, bri.getConditionInventory().getTableId(), bri.getConditionInventory().getTableName(), dataRowsLookup, inclusiveFilter);				
			} finally {
				CurrentProjectContextHolder.setState(currentProject.getId().intValue());
			}
		} else {
			List<DataRow> sourceDataRows = new ArrayList<DataRow>();
			// With no condition inventory a single blank row, sized to the assignment table, is
			// the only source, so at most one row is inserted.
			sourceDataRows.add(BusinessRuleUtils.getEmptyDataRow(bri.getBusinessRuleAssignmentInventory().getInventory().getFieldCount(), bre.getNewInclusiveFilter(), null));
			return applyInsertRule(bri, sourceDataRows, dataRowsLookup);			
		}		
	}
		
	public int applyInsertRule(BusinessRuleInsert bri, List<DataRow> sourceDataRows, List<DataRow> dataRowsLookup) throws Exception {
		Inventory inventory = bri.getBusinessRuleAssignmentInventory().getInventory();
		// One blank target row per source row, kept in the same order, so source i is paired with
		// target i during assignment.
		List<DataRow> targetDataRows = new ArrayList<DataRow>();
		for (int i=0 ; i<sourceDataRows.size() ; i++) {
			DataRow targetDataRow = BusinessRuleUtils.getEmptyDataRow(inventory.getFieldCount(), bre.getNewInclusiveFilter(), null);
			targetDataRows.add(targetDataRow);
		}
		List<DataRow> dataRowsToInsert = applyAssignmentRuleOnDataRows(bre.getTargetProject(), bri, dataRowsLookup, sourceDataRows, targetDataRows);
		SpringUtil.getBean(DataService.class).insertData(bri.getBusinessRuleAssignmentInventory().getTableId(), dataRowsToInsert, null, false);
		// Counts the rows handed to insertData, which are those that passed the conditions and
		// received at least one value.
		return dataRowsToInsert.size();
	}	
	
}
