package com.pritetec.configurator.dao;

import com.pritetec.configurator.autoinjectors.engines.fld.FLDBlockStructure;
import com.pritetec.configurator.dao.util.DaoUtil;
import com.pritetec.configurator.dao.util.DataRowStreamingProcessor;
import com.pritetec.configurator.dao.util.JdbcTemplateMultiSchemaWrapper;
import com.pritetec.configurator.domain.DataColumn;
import com.pritetec.configurator.domain.DataRow;
import com.pritetec.configurator.domain.DuplicatePrimaryKeyValues;
import com.pritetec.configurator.domain.IdAndName;
import com.pritetec.configurator.domain.IdAndNameUtils;
import com.pritetec.configurator.domain.InvalidChildForeignKeyValues;
import com.pritetec.configurator.domain.Inventory;
import com.pritetec.configurator.inventory0006.Field;
import com.pritetec.configurator.utility.BuildLog;
import com.pritetec.configurator.utility.Log;
import com.pritetec.configurator.utility.SCUtil;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.springframework.util.Assert;

public class DataDaoImpl implements DataDao {

    private InventoryDao inventoryDao;

    private NavigationDao navigationDao = null;

    private JdbcTemplateMultiSchemaWrapper sjt;

    /**
     * Called for each record of label A together with its corresponding record of label B.
     */
    interface ForEachRecordInLabelAFindCorrespondingRecordInLabelBAndProcess_processVisitor {
        /**
         * A non-null entry in primaryKeyDataColumnSequenceToIdMap marks that sequence as a primary
         * key column.
         */
        void visit(Integer[] primaryKeyDataColumnSequenceToIdMap, Integer[] dataColumnSequenceToIdMap,
                DataRow rowFromLabelA, DataRow rowFromLabelB);
    }

