/*
 * Renders a paged data-entry grid for one table, chosen by the numeric TableID request parameter.
 * The page first checks for a session and writes a header menu gated by the user's project
 * permissions. It then loads the table's column layout and data-entry fields, merges the per-table
 * filters held in the session with any session-wide label filter, and fetches one page of rows.
 * From these it writes, in order, the filter row, the data rows, five blank new-record rows and a
 * mass-update row, all as HTML form fields that the browser scripts submit through the Knowledge
 * URL. Edits still pending in the session are replayed into the fields and highlighted. Errors
 * raised while building the grid are shown inline in red; errors outside that block go to the
 * configured error page.
 */
package org.apache.jsp;

import com.pritetec.configurator.autoinjectors.engines.fld.FLDBlockStructure;
import com.pritetec.configurator.autoinjectors.general.GeneralMnt;
import com.pritetec.configurator.dao.UserDao;
import com.pritetec.configurator.domain.DataRow;
import com.pritetec.configurator.domain.IdAndName;
import com.pritetec.configurator.domain.Inventory;
import com.pritetec.configurator.domain.Project;
import com.pritetec.configurator.domain.User;
import com.pritetec.configurator.domain.UserFilterPermissions;
import com.pritetec.configurator.generation.TDataColumnStructure;
import com.pritetec.configurator.importdata.DataImporter;
import com.pritetec.configurator.inventory0006.Field;
import com.pritetec.configurator.inventory0006.FldFormFieldData;
import com.pritetec.configurator.inventory0006.HtmlFormFieldData;
import com.pritetec.configurator.knowledge.DataEntryManager;
import com.pritetec.configurator.service.DataService;
import com.pritetec.configurator.service.InventoryService;
import com.pritetec.configurator.service.NavigationService;
import com.pritetec.configurator.utility.CurrentProjectContextHolder;
import com.pritetec.configurator.utility.SCUtil;
import com.pritetec.configurator.utility.SpringUtil;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpSession;

/**
 * Page servlet for the data-entry screen; it lists the two included pages as source dependencies
 * and escapes user text before writing it into HTML.
 */
