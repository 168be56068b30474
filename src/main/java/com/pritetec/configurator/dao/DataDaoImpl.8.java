package com.pritetec.configurator.dao;

import com.pritetec.configurator.autoinjectors.engines.fld.FLDBlockStructure;
import com.pritetec.configurator.autoinjectors.general.GeneralMnt;
import com.pritetec.configurator.dao.util.DaoUtil;
import com.pritetec.configurator.dao.util.DataRowStreamingProcessor;
import com.pritetec.configurator.dao.util.JdbcTemplateMultiSchemaWrapper;
import com.pritetec.configurator.domain.ColumnValueSearchResult;
import com.pritetec.configurator.domain.DataColumn;
import com.pritetec.configurator.domain.DataRow;
import com.pritetec.configurator.domain.IdAndName;
import com.pritetec.configurator.domain.IdAndNameImpl;
import com.pritetec.configurator.domain.InvalidChildForeignKeyValues;
import com.pritetec.configurator.domain.Inventory;
import com.pritetec.configurator.utility.CurrentProjectContextHolder;
import com.pritetec.configurator.utility.Log;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;
import org.springframework.util.Assert;
import org.springframework.util.StringUtils;

public class DataDaoImpl implements DataDao {

	
	private InventoryDao inventoryDao;
	
	private NavigationDao navigationDao = null;

	private JdbcTemplateMultiSchemaWrapper sjt;

	
	@Override
	public List<FakeParentResultRecord> createFakeParentsForOrphanChildrenUnderLabel(final int jobId, final String label, Integer inventoryId, Map<Integer, IdAndName> inventoryIdToIdAndNameMapForAllTables, Integer navigationMapperId, final Log log) {
		List<FakeParentResultRecord> toReturn = new ArrayList<FakeParentResultRecord>();
		// A mapper id that resolves to no reference leaves the name null, and null is then treated
		// as "no mapper".
		if (navigationMapperId != null) {
			IdAndName navigationReference = navigationDao.getNavigationReferenceById(navigationMapperId);
			String navigationName = null;
			if (null != navigationReference) {
				navigationName = navigationReference.getName();
			}
			toReturn.addAll(createFakeParentsForOrphanChildrenUnderLabelAndMapper(jobId, label, inventoryId, navigationName, inventoryIdToIdAndNameMapForAllTables, log));
		}
		else {
			List<String> navigationMappersInThisLabel;
			// The distinct values can include null, which is handled the same way as "no mapper".
			if (null == inventoryId) {
				// The label contains all inventories
				String findNavigationMappersForThisLabelSql = "select distinct navigation_filter from datarow where inclusive_filter = ?";
				navigationMappersInThisLabel = sjt.query(findNavigationMappersForThisLabelSql, new DaoUtil.StringRowMapper(), label);
			}
			else {
				String findNavigationMappersForThisLabelSql = "select distinct navigation_filter from datarow where inventory_id = ? and inclusive_filter = ?";
				navigationMappersInThisLabel = sjt.query(findNavigationMappersForThisLabelSql, new DaoUtil.StringRowMapper(), inventoryId, label);
			}

			for (String navigationMapperInThisLabel : navigationMappersInThisLabel) {
				toReturn.addAll(createFakeParentsForOrphanChildrenUnderLabelAndMapper(jobId, label, inventoryId, navigationMapperInThisLabel, inventoryIdToIdAndNameMapForAllTables, log));
			}
		}
		
		return toReturn;		
	}