    @Override
    public InvalidChildForeignKeyValues getInvalidChildForeignKeyValues(int childInventoryId, String label,
            final String navigationMapperName, Log log) {
        final Inventory childInventory = inventoryDao.getInventoryByID(childInventoryId);
        // A parent name that is blank or the text "null" means no parent, the same as a null name.
        if (childInventory.getParentName() == null || childInventory.getParentName().trim().equals("")
                || childInventory.getParentName().trim().equals("null")) {
            return null; // no parent
        }
        final Inventory parentInventory = inventoryDao.getInventoryByName(
                childInventory.getParentName());
        if (null == parentInventory) {
            log.addMessage(Log.TYPE.WARNING, "For the childInventory = '" + childInventory.getName()
                    + "', the parentInventory = '" + childInventory.getParentName() + "' cannot be found.");
            return null;
        }
        final Map<String, Field> parentFieldNameToFieldMap = childInventory.getParentFieldNameToFieldMap();
        if (parentFieldNameToFieldMap.size() == 0) {
            log.addMessage(Log.TYPE.WARNING, "For the childInventory = '" + childInventory.getName()
                    + "', parentInventory = '" + parentInventory.getName() + "', there are no parent/child columns.");
            return null;
        }
        final List<DataColumn> childInventoryDataColumns = inventoryDao.getDataColumns(childInventory.getId(),
                true, false);
        final List<DataColumn> parentInventoryDataColumns = inventoryDao.getDataColumns(parentInventory.getId(),
                true, false);
        final List<Integer> orderedChildColumnIds = new ArrayList<Integer>();
        final List<Integer> orderedParentColumnIds = new ArrayList<Integer>();
        final List<DataColumn> childColumnsOrderedByParentOrder = new ArrayList<DataColumn>();
        final Map<DataColumn, DataColumn> childDataColumnToParentDataColumnMap = new HashMap<DataColumn, DataColumn>();
        // Loops over parent columns, not child columns, so both id lists and
        // childColumnsOrderedByParentOrder follow parent column order. That keeps position i of
        // the child list paired with position i of the parent list in the MINUS.
        for (DataColumn parentDataColumn : parentInventoryDataColumns) {
            final Field childField = parentFieldNameToFieldMap.get(parentDataColumn.getName());
            if (null == childField) {
                continue;
            }
            boolean found = false;
            for (DataColumn childDataColumn : childInventoryDataColumns) {
                if (childDataColumn.getName().equals(childField.getName())) {
                    found = true;
                    childDataColumnToParentDataColumnMap.put(childDataColumn, parentDataColumn);
                    childColumnsOrderedByParentOrder.add(childDataColumn);
                    orderedParentColumnIds.add(parentDataColumn.getId());
                    orderedChildColumnIds.add(childDataColumn.getId());
                    break;
                }
            }
            if (found == false) {
                // An Error, not an Exception, so handlers that catch Exception do not swallow it.
                throw new Error("Should have found a child data column with the name '" + childField.getName()
                        + "', but didn't.  childInventoryName = " + childInventory.getName()
                        + ", parentInventoryName = " + parentInventory.getName());
            }
        }
        Assert.isTrue(orderedParentColumnIds.size() == orderedChildColumnIds.size());
        Set<Integer> allKeyColumnIds = new HashSet<Integer>();
        allKeyColumnIds.addAll(orderedParentColumnIds);
        allKeyColumnIds.addAll(orderedChildColumnIds);
        // The pivot reads only VALUE_SMALL, so any key cell stored in value_large would be
        // compared as missing. This counts such cells across all rows of these columns, not only
        // rows under this label.
        int countOfLargeValueCellsForForeignKeys = getCountOfColumnValuesAsValueLarge(allKeyColumnIds);
        if (countOfLargeValueCellsForForeignKeys > 0) {
            throw new Error(
                    "Assertion failed:  all data columns used in foreign key relationships are required to be 4000 characters or less in length.  One or more columns designated as participating in a parent/child relationship in the the following two inventories  violates this requirement: '"
                            + childInventory.getName() + "', '" + parentInventory.getName() + "'");
        }
        // Both halves of the MINUS append to this one list in the order their ? markers appear in
        // the concatenated SQL, so the list order must follow the append order of the SQL pieces.
        List<Object> sqlParameterValues = new ArrayList<Object>();
        StringBuffer sqlTemp = new StringBuffer(1024);
        sqlTemp.append(getSqlGetDistinctDataValuesFromPivot(orderedChildColumnIds, true, childInventory.getId(),
                Collections.singleton(label), navigationMapperName, sqlParameterValues));
        // Keeps child key tuples that have no equal tuple among the parent rows under the same
        // label and mapper. MINUS compares by column position, so child and parent column ids must
        // be in matching order.
        sqlTemp.append(" MINUS ");
        sqlTemp.append(getSqlGetDistinctDataValuesFromPivot(orderedParentColumnIds, true, parentInventory.getId(),
                Collections.singleton(label), navigationMapperName, sqlParameterValues));
        // Rewrites each ? as a numbered named parameter starting from 0. For example, the third ?
        // becomes :2 and takes sqlParameterValues.get(2).
        String sql = DaoUtil.replaceQuestionMarksWithColonPrefixedNumberedParameters(sqlTemp.toString(), 0);
        Map<String, Object> args = DaoUtil.convertToNumberedParameterMap(sqlParameterValues, 0, false);
        List<String[]> childColumnValueSets = sjt.query(sql,
                new DaoUtil.StringArrayRowMapper(orderedParentColumnIds.size()), args);
        if (childColumnValueSets.size() == 0) {
            return null;
        }
        // The returned object holds the local lists and map directly. No copies are made.
        return new InvalidChildForeignKeyValues() {
            @Override
            public List<DataColumn> getChildDataColumns() {
                return childColumnsOrderedByParentOrder;
            }

            @Override
            public List<String[]> getChildDataValues() {
                return childColumnValueSets;
            }

            @Override
            public int getParentTableId() {
                return parentInventory.getId();
            }

            @Override
            public String getParentTableName() {
                return parentInventory.getName();
            }

            @Override
            public Map<DataColumn, DataColumn> getChildDataColumnToParentDataColumnMap() {
                return childDataColumnToParentDataColumnMap;
            }
        };
    }

