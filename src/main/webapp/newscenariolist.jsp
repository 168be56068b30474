<%@ page contentType="text/html;charset=UTF-8" errorPage="generic_error.jsp" %>
<%@ page import="java.util.List" %>
<%@ page import="java.util.Properties" %>
<%@ page import="org.apache.commons.lang.StringEscapeUtils" %>
<%@ page import="com.pritetec.configurator.dao.ScenarioDao" %>
<%@ page import="com.pritetec.configurator.domain.Project" %>
<%@ page import="com.pritetec.configurator.domain.User" %>
<%@ page import="com.pritetec.configurator.utility.SCUtil" %>
<%@ page import="com.pritetec.configurator.utility.SpringUtil" %>
<%@ include file="checkuser.jsp" %>
<%@ include file="uniloadheader.jsp" %>
<html>
  <head>
    <META HTTP-EQUIV="Content-Type" CONTENT="text/html; charset=UTF-8">
    <title>Scenario list</title>
<link href="css/inv-nav.css" rel="stylesheet" type="text/css" />
<script language="JavaScript">
function deleteScenario(rootId) {
    if (confirm('Do you really want to delete this scenario?')) {
        document.form1.action = "ScenarioServlet?action=deleteDOMScenario&rootId=" + rootId;
        document.form1.submit();
    }
}
function copyScenario(rootId) {
    if (confirm('Do you really want to copy this scenario?')) {
        document.form1.action = "ScenarioServlet?action=copyDOMScenario&rootId=" + rootId;
        document.form1.submit();
    }
}
</script>
  </head>
<body>
<%
	Project myProjectSession = CurrentProjectContextHolder.getProject();
	User currentUser = CurrentProjectContextHolder.getUser();
	String url = "?sessionId=" + com.pritetec.configurator.SessionFilter.getWindowToken(mySession) + "&";
	Integer currentProjectId = myProjectSession.getId();
	boolean hasWritePermission = currentUser.hasWritePermission(currentProjectId);
%>
<br>
<a href="mainmenu.jsp">Go back to the Main menu</a>
<br/><br/>
<div class="c008833Bold10">
<%
	String successMessage = SCUtil.getStringProperty(mySession, "success-parsing", false);
	if (successMessage != null) {
		mySession.removeAttribute("success-parsing");
%><span id="success-parsing"><%= successMessage %></span><hr/>
<%	} %>
</div>
<%
	Throwable exception = SCUtil.getThrowableObjectFromHttpSession(mySession, "error-scenario-list");
	if (exception != null) {
		mySession.removeAttribute("error-scenario-list");
%>
   <font color="red"><b>Unable to complete the action because of the following error: </b></font>
   <br/>
   <textarea id="error-scenario-list" readonly="readonly" COLS="60" ROWS="5"><%= StringEscapeUtils.escapeHtml(exception.getMessage()) %></textarea>
<%	} %>

<form action="" name="form1" method="POST">
</form>

        <table width="100%" border="0" cellspacing="0" cellpadding="0">
          <tr><td width="116%" class="blueTitle13">Scenario list:</td></tr>
          <tr><td height="1" class="greenyTableLine"></td></tr>
        </table>
        <br>
<% if (hasWritePermission) { %>
        <a href="scenariomaintenance.jsp?rootId=-1"><img src="images/btn-addnew.gif" alt="Add new" border="0"></a>
        <a href="importScenarioFromXML.jsp"><img src="images/btn-import.gif" alt="Import" border="0"></a>
<% } %>
        <br>
        <table style="border-collapse:collapse" cellpadding="1" cellspacing="1" border="0" summary="">
          <tr>
            <td width="2%" class="tableHeader1">&nbsp;</td>
            <td width="30%" class="tableHeader1">Scenario Name</td>
            <td class="tableHeader1">Description</td>
            <td class="tableHeader1">Actions</td>
            <td class="tableHeader1">Created by</td>
            <td class="tableHeader1">Last update date</td>
            <td class="tableHeader1">Last updated by</td>
          </tr>
<%
	List<Properties> scenarioList = SpringUtil.getBean(ScenarioDao.class).getScenarioList();
	for (int i = 0; i < scenarioList.size(); i++) {
		Properties p = scenarioList.get(i);
		String scenarioId = p.getProperty("scenarioId");
		String scenarioName = p.getProperty("scenarioName");
		String rootId = scenarioId + ":1";
		String encodedName = java.net.URLEncoder.encode(String.valueOf(scenarioName), "UTF-8");
%>
          <tr>
            <td class="cellEven" style="border:1px solid #cccc99"><%= i + 1 %>&nbsp;</td>
            <td class="cellEven" style="border:1px solid #cccc99">
              <a href="ScenarioServlet<%= url %>action=displayScenario&rootId=<%= rootId %>"><%= StringEscapeUtils.escapeHtml(scenarioName) %></a>
            </td>
            <td class="cellEven" style="border:1px solid #cccc99">&nbsp;<%= StringEscapeUtils.escapeHtml(p.getProperty("scenarioDescription")) %></td>
            <td class="cellEven" style="border:1px solid #cccc99">
              <a href="ScenarioServlet<%= url %>action=displayScenario&rootId=<%= rootId %>">Open</a>&nbsp;
<% if (hasWritePermission) { %>
              <a href="javascript:copyScenario('<%= rootId %>')">Copy</a>&nbsp;
<% } %>
              <a href="ScenarioServlet<%= url %>action=exportScenario&scenarioId=<%= scenarioId %>">Export</a>&nbsp;
              <a href="ScenarioServlet<%= url %>action=getInventories&scenarioId=<%= scenarioId %>&scenarioName=<%= encodedName %>&invVersion=new">Export inventories</a>&nbsp;
              <a href="ScenarioServlet<%= url %>action=getInventories&scenarioId=<%= scenarioId %>&scenarioName=<%= encodedName %>&invVersion=old">(old format)</a>&nbsp;
<% if (hasWritePermission) { %>
              <a href="javascript:deleteScenario('<%= rootId %>')">Delete</a>
<% } %>
            </td>
            <td class="cellEven" style="border:1px solid #cccc99">&nbsp;<%= StringEscapeUtils.escapeHtml(p.getProperty("createdByFirstName")) %>&nbsp;<%= StringEscapeUtils.escapeHtml(p.getProperty("createdByLastName")) %></td>
            <td class="cellEven" style="border:1px solid #cccc99">&nbsp;<%= StringEscapeUtils.escapeHtml(p.getProperty("scenarioUpdatedOn")) %></td>
            <td class="cellEven" style="border:1px solid #cccc99">&nbsp;<%= StringEscapeUtils.escapeHtml(p.getProperty("updatedByFirstName")) %>&nbsp;<%= StringEscapeUtils.escapeHtml(p.getProperty("updatedByLastName")) %></td>
          </tr>
<%	} %>
        </table>
        <br>
</BODY>
</HTML>
