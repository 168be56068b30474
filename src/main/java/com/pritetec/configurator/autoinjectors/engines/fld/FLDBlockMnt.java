/*
 * Fills an FLD block with its column layout and its data rows. loadData builds the layout from the
 * block's own fields, fetches the rows for the block id through DataService with the given
 * inclusive filter, logs a warning when none come back and then the row count, and stores both on
 * the block.
 */
package com.pritetec.configurator.autoinjectors.engines.fld;

import com.pritetec.configurator.autoinjectors.general.GeneralMnt;
import com.pritetec.configurator.domain.DataRow;
import com.pritetec.configurator.domain.FLDBlock;
import com.pritetec.configurator.service.DataService;
import com.pritetec.configurator.utility.SpringUtil;

import java.util.List;

public class FLDBlockMnt
{
    private final GeneralMnt generalMnt;

    public FLDBlockMnt(GeneralMnt generalMnt)
    {
        this.generalMnt = generalMnt;
    }
    
    public void loadData(FLDBlock block , String inclusiveFiltersParam)
    {
        String rscTableName = block.getName();
        int tableId = block.getId();
        FLDBlockStructure fldBlockStructure = new FLDBlockStructure(tableId);
        fldBlockStructure.loadTableStructure(block);
        
    	List<DataRow> data = SpringUtil.getBean(DataService.class).getData(tableId,inclusiveFiltersParam);          
        // An empty result is not an error: the block still receives the empty list and the layout.
        if (data.isEmpty())
		{
            String warningMsg = "FLD Generation warning: there are no records loaded for the table name: '" + rscTableName+"' (tableId: "+tableId+")";                          	
            generalMnt.printTimeStamp(warningMsg);
		}		         
        generalMnt.printTimeStamp(data.size()+" records loaded for the table: '" + rscTableName+"'"+" (tableId: "+tableId+")");
        block.setData(data);
        block.setDataStructure(fldBlockStructure);
    }
}