    @Override
    public DuplicatePrimaryKeyValues getDuplicatePrimaryKeyValues(int inventoryId, String label,
            final String navigationMapperName, Log log) {
        final IdAndName inventoryReference = inventoryDao.getInventoryReferenceByID(inventoryId);
        final List<DataColumn> primaryKeyDataColumns = inventoryDao.getDataColumns(inventoryId, true, true);
        // Without primary key columns there is nothing to group. Returning early also keeps the
        // pivot from getting an empty column list.
        if (primaryKeyDataColumns.size() == 0) {
            return null;
        }
        List<Integer> columnIds = IdAndNameUtils.getIds(primaryKeyDataColumns);
        int countOfLargeValueCellsForPrimaryKeys = getCountOfColumnValuesAsValueLarge(columnIds);
        if (countOfLargeValueCellsForPrimaryKeys > 0) {
            throw new Error(
                    "Assertion failed:  all data columns used in primary key specifications are required to be 4000 characters or less in length.  One or more columns designated as participating in the primary key for the following inventory  violates this requirement: '"
                            + inventoryReference.getName() + "'");
        }
        List<Object> sqlParameterValues = new ArrayList<Object>();
        StringBuffer sqlTemp = new StringBuffer(1024);
        sqlTemp.append(" select ");
        appendPivotColumnNames(columnIds, sqlTemp);
        sqlTemp.append(" from ( ");
        sqlTemp.append(getSqlGetDistinctDataValuesFromPivot(columnIds, false, inventoryId,
                Collections.singleton(label), navigationMapperName, sqlParameterValues));
        sqlTemp.append(" ) group by ");
        appendPivotColumnNames(columnIds, sqlTemp);
        // selectDistinct is false here, so each data row counts once. Any tuple of primary key
        // values held by two or more rows is returned.
        sqlTemp.append(" having COUNT (*) > 1 ");
        String sql = DaoUtil.replaceQuestionMarksWithColonPrefixedNumberedParameters(sqlTemp.toString(), 0);
        Map<String, Object> args = DaoUtil.convertToNumberedParameterMap(sqlParameterValues, 0, false);
        List<String[]> childColumnValueSets = sjt.query(sql,
                new DaoUtil.StringArrayRowMapper(columnIds.size()), args);
        if (childColumnValueSets.size() == 0) {
            return null;
        }
        return new DuplicatePrimaryKeyValues() {
            @Override
            public List<DataColumn> getColumns() {
                return primaryKeyDataColumns;
            }

            @Override
            public List<String[]> getValues() {
                return childColumnValueSets;
            }
        };
    }

    /**
     * Counts the values of the given columns that are stored as large values
     * (value_large), used to enforce that foreign key/primary key columns are
     * no longer than 4000 characters in length.
     */
    private int getCountOfColumnValuesAsValueLarge(Collection<Integer> allKeyColumnIds) {
        int countOfLargeValueCellsForForeignKeys = sjt.queryForInt(
                "select count(*) from datavalue where value_large is not null and column_id in (:allKeyColumnIds)",
                Collections.singletonMap("allKeyColumnIds", allKeyColumnIds));
        return countOfLargeValueCellsForForeignKeys;
    }

    private static final String getSqlGetDistinctDataValuesFromPivot(List<Integer> columnIds, boolean selectDistinct,
            int inventoryId, Collection<String> labels, String navigationMapper, List<Object> sqlParameterValues) {
        StringBuffer sql = new StringBuffer(1024);
        sql.append("SELECT ");
        if (selectDistinct) {
            sql.append(" DISTINCT ").append(" ");
        }
        appendPivotColumnNames(columnIds, sql);
        sql.append(
                " from (SELECT ROW_ID, COLUMN_ID, VALUE_SMALL, id FROM DATAVALUE WHERE ROW_ID IN (SELECT id FROM DATAROW WHERE INVENTORY_ID =  ? and inclusive_filter in ("
                        + DaoUtil.getDelimitedQuestionMarkList(labels.size()) + ")");
        // The inventory id is bound as a String. The order here (id, then labels, then mapper)
        // must match the placeholder order in the text above.
        sqlParameterValues.add(String.valueOf(inventoryId));
        sqlParameterValues.addAll(labels);
        // A null mapper matches only rows whose navigation_filter is null. It does not match every
        // mapper.
        if (navigationMapper == null) {
            sql.append(" and navigation_filter is null ");
        } else {
            sql.append(" and NAVIGATION_FILTER = ? ");
            sqlParameterValues.add(navigationMapper);
        }
        sql.append(" ) )");
        sql.append(" PIVOT ( min(id) I, min(VALUE_SMALL) V for COLUMN_ID in (");
        for (int i = 0; i < columnIds.size(); i++) {
            int columnId = columnIds.get(i);
            sql.append(columnId).append(" c").append(i).append(", ");
        }
        // Drops the trailing ", ". columnIds must be non-empty, or this cuts into the "in (" text
        // and the SQL is malformed.
        sql.setLength(sql.length() - ", ".length());
        sql.append(") )");
        return sql.toString();
    }

    private static void appendPivotColumnNames(List<Integer> columnIds, StringBuffer sql) {
        for (int i = 0; i < columnIds.size(); i++) {
            sql.append(" c").append(i).append("_v").append(", ");
        }
        sql.setLength(sql.length() - ", ".length());
    }

