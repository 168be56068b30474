/*
 * An ordered list of TScriptCounter objects. It can look up a counter by ID, reset every value to
 * zero and dump the counters as name=value text.
 */
package com.pritetec.configurator.generation;

import java.util.ArrayList;

public class TScriptCounters extends ArrayList<TScriptCounter> {

    private TScriptCounter counter(int index) {
        return get(index);
    }

    /**
     * A space goes before each pair, so an empty list gives "" and two counters give " a=1 b=2".
     */
    public String dumpCounters() {
        String result = "";
        for (int i = 0; i < size(); i++) {
            result = result + " " + counter(i).getCounterName() + "=" + counter(i).getValue();
        }
        return result;
    }

    /**
     * Returns the first counter with that ID, or null when none matches.
     */
    public TScriptCounter findCounterByID(int aID) {
        for (int i = 0; i < size(); i++) {
            if (counter(i).getCounterID() == aID) {
                return counter(i);
            }
        }
        return null;
    }

    public void initialize() {
        for (int i = 0; i < size(); i++) {
            counter(i).setValue(0);
        }
    }
}
