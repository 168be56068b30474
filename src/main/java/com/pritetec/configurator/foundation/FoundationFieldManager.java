/*
 * Builds and streams spreadsheet or XML templates for foundation data, and checks uploaded rows
 * against field specs parsed from per-release XML configuration files. Field specs for the R12 and
 * R11 releases are parsed together into two static maps on first use. The current project's
 * release decides which map callers get. importXMLSpec overwrites the matching config file and
 * clears both maps, so the next lookup re-parses them. The row helpers filter lookup rows whose
 * first four columns are version, type, module and name, and validateData matches row columns to
 * fields by position.
 */
package com.pritetec.configurator.foundation;

import com.pritetec.configurator.DataFactory;
import com.pritetec.configurator.autoinjectors.engines.fld.FLDBlockStructure;
import com.pritetec.configurator.autoinjectors.general.GeneralConstants;
import com.pritetec.configurator.domain.DataRow;
import com.pritetec.configurator.domain.Project;
import com.pritetec.configurator.service.FoundationService;
import com.pritetec.configurator.service.InventoryService;
import com.pritetec.configurator.service.ParameterService;
import com.pritetec.configurator.utility.CurrentProjectContextHolder;
import com.pritetec.configurator.utility.FileType;
import com.pritetec.configurator.utility.SCUtil;
import com.pritetec.configurator.utility.SpringUtil;
import com.pritetec.configurator.utility.WorkbookUtil;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.io.IOUtils;
import org.apache.poi.ss.usermodel.Workbook;
import org.springframework.util.Assert;

public class FoundationFieldManager {
	
	/**
	 * Field specs per module for R12 projects, or null until parsed or after resetFields; always
	 * set or cleared together with moduleFieldsMapR11.
	 */
	private static Map<String,List<FoundationField>> moduleFieldsMapR12;
	
	private static Map<String,List<FoundationField>> moduleFieldsMapR11;
	
	/**
	 * Looks up the BUCC table name from the parameters, resolves its inventory id and loads its
	 * structure. It then has FoundationService build the workbook, restricted by the inclusive
	 * filter under the key RSCCOLUMN_EXTRA_INCLUSIVE_FILTER, and streams it in the requested
	 * format.
	 */
	public static void downloadBUCCTemplate(HttpServletResponse response, String inclusiveFilter, 
			String fileNameWithoutFileExtension, FileType exportFormat) throws Exception 
	{	
		ParameterService.ParameterValueMap parameterValueMap = SpringUtil.getBean(ParameterService.class).getParameterValueMap();

		int tableId = SpringUtil.getBean(InventoryService.class).getInventoryId(
				parameterValueMap.get(ParameterService.Parameter.TABLE_BUCC));
		FLDBlockStructure tableStructure = new FLDBlockStructure(tableId);
		tableStructure.loadTableStructure();		
		Map<String, String> filters = new HashMap<String, String>();
		filters.put("RSCCOLUMN_EXTRA_INCLUSIVE_FILTER", inclusiveFilter);
		Workbook workbook = null;
		workbook = SpringUtil.getBean(FoundationService.class).exportDataBUTemplate(filters, tableStructure);
		
		downloadTemplate(response, fileNameWithoutFileExtension, exportFormat, workbook);		
	}
	
	public static void downloadTemplate(HttpServletResponse response, String fileNameWithoutFileExtension, 
			FileType exportFormat, List<FoundationField> fields, List<DataRow> rows) throws Exception 
	{	
		Workbook workbook = SpringUtil.getBean(FoundationService.class).createTemplate(
				fields, rows, fileNameWithoutFileExtension);
		
		downloadTemplate(response, fileNameWithoutFileExtension, exportFormat, workbook);		
	}
	
	public static void downloadTemplate(HttpServletRequest request, HttpServletResponse response, 
			String fileNameWithoutFileExtension, List<FoundationField> fields, List<DataRow> rows) throws Exception 
	{	
		// An absent or unknown exportType parameter makes Enum.valueOf throw before anything is
		// written to the response.
		FileType exportFormat = FileType.valueOf(request.getParameter("exportType"));
		downloadTemplate(response, fileNameWithoutFileExtension, exportFormat, fields, rows);		
	}

