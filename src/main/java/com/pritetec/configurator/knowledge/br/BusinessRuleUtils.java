/*
 * Builds business-rule objects from rows of configurable rule, alias, set and token tables, and
 * provides helpers the rule engine calls while it runs them. Rule rows are found by set name or by
 * identifier, and each row goes through getBusinessRule. That method picks the action subclass and
 * parses the encoded column, operator and value strings into assignment and condition items
 * through parseTokensFromText. The parser turns alias markers into BusinessRuleQuery objects,
 * using the alias rows from getBusinessRulesAliasesRow. Table and column names are read from
 * ParameterService, and methods that read another project switch CurrentProjectContextHolder to
 * it, then restore the caller's project in a finally block.
 */
package com.pritetec.configurator.knowledge.br;

import com.pritetec.configurator.dao.BusinessRulesDao;
import com.pritetec.configurator.dao.DirectConnectDao;
import com.pritetec.configurator.domain.DataColumn;
import com.pritetec.configurator.domain.DataRow;
import com.pritetec.configurator.domain.Inventory;
import com.pritetec.configurator.domain.Project;
import com.pritetec.configurator.knowledge.bre.BusinessRulesEditorGridUtils;
import com.pritetec.configurator.knowledge.reports.ReportUtils;
import com.pritetec.configurator.service.DataService;
import com.pritetec.configurator.service.InventoryService;
import com.pritetec.configurator.service.ParameterService;
import com.pritetec.configurator.utility.CurrentProjectContextHolder;
import com.pritetec.configurator.utility.SCUtil;
import com.pritetec.configurator.utility.SpringUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * Stateless holder of static helpers. Every service it uses is looked up through SpringUtil at
 * call time, so each method reflects the current parameter values and the current project context.
 */
public class BusinessRuleUtils {

	/**
	 * Appends the permitted navigation-mapper values after validation errors, in the sorted set's
	 * own order. For example, a set holding "" and "A" produces "Permitted values:&nbsp;'' 'A'
	 * <br/>".
	 */
	private static void addNavigationsValuesToBuffer(SortedSet<String> navigations, StringBuffer buffer) {
		Iterator<String> iterator = navigations.iterator();
		buffer.append("Permitted values:&nbsp;");
		while (iterator.hasNext()) {
			String key = iterator.next();
			buffer.append("'").append(key).append("' ");
		}
		buffer.append("<br/>");
	}

	/**
	 * Applies a chain of value functions from left to right, each one working on the result of the
	 * previous one. For example, if the function text yields TRIM then UPPER, an input of " ab "
	 * becomes "ab" and then "AB". A null or empty function text throws "Invalid function".
	 */
	static StringBuffer applyFunctionOnValue(String dataValue, String functionNameLong) throws Exception {
		StringBuffer res = new StringBuffer("");
		// The function text must be present. Otherwise there is no chain to run, and the else
		// branch rejects the call.
		if ((functionNameLong != null) && !functionNameLong.isEmpty()) {
			List<String> functionsList = SCUtil.splitStringBySeparator(functionNameLong, "***FUNCTIONRSC***");
			String temp = dataValue;
			// Matching uses startsWith, so any piece beginning with a known keyword is accepted.
			// SUBSTR therefore keeps its ":start,length" arguments in the same piece.
			for (String functionName : functionsList) {
				// SUBSTR is the only function here that takes arguments, and getSubStringValue
				// parses them.
				if (functionName.startsWith("SUBSTR")) {
					temp = getSubStringValue(functionName, temp);
				} else if (functionName.startsWith("CURRENT_DAY")) {
					// The CURRENT_* functions ignore the incoming value and replace it with
					// today's date part, so anything earlier in the chain is discarded.
					temp = getCurrentDateValue(Calendar.DAY_OF_MONTH);
				} else if (functionName.startsWith("CURRENT_MONTH")) {
					temp = getCurrentDateValue(Calendar.MONTH);
				} else if (functionName.startsWith("CURRENT_YEAR")) {
					temp = getCurrentDateValue(Calendar.YEAR);
				} else if (functionName.startsWith("TRIM")) {
					// TRIM, UPPER, LOWER and LENGTH all work on the running value. LENGTH turns it
					// into a digit string, so functions applied after it see text such as "5".
					temp = temp.trim();
				} else if (functionName.startsWith("UPPER")) {
					temp = temp.toUpperCase();
				} else if (functionName.startsWith("LOWER")) {
					temp = temp.toLowerCase();
				} else if (functionName.startsWith("LENGTH")) {
					temp = String.valueOf(temp.length());
				} else {
					// An unknown piece stops the whole chain with an exception, and no partial
					// result is returned.
					throw new Exception("Unsupported function: '" + functionName + "'");
				}
			}
			res.append(temp);
		} else {
			throw new Exception("Invalid function");
		}
		return res;
	}

	/**
	 * Translates a value through the token map loaded by getBusinessRuleReplacementTokens. A value
	 * with no entry is returned unchanged, so a missing mapping is not an error.
	 */
	static String applyReplacementTokens(Map<String, String> replacementTokensMap, String value) {
		String res = replacementTokensMap.get(value);
		if (res == null) {
			return value;
		}
		return res;
	}

	/**
	 * Looks up the alias row by name in the map built by getBusinessRulesAliasesRow. That map is
	 * case-insensitive, so "Cust" and "CUST" find the same row.
	 */
	public static BusinessRuleQuery createBusinessRuleQuery(BusinessRule br, Project sourceProject, Map<String, Integer> businessRuleAliasTableColumnsSequenceMap,
			String aliasName, Map<String, DataRow> brAliases) throws Exception {

		DataRow dataRow = brAliases.get(aliasName);

		// An unknown alias returns null rather than throwing. parseTokensFromText then builds a
		// query that carries only the alias name.
		if (dataRow == null) {
			return null;
		}
		BusinessRuleQuery res = getBusinessRuleQuery(br, sourceProject, businessRuleAliasTableColumnsSequenceMap, dataRow);
		return res;
	}

	/**
	 * The alternate inclusive filter is the literal value compared against the "inclusive Filter"
	 * column in the rule's conditions. It is null when that condition is missing or its right side
	 * is not a single value.
	 */
	static String getAlternateInclusiveFilter(List<BusinessRuleConditionItem> brcis) {
		return getLabelColumnConditionValue(brcis);
	}

