/*
 * Runs business-rule queries over a JdbcTemplateMultiSchemaWrapper built in init.
 * getBusinessRulesSet walks a parent/child set hierarchy in a pivot table with an Oracle CONNECT
 * BY query. processBusinessRuleDataRowsPerChunk gets its row query from DataDao and streams the
 * rows into a BusinessRuleDataRowMapper, which does the rule work. init must run after
 * setDataSource, and dataDao must be set before processing.
 */
package com.pritetec.configurator.dao;

import com.pritetec.configurator.dao.util.BusinessRuleDataRowMapper;
import com.pritetec.configurator.dao.util.DaoUtil;
import com.pritetec.configurator.dao.util.JdbcTemplateMultiSchemaWrapper;
import com.pritetec.configurator.domain.DataRow;
import com.pritetec.configurator.domain.Inventory;
import com.pritetec.configurator.knowledge.br.BusinessRule;
import com.pritetec.configurator.knowledge.br.BusinessRuleModeSQLGenerationUtils;

import java.util.ArrayList;
import java.util.List;

import javax.sql.DataSource;

import org.springframework.jdbc.core.JdbcTemplate;

public class BusinessRulesDaoImpl implements BusinessRulesDao {

    private DataSource dataSource;
    private JdbcTemplateMultiSchemaWrapper sjt;
    private DataDao dataDao;

    public void setDataSource(DataSource dataSource) {
        this.dataSource = dataSource;
    }

    public void setDataDao(DataDao dataDao) {
        this.dataDao = dataDao;
    }

    @Override
    public void init() {
        sjt = new JdbcTemplateMultiSchemaWrapper(new JdbcTemplate(dataSource),false);
    }

    @Override
    public List<String> getBusinessRulesSet(Integer jobId, Integer tableId, Integer parentSetColumnId, Integer setColumnId,
            Integer statusColumnColumnId, String setName) throws Exception {
        // Table and column names come from DirectConnectDao and are spliced into the SQL text;
        // only the set name is a bind value.
        String tableName = DirectConnectDao.generateDataPivotTableName(jobId, tableId);
        String setColumnName = DirectConnectDao.generateColumnNameForDataPivotView(setColumnId, "VALUE_SMALL");
        String statusColumnName = DirectConnectDao.generateColumnNameForDataPivotView(statusColumnColumnId, "VALUE_SMALL");
        String parentSetColumnName = DirectConnectDao.generateColumnNameForDataPivotView(parentSetColumnId, "VALUE_SMALL");
        StringBuffer sql = new StringBuffer("");
        // Keeps only rows whose status column reads 'on' in any letter case.
        sql.append("select ").append(setColumnName).append(" from ").append(tableName).append(" where lower(").append(statusColumnName).append(")= 'on' \n");
        // Starts at rows whose parent set matches setName, then follows each row's set value to
        // the children naming it as parent; siblings come out in ROW_ID order.
        sql.append(" start with lower(").append(parentSetColumnName).append(") = ? \n");
        sql.append("connect by prior ").append(setColumnName).append(" = ").append(parentSetColumnName).append(" ORDER SIBLINGS BY ROW_ID ");
        // Both sides are lowercased, so the match ignores case; a null setName throws
        // NullPointerException here.
        return sjt.query(sql.toString(), new DaoUtil.StringRowMapper(), setName.toLowerCase());
    }

    @Override
    public int processBusinessRuleDataRowsPerChunk(BusinessRuleModeSQLGenerationUtils brModeUtils, BusinessRule br, int tableId, Integer[] columnIds, List<DataRow> dataRowsLookup, List<String> inclusiveFilters, Inventory inventory, int totalRecordToProcessCount, int maxPosition) {
        // Orders by filter, then row, then column, so each row's values arrive together.
        String orderByClause = " ORDER BY inclusive_filter asc,row_sequence,column_sequence";
        List<Object> sqlParameterValues = new ArrayList<Object>();
        // The SQL comes back with its bind values in sqlParameterValues, which are passed to the
        // query below in the same order.
        String sql = dataDao.getPreparedStatementToRetrieveDataRows(tableId, inclusiveFilters, null, null, null, sqlParameterValues, orderByClause);

        BusinessRuleDataRowMapper mapper = new BusinessRuleDataRowMapper(brModeUtils, br, dataRowsLookup, columnIds, inventory, maxPosition, totalRecordToProcessCount);
        sjt.query(sql, mapper, sqlParameterValues.toArray());
        // Runs after the query has passed every row to the mapper; the method then returns the
        // mapper's valid record count.
        mapper.processDataRowsPerChunk();
        return mapper.getValidRecordCount();
    }


}
