/*
 * Builds the text that a JSP page and its AJAX responses send to a jQuery grid-based business
 * rules editor: HTML inputs, selects and hidden lists, inline JavaScript that seeds new grid rows
 * and adds pager buttons, and XML row documents with page counts. Every builder is static and
 * returns a new StringBuffer that the caller appends or prints, so calls share no state. Script
 * and XML output are split across methods that must be joined in order: a script or XML header
 * opens the block, row or button pieces follow, and a closing piece ends it. A few helpers
 * validate request parameters, read streams and look up the configured rule-table column names.
 */
package com.pritetec.configurator.knowledge.bre;

import com.pritetec.configurator.service.ParameterService;
import com.pritetec.configurator.utility.SpringUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspWriter;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringEscapeUtils;

/**
 * Holds only static builders; every StringBuffer returned belongs to the caller.
 */
public class BusinessRulesEditorGridUtils {
	
	public BusinessRulesEditorGridUtils(){}
		
	/**
	 * Emits a JavaScript statement declaring datarow, the blank row object for the assignment
	 * grid, whose keys are grid column names. It sets the column picker to the placeholder text
	 * and adds ten text/column pairs, for example "assignmentValueFromText1:
	 * '',assignmentValueFromColumn1: 'select a column...'". The trailing comma written before the
	 * pairs is needed because getNewRowJavaScriptByPrefixes writes no separator at either end.
	 */
	public static StringBuffer getAssignmentGridNewRowJavaScript(){
    	StringBuffer res = new StringBuffer("");
     	
		res.append("var datarow = {\n");
    	res.append("assignmentColumnName").append(": '").append("select a column...").append("',");
    	res.append((BusinessRulesEditorGridUtils.getNewRowJavaScriptByPrefixes("assignmentValueFromText", "assignmentValueFromColumn",10)));
    	res.append("};\n");
    	
    	return res;
    }
	
	/**
	 * Emits datarow for the condition grid: ten condition-from pairs, an operator defaulting to
	 * "equals", then ten value pairs. The leading comma in the operator line joins it to the first
	 * block, which has no trailing separator.
	 */
	public static StringBuffer getConditionGridNewRowJavaScript(){
		StringBuffer res = new StringBuffer("");
     	res.append("var datarow = {\n");
     	res.append(BusinessRulesEditorGridUtils.getNewRowJavaScriptByPrefixes("conditionColumnFromText", "conditionColumnFromColumn",10));
     	res.append(",").append("conditionColumnOperator").append(": '").append("equals").append("',");
     	res.append((BusinessRulesEditorGridUtils.getNewRowJavaScriptByPrefixes("conditionValueFromText", "conditionValueFromColumn",10)));
     	res.append("};\n");
    	return res;
	}
	
	
	
	/**
	 * Writes a hidden div holding one span per value, so page scripts can read the list from the
	 * DOM without showing it. Values are HTML-escaped; divId is written as given. The list must
	 * not be null; a null element reaches escapeHtmlValue as null and is appended as the text
	 * "null".
	 */
	public static StringBuffer getHTMLHiddenList(String divId, List<String> list){
		StringBuffer res = new StringBuffer("");
		res.append("<div id='").append(divId).append("' style='display: none' >");
    	for(String value : list){
    		res.append("<span>").append(escapeHtmlValue(value)).append("</span>\n");
    	}
    	res.append("</div>\n");
		return res;
	}
	
	/**
	 * Writes an input whose name and id are both inputName, hidden by an inline style when
	 * isVisible is false. The value is escaped; a null value is appended as "null".
	 */
	public static StringBuffer getHTMLInput(String inputName,String value, boolean isVisible){
		StringBuffer res = new StringBuffer("");
		res.append("<input ").append("name='").append(inputName).append("' id='").append(inputName).append("' ");
		if(!isVisible){
			res.append(" style='display: none;' ");
		}
		res.append(" value='").append(escapeHtmlValue(value)).append("' />\n");
		return res;
	}
	
	/**
	 * Escapes HTML entities with commons-lang, then apostrophes as &#39;, because escapeHtml
	 * leaves single quotes alone and every attribute built here is delimited by single quotes.
	 * Null in gives null out.
	 */
	private static String escapeHtmlValue(String value){
		if(value==null){
			return null;
		}
		return StringEscapeUtils.escapeHtml(value).replace("'", "&#39;");
	}
	
	
	
	public static StringBuffer getHTMLInputForConditionNavigationMapper(){return null;}
	
