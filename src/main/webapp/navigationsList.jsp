<%@ page contentType="text/html;charset=UTF-8" errorPage="generic_error.jsp" %>
<%@ page import="org.apache.commons.lang.StringEscapeUtils" %>
<%@ page import="com.pritetec.configurator.servlets.NavigationEditorService" %>
<%@ page import="com.pritetec.configurator.utility.SCUtil" %>
<%@ include file="checkuser.jsp" %>
<%@ include file="uniloadheader.jsp" %>
<%
	// Navigation finder (linked from treeView.jsp; NavigationCreate deleteNavigation comes back
	// here, with "deletionError" on failure): pick a navigation to edit (/createNavigation
	// mode=edit) or delete. Broken navigations are listed first, in red.
	boolean hasLibrarianPermission = CurrentProjectContextHolder.getUser().hasLibrarianPermission(CurrentProjectContextHolder.getProjectId().intValue());
	String deletionError = SCUtil.getStringProperty(mySession, "deletionError", true);
	mySession.removeAttribute("deletionError");
	String successMessage = SCUtil.getStringProperty(mySession, "success-parsing", false);
	if (successMessage != null) {
		mySession.removeAttribute("success-parsing");
	}
%>
<html>
<head>
<meta http-equiv="Content-Type" content="text/html; charset=UTF-8" />
<title>Manage Navigations</title>
<link href="css/inv-nav.css" rel="stylesheet" type="text/css" />
<script type="text/javascript">
function selectedNavigation() {
    var sel = document.getElementById('navigationSelection');
    if (sel.selectedIndex < 0) {
        alert('Select a navigation first.');
        return null;
    }
    return sel.options[sel.selectedIndex];
}
function findNavigation(forward, fromStart) {
    var text = document.getElementById('navigationFinder').value.toUpperCase();
    var sel = document.getElementById('navigationSelection');
    var n = sel.options.length;
    if (n == 0 || text.length == 0) return;
    var start = fromStart ? 0 : sel.selectedIndex + (forward ? 1 : -1);
    for (var k = 0; k < n; k++) {
        var i = ((start + (forward ? k : -k)) % n + n) % n;
        if (sel.options[i].text.toUpperCase().indexOf(text) != -1) {
            sel.selectedIndex = i;
            return;
        }
    }
}
function editNavigation() {
    var opt = selectedNavigation();
    if (opt) window.open('createNavigation?mode=edit&decided=true&navigationId=' + opt.value, '_blank');
}
function deleteNavigation() {
    var opt = selectedNavigation();
    if (opt && confirm('Do you really want to delete the navigation ' + opt.text + '?')) {
        window.location = 'createNavigation?command=deleteNavigation&navigationName=' + encodeURIComponent(opt.text);
    }
}
</script>
</head>
<body>
<br/>
<a href="mainmenu.jsp">Go back to the Main menu</a>
<br/>
<% if (deletionError.trim().length() > 0) { %>
<br/><div class="cFF0000Bold10" id="deletionError"><%= StringEscapeUtils.escapeHtml(deletionError).replaceAll("\\n", "<br/>") %></div><br/>
<% } %>
<div class="c008833Bold10"><% if (successMessage != null) { %><%= StringEscapeUtils.escapeHtml(successMessage) %><hr/><br/><% } %></div>
<div class="inventoryColumnHeader">
<br/>
<span>Find:</span>
<input type="text" autocomplete="off" id="navigationFinder" class="inventoryTextbox180" onkeyup="findNavigation(true, true)"/>
<input type="button" value="Previous" onclick="findNavigation(false, false)"/>
<input type="button" value="Next" onclick="findNavigation(true, false)"/><br/><br/>
<select size="25" id="navigationSelection"><%= NavigationEditorService.getOptionsForNavigationListbox() %></select>
<br/><br/>
<input type="button" <%= hasLibrarianPermission ? "" : "disabled " %>onclick="editNavigation()" value="Edit"/>
<input type="button" <%= hasLibrarianPermission ? "" : "disabled " %>onclick="deleteNavigation()" value="Delete"/>
<% if (hasLibrarianPermission) { %>
<a href="createNavigation?mode=new&decided=false" target="_blank">New navigation</a>
<% } %>
<br/><br/>
</div>
</body>
</html>
