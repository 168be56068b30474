package com.pritetec.configurator.dao;

import com.pritetec.configurator.DataFactory;
import com.pritetec.configurator.autoinjectors.engines.fld.FLDBlockStructure;
import com.pritetec.configurator.dao.util.DaoUtil;
import com.pritetec.configurator.dao.util.DataRowAccumulator;
import com.pritetec.configurator.dao.util.JdbcTemplateMultiSchemaWrapper;
import com.pritetec.configurator.domain.DataRow;
import com.pritetec.configurator.domain.Inventory;
import com.pritetec.configurator.knowledge.DataEntryColumn;
import com.pritetec.configurator.utility.CurrentProjectContextHolder;
import com.pritetec.configurator.utility.SCUtil;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import org.springframework.util.Assert;
import org.springframework.util.StringUtils;

public class DataDaoImpl implements DataDao
{
			
    private InventoryDao inventoryDao;
    private JdbcTemplateMultiSchemaWrapper sjt;


	@Override
	public int massUpdateData(final int tableId, final Map<String, String> filterNamesValues, final FLDBlockStructure fldBlockStructure, Map<String, String> massUpdateNamesValues,boolean cleanupOrphanRowsThatExistPostUpdateAsIWillNotDoItManuallyLater)
	{
		// Nothing is written and no permission check is made when there is nothing to set.
		if (massUpdateNamesValues.isEmpty())
		{
			return 0;
		}
		// Permissions are checked before any SQL runs, so a rejected filter changes no rows.
		this.checkFiltersNoWritePermissions(tableId, filterNamesValues, fldBlockStructure);
		final List<String> inventoryColumnNames = fldBlockStructure.getAllColumnNamesSortedByPosition();
		final List<DataEntryColumn> dataEntrycolumns = getDataEntryColumns();
		
		// SQL to actually run
		final List<Object> sqlRowStatementUpdateParameterValues = new ArrayList<Object>();
		final List<Object> sqlRowStatementWhereParameterValues = new ArrayList<Object>();
		StringBuffer sqlRowUpdates = new  StringBuffer();
		sqlRowUpdates.append("update datarow dr set LAST_UPDATED_ON=sysdate,LAST_UPDATED_BY=? " );
		sqlRowStatementUpdateParameterValues.add(String.valueOf(CurrentProjectContextHolder.getUserId()));
		
		sqlRowUpdates.append(addUpdateValues(massUpdateNamesValues, dataEntrycolumns, sqlRowStatementUpdateParameterValues));
		sqlRowUpdates.append(" where dr.inventory_id=?  " );
		sqlRowStatementUpdateParameterValues.add(String.valueOf(tableId));
		
		sqlRowUpdates.append(addFilterValues(tableId, inventoryColumnNames.size(), dataEntrycolumns, filterNamesValues, sqlRowStatementWhereParameterValues));
		
		String strSqlRowUpdates=DaoUtil.replaceQuestionMarksWithColonPrefixedNumberedParameters(sqlRowUpdates.toString(), 0); 
		Map<String,Object> argsRowUpdates=DaoUtil.convertToNumberedParameterMap(sqlRowStatementUpdateParameterValues, 0,true);
		// The WHERE-clause filter values come after every SET value and after the inventory id in
		// the statement. So their numbering starts at the size of the update list, keeping each
		// value aligned with its "?".
		argsRowUpdates=DaoUtil.convertToNumberedParameterMap(argsRowUpdates, sqlRowStatementWhereParameterValues, sqlRowStatementUpdateParameterValues.size(),true);
		
		int rowCount=sjt.update(strSqlRowUpdates, argsRowUpdates);
		
		// When no row matched, there are no values to rewrite.
		if (rowCount == 0)
		{
			return 0;
		}
		
		
		final Map<Integer, Integer> dataColumnSequenceToIdMap = inventoryDao.getDataColumnSequenceToIdMap(tableId);
		final List<Integer> columnIdsToReceiveUpdates = new ArrayList<Integer>();
		// A column counts as updated when its "RSCCOLUMN_<position>" key is present, even with an
		// empty value. Its existing values are then deleted for all matched rows.
		for (int i = 0; i < inventoryColumnNames.size(); i++)
		{
			final String tempKey = "RSCCOLUMN_" + i;
			final String value =  massUpdateNamesValues.get(tempKey);
			if (value != null)
			{
				columnIdsToReceiveUpdates.add(dataColumnSequenceToIdMap.get(i));
			}
		}
		
		// The row stamp above is the only change when no data column was named.
		if (columnIdsToReceiveUpdates.size()==0)
		{
			return rowCount;
		}
		
		//build sql to select row ids
		
		final List<Object> sqlSelectParameterValues = new ArrayList<Object>();
		StringBuffer sqlSelect = new  StringBuffer();
		// Row ids are selected again after the datarow update, using the same filters. This query
		// therefore sees the rows as they are after that update.
		sqlSelect.append("select id from datarow dr where dr.inventory_id=?  " );
		sqlSelectParameterValues.add(String.valueOf(tableId));
		sqlSelect.append(addFilterValues(tableId, inventoryColumnNames.size(), dataEntrycolumns, filterNamesValues, sqlSelectParameterValues));
		
		String strSqlSelect=DaoUtil.replaceQuestionMarksWithColonPrefixedNumberedParameters(sqlSelect.toString(), 0); 
		Map<String,Object> argsSelect=DaoUtil.convertToNumberedParameterMap(sqlSelectParameterValues, 0,true);
		List<Integer> rowIdsToUpdate=sjt.query(strSqlSelect, new DaoUtil.IntegerRowMapper(),argsSelect);

		// Oracle limits an IN list to 1000 elements. Each chunk gets its own delete, inserts and
		// optional cleanup.
		for(List<Integer> rowIdsToUpdateChunk: SCUtil.splitList(rowIdsToUpdate, 1000))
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
				// An empty value is not inserted. Its column was still cleared by the delete
				// above, so mass-updating "RSCCOLUMN_3" to "" empties that column on every matched
				// row.
				if (null != value && !value.equals(""))
				{
					String valueInsertSQL="INSERT INTO datavalue(id, column_id, row_id, value_small, value_large) \tSELECT datavalue_id.nextval, :columnId, dr.ID, :valueSmall, :valueLarge \tFROM datarow dr                                                                           \tWHERE dr.inventory_id = :tableId                                                                    AND dr.id IN (:rowIdsToUpdateChunk) ";
				
						Map<String,Object> insertArgs=new HashMap<String,Object>();
						insertArgs.put("columnId", dataColumnSequenceToIdMap.get(i));
						// Only trailing whitespace is removed before storing. Leading whitespace
						// is kept.
						value = StringUtils.trimTrailingWhitespace(value);
						// Each value goes into exactly one of value_small and value_large. The
						// other one gets an empty string.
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
			// This runs after the inserts, so only rows left with no datavalue at all are
			// soft-deleted. This happens, for example, when every remaining value was cleared with
			// an empty string.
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


	private StringBuffer getSQLQueryForKBDataTable(List<DataEntryColumn> dataEntrycolumns, int inventoryColumnCount,
			int tableId, Map<String, String> filterNamesValues,List<Object> sqlStatementParameterValues,String singleDataRowColumnToReturn)
	{
		StringBuffer sql = new StringBuffer();
		
		sql.append(" select ");
		// With a single column requested, the datavalue and inventory_column joins and the ORDER
		// BY are left out. That yields one result row per data row, which the distinct count in
		// getDataPagination depends on.
		if(singleDataRowColumnToReturn==null)
		{
			sql.append(getRowColumnQueryText("DR.", dataEntrycolumns));
			sql.append(", DV.value_small, DV.value_large, ic.sequence as COLUMN_SEQUENCE");
			sql.append(", dr.last_updated_by as LAST_UPDATED_BY_ID, dr.last_updated_on as LAST_UPDATED_DATE ");
	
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
			sql.append(" ORDER BY ROW_SEQUENCE, COLUMN_SEQUENCE");
		}

		return sql;
		
	}

	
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
		// This drops the final comma. The list must not be empty, because setLength(-1) would
		// throw.
		toReturn.setLength(toReturn.length() - ",".length());
		return toReturn.toString();
	}
	
	private final Integer[] getMinMaxDataRowForCriteria(int inventoryColumnCount,List<DataEntryColumn> dataEntrycolumns, int pageIndex, int tableId,
			Map<String, String> filterNamesValues)
	{
		List<Object> sqlStatementParameterValues = new ArrayList<Object>();
		sqlStatementParameterValues.add(String.valueOf(tableId));
		StringBuffer sql = new StringBuffer();
		sql.append(" SELECT MIN (ID) as min, MAX (ID) as max ");
		sql.append(" FROM (SELECT ROWNUM rowno, a.* ");
		sql.append(" FROM (SELECT dr.ID FROM datarow dr WHERE dr.inventory_id = ? ");
		
		sql.append(addFilterValues(tableId, inventoryColumnCount, dataEntrycolumns, filterNamesValues, sqlStatementParameterValues));

		sql.append(" ORDER BY dr.SEQUENCE ASC) a) b ");
		// A pageIndex of -1 means no paging, so the bounds cover every matching row.
		if (pageIndex!=-1)
		{
			// The page size is fixed at 20. For example, pageIndex 2 selects rownos 41 to 60. The
			// result is the smallest and largest ID among those rows.
			sql.append(" where rowno between ((? * ?) + 1) and ((? + 1) * ?)");
			sqlStatementParameterValues.add("" + pageIndex);
			sqlStatementParameterValues.add("20");
			sqlStatementParameterValues.add("" + pageIndex);
			sqlStatementParameterValues.add("20");
		}
		String strSql=DaoUtil.replaceQuestionMarksWithColonPrefixedNumberedParameters(sql.toString(),0);
		final Map<String, Object> args=DaoUtil.convertToNumberedParameterMap(sqlStatementParameterValues, 0,true);
		List<Integer[]> result = sjt.query(strSql, new DaoUtil.IntegerArrayRowMapper(2),args);
		// MIN/MAX without GROUP BY yields a single row, so more than one row is treated as an
		// error.
		Assert.isTrue(result.size() <= 1);
		if (result.size() == 0)
		{
			throw new Error("No resultSet!");
		}
		return result.get(0);
	}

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

		// The labels use the same page size of 20 as getMinMaxDataRowForCriteria. For example, 45
		// records give "1 to 20", "21 to 40" and "41 to 45".
		int pagesCount = totalRecords / 20;
		int pagesCountRemainder = totalRecords % 20;
		List<String> res = new ArrayList<String>();
		for (int i = 0; i < pagesCount; i++)
		{
			String text = (i * 20) + 1 + " to " + (i + 1) * 20;
			res.add(text);
		}
		if (pagesCountRemainder != 0)
		{
			String text = (pagesCount * 20) + 1 + " to " + (pagesCount * 20 + pagesCountRemainder);
			res.add(text);
		}
		return res;
	}

