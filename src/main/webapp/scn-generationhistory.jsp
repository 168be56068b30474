<%@ page contentType="text/html;charset=UTF-8" errorPage="generic_error.jsp" %>
<%@ page import="java.util.List" %>
<%@ page import="java.util.Properties" %>
<%@ page import="org.apache.commons.lang.StringEscapeUtils" %>
<%@ page import="com.pritetec.configurator.dao.ProfileDao" %>
<%@ page import="com.pritetec.configurator.dao.ProjectGenerationDao" %>
<%@ page import="com.pritetec.configurator.domain.Project" %>
<%@ page import="com.pritetec.configurator.domain.User" %>
<%@ page import="com.pritetec.configurator.utility.SCUtil" %>
<%@ page import="com.pritetec.configurator.utility.SpringUtil" %>
<%@ include file="checkuser.jsp" %>
<%@ include file="uniloadheader.jsp" %>
<%
	// Generations (BWP, templates, validations) of one profile, newest first, with summary,
	// download and purge links. Reached from the profile list (History), GenerateServlet after
	// queueing a job, GetBWPPackageServlet on a download error and the job controller.
	Project myProjectSession = CurrentProjectContextHolder.getProject();
	User currentUser = CurrentProjectContextHolder.getUser();
	Integer currentProjectId = myProjectSession.getId();
	boolean hasExecutePermission = currentUser.hasWritePermission(currentProjectId)
			&& currentUser.hasExecutePermission(currentProjectId);
	Integer profileId = SCUtil.getIntegerProperty(request, "profileId");
	String url = "?sessionId=" + com.pritetec.configurator.SessionFilter.getWindowToken(mySession) + "&";
	Properties profile = SpringUtil.getBean(ProfileDao.class).getProfileProperties(profileId);
	String profileName = profile == null ? "" : profile.getProperty("profileName");
	List<Properties> history = SpringUtil.getBean(ProjectGenerationDao.class).getGenerationHistoryByProfileId(profileId);
	boolean isRunning = false;
	for (int i = 0; i < history.size(); i++) {
		String st = history.get(i).getProperty("HISTORY_STATUS");
		if ("PENDING".equals(st) || "IN_PROGRESS".equals(st)) {
			isRunning = true;
		}
	}
%>
<html>
<head>
<META HTTP-EQUIV="Content-Type" CONTENT="text/html; charset=UTF-8">
<% if (isRunning) { %><META HTTP-EQUIV="Refresh" CONTENT="10"><% } %>
<title>Generation history</title>
<link href="css/inv-nav.css" rel="stylesheet" type="text/css" />
<script language="JavaScript">
function purgeGeneration(historyId, historySequence) {
    if (confirm('Do you really want to purge this generation?')) {
        document.form1.action = "GenerateServlet?action=purgeGeneration&profileId=<%= profileId %>&historyId=" + historyId + "&historySequence=" + historySequence;
        document.form1.submit();
    }
}
</script>
</head>
<body>
<br>
<a href="mainmenu.jsp">Go back to the Main menu</a>&nbsp;&nbsp;
<a href="newprofilelist.jsp">Go back to the profile list</a>&nbsp;&nbsp;
<a href="scn-generationhistory.jsp?profileId=<%= profileId %>&projectId=<%= currentProjectId %>">Refresh</a>
<br/><br/>
<%
	Throwable exception = SCUtil.getThrowableObjectFromHttpSession(mySession, "error-history");
	if (exception != null) {
		mySession.removeAttribute("error-history");
%>
   <font color="red"><b>Unable to complete the action because of the following error: </b></font><br/>
   <textarea id="error-history" readonly="readonly" COLS="60" ROWS="5"><%= StringEscapeUtils.escapeHtml(SCUtil.getAllThrowableMessages(exception)) %></textarea>
<%	} %>
<form action="" name="form1" method="POST"></form>
<table width="100%" border="0" cellspacing="0" cellpadding="0">
  <tr><td class="blueTitle13">Generation history of the profile: <span id="profileName"><%= StringEscapeUtils.escapeHtml(profileName) %></span></td></tr>
  <tr><td height="1" class="greenyTableLine"></td></tr>
