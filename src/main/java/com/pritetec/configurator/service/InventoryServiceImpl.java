/*
 * Serves inventories (tables) and their columns to callers, mostly by forwarding to the injected
 * InventoryDao. A few methods add logic on top of the DAO results. They resolve navigation names
 * to ids through NavigationService, build case-insensitive column maps, flatten
 * inventory-to-navigation sets into sorted pairs, and persist inventories one by one with
 * per-inventory error logging. Both collaborators arrive through setters and are used without null
 * checks, so they must be set before any method that needs them. The report method turns every
 * inventory's data-entry fields into rows of an Excel workbook.
 */
package com.pritetec.configurator.service;

import com.bea.core.repackaged.springframework.util.Assert;
import com.pritetec.configurator.InventoryFactory;
import com.pritetec.configurator.dao.InventoryDao;
import com.pritetec.configurator.domain.DataColumn;
import com.pritetec.configurator.domain.DataRow;
import com.pritetec.configurator.domain.IdAndName;
import com.pritetec.configurator.domain.IdAndNameUtils;
import com.pritetec.configurator.domain.Inventory;
import com.pritetec.configurator.domain.Navigation;
import com.pritetec.configurator.inventory0006.Field;
import com.pritetec.configurator.utility.BuildLog;
import com.pritetec.configurator.utility.Config;
import com.pritetec.configurator.utility.Log;
import com.pritetec.configurator.utility.SCUtil;
import com.pritetec.configurator.utility.WorkbookUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.SortedMap;
import java.util.SortedSet;
import java.util.TreeMap;

import org.apache.poi.ss.usermodel.Workbook;

public class InventoryServiceImpl implements InventoryService{

	/**
	 * Target of nearly every method here; if it is left unset, the first DAO call throws
	 * NullPointerException.
	 */
	private InventoryDao inventoryDao;

	public void setInventoryDao(InventoryDao inventoryDao)
	{
		this.inventoryDao = inventoryDao;
	}

	/**
	 * Stays null until the setter runs; only getBlocks, getInventoriesByNavName and
	 * getInventoryReferencesByNavigationName use it.
	 */
	private NavigationService navigationService=null;

	public void setNavigationService(NavigationService navigationService)
	{
		this.navigationService = navigationService;
	}

	@Override
	public List<Inventory> getBlocks(int navigationId) throws Exception
	{
		List<Inventory> toReturn = getInventoriesByNavigationID(navigationId);

		// An empty result is treated as a configuration error, so callers never receive an empty
		// list from this method.
		if(toReturn.isEmpty())
		{
			// The navigation is fetched only to name it in the error text; a null result keeps the
			// placeholder that shows the id.
			Navigation navigation = navigationService.getNavigationById(navigationId);

			String navigationName = " [navigation not found for id = " + navigationId + "] ";

			if(null != navigation)
			{
				navigationName = navigation.getName();
			}

			throw new Exception("FLD generation error, there are no tables loaded for this navigation: " + navigationName
					+ " . Please, check your " + " inventory and navigation sections.");

		}

		return toReturn;
	}

	@Override
	public Map<String, Integer> getColumnNamesToIDsMap(List<DataColumn> dataColumns)
	{
		// The case-insensitive TreeMap lets "Name" and "NAME" find the same entry. When two
		// columns differ only by case, the later id replaces the value, but the first spelling
		// stays as the key.
		Map<String, Integer> res = new TreeMap<String, Integer>(String.CASE_INSENSITIVE_ORDER);

		for(DataColumn dc : dataColumns)
		{
			res.put(dc.getName(), dc.getId());
		}

		return res;

	}

	@Override
	public Map<String, Integer> getColumnNameToSequenceMap(int inventoryID)
	{
		// Passing true keeps only data-entry columns, so other columns are absent from the map.
		// Names are keyed case-insensitively, as in getColumnNamesToIDsMap.
		List<DataColumn> columns = getDataColumns(inventoryID,true);
		Map<String,Integer> toReturn = new TreeMap<String,Integer>(String.CASE_INSENSITIVE_ORDER);
		for(DataColumn column : columns)
		{
			toReturn.put(column.getName(), column.getSequence());
		}
		return toReturn;
	}

	@Override
	public Map<String, Integer> getColumnNameToSequenceMap(String tableName)
	{
		// The Integer from the DAO is unboxed to int, so a null id throws NullPointerException
		// here.
		int inventoryID = getInventoryId(tableName, false);
		return getColumnNameToSequenceMap(inventoryID);
	}

