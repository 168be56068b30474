/*
 * Rebuilds the Accounting Flexfield segment structure for a foundation profile from a submitted
 * form. The form is parsed and the profile filter looked up when the object is built. The work
 * runs on its own thread and reports progress or failure through session attributes. The save
 * validates the rows, deletes the old segment summary, segment and qualifier rows, and uploads new
 * ones. It then fills approval-group columns with all-0 and all-9 bounds and writes the natural
 * account segment name into the rollup group tables. The static getData joins four tables into
 * 13-slot rows, and the request rows are read with the same slot numbers: 1 segment name, 2 value
 * set, 9 qualifier.
 */
package com.pritetec.configurator.foundation;

import com.pritetec.configurator.domain.DataColumn;
import com.pritetec.configurator.domain.DataRow;
import com.pritetec.configurator.service.DataService;
import com.pritetec.configurator.service.FoundationService;
import com.pritetec.configurator.service.InventoryService;
import com.pritetec.configurator.service.ParameterService;
import com.pritetec.configurator.service.ParameterService.Parameter;
import com.pritetec.configurator.service.ParameterService.ParameterValueMap;
import com.pritetec.configurator.utility.CurrentProjectContextHolder;
import com.pritetec.configurator.utility.SpringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Is meant to be started as a thread; the constructor reads the HTTP request on the caller's
 * thread, so everything run needs is already held in these final fields.
 */
public class FoundationStepDAS extends Thread {

	/**
	 * The session that receives progress messages, errors and the step marker, and supplies the
	 * project context for the worker thread.
	 */
	private final HttpSession session;
	/**
	 * One row per submitted segment, with values in the order of fields; filled once by the
	 * constructor and read by save and both update methods.
	 */
	private final List<DataRow> newRows;
	private final List<FoundationField> fields;
	/**
	 * Profile filter passed to every read, delete, upload and mass update, so all of them touch
	 * the same profile's data.
	 */
	private final String inclusiveFilter;

	/**
	 * Width of each row getData builds: slots 0 to 12, with any slot left null when no matching
	 * row is found.
	 */
	private static final int COLUMNS_TO_DISPLAY_COUNT = 13;
	private static final String FIELD_TABLE_NAME = "Define Accounting Structure";

