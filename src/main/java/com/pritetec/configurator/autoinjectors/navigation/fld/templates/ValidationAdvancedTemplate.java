/*
 * Decides whether to emit the FLD command "USER_EXIT CHOICE OK" by comparing two integers looked
 * up for one source value. getOutput calls generateOK, which reads parameter1 to parameter8, takes
 * the source value from the current row of the source block, and finds the first matching row in
 * each of two lookup tables. Success requires the second target number to be strictly greater than
 * the first. Lookup tables missing from the navigation's block map are loaded and put into that
 * shared map, so later steps reuse them. setNavigation must run before getOutput because it
 * supplies both navigation and generalMnt.
 */
package com.pritetec.configurator.autoinjectors.navigation.fld.templates;

import com.zenrilin.configurator.navigation0004.NavigationStep;
import com.pritetec.configurator.autoinjectors.engines.fld.FLDBlockMnt;
import com.pritetec.configurator.autoinjectors.engines.fld.FLDEngine;
import com.pritetec.configurator.autoinjectors.general.GeneralMnt;
import com.pritetec.configurator.autoinjectors.navigation.fld.FLDNavigation;
import com.pritetec.configurator.domain.DataRow;
import com.pritetec.configurator.domain.FLDBlock;
import com.pritetec.configurator.domain.TableAndColumnName;
import com.pritetec.configurator.service.InventoryService;
import com.pritetec.configurator.utility.SpringUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class ValidationAdvancedTemplate implements Template {
	private FLDNavigation navigation;
	private GeneralMnt generalMnt;
	
    /**
     * Returns the block registered under the table name, or null when the map has no entry;
     * callers treat null as a signal to call loadTable.
     */
    static FLDBlock getBlock(Map<String, FLDBlock> fldBlocks, String sourceRSCTableName) {
    	FLDBlock block = fldBlocks.get(sourceRSCTableName);
		return block;
	}
    
	/**
	 * Gets the table's block from the InventoryService bean, loads its rows using the engine's
	 * labels as inclusive filters, then applies the same filters to the block; putting the block
	 * into the block map is left to the caller.
	 */
	public static FLDBlock loadTable(String tableName, GeneralMnt generalMnt,FLDEngine fldEngine) {
		FLDBlockMnt fldBlockMnt = new FLDBlockMnt(generalMnt);
		FLDBlock block = (FLDBlock)SpringUtil.getBean(InventoryService.class).getInventoryByName(tableName);
		String inclusiveFilters = fldEngine.getLabels();
		fldBlockMnt.loadData(block, inclusiveFilters);
		block.applyFilters(inclusiveFilters);
		return block;
	}
	
    @Override
    public Collection<TableAndColumnName> getTableAndColumnNames(NavigationStep step)
    {
    	Collection<TableAndColumnName> toReturn = new ArrayList<TableAndColumnName>();
    	// Argument layout: 0/1 source table and column; 2 first lookup table with lookup column 3
    	// and target column 4; 5 second lookup table with lookup column 6 and target column 7,
    	// matching parameter1 to parameter8 in generateOK.
    	toReturn.add(new TableAndColumnName(step.getArguments().getArgumentArray(0),step.getArguments().getArgumentArray(1)));
    	toReturn.add(new TableAndColumnName(step.getArguments().getArgumentArray(2),step.getArguments().getArgumentArray(3)));
    	toReturn.add(new TableAndColumnName(step.getArguments().getArgumentArray(2),step.getArguments().getArgumentArray(4)));
    	toReturn.add(new TableAndColumnName(step.getArguments().getArgumentArray(5),step.getArguments().getArgumentArray(6)));    	
    	toReturn.add(new TableAndColumnName(step.getArguments().getArgumentArray(5),step.getArguments().getArgumentArray(7)));    	
		return toReturn;
    }
    
    private boolean generateOK(Properties properties) throws Exception {
    	// OK By default. Mandatory mapping
    	String sourceTableName = properties.getProperty("parameter1");
    	String sourceColumnName = properties.getProperty("parameter2");
    	
    	String firstLookupTableName =  properties.getProperty("parameter3");
		String firstLookupColumnName = properties.getProperty("parameter4");
    	String firstTargetColumnName = properties.getProperty("parameter5");
    	
		String secondLookupTableName =  properties.getProperty("parameter6");
		String secondLookupColumnName = properties.getProperty("parameter7");
    	String secondTargetColumnName = properties.getProperty("parameter8");
    	
    	FLDEngine fldEngine = navigation.getFLDEngine();
		Map<String, FLDBlock> fldBlocks = navigation.getFLDBlocks();
		FLDBlock sourceBlock = getBlock(fldBlocks,sourceTableName);
		
		DataRow currentRow = sourceBlock.getCurrentRow();
		
		int sourceColumnNameIndex = sourceBlock.getColumnIndex(sourceColumnName);
		// With no current row the validation fails quietly and no OK is generated, instead of
		// throwing.
		if(currentRow==null){
			generalMnt.printTimeStamp("VALIDATION ADVANCED LOG, FAILURE: no data in the table: '"+sourceTableName+"'");
			return false;
		}
		String sourceValue = currentRow.getValue(sourceColumnNameIndex);
		
		// A null or blank source value counts as success: there is nothing to validate, so OK is
		// generated.
		if(sourceValue==null || sourceValue.trim().equalsIgnoreCase("")){
			generalMnt.printTimeStamp("VALIDATION ADVANCED LOG, SUCCESS:  generating OK fld command (source value is missing).");
    		return true;
    	}			

		// A lookup table is loaded only once, then stored under the block's own name in the
		// navigation's shared map.
		FLDBlock firstLookupBlock = getBlock(fldBlocks,firstLookupTableName);
		if(firstLookupBlock==null){
			firstLookupBlock = loadTable(firstLookupTableName,generalMnt,fldEngine);
	        fldBlocks.put(firstLookupBlock.getName(), firstLookupBlock);
		}
		int firstLookupColumnNameIndex = firstLookupBlock.getColumnIndex(firstLookupColumnName);
    	
		List<DataRow> data = firstLookupBlock.getData();
		
		String firstTargetValue = null;
		for(int i=0;i<data.size();i++){
			DataRow row = data.get(i);
			String temp = row.getValue(firstLookupColumnNameIndex);
			// Only the lookup cell is trimmed, not the source value, and the comparison ignores
			// case; the first matching row wins.
			if(temp!=null && temp.trim().equalsIgnoreCase(sourceValue)){
				// match
				int firstTargetColumnNameIndex = firstLookupBlock.getColumnIndex(firstTargetColumnName);
				firstTargetValue = row.getValue(firstTargetColumnNameIndex);
				break;
			}
		}
		// No matching row, or a match whose target cell is null, makes the validation fail
		// quietly; the same case for the second table throws instead.
		if(firstTargetValue==null){
			generalMnt.printTimeStamp("VALIDATION ADVANCED LOG, FAILURE: "+
									" target value cannot be found in the first lookup table: '"+firstLookupTableName+"'"+
									" for the column: '"+firstTargetColumnName+"'" +
									" and source data: '"+sourceValue+"'");
			return false;
		}

		FLDBlock secondLookupBlock = getBlock(fldBlocks,secondLookupTableName);
		if(secondLookupBlock==null){
			secondLookupBlock = loadTable(secondLookupTableName,generalMnt,fldEngine);
	        fldBlocks.put(secondLookupBlock.getName(), secondLookupBlock);
		}
		int secondLookupColumnNameIndex = secondLookupBlock.getColumnIndex(secondLookupColumnName);
		data = secondLookupBlock.getData();
		String secondTargetValue = null;
		for(int i=0;i<data.size();i++){
			DataRow row = data.get(i);
			String temp = row.getValue(secondLookupColumnNameIndex);
			if(temp!=null && temp.trim().equalsIgnoreCase(sourceValue)){
				// match
				try{
					int secondTargetColumnNameIndex = secondLookupBlock.getColumnIndex(secondTargetColumnName);
					secondTargetValue = row.getValue(secondTargetColumnNameIndex);
				}catch(Exception e){
					e.printStackTrace();
					throw new Exception("ERRROR VALIDATION ADVANCED: unable to find the second target column name: '"+secondTargetColumnName+"' (param-8)" +
							" in the table: '"+secondLookupTableName+"'");
				}
				
				break;
			}
		}
		if(secondTargetValue==null){
        	throw new Exception("FLD generation error: VALIDATION_ADV template failed because" +
        			" a match cannot be found for the value '"+sourceValue+"' of column '"+
        			sourceColumnName+"'" +
        			" (table: '"+sourceTableName+"')" +
        			" in the column: '"+secondLookupColumnName+"'" +
        			" (table: '"+secondLookupBlock.getName()+"')" );
		}

		// Both targets must parse as int, with no trimming, otherwise an exception is thrown.
		// Example: first "3", second "5" gives 5 > 3, so OK; first "4", second "4" fails because
		// the test is strict.
		int firstTargetValueInt = -1;
		int secondTargetValueInt = -1;
		try{
			firstTargetValueInt = Integer.valueOf(firstTargetValue);
		}catch(Exception e){
			throw new Exception("Error: the first target value is not a number: '"+firstTargetValue+"'");
		}
		try{
			secondTargetValueInt = Integer.valueOf(secondTargetValue);
		}catch(Exception e){
			throw new Exception("Error: the second target value is not a number: '"+secondTargetValue+"'");
		}
		boolean isSecondTargetValueHigher = secondTargetValueInt > firstTargetValueInt;

		if(isSecondTargetValueHigher){
			generalMnt.printTimeStamp("VALIDATION ADVANCED LOG, SUCCESS: "+ 
									" comparison succeed: "+
									secondTargetValueInt + " (table: '"+secondLookupTableName+"' ) > "+
									firstTargetValueInt + " (table: '"+firstLookupTableName+"' column: '"+firstTargetColumnName+"' ) ");				
    		return true;
    	}
		generalMnt.printTimeStamp("VALIDATION ADVANCED LOG, FAILURE: "+ 
				" comparison failed: "+
				secondTargetValueInt + " (table: '"+secondLookupTableName+"' ) > "+
				firstTargetValueInt + " (table: '"+firstLookupTableName+"' column: '"+firstTargetColumnName+"' ) ");				
    	return false;
    }
	    
	@Override
	public String getOutput(Properties properties) throws Exception {
		// Returns either the single OK line or an empty string; exceptions from generateOK
		// propagate to the caller.
		StringBuffer output = new StringBuffer();
		boolean generateOK = generateOK(properties);
		if(generateOK){
			generalMnt.printTimeStamp("FLD generation log: validation successful, going to generate OK fld command.");
			output.append("USER_EXIT CHOICE OK\n");	
		} else {
			generalMnt.printTimeStamp("FLD generation log: validation  advanced unsuccessful");
		}
		return output.toString();
	}
    
	/**
	 * Also caches the navigation's GeneralMnt, which every log call in this class needs.
	 */
	public void setNavigation(FLDNavigation navigation) {
		this.navigation = navigation;
		generalMnt = navigation.getGeneralMnt();
	}		
}