	private List<FakeParentResultRecord> createFakeParentsForOrphanChildrenUnderLabelAndMapper(final int jobId, final String label, Integer inventoryId, final String navigationMapper, Map<Integer, IdAndName> inventoryIdToIdAndNameMapForAllTables, final Log log) {
		List<FakeParentResultRecord> toReturn = new ArrayList<FakeParentResultRecord>();
		
		List<Integer> tableIdsInThisLabelAndMapper;
		if (null == inventoryId) {
			if (null == navigationMapper) {
				String sqlTableIdsInThisLabelAndMapper = "select distinct inventory_id from datarow where inclusive_filter = ? and NAVIGATION_FILTER is null ";
				tableIdsInThisLabelAndMapper = sjt.query(sqlTableIdsInThisLabelAndMapper,new DaoUtil.IntegerRowMapper(), label);
			}
			else {
				String sqlTableIdsInThisLabelAndMapper = "select distinct inventory_id from datarow where inclusive_filter = ? and NAVIGATION_FILTER = ?";
				tableIdsInThisLabelAndMapper = sjt.query(sqlTableIdsInThisLabelAndMapper,new DaoUtil.IntegerRowMapper(), label, navigationMapper);
			}
		}
		else {
			// A given inventory id is used as the only table, and the mapper does not narrow it.
			tableIdsInThisLabelAndMapper = new ArrayList<Integer>();
			tableIdsInThisLabelAndMapper.add(inventoryId);
		}
		
		
		// Nothing in the label means no paths to look up.
		if (tableIdsInThisLabelAndMapper.size() == 0) {
			return toReturn;
		}
		

		
		List<List<Integer>> parentChildIdPathsSortedByDepthDecreasing = inventoryDao.getInventoryIdParentChildPathsForChildInventoryIds(tableIdsInThisLabelAndMapper);
		
		
		
	    // Longer paths must come first: the pruning below compares each path only against paths
	    // already kept.
	    Collections.sort(parentChildIdPathsSortedByDepthDecreasing,new Comparator<List<Integer>>()
	    {
	    	@Override
			public int compare(final List<Integer> o1, final List<Integer> o2)
	        {
	            return Integer.valueOf(o2.size()).compareTo(Integer.valueOf(o1.size()));
	        }
	    }
	    );
	    
	    
	    List<List<Integer>> parentChildIdPathsSortedByDepthDecreasingLongestOnly = new ArrayList<List<Integer>>();
	    
	    // Keep only paths that are not a direct prefix of an already kept longer path
	    SEQUENCE_LOOP:for (List<Integer> idSequence : parentChildIdPathsSortedByDepthDecreasing) {
	    	for (List<Integer> longList : parentChildIdPathsSortedByDepthDecreasingLongestOnly) {
	    		List<Integer> subList = new ArrayList<Integer>(longList);
	    		subList.remove(subList.size() - 1);
	    		// The kept path loses only its last id, and the match ignores order, so a path is
	    		// dropped only when it is exactly one step shorter than a kept path with the same
	    		// ids. With [1,2,3] kept, [1,2] is dropped but [1] is still kept.
	    		if (CollectionUtils.isEqualCollection(idSequence, subList)) {
	    			continue SEQUENCE_LOOP;
	    		}
	    	}
	    	parentChildIdPathsSortedByDepthDecreasingLongestOnly.add(idSequence);
	    }
		
		for (List<Integer> idSequence : parentChildIdPathsSortedByDepthDecreasingLongestOnly) {		
			
			// Each table on the path is handled in turn from the last id back to the first. Rows
			// inserted at one step are already in the database when a later step checks its table.
			for (int i = idSequence.size() - 1; i >= 0; i--) {
				int childInventoryId = idSequence.get(i);
				// The map must hold every table on every path, not only the tables in the label,
				// or this throws a NullPointerException.
				String childTableName = inventoryIdToIdAndNameMapForAllTables.get(childInventoryId).getName();
				
				Set<String> distinctNavigationsInUse = new HashSet<String>();
			
				// With no mapper given, each navigation found in the child table is handled
				// separately.
				if (navigationMapper == null) {
					distinctNavigationsInUse.addAll(getDistinctNavigationsInUse(childTableName, true));
				}
				else {
					distinctNavigationsInUse.add(navigationMapper);
				}
			
				for (String navigationMapperName : distinctNavigationsInUse) {				
					GeneralMnt.writeToJobOutput(CurrentProjectContextHolder.getProjectId(), jobId, "Now creating fake parents for orphan children under label = " + label + " and mapper = '" + (null == navigationMapperName ? "N/A" : navigationMapperName) + "', for table '" + childTableName + "'");
					// A separate log per table and mapper lets a problem skip only that
					// combination. Its messages reach the caller's log only when there are any.
					final Log logTemp = new Log();
					final InvalidChildForeignKeyValues invalidChildForeignKeyValues = getInvalidChildForeignKeyValues(childInventoryId, label, navigationMapperName, logTemp);
					
					if (!logTemp.isEmpty()) {
						// This means there were problems with columns of the child table, so it's not safe
						// to create fake parents for it.
						// Add the messages, and move on to the next table
						log.mergeAllMessages(logTemp);
						log.addMessage(Log.TYPE.WARNING, "Structural issues found in table '" + childTableName + "' during parent search.  Skipping fake parent generation...");
						continue;
					}
					
					Assert.isTrue(logTemp.isEmpty());  // If code gets here, it means there were NO problems inspecting child table inventory.
					
					
					if (invalidChildForeignKeyValues == null) {
						// Nothing to do
						continue;
					}
					
					Map<DataColumn, DataColumn> childDataColumnToParentDataColumnMap = invalidChildForeignKeyValues.getChildDataColumnToParentDataColumnMap();				
					

					
					List<DataColumn> allColumnsForParent = inventoryDao.getDataColumns(invalidChildForeignKeyValues.getParentTableId(), false, false);
					
					Integer[] columnSequenceToIDMap = inventoryDao.getColumnSequenceToIDMap(invalidChildForeignKeyValues.getParentTableId(), false);
				
					List<DataRow> rows = new ArrayList<DataRow>();
					for (String[] childDataValues : invalidChildForeignKeyValues.getChildDataValues()) {
						// The parent row has one slot per parent column. Only the slots mapped
						// from the child foreign key are filled, and the rest stay null.
						String[] data = new String[allColumnsForParent.size()];
						for (int childDataValueIndex = 0; childDataValueIndex < childDataValues.length; childDataValueIndex++) {
							String childDataValue = childDataValues[childDataValueIndex];
							DataColumn childDataColumn = (DataColumn) invalidChildForeignKeyValues.getChildDataColumns().get(childDataValueIndex);
							DataColumn parentDataColumn = childDataColumnToParentDataColumnMap.get(childDataColumn);						
							// Every child foreign key column must be in the map, or this throws a
							// NullPointerException.
							data[parentDataColumn.getSequence()] = childDataValue;
						}
						// Fake parents get the same label and mapper as the orphan rows they
						// serve.
						DataRow row = new DataRow(invalidChildForeignKeyValues.getParentTableId(), data, null, label, navigationMapperName, null);
						rows.add(row);
					}
	
					
					// A record is added even when there are no orphan values; its count is then 0.
					toReturn.add(new FakeParentResultRecord() {
	
						@Override
						public IdAndName getChildTable() {
							return new IdAndNameImpl(childInventoryId, childTableName);
						}

						@Override
						public IdAndName getParentTable() {
							return new IdAndNameImpl(invalidChildForeignKeyValues.getParentTableId(), invalidChildForeignKeyValues.getParentTableName());
						}
	
						@Override
						public int getRecordCount() {
							return rows.size();
						}

						@Override
						public String getLabel() {
							return label;
						}

						@Override
						public String getNavigationMapperName() {
							return null == navigationMapperName ? "N/A" : navigationMapperName;
						}
					
					});
	
					this.insertData(invalidChildForeignKeyValues.getParentTableId(), rows, columnSequenceToIDMap, false);					
				}


			}
		}
		
		return toReturn;
	}
	
