/*
 * Evaluates business rule conditions against data rows and turns rule elements into strings.
 * getValueForBusinessRuleElementToReturn joins an element's tokens in order: column tokens read a
 * DataRow's label, its navigation mapper, or a sequence value, optionally passed through a
 * function; value tokens give literal text after replacement tokens are applied. validateCondition
 * compares the left and right strings under an operator. isDataRowFilteredOut checks one source
 * row against a list of condition items and stops at the first failure.
 * loadAndFilterDataRowsLookup loads lookup rows and drops those that fail a plain condition. The
 * helpers are static; the only state they touch is the row-number counter kept on the
 * BusinessRuleEngine.
 */
package com.pritetec.configurator.knowledge.br;

import com.pritetec.configurator.domain.DataRow;
import com.pritetec.configurator.domain.Project;

import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class BusinessRuleSQLGenerationCommonUtils {

    /**
     * Filter Lookup Data Rows based on Conditions Query Items 
     * @param replacementTokensMap
     * @param brcis
     * @param dataRowsLookup
     * @return
     * @throws Exception
     */
    private static List<DataRow> filterLookupDataRows(Map<String,String> replacementTokensMap,List<BusinessRuleConditionItem> brcis, List<DataRow> dataRowsLookup) 
            throws Exception{
        String leftValue = null;
        String rightValue = null;
        boolean isValidCondition = true;
        int count = dataRowsLookup.size();
        DataRow dataRowLookup = null;
        BusinessRuleConditionItem brci = null;
        BusinessRuleElementToReturn brer = null;
        BusinessRuleQuery brq = null;
        String operator = null; 
        // The loop runs from the last index down, so dataRowsLookup.remove(i) only shifts rows
        // that were already checked. A forward loop would skip the row after each removal. The
        // list passed in is changed in place and then returned, so it must be mutable.
        int i = dataRowsLookup.size() - 1;
        for (; i >= 0; i--) {
            dataRowLookup = dataRowsLookup.get(i);            
            // Each lookup row starts as valid. The first failing condition removes the row and
            // stops checking it.
            isValidCondition = true;
            for (int j = 0; j < brcis.size(); j++) {
                brci = brcis.get(j);
                brer = brci.getRightElement();
                brq = brer.getAliasQuery();
                // conditions with an alias query or alias parameter are skipped here
                if (brq != null || brci.getAliasParameter() != null) {
                    continue;
                }
                // Both sides are evaluated against the same lookup row, so a condition can compare
                // two columns of that row.
                leftValue = BusinessRuleSQLGenerationCommonUtils.getValueForBusinessRuleElementToReturn(replacementTokensMap,brci.getLeftElement(), dataRowLookup);
                operator = brci.getOperator().getOperator();
                rightValue = BusinessRuleSQLGenerationCommonUtils.getValueForBusinessRuleElementToReturn(replacementTokensMap,brci.getRightElement(), dataRowLookup);
                isValidCondition = BusinessRuleSQLGenerationCommonUtils.validateCondition(leftValue, operator, rightValue);
                if (!isValidCondition) {
                    dataRowsLookup.remove(i);
                    break;
                }
            }
        }
        return dataRowsLookup;
    }
    
    /**
     * Get the value from an Alias Query for the first row Match the Conditions
     * @param replacementTokensMap
     * @param brq
     * @param dataRowLookup
     * @return
     * @throws Exception
     */
    static String getAssignmentValueForFirstLookupRowMatchingConditions(Map <String,String> replacementTokensMap,BusinessRuleQuery brq,
            DataRow dataRowLookup) throws Exception{
        // A missing row gives null. This differs from the empty string produced for a row whose
        // column is empty.
        if (dataRowLookup == null) {
            return null;
        }
        String value = null;
        int selectElementsSize = brq.getSelectElements().size();
        // Only a single returned column is accepted. An alias query with no select elements passes
        // this check, but get(0) below then throws IndexOutOfBoundsException.
        if (selectElementsSize > 1) {
            throw new Exception("Unsupported Alias query with more than one returned column.");
        }
        BusinessRuleElementToReturn brer = brq.getSelectElements().get(0);
        value = BusinessRuleSQLGenerationCommonUtils.getValueForBusinessRuleElementToReturn(replacementTokensMap,brer, dataRowLookup);
        return value;
    }
    
    /**
     * Get the Data Value from the BusinessRuleColumn according to a specific DataRow
     * @param brc
     * @param dataRow
     * @return
     * @throws Exception
     */
    private static String getDataValueForBusinessRuleColumn(BusinessRuleColumn brc, DataRow dataRow) 
            throws Exception{
        String dataValue = null;

        // The flags are tested in this order. An inclusive-filter column therefore wins over a
        // navigation mapper, and both win over a function.
        if (brc.isInclusiveFilter()) {
            dataValue = dataRow.getLabel();
        } else if (brc.isNavigationMapper()) {
            dataValue = dataRow.getNavigationMapper();
        } else if (brc.hasFunction()) {
            dataValue = dataRow.getValue(brc.getColumnSequence());    
            dataValue = BusinessRuleUtils.applyFunctionOnValue(dataValue, brc.getFunctionName()).toString();            
        } else {
            dataValue = dataRow.getValue(brc.getColumnSequence());
        }            
        // A null cell becomes "". This keeps null out of the string concatenation and out of the
        // equals comparisons in validateCondition.
        String res = dataValue == null ? "" : dataValue;
        return res;
    }
    /**
     * Get the Data Value from the BusinessRuleValue
     * @param replacementTokensMap
     * @param brv
     * @return
     * @throws Exception
     */
    private static String getDataValueForBusinessRuleValue(Map<String,String> replacementTokensMap,BusinessRuleValue brv) 
            throws Exception{
        String dataValue = null;
        // Both a null value and the literal text "null", in any case such as "NULL", give "". They
        // end up the same as an empty column.
        if (brv.getValue() == null || brv.getValue().equalsIgnoreCase("null")) {
            return "";
        }
        dataValue = brv.getValue();
        // Replacement tokens are applied before the function check, so they also apply to function
        // text.
        dataValue = BusinessRuleUtils.applyReplacementTokens(replacementTokensMap,dataValue);
        if (brv.isFunction()) {
            // For a function value, the text itself is used as the function name, and the function
            // is applied to a null input.
            dataValue = BusinessRuleUtils.applyFunctionOnValue(null, dataValue).toString();            
        }
        return dataValue == null ? "" : dataValue;
    }
    /**
     * Get the First Value from an Alias Query without parameters
     * @param bre
     * @param brq
     * @param dataRowLookup
     * @return
     * @throws Exception
     */   
    private static String getFirstValueForAliasQueryWithoutParameters(BusinessRuleEngine bre,BusinessRuleQuery brq,DataRow dataRowLookup) 
            throws Exception{
        if (dataRowLookup == null) {
            return null;
        }
        List<BusinessRuleElementToReturn> selectElements = brq.getSelectElements();
        // Only the first select element is used and any further columns are ignored.
        // getAssignmentValueForFirstLookupRowMatchingConditions instead rejects more than one
        // column.
        BusinessRuleElementToReturn brer = selectElements.get(0);
        return BusinessRuleSQLGenerationCommonUtils.getValueForBusinessRuleElementToReturn(bre.getReplacementTokensMap(),brer, dataRowLookup);
    }
    /**
     * Get the first value of an Alias Query without parameters
     * @param bre
     * @param brq
     * @param dataRow
     * @return
     * @throws Exception
     */
    static String getSingleValueForAliasQueryWithoutParameters(BusinessRuleEngine bre,BusinessRuleQuery brq,DataRow dataRow) 
            throws Exception{
        return BusinessRuleSQLGenerationCommonUtils.getFirstValueForAliasQueryWithoutParameters(bre,brq,dataRow);        
    }
    
    /**
     * Get the Data Value from a BusinessRuleElementToReturn for a specific DataRow
     * @param replacementTokensMap
     * @param brer
     * @param dataRow
     * @return
     * @throws Exception
     */
    static String getValueForBusinessRuleElementToReturn(Map<String,String> replacementTokensMap,BusinessRuleElementToReturn brer,DataRow dataRow) 
            throws Exception{
        // No alias parameters are passed. Any alias-parameter column among brer's tokens therefore
        // makes the overload below throw.
        return getValueForBusinessRuleElementToReturn(replacementTokensMap,null,brer,dataRow);
    }
    /**
     * Get the Data Value from a BusinessRuleElementToReturn for a specific DataRow using parameter definitions passed
     * @param replacementTokensMap
     * @param aliasParametersMap
     * @param brer
     * @param dataRow
     * @return
     * @throws Exception
     */
    static String getValueForBusinessRuleElementToReturn(Map<String,String> replacementTokensMap,Map<String,BusinessRuleToken> aliasParametersMap,BusinessRuleElementToReturn brer,DataRow dataRow) 
            throws Exception{        
        List<BusinessRuleToken> tokens = brer.getTokens();
        Object res = null;
        BusinessRuleColumn brc = null;
        BusinessRuleColumn brpc = null; 
        BusinessRuleToken brt = null;
        // An element with no tokens yields "". Tokens that are neither columns nor values add
        // nothing.
        StringBuffer res2 = new StringBuffer("");
        // Token strings are appended in order. For example, a column token whose cell is "AB"
        // followed by a value token "-1" gives "AB-1".
        for(BusinessRuleToken token:tokens) {
            if (token instanceof BusinessRuleColumn) {
                brc = (BusinessRuleColumn) token;
                if (brc.isAliasParameter()) {
                    if (aliasParametersMap == null) {
                        throw new Exception("Invalid alias query, no parameters defined when needed.");
                    }
                    brt = aliasParametersMap.get(brc.getParameterName());
                    if (brt == null) {
                        throw new Exception("Invalid call to Alias query, a parameter must be passed.");
                    }
                    // The parameter token must be a BusinessRuleColumn, or this cast throws
                    // ClassCastException. Its value is still read from the same dataRow.
                    brpc = (BusinessRuleColumn)brt;                 
                    res = getDataValueForBusinessRuleColumn(brpc, dataRow);
                    res2.append(res);
                } else {
                    res = getDataValueForBusinessRuleColumn(brc, dataRow);
                    res2.append(res);
                }       
            } 
            else if (token instanceof BusinessRuleValue) {
                res = getDataValueForBusinessRuleValue(replacementTokensMap,(BusinessRuleValue)token);
                res2.append(res);
            }
        }
        return res2.toString();
    }
    
    /**
     * Has One Token and Is a Business Rule (Column or Value)
     * @param tokens
     * @param isColumn
     * @return
     */
    private static boolean hasOnlyOneTokenAndIsBusinessRule(List<BusinessRuleToken> tokens,boolean isColumn) {
        int tokensSize = tokens.size();
        // True only when there is exactly one token; an empty list or two or more tokens give
        // false.
        if (tokens.isEmpty() || tokensSize > 1) {
            return false;
        }
        BusinessRuleToken token = tokens.get(0);   
        // isColumn decides which token subclass counts as a match.
        if (isColumn) {
            return token instanceof BusinessRuleColumn;
        }
        return token instanceof BusinessRuleValue;
    }
    static boolean hasOnlyOneTokenAndIsBusinessRuleColumn(List<BusinessRuleToken> tokens) {
        return hasOnlyOneTokenAndIsBusinessRule(tokens,true);
    }
    
    /**
     * Check whether a DataRow fails at least one of the condition items
     * @param bre
     * @param brcis
     * @param dataRow
     * @param dataRowsLookupMap
     * @param dataRowLookupArray
     * @return
     * @throws Exception
     */
    static boolean isDataRowFilteredOut(BusinessRuleEngine bre,List<BusinessRuleConditionItem> brcis,DataRow dataRow,Map<String,DataRow> dataRowsLookupMap,DataRow[] dataRowLookupArray) 
            throws Exception{
        // Returns true at the first condition that fails. It returns false when every condition
        // passes, or when brcis is empty.
        BusinessRuleConditionItem brci = null;
        String operator = null;
        boolean isValidCondition = false;
        String leftValue = null;
        DataRow dataRowLookup = null;
        BusinessRuleElementToReturn brer = null;
        BusinessRuleQuery brq = null;
        String rightValue = null;
        for(int i=0;i < brcis.size();i++) {
            brci = brcis.get(i);
            operator = brci.getOperator().getOperator();
            isValidCondition = false;
            leftValue = null;
            // A row-number left side is not read from the row, so leftValue stays null for it.
            if (!BusinessRuleUtils.isRowNumColumn(brci.getLeftElement())) {
                leftValue = BusinessRuleSQLGenerationCommonUtils.getValueForBusinessRuleElementToReturn(bre.getReplacementTokensMap(),brci.getLeftElement(), dataRow);
            } 
            brer = brci.getRightElement();
            brq = brer.getAliasQuery();
            if (brq != null) {
                //(select [1:Business Group] from resp where 1:Responsibility = [1:Responsibility Name])
                if (brq.hasAliasQueryWithParameters()) {
                    throw new Exception("Unsupported parameters in alias query in Condition items.");
                }
                // The alias query is not run here. Instead, the left value is looked up in the
                // prebuilt dataRowsLookupMap, keyed by value string.
                dataRowLookup = dataRowsLookupMap.get(leftValue);                
                // The matched lookup row, or null, is written to slot 0 of the caller's array, so
                // the array needs at least one slot. Each alias condition overwrites the slot, so
                // it ends up holding the row from the last alias condition evaluated.
                dataRowLookupArray[0] = dataRowLookup;
                // "in" passes only when a lookup row exists. Every other operator passes only when
                // none exists.
                if (operator.equals(BusinessRulesConstants.BR_OPERATOR_IN)) {
                    isValidCondition = dataRowLookup != null; 
                } else {
                    isValidCondition = dataRowLookup == null;
                }
            } else if (BusinessRuleUtils.hasNumberFunction(brci.getRightElement().getTokens())) {
                isValidCondition = BusinessRuleUtils.isNumber(leftValue);
            } else {
                rightValue = BusinessRuleSQLGenerationCommonUtils.getValueForBusinessRuleElementToReturn(bre.getReplacementTokensMap(),brci.getRightElement(), dataRow);
                if (BusinessRuleUtils.isRowNumColumn(brci.getLeftElement())) {
                    // The engine's counter is increased before the comparison, and only for rows
                    // that passed the earlier conditions. The first such row is compared as 1. For
                    // example, "<= 3" passes the first three rows that reach this condition. The
                    // counter lives on the engine and is never reset in this method.
                    bre.setRecordCountPassingConditionsValidationPriorToRowNum(bre.getRecordCountPassingConditionsValidationPriorToRowNum()+1);                                    
                    isValidCondition = BusinessRuleSQLGenerationCommonUtils.validateCondition(String.valueOf(bre.getRecordCountPassingConditionsValidationPriorToRowNum()), operator, rightValue);                    
                } else {
                    isValidCondition = BusinessRuleSQLGenerationCommonUtils.validateCondition(leftValue, operator, rightValue);
                }
            }
            if (!isValidCondition) {
                return true; //no need to validate if one condition doesn't validate.
            }
        }
        return false;
    }
    
    /**
     * Load Data Rows from Database using Condition Items Alias Query and Return the Filtered Data Rows
     * @return
     * @throws Exception
     */
    static List<DataRow> loadAndFilterDataRowsLookup(BusinessRule br,Map<String,String> replacementTokensMap,BusinessRuleQuery brqQuery,Project sourceProject,String sourceLabel,int jobId)
            throws Exception{
        // The lookup is filtered by sourceLabel unless the query's conditions supply an alternate
        // inclusive filter. In that case the alternate filter is used after its replacement tokens
        // are applied.
        String alternateInclusiveFilter = BusinessRuleUtils.getAlternateInclusiveFilter(brqQuery.getConditionElements());
        String lookupInclusiveFilter = sourceLabel; //set default..
        if (alternateInclusiveFilter != null) {
            alternateInclusiveFilter = BusinessRuleUtils.applyReplacementTokens(replacementTokensMap,alternateInclusiveFilter);
            lookupInclusiveFilter = alternateInclusiveFilter;
        }
        List<DataRow> dataRowsLookup = BusinessRuleUtils.getDataRows(br,brqQuery,lookupInclusiveFilter,sourceProject,jobId);
        //verify if need to filter them.            
        dataRowsLookup = BusinessRuleSQLGenerationCommonUtils.filterLookupDataRows(replacementTokensMap,brqQuery.getConditionElements(),dataRowsLookup);
        return dataRowsLookup;
    }
    
    /**
     *  Validate a Condition
     * @param leftValue
     * @param operator
     * @param rightValue
     * @return
     * @throws Exception
     */
    private static boolean validateCondition(String leftValue,String operator,String rightValue) 
            throws Exception{
        // An operator that matches none of the branches leaves the result false.
        boolean isValidCondition = false;
        if (operator.equals(BusinessRulesConstants.BR_OPERATOR_EQUALS)) {
            isValidCondition = leftValue.equals(rightValue);
        }
        else if (operator.equals(BusinessRulesConstants.BR_OPERATOR_NOT_EQUALS)) {
            isValidCondition = !leftValue.equals(rightValue);
        }
        else if (operator.equals(BusinessRulesConstants.BR_OPERATOR_IN)) {
            Map<String,String> tokens = BusinessRuleUtils.getTokensFromInList(rightValue);
            isValidCondition = BusinessRuleUtils.hasToken(leftValue,tokens);
        }
        else if (operator.equals(BusinessRulesConstants.BR_OPERATOR_NOT_IN)) {
             Map<String,String> tokens = BusinessRuleUtils.getTokensFromInList(rightValue);
             isValidCondition = !BusinessRuleUtils.hasToken(leftValue,tokens);
        }
        else if (operator.equals(BusinessRulesConstants.BR_OPERATOR_IS)) {
            // "is" and "is not" ignore the right side and treat "" the same as null. This matches
            // how missing cells become "".
            isValidCondition = leftValue == null || leftValue.isEmpty();
        }
        else if (operator.equals(BusinessRulesConstants.BR_OPERATOR_IS_NOT)) {
            isValidCondition = leftValue != null && !leftValue.isEmpty();
        }
        else if (operator.equals(BusinessRulesConstants.BR_OPERATOR_LIKE)) {
            rightValue = likePatternToRegex(rightValue);
            // matches requires the whole string to fit the pattern. For example, "A%" becomes
            // "\QA\E.*", which matches "ABC" but not "XABC".
            isValidCondition = leftValue.matches(rightValue);
        }
        else if (operator.equals(BusinessRulesConstants.BR_OPERATOR_NOT_LIKE)) {
            rightValue = likePatternToRegex(rightValue);
            isValidCondition = !leftValue.matches(rightValue);
        }        
        else if (operator.equals(BusinessRulesConstants.BR_OPERATOR_INFERIOR_STRICT_SIGN)) {
            // The four ordering operators parse both sides as Integer. Text such as "1.5" or ""
            // throws NumberFormatException.
            isValidCondition = Integer.valueOf(leftValue).intValue() < Integer.valueOf(rightValue).intValue();
        }
        else if (operator.equals(BusinessRulesConstants.BR_OPERATOR_SUPERIOR_STRICT_SIGN)) {
            isValidCondition = Integer.valueOf(leftValue).intValue() > Integer.valueOf(rightValue).intValue();   
        }
        else if (operator.equals(BusinessRulesConstants.BR_OPERATOR_INFERIOR_SIGN)) {
            isValidCondition = Integer.valueOf(leftValue).intValue() <= Integer.valueOf(rightValue).intValue();   
        }
        else if (operator.equals(BusinessRulesConstants.BR_OPERATOR_SUPERIOR_SIGN)) {
            isValidCondition = Integer.valueOf(leftValue).intValue() >= Integer.valueOf(rightValue).intValue();   
        }
        return isValidCondition;
    }
    
    /**
     * Convert a SQL like pattern to a regex, quoting literal text: % to .* and _ to .
     */
    private static String likePatternToRegex(String pattern) {
        StringBuilder regex = new StringBuilder();
        // Each literal character is quoted separately, so regex symbols such as "." or "(" match
        // only themselves. For example, "a_b%" becomes "\Qa\E.\Qb\E.*".
        for (char c : pattern.toCharArray()) {
            regex.append(c == '%' ? ".*" : c == '_' ? "." : Pattern.quote(String.valueOf(c)));
        }
        return regex.toString();
    }

    /**
     * Returns true when any value is non-null and non-empty. A row whose values are all null or ""
     * counts as empty.
     */
    public static boolean hasAtLeastOneDataValue(DataRow dataRow) {
        String[] values = dataRow.getValues();
        for(String value:values) {
            if ((value != null && !value.isEmpty())) {
                return true;
            }
        }        
        return false;
    }
    
}