	/**
	 * Builds the text input for a navigation mapper. It is shown only when a mapper column exists
	 * and the operator, compared without case, is neither "in" nor "not in". It is prefilled with
	 * the first value only for "like" or "not like". Example: column present, operator "LIKE",
	 * values ["ab%"] gives a visible input holding "ab%"; operator "in" gives a hidden empty
	 * input. The operator must be non-null whenever hasNavigationMapperColumn is true, because the
	 * visibility test then always reads it. The visibility rule is the inverse of
	 * getHTMLSelectMultipleOptionsForNavigationMapper, so with a column present exactly one of the
	 * two is shown.
	 */
	public static StringBuffer getHTMLInputForNavigationMapper(String inputName, boolean hasNavigationMapperColumn, String navigationMapperOperator, List<String> navigationMapperValues){
		String value = "";
		if(hasNavigationMapperColumn){
    		if(navigationMapperValues != null && !navigationMapperValues.isEmpty() && 
					  (navigationMapperOperator.equalsIgnoreCase("like") ||
							  navigationMapperOperator.equalsIgnoreCase("not like"))){
				value = navigationMapperValues.get(0);
			}
    	}
		boolean isVisible = true;
		if(!hasNavigationMapperColumn 
				|| navigationMapperOperator.equalsIgnoreCase("in")
				|| navigationMapperOperator.equalsIgnoreCase("not in")){
			isVisible = false;
		}
		
		return getHTMLInput(inputName, value, isVisible);
	}
	
	
	
	public static StringBuffer getHTMLInputForReferenceNavigationMapper(){return null;}
	
	
	
	/**
	 * Writes one option whose value and label are both optionValue. It is marked selected when
	 * optionValue matches selectedValue without regard to case. optionValue must be non-null.
	 * Passing "" as the selection, as the placeholder calls do, never matches a non-empty option.
	 */
	public static StringBuffer getHTMLOptionOfSelect(String optionValue, String selectedValue){
		StringBuffer res = new StringBuffer("");
		res.append("<option value='").append(optionValue).append("'");
		if(optionValue.equalsIgnoreCase(selectedValue)){
			res.append(" selected='selected'");
		}
		res.append(">\n").append(optionValue).append("\n</option>\n");
		return res;
	}	
	
	/**
	 * Passes an empty operator, so no option is preselected and the browser shows the placeholder,
	 * which is first.
	 */
	public static StringBuffer getHTMLSelectForConditionInclusiveFilterOperator(){
		String conditionInclusiveFilterColumnOperator="";
		return BusinessRulesEditorGridUtils.getHTMLSelectForInclusiveFilter("businessRuleConditionInclusiveFilterOperator", conditionInclusiveFilterColumnOperator);
	}
	
	/**
	 * The two ids passed here are the condition mapper input and multi-select that the select's
	 * onchange handler receives.
	 */
	public static StringBuffer getHTMLSelectForConditionNavigationMapperOperator(){
		String conditionNavigationMapperOperator="";
		return BusinessRulesEditorGridUtils.getHTMLSelectForNavigation("businessRuleConditionNavigationMapperOperator", "businessRuleConditionNavigationMapperInputColumn", "businessRuleConditionNavigationMapperSelectColumn", conditionNavigationMapperOperator);
	}
	
	/**
	 * Writes the placeholder and four comparison operators. Whichever option equals operator
	 * without regard to case is preselected; an empty or unknown operator preselects none.
	 */
	public static StringBuffer getHTMLSelectForInclusiveFilter(String selectName , String operator){
		StringBuffer res = new StringBuffer("");
		res.append("<select ").append("name='").append(selectName).append("' id='").append(selectName).append("' >\n");
    	res.append(getHTMLOptionOfSelect("select an operator...", ""));
    	res.append(getHTMLOptionOfSelect("equals", operator));
    	res.append(getHTMLOptionOfSelect("not equals", operator));
    	res.append(getHTMLOptionOfSelect("like", operator));
    	res.append(getHTMLOptionOfSelect("not like", operator));
		res.append("</select>\n");
		return res;
	}
	