	@Override
	public Map<String, Integer> getColumnNameToSequenceMap(String tableName, List<String> columns) {
		// Lookups into temp ignore case, but the result keeps each caller's spelling and drops
		// unknown names. For example, ["name","foo"] against {NAME→3} gives {"name"→3}.
		Map<String, Integer> toReturn = new HashMap<String, Integer>();
		Map<String, Integer> temp = getColumnNameToSequenceMap(tableName);
		for (String column : columns) {
			Integer value = temp.get(column);
			if (null != value) {
				toReturn.put(column, value);
			}
		}
		return toReturn;
	}

	@Override
	public Integer[] getColumnSequenceToIDMap(int inventoryID, boolean limitToDataEntryColumns)
	{
		return inventoryDao.getColumnSequenceToIDMap(inventoryID, limitToDataEntryColumns);
	}

	@Override
	public List<DataColumn> getDataColumns(int inventoryId, boolean limitToDataEntryColumns)
	{
		return inventoryDao.getDataColumns(inventoryId, limitToDataEntryColumns, false);
	}

	@Override
	public Map<String, Inventory> getInventories()
	{
		return inventoryDao.getInventories();
	}

	@Override
	public List<Inventory> getInventoriesByIDs(List<Integer> inventoryIDs)
	{
		return inventoryDao.getInventoriesByIDs(inventoryIDs);
	}

	@Override
	public Map<String, Inventory> getInventoriesByNavId(int navigationId)
	{
		List<Inventory> inventories = getInventoriesByNavigationID(navigationId);
		// Keyed by exact inventory name; if two inventories share a name, the later one in the DAO
		// list wins.
		Map<String, Inventory> toReturn = new HashMap<String, Inventory>();
		for (Inventory inventory : inventories)
		{
			toReturn.put(inventory.getName(), inventory);
		}
		return toReturn;
	}

	@Override
	public List<Inventory> getInventoriesByNavigationID(int navigationId)
	{
		return inventoryDao.getInventoriesByNavigationID(navigationId);
	}

	@Override
	public Map<String, Inventory> getInventoriesByNavName(String navigationName)
	{
		// The name is resolved to an id first, and that id is passed on unchecked to
		// getInventoriesByNavId.
		int navigationId = navigationService.getNavigationId(navigationName);
		return getInventoriesByNavId(navigationId);
	}

	@Override
	public Inventory getInventoryByID(int inventoryID)
	{
		return inventoryDao.getInventoryByID(inventoryID);
	}

	@Override
	public Inventory getInventoryByName(String tableName)
	{
		return inventoryDao.getInventoryByName(tableName);
	}

	@Override
	public Inventory getInventoryBySectionId(String sectionId)
	{
		// The section id is parsed into a table name and a column name; only the table name is
		// used for the lookup.
		InventoryFactory.InventoryTableAndColumnName inventoryTableAndColumnName = InventoryFactory.extractInventoryTableAndColumnNameFromSectionID(sectionId);
		return getInventoryByName(inventoryTableAndColumnName.getTableName());
	}

	@Override
	public List<String> getInventoryColumnNamesInSequence(String tableName)
	{
		return inventoryDao.getInventoryColumnNamesInSequence(tableName);
	}

	@Override
	public Integer getInventoryId(String tableName)
	{
		return inventoryDao.getInventoryId(tableName);
	}

	@Override
	public Integer getInventoryId(String tableName, boolean isAddUnderscore)
	{
		return inventoryDao.getInventoryId(tableName, isAddUnderscore);
	}

	@Override
	public SortedMap<String, SortedSet<String>> getInventoryNameToNavigationNameSetMap()
	{
		return inventoryDao.getInventoryNameToNavigationNameSetMap();
	}

	@Override
	public IdAndName getInventoryReferenceByID(int inventoryID)
	{
		return inventoryDao.getInventoryReferenceByID(inventoryID);
	}

	@Override
	public IdAndName getInventoryReferenceByName(String name)
	{
		return inventoryDao.getInventoryReferenceByName(name);
	}

	@Override
	public List<IdAndName> getInventoryReferences()
	{
		return inventoryDao.getInventoryReferences();
	}

	@Override
	public List<IdAndName> getInventoryReferencesByIDs(List<Integer> inventoryIDs)
	{
		return inventoryDao.getInventoryReferencesByIDs(inventoryIDs);
	}

	@Override
	public List<IdAndName> getInventoryReferencesByNames(List<String> names)
	{
		return inventoryDao.getInventoryReferencesByNames(names);
	}

	@Override
	public List<IdAndName> getInventoryReferencesByNavigationID(int navigationId)
	{
		return inventoryDao.getInventoryReferencesByNavigationID(navigationId);
	}

