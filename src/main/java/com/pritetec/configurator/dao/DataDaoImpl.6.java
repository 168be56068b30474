package com.pritetec.configurator.dao;

import com.pritetec.configurator.dao.util.DaoUtil;
import com.pritetec.configurator.dao.util.JdbcTemplateMultiSchemaWrapper;
import com.pritetec.configurator.domain.DataColumn;
import com.pritetec.configurator.domain.DataRow;
import com.pritetec.configurator.domain.IdAndName;
import com.pritetec.configurator.domain.IdAndNameImpl;
import com.pritetec.configurator.domain.IdAndNameUtils;
import com.pritetec.configurator.domain.NavigationMappersInLabelsButNotInScenario;
import com.pritetec.configurator.utility.Config;
import com.pritetec.configurator.utility.CurrentProjectContextHolder;
import com.pritetec.configurator.utility.SCUtil;
import java.math.BigDecimal;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.util.Assert;
import org.springframework.util.StringUtils;

/**
 * Data access for datarow/datavalue records: writes edited or new rows, reads distinct values, row
 * counts and label/navigation summaries.
 */
public class DataDaoImpl implements DataDao {

	private InventoryDao inventoryDao;

	private NavigationDao navigationDao = null;
	private MiscDao miscDao;
	private JdbcTemplateMultiSchemaWrapper sjt;

