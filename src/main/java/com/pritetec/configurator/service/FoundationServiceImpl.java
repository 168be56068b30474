package com.pritetec.configurator.service;

import com.pritetec.configurator.DataFactory;
import com.pritetec.configurator.autoinjectors.engines.fld.FLDBlockStructure;
import com.pritetec.configurator.dao.DataDao;
import com.pritetec.configurator.dao.ProfileDao;
import com.pritetec.configurator.dao.ScenarioDao;
import com.pritetec.configurator.domain.DataColumn;
import com.pritetec.configurator.domain.DataRow;
import com.pritetec.configurator.domain.IdAndNameUtils;
import com.pritetec.configurator.foundation.FoundationConfReplace;
import com.pritetec.configurator.foundation.FoundationConstants;
import com.pritetec.configurator.foundation.FoundationField;
import com.pritetec.configurator.foundation.FoundationFieldManager;
import com.pritetec.configurator.foundation.FoundationInjectionType;
import com.pritetec.configurator.foundation.FoundationStepALA;
import com.pritetec.configurator.foundation.FoundationStepCAL;
import com.pritetec.configurator.foundation.FoundationStepSEG;
import com.pritetec.configurator.generation.GenerationCreationResult;
import com.pritetec.configurator.importdata.DataImporter;
import com.pritetec.configurator.scenario.allpending.PendingJob;
import com.pritetec.configurator.utility.CurrentProjectContextHolder;
import com.pritetec.configurator.utility.FileType;
import com.pritetec.configurator.utility.SCUtil;
import com.pritetec.configurator.utility.WorkbookUtil;

import java.io.File;
import java.net.InetAddress;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.poi.ss.usermodel.Workbook;

/**
 * The foundation wizard's data work. A foundation profile is a generation profile flagged as
 * foundation; its first label is where the wizard's steps read and write. Templates are the
 * workbooks WorkbookUtil writes (a "Sequence #" column first), uploaded back as XLS or as RSC data
 * XML.
 */
public class FoundationServiceImpl implements FoundationService {

	private static final String BU_TEMPLATE_TARGET_VALUE_COLUMN = "Target value";

	private DataService dataService;
	private InventoryService inventoryService;
	private ParameterService parameterService;
	private GenerationService generationService;
	private ProfileDao profileDao;
	private ScenarioDao scenarioDao;
	private DataDao dataDao;

	public void setDataService(DataService dataService) {
		this.dataService = dataService;
	}

	public void setInventoryService(InventoryService inventoryService) {
		this.inventoryService = inventoryService;
	}

	public void setParameterService(ParameterService parameterService) {
		this.parameterService = parameterService;
	}

	public void setGenerationService(GenerationService generationService) {
		this.generationService = generationService;
	}

	public void setProfileDao(ProfileDao profileDao) {
		this.profileDao = profileDao;
	}

	public void setScenarioDao(ScenarioDao scenarioDao) {
		this.scenarioDao = scenarioDao;
	}

	public void setDataDao(DataDao dataDao) {
		this.dataDao = dataDao;
	}

	@Override
	public List<Properties> getFoundationProfiles() {
		List<Properties> toReturn = new ArrayList<Properties>();
		for (Properties profile : profileDao.getProfileList()) {
			if (SCUtil.getYesOrNoAsBoolean(profile.getProperty(ProfileDao.PROFILE_PROPERTY_isFoundationYOrN))) {
				toReturn.add(profile);
			}
		}
		return toReturn;
	}

	/**
	 * The first of the profile's labels.
	 */
	@Override
	public String getFoundationProfileInclFilter(Integer profileId) {
		return SCUtil.splitCommaDelimitedLabels(getFoundationProfileAllInclFilters(profileId)).get(0);
	}

	/**
	 * All of the profile's labels, comma delimited.
	 */
	@Override
	public String getFoundationProfileAllInclFilters(Integer profileId) {
		return profileDao.getProfileProperties(profileId).getProperty(ProfileDao.PROFILE_PROPERTY_filterInclusive);
	}

	/**
	 * Rows of version, type, module, name, scenario name and profile name, as
	 * FoundationFieldManager.getFoundationInjectionType reads them.
	 */
	@Override
	public List<DataRow> getInjectionTypes() {
		return dataService.getData(parameterService.getParameterValueMap().get(ParameterService.Parameter.TABLE_FOUNDATION_INJECTION_TYPES), (String) null);
	}

