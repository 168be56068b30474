<%@ page contentType="text/html;charset=UTF-8" errorPage="generic_error.jsp" %>
<%@ page import="org.apache.commons.lang.StringEscapeUtils" %>
<%@ page import="com.pritetec.configurator.utility.SCUtil" %>
<%@ include file="checkuser.jsp" %>
<%@ include file="uniloadheader.jsp" %>
<%
	// Script import (links on scriptlist.jsp): SCRIPT_TYPE=SCR (old scripts) or API; the file
	// goes to TreeNodeEditorServlet command=IMPORT_SCRIPT (type in the query string, the body is
	// multipart). Errors come back here under "error-import-script".
	String scriptType = request.getParameter("SCRIPT_TYPE");
	if (scriptType == null || !(scriptType.equals("API") || scriptType.equals("SCR"))) {
		scriptType = "SCR";
	}
	Throwable exception = SCUtil.getThrowableObjectFromHttpSession(mySession, "error-import-script");
	if (exception != null) {
		mySession.removeAttribute("error-import-script");
	}
%>
<html>
<head>
<META HTTP-EQUIV="Content-Type" CONTENT="text/html; charset=UTF-8">
<link href="css/inv-nav.css" rel="stylesheet" type="text/css">
<title>Import <%= scriptType.equals("API") ? "API Scripts" : "Scripts" %></title>
</head>
<body>
<br>
<a href="mainmenu.jsp">Go back to the Main menu</a>&nbsp;&nbsp;<a href="scriptlist.jsp">Script management</a>
<br><br>
<% if (exception != null) { %>
   <font color="red"><b>Unable to complete the action because of the following error: </b></font><br/>
   <textarea id="error-import-script" readonly="readonly" COLS="80" ROWS="10"><%= StringEscapeUtils.escapeHtml(SCUtil.getAllThrowableMessages(exception)) %></textarea>
<% } %>
<table width="100%" border="0" cellspacing="0" cellpadding="0">
  <tr><td class="blueTitle13">Import <%= scriptType.equals("API") ? "API scripts" : "scripts" %> (XML or zip file)</td></tr>
  <tr><td height="1" class="greenyTableLine"></td></tr>
</table>
<form name="form2" method="POST" action="TreeNodeEditorServlet?command=IMPORT_SCRIPT&SCRIPT_TYPE=<%= scriptType %>" enctype="multipart/form-data">
<blockquote>
  <input type="file" name="myFile" size="60"><br><br>
  <input type="submit" value="Import">
</blockquote>
</form>
</body>
</html>
