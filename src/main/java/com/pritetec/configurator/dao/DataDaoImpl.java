package com.pritetec.configurator.dao;

import com.pritetec.configurator.dao.util.DaoUtil;
import com.pritetec.configurator.dao.util.GenericDataRowMapper;
import com.pritetec.configurator.dao.util.JdbcTemplateMultiSchemaWrapper;
import com.pritetec.configurator.domain.DataColumn;
import com.pritetec.configurator.domain.DataRow;
import com.pritetec.configurator.domain.Inventory;
import com.pritetec.configurator.utility.Config;
import com.pritetec.configurator.utility.CurrentProjectContextHolder;
import com.pritetec.configurator.utility.SCUtil;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;

import javax.sql.DataSource;
import org.springframework.jdbc.core.JdbcTemplate;

public class DataDaoImpl implements DataDao {
	
	private InventoryDao inventoryDao;

	public void setInventoryDao(InventoryDao inventoryDao) {
		this.inventoryDao = inventoryDao;
	}

	private NavigationDao navigationDao = null;
	private MiscDao miscDao;
	private UserDao userDao;
	private DataSource dataSource;
	private JdbcTemplateMultiSchemaWrapper sjt;
	private static final String COMMA = ", ";

	public void setNavigationDao(NavigationDao navigationDao) {
		this.navigationDao = navigationDao;
	}

	public void setMiscDao(MiscDao miscDao) {
		this.miscDao = miscDao;
	}

	public void setUserDao(UserDao userDao) {
		this.userDao = userDao;
	}

	public void setDataSource(DataSource dataSource) {
		this.dataSource = dataSource;
	}

	@Override
	public void init() {
		// Needs the data source, so setDataSource must be called before this.
		sjt = new JdbcTemplateMultiSchemaWrapper(new JdbcTemplate(dataSource), false);
	}

	/**
	 * Soft-deletes the rows of the given label, optionally restricted to a table, a navigation filter
	 * and rows holding one of the given values in the given columns.
	 */
	@Override
	public int deleteData(String inclFilter, String tableName, String navigationFilter,
			Map<String, List<String>> columnNamesValuesMapping) {
		StringBuffer sql = new StringBuffer();
		Integer userId = CurrentProjectContextHolder.getUserId();
		int startIndex = 1;
		int index = 1;
		Map<String, Object> args = new HashMap<String, Object>();
		sql.append("UPDATE datarow dr2 SET IS_DELETED = 'Y', last_updated_on=sysdate, last_updated_by=? \n");
		sql.append("where inclusive_filter = ? \n");
		// Parameters are numbered in the order they are added, which must be the order of the
		// question marks in the SQL; moving an append without its parameter shifts every later
		// binding.
		index = DaoUtil.addNumberedParameter(args, index, "" + userId);
		index = DaoUtil.addNumberedParameter(args, index, inclFilter);
		if (tableName != null) {
			Integer tableId = inventoryDao.getInventoryId(tableName);
			// An unknown table name stops the delete instead of matching nothing.
			if (tableId == null) {
				throw new Error("Unable to find table: '" + tableName + "'");
			}
			sql.append("and inventory_id = ?");
			index = DaoUtil.addNumberedParameter(args, index, "" + tableId);
		}
		if (navigationFilter != null) {
			sql.append(" AND NAVIGATION_FILTER = ? \n");
			index = DaoUtil.addNumberedParameter(args, index, navigationFilter);
		}
		if (columnNamesValuesMapping != null) {
			Iterator<String> iterator = columnNamesValuesMapping.keySet().iterator();
			while (iterator.hasNext()) {
				String columnName = iterator.next();
				List<String> columnValues = columnNamesValuesMapping.get(columnName);
				// An empty value list would leave an empty "AND ( )" group, so it is rejected.
				if (columnValues == null || columnValues.size() == 0) {
					throw new Error("Invalid columnNamesValuesMapping.  For columnName = " + columnName
							+ ", no values were available.");
				}
				// Each mapped column adds its own subquery, so a row is deleted only if it matches
				// every column, with any listed value per column.
				sql.append(" AND dr2.ID IN (  \n").append("   SELECT dr.ID \n")
						.append("   FROM datarow dr, datavalue dv, inventory_column ic, inventory i \n")
						.append("   WHERE dv.column_id = ic.ID \n").append("      AND UPPER(ic.NAME) = UPPER(?) ");
				index = DaoUtil.addNumberedParameter(args, index, columnName);
				sql.append("      AND dr.inventory_id=dr2.inventory_id AND dr.inclusive_filter = ?\n");
				index = DaoUtil.addNumberedParameter(args, index, inclFilter);
				sql.append("  AND i.ID = dr.inventory_id \n").append("  AND dv.row_id = dr.ID \n").append("  AND (\n");
				for (int i = 0; i < columnValues.size(); i++) {
					String value = columnValues.get(i);
					// The helper adds one placeholder per value, matching the single parameter
					// added next.
					sql.append(DaoUtil.getValueEqualsSqlClauseForDataValueTable_addsOneBindVariableForValue("dv", true,
							value));
					index = DaoUtil.addNumberedParameter(args, index, value);
					if (i + 1 < columnValues.size()) {
						sql.append(" OR ");
					}
				}
				sql.append(" ) \n");
				sql.append(" ) \n");
			}
		}
		String strSql = sql.toString();
		strSql = DaoUtil.replaceQuestionMarksWithColonPrefixedNumberedParameters(strSql, 1);
		int count = sjt.update(strSql, args);
		return count;
	}
	
