<%@ page contentType="text/html;charset=UTF-8" errorPage="generic_error.jsp" %>
<%@ page import="java.util.Date" %>
<%@ page import="java.util.Iterator" %>
<%@ page import="java.util.Map" %>
<%@ page import="org.apache.commons.lang.StringEscapeUtils" %>
<%@ page import="com.pritetec.configurator.dao.ProjectDao" %>
<%@ page import="com.pritetec.configurator.dao.ProjectGenerationDao" %>
<%@ page import="com.pritetec.configurator.dao.UserDao" %>
<%@ page import="com.pritetec.configurator.domain.Project" %>
<%@ page import="com.pritetec.configurator.utility.SCUtil" %>
<%@ page import="com.pritetec.configurator.utility.SpringUtil" %>
<%@ include file="checkuser.jsp" %>
<%@ include file="uniloadheader.jsp" %>
<%
	// Statistics of one project (projectId), linked from projectList.jsp: its header, data size,
	// last access and, for the working project, when each scenario and profile was last used
	// for a generation.
	Integer projectId = SCUtil.getIntegerProperty(request, "projectId");
	ProjectDao projectDao = SpringUtil.getBean(ProjectDao.class);
	Project project = projectDao.getProject(projectId);
	if (project == null) {
		throw new Exception("The project id: '" + projectId + "' cannot be retrieved.");
	}
	Integer size = projectDao.getProjectIdToProjectDatafileSizeInMebiBytesMap().get(projectId);
	Date lastAccess = projectDao.getProjectIdToLastAccessedTimeMap().get(projectId);
	String ownerName = "";
	if (project.getOwnerId() != null) {
		try {
			com.pritetec.configurator.domain.User owner = SpringUtil.getBean(UserDao.class).getUser(project.getOwnerId());
			ownerName = owner.getFirstName() + " " + owner.getLastName();
		} catch (Throwable t) {
			ownerName = String.valueOf(project.getOwnerId());
		}
	}
	boolean isCurrent = projectId.equals(CurrentProjectContextHolder.getProjectId());
%>
<html>
<head>
<META HTTP-EQUIV="Content-Type" CONTENT="text/html; charset=UTF-8">
<title>Project statistics</title>
</head>
<body>
<br>
<a href="mainmenu.jsp">Go back to the Main menu</a>&nbsp;&nbsp;<a href="projectList.jsp">Project list</a>
<br><br>
<table width="100%" border="0" cellspacing="0" cellpadding="0">
  <tr><td class="blueTitle13">Project statistics: <span id="projectName"><%= StringEscapeUtils.escapeHtml(project.getName()) %></span></td></tr>
  <tr><td height="1" class="greenyTableLine"></td></tr>
</table>
<br>
<table style="border-collapse:collapse" cellpadding="2" cellspacing="0" border="0">
  <tr><td class="tableHeader1">Description</td><td class="cellEven" style="border:1px solid #cccc99"><%= StringEscapeUtils.escapeHtml(project.getDescription()) %>&nbsp;</td></tr>
  <tr><td class="tableHeader1">Status</td><td class="cellEven" style="border:1px solid #cccc99"><%= project.getStatus() %></td></tr>
  <tr><td class="tableHeader1">Owner</td><td class="cellEven" style="border:1px solid #cccc99"><%= StringEscapeUtils.escapeHtml(ownerName) %>&nbsp;</td></tr>
  <tr><td class="tableHeader1">Created on</td><td class="cellEven" style="border:1px solid #cccc99"><%= project.getCreationDate() %></td></tr>
  <tr><td class="tableHeader1">Data size (MiB)</td><td class="cellEven" style="border:1px solid #cccc99" id="projectSize"><%= size == null ? "not computed yet" : String.valueOf(size) %></td></tr>
  <tr><td class="tableHeader1">Last access</td><td class="cellEven" style="border:1px solid #cccc99"><%= lastAccess == null ? "never" : String.valueOf(lastAccess) %></td></tr>
</table>
<% if (isCurrent) {
	ProjectGenerationDao pgd = SpringUtil.getBean(ProjectGenerationDao.class);
	Map<String, Date> scenarioUsage = pgd.getScenarioNameToLastUsageMap();
	Map<String, Date> profileUsage = pgd.getProfileNameToLastUsageMap();
%>
<br>
<table style="border-collapse:collapse" cellpadding="2" cellspacing="0" border="0">
  <tr><td class="tableHeader1">Scenario</td><td class="tableHeader1">Last used for a generation</td></tr>
<%	for (Iterator<Map.Entry<String, Date>> it = scenarioUsage.entrySet().iterator(); it.hasNext(); ) {
		Map.Entry<String, Date> e = it.next(); %>
  <tr><td class="cellEven" style="border:1px solid #cccc99"><%= StringEscapeUtils.escapeHtml(e.getKey()) %></td><td class="cellEven" style="border:1px solid #cccc99"><%= e.getValue() == null ? "never" : String.valueOf(e.getValue()) %></td></tr>
<%	} %>
</table>
<br>
<table style="border-collapse:collapse" cellpadding="2" cellspacing="0" border="0">
  <tr><td class="tableHeader1">Generation profile</td><td class="tableHeader1">Last used for a generation</td></tr>
<%	for (Iterator<Map.Entry<String, Date>> it = profileUsage.entrySet().iterator(); it.hasNext(); ) {
		Map.Entry<String, Date> e = it.next(); %>
  <tr><td class="cellEven" style="border:1px solid #cccc99"><%= StringEscapeUtils.escapeHtml(e.getKey()) %></td><td class="cellEven" style="border:1px solid #cccc99"><%= e.getValue() == null ? "never" : String.valueOf(e.getValue()) %></td></tr>
<%	} %>
</table>
<% } %>
</body>
</html>