    @Override
    public void setDefineMappersInAddonDefinesLabel(Inventory inventory, String addonsDefinesLabel,
            final String primaryReverseLabel, final String currentReverseLabel, final Log log,
            final Map<String, Inventory> allInventoriesNameToInventoryMap) {
        String parentInventoryName = inventory.getParentName();
        if (null == parentInventoryName || parentInventoryName.trim().length() == 0
                || parentInventoryName.trim().equals("null")) {
            // no parent inventory
            String defineMapper = inventory.getDefineNavigationMapperName();
            // "N/A" is stored as null, so these rows match the "navigation_filter is null" branch
            // of the pivot queries.
            if (null != defineMapper && defineMapper.equals("N/A")) {
                defineMapper = null;
            }
            sjt.update(
                    "update datarow set navigation_filter = ? where inventory_id = ? and inclusive_filter = ?",
                    new Object[]{defineMapper, inventory.getId(), addonsDefinesLabel});
            return;
        }
        final DataRowStreamingProcessor.Callback callback = new DataRowStreamingProcessor.Callback() {
            @Override
            public void process(DataRow childRow) {
                String defineMapper = calculateDefineMapperForDataRowForChildInventory(inventory,
                        primaryReverseLabel, currentReverseLabel, childRow, log, allInventoriesNameToInventoryMap);
                if (null != defineMapper && defineMapper.equals("N/A")) {
                    defineMapper = null;
                }
                sjt.update("update datarow set navigation_filter = ? where id = ? ", defineMapper,
                        childRow.getId());
            }
        };
        FLDBlockStructure fldBlockStructure = new FLDBlockStructure(inventory.getId());
        fldBlockStructure.loadTableStructure();
        List<String> inventoryColumnNames = fldBlockStructure.getAllColumnNamesSortedByPosition();
        Map<String, String> filters = new HashMap<String, String>();
        filters.put("RSCCOLUMN_EXTRA_INCLUSIVE_FILTER", addonsDefinesLabel);
        DataRowStreamingProcessor dataRowAccumulator = new DataRowStreamingProcessor(inventory,
                inventoryColumnNames, callback);
        getData(inventory.getId(), -1, fldBlockStructure, filters, null, null,
                dataRowAccumulator, Integer.MAX_VALUE);
        // Whatever row the accumulator still holds after streaming is passed through the same
        // callback. It is null when no rows matched.
        if (null != dataRowAccumulator.getLastProcessedRow()) {
            callback.process(dataRowAccumulator.getLastProcessedRow());
        }
    }

    /**
     * Resolves a child row's define mapper. If the matching parent row exists under
     * primaryReverseLabel, the child's own mapper is used. If it is found under neither label, the
     * top ancestor's mapper is used. Otherwise the method repeats one level up with that parent
     * row.
     */
    private String calculateDefineMapperForDataRowForChildInventory(Inventory child, String primaryReverseLabel,
            String currentReverseLabel, DataRow childRow, Log log,
            Map<String, Inventory> allInventoriesNameToInventoryMap) {
        String parentInventoryName = child.getParentName();
        if (null == parentInventoryName || parentInventoryName.trim().length() == 0
                || parentInventoryName.trim().equals("null")) {
            // no parent inventory
            return child.getDefineNavigationMapperName();
        }
        final Inventory parent = allInventoriesNameToInventoryMap.get(parentInventoryName);
        List<DataColumn> parentDataColumns = inventoryDao.getDataColumns(parent.getId(), false, false);
        Map<String, Field> parentFieldNameToChildFieldNameMap = child.getParentFieldNameToFieldMap();
        Map<Integer, DataColumn> childFieldIndexToParentDataColumnMap = new HashMap<Integer, DataColumn>();
        for (String parentFieldName : parentFieldNameToChildFieldNameMap.keySet()) {
            Field childField = parentFieldNameToChildFieldNameMap.get(parentFieldName);
            // The field index is also the index used with childRow.getValue, so the child's Field
            // order must match the row's value order.
            int childFieldIndex = child.getFieldIndex(childField);
            DataColumn parentDataColumn = null;
            for (DataColumn dataColumn : parentDataColumns) {
                if (dataColumn.getName().equals(parentFieldName)) {
                    parentDataColumn = dataColumn;
                    break;
                }
            }
            // Every parent field name in the child's map must exist as a parent column, or this
            // throws.
            Assert.notNull(parentDataColumn);
            childFieldIndexToParentDataColumnMap.put(childFieldIndex, parentDataColumn);
        }
        Map<DataColumn, String> restrictToRowsWithTheseColumnValues = new HashMap<DataColumn, String>();
        for (int childFieldIndex : childFieldIndexToParentDataColumnMap.keySet()) {
            final DataColumn parentDataColumn = childFieldIndexToParentDataColumnMap.get(childFieldIndex);
            final String childValue = childRow.getValue(childFieldIndex);
            restrictToRowsWithTheseColumnValues.put(parentDataColumn, childValue);
        }
        // The filter holds the parent columns set to this child row's values for the linked
        // fields. It finds the parent row the child points to.
        DataRow parentDataRowInPrimaryReverse = DaoUtil
                .getSingleReturnValueFromListOrNull(getData(parent.getId(), Collections.singletonList(
                        primaryReverseLabel), restrictToRowsWithTheseColumnValues, parentDataColumns, null));
        // The no-parent branch above returns the mapper without turning "N/A" into null. The
        // callback in setDefineMappersInAddonDefinesLabel does that conversion.
        if (parentDataRowInPrimaryReverse != null) {
            return child.getDefineNavigationMapperName();
        }
        DataRow parentDataRowInCurrentReverse = DaoUtil
                .getSingleReturnValueFromListOrNull(getData(parent.getId(), Collections.singletonList(
                        currentReverseLabel), restrictToRowsWithTheseColumnValues, parentDataColumns, null));
        if (parentDataRowInCurrentReverse == null) {
            Inventory mostSeniorParent = getMostSeniorParentInventory(child.getName(),
                    allInventoriesNameToInventoryMap);
            String defineMapper = mostSeniorParent.getDefineNavigationMapperName();
            if (null != defineMapper && defineMapper.equals("N/A")) {
                defineMapper = null;
            }
            return defineMapper;
        }
        // recursively call this function
        return calculateDefineMapperForDataRowForChildInventory(parent, primaryReverseLabel, currentReverseLabel,
                parentDataRowInCurrentReverse, log, allInventoriesNameToInventoryMap);
    }

