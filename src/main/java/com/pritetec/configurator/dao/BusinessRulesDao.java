/*
 * Declares business-rule data access: init, a lookup of the set names in a hierarchy below a named
 * set, and per-chunk processing of a table's data rows for one rule, which returns an int count.
 */
package com.pritetec.configurator.dao;

import com.pritetec.configurator.domain.DataRow;
import com.pritetec.configurator.domain.Inventory;
import com.pritetec.configurator.knowledge.br.BusinessRule;
import com.pritetec.configurator.knowledge.br.BusinessRuleModeSQLGenerationUtils;

import java.util.List;

public interface BusinessRulesDao {
    
    public void init();

    public List<String> getBusinessRulesSet(Integer jobId, Integer tableId, Integer parentSetColumnId, Integer setColumnId,
                        Integer statusColumnColumnId, String setName) throws Exception;

    public int processBusinessRuleDataRowsPerChunk(BusinessRuleModeSQLGenerationUtils brModeUtils, BusinessRule br, int tableId, Integer[] columnIds, List<DataRow> dataRowsLookup, List<String> inclusiveFilters, Inventory inventory, int totalRecordToProcessCount, int maxPosition);


}