	private class GetDataRowMapper extends GenericDataRowMapper {
		private Map<String, List<DataRow>> temp = null;
		public GetDataRowMapper(Inventory inventory, Map<String, List<DataRow>> temp) {
			super(inventory, Integer.MAX_VALUE);
			this.temp = temp;
		}
		
		@Override
		public void processDataRowsPerChunk() {
			// Groups rows under their label, keeping the order in which the query returned them.
			for (DataRow row:getUnprocessedDataRows()) {
				List<DataRow> temp2 = temp.get(row.getLabel());
				if(temp2 == null) {
					temp2 = new ArrayList<DataRow>();
				}
				temp2.add(row);
				temp.put(row.getLabel(), temp2);
			}		
		}

	}
	
	@Override
	public List<DataRow> getData(int tableId, List<String> inclusiveFilters, Map<DataColumn, String> restrictToRowsWithTheseColumnValues, List<DataColumn> onlyRetrieveTheseDataColumns, String datarowId) {
				
		Inventory inventory = inventoryDao.getInventoryByID(tableId);
		//ordering by inclusive filter, row sequence and column sequence keeps the values of each row together, so they can be resequenced afterwards
		String orderByClause = " ORDER BY inclusive_filter asc, navigation_filter desc, row_sequence, column_sequence ";
		List<Object> sqlParameterValues = new ArrayList<Object>();

		String sql = getPreparedStatementToRetrieveDataRows(tableId, inclusiveFilters,
				restrictToRowsWithTheseColumnValues, onlyRetrieveTheseDataColumns, datarowId, sqlParameterValues, orderByClause);
		
		int index = 1;
		sql=DaoUtil.replaceQuestionMarksWithColonPrefixedNumberedParameters(sql, index);				
		Map<String,Object> args = DaoUtil.convertToNumberedParameterMap(sqlParameterValues, index,false);
		
		Map<String, List<DataRow>> temp = new HashMap<String, List<DataRow>>();
		
		GetDataRowMapper getDataRowMapper = new GetDataRowMapper(inventory,temp);
		sjt.query(sql, getDataRowMapper ,args);
		// Handles whatever getUnprocessedDataRows still holds once the query has finished.
		getDataRowMapper.processDataRowsPerChunk();
		return resequenceData(temp, inclusiveFilters);
	}

	@Override
	public String getPreparedStatementToRetrieveDataRows(
			int tableId,
			List<String> inclusiveFilters,
			Map<DataColumn, String> restrictToRowsWithTheseColumnValues,	
			List<DataColumn> onlyRetrieveTheseDataColumns,
			String datarowId,
			List<Object> sqlParameterValues,
			String orderByClause
			) {
		String sql = getData_SQLStatement(tableId, inclusiveFilters, restrictToRowsWithTheseColumnValues, onlyRetrieveTheseDataColumns, sqlParameterValues, datarowId);
		sql = sql + orderByClause;//this needs to be at the very end obviously
		return sql;
	}
	
