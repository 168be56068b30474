<%@ page contentType="text/html;charset=UTF-8" errorPage="generic_error.jsp" %>
<%@ page import="org.apache.commons.lang.StringEscapeUtils" %>
<%@ page import="com.pritetec.configurator.utility.SCUtil" %>
<%@ include file="checkuser.jsp" %>
<%@ include file="uniloadheader.jsp" %>
<%
	// Result page of a failed inventory import (ExtractServlet command=IMPORT_INVENTORY redirects here
	// with the error under "error-parsing"; files imported before the error are counted under
	// "success-parsing").
	Throwable exception = SCUtil.getThrowableObjectFromHttpSession(mySession, "error-parsing");
	if (exception != null) {
		mySession.removeAttribute("error-parsing");
	}
	String successMessage = SCUtil.getStringProperty(mySession, "success-parsing", false);
	if (successMessage != null) {
		mySession.removeAttribute("success-parsing");
	}
%>
<html>
<head>
<META HTTP-EQUIV="Content-Type" CONTENT="text/html; charset=UTF-8">
<link href="css/inv-nav.css" rel="stylesheet" type="text/css">
<title>Import/Replace Inventory</title>
</head>
<body>
<br>
<a href="mainmenu.jsp">Go back to the Main menu</a>&nbsp;&nbsp;<a href="inventoriesList.jsp">Inventories</a>&nbsp;&nbsp;<a href="importOrReplace.jsp?pageTitleFragment=Import/Replace%20Inventory&extractServletUploadCommand=IMPORT_INVENTORY">Import another file</a>
<br><br>
<table width="100%" border="0" cellspacing="0" cellpadding="0">
  <tr><td class="blueTitle13">Import/Replace Inventory</td></tr>
  <tr><td height="1" class="greenyTableLine"></td></tr>
</table>
<br>
<% if (successMessage != null) { %>
<div class="c008833Bold10" id="success-parsing"><%= StringEscapeUtils.escapeHtml(successMessage) %></div><hr/>
<% } %>
<% if (exception != null) { %>
<font color="red"><b>Unable to complete the import because of the following error(s):</b></font><br/>
<div id="error-parsing"><pre><%= StringEscapeUtils.escapeHtml(SCUtil.getAllThrowableMessages(exception, "\n")) %></pre></div>
<% } else if (successMessage == null) { %>
No import result to show.
<% } %>
</body>
</html>
