/*
 * Reads inventory XML in any of several older formats, upgrades it one format step at a time to
 * the current 0006 document, checks it and wraps it as an FLDBlock or HTMLInventory.
 * parseInventory reads the text, and parseXML hands it to SCUtil.parseVersionedXmlBeanDocument
 * together with the ordered parser array built in the constructor and the shared error log; each
 * array entry pairs one format's parse method with the converter to the next format. The result
 * then goes through lenient validation, which renames duplicate field names in place, and through
 * collectInventoryReferenceRecord. The lookup maps on an instance keep growing across every
 * parseInventory call on it. Public down-converters and a batch rewrite entry point in main
 * complete the set.
 */
package com.pritetec.configurator;

import com.zenrilin.configurator.inventory0000Fld.BlockDocument;
import com.pritetec.configurator.autoinjectors.general.GeneralMnt;
import com.pritetec.configurator.domain.FLDBlock;
import com.pritetec.configurator.domain.HTMLInventory;
import com.pritetec.configurator.domain.Inventory;
import com.pritetec.configurator.inventory0006.Field;
import com.pritetec.configurator.inventory0006.InventoryConstants;
import com.pritetec.configurator.inventory0006.InventoryDocument;
import com.pritetec.configurator.utility.Log;
import com.pritetec.configurator.utility.SCUtil;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.xmlbeans.XmlObject;

/**
 * Holds per-instance state that every parse on the same factory adds to: the error log, the
 * section-id map filled while upgrading 0002 documents, the duplicated-field sets and the
 * referenced table/column lists. Nothing here clears that state, so the batch rewrite in
 * updateInventoryFilesToCurrentFormat builds a new factory for each file to keep files from
 * affecting one another.
 */
public class InventoryFactory {
	
	/**
	 * Created once in the constructor and never replaced or cleared. Validation merges its
	 * messages here, collectInventoryReferenceRecord writes warnings here, and parseXML passes it
	 * to SCUtil, so after several parses it holds the messages of all of them; getErrorLog hands
	 * out this same object.
	 */
	private Log errorLog=null;
	/**
	 * Built by initVersionedXmlBeanParsers in the constructor and ordered by format number: two
	 * entries for format 0 (the FLD block layout and the HTML layout), then one each for formats 1
	 * through 6. parseXML passes the whole array to SCUtil, so supporting a new format means
	 * adding an entry here and giving the current last entry a real upgrade.
	 */
	private SCUtil.VersionedXmlBeanParser[] versionedXmlBeanParsers=null;
	
	/**
	 * Maps an old section id to the table and column it stood for. Only convertFrom0002To0003
	 * fills it, through addSectionNameToInventoryTableAndColumnNameMap, so it stays empty unless
	 * this factory has upgraded a 0002-or-older document; when an id repeats, the first mapping
	 * stays.
	 */
	private final Map<String,InventoryTableAndColumnName> sectionNameToInventoryTableAndColumnNameMap=new HashMap<String,InventoryTableAndColumnName>();
	/**
	 * Section ids seen more than once during upgrades; the first occurrence keeps its map entry,
	 * and the id is added here on the second and later occurrences.
	 */
	private final Set<String> duplicatedSectionName=new HashSet<String>();
	/**
	 * Keyed by inventory name; each set holds both the old and the generated name of every field
	 * renamed by findAndCorrectDuplicateColumnNames. A later validation of an inventory with the
	 * same name replaces the set rather than merging into it.
	 */
	private final Map<String,Set<String>> inventoryNameToDuplicatedFieldNameMap=new HashMap<String,Set<String>>();
	/**
	 * Joins and splits section ids of the form table|column. StringTokenizer treats each character
	 * of this string as a delimiter; with one character that is the same as splitting on it, but a
	 * name that itself contains | cannot be recovered from its id.
	 */
	private static final String SECTION_NAME_INVENTORY_AND_COLUMN_SEPARATION_CHAR="|";
	
	/**
	 * Plain table/column pair with no setters. As a section-id mapping both parts come from the
	 * document; as a reference record from collectInventoryReferenceRecord, the column is null
	 * when the entry stands for the parent table alone.
	 */
	public static class InventoryTableAndColumnName {
		
		private String tableName=null;
		private String columnName=null;
		
		public InventoryTableAndColumnName(String tableName,String columnName) {
			this.tableName=tableName;
			this.columnName=columnName;
		}
		
		public String getColumnName() {
			return columnName;
		}
		
		public String getTableName() {
			return tableName;
		}
		
		/**
		 * Renders the pair as a section id through generateSectionID, so ORDERS and ID give
		 * ORDERS|ID. A null column is concatenated as the text null, so a parent-table entry
		 * prints as ORDERS|null.
		 */
		public String toString() {
			return InventoryFactory.generateSectionID(getTableName(),getColumnName());
		}
		
	}
	
	/**
	 * Maps an inventory name to the tables and columns its document points at;
	 * collectInventoryReferenceRecord fills it. Entries are appended to an ArrayList, so parsing
	 * the same inventory name twice on one factory lists its references twice.
	 */
	private final Map<String,Collection<InventoryTableAndColumnName>> inventoryNameToReferencedTableAndColumnNameMap
		=new HashMap<String, Collection<InventoryTableAndColumnName>>(); 
	
	/**
	 * Returns the live map itself, so a caller holding it sees entries added by later parses, and
	 * changes made through it alter this factory's state.
	 */
	public Map<String, Collection<InventoryTableAndColumnName>> getInventoryNameToReferencedTableAndColumnNameMap() {
		return inventoryNameToReferencedTableAndColumnNameMap;
	}
		
	//Record the tables and columns referenced by the inventory: the parent table, parent columns
	// and mapped HTML table/column pairs.
	private void collectInventoryReferenceRecord(InventoryDocument inventoryDocument)
		throws Exception 
	{
		// Fetches or creates the list for this inventory name before any checks, so an inventory
		// with no references still appears in the map with an empty list.
		Collection<InventoryTableAndColumnName> referencedTableAndColumnNames=
			inventoryNameToReferencedTableAndColumnNameMap.get(inventoryDocument.getInventory().getName());
		
		if (null==referencedTableAndColumnNames) {
			referencedTableAndColumnNames
				=new ArrayList<InventoryTableAndColumnName>();
			inventoryNameToReferencedTableAndColumnNameMap.put(
					inventoryDocument.getInventory().getName(),
					referencedTableAndColumnNames);
		}
		
		//If there is a parent table, add one entry for it;
		if (inventoryDocument.getInventory().getParentName()!=null 
				&& inventoryDocument.getInventory().getParentName().trim().length()>0
				&& !inventoryDocument.getInventory().getParentName().equals("null")) {
			// A parent table counts as present when its name is non-null, not blank and not the
			// four letters null. The entry carries a null column to mark the table itself.
			referencedTableAndColumnNames.add(
				new InventoryTableAndColumnName(inventoryDocument.getInventory().getParentName(),null));
		}
		// Each field can add up to two entries: one for its parent column and one for its HTML
		// mapped table/column pair.
		for (Field field : inventoryDocument.getInventory().getFieldArray()) {
			//If the field has a parent column, add an entry for it.
			if (field.getParentName()!=null &&
					field.getParentName().trim().length()>0 && 
					!field.getParentName().equals("null")) 
			{
				// A parent column needs a parent table. This check counts only null or blank as
				// missing; the check above also rejects the text null. On failure it logs one
				// warning and returns from the whole method, so fields after this one are not
				// examined and none of their pairs are recorded, while entries already added stay
				// in the list.
				if (inventoryDocument.getInventory().getParentName()==null || inventoryDocument.getInventory().getParentName().trim().equals("")) {
					errorLog.addMessage(Log.TYPE.WARNING,"One or more columns specify a parent column, but the table does not specify a parent table.");
					return;
				}
				referencedTableAndColumnNames.add(
						new InventoryTableAndColumnName(inventoryDocument.getInventory().getParentName(),field.getParentName()));
			} 
			//If there is an HTML mapping with a non-empty table name and non-empty column name, add an entry for that.
			if (field.getHtmlFormFieldData() != null) {
				// Both mapped names are trimmed before being compared with the empty string, so
				// whitespace-only values count as empty.
				String tableNameMapped=SCUtil.getNullAsEmptyStringOrData(field.getHtmlFormFieldData().getMapTableName()).trim();
				String columnNameMapped=SCUtil.getNullAsEmptyStringOrData(field.getHtmlFormFieldData().getMapColumnName()).trim();
				// If exactly one of the pair is filled, a warning is logged and nothing is
				// recorded. If both are empty, nothing is recorded and nothing is logged. If both
				// are filled, the pair is recorded. Example: table ADDRESS with an empty column
				// only logs the warning.
				if (
						(!tableNameMapped.equals("") && columnNameMapped.equals("")) ||
						(tableNameMapped.equals("") && !columnNameMapped.equals(""))
				) {	
					errorLog.addMessage(Log.TYPE.WARNING,"Invalid mapped table/column pair: either both values must be empty, or both non-empty. Table = \"" + tableNameMapped + "\", column = \""+columnNameMapped+"\"");
				} else if (!tableNameMapped.equals("") && !columnNameMapped.equals("")) {
					referencedTableAndColumnNames.add(
						new InventoryTableAndColumnName(tableNameMapped,columnNameMapped));
				}	
			}
		}
	}
	
	//The following algorithm is not efficient; if a number of duplicated column names are discovered it could
	// become quadratic.
	private static void findAndCorrectDuplicateColumnNames(InventoryDocument inventoryDocument, 
								Log errorLog, boolean throwException, 
								Map<String,Set<String>> inventoryNameToDuplicatedFieldNameMap) // (can be null if not required)
		throws Exception 
	{
		// The first field with a name keeps it; each later field with the same name becomes name +
		// _DUPE + counter. Renaming changes the document in place, so callers that later read
		// field names see the new ones.
		String SUFFIX_INFIX="_DUPE";
		// Holds every name already in use, both names as read and generated names. A generated
		// name is therefore never reused, and a later field whose own name equals a generated one
		// is itself treated as a duplicate. Example: fields A, A, A_DUPE1 become A, A_DUPE1,
		// A_DUPE1_DUPE2.
		Set<String> extantFields=new HashSet<String>();
		Set<String> duplicatedFields=new HashSet<String>();
		if (null!=inventoryNameToDuplicatedFieldNameMap) {
			// The set is registered before the loop, so an inventory with no duplicates still gets
			// an empty set, and any set left from an earlier parse under the same name is
			// replaced.
			inventoryNameToDuplicatedFieldNameMap.put(inventoryDocument.getInventory().getName(),duplicatedFields);
		}
		// One counter serves every duplicated name in this inventory, so numbers are not per name.
		// Example: fields A, A, B, B become A, A_DUPE1, B, B_DUPE2, with the counter ending at 3.
		int uniquenessNameCounterSuffix=1;
		for (Field field : inventoryDocument.getInventory().getFieldArray()) {
			if (!extantFields.contains(field.getName())) {
				extantFields.add(field.getName());
			} else {
				String newName=field.getName()+SUFFIX_INFIX+uniquenessNameCounterSuffix++;
				// Keeps drawing numbers until the candidate is unused; each attempt consumes a
				// number, even a rejected one.
				while (extantFields.contains(newName)) {
					newName=field.getName()+SUFFIX_INFIX+uniquenessNameCounterSuffix++;
				}
				String message=
					"Duplicate column name detected." +
					"  Duplicate instance of name = '" + field.getName()+ "' has been changed to '"+newName+"'." +
					"  This change has likely broken your navigations, but" +
					" was necessary for data consistency.  Update your inventory or navigations accordingly. ";
				// In strict mode the message is logged as ERROR through
				// addMessageAndThrowException; otherwise it is logged as a WARNING and the loop
				// goes on renaming.
				if (throwException) {
					errorLog.addMessageAndThrowException(Log.TYPE.ERROR,message);
				} else {
					errorLog.addMessage(Log.TYPE.WARNING, message);
				}
				extantFields.add(newName);
				// Both names are recorded, so isADuplicatedFieldName answers true for the name as
				// read and for the name it was changed to.
				duplicatedFields.add(field.getName());
				duplicatedFields.add(newName);
				field.setName(newName);
			}
		}
	}
	
	/**
	 * Stops at the first field that has an HTML section; an inventory with no fields returns
	 * false.
	 */
	private static boolean inventoryContainsFieldsWithNonNulHtmlSections(InventoryDocument invDoc) {
		for (Field field : invDoc.getInventory().getFieldArray()) {
			if (field.getHtmlFormFieldData() != null) return true;
		}
		return false;
	}

	/**
	 * Type test that parseInventory uses to pick FLDBlock; it compares the document's type with
	 * the 0006 constant for the FLD form.
	 */
	public static boolean isFLDInventory(InventoryDocument inventoryDoc) {
		return inventoryDoc.getInventory().getType().equals(InventoryConstants.TYPE_NEWFLDFORM);
	}
	
