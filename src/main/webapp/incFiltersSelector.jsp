<%@ page contentType="text/html;charset=UTF-8" %><%@ page import="java.util.List" %><%@ page import="java.util.Arrays" %><%@ page import="org.apache.commons.lang.StringEscapeUtils" %><%@ page import="com.pritetec.configurator.service.DataService" %><%@ page import="com.pritetec.configurator.utility.SpringUtil" %><%@ page import="com.pritetec.configurator.utility.CurrentProjectContextHolder" %><%
	// Label picker included (jsp:include) inside a form by copyProject.jsp, newprofile.jsp,
	// massupdateKB.jsp and versionControl.jsp. It keeps the chosen labels, comma-delimited, in
	// the form field "selectedFilters" (also its id, read by the including page's scripts).
	// Parameters: PROJECT_ID (labels of that project, else of the current one), sourceIncFilters
	// (labels checked at first), DEFAULT_CHECKED_STATUS (1 = all checked at first),
	// IS_FILTER_READ_ONLY (false = labels may also be typed in), LIST_WIDTH, LIST_HEIGHT.
	String projectIdParam = request.getParameter("PROJECT_ID");
	List<String> labels;
	if (projectIdParam != null && projectIdParam.trim().length() > 0 && !projectIdParam.equals("null")) {
		// Labels of that project (none for -1, no source project: a blank copy); the current one is kept.
		int projectId = Integer.parseInt(projectIdParam.trim());
		Integer currentProjectId = CurrentProjectContextHolder.getProjectId();
		try {
			CurrentProjectContextHolder.setState(projectId);
			labels = projectId == -1 ? new java.util.ArrayList<String>() : SpringUtil.getBean(DataService.class).getDistinctFilters();
		} finally {
			CurrentProjectContextHolder.setState(currentProjectId);
		}
	} else {
		labels = SpringUtil.getBean(DataService.class).getDistinctFilters();
	}
	String sourceIncFilters = request.getParameter("sourceIncFilters");
	if (sourceIncFilters == null || sourceIncFilters.equals("null")) {
		sourceIncFilters = "";
	}
	List<String> preselected = Arrays.asList(sourceIncFilters.split("\\s*,\\s*"));
	boolean allChecked = "1".equals(request.getParameter("DEFAULT_CHECKED_STATUS"));
	boolean isReadOnly = !"false".equalsIgnoreCase(request.getParameter("IS_FILTER_READ_ONLY"));
	String width = request.getParameter("LIST_WIDTH") == null ? "300" : request.getParameter("LIST_WIDTH");
	String height = request.getParameter("LIST_HEIGHT") == null ? "200" : request.getParameter("LIST_HEIGHT");
	StringBuffer initial = new StringBuffer();
	StringBuffer otherLabels = new StringBuffer();
	for (int i = 0; i < preselected.size(); i++) {
		String label = preselected.get(i);
		if (label.length() > 0 && !labels.contains(label)) {
			otherLabels.append(otherLabels.length() > 0 ? "," : "").append(label);
		}
	}
%>
<script language="JavaScript">
function incFiltersSelectorUpdate() {
    var boxes = document.getElementsByName('incFiltersSelectorLabel');
    var result = '';
    for (var i = 0; i < boxes.length; i++) {
        if (boxes[i].checked) {
            result = result + (result.length > 0 ? ',' : '') + boxes[i].value;
        }
    }
    var other = document.getElementById('incFiltersSelectorOther');
    if (other && other.value.replace(/\s/g, '').length > 0) {
        result = result + (result.length > 0 ? ',' : '') + other.value.replace(/\s*,\s*/g, ',').replace(/^\s+|\s+$/g, '');
    }
    document.getElementById('selectedFilters').value = result;
}
function incFiltersSelectorAll(checked) {
    var boxes = document.getElementsByName('incFiltersSelectorLabel');
    for (var i = 0; i < boxes.length; i++) {
        boxes[i].checked = checked;
    }
    incFiltersSelectorUpdate();
}
</script>
<div class="standardText">Labels:
  <a href="javascript:incFiltersSelectorAll(true)">select all</a> |
  <a href="javascript:incFiltersSelectorAll(false)">select none</a></div>
<div class="inventoryTextArea" style="width:<%= width %>px;height:<%= height %>px;overflow:auto;border:1px solid #cccc99">
<%
	for (int i = 0; i < labels.size(); i++) {
		String label = labels.get(i);
		boolean checked = allChecked || preselected.contains(label);
		if (checked) {
			initial.append(initial.length() > 0 ? "," : "").append(label);
		}
%>  <input type="checkbox" name="incFiltersSelectorLabel" value="<%= StringEscapeUtils.escapeHtml(label) %>" <%= checked ? "checked" : "" %> onclick="incFiltersSelectorUpdate()"> <%= StringEscapeUtils.escapeHtml(label) %><br/>
<%	} %>
<% if (labels.isEmpty()) { %>  (no label in this project)<% } %>
</div>
<% if (!isReadOnly) {
	if (otherLabels.length() > 0) {
		initial.append(initial.length() > 0 ? "," : "").append(otherLabels);
	}
%>
<div class="standardText">Other labels (comma separated):
  <input type="text" id="incFiltersSelectorOther" size="40" value="<%= StringEscapeUtils.escapeHtml(otherLabels.toString()) %>" onkeyup="incFiltersSelectorUpdate()" onchange="incFiltersSelectorUpdate()"></div>
<% } %>
<input type="hidden" name="selectedFilters" id="selectedFilters" value="<%= StringEscapeUtils.escapeHtml(initial.toString()) %>">
