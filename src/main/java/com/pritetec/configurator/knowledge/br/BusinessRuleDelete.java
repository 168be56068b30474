/*
 * Rule subclass whose action is the DELETE verb.
 */
package com.pritetec.configurator.knowledge.br;

public class BusinessRuleDelete extends BusinessRule {
	
	@Override
	public String getAction() {
		return "DELETE";
	}

}