	/**
	 * Reads the first uploaded file of a multipart request; values start after the "Sequence #"
	 * column.
	 */
	@Override
	public List<DataRow> getDataFromTemplate(HttpServletRequest request) throws Exception {
		for (FileItem item : SCUtil.getUploadedFileItems(request)) {
			if (item.isFormField()) {
				continue;
			}
			File file = File.createTempFile("foundation-template-", "." + FilenameUtils.getExtension(item.getName()));
			try {
				item.write(file);
				List<String[]> values;
				if (FileType.getFileType(file) == FileType.XML) {
					values = DataFactory.parseDataDocumentAsListOfStringArrays(file);
				} else {
					values = WorkbookUtil.getDataFromXLS(file.getPath());
				}
				List<DataRow> toReturn = new ArrayList<DataRow>();
				for (String[] rowValues : values) {
					toReturn.add(new DataRow(rowValues));
				}
				return toReturn;
			} finally {
				file.delete();
			}
		}
		throw new Exception("No template file was uploaded.");
	}

	@Override
	public int createNewWorkSpace(String projectName, String projectDescription, FoundationInjectionType projectType) {
		throw new UnsupportedOperationException("FoundationService.createNewWorkSpace is not implemented");
	}

	/**
	 * Adds the rows to the table under the label and navigation mapper; value i goes to the
	 * column whose id is sequenceToID[i].
	 */
	@Override
	public void uploadTemplate(List<DataRow> submitData, Integer[] sequenceToID, String tableName, String label, String navigationMapper) {
		for (DataRow row : submitData) {
			row.setLabel(label);
			row.setNavigationMapper(navigationMapper);
		}
		dataService.insertData(tableName, submitData, sequenceToID);
	}

	/**
	 * As the other uploadTemplate, value i going to the table's column of sequence i.
	 */
	@Override
	public void uploadTemplate(List<DataRow> submitData, String tableName, String label, String navigationMapper) {
		uploadTemplate(submitData, null, tableName, label, navigationMapper);
	}

	@Override
	public List<Integer> getRscTableIds() {
		return IdAndNameUtils.getIds(inventoryService.getAllRscTables());
	}

	/**
	 * The block's columns, then an empty "Target value" column for the value that is to replace
	 * each source value.
	 */
	@Override
	public Workbook createTemplateBU(FLDBlockStructure block, List<DataRow> rows) {
		List<String> columns = new ArrayList<String>();
		List<Integer> positions = new ArrayList<Integer>();
		block.extractColumnsAndPositions(columns, positions, null);
		List<DataRow> templateRows = new ArrayList<DataRow>();
		for (DataRow row : rows) {
			DataRow templateRow = new DataRow(columns.size() + 1);
			for (int i = 0; i < columns.size(); i++) {
				templateRow.setValue(i, row.getValue(positions.get(i)));
			}
			templateRow.setValue(columns.size(), "");
			templateRow.setLabel(row.getLabel());
			templateRow.setNavigationMapper(row.getNavigationMapper());
			templateRows.add(templateRow);
		}
		columns.add(BU_TEMPLATE_TARGET_VALUE_COLUMN);
		return WorkbookUtil.exportToExcel(columns, templateRows, null, block.getTableName());
	}

	/**
	 * The mass change template of the block's (BUCC) table holding its rows under the label given
	 * as the RSCCOLUMN_EXTRA_INCLUSIVE_FILTER filter; with no filters, all its rows.
	 */
	@Override
	public Workbook exportDataBUTemplate(Map<String, String> filters, FLDBlockStructure block) {
		return createTemplateBU(block, dataService.getData(block.getTableName(), filters == null ? null : filters.get("RSCCOLUMN_EXTRA_INCLUSIVE_FILTER")));
	}

	/**
	 * One column per field, titled by the field; value i of a row goes to field i.
	 */
	@Override
	public Workbook createTemplate(List<FoundationField> fields, List<DataRow> rows, String tableName) {
		List<String> columns = new ArrayList<String>();
		for (FoundationField field : fields) {
			columns.add(field.getTitle());
		}
		return WorkbookUtil.exportToExcel(columns, rows, null, tableName);
	}

