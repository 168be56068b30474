/*
 * A literal value token. Its text is fixed at construction. The two-argument constructor can flag
 * the text as a function name, which is evaluated instead of being used as literal text; the flag
 * is false otherwise.
 */
package com.pritetec.configurator.knowledge.br;

public class BusinessRuleValue extends BusinessRuleToken {

    /*
     * Unique Identifying properties
     */

    private final String value;
    
    private boolean isFunction;

    public BusinessRuleValue(String value) {
        this.value = value;
    }
    
    public BusinessRuleValue(String value, boolean isFunction) {
        this(value);
        this.isFunction = isFunction;
    }
    
    public String getValue() {
        return value;
    }

    public boolean isFunction() {
        return isFunction;
    }
    
}
