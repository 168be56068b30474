/*
 * Builds HTML list markup for autocomplete suggestions from the distinct column values in a
 * project's data. The public methods call the private fetch method. That method temporarily
 * switches CurrentProjectContextHolder to the given project, asks DataService for values matching
 * a substring criteria, and switches back in a finally block. getHTMLDataList then renders the
 * results and escapes each value. The public methods print any failure and return an empty
 * <ul></ul> instead of throwing.
 */
package com.pritetec.configurator.knowledge.bre;

import com.pritetec.configurator.dao.InventoryDao;
import com.pritetec.configurator.domain.DataColumn;
import com.pritetec.configurator.domain.Project;
import com.pritetec.configurator.knowledge.reports.TableNodeUtils;
import com.pritetec.configurator.service.DataService;
import com.pritetec.configurator.service.ParameterService;
import com.pritetec.configurator.utility.CurrentProjectContextHolder;
import com.pritetec.configurator.utility.SpringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

public class BusinessRulesEditorUtils
{
	
	/**
	 * Returns one li per value, in the order DataService returned them, cut to maxDistinctValues;
	 * if anything throws, res is still the empty initial buffer, so the result is exactly
	 * <ul></ul>.
	 */
	public static StringBuffer getHTMLDataForTableColumnMatchingCriteria(Project project,String tableName,String columnNameToQuery,
			String columnNameToQueryCriteria,Map <String,String> additionalColumnNamesWithCriteriasMap, int maxDistinctValues){
		StringBuffer res = new StringBuffer("");
		try{

			List <String> list = getDataForTableColumnMatchingCriteria(project,tableName,columnNameToQuery,columnNameToQueryCriteria,additionalColumnNamesWithCriteriasMap,maxDistinctValues);
			res=  getHTMLDataList(list.iterator());
			return res;
		} catch (Exception e){
			e.printStackTrace();
			res.append("<ul></ul>");
			return res;
		}
	}
	

	
	
	private static List<String> getDataForTableColumnMatchingCriteria(Project project,String tableName,String columnNameToQuery,
			String columnNameToQueryCriteria,Map <String,String> additionalColumnNamesWithCriteriasMap, int maxDistinctValues)
	{
		List<String> list = new ArrayList<String>();
		// The current project is saved before the switch so the finally block can restore it
		// whether the query succeeds, fails or returns early.
		Project currentProject = CurrentProjectContextHolder.getProject();
		try
		{
			try{
				CurrentProjectContextHolder.setState(project.getId().intValue());
				Integer tableId = SpringUtil.getBean(InventoryDao.class).getInventoryId(tableName, false);
				String criteria = "";
				if (columnNameToQueryCriteria !=null){
					// A criteria of abc becomes %abc%, a contains pattern; a null criteria stays
					// the empty string.
					criteria = "%"+columnNameToQueryCriteria+"%";
				}
				// The name inclusive Filter, compared ignoring case, bypasses the column map and
				// queries the fixed inclusive_filter column.
				if (columnNameToQuery!=null && columnNameToQuery.equalsIgnoreCase("inclusive Filter")){
					list = SpringUtil.getBean(DataService.class).getDistinctValues(tableId, "inclusive_filter", criteria, -1); 
				}
				else
				{
					// An unknown table yields an empty list, and the finally block still restores
					// the project.
					if(tableId==null)
						return list;
					
					Map<String,DataColumn> inventoryColumnNameToDataColumnMap = TableNodeUtils.getColumnNameToDataColumnMap(tableId,true) ;
					DataColumn dataColumnToQuery = inventoryColumnNameToDataColumnMap.get(columnNameToQuery);

					Map <DataColumn,String> additionalDataColumnsWithCriteriasMap = new HashMap<DataColumn,String>();
					if(additionalColumnNamesWithCriteriasMap!=null){
						for (String columnName:additionalColumnNamesWithCriteriasMap.keySet()){
							DataColumn dataColumn = inventoryColumnNameToDataColumnMap.get(columnName);
							String criteriaAdditionalColumns = additionalColumnNamesWithCriteriasMap.get(columnName);
							// Additional criteria get the same %...% wrapping, and a null criteria
							// is stored as null in the map.
							if(criteriaAdditionalColumns!=null){
								criteriaAdditionalColumns = "%"+criteriaAdditionalColumns+"%";
							}
							additionalDataColumnsWithCriteriasMap.put(dataColumn, criteriaAdditionalColumns);
						}
					}
					list = SpringUtil.getBean(DataService.class).getDistinctValues(tableId.intValue(), dataColumnToQuery, criteria, 
							additionalDataColumnsWithCriteriasMap, -1); 
				}
			} catch (Exception e){
				// Query errors are printed and swallowed, leaving list empty or as last assigned.
				e.printStackTrace();					
			}
		} finally
		{
			CurrentProjectContextHolder.setState(currentProject.getId().intValue());
		}
		// Truncation runs after the context is restored, and -1 turns it off; a limit of 5 with 8
		// values keeps the first 5, while any other negative limit makes subList throw.
		if(maxDistinctValues != -1 && list.size() > maxDistinctValues)
		{
			list = list.subList(0,maxDistinctValues);
		}
		return list;
	}