	public static boolean isHTMLInventory(InventoryDocument inventoryDoc) {
		return inventoryDoc.getInventory().getType().equals(InventoryConstants.TYPE_HTMLFORM);
	}

	/**
	 * Shared body of the strict and lenient checks. Messages go into a fresh temporary log first,
	 * so the decision to throw looks only at this document and not at messages already in the
	 * caller's log from earlier parses.
	 */
	private static void validateInventoryDocument(boolean performSchemaValidation, InventoryDocument inventoryDoc, Log errorLog, boolean throwException, Map<String,Set<String>> inventoryNameToDuplicatedFieldNameMap)
		throws Exception 
		{
			Log tempErrorLog=new Log();
			try {
				// parseInventory's lenient path skips schema validation; the strict public
				// overload always asks for it.
				if (performSchemaValidation) {
					SCUtil.validateXmlBeanDocument(inventoryDoc);
				}
				// Form-specific data must match the type: FLD form data, at inventory level or on
				// any field, is an error unless the type is the FLD form type.
				if (
						(inventoryDoc.getInventory().getFldFormData() != null || inventoryContainsFieldsWithNonNulFldSections(inventoryDoc)) 
						&& !inventoryDoc.getInventory().getType().equals(InventoryConstants.TYPE_NEWFLDFORM)) 
				{
					String message="Error:  inventory XML contains [fld_form_data] or [fld_form_field_data], but is not of the appropriate type." +
						"  Type = " + inventoryDoc.getInventory().getType() +
						"; allowed type = " + InventoryConstants.TYPE_NEWFLDFORM;
					tempErrorLog.addMessage(Log.TYPE.ERROR,message);
				}
				
				// Likewise, any field with HTML form data requires the HTML form type. Both checks
				// log ERRORs without stopping, so one document can collect both.
				if (
					inventoryContainsFieldsWithNonNulHtmlSections(inventoryDoc) && 
					!inventoryDoc.getInventory().getType().equals(InventoryConstants.TYPE_HTMLFORM)) 
				{
					String message="Error:  inventory XML contains [html_form_field_data], but is not of the appropriate type." +
												"  Type = " + inventoryDoc.getInventory().getType() +
												"; allowed type = " + InventoryConstants.TYPE_HTMLFORM;
					tempErrorLog.addMessage(Log.TYPE.ERROR,message);
				}

				// Duplicate handling runs even after type errors. It renames fields in
				// inventoryDoc and, when a map is given, records the renamed names for this
				// inventory.
				findAndCorrectDuplicateColumnNames(inventoryDoc,tempErrorLog,throwException,
					inventoryNameToDuplicatedFieldNameMap);
				
				// Merging before the throw means the caller's log keeps this document's messages
				// even when validation aborts.
				errorLog.mergeAllMessages(tempErrorLog);			
				// In strict mode any warning aborts, as does any error; in lenient mode nothing is
				// thrown here, and the document goes on with its messages logged.
				if (throwException && (tempErrorLog.hasErrors() || tempErrorLog.hasWarnings())) {
					throw new Exception(tempErrorLog.toString());
				}
			} catch (Exception e) {
				// Every failure, including the throw just above and schema errors, is reported
				// again with the whole document text; escapeXml keeps the XML readable inside the
				// pre block when the log is shown as HTML.
				errorLog.addMessageAndThrowException(Log.TYPE.ERROR,
						"Inventory validation failed.  Inventory text = <pre>\n" 
							+ "-----------------------------------\n"
							+ StringEscapeUtils.escapeXml(inventoryDoc.toString())
							+ "\n-----------------------------------\n"
							+ "</pre>",
						e);
			}
		}
	
	public static void validateInventoryDocument(InventoryDocument inventoryDoc) 
		throws Exception 
	{
		// Strict check: schema validation on, throw on any message, a throwaway log and no
		// duplicate map, so messages reach the caller only through the exception. parse0006XML
		// calls this on every current-format document it reads.
		validateInventoryDocument(true,inventoryDoc,new Log(),true,null);
	}
	
	
	//*********************************************************************
	//The methods below always extract an inventory name and a column name from a section id, and build a
	// section id from them, independently of the inventory format version.
	public static InventoryTableAndColumnName extractInventoryTableAndColumnNameFromSectionID(String sectionID) {
		try {
			// Exactly two non-empty parts are accepted. ORDERS|ID gives (ORDERS, ID), and A||B
			// gives (A, B) because StringTokenizer skips empty tokens. ORDERS alone fails at the
			// second nextToken and A|B|C fails the hasMoreElements test; both yield null. A null
			// id makes the tokenizer constructor throw, and the catch turns that into null too.
			StringTokenizer st=new StringTokenizer(sectionID,SECTION_NAME_INVENTORY_AND_COLUMN_SEPARATION_CHAR);
			String tableName=st.nextToken();
			String columnName=st.nextToken();
			if (st.hasMoreElements()) return null;
			return new InventoryTableAndColumnName(tableName,columnName);
		} catch (Exception e) {
			return null;
		}
	}
	
	public static String generateSectionID(String inventoryName, String columnName) {
		// Nothing is escaped, so the result parses back to the same pair only when neither part is
		// empty or contains |. A null part becomes the text null.
		return inventoryName+SECTION_NAME_INVENTORY_AND_COLUMN_SEPARATION_CHAR+columnName;
	}
	//*********************************************************************

	
	private static boolean inventoryContainsFieldsWithNonNulFldSections(InventoryDocument invDoc) {
		// Mirror of the HTML check for FLD field data; validation uses it together with the
		// inventory-level FLD data test.
		for (Field field : invDoc.getInventory().getFieldArray()) {
			if (field.getFldFormFieldData() != null) return true;
		}
		return false;
	}
	
	public InventoryFactory()
	{
		// Each factory gets its own log and its own parser array. The anonymous parsers call back
		// into this instance, so their side effects land in this factory's maps.
		errorLog=new Log();
		initVersionedXmlBeanParsers();
	}
	
	private void addSectionNameToInventoryTableAndColumnNameMap(String sectionName, InventoryTableAndColumnName inventoryTableAndColumnName) 
	{
		// Null or blank ids are not recorded at all, so they are never flagged as duplicates
		// either.
		if (sectionName==null || sectionName.trim().length()==0) return; 
		
		InventoryTableAndColumnName existingInventoryTableAndColumnName=sectionNameToInventoryTableAndColumnNameMap.get(sectionName);
		
		// The first mapping wins: a repeated id is only marked in duplicatedSectionName, and its
		// map entry keeps pointing at the first table and column seen.
		if (null!=existingInventoryTableAndColumnName) {
			duplicatedSectionName.add(sectionName);
		} else {
			sectionNameToInventoryTableAndColumnNameMap.put(sectionName,inventoryTableAndColumnName);
		}
		
	}
	
	/**
	 * Lifts an old FLD block document into the 0001 inventory form. The type is always set to the
	 * FLD form type, and the block's header values go into inventory-level FLD form data. Each
	 * block field becomes an inventory field carrying FLD field data, and most values move
	 * one-to-one to their 0001 counterparts.
	 */
	private com.zenrilin.configurator.inventory0001.InventoryDocument convertFrom0000To0001(BlockDocument toConvert) { 

		com.zenrilin.configurator.inventory0001.InventoryDocument toReturn
			=com.zenrilin.configurator.inventory0001.InventoryDocument.Factory.newInstance(); 
		toReturn.addNewInventory();
		toReturn.getInventory().setType(
			com.zenrilin.configurator.inventory0001.InventoryConstants.TYPE_NEWFLDFORM);
		toReturn.getInventory().setFunctionIds(toConvert.getBlock().getFunctionId());
		toReturn.getInventory().setRscTableName(toConvert.getBlock().getRscTableName());
		toReturn.getInventory().setRscParentTableName(toConvert.getBlock().getRscParentTableName());
		toReturn.getInventory().setRscTableDescription(toConvert.getBlock().getRscTableDescription());
		toReturn.getInventory().setTableSequence(toConvert.getBlock().getTableSequence());
		toReturn.getInventory().addNewFldFormData();
		toReturn.getInventory().getFldFormData().setTitle(
				toConvert.getBlock().getTitle());
		toReturn.getInventory().getFldFormData().setFunctionName(
				toConvert.getBlock().getFunctionName());
		toReturn.getInventory().getFldFormData().setBlockName(
				toConvert.getBlock().getBlockName());
		toReturn.getInventory().getFldFormData().setMenuPath(
				toConvert.getBlock().getMenuPath());
		toReturn.getInventory().getFldFormData().setFormName(
				toConvert.getBlock().getFormName());
		for (com.zenrilin.configurator.inventory0000Fld.Field blockField : toConvert.getBlock().getFields().getFieldArray()) {
			com.zenrilin.configurator.inventory0001.Field inventoryField=toReturn.getInventory().addNewField();
			inventoryField.setSectionId(blockField.getSectionId());
			inventoryField.setRscColumnName(blockField.getRscColumnName());
			// Mandatory becomes true only for the text true in any letter case, so TRUE or True
			// count and anything else is false.
			inventoryField.setMandatory((blockField.getMandatory().toString().equalsIgnoreCase("true")));
			inventoryField.setRscSubstitutionColumn(blockField.getRscSubstitutionColumn());
			inventoryField.setFieldMaxSize(blockField.getFieldMaxSize());
			inventoryField.setValidationParentTable(blockField.getValidationParentTable());
			inventoryField.setValidationParentColumn(blockField.getValidationParentColumn());
			// The block's foreign-key column name goes into the 0001 parent column name.
			inventoryField.setRscParentColumnName(blockField.getRscColumnFkName());
			inventoryField.addNewFldFormFieldData();
			inventoryField.getFldFormFieldData().setOracleFieldLabel(blockField.getOracleFieldLabel());
			inventoryField.getFldFormFieldData().setOracleFieldName(blockField.getOracleFieldName());
			inventoryField.getFldFormFieldData().setOracleFieldType(blockField.getOracleFieldType());
			inventoryField.getFldFormFieldData().setSequence(blockField.getSequence());
			// Querable and updatable are written as Y in the block format; a null value, or
			// anything other than Y or y, becomes false.
			boolean queryable=false;
			if (blockField.getQuerable()!=null && blockField.getQuerable().toString().equalsIgnoreCase("Y")) {
				queryable=true;
			}
			inventoryField.getFldFormFieldData().setQuerable(queryable);
			boolean updatable=false;
			if (blockField.getUpdatable()!=null && blockField.getUpdatable().toString().equalsIgnoreCase("Y")) {
				updatable=true;
			}
			inventoryField.getFldFormFieldData().setUpdatable(updatable);
			inventoryField.getFldFormFieldData().setTemplateId(blockField.getTemplateId());
			inventoryField.getFldFormFieldData().setFieldFormName(blockField.getFieldFormName());
			inventoryField.getFldFormFieldData().setFieldBlockName(blockField.getFieldBlockName());
		}
		return toReturn;
	}
	
	/**
	 * HTML counterpart of the conversion above. The type is always the HTML form type, there is no
	 * inventory-level form data, and each field gets HTML field data. The column type string is
	 * turned into the 0001 enum; parse0000HTMLXML has already rewritten the known lowercase values
	 * into their uppercase enum spellings.
	 */
	private com.zenrilin.configurator.inventory0001.InventoryDocument convertFrom0000To0001(com.zenrilin.configurator.inventory0000Html.InventoryDocument toConvert) { 
		com.zenrilin.configurator.inventory0001.InventoryDocument toReturn
					=com.zenrilin.configurator.inventory0001.InventoryDocument.Factory.newInstance(); 
		toReturn.addNewInventory();
		toReturn.getInventory().setType(com.zenrilin.configurator.inventory0001.InventoryConstants.TYPE_HTMLFORM);
		toReturn.getInventory().setFunctionIds(toConvert.getInventory().getFunctionId());
		toReturn.getInventory().setRscTableName(toConvert.getInventory().getRscTableName());
		toReturn.getInventory().setRscParentTableName(toConvert.getInventory().getRscParentTableName());
		toReturn.getInventory().setRscTableDescription(toConvert.getInventory().getRscTableDescription());
		toReturn.getInventory().setTableSequence(toConvert.getInventory().getTableSequence());
		for (com.zenrilin.configurator.inventory0000Html.Field oldInventoryField : toConvert.getInventory().getFields().getFieldArray()) {
			com.zenrilin.configurator.inventory0001.Field inventoryField=toReturn.getInventory().addNewField();
			inventoryField.setSectionId(oldInventoryField.getSectionId());
			inventoryField.setRscColumnName(oldInventoryField.getRscColumnName());
			inventoryField.setMandatory((oldInventoryField.getMandatory().toString().equalsIgnoreCase("true")));
			inventoryField.setRscSubstitutionColumn(oldInventoryField.getRscSubstitutionColumn());
			inventoryField.setFieldMaxSize(oldInventoryField.getFieldMaxSize());
			inventoryField.setValidationParentTable(oldInventoryField.getValidationParentTable());
			inventoryField.setValidationParentColumn(oldInventoryField.getValidationParentColumn());
			inventoryField.setRscParentColumnName(oldInventoryField.getRscParentColumnName());
			inventoryField.addNewHtmlFormFieldData();
			inventoryField.getHtmlFormFieldData().setRscColumnType(
				com.zenrilin.configurator.inventory0001.InventoryConstants.getRscColumnTypeEnum(oldInventoryField.getRscColumnType()));
			inventoryField.getHtmlFormFieldData().setHtmlTemplate(oldInventoryField.getHtmlTemplate());
			inventoryField.getHtmlFormFieldData().setHtmlTagName(oldInventoryField.getHtmlTagName());
			inventoryField.getHtmlFormFieldData().setHtmlIdAttribute(oldInventoryField.getHtmlIdAttribute());
			inventoryField.getHtmlFormFieldData().setHtmlNameAttribute(oldInventoryField.getHtmlNameAttribute());
			inventoryField.getHtmlFormFieldData().setHtmlTitleAttribute(oldInventoryField.getHtmlTitleAttribute());
			inventoryField.getHtmlFormFieldData().setRscMapTableName(oldInventoryField.getRscMapTableName());
			inventoryField.getHtmlFormFieldData().setRscMapColumnName(oldInventoryField.getRscMapColumnName());
			inventoryField.getHtmlFormFieldData().setHtmlTextNodeValue(oldInventoryField.getHtmlTextNodeValue());
		}
		return toReturn;
	}
	
