<%@ page contentType="text/html;charset=UTF-8" isErrorPage="true" %>
<%@ page import="com.pritetec.configurator.utility.SCUtil" %>
<%
	// A failure of Authenticate itself (the licence check throws an Error) goes back to the login
	// page, which shows the message.
	Object failedUri = request.getAttribute("javax.servlet.error.request_uri");
	if (failedUri != null && String.valueOf(failedUri).endsWith("/Authenticate")) {
%><jsp:forward page="login.jsp"/><%
	}
	Throwable pageError = exception;
	if (pageError == null) {
		pageError = (Throwable) request.getAttribute("javax.servlet.error.exception");
	}
	String messages = "";
	if (pageError != null) {
		try {
			messages = SCUtil.getAllThrowableMessages(pageError);
		} catch (Throwable t) {
			messages = String.valueOf(pageError.getMessage());
		}
	}
%>
<HTML>
<HEAD>
<META HTTP-EQUIV="Content-Type" CONTENT="text/html; charset=UTF-8">
<link href="css/uniload.css" rel="stylesheet" type="text/css">
<title>Configurator - Error</title>
</HEAD>
<BODY>
<br>
<a href="mainmenu.jsp">Go back to the Main menu</a>
<br><br>
<blockquote>
<font color="red"><b>Unable to complete the request because of the following error(s):<br/>
<pre id="errorMessage"><%= messages.replaceAll("&", "&amp;").replaceAll("<", "&lt;").replaceAll(">", "&gt;") %></pre>
</b></font>
<% if (pageError != null) { %>
<pre class="stackTrace"><%
	java.io.StringWriter sw = new java.io.StringWriter();
	pageError.printStackTrace(new java.io.PrintWriter(sw));
	out.print(sw.toString().replaceAll("&", "&amp;").replaceAll("<", "&lt;").replaceAll(">", "&gt;"));
%></pre>
<% } %>
</blockquote>
</BODY>
</HTML>