	@Override
	public List<IdAndName> getInventoryReferencesByNavigationName(String navigationName)
	{
		int navigationID = navigationService.getNavigationId(navigationName);
		return getInventoryReferencesByNavigationID(navigationID);
	}

	@Override
	public Map<String, List<String>> getTableColumns(String columnName)
	{
		return inventoryDao.getTableColumns(columnName);
	}

	@Override
	public Map<String, Integer> getTableNamesIds(List<String> labels)
	{
		return inventoryDao.getTableNamesIds(labels);
	}

	@Override
	public List<String[]> getTablesNavigationsMapping()
	{
		// Each (inventory, navigation) membership becomes one [navigationName, inventoryName]
		// pair, so an inventory in three navigations yields three pairs.
		List<String[]> toReturn = new ArrayList<String[]>();
		SortedMap<String , SortedSet<String>> inventoryNameToNavigationNameListMap = getInventoryNameToNavigationNameSetMap();
		for (String inventoryName : inventoryNameToNavigationNameListMap.keySet())
		{
			for (String navigationName : inventoryNameToNavigationNameListMap.get(inventoryName))
			{
				String[] rec = {navigationName,inventoryName};
				toReturn.add(rec);
			}
		}
		// The comparator sorts by navigation name only. Collections.sort is stable, so inventories
		// under the same navigation keep the ascending key order of the SortedMap. For example,
		// A→{n1,n2} and B→{n1} build [n1,A],[n2,A],[n1,B], which sorts to [n1,A],[n1,B],[n2,A].
		Collections.sort(toReturn, new Comparator<String[]>()
		{
			@Override
			public int compare(String[] o1, String[] o2)
			{
				return o1[0].compareTo(o2[0]);
			}
		});
		return toReturn;
	}

	@Override
	public List<String> getTopTwentyInventories(String input)
	{
		return inventoryDao.getTopTwentyInventories(input);
	}

	@Override
	public void updateDatabase(List<Inventory> inventories,BuildLog buildLog)
	{
		// Each inventory is persisted on its own, so a failure is logged against that inventory
		// and the loop goes on with the next one. The progress text counts from 1, for example "3
		// / 10".
		for (int i = 0; i < inventories.size(); i++)
		{
			Inventory inventory = inventories.get(i);
			Log fileLog=buildLog.getLog(SCUtil.ControlDataType.INVENTORY, inventory.getName());
			try
			{
				buildLog.updateStatus(false,"Inserting inventory records into the database: "+(i + 1) + " / " + inventories.size()+" : \""+inventory.getName()+"\"");
				inventoryDao.insertOrUpdateInventory(inventory);
			}
			catch (Exception e)
			{
				e.printStackTrace();
				fileLog.addMessage(Log.TYPE.ERROR,"Failed to persist Inventory",e);
			}
			// Runs after success or failure alike, so the build output is refreshed once per
			// inventory.
			buildLog.updateBuildOutput();
		}
		// Runs only after all inserts, for every inventory in the list, including those whose
		// insert failed. It sits outside the try, so an exception here propagates to the caller.
		updateFunctionIdTableIdMapping(inventories);
	}

	private void updateFunctionIdTableIdMapping(List<Inventory> inventories)
	{
		for (Inventory inventory : inventories)
		{
			inventoryDao.updateFunctionIdTableIdMapping(inventory);
		}
	}

	@Override
	public void deleteTable(int tableId)
	{
		inventoryDao.deleteTable(tableId);
	}

	@Override
	public List<String> getSubstitutionValues(int inventoryID, int columnId, boolean isFullSub)
	{
		Inventory inventory = getInventoryByID(inventoryID);
		// Passing false loads all columns, not just data-entry ones, and columnId is then used as
		// a list position into them. An out-of-range value throws IndexOutOfBoundsException.
		List<DataColumn> dataColumns = getDataColumns(inventoryID, false);
		DataColumn dataColumn = dataColumns.get(columnId);
		Field field = inventory.getField(dataColumn.getName());

		List<String> toReturn = new ArrayList<String>();

		try
		{
			// The checked exception is wrapped in an Error, so this method declares no throws
			// clause and the failure escapes ordinary catch (Exception) blocks.
			inventory.initSubstitution();
		}
		catch (Exception e)
		{
			throw new Error(e);
		}
		// Only the mapping keys are returned, sorted in natural String order.
		toReturn.addAll(inventory.getSubstitutionMappings(field).keySet());
		Collections.sort(toReturn);
		return toReturn;
	}

	@Override
	public List<Properties> getPathByTableName(String queryString)
	{
		return inventoryDao.getPathByTableName(queryString);
	}

