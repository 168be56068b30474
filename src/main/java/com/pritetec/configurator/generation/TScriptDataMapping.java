/*
 * Maps a script line ID to its TDataMappingLine and creates entries on demand, so lookups by line
 * ID never return null. Each created line gets its ID and this map as its owner. The map keeps a
 * back reference to a TDataMapper that is set from outside.
 */
package com.pritetec.configurator.generation;

import java.util.Hashtable;

public class TScriptDataMapping extends Hashtable<Integer, TDataMappingLine> {

    private TDataMapper owner;

    /**
     * Returns the existing line for lineID, or creates, registers and returns a new one. Repeated
     * calls with the same ID therefore share one object.
     */
    public TDataMappingLine addDataMappingLine(int lineID) {
        Integer key = lineID;
        TDataMappingLine result = this.get(key);
        if (result == null) {
            result = new TDataMappingLine();
            result.setScriptLineID(lineID);
            result.setOwner(this);
            this.put(key, result);
        }

        return result;
    }

    private TDataMappingLine dataMappingLine(int index) {
        return this.get(new Integer(index));
    }

    public TDataMappingLine dataMappingLineByScriptLineID(int aLineID) {
        TDataMappingLine result = this.dataMappingLine(aLineID);
        if (result == null) {
            result = this.addDataMappingLine(aLineID);
        }
        return result;
    }

    public TDataMapper getOwner() {
        return owner;
    }

    public void setOwner(TDataMapper owner) {
        this.owner = owner;
    }
}
