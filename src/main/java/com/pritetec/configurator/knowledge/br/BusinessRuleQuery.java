/*
 * An alias query within a business rule: select elements, condition items, an alias name and an
 * optional map of alias parameters. A null select list marks an alias that was not found, which
 * validate reports and getAllBusinessRuleInventories answers with an empty set. getTableId and the
 * methods that walk the condition list read those lists without null checks, so they must be set
 * first.
 */
package com.pritetec.configurator.knowledge.br;

import com.pritetec.configurator.service.ParameterService;
import com.pritetec.configurator.utility.SpringUtil;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class BusinessRuleQuery extends BusinessRuleToken {
	
	private List<BusinessRuleElementToReturn> selectElements;
	private List<BusinessRuleConditionItem> conditionElements;
	private String queryAliasName;
	private Map<String,BusinessRuleToken> aliasParametersMap;
	
	public BusinessRuleQuery() {}

	public Map<String,BusinessRuleToken> getAliasParameters() {
		return aliasParametersMap;
	}
	
	public Set<BusinessRuleInventory> getAllBusinessRuleInventories() {
		Set<BusinessRuleInventory> bris = new HashSet<BusinessRuleInventory>();
		// A query whose alias was not found contributes no inventories.
		if (selectElements==null) {
			return bris;
		}
		for (BusinessRuleElementToReturn elementToReturn : selectElements) {
			Set<BusinessRuleInventory> brisTemp = elementToReturn.getAllBusinessRuleInventories();
			bris.addAll(brisTemp);
		}
		for (BusinessRuleConditionItem businessRuleConditionItem : conditionElements) {
			Set<BusinessRuleInventory> brisTemp = businessRuleConditionItem.getAllBusinessRuleInventories();
			bris.addAll(brisTemp);
		}						
		return bris;
	}		

	public List<BusinessRuleConditionItem> getConditionElements() {
		return conditionElements;
	}

	public String getQueryAliasName() {
		return queryAliasName;
	}

	public List<BusinessRuleElementToReturn> getSelectElements() {
		return selectElements;
	}
	
	public int getTableId() {
		// Returns the table of the first column token met, scanning select elements and their
		// tokens in order; -1 when no select element holds a column.
		for (int i=0 ; i<selectElements.size() ; i++) {
			BusinessRuleElementToReturn brr = selectElements.get(i);
			List<BusinessRuleToken> tokens = brr.getTokens();
			for (int j=0 ; j<tokens.size() ;j++) {
				BusinessRuleToken businessRuleToken = tokens.get(j);
				if (businessRuleToken instanceof BusinessRuleColumn) {
					BusinessRuleColumn businessRuleColumn = (BusinessRuleColumn)businessRuleToken;
					return businessRuleColumn.getInventory().getTableId();					
				}
			}
		}
		return -1;
	}
	
	public Set<String> getTableNames() {
		return BusinessRuleUtils.getTableNames(getAllBusinessRuleInventories());
	}

	public boolean hasAliasQueryWithParameters() {
		// Any one condition item with an alias parameter makes the query parameterised;
		// getDataRowsLookupMap rejects such queries, and assignment uses per-row matching for
		// them.
		for (int i=0 ; i<conditionElements.size() ; i++) {			
			BusinessRuleConditionItem brci = conditionElements.get(i);
			if (brci.getAliasParameter()!=null) {
				return true;
			}
		}
		return false;
	}

	public void setAliasParameters(Map<String,BusinessRuleToken> aliasParametersMap) {
		this.aliasParametersMap=aliasParametersMap;
	}

	public void setConditionElements(List<BusinessRuleConditionItem> conditionElements) {
		this.conditionElements=conditionElements;
	}

	public void setQueryAliasName(String queryAliasName) {
		this.queryAliasName=queryAliasName;
	}

	public void setSelectElements(List<BusinessRuleElementToReturn> selectElements) {
		this.selectElements=selectElements;
	}
				
	public boolean validate(StringBuffer errorMessage) throws Exception {
		// The parameter map is used only to name the aliases table in the missing-alias message.
		ParameterService.ParameterValueMap parameterValueMap = SpringUtil.getBean(ParameterService.class).getParameterValueMap();
		if (selectElements==null) {
			errorMessage.append("&nbsp; - Cannot find the Alias: '"+queryAliasName+"'"+ 
				" in the table: '"+parameterValueMap.get(ParameterService.Parameter.TABLE_BR_ALIASES)+"'."+
				"<br/>");
			return false;
		} else {
			boolean isValid = true;
			// Validation continues after a failure, so every problem found in the query is
			// appended to errorMessage in one pass.
			for (BusinessRuleElementToReturn elementToReturn : selectElements) {
				boolean isValidSelectElement = elementToReturn.validate(errorMessage);
				if (!isValidSelectElement) {
					isValid = false;
				}	
			}			
			for (BusinessRuleConditionItem businessRuleConditionItem : conditionElements) {
				boolean isValidConditionElement = businessRuleConditionItem.validate(errorMessage);
				if (!isValidConditionElement) {
					isValid = false;
				}	
			}
			// Without alias parameters the result rests on the select and condition checks alone.
			if (aliasParametersMap==null) {
				return isValid;
			} else {
				Collection<BusinessRuleToken> collection = aliasParametersMap.values();
				Iterator<BusinessRuleToken> iterator = collection.iterator();
				while (iterator.hasNext()) {
					BusinessRuleToken brt = iterator.next();
					// Only alias parameters that are columns are validated; other token kinds are
					// not checked here.
					if (brt instanceof BusinessRuleColumn) {
						BusinessRuleColumn brc = (BusinessRuleColumn) brt;
						boolean isValidAliasElement = brc.validate(errorMessage);
						if (!isValidAliasElement) {
							isValid = false;
						}	
					}					
				}
				return isValid;
			}
		}
	}
	
}