	/**
	 * Joins the segment summary rows with the value set, segment and qualifier tables by
	 * case-insensitive name match, and keeps only summary rows whose flexfield title is Accounting
	 * Flexfield. Each joined table contributes its first match only, because its loop breaks after
	 * the match.
	 */
	public static List<DataRow> getData(String inclusiveFilter) {

		ParameterValueMap parameterValueMap = SpringUtil.getBean(ParameterService.class).getParameterValueMap();

		List<String> columnNames = new ArrayList<String>();
		columnNames.add(parameterValueMap.get(Parameter.TABLE_KFF_SEGMENTS_SUMMARY_SEG$COLUMN_FLEXFIELD_TITLE));
		columnNames.add(parameterValueMap.get(Parameter.TABLE_KFF_SEGMENTS_SUMMARY_SEG$COLUMN_NUMBER));
		columnNames.add(parameterValueMap.get(Parameter.TABLE_KFF_SEGMENTS_SUMMARY_SEG$COLUMN_NAME));
		columnNames.add(parameterValueMap.get(Parameter.TABLE_KFF_SEGMENTS_SUMMARY_SEG$COLUMN_VALUE_SET));
		columnNames.add(parameterValueMap.get(Parameter.TABLE_KFF_SEGMENTS_SUMMARY_SEG$COLUMN_COLUMN));
		columnNames.add(parameterValueMap.get(Parameter.TABLE_KFF_SEGMENTS_SUMMARY_SEG$COLUMN_STRUCTURES_CODE));
		columnNames.add(parameterValueMap.get(Parameter.TABLE_KFF_SEGMENTS_SUMMARY_SEG$COLUMN_WINDOW_PROMPT));
		// The column order in columnNames fixes the getValue indexes used below, so here index 0
		// is the flexfield title and index 3 is the value set.
		List<DataRow> rowsKFFSegmentsSummarySeg = SpringUtil.getBean(FoundationService.class).getData(parameterValueMap.get(Parameter.TABLE_KFF_SEGMENTS_SUMMARY_SEG), columnNames, inclusiveFilter);

		columnNames = new ArrayList<String>();
		columnNames.add(parameterValueMap.get(Parameter.TABLE_VALUE_SETS$COLUMN_VALUE_SET_NAME));
		columnNames.add(parameterValueMap.get(Parameter.TABLE_VALUE_SETS$COLUMN_MAXIMUM_SIZE));
		List<DataRow> rowsValueSets = SpringUtil.getBean(FoundationService.class).getData(parameterValueMap.get(Parameter.TABLE_VALUE_SETS), columnNames, inclusiveFilter);

		columnNames = new ArrayList<String>();
		columnNames.add(parameterValueMap.get(Parameter.TABLE_KFF_SEGMENTS_SEG$COLUMN_SEGMENT_SUMMARY_NAME));
		columnNames.add(parameterValueMap.get(Parameter.TABLE_KFF_SEGMENTS_SEG$COLUMN_PROMTS_LIST_OF_VALUES));
		columnNames.add(parameterValueMap.get(Parameter.TABLE_KFF_SEGMENTS_SEG$COLUMN_SIZES_DISPLAY_SIZE));
		columnNames.add(parameterValueMap.get(Parameter.TABLE_KFF_SEGMENTS_SEG$COLUMN_VALIDATION_DEFAULT_TYPE));
		columnNames.add(parameterValueMap.get(Parameter.TABLE_KFF_SEGMENTS_SEG$COLUMN_VALIDATION_DEFAULT_VALUE));
		List<DataRow> rowsKFFSegmentsSeg = SpringUtil.getBean(FoundationService.class).getData(parameterValueMap.get(Parameter.TABLE_KFF_SEGMENTS_SEG), columnNames, inclusiveFilter);

		columnNames = new ArrayList<String>();
		columnNames.add(parameterValueMap.get(Parameter.TABLE_KFF_FLEXFIELD_QUALIFIERS$COLUMN_SEGMENT_NAME));
		columnNames.add(parameterValueMap.get(Parameter.TABLE_KFF_FLEXFIELD_QUALIFIERS$COLUMN_NAME));
		columnNames.add(parameterValueMap.get(Parameter.TABLE_KFF_FLEXFIELD_QUALIFIERS$COLUMN_ENABLED));
		List<DataRow> rowsKFFQualifiers = SpringUtil.getBean(FoundationService.class).getData(parameterValueMap.get(Parameter.TABLE_KFF_FLEXFIELD_QUALIFIERS), columnNames, inclusiveFilter);

		List<DataRow> res = new ArrayList<DataRow>();
		String[] values = null;
		for (DataRow rowKFFSegmentsSummarySeg : rowsKFFSegmentsSummarySeg) {
			String valueFlexfieldTitle = rowKFFSegmentsSummarySeg.getValue(0);
			// A summary row with a null or different title produces no output row.
			if ((valueFlexfieldTitle == null) || (!valueFlexfieldTitle.equalsIgnoreCase("Accounting Flexfield"))) {
				continue;
			}
			// A fresh array for each row, because the DataRow built from it is added to res and
			// must not share slots with the next row.
			values = new String[COLUMNS_TO_DISPLAY_COUNT];
			String valueNumber = rowKFFSegmentsSummarySeg.getValue(1);
			String valueName = rowKFFSegmentsSummarySeg.getValue(2);
			String valueSet = rowKFFSegmentsSummarySeg.getValue(3);
			values[0] = valueNumber;
			values[1] = valueName;
			values[2] = valueSet;

			// Slot 3 takes the maximum size of the first value set whose name equals this row's
			// value set; with a null value set it stays null.
			for (DataRow rowValueSets : rowsValueSets) {
				String valueSetName = rowValueSets.getValue(0);
				if ((valueSet == null) || (!valueSet.equalsIgnoreCase(valueSetName))) {
					continue;
				}
				String valueMaximumSize = rowValueSets.getValue(1);
				values[3] = valueMaximumSize;
				break;
			}
			String valueColumn = rowKFFSegmentsSummarySeg.getValue(4);
			String valueStructuresCode = rowKFFSegmentsSummarySeg.getValue(5);
			String valueWindowPrompt = rowKFFSegmentsSummarySeg.getValue(6);
			values[4] = valueColumn;
			values[5] = valueStructuresCode;
			values[6] = valueWindowPrompt;

			// Segment rows are matched on their summary name against the segment name in slot 1,
			// filling slots 7, 8, 11 and 12.
			for (DataRow rowKFFSegmentsSeg : rowsKFFSegmentsSeg) {
				String valueSegmentSummaryName = rowKFFSegmentsSeg.getValue(0);
				if ((valueSegmentSummaryName == null) || (!valueSegmentSummaryName.equalsIgnoreCase(valueName))) {
					continue;
				}
				String valuePrompt = rowKFFSegmentsSeg.getValue(1);
				String valueSize = rowKFFSegmentsSeg.getValue(2);
				String valueValidationType = rowKFFSegmentsSeg.getValue(3);
				String valueValidationValue = rowKFFSegmentsSeg.getValue(4);
				values[7] = valuePrompt;
				values[8] = valueSize;
				values[11] = valueValidationType;
				values[12] = valueValidationValue;
				break;
			}
			// Qualifier rows are matched on segment name as well. Only the first qualifier is
			// kept, so a segment with two qualifiers reports just one in slots 9 and 10.
			for (DataRow rowKFFQualifiers : rowsKFFQualifiers) {
				String valueSegmentName = rowKFFQualifiers.getValue(0);
				if ((valueSegmentName == null) || (!valueSegmentName.equalsIgnoreCase(valueName))) {
					continue;
				}
				String valueQualName = rowKFFQualifiers.getValue(1);
				String valueEnabled = rowKFFQualifiers.getValue(2);
				values[9] = valueQualName;
				values[10] = valueEnabled;
				break;
			}
			DataRow dr = new DataRow(values);
			res.add(dr);
		}
		return res;
	}