	@Override
	public Workbook createTableNavigationMappingTemplate() {
		throw new UnsupportedOperationException("FoundationService.createTableNavigationMappingTemplate is not implemented");
	}

	/**
	 * The rows of the table under the label, with only the named columns, in that order.
	 */
	@Override
	public List<DataRow> getData(String tableName, List<String> columnNames, String label) {
		Map<String, Integer> columnNameToSequenceMap = inventoryService.getColumnNameToSequenceMap(tableName);
		int[] columnIndexes = new int[columnNames.size()];
		for (int i = 0; i < columnIndexes.length; i++) {
			Integer sequence = columnNameToSequenceMap.get(columnNames.get(i));
			if (sequence == null) {
				throw new Error("The table '" + tableName + "' has no column '" + columnNames.get(i) + "'.");
			}
			columnIndexes[i] = sequence;
		}
		return FoundationFieldManager.getSubSetOfData(dataService.getData(tableName, label), columnIndexes);
	}

	/**
	 * In each table and columns the field names, under the label, sets the field's new value
	 * where the old value is held, or everywhere when overwrite. Every caller passes
	 * includeDefaultValuesAffected true and find false. Returns, and stores in the field, the
	 * number of records updated.
	 */
	@Override
	public int massUpdateField(FoundationField field, String label, boolean overwrite, boolean includeDefaultValuesAffected, boolean find) {
		int count = 0;
		for (Map.Entry<String, List<String>> tableToColumns : field.getTablesToUpdate().entrySet()) {
			count += dataDao.updateDataForTableAndColumns(label, field.getOldValue(), field.getNewValue(), tableToColumns.getKey(),
					tableToColumns.getValue(), !overwrite);
		}
		field.setUpdatedCount(count);
		return count;
	}

	@Override
	public List<DataColumn> getDataColumns(String tableName, List<String> labels) {
		throw new UnsupportedOperationException("FoundationService.getDataColumns is not implemented");
	}