	/**
	 * Like getHTMLSelectForInclusiveFilter, but it offers the set operators "in" and "not in"
	 * instead of equals. Its onchange handler passes selectName, inputId and selectId as
	 * single-quoted literals to the page function navigationOperatorChange, so those ids must not
	 * contain apostrophes or double quotes.
	 */
	public static StringBuffer getHTMLSelectForNavigation(String selectName,String inputId,String selectId, String operator){
		StringBuffer res = new StringBuffer("");
		res.append("<select ").append("name='").append(selectName).append("' id='").append(selectName).append("' ");
		res.append("onchange=\"javascript:navigationOperatorChange('").append(selectName).append("','").append(inputId).append("','").append(selectId).append("');\" >\n");
		res.append(getHTMLOptionOfSelect("select an operator...", ""));
    	res.append(getHTMLOptionOfSelect("in", operator));
    	res.append(getHTMLOptionOfSelect("not in", operator));
    	res.append(getHTMLOptionOfSelect("like", operator));
    	res.append(getHTMLOptionOfSelect("not like", operator));
		res.append("</select>\n");
		return res;
	}
	
	/**
	 * Reference-grid counterpart of the condition inclusive filter select, again with no
	 * preselected operator.
	 */
	public static StringBuffer getHTMLSelectForReferenceInclusiveFilterOperator(){
		String referenceInclusiveFilterColumnOperator="";
		return BusinessRulesEditorGridUtils.getHTMLSelectForInclusiveFilter("businessRuleReferenceInclusiveFilterOperator", referenceInclusiveFilterColumnOperator);
	}
	
	/**
	 * Reference-grid counterpart of the condition navigation select, wired to the reference mapper
	 * input and multi-select ids.
	 */
	public static StringBuffer getHTMLSelectForReferenceNavigationMapperOperator(){
		String referenceNavigationMapperOperator="";
		return BusinessRulesEditorGridUtils.getHTMLSelectForNavigation("businessRuleReferenceNavigationMapperOperator", "businessRuleReferenceNavigationMapperInputColumn", "businessRuleReferenceNavigationMapperSelectColumn", referenceNavigationMapperOperator);
	}
	
	/**
	 * Writes a multiple-choice select that starts with a single "N/A" option, hidden by an inline
	 * style when isVisible is false.
	 */
	public static StringBuffer getHTMLSelectMultipleOptions(String selectName, boolean isVisible){
		StringBuffer res = new StringBuffer("");
		res.append("<select ").append("name='").append(selectName).append("' id='").append(selectName).append("' ");
		if(!isVisible){
			res.append(" style='display: none;' ");
		}
		res.append( " multiple='true' >\n ")
			.append("<option value='").append("N/A").append("'>").append("N/A").append("</option>\n")
			.append("</select>\n");
		return res;
	}
	
	public static StringBuffer getHTMLSelectMultipleOptionsForConditionNavigationMapper(){return null;}
	
	/**
	 * Keeps the multi-select visible unless a mapper column exists and the operator is neither
	 * "in" nor "not in". Examples: no column gives visible; column with "like" gives hidden;
	 * column with "IN" gives visible. The operator must be non-null when the column flag is true.
	 */
	public static StringBuffer getHTMLSelectMultipleOptionsForNavigationMapper(String selectName, boolean hasNavigationMapperColumn, String navigationMapperOperator){
		boolean isVisible = true;
		if(hasNavigationMapperColumn 
				&& !navigationMapperOperator.equalsIgnoreCase("in")
				&& !navigationMapperOperator.equalsIgnoreCase("not in")){
			isVisible = false;
		}
		return BusinessRulesEditorGridUtils.getHTMLSelectMultipleOptions(selectName,isVisible);
	}
	
	public static StringBuffer getHTMLSelectMultipleOptionsForReferenceNavigationMapper(){return null;}
	
	/**
	 * Writes an initially hidden loading indicator. Its image path is relative to the page that
	 * includes it.
	 */
	public static StringBuffer getHTMLSpanIndicatorLoading(String id){
		StringBuffer res = new StringBuffer("");
    	res.append("<span id='").append(id).append("' style='display: none;color: rgb(236,118,0);margin: 0px 5px;'>").append("<img src='").append("images/ajax-loader.gif").append("' />&nbsp;<b>Loading...</b></span>\n");
    	return res;
	}
	
