/*
 * A business rule whose action string is given at construction and returned unchanged by
 * getAction.
 */
package com.pritetec.configurator.knowledge.br;

public class BusinessRuleUnknown extends BusinessRule {

    private final String action;
    
    public BusinessRuleUnknown(String action) {
        this.action = action;
    }
    
    @Override
    public String getAction() {
        return action;
    }
    
}