    /**
     * Follows parent names up to the inventory with no parent. Every name on the chain must be in
     * the map, and the chain must end, or this loop does not finish.
     */
    private Inventory getMostSeniorParentInventory(String childInventoryName,
            Map<String, Inventory> allInventoriesNameToInventoryMap) {
        Inventory currentInventory = allInventoriesNameToInventoryMap.get(childInventoryName);
        String parentInventoryName = currentInventory.getParentName();
        while (null != parentInventoryName && parentInventoryName.trim().length() != 0
                && !parentInventoryName.trim().equals("null")) {
            currentInventory = allInventoriesNameToInventoryMap.get(parentInventoryName);
            parentInventoryName = currentInventory.getParentName();
        }
        return currentInventory;
    }

    /**
     * For each addons' update row, compared with its corresponding row in the
     * primary reverse label:
     * 
     * - non-primary-key values that are the same in both rows are removed from
     * the update row;
     * 
     * - non-primary-key values that are blank in the update row but set in the
     * corresponding row are stored as a double-quote value.
     **/
    @Override
    public void processAddonUpdatesRemoveNonUpdatedColumnsAndPutSpecialValueForBlankColumns(Inventory inventory,
            final String primaryReverseLabel, final String addonsUpdatesLabel, Log log,
            Map<String, Inventory> allInventoriesNameToInventoryMap) {
        // Row A comes from the addon updates label and row B from the primary reverse label. Both
        // arrays are indexed by column sequence, the same index passed to getValue.
        ForEachRecordInLabelAFindCorrespondingRecordInLabelBAndProcess_processVisitor visitor = new ForEachRecordInLabelAFindCorrespondingRecordInLabelBAndProcess_processVisitor() {
            @Override
            public void visit(Integer[] primaryKeyDataColumnSequenceToIdMap, Integer[] dataColumnSequenceToIdMap,
                    DataRow rowFromLabelA, DataRow rowFromLabelB) {
                // remove all the data values of this row that have the same value in
                // its corresponding row of label B, i.e. where both are
                // non-blank, and where their values are the exact same.
                Set<Integer> deleteColumnIds = new HashSet<Integer>();
                Set<Integer> doubleQuoteColumnIds = new HashSet<Integer>();
                for (int columnSequence = 0; columnSequence < dataColumnSequenceToIdMap.length; columnSequence++) {
                    // A non-null entry marks a primary key column. Key values are left unchanged
                    // because they identify the row.
                    if (primaryKeyDataColumnSequenceToIdMap[columnSequence] != null) {
                        continue;
                    }
                    // A blank in the update row where the reverse row has a value is stored as two
                    // double-quote characters. If both are null nothing happens, and differing
                    // non-null values are kept.
                    if (rowFromLabelB.getValue(columnSequence) != null
                            && rowFromLabelA.getValue(columnSequence) == null) {
                        doubleQuoteColumnIds.add(dataColumnSequenceToIdMap[columnSequence]);
                    } else if (rowFromLabelB.getValue(columnSequence) != null
                            && rowFromLabelA.getValue(columnSequence) != null
                            && rowFromLabelB.getValue(columnSequence).equals(rowFromLabelA.getValue(columnSequence))) {
                        deleteColumnIds.add(dataColumnSequenceToIdMap[columnSequence]);
                    }
                }
                Map<String, Object> args = new HashMap<String, Object>();
                args.put("row_id", rowFromLabelA.getId());
                // Skipped when empty so no "in ()" list is sent.
                if (deleteColumnIds.size() > 0) {
                    args.put("column_ids", deleteColumnIds);
                    sjt.update(
                            "delete from datavalue where row_id = :row_id and column_id in (:column_ids)", args);
                }
                // args is reused, so row_id stays the same while column_id is overwritten on each
                // insert.
                for (int columnId : doubleQuoteColumnIds) {
                    args.put("column_id", columnId);
                    sjt.update(
                            "insert into datavalue (id, row_id, column_id, value_small) values (DATAVALUE_ID.nextval, :row_id, :column_id, '\"\"') ",
                            args);
                }
            }
        };
        forEachRecordInLabelAFindCorrespondingRecordInLabelBAndProcess(inventory, addonsUpdatesLabel,
                primaryReverseLabel, null, log, null, visitor);
    }

