package com.pritetec.configurator.dao;

import com.pritetec.configurator.autoinjectors.engines.fld.FLDBlockStructure;
import com.pritetec.configurator.dao.util.DaoUtil;
import com.pritetec.configurator.dao.util.JdbcTemplateMultiSchemaWrapper;
import com.pritetec.configurator.domain.UserFilterPermissions;
import com.pritetec.configurator.knowledge.DataEntryColumn;
import com.pritetec.configurator.utility.Config;
import com.pritetec.configurator.utility.CurrentProjectContextHolder;
import com.pritetec.configurator.utility.SCUtil;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.springframework.util.Assert;
import org.springframework.util.StringUtils;

/**
 * Data access for the datarow and datavalue tables using Oracle SQL (sequences, ROWNUM, parallel
 * hints, SYSDATE); id_temp and datavalue_temp are scratch tables cleared at the start of each use.
 */
public class DataDaoImpl implements DataDao {
	
	private InventoryDao inventoryDao;
	private JdbcTemplateMultiSchemaWrapper sjt;
	
	/**
	 * Copies matching datarow rows with one INSERT ... SELECT and returns how many were inserted.
	 * Null filters are skipped; addendumClause is appended verbatim after the other conditions.
	 */
	private int massCopyRows(Integer inventoryId, String addendumClause, String sourceLabel, String targetLabel, Integer navigationMapperId, String uuid, String valueToMatchForCopy, boolean isValueToMatchForCopyComparedCaseInsensitive) {
	    Map<String, Object> args = new HashMap<String, Object>();
        List<Object> sqlStatementParameterValues = new ArrayList<Object>();
    
		String innerSelect = "   SELECT d.id, d.inventory_id, d.sequence, ";
		if (targetLabel!=null) {
			innerSelect += " :targetLabel as inclusive_filter ";
			args.put("targetLabel", targetLabel);
		} else {
			innerSelect += "d.inclusive_filter";
		}
		
		// The always-true "d.id = d.id" lets every optional filter below start with AND.
		innerSelect += ",          d.NAVIGATION_FILTER, d.last_updated_by, d.last_updated_on,                                               d.reverse_created_by_id, d.reverse_creation_date,                                           d.reverse_last_updated_by_id, d.reverse_last_update_date,                                   d.reverse_rowid, d.reverse_description, d.reverse_created_by_name,                          d.reverse_last_updated_by_name, d.reverse_source_key                                   FROM datarow d WHERE d.id = d.id ";
		if (inventoryId!=null) {
			innerSelect += "    AND d.inventory_id = :inventoryId      ";
			args.put("inventoryId", String.valueOf(inventoryId));
		}
		
		if (sourceLabel!=null) {
			innerSelect += " AND d.inclusive_filter = :sourceLabel ";
			args.put("sourceLabel", sourceLabel);
		}
		
		if (null != navigationMapperId) {
		    // A value of -1 selects rows with no navigation filter; any other id matches the name
		    // of that navigation entry.
		    if (navigationMapperId.intValue()==-1) {
		        innerSelect += " and navigation_filter is null";
		    } else {
		        innerSelect += " and navigation_filter = (select name from navigation where id = :navigationMapperId) ";
		        args.put("navigationMapperId",String.valueOf(navigationMapperId));
		    }
		}
		
		// An empty match value is treated like null and adds no filter.
		if (null!=valueToMatchForCopy && !valueToMatchForCopy.equals("")) {
            innerSelect += " and d.id in (select dv2.row_id from datavalue dv2 where dv2.row_id = d.id and "+
                    DaoUtil.getValueLikeSqlClauseForDataValueTable("dv2",isValueToMatchForCopyComparedCaseInsensitive, valueToMatchForCopy, sqlStatementParameterValues)+" ) ";
        }
		if (addendumClause!=null) {
			innerSelect += addendumClause;
		}
		innerSelect += " ORDER BY d.sequence ";
		
		// Positional values collected for the LIKE clause are numbered from 0 here, and the ?
		// rewrite below must start at 0 too so each placeholder meets its value.
		args = DaoUtil.convertToNumberedParameterMap(args, sqlStatementParameterValues,0, false);
		innerSelect = DaoUtil.replaceQuestionMarksWithColonPrefixedNumberedParameters(innerSelect, 0);
		
		// Columns map to the INSERT list by position: the new ID comes from datarow_id.nextval,
		// SEQUENCE takes currval (the same value within one row in Oracle), inclusive_filter
		// receives :uuid and last_updated_by receives the source row's id.
		String outerSelect = " SELECT datarow_id.nextval, d.inventory_id, datarow_id.currval, :uuid, d.NAVIGATION_FILTER, d.id,           d.last_updated_on, d.reverse_created_by_id, d.reverse_creation_date,                        d.reverse_last_updated_by_id, d.reverse_last_update_date,                                   d.reverse_rowid, d.reverse_description, d.reverse_created_by_name,                          d.reverse_last_updated_by_name, d.reverse_source_key                                   FROM ("
				+innerSelect+") d  ";
		
		// The uuid is put into the map returned by the conversion; the outer select never goes
		// through the ? rewrite, so it may use only named parameters.
		args.put("uuid", uuid);
		
		String sqlInsertDataRows = "INSERT INTO datarow (ID,              inventory_id, SEQUENCE, inclusive_filter ,                 NAVIGATION_FILTER, last_updated_by, last_updated_on,                                         reverse_created_by_id, reverse_creation_date,                                               reverse_last_updated_by_id, reverse_last_update_date,                                       reverse_rowid, reverse_description, reverse_created_by_name,                                reverse_last_updated_by_name, reverse_source_key)                              "
				+outerSelect; 
		
		return sjt.update(sqlInsertDataRows,args);
	}
	
	
	@Override
    public void populateDataValueTemp(String label, Set<String> sourceValues) {
        // The temp table is cleared even when sourceValues is empty, so it never keeps rows from
        // an earlier call.
        sjt.update("delete from datavalue_temp");
        String OR=" or ";
        if (sourceValues.size()==0) {
            return;
        }
        List<String> smallValues = new ArrayList<String>();
        List<String> largeValues = new ArrayList<String>();
        for (String sourceValue : sourceValues) {
            // Null values go to the small list; inside an IN list a null matches no row.
            if (sourceValue!=null && DaoUtil.isValueDataLarge(sourceValue)) {
            	largeValues.add(sourceValue);
            } else {
                smallValues.add(sourceValue);
            }
        }
        String sql = new StringBuilder()
        .append(" insert into DATAVALUE_TEMP (id, column_id, row_id, inclusive_filter, navigation_filter, value_small, value_large) ")
        .append(" select /*+parallel(")
        .append(Config.getOracleDegreeOfParallelism())
        .append(") */ ")
        .append(" dv.id, dv.column_id, dv.row_id, dr.inclusive_filter, dr.navigation_filter, dv.value_small, dv.value_large ")
        .append(" FROM datarow dr, datavalue dv ")
        .append(" where dr.inclusive_filter = :label and dv.row_id = dr.id and ").toString();
        
        int counter = 0;
        if (smallValues.size()>0) {
            for (List<String> smallValuesSuperChunk: SCUtil.splitList(smallValues, 5000)) {
	            StringBuffer sqlRowUpdate = new StringBuffer(sql);
	            Map<String, Object> args = new HashMap<String, Object>();
	            args.put("label",label);
	            sqlRowUpdate.append(" (dv.value_small is not null and ("); 
	            // Each IN list holds at most 1000 values, Oracle's limit for an expression list;
	            // one statement ORs up to five such lists, 5000 values.
	            for (List<String> smallValuesChunk: SCUtil.splitList(smallValuesSuperChunk, 1000)) {
	                // The counter runs across all statements, including the large values below, so
	                // every parameter name is unique.
	                String argName = ""+counter++;
	                args.put(argName, smallValuesChunk);
	                sqlRowUpdate.append(" dv.value_small in (:").append(argName).append(") ").append(OR);
	            }
	            // Drops the trailing " or " left by the loop.
	            sqlRowUpdate.setLength(sqlRowUpdate.length()-OR.length());
	            sqlRowUpdate.append("))");
	            sjt.update(sqlRowUpdate.toString(), args);
            }
        }
        
        if (largeValues.size()>0) { 
            StringBuffer sqlRowUpdate = new StringBuffer(sql);
            Map<String, Object> args = new HashMap<String, Object>();
            args.put("label",label);
            // the base statement already ends with "and"
            sqlRowUpdate.append(" ( ");
            // Large values are compared one at a time with the equals clause rather than through
            // IN lists.
            for (String largeValue : largeValues) {
            	String argName = ""+counter++;
            	sqlRowUpdate.append(DaoUtil.getValueEqualsSqlClauseForDataValueTable_addsOneBindVariableForValue("dv", false, argName, largeValue));
            	args.put(argName, largeValue);
                sqlRowUpdate.append(OR);
            }
            sqlRowUpdate.setLength(sqlRowUpdate.length()-OR.length());
            sqlRowUpdate.append(")");
            sjt.update(sqlRowUpdate.toString(), args);
        }
    }
	