	/**
	 * Carries a 0001 document into 0002. The type and column type are mapped by their string form
	 * through the 0002 constants, and the FLD form data and each field's HTML or FLD data are
	 * copied only when present. The result is schema-checked before it is returned, so an upgrade
	 * that produces an invalid 0002 document fails here rather than further along the chain.
	 */
	private com.zenrilin.configurator.inventory0002.InventoryDocument convertFrom0001To0002(com.zenrilin.configurator.inventory0001.InventoryDocument toConvert)
		throws Exception {

		com.zenrilin.configurator.inventory0002.InventoryDocument toReturn
			=com.zenrilin.configurator.inventory0002.InventoryDocument.Factory.newInstance(); 
		toReturn.addNewInventory();
		toReturn.getInventory().setType(
			com.zenrilin.configurator.inventory0002.InventoryConstants.getTypeEnum(toConvert.getInventory().getType().toString()));
		toReturn.getInventory().setFunctionIds(toConvert.getInventory().getFunctionIds());
		toReturn.getInventory().setRscTableName(toConvert.getInventory().getRscTableName());
		toReturn.getInventory().setRscParentTableName(toConvert.getInventory().getRscParentTableName());
		toReturn.getInventory().setRscTableDescription(toConvert.getInventory().getRscTableDescription());
		toReturn.getInventory().setTableSequence(toConvert.getInventory().getTableSequence());
		if (toConvert.getInventory().getFldFormData()!=null) {
			toReturn.getInventory().addNewFldFormData();
			toReturn.getInventory().getFldFormData().setBlockName(
					toConvert.getInventory().getFldFormData().getBlockName());
			toReturn.getInventory().getFldFormData().setFormName(
					toConvert.getInventory().getFldFormData().getFormName());
			toReturn.getInventory().getFldFormData().setFunctionName(
					toConvert.getInventory().getFldFormData().getFunctionName());
			toReturn.getInventory().getFldFormData().setMenuPath(
					toConvert.getInventory().getFldFormData().getMenuPath());
			toReturn.getInventory().getFldFormData().setTitle(
					toConvert.getInventory().getFldFormData().getTitle());
		}
		for (com.zenrilin.configurator.inventory0001.Field sourceField : toConvert.getInventory().getFieldArray()) {
			com.zenrilin.configurator.inventory0002.Field targetField=toReturn.getInventory().addNewField();
			targetField.setSectionId(sourceField.getSectionId());
			targetField.setRscColumnName(sourceField.getRscColumnName());
			targetField.setMandatory(sourceField.getMandatory());
			targetField.setRscSubstitutionColumn(sourceField.getRscSubstitutionColumn());
			targetField.setFieldMaxSize(sourceField.getFieldMaxSize());
			// Missing validation parent values pass through getNullAsEmptyStringOrData instead of
			// being copied as they are.
			targetField.setValidationParentTable(SCUtil.getNullAsEmptyStringOrData(sourceField.getValidationParentTable()));
			targetField.setValidationParentColumn(SCUtil.getNullAsEmptyStringOrData(sourceField.getValidationParentColumn()));
			targetField.setRscParentColumnName(sourceField.getRscParentColumnName());
			
			if (null!=sourceField.getHtmlFormFieldData()) {
				targetField.addNewHtmlFormFieldData();
				targetField.getHtmlFormFieldData().setRscColumnType(
						com.zenrilin.configurator.inventory0002.InventoryConstants.getRscColumnTypeEnum(sourceField.getHtmlFormFieldData().getRscColumnType().toString()));
				targetField.getHtmlFormFieldData().setHtmlTemplate(sourceField.getHtmlFormFieldData().getHtmlTemplate());
				targetField.getHtmlFormFieldData().setHtmlTagName(sourceField.getHtmlFormFieldData().getHtmlTagName());
				targetField.getHtmlFormFieldData().setHtmlIdAttribute(sourceField.getHtmlFormFieldData().getHtmlIdAttribute());
				targetField.getHtmlFormFieldData().setHtmlNameAttribute(sourceField.getHtmlFormFieldData().getHtmlNameAttribute());
				targetField.getHtmlFormFieldData().setHtmlTitleAttribute(sourceField.getHtmlFormFieldData().getHtmlTitleAttribute());
				targetField.getHtmlFormFieldData().setRscMapTableName(sourceField.getHtmlFormFieldData().getRscMapTableName());
				targetField.getHtmlFormFieldData().setRscMapColumnName(sourceField.getHtmlFormFieldData().getRscMapColumnName());
				targetField.getHtmlFormFieldData().setHtmlTextNodeValue(sourceField.getHtmlFormFieldData().getHtmlTextNodeValue());
			}
			if (null!=sourceField.getFldFormFieldData()) {
				targetField.addNewFldFormFieldData();
				targetField.getFldFormFieldData().setOracleFieldLabel(sourceField.getFldFormFieldData().getOracleFieldLabel());
				targetField.getFldFormFieldData().setOracleFieldName(sourceField.getFldFormFieldData().getOracleFieldName());
				targetField.getFldFormFieldData().setOracleFieldType(sourceField.getFldFormFieldData().getOracleFieldType());
				targetField.getFldFormFieldData().setSequence(sourceField.getFldFormFieldData().getSequence());
				// The 0001 getter is spelled getQuerable and the 0002 setter setQueryable; both
				// carry the same flag.
				targetField.getFldFormFieldData().setQueryable(sourceField.getFldFormFieldData().getQuerable());
				targetField.getFldFormFieldData().setUpdatable(sourceField.getFldFormFieldData().getUpdatable());
				// The template id is turned into a string with toString for the 0002 field.
				targetField.getFldFormFieldData().setTemplateId(sourceField.getFldFormFieldData().getTemplateId().toString());
				targetField.getFldFormFieldData().setFieldFormName(sourceField.getFldFormFieldData().getFieldFormName());
				targetField.getFldFormFieldData().setFieldBlockName(sourceField.getFldFormFieldData().getFieldBlockName());
			}
		}
		SCUtil.validateXmlBeanDocument(toReturn);
		return toReturn;
	}
	
	/**
	 * Moves from 0002 to 0003, where names change: the table name becomes the inventory name, the
	 * parent table becomes parentName, the description and sequence are renamed, and each field's
	 * column name becomes its name. 0003 has no section ids, so they are dropped from the document
	 * but kept in this factory's section map.
	 */
	private com.zenrilin.configurator.inventory0003.InventoryDocument convertFrom0002To0003(com.zenrilin.configurator.inventory0002.InventoryDocument toConvert) 
		throws Exception {
	
		com.zenrilin.configurator.inventory0003.InventoryDocument toReturn
			=com.zenrilin.configurator.inventory0003.InventoryDocument.Factory.newInstance(); 
		toReturn.addNewInventory();
		// 0003 adds an svn element; it is filled with SCUtil's default values, not with anything
		// from the source.
		toReturn.getInventory().addNewSvn();
		SCUtil.setDefaultXSDUtilitySVNInfoValues(toReturn.getInventory().getSvn());
	
		// The 0003 inventory name is the 0002 table name, the same value later used as the key for
		// reference records and duplicate sets.
		toReturn.getInventory().setName(toConvert.getInventory().getRscTableName());
		toReturn.getInventory().setType(
			com.zenrilin.configurator.inventory0003.InventoryConstants.getTypeEnum(toConvert.getInventory().getType().toString()));
		toReturn.getInventory().setFunctionIds(toConvert.getInventory().getFunctionIds());
		toReturn.getInventory().setParentName(toConvert.getInventory().getRscParentTableName());
		toReturn.getInventory().setDescription(toConvert.getInventory().getRscTableDescription());
		toReturn.getInventory().setSequence(toConvert.getInventory().getTableSequence());
		if (toConvert.getInventory().getFldFormData()!=null) {
			toReturn.getInventory().addNewFldFormData();
			toReturn.getInventory().getFldFormData().setBlockName(
					toConvert.getInventory().getFldFormData().getBlockName());
			toReturn.getInventory().getFldFormData().setFormName(
					toConvert.getInventory().getFldFormData().getFormName());
			toReturn.getInventory().getFldFormData().setFunctionName(
					toConvert.getInventory().getFldFormData().getFunctionName());
			toReturn.getInventory().getFldFormData().setMenuPath(
					toConvert.getInventory().getFldFormData().getMenuPath());
			toReturn.getInventory().getFldFormData().setTitle(
					toConvert.getInventory().getFldFormData().getTitle());
		}
		for (com.zenrilin.configurator.inventory0002.Field sourceField : toConvert.getInventory().getFieldArray()) {
			com.zenrilin.configurator.inventory0003.Field targetField=toReturn.getInventory().addNewField();
			
			// The mapping is recorded before the id is lost, so
			// getInventoryTableAndColumnNameForSectionName can later translate an old id. Example:
			// section id 17 on table ORDERS for column ID maps to ORDERS|ID. A repeated id keeps
			// its first mapping and is flagged.
			addSectionNameToInventoryTableAndColumnNameMap(
					sourceField.getSectionId(),
					new InventoryTableAndColumnName(
							toConvert.getInventory().getRscTableName(),
							sourceField.getRscColumnName()));
			
			targetField.setName(sourceField.getRscColumnName());
			targetField.setMandatory(sourceField.getMandatory());
			targetField.setSubstitution(sourceField.getRscSubstitutionColumn());
			targetField.setMaxSize(sourceField.getFieldMaxSize());
			targetField.setValidationParentTable(SCUtil.getNullAsEmptyStringOrData(sourceField.getValidationParentTable()));
			targetField.setValidationParentColumn(SCUtil.getNullAsEmptyStringOrData(sourceField.getValidationParentColumn()));
			targetField.setParentName(sourceField.getRscParentColumnName());
						
			if (null!=sourceField.getHtmlFormFieldData()) {
				targetField.addNewHtmlFormFieldData();
				targetField.getHtmlFormFieldData().setRscColumnType(
						com.zenrilin.configurator.inventory0003.InventoryConstants.getRscColumnTypeEnum(sourceField.getHtmlFormFieldData().getRscColumnType().toString()));
				targetField.getHtmlFormFieldData().setHtmlTemplate(sourceField.getHtmlFormFieldData().getHtmlTemplate());
				targetField.getHtmlFormFieldData().setHtmlTagName(sourceField.getHtmlFormFieldData().getHtmlTagName());
				targetField.getHtmlFormFieldData().setHtmlIdAttribute(sourceField.getHtmlFormFieldData().getHtmlIdAttribute());
				targetField.getHtmlFormFieldData().setHtmlNameAttribute(sourceField.getHtmlFormFieldData().getHtmlNameAttribute());
				targetField.getHtmlFormFieldData().setHtmlTitleAttribute(sourceField.getHtmlFormFieldData().getHtmlTitleAttribute());
				targetField.getHtmlFormFieldData().setMapTableName(sourceField.getHtmlFormFieldData().getRscMapTableName());
				targetField.getHtmlFormFieldData().setMapColumnName(sourceField.getHtmlFormFieldData().getRscMapColumnName());
				targetField.getHtmlFormFieldData().setHtmlTextNodeValue(sourceField.getHtmlFormFieldData().getHtmlTextNodeValue());
			}
			if (null!=sourceField.getFldFormFieldData()) {
				targetField.addNewFldFormFieldData();
				targetField.getFldFormFieldData().setOracleFieldLabel(sourceField.getFldFormFieldData().getOracleFieldLabel());
				targetField.getFldFormFieldData().setOracleFieldName(sourceField.getFldFormFieldData().getOracleFieldName());
				targetField.getFldFormFieldData().setOracleFieldType(sourceField.getFldFormFieldData().getOracleFieldType());
				targetField.getFldFormFieldData().setSequence(sourceField.getFldFormFieldData().getSequence());
				targetField.getFldFormFieldData().setQueryable(sourceField.getFldFormFieldData().getQueryable());
				targetField.getFldFormFieldData().setUpdatable(sourceField.getFldFormFieldData().getUpdatable());
				targetField.getFldFormFieldData().setTemplateId(SCUtil.getNullAsEmptyStringOrData(sourceField.getFldFormFieldData().getTemplateId()));
				targetField.getFldFormFieldData().setFieldFormName(sourceField.getFldFormFieldData().getFieldFormName());
				targetField.getFldFormFieldData().setFieldBlockName(sourceField.getFldFormFieldData().getFieldBlockName());
			}
		}
		SCUtil.validateXmlBeanDocument(toReturn);
		return toReturn;
	}


