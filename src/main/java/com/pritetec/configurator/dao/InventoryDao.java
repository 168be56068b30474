/*
 * Declares inventory-level reads and updates. Inventories can be found by id, name, navigation id,
 * function id or row label, and are returned either as full Inventory objects or as IdAndName
 * references. The contract also covers column sequences and ids, table paths, table-to-column maps
 * and function-to-table mappings. Reference lookups return only an id and name, while the
 * Inventory-returning methods return full objects.
 */
package com.pritetec.configurator.dao;

import com.pritetec.configurator.domain.DataColumn;
import com.pritetec.configurator.domain.DataRow;
import com.pritetec.configurator.domain.IdAndName;
import com.pritetec.configurator.domain.Inventory;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.SortedMap;
import java.util.SortedSet;

public interface InventoryDao {

	public void init();
	public void updateFunctionIdTableIdMapping(Inventory inventory); 
	public void updateDefaultNav(String dataTableName, String function);	
	public Map<String, Inventory> getInventories();
	public Integer getInventoryId(String tableName);
	public int getFunctionIdForTable(int parentTableId);
	/**
	 * Returns an Integer array indexed by position; the boolean widens or narrows which columns
	 * are included.
	 */
	public Integer[] getColumnSequenceToIDMap(int inventoryId,boolean includeICX);
	public void setAllTablesInfo(Map<Integer, Properties> allTablesInfo);
	public void insertOrUpdateInventory(Inventory inventory);
	public List<DataRow> queryTableColumns_AsRows();
	public List<DataColumn> getDataColumns(int functionId, boolean includePrimaryKeys,boolean includeICX);
	public String getDefaultNavigationForTable(String tableName);	
	public List<Properties> getPathByTableName(String tableName);	
	public Map<String, Integer> getTableNamesIds(List<String> tableNames);
	/**
	 * Overloads the single-argument getInventoryId with a boolean that changes how the table name
	 * is resolved.
	 */
	public Integer getInventoryId(String freezeTableName, boolean isNewSchemaBoolean);
	public void deleteTable(int parentTableId);
	public Map<String, List<String>> getTableColumns(String nameOrField);
	List<Properties> getPathByData(String tableName, List<String> labels);	
	public SortedMap<String,SortedSet<String>> getInventoryNameToNavigationNameSetMap();
	public List<String> getTopTwentyInventories(String loggedUser);
	public List<Inventory> getInventoriesByNavigationID(int navigationPivotId);
	public List<String> getInventoryColumnNamesInSequence(String freezeTableName);
	public Map<String, Set<String> > getInventoryNameToColumnNameSetMap();
	public boolean inventoryNameExists(String inventoryName);
	public Inventory getInventoryByID(int inventoryId);
	public Inventory getInventoryByName(String inventoryName);
	public void insertMappingDetails(int functionPrivilegeId, int masterValuePrivilegeId);
	public List<IdAndName> getInventoryReferences();
	public IdAndName getInventoryReferenceByID(int inventoryId);
	public IdAndName getInventoryReferenceByName(String inventoryName);
	public List<IdAndName> getInventoryReferencesByIDs(List<Integer> inventoryIds);
	public List<IdAndName> getInventoryReferencesByNavigationID(int navigationPivotId);
	public List<IdAndName> getInventoryReferencesByFunctionId(int functionId);
	public List<Integer> getAllTableIdsUnderMenuNode(String functionName,String actionName);
	public List<IdAndName> getInventoryReferencesByNames(List<String> names);
	
	/**
	 * Each inventory id maps to a list of BigDecimal values.
	 */
	public Map<Integer, List<BigDecimal>> getInventoryIdToSortedScnInventoryColumnChangedInMap();
	/**
	 * Keys are BigDecimal values, each with a list of IdAndName references.
	 */
	public Map<BigDecimal, List<IdAndName>> getScnToInventoryColumnReferencesSortedBySequenceMap(List<BigDecimal> GUIDs, int functionId);
	public List<Inventory> getInventoriesByIDs(List<Integer> inventoryIds);
	public Map<Integer, Integer> getDataColumnSequenceToIdMap(int inventoryId);
	
	public List<IdAndName> getInventoryReferencesByRowLabel(List<String> rowLabels);
	public List<Inventory> getInventoriesByRowLabel(List<String> rowLabels);
	/**
	 * Returns a list of Integer lists, so each inner list holds one sequence of inventory ids for
	 * the given child ids.
	 */
	public List<List<Integer>> getInventoryIdParentChildPathsForChildInventoryIds(List<Integer> childInventoryIds);
}
