/*
 * Shared, engine-bound steps for applying business rules to data rows.
 * applyAssignmentRuleOnDataRows is the main path: it keys the lookup rows once by the rule's
 * condition alias query, drops source rows the conditions filter out, then writes assigned values
 * into each remaining target row. Lookup rows come from the alias query in the rule's assignment
 * or condition items, and replacement tokens come from the engine held in bre.
 */
package com.pritetec.configurator.knowledge.br;

import com.pritetec.configurator.domain.DataRow;
import com.pritetec.configurator.domain.Project;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BusinessRuleModeSQLGenerationUtils {
	
	protected BusinessRuleEngine bre;

	public BusinessRuleModeSQLGenerationUtils(BusinessRuleEngine bre) {
		this.bre = bre;
	}
	
	public BusinessRuleEngine getBre() {
		return bre;
	}
	
	/**
	 * Dispatches by rule kind by casting this to the matching subclass, so it must be called on
	 * the subclass for the rule's kind or a ClassCastException follows; any other rule kind
	 * changes nothing and returns 0.
	 */
	public int applyBusinessRule(BusinessRule br, List<DataRow> dataRows, List<DataRow> dataRowsLookup, Integer[] columnSequenceToIDMap, int maxPosition) throws Exception {
		if (br instanceof BusinessRuleDelete) {	
			return ((BusinessRuleDeleteSQLGenerationUtils) this).applyDeleteRule((BusinessRuleDelete) br, dataRows, dataRowsLookup);
		} else if (br instanceof BusinessRuleInsert) {
			return ((BusinessRuleInsertSQLGenerationUtils) this).applyInsertRule((BusinessRuleInsert) br, dataRows, dataRowsLookup);
		} else if (br instanceof BusinessRuleUpdate) {
			return ((BusinessRuleUpdateSQLGenerationUtils) this).applyUpdateRule((BusinessRuleUpdate) br, dataRows, dataRowsLookup, columnSequenceToIDMap, maxPosition);
		} else {
			return 0;
		}
	}

	private List<DataRow> loadAndFilterDataRowsLookup(String sourceLabel, Project sourceProject, BusinessRule br, List<BusinessRuleAssignmentItem> brais) throws Exception {
		List<BusinessRuleConditionItem> brcis = br.getBusinessRuleConditionItems();				
		boolean hasBusinessRuleQueryInAssignmentItems = BusinessRuleUtils.hasBusinessRuleQueryFromAssignmentItems(brais);
		boolean hasBusinessRuleQueryInConditionsItems = BusinessRuleUtils.hasBusinessRuleQueryFromConditionItems(brcis);
		BusinessRuleQuery brqQuery = null;
		// A query in the assignment items takes precedence over one in the condition items; with
		// neither, null is returned rather than an empty list.
		if (hasBusinessRuleQueryInAssignmentItems) {
			brqQuery = BusinessRuleUtils.getBusinessRuleQueryFromAssignmentItems(brais);
		} else if (hasBusinessRuleQueryInConditionsItems) {
			brqQuery = BusinessRuleUtils.getBusinessRuleQueryFromConditionItems(brcis);
		} 
		if (brqQuery!=null) {
			return BusinessRuleSQLGenerationCommonUtils.loadAndFilterDataRowsLookup(br, bre.getReplacementTokensMap(), brqQuery, sourceProject, sourceLabel, bre.getJobId());
		} else {
			return null;
		}
	}
	
	public List<DataRow> loadAndFilterDataRowsLookup(String sourceLabel, Project sourceProject, BusinessRuleDelete brd) throws Exception {
		// Delete rules pass no assignment items, so only their conditions can supply a query.
		return loadAndFilterDataRowsLookup(sourceLabel, sourceProject, brd, null);
	}
	
	public List<DataRow> loadAndFilterDataRowsLookup(String sourceLabel, Project sourceProject, BusinessRuleGeneral brg) throws Exception {
		return loadAndFilterDataRowsLookup(sourceLabel, sourceProject, brg, brg.getItems());
	}
	
	static Map<String, DataRow> getDataRowsLookupMap(BusinessRuleEngine bre, List<BusinessRuleConditionItem> brcis, List<DataRow> dataRowsLookup) throws Exception {
		// Only the first condition item whose right element has an alias query builds the map;
		// later ones are ignored, and with none an empty map results.
		for (int i=0 ; i<brcis.size() ; i++) {
			BusinessRuleConditionItem brci = brcis.get(i);	
			BusinessRuleElementToReturn brer = brci.getRightElement();
			BusinessRuleQuery brq = brer.getAliasQuery();
			if (brq!=null) {
				if (brq.hasAliasQueryWithParameters()) {
					throw new Exception("Unsupported parameters in alias query in Condition items.");
				} else {
					return getAliasValuesMap(bre, brci.getRightElement().getAliasQuery(), dataRowsLookup);
				}
			}
		}	
		return new HashMap<String, DataRow>();
	}	
	
	private static Map<String, DataRow> getAliasValuesMap(BusinessRuleEngine bre, BusinessRuleQuery brq, List<DataRow> dataRowsLookup) throws Exception {
		if (dataRowsLookup == null) { 
			return new HashMap<String, DataRow>();
		}
		List<BusinessRuleElementToReturn> selectElements = brq.getSelectElements();
		int selectElementsCount = selectElements.size();
		List<BusinessRuleConditionItem> conditionElements = brq.getConditionElements();		
		Map<String, DataRow> toReturn = new HashMap<String, DataRow>();		
		for (DataRow dataRowLookup : dataRowsLookup) {				
			// Rows excluded by the alias query's own conditions never enter the map.
			if (BusinessRuleSQLGenerationCommonUtils.isDataRowFilteredOut(bre, conditionElements, dataRowLookup, null, null)) {
				continue;
			}			
			// The key is the selected values joined with no separator, e.g. values 'A' and 'B1'
			// give 'AB1'; a later row with an equal key replaces the earlier one in the map.
			StringBuffer resultValue = new StringBuffer(""); 
			for (int i=0; i<selectElementsCount ; i++) {
				BusinessRuleElementToReturn brer = selectElements.get(i);
				resultValue.append(BusinessRuleSQLGenerationCommonUtils.getValueForBusinessRuleElementToReturn(bre.getReplacementTokensMap(), brer, dataRowLookup));	
			}
			toReturn.put(resultValue.toString(),dataRowLookup);
		}
		return toReturn;
	}

	/**
	 * targetDataRows, when given, must match sourceDataRows by index; when null the source rows
	 * are written in place. Returns the target rows that passed the conditions and received at
	 * least one value, in source order.
	 */
	public List<DataRow> applyAssignmentRuleOnDataRows(Project targetProject, BusinessRuleGeneral brg,  List<DataRow> dataRowsLookup, List<DataRow> sourceDataRows, List<DataRow> targetDataRows) throws Exception {
		BusinessRuleInventory assignmentInventory = brg.getBusinessRuleAssignmentInventory();
		int assignmentTableId = assignmentInventory.getTableId();
		Map<Integer, Integer> columnIDToSequenceMap = BusinessRuleUtils.getColumnIDToSequenceMap(targetProject, assignmentTableId);
		List<BusinessRuleConditionItem> brcis = brg.getBusinessRuleConditionItems();
		Map<String, DataRow> dataRowsLookupMap = getDataRowsLookupMap(bre, brcis, dataRowsLookup);
		// One-element holder handed to the filter check and then read as the lookup row for the
		// assignment step.
		DataRow[] dataRowLookupArray = new DataRow[1];
		List<DataRow> res = new ArrayList<>();
		for (int i=0 ; i<sourceDataRows.size() ; i++) {
			DataRow sourceDataRow = sourceDataRows.get(i);
			if (BusinessRuleSQLGenerationCommonUtils.isDataRowFilteredOut(bre, brcis, sourceDataRow, dataRowsLookupMap, dataRowLookupArray)) {
				continue;
			}
			DataRow targetDataRow = sourceDataRow;
			if (targetDataRows!=null) {
				targetDataRow = targetDataRows.get(i);
			}
			boolean isValidDataRow = applyAssignmentRuleOnTargetDataRow(brg, columnIDToSequenceMap, dataRowLookupArray[0], sourceDataRow, targetDataRow, dataRowsLookup);
			if (isValidDataRow) {
				res.add(targetDataRow);
			}
		}
		return res;
	}
	
	/**
	 * Returns true only when some assignment was applied and the row then holds at least one data
	 * value, so rows with nothing set are dropped by the caller.
	 */
	private boolean applyAssignmentRuleOnTargetDataRow(BusinessRuleGeneral brg, Map<Integer, Integer> columnIDToSequenceMap, DataRow dataRowLookup, DataRow sourceDataRow, DataRow targetDataRow, List<DataRow> dataRowsLookup) throws Exception {
		List<BusinessRuleAssignmentItem> brais = brg.getItems();
		boolean hasAtLeastOneColumnValueChanged = false;
		for (BusinessRuleAssignmentItem brai : brais) {
			// An assignment to the inclusive filter column sets the row's label instead of a
			// column value.
			if (BusinessRuleUtils.isInclusiveFilterColumn(brai)) {
				String newInclusiveFilterValue = BusinessRuleSQLGenerationCommonUtils.getValueForBusinessRuleElementToReturn(bre.getReplacementTokensMap(), null, brai.getAssignmentValues(), sourceDataRow);
				targetDataRow.setLabel(newInclusiveFilterValue);
				hasAtLeastOneColumnValueChanged = true;
			} else {
				BusinessRuleColumn assignmentColumn = brai.getAssignmentColumn();
				String value = null;
				BusinessRuleElementToReturn brer = brai.getAssignmentValues();
				BusinessRuleQuery brq = brer.getAliasQuery();
				if (brq!=null) {
					if (brq.hasAliasQueryWithParameters()) {
						// With parameters, the value comes from the first lookup row matching the
						// query's conditions, using the lookup row matched for this source row.
						value = BusinessRuleSQLGenerationCommonUtils.getAssignmentValueForFirstLookupRowMatchingConditions(bre.getReplacementTokensMap(), brq, dataRowLookup);											
					} else {
						// Without parameters, the matched lookup row is used, else the first
						// loaded lookup row, else null.
						DataRow temp = null;
						if (dataRowLookup!=null) {
							temp=dataRowLookup;
						} else if (dataRowsLookup!=null && !dataRowsLookup.isEmpty()){
							temp=dataRowsLookup.get(0);
						}
						value = BusinessRuleSQLGenerationCommonUtils.getSingleValueForAliasQueryWithoutParameters(bre, brq, temp);
					}
					// A null alias value skips the column, leaving the target value as it was and
					// not counting as a change.
					if (value==null) {
						continue;
					}				
					hasAtLeastOneColumnValueChanged = true;
				} else {
					// Non-alias values are computed from the source row and count as a change
					// whatever the result is, even an empty value.
					value = BusinessRuleSQLGenerationCommonUtils.getValueForBusinessRuleElementToReturn(bre.getReplacementTokensMap(), brai.getAssignmentValues(), sourceDataRow);
					hasAtLeastOneColumnValueChanged = true;
				}
				if (BusinessRuleUtils.isNavigationMapperColumn(brai)) {
					targetDataRow.setNavigationMapper(value);
				} else {
					// Assignment columns are addressed by column id, translated to the row's
					// position through the target table's id-to-sequence map.
					targetDataRow.setValue(columnIDToSequenceMap.get(assignmentColumn.getColumnId()),value);
				}
			}
		}
		return hasAtLeastOneColumnValueChanged && BusinessRuleSQLGenerationCommonUtils.hasAtLeastOneDataValue(targetDataRow);	
	}	

}
