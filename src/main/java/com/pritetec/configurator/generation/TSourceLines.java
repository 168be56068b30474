/*
 * An ordered list of script lines with a back reference to the owning script. resequence sets each
 * line's ID to its index plus one. getNewLineID returns the size plus one. Lookup by ID scans the
 * list.
 */
package com.pritetec.configurator.generation;

import java.util.ArrayList;

public class TSourceLines extends ArrayList<TUniloadScriptLine> {

    private TUniloadScript owner;

    public TUniloadScript getOwner() {
        return this.owner;
    }

    public TUniloadScriptLine getLine(int index) {
        TUniloadScriptLine sl = get(index);
        return sl;
    }

    /**
     * Linear search that returns the first line with that ID, or null.
     */
    public TUniloadScriptLine getLineByID(int aLineID) {
        for (int i = 0; i < this.size(); i++) {
            TUniloadScriptLine sl = get(i);
            if (sl.getLineID() == aLineID) {
                return sl;
            }
        }

        return null;

    }

    /**
     * Example: with 3 lines this returns 4. It does not look at the IDs already in use.
     */
    public int getNewLineID() {
        return this.size() + 1;
    }

    public void resequence() {
        for (int i = 0; i < this.size(); i++) {
            TUniloadScriptLine sl = get(i);
            sl.setLineID(i + 1);
        }
    }

    public void setOwner(TUniloadScript owner) {
        this.owner = owner;
    }
}