	/**
	 * The label is read at sequence maxPosition+2 and the navigation filter at maxPosition+3. Only
	 * sequences 0..maxPosition are data values. Returns the number of rows submitted, not the
	 * number of database rows changed.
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
			String inclusiveValue = sequenceToValueMap.get(maxPosition + 2);
			if (inclusiveValue == null || inclusiveValue.isEmpty()) {
				throw new Error("Label may not be empty");
			}
			SCUtil.validateLabel(inclusiveValue);
			// Update column #2 == navigation_filter
			String navValue = sequenceToValueMap.get(maxPosition + 3);
			// "N/A" stores a null navigation filter.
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
			// In the queued path the helper always returns true, so this check can only fail when
			// emptyDataColumnSequencesMap is null. Rows holding only meta-columns pass.
			if (rowIsEmpty && hasAtLeastOneDataColumn) {
				throw new Error("Invalid Row:  Rows must have one or more non-empty data values");
			}
		}
		// Row updates run first, then deletes, then updates, then inserts.
		sjt.batchUpdate(sqlUpdateRow, sqlUpdateRowParameters);
		sjt.batchUpdate(sqlDeleteValue, sqlDeleteValueParameters);
		// When not all value columns exist in all rows, updating empty value columns is done by insertion
		if (emptyDataColumnSequencesMap != null) {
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
		// Large values go only to value_large, with value_small null, and the reverse for small
		// ones.
		if ((value != null) && DaoUtil.isValueDataLarge(value)) {
			valueSmall = null;
			valueLarge = value;
		}
		boolean isValueInserted = false;
		int index = 0;
		List<Object[]> valueParameters = sqlDeleteValueParameters;
		Object[] parameters = new Object[4];
		// A delete needs only row and column ids, so the array shrinks to two slots.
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
			// Runs at once, not batched, so it lands before the row-update and delete batches in
			// updateData; an update that touches no row is turned into an insert.
			int updateCount = sjt.update(sqlUpdateValue, valueSmall, valueLarge, rowID,
				columnSequenceToIDMap[sequence]);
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
				// Any entry for the sequence, even false, marks the value as absent in the
				// database, so it is inserted instead of updated.
				Boolean isEmptyValue = emptyDataColumnSequences.get(sequence);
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

		// Empty values are queued for deletion, yet the method still returns true.
		if (!isInsertValue) {
			Object[] parameters = new Object[2];
			parameters[index++] = rowID;
			parameters[index++] = columnSequenceToIDMap[sequence];
			sqlDeleteValueParameters.add(parameters);
		}

		return true;
	}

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
		sqlInner.append(DaoUtil.getValueLikeSqlClauseForDataValueTable("", true, columnToQueryCriteria, sqlParameterValues));

		// A user can specify some filters on other columns than the prompt one, and we want the context-specific distinct values
		// of this prompt
		if (additionalColumnsWithCriteriasMap != null) {
			// Each extra column adds a subquery that keeps only rows whose value in that column
			// matches its criteria. The criteria are ANDed.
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

		// ROWNUM limits the raw rows before de-duplication, so fewer than rowNum distinct values
		// may come back. With rowNum of 2, rows A, A, B yield only [A].
		if (rowNum >= 1) {
			sql.append(" SELECT * FROM ( ").append(sqlInner).append(" ) WHERE ROWNUM <= ").append(rowNum);
		} else {
			sql = sqlInner;
		}

		int index = 1;
		// Turns each ? into a numbered named parameter, :1, :2 and so on, in order, so the
		// positional list can bind through the named-parameter map. The order of
		// sqlParameterValues must match the order of the ? marks.
		String strSql = DaoUtil.replaceQuestionMarksWithColonPrefixedNumberedParameters(sql.toString(), index);
		Map<String, Object> args = DaoUtil.convertToNumberedParameterMap(sqlParameterValues, 1, true);
		List<String> nonDistinctValues = sjt.query(strSql, new DaoUtil.DataValueStringRowMapper(), args);
		// The TreeSet removes duplicates and sorts in natural string order.
		SortedSet<String> sortedDistinctValueSet = new TreeSet<String>(nonDistinctValues);
		return new ArrayList<String>(sortedDistinctValueSet);
	}	
	
	@Override
	public void insertData(int inventoryId, List<DataRow> rows, Integer[] columnSequenceToIDMap, boolean dataIncludesRowIds) {
		// Navigation mappers are checked before any sequence value is drawn or any row is written.
		Assert.isTrue((rows != null) && (columnSequenceToIDMap != null));
		Set<String> proposedNavigationNames = DataRow.getNavigationMappers(rows);
		SortedSet<String> invalidNavigationNames = navigationDao.getInvalidNavigationNames(proposedNavigationNames);
		if (invalidNavigationNames.size() > 0) {
			throw new Error("Attempted to insert data with the following invalid navigation mappers: "
				+ invalidNavigationNames);
		}

		DaoUtil.SequenceWrapper rowSequence = null;
		DaoUtil.SequenceWrapper valueSequence = null;
		// With dataIncludesRowIds the caller's ids are used unchanged. Otherwise ids come from
		// DATAROW_ID and are written back into each DataRow.
		if (!dataIncludesRowIds) {
			rowSequence = new DaoUtil.SequenceWrapper(miscDao, "DATAROW_ID");
			rowSequence.init();
		}
		valueSequence = new DaoUtil.SequenceWrapper(miscDao, "DATAVALUE_ID");
		valueSequence.init();

		// Must equal both the number of columns in the datarow INSERT and the number of
		// assignments below.
		int DATAROW_INSERT_ARG_COUNT = 16;
		List<Object[]> rowArgArrayList = new ArrayList<Object[]>();
		int DATAVALUE_INSERT_ARG_COUNT = 5;
		List<Object[]> valueArgArrayList = new ArrayList<Object[]>();

		// One timestamp is shared by every row in the call.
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
			rowArgs[index++] = row.getId();
			rowArgs[index++] = inventoryId;
			// The row id is also stored as the SEQUENCE column.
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
			rowArgs[index++] = row.getReverseLastUpdatedById();
			rowArgs[index++] = row.getReverseSourceKey();
			rowArgArrayList.add(rowArgs);

			int emptyValueCount = 0;
			for (int j = 0; j < row.getValueCount(); j++) {
				String data = row.getValue(j);
				// Values that are blank or whitespace-only are counted as empty and get no
				// datavalue row.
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
				// Only non-empty values reach this check, so surplus trailing empty values are
				// accepted.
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
			// A row with no values at all also fails here, since 0 == 0. Any failure stops the
			// call before either batch is sent, but sequence values already drawn are consumed.
			if (row.getValueCount() == emptyValueCount) {
				throw new Error("Invalid data row: data rows must have one or more column values.");
			}
		}

		// Rows are inserted before values, whose row_id refers to them.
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

	private SortedMap<Long, SortedSet<IdAndName>> getRowCountToInvMap(List<Integer> allTableIdsUnderMenuNode,
		List<String> filters) {
		// Highest counts come first. For counts A=5, B=0, C=5 the result is {5:[A,C], 0:[B]}, and
		// each set is sorted by name.
		SortedMap<Long, SortedSet<IdAndName>> toReturn = new TreeMap<Long, SortedSet<IdAndName>>(
			Collections.reverseOrder());

		// The label filter sits in the join condition, not the WHERE, so inventories with no
		// matching rows still appear. COUNT(DR.ID) counts them as 0.
		String sql = " select  I.id as INVENTORY_ID, I.name, COUNT (DR.ID) as ROWCOUNT  from DATAROW DR right outer join INVENTORY I "
			+ " on DR.INVENTORY_ID = I.id and DR.inclusive_filter in (:filters) "
			+ " where i.id in (:inventoryIds) "
			+ " GROUP BY i.name, i.id ";

		// Oracle accepts at most 1000 entries in an IN list, so ids are queried in chunks. Each
		// inventory falls in one chunk, so its count is never split.
		for (List<Integer> inventoryIds : SCUtil.splitList(allTableIdsUnderMenuNode, 1000)) {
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

	@Override
	public List<String> getDistinctFilters(boolean isAudit) {
		// The table name comes only from these two literals.
		String tableName = "datarow";
		if (isAudit) {
			tableName = "datarow_history";
		}
		return this.sjt.query(
			"select /*+ parallel(" + Config.getOracleDegreeOfParallelism() + ") */ distinct inclusive_filter from "
				+ tableName + " order by inclusive_filter",
			new DaoUtil.StringRowMapper());
	}

	@Override
	public void migrateNavigationMappers(String sourceNavigationName, String targetNavigationName) {
		// Applies to every inventory. A null source matches no rows under SQL equality.
		sjt.update("update datarow set navigation_filter = ? where NAVIGATION_FILTER = ?", targetNavigationName,
			sourceNavigationName);
	}

	@Override
	public void updateNavigationMapperInPivot(Integer jobId, Integer inventoryId, String labelToUpdate,
		String navigationMapper) {
		// A null inventoryId throws on unboxing before any SQL runs.
		sjt.update(
			"update " + DirectConnectDao.generateDataPivotTableName(jobId, inventoryId.intValue())
				+ " set navigation_filter = ? where inclusive_filter = ? ",
			navigationMapper, labelToUpdate);
	}

	@Override
	public List<NavigationMappersInLabelsButNotInScenario> getNavigationMappersInLabelsButNotInScenario(
		List<String> labels,
		int scenarioId) {
		// Counts rows whose label is in labels and that belong to inventories linked through
		// NAVIGATION_X_INVENTORY. The navigation filter must be null or not used by the scenario
		// or by any scenario reached through the action_scenario_id chain (CONNECT BY). Results
		// are grouped per label, navigation filter and inventory.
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
}