	/**
	 * Applies two checks in order. Each field with a maximum length bounds the row value at the
	 * same index, skipping null or empty values. Then every row needs a segment name in slot 1
	 * that is unique ignoring case and outer spaces, so "Company" and " company " clash. Each
	 * failure throws an Error with a user-facing message.
	 */
	private static void validateAccountingStructure(List<FoundationField> fields, List<DataRow> rows) {
		for (int i = 0; i < fields.size(); i++) {
			FoundationField field = fields.get(i);
			String title = field.getTitle();
			String maxLength = field.getMaxLength();
			if (maxLength == null) {
				continue;
			}
			// A maxLength that is not a number makes this throw NumberFormatException rather than
			// the message Error.
			int maxLengthInt = Integer.valueOf(maxLength);
			for (int j = 0; j < rows.size(); j++) {
				DataRow row = rows.get(j);
				String value = row.getValue(i);
				// Blank cells are never length-checked. For example, with a maxLength of 5,
				// "ABCDEF" fails at 6 characters and "" passes.
				if ((value == null) || (value.equalsIgnoreCase(""))) {
					continue;
				}
				int valueLength = value.length();
				if (valueLength > maxLengthInt) {
					throw new Error("The column: '" + title + "' contains data" + " '" + value + "' that exceed the maximum allowed of " + maxLength + " characters.");
				}
			}
		}
		// Maps the normalised name to its first spelling so that any later duplicate is found with
		// one lookup.
		Map<String, String> map = new HashMap<>();
		for (int j = 0; j < rows.size(); j++) {
			DataRow row = rows.get(j);
			String name = row.getValue(1);
			if ((name == null) || (name.equalsIgnoreCase(""))) {
				throw new Error("The segment name is mandatory. Please fix your data");
			}
			String duplicate = map.get(name.toLowerCase().trim());
			if (duplicate != null) {
				throw new Error("The segment name must be unique '" + name + "' . Please fix your data");
			} else {
				map.put(name.toLowerCase().trim(), name);
			}
		}
	}

	/**
	 * Parsing here, before the thread starts, means a malformed form throws straight to the caller
	 * instead of being recorded in the session by run.
	 */
	public FoundationStepDAS(HttpSession session, Integer profileId, HttpServletRequest request) {
		this.session = session;
		// Resolves the profile's inclusive filter once, so save and the later updates all use the
		// same value.
		this.inclusiveFilter = SpringUtil.getBean(FoundationService.class).getFoundationProfileInclFilter(profileId);
		this.fields = FoundationFieldManager.getFields(FIELD_TABLE_NAME);
		this.newRows = getDataFromRequest(fields, request);
	}

	/**
	 * Wraps the service mass update with the two trailing flags fixed at true and false for every
	 * call made from this class.
	 */
	private void massUpdateField(FoundationField field, String inclusiveFilter, boolean isReplace) {
		SpringUtil.getBean(FoundationService.class).massUpdateField(field, inclusiveFilter, isReplace, true, false);
	}