	@Override
	public void mergeRecords(Inventory inventory, final String mergeSourceLabel, final String mergedTargetLabel, final String unmergedSourceRecordLabel, final Log log) {
		final ForEachRecordInLabelAFindCorrespondingRecordInLabelBAndProcess_processVisitor x = new ForEachRecordInLabelAFindCorrespondingRecordInLabelBAndProcess_processVisitor() {

			@Override
			public void visit(Integer[] primaryKeyDataColumnSequenceToIdMap, Integer[] dataColumnSequenceToIdMap, final DataRow rowFromLabelA, final DataRow rowFromLabelB) {
				
				Map<Integer, String> columnIdToUpdatedValueMap = new HashMap<Integer, String>();
				
				for (int columnSequence = 0; columnSequence < dataColumnSequenceToIdMap.length; columnSequence++) {
					// Key columns and null values are skipped, so a null value in label A never
					// clears the value in label B.
					if (primaryKeyDataColumnSequenceToIdMap[columnSequence] == null && rowFromLabelA.getValue(columnSequence) != null) {
						columnIdToUpdatedValueMap.put(dataColumnSequenceToIdMap[columnSequence], rowFromLabelA.getValue(columnSequence));
					}
				}
				
				for (Integer columnId : columnIdToUpdatedValueMap.keySet()) {
					String value = columnIdToUpdatedValueMap.get(columnId);
					
					value = StringUtils.trimTrailingWhitespace(value);
					
					String valueSmall = value;
					String valueLarge = null;
					// A value is stored in exactly one of the two columns, and the other one is
					// set to null.
					if (DaoUtil.isValueDataLarge(value)) {
						valueSmall = null;
						valueLarge = value;
					}
					Map<String, Object> args = new HashMap<String, Object>();
					args.put("valueSmall", valueSmall);
					args.put("valueLarge", valueLarge);
					args.put("rowId", rowFromLabelB.getId());
					args.put("columnId", columnId);
					
					// A missing datavalue row means the value was never stored, so it is inserted
					// when the update touches nothing.
					int count = sjt.update("update datavalue set value_small = :valueSmall, value_large = :valueLarge where row_id = :rowId and column_id = :columnId", args);
					if (count == 0) {
						count = sjt.update("insert into datavalue (id, column_id, row_id, value_small, value_large) values (DATAVALUE_ID.nextval, :columnId, :rowId, :valueSmall, :valueLarge)", args);
						Assert.isTrue(count == 1);
					}							
				}

			}			
		};
		
		// The map is needed only to insert unmatched rows under their own label. Otherwise it
		// stays null.
		Integer[] columnSequenceToIDMap = null;
		if (null != unmergedSourceRecordLabel) {
			columnSequenceToIDMap = inventoryDao.getColumnSequenceToIDMap(inventory.getId(), false);
		}
		
		forEachRecordInLabelAFindCorrespondingRecordInLabelBAndProcess(inventory, mergeSourceLabel, mergedTargetLabel, unmergedSourceRecordLabel, log, columnSequenceToIDMap, x);
		
	}	