	/**
	 * Public down-conversion from 0003 to 0002. 0003 has no section ids, so each one is rebuilt
	 * from the inventory name and field name with generateSectionID. A 0002 document that is
	 * upgraded and brought back therefore gets ids of the form ORDERS|ID, whatever ids it had
	 * before.
	 */
	public com.zenrilin.configurator.inventory0002.InventoryDocument convertFrom0003To0002(com.zenrilin.configurator.inventory0003.InventoryDocument toConvert) 
		throws Exception {

		com.zenrilin.configurator.inventory0002.InventoryDocument toReturn
			=com.zenrilin.configurator.inventory0002.InventoryDocument.Factory.newInstance(); 
		toReturn.addNewInventory();
		toReturn.getInventory().setRscTableName(toConvert.getInventory().getName());
		toReturn.getInventory().setType(
			com.zenrilin.configurator.inventory0002.InventoryConstants.getTypeEnum(toConvert.getInventory().getType().toString()));
		toReturn.getInventory().setFunctionIds(toConvert.getInventory().getFunctionIds());
		toReturn.getInventory().setRscParentTableName(toConvert.getInventory().getParentName());
		toReturn.getInventory().setRscTableDescription(toConvert.getInventory().getDescription());
		toReturn.getInventory().setTableSequence(toConvert.getInventory().getSequence());
		if (toConvert.getInventory().getFldFormData()!=null) {
			toReturn.getInventory().addNewFldFormData();
			toReturn.getInventory().getFldFormData().setBlockName(
					toConvert.getInventory().getFldFormData().getBlockName());
			toReturn.getInventory().getFldFormData().setFormName(
					toConvert.getInventory().getFldFormData().getFormName());
			toReturn.getInventory().getFldFormData().setFunctionName(
					toConvert.getInventory().getFldFormData().getFunctionName());
			toReturn.getInventory().getFldFormData().setMenuPath(
					toConvert.getInventory().getFldFormData().getMenuPath());
			toReturn.getInventory().getFldFormData().setTitle(
					toConvert.getInventory().getFldFormData().getTitle());
		}
		for (com.zenrilin.configurator.inventory0003.Field sourceField : toConvert.getInventory().getFieldArray()) {
			com.zenrilin.configurator.inventory0002.Field targetField=toReturn.getInventory().addNewField();
			targetField.setSectionId(generateSectionID(toConvert.getInventory().getName(),sourceField.getName()));
			targetField.setRscColumnName(sourceField.getName());
			targetField.setMandatory(sourceField.getMandatory());
			targetField.setRscSubstitutionColumn(sourceField.getSubstitution());
			targetField.setFieldMaxSize(sourceField.getMaxSize());
			targetField.setValidationParentTable(SCUtil.getNullAsEmptyStringOrData(sourceField.getValidationParentTable()));
			targetField.setValidationParentColumn(SCUtil.getNullAsEmptyStringOrData(sourceField.getValidationParentColumn()));
			targetField.setRscParentColumnName(sourceField.getParentName());
			
			if (null!=sourceField.getHtmlFormFieldData()) {
				targetField.addNewHtmlFormFieldData();
				targetField.getHtmlFormFieldData().setRscColumnType(
					com.zenrilin.configurator.inventory0002.InventoryConstants.getRscColumnTypeEnum(sourceField.getHtmlFormFieldData().getRscColumnType().toString()));
				targetField.getHtmlFormFieldData().setHtmlTemplate(sourceField.getHtmlFormFieldData().getHtmlTemplate());
				targetField.getHtmlFormFieldData().setHtmlTagName(sourceField.getHtmlFormFieldData().getHtmlTagName());
				targetField.getHtmlFormFieldData().setHtmlIdAttribute(sourceField.getHtmlFormFieldData().getHtmlIdAttribute());
				targetField.getHtmlFormFieldData().setHtmlNameAttribute(sourceField.getHtmlFormFieldData().getHtmlNameAttribute());
				targetField.getHtmlFormFieldData().setHtmlTitleAttribute(sourceField.getHtmlFormFieldData().getHtmlTitleAttribute());
				targetField.getHtmlFormFieldData().setRscMapTableName(sourceField.getHtmlFormFieldData().getMapTableName());
				targetField.getHtmlFormFieldData().setRscMapColumnName(sourceField.getHtmlFormFieldData().getMapColumnName());
				targetField.getHtmlFormFieldData().setHtmlTextNodeValue(sourceField.getHtmlFormFieldData().getHtmlTextNodeValue());
			}
			if (null!=sourceField.getFldFormFieldData()) {
				targetField.addNewFldFormFieldData();
				targetField.getFldFormFieldData().setOracleFieldLabel(sourceField.getFldFormFieldData().getOracleFieldLabel());
				targetField.getFldFormFieldData().setOracleFieldName(sourceField.getFldFormFieldData().getOracleFieldName());
				targetField.getFldFormFieldData().setOracleFieldType(sourceField.getFldFormFieldData().getOracleFieldType());
				targetField.getFldFormFieldData().setSequence(sourceField.getFldFormFieldData().getSequence());
				targetField.getFldFormFieldData().setQueryable(sourceField.getFldFormFieldData().getQueryable());
				targetField.getFldFormFieldData().setUpdatable(sourceField.getFldFormFieldData().getUpdatable());
				targetField.getFldFormFieldData().setTemplateId(SCUtil.getNullAsEmptyStringOrData(sourceField.getFldFormFieldData().getTemplateId()));
				targetField.getFldFormFieldData().setFieldFormName(sourceField.getFldFormFieldData().getFieldFormName());
				targetField.getFldFormFieldData().setFieldBlockName(sourceField.getFldFormFieldData().getFieldBlockName());
			}
		}
		SCUtil.validateXmlBeanDocument(toReturn);
		return toReturn;
	}
	
	/**
	 * Upgrade from 0004 to 0005. Names, parent names and most form strings pass through
	 * StringUtils.trimToEmpty, so null becomes empty and surrounding spaces go; the description,
	 * substitution, text node value and FLD field form name are copied untrimmed. The navigation
	 * mappers, which first appear in 0005, start as empty strings.
	 */
	private com.zenrilin.configurator.inventory0005.InventoryDocument convertFrom0004To0005(com.zenrilin.configurator.inventory0004.InventoryDocument toConvert) 
		throws Exception {

		com.zenrilin.configurator.inventory0005.InventoryDocument toReturn
			=com.zenrilin.configurator.inventory0005.InventoryDocument.Factory.newInstance(); 
		toReturn.addNewInventory();
		toReturn.getInventory().addNewSvn();
		SCUtil.setDefaultXSDUtilitySVNInfoValues(toReturn.getInventory().getSvn());

		// trimToEmpty turns " ORDERS " into ORDERS and a missing name into the empty string, and
		// that trimmed name is what later keys the factory's maps.
		toReturn.getInventory().setName(StringUtils.trimToEmpty(toConvert.getInventory().getName()));
		toReturn.getInventory().setType(
				com.zenrilin.configurator.inventory0005.InventoryConstants.getTypeEnum(toConvert.getInventory().getType().toString()));
		toReturn.getInventory().setFunctionIds(toConvert.getInventory().getFunctionIds());
		toReturn.getInventory().setParentName(StringUtils.trimToEmpty(toConvert.getInventory().getParentName()));
		toReturn.getInventory().setDescription(toConvert.getInventory().getDescription());
		toReturn.getInventory().setSequence(toConvert.getInventory().getSequence());
		
		//INITIALIZE THE NAVIGATION MAPPERS TO EMPTY STRING
		toReturn.getInventory().setUpdateNavigationMapper("");
		toReturn.getInventory().setDefineNavigationMapper("");
	
		if (toConvert.getInventory().getFldFormData()!=null) {
			toReturn.getInventory().addNewFldFormData();
			toReturn.getInventory().getFldFormData().setBlockName(
					StringUtils.trimToEmpty(toConvert.getInventory().getFldFormData().getBlockName()));
			toReturn.getInventory().getFldFormData().setFormName(
					StringUtils.trimToEmpty(toConvert.getInventory().getFldFormData().getFormName()));
			toReturn.getInventory().getFldFormData().setFunctionName(
					StringUtils.trimToEmpty(toConvert.getInventory().getFldFormData().getFunctionName()));
			toReturn.getInventory().getFldFormData().setMenuPath(
					StringUtils.trimToEmpty(toConvert.getInventory().getFldFormData().getMenuPath()));
			toReturn.getInventory().getFldFormData().setTitle(
					StringUtils.trimToEmpty(toConvert.getInventory().getFldFormData().getTitle()));
		}
		for (com.zenrilin.configurator.inventory0004.Field sourceField : toConvert.getInventory().getFieldArray()) {
			com.zenrilin.configurator.inventory0005.Field targetField=toReturn.getInventory().addNewField();
			
			targetField.setName(StringUtils.trimToEmpty(sourceField.getName()));
			targetField.setMandatory(sourceField.getMandatory());
			targetField.setSubstitution(sourceField.getSubstitution());
			targetField.setMaxSize(sourceField.getMaxSize());
			targetField.setParentName(StringUtils.trimToEmpty(sourceField.getParentName()));
			targetField.setComponentOfPrimaryKey(sourceField.getComponentOfPrimaryKey());
						
			if (null!=sourceField.getHtmlFormFieldData()) {
				targetField.addNewHtmlFormFieldData();
				targetField.getHtmlFormFieldData().setRscColumnType(
						com.zenrilin.configurator.inventory0005.InventoryConstants.getRscColumnTypeEnum(sourceField.getHtmlFormFieldData().getRscColumnType().toString()));
				targetField.getHtmlFormFieldData().setHtmlTemplate(
						StringUtils.trimToEmpty(sourceField.getHtmlFormFieldData().getHtmlTemplate()));
				targetField.getHtmlFormFieldData().setHtmlTagName(
						StringUtils.trimToEmpty(sourceField.getHtmlFormFieldData().getHtmlTagName()));
				targetField.getHtmlFormFieldData().setHtmlIdAttribute(
						StringUtils.trimToEmpty(sourceField.getHtmlFormFieldData().getHtmlIdAttribute()));
				targetField.getHtmlFormFieldData().setHtmlNameAttribute(
						StringUtils.trimToEmpty(sourceField.getHtmlFormFieldData().getHtmlNameAttribute()));
				targetField.getHtmlFormFieldData().setHtmlTitleAttribute(
						StringUtils.trimToEmpty(sourceField.getHtmlFormFieldData().getHtmlTitleAttribute()));
				targetField.getHtmlFormFieldData().setMapTableName(
						StringUtils.trimToEmpty(sourceField.getHtmlFormFieldData().getMapTableName()));
				targetField.getHtmlFormFieldData().setMapColumnName(
						StringUtils.trimToEmpty(sourceField.getHtmlFormFieldData().getMapColumnName()));
				// The text node value keeps its whitespace, unlike the HTML values above it.
				targetField.getHtmlFormFieldData().setHtmlTextNodeValue(sourceField.getHtmlFormFieldData().getHtmlTextNodeValue());
			}
			if (null!=sourceField.getFldFormFieldData()) {
				targetField.addNewFldFormFieldData();
				targetField.getFldFormFieldData().setOracleFieldLabel(
						StringUtils.trimToEmpty(sourceField.getFldFormFieldData().getOracleFieldLabel()));
				targetField.getFldFormFieldData().setOracleFieldName(
						StringUtils.trimToEmpty(sourceField.getFldFormFieldData().getOracleFieldName()));
				targetField.getFldFormFieldData().setOracleFieldType(
						StringUtils.trimToEmpty(sourceField.getFldFormFieldData().getOracleFieldType()));
				targetField.getFldFormFieldData().setSequence(sourceField.getFldFormFieldData().getSequence());
				targetField.getFldFormFieldData().setQueryable(sourceField.getFldFormFieldData().getQueryable());
				targetField.getFldFormFieldData().setUpdatable(sourceField.getFldFormFieldData().getUpdatable());
				targetField.getFldFormFieldData().setTemplateId(
						StringUtils.trimToEmpty(sourceField.getFldFormFieldData().getTemplateId()));
				targetField.getFldFormFieldData().setFieldFormName(sourceField.getFldFormFieldData().getFieldFormName());
				targetField.getFldFormFieldData().setFieldBlockName(
						StringUtils.trimToEmpty(sourceField.getFldFormFieldData().getFieldBlockName()));
			}
		}
		SCUtil.validateXmlBeanDocument(toReturn);
		return toReturn;
	}

