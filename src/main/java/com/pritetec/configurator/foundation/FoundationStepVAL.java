/*
 * Handles the value set step of the foundation flow in both directions. downloadTemplate reads the
 * value sets table, narrowed by the profile's inclusive filter, into a template file. An instance
 * carries rows parsed from an uploaded template to FoundationService for one profile: construct it
 * first, then call uploadTemplate. The static methods need no instance, and services are fetched
 * through SpringUtil.getBean on each call.
 */
package com.pritetec.configurator.foundation;

import com.pritetec.configurator.domain.DataRow;
import com.pritetec.configurator.service.FoundationService;
import com.pritetec.configurator.service.ParameterService;
import com.pritetec.configurator.utility.SpringUtil;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * The value sets step. The template is parsed in the constructor, so a bad upload throws to the
 * caller before anything is written.
 */
public class FoundationStepVAL {

	/**
	 * The profile whose value sets uploadTemplate writes.
	 */
	private final Integer profileId;

	/**
	 * Filled once from the request in the constructor; uploadTemplate passes these rows on
	 * unchanged.
	 */
	private final List<DataRow> newRows;

	/**
	 * The key FoundationFieldManager uses to look up this template's field definitions.
	 */
	public static final String FIELD_TABLE_NAME = "Define Value Sets";

	public FoundationStepVAL(HttpSession session, Integer profileId, HttpServletRequest request) throws Exception {
		this.profileId = profileId;
		newRows = SpringUtil.getBean(FoundationService.class).getDataFromTemplate(request);
	}

	public static void downloadTemplate(HttpServletRequest request, HttpServletResponse response, Integer profileId) throws Exception {
		// Field definitions and data rows are gathered separately and joined only in the
		// downloaded file, titled "Value Sets - Foundation".
		List<FoundationField> fields = FoundationFieldManager.getFields(FIELD_TABLE_NAME);
		// The profile's stored inclusive filter is passed to getData, so the download holds only
		// rows that match it.
		String inclusiveFilter = SpringUtil.getBean(FoundationService.class).getFoundationProfileInclFilter(profileId);
		List<DataRow> rows = getData(inclusiveFilter);
		FoundationFieldManager.downloadTemplate(request, response, "Value Sets - Foundation", fields, rows);
	}

	/**
	 * The column order is significant: 0 is the value set name and 5 its maximum size, as the
	 * accounting structure step reads them.
	 */
	public static List<DataRow> getData(String inclusiveFilter) {
		// The physical table and column names are read from the parameter map on each call instead
		// of being fixed in code.
		ParameterService.ParameterValueMap parameterValueMap = SpringUtil.getBean(ParameterService.class).getParameterValueMap();
		// Thirteen columns in a fixed order; inserting or moving one shifts the indices that other
		// steps read.
		List<String> columnNames = new ArrayList<String>();
		columnNames.add(parameterValueMap.get(ParameterService.Parameter.TABLE_VALUE_SETS$COLUMN_VALUE_SET_NAME));
		columnNames.add(parameterValueMap.get(ParameterService.Parameter.TABLE_VALUE_SETS$COLUMN_DESCRIPTION));
		columnNames.add(parameterValueMap.get(ParameterService.Parameter.TABLE_VALUE_SETS$COLUMN_LIST_TYPE));
		columnNames.add(parameterValueMap.get(ParameterService.Parameter.TABLE_VALUE_SETS$COLUMN_SECURITY_TYPE));
		columnNames.add(parameterValueMap.get(ParameterService.Parameter.TABLE_VALUE_SETS$COLUMN_FORMAT_TYPE));
		columnNames.add(parameterValueMap.get(ParameterService.Parameter.TABLE_VALUE_SETS$COLUMN_MAXIMUM_SIZE));
		columnNames.add(parameterValueMap.get(ParameterService.Parameter.TABLE_VALUE_SETS$COLUMN_PRECISION));
		columnNames.add(parameterValueMap.get(ParameterService.Parameter.TABLE_VALUE_SETS$COLUMN_NUMBERS_ONLY));
		columnNames.add(parameterValueMap.get(ParameterService.Parameter.TABLE_VALUE_SETS$COLUMN_UPPERCASE_ONLY));
		columnNames.add(parameterValueMap.get(ParameterService.Parameter.TABLE_VALUE_SETS$COLUMN_RIGHT_JUSTIFY_AND_ZERO_FILL_NUMBERS));
		columnNames.add(parameterValueMap.get(ParameterService.Parameter.TABLE_VALUE_SETS$COLUMN_MIN_VALUE));
		columnNames.add(parameterValueMap.get(ParameterService.Parameter.TABLE_VALUE_SETS$COLUMN_MAX_VALUE));
		columnNames.add(parameterValueMap.get(ParameterService.Parameter.TABLE_VALUE_SETS$COLUMN_VALUE_VALIDATION_TYPE));
		// The table name also comes from the parameter map, together with the column list and the
		// filter.
		return SpringUtil.getBean(FoundationService.class).getData(
				parameterValueMap.get(ParameterService.Parameter.TABLE_VALUE_SETS), columnNames, inclusiveFilter);
	}

	public void uploadTemplate() {
		// Writes the rows parsed at construction; a second call passes the same rows again.
		SpringUtil.getBean(FoundationService.class).uploadTemplate_stepVAL(profileId, newRows);
	}

}
