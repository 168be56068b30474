/*
 * Renders a project editor page. It first checks that a session already existed and sends the user
 * to login.jsp if not. It then writes a header whose navigation links depend on the current user's
 * permissions, taken from CurrentProjectContextHolder. Next it loads the project named by the
 * projectId request parameter through Spring-provided DAOs and writes a form that posts to
 * ProjectServlet. The form covers name, description, status, group, the default-project flag,
 * optional audit and export settings, and version control. Any Throwable other than
 * SkipPageException discards buffered output and goes to generic_error.jsp, and the page context
 * is released in the finally block.
 */
package org.apache.jsp;

import com.pritetec.configurator.dao.ProjectDao;
import com.pritetec.configurator.dao.UserDao;
import com.pritetec.configurator.domain.IdAndName;
import com.pritetec.configurator.domain.Project;
import com.pritetec.configurator.domain.ProjectXUser;
import com.pritetec.configurator.domain.User;
import com.pritetec.configurator.servlets.Authenticate;
import com.pritetec.configurator.utility.Config;
import com.pritetec.configurator.utility.CurrentProjectContextHolder;
import com.pritetec.configurator.utility.SCUtil;
import com.pritetec.configurator.utility.SpringUtil;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.SkipPageException;

import org.springframework.util.Assert;