	/**
	 * Public down-conversion from 0005 to 0004. Values are copied as they are, without trimming,
	 * and the navigation mappers are left out because the 0004 inventory gets no mapper values
	 * here. The svn element is refilled with defaults rather than copied.
	 */
	public com.zenrilin.configurator.inventory0004.InventoryDocument convertFrom0005To0004(com.zenrilin.configurator.inventory0005.InventoryDocument toConvert) 
		throws Exception {

		com.zenrilin.configurator.inventory0004.InventoryDocument toReturn
			=com.zenrilin.configurator.inventory0004.InventoryDocument.Factory.newInstance(); 
		toReturn.addNewInventory();
		toReturn.getInventory().addNewSvn();
		SCUtil.setDefaultXSDUtilitySVNInfoValues(toReturn.getInventory().getSvn());

		toReturn.getInventory().setName(toConvert.getInventory().getName());
		toReturn.getInventory().setType(
			com.zenrilin.configurator.inventory0004.InventoryConstants.getTypeEnum(toConvert.getInventory().getType().toString()));
		toReturn.getInventory().setFunctionIds(toConvert.getInventory().getFunctionIds());
		toReturn.getInventory().setParentName(toConvert.getInventory().getParentName());
		toReturn.getInventory().setDescription(toConvert.getInventory().getDescription());
		toReturn.getInventory().setSequence(toConvert.getInventory().getSequence());
	
		if (toConvert.getInventory().getFldFormData()!=null) {
			toReturn.getInventory().addNewFldFormData();
			toReturn.getInventory().getFldFormData().setBlockName(
					toConvert.getInventory().getFldFormData().getBlockName());
			toReturn.getInventory().getFldFormData().setFormName(
					toConvert.getInventory().getFldFormData().getFormName());
			toReturn.getInventory().getFldFormData().setFunctionName(
					toConvert.getInventory().getFldFormData().getFunctionName());
			toReturn.getInventory().getFldFormData().setMenuPath(
					toConvert.getInventory().getFldFormData().getMenuPath());
			toReturn.getInventory().getFldFormData().setTitle(
					toConvert.getInventory().getFldFormData().getTitle());
		}
		for (com.zenrilin.configurator.inventory0005.Field sourceField : toConvert.getInventory().getFieldArray()) {
			com.zenrilin.configurator.inventory0004.Field targetField=toReturn.getInventory().addNewField();
		
			targetField.setName(sourceField.getName());
			targetField.setMandatory(sourceField.getMandatory());
			targetField.setSubstitution(sourceField.getSubstitution());
			targetField.setMaxSize(sourceField.getMaxSize());
			targetField.setParentName(sourceField.getParentName());
			targetField.setComponentOfPrimaryKey(sourceField.getComponentOfPrimaryKey());

			if (null!=sourceField.getHtmlFormFieldData()) {
				targetField.addNewHtmlFormFieldData();
				targetField.getHtmlFormFieldData().setRscColumnType(
						com.zenrilin.configurator.inventory0004.InventoryConstants.getRscColumnTypeEnum(sourceField.getHtmlFormFieldData().getRscColumnType().toString()));
				targetField.getHtmlFormFieldData().setHtmlTemplate(sourceField.getHtmlFormFieldData().getHtmlTemplate());
				targetField.getHtmlFormFieldData().setHtmlTagName(sourceField.getHtmlFormFieldData().getHtmlTagName());
				targetField.getHtmlFormFieldData().setHtmlIdAttribute(sourceField.getHtmlFormFieldData().getHtmlIdAttribute());
				targetField.getHtmlFormFieldData().setHtmlNameAttribute(sourceField.getHtmlFormFieldData().getHtmlNameAttribute());
				targetField.getHtmlFormFieldData().setHtmlTitleAttribute(sourceField.getHtmlFormFieldData().getHtmlTitleAttribute());
				targetField.getHtmlFormFieldData().setMapTableName(sourceField.getHtmlFormFieldData().getMapTableName());
				targetField.getHtmlFormFieldData().setMapColumnName(sourceField.getHtmlFormFieldData().getMapColumnName());
				targetField.getHtmlFormFieldData().setHtmlTextNodeValue(sourceField.getHtmlFormFieldData().getHtmlTextNodeValue());
			}
			if (null!=sourceField.getFldFormFieldData()) {
				targetField.addNewFldFormFieldData();
				targetField.getFldFormFieldData().setOracleFieldLabel(sourceField.getFldFormFieldData().getOracleFieldLabel());
				targetField.getFldFormFieldData().setOracleFieldName(sourceField.getFldFormFieldData().getOracleFieldName());
				targetField.getFldFormFieldData().setOracleFieldType(sourceField.getFldFormFieldData().getOracleFieldType());
				targetField.getFldFormFieldData().setSequence(sourceField.getFldFormFieldData().getSequence());
				targetField.getFldFormFieldData().setQueryable(sourceField.getFldFormFieldData().getQueryable());
				targetField.getFldFormFieldData().setUpdatable(sourceField.getFldFormFieldData().getUpdatable());
				targetField.getFldFormFieldData().setTemplateId(sourceField.getFldFormFieldData().getTemplateId().toString());
				targetField.getFldFormFieldData().setFieldFormName(sourceField.getFldFormFieldData().getFieldFormName());
				targetField.getFldFormFieldData().setFieldBlockName(sourceField.getFldFormFieldData().getFieldBlockName());
			}
		}
		SCUtil.validateXmlBeanDocument(toReturn);
		return toReturn;
	}

	//Mostly the same as the 0004 to 0005 conversion, plus the attributes that are new in 0006.
	private InventoryDocument convertFrom0005To0006(com.zenrilin.configurator.inventory0005.InventoryDocument toConvert) throws Exception {
		// The navigation mappers are carried over unchanged and the document is marked reversible.
		// Every field with FLD data gets the KB column type and an empty map table and column,
		// values the 0005 source does not supply. The result is schema-checked before it is
		// returned.
		InventoryDocument toReturn=InventoryDocument.Factory.newInstance(); 
		toReturn.addNewInventory();
		toReturn.getInventory().addNewSvn();
		SCUtil.setDefaultXSDUtilitySVNInfoValues(toReturn.getInventory().getSvn());

		toReturn.getInventory().setName(StringUtils.trimToEmpty(toConvert.getInventory().getName()));
		toReturn.getInventory().setType(InventoryConstants.getTypeEnum(toConvert.getInventory().getType().toString()));
		toReturn.getInventory().setFunctionIds(toConvert.getInventory().getFunctionIds());
		toReturn.getInventory().setParentName(StringUtils.trimToEmpty(toConvert.getInventory().getParentName()));
		toReturn.getInventory().setDescription(toConvert.getInventory().getDescription());
		toReturn.getInventory().setSequence(toConvert.getInventory().getSequence());
		
		//COPY THESE FIELDS AS THEY ARE (THEY MIGHT BE NULL, MIGHT BE EMPTY STRING, MIGHT BE ACTUAL)
		toReturn.getInventory().setUpdateNavigationMapper(toConvert.getInventory().getUpdateNavigationMapper());
		toReturn.getInventory().setDefineNavigationMapper(toConvert.getInventory().getDefineNavigationMapper());
		
		//INITIALIZE IN A REVERSIBLE MODE
		toReturn.getInventory().setReversible(true);
	
		if (toConvert.getInventory().getFldFormData()!=null) {
			toReturn.getInventory().addNewFldFormData();
			toReturn.getInventory().getFldFormData().setBlockName(
					StringUtils.trimToEmpty(toConvert.getInventory().getFldFormData().getBlockName()));
			toReturn.getInventory().getFldFormData().setFormName(
					StringUtils.trimToEmpty(toConvert.getInventory().getFldFormData().getFormName()));
			toReturn.getInventory().getFldFormData().setFunctionName(
					StringUtils.trimToEmpty(toConvert.getInventory().getFldFormData().getFunctionName()));
			toReturn.getInventory().getFldFormData().setMenuPath(
					StringUtils.trimToEmpty(toConvert.getInventory().getFldFormData().getMenuPath()));
			toReturn.getInventory().getFldFormData().setTitle(
					StringUtils.trimToEmpty(toConvert.getInventory().getFldFormData().getTitle()));
		}
		for (com.zenrilin.configurator.inventory0005.Field sourceField : toConvert.getInventory().getFieldArray()) {
			Field targetField=toReturn.getInventory().addNewField();
			
			targetField.setName(StringUtils.trimToEmpty(sourceField.getName()));
			targetField.setMandatory(sourceField.getMandatory());
			targetField.setSubstitution(sourceField.getSubstitution());
			targetField.setMaxSize(sourceField.getMaxSize());
			targetField.setParentName(StringUtils.trimToEmpty(sourceField.getParentName()));
			targetField.setComponentOfPrimaryKey(sourceField.getComponentOfPrimaryKey());
						
			if (null!=sourceField.getHtmlFormFieldData()) {
				targetField.addNewHtmlFormFieldData();
				targetField.getHtmlFormFieldData().setRscColumnType(
						InventoryConstants.getRscColumnTypeEnum(sourceField.getHtmlFormFieldData().getRscColumnType().toString()));
				targetField.getHtmlFormFieldData().setHtmlTemplate(
						StringUtils.trimToEmpty(sourceField.getHtmlFormFieldData().getHtmlTemplate()));
				targetField.getHtmlFormFieldData().setHtmlTagName(
						StringUtils.trimToEmpty(sourceField.getHtmlFormFieldData().getHtmlTagName()));
				targetField.getHtmlFormFieldData().setHtmlIdAttribute(
						StringUtils.trimToEmpty(sourceField.getHtmlFormFieldData().getHtmlIdAttribute()));
				targetField.getHtmlFormFieldData().setHtmlNameAttribute(
						StringUtils.trimToEmpty(sourceField.getHtmlFormFieldData().getHtmlNameAttribute()));
				targetField.getHtmlFormFieldData().setHtmlTitleAttribute(
						StringUtils.trimToEmpty(sourceField.getHtmlFormFieldData().getHtmlTitleAttribute()));
				targetField.getHtmlFormFieldData().setMapTableName(
						StringUtils.trimToEmpty(sourceField.getHtmlFormFieldData().getMapTableName()));
				targetField.getHtmlFormFieldData().setMapColumnName(
						StringUtils.trimToEmpty(sourceField.getHtmlFormFieldData().getMapColumnName()));
				targetField.getHtmlFormFieldData().setHtmlTextNodeValue(sourceField.getHtmlFormFieldData().getHtmlTextNodeValue());
			}
			if (null != sourceField.getFldFormFieldData()) {
				targetField.addNewFldFormFieldData();
				
				//DEFAULT THE COLUMN TYPE TO KB
				targetField.getFldFormFieldData().setRscColumnType(InventoryConstants.RSC_COLUMN_TYPE_KB);
				
				targetField.getFldFormFieldData().setOracleFieldLabel(
						StringUtils.trimToEmpty(sourceField.getFldFormFieldData().getOracleFieldLabel()));
				targetField.getFldFormFieldData().setOracleFieldName(
						StringUtils.trimToEmpty(sourceField.getFldFormFieldData().getOracleFieldName()));
				targetField.getFldFormFieldData().setOracleFieldType(
						StringUtils.trimToEmpty(sourceField.getFldFormFieldData().getOracleFieldType()));
				targetField.getFldFormFieldData().setSequence(sourceField.getFldFormFieldData().getSequence());
				targetField.getFldFormFieldData().setQueryable(sourceField.getFldFormFieldData().getQueryable());
				targetField.getFldFormFieldData().setUpdatable(sourceField.getFldFormFieldData().getUpdatable());
				targetField.getFldFormFieldData().setTemplateId(
						StringUtils.trimToEmpty(sourceField.getFldFormFieldData().getTemplateId()));
				targetField.getFldFormFieldData().setFieldFormName(sourceField.getFldFormFieldData().getFieldFormName());
				targetField.getFldFormFieldData().setFieldBlockName(
						StringUtils.trimToEmpty(sourceField.getFldFormFieldData().getFieldBlockName()));
				
				//FILL IN THE BLANK MAP INFORMATION FOR KB ENTRIES
				targetField.getFldFormFieldData().setMapTableName("");
				targetField.getFldFormFieldData().setMapColumnName("");
			}
		}
		SCUtil.validateXmlBeanDocument(toReturn);
		return toReturn;
	}
	
