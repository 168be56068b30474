<%@ page contentType="text/html;charset=UTF-8" errorPage="generic_error.jsp" %>
<%@ page import="java.util.List" %>
<%@ page import="com.pritetec.configurator.dao.ProjectDao" %>
<%@ page import="com.pritetec.configurator.domain.Project" %>
<%@ page import="com.pritetec.configurator.domain.User" %>
<%@ page import="com.pritetec.configurator.utility.SpringUtil" %>
<%@ include file="checkuser.jsp" %>
<%@ include file="uniloadheader.jsp" %>
<%
	Project myProjectSession = CurrentProjectContextHolder.getProject();
	User currentUser = CurrentProjectContextHolder.getUser();
	int currentProjectId = myProjectSession.getId();
	boolean hasRead = currentUser.hasReadPermission(currentProjectId);
	boolean hasWrite = currentUser.hasWritePermission(currentProjectId);
	boolean hasLibrarian = currentUser.hasLibrarianPermission(currentProjectId);
	boolean isAdmin = currentUser.isAdmin();
	boolean isFoundationOnly = currentUser.isFoundationOnly();
	String projectName = myProjectSession.getName();
	List<Project> allProjects = SpringUtil.getBean(ProjectDao.class).getAllProjects();
%>
<title>Configurator - Main Menu</title>
<BODY>
<blockquote>
<table width="700" border="0" cellspacing="0" cellpadding="0">
  <tr><td class="blueTitle13">Main Menu</td></tr>
  <tr><td height="1" class="greenyTableLine"></td></tr>
  <tr><td>User: <b id="currentUser"><%= currentUser.getFirstName() %>&nbsp;<%= currentUser.getLastName() %></b>
      &nbsp;&nbsp;Working project: <b id="currentProject"><%= projectName %></b>
      &nbsp;&nbsp;<a href="Authenticate?action=logout&userId=<%= currentUser.getId() %>">Log out</a></td></tr>
</table>
<br>
<form action="ProjectServlet" method="post">
  <input type="hidden" name="command" value="switchProject">
  Switch working project:
  <select name="projectId">
<%
	for (int i = 0; i < allProjects.size(); i++) {
		Project p = allProjects.get(i);
		if (!p.isEnabled() || !currentUser.hasReadPermission(p.getId())) {
			continue;
		}
%>    <option value="<%= p.getId() %>" <%= p.getId() == currentProjectId ? "selected" : "" %>><%= p.getName() %></option>
<%	} %>
  </select>
  <input type="submit" value="Switch">
</form>
<br>
<table style="border-collapse:collapse" cellpadding="3" cellspacing="0" border="0" width="700">
  <tr><th class="tableHeader1" align="left">Area</th><th class="tableHeader1" align="left">Pages</th></tr>
<% if (!isFoundationOnly) { %>
  <tr><td class="cellEven">Projects</td><td class="cellEven">
    <a href="projectList.jsp">Projects</a>
    <% if (isAdmin) { %>| <a href="copyProject.jsp?projectId=-1">New blank project</a><% } %>
    | <a href="importSCFromFile.jsp">Build project from a zip file</a>
    <% if (isAdmin) { %>| <a href="buildProjectFromZipLocalFile.jsp">Build project from a server file</a><% } %>
    <% if (hasLibrarian) { %>| <a href="patchCurrentProject.jsp">Patch current project</a><% } %>
    <% if (hasRead && currentProjectId != -1) { %>| <a href="projectStatistics.jsp?projectId=<%= currentProjectId %>">Project statistics</a><% } %>
    | <a href="uploadSvnZip.jsp">Upload a project or patch zip to SVN</a>
  </td></tr>
<% } %>
  <tr><td class="cellEven">Users</td><td class="cellEven">
    <a href="userlist.jsp">Users</a>
    <% if (isAdmin) { %>| <a href="groupList.jsp">Groups</a>
    | <a href="Authenticate?action=usersSession">User sessions</a>
    | <a href="userSizes.jsp">User size report</a><% } %>
  </td></tr>
<% if (hasRead && !isFoundationOnly) { %>
  <tr><td class="cellEven">Scenarios and profiles</td><td class="cellEven">
    <a href="newscenariolist.jsp">Scenarios</a>
    | <a href="newprofilelist.jsp">Generation profiles</a>
    | <a href="scenario.jsp">Navigations</a>
    | <a href="inventoriesList.jsp">Inventories</a>
  </td></tr>
  <tr><td class="cellEven">Knowledge base</td><td class="cellEven">
    <a href="treeView.jsp">Repository tree</a>
    | <a href="favoritesTables.jsp">Knowledge base quick access</a>
    <% if (hasWrite) { %>| <a href="importFromZipFile.jsp">Import data</a><% } %>
    <% if (myProjectSession.isEnabled() && (hasLibrarian || isAdmin)) { %>| <a href="massupdateKB.jsp">Knowledge base maintenance</a>
    | <a href="versionControl.jsp">Version control</a><% } %>
  </td></tr>
<% } %>
<% if (hasLibrarian && !isFoundationOnly) { %>
  <tr><td class="cellEven">Library</td><td class="cellEven">
    <a href="treeView.jsp?isInvNavMaintenance=true">Maintain inventories/navigations</a>
    | <a href="importOrReplace.jsp?pageTitleFragment=Import/Replace%20Inventory&extractServletUploadCommand=IMPORT_INVENTORY">Import/replace inventory</a>
    | <a href="importOrReplace.jsp?pageTitleFragment=Import/Replace%20Navigation&extractServletUploadCommand=IMPORT_NAVIGATION">Import/replace navigation</a>
    | <a href="scriptlist.jsp">Scripts</a>
    | <a href="applyBusinessRules.jsp">Business rules</a>
  </td></tr>
<% } %>
<% if (hasRead && !isFoundationOnly) { %>
  <tr><td class="cellEven">Reports</td><td class="cellEven">
    <a href="treeView.jsp">Reports (printer link of a menu in the repository tree)</a>
  </td></tr>
<% } %>
<% if (projectName != null && !projectName.equals("N/A")) { %>
  <tr><td class="cellEven">Foundation</td><td class="cellEven">
    <a href="FoundationStepManager?action=ACTION_PRO_INIT&currentStepId=1">Foundation wizard</a>
  </td></tr>
<% } %>
  <tr><td class="cellEven">Server</td><td class="cellEven">
    <a href="backgroundControllerPanel.jsp">Job controller</a>
    | <a href="version.jsp">Version</a>
    <% if (isAdmin) { %>| <a href="logoSetup.jsp">Logos setup</a><% } %>
  </td></tr>
</table>
</blockquote>
</BODY>
</HTML>
