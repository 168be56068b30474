/*
 * Provides static helpers behind the inventory editor pages: they look up, save, clone, delete,
 * export and import inventories through SpringUtil-obtained services, and answer autocomplete
 * requests with small XML documents. An inventory is either an FLD block or an HTML inventory, and
 * most methods branch on that, casting to FLDBlock or HTMLInventory. Editor state travels through
 * the HTTP session (tableName, mode, decided, status, selectedIndex, importedInventory,
 * brokenNavigations), which defineMode, save and uploadInventory set before forwarding to
 * inventory.jsp. Spreadsheet export and upload share one column layout, fixed by the two header
 * arrays, so a workbook written by exportInventory can be read back by uploadInventory. Each
 * change is stored by passing a list of inventories to ControlDataImportService.importInventories
 * with a BuildLog, after resetSvnBlockInXml has been called on each one.
 */
package com.pritetec.configurator.servlets;

import com.zenrilin.configurator.navigation0004.ControlFlowType;
import com.zenrilin.configurator.navigation0004.MapperUseType;
import com.zenrilin.configurator.navigation0004.NavigationConstants;
import com.pritetec.configurator.InventoryFactory;
import com.pritetec.configurator.autoinjectors.general.GeneralMnt;
import com.pritetec.configurator.autoinjectors.navigation.fld.templates.Template;
import com.pritetec.configurator.autoinjectors.navigation.fld.templates.TemplateManager;
import com.pritetec.configurator.autoinjectors.navigation.html.HTMLTemplateManager;
import com.pritetec.configurator.autoinjectors.navigation.html.templates.HTMLTemplate;
import com.pritetec.configurator.dao.ScriptDao;
import com.pritetec.configurator.domain.FLDBlock;
import com.pritetec.configurator.domain.HTMLInventory;
import com.pritetec.configurator.domain.IdAndNameUtils;
import com.pritetec.configurator.domain.Inventory;
import com.pritetec.configurator.domain.Navigation;
import com.pritetec.configurator.domain.Project;
import com.pritetec.configurator.domain.User;
import com.pritetec.configurator.inventory0006.Field;
import com.pritetec.configurator.inventory0006.FldFormFieldData;
import com.pritetec.configurator.inventory0006.HtmlFormFieldData;
import com.pritetec.configurator.inventory0006.InventoryConstants;
import com.pritetec.configurator.inventory0006.InventoryType;
import com.pritetec.configurator.inventory0006.RscColumnType;
import com.pritetec.configurator.service.ControlDataImportService;
import com.pritetec.configurator.service.InventoryService;
import com.pritetec.configurator.service.NavigationService;
import com.pritetec.configurator.utility.BuildLog;
import com.pritetec.configurator.utility.Config;
import com.pritetec.configurator.utility.CurrentProjectContextHolder;
import com.pritetec.configurator.utility.FileType;
import com.pritetec.configurator.utility.SCUtil;
import com.pritetec.configurator.utility.SpringUtil;
import com.pritetec.configurator.utility.WorkbookUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringEscapeUtils;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CreationHelper;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Holds only static members, so it is used as a namespace and never instantiated.
 */
public abstract class InventoryEditorService {

	/**
	 * Header row for FLD spreadsheets. Each entry's position is the column index that
	 * exportInventory writes and uploadInventory reads, so reordering, inserting or removing an
	 * entry shifts every column after it. The two starred names, at indexes 1 and 6, are the
	 * columns validateInventoryExcel requires to be non-empty.
	 */
	public static final String[] FLD_INVENTORY_EDITOR_TABLE_HEADERS = new String[]{
			"Template ID","Column Name *","Sequence","Max Length","Form Name"
			,"Block Name","Oracle Field Type *","Oracle Field Name","Oracle Field Label",
			"Foreign Key","Substitution","Mandatory","Updatable","Queryable","Is Primary Key"};
			
	/**
	 * Header row for HTML spreadsheets, with the same index contract as the FLD headers. Here the
	 * required columns, name and type, sit at indexes 0 and 1. The substitution, mandatory and
	 * primary-key flags fall at 12, 13 and 14.
	 */
	public static final String[] HTML_INVENTORY_EDITOR_TABLE_HEADERS = new String[]{"Column Name *",
		"Column Type *","Max Length",
		"HTML Template",
		"HTML Tag Name",
		"HTML ID Attribute",
		"HTML Name Attribute",
		"HTML Title Attribute",
		"HTML Text Node","Foreign Key",
		"Table Name Map",
		"Field Name Map",
		"Substitution",
		"Mandatory",
		"Is Primary Key"};

	/**
	 * Appends every element of toAddFrom to the end of toAddInto in iteration order, duplicates
	 * included. toAddFrom is left unchanged.
	 */
	public static void addToList(List<String> toAddFrom,List<String> toAddInto){
		for (String element:toAddFrom){
			toAddInto.add(element);
		}
	}
	
	/**
	 * Answers an AJAX name check with XML whose root text is the name of an existing inventory
	 * called criterium, or is empty when none is found. A failed lookup is printed and treated the
	 * same as "not found", so the caller sees an empty element rather than an error.
	 */
	public static void checkTableName(HttpServletResponse response,String criterium) throws IOException{
		Inventory temp=null;
		try{
			temp=SpringUtil.getBean(InventoryService.class).getInventoryByName(criterium);
		}catch(Exception ex){
			ex.printStackTrace();
		}
		String duplicatedName="";
		if (temp!=null){
			duplicatedName=temp.getName();
		}
		String tableNameXml="";
		// The XML is built by string concatenation, so the name is escaped to keep characters such
		// as < or & from breaking the document.
		tableNameXml+="<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
		tableNameXml+="<checkTableNameResult>";
		if (duplicatedName!=null){
			tableNameXml+=StringEscapeUtils.escapeXml(duplicatedName);
		}
		tableNameXml+="</checkTableNameResult>";
		response.setContentType("text/xml");
		PrintWriter printer=response.getWriter();
		printer.write(tableNameXml);
	}