	/**
	 * Public down-conversion from the current format to 0005. The reversible flag, the FLD column
	 * type and the FLD map table and column are not copied, so a round trip through 0005 and back
	 * through convertFrom0005To0006 resets them to true, KB and empty strings.
	 */
	public com.zenrilin.configurator.inventory0005.InventoryDocument convertFrom0006To0005(InventoryDocument toConvert) 
		throws Exception {

		com.zenrilin.configurator.inventory0005.InventoryDocument toReturn
			=com.zenrilin.configurator.inventory0005.InventoryDocument.Factory.newInstance(); 
		toReturn.addNewInventory();
		toReturn.getInventory().addNewSvn();
		SCUtil.setDefaultXSDUtilitySVNInfoValues(toReturn.getInventory().getSvn());

		toReturn.getInventory().setName(toConvert.getInventory().getName());
		toReturn.getInventory().setType(
			com.zenrilin.configurator.inventory0005.InventoryConstants.getTypeEnum(toConvert.getInventory().getType().toString()));
		toReturn.getInventory().setFunctionIds(toConvert.getInventory().getFunctionIds());
		toReturn.getInventory().setParentName(toConvert.getInventory().getParentName());
		toReturn.getInventory().setDescription(toConvert.getInventory().getDescription());
		toReturn.getInventory().setSequence(toConvert.getInventory().getSequence());
		
		//COPY THE NAVIGATION MAPPERS AS THEY ARE
		toReturn.getInventory().setUpdateNavigationMapper(toConvert.getInventory().getUpdateNavigationMapper());
		toReturn.getInventory().setDefineNavigationMapper(toConvert.getInventory().getDefineNavigationMapper());
	
		if (toConvert.getInventory().getFldFormData()!=null) {
			toReturn.getInventory().addNewFldFormData();
			toReturn.getInventory().getFldFormData().setBlockName(
					toConvert.getInventory().getFldFormData().getBlockName());
			toReturn.getInventory().getFldFormData().setFormName(
					toConvert.getInventory().getFldFormData().getFormName());
			toReturn.getInventory().getFldFormData().setFunctionName(
					toConvert.getInventory().getFldFormData().getFunctionName());
			toReturn.getInventory().getFldFormData().setMenuPath(
					toConvert.getInventory().getFldFormData().getMenuPath());
			toReturn.getInventory().getFldFormData().setTitle(
					toConvert.getInventory().getFldFormData().getTitle());
		}
		for (Field sourceField : toConvert.getInventory().getFieldArray()) {
			com.zenrilin.configurator.inventory0005.Field targetField=
				toReturn.getInventory().addNewField();
		
			targetField.setName(sourceField.getName());
			targetField.setMandatory(sourceField.getMandatory());
			targetField.setSubstitution(sourceField.getSubstitution());
			targetField.setMaxSize(sourceField.getMaxSize());
			targetField.setParentName(sourceField.getParentName());
			targetField.setComponentOfPrimaryKey(sourceField.getComponentOfPrimaryKey());

			if (null!=sourceField.getHtmlFormFieldData()) {
				targetField.addNewHtmlFormFieldData();
				targetField.getHtmlFormFieldData().setRscColumnType(
						com.zenrilin.configurator.inventory0005.InventoryConstants.getRscColumnTypeEnum(sourceField.getHtmlFormFieldData().getRscColumnType().toString()));
				targetField.getHtmlFormFieldData().setHtmlTemplate(sourceField.getHtmlFormFieldData().getHtmlTemplate());
				targetField.getHtmlFormFieldData().setHtmlTagName(sourceField.getHtmlFormFieldData().getHtmlTagName());
				targetField.getHtmlFormFieldData().setHtmlIdAttribute(sourceField.getHtmlFormFieldData().getHtmlIdAttribute());
				targetField.getHtmlFormFieldData().setHtmlNameAttribute(sourceField.getHtmlFormFieldData().getHtmlNameAttribute());
				targetField.getHtmlFormFieldData().setHtmlTitleAttribute(sourceField.getHtmlFormFieldData().getHtmlTitleAttribute());
				targetField.getHtmlFormFieldData().setMapTableName(sourceField.getHtmlFormFieldData().getMapTableName());
				targetField.getHtmlFormFieldData().setMapColumnName(sourceField.getHtmlFormFieldData().getMapColumnName());
				targetField.getHtmlFormFieldData().setHtmlTextNodeValue(sourceField.getHtmlFormFieldData().getHtmlTextNodeValue());
			}
			if (null!=sourceField.getFldFormFieldData()) {
				targetField.addNewFldFormFieldData();
				targetField.getFldFormFieldData().setOracleFieldLabel(sourceField.getFldFormFieldData().getOracleFieldLabel());
				targetField.getFldFormFieldData().setOracleFieldName(sourceField.getFldFormFieldData().getOracleFieldName());
				targetField.getFldFormFieldData().setOracleFieldType(sourceField.getFldFormFieldData().getOracleFieldType());
				targetField.getFldFormFieldData().setSequence(sourceField.getFldFormFieldData().getSequence());
				targetField.getFldFormFieldData().setQueryable(sourceField.getFldFormFieldData().getQueryable());
				targetField.getFldFormFieldData().setUpdatable(sourceField.getFldFormFieldData().getUpdatable());
				// As in the other down-converters, the template id goes through toString, and no
				// value is trimmed.
				targetField.getFldFormFieldData().setTemplateId(sourceField.getFldFormFieldData().getTemplateId().toString());
				targetField.getFldFormFieldData().setFieldFormName(sourceField.getFldFormFieldData().getFieldFormName());
				targetField.getFldFormFieldData().setFieldBlockName(sourceField.getFldFormFieldData().getFieldBlockName());
			}
		}
		SCUtil.validateXmlBeanDocument(toReturn);
		return toReturn;
	}
	
	/**
	 * Upgrade from 0003 to 0004, with the same trimming as the later upgrades. The field-level
	 * validation parent table and column of 0003 are not carried over.
	 */
	private com.zenrilin.configurator.inventory0004.InventoryDocument convertFrom0003To0004(com.zenrilin.configurator.inventory0003.InventoryDocument toConvert) 
		throws Exception {

		com.zenrilin.configurator.inventory0004.InventoryDocument toReturn
			=com.zenrilin.configurator.inventory0004.InventoryDocument.Factory.newInstance(); 
		toReturn.addNewInventory();
		toReturn.getInventory().addNewSvn();
		SCUtil.setDefaultXSDUtilitySVNInfoValues(toReturn.getInventory().getSvn());

		toReturn.getInventory().setName(StringUtils.trimToEmpty(toConvert.getInventory().getName()));
		toReturn.getInventory().setType(
				com.zenrilin.configurator.inventory0004.InventoryConstants.getTypeEnum(toConvert.getInventory().getType().toString()));
		toReturn.getInventory().setFunctionIds(toConvert.getInventory().getFunctionIds());
		toReturn.getInventory().setParentName(StringUtils.trimToEmpty(toConvert.getInventory().getParentName()));
		toReturn.getInventory().setDescription(toConvert.getInventory().getDescription());
		toReturn.getInventory().setSequence(toConvert.getInventory().getSequence());
	
		if (toConvert.getInventory().getFldFormData()!=null) {
			toReturn.getInventory().addNewFldFormData();
			toReturn.getInventory().getFldFormData().setBlockName(
					StringUtils.trimToEmpty(toConvert.getInventory().getFldFormData().getBlockName()));
			toReturn.getInventory().getFldFormData().setFormName(
					StringUtils.trimToEmpty(toConvert.getInventory().getFldFormData().getFormName()));
			toReturn.getInventory().getFldFormData().setFunctionName(
					StringUtils.trimToEmpty(toConvert.getInventory().getFldFormData().getFunctionName()));
			toReturn.getInventory().getFldFormData().setMenuPath(
					StringUtils.trimToEmpty(toConvert.getInventory().getFldFormData().getMenuPath()));
			toReturn.getInventory().getFldFormData().setTitle(
					StringUtils.trimToEmpty(toConvert.getInventory().getFldFormData().getTitle()));
		}
		for (com.zenrilin.configurator.inventory0003.Field sourceField : toConvert.getInventory().getFieldArray()) {
			com.zenrilin.configurator.inventory0004.Field targetField=toReturn.getInventory().addNewField();
			
			targetField.setName(StringUtils.trimToEmpty(sourceField.getName()));
			targetField.setMandatory(sourceField.getMandatory());
			targetField.setSubstitution(sourceField.getSubstitution());
			targetField.setMaxSize(sourceField.getMaxSize());
			targetField.setParentName(StringUtils.trimToEmpty(sourceField.getParentName()));
			
			//0003 CARRIES NO PRIMARY KEY INFORMATION, SO DEFAULT TO FALSE.
			targetField.setComponentOfPrimaryKey(false);
						
			if (null!=sourceField.getHtmlFormFieldData()) {
				targetField.addNewHtmlFormFieldData();
				targetField.getHtmlFormFieldData().setRscColumnType(
						com.zenrilin.configurator.inventory0004.InventoryConstants.getRscColumnTypeEnum(sourceField.getHtmlFormFieldData().getRscColumnType().toString()));
				targetField.getHtmlFormFieldData().setHtmlTemplate(StringUtils.trimToEmpty(sourceField.getHtmlFormFieldData().getHtmlTemplate()));
				targetField.getHtmlFormFieldData().setHtmlTagName(StringUtils.trimToEmpty(sourceField.getHtmlFormFieldData().getHtmlTagName()));
				targetField.getHtmlFormFieldData().setHtmlIdAttribute(StringUtils.trimToEmpty(sourceField.getHtmlFormFieldData().getHtmlIdAttribute()));
				targetField.getHtmlFormFieldData().setHtmlNameAttribute(StringUtils.trimToEmpty(sourceField.getHtmlFormFieldData().getHtmlNameAttribute()));
				targetField.getHtmlFormFieldData().setHtmlTitleAttribute(StringUtils.trimToEmpty(sourceField.getHtmlFormFieldData().getHtmlTitleAttribute()));
				targetField.getHtmlFormFieldData().setMapTableName(StringUtils.trimToEmpty(sourceField.getHtmlFormFieldData().getMapTableName()));
				targetField.getHtmlFormFieldData().setMapColumnName(StringUtils.trimToEmpty(sourceField.getHtmlFormFieldData().getMapColumnName()));
				targetField.getHtmlFormFieldData().setHtmlTextNodeValue(sourceField.getHtmlFormFieldData().getHtmlTextNodeValue());
			}
			if (null!=sourceField.getFldFormFieldData()) {
				targetField.addNewFldFormFieldData();
				targetField.getFldFormFieldData().setOracleFieldLabel(StringUtils.trimToEmpty(sourceField.getFldFormFieldData().getOracleFieldLabel()));
				targetField.getFldFormFieldData().setOracleFieldName(StringUtils.trimToEmpty(sourceField.getFldFormFieldData().getOracleFieldName()));
				targetField.getFldFormFieldData().setOracleFieldType(StringUtils.trimToEmpty(sourceField.getFldFormFieldData().getOracleFieldType()));
				targetField.getFldFormFieldData().setSequence(sourceField.getFldFormFieldData().getSequence());
				targetField.getFldFormFieldData().setQueryable(sourceField.getFldFormFieldData().getQueryable());
				targetField.getFldFormFieldData().setUpdatable(sourceField.getFldFormFieldData().getUpdatable());
				targetField.getFldFormFieldData().setTemplateId(StringUtils.trimToEmpty(sourceField.getFldFormFieldData().getTemplateId()));
				targetField.getFldFormFieldData().setFieldFormName(sourceField.getFldFormFieldData().getFieldFormName());
				targetField.getFldFormFieldData().setFieldBlockName(StringUtils.trimToEmpty(sourceField.getFldFormFieldData().getFieldBlockName()));
			}
		}
		SCUtil.validateXmlBeanDocument(toReturn);
		return toReturn;
	}
	