	@Override
	public List<Properties> getPathByData(String queryString, String inclusiveFilter)
	{
		List<String> labels = new ArrayList<String>();
		// A null filter yields an empty label list rather than a list holding null.
		if (null != inclusiveFilter)
			labels.add(inclusiveFilter);

		return inventoryDao.getPathByData(queryString,labels);
	}

	@Override
	public int getFunctionIdForTable(int tableId)
	{
		return inventoryDao.getFunctionIdForTable(tableId);
	}

	@Override
	public void setAllTablesInfo(Map<Integer, Properties> map)
	{
		inventoryDao.setAllTablesInfo(map);
	}

	@Override
	public boolean inventoryNameExists(String name)
	{
		return inventoryDao.inventoryNameExists(name);
	}

	@Override
	public void updateDefaultNav(String tableId, String navigationName)
	{
		inventoryDao.updateDefaultNav(tableId, navigationName);
	}

	@Override
	public String getDefaultNavigationForTable(String tableId)
	{
		return inventoryDao.getDefaultNavigationForTable(tableId);
	}	
	
	@Override
	public List<DataRow> queryTableColumns_AsRows()
	{
		return inventoryDao.queryTableColumns_AsRows();
	}
	
	@Override
	public List<IdAndName> getInventoryReferencesByRowLabel(List<String>labels){
		return inventoryDao.getInventoryReferencesByRowLabel(labels);
	}
	
	@Override
	public List<Inventory> getInventoriesByRowLabel(List<String>labels){
		return inventoryDao.getInventoriesByRowLabel(labels);
	}

	@Override
	public Map<String, Set<String>> getInventoryNameToColumnNameSetMap()
	{
		return inventoryDao.getInventoryNameToColumnNameSetMap();
	}

	@Override
	public List<IdAndName> getAllRscTables() {
		// Chain of three lookups: the configured parameter table name gives a table id, the table
		// id gives its function id, and all inventories sharing that function id are returned.
		int functionIdForRscTables = getFunctionIdForTable(getInventoryId(Config.getParameterTableName()));                               
		return inventoryDao.getInventoryReferencesByFunctionId(functionIdForRscTables);
	}

