/*
 * Collects the business rules editor's shared keys, form parameter names, element ids and id
 * prefixes, placeholder and operator labels, grid names and column headers, and grid size limits,
 * all as public static final fields. Each field is set from a literal, so it is a compile-time
 * constant that Java copies into every class that reads it; a changed value reaches those classes
 * only after they are recompiled. The class holds no state and no methods.
 */
package com.pritetec.configurator.knowledge.bre;

/**
 * Shared constants 
 *
 */
public class BusinessRulesEditorConstants
{    
	/**
	 * Each autocomplete target key has its own field name as its value, so the constant and its
	 * text spelling are interchangeable; renaming a field without its value keeps the old text.
	 */
	public static final String AUTOCOMPLETE_TARGET_TABLE_NAMES = "AUTOCOMPLETE_TARGET_TABLE_NAMES"; 
	public static final String AUTOCOMPLETE_TARGET_COLUMN_NAMES = "AUTOCOMPLETE_TARGET_COLUMN_NAMES"; 
	public static final String AUTOCOMPLETE_TARGET_FROM_COLUMN = "AUTOCOMPLETE_TARGET_FROM_COLUMN"; 
	public static final String AUTOCOMPLETE_TARGET_BR_SET_NAMES = "AUTOCOMPLETE_TARGET_BR_SET_NAMES"; 
	public static final String AUTOCOMPLETE_TARGET_BR_SET_IDENTIFIER = "AUTOCOMPLETE_TARGET_BR_SET_IDENTIFIER"; 
	
	/**
	 * Same rule as the autocomplete keys: one navigation mapper list key each for the assignment,
	 * condition and reference tables, each equal to its field name.
	 */
	public static final String LIST_NAVIGATION_MAPPERS_FOR_ASSIGNMENT_TABLE = "LIST_NAVIGATION_MAPPERS_FOR_ASSIGNMENT_TABLE";
	public static final String LIST_NAVIGATION_MAPPERS_FOR_CONDITION_TABLE = "LIST_NAVIGATION_MAPPERS_FOR_CONDITION_TABLE";
	public static final String LIST_NAVIGATION_MAPPERS_FOR_REFERENCE_TABLE = "LIST_NAVIGATION_MAPPERS_FOR_REFERENCE_TABLE";

	/**
	 * Form parameter names are camel case and start with businessRule, and unlike the keys above
	 * they differ from the field names; for example, IDENTIFIER maps to businessRuleName, not
	 * businessRuleIdentifier.
	 */
	public static final String INCLUSIVE_FILTER_BUSINESS_RULE_FORM_PARAMETER = "businessRuleInclusiveFilter";
	public static final String IDENTIFIER_BUSINESS_RULE_FORM_PARAMETER = "businessRuleName";
	public static final String SET_NAME_BUSINESS_RULE_FORM_PARAMETER = "businessRuleSetName";
	public static final String ACTION_BUSINESS_RULE_FORM_PARAMETER = "businessRuleAction";
	public static final String STATUS_BUSINESS_RULE_FORM_PARAMETER = "businessRuleStatus";
	public static final String DESCRIPTION_BUSINESS_RULE_FORM_PARAMETER = "businessRuleDescription";
	/**
	 * The assignment group has only a mapper column and a table name; the condition and reference
	 * groups each add a mapper operator, mapper select and input columns, and an inclusive filter
	 * operator and column.
	 */
	public static final String ASSIGNMENT_NAV_MAPPER_BUSINESS_RULE_FORM_PARAMETER = "businessRuleAssignmentNavigationMapperColumn";
	public static final String ASSIGNMENT_TABLE_NAME_BUSINESS_RULE_FORM_PARAMETER = "businessRuleAssignmentTableName";
	public static final String CONDITION_TABLE_NAME_BUSINESS_RULE_FORM_PARAMETER = "businessRuleConditionTableName";
	/**
	 * Only the condition group has a row number limit and a remove-duplicates flag; the reference
	 * group has a target column value in their place.
	 */
	public static final String CONDITION_ROWNUM_LIMIT_BUSINESS_RULE_FORM_PARAMETER = "businessRuleConditionRowNumLimitValue";
	public static final String CONDITION_REMOVE_DUPLICATES_BUSINESS_RULE_FORM_PARAMETER = "businessRuleConditionRemoveDuplicates";
	public static final String CONDITION_NAV_MAPPER_OPERATOR_BUSINESS_RULE_FORM_PARAMETER = "businessRuleConditionNavigationMapperOperator";
	public static final String CONDITION_NAV_MAPPER_SELECT_COLUMN_BUSINESS_RULE_FORM_PARAMETER = "businessRuleConditionNavigationMapperSelectColumn";
	public static final String CONDITION_NAV_MAPPER_INPUT_COLUMN_BUSINESS_RULE_FORM_PARAMETER = "businessRuleConditionNavigationMapperInputColumn";
	public static final String CONDITION_INCLUSIVE_FILTER_OPERATOR_BUSINESS_RULE_FORM_PARAMETER = "businessRuleConditionInclusiveFilterOperator";
	public static final String CONDITION_INCLUSIVE_FILTER_COLUMN_BUSINESS_RULE_FORM_PARAMETER = "businessRuleConditionInclusiveFilterColumn";
	public static final String REFERENCE_TABLE_NAME_BUSINESS_RULE_FORM_PARAMETER = "businessRuleReferenceTableName";
	public static final String REFERENCE_TARGET_COLUMN_BUSINESS_RULE_FORM_PARAMETER = "businessRuleReferenceTargetColumnValue";
	public static final String REFERENCE_NAV_MAPPER_OPERATOR_BUSINESS_RULE_FORM_PARAMETER = "businessRuleReferenceNavigationMapperOperator";
	public static final String REFERENCE_NAV_MAPPER_SELECT_COLUMN_BUSINESS_RULE_FORM_PARAMETER = "businessRuleReferenceNavigationMapperSelectColumn";
	public static final String REFERENCE_NAV_MAPPER_INPUT_COLUMN_BUSINESS_RULE_FORM_PARAMETER = "businessRuleReferenceNavigationMapperInputColumn";
	public static final String REFERENCE_INCLUSIVE_FILTER_OPERATOR_BUSINESS_RULE_FORM_PARAMETER = "businessRuleReferenceInclusiveFilterOperator";
	public static final String REFERENCE_INCLUSIVE_FILTER_COLUMN_BUSINESS_RULE_FORM_PARAMETER = "businessRuleReferenceInclusiveFilterColumn";