	/**
	 * Converts one rule-table row into a BusinessRule subclass, with its assignment inventory,
	 * assignment items and condition items filled in. Every column read here is required, except
	 * the set name.
	 */
	private static BusinessRule getBusinessRule(Project sourceProject, Project targetProject, Map<String, Integer> caseInsensitiveColumnsSequencesMap,
			Map<String, Integer> businessRuleAliasTableColumnsSequenceMap, DataRow row, Map<String, DataRow> brAliases) throws Exception {

		// Column names are not fixed. Each one is looked up in the parameter map and then resolved
		// to a position through caseInsensitiveColumnsSequencesMap.
		ParameterService.ParameterValueMap parameterValueMap = SpringUtil.getBean(ParameterService.class).getParameterValueMap();
		String tableName = parameterValueMap.get(ParameterService.Parameter.TABLE_BR);

		// With both flags true, a missing column throws and a null cell becomes "". This lets
		// later code call isEmpty and equalsIgnoreCase without null checks.
		String action = getValue(caseInsensitiveColumnsSequencesMap, row, tableName, parameterValueMap.get(ParameterService.Parameter.TABLE_BR$COLUMN_ACTION), true, true);
		String identifier = getValue(caseInsensitiveColumnsSequencesMap, row, tableName, parameterValueMap.get(ParameterService.Parameter.TABLE_BR$COLUMN_NAME), true, true);
		String status = getValue(caseInsensitiveColumnsSequencesMap, row, tableName, parameterValueMap.get(ParameterService.Parameter.TABLE_BR$COLUMN_RULE_STATUS), true, true);
		String description = getValue(caseInsensitiveColumnsSequencesMap, row, tableName, parameterValueMap.get(ParameterService.Parameter.TABLE_BR$COLUMN_COMMENTS), true, true);
		String assignmentTableName = getValue(caseInsensitiveColumnsSequencesMap, row, tableName,
				parameterValueMap.get(ParameterService.Parameter.TABLE_BR$COLUMN_ASSIGNMENT_TABLE_NAME), true, true);
		String assignmentColumns = getValue(caseInsensitiveColumnsSequencesMap, row, tableName,
				parameterValueMap.get(ParameterService.Parameter.TABLE_BR$COLUMN_ASSIGNMENT_COLUMNS), true, true);
		String assignmentColumnsValues = getValue(caseInsensitiveColumnsSequencesMap, row, tableName,
				parameterValueMap.get(ParameterService.Parameter.TABLE_BR$COLUMN_ASSIGNMENT_VALUES), true, true);
		String conditionTableName = getValue(caseInsensitiveColumnsSequencesMap, row, tableName, parameterValueMap.get(ParameterService.Parameter.TABLE_BR$COLUMN_WHERE_TABLE_NAME),
				true, true);
		String conditionColumns = getValue(caseInsensitiveColumnsSequencesMap, row, tableName, parameterValueMap.get(ParameterService.Parameter.TABLE_BR$COLUMN_WHERE_COLUMNS), true,
				true);
		String conditionColumnsOperators = getValue(caseInsensitiveColumnsSequencesMap, row, tableName, parameterValueMap.get(ParameterService.Parameter.TABLE_BR$COLUMN_WHERE_COLUMNS_OPERATORS), true,
				true);
		String conditionColumnsValues = getValue(caseInsensitiveColumnsSequencesMap, row, tableName, parameterValueMap.get(ParameterService.Parameter.TABLE_BR$COLUMN_WHERE_COLUMNS_VALUES), true,
				true);

		String referenceTableName = getValue(caseInsensitiveColumnsSequencesMap, row, tableName, parameterValueMap.get(ParameterService.Parameter.TABLE_BR$COLUMN_REFERENCE_TABLE_NAME), true,
				true);
		String referenceColumns = getValue(caseInsensitiveColumnsSequencesMap, row, tableName, parameterValueMap.get(ParameterService.Parameter.TABLE_BR$COLUMN_REFERENCE_COLUMNS), true,
				true);
		String referenceColumnsOperators = getValue(caseInsensitiveColumnsSequencesMap, row, tableName,
				parameterValueMap.get(ParameterService.Parameter.TABLE_BR$COLUMN_REFERENCE_COLUMNS_OPERATORS), true, true);
		String referenceColumnsValues = getValue(caseInsensitiveColumnsSequencesMap, row, tableName, parameterValueMap.get(ParameterService.Parameter.TABLE_BR$COLUMN_REFERENCE_COLUMNS_VALUES),
				true, true);

		String referenceTargetColumn = getValue(caseInsensitiveColumnsSequencesMap, row, tableName,
				parameterValueMap.get(ParameterService.Parameter.TABLE_BR$COLUMN_REFERENCE_TARGET_COLUMN), true, true);

		// The set-name column may be absent (isThrowErrorIfNoColumnFound is false). In that case
		// it still reads as "" because of the second flag.
		String setName = getValue(caseInsensitiveColumnsSequencesMap, row, tableName, parameterValueMap.get(ParameterService.Parameter.TABLE_BR$COLUMN_SET_NAME), false, true);

		// The action text is matched case-insensitively. Any other text, including "", produces a
		// BusinessRuleUnknown that keeps the raw action.
		BusinessRule br = null;

		if (action.equalsIgnoreCase("DELETE")) {
			br = new BusinessRuleDelete();
		} else if (action.equalsIgnoreCase("UPDATE")) {
			br = new BusinessRuleUpdate();
		} else if (action.equalsIgnoreCase("INSERT")) {
			br = new BusinessRuleInsert();
		} else {
			br = new BusinessRuleUnknown(action);
		}

		br.setIdentifier(identifier);
		br.setDescription(description);
		br.setRuleStatus(status);
		br.setSetName(setName);

		br.setReferenceTableName(referenceTableName);
		br.setReferenceColumns(referenceColumns);
		br.setReferenceColumnsOperators(referenceColumnsOperators);
		br.setReferenceColumnsValues(referenceColumnsValues);
		br.setReferenceTargetColumn(referenceTargetColumn);

		// The assignment inventory always belongs to the target project, because that is the
		// project whose data the rule changes.
		BusinessRuleInventory brinv = new BusinessRuleInventory(br, assignmentTableName, targetProject);

		br.setBusinessRuleAssignmentInventory(brinv);

		// UPDATE reads its values in the context of the assignment table itself, so unmarked
		// column names in the value strings refer to columns of the table being updated.
		if (br instanceof BusinessRuleUpdate) {
			BusinessRuleUpdate bru = (BusinessRuleUpdate) br;
			List<BusinessRuleAssignmentItem> assignmentItems = parseAssignmentColumnsValuesString(sourceProject, targetProject, br, assignmentTableName, assignmentColumns, assignmentTableName,
					assignmentColumnsValues, brAliases, businessRuleAliasTableColumnsSequenceMap);
			bru.setItems(assignmentItems);
		} else if (br instanceof BusinessRuleInsert) {
			// INSERT reads its values from the condition table instead, and that table is opened
			// in the source project.
			BusinessRuleInsert bri = (BusinessRuleInsert) br;
			// A condition inventory is created only when a condition table name is given. An empty
			// name leaves the insert without one.
			if ((conditionTableName != null) && !conditionTableName.isEmpty()) {
				bri.setConditionInventory(new BusinessRuleInventory(br, conditionTableName, sourceProject));
			}
			List<BusinessRuleAssignmentItem> assignmentItems = parseAssignmentColumnsValuesString(sourceProject, targetProject, br, assignmentTableName, assignmentColumns, conditionTableName,
					assignmentColumnsValues, brAliases, businessRuleAliasTableColumnsSequenceMap);

			bri.setItems(assignmentItems);

		} else if (br instanceof BusinessRuleDelete) {
			// A DELETE evaluates its conditions against the table it deletes from, so the
			// condition table read from the row is replaced before the conditions are parsed.
			conditionTableName = assignmentTableName;
		}

		// Conditions are parsed for every action, including unknown ones. For UPDATE and unknown
		// actions the condition table is the one read from the row.
		List<BusinessRuleConditionItem> conditionItems = parseConditionsColumnsValuesString(sourceProject, targetProject, br, conditionTableName, conditionColumns, conditionColumnsOperators,
				conditionColumnsValues, brAliases, businessRuleAliasTableColumnsSequenceMap);
		br.setBusinessRuleConditionItems(conditionItems);
		return br;
	}

	/**
	 * Reads the alias name of an alias-table row. It returns null for an empty name, so the caller
	 * can skip rows that have no alias.
	 */
	private static String getBusinessRuleAliasName(Map<String, Integer> columnsSequencesMap, DataRow row) throws Exception {
		ParameterService.ParameterValueMap parameterValueMap = SpringUtil.getBean(ParameterService.class).getParameterValueMap();

		String tableName = parameterValueMap.get(ParameterService.Parameter.TABLE_BR_ALIASES);
		// A case-insensitive copy lets a configured column name match the inventory's column name
		// regardless of letter case.
		Map<String, Integer> caseInsensitiveColumnsSequencesMap = new TreeMap<String, Integer>(String.CASE_INSENSITIVE_ORDER);
		caseInsensitiveColumnsSequencesMap.putAll(columnsSequencesMap);

		String aliasName = getValue(caseInsensitiveColumnsSequencesMap, row, tableName, parameterValueMap.get(ParameterService.Parameter.TABLE_BR_ALIASES$COLUMN_ALIAS_NAME), true, true);
		if (aliasName.isEmpty()) {
			return null;
		}
		return aliasName;
	}

	/**
	 * Looks up a rule by the rule-name column only. It returns the first matching active rule, or
	 * null when none matches.
	 */
	public static BusinessRule getBusinessRuleByIdentifier(final Project sourceProject, final Project targetProject, String identifier, Map<String, DataRow> brAliases) throws Exception {
		ParameterService.ParameterValueMap parameterValueMap = SpringUtil.getBean(ParameterService.class).getParameterValueMap();
		return getBusinessRuleGeneric(sourceProject, targetProject, parameterValueMap.get(ParameterService.Parameter.TABLE_BR$COLUMN_NAME), identifier, null, null, brAliases);
	}

	/**
	 * Like getBusinessRuleByIdentifier, but also requires the set-name column to equal setName. A
	 * configured set-name column that is absent from the rule table raises an exception.
	 */
	public static BusinessRule getBusinessRuleBySetNameAndIdentifier(Project sourceProject, Project targetProject, String setName, String identifier, Map<String, DataRow> brAliases)
			throws Exception {
		ParameterService.ParameterValueMap parameterValueMap = SpringUtil.getBean(ParameterService.class).getParameterValueMap();
		return getBusinessRuleGeneric(sourceProject, targetProject, parameterValueMap.get(ParameterService.Parameter.TABLE_BR$COLUMN_NAME), identifier,
				parameterValueMap.get(ParameterService.Parameter.TABLE_BR$COLUMN_SET_NAME), setName, brAliases);
	}

	/**
	 * Takes the first rule that getBusinessRulesByColumnValue returns. Further matches are
	 * ignored, and null means no row matched.
	 */
	private static BusinessRule getBusinessRuleGeneric(Project sourceProject, Project targetProject, String columnName, String columnValue, String extraColumnName, String extraColumnValue,
			Map<String, DataRow> brAliases) throws Exception {
		List<BusinessRule> brList = getBusinessRulesByColumnValue(sourceProject, targetProject, columnName, columnValue, extraColumnName, extraColumnValue, brAliases);
		BusinessRule br = null;
		if ((brList != null) && !brList.isEmpty()) {
			br = brList.get(0);
		}
		return br;
	}