    /**
     * Moves rows under the given labels from the source navigation's name to the target's. This
     * happens only for inventories whose table is listed under both navigations. Returns the
     * number of datarow rows changed.
     */
    @Override
    public int updateNavigationMappers(List<String> labels, int sourceNavigationId, int targetNavigationId,
            BuildLog buildLog) {
        Map<String, Object> args = new HashMap<String, Object>();
        args.put("labels", labels);
        args.put("one", sourceNavigationId);
        args.put("two", targetNavigationId);
        String sqlPrefix = "select distinct INVENTORY_TABLE_NAME from NAVIGATION_X_INVENTORY where NAVIGATION_ID = :two and INVENTORY_TABLE_NAME ";
        String sqlSuffix = "in (select INVENTORY_TABLE_NAME from NAVIGATION_X_INVENTORY where NAVIGATION_ID = :one)";
        String updateSql = " update datarow set navigation_filter = (select name from navigation where id = :two) "
                + " where inclusive_filter in (:labels) and navigation_filter = (select name from navigation where id = :one ) "
                + " and inventory_id in (select id from inventory where name in ( " + sqlPrefix + sqlSuffix + " )) ";
        int rowCount = sjt.update(updateSql, args);
        // The same prefix and suffix are reused with the id roles swapped below. This finds
        // inventories listed under the source navigation but not the target that still have rows
        // with the source filter. Those are the rows the update skipped.
        String notUpdateSql = sqlPrefix + " not " + sqlSuffix
                + "and INVENTORY_TABLE_NAME in (select name from INVENTORY where id in " + " (select distinct inventory_id from datarow where inclusive_filter in (:labels) "
                + "and navigation_filter = (select name from navigation where id = :three))) ";
        // :one and :two are swapped from the update, and :three is the source id.
        args.put("one", targetNavigationId);
        args.put("two", sourceNavigationId);
        args.put("three", sourceNavigationId);
        List<String> inventoriesNotUpdated = sjt.query(notUpdateSql, new DaoUtil.StringRowMapper(), args);
        if (inventoriesNotUpdated.size() > 0) {
            List<Integer> ids = Collections.singletonList(targetNavigationId);
            // The target navigation is looked up only when there is something to warn about.
            IdAndName navigation = DaoUtil.getSingleReturnValueFromListOrNull(navigationDao
                    .getNavigationReferencesById(ids));
            for (String inventoryName : inventoriesNotUpdated) {
                Log log = buildLog.getLog(SCUtil.ControlDataType.INVENTORY, inventoryName);
                log.addMessage(Log.TYPE.WARNING, "The inventory '" + inventoryName + "' is not referenced by the navigation '"
                        + navigation.getName() + "', and thus its associated data records were not updated.");
            }
        }
        return rowCount;
    }

}