	/**
	 * Appends the current datarow object as the last row of the grid with id newRowId. It relies
	 * on datarow being declared earlier in the same script, as the *NewRowJavaScript methods and
	 * getJavascriptForGridsFirstTimeLoading do.
	 */
	public static StringBuffer getJavascriptAddNewRow(String gridId, int newRowId){
		StringBuffer res = new StringBuffer("");
		res.append("jQuery('#").append(gridId).append("').addRowData(").append(newRowId).append(",datarow,'last','');\n");
		return res;
	}
	
	
	/**
	 * Emits a chained .navButtonAdd call for the pager whose element id is tableIdentifier plus
	 * "Pager". The handler name is written unquoted, so it must be a JavaScript function in scope.
	 * The fragment starts with a dot, so it must follow getJavaScriptPagerHeaderForGrid or another
	 * button call.
	 */
	public static StringBuffer getJavaScriptButtonPagerForGrid(String tableIdentifier, String buttonIcon, String onClickButtonFunctionName, String title){
		StringBuffer res = new StringBuffer("");
		res.append(".navButtonAdd('#").append(tableIdentifier).append("Pager',\n	{ \n")
		   .append("\t   \tcaption: '',\n")
		   .append("\t\tbuttonicon: '").append(buttonIcon).append("',\n")
		   .append("\t\tonClickButton: ").append(onClickButtonFunctionName).append(",\n")
		   .append("\t\ttitle: '").append(title).append("'\n")
		   .append("\t})");
		return res;
	}
	
	
	
	/**
	 * Opens a script tag and a ready handler and declares datarow, leaving both open so the caller
	 * can append row statements and close them.
	 */
	public static StringBuffer getJavascriptForGridsFirstTimeLoading(){
		StringBuffer res = new StringBuffer("");
		res.append("<script type='text/javascript'>\n");
		res.append("jQuery().ready(function (){\n");
		res.append("var datarow;\n");
		return res;
	}
	
	/**
	 * Header plus five assignment-grid buttons. The semicolon ends the navGrid chain, and the
	 * final line closes the ready handler and script tag that the header opened.
	 */
	public static StringBuffer getJavaScriptPagerForAssignmentGrid(){
		StringBuffer res = new StringBuffer("");
		String tableIdentifier = "assignmentColumnsTable";
		res.append(getJavaScriptPagerHeaderForGrid("assignmentColumnsTable"))
		.append(getJavaScriptButtonPagerForGrid("assignmentColumnsTable", "ui-icon-arrowthickstop-1-s","addAssignmentRowAbove", "Add a new row above the selected row"))
	    .append(getJavaScriptButtonPagerForGrid("assignmentColumnsTable", "ui-icon-arrowthickstop-1-n","addAssignmentRowUnder", "Add a new row under the selected row"))
	    .append(getJavaScriptButtonPagerForGrid("assignmentColumnsTable", "ui-icon-trash","deleteAssignmentSelectedRow", "Delete the selected row"))
	    .append(getJavaScriptButtonPagerForGrid("assignmentColumnsTable", "ui-icon-arrowthick-1-ne","showAllAssignmentColumns", "Show all the values/ From columns"))
	    .append(getJavaScriptButtonPagerForGrid("assignmentColumnsTable", "ui-icon-arrowthick-1-sw","hideAllAssignmentColumns", "Hide all unused columns"))
	    .append(";\n")
	    .append("});\n</script>\n");
		return res;
	}
	
	/**
	 * Same pattern with eight buttons for the business rules grid.
	 */
	public static StringBuffer getJavaScriptPagerForBusinessRulesGrid(){
		StringBuffer res= new StringBuffer("");
		String tableIdentifier = "businessRulesGrid";
		res.append(getJavaScriptPagerHeaderForGrid("businessRulesGrid"))
		.append(getJavaScriptButtonPagerForGrid("businessRulesGrid", "ui-icon-refresh","reloadBusinessRulesGrid", "Refresh"))
		.append(getJavaScriptButtonPagerForGrid("businessRulesGrid", "ui-icon-plus","addNewBusinessRule", "Add a new rule"))
		.append(getJavaScriptButtonPagerForGrid("businessRulesGrid", "ui-icon-trash","deleteSelectedBusinessRules", "Delete selected rows"))
		.append(getJavaScriptButtonPagerForGrid("businessRulesGrid", "ui-icon-close","deleteAllBusinessRules", "Delete All"))
		.append(getJavaScriptButtonPagerForGrid("businessRulesGrid", "ui-icon-folder-open","importBusinessRulesFromExcel", "Import"))
		.append(getJavaScriptButtonPagerForGrid("businessRulesGrid", "ui-icon-extlink","exportBusinessRulesToExcel", "Export"))
		.append(getJavaScriptButtonPagerForGrid("businessRulesGrid", "ui-icon-cancel","clearFilters", "Clear filters"))
		.append(getJavaScriptButtonPagerForGrid("businessRulesGrid", "ui-icon-arrowrefresh-1-s","reloadBusinessRulesWithNoSetName", "Load all business rules with no set name"))
	    .append(";\n")
	    .append("});\n</script>\n");
		return res;
	}
	