	/**
	 * Builds the query described by one alias-table row: its condition elements, and a single
	 * select element parsed from the selected-columns text.
	 */
	private static BusinessRuleQuery getBusinessRuleQuery(BusinessRule br, Project sourceProject, Map<String, Integer> businessRuleAliasTableColumnsSequenceMap, DataRow row) throws Exception {

		ParameterService.ParameterValueMap parameterValueMap = SpringUtil.getBean(ParameterService.class).getParameterValueMap();
		String tableName = parameterValueMap.get(ParameterService.Parameter.TABLE_BR_ALIASES);
		Map<String, Integer> caseInsensitiveColumnsSequencesMap = new TreeMap<String, Integer>(String.CASE_INSENSITIVE_ORDER);
		caseInsensitiveColumnsSequencesMap.putAll(businessRuleAliasTableColumnsSequenceMap);

		// An empty alias name yields null. createBusinessRuleQuery then returns null as well, just
		// as it does for an unknown alias.
		String aliasName = getValue(caseInsensitiveColumnsSequencesMap, row, tableName, parameterValueMap.get(ParameterService.Parameter.TABLE_BR_ALIASES$COLUMN_ALIAS_NAME), true, true);
		if (aliasName.isEmpty()) {
			return null;
		}
		String selectedColumnNames = getValue(caseInsensitiveColumnsSequencesMap, row, tableName,
				parameterValueMap.get(ParameterService.Parameter.TABLE_BR_ALIASES$COLUMN_SELECTED_COLUMNS_NAMES), true, true);
		String conditionTableNames = getValue(caseInsensitiveColumnsSequencesMap, row, tableName,
				parameterValueMap.get(ParameterService.Parameter.TABLE_BR_ALIASES$COLUMN_CONDITION_TABLE_NAMES), true, true);
		String conditionColumnNames = getValue(caseInsensitiveColumnsSequencesMap, row, tableName,
				parameterValueMap.get(ParameterService.Parameter.TABLE_BR_ALIASES$COLUMN_CONDITION_COLUMN_NAMES), true, true);
		String conditionColumnsOperators = getValue(caseInsensitiveColumnsSequencesMap, row, tableName,
				parameterValueMap.get(ParameterService.Parameter.TABLE_BR_ALIASES$COLUMN_CONDITION_COLUMNS_OPERATORS), true, true);
		String conditionColumnsValues = getValue(caseInsensitiveColumnsSequencesMap, row, tableName,
				parameterValueMap.get(ParameterService.Parameter.TABLE_BR_ALIASES$COLUMN_CONDITION_COLUMNS_VALUES), true, true);

		// Alias conditions are resolved entirely in the source project, which is passed as both
		// source and target. Null alias maps are passed, so alias conditions are not expanded
		// further through the alias table.
		List<BusinessRuleConditionItem> conditionElements = parseConditionsColumnsValuesString(sourceProject, sourceProject, br, conditionTableNames, conditionColumnNames,
				conditionColumnsOperators, conditionColumnsValues, null, null);

		BusinessRuleQuery brQuery = new BusinessRuleQuery();
		brQuery.setQueryAliasName(aliasName);
		brQuery.setConditionElements(conditionElements);

		List<BusinessRuleElementToReturn> selectElements = new ArrayList<BusinessRuleElementToReturn>();

		// All selected column text is parsed into one element, and its tokens are resolved against
		// the alias's condition table names.
		List<BusinessRuleToken> selectElementTokens = parseTokensFromText(sourceProject, sourceProject, br, conditionTableNames, selectedColumnNames, false, null, null);
		BusinessRuleElementToReturn elementToReturn = new BusinessRuleElementToReturn(selectElementTokens);
		selectElements.add(elementToReturn);

		brQuery.setSelectElements(selectElements);

		return brQuery;
	}

	/**
	 * Returns the first alias query found among the assignment values, or null for a null list or
	 * when no value has one.
	 */
	static BusinessRuleQuery getBusinessRuleQueryFromAssignmentItems(List<BusinessRuleAssignmentItem> brais) {
		if (brais == null) {
			return null;
		}
		// getAliasQuery is called on each value. Order matters: an earlier item's query wins.
		for (BusinessRuleAssignmentItem brai : brais) {
			BusinessRuleElementToReturn brer = brai.getAssignmentValues();
			BusinessRuleQuery brq = brer.getAliasQuery();
			if (brq != null) {
				return brq;
			}
		}
		return null;
	}

	/**
	 * Same search over the right side of each condition. The list must not be null, since there is
	 * no null guard here.
	 */
	static BusinessRuleQuery getBusinessRuleQueryFromConditionItems(List<BusinessRuleConditionItem> brcis) {
		for (BusinessRuleConditionItem brci : brcis) {
			BusinessRuleElementToReturn brer = brci.getRightElement();
			BusinessRuleQuery brq = brer.getAliasQuery();
			if (brq != null) {
				return brq;
			}
		}
		return null;
	}

