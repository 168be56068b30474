<%@ page contentType="text/html;charset=UTF-8" errorPage="generic_error.jsp" %>
<%@ page import="com.pritetec.configurator.utility.SCUtil" %>
<%@ include file="checkuser.jsp" %>
<%
	// Popup of logoSetup.jsp for one logo (source=application|company): upload an image (jpg,
	// jpeg, gif, bmp or png, at most 200 KB) to UploadLogoServlet command=upload, or reset to
	// the default (command=reset). Upload errors come back here under "error-upload-image".
	String source = request.getParameter("source");
	if (!"company".equals(source)) {
		source = "application";
	}
	Throwable exception = SCUtil.getThrowableObjectFromHttpSession(mySession, "error-upload-image");
	if (exception != null) {
		mySession.removeAttribute("error-upload-image");
	}
%>
<HTML>
<HEAD>
<META HTTP-EQUIV="Content-Type" CONTENT="text/html; charset=UTF-8">
<link href="css/uniload.css" rel="stylesheet" type="text/css">
<title>Logo: <%= source %></title>
</HEAD>
<BODY>
<blockquote>
<% if (exception != null) { %>
<font color="red"><b id="error-upload-image"><%= org.apache.commons.lang.StringEscapeUtils.escapeHtml(exception.getMessage()) %></b></font><br><br>
<% } %>
<div class="blueTitle13"><%= "company".equals(source) ? "Company logo" : "Application logo" %></div>
<img border="0" src="ReloadImageServlet?source=<%= source %>"><br><br>
<form name="form1" method="post" enctype="multipart/form-data" action="UploadLogoServlet?command=upload&source=<%= source %>">
  <input type="file" name="image" size="40"> <input type="submit" value="Upload">
</form>
<a href="UploadLogoServlet?command=reset&source=<%= source %>">Reset to the default logo</a>
</blockquote>
</BODY>
</HTML>
