/*
 * Runs the accounting-calendar step of a foundation profile on a background thread, and offers
 * static helpers for that step. The constructor captures the session, the profile's inclusive
 * filter and a map of the submitted form values. validateInput checks those values, and run binds
 * the session's project state, hands everything to FoundationService and reports progress or
 * failure through session attributes. The static helpers return the calendar-period column names
 * from ParameterService, map month names to numbers and numbers to three-letter prefixes, and
 * rename a calendar across three R12 tables.
 */
package com.pritetec.configurator.foundation;

import com.pritetec.configurator.service.FoundationService;
import com.pritetec.configurator.service.ParameterService;
import com.pritetec.configurator.utility.CurrentProjectContextHolder;
import com.pritetec.configurator.utility.SpringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class FoundationStepCAL extends Thread {
	
	private final HttpSession session;
	/**
	 * Form values copied out of the request at construction, so validateInput and run read this
	 * map rather than the request.
	 */
	private final Map<String, String> formFieldValues;
	private final Integer profileId;	
	private final String inclusiveFilter;
	
	public FoundationStepCAL(HttpSession session, Integer profileId, HttpServletRequest request) {
		this.session=session;
		this.profileId=profileId;
		// Looked up once in the constructor, on the caller's thread; run only passes the stored
		// value on.
		inclusiveFilter=SpringUtil.getBean(FoundationService.class).getFoundationProfileInclFilter(profileId);
		formFieldValues = FoundationFieldManager.getFormFieldValues(request);
	}
	
	public static final String FIELD_TABLE_NAME= "Accounting Calendar - Periods";
	
	/**
	 * The ten column names come back in the order of the add calls: calendar, prefix, type, year,
	 * quarter, number, from, to, name, adjusting.
	 */
	public static List<String> getAccountingCalendarColumns() {
		final ParameterService.ParameterValueMap parameterValueMap = SpringUtil.getBean(ParameterService.class).getParameterValueMap();
		List<String> columns = new ArrayList<String>();
		
		columns.add(parameterValueMap.get(ParameterService.Parameter.TABLE_CALENDAR_PERIODS$COLUMN_CALENDAR));
		columns.add(parameterValueMap.get(ParameterService.Parameter.TABLE_CALENDAR_PERIODS$COLUMN_PREFIX));
		columns.add(parameterValueMap.get(ParameterService.Parameter.TABLE_CALENDAR_PERIODS$COLUMN_TYPE));
		columns.add(parameterValueMap.get(ParameterService.Parameter.TABLE_CALENDAR_PERIODS$COLUMN_YEAR));
		columns.add(parameterValueMap.get(ParameterService.Parameter.TABLE_CALENDAR_PERIODS$COLUMN_QUARTER));
		columns.add(parameterValueMap.get(ParameterService.Parameter.TABLE_CALENDAR_PERIODS$COLUMN_NUM));
		columns.add(parameterValueMap.get(ParameterService.Parameter.TABLE_CALENDAR_PERIODS$COLUMN_FROM));
		columns.add(parameterValueMap.get(ParameterService.Parameter.TABLE_CALENDAR_PERIODS$COLUMN_TO));
		columns.add(parameterValueMap.get(ParameterService.Parameter.TABLE_CALENDAR_PERIODS$COLUMN_NAME));	
		columns.add(parameterValueMap.get(ParameterService.Parameter.TABLE_CALENDAR_PERIODS$COLUMN_ADJUSTING));	
		
		return columns;
	}
	
	/**
	 * Matches only full English month names, ignoring case: "march" gives 3, while "Mar" or any
	 * other text gives -1. A null argument throws NullPointerException.
	 */
	public static int getMonthNum(String month) {
		if (month.equalsIgnoreCase("January")) {
			return 1;
		} else if (month.equalsIgnoreCase("February")) {
			return 2;
		} else if (month.equalsIgnoreCase("March")) {
			return 3;
		} else if (month.equalsIgnoreCase("April")) {
			return 4;
		} else if (month.equalsIgnoreCase("May")) {
			return 5;
		} else if (month.equalsIgnoreCase("June")) {
			return 6;
		} else if (month.equalsIgnoreCase("July")) {
			return 7;
		} else if (month.equalsIgnoreCase("August")) {
			return 8;
		} else if (month.equalsIgnoreCase("September")) {
			return 9;
		} else if (month.equalsIgnoreCase("October")) {
			return 10;
		} else if (month.equalsIgnoreCase("November")) {
			return 11;
		} else if (month.equalsIgnoreCase("December")) {
			return 12;
		}
		
		return -1;
	}
	
	/**
	 * Maps the other way: 3 gives "MAR". Anything outside 1..12, including the -1 from
	 * getMonthNum, gives null.
	 */
	public static String getMonthPrefix(int month) {
		switch (month) {
			case 1:		return "JAN"; 
			case 2: 	return "FEB"; 
			case 3: 	return "MAR"; 
			case 4: 	return "APR"; 
			case 5: 	return "MAY"; 
			case 6: 	return "JUN"; 
			case 7: 	return "JUL"; 
			case 8: 	return "AUG"; 
			case 9: 	return "SEP"; 
			case 10: 	return "OCT"; 
			case 11: 	return "NOV"; 
			case 12: 	return "DEC";
			default: 	return null;
		}
	}
	
	@Override
	public void run() { 
		try {		
			// Set before the service call, so that call runs against this session's project even
			// though it runs on this thread.
			CurrentProjectContextHolder.setState(session);
			session.setAttribute("foundation-processing-msg", "Processing Accounting Calendar");
			SpringUtil.getBean(FoundationService.class).completeAccountingCalendar_stepCAL(profileId,formFieldValues,inclusiveFilter);
			// "COMPLETED" is written only if the service call returns. On failure the message
			// stays at "Processing Accounting Calendar".
			session.setAttribute("foundation-processing-msg", "COMPLETED");
		} catch (Throwable e) {
			e.printStackTrace();
			// If session is null, the first setAttribute call throws and control lands here. This
			// check keeps the handler from throwing again.
			if (session!=null) {
				session.setAttribute("error-foundation", e);
				session.setAttribute("foundation-currentStep", "ACTION_CAL_SAVE_ERROR");
			}
		}
	}
	
	public void validateInput() throws Exception {		
		final String valueTmp=formFieldValues.get("varName-isSetupCalendar");
		boolean isCalendarSetup=true;
		try {
			// Boolean.valueOf does not throw; it gives true only for "true" in any case. A missing
			// flag or any other text yields false, which skips all validation below.
			isCalendarSetup=Boolean.valueOf(valueTmp);
		} catch (Exception e) {
			e.printStackTrace();
		}		
		if (!isCalendarSetup) {
			return;
		}

		// Every field of the period table must have a non-blank value. The first empty one, in
		// list order, raises an error that names its title.
		List<FoundationField> accCalPerFields = FoundationFieldManager.getFields(FIELD_TABLE_NAME);
		
		// The -1 starting values mean that when neither year field is present, the final check
		// compares -1 with -1 and passes.
		int fromYear = -1, toYear = -1;
			
		for (int i=0; i<accCalPerFields.size(); i++) {
			final FoundationField field=accCalPerFields.get(i);
			final String title = field.getTitle();
			final String varName = field.getVarName();
			final String newValue = formFieldValues.get(varName);
			if (newValue == null || newValue.trim().equalsIgnoreCase("")) {
				throw new Exception("Please specify a value for the field '" + title + "'");
			}
			
			if (varName.indexOf("From year")!= -1) {
				try {
					fromYear = Integer.valueOf(newValue);
				} catch (Exception e) {
					throw new Exception("The starting year must be a number");
				}
				// The length test counts the raw characters, so "99" fails here, while "0123"
				// (parsed as 123) and five-digit years pass.
				int length = newValue.length();
				if (length < 4) {
					throw new Exception("The starting year must be a 4 digits number");
				}
			}
			
			if (varName.indexOf("To year")!= -1) {
				try {
					toYear = Integer.valueOf(newValue);
				} catch (Exception e) {
					throw new Exception("The end year must be a number");
				}
				int length = newValue.length();
				if (length < 4) {
					throw new Exception("The end year must be a 4 digits number");
				}
			}
		}
		
		// For example, from 2024 to 2020 throws, while equal years pass.
		if (fromYear > toYear) {
			throw new Exception("The starting year must be less or equal than the end year");
		}
	}
	
	// Renames the calendar in the R12 tables that reference it.
	public static void updateCalendarName(String inclusiveFilter, String calendarName, String oldCalendarName) {
		// Non-R12 projects skip the whole rename.
		if ( CurrentProjectContextHolder.getProject().isR12Project() ) 
		{			
			final ParameterService.ParameterValueMap parameterValueMap = SpringUtil.getBean(ParameterService.class).getParameterValueMap(); 
			FoundationField field = null;
			List<String> columns = null;
			String tableName = null;
			boolean isReplace = false;
			
			tableName = parameterValueMap.get(ParameterService.Parameter.TABLE_ACCOUNTING_SETUPS_ACCOUNTING_REPRESENTATIONS); 	
			// Each table gets a fresh field that carries the old and new calendar names and maps
			// one table to one column.
			field = new FoundationField();
			field.setOldValue(oldCalendarName);
			field.setNewValue(calendarName);
			columns = new ArrayList<String>();
			columns.add(parameterValueMap.get(ParameterService.Parameter.TABLE_ACCOUNTING_SETUPS_ACCOUNTING_REPRESENTATIONS$COLUMN_ACCOUNTING_CALENDAR));
			field.getTablesToUpdate().put(tableName, columns);
			isReplace = false;
			// isReplace is false for this table and for the ledger-set table, but true for the
			// site profile value below.
			SpringUtil.getBean(FoundationService.class).massUpdateField(field, inclusiveFilter, isReplace, true, false);
			
			tableName = parameterValueMap.get(ParameterService.Parameter.TABLE_SYSTEM_PROFILE_VALUES_PROFILE_VALUES); 	
			field=new FoundationField();
			field.setOldValue(oldCalendarName);
			field.setNewValue(calendarName);
			columns=new ArrayList<String>();
			columns.add(parameterValueMap.get(ParameterService.Parameter.TABLE_SYSTEM_PROFILE_VALUES_PROFILE_VALUES$COLUMN_SITE));
			field.getTablesToUpdate().put(tableName, columns);
			isReplace = true;
			SpringUtil.getBean(FoundationService.class).massUpdateField(field, inclusiveFilter, isReplace, true, false);

			tableName = parameterValueMap.get(ParameterService.Parameter.TABLE_LEDGER_SET_LEDGER_SETS); 	
			field = new FoundationField();
			field.setOldValue(oldCalendarName);
			field.setNewValue(calendarName);
			columns = new ArrayList<String>();
			columns.add(parameterValueMap.get(ParameterService.Parameter.TABLE_LEDGER_SET_LEDGER_SETS$COLUMN_CALENDAR_NAME));
			field.getTablesToUpdate().put(tableName, columns);
			isReplace = false;
			SpringUtil.getBean(FoundationService.class).massUpdateField(field, inclusiveFilter, isReplace, true, false);
		}
	}
}
