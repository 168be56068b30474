/*
 * Wraps the ordered token list of one side of an expression, plus an optional alias. Column tokens
 * contribute their own inventory and query tokens contribute all of theirs, which yields the
 * inventory set and, from it, the table names. Validation covers only column and query tokens;
 * tokens of any other kind are passed over.
 */
package com.pritetec.configurator.knowledge.br;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class BusinessRuleElementToReturn {
	
	private final List<BusinessRuleToken> tokens;
	
	private String elementToReturnAlias;
	
	public BusinessRuleElementToReturn(List<BusinessRuleToken> tokens) {
		this.tokens = tokens;
	}
	
	/*
	 * the first query that can be found in the tokens
	 */
	public BusinessRuleQuery getAliasQuery() {
		// Returns null when no token is a query.
		for (BusinessRuleToken brt : tokens) { 
			if (brt instanceof BusinessRuleQuery) {
				return (BusinessRuleQuery) brt;
			}
		}
		return null;
	}
	
	public Set<BusinessRuleInventory> getAllBusinessRuleInventories() {
		Set<BusinessRuleInventory> bris = new HashSet<BusinessRuleInventory>();
		for (BusinessRuleToken businessRuleToken : tokens) {
			// A token that is a query adds every inventory it reaches, not just one, so nested
			// tables count toward this element.
			if (businessRuleToken instanceof BusinessRuleQuery) {
				bris.addAll(((BusinessRuleQuery) businessRuleToken).getAllBusinessRuleInventories());
			}
			if (businessRuleToken instanceof BusinessRuleColumn) {
				BusinessRuleColumn brc = (BusinessRuleColumn) businessRuleToken;
				if (brc.getInventory() != null) {
					bris.add(brc.getInventory());
				}
			}
		}
		return bris;
	}
	
	public String getElementToReturnAlias() {
		return elementToReturnAlias;
	}
	
	public Set<String> getTableNames() {
		return BusinessRuleUtils.getTableNames(getAllBusinessRuleInventories());
	}
	
	public List<BusinessRuleToken> getTokens() {
		return tokens;
	}
	
	public void setElementToReturnAlias(String elementToReturnAlias) {
		this.elementToReturnAlias = elementToReturnAlias;
	}

	/**
	 * A failing token does not stop the loop, so one call reports every bad column and query. The
	 * element is valid only when each of them is.
	 */
	public boolean validate(StringBuffer errorMessage) throws Exception {
		boolean isValid = true;
		for (BusinessRuleToken brt : tokens) { 
			if (brt instanceof BusinessRuleColumn) {
				BusinessRuleColumn brc = (BusinessRuleColumn) brt;
				boolean isValidColumn = brc.validate(errorMessage);
				if (!isValidColumn) {
					isValid = false;
				}
			} else if (brt instanceof BusinessRuleQuery) {
				BusinessRuleQuery brq = (BusinessRuleQuery) brt;
				boolean isValidColumn = brq.validate(errorMessage);
				if (!isValidColumn) {
					isValid = false;
				}				
			}
		}
		return isValid;
	}
}
