/*
 * Base rule for actions that carry assignment items: table names, validation and the inventory set
 * each combine the results of every item with those of the base rule.
 */
package com.pritetec.configurator.knowledge.br;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public abstract class BusinessRuleGeneral extends BusinessRule {
	
	private List<BusinessRuleAssignmentItem> items;

	
	public List<BusinessRuleAssignmentItem> getItems() {
		return items;
	}
	
	@Override
	public Set<String> getTableNames() {
		Set<String> tableNames = new HashSet<String>();
		// Items must be set before use; a null list throws NullPointerException.
		for (BusinessRuleAssignmentItem brai : items) {
			List<String> tableNamesTemp = brai.getTableNames();
			tableNames.addAll(tableNamesTemp);
		}
		tableNames.addAll(super.getTableNames());
		return tableNames;
	}

	public void setItems(List<BusinessRuleAssignmentItem> items) {
		this.items = items;
	}
	
	@Override
	public boolean validate(StringBuffer errorMessage) throws Exception {
		boolean isValid=true;
		// Every item is validated without stopping at the first failure, so errorMessage collects
		// all item errors ahead of the conditions' errors.
		for (BusinessRuleAssignmentItem brai : items) {
			boolean isValidItem = brai.validate(errorMessage);
			if (!isValidItem) {
				isValid=false;
			}
		}
		boolean isValidConditions=super.validate(errorMessage);
		if (!isValidConditions) {
			isValid=false;
		}
		return isValid;
	}
	
	@Override
	public Set<BusinessRuleInventory> getAllBusinessRuleInventories() {
		Set<BusinessRuleInventory> bris = new HashSet<BusinessRuleInventory>();
		
		for (BusinessRuleAssignmentItem brai : items) {
			bris.addAll(brai.getAllBusinessRuleInventories());
		}
		
		bris.addAll(super.getAllBusinessRuleInventories());
		
		return bris;
	}
	
	
}
