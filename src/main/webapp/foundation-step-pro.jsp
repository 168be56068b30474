<%@ page contentType="text/html;charset=UTF-8" errorPage="generic_error.jsp" %>
<%@ page import="java.util.List" %>
<%@ page import="java.util.Properties" %>
<%@ page import="org.apache.commons.lang.StringEscapeUtils" %>
<%@ page import="com.pritetec.configurator.dao.ProfileDao" %>
<%@ page import="com.pritetec.configurator.utility.SCUtil" %>
<%@ page import="com.pritetec.configurator.utility.SpringUtil" %>
<%@ include file="checkuser.jsp" %>
<%@ include file="uniloadheader.jsp" %>
<%
	// First step of the foundation wizard (FoundationStepManager ACTION_PRO_INIT and the PRO
	// error actions land here): pick a foundation profile (ACTION_PRO_SELECT), create one
	// (ACTION_PRO_CREATE: profileName, profileIF, profileAccStructSeg,
	// foundationInjectionType/Module/Name) or import the foundation XML spec
	// (ACTION_PRO_IMPORT_XML_SPEC, upload).
	String currentStepId = request.getParameter("currentStepId");
	if (currentStepId == null) {
		currentStepId = "1";
	}
	currentStepId = java.net.URLEncoder.encode(currentStepId, "UTF-8");
	boolean hasWritePermission = CurrentProjectContextHolder.getUser().hasWritePermission(CurrentProjectContextHolder.getProjectId().intValue());
	Throwable exception = SCUtil.getThrowableObjectFromHttpSession(mySession, "error-foundation");
	if (exception != null) {
		mySession.removeAttribute("error-foundation");
	}
	String foundationMsg = SCUtil.getStringProperty(mySession, "foundation-msg", false);
	if (foundationMsg != null) {
		mySession.removeAttribute("foundation-msg");
	}
	List<Properties> profiles = SpringUtil.getBean(ProfileDao.class).getProfileList();
	String fsm = "FoundationStepManager?currentStepId=" + currentStepId + "&action=";
%>
<html>
<head>
<META HTTP-EQUIV="Content-Type" CONTENT="text/html; charset=UTF-8">
<title>Configurator - Foundation</title>
</head>
<body>
<br>
<a href="mainmenu.jsp">Go back to the Main menu</a>
<br><br>
<% if (!hasWritePermission) { %>
<span class="standardText"><font color="red"><b>You have READ-ONLY permissions.</b></font></span><br>
<% } %>
<% if (exception != null) { %>
<blockquote><font color="red"><b>Unable to complete the request because of the following error:<br/>
<span id="error-foundation"><%= StringEscapeUtils.escapeHtml(exception.getMessage()) %></span></b></font></blockquote>
<% } %>
<% if (foundationMsg != null) { %>
<div class="c008833Bold10" id="foundation-msg"><%= StringEscapeUtils.escapeHtml(foundationMsg) %></div>
<% } %>
<blockquote>
<table width="100%" border="0" cellspacing="0" cellpadding="0">
  <tr><td class="blueTitle13">Foundation profiles</td></tr>
  <tr><td height="1" class="greenyTableLine"></td></tr>
</table>
<br>
<table style="border-collapse:collapse" cellpadding="1" cellspacing="1" border="0">
  <tr><td class="tableHeader1">Profile Name</td><td class="tableHeader1">Description</td><td class="tableHeader1">Last update date</td><td class="tableHeader1">&nbsp;</td></tr>
<%
	int count = 0;
	for (int i = 0; i < profiles.size(); i++) {
		Properties p = profiles.get(i);
		if (!"Y".equalsIgnoreCase(p.getProperty("isFoundationYOrN"))) {
			continue;
		}
		count++;
%>
  <tr>
    <td class="cellEven" style="border:1px solid #cccc99"><%= StringEscapeUtils.escapeHtml(p.getProperty("profileName")) %></td>
    <td class="cellEven" style="border:1px solid #cccc99"><%= StringEscapeUtils.escapeHtml(p.getProperty("profileDescription")) %>&nbsp;</td>
    <td class="cellEven" style="border:1px solid #cccc99"><%= StringEscapeUtils.escapeHtml(p.getProperty("profileUpdatedOn")) %></td>
    <td class="cellEven" style="border:1px solid #cccc99"><a href="<%= fsm %>ACTION_PRO_SELECT&profileId=<%= p.getProperty("profileId") %>">Select</a></td>
  </tr>
<%	} %>
</table>
<% if (count == 0) { %><br>No foundation profile yet.<% } %>
<% if (hasWritePermission) { %>
<br><br>
<table width="100%" border="0" cellspacing="0" cellpadding="0">
  <tr><td class="blueTitle13">Create a foundation profile</td></tr>
  <tr><td height="1" class="greenyTableLine"></td></tr>
</table>
<form name="createForm" method="post" action="FoundationStepManager">
  <input type="hidden" name="action" value="ACTION_PRO_CREATE">
  <input type="hidden" name="currentStepId" value="<%= currentStepId %>">
  <table border="0" cellpadding="3" cellspacing="0">
    <tr><td class="standardText">Profile name</td><td><input type="text" name="profileName" size="40"></td></tr>
    <tr><td class="standardText">Label (inclusive filter)</td><td><input type="text" name="profileIF" size="40"></td></tr>
    <tr><td class="standardText">Accounting structure segments</td><td><select name="profileAccStructSeg">
<%	for (int s = 5; s <= 10; s++) { %><option value="<%= s %>"><%= s %></option><% } %>
    </select></td></tr>
    <tr><td class="standardText">Injection type</td><td><input type="text" name="foundationInjectionType" size="40"></td></tr>
    <tr><td class="standardText">Injection module</td><td><input type="text" name="foundationInjectionModule" size="40"></td></tr>
    <tr><td class="standardText">Injection name</td><td><input type="text" name="foundationInjectionName" size="40"></td></tr>
    <tr><td></td><td><input type="submit" value="Create"></td></tr>
  </table>
</form>
<br>
<table width="100%" border="0" cellspacing="0" cellpadding="0">
  <tr><td class="blueTitle13">Import the foundation XML specification</td></tr>
  <tr><td height="1" class="greenyTableLine"></td></tr>
</table>
<form name="importForm" method="post" enctype="multipart/form-data" action="<%= fsm %>ACTION_PRO_IMPORT_XML_SPEC">
  <input type="file" name="myFile" size="60"> <input type="submit" value="Import">
</form>
<% } %>
</blockquote>
</body>
</html>
