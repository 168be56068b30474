<%@ page contentType="text/html;charset=UTF-8" errorPage="generic_error.jsp" %>
<%@ page import="java.util.List" %>
<%@ page import="org.apache.commons.lang.StringEscapeUtils" %>
<%@ page import="com.pritetec.configurator.domain.DataColumn" %>
<%@ page import="com.pritetec.configurator.domain.DataRow" %>
<%@ page import="com.pritetec.configurator.domain.IdAndName" %>
<%@ page import="com.pritetec.configurator.service.DataService" %>
<%@ page import="com.pritetec.configurator.service.InventoryService" %>
<%@ page import="com.pritetec.configurator.utility.SCUtil" %>
<%@ page import="com.pritetec.configurator.utility.SpringUtil" %>
<%@ include file="checkuser.jsp" %>
<%@ include file="uniloadheader.jsp" %>
<%
	// Read-only history view of a table's data (Knowledge command=paginate with isHistory
	// redirects here with TableID and dataCurrentPageIndex): each row with its label and when
	// and by whom it was last updated, 50 rows a page; paging goes back through Knowledge.
	int pageSize = 50;
	int tableId = Integer.parseInt(request.getParameter("TableID").trim());
	String pageParam = request.getParameter("dataCurrentPageIndex");
	int pageIndex = (pageParam == null || pageParam.trim().length() == 0) ? 0 : Integer.parseInt(pageParam.trim());
	IdAndName table = SpringUtil.getBean(InventoryService.class).getInventoryReferenceByID(tableId);
	List<DataColumn> columns = SpringUtil.getBean(InventoryService.class).getDataColumns(tableId, true);
	String label = SCUtil.getStringProperty(mySession, "globalIncFilter", true);
	List<DataRow> rows = SpringUtil.getBean(DataService.class).getData(tableId, label);
	int pageCount = (rows.size() + pageSize - 1) / pageSize;
	if (pageIndex >= pageCount) {
		pageIndex = Math.max(0, pageCount - 1);
	}
	String pageUrl = "Knowledge?command=paginate&isHistory=true&TableID=" + tableId + "&dataCurrentPageIndex=";
%>
<html>
<head>
<META HTTP-EQUIV="Content-Type" CONTENT="text/html; charset=UTF-8">
<title>History of <%= StringEscapeUtils.escapeHtml(table == null ? String.valueOf(tableId) : table.getName()) %></title>
</head>
<body>
<br>
<a href="mainmenu.jsp">Go back to the Main menu</a>&nbsp;&nbsp;<a href="newdataentry.jsp?TableID=<%= tableId %>">Back to the data</a>
<br><br>
<table width="100%" border="0" cellspacing="0" cellpadding="0">
  <tr><td class="blueTitle13">History of the table <%= StringEscapeUtils.escapeHtml(table == null ? String.valueOf(tableId) : table.getName()) %><%= label.length() > 0 ? " (label " + StringEscapeUtils.escapeHtml(label) + ")" : "" %></td></tr>
  <tr><td height="1" class="greenyTableLine"></td></tr>
</table>
<br>
Page <%= pageCount == 0 ? 0 : pageIndex + 1 %> of <%= pageCount %> (<%= rows.size() %> rows)
<% if (pageIndex > 0) { %>&nbsp;<a href="<%= pageUrl + (pageIndex - 1) %>">Previous</a><% } %>
<% if (pageIndex + 1 < pageCount) { %>&nbsp;<a href="<%= pageUrl + (pageIndex + 1) %>">Next</a><% } %>
<br><br>
<table style="border-collapse:collapse" cellpadding="2" cellspacing="0" border="0">
  <tr>
    <td class="tableHeader1">Label</td>
<%	for (int c = 0; c < columns.size(); c++) { %>
    <td class="tableHeader1"><%= StringEscapeUtils.escapeHtml(columns.get(c).getName()) %></td>
<%	} %>
    <td class="tableHeader1">Last updated on</td>
    <td class="tableHeader1">Last updated by (user id)</td>
  </tr>
<%
	for (int i = pageIndex * pageSize; i < rows.size() && i < (pageIndex + 1) * pageSize; i++) {
		DataRow row = rows.get(i);
		String[] values = row.getValues();
%>
  <tr>
    <td class="cellEven" style="border:1px solid #cccc99"><%= StringEscapeUtils.escapeHtml(row.getLabel()) %>&nbsp;</td>
<%		for (int c = 0; c < columns.size(); c++) {
			String v = (values != null && c < values.length) ? values[c] : null; %>
    <td class="cellEven" style="border:1px solid #cccc99"><%= v == null ? "&nbsp;" : StringEscapeUtils.escapeHtml(v) %></td>
<%		} %>
    <td class="cellEven" style="border:1px solid #cccc99"><%= row.getLastUpdatedOn() == null ? "&nbsp;" : String.valueOf(row.getLastUpdatedOn()) %></td>
    <td class="cellEven" style="border:1px solid #cccc99"><%= row.getLastUpdatedBy() == null ? "&nbsp;" : String.valueOf(row.getLastUpdatedBy()) %></td>
  </tr>
<%	} %>
</table>
</body>
</html>
