/*
 * Handles the Account Aliases foundation step. Static helpers read the knowledge-base rows for a
 * profile's inclusive filter, stream them as a template and check uploads against them. An
 * instance parses the uploaded template in its constructor, on the request thread. It then runs
 * the upload as a background Thread, reporting progress and errors through session attributes.
 */
package com.pritetec.configurator.foundation;

import com.pritetec.configurator.domain.DataRow;
import com.pritetec.configurator.service.FoundationService;
import com.pritetec.configurator.service.ParameterService;
import com.pritetec.configurator.utility.CurrentProjectContextHolder;
import com.pritetec.configurator.utility.SpringUtil;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class FoundationStepALA extends Thread{

	private final HttpSession session;
	
	private final Integer profileId;
	
	private final List<DataRow> newRows;
	
	/**
	 * Equals the number of columns getData reads for each alias row.
	 */
	public static final int COLUMNS_TO_DISPLAY_COUNT = 5;

	/**
	 * Module key used to look up this step's field specs in FoundationFieldManager.getFields.
	 */
	public static final String FIELD_TABLE_NAME = "Define Account Aliases";
	
	public static void downloadTemplate(HttpServletRequest request, HttpServletResponse response, Integer profileId) throws Exception 
	{		
		String fileNameWithoutFileExtension = "Account Aliases - Foundation";
		List<FoundationField> fields = FoundationFieldManager.getFields(FIELD_TABLE_NAME);
		String inclusiveFilter = SpringUtil.getBean(FoundationService.class).getFoundationProfileInclFilter(profileId);
		// Fetches the current knowledge-base rows under the profile's inclusive filter to pre-fill
		// the template. The export format comes from the request's exportType parameter.
		List<DataRow> rows = getData(inclusiveFilter);
		FoundationFieldManager.downloadTemplate(request,response,"Account Aliases - Foundation", fields, rows); 
	}


	/**
	 * Columns come back in a fixed order: organization code, organization name, alias, description
	 * and account. validateValues relies on the first two positions.
	 */
	public static List<DataRow> getData(String inclusiveFilter) {
		ParameterService.ParameterValueMap parameterValueMap = SpringUtil.getBean(ParameterService.class).getParameterValueMap();
		List<String> columnNames = new ArrayList<String>();
		columnNames.add(parameterValueMap.get(ParameterService.Parameter.TABLE_ACCOUNT_ALIAS$COLUMN_ORGANIZATION_CODE));
		columnNames.add(parameterValueMap.get(ParameterService.Parameter.TABLE_ACCOUNT_ALIAS$COLUMN_ORGANIZATION_NAME));
		columnNames.add(parameterValueMap.get(ParameterService.Parameter.TABLE_ACCOUNT_ALIAS$COLUMN_ALIAS));
		columnNames.add(parameterValueMap.get(ParameterService.Parameter.TABLE_ACCOUNT_ALIAS$COLUMN_DESCRIPTION));
		columnNames.add(parameterValueMap.get(ParameterService.Parameter.TABLE_ACCOUNT_ALIAS$COLUMN_ACCOUNT));
		List<DataRow> rows = SpringUtil.getBean(FoundationService.class).getData(
				parameterValueMap.get(ParameterService.Parameter.TABLE_ACCOUNT_ALIAS), columnNames, 
				inclusiveFilter);
		return rows;
	}
	
	/**
	 * Rejects empty uploads. Every uploaded row must carry the same organization code and name as
	 * the first knowledge-base row, compared ignoring case. A null code or name in an upload
	 * therefore fails too. An empty knowledge base also raises an Error.
	 */
	public static void validateValues(List<DataRow> values, Integer profileId) {
		if (values.isEmpty()) {
			throw new Error("You must upload at least one account alias.");
		}
		//Validate that we are not changing Organization Code & Organization Name
		String inclusiveFilter = SpringUtil.getBean(FoundationService.class).getFoundationProfileInclFilter(profileId);
		List<DataRow> temp = getData(inclusiveFilter);
		if (temp == null || temp.isEmpty()) {
			throw new Error("Unable to download/upload the account aliases, no data in KB");
		}
		DataRow rowTemp = temp.get(0);
		String orgCodeKB = rowTemp.getValue(0);
		String orgNameKB = rowTemp.getValue(1);
		for (int i = 0; i < values.size(); i++) {
			DataRow row = values.get(i);
			String orgCode = row.getValue(0);
			String orgName = row.getValue(1);			
			if (!orgCodeKB.equalsIgnoreCase(orgCode)) {
				throw new Error("The data in the column 'Organization Code' cannot be " +
						"changed via import, it is provided as information only. Wrong data: '" + orgCode + "'" +
						". Please download a new template or fix your existing template.");
			}
			if (!orgNameKB.equalsIgnoreCase(orgName)) {
				throw new Error("The data in the column 'Organization Name' cannot be " +
						"changed via import, it is provided as information only. Wrong data: '" + orgName + "'" +
						". Please download a new template or fix your existing template.");
			}
		}
	}
	
	public FoundationStepALA(HttpSession session, Integer profileId, HttpServletRequest request) throws Exception {
		this.session = session;
		this.profileId = profileId;
		// Parsing happens here rather than in run, so the request is read while it is still being
		// served and parse errors reach the caller directly.
		newRows = SpringUtil.getBean(FoundationService.class).getDataFromTemplate(request);
	}
	
	public void uploadTemplate() {		
		SpringUtil.getBean(FoundationService.class).uploadTemplate_stepALA(profileId, newRows);
	}
	
	@Override
	public void run() {
		try {
			CurrentProjectContextHolder.setState(session);
			session.setAttribute("foundation-processing-msg", 
					"Processing Account Aliases");
			uploadTemplate();
			session.setAttribute("foundation-processing-msg", 
					"COMPLETED");
		} catch (Throwable e) {
			e.printStackTrace();
			if (session != null) {
				session.setAttribute("error-foundation", e);			
				session.setAttribute("foundation-currentStep", 
						"ACTION_ALA_UPLOAD_TEMPLATE_ERROR");	
			}
		}
	}
	
}
