<%@ page contentType="text/html;charset=UTF-8" errorPage="generic_error.jsp" %>
<%@ include file="checkuser.jsp" %>
<%@ include file="uniloadheader.jsp" %>
<%
	// Output of a project build from a 7z file (BZ, from importSCFromFile.jsp or
	// buildProjectFromZipLocalFile.jsp) or of a patch of the current project (PZ), queued by
	// Knowledge; also linked from the job controller.
	Integer jobHistorySequence = com.pritetec.configurator.utility.SCUtil.getIntegerProperty(request, "historySequence");
	String buildType = request.getParameter("buildType");
	String jobTitle = "PATCH_FROM_ZIP".equals(buildType) ? "Patch Current Project Status" : "Build Project Status";
%>
<html>
<head>
<META HTTP-EQUIV="Content-Type" CONTENT="text/html; charset=UTF-8">
<title><%= jobTitle %></title>
</head>
<body>
<br><a href="mainmenu.jsp">Go back to the Main menu</a>&nbsp;&nbsp;<a href="backgroundControllerPanel.jsp">Job controller</a>
<%@ include file="/WEB-INF/jspf/jobStatus.jspf" %>
<% if (jobFinished && "COMPLETED".equals(jobStatusName) && !"PATCH_FROM_ZIP".equals(buildType)) { %>
<blockquote><a href="projectList.jsp">Go to the project list</a></blockquote>
<% } %>
</body>
</html>