	public static void downloadTemplate(HttpServletResponse response, String fileNameWithoutFileExtension, 
			FileType exportFormat, Workbook workbook) throws Exception 
	{		
		Assert.isTrue(exportFormat != null);
		// Only XML and XLS are accepted; any other format fails with an Error before the response
		// is touched.
		if (!exportFormat.equals(FileType.XML) && !exportFormat.equals(FileType.XLS)) {
			throw new Error("Unrecognized exportFormat = " + exportFormat);
		}
		// Clears any buffered output and headers already on the response, so only this download's
		// headers and body are sent.
		response.reset();
		String fileName = null;
		if(exportFormat.equals(FileType.XML)) {
			fileName = fileNameWithoutFileExtension + exportFormat.getFileExtension();
			response.setContentType("text/xml; charset=UTF-8");
		} else {
			// For XLS, the file name extension and the content type both come from the workbook
			// itself, not from exportFormat.
			fileName = WorkbookUtil.getFilename(fileNameWithoutFileExtension,workbook);
			WorkbookUtil.setResponseContentTypeForWorkbook(response,workbook);
		}

		response.setHeader("Content-Disposition", "attachment; filename=\"" + fileName + "\"");
		ServletOutputStream outs = null;
		try {
			outs = response.getOutputStream();
			if(exportFormat.equals(FileType.XML)) {
				// XML output is not a second export: the same workbook is converted into the RSC
				// XML bean and serialized, then written as UTF-8 to match the declared charset.
				String xml = SCUtil.getXMLFromXMLBean(DataFactory.convertXLSToRSCXML(
						fileNameWithoutFileExtension, workbook));
				outs.write(xml.getBytes(StandardCharsets.UTF_8));
			} else {
				workbook.write(outs);
			}
			outs.flush();
		} finally {
			IOUtils.closeQuietly(outs);
		}
	}
	
	/**
	 * Unknown column names fail fast with an Error instead of returning null, so callers can unbox
	 * the result directly.
	 */
	public static Integer getColumnId(Map<String,Integer> columnNamesToIDsMap, String columnName) {
		Integer id = columnNamesToIDsMap.get(columnName);
		if (id == null) {
            throw new Error("Incorrect column name: '" + columnName + "'");
        }
		return id;
	}

	/**
	 * Reads only the first uploaded file part and skips form fields; the loop stops after that
	 * file. Every line is re-joined with a trailing "\n", so "a\r\nb" becomes "a\nb\n". With no
	 * file part the result is the empty string.
	 */
	private static String getContent(HttpServletRequest request) throws Exception 
	{		
		List<FileItem> fileItems = SCUtil.getUploadedFileItems(request);
		Iterator<FileItem> itr = fileItems.iterator();
		StringBuffer sb = new StringBuffer("");
		while (itr.hasNext()) { 
	        FileItem item = itr.next(); 
	        if (!item.isFormField()) {
	        	InputStream inputStream = item.getInputStream();
				BufferedReader bf = null;
				try {
					bf = new BufferedReader(new InputStreamReader(inputStream));
					String line = null;
					while ((line = bf.readLine()) != null) {
						sb.append(line + "\n");
					}
				} finally {
					IOUtils.closeQuietly(bf);
					IOUtils.closeQuietly(inputStream);
				}
				break;
	        }
		}
		return sb.toString();		
	}

	/**
	 * Returns the distinct, non-empty values for a cascading selector in first-seen order. source
	 * TYPE lists types, MODULE lists modules under selectedType, and NAME lists names under
	 * selectedType and selectedModule. Any other source returns an empty list.
	 */
	public static List<String> getDistinctValues(List<DataRow> list, String source, 
			String selectedType, String selectedModule, boolean isR12)
	{
		List<String> res = new ArrayList<String>();
		for (int i = 0; i < list.size(); i++)
		{
			DataRow row = list.get(i);
			String version = row.getValue(0);
			String type = row.getValue(1);
			String module = row.getValue(2);
			String name = row.getValue(3);
			// Keeps only rows of the requested release: with isR12 true the version must be "R12",
			// otherwise "R11" (both case-insensitive). A row with version "R11" is therefore
			// skipped when isR12 is true.
			if ((version != null) && (!version.equalsIgnoreCase("")) && 
					((!isR12) || ((isR12) && (version.equalsIgnoreCase("R12")))) &&
					((isR12) || ((!isR12) && (version.equalsIgnoreCase("R11")))))
			{
				if (source.equalsIgnoreCase("TYPE"))
				{
					if ((type != null) && (!type.equalsIgnoreCase("")))
					{
						// List.contains is case-sensitive, so "Inv" and "INV" are both kept even
						// though the filters above compare ignoring case.
						if (!res.contains(type))
						{
							res.add(type);
						}
					}
				}
				else if (source.equalsIgnoreCase("MODULE"))
				{
					if ((type != null) && (!type.equalsIgnoreCase("")) && (type.equalsIgnoreCase(selectedType)))
					{
						if ((module != null) && (!module.equalsIgnoreCase("")))
						{
							if (!res.contains(module))
							{
								res.add(module);
							}
						}
					}
				}
				else if (source.equalsIgnoreCase("NAME"))
				{
					if ((type != null) && (!type.equalsIgnoreCase("")) && (type.equalsIgnoreCase(selectedType)))
					{
						if ((module != null) && (!module.equalsIgnoreCase("")) && (module.equalsIgnoreCase(selectedModule)))
						{
							if ((name != null) && (!name.equalsIgnoreCase("")))
							{
								if (!res.contains(name))
								{
									res.add(name);
								}
							}
						}
					}
				}
			}
		}
		return res;
	}
	
