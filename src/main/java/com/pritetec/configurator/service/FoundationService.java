/*
 * Declares the foundation workflow service: foundation profiles and injection types, creation of
 * workspaces and profiles, and spreadsheet templates built or read as POI Workbooks and DataRow
 * lists. The template upload work is split into named steps (SEG, ALA, VAL, CUR, CAL), and the
 * configuration replacement is split into phase1 and phase2 beside a combined method. Several
 * operations read directly from an HttpServletRequest, so they depend on a web request.
 */
package com.pritetec.configurator.service;

import com.pritetec.configurator.autoinjectors.engines.fld.FLDBlockStructure;
import com.pritetec.configurator.domain.DataColumn;
import com.pritetec.configurator.domain.DataRow;
import com.pritetec.configurator.foundation.FoundationField;
import com.pritetec.configurator.foundation.FoundationInjectionType;

import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;

import org.apache.poi.ss.usermodel.Workbook;

public interface FoundationService {

	List<Properties> getFoundationProfiles();

	String getFoundationProfileInclFilter(Integer profileId);

	String getFoundationProfileAllInclFilters(Integer profileId);

	List<DataRow> getInjectionTypes();

	/**
	 * Parses rows out of the request and declares Exception on failure.
	 */
	List<DataRow> getDataFromTemplate(HttpServletRequest request) throws Exception;

	int createNewWorkSpace(String projectName, String projectDescription,
			FoundationInjectionType projectType);

	/**
	 * The two uploadTemplate overloads differ only in the Integer[] sequence-to-id array, which
	 * has the same type as DataService's column id arrays.
	 */
	void uploadTemplate(List<DataRow> submitData, Integer[] sequenceToID, String tableName, String oldValue, String newValue);

	void uploadTemplate(List<DataRow> submitData, String tableName, String oldValue, String newValue);

	public List<Integer> getRscTableIds();

	Workbook createTemplateBU(FLDBlockStructure block, List<DataRow> rows);

	Workbook exportDataBUTemplate(Map<String, String> filters, FLDBlockStructure block);

	Workbook createTemplate(List<FoundationField> fields, List<DataRow> rows, String tableName);

	Workbook createTableNavigationMappingTemplate();

	List<DataRow> getData(String tableName, List<String> labels, String orderBy);

	int massUpdateField(FoundationField field, String contextList, boolean overwrite, boolean includeDefaultValuesAffected, boolean find);

	List<DataColumn> getDataColumns(String tableName, List<String> labels);

	/**
	 * Of the step methods, only the SEG step declares a checked Exception.
	 */
	void uploadTemplate_stepSEG(Integer fixedProjectId, List<DataRow> rows2) throws Exception;

	void uploadTemplate_stepALA(Integer id, List<DataRow> rows2);

	void uploadTemplate_stepVAL(Integer id, List<DataRow> rows2);

	int generateFoundationBWP(Integer id);

	/**
	 * Returns an int and reads the HttpServletRequest directly.
	 */
	int postJob(String systemId, boolean overwrite, HttpServletRequest request);

	void completeAccountingCalendar_stepCAL(Integer id,
			Map<String, String> rscFilters, String calendarName);

	String getCalendarName(String filterName);

	void uploadTemplate_stepCUR(Integer id, List<DataRow> parse_xlsFileStep);

	void uploadTemplate_confReplace(String destinationTableName, String destinationColumnName, Integer projectId, boolean overwrite);

	/**
	 * phase1 returns an int and phase2 returns a String. The combined uploadTemplate_confReplace
	 * returns nothing.
	 */
	String uploadTemplate_confReplace_phase2(String destinationTableName, String destinationColumnName, String destinationTableName2);

	int uploadTemplate_confReplace_phase1(String destinationTableName, String destinationColumnName, Integer projectId, boolean overwrite, List<String[]> data, List<FoundationField> fields);

	String saveBUFile(HttpServletRequest request, Integer projectId);

	/**
	 * Creates a profile from plain String fields, with the project type passed as a String rather
	 * than a FoundationInjectionType, and returns an int.
	 */
	int createNewProfile(String systemID, String name, String displayName,
			String projectTypeStr, String description, String siteURL);

	
	
}
