/*
 * Reads the version history of inventory rows and values, and either counts history rows per
 * inventory or streams a change report, row by row, into an AuditReportGeneratorCallback.
 * writeAuditData builds one SQL union of two kinds of entry: value-level entries, and one
 * column-less NA entry per row version. The union is ordered by inventory, SCN, row sequence and
 * value end SCN, and every result row goes to AuditDataRowAccumulator. That mapper keeps state
 * across rows: it groups entries into AuditDataRow objects and picks the column layout in force at
 * each SCN from inventoryDao. It also tells the callback when an inventory starts, when a row is
 * complete and when output must close. init must run after setDataSource and before any query.
 */
package com.pritetec.configurator.dao;

import com.pritetec.configurator.dao.util.AuditReportGeneratorCallback;
import com.pritetec.configurator.dao.util.DaoUtil;
import com.pritetec.configurator.dao.util.JdbcTemplateMultiSchemaWrapper;
import com.pritetec.configurator.domain.AuditDataRow;
import com.pritetec.configurator.domain.IdAndName;
import com.pritetec.configurator.domain.IdAndNameUtils;
import com.pritetec.configurator.utility.SCUtil;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.SortedSet;
import java.util.TreeMap;

import javax.sql.DataSource;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.util.Assert;

public class AuditDataDaoImpl implements AuditDataDao {

    /**
     * Null until init builds it; every query in this class goes through it.
     */
    private JdbcTemplateMultiSchemaWrapper sjt;
    /**
     * Supplies the accumulator with per-inventory layout-change SCNs and column layouts, and
     * supplies menu-to-table lookups for the count overload; it must be set before writeAuditData,
     * whose accumulator constructor calls it.
     */
    private InventoryDao inventoryDao;
    private DataSource dataSource;
    
    public void setInventoryDao(InventoryDao inventoryDao) {
        this.inventoryDao = inventoryDao;
    }
    
    public void setDataSource(DataSource dataSource) {
        this.dataSource = dataSource;
    }

    @Override
    public void init() {
        // Wraps the injected data source, so setDataSource has to run first.
        sjt = new JdbcTemplateMultiSchemaWrapper(new JdbcTemplate(dataSource),false);
    }
    
    /**
     * Stateful RowMapper for a single writeAuditData query: mapRow returns null and all output
     * goes through the callback, and its state is never reset, so each query needs a new instance.
     * It depends on result rows arriving grouped by inventory and ordered by SCN and row sequence.
     */
    private final class AuditDataRowAccumulator implements RowMapper<Object> {
        
        /**
         * ZERO and -1 are start values, so the first result row normally counts as both a new SCN
         * and a new row.
         */
        private BigDecimal currentRowScn = BigDecimal.ZERO;
        private Integer currentRowId = new Integer(-1);
        
        /**
         * Read by writeAuditData after the query to flush the last row; null whenever no row is
         * pending.
         */
        public AuditDataRow currentRow = null;

        
        /**
         * Returns the array index of a column in the chosen layout; a column id missing from that
         * map unboxes null and throws NullPointerException.
         */
        public int getColumnSequence(boolean useCurrentNotPrevious, int columnId) {
            if (useCurrentNotPrevious) {
                return columnIdToSequenceMapForCurrentScn.get(new Integer(columnId));
            } else {
                return columnIdToSequenceMapForPreviousScn.get(new Integer(columnId));
            }
        }
        
