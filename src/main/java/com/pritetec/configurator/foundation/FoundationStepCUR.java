/*
 * Runs the enable-currencies step of a foundation profile on a background thread and serves that
 * step's spreadsheet template. downloadTemplate reads the profile's currency rows through getData
 * and hands them, with the step's fields, to FoundationFieldManager to write the response. The
 * constructor parses the uploaded rows from the request through FoundationService. run then binds
 * the session's project state, passes those rows to uploadTemplate_stepCUR and records progress or
 * the error in session attributes.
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

public class FoundationStepCUR extends Thread {
	
	private final HttpSession session;
	private final Integer profileId;	
	private final List<DataRow> newRows;
	
	public FoundationStepCUR(HttpSession session, Integer profileId, HttpServletRequest request) throws Exception {
		this.session=session;
		this.profileId=profileId;
		// Rows are parsed while the object is being built. A parse failure propagates to the
		// caller, so no thread object is created.
		newRows=SpringUtil.getBean(FoundationService.class).getDataFromTemplate(request);
	}
		
	public static final int COLUMNS_TO_DISPLAY_COUNT=3;
	public static final String FIELD_TABLE_NAME= "Enable Currencies";
	
	public static void downloadTemplate(HttpServletRequest request, HttpServletResponse response, Integer profileId) throws Exception {
		final String fileNameWithoutFileExtension="Enable Currencies - Foundation";
		List<FoundationField> fields = FoundationFieldManager.getFields(FIELD_TABLE_NAME);
		final String inclusiveFilter=SpringUtil.getBean(FoundationService.class).getFoundationProfileInclFilter(profileId);
		List<DataRow> rows = getData(inclusiveFilter);		
		FoundationFieldManager.downloadTemplate(request, response, 
				fileNameWithoutFileExtension, fields, rows);		  
	}
	
	/**
	 * Reads the code, name and enabled columns from the currency table under the inclusive filter.
	 * It keeps only rows whose navigation mapper equals the NAV_FS_EN_CUR parameter, ignoring
	 * case.
	 */
	public static List<DataRow> getData(String inclusiveFilter) { 
		final ParameterService.ParameterValueMap parameterValueMap = SpringUtil.getBean(ParameterService.class).getParameterValueMap(); 
		List<String> columnNames = new ArrayList<String>();
		columnNames.add(parameterValueMap.get(ParameterService.Parameter.TABLE_CURRENCY$COLUMN_CODE));
		columnNames.add(parameterValueMap.get(ParameterService.Parameter.TABLE_CURRENCY$COLUMN_NAME));
		columnNames.add(parameterValueMap.get(ParameterService.Parameter.TABLE_CURRENCY$COLUMN_ENABLED));
		List<DataRow> rows = SpringUtil.getBean(FoundationService.class).
				getData(parameterValueMap.get(ParameterService.Parameter.TABLE_CURRENCY), 
						columnNames, inclusiveFilter);
		
		List<DataRow> res=new ArrayList<DataRow>();
		String currencyNavigationFilter = SpringUtil.getBean(ParameterService.class).getParameterValueMap().
				get(ParameterService.Parameter.NAV_FS_EN_CUR);
		for (DataRow row: rows) {
			String navigationFilter = row.getNavigationMapper();
			// Rows with a null mapper are dropped. If no row matches, the result is an empty list.
			if (navigationFilter != null && navigationFilter.equalsIgnoreCase(currencyNavigationFilter)) {
				res.add(row);
			}
		}		
		return res;
	}
	
	/**
	 * Can be called directly for a synchronous upload; run calls it on the background thread.
	 */
	public void uploadTemplate() {
		SpringUtil.getBean(FoundationService.class).uploadTemplate_stepCUR(profileId,newRows);		
	}
	
	@Override
	public void run() { 
		try {		
			CurrentProjectContextHolder.setState(session);
			session.setAttribute("foundation-processing-msg", "Processing Currencies");
			uploadTemplate();
			session.setAttribute("foundation-processing-msg", "COMPLETED");
		} catch (Throwable e) {
			e.printStackTrace();
			if (session!=null) {
				session.setAttribute("error-foundation", e);
				session.setAttribute("foundation-currentStep", "ACTION_CUR_UPLOAD_TEMPLATE_ERROR");
			}
		}
	} 

}