	public List<DataRow> getData(int tableId, String inclusiveFiltersParam) {
		List<String> inclusiveFilters = new ArrayList<String>();
		// A null or empty string leaves the list empty, which means no label restriction.
		if (inclusiveFiltersParam!=null && !inclusiveFiltersParam.equalsIgnoreCase("")) {
			inclusiveFilters = SCUtil.splitCommaDelimitedLabels(inclusiveFiltersParam);
		}
		return getData(tableId, inclusiveFilters, null, null, null);
	}
	

	
	private String getData_SQLStatement(int tableId, List<String> inclusiveFilters, Map<DataColumn, String> restrictToRowsWithTheseColumnValues, List<DataColumn> onlyRetrieveTheseDataColumns, List<Object> sqlParameterValues, String datarowId) 
	{
		StringBuffer sql = new StringBuffer();
		sql.append("SELECT   dr.ID AS row_id, dr.SEQUENCE AS row_sequence, dr.inclusive_filter, ");
		sql.append("         dr.navigation_filter, ic.SEQUENCE AS column_sequence, dv.VALUE_SMALL, dv.VALUE_LARGE");
		sql.append("    FROM datavalue dv, datarow dr, inventory_column ic");
		sql.append("   WHERE dr.inventory_id = ic.inventory_id");
		sql.append("     AND dv.row_id = dr.ID");
		sql.append("     AND dv.column_id = ic.ID");
		// tableId is an int, so concatenating it cannot break the SQL.
		sql.append("     AND dr.inventory_id = " + tableId);
		// Parameters are added in the order of their placeholders: row id, then the column
		// restrictions, then the labels.
		if (datarowId != null) {
			sql.append("     AND dr.ID = ?");
			sqlParameterValues.add(datarowId);
		}


		
		if(onlyRetrieveTheseDataColumns!=null && onlyRetrieveTheseDataColumns.size()>0) {
			sql.append("     AND ic.sequence in (");
			for (DataColumn columnToRetrieve : onlyRetrieveTheseDataColumns) {
				sql.append(columnToRetrieve.getSequence()).append( "," );
			}
			// Reached only for a non-empty list, so there is always a trailing comma to remove.
			// Sequences 2 and 5 give "in (2,5     )".
			sql.setLength(sql.length() - ",".length()); //remove the last comma
			sql.append("     )");
		}

		if (restrictToRowsWithTheseColumnValues!=null) {
			for (DataColumn valueRestrictionColumn : restrictToRowsWithTheseColumnValues.keySet()) {
				String valueToRestrictTo = restrictToRowsWithTheseColumnValues.get(valueRestrictionColumn);
				if (valueToRestrictTo == null) {
					// The count of 0 keeps only rows that have no value stored for this column.
					sql.append(" and (select count(dv2.row_id) from inventory_column ic2, datavalue dv2 where dr.id = dv2.row_id and ic2.id = dv2.column_id and ic2.id = ?) = 0 ");
					//keeps only the rows that have no value stored for the column in question
					sqlParameterValues.add(String.valueOf(valueRestrictionColumn.getId()));
				} else {//not null
					sql.append("     AND dr.id in (").
						append("SELECT DISTINCT dr2.ID                                            ").
						append("           FROM inventory_column ic2, datarow dr2, datavalue dv2 ").
						append("          WHERE dv2.column_id = ic2.ID                             ").
						append("            AND dr2.inventory_id = dr.inventory_id                ").
						append("            AND dv2.row_id = dr2.ID                                ").
						append("            AND ic2.id = ?                                  ").
						append("            AND                                                  ").
						append(DaoUtil.getValueEqualsSqlClauseForDataValueTable_addsOneBindVariableForValue("dv2", false, valueToRestrictTo)).
						append("     )");
					
					sqlParameterValues.add(String.valueOf(valueRestrictionColumn.getId()));
					sqlParameterValues.add(valueToRestrictTo);
				}//end not null
			}//end for
		}

		// With no labels, rows of every label are returned.
		if(inclusiveFilters!=null && inclusiveFilters.size()>0) {
			sql.append(" and ( ");
			String dataFilter = null;
			// All labels but the last are followed by " or "; the last is handled after the loop
			// so no trailing " or " is left. A label containing "%" is matched with LIKE, and
			// every label is uppercased.
			for(int f=0; f<(inclusiveFilters.size()-1); f++) {		
				dataFilter = inclusiveFilters.get(f);
				if(dataFilter.indexOf("%")!=-1) {		
					sql.append("  dr.inclusive_filter like ?");
				} else {
					sql.append("  dr.inclusive_filter = ?");
				}			
				sqlParameterValues.add(dataFilter.toUpperCase());
				sql.append(" or ");
			}						
			dataFilter = inclusiveFilters.get(inclusiveFilters.size()-1);		
			if(dataFilter.indexOf("%")!=-1) {	
				sql.append("  dr.inclusive_filter like ?");
			} else {
				sql.append("  dr.inclusive_filter = ?");
			}
			sqlParameterValues.add(dataFilter.toUpperCase());
			sql.append(" ) ");
		}		
		return sql.toString();
	}
	/**
	 * This method will get me all distinct navigations that exist within my tables in the datamap
	 */
	@Override
	public List<String> getDistinctNavigationsInUse (String tableName, boolean includeNA) {
		String sql = "SELECT DISTINCT NAVIGATION_FILTER "+
		           "           FROM datarow dr, inventory i "+
		           "          WHERE dr.inventory_id = i.ID "+
		           "            AND i.NAME = ? ";
		// Rows with a null navigation filter are listed only when includeNA is true.
		if (!includeNA) {
			sql += " AND navigation_filter is not null ";
		}
		sql+=" ";
		sql+="      ORDER BY NAVIGATION_FILTER";
		return sjt.query(sql, new DaoUtil.StringRowMapper(), tableName);
	}
	
	
	@Override
	public Map<String, Map<String, Properties>> getTableColumns(String inclFilter, String fromString) {
		// groupping
		String sql = new StringBuilder().append(" SELECT /*+parallel(").append(Config.getOracleDegreeOfParallelism()).append(") */ i.NAME AS table_name, ic.NAME AS column_name, COUNT(*) AS cnt ").append(" FROM datavalue dv, inventory i, inventory_column ic, datarow dr ").append(" WHERE DV.ROW_ID = DR.id AND DR.INCLUSIVE_FILTER = ? AND i.ID = ic.inventory_id AND dv.column_id = ic.ID ").append(" AND ").append(DaoUtil.getValueEqualsSqlClauseForDataValueTable_addsOneBindVariableForValue("dv", true, fromString)).append(" GROUP BY i.name, ic.name ORDER BY I.name, ic.NAME ").toString();
		// inclFilter then fromString, in the order of the placeholders; the value clause adds
		// exactly one.
		List<Map<String, Object>> mapList = sjt.queryForList(sql, inclFilter, fromString);
		Map<String, Map<String, Properties>> res = new HashMap<String, Map<String, Properties>>();
		for (Map<String, Object> map : mapList) {
			String tableName = (String) map.get("table_name");
			String columnName = (String) map.get("column_name");
			// The cast assumes the driver returns COUNT(*) as BigDecimal; any other numeric type
			// throws ClassCastException.
			int valuesCount = ((BigDecimal) map.get("cnt")).intValue();
			Map<String, Properties> colMap = res.get(tableName);
			if (null == colMap) {
				colMap = new HashMap<String, Properties>();
				res.put(tableName, colMap);
			}
			// GROUP BY makes each table and column pair appear once, so this entry is always new
			// and COUNT is set once.
			Properties p = colMap.get(columnName);
			if (null == p) {
				p = new Properties();
				p.setProperty("COLUMN_NAME", columnName);
				colMap.put(columnName, p);
			}
			p.setProperty("COUNT", String.valueOf(valuesCount));
		}
		return res;
	}
	
