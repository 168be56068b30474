<%@ page contentType="text/html;charset=UTF-8" %>
<%@ page import="com.pritetec.configurator.servlets.Authenticate" %>
<%
	// Errors reach this page three ways: the error-login parameter (Authenticate, SessionFilter),
	// a Throwable kept under "error-login" in the session (checkuser.jsp, ProjectServlet) and the
	// error the container hands over when Authenticate throws (the licence check).
	String errorText = request.getParameter("error-login");
	Object sessionError = session.getAttribute("error-login");
	if (sessionError != null) {
		session.removeAttribute("error-login");
		if (sessionError instanceof Throwable) {
			sessionError = ((Throwable) sessionError).getMessage();
		}
	}
	String licenceText = null;
	Throwable containerError = (Throwable) request.getAttribute("javax.servlet.error.exception");
	if (containerError != null) {
		Throwable root = containerError;
		for (int depth = 0; depth < 20; depth++) {
			Throwable next = root.getCause();
			if (next == null && root instanceof ServletException) {
				next = ((ServletException) root).getRootCause();
			}
			if (next == null || next == root) {
				break;
			}
			root = next;
		}
		licenceText = root.getMessage();
		if (licenceText == null) {
			licenceText = root.toString();
		}
	}
%>
<HTML>
<HEAD>
<META HTTP-EQUIV="Content-Type" CONTENT="text/html; charset=UTF-8">
<META HTTP-EQUIV="Cache-Control" content="no-cache">
<META HTTP-EQUIV="Pragma" CONTENT="no-cache">
<META HTTP-EQUIV="Expires" CONTENT="0">
<link href="css/uniload.css" rel="stylesheet" type="text/css">
<title>Configurator - Login</title>
</HEAD>
<BODY onload="if (document.loginForm) document.loginForm.username.focus();">
<% if (Authenticate.getServerShutdownTime() != null) { %>
    <font color="red"><b><pre><%= Authenticate.getServerShutdownMessage() %></pre></b></font>
<% } %>
<table cellpadding="0" cellspacing="0" border="0" width="100%" >
  <tr>
    <td><img border="0" src="ReloadImageServlet?source=application" ></td>
    <td><img border="0" align="right" src="ReloadImageServlet?source=company" ></td>
  </tr>
</table>
<table cellpadding="0" cellspacing="0" border="0" width="100%" >
  <tr><td height="2" class="greenyTableLine"></td></tr>
</table>
<br>
<% if (errorText != null && errorText.length() > 0) { %>
<blockquote><font color="red"><b id="error-login"><%= errorText.replaceAll("&", "&amp;").replaceAll("<", "&lt;").replaceAll(">", "&gt;") %></b></font></blockquote>
<% } %>
<% if (sessionError != null) { %>
<blockquote><font color="red"><b id="error-login-session"><%= String.valueOf(sessionError).replaceAll("&", "&amp;").replaceAll("<", "&lt;").replaceAll(">", "&gt;") %></b></font></blockquote>
<% } %>
<% if (licenceText != null) { %>
<%-- The licence message is built as HTML (a <pre> block with its XML escaped) by Authenticate. --%>
<blockquote><font color="red"><b id="error-licence"><%= licenceText %></b></font></blockquote>
<% } %>
<blockquote>
<form name="loginForm" method="post" action="Authenticate">
  <table border="0" cellspacing="0" cellpadding="3">
    <tr><td colspan="2" class="blueTitle13">Login</td></tr>
    <tr><td colspan="2" height="1" class="greenyTableLine"></td></tr>
    <tr>
      <td class="tableHeader1">User name</td>
      <td><input type="text" name="username" size="25"></td>
    </tr>
    <tr>
      <td class="tableHeader1">Password</td>
      <td><input type="password" name="password" size="25"></td>
    </tr>
    <tr>
      <td></td>
      <td><input type="submit" value="Login"></td>
    </tr>
  </table>
</form>
</blockquote>
</BODY>
</HTML>
