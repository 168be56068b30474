/*
 * Holds the ordered column layout of one table or FLD block as TDataColumnStructure entries in a
 * TreeMap keyed by position, so every walk over the keys runs in ascending position order. One of
 * the two loadTableStructure methods must run first; until then columns is null and every lookup
 * fails. Callers then read the layout back by position, by case-insensitive title, or as filtered
 * parallel lists of names and slots.
 */
package com.pritetec.configurator.autoinjectors.engines.fld;

import com.pritetec.configurator.autoinjectors.general.GeneralConstants;
import com.pritetec.configurator.domain.DataColumn;
import com.pritetec.configurator.domain.FLDBlock;
import com.pritetec.configurator.domain.Inventory;
import com.pritetec.configurator.generation.TDataColumnStructure;
import com.pritetec.configurator.inventory0006.Field;
import com.pritetec.configurator.service.InventoryService;
import com.pritetec.configurator.utility.SpringUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;

public class FLDBlockStructure
{
    private final int tableId;
    private String tableName;
    /**
     * Null until a load method runs; each load replaces it with a new map, so a second load
     * discards the first layout.
     */
    private TreeMap<Integer, TDataColumnStructure> columns;
    
    public int getColumnCount(){
        return columns.size();
    }
    
    public FLDBlockStructure(int tableId)
    {
        this.tableId = tableId;
    }
    
    public List<String> getAllColumnNamesSortedByPosition(){
        Set<Integer> s = this.columns.keySet();
        List<String> columns = new ArrayList<String>();
        Iterator<Integer> i = s.iterator();
        while(i.hasNext()){
            Integer position = i.next();    
            TDataColumnStructure column = getColumnAtPosition(position);
            columns.add(column.getTitle());
        }                        
        return columns;
    }
    
    @Override
	public String toString() {
		return "FLDBlockStructure [tableId=" + tableId + ", tableName="
				+ tableName + ", columns=" + columns + "]";
	}

	/**
	 * Same walk as getAllColumnNamesSortedByPosition but keeps the column objects; keys 3, 1 and 7
	 * come back as the columns at 1, 3 and 7.
	 */
	public List<TDataColumnStructure> getAllColumnsSortedByPosition(){
        Set<Integer> s = this.columns.keySet();
        List<TDataColumnStructure> columns = new ArrayList<TDataColumnStructure>();
        Iterator<Integer> i = s.iterator();
        while(i.hasNext()){
            Integer position = i.next();    
            TDataColumnStructure column = getColumnAtPosition(position);
            columns.add(column);
        }                        
        return columns;
    }
    
    /**
     * Returns null when no column holds that position, since positions need not be consecutive.
     */
    public TDataColumnStructure getColumnAtPosition(int position){
        return columns.get(new Integer(position));
    }    
    
    /**
     * Returns the lowest position whose title matches ignoring case, or -1; titles NAME at 2 and
     * name at 5 give 2 for "Name".
     */
    public int getDataColPosition(String columnName)
    {
        Set<Integer> s = this.columns.keySet();
        Iterator<Integer> i = s.iterator();
        while(i.hasNext()){
            Integer position = i.next();    
            TDataColumnStructure col = columns.get(position);
            if(col.getTitle().equalsIgnoreCase(columnName)){
                return position;
            }
        }
        return -1;
    }
    
    /**
     * Returns the maximum position of a column 
     * (-1 if there are no columns)
     */
    public int getMaxPosition(){
        // Walks every key and keeps the last one, which in a TreeMap is the largest.
        Set<Integer> s = this.columns.keySet();
        Iterator<Integer> i = s.iterator();
        Integer position = null;
        while(i.hasNext()){
            position = i.next();    
        }
        if(position == null){
            return -1;
        }else{
            return position.intValue();
        }
    }    
    
    /**
     * @return the tableId
     */
    public int getTableId()
    {
        return tableId;
    }
    
    /**
     * @return the tableName
     */
    public String getTableName()
    {
        return tableName;
    }
    