	/**
	 * Replaces the label's "Accounting Flexfield" segment values by the uploaded ones, the
	 * template's 14 columns (as FoundationStepSEG.getData lays them out) going back to the segment
	 * values table and its MLS and DFF tables.
	 */
	@Override
	public void uploadTemplate_stepSEG(Integer profileId, List<DataRow> rows) throws Exception {
		FoundationStepSEG.validateAccSegValues(rows, profileId);
		final String title = "Accounting Flexfield";
		String label = getFoundationProfileInclFilter(profileId);
		ParameterService.ParameterValueMap parameterValueMap = parameterService.getParameterValueMap();
		String navigationMapper = parameterValueMap.get(ParameterService.Parameter.NAV_FS_ACC_SEG_VAL);
		List<DataRow> valueRows = new ArrayList<DataRow>();
		List<DataRow> dffRows = new ArrayList<DataRow>();
		List<DataRow> mlsRows = new ArrayList<DataRow>();
		for (DataRow row : rows) {
			valueRows.add(new DataRow(new String[] { row.getValue(0), row.getValue(1), row.getValue(2), row.getValue(3), row.getValue(5),
					row.getValue(6), row.getValue(7), row.getValue(8), row.getValue(9), row.getValue(10), title }));
			if (!StringUtils.isBlank(row.getValue(11)) || !StringUtils.isBlank(row.getValue(12)) || !StringUtils.isBlank(row.getValue(13))) {
				dffRows.add(new DataRow(new String[] { row.getValue(11), row.getValue(12), row.getValue(13), title, row.getValue(0),
						row.getValue(1), row.getValue(2) }));
			}
			if (!StringUtils.isBlank(row.getValue(4))) {
				mlsRows.add(new DataRow(new String[] { row.getValue(4), title, row.getValue(0), row.getValue(1), row.getValue(2) }));
			}
		}

		String tableName = parameterValueMap.get(ParameterService.Parameter.TABLE_SEGMENTS_VALUES);
		replaceRows(tableName, Arrays.asList(
				parameterValueMap.get(ParameterService.Parameter.TABLE_SEGMENTS_VALUES$COLUMN_SEGMENT_VALUES_STRUCTURE),
				parameterValueMap.get(ParameterService.Parameter.TABLE_SEGMENTS_VALUES$COLUMN_SEGMENT_VALUES_INDEPENDENT_SEGMENT),
				parameterValueMap.get(ParameterService.Parameter.TABLE_SEGMENTS_VALUES$COLUMN_VALUE),
				parameterValueMap.get(ParameterService.Parameter.TABLE_SEGMENTS_VALUES$COLUMN_DESCRIPTION),
				parameterValueMap.get(ParameterService.Parameter.TABLE_SEGMENTS_VALUES$COLUMN_ENABLED),
				parameterValueMap.get(ParameterService.Parameter.TABLE_SEGMENTS_VALUES$COLUMN_FROM),
				parameterValueMap.get(ParameterService.Parameter.TABLE_SEGMENTS_VALUES$COLUMN_TO),
				parameterValueMap.get(ParameterService.Parameter.TABLE_SEGMENTS_VALUES$COLUMN_PARENT),
				parameterValueMap.get(ParameterService.Parameter.TABLE_SEGMENTS_VALUES$COLUMN_GROUP),
				parameterValueMap.get(ParameterService.Parameter.TABLE_SEGMENTS_VALUES$COLUMN_LEVEL),
				parameterValueMap.get(ParameterService.Parameter.TABLE_SEGMENTS_VALUES$COLUMN_SEGMENT_VALUES_TITLE)),
				label, null, Collections.singletonMap(parameterValueMap.get(ParameterService.Parameter.TABLE_SEGMENTS_VALUES$COLUMN_SEGMENT_VALUES_TITLE),
						Collections.singletonList(title)), navigationMapper, valueRows);

		tableName = parameterValueMap.get(ParameterService.Parameter.TABLE_SEGMENTS_VALUES_DFF);
		replaceRows(tableName, Arrays.asList(
				parameterValueMap.get(ParameterService.Parameter.TABLE_SEGMENTS_VALUES_DFF$COLUMN_FIELD0),
				parameterValueMap.get(ParameterService.Parameter.TABLE_SEGMENTS_VALUES_DFF$COLUMN_FIELD1),
				parameterValueMap.get(ParameterService.Parameter.TABLE_SEGMENTS_VALUES_DFF$COLUMN_FIELD2),
				parameterValueMap.get(ParameterService.Parameter.TABLE_SEGMENTS_VALUES_DFF$COLUMN_SEGMENT_VALUES_TITLE),
				parameterValueMap.get(ParameterService.Parameter.TABLE_SEGMENTS_VALUES_DFF$COLUMN_SEGMENT_VALUES_STRUCTURE),
				parameterValueMap.get(ParameterService.Parameter.TABLE_SEGMENTS_VALUES_DFF$COLUMN_SEGMENT_VALUES_INDEPENDENT_SEGMENT),
				parameterValueMap.get(ParameterService.Parameter.TABLE_SEGMENTS_VALUES_DFF$COLUMN_VALUE)),
				label, null, Collections.singletonMap(parameterValueMap.get(ParameterService.Parameter.TABLE_SEGMENTS_VALUES_DFF$COLUMN_SEGMENT_VALUES_TITLE),
						Collections.singletonList(title)), navigationMapper, dffRows);

		tableName = parameterValueMap.get(ParameterService.Parameter.TABLE_SEGMENTS_VALUES_MLS);
		replaceRows(tableName, Arrays.asList(
				parameterValueMap.get(ParameterService.Parameter.TABLE_SEGMENTS_VALUES_MLS$COLUMN_DESCRIPTION),
				parameterValueMap.get(ParameterService.Parameter.TABLE_SEGMENTS_VALUES_MLS$COLUMN_KEY_SEGMENT_VALUES_TITLE),
				parameterValueMap.get(ParameterService.Parameter.TABLE_SEGMENTS_VALUES_MLS$COLUMN_KEY_SEGMENT_VALUES_STRUCTURE),
				parameterValueMap.get(ParameterService.Parameter.TABLE_SEGMENTS_VALUES_MLS$COLUMN_KEY_SEGMENT_VALUES_INDEPENDENT_SEGMENT),
				parameterValueMap.get(ParameterService.Parameter.TABLE_SEGMENTS_VALUES_MLS$COLUMN_KEY_VALUE)),
				label, null, Collections.singletonMap(parameterValueMap.get(ParameterService.Parameter.TABLE_SEGMENTS_VALUES_MLS$COLUMN_KEY_SEGMENT_VALUES_TITLE),
						Collections.singletonList(title)), parameterValueMap.get(ParameterService.Parameter.NAV_FS_ACC_SEG_VAL_MLS), mlsRows);
	}