	@Override
	public void run() {
		// Catches Throwable because validation and the helpers report problems as java.lang.Error,
		// which a catch of Exception would miss.
		try {
			// Binds the session's project state to this worker thread before any service call that
			// depends on it.
			CurrentProjectContextHolder.setState(session);
			session.setAttribute("foundation-processing-msg", "Processing Accounting Structure");
			save();
			// COMPLETED is set only when save returns without throwing; on failure the message
			// stays at Processing and the error attributes are set instead.
			session.setAttribute("foundation-processing-msg", "COMPLETED");
		} catch (Throwable e) {
			e.printStackTrace();
			if (session != null) {
				session.setAttribute("error-foundation", e);
				session.setAttribute("foundation-currentStep", "ACTION_DAS_SAVE_ERROR");
			}
		}
	}

	/**
	 * Validation comes first so that invalid input throws before any delete and leaves the stored
	 * structure as it was. Deletes then come before uploads, and the approval and rollup updates
	 * run last because they read the newly uploaded data.
	 */
	private void save() {
		String navigationFilter = SpringUtil.getBean(ParameterService.class).getParameterValueMap().get(Parameter.NAV_FS_ACC_SEG);

		validateAccountingStructure(fields, newRows);

		/* first delete old data */
		ParameterValueMap parameterValueMap = SpringUtil.getBean(ParameterService.class).getParameterValueMap();
		Map<String, List<String>> columnNamesValuesMapping = new HashMap<String, List<String>>();
		List<String> values = new ArrayList<String>();
		values.add("Accounting Flexfield");
		columnNamesValuesMapping.put(parameterValueMap.get(Parameter.TABLE_KFF_SEGMENTS_SUMMARY_SEG$COLUMN_FLEXFIELD_TITLE), values);
		// In the summary table only rows whose flexfield title is Accounting Flexfield are
		// deleted. The segment and qualifier tables below get no such column filter, so all their
		// rows within the profile and navigation filters are removed.
		SpringUtil.getBean(DataService.class).deleteData(inclusiveFilter, parameterValueMap.get(Parameter.TABLE_KFF_SEGMENTS_SUMMARY_SEG), navigationFilter, columnNamesValuesMapping);
		SpringUtil.getBean(DataService.class).deleteData(inclusiveFilter, parameterValueMap.get(Parameter.TABLE_KFF_SEGMENTS_SEG), navigationFilter);
		SpringUtil.getBean(DataService.class).deleteData(inclusiveFilter, parameterValueMap.get(Parameter.TABLE_KFF_FLEXFIELD_QUALIFIERS), navigationFilter);

		/* upload the new segment summary rows */
		int tableId = SpringUtil.getBean(InventoryService.class).getInventoryId(parameterValueMap.get(Parameter.TABLE_KFF_SEGMENTS_SUMMARY_SEG));
		List<DataColumn> dataColumns = SpringUtil.getBean(InventoryService.class).getDataColumns(tableId, true);
		Map<String, Integer> columnNamesToIDsMap = SpringUtil.getBean(InventoryService.class).getColumnNamesToIDsMap(dataColumns);
		// Slot k of this array is the target column ID that receives value k of each uploaded row,
		// so its order must match columnIndexes below.
		Integer[] columnSequenceToIDMapArgument = new Integer[10];
		int index = 0;
		columnSequenceToIDMapArgument[index++] = FoundationFieldManager.getColumnId(columnNamesToIDsMap, parameterValueMap.get(Parameter.TABLE_KFF_SEGMENTS_SUMMARY_SEG$COLUMN_APPLICATION));
		columnSequenceToIDMapArgument[index++] = FoundationFieldManager.getColumnId(columnNamesToIDsMap, parameterValueMap.get(Parameter.TABLE_KFF_SEGMENTS_SUMMARY_SEG$COLUMN_FLEXFIELD_TITLE));
		columnSequenceToIDMapArgument[index++] = FoundationFieldManager.getColumnId(columnNamesToIDsMap, parameterValueMap.get(Parameter.TABLE_KFF_SEGMENTS_SUMMARY_SEG$COLUMN_STRUCTURES_CODE));
		columnSequenceToIDMapArgument[index++] = FoundationFieldManager.getColumnId(columnNamesToIDsMap, parameterValueMap.get(Parameter.TABLE_KFF_SEGMENTS_SUMMARY_SEG$COLUMN_NUMBER));
		columnSequenceToIDMapArgument[index++] = FoundationFieldManager.getColumnId(columnNamesToIDsMap, parameterValueMap.get(Parameter.TABLE_KFF_SEGMENTS_SUMMARY_SEG$COLUMN_NAME));
		columnSequenceToIDMapArgument[index++] = FoundationFieldManager.getColumnId(columnNamesToIDsMap, parameterValueMap.get(Parameter.TABLE_KFF_SEGMENTS_SUMMARY_SEG$COLUMN_WINDOW_PROMPT));
		columnSequenceToIDMapArgument[index++] = FoundationFieldManager.getColumnId(columnNamesToIDsMap, parameterValueMap.get(Parameter.TABLE_KFF_SEGMENTS_SUMMARY_SEG$COLUMN_COLUMN));
		columnSequenceToIDMapArgument[index++] = FoundationFieldManager.getColumnId(columnNamesToIDsMap, parameterValueMap.get(Parameter.TABLE_KFF_SEGMENTS_SUMMARY_SEG$COLUMN_VALUE_SET));
		columnSequenceToIDMapArgument[index++] = FoundationFieldManager.getColumnId(columnNamesToIDsMap, parameterValueMap.get(Parameter.TABLE_KFF_SEGMENTS_SUMMARY_SEG$COLUMN_DISPLAYED));
		columnSequenceToIDMapArgument[index++] = FoundationFieldManager.getColumnId(columnNamesToIDsMap, parameterValueMap.get(Parameter.TABLE_KFF_SEGMENTS_SUMMARY_SEG$COLUMN_ENABLED));

		// Each entry gives the newRows slot copied into that upload position. The zeros at
		// positions 0, 1, 8 and 9 are overwritten by the loop below, while the zero at position 3
		// really copies slot 0, the segment number.
		int[] columnIndexes = new int[10];
		int currentcolumnIndex = 0;
		columnIndexes[currentcolumnIndex++] = 0;
		columnIndexes[currentcolumnIndex++] = 0;
		columnIndexes[currentcolumnIndex++] = 5;
		columnIndexes[currentcolumnIndex++] = 0;
		columnIndexes[currentcolumnIndex++] = 1;
		columnIndexes[currentcolumnIndex++] = 6;
		columnIndexes[currentcolumnIndex++] = 4;
		columnIndexes[currentcolumnIndex++] = 2;
		columnIndexes[currentcolumnIndex++] = 0;
		columnIndexes[currentcolumnIndex++] = 0;

		List<DataRow> subRows = FoundationFieldManager.getSubSetOfData(newRows, columnIndexes);
		// An empty subset means no segments were submitted; stopping here keeps the summary table
		// from being left with no Accounting Flexfield rows after the delete.
		if (subRows.isEmpty()) {
			throw new Error("Internal error, cannot find data");
		}
		// Fixes the application and flexfield title and sets displayed and enabled to Yes on every
		// summary row, whatever was submitted.
		for (DataRow row : subRows) {
			row.setValue(0, "General Ledger");
			row.setValue(1, "Accounting Flexfield");
			row.setValue(8, "Yes");
			row.setValue(9, "Yes");
		}
		SpringUtil.getBean(FoundationService.class).uploadTemplate(subRows, columnSequenceToIDMapArgument, parameterValueMap.get(Parameter.TABLE_KFF_SEGMENTS_SUMMARY_SEG), inclusiveFilter, navigationFilter);

		tableId = SpringUtil.getBean(InventoryService.class).getInventoryId(parameterValueMap.get(Parameter.TABLE_KFF_SEGMENTS_SEG));
		dataColumns = SpringUtil.getBean(InventoryService.class).getDataColumns(tableId, true);
		columnNamesToIDsMap = SpringUtil.getBean(InventoryService.class).getColumnNamesToIDsMap(dataColumns);
		columnSequenceToIDMapArgument = new Integer[10];
		index = 0;
		columnSequenceToIDMapArgument[index++] = columnNamesToIDsMap.get(parameterValueMap.get(Parameter.TABLE_KFF_SEGMENTS_SEG$COLUMN_APPLICATION));
		columnSequenceToIDMapArgument[index++] = columnNamesToIDsMap.get(parameterValueMap.get(Parameter.TABLE_KFF_SEGMENTS_SEG$COLUMN_FLEXFIELD_TITLE));
		columnSequenceToIDMapArgument[index++] = columnNamesToIDsMap.get(parameterValueMap.get(Parameter.TABLE_KFF_SEGMENTS_SEG$COLUMN_STRUCTURES_CODE));
		columnSequenceToIDMapArgument[index++] = columnNamesToIDsMap.get(parameterValueMap.get(Parameter.TABLE_KFF_SEGMENTS_SEG$COLUMN_SEGMENT_SUMMARY_NAME));
		columnSequenceToIDMapArgument[index++] = columnNamesToIDsMap.get(parameterValueMap.get(Parameter.TABLE_KFF_SEGMENTS_SEG$COLUMN_SEGMENT_NAME));
		columnSequenceToIDMapArgument[index++] = columnNamesToIDsMap.get(parameterValueMap.get(Parameter.TABLE_KFF_SEGMENTS_SEG$COLUMN_VALIDATION_VALUE_SET));
		columnSequenceToIDMapArgument[index++] = columnNamesToIDsMap.get(parameterValueMap.get(Parameter.TABLE_KFF_SEGMENTS_SEG$COLUMN_VALIDATION_DEFAULT_TYPE));
		columnSequenceToIDMapArgument[index++] = columnNamesToIDsMap.get(parameterValueMap.get(Parameter.TABLE_KFF_SEGMENTS_SEG$COLUMN_VALIDATION_DEFAULT_VALUE));
		columnSequenceToIDMapArgument[index++] = columnNamesToIDsMap.get(parameterValueMap.get(Parameter.TABLE_KFF_SEGMENTS_SEG$COLUMN_PROMTS_LIST_OF_VALUES));
		columnSequenceToIDMapArgument[index++] = columnNamesToIDsMap.get(parameterValueMap.get(Parameter.TABLE_KFF_SEGMENTS_SEG$COLUMN_SIZES_DISPLAY_SIZE));

		// The segment name in slot 1 feeds both the segment summary name and the segment name
		// columns, and validation default type and value come from slots 11 and 12.
		columnIndexes = new int[10];
		currentcolumnIndex = 0;
		columnIndexes[currentcolumnIndex++] = 0;
		columnIndexes[currentcolumnIndex++] = 0;
		columnIndexes[currentcolumnIndex++] = 5;
		columnIndexes[currentcolumnIndex++] = 1;
		columnIndexes[currentcolumnIndex++] = 1;
		columnIndexes[currentcolumnIndex++] = 2;
		columnIndexes[currentcolumnIndex++] = 11;
		columnIndexes[currentcolumnIndex++] = 12;
		columnIndexes[currentcolumnIndex++] = 7;
		columnIndexes[currentcolumnIndex++] = 8;

		subRows = FoundationFieldManager.getSubSetOfData(newRows, columnIndexes);
		for (DataRow row : subRows) {
			row.setValue(0, "General Ledger");
			row.setValue(1, "Accounting Flexfield");
		}
		SpringUtil.getBean(FoundationService.class).uploadTemplate(subRows, columnSequenceToIDMapArgument, parameterValueMap.get(Parameter.TABLE_KFF_SEGMENTS_SEG), inclusiveFilter, navigationFilter);

		tableId = SpringUtil.getBean(InventoryService.class).getInventoryId(parameterValueMap.get(Parameter.TABLE_KFF_FLEXFIELD_QUALIFIERS));
		dataColumns = SpringUtil.getBean(InventoryService.class).getDataColumns(tableId, true);
		columnNamesToIDsMap = SpringUtil.getBean(InventoryService.class).getColumnNamesToIDsMap(dataColumns);
		// The qualifier table takes six columns: application, title, structures code, segment
		// name, qualifier name from slot 9 and enabled from slot 10.
		columnSequenceToIDMapArgument = new Integer[6];
		index = 0;
		columnSequenceToIDMapArgument[index++] = columnNamesToIDsMap.get(parameterValueMap.get(Parameter.TABLE_KFF_FLEXFIELD_QUALIFIERS$COLUMN_APPLICATION));
		columnSequenceToIDMapArgument[index++] = columnNamesToIDsMap.get(parameterValueMap.get(Parameter.TABLE_KFF_FLEXFIELD_QUALIFIERS$COLUMN_FLEXFIELD_TITLE));
		columnSequenceToIDMapArgument[index++] = columnNamesToIDsMap.get(parameterValueMap.get(Parameter.TABLE_KFF_FLEXFIELD_QUALIFIERS$COLUMN_STRUCTURES_CODE));
		columnSequenceToIDMapArgument[index++] = columnNamesToIDsMap.get(parameterValueMap.get(Parameter.TABLE_KFF_FLEXFIELD_QUALIFIERS$COLUMN_SEGMENT_NAME));
		columnSequenceToIDMapArgument[index++] = columnNamesToIDsMap.get(parameterValueMap.get(Parameter.TABLE_KFF_FLEXFIELD_QUALIFIERS$COLUMN_NAME));
		columnSequenceToIDMapArgument[index++] = columnNamesToIDsMap.get(parameterValueMap.get(Parameter.TABLE_KFF_FLEXFIELD_QUALIFIERS$COLUMN_ENABLED));

		columnIndexes = new int[6];
		currentcolumnIndex = 0;
		columnIndexes[currentcolumnIndex++] = 0;
		columnIndexes[currentcolumnIndex++] = 0;
		columnIndexes[currentcolumnIndex++] = 5;
		columnIndexes[currentcolumnIndex++] = 1;
		columnIndexes[currentcolumnIndex++] = 9;
		columnIndexes[currentcolumnIndex++] = 10;

		subRows = FoundationFieldManager.getSubSetOfData(newRows, columnIndexes);
		// Walks backwards so that removing a row does not shift the rows still to be visited;
		// segments with no qualifier get no qualifier row.
		for (int i = subRows.size() - 1; i >= 0; i--) {
			DataRow row = subRows.get(i);
			String qualifier = row.getValue(4);
			if ((qualifier == null) || (qualifier.isEmpty())) {
				subRows.remove(i);
			}
			row.setValue(0, "General Ledger");
			row.setValue(1, "Accounting Flexfield");
		}
		SpringUtil.getBean(FoundationService.class).uploadTemplate(subRows, columnSequenceToIDMapArgument, parameterValueMap.get(Parameter.TABLE_KFF_FLEXFIELD_QUALIFIERS), inclusiveFilter, navigationFilter);

		/* propagate the new structure to the approval and rollup groups */
		updateApprovalGroups();
		// Runs after all three uploads because updateApprovalGroups rereads the stored data
		// through getData.
		updateRollupGroups();
	}

