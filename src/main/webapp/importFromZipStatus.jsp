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
<%
	// the per-file table the import (ThreadXlsZIPImport) keeps in the job's temp folder
	java.io.File importStatusFile = jobProjectId == null ? null : new java.io.File(com.pritetec.configurator.utility.SCUtil.generateTempFolderName(
		jobProjectId.intValue(), jobHistorySequence.intValue()), com.pritetec.configurator.importdata.ThreadXlsZIPImport.TEMP_STATUS_IMPORT_FILE);
	if (importStatusFile != null && importStatusFile.isFile()) {
		out.println("<blockquote id=\"importStatus\">" + org.apache.commons.io.FileUtils.readFileToString(importStatusFile, "UTF-8") + "</blockquote>");
	}
%>
</body>
</html>