	@Override
	public List<String> getValuesAt(String tableName, String columnName, String inclusiveFilter) 
	{
		String sql = "SELECT dv.VALUE_SMALL, dv.VALUE_LARGE   " +
				   "FROM inventory i, datavalue dv, inventory_column ic, datarow dr " +
				   "WHERE i.ID = ic.inventory_id " +
				   "  AND dv.column_id = ic.ID " +
				   "  AND dr.ID = dv.row_id " +
				   "  AND i.NAME = ? " +
				   "  AND ic.NAME = ?";

		if (inclusiveFilter!=null) {
			sql = sql + " and dr.inclusive_filter = ?";	
		}
		
		List<String> toReturn = null;
		if (inclusiveFilter!=null) {	
			toReturn = sjt.query(sql, new DaoUtil.DataValueStringRowMapper(), tableName, columnName, inclusiveFilter);
		} else {
			toReturn = sjt.query(sql, new DaoUtil.DataValueStringRowMapper(), tableName, columnName);
		}
		// Without an inclusive filter, values under every label are returned. An empty result is
		// treated as an error, not as an empty list.
		if (toReturn.size()==0) {
			//at least one entry is expected
			throw new Error("No results retrieved for tableName = "+tableName+", columnName = "+columnName);
		}
		return toReturn;
	}
	
