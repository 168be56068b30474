<%@ page contentType="text/html;charset=UTF-8" errorPage="generic_error.jsp" %>
<%@ include file="checkuser.jsp" %>
<%@ include file="uniloadheader.jsp" %>
<%
	// Output of a version-control job (VC) queued from versionControl.jsp or after a
	// version-controlled generation; also linked from the job controller.
	Integer jobHistorySequence = com.pritetec.configurator.utility.SCUtil.getIntegerProperty(request, "historySequence");
	String jobTitle = "Version Control Status";
%>
<html>
<head>
<META HTTP-EQUIV="Content-Type" CONTENT="text/html; charset=UTF-8">
<title><%= jobTitle %></title>
</head>
<body>
<br><a href="mainmenu.jsp">Go back to the Main menu</a>&nbsp;&nbsp;<a href="versionControl.jsp">Version control</a>
<%@ include file="/WEB-INF/jspf/jobStatus.jspf" %>
</body>
</html>
