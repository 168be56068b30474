/*
 * Declares the inventory metadata service: looking up inventories (tables) and their columns by
 * id, name, section id, navigation or row label. It also maps column names to ids or sequence
 * numbers, manages default navigations and navigation mappings, and updates the stored inventory
 * structure from a BuildLog-reported list. Many lookups come in three forms: a full Inventory, a
 * lighter IdAndName reference, or a plain name-to-id map.
 */
package com.pritetec.configurator.service;

import com.pritetec.configurator.domain.DataColumn;
import com.pritetec.configurator.domain.DataRow;
import com.pritetec.configurator.domain.IdAndName;
import com.pritetec.configurator.domain.Inventory;
import com.pritetec.configurator.utility.BuildLog;

import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.SortedMap;
import java.util.SortedSet;

import org.apache.poi.ss.usermodel.Workbook;

public interface InventoryService {

	
	/**
	 * Returns every inventory keyed by a String.
	 */
	Map<String, Inventory> getInventories();

 
	List<Inventory> getInventoriesByIDs(List<Integer> selectedTableIDs);

 	Map<String, List<String>> getTableColumns(String tableName);

	/**
	 * Takes a single String argument and returns a list of names.
	 */
	List<String> getTopTwentyInventories(String string);

	Map<String, Integer> getTableNamesIds( List<String> tableNames);

	List<Inventory> getInventoriesByNavigationID(int navigationId);

	IdAndName getInventoryReferenceByName(String inventoryName);

	List<IdAndName> getInventoryReferencesByNavigationID(int navigationId);

	int getFunctionIdForTable(int tableId);

	/**
	 * Takes a map keyed by Integer to Properties describing the blocks.
	 */
	void setAllTablesInfo(Map<Integer, Properties> allBlocks);

	Inventory getInventoryByID(int inventoryId);

	void deleteTable(int tableId);
	
  	/**
  	 * Maps column names to ids for the DataColumns given.
  	 */
  	Map<String, Integer> getColumnNamesToIDsMap(List<DataColumn> dataColumns);

	List<Properties> getPathByData(String contextPath, String sqlSequenceValue);

	List<Properties> getPathByTableName(String tableName);
 
	/**
	 * The onlyActive flag restricts the result, as it does in getInventoryId and getDataColumns.
	 */
	List<String> getSubstitutionValues(int tableId, int columnId, boolean onlyActive);

	String getDefaultNavigationForTable(String tableName);
	
	void updateDefaultNav(String tableName, String navigationValue);

	List<String[]> getTablesNavigationsMapping();

	
	public List<String> getInventoryColumnNamesInSequence(String inventoryName);


	public SortedMap<String, SortedSet<String>> getInventoryNameToNavigationNameSetMap();


	/**
	 * Takes the latest unique blocks together with a BuildLog to report into.
	 */
	public void updateDatabase(List<Inventory> latestUniqueBlocks, BuildLog cLog);


	public Inventory getInventoryBySectionId(String sectionId);


	public Inventory getInventoryByName(String inventoryTables);


 
	/**
	 * The second getInventoryId overload adds an onlyActive flag. Both return an Integer rather
	 * than an int, so the result is a reference type.
	 */
	public Integer getInventoryId(String tableName);
	
	public Integer getInventoryId(String tableName, boolean onlyActive);


	/**
	 * The column-to-sequence lookups come in three overloads: by table name, by table name
	 * restricted to listed columns, or by block id.
	 */
	public Map<String, Integer> getColumnNameToSequenceMap(String tableName);

	public Map<String, Integer> getColumnNameToSequenceMap(String tableName, List<String> columnNames);


	public List<DataRow> queryTableColumns_AsRows();


	public Map<String, Inventory> getInventoriesByNavName(String navigationName);
 
	public Map<String, Inventory> getInventoriesByNavId(int navigationId);

	public IdAndName getInventoryReferenceByID(int inventoryId);
 
	public List<DataColumn> getDataColumns(int inventoryId, boolean onlyActive);

	public List<IdAndName> getInventoryReferences();

	//The Integer is the sequence number
	public Integer[] getColumnSequenceToIDMap(int inventoryId, boolean includeDisabledColumns);


	public boolean inventoryNameExists(String navigationName);

	public Map<String, Integer> getColumnNameToSequenceMap(int blockId);


	/**
	 * This is the only lookup here that declares a checked Exception.
	 */
	public List<Inventory> getBlocks(int firstID) throws Exception;


	/**
	 * Row-label lookups return either full Inventory objects or IdAndName references.
	 */
	public List<Inventory> getInventoriesByRowLabel(List<String> labels);

	public List<IdAndName> getInventoryReferencesByRowLabel(List<String> labels);


	public List<IdAndName> getInventoryReferencesByNames(List<String> tables);
	
	public List<IdAndName> getInventoryReferencesByIDs(List<Integer> tableIds);

	public List<IdAndName> getInventoryReferencesByNavigationName(String navigationName);


	public Map<String, Set<String>> getInventoryNameToColumnNameSetMap();


	public List<IdAndName> getAllRscTables();


	/**
	 * Builds an inventory field report as a POI Workbook.
	 */
	public Workbook generateInventoryFieldReportAsExcelFile();

 
}
