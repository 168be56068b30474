<%@ page contentType="text/html;charset=UTF-8" errorPage="generic_error.jsp" %>
<%@ include file="checkuser.jsp" %>
<%@ include file="uniloadheader.jsp" %>
<%
	// ExtractServlet keeps the messages of any failure under "errorExtractor" and redirects here.
	Object errorExtractor = null;
	if (mySession != null) {
		errorExtractor = mySession.getAttribute("errorExtractor");
		mySession.removeAttribute("errorExtractor");
	}
%>
<title>Configurator - Error</title>
<br>
<a href="mainmenu.jsp">Go back to the Main menu</a>
<br><br>
<blockquote>
<% if (errorExtractor != null) { %>
   <font color="red"><b>Unable to complete the request because of the following error(s):<br/>
   <pre id="errorExtractor"><%= String.valueOf(errorExtractor).replaceAll("&", "&amp;").replaceAll("<", "&lt;").replaceAll(">", "&gt;") %></pre></b></font>
<% } else { %>
   No error to show.
<% } %>
</blockquote>
</BODY>
</HTML>
