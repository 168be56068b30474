<%@ page contentType="text/html;charset=UTF-8" %>
<%
	// SessionFilter sends the message in the errorSyncToken parameter when the sessionId of the
	// request is not the current session's.
	String errorSyncToken = request.getParameter("errorSyncToken");
	if (errorSyncToken == null) {
		errorSyncToken = "";
	}
%>
<HTML>
<HEAD>
<META HTTP-EQUIV="Content-Type" CONTENT="text/html; charset=UTF-8">
<link href="css/uniload.css" rel="stylesheet" type="text/css">
<title>Configurator - Invalid window</title>
</HEAD>
<BODY>
<br>
<blockquote>
<font color="red"><b id="errorSyncToken"><%= errorSyncToken.replaceAll("&", "&amp;").replaceAll("<", "&lt;").replaceAll(">", "&gt;") %></b></font>
<br><br>
<a href="mainmenu.jsp">Go to the Main menu</a>
</blockquote>
</BODY>
</HTML>
