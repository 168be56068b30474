<%@ page contentType="text/html;charset=UTF-8" errorPage="generic_error.jsp" %>
<%@ page import="org.apache.commons.lang.StringEscapeUtils" %>
<%@ page import="com.pritetec.configurator.domain.Navigation" %>
<%@ page import="com.pritetec.configurator.service.NavigationService" %>
<%@ page import="com.pritetec.configurator.utility.SCUtil" %>
<%@ page import="com.pritetec.configurator.utility.SpringUtil" %>
<%@ page import="com.zenrilin.configurator.navigation0004.EngineType" %>
<%@ page import="com.zenrilin.configurator.navigation0004.MapperUseType" %>
<%@ page import="com.zenrilin.configurator.navigation0004.NavigationType" %>
<%@ include file="checkuser.jsp" %>
<%@ include file="uniloadheader.jsp" %>
<%
	// Navigation editor. NavigationCreate (/createNavigation) keeps the editor state in the
	// session (mode new|edit, decided, navigationName, navigationId, selectedIndex 0=FLD 1=HTML,
	// formTitle, status) and forwards here. The steps travel as the navigation XML ("payload",
	// command=save); the header has its own save; steps can also come from an Excel upload.
	String mode = SCUtil.getStringProperty(mySession, "mode", true);
	String decided = SCUtil.getStringProperty(mySession, "decided", true);
	String navigationName = SCUtil.getStringProperty(mySession, "navigationName", true);
	String selectedIndex = SCUtil.getStringProperty(mySession, "selectedIndex", true);
	String formTitle = SCUtil.getStringProperty(mySession, "formTitle", true);
	String status = SCUtil.getStringProperty(mySession, "status", true);
	mySession.setAttribute("status", "");
	boolean isUndecided = mode.equalsIgnoreCase("new") && !decided.equalsIgnoreCase("true");

	Navigation nav = null;
	if (!isUndecided && navigationName.length() > 0) {
		NavigationService navigationService = SpringUtil.getBean(NavigationService.class);
		if (navigationService.navigationNameExists(navigationName)) {
			nav = navigationService.getNavigationByName(navigationName);
		}
	}
	boolean isStored = nav != null;
	if (!isUndecided && nav == null) {
		// A navigation not saved yet: an empty one of the chosen type, saved through the XML.
		nav = new Navigation();
		nav.setNavigationName(navigationName);
		nav.setDescription("");
		nav.setModules("");
		nav.setType("1".equals(selectedIndex) ? NavigationType.HTMLFORM : NavigationType.NEWFLDFORM);
		nav.setEngineType(EngineType.XUL);
		nav.setMapperUseType(MapperUseType.UNDEFINED);
		nav.setValidateParentChildRelationshipsForMappedData(false);
		nav.resetSvnBlockInXml();
	}
	boolean isFld = nav == null ? !"1".equals(selectedIndex) : NavigationType.NEWFLDFORM.equals(nav.getType());
	String navNameHtml = StringEscapeUtils.escapeHtml(navigationName);
	String navNameUrl = java.net.URLEncoder.encode(navigationName, "UTF-8");
%>
<html>
<head>
<META HTTP-EQUIV="Content-Type" CONTENT="text/html; charset=UTF-8">
<title>Navigation editor</title>
<link href="css/inv-nav.css" rel="stylesheet" type="text/css" />
<script language="JavaScript">
function confirmDelete() {
    return confirm('Do you really want to delete this navigation?');
}
</script>
</head>
<body>
<br>
<a href="mainmenu.jsp">Go back to the Main menu</a>&nbsp;&nbsp;<a href="navigationsList.jsp">Navigations list</a>
<br/><br/>
<table width="100%" border="0" cellspacing="0" cellpadding="0">
  <tr><td class="blueTitle13">Navigation <%= navNameHtml %> <% if (formTitle.length() > 0) { %>(form <%= StringEscapeUtils.escapeHtml(formTitle) %>)<% } %></td></tr>
  <tr><td height="1" class="greenyTableLine"></td></tr>
