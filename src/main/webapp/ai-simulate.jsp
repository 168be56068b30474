<%@ page contentType="text/html;charset=UTF-8" errorPage="generic_error.jsp" %>
<%@ include file="checkuser.jsp" %>
<%@ include file="uniloadheader.jsp" %>
<%
	// Output of a navigation simulation (SI) queued by ExtractServlet command=simulate; on a
	// queueing error ExtractServlet forwards here with "error-simulation" in the session.
	Integer jobHistorySequence = com.pritetec.configurator.utility.SCUtil.getIntegerProperty(request, "historySequence");
	String jobTitle = "Simulation Status";
	Throwable simulationError = com.pritetec.configurator.utility.SCUtil.getThrowableObjectFromHttpSession(mySession, "error-simulation");
	if (simulationError != null) {
		mySession.removeAttribute("error-simulation");
	}
%>
<html>
<head>
<META HTTP-EQUIV="Content-Type" CONTENT="text/html; charset=UTF-8">
<title><%= jobTitle %></title>
</head>
<body>
<br><a href="mainmenu.jsp">Go back to the Main menu</a>&nbsp;&nbsp;<a href="scenario.jsp">Navigations</a>
<% if (simulationError != null) { %>
<blockquote><font color="red"><b>Unable to complete the request because of the following error:<br/>
<span id="error-simulation"><%= org.apache.commons.lang.StringEscapeUtils.escapeHtml(com.pritetec.configurator.utility.SCUtil.getAllThrowableMessages(simulationError)) %></span></b></font></blockquote>
<% } else { %>
<%@ include file="/WEB-INF/jspf/jobStatus.jspf" %>
<%	// the simulated injector, which the job writes to dumping.txt in its temp folder
	java.io.File simulated = jobProjectId == null ? null : new java.io.File(com.pritetec.configurator.utility.SCUtil.generateTempFolderName(jobProjectId.intValue(), jobHistorySequence.intValue()), "dumping.txt");
	if (jobFinished && simulated != null && simulated.exists()) { %>
<blockquote><pre id="simulation"><%= org.apache.commons.lang.StringEscapeUtils.escapeHtml(org.apache.commons.io.FileUtils.readFileToString(simulated, "UTF-8")) %></pre></blockquote>
<%	} %>
<% } %>
</body>
</html>
