<%@ page contentType="text/html;charset=UTF-8" errorPage="generic_error.jsp" %>
<%@ page import="java.util.List" %>
<%@ page import="org.apache.commons.lang.StringEscapeUtils" %>
<%@ page import="com.pritetec.configurator.domain.DataRow" %>
<%@ page import="com.pritetec.configurator.foundation.FoundationField" %>
<%@ page import="com.pritetec.configurator.foundation.FoundationFieldManager" %>
<%@ page import="com.pritetec.configurator.foundation.FoundationStepCUR" %>
<%@ page import="com.pritetec.configurator.service.FoundationService" %>
<%@ page import="com.pritetec.configurator.utility.FileType" %>
<%@ page import="com.pritetec.configurator.utility.SCUtil" %>
<%@ page import="com.pritetec.configurator.utility.SpringUtil" %>
<%@ include file="checkuser.jsp" %>
<%@ include file="uniloadheader.jsp" %>
<%
	// Foundation wizard step CUR (Enable Currencies): download the Excel template
	// (ACTION_CUR_DOWNLOAD_TEMPLATE), upload it back (ACTION_CUR_UPLOAD_TEMPLATE, multipart)
	// and see the current values of the profile's label. Back/next move through
	// FoundationStepManager.
	request.setCharacterEncoding("UTF-8");
	Integer profileId = SCUtil.getIntegerProperty(request, "profileId");
	String currentStepId = request.getParameter("currentStepId");
	if (currentStepId != null) {
		currentStepId = java.net.URLEncoder.encode(currentStepId, "UTF-8");
	}
	boolean hasWritePermission = CurrentProjectContextHolder.getUser().hasWritePermission(CurrentProjectContextHolder.getProjectId().intValue());
	String fsm = "FoundationStepManager?currentStepId=" + currentStepId + "&profileId=" + profileId + "&action=";
	Throwable exception = SCUtil.getThrowableObjectFromHttpSession(mySession, "error-foundation");
	if (exception != null) {
		mySession.removeAttribute("error-foundation");
	}
%>
<html>
<head>
<META HTTP-EQUIV="Content-Type" CONTENT="text/html; charset=UTF-8">
<title>Configurator - Foundation</title>
<script language="JavaScript">
function uploadTemplate() {
  document.getElementById("disableDivTag").style.display = "none";
  document.form2.submit();
}
</script>
</head>
<body>
<br>
<a href="<%= fsm %>ACTION_CUR_BACK"><img src="images/btn-back.gif" alt="Back" border="0" ALIGN="ABSMIDDLE"/></a>
<a href="<%= fsm %>ACTION_CUR_NEXT"><img src="images/next.gif" alt="Next" border="0" ALIGN="ABSMIDDLE"/></a>
<% if (!hasWritePermission) { %>
<span class="standardText"><font color="red"><b>You have READ-ONLY permissions.</b></font></span>
<% } %>
<br>
<% if (exception != null) { %>
<blockquote><font color="red"><b>Unable to complete the request because of the following error:<br/>
<span id="error-foundation"><%= StringEscapeUtils.escapeHtml(exception.getMessage()) %></span></b></font></blockquote>
<% } %>
<jsp:include page="foundationCurrentStepHeader.jsp"/>
<blockquote>
  <table width="100%" border="0" cellspacing="0" cellpadding="0">
    <tr><td class="blueTitle13">Enable Currencies</td></tr>
    <tr><td height="1" class="greenyTableLine"></td></tr>
  </table>
  <blockquote>
    <table>
      <tr><td class="blueTitle13">Import the template</td><td>&nbsp;&nbsp;&nbsp;</td>
          <td><a href="<%= fsm %>ACTION_CUR_DOWNLOAD_TEMPLATE&exportType=<%= FileType.XLS.toString() %>">Download (Excel)</a></td></tr>
      <tr><td class="greenyTableLine" height="1"></td></tr>
    </table>
<% if (hasWritePermission) { %>
    <form name="form2" method="POST" enctype="multipart/form-data" action="<%= fsm %>ACTION_CUR_UPLOAD_TEMPLATE">
      <input type="file" name="myFile" size="80"><br><br>
      <div id="disableDivTag"><input type="button" value="Upload" onclick="uploadTemplate()"></div>
    </form>
<% } %>
  </blockquote>
<%
	List<FoundationField> fields = FoundationFieldManager.getFields(FoundationStepCUR.FIELD_TABLE_NAME);
	String inclusiveFilter = SpringUtil.getBean(FoundationService.class).getFoundationProfileInclFilter(profileId);
	List<DataRow> rows = FoundationStepCUR.getData(inclusiveFilter);
	int colCount = Math.min(fields.size(), FoundationStepCUR.COLUMNS_TO_DISPLAY_COUNT);
%>
  <table id="tableAcc" border="1" cellspacing="0" cellpadding="2">
    <tr>
<%	for (int i = 0; i < colCount; i++) { %>
      <td class="tableHeader1" valign="top"><%= StringEscapeUtils.escapeHtml(fields.get(i).getTitle()) %></td>
<%	} %>
    </tr>
<%
	for (int i = 0; i < rows.size(); i++) {
		String[] values = rows.get(i).getValues();
%>
    <tr valign="top">
<%		for (int j = 0; j < colCount; j++) {
			String value = (values != null && j < values.length) ? values[j] : null; %>
      <td><%= value == null || value.length() == 0 ? "&nbsp;" : StringEscapeUtils.escapeHtml(value) %></td>
<%		} %>
    </tr>
<%	} %>
  </table>
</blockquote>
</body>
</html>
