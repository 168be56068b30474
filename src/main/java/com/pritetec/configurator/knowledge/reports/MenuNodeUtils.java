/*
 * Gives two static helpers for building reports. One reads the rows of a column-filtering template
 * and groups active column names by lowercased table name. The other loads the root menu node and
 * then builds the menu tree under it through MiscDao.
 */
package com.pritetec.configurator.knowledge.reports;

import com.pritetec.configurator.dao.MiscDao;
import com.pritetec.configurator.domain.DataColumn;
import com.pritetec.configurator.domain.DataRow;
import com.pritetec.configurator.service.DataService;
import com.pritetec.configurator.service.InventoryService;
import com.pritetec.configurator.utility.SpringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MenuNodeUtils {

	/**
	 * Any exception is printed, and the map built so far is returned, so callers never get null.
	 */
	public static Map<String, List<String>> getTablesColumnsFiltering(String templateName, String tableNameQuery){
		Map<String, List<String>> res = new HashMap<String, List<String>>();
		try {
			
			Integer tableId=SpringUtil.getBean(InventoryService.class).getInventoryId(tableNameQuery);
			// A table name with no inventory id gives an empty map.
			if (tableId==null) {
				return res;
			}
		
			Map<String,Integer> columnsSeqMap=SpringUtil.getBean(InventoryService.class).getColumnNameToSequenceMap(tableNameQuery);
			
			List<DataColumn> onlyRetrieveTheseDataColumns=new ArrayList<DataColumn>();
			// Columns are looked up by these header names. The order they are added in sets value
			// indexes 0, 1 and 2, which are read below.
			Integer colSeq=columnsSeqMap.get("Table name");
			onlyRetrieveTheseDataColumns.add(new DataColumn(tableId,colSeq));
			colSeq=columnsSeqMap.get("Column name");
			onlyRetrieveTheseDataColumns.add(new DataColumn(tableId,colSeq));
			colSeq=columnsSeqMap.get("active");
			onlyRetrieveTheseDataColumns.add(new DataColumn(tableId,colSeq));
			List<DataRow> data=SpringUtil.getBean(DataService.class).getData(tableNameQuery, templateName,
					null, onlyRetrieveTheseDataColumns, null);
			
			for(int i=0;i<data.size();i++) {
				DataRow row=data.get(i);
				String tableName=row.getValue(0);
				String columnName=row.getValue(1);
				String active=row.getValue(2);
				// For example, the row " Orders ", " Amount ", "ON" adds "amount" under the key
				// "orders". Rows with a blank name or with active not equal to "on" (ignoring
				// case) are skipped. Repeated columns are added again.
				if ( (tableName!=null) && (!(tableName.trim()).equalsIgnoreCase("")) &&
						(columnName!=null) && (!(columnName.trim()).equalsIgnoreCase("")) &&
						(active!=null) && (active.equalsIgnoreCase("on")) ) {
					tableName=tableName.trim().toLowerCase();
					columnName=columnName.trim().toLowerCase();
					List<String> list=res.get(tableName);
					if (list==null) {
						list=new ArrayList<String>();
					}
					list.add(columnName);
					res.put(tableName,list);
				}
			}
			return res;
		} catch (Exception e) {
			e.printStackTrace();
			return res;
		}
	}

	/**
	 * The root node is fetched first, and what getMenuTree builds from it is returned.
	 */
	public static MenuNode loadMenusTree(String rootMenuId,String rootMenuPrompt,
			Map<Integer, List<TableNode>> functionIdsToTablesMap, ReportGenerationEngine reportGenerationEngine) {
		MiscDao miscDao=SpringUtil.getBean(MiscDao.class);
		MenuNode rootMenuNode = miscDao.getMenuNode(rootMenuId,rootMenuPrompt, reportGenerationEngine);
		MenuNode res = miscDao.getMenuTree(functionIdsToTablesMap,rootMenuNode,reportGenerationEngine);
		return res;
	}	
	
}
