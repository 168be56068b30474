/*
 * Emits an OK command when the current row of the navigation's current block passes two checks.
 * The column named by parameter3 must equal parameter4, ignoring case. The column named by
 * parameter1 must hold one of the comma-separated values in parameter2. getOutput calls generateOK
 * and turns its result into either the OK line or an empty string. setNavigation must run first.
 */
package com.pritetec.configurator.autoinjectors.navigation.fld.templates;

import com.zenrilin.configurator.navigation0004.NavigationStep;
import com.pritetec.configurator.autoinjectors.general.GeneralMnt;
import com.pritetec.configurator.autoinjectors.navigation.fld.FLDNavigation;
import com.pritetec.configurator.domain.DataRow;
import com.pritetec.configurator.domain.FLDBlock;
import com.pritetec.configurator.domain.TableAndColumnName;

import java.util.Collection;
import java.util.Properties;

public class ValidationPCTemplate implements Template {
	private FLDNavigation navigation;
	private GeneralMnt generalMnt;
	
	
	private boolean generateOK(Properties properties) throws Exception {
		// OK By default. Mandatory mapping
		String firstSourceColumnName = properties.getProperty("parameter1");
		String firstSourceValues = properties.getProperty("parameter2");
		String secondSourceColumnName = properties.getProperty("parameter3");
		String secondSourceValue =  properties.getProperty("parameter4");
		
		navigation.getFLDBlocks();
		FLDBlock currentBlock = navigation.getCurrentBlock();
		
		DataRow currentRow = currentBlock.getCurrentRow();
		
		int sourceColumnNameIndex = currentBlock.getColumnIndex(firstSourceColumnName);
		String lookupValue = currentRow.getValue(sourceColumnNameIndex);
		
		sourceColumnNameIndex = currentBlock.getColumnIndex(secondSourceColumnName);
		String secondValue = currentRow.getValue(sourceColumnNameIndex);

		// The expected value is trimmed but the row value is not; a null row value never matches.
		// This check runs before the list match and short-circuits it.
		if (!secondSourceValue.trim().equalsIgnoreCase(secondValue)) {
			return false;
		}
		
		return matchValue(firstSourceValues, lookupValue);
    }
	
    @Override
    public String getOutput(Properties properties) throws Exception {
		StringBuffer output = new StringBuffer();
		boolean generateOK = generateOK(properties);
		if(generateOK){
			generalMnt.printTimeStamp("FLD generation log: validation successful, going to generate OK fld command.");
			output.append("USER_EXIT CHOICE OK\n");			
		} else {
			generalMnt.printTimeStamp("FLD generation log: VALIDATION_PC unsuccessful");
		}
		return output.toString();
    }
	
	 /**
	  * A null or blank row value never matches. Each list entry is trimmed before a
	  * case-insensitive comparison, so "A, B" matches "b"; the row value itself is compared
	  * untrimmed.
	  */
	 private boolean matchValue(String sourceValues, String lookupValue) 
     {
         if (lookupValue==null || lookupValue.trim().equalsIgnoreCase("")) {
             // no match
             return false;
         }
         String[] values = sourceValues.split(",");

         for (int i = 0; i < values.length; i++) 
         {
             String value = values[i];

             if (value.trim().equalsIgnoreCase(lookupValue)) 
             {
                 // match
                 return true;
             }
         }

         // no match
         return false;
    }
	    
	public void setNavigation(FLDNavigation navigation) {
		this.navigation = navigation;
		generalMnt = navigation.getGeneralMnt();
	}

	
    /**
     * This template reports no table and column pairs for its step.
     */
    @Override
	public Collection<TableAndColumnName> getTableAndColumnNames(NavigationStep step) {
		return null;
	}

}