        /**
         * Rebuilds header names and column-id-to-index maps for the layout in force at
         * currentRowScn, which is the latest layout-change SCN not above it. The previous layout
         * is built only when currentRowScn is itself a change SCN with an earlier one. For change
         * SCNs [100, 250], row SCN 300 gets layout 250 and no previous layout, while row SCN 250
         * gets layout 250 plus previous layout 100.
         */
        private void regenerateColumnHeadersForCurrentScn() {
            BigDecimal currentInventoryColumnScn = getCurrentInventoryColumnScn();
            List<IdAndName> columnsIdsAndNamesForCurrentScn = scnToCurrentInventoryColumnReferencesSortedBySequenceMap.get(currentInventoryColumnScn);
            columnHeadersForCurrentScn = new String[columnsIdsAndNamesForCurrentScn.size()];
            columnIdToSequenceMapForCurrentScn = new HashMap<Integer,Integer>();
            for (int i = 0; i < columnsIdsAndNamesForCurrentScn.size(); i++ ) {
                IdAndName idAndName = columnsIdsAndNamesForCurrentScn.get(i);
                columnHeadersForCurrentScn[i] = idAndName.getName();
                columnIdToSequenceMapForCurrentScn.put(new Integer(idAndName.getId()), new Integer(i));
            }
            // Cleared first so that, after the early returns below, a previous layout from an
            // earlier SCN is never reused.
            columnHeadersForPreviousScn = null;
            columnIdToSequenceMapForPreviousScn = null;
            if (!isCurrentRowScnInventoryColumnChange()) {
                return;
            }
            BigDecimal previousScn = getPreviousScn(currentInventoryColumnScn);
            if (null == previousScn) {
                return;
            }
            List<IdAndName> columnsIdsAndNamesForPreviousScn = scnToCurrentInventoryColumnReferencesSortedBySequenceMap.get(previousScn);
            columnHeadersForPreviousScn = new String[columnsIdsAndNamesForPreviousScn.size()];
            columnIdToSequenceMapForPreviousScn = new HashMap<Integer,Integer>();
            for (int i = 0; i < columnsIdsAndNamesForPreviousScn.size(); i++ ) {
                IdAndName idAndName = columnsIdsAndNamesForPreviousScn.get(i);
                columnHeadersForPreviousScn[i] = idAndName.getName();
                columnIdToSequenceMapForPreviousScn.put(new Integer(idAndName.getId()), new Integer(i));
            }
        }
        
        /**
         * Column names of the layout in force at currentRowScn, indexed by position in sequence
         * order.
         */
        private String[] columnHeadersForCurrentScn = null;
        
        /**
         * Column names of the layout before currentRowScn; set only when currentRowScn is a
         * layout-change SCN, otherwise null.
         */
        private String[] columnHeadersForPreviousScn = null;
        
        
        /**
         * Column id to index in columnHeadersForCurrentScn.
         */
        private Map<Integer, Integer> columnIdToSequenceMapForCurrentScn = null; 
        
        /**
         * Column id to index in columnHeadersForPreviousScn; null in the same cases as that array.
         */
        private Map<Integer, Integer> columnIdToSequenceMapForPreviousScn = null; 
        

        /**
         * Inventory id to reference, handed to startNewInventory when an inventory begins.
         */
        private Map<Integer,IdAndName> idToInventoryReferenceMap = null;
        
        private Integer currentInventoryId = null;

        /**
         * SCNs at which the current inventory's columns changed; the scans below assume ascending
         * order.
         */
        private List<BigDecimal> scnsCurrentInventoryWasChangedIn = null;

        
        private boolean isCurrentRowScnInventoryColumnChange() {
            // List.contains uses BigDecimal.equals, which also compares scale.
            return scnsCurrentInventoryWasChangedIn.contains(currentRowScn);
        }
        
        /**
         * Walks the ascending list and stops at the first SCN above currentRowScn, returning the
         * last one at or below it, or null when there is none. Example: [100, 250, 400] with row
         * SCN 300 returns 250.
         */
        private BigDecimal getCurrentInventoryColumnScn() {
            BigDecimal max = null;
            for (int i = 0; i < scnsCurrentInventoryWasChangedIn.size(); i++) {
                BigDecimal scn = scnsCurrentInventoryWasChangedIn.get(i);
                if (scn.compareTo(currentRowScn) > 0) {
                    break;
                }
                max = scn;
            }
            return max;
        }
        
        /**
         * Returns the change SCN just before currentScn, or null when currentScn is the first
         * entry.
         */
        private BigDecimal getPreviousScn(BigDecimal currentScn) {
            int indexOfCurrentScn = scnsCurrentInventoryWasChangedIn.indexOf(currentScn);
            if (indexOfCurrentScn == 0) {
                return null;
            }
            return scnsCurrentInventoryWasChangedIn.get(indexOfCurrentScn - 1);
        }
        
        /**
         * Layout-change SCN to that layout's column references in sequence order, reloaded for
         * each inventory.
         */
        private Map<BigDecimal,List<IdAndName>> scnToCurrentInventoryColumnReferencesSortedBySequenceMap = null;

        private AuditReportGeneratorCallback auditReportGeneratorCallback = null;
        