	@Override
	public int updateAllDataValuesBasedOnCurrentValueRegardlessOfTable(String label,Integer navigationMapperId, String fromString, String toString, boolean cleanupOrphanRowsThatExistPostUpdateAsIWillNotDoItManuallyLater, boolean isDataPrepopulatedInTemp) {
	    if (label==null) {
	        throw new Error("Label may not be null");
	    }
		sjt.update("delete from id_temp");
		// Rows come from whatever populateDataValueTemp last stored, which already carries
		// inclusive_filter and navigation_filter, so the label is not bound here.
		if (isDataPrepopulatedInTemp) { 
		    String sqlRowUpdate = " insert into ID_TEMP (id) select /*+parallel("+Config.getOracleDegreeOfParallelism()+") */ "+
		        " row_id from datavalue_temp dv where "+
		        " ";
		    sqlRowUpdate += DaoUtil.getValueEqualsSqlClauseForDataValueTable_addsOneBindVariableForValue("dv", false, fromString);
		    if (null != navigationMapperId) {
                if (navigationMapperId.intValue()==-1) {
                    sqlRowUpdate += " and navigation_filter is null ";
                } else {
                    // navigationMapperId is an Integer, so concatenation adds only digits or a
                    // minus sign.
                    sqlRowUpdate += " and navigation_filter = (select name from navigation where id = "+navigationMapperId+") ";
                }
            }
		    sjt.update(sqlRowUpdate, fromString);
		} else {
            String sqlRowUpdate = new StringBuilder()
    		.append(" insert into ID_TEMP (id) select /*+parallel(")
    		.append(Config.getOracleDegreeOfParallelism())
    		.append(") */ dr.id from datarow dr, datavalue dv ")
    		.append(" where dr.inclusive_filter = ? and dv.row_id = dr.id and ")
    		.toString();
            if (null != navigationMapperId) {
                if (navigationMapperId.intValue()==-1) {
                    sqlRowUpdate += " navigation_filter is null and ";
                } else {
                    sqlRowUpdate += " navigation_filter = (select name from navigation where id = "+navigationMapperId+") and ";
                }
            }
            sqlRowUpdate += DaoUtil.getValueEqualsSqlClauseForDataValueTable_addsOneBindVariableForValue("dv", false, fromString);
            // Bind order follows the placeholders: label first, then fromString.
            sjt.update(sqlRowUpdate, label, fromString);
		}
		

		// Rows are stamped before their values change; the returned count is of datarow rows
		// listed in ID_TEMP, not of values changed.
		int rowUpdateCount = sjt.update(" UPDATE datarow SET last_updated_by = ?,"+
				"last_updated_on = SYSDATE  WHERE id IN ( select id from ID_TEMP )",
				CurrentProjectContextHolder.getUserId());
		
		// Set the new value, or delete the data value row when no new value is given.
		String sqlUpdateValues = ""; 
		if (toString!=null && !toString.isEmpty()) {
			sqlUpdateValues+="UPDATE datavalue SET VALUE_SMALL = ?, VALUE_LARGE=? ";
		} else {
			sqlUpdateValues+=" DELETE FROM datavalue ";
		} 
		// The value test runs in a subquery over datavalue aliased dv, the alias the generated
		// clause refers to.
		sqlUpdateValues+=" WHERE ID IN ( SELECT ID FROM datavalue dv WHERE "+ 
				"row_id IN ( select id from ID_TEMP ) AND ";
		
		sqlUpdateValues += DaoUtil.getValueEqualsSqlClauseForDataValueTable_addsOneBindVariableForValue("dv", false, fromString);
		sqlUpdateValues+=" ) ";
		if (toString!=null && !toString.isEmpty()) {
			toString = StringUtils.trimTrailingWhitespace(toString);
			String small=toString;
			String large=null;
			// Exactly one of VALUE_SMALL and VALUE_LARGE receives the value; the other is set to
			// null.
			if (DaoUtil.isValueDataLarge(toString)) {
				small=null;
				large=toString;
			}
			sjt.update(sqlUpdateValues, small, large, fromString);
		} else {
			sjt.update(sqlUpdateValues, fromString);
		}
		
		// Rows left without any datavalue are flagged only when the caller asks for it and no new
		// value was given.
		if (cleanupOrphanRowsThatExistPostUpdateAsIWillNotDoItManuallyLater && (toString==null || toString.trim().isEmpty())) {
		    deleteOrphanDataRows(label);
		}
		
		return rowUpdateCount;
	}
	
