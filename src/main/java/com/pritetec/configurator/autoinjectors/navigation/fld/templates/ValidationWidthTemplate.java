/*
 * Decides whether to emit an OK user-exit command by checking that a number on the source table's
 * current row is smaller than a limit reached through two chained lookup tables. The current row's
 * two key values select a row in the first lookup table. That row's two result values select a row
 * in the second lookup table, whose limit column is compared with the source row's value column.
 * Blocks come from the navigation's block map, and a lookup table not found there is loaded and
 * put into that map. setNavigation must run before getOutput, because the check reads both fields
 * it sets.
 */
package com.pritetec.configurator.autoinjectors.navigation.fld.templates;

import com.zenrilin.configurator.navigation0004.NavigationStep;
import com.pritetec.configurator.autoinjectors.engines.fld.FLDEngine;
import com.pritetec.configurator.autoinjectors.general.GeneralMnt;
import com.pritetec.configurator.autoinjectors.navigation.fld.FLDNavigation;
import com.pritetec.configurator.domain.DataRow;
import com.pritetec.configurator.domain.FLDBlock;
import com.pritetec.configurator.domain.TableAndColumnName;
import com.pritetec.configurator.utility.SCUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class ValidationWidthTemplate implements Template {

	/**
	 * Source of the block map and the FLD engine used to load lookup tables; set only by
	 * setNavigation.
	 */
	private FLDNavigation navigation;
	/**
	 * Logger for every success, failure and warning message, taken from the navigation in
	 * setNavigation.
	 */
	private GeneralMnt generalMnt;
	
	/**
	 * Returns the text before the first comma, or the whole string when there is no comma, so
	 * "A,B,C" gives "A". A null input throws, but an empty string is returned as it is.
	 */
	private static String getFirstParameter(String parameters) throws Exception {
		if (parameters == null)
			throw new Exception("You must specify the column names.");
		int indexOf = parameters.indexOf(",");
		if (indexOf == -1)
			return parameters;			
		return parameters.substring(0, indexOf);
	}
	
	
	/**
	 * Returns everything after the first comma, so "A,B,C" gives "B,C". Only the first comma
	 * splits. A null input or one without a comma throws, so every pair parameter read in
	 * generateOK must hold at least two comma-separated names.
	 */
	private static String getSecondParameter(String parameters) throws Exception {
		if (parameters == null)
			throw new Exception("You must specify the column names.");
		int indexOf = parameters.indexOf(",");
		if (indexOf == -1)
			throw new Exception("You must separate the column names by comma.");
		return parameters.substring(indexOf+1);			
	}
	
	
	/**
	 * Lists each table/column pair the step uses, from positional arguments: table 0 with column 2
	 * and the comma-separated columns of 1, table 3 with the columns of 4 and 5, and table 6 with
	 * column 8 and the columns of 7. Pairs are added in that order, and duplicates are kept.
	 */
	public Collection<TableAndColumnName> getTableAndColumnNames(NavigationStep step) {
		Collection<TableAndColumnName> toReturn = new ArrayList<TableAndColumnName>();
		toReturn.add(new TableAndColumnName(step.getArguments().getArgumentArray(0), step.getArguments().getArgumentArray(2)));
		String sourceColumnNames = step.getArguments().getArgumentArray(1);
		for (String columnName : SCUtil.splitStringBySeparator(sourceColumnNames, ",")) {
			toReturn.add(new TableAndColumnName(step.getArguments().getArgumentArray(0), columnName));
		}
		// lookup 1
		String firstLookupToSourceColumnNames = step.getArguments().getArgumentArray(4);
		for (String columnName : SCUtil.splitStringBySeparator(firstLookupToSourceColumnNames, ",")) {
			toReturn.add(new TableAndColumnName(step.getArguments().getArgumentArray(3), columnName));
		}
		String firstLookupToTargetColumnNames = step.getArguments().getArgumentArray(5);
		for (String columnName : SCUtil.splitStringBySeparator(firstLookupToTargetColumnNames, ",")) {
			toReturn.add(new TableAndColumnName(step.getArguments().getArgumentArray(3), columnName));
		}
		// look up 2
		toReturn.add(new TableAndColumnName(step.getArguments().getArgumentArray(6), step.getArguments().getArgumentArray(8)));
		String secondLookupColumnNames = step.getArguments().getArgumentArray(7);
		for (String columnName : SCUtil.splitStringBySeparator(secondLookupColumnNames, ",")) {
			toReturn.add(new TableAndColumnName(step.getArguments().getArgumentArray(6), columnName));
		}
		return toReturn;
	}
	
	/**
	 * Returns true when the OK command should be generated. A missing current row, a failed lookup
	 * or a non-numeric value logs a message and returns false. A missing second target column
	 * throws. The parameters are read by name, parameter1 through parameter9.
	 */
	private boolean generateOK(Properties properties) throws Exception {		
		String sourceTableName = properties.getProperty("parameter1");
		String sourceColumnNames = properties.getProperty("parameter2");
		String sourceTargetColumnName = properties.getProperty("parameter3");
		String firstLookupTableName = properties.getProperty("parameter4");
		String firstLookupToSourceColumnNames = properties.getProperty("parameter5");
		String firstLookupToTargetColumnNames = properties.getProperty("parameter6");
		String secondLookupTableName = properties.getProperty("parameter7");
		String secondLookupColumnNames = properties.getProperty("parameter8");
		String secondTargetColumnName = properties.getProperty("parameter9");
		
		Map<String,FLDBlock> fldBlocks = navigation.getFLDBlocks();
		FLDBlock sourceBlock = ValidationAdvancedTemplate.getBlock(fldBlocks, sourceTableName);
		DataRow currentRow = sourceBlock.getCurrentRow();
		// With no current row there are no key values to look up, so the check fails before
		// reading any column.
		if (currentRow == null) {
			generalMnt.printTimeStamp("VALIDATION_WIDTH, FAILURE: no data in the table: '"+sourceTableName+"'");
			return false;
		}
		String sourceColumnName1 = getFirstParameter(sourceColumnNames);
		String sourceColumnName2 = getSecondParameter(sourceColumnNames);
		int sourceColumnName1Index = sourceBlock.getColumnIndex(sourceColumnName1);
		int sourceColumnName2Index = sourceBlock.getColumnIndex(sourceColumnName2);
		String sourceValue1 = currentRow.getValue(sourceColumnName1Index);
		String sourceValue2 = currentRow.getValue(sourceColumnName2Index);
		// If both keys are blank (null or only whitespace), the check succeeds without any lookup.
		// If only one key is blank, the lookups still run with that key taken as an empty string.
		if (((sourceValue1 == null) || (sourceValue1.trim().equalsIgnoreCase(""))) &&
				((sourceValue2 == null) || (sourceValue2.trim().equalsIgnoreCase("")))) {
			generalMnt.printTimeStamp("VALIDATION_WIDTH, SUCCESS:  generating OK fld command: source values are missing in the columns: '"+
					sourceColumnNames+"'");
			return true;
		}	
		// Replacing null with "" lets the later trim calls run safely and lets a missing key match
		// an empty lookup cell.
		if (sourceValue1 == null)
			sourceValue1 = "";
		if (sourceValue2 == null)
			sourceValue2 = "";
		int sourceTargetColumnNameIndex = sourceBlock.getColumnIndex(sourceTargetColumnName);
		// The value to compare is read now but parsed only after both lookups succeed.
		String finalSourceValue = currentRow.getValue(sourceTargetColumnNameIndex);
		FLDEngine fldEngine = navigation.getFLDEngine();
		FLDBlock firstLookupBlock = ValidationAdvancedTemplate.getBlock(fldBlocks, firstLookupTableName);
		// A table not yet in the map is loaded through the engine and stored under the loaded
		// block's own name, so a later call can reuse it without loading it again.
		if (firstLookupBlock == null) {
			 //load up the table
			 firstLookupBlock = ValidationAdvancedTemplate.loadTable(firstLookupTableName, generalMnt, fldEngine);	  
			 fldBlocks.put(firstLookupBlock.getName(),firstLookupBlock);
		}
		String firstLookupToSourceColumnName1 = getFirstParameter(firstLookupToSourceColumnNames);
		String firstLookupToSourceColumnName2 = getSecondParameter(firstLookupToSourceColumnNames);
		int firstLookupToSourceColumnName1Index = firstLookupBlock.getColumnIndex(firstLookupToSourceColumnName1);
		int firstLookupToSourceColumnName2Index = firstLookupBlock.getColumnIndex(firstLookupToSourceColumnName2);
		String firstLookupToTargetColumnName1 = getFirstParameter(firstLookupToTargetColumnNames);
		String firstLookupToTargetColumnName2 = getSecondParameter(firstLookupToTargetColumnNames);
		int firstLookupToTargetColumnName1Index = firstLookupBlock.getColumnIndex(firstLookupToTargetColumnName1);
		int firstLookupToTargetColumnName2Index = firstLookupBlock.getColumnIndex(firstLookupToTargetColumnName2);
		
		List<DataRow> data = firstLookupBlock.getData();
		String firstTargetCol1Value = null, firstTargetCol2Value = null;
		for (int i=0;i<data.size();i++) {
			DataRow row = data.get(i);
			String firstLookupToSourceColumnName1Value = row.getValue(firstLookupToSourceColumnName1Index);
			String firstLookupToSourceColumnName2Value = row.getValue(firstLookupToSourceColumnName2Index);
			if (firstLookupToSourceColumnName1Value == null)
				firstLookupToSourceColumnName1Value = "";
			if (firstLookupToSourceColumnName2Value == null)
				firstLookupToSourceColumnName2Value = "";
			// Lookup cells and source values are both trimmed. The first matching row wins
			// and later duplicates are ignored.
			if ((firstLookupToSourceColumnName1Value.trim().equalsIgnoreCase(sourceValue1.trim())) && 
					(firstLookupToSourceColumnName2Value.trim().equalsIgnoreCase(sourceValue2.trim()))) {
				firstTargetCol1Value = row.getValue(firstLookupToTargetColumnName1Index);
				firstTargetCol2Value = row.getValue(firstLookupToTargetColumnName2Index);
				break;
			}
		}
		// The check fails when no row matched, and also when the matched row has null in both
		// target cells. If only one target value is null, the check goes on.
		// equalsIgnoreCase(null) is false, so the second lookup then matches no row and fails.
		if ((firstTargetCol1Value == null) && (firstTargetCol2Value == null)) {
			generalMnt.printTimeStamp("VALIDATION_WIDTH template failed because a match cannot be found between the values '"+
					sourceValue1+"','"+sourceValue2+"' of columns: '"+sourceColumnNames+"' "+"(table: '"+sourceTableName+"')"+
					" and the data for the target columns: '"+firstLookupToSourceColumnNames+"' "+" (table: '"+firstLookupTableName+"')");
			return false;
		}
		FLDBlock secondLookupBlock = ValidationAdvancedTemplate.getBlock(fldBlocks, secondLookupTableName);
		if (secondLookupBlock == null) {
			 //load up the table
			 secondLookupBlock = ValidationAdvancedTemplate.loadTable(secondLookupTableName, generalMnt, fldEngine);	  
			 fldBlocks.put(secondLookupBlock.getName(),secondLookupBlock);
		}
		String secondLookupToTargetColumnName1 = getFirstParameter(secondLookupColumnNames);
		String secondLookupToTargetColumnName2 = getSecondParameter(secondLookupColumnNames);
		int secondLookupToTargetColumnName1Index = secondLookupBlock.getColumnIndex(secondLookupToTargetColumnName1);
		int secondLookupToTargetColumnName2Index = secondLookupBlock.getColumnIndex(secondLookupToTargetColumnName2);
		data = secondLookupBlock.getData();
		String secondTargetValue = null;
		for (int i=0;i<data.size();i++) {
			DataRow row = data.get(i);
			String secondLookupToSourceColumnName1Value = row.getValue(secondLookupToTargetColumnName1Index);
			String secondLookupToSourceColumnName2Value = row.getValue(secondLookupToTargetColumnName2Index);
			if (secondLookupToSourceColumnName1Value == null)
				secondLookupToSourceColumnName1Value = "";
			if (secondLookupToSourceColumnName2Value == null)
				secondLookupToSourceColumnName2Value = "";
			// Only the second table's cells are trimmed here. The values from the first lookup are
			// compared as they stand, case-insensitively, and the first matching row wins.
			if ((secondLookupToSourceColumnName1Value.trim().equalsIgnoreCase(firstTargetCol1Value)) && 
					(secondLookupToSourceColumnName2Value.trim().equalsIgnoreCase(firstTargetCol2Value))) {
				// Any exception while reading the target column is replaced by one naming the
				// column and table. The original exception is not attached.
				try {
					int secondTargetColumnNameIndex = secondLookupBlock.getColumnIndex(secondTargetColumnName);
					secondTargetValue = row.getValue(secondTargetColumnNameIndex);
					// A matched row always leaves a non-null value, so null after the loop means
					// no row matched. An empty cell becomes "" and then fails to parse as a
					// number.
					if (secondTargetValue == null)
						secondTargetValue = "";
				} catch (Exception e) {
					throw new Exception("ERROR VALIDATION_WIDTH: unable to find the second target column name: '"+secondTargetColumnName+
							"' in the table: '"+secondLookupTableName+"'");
				}
				break;
			}
		}
		if (secondTargetValue == null) {
			generalMnt.printTimeStamp("VALIDATION_WIDTH template failed because a match cannot be found between the values '"+
					firstTargetCol1Value+"','"+firstTargetCol2Value+"' of columns: '"+firstLookupToTargetColumnNames+"' "+"(table: '"+
					firstLookupTableName+"')"+
					" and the data for the target columns: '"+secondLookupColumnNames+"' "+" (table: '"+secondLookupTableName+"')");
			return false;
		}
		// The -1 defaults are never compared, because each failed parse returns first.
		int finalSourceValueInt = -1;
		int secondTargetValueInt = -1;
		try {
			// Integer.valueOf does not trim, so " 120" fails to parse, and a null value throws
			// NumberFormatException. Both cases are logged as a warning and the check returns
			// false.
			finalSourceValueInt = Integer.valueOf(finalSourceValue);
		} catch (Exception e) {
			generalMnt.printTimeStamp("Warning: the value in the column: '"+sourceTargetColumnName+"' "+
					" table: '"+sourceTableName+"' is not a number: '"+finalSourceValue+"'");
			return false;
		}
		try {
			secondTargetValueInt = Integer.valueOf(secondTargetValue);
		} catch (Exception e) {
				generalMnt.printTimeStamp("Warning: the value in the column: '"+secondTargetColumnName+"' "+
				" table: '"+secondLookupTableName+"' is not a number: '"+secondTargetValue+"'");
			return false;
		}
		// The comparison is strict. For example, 120 against a limit of 150 succeeds, while 150
		// against 150 fails.
		if (finalSourceValueInt < secondTargetValueInt) {
			generalMnt.printTimeStamp("VALIDATION_WIDTH, SUCCESS:  comparison succeed: "+finalSourceValueInt+" (table: '"+
					sourceTableName+"' column: '"+sourceTargetColumnName+"' ) < "+
					secondTargetValueInt+" (table: '"+secondLookupTableName+"' column: '"+secondTargetColumnName+"' )");
			return true;
		} else {
			generalMnt.printTimeStamp("VALIDATION_WIDTH, FAILURE:  comparison failed: "+secondTargetValueInt+" (table: '"+
					secondLookupTableName+"' column: '"+secondTargetColumnName+"' ) < "+
					finalSourceValueInt+" (table: '"+sourceTableName+"' column: '"+sourceTargetColumnName+"' ) ");
			return false;
		}
	}
	
	/**
	 * Returns "USER_EXIT CHOICE OK\n" when the check passes and an empty string otherwise.
	 * Exceptions from the check are passed on to the caller.
	 */
	public String getOutput(Properties properties) throws Exception {
		 StringBuffer output = new StringBuffer();
		 boolean generateOK = generateOK(properties);
		 if (generateOK) {
			 generalMnt.printTimeStamp("FLD generation log: validation successful, going to generate OK fld command.");
			 output.append("USER_EXIT CHOICE OK\n");
		 } else {
			 generalMnt.printTimeStamp("FLD generation log: validation  advanced unsuccessful");
		 }
		 return output.toString();
	}
	
	/**
	 * generalMnt is derived from the given navigation, so the two fields always belong to the same
	 * navigation. A null argument throws here, before any field can be used.
	 */
	public void setNavigation(FLDNavigation navigation) {		
		this.navigation=navigation;
		generalMnt=navigation.getGeneralMnt();
	}
		
}