	/**
	 * For each segment whose value set is found, writes two bounds into the next pair of
	 * approval-group columns named field0, field1 and so on: a string of zeros and a string of
	 * nines, each as long as the value set. For example, lengths 3 and 5 give field0 "000", field1
	 * "999", field2 "00000", field3 "99999".
	 */
	private void updateApprovalGroups() {
		ParameterValueMap parameterValueMap = SpringUtil.getBean(ParameterService.class).getParameterValueMap();
		// Only the size of currentRows is used, as the loop bound; the value set of each segment
		// is still read from newRows at the same index.
		List<DataRow> currentRows = getData(inclusiveFilter);
		List<DataRow> valueSets = FoundationStepVAL.getData(inclusiveFilter);
		String tableName = parameterValueMap.get(Parameter.TABLE_APPROVAL_GROUPS_PO_CONTROL_RULES_DFF);
		int fieldIndex = 0;
		// fieldIndex advances only when a value set matches, so a segment without one does not
		// consume a column pair.
		for (int i = 0; i < currentRows.size(); i++) {
			DataRow newRow = newRows.get(i);
			String newValueSet = newRow.getValue(2);
			for (int j = 0; j < valueSets.size(); j++) {
				DataRow valueSet = valueSets.get(j);
				String valueSetName = valueSet.getValue(0);
				// Slot 5 of a FoundationStepVAL row is taken as the value set length; a
				// non-numeric length throws NumberFormatException, which run records in the
				// session.
				String valueSetLength = valueSet.getValue(5);
				if (newValueSet.equalsIgnoreCase(valueSetName) == false) {
					continue;
				}
				int valueSetLengthInt = Integer.valueOf(valueSetLength);

				FoundationField firstField = new FoundationField();
				FoundationField secondField = new FoundationField();
				List<String> firstFieldColumns = new ArrayList<String>();
				List<String> secondFieldColumns = new ArrayList<String>();
				firstField.getTablesToUpdate().put(tableName, firstFieldColumns);
				secondField.getTablesToUpdate().put(tableName, secondFieldColumns);

				firstFieldColumns.add("field" + fieldIndex);
				fieldIndex++;
				secondFieldColumns.add("field" + fieldIndex);
				fieldIndex++;

				firstField.setOldValue("");
				secondField.setOldValue("");
				StringBuffer firstFieldValue = new StringBuffer("");
				StringBuffer secondFieldValue = new StringBuffer("");
				// Builds the bounds one character per unit of length; a length of zero gives two
				// empty strings.
				for (int k = 1; k <= valueSetLengthInt; k++) {
					firstFieldValue.append("0");
					secondFieldValue.append("9");
				}
				firstField.setNewValue(firstFieldValue.toString());
				secondField.setNewValue(secondFieldValue.toString());
				// Both fields have an empty old value and isReplace false when passed to the mass
				// update.
				boolean isReplace = false;
				massUpdateField(firstField, inclusiveFilter, isReplace);
				massUpdateField(secondField, inclusiveFilter, isReplace);
				break;
			}
		}
	}

