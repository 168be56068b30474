<%@ page contentType="text/html;charset=UTF-8" errorPage="generic_error.jsp" %>
<%@ page import="java.util.List" %>
<%@ page import="org.apache.commons.lang.StringEscapeUtils" %>
<%@ page import="com.pritetec.configurator.domain.IdAndName" %>
<%@ page import="com.pritetec.configurator.service.InventoryService" %>
<%@ page import="com.pritetec.configurator.service.NavigationService" %>
<%@ page import="com.pritetec.configurator.utility.SCUtil" %>
<%@ page import="com.pritetec.configurator.utility.SpringUtil" %>
<%@ include file="checkuser.jsp" %>
<%@ include file="uniloadheader.jsp" %>
<%
	// Table icon of the repository tree (treeView.jsp): the table (tableId), a link to its data
	// and the navigations that use it, one of which can be made the table's default navigation
	// (Knowledge command=saveDefaultNav, radio group1; errors under "error-save-default-nav").
	String tableId = request.getParameter("tableId");
	int tableIdInt = Integer.parseInt(tableId.trim());
	IdAndName table = SpringUtil.getBean(InventoryService.class).getInventoryReferenceByID(tableIdInt);
	List<IdAndName> navigations = SpringUtil.getBean(NavigationService.class).getNavigationReferencesByInventoryID(tableIdInt);
	String defaultNavigation = SpringUtil.getBean(InventoryService.class).getDefaultNavigationForTable(tableId);
	boolean hasWritePermission = CurrentProjectContextHolder.getUser().hasWritePermission(CurrentProjectContextHolder.getProjectId().intValue());
	Throwable exception = SCUtil.getThrowableObjectFromHttpSession(mySession, "error-save-default-nav");
	if (exception != null) {
		mySession.removeAttribute("error-save-default-nav");
	}
%>
<html>
<head>
<META HTTP-EQUIV="Content-Type" CONTENT="text/html; charset=UTF-8">
<title>Table <%= StringEscapeUtils.escapeHtml(table == null ? tableId : table.getName()) %></title>
</head>
<body>
<br>
<a href="mainmenu.jsp">Go back to the Main menu</a>
<br><br>
<% if (exception != null) { %>
<blockquote><font color="red"><b>Unable to complete the request because of the following error:<br/>
<span id="error-save-default-nav"><%= StringEscapeUtils.escapeHtml(exception.getMessage()) %></span></b></font></blockquote>
<% } %>
<table width="100%" border="0" cellspacing="0" cellpadding="0">
  <tr><td class="blueTitle13">Table <span id="tableName"><%= StringEscapeUtils.escapeHtml(table == null ? tableId : table.getName()) %></span></td></tr>
  <tr><td height="1" class="greenyTableLine"></td></tr>
</table>
<blockquote>
<a href="newdataentry.jsp?TableID=<%= tableIdInt %>">View / edit the data</a>
<br><br>
<form name="form1" method="post" action="Knowledge">
  <input type="hidden" name="command" value="saveDefaultNav">
  <input type="hidden" name="tableId" value="<%= tableIdInt %>">
  <table style="border-collapse:collapse" cellpadding="2" cellspacing="0" border="0">
    <tr><td class="tableHeader1">Default</td><td class="tableHeader1">Navigations using this table</td></tr>
<%	for (int i = 0; i < navigations.size(); i++) {
		IdAndName nav = navigations.get(i);
		boolean isDefault = nav.getName().equals(defaultNavigation) || String.valueOf(nav.getId()).equals(defaultNavigation);
%>
    <tr>
      <td class="cellEven" style="border:1px solid #cccc99"><input type="radio" name="group1" value="<%= StringEscapeUtils.escapeHtml(nav.getName()) %>" <%= isDefault ? "checked" : "" %>></td>
      <td class="cellEven" style="border:1px solid #cccc99"><%= StringEscapeUtils.escapeHtml(nav.getName()) %></td>
    </tr>
<%	} %>
  </table>
<% if (navigations.isEmpty()) { %>No navigation uses this table.<% } else if (hasWritePermission) { %>
  <br><input type="submit" value="Save the default navigation">
<% } %>
</form>
</blockquote>
</body>
</html>
