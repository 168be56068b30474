/*
 * Shared constants for the business rule engine: parser markers and separators, function names,
 * operator spellings, action names, status flags and database column names. The operator strings
 * are compared with String.equals in validateCondition, so a rule's operator must match the
 * spelling and case exactly.
 */
package com.pritetec.configurator.knowledge.br;

public class BusinessRulesConstants {

    public static final int BR_ROWNUM_PARAMETER = 200;    
    public static final String WORKBENCH_INCLUSIVE_FILTER = "BR.WORKBENCH";
    
    public static final String BRE_ROWNUM_KEYWORD = "BRE_ROWNUM";
    public static final int BR_VALUE_NO_UPDATE_REQUIRED_KEYWORD = 1;
    public static final int BR_VALUE_UPDATE_REQUIRED_KEYWORD = 2;
    public static final String BR_VALUE_NO_UPDATE_REQUIRED_STRING_KEYWORD = "RSC_BR_NO_UPD";
    
    public static final String AUTOCOMPLETE_TARGET_BR_SET_IDENTIFIER = "AUTOCOMPLETE_TARGET_BR_SET_IDENTIFIER";
    public static final String UPDATE_MODE_TO_DELETE_RECORD_KEYWORD = "BR.TO.DELETE.NULL.VALUE";
    
    /*
     * Parser Keywords and Values Separators
     */
    public static final String BR_COLUMN_VALUE_DELIMITER = "@@@RSCBR@@@";   
    /**
     * Marker strings that tag each token kind in serialized rule text: column, value, alias query,
     * alias parameter and function.
     */
    public static final String BR_COLUMN_IDENTIFIER = "***COLUMNRSC***";
    public static final String BR_VALUE_IDENTIFIER = "***VALUERSC***";
    public static final String BR_QUERY_IDENTIFIER = "***ALIASRSC***";
    public static final String BR_QUERY_PARAMETER_IDENTIFIER = "***ALIAS_PARAMETER_RSC***";
    public static final String BR_FUNCTION_IDENTIFIER = "***FUNCTIONRSC***";

    public static final String BR_FUNCTION_IS_NUMBER_IDENTIFIER = "IS_NUMBER";
    public static final String BR_FUNCTION_IS_NOT_NUMBER_IDENTIFIER = "IS_NOT_NUMBER";
    public static final String BR_FUNCTION_SUBSTRING_IDENTIFIER = "SUBSTR";  
    public static final String BR_FUNCTION_TRIM_IDENTIFIER = "TRIM";
    public static final String BR_FUNCTION_UPPER_IDENTIFIER = "UPPER";
    public static final String BR_FUNCTION_LOWER_IDENTIFIER = "LOWER";
    
    public static final String BR_FUNCTION_LENGTH_IDENTIFIER = "LENGTH";
    
    public static final String BR_FUNCTION_CURRENT_DATE_IDENTIFIER = "CURRENT_DATE";
    public static final String BR_FUNCTION_CURRENT_DAY_IDENTIFIER = "CURRENT_DAY";
    public static final String BR_FUNCTION_CURRENT_MONTH_IDENTIFIER = "CURRENT_MONTH";
    public static final String BR_FUNCTION_CURRENT_YEAR_IDENTIFIER = "CURRENT_YEAR";
        
    public static final String BR_VALUES_SEPARATOR = "###";
    
    public static final String BR_REFERENCE_TARGET_COLUMN_KEY = "RSC_REF_TABLE";
    
    public static final String BR_INCLUSIVE_FILTER_VALUE = "inclusive Filter"; 
    public static final String BR_NAVIGATION_MAPPER_VALUE = "navigation mapper";
    public static final String BR_NAVIGATION_MAPPER_NA_VALUE = "";
    public static final String INCLUSIVE_FILTER_DB_COLUMN_NAME = "INCLUSIVE_FILTER";
    public static final String NAVIGATION_MAPPER_DB_COLUMN_NAME = "NAVIGATION_FILTER";
    public static final String DATAROWS_ROWID_DB_COLUMN_NAME = "ID";

    public static final String BR_STATUS_ON = "ON";
    public static final String BR_STATUS_OFF = "OFF";
    
    public static final String BR_OPERATOR_EQUALS = "=";
    public static final String BR_OPERATOR_NOT_EQUALS = "!=";
    /**
     * For "in" and "not in", the right value is split into a token list and the left value is
     * looked for in it. With an alias query on the right, "in" instead requires a matching lookup
     * row.
     */
    public static final String BR_OPERATOR_IN = "in";
    public static final String BR_OPERATOR_NOT_IN = "not in";
    /**
     * These two test only whether the left value is null or empty; the right side is ignored.
     */
    public static final String BR_OPERATOR_IS = "is";
    public static final String BR_OPERATOR_IS_NOT = "is not";
    /**
     * LIKE patterns treat % as any run of characters and _ as exactly one character. Everything
     * else in the pattern is literal.
     */
    public static final String BR_OPERATOR_LIKE = "like";
    public static final String BR_OPERATOR_NOT_LIKE = "not like";
    /**
     * The four ordering operators compare both sides as Integer values.
     */
    public static final String BR_OPERATOR_INFERIOR_STRICT_SIGN = "<";
    public static final String BR_OPERATOR_INFERIOR_SIGN = "<=";
    public static final String BR_OPERATOR_SUPERIOR_STRICT_SIGN = ">";
    public static final String BR_OPERATOR_SUPERIOR_SIGN = ">=";
        
    /**
     * Action names returned by getAction. BusinessRuleUpdate reports BR_ACTION_UPDATE.
     */
    public static final String BR_ACTION_INSERT = "INSERT";
    public static final String BR_ACTION_UPDATE = "UPDATE";
    public static final String BR_ACTION_DELETE = "DELETE";
        
    public static final String BR_SELECTION_BY_SET_NAME = "SET_NAME";
    public static final String BR_SELECTION_BY_IDENTIFIER = "IDENTIFIER";    
    
}
