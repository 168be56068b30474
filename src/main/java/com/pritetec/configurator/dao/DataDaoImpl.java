/*
 * Serves as the data access layer for datarow rows and their datavalue cells, for per-label write
 * permissions, and for comparison work on per-job pivot tables. Setters inject the other DAOs and
 * the DataSource, and init() must then build the sjt wrapper that carries every query. Most
 * methods build SQL text with '?' placeholders while appending the matching values to an ordered
 * list, then have DaoUtil renumber both into named parameters. Data rows are read back as one
 * result row per value and reassembled by row mappers or accumulators. Writes trim trailing
 * whitespace and put each value in VALUE_SMALL or VALUE_LARGE by size, and removing a row marks it
 * IS_DELETED = 'Y'. Label merging, navigation filter derivation and fake parent creation are built
 * from these reads and writes.
 */
package com.pritetec.configurator.dao;

import com.pritetec.configurator.DataFactory;
import com.pritetec.configurator.autoinjectors.engines.fld.FLDBlockStructure;
import com.pritetec.configurator.autoinjectors.general.GeneralConstants;
import com.pritetec.configurator.autoinjectors.general.GeneralMnt;
import com.pritetec.configurator.dao.util.BR100ReportDataRowMapper;
import com.pritetec.configurator.dao.util.ComparisonReportDataRowMapper;
import com.pritetec.configurator.dao.util.DaoUtil;
import com.pritetec.configurator.dao.util.DataRowAccumulator;
import com.pritetec.configurator.dao.util.DataRowStreamingProcessor;
import com.pritetec.configurator.dao.util.GenericDataRowMapper;
import com.pritetec.configurator.dao.util.JdbcTemplateMultiSchemaWrapper;
import com.pritetec.configurator.domain.ColumnValueSearchResult;
import com.pritetec.configurator.domain.DataColumn;
import com.pritetec.configurator.domain.DataRow;
import com.pritetec.configurator.domain.DuplicatePrimaryKeyValues;
import com.pritetec.configurator.domain.IdAndName;
import com.pritetec.configurator.domain.IdAndNameImpl;
import com.pritetec.configurator.domain.IdAndNameUtils;
import com.pritetec.configurator.domain.InvalidChildForeignKeyValues;
import com.pritetec.configurator.domain.Inventory;
import com.pritetec.configurator.domain.NavigationMappersInLabelsButNotInScenario;
import com.pritetec.configurator.domain.User;
import com.pritetec.configurator.domain.UserFilterPermissions;
import com.pritetec.configurator.inventory0006.Field;
import com.pritetec.configurator.knowledge.DataEntryColumn;
import com.pritetec.configurator.knowledge.DataEntryManager;
import com.pritetec.configurator.knowledge.reports.ReportGenerationEngine;
import com.pritetec.configurator.knowledge.reports.ReportUtils;
import com.pritetec.configurator.knowledge.reports.TableNode;
import com.pritetec.configurator.scenario.generation.queue.Script;
import com.pritetec.configurator.service.ParameterService;
import com.pritetec.configurator.utility.BuildLog;
import com.pritetec.configurator.utility.Config;
import com.pritetec.configurator.utility.CurrentProjectContextHolder;
import com.pritetec.configurator.utility.Log;
import com.pritetec.configurator.utility.SCUtil;
import com.pritetec.configurator.utility.SpringUtil;
import java.io.PrintWriter;
import java.math.BigDecimal;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.SortedMap;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import javax.sql.DataSource;
import org.apache.commons.collections.CollectionUtils;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.util.Assert;
import org.springframework.util.StringUtils;

/**
 * Data access for the datarow and datavalue tables using Oracle SQL (sequences, ROWNUM, parallel
 * hints, SYSDATE); id_temp and datavalue_temp are scratch tables cleared at the start of each use.
 *
 * Reads and writes data rows, their values and per-label filter permissions. Every query builder
 * here keeps its bind values in the same order as its placeholders.
 *
 * Data access for datarow/datavalue records: writes edited or new rows, reads distinct values, row
 * counts and label/navigation summaries.
 */
public class DataDaoImpl implements DataDao {
	
	/**
	 * Used to resolve table names and ids, the data columns of a table, and its
	 * column-sequence-to-column-id maps.
	 */
	private InventoryDao inventoryDao;

	public void setInventoryDao(InventoryDao inventoryDao) {
		this.inventoryDao = inventoryDao;
	}

	/**
	 * Used by insertData to reject unknown navigation mapper names, and elsewhere to turn
	 * navigation ids into names.
	 */
	private NavigationDao navigationDao = null;
	/**
	 * Passed to DaoUtil.SequenceWrapper in insertData to draw DATAROW_ID and DATAVALUE_ID values.
	 */
	private MiscDao miscDao;
	/**
	 * Resolves a last-updated-by full name into user ids when filtering, and lists the users that
	 * setFilterPermissions writes a row for.
	 */
	private UserDao userDao;
	private DataSource dataSource;
	/**
	 * Created only in init() from dataSource, and every query goes through it, so setDataSource
	 * and then init must run before any other method.
	 */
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

	/**
	 * Must be called after setDataSource. Until it runs sjt is null, and each query method would
	 * fail with a NullPointerException.
	 */
	@Override
	public void init() {
		sjt = new JdbcTemplateMultiSchemaWrapper(new JdbcTemplate(dataSource), false);
	}

