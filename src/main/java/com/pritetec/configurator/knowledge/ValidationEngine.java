/*
 * Checks inventory tables and their data rows against several rules and builds a text report with
 * HTML markup for each check. Each public validate method walks a map of inventories, adds a
 * header per table built by SCUtil.getDataEditorLink, and appends one HTML line per failure to a
 * StringBuffer. The private process helpers each test a single value, append their own message and
 * return false when the value fails. Results reach the caller through the shared Properties
 * object: a failing check puts an "ERROR" or "WARNING" key with the value true, and nothing here
 * removes those keys, so flags from earlier calls stay set. Data values, column names and parent
 * table names go through escapeHtml before they enter the report.
 */
package com.pritetec.configurator.knowledge;

import com.pritetec.configurator.domain.DataColumn;
import com.pritetec.configurator.domain.DataRow;
import com.pritetec.configurator.domain.FLDBlock;
import com.pritetec.configurator.domain.HTMLInventory;
import com.pritetec.configurator.domain.Inventory;
import com.pritetec.configurator.inventory0006.Field;
import com.pritetec.configurator.service.InventoryService;
import com.pritetec.configurator.utility.SCUtil;
import com.pritetec.configurator.utility.SpringUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

/**
 * Validates inventory data and builds HTML formatted validation reports.
 */
public class ValidationEngine {
	
