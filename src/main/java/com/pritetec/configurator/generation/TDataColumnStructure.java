/*
 * Describes one numbered column slot that has a title, a sequence and a substitution table. The
 * table is kept as two parallel lists, where index i of left (stored upper-case) maps to index i
 * of right. setSubstitution appends to both lists from a delimited string, and getSubst looks a
 * key up in them.
 */
package com.pritetec.configurator.generation;

import com.pritetec.configurator.domain.Inventory;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class TDataColumnStructure {
	private String title = "--Not Used--";
	private final int slot;

	private int sequence;

	// substitution, left side
	private final List<String> left;
	// substitution, right side
	private final List<String> right;
	private String tableName;

	/**
	 * Returns the index of the first "=" that is not at position 0. For example, "=a=b" gives 2,
	 * "a=b" gives 1, and both "=ab" and "ab" give -1.
	 */
	public static int getEqualOperatorNextIndex(String substitutionValue){
		// a leading '=' is skipped when looking for the operator
		int indexEq = substitutionValue.indexOf("=");
		if(indexEq==0){
			String temp = substitutionValue.substring(1);
			indexEq = temp.indexOf("=");
			if(indexEq!=-1){
				//take into consideration the first character
				return indexEq+1;
			}
		}
		return indexEq;
	}
	
	public TDataColumnStructure(int aSlot) {
		slot = aSlot;
		// Sequence starts equal to the slot and can later be changed by setSequence, while slot
		// never changes.
		sequence = aSlot;
		left = new ArrayList<String>();
		right = new ArrayList<String>();
	}

	public List<String> getLeft() {
		return left;
	}

	public List<String> getRight() {
		return right;
	}

	public int getSequence() {
		return sequence;
	}

	public int getSlot() {
		return slot;
	}

	/**
	 * The key is trimmed and upper-cased to match the stored left sides. An unknown key returns an
	 * empty string, and a duplicated left side resolves to the first one added.
	 */
	public String getSubst(String key) {
		// given the left side, return the right side...
		String res = "";
		int i;
		i = left.indexOf(key.trim().toUpperCase());
		if (i != -1)
			res = right.get(i);
		return res;
	}

	public String getTableName() {
		return tableName;
	}

	public String getTitle() {
		return title;
	}

	public void setSequence(int sequence) {
		this.sequence = sequence;
	}

	/**
	 * Null or blank input leaves the lists untouched. Otherwise the string is split on the literal
	 * keyword (quoted, so regex characters such as "|" are not special), and each piece is parsed
	 * into a pair; any failure is rethrown as an Error. The lists are only appended to, never
	 * cleared.
	 */
	public void setSubstitution(String sub, String keyword) {
		if (sub == null)
			return;
		if (sub.trim().length() == 0)
			return;
		// decode string into left, right
		String[] pairs = sub.split(Pattern.quote(keyword));
		String[] substPair;
		for (String pair : pairs) {
			try {
				substPair = Inventory.parseRawSubstitutionPair(pair);
				left.add(substPair[0].toUpperCase());
				right.add(substPair[1]);
			} catch (Exception e) {
				throw new Error(e);
			}
		}
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	public void setTitle(String title) {
		this.title = title;
	}

}