	@Override
	public void deleteOrphanDataRows(String label) {
		Assert.isTrue(label != null, "Label may not be null.");
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("lastUpdatedBy", CurrentProjectContextHolder.getUserId());
		args.put("label", label);
		// A soft delete: rows are flagged, not removed, and rows already flagged are stamped
		// again.
		sjt.update("update datarow dr set IS_DELETED = 'Y', " + 
				"last_updated_by = :lastUpdatedBy, last_updated_on = sysdate  WHERE "+
				"dr.inclusive_filter = :label and dr.id NOT IN (select row_id from datavalue) ", args);
	}

	/**
	 * For a given table, marks as updated the rows that hold values in the specified columns
	 * and returns their count.
	 * columns param must be non-null and non-empty.  Will throw an Error if does not satisfy this constraint.
	 * 
	 * Will throw an Error if any name in columns list is not a valid column name for the specified tableName
	 */
	@Override 
	public int updateDataForTableAndColumns(String inclFilter, String fromString, String toString,
			String tableName, List<String> columns, boolean setDataValueOnlyIfFromStringMatchesCurrentValue) {
		if (null==columns || columns.size()==0) {
			throw new Error("columns list must be non-null and non-empty");
		}
		
		List<String> allColumns = inventoryDao.getInventoryColumnNamesInSequence(tableName);
		for (String column: columns) {
			// Every requested column must exist in the table; the first unknown name aborts before
			// any update.
			if (!allColumns.contains(column)) {
				throw new Error("Invalid columnName = "+column+" for table name = "+tableName);
			}
		}
		
		Integer userId = CurrentProjectContextHolder.getUserId();  
		
		final String rowPrefix = "UPDATE datarow                     SET last_updated_by = ?,             last_updated_on = SYSDATE  WHERE ID IN (                             SELECT DISTINCT row_id ";
		
		final String dataPrefix = "UPDATE datavalue               SET value_small = ?, value_large = ?              WHERE ID IN (                         SELECT DISTINCT id ";
		
		final String suffix = "                     FROM datavalue                                                       WHERE                                              ";
				
		String sqlUpdateRows;
		int index = 1;
		
		String suffixCopy;
		suffixCopy = suffix;
		if (setDataValueOnlyIfFromStringMatchesCurrentValue) {
			suffixCopy += DaoUtil.getValueEqualsSqlClauseForDataValueTable_addsOneBindVariableForValue("", false, fromString)+" AND ";
		}
		suffixCopy += "                         column_id IN (                                                             SELECT ic.ID                                                             FROM inventory_column ic, inventory i                                 WHERE ic.inventory_id = i.ID                                             AND i.NAME = ?                                                         AND (   ";
		suffixCopy += "                                        ic.NAME = ? ";
		// One "ic.NAME = ?" per column: the first is written above, then one OR for each further
		// column.
		for (int i=1;i<columns.size();i++) {
		    suffixCopy += "                                 OR ic.NAME = ? ";	
		}
		suffixCopy += "                                    ))                                                       AND row_id IN (                                                               SELECT ID                                                                FROM datarow                                                         WHERE inclusive_filter = ?                                ))                                     ";

		sqlUpdateRows = rowPrefix + suffixCopy;
		sqlUpdateRows = DaoUtil.replaceQuestionMarksWithColonPrefixedNumberedParameters(sqlUpdateRows, index);
		
		Map<String, Object> args = new HashMap<String, Object>();
		// Numbered parameters start at 1, matching the rewrite above, and are added in the order
		// the ? marks appear: user id, optional fromString, table name, each column, then
		// inclFilter.
		index = DaoUtil.addNumberedParameter(args, index, ""+userId);
		
		if (setDataValueOnlyIfFromStringMatchesCurrentValue) {
			index = DaoUtil.addNumberedParameter(args, index, fromString);
		}
		index = DaoUtil.addNumberedParameter(args, index, tableName);
		for (int i=0;i<columns.size();i++) {
			index = DaoUtil.addNumberedParameter(args, index, columns.get(i));    
		}
		index = DaoUtil.addNumberedParameter(args, index, inclFilter);
		int rowUpdateCount = sjt.update(sqlUpdateRows, args);
 
		
		index = 1;
		
		String sqlUpdateValues = dataPrefix + suffixCopy;
		sqlUpdateValues = DaoUtil.replaceQuestionMarksWithColonPrefixedNumberedParameters(sqlUpdateValues, index);
		
		args = new HashMap<String, Object>();
		
		toString = StringUtils.trimTrailingWhitespace(toString);
		if (DaoUtil.isValueDataLarge(toString)) {
			index = DaoUtil.addNumberedParameter(args, index, null);
			index = DaoUtil.addNumberedParameter(args, index, toString);
		} else {
			index = DaoUtil.addNumberedParameter(args, index, toString);
			index = DaoUtil.addNumberedParameter(args, index, null);
		}

		if (setDataValueOnlyIfFromStringMatchesCurrentValue) {
			index = DaoUtil.addNumberedParameter(args, index, fromString);
			index = DaoUtil.addNumberedParameter(args, index, fromString);
		}
		index = DaoUtil.addNumberedParameter(args, index, tableName);
		for (int i=0;i<columns.size();i++) {
			index = DaoUtil.addNumberedParameter(args, index, columns.get(i));    
		}
		index = DaoUtil.addNumberedParameter(args, index, inclFilter);
		return rowUpdateCount;
	}
	