	/**
	 * Replaces the label's account aliases by the uploaded ones.
	 */
	@Override
	public void uploadTemplate_stepALA(Integer profileId, List<DataRow> rows) {
		FoundationStepALA.validateValues(rows, profileId);
		ParameterService.ParameterValueMap parameterValueMap = parameterService.getParameterValueMap();
		List<String> columnNames = new ArrayList<String>();
		columnNames.add(parameterValueMap.get(ParameterService.Parameter.TABLE_ACCOUNT_ALIAS$COLUMN_ORGANIZATION_CODE));
		columnNames.add(parameterValueMap.get(ParameterService.Parameter.TABLE_ACCOUNT_ALIAS$COLUMN_ORGANIZATION_NAME));
		columnNames.add(parameterValueMap.get(ParameterService.Parameter.TABLE_ACCOUNT_ALIAS$COLUMN_ALIAS));
		columnNames.add(parameterValueMap.get(ParameterService.Parameter.TABLE_ACCOUNT_ALIAS$COLUMN_DESCRIPTION));
		columnNames.add(parameterValueMap.get(ParameterService.Parameter.TABLE_ACCOUNT_ALIAS$COLUMN_ACCOUNT));
		replaceRows(parameterValueMap.get(ParameterService.Parameter.TABLE_ACCOUNT_ALIAS), columnNames,
				getFoundationProfileInclFilter(profileId), null, null, parameterValueMap.get(ParameterService.Parameter.NAV_FS_ACC_ALIAS),
				rows);
	}

	/**
	 * Replaces the label's value sets by the uploaded ones.
	 */
	@Override
	public void uploadTemplate_stepVAL(Integer profileId, List<DataRow> rows) {
		ParameterService.ParameterValueMap parameterValueMap = parameterService.getParameterValueMap();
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
		replaceRows(parameterValueMap.get(ParameterService.Parameter.TABLE_VALUE_SETS), columnNames,
				getFoundationProfileInclFilter(profileId), null, null, parameterValueMap.get(ParameterService.Parameter.NAV_FS_VAL_SET), rows);
	}

	/**
	 * Soft-deletes the table's rows under the label that the template showed (those under
	 * shownNavigationMapper and holding one of the shownColumnValues, each when not null), then
	 * inserts the template rows under the label and newNavigationMapper: value i goes to
	 * columnNames[i].
	 */
	private void replaceRows(String tableName, List<String> columnNames, String label, String shownNavigationMapper,
			Map<String, List<String>> shownColumnValues, String newNavigationMapper, List<DataRow> rows) {
		Map<String, Integer> columnNamesToIDsMap = inventoryService.getColumnNamesToIDsMap(
				inventoryService.getDataColumns(inventoryService.getInventoryId(tableName), true));
		Integer[] columnIds = new Integer[columnNames.size()];
		for (int i = 0; i < columnIds.length; i++) {
			columnIds[i] = FoundationFieldManager.getColumnId(columnNamesToIDsMap, columnNames.get(i));
		}
		List<DataRow> newRows = new ArrayList<DataRow>();
		for (DataRow row : rows) {
			DataRow newRow = new DataRow(columnIds.length);
			for (int i = 0; i < columnIds.length; i++) {
				newRow.setValue(i, row.getValue(i));
			}
			newRows.add(newRow);
		}
		dataService.deleteData(label, tableName, shownNavigationMapper, shownColumnValues);
		uploadTemplate(newRows, columnIds, tableName, label, newNavigationMapper);
	}