</table>
<% if (status.length() > 0) { %>
<div id="status" class="c008833Bold10"><%= status %></div>
<% } %>
<br>
<% if (isUndecided) { %>
<form action="createNavigation" method="post">
  <input type="hidden" name="mode" value="new">
  <input type="hidden" name="decided" value="true">
  <table border="0" cellpadding="3" cellspacing="0">
    <tr><td class="tableHeader1">Navigation name</td><td><input type="text" name="navigationName" size="50"></td></tr>
    <tr><td class="tableHeader1">Navigation type</td><td>
      <select name="navigationType">
        <option value="0">FLD Navigation</option>
        <option value="1">HTML Navigation</option>
      </select></td></tr>
    <tr><td></td><td><input type="submit" value="Continue"></td></tr>
  </table>
</form>
<% } else { %>
<table border="0" cellpadding="3" cellspacing="0">
  <tr><td class="tableHeader1">Type</td><td id="navigationType"><%= isFld ? "FLD Navigation" : "HTML Navigation" %></td></tr>
  <tr><td class="tableHeader1">Mode</td><td><%= isStored ? "edit" : "new (not saved yet)" %></td></tr>
</table>
<% if (isStored) { %>
<br>
<form name="headerForm" action="createNavigation" method="post">
  <input type="hidden" name="command" value="<%= isFld ? "saveOnlyHeaderForFld" : "saveOnlyHeaderForHtml" %>">
  <input type="hidden" name="navId" value="<%= nav.getId() %>">
  <table border="0" cellpadding="3" cellspacing="0">
    <tr><td colspan="2" class="blueTitle13">Header</td></tr>
    <tr><td class="tableHeader1">Description</td><td><input type="text" name="description" size="80" value="<%= StringEscapeUtils.escapeHtml(nav.getDescription()) %>"></td></tr>
    <tr><td class="tableHeader1">Modules</td><td><input type="text" name="modules" size="80" value="<%= StringEscapeUtils.escapeHtml(nav.getModules()) %>"></td></tr>
    <tr><td class="tableHeader1">Mapper type</td><td>
<%
	String mapperType = nav.getMapperUseType() == null ? "UNDEFINED" : nav.getMapperUseType().toString();
	String[] mapperTypes = new String[] {"UNDEFINED", "DEFINE", "UPDATE"};
%>
      <select name="mapperType">
<%	for (int i = 0; i < mapperTypes.length; i++) { %>
        <option value="<%= mapperTypes[i] %>" <%= mapperTypes[i].equals(mapperType) ? "selected" : "" %>><%= mapperTypes[i] %></option>
<%	} %>
      </select></td></tr>
    <tr><td class="tableHeader1">Validate parent/child relationships for mapped data</td><td>
      <select name="validateParentChildRelationshipsForMappedData">
        <option value="true" <%= nav.getValidateParentChildRelationshipsForMappedData() ? "selected" : "" %>>Yes</option>
        <option value="false" <%= nav.getValidateParentChildRelationshipsForMappedData() ? "" : "selected" %>>No</option>
      </select></td></tr>
<% if (!isFld) {
	String engineType = nav.getEngineType() == null ? "" : nav.getEngineType().toString();
	String[] engineTypes = new String[] {"XUL", "FORMS_PLAYBACK"};
%>
    <tr><td class="tableHeader1">Engine type</td><td>
      <select name="engineType">
<%	for (int i = 0; i < engineTypes.length; i++) { %>
        <option value="<%= engineTypes[i] %>" <%= engineTypes[i].equals(engineType) ? "selected" : "" %>><%= engineTypes[i] %></option>
<%	} %>
      </select></td></tr>
<% } %>
    <tr><td></td><td><input type="submit" value="Save header"></td></tr>
  </table>
</form>
<% } %>
<br>
<form name="saveForm" action="createNavigation" method="post">
  <input type="hidden" name="command" value="save">
  <table border="0" cellpadding="3" cellspacing="0">
    <tr><td class="blueTitle13">Navigation (XML: header and steps)</td></tr>
    <tr><td><textarea name="payload" id="payload" cols="120" rows="25"><%= StringEscapeUtils.escapeHtml(nav.getXML()) %></textarea></td></tr>
    <tr><td><input type="submit" value="Save"></td></tr>
  </table>
</form>
<% if (isStored) { %>
<br>
<form name="uploadForm" action="createNavigation" method="post" enctype="multipart/form-data">
  <table border="0" cellpadding="3" cellspacing="0">
    <tr><td class="blueTitle13">Replace the steps from an Excel file</td></tr>
    <tr><td><input type="file" name="myFile" size="60"> <input type="submit" value="Upload"></td></tr>
  </table>
</form>
<br>
<a href="createNavigation?command=<%= isFld ? "exportFldNavigation" : "exportHtmlNavigation" %>&navigationName=<%= navNameUrl %>">Export to Excel</a>&nbsp;&nbsp;
<a href="ExtractServlet?command=exportNav&navId=<%= nav.getId() %>">Export XML</a>&nbsp;&nbsp;
<a href="ExtractServlet?command=exportNav&navId=<%= nav.getId() %>&isLastFormat=true">Export XML (previous format)</a>&nbsp;&nbsp;
<a href="createNavigation?command=deleteNavigation&navigationName=<%= navNameUrl %>" onclick="return confirmDelete();">Delete</a>
<br><br>
<form name="cloneForm" action="createNavigation" method="post">
  <input type="hidden" name="command" value="cloneNavigation">
  <input type="hidden" name="originalNavigationName" value="<%= navNameHtml %>">
  Clone as: <input type="text" name="targetNavigationName" size="50"> <input type="submit" value="Clone">
</form>
<% } %>
<% } %>
</body>
</html>