	interface ForEachRecordInLabelAFindCorrespondingRecordInLabelBAndProcess_processVisitor {
		void visit(Integer[] primaryKeyDataColumnSequenceToIdMap, Integer[] dataColumnSequenceToIdMap, final DataRow rowFromLabelA, final DataRow rowFromLabelB);
	}
	
	private void forEachRecordInLabelAFindCorrespondingRecordInLabelBAndProcess(Inventory inventory, final String labelA, final String labelB, final String labelForRowsFromLabelAThatCannotBeUniquelyIdenfiedInLabelB, final Log log, Integer[] columnSequenceToIDMap, final ForEachRecordInLabelAFindCorrespondingRecordInLabelBAndProcess_processVisitor visitor) {
		// Both arrays are indexed by column sequence, so every sequence must be below the field
		// count. A null entry in the key array marks a column that is not part of the key.
		final Integer[] primaryKeyDataColumnSequenceToIdMap = new Integer[inventory.getFieldCount()];
		final Integer[] dataColumnSequenceToIdMap = new Integer[inventory.getFieldCount()];
		for (DataColumn dataColumn : inventoryDao.getDataColumns(inventory.getId(), false, false)) {
			dataColumnSequenceToIdMap[dataColumn.getSequence()] = dataColumn.getId();
			if (dataColumn.isComponentOfPrimaryKey()) {
				primaryKeyDataColumnSequenceToIdMap[dataColumn.getSequence()] = dataColumn.getId();
			}
		}

		FLDBlockStructure fldBlockStructure = new FLDBlockStructure(inventory.getId());
		fldBlockStructure.loadTableStructure();
		List<String> inventoryColumnNames = fldBlockStructure.getAllColumnNamesSortedByPosition();

		
		DataRowStreamingProcessor.Callback callback = new DataRowStreamingProcessor.Callback() {
			@Override
			public void process(DataRow rowFromLabelA) {				
				// Label B plus every primary key value of row A, keyed by column sequence,
				// identify the matching row.
				Map<String, String> filters = new HashMap<String, String>();
				filters.put("RSCCOLUMN_EXTRA_INCLUSIVE_FILTER", labelB);
				for (int columnSequence = 0; columnSequence < dataColumnSequenceToIdMap.length; columnSequence++) {
					if (primaryKeyDataColumnSequenceToIdMap[columnSequence] != null) {
						filters.put("RSCCOLUMN_" + columnSequence, rowFromLabelA.getValue(columnSequence));
					}
				}
				List<DataRow> rowsFromLabelB = getData(inventory.getId(), -1, fldBlockStructure, filters);
				// No match and several matches are both treated as not found. The row from label A
				// is then relabelled in place and inserted as a new row.
				if (rowsFromLabelB.size() != 1) {
					// Cannot be uniquely identified in label B
					if (labelForRowsFromLabelAThatCannotBeUniquelyIdenfiedInLabelB != null) {
						rowFromLabelA.setLabel(labelForRowsFromLabelAThatCannotBeUniquelyIdenfiedInLabelB);
						insertData(inventory.getId(), Collections.singletonList(rowFromLabelA), columnSequenceToIDMap, false);
					}
					return;
				}	
				DataRow rowFromLabelB = DaoUtil.getSingleReturnValueFromListOrNull(rowsFromLabelB);
				visitor.visit(primaryKeyDataColumnSequenceToIdMap, dataColumnSequenceToIdMap, rowFromLabelA, rowFromLabelB);
			}
		};


		Map<String, String> filters = new HashMap<String, String>();
		filters.put("RSCCOLUMN_EXTRA_INCLUSIVE_FILTER", labelA);
		
		DataRowStreamingProcessor dataRowAccumulator = new DataRowStreamingProcessor(inventory, inventoryColumnNames, callback);
		this.getData(inventory.getId(), -1, fldBlockStructure, filters, null, null, dataRowAccumulator, Integer.MAX_VALUE);
		// The streaming processor holds back the last row it has read, so that row has to be
		// passed to the callback here.
		if (null != dataRowAccumulator.getLastProcessedRow()) {
			// No more rows, process the very last one
			callback.process(dataRowAccumulator.getLastProcessedRow());
		}		
	}