	/**
	 * Queues a BWP generation (BG) of the profile under its labels and scenario, as a user's
	 * generation request does, and returns the generation's history id.
	 */
	@Override
	public int generateFoundationBWP(Integer profileId) {
		Properties profile = profileDao.getProfileProperties(profileId);
		Integer scenarioId = SCUtil.getIntegerProperty(profile, ProfileDao.PROFILE_PROPERTY_scenarioId);
		GenerationCreationResult generationCreationResult = generationService.createGeneration(profileId,
				profile.getProperty(ProfileDao.PROFILE_PROPERTY_filterInclusive), scenarioId, FoundationConstants.IS_BWP_ENCRYPTED, null);
		List<String> params = new ArrayList<String>();
		params.add(SCUtil.getBooleanAsYesOrNo(generationCreationResult.getHasPrefixAndSuffix()));
		params.add(getServerName());
		int historySequence = generationService.getNextHistorySeq();
		generationService.insertJobIntoQueue(CurrentProjectContextHolder.getProjectId(), PendingJob.JOB_TYPE.BG, params, historySequence,
				generationCreationResult.getHistoryId());
		return generationCreationResult.getHistoryId();
	}

	private static String getServerName() {
		try {
			return InetAddress.getLocalHost().getHostName();
		} catch (Exception e) {
			return "localhost";
		}
	}

	/**
	 * Saves the uploaded mass change template in the new job's temporary folder and queues the
	 * job (BU) that applies it to the label, with the pages' "show details" choice, and for the
	 * foundation wizard its flag and profile (read back by butemplateuploadJob.jsp); returns the
	 * job's history sequence.
	 */
	@Override
	public int postJob(String label, boolean isFoundation, HttpServletRequest request) {
		try {
			int historySequence = generationService.getNextHistorySeq();
			File folder = new File(SCUtil.generateTempFolderName(CurrentProjectContextHolder.getProjectId(), historySequence));
			folder.mkdirs();
			String fileName = null;
			for (FileItem item : SCUtil.getUploadedFileItems(request)) {
				if (!item.isFormField()) {
					fileName = FilenameUtils.getName(item.getName());
					item.write(new File(folder, fileName));
					break;
				}
			}
			if (fileName == null) {
				throw new Exception("No template file was uploaded.");
			}
			List<String> params = new ArrayList<String>();
			params.add(label);
			params.add(String.valueOf(Boolean.valueOf(request.getParameter("showDetailsCheckbox"))));
			params.add(fileName);
			params.add(isFoundation ? "Y" : "");
			params.add(request.getParameter("profileId"));
			generationService.insertJobIntoQueue(CurrentProjectContextHolder.getProjectId(), PendingJob.JOB_TYPE.BU, params, historySequence);
			return historySequence;
		} catch (Exception e) {
			throw new Error(e);
		}
	}

	/**
	 * Keeps the calendar form's values as the profile's field values. When the calendar is to be
	 * set up, replaces the label's calendar periods by twelve monthly periods per year from "From
	 * year" to "To year", each year starting in "Start month" (e.g. JAN-24, 01-Jan-2024 to
	 * 31-Jan-2024, quarter 1, number 1), and renames the old calendar where the R12 tables name it.
	 */
	@Override
	public void completeAccountingCalendar_stepCAL(Integer profileId, Map<String, String> formFieldValues, String label) {
		profileDao.deleteFields(profileId, formFieldValues);
		profileDao.saveNewFieldValues(profileId, formFieldValues);
		if (!Boolean.valueOf(formFieldValues.get(FoundationConstants.IS_CALENDAR_SETUP))) {
			return;
		}
		Map<String, String> titleToValue = new HashMap<String, String>();
		for (FoundationField field : FoundationFieldManager.getFields(FoundationStepCAL.FIELD_TABLE_NAME)) {
			titleToValue.put(field.getTitle(), formFieldValues.get(field.getVarName()));
		}
		String calendarName = titleToValue.get("Calendar name");
		String periodType = titleToValue.get("Period type");
		int startMonth = FoundationStepCAL.getMonthNum(titleToValue.get("Start month"));
		int fromYear = Integer.parseInt(titleToValue.get("From year"));
		int toYear = Integer.parseInt(titleToValue.get("To year"));

		SimpleDateFormat dateFormat = new SimpleDateFormat(DataImporter.JAVA_DATE_FORMAT, Locale.ENGLISH);
		List<DataRow> rows = new ArrayList<DataRow>();
		for (int year = fromYear; year <= toYear; year++) {
			Calendar periodStart = new GregorianCalendar(year, startMonth - 1, 1);
			for (int num = 1; num <= 12; num++) {
				Calendar periodEnd = (Calendar) periodStart.clone();
				periodEnd.set(Calendar.DAY_OF_MONTH, periodEnd.getActualMaximum(Calendar.DAY_OF_MONTH));
				String prefix = FoundationStepCAL.getMonthPrefix(periodStart.get(Calendar.MONTH) + 1);
				rows.add(new DataRow(new String[] { calendarName, prefix, periodType, String.valueOf(year), String.valueOf((num - 1) / 3 + 1),
						String.valueOf(num), dateFormat.format(periodStart.getTime()), dateFormat.format(periodEnd.getTime()),
						prefix + "-" + String.format("%02d", periodStart.get(Calendar.YEAR) % 100), "No" }));
				periodStart.add(Calendar.MONTH, 1);
			}
		}
		String oldCalendarName = getCalendarName(label);
		ParameterService.ParameterValueMap parameterValueMap = parameterService.getParameterValueMap();
		replaceRows(parameterValueMap.get(ParameterService.Parameter.TABLE_CALENDAR_PERIODS), FoundationStepCAL.getAccountingCalendarColumns(),
				label, null, null, parameterValueMap.get(ParameterService.Parameter.NAV_FS_CAL), rows);
		if (oldCalendarName != null && !oldCalendarName.equals(calendarName)) {
			FoundationStepCAL.updateCalendarName(label, calendarName, oldCalendarName);
		}
	}

