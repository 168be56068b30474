/*
 * A general business rule whose getAction always reports BR_ACTION_UPDATE, the text "UPDATE".
 */
package com.pritetec.configurator.knowledge.br;

public class BusinessRuleUpdate extends BusinessRuleGeneral {
    
    public BusinessRuleUpdate() {
    }    

    @Override
    public String getAction() {
        return BusinessRulesConstants.BR_ACTION_UPDATE;
    }    
    
}