	@Override
	public List<String> getDistinctValues(Integer tableId, String type, String criteria, int rowNum) {
		// The column name is concatenated into the SQL because it cannot be bound, so only a plain
		// identifier is accepted.
		Assert.isTrue(type != null && type.matches("[A-Za-z_][A-Za-z0-9_$#]*"), "Invalid column name: " + type);
		String sql="";
		// For rowNum of 1 or more the sorted query is wrapped so ROWNUM limits after ORDER BY;
		// lower values mean no limit.
		if (rowNum>=1) {
			sql+=" SELECT * FROM ( ";
		}
		sql+="SELECT DISTINCT dr."+type+" FROM datarow dr ";
		int prefixIndex = 0;
		// The first condition added takes WHERE, the second AND.
		String[] prefixes = new String[]{" WHERE ", " AND "};
		if (tableId!=null) { 
			sql+=prefixes[prefixIndex++];
			sql+=" dr.inventory_id = :tableId ";
		} 
		if (criteria!=null) {
			sql+=prefixes[prefixIndex++];
			// Case-insensitive LIKE; any wildcards come from the caller's criteria.
			sql+=" LOWER(dr."+type+") like LOWER(:criteria) ";
		}
		sql+=" ORDER BY dr."+type+"";
		
		if (rowNum>=1) {
			sql += " ) WHERE ROWNUM <= "+rowNum; 
		}
 
		Map<String, Object> args = new HashMap<String, Object>();
		if (null!=tableId) {
			args.put("tableId", ""+tableId);
		}
		if (criteria!=null) {
			args.put("criteria", criteria);
		}
		return sjt.query(sql, new DaoUtil.StringRowMapper(), args);
	}
	