	/**
	 * The calendar of the first accounting calendar period under the label, or null.
	 */
	@Override
	public String getCalendarName(String label) {
		ParameterService.ParameterValueMap parameterValueMap = parameterService.getParameterValueMap();
		List<String> columnNames = new ArrayList<String>();
		columnNames.add(parameterValueMap.get(ParameterService.Parameter.TABLE_CALENDAR_PERIODS$COLUMN_CALENDAR));
		List<DataRow> rows = getData(parameterValueMap.get(ParameterService.Parameter.TABLE_CALENDAR_PERIODS), columnNames, label);
		return rows.isEmpty() ? null : rows.get(0).getValue(0);
	}

	/**
	 * Replaces the label's foundation currencies (those under the NAV_FS_EN_CUR mapper) by the
	 * uploaded ones.
	 */
	@Override
	public void uploadTemplate_stepCUR(Integer profileId, List<DataRow> rows) {
		ParameterService.ParameterValueMap parameterValueMap = parameterService.getParameterValueMap();
		List<String> columnNames = new ArrayList<String>();
		columnNames.add(parameterValueMap.get(ParameterService.Parameter.TABLE_CURRENCY$COLUMN_CODE));
		columnNames.add(parameterValueMap.get(ParameterService.Parameter.TABLE_CURRENCY$COLUMN_NAME));
		columnNames.add(parameterValueMap.get(ParameterService.Parameter.TABLE_CURRENCY$COLUMN_ENABLED));
		String navigationMapper = parameterValueMap.get(ParameterService.Parameter.NAV_FS_EN_CUR);
		replaceRows(parameterValueMap.get(ParameterService.Parameter.TABLE_CURRENCY), columnNames,
				getFoundationProfileInclFilter(profileId), navigationMapper, null, navigationMapper, rows);
	}

