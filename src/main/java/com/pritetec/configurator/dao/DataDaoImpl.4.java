package com.pritetec.configurator.dao;

import com.pritetec.configurator.dao.util.ComparisonReportDataRowMapper;
import com.pritetec.configurator.dao.util.DaoUtil;
import com.pritetec.configurator.dao.util.JdbcTemplateMultiSchemaWrapper;
import com.pritetec.configurator.domain.DataColumn;
import com.pritetec.configurator.domain.IdAndNameUtils;
import com.pritetec.configurator.domain.Inventory;
import com.pritetec.configurator.domain.User;
import com.pritetec.configurator.domain.UserFilterPermissions;
import com.pritetec.configurator.knowledge.DataEntryColumn;
import com.pritetec.configurator.knowledge.reports.ReportGenerationEngine;
import com.pritetec.configurator.knowledge.reports.TableNode;
import com.pritetec.configurator.service.ParameterService;
import com.pritetec.configurator.utility.Config;
import com.pritetec.configurator.utility.CurrentProjectContextHolder;
import com.pritetec.configurator.utility.SCUtil;
import com.pritetec.configurator.utility.SpringUtil;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.springframework.jdbc.core.RowMapper;

/**
 * Reads and writes data rows, their values and per-label filter permissions. Every query builder
 * here keeps its bind values in the same order as its placeholders.
 */
public class DataDaoImpl implements DataDao {

	private UserDao userDao;

	private JdbcTemplateMultiSchemaWrapper sjt;
		
