<%@ page contentType="text/html;charset=UTF-8" errorPage="generic_error.jsp" %>
<%@ page import="org.apache.commons.lang.StringEscapeUtils" %>
<%@ page import="com.pritetec.configurator.domain.FLDBlock" %>
<%@ page import="com.pritetec.configurator.domain.HTMLInventory" %>
<%@ page import="com.pritetec.configurator.domain.Inventory" %>
<%@ page import="com.pritetec.configurator.inventory0006.InventoryType" %>
<%@ page import="com.pritetec.configurator.service.InventoryService" %>
<%@ page import="com.pritetec.configurator.utility.SCUtil" %>
<%@ page import="com.pritetec.configurator.utility.SpringUtil" %>
<%@ include file="checkuser.jsp" %>
<%@ include file="uniloadheader.jsp" %>
<%!
	private static String h(Object o) {
		return o == null ? "" : StringEscapeUtils.escapeHtml(String.valueOf(o));
	}
%>
<%
	// Inventory editor. InventoryCreate (/createInventory) keeps the editor state in the session
	// (mode new|edit, decided, tableName, tableId, selectedIndex 0=FLD 1=HTML, formTitle,
	// functionId, status) and forwards here. The columns travel as the inventory XML ("payload",
	// command=save); the header has its own save; columns can also come from an Excel upload.
	String mode = SCUtil.getStringProperty(mySession, "mode", true);
	String decided = SCUtil.getStringProperty(mySession, "decided", true);
	String tableName = SCUtil.getStringProperty(mySession, "tableName", true);
	String selectedIndex = SCUtil.getStringProperty(mySession, "selectedIndex", true);
	String formTitle = SCUtil.getStringProperty(mySession, "formTitle", true);
	String functionId = SCUtil.getStringProperty(mySession, "functionId", true);
	String status = SCUtil.getStringProperty(mySession, "status", true);
	mySession.setAttribute("status", "");
	boolean isUndecided = mode.equalsIgnoreCase("new") && !decided.equalsIgnoreCase("true");

	Inventory inv = null;
	if (!isUndecided && tableName.length() > 0) {
		InventoryService inventoryService = SpringUtil.getBean(InventoryService.class);
		if (inventoryService.inventoryNameExists(tableName)) {
			inv = inventoryService.getInventoryByName(tableName);
		}
	}
	boolean isStored = inv != null;
	if (!isUndecided && inv == null) {
		// An inventory not saved yet: an empty one of the chosen type, saved through the XML.
		if ("1".equals(selectedIndex)) {
			inv = new HTMLInventory();
			inv.setType(InventoryType.HTMLFORM);
		} else {
			FLDBlock block = new FLDBlock();
			block.setType(InventoryType.NEWFLDFORM);
			block.setTitle(formTitle);
			block.setMenuPath("");
			block.setFormName("");
			block.setFunctionName("");
			block.setBlockName("");
			inv = block;
		}
		inv.setName(tableName);
		inv.setDescription("");
		inv.setFunctionIds(functionId);
		inv.setParentName("");
		inv.setSequence(0);
		inv.resetSvnBlockInXml();
	}
	boolean isFld = inv == null ? !"1".equals(selectedIndex) : inv.isFLDInventory();
	if (isStored) {
		// InventoryCreate picks the upload's FLD/HTML branch from it
		mySession.setAttribute("selectedIndex", isFld ? "0" : "1");
	}
	String tableNameUrl = java.net.URLEncoder.encode(tableName, "UTF-8");
%>
<html>
<head>
<META HTTP-EQUIV="Content-Type" CONTENT="text/html; charset=UTF-8">
<title>Inventory editor</title>
<link href="css/inv-nav.css" rel="stylesheet" type="text/css" />
<script language="JavaScript">
function confirmDelete() {
    return confirm('Do you really want to delete this inventory?');
}
</script>
</head>
<body>
<br>
<a href="mainmenu.jsp">Go back to the Main menu</a>&nbsp;&nbsp;<a href="inventoriesList.jsp">Inventories list</a>
<br/><br/>
<table width="100%" border="0" cellspacing="0" cellpadding="0">
  <tr><td class="blueTitle13">Inventory <%= h(tableName) %> <% if (formTitle.length() > 0) { %>(form <%= h(formTitle) %>)<% } %></td></tr>
  <tr><td height="1" class="greenyTableLine"></td></tr>