	/**
	 * Finds the first row whose qualifier in slot 9 is Natural Account Segment, ignoring case, and
	 * writes its segment name into the independent segment column of the rollup key table and then
	 * the rollup level table.
	 */
	private void updateRollupGroups() {
		ParameterValueMap parameterValueMap = SpringUtil.getBean(ParameterService.class).getParameterValueMap();
		String segName = null;
		for (int i = 0; i < newRows.size(); i++) {
			DataRow currentRow = newRows.get(i);
			String flexfieldQualifier = currentRow.getValue(9);
			if ((flexfieldQualifier == null) || (flexfieldQualifier.equalsIgnoreCase("Natural Account Segment") == false)) {
				continue;
			}
			segName = currentRow.getValue(1);
			break;
		}
		// When no row carries that qualifier, neither rollup table is touched.
		if (segName != null) {
			boolean isReplace = false;
			FoundationField field = new FoundationField();
			List<String> fieldColumns = new ArrayList<String>();
			String tableName = parameterValueMap.get(Parameter.TABLE_ROLLUP_GROUPS_KEY);
			fieldColumns.add(parameterValueMap.get(Parameter.TABLE_ROLLUP_GROUPS_KEY$COLUMN_INDEPENDENT_SEGMENT));

			field.setOldValue("");
			field.setNewValue(segName);
			field.getTablesToUpdate().put(tableName, fieldColumns);
			massUpdateField(field, inclusiveFilter, isReplace);

			// A new field and column list for the level table, so the key table's column is not
			// carried into the second update.
			field = new FoundationField();
			fieldColumns = new ArrayList<String>();
			tableName = parameterValueMap.get(Parameter.TABLE_ROLLUP_GROUPS_LEVEL);
			fieldColumns.add(parameterValueMap.get(Parameter.TABLE_ROLLUP_GROUPS_LEVEL$COLUMN_INDEPENDENT_SEGMENT));

			field.setOldValue("");
			field.setNewValue(segName);
			field.getTablesToUpdate().put(tableName, fieldColumns);
			massUpdateField(field, inclusiveFilter, isReplace);
		}
	}

