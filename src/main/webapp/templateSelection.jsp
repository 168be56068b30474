<%@ page contentType="text/html;charset=UTF-8" %>
<%@ page import="java.util.List" %>
<%@ page import="org.apache.commons.lang.StringEscapeUtils" %>
<%@ page import="com.pritetec.configurator.service.DataService" %>
<%@ page import="com.pritetec.configurator.service.InventoryService" %>
<%@ page import="com.pritetec.configurator.utility.SpringUtil" %>
<%
	// Included (jsp:include) by reportGeneration.jsp: a select named resultSelectName listing
	// the templates (labels) of the rows of the table tableNameParameter, preceded by
	// msgParameter; the value chosen last is kept in the session attribute
	// sessionAttributeForSelectedValue.
	String tableNameParameter = request.getParameter("tableNameParameter");
	String resultSelectName = request.getParameter("resultSelectName");
	String msgParameter = request.getParameter("msgParameter");
	String sessionAttribute = request.getParameter("sessionAttributeForSelectedValue");
	Object selectedObject = sessionAttribute == null ? null : session.getAttribute(sessionAttribute);
	String selected = selectedObject == null ? "" : String.valueOf(selectedObject);
	List<String> templates = new java.util.ArrayList<String>();
	Integer templateTableId = null;
	if (tableNameParameter != null && tableNameParameter.length() > 0) {
		templateTableId = SpringUtil.getBean(InventoryService.class).getInventoryId(tableNameParameter);
	}
	if (templateTableId != null) {
		templates = SpringUtil.getBean(DataService.class).getDistinctValues(templateTableId, "inclusive_filter", null, -1);
	}
%>
<%= msgParameter == null ? "" : StringEscapeUtils.escapeHtml(msgParameter) %>
<select name="<%= StringEscapeUtils.escapeHtml(resultSelectName) %>" id="<%= StringEscapeUtils.escapeHtml(resultSelectName) %>">
  <option value="<%= com.pritetec.configurator.knowledge.reports.ReportGenerationEngine.RSC_IF_NOT_SET %>">(none)</option>
<%	for (int i = 0; i < templates.size(); i++) { %>
  <option value="<%= StringEscapeUtils.escapeHtml(templates.get(i)) %>" <%= templates.get(i).equals(selected) ? "selected" : "" %>><%= StringEscapeUtils.escapeHtml(templates.get(i)) %></option>
<%	} %>
</select>