	/**
	 * Same pattern with three buttons for the rules set grid.
	 */
	public static StringBuffer getJavaScriptPagerForBusinessRulesSetGrid(){
		StringBuffer res= new StringBuffer("");
		String tableIdentifier = "businessRulesSetGrid";
		res.append(getJavaScriptPagerHeaderForGrid("businessRulesSetGrid"))
		.append(getJavaScriptButtonPagerForGrid("businessRulesSetGrid", "ui-icon-refresh","reloadBusinessRulesSetGrid", "Refresh"))
		.append(getJavaScriptButtonPagerForGrid("businessRulesSetGrid", "ui-icon-plus","addNewBusinessRulesSet", "Add a new set"))
		.append(getJavaScriptButtonPagerForGrid("businessRulesSetGrid", "ui-icon-trash","deleteSelectedBusinessRulesSet", "Delete selected set"))
	    .append(";\n")
	    .append("});\n</script>\n");
		return res;
	}
	
	/**
	 * Same pattern with five buttons for the condition grid.
	 */
	public static StringBuffer getJavaScriptPagerForConditionGrid(){
		StringBuffer res = new StringBuffer("");
		String tableIdentifier = "conditionColumnsTable";
	    res.append(getJavaScriptPagerHeaderForGrid("conditionColumnsTable"))
	    .append(getJavaScriptButtonPagerForGrid("conditionColumnsTable", "ui-icon-arrowthickstop-1-s","addConditionRowAbove", "Add a new row above the selected row"))
	    .append(getJavaScriptButtonPagerForGrid("conditionColumnsTable", "ui-icon-arrowthickstop-1-n","addConditionRowUnder", "Add a new row under the selected row"))
	    .append(getJavaScriptButtonPagerForGrid("conditionColumnsTable", "ui-icon-trash","deleteConditionSelectedRow", "Delete the selected row"))
	    .append(getJavaScriptButtonPagerForGrid("conditionColumnsTable", "ui-icon-arrowthick-1-ne","showAllConditionColumns", "Show all the values/ From columns"))
	    .append(getJavaScriptButtonPagerForGrid("conditionColumnsTable", "ui-icon-arrowthick-1-sw","hideAllConditionColumns", "Hide all unused columns"))
	    .append(";\n")
	    .append("});\n</script>\n");
		return res;
	}
	
	/**
	 * Same pattern with five buttons for the reference grid.
	 */
	public static StringBuffer getJavaScriptPagerForReferenceGrid(){
		StringBuffer res = new StringBuffer("");
		String tableIdentifier = "referenceColumnsTable";
	    res.append(getJavaScriptPagerHeaderForGrid("referenceColumnsTable"))
	    .append(getJavaScriptButtonPagerForGrid("referenceColumnsTable", "ui-icon-arrowthickstop-1-s","addReferenceRowAbove", "Add a new row above the selected row"))
	    .append(getJavaScriptButtonPagerForGrid("referenceColumnsTable", "ui-icon-arrowthickstop-1-n","addReferenceRowUnder", "Add a new row under the selected row"))
	    .append(getJavaScriptButtonPagerForGrid("referenceColumnsTable", "ui-icon-trash","deleteReferenceSelectedRow", "Delete the selected row"))
	    .append(getJavaScriptButtonPagerForGrid("referenceColumnsTable", "ui-icon-arrowthick-1-ne","showAllReferenceColumns", "Show all the values/ From columns"))
	    .append(getJavaScriptButtonPagerForGrid("referenceColumnsTable", "ui-icon-arrowthick-1-sw","hideAllReferenceColumns", "Hide all unused columns"))
	    .append(";\n")
	    .append("});\n</script>\n");
		return res;
	}
	
	/**
	 * Same pattern with only the show and hide column buttons for the reference target column
	 * grid.
	 */
	public static StringBuffer getJavaScriptPagerForReferenceTargetColumnGrid(){
		StringBuffer res = new StringBuffer("");
		String tableIdentifier = "referenceTargetColumnTable";
	    res.append(getJavaScriptPagerHeaderForGrid("referenceTargetColumnTable"))
	    .append(getJavaScriptButtonPagerForGrid("referenceTargetColumnTable", "ui-icon-arrowthick-1-ne","showAllReferenceTargetColumnColumns", "Show all the values/ From columns"))
	    .append(getJavaScriptButtonPagerForGrid("referenceTargetColumnTable", "ui-icon-arrowthick-1-sw","hideAllReferenceTargetColumnColumns", "Hide all unused columns"))
	    .append(";\n")
	    .append("});\n</script>\n");
		return res;
	}
	
	
	