	/**
	 * Public down-conversion from 0004 to 0003. The primary key flag has no 0003 field and is
	 * dropped.
	 */
	public com.zenrilin.configurator.inventory0003.InventoryDocument convertFrom0004To0003(com.zenrilin.configurator.inventory0004.InventoryDocument toConvert) 
		throws Exception {

		com.zenrilin.configurator.inventory0003.InventoryDocument toReturn
			=com.zenrilin.configurator.inventory0003.InventoryDocument.Factory.newInstance(); 
		toReturn.addNewInventory();
		toReturn.getInventory().addNewSvn();
		SCUtil.setDefaultXSDUtilitySVNInfoValues(toReturn.getInventory().getSvn());

		toReturn.getInventory().setName(toConvert.getInventory().getName());
		toReturn.getInventory().setType(
			com.zenrilin.configurator.inventory0003.InventoryConstants.getTypeEnum(toConvert.getInventory().getType().toString()));
		toReturn.getInventory().setFunctionIds(toConvert.getInventory().getFunctionIds());
		toReturn.getInventory().setParentName(toConvert.getInventory().getParentName());
		toReturn.getInventory().setDescription(toConvert.getInventory().getDescription());
		toReturn.getInventory().setSequence(toConvert.getInventory().getSequence());
	
		if (toConvert.getInventory().getFldFormData()!=null) {
			toReturn.getInventory().addNewFldFormData();
			toReturn.getInventory().getFldFormData().setBlockName(
					toConvert.getInventory().getFldFormData().getBlockName());
			toReturn.getInventory().getFldFormData().setFormName(
					toConvert.getInventory().getFldFormData().getFormName());
			toReturn.getInventory().getFldFormData().setFunctionName(
					toConvert.getInventory().getFldFormData().getFunctionName());
			toReturn.getInventory().getFldFormData().setMenuPath(
					toConvert.getInventory().getFldFormData().getMenuPath());
			toReturn.getInventory().getFldFormData().setTitle(
					toConvert.getInventory().getFldFormData().getTitle());
		}
		for (com.zenrilin.configurator.inventory0004.Field sourceField : toConvert.getInventory().getFieldArray()) {
			com.zenrilin.configurator.inventory0003.Field targetField=toReturn.getInventory().addNewField();
		
			targetField.setName(sourceField.getName());
			targetField.setMandatory(sourceField.getMandatory());
			targetField.setSubstitution(sourceField.getSubstitution());
			targetField.setMaxSize(sourceField.getMaxSize());
			// 0004 holds no validation parent table or column, so both are written as empty
			// strings.
			targetField.setValidationParentTable("");
			targetField.setValidationParentColumn("");
			targetField.setParentName(sourceField.getParentName());
			if (null!=sourceField.getHtmlFormFieldData()) {
				targetField.addNewHtmlFormFieldData();
				targetField.getHtmlFormFieldData().setRscColumnType(
						com.zenrilin.configurator.inventory0003.InventoryConstants.getRscColumnTypeEnum(sourceField.getHtmlFormFieldData().getRscColumnType().toString()));
				targetField.getHtmlFormFieldData().setHtmlTemplate(sourceField.getHtmlFormFieldData().getHtmlTemplate());
				targetField.getHtmlFormFieldData().setHtmlTagName(sourceField.getHtmlFormFieldData().getHtmlTagName());
				targetField.getHtmlFormFieldData().setHtmlIdAttribute(sourceField.getHtmlFormFieldData().getHtmlIdAttribute());
				targetField.getHtmlFormFieldData().setHtmlNameAttribute(sourceField.getHtmlFormFieldData().getHtmlNameAttribute());
				targetField.getHtmlFormFieldData().setHtmlTitleAttribute(sourceField.getHtmlFormFieldData().getHtmlTitleAttribute());
				targetField.getHtmlFormFieldData().setMapTableName(sourceField.getHtmlFormFieldData().getMapTableName());
				targetField.getHtmlFormFieldData().setMapColumnName(sourceField.getHtmlFormFieldData().getMapColumnName());
				targetField.getHtmlFormFieldData().setHtmlTextNodeValue(sourceField.getHtmlFormFieldData().getHtmlTextNodeValue());
			}
			if (null!=sourceField.getFldFormFieldData()) {
				targetField.addNewFldFormFieldData();
				targetField.getFldFormFieldData().setOracleFieldLabel(sourceField.getFldFormFieldData().getOracleFieldLabel());
				targetField.getFldFormFieldData().setOracleFieldName(sourceField.getFldFormFieldData().getOracleFieldName());
				targetField.getFldFormFieldData().setOracleFieldType(sourceField.getFldFormFieldData().getOracleFieldType());
				targetField.getFldFormFieldData().setSequence(sourceField.getFldFormFieldData().getSequence());
				targetField.getFldFormFieldData().setQueryable(sourceField.getFldFormFieldData().getQueryable());
				targetField.getFldFormFieldData().setUpdatable(sourceField.getFldFormFieldData().getUpdatable());
				targetField.getFldFormFieldData().setTemplateId(sourceField.getFldFormFieldData().getTemplateId().toString());
				targetField.getFldFormFieldData().setFieldFormName(sourceField.getFldFormFieldData().getFieldFormName());
				targetField.getFldFormFieldData().setFieldBlockName(sourceField.getFldFormFieldData().getFieldBlockName());
			}
		}
		SCUtil.validateXmlBeanDocument(toReturn);
		return toReturn;
	}
	
	/**
	 * Never returns null. An unknown inventory gets a fresh empty set that is not stored, so
	 * adding to it has no effect on this factory; a known inventory gets the stored set itself.
	 */
	public Set<String> getDuplicatedFieldNames(String inventoryName) {
		Set<String> toReturn=inventoryNameToDuplicatedFieldNameMap.get(inventoryName);
		if (null==toReturn) toReturn=new HashSet<String>();
		return toReturn;
	}
	
	public Log getErrorLog() {
		return errorLog;
	}
	
	/**
	 * Returns null when the id was never seen, which covers every id when no 0002-or-older
	 * document has gone through this factory.
	 */
	public InventoryTableAndColumnName getInventoryTableAndColumnNameForSectionName(String sectionName) {
		return sectionNameToInventoryTableAndColumnNameMap.get(sectionName);
	}
	
	private void initVersionedXmlBeanParsers() {
		// Each entry reports a format number, parses text of that format, and upgrades a parsed
		// object to the next format. Chaining upgrades from any entry therefore ends at a 0006
		// InventoryDocument: 0 to 1 to 2 and so on up to 6. The two format-0 entries differ only
		// in the old layout they read, and both upgrade into 0001. The getName strings are labels,
		// not method lookups.
		versionedXmlBeanParsers=new SCUtil.VersionedXmlBeanParser[] {
				new SCUtil.VersionedXmlBeanParser() {
					public String getName() {
						return "parse0000FLDXML";
					}
					public int getVersion() {
						return 0;
					}
					public XmlObject parse(Reader reader) throws Exception {
						return parse0000FLDXML(reader);
					}
					public XmlObject upgrade(XmlObject old) throws Exception {
						// The cast assumes upgrade receives the object produced by this entry's
						// own parse.
						return convertFrom0000To0001((BlockDocument)old);
					}
				},
				new SCUtil.VersionedXmlBeanParser() {
					public String getName() {
						return "parse0000HTMLXML";
					}
					public int getVersion() {
						return 0;
					}
					public XmlObject parse(Reader reader) throws Exception {
						return parse0000HTMLXML(reader);
					}
					public XmlObject upgrade(XmlObject old) throws Exception {
						return convertFrom0000To0001((com.zenrilin.configurator.inventory0000Html.InventoryDocument)old);
					}
				},
				new SCUtil.VersionedXmlBeanParser() {
					public String getName() {
						return "parse0001XML";
					}
					public int getVersion() {
						return 1;
					}
					public XmlObject parse(Reader reader) throws Exception {
						return parse0001XML(reader);
					}
					public XmlObject upgrade(XmlObject old) throws Exception {
						return convertFrom0001To0002((com.zenrilin.configurator.inventory0001.InventoryDocument)old);
					}
				},
				new SCUtil.VersionedXmlBeanParser() {
					public String getName() {
						return "parse0002XML";
					}
					public int getVersion() {
						return 2;
					}
					public XmlObject parse(Reader reader) throws Exception {
						return parse0002XML(reader);
					}
					public XmlObject upgrade(XmlObject old) throws Exception {
						// This upgrade also fills the factory's section map, because the anonymous
						// class calls the instance method.
						return convertFrom0002To0003((com.zenrilin.configurator.inventory0002.InventoryDocument)old);
					}
				},
				new SCUtil.VersionedXmlBeanParser() {
					public String getName() {
						return "parse0003XML";
					}
					public int getVersion() {
						return 3;
					}
					public XmlObject parse(Reader reader) throws Exception {
						return parse0003XML(reader);
					}
					public XmlObject upgrade(XmlObject old) throws Exception {
						return convertFrom0003To0004((com.zenrilin.configurator.inventory0003.InventoryDocument)old);
					}
				},
				new SCUtil.VersionedXmlBeanParser() {
					public String getName() {
						return "parse0004XML";
					}
					public int getVersion() {
						return 4;
					}
					public XmlObject parse(Reader reader) throws Exception {
						return parse0004XML(reader);
					}
					public XmlObject upgrade(XmlObject old) throws Exception {
						return convertFrom0004To0005((com.zenrilin.configurator.inventory0004.InventoryDocument)old);
					}
				},
				new SCUtil.VersionedXmlBeanParser() {
					public String getName() {
						return "parse0005XML";
					}
					public int getVersion() {
						return 5;
					}
					public XmlObject parse(Reader reader) throws Exception {
						return parse0005XML(reader);
					}
					public XmlObject upgrade(XmlObject old) throws Exception {
						return convertFrom0005To0006((com.zenrilin.configurator.inventory0005.InventoryDocument)old);
					}
				},
				new SCUtil.VersionedXmlBeanParser() {
					public String getName() {
						return "parse0006XML";
					}
					public int getVersion() {
						return 6;
					}
					public XmlObject parse(Reader reader) throws Exception {
						return parse0006XML(reader);
					}
					public XmlObject upgrade(XmlObject old) throws Exception {
						// Format 6 is current. This throws an Error rather than an Exception, so
						// none of the catch (Exception) blocks in this class catch it, including
						// the one in parseInventory.
						throw new Error("There is no upgrade from inventory0006.");
					}
				},
			};
	}
	
	public boolean isADuplicatedFieldName(String inventoryName, String fieldName) {
		// Delegates to getDuplicatedFieldNames, so an unknown inventory simply yields false.
		return getDuplicatedFieldNames(inventoryName).contains(fieldName);
	}

	public boolean isSectionNameDuplicated(String sectionName) {
		// True only for ids seen at least twice during 0002-to-0003 upgrades on this factory.
		return duplicatedSectionName.contains(sectionName);
	}
	
	private BlockDocument parse0000FLDXML(Reader reader)
		throws Exception 
	{
		// Old FLD files are read whole and repaired as text before parsing. The bare block tag
		// gets the 0000 FLD namespace so the XMLBeans factory parses the document as that type.
		// Only the exact <block> tag without attributes matches.
		String originalXML=IOUtils.toString(reader);
		String repairedXML=
			originalXML.replaceAll("<block>","<block xmlns=\"http://inventory0000-fld.configurator.zenrilin.com\">");
		// A sequence written as undefined is emptied, so <sequence>undefined</sequence> becomes
		// <sequence></sequence>.
		repairedXML=
			repairedXML.replaceAll("<sequence>undefined</sequence>","<sequence></sequence>");
		String SPECIAL_CONTROL_TOKEN_AMP="##%!%##amp";
		String SPECIAL_CONTROL_TOKEN_GT="##%!%##gt";
		String SPECIAL_CONTROL_TOKEN_LT="##%!%##lt";
		//Protect the existing entities, escape bare ampersands, then restore the entities.
		repairedXML=repairedXML.replaceAll("&amp;",SPECIAL_CONTROL_TOKEN_AMP);
		repairedXML=repairedXML.replaceAll("&gt;",SPECIAL_CONTROL_TOKEN_GT);
		repairedXML=repairedXML.replaceAll("&lt;",SPECIAL_CONTROL_TOKEN_LT);
		// Order matters: the three known entities are first parked as tokens, so this pass escapes
		// only bare ampersands, and the tokens are turned back into entities afterwards. Example:
		// "a & b &amp; c" becomes "a &amp; b &amp; c", not "a &amp; b &amp;amp; c". Only &amp;,
		// &gt; and &lt; are parked; every other & in the text is escaped here.
		repairedXML=repairedXML.replaceAll("&","&amp;");
		repairedXML=repairedXML.replaceAll(SPECIAL_CONTROL_TOKEN_AMP,"&amp;");
		repairedXML=repairedXML.replaceAll(SPECIAL_CONTROL_TOKEN_GT,"&gt;");
		repairedXML=repairedXML.replaceAll(SPECIAL_CONTROL_TOKEN_LT,"&lt;");
		// The repaired string is parsed and then schema-checked, so content that is still invalid
		// after the repairs fails here.
		BlockDocument toReturn=BlockDocument.Factory.parse(repairedXML);
		SCUtil.validateXmlBeanDocument(toReturn);
		return toReturn;
	}
	
	private com.zenrilin.configurator.inventory0000Html.InventoryDocument parse0000HTMLXML(Reader reader) 
		throws Exception 
	{
			String originalXML=IOUtils.toString(reader);
			// Old HTML inventories get the same treatment: the 0000 HTML namespace is added to the
			// bare inventory tag, and the known lowercase column types are rewritten to their enum
			// spellings, e.g. control-startheader becomes CONTROL_STARTHEADER. Only whole elements
			// with exactly these values and no surrounding spaces are rewritten.
			String repairedXML=originalXML.replaceAll("<inventory>","<inventory xmlns=\"http://inventory0000-html.configurator.zenrilin.com\">");
			repairedXML=repairedXML.replaceAll("<rscColumnType>kb</rscColumnType>","<rscColumnType>KB</rscColumnType>");
			repairedXML=repairedXML.replaceAll("<rscColumnType>control</rscColumnType>","<rscColumnType>CONTROL</rscColumnType>");
			repairedXML=repairedXML.replaceAll("<rscColumnType>control-startheader</rscColumnType>","<rscColumnType>CONTROL_STARTHEADER</rscColumnType>");
			repairedXML=repairedXML.replaceAll("<rscColumnType>control-endheader</rscColumnType>","<rscColumnType>CONTROL_ENDHEADER</rscColumnType>");
			repairedXML=repairedXML.replaceAll("<rscColumnType>internal</rscColumnType>","<rscColumnType>INTERNAL</rscColumnType>");
			com.zenrilin.configurator.inventory0000Html.InventoryDocument toReturn=com.zenrilin.configurator.inventory0000Html.InventoryDocument.Factory.parse(repairedXML);
			SCUtil.validateXmlBeanDocument(toReturn);
			return toReturn;
		}
	
