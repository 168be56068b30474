/*
 * Defines the INSERT rule, which may carry an optional condition inventory beside the assignment
 * parts it inherits. The condition inventory joins the inherited inventory set and is validated
 * before the inherited checks.
 */
package com.pritetec.configurator.knowledge.br;

import java.util.HashSet;
import java.util.Set;

public class BusinessRuleInsert extends BusinessRuleGeneral {
	
		private BusinessRuleInventory conditionInventory;

		@Override
		public String getAction() {
			return "INSERT";
		}

		@Override
		public Set<BusinessRuleInventory> getAllBusinessRuleInventories() {
			Set<BusinessRuleInventory> bris = new HashSet<BusinessRuleInventory>();
			if (conditionInventory!=null) {
				bris.add(conditionInventory);
			}
			bris.addAll(super.getAllBusinessRuleInventories());			
			return bris;
		}

		public BusinessRuleInventory getConditionInventory() {
			return conditionInventory;
		}
		
		// Note: this is a very hacky method of differentating between the new conditional insert syntax vs normal INSERT syntax	
		public boolean hasCondition() {
			// True only after validate has resolved the condition table; an inventory that is set
			// but whose table was not found counts as no condition.
			return conditionInventory != null && conditionInventory.hasInventory();
		}

		public void setConditionInventory(BusinessRuleInventory conditionInventory) {
			this.conditionInventory = conditionInventory;
		}

		@Override
		public boolean validate(StringBuffer errorMessage) throws Exception {
			boolean isValid = true;
			if (conditionInventory!=null) {
				isValid = conditionInventory.validate(errorMessage);
				// A condition table that cannot be found returns at once, so the inherited checks
				// add no messages in that call.
				if (!isValid) {
					return false;
				}
			}
			boolean isValidConditions = super.validate(errorMessage);
			if (!isValidConditions) {
				isValid = false;
			}
			return isValid;
		}
		
}
