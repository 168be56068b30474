/*
 * One mapping line that ties a script line, found by ID, to a list of data tags decoded from
 * dataMappingDetails. initializeMappingDetails counts the tags and pads mismatched details with
 * "?" placeholders. dataMapTag parses one tag on demand and, for rule tags, caches a
 * TConditionBlocRule that getRulesStr(int) later reads. The owner must be set so the script can be
 * reached through the owner chain.
 */
package com.pritetec.configurator.generation;

import java.util.HashMap;
import java.util.Map;

public class TDataMappingLine {

	private String dataMappingDetails;
	private int numConds;
	private TScriptDataMapping owner;
	private TUniloadScript parentScript;
	private String rulesStr;
	/**
	 * Keyed by zero-based tag index; an entry appears only once dataMapTag has parsed a rule tag
	 * at that index.
	 */
	private final Map<Integer, TConditionBlocRule> rules = new HashMap<Integer, TConditionBlocRule>();
	private int scriptLineID;
	private String dataMappingBlocsDetails;

	/**
	 * seq is one-based, so a seq beyond the tag count throws from get. Empty details return null.
	 */
	public TDataMapTag dataMapTag(int seq) {
		TTntStringList tmpTags = new TTntStringList();
		Utils.decodeLineElements(dataMappingDetails, tmpTags, true);
		if (tmpTags.isEmpty()) {
			return null;
		}
		String tmpTag = tmpTags.get(seq - 1);
		TDataMapTag result = new TDataMapTag(); // will be returned as result
		int condIndex = tmpTag.indexOf("|");
		// A "|" marks a condition rule such as "$3-7|EQ|X"; table and column come from the rule
		// parse, and the rule replaces any earlier one cached at that index.
		if (condIndex != -1) {
			// Well formed rule
			TConditionBlocRule rule = new TConditionBlocRule();
			rules.put(seq - 1, rule);
			rule.setRuleStr(tmpTag);
			result.setAssignment(tmpTag.substring(0, 1));
			result.setTableID(rule.getSourceTable());
			result.setColumnID(rule.getSourceColumn());
		} else {
			// A plain tag such as "$3-7" gives table 3 and column 7; any other first character,
			// such as a "?" placeholder, gives -1 for both.
			result.setAssignment(tmpTag.substring(0, 1));
			if (result.getAssignment().equalsIgnoreCase("$")) {
				int i = tmpTag.indexOf("-");
				String temp = tmpTag.substring(1, i); // table ID
				result.setTableID(new Integer(temp));
				temp = tmpTag.substring(i + 1); // column ID
				result.setColumnID(new Integer(temp));
			} else {
				result.setTableID(-1);
				result.setColumnID(-1);
			}
		}
		tmpTags.clear();
		return result;
	}

	/**
	 * Climbs mapping, mapper, mappers and script, then looks up the line whose ID matches
	 * scriptLineID.
	 */
	private TUniloadScriptLine getAssociatedScriptLine() {
		return owner.getOwner().getOwner().getOwner().getLines().getLineByID(scriptLineID);
	}

	public String getDataMappingBlocsDetails() {
		return dataMappingBlocsDetails;
	}

	public String getDataMappingDetails() {
		return dataMappingDetails;
	}

	public int getNumConds() {
		return numConds;
	}

	public TScriptDataMapping getOwner() {
		return owner;
	}

	public TUniloadScript getParentScript() {
		return parentScript;
	}

	public Map<Integer, TConditionBlocRule> getRules() {
		return rules;
	}

	public String getRulesStr() {
		return rulesStr;
	}

	/**
	 * Takes the same one-based seq as dataMapTag and returns null unless dataMapTag has cached a
	 * rule there.
	 */
	public TConditionBlocRule getRulesStr(int seq) {
		return rules.get(new Integer(seq - 1));
	}

	public int getScriptLineID() {
		return scriptLineID;
	}

	public TUniloadScript getUniloadScript() {
		return owner.getOwner().getOwner().getOwner();
	}

	/**
	 * numConds records the decoded tag count before any padding. If the script line declares a
	 * nonzero tag count that differs, the details are replaced with that many "? " entries (3
	 * gives "? ? ? "), which discards the existing tags.
	 */
	public void initializeMappingDetails() {
		TTntStringList tmpTags = new TTntStringList();
		Utils.decodeLineElements(dataMappingDetails, tmpTags, true);
		numConds = tmpTags.size();

		if (getAssociatedScriptLine().getNumberOfDataTags() != 0
				&& tmpTags.size() != getAssociatedScriptLine().getNumberOfDataTags()) {
			dataMappingDetails = "";
			for (int i = 0; i < getAssociatedScriptLine().getNumberOfDataTags(); i++) {
				dataMappingDetails += "? ";
			}
		}
		tmpTags.clear();
	}

	public void setDataMappingBlocsDetails(String dataMappingBlocsDetails) {
		this.dataMappingBlocsDetails = dataMappingBlocsDetails;
	}

	public void setDataMappingDetails(String dataMappingDetails) {
		this.dataMappingDetails = dataMappingDetails;
	}

	public void setNumConds(int numConds) {
		this.numConds = numConds;
	}

	public void setOwner(TScriptDataMapping owner) {
		this.owner = owner;
	}

	public void setParentScript(TUniloadScript parentScript) {
		this.parentScript = parentScript;
	}

	public void setRulesStr(String rulesStr) {
		this.rulesStr = rulesStr;
	}

	public void setScriptLineID(int scriptLineID) {
		this.scriptLineID = scriptLineID;
	}

}
