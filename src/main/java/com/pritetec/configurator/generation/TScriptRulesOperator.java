/*
 * A named rule operator, compared by its text with case ignored. equals overloads Object.equals
 * and does not override it.
 */
package com.pritetec.configurator.generation;

public class TScriptRulesOperator {

    private final String operator;

    public TScriptRulesOperator(String aOperator) {
        operator = aOperator;
    }

    public boolean equals(TScriptRulesOperator c) {
        return (operator.equalsIgnoreCase(c.operator));
    }
}