	private StringBuffer addUpdateValues(Map<String, String> massUpdateNamesValues, List<DataEntryColumn> dataEntrycolumns, List<Object> sqlStatementParameterValues){		
		StringBuffer sql = new StringBuffer();		
		// Only the inclusive and navigation filter columns can be mass-updated. Every fragment
		// begins with " , ", so the caller must already have one SET assignment before it. An
		// empty value clears the column to null.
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
	
	private StringBuffer addFilterValues(int tableID, int inventoryColumnCount, List<DataEntryColumn> dataEntrycolumns, Map<String, String> filterNamesValues,List<Object> sqlStatementParameterValues, boolean filterDataValues) {
		StringBuffer sql = new StringBuffer();
		if (filterNamesValues != null) {
			for (int i = 0; i < dataEntrycolumns.size(); i++) {
				DataEntryColumn desc = dataEntrycolumns.get(i);
				String value = filterNamesValues.get(desc.getColumnName());
				// "N/A" for the navigation filter is turned into "", which the generic branch
				// below renders as "is null".
				if (desc.getColumnName().equals("RSCCOLUMN_EXTRA_NAVIGATION_FILTER")&& value != null && value.equals("N/A")) {
					value = "";
				}
								
				if ((null != value) && ("RSCCOLUMN_EXTRA_INCLUSIVE_FILTER".equals(desc.getColumnName()))) {
					final String OR = " or ";
					sql.append(" and ( ");
					// Each comma-separated label becomes an upper-cased LIKE term joined by OR.
					// For example, "a,b" gives "( col like ? or col like ? )" with the values "A"
					// and "B".
					for (String label : value.split(",")) {
						boolean hasUnderScoreChar = label.indexOf("_")!=-1;						
						sql.append(desc.getDatabaseColumnName());
						sql.append(" like ? ");
						// The escape clause is added only when the pattern holds an underscore.
						if (hasUnderScoreChar){
							sql.append(" escape '!' ");
						}
						sql.append(OR);
						sqlStatementParameterValues.add(label.toUpperCase());
					}
					// Removes the trailing " or " left by the last term.
					sql.setLength(sql.length() - OR.length());
					sql.append(" ) ");
				} else if (desc.getColumnName().equalsIgnoreCase("RSCCOLUMN_EXTRA_DATALINEID")&& value != null) {
					sql.append(" and DR.ID=? ");
					sqlStatementParameterValues.add(value);
				}else if (desc.getColumnName().equals("RSCCOLUMN_EXTRA_LAST_UPDATED_BY_FILTER")&& value != null) {
					String fullName = value;
					fullName = fullName.trim();				
					List<User> possibleUsers = userDao.getUsersByFullName(fullName);
					// No user has this full name, so an always-false condition makes the query
					// return no rows instead of failing to bind.
					if (possibleUsers.isEmpty()){
						sql.append(" and 1<0 ");
					}else{
						sql.append(" and dr.last_updated_by in (?)");
						sqlStatementParameterValues.add(IdAndNameUtils.getIds(possibleUsers));													
					}
				}else if(value != null){
					
					boolean hasUnderScoreChar = value.indexOf("_")!=-1;
					
					// An empty filter value means the column must be null, not that the filter is
					// ignored.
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
				// Data columns are matched by their position, as "RSCCOLUMN_0" up to
				// "RSCCOLUMN_<count-1>".
				for (int i = 0; i < inventoryColumnCount; i++) {
					String testName = "RSCCOLUMN_" + i;
					String value = filterNamesValues.get(testName);
										
					if (value != null) {
						// An empty value selects rows that have no data value at column sequence
						// i.
						if (value.equals("")) {
							sql.append("and 0 = (SELECT COUNT (dv2.row_id)                                          ");
							sql.append("  FROM datavalue dv2, inventory_column ic2                                ");
							sql.append(" WHERE dv2.row_id = dr.id AND dv2.column_id = ic2.id AND ic2.SEQUENCE = ? )");
							sqlStatementParameterValues.add(String.valueOf(i));
						} else {
							
							// Both values are added before their placeholders are appended, but in
							// the same order (SEQUENCE, then inventory_id). DaoUtil appends its
							// own values after them. This keeps the positional binding aligned.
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

	private static final class UserFilterPermissionsRowMapper implements RowMapper<UserFilterPermissions> {
		@Override
		public UserFilterPermissions mapRow(ResultSet rs, int rowNum) throws SQLException {
			// getInt yields 0 when USER_ID is SQL NULL.
			Integer userId = rs.getInt("USER_ID");
			boolean isWritePermission = SCUtil.getYesOrNoAsBoolean(rs.getString("WRITE_PERMISSION"));
			String inclusiveFilter = rs.getString("INCLUSIVE_FILTER");
			UserFilterPermissions ufp = new UserFilterPermissions(userId,inclusiveFilter);
			ufp.setWritePermission(isWritePermission);
			return ufp;
			
		}
	}
	
	@Override
	public Map<String, Map<Integer, UserFilterPermissions>> getFilterPermissions() {
		List<UserFilterPermissions> userFilterPermissionsList = sjt.query("select USER_ID,WRITE_PERMISSION,INCLUSIVE_FILTER from  FILTER_PERMISSION",new UserFilterPermissionsRowMapper());
		
		Map<String, Map<Integer, UserFilterPermissions>> results = new HashMap<String, Map<Integer, UserFilterPermissions>>();
		Map<Integer, UserFilterPermissions> tmp;
		for (UserFilterPermissions userFilterPermissions:userFilterPermissionsList){
			// Grouped by label, then by user id. A duplicate label and user row replaces the
			// earlier one.
			tmp = results.get(userFilterPermissions.getFilterValue());
			if (tmp==null){
				tmp = new HashMap<Integer, UserFilterPermissions>();
				results.put(userFilterPermissions.getFilterValue(),tmp);
			}
			tmp.put(userFilterPermissions.getUserId(),userFilterPermissions);
		}
		return results;		
	}		
	
	@Override
	public Map<String, UserFilterPermissions> getFilterPermissionsForCurrentUser() {
		List<UserFilterPermissions> userFilterPermissionsList = sjt.query("select USER_ID,WRITE_PERMISSION,INCLUSIVE_FILTER from  FILTER_PERMISSION where user_id=?",new UserFilterPermissionsRowMapper(), CurrentProjectContextHolder.getUserId());
		Map<String, UserFilterPermissions> results = new HashMap<String, UserFilterPermissions>();
		for (UserFilterPermissions userFilterPermissions:userFilterPermissionsList){
			// Keyed by label. A duplicate label keeps the last row read.
			results.put(userFilterPermissions.getFilterValue(),userFilterPermissions);
		}
		return results;		
	}			
	
	@Override
	public void addFiltersPermissions(List<UserFilterPermissions> filtersPermissions) {
		List<Object[]> batchValues = new ArrayList<Object[]>();
		for(UserFilterPermissions ufp:filtersPermissions){
			// Default permissions are not stored. A user with no row for a label falls back to
			// write access in checkFilterPermissions.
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

	@Override
	public void checkFilterPermissions(String inclusiveFilter, Map<String, UserFilterPermissions> permissions) {
		if (permissions != null){			
			// Null and empty labels share the "BLANK_INCLUSIVE_FILTER" key. A null map skips the
			// check.
			if (inclusiveFilter==null || inclusiveFilter.equalsIgnoreCase("")){
				inclusiveFilter = "BLANK_INCLUSIVE_FILTER";
			}			
			UserFilterPermissions ufp = permissions.get(inclusiveFilter);
			boolean hasWritePermissionFilter = true;
			// A label with no stored entry is writable.
			if (ufp != null){
				hasWritePermissionFilter = ufp.hasWritePermission(); 
			}			
			if (!hasWritePermissionFilter ){
				// This throws Error rather than an Exception, so catch blocks for Exception do not
				// stop it.
				throw new Error("You do not have write permissions to the label: '" + inclusiveFilter +"' . Please contact your project manager.");			
			}
		}
	}
	
	@Override
	public void deleteFiltersPermissions() {
		sjt.update("delete from FILTER_PERMISSION");
	}
	
	private InventoryDao inventoryDao;


	@Override
	public void setFilterPermissions(String inclusiveFilter, boolean hasWritePermission) {
		// Replaces every user's entry for this label with the same write flag. Only the users
		// returned by getUsers(false) get a new row.
		sjt.update("DELETE FROM FILTER_PERMISSION where INCLUSIVE_FILTER=?", inclusiveFilter);		
		List<Object[]> arguments = new ArrayList <Object[]>() ; 
		List<User> users = userDao.getUsers(false);
		for (User user:users){
			// The value order matches the column list of the insert below, which differs from the
			// insert in addFiltersPermissions.
			Object [] argumentSet = {SCUtil.getBooleanAsYesOrNo(hasWritePermission),inclusiveFilter, user.getId()};
			arguments.add(argumentSet);
		}							
		sjt.batchUpdate("INSERT INTO FILTER_PERMISSION (WRITE_PERMISSION,INCLUSIVE_FILTER,USER_ID) VALUES(?,?,?)",arguments);
	}
	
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
		
		// Labels are compared trimmed and case-insensitively against each row's own label list.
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
							// The small value wins. The large value is used only when the small
							// one is null.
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
						// The result is always [responsibility, userName, password], in that
						// order, from the first row with a shared label. Any of the three can be
						// null if its column is absent. An empty list means no row matched.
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
		// With no labels, only rows that have no inclusive filter match.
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
		
		String annotatedSql = DaoUtil.replaceQuestionMarksWithColonPrefixedNumberedParameters(sql, startIndex);
		
		Map<String, Object> args = new HashMap<String,Object> ();
		// Numbered values must follow the order of the ? marks: the table name first, then each
		// label.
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
			// Rows come ordered by row_id and then column name, so each language must give exactly
			// two rows: the code column first, then the MLS order column. A different column order
			// throws an Error. An odd number of rows makes the ++i read run past the end of the
			// list.
			if (!columnName.equalsIgnoreCase(parameterValueMap.get(ParameterService.Parameter.TABLE_TRANSLATION_LANGUAGE$COLUMN_LANGUAGE_CODE))) {
				throw new Error("Expected to find columnName = " + parameterValueMap.get(ParameterService.Parameter.TABLE_TRANSLATION_LANGUAGE$COLUMN_LANGUAGE_CODE) + ", but instead found " + columnName);
			}
			String languageCode = DaoUtil.getDataValueFromResultMap(map);			
			// Consumes the second row of the pair, so the loop moves two rows per language.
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
	
	
	@Override
	public Integer[] getDataRowAndDataValueCounts() {
		// Element 0 is the datarow count and element 1 the datavalue count, read in one query
		// against dual.
		return DaoUtil.getSingleReturnValueFromListOrNull(sjt.query("select (select count(*) from datarow) as row_count, (select count(*) from datavalue) as value_count from dual", new DaoUtil.IntegerArrayRowMapper(2)));
	}
	
	@Override
	public int getRecordCount(int tableId, List<String> labels) {
		String sql = "select count(*) res from datarow dr where dr.inventory_id = :tableId "
				 + " and inclusive_filter in (:labels) ";
		
		Map<String,Object> args = new HashMap<String,Object>();
		args.put("tableId", tableId);
		// The list is bound as a named parameter inside "in (:labels)".
		args.put("labels", labels);		
		return sjt.queryForInt(sql,args);
	}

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
			// -1 selects rows with no navigation filter. A null id leaves navigation unrestricted.
			if (navigationMapperId.intValue()==-1) {
				selectSql+= " and NAVIGATION_FILTER is null ";				
			} else {
				selectSql+= " and navigation_filter = (select name from navigation where id = ?) ";
				sqlStatementParameterValues.add(navigationMapperId);
			}
		}
		// A non-empty match value wraps the row selection in a datavalue query, so only rows
		// holding a matching value are marked.
		if (valueToMatchForDelete!=null && !valueToMatchForDelete.equals("")) {
			selectSql = " select row_id from datavalue dv where row_id in (" + selectSql + ") and "+DaoUtil.getValueLikeSqlClauseForDataValueTable("dv", isValueToMatchForDeleteComparedCaseInsensitive, valueToMatchForDelete, sqlStatementParameterValues);			
		}
		
		// The rownum cap applies to the outermost select. Each call soft-deletes at most the
		// configured batch count, so clearing a larger set takes repeated calls until 0 is
		// returned.
		selectSql+= " and rownum<="+Config.getMassDeleteBatchRecordCount();
		// Rows are marked deleted rather than removed.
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
		// The same start index must be used for the renaming and for the parameter map, or the
		// names will not match.
		int index = 1;
		String sqlQuery = DaoUtil.replaceQuestionMarksWithColonPrefixedNumberedParameters(sql.toString(), index);
		Map<String,Object> args = DaoUtil.convertToNumberedParameterMap(sqlParameterValues, index, false);
		ComparisonReportDataRowMapper mapper = new ComparisonReportDataRowMapper(engine, tableNode,
				dataColumnsToCompare, dataColumnsToDisplay, inventoryColumnNameToDataColumnsMap, inventory);
		sjt.query(sqlQuery, mapper, args);
		mapper.processDataRowsPerChunk(true);
		return mapper.getValidRecordCount();
	}
	
}