	@Override 
	public void checkFiltersNoWritePermissions(int tableId, Map<String,String> filterNamesValues, FLDBlockStructure fldBlockStructure) {
	    // Permissions are loaded once and reused for every filter checked below.
	    Map<String, UserFilterPermissions> permissions = getFilterPermissionsForCurrentUser();
	    StringBuffer sql = new StringBuffer();
	    List<String> inventoryColumnNames = fldBlockStructure.getAllColumnNamesSortedByPosition();
        List<Object> sqlStatementParameterValues = new ArrayList<Object>();
        List<DataEntryColumn> dataEntrycolumns = getDataEntryColumns();
        sql.append("select distinct inclusive_filter from  ( ").append("  ");
        sql.append(getSQLQueryForKBDataTable(dataEntrycolumns, inventoryColumnNames.size(), tableId, filterNamesValues,
        		sqlStatementParameterValues, "inclusive_filter"));
        sql.append("  ) a ");
        String strSql = DaoUtil.replaceQuestionMarksWithColonPrefixedNumberedParameters(sql.toString(), 0);
        Map<String, Object> args = DaoUtil.convertToNumberedParameterMap(sqlStatementParameterValues,0, true);
        List<String> inclusiveFilters = sjt.query(strSql, new DaoUtil.StringRowMapper(), args);
        // Each distinct inclusive filter among the rows matching filterNamesValues is checked
        // against the current user's permissions.
        for (String inclusiveFilter : inclusiveFilters) {
        	checkFilterPermissions(inclusiveFilter, permissions);
        }
	}
}