	/**
	 * Soft-deletes the rows of the given label, optionally restricted to a table, a navigation filter
	 * and rows holding one of the given values in the given columns.
	 */
	@Override
	public int deleteData(String inclFilter, String tableName, String navigationFilter,
			Map<String, List<String>> columnNamesValuesMapping) {
		// Each placeholder appended below is paired with an addNumberedParameter call in the same
		// order, so the n-th '?' receives the n-th value.
		StringBuffer sql = new StringBuffer();
		Integer userId = CurrentProjectContextHolder.getUserId();
		int startIndex = 1;
		// index holds the number the next bind value takes, and each addNumberedParameter call
		// returns the number after it.
		int index = 1;
		Map<String, Object> args = new HashMap<String, Object>();
		// last_updated_by is the first placeholder, so the user id must be numbered before the
		// label.
		sql.append("UPDATE datarow dr2 SET IS_DELETED = 'Y', last_updated_on=sysdate, last_updated_by=? \n");
		sql.append("where inclusive_filter = ? \n");
		index = DaoUtil.addNumberedParameter(args, index, "" + userId);
		index = DaoUtil.addNumberedParameter(args, index, inclFilter);
		// An unknown table name raises an Error instead of quietly matching no rows.
		if (tableName != null) {
			Integer tableId = inventoryDao.getInventoryId(tableName);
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
		// Each mapped column adds its own 'dr2.ID IN (...)' subquery, so a row must match every
		// listed column, while any one listed value suffices within a column. Example: {COLOR:
		// [RED, BLUE]} adds one subquery that binds COLOR, the label, RED and BLUE, in that order.
		if (columnNamesValuesMapping != null) {
			Iterator<String> iterator = columnNamesValuesMapping.keySet().iterator();
			while (iterator.hasNext()) {
				String columnName = iterator.next();
				List<String> columnValues = columnNamesValuesMapping.get(columnName);
				// An empty value list would leave an empty OR group, so it is rejected with an
				// Error.
				if (columnValues == null || columnValues.size() == 0) {
					throw new Error("Invalid columnNamesValuesMapping.  For columnName = " + columnName
							+ ", no values were available.");
				}
				sql.append(" AND dr2.ID IN (  \n").append("   SELECT dr.ID \n")
						.append("   FROM datarow dr, datavalue dv, inventory_column ic, inventory i \n")
						.append("   WHERE dv.column_id = ic.ID \n").append("      AND UPPER(ic.NAME) = UPPER(?) ");
				index = DaoUtil.addNumberedParameter(args, index, columnName);
				// Ties the subquery to the outer row's table and to the same label, so values held
				// in other tables or labels cannot select the row.
				sql.append("      AND dr.inventory_id=dr2.inventory_id AND dr.inclusive_filter = ?\n");
				index = DaoUtil.addNumberedParameter(args, index, inclFilter);
				sql.append("  AND i.ID = dr.inventory_id \n").append("  AND dv.row_id = dr.ID \n").append("  AND (\n");
				// Joins the value clauses with OR, and the i + 1 test keeps a trailing OR from
				// being emitted. Each clause adds one placeholder, bound to that value on the next
				// line.
				for (int i = 0; i < columnValues.size(); i++) {
					String value = columnValues.get(i);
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
		// Rewrites each '?' into a numbered named parameter starting at 1, the same start number
		// used when filling args.
		strSql = DaoUtil.replaceQuestionMarksWithColonPrefixedNumberedParameters(strSql, 1);
		// Returns the number of datarow rows marked deleted.
		int count = sjt.update(strSql, args);
		return count;
	}
	
	/**
	 * Row mapper that groups assembled rows into the caller's map by label. The chunk size of
	 * Integer.MAX_VALUE means grouping is driven by explicit processDataRowsPerChunk calls such as
	 * the one in getData.
	 */
	private class GetDataRowMapper extends GenericDataRowMapper {
		private Map<String, List<DataRow>> temp = null;
		public GetDataRowMapper(Inventory inventory, Map<String, List<DataRow>> temp) {
			super(inventory, Integer.MAX_VALUE);
			this.temp = temp;
		}
		
		@Override
		public void processDataRowsPerChunk() {
			// Appends each row to the list for its label, creating the list the first time the
			// label appears. The put is repeated for an existing list, which stores the same list
			// again.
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
	
	/**
	 * Builds the query with getPreparedStatementToRetrieveDataRows and streams the result through
	 * GetDataRowMapper into label-keyed lists. It then returns those lists via resequenceData, so
	 * the requested labels come first and in request order.
	 */
	@Override
	public List<DataRow> getData(int tableId, List<String> inclusiveFilters, Map<DataColumn, String> restrictToRowsWithTheseColumnValues, List<DataColumn> onlyRetrieveTheseDataColumns, String datarowId) {
				
		Inventory inventory = inventoryDao.getInventoryByID(tableId);
		//ordering by inclusive filter, row sequence and column sequence keeps the values of each row together, so they can be resequenced afterwards
		String orderByClause = " ORDER BY inclusive_filter asc, navigation_filter desc, row_sequence, column_sequence ";
		List<Object> sqlParameterValues = new ArrayList<Object>();

		// The builder fills sqlParameterValues in placeholder order. Below, both the SQL and the
		// value map are numbered from 1 so they line up.
		String sql = getPreparedStatementToRetrieveDataRows(tableId, inclusiveFilters,
				restrictToRowsWithTheseColumnValues, onlyRetrieveTheseDataColumns, datarowId, sqlParameterValues, orderByClause);
		
		int index = 1;
		sql=DaoUtil.replaceQuestionMarksWithColonPrefixedNumberedParameters(sql, index);				
		Map<String,Object> args = DaoUtil.convertToNumberedParameterMap(sqlParameterValues, index,false);
		
		Map<String, List<DataRow>> temp = new HashMap<String, List<DataRow>>();
		
		GetDataRowMapper getDataRowMapper = new GetDataRowMapper(inventory,temp);
		sjt.query(sql, getDataRowMapper ,args);
		// Processes the rows the mapper still holds after the last result row, so the final rows
		// reach temp as well.
		getDataRowMapper.processDataRowsPerChunk();
		return resequenceData(temp, inclusiveFilters);
	}

	/**
	 * orderByClause is appended verbatim after the WHERE conditions, so callers can prefix it with
	 * extra AND conditions, as processBR100ReportDataRowsPerChunk does. Values for any '?' in that
	 * prefix must be appended to sqlParameterValues after this call returns.
	 */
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
	
	/**
	 * A null or empty label string leaves the list empty. That means no label restriction, and the
	 * rows come back grouped by label in HashMap order.
	 */
	public List<DataRow> getData(int tableId, String inclusiveFiltersParam) {
		List<String> inclusiveFilters = new ArrayList<String>();
		if (inclusiveFiltersParam!=null && !inclusiveFiltersParam.equalsIgnoreCase("")) {
			inclusiveFilters = SCUtil.splitCommaDelimitedLabels(inclusiveFiltersParam);
		}
		return getData(tableId, inclusiveFilters, null, null, null);
	}
	

	
	/**
	 * Produces one result row per stored value by joining datavalue to its row and column. Each
	 * bind value is appended when its placeholder is appended, so the list order is datarowId,
	 * then the column restrictions, then the labels. The table id and column sequences are
	 * inlined, since they are ints.
	 */
	private String getData_SQLStatement(int tableId, List<String> inclusiveFilters, Map<DataColumn, String> restrictToRowsWithTheseColumnValues, List<DataColumn> onlyRetrieveTheseDataColumns, List<Object> sqlParameterValues, String datarowId) 
	{
		StringBuffer sql = new StringBuffer();
		sql.append("SELECT   dr.ID AS row_id, dr.SEQUENCE AS row_sequence, dr.inclusive_filter, ");
		sql.append("         dr.navigation_filter, ic.SEQUENCE AS column_sequence, dv.VALUE_SMALL, dv.VALUE_LARGE");
		sql.append("    FROM datavalue dv, datarow dr, inventory_column ic");
		sql.append("   WHERE dr.inventory_id = ic.inventory_id");
		sql.append("     AND dv.row_id = dr.ID");
		sql.append("     AND dv.column_id = ic.ID");
		sql.append("     AND dr.inventory_id = " + tableId);
		if (datarowId != null) {
			sql.append("     AND dr.ID = ?");
			sqlParameterValues.add(datarowId);
		}


		
		// Limits the values read to the given column sequences. For sequences 0 and 3 the loop
		// writes '0,3,' and the trailing comma is then cut, giving 'in (0,3 )'.
		if(onlyRetrieveTheseDataColumns!=null && onlyRetrieveTheseDataColumns.size()>0) {
			sql.append("     AND ic.sequence in (");
			for (DataColumn columnToRetrieve : onlyRetrieveTheseDataColumns) {
				sql.append(columnToRetrieve.getSequence()).append( "," );
			}
			sql.setLength(sql.length() - ",".length()); //remove the last comma
			sql.append("     )");
		}

		if (restrictToRowsWithTheseColumnValues!=null) {
			for (DataColumn valueRestrictionColumn : restrictToRowsWithTheseColumnValues.keySet()) {
				String valueToRestrictTo = restrictToRowsWithTheseColumnValues.get(valueRestrictionColumn);
				if (valueToRestrictTo == null) {
					// A null restriction value selects rows with no stored value for that column,
					// and its single placeholder takes the column id.
					sql.append(" and (select count(dv2.row_id) from inventory_column ic2, datavalue dv2 where dr.id = dv2.row_id and ic2.id = dv2.column_id and ic2.id = ?) = 0 ");
					//keeps only the rows that have no value stored for the column in question
					sqlParameterValues.add(String.valueOf(valueRestrictionColumn.getId()));
				} else {//not null
					// A non-null value keeps rows of the same table whose value for the column
					// equals it. The column id is bound before the value because 'ic2.id = ?'
					// comes before the value clause.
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

		// Labels are OR-ed. A label containing '%' is matched with LIKE and any other with '=',
		// and each is upper-cased before binding. Example: [a, b%] gives '( dr.inclusive_filter =
		// ? or dr.inclusive_filter like ? )' bound to A and B%.
		if(inclusiveFilters!=null && inclusiveFilters.size()>0) {
			sql.append(" and ( ");
			String dataFilter = null;
			// The loop stops one label short, and the last label is handled after it, so ' or ' is
			// written only between labels.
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
		// With includeNA the rows that have no navigation filter are not excluded, so their null
		// can appear among the results. The search covers every label of the table.
		if (!includeNA) {
			sql += " AND navigation_filter is not null ";
		}
		sql+=" ";
		sql+="      ORDER BY NAVIGATION_FILTER";
		return sjt.query(sql, new DaoUtil.StringRowMapper(), tableName);
	}
	
	
	/**
	 * Counts, per table and column, the values in the label that equal fromString, and returns
	 * table name -> column name -> Properties holding COLUMN_NAME and COUNT. inclFilter is bound
	 * before fromString because the label test comes before the value clause.
	 */
	@Override
	public Map<String, Map<String, Properties>> getTableColumns(String inclFilter, String fromString) {
		// groupping
		String sql = new StringBuilder().append(" SELECT /*+parallel(").append(Config.getOracleDegreeOfParallelism()).append(") */ i.NAME AS table_name, ic.NAME AS column_name, COUNT(*) AS cnt ").append(" FROM datavalue dv, inventory i, inventory_column ic, datarow dr ").append(" WHERE DV.ROW_ID = DR.id AND DR.INCLUSIVE_FILTER = ? AND i.ID = ic.inventory_id AND dv.column_id = ic.ID ").append(" AND ").append(DaoUtil.getValueEqualsSqlClauseForDataValueTable_addsOneBindVariableForValue("dv", true, fromString)).append(" GROUP BY i.name, ic.name ORDER BY I.name, ic.NAME ").toString();
		List<Map<String, Object>> mapList = sjt.queryForList(sql, inclFilter, fromString);
		Map<String, Map<String, Properties>> res = new HashMap<String, Map<String, Properties>>();
		for (Map<String, Object> map : mapList) {
			String tableName = (String) map.get("table_name");
			String columnName = (String) map.get("column_name");
			// COUNT(*) comes back from queryForList as a BigDecimal, hence the cast before
			// intValue().
			int valuesCount = ((BigDecimal) map.get("cnt")).intValue();
			Map<String, Properties> colMap = res.get(tableName);
			if (null == colMap) {
				colMap = new HashMap<String, Properties>();
				res.put(tableName, colMap);
			}
			Properties p = colMap.get(columnName);
			if (null == p) {
				p = new Properties();
				p.setProperty("COLUMN_NAME", columnName);
				colMap.put(columnName, p);
			}
			// Grouping by table and column gives one result row per pair, so each Properties
			// receives its COUNT once.
			p.setProperty("COUNT", String.valueOf(valuesCount));
		}
		return res;
	}
	
	/**
	 * Returns every value of the named column in the named table, read from value_small or
	 * value_large by DataValueStringRowMapper. A null label reads all labels, and an empty result
	 * throws an Error.
	 */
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
		// The argument list must match the SQL, which has a third placeholder only when a label is
		// given.
		if (inclusiveFilter!=null) {	
			toReturn = sjt.query(sql, new DaoUtil.DataValueStringRowMapper(), tableName, columnName, inclusiveFilter);
		} else {
			toReturn = sjt.query(sql, new DaoUtil.DataValueStringRowMapper(), tableName, columnName);
		}
		if (toReturn.size()==0) {
			//at least one entry is expected
			throw new Error("No results retrieved for tableName = "+tableName+", columnName = "+columnName);
		}
		return toReturn;
	}
	
	/**
	 * Counts datarow rows of the named table, optionally within one label, and reports true when
	 * there is at least one.
	 */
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
	
	/**
	 * Concatenates the label groups: first those of the requested labels in request order, each
	 * removed from the map once used, then every remaining group in HashMap order, which is
	 * unspecified. Lookup upper-cases the requested label, so groups whose key does not equal that
	 * upper-cased text, such as those matched by a '%' pattern, only appear in the second pass.
	 * Example: requested [b, a] with groups A, B, C gives B's rows, then A's, then C's.
	 */
	private List<DataRow> resequenceData(Map<String, List<DataRow>> temp, List<String> inclusiveFilters) {
		List<DataRow> result = new ArrayList<DataRow>();
		List<DataRow> temp2 = null;		
		for (int f=0; inclusiveFilters!=null && f<inclusiveFilters.size(); f++) {
			String dataFilter = inclusiveFilters.get(f);		
			temp2 = temp.get(dataFilter.toUpperCase());
			if (temp2!=null) {			
				result.addAll(temp2);
				temp.remove(dataFilter.toUpperCase());
			}		
		}
		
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
	
	/**
	 * Copies rows in three steps keyed by a one-off marker label. massCopyRows inserts the copies
	 * under the marker and stores each source row's id in last_updated_by. The datavalue insert
	 * joins on that column to copy the source row's values to its copy. The final update swaps the
	 * marker for targetLabel and sets last_updated_by to the current user. Returns the number of
	 * rows copied.
	 */
	@Override
	public int massCopyData(Integer inventoryId, String addendumClause, String sourceLabel, String targetLabel, Integer navigationMapperId, String valueToMatchForCopy,
			boolean isValueToMatchForCopyComparedCaseInsensitive) {
		final String RSC_UUID_PREFIX = "RSC_MASSCOPY_";
		// A random UUID keeps the marker distinct from real labels and from the marker of any
		// other copy.
		String uuid = RSC_UUID_PREFIX+UUID.randomUUID().toString().toUpperCase();
		int toReturn = massCopyRows(inventoryId, addendumClause, sourceLabel, targetLabel, navigationMapperId, uuid, valueToMatchForCopy, isValueToMatchForCopyComparedCaseInsensitive);
		
		List<Object> sqlStatementParameterValues = new ArrayList<Object>();
		// dr.last_updated_by still holds the source row id at this point, so dv.row_id =
		// dr.last_updated_by pairs each source value with the copied row.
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
		// Numbering starts at 0: the uuid becomes the first parameter and any LIKE-clause values
		// follow it.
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

	
	
	/**
	 * Inserts one new datarow for each selected source row in a single INSERT ... SELECT. The
	 * outer select draws a new ID from datarow_id.nextval, reuses it as SEQUENCE through currval,
	 * labels the copy with uuid, and writes the source row's id into last_updated_by for the value
	 * copy that follows. The navigation filter, last_updated_on and the reverse_* columns are
	 * copied. Named parameters are mixed with '?' placeholders from the LIKE clause, which are
	 * numbered from 0 and merged into the same args map.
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
		
		// 'd.id = d.id' is always true, so every later filter can begin with AND.
		innerSelect += ",          d.NAVIGATION_FILTER, d.last_updated_by, d.last_updated_on,                                               d.reverse_created_by_id, d.reverse_creation_date,                                           d.reverse_last_updated_by_id, d.reverse_last_update_date,                                   d.reverse_rowid, d.reverse_description, d.reverse_created_by_name,                          d.reverse_last_updated_by_name, d.reverse_source_key                                   FROM datarow d WHERE d.id = d.id ";
		if (inventoryId!=null) {
			innerSelect += "    AND d.inventory_id = :inventoryId      ";
			args.put("inventoryId", String.valueOf(inventoryId));
		}
		
		if (sourceLabel!=null) {
			innerSelect += " AND d.inclusive_filter = :sourceLabel ";
			args.put("sourceLabel", sourceLabel);
		}
		
		// A navigation id of -1 selects rows without a navigation filter, and any other id is
		// resolved to its navigation name.
		if (null != navigationMapperId) {
		    if (navigationMapperId.intValue()==-1) {
		        innerSelect += " and navigation_filter is null";
		    } else {
		        innerSelect += " and navigation_filter = (select name from navigation where id = :navigationMapperId) ";
		        args.put("navigationMapperId",String.valueOf(navigationMapperId));
		    }
		}
		
		if (null!=valueToMatchForCopy && !valueToMatchForCopy.equals("")) {
            innerSelect += " and d.id in (select dv2.row_id from datavalue dv2 where dv2.row_id = d.id and "+
                    DaoUtil.getValueLikeSqlClauseForDataValueTable("dv2",isValueToMatchForCopyComparedCaseInsensitive, valueToMatchForCopy, sqlStatementParameterValues)+" ) ";
        }
		// Appended verbatim and without bind values of its own, so it must be valid SQL after the
		// conditions above.
		if (addendumClause!=null) {
			innerSelect += addendumClause;
		}
		// Ordering the inline view by sequence makes the new ids, and so the new sequences, follow
		// the source rows' order.
		innerSelect += " ORDER BY d.sequence ";
		
		// Adds the LIKE-clause values, under numbered names starting at 0, to the named arguments
		// collected above.
		args = DaoUtil.convertToNumberedParameterMap(args, sqlStatementParameterValues,0, false);
		innerSelect = DaoUtil.replaceQuestionMarksWithColonPrefixedNumberedParameters(innerSelect, 0);
		
		String outerSelect = " SELECT datarow_id.nextval, d.inventory_id, datarow_id.currval, :uuid, d.NAVIGATION_FILTER, d.id,           d.last_updated_on, d.reverse_created_by_id, d.reverse_creation_date,                        d.reverse_last_updated_by_id, d.reverse_last_update_date,                                   d.reverse_rowid, d.reverse_description, d.reverse_created_by_name,                          d.reverse_last_updated_by_name, d.reverse_source_key                                   FROM ("
				+innerSelect+") d  ";
		
		args.put("uuid", uuid);
		
		String sqlInsertDataRows = "INSERT INTO datarow (ID,              inventory_id, SEQUENCE, inclusive_filter ,                 NAVIGATION_FILTER, last_updated_by, last_updated_on,                                         reverse_created_by_id, reverse_creation_date,                                               reverse_last_updated_by_id, reverse_last_update_date,                                       reverse_rowid, reverse_description, reverse_created_by_name,                                reverse_last_updated_by_name, reverse_source_key)                              "
				+outerSelect; 
		
		// Returns the number of rows inserted.
		return sjt.update(sqlInsertDataRows,args);
	}
	
	
	/**
	 * Refills datavalue_temp with the values of the label that equal any of sourceValues. Each
	 * value keeps its row's label and navigation filter, so
	 * updateAllDataValuesBasedOnCurrentValueRegardlessOfTable can later select rows from it
	 * without joining datarow. The table is cleared first, so an empty set leaves it empty.
	 */
	@Override
    public void populateDataValueTemp(String label, Set<String> sourceValues) {
        sjt.update("delete from datavalue_temp");
        String OR=" or ";
        if (sourceValues.size()==0) {
            return;
        }
        List<String> smallValues = new ArrayList<String>();
        List<String> largeValues = new ArrayList<String>();
        for (String sourceValue : sourceValues) {
            // Values that DaoUtil judges large are compared through value_large, and a null value
            // goes with the small values.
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
            // Small values are split into statements of at most 5000 values. Each statement holds
            // one 'dv.value_small in (:n)' per MAX_IN_CLAUSE_SIZE chunk, joined by OR. Example:
            // 12000 values give three inserts, of 5000, 5000 and 2000 values.
            for (List<String> smallValuesSuperChunk: SCUtil.splitList(smallValues, 5000)) {
	            StringBuffer sqlRowUpdate = new StringBuffer(sql);
	            Map<String, Object> args = new HashMap<String, Object>();
	            args.put("label",label);
	            sqlRowUpdate.append(" (dv.value_small is not null and ("); 
	            for (List<String> smallValuesChunk: SCUtil.splitList(smallValuesSuperChunk, DaoUtil.MAX_IN_CLAUSE_SIZE)) {
	                // The counter names each chunk's list parameter "0", "1" and so on, and keeps
	                // counting across statements and into the large-value loop.
	                String argName = ""+counter++;
	                args.put(argName, smallValuesChunk);
	                sqlRowUpdate.append(" dv.value_small in (:").append(argName).append(") ").append(OR);
	            }
	            // Removes the ' or ' left after the last chunk.
	            sqlRowUpdate.setLength(sqlRowUpdate.length()-OR.length());
	            sqlRowUpdate.append("))");
	            sjt.update(sqlRowUpdate.toString(), args);
            }
        }
        
        // All large values go into one statement, with one equality clause per value, each bound
        // under its own counter-derived name.
        if (largeValues.size()>0) { 
            StringBuffer sqlRowUpdate = new StringBuffer(sql);
            Map<String, Object> args = new HashMap<String, Object>();
            args.put("label",label);
            // the base statement already ends with "and"
            sqlRowUpdate.append(" ( ");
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
	
	/**
	 * Finds the rows of the label that hold fromString in any column, optionally within one
	 * navigation filter, and marks them updated. It then replaces each matching value with
	 * toString, or deletes it when toString is null or empty. Row ids are staged in id_temp so
	 * that all the statements work on the same set. Returns the number of datarow rows marked.
	 */
	@Override
	public int updateAllDataValuesBasedOnCurrentValueRegardlessOfTable(String label,Integer navigationMapperId, String fromString, String toString, boolean cleanupOrphanRowsThatExistPostUpdateAsIWillNotDoItManuallyLater, boolean isDataPrepopulatedInTemp) {
	    if (label==null) {
	        throw new Error("Label may not be null");
	    }
		sjt.update("delete from id_temp");
		// With isDataPrepopulatedInTemp the rows come from datavalue_temp, which
		// populateDataValueTemp fills for one label. No label test is applied here, so the temp
		// table must have been filled for this same label.
		if (isDataPrepopulatedInTemp) { 
		    String sqlRowUpdate = " insert into ID_TEMP (id) select /*+parallel("+Config.getOracleDegreeOfParallelism()+") */ "+
		        " row_id from datavalue_temp dv where "+
		        " ";
		    sqlRowUpdate += DaoUtil.getValueEqualsSqlClauseForDataValueTable_addsOneBindVariableForValue("dv", false, fromString);
		    // navigationMapperId -1 selects rows with no navigation filter. Any other id is
		    // inlined as an integer into a subquery that resolves the navigation name.
		    if (null != navigationMapperId) {
                if (navigationMapperId.intValue()==-1) {
                    sqlRowUpdate += " and navigation_filter is null ";
                } else {
                    sqlRowUpdate += " and navigation_filter = (select name from navigation where id = "+navigationMapperId+") ";
                }
            }
		    // Only fromString is bound, since the value clause adds the only placeholder.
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
            // Binds the label first and then fromString, matching the placeholder order.
            sjt.update(sqlRowUpdate, label, fromString);
		}
		

		// Runs before the value statement, which changes or removes fromString. The count returned
		// by the method comes from this update.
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
		// Only values equal to fromString in the staged rows are changed, so the other columns of
		// those rows keep their values.
		sqlUpdateValues+=" WHERE ID IN ( SELECT ID FROM datavalue dv WHERE "+ 
				"row_id IN ( select id from ID_TEMP ) AND ";
		
		sqlUpdateValues += DaoUtil.getValueEqualsSqlClauseForDataValueTable_addsOneBindVariableForValue("dv", false, fromString);
		sqlUpdateValues+=" ) ";
		if (toString!=null && !toString.isEmpty()) {
			// Trailing whitespace is stripped. A large value goes to VALUE_LARGE with VALUE_SMALL
			// null, and any other value the other way round, bound as small, large, fromString.
			toString = StringUtils.trimTrailingWhitespace(toString);
			String small=toString;
			String large=null;
			if (DaoUtil.isValueDataLarge(toString)) {
				small=null;
				large=toString;
			}
			sjt.update(sqlUpdateValues, small, large, fromString);
		} else {
			sjt.update(sqlUpdateValues, fromString);
		}
		
		// Orphan rows can only appear after values were deleted, so cleanup runs only when
		// toString is blank and the caller asks for it.
		if (cleanupOrphanRowsThatExistPostUpdateAsIWillNotDoItManuallyLater && (toString==null || toString.trim().isEmpty())) {
		    deleteOrphanDataRows(label);
		}
		
		return rowUpdateCount;
	}
	
	/**
	 * Marks deleted those rows of the label that have no datavalue left. The Spring Assert throws
	 * IllegalArgumentException for a null label.
	 */
	@Override
	public void deleteOrphanDataRows(String label) {
		Assert.isTrue(label != null, "Label may not be null.");
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("lastUpdatedBy", CurrentProjectContextHolder.getUserId());
		args.put("label", label);
		sjt.update("update datarow dr set IS_DELETED = 'Y', " + 
				"last_updated_by = :lastUpdatedBy, last_updated_on = sysdate  WHERE "+
				"dr.inclusive_filter = :label and dr.id NOT IN (select row_id from datavalue) ", args);
	}

	/**
	 * For a given table, sets the specified columns to toString (only where they hold fromString
	 * when so asked), marks the rows that hold them as updated and returns their count.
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
		
		// Column names are compared exactly as stored, case included, against the table's column
		// list.
		List<String> allColumns = inventoryDao.getInventoryColumnNamesInSequence(tableName);
		for (String column: columns) {
			if (!allColumns.contains(column)) {
				throw new Error("Invalid columnName = "+column+" for table name = "+tableName);
			}
		}
		
		Integer userId = CurrentProjectContextHolder.getUserId();  
		
		// rowPrefix and dataPrefix share suffixCopy, so the row update and the value update select
		// the same datavalue rows. The row update takes their row_id and the value update their
		// id.
		final String rowPrefix = "UPDATE datarow                     SET last_updated_by = ?,             last_updated_on = SYSDATE  WHERE ID IN (                             SELECT DISTINCT row_id ";
		
		final String dataPrefix = "UPDATE datavalue               SET value_small = ?, value_large = ?              WHERE ID IN (                         SELECT DISTINCT id ";
		
		final String suffix = "                     FROM datavalue                                                       WHERE                                              ";
				
		String sqlUpdateRows;
		int index = 1;
		
		String suffixCopy;
		suffixCopy = suffix;
		// When matching is requested, the value clause is built with an empty alias, so it refers
		// to the unaliased datavalue in the subquery.
		if (setDataValueOnlyIfFromStringMatchesCurrentValue) {
			suffixCopy += DaoUtil.getValueEqualsSqlClauseForDataValueTable_addsOneBindVariableForValue("", false, fromString)+" AND ";
		}
		suffixCopy += "                         column_id IN (                                                             SELECT ic.ID                                                             FROM inventory_column ic, inventory i                                 WHERE ic.inventory_id = i.ID                                             AND i.NAME = ?                                                         AND (   ";
		suffixCopy += "                                        ic.NAME = ? ";
		// Adds one 'ic.NAME = ?' per column, joined by OR, so three columns give three
		// placeholders.
		for (int i=1;i<columns.size();i++) {
		    suffixCopy += "                                 OR ic.NAME = ? ";	
		}
		suffixCopy += "                                    ))                                                       AND row_id IN (                                                               SELECT ID                                                                FROM datarow                                                         WHERE inclusive_filter = ?                                ))                                     ";

		sqlUpdateRows = rowPrefix + suffixCopy;
		sqlUpdateRows = DaoUtil.replaceQuestionMarksWithColonPrefixedNumberedParameters(sqlUpdateRows, index);
		
		Map<String, Object> args = new HashMap<String, Object>();
		// Bind order for the row update is user id, optional fromString, table name, each column,
		// then label. Example with matching on and columns [A, B]: 1=user, 2=fromString, 3=table,
		// 4=A, 5=B, 6=label.
		index = DaoUtil.addNumberedParameter(args, index, ""+userId);
		
		if (setDataValueOnlyIfFromStringMatchesCurrentValue) {
			index = DaoUtil.addNumberedParameter(args, index, fromString);
		}
		index = DaoUtil.addNumberedParameter(args, index, tableName);
		for (int i=0;i<columns.size();i++) {
			index = DaoUtil.addNumberedParameter(args, index, columns.get(i));    
		}
		index = DaoUtil.addNumberedParameter(args, index, inclFilter);
		// Rows are marked before the values change, because once the value update replaces
		// fromString the shared subquery would no longer find these rows.
		int rowUpdateCount = sjt.update(sqlUpdateRows, args);
 
		
		// The second statement has its own args map, and its numbering restarts at 1.
		index = 1;
		
		String sqlUpdateValues = dataPrefix + suffixCopy;
		sqlUpdateValues = DaoUtil.replaceQuestionMarksWithColonPrefixedNumberedParameters(sqlUpdateValues, index);
		
		args = new HashMap<String, Object>();
		
		toString = StringUtils.trimTrailingWhitespace(toString);
		// value_small and value_large take the first two placeholders. The trimmed toString goes
		// into one and null into the other, depending on its size.
		if (DaoUtil.isValueDataLarge(toString)) {
			index = DaoUtil.addNumberedParameter(args, index, null);
			index = DaoUtil.addNumberedParameter(args, index, toString);
		} else {
			index = DaoUtil.addNumberedParameter(args, index, toString);
			index = DaoUtil.addNumberedParameter(args, index, null);
		}

		if (setDataValueOnlyIfFromStringMatchesCurrentValue) {
			index = DaoUtil.addNumberedParameter(args, index, fromString);
		}
		index = DaoUtil.addNumberedParameter(args, index, tableName);
		for (int i=0;i<columns.size();i++) {
			index = DaoUtil.addNumberedParameter(args, index, columns.get(i));    
		}
		index = DaoUtil.addNumberedParameter(args, index, inclFilter);
		sjt.update(sqlUpdateValues, args);
		// Returns the number of rows marked, not the number of values changed.
		return rowUpdateCount;
	}
	
	/**
	 * Lists the distinct values of one datarow column, named by type, optionally within one table
	 * and matching criteria case-insensitively. When rowNum >= 1 the list is capped at rowNum
	 * values.
	 */
	@Override
	public List<String> getDistinctValues(Integer tableId, String type, String criteria, int rowNum) {
		// type is inlined into the SQL as a column name, so it must have the form of an
		// identifier.
		Assert.isTrue(type != null && type.matches("[A-Za-z_][A-Za-z0-9_$#]*"), "Invalid column name: " + type);
		String sql="";
		if (rowNum>=1) {
			sql+=" SELECT * FROM ( ";
		}
		sql+="SELECT DISTINCT dr."+type+" FROM datarow dr ";
		int prefixIndex = 0;
		// prefixIndex makes the first condition start with WHERE and the second with AND.
		String[] prefixes = new String[]{" WHERE ", " AND "};
		if (tableId!=null) { 
			sql+=prefixes[prefixIndex++];
			sql+=" dr.inventory_id = :tableId ";
		} 
		if (criteria!=null) {
			sql+=prefixes[prefixIndex++];
			sql+=" LOWER(dr."+type+") like LOWER(:criteria) ";
		}
		sql+=" ORDER BY dr."+type+"";
		
		// The limit wraps the ordered query, so ROWNUM keeps the first rowNum values in sort
		// order. Example: tableId 5, criteria 'ab%' and rowNum 10 give SELECT * FROM ( SELECT
		// DISTINCT dr.x FROM datarow dr WHERE dr.inventory_id = :tableId AND LOWER(dr.x) like
		// LOWER(:criteria) ORDER BY dr.x ) WHERE ROWNUM <= 10.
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
	
	/**
	 * Collects the distinct labels of the rows the filters select in the table and checks each
	 * against the current user's permissions, which are loaded once. The first label without write
	 * permission throws an Error.
	 */
	@Override 
	public void checkFiltersNoWritePermissions(int tableId, Map<String,String> filterNamesValues, FLDBlockStructure fldBlockStructure) {
	    Map<String, UserFilterPermissions> permissions = getFilterPermissionsForCurrentUser();
	    StringBuffer sql = new StringBuffer();
	    List<String> inventoryColumnNames = fldBlockStructure.getAllColumnNamesSortedByPosition();
        List<Object> sqlStatementParameterValues = new ArrayList<Object>();
        List<DataEntryColumn> dataEntrycolumns = getDataEntryColumns();
        // In its single-column form, getSQLQueryForKBDataTable returns one label per matching row,
        // and the outer DISTINCT reduces these to one per label.
        sql.append("select distinct inclusive_filter from  ( ").append("  ");
        sql.append(getSQLQueryForKBDataTable(dataEntrycolumns, inventoryColumnNames.size(), tableId, filterNamesValues,
        		sqlStatementParameterValues, "inclusive_filter"));
        sql.append("  ) a ");
        String strSql = DaoUtil.replaceQuestionMarksWithColonPrefixedNumberedParameters(sql.toString(), 0);
        Map<String, Object> args = DaoUtil.convertToNumberedParameterMap(sqlStatementParameterValues,0, true);
        List<String> inclusiveFilters = sjt.query(strSql, new DaoUtil.StringRowMapper(), args);
        for (String inclusiveFilter : inclusiveFilters) {
        	checkFilterPermissions(inclusiveFilter, permissions);
        }
	}

			


	/**
	 * Applies mass changes to the rows of a table that the filters select. The keys
	 * RSCCOLUMN_EXTRA_INCLUSIVE_FILTER and RSCCOLUMN_EXTRA_NAVIGATION_FILTER change a row's label
	 * or navigation filter. A RSCCOLUMN_<sequence> key replaces that column's value, and an empty
	 * string removes it. Returns the number of datarow rows updated, or 0 when nothing was asked
	 * or nothing matched.
	 */
	@Override
	public int massUpdateData(final int tableId, final Map<String, String> filterNamesValues, final FLDBlockStructure fldBlockStructure, Map<String, String> massUpdateNamesValues,boolean cleanupOrphanRowsThatExistPostUpdateAsIWillNotDoItManuallyLater)
	{
		if (massUpdateNamesValues.isEmpty())
		{
			return 0;
		}
		// Write permission is required on every label currently matched and, when rows are
		// relabelled, on the target label too.
		this.checkFiltersNoWritePermissions(tableId, filterNamesValues, fldBlockStructure);
		String targetLabel = massUpdateNamesValues.get("RSCCOLUMN_EXTRA_INCLUSIVE_FILTER");
		if (targetLabel != null) {
			this.checkFilterPermissions(targetLabel);
		}
		final List<String> inventoryColumnNames = fldBlockStructure.getAllColumnNamesSortedByPosition();
		final List<DataEntryColumn> dataEntrycolumns = getDataEntryColumns();
		
		// SQL to actually run
		final List<Object> sqlRowStatementUpdateParameterValues = new ArrayList<Object>();
		final List<Object> sqlRowStatementWhereParameterValues = new ArrayList<Object>();
		StringBuffer sqlRowUpdates = new  StringBuffer();
		// The SET part binds the user id and any label or navigation values, then 'where
		// dr.inventory_id=?' binds the table id; these form the first list. The filter values form
		// a second list, numbered on from the size of the first so they line up with their later
		// placeholders.
		sqlRowUpdates.append("update datarow dr set LAST_UPDATED_ON=sysdate,LAST_UPDATED_BY=? " );
		sqlRowStatementUpdateParameterValues.add(String.valueOf(CurrentProjectContextHolder.getUserId()));
		
		sqlRowUpdates.append(addUpdateValues(massUpdateNamesValues, dataEntrycolumns, sqlRowStatementUpdateParameterValues));
		sqlRowUpdates.append(" where dr.inventory_id=?  " );
		sqlRowStatementUpdateParameterValues.add(String.valueOf(tableId));
		
		sqlRowUpdates.append(addFilterValues(tableId, inventoryColumnNames.size(), dataEntrycolumns, filterNamesValues, sqlRowStatementWhereParameterValues));
		
		String strSqlRowUpdates=DaoUtil.replaceQuestionMarksWithColonPrefixedNumberedParameters(sqlRowUpdates.toString(), 0); 
		Map<String,Object> argsRowUpdates=DaoUtil.convertToNumberedParameterMap(sqlRowStatementUpdateParameterValues, 0,true);
		// Example: if the first list holds 3 values, numbered 0 to 2, the filter values are
		// numbered from 3.
		argsRowUpdates=DaoUtil.convertToNumberedParameterMap(argsRowUpdates, sqlRowStatementWhereParameterValues, sqlRowStatementUpdateParameterValues.size(),true);
		
		//build sql to select row ids
		
		final List<Object> sqlSelectParameterValues = new ArrayList<Object>();
		StringBuffer sqlSelect = new  StringBuffer();
		// Row ids are selected before the datarow update, using the same filters. This query
		// therefore sees the rows as they are before that update.
		sqlSelect.append("select id from datarow dr where dr.inventory_id=?  " );
		sqlSelectParameterValues.add(String.valueOf(tableId));
		sqlSelect.append(addFilterValues(tableId, inventoryColumnNames.size(), dataEntrycolumns, filterNamesValues, sqlSelectParameterValues));
		
		String strSqlSelect=DaoUtil.replaceQuestionMarksWithColonPrefixedNumberedParameters(sqlSelect.toString(), 0); 
		Map<String,Object> argsSelect=DaoUtil.convertToNumberedParameterMap(sqlSelectParameterValues, 0,true);
		List<Integer> rowIdsToUpdate=sjt.query(strSqlSelect, new DaoUtil.IntegerRowMapper(),argsSelect);

		// The row ids were read just before this update, and rowCount here is the method's result.
		int rowCount=sjt.update(strSqlRowUpdates, argsRowUpdates);
		
		if (rowCount == 0)
		{
			return 0;
		}
		
		
		final Map<Integer, Integer> dataColumnSequenceToIdMap = inventoryDao.getDataColumnSequenceToIdMap(tableId);
		final List<Integer> columnIdsToReceiveUpdates = new ArrayList<Integer>();
		// Collects the column id of every RSCCOLUMN_<i> key present, including those with empty
		// values, since each of these columns loses its current value.
		for (int i = 0; i < inventoryColumnNames.size(); i++)
		{
			final String tempKey = "RSCCOLUMN_" + i;
			final String value =  massUpdateNamesValues.get(tempKey);
			if (value != null)
			{
				columnIdsToReceiveUpdates.add(dataColumnSequenceToIdMap.get(i));
			}
		}
		
		// Only label or navigation changes were asked for, so no value work is needed.
		if (columnIdsToReceiveUpdates.size()==0)
		{
			return rowCount;
		}
		
		// Works through the row ids in IN-list sized chunks. For each chunk, the old values of the
		// updated columns are deleted, then the non-empty new values are inserted one column at a
		// time.
		for(List<Integer> rowIdsToUpdateChunk: SCUtil.splitList(rowIdsToUpdate, DaoUtil.MAX_IN_CLAUSE_SIZE))
		{
			String valueDeleteSQL="DELETE FROM datavalue dv                   WHERE dv.column_id IN (:columnIdsToReceiveUpdates)    AND dv.row_id IN (:rowIdsToUpdateChunk) ";
	
			Map<String,Object> deleteArgs=new HashMap<String,Object>();
			deleteArgs.put("tableId", tableId);
			deleteArgs.put("columnIdsToReceiveUpdates", columnIdsToReceiveUpdates);
			deleteArgs.put("rowIdsToUpdateChunk", rowIdsToUpdateChunk);
			sjt.update(valueDeleteSQL, deleteArgs);
	
			for (int i = 0; i < inventoryColumnNames.size(); i++)
			{
				final String tempKey = "RSCCOLUMN_" + i;
				String value =  massUpdateNamesValues.get(tempKey);
				// Empty values are not re-inserted, which leaves those columns empty. Example:
				// {RSCCOLUMN_2: X, RSCCOLUMN_4: ''} deletes columns 2 and 4 and inserts X into
				// column 2 only.
				if (null != value && !value.equals(""))
				{
					String valueInsertSQL="INSERT INTO datavalue(id, column_id, row_id, value_small, value_large) \tSELECT datavalue_id.nextval, :columnId, dr.ID, :valueSmall, :valueLarge \tFROM datarow dr                                                                           \tWHERE dr.inventory_id = :tableId                                                                    AND dr.id IN (:rowIdsToUpdateChunk) ";
				
						Map<String,Object> insertArgs=new HashMap<String,Object>();
						insertArgs.put("columnId", dataColumnSequenceToIdMap.get(i));
						value = StringUtils.trimTrailingWhitespace(value);
						// A value judged large goes to value_large with an empty string for
						// value_small, and any other value the other way round.
						if (DaoUtil.isValueDataLarge(value))
						{
							insertArgs.put("valueSmall", "");
							insertArgs.put("valueLarge", value);
						}
						else
						{
							insertArgs.put("valueSmall", value);
							insertArgs.put("valueLarge", "");
						}
	
						insertArgs.put("tableId", tableId);
						insertArgs.put("rowIdsToUpdateChunk", rowIdsToUpdateChunk);
						sjt.update(valueInsertSQL, insertArgs);
				
				}
			}
			// Rows of this chunk that are left with no values at all are marked deleted.
			if (cleanupOrphanRowsThatExistPostUpdateAsIWillNotDoItManuallyLater)
			{
				Map<String,Object> deleteRowArgs=new HashMap<String,Object>();
				deleteRowArgs.put("tableId", tableId);
				deleteRowArgs.put("rowIdsToUpdateChunk", rowIdsToUpdateChunk);
				deleteRowArgs.put("lastUpdatedBy", CurrentProjectContextHolder.getUserId());
				//Mark rows of this chunk that no longer have any values as deleted.
				sjt.update(
					"update datarow dr set IS_DELETED = 'Y', last_updated_by = :lastUpdatedBy, last_updated_on = sysdate "
					+" WHERE dr.inventory_id = :tableId AND dr.id IN (:rowIdsToUpdateChunk) "
					+" and (select count(*) from datavalue where row_id = dr.id) = 0 ", deleteRowArgs);
			}
		}
		return rowCount;

	}


	/**
	 * Builds the base query for the data-entry grid. With singleDataRowColumnToReturn null it
	 * returns one row per stored value, carrying the row metadata, the value and the column
	 * sequence, ordered so that each row's values arrive together. Otherwise it returns only that
	 * datarow column, inlined verbatim (for example 'id as row_id'), once per row. The table id is
	 * bound before the filter values, matching placeholder order.
	 */
	private StringBuffer getSQLQueryForKBDataTable(List<DataEntryColumn> dataEntrycolumns, int inventoryColumnCount,
			int tableId, Map<String, String> filterNamesValues,List<Object> sqlStatementParameterValues,String singleDataRowColumnToReturn)
	{
		StringBuffer sql = new StringBuffer();
		
		sql.append(" select ");
		if(singleDataRowColumnToReturn==null)
		{
			sql.append(getRowColumnQueryText("DR.", dataEntrycolumns));
			sql.append(", DV.value_small, DV.value_large, ic.sequence as COLUMN_SEQUENCE");
			sql.append(", dr.last_updated_by as LAST_UPDATED_BY_ID, dr.last_updated_on as LAST_UPDATED_DATE ");
	
			// The inner join to datavalue means that rows with no stored values do not appear in
			// this form.
			sql.append(" FROM datarow dr, datavalue dv, inventory_column ic ");
			sql.append(" WHERE dr.inventory_id = ? ");
			sql.append(" AND dr.ID = dv.row_id       ");
			sql.append(" AND dv.column_id = ic.ID    ");
		}
		else
		{
			sql.append("dr."+singleDataRowColumnToReturn);
			sql.append(" FROM datarow dr ");
			sql.append(" WHERE dr.inventory_id = ? ");
		}

		// bind value for dr.inventory_id
		sqlStatementParameterValues.add(Integer.valueOf(tableId));
		
		sql.append(addFilterValues(tableId, inventoryColumnCount, dataEntrycolumns, filterNamesValues, sqlStatementParameterValues));

		
		if(singleDataRowColumnToReturn==null)
		{
			// ROW_SEQUENCE and COLUMN_SEQUENCE are the aliases given by getDataEntryColumns and by
			// the select list above.
			sql.append(" ORDER BY ROW_SEQUENCE, COLUMN_SEQUENCE");
		}

		return sql;
		
	}

	
	/**
	 * Builds the select list from the data-entry columns, adding ' as <synonym>' where one is set,
	 * for example 'DR.ID as ROW_ID,DR.SEQUENCE as ROW_SEQUENCE,DR.INCLUSIVE_FILTER,...'. The final
	 * comma is removed.
	 */
	private String getRowColumnQueryText(String tableNamePrefixForColumnNames,List<DataEntryColumn> dataEntrycolumns) {
		StringBuffer toReturn = new StringBuffer();
		for (int i = 0; i < dataEntrycolumns.size(); i++){
			DataEntryColumn desc = dataEntrycolumns.get(i);
			toReturn.append(tableNamePrefixForColumnNames);
			toReturn.append(desc.getDatabaseColumnName());
			if (desc.getDatabaseAsSynonym() != null){
				toReturn.append(" as ");
				toReturn.append(desc.getDatabaseAsSynonym());
			}
			toReturn.append(",");
		}
		toReturn.setLength(toReturn.length() - ",".length());
		return toReturn.toString();
	}
	
	/**
	 * Finds the smallest and largest row id on one page of the filtered rows. Rows are numbered by
	 * ROWNUM in sequence order, and the page keeps rownos from pageIndex*size+1 to
	 * (pageIndex+1)*size. With a page size of 100, pageIndex 2 covers 201 to 300. pageIndex -1
	 * skips the page filter and spans every matching row.
	 */
	private final Integer[] getMinMaxDataRowForCriteria(int inventoryColumnCount,List<DataEntryColumn> dataEntrycolumns, int pageIndex, int tableId,
			Map<String, String> filterNamesValues)
	{
		List<Object> sqlStatementParameterValues = new ArrayList<Object>();
		// The table id is the first bind value because its placeholder is the first in the SQL.
		sqlStatementParameterValues.add(String.valueOf(tableId));
		StringBuffer sql = new StringBuffer();
		sql.append(" SELECT MIN (ID) as min, MAX (ID) as max ");
		sql.append(" FROM (SELECT ROWNUM rowno, a.* ");
		sql.append(" FROM (SELECT dr.ID FROM datarow dr WHERE dr.inventory_id = ? ");
		
		sql.append(addFilterValues(tableId, inventoryColumnCount, dataEntrycolumns, filterNamesValues, sqlStatementParameterValues));

		sql.append(" ORDER BY dr.SEQUENCE ASC) a) b ");
		if (pageIndex!=-1)
		{
			sql.append(" where rowno between ((? * ?) + 1) and ((? + 1) * ?)");
			// Bound in placeholder order: page index, page size, page index, page size.
			sqlStatementParameterValues.add("" + pageIndex);
			sqlStatementParameterValues.add("" + GeneralConstants.DATA_PAGINATION_SIZE);
			sqlStatementParameterValues.add("" + pageIndex);
			sqlStatementParameterValues.add("" + GeneralConstants.DATA_PAGINATION_SIZE);
		}
		String strSql=DaoUtil.replaceQuestionMarksWithColonPrefixedNumberedParameters(sql.toString(),0);
		final Map<String, Object> args=DaoUtil.convertToNumberedParameterMap(sqlStatementParameterValues, 0,true);
		List<Integer[]> result = sjt.query(strSql, new DaoUtil.IntegerArrayRowMapper(2),args);
		// An aggregate query returns at most one row, and the Assert guards that.
		Assert.isTrue(result.size() <= 1);
		if (result.size() == 0)
		{
			throw new Error("No resultSet!");
		}
		return result.get(0);
	}

	/**
	 * Counts the distinct rows the filters select and turns the total into page range labels of
	 * DATA_PAGINATION_SIZE rows. Example with a page size of 100 and 250 rows: '1 to 100', '101 to
	 * 200', '201 to 250'. No rows gives an empty list.
	 */
	@Override
	public List<String> getDataPagination(int tableId, FLDBlockStructure fldBlockStructure,Map<String, String> filterNamesValues)
	{

		StringBuffer sql = new StringBuffer();
		List<String> inventoryColumnNames = fldBlockStructure.getAllColumnNamesSortedByPosition();	
		List<Object> sqlStatementParameterValues = new ArrayList<Object>();
		sql.append("select count(*) TOTAL_RECORDS from  (select distinct ROW_ID from ( ");
		
		List<DataEntryColumn> dataEntrycolumns=getDataEntryColumns();
		sql.append(getSQLQueryForKBDataTable(dataEntrycolumns, inventoryColumnNames.size(), tableId, filterNamesValues, sqlStatementParameterValues,"id as row_id"));
		
		sql.append(")) a");
		String strSql=DaoUtil.replaceQuestionMarksWithColonPrefixedNumberedParameters(sql.toString(),0);
		final Map<String, Object> args=DaoUtil.convertToNumberedParameterMap(sqlStatementParameterValues, 0,true);
		int totalRecords = sjt.queryForInt(strSql,args);
		if (totalRecords == 0)
		{
			return new ArrayList<String>();
		}

		int pagesCount = totalRecords / GeneralConstants.DATA_PAGINATION_SIZE;
		int pagesCountRemainder = totalRecords % GeneralConstants.DATA_PAGINATION_SIZE;
		List<String> res = new ArrayList<String>();
		for (int i = 0; i < pagesCount; i++)
		{
			// + runs left to right, so (i * size) + 1 is added as ints before the string joins,
			// and the multiplication on the right binds tighter than the concatenation.
			String text = (i * GeneralConstants.DATA_PAGINATION_SIZE) + 1 + " to " + (i + 1) * GeneralConstants.DATA_PAGINATION_SIZE;
			res.add(text);
		}
		// A partial last page gets its own label, which ends at the exact total.
		if (pagesCountRemainder != 0)
		{
			String text = (pagesCount * GeneralConstants.DATA_PAGINATION_SIZE) + 1 + " to " + (pagesCount * GeneralConstants.DATA_PAGINATION_SIZE + pagesCountRemainder);
			res.add(text);
		}
		return res;
	}

	/**
	 * Maps the grid's RSCCOLUMN_EXTRA_* keys to datarow columns, two of them with select aliases.
	 * The list order sets the select list order in getRowColumnQueryText and the order in which
	 * addFilterValues appends bind values.
	 */
	private List<DataEntryColumn> getDataEntryColumns() {
		List<DataEntryColumn> res = new ArrayList<DataEntryColumn>();
		DataEntryColumn dec = new DataEntryColumn("RSCCOLUMN_EXTRA_DATALINEID","ID","ROW_ID");
		res.add(dec);
		dec = new DataEntryColumn("RSCCOLUMN_EXTRA_DATASEQUENCE","SEQUENCE","ROW_SEQUENCE");
		res.add(dec);
		dec = new DataEntryColumn("RSCCOLUMN_EXTRA_INCLUSIVE_FILTER", "INCLUSIVE_FILTER");
		res.add(dec);
		
		dec = new DataEntryColumn("RSCCOLUMN_EXTRA_NAVIGATION_FILTER", "NAVIGATION_FILTER");
		res.add(dec);	
		
		dec = new DataEntryColumn("RSCCOLUMN_EXTRA_REVERSE_CREATED_BY_NAME", "REVERSE_CREATED_BY_NAME");
		res.add(dec);
		dec = new DataEntryColumn("RSCCOLUMN_EXTRA_REVERSE_CREATION_DATE", "REVERSE_CREATION_DATE");
		res.add(dec);
		dec = new DataEntryColumn("RSCCOLUMN_EXTRA_REVERSE_LAST_UPDATED_BY_NAME", "REVERSE_LAST_UPDATED_BY_NAME");
		res.add(dec);
		dec = new DataEntryColumn("RSCCOLUMN_EXTRA_REVERSE_LAST_UPDATE_DATE", "REVERSE_LAST_UPDATE_DATE");
		res.add(dec);
		dec = new DataEntryColumn("RSCCOLUMN_EXTRA_REVERSE_CREATED_BY_ID", "REVERSE_CREATED_BY_ID");
		res.add(dec);
		dec = new DataEntryColumn("RSCCOLUMN_EXTRA_REVERSE_LAST_UPDATED_BY_ID", "REVERSE_LAST_UPDATED_BY_ID");
		res.add(dec);
		dec = new DataEntryColumn("RSCCOLUMN_EXTRA_REVERSE_ROWID", "REVERSE_ROWID");
		res.add(dec);
		dec = new DataEntryColumn("RSCCOLUMN_EXTRA_REVERSE_ROWID_DESCRIPTION", "REVERSE_DESCRIPTION");
		res.add(dec);
		dec = new DataEntryColumn("RSCCOLUMN_EXTRA_REVERSE_SOURCE_KEY", "REVERSE_SOURCE_KEY");
		res.add(dec);
		
		// This key maps to LAST_UPDATED_BY, but addFilterValues treats its value as a user's full
		// name rather than as a value to match.
		dec = new DataEntryColumn("RSCCOLUMN_EXTRA_LAST_UPDATED_BY_FILTER", "LAST_UPDATED_BY");
		res.add(dec);

		return res;
	}
	
	/**
	 * Paged read with no export writer and no row buffer limit.
	 */
	@Override
	public List<DataRow> getData(int tableId, int pageIndex,FLDBlockStructure fldBlockStructure, Map<String, String> filterNamesValues)
	{
		return getData(tableId, pageIndex, fldBlockStructure, filterNamesValues,null,null,Integer.MAX_VALUE);
	}

	/**
	 * Creates a DataRowAccumulator for the table's columns, optionally writing to the given
	 * writer, and delegates.
	 */
	@Override
	public List<DataRow> getData(final int tableId, int pageIndex,final FLDBlockStructure fldBlockStructure,Map<String, String> filterNamesValues, final PrintWriter exportToThisWriterInsteadOfReturningHugeList,final AtomicInteger rowCountReturnArgumentForExports, int maximumRowBufferSize)
	{
		final Inventory inventory=inventoryDao.getInventoryByID(tableId);
		final List<String> inventoryColumnNames = fldBlockStructure.getAllColumnNamesSortedByPosition();
		DataRowAccumulator dataRowAccumulator=new DataRowAccumulator(inventory, inventoryColumnNames, exportToThisWriterInsteadOfReturningHugeList);
		return getData(tableId,pageIndex,fldBlockStructure,filterNamesValues,exportToThisWriterInsteadOfReturningHugeList,rowCountReturnArgumentForExports,dataRowAccumulator, maximumRowBufferSize);
	}

	/**
	 * Accepts any DataRowAccumulator, which is how the DataRowStreamingProcessor used by
	 * setDefineMappersInAddonDefinesLabel and
	 * forEachRecordInLabelAFindCorrespondingRecordInLabelBAndProcess receives rows.
	 */
	public List<DataRow> getData(final int tableId, int pageIndex,final FLDBlockStructure fldBlockStructure,Map<String, String> filterNamesValues, final PrintWriter exportToThisWriterInsteadOfReturningHugeList,final AtomicInteger rowCountReturnArgumentForExports,final DataRowAccumulator dataRowAccumulator, int maximumRowBufferSize)
	{
		StringBuffer sql = new StringBuffer();
		final List<String> inventoryColumnNames = fldBlockStructure.getAllColumnNamesSortedByPosition();	
		final List<Object> sqlStatementParameterValues = new ArrayList<Object>();
		
		List<DataEntryColumn> dataEntrycolumns=null;
		
		dataEntrycolumns=getDataEntryColumns();
				
		sql.append(getSQLQueryForKBDataTable(dataEntrycolumns, inventoryColumnNames.size(), tableId,
				filterNamesValues, sqlStatementParameterValues,null));
		
		// For a page, the page's id bounds are inserted after every ' WHERE ' in the query,
		// including those inside filter subqueries, where dr.ID still refers to the outer row. The
		// bounds are plain integers, so no bind values are added and the parameter list stays
		// aligned.
		if (pageIndex!=-1)
		{
			StringBuffer sqlTemp = new StringBuffer();
			// add the criteria concerning min/max row id
			Integer[] minMaxRowIDs = getMinMaxDataRowForCriteria(inventoryColumnNames.size(), dataEntrycolumns, pageIndex,
					tableId, filterNamesValues);
			sqlTemp.append(" dr.ID >= " + minMaxRowIDs[0] + " AND ");
			sqlTemp.append(" dr.ID <= " + minMaxRowIDs[1] + " AND ");
			String WHERE=" WHERE ";
			sql = new StringBuffer(sql.toString().replaceAll(WHERE, " WHERE " + sqlTemp));
		}
		String strSql=DaoUtil.replaceQuestionMarksWithColonPrefixedNumberedParameters(sql.toString(),0);
		final Map<String, Object> args=DaoUtil.convertToNumberedParameterMap(sqlStatementParameterValues, 0,true);
		dataRowAccumulator.setMaximumRowBufferSize(maximumRowBufferSize);
		sjt.query(strSql,dataRowAccumulator,args);
		
		// In export mode, whatever row the accumulator still holds as its current row when the
		// result ends is written here, and the row count is published.
		if (exportToThisWriterInsteadOfReturningHugeList!=null)
		{
			if (dataRowAccumulator.getCurrentRow()!=null)
			{
				DataFactory.exportRSCXML_writeDataRow(dataRowAccumulator.getCurrentRow(), exportToThisWriterInsteadOfReturningHugeList, false,false);
				rowCountReturnArgumentForExports.set(dataRowAccumulator.rowCount);
			}
		}
		
		return dataRowAccumulator.toReturn;
	}
	/**
	 * Marks the given rows deleted in IN-list sized chunks. An empty list returns 0 without
	 * touching the database. Otherwise the result is the number of ids passed in, not the number
	 * of rows changed.
	 */
	@Override
	public int deleteData(final List<Integer> dataLineIds)
	{
		if (dataLineIds.size() == 0)
		{
			return dataLineIds.size();
		}
		//the limitation on the number of elements in an "in" clause requires us to split here:
		for(List<Integer> subList:SCUtil.splitList(dataLineIds, DaoUtil.MAX_IN_CLAUSE_SIZE))
		{
			Map<String,Object> args=new HashMap<String,Object>();
			args.put("userId", CurrentProjectContextHolder.getUserId());
			args.put("subList", subList);
			sjt.update(
				 " UPDATE datarow dr SET dr.IS_DELETED = 'Y', dr.last_updated_on=sysdate, dr.last_updated_by=:userId "
				+"       where dr.id IN (:subList) ",args
			);
		}
		return dataLineIds.size();
	}

	/**
	 * Marks deleted the rows of the table that the grid filters select, after an optional
	 * write-permission check on their labels, and returns the update count. Bind order is user id,
	 * table id, then the filter values.
	 */
	@Override
	public int deleteData(int tableId, Map<String, String> filterNamesValues,boolean checkFilterPermissions)
	{
		FLDBlockStructure tableStructure = new FLDBlockStructure(tableId);
		tableStructure.loadTableStructure();

		if(checkFilterPermissions) 
		{
			this.checkFiltersNoWritePermissions(tableId, filterNamesValues, tableStructure);
		}
		List<String> inventoryColumnNames = tableStructure.getAllColumnNamesSortedByPosition();
		
		List<DataEntryColumn> dataEntrycolumns=getDataEntryColumns();
		
		StringBuffer sqlDeleteRows = new  StringBuffer();
		List<Object> sqlDeleteRowsStatementParameterValues = new ArrayList<Object>();
		sqlDeleteRows.append("UPDATE datarow dr SET dr.IS_DELETED = 'Y',dr.last_updated_on=sysdate,dr.last_updated_by=?  WHERE dr.inventory_id = ? ");
		sqlDeleteRowsStatementParameterValues.add(""+CurrentProjectContextHolder.getUserId());
		sqlDeleteRowsStatementParameterValues.add(""+tableId);

		sqlDeleteRows.append(addFilterValues(tableId, inventoryColumnNames.size(), dataEntrycolumns, filterNamesValues
				,sqlDeleteRowsStatementParameterValues));
		
		String strSqlDeleteRows=DaoUtil.replaceQuestionMarksWithColonPrefixedNumberedParameters(sqlDeleteRows.toString(), 0); 
		Map<String,Object> argsDeleteRows=DaoUtil.convertToNumberedParameterMap(sqlDeleteRowsStatementParameterValues, 0,true);
		int rowCount=sjt.update(strSqlDeleteRows, argsDeleteRows);

		return rowCount;
	}

		
	/**
	 * Builds the extra SET assignments for a mass update, using only the label and navigation
	 * keys. Each assignment starts with a comma because it follows the fixed SET items, and an
	 * empty value sets the column to null. Example: label NEW and navigation '' give ' ,
	 * INCLUSIVE_FILTER = ?  , NAVIGATION_FILTER = null ' with one bind value, NEW.
	 */
	private StringBuffer addUpdateValues(Map<String, String> massUpdateNamesValues, List<DataEntryColumn> dataEntrycolumns, List<Object> sqlStatementParameterValues){		
		StringBuffer sql = new StringBuffer();		
		if (massUpdateNamesValues!=null){
			for (int i=0; i<dataEntrycolumns.size(); i++){
				DataEntryColumn desc = dataEntrycolumns.get(i);
				if (desc.getColumnName().equals("RSCCOLUMN_EXTRA_INCLUSIVE_FILTER") || desc.getColumnName().equals("RSCCOLUMN_EXTRA_NAVIGATION_FILTER")){
					String value = massUpdateNamesValues.get(desc.getColumnName());
					if (value!=null){
						sql.append(" , ");
						if (value.equals("")){
							sql.append(desc.getDatabaseColumnName());
							sql.append(" = null ");
						}else{
							sql.append(desc.getDatabaseColumnName());
							sql.append(" = ? ");
							sqlStatementParameterValues.add(value);
						}
					}
				}
			}
		}		
		return sql;
	}
	
	/**
	 * Turns grid filters into AND conditions on datarow dr and appends their bind values in
	 * placeholder order. A key missing from the map, or mapped to null, adds nothing. Metadata
	 * keys are handled per column. With filterDataValues, each RSCCOLUMN_<i> key also restricts
	 * rows by the value stored at column sequence i.
	 */
	private StringBuffer addFilterValues(int tableID, int inventoryColumnCount, List<DataEntryColumn> dataEntrycolumns, Map<String, String> filterNamesValues,List<Object> sqlStatementParameterValues, boolean filterDataValues) {
		StringBuffer sql = new StringBuffer();
		if (filterNamesValues != null) {
			for (int i = 0; i < dataEntrycolumns.size(); i++) {
				DataEntryColumn desc = dataEntrycolumns.get(i);
				String value = filterNamesValues.get(desc.getColumnName());
				// The navigation value N/A means no navigation filter, so it becomes the empty
				// string, which the generic branch below turns into an 'is null' test.
				if (desc.getColumnName().equals("RSCCOLUMN_EXTRA_NAVIGATION_FILTER")&& value != null && value.equals("N/A")) {
					value = "";
				}
								
				// A label filter may list several labels separated by commas, which are OR-ed.
				// Each is upper-cased and matched with LIKE, so % works as a wildcard, and labels
				// containing '_' get escape '!' so that '!_' matches a literal underscore.
				// Example: 'a,b_c' binds A and B_C, the second with the escape.
				if ((null != value) && ("RSCCOLUMN_EXTRA_INCLUSIVE_FILTER".equals(desc.getColumnName()))) {
					final String OR = " or ";
					sql.append(" and ( ");
					for (String label : value.split(",")) {
						boolean hasUnderScoreChar = label.indexOf("_")!=-1;						
						sql.append(desc.getDatabaseColumnName());
						sql.append(" like ? ");
						if (hasUnderScoreChar){
							sql.append(" escape '!' ");
						}
						sql.append(OR);
						sqlStatementParameterValues.add(label.toUpperCase());
					}
					// Drops the trailing ' or '.
					sql.setLength(sql.length() - OR.length());
					sql.append(" ) ");
				} else if (desc.getColumnName().equalsIgnoreCase("RSCCOLUMN_EXTRA_DATALINEID")&& value != null) {
					sql.append(" and DR.ID=? ");
					sqlStatementParameterValues.add(value);
				}else if (desc.getColumnName().equals("RSCCOLUMN_EXTRA_LAST_UPDATED_BY_FILTER")&& value != null) {
					// The value is a user's full name, and the ids of the matching users are bound
					// as one list. No matching user gives the always-false '1<0', so no row is
					// selected.
					String fullName = value;
					fullName = fullName.trim();				
					List<User> possibleUsers = userDao.getUsersByFullName(fullName);
					if (possibleUsers.isEmpty()){
						sql.append(" and 1<0 ");
					}else{
						sql.append(" and dr.last_updated_by in (?)");
						sqlStatementParameterValues.add(IdAndNameUtils.getIds(possibleUsers));													
					}
				}else if(value != null){
					
					boolean hasUnderScoreChar = value.indexOf("_")!=-1;
					
					// An empty value selects rows where the column is null. Any other value is
					// matched with a case-insensitive LIKE, with escape '!' when it contains '_'.
					if (value.equals("")) {
						sql.append(" and ");
						sql.append(desc.getDatabaseColumnName());
						sql.append(" is null ");
					} else {
						sql.append(" and upper(");
						sql.append(desc.getDatabaseColumnName());
						sql.append(") like upper(?) ");
						if (hasUnderScoreChar){
							sql.append(" escape '!' ");
						}
						sqlStatementParameterValues.add(value);
					}
				}
			}
			if (filterDataValues) {
				for (int i = 0; i < inventoryColumnCount; i++) {
					String testName = "RSCCOLUMN_" + i;
					String value = filterNamesValues.get(testName);
										
					if (value != null) {
						// An empty data filter keeps rows that have no stored value at sequence i,
						// and the single placeholder takes i.
						if (value.equals("")) {
							sql.append("and 0 = (SELECT COUNT (dv2.row_id)                                          ");
							sql.append("  FROM datavalue dv2, inventory_column ic2                                ");
							sql.append(" WHERE dv2.row_id = dr.id AND dv2.column_id = ic2.id AND ic2.SEQUENCE = ? )");
							sqlStatementParameterValues.add(String.valueOf(i));
						} else {
							
							// These values are added before the SQL text, but in placeholder
							// order: sequence, table id, then the LIKE clause's own values.
							sqlStatementParameterValues.add(String.valueOf(i));
							sqlStatementParameterValues.add(String.valueOf(tableID));															
							sql.append("AND dr.ID IN (                                      ");
							sql.append("       SELECT dv2.row_id                            ");
							sql.append("         FROM datavalue dv2, inventory_column ic2 ");
							sql.append("        WHERE dv2.column_id = ic2.ID                ");
							sql.append("          AND ic2.SEQUENCE = ?                      ");
							sql.append("          AND ic2.inventory_id = ?                  ");							
							sql.append(" AND ");
							sql.append(DaoUtil.getValueLikeSqlClauseForDataValueTable("dv2", true, value, sqlStatementParameterValues));							
							sql.append(")");
						}
					}
				}
			}
		}
		return sql;
	}
	
	// Same as above, always filtering on the data values as well.
	private StringBuffer addFilterValues(int tableID, int inventoryColumnCount, List<DataEntryColumn> dataEntrycolumns, Map<String, String> filterNamesValues,List<Object> sqlStatementParameterValues) {		
		return addFilterValues(tableID,inventoryColumnCount,dataEntrycolumns,filterNamesValues,sqlStatementParameterValues, true);
	}		

	/**
	 * Maps a FILTER_PERMISSION row, converting the WRITE_PERMISSION yes/no flag to a boolean
	 * through SCUtil.
	 */
	private static final class UserFilterPermissionsRowMapper implements RowMapper<UserFilterPermissions> {
		@Override
		public UserFilterPermissions mapRow(ResultSet rs, int rowNum) throws SQLException {
			Integer userId = rs.getInt("USER_ID");
			boolean isWritePermission = SCUtil.getYesOrNoAsBoolean(rs.getString("WRITE_PERMISSION"));
			String inclusiveFilter = rs.getString("INCLUSIVE_FILTER");
			UserFilterPermissions ufp = new UserFilterPermissions(userId,inclusiveFilter);
			ufp.setWritePermission(isWritePermission);
			return ufp;
			
		}
	}
	
	/**
	 * Returns label -> user id -> permission for every stored row.
	 */
	@Override
	public Map<String, Map<Integer, UserFilterPermissions>> getFilterPermissions() {
		List<UserFilterPermissions> userFilterPermissionsList = sjt.query("select USER_ID,WRITE_PERMISSION,INCLUSIVE_FILTER from  FILTER_PERMISSION",new UserFilterPermissionsRowMapper());
		
		Map<String, Map<Integer, UserFilterPermissions>> results = new HashMap<String, Map<Integer, UserFilterPermissions>>();
		Map<Integer, UserFilterPermissions> tmp;
		for (UserFilterPermissions userFilterPermissions:userFilterPermissionsList){
			tmp = results.get(userFilterPermissions.getFilterValue());
			if (tmp==null){
				tmp = new HashMap<Integer, UserFilterPermissions>();
				results.put(userFilterPermissions.getFilterValue(),tmp);
			}
			tmp.put(userFilterPermissions.getUserId(),userFilterPermissions);
		}
		return results;		
	}		
	
	/**
	 * Returns label -> permission for the current user. When a label has several rows, the last
	 * one read wins.
	 */
	@Override
	public Map<String, UserFilterPermissions> getFilterPermissionsForCurrentUser() {
		List<UserFilterPermissions> userFilterPermissionsList = sjt.query("select USER_ID,WRITE_PERMISSION,INCLUSIVE_FILTER from  FILTER_PERMISSION where user_id=?",new UserFilterPermissionsRowMapper(), CurrentProjectContextHolder.getUserId());
		Map<String, UserFilterPermissions> results = new HashMap<String, UserFilterPermissions>();
		for (UserFilterPermissions userFilterPermissions:userFilterPermissionsList){
			results.put(userFilterPermissions.getFilterValue(),userFilterPermissions);
		}
		return results;		
	}			
	
	/**
	 * Batch-inserts the entries that are not defaults. Existing rows are left in place.
	 */
	@Override
	public void addFiltersPermissions(List<UserFilterPermissions> filtersPermissions) {
		List<Object[]> batchValues = new ArrayList<Object[]>();
		for(UserFilterPermissions ufp:filtersPermissions){
			if (ufp.isDefault()){
				continue;
			}
			batchValues.add(new Object [] { ufp.getUserId(),ufp.getFilterValue(), SCUtil.getBooleanAsYesOrNo(ufp.hasWritePermission())});			
		}			
		sjt.batchUpdate("insert into FILTER_PERMISSION(USER_ID,INCLUSIVE_FILTER,  WRITE_PERMISSION) values(?,?,?)", batchValues);
	}

	@Override
	public void checkFilterPermissions(String inclusiveFilter) {
		Map<String, UserFilterPermissions> permissions = getFilterPermissionsForCurrentUser();
		checkFilterPermissions(inclusiveFilter, permissions);
	}

	/**
	 * Throws an Error only when the map has an entry for the label that denies writing. A null
	 * map, or a label with no entry, passes. A null or empty label is looked up under
	 * BLANK_INCLUSIVE_FILTER.
	 */
	@Override
	public void checkFilterPermissions(String inclusiveFilter, Map<String, UserFilterPermissions> permissions) {
		if (permissions != null){			
			if (inclusiveFilter==null || inclusiveFilter.equalsIgnoreCase("")){
				inclusiveFilter = "BLANK_INCLUSIVE_FILTER";
			}			
			UserFilterPermissions ufp = permissions.get(inclusiveFilter);
			boolean hasWritePermissionFilter = true;
			if (ufp != null){
				hasWritePermissionFilter = ufp.hasWritePermission(); 
			}			
			if (!hasWritePermissionFilter ){
				throw new Error("You do not have write permissions to the label: '" + inclusiveFilter +"' . Please contact your project manager.");			
			}
		}
	}
	
	@Override
	public void deleteFiltersPermissions() {
		sjt.update("delete from FILTER_PERMISSION");
	}
	


	/**
	 * Replaces the label's permissions with one row per user from getUsers(false), each with the
	 * same write flag. The array order matches the column list WRITE_PERMISSION, INCLUSIVE_FILTER,
	 * USER_ID.
	 */
	@Override
	public void setFilterPermissions(String inclusiveFilter, boolean hasWritePermission) {
		sjt.update("DELETE FROM FILTER_PERMISSION where INCLUSIVE_FILTER=?", inclusiveFilter);		
		List<Object[]> arguments = new ArrayList <Object[]>() ; 
		List<User> users = userDao.getUsers(false);
		for (User user:users){
			Object [] argumentSet = {SCUtil.getBooleanAsYesOrNo(hasWritePermission),inclusiveFilter, user.getId()};
			arguments.add(argumentSet);
		}							
		sjt.batchUpdate("INSERT INTO FILTER_PERMISSION (WRITE_PERMISSION,INCLUSIVE_FILTER,USER_ID) VALUES(?,?,?)",arguments);
	}
	
	/**
	 * Finds the rows of the module mapping table whose module column equals module. For the first
	 * row whose label list shares a label with inclusiveFilter, it returns [responsibility, user
	 * name, password] read from that row's columns. A column that is not found leaves null in its
	 * slot, and no matching row gives an empty list.
	 */
	@Override
	public List<String> getParameters(String module, String inclusiveFilter, String moduleMappingTableName, String moduleMappingTableModuleColumnName, String moduleMappingTableUsernameColumnName, String moduleMappingTablePasswordColumnName, String moduleMappingTableResponsibilityColumnName) {
		List<String> res=new ArrayList<String>();
		// first we get inventory linked with module, then we get inclusive filter and get data for columns from these datarows...
		List<Map<String,Object>> mapList = sjt.queryForList(
				"SELECT i.ID as inventory_id, dr.ID AS row_id"
				+ ", dr.inclusive_filter as inclusive_filter "
		+" FROM datavalue dv, inventory i, datarow dr, inventory_column ic"
		+" WHERE dv.row_id = dr.ID "
		+"  AND dv.column_id = ic.ID "
		+"  AND dr.inventory_id = i.id "
		+"  AND ic.inventory_id = i.ID "
		+"  AND i.NAME = ? "
		+"  AND ic.NAME = ? "
		+"  AND "+DaoUtil.getValueEqualsSqlClauseForDataValueTable_addsOneBindVariableForValue("dv", false, module)
		,moduleMappingTableName, moduleMappingTableModuleColumnName,module);
		
		// Both label strings are split by SCUtil.getActions, and the parts are compared pairwise,
		// trimmed and without regard to case.
		List<String> incFiltersParam = SCUtil.getActions(inclusiveFilter);

		for (Map<String,Object> map:mapList) {
			int rowID=DaoUtil.getIntegerFromResultMap(map,"row_id");
			String temp=(String)map.get("inclusive_filter");
			List<String> incFilters = SCUtil.getActions(temp);
			for (int i=0;i<incFiltersParam.size();i++) {
				String incFilterParam=incFiltersParam.get(i);
				for (int j=0;j<incFilters.size();j++) {
					String inclFilter=incFilters.get(j);
					if (incFilterParam.trim().equalsIgnoreCase(inclFilter.trim())) {
						// it's same so we can read columns data to get responsibility
						List<String[]> detailArrayList = sjt.query(
							"SELECT ic.name, dv.value_small, dv.value_large "
						     +" FROM datarow dr, datavalue dv, inventory_column ic"
							+" WHERE dv.column_id = ic.ID"
						    +" AND dv.row_id = dr.ID"
							+" AND dr.ID = ?"
						, new DaoUtil.StringArrayRowMapper(3), rowID);
						String responsibility=null;
						String userName=null;
						String password=null;
						for (String[] detailArray:detailArrayList) {
							String columnName=detailArray[0];
							String columnValueSmall=detailArray[1];
							String columnValueLarge=detailArray[2];
							// A value is read from value_small, falling back to value_large when
							// the small value is null.
							String columnValue=columnValueSmall;
							if (columnValue==null) {
								columnValue=columnValueLarge;
							}
							if (moduleMappingTableUsernameColumnName.equals(columnName)) {
								userName=columnValue;
							} else if (moduleMappingTablePasswordColumnName.equals(columnName)) {
								password=columnValue;
							} else if (moduleMappingTableResponsibilityColumnName.equals(columnName)) {
								responsibility=columnValue;
							}
						}
						res.add(responsibility);
						res.add(userName);
						res.add(password);
						return res;
					}
				}
			}
		}
		return res;
	}
	
	/**
	 * Maps each language code to its MLS order for the given labels, reading the
	 * translation-language table whose name comes from the parameter service. No labels selects
	 * rows without a label. Only column sequences 0 and 1 are read, and ordering by row and column
	 * name places each row's code column just before its MLS order column.
	 */
	@Override
	public Map<String, String> getLanguages(String inclusiveFilter) {
		ParameterService.ParameterValueMap parameterValueMap = SpringUtil.getBean(ParameterService.class).getParameterValueMap();
		Map<String, String> res = new HashMap<String, String>();
		String sql =
				"SELECT   dr.ID AS row_id, ic.NAME, dv.VALUE_SMALL, dv.VALUE_LARGE "
				+"    FROM inventory i, inventory_column ic, datavalue dv, datarow dr "
				+"   WHERE i.ID = ic.inventory_id "
				+"     AND i.ID = dr.inventory_id "
				+"     AND ic.ID = dv.column_id "
				+"     AND dr.ID = dv.row_id "
				+"     AND ic.SEQUENCE IN (0, 1) "
				+"     AND i.NAME = ? "
				+"              AND (";
		List<String> inclusiveFil = SCUtil.getActions(inclusiveFilter);
		if (inclusiveFil.isEmpty()) {
			sql += " dr.inclusive_filter is null ";
		} else {
			for (int i=0;i<inclusiveFil.size();i++) {
				if ((i+1) == inclusiveFil.size()) {
					sql += " dr.inclusive_filter = ? ";
				} else {
					sql+=" dr.inclusive_filter = ? or ";
				}
			}
		}
		sql+=") order by row_id, ic.name" ;
		
		int startIndex=0;
		int currentIndex=0;
		
		// Numbering starts at 0, with the table name bound first and then each label.
		String annotatedSql = DaoUtil.replaceQuestionMarksWithColonPrefixedNumberedParameters(sql, startIndex);
		
		Map<String, Object> args = new HashMap<String,Object> ();
		currentIndex = DaoUtil.addNumberedParameter(args, currentIndex, parameterValueMap.get(ParameterService.Parameter.TABLE_TRANSLATION_LANGUAGE));
		
		if (!inclusiveFil.isEmpty()) {
			for (int i = 0; i < inclusiveFil.size(); i++) {
				String incl = inclusiveFil.get(i);
				currentIndex = DaoUtil.addNumberedParameter(args, currentIndex, incl);
			}
		}
		
		// each language is returned as two consecutive rows: the language code, then the MLS order
		List<Map<String, Object>> mapList = sjt.queryForList(annotatedSql, args);
		for (int i = 0; i < mapList.size(); i++) {
			Map<String, Object> map = mapList.get(i);
			int rowID = DaoUtil.getIntegerFromResultMap(map, "row_id");
			String columnName = (String) map.get("name");
			if (!columnName.equalsIgnoreCase(parameterValueMap.get(ParameterService.Parameter.TABLE_TRANSLATION_LANGUAGE$COLUMN_LANGUAGE_CODE))) {
				throw new Error("Expected to find columnName = " + parameterValueMap.get(ParameterService.Parameter.TABLE_TRANSLATION_LANGUAGE$COLUMN_LANGUAGE_CODE) + ", but instead found " + columnName);
			}
			String languageCode = DaoUtil.getDataValueFromResultMap(map);			
			// Takes the second row of the pair. A different row id or an unexpected column name
			// throws an Error, and a final row with no partner makes get(++i) throw
			// IndexOutOfBoundsException.
			map = mapList.get(++i);
			if (DaoUtil.getIntegerFromResultMap(map, "row_id") != rowID) {
				throw new Error("Expected to find two results with the same dataRowID = " + rowID + ", but second row had a different rowID = " + DaoUtil.getIntegerFromResultMap(map, "row_id"));
			}
			columnName = (String) map.get("name");
			if (!columnName.equalsIgnoreCase(parameterValueMap.get(ParameterService.Parameter.TABLE_TRANSLATION_LANGUAGE$COLUMN_MLS_ORDER))) {
				throw new Error("Expected to find columnName = " + parameterValueMap.get(ParameterService.Parameter.TABLE_TRANSLATION_LANGUAGE$COLUMN_MLS_ORDER) + ", but instead found " + columnName);
			}
			String mlsOrder = DaoUtil.getDataValueFromResultMap(map);
			res.put(languageCode, mlsOrder);						
		}
		return res;
	}
	
	
	/**
	 * Returns [datarow count, datavalue count] from a single query on dual.
	 */
	@Override
	public Integer[] getDataRowAndDataValueCounts() {
		return DaoUtil.getSingleReturnValueFromListOrNull(sjt.query("select (select count(*) from datarow) as row_count, (select count(*) from datavalue) as value_count from dual", new DaoUtil.IntegerArrayRowMapper(2)));
	}
	
	/**
	 * Counts the rows of the table whose label is one of labels, with the list bound into the IN
	 * clause.
	 */
	@Override
	public int getRecordCount(int tableId, List<String> labels) {
		String sql = "select count(*) res from datarow dr where dr.inventory_id = :tableId "
				 + " and inclusive_filter in (:labels) ";
		
		Map<String,Object> args = new HashMap<String,Object>();
		args.put("tableId", tableId);
		args.put("labels", labels);		
		return sjt.queryForInt(sql,args);
	}

	/**
	 * Marks deleted up to Config.getMassDeleteBatchRecordCount() rows of the label, optionally
	 * limited to a table, a navigation filter (-1 for none) and rows holding a value LIKE
	 * valueToMatchForDelete. Returns the number of rows marked.
	 */
	@Override
	public int massDeleteKB(String label, String valueToMatchForDelete, boolean isValueToMatchForDeleteComparedCaseInsensitive,
			Integer navigationMapperId, Integer inventoryId){
		String selectSql = "select dr.id from datarow dr where dr.inclusive_filter  = ?  ";
		List<Object> sqlStatementParameterValues = new ArrayList<Object>();
		sqlStatementParameterValues.add(label);
		if (null!=inventoryId){
			selectSql+= " and inventory_id = ? ";
			sqlStatementParameterValues.add(inventoryId);
		}
		if (null!=navigationMapperId){
			if (navigationMapperId.intValue()==-1) {
				selectSql+= " and NAVIGATION_FILTER is null ";				
			} else {
				selectSql+= " and navigation_filter = (select name from navigation where id = ?) ";
				sqlStatementParameterValues.add(navigationMapperId);
			}
		}
		if (valueToMatchForDelete!=null && !valueToMatchForDelete.equals("")) {
			// With a value filter the row ids come from datavalue instead, one per matching value,
			// so a row with two matching values is listed twice and counts twice toward the limit
			// below.
			selectSql = " select row_id from datavalue dv where row_id in (" + selectSql + ") and "+DaoUtil.getValueLikeSqlClauseForDataValueTable("dv", isValueToMatchForDeleteComparedCaseInsensitive, valueToMatchForDelete, sqlStatementParameterValues);			
		}
		
		// The ROWNUM limit attaches to whichever select is outermost at this point.
		selectSql+= " and rownum<="+Config.getMassDeleteBatchRecordCount();
		// The user id is an Integer inlined into the SQL. Only the label, the ids and the LIKE
		// values are bound.
		String updateSql = "UPDATE datarow SET IS_DELETED = 'Y', last_updated_on=sysdate"+ 
		                   ", last_updated_by="+CurrentProjectContextHolder.getUserId()
		                   +" where id IN ( "+selectSql+ " ) ";
		int startIndex = 0;
		String annotatedSql = DaoUtil.replaceQuestionMarksWithColonPrefixedNumberedParameters(updateSql, startIndex);
		Map<String,Object> args = DaoUtil.convertToNumberedParameterMap(sqlStatementParameterValues, startIndex, false);
		return sjt.update(annotatedSql, args);
	}

	// Runs the comparison query through the row mapper, flushes the last chunk and returns the valid record count.
	private int processComparisonReportDataRowsPerChunk(ReportGenerationEngine engine, TableNode tableNode,
			Map<String, DataColumn> inventoryColumnNameToDataColumnsMap, List<DataColumn> dataColumnsToCompare,
			List<DataColumn> dataColumnsToDisplay, String sql, List<Object> sqlParameterValues) {
		int tableId = tableNode.getTableId().intValue();
		Inventory inventory = inventoryDao.getInventoryByID(tableId);
		int index = 1;
		String sqlQuery = DaoUtil.replaceQuestionMarksWithColonPrefixedNumberedParameters(sql.toString(), index);
		Map<String,Object> args = DaoUtil.convertToNumberedParameterMap(sqlParameterValues, index, false);
		ComparisonReportDataRowMapper mapper = new ComparisonReportDataRowMapper(engine, tableNode,
				dataColumnsToCompare, dataColumnsToDisplay, inventoryColumnNameToDataColumnsMap, inventory);
		sjt.query(sqlQuery, mapper, args);
		mapper.processDataRowsPerChunk(true);
		return mapper.getValidRecordCount();
	}

	
			
	/**
	 * Streams a table's rows for the given labels and columns through BR100ReportDataRowMapper and
	 * stores the valid-record count on the table node. Rows can be limited to one script's file
	 * name as navigation filter, or rows with the names of several scripts can be left out.
	 */
	public int processBR100ReportDataRowsPerChunk(ReportGenerationEngine engine, TableNode tableNode, Map<String, DataColumn> inventoryColumnNameToDataColumnsMap, List<String> inclusiveFilters, List<DataColumn> onlyRetrieveTheseDataColumns, Script scenarioScriptToRestrictTo, List<Script> scenarioScriptsToRestrictFrom) {
		int tableId = tableNode.getTableId();
		Inventory inventory = inventoryDao.getInventoryByID(tableId);

		String orderByClause = " ORDER BY inclusive_filter asc,row_sequence,column_sequence";
		
		String navigationMapperRestrictionClause = "";
		List<List<String>> subLists = null;
		// The navigation restriction is prefixed to the ORDER BY clause so that it lands after the
		// label conditions. Its values must therefore be appended to sqlParameterValues after the
		// builder has added its own.
		if (null != scenarioScriptToRestrictTo) {
			navigationMapperRestrictionClause += " and dr.navigation_filter = ? ";
		} else if (null != scenarioScriptsToRestrictFrom) {
			Assert.isTrue(scenarioScriptsToRestrictFrom.size() > 0, "Non-null scenarioScriptsToRestrictFrom must have non-zero size.");
			// The excluded names are split into IN-list sized lists, with one 'not in (?)' per
			// list, each bound as a list. Rows with no navigation filter are kept.
			subLists = SCUtil.splitList(IdAndNameUtils.getNames(scenarioScriptsToRestrictFrom), DaoUtil.MAX_IN_CLAUSE_SIZE);
			for (int i = 0; i < subLists.size(); i++) {
				navigationMapperRestrictionClause += " and (dr.navigation_filter not in (?) or dr.navigation_filter is null) ";
			}
		}
		orderByClause = navigationMapperRestrictionClause + orderByClause;
		
		List<Object> sqlParameterValues = new ArrayList<Object>();		
		String sql = getPreparedStatementToRetrieveDataRows(tableId, inclusiveFilters, null, onlyRetrieveTheseDataColumns, null, sqlParameterValues, orderByClause);
		
		if (null != scenarioScriptToRestrictTo) {
			sqlParameterValues.add(scenarioScriptToRestrictTo.getFileName()); 
		} else if (null != scenarioScriptsToRestrictFrom) {
			for (List<String> filenamesToRestrictFrom : subLists) {
				sqlParameterValues.add(filenamesToRestrictFrom);				
			}
		}
		int index = 1;
		sql = DaoUtil.replaceQuestionMarksWithColonPrefixedNumberedParameters(sql, index);
		
		Map<String, Object> args = DaoUtil.convertToNumberedParameterMap(sqlParameterValues, index, true);
				
		BR100ReportDataRowMapper mapper = new BR100ReportDataRowMapper(engine, tableNode, inventoryColumnNameToDataColumnsMap, inventory);
		sjt.query(sql, mapper, args);		
		// Processes the rows the mapper still holds after the last result row.
		mapper.processDataRowsPerChunk(true);
		tableNode.setTotalRecordsLoadedCount(mapper.getValidRecordCount());
						
		return mapper.getValidRecordCount();
	}

	/**
	 * Finds the source-label rows that have no matching target-label row and, optionally, the
	 * reverse. It inserts them into the job's pivot table under labels prefixed with LABEL_PREFIX,
	 * then streams those result rows, ordered by primary key, to the comparison mapper. Returns
	 * the mapper's valid record count.
	 */
	public int processComparisonReportDataRowsWithoutIntersection(ReportGenerationEngine engine, Map<String, DataColumn> inventoryColumnNameToDataColumnsMap, Integer jobId, TableNode tableNode, List<String> sourceLabels, List<String> targetLabels, List<DataColumn> dataColumnsToCompare, List<DataColumn> dataColumnsToDisplay, boolean isDataFromSecondListIncluded, boolean isCaseInsensitiveComparison, boolean ifTableAlias1ColumnIsNullReturnEqualityMatch, boolean shouldIgnoreTargetRecordsIfNoSourceRecords) {
		//assert dataColumnsToCompare is subset of dataColumnsToDisplay
		Assert.isTrue(CollectionUtils.isSubCollection(dataColumnsToCompare, dataColumnsToDisplay));
		
		ReportUtils.writeToLogFile(jobId, ReportUtils.getReportingStatusPrefixMessage(tableNode) + " Computing rows count comparison...");
		// The counts use tableNode.getId() and are only written to the log.
		int sourceDataRowCount = getRecordCount(tableNode.getId(), sourceLabels);
		int targetDataRowCount = getRecordCount(tableNode.getId(), targetLabels);
		ReportUtils.writeToLogFile(jobId, ReportUtils.getReportingStatusPrefixMessage(tableNode) + " Comparing "+sourceDataRowCount+" rows for the source filters"+" to "+targetDataRowCount+" rows in the target filters...");

		final String LABEL_PREFIX = "RES-PIVOT-PREFIX-";
		int processedCount = generateNewLabelInPivotFromComparisonReport(jobId, dataColumnsToDisplay, dataColumnsToCompare, tableNode.getTableId(), sourceLabels,
												targetLabels, LABEL_PREFIX, true, isCaseInsensitiveComparison, ifTableAlias1ColumnIsNullReturnEqualityMatch, false);
				
		// When no source row lacked a match, the reverse pass can be skipped.
		if(shouldIgnoreTargetRecordsIfNoSourceRecords){
			isDataFromSecondListIncluded = isDataFromSecondListIncluded && (processedCount > 0);
		}
		
		if (isDataFromSecondListIncluded) {
			ReportUtils.writeToLogFile(jobId, ReportUtils.getReportingStatusPrefixMessage(tableNode) + " Comparing "+targetDataRowCount+" rows for the target filters"+" to "+sourceDataRowCount+" rows in the source filters...");
			// Here the targets play the source role, and the last argument moves the null-column
			// test to the other side accordingly.
			generateNewLabelInPivotFromComparisonReport(jobId, dataColumnsToDisplay, dataColumnsToCompare, tableNode.getTableId(), targetLabels, sourceLabels, LABEL_PREFIX, true, isCaseInsensitiveComparison, ifTableAlias1ColumnIsNullReturnEqualityMatch, true); 
		}
		
		// Builds the pk expression by joining, with SEPARATOR, each primary key column's small
		// value or the first part of its large value. With no key columns it is the constant 1, so
		// all rows share one pk.
		StringBuffer pkBuffer = new StringBuffer();
		final String SEPARATOR = "||'##%!%##'||";
		String colSmall;
		String colLarge;
		for (DataColumn dataColumn : dataColumnsToDisplay) {
			if (dataColumn.isComponentOfPrimaryKey()) {
				colSmall = DirectConnectDao.generateColumnNameForDataPivotView(dataColumn.getId(), "VALUE_SMALL");
				colLarge = DirectConnectDao.generateColumnNameForDataPivotView(dataColumn.getId(), "VALUE_LARGE");
				pkBuffer
				.append("nvl(").append(colSmall).append(", dbms_lob.substr(").append(colLarge).append(", ").append(DaoUtil.MAXIMUM_LENGTH_SUBSTRING_CLOB).append(", 1))").append(SEPARATOR);
			}
		}
		if (pkBuffer.length() > 0) {
			// Drops the trailing separator.
			pkBuffer.setLength(pkBuffer.length() - SEPARATOR.length());
		} else {
			pkBuffer.append("1");
		}
						
		//order by pk, label_is_source_not_target desc: source-labelled rows sort ahead of target-labelled rows with the same pk
		List<Object> sqlParameterValuesSourceToTarget = new ArrayList<Object>();		
		StringBuffer finalSQL = new StringBuffer(1024);
		finalSQL.append("select /*+parallel(" + Config.getOracleDegreeOfParallelism() + ") */ ");
		
		// substr(inclusive_filter, 18) removes the 17-character prefix and restores the original
		// label; the position is bound as LABEL_PREFIX.length() + 1.
		finalSQL.append("row_id, sequence, navigation_filter, substr(inclusive_filter,?) as inclusive_filter, ");
		sqlParameterValuesSourceToTarget.add(LABEL_PREFIX.length() + 1);
		
		for (DataColumn dataColumn : dataColumnsToDisplay) { 
			colSmall = DirectConnectDao.generateColumnNameForDataPivotView(dataColumn.getId(), "VALUE_SMALL");
			colLarge = DirectConnectDao.generateColumnNameForDataPivotView(dataColumn.getId(), "VALUE_LARGE");
			finalSQL.append(colSmall).append(",").append(colLarge).append(",");
		}
		finalSQL.append(pkBuffer).append(" pk ");
		// label_is_source_not_target is 'Y' when the restored label is one of sourceLabels.
		finalSQL.append(", (select decode(count(*), 0, 'N', 'Y') from dual where substr(inclusive_filter,?) in (?)) as label_is_source_not_target ");
		sqlParameterValuesSourceToTarget.add(LABEL_PREFIX.length()+1);
		sqlParameterValuesSourceToTarget.add(sourceLabels);
		
		// Only the rows inserted above carry the prefix, so this LIKE keeps just the comparison
		// results.
		finalSQL.append(" from ").append(DirectConnectDao.generateDataPivotTableName(jobId, tableNode.getId())).append(" dra ").append(" where inclusive_filter LIKE ? ");
		sqlParameterValuesSourceToTarget.add(LABEL_PREFIX+"%");
		finalSQL.append(" order by pk, label_is_source_not_target desc, inclusive_filter, sequence ");
		
		processedCount = processComparisonReportDataRowsPerChunk(engine, tableNode, inventoryColumnNameToDataColumnsMap, dataColumnsToCompare, dataColumnsToDisplay, finalSQL.toString(), sqlParameterValuesSourceToTarget);
		
		return processedCount;
	}

	/**
	 * Copies the pivot table's rows for one label into datarow, reusing row_id as both id and
	 * sequence. It then copies each given column's non-null small or large value into datavalue,
	 * with ids from datavalue_id. Returns the number of datarow rows inserted.
	 */
	public int copyRowsFromPivotTableToRealTables(Integer jobId, Collection<DataColumn> dataColumns, Integer tableId, String label) {
		StringBuffer sql = 
			new StringBuffer()
			.append(" insert into datarow (id, inventory_id, sequence, inclusive_filter, navigation_filter, ")
			.append(" last_updated_by, last_updated_on ) ")
			.append(" ( select row_id, ?, row_id, inclusive_filter, navigation_filter, ?, sysdate from ")
			.append(DirectConnectDao.generateDataPivotTableName(jobId, tableId.intValue()))
			.append(" where inclusive_filter = ? ) ");
			
		// Bind order matches the select list: table id, user id, then label.
		int toReturn = this.sjt.update(sql.toString(), tableId, CurrentProjectContextHolder.getUserId(), label); 
		
		String colSmall;
		String colLarge;
		for (DataColumn dataColumn : dataColumns) {
			colSmall = DirectConnectDao.generateColumnNameForDataPivotView(dataColumn.getId(), "VALUE_SMALL");
			colLarge = DirectConnectDao.generateColumnNameForDataPivotView(dataColumn.getId(), "VALUE_LARGE");
			// The same buffer is cleared and reused for each column's insert.
			sql.setLength(0);
			sql
			.append(" insert into datavalue (id, column_id, row_id, value_small, value_large ) ")
			.append(" ( select datavalue_id.nextval, ?, row_id, ").append(colSmall).append(",").append(colLarge)
			.append(" from ").append(DirectConnectDao.generateDataPivotTableName(jobId, tableId.intValue()))
			.append(" where inclusive_filter = ? and (").append(colSmall).append(" is not null or ").append(colLarge).append(" is not null ) ")
			.append(") ");
			this.sjt.update(sql.toString(), Integer.valueOf(dataColumn.getId()), label);
		} 
		
		return toReturn;
	}
		
	/**
	 * Inserts into the job's pivot table a copy of every source-label row that has no match in the
	 * target labels, as decided by getSQLQueryStringForComparisonReport. Copies get new ids from
	 * datarow_id.nextval, reused as sequence through currval. Their label is either
	 * newLabelForResultRows prefixed to the old label or newLabelForResultRows alone. Returns the
	 * number of rows inserted.
	 */
	public int generateNewLabelInPivotFromComparisonReport(Integer jobId,
			Collection<DataColumn> allDataColumns,
			Collection<DataColumn> dataColumnsForComparison, Integer inventoryId,
			List<String> sourceLabels, List<String> targetLabels,
			String newLabelForResultRows, boolean newLabelIsPrefixNotFull, 
			boolean isCaseInsensitiveComparison, boolean ifTableAlias1ColumnIsNullReturnEqualityMatch, 
			boolean ifSourceTableColumnIsNullReturnEqualityMatch_swapSourceAndTarget) {
		StringBuffer sql = new StringBuffer(1024);
		List<Object> sqlParameterValues = new ArrayList<Object>();
		sql
		.append("insert into ")
		.append(DirectConnectDao.generateDataPivotTableName(jobId, inventoryId.intValue())).append(" ( ");
		String colSmall;
		String colLarge;
		for (DataColumn dataColumn : allDataColumns) {
			colSmall = DirectConnectDao.generateColumnNameForDataPivotView(dataColumn.getId(), "VALUE_SMALL");
			colLarge = DirectConnectDao.generateColumnNameForDataPivotView(dataColumn.getId(), "VALUE_LARGE");
			sql.append(colSmall).append(",").append(colLarge).append(",");
		}
		sql
		.append(" ROW_ID,sequence,NAVIGATION_FILTER, INCLUSIVE_FILTER) ")
		.append(" select ");
		for (DataColumn dataColumn : allDataColumns) {
			colSmall = DirectConnectDao.generateColumnNameForDataPivotView(dataColumn.getId(), "VALUE_SMALL");
			colLarge = DirectConnectDao.generateColumnNameForDataPivotView(dataColumn.getId(), "VALUE_LARGE");
			sql.append(colSmall).append(",").append(colLarge).append(",");
		}
		sql
		.append(" datarow_id.nextval,datarow_id.currval,NAVIGATION_FILTER, ")
		;
		if (newLabelIsPrefixNotFull) {
			sql
			.append(" ?||inclusive_filter ");
		} else {
			sql
			.append(" ? ");
		}
		// The label value is bound first because its placeholder comes before those of the
		// subquery.
		sqlParameterValues.add(newLabelForResultRows);
		sql
		.append(" from ( ")
		.append(getSQLQueryStringForComparisonReport(jobId, dataColumnsForComparison, inventoryId, sourceLabels, targetLabels, sqlParameterValues, 
											isCaseInsensitiveComparison, ifTableAlias1ColumnIsNullReturnEqualityMatch, ifSourceTableColumnIsNullReturnEqualityMatch_swapSourceAndTarget))
		.append(" ) ");
		
		int index = 1;
		String sqlQuery = DaoUtil.replaceQuestionMarksWithColonPrefixedNumberedParameters(sql.toString(), index);				
		Map<String, Object> args = DaoUtil.convertToNumberedParameterMap(sqlParameterValues, index, false);
		int toReturn = sjt.update(sqlQuery, args);
		
		return toReturn;
	}
	
	/**
	 * Selects the pivot rows dra in the source labels for which no pivot row drb in the target
	 * labels matches on every compared column. Bind order is the source labels, then the target
	 * labels.
	 */
	private String getSQLQueryStringForComparisonReport(Integer jobId, Collection<DataColumn> dataColumns, 
			Integer tableId, List<String> sourceFilters, List<String> targetFilters, List<Object> sqlParameterValues,
			boolean isCaseInsensitiveComparison, boolean ifTableAlias1ColumnIsNullReturnEqualityMatch, 
			boolean ifSourceTableColumnIsNullReturnEqualityMatch_swapSourceAndTarget ) {
		StringBuffer result = new StringBuffer();
		
		result
		.append("select /*+parallel(" + Config.getOracleDegreeOfParallelism() + ") */ * from ")
		.append(DirectConnectDao.generateDataPivotTableName(jobId, tableId.intValue())).append(" dra ");
		result.append(" where ");
		result.append(DaoUtil.getLabelsWhereClause(sourceFilters, sqlParameterValues, null));
		result.append(" and ( select count(*) from ");
		result.append(DirectConnectDao.generateDataPivotTableName(jobId, tableId.intValue())).append(" drb ");
		result.append(" where ");
		result.append(DaoUtil.getLabelsWhereClause(targetFilters, sqlParameterValues, null));
		result.append(" and ");
		result.append(getColumnIdsForDataPivotWhereClause(dataColumns, "dra", "drb", isCaseInsensitiveComparison,
															ifTableAlias1ColumnIsNullReturnEqualityMatch,
														ifSourceTableColumnIsNullReturnEqualityMatch_swapSourceAndTarget));
		result.append(" ) =0 order by inclusive_filter, sequence");
		
		return result.toString();
	}

	/**
	 * Builds the match test, one parenthesised group per column, joined by AND. A column matches
	 * when the small values are equal (upper-cased if case-insensitive), when neither side holds
	 * any value, or when both hold large values that dbms_lob.COMPARE finds equal. SQL equality is
	 * never true for nulls, hence the explicit all-null group. With the null flag, a source column
	 * with no value matches anything, and the swap flag moves that test to tableAlias2.
	 */
	private StringBuffer getColumnIdsForDataPivotWhereClause(
			Collection<DataColumn> dataColumns, String tableAlias1,
			String tableAlias2, boolean isCaseInsensitiveComparison,
			boolean ifSourceTableColumnIsNullReturnEqualityMatch,
			boolean ifSourceTableColumnIsNullReturnEqualityMatch_swapSourceAndTarget) {
		
		// The aliases get a trailing dot so column names can be appended straight after them.
		if (!tableAlias1.endsWith(".")) {
			tableAlias1 = tableAlias1+".";
		}
		if (!tableAlias2.endsWith(".")) {
			tableAlias2 = tableAlias2+".";
		}
		String sourceTableAlias = tableAlias1;
		if (ifSourceTableColumnIsNullReturnEqualityMatch_swapSourceAndTarget) {
			sourceTableAlias = tableAlias2;
		}
			
		String columnFunctionPrefix = "";
		String columnFunctionSuffix = "";
		if (isCaseInsensitiveComparison) {
			columnFunctionPrefix += "upper(";
			columnFunctionSuffix += ")";
		}
		final String AND = " and ";

		StringBuffer result = new StringBuffer(1024);
		String colSmall;
		String colLarge;
		for (DataColumn dataColumn : dataColumns) {
			colSmall = DirectConnectDao.generateColumnNameForDataPivotView(dataColumn.getId(), "VALUE_SMALL");
			colLarge = DirectConnectDao.generateColumnNameForDataPivotView(dataColumn.getId(), "VALUE_LARGE");
			
			// Example for one case-insensitive column with small column S and large column L: (
			// upper(drb.S) = upper(dra.S) or ( drb.S is null and dra.S is null and drb.L is null
			// and dra.L is null ) or ( drb.L is not null and dra.L is not null and
			// dbms_lob.COMPARE( upper(dra.L) , upper(drb.L))=0 ) ).
			result.append("( ");
			if (ifSourceTableColumnIsNullReturnEqualityMatch) {
				result.append(" ( ").append(sourceTableAlias).append(colSmall).append(" is null and ").append(sourceTableAlias).append(colLarge).append(" is null ) ").append(" or ");
			}
			// equal small values, or all values null, or equal large values
			result.append(columnFunctionPrefix).append(tableAlias2).append(colSmall).append(columnFunctionSuffix)
			.append(" = ")
			.append(columnFunctionPrefix).append(tableAlias1).append(colSmall).append(columnFunctionSuffix);
			
			result.append(" or ( ");
			result.append(tableAlias2).append(colSmall).append(" is null and ");
			result.append(tableAlias1).append(colSmall).append(" is null and ");
			result.append(tableAlias2).append(colLarge).append(" is null and ");
			result.append(tableAlias1).append(colLarge).append(" is null ");
			result.append(" ) ");
			
			result.append(" or ( ");
			result.append(tableAlias2).append(colLarge).append(" is not null and ");
			result.append(tableAlias1).append(colLarge).append(" is not null and ");
			result.append("dbms_lob.COMPARE( ").append(columnFunctionPrefix).append(tableAlias1).append(colLarge).append(columnFunctionSuffix).append(" , ")
				.append(columnFunctionPrefix).append(tableAlias2).append(colLarge).append(columnFunctionSuffix).append(")=0");
			result.append(" ) ");
			
			result.append(") ");
			result.append(AND); 		

		}
		// Drops the trailing ' and '.
		if (result.length() > 0) {
			result.setLength(result.length()-AND.length());
		}
		
		return result;
	}
	
	/**
	 * Counts the rows per label and returns the counts in a TreeMap sorted by label.
	 */
	public SortedMap<String, Integer> getLabelToRecordCountMap() {						
		List<Map<String,Object>> tempList = sjt.queryForList(
				new StringBuilder()
				.append(" select /*+parallel(").append(Config.getOracleDegreeOfParallelism()).append(") */")
				.append(" INCLUSIVE_FILTER, RECORD_COUNT from ( ")
				.append(" SELECT  INCLUSIVE_FILTER, COUNT (*) as RECORD_COUNT from ").append("DATAROW").append(" DR ")
				.append(" group by INCLUSIVE_FILTER ")
				.append(" ) order by INCLUSIVE_FILTER ")
				.toString());		
		SortedMap<String, Integer> toReturn = new TreeMap<String, Integer>();
		for (Map<String,Object> map : tempList) {
			toReturn.put((String)map.get("INCLUSIVE_FILTER"), DaoUtil.getIntegerFromResultMap(map, "RECORD_COUNT"));
		}			
		return toReturn;
	}
	
	/**
	 * Passes no empty-column map, so values are written straight away through
	 * addBatchesToPreparedStatements.
	 */
	public int updateData(Integer[] columnSequenceToIDMap, Map<Integer, Map<Integer, String>> rowIdToSequenceValueMap, int maxPosition) {
		return updateData(columnSequenceToIDMap, rowIdToSequenceValueMap, maxPosition, null);
	}

	/**
	 * Applies edited rows, given as row id -> column sequence -> value. Sequences 0 to maxPosition
	 * are data columns, and the label and navigation filter sit at fixed offsets past maxPosition
	 * given by DataEntryManager. Each row's label and navigation filter are rewritten through a
	 * batch. Values are written at once when no map is given, or queued for insert, update and
	 * delete batches when it is. Returns the number of rows passed in.
	 */
	@Override
	public int updateData(Integer[] columnSequenceToIDMap, Map<Integer, Map<Integer, String>> rowIdToSequenceValueMap,
		int maxPosition, Map<Integer, Map<Integer, Boolean>> emptyDataColumnSequencesMap) {
		String sqlUpdateRow = "UPDATE datarow SET inclusive_filter = ?, " 
				+ "       navigation_filter = ?, last_updated_on = sysdate, "
				+ "       last_updated_by = ? WHERE id = ?";
		String sqlUpdateValue = "UPDATE datavalue SET value_small = ?, value_large = ? WHERE row_id = ? AND column_id= ?";
		String sqlDeleteValue = "DELETE FROM datavalue WHERE row_id = ? AND column_id= ?";
		String sqlInsertValue = "INSERT INTO datavalue(id, column_id, row_id, value_small, value_large) "
			+ "    VALUES (datavalue_id.NEXTVAL,?,?,?,?)";
		List<Object[]> sqlUpdateRowParameters = new ArrayList<Object[]>();
		List<Object[]> sqlUpdateValueParameters = new ArrayList<Object[]>();
		List<Object[]> sqlDeleteValueParameters = new ArrayList<Object[]>();
		List<Object[]> sqlInsertValueParameters = new ArrayList<Object[]>();

		for (int rowId : rowIdToSequenceValueMap.keySet()) {
			Map<Integer, String> sequenceToValueMap = rowIdToSequenceValueMap.get(rowId);
			// Update column #1 == inclusive_filter
			String inclusiveValue = sequenceToValueMap.get(maxPosition + DataEntryManager.RELATIVE_DATA_INDEX_COLUMN_NAME_INCLUSIVE_FILTER);
			// A missing or empty label is rejected before SCUtil.validateLabel checks its form.
			if (inclusiveValue == null || inclusiveValue.isEmpty()) {
				throw new Error("Label may not be empty");
			}
			SCUtil.validateLabel(inclusiveValue);
			// Update column #2 == navigation_filter
			String navValue = sequenceToValueMap.get(maxPosition + DataEntryManager.RELATIVE_DATA_INDEX_COLUMN_NAME_NAVIGATION_FILTER);
			if (navValue != null && navValue.equals("N/A")) {
				navValue = null;
			}
			sqlUpdateRowParameters.add(new Object[] { inclusiveValue, navValue,
				CurrentProjectContextHolder.getUserId(), rowId });

			// value columns
			boolean rowIsEmpty = true; // no data values in row
			boolean hasAtLeastOneDataColumn = false;
			for (Map.Entry<Integer, String> entry : sequenceToValueMap.entrySet()) {
				int sequence = entry.getKey();
				// Keys outside 0 to maxPosition are metadata, such as the label and navigation
				// entries read above.
				if (sequence > maxPosition || sequence < 0) {
					continue; // Skip meta-columns
				}
				hasAtLeastOneDataColumn = true;
				String value = entry.getValue();
				value = StringUtils.trimTrailingWhitespace(value);
				boolean isValueInserted = false;
				if (emptyDataColumnSequencesMap == null) {
					isValueInserted = addBatchesToPreparedStatements(rowId, sequence, columnSequenceToIDMap,
						sqlUpdateValue, sqlInsertValue, sqlUpdateValueParameters,
						sqlDeleteValueParameters, value);
				} else {
					isValueInserted = addBatchesToPreparedStatementsNoUpdate(rowId, sequence, columnSequenceToIDMap,
						emptyDataColumnSequencesMap, sqlUpdateValueParameters, sqlDeleteValueParameters,
						sqlInsertValueParameters, value);
				}
				if (isValueInserted) {
					rowIsEmpty = false;
				}
			}
			// Rejects a row whose data columns are all empty. In the map-driven mode the helper
			// returns true for every column, so only the no-map mode can trigger this.
			if (rowIsEmpty && hasAtLeastOneDataColumn) {
				throw new Error("Invalid Row:  Rows must have one or more non-empty data values");
			}
		}
		// The batches run only after every row has been checked, so a rejected row leaves them
		// unexecuted. In the no-map mode, values of earlier rows have already been written by
		// then.
		sjt.batchUpdate(sqlUpdateRow, sqlUpdateRowParameters);
		sjt.batchUpdate(sqlDeleteValue, sqlDeleteValueParameters);
		// When not all value columns exist in all rows, updating empty value columns is done by insertion
		if (emptyDataColumnSequencesMap != null) {
			// Only the map-driven mode queues updates, since the other mode has already executed
			// them.
			sjt.batchUpdate(sqlUpdateValue, sqlUpdateValueParameters);
		}
		sjt.batchUpdate(sqlInsertValue, sqlInsertValueParameters);
		return rowIdToSequenceValueMap.size();
	}

	/*
	 * Updates a non-empty value directly (inserting it when no row was updated); empty values are queued for
	 * deletion.
	 */
	private boolean addBatchesToPreparedStatements(int rowID, int sequence, Integer[] columnSequenceToIDMap,
		String sqlUpdateValue, String sqlInsertValue,
		List<Object[]> sqlUpdateValueParameters, List<Object[]> sqlDeleteValueParameters, String value) {
		String valueSmall = value;
		String valueLarge = null;
		if ((value != null) && DaoUtil.isValueDataLarge(value)) {
			valueSmall = null;
			valueLarge = value;
		}
		boolean isValueInserted = false;
		int index = 0;
		List<Object[]> valueParameters = sqlDeleteValueParameters;
		Object[] parameters = new Object[4];
		// An empty value is only deleted, which needs just the row id and column id.
		if (value == null || value.isEmpty()) {
			parameters = new Object[2];
		} else {
			isValueInserted = true;
			valueParameters = sqlUpdateValueParameters;
			parameters[index++] = valueSmall;
			parameters[index++] = valueLarge;
		}
		parameters[index++] = rowID;
		parameters[index++] = columnSequenceToIDMap[sequence];
		if (valueParameters == sqlUpdateValueParameters) {
			int updateCount = sjt.update(sqlUpdateValue, valueSmall, valueLarge, rowID,
				columnSequenceToIDMap[sequence]);
			// No stored value existed for this row and column, so the value is inserted instead.
			if (0 == updateCount) {
				sjt.update(sqlInsertValue, columnSequenceToIDMap[sequence], rowID, valueSmall, valueLarge);
			}
		} else {
			valueParameters.add(parameters);
		}
		return isValueInserted;
	}

	/*
	 * Like addBatchesToPreparedStatements, but only queues parameters: non-empty values whose column is marked
	 * in emptyDataColumnSequencesMap for the row are queued for insertion, other non-empty values for update,
	 * and empty values for deletion.
	 */
	private static boolean addBatchesToPreparedStatementsNoUpdate(int rowID, int sequence,
		Integer[] columnSequenceToIDMap, Map<Integer, Map<Integer, Boolean>> emptyDataColumnSequencesMap,
		List<Object[]> sqlUpdateValueParameters, List<Object[]> sqlDeleteValueParameters,
		List<Object[]> sqlInsertValueParameters,
		String value) {
		int index = 0;
		boolean isInsertValue = false;
		if ((value != null) && !value.isEmpty()) {
			String valueSmall = value;
			String valueLarge = null;
			if (DaoUtil.isValueDataLarge(value)) {
				valueSmall = null;
				valueLarge = value;
			}
			Map<Integer, Boolean> emptyDataColumnSequences = emptyDataColumnSequencesMap.get(rowID);
			if (emptyDataColumnSequences != null) {
				Boolean isEmptyValue = emptyDataColumnSequences.get(sequence);
				// The mere presence of an entry marks the column as having no stored value for
				// this row; the Boolean itself is not read.
				if (isEmptyValue != null) {
					isInsertValue = true;
					sqlInsertValueParameters
						.add(new Object[] { columnSequenceToIDMap[sequence], rowID, valueSmall, valueLarge });
					return true;
				}
			}

			if (!isInsertValue) {
				Object[] parameters = new Object[4];
				parameters[index++] = valueSmall;
				parameters[index++] = valueLarge;
				parameters[index++] = rowID;
				parameters[index++] = columnSequenceToIDMap[sequence];
				sqlUpdateValueParameters.add(parameters);
				return true;
			}
		}

		// Reached only for empty values, which are queued for deletion. The method returns true on
		// every path.
		if (!isInsertValue) {
			Object[] parameters = new Object[2];
			parameters[index++] = rowID;
			parameters[index++] = columnSequenceToIDMap[sequence];
			sqlDeleteValueParameters.add(parameters);
		}

		return true;
	}

	/**
	 * Returns the sorted distinct values of one column of a table that match columnToQueryCriteria
	 * case-insensitively. Rows can be further restricted to those whose other given columns match
	 * their criteria. Values are read from the data_rows_values view.
	 */
	@Override
	public List<String> getDistinctValues(int tableId, DataColumn columnToQuery, String columnToQueryCriteria,
		Map<DataColumn, String> additionalColumnsWithCriteriasMap, int rowNum) {
		StringBuffer sqlInner = new StringBuffer();
		StringBuffer sql = new StringBuffer();

		List<Object> sqlParameterValues = new ArrayList<Object>();

		sqlInner.append("SELECT VALUE_small, value_large FROM data_rows_values where ");
		sqlInner.append(" column_id=? "); // Selecting value where inventory table and column id match the parameters
		sqlInner.append(" AND inventory_id =? ");
		sqlParameterValues.add(String.valueOf(columnToQuery.getId()));
		sqlParameterValues.add(String.valueOf(tableId));

		sqlInner.append(" AND ");
		// The empty alias refers to the view's columns directly, and the helper appends the
		// criteria values to the list after the column and table ids.
		sqlInner.append(DaoUtil.getValueLikeSqlClauseForDataValueTable("", true, columnToQueryCriteria, sqlParameterValues));

		// A user can specify some filters on other columns than the prompt one, and we want the context-specific distinct values
		// of this prompt
		if (additionalColumnsWithCriteriasMap != null) {
			for (DataColumn dataColumn : additionalColumnsWithCriteriasMap.keySet()) {
				String criteria = additionalColumnsWithCriteriasMap.get(dataColumn);
				sqlInner.append(" AND row_id in (select distinct row_id from data_rows_values  ")
					.append(" where column_id=? ").append(" AND inventory_id =? ");
				sqlParameterValues.add(String.valueOf(dataColumn.getId()));
				sqlParameterValues.add(String.valueOf(tableId));

				sqlInner.append(" AND ");
				sqlInner.append(DaoUtil.getValueLikeSqlClauseForDataValueTable("", true, criteria, sqlParameterValues));
				sqlInner.append(" ) ");
			}
		}

		// ROWNUM caps the rows read before duplicates are removed, so fewer than rowNum distinct
		// values can come back; ten rows that all hold A return just [A].
		if (rowNum >= 1) {
			sql.append(" SELECT * FROM ( ").append(sqlInner).append(" ) WHERE ROWNUM <= ").append(rowNum);
		} else {
			sql = sqlInner;
		}

		int index = 1;
		String strSql = DaoUtil.replaceQuestionMarksWithColonPrefixedNumberedParameters(sql.toString(), index);
		Map<String, Object> args = DaoUtil.convertToNumberedParameterMap(sqlParameterValues, 1, true);
		List<String> nonDistinctValues = sjt.query(strSql, new DaoUtil.DataValueStringRowMapper(), args);
		// The TreeSet removes duplicates and sorts by natural string order.
		SortedSet<String> sortedDistinctValueSet = new TreeSet<String>(nonDistinctValues);
		return new ArrayList<String>(sortedDistinctValueSet);
	}	
	
	/**
	 * Inserts the rows and their non-blank values in two batches. Row ids come from DATAROW_ID
	 * unless dataIncludesRowIds is set, and they are written back onto each DataRow; the id also
	 * becomes the row's SEQUENCE. Value ids always come from DATAVALUE_ID. An invalid row throws
	 * an Error before either batch runs, so nothing is inserted in that case.
	 */
	@Override
	public void insertData(int inventoryId, List<DataRow> rows, Integer[] columnSequenceToIDMap, boolean dataIncludesRowIds) {
		Assert.isTrue((rows != null) && (columnSequenceToIDMap != null));
		Set<String> proposedNavigationNames = DataRow.getNavigationMappers(rows);
		// Navigation mapper names that navigationDao does not know abort the whole insert.
		SortedSet<String> invalidNavigationNames = navigationDao.getInvalidNavigationNames(proposedNavigationNames);
		if (invalidNavigationNames.size() > 0) {
			throw new Error("Attempted to insert data with the following invalid navigation mappers: "
				+ invalidNavigationNames);
		}

		DaoUtil.SequenceWrapper rowSequence = null;
		DaoUtil.SequenceWrapper valueSequence = null;
		if (!dataIncludesRowIds) {
			rowSequence = new DaoUtil.SequenceWrapper(miscDao, "DATAROW_ID");
			rowSequence.init();
		}
		valueSequence = new DaoUtil.SequenceWrapper(miscDao, "DATAVALUE_ID");
		valueSequence.init();

		// These argument counts must match the column lists of the two INSERT statements below.
		int DATAROW_INSERT_ARG_COUNT = 16;
		List<Object[]> rowArgArrayList = new ArrayList<Object[]>();
		int DATAVALUE_INSERT_ARG_COUNT = 5;
		List<Object[]> valueArgArrayList = new ArrayList<Object[]>();

		// One timestamp is shared by every row of this call.
		Date lastUpdatedDate = new Date(System.currentTimeMillis());
		for (DataRow row : rows) {
			if ((null == row.getLabel()) || (row.getLabel().equals(""))) {
				throw new Error("Error:  Label may not be empty.");
			}

			Object[] rowArgs = new Object[DATAROW_INSERT_ARG_COUNT];
			if (!dataIncludesRowIds) {
				row.setId(rowSequence.getNextValue().intValue());
			}
			int index = 0;
			// The row id is written twice, once as ID and once as SEQUENCE.
			rowArgs[index++] = row.getId();
			rowArgs[index++] = inventoryId;
			rowArgs[index++] = row.getId();
			rowArgs[index++] = row.getLabel();
			rowArgs[index++] = row.getNavigationMapper();
			rowArgs[index++] = CurrentProjectContextHolder.getUserId();
			rowArgs[index++] = lastUpdatedDate;
			rowArgs[index++] = row.getReverseCreatedById();
			rowArgs[index++] = row.getReverseCreatedByDate();
			rowArgs[index++] = row.getReverseLastUpdatedById();
			rowArgs[index++] = row.getReverseLastUpdatedByDate();
			rowArgs[index++] = row.getReverseRowId();
			rowArgs[index++] = row.getReverseRowIdDescription();
			rowArgs[index++] = row.getReverseCreatedByName();
			rowArgs[index++] = row.getReverseLastUpdatedByName();
			rowArgs[index++] = row.getReverseSourceKey();
			rowArgArrayList.add(rowArgs);

			int emptyValueCount = 0;
			for (int j = 0; j < row.getValueCount(); j++) {
				String data = row.getValue(j);
				// Blank values are skipped and counted, and only non-blank values are checked
				// against the column count.
				if ((data == null) || (data.trim().length() == 0)) {
					emptyValueCount++;
					continue;
				}
				data = StringUtils.trimTrailingWhitespace(data);
				String dataSmall = data;
				String dataLarge = null;
				if (DaoUtil.isValueDataLarge(data)) {
					dataSmall = null;
					dataLarge = data;
				}
				int sequence = j;
				// Value j goes to column sequence j, and a value beyond the column map is an
				// Error.
				if (sequence >= columnSequenceToIDMap.length) {
					throw new Error("Invalid data row: Expected number of value columns is "
						+ columnSequenceToIDMap.length + ", but " + row.getValueCount() + " value columns is found.");
				}
				BigDecimal valueID = new BigDecimal(valueSequence.getNextValue());
				Object[] valueArgs = new Object[DATAVALUE_INSERT_ARG_COUNT];
				index = 0;
				valueArgs[index++] = valueID;
				valueArgs[index++] = columnSequenceToIDMap[sequence]; // column_id
				valueArgs[index++] = row.getId(); // row_id
				valueArgs[index++] = dataSmall;
				valueArgs[index++] = dataLarge;
				valueArgArrayList.add(valueArgs);
			} // end for j
			// A row holding only blank values, or no values at all, is rejected.
			if (row.getValueCount() == emptyValueCount) {
				throw new Error("Invalid data row: data rows must have one or more column values.");
			}
		}

		sjt.batchUpdate(
			"INSERT  /*+append*/INTO datarow                                                                       (ID, inventory_id, SEQUENCE, inclusive_filter,                                 NAVIGATION_FILTER, last_updated_by, last_updated_on,                          reverse_created_by_id, reverse_creation_date,                                 reverse_last_updated_by_id, reverse_last_update_date,                         reverse_rowid, reverse_description, reverse_created_by_name,                  reverse_last_updated_by_name, reverse_source_key)                 VALUES ( "
				+ DaoUtil.getDelimitedQuestionMarkList(DATAROW_INSERT_ARG_COUNT) + " ) ",
			rowArgArrayList);

		sjt.batchUpdate(
			"INSERT /*+append*/ INTO datavalue(id, column_id, row_id, value_small, value_large) " +
				" VALUES ( "
				+ DaoUtil.getDelimitedQuestionMarkList(DATAVALUE_INSERT_ARG_COUNT) + " ) ",
			valueArgArrayList);
	}

	/**
	 * Maps row count -> tables with that many rows in the given labels, with the largest count
	 * first and the tables within a count sorted by name.
	 */
	private SortedMap<Long, SortedSet<IdAndName>> getRowCountToInvMap(List<Integer> allTableIdsUnderMenuNode,
		List<String> filters) {
		SortedMap<Long, SortedSet<IdAndName>> toReturn = new TreeMap<Long, SortedSet<IdAndName>>(
			Collections.reverseOrder());

		// The label test sits in the ON clause of the right outer join, so tables with no rows in
		// those labels still appear, with COUNT(DR.ID) of 0.
		String sql = " select  I.id as INVENTORY_ID, I.name, COUNT (DR.ID) as ROWCOUNT  from DATAROW DR right outer join INVENTORY I "
			+ " on DR.INVENTORY_ID = I.id and DR.inclusive_filter in (:filters) "
			+ " where i.id in (:inventoryIds) "
			+ " GROUP BY i.name, i.id ";

		// Table ids are processed in IN-list sized chunks, and the counts of later chunks merge
		// into the same map.
		for (List<Integer> inventoryIds : SCUtil.splitList(allTableIdsUnderMenuNode, DaoUtil.MAX_IN_CLAUSE_SIZE)) {
			Map<String, Object> args = new HashMap<String, Object>();
			args.put("inventoryIds", inventoryIds);
			args.put("filters", filters);

			List<Map<String, Object>> mapList = this.sjt.queryForList(sql, args);
			for (Map<String, Object> map : mapList) {
				int id = DaoUtil.getIntegerFromResultMap(map, "inventory_id");
				String name = (String) map.get("name");
				long count = DaoUtil.getLongFromResultMap(map, "ROWCOUNT");

				SortedSet<IdAndName> temp = toReturn.get(count);
				if (null == temp) {
					temp = IdAndNameUtils.getEmptySortedSetSortedByName();
					toReturn.put(count, temp);
				}
				temp.add(new IdAndNameImpl(id, name));
			}
		}
		return toReturn;
	}

	@Override
	public SortedMap<Long, SortedSet<IdAndName>> getRowCountToInventoryReferenceListMap(String rootMenuId,
		String rootMenuPrompt, List<String> filters) {
		List<Integer> allTableIdsUnderMenuNode = this.inventoryDao.getAllTableIdsUnderMenuNode(rootMenuId,
			rootMenuPrompt);
		return getRowCountToInvMap(allTableIdsUnderMenuNode, filters);
	}

	/**
	 * With isAudit the labels are read from datarow_history instead of datarow.
	 */
	@Override
	public List<String> getDistinctFilters(boolean isAudit) {
		String tableName = "datarow";
		if (isAudit) {
			tableName = "datarow_history";
		}
		return this.sjt.query(
			"select /*+ parallel(" + Config.getOracleDegreeOfParallelism() + ") */ distinct inclusive_filter from "
				+ tableName + " order by inclusive_filter",
			new DaoUtil.StringRowMapper());
	}

	/**
	 * Renames a navigation filter on every row, in every label.
	 */
	@Override
	public void migrateNavigationMappers(String sourceNavigationName, String targetNavigationName) {
		sjt.update("update datarow set navigation_filter = ? where NAVIGATION_FILTER = ?", targetNavigationName,
			sourceNavigationName);
	}

	/**
	 * Sets the navigation filter of one label's rows in the job's pivot table.
	 */
	@Override
	public void updateNavigationMapperInPivot(Integer jobId, Integer inventoryId, String labelToUpdate,
		String navigationMapper) {
		sjt.update(
			"update " + DirectConnectDao.generateDataPivotTableName(jobId, inventoryId.intValue())
				+ " set navigation_filter = ? where inclusive_filter = ? ",
			navigationMapper, labelToUpdate);
	}

	/**
	 * Counts, per label, navigation filter and table, the rows of the labels whose navigation
	 * filter is null or not used by the scenario. Rows of tables that no navigation references in
	 * NAVIGATION_X_INVENTORY are left out. The scenario's navigations include those of the
	 * scenarios reached through ACTION_SCENARIO_ID, walked recursively with CONNECT BY. The named
	 * parameters :labels and :scenarioId are each used twice but bound once.
	 */
	@Override
	public List<NavigationMappersInLabelsButNotInScenario> getNavigationMappersInLabelsButNotInScenario(
		List<String> labels,
		int scenarioId) {
		String sql = " SELECT INCLUSIVE_FILTER, NAVIGATION_FILTER AS NAVIGATION_FILTER, i.name as inventory_name, COUNT(*) ROWCOUNT "
			+ " FROM DATAROW DR, INVENTORY I "
			+ " WHERE DR.INCLUSIVE_FILTER IN (:labels) AND DR.INVENTORY_ID = I.id "
			+ " AND DR.id NOT IN "
			+ " (SELECT DR2.id FROM DATAROW DR2 WHERE DR2.INCLUSIVE_FILTER IN (:labels) "
			+ " and DR2.INVENTORY_ID not in ( select distinct I2.id FROM INVENTORY I2, NAVIGATION_X_INVENTORY NXI WHERE NXI.INVENTORY_TABLE_NAME = I2.name )) "
			+ " AND (DR.NAVIGATION_FILTER NOT IN "
			+ " (SELECT DISTINCT N.name FROM SCENARIO_LINE SL, NAVIGATION N WHERE (SL.SCENARIO_ID = :scenarioId "
			+ " or SL.SCENARIO_ID in (select distinct ACTION_SCENARIO_ID from SCENARIO_LINE SL2 start WITH sl2.SCENARIO_ID = :scenarioId CONNECT BY PRIOR sl2.action_scenario_id = sl2.SCENARIO_ID " + " )) "
			+ " and SL.ACTION_NAVIGATION_ID = N.id) "
			+ " OR dr.navigation_filter IS NULL) " + " group by INCLUSIVE_FILTER, NAVIGATION_FILTER, i.name"
			+ " ORDER BY INCLUSIVE_FILTER, NAVIGATION_FILTER, ROWCOUNT DESC, i.name ";
		Map<String, Object> args = new HashMap<String, Object>();
		args.put("scenarioId", scenarioId);
		args.put("labels", labels);
		return sjt.query(sql, new RowMapper<NavigationMappersInLabelsButNotInScenario>() {
			@Override
			public NavigationMappersInLabelsButNotInScenario mapRow(ResultSet rs, int rowNum) throws SQLException {
				String label = rs.getString("inclusive_filter");
				String navigationMapper = rs.getString("NAVIGATION_FILTER");
				String inventoryName = rs.getString("inventory_name");
				int rowCount = rs.getInt("ROWCOUNT");
				return new NavigationMappersInLabelsButNotInScenario(label, navigationMapper, inventoryName, rowCount);
			}
		}, args);
	}

    /**
     * Called for each record of label A together with its corresponding record of label B.
     */
    interface ForEachRecordInLabelAFindCorrespondingRecordInLabelBAndProcess_processVisitor {
        void visit(Integer[] primaryKeyDataColumnSequenceToIdMap, Integer[] dataColumnSequenceToIdMap,
                DataRow rowFromLabelA, DataRow rowFromLabelB);
    }

    /**
     * Finds foreign key value sets in a child table that no row of its parent table has, within
     * one label and navigation filter (null meaning none). Returns null when the table has no
     * parent, when the parent table or the key column pairs cannot be found (both logged as
     * warnings), or when every child key exists in the parent. Key columns are ordered by the
     * parent's column order, so the child and parent queries produce comparable tuples.
     */
    @Override
    public InvalidChildForeignKeyValues getInvalidChildForeignKeyValues(int childInventoryId, String label,
            final String navigationMapperName, Log log) {
        final Inventory childInventory = inventoryDao.getInventoryByID(childInventoryId);
        // A parent name that is null, blank or the text null means the table has no parent.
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
            // A parent/child mapping that names a child column which does not exist is an Error.
            if (found == false) {
                throw new Error("Should have found a child data column with the name '" + childField.getName()
                        + "', but didn't.  childInventoryName = " + childInventory.getName()
                        + ", parentInventoryName = " + parentInventory.getName());
            }
        }
        Assert.isTrue(orderedParentColumnIds.size() == orderedChildColumnIds.size());
        Set<Integer> allKeyColumnIds = new HashSet<Integer>();
        allKeyColumnIds.addAll(orderedParentColumnIds);
        allKeyColumnIds.addAll(orderedChildColumnIds);
        // The pivot compares value_small only, so a large value in any key column, in any label,
        // aborts with an Error.
        int countOfLargeValueCellsForForeignKeys = getCountOfColumnValuesAsValueLarge(allKeyColumnIds);
        if (countOfLargeValueCellsForForeignKeys > 0) {
            throw new Error(
                    "Assertion failed:  all data columns used in foreign key relationships are required to be 4000 characters or less in length.  One or more columns designated as participating in a parent/child relationship in the the following two inventories  violates this requirement: '"
                            + childInventory.getName() + "', '" + parentInventory.getName() + "'");
        }
        List<Object> sqlParameterValues = new ArrayList<Object>();
        StringBuffer sqlTemp = new StringBuffer(1024);
        sqlTemp.append(getSqlGetDistinctDataValuesFromPivot(orderedChildColumnIds, true, childInventory.getId(),
                Collections.singleton(label), navigationMapperName, sqlParameterValues));
        // MINUS keeps the child tuples missing from the parent. Both pivots name their columns by
        // position (c0_v, c1_v, ...), so the i-th child key column is compared with the i-th
        // parent key column. Bind values are the child table, label and navigation, then the same
        // for the parent.
        sqlTemp.append(" MINUS ");
        sqlTemp.append(getSqlGetDistinctDataValuesFromPivot(orderedParentColumnIds, true, parentInventory.getId(),
                Collections.singleton(label), navigationMapperName, sqlParameterValues));
        String sql = DaoUtil.replaceQuestionMarksWithColonPrefixedNumberedParameters(sqlTemp.toString(), 0);
        Map<String, Object> args = DaoUtil.convertToNumberedParameterMap(sqlParameterValues, 0, false);
        List<String[]> childColumnValueSets = sjt.query(sql,
                new DaoUtil.StringArrayRowMapper(orderedParentColumnIds.size()), args);
        if (childColumnValueSets.size() == 0) {
            return null;
        }
        // The returned value arrays follow childColumnsOrderedByParentOrder, and
        // getChildDataColumnToParentDataColumnMap links each of those columns to its parent
        // column.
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

    /**
     * Returns the primary key value sets held by more than one row of the table within the label
     * and navigation filter. Returns null when the table has no primary key columns or has no
     * duplicates. Large values in key columns throw an Error, as in the foreign key check.
     */
    @Override
    public DuplicatePrimaryKeyValues getDuplicatePrimaryKeyValues(int inventoryId, String label,
            final String navigationMapperName, Log log) {
        final IdAndName inventoryReference = inventoryDao.getInventoryReferenceByID(inventoryId);
        final List<DataColumn> primaryKeyDataColumns = inventoryDao.getDataColumns(inventoryId, true, true);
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
        // The non-distinct pivot gives one tuple per row, and grouping by every key position while
        // keeping counts above 1 leaves only the duplicates.
        sqlTemp.append(getSqlGetDistinctDataValuesFromPivot(columnIds, false, inventoryId,
                Collections.singleton(label), navigationMapperName, sqlParameterValues));
        sqlTemp.append(" ) group by ");
        appendPivotColumnNames(columnIds, sqlTemp);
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

    /**
     * Builds a PIVOT that turns the values of the given columns into one row per data row. Column
     * c<i>_V holds the small value of columnIds[i] and c<i>_I its value id. Aggregating id too
     * keeps it out of the pivot's implicit grouping, so rows are grouped by ROW_ID alone. A row
     * lacking a column gets null at that position. Labels are bound one per placeholder, and a
     * null navigation mapper selects rows without one.
     */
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
        sqlParameterValues.add(String.valueOf(inventoryId));
        sqlParameterValues.addAll(labels);
        if (navigationMapper == null) {
            sql.append(" and navigation_filter is null ");
        } else {
            sql.append(" and NAVIGATION_FILTER = ? ");
            sqlParameterValues.add(navigationMapper);
        }
        sql.append(" ) )");
        sql.append(" PIVOT ( min(id) I, min(VALUE_SMALL) V for COLUMN_ID in (");
        // Example: columnIds [11, 17] give 'for COLUMN_ID in (11 c0, 17 c1)' and a select list of
        // c0_v, c1_v.
        for (int i = 0; i < columnIds.size(); i++) {
            int columnId = columnIds.get(i);
            sql.append(columnId).append(" c").append(i).append(", ");
        }
        sql.setLength(sql.length() - ", ".length());
        sql.append(") )");
        return sql.toString();
    }

    /**
     * Appends ' c<i>_v, ' for each position, then removes the last separator.
     */
    private static void appendPivotColumnNames(List<Integer> columnIds, StringBuffer sql) {
        for (int i = 0; i < columnIds.size(); i++) {
            sql.append(" c").append(i).append("_v").append(", ");
        }
        sql.setLength(sql.length() - ", ".length());
    }

    /**
     * Sets the navigation filter of the table's rows in addonsDefinesLabel. A table without a
     * parent gets its define mapper on every such row in one update, with N/A meaning none. A
     * child table's rows are streamed instead, and each gets the mapper that
     * calculateDefineMapperForDataRowForChildInventory derives from its parent rows.
     */
    @Override
    public void setDefineMappersInAddonDefinesLabel(Inventory inventory, String addonsDefinesLabel,
            final String primaryReverseLabel, final String currentReverseLabel, final Log log,
            final Map<String, Inventory> allInventoriesNameToInventoryMap) {
        String parentInventoryName = inventory.getParentName();
        if (null == parentInventoryName || parentInventoryName.trim().length() == 0
                || parentInventoryName.trim().equals("null")) {
            // no parent inventory
            String defineMapper = inventory.getDefineNavigationMapperName();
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
        // Streams the label's rows; the processor hands them to the callback during the query, and
        // each callback updates its own row.
        getData(inventory.getId(), -1, fldBlockStructure, filters, null, null,
                dataRowAccumulator, Integer.MAX_VALUE);
        // The processor still holds the last row when the result ends, so it is passed to the
        // callback here.
        if (null != dataRowAccumulator.getLastProcessedRow()) {
            callback.process(dataRowAccumulator.getLastProcessedRow());
        }
    }

    /**
     * Finds a row's define mapper through its parent chain. A parent row in primaryReverseLabel
     * matching the row's foreign key values returns the child's own define mapper. Otherwise a
     * match in currentReverseLabel repeats the search for that parent row one level up. With
     * neither, the define mapper of the topmost ancestor table is returned, with N/A as null.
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
        // Maps the index of each child field in the child row to the parent column it refers to; a
        // missing parent column fails the Assert.
        for (String parentFieldName : parentFieldNameToChildFieldNameMap.keySet()) {
            Field childField = parentFieldNameToChildFieldNameMap.get(parentFieldName);
            int childFieldIndex = child.getFieldIndex(childField);
            DataColumn parentDataColumn = null;
            for (DataColumn dataColumn : parentDataColumns) {
                if (dataColumn.getName().equals(parentFieldName)) {
                    parentDataColumn = dataColumn;
                    break;
                }
            }
            Assert.notNull(parentDataColumn);
            childFieldIndexToParentDataColumnMap.put(childFieldIndex, parentDataColumn);
        }
        Map<DataColumn, String> restrictToRowsWithTheseColumnValues = new HashMap<DataColumn, String>();
        for (int childFieldIndex : childFieldIndexToParentDataColumnMap.keySet()) {
            final DataColumn parentDataColumn = childFieldIndexToParentDataColumnMap.get(childFieldIndex);
            // A null child value restricts the lookup to parent rows with no value in that column,
            // following getData's handling of null restrictions.
            final String childValue = childRow.getValue(childFieldIndex);
            restrictToRowsWithTheseColumnValues.put(parentDataColumn, childValue);
        }
        DataRow parentDataRowInPrimaryReverse = DaoUtil
                .getSingleReturnValueFromListOrNull(getData(parent.getId(), Collections.singletonList(
                        primaryReverseLabel), restrictToRowsWithTheseColumnValues, parentDataColumns, null));
        if (parentDataRowInPrimaryReverse != null) {
            // Returned unconverted here, and the caller turns N/A into null.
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
     * Follows parent names upward through the map until it reaches a table with no parent, and
     * returns it. A starting table without a parent is returned itself.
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
                    // Primary key columns are left untouched.
                    if (primaryKeyDataColumnSequenceToIdMap[columnSequence] != null) {
                        continue;
                    }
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
                if (deleteColumnIds.size() > 0) {
                    args.put("column_ids", deleteColumnIds);
                    sjt.update(
                            "delete from datavalue where row_id = :row_id and column_id in (:column_ids)", args);
                }
                // Each insert reuses args with its own column_id, and the column_ids entry from
                // the delete is not referenced by this SQL.
                for (int columnId : doubleQuoteColumnIds) {
                    args.put("column_id", columnId);
                    sjt.update(
                            "insert into datavalue (id, row_id, column_id, value_small) values (DATAVALUE_ID.nextval, :row_id, :column_id, '\"\"') ",
                            args);
                }
            }
        };
        // No fallback label is given, so rows of the updates label with no unique match in the
        // primary reverse label are skipped.
        forEachRecordInLabelAFindCorrespondingRecordInLabelBAndProcess(inventory, addonsUpdatesLabel,
                primaryReverseLabel, null, log, null, visitor);
    }

    /**
     * Moves the rows of the labels from the source navigation to the target navigation, but only
     * in tables that both navigations reference in NAVIGATION_X_INVENTORY. Tables that have such
     * rows but are not referenced by the target navigation get a warning in the build log. Returns
     * the number of rows moved.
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
        // The warning query reuses the prefix and suffix with :one and :two swapped. With :two as
        // the source and :one as the target it reads 'tables of the source not among the tables of
        // the target', limited to tables with rows under the source navigation (:three).
        String notUpdateSql = sqlPrefix + " not " + sqlSuffix
                + "and INVENTORY_TABLE_NAME in (select name from INVENTORY where id in " + " (select distinct inventory_id from datarow where inclusive_filter in (:labels) "
                + "and navigation_filter = (select name from navigation where id = :three))) ";
        args.put("one", targetNavigationId);
        args.put("two", sourceNavigationId);
        args.put("three", sourceNavigationId);
        List<String> inventoriesNotUpdated = sjt.query(notUpdateSql, new DaoUtil.StringRowMapper(), args);
        if (inventoriesNotUpdated.size() > 0) {
            List<Integer> ids = Collections.singletonList(targetNavigationId);
            // Used only to name the target navigation in the warnings.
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

	
	


	
	/**
	 * Creates parent rows for child rows whose foreign keys have no parent, within one label. With
	 * a navigation mapper id, only that mapper is processed, and an unknown id acts as null.
	 * Without one, each distinct navigation filter in the label is processed, optionally within
	 * one table. Returns one record per child table and navigation filter for which parents were
	 * inserted.
	 */
	@Override
	public List<FakeParentResultRecord> createFakeParentsForOrphanChildrenUnderLabel(final int jobId, final String label, Integer inventoryId, Map<Integer, IdAndName> inventoryIdToIdAndNameMapForAllTables, Integer navigationMapperId, final Log log) {
		List<FakeParentResultRecord> toReturn = new ArrayList<FakeParentResultRecord>();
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

	/**
	 * For the tables in the label and mapper (or the one table given), walks the parent/child
	 * paths that lead to them. Table by table, it inserts parent rows carrying the missing key
	 * values, found through getInvalidChildForeignKeyValues and written through insertData.
	 */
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
			tableIdsInThisLabelAndMapper = new ArrayList<Integer>();
			tableIdsInThisLabelAndMapper.add(inventoryId);
		}
		
		
		if (tableIdsInThisLabelAndMapper.size() == 0) {
			return toReturn;
		}
		

		
		List<List<Integer>> parentChildIdPathsSortedByDepthDecreasing = inventoryDao.getInventoryIdParentChildPathsForChildInventoryIds(tableIdsInThisLabelAndMapper);
		
		
		
	    // Sorts the longest paths first, so the pruning below meets longer paths before their
	    // prefixes.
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
	    		// isEqualCollection compares element counts, not element order.
	    		if (CollectionUtils.isEqualCollection(idSequence, subList)) {
	    			continue SEQUENCE_LOOP;
	    		}
	    	}
	    	parentChildIdPathsSortedByDepthDecreasingLongestOnly.add(idSequence);
	    }
		
		for (List<Integer> idSequence : parentChildIdPathsSortedByDepthDecreasingLongestOnly) {		
			
			// Tables are visited from the last id of the path to the first, and each table's
			// parents are inserted before the next table is inspected. Rows inserted into a table
			// earlier in the path are therefore present when the walk reaches that table and
			// checks them for missing parents of their own.
			for (int i = idSequence.size() - 1; i >= 0; i--) {
				int childInventoryId = idSequence.get(i);
				String childTableName = inventoryIdToIdAndNameMapForAllTables.get(childInventoryId).getName();
				
				Set<String> distinctNavigationsInUse = new HashSet<String>();
			
				// Without a mapper, every navigation filter the table uses in any label is tried,
				// including none.
				if (navigationMapper == null) {
					distinctNavigationsInUse.addAll(getDistinctNavigationsInUse(childTableName, true));
				}
				else {
					distinctNavigationsInUse.add(navigationMapper);
				}
			
				for (String navigationMapperName : distinctNavigationsInUse) {				
					GeneralMnt.writeToJobOutput(CurrentProjectContextHolder.getProjectId(), jobId, "Now creating fake parents for orphan children under label = " + label + " and mapper = '" + (null == navigationMapperName ? "N/A" : navigationMapperName) + "', for table '" + childTableName + "'");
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
						// Each missing key tuple becomes a parent row whose only values are the
						// key columns, placed at the parent columns' sequences; all other
						// positions stay null.
						String[] data = new String[allColumnsForParent.size()];
						for (int childDataValueIndex = 0; childDataValueIndex < childDataValues.length; childDataValueIndex++) {
							String childDataValue = childDataValues[childDataValueIndex];
							DataColumn childDataColumn = invalidChildForeignKeyValues.getChildDataColumns().get(childDataValueIndex);
							DataColumn parentDataColumn = childDataColumnToParentDataColumnMap.get(childDataColumn);						
							data[parentDataColumn.getSequence()] = childDataValue;
						}
						DataRow row = new DataRow(invalidChildForeignKeyValues.getParentTableId(), data, null, label, navigationMapperName, null);
						rows.add(row);
					}
	
					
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
	
					// The parent rows are inserted at once, so the next table in the walk sees
					// them.
					this.insertData(invalidChildForeignKeyValues.getParentTableId(), rows, columnSequenceToIDMap, false);					
				}


			}
		}
		
		return toReturn;
	}
	
	/**
	 * For each row of mergeSourceLabel that matches exactly one row of mergedTargetLabel on its
	 * primary key, copies every non-null non-key value onto the target row. The value is updated,
	 * or inserted when the target has none. Unmatched source rows are inserted under
	 * unmergedSourceRecordLabel when one is given.
	 */
	@Override
	public void mergeRecords(Inventory inventory, final String mergeSourceLabel, final String mergedTargetLabel, final String unmergedSourceRecordLabel, final Log log) {
		final ForEachRecordInLabelAFindCorrespondingRecordInLabelBAndProcess_processVisitor x = new ForEachRecordInLabelAFindCorrespondingRecordInLabelBAndProcess_processVisitor() {

			@Override
			public void visit(Integer[] primaryKeyDataColumnSequenceToIdMap, Integer[] dataColumnSequenceToIdMap, final DataRow rowFromLabelA, final DataRow rowFromLabelB) {
				
				Map<Integer, String> columnIdToUpdatedValueMap = new HashMap<Integer, String>();
				
				for (int columnSequence = 0; columnSequence < dataColumnSequenceToIdMap.length; columnSequence++) {
					if (primaryKeyDataColumnSequenceToIdMap[columnSequence] == null && rowFromLabelA.getValue(columnSequence) != null) {
						columnIdToUpdatedValueMap.put(dataColumnSequenceToIdMap[columnSequence], rowFromLabelA.getValue(columnSequence));
					}
				}
				
				for (Integer columnId : columnIdToUpdatedValueMap.keySet()) {
					String value = columnIdToUpdatedValueMap.get(columnId);
					
					value = StringUtils.trimTrailingWhitespace(value);
					
					String valueSmall = value;
					String valueLarge = null;
					if (DaoUtil.isValueDataLarge(value)) {
						valueSmall = null;
						valueLarge = value;
					}
					Map<String, Object> args = new HashMap<String, Object>();
					args.put("valueSmall", valueSmall);
					args.put("valueLarge", valueLarge);
					args.put("rowId", rowFromLabelB.getId());
					args.put("columnId", columnId);
					
					// Zero updated rows means the target row had no value for this column, so
					// exactly one insert must follow.
					int count = sjt.update("update datavalue set value_small = :valueSmall, value_large = :valueLarge where row_id = :rowId and column_id = :columnId", args);
					if (count == 0) {
						count = sjt.update("insert into datavalue (id, column_id, row_id, value_small, value_large) values (DATAVALUE_ID.nextval, :columnId, :rowId, :valueSmall, :valueLarge)", args);
						Assert.isTrue(count == 1);
					}							
				}

			}			
		};
		
		// Only insertData, used for unmatched rows, needs the column map, so it is loaded only
		// when a label for those rows is given.
		Integer[] columnSequenceToIDMap = null;
		if (null != unmergedSourceRecordLabel) {
			columnSequenceToIDMap = inventoryDao.getColumnSequenceToIDMap(inventory.getId(), false);
		}
		
		forEachRecordInLabelAFindCorrespondingRecordInLabelBAndProcess(inventory, mergeSourceLabel, mergedTargetLabel, unmergedSourceRecordLabel, log, columnSequenceToIDMap, x);
		
	}	

	
	/**
	 * Streams the rows of labelA and, for each, looks up the labelB rows with the same primary key
	 * values through the grid filters. Exactly one match is passed to the visitor together with
	 * the labelA row. With none or several, the labelA row is relabelled and inserted through
	 * insertData, or skipped when that label is null. The filters use an upper-cased LIKE, so key
	 * matching ignores case, and a null key value adds no condition on its column.
	 */
	private void forEachRecordInLabelAFindCorrespondingRecordInLabelBAndProcess(Inventory inventory, final String labelA, final String labelB, final String labelForRowsFromLabelAThatCannotBeUniquelyIdenfiedInLabelB, final Log log, Integer[] columnSequenceToIDMap, final ForEachRecordInLabelAFindCorrespondingRecordInLabelBAndProcess_processVisitor visitor) {
		// Both arrays are indexed by column sequence. The key array holds ids only for primary key
		// columns, so a null entry marks a non-key column.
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
				Map<String, String> filters = new HashMap<String, String>();
				filters.put("RSCCOLUMN_EXTRA_INCLUSIVE_FILTER", labelB);
				for (int columnSequence = 0; columnSequence < dataColumnSequenceToIdMap.length; columnSequence++) {
					if (primaryKeyDataColumnSequenceToIdMap[columnSequence] != null) {
						filters.put("RSCCOLUMN_" + columnSequence, rowFromLabelA.getValue(columnSequence));
					}
				}
				// This runs as a separate query while the labelA stream is still open.
				List<DataRow> rowsFromLabelB = getData(inventory.getId(), -1, fldBlockStructure, filters);
				if (rowsFromLabelB.size() != 1) {
					// Cannot be uniquely identified in label B
					if (labelForRowsFromLabelAThatCannotBeUniquelyIdenfiedInLabelB != null) {
						// The labelA row object is relabelled in place and inserted as a new row,
						// since insertData gives it a new id.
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
		if (null != dataRowAccumulator.getLastProcessedRow()) {
			// No more rows, process the very last one
			callback.process(dataRowAccumulator.getLastProcessedRow());
		}		
	}


	/**
	 * Counts, per table, column and label, the rows whose column matches a search value, and
	 * returns the counts ordered by table, label, column and count. Each map entry pairs one
	 * search value with the column names to search. The name NAVIGATION MAPPER, in any case,
	 * searches the rows' navigation filter instead. A blank value looks for columns with no value,
	 * and a non-null label limits both parts of the query.
	 */
	@Override
	public List<ColumnValueSearchResult> columnValueSearch(String label, Map<String,Collection<String>> searchValueToColumnNamesMap) {	
		String OR = " or ";
		
		StringBuffer innerSql = new StringBuffer(" ");
		// DATAVALUE is left outer joined, so a row with no value for a column still yields a
		// result row with null DV columns, which the blank-value search counts.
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
		if (null != label) {
			args.put("label", label);
		}

		int entryIndex = 0;
		// Count how many "normal" column entries we have (so that we know whether to generate the inner SQL from them or not)
		int normalColumnEntryCount = 0;
		for (Map.Entry<String, Collection<String>> entry : searchValueToColumnNamesMap.entrySet()) {
			entryIndex++;
			// Each entry gets its own v<n> and c<n> parameter names, and its column list is bound
			// as a collection for the IN clause.
			String valueKey = "v" + entryIndex;
			String columnsKey = "c" + entryIndex;
			
			Collection<String> columnNames = new ArrayList<String>();
			String searchValue = entry.getKey();
			for (String raw : entry.getValue()) {
				String uppercaseColumnName = raw.toUpperCase();
				if (uppercaseColumnName.equals(UPPER_NAVIGATION_MAPPER_COLUMN_NAME)) {
					navigationMapperValues.add(searchValue);
				}
				else {
					columnNames.add(uppercaseColumnName);
				}
			}
			if (columnNames.size() > 0) {
				normalColumnEntryCount++;
				
				if (searchValue == null || searchValue.trim().length() == 0) {
					// Special "null" value
					innerSql.append("(upper(IC.name) in (:").append(columnsKey).append(") ").append(" and DV.VALUE_SMALL is null and  DV.VALUE_LARGE is null ) ").append(OR);
				}
				else {				
					if (columnNames.size() > 0) {
						// Compares the upper-cased stored values with LIKE against the search
						// value as given, so % works as a wildcard.
						innerSql.append("(upper(IC.name) in (:").append(columnsKey).append(") ").append(" and (upper(dv.value_small) like :").append(valueKey).append(" or upper(dv.value_large) like :").append(valueKey).append(" ) )").append(OR);
					}
				}
				args.put(valueKey, searchValue);
				args.put(columnsKey, columnNames);
			}
			
		}	
		
		if (normalColumnEntryCount > 0) {
			innerSql.setLength(innerSql.length() - OR.length());
			innerSql.append(" ) ");
			
			if (null != label) {
				innerSql.append(" and inclusive_filter = :label ");
			}
			
			innerSql.append(" group by i.id, I.name, IC.name, dr.inclusive_filter ");
			
		}
		else {
			// With no column entries the column part is discarded, leaving only the navigation
			// query.
			innerSql.setLength(0);
		}

		// Handle NAVIGATION FILTERS
		if (navigationMapperValues.size() != 0) {
			if (normalColumnEntryCount > 0) {
				// Both parts produce the same five columns, so they can be combined with UNION.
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
					// Navigation search values continue the entry numbering, so their v<n> names
					// do not clash with those of the column entries.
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