	/**
	 * Opens a script tag and a ready handler and calls navGrid on the table with every built-in
	 * pager button turned off, so only added buttons appear. It writes no semicolon, so the
	 * statement stays open for .navButtonAdd calls to chain onto it.
	 */
	public static StringBuffer getJavaScriptPagerHeaderForGrid(String tableIdentifier){
		StringBuffer res = new StringBuffer("");
		res.append("<script type='text/javascript'>\n")
    	   .append("jQuery().ready(function (){ \n")
    	   .append("jQuery('#").append(tableIdentifier).append("').navGrid('#").append(tableIdentifier).append("Pager',{add:  false,del:false,edit:false,refresh:false,search:false})");
		return res;
	}
	
	public static StringBuffer getLoadedRowJavaScriptByPrefixes(){
		StringBuffer res = new StringBuffer("");
		return res;
	}
	
		
	/**
	 * For j from 0 to columnsCount-1, writes prefix1+(j+1) as an empty string and prefix2+(j+1) as
	 * the placeholder, with commas between pairs and none at either end. Example: prefixes "a" and
	 * "b" with count 2 give "a1: '',b1: 'select a column...',a2: '',b2: 'select a column...'"; a
	 * count of 0 gives an empty buffer.
	 */
	public static StringBuffer getNewRowJavaScriptByPrefixes(String prefix1, String prefix2, int columnsCount){
		StringBuffer res = new StringBuffer("");
		for(int j=0;j<columnsCount;j++){
			String columnIdFromText = prefix1 + (j+1);
			String columnIdFromColumn = prefix2 + (j+1);
			if(j!=0){
				res.append(",");
			}
			res.append(columnIdFromText).append(": '',").append(columnIdFromColumn).append(": '").append("select a column...").append("'");
		}
		return res;
	}
	
	/**
	 * Emits datarow for the reference grid in the same layout as the condition grid: ten from
	 * pairs, an "equals" operator, then ten value pairs.
	 */
	public static StringBuffer getReferenceGridNewRowJavaScript(){
		StringBuffer res = new StringBuffer("");
     	res.append("var datarow = {\n");
     	res.append((BusinessRulesEditorGridUtils.getNewRowJavaScriptByPrefixes("referenceColumnFromText", "referenceColumnFromColumn",10)));
     	res.append(",").append("referenceColumnOperator").append(": '").append("equals").append("',");
     	res.append((BusinessRulesEditorGridUtils.getNewRowJavaScriptByPrefixes("referenceValueFromText", "referenceValueFromColumn",10)));
     	res.append("};\n");
    	return res;
	}
	
	/**
	 * Gives the rounded-up number of pages for recordCount. Examples: 25 records at 10 per page
	 * gives 25/10 = 2 with remainder 5, so 3; 20 gives 2; 7 gives 1 through the early branch; 0 or
	 * fewer records gives 0.
	 */
	public static int getTotalPages(int recordCount, int numberOfRecordsPerPage){
		int totalPages = 0;
        if(recordCount>0){
        	if(recordCount<numberOfRecordsPerPage){
        		totalPages = 1;
        	}else{
        		int pagesCount = recordCount/numberOfRecordsPerPage;
        		int pagesCountRemainder = recordCount%numberOfRecordsPerPage;
        		totalPages = pagesCount;
        		if(pagesCountRemainder!=0){
        			totalPages = totalPages+1;
        		}
        	}
        }
        return totalPages;
	}
	
	/**
	 * Closes the rows element opened by getXMLRowsHeader.
	 */
	public static StringBuffer getXMLRowsFooter(){
		StringBuffer responseContent = new StringBuffer("");
		responseContent.append("</rows>\n");
		return responseContent;
	}
	
