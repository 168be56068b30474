<%@ page contentType="text/html;charset=UTF-8" %>
<%
	// Included (jsp:include) by the foundation step pages: names the foundation profile being
	// worked on (profileId) and the step (currentStepId).
	Integer stepHeaderProfileId = com.pritetec.configurator.utility.SCUtil.getIntegerProperty(request, "profileId");
	String stepHeaderStepId = request.getParameter("currentStepId");
	String stepHeaderProfileName = "";
	if (stepHeaderProfileId != null) {
		try {
			stepHeaderProfileName = com.pritetec.configurator.utility.SpringUtil.getBean(com.pritetec.configurator.dao.ProfileDao.class).getProfileName(stepHeaderProfileId);
		} catch (Throwable t) {
			stepHeaderProfileName = "(unknown profile " + stepHeaderProfileId + ")";
		}
	}
	String stepHeaderMsg = com.pritetec.configurator.utility.SCUtil.getStringProperty(session, "foundation-msg", false);
	if (stepHeaderMsg != null) {
		session.removeAttribute("foundation-msg");
	}
%>
<div class="standardText" id="foundationCurrentStepHeader">
  Foundation profile: <b><%= org.apache.commons.lang.StringEscapeUtils.escapeHtml(stepHeaderProfileName) %></b>
  &nbsp;&nbsp;Step: <b><%= org.apache.commons.lang.StringEscapeUtils.escapeHtml(String.valueOf(stepHeaderStepId)) %></b>
<% if (stepHeaderMsg != null && stepHeaderMsg.length() > 0) { %>
  <br/><span class="c008833Bold10"><%= org.apache.commons.lang.StringEscapeUtils.escapeHtml(stepHeaderMsg) %></span>
<% } %>
</div>
