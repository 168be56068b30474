/*
 * Decides whether to emit an OK command by comparing a source number with a number from a matching
 * target-table row. The target row is the first one whose lookup columns (parameter6) equal the
 * current source row's lookup columns (parameter3) position by position, ignoring case. In length
 * mode the source number is parameter2 itself when it parses as an integer, otherwise the integer
 * stored in that source column, and OK needs source < target. In the other mode the source number
 * is the character length of the source cell, and OK needs source > target. Target tables not yet
 * in the navigation's block map are loaded and stored there.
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
import com.pritetec.configurator.utility.SCUtil;
import com.pritetec.configurator.utility.SpringUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class ValidationTemplate implements Template {
	private FLDNavigation navigation;
	private GeneralMnt generalMnt;
	/**
	 * Selects the comparison mode for the template's lifetime: true means literal-or-column
	 * integer with source < target, false means string length with source > target.
	 */
	private final boolean isLengthValidation;
	/**
	 * Separator for the comma-separated lookup column lists in step arguments and parameters.
	 */
	public static final String VALIDATION_COLUMNS_SEPARATOR = ",";
	
	
	/**
	 * True only when Integer.valueOf parses the text. Null, "12.0", " 12" and values outside the
	 * int range all give false.
	 */
	private static boolean isNumber(String val){
		boolean isNumber = false;
		try{
			Integer.valueOf(val);
			isNumber= true;
		}catch(Exception e){
		}
		return isNumber;
	}
	
	public ValidationTemplate(boolean isLengthValidation){
		this.isLengthValidation = isLengthValidation;
	}
	
    @Override
    public Collection<TableAndColumnName> getTableAndColumnNames(NavigationStep step)
    {
    	Collection<TableAndColumnName> toReturn = new ArrayList<TableAndColumnName>();
    	
    	String sourceRSCColumnName = step.getArguments().getArgumentArray(1);
    	// In length mode a numeric argument 1 is a literal bound, not a column name, so the pair
    	// is reported with a null column.
    	if(isLengthValidation){
    		boolean isNumber = isNumber(sourceRSCColumnName);    		
    		if(isNumber){
    			// the length is already a number. so we don't need to consider its step arguments as table.column    			
    			sourceRSCColumnName = null;
    		}
    	}
    	// Argument layout: 0 source table, 1 source column or literal, 2 source lookup columns, 3
    	// target table, 4 target column, 5 target lookup columns.
    	toReturn.add(new TableAndColumnName(step.getArguments().getArgumentArray(0),sourceRSCColumnName));
    	
    	String sourceLookupColumnNames = step.getArguments().getArgumentArray(2);    	
		for(String columnName:SCUtil.splitStringBySeparator(sourceLookupColumnNames, VALIDATION_COLUMNS_SEPARATOR)){
			toReturn.add(new TableAndColumnName(step.getArguments().getArgumentArray(0),columnName));    		
    	}
    	    	
    	toReturn.add(new TableAndColumnName(step.getArguments().getArgumentArray(3),step.getArguments().getArgumentArray(4)));
    	String targetLookupColumnNames = step.getArguments().getArgumentArray(5);
		for(String columnName:SCUtil.splitStringBySeparator(targetLookupColumnNames, VALIDATION_COLUMNS_SEPARATOR)){
			toReturn.add(new TableAndColumnName(step.getArguments().getArgumentArray(3),columnName));    		
    	}
		return toReturn;
    }
    
    private boolean generateOK(Properties properties) throws Exception {
    	// OK By default. Mandatory mapping
    	String sourceRSCTableName = properties.getProperty("parameter1");
    	String sourceRSCColumnName = properties.getProperty("parameter2");
    	String sourceLookupColumnNames = properties.getProperty("parameter3");
    	String targetRscTableName = properties.getProperty("parameter4");
    	String targetRscColumnName = properties.getProperty("parameter5");
    	String targetLookupColumnNames = properties.getProperty("parameter6");
    	
		Map<String, FLDBlock> fldBlocks = navigation.getFLDBlocks();
		FLDBlock sourceRSCBlock = getBlock(fldBlocks,sourceRSCTableName);
		DataRow currentRow = sourceRSCBlock.getCurrentRow();
		// With no current source row the validation fails quietly instead of throwing.
		if(currentRow==null){
			generalMnt.printTimeStamp("VALIDATION LOG,  comparison, no current record for the table: '"+sourceRSCTableName+"'");
    		return false;
		}

		FLDBlock targetRscBlock = getBlock(fldBlocks,targetRscTableName);
		// The target table is loaded lazily, once, and kept in the shared block map under the
		// block's name.
		if(targetRscBlock==null){
			// the block was not loaded
			targetRscBlock = loadTable(targetRscTableName);
	        fldBlocks.put(targetRscBlock.getName(), targetRscBlock);
		}
    	
		List<String> sourceLookupColumnNamesList = SCUtil.splitStringBySeparator(sourceLookupColumnNames, VALIDATION_COLUMNS_SEPARATOR);    		    		
		String[] sourceLookupValues = new String[sourceLookupColumnNamesList.size()];

    	for(int i=0;i<sourceLookupColumnNamesList.size();i++){
			String sourceLookupColumnName = sourceLookupColumnNamesList.get(i);
			int sourceLookupColumnNameIndex = sourceRSCBlock.getColumnIndex(sourceLookupColumnName);
			String sourceLookupValue = currentRow.getValue(sourceLookupColumnNameIndex);
			// A null source lookup cell becomes "", so it matches target cells that are null or
			// empty.
			if(sourceLookupValue==null){
				sourceLookupValue="";
			}
    		sourceLookupValues[i]=sourceLookupValue;
    	}

    	List<String> targetLookupColumnNamesList = SCUtil.splitStringBySeparator(targetLookupColumnNames, VALIDATION_COLUMNS_SEPARATOR);    		    		    	
    	// Source and target lookup values are paired by position, so the two lists must have the
    	// same length.
    	if(sourceLookupColumnNamesList.size()!=targetLookupColumnNamesList.size()){
    		throw new Exception("The lookup columns: source and target must match in count.");
    	}
    		
		int targetRscColumnNameIndex = targetRscBlock.getColumnIndex(targetRscColumnName);
    	
		List<DataRow> targetData = targetRscBlock.getData();
		// Null data throws, but an empty list only leads to "no match" and a false result.
		if(targetData==null){
			throw new Exception("No data in the table: '"+targetRscTableName+"' (parameter4) used in VALIDATION template.");
		}
		
		int[] targetLookupIndexes = new int[targetLookupColumnNamesList.size()];
		for(int i=0;i<targetLookupColumnNamesList.size();i++){
			String targetLookupColumnName = targetLookupColumnNamesList.get(i);
			int targetLookupColumnNameIndex = targetRscBlock.getColumnIndex(targetLookupColumnName);
			targetLookupIndexes[i]=targetLookupColumnNameIndex;
		}
    	
		Integer targetRowId= null;
		String targetRscColumnNameValue = null;
		
		// Picks the first row where every lookup pair matches, ignoring case. Example: source
		// lookups ["A","x"] match a target row holding ["a","X"]. Values are not trimmed here.
		for(int i=0;i<targetData.size();i++){
			DataRow targetRow = targetData.get(i);
			
			boolean isAllMatchingLookupColumns =true;
			for(int j=0;j<targetLookupIndexes.length;j++){
				int targetLookupIndex = targetLookupIndexes[j];
				String targetLookupValue = targetRow.getValue(targetLookupIndex);
				if(targetLookupValue==null){
					targetLookupValue="";
				}
				String sourceLookupValue = sourceLookupValues[j];
		    	if(!targetLookupValue.equalsIgnoreCase(sourceLookupValue)){
		    		isAllMatchingLookupColumns=false;
		    		break;
		    	}
			}
			if(isAllMatchingLookupColumns){
				targetRscColumnNameValue = targetRow.getValue(targetRscColumnNameIndex);
		    	targetRowId = targetRow.getId();
				break;
			}
		}    		
    	// No matching row, or a matching row with a null target cell, both fail quietly.
    	if(targetRscColumnNameValue==null){
    		generalMnt.printTimeStamp(
    				"VALIDATION LOG,  comparison, no data in the column: '"+targetRscColumnName+"' " +
    						"of the table:"+" '"+targetRscTableName+"'");
       		return false;
    	}
    	    	
    	int sourceValue = -1;
    	if(isLengthValidation){
    		boolean isNumber = isNumber(sourceRSCColumnName);    		
    		// Example: parameter2 "10" is used directly as the source number, and no column is
    		// read.
    		if(isNumber){
    			// the length is already a number.
    			sourceValue = Integer.valueOf(sourceRSCColumnName);
    		}else{
    			int sourceRSCColumnNameIndex = sourceRSCBlock.getColumnIndex(sourceRSCColumnName);
    			String sourceRSCColumnNameValue = currentRow.getValue(sourceRSCColumnNameIndex);
    			if(sourceRSCColumnNameValue==null){
    				generalMnt.printTimeStamp("VALIDATION LOG,  comparison, sourceValue: "+sourceRSCColumnNameValue+" is missing" +
    							" so returning.");
            		return false;
    			}
    			// A non-numeric source cell in length mode is a data error, reported with both row
    			// ids to help locate the offending records.
    			isNumber = isNumber(sourceRSCColumnNameValue);
    			if(!isNumber){
    				Integer sourceRowId = currentRow.getId();
    				throw new Exception("Length validation, the value '"+sourceRSCColumnNameValue+"' in the table/ column: '"+sourceRSCTableName+"'/'"+sourceRSCColumnName+"' must be a number. "+
    						"Source record row id: '"+sourceRowId+"'"+
    						" (table name: '"+sourceRSCTableName+"') . "+    						
    						"Target record row id: '"+targetRowId+"'"+
    						" (table name: '"+targetRscTableName+"')");    				
    			}
    			sourceValue = Integer.valueOf(sourceRSCColumnNameValue);    			
    		}
    		
    	}else{
			int sourceRSCColumnNameIndex = sourceRSCBlock.getColumnIndex(sourceRSCColumnName);
			String sourceRSCColumnNameValue = currentRow.getValue(sourceRSCColumnNameIndex);
			if(sourceRSCColumnNameValue==null){
				generalMnt.printTimeStamp("VALIDATION LOG,  comparison, sourceValue: "+sourceRSCColumnNameValue+" is missing" +
							" so returning.");
				return false;
			}
			// Uses the text length, not its numeric value. Example: "ABCDE" gives 5.
			sourceValue = sourceRSCColumnNameValue.length(); 
    	}
		
		// The target cell must parse as int in both modes, otherwise an exception is thrown with
		// both row ids.
		boolean isNumber = isNumber(targetRscColumnNameValue);    		
		if(!isNumber){
			Integer sourceRowId = currentRow.getId();
			throw new Exception("The value '"+targetRscColumnNameValue+"' in the table/ column: '"+targetRscTableName+"'/'"+targetRscColumnName+"' must be a number. "+
					"Source record row id: '"+sourceRowId+"'"+
					" (table name: '"+sourceRSCTableName+"') . "+    						
					"Target record row id: '"+targetRowId+"'"+
					" (table name: '"+targetRscTableName+"')");    				
		}
		int targetValue = Integer.valueOf(targetRscColumnNameValue);

    	// Example: source 10 and target 12 gives OK; equal values do not, since the test is
    	// strict.
    	if(isLengthValidation){
			generalMnt.printTimeStamp("VALIDATION LOG,  comparison, IF sourceValue: "+sourceValue+" < targetValue: "+targetValue+
					" THEN OK will be generated.");
    		// generate ok if sourceValue (comparison) is lower than targetvalue
    		return sourceValue<targetValue;
    	}else{
			// Example: source "ABCDE" (length 5) against target 4 gives 5 > 4, so OK is generated.
			generalMnt.printTimeStamp("VALIDATION LOG,  comparison, IF sourceValue: "+sourceValue+" > targetValue: "+targetValue+
					" THEN OK will be generated.");
    		// generate ok if sourceValue (field) is higher than targetvalue
    		return sourceValue>targetValue;
    	}
    	
	}
    
	/**
	 * Returns null when the table has not been loaded yet, which generateOK uses to trigger
	 * loadTable for the target table.
	 */
	private FLDBlock getBlock(Map<String, FLDBlock> fldBlocks, String sourceRSCTableName) {
    	FLDBlock block = fldBlocks.get(sourceRSCTableName);
		return block;
	}


	@Override
	public String getOutput(Properties properties) throws Exception {
		// On success returns a "#" line followed by the OK line; otherwise returns an empty
		// string. Exceptions from generateOK propagate.
		StringBuffer output = new StringBuffer();
		boolean generateOK = generateOK(properties);
		if(generateOK){
			generalMnt.printTimeStamp("FLD generation log: validation successful, going to generate OK fld command.");
			output.append("# VALIDATION , CLICKING YES ON POPUP WINDOW \n");			
			output.append("USER_EXIT CHOICE OK\n");			
		}else{
			generalMnt.printTimeStamp("FLD generation log: validation unsuccessful");
		}
		return output.toString();
	}

	/**
	 * Same loading steps as the advanced template: the InventoryService block is loaded and then
	 * filtered with the navigation engine's labels. The caller stores the result in the block map.
	 */
	private FLDBlock loadTable(String tableName) {
		FLDBlockMnt fldBlockMnt = new FLDBlockMnt(generalMnt);
		FLDBlock block = (FLDBlock)SpringUtil.getBean(InventoryService.class).getInventoryByName(tableName);
		FLDEngine fldEngine = navigation.getFLDEngine();
		String inclusiveFilters = fldEngine.getLabels();
		fldBlockMnt.loadData(block, inclusiveFilters);
		block.applyFilters(inclusiveFilters);
		return block;
	}
	
	/**
	 * Also caches the navigation's GeneralMnt; every other method depends on both fields being set
	 * here first.
	 */
	public void setNavigation(FLDNavigation navigation) {
		this.navigation = navigation;
		generalMnt = navigation.getGeneralMnt();
	}	
}