	/**
	 * Each array holds columnsCount data values at indexes 0 to columnsCount-1 and the row id at
	 * index columnsCount, so it needs at least columnsCount+1 entries. Each row starts with a
	 * literal "edit" cell before the escaped data cells. A null list gives an empty buffer; the
	 * row id is written unescaped.
	 */
	public static StringBuffer getXMLRowsForBusinessRulesGrid(List<String[]> data, int columnsCount){
		StringBuffer responseContent = new StringBuffer("");
		if(data==null){
			return responseContent;
		}
		for (Iterator<String[]> iterator = data.iterator(); iterator.hasNext();) {
			String[] row = iterator.next();
			String rowId = row[columnsCount];
			responseContent.append("<row id='").append(rowId).append("'>\n");
			responseContent.append("<cell>").append("edit").append("</cell>");
	        responseContent.append(getXMLRowsForColumns(row, columnsCount));
	        responseContent.append("</row>\n");
		}
		
		
		return responseContent;
	}
	
	/**
	 * Writes tree-grid rows. The row id is parentId, a dash and the row id, or just "-" and the
	 * row id when parentId is null. After the id cell and the data cells come the id again, the
	 * level nodeLevel+1, parentId (the text "null" when absent), a leaf flag, and "false". The
	 * leaf flag is true only when the entry at columnsCount+1 is "0", so arrays need
	 * columnsCount+2 entries. Example: ["A","B","7","0"], count 2, level 0, parent "3" gives id
	 * "3-7" and cells 7,A,B,7,1,3,true,false.
	 */
	public static StringBuffer getXMLRowsForBusinessRulesSetGrid(List<String[]> data, int columnsCount, int nodeLevel, String parentId){
		StringBuffer responseContent = new StringBuffer("");
		if(data==null){
			return responseContent;
		}
		for (Iterator<String[]> iterator = data.iterator(); iterator.hasNext();) {
			String[] row = iterator.next();
			String rowId = row[columnsCount];
			responseContent.append("<row id='");
			if(parentId!=null){
				responseContent.append(parentId);
			}
			responseContent.append("-").append(rowId).append("'>\n");
			responseContent.append("<cell>").append(rowId).append("</cell>");
	        responseContent.append(getXMLRowsForColumns(row, columnsCount));
	        responseContent.append("<cell>").append(rowId).append("</cell>");
	        responseContent.append("<cell>").append(nodeLevel+1).append("</cell>");
	        responseContent.append("<cell>").append(parentId).append("</cell>");
	        String isLeafTemp = row[columnsCount+1];
	        boolean isLeaf = false;
	        if(isLeafTemp!=null && isLeafTemp.equals("0")){
	        	isLeaf = true;
	        }
	        responseContent.append("<cell>").append(isLeaf).append("</cell>");
	        responseContent.append("<cell>").append("false").append("</cell>");
	        responseContent.append("</row>\n");
		}
		
		
		return responseContent;
	}
	
	/**
	 * XML-escapes the first columnsCount values, each into its own cell. escapeXml returns null
	 * for null, so a null value is appended as "null".
	 */
	public static StringBuffer getXMLRowsForColumns(String[] row, int columnsCount){
		StringBuffer responseContent = new StringBuffer("");
		for(int i=0;i<columnsCount;i++){
	        String value = row[i];
	        value = StringEscapeUtils.escapeXml(value);
	        responseContent.append("<cell>").append(value).append("</cell>");
		}
		return responseContent;
	}	
	
	/**
	 * Starts the XML response with page, total and record counts. Row fragments and
	 * getXMLRowsFooter must follow to complete the document.
	 */
	public static StringBuffer getXMLRowsHeader(int selectedPageNumber, int totalPages, int recordCount){
		StringBuffer responseContent = new StringBuffer("");
		responseContent.append("<?xml version='1.0' encoding='utf-8'?>\n").append("<rows>\n")
                       .append("<page>").append(selectedPageNumber).append("</page>")
                       .append("<total>").append(totalPages).append("</total>")
                       .append("<records>").append(recordCount).append("</records>\n");
		return responseContent;
	}
	
	/**
	 * Prints the exception message in a red div, escaped. A failure while writing is caught and
	 * its stack trace printed, so the page goes on rendering instead of throwing. A null message
	 * prints as "null".
	 */
	public static void printExceptionToPage(JspWriter out, Exception e){
    	try{
    		StringBuffer res = new StringBuffer("");
    		res.append("<div style='color: red;font-weight:900;padding-bottom: 10px;height: 10px;'>").append(escapeHtmlValue(e.getMessage())).append("</div>");
    		out.println(res);
    	}catch(Exception ex){
    		ex.printStackTrace();
    	}
    }
	