    /**
     * Keys each inventory data column by its sequence, so two columns with the same sequence leave
     * only the later one. A substitution that is null, blank or the word null (trimmed, ignoring
     * case) is stored as empty. Any failure is rethrown as an Error naming tableName, which still
     * holds its earlier value if the name lookup itself failed.
     */
    public void loadTableStructure()
    {
        try
        {
        	tableName = SpringUtil.getBean(InventoryService.class).getInventoryReferenceByID(tableId).getName();
            this.columns = new TreeMap<Integer, TDataColumnStructure>();
            List<DataColumn> dataColumns = SpringUtil.getBean(InventoryService.class).getDataColumns(tableId,false);
            for (DataColumn dataColumn: dataColumns)
            {            	
            	TDataColumnStructure col = new TDataColumnStructure(dataColumn.getSequence());
                col.setTableName(this.tableName);
                col.setTitle(dataColumn.getName());
                if ((dataColumn.getSubstitution() != null)
                        && !dataColumn.getSubstitution().trim().equalsIgnoreCase("")
                        && !dataColumn.getSubstitution().trim().equalsIgnoreCase("null"))
                {
                    // The untrimmed value is passed on, with a different separator from the one
                    // the block load uses.
                    col.setSubstitution(dataColumn.getSubstitution() , "#@!|*&%"); 
                }
                else
                {
                    col.setSubstitution("" , "#@!|*&%");
                }
                this.columns.put(dataColumn.getSequence(), col);
            }
        }catch(Throwable t){
            throw new Error("Unable to loadTableStructure for tableName = "+this.tableName , t);
        }
    }
    
    /**
     * Skips fields whose Oracle field type is BUTTON and numbers the rest 0, 1, 2 in field order;
     * fields A, a BUTTON, then C give A at 0 and C at 1. Substitutions follow the same empty rule
     * as the inventory load, with "###" as the separator.
     */
    public void loadTableStructure(FLDBlock block)
    {    	
        this.columns = new TreeMap<Integer, TDataColumnStructure>();
        tableName = block.getName();
        List<Field> fields = block.getFields();
        int fieldsSize = fields.size();
        int index = -1;
        for (int i=0;i<fieldsSize;i++)
        {
        	Field field = fields.get(i);
            String colName = field.getName();            
            String sub = field.getSubstitution();            
            String newColumnType = field.getFldFormFieldData().getOracleFieldType().toString();            
            if ((newColumnType != null) && (!newColumnType.trim().equalsIgnoreCase("BUTTON")))
            {
            	index ++;
            	TDataColumnStructure col = new TDataColumnStructure(index);
                col.setTitle(colName);
                col.setTableName(tableName);
                if ((sub != null) && !sub.trim().equalsIgnoreCase("") && !sub.trim().equalsIgnoreCase("null"))
                {
                    col.setSubstitution(sub , "###");
                }
                else
                {
                    col.setSubstitution("", "###");
                }
                this.columns.put(index, col);
            }
        }
    }
    
    
    public int size() {
        return this.columns.size();
    }

    /**
     * Appends to the caller's lists, keeping names and positions in step: one pair per kept
     * column, in ascending position. A null inventory keeps every column, otherwise only
     * data-entry columns pass, and columns whose trimmed title GeneralConstants treats as not used
     * are dropped. The position added is the column's slot, not its map key.
     */
    public void extractColumnsAndPositions(List<String> columns, List<Integer> positions, Inventory inventory) {
        
        List<TDataColumnStructure> columnsStructure = getAllColumnsSortedByPosition();
        for (int i=0;i<columnsStructure.size();i++)
        {
            TDataColumnStructure column = columnsStructure.get(i);
            if (inventory==null || inventory.isDataEntryColumn(column.getTitle())) 
            {
                String columnName = column.getTitle();
                int position = column.getSlot();
                if (GeneralConstants.isStringEqualToNOTUSED(columnName.trim()))
                {
                    // skip
                } else
                {
                    columns.add(columnName);
                    positions.add(position);
                }
            }
        }
    }

}
