/*
 * Applies an UPDATE business rule using the engine state held in bre. The one-argument
 * applyUpdateRule picks the lookup project and inclusive filter, loads and filters the lookup
 * rows, and hands itself with those rows to BusinessRulesService for chunked processing. The
 * five-argument overload takes a batch of source rows plus lookup rows. It computes the assigned
 * values, converts the changed rows into a map of row id to sequence values, and writes them
 * through DataService.
 */
package com.pritetec.configurator.knowledge.br;

import com.pritetec.configurator.domain.DataRow;
import com.pritetec.configurator.domain.Project;
import com.pritetec.configurator.service.BusinessRulesService;
import com.pritetec.configurator.service.DataService;
import com.pritetec.configurator.utility.SpringUtil;

import java.util.List;
import java.util.Map;

public class BusinessRuleUpdateSQLGenerationUtils extends BusinessRuleModeSQLGenerationUtils{
    
   
    /**
     * Constructor
     * @param bre
     */
    public BusinessRuleUpdateSQLGenerationUtils(BusinessRuleEngine bre){ 
        super(bre);
    }
 
    /**
     * Process Update Rule
     * @param bru
     * @param sourceDataRows
     * @param dataRowsLookup
     * @param columnSequenceToIDMap
     * @param maxPosition
     * @return
     * @throws Exception
     */
    public int applyUpdateRule(BusinessRuleUpdate bru,List<DataRow> sourceDataRows,List<DataRow> dataRowsLookup,
            Integer[] columnSequenceToIDMap,int maxPosition) 
                    throws Exception{
        BusinessRuleInventory assignmentInventory = bru.getBusinessRuleAssignmentInventory();
        // This map is computed from sourceDataRows before the assignment step runs, using the
        // target table's column-ID-to-sequence map.
        Map<Integer,Map<Integer,Boolean>> emptyDataColumnSequencesMap = BusinessRuleUtils.getEmptyDataColumnSequencesMap(BusinessRuleUtils.getColumnIDToSequenceMap(bre.getTargetProject(),assignmentInventory.getTableId()),bru.getItems(),sourceDataRows);
        // The same source list is passed as both of the last two arguments.
        List<DataRow> dataRowsToUpdate = applyAssignmentRuleOnDataRows(bre.getTargetProject(),bru,dataRowsLookup,sourceDataRows,sourceDataRows);
        int dataRowsUpdatedCount = dataRowsToUpdate.size();        
        // When no rows need updating, DataService is not called and 0 is returned.
        if (dataRowsUpdatedCount > 0) {
            Map<Integer,Map<Integer,String>> rowIdToSequenceValueMap = BusinessRuleUtils.convertDataRowListToDataRowMap(maxPosition,BusinessRuleUtils.getColumnIDToSequenceMap(bre.getTargetProject(),assignmentInventory.getTableId()),bru.getItems(),dataRowsToUpdate); 
            SpringUtil.getBean(DataService.class).updateData(columnSequenceToIDMap,rowIdToSequenceValueMap,maxPosition,emptyDataColumnSequencesMap);
        }            
        return dataRowsUpdatedCount;
    }       
    
    public int applyUpdateRule(BusinessRuleUpdate bru)
            throws Exception {
        String lookupInclusiveFilter = bre.getNewInclusiveFilter();
        Project lookupProject = bre.getTargetProject();
        
        // Project ids are compared by int value. When the projects differ, the lookup uses the
        // source project and the source label. When they are the same, it uses the target project
        // and the new inclusive filter.
        if (bre.getSourceProject().getId().intValue() != bre.getTargetProject().getId().intValue()) {
            //lookup on source project
            lookupInclusiveFilter = bre.getSourceLabel();
            lookupProject = bre.getSourceProject();
        }

        List<DataRow> dataRowsLookup = loadAndFilterDataRowsLookup(lookupInclusiveFilter,lookupProject,bru);
        // Whichever project the lookup used, the rows to process are selected with the new
        // inclusive filter.
        return SpringUtil.getBean(BusinessRulesService.class).processBusinessRuleDataRowsPerChunk(this,bru,bru.getBusinessRuleAssignmentInventory().getTableId(),bru.getBusinessRuleAssignmentInventory().getTableName(),dataRowsLookup,bre.getNewInclusiveFilter());
    }
    
}