	/**
	 * Copies an inventory under a new name, then redirects to the editor in edit mode for that
	 * name. Any failure, including an existing target name, is written to the session "status"
	 * attribute and the request is forwarded back to inventory.jsp instead.
	 */
	public static void cloneInventory(HttpServletRequest request,HttpServletResponse response,String originalTableName,String targetTableName){
		HttpSession session=request.getSession(false);
		try{
			// Refuses to go on when any inventory reference already carries the target name, so an
			// existing inventory is not overwritten.
			if (SpringUtil.getBean(InventoryService.class).getInventoryReferencesByNames(Collections.singletonList(targetTableName)).size()!=0){
				throw new Exception("The inventory name '"+targetTableName+"' already exists.");
			}
			Inventory blueprint=SpringUtil.getBean(InventoryService.class).getInventoryByName(originalTableName);
			// The loaded inventory object is renamed in memory and then imported, so the copy
			// keeps every field and header value of the source.
			blueprint.setName(targetTableName);
			List<Inventory> input=new ArrayList<Inventory>();
			input.add(blueprint);
			BuildLog buildLog=new BuildLog();
			// Called before the import, as every save path in this class does for each inventory
			// it passes to importInventories.
			blueprint.resetSvnBlockInXml();
			SpringUtil.getBean(ControlDataImportService.class).importInventories(input,buildLog,null,true);
			// Turns any error or warning from the import into an exception, which sends control to
			// the catch block and skips the redirect.
			buildLog.throwExceptionIfContainsErrorsOrWarnings();
			response.sendRedirect("createInventory?mode=edit&decided=true&tableName="+targetTableName);
		}catch(Exception e){
			e.printStackTrace();
			session.setAttribute("status","An error occurred: "+e.getMessage());
			try{
				request.getRequestDispatcher("inventory.jsp").forward(request, response);
			}catch(Exception ex){
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Prepares the session for the editor page from the request's inventoryType and render
	 * parameters and the stored mode, decided and tableName values, then forwards to
	 * inventory.jsp. A previously imported inventory is always cleared first.
	 */
	public static void defineMode(HttpServletRequest request,HttpServletResponse response,HttpSession sess) throws IOException, ServletException{
		sess.setAttribute("importedInventory", null);
		String tableName=SCUtil.getStringProperty(sess,"tableName",false);
		String inventoryType=request.getParameter("inventoryType");
		if (inventoryType!=null){
			// Only the values "0" and "1" change the selected type index. Other values, such as
			// "reset", are handled further down or ignored.
			if (inventoryType.equals("0")){
				sess.setAttribute("selectedIndex","0");
			}
			if (inventoryType.equals("1")){
				sess.setAttribute("selectedIndex","1");
			}
		}
		String decided=SCUtil.getStringProperty(sess,"decided",false);
		String mode=SCUtil.getStringProperty(sess,"mode",false);
		if (mode!=null){
			if (mode.equalsIgnoreCase("new")){
				// A new, still undecided inventory with no table name gets an empty name, so the
				// page has a defined value to show.
				if (tableName==null && decided!=null && decided.equalsIgnoreCase("false")){
					 sess.setAttribute("tableName","");
				}
				// "reset" returns the page to its starting state: the first type selected and the
				// name not yet decided.
				if (inventoryType!=null && inventoryType.equalsIgnoreCase("reset")){
					sess.setAttribute("selectedIndex","0");
					sess.setAttribute("decided","false");
				}
			}else if (mode.equalsIgnoreCase("edit")){
				sess.setAttribute("decided","true");
			}
			// Any request that carries a mode clears the previous status message.
			sess.setAttribute("status","");
		}
		// When present, render is passed through unchanged as a query parameter on the forward.
		String render=request.getParameter("render");
		if (render!=null){
			request.getRequestDispatcher("inventory.jsp?render="+render).forward(request, response);
		}else{
			request.getRequestDispatcher("inventory.jsp").forward(request, response);
		}
	}

	/**
	 * Deletes an inventory by name, then redirects to inventoriesList.jsp. The checks run in
	 * order: the name must exist, the table must not be used by a script, then not by a
	 * navigation, then the user must hold librarian permission on the project. The first failing
	 * check's message goes into the session "deletionError" attribute and the same redirect
	 * follows.
	 */
	public static void deleteInventory(String tableName,Project project,HttpSession session,HttpServletResponse response){
		// Builds a name-to-id map from all inventory references so that the id needed by the
		// script, navigation and delete calls can be found by name.
		Map<String,Integer> tables=IdAndNameUtils.getNameToIdMap(SpringUtil.getBean(InventoryService.class).getInventoryReferences());
		try{
			Integer tableId=tables.get(tableName);
			if (tableId==null){
				throw new Exception("The inventory '"+tableName+"' does not exist.");
			}
			User currentUser = CurrentProjectContextHolder.getUser();
			SpringUtil.getBean(ScriptDao.class).throwExceptionIfTableUsedInScript(tableId);
			boolean hasLibrarianPermission = currentUser.hasLibrarianPermission(project.getId());
			SpringUtil.getBean(NavigationService.class).throwExceptionIfTableUsedInNavigation(tableId);
			if (!hasLibrarianPermission){
				throw new Exception("You do no have permission to delete inventories.");
			}
			SpringUtil.getBean(InventoryService.class).deleteTable(tableId);
			// A session-held imported inventory is dropped after deletion.
			session.setAttribute("importedInventory", null);
			response.sendRedirect("inventoriesList.jsp");
		}catch(Exception ex){
			session.setAttribute("deletionError",ex.getMessage());
			try {
				response.sendRedirect("inventoriesList.jsp");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Replaces single and double quote characters with the literal words single_quote and
	 * double_quote. For example, it's "x" becomes itsingle_quotes double_quotexdouble_quote. A
	 * null input returns an empty string.
	 */
	public static String escapeQuotes(String input){
		String str="";
		if (input!=null){
			str=input.replaceAll("'","single_quote").replaceAll("\"","double_quote").replaceAll("\"\"","pair_of_double_quotes");
		}
		return str;
	}

	/**
	 * Writes an inventory to a new .xls workbook with one sheet. Row 0 holds the FLD or HTML
	 * headers and row n+1 holds field n. isFld must match the stored inventory's kind, because the
	 * inventory is cast to FLDBlock or HTMLInventory accordingly.
	 */
	public static Workbook exportInventory(String tableName,boolean isFld){
		Inventory inv=SpringUtil.getBean(InventoryService.class).getInventoryByName(tableName);
		Workbook wb = new HSSFWorkbook();
		CreationHelper createHelper = wb.getCreationHelper();		
		// Sets the missing-cell policy on this workbook so that a missing cell read from one of
		// its rows is returned blank instead of null.
		wb.setMissingCellPolicy(Row.CREATE_NULL_AS_BLANK);
		Sheet sheet = wb.createSheet();
		Row headerRow=sheet.createRow(0);
		if (isFld){
			for(int i = 0;i < FLD_INVENTORY_EDITOR_TABLE_HEADERS.length;i++){
				insertNewCell(headerRow, createHelper,i,Cell.CELL_TYPE_STRING,FLD_INVENTORY_EDITOR_TABLE_HEADERS[i]);
			}
			FLDBlock block=(FLDBlock)inv;
			List<Field> fields=block.getFields();
			// Loops over getFieldCount but reads from getFields, so the two are expected to agree
			// in size.
			for (int j=0;j<block.getFieldCount();j++){
				Row row=sheet.createRow(j+1);
				Field field=fields.get(j);
				insertNewCell(row, createHelper,0,Cell.CELL_TYPE_STRING,field.getFldFormFieldData().getTemplateId());
				insertNewCell(row, createHelper,1,Cell.CELL_TYPE_STRING,field.getName());
				// The sequence is written as text. uploadInventory reads it back as a rich string
				// and only falls back to a numeric read when that fails.
				insertNewCell(row, createHelper,2,Cell.CELL_TYPE_STRING,field.getFldFormFieldData().getSequence());
				// A max size of -1 means "no limit" and is written as an empty cell. Upload turns
				// an empty cell back into -1.
				insertNewCell(row, createHelper,3,Cell.CELL_TYPE_STRING,field.getMaxSize()==-1?"":String.valueOf(field.getMaxSize()));
				insertNewCell(row, createHelper,4,Cell.CELL_TYPE_STRING,field.getFldFormFieldData().getFieldFormName());
				insertNewCell(row, createHelper,5,Cell.CELL_TYPE_STRING,field.getFldFormFieldData().getFieldBlockName());
				insertNewCell(row, createHelper,6,Cell.CELL_TYPE_STRING,field.getFldFormFieldData().getOracleFieldType());
				insertNewCell(row, createHelper,7,Cell.CELL_TYPE_STRING,field.getFldFormFieldData().getOracleFieldName());
				insertNewCell(row, createHelper,8,Cell.CELL_TYPE_STRING,field.getFldFormFieldData().getOracleFieldLabel());
				insertNewCell(row, createHelper,9,Cell.CELL_TYPE_STRING,field.getParentName());	
				insertNewCell(row, createHelper,10,Cell.CELL_TYPE_STRING,field.getSubstitution());
				// Booleans become "yes" or "no". Upload compares case-insensitively with "yes", so
				// any other text reads back as false.
				insertNewCell(row, createHelper,11,Cell.CELL_TYPE_STRING,field.getMandatory()?"yes":"no");
				insertNewCell(row, createHelper,12,Cell.CELL_TYPE_STRING,field.getFldFormFieldData().getUpdatable()?"yes":"no");
				insertNewCell(row, createHelper,13,Cell.CELL_TYPE_STRING,field.getFldFormFieldData().getQueryable()?"yes":"no");
				insertNewCell(row, createHelper,14,Cell.CELL_TYPE_STRING,field.getComponentOfPrimaryKey()?"yes":"no");
			}
		}else{
			for(int i = 0;i < HTML_INVENTORY_EDITOR_TABLE_HEADERS.length;i++){
				insertNewCell(headerRow, createHelper,i,Cell.CELL_TYPE_STRING,HTML_INVENTORY_EDITOR_TABLE_HEADERS[i]);
			}
			HTMLInventory html=(HTMLInventory)inv;
			List<Field> fields=html.getFields();
			for (int k=0;k<html.getFieldCount();k++){
				Row row=sheet.createRow(k+1);
				Field field=fields.get(k);
				insertNewCell(row, createHelper,0,Cell.CELL_TYPE_STRING,field.getName());
				// The column type is exported by its enum string. On upload it is mapped back
				// through InventoryConstants.getRscColumnTypeEnum.
				insertNewCell(row, createHelper,1,Cell.CELL_TYPE_STRING,field.getHtmlFormFieldData().getRscColumnType().toString());
				insertNewCell(row, createHelper,2,Cell.CELL_TYPE_STRING,field.getMaxSize()==-1?"":String.valueOf(field.getMaxSize()));
				insertNewCell(row, createHelper,3,Cell.CELL_TYPE_STRING,field.getHtmlFormFieldData().getHtmlTemplate());
				insertNewCell(row, createHelper,4,Cell.CELL_TYPE_STRING,field.getHtmlFormFieldData().getHtmlTagName());
				insertNewCell(row, createHelper,5,Cell.CELL_TYPE_STRING,field.getHtmlFormFieldData().getHtmlIdAttribute());
				insertNewCell(row, createHelper,6,Cell.CELL_TYPE_STRING,field.getHtmlFormFieldData().getHtmlNameAttribute());
				insertNewCell(row, createHelper,7,Cell.CELL_TYPE_STRING,field.getHtmlFormFieldData().getHtmlTitleAttribute());
				insertNewCell(row, createHelper,8,Cell.CELL_TYPE_STRING,field.getHtmlFormFieldData().getHtmlTextNodeValue());
				insertNewCell(row, createHelper,9,Cell.CELL_TYPE_STRING,field.getParentName());
				insertNewCell(row, createHelper,10,Cell.CELL_TYPE_STRING,field.getHtmlFormFieldData().getMapTableName());
				insertNewCell(row, createHelper,11,Cell.CELL_TYPE_STRING,field.getHtmlFormFieldData().getMapColumnName());
				insertNewCell(row, createHelper,12,Cell.CELL_TYPE_STRING,field.getSubstitution());
				insertNewCell(row, createHelper,13,Cell.CELL_TYPE_STRING,field.getMandatory()?"yes":"no");
				insertNewCell(row, createHelper,14,Cell.CELL_TYPE_STRING,field.getComponentOfPrimaryKey()?"yes":"no");
			}
		}
		return wb;	
	}

	/**
	 * Result holder for a section-id lookup. Either field stays null when the inventory or the
	 * matching field is not found.
	 */
	public static class TableAndColumn{
		public String tableName;
		public String columnName;
	}

	/**
	 * Answers an AJAX request with the table and column behind a section id. The table and column
	 * elements are written only when both values are non-null and non-empty, otherwise the root
	 * element is empty.
	 */
	public static void extractTableAndColumn(HttpServletResponse response,String criterium) throws Exception{
		String res="<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
		res+="<extractResult>";
		TableAndColumn tableAndColumn=getTableAndColumn(criterium);
		if (tableAndColumn.tableName!=null && tableAndColumn.columnName!=null
				&& !tableAndColumn.tableName.equals("") && !tableAndColumn.columnName.equals("")){
			res+="<table>";
			res+=StringEscapeUtils.escapeXml(tableAndColumn.tableName);
			res+="</table>";
			res+="<column>";
			res+=StringEscapeUtils.escapeXml(tableAndColumn.columnName);
			res+="</column>";
		}
		res+="</extractResult>";
		response.setContentType("text/xml");
		PrintWriter printer=response.getWriter();
		printer.write(res);
	}
	
	/**
	 * Lists the field names of an inventory in field order, for comparing old and new column sets
	 * in save. A null inventory, such as one not stored yet, gives an empty list. An inventory
	 * that is neither FLD nor HTML raises an Error.
	 */
	private static List<String> getColumns(Inventory inventory){
		List<String> res=new ArrayList<String>();
		if (inventory!=null){
			if (inventory.isFLDInventory()){
				FLDBlock block=(FLDBlock)inventory;
				List<Field> fields=block.getFields();
				for (int i=0;i<fields.size();i++){
					Field field=fields.get(i);
					res.add(field.getName());
				}
			}else if (inventory.isHTMLInventory()){
				HTMLInventory html=(HTMLInventory)inventory;
				List<Field> fields=html.getFields();
				for (int i=0;i<fields.size();i++){
					Field field=fields.get(i);
					res.add(field.getName());
				}
			}else{
				throw new Error("An argument object is not the type of Inventory");
			}
		}			
		return res;
	}
	
	/**
	 * Returns the text of the first child of the first element named tagName below element, or an
	 * empty string when there is no such element or it has no child. A literal text of "null" is
	 * also returned as an empty string.
	 */
	public static String getDOMNodeValueByTagName(Element element,String tagName){
		String value="";
		NodeList nodes=element.getElementsByTagName(tagName);
		if (nodes!=null && nodes.getLength()!=0){
			Node node=nodes.item(0);
			if (node==null){
				return value;
			}
			Node focusNode=node.getFirstChild();
			if (focusNode==null){
				return value;
			}
			value=focusNode.getNodeValue();
			if (value.equals("null")){
				value="";
			}
			return value;
		}
		return value;
	}

	/**
	 * Returns the field names of the inventory called tableName. A lookup that throws or finds
	 * nothing yields an empty list, never null.
	 */
	private static List<String> getFieldNames(String tableName){
		List<String> res=new ArrayList<String>();
		Inventory inventory=null;
		try{
			inventory=SpringUtil.getBean(InventoryService.class).getInventoryByName(tableName);			
		}catch(Exception e){
			e.printStackTrace();
		}
		if (inventory!=null){
			List<Field> fields=inventory.getFields();
			for (int y=0;y<fields.size();y++){
				Field field=fields.get(y);
				res.add(field.getName());
			}
		}
		return res;
	}

	/**
	 * Joins the values into a bracketed, comma-separated list with no quoting. For example,
	 * ["1","2","3"] becomes [1, 2, 3] and an empty list becomes []. Values are inserted as given.
	 */
	public static String getNumberArrayAsString(List<String> dataList){
		String result = "[";
		for (int i=0;i<dataList.size();i++){
			result= result+dataList.get(i);
			if (i!=(dataList.size() -1)){
				result=result+", ";
			}
		}
		result= result +"]";
		return result;
	}


	/**
	 * Builds HTML option elements for every inventory, sorted by name. Each option's value is the
	 * inventory id and its text is the HTML-escaped name.
	 */
	public static String getOptionsForInventoryListbox(){
		StringBuffer buffer=new StringBuffer();
		Map<String,Integer> nameToIdMap=IdAndNameUtils.getNameToIdMap(SpringUtil.getBean(InventoryService.class).getInventoryReferences());
		List<String> sortedKeys=new ArrayList<String>(nameToIdMap.keySet());
		Collections.sort(sortedKeys);
		for (String name :sortedKeys){
			buffer.append("<option value='");
			buffer.append(nameToIdMap.get(name));
			buffer.append("'>");
			buffer.append(StringEscapeUtils.escapeHtml(name));
			buffer.append("</option>");
		}
		return buffer.toString();
	}
	
	/**
	 * Finds the section id of the named column by asking the inventory to generate one for each
	 * field in order, stopping at the first field whose name matches exactly. A missing inventory
	 * throws. A missing column returns an empty string.
	 */
	public static String getSectionIdByColumnName(String tableName,String columnName) throws Exception{
		String returnString="";
		Inventory inv=SpringUtil.getBean(InventoryService.class).getInventoryByName(tableName);
		if (inv==null){
			throw new Exception("The inventory table with the name '"+tableName+"' does not exist");
		}
		List<Field> fields=inv.getFields();
		for (Field field:fields){
			String sectionId=inv.generateSectionId(field);
			String colName=field.getName();
			if (colName.equals(columnName)){
				returnString=sectionId;
				break;
			}
		}
		return returnString;
	}

	/**
	 * Like getNumberArrayAsString but wraps each value in single quotes. For example, ["a","b"]
	 * becomes ['a', 'b']. Values are inserted as given, without escaping.
	 */
	public static String getStringArrayAsString(List<String> dataList){
		String result = "[";
		for (int i=0;i<dataList.size();i++){
			result= result+"'";
			result= result+dataList.get(i);
			result= result+"'";
			if (i!=(dataList.size() -1)){
				result=result+", ";
			}
		}
		result=result+"]";
		return result;
	}
	/**
	 * Reverse of getSectionIdByColumnName. It finds the inventory owning the section id, then
	 * regenerates each field's section id and compares it with the one given.
	 */
	public static TableAndColumn getTableAndColumn(String sectionId){
		TableAndColumn tableAndColumn=new TableAndColumn();
		Inventory inventory=SpringUtil.getBean(InventoryService.class).getInventoryBySectionId(sectionId);
		if (inventory==null){
			return tableAndColumn;
		}
		tableAndColumn.tableName=inventory.getName();
		List<Field>columns=inventory.getFields();
		// The loop does not stop at a match, so if two fields generate the same section id, the
		// later field's name is kept.
		for (int i=0;i<columns.size();i++){
			Field field=columns.get(i);
			String section=inventory.generateSectionId(field);
			if (section.equals(sectionId)){
				tableAndColumn.columnName=field.getName();
			}
		}
		return tableAndColumn;
	}

	/**
	 * The two inventory kinds offered to the user, in the order matching selectedIndex "0" (FLD)
	 * and "1" (HTML) in defineMode.
	 */
	public static List<String> getTypeList(){
		List<String> result=new ArrayList<String>();
		result.add("FLD Inventory");
		result.add("HTML Inventory");
		return result;
	}

	/**
	 * Checks the uploaded file's extension and writes the file to a temp file in the configured
	 * temp folder. It returns a one-entry map from the uploaded name to that file. The caller owns
	 * the temp file and must delete it.
	 */
	public static Map<String, File> getUploadedFiles(FileItem item) throws Exception{
		String userFileName=item.getName();
		// The extension is the text after the last dot, so report.v2.XLSX gives XLSX, which passes
		// the case-insensitive check. A name with no dot is rejected.
		int extensionFileTypeIndex=userFileName.lastIndexOf(".");
		if (extensionFileTypeIndex==-1){
			throw new Exception("The file does not have a file extension type");
		}
		String fileExtension=userFileName.substring(extensionFileTypeIndex+1);
		if (!fileExtension.equalsIgnoreCase(FileType.XLS.toString()) && !fileExtension.equalsIgnoreCase(FileType.XLSX.toString())){
			throw new Exception("Unable to import the data because the file type '"+fileExtension+"' is not supported.");
		}		
		Map<String, File> tempFiles=new HashMap<String, File>();
		String itemName = item.getName();
		String tempFileName="tempImportFile";
		// The temp file keeps the original extension, which getWorkbookFromRequest later uses
		// through FileType to pick the workbook format.
		File temp = File.createTempFile(tempFileName, "."+fileExtension,Config.getTempFolderRootAsFile());
		item.write(temp);
		tempFiles.put(itemName,temp);
		return tempFiles;
	}
	
	/**
	 * Creates cell index in row and fills it. String cells get trimmed text with each _comma_
	 * replaced by a comma. Numeric cells get the trimmed text parsed as a double. Other cell types
	 * are created with no value. For string and numeric cells, input must be non-null because it
	 * is trimmed.
	 */
	public static void insertNewCell(Row row,CreationHelper createHelper,int index,int cellType,String input){
		row.createCell(index);
		row.getCell(index).setCellType(cellType);
		if (cellType==Cell.CELL_TYPE_STRING){
			row.getCell(index).setCellValue(createHelper.createRichTextString(
					input.trim().replaceAll("_comma_",",")));
		}else if (cellType==Cell.CELL_TYPE_NUMERIC){
			row.getCell(index).setCellValue(Double.parseDouble(input.trim()));
		}
	}
	
	/**
	 * Saves an inventory posted as serialized text in the payload parameter, then forwards to
	 * inventory.jsp in edit mode. The session is set with the name, id, status message and a list
	 * of navigations that may break because columns were removed. Exceptions from parsing or the
	 * primary-key check propagate to the caller.
	 */
	public static void save(HttpServletRequest request, HttpServletResponse response,Project project,HttpSession sess) throws Exception {
		GeneralMnt manager=new GeneralMnt();
		List<String> brokenNavigationsPerSave=new ArrayList<String>();
		List<Inventory> input=new ArrayList<Inventory>();
		String payload=request.getParameter("payload");
		// The payload is encoded as UTF-8 bytes and parsed with the same charset, so non-ASCII
		// names survive the round trip.
		InputStream is=new ByteArrayInputStream(payload.getBytes("utf-8"));
		Inventory inventory=new InventoryFactory().parseInventory(is,"<unnamed>",manager,"UTF-8");
		String rscTableName=inventory.getName();
		// The stored version is loaded only to find which columns the new version drops. When
		// nothing is stored yet, getColumns returns an empty list and no column counts as missing.
		Inventory formerInventory=SpringUtil.getBean(InventoryService.class).getInventoryByName(rscTableName);
		List<String> formerColumns=getColumns(formerInventory);
		List<String> missingColumns=new ArrayList<String>();
		List<String> dataEntryFieldNames=inventory.getFieldNamesUsedForDataEntry();	
		// A field may carry the primary-key flag only if it is one of the inventory's data-entry
		// fields. The first field that breaks this stops the save before anything is imported.
		for (Field field:inventory.getFields()){
			if (field.getComponentOfPrimaryKey()){
				if (!dataEntryFieldNames.contains(field.getName())){
					throw new Exception("Cannot set IS_PRIMARY_KEY flag on field '"+field.getName()+"', as it is not a data entry field");
				}
			}
		}
		// FLD and HTML branches do the same comparison: every stored column name that no new field
		// matches exactly, case-sensitively, is added to missingColumns. For example, stored A,B,C
		// against new A,C gives missing B.
		if (inventory.getType().equals(InventoryConstants.TYPE_NEWFLDFORM)){			
			FLDBlock block=(FLDBlock)inventory;
			for (int i=0;i<formerColumns.size();i++){
				String formerColumn=formerColumns.get(i);
				boolean flag=false;
				for (int j=0;j<block.getFields().size();j++){
					String newColumn=block.getField(j).getName();
					if (formerColumn.equals(newColumn)){
						flag=true;
						break;
					}
				}
				if (!flag){
					missingColumns.add(formerColumn);
				}
			}	
			block.resetSvnBlockInXml();
			input.add(block);
		}else{
			HTMLInventory html=(HTMLInventory)inventory;
			for (int i=0;i<formerColumns.size();i++){
				String formerColumn=formerColumns.get(i);
				boolean flag=false;
				for (int j=0;j<html.getFields().size();j++){
					String newColumn=html.getFields().get(j).getName();
					if (formerColumn.equals(newColumn)){
						flag=true;
						break;
					}
				}
				if (!flag){
					missingColumns.add(formerColumn);
				}
			}
			html.resetSvnBlockInXml();
			input.add(html);			
		}
		if (!missingColumns.isEmpty()){
			for (int k=0;k<missingColumns.size();k++){
				String missingColumn=missingColumns.get(k);
				// Asks NavigationService which navigations reference each removed column of this
				// table. Their names are collected for the page to warn about.
				List<String> brokenNavigationList=SpringUtil.getBean(NavigationService.class).getBrokenNavigationList(rscTableName,missingColumn);
				brokenNavigationsPerSave.addAll(brokenNavigationList);
			}
		}
		// Removes duplicate navigation names while keeping first-seen order. For example, X,Y,X
		// becomes X,Y. This is needed because one navigation can use several removed columns.
		Set<String> navSet=new LinkedHashSet<String>(brokenNavigationsPerSave);
		brokenNavigationsPerSave.clear();
		Iterator<String> iter=navSet.iterator();
		while(iter.hasNext()){
			brokenNavigationsPerSave.add(iter.next());
		}
		BuildLog buildLog=new BuildLog();
		SpringUtil.getBean(ControlDataImportService.class).importInventories(input,buildLog,null,true);		
		String statusMessage="SAVED!";				
		// Unlike the other save paths, errors and warnings here do not abort. They are appended to
		// the status, with newlines turned into <br/> for the page.
		if (buildLog.hasErrors() || buildLog.hasWarnings()){
			statusMessage+="<br/>"+buildLog.generateBuildOutput().replaceAll("\n","<br/>");
		}
		sess.setAttribute("brokenNavigations",brokenNavigationsPerSave);
		sess.setAttribute("tableName",rscTableName);
		// The id is re-read by name after the import, so the editor gets the id under which the
		// inventory is now stored.
		String tableId=String.valueOf(SpringUtil.getBean(InventoryService.class).getInventoryId(rscTableName,false));
		sess.setAttribute("tableId",tableId);
		sess.setAttribute("status",statusMessage);
		sess.setAttribute("mode","edit");
		request.getRequestDispatcher("inventory.jsp").forward(request, response);
	}

	/**
	 * Updates header properties of the inventory with the given ID and re-imports it, returning
	 * the id found by name afterwards. FLD blocks also take title, form name, function name, block
	 * name and menu path. HTML inventories ignore those arguments. Build errors or warnings are
	 * thrown as an exception.
	 */
	public static Integer saveHeader(Project project,Integer ID,String parentTable,String formTitle, String formName,String functionName,String functionId, String tableSequence, String blockName, String oracleMenuPath,String rscTableDescription,String defineNavigationMapper,String updateNavigationMapper, boolean isFld) throws Exception{
		List<Inventory> invs=new ArrayList<Inventory>();
		String tableName=null;
		if (isFld){
			FLDBlock block=(FLDBlock)SpringUtil.getBean(InventoryService.class).getInventoryByID(ID);
			tableName=block.getName();
			block.setParentName(parentTable);			
			block.setTitle(formTitle);
			block.setFormName(formName);
			block.setFunctionName(functionName);
			block.setFunctionIds(functionId);
			// A sequence that is not an integer, such as "" or "2a", is ignored and the existing
			// sequence is kept.
			try{block.setSequence(Integer.parseInt(tableSequence));}catch(Exception ignored){}
			block.setBlockName(blockName);
			block.setMenuPath(oracleMenuPath);
			block.setDescription(rscTableDescription);
			block.setDefineNavigationMapperName(defineNavigationMapper);
			block.setUpdateNavigationMapperName(updateNavigationMapper);
			block.resetSvnBlockInXml();
			invs.add(block);
		}else{		
			HTMLInventory inv=(HTMLInventory)SpringUtil.getBean(InventoryService.class).getInventoryByID(ID);
			tableName=inv.getName();
			inv.setParentName(parentTable);
			inv.setFunctionIds(functionId);
			try{inv.setSequence(Integer.parseInt(tableSequence));}catch(Exception ignored){}
			inv.setDescription(rscTableDescription);
			inv.setDefineNavigationMapperName(defineNavigationMapper);
			inv.setUpdateNavigationMapperName(updateNavigationMapper);
			inv.resetSvnBlockInXml();
			invs.add(inv);
		}
		BuildLog buildLog=new BuildLog();
		SpringUtil.getBean(ControlDataImportService.class).importInventories(invs,buildLog,null,true);
		buildLog.throwExceptionIfContainsErrorsOrWarnings();
		return SpringUtil.getBean(InventoryService.class).getInventoryByName(tableName).getId();
	}
	
	/**
	 * Answers an AJAX foreign-key search with the field names of the inventory called criterium,
	 * one key element each. An unknown name gives an empty root element.
	 */
	public static void searchForeignKey(HttpServletResponse response,String criterium) throws IOException{
		String foreignKeysXml="<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
		foreignKeysXml+="<searchForeignKeyResult>";			
		List<String> tmp=getFieldNames(criterium);
		if (tmp!=null){
			for (int i=0;i<tmp.size();i++){
				foreignKeysXml+="<key>";
				foreignKeysXml+=StringEscapeUtils.escapeXml(tmp.get(i));
				foreignKeysXml+="</key>";
			}
		}			
		foreignKeysXml+="</searchForeignKeyResult>";
		response.setContentType("text/xml");
		PrintWriter printer=response.getWriter();
		printer.write(foreignKeysXml);
	}
	
	/**
	 * Answers an AJAX parent-table search with up to the names returned by getTopTwentyInventories
	 * for criterium. Any exception is printed and swallowed, so in that case nothing may be
	 * written to the response.
	 */
	public static void searchParent(HttpServletResponse response,String criterium){
		try{
			String parentTableNamesXml="<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
			parentTableNamesXml+="<searchParentTableResult>";			
			List<String> tmp=SpringUtil.getBean(InventoryService.class).getTopTwentyInventories(criterium);
			if (tmp!=null){
				for (int i=0;i<tmp.size();i++){
					parentTableNamesXml+="<table>";
					parentTableNamesXml+=StringEscapeUtils.escapeXml(tmp.get(i));
					parentTableNamesXml+="</table>";
				}
			}			
			parentTableNamesXml+="</searchParentTableResult>";
			response.setContentType("text/xml");
			PrintWriter printer=response.getWriter();
			printer.write(parentTableNamesXml);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
		
	/**
	 * Lists every valid control flow type from NavigationConstants as control elements, in the
	 * order that method returns them.
	 */
	public static void suggestControlNavigateTo(HttpServletResponse response) throws Exception{
		String res="<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
		res+="<controls>";
		for (ControlFlowType.Enum flowType:NavigationConstants.getValidControlFlowTypes()){
			res+="<control>"+StringEscapeUtils.escapeXml(flowType.toString())+"</control>";
		}
		res+="</controls>";
		response.setContentType("text/xml");
		PrintWriter printer=response.getWriter();
		printer.write(res);
	}
	
	/**
	 * Returns a fixed list of field types for "html" or "fld", matched case-insensitively. Any
	 * other type produces an empty fieldTypesResult element.
	 */
	public static void suggestFieldTypes(HttpServletResponse response,String type) throws IOException{
		String fieldTypesXml="";
		fieldTypesXml+="<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
		fieldTypesXml+="<fieldTypesResult>";
		if (type.equalsIgnoreCase("html")){
			fieldTypesXml+="<type>CONTROL_STARTHEADER</type>";
			fieldTypesXml+="<type>CONTROL_ENDHEADER</type>";
			fieldTypesXml+="<type>CONTROL</type>";
			fieldTypesXml+="<type>KB</type>";
			fieldTypesXml+="<type>INTERNAL</type>";
		}
		if (type.equalsIgnoreCase("fld")){
			fieldTypesXml+="<type>string</type>";
			fieldTypesXml+="<type>number</type>";
			fieldTypesXml+="<type>list item</type>";
			fieldTypesXml+="<type>date</type>";
			fieldTypesXml+="<type>check box</type>";
			fieldTypesXml+="<type>radio button</type>";
			fieldTypesXml+="<type>DFF</type>";
			fieldTypesXml+="<type>dff-text</type>";
			fieldTypesXml+="<type>button</type>";
			fieldTypesXml+="<type>internal</type>";
		}
		fieldTypesXml+="</fieldTypesResult>";
		response.setContentType("text/xml");
		PrintWriter printer=response.getWriter();
		printer.write(fieldTypesXml);
	}
	
	/**
	 * Lists template names for "fld" or "html" as uppercased template elements. Any other type
	 * gives an empty list.
	 */
	public static void suggestTemplates(HttpServletResponse response,String type) throws IOException{
		Map<String,Template> fldTemplate=null;
		Map<String,HTMLTemplate> htmlTemplate=null;
		if (type.equalsIgnoreCase("fld")){
			fldTemplate=TemplateManager.getTemplates();
		}	
		if (type.equalsIgnoreCase("html")){
			htmlTemplate=HTMLTemplateManager.getTemplates();			
		}		
		List<String> key=new ArrayList<String>();
		if (fldTemplate!=null){
			key.addAll(fldTemplate.keySet());	
		}
		if (htmlTemplate!=null){
			key.addAll(htmlTemplate.keySet());
		}
		// Sorting happens before uppercasing, so the order follows the original keys' case. For
		// example, keys a, B sort as B, a and are emitted as B, A.
		Collections.sort(key);
		String templatesXml="";
		templatesXml+="<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
		templatesXml+="<templates>";
		for (int i=0;i<key.size();i++){
			templatesXml+="<template>";
			templatesXml+= StringEscapeUtils.escapeXml(key.get(i).toUpperCase());
			templatesXml+="</template>";
		}
		templatesXml+="</templates>";
		response.setContentType("text/xml");		
		PrintWriter printer=response.getWriter();
		printer.write(templatesXml);
	}
		
	/**
	 * Lists HTML tag names for autocomplete: every HTML template key uppercased, plus IMG and A,
	 * sorted after uppercasing.
	 */
	public static void suggestHTMLTagNames(HttpServletResponse response) throws IOException{
		Map<String,HTMLTemplate> htmlTemplate=HTMLTemplateManager.getTemplates();	
		List<String> key=new ArrayList<String>();
		for (String template:htmlTemplate.keySet()){
			key.add(template.toUpperCase());
		}
		key.add("IMG");
		key.add("A");
		Collections.sort(key);
		String tagNamesXml="";
		tagNamesXml+="<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
		tagNamesXml+="<tagNames>";
		for (int i=0;i<key.size();i++){
			tagNamesXml+="<tagName>";
			tagNamesXml+= StringEscapeUtils.escapeXml(key.get(i));
			tagNamesXml+="</tagName>";
		}
		tagNamesXml+="</tagNames>";
		response.setContentType("text/xml");
		PrintWriter printer=response.getWriter();
		printer.write(tagNamesXml);
	}

	/**
	 * Loads the first uploaded file item of a multipart request as a POI workbook. Any failure is
	 * rethrown as an Error.
	 */
	public static Workbook getWorkbookFromRequest(HttpServletRequest request){
		File file=null;
		try{
			List<FileItem> items= SCUtil.getUploadedFileItems(request);
			Iterator<FileItem> itr = items.iterator();
			FileItem item=null;
			// Only the first file item is used. Any further uploaded files are ignored.
			if (itr.hasNext()) {
				item = itr.next();
			}
			Map<String,File> tmpFile=getUploadedFiles(item);
			Set<String> keys=tmpFile.keySet();
			Iterator<String> it=keys.iterator();
			String itemName=null;
			if (it.hasNext()) {
				itemName = it.next();
			}
			file=tmpFile.get(itemName);
			Workbook wb = WorkbookUtil.loadWorkbook(FileType.getFileType(file), new FileInputStream(file));
			return wb;
		}catch(Exception ex){
			throw new Error(ex);
		}finally{
			if (file!=null){
				file.delete();
			}
		}
	}
	
	/**
	 * A cell counts as empty when it is missing or its contents, read as a string through SCUtil,
	 * are only whitespace. A failure to read the contents is rethrown as an Error.
	 */
	public static boolean isEmptyCell(Row row,int cellIndex){
		try{
			return (row.getCell(cellIndex)==null || SCUtil.getCellContentsAsString(row.getCell(cellIndex)).trim().length()==0);
		}catch(Exception e){
			throw new Error(e);
		}
	}
	
	/**
	 * Checks an uploaded sheet before import, throwing an Error on the first problem. There must
	 * be at least one data row, each row needs a name and a type, and names must be unique,
	 * case-sensitively.
	 */
	private static void validateInventoryExcel(Workbook wb,boolean isFld){
		int SHEET=0;
		int FLD_COLUMN_NAME=1;
		int FLD_COLUMN_TYPE=6;		
		int HTML_COLUMN_NAME=0;
		int HTML_COLUMN_TYPE=1;
		List<String> columnNames=new ArrayList<String>();
		Sheet sheet = wb.getSheetAt(SHEET);		
		// getLastRowNum is zero-based, so a value below 1 means the sheet has at most the header
		// row. Rows 1 through rows inclusive are then the data rows.
		int rows=sheet.getLastRowNum();
		if (rows<1){
			throw new Error("At least one data row is required");
		}
		for (int i=1;i<=rows;i++){
			String columnName=null;			
			if (isFld){
				if (isEmptyCell(sheet.getRow(i),FLD_COLUMN_NAME)){
					throw new Error("Column Name cannot be empty");
				}
				if (isEmptyCell(sheet.getRow(i),FLD_COLUMN_TYPE)){
					throw new Error("Column Type cannot be empty");
				}									
				try{
					columnName=SCUtil.getCellContentsAsString(sheet.getRow(i).getCell(FLD_COLUMN_NAME));
				}catch(Exception ex){
					throw new Error("Cannot get string content from the excel file at row: "+i);
				}
			}else{
				if (isEmptyCell(sheet.getRow(i),HTML_COLUMN_NAME)){
					throw new Error("Column Name cannot be empty");
				}
				if (isEmptyCell(sheet.getRow(i),HTML_COLUMN_TYPE)){
					throw new Error("Column Type cannot be empty");
				}
				try{
					columnName=SCUtil.getCellContentsAsString(sheet.getRow(i).getCell(HTML_COLUMN_NAME));
				}catch(Exception ex){
					throw new Error("Cannot get string content from the excel file at row: "+i);
				}				
			}						
			// Duplicate detection uses exact string equality, so "Name" and "name" are accepted as
			// different columns.
			if (columnNames.contains(columnName)){
				throw new Error("Duplicate column name: '"+columnName+"'");
			}
			columnNames.add(columnName);
		}
	}
		
	/**
	 * Replaces every field of the inventory called tableName with the rows of an uploaded
	 * spreadsheet. The header values are kept from the stored version, then the result is imported
	 * and the request forwarded to inventory.jsp. isFld must match the stored inventory's kind
	 * because of the cast. A request that is not multipart is left without a forward.
	 */
	public static void uploadInventory(HttpServletRequest request,HttpServletResponse response,boolean isFld,String tableName) throws Exception {
		HttpSession sess=request.getSession(false);
		Inventory inventory=SpringUtil.getBean(InventoryService.class).getInventoryByName(tableName);
		if (ServletFileUpload.isMultipartContent(request)) {
			Workbook wb=getWorkbookFromRequest(request);
			Sheet sheet = wb.getSheetAt(0);
			int rows=sheet.getLastRowNum();
			List<Inventory> toImport=new ArrayList<Inventory>();
			if (isFld){
				//-- installing the new FLD
				validateInventoryExcel(wb,true);				
				FLDBlock oldBlock=(FLDBlock)inventory;				
				FLDBlock block=new FLDBlock();
				// A new block is built, not the old one edited. Copying the id, name and every
				// header value keeps the inventory's identity while discarding all of its old
				// fields.
				block.setId(oldBlock.getId());
				block.setType(InventoryType.NEWFLDFORM);
				block.setSequence(oldBlock.getSequence());
				block.setFunctionIds(oldBlock.getFunctionIds());
				block.setName(oldBlock.getName());
				block.setParentName(oldBlock.getParentName());
				block.setDescription(oldBlock.getDescription());
				block.setMenuPath(oldBlock.getMenuPath());
				block.setTitle(oldBlock.getTitle());
				block.setBlockName(oldBlock.getBlockName());
				block.setFormName(oldBlock.getFormName());
				block.setFunctionName(oldBlock.getFunctionName());
				block.setDefineNavigationMapperName(oldBlock.getDefineNavigationMapperName());
				block.setUpdateNavigationMapperName(oldBlock.getUpdateNavigationMapperName());
				// Each data row becomes one new field, in row order. Cells are read by the fixed
				// indexes of FLD_INVENTORY_EDITOR_TABLE_HEADERS, and a missing cell gives an empty
				// string or false.
				for (int i=1;i<=rows;i++){
					Field field=block.addNewField();
					FldFormFieldData data=field.getFldFormFieldData();
					if (sheet.getRow(i).getCell(0)!=null){
						String templateId=sheet.getRow(i).getCell(0).getRichStringCellValue().getString();
						data.setTemplateId(templateId==null?"":templateId);
					}else{
						data.setTemplateId("");
					}
					if (sheet.getRow(i).getCell(1)!=null){
						String rscColumnName=sheet.getRow(i).getCell(1).getRichStringCellValue().getString();
						field.setName(rscColumnName==null?"":rscColumnName);
					}else{
						field.setName("");
					}
					if (sheet.getRow(i).getCell(2)!=null){
						// A numeric cell cannot be read as a rich string, so the fallback stores
						// the rounded number. For example, 3.0 gives "3" and 2.6 gives "3".
						try{
							String sequence=sheet.getRow(i).getCell(2).getRichStringCellValue().getString();
							data.setSequence(sequence);
						}catch(Exception ex){
							ex.printStackTrace();
							data.setSequence(String.valueOf(Math.round(sheet.getRow(i).getCell(2).getNumericCellValue())));
						}
					}else{
						data.setSequence("");
					}
					if (sheet.getRow(i).getCell(3)!=null){
						try{
							String fieldMaxSize=sheet.getRow(i).getCell(3).getRichStringCellValue().getString();
							// An empty text cell gives -1, meaning no limit. Any cell that cannot
							// be read as text or parsed as an integer also gives -1.
							field.setMaxSize(fieldMaxSize.equals("")?-1:Integer.parseInt(fieldMaxSize));
						}catch (Exception ex){
							field.setMaxSize(-1);
						}
					}else{
						field.setMaxSize(-1);
					}
					if (sheet.getRow(i).getCell(4)!=null){
						String fieldFormName=sheet.getRow(i).getCell(4).getRichStringCellValue().getString();
						data.setFieldFormName(fieldFormName==null?"":fieldFormName);
					}else{
						data.setFieldFormName("");
					}
					if (sheet.getRow(i).getCell(5)!=null){
						String fieldBlockName=sheet.getRow(i).getCell(5).getRichStringCellValue().getString();
						data.setFieldBlockName(fieldBlockName==null?"":fieldBlockName);
					}else{
						data.setFieldBlockName("");
					}
					if (sheet.getRow(i).getCell(6)!=null){
						String oracleFieldType=sheet.getRow(i).getCell(6).getRichStringCellValue().getString();
						data.setOracleFieldType(oracleFieldType==null?"":oracleFieldType);
					}else{
						data.setOracleFieldType("");
					}
					if (sheet.getRow(i).getCell(7)!=null){
						String oracleFieldName=sheet.getRow(i).getCell(7).getRichStringCellValue().getString();
						data.setOracleFieldName(oracleFieldName==null?"":oracleFieldName);
					}else{
						data.setOracleFieldName("");
					}
					if (sheet.getRow(i).getCell(8)!=null){
						String oracleFieldLabel=sheet.getRow(i).getCell(8).getRichStringCellValue().getString();
						data.setOracleFieldLabel(oracleFieldLabel==null?"":oracleFieldLabel);						
					}else{
						data.setOracleFieldLabel("");
					}
					if (sheet.getRow(i).getCell(9)!=null){
						String rscColumnFkName=sheet.getRow(i).getCell(9).getRichStringCellValue().getString();				
						field.setParentName(rscColumnFkName==null?"":rscColumnFkName);
					}else{
						field.setParentName("");
					}					
					if (sheet.getRow(i).getCell(10)!=null){
						String rscSubstitutionColumn=sheet.getRow(i).getCell(10).getRichStringCellValue().getString();
						field.setSubstitution(rscSubstitutionColumn==null?"":rscSubstitutionColumn);
					}else{
						field.setSubstitution("");
					}
					if (sheet.getRow(i).getCell(11)!=null){
						String mandatory=sheet.getRow(i).getCell(11).getRichStringCellValue().getString();
						// Only "yes", in any case, sets the flag. Any other text, such as "y" or
						// "true", leaves it false.
						if (mandatory.equalsIgnoreCase("yes")){
							field.setMandatory(true);
						}else{
							field.setMandatory(false);
						}
					}else{
						field.setMandatory(false);
					}
					if (sheet.getRow(i).getCell(12)!=null){
						String updatable=sheet.getRow(i).getCell(12).getRichStringCellValue().getString();
						if (updatable.equalsIgnoreCase("yes")){
							data.setUpdatable(true);
						}else{
							data.setUpdatable(false);
						}
					}else{
						data.setUpdatable(false);
					}
					if (sheet.getRow(i).getCell(13)!=null){
						String queryable=sheet.getRow(i).getCell(13).getRichStringCellValue().getString();
						if (queryable.equalsIgnoreCase("yes")){
							data.setQueryable(true);
						}else{
							data.setQueryable(false);
						}
					}else{
						data.setQueryable(false);
					}
					if (sheet.getRow(i).getCell(14)!=null){
						String componentOfPrimaryKey=sheet.getRow(i).getCell(14).getRichStringCellValue().getString();
						if (componentOfPrimaryKey.equalsIgnoreCase("yes")){
							field.setComponentOfPrimaryKey(true);
						}else{
							field.setComponentOfPrimaryKey(false);
						}
					}else{
						field.setComponentOfPrimaryKey(false);
					}
					field.setFldFormFieldData(data);
				}
				// The old version's SVN information is carried over before validate and the block
				// reset, as in the HTML branch below.
				block.setSvnInformation(oldBlock.getSvnInformation());
				block.validate();
				block.resetSvnBlockInXml();
				toImport.add(block);
			}else{
				//-- installing the new HTML
				validateInventoryExcel(wb,false);
				HTMLInventory oldHtml=(HTMLInventory)inventory;				
				HTMLInventory html=new HTMLInventory();
				html.setId(oldHtml.getId());
				html.setType(InventoryType.HTMLFORM);
				html.setParentName(oldHtml.getParentName());
				html.setDescription(oldHtml.getDescription());
				html.setName(oldHtml.getName());
				html.setFunctionIds(oldHtml.getFunctionIds());
				html.setSequence(oldHtml.getSequence());
				html.setDefineNavigationMapperName(oldHtml.getDefineNavigationMapperName());
				html.setUpdateNavigationMapperName(oldHtml.getUpdateNavigationMapperName());
				for (int i=1;i<=rows;i++){
					Field field=html.addNewField();
					HtmlFormFieldData data=field.getHtmlFormFieldData();
					if (sheet.getRow(i).getCell(0)!=null){
						String rscColumnName=sheet.getRow(i).getCell(0).getRichStringCellValue().getString();
						field.setName(rscColumnName==null?"":rscColumnName);
					}else{
						field.setName("");
					}
					if (sheet.getRow(i).getCell(1)!=null){
						String rscColumnType=sheet.getRow(i).getCell(1).getRichStringCellValue().getString();
						// A missing type cell falls back to CONTROL, but validateInventoryExcel
						// has already required a type, so the text always goes through
						// getRscColumnTypeEnum.
						data.setRscColumnType(InventoryConstants.getRscColumnTypeEnum(rscColumnType));
					}else{
						data.setRscColumnType(RscColumnType.CONTROL);
					}
					if (sheet.getRow(i).getCell(2)!=null){
						try{
							String fieldMaxSize=sheet.getRow(i).getCell(2).getRichStringCellValue().getString();
							// Unlike the FLD branch, whitespace-only text also counts as empty and
							// gives -1.
							field.setMaxSize((fieldMaxSize==null || fieldMaxSize.trim().length()==0)?-1:Integer.parseInt(fieldMaxSize));
						}catch (Exception ex){
							field.setMaxSize(-1);
						}
					}else{
						field.setMaxSize(-1);
					}
					if (sheet.getRow(i).getCell(3)!=null){
						String htmlTemplate=sheet.getRow(i).getCell(3).getRichStringCellValue().getString();
						data.setHtmlTemplate(htmlTemplate==null?"":htmlTemplate);
					}else{
						data.setHtmlTemplate("");
					}
					if (sheet.getRow(i).getCell(4)!=null){
						String htmlTagName=sheet.getRow(i).getCell(4).getRichStringCellValue().getString();
						data.setHtmlTagName(htmlTagName==null?"":htmlTagName);
					}else{
						data.setHtmlTagName("");
					}
					if (sheet.getRow(i).getCell(5)!=null){
						String htmlIdAttribute=sheet.getRow(i).getCell(5).getRichStringCellValue().getString();
						data.setHtmlIdAttribute(htmlIdAttribute==null?"":htmlIdAttribute);
					}else{
						data.setHtmlIdAttribute("");
					}
					if (sheet.getRow(i).getCell(6)!=null){
						String htmlNameAttribute=sheet.getRow(i).getCell(6).getRichStringCellValue().getString();
						data.setHtmlNameAttribute(htmlNameAttribute==null?"":htmlNameAttribute);
					}else{
						data.setHtmlNameAttribute("");
					}
					if (sheet.getRow(i).getCell(7)!=null){
						String htmlTitleAttribute=sheet.getRow(i).getCell(7).getRichStringCellValue().getString();
						data.setHtmlTitleAttribute(htmlTitleAttribute==null?"":htmlTitleAttribute);
					}else{
						data.setHtmlTitleAttribute("");
					}
					if (sheet.getRow(i).getCell(8)!=null){
						String htmlTextNodeValue=sheet.getRow(i).getCell(8).getRichStringCellValue().getString();
						data.setHtmlTextNodeValue(htmlTextNodeValue==null?"":htmlTextNodeValue);
					}else{
						data.setHtmlTextNodeValue("");
					}
					if (sheet.getRow(i).getCell(9)!=null){
						String rscParentColumnName=sheet.getRow(i).getCell(9).getRichStringCellValue().getString();
						field.setParentName(rscParentColumnName==null?"":rscParentColumnName);
					}else{
						field.setParentName("");
					}
					if (sheet.getRow(i).getCell(10)!=null){
						String rscMapTableName=sheet.getRow(i).getCell(10).getRichStringCellValue().getString();
						data.setMapTableName(rscMapTableName==null?"":rscMapTableName);
					}else{
						data.setMapTableName("");
					}
					if (sheet.getRow(i).getCell(11)!=null){
						String rscMapColumnName=sheet.getRow(i).getCell(11).getRichStringCellValue().getString();
						data.setMapColumnName(rscMapColumnName==null?"":rscMapColumnName);
					}else{
						data.setMapColumnName("");
					}
					if (sheet.getRow(i).getCell(12)!=null){
						String rscSubstitutionColumn=sheet.getRow(i).getCell(12).getRichStringCellValue().getString();
						field.setSubstitution(rscSubstitutionColumn==null?"":rscSubstitutionColumn);
					}else{
						field.setSubstitution("");
					}
					if (sheet.getRow(i).getCell(13)!=null){
						String mandatory=sheet.getRow(i).getCell(13).getRichStringCellValue().getString();
						if (mandatory.equalsIgnoreCase("yes")){
							field.setMandatory(true);
						}else{
							field.setMandatory(false);
						}
					}else{
						field.setMandatory(false);
					}
					if (sheet.getRow(i).getCell(14)!=null){
						String componentOfPrimaryKey=sheet.getRow(i).getCell(14).getRichStringCellValue().getString();
						if (componentOfPrimaryKey.equalsIgnoreCase("yes")){
							field.setComponentOfPrimaryKey(true);
						}else{
							field.setComponentOfPrimaryKey(false);
						}
					}else{
						field.setComponentOfPrimaryKey(false);
					}
					field.setHtmlFormFieldData(data);
				}
				html.setSvnInformation(oldHtml.getSvnInformation());
				html.validate();
				html.resetSvnBlockInXml();
				toImport.add(html);
			}
			BuildLog buildLog=new BuildLog();
			SpringUtil.getBean(ControlDataImportService.class).importInventories(toImport,buildLog,null,true);			
			// The status is set before the build log is checked, so a following exception
			// propagates with the session already reporting the rows as saved. rows is the last
			// row index, which equals the number of data rows.
			sess.setAttribute("status",rows+" rows have been saved to database");
			buildLog.throwExceptionIfContainsErrorsOrWarnings();
			request.getRequestDispatcher("inventory.jsp").forward(request, response);
		}
	}
	
	/**
	 * Returns the names of navigations tied to the inventory whose mapper use type is one of the
	 * given types, in the order NavigationService returns them. Passing no types gives an empty
	 * list.
	 */
	public static List<String> getSuggestedNavigationMapperList(int inventoryId, MapperUseType.Enum... mapperUserTypes){
		List<Navigation> navs=SpringUtil.getBean(NavigationService.class).getNavigationsByInventoryId(Collections.singletonList(inventoryId));
		List<String> suggestedNavigationMapperList=new ArrayList<String>();
		for (Navigation nav:navs){
			if (ArrayUtils.contains(mapperUserTypes,nav.getMapperUseType())){				
				suggestedNavigationMapperList.add(nav.getName());
			}
		}
		return suggestedNavigationMapperList;
	}	

}