public final class project_jsp extends org.apache.jasper.runtime.HttpJspBase
    implements org.apache.jasper.runtime.JspSourceDependent {

  /**
   * Paths of the included pages this page depends on, handed to the JSP container through
   * getDependants.
   */
  private static java.util.List jspDependants;

  static {
    jspDependants = new java.util.ArrayList(2);
    jspDependants.add("/checkuser.jsp");
    jspDependants.add("/uniloadheader.jsp");
  }

  public Object getDependants() {
    return jspDependants;
  }

  /**
   * Replaces the five HTML-special characters with entities so that values from the project, group
   * or error message cannot break out of attribute or element text, for example a<b" becomes
   * a&lt;b&quot;. A null input returns null rather than an empty string.
   */
  private static String escapeHtml(String value) {
    if (value == null) {
      return null;
    }
    // The initial capacity is the input length, which covers the common case where nothing is
    // replaced; the builder grows when entities lengthen the output.
    StringBuilder sb = new StringBuilder(value.length());
    for (int i = 0; i < value.length(); i++) {
      char c = value.charAt(i);
      switch (c) {
        case '&': sb.append("&amp;"); break;
        case '<': sb.append("&lt;"); break;
        case '>': sb.append("&gt;"); break;
        case '"': sb.append("&quot;"); break;
        case '\'': sb.append("&#39;"); break;
        default: sb.append(c);
      }
    }
    return sb.toString();
  }

  public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws java.io.IOException, ServletException {

    JspFactory _jspxFactory = null;
    javax.servlet.jsp.PageContext pageContext = null;
    HttpSession session = null;
    ServletContext application = null;
    ServletConfig config = null;
    JspWriter out = null;
    Object page = this;
    JspWriter _jspx_out = null;
    PageContext _jspx_page_context = null;


    try {
      _jspxFactory = JspFactory.getDefaultFactory();
      response.setContentType("text/html;charset=UTF-8");
      // The session is fetched before getPageContext because that call is made with
      // needsSession=true and creates a session. Checking afterwards would never see a missing
      // session.
      HttpSession mySession = request.getSession(false);
      // Sets generic_error.jsp as the error page, requires a session, and uses an 8192-character
      // buffer with autoflush. The buffer is what lets the catch block clear partial output before
      // forwarding.
      pageContext = _jspxFactory.getPageContext(this, request, response,
      			"generic_error.jsp", true, 8192, true);
      _jspx_page_context = pageContext;
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;

      out.write("<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.01//EN\" \"http://www.w3.org/TR/html4/strict.dtd\">\r\n");

	// get session key.
       
		try {
		    // The exception is thrown and caught at once so that it is stored under "error-login"
		    // on the session the page context just created, where login.jsp can read it. The
		    // return stops any further rendering after the redirect.
		    if (mySession == null ) {
		        String errorMessage = "Your session has expired. Please login again.";
			throw new Exception(errorMessage);
		    }
		}catch(Exception ex) {
			ex.printStackTrace();
			session.setAttribute("error-login", ex);
			response.sendRedirect("login.jsp");
			return;
		 }

      out.write('\r');
      out.write('\n');
      out.write("\r\n\r\n\r\n\r\n\r\n\r\n\r\n\r\n\r\n<HTML>\r\n<HEAD>\r\n<META HTTP-EQUIV=\"Content-Type\" CONTENT=\"text/html; charset=UTF-8\">\r\n<META HTTP-EQUIV=\"Cache-Control\" content=\"no-cache\">\r\n<META HTTP-EQUIV=\"Pragma\" CONTENT=\"no-cache\">\r\n<META HTTP-EQUIV=\"Expires\" CONTENT=\"0\">\r\n<link href=\"css/uniload.css\" rel=\"stylesheet\" type=\"text/css\">\r\n</HEAD>\r\n\r\n\r\n");
// A shutdown banner is written only while Authenticate reports a shutdown time.
if (Authenticate.getServerShutdownTime()!= null) { 
      out.write("\r\n    <font color=\"red\"><b><pre>\r\n");
      out.print( Authenticate.getServerShutdownMessage() );
      out.write("\r\n</pre></b></font>\r\n");
} 
      out.write("\r\n\r\n<table cellpadding=\"0\" cellspacing=\"0\" border=\"0\" width=\"100%\" >\r\n  \t<tr>\r\n       <td>\r\n            <img border=\"0\" \r\n            src=\"ReloadImageServlet?source=application\" >\r\n        </td>\r\n        \r\n        \r\n");

// The menu block runs only when the running class name differs from the given login page class
// name, which holds for this class.
if(!this.getClass().getName().equals("jsp_servlet.__login"))
{
    // The header reads the project and user from CurrentProjectContextHolder, not from the
    // projectId parameter, so its links reflect the user's current project even when editing
    // another one.
    Project myProjectSession = CurrentProjectContextHolder.getProject(); 
    String projectName = myProjectSession.getName();
    User currentUser = CurrentProjectContextHolder.getUser();
    int currentProjectId = myProjectSession.getId();
    boolean hasReadPermission = currentUser.hasReadPermission(currentProjectId);
    boolean hasWritePermission = currentUser.hasWritePermission(currentProjectId);
    currentUser.hasExecutePermission(currentProjectId);
    boolean isAdmin = currentUser.isAdmin();
    boolean isFoundationOnly = currentUser.isFoundationOnly();
    boolean hasLibrarianPermission = currentUser.hasLibrarianPermission(currentProjectId);
    Integer projectOwnerId = myProjectSession.getOwnerId();
	boolean isCurrentUserOwner = false;
	// In the header, ownership also requires a current project id other than -1.
	if (projectOwnerId != null && projectOwnerId.intValue() == currentUser.getId() && currentProjectId != -1) {
		isCurrentUserOwner = true;	
	}
      // Most links below require !isFoundationOnly. Read permission gates browsing, profile and
      // scenario links, write permission gates import, and librarian permission gates patch,
      // business rules and inventory/navigation maintenance. The main menu, job controller and
      // users links are written for everyone.
      out.write("<td><div style=\"text-align: center;\">\r\n\t<a title=\"Main Menu\" href=\"mainmenu.jsp\">MM</a>\r\n");
	if(hasWritePermission && !isFoundationOnly)
	{
      out.write("\r\n<a title=\"Import Data\" href=\"importFromZipFile.jsp\">ID</a>\r\n");
    }
    if(hasReadPermission && !isFoundationOnly)
    {
      out.write("\r\n        <a title=\"Browse Repository by Oracle Navigator\" href=\"treeView.jsp\">BRbON</a>\r\n        <a title=\"Knowledge Base Quick Access\" href=\"favoritesTables.jsp\">KBQA</a>\r\n");
     }
 
   // The Foundation link opens the step manager at step 1 and is skipped when the project name is
   // null or "N/A".
   if(projectName!=null && !projectName.equals("N/A")) {
      out.write("\r\n        <a title=\"Foundation\" href=\"FoundationStepManager?action=");
      out.print("ACTION_PRO_INIT");
      out.write("&currentStepId=1\" target=\"_blank\">F</a>\r\n");
 	}
  if(!isFoundationOnly) {
      out.write("\r\n        <a title=\"Build Project\" href=\"importSCFromFile.jsp\" target=\"_blank\">BP</a>\r\n");
   }
 
  if(!isFoundationOnly && hasLibrarianPermission) {
      out.write("\r\n        <a title=\"Patch Current Project\" href=\"patchCurrentProject.jsp\" target=\"_blank\">PCP</a>\r\n");
   }
   if((hasLibrarianPermission) && !isFoundationOnly){    
      out.write("\r\n        <a title=\"Business Rules Administration\" href=\"applyBusinessRules.jsp\">BR</a>\r\n");
    }
      out.write("\r\n\r\n");
    if(hasReadPermission && !isFoundationOnly) {
      out.write("\r\n        <a title=\"Generation Profiles\" href=\"newprofilelist.jsp\">GP</a>\r\n");
   }
   if(hasReadPermission && !isFoundationOnly) {
      out.write("\r\n        <a title=\"Scenario Maintenance\" href=\"newscenariolist.jsp\">SM</a>\r\n");
   }
      out.write("\r\n        <a title=\"Job Controller\" href=\"backgroundControllerPanel.jsp\">JC</a>\r\n");
   if(hasReadPermission && !isFoundationOnly) {
      out.write("\r\n        <a title=\"Navigations Management\" href=\"scenario.jsp\">NM</a>\r\n");
    }
    if((hasLibrarianPermission) && !isFoundationOnly){
      out.write("\r\n        <a title=\"Maintain Inventory/Navigation\" href=\"treeView.jsp?isInvNavMaintenance=true\">MI/N</a>     \r\n");
     }
    if((hasLibrarianPermission) && !isFoundationOnly){
      // Both import links point to the same importOrReplace.jsp page and differ only in the title
      // fragment and in the upload command value, IMPORT_INVENTORY or IMPORT_NAVIGATION.
      out.write("\r\n        <a title=\"Import/Replace Inventory\" href=\"importOrReplace.jsp?");
      out.print("pageTitleFragment");
      out.write("=Import/Replace%20Inventory&");
      out.print("extractServletUploadCommand");
      out.write('=');
      out.print("IMPORT_INVENTORY");
      out.write("\">I/RI</a>\r\n        <a title=\"Import/Replace Navigation\" href=\"importOrReplace.jsp?");
      out.print("pageTitleFragment");
      out.write("=Import/Replace%20Navigation&");
      out.print("extractServletUploadCommand");
      out.write('=');
      out.print("IMPORT_NAVIGATION");
      out.write("\">I/RN</a>\r\n        <a title=\"Script Management\" href=\"scriptlist.jsp\">SM</a>\r\n");
   }
      out.write("\r\n\r\n");
   if(!isFoundationOnly) {
      out.write("\r\n          <a title=\"Projects\" href=\"projectList.jsp\">P</a>\r\n");
    }

   // Knowledge base maintenance and version control need an enabled project plus librarian or
   // admin rights. Unlike the other links, they ignore isFoundationOnly.
   if (myProjectSession!=null && myProjectSession.isEnabled() && (hasLibrarianPermission || isAdmin) )
   {
      out.write("\r\n          <a title=\"Knowledge Base Maintenance\" href=\"massupdateKB.jsp\">KBM</a>\r\n          <a title=\"Version Control\" href=\"versionControl.jsp\">VC</a>\r\n");
    }
      out.write("\r\n          <a title=\"Users\" href=\"userlist.jsp\">U</a>\r\n");
    // Groups, user session management and logo setup are written for administrators only.
    if (isAdmin){
      out.write("\r\n          <a title=\"Groups\" href=\"groupList.jsp\">G</a>\r\n          <a title=\"User Session Management\" href=\"Authenticate?action=usersSession\">USM</a>\r\n          <a title=\"Logos Setup\" href=\"logoSetup.jsp\">LS</a>\r\n");
   }
      out.write("\r\n    \r\n\r\n\r\n    </div></td>");
}
      out.write("\r\n        \r\n        <td>\r\n            <img border=\"0\" align=\"right\" \r\n            src=\"ReloadImageServlet?source=company\" >\r\n        </td>\r\n    </tr>\r\n  </table>\r\n  <table cellpadding=\"0\" cellspacing=\"0\" border=\"0\" width=\"100%\" >\r\n  \t<tr>\r\n        <td height=\"2\" class=\"greenyTableLine\">\r\n        </td>\r\n        <td height=\"2\" class=\"greenyTableLine\">\r\n        </td>\r\n    </tr>\r\n  </table>\r\n  \r\n  </HTML>");

      out.write("\r\n\r\n\r\n\r\n\r\n\r\n\r\n ");

      // The inline script defines submit(), which posts form1 and is used by both save buttons. It
      // also defines changePermissions(type), which toggles every checkbox whose name contains
      // type: if all are already checked it unchecks them, otherwise it checks them all.
      out.write("\r\n\r\n\r\n\r\n<head>\r\n<script type=\"text/javascript\" src=\"javascript/prototype.js\"></script>\r\n<script type=\"text/javascript\" src=\"javascript/tables.js\"></script>\r\n<script type=\"text/javascript\" src=\"javascript/displayUtil.js\"></script>\r\n<script type=\"text/javascript\" src=\"javascript/svn.js\"></script>\r\n<script language=\"JavaScript\">\r\n\r\nfunction submit()\r\n{\r\n  document.form1.submit();\r\n}\r\n\r\nfunction changePermissions(type)\r\n{\r\n  \tvar checkboxes = [];\r\n  \t$$('input').each(function(e) { \r\n\t  \tif ( e.type == 'checkbox' && e.getAttribute('name').indexOf(type, 0) != -1 ) { \r\n\t\t  \tcheckboxes.push(e); \r\n\t  \t}\r\n  \t});\r\n  \tvar allChecked = true;\r\n  \tcheckboxes.each(function(e) { \r\n\t  \tif ( !e.checked ) {\r\n\t  \t\tallChecked = false;\r\n\t  \t}\r\n   \t});\r\n  \tif ( allChecked ) {\r\n  \t\tcheckboxes.each(function(e) { \r\n  \t\t  \te.checked = false;\r\n  \t   \t});\r\n  \t}\r\n  \telse \r\n  \t{\r\n  \t\tcheckboxes.each(function(e) { \r\n  \t\t  \te.checked = true;\r\n  \t   \t});\r\n  \t}\r\n}\r\n\r\n</script>\r\n");

// The DAOs come from the Spring context, because the page instance has no injection of its own.
UserDao userDao = SpringUtil.getBean(UserDao.class);
ProjectDao projectDao = SpringUtil.getBean(ProjectDao.class);

// The encoding has to be set before any parameter is read, so it comes before the projectId
// lookup.
request.setCharacterEncoding("UTF-8"); 
Integer projectId = SCUtil.getIntegerProperty(request,"projectId");
// A missing projectId raises an IllegalArgumentException, which the outer catch sends to the error
// page.
Assert.isTrue(projectId != null,"Project ID must be non-null on the project detail page.");

Project project = projectDao.getProject(projectId);

// Formats timestamps as year.month.day hour:minute:second on a 24-hour clock, and is used for both
// the creation and last-access fields.
SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");

// The map holds last-access times for projects; a project with no entry shows "N/A".
Map<Integer,Date> projectToLastAccessedMap = SpringUtil.getBean(ProjectDao.class).getProjectIdToLastAccessedTimeMap();
Date dateProjectLastAccessDate = projectToLastAccessedMap.get(projectId);
String projectLastAccessDate = null == dateProjectLastAccessDate ? "N/A" : sdf.format(dateProjectLastAccessDate);
// A null description is replaced with an empty string so that the trim call in the textarea output
// does not fail.
String projectDescription = project.getDescription();
if (projectDescription == null) {
projectDescription = "";
}

// Exactly one of these two strings becomes "checked", which selects the matching Enable or Disable
// radio button.
String projectEnableStatus = "";
String projectDisableStatus = "";
// project status
if(project.isEnabled()) {
	projectEnableStatus = "checked";
}
else {
	projectDisableStatus = "checked";
}

User currentUser = CurrentProjectContextHolder.getUser();
boolean isCurrentUserOwner = false;
// Here ownership is decided against the edited project's owner id, with no check of the project
// id. It controls the save buttons, the group list and the version control checkbox.
if (project.getOwnerId() != null && project.getOwnerId().intValue() == currentUser.getId()) {
	isCurrentUserOwner = true;
}

Map<Integer,ProjectXUser> projectsPermissions = currentUser.getProjectsPermissions();
// The user's permission row for this project decides the default-project checkbox; with no row the
// box stays unchecked.
ProjectXUser projectPermissions = projectsPermissions.get(projectId);
String isMyDefaultProjectChecked = "";
if (projectPermissions != null) {
// is my default project already ?
boolean isMyDefaultProject = projectPermissions.isDefault();
if(isMyDefaultProject) {
isMyDefaultProjectChecked = "checked";
}
}

boolean isVersionControlBWPEnabled = project.isVersionControlBWPEnabled();
String isVersionControlBWPChecked = "";
if (isVersionControlBWPEnabled) {
isVersionControlBWPChecked = "checked";
}

// Uses the default locale's grouping, so for example 12345 MiB displays as "12,345" in an English
// locale.
NumberFormat numberFormat = NumberFormat.getNumberInstance();

Map<Integer,Integer> projectIdToProjectDatafileSizeInMebiBytesMap = SpringUtil.getBean(ProjectDao.class).getProjectIdToProjectDatafileSizeInMebiBytesMap();
// The size map is keyed by project id and gives the datafile size in mebibytes, which is unboxed
// into an int.
int projectSize = projectIdToProjectDatafileSizeInMebiBytesMap.get(project.getId());

      // The body's onload builds the user permissions table from the currently selected group.
      out.write("\r\n<title>SwiftConfigurator - Project Editor</title>\r\n</head>\r\n<body onload=\"reRenderUserPermissionsTable($('userPermissionsTable'));\">\r\n<br/>\r\n<a href=\"projectList.jsp\">Go back to the Project Management page</a>\r\n<br/>\r\n<br/>\r\n ");

// Enable/disable the controls based on user's permission status
if (currentUser.isAdmin() 
 || isCurrentUserOwner) {

      // The save button is written only for administrators and owners, so other users get a
      // read-only view with no submit link.
      out.write("\r\n       <blockquote>\r\n       <a href=\"javascript:submit()\">\r\n         <img src=\"images/btn-save.gif\" border=\"0\"/>\r\n       </a>\r\n       </blockquote>\r\n     ");

}

      out.write('\r');
      out.write('\n');
// get session key.
HttpSession mysession = request.getSession(false);

// Reads any error that the save request left under "error-project". The attribute is removed so
// the message appears only once.
String redMessage = "";
Throwable exception = SCUtil.getThrowableObjectFromHttpSession(session, "error-project");
if (exception!=null) {
    mysession.removeAttribute("error-project");
	// Filter the column name sent by the constraint
	if(exception.getMessage().indexOf("REQUIRE_UNIQUE_DEFAULT_PROJECT") != -1) {
		redMessage = "A user can only have one default project";
	}
	else {
		redMessage = exception.getMessage();
	}


      out.write("\r\n    <blockquote>\r\n   <font color=\"red\"><b>Unable to complete the request because of the following error: ");
      out.print(escapeHtml(redMessage));
      out.write("</b><br/>\r\n</font>\r\n   </blockquote>\r\n   ");
}

      // projectId is sent both in the action query string and as a hidden field, so ProjectServlet
      // can read it either way.
      out.write("\r\n   <blockquote>\r\n     <table width=\"100%\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\r\n       <tr>\r\n         <td width=\"116%\" class=\"blueTitle13\">Project Editor</td>\r\n       </tr>\r\n       <tr>\r\n         <td height=\"1\" class=\"greenyTableLine\"/>\r\n       </tr>\r\n     </table>\r\n   </blockquote>\r\n   <form name=\"form1\" method=\"post\" action=\"ProjectServlet?command=saveProject&projectId=");
      out.print(projectId);
      out.write("\">\r\n   <input type=\"hidden\" name=\"projectId\" value=\"");
      out.print(projectId);
      out.write("\"/>\r\n     <blockquote>\r\n       <blockquote>\r\n         <table width=\"100%\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\r\n           <tr>\r\n             <td width=\"20%\" class=\"standardText\">Name:</td>\r\n             <td>\r\n               <input name=\"projectName\" type=\"text\" size=\"60\" value=\"");
      out.print(escapeHtml(project.getName()));
      out.write("\"/>\r\n             </td>\r\n           </tr>\r\n           <tr>\r\n             <td width=\"20%\" class=\"standardText\">DB Schema/JDBC Pool:</td>\r\n             <td>\r\n               <input name=\"projectSchemaName\" type=\"text\" size=\"60\" readonly=\"true\" value=\"");
      out.print(project.getSchemaName());
      out.write("\"/>\r\n             </td>\r\n           </tr>\r\n           <tr>\r\n             <td width=\"20%\" class=\"standardText\">Created On:</td>\r\n             <td>\r\n               <input name=\"projectSchemaName\" type=\"text\" size=\"60\" readonly=\"true\" value=\"");
      out.print(sdf.format(project.getCreationDate()));
      out.write("\"/>\r\n             </td>\r\n           </tr>\r\n           <tr>\r\n             <td width=\"20%\" class=\"standardText\">Last Accessed On:</td>\r\n             <td>\r\n               <input name=\"projectSchemaName\" type=\"text\" size=\"60\" readonly=\"true\" value=\"");
      out.print(projectLastAccessDate);
      out.write("\"/>\r\n             </td>\r\n           </tr>\r\n           <tr>\r\n             <td width=\"20%\" class=\"standardText\">Size on Disk (MiB):</td>\r\n             <td>\r\n               <input name=\"projectSchemaName\" type=\"text\" size=\"60\" readonly=\"true\" value=\"");
      out.print(numberFormat.format(projectSize));
      out.write("\"/>\r\n             </td>\r\n           </tr>           \r\n           <tr>\r\n             <td width=\"20%\" class=\"standardText\">Description:</td>\r\n             <td>\r\n                <textarea name=\"projectDescription\" rows=\"5\" cols=\"40\">");
      out.print(escapeHtml(projectDescription.trim()));
      out.write("</textarea>\r\n             </td>\r\n           </tr>\r\n           <tr>\r\n             <td width=\"10%\" class=\"standardText\">Status:</td>\r\n             <td>\r\n               <input type=\"radio\" name=\"projectStatus\" value=\"true\" ");
      out.print(projectEnableStatus);
      out.write(" />Enable &nbsp;&nbsp;&nbsp;&nbsp;\r\n               <input type=\"radio\" name=\"projectStatus\" value=\"false\" ");
      out.print(projectDisableStatus);
      out.write(" />Disable\r\n             </td>\r\n           </tr>\r\n           <tr>\r\n             <td width=\"10%\" class=\"standardText\">Oracle version:</td>\r\n             <td>\r\n                ");
      out.print(project.getOracleVersion());
      out.write("\r\n             </td>\r\n           </tr>\r\n           <tr>\r\n             <td width=\"10%\" class=\"standardText\">Group</td>\r\n             <td>\r\n\t\t\t\t<select id=\"userGroupSelector\" name=\"");
      out.print("GROUP_ID");
      out.write("\" onchange=\"reRenderUserPermissionsTable($('userPermissionsTable'));\">\r\n\t\t\t\t  <option value=\"-1\" ");
      // The N/A option carries the value -1 and is pre-selected when the project has no group.
      out.print(project.getGroupId() == null ? " selected " : "");
      out.write(")>N/A</option>\r\n\t\t\t\t ");
			
				// Administrators can choose from every group. Any other user must be the owner or
				// a reader of the project and sees only their own groups; otherwise Assert throws
				// and the error page is shown.
				List<IdAndName> groups = null;
				if(currentUser.isAdmin()) {
					groups = userDao.getGroups();
				}else {
					Assert.isTrue(isCurrentUserOwner || currentUser.hasReadPermission(projectId), "user accessing project is either an admin, the project owner or a reader of the project");
					groups = userDao.getGroupsForUser(currentUser.getId());
				}								
			    for(IdAndName group : groups){
			    	// An option is marked selected only when the project's group id equals that
			    	// group's id, so at most one group matches.
			    	String selected = project.getGroupId() != null && project.getGroupId().intValue() == group.getId() ? " selected " : "";
	
      out.write("\r\n<option value=\"");
      out.print(group.getId());
      out.write('"');
      out.write(' ');
      out.print(selected);
      out.write('>');
      out.print(escapeHtml(group.getName()));
      out.write("</option>\r\n\t\t\t\t\t ");
			  	}
			  
      out.write("\r\n\t\t\t\t</select>          \r\n             </td>\r\n           </tr>\r\n           <tr>\r\n             <td width=\"10%\" class=\"standardText\">Is my default project?</td>\r\n             <td>\r\n                <input name=\"isMyDefaultProject\" type=\"checkbox\" ");
      out.print(isMyDefaultProjectChecked);
      out.write(" />\r\n             </td>\r\n           </tr>\r\n           ");
      
           // The audit checkbox appears only when auditing is enabled in Config. It is rendered
           // disabled, so browsers do not submit it and it only displays the current state.
           if(Config.isAuditEnabled())
           {
           
      out.write("\r\n           <tr>\r\n           <tr>\r\n             <td width=\"10%\" class=\"standardText\">Audit/FBA Enabled</td>\r\n             <td><input name=\"isAudited\"\r\n                    disabled\r\n                    type=\"checkbox\" ");
      out.print(project.isAudited() ? "checked " : "");
      out.write("  />\r\n            </td>\r\n           </tr>           \r\n           ");
           }
      out.write("\r\n\r\n\r\n           ");
      
           // The export checkbox and interval field are written only when automatic project export
           // is enabled in Config. The interval is printed raw into the text field.
           if(Config.isAutomaticProjectExportEnabled())
           {
           
      out.write("\r\n           <tr>\r\n           <tr>\r\n             <td width=\"10%\" class=\"standardText\">Automatic Project Exports Enabled</td>\r\n             <td><input name=\"isAutoProjectExportEnabled\"\r\n                    type=\"checkbox\" ");
      out.print(project.isAutoProjectExportEnabled() ? "checked " : "");
      out.write("  />\r\n            </td>\r\n           </tr>           \r\n           <tr>\r\n             <td width=\"20%\" class=\"standardText\">Minimum time between automatic exports (hours):</td>\r\n             <td>\r\n               <input name=\"autoExportIntervalInHours\" type=\"text\" size=\"60\" value=\"");
      out.print(project.getAutoExportIntervalInHours());
      out.write("\"/>\r\n             </td>\r\n           </tr>\r\n           ");
      
           }
      out.write("\r\n\r\n\r\n\r\n           <tr>\r\n             <td width=\"10%\" class=\"standardText\">Is Version Control enabled for BWP generation?</td>\r\n             <td>\r\n                ");

                // For users who are neither administrator nor owner, the checkbox is hidden with
                // an inline style and "yes" or "no" is printed in its place. Administrators and
                // owners get a visible checkbox and no text. A hidden but checked box is still
                // submitted with the form.
                String isDisabled = "";
                String text = "";
                if (!currentUser.isAdmin() && !isCurrentUserOwner) {
                    isDisabled = "style='display: none;'";
                    if (isVersionControlBWPEnabled) {
                        text  = "yes";
                    } else {
                        text  = "no";
                    }
                }

      out.write("\r\n                <input name=\"isVersionControlBWPEnabled\"\r\n                    ");
      out.print(isDisabled);
      out.write("\r\n                    type=\"checkbox\" ");
      out.print(isVersionControlBWPChecked);
      out.write(' ');
      out.write('/');
      out.write('>');
      out.print(text);
      out.write("\r\n             </td>\r\n           </tr>\r\n\r\n");
      // The label permissions link opens filtersPermissions.jsp for this project in a new window
      // and appears only when the project has a group.
      if (project.getGroupId() != null) {
// show label permissions
// enabled only when project is assigned to a group only
      out.write("\r\n           <tr>\r\n             <td width=\"10%\" class=\"standardText\">Label permissions</td>\r\n             <td>\r\n                <a target=\"_blank\" href=\"filtersPermissions.jsp?projectId=");
      out.print(projectId);
      out.write("\" >Click here to apply permissions for the labels</a>\r\n             </td>\r\n           </tr>\r\n");
      }
      // userPermissionsTable starts empty and is filled by reRenderUserPermissionsTable on page
      // load and whenever the group selector changes.
      out.write("           \r\n         </table>\r\n       </blockquote>\r\n     </blockquote>\r\n     <blockquote>\r\n       <table width=\"100%\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\r\n         <tr>\r\n           <td width=\"116%\" class=\"blueTitle13\">Users Permissions</td>\r\n         </tr>\r\n         <tr>\r\n           <td height=\"1\" class=\"greenyTableLine\"/>\r\n         </tr>\r\n       </table>\r\n     </blockquote>\r\n     <blockquote>\r\n       <blockquote>\r\n         <table id=\"userPermissionsTable\" width=\"440\"></table>\r\n     ");
// Enable/disable the controls based on user's permission status
if (currentUser.isAdmin() 
 || isCurrentUserOwner) {

      // The second save button follows the same administrator-or-owner rule as the first one near
      // the top of the page.
      out.write("\r\n       </blockquote>\r\n       <a href=\"javascript:submit()\">\r\n         <img src=\"images/btn-save.gif\" border=\"0\"/>\r\n       </a>\r\n     </blockquote>\r\n     ");

}
      out.write("\r\n\r\n   </form>\r\n");
} catch (Throwable t) {
		// SkipPageException only ends rendering, so it is ignored. Any other Throwable has its
		// buffered output cleared so the error page does not follow half a page.
		if (!(t instanceof SkipPageException)){
			out = _jspx_out;
			if (out != null && out.getBufferSize() != 0)
				out.clearBuffer();
			if (_jspx_page_context != null) _jspx_page_context.handlePageException(t);
		}
	} finally {
		// The page context is released whether rendering succeeded, redirected early or failed.
		if (_jspxFactory != null) _jspxFactory.releasePageContext(_jspx_page_context);
	}
  }
}