	/**
	 * Rebuilds the grid from request parameters named varName plus row plus a hyphen plus column.
	 * For example, varName "v" at row 2, column 3 reads "v2-3". The row count comes from the
	 * rowCount parameter, and each row has one cell per field.
	 */
	private List<DataRow> getDataFromRequest(List<FoundationField> fields, HttpServletRequest request) {

		String rowCountStr = request.getParameter("rowCount");
		// A missing or non-numeric rowCount throws NumberFormatException; a count of zero yields
		// an empty list.
		int rowCount = Integer.valueOf(rowCountStr);
		List<DataRow> res = new ArrayList<DataRow>();
		for (int i = 0; i < rowCount; i++) {
			DataRow row = new DataRow(fields.size());
			for (int j = 0; j < fields.size(); j++) {
				FoundationField field = fields.get(j);
				String varName = field.getVarName();
				String var = varName + i + "-" + j;
				String value = request.getParameter(var);
				// A value that is absent, or that trims to its own parameter name, is treated as
				// missing and stops parsing with an Error. An empty string passes this check and
				// is stored as is.
				if ((value == null) || (value.trim().equalsIgnoreCase(var))) {
					throw new Error("ERROR: The value for the parameter '" + var + "' is missing.");
				}
				row.setValue(j, value);
			}
			res.add(row);
		}

		return res;
	}
}
