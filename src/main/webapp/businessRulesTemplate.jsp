<%@ page contentType="text/html;charset=UTF-8" %>
<%@ page import="java.util.List" %>
<%@ page import="org.apache.commons.lang.StringEscapeUtils" %>
<%@ page import="com.pritetec.configurator.dao.ProjectDao" %>
<%@ page import="com.pritetec.configurator.domain.Project" %>
<%@ page import="com.pritetec.configurator.domain.User" %>
<%@ page import="com.pritetec.configurator.service.DataService" %>
<%@ page import="com.pritetec.configurator.utility.CurrentProjectContextHolder" %>
<%@ page import="com.pritetec.configurator.utility.SCUtil" %>
<%@ page import="com.pritetec.configurator.utility.SpringUtil" %>
<%!
	private static String h(Object o) {
		return o == null ? "" : StringEscapeUtils.escapeHtml(String.valueOf(o));
	}
%>
<%
	// Included (jsp:include) by applyBusinessRules.jsp and foundation-step-bre.jsp: the form
	// "form" that BusinessRulesServlet.createBusinessRulesJob reads (brSetName, brIdentifier,
	// selectedFilter, brMode W = workbench, newIF, sourceProjectId). The including page sets
	// the form's action and submits it. The last values are kept in the session (br-menu-*);
	// an error of the last submit is under "business-rule-error".
	Throwable brError = SCUtil.getThrowableObjectFromHttpSession(session, "business-rule-error");
	if (brError != null) {
		session.removeAttribute("business-rule-error");
	}
	String brSetName = SCUtil.getStringProperty(session, "br-menu-brSetName", true);
	String brIdentifier = SCUtil.getStringProperty(session, "br-menu-brIdentifier", true);
	String selectedIF = request.getParameter("selectedFilter") != null ? request.getParameter("selectedFilter")
		: SCUtil.getStringProperty(session, "br-menu-selectedInclusiveFilter", true);
	String sourceProjectId = SCUtil.getStringProperty(session, "br-menu-sourceProjectId", true);
	boolean isWorkbench = "true".equals(SCUtil.getStringProperty(session, "isWorkbenchMode", true));
	Project currentProject = CurrentProjectContextHolder.getProject();
	User currentUser = CurrentProjectContextHolder.getUser();
	if (sourceProjectId.length() == 0) {
		sourceProjectId = String.valueOf(currentProject.getId());
	}
	List<String> labels = SpringUtil.getBean(DataService.class).getDistinctFilters();
	List<Project> projects = SpringUtil.getBean(ProjectDao.class).getAllProjects();
%>
<% if (brError != null) { %>
<blockquote><font color="red"><b>Unable to complete the request because of the following error:<br/>
<span id="business-rule-error"><%= h(brError.getMessage()) %></span></b></font></blockquote>
<% } %>
<blockquote>
<table width="100%" border="0" cellspacing="0" cellpadding="0">
  <tr><td class="blueTitle13">Apply Business Rules</td></tr>
  <tr><td height="1" class="greenyTableLine"></td></tr>
</table>
<form name="form" method="post" action="BusinessRulesServlet?command=applyBusinessRules">
  <table border="0" cellpadding="3" cellspacing="0">
    <tr><td class="standardText">Business rules project</td><td>
      <select name="sourceProjectId">
<%	for (int i = 0; i < projects.size(); i++) {
		Project p = projects.get(i);
		if (!p.isEnabled() || !currentUser.hasReadPermission(p.getId())) {
			continue;
		}
%>        <option value="<%= p.getId() %>" <%= String.valueOf(p.getId()).equals(sourceProjectId) ? "selected" : "" %>><%= h(p.getName()) %></option>
<%	} %>
      </select></td></tr>
    <tr><td class="standardText">Business rules set name</td><td><input type="text" name="brSetName" id="brSetName" size="40" value="<%= h(brSetName) %>"></td></tr>
    <tr><td class="standardText">Business rules set identifier</td><td><input type="text" name="brIdentifier" id="brIdentifier" size="40" value="<%= h(brIdentifier) %>"></td></tr>
    <tr><td class="standardText">Data label (inclusive filter)</td><td>
      <select name="selectedFilter">
        <option value=""></option>
<%	for (int i = 0; i < labels.size(); i++) { %>
        <option value="<%= h(labels.get(i)) %>" <%= labels.get(i).equals(selectedIF) ? "selected" : "" %>><%= h(labels.get(i)) %></option>
<%	} %>
      </select></td></tr>
    <tr><td class="standardText">Mode</td><td>
      <input type="radio" name="brMode" value="N" <%= isWorkbench ? "" : "checked" %>> Write the results under a new label:
      <input type="text" name="newIF" size="30"><br/>
      <input type="radio" name="brMode" value="W" <%= isWorkbench ? "checked" : "" %>> Workbench (label BR.WORKBENCH)
    </td></tr>
  </table>
</form>
</blockquote>
