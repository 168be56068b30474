/*
 * Holds one line of a script: its source and encoded text, group and statement type, and ordering
 * numbers. It also holds group-position flags, pre- and post-rule lists, and string lists for
 * decoded text and counter assignments. The owning script and the lists are fixed at construction
 * and returned by their getters, so callers fill the lists in place. Everything else is plain
 * get/set state.
 */
package com.pritetec.configurator.generation;

public class TUniloadScriptLine {

    /**
     * Starts at -1. TSourceLines.resequence resets it to the line's 1-based index.
     */
    private int lineID;
    private int GROUP_ID;
    private String STATEMENT_TYPE;
    private String sourceLine;
    private String encodedLine;
    private int lineSeq;
    private String COUNTER_MAPPING;
    /**
     * Group-position flags; this class only stores them, and all start false.
     */
    private boolean applyOnLastGroupItemOnly;
    private boolean applyOnIntermediateItemOnly;
    private boolean applyOnFirstGroupItemOnly;
    private boolean excludeOnSingleGroupItemOnly;
    /**
     * The script this line belongs to. TScriptRule.setRuleStr reaches the script's counters
     * through it.
     */
    private final TUniloadScript owner;
    /**
     * Rules lists that are never replaced. TScriptRules.apply runs each rule in order.
     */
    private final TScriptRules preRules;
    private final TScriptRules postRules;
    /**
     * Created once and returned by reference. Utils.decodeLineElements clears its output list
     * first, so passing one of these to it refills the list.
     */
    private final TTntStringList sourceStringDecode;
    private final TTntStringList sourceEncodedStringDecode;
    private final TTntStringList counterAssignments;
    private int numberOfDataTags;

    /**
     * Starts with lineID and GROUP_ID at -1, no flags set, statement type "test" and an empty
     * encoded line. sourceLine and COUNTER_MAPPING stay null, and lineSeq and numberOfDataTags
     * stay 0, until they are set.
     */
    public TUniloadScriptLine(TUniloadScript aOwner) {
        applyOnLastGroupItemOnly = false;
        applyOnIntermediateItemOnly = false;
        applyOnFirstGroupItemOnly = false;
        excludeOnSingleGroupItemOnly = false;
        lineID = -1;
        GROUP_ID = -1;
        STATEMENT_TYPE = "test";
        encodedLine = "";

        preRules = new TScriptRules();
        postRules = new TScriptRules();

        owner = aOwner;
        sourceStringDecode = new TTntStringList();
        sourceEncodedStringDecode = new TTntStringList();
        counterAssignments = new TTntStringList();

    }

    public TTntStringList getCounterAssignments() {
        return counterAssignments;
    }

    public String getEncodedLine() {
        return encodedLine;
    }

    public int getLineID() {
        return lineID;
    }

    public int getLineSeq() {
        return lineSeq;
    }

    public int getNumberOfDataTags() {
        return numberOfDataTags;
    }

    public TUniloadScript getOwner() {
        return owner;
    }

    public TScriptRules getPostRules() {
        return postRules;
    }

    public TScriptRules getPreRules() {
        return preRules;
    }

    /**
     * These accessors carry the SCRIPT_SRC_ prefix that the fields lack; they read and write the
     * same fields.
     */
    public String getSCRIPT_SRC_COUNTERS_MAPPING() {
        return COUNTER_MAPPING;
    }

    public int getSCRIPT_SRC_GROUP_ID() {
        return GROUP_ID;
    }

    public String getSCRIPT_SRC_STMT_TYPE() {
        return STATEMENT_TYPE;
    }

    public TTntStringList getSourceEncodedStringDecode() {
        return sourceEncodedStringDecode;
    }

    public String getSourceLine() {
        return sourceLine;
    }

    public TTntStringList getSourceStringDecode() {
        return sourceStringDecode;
    }

    public boolean isApplyOnFirstGroupItemOnly() {
        return applyOnFirstGroupItemOnly;
    }

    public boolean isApplyOnIntermediateItemOnly() {
        return applyOnIntermediateItemOnly;
    }

    public boolean isApplyOnLastGroupItemOnly() {
        return applyOnLastGroupItemOnly;
    }

    public boolean isExcludeOnSingleGroupItemOnly() {
        return excludeOnSingleGroupItemOnly;
    }

    public void setApplyOnFirstGroupItemOnly(boolean applyOnFirstGroupItemOnly) {
        this.applyOnFirstGroupItemOnly = applyOnFirstGroupItemOnly;
    }

    public void setApplyOnIntermediateItemOnly(boolean applyOnIntermediateItemOnly) {
        this.applyOnIntermediateItemOnly = applyOnIntermediateItemOnly;
    }

    public void setApplyOnLastGroupItemOnly(boolean applyOnLastGroupItemOnly) {
        this.applyOnLastGroupItemOnly = applyOnLastGroupItemOnly;
    }

    public void setEncodedLine(String encodedLine) {
        this.encodedLine = encodedLine;
    }

    public void setExcludeOnSingleGroupItemOnly(boolean excludeOnSingleGroupItemOnly) {
        this.excludeOnSingleGroupItemOnly = excludeOnSingleGroupItemOnly;
    }

    public void setLineID(int lineID) {
        this.lineID = lineID;
    }

    public void setLineSeq(int lineSeq) {
        this.lineSeq = lineSeq;
    }

    public void setSCRIPT_SRC_COUNTERS_MAPPING(String counterMapping) {
        this.COUNTER_MAPPING = counterMapping;
    }

    public void setSCRIPT_SRC_GROUP_ID(int groupId) {
        this.GROUP_ID = groupId;
    }

    public void setSCRIPT_SRC_STMT_TYPE(String stmtType) {
        this.STATEMENT_TYPE = stmtType;
    }

    public void setSourceLine(String sourceLine) {
        this.sourceLine = sourceLine;
    }
}
