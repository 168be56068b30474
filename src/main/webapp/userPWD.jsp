<%@ page contentType="text/html;charset=UTF-8" errorPage="generic_error.jsp" %>
<%@ include file="checkuser.jsp" %>
<%
	// Password popup opened by user.jsp (passwordType=SC: the login password, SVN: the svn
	// password). It writes the new password into the opener's field (id "password" or
	// "svnPassword") and a note into "passMsg"; the user then saves the user form. A user who is
	// not an administrator first confirms the current password (ProjectServlet
	// command=checkPasswordInUserTheObject, XML <result>success|failed</result>).
	String passwordType = request.getParameter("passwordType");
	if (passwordType == null) {
		passwordType = "SC";
	}
	boolean isSvn = passwordType.equalsIgnoreCase("SVN");
	boolean checkOld = !isSvn && !CurrentProjectContextHolder.getUser().isAdmin();
%>
<%@ page import="com.pritetec.configurator.utility.CurrentProjectContextHolder" %>
<HTML>
<HEAD>
<META HTTP-EQUIV="Content-Type" CONTENT="text/html; charset=UTF-8">
<link href="css/uniload.css" rel="stylesheet" type="text/css">
<title>Change <%= isSvn ? "SVN " : "" %>password</title>
<script language="JavaScript">
function setPassword() {
    var newPwd = document.getElementById('newPassword').value;
    var confirmPwd = document.getElementById('confirmPassword').value;
    if (newPwd.length == 0) {
        alert('The password must be entered.');
        return;
    }
    if (newPwd != confirmPwd) {
        alert('The passwords do not match.');
        return;
    }
<% if (checkOld) { %>
    var req = window.XMLHttpRequest ? new XMLHttpRequest() : new ActiveXObject("Microsoft.XMLHTTP");
    req.open("POST", "ProjectServlet", false);
    req.setRequestHeader("Content-Type", "application/x-www-form-urlencoded");
    req.send("command=checkPasswordInUserTheObject&scPassword=" + encodeURIComponent(document.getElementById('oldPassword').value));
    if (req.responseText.indexOf('success') == -1) {
        alert('The current password is not correct.');
        return;
    }
<% } %>
    var target = window.opener ? window.opener.document.getElementById('<%= isSvn ? "svnPassword" : "password" %>') : null;
    if (target) {
        target.value = newPwd;
        var msg = window.opener.document.getElementById('passMsg');
        if (msg) {
            msg.innerHTML = 'The password has been changed; save the user to keep it.';
        }
    }
    window.close();
}
</script>
</HEAD>
<BODY>
<blockquote>
<table border="0" cellpadding="3" cellspacing="0">
  <tr><td colspan="2" class="blueTitle13">Change <%= isSvn ? "SVN " : "" %>password</td></tr>
<% if (checkOld) { %>
  <tr><td class="standardText">Current password</td><td><input type="password" id="oldPassword" size="20"></td></tr>
<% } %>
  <tr><td class="standardText">New password</td><td><input type="password" id="newPassword" size="20"></td></tr>
  <tr><td class="standardText">Confirm</td><td><input type="password" id="confirmPassword" size="20"></td></tr>
  <tr><td></td><td><input type="button" value="OK" onclick="setPassword()"> <input type="button" value="Cancel" onclick="window.close()"></td></tr>
</table>
</blockquote>
</BODY>
</HTML>
