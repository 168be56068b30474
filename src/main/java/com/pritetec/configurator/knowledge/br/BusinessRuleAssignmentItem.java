/*
 * Pairs a target column with the element whose value is assigned to it. Table names and
 * inventories come only from the value side, not from the column. Validation checks the column and
 * then the value. When the pair is recognized as a navigation mapper, it also checks the value
 * against the engine's navigations, reaching the engine through column, inventory and rule.
 */
package com.pritetec.configurator.knowledge.br;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class BusinessRuleAssignmentItem  {
	
	private final BusinessRuleColumn assignmentColumn;	
	
	private final BusinessRuleElementToReturn assignmentValue; 
	
	public BusinessRuleAssignmentItem(BusinessRuleColumn assignmentColumn, BusinessRuleElementToReturn assignmentValue) {
		this.assignmentColumn = assignmentColumn;
		this.assignmentValue = assignmentValue;
	}
	
	public BusinessRuleColumn getAssignmentColumn() {
		return assignmentColumn;
	}
	
	public BusinessRuleElementToReturn getAssignmentValues() {
		return assignmentValue;
	}
	
	public List<String> getTableNames() {
		List<String> tableNames = new ArrayList<String>();
		tableNames.addAll(assignmentValue.getTableNames());
		return tableNames;
	}
	
	public Set<BusinessRuleInventory> getAllBusinessRuleInventories() {
		return assignmentValue.getAllBusinessRuleInventories();
	}

	/**
	 * Each check runs even when an earlier one failed, so all messages land in the buffer. The
	 * navigation check requires that the column's inventory has a rule and that the rule has an
	 * engine set.
	 */
	public boolean validate(StringBuffer errorMessage) throws Exception {
		boolean isValid = true;
		boolean isValidColumn = assignmentColumn.validate(errorMessage);
		if (!isValidColumn) {
			isValid = false;
		}
		boolean isValidValues = assignmentValue.validate(errorMessage);
		if (!isValidValues) {
			isValid = false;
		}
		if (BusinessRuleUtils.isNavigationMapperColumn(this)) {
			boolean hasValidValues = BusinessRuleUtils.validateNavigationMappers(assignmentValue, assignmentColumn.getInventory().getTableName(), assignmentColumn.getInventory().getBusinessRule().getBusinessRuleEngine().getNavigations(), errorMessage);
			if (!hasValidValues) {
				isValid = false;
			}
		}
		return isValid;
	}

}