	private List<DataEntryColumn> getDataEntryColumns() {
		List<DataEntryColumn> res = new ArrayList<DataEntryColumn>();
		// The ROW_ID and ROW_SEQUENCE synonyms are what the ORDER BY in getSQLQueryForKBDataTable
		// refers to.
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
		
		dec = new DataEntryColumn("RSCCOLUMN_EXTRA_LAST_UPDATED_BY_FILTER", "LAST_UPDATED_BY");
		res.add(dec);

		return res;
	}
	
	@Override
	public List<DataRow> getData(int tableId, int pageIndex,FLDBlockStructure fldBlockStructure, Map<String, String> filterNamesValues)
	{
		// A null writer makes the rows come back as a list. Integer.MAX_VALUE sets the
		// accumulator's buffer limit.
		return getData(tableId, pageIndex, fldBlockStructure, filterNamesValues,null,null,Integer.MAX_VALUE);
	}

	@Override
	public List<DataRow> getData(final int tableId, int pageIndex,final FLDBlockStructure fldBlockStructure,Map<String, String> filterNamesValues, final PrintWriter exportToThisWriterInsteadOfReturningHugeList,final AtomicInteger rowCountReturnArgumentForExports, int maximumRowBufferSize)
	{
		final Inventory inventory=inventoryDao.getInventoryByID(tableId);
		final List<String> inventoryColumnNames = fldBlockStructure.getAllColumnNamesSortedByPosition();
		DataRowAccumulator dataRowAccumulator=new DataRowAccumulator(inventory, inventoryColumnNames, exportToThisWriterInsteadOfReturningHugeList);
		return getData(tableId,pageIndex,fldBlockStructure,filterNamesValues,exportToThisWriterInsteadOfReturningHugeList,rowCountReturnArgumentForExports,dataRowAccumulator, maximumRowBufferSize);
	}

