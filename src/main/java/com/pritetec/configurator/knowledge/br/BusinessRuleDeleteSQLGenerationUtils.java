/*
 * Applies a delete rule in two stages. The first overload chooses the lookup project and filter,
 * loads the lookup rows, and hands this helper, the rule, the target table and the lookup rows to
 * the business rules service for chunked processing. The second overload takes one batch of data
 * rows, keeps those the conditions do not filter out, and deletes them through the data service.
 */
package com.pritetec.configurator.knowledge.br;

import com.pritetec.configurator.domain.DataRow;
import com.pritetec.configurator.domain.Project;
import com.pritetec.configurator.service.BusinessRulesService;
import com.pritetec.configurator.service.DataService;
import com.pritetec.configurator.utility.SpringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class BusinessRuleDeleteSQLGenerationUtils extends BusinessRuleModeSQLGenerationUtils {

	public BusinessRuleDeleteSQLGenerationUtils(BusinessRuleEngine bre) {
		super(bre);
	}
		
	public int applyDeleteRule(BusinessRuleDelete brd) throws Exception {
		String lookupInclusiveFilter = bre.getNewInclusiveFilter();
		Project lookupProject = bre.getTargetProject();
		// When source and target projects differ, lookup rows come from the source project under
		// the source label. Otherwise they come from the target project under the new inclusive
		// filter. The service always receives the new inclusive filter.
		if (bre.getSourceProject().getId().intValue() != bre.getTargetProject().getId().intValue()) {
			lookupInclusiveFilter = bre.getSourceLabel();
			lookupProject = bre.getSourceProject();
		}
		List<DataRow> dataRowsLookup = loadAndFilterDataRowsLookup(lookupInclusiveFilter, lookupProject, brd);
		return SpringUtil.getBean(BusinessRulesService.class).processBusinessRuleDataRowsPerChunk(this, brd, brd.getBusinessRuleAssignmentInventory().getTableId(), 
				brd.getBusinessRuleAssignmentInventory().getTableName(), dataRowsLookup, bre.getNewInclusiveFilter());
	}
	
	/*
	 * deletes the data rows that are not filtered out by the conditions
	 * and returns how many were deleted
	 */
	public int applyDeleteRule(BusinessRuleDelete brd, List<DataRow> dataRows, List<DataRow> dataRowsLookup) throws Exception {
		List<Integer> res = new ArrayList<Integer>();
		List<BusinessRuleConditionItem> brcis = brd.getBusinessRuleConditionItems();
		// Lookup rows are indexed once per call, so each row's condition check can find its lookup
		// row by key.
		Map<String,DataRow> dataRowsLookupMap = getDataRowsLookupMap(bre, brcis, dataRowsLookup);
		// This single-slot array is created once and passed to every filter call instead of being
		// allocated per row.
		DataRow[] dataRowLookupArray = new DataRow[1];
		for (int i = 0 ; i < dataRows.size() ; i++) {
			DataRow dataRow = dataRows.get(i);
			boolean isFilteredOut = BusinessRuleSQLGenerationCommonUtils.isDataRowFilteredOut(bre, brcis, dataRow, dataRowsLookupMap, dataRowLookupArray);
			if (isFilteredOut) {
				continue;
			}
			res.add(dataRow.getId());
		}
		// Ids are collected first and deleted in one call. The returned count is the number of ids
		// passed; for example, 10 rows with 3 filtered out returns 7.
		SpringUtil.getBean(DataService.class).deleteData(res);
		return res.size();
	}
}
