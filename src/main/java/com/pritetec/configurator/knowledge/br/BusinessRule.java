/*
 * Holds one business rule: the inventory its action targets, the condition items that select rows,
 * a link back to the engine, and descriptive strings such as identifier, set name, status and
 * reference-table settings. Subclasses supply only the action name. Inventories are gathered from
 * the assignment inventory and from each condition item into one set, and table names are derived
 * from that set. Validation walks the same pieces and appends messages to a shared buffer. Both
 * the assignment inventory and the condition list must be set before collecting inventories or
 * validating, because neither is checked for null.
 */
package com.pritetec.configurator.knowledge.br;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public abstract class BusinessRule {

	private BusinessRuleInventory assignmentInventory;
	
	private List<BusinessRuleConditionItem> businessRuleConditionItems;
	
	private BusinessRuleEngine bre;
	
	private String identifier;
	
	private String setName;

	private String ruleStatus;
	
	private String description;
	
	private String referenceTableName;
	private String referenceColumns;
	private String referenceColumnsOperators;
	private String referenceColumnsValues;
	
	private String referenceTargetColumn;
	
	/**
	 * Each concrete rule returns its verb here; for example, the delete rule returns DELETE.
	 */
	public abstract String getAction();	
	
	public Set<BusinessRuleInventory> getAllBusinessRuleInventories() {
		// A set is used so that an inventory referenced both as the target and in several
		// conditions appears once. What counts as a duplicate follows the equality defined by
		// BusinessRuleInventory.
		Set<BusinessRuleInventory> bris = new HashSet<BusinessRuleInventory>();
		bris.add(assignmentInventory);
		for (BusinessRuleConditionItem brci : businessRuleConditionItems) {
			Set<BusinessRuleInventory> tableNamesTemp = brci.getAllBusinessRuleInventories();
			bris.addAll(tableNamesTemp);
		}
		return bris;
	}
	
	public BusinessRuleInventory getBusinessRuleAssignmentInventory() {
		return assignmentInventory;
	}
	
	public List<BusinessRuleConditionItem> getBusinessRuleConditionItems() {
		return businessRuleConditionItems;
	}
	
	public BusinessRuleEngine getBusinessRuleEngine() {
		return bre;
	}
	
	public String getDescription() {
		return description;
	}

	public String getIdentifier() {
		return identifier;
	}
	
	public String getReferenceColumns() {
		return referenceColumns;
	}

	public String getReferenceColumnsOperators() {
		return referenceColumnsOperators;
	}

	public String getReferenceColumnsValues() {
		return referenceColumnsValues;
	}

	public String getReferenceTableName() {
		return referenceTableName;
	}
	
	public String getReferenceTargetColumn() {
		return referenceTargetColumn;
	}
	
	public String getRuleStatus() {
		return ruleStatus;
	}

	public String getSetName() {
		return setName;
	}
	
	/**
	 * The names come from the combined inventory set, so they include the assignment table as well
	 * as the table of each inventory used in the conditions.
	 */
	public Set<String> getTableNames() {
		return BusinessRuleUtils.getTableNames(getAllBusinessRuleInventories());
	}
		
	public void setBre(BusinessRuleEngine bre) {
		this.bre = bre;
	}

	public void setBusinessRuleAssignmentInventory(BusinessRuleInventory businessRuleAssignmentInventory) {
		this.assignmentInventory = businessRuleAssignmentInventory;
	}
	
	public void setBusinessRuleConditionItems(List<BusinessRuleConditionItem> businessRuleConditionItems) {
		this.businessRuleConditionItems = businessRuleConditionItems;
	}
	
	public void setDescription(String description) {
		this.description = description;
	}
	
	public void setIdentifier(String identifier) {
		this.identifier = identifier;
	}

	
	public void setReferenceColumns(String referenceColumns) {
		this.referenceColumns = referenceColumns;
	}
	
	public void setReferenceColumnsOperators(String referenceColumnsOperators) {
		this.referenceColumnsOperators = referenceColumnsOperators;
	}
	
	
	public void setReferenceColumnsValues(String referenceColumnsValues) {
		this.referenceColumnsValues = referenceColumnsValues;
	}
	
	
	public void setReferenceTableName(String referenceTableName) {
		this.referenceTableName = referenceTableName;
	}
	
	
	public void setReferenceTargetColumn(String referenceTargetColumn) {
		this.referenceTargetColumn = referenceTargetColumn;
	}
	
	public void setRuleStatus(String ruleStatus) {
		this.ruleStatus = ruleStatus;
	}

	public void setSetName(String setName) {
		this.setName = setName;
	}

	/**
	 * Every condition is validated even after an earlier part fails, so one call collects all
	 * messages in the buffer. The result is false if the assignment inventory or any condition
	 * fails.
	 */
	public boolean validate(StringBuffer errorMessage) throws Exception {
		boolean isValid = assignmentInventory.validate(errorMessage);
		for (BusinessRuleConditionItem brci : businessRuleConditionItems) {
			boolean isValidCondition = brci.validate(errorMessage);
			if (!isValidCondition) {
				isValid = false;
			}
		}
		return isValid;
	}

}
