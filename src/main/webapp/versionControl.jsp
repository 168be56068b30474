<%@ page contentType="text/html;charset=UTF-8" errorPage="generic_error.jsp" %>
<%@ include file="checkuser.jsp" %>
<%@ include file="uniloadheader.jsp" %>
<%
	// Version control: copies the data of the chosen labels under a new label, as a queued job
	// (TreeNodeEditorServlet command=versionControl, then outputVersionControl.jsp). Errors come
	// back under "massUpdateError".
	Throwable exception = com.pritetec.configurator.utility.SCUtil.getThrowableObjectFromHttpSession(mySession, "massUpdateError");
	if (exception != null) {
		mySession.removeAttribute("massUpdateError");
	}
%>
<html>
<head>
<META HTTP-EQUIV="Content-Type" CONTENT="text/html; charset=UTF-8">
<title>Version Control</title>
<script language="JavaScript">
function versionControl() {
    var newInclFilter = document.getElementById('newInclFilter').value;
    if (newInclFilter == '') {
        alert('You must specify the new label.');
        return;
    }
    if (document.getElementById('selectedFilters').value.length == 0) {
        alert('ERROR: No labels have been selected.');
        return;
    }
    document.form.submit();
}
</script>
</head>
<body>
<br>
<a href="mainmenu.jsp">Go back to the Main menu</a>
<br><br>
<table width="100%" border="0" cellspacing="0" cellpadding="0">
  <tr><td class="blueTitle13">Version Control</td></tr>
  <tr><td height="1" class="greenyTableLine"></td></tr>
</table>
<% if (exception != null) { %>
   <font color="red"><b>Unable to complete the action because of the following error: </b></font><br/>
   <textarea id="massUpdateError" readonly="readonly" COLS="60" ROWS="5"><%= org.apache.commons.lang.StringEscapeUtils.escapeHtml(com.pritetec.configurator.utility.SCUtil.getAllThrowableMessages(exception)) %></textarea>
<% } %>
<blockquote>
<form name="form" method="post" action="TreeNodeEditorServlet">
  <input type="hidden" name="command" value="versionControl">
  <jsp:include page="incFiltersSelector.jsp">
    <jsp:param name="IS_FILTER_READ_ONLY" value="true"/>
    <jsp:param name="LIST_WIDTH" value="500"/>
    <jsp:param name="LIST_HEIGHT" value="300"/>
  </jsp:include>
  <br>
  New label: <input type="text" name="newInclFilter" id="newInclFilter" size="40">
  <input type="button" value="Create the new version" onclick="versionControl()">
</form>
</blockquote>
</body>
</html>