	@Override
	public boolean hasRecords(String tableName, String inclusiveFilter) {		
		String sql = "SELECT count(dr.id) " +
				   " FROM inventory i, datarow dr " +
				   "WHERE i.ID = dr.inventory_id " +
				   "  AND i.NAME = ?";

		if (inclusiveFilter!=null) {
			sql = sql + " AND inclusive_filter = ?";	
		}
		
		
		int res;
		if (inclusiveFilter!=null) {
			res = sjt.queryForInt(sql, tableName, inclusiveFilter);
		} else {
			res = sjt.queryForInt(sql, tableName);
		}
		return res != 0 ? true : false;
	}
	
	private List<DataRow> resequenceData(Map<String, List<DataRow>> temp, List<String> inclusiveFilters) {
		List<DataRow> result = new ArrayList<DataRow>();
		List<DataRow> temp2 = null;		
		for (int f=0; inclusiveFilters!=null && f<inclusiveFilters.size(); f++) {
			String dataFilter = inclusiveFilters.get(f);		
			// Labels are looked up uppercased, matching the uppercased filter values bound in the
			// SQL. A pattern containing "%" matches no key as written, so its rows fall through to
			// the loop below.
			temp2 = temp.get(dataFilter.toUpperCase());
			if (temp2!=null) {			
				result.addAll(temp2);
				temp.remove(dataFilter.toUpperCase());
			}		
		}
		
		// The rows not claimed by an explicit filter come last, in HashMap order, which is not
		// defined. For filters ["b", "a"], rows labelled B come first, then A, then any others.
		Iterator<String> iterator = temp.keySet().iterator();
		while (iterator.hasNext()) {
			String key = iterator.next();
			temp2 = temp.get(key);
			if (temp2!=null) {			
				result.addAll(temp2);
			}	
		}
		return result;	
	}
	
	@Override
	public int massCopyData(Integer inventoryId, String addendumClause, String sourceLabel, String targetLabel, Integer navigationMapperId, String valueToMatchForCopy,
			boolean isValueToMatchForCopyComparedCaseInsensitive) {
		// The random label lets the rows made by this call be told apart from every other row
		// until they are relabelled.
		final String RSC_UUID_PREFIX = "RSC_MASSCOPY_";
		String uuid = RSC_UUID_PREFIX+UUID.randomUUID().toString().toUpperCase();
		int toReturn = massCopyRows(inventoryId, addendumClause, sourceLabel, targetLabel, navigationMapperId, uuid, valueToMatchForCopy, isValueToMatchForCopyComparedCaseInsensitive);
		
		List<Object> sqlStatementParameterValues = new ArrayList<Object>();
		String insertValuesSql = 
		" insert into datavalue (id, column_id, row_id, value_small, value_large) "+ 
		" select datavalue_id.nextval, dv.column_id, dr.id, dv.value_small, dv.value_large "+             
		" from datavalue dv, datarow dr where dv.row_id = dr.last_updated_by and dr.INCLUSIVE_FILTER = ? ";
		
		sqlStatementParameterValues.add(uuid);
		
		if (null!=valueToMatchForCopy && (!valueToMatchForCopy.equals(""))) {
			//only copy the values of rows holding a value that matches valueToMatchForCopy
			insertValuesSql += " and dv.row_id in "+ 
					"(select dv2.row_id from datavalue dv2 where dv2.row_id = dv.row_id and "+
					DaoUtil.getValueLikeSqlClauseForDataValueTable("dv2", isValueToMatchForCopyComparedCaseInsensitive, valueToMatchForCopy, sqlStatementParameterValues)+" ) " ;
		
		}
		// The value map and the placeholder rewrite both start numbering at 0, so the n-th
		// question mark binds the n-th list entry; their start values must stay equal.
		Map<String,Object> args = DaoUtil.convertToNumberedParameterMap(sqlStatementParameterValues, 0,false);
		String strSql= DaoUtil.replaceQuestionMarksWithColonPrefixedNumberedParameters(insertValuesSql, 0);
				
		sjt.update(strSql,args);
		
		//Now I need to unmask the rows -> set the inclusive filter properly and update the last_updated_by, last_updated_on		
		sjt.update(
		" update datarow set last_updated_by = ?, last_updated_on = sysdate, inclusive_filter = ? "+ 
		" where INCLUSIVE_FILTER = ? ",
				CurrentProjectContextHolder.getUserId(), targetLabel, uuid);
		return toReturn;
	}
	

}