	public List<DataRow> getData(final int tableId, int pageIndex,final FLDBlockStructure fldBlockStructure,Map<String, String> filterNamesValues, final PrintWriter exportToThisWriterInsteadOfReturningHugeList,final AtomicInteger rowCountReturnArgumentForExports,final DataRowAccumulator dataRowAccumulator, int maximumRowBufferSize)
	{
		StringBuffer sql = new StringBuffer();
		final List<String> inventoryColumnNames = fldBlockStructure.getAllColumnNamesSortedByPosition();	
		final List<Object> sqlStatementParameterValues = new ArrayList<Object>();
		
		List<DataEntryColumn> dataEntrycolumns=null;
		
		dataEntrycolumns=getDataEntryColumns();
				
		sql.append(getSQLQueryForKBDataTable(dataEntrycolumns, inventoryColumnNames.size(), tableId,
				filterNamesValues, sqlStatementParameterValues,null));
		
		if (pageIndex!=-1)
		{
			StringBuffer sqlTemp = new StringBuffer();
			// add the criteria concerning min/max row id
			Integer[] minMaxRowIDs = getMinMaxDataRowForCriteria(inventoryColumnNames.size(), dataEntrycolumns, pageIndex,
					tableId, filterNamesValues);
			sqlTemp.append(" dr.ID >= " + minMaxRowIDs[0] + " AND ");
			sqlTemp.append(" dr.ID <= " + minMaxRowIDs[1] + " AND ");
			String WHERE=" WHERE ";
			// Every " WHERE " in the query gets the id bounds inserted after it. For example, "
			// WHERE dr.inventory_id = ?" becomes " WHERE  dr.ID >= 101 AND  dr.ID <= 120 AND
			// dr.inventory_id = ?". The bounds are literals rather than "?", so the parameter
			// numbering built earlier still lines up.
			sql = new StringBuffer(sql.toString().replaceAll(WHERE, " WHERE " + sqlTemp));
		}
		String strSql=DaoUtil.replaceQuestionMarksWithColonPrefixedNumberedParameters(sql.toString(),0);
		final Map<String, Object> args=DaoUtil.convertToNumberedParameterMap(sqlStatementParameterValues, 0,true);
		dataRowAccumulator.setMaximumRowBufferSize(maximumRowBufferSize);
		sjt.query(strSql,dataRowAccumulator,args);
		
		// The accumulator still holds the last row when the query ends, so it is written here. The
		// export row count is only set when such a row exists.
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
	@Override
	public int deleteData(final List<Integer> dataLineIds)
	{
		// An empty list returns 0 without touching the database.
		if (dataLineIds.size() == 0)
		{
			return dataLineIds.size();
		}
		//the limitation on the number of elements in an "in" clause requires us to split here:
		for(List<Integer> subList:SCUtil.splitList(dataLineIds, 1000))
		{
			Map<String,Object> args=new HashMap<String,Object>();
			args.put("userId", CurrentProjectContextHolder.getUserId());
			args.put("subList", subList);
			// This is a soft delete by row id alone, with no inventory restriction.
			sjt.update(
				 " UPDATE datarow dr SET dr.IS_DELETED = 'Y', dr.last_updated_on=sysdate, dr.last_updated_by=:userId "
				+"       where dr.id IN (:subList) ",args
			);
		}
		// This is the number of ids passed in, not the number of rows the updates matched.
		return dataLineIds.size();
	}

	@Override
	public int deleteData(int tableId, Map<String, String> filterNamesValues,boolean checkFilterPermissions)
	{
		// The table structure is loaded here so the caller need not pass one.
		FLDBlockStructure tableStructure = new FLDBlockStructure(tableId);
		tableStructure.loadTableStructure();

		// Callers may skip the filter permission check.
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
		// Rows are only flagged IS_DELETED = 'Y'. Their datavalue rows are kept, and the count of
		// flagged rows is returned.
		int rowCount=sjt.update(strSqlDeleteRows, argsDeleteRows);

		return rowCount;
	}
}