	public static StringBuffer getHTMLDataForBusinessRulesSetNamesMatchingCriteria(Project project,String autoCompleteValue,int maxDistinctValues){
		ParameterService.ParameterValueMap parameterValueMap = SpringUtil.getBean(ParameterService.class).getParameterValueMap();

		StringBuffer res = new StringBuffer("");
		try{
			// Each lookup is capped separately, so the merged result can hold up to twice
			// maxDistinctValues; with a limit of 10, 10 names from each lookup and 3 shared, the
			// result has 17.
			List <String> parentSetNames = getDataForTableColumnMatchingCriteria(project,parameterValueMap.get(ParameterService.Parameter.TABLE_BR_SET),
					parameterValueMap.get(ParameterService.Parameter.TABLE_BR_SET$COLUMN_PARENT_SET_NAME),autoCompleteValue,null,maxDistinctValues);

			List <String> setNames = getDataForTableColumnMatchingCriteria(project,parameterValueMap.get(ParameterService.Parameter.TABLE_BR),
					parameterValueMap.get(ParameterService.Parameter.TABLE_BR$COLUMN_SET_NAME),autoCompleteValue,null,maxDistinctValues);
			parentSetNames.addAll(setNames);
			// The TreeSet removes duplicates and sorts by String natural order, which is
			// case-sensitive, so Zeta comes before alpha.
			SortedSet <String> set = new TreeSet <String>(parentSetNames);
			res = getHTMLDataList(set.iterator());
			return res;
		} catch (Exception e){
			e.printStackTrace();
			res.append("<ul></ul>");
			return res;
		}		
	}

	private static StringBuffer getHTMLDataList(Iterator <String> iterator)
	{
		StringBuffer res = new StringBuffer("");
		res.append("<ul>");
		// An empty iterator still yields <ul></ul>; a null element is escaped to null, which
		// StringBuffer appends as the text null.
		while (iterator.hasNext())
		{
			res.append("<li>");
			res.append(escapeHtml(iterator.next()));
			res.append("</li>");
		}	
		res.append("</ul>");		
		return res;
	}

	// values come from project data, so they are escaped before being placed in the markup
	private static String escapeHtml(String value)
	{
		if (value == null)
			return null;
		// Five characters are replaced; for example, Tom's <b> becomes Tom&#39;s &lt;b&gt;.
		StringBuilder escaped = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++)
		{
			char c = value.charAt(i);
			switch (c)
			{
				case '&': escaped.append("&amp;"); break;
				case '<': escaped.append("&lt;"); break;
				case '>': escaped.append("&gt;"); break;
				case '"': escaped.append("&quot;"); break;
				case '\'': escaped.append("&#39;"); break;
				default: escaped.append(c);
			}
		}
		return escaped.toString();
	}
}
