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
	// Build a new project from an uploaded 7z project export (header link BP): posts the file to
	// Knowledge command=buildFromZip with GROUP_ID and enableAudit in the query string (the body
	// is multipart); the BZ job then shows on buildSCOutput.jsp. Errors come back under
	// "error-rebuildSC".
	Throwable exception = SCUtil.getThrowableObjectFromHttpSession(mySession, "error-rebuildSC");
	if (exception != null) {
		mySession.removeAttribute("error-rebuildSC");
	}
	List<IdAndName> groups = SpringUtil.getBean(UserDao.class).getGroups();
%>
<html>
<head>
<META HTTP-EQUIV="Content-Type" CONTENT="text/html; charset=UTF-8">
<title>Build Project</title>
<script language="JavaScript">
function buildProject() {
    var f = document.frmBuildZip;
    var group = f.GROUP_ID.options[f.GROUP_ID.selectedIndex].value;
    var audit = 'false';
    if (f.enableAudit) {
        for (var i = 0; i < f.enableAudit.length; i++) {
            if (f.enableAudit[i].checked) audit = f.enableAudit[i].value;
        }
    }
    f.action = 'Knowledge?command=buildFromZip&GROUP_ID=' + group + '&enableAudit=' + audit;
    f.submit();
}
</script>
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
  <tr><td class="blueTitle13">Build a new project from a project file (.7z)</td></tr>
  <tr><td height="1" class="greenyTableLine"></td></tr>
</table>
<blockquote>
<form name="frmBuildZip" method="POST" action="Knowledge" enctype="multipart/form-data">
  <table border="0" cellpadding="3" cellspacing="0">
    <tr><td class="standardText">Project file</td><td><input type="file" name="myFile" size="60"></td></tr>
    <tr><td class="standardText">Group</td><td><select name="GROUP_ID">
<%	for (int i = 0; i < groups.size(); i++) { %>
      <option value="<%= groups.get(i).getId() %>"><%= StringEscapeUtils.escapeHtml(groups.get(i).getName()) %></option>
<%	} %>
    </select></td></tr>
<% if (Config.isAuditEnabled()) { %>
    <tr><td class="standardText">Enable FBA/Audit in New Project</td><td>
      <input type="radio" name="enableAudit" value="true"> Enable
      <input type="radio" name="enableAudit" value="false" checked> Disable</td></tr>
<% } %>
    <tr><td></td><td><input type="button" value="Build" onclick="buildProject()"></td></tr>
  </table>
</form>
<% if (CurrentProjectContextHolder.getUser().isAdmin()) { %>
<a href="buildProjectFromZipLocalFile.jsp">Build from a file on the server</a>
<% } %>
</blockquote>
</body>
</html>
