<%@ page contentType="text/html;charset=UTF-8" errorPage="generic_error.jsp" %>
<%@ page import="java.util.ArrayList" %>
<%@ page import="java.util.Arrays" %>
<%@ page import="java.util.Collections" %>
<%@ page import="java.util.Date" %>
<%@ page import="java.util.List" %>
<%@ page import="org.apache.commons.lang.StringEscapeUtils" %>
<%@ page import="com.pritetec.configurator.dao.AuditDataDao" %>
<%@ page import="com.pritetec.configurator.dao.util.AuditReportGeneratorCallback" %>
<%@ page import="com.pritetec.configurator.domain.AuditDataRow" %>
<%@ page import="com.pritetec.configurator.domain.DataColumn" %>
<%@ page import="com.pritetec.configurator.domain.IdAndName" %>
<%@ page import="com.pritetec.configurator.service.DataService" %>
<%@ page import="com.pritetec.configurator.service.InventoryService" %>
<%@ page import="com.pritetec.configurator.utility.SCUtil" %>
<%@ page import="com.pritetec.configurator.utility.SpringUtil" %>
<%@ include file="checkuser.jsp" %>
<%@ include file="uniloadheader.jsp" %>
<%
	// Read-only history of a table's data (Knowledge command=paginate with isHistory redirects here
	// with TableID and dataCurrentPageIndex): each version of its rows (of the label chosen, or of
	// all), read as the audit report reads them, with its operation, SCN and time, 50 a page; paging
	// goes back through Knowledge.
	int pageSize = 50;
	int tableId = Integer.parseInt(request.getParameter("TableID").trim());
	String pageParam = request.getParameter("dataCurrentPageIndex");
	int pageIndex = (pageParam == null || pageParam.trim().length() == 0) ? 0 : Integer.parseInt(pageParam.trim());
	IdAndName table = SpringUtil.getBean(InventoryService.class).getInventoryReferenceByID(tableId);
	List<DataColumn> columns = SpringUtil.getBean(InventoryService.class).getDataColumns(tableId, true);
	String label = SCUtil.getStringProperty(mySession, "globalIncFilter", true);
	List<String> labels = label.length() > 0 ? Collections.singletonList(label) : SpringUtil.getBean(DataService.class).getDistinctFilters(true);
	final List<AuditDataRow> rows = new ArrayList<AuditDataRow>();
	if (table != null && !labels.isEmpty()) {
		SpringUtil.getBean(AuditDataDao.class).writeAuditData(new AuditReportGeneratorCallback() {
			private AuditDataRow row;
			public void startNewInventory(IdAndName inventory) {}
			public void setCurrentRowAndIncrementCount(AuditDataRow currentRow) { row = currentRow; }
			public void resetCurrentRowAndDontIncrementCount(AuditDataRow currentRow) { row = currentRow; }
			public void setCurrentChangeDate(Date currentChangeDate) {}
			public void printCurrentRow() { rows.add(row); }
			public void printBifurcatedRowsIfPresent() {}
			public void closeOutputFile() {}
		}, Collections.singletonList(table), labels, null, null);
	}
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
Page <%= pageCount == 0 ? 0 : pageIndex + 1 %> of <%= pageCount %> (<%= rows.size() %> row versions)
<% if (pageIndex > 0) { %>&nbsp;<a href="<%= pageUrl + (pageIndex - 1) %>">Previous</a><% } %>
<% if (pageIndex + 1 < pageCount) { %>&nbsp;<a href="<%= pageUrl + (pageIndex + 1) %>">Next</a><% } %>
<br><br>
<table style="border-collapse:collapse" cellpadding="2" cellspacing="0" border="0">
  <tr>
    <td class="tableHeader1">Label</td>
    <td class="tableHeader1">Operation</td>
    <td class="tableHeader1">SCN</td>
    <td class="tableHeader1">Changed on</td>
<%	for (int c = 0; c < columns.size(); c++) { %>
    <td class="tableHeader1"><%= StringEscapeUtils.escapeHtml(columns.get(c).getName()) %></td>
<%	} %>
    <td class="tableHeader1">Last updated by (user id)</td>
  </tr>
<%
	for (int i = pageIndex * pageSize; i < rows.size() && i < (pageIndex + 1) * pageSize; i++) {
		AuditDataRow row = rows.get(i);
		List<String> names = Arrays.asList(row.getDataEntryDataColumnsNamesInUseAsOfRowScn());
%>
  <tr>
    <td class="cellEven" style="border:1px solid #cccc99"><%= StringEscapeUtils.escapeHtml(row.getLabel()) %>&nbsp;</td>
    <td class="cellEven" style="border:1px solid #cccc99"><%= row.getChangeType() %></td>
    <td class="cellEven" style="border:1px solid #cccc99"><%= row.getScn() %></td>
    <td class="cellEven" style="border:1px solid #cccc99"><%= SCUtil.getStandardDateFormatter().format(row.getChangeDate()) %></td>
<%		for (int c = 0; c < columns.size(); c++) {
			int n = names.indexOf(columns.get(c).getName());
			String v = n < 0 ? null : row.getValue(n); %>
    <td class="cellEven" style="border:1px solid #cccc99"><%= v == null ? "&nbsp;" : StringEscapeUtils.escapeHtml(v) %></td>
<%		} %>
    <td class="cellEven" style="border:1px solid #cccc99"><%= row.getLastUpdatedBy() == null ? "&nbsp;" : String.valueOf(row.getLastUpdatedBy()) %></td>
  </tr>
<%	} %>
</table>
</body>
</html>
