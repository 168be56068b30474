<%@ page contentType="text/html;charset=UTF-8" errorPage="generic_error.jsp" %>
<%@ page import="java.util.List" %>
<%@ page import="org.apache.commons.lang.StringEscapeUtils" %>
<%@ page import="com.pritetec.configurator.dao.UserDao" %>
<%@ page import="com.pritetec.configurator.domain.IdAndName" %>
<%@ page import="com.pritetec.configurator.utility.Config" %>
<%@ page import="com.pritetec.configurator.utility.SCUtil" %>
<%@ page import="com.pritetec.configurator.utility.SpringUtil" %>
<%@ include file="checkuser.jsp" %>
<%@ include file="uniloadheader.jsp" %>
<%
	// Build a new project from a 7z project file already on the server (BUILD_FILE_PATH):
	// Knowledge command=buildFromZipLocalFile with GROUP_ID and enableAudit; the BZ job then
	// shows on buildSCOutput.jsp. Errors come back under "error-rebuildSC".
	Throwable exception = SCUtil.getThrowableObjectFromHttpSession(mySession, "error-rebuildSC");
	if (exception != null) {
		mySession.removeAttribute("error-rebuildSC");
	}
	List<IdAndName> groups = SpringUtil.getBean(UserDao.class).getGroups();
%>
<html>
<head>
<META HTTP-EQUIV="Content-Type" CONTENT="text/html; charset=UTF-8">
<title>Build Project from a server file</title>
</head>
<body>
<br>
<a href="mainmenu.jsp">Go back to the Main menu</a>
<br><br>
<% if (exception != null) { %>
<blockquote><font color="red"><b>Unable to complete the request because of the following error:<br/>
<span id="error-rebuildSC"><%= StringEscapeUtils.escapeHtml(SCUtil.getAllThrowableMessages(exception)) %></span></b></font></blockquote>
<% } %>
<table width="100%" border="0" cellspacing="0" cellpadding="0">
  <tr><td class="blueTitle13">Build a new project from a project file (.7z) on the server</td></tr>
  <tr><td height="1" class="greenyTableLine"></td></tr>
</table>
<blockquote>
<form name="frmBuildLocal" method="POST" action="Knowledge">
  <input type="hidden" name="command" value="buildFromZipLocalFile">
  <table border="0" cellpadding="3" cellspacing="0">
    <tr><td class="standardText">Full path of the file on the server</td><td><input type="text" name="BUILD_FILE_PATH" size="80"></td></tr>
    <tr><td class="standardText">Group</td><td><select name="GROUP_ID">
<%	for (int i = 0; i < groups.size(); i++) { %>
      <option value="<%= groups.get(i).getId() %>"><%= StringEscapeUtils.escapeHtml(groups.get(i).getName()) %></option>
<%	} %>
    </select></td></tr>
<% if (Config.isAuditEnabled()) { %>
    <tr><td class="standardText">Enable FBA/Audit in New Project</td><td>
      <input type="radio" name="enableAudit" value="true"> Enable
      <input type="radio" name="enableAudit" value="false" checked> Disable</td></tr>
<% } else { %>
    <input type="hidden" name="enableAudit" value="false">
<% } %>
    <tr><td></td><td><input type="submit" value="Build"></td></tr>
  </table>
</form>
</blockquote>
</body>
</html>