	@Override
	public List<ColumnValueSearchResult> columnValueSearch(String label, Map<String,Collection<String>> searchValueToColumnNamesMap) {	
		String OR = " or ";
		
		StringBuffer innerSql = new StringBuffer(" ");
		innerSql.append("select distinct i.id as table_id, I.name AS table_name, IC.name AS column_name, COUNT(0) as CNT, dr.inclusive_filter as label ")
		.append(" ")
		.append("from INVENTORY I ")
		.append("  inner join INVENTORY_COLUMN IC on IC.INVENTORY_ID = I.id ")
		.append(" inner join DATAROW DR on DR.INVENTORY_ID = I.id ") 
		.append("  left outer join DATAVALUE DV on DV.ROW_ID     = DR.id and DV.COLUMN_ID = IC.id ")	
		.append(" where ( ");
		
		Set<String> navigationMapperValues = new HashSet<String>();
		
		String UPPER_NAVIGATION_MAPPER_COLUMN_NAME = "NAVIGATION MAPPER";
		
		
		Map<String, Object> args = new HashMap<String, Object>();
		// A null label searches across all labels.
		if (null != label) {
			args.put("label", label);
		}

		int entryIndex = 0;
		// Count how many "normal" column entries we have (so that we know whether to generate the inner SQL from them or not)
		int normalColumnEntryCount = 0;
		for (Map.Entry<String, Collection<String>> entry : searchValueToColumnNamesMap.entrySet()) {
			entryIndex++;
			// Each map entry gets its own numbered bind names for the value and for the column
			// list.
			String valueKey = "v" + entryIndex;
			String columnsKey = "c" + entryIndex;
			
			Collection<String> columnNames = new ArrayList<String>();
			String searchValue = entry.getKey();
			for (String raw : entry.getValue()) {
				String uppercaseColumnName = raw.toUpperCase();
				// Entries for this pseudo column search datarow.navigation_filter instead of a
				// stored column value.
				if (uppercaseColumnName.equals(UPPER_NAVIGATION_MAPPER_COLUMN_NAME)) {
					navigationMapperValues.add(searchValue);
				}
				else {
					columnNames.add(uppercaseColumnName);
				}
			}
			if (columnNames.size() > 0) {
				normalColumnEntryCount++;
				
				// A blank or null search value matches missing values. The outer join leaves DV
				// null where a row has no datavalue for that column.
				if (searchValue == null || searchValue.trim().length() == 0) {
					// Special "null" value
					innerSql.append("(upper(IC.name) in (:").append(columnsKey).append(") ").append(" and DV.VALUE_SMALL is null and  DV.VALUE_LARGE is null ) ").append(OR);
				}
				else {				
					if (columnNames.size() > 0) {
						// Only the stored value is upper-cased. The pattern is bound as given, so
						// callers must pass it in upper case and include any % wildcards.
						innerSql.append("(upper(IC.name) in (:").append(columnsKey).append(") ").append(" and (upper(dv.value_small) like :").append(valueKey).append(" or upper(dv.value_large) like :").append(valueKey).append(" ) )").append(OR);
					}
				}
				args.put(valueKey, searchValue);
				args.put(columnsKey, columnNames);
			}
			
		}	
		
		if (normalColumnEntryCount > 0) {
			// Every clause is followed by OR, so the trailing one is cut off by its length before
			// the group is closed.
			innerSql.setLength(innerSql.length() - OR.length());
			innerSql.append(" ) ");
			
			if (null != label) {
				innerSql.append(" and inclusive_filter = :label ");
			}
			
			innerSql.append(" group by i.id, I.name, IC.name, dr.inclusive_filter ");
			
		}
		else {
			// With no column entries, the navigation select below runs on its own and no union is
			// needed.
			innerSql.setLength(0);
		}

		// Handle NAVIGATION FILTERS
		if (navigationMapperValues.size() != 0) {
			if (normalColumnEntryCount > 0) {
				innerSql.append(" union ");
			}
			innerSql.append(" select distinct i.id as table_id, I.name as table_name, 'Navigation Mapper' as column_name, count(0) as cnt, dr.inclusive_filter as label ")
			.append(" from INVENTORY I, DATAROW DR ")
			.append(" where I.id = DR.INVENTORY_ID and ( ");
			
			
			for (String searchValue : navigationMapperValues) {
				if (searchValue == null || searchValue.trim().length() == 0) {
					// Special null value
					innerSql.append("(dr.navigation_filter is null) ").append(OR);
				}
				else {
					// This continues the counter used for the column entries, so the bind names
					// never collide. Two column entries use v1 and v2, and the first navigation
					// value then gets v3.
					entryIndex++;
					String valueKey = "v" + entryIndex;
					innerSql.append("(upper(dr.navigation_filter) like :").append(valueKey).append(" ) ").append(OR);
					args.put(valueKey, searchValue);
				}									
			}
			
			innerSql.setLength(innerSql.length() - OR.length());
			innerSql.append(" ) ");
			if (null != label) {
				innerSql.append(" and inclusive_filter = :label ");
			}
			
			innerSql.append(" group by I.id, I.name, DR.INCLUSIVE_FILTER ");
		}
		
		// The outer select lets one ordering cover both parts of the union.
		String sql =
				" select table_id, table_name, column_name, cnt, label " + 
					" from ( " + innerSql + ") " +
							"order by table_name, label, COLUMN_NAME, cnt " + 								
				" ";
		
		List<ColumnValueSearchResult> toReturn = new ArrayList<ColumnValueSearchResult>();
		
	
		for (Map<String, Object> map : sjt.queryForList(sql.toString(), args)) {
			int tableId = DaoUtil.getIntegerFromResultMap(map, "table_id");
			String tableName = (String) map.get("table_name");
			String columnName = (String) map.get("column_name");
			int recordCount = DaoUtil.getIntegerFromResultMap(map, "cnt");
			String labelName = (String) map.get("label");
			
			toReturn.add(new ColumnValueSearchResult(tableId, tableName, columnName, labelName, recordCount));
		}
		
		return toReturn;
	}

}