	/**
	 * Loads source-to-target token pairs from the tokens table, limited to rows matching the given
	 * inclusive filter. A missing table gives an empty map.
	 */
	static Map<String, String> getBusinessRuleReplacementTokens(String inclusiveFilter) {
		ParameterService.ParameterValueMap parameterValueMap = SpringUtil.getBean(ParameterService.class).getParameterValueMap();
		Map<String, String> res = new HashMap<String, String>();
		try {
			String tableName = parameterValueMap.get(ParameterService.Parameter.TABLE_BR_TOKENS);
			// InventoryService returns null when no inventory has this name, and the method then
			// returns without querying data.
			Integer tableId = SpringUtil.getBean(InventoryService.class).getInventoryId(tableName);
			if (tableId == null) {
				return res;
			}
			List<String> inclusiveFilters = new ArrayList<String>();
			inclusiveFilters.add(inclusiveFilter);
			List<DataRow> rows = SpringUtil.getBean(DataService.class).getData(tableId, inclusiveFilters, null, null, null);
			// Column 0 holds the source token and column 1 the replacement. When a source token
			// repeats, the later row overwrites the earlier one.
			for (DataRow row : rows) {
				String sourceToken = row.getValue(0);
				String targetToken = row.getValue(1);
				res.put(sourceToken, targetToken);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return res;
	}

	/**
	 * Loads every alias-table row into a case-insensitive map keyed by alias name.
	 * parseTokensFromText uses this map to resolve alias markers.
	 */
	static Map<String, DataRow> getBusinessRulesAliasesRow() throws Exception {
		ParameterService.ParameterValueMap parameterValueMap = SpringUtil.getBean(ParameterService.class).getParameterValueMap();
		// With case-insensitive keys, two rows whose names differ only in case collide, and the
		// later row replaces the earlier one.
		Map<String, DataRow> res = new TreeMap<String, DataRow>(String.CASE_INSENSITIVE_ORDER);
		String tableName = parameterValueMap.get(ParameterService.Parameter.TABLE_BR_ALIASES);
		Integer tableId = SpringUtil.getBean(InventoryService.class).getInventoryId(tableName);
		if (tableId == null) {
			return res;
		}
		Map<String, Integer> columnsIndexMap = SpringUtil.getBean(InventoryService.class).getColumnNameToSequenceMap(tableName);
		List<String> inclusiveFilters = new ArrayList<String>();
		// An empty filter list is passed, and the rows returned become the candidate aliases.
		List<DataRow> rows = SpringUtil.getBean(DataService.class).getData(tableId, inclusiveFilters, null, null, null);
		for (DataRow row : rows) {
			// Rows with an empty alias name are left out of the map.
			String aliasName = getBusinessRuleAliasName(columnsIndexMap, row);
			if (aliasName != null) {
				res.put(aliasName, row);
			}
		}
		return res;
	}

	/*
	 * The source project is used for alias queries while the target project
	 * is used for the inventories being updated
	 */
	private static List<BusinessRule> getBusinessRulesByColumnValue(Project sourceProject, Project targetProject, String columnName, String columnValue, String extraColumnName,
			String extraColumnValue, Map<String, DataRow> brAliases) throws Exception {
		// Reads the active rules whose columnName equals columnValue, optionally also filtered on
		// a second column, and converts each row with getBusinessRule.
		ParameterService.ParameterValueMap parameterValueMap = SpringUtil.getBean(ParameterService.class).getParameterValueMap();
		List<BusinessRule> res = new ArrayList<BusinessRule>();
		String tableName = parameterValueMap.get(ParameterService.Parameter.TABLE_BR);
		Integer tableId = SpringUtil.getBean(InventoryService.class).getInventoryId(tableName);
		// Unlike the set and alias lookups, a missing rule table is an error here, because no rule
		// can be resolved without it.
		if (tableId == null) {
			throw new Exception("The table: '" + tableName + "' cannot be found");
		}
		Map<String, Integer> businessRuleTableColumnsSequenceMap = SpringUtil.getBean(InventoryService.class).getColumnNameToSequenceMap(tableName);
		Map<String, Integer> businessRuleAliasTableColumnsSequenceMap = SpringUtil.getBean(InventoryService.class).getColumnNameToSequenceMap(
				parameterValueMap.get(ParameterService.Parameter.TABLE_BR_ALIASES));

		// Column-to-value restrictions passed to DataService, so that only matching rows are read.
		Map<DataColumn, String> restrictToRowsWithTheseColumnValues = new HashMap<DataColumn, String>();

		List<DataColumn> dcList = SpringUtil.getBean(InventoryService.class).getDataColumns(tableId, true);
		boolean isColumnFound = false;
		boolean isExtraColumnFound = false;
		// The status column always gets the restriction "On", so inactive rules are never
		// returned. Because the checks form an else-if chain, a lookup column with the same name
		// as the status column is not marked as found.
		for (DataColumn dc : dcList) {
			String cn = dc.getName();
			if (cn.equalsIgnoreCase(parameterValueMap.get(ParameterService.Parameter.TABLE_BR$COLUMN_RULE_STATUS))) {
				restrictToRowsWithTheseColumnValues.put(dc, "On");
			} else if (cn.equalsIgnoreCase(columnName)) {
				restrictToRowsWithTheseColumnValues.put(dc, columnValue);
				isColumnFound = true;
			} else if (extraColumnName != null) {
				if (cn.equalsIgnoreCase(extraColumnName)) {
					restrictToRowsWithTheseColumnValues.put(dc, extraColumnValue);
					isExtraColumnFound = true;
				}
			}
		}
		// Both the lookup column and any requested extra column must exist. Otherwise the filter
		// would silently return too many rows.
		if (!isColumnFound) {
			throw new Exception("The column: '" + columnName + "' cannot be found in the table:" + " '" + tableName + "'");
		}
		if ((extraColumnName != null) && !isExtraColumnFound) {
			throw new Exception("The column: '" + extraColumnName + "' cannot be found in the table:" + " '" + tableName + "'");
		}

		List<DataRow> dataRows = SpringUtil.getBean(DataService.class).getData(tableId, null, restrictToRowsWithTheseColumnValues, null, null);
		// Rule columns are resolved case-insensitively for every getValue call made for these
		// rows.
		Map<String, Integer> caseInsensitiveColumnsSequencesMap = new TreeMap<String, Integer>(String.CASE_INSENSITIVE_ORDER);
		caseInsensitiveColumnsSequencesMap.putAll(businessRuleTableColumnsSequenceMap);

		// Maps each set name to the row label (inclusive filter) first seen for it.
		Map<String, String> duplicateMap = new HashMap<String, String>();
		for (DataRow dataRow : dataRows) {

			String setName = getValue(caseInsensitiveColumnsSequencesMap, dataRow, tableName, parameterValueMap.get(ParameterService.Parameter.TABLE_BR$COLUMN_SET_NAME), false, true);
			String inclusiveFilter = dataRow.getLabel();
			String inclusiveFilterTemp = duplicateMap.get(setName);
			// The same set name under two different labels is rejected. For example, set "S1" on
			// rows labelled "A" and "B" throws, while several rows of "S1" all labelled "A" are
			// accepted.
			if ((inclusiveFilterTemp != null) && !inclusiveFilterTemp.equals(inclusiveFilter)) {
				throw new Exception("Duplicate set name detected: '" + setName + "' in the table: '" + tableName + "' (inclusive filter: '" + inclusiveFilterTemp + "' and '" + inclusiveFilter
						+ "' ) . Please remove one set then try again.");
			}
			duplicateMap.put(setName, inclusiveFilter);

			// Rules are converted in the order DataService returned the rows, and that order is
			// the order of the result.
			BusinessRule br = getBusinessRule(sourceProject, targetProject, caseInsensitiveColumnsSequencesMap, businessRuleAliasTableColumnsSequenceMap, dataRow, brAliases);
			res.add(br);
		}
		return res;
	}

	/*
	 * The source project is used for alias queries while the target project
	 * is used for the inventories being updated
	 */
	static List<BusinessRule> getBusinessRulesBySetName(Project sourceProject, Project targetProject, Integer jobId, String setName, Map<String, DataRow> brAliases) throws Exception {
		// Declared outside the try so that the finally block knows whether a pivot view may have
		// been created.
		Integer tableId = null;
		try {

			ParameterService.ParameterValueMap parameterValueMap = SpringUtil.getBean(ParameterService.class).getParameterValueMap();
			List<BusinessRule> res = new ArrayList<BusinessRule>();
			String tableName = parameterValueMap.get(ParameterService.Parameter.TABLE_BR_SET);
			// A missing set table makes this an empty result, and the finally block then skips
			// dropping the view because tableId is null.
			tableId = SpringUtil.getBean(InventoryService.class).getInventoryId(tableName);

			if (tableId == null) {
				return res;
			}

			// Indexed by column sequence and holding column ids. The set, parent-set and status
			// columns are found by configured name, then converted to ids for the DAO query.
			Integer[] columnIds = SpringUtil.getBean(InventoryService.class).getColumnSequenceToIDMap(tableId, true);
			List<DataColumn> dataColumns = SpringUtil.getBean(InventoryService.class).getDataColumns(tableId, true);

			Map<String, Integer> columnsIndexMap = SpringUtil.getBean(InventoryService.class).getColumnNameToSequenceMap(tableName);

			// Each configured column must exist in the set table. A null sequence cannot be used
			// as an array index and fails here.
			Integer setNameColumnSequence = columnsIndexMap.get(parameterValueMap.get(ParameterService.Parameter.TABLE_BR_SET$COLUMN_SET_NAME));
			Integer parentSetNameColumnSequence = columnsIndexMap.get(parameterValueMap.get(ParameterService.Parameter.TABLE_BR_SET$COLUMN_PARENT_SET_NAME));
			Integer setColumnId = columnIds[setNameColumnSequence];
			Integer parentSetColumnId = columnIds[parentSetNameColumnSequence];

			Integer statusColumnSequence = columnsIndexMap.get(parameterValueMap.get(ParameterService.Parameter.TABLE_BR_SET$COLUMN_STATUS));
			Integer statusColumnColumnId = columnIds[statusColumnSequence];

			// The pivot view must exist before getBusinessRulesSet queries it. The finally block
			// drops it again, even when a later step fails.
			DirectConnectDao.createDataPivotView(targetProject, jobId, tableId, dataColumns, null);

			// The DAO returns the set names related to setName, based on the parent-set and status
			// columns.
			List<String> setNames = SpringUtil.getBean(BusinessRulesDao.class).getBusinessRulesSet(jobId, tableId, parentSetColumnId, setColumnId, statusColumnColumnId, setName);

			if (setNames.isEmpty()) {
				// Fall back to the requested set name
				setNames.add(setName);
			}

			// The same set name must not appear twice in the returned list. Otherwise its rules
			// would be loaded and run twice.
			Map<String, String> duplicateMap = new HashMap<String, String>();
			for (String sn : setNames) {
				String hasSetName = duplicateMap.get(sn);
				if (hasSetName != null) {
					throw new Exception("Duplicate set name detected: '" + sn + "' in the table: '" + tableName + "' . Please remove one set then try again.");
				}
				duplicateMap.put(sn, sn);
				// we passed null for extra column
				List<BusinessRule> brList = getBusinessRulesByColumnValue(sourceProject, targetProject, parameterValueMap.get(ParameterService.Parameter.TABLE_BR$COLUMN_SET_NAME), sn, null, null,
						brAliases);
				res.addAll(brList);
			}

			return res;

		} finally {
			// A failure while dropping the view is only printed, so it cannot replace the method's
			// result or its original exception.
			try {
				if (tableId != null) {
					DirectConnectDao.dropViewDataPivot(targetProject, jobId, tableId);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Maps each column id of an inventory to its sequence within the given project. It temporarily
	 * makes that project current, because InventoryService reads the current project.
	 */
	static Map<Integer, Integer> getColumnIDToSequenceMap(Project project, int inventoryID) {
		// The caller's project is captured before switching, so the finally block can restore it
		// on return and on exceptions alike.
		Project currentProject = CurrentProjectContextHolder.getProject();
		try {
			CurrentProjectContextHolder.setState(project.getId().intValue());
			List<DataColumn> dataColumns = SpringUtil.getBean(InventoryService.class).getDataColumns(inventoryID, true);
			Map<Integer, Integer> res = new HashMap<Integer, Integer>();
			for (DataColumn dataColumn : dataColumns) {
				res.put(dataColumn.getId(), dataColumn.getSequence());
			}
			return res;
		} finally {
			CurrentProjectContextHolder.setState(currentProject.getId().intValue());
		}
	}

	/**
	 * Reads a field of the current date from the default Calendar.
	 */
	private static String getCurrentDateValue(int currentDatePeriod) {
		Calendar cal = Calendar.getInstance();
		int res = cal.get(currentDatePeriod);
		// Calendar.MONTH counts from 0, so one is added to give the usual month number. For
		// example, March reads as 2 and is returned as "3".
		if (currentDatePeriod == Calendar.MONTH) {
			res++;
		}
		return String.valueOf(res);
	}

	/**
	 * Collects the ids of the rows in list order. Duplicates are kept.
	 */
	static Collection<Integer> getDataRowIds(List<DataRow> dataRows) {
		List<Integer> res = new ArrayList<Integer>();
		for (DataRow dataRow : dataRows) {
			res.add(dataRow.getId());
		}
		return res;
	}

	/**
	 * Reads the rows of the assignment table that match newInclusiveFilter, inside the given
	 * project, and restores the caller's project afterwards.
	 */
	static List<DataRow> getDataRows(BusinessRuleInventory assignmentInventory, String newInclusiveFilter, Project project) {
		Project currentProject = CurrentProjectContextHolder.getProject();
		try {
			CurrentProjectContextHolder.setState(project.getId().intValue());
			List<DataRow> dataRows = SpringUtil.getBean(DataService.class).getData(assignmentInventory.getTableName(), newInclusiveFilter);
			return dataRows;
		} finally {
			CurrentProjectContextHolder.setState(currentProject.getId().intValue());
		}
	}

	/**
	 * Reads the rows for an alias or reference query in the given project and writes a progress
	 * line to the job log first.
	 */
	static List<DataRow> getDataRows(BusinessRule br, BusinessRuleQuery businessRuleQuery, String sourceLabel, Project project, int jobId) {

		Project currentProject = CurrentProjectContextHolder.getProject();
		try {
			CurrentProjectContextHolder.setState(project.getId().intValue());

			List<DataRow> dataRowsFromAliasQuery = new ArrayList<DataRow>();
			// A query without table names yields an empty list, and the log line is skipped.
			Set<String> tableNames = businessRuleQuery.getTableNames();
			if ((tableNames == null) || tableNames.isEmpty()) {
				return dataRowsFromAliasQuery;
			}

			// Only the first table name the set's iterator returns is loaded, and any further
			// names are not read here.
			String tableName = tableNames.iterator().next();
			BusinessRuleEngine.writeToLogFile(getStatusPrefixMessage(br) + "Loading data for the reference table: '" + tableName + "' and inclusive filter: '" + sourceLabel + "'", false, jobId);
			return SpringUtil.getBean(DataService.class).getData(tableName, sourceLabel);
		} finally {
			CurrentProjectContextHolder.setState(currentProject.getId().intValue());
		}
	}

	/**
	 * Returns the literal value of the first condition whose left side contains the "inclusive
	 * Filter" column.
	 */
	private static String getLabelColumnConditionValue(List<BusinessRuleConditionItem> list) {

		for (int i = 0; i < list.size(); i++) {
			BusinessRuleConditionItem item = list.get(i);
			if (isInclusiveFilterColumn(item)) {
				return getFirstValue(item.getRightElement());
			}
		}
		return null;
	}

	/**
	 * Parses a decimal integer and replaces any parse failure with a message that names the bad
	 * text. For example, "x" gives "Invalid argument to function, number expected got: 'x'".
	 */
	private static int getIntValue(String text) throws Exception {
		try {
			return Integer.valueOf(text);
		} catch (Exception e) {
			throw new Exception("Invalid argument to function, number expected got: '" + text + "'");
		}
	}

	/**
	 * Parses text[startIndex, endIndex) as an integer. An endIndex of -1 means up to the end of
	 * the text.
	 */
	private static int getIntValue(String text, int startIndex, int endIndex) throws Exception {
		String tempVal = null;
		if (endIndex == -1) {
			tempVal = text.substring(startIndex);
		} else {
			tempVal = text.substring(startIndex, endIndex);
		}
		return getIntValue(tempVal);
	}

	/**
	 * The navigation-mapper assignment counts as a plain value only when it is a single
	 * BusinessRuleValue. Otherwise the result is null.
	 */
	static String getNavigationMapperColumnValue(BusinessRuleAssignmentItem brai) {
		return getFirstValue(brai.getAssignmentValues());
	}

	/**
	 * Splits a navigation-mapper value into the names it lists. For example, "('A','null')" gives
	 * ["A", ""], "'B'" gives ["B"], and a bare C gives ["C"].
	 */
	private static List<String> getNavigationMapperColumnValues(String valueParameter) {

		List<String> res = new ArrayList<String>();

		// Parenthesised lists are split on commas. Only items wrapped in single quotes are kept,
		// and unquoted items are dropped.
		if (valueParameter.startsWith("(") && valueParameter.endsWith(")")) {
			String value = BusinessRulesEditorGridUtils.removeLeadingAndTrailingFirstCharacter(valueParameter);

			List<String> values = SCUtil.splitStringBySeparator(value, ",");

			for (int j = 0; j < values.size(); j++) {
				String tempValue = values.get(j);
				if (tempValue.startsWith("'") && tempValue.endsWith("'")) {
					tempValue = BusinessRulesEditorGridUtils.removeLeadingAndTrailingFirstCharacter(tempValue);
					// Each kept name goes through convertNullToBlank, so a listed 'null' matches
					// the "" entry added for tables without mappers.
					res.add(convertNullToBlank(tempValue));
				}
			}

		} else if (valueParameter.startsWith("'") && valueParameter.endsWith("'")) {
			String value = BusinessRulesEditorGridUtils.removeLeadingAndTrailingFirstCharacter(valueParameter);
			res.add(convertNullToBlank(value));
		} else {
			res.add(convertNullToBlank(valueParameter));
		}

		return res;
	}

	/**
	 * Builds the query for RSC_REF_TABLE from the rule's reference columns. The conditions come
	 * from the reference columns, operators and values, and the single select element from the
	 * reference target column.
	 */
	private static BusinessRuleQuery getQueryFromReferenceColumns(Project sourceProject, Project targetProject, BusinessRule br, String tableName, String referenceColumns,
			String referenceColumnsOperators, String referenceColumnsValues, String referenceTargetColumn) throws Exception {

		// Null alias maps are passed, so reference conditions are not expanded through the alias
		// table.
		List<BusinessRuleConditionItem> conditionElements = parseConditionsColumnsValuesString(sourceProject, targetProject, br, tableName, referenceColumns, referenceColumnsOperators,
				referenceColumnsValues, null, null);
		BusinessRuleQuery brQuery = new BusinessRuleQuery();
		brQuery.setConditionElements(conditionElements);

		List<BusinessRuleElementToReturn> selectElements = new ArrayList<BusinessRuleElementToReturn>();
		// The target column text is parsed as ordinary tokens. Unmarked text therefore becomes a
		// column of the reference table.
		List<BusinessRuleToken> selectElementTokens = parseTokensFromText(sourceProject, targetProject, br, tableName, referenceTargetColumn, false, null, null);
		BusinessRuleElementToReturn elementToReturn = new BusinessRuleElementToReturn(selectElementTokens);
		selectElements.add(elementToReturn);
		brQuery.setSelectElements(selectElements);

		return brQuery;
	}

	// Expects "SUBSTR:<start>,<length>" with a 1-based start position
	private static String getSubStringValue(String functionName, String dataValue) throws Exception {
		// The start is 1-based and the second number is a length. For example, "SUBSTR:2,3" on
		// "ABCDEF" gives substring(1, 4), which is "BCD". A start or length beyond the text throws
		// StringIndexOutOfBoundsException.
		int indexOfColumn = functionName.indexOf(":");
		if (indexOfColumn == -1) {
			throw new Exception("Invalid function format: '" + functionName + "'");
		}
		// The first comma anywhere in the function text ends the start number, and everything
		// after it must parse as the length.
		int indexOfComma = functionName.indexOf(",");
		if (indexOfComma == -1) {
			throw new Exception("Invalid function format: '" + functionName + "'");
		}
		int indexStartingText = getIntValue(functionName, indexOfColumn + 1, indexOfComma);

		int indexTextLength = getIntValue(functionName, indexOfComma + 1, -1);
		return dataValue.substring(indexStartingText - 1, indexStartingText + indexTextLength - 1);
	}

	public static Set<String> getTableNames(Set<BusinessRuleInventory> brcis) {
		Set<String> tableNames = new HashSet<String>();
		for (BusinessRuleInventory brci : brcis) {
			String tableName = brci.getTableName();
			tableNames.add(tableName);
		}
		return tableNames;
	}

	/**
	 * Strips the type marker or the surrounding quotes from a token and returns the bare name or
	 * value. For example, "'abc'" gives "abc". A null token stays null.
	 */
	private static String getTokenAfterDelimitersProcessing(String token) {
		if (token == null) {
			return token;
		} else if (token.startsWith("***COLUMNRSC***")) {
			return token.substring("***COLUMNRSC***".length());
		} else if (token.startsWith("***VALUERSC***")) {
			return token.substring("***VALUERSC***".length());
		} else if (token.startsWith("'") && token.endsWith("'")) {
			return BusinessRulesEditorGridUtils.removeLeadingAndTrailingFirstCharacter(token);
		} else {
			return token;
		}
	}

	/**
	 * Parses an IN list such as "('a','b')" by dropping the parentheses and the outer quotes,
	 * leaving "a','b", then splitting on "','" to give [a, b], which convertArrayToMap turns into
	 * a map. Any other shape gives an empty map.
	 */
	static Map<String, String> getTokensFromInList(String text) {
		String temp = text;
		if (temp.startsWith("(") && temp.endsWith(")")) {
			temp = BusinessRulesEditorGridUtils.removeLeadingAndTrailingFirstCharacter(temp);
			if (temp.startsWith("'") && temp.endsWith("'")) {
				temp = BusinessRulesEditorGridUtils.removeLeadingAndTrailingFirstCharacter(temp);
				List<String> tempList = SCUtil.splitStringBySeparator(temp, "','");
				return ReportUtils.convertArrayToMap(tempList.toArray(new String[tempList.size()]));
			}
		}
		return new HashMap<String, String>();
	}

	/**
	 * Returns a value only when the element is exactly one BusinessRuleValue token. Several
	 * tokens, a column or a query give null.
	 */
	private static String getFirstValue(BusinessRuleElementToReturn brer) {

		List<BusinessRuleToken> tokens = brer.getTokens();
		if ((tokens == null) || (tokens.size() != 1)) {
			return null;
		}
		BusinessRuleToken token = tokens.get(0);
		if (!(token instanceof BusinessRuleValue)) {
			return null;
		}
		BusinessRuleValue brv = (BusinessRuleValue) token;
		return brv.getValue();
	}

	/**
	 * Resolves columnName to its position through the sequence map, which callers pass
	 * case-insensitive, and reads that cell of the row.
	 */
	private static String getValue(Map<String, Integer> columnsSequenceMap, DataRow row, String tableName, String columnName, boolean isThrowErrorIfNoColumnFound,
			boolean isReturnEmptyStringIfNull) throws Exception {
		Integer sequence = columnsSequenceMap.get(columnName);
		String value = null;
		// A missing column throws only when asked to. Otherwise value stays null and may still be
		// turned into "" below.
		if (sequence == null) {
			if (isThrowErrorIfNoColumnFound) {
				throw new Exception("The colum: '" + columnName + "' is missing in the table: '" + tableName + "'");
			}
		} else {
			value = row.getValue(sequence);
		}
		// The empty-string conversion covers both a null cell and a missing column.
		if (isReturnEmptyStringIfNull) {
			if (value == null) {
				return "";
			}
		}
		return value;
	}

	static boolean hasBusinessRuleQueryFromAssignmentItems(List<BusinessRuleAssignmentItem> brais) {
		return getBusinessRuleQueryFromAssignmentItems(brais) != null;
	}

	static boolean hasBusinessRuleQueryFromConditionItems(List<BusinessRuleConditionItem> brcis) {
		return getBusinessRuleQueryFromConditionItems(brcis) != null;
	}

	/**
	 * True when any value function or column function mentions IS_NUMBER or IS_NOT_NUMBER anywhere
	 * in its name. Substring matching means "IS_NUMBER" inside a longer name also counts.
	 */
	static boolean hasNumberFunction(List<BusinessRuleToken> tokens) {
		for (BusinessRuleToken businessRuleToken : tokens) {
			if (businessRuleToken instanceof BusinessRuleValue) {
				BusinessRuleValue brv = (BusinessRuleValue) businessRuleToken;
				if (brv.isFunction()) {
					String functionName = brv.getValue();
					if ((functionName.indexOf("IS_NUMBER") != -1) || (functionName.indexOf("IS_NOT_NUMBER") != -1)) {
						return true;
					}
				}
			} else if (businessRuleToken instanceof BusinessRuleColumn) {
				BusinessRuleColumn brc = (BusinessRuleColumn) businessRuleToken;
				if (brc.hasFunction()) {
					String functionName = brc.getFunctionName();
					if ((functionName.indexOf("IS_NUMBER") != -1) || (functionName.indexOf("IS_NOT_NUMBER") != -1)) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * A null token is never found. A key that maps to a null value also counts as absent, because
	 * only the map lookup is checked.
	 */
	static boolean hasToken(String tokenToFind, Map<String, String> values) {
		if (tokenToFind == null) {
			return false;
		}
		return values.get(tokenToFind) != null;
	}

	/**
	 * Matches the assignment column named "inclusive Filter" in any letter case.
	 */
	static boolean isInclusiveFilterColumn(BusinessRuleAssignmentItem item) {
		BusinessRuleColumn brc = item.getAssignmentColumn();
		return isSpecialColumn(brc, "inclusive Filter");
	}

	/**
	 * True if any column token on the left side of the condition is the "inclusive Filter" column.
	 * Values and queries on that side are ignored.
	 */
	private static boolean isInclusiveFilterColumn(BusinessRuleConditionItem item) {

		List<BusinessRuleToken> brts = item.getLeftElement().getTokens();
		for (BusinessRuleToken brt : brts) {
			if (brt instanceof BusinessRuleColumn) {
				BusinessRuleColumn brc = (BusinessRuleColumn) brt;
				if (brc.getColumnName().equalsIgnoreCase("inclusive Filter")) {
					return true;
				}
			}
		}
		return false;
	}

	static boolean isNavigationMapperColumn(BusinessRuleAssignmentItem item) {
		BusinessRuleColumn brc = item.getAssignmentColumn();
		return isSpecialColumn(brc, "navigation mapper");
	}

	/**
	 * Accepts only text that Integer.valueOf can parse. For example, "12" and "-3" give true,
	 * while "1.5", "", null and numbers beyond the int range give false.
	 */
	static boolean isNumber(String text) {
		try {
			Integer.valueOf(text);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Compares the column name ignoring case, so "Navigation Mapper" matches "navigation mapper".
	 */
	static boolean isSpecialColumn(BusinessRuleColumn brc, String columnNameParam) {
		String columnName = brc.getColumnName();
		return columnName.equalsIgnoreCase(columnNameParam);
	}

	/**
	 * Decides in this order whether a token is a column. A column marker means yes. A value or
	 * function marker, single quotes or the word null mean no. Any other text is a column only
	 * when isSpecialColumn is false. For example, Price is a column on the left side of a
	 * condition and a value on the right side.
	 */
	private static boolean isTokenColumn(String token, boolean isSpecialColumn) {
		if (token == null) {
			return false;
		} else if (token.indexOf("***COLUMNRSC***") != -1) {
			return true;
		} else if (token.indexOf("***VALUERSC***") != -1) {
			return false;
		} else if (token.startsWith("***FUNCTIONRSC***")) {
			return false;
		} else if (token.startsWith("'") && token.endsWith("'")) {
			return false;
		} else if (token.equalsIgnoreCase("null")) {
			return false;
		} else if (isSpecialColumn) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Pairs each assignment column with the value at the same position after splitting both
	 * strings on "###". Columns without a matching value are skipped, and extra values are
	 * ignored.
	 */
	private static List<BusinessRuleAssignmentItem> parseAssignmentColumnsValuesString(Project sourceProject, Project targetProject, BusinessRule br, String assignmentTableName,
			String assignmentColumnsLongString, String selectTableName, String assignmentValuesLongString, Map<String, DataRow> brAliases, Map<String, Integer> businessRuleAliasTableColumnsSequenceMap)
			throws Exception {

		List<String> assignmentColumnsList = SCUtil.splitStringBySeparator(assignmentColumnsLongString, "###");
		List<String> assignmentValuesList = SCUtil.splitStringBySeparator(assignmentValuesLongString, "###");

		int assignmentValuesListSize = assignmentValuesList.size();
		List<BusinessRuleAssignmentItem> res = new ArrayList<BusinessRuleAssignmentItem>();
		for (int i = 0; i < assignmentColumnsList.size(); i++) {
			String columnName = assignmentColumnsList.get(i);
			String valueLongString = "";
			if (i < assignmentValuesListSize) {
				valueLongString = assignmentValuesList.get(i);
			} else {
				continue;
			}
			// Each assignment column gets its own inventory on the assignment table in the target
			// project.
			BusinessRuleColumn assignmentColumn = new BusinessRuleColumn(new BusinessRuleInventory(br, assignmentTableName, targetProject), columnName);
			Project project = targetProject;
			// Projects are compared by numeric id, so two Project objects with the same id count
			// as the same project.
			if ((br instanceof BusinessRuleInsert) && (sourceProject.getId().intValue() != targetProject.getId().intValue())) {
				// Inserts across projects read their values from the source project
				project = sourceProject;
			}

			// Values are parsed with isSpecialText false, so unmarked names in a value string are
			// read as columns of selectTableName.
			List<BusinessRuleToken> selectElementTokens = parseTokensFromText(sourceProject, project, br, selectTableName, valueLongString, false, brAliases,
					businessRuleAliasTableColumnsSequenceMap);
			BusinessRuleElementToReturn assignmentValue = new BusinessRuleElementToReturn(selectElementTokens);
			BusinessRuleAssignmentItem item = new BusinessRuleAssignmentItem(assignmentColumn, assignmentValue);
			res.add(item);
		}
		return res;
	}

	/**
	 * Builds condition items from three "###"-separated lists that are aligned by position. An
	 * index is used only when all three lists have an entry there. For example, two columns with
	 * one operator give one condition.
	 */
	private static List<BusinessRuleConditionItem> parseConditionsColumnsValuesString(Project sourceProject, Project targetProject, BusinessRule br, String tableName,
			String leftElementUnparsed, String operatorElementUnparsed, String rightElementUnparsed, Map<String, DataRow> brAliases, Map<String, Integer> businessRuleAliasTableColumnsSequenceMap)
			throws Exception {

		List<String> leftElementList = SCUtil.splitStringBySeparator(leftElementUnparsed, "###");
		List<String> operatorElementList = SCUtil.splitStringBySeparator(operatorElementUnparsed, "###");
		List<String> rightElementList = SCUtil.splitStringBySeparator(rightElementUnparsed, "###");

		int rightElementListSize = rightElementList.size();
		int operatorElementListSize = operatorElementList.size();

		List<BusinessRuleConditionItem> res = new ArrayList<BusinessRuleConditionItem>();

		for (int i = 0; i < leftElementList.size(); i++) {
			BusinessRuleOperator operator = null;
			if ((i < rightElementListSize) && (i < operatorElementListSize)) {
				String leftElementString = leftElementList.get(i);
				// The left side is parsed with isSpecialText false, so unmarked text names a
				// column.
				List<BusinessRuleToken> leftTokens = parseTokensFromText(sourceProject, targetProject, br, tableName, leftElementString, false, brAliases,
						businessRuleAliasTableColumnsSequenceMap);

				operator = new BusinessRuleOperator("");
				String temp = operatorElementList.get(i);
				operator = new BusinessRuleOperator(temp);

				String rightElementString = rightElementList.get(i);
				// The right side is parsed with isSpecialText true, so unmarked text is compared
				// as a literal value, unless it carries a column marker.
				List<BusinessRuleToken> rightTokens = parseTokensFromText(sourceProject, targetProject, br, tableName, rightElementString, true, brAliases,
						businessRuleAliasTableColumnsSequenceMap);

				BusinessRuleElementToReturn leftElement = new BusinessRuleElementToReturn(leftTokens);
				BusinessRuleElementToReturn rightElement = new BusinessRuleElementToReturn(rightTokens);

				BusinessRuleConditionItem businessRuleConditionItem = new BusinessRuleConditionItem(leftElement, operator, rightElement);
				res.add(businessRuleConditionItem);
			}
		}
		return res;
	}

	/*
	 * isSpecialText = true means unmarked tokens are treated as values rather
	 * than columns
	 */
	private static List<BusinessRuleToken> parseTokensFromText(Project sourceProject, Project targetProject, BusinessRule br, String tableName, String text, boolean isSpecialText,
			Map<String, DataRow> brAliases, Map<String, Integer> businessRuleAliasTableColumnsSequenceMap) throws Exception {
		// Splits the text into tokens on "@@@RSCBR@@@" and turns each piece into an alias query, a
		// reference query, an alias-parameter column, a value or a column. The checks run in that
		// order, and the result list has one token per piece, in the same order.
		List<String> concatenatedTokensList = SCUtil.splitStringBySeparator(text, "@@@RSCBR@@@");
		List<BusinessRuleToken> res = new ArrayList<BusinessRuleToken>();
		for (int j = 0; j < concatenatedTokensList.size(); j++) {
			BusinessRuleToken brToken = null;
			String token = concatenatedTokensList.get(j);
			String tokenAfterDelimitersProcessing = getTokenAfterDelimitersProcessing(token);
			// Alias tokens look like ***ALIASRSC***name, optionally followed by
			// ***ALIAS_PARAMETER_RSC***name=value entries.
			if (token.startsWith("***ALIASRSC***")) {

				int indexOf = token.indexOf("***ALIAS_PARAMETER_RSC***");

				String aliasName = null;
				Map<String, BusinessRuleToken> aliasParametersMap = new HashMap<String, BusinessRuleToken>();
				if (indexOf != -1) {
					// The alias name is the text between the alias marker and the first parameter
					// marker, and the remainder holds the parameters.
					aliasName = token.substring("***ALIASRSC***".length(), indexOf);
					String aliasParameters = token.substring(indexOf + "***ALIAS_PARAMETER_RSC***".length());
					List<String> aliasParametersList = SCUtil.splitStringBySeparator(aliasParameters, "***ALIAS_PARAMETER_RSC***");
					BusinessRuleToken aliasToken = null;
					for (String param : aliasParametersList) {
						// Each parameter must contain "="; without it, substring(0, -1) throws. A
						// value carrying the column marker becomes a column of tableName in the
						// target project, and any other value becomes a literal.
						int paramIndexOf = param.indexOf("=");
						String paramName = param.substring(0, paramIndexOf);
						String paramValue = param.substring(paramIndexOf + 1);
						String paramAfterDelimitersProcessing = getTokenAfterDelimitersProcessing(paramValue);
						if (paramValue.startsWith("***COLUMNRSC***")) {
							aliasToken = new BusinessRuleColumn(new BusinessRuleInventory(br, tableName, targetProject), paramAfterDelimitersProcessing);
						} else {
							aliasToken = new BusinessRuleValue(paramAfterDelimitersProcessing);
						}
						aliasParametersMap.put(paramName, aliasToken);
					}
				} else if (token.startsWith("***ALIASRSC***")) {
					aliasName = token.substring("***ALIASRSC***".length());
				} else {
					aliasName = "RSC_REF_TABLE";
				}

				BusinessRuleQuery brQuery = null;

				if (aliasName != null) {
					// Alias rows are resolved against the source project. The alias map must be
					// present whenever an alias token appears.
					brQuery = createBusinessRuleQuery(br, sourceProject, businessRuleAliasTableColumnsSequenceMap, aliasName, brAliases);
				}

				// An alias with no row in the alias map still yields a query that carries just its
				// name, so parsing continues.
				if (brQuery == null) {
					brQuery = new BusinessRuleQuery();
					brQuery.setQueryAliasName(aliasName);
				}
				// The parameters are attached even when the map is empty, so the query never has
				// null parameters from this path.
				brQuery.setAliasParameters(aliasParametersMap);
				brToken = brQuery;
			} else if (token.equalsIgnoreCase("RSC_REF_TABLE")) {

				// The literal RSC_REF_TABLE token is replaced by a query built from the rule's
				// reference columns. The rule's reference fields must therefore be set before its
				// items are parsed, as getBusinessRule does.
				brToken = getQueryFromReferenceColumns(sourceProject, targetProject, br, br.getReferenceTableName(), br.getReferenceColumns(), br.getReferenceColumnsOperators(),
						br.getReferenceColumnsValues(), br.getReferenceTargetColumn());

			} else if (tokenAfterDelimitersProcessing.indexOf("***ALIAS_PARAMETER_RSC***") != -1) {
				// A reference such as ***ALIAS_PARAMETER_RSC***cust becomes a column named "cust"
				// that is also tagged with parameter name "cust". This assumes the marker sits at
				// the start of the token.
				String parameter = tokenAfterDelimitersProcessing.substring("***ALIAS_PARAMETER_RSC***".length());
				brToken = new BusinessRuleColumn(new BusinessRuleInventory(br, tableName, targetProject), parameter);
				((BusinessRuleColumn) brToken).setParameterName(parameter);
			} else if (!isTokenColumn(token, isSpecialText)) {
				// A function in a value position keeps its name as a function value. Any other
				// non-column text has its markers or quotes removed.
				if (token.startsWith("***FUNCTIONRSC***")) {
					String function = token.substring("***FUNCTIONRSC***".length());
					brToken = new BusinessRuleValue(function, true);
				} else {
					brToken = new BusinessRuleValue(tokenAfterDelimitersProcessing);
				}
			} else {
				// A function in a column position becomes a column token flagged as a function.
				if (token.startsWith("***FUNCTIONRSC***")) {
					String function = token.substring("***FUNCTIONRSC***".length());
					brToken = new BusinessRuleColumn(new BusinessRuleInventory(br, tableName, targetProject), function, true);
				} else {
					Project project = targetProject;
					// Inserts across two projects resolve plain columns in the source project,
					// where their values are read.
					if ((sourceProject.getId().intValue() != targetProject.getId().intValue()) && (br instanceof BusinessRuleInsert)) {
						// Inserts across projects read their columns from the source project
						project = sourceProject;
					}
					brToken = new BusinessRuleColumn(new BusinessRuleInventory(br, tableName, project), tokenAfterDelimitersProcessing);
				}
			}
			res.add(brToken);
		}
		return res;
	}

	/**
	 * Checks that a navigation-mapper assignment uses names defined for the table and appends HTML
	 * error lines to errorMessage. It returns false on any problem.
	 */
	static boolean validateNavigationMappers(BusinessRuleElementToReturn elt, String tableName, SortedMap<String, SortedSet<String>> navigations, StringBuffer errorMessage) {

		// A null element, null tokens or an empty token list each count as a missing value.
		if ((elt == null) || (elt.getTokens() == null)) {
			errorMessage.append("&nbsp; - Missing navigation mapper value.<br/>");
			return false;
		}
		if (elt.getTokens().isEmpty()) {
			errorMessage.append("&nbsp; - Missing navigation mapper value.<br/>");
			return false;
		}
		List<BusinessRuleToken> tokens = elt.getTokens();
		BusinessRuleToken token = tokens.get(0);

		// Queries and columns are accepted unchecked, because their values are only known when the
		// rule runs.
		if ((token instanceof BusinessRuleQuery) || (token instanceof BusinessRuleColumn)) {
			return true;
		}
		if (!(token instanceof BusinessRuleValue)) {
			errorMessage.append("&nbsp; - Value is not of a valid format.<br/>");
			return false;
		}
		BusinessRuleValue brv = (BusinessRuleValue) token;
		String value = brv.getValue();
		List<String> res = getNavigationMapperColumnValues(value);

		// Lookup by table name uses whatever key ordering the caller's map has.
		SortedSet<String> navs = navigations.get(tableName);
		if (navs == null) {
			// tables without navigation mappers only accept an empty value
			navs = new TreeSet<String>(String.CASE_INSENSITIVE_ORDER);
			// The placeholder set is stored back into the caller's map, so later calls for the
			// same table reuse it.
			navs.add("");
			navigations.put(tableName, navs);
		}
		boolean hasError = false;
		for (String val : res) {
			// The set was created case-insensitive here, so a placeholder set matches names
			// ignoring case. For example, with navs holding only "", the value "A" is reported as
			// missing.
			if (!navs.contains(val)) {
				errorMessage.append("&nbsp; - No navigation mapper: '" + val + "' for the table: '" + tableName + "'<br/>");
				hasError = true;
			}
		}
		if (hasError) {
			// The permitted list is appended once after all the missing names, not once per name.
			addNavigationsValuesToBuffer(navs, errorMessage);

		}
		return !hasError;
	}

	/**
	 * Fixed prefix for log lines written before any rule runs.
	 */
	public static String getStatusPreStepsMessage() {
		StringBuffer msg = new StringBuffer("");
		return msg.append("Performing pre-steps : ").toString();
	}

	/**
	 * Builds the per-rule log prefix from the engine's counters. For example, with rule 3 of 10 it
	 * starts "[ 3 / 10 rules ] ;  action: '", followed by the action, the rule identifier and a
	 * closing "' : ".
	 */
	public static String getStatusPrefixMessage(BusinessRule businessRule) {
		StringBuffer msg = new StringBuffer("");
		msg.append("[ ");
		msg.append(businessRule.getBusinessRuleEngine().getCurrentBusinessRuleCount());
		msg.append(" / ");
		msg.append(businessRule.getBusinessRuleEngine().getTotalBusinessRuleCount());
		msg.append(" rules ]");
		msg.append(" ;  action: '");
		msg.append(businessRule.getAction());
		msg.append("' processing rule: '");
		msg.append(businessRule.getIdentifier());
		msg.append("' : ");
		return msg.toString();
	}

	/**
	 * Creates a placeholder row with id -1 and columnsCount null cells, carrying only the given
	 * filter and navigation mapper.
	 */
	public static DataRow getEmptyDataRow(int columnsCount, String inclusiveFilter, String navigationMapper) {
		String[] rowDataTemp = new String[columnsCount];
		return new DataRow(-1, rowDataTemp, 0, inclusiveFilter, navigationMapper, null);
	}

	/**
	 * Maps each row id to the values of the assigned columns, keyed by sequence. The row label
	 * goes under maxPosition + 2 and the navigation mapper under maxPosition + 3, so both sit
	 * above every sequence up to maxPosition. For example, with maxPosition 10 they use keys 12
	 * and 13.
	 */
	public static Map<Integer, Map<Integer, String>> convertDataRowListToDataRowMap(int maxPosition, Map<Integer, Integer> columnIDToSequenceMap, List<BusinessRuleAssignmentItem> brais,
			List<DataRow> dataRows) {
		Map<Integer, Map<Integer, String>> rowIdToSequenceValueMap = new HashMap<Integer, Map<Integer, String>>();
		for (DataRow dataRow : dataRows) {
			Map<Integer, String> sequenceToValueMap = new HashMap<Integer, String>();
			sequenceToValueMap.put(maxPosition + 2, dataRow.getLabel());
			sequenceToValueMap.put(maxPosition + 3, dataRow.getNavigationMapper());
			String[] values = dataRow.getValues();
			for (BusinessRuleAssignmentItem brai : brais) {
				// The special columns are not real data columns, so they are left out of the
				// per-sequence values.
				if (!isNavigationMapperColumn(brai) && !isInclusiveFilterColumn(brai)) {
					BusinessRuleColumn assignmentColumn = brai.getAssignmentColumn();
					// Every assigned column id must be in the map. A missing id cannot be unboxed
					// to int and throws.
					int sequence = columnIDToSequenceMap.get(assignmentColumn.getColumnId());
					String value = values[sequence];
					sequenceToValueMap.put(sequence, value);
				}
			}
			rowIdToSequenceValueMap.put(dataRow.getId(), sequenceToValueMap);
		}
		return rowIdToSequenceValueMap;
	}

	/**
	 * Records, for each row, which assigned columns are null or empty. Only rows with at least one
	 * empty column are returned, and only true entries are stored.
	 */
	public static Map<Integer, Map<Integer, Boolean>> getEmptyDataColumnSequencesMap(Map<Integer, Integer> columnIDToSequenceMap, List<BusinessRuleAssignmentItem> brais, List<DataRow> dataRows) {
		Map<Integer, Map<Integer, Boolean>> rowIdToSequenceValueMap = new HashMap<Integer, Map<Integer, Boolean>>();
		for (DataRow dataRow : dataRows) {
			Map<Integer, Boolean> sequenceToValueMap = new HashMap<Integer, Boolean>();
			String[] values = dataRow.getValues();
			boolean hasAtLeastOneEmptyColumn = false;
			for (BusinessRuleAssignmentItem brai : brais) {
				if (!isNavigationMapperColumn(brai) && !isInclusiveFilterColumn(brai)) {
					BusinessRuleColumn assignmentColumn = brai.getAssignmentColumn();
					int sequence = columnIDToSequenceMap.get(assignmentColumn.getColumnId());
					String value = values[sequence];
					if ((value == null) || value.isEmpty()) {
						sequenceToValueMap.put(sequence, true);
						hasAtLeastOneEmptyColumn = true;
					}
				}
			}
			if (hasAtLeastOneEmptyColumn) {
				rowIdToSequenceValueMap.put(dataRow.getId(), sequenceToValueMap);
			}

		}
		return rowIdToSequenceValueMap;
	}

	static String replaceSpaceByHTMLNonBreakSpace(String value) {
		// replaceAll treats " " as a regex that matches a single space, so each space becomes its
		// own "&nbsp;". For example, "a  b" gives "a&nbsp;&nbsp;b".
		return value.replaceAll(" ", "&nbsp;");
	}

	/**
	 * True only for an element made of a single column token that the column reports as the
	 * row-number keyword.
	 */
	public static boolean isRowNumColumn(BusinessRuleElementToReturn brer) {

		List<BusinessRuleToken> tokens = brer.getTokens();
		if ((tokens == null) || (tokens.size() != 1)) {
			return false;
		}
		BusinessRuleToken token = tokens.get(0);
		if (!(token instanceof BusinessRuleColumn)) {
			return false;
		}
		BusinessRuleColumn brc = (BusinessRuleColumn) token;
		return brc.isRownumKeyword();
	}

	/**
	 * Builds a table-name-to-id map, leaving out names whose inventory is null.
	 */
	public static Map<String, Integer> getTableNamesIds(Map<String, Inventory> tableNamesInventories) {
		Iterator<String> iter = tableNamesInventories.keySet().iterator();
		Map<String, Integer> res = new HashMap<String, Integer>();
		while (iter.hasNext()) {
			String tableName = iter.next();
			Inventory inventory = tableNamesInventories.get(tableName);
			if (inventory != null) {
				res.put(tableName, inventory.getId());
			}
		}
		return res;
	}

	public static String convertNullToBlank(String value) {
		// Both a real null and the text "null" in any case become "", which gives one
		// representation for an empty value.
		if ((value == null) || value.equalsIgnoreCase("null")) {
			return "";
		}
		return value;
	}
}
