<%@ page contentType="text/html;charset=UTF-8" errorPage="generic_error.jsp" %>
<%@ include file="checkuser.jsp" %>
<%@ include file="uniloadheader.jsp" %>
<%
	// Logos setup (admin header link LS): the two header images (source=application, company),
	// each with a popup (imageLogo.jsp) to upload a new one or reset it to the default.
%>
<html>
<head>
<META HTTP-EQUIV="Content-Type" CONTENT="text/html; charset=UTF-8">
<title>Logos Setup</title>
<script language="JavaScript">
function openImageWindow(source) {
    window.open('imageLogo.jsp?source=' + source, 'imageLogo', 'width=520,height=260,scrollbars=no');
}
</script>
</head>
<body>
<br>
<a href="mainmenu.jsp">Go back to the Main menu</a>
<br><br>
<table width="100%" border="0" cellspacing="0" cellpadding="0">
  <tr><td class="blueTitle13">Logos Setup</td></tr>
  <tr><td height="1" class="greenyTableLine"></td></tr>
</table>
<blockquote>
<table border="0" cellpadding="6" cellspacing="0">
  <tr>
    <td class="standardText">Application logo (left)</td>
    <td><img id="imgApplication" border="0" src="ReloadImageServlet?source=application"></td>
    <td><a href="javascript:openImageWindow('application')">Change</a></td>
  </tr>
  <tr>
    <td class="standardText">Company logo (right)</td>
    <td><img id="imgCompany" border="0" src="ReloadImageServlet?source=company"></td>
    <td><a href="javascript:openImageWindow('company')">Change</a></td>
  </tr>
</table>
</blockquote>
</body>
</html>