@SuppressWarnings("unchecked")
public final class newdataentry_jsp extends org.apache.jasper.runtime.HttpJspBase
    implements org.apache.jasper.runtime.JspSourceDependent {

  /**
   * Paths of the included pages, filled once by the static block and shared by every instance of
   * the page.
   */
  private static java.util.List _jspx_dependants;

  static {
    // The capacity of 2 matches the two paths added below.
    _jspx_dependants = new java.util.ArrayList(2);
    _jspx_dependants.add("/checkuser.jsp");
    _jspx_dependants.add("/uniloadheader.jsp");
  }

  /**
   * Returns the shared static list itself rather than a copy, so a caller that changes it changes
   * it for every request.
   */
  public java.lang.Object getDependants() {
    return _jspx_dependants;
  }

  /**
   * Replaces the five characters that matter in HTML text and in single- or double-quoted
   * attributes with entities, and copies everything else unchanged. String.valueOf turns a null
   * argument into the text "null", so null is rendered rather than throwing. Example: a<b & "c"
   * becomes a&lt;b &amp; &quot;c&quot;. The builder starts at the input length and grows as
   * entities expand it.
   */
  private static String escapeHtml(String s) {
    String text = String.valueOf(s);
    StringBuilder sb = new StringBuilder(text.length());
    for (int i = 0; i < text.length(); i++) {
      char c = text.charAt(i);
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
   * Handles one request from start to finish: session check, header, grid body, popup container.
   * The inner try around the grid shows its own errors inside the page, and the outer try sends
   * anything else to the error page and always releases the page context.
   */
  public void _jspService(javax.servlet.http.HttpServletRequest request, javax.servlet.http.HttpServletResponse response)
        throws java.io.IOException, javax.servlet.ServletException {

    javax.servlet.jsp.JspFactory _jspxFactory = null;
    javax.servlet.jsp.PageContext pageContext = null;
    javax.servlet.http.HttpSession session = null;
    javax.servlet.ServletContext application = null;
    javax.servlet.ServletConfig config = null;
    javax.servlet.jsp.JspWriter out = null;
    java.lang.Object page = this;
    javax.servlet.jsp.JspWriter _jspx_out = null;
    javax.servlet.jsp.PageContext _jspx_page_context = null;

    try {
      _jspxFactory = javax.servlet.jsp.JspFactory.getDefaultFactory();
      // The content type is set before the page context and its writer exist, so the writer is
      // created with UTF-8 output.
      response.setContentType("text/html;charset=UTF-8");
      // getSession(false) does not create a session, so null here means the browser has none. It
      // is read before getPageContext, which is asked for a session below and would otherwise
      // create one and hide the missing session.
      HttpSession mySession = request.getSession(false);
      // The arguments name generic_error.jsp as the error page, ask for a session, and set an
      // 8192-byte buffer with autoflush. Because output is buffered, the outer catch can still
      // discard content that has not yet been flushed.
      pageContext = _jspxFactory.getPageContext(this, request, response,
			"generic_error.jsp", true, 8192, true);
      _jspx_page_context = pageContext;
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;


//use this line to check valid sessions


			try{
				// A missing session is turned into an exception so that the catch below handles
				// it. Nothing has been written yet, which is why the redirect to the login page
				// can still be sent.
				if (mySession == null){
        	String errorMessage = "Your session has expired. Please login again."; 
					throw new Exception(errorMessage);
				}
			}
			catch(Exception ex){
        	ex.printStackTrace();
        	// This session comes from the page context, which created one for this request, so the
        	// login page can read the stored exception under error-login.
        	session.setAttribute("error-login", ex);
					response.sendRedirect("login.jsp");
					return;
			}

      out.write("\r\n\r\n");
      // Start of the shared header markup: no-cache meta tags and the stylesheet.
      out.write("\r\n\r\n\r\n\r\n\r\n\r\n\r\n\r\n\r\n<HTML>\r\n<HEAD>\r\n<META HTTP-EQUIV=\"Content-Type\" CONTENT=\"text/html; charset=UTF-8\">\r\n<META HTTP-EQUIV=\"Cache-Control\" content=\"no-cache\">\r\n<META HTTP-EQUIV=\"Pragma\" CONTENT=\"no-cache\">\r\n<META HTTP-EQUIV=\"Expires\" CONTENT=\"0\">\r\n<link href=\"css/uniload.css\" rel=\"stylesheet\" type=\"text/css\">\r\n</HEAD>\r\n\r\n\r\n");
      	// The shutdown notice is written only while a shutdown time is set.
      	if (com.pritetec.configurator.servlets.Authenticate.getServerShutdownTime() != null){
      out.write("\r\n    <font color=\"red\"><b><pre>\r\n");
      out.print( com.pritetec.configurator.servlets.Authenticate.getServerShutdownMessage() );
      out.write("\r\n</pre></b></font>\r\n");
}
      out.write("\r\n\r\n<table cellpadding=\"0\" cellspacing=\"0\" border=\"0\" width=\"100%\" >\r\n  \t<tr>\r\n       <td>\r\n            <img border=\"0\" \r\n            src=\"ReloadImageServlet?source=application\" >\r\n        </td>\r\n        \r\n        \r\n");
// This class is named org.apache.jsp.newdataentry_jsp, so the name test passes here and the menu
// cell is written.
if (!this.getClass().getName().equals("jsp_servlet.__login")){
    //get the current user and the project session
	Project myProjectSession = CurrentProjectContextHolder.getProject();
	String projectName = myProjectSession.getName();
	User currentUser = CurrentProjectContextHolder.getUser();
	int currentProjectId = myProjectSession.getId();
	boolean hasReadPermission = currentUser.hasReadPermission(currentProjectId); 
	boolean hasWritePermission = currentUser.hasWritePermission(currentProjectId); 
	boolean hasExecutePermission = currentUser.hasExecutePermission(currentProjectId); 
	boolean isAdmin = currentUser.isAdmin();
	boolean isFoundationOnly = currentUser.isFoundationOnly();
	boolean hasLibrarianPermission = currentUser.hasLibrarianPermission(currentProjectId);
	Integer projectOwnerId = myProjectSession.getOwnerId();
	boolean isCurrentUserOwner = false;
	// The Integer owner id is unboxed for a numeric comparison with the user id. Ownership also
	// requires a real project, meaning one whose id is not -1.
	if (projectOwnerId != null && (projectOwnerId == currentUser.getId()) 
	&& currentProjectId != -1){
		isCurrentUserOwner = true;
	}
	
      // Menu links: MM, JC and U are written for everyone. Most of the others need the user not to
      // be foundation-only plus read, write or librarian rights on the project. G, USM and LS need
      // admin.
      out.write("<td><div style=\"text-align: center;\">\r\n\t<a title=\"Main Menu\" href=\"mainmenu.jsp\">MM</a>\r\n");
if (hasWritePermission && !isFoundationOnly) { 
      out.write("\r\n<a title=\"Import Data\" href=\"importFromZipFile.jsp\">ID</a>\r\n");
}
if (hasReadPermission && !isFoundationOnly){ 
      out.write("\r\n        <a title=\"Browse Repository by Oracle Navigator\" href=\"treeView.jsp\">BRbON</a>\r\n        <a title=\"Knowledge Base Quick Access\" href=\"favoritesTables.jsp\">KBQA</a>\r\n");
}
// The Foundation link is written only when the project has a name other than the placeholder
// "N/A". It opens step 1 in a new window.
if (projectName != null && !projectName.equals("N/A")){
      out.write("\r\n        <a title=\"Foundation\" href=\"FoundationStepManager?action=");
      out.print( "ACTION_PRO_INIT" );
      out.write("&currentStepId=1\" target=\"_blank\">F</a>\r\n");
}
if (!isFoundationOnly){ 
      out.write("\r\n        <a title=\"Build Project\" href=\"importSCFromFile.jsp\" target=\"_blank\">BP</a>\r\n");
}
if (!isFoundationOnly && hasLibrarianPermission){
      out.write("\r\n        <a title=\"Patch Current Project\" href=\"patchCurrentProject.jsp\" target=\"_blank\">PCP</a>\r\n");
}
if (hasLibrarianPermission && !isFoundationOnly){ 
      out.write("\r\n        <a title=\"Business Rules Administration\" href=\"applyBusinessRules.jsp\">BR</a>\r\n");
}
      out.write("\r\n\r\n");
if (hasReadPermission && !isFoundationOnly){ 
      out.write("\r\n        <a title=\"Generation Profiles\" href=\"newprofilelist.jsp\">GP</a>\r\n");
}
if (hasReadPermission && !isFoundationOnly){ 
      out.write("\r\n        <a title=\"Scenario Maintenance\" href=\"newscenariolist.jsp\">SM</a>\r\n");
}
      out.write("\r\n        <a title=\"Job Controller\" href=\"backgroundControllerPanel.jsp\">JC</a>\r\n");
if (hasReadPermission && !isFoundationOnly){ 
      out.write("\r\n        <a title=\"Navigations Management\" href=\"scenario.jsp\">NM</a>\r\n");
}
if (hasLibrarianPermission && !isFoundationOnly){ 
      out.write("\r\n        <a title=\"Maintain Inventory/Navigation\" href=\"treeView.jsp?isInvNavMaintenance=true\">MI/N</a>     \r\n");
}
if (hasLibrarianPermission && !isFoundationOnly){ 
      // Builds the import/replace URL from two query keys. The title value is already
      // percent-encoded (%20), so it is written as is.
      out.write("\r\n        <a title=\"Import/Replace Inventory\" href=\"importOrReplace.jsp?");
      out.print( "pageTitleFragment" );
      out.write("=Import/Replace%20Inventory&");
      out.print( "extractServletUploadCommand" );
      out.write('=');
      out.print( "IMPORT_INVENTORY" );
      out.write("\">I/RI</a>\r\n        <a title=\"Import/Replace Navigation\" href=\"importOrReplace.jsp?");
      out.print( "pageTitleFragment" );
      out.write("=Import/Replace%20Navigation&");
      out.print( "extractServletUploadCommand" );
      out.write('=');
      out.print( "IMPORT_NAVIGATION" );
      out.write("\">I/RN</a>\r\n        <a title=\"Script Management\" href=\"scriptlist.jsp\">SM</a>\r\n");
}
      out.write("\r\n\r\n");
if (!isFoundationOnly){ 
      out.write("\r\n          <a title=\"Projects\" href=\"projectList.jsp\">P</a>\r\n");
}
// Knowledge Base Maintenance and Version Control depend on the project being enabled and on
// librarian or admin rights, not on the foundation-only flag.
if (myProjectSession != null && myProjectSession.isEnabled() && (hasLibrarianPermission || isAdmin)){
      out.write("\r\n          <a title=\"Knowledge Base Maintenance\" href=\"massupdateKB.jsp\">KBM</a>\r\n          <a title=\"Version Control\" href=\"versionControl.jsp\">VC</a>\r\n");
}
      out.write("\r\n          <a title=\"Users\" href=\"userlist.jsp\">U</a>\r\n");
if (isAdmin){ 
      out.write("\r\n          <a title=\"Groups\" href=\"groupList.jsp\">G</a>\r\n          <a title=\"User Session Management\" href=\"Authenticate?action=usersSession\">USM</a>\r\n          <a title=\"Logos Setup\" href=\"logoSetup.jsp\">LS</a>\r\n");
}
      out.write("\r\n    \r\n\r\n\r\n    </div></td>");
}
      // Closes the menu row and writes the thin separator line that ends the header.
      out.write("\r\n        \r\n        <td>\r\n            <img border=\"0\" align=\"right\" \r\n            src=\"ReloadImageServlet?source=company\" >\r\n        </td>\r\n    </tr>\r\n  </table>\r\n  <table cellpadding=\"0\" cellspacing=\"0\" border=\"0\" width=\"100%\" >\r\n  \t<tr>\r\n        <td height=\"2\" class=\"greenyTableLine\">\r\n        </td>\r\n        <td height=\"2\" class=\"greenyTableLine\">\r\n        </td>\r\n    </tr>\r\n  </table>\r\n  \r\n  </HTML>");
      // Page styles and scripts. changeMUBackGroundColor switches a mass-update checkbox value
      // between "0" and "1" and colours the input whose id is FORM_MASS_UPDATE_INPUT_COLUMNS-
      // followed by the same key. Any value other than "1", including "", counts as unchecked, so
      // the first click turns it on. The ids written in the mass-update section must match this
      // prefix.
      out.write("\r\n\r\n\r\n\r\n\r\n\r\n\r\n\r\n\r\n\r\n\r\n\r\n\r\n\r\n\r\n\r\n\r\n\r\n\r\n\r\n\r\n\r\n\r\n\r\n\r\n<html>\r\n<link href=\"css/autocomplete.css\" rel=\"stylesheet\" type=\"text/css\"/>\r\n<STYLE type=\"text/css\">\r\n  .columnHeader {\r\n      font-family:Arial,Helvetica,Geneva,sans-serif;font-size:10pt;font-weight:bold;background-color:#cccc99;color:#336699\r\n  }\r\n  .columnHeaderFK {\r\n      font-family:Arial,Helvetica,Geneva,sans-serif;font-style: italic;font-size:10pt;font-weight:bold;background-color:rgb(238,214,77);color:#336699\r\n  }\r\n</STYLE>\r\n\r\n<script language=\"JavaScript\" src=\"javascript/dataentry.js\"></script>\r\n<script language=\"JavaScript\" src=\"javascript/displayUtil.js\"></script>\r\n<script language=\"JavaScript\">\r\n\r\nfunction changeMUBackGroundColor(checkBox,id) {\r\n    //alert(\"checkBox.value:\"+checkBox.value);\r\n    var td=document.getElementById(\"");
      out.print( "FORM_MASS_UPDATE_INPUT_COLUMNS-" );
      out.write("\"+id);\r\n    //alert('checkBox.value:'+checkBox.value);\r\n    if (checkBox.value==\"1\") {\r\n      //checkBox.style.backgroundColor=\"#ffffff\"; //white\r\n      // to support Firefox:\r\n      td.style.backgroundColor=\"#ffffff\";\r\n      checkBox.value=\"0\";\r\n      //document.form1.toRemoveLines.value=document.form1.toRemoveLines.value+id+\",\";\r\n    }\r\n    else {\r\n      //checkBox.style.backgroundColor=\"#ff0000\"; //red\r\n      // to support Firefox:\r\n      td.style.backgroundColor=\"rgb(214,243,234)\";\r\n      checkBox.value=\"1\";\r\n    }\r\n}\r\n</script>\r\n");
// The request encoding only takes effect if it is set before the first parameter is read, and
// TableID is read just below.
request.setCharacterEncoding("UTF-8");
      out.write('\r');
      out.write('\n');

// Any Throwable from here to the end of the form is caught further down and shown as a red message
// inside the page, and the page's closing markup is still written.
try{

String tableIdStr = request.getParameter("TableID");
// The page index defaults to 0. It stays 0 when the parameter is missing, empty or "No Data" (the
// text of the paginator's empty option), and also when it does not parse. Example: "3" gives 3,
// "x" gives 0.
String dataCurrentPageIndexStr = request.getParameter("dataCurrentPageIndex");
int dataCurrentPageIndex = 0;
if (dataCurrentPageIndexStr!= null
&& !dataCurrentPageIndexStr.equalsIgnoreCase("No Data") 
&& !dataCurrentPageIndexStr.equalsIgnoreCase("") ){
	try{
		dataCurrentPageIndex = Integer.parseInt(dataCurrentPageIndexStr);
	}
	catch(Exception e){} //ignore
}

// TableID is mandatory. A missing or non-numeric value such as "abc" raises an exception reading
// "The table id must be a number: 'abc'", which the inner catch displays.
int tableId = -1;
try {
    tableId = Integer.parseInt(tableIdStr);
}catch (Exception e) {
    throw new Exception("The table id must be a number: '" + tableIdStr+"'");
}

HttpSession httpSession = request.getSession(false);
Project myProjectSession = CurrentProjectContextHolder.getProject();

DataService dataDao = SpringUtil.getBean(DataService.class);
UserDao userDao = SpringUtil.getBean(UserDao.class);
// loadTableStructure must run before the name, max position and sorted columns are read from the
// structure below.
FLDBlockStructure tableStructure = new FLDBlockStructure(tableId);
tableStructure.loadTableStructure();
GeneralMnt generalMnt = new GeneralMnt ();

String tableName = tableStructure.getTableName();

// The inventory may be null, and the field scan below runs only when one is found.
Inventory inventory = SpringUtil.getBean(InventoryService.class).getInventoryByID(tableId);
Map<String,Field> fkFields = new HashMap<String,Field>();
List<String> columnNamesPC = new ArrayList<String>();
List<String> fkColumnNamesPC = new ArrayList<String>();
// Collects the data-entry fields that name a parent column. Only fields that have form data of the
// inventory's own kind count: FLD form data for FLD inventories, HTML form data otherwise. A blank
// or whitespace-only parent name is skipped. fkFields is keyed by field name; columnNamesPC and
// fkColumnNamesPC are parallel lists, aligned by index.
if (inventory!=null){
	List<Field> columns = inventory.getFieldsUsedForDataEntry();
	boolean isFLDInventory = inventory.isFLDInventory();
	for (int i=0;i<columns.size();i++){
		Field field = columns.get(i);
		FldFormFieldData fldFormData =null;
		HtmlFormFieldData htmlFormData= null;
		if (isFLDInventory){
			fldFormData = field.getFldFormFieldData();
			
		}else{
			htmlFormData = field.getHtmlFormFieldData();
		}
		if (fldFormData!= null || htmlFormData!= null){
			String fkColumnName = field.getParentName();
			if(fkColumnName!=null && !fkColumnName.trim().equalsIgnoreCase("")){
				fkFields.put(field.getName(),field);
				columnNamesPC.add(field.getName());
				fkColumnNamesPC.add( fkColumnName );
			}
		}
	}
}
// A null session property means no parent row is set for this table. In that case the
// parent-filtering data is stored in the session, using the child column names collected above.
// The same null test later decides the P/C links and the status message.
String hasParentRowFiltering = SCUtil.getStringProperty(httpSession,"parentRowFiltering"+tableId,false);
if (hasParentRowFiltering == null){
	dataDao.storeFiltersForParentFilteringInSession(session,inventory,tableIdStr,columnNamesPC);
}
// Remembers the table in the session's quick-access map, keyed by id. A repeat visit replaces the
// name, and the map is stored back so that a newly created map reaches the session.
Map <Integer,String> quickAccessTables= (HashMap<Integer,String>)(httpSession.getAttribute("quickAccessTables"));
if (quickAccessTables==null) quickAccessTables= new HashMap<Integer,String>();
quickAccessTables.put(tableId,tableName);
httpSession.setAttribute("quickAccessTables", quickAccessTables);

// maxPosition is the highest column slot. Slots maxPosition+2 and maxPosition+3 act as column keys
// for the label and the navigation mapper in field names and pending-edit maps. Example: with
// maxPosition 12, row 57's label field is datalineId57-14 and its navigation field is
// datalineId57-15.
int maxPosition = tableStructure.getMaxPosition();

List<TDataColumnStructure> columnsStructure = tableStructure.getAllColumnsSortedByPosition();

// Column filters for this table live in the session under "filters" plus the raw TableID text, and
// may be null.
Map<String, String> filters  = (HashMap<String, String>) httpSession.getAttribute("filters"+tableIdStr);           

// A session-wide label filter is merged into a fresh map, a new one or a copy, so the stored
// per-table map is left unchanged. Example: stored {RSCCOLUMN_3=Resp%} plus label L1 gives
// {RSCCOLUMN_3=Resp%, RSCCOLUMN_EXTRA_INCLUSIVE_FILTER=L1}. The merged map drives the paging, the
// data query, the filter row and the empty-result message.
String globalIncFilter = SCUtil.getStringProperty(httpSession,"globalIncFilter",false);
if (globalIncFilter != null){
	if (filters == null){
		filters = new HashMap<String, String>();        
	} else {
		filters = new HashMap<String, String>(filters);
	}
     filters.put("RSCCOLUMN_EXTRA_INCLUSIVE_FILTER", globalIncFilter );
}                                       

// pages holds one display label per page, and its list index is the value sent back as
// dataCurrentPageIndex. getData then returns only the rows of the requested page.
List<String> pages= dataDao.getDataPagination(tableId,tableStructure,filters,false);
List <DataRow>data = dataDao.getData(tableId, dataCurrentPageIndex,tableStructure, filters,false);

// Pending edits kept in the session. Dirty lines are keyed by row id and new lines by the new-row
// index as a string; each inner map goes from a slot number as a string to the entered text.
Map <String, Map <String, String>> previousLines = (HashMap<String, Map<String,String>>) httpSession.getAttribute("dirtyLines"+tableIdStr);
Map <String, Map <String, String>> previousNewLines = (HashMap<String, Map<String,String>>) httpSession.getAttribute("newLines"+tableIdStr);
List<IdAndName> navigationReferences = SpringUtil.getBean(NavigationService.class).getNavigationReferencesByInventoryID(tableStructure.getTableId());

// Names of navigations already used by rows of this table, used only to highlight options in the
// navigation filter list.
Set<String> navsInUse = new HashSet<String>(SpringUtil.getBean(DataService.class).getDistinctNavigationsInUse(tableName,false)); 
String defaultNavName = SpringUtil.getBean(InventoryService.class).getDefaultNavigationForTable(tableIdStr);

// The window token and the table id form the base URL passed to every script action. Example:
// token abc and TableID 7 give Knowledge?sessionId=abc&TableID=7.
String sessionId = com.pritetec.configurator.SessionFilter.getWindowToken(httpSession);

String url = "Knowledge?sessionId="+sessionId+"&TableID="+tableIdStr; 
String projectName = myProjectSession.getName();

User currentUser = CurrentProjectContextHolder.getUser();
int currentUserId = currentUser.getId();
Integer currentProjectId = myProjectSession.getId();
boolean hasWritePermission = currentUser.hasWritePermission(currentProjectId); 
boolean hasExecutePermission = currentUser.hasExecutePermission(currentProjectId); 
boolean hasLibrarianPermission = currentUser.hasLibrarianPermission(currentProjectId);
Integer projectOwnerId = myProjectSession.getOwnerId();
boolean isCurrentUserOwner = false;
// Unboxes the owner id for a numeric comparison. Unlike the header, this check does not test for
// project id -1.
if (projectOwnerId != null && (projectOwnerId == currentUserId)){
	isCurrentUserOwner = true;
}

// Write rights per label, keyed by label text. Rows with an empty label are looked up under
// BLANK_INCLUSIVE_FILTER, and a label with no entry is treated as writable.
Map <String, UserFilterPermissions> permissions = dataDao.getFilterPermissionsForCurrentUser();
// These identifiers serve both as filter-map keys and as form-field suffixes after a
// FORM_INCLUSIVE_FILTER_INPUT_COLUMNS- or FORM_MASS_UPDATE_INPUT_COLUMNS- prefix. Data columns use
// RSCCOLUMN_ plus the slot, so slot 4 becomes RSCCOLUMN_4.
String elementInclusiveFilterIdentifier = "RSCCOLUMN_EXTRA_INCLUSIVE_FILTER";
String elementNavigationFilterIdentifier = "RSCCOLUMN_EXTRA_NAVIGATION_FILTER";
String elementLastUpdatedByFilterIdentifier = "RSCCOLUMN_EXTRA_LAST_UPDATED_BY_FILTER";

String elementDataLineIdIdentifier = "RSCCOLUMN_EXTRA_DATALINEID";
String elementDataColumnPrefixIdentifier = "RSCCOLUMN_";
String elementReverseCreatedByNameIdentifier= "RSCCOLUMN_EXTRA_REVERSE_CREATED_BY_NAME";
String elementReverseLastUpdatedByNameIdentifier= "RSCCOLUMN_EXTRA_REVERSE_LAST_UPDATED_BY_NAME";
// The parent/child message is stored per table id. It is shown in the header area and also
// switches on prefilling of the new-record rows.
String pcMsg = SCUtil.getStringProperty(httpSession,"msg-pc"+tableId,false);

      out.write("\r\n<TITLE>\r\nSwiftSuite - ");
      out.print(tableName);
      // paginate receives the base URL and maxPosition so that the script can rebuild the request
      // for the chosen page.
      out.write("\r\n</TITLE>\r\n<body>\r\n\r\n<br>\r\n  <a href=\"mainmenu.jsp\" >Go back to the Main page</a>\r\n <br>\r\n\r\n<script language=\"JavaScript\" type=\"text/javascript\" src=\"javascript/wz_tooltip_hover.js\"></script>\r\n\r\n  <form name=\"form1\" method=\"post\" action=\"\" autocomplete=\"off\" >\r\n  <input type=\"hidden\" name=\"dirtyLines\" value=\"\"/>\r\n  <input type=\"hidden\" name=\"newLines\" value=\"\"/>\r\n\r\n    <table width=\"100%\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\r\n    <tr>\r\n        <td width=\"100\" class=\"standardText\">\r\n          Select records\r\n        </td>\r\n        <td width=\"100\">\r\n    <select id=\"paginator\" onchange=\"paginate('");
      out.print(url);
      out.write("','");
      out.print( maxPosition );
      out.write("')\">\r\n    ");
 // With no pages, a lone "No Data" option without a value attribute is written, so its text is
 // what gets submitted as the page index.
 if (pages.isEmpty()){
      out.write("<option selected=\"selected\">No Data</option>\r\n");
 }
      out.write("\r\n    ");

    String selected = "";
      
	// Only the option whose index equals the current page is marked selected. An index beyond the
	// list leaves none selected.
	for (int i=0;i<pages.size();i++){
		String pageText= pages.get(i);
		if (dataCurrentPageIndex == i){
			selected = " selected";
		}
		else{
			selected = "";
		}
      out.write("<option value=\"");
      out.print( i  );
      out.write('"');
      out.write(' ');
      out.print( selected );
      out.write('>');
      out.print( pageText );
      out.write("</option>\r\n");
	 	} 
      out.write("\r\n      </select>\r\n      </td>\r\n\r\n      <td width=\"90\" class=\"standardText\">\r\n          <div>Table Name:&nbsp;&nbsp;</div>\r\n      </td>\r\n      <td  class=\"standardText\">\r\n          <div class=\"blueTitle10\" >");
      out.print( tableName );
      out.write("</div>\r\n      </td>\r\n      \r\n      \r\n      <td width=\"110\" class=\"standardText\">\r\n          <div>&nbsp;Project Name:&nbsp;&nbsp;</div>\r\n      </td>\r\n      <td width=\"*\" class=\"standardText\">\r\n          <div class=\"blueTitle10\" >");
      out.print( projectName );
      out.write("</div>\r\n      </td>\r\n      \r\n    </tr>\r\n    </table>\r\n\r\n ");

    //display error message based on previous error thrown
	String msg = SCUtil.getStringProperty(httpSession,"msg-save-data",false);
	
	// The save message is removed from the session once read, so it shows only on this render.
	if (msg != null)  {		
		httpSession.removeAttribute("msg-save-data");
	}
	
      	// The save error is printed to the log and removed so it is shown once. A null message
      	// becomes an empty string, and each newline becomes a <br/>.
      	Throwable t = SCUtil.getThrowableObjectFromHttpSession(httpSession,"error-save-data");      	
        if (t != null) {
        	t.printStackTrace();
        	httpSession.removeAttribute("error-save-data");
        	String tmp = null;
            tmp = t.getMessage();
        	if (tmp == null) tmp = "";

      out.write("\r\n   <blockquote>\r\n   <font color=\"red\"><b>Unable to complete the request because of the following error:\r\n   <br/>");
      out.print( tmp.replaceAll("\\n","<br/>" ));
      out.write(" </b></font>\r\n   </blockquote>\r\n   ");

    	}
    	
      out.write("\r\n   ");
 if (msg != null) { 
      out.write("\r\n   <blockquote>\r\n    <blockquote>\r\n   <font color=\"red\"><b>");
      out.print( msg );
      out.write("</b></font>\r\n   </blockquote>\r\n   </blockquote>\r\n   ");
}
      out.write("\r\n\r\n  ");
 // With no parent row set, the parent/child message has priority and the global label notice
 // appears only without it. With a parent row set, only the hint to clear filters is shown.
 if (hasParentRowFiltering == null){
	//display the message for the parent child relationship filtering
		if (pcMsg!= null){
      out.write("\r\n <font color=\"red\"><b>");
      out.print(escapeHtml(pcMsg));
      out.write("</b></font>\r\n   <br/>\r\n  ");
		}
	else if( globalIncFilter != null){
      out.write("\r\n     <font color=\"red\"><b>The current label: '");
      out.print( escapeHtml(globalIncFilter) );
      out.write("' is set for the session.</b></font>\r\n   <br/>\r\n  ");
}
}
else{
      out.write("\r\n<font color=\"red\"><b>Parent line set for this table (click \"Clear Filters\" to unset)</b></font>\r\n   <br/>\r\n  ");
}
      out.write("\r\n   <table  border=\"0\">\r\n    <tr align=\"left\">\r\n      <td>\r\n        <a href=\"javascript:cancel('");
      out.print(url);
      out.write("')\">\r\n          <img src=\"images/btn-cancel.gif\"  border=\"0\" /></a>\r\n      </td>\r\n      <td>\r\n        &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;\r\n        &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;\r\n        &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;\r\n      </td>\r\n      ");
 // Save and import need write rights and the XLS/XML exports need execute rights. Cancel,
 // clear-filter and apply-filter are always written.
 if (hasWritePermission){ 
      out.write("\r\n      <td>\r\n        <a href=\"javascript:save('");
      out.print(url);
      out.write("')\">\r\n          <img src=\"images/btn-save.gif\"  border=\"0\" />\r\n        </a>\r\n      </td>\r\n      ");
}
      out.write("\r\n\r\n      ");
 if (hasExecutePermission){ 
      out.write("\r\n      <td>\r\n         <a href=\"javascript:exportData('");
      out.print(url);
      out.write("', 'XLS')\" ><img src=\"images/btn-export-xls.gif\"  border=\"0\"/>\r\n         </a>\r\n      </td>\r\n      <td>\r\n         <a href=\"javascript:exportData('");
      out.print(url);
      out.write("', 'XML')\" ><img src=\"images/btn-export-xml.gif\"  border=\"0\"/>\r\n         </a>\r\n      </td>\r\n     ");
}
      out.write("\r\n\r\n     ");
 if (hasWritePermission){ 
      out.write("\r\n      <td>\r\n      <a href=\"importFromZipFile.jsp\" ><img src=\"images/btn-import.gif\" border=\"0\" ></a>\r\n      </td>\r\n      ");
}
      out.write("\r\n\r\n      <td>\r\n        <a href=\"javascript:clearFilters('");
      out.print(url);
      out.write("')\"><img src=\"images/btn-resetfilter.GIF\"  border=\"0\" /></a>\r\n      </td>\r\n\r\n\r\n      <td>\r\n        <a href=\"javascript:applyFilters('");
      out.print(url);
      out.write("','");
      out.print( maxPosition );
      out.write("')\">\r\n        <img src=\"images/btn-applyfilter.GIF\"  border=\"0\" /></a>\r\n      </td>\r\n      <td>\r\n        &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;\r\n      </td>\r\n    </tr>\r\n  </table>\r\n\r\n<table  border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\r\n    <tr>\r\n<!--\r\n*********************************************************************\r\nDISPLAY THE COLUMNS HEADERS\r\n*********************************************************************\r\n-->\r\n      <td class=\"columnHeader\" >\r\n        Status&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;\r\n      </td>\r\n      <td class=\"columnHeader\"\r\n      valign=\"top\" width=\"55\" >Seq #\r\n      </td>\r\n");

      // State for the six special header columns: a checked attribute, a checkbox value ("0"
      // unchecked, "1" checked), the current filter text and a highlight style. They keep these
      // defaults when the filters map is null.
      String inclFchecked = "";
      String navFchecked = "";
      String lastUpdatedByFchecked = "";
      String rowIdFchecked = "";
      String reverseCreatedByNameFchecked = "";
      String reverseLastUpdatedByNameFchecked = "";
      
      String inclFValue = "0";
      String navFValue = "0";
      String lastUpdatedByFValue = "0";
      String rowIdFValue = "0";
      String reverseCreatedByNameFValue = "";
      String reverseLastUpdatedByNameFValue = "";
      
      String inclusiveFilterValue = "";
      String navFilterValue = "";
      String lastUpdatedByFilterValue = "";
      String rowIdFilterValue = "";
      String reverseCreatedByNameFilterValue = "";
      String reverseLastUpdatedByNameFilterValue = "";
      
      String inclusiveBackGroundColor = "";
      String navBackGroundColorValue= "";
      String lastUpdatedByBackGroundColorValue= "";
      String rowIdBackGroundColorValue= "";
      String reverseCreatedByNameBackGroundColorValue= "";
      String reverseLastUpdatedByNameBackGroundColorValue= "";
      
      // Each special key present in the filters marks its checkbox checked with value "1", fills
      // its text box and applies the orange highlight.
      if (filters != null){
          String filterValue = filters.get(elementInclusiveFilterIdentifier);
          if (filterValue != null){
              inclFchecked="checked=\"checked\"";
              inclFValue = "1";
              inclusiveFilterValue = filterValue;
              inclusiveBackGroundColor = "background-color: rgb(255, 211, 168);";
          }
          filterValue = filters.get(elementNavigationFilterIdentifier);
          if (filterValue != null){
              navFchecked="checked=\"checked\"";
              navFValue = "1";
              navFilterValue = filterValue;
              navBackGroundColorValue= "background-color: rgb(255, 211, 168);";
          }
        filterValue = filters.get(elementLastUpdatedByFilterIdentifier);
        if (filterValue != null){
            lastUpdatedByFchecked = "checked=\"checked\"";
            lastUpdatedByFValue = "1";
            lastUpdatedByFilterValue = filterValue;
            lastUpdatedByBackGroundColorValue = "background-color: rgb(255, 211, 168);";
        }
          filterValue = filters.get(elementDataLineIdIdentifier);
          if (filterValue != null){
              rowIdFchecked="checked=\"checked\"";
              rowIdFValue = "1";
              rowIdFilterValue = filterValue;
              rowIdBackGroundColorValue= "background-color: rgb(255, 211, 168);";
          }
          filterValue = filters.get(elementReverseCreatedByNameIdentifier);
          if (filterValue != null){
              reverseCreatedByNameFchecked="checked=\"checked\"";
              reverseCreatedByNameFValue = "1";
              reverseCreatedByNameFilterValue = filterValue;
              reverseCreatedByNameBackGroundColorValue= "background-color: rgb(255, 211, 168);";
          }
          filterValue = filters.get(elementReverseLastUpdatedByNameIdentifier);
          if (filterValue != null){
              reverseLastUpdatedByNameFchecked="checked=\"checked\"";
              reverseLastUpdatedByNameFValue = "1";
              reverseLastUpdatedByNameFilterValue = filterValue;
              reverseLastUpdatedByNameBackGroundColorValue= "background-color: rgb(255, 211, 168);";
          }
      }
	 

      out.write("\r\n    <td\r\n        class=\"historyFilterHeader\"\r\n        valign=\"top\"\r\n      >\r\n    ");
      out.print( DataEntryManager.getHTMLCheckBoxFilterCell(elementInclusiveFilterIdentifier,inclFchecked,inclFValue, "FORM_INCLUSIVE_FILTER_INPUT_COLUMNS-" ));
      out.write("\r\n        <span onmouseover=\"clearTableNow()\">Label</span>\r\n    </td>\r\n");

	// Header cells for the table's own columns. i is the index in the full sorted list, skipped
	// columns included, and is passed as-is to doCompletion. Columns whose title matches a
	// parent-linked field get the columnHeaderFK style. The checkbox state comes from the filter
	// keyed RSCCOLUMN_ plus the slot.
	for (int i=0;i<columnsStructure.size();i++){
		TDataColumnStructure column = columnsStructure.get(i);
		String columnName = column.getTitle();
        int position = column.getSlot();
		Field fldField = fkFields.get(columnName);

		String classF = "historyFilterHeader";
		if (fldField != null){
		  	classF = "columnHeaderFK";
		}
		String checked = ""; 
		String value="0";
		if (filters != null){
			String filterValue = filters.get(elementDataColumnPrefixIdentifier+position);
			if (filterValue != null){
			    checked = "checked=\"checked\"";
			    value= "1";
			}
		}	
                                  			    
        // Columns that are not data-entry columns are skipped here and in every later loop, so all
        // rows of the grid keep the same column set.
        if (!inventory.isDataEntryColumn(column.getTitle())){
            continue;
        }


      out.write("\r\n      <td class=\"");
      out.print( classF );
      out.write("\"\r\n        style=\"font-size: 12px;border-left:1px solid #f7f7e7\"\r\n        valign=\"top\"\r\n        onclick=\"doCompletion(this,'");
      out.print( tableId );
      out.write("',");
      out.print( i  );
      out.write(',');
      out.print( position );
      out.write(",'INFO')\"\r\n        >\r\n        ");
      out.print( DataEntryManager.getHTMLCheckBoxFilterCell(elementDataColumnPrefixIdentifier+position,checked,value, "FORM_INCLUSIVE_FILTER_INPUT_COLUMNS-" ));
      out.write("\r\n        ");
      out.print(columnName);
      out.write("\r\n      </td>\r\n");

		}
      out.write("\r\n      <td class=\"historyFilterHeader\"\r\n      valign=\"top\" >\r\n       ");
      out.print(DataEntryManager.getHTMLCheckBoxFilterCell(elementNavigationFilterIdentifier,navFchecked,navFValue, "FORM_INCLUSIVE_FILTER_INPUT_COLUMNS-"));
      out.write("\r\n        Navigation Mapper\r\n      </td>\r\n      <td valign=\"top\" class=\"historyFilterHeader\" >\r\n       ");
      out.print(DataEntryManager.getHTMLCheckBoxFilterCell(elementDataLineIdIdentifier,rowIdFchecked,rowIdFValue, "FORM_INCLUSIVE_FILTER_INPUT_COLUMNS-"));
      out.write("\r\n         Row id\r\n      </td>\r\n      <td valign=\"top\" class=\"historyFilterHeader\" >\r\n\t   ");
      out.print(DataEntryManager.getHTMLCheckBoxFilterCell(elementLastUpdatedByFilterIdentifier,lastUpdatedByFchecked,lastUpdatedByFValue, "FORM_INCLUSIVE_FILTER_INPUT_COLUMNS-" ));
      out.write("   \r\n\t\tLast Updated By\r\n      </td>\r\n      <td valign=\"top\" class=\"historyFilterHeader\" >\r\n\t\tLast Updated On\r\n      </td>            \r\n      <td valign=\"top\" class=\"historyFilterHeader\" >\r\n       ");
      out.print(DataEntryManager.getHTMLCheckBoxFilterCell(elementReverseCreatedByNameIdentifier,reverseCreatedByNameFchecked,reverseCreatedByNameFValue, "FORM_INCLUSIVE_FILTER_INPUT_COLUMNS-"));
      out.write("\r\n         Reverse Created By\r\n      </td>\r\n      <td valign=\"top\" class=\"historyFilterHeader\" >\r\n         Reverse Creation Date\r\n      </td>\r\n      <td valign=\"top\" class=\"historyFilterHeader\" >\r\n       ");
      out.print(DataEntryManager.getHTMLCheckBoxFilterCell(elementReverseLastUpdatedByNameIdentifier,reverseLastUpdatedByNameFchecked,reverseLastUpdatedByNameFValue, "FORM_INCLUSIVE_FILTER_INPUT_COLUMNS-"));
      out.write("\r\n         Reverse Last Updated By\r\n      </td>\r\n      <td valign=\"top\" class=\"historyFilterHeader\" >\r\n         Reverse Last Update Date\r\n      </td>\r\n    </tr>\r\n\r\n<!--\r\n*********************************************************************\r\nDISPLAY THE FILTERS INPUT FIELDS\r\n*********************************************************************\r\n-->\r\n\r\n    <tr>\r\n      <td >\r\n        &nbsp;\r\n      </td>\r\n      <td class=\"columnHeader\"\r\n        style=\"{text-align:right;}\"\r\n       width=\"50\"\r\n       onmouseover=\"clearTableNow()\"\r\n       >Filters:&nbsp;\r\n      </td>\r\n      <td class=\"historyFilterHeader\">\r\n\r\n        <input\r\n        type=\"text\"\r\n        name=\"");
      out.print( "FORM_INCLUSIVE_FILTER_INPUT_COLUMNS-" + elementInclusiveFilterIdentifier );
      out.write("\"\r\n        id=\"");
      out.print( "FORM_INCLUSIVE_FILTER_INPUT_COLUMNS-" + elementInclusiveFilterIdentifier );
      out.write("\"\r\n        onfocus=\"clickIFCheckBox('");
      out.print( elementInclusiveFilterIdentifier );
      out.write("')\"\r\n        onclick=\"doCompletionIF(this,'");
      out.print( tableId );
      out.write("','");
      out.print( elementInclusiveFilterIdentifier );
      out.write("','FILTER')\"\r\n        onkeyup=\"doCompletionIF(this,'");
      out.print( tableId );
      out.write("','");
      out.print( elementInclusiveFilterIdentifier );
      out.write("','FILTER')\"\r\n        onchange=\"convertLabel(this)\"\r\n        style=\"");
      out.print( inclusiveBackGroundColor );
      out.write("\"\r\n        class=\"textboxFilter\"\r\n        value=\"");
      out.print( escapeHtml(inclusiveFilterValue) );
      out.write("\"\r\n        >\r\n      </td>\r\n\r\n");
 
      // Input width is the title length plus 6, with a floor of 20, and 20 when there is no title.
      // Example: a 19-character title gives 25, and a 4-character title gives 10, raised to 20.
      int COLUMN_LENGTH = 20;
      
      // Filter text boxes, one per data-entry column, in the same order as the header. A column
      // with an active filter shows its text with the orange highlight.
      for (int i=0;i<columnsStructure.size();i++){
        TDataColumnStructure column = columnsStructure.get(i);
        if (!inventory.isDataEntryColumn(column.getTitle())){
            continue;
        }
        int position = column.getSlot();
        
		String value = "";
		String backGroundColor = ""; 
		if (filters != null){
			String filterValue = filters.get(elementDataColumnPrefixIdentifier+position);
			if (filterValue != null){
			    value = filterValue;
			    backGroundColor = "background-color: rgb(255, 211, 168);";
			}
		}
        String columnName = column.getTitle();
	    int columnLength = COLUMN_LENGTH;
	    if (columnName!=null){
	        columnLength = columnName.length() + 6;
	        if (columnLength < COLUMN_LENGTH) columnLength = COLUMN_LENGTH;
	    }
      out.write("\r\n      <td class=\"historyFilterHeader\">\r\n       <input\r\n        type=\"text\"\r\n        name=\"");
      out.print( "FORM_INCLUSIVE_FILTER_INPUT_COLUMNS-"+elementDataColumnPrefixIdentifier+position );
      out.write("\"\r\n        id=\"");
      out.print( "FORM_INCLUSIVE_FILTER_INPUT_COLUMNS-"+elementDataColumnPrefixIdentifier+position );
      out.write("\"\r\n        onfocus=\"clickIFCheckBox('");
      out.print( elementDataColumnPrefixIdentifier+position );
      out.write("')\"\r\n        onclick=\"doCompletion(this,'");
      out.print( tableId );
      out.write("',");
      out.print( i  );
      out.write(',');
      out.print( position );
      out.write(",'FILTER')\"\r\n        onkeyup=\"doCompletion(this,'");
      out.print( tableId );
      out.write("',");
      out.print( i  );
      out.write(',');
      out.print( position );
      out.write(",'FILTER')\"\r\n        style=\"");
      out.print( backGroundColor );
      out.write("\"\r\n        class=\"textboxFilter\"\r\n        value=\"");
      out.print( escapeHtml(value) );
      out.write("\"\r\n        size=\"");
      out.print( columnLength );
      out.write("\"\r\n        onmouseover=\"clearTableNow()\"\r\n       >\r\n      </td>\r\n");
	 
	  	}
	 
      out.write("\r\n      <td class=\"historyFilterHeader\">\r\n           <select\r\n           name=\"");
      out.print( "FORM_INCLUSIVE_FILTER_INPUT_COLUMNS-" + elementNavigationFilterIdentifier);
      out.write("\"\r\n           id=\"");
      out.print( "FORM_INCLUSIVE_FILTER_INPUT_COLUMNS-" + elementNavigationFilterIdentifier);
      out.write("\"\r\n           onfocus=\"clickIFCheckBox('");
      out.print( elementNavigationFilterIdentifier );
      out.write("')\"\r\n            style=\"");
      out.print( navBackGroundColorValue );
      out.write("\" class=\"textboxFilter\"\r\n            >\r\n<option></option>\r\n       ");
 
       //get the list of Navigation Refernces associated with the DataObject
       for (int j=0;j<navigationReferences.size();j++){
         IdAndName navigationReference = navigationReferences.get(j);
         if (navigationReference == null){
             continue;
         }
         String navName = navigationReference.getName();
         if (navName == null){
             continue;
         }
         String navSelected = "";
         if (navName.equalsIgnoreCase(navFilterValue)){
             navSelected = "selected";
         }
         String navInUse = null; 
         if (navsInUse.contains(navName)){
         	navInUse = navName ;
         }
         String styleNav = "";
         if (navInUse != null ){
         	styleNav = "style='background-color: yellow;'";
         }
      out.write("\r\n<option ");
      out.print( navSelected );
      out.write(' ');
      out.print( styleNav );
      out.write(' ');
      out.write('>');
      out.print( navName );
      out.write("</option>\r\n       ");

       }
       
      out.write("\r\n</select>\r\n      </td>\r\n      <td class=\"historyFilterHeader\">\r\n    ");
      out.print( DataEntryManager.getHTMLInputFilterCell(elementDataLineIdIdentifier, rowIdBackGroundColorValue, rowIdFilterValue, "FORM_INCLUSIVE_FILTER_INPUT_COLUMNS-" ));
      out.write("\r\n      </td>\r\n      <td class=\"historyFilterHeader\">\r\n      \t");

	// The last-updated-by filter text is empty when there are no filters or no such key.
	String value = filters == null ? "" : filters.get(elementLastUpdatedByFilterIdentifier);
	if (value==null){
		value="";
	}
      out.write("\r\n\t\t<input type=\"text\" name=\"");
      out.print( "FORM_INCLUSIVE_FILTER_INPUT_COLUMNS-" + elementLastUpdatedByFilterIdentifier );
      out.write("\" \r\n\t\tid=\"");
      out.print( "FORM_INCLUSIVE_FILTER_INPUT_COLUMNS-" + elementLastUpdatedByFilterIdentifier );
      out.write("\" \r\n\t\tonfocus=\"clickIFCheckBox('");
      out.print( elementLastUpdatedByFilterIdentifier );
      out.write("')\" \r\n\t\tstyle=\"");
      out.print( lastUpdatedByBackGroundColorValue );
      out.write("\" class=\"textboxFilter\"\r\n\t\tvalue=\"");
      out.print( escapeHtml(value) );
      out.write("\"/>     \r\n      </td>\r\n      <td class=\"historyFilterHeader\">\r\n      \t<!-- this dummy text field is to force last updated on column to have the same width as others -->\r\n      \t<!-- textboxFilter class is retained here -->\r\n      \t<input type=\"text\" style=\"visibility:hidden;\" class=\"textboxFilter\">\r\n      </td>            \r\n       <td class=\"historyFilterHeader\">\r\n    ");
      out.print( DataEntryManager.getHTMLInputFilterCell(elementReverseCreatedByNameIdentifier, reverseCreatedByNameBackGroundColorValue, reverseCreatedByNameFilterValue, "FORM_INCLUSIVE_FILTER_INPUT_COLUMNS-" ));
      out.write("\r\n      </td>\r\n       <td class=\"historyFilterHeader\">\r\n        <input\r\n        type=\"text\"\r\n        class=\"historyFilterHeader\"\r\n        value=\"\"\r\n        readonly=\"readonly\"\r\n       >\r\n      </td>\r\n       <td class=\"historyFilterHeader\">\r\n    ");
      out.print( DataEntryManager.getHTMLInputFilterCell(elementReverseLastUpdatedByNameIdentifier, reverseLastUpdatedByNameBackGroundColorValue, reverseLastUpdatedByNameFilterValue, "FORM_INCLUSIVE_FILTER_INPUT_COLUMNS-" ));
      out.write("\r\n      </td>\r\n       <td class=\"historyFilterHeader\">\r\n        <input\r\n        type=\"text\"\r\n        class=\"historyFilterHeader\"\r\n        value=\"\"\r\n        readonly=\"readonly\"\r\n       >\r\n      </td>\r\n\r\n    </tr>\r\n\r\n\r\n<!--\r\n*********************************************************************\r\nDISPLAY THE DATA\r\n*********************************************************************\r\n-->\r\n\r\n    ");
// An empty page reports no match when any filter is active, the merged label filter included, and
// otherwise reports an empty table.
if (data.isEmpty()){	
	String displayText="";	
	if (filters != null && !filters.isEmpty()){
	  	displayText = "No match was found for the filters entered!";
	  }
	 else{
	    displayText = "No data in this table!";
	  }
	msg = displayText;
      out.write("\r\n    <tr>\r\n      <td colspan=\"10\">\r\n   <blockquote>\r\n    <blockquote>\r\n   <font color=\"red\"><b>");
      out.print( msg );
      out.write("</b></font>\r\n   </blockquote>\r\n   </blockquote>\r\n    </td>\r\n   </tr>\r\n   ");
}	
      out.write("\r\n    <tr>\r\n        <td>\r\n            &nbsp;\r\n        </td>\r\n     </tr>\r\n");
	    
	// Sequence numbers continue across pages in steps of 20 and are incremented before use, so
	// page 2 starts at 41.
	int sequence = dataCurrentPageIndex * 20 ;
	DateFormat standardDateFormatter = SCUtil.getStandardDateFormatter();
    	for (int i=0;i<data.size();i++){
    	    DataRow row = data.get(i);
    	    // The row id as a string is the key into the dirty-line map and is part of every field
    	    // name in the row.
    	    String dataLineId =""+row.getId(); 
            Integer lastUpdatedBy = row.getLastUpdatedBy(); 
            // The last-update time uses the standard formatter, or is blank when there is none.
            String lastUpdatedOn = row.getLastUpdatedOn() == null ? "" : standardDateFormatter.format(row.getLastUpdatedOn());
    	    String inclusiveFilter = row.getLabel();
    	    if (inclusiveFilter == null) inclusiveFilter ="";
    	    String navigationMapper = row.getNavigationMapper();
    	    String reverseCreationName = row.getReverseCreatedByName(); 
            String reverseCreationDate = DataImporter.getFormattedDate(row.getReverseCreatedByDate()); 
            String reverseLastUpdatedByName = row.getReverseLastUpdatedByName(); 
            String reverseLastUpdateDate = DataImporter.getFormattedDate(row.getReverseLastUpdatedByDate()); 
            if (reverseCreationName == null) reverseCreationName = "";
            if (reverseCreationDate == null) reverseCreationDate = "";
            if (reverseLastUpdatedByName == null) reverseLastUpdatedByName = "";
            if (reverseLastUpdateDate == null) reverseLastUpdateDate = "";
	    sequence++;
	    Map<String, String> positions = null;
            
	    // The pending edits for this row, or null when the row has none.
	    if (previousLines != null){
                positions= previousLines.get(dataLineId);
	    }
		
            if (navigationMapper == null) navigationMapper = "";
            String inclBackGroundColor = "";
            String navBackGroundColor = "";
            // A pending label or navigation edit replaces the stored value only if it differs, and
            // marks the cell green.
            if (positions != null){
                String updatedValue = positions.get(new Integer(maxPosition+2).toString());
                if (updatedValue != null && !updatedValue.equals(inclusiveFilter)){
                inclusiveFilter = updatedValue; 
                inclBackGroundColor = "background-color:rgb(214,243,234);";
                }
                updatedValue = positions.get(new Integer(maxPosition+3).toString());
                if (updatedValue != null && !updatedValue.equals(navigationMapper)){
                navigationMapper = updatedValue;
                navBackGroundColor = "background-color:rgb(214,243,234);";
                }
            }

            // Looks up write rights by the row's label, using the placeholder key when the label
            // is empty.
            String tmpFilter = inclusiveFilter;
            if (tmpFilter.equalsIgnoreCase("")){
                tmpFilter ="BLANK_INCLUSIVE_FILTER";
            }
            UserFilterPermissions ufp = permissions.get(tmpFilter);
            boolean hasWritePermissionFilter = true;
            if (ufp != null) {
            	hasWritePermissionFilter = ufp.hasWritePermission();
            }
  			String dataInputReadOnlyStr = "";
  			String dataInputReadOnlyDisabled = "";
            String dataInputReadOnly = "";
            // A label without write rights makes the row's inputs READONLY, disables its checkbox
            // and navigation list, shows RO, and turns the label red, overriding a green edit
            // highlight.
            if (!hasWritePermissionFilter){
                dataInputReadOnly = "READONLY";
                dataInputReadOnlyStr = "RO";
  				dataInputReadOnlyDisabled = "disabled";
  				inclBackGroundColor ="background-color: rgb(255,168,168);";
            }

			String checkValue = "0";
			String TDbackGroundColor = "background-color:#ffffff;";
			String datalineIdToRemoveChecked ="";

      // The remove checkbox starts at value "0", and changeBackGroundColor from the loaded scripts
      // handles its click.
      out.write("\r\n    <tr\r\n      valign=\"top\" >\r\n      <td width=\"55\"\r\n          id=\"TDtoRemoveLines-");
      out.print( dataLineId );
      out.write("\"\r\n          style=\"");
      out.print( TDbackGroundColor );
      out.write("\"\r\n      >\r\n        <input type=\"checkbox\" name=\"toRemoveLines-");
      out.print( dataLineId );
      out.write("\" value=\"");
      out.print( checkValue );
      out.write("\"\r\n          onclick=\"changeBackGroundColor(this,");
      out.print( dataLineId );
      out.write(")\"\r\n          ");
      out.print( datalineIdToRemoveChecked );
      out.write(' ');
      out.print( dataInputReadOnlyDisabled );
      out.write(" \r\n          ");
 if (!hasWritePermission){  
      out.write("disabled");
  } 
      out.write("\r\n        >\r\n        ");
 
        // The P/C link sets this row as the parent. It carries the page index text exactly as
        // received, so null becomes the text "null", along with maxPosition and any label; the
        // whole URL is then escaped. Example: row 57, page "2", maxPosition 12 append
        // &command=setPC&rowId=57&dataCurrentPageIndex=2&maxPosition=12 to the base URL.
        if (hasParentRowFiltering == null){
                    
            String pcURL = url+ "&command=setPC&rowId="+ dataLineId +"&dataCurrentPageIndex="+dataCurrentPageIndexStr
            +"&maxPosition=" +maxPosition;
            if (!inclusiveFilter.equalsIgnoreCase("")){
                pcURL += "&inclusiveFilter="+inclusiveFilter;
            }
      out.write("\r\n            <a href=\"");
      out.print( escapeHtml(pcURL) );
      out.write("\">P/C</a>\r\n        ");
}	
      out.write("\r\n        <b><font color='red'>");
      out.print( dataInputReadOnlyStr );
      out.write("</font></b>\r\n      </td>\r\n\r\n      <td width=\"50\"  >\r\n      <input READONLY=\"readonly\"\r\n      class=\"textboxFilter\"\r\n        type=\"text\" SIZE=\"5\"\r\n        onmouseover=\"clearTableNow()\"\r\n      value=\"");
      out.print( sequence );
      out.write("\" \r\n      ");
 if (!hasWritePermission){  
      out.write("readonly");
  } 
      out.write(">\r\n\r\n      </td>\r\n\r\n      <td>\r\n        <input\r\n       style=\"");
      out.print( inclBackGroundColor );
      out.write("\"\r\n       class=\"textboxFilter\"\r\n       onclick=\"storeData(this)\"\r\n       onmouseover=\"clearTableNow()\"\r\n       onBlur=\"detectDataChange(this,");
      out.print( dataLineId );
      out.write(',');
      out.print( maxPosition +2);
      out.write(")\"\r\n       onchange=\"convertLabel(this)\"\r\n       type=\"text\"\r\n       name=\"datalineId");
      out.print( dataLineId );
      out.write('-');
      out.print( maxPosition+2  );
      out.write("\"\r\n       value=\"");
      out.print( escapeHtml(inclusiveFilter) );
      out.write("\"\r\n       onfocus=\"storeData(this)\"\r\n       ");
      out.print( dataInputReadOnly  );
      out.write(" \r\n       ");
 if (!hasWritePermission){  
      out.write("readonly");
  } 
      out.write("\r\n       >\r\n      </td>\r\n\r\n");
      
      		// One input per data-entry column. The field definition supplies the maximum size,
      		// whether the field is mandatory and, for non-FLD inventories only, whether its HTML
      		// template is CHECKBOX.
      		for (int j=0;j<columnsStructure.size();j++){
           		TDataColumnStructure column = columnsStructure.get(j);
                        if (!inventory.isDataEntryColumn(column.getTitle())){
                            continue;
                        }
             		    int position = column.getSlot();
			            String columnValue = row.getValue(position);
        	            if (null == columnValue ){
                            	columnValue = "";
                    	    }
			            String columnName = column.getTitle();
			
			             //get the max size of the column and whether it is mandatory
                    	int maxLength= -1;
                    	boolean isCheckBoxType = false;
                        boolean isMandatory = false;
                    	if (inventory!=null){
                    	   	Field field = inventory.getField(columnName);
                            if (field!=null){
                                maxLength = field.getMaxSize();
                                if (!inventory.isFLDInventory()){
                                    String htmlTemplate = field.getHtmlFormFieldData().getHtmlTemplate();
                                    if (htmlTemplate.equalsIgnoreCase("CHECKBOX")){
                                        isCheckBoxType = true;
                                    }
                                }
                            	isMandatory = field.getMandatory();
                        	}
	                    }
		                // The length is taken from the stored value before quoting and newline
		                // replacement, so the size check sees the real stored length.
		                int valueLength = columnValue.length();
             		    // Double quotes become &quot; to keep the value attribute intact, and line
             		    // breaks become single spaces for the one-line input. \r\n is replaced
             		    // first so that it yields one space, not two.
             		    columnValue = columnValue.replaceAll("\"","&quot;");
		                columnValue = columnValue.replaceAll("\r\n"," ");
		                columnValue = columnValue.replaceAll("\r"," ");
		                columnValue = columnValue.replaceAll("\n"," ");
		                String backGroundColor="background-color: rgb(247, 247, 231);";
             		    // A pending edit that differs from the quoted stored value replaces it,
             		    // escaped, and turns the cell green.
             		    if (positions != null){
			            String updatedValue = positions.get(new Integer(position).toString());
			                if (updatedValue != null && !updatedValue.equals(columnValue)){
			                    columnValue= escapeHtml(updatedValue);
		                            backGroundColor="background-color:rgb(214,243,234);";
			                }
		               }
			        String toolTipMsg ="";
			        // At most one error is flagged, checked in this order: too long, mandatory but
			        // empty, invalid checkbox value. The length check is off when maxLength is -1,
			        // meaning no field was found. Example: a 14-character value with a maximum of
			        // 10 reports 14 against 10. The mandatory and checkbox checks see the value
			        // after any pending edit has replaced it.
			        if (valueLength > maxLength  && maxLength != -1){
				          backGroundColor="background-color:red;";
				          String errMsg ="The value contains: "+valueLength+" characters "+ ". It exceeds the maximum size: "+maxLength+"";
				          toolTipMsg = "onmouseover=\"Tip('"+ SCUtil.convertAllWhitespaceToNormalSpaces(errMsg) +"')\" "
				          + "onmouseout=\"UnTip()\" ";
                    	}
                    	else if (isMandatory && columnValue.equalsIgnoreCase("")){
				          backGroundColor="background-color:red;";
				          String errMsg ="This column is mandatory. Please input a value.";
				          toolTipMsg = "onmouseover=\"Tip('"+ SCUtil.convertAllWhitespaceToNormalSpaces(errMsg) +"')\" "
                          + "onmouseout=\"UnTip()\" ";
                    	}
                    	else if (isCheckBoxType && !columnValue.equalsIgnoreCase("") && !columnValue.equalsIgnoreCase("yes") && !columnValue.equalsIgnoreCase("no")){
                    	    backGroundColor="background-color:red;";
                            String errMsg ="This column is for a checkbox. The permitted values are Yes, No or let it empty for unchecked. ";
                            toolTipMsg = "onmouseover=\"Tip('"+ SCUtil.convertAllWhitespaceToNormalSpaces(errMsg) +"')\" "
                            + "onmouseout=\"UnTip()\" ";
                    	}

		        int columnLength = COLUMN_LENGTH;
		    	if (columnName!=null){
		        	columnLength = columnName.length() + 6;
		        	if (columnLength < COLUMN_LENGTH) columnLength = COLUMN_LENGTH;
		    	}
      out.write("\r\n      <td>\r\n       <input\r\n        style=\"");
      out.print( backGroundColor );
      out.write("\"\r\n        class=\"textboxFilter\"\r\n        onclick=\"storeData(this)\"\r\n        onBlur=\"detectDataChange(this,");
      out.print( dataLineId );
      out.write(',');
      out.print( position);
      out.write(");doOnBlur()\"\r\n        type=\"text\"\r\n        name=\"datalineId");
      out.print( dataLineId );
      out.write('-');
      out.print( position );
      out.write("\"\r\n        value=\"");
      out.print( columnValue );
      out.write("\"\r\n        onfocus=\"storeData(this);doCompletion(this,'");
      out.print( tableId );
      out.write("',");
      out.print( dataLineId );
      out.write(',');
      out.print( position );
      out.write(",'UPDATE')\"\r\n        ");
      out.print( dataInputReadOnly  );
      out.write("\r\n        size=\"");
      out.print( columnLength );
      out.write("\"\r\n        ");
      out.print( toolTipMsg );
      out.write("\r\n        MAXLENGTH=\"4000\" \r\n        ");
 if (!hasWritePermission){  
      out.write("readonly");
  } 
      out.write("\r\n       >\r\n      </td>\r\n");

 				}
 				
			
      // Per-row navigation list. Option values are the trimmed names, and an option is selected
      // when it matches the row's mapper after trimming, ignoring case. Row-level read-only and
      // page-level write rights both disable it.
      out.write("\r\n      <td>\r\n      <select name=\"datalineId");
      out.print( dataLineId );
      out.write('-');
      out.print( maxPosition +3 );
      out.write("\"\r\n            ");
      out.print( dataInputReadOnlyDisabled );
      out.write("\r\n       onchange=\"detectDataChange(this,");
      out.print( dataLineId );
      out.write(',');
      out.print( maxPosition +3);
      out.write(")\"\r\n            style=\"");
      out.print( navBackGroundColor );
      out.write("\" class=\"textboxFilter\" \r\n            ");
 if (!hasWritePermission){  
      out.write("disabled");
  } 
      out.write("\r\n            >\r\n<option></option>\r\n       ");

       //get the list of Navigation Refernces associated with the DataObject
       for (int j=0;j<navigationReferences.size();j++){
         IdAndName navigationReference = navigationReferences.get(j);
         String navName = navigationReference.getName().trim();
         String navSelected = "";
         if (navName.equalsIgnoreCase(navigationMapper.trim())){
             navSelected = "selected";
         }
      out.write("\r\n<option ");
      out.print( navSelected );
      out.write(" value=\"");
      out.print( navName );
      out.write("\" ");
      out.write('>');
      out.print( navName );
      out.write("</option>\r\n       ");

       }
       
      out.write("\r\n       </select>\r\n      </td>\r\n      <td valign=\"top\" align=\"right\" class=\"textboxFilter\">\r\n       <font size=\"2\" >");
      out.print( dataLineId );
      out.write("</font>\r\n      </td>\r\n      <td valign=\"top\">\r\n      \t");

      	// The user lookup runs once per row; a missing updater id leaves the name blank.
      	User lastUpdatedByUser = lastUpdatedBy == null ? null : userDao.getUser(lastUpdatedBy.intValue());
      	String userFullNameForDisplay = lastUpdatedByUser == null ? "" : lastUpdatedByUser.getFullName();
      out.write("\r\n       <input\r\n       \treadonly=\"readonly\"\r\n        class=\"textboxFilter\"\r\n        type=\"text\"\r\n        size=\"20\"\r\n        value=\"");
      out.print( userFullNameForDisplay );
      out.write("\"/>      \r\n      </td>\r\n      <td valign=\"top\" class=\"textboxFilter\" style=\"font-family:Arial;\">\r\n       ");
      out.print( lastUpdatedOn );
      out.write("\r\n      </td>      \r\n      <td valign=\"top\" align=\"right\" class=\"textboxFilter\">\r\n       <font size=\"2\" >");
      out.print( reverseCreationName );
      out.write("</font>\r\n      </td>\r\n      <td valign=\"top\" align=\"right\" class=\"textboxFilter\">\r\n       <font size=\"2\" >");
      out.print( reverseCreationDate );
      out.write("</font>\r\n      </td>\r\n      <td valign=\"top\" align=\"right\" class=\"textboxFilter\">\r\n       <font size=\"2\" >");
      out.print( reverseLastUpdatedByName );
      out.write("</font>\r\n      </td>\r\n      <td valign=\"top\" align=\"right\" class=\"textboxFilter\">\r\n       <font size=\"2\" >");
      out.print( reverseLastUpdateDate );
      out.write("</font>\r\n      </td>\r\n    </tr>\r\n");

  	
    }

      out.write("\r\n\r\n<!--\r\n*********************************************************************\r\nDISPLAY THE ADD NEW DATA LINES\r\n*********************************************************************\r\n-->\r\n\r\n");

	// While a parent/child message is set, the new rows' label is prefilled from the current label
	// filter.
	String inclusiveFilterNewLineValue = "";
	if (pcMsg != null){
		inclusiveFilterNewLineValue = inclusiveFilterValue;
	}

      out.write('\r');
      out.write('\n');
if (hasWritePermission){
      out.write("\r\n<tr>\r\n  <td class=\"columnHeader\" colspan=\"3\" height=\"7\">Add new records:</td>\r\n</tr>\r\n");

// Five blank rows named newDatalineId<row>-<slot>, written only with write rights. Values entered
// earlier are restored from the new-line map keyed by the row index, and non-empty ones are marked
// green.
final int ADD_NEW_DATA_LINES_COUNT =5;
for (int i =0; i<ADD_NEW_DATA_LINES_COUNT; i++){ 

      out.write("\r\n\r\n<tr>\r\n\r\n  <td  >\r\n            &nbsp;\r\n  </td>\r\n\r\n  <td width=\"50\" >&nbsp;</td>\r\n\r\n        <td>\r\n       <input class=\"textboxFilter\"\r\n       onclick=\"storeData(this)\"\r\n       onBlur=\"detectNewDataChange(this,");
      out.print( i );
      out.write(',');
      out.print( maxPosition+2);
      out.write(")\"\r\n       onchange=\"convertLabel(this)\"\r\n        type=\"text\" name=\"newDatalineId");
      out.print( i );
      out.write('-');
      out.print( maxPosition+2 );
      out.write("\"\r\n        value=\"");
      out.print( escapeHtml(inclusiveFilterNewLineValue) );
      out.write("\"\r\n               onfocus=\"storeData(this)\"\r\n  >\r\n  </td>\r\n");

    Map<String,String> positions = null; 
	if (previousNewLines != null){
  		positions= previousNewLines.get(new Integer(i).toString());
	}
  	for (int j=0;j<columnsStructure.size();j++){
   		TDataColumnStructure column = columnsStructure.get(j);
        if (!inventory.isDataEntryColumn(column.getTitle())){
            continue;
        }
        int position = column.getSlot();    		
    	String backGroundColor = ""; 
    	String newValue = "";
    	if (positions != null){
    	    newValue= positions.get(new Integer(position).toString());
    	    if (newValue != null && !newValue.equalsIgnoreCase("")){
    	        backGroundColor = "background-color:rgb(214,243,234);";
    	    }
    	}
		// With a parent/child message set, a column's filter value overrides any restored entry,
		// so new rows start with the parent's values. The colour still reflects the restored
		// entry.
		if (pcMsg!= null && filters != null){
			String filterValue = filters.get(elementDataColumnPrefixIdentifier+position);
			if (filterValue != null){
			    newValue = filterValue;			    
			}
		}
        String columnName = column.getTitle();
	    int columnLength = COLUMN_LENGTH;
	    if (columnName!=null){
	        columnLength = columnName.length() + 6;
	        if (columnLength < COLUMN_LENGTH) columnLength = COLUMN_LENGTH;
	    }
    		

      out.write("\r\n      <td >\r\n       <input style=\"");
      out.print( backGroundColor );
      out.write("\" class=\"textboxFilter\"\r\n       onclick=\"storeData(this)\"\r\n       size=\"");
      out.print( columnLength);
      out.write("\"\r\n       onBlur=\"detectNewDataChange(this,");
      out.print( i );
      out.write(',');
      out.print( position );
      out.write(");doOnBlur()\"\r\n        type=\"text\" name=\"newDatalineId");
      out.print( i  );
      out.write('-');
      out.print( position );
      out.write("\" value=\"");
      out.print(escapeHtml(newValue));
      out.write("\"\r\n       onfocus=\"storeData(this);doCompletion(this,'");
      out.print( tableId );
      out.write("',");
      out.print(i);
      out.write(',');
      out.print( position );
      out.write(",'ADD_NEW')\"\r\n       >\r\n      </td>\r\n");
 	}  
      out.write("\r\n\r\n      <td>\r\n      <select name=\"newDatalineId");
      out.print( i );
      out.write('-');
      out.print( maxPosition+3);
      out.write("\"\r\n            onclick=\"storeData(this)\"\r\n             onfocus=\"storeData(this)\"\r\n       onBlur=\"detectNewDataChange(this,");
      out.print( i );
      out.write(',');
      out.print( maxPosition+3);
      out.write(")\"\r\n            class=\"textboxFilter\"\r\n      >\r\n              <option  >\r\n                    N/A\r\n              </option>\r\n       ");
 	
      	// New-row navigation lists start with N/A and preselect the table's default navigation,
      	// matched without regard to case.
      	String tempSelected = "";
      	for (int j=0;j<navigationReferences.size();j++){
	      	IdAndName navigationReference = navigationReferences.get(j);
	      	String navName = navigationReference.getName();
	    	tempSelected = "";
	      	if (defaultNavName != null && navName.equalsIgnoreCase(defaultNavName)){
	      		tempSelected = "selected";
	      	}
       
      out.write("\r\n           <option  ");
      out.print( tempSelected );
      out.write(" >\r\n                ");
      out.print( navName );
      out.write("\r\n           </option>\r\n       ");

  		}
       
      out.write("\r\n       </select>\r\n      </td>\r\n</tr>\r\n");

}
}     



      out.write("\r\n\r\n<!--\r\n*********************************************************************\r\nDISPLAY THE MASS UPDATE INPUT FIELDS\r\n*********************************************************************\r\n-->\r\n<tr>\r\n      <td  >\r\n        &nbsp;\r\n      </td>\r\n</tr>\r\n");
// Mass-update section, written only with write rights. Checkboxes are named checkBoxMassUpdate-
// plus the key, and inputs FORM_MASS_UPDATE_INPUT_COLUMNS- plus the key, which is what
// changeMUBackGroundColor looks up. The label and navigation checkboxes start with value "" and
// the column checkboxes with "0".
if (hasWritePermission){
    
      out.write("\r\n <tr>\r\n      <td  >\r\n        &nbsp;\r\n      </td>\r\n      <td class=\"columnHeader\"\r\n        style=\"{text-align:right}\" class=\"textboxFilter\"\r\n       width=\"50\" >\r\n      </td>\r\n\r\n     <td class=\"historyFilterHeader\"\r\n      valign=\"top\" >\r\n      <input type=\"checkbox\" id=\"checkBoxMassUpdate-");
      out.print( elementInclusiveFilterIdentifier );
      out.write("\" value=\"\"\r\n      name=\"checkBoxMassUpdate-");
      out.print( elementInclusiveFilterIdentifier );
      out.write("\"\r\n          onclick=\"changeMUBackGroundColor(this,'");
      out.print( elementInclusiveFilterIdentifier );
      out.write("')\"  >\r\n        Label\r\n      </td>\r\n");

	for (int i=0;i<columnsStructure.size();i++){
		TDataColumnStructure column = columnsStructure.get(i);
        int position = column.getSlot();
		String columnName = column.getTitle();
		if (!inventory.isDataEntryColumn(column.getTitle())){
            continue;
        }
      out.write("\r\n     <td class=\"historyFilterHeader\"\r\n        valign=\"top\" >\r\n         <input type=\"checkbox\" id=\"checkBoxMassUpdate-");
      out.print( elementDataColumnPrefixIdentifier + position );
      out.write("\"\r\n          value=\"0\"\r\n         name=\"checkBoxMassUpdate-");
      out.print( elementDataColumnPrefixIdentifier + position );
      out.write("\"\r\n          onclick=\"changeMUBackGroundColor(this,'");
      out.print( elementDataColumnPrefixIdentifier + position );
      out.write("')\"\r\n        >\r\n        ");
      out.print(columnName);
      out.write("\r\n      </td>\r\n");

	}	
      out.write("\r\n      <td class=\"historyFilterHeader\"\r\n      valign=\"top\" >\r\n      <input type=\"checkbox\" id=\"checkBoxMassUpdate-");
      out.print( elementNavigationFilterIdentifier );
      out.write("\" value=\"\"\r\n          name=\"checkBoxMassUpdate-");
      out.print( elementNavigationFilterIdentifier );
      out.write("\"\r\n          onclick=\"changeMUBackGroundColor(this,'");
      out.print( elementNavigationFilterIdentifier );
      out.write("')\"  >Navigation Mapper\r\n      </td>\r\n    </tr>\r\n\r\n    <tr>\r\n      <td  >\r\n        &nbsp;\r\n      </td>\r\n      <td class=\"columnHeader\"\r\n        style=\"{text-align:left;}\"\r\n       width=\"50\" >Mass Update:\r\n      </td>\r\n\r\n        <td class=\"historyFilterHeader\">\r\n       <input class=\"textboxFilter\"\r\n        type=\"text\"  value=\"\"\r\n        id=\"");
      out.print( "FORM_MASS_UPDATE_INPUT_COLUMNS-" + elementInclusiveFilterIdentifier );
      out.write("\"\r\n        name=\"");
      out.print( "FORM_MASS_UPDATE_INPUT_COLUMNS-" + elementInclusiveFilterIdentifier );
      out.write("\"\r\n        onclick=\"storeData(this)\"\r\n        onBlur=\"detectMassUpdateChange(this,'");
      out.print( elementInclusiveFilterIdentifier );
      out.write("')\"\r\n        onchange=\"convertLabel(this)\"\r\n       >\r\n      </td>\r\n");

	// i stays the index in the full sorted list and is passed to doCompletion as in the filter
	// row.
	for (int i=0;i<columnsStructure.size();i++){
		TDataColumnStructure column = columnsStructure.get(i);

         if (!inventory.isDataEntryColumn(column.getTitle())){
            continue;
        }

		int position = column.getSlot();
		String columnName = column.getTitle();
	    int columnLength = COLUMN_LENGTH;
	    if (columnName!=null){
	        columnLength = columnName.length() + 6;
	        if (columnLength < COLUMN_LENGTH) columnLength = COLUMN_LENGTH;
	    }
      out.write("\r\n      <td class=\"historyFilterHeader\">\r\n       <input class=\"textboxFilter\"\r\n        type=\"text\" value=\"\" size=\"");
      out.print( columnLength );
      out.write("\"\r\n        id=\"");
      out.print( "FORM_MASS_UPDATE_INPUT_COLUMNS-" + elementDataColumnPrefixIdentifier+position );
      out.write("\"\r\n        name=\"");
      out.print( "FORM_MASS_UPDATE_INPUT_COLUMNS-" + elementDataColumnPrefixIdentifier+position );
      out.write("\"\r\n        onclick=\"storeData(this)\"\r\n        onBlur=\"detectMassUpdateChange(this,'");
      out.print( elementDataColumnPrefixIdentifier+position );
      out.write("');doOnBlur()\"\r\n        onfocus=\"doCompletion(this,'");
      out.print( tableId );
      out.write("',");
      out.print( i );
      out.write(',');
      out.print( position );
      out.write(",'MASS_UPDATE')\"\r\n       >\r\n      </td>\r\n");

	}	

      out.write("\r\n      <td class=\"historyFilterHeader\">\r\n        <select\r\n        id=\"");
      out.print( "FORM_MASS_UPDATE_INPUT_COLUMNS-" + elementNavigationFilterIdentifier);
      out.write("\"\r\n        name=\"");
      out.print( "FORM_MASS_UPDATE_INPUT_COLUMNS-" + elementNavigationFilterIdentifier);
      out.write("\"\r\n        onclick=\"storeData(this)\"\r\n        onchange=\"detectMassUpdateChange(this,'");
      out.print( elementNavigationFilterIdentifier );
      out.write("')\"\r\n            class=\"textboxFilter\"\r\n        >\r\n              <option >\r\n                    N/A\r\n              </option>\r\n       ");
 	
      	// Options carry the navigation name as their value, and the default navigation is
      	// preselected as in the new-record rows.
      	String tempSelected = "";
      	for (int j=0;j<navigationReferences.size();j++){
	      	IdAndName navigationReference = navigationReferences.get(j);
	     	String navName = navigationReference.getName();
	    	tempSelected = "";
	      	if (defaultNavName != null && navName.equalsIgnoreCase(defaultNavName)){
	      		tempSelected = "selected";
	      	}
       
      out.write("\r\n           <option value=\"");
      out.print( navName );
      out.write('"');
      out.write(' ');
      out.write(' ');
      out.print( tempSelected  );
      out.write(" >\r\n                ");
      out.print( navName );
      out.write("\r\n           </option>\r\n       ");

  		}
       
      out.write("\r\n       </select>\r\n      </td>\r\n    </tr>\r\n");
 
}	

      out.write("\r\n</table>\r\n<br>\r\n\r\n  ");
// Update-all needs write rights, and table deletion needs librarian rights.
if (hasWritePermission) {
      out.write("\r\n<a href=\"javascript:updateAll('");
      out.print(url);
      out.write("')\"><img src=\"images/btn-updateall.png\" border=\"0\"/></a>\r\n  ");
}
      out.write("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;\r\n  \r\n  ");
if (hasLibrarianPermission) {
  // The table name is URL-encoded as UTF-8 before it goes into the delete command's query string.
  String temp = java.net.URLEncoder.encode(tableName, "UTF-8");
      out.write("\r\n<a href=\"javascript:deleteTable('Knowledge?command=deleteTable&TableID=");
      out.print(tableId);
      out.write("&tableName=");
      out.print(temp);
      out.write("')\" >\r\n<img src=\"images/btn-deletetable.gif\" border=\"0\"/></a>\r\n  ");
}
      // The extract link is written for every user.
      out.write("\r\n<a href=\"Knowledge?command=extractTable&TableID=");
      out.print(tableId);
      out.write("\" >\r\n<img src=\"images/btn-extract.gif\" border=\"0\"/></a>\r\n  ");
if (hasWritePermission){ 
      out.write("\r\n    <a href=\"javascript:remove('");
      out.print(url);
      out.write("')\">\r\n      <img src=\"images/btn-remove.gif\" width=\"99\" height=\"21\" border=\"0\" />\r\n    </a><a href=\"javascript:removeAll('");
      out.print(url);
      out.write("')\">\r\n      <img src=\"images/btn-removeall.gif\" width=\"92\" height=\"22\" border=\"0\"/>\r\n  </td>\r\n  ");
}
      out.write("\r\n<br>\r\n\r\n<a name=\"help\">\r\nHelp for this page:\r\n</a>\r\nThe keyword % needs to be used in the Filters columns to return multiple match. example: Resp%\r\n </form>\r\n");
  
}
  catch(Throwable tt) {
      tt.printStackTrace();
      String msg ="Error: "+ SCUtil.getAllThrowableMessages(tt);      

      out.write("\r\n   <blockquote>\r\n    <blockquote>\r\n   <font color=\"red\"><b>");
      out.print( escapeHtml(msg) );
      out.write("</b></font>\r\n   </blockquote>\r\n   </blockquote>\r\n");
  	} 

      // The absolutely positioned popup holds the completion table that the doCompletion handlers
      // fill.
      out.write("\r\n\r\n<div style=\"position: absolute; top:170;left:140\" id=\"menuPopup\">\r\n  <table id=\"completeTable\" width=\"160\" border=\"0\" cellpadding=\"0\"\r\n  cellspacing=\"0\" onmousedown=\"clearTableInterval();\"></table>\r\n</div>\r\n\r\n</body>\r\n</html>");
    } catch (java.lang.Throwable t) {
      // SkipPageException is left alone. Any other error discards the buffered output that has not
      // yet been flushed and is handed to the page context, which forwards it to the configured
      // error page.
      if (!(t instanceof javax.servlet.jsp.SkipPageException)){
        out = _jspx_out;
        if (out != null && out.getBufferSize() != 0)
          out.clearBuffer();
        if (_jspx_page_context != null) _jspx_page_context.handlePageException(t);
      }
    } finally {
      // Runs on every path, including the early return after the login redirect, so the page
      // context is always released.
      if (_jspxFactory != null) _jspxFactory.releasePageContext(_jspx_page_context);
    }
  }
}
