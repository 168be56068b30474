/*
 * A named rule target type, compared by its text with case ignored. equals overloads Object.equals
 * and does not override it.
 */
package com.pritetec.configurator.generation;

public class TScriptRulesTargetTypes {

    private final String targetType;

    public TScriptRulesTargetTypes(String aTargetType) {
        targetType = aTargetType;
    }

    public boolean equals(TScriptRulesTargetTypes c) {

        return (targetType.equalsIgnoreCase(c.targetType));
    }
}
