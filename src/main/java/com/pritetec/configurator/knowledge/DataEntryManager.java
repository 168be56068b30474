/*
 * Builds HTML filter controls for data-entry tables, reads their submitted values from a servlet
 * request into maps keyed by column, and keeps those maps in the HTTP session per table. The
 * builders pair with getInputFieldsValues. A checkbox named "columnToFilter-" plus an identifier
 * marks a column, and its text comes from the input named by the form prefix plus that identifier.
 * Both session methods store under "filters" plus the request's TableID, so whichever runs last
 * wins. Neither creates a session.
 */
package com.pritetec.configurator.knowledge;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class DataEntryManager {
	
	public static final String DATABASE_COLUMN_NAME_INCLUSIVE_FILTER = "INCLUSIVE_FILTER";
	public static final String DATABASE_COLUMN_NAME_NAVIGATION_FILTER = "NAVIGATION_FILTER";
	public static final String DATABASE_COLUMN_NAME_DATALINEID = "ID";
	public static final String DATABASE_COLUMN_NAME_DATASEQUENCE = "SEQUENCE";
	
	public static final String DATABASE_AUDIT_COLUMN_NAME_DATALINEID = "ID";
	public static final String DATABASE_AUDIT_COLUMN_NAME_TRANSACTION_ID = "TRANSACTION_ID";
	public static final String DATABASE_AUDIT_COLUMN_NAME_HISTORY_ID = "HISTORY_ID";
	public static final String DATABASE_AUDIT_COLUMN_NAME_CHANGE_MODE = "CHANGE_MODE";
	public static final String DATABASE_AUDIT_COLUMN_NAME_UPDATED_BY = "LAST_UPDATED_BY";
	public static final String DATABASE_AUDIT_COLUMN_NAME_UPDATED_ON = "LAST_UPDATED_ON";
	
	public static final int RELATIVE_DATA_INDEX_COLUMN_NAME_INCLUSIVE_FILTER = 2;
	public static final int RELATIVE_DATA_INDEX_COLUMN_NAME_NAVIGATION_FILTER = 3;
	
	/**
	 * Prefixes for form input names; storeDataFiltersInSession reads filter text from inputs named
	 * FORM_INCLUSIVE_FILTER_INPUT_COLUMNS_PREFIX plus a column name.
	 */
	public static final String FORM_INCLUSIVE_FILTER_INPUT_COLUMNS_PREFIX = "FORM_INCLUSIVE_FILTER_INPUT_COLUMNS-";
	public static final String FORM_MASS_UPDATE_INPUT_COLUMNS_PREFIX = "FORM_MASS_UPDATE_INPUT_COLUMNS-";
	
	/**
	 * EXTRACOLUMN_PREFIX begins with COLUMN_PREFIX, so matching on COLUMN_PREFIX, as
	 * getParametersValues can, also picks up extra columns, whose keys then start with "EXTRA_".
	 */
	public static final String COLUMN_PREFIX = "RSCCOLUMN_";
	public static final String EXTRACOLUMN_PREFIX = "RSCCOLUMN_EXTRA_";
	
	/**
	 * Keys built by prefixing, e.g. EXTRACOLUMN_DATALINEID is "RSCCOLUMN_EXTRA_DATALINEID"; the
	 * session methods use two of these as map keys.
	 */
	public static final String EXTRACOLUMN_DATASEQUENCE = EXTRACOLUMN_PREFIX + "DATASEQUENCE";
	public static final String EXTRACOLUMN_INCLUSIVE_FILTER = EXTRACOLUMN_PREFIX + "INCLUSIVE_FILTER";
	public static final String EXTRACOLUMN_NAVIGATION_FILTER = EXTRACOLUMN_PREFIX + "NAVIGATION_FILTER";
	public static final String EXTRACOLUMN_DATALINEID = EXTRACOLUMN_PREFIX + "DATALINEID";
	public static final String EXTRACOLUMN_LAST_UPDATED_BY_FILTER = EXTRACOLUMN_PREFIX + "LAST_UPDATED_BY_FILTER";
	public static final String EXTRACOLUMN_REVERSE_CREATED_BY_NAME = EXTRACOLUMN_PREFIX + "REVERSE_CREATED_BY_NAME";
	public static final String EXTRACOLUMN_REVERSE_CREATION_DATE = EXTRACOLUMN_PREFIX + "REVERSE_CREATION_DATE";
	public static final String EXTRACOLUMN_REVERSE_LAST_UPDATED_BY_NAME = EXTRACOLUMN_PREFIX + "REVERSE_LAST_UPDATED_BY_NAME";
	public static final String EXTRACOLUMN_REVERSE_LAST_UPDATE_DATE = EXTRACOLUMN_PREFIX + "REVERSE_LAST_UPDATE_DATE";
	public static final String EXTRACOLUMN_REVERSE_CREATED_BY_ID = EXTRACOLUMN_PREFIX + "REVERSE_CREATED_BY_ID";
	public static final String EXTRACOLUMN_REVERSE_LAST_UPDATED_BY_ID = EXTRACOLUMN_PREFIX + "REVERSE_LAST_UPDATED_BY_ID";
	public static final String EXTRACOLUMN_REVERSE_ROWID = EXTRACOLUMN_PREFIX + "REVERSE_ROWID";
	public static final String EXTRACOLUMN_REVERSE_ROWID_DESCRIPTION = EXTRACOLUMN_PREFIX + "REVERSE_ROWID_DESCRIPTION";
	public static final String EXTRACOLUMN_REVERSE_SOURCE_KEY = EXTRACOLUMN_PREFIX + "REVERSE_SOURCE_KEY";
	
	public static final String EXTRACOLUMN_AUDIT_TRANSACTION_ID = EXTRACOLUMN_PREFIX + "TRANSACTION_ID";
	public static final String EXTRACOLUMN_AUDIT_HISTORY_ID =  EXTRACOLUMN_PREFIX + "HISTORY_ID";
	public static final String EXTRACOLUMN_AUDIT_CHANGE_MODE = EXTRACOLUMN_PREFIX + "CHANGE_MODE";
	public static final String EXTRACOLUMN_AUDIT_UPDATED_BY = EXTRACOLUMN_PREFIX + "UPDATED_BY";
	public static final String EXTRACOLUMN_AUDIT_UPDATED_ON = EXTRACOLUMN_PREFIX + "UPDATED_ON";
	public static final String EXTRACOLUMN_AUDIT_UPDATED_ON_FROM = EXTRACOLUMN_PREFIX + "UPDATED_ON_FROM";
	public static final String EXTRACOLUMN_AUDIT_UPDATED_ON_TO = EXTRACOLUMN_PREFIX + "UPDATED_ON_TO";

	
	public static final String DATABASE_SYNONYM_ROW_ID = "ROW_ID";
	public static final String DATABASE_SYNONYM_ROW_SEQUENCE = "ROW_SEQUENCE";
	public static final String DATABASE_SYNONYM_COLUMN_SEQUENCE = "COLUMN_SEQUENCE";
	
	
	public static final String DATABASE_SYNONYM_TRANSACTION_ID = "TRANSACTION_ID";
	public static final String DATABASE_SYNONYM_HISTORY_ID = "HISTORY_ID";
	public static final String DATABASE_SYNONYM_ROW_AUDIT_CHANGE_MODE = "ROW_AUDIT_CHANGE_MODE";

	/*
	 * Escapes text placed inside a quoted HTML attribute; null stays null
	 */
	private static String escapeHtmlAttribute(String text) {
		if (text == null) {
			return null;
		}
		// The ampersand is replaced first so entities added by later replacements are not escaped
		// again: "<" becomes "&lt;", not "&amp;lt;".
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&#39;");
	}

	/**
	 * Returns one checkbox whose id and name are "columnToFilter-" plus elementIdentifier, the
	 * form getInputFieldsValues matches; checkedAttribute is inserted as given and only value is
	 * escaped.
	 */
	public static StringBuffer getHTMLCheckBoxFilterCell(String elementIdentifier, String checkedAttribute,
			final String value,	final String formPrefix) {
		StringBuffer res = new StringBuffer("");
		res.append("<input type='checkbox' id='columnToFilter-");
		res.append(elementIdentifier);
		res.append("' name='columnToFilter-");
		res.append(elementIdentifier);
		res.append("' ");
		res.append(checkedAttribute);
		res.append(" value='");
		res.append(escapeHtmlAttribute(value));
		res.append("'");
		res.append("onclick=\"");
		res.append("clickManualCheckBox('");
		res.append(elementIdentifier);
		res.append("','");
		res.append(formPrefix);
		res.append("')\" >");
		return res;
	}

	/**
	 * Returns a text input named formPrefix plus elementIdentifier, the name getInputFieldsValues
	 * reads for the matching checkbox; backgroundColorValue goes into the style attribute as given
	 * and only value is escaped.
	 */
	public static StringBuffer getHTMLInputFilterCell(String elementIdentifier, String backgroundColorValue,
			String value, String formPrefix) {
		StringBuffer res = new StringBuffer("");
		res.append("<input type='text' id='");
		res.append(formPrefix + elementIdentifier);
		res.append("' name='");
		res.append(formPrefix + elementIdentifier);
		res.append("' onfocus=\"clickIFCheckBox('");
		res.append(elementIdentifier);
		res.append("')\" style='");
		res.append(backgroundColorValue);
		res.append("' class='textboxFilter' ");
		res.append(" value='");
		res.append(escapeHtmlAttribute(value));
		res.append("' >");
		return res;
	}
	
	/**
	 * Adds an entry for every parameter starting with checkBoxId, keyed by the text after the
	 * first hyphen, with the value read from prefix plus that key. E.g. "columnToFilter-NAME" with
	 * prefix "FORM_INCLUSIVE_FILTER_INPUT_COLUMNS-" yields key NAME, read from
	 * "FORM_INCLUSIVE_FILTER_INPUT_COLUMNS-NAME".
	 */
	public static Map<String, String> getInputFieldsValues(HttpServletRequest request, String checkBoxId, String prefix) {
		Map<String, String> temp = new HashMap<String, String>();
		Enumeration<?> paramNames = request.getParameterNames();
		while (paramNames.hasMoreElements()) {
			String paramName = (String) paramNames.nextElement();
			if (paramName.startsWith(checkBoxId)){
				// Without a hyphen indexOf gives -1, so the whole parameter name becomes the key.
				int delimiterIndex = paramName.indexOf("-");
				String columnName = paramName.substring(delimiterIndex + 1);
				String value = request.getParameter(prefix + columnName);
				// Unchecked checkboxes are not submitted, so only checked columns appear; one
				// whose text input is absent gets an empty string, not null.
				if (value == null) {
					value = "";
				}
				temp.put(columnName, value);
			}
		}
		return temp;
	}
	
	/**
	 * Maps each parameter starting with prefix to its first value, keyed by the name minus the
	 * prefix; an empty prefix matches every parameter and keeps the full names.
	 */
	public static Map<String, String> getParametersValues(HttpServletRequest request, String prefix) {
		Map<String, String> res = new HashMap<String, String>();
		Enumeration<?> paramNames = request.getParameterNames();
		while (paramNames.hasMoreElements()) {
			String parameterName = (String) paramNames.nextElement();
			int indexOf = parameterName.indexOf(prefix);
			if (indexOf == 0) {
				String columnName = parameterName.substring(prefix.length());
				String columnValue = request.getParameter(parameterName);
				res.put(columnName, columnValue);
			}
		}
		return res;
	}
	
	/*
	 * Called to store the filters values in session
	 */
	public static void storeDataFiltersInSession(HttpServletRequest request) {
		// getSession(false) never creates a session, so nothing is stored for a client without
		// one.
		HttpSession session = request.getSession(false);
		if (session == null) {
			return;
		}
		String tableId = request.getParameter("TableID");
		Map<String, String> filtersNamesValues = DataEntryManager
				.getInputFieldsValues(request, "columnToFilter", DataEntryManager.FORM_INCLUSIVE_FILTER_INPUT_COLUMNS_PREFIX);
		// A missing TableID gives the key "filtersnull". The whole map is replaced, so columns no
		// longer checked drop out.
		session.setAttribute("filters"+tableId, filtersNamesValues	);
		if (filtersNamesValues != null) {
			// Kept under one session-wide key shared by all tables, and overwritten only when this
			// submission carries it.
			String globalIncFilter = filtersNamesValues.get(DataEntryManager.EXTRACOLUMN_INCLUSIVE_FILTER);
			if (globalIncFilter != null) {
				session.setAttribute("globalIncFilter", globalIncFilter);
			}
		}
	}
	
	/*
	 * Called to store the selected rowID (from the parent table in session)
	 */
	public static void storeParentDataLineIdInSession(HttpServletRequest request) {
		HttpSession session = request.getSession(false);
		if (session == null) {
			return;
		}
		String tableId = request.getParameter("TableID");
		String rowId = request.getParameter("rowId");
		String inclusiveFilter = request.getParameter("inclusive_filter");
		// Replaces any earlier filters for this table with one entry keyed by the data-line-ID
		// extra column; rowId is null when the parameter is absent.
		Map<String, String> filtersNamesValues = new HashMap<String, String>();
		filtersNamesValues.put(DataEntryManager.EXTRACOLUMN_DATALINEID, rowId);
		// The parent row is also stored alone under "parentRowFiltering" plus TableID.
		session.setAttribute("parentRowFiltering"+tableId, rowId);
		if (inclusiveFilter != null) {
			session.setAttribute("globalIncFilter", inclusiveFilter);
		}
		session.setAttribute("filters"+tableId, filtersNamesValues	);
	}
	
}