        /**
         * Loads the SCN lists for all inventories once through inventoryDao, so inventoryDao must
         * already be set.
         */
        public AuditDataRowAccumulator(AuditReportGeneratorCallback auditReportGeneratorCallback, Map<Integer,IdAndName> idToInventoryReferenceMap) {
            super();
            this.idToInventoryReferenceMap = idToInventoryReferenceMap;
            this.auditReportGeneratorCallback = auditReportGeneratorCallback;
            inventoryIdToScnInventoryColumnChangedInMap = inventoryDao.getInventoryIdToSortedScnInventoryColumnChangedInMap();
        }
        
        private Map<Integer, List<BigDecimal>> inventoryIdToScnInventoryColumnChangedInMap = null;
        
        // Same row at the same SCN again, right after a row-only (NA) entry
        private boolean isCurrentRowAThrowawayDuplicate(BigDecimal rowScn, int rowId) {
            // The union emits an NA entry per row version just ahead of its value entries. The
            // first value entry of that same row and SCN then passes this test, so the row built
            // from the NA entry is replaced instead of printed.
            return currentRowId.intValue() == rowId &&
                   currentRowScn.equals(rowScn) &&
                   currentValueChangeMode.equals(AuditDataRow.AUDIT_CHANGE_TYPE.NA); 
            
        }
        
        /**
         * Chooses which layout new rows use. It is false only at a layout-change SCN after an
         * inventory's first, when the value entry that triggered regeneration is a delete (D); the
         * deleted values then map to the earlier layout's columns.
         */
        private boolean useCurrentColumnHeadersAndNotPrevious = true;
        
        /**
         * Value operation of the last mapped entry, read by the throwaway test on the next entry.
         */
        private AuditDataRow.AUDIT_CHANGE_TYPE currentValueChangeMode = null;
	 
	    @Override
	    public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
	        final int inventoryId = rs.getInt("inventory_id");    
		    final int rowId = rs.getInt("row_id");
		    final Date currentRowTime = new Date( rs.getTimestamp("row_time").getTime());
	        final BigDecimal rowScn = rs.getBigDecimal("row_scn");
	        // Both this flag and throwawayRow compare against the previous entry's state, so they
	        // are computed before any field is updated.
	        final boolean isNewScn = !currentRowScn.equals(rowScn);
	        AuditDataRow.AUDIT_CHANGE_TYPE valueChangeMode = AuditDataRow.AUDIT_CHANGE_TYPE.valueOf(rs.getString("value_operation"));
	        AuditDataRow.AUDIT_CHANGE_TYPE rowChangeMode = AuditDataRow.AUDIT_CHANGE_TYPE.valueOf(rs.getString("row_operation"));
	        boolean throwawayRow = isCurrentRowAThrowawayDuplicate(rowScn,rowId);	        

	        // Every entry updates the change date, including entries that are later thrown away.
	        auditReportGeneratorCallback.setCurrentChangeDate(currentRowTime);
	        
	        boolean isNewInventory = false;
	        // An inventory change ends the previous inventory: its pending row and any bifurcated
	        // rows are printed, and its output is closed. Only then does the next inventory start
	        // and have its SCNs and layouts loaded. Entries must be grouped by inventory_id, or
	        // startNewInventory would run more than once for one inventory.
	        if (currentInventoryId == null || inventoryId != currentInventoryId.intValue()) {
	            if (currentRow != null) {
	                auditReportGeneratorCallback.printCurrentRow();
	                auditReportGeneratorCallback.printBifurcatedRowsIfPresent();
		            auditReportGeneratorCallback.closeOutputFile();
		            currentRow = null;
	            }
                isNewInventory = true;
                currentInventoryId = new Integer(inventoryId);
                auditReportGeneratorCallback.startNewInventory(idToInventoryReferenceMap.get(currentInventoryId));
	            scnsCurrentInventoryWasChangedIn = inventoryIdToScnInventoryColumnChangedInMap.get(new Integer(inventoryId));
	            scnToCurrentInventoryColumnReferencesSortedBySequenceMap = inventoryDao.getScnToInventoryColumnReferencesSortedBySequenceMap(scnsCurrentInventoryWasChangedIn, currentInventoryId);
	        } 
	        