	/**
	 * Never returns null; a module without specs yields an empty list.
	 */
	public static List<FoundationField> getFields(String module)
	{
		Map<String,List<FoundationField>> moduleParametersMap = getFieldsByModule();
		List<FoundationField> params = moduleParametersMap.get(module);
		if (params == null)
		{
			params = new ArrayList<FoundationField>();
		}
		return params;
	}
	
	/**
	 * Synchronized with resetFields on the class, so a reader never sees one release's map cleared
	 * while the other is still set. Both maps are re-parsed if either is null.
	 */
	public static synchronized Map<String,List<FoundationField>> getFieldsByModule()
	{
		if (moduleFieldsMapR12 == null || moduleFieldsMapR11 == null) {
			parseFoundationConfigs();
		}
		if (CurrentProjectContextHolder.getProject().isR12Project()) {
			return moduleFieldsMapR12;
		} else {
			return moduleFieldsMapR11;
		}
	}
	
	/**
	 * Collects only request parameters whose names start with "varName-". The prefix is kept in
	 * the key and the first value is trimmed, so varName-code=" A1 " maps to "A1".
	 */
	public static Map<String, String> getFormFieldValues(HttpServletRequest request)
	{
		Map<String, String> formFieldValues = new HashMap<String,String>();
		Enumeration<String> e = request.getParameterNames();
		while (e.hasMoreElements())
		{
			String paramName = e.nextElement();
			if (paramName.startsWith("varName-"))
			{
				String temp = request.getParameter(paramName);
				formFieldValues.put(paramName,temp.trim());
			}
		}
		return formFieldValues;
	}
	
	/**
	 * Returns the scenario and profile names (columns 4 and 5) of the first row whose version,
	 * type, module and name match, ignoring case. If no row matches, the result has null names
	 * rather than being null.
	 */
	public static FoundationInjectionType getFoundationInjectionType(List<DataRow> list, 
			String selectedType, String selectedModule, String selectedName, boolean isR12)
	{
		FoundationInjectionType res = new FoundationInjectionType();
		for (int i = 0; i < list.size(); i++)
		{
			DataRow row = list.get(i);
			String version = row.getValue(0);
			String type = row.getValue(1);
			String module = row.getValue(2);
			String name = row.getValue(3);
			String scenarioName = row.getValue(4);
			String profileName = row.getValue(5);
			if ((version != null) && (!version.equalsIgnoreCase("")) && 
					((!isR12) || ((isR12) && (version.equalsIgnoreCase("R12")))) &&
					((isR12) || ((!isR12) && (version.equalsIgnoreCase("R11")))))
			{
				if ((type != null) && (!type.equalsIgnoreCase("")) && (type.equalsIgnoreCase(selectedType)))
				{
					if ((module != null) && (!module.equalsIgnoreCase("")) && (module.equalsIgnoreCase(selectedModule)))
					{
						if ((name != null) && (!name.equalsIgnoreCase("")) && (name.equalsIgnoreCase(selectedName)))
						{
							res.setScenarioName(scenarioName);
							res.setProfileName(profileName);
							break;
						}
					}
				}
			}
		}
		return res;
	}
	
	/**
	 * Projects each row onto the given column indexes in the order given. For example, {3,0} turns
	 * [a,b,c,d] into [d,a]. The label and navigation mapper are carried over to the new row.
	 */
	public static List<DataRow> getSubSetOfData(List<DataRow> rows, int[] columnIndexes) {
		List<DataRow> res = new ArrayList<DataRow>();
		for (DataRow row : rows) {
			String[] values = new String[columnIndexes.length];
			int newIndex = 0;
			for (int columnIndex : columnIndexes) {
				String value = row.getValue(columnIndex);
				values[newIndex] = value;
				newIndex++;
			}
			DataRow dr = new DataRow(values);
			dr.setNavigationMapper(row.getNavigationMapper());
			dr.setLabel(row.getLabel());
			res.add(dr);
		}
		return res;
	}
	
