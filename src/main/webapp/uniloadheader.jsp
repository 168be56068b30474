<%@ page import="com.pritetec.configurator.servlets.Authenticate" %>
<%@ page import="com.pritetec.configurator.utility.CurrentProjectContextHolder" %>
<HTML>
<HEAD>
<META HTTP-EQUIV="Content-Type" CONTENT="text/html; charset=UTF-8">
<META HTTP-EQUIV="Cache-Control" content="no-cache">
<META HTTP-EQUIV="Pragma" CONTENT="no-cache">
<META HTTP-EQUIV="Expires" CONTENT="0">
<link href="css/uniload.css" rel="stylesheet" type="text/css">
</HEAD>
<% if (Authenticate.getServerShutdownTime() != null) { %>
    <font color="red"><b><pre>
<%= Authenticate.getServerShutdownMessage() %>
</pre></b></font>
<% } %>
<table cellpadding="0" cellspacing="0" border="0" width="100%" >
  	<tr>
       <td>
            <img border="0" src="ReloadImageServlet?source=application" >
        </td>
<%
 if (request.getSession(false) != null && request.getSession(false).getAttribute("LOGGED_IN") != null
     && CurrentProjectContextHolder.getProject() != null && CurrentProjectContextHolder.getUser() != null) {
	com.pritetec.configurator.domain.Project hdrProject = CurrentProjectContextHolder.getProject();
	String hdrProjectName = hdrProject.getName();
	com.pritetec.configurator.domain.User hdrUser = CurrentProjectContextHolder.getUser();
	int hdrProjectId = hdrProject.getId();
	boolean hdrRead = hdrUser.hasReadPermission(hdrProjectId);
	boolean hdrWrite = hdrUser.hasWritePermission(hdrProjectId);
	boolean hdrAdmin = hdrUser.isAdmin();
	boolean hdrFoundationOnly = hdrUser.isFoundationOnly();
	boolean hdrLibrarian = hdrUser.hasLibrarianPermission(hdrProjectId);
%><td><div style="text-align: center;">
	<a title="Main Menu" href="mainmenu.jsp">MM</a>
<% if (hdrWrite && !hdrFoundationOnly) { %>
<a title="Import Data" href="importFromZipFile.jsp">ID</a>
<% } %>
<% if (hdrRead && !hdrFoundationOnly) { %>
        <a title="Browse Repository by Oracle Navigator" href="treeView.jsp">BRbON</a>
        <a title="Knowledge Base Quick Access" href="favoritesTables.jsp">KBQA</a>
<% } %>
<% if (hdrProjectName != null && !hdrProjectName.equals("N/A")) { %>
        <a title="Foundation" href="FoundationStepManager?action=ACTION_PRO_INIT&currentStepId=1" target="_blank">F</a>
<% } %>
<% if (!hdrFoundationOnly) { %>
        <a title="Build Project" href="importSCFromFile.jsp" target="_blank">BP</a>
<% } %>
<% if (!hdrFoundationOnly && hdrLibrarian) { %>
        <a title="Patch Current Project" href="patchCurrentProject.jsp" target="_blank">PCP</a>
        <a title="Business Rules Administration" href="applyBusinessRules.jsp">BR</a>
<% } %>
<% if (hdrRead && !hdrFoundationOnly) { %>
        <a title="Generation Profiles" href="newprofilelist.jsp">GP</a>
        <a title="Scenario Maintenance" href="newscenariolist.jsp">SM</a>
<% } %>
        <a title="Job Controller" href="backgroundControllerPanel.jsp">JC</a>
<% if (hdrRead && !hdrFoundationOnly) { %>
        <a title="Navigations Management" href="scenario.jsp">NM</a>
<% } %>
<% if (hdrLibrarian && !hdrFoundationOnly) { %>
        <a title="Maintain Inventory/Navigation" href="treeView.jsp?isInvNavMaintenance=true">MI/N</a>
        <a title="Import/Replace Inventory" href="importOrReplace.jsp?pageTitleFragment=Import/Replace%20Inventory&extractServletUploadCommand=IMPORT_INVENTORY">I/RI</a>
        <a title="Import/Replace Navigation" href="importOrReplace.jsp?pageTitleFragment=Import/Replace%20Navigation&extractServletUploadCommand=IMPORT_NAVIGATION">I/RN</a>
        <a title="Script Management" href="scriptlist.jsp">SM</a>
<% } %>
<% if (!hdrFoundationOnly) { %>
          <a title="Projects" href="projectList.jsp">P</a>
<% } %>
<% if (hdrProject.isEnabled() && (hdrLibrarian || hdrAdmin)) { %>
          <a title="Knowledge Base Maintenance" href="massupdateKB.jsp">KBM</a>
          <a title="Version Control" href="versionControl.jsp">VC</a>
<% } %>
          <a title="Users" href="userlist.jsp">U</a>
<% if (hdrAdmin) { %>
          <a title="Groups" href="groupList.jsp">G</a>
          <a title="User Session Management" href="Authenticate?action=usersSession">USM</a>
          <a title="Logos Setup" href="logoSetup.jsp">LS</a>
<% } %>
    </div></td>
<% } %>
        <td>
            <img border="0" align="right" src="ReloadImageServlet?source=company" >
        </td>
    </tr>
  </table>
  <table cellpadding="0" cellspacing="0" border="0" width="100%" >
  	<tr>
        <td height="2" class="greenyTableLine">
        </td>
        <td height="2" class="greenyTableLine">
        </td>
    </tr>
  </table>
