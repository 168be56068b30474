/*
 * Renders the user editor page. It first checks that a session already existed, sending the
 * visitor to login.jsp if not, then writes a shared header whose navigation menu depends on the
 * current user's permissions on the current project. Next it loads the user named by userId
 * through the Spring-provided UserDao, fills the form fields from that user, and shows that user's
 * owned-project count and disk size. Admins also get status, access flags and group checkboxes,
 * while everyone else gets disabled text fields. Any error that the saveUser command left under
 * the session attribute error-user is shown once and then removed.
 */
package org.apache.jsp;

import com.pritetec.configurator.dao.ProjectDao;
import com.pritetec.configurator.dao.UserDao;
import com.pritetec.configurator.domain.IdAndName;
import com.pritetec.configurator.domain.Project;
import com.pritetec.configurator.domain.User;
import com.pritetec.configurator.servlets.Authenticate;
import com.pritetec.configurator.utility.CurrentProjectContextHolder;
import com.pritetec.configurator.utility.SCUtil;
import com.pritetec.configurator.utility.SpringUtil;

import java.io.IOException;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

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

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.jasper.runtime.HttpJspBase;
import org.apache.jasper.runtime.JspSourceDependent;

/**
 * Page servlet built on HttpJspBase. The container calls _jspService once per request, and
 * getDependants reports the included pages this one is built from.
 */