	@Override
	public Workbook generateInventoryFieldReportAsExcelFile(){

		// get all tables/ inventory
		List<Inventory> allInventories = new ArrayList<Inventory>(getInventories().values());

		// sort alphabetically
		Collections.sort(allInventories, new IdAndNameUtils.IdAndNameComparatorByName());


		// Each constant serves both as a column header and as the key under which a field's value
		// is stored in its tuple.
		final String TYPE = "TYPE";
		final String NAME = "NAME";
		final String COLUMN_NAME = "COLUMN NAME";
		final String MAX_SIZE = "MAX SIZE";
		final String PARENT_NAME = "PARENT NAME";
		final String IS_MANDATORY = "IS MANDATORY";
		final String FORM_NAME = "FORM NAME";
		final String BLOCK_NAME = "BLOCK NAME";
		final String FIELD_LABEL = "FIELD LABEL";
		final String FIELD_NAME = "FIELD NAME";
		final String FIELD_TYPE = "FIELD TYPE";
		final String QUERYABLE = "QUERYABLE";
		final String UPDATABLE = "UPDATABLE";
		final String TEMPLATE_ID = "TEMPLATE ID";
		final String FLD_SEQUENCE = "FLD SEQUENCE";
		final String HTML_ID = "HTML ID";
		final String HTML_NAME = "HTML NAME";
		final String HTML_TAG_NAME = "HTML TAG NAME";
		final String HTML_TEMPLATE = "HTML_TEMPLATE";
		final String HTML_TEXT_NODE_VALUE = "HTML TEXT NODE VALUE";
		final String HTML_TITLE_ATTRIBUTE = "HTML TITLE ATTRIBUTE";
		final String MAP_COLUMN_NAME = "MAP COLUMN NAME";
		final String MAP_TABLE_NAME = "MAP TABLE NAME";
		final String RSC_COLUMN_TYPE = "RSC COLUMN TYPE";
		final String SUBSTITUTION = "SUBSTITUTION";


		// static columns
		List<String> columns = Arrays.asList(
				TYPE,
				NAME,
				COLUMN_NAME,
				MAX_SIZE,
				PARENT_NAME,
				IS_MANDATORY,
				SUBSTITUTION,
				// fld columns
				FORM_NAME,
				BLOCK_NAME,
				FIELD_LABEL,
				FIELD_NAME,
				FIELD_TYPE,
				QUERYABLE,
				UPDATABLE,
				TEMPLATE_ID,
				FLD_SEQUENCE,
				// html columns
				HTML_ID,
				HTML_NAME,
				HTML_TAG_NAME,
				HTML_TEMPLATE,
				HTML_TEXT_NODE_VALUE,
				HTML_TITLE_ATTRIBUTE,
				MAP_TABLE_NAME,
				MAP_COLUMN_NAME,
				RSC_COLUMN_TYPE);


		// build data row, convert each data row (hash map) into List of String with length as given by columns.length() but preserving its ORDER in columns.
		List<HashMap<String, String>> tuples = new ArrayList<HashMap<String, String>>();
		// Inventories are already sorted by name, so rows appear grouped by inventory in that
		// order, with one row for each data-entry field.
		for(Inventory inventory : allInventories){
			for(Field field : inventory.getFieldsUsedForDataEntry()){
				HashMap<String, String> tuple = new HashMap<String, String>();
				tuple.put(NAME, inventory.getName());
				tuple.put(COLUMN_NAME, field.getName());
				tuple.put(MAX_SIZE, String.valueOf(field.getMaxSize()));
				tuple.put(PARENT_NAME, field.getParentName());
				tuple.put(IS_MANDATORY, String.valueOf(field.getMandatory()));
				tuple.put(SUBSTITUTION, field.getSubstitution());
				// inventory/ table type specific columns
				if(inventory.isFLDInventory()){
					tuple.put(TYPE, "FLD");
					tuple.put(FORM_NAME, field.getFldFormFieldData().getFieldFormName());		
					tuple.put(BLOCK_NAME, field.getFldFormFieldData().getFieldBlockName());		
					tuple.put(FIELD_LABEL, field.getFldFormFieldData().getOracleFieldLabel());		
					tuple.put(FIELD_NAME, field.getFldFormFieldData().getOracleFieldName());		
					tuple.put(FIELD_TYPE, field.getFldFormFieldData().getOracleFieldType());		
					tuple.put(QUERYABLE, String.valueOf(field.getFldFormFieldData().getQueryable()));		
					tuple.put(UPDATABLE, String.valueOf(field.getFldFormFieldData().getUpdatable()));		
					tuple.put(TEMPLATE_ID, field.getFldFormFieldData().getTemplateId());		
					tuple.put(FLD_SEQUENCE, field.getFldFormFieldData().getSequence());
					// html
				} else if (inventory.isHTMLInventory()){
					tuple.put(TYPE, "HTML");
					tuple.put(HTML_ID, field.getHtmlFormFieldData().getHtmlIdAttribute());
					tuple.put(HTML_NAME, field.getHtmlFormFieldData().getHtmlNameAttribute());
					tuple.put(HTML_TAG_NAME, field.getHtmlFormFieldData().getHtmlTagName());
					tuple.put(HTML_TEMPLATE, field.getHtmlFormFieldData().getHtmlTemplate());
					tuple.put(HTML_TEXT_NODE_VALUE, field.getHtmlFormFieldData().getHtmlTextNodeValue());
					tuple.put(HTML_TITLE_ATTRIBUTE, field.getHtmlFormFieldData().getHtmlTitleAttribute());
					tuple.put(MAP_COLUMN_NAME, field.getHtmlFormFieldData().getMapColumnName());
					tuple.put(MAP_TABLE_NAME, field.getHtmlFormFieldData().getMapTableName());
					tuple.put(RSC_COLUMN_TYPE, String.valueOf(field.getHtmlFormFieldData().getRscColumnType()));
				}
				tuples.add(tuple);
			}

		}


		List<DataRow> excelDataRows = new ArrayList<DataRow>(tuples.size());
		for(HashMap<String, String> tuple : tuples){
			// The array is one slot longer than the header list. Slot 0 gets an empty string and
			// header i fills slot i+1, so with 25 headers the array has 26 slots and NAME (index
			// 1) lands in slot 2.
			String[] datarowConstructorParam = new String[columns.size()+1];
			datarowConstructorParam[0] = "";
			for(int i=0;i<columns.size();i++){
				String key = columns.get(i);
				Assert.notNull(key,"column header must not be null");
				// A header missing from the tuple, such as the HTML headers on an FLD row, gives a
				// null cell. A key stored with a null value gives null too.
				if(tuple.containsKey(key)){
					datarowConstructorParam[i+1] = tuple.get(key);				
				} else {
					datarowConstructorParam[i+1] = null;
				}
			}
			excelDataRows.add(new DataRow(datarowConstructorParam));
		}

		// The header list is passed in the same order used to fill each row array, so cells line
		// up with their headers.
		Workbook output = WorkbookUtil.exportToExcelFromDataXML("Inventory Fields", columns, excelDataRows, new ArrayList<>());

		return output;

	}
}