</table>
<% if (status.length() > 0) { %>
<div id="status" class="c008833Bold10"><%= status %></div>
<% } %>
<br>
<% if (isUndecided) { %>
<form action="createInventory" method="post">
  <input type="hidden" name="mode" value="new">
  <input type="hidden" name="decided" value="true">
  <table border="0" cellpadding="3" cellspacing="0">
    <tr><td class="tableHeader1">Inventory (table) name</td><td><input type="text" name="tableName" size="50"></td></tr>
    <tr><td class="tableHeader1">Inventory type</td><td>
      <select name="inventoryType">
        <option value="0">FLD Inventory</option>
        <option value="1">HTML Inventory</option>
      </select></td></tr>
    <tr><td></td><td><input type="submit" value="Continue"></td></tr>
  </table>
</form>
<% } else { %>
<table border="0" cellpadding="3" cellspacing="0">
  <tr><td class="tableHeader1">Type</td><td id="inventoryType"><%= isFld ? "FLD Inventory" : "HTML Inventory" %></td></tr>
  <tr><td class="tableHeader1">Mode</td><td><%= isStored ? "edit" : "new (not saved yet)" %></td></tr>
</table>
<% if (isStored) { %>
<br>
<form name="headerForm" action="createInventory" method="post">
  <input type="hidden" name="command" value="<%= isFld ? "saveOnlyHeaderForFld" : "saveOnlyHeaderForHtml" %>">
  <input type="hidden" name="invId" value="<%= inv.getId() %>">
  <table border="0" cellpadding="3" cellspacing="0">
    <tr><td colspan="2" class="blueTitle13">Header</td></tr>
    <tr><td class="tableHeader1">Description</td><td><input type="text" name="rscTableDescription" size="80" value="<%= h(inv.getDescription()) %>"></td></tr>
    <tr><td class="tableHeader1">Parent table</td><td><input type="text" name="parentTable" size="50" value="<%= h(inv.getParentName()) %>"></td></tr>
    <tr><td class="tableHeader1">Function ids</td><td><input type="text" name="functionId" size="50" value="<%= h(inv.getFunctionIds()) %>"></td></tr>
    <tr><td class="tableHeader1">Table sequence</td><td><input type="text" name="tableSequence" size="10" value="<%= inv.getSequence() %>"></td></tr>
<% if (isFld) {
	FLDBlock block = (FLDBlock) inv;
%>
    <tr><td class="tableHeader1">Form title</td><td><input type="text" name="formTitle" size="50" value="<%= h(block.getTitle()) %>"></td></tr>
    <tr><td class="tableHeader1">Form name</td><td><input type="text" name="formName" size="50" value="<%= h(block.getFormName()) %>"></td></tr>
    <tr><td class="tableHeader1">Function name</td><td><input type="text" name="functionName" size="50" value="<%= h(block.getFunctionName()) %>"></td></tr>
    <tr><td class="tableHeader1">Block name</td><td><input type="text" name="blockName" size="50" value="<%= h(block.getBlockName()) %>"></td></tr>
    <tr><td class="tableHeader1">Oracle menu path</td><td><input type="text" name="oracleMenuPath" size="80" value="<%= h(block.getMenuPath()) %>"></td></tr>
<% } %>
    <tr><td class="tableHeader1">Define navigation mapper</td><td><input type="text" name="defineNavigationMapper" size="50" value="<%= h(inv.getDefineNavigationMapperName()) %>"></td></tr>
    <tr><td class="tableHeader1">Update navigation mapper</td><td><input type="text" name="updateNavigationMapper" size="50" value="<%= h(inv.getUpdateNavigationMapperName()) %>"></td></tr>
    <tr><td></td><td><input type="submit" value="Save header"></td></tr>
  </table>
</form>
<% } %>
<br>
<form name="saveForm" action="createInventory" method="post">
  <input type="hidden" name="command" value="save">
  <table border="0" cellpadding="3" cellspacing="0">
    <tr><td class="blueTitle13">Inventory (XML: header and columns)</td></tr>
    <tr><td><textarea name="payload" id="payload" cols="120" rows="25"><%= h(inv.getXML()) %></textarea></td></tr>
    <tr><td><input type="submit" value="Save"></td></tr>
  </table>
</form>
<% if (isStored) { %>
<br>
<form name="uploadForm" action="createInventory" method="post" enctype="multipart/form-data">
  <table border="0" cellpadding="3" cellspacing="0">
    <tr><td class="blueTitle13">Replace the columns from an Excel file</td></tr>
    <tr><td><input type="file" name="myFile" size="60"> <input type="submit" value="Upload"></td></tr>
  </table>
</form>
<br>
<a href="createInventory?command=<%= isFld ? "exportFldInventory" : "exportHtmlInventory" %>&tableName=<%= tableNameUrl %>">Export to Excel</a>&nbsp;&nbsp;
<a href="Knowledge?command=extractTable&TableID=<%= inv.getId() %>">Export XML</a>&nbsp;&nbsp;
<a href="Knowledge?command=extractTable&TableID=<%= inv.getId() %>&isLastFormat=true">Export XML (previous format)</a>&nbsp;&nbsp;
<a href="newdataentry.jsp?TableID=<%= inv.getId() %>">Data</a>&nbsp;&nbsp;
<a href="createInventory?command=deleteInventory&tableName=<%= tableNameUrl %>" onclick="return confirmDelete();">Delete</a>
<br><br>
<form name="cloneForm" action="createInventory" method="post">
  <input type="hidden" name="command" value="cloneInventory">
  <input type="hidden" name="originalTableName" value="<%= h(tableName) %>">
  Clone as: <input type="text" name="targetTableName" size="50"> <input type="submit" value="Clone">
</form>
<% } %>
<% } %>
</body>
</html>
