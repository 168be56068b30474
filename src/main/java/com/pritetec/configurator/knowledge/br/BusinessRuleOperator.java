/*
 * Holds the comparison operator text of a rule condition and checks it against twelve accepted
 * spellings.
 */
package com.pritetec.configurator.knowledge.br;

public class BusinessRuleOperator {
	
	private final String operator;

	public BusinessRuleOperator(String operator) {
		this.operator = operator;
	}

	public String getOperator() {
		return operator;
	}

	public boolean validate(StringBuffer errorMessage) {
		// Matching is exact and case-sensitive, so 'IN' is rejected, and a null operator throws.
		if (!operator.equals("=") &&
			!operator.equals("!=") &&
			!operator.equals("in") &&
			!operator.equals("not in") &&
			!operator.equals("is") &&
			!operator.equals("is not") &&
			!operator.equals("like") &&
			!operator.equals("not like") &&
			!operator.equals("<") &&
			!operator.equals(">") && 
			!operator.equals("<=") && 
			!operator.equals(">=")) {
			errorMessage.append("&nbsp; - The operator: '"+operator+"' is invalid<br/>");
			return false;	
		} else {
			return true;
		}
	}

}
