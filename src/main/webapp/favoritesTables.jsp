<%@ page contentType="text/html;charset=UTF-8" errorPage="generic_error.jsp" %>
<%@ page import="java.util.List" %>
<%@ page import="org.apache.commons.lang.StringEscapeUtils" %>
<%@ page import="com.pritetec.configurator.domain.ColumnValueSearchResult" %>
<%@ page import="com.pritetec.configurator.service.DataService" %>
<%@ page import="com.pritetec.configurator.utility.SCUtil" %>
<%@ page import="com.pritetec.configurator.utility.SpringUtil" %>
<%@ include file="checkuser.jsp" %>
<%@ include file="uniloadheader.jsp" %>
<%
	// Knowledge base quick access (header link KBQA): find tables by name or by data (AJAX
	// Knowledge getPathByTableName / getPathByData, XML <results><result><id/><name/><paths>)
	// and search column values (Knowledge columnValueSearch, lines
	// "VALUE=<value>;COLUMN_NAMES=<col>,<col>"; the results come back in the session).
	List<String> labels = SpringUtil.getBean(DataService.class).getDistinctFilters();
	String globalIncFilter = SCUtil.getStringProperty(mySession, "globalIncFilter", true);
	String criteria = SCUtil.getStringProperty(mySession, "COLUMN_VALUE_SEARCH_CRITERIA", true);
	List<ColumnValueSearchResult> results = (List<ColumnValueSearchResult>) mySession.getAttribute("COLUMN_VALUE_SEARCH_RESULTS");
	mySession.removeAttribute("COLUMN_VALUE_SEARCH_RESULTS");
	Throwable exception = SCUtil.getThrowableObjectFromHttpSession(mySession, "error");
	if (exception != null) {
		mySession.removeAttribute("error");
	}
%>
<html>
<head>
<META HTTP-EQUIV="Content-Type" CONTENT="text/html; charset=UTF-8">
<title>Knowledge Base Quick Access</title>
<script language="JavaScript">
function findTables(command, queryId) {
    var query = document.getElementById(queryId).value;
    var label = document.getElementById('searchLabel').value;
    var out = document.getElementById('pathResults');
    out.innerHTML = 'Searching...';
    var req = window.XMLHttpRequest ? new XMLHttpRequest() : new ActiveXObject("Microsoft.XMLHTTP");
    req.open("POST", "Knowledge", true);
    req.setRequestHeader("Content-Type", "application/x-www-form-urlencoded");
    req.onreadystatechange = function() {
        if (req.readyState != 4) return;
        var xml = req.responseXML;
        if (!xml || !xml.documentElement) {
            out.innerHTML = 'No answer.';
            return;
        }
        if (xml.documentElement.nodeName == 'error') {
            out.innerHTML = '<font color="red">' + escapeText(xml.documentElement.textContent || xml.documentElement.text) + '</font>';
            return;
        }
        var html = '<table style="border-collapse:collapse" cellpadding="2">';
        var results = xml.getElementsByTagName('result');
        for (var i = 0; i < results.length; i++) {
            var id = results[i].getElementsByTagName('id')[0].firstChild.nodeValue;
            var nameNode = results[i].getElementsByTagName('name')[0].firstChild;
            var name = nameNode ? nameNode.nodeValue : '';
            var paths = results[i].getElementsByTagName('path');
            html += '<tr><td class="cellEven" style="border:1px solid #cccc99"><a href="newdataentry.jsp?TableID=' + id + '">' + escapeText(name) + '</a></td><td class="cellEven" style="border:1px solid #cccc99">';
            for (var j = 0; j < paths.length; j++) {
                html += escapeText(paths[j].firstChild ? paths[j].firstChild.nodeValue : '') + '<br/>';
            }
            html += '</td></tr>';
        }
        out.innerHTML = html + '</table>';
    };
    req.send("command=" + command + "&queryString=" + encodeURIComponent(query) + "&label=" + encodeURIComponent(label));
}
function escapeText(s) {
    return String(s).replace(/&/g, '&amp;').replace(/</g, '&lt;').replace(/>/g, '&gt;');
}
</script>
</head>
<body>
<br>
<a href="mainmenu.jsp">Go back to the Main menu</a>
<br><br>
<table width="100%" border="0" cellspacing="0" cellpadding="0">
  <tr><td class="blueTitle13">Knowledge Base Quick Access</td></tr>
  <tr><td height="1" class="greenyTableLine"></td></tr>
</table>
<blockquote>
Label:
<select id="searchLabel" name="label">
  <option value="">(all labels)</option>
<%	for (int i = 0; i < labels.size(); i++) { %>
  <option value="<%= StringEscapeUtils.escapeHtml(labels.get(i)) %>" <%= labels.get(i).equals(globalIncFilter) ? "selected" : "" %>><%= StringEscapeUtils.escapeHtml(labels.get(i)) %></option>
<%	} %>
</select>
<br><br>
Table name: <input type="text" id="tableQuery" size="30"> <input type="button" value="Find tables" onclick="findTables('getPathByTableName', 'tableQuery')">
<br>
Data value: <input type="text" id="dataQuery" size="30"> <input type="button" value="Find tables holding it" onclick="findTables('getPathByData', 'dataQuery')">
<br><br>
<div id="pathResults"></div>
<br>
<div class="blueTitle13">Column value search</div>
<% if (exception != null) { %>
<font color="red"><b id="error"><%= StringEscapeUtils.escapeHtml(exception.getMessage()) %></b></font><br>
<% } %>
<form name="searchForm" method="post" action="Knowledge"
      onsubmit="document.searchForm.label.value = document.getElementById('searchLabel').value; return true;">
  <input type="hidden" name="command" value="columnValueSearch">
  <input type="hidden" name="label" value="">
  One search per line: VALUE=&lt;value&gt;;COLUMN_NAMES=&lt;column&gt;,&lt;column&gt;<br>
  <textarea name="COLUMN_VALUE_SEARCH_CRITERIA" cols="80" rows="5"><%= StringEscapeUtils.escapeHtml(criteria) %></textarea><br>
  <input type="submit" value="Search">
</form>
<% if (results != null) { %>
<table id="columnValueSearchResults" style="border-collapse:collapse" cellpadding="2" cellspacing="0" border="0">
  <tr><td class="tableHeader1">Table</td><td class="tableHeader1">Column</td><td class="tableHeader1">Label</td><td class="tableHeader1">Records</td></tr>
<%	for (int i = 0; i < results.size(); i++) {
		ColumnValueSearchResult r = results.get(i); %>
  <tr>
    <td class="cellEven" style="border:1px solid #cccc99"><a href="newdataentry.jsp?TableID=<%= r.getTableId() %>"><%= StringEscapeUtils.escapeHtml(r.getTableName()) %></a></td>
    <td class="cellEven" style="border:1px solid #cccc99"><%= StringEscapeUtils.escapeHtml(r.getColumnName()) %></td>
    <td class="cellEven" style="border:1px solid #cccc99"><%= StringEscapeUtils.escapeHtml(r.getLabel()) %></td>
    <td class="cellEven" style="border:1px solid #cccc99"><%= r.getRecordCount() %></td>
  </tr>
<%	} %>
</table>
<% if (results.isEmpty()) { %>No match.<% } %>
<% } %>
</blockquote>
</body>
</html>
