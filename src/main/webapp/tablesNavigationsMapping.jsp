<%@ page contentType="text/html;charset=UTF-8" errorPage="generic_error.jsp" %>
<%@ page import="java.util.List" %>
<%@ page import="org.apache.commons.lang.StringEscapeUtils" %>
<%@ page import="com.pritetec.configurator.service.InventoryService" %>
<%@ page import="com.pritetec.configurator.utility.SpringUtil" %>
<%@ include file="checkuser.jsp" %>
<%@ include file="uniloadheader.jsp" %>
<%
	// Linked from scenario.jsp (navigations management): every navigation with the tables
	// (inventories) it uses, ordered by navigation.
	List<String[]> mapping = SpringUtil.getBean(InventoryService.class).getTablesNavigationsMapping();
%>
<html>
<head>
<META HTTP-EQUIV="Content-Type" CONTENT="text/html; charset=UTF-8">
<title>Tables / Navigations Mapping</title>
</head>
<body>
<br>
<a href="mainmenu.jsp">Go back to the Main menu</a>&nbsp;&nbsp;<a href="scenario.jsp">Navigations</a>
<br><br>
<table width="100%" border="0" cellspacing="0" cellpadding="0">
  <tr><td class="blueTitle13">Tables / Navigations Mapping</td></tr>
  <tr><td height="1" class="greenyTableLine"></td></tr>
</table>
<br>
<table style="border-collapse:collapse" cellpadding="2" cellspacing="0" border="0">
  <tr><td class="tableHeader1">Navigation</td><td class="tableHeader1">Table</td></tr>
<%	for (int i = 0; i < mapping.size(); i++) {
		String[] rec = mapping.get(i); %>
  <tr><td class="cellEven" style="border:1px solid #cccc99"><%= StringEscapeUtils.escapeHtml(rec[0]) %></td>
      <td class="cellEven" style="border:1px solid #cccc99"><%= StringEscapeUtils.escapeHtml(rec[1]) %></td></tr>
<%	} %>
</table>
<% if (mapping.isEmpty()) { %>No navigation uses a table.<% } %>
</body>
</html>
