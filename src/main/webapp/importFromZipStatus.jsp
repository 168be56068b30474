<%@ page contentType="text/html;charset=UTF-8" errorPage="generic_error.jsp" %>
<%@ include file="checkuser.jsp" %>
<%@ include file="uniloadheader.jsp" %>
<%
	// Output of a data import (DI) queued by Knowledge command=importData from
	// importFromZipFile.jsp; also linked from the job controller.
	Integer jobHistorySequence = com.pritetec.configurator.utility.SCUtil.getIntegerProperty(request, "historySequence");
	String jobTitle = "Import Data Status";
%>
<html>
<head>
<META HTTP-EQUIV="Content-Type" CONTENT="text/html; charset=UTF-8">
<title><%= jobTitle %></title>
</head>
<body>
<br><a href="mainmenu.jsp">Go back to the Main menu</a>&nbsp;&nbsp;<a href="importFromZipFile.jsp">Import data</a>
<a name="next"></a>
<%@ include file="/WEB-INF/jspf/jobStatus.jspf" %>
</body>
</html>