	/**
	 * There are six grid column limits, all set to 10; they are separate fields, so raising one
	 * leaves the other grids at 10.
	 */
	public static final int BRE_DYNAMIC_ASSIGNMENT_GRID_COLUMNS_MAX_SIZE = 10;
	public static final int BRE_DYNAMIC_CONDITION_LEFT_GRID_COLUMNS_MAX_SIZE = 10;
	public static final int BRE_DYNAMIC_CONDITION_RIGHT_GRID_COLUMNS_MAX_SIZE = 10;
	public static final int BRE_DYNAMIC_REFERENCE_LEFT_GRID_COLUMNS_MAX_SIZE = 10;
	public static final int BRE_DYNAMIC_REFERENCE_RIGHT_GRID_COLUMNS_MAX_SIZE = 10;
	public static final int BRE_DYNAMIC_REFERENCE_TARGET_COLUMN_GRID_COLUMNS_MAX_SIZE = 10;
	
	/**
	 * The placeholder texts are lowercase, and the three select prompts end in three dots, so any
	 * comparison against them must match that exact text.
	 */
	public static final String BRE_SELECT_NA_VALUE = "n/a";	
	public static final String BRE_SELECT_ALL_VALUE = "all";	
	public static final String BRE_SELECT_A_MAPPER_VALUE = "select a mapper...";
	public static final String BRE_SELECT_A_COLUMN_VALUE = "select a column...";
	public static final String BRE_SELECT_AN_OPERATOR_VALUE = "select an operator...";
	public static final String BRE_SELECT_REFERENCE_TARGET_COLUMN_VALUE = "reference target column";	
	
	public static final String BRE_ACTION_SELECT = "select an action...";

	/**
	 * There are eight operator labels in four pairs, where each negative form adds the word not,
	 * placed after is for the blank pair; several contain spaces, so they cannot be split on
	 * whitespace.
	 */
	public static final String BRE_OPERATOR_EQUALS = "equals";
	public static final String BRE_OPERATOR_NOT_EQUALS = "not equals";
	public static final String BRE_OPERATOR_IN = "in";
	public static final String BRE_OPERATOR_NOT_IN = "not in";
	public static final String BRE_OPERATOR_IS_BLANK = "is blank";
	public static final String BRE_OPERATOR_IS_NOT_BLANK = "is not blank";
	public static final String BRE_OPERATOR_LIKE = "like";
	public static final String BRE_OPERATOR_NOT_LIKE = "not like";
	
	/**
	 * This gives the assignment columns table id and its column name; the two ID_PREFIX values are
	 * only prefixes, not whole ids.
	 */
	public static final String BRE_ASSIGNMENT_COLUMNS_TABLE_NAME = "assignmentColumnsTable";
	public static final String BRE_ASSIGNMENT_COLUMNS_TABLE_COLUMN_NAME = "assignmentColumnName";
	public static final String BRE_ASSIGNMENT_COLUMNS_TABLE_VALUE_FROM_TEXT_ID_PREFIX = "assignmentValueFromText"; 
	public static final String BRE_ASSIGNMENT_COLUMNS_TABLE_VALUE_FROM_COL_ID_PREFIX = "assignmentValueFromColumn";

	/**
	 * In the condition columns table, column and value each have a from-text and a from-column
	 * prefix, and the operator column id is a whole id, not a prefix.
	 */
	public static final String BRE_CONDITION_COLUMNS_TABLE_NAME = "conditionColumnsTable";
	public static final String BRE_CONDITION_COLUMNS_TABLE_COLUMN_FROM_TEXT_ID_PREFIX = "conditionColumnFromText";
	public static final String BRE_CONDITION_COLUMNS_TABLE_COLUMN_FROM_COL_ID_PREFIX = "conditionColumnFromColumn";
	public static final String BRE_CONDITION_COLUMNS_TABLE_VALUE_FROM_TEXT_ID_PREFIX = "conditionValueFromText";
	public static final String BRE_CONDITION_COLUMNS_TABLE_VALUE_FROM_COL_ID_PREFIX = "conditionValueFromColumn";
	public static final String BRE_CONDITION_COLUMNS_TABLE_OPERATOR_COLUMN_ID = "conditionColumnOperator";

