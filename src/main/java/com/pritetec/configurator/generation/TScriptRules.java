/*
 * An ordered list of rules. apply runs each rule once, in list order, so later rules see the
 * counter values earlier ones wrote.
 */
package com.pritetec.configurator.generation;

import java.util.ArrayList;

public class TScriptRules extends ArrayList<TScriptRule> {

    public void apply() {
        for (int i = 0; i < size(); i++) {
            rule(i).apply();
        }
    }

    private TScriptRule rule(int index) {
        return get(index);
    }
}