</table>
<br>
<table style="border-collapse:collapse" cellpadding="1" cellspacing="1" border="0" summary="">
  <tr>
    <td class="tableHeader1">&nbsp;</td>
    <td class="tableHeader1">Submitted on</td>
    <td class="tableHeader1">Submitted by</td>
    <td class="tableHeader1">Type</td>
    <td class="tableHeader1">Job status</td>
    <td class="tableHeader1">Generation status</td>
    <td class="tableHeader1">Scripts</td>
    <td class="tableHeader1">Actions</td>
  </tr>
<%
	for (int i = 0; i < history.size(); i++) {
		Properties p = history.get(i);
		String historyId = p.getProperty("HISTORYID");
		String historySequence = p.getProperty("GENERATION_HISTORY_SEQUENCE");
		String jobCode = p.getProperty("JOB_CODE");
		String status = p.getProperty("HISTORY_STATUS");
		String typeLabel = "BWP generation";
		if ("TG".equals(jobCode)) {
			typeLabel = "Excel templates";
		} else if ("VG".equals(jobCode)) {
			typeLabel = "Validation";
		}
		boolean completed = "COMPLETED".equals(status);
		boolean running = "PENDING".equals(status) || "IN_PROGRESS".equals(status);
%>
  <tr id="history<%= historyId %>">
    <td class="cellEven" style="border:1px solid #cccc99"><%= i + 1 %></td>
    <td class="cellEven" style="border:1px solid #cccc99"><%= StringEscapeUtils.escapeHtml(p.getProperty("submission_date")) %></td>
    <td class="cellEven" style="border:1px solid #cccc99"><%= StringEscapeUtils.escapeHtml(p.getProperty("first_name")) %>&nbsp;<%= StringEscapeUtils.escapeHtml(p.getProperty("last_name")) %></td>
    <td class="cellEven" style="border:1px solid #cccc99"><%= typeLabel %> (<%= jobCode %>)</td>
    <td class="cellEven" style="border:1px solid #cccc99"><%= status %></td>
    <td class="cellEven" style="border:1px solid #cccc99"><%= p.getProperty("GENERATE_STATUS") %></td>
    <td class="cellEven" style="border:1px solid #cccc99"><%= SCUtil.getStringFromRawObject(p.getProperty("finished_scripts"), true) %> / <%= SCUtil.getStringFromRawObject(p.getProperty("total_scripts"), true) %></td>
    <td class="cellEven" style="border:1px solid #cccc99">
      <a href="scr_generatesummary.jsp<%= url %>historyId=<%= historyId %>&profileId=<%= profileId %>">Summary</a>&nbsp;
<% if (completed) {
		if ("TG".equals(jobCode)) { %>
      <a href="getbwppackageservlet?command=getTemplates&historySequence=<%= historySequence %>&profileId=<%= profileId %>">Download templates</a>&nbsp;
<%		} else if ("VG".equals(jobCode)) { %>
      <a href="getbwppackageservlet?historyId=<%= historyId %>&profileId=<%= profileId %>&jobId=<%= historySequence %>&isValidationLog=Y">Download validation log</a>&nbsp;
<%		} else { %>
      <a href="getbwppackageservlet?historyId=<%= historyId %>&profileId=<%= profileId %>&jobId=<%= historySequence %>">Download package (BWP)</a>&nbsp;
<%		}
	} %>
<% if (hasExecutePermission && !running) { %>
      <a href="javascript:purgeGeneration('<%= historyId %>','<%= historySequence %>')">Purge</a>
<% } %>
    </td>
  </tr>
<%	} %>
</table>
<% if (history.isEmpty()) { %><br>No generation for this profile.<% } %>
</BODY>
</HTML>