	/**
	 * Replaces the five HTML-significant characters with entities in one pass, so a<b&"c" becomes
	 * a&lt;b&amp;&quot;c&quot;. A null input stays null, and the string concatenation in the
	 * callers then prints it as the word null.
	 */
	private static String escapeHtml(String text) {
		if (text==null) {
			return null;
		}
		StringBuilder sb=new StringBuilder(text.length());
		for (int i=0; i<text.length(); i++) {
			char c=text.charAt(i);
			switch (c) {
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '&': sb.append("&amp;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}
	
	/**
	 * Flags a value that contains a double quote at any position; a null value passes. The index
	 * is the 1-based record number the caller computes, and false means a warning was appended.
	 */
	private static boolean processDoubleQuote(int index, String columnName, String value, StringBuffer result) {
		if (value==null) {
			return true;
		}
		int indexOf=value.indexOf("\"");
		if (indexOf!=-1) {
			result.append("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;<b>WARNING, At least one double quote " +
					" has been found for the current value: '"+escapeHtml(value)+"' (record number: "+index+" ; column name: '"+escapeHtml(columnName)+"') "+
			".</b> \n");
			return false;	
		}
		return true;	
	}	
	
	/**
	 * Only a literal space character counts, so a value that starts with a tab or other whitespace
	 * passes, as does null.
	 */
	private static boolean processLeadingSpace(int index, String columnName, String value, StringBuffer result) {
		if (value==null) {
			return true;
		}
		boolean hasLeadingSpace=value.startsWith(" ");
		if (hasLeadingSpace) {
			result.append("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;<b>WARNING, At least one leading space " +
					" has been found for the current value: '"+escapeHtml(value)+"' (record number: "+index+" ; column name: '"+escapeHtml(columnName)+"') "+
			".</b> \n");
			return false;	
		}
		return true;
	}
	
	/**
	 * maxLength arrives as text. Null or empty turns the check off, and a non-numeric string makes
	 * Integer.valueOf throw NumberFormatException, which leaves through the throws clause. A null
	 * value counts as length 0. Example: maxLength "5" with value "abcdef" gives 6 > 5 and an
	 * ERROR line, while "-1" never fails.
	 */
	private static boolean processLength(int index, String columnName, String value, String maxLength, StringBuffer result) throws Exception{
		if (maxLength==null || maxLength.equalsIgnoreCase("")) {
			return true;
		}
		int maxLengthI=Integer.valueOf(maxLength).intValue();
		int valueLength=0;
		if (value!=null) {
			valueLength=value.length();
		}
		// a maximum length of -1 means no limit
		if (valueLength>maxLengthI && maxLengthI!=-1) {
			result.append("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;<b><font color=red>ERROR," +
					maxLength+" characters "+
					" but the current value: '"+escapeHtml(value)+"' (record number: "+index+" ; column name: '"+escapeHtml(columnName)+"') has "+
					valueLength+" characters"+
			".</font></b> \n");
			return false;
		}
		return true;		
	}
	
	/**
	 * Unlike the other helpers, null is a failure here. Null and the empty string both produce the
	 * warning, but a value made only of spaces passes because it is not empty.
	 */
	private static boolean processMandatory(int index, String columnName, String value, StringBuffer result) {
		if (value==null ||value.equalsIgnoreCase("")) {
			result.append("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;<b>WARNING for the record number: "+index+" , column name: '"+escapeHtml(columnName)+"'. " +
			"The value is missing for a mandatory column.</b>\n");
			return false;
		}
		return true;
	}	
	
	/**
	 * A column with a null or empty substitution map accepts every value. A null value is reported
	 * but still returns true, so it does not fail the run. A non-null value fails when
	 * substitution.get returns null for it, which also covers a key that is present but mapped to
	 * null.
	 */
	private static boolean processSubstitution(int index, String columnName, String value, Map<String, String> substitution, StringBuffer result) {
		if (substitution==null ||substitution.isEmpty()) {
			return true;
		}
		if (value==null) {
			result.append("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;<b>WARNING, No data in the column '"+escapeHtml(columnName)+"' (record number: "+
			index+").</b> \n");	
			return true;
		}
		String substituteValue=substitution.get(value);
		if (substituteValue==null) {
			result.append("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;<b><font color=red>ERROR, The data: '" +escapeHtml(value)+"' " +
					"(record number: "+index+" ; column name: '"+escapeHtml(columnName)+"') does " +
					"not belong to any substitution values defined in the inventory.</font></b> \n");
			return false;
		}
		return true;
	}
	
	/**
	 * Mirrors processLeadingSpace for the end of the value; only a trailing space character is
	 * detected.
	 */
	private static boolean processTrailingSpace(int index, String columnName, String value, StringBuffer result) {
		if (value==null) {
			return true;
		}
		boolean hasTrailingSpace=value.endsWith(" ");
		if (hasTrailingSpace) {
			result.append("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;<b>WARNING, At least one trailing space " +
					" has been found for the current value: '"+escapeHtml(value)+"' (record number: "+index+" ; column name: '"+escapeHtml(columnName)+"') "+
					".</b> \n");
			return false;	
		}
		return true;	
	}	

	/**
	 * Validate duplicate in the data
	 */
	public static String validateDuplicate(Map<String,? extends Inventory> inventories, Properties properties) throws Exception{
		StringBuffer result=new StringBuffer();
		result.append("Validating Duplicate records...\n");
		
		boolean isValidationSuccessful=true;
		// The column list from InventoryService is used only for the table header and cells of the
		// report. The duplicate test itself compares whole DataRow objects.
		InventoryService inventoryService = SpringUtil.getBean(InventoryService.class);
		for (Inventory inventory : inventories.values()) {
			List<DataColumn> dataColumns = inventoryService.getDataColumns(inventory.getId(),false);
			result.append("   - Validating table: '"+SCUtil.getDataEditorLink(inventory.getId(),inventory.getName())+"' ...\n");
			result.append("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;Data count: "+inventory.getData().size()+" records.\n");
			// The check call comes before && so it runs, and appends its table, for every
			// inventory even after an earlier one failed. With the operands swapped, a false flag
			// would skip the remaining tables.
			isValidationSuccessful = checkDataRowsForDuplicates(dataColumns, inventory.getData(), result).size()==0 && isValidationSuccessful;
		}
		
		if (!isValidationSuccessful){
			// Properties stores the Boolean true here, not the string "true", so a caller reading
			// it with getProperty gets null, because getProperty returns only String values.
			properties.put("ERROR", true);
		}
		
		result.append("Validating Duplicate records COMPLETED.\n");
		result.append("\n");
		return result.toString();
	}

	/**
	 * Check for duplicate rows, appending all errors to the given message buffer and returning
	 * a map containing mapping of initial rows to subsequent duplicates.
	 */
	public static Map<DataRow, List<DataRow>> checkDataRowsForDuplicates(List<DataColumn> dataColumns, List<DataRow> data, StringBuffer messageBuffer) {
		
		// Keys are the first row having each value; each list holds the later equal rows in data
		// order.
		Map<DataRow, List<DataRow>> initialRowToSubsequentDuplicatesMap = new HashMap<DataRow, List<DataRow>>();

		final int numRows = data.size();
		// One buffer per row index, created only when needed. Only the indices of first
		// occurrences that gained at least one duplicate end up non-null, and these alone become
		// rows of the report table.
		StringBuffer[] errorBuffers = new StringBuffer[numRows];
		boolean hasDuplicates = false;

		//
		// the first row having a given value becomes the canonical row for that value;
		// its index is kept to build the error message
		//
		Map<DataRow, DataRow> canonicalRowValueMap = new HashMap<DataRow, DataRow>();
		Map<DataRow, Integer> canonicalRowIndexMap = new HashMap<DataRow, Integer>();

		for (int i=0; i<data.size(); i++) {

			DataRow testRow = data.get(i);

			// The lookup uses DataRow's equals and hashCode, so those methods decide which rows
			// count as equal. On a hit the map returns the earlier row, not the row under test.
			DataRow canonicalRow = canonicalRowValueMap.get(testRow);

			if (canonicalRow == null) {
				//
				// First occurrance of this row value. Add this to our lookup table in order to check subsequent records against
				// this row's values as a canonical value set
				//
				canonicalRowValueMap.put(testRow, testRow);
				canonicalRowIndexMap.put(testRow, i);
			} else {
				List<DataRow> duplicates = initialRowToSubsequentDuplicatesMap.get(canonicalRow);
				if (null == duplicates) {
					duplicates = new ArrayList<DataRow>();
					initialRowToSubsequentDuplicatesMap.put(canonicalRow, duplicates);
				}
				duplicates.add(testRow);
				
				// We have a duplicate. Log it appropriately, with either a new error buffer
				// or a reuse of the existing error buffer associated with the previous occurrance
				int canonicalIndex = canonicalRowIndexMap.get(canonicalRow).intValue();
				if (null == errorBuffers[canonicalIndex]) {
					// Example: rows with values A, B, A, A at positions 0 to 3 and ids 10 to 13
					// give errorBuffers[0] = "1 (10): 3 (12) 4 (13) " and the map entry row0 ->
					// [row2, row3]. Positions are printed 1-based.
					errorBuffers[canonicalIndex] = new StringBuffer(""+(canonicalIndex+1)+" ("+canonicalRow.getId()+"): ");
				}
				errorBuffers[canonicalIndex].append(""+(i+1)+" ("+testRow.getId()+") ");
				hasDuplicates = true;
			}
		}

		// The table has one row per first occurrence, in data order, showing its list of positions
		// and its own cell values. Later duplicates get no row of their own.
		if (hasDuplicates) {   	
			messageBuffer.append("<div><table><TR><TD class=blueTitle13 colSpan=2><font color='red'>Duplicate Rows</font></TD></TR><TR><TD class=greenyTableLine colSpan=2 height=1></TD></TR></table>");
			messageBuffer.append("<table border=1 width='100%' cellpadding='0' cellspacing='0' >");
			messageBuffer.append("<tr>");
			messageBuffer.append("<td align='center' class='greenyTableLine'><font color='#336699'><b>").append("Seq#(RowId)").append("</b></font></td>");
			for(DataColumn dataColumn: dataColumns){
				messageBuffer.append("<td align='center' class='greenyTableLine'><font color='#336699'><b>").append(escapeHtml(dataColumn.getName())).append("</b></font></td>");	
			}
			messageBuffer.append("</tr>");
			for (int i=0; i<errorBuffers.length; i++) {

				StringBuffer errorBuffer = errorBuffers[i];
				if (errorBuffer != null) {
					messageBuffer.append("<tr>");
					messageBuffer.append("<td>").append(errorBuffer).append("</td>");
					for(DataColumn dataColumn: dataColumns){
						// Cells are read by the column's sequence number, not by its position in
						// dataColumns. A null cell becomes a non-breaking space so the table cell
						// is not empty.
						String value = data.get(i).getValue(dataColumn.getSequence());
						if (value == null){
							value = "&nbsp;";
						} else {
							value = escapeHtml(value);
						}
						messageBuffer.append("<td>").append(value).append("</td>");	
					}
					messageBuffer.append("</tr>");
				}
			}
			messageBuffer.append("</table></div>");
		}
		
		return initialRowToSubsequentDuplicatesMap;
	}
	
	/**
	 * Reports each row of each FLDBlock whose navigation mapper is missing or unknown to the
	 * scenario, and sets WARNING rather than ERROR when any such row exists.
	 */
	public static String validateNavigationMappers(Map<String,FLDBlock> inventories, Map<String, String> navigationsFromScenario, Properties properties) {
		StringBuffer result=new StringBuffer();
		result.append("Validating Navigation mappers...\n");
		Collection<FLDBlock> collection=inventories.values();
		Iterator<FLDBlock> iter=collection.iterator();
		boolean isValidationSuccessful=true;
		while (iter.hasNext()) {
			FLDBlock block=iter.next();
			result.append("   - Validating table: '"+SCUtil.getDataEditorLink(block.getId(),block.getName())+"' ...\n");
			Map<Integer,DataRow> data = new HashMap<Integer,DataRow>();
			data=block.getDataFilteredByNavigation();
			// Copying the rows into a TreeMap orders them by ascending sequence key, so the report
			// lists records in that order. Each row is still read from the original map under the
			// same key.
			Map<Integer,DataRow> tm = new TreeMap<Integer,DataRow>(data);
			Iterator<Integer> iterator = tm.keySet().iterator();
			while (iterator.hasNext()) {
				Integer seq=iterator.next();
				DataRow row=data.get(seq);
				String navigationFilter = row.getNavigationMapper();
				String navName = null;
				if(navigationFilter != null){
					// The mapper is lowercased before the lookup, so it can only match keys that
					// are stored in lowercase. A mapper "Home" finds a key "home" but never a key
					// "Home".
					navName = navigationsFromScenario.get(navigationFilter.toLowerCase());
				}
				// A null mapper and an unknown mapper give the same warning, with the null one
				// printed as N/A. The record number shown is the sequence key, not a 1-based
				// position.
				if (navName==null) {
					if(navigationFilter == null){
						navigationFilter = "N/A";
					}
					isValidationSuccessful=false;
					result.append("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;<b>WARNING for the record number: "+seq+" , " +						
							"the navigation mapper: '"+escapeHtml(navigationFilter)+"' cannot be found" +
							" in the scenario. The record will not be used at generation time.</font></b>\n");
				}				
			}
		}
		if (!isValidationSuccessful){
			properties.put("WARNING", true);
		}
		result.append("Validating Navigation mappers COMPLETED.\n");
		result.append("\n");
		return result.toString();		
	}
	
	/**
	 * Validate the parent/ child relationships in the data
	 */
	public static String validatePC(Map<String,? extends Inventory> inventories, Properties properties, Map<String,Inventory> inventoriesNavigatedAsControlOnlyMap) throws Exception{
		StringBuffer result=new StringBuffer();
		result.append("Validating Parent/ Child relationships...\n");
		Collection<? extends Inventory> collection=inventories.values();
		Iterator<?  extends Inventory> iterator=collection.iterator();
		boolean isValidationSuccessful=true;
		while (iterator.hasNext()) {
			Inventory childBlock=(Inventory)iterator.next();
			String parentTableName=null;
			// An FLDBlock names its parent through getRscTableParent; any other Inventory names it
			// through getParentName.
			if(childBlock instanceof FLDBlock){
				FLDBlock tmpBlock=(FLDBlock)childBlock;
				parentTableName=tmpBlock.getRscTableParent();
			
			}else{
				parentTableName=childBlock.getParentName();
			}
			
			result.append("&nbsp;&nbsp;&nbsp;&nbsp;- Validating table: '"+SCUtil.getDataEditorLink(childBlock.getId(),childBlock.getName())+"' ...\n");
			if (parentTableName==null||parentTableName.equalsIgnoreCase("")) {
				result.append("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;No parent table to validate against.\n");
				continue;
			}
			// A table whose parent is navigated as control only is skipped without a message,
			// after its header line but before the parent-table line.
			if ( inventoriesNavigatedAsControlOnlyMap!=null && inventoriesNavigatedAsControlOnlyMap.get(parentTableName)!=null ) {
				continue;
			}
			result.append("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;parent table: '"+escapeHtml(parentTableName)+"'\n");
			List<DataRow> childData=childBlock.getData();
			// The parent is looked up by name in the same inventories map. If that map has no such
			// parent, the child is skipped with no error.
			Inventory parentBlock=inventories.get(parentTableName);
			if(parentBlock==null){
				continue;
			}
			
			List<DataRow> parentData=parentBlock.getData();
			
			Map<Integer,Integer> pcColumnIndexes=null;

			// Both blocks are cast to the child's kind, so the parent must be of the same kind or
			// the cast throws ClassCastException. The map goes from child column index to parent
			// column index.
			if(childBlock instanceof FLDBlock){
				pcColumnIndexes=((FLDBlock)childBlock).getPCColumnIndexes((FLDBlock)parentBlock);
			}else{
				pcColumnIndexes=((HTMLInventory)childBlock).getPCColumnIndexes((HTMLInventory)parentBlock);
			}
			
			// Each child row tries the parent rows in order until one matches on every mapped
			// column, so the cost grows as child rows times parent rows times mapped columns.
			for (int i=0;i<childData.size();i++) {
				DataRow childRow=childData.get(i);
				boolean foundParent=false;
				for (int j=0;j<parentData.size();j++) {
					DataRow parentRow=parentData.get(j);
					boolean isRightParent=true;
					Iterator<Integer> iteratorCol=pcColumnIndexes.keySet().iterator();
					while (iteratorCol.hasNext()) {
						Integer childIndex=iteratorCol.next();
						int childIndexInt=(int)childIndex; 
						Integer parentIndex=pcColumnIndexes.get(childIndex);
						int parentIndexInt=(int)parentIndex;
						String childValue=childRow.getValue(childIndexInt);
						String parentValue=parentRow.getValue(parentIndexInt);
						// Two nulls count as equal, a single null never matches, and non-null
						// values are compared case-sensitively with equals. Example: child (1,
						// null) matches parent (1, null) but not (1, "").
						if ((childValue!=null||parentValue!=null)&&(childValue==null||parentValue==null||!(childValue.equals(parentValue)))) {
							isRightParent=false;
							break;
						}
					}
					// With an empty column map isRightParent stays true, so any parent table with
					// at least one row satisfies every child row, while an empty parent table
					// fails them all.
					if (isRightParent) {
						foundParent=true;
						break;
					}
				}
				if (!foundParent) {
					// Record numbers here are 1-based positions in the child data list.
					result.append("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;<b><font color=red>ERROR for the record number: "+(i+1)+" , cannot find any match in the parent table: "+
					"'"+escapeHtml(parentTableName)+"'</font></b>\n");
					isValidationSuccessful=false;					
				}				
			}
		}		
		if (!isValidationSuccessful){
			properties.put("ERROR", true);
		}
		result.append("Validating Parent/ Child relationships COMPLETED.\n");
		result.append("\n");
		return result.toString();
	}
	
	/**
	 * Validate the values selected in the validation choices: mandatory data, maximum length,
	 * leading/ trailing spaces, double quotes and substitution fields.
	 */
	public static String validateValues(Map<String,? extends Inventory> inventories, Properties properties, String validationChoices) throws Exception{
		
		StringBuffer result=new StringBuffer();
		
		StringBuffer mandatoryRes=new StringBuffer();
		StringBuffer lengthRes=new StringBuffer();
		StringBuffer leadingSpaceRes=new StringBuffer();
		StringBuffer trailingSpaceRes=new StringBuffer();
		StringBuffer doubleQuoteRes=new StringBuffer();
		StringBuffer substitutionRes=new StringBuffer();
		
		boolean validateMandatoryInt=false;
		
		// Each check is enabled when its token appears anywhere in validationChoices as a
		// substring, so order and separators make no difference and a token inside a longer word
		// also enables it. A null validationChoices throws NullPointerException.
		int tmpIndexOf=validationChoices.indexOf("MANIN");
		if(tmpIndexOf!=-1){
			validateMandatoryInt=true;
		}
		
		tmpIndexOf=validationChoices.indexOf("LENIN");
		boolean validateLengthInt = false;
		if(tmpIndexOf!=-1){
			validateLengthInt=true;
		}
		
		tmpIndexOf=validationChoices.indexOf("LEA");
		boolean validateLeadingInt=false;
		if(tmpIndexOf!=-1){
			validateLeadingInt=true;
		}
		
		tmpIndexOf=validationChoices.indexOf("TRAIN");
		boolean validateTrailingInt=false;
		if(tmpIndexOf!=-1){
			validateTrailingInt=true;
		}
		
		tmpIndexOf=validationChoices.indexOf("DOUIN");
		boolean validateDoubleInt=false;
		if(tmpIndexOf!=-1){
			validateDoubleInt=true;
		}
		
		tmpIndexOf=validationChoices.indexOf("SUBIN");
		boolean validateSubstitutionInt=false;
		if(tmpIndexOf!=-1){
			validateSubstitutionInt=true;
		}
		
		// With no check enabled, the method returns an empty string without touching the
		// inventories or the properties.
		if (!validateMandatoryInt&&!validateLengthInt&&!validateLeadingInt&&
			!validateTrailingInt&&!validateDoubleInt&&!validateSubstitutionInt) {
			return result.toString();
		}
		
		if (validateMandatoryInt) {
			mandatoryRes.append("Validating mandatory fields...\n");
		}
		if (validateLengthInt) {
			lengthRes.append("Validating maximum length fields...\n");
		}
		if (validateLeadingInt) {
			leadingSpaceRes.append("Validating Leading space records...\n");
		}
		if (validateTrailingInt) {
			trailingSpaceRes.append("Validating Trailing space records...\n");
		}
		if (validateDoubleInt) {
			doubleQuoteRes.append("Validating Double Quote records...\n");
		}
		if (validateSubstitutionInt) {
			substitutionRes.append("Validating Substitution fields...\n");
		}
		Collection<? extends Inventory> collection=inventories.values();
		Iterator<? extends Inventory> iterator=collection.iterator();
		boolean isValidationSuccessful=true;
		boolean isResSub=true;
		while (iterator.hasNext()) {
			Inventory inventory=iterator.next();
			// initSubstitution runs for every inventory, even when the substitution check is off,
			// before getSubstitutionMappings is used further down.
			inventory.initSubstitution();
			List<Field> fields=null;
		
			fields=inventory.getFieldsUsedForDataEntry();
			
			List<DataRow> data=inventory.getData();
			// The same table header goes into all six buffers, disabled ones included. Only the
			// enabled buffers are copied into result at the end, so the others are discarded.
			String msg="   - Validating table: '"+SCUtil.getDataEditorLink(inventory.getId(),inventory.getName())+"' ... Data count: "+data.size()+" records.\n";
			mandatoryRes.append(msg);
			lengthRes.append(msg);
			leadingSpaceRes.append(msg);
			trailingSpaceRes.append(msg);
			doubleQuoteRes.append(msg);
			substitutionRes.append(msg);
			for (int i=0; i<data.size(); i++) {
				DataRow row=data.get(i);
				for (int j=0; j<fields.size(); j++) {
					Field column=fields.get(j);
					String columnName=column.getName();
					int maxLength=column.getMaxSize();
					// The value is read at the field's position j in the getFieldsUsedForDataEntry
					// list, so the row's cells are expected to line up with that list.
					String value=row.getValue(j);
					if (validateMandatoryInt) {
						boolean isMandatory=column.getMandatory();
						if (isMandatory) {					
							boolean res=processMandatory(i+1, columnName, value, mandatoryRes);
							if (!res) {
								isValidationSuccessful=false;
							}						
						}	
					}
										
					// maxLength is passed as text, so processLength never gets an empty string,
					// and a field maximum size of -1 disables the limit. Length failures, like
					// substitution failures, set both flags, so they raise ERROR as well as
					// WARNING; the other checks raise only WARNING.
					if (validateLengthInt) {
						boolean res=processLength(i+1, columnName, value, ""+maxLength, lengthRes);
						if (!res) {
							isValidationSuccessful=false;
							isResSub=false;
						}
					}	
					if (validateLeadingInt) {
						boolean res=processLeadingSpace(i+1, columnName, value, leadingSpaceRes);
						if (!res) {
							isValidationSuccessful=false;							
						}
					}	
					if (validateTrailingInt) {
						boolean res=processTrailingSpace(i+1, columnName, value, trailingSpaceRes);
						if (!res) {
							isValidationSuccessful=false;							
						}
					}	
					if (validateDoubleInt) {
						boolean res=processDoubleQuote(i+1, columnName, value, doubleQuoteRes);
						if (!res) {
							isValidationSuccessful=false;							
						}
					}					
					if (validateSubstitutionInt) {
						Map<String,String> substitution=inventory.getSubstitutionMappings(column);
						boolean res=processSubstitution(i+1, columnName, value, substitution, substitutionRes);
						if (!res) {
							isValidationSuccessful=false;
							isResSub=false;
						}						
					}
				}	
			}
		}
		// A single failing check of any enabled kind sets WARNING; isResSub adds ERROR only for
		// length or substitution failures.
		if (!isValidationSuccessful){
			properties.put("WARNING", true);
		}
		if (!isResSub){
			properties.put("ERROR", true);
		}
		
		// Sections are written in a fixed order, mandatory, length, leading, trailing, double
		// quote and substitution, whatever the token order in validationChoices.
		if (validateMandatoryInt) {
			mandatoryRes.append("Validating Mandatory fields COMPLETED.\n\n");
			result.append(mandatoryRes);
		}	
		if (validateLengthInt) {
			lengthRes.append("Validating maximum length fields COMPLETED.\n\n");
			result.append(lengthRes);
		}		
		if (validateLeadingInt) {
			leadingSpaceRes.append("Validating Leading space records COMPLETED.\n\n");
			result.append(leadingSpaceRes);
		}	
		if (validateTrailingInt) {
			trailingSpaceRes.append("Validating Trailing space records COMPLETED.\n\n");
			result.append(trailingSpaceRes);
		}	
		if (validateDoubleInt) {
			doubleQuoteRes.append("Validating Double Quote records COMPLETED.\n\n");
			result.append(doubleQuoteRes);
		}		
		if (validateSubstitutionInt) {
			substitutionRes.append("Validating Substitution fields COMPLETED.\n\n");
			result.append(substitutionRes);
		}	
		
		return result.toString();	
		
	}

}