	/**
	 * Stores the uploaded file as the configuration for the current project's release and then
	 * clears the cached field maps. A write failure propagates before resetFields, so the old
	 * specs stay cached.
	 */
	public static void importXMLSpec(HttpServletRequest req) throws Exception
	{		
		req.getSession(false);
		Project project = CurrentProjectContextHolder.getProject();
		String xmlContent = getContent(req);	
		BufferedWriter out = null;
		try {
			FileWriter fw = null;
			if (project.isR12Project()) {
				fw = new FileWriter(GeneralConstants.CONFIGURATION_FOUNDATION_R12_FILE);
			} else {
				fw = new FileWriter(GeneralConstants.CONFIGURATION_FOUNDATION_R11_FILE);
			}
			out = new BufferedWriter(fw);
			out.write(xmlContent);
		} finally {
			IOUtils.closeQuietly(out);
		}		
		resetFields();
	}

	/**
	 * Parses both release files in sequence; any failure is rethrown as an Error. If the R11 file
	 * fails, the R12 map has already been replaced.
	 */
	public static void parseFoundationConfigs()
	{
		try {
			System.out.println("Parsing foundation configs...");

			FoundationXMLParser newInstanceXMLParser = new FoundationXMLParser();
			File parametersFile = new File(GeneralConstants.CONFIGURATION_FOUNDATION_R12_FILE);
			moduleFieldsMapR12 = newInstanceXMLParser.parseXML(parametersFile);
			
			newInstanceXMLParser = new FoundationXMLParser();
			parametersFile = new File(GeneralConstants.CONFIGURATION_FOUNDATION_R11_FILE);
			moduleFieldsMapR11 = newInstanceXMLParser.parseXML(parametersFile);				
			
		} catch (Exception e) {
			throw new Error("Critical Error while parsing foundation configs", e);
		}
	}
	
	private static synchronized void resetFields()
	{
		moduleFieldsMapR12 = null;
		moduleFieldsMapR11 = null;
	}
	
	/**
	 * Stores the inclusive filter in each row's label and the navigation filter in its navigation
	 * mapper, the two values getSubSetOfData copies over.
	 */
	public static void setRowsExtraColumns(List<DataRow> rows, 
			String inclusiveFilter, String navigationFilter) {
		
		for (DataRow row : rows) {
			row.setLabel(inclusiveFilter);
			row.setNavigationMapper(navigationFilter);
		}
	}

	/**
	 * Field i is checked against column i of every row, so rows must list columns in the same
	 * order as fields. Null or empty values pass both checks, and the first failing value throws
	 * an Error.
	 */
	public static void validateData(List<FoundationField> fields, List<DataRow> rows, 
			String inclusiveFilter)
	{
		// Data length must not exceed the max length in the specs
		for (int i = 0; i < fields.size(); i++)
		{
			FoundationField field = fields.get(i);
			String title = field.getTitle();
			String maxLength = field.getMaxLength();
			if (maxLength != null)
			{
				// maxLength must be a decimal integer; any other text makes Integer.valueOf throw
				// NumberFormatException.
				int maxLengthInt = Integer.valueOf(maxLength);
				for (int j = 0; j < rows.size(); j++)
				{
					DataRow row = rows.get(j);
					String value = row.getValue(i);
					if ((value != null) && (!value.equalsIgnoreCase("")))
					{
						int valueLength = value.length();
						if (valueLength > maxLengthInt)
						{
							throw new Error("The column: '" + title + "' contains data" + 
									" '" + value + "' that exceed the maximum allowed of " + 
									maxLength + " characters.");
						}
					}
				}
			}
		}
		// Data must be one of the LOVs where they exists
		for (int i = 0; i < fields.size(); i++)
		{
			FoundationField field = fields.get(i);
			String title = field.getTitle();
			List<String> lovs = field.getLovs(inclusiveFilter);
			if (lovs != null)
			{
				Map<String,String> lovsMap = new HashMap<String,String>();
				String lovList = "";
				for (int k = 0; k < lovs.size(); k++)
				{
					String lovValue = lovs.get(k);
					lovsMap.put(lovValue, lovValue);
					lovList += " '" + lovValue + "'";
				}
				for (int j = 0; j < rows.size(); j++)
				{
					DataRow row = rows.get(j);
					String value = row.getValue(i);
					if ((value != null) && (!value.equalsIgnoreCase("")))
					{
						// Matching is exact and case-sensitive. With LOVs A and B, the value "a"
						// fails, and the message lists " 'A' 'B'".
						String lov = lovsMap.get(value);
						if (lov == null)
						{
							throw new Error("The column: '" + title + "' contains data" + 
									" '" + value + "' that does not belong to the limited list of values: " +
									lovList);
						}
					}
				}
			}
		}
	}

}
