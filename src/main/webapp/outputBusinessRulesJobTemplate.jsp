<%@ page contentType="text/html;charset=UTF-8" %>
<%
	// Included (jsp:include) by outputBusinessRules.jsp and foundationOutputBusinessRules.jsp:
	// the status and output of a business-rules job (RR) given by historySequence, with a link
	// back to navigationTargetUrl (text navigationTargetUrlText).
	Integer jobHistorySequence = com.pritetec.configurator.utility.SCUtil.getIntegerProperty(request, "historySequence");
	String jobTitle = "Business Rules Status";
	String navigationTargetUrl = request.getParameter("navigationTargetUrl");
	String navigationTargetUrlText = request.getParameter("navigationTargetUrlText");
%>
<br><a href="mainmenu.jsp">Go back to the Main menu</a>
<% if (navigationTargetUrl != null) { %>&nbsp;&nbsp;<a id="navigationTarget" href="<%= org.apache.commons.lang.StringEscapeUtils.escapeHtml(navigationTargetUrl) %>"><%= org.apache.commons.lang.StringEscapeUtils.escapeHtml(navigationTargetUrlText == null ? navigationTargetUrl : navigationTargetUrlText) %></a><% } %>
<%@ include file="/WEB-INF/jspf/jobStatus.jspf" %>
