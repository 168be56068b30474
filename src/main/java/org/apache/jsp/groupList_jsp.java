/*
 * Renders the group-management admin page: a session check, a shared header with a
 * permission-dependent menu, then a table of groups with member counts, plus forms and links that
 * post back to ProjectServlet. Request flow is linear inside one try block: the session is
 * verified first, the header markup is written, the current user and project are read from
 * CurrentProjectContextHolder, and the group list is fetched from UserDao. Output goes through a
 * buffered JspWriter, so any Throwable raised before the buffer flushes can be replaced by the
 * configured error page. The page context obtained at the start is released in the finally block
 * on every path.
 */
package org.apache.jsp;

import com.pritetec.configurator.dao.UserDao;
import com.pritetec.configurator.domain.IdAndName;
import com.pritetec.configurator.domain.Project;
import com.pritetec.configurator.domain.User;
import com.pritetec.configurator.servlets.Authenticate;
import com.pritetec.configurator.utility.CurrentProjectContextHolder;
import com.pritetec.configurator.utility.SCUtil;
import com.pritetec.configurator.utility.SpringUtil;

import java.util.SortedMap;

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

public final class groupList_jsp extends org.apache.jasper.runtime.HttpJspBase
    implements org.apache.jasper.runtime.JspSourceDependent {

  /**
   * Paths of the included pages this servlet was built from; the JSP container uses this list
   * through getDependants to decide when the page must be regenerated.
   */
  private static java.util.List _jspx_dependants;

  static {
    // Capacity 2 matches the two included pages added below.
    _jspx_dependants = new java.util.ArrayList(2);
    _jspx_dependants.add("/checkuser.jsp");
    _jspx_dependants.add("/uniloadheader.jsp");
  }

  public Object getDependants() {
    return _jspx_dependants;
  }

  /* Escapes HTML special characters so the text is shown literally. */
  private static String escapeHtml(String text) {
    // A null input returns null, which JspWriter.print then writes as the text "null".
    if (text == null) return null;
    // "&" is replaced first so the "&" inside the entities added by the later replacements is not
    // escaped a second time. For example, "<" becomes "&lt;", not "&amp;lt;".
    return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
        .replace("\"", "&quot;").replace("'", "&#39;");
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
      // The content type is set before the writer is obtained, so the UTF-8 charset applies to all
      // output.
      response.setContentType("text/html;charset=UTF-8");
      // Read with create=false and before getPageContext, because the page context is requested
      // with needsSession=true and would create a new session; this captures whether a session
      // existed when the request arrived.
      final HttpSession mySession = request.getSession(false);
      // Error page generic_error.jsp, session required, 8192-character buffer, autoflush on;
      // handlePageException below relies on these settings.
      pageContext = _jspxFactory.getPageContext(this, request, response,
      			"generic_error.jsp", true, 8192, true);
      _jspx_page_context = pageContext;
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;

      try {
      	// The missing-session case is thrown and caught at once so the same exception object can
      	// be stored for login.jsp to display. The return skips the rest of the page, but the
      	// finally block still releases the page context.
      	if(mySession == null) {
    		final String errorMessage = "Your session has expired. Please login again.";
    		throw new Exception(errorMessage);
      	}
      } catch (final Exception ex) {
      	ex.printStackTrace();
          // Written to the session that getPageContext supplied, since mySession is null on this
          // path.
          session.setAttribute("error-login", ex);
          response.sendRedirect("login.jsp");
          return;
      }
      out.write("\r\n\r\n\r\n\r\n\r\n\r\n\r\n\r\n\r\n\r\n<HTML>\r\n<HEAD>\r\n<META HTTP-EQUIV=\"Content-Type\" CONTENT=\"text/html; charset=UTF-8\">\r\n<META HTTP-EQUIV=\"Cache-Control\" content=\"no-cache\">\r\n<META HTTP-EQUIV=\"Pragma\" CONTENT=\"no-cache\">\r\n<META HTTP-EQUIV=\"Expires\" CONTENT=\"0\">\r\n<link href=\"css/uniload.css\" rel=\"stylesheet\" type=\"text/css\">\r\n</HEAD>\r\n\r\n\r\n");

	// A non-null shutdown time adds a red banner with the shutdown message above the header.
	if(Authenticate.getServerShutdownTime() != null) {

      out.write("\r\n    <font color=\"red\"><b><pre>\r\n");
      out.print(Authenticate.getServerShutdownMessage());
      out.write("\r\n</pre></b></font>\r\n");

	}

      out.write("\r\n\r\n<table cellpadding=\"0\" cellspacing=\"0\" border=\"0\" width=\"100%\" >\r\n  \t<tr>\r\n       <td>\r\n            <img border=\"0\" \r\n            src=\"ReloadImageServlet?source=application\" >\r\n        </td>\r\n        \r\n        \r\n");

	// The menu cell is skipped only when the servlet class name equals the given login class name;
	// for this class the names differ, so the menu is always written here.
	if(!getClass().getName().equals("jsp_servlet.__login")) {

		Project myProjectSession = CurrentProjectContextHolder.getProject();
		String projectName = myProjectSession.getName();

        User currentUser = CurrentProjectContextHolder.getUser();

        // The project id is the key for every per-project permission check below.
        int currentProjectId = myProjectSession.getId();
		boolean hasReadPermission =  currentUser.hasReadPermission(currentProjectId);
        boolean hasWritePermission =  currentUser.hasWritePermission(currentProjectId);
        boolean hasExecutePermission =  currentUser.hasExecutePermission(currentProjectId);
        boolean isAdmin =  currentUser.isAdmin();
        boolean isFoundationOnly = currentUser.isFoundationOnly();
        boolean hasLibrarianPermission =  currentUser.hasLibrarianPermission(currentProjectId);

        Integer projectOwnerId =myProjectSession.getOwnerId();
        boolean isCurrentUserOwner = false;
        // The owner flag needs a non-null owner id that matches the user's id and a project id
        // other than -1.
        if (projectOwnerId != null && projectOwnerId == currentUser.getId() && currentProjectId != -1) {
        	isCurrentUserOwner = true;
        }

      out.write("<td><div style=\"text-align: center;\">\r\n\t<a title=\"Main Menu\" href=\"mainmenu.jsp\">MM</a>\r\n");

        // Most links require isFoundationOnly to be false. For example, a foundation-only user
        // still sees MM, JC and U, sees F when the project has a name other than "N/A", sees KBM
        // and VC when the project is enabled and the user is a librarian or admin, and sees the
        // admin links when isAdmin.
        if(hasWritePermission && !isFoundationOnly) {


      out.write("\r\n<a title=\"Import Data\" href=\"importFromZipFile.jsp\">ID</a>\r\n");

		}
		if(hasReadPermission && !isFoundationOnly) {

      out.write("\r\n        <a title=\"Browse Repository by Oracle Navigator\" href=\"treeView.jsp\">BRbON</a>\r\n        <a title=\"Knowledge Base Quick Access\" href=\"favoritesTables.jsp\">KBQA</a>\r\n");

        }/* end of if of hasReadpermission */
        // F is shown only when the project name is non-null and not "N/A", whatever the user's
        // other flags.
        if (projectName!=null && !projectName.equals("N/A"))  {

      out.write("\r\n        <a title=\"Foundation\" href=\"FoundationStepManager?action=");
      out.print("ACTION_PRO_INIT");
      out.write("&currentStepId=1\" target=\"_blank\">F</a>\r\n");
 
        }
        if (!isFoundationOnly) {


      out.write("\r\n        <a title=\"Build Project\" href=\"importSCFromFile.jsp\" target=\"_blank\">BP</a>\r\n");
 
        }
        if (!isFoundationOnly && hasLibrarianPermission) {


      out.write("\r\n        <a title=\"Patch Current Project\" href=\"patchCurrentProject.jsp\" target=\"_blank\">PCP</a>\r\n");
 
        }
        if(hasLibrarianPermission && !isFoundationOnly) {

      out.write("\r\n        <a title=\"Business Rules Administration\" href=\"applyBusinessRules.jsp\">BR</a>\r\n");

        }

      out.write("\r\n\r\n");

        if(hasReadPermission && !isFoundationOnly) {

      out.write("\r\n        <a title=\"Generation Profiles\" href=\"newprofilelist.jsp\">GP</a>\r\n");

        }/* end of if of hasReadpermission */

		if(hasReadPermission && !isFoundationOnly) {

      out.write("\r\n        <a title=\"Scenario Maintenance\" href=\"newscenariolist.jsp\">SM</a>\r\n");

		}

      // JC is written with no permission condition.
      out.write("\r\n        <a title=\"Job Controller\" href=\"backgroundControllerPanel.jsp\">JC</a>\r\n");

        if(hasReadPermission && !isFoundationOnly) {

      out.write("\r\n        <a title=\"Navigations Management\" href=\"scenario.jsp\">NM</a>\r\n");
		}/* end of if of hasReadpermission */

        if(hasLibrarianPermission && !isFoundationOnly) {

      out.write("\r\n        <a title=\"Maintain Inventory/Navigation\" href=\"treeView.jsp?");
      out.print("isInvNavMaintenance");
      out.write("=true\">MI/N</a>     \r\n");

		}/* end of if of librarianpermission*/	

     	if(hasLibrarianPermission && !isFoundationOnly) {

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
		}/* end of if of librarianpermission*/	 

      out.write("\r\n\r\n");
 
          if(!isFoundationOnly) {

      out.write("\r\n          <a title=\"Projects\" href=\"projectList.jsp\">P</a>\r\n");
    
          }
          // Unlike the other links, these two also require an enabled project and accept admin
          // rights in place of librarian permission.
          if(myProjectSession != null && myProjectSession.isEnabled() && (hasLibrarianPermission || isAdmin)) {

      out.write("\r\n          <a title=\"Knowledge Base Maintenance\" href=\"massupdateKB.jsp\">KBM</a>\r\n          <a title=\"Version Control\" href=\"versionControl.jsp\">VC</a>\r\n");
 
          }
          
      // U is written for every user who reaches this point.
      out.write("\r\n          <a title=\"Users\" href=\"userlist.jsp\">U</a>\r\n");
 
          // Groups, session management and logo setup links are limited to administrators.
          if (isAdmin) {

      out.write("\r\n          <a title=\"Groups\" href=\"groupList.jsp\">G</a>\r\n          <a title=\"User Session Management\" href=\"Authenticate?action=");
      out.print("usersSession");
      out.write("\">USM</a>\r\n          <a title=\"Logos Setup\" href=\"logoSetup.jsp\">LS</a>\r\n");
 
          }

      out.write("\r\n    \r\n\r\n\r\n    </div></td>");

	}
    
      out.write("\r\n        \r\n        <td>\r\n            <img border=\"0\" align=\"right\" \r\n            src=\"ReloadImageServlet?source=company\" >\r\n        </td>\r\n    </tr>\r\n  </table>\r\n  <table cellpadding=\"0\" cellspacing=\"0\" border=\"0\" width=\"100%\" >\r\n  \t<tr>\r\n        <td height=\"2\" class=\"greenyTableLine\">\r\n        </td>\r\n        <td height=\"2\" class=\"greenyTableLine\">\r\n        </td>\r\n    </tr>\r\n  </table>\r\n  \r\n  </HTML>");
      // The group page body follows the included header output, so the response holds two html
      // documents in sequence.
      out.write("\r\n\r\n\r\n\r\n\r\n \r\n\r\n\r\n\r\n\r\n\r\n\r\n<html>\r\n<head>\r\n<title>SwiftConfigurator - Group Management</title>\r\n</head>\r\n<body>\r\n<br>\r\n<a href=\"mainmenu.jsp\">Go back to the Main menu</a>\r\n<br>\r\n<br>\r\n");

CurrentProjectContextHolder.getProjectId();

HttpSession  mysession = request.getSession(false);

// An error stored under "error-project", for example by a failed create or delete request, is
// shown once. It is removed from the session so it does not reappear on the next load.
Throwable exception=SCUtil.getThrowableObjectFromHttpSession(session, "error-project");
if (exception!=null){
	mysession.removeAttribute("error-project");

      out.write("\r\n<blockquote>\r\n<font color=\"red\"><b>Unable to complete the request because of the following error:\r\n<br/>");
      // Escaped so text in the error message is shown literally rather than parsed as markup.
      out.print(escapeHtml(exception.getMessage()));
      out.write(" </b></font>\r\n</blockquote>\r\n   ");

}

User currentUser = CurrentProjectContextHolder.getUser();
// A non-admin user makes Assert.isTrue throw IllegalArgumentException. The outer catch clears the
// buffered output and handlePageException forwards to generic_error.jsp, so no group data is
// written.
Assert.isTrue(currentUser.isAdmin());
UserDao userDao = SpringUtil.getBean(UserDao.class);
// Keys carry each group's id and name and values hold its member count. The loop below lists rows
// in the map's sort order.
SortedMap<IdAndName, Integer> groupToMemberCountMap = userDao.getGroupToMemberCountMap();

      out.write("\r\n<blockquote>\r\n <table width=\"100%\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\r\n  <tr><td  class=\"blueTitle13\">Group Management</td></tr>\r\n  <tr><td height=\"1\" class=\"greenyTableLine\"></td></tr>\r\n  <tr><td>This server has ");
      // The number shown is the key count, so a server with no groups shows 0 and an empty table.
      out.print(groupToMemberCountMap.size());
      // The text field's name and id are both GROUP_NAME, the parameter the createGroup command
      // receives.
      out.write(" groups(s)</td></tr>\r\n  <tr><td height=\"1\" >&nbsp;</td></tr>\r\n </table>\r\n</blockquote>\r\n\r\n<form name=\"createGroup\" method=\"post\" action=\"ProjectServlet?command=createGroup\">\r\n <input type=\"text\" name=\"");
      out.print("GROUP_NAME");
      out.write("\" id=\"");
      out.print("GROUP_NAME");
      out.write("\" value=\"\" />\r\n <button name=\"submit\" TYPE=\"SUBMIT\" >Create New Group</button>\r\n</form>\r\n     \r\n<br/>\r\n<br/>\r\n<table style=\"border-collapse:collapse\" cellpadding=\"1\" cellspacing=\"0\" border=\"0\"\r\n  summary=\"\">\r\n <tr>\r\n   <th width=\"60%\" class=\"tableHeader1\" scope=\"col\">Name</th>\r\n   <th width=\"20%\" class=\"tableHeader1\" scope=\"col\">Member Count</th>\r\n   <th width=\"20%\" class=\"tableHeader1\" scope=\"col\">Action</th>\r\n </tr>\r\n");

	for (IdAndName group : groupToMemberCountMap.keySet()) {
		// The Integer value is unboxed into an int for printing.
		int memberCount = groupToMemberCountMap.get(group);

      // The detail link passes the numeric group id as GROUP_ID; only the visible name is escaped,
      // because the id is printed as a number.
      out.write("\r\n<tr>\r\n <td class=\"cellEven\" style=\"border:1px solid #cccc99\"><a href=\"groupDetail.jsp?");
      out.print("GROUP_ID");
      out.write('=');
      out.print(group.getId());
      out.write('"');
      out.write('>');
      out.print(escapeHtml(group.getName()));
      out.write("</a></td>\r\n <td class=\"cellEven\" style=\"border:1px solid #cccc99\">");
      out.print(memberCount);
      // Deletion is an ordinary GET link to ProjectServlet carrying the same GROUP_ID.
      out.write("</td>\r\n <td class=\"cellEven\" style=\"border:1px solid #cccc99\"><a href=\"ProjectServlet?command=deleteGroup&");
      out.print("GROUP_ID");
      out.write('=');
      out.print(group.getId());
      out.write("\">Delete</a></td>\r\n</tr>\r\n");

	}

      out.write("\r\n</table>\r\n</BODY>\r\n</HTML>\r\n");
    } catch (Throwable t) {
      // SkipPageException marks a page that ended on purpose, so it is not reported as an error.
      if (!(t instanceof SkipPageException)){
        out = _jspx_out;
        // Clearing the unflushed buffer keeps partial page output from appearing ahead of the
        // error page; if more than 8192 characters were already flushed, that output has been
        // sent.
        if (out != null && out.getBufferSize() != 0)
          out.clearBuffer();
        if (_jspx_page_context != null) _jspx_page_context.handlePageException(t);
      }
    } finally {
      // Runs on every path, including the early return after the session-expired redirect.
      if (_jspxFactory != null) _jspxFactory.releasePageContext(_jspx_page_context);
    }
  }
}