	        // Layouts depend only on the SCN, so they are rebuilt on a new inventory or SCN. A
	        // throwaway entry also recomputes the layout choice, now with its real value operation
	        // instead of NA.
	        if (isNewInventory || isNewScn || throwawayRow) {
	            currentRowScn = rowScn;
	            regenerateColumnHeadersForCurrentScn();
	            useCurrentColumnHeadersAndNotPrevious = true;
	            // The first SCN of an inventory always uses the current layout.
	            if (isCurrentRowScnInventoryColumnChange() && !isNewInventory) {
	                if (valueChangeMode.equals(AuditDataRow.AUDIT_CHANGE_TYPE.D)) {
	                    useCurrentColumnHeadersAndNotPrevious = false;
	                } else {
	                    useCurrentColumnHeadersAndNotPrevious = true;
	                }
	            }
	        }
	        // A new AuditDataRow starts on a new SCN, a new row id or a throwaway; the pending row
	        // is printed first unless it is the NA placeholder being replaced.
	        if (isNewScn || !currentRowId.equals(rowId) || throwawayRow) {
	            if (currentRow != null && !throwawayRow) {               
	                auditReportGeneratorCallback.printCurrentRow();
	            }
	            currentRowId = rowId;
	            int rowSequence = rs.getInt("row_sequence");
        	    String inclusiveFilter = rs.getString("inclusive_filter");
        	    String navigationFilter = rs.getString("navigation_filter");
        	    if (useCurrentColumnHeadersAndNotPrevious) {
			        currentRow = new AuditDataRow(rowScn.toBigInteger(), currentRowTime, rowChangeMode, rowId, columnHeadersForCurrentScn, rowSequence,inclusiveFilter,navigationFilter);
			        // Null marks a row that needs no layout switch.
			        currentRow.setDataEntryDataColumnsNamesInUseAsOfNextRowScn(null);
			    } else {
                    currentRow = new AuditDataRow(rowScn.toBigInteger(), currentRowTime, rowChangeMode, rowId, columnHeadersForPreviousScn, rowSequence,inclusiveFilter,navigationFilter);
                    // The row uses the previous layout's headers and also carries the layout in
                    // force from this SCN on.
                    currentRow.setDataEntryDataColumnsNamesInUseAsOfNextRowScn(columnHeadersForCurrentScn);
                }
                
                // Replacing the placeholder does not add to the count, so each row version is
                // counted once.
                if (!throwawayRow) {
                    auditReportGeneratorCallback.setCurrentRowAndIncrementCount(currentRow);
                } else {
                    auditReportGeneratorCallback.resetCurrentRowAndDontIncrementCount(currentRow);
                }                

                Integer lastUpdatedBy = rs.getInt("last_updated_by");
                currentRow.setLastUpdatedBy(lastUpdatedBy);
	        }
	        // Saved for the throwaway test on the next entry.
	        currentValueChangeMode = valueChangeMode;
	        int columnId = rs.getInt("column_id");
	        // NA entries carry column id -1 and no value, so they only create the row.
	        if (columnId != -1) {
	            int dataIndex = getColumnSequence(useCurrentColumnHeadersAndNotPrevious, columnId);
	            // currentRowScn equals this entry's SCN here, so the large-value lookup reads the
	            // value as of the version being reported.
	            String dataValue = getDataValueFromResultSet(rs,currentRowScn,currentRowId);
	            currentRow.setValue(new Integer(dataIndex), valueChangeMode, dataValue);
	        }
	        // The list JdbcTemplate builds from these null results is ignored.
	        return null;           
	    }
    }
    
    /**
     * Returns value_small when present; otherwise it queries value_large from datavalue as of the
     * given SCN, an Oracle flashback query, for this row and column. A null value fails the Spring
     * Assert. That failure, or any SQL failure, is rethrown wrapped in java.lang.Error, which
     * passes through handlers that only catch Exception.
     */
    public String getDataValueFromResultSet(ResultSet rs,BigDecimal scn,int rowId) {
        try {
            String dataValue = rs.getString("value_small"); 
            if (dataValue == null) {
                int columnId = rs.getInt("column_id");
                dataValue = DaoUtil.getSingleReturnValueFromListOrNull(sjt.query("select value_large from datavalue "+
                        "as of scn ? where row_id = ? " +
                        "and column_id = ?", new DaoUtil.StringRowMapper(),  scn, new Integer(rowId), new Integer(columnId)));
            }
            Assert.isTrue(dataValue != null, "Data value cannot be null");
            return dataValue;
        
        } catch (Exception e) {
            throw new Error(e);
        }            
    }

    /**
     * Appends the inclusive-filter list and optional start and end bounds on versions_starttime as
     * named parameters, and stores their values in argMap. With only startDate set, it adds the
     * filter condition and a >= :startDate bound. writeAuditData calls it twice with one argMap,
     * once per union half, and the second call writes equal values under the same keys.
     */
    final private static String appendAuditSelectionCriteria(final String sql, 
            final List<String> inclusiveFilters, 
            final Date startDate, 
            final Date endDate, 
            Map<String,Object> argMap) {
        // Assert.isTrue throws IllegalArgumentException for a null or empty list.
        Assert.isTrue(inclusiveFilters!=null&&!inclusiveFilters.isEmpty(),"You must specify one or more labels");
        String retval = sql + " and drh.inclusive_filter in (:inclusiveFilters) ";
        argMap.put("inclusiveFilters", inclusiveFilters);
        if (null != startDate) {
            retval += " and drh.versions_starttime >= :startDate ";
            argMap.put("startDate", (new java.sql.Timestamp(startDate.getTime())));
        }
        if (null != endDate) {
            retval += " and drh.versions_starttime <= :endDate ";
            argMap.put("endDate", (new java.sql.Timestamp(endDate.getTime())));
        }
       return retval;
    }
    
    /**
     * Counts history rows per inventory and groups inventories by count, largest count first, with
     * names sorted within each count. Ids are sent in chunks of DaoUtil.MAX_IN_CLAUSE_SIZE, one
     * query each. Example: counts A=5, B=0 and C=5 give {5: [A, C], 0: [B]}.
     */
    @Override
    public SortedMap<Long,SortedSet<IdAndName>> getAuditRowCountToInventoryReferenceListMap(List<IdAndName> inventoryReferences,
                List<String> inclusiveFilters, 
	            final Date startDate, 
	            final Date endDate) {
        SortedMap<Long,SortedSet<IdAndName>> toReturn = new TreeMap<Long,SortedSet<IdAndName>>(Collections.reverseOrder());
	    // The map is keyed by id, so duplicate ids in inventoryReferences collapse into one entry;
	    // inventoryCount then falls short of the list size and the final assertion fails.
	    Map<Integer,IdAndName> inventoryIdToReferenceMap = IdAndNameUtils.getIdToIdAndNameMap(inventoryReferences);
	    int inventoryCount = 0;
	    for (final List<Integer> subList : SCUtil.splitList(new ArrayList<Integer>(inventoryIdToReferenceMap.keySet()),DaoUtil.MAX_IN_CLAUSE_SIZE)) {
	        inventoryCount += subList.size();
    	    Map<String,Object> argMap = new HashMap<String,Object>();
    	    String sql = " select  I.id as INVENTORY_ID, I.name"
    		        +", COUNT (DRH.ID) as ROWCOUNT "
    		        +" from DATAROW_HISTORY DRH right outer join INVENTORY I"
    		        +" on DRH.INVENTORY_ID = I.id ";
	        // The criteria are appended right after the ON clause, so they become outer join
	        // conditions. Inventories with no matching history still come back, with a ROWCOUNT of
	        // 0, since COUNT(DRH.ID) skips nulls.
	        sql = appendAuditSelectionCriteria(sql, inclusiveFilters, startDate, endDate, argMap);
	        sql = sql + " where I.id in (:subList) group by I.name, I.id ";		    
	        argMap.put("subList", subList);
            List<Map<String,Object>> maps = sjt.queryForList(sql,argMap);
	        for (Map<String,Object> map :maps) {
	            int id = DaoUtil.getIntegerFromResultMap(map,"inventory_id");
	            long count = DaoUtil.getLongFromResultMap(map,"ROWCOUNT");
	            SortedSet<IdAndName> temp = toReturn.get(Long.valueOf(count));
	            if (null==temp) {
	                temp = IdAndNameUtils.getEmptySortedSetSortedByName();
	                toReturn.put(Long.valueOf(count), temp);
	            }
	            temp.add(inventoryIdToReferenceMap.get(Integer.valueOf(id)));
	        }
	    }
	    // Checks that every reference was queried.
	    Assert.isTrue(inventoryCount==inventoryReferences.size());
	    return toReturn;	        
	}
	
	@Override
	public SortedMap<Long,SortedSet<IdAndName>> getAuditRowCountToInventoryReferenceListMap(final String rootMenuId, 
            final String rootMenuPrompt, List<String> inclusiveFilters, 
            final Date startDate, 
            final Date endDate) {
	    // Resolves all table ids under the menu node and counts over their references.
	    List<Integer> allTableIdsUnderMenuNode = inventoryDao.getAllTableIdsUnderMenuNode(rootMenuId, rootMenuPrompt);
	    return getAuditRowCountToInventoryReferenceListMap(inventoryDao.getInventoryReferencesByIDs(allTableIdsUnderMenuNode), inclusiveFilters, startDate, endDate);
	}
    
	@Override
	public void writeAuditData(AuditReportGeneratorCallback auditReportGeneratorCallback, 
	        final List<IdAndName> inventoryReferences, 
            List<String> inclusiveFilters, 
            final Date startDate, 
            final Date endDate) {
	    
	    // All ids go into one IN list, so the input is capped at DaoUtil.MAX_IN_CLAUSE_SIZE.
	    Assert.isTrue(inventoryReferences.size() <= DaoUtil.MAX_IN_CLAUSE_SIZE, "Too many inventoryReferences.");
	    
    	Map<String,Object> argMap = new HashMap<String,Object>();
        // First union half: one entry per value version, joined to the row version with the same
        // start SCN.
        String sql = " SELECT DRh.inventory_id as inventory_id, drh.versions_starttime as row_time,                  drh.versions_startscn as row_scn, drh.id as row_id, DRH.VERSIONS_operation as row_operation" +
      		                 ",  drh.sequence as row_sequence, dvh.column_id as column_id, drh.inclusive_filter, " +
      		                 "              dvh.versions_operation as value_operation, dvh.versions_endscn as value_endscn, " +
      		                 "              dvh.value_small, drh.last_updated_by, drh.navigation_filter " +
      		                 "                                  "+
      		                 " from datarow_history drh, datavalue_history dvh      " +
      		                 "                                         " +
      		                 " where drh.inventory_id IN ( :inventoryIds ) "+ 
      		                 " and dvh.row_id = drh.id                                                       " +
      		                 "                and drh.versions_startscn = dvh.versions_startscn           " +
      		                 " "+
      		                 " ";
        argMap.put("inventoryIds", IdAndNameUtils.getIds(inventoryReferences));		                 
        sql = appendAuditSelectionCriteria(sql, inclusiveFilters, startDate, endDate, argMap);
		    // Second half: one entry per row version, with column_id -1, operation NA and
		    // value_endscn -1. In an Oracle ascending sort, -1 falls ahead of the value entries'
		    // end SCNs, and nulls sort last. Each NA entry therefore comes just before its row
		    // version's values.
		    sql = sql + " "+
		                         " UNION  SELECT drh.inventory_id as inventory_id, drh.versions_starttime as row_time,"+
                             "   drh.versions_startscn as row_scn, drh.id as row_id, DRH.VERSIONS_operation as row_operation," +
                             "    drh.sequence as row_sequence, -1 as column_id, drh.inclusive_filter,    " +
                             " :NA as value_operation, -1 as value_endscn,    " +
                             " null as value_small, drh.last_updated_by, drh.navigation_filter    " +
                             " from datarow_history drh    " +
                             " where drh.inventory_id IN ( :inventoryIds ) ";
                argMap.put("NA", AuditDataRow.AUDIT_CHANGE_TYPE.NA.toString());                             
                // The same filters apply to this half; the shared argMap already holds equal
                // values.
                sql = appendAuditSelectionCriteria(sql, inclusiveFilters, startDate, endDate, argMap);
		    
		    // The accumulator relies on this order: inventories are contiguous, SCNs ascend within
		    // them, and NA entries precede value entries.
		    sql = sql + " order by inventory_id, ROW_SCN, row_sequence, value_endscn ";	  	
    	    AuditDataRowAccumulator dataRowAccumulator = new AuditDataRowAccumulator(auditReportGeneratorCallback, IdAndNameUtils.getIdToIdAndNameMap(inventoryReferences));
    	    sjt.query(sql,dataRowAccumulator,argMap);
    	    // mapRow flushes an inventory only when the next one starts, so the last inventory is
    	    // flushed here; with no rows there is nothing to close.
    	    if (dataRowAccumulator.currentRow != null) {
                auditReportGeneratorCallback.printCurrentRow();
                auditReportGeneratorCallback.printBifurcatedRowsIfPresent();
    	        auditReportGeneratorCallback.closeOutputFile();
    	    }
	}	
}