public final class user_jsp extends HttpJspBase
    implements JspSourceDependent {


    /**
     * Paths of the two included pages merged into this page. The list is filled once in the static
     * block and returned unchanged by getDependants.
     */
    private static List _jspx_dependants;

    static {
        _jspx_dependants = new ArrayList(2);
        _jspx_dependants.add("/checkuser.jsp");
        _jspx_dependants.add("/uniloadheader.jsp");
    }

    public Object getDependants() {
        return _jspx_dependants;
    }

    /**
     * Writes the whole page in one pass into the page context's buffered writer. Any Throwable
     * except SkipPageException goes to the catch below, which discards buffered output and hands
     * the error to the page context.
     */
    public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws IOException, ServletException {

        JspFactory _jspxFactory = null;
        PageContext pageContext = null;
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
            // Read before getPageContext on purpose. The page context is requested with a session,
            // so it would create one, and a check made afterwards could no longer tell an expired
            // session from a live one.
            HttpSession mySession = request.getSession(false);
            // Arguments are the error page generic_error.jsp, a required session, an
            // 8192-character buffer and auto-flush. Output stays buffered until that size is
            // reached, which lets the catch block clear it.
            pageContext = _jspxFactory.getPageContext(this, request, response,
                        "generic_error.jsp", true, 8192, true);
            _jspx_page_context = pageContext;
            application = pageContext.getServletContext();
            config = pageContext.getServletConfig();
            session = pageContext.getSession();
            out = pageContext.getOut();
            _jspx_out = out;

            
            try{
            	// Throwing and catching here just turns the missing session into an exception
            	// object that the login page can read.
            	if ( mySession == null )
            	{
		            String errorMessage = "Your session has expired. Please login again.";
		            Exception ex = new Exception(errorMessage);
		            throw ex;
		        }
            }catch(Exception ex)
            {
            	ex.printStackTrace();
            	// session is the one the page context just created, so the message survives the
            	// redirect for login.jsp to display. The return stops all further output, and the
            	// finally block still runs.
            	session.setAttribute("error-login",ex);
	            response.sendRedirect("login.jsp");
	            return;
            }

      out.write('\r');
      out.write('\n');
      // The no-cache and Expires headers keep the browser from showing a stale copy of the editor
      // after a save.
      out.write("\r\n\r\n\r\n\r\n\r\n\r\n\r\n\r\n\r\n<HTML>\r\n<HEAD>\r\n<META HTTP-EQUIV=\"Content-Type\" CONTENT=\"text/html; charset=UTF-8\">\r\n<META HTTP-EQUIV=\"Cache-Control\" content=\"no-cache\">\r\n<META HTTP-EQUIV=\"Pragma\" CONTENT=\"no-cache\">\r\n<META HTTP-EQUIV=\"Expires\" CONTENT=\"0\">\r\n<link href=\"css/uniload.css\" rel=\"stylesheet\" type=\"text/css\">\r\n</HEAD>\r\n\r\n\r\n");

    // A non-null shutdown time alone decides whether the shutdown notice is shown; the message is
    // printed as given.
    if ( Authenticate.getServerShutdownTime() != null )
    {
        out.write("\r\n    <font color=\"red\"><b><pre>\r\n");
        out.print(Authenticate.getServerShutdownMessage());
        out.write("\r\n</pre></b></font>\r\n");
    }

      out.write("\r\n\r\n<table cellpadding=\"0\" cellspacing=\"0\" border=\"0\" width=\"100%\" >\r\n  \t<tr>\r\n       <td>\r\n            <img border=\"0\" \r\n            src=\"ReloadImageServlet?source=application\" >\r\n        </td>\r\n        \r\n        \r\n");

            // The class is final and its name differs from the compared string, so on this page
            // the menu block always runs.
            if ( !this.getClass().getName().equals("jsp_servlet.__login") )
            {
                // Reads the project and user bound to the current request. Both are dereferenced
                // right away, so the menu expects them to be set.
                Project myProjectSession =  CurrentProjectContextHolder.getProject() ;
                String projectName = myProjectSession.getName();
                User currentUser = CurrentProjectContextHolder.getUser();
                int currentProjectId = myProjectSession.getId();

                // Each project-level flag is looked up for the current project's id, so the same
                // user can see different links after switching project.
                boolean hasReadPermission = currentUser.hasReadPermission(currentProjectId);
                boolean hasWritePermission = currentUser.hasWritePermission(currentProjectId);
                boolean hasExecutePermission = currentUser.hasExecutePermission(currentProjectId);
                boolean isAdmin = currentUser.isAdmin();
                boolean isFoundationOnly = currentUser.isFoundationOnly();
                boolean hasLibrarianPermission = currentUser.hasLibrarianPermission(currentProjectId);
                boolean isCurrentUserOwner = false;
                
                // The user counts as owner only when the project has an owner id equal to the
                // current user's id and the project id is not -1. For example, owner 5, user 5 and
                // project 12 give true.
                Integer projectOwnerId = myProjectSession.getOwnerId();
                
                if ( (projectOwnerId != null) &&
                     (projectOwnerId ==  currentUser.getId()) &&
                     (currentProjectId != -1) )
                {
                    isCurrentUserOwner = true;
                }

      out.write("<td><div style=\"text-align: center;\">\r\n\t<a title=\"Main Menu\" href=\"mainmenu.jsp\">MM</a>\r\n");
 // Links guarded by !isFoundationOnly are hidden from foundation-only users. Main Menu, Job
 // Controller and Users are written for everyone.
 if ( (hasWritePermission) && (!isFoundationOnly) ) { 
      out.write("\r\n<a title=\"Import Data\" href=\"importFromZipFile.jsp\">ID</a>\r\n");
 } 
 if ( (hasReadPermission) && (!isFoundationOnly) ) { 
      out.write("\r\n        <a title=\"Browse Repository by Oracle Navigator\" href=\"treeView.jsp\">BRbON</a>\r\n        <a title=\"Knowledge Base Quick Access\" href=\"favoritesTables.jsp\">KBQA</a>\r\n");
 } 
 // The Foundation link needs a real project name; a null name or the placeholder "N/A" hides it.
 if ( (projectName!=null) && (!projectName.equals("N/A") ) ) { 
      out.write("\r\n        <a title=\"Foundation\" href=\"FoundationStepManager?action=");
      // Query values such as ACTION_PRO_INIT are written as plain literals, so the link becomes
      // FoundationStepManager?action=ACTION_PRO_INIT&currentStepId=1.
      out.print("ACTION_PRO_INIT");
      out.write("&currentStepId=1\" target=\"_blank\">F</a>\r\n");
 } 
 if ( !isFoundationOnly ) { 
      out.write("\r\n        <a title=\"Build Project\" href=\"importSCFromFile.jsp\" target=\"_blank\">BP</a>\r\n");
 } 
 if ( !isFoundationOnly && (hasLibrarianPermission) ) { 
      out.write("\r\n        <a title=\"Patch Current Project\" href=\"patchCurrentProject.jsp\" target=\"_blank\">PCP</a>\r\n");
 } 
 if ( (hasLibrarianPermission) && (!isFoundationOnly) ) { 
      out.write("\r\n        <a title=\"Business Rules Administration\" href=\"applyBusinessRules.jsp\">BR</a>\r\n");
 } 
      out.write("\r\n\r\n");
 if ( (hasReadPermission) && (!isFoundationOnly) ) { 
      out.write("\r\n        <a title=\"Generation Profiles\" href=\"newprofilelist.jsp\">GP</a>\r\n");
 } 
 if ( (hasReadPermission) && (!isFoundationOnly) ) { 
      out.write("\r\n        <a title=\"Scenario Maintenance\" href=\"newscenariolist.jsp\">SM</a>\r\n");
 } 
      out.write("\r\n        <a title=\"Job Controller\" href=\"backgroundControllerPanel.jsp\">JC</a>\r\n");
 if ( (hasReadPermission) && (!isFoundationOnly) ) { 
      out.write("\r\n        <a title=\"Navigations Management\" href=\"scenario.jsp\">NM</a>\r\n");
 } 
 if ( (hasLibrarianPermission) && (!isFoundationOnly) ) { 
      out.write("\r\n        <a title=\"Maintain Inventory/Navigation\" href=\"treeView.jsp?isInvNavMaintenance=true\">MI/N</a>     \r\n");
 } 
 if ( (hasLibrarianPermission) && (!isFoundationOnly) ) { 
      // Builds links such as
      // importOrReplace.jsp?pageTitleFragment=Import/Replace%20Inventory&extractServletUploadCommand=IMPORT_INVENTORY.
      // The title fragment is already percent-encoded for the space.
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
 if ( !isFoundationOnly ) { 
      out.write("\r\n          <a title=\"Projects\" href=\"projectList.jsp\">P</a>\r\n");
 } 
 // The Knowledge Base and Version Control links require an enabled project plus librarian
 // permission or admin rights.
 if ( (myProjectSession!= null)  && (myProjectSession.isEnabled()) && (hasLibrarianPermission || isAdmin ))  { 
      out.write("\r\n          <a title=\"Knowledge Base Maintenance\" href=\"massupdateKB.jsp\">KBM</a>\r\n          <a title=\"Version Control\" href=\"versionControl.jsp\">VC</a>\r\n");
 } 
      out.write("\r\n          <a title=\"Users\" href=\"userlist.jsp\">U</a>\r\n");
 // Group, session and logo administration links appear only for admins.
 if ( isAdmin ) { 
      out.write("\r\n          <a title=\"Groups\" href=\"groupList.jsp\">G</a>\r\n          <a title=\"User Session Management\" href=\"Authenticate?action=usersSession\">USM</a>\r\n          <a title=\"Logos Setup\" href=\"logoSetup.jsp\">LS</a>\r\n");
 } 
      out.write("\r\n    \r\n\r\n\r\n    </div></td>");
}
      // Closes the header with the company image and a divider line. This part is written whether
      // or not the menu block ran.
      out.write("\r\n        \r\n        <td>\r\n            <img border=\"0\" align=\"right\" \r\n            src=\"ReloadImageServlet?source=company\" >\r\n        </td>\r\n    </tr>\r\n  </table>\r\n  <table cellpadding=\"0\" cellspacing=\"0\" border=\"0\" width=\"100%\" >\r\n  \t<tr>\r\n        <td height=\"2\" class=\"greenyTableLine\">\r\n        </td>\r\n        <td height=\"2\" class=\"greenyTableLine\">\r\n        </td>\r\n    </tr>\r\n  </table>\r\n  \r\n  </HTML>");


      // submit() posts form1. changePermissions(type) flips the checked attribute on every input
      // whose name contains the given text.
      out.write("\r\n\r\n\r\n\r\n \r\n\r\n\r\n<script language=\"JavaScript\">\r\n\r\nfunction submit()\r\n{\r\n  document.form1.submit();\r\n}\r\n\r\nfunction changePassword() {\r\n  var win1 = window.open(\"userPWD.jsp?passwordType=SC\", \"Window3\", \"width=320,height=210,scrollbars=no\");\r\n}\r\n\r\nfunction changeSvnPassword() \r\n{\r\n\tvar win2 = window.open(\"userPWD.jsp?passwordType=SVN\", \"Window4\", \"width=320,height=210,scrollbars=no\");\r\n}\r\n\r\nfunction changePermissions(type)\r\n{\r\n  var inputNodes=window.document.getElementsByTagName(\"input\");\r\n  for (var i = 0; i < inputNodes.length; i++){\r\n     var temp= inputNodes[i];\r\n     //alert(temp);\r\n     var att=temp.getAttribute(\"name\");\r\n     var typeIndex=att.indexOf(type,0);\r\n     //alert(att);\r\n     if (typeIndex!=-1) {\r\n          //alert(att);\r\n          var isChecked=temp.getAttribute(\"checked\");\r\n          if (isChecked) temp.removeAttribute(\"checked\");\r\n          else temp.setAttribute(\"checked\",\"checked\");\r\n     }\r\n  }\r\n}\r\n\r\n</script>\r\n");

 
// Both DAOs are fetched from the Spring context on each request rather than held in fields.
UserDao userDao = SpringUtil.getBean(UserDao.class);
ProjectDao projectDao = SpringUtil.getBean(ProjectDao.class);
// These defaults apply when no user is loaded: empty text fields and an enabled status.
String firstName = "";
String lastName = "";
String password = "";
String login = "";
boolean isEnabled = true;
// Set before this page reads any parameter, since the servlet API ignores the encoding once
// parameters have been read.
request.setCharacterEncoding("UTF-8");
// A null result means no user is chosen. The form then stays blank, and the page prints N/A for
// size and count.
Integer userId = SCUtil.getIntegerProperty(request, "userId");

User user = null;
boolean isAdmin = false;
boolean isFoundationOnly = false;

// A non-admin gets only their own account; another id leaves the editor empty (saveUser
// refuses that id and sends its message back to this page).
if (userId != null && (!userId.equals("null")) && (CurrentProjectContextHolder.getUser().isAdmin() || userId.equals(CurrentProjectContextHolder.getUserId())))
{
    // Copies the stored values into locals, so the rendering below needs one code path for both
    // loaded and new users.
    user = userDao.getUser(userId.intValue());
    firstName = user.getFirstName();
    lastName = user.getLastName();
    password = user.getPassword();
    login = user.getLogin();
    isEnabled = user.isEnabled();
    isAdmin = user.isAdmin();
    isFoundationOnly = user.isFoundationOnly();
}

// Exactly one of the two strings becomes "checked", so exactly one status radio button is
// preselected.
String userEnableStatus="";
String userDisableStatus="";
if ( isEnabled )
{
    userEnableStatus = "checked";
}else{
    userDisableStatus ="checked"; 
}

String userIsAdmin = "";
if (isAdmin)
{
    userIsAdmin = "checked";
}

String userIsFoundationOnly = "";
if (isFoundationOnly)
{
    userIsFoundationOnly = "checked";
}


                
Project currentProject = CurrentProjectContextHolder.getProject();
List<Project> projectList = projectDao.getAllProjects();

User currentUser = CurrentProjectContextHolder.getUser();
int currentUserId = currentUser.getId();
boolean isCurrentUserAdmin = currentUser.isAdmin();

// Non-admins get the disabled attribute on the name and login fields. Browsers leave disabled
// fields out of the submitted form, so those values are not posted.
String disabled = "disabled";
if (isCurrentUserAdmin )
{
    disabled = "";
}

// Uses locale-dependent grouping; for example, 12345 prints as 12,345 in an English locale.
NumberFormat numberFormat = NumberFormat.getNumberInstance();
// Maps a user id to a two-element array. Index 0 is the total size of the user's owned projects in
// MiB, and index 1 is their count, matching the two rows printed below.
Map<Integer,Integer[]> userIdToUserOwnedProjectSizeSumInMebiBytesAndProjectCountMap = 
        userDao.getUserIdToUserOwnedProjectSizeSumInMebiBytesAndProjectCountMap();
// Stays null when no user is loaded. The output below checks user, not this array, before indexing
// it.
Integer[] cumulativeSizeAndProjectCount = null;
if ( user != null )
    cumulativeSizeAndProjectCount = userIdToUserOwnedProjectSizeSumInMebiBytesAndProjectCountMap.get(user.getId());

      out.write("\r\n<title>SwiftConfigurator - User Editor</title>\r\n<br/>\r\n<a href=\"userlist.jsp\">Go back to the User Management page</a>\r\n<br/>\r\n\r\n\r\n       <blockquote>\r\n       <a href=\"javascript:submit()\">\r\n         <img src=\"images/btn-save.gif\" border=\"0\"/>\r\n       </a>\r\n     </blockquote>\r\n\r\n");


// Re-read after getPageContext, so it now refers to the same session the page context holds. The
// removal below therefore affects the session the error was just read from.
mySession = request.getSession(false);

// The error stored under error-user is removed right after it is read, so a reload shows the page
// without it.
Throwable exception = SCUtil.getThrowableObjectFromHttpSession(session,"error-user");
if (exception != null )
{
	mySession.removeAttribute("error-user");
	
      out.write("\r\n    <blockquote>\r\n   <font color=\"red\"><b>Unable to complete the request because of the following error:\r\n   <br/>");
      out.print(exception.getMessage());
      out.write(" </b></font>\r\n   </blockquote>\r\n   ");

}

      // userId is printed as is. With no user chosen it prints null, and saveUser receives that
      // text.
      out.write("\r\n   <blockquote>\r\n     <table width=\"100%\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\r\n       <tr>\r\n         <td width=\"116%\" class=\"blueTitle13\">User Editor</td>\r\n       </tr>\r\n       <tr>\r\n         <td height=\"1\" class=\"greenyTableLine\"/>\r\n       </tr>\r\n     </table>\r\n   </blockquote>\r\n\r\n   <blockquote>\r\n   <blockquote>\r\n   <form name=\"form1\" method=\"post\" action=\"ProjectServlet?command=saveUser&userId=");
      out.print(userId);
      out.write("\">\r\n\r\n         <table width=\"100%\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\r\n           <tr>\r\n             <td width=\"10%\" class=\"standardText\">First Name:</td>\r\n             <td>\r\n               <input ");
      out.print(disabled);
      out.write(" name=\"firstName\" type=\"text\" size=\"35\" value=\"");
      out.print(StringEscapeUtils.escapeHtml(firstName));
      out.write("\"/>\r\n             </td>\r\n           </tr>\r\n           <tr>\r\n             <td width=\"10%\" class=\"standardText\">Last Name:</td>\r\n             <td>\r\n               <input ");
      out.print(disabled);
      out.write(" name=\"lastName\" type=\"text\" size=\"35\" value=\"");
      out.print(StringEscapeUtils.escapeHtml(lastName));
      out.write("\"/>\r\n             </td>\r\n           </tr>\r\n           <tr>\r\n             <td width=\"10%\" class=\"standardText\">Login:</td>\r\n             <td>\r\n               <input ");
      out.print(disabled);
      out.write(" name=\"userLogin\" type=\"text\" size=\"35\" value=\"");
      out.print(StringEscapeUtils.escapeHtml(login));
      out.write("\"/>\r\n             </td>\r\n           </tr>\r\n           <tr>\r\n             <td>&nbsp;</td>\r\n             <td ></td>\r\n           </tr>\r\n           <tr>\r\n             <td width=\"10%\"  class=\"standardText\">&nbsp;</td>\r\n             <td >\r\n               <a onclick=\"javascript:changePassword();\" href=\"#\">Click here to change the password</a>\r\n               <input id=\"password\" name=\"password\" type=\"hidden\" size=\"35\" value=\"");
      // The current password value is posted back with the form. changePassword() opens
      // userPWD.jsp in a popup with passwordType=SC, and changeSvnPassword() opens it with SVN.
      out.print(password);
      out.write("\"/>\r\n               <font color=\"red\"><b>\r\n                    <div id=\"passMsg\" >&nbsp;</div></b></font>\r\n\r\n             </td>\r\n           </tr>\r\n   \r\n           <tr>\r\n             <td width=\"20%\" class=\"standardText\">Project Count:</td>\r\n             <td>\r\n               ");
      // For example, an array {2048, 3} prints Project Count 3 and Size on Disk 2,048.
      out.print(user==null?"N/A":numberFormat.format(cumulativeSizeAndProjectCount[1]));
      out.write("\r\n             </td>\r\n           </tr> \r\n           <tr>\r\n             <td width=\"20%\" class=\"standardText\">Size on Disk (MiB):</td>\r\n             <td>\r\n               ");
      out.print(user==null?"N/A":numberFormat.format(cumulativeSizeAndProjectCount[0]));
      out.write("\r\n             </td>\r\n           </tr>            \r\n                   \r\n          </table>\r\n");
 // Status, access flags and group membership are shown only to admins. For others these inputs are
 // not written, so none of them are posted.
 if ( isCurrentUserAdmin ) { 
      out.write("\r\n            <table width=\"100%\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\r\n           <tr>\r\n\r\n             <td width=\"10%\" class=\"standardText\">Status:</td>\r\n             <td>\r\n               <input type=\"radio\" name=\"userStatus\" value=\"Y\" ");
      out.print(userEnableStatus);
      out.write(" />Enable &nbsp;&nbsp;&nbsp;&nbsp;\r\n               <input type=\"radio\" name=\"userStatus\" value=\"N\" ");
      out.print(userDisableStatus);
      out.write(" />Disable\r\n             </td>\r\n           </tr>\r\n           <tr>\r\n             <td width=\"25%\" class=\"standardText\">User/Project Management Access:</td>\r\n             <td>\r\n               <input name=\"isAdmin\" type=\"checkbox\" ");
      out.print(userIsAdmin);
      out.write(" />\r\n             </td>\r\n           </tr>\r\n           <tr>\r\n             <td width=\"20%\" class=\"standardText\">Foundation only?</td>\r\n             <td>\r\n               <input name=\"isFoundationOnly\" type=\"checkbox\" ");
      out.print(userIsFoundationOnly);
      out.write(" />\r\n             </td>\r\n           </tr>\r\n            </table>\r\n            \r\n     <blockquote>\r\n       <table width=\"100%\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\r\n         <tr>\r\n           <td width=\"116%\" class=\"blueTitle13\">Group Membership</td>\r\n         </tr>\r\n         <tr>\r\n           <td height=\"1\" class=\"greenyTableLine\"/>\r\n         </tr>\r\n       </table>\r\n     </blockquote>            \r\n            <table>\r\n            ");

                // Holds the edited user's group ids, collected first so each checkbox below is a
                // constant-time lookup. It stays empty for a new user, leaving every box
                // unchecked.
                Set<Integer> groupIdsForUser = new HashSet();
                if ( user != null )
                {
	                for(IdAndName group:userDao.getGroupsForUser(userId))
	        		{
	        			int myId = group.getId();
	        			groupIdsForUser.add(myId);
	        		}
                }
        		
        		// Lists every group as a checkbox named grp plus the group id, for example grp7.
        		// Unchecked boxes are not posted by browsers, so only checked groups arrive in the
        		// request.
        		for(IdAndName group:userDao.getGroups())
        		{
        			int groupId = group.getId();
        			String checked = "";
        			if (groupIdsForUser.contains(groupId))
        			{
        				checked = " checked ";
        			}
            

      out.write("\r\n<tr><td><input name=\"");
      out.print("grp" + group.getId());
      out.write("\" \r\ntype=\"checkbox\"");
      out.print(checked);
      out.write('/');
      out.write('>');
      out.print(group.getName());
      out.write("</td></tr>\r\n\t\t");

                }
        		
      out.write("\r\n            </table>\r\n            \r\n");
 } 
      out.write("            \r\n         </table>\r\n       </blockquote>\r\n       </blockquote>\r\n\r\n       <a href=\"javascript:submit()\">\r\n         <img src=\"images/btn-save.gif\" border=\"0\"/>\r\n       </a>\r\n\r\n   </form>\r\n   </blockquote>\r\n   </blockquote>\r\n");
    } catch (Throwable t) {
      // A SkipPageException ends the page quietly. Any other throwable discards the buffered,
      // unsent output and goes to handlePageException, which forwards to the generic_error.jsp
      // named above.
      if (!(t instanceof SkipPageException)){
        out = _jspx_out;
        if (out != null && out.getBufferSize() != 0)
          out.clearBuffer();
        if (_jspx_page_context != null) _jspx_page_context.handlePageException(t);
      }
    } finally {
      // Released in finally, so the page context returns to the factory even after an error or the
      // early return on a missing session.
      if (_jspxFactory != null) _jspxFactory.releasePageContext(_jspx_page_context);
    }
  }
}
