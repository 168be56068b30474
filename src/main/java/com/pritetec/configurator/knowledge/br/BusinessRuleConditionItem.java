/*
 * Represents one comparison in a rule's condition: a left element, an operator and a right
 * element. Inventories are the union of both sides, and table names are derived from that union.
 * Validation checks all three parts. Then, when the left side is a single column named navigation
 * mapper, it checks the right side against the engine's navigations.
 */
package com.pritetec.configurator.knowledge.br;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class BusinessRuleConditionItem {
	
	private final BusinessRuleElementToReturn leftElement;
	
	private final BusinessRuleOperator operator;
	
	private final BusinessRuleElementToReturn rightElement;
	
	public BusinessRuleConditionItem(BusinessRuleElementToReturn leftElement, BusinessRuleOperator operator, BusinessRuleElementToReturn rightElement) {
		this.leftElement = leftElement;
		this.operator = operator;
		this.rightElement = rightElement;
	}
	
	/**
	 * Only the right element is scanned. The result is the parameter name of the first column
	 * token that has one, or null when no such token exists.
	 */
	public String getAliasParameter() {
		List<BusinessRuleToken> brts = rightElement.getTokens();
		for (BusinessRuleToken brt : brts) {
			if (brt instanceof BusinessRuleColumn) {
				BusinessRuleColumn brc = (BusinessRuleColumn) brt;
				if (brc.getParameterName() != null) {
					return brc.getParameterName();
				}
			}
		}
		return null;
	}
	
	public Set<BusinessRuleInventory> getAllBusinessRuleInventories() {
		Set<BusinessRuleInventory> bris = new HashSet<BusinessRuleInventory>();
		Set<BusinessRuleInventory> brisTemp = leftElement.getAllBusinessRuleInventories();
		bris.addAll(brisTemp);
		brisTemp = rightElement.getAllBusinessRuleInventories();
		bris.addAll(brisTemp);
		return bris;
	}
		
	public BusinessRuleElementToReturn getLeftElement() {
		return leftElement;
	}
	
	public BusinessRuleOperator getOperator() {
		return operator;
	}
	
	public BusinessRuleElementToReturn getRightElement() {
		return rightElement;
	}
	
	public Set<String> getTableNames() {
		return BusinessRuleUtils.getTableNames(getAllBusinessRuleInventories());
	}
	
	/**
	 * All three parts are validated before any decision is made, so messages from each part reach
	 * the buffer.
	 */
	public boolean validate(StringBuffer errorMessage) throws Exception {
		boolean isValid = leftElement.validate(errorMessage);
		boolean isValidOperator = operator.validate(errorMessage);
		if (!isValidOperator) {
			isValid = false;
		}
		boolean isValidRightElement = rightElement.validate(errorMessage);
		if (!isValidRightElement) {
			isValid = false;
		}
		if (BusinessRuleSQLGenerationCommonUtils.hasOnlyOneTokenAndIsBusinessRuleColumn(leftElement.getTokens())) {
			// The cast is safe because the check above guarantees exactly one token and that it is
			// a column.
			BusinessRuleColumn businessRuleColumn = (BusinessRuleColumn) leftElement.getTokens().get(0);
			// A left column without a name returns false at once and skips the navigation check.
			if (businessRuleColumn.getColumnName() == null) {
				return false;
			}
			if (BusinessRuleUtils.isSpecialColumn(businessRuleColumn, "navigation mapper")) {
				boolean hasValidValues = BusinessRuleUtils.validateNavigationMappers(rightElement, 
						businessRuleColumn.getInventory().getTableName(), businessRuleColumn.getInventory().getBusinessRule().getBusinessRuleEngine().getNavigations(), errorMessage);
				if (!hasValidValues) {
					isValid = false;
				}
			}
		}

		return isValid;
	}
}