	/**
	 * The reference columns table repeats the condition table's layout, with reference in place of
	 * condition in every value.
	 */
	public static final String BRE_REFERENCE_COLUMNS_TABLE_NAME = "referenceColumnsTable";
	public static final String BRE_REFERENCE_COLUMNS_TABLE_COLUMN_FROM_TEXT_ID_PREFIX = "referenceColumnFromText";
	public static final String BRE_REFERENCE_COLUMNS_TABLE_COLUMN_FROM_COL_ID_PREFIX = "referenceColumnFromColumn";
	public static final String BRE_REFERENCE_COLUMNS_TABLE_VALUE_FROM_TEXT_ID_PREFIX = "referenceValueFromText";
	public static final String BRE_REFERENCE_COLUMNS_TABLE_VALUE_FROM_COL_ID_PREFIX = "referenceValueFromColumn";
	public static final String BRE_REFERENCE_COLUMNS_TABLE_OPERATOR_COLUMN_ID = "referenceColumnOperator";
	
	/**
	 * The reference target column table has only column prefixes, with no value prefixes and no
	 * operator id.
	 */
	public static final String BRE_REFERENCE_TARGET_COLUMN_TABLE_NAME = "referenceTargetColumnTable";
	public static final String BRE_REFERENCE_TARGET_COLUMN_TABLE_COLUMN_FROM_TEXT_ID_PREFIX = "referenceTargetColumnFromText";
	public static final String BRE_REFERENCE_TARGET_COLUMN_TABLE_COLUMN_FROM_COL_ID_PREFIX = "referenceTargetColumnFromColumn";

	/**
	 * These are readable labels with spaces and capitals, unlike the camel-case ids above.
	 */
	public static final String NAVIGATION_MAPPER_FROM_CONDITION_TABLE_PARAMETER = "Navigation mapper from Condition table";
	public static final String NAVIGATION_MAPPER_FROM_REFERENCE_TABLE_PARAMETER = "Navigation mapper from Reference table";

	public static final String ASSIGNMENT_TABLE_NAME_LOADING_INDICATOR_ID = "indicatorAssignmentTable";
	public static final String CONDITION_TABLE_NAME_LOADING_INDICATOR_ID = "indicatorConditionTable";
	public static final String REFERENCE_TABLE_NAME_LOADING_INDICATOR_ID = "indicatorReferenceTable";

	public static final String BRE_BUSINESS_RULES_GRID_TABLE_NAME = "businessRulesGrid";
	/**
	 * Set name and Sequence have the same values as BRE_GRID_SET_COLUMN_NAME and
	 * BRE_GRID_SET_COLUMN_SEQUENCE, so header text alone does not tell which grid a column belongs
	 * to.
	 */
	public static final String BRE_GRID_COLUMN_SET_NAME = "Set name";
	public static final String BRE_GRID_COLUMN_ACTION = "Action";
	public static final String BRE_GRID_COLUMN_NAME = "Name";
	public static final String BRE_GRID_COLUMN_SEQUENCE = "Sequence";
	public static final String BRE_GRID_COLUMN_RULE_STATUS = "Status";
	public static final String BRE_GRID_COLUMN_ASSIGNMENT_TABLE_NAME = "Assignment Table Name";
	/**
	 * The header text reads Condition Table Name, although the field name says WHERE.
	 */
	public static final String BRE_GRID_COLUMN_WHERE_TABLE_NAME = "Condition Table Name";
	public static final String BRE_GRID_COLUMN_REFERENCE_TABLE_NAME = "Reference Table Name";

	public static final String BRE_BUSINESS_RULES_SET_GRID_TABLE_NAME = "businessRulesSetGrid";
	public static final String BRE_GRID_SET_COLUMN_NAME = "Set name";
	public static final String BRE_GRID_SET_HIDDEN_COLUMN_NAME = "Hidden Set name";
	public static final String BRE_GRID_SET_COLUMN_EDIT = "Edit";
	public static final String BRE_GRID_SET_COLUMN_SEQUENCE = "Sequence";
	public static final String BRE_GRID_SET_COLUMN_DESCRIPTION = "Description";
	public static final String BRE_GRID_SET_HIDDEN_COLUMN_DATALINEID = "Datalineid";
	
	/**
	 * The first value is a key and the second is its default; the default is the text 15, not an
	 * int, so it must be parsed before it can be used as a number.
	 */
	public static final String BRE_GRID_NUMBER_OF_RECORDS_PER_PAGE_SESSION = "numberOfRecordsPerPage";	
	public static final String BRE_GRID_NUMBER_OF_RECORDS_PER_PAGE_DEFAULT = "15";
}
