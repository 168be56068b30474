<%@ page contentType="text/html;charset=UTF-8" errorPage="generic_error.jsp" %>
<%@ page import="org.apache.commons.lang.StringEscapeUtils" %>
<%@ page import="com.pritetec.configurator.service.FoundationService" %>
<%@ page import="com.pritetec.configurator.utility.SCUtil" %>
<%@ page import="com.pritetec.configurator.utility.SpringUtil" %>
<%@ include file="checkuser.jsp" %>
<%@ include file="uniloadheader.jsp" %>
<%
	// Foundation wizard, business-rules step: the business-rules form (businessRulesTemplate.jsp)
	// posted to FoundationStepManager ACTION_BRE_SUBMIT (queues an RR job, then
	// foundationOutputBusinessRules.jsp); back ACTION_BRE_BACK; next ACTION_BRE_NEXT (validation
	// or BWP generation).
	request.setCharacterEncoding("UTF-8");
	Integer profileId = SCUtil.getIntegerProperty(request, "profileId");
	String currentStepId = request.getParameter("currentStepId");
	if (currentStepId != null) {
		currentStepId = java.net.URLEncoder.encode(currentStepId, "UTF-8");
	}
	String fsm = "FoundationStepManager?currentStepId=" + currentStepId + "&profileId=" + profileId + "&action=";
	Throwable exception = SCUtil.getThrowableObjectFromHttpSession(mySession, "error-foundation");
	if (exception != null) {
		mySession.removeAttribute("error-foundation");
	}
	String profileLabel = "";
	try {
		profileLabel = SpringUtil.getBean(FoundationService.class).getFoundationProfileInclFilter(profileId);
	} catch (Throwable t) {
		profileLabel = "";
	}
	if (profileLabel == null) {
		profileLabel = "";
	}
%>
<html>
<head>
<META HTTP-EQUIV="Content-Type" CONTENT="text/html; charset=UTF-8">
<title>Configurator - Foundation</title>
<script language="JavaScript">
function submitBusinessRules() {
  document.form.action = "<%= fsm %>ACTION_BRE_SUBMIT";
  document.form.submit();
}
</script>
</head>
<body>
<br>
<a href="<%= fsm %>ACTION_BRE_BACK"><img src="images/btn-back.gif" alt="Back" border="0" ALIGN="ABSMIDDLE"/></a>
<a href="<%= fsm %>ACTION_BRE_NEXT"><img src="images/next.gif" alt="Next" border="0" ALIGN="ABSMIDDLE"/></a>
<br>
<% if (exception != null) { %>
<blockquote><font color="red"><b>Unable to complete the request because of the following error:<br/>
<span id="error-foundation"><%= StringEscapeUtils.escapeHtml(exception.getMessage()) %></span></b></font></blockquote>
<% } %>
<jsp:include page="foundationCurrentStepHeader.jsp"/>
<jsp:include page="businessRulesTemplate.jsp">
  <jsp:param name="selectedFilter" value="<%= profileLabel %>"/>
</jsp:include>
<blockquote>
  <input type="button" value="Apply the business rules" onclick="submitBusinessRules()">
</blockquote>
</body>
</html>
