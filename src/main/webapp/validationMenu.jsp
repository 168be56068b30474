<%@ page contentType="text/html;charset=UTF-8" errorPage="generic_error.jsp" %>
<%@ page import="java.util.Properties" %>
<%@ page import="org.apache.commons.lang.StringEscapeUtils" %>
<%@ page import="com.pritetec.configurator.dao.ProfileDao" %>
<%@ page import="com.pritetec.configurator.utility.SCUtil" %>
<%@ page import="com.pritetec.configurator.utility.SpringUtil" %>
<%@ include file="checkuser.jsp" %>
<%@ include file="uniloadheader.jsp" %>
<%
	// Validation of a profile's data (Validate link of newprofilelist.jsp): the checks to run,
	// posted to GenerateServlet action=validate (objId = profileId; a check is on when its
	// parameter is present). The VG job then shows on scn-generationhistory.jsp.
	Integer profileId = SCUtil.getIntegerProperty(request, "profileId");
	Properties profile = SpringUtil.getBean(ProfileDao.class).getProfileProperties(profileId);
	String[][] checks = new String[][] {
		{"pcInternalValidation", "Parent/child relationships"},
		{"mandatoryInternalValidation", "Mandatory fields"},
		{"lengthInternalValidation", "Field lengths"},
		{"duplicateInternalValidation", "Duplicate records"},
		{"leadingInternalValidation", "Leading spaces"},
		{"trailingInternalValidation", "Trailing spaces"},
		{"doubleQInternalValidation", "Double quotes"},
		{"lookupInternalValidation", "Lookup values"},
		{"substitutionInternalValidation", "Substitution values"},
		{"navigationMapInternalValidation", "Navigation mappers"}
	};
%>
<html>
<head>
<META HTTP-EQUIV="Content-Type" CONTENT="text/html; charset=UTF-8">
<title>Validate profile</title>
</head>
<body>
<br>
<a href="mainmenu.jsp">Go back to the Main menu</a>&nbsp;&nbsp;<a href="newprofilelist.jsp">Profile list</a>
<br><br>
<table width="100%" border="0" cellspacing="0" cellpadding="0">
  <tr><td class="blueTitle13">Validate the data of the profile: <%= StringEscapeUtils.escapeHtml(profile.getProperty("profileName")) %></td></tr>
  <tr><td height="1" class="greenyTableLine"></td></tr>
</table>
<blockquote>
<form name="form1" method="post" action="GenerateServlet">
  <input type="hidden" name="action" value="validate">
  <input type="hidden" name="objId" value="<%= profileId %>">
<%	for (int i = 0; i < checks.length; i++) { %>
  <input type="checkbox" name="<%= checks[i][0] %>" id="<%= checks[i][0] %>" value="Y" checked> <%= checks[i][1] %><br/>
<%	} %>
  <br><input type="submit" value="Validate">
</form>
</blockquote>
</body>
</html>
