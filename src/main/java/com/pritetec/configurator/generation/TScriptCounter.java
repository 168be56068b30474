/*
 * Holds one script counter: a numeric ID, a name, a description and an integer value.
 * setCounterStr fills the ID, name and description from one delimited string. The value starts at
 * the int default of 0 and changes only through setValue.
 */
package com.pritetec.configurator.generation;

public class TScriptCounter {

    private int counterID;
    private String counterName;
    private String counterDesc;
    private int value;

    public String getCounterDesc() {
        return counterDesc;
    }

    public int getCounterID() {
        return counterID;
    }

    public String getCounterName() {
        return counterName;
    }

    public int getValue() {
        return value;
    }

    public void setCounterDesc(String counterDesc) {
        this.counterDesc = counterDesc;
    }

    public void setCounterID(int counterID) {
        this.counterID = counterID;
    }

    public void setCounterName(String counterName) {
        this.counterName = counterName;
    }

    /**
     * Example: "$3|Rows|Row count|" gives ID 3, name "Rows" and description "Row count". The
     * description must be followed by a "|", because indexOf returns -1 otherwise and substring(0,
     * -1) throws. A non-numeric ID makes Integer.valueOf throw NumberFormatException.
     */
    public void setCounterStr(String value) {
        String tmpStr = value.trim();
        int pos_ID = tmpStr.indexOf("$");
        int pos_Name = tmpStr.indexOf("|");
        String tmpID = tmpStr.substring(pos_ID + 1, pos_Name - pos_ID);
        counterID = Integer.valueOf(tmpID);
        tmpStr = tmpStr.substring(pos_Name + 1);
        int pos_Desc = tmpStr.indexOf("|");
        counterName = tmpStr.substring(0, pos_Desc);
        tmpStr = tmpStr.substring(pos_Desc + 1);
        counterDesc = tmpStr.substring(0, tmpStr.indexOf("|"));
    }

    public void setValue(int value) {
        this.value = value;
    }
}