	/**
	 * Applies the mass change template saved by postJob: under the label, every value equal to a
	 * row's source value becomes the row's target value (rows with a blank or unchanged target are
	 * skipped), then the results go to the job output.
	 */
	@Override
	public void uploadTemplate_confReplace(String label, String fileName, Integer historySequence, boolean isShowDetails) {
		ParameterService.ParameterValueMap parameterValueMap = parameterService.getParameterValueMap();
		FLDBlockStructure block = new FLDBlockStructure(inventoryService.getInventoryId(parameterValueMap.get(ParameterService.Parameter.TABLE_BUCC)));
		block.loadTableStructure();
		List<String> columns = new ArrayList<String>();
		block.extractColumnsAndPositions(columns, new ArrayList<Integer>(), null);
		int sourceValueIndex = columns.indexOf(parameterValueMap.get(ParameterService.Parameter.TABLE_BUCC$COLUMN_SOURCE_VALUE));
		int valueNameIndex = columns.indexOf(parameterValueMap.get(ParameterService.Parameter.TABLE_BUCC$COLUMN_VALUE_NAME));
		int targetValueIndex = columns.size();

		File file = new File(SCUtil.generateTempFolderName(CurrentProjectContextHolder.getProjectId(), historySequence), fileName);
		List<String[]> rows;
		if (FileType.getFileType(file) == FileType.XML) {
			rows = DataFactory.parseDataDocumentAsListOfStringArrays(file);
		} else {
			rows = WorkbookUtil.getDataFromXLS(file.getPath());
		}
		List<FoundationField> fields = new ArrayList<FoundationField>();
		int updatedCount = 0;
		for (String[] row : rows) {
			String sourceValue = row[sourceValueIndex];
			String targetValue = row.length > targetValueIndex ? row[targetValueIndex] : null;
			if (targetValue == null || targetValue.trim().equals("") || targetValue.equals(sourceValue)) {
				continue;
			}
			FoundationField field = new FoundationField();
			field.setOldValue(sourceValue);
			field.setNewValue(targetValue);
			field.setDesc(row[valueNameIndex]);
			if (isShowDetails) {
				field.setTableCols(dataService.getTableColumns(label, sourceValue));
			}
			field.setUpdatedCount(dataService.updateAllDataValuesBasedOnCurrentValueRegardlessOfTable(
					Collections.singletonList(label), null, sourceValue, targetValue, true, false));
			updatedCount += field.getUpdatedCount();
			fields.add(field);
		}
		FoundationConfReplace.writeDetailsToBULog(fields, updatedCount, isShowDetails, label, historySequence, null);
	}

	@Override
	public String uploadTemplate_confReplace_phase2(String destinationTableName, String destinationColumnName, String destinationTableName2) {
		throw new UnsupportedOperationException("FoundationService.uploadTemplate_confReplace_phase2 is not implemented");
	}

	@Override
	public int uploadTemplate_confReplace_phase1(String destinationTableName, String destinationColumnName, Integer projectId, boolean overwrite,
			List<String[]> data, List<FoundationField> fields) {
		throw new UnsupportedOperationException("FoundationService.uploadTemplate_confReplace_phase1 is not implemented");
	}

	@Override
	public String saveBUFile(HttpServletRequest request, Integer projectId) {
		throw new UnsupportedOperationException("FoundationService.saveBUFile is not implemented");
	}

	/**
	 * Creates a foundation profile for the injection type/module/name: the scenario of the type's
	 * source profile, the given label (into which the source profile's data is copied) and the
	 * number of accounting structure segments, kept as the profile's field value. Returns the
	 * number of records copied.
	 */
	@Override
	public int createNewProfile(String profileName, String label, String injectionType, String injectionModule, String injectionName,
			String accountingStructureSegmentCount) {
		FoundationInjectionType foundationInjectionType = FoundationFieldManager.getFoundationInjectionType(getInjectionTypes(),
				injectionType, injectionModule, injectionName, CurrentProjectContextHolder.getProject().isR12Project());
		Integer scenarioId = scenarioDao.getScenarioId(foundationInjectionType.getScenarioName());
		Integer sourceProfileId = profileDao.getProfileId(foundationInjectionType.getProfileName());
		if (scenarioId == null || sourceProfileId == null) {
			throw new Error("No scenario and profile are set up for the injection '" + injectionType + " / " + injectionModule + " / "
					+ injectionName + "'.");
		}
		Properties profile = new Properties();
		profile.setProperty(ProfileDao.PROFILE_PROPERTY_profileName, profileName);
		profile.setProperty(ProfileDao.PROFILE_PROPERTY_profileDescription, injectionType + " / " + injectionModule + " / " + injectionName);
		profile.setProperty(ProfileDao.PROFILE_PROPERTY_scenarioId, String.valueOf(scenarioId));
		profile.setProperty(ProfileDao.PROFILE_PROPERTY_filterInclusive, label);
		Integer profileId = profileDao.saveProfile(true, null, profile, true);
		profileDao.saveNewFieldValues(profileId,
				Collections.singletonMap(FoundationConstants.ACCOUNTING_SEGMENTS_CURRENT, accountingStructureSegmentCount));
		return dataService.massCopyData(null, null, SCUtil.splitCommaDelimitedLabels(getFoundationProfileAllInclFilters(sourceProfileId)), label);
	}
}