	/**
	 * Doubles backslashes first and then escapes apostrophes. If the steps were reversed, the
	 * backslash added before each quote would itself be doubled and the quote left bare. Example:
	 * a'b\c becomes a\'b\\c. A null value throws.
	 */
	public static String escapeJavascriptCharacters(String value){
		String temp = value.replaceAll("\\\\", "\\\\\\\\");
		temp = temp.replaceAll("'","\\\\'");
		return temp;
	}
	
	/**
	 * Builds a formFieldStatus element whose status is "valid" or "error", with the message as its
	 * body. The field name and message are written unescaped.
	 */
	public static StringBuffer getHTMLDataForValidation(String fieldName,String fieldMsg,boolean isSuccess){
		StringBuffer responseContent = new StringBuffer("");
		responseContent.append("<formFieldStatus fieldName='");
		responseContent.append(fieldName);
		responseContent.append("' ");
		responseContent.append("fieldStatus='");
		String fieldStatus = "";
		if(isSuccess){
			fieldStatus = "valid";
		}else{
			fieldStatus = "error";
		}
		responseContent.append(fieldStatus);
		responseContent.append("' >");
		responseContent.append(fieldMsg);
		responseContent.append("</formFieldStatus>");	
		return responseContent;
	}
	
	/**
	 * A missing or whitespace-only parameter gives an error status with a fixed message; any other
	 * value gives valid with an empty message.
	 */
	public static StringBuffer getHTMLDataForValidationEmptyValue(String fieldName, HttpServletRequest request){
		String fieldMsg = "";
		boolean isSuccess = true;
		String fieldValue = request.getParameter(fieldName);
		if(fieldValue==null || fieldValue.trim().equals("")){
			fieldMsg = "A value must be entered.";
			isSuccess = false;
		}
    	return getHTMLDataForValidation(fieldName,fieldMsg,isSuccess);
	}
	
	/**
	 * Reads the stream as UTF-8 line by line and appends "\n" after each line. CRLF therefore
	 * becomes LF, and non-empty text always ends with a newline. Both stream and reader are closed
	 * in finally, even when reading fails. A null or empty stream gives "".
	 */
	public static String convertStreamToString(InputStream is) throws IOException {
		if (is != null) {
			StringBuilder sb = new StringBuilder();
			BufferedReader reader = null;
			try {
				reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
				String line;
				while ((line = reader.readLine()) != null) {
					sb.append(line).append("\n");
				}
			} finally {
				IOUtils.closeQuietly(is);
				IOUtils.closeQuietly(reader);
			}
			return sb.toString();
		} else {
			return "";
		}
	}
	
	/**
	 * Drops the first and last characters, so "'abc'" becomes "abc". The value must have at least
	 * two characters; shorter values throw from substring.
	 */
	public static String removeLeadingAndTrailingFirstCharacter(String value){
		return value.substring((0), (value.length()-1)).substring(1);
	}
	
	/**
	 * Looks up the ParameterService bean on every call and returns eight configured column names
	 * in a fixed order: set name, action, name, sequence, rule status, assignment table, where
	 * table and reference table.
	 */
	public static List<String> getInventoryColumnsListForBusinessRulesGrid(){
    	List<String> columns = new ArrayList<String>();
    	ParameterService.ParameterValueMap parameterValueMap=SpringUtil.getBean(ParameterService.class).getParameterValueMap();
    	columns.add(parameterValueMap.get(ParameterService.Parameter.TABLE_BR$COLUMN_SET_NAME));
    	columns.add(parameterValueMap.get(ParameterService.Parameter.TABLE_BR$COLUMN_ACTION));
    	columns.add(parameterValueMap.get(ParameterService.Parameter.TABLE_BR$COLUMN_NAME));
    	columns.add(parameterValueMap.get(ParameterService.Parameter.TABLE_BR$COLUMN_SEQUENCE));
    	columns.add(parameterValueMap.get(ParameterService.Parameter.TABLE_BR$COLUMN_RULE_STATUS));
    	columns.add(parameterValueMap.get(ParameterService.Parameter.TABLE_BR$COLUMN_ASSIGNMENT_TABLE_NAME));
    	columns.add(parameterValueMap.get(ParameterService.Parameter.TABLE_BR$COLUMN_WHERE_TABLE_NAME));
    	columns.add(parameterValueMap.get(ParameterService.Parameter.TABLE_BR$COLUMN_REFERENCE_TABLE_NAME));
    	return columns;    	
	}
	
}