	private com.zenrilin.configurator.inventory0001.InventoryDocument parse0001XML(Reader reader)
		throws Exception 
	{
		// Formats 0001 to 0005 are read straight from the reader without text repairs and then
		// schema-checked.
		com.zenrilin.configurator.inventory0001.InventoryDocument toReturn=
			com.zenrilin.configurator.inventory0001.InventoryDocument.Factory.parse(reader);
		SCUtil.validateXmlBeanDocument(toReturn);
		return toReturn;
	}
	
	private com.zenrilin.configurator.inventory0002.InventoryDocument parse0002XML(Reader reader)
		throws Exception 
	{
		com.zenrilin.configurator.inventory0002.InventoryDocument toReturn=
			com.zenrilin.configurator.inventory0002.InventoryDocument.Factory.parse(reader);
		SCUtil.validateXmlBeanDocument(toReturn);
		return toReturn;
	}
	
	private com.zenrilin.configurator.inventory0003.InventoryDocument parse0003XML(Reader reader)
		throws Exception 
	{
		com.zenrilin.configurator.inventory0003.InventoryDocument toReturn=
			com.zenrilin.configurator.inventory0003.InventoryDocument.Factory.parse(reader);
		SCUtil.validateXmlBeanDocument(toReturn);
		return toReturn;
	}
	
	private com.zenrilin.configurator.inventory0004.InventoryDocument parse0004XML(Reader reader)
		throws Exception 
	{
		com.zenrilin.configurator.inventory0004.InventoryDocument toReturn=
			com.zenrilin.configurator.inventory0004.InventoryDocument.Factory.parse(reader);
		SCUtil.validateXmlBeanDocument(toReturn);
		return toReturn;
	}
	
	private com.zenrilin.configurator.inventory0005.InventoryDocument parse0005XML(Reader reader)
		throws Exception 
	{
		com.zenrilin.configurator.inventory0005.InventoryDocument toReturn=
			com.zenrilin.configurator.inventory0005.InventoryDocument.Factory.parse(reader);
		SCUtil.validateXmlBeanDocument(toReturn);
		return toReturn;
	}
	
	private InventoryDocument parse0006XML(Reader reader)
		throws Exception 
	{
		InventoryDocument toReturn=
			InventoryDocument.Factory.parse(reader);
		// The current format gets the strict check instead: schema, type consistency and duplicate
		// field names, any of which throws here.
		validateInventoryDocument(toReturn);
		return toReturn;
	}

	public Inventory parseInventory(InputStream is, String name, GeneralMnt generalMnt, String characterSet) 
		throws Exception 
	{
		// The character set is applied when the stream is wrapped. An unknown charset name makes
		// the InputStreamReader constructor throw UnsupportedEncodingException before the other
		// overload's try block is entered, so that exception is not rewrapped with the inventory
		// name.
		return parseInventory(new InputStreamReader(is, characterSet),name,generalMnt);
	}
	
	public Inventory parseInventory(Reader reader, String name, GeneralMnt generalMnt) 
		throws Exception 
	{
		try {
			// parseXML returns the document already upgraded to 0006, whatever format the text was
			// in.
			InventoryDocument inventoryDoc=parseXML(reader);
			
			//Light-touch validation without schema validation: content problems are logged instead of thrown.
			validateInventoryDocument(false,inventoryDoc,getErrorLog(),false,inventoryNameToDuplicatedFieldNameMap);
			
			// Records parent and mapped references under the inventory name; any warnings go to
			// the same shared log.
			collectInventoryReferenceRecord(inventoryDoc);

			Inventory toReturn=null;
			// The type decides the domain class; a type that matches neither constant is reported
			// as an error along with the whole document.
			if (isFLDInventory(inventoryDoc)){
				toReturn=new FLDBlock(inventoryDoc);
			} else if (isHTMLInventory(inventoryDoc)){
				toReturn=new HTMLInventory(inventoryDoc);
			} else {
				getErrorLog().addMessageAndThrowException(Log.TYPE.ERROR,"Unknown inventory type.  Inventory = "+inventoryDoc);
			}
			// generalMnt is passed through as given; the batch rewrite passes null.
			toReturn.setGeneralMnt(generalMnt);
			return toReturn;
		} catch (Exception e) {
			// Every exception is rewrapped as a plain Exception naming the inventory, the
			// exception class and the message. The caught exception is not attached as the cause,
			// so its stack trace is lost. Errors, including the one thrown by the format-6
			// upgrade, are not caught here.
			throw new Exception("Parsing of inventory named \""+name+"\" failed with the following exception: "+e.getClass().getName()+" :: "+e.getMessage());
		}
	}
	
	private InventoryDocument parseXML(Reader reader) 
		throws Exception 
	{
		// The whole text is read first and handed to SCUtil as a string together with every
		// parser; the cast relies on SCUtil returning the fully upgraded 0006 document.
		String originalXML=IOUtils.toString(reader);
		return (InventoryDocument)SCUtil.parseVersionedXmlBeanDocument(
				SCUtil.ControlDataType.INVENTORY,versionedXmlBeanParsers,
				originalXML,getErrorLog());
	}
	
	/**
	 * Batch entry point. args[0] picks the command and args[1] is a file or directory; the two
	 * update commands also read args[2] as a data file. Any other command, including
	 * updateInventoryFilesToCurrentFormat, rewrites the files with both maps null, so only the
	 * format upgrade is applied. Too few arguments end in ArrayIndexOutOfBoundsException after the
	 * usage lines are printed.
	 */
	public static void main(String[] args) {
		
		System.err.println("Syntax:  ant updateInventoryFilesToCurrentFormat -Dfile=< file or path>");
		System.err.println("Syntax:  ant updateInventoryPrimaryKeyInformation -Dfile=< file or path> -DpkInfoFile=< file>");
		System.err.println("Syntax:  ant updateInventoryNavigationMapperInformation -Dfile=< file or path> -DmapperInfoFile=< file>");
		
		String command = args[0];
		
		File path=new File(args[1]);
		System.err.println("Path to convert = "+path);
	
		Map<String,Set<String>> pkInfoMap = null;
		if ("updateInventoryPrimaryKeyInformation".equals(command)) {
			System.err.println("Primary key information file = "+args[2]);
			pkInfoMap = getPrimaryKeyInfoMap(args[2]);
		}
		
		Map<String,Inventory> mapperInfoMap = null;
		if ("updateInventoryNavigationMapperInformation".equals(command)) {
			System.err.println("Mapper information file = "+args[2]);
			mapperInfoMap = getMapperInfoMap(args[2]);
		}
				
		updateInventoryFilesToCurrentFormat(path, pkInfoMap, mapperInfoMap);
	
	}
	
	private static void updateInventoryFilesToCurrentFormat(File path, final Map<String,Set<String>> pkInfoMap, final Map<String,Inventory> mapperInfoMap) {
		// Directories named RSC Tables are passed to SCUtil to be skipped; everything else under
		// the path is visited.
		List<String> directoryNamesToSkip=Arrays.asList(new String[]{"RSC Tables"});
		SCUtil.applyMethodToAllFilesInDirectoryTree(directoryNamesToSkip,path,new SCUtil.ApplyMethod() {
			@Override
			public void method(File path) {	
				// The extension test ignores case, so .XML files are handled too.
				if (!path.getName().toLowerCase().endsWith(".xml")) return; //only handle xml files
				FileReader fr = null;
				FileWriter fw = null;
				try {
					fr=new FileReader(path);
					// A new factory per file keeps one file's section map, duplicate sets and log
					// from carrying over to the next. The absolute path serves as the inventory
					// name in error messages.
					Inventory inv=new InventoryFactory().parseInventory(fr,path.getAbsolutePath(),null);
					// Each update applies only when its map is non-null and otherwise leaves the
					// inventory alone.
					updateInventoryPrimaryKey(inv, pkInfoMap);
					updateInventoryMapperInfo(inv,mapperInfoMap);
					String newXML=inv.getXML();
					// The FileWriter, which truncates the file, is opened only after parsing and
					// both updates succeed, so a file that fails to parse is left as it was.
					fw=new FileWriter(path);
					fw.write(newXML,0,newXML.length());
				} catch (Exception e) {
					// A failure is printed, and the traversal moves on to the next file.
					e.printStackTrace();
				} finally {
					// closeQuietly ignores null and swallows close errors, so a reader or writer
					// that never opened needs no special case.
					IOUtils.closeQuietly(fr);
					IOUtils.closeQuietly(fw);
				}
			}
		});
	}
	
	private static Map<String,Set<String>> getPrimaryKeyInfoMap(String infoFileName) {

		// Each row is read as table, column. A blank table cell reuses the previous row's table,
		// so the columns of one key can follow a single table cell. Example: rows [ORDERS, ID], [,
		// LINE_NO], [ITEMS, SKU] give ORDERS→{ID, LINE_NO} and ITEMS→{SKU}. Rows with fewer than
		// two cells are skipped. A row with a blank column adds nothing, though a table in that
		// row still becomes the current table. A blank table before any named one files its column
		// under the empty string.
		List<String[]> data=GeneralMnt.getDataFromFile(infoFileName);
		Map<String,Set<String>> pkInfoMap = new HashMap<String,Set<String>>();
		String tableName = "";
		String columnName;
		for (String [] lineData : data) {
			if (lineData.length < 2) continue;
			tableName = (!lineData[0].trim().isEmpty() ? lineData[0].trim(): tableName);
			columnName = lineData[1].trim();
			if (columnName.isEmpty()) continue;
			Set<String> pkColumns=pkInfoMap.get(tableName);
			if (pkColumns==null) {
				pkColumns = new HashSet<String>();
				pkInfoMap.put(tableName,pkColumns);
			}
			pkColumns.add(columnName);
		}
		
		return pkInfoMap;
	}
	
	/**
	 * With a map, every field's primary key flag is rewritten: fields named in the table's set
	 * become true and all others false, and a table absent from the map gets false for every
	 * field. Lookups are exact, case-sensitive matches on the inventory and field names. A null
	 * map leaves the flags untouched.
	 */
	private static void updateInventoryPrimaryKey(Inventory inv, final Map<String,Set<String>> pkInfoMap) {
		if (pkInfoMap != null) {
			Set<String> pkColumns = pkInfoMap.get(inv.getName());
			if (pkColumns != null) {
				for (Field field : inv.getFields()) {
					field.setComponentOfPrimaryKey(pkColumns.contains(field.getName()));
				}
			} else {
				for (Field field : inv.getFields()) {
					field.setComponentOfPrimaryKey(false);
				}
			}
		}
	}
	
	/**
	 * Each row holds the inventory name, the define mapper and the update mapper, in that column
	 * order. An FLDBlock serves only as a holder for the three values. Rows with fewer than three
	 * cells are skipped, and a later row for the same name replaces an earlier one.
	 */
	private static Map<String,Inventory> getMapperInfoMap(String infoFileName) {

		List<String[]> data = GeneralMnt.getDataFromFile(infoFileName);
		Map<String,Inventory> mapperInfoMap = new HashMap<String,Inventory>();
		
		for (String [] lineData : data) {
			//each line needs the inventory name and both mapper names
			if (lineData.length < 3) continue;
			Inventory inv = new FLDBlock();
			inv.setName(lineData[0].trim());
			inv.setDefineNavigationMapperName(lineData[1].trim());
			inv.setUpdateNavigationMapperName(lineData[2].trim());
			mapperInfoMap.put(inv.getName(), inv);
		}
		
		return mapperInfoMap;
	}

	/**
	 * Only inventories with an entry get new mapper names. Both names are copied together, so an
	 * empty cell in the data file replaces an existing name with an empty one.
	 */
	private static void updateInventoryMapperInfo(Inventory inv, Map<String,Inventory> mapperInfoMap) {
		if (mapperInfoMap != null) {
			Inventory mapperInfoEntry = mapperInfoMap.get(inv.getName());
			if (mapperInfoEntry != null) {
				inv.setDefineNavigationMapperName(mapperInfoEntry.getDefineNavigationMapperName());
				inv.setUpdateNavigationMapperName(mapperInfoEntry.getUpdateNavigationMapperName());				
			}
		}
	}
	
}
