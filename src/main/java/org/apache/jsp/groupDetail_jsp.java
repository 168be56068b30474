/*
 * Renders an administrator-only page for editing one user group: a header with a navigation menu
 * filtered by the current user's project permissions, then a form listing every user split into
 * members and non-members of the group named by the GROUP_ID request parameter. The single
 * _jspService method writes the header first, reading the current project and user from
 * CurrentProjectContextHolder, then loads the group and users through UserDao and posts the edited
 * name and checkboxes to ProjectServlet's updateGroup command. A Throwable other than
 * SkipPageException discards buffered output and is passed to the page context, whose error page
 * is generic_error.jsp; the page context is released in the finally block.
 */
package org.apache.jsp;

import com.pritetec.configurator.dao.UserDao;
import com.pritetec.configurator.domain.IdAndName;
import com.pritetec.configurator.domain.Project;
import com.pritetec.configurator.domain.User;
import com.pritetec.configurator.servlets.Authenticate;
import com.pritetec.configurator.servlets.ProjectServlet;
import com.pritetec.configurator.utility.CurrentProjectContextHolder;
import com.pritetec.configurator.utility.SCUtil;
import com.pritetec.configurator.utility.SpringUtil;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpSession;

import org.springframework.util.Assert;

public final class groupDetail_jsp extends org.apache.jasper.runtime.HttpJspBase
    implements org.apache.jasper.runtime.JspSourceDependent {

  /**
   * Paths of the included pages whose content this page depends on, reported to the container
   * through getDependants from JspSourceDependent.
   */
  private static java.util.List _jspx_dependants;

  static {
    _jspx_dependants = new java.util.ArrayList(2);
    _jspx_dependants.add("/checkuser.jsp");
    _jspx_dependants.add("/uniloadheader.jsp");
  }

  public Object getDependants() {
    return _jspx_dependants;
  }

  // escapes text for use in HTML content and attribute values
  private static String escapeHtml(String value) {
    // Null passes through unchanged, so JspWriter.print writes the text "null" for it rather than
    // an empty string.
    if (value == null) {
      return null;
    }
    // Ampersands must be replaced first; otherwise the entities added by the later replacements
    // get escaped again, so "<" would end up as "&amp;lt;" instead of "&lt;".
    return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
        .replace("\"", "&quot;").replace("'", "&#39;");
  }

  public void _jspService(javax.servlet.http.HttpServletRequest request, javax.servlet.http.HttpServletResponse response)
        throws java.io.IOException, javax.servlet.ServletException {

    javax.servlet.jsp.JspFactory _jspxFactory = null;
    javax.servlet.jsp.PageContext pageContext = null;
    javax.servlet.http.HttpSession session = null;
    javax.servlet.ServletContext application = null;
    javax.servlet.ServletConfig config = null;
    javax.servlet.jsp.JspWriter out = null;
    Object page = this;
    javax.servlet.jsp.JspWriter _jspx_out = null;
    javax.servlet.jsp.PageContext _jspx_page_context = null;


    try {
      _jspxFactory = javax.servlet.jsp.JspFactory.getDefaultFactory();
      response.setContentType("text/html;charset=UTF-8");
      // Arguments are error page generic_error.jsp, session required, an 8192-byte output buffer
      // and autoflush; until that buffer flushes, the catch block below can still clear what was
      // written.
      pageContext = _jspxFactory.getPageContext(this, request, response,
      			"generic_error.jsp", true, 8192, true);
      _jspx_page_context = pageContext;
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;


            

            // getSession(false) looks up an existing session without creating one; on null an
            // exception is built, its stack trace printed, stored under "error-login" and the
            // browser redirected to login.jsp.
            HttpSession mySession = request.getSession(false);
            

			try { 
				if (mySession == null) {
			                    String errorMessage = "Your session has expired. Please login again.";
			                    throw new Exception(errorMessage);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				session.setAttribute("error-login", ex);
               response.sendRedirect("login.jsp");
			}
		
      out.write('\r');
      out.write('\n');
      out.write("\r\n\r\n\r\n\r\n\r\n\r\n\r\n\r\n\r\n<HTML>\r\n<HEAD>\r\n<META HTTP-EQUIV=\"Content-Type\" CONTENT=\"text/html; charset=UTF-8\">\r\n<META HTTP-EQUIV=\"Cache-Control\" content=\"no-cache\">\r\n<META HTTP-EQUIV=\"Pragma\" CONTENT=\"no-cache\">\r\n<META HTTP-EQUIV=\"Expires\" CONTENT=\"0\">\r\n<link href=\"css/uniload.css\" rel=\"stylesheet\" type=\"text/css\">\r\n</HEAD>\r\n\r\n\r\n");

	// The shutdown banner appears only while a shutdown time is set, and the message is printed as
	// given, without escaping.
	if (Authenticate.getServerShutdownTime() != null) {
   		
      out.write("\r\n    <font color=\"red\"><b><pre>\r\n");
      out.print(Authenticate.getServerShutdownMessage());
      out.write("\r\n</pre></b></font>\r\n");

	}
	
      out.write("\r\n\r\n<table cellpadding=\"0\" cellspacing=\"0\" border=\"0\" width=\"100%\" >\r\n  \t<tr>\r\n       <td>\r\n            <img border=\"0\" \r\n            src=\"ReloadImageServlet?source=application\" >\r\n        </td>\r\n        \r\n        \r\n");

   	    // the login page does not have the menu, since the class is __login
   	    if (!this.getClass().getName().equals("jsp_servlet.__login")) 
        {
   	    
	    // The menu block runs when this class's runtime name differs from "jsp_servlet.__login";
	    // here the name is org.apache.jsp.groupDetail_jsp, so it runs. Project and user must
	    // already be set, because getName, getId and the permission checks are called on them
	    // directly.
	    Project myProjectSession = CurrentProjectContextHolder.getProject();
    	String projectName = myProjectSession.getName();
    	User myUserSession = CurrentProjectContextHolder.getUser();
    	int myProjectIdSession = myProjectSession.getId();
    	
    	boolean readProjectPermission = myUserSession.hasReadPermission(myProjectIdSession);
    	boolean writeProjectPermission = myUserSession.hasWritePermission(myProjectIdSession);
    	boolean myexecuteProjectPermission = myUserSession.hasExecutePermission(myProjectIdSession);
    	boolean isAdmin = myUserSession.isAdmin();
    	boolean isFoundationOnly = myUserSession.isFoundationOnly();
    		
    	boolean librarianProjectPermission = myUserSession.hasLibrarianPermission(myProjectIdSession);
    	
        // The owner id is a nullable Integer, so it is checked for null before unboxing; for
        // example owner 7, user 7 and project 3 give true, while project id -1 gives false even
        // when the ids match.
        Integer projectOwnerId = myProjectSession.getOwnerId();      	
	    boolean isCurrentUserOwner = false;
	    if (projectOwnerId != null && projectOwnerId.intValue() == myUserSession.getId() && myProjectIdSession != -1) { 
		    isCurrentUserOwner = true;
	    }      	   
    	
        
      out.write("<td><div style=\"text-align: center;\">\r\n\t<a title=\"Main Menu\" href=\"mainmenu.jsp\">MM</a>\r\n");

// Each link below is gated by its own mix of project permissions; a foundation-only user loses
// every link that tests isFoundationOnly.
if (writeProjectPermission && !isFoundationOnly) {

      out.write("\r\n<a title=\"Import Data\" href=\"importFromZipFile.jsp\">ID</a>\r\n");

}

if (readProjectPermission && !isFoundationOnly) {

      out.write("\r\n        <a title=\"Browse Repository by Oracle Navigator\" href=\"treeView.jsp\">BRbON</a>\r\n        <a title=\"Knowledge Base Quick Access\" href=\"favoritesTables.jsp\">KBQA</a>\r\n");

}

// The Foundation link depends only on the project name, not on permissions: it appears unless the
// name is null or exactly "N/A".
if (projectName != null && !projectName.equals("N/A")) {

      out.write("\r\n        <a title=\"Foundation\" href=\"FoundationStepManager?action=");
      out.print( "ACTION_PRO_INIT" );
      out.write("&currentStepId=1\" target=\"_blank\">F</a>\r\n");

}

if (!isFoundationOnly) {

      out.write("\r\n        <a title=\"Build Project\" href=\"importSCFromFile.jsp\" target=\"_blank\">BP</a>\r\n");

}

if (!isFoundationOnly && librarianProjectPermission) {

      out.write("\r\n        <a title=\"Patch Current Project\" href=\"patchCurrentProject.jsp\" target=\"_blank\">PCP</a>\r\n");

}

if (librarianProjectPermission && !isFoundationOnly) {

      out.write("\r\n        <a title=\"Business Rules Administration\" href=\"applyBusinessRules.jsp\">BR</a>\r\n");

}

      out.write("\r\n\r\n");
 if (readProjectPermission && !isFoundationOnly) {
			      
      out.write("\r\n        <a title=\"Generation Profiles\" href=\"newprofilelist.jsp\">GP</a>\r\n");
		    
   			 }

if (readProjectPermission && !isFoundationOnly) {
 			    
      out.write("\r\n        <a title=\"Scenario Maintenance\" href=\"newscenariolist.jsp\">SM</a>\r\n");
		    
   			 }

      // Job Controller is written unconditionally, for every user who reaches this part of the
      // menu.
      out.write("\r\n        <a title=\"Job Controller\" href=\"backgroundControllerPanel.jsp\">JC</a>\r\n");

if (readProjectPermission && !isFoundationOnly) {
			    
      out.write("\r\n        <a title=\"Navigations Management\" href=\"scenario.jsp\">NM</a>\r\n");
		    
    		  }
    		  
    			 if (librarianProjectPermission && !isFoundationOnly) {
 			    
      out.write("\r\n        <a title=\"Maintain Inventory/Navigation\" href=\"treeView.jsp?isInvNavMaintenance=true\">MI/N</a>     \r\n");
		    
   			 }

if (librarianProjectPermission && !isFoundationOnly) {
 			    
      // The query string is assembled from printed constants, yielding
      // importOrReplace.jsp?pageTitleFragment=Import/Replace%20Inventory&extractServletUploadCommand=IMPORT_INVENTORY,
      // and likewise IMPORT_NAVIGATION for the second link.
      out.write("\r\n        <a title=\"Import/Replace Inventory\" href=\"importOrReplace.jsp?");
      out.print( "pageTitleFragment" );
      out.write("=Import/Replace%20Inventory&");
      out.print( "extractServletUploadCommand" );
      out.write('=');
      out.print( "IMPORT_INVENTORY" );
      out.write("\">I/RI</a>\r\n        <a title=\"Import/Replace Navigation\" href=\"importOrReplace.jsp?");
      out.print( "pageTitleFragment" );
      out.write("=Import/Replace%20Navigation&");
      out.print( "extractServletUploadCommand" );
      out.write('=');
      out.print( "IMPORT_NAVIGATION" );
      out.write("\">I/RN</a>\r\n        <a title=\"Script Management\" href=\"scriptlist.jsp\">SM</a>\r\n");
  		  }

      out.write("\r\n\r\n");
if (!isFoundationOnly) {
  		  
      out.write("\r\n          <a title=\"Projects\" href=\"projectList.jsp\">P</a>\r\n");

}

		  	  // Knowledge base maintenance and version control need an enabled project plus either
		  	  // librarian permission on it or the global admin flag.
		  	  if (myProjectSession != null && myProjectSession.isEnabled() && (librarianProjectPermission || isAdmin)) {
   
      out.write("\r\n          <a title=\"Knowledge Base Maintenance\" href=\"massupdateKB.jsp\">KBM</a>\r\n          <a title=\"Version Control\" href=\"versionControl.jsp\">VC</a>\r\n");

}

		  	   
      out.write("\r\n          <a title=\"Users\" href=\"userlist.jsp\">U</a>\r\n");
 // Users is listed for everyone; group management, session management and logo setup are added
 // only for administrators.
 if (isAdmin) { 
      out.write("\r\n          <a title=\"Groups\" href=\"groupList.jsp\">G</a>\r\n          <a title=\"User Session Management\" href=\"Authenticate?action=usersSession\">USM</a>\r\n          <a title=\"Logos Setup\" href=\"logoSetup.jsp\">LS</a>\r\n");
 }
      out.write("\r\n    \r\n\r\n\r\n    </div></td>");

	}

      out.write("\r\n        \r\n        <td>\r\n            <img border=\"0\" align=\"right\" \r\n            src=\"ReloadImageServlet?source=company\" >\r\n        </td>\r\n    </tr>\r\n  </table>\r\n  <table cellpadding=\"0\" cellspacing=\"0\" border=\"0\" width=\"100%\" >\r\n  \t<tr>\r\n        <td height=\"2\" class=\"greenyTableLine\">\r\n        </td>\r\n        <td height=\"2\" class=\"greenyTableLine\">\r\n        </td>\r\n    </tr>\r\n  </table>\r\n  \r\n  </HTML>");
      out.write("\r\n\r\n\r\n\r\n\r\n \r\n\r\n\r\n\r\n\r\n\r\n\r\n");

	// Set before any request parameter is read below, so the encoding can apply when GROUP_ID is
	// parsed.
	request.setCharacterEncoding("UTF-8");

	User user = CurrentProjectContextHolder.getUser();
	// Spring's Assert.isTrue throws IllegalArgumentException when the condition is false, so a
	// non-admin ends on the error page instead of the group editor.
	Assert.isTrue (user.isAdmin());
			
	UserDao dao = SpringUtil.getBean(UserDao.class);

	// A missing or unparseable GROUP_ID and an id with no matching group each fail an assertion
	// with the given message, so the rest of the page always has a valid group.
	Integer groupIdparam = SCUtil.getIntegerProperty(request, "GROUP_ID");
	Assert.isTrue (groupIdparam != null, "Group ID may not be null.");
	IdAndName group = dao.getGroup(groupIdparam);
	Assert.isTrue (group != null, "Invalid group ID");

	List<User> users = dao.getUsers(true);
	
	List<User> members = new ArrayList<User>();
	List<User> nonMembers = new ArrayList<User>();
	
	// Each user lands in exactly one list, decided by isMemberOfGroup for this group id; with
	// users A and B where only A belongs, members holds A and nonMembers holds B.
	for (User u:users) {
		if (u.isMemberOfGroup(groupIdparam)) {
			members.add(u);
		} else {
			nonMembers.add(u);
		}
	}

      out.write("\r\n<script type=\"text/javascript\" src=\"javascript/prototype.js\"></script>\r\n<script type=\"text/javascript\" src=\"javascript/tables.js\"></script>\r\n<script type=\"text/javascript\" src=\"javascript/displayUtil.js\"></script>\r\n<script type=\"text/javascript\" src=\"javascript/svn.js\"></script>\r\n<title>SwiftConfigurator - Group Editor</title>\r\n</head>\r\n<br/>\r\n<a href=\"groupList.jsp\">Go back to the Group Management page</a>\r\n<br/>\r\n<br/>\r\n\r\n");
 // An error stored under "error-project" by an earlier request is shown once: it is read from the
 // session, removed, and its message escaped before being printed.
 HttpSession mysession = request.getSession(false);
						String exceptionDescription="";
						Throwable t = SCUtil.getThrowableObjectFromHttpSession(session, "error-project");
						if (t!=null) {
							mysession.removeAttribute("error-project");
							exceptionDescription=t.getMessage();
      out.write("\r\n    <blockquote>\r\n   <font color=\"red\"><b>Unable to complete the request because of the following error: ");
      out.print(escapeHtml(exceptionDescription) );
      out.write("</b><br/>\r\n</font>\r\n   </blockquote>\r\n   ");

}

      // The group id travels in the action's query string, e.g. group 12 posts to
      // ProjectServlet?command=updateGroup&GROUP_ID=12, while the name travels in the form body.
      out.write("\r\n <blockquote>\r\n <table width=\"100%\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\r\n   <tr><td width=\"116%\" class=\"blueTitle13\">Group Details</td></tr>\r\n   <tr><td height=\"1\" class=\"greenyTableLine\"/></tr>\r\n </table>\r\n </blockquote>\r\n <form name=\"form1\" method=\"post\" action=\"ProjectServlet?command=updateGroup&");
      out.print("GROUP_ID");
      out.write('=');
      out.print(groupIdparam);
      out.write("\">\r\n  <blockquote>\r\n    <blockquote>\r\n      <table width=\"100%\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\r\n       <tr>\r\n        <td width=\"20%\" class=\"standardText\">Name:</td>\r\n        <td><input name=\"");
      out.print("GROUP_NAME");
      out.write("\" type=\"text\" size=\"60\" value=\"");
      // Escaping keeps quotes in the name from ending the value attribute; a name such as a"b is
      // written as a&quot;b.
      out.print(escapeHtml(group.getName()));
      out.write("\"/></td>\r\n       </tr>\r\n    </table>\r\n  </blockquote>\r\n </blockquote>\r\n \r\n<blockquote>\r\n  <blockquote>\r\n  Members:\r\n  <div><input type=\"checkbox\" id=\"memberCheck\" checked onclick=\"ProjectCommand.selectAllOrDeselectAll(this, 'member_', true)\"></input>select/deselect all</div>\r\n    <table width=\"440\">\r\n <tr>    \r\n  <th width=\"10%\" class=\"tableHeader1\" style=\"border-left:1px solid #f7f7e7\" scope=\"col\">Member/Non-Member</th>\r\n  <th class=\"tableHeader1\" scope=\"col\">User Name</th>\r\n </tr>\r\n           ");

	// Member rows start checked; the id prefix member_ is what the select-all script matches,
	// while the name from ProjectServlet.getGroupDetailUserCheckboxId is the same for both lists,
	// so a browser submits each checked box under one naming scheme whichever list it sits in.
	for (User u:members) {


      out.write("\r\n  <tr>\r\n    <td class=\"standardText\"><input type=\"checkbox\" id=\"");
      out.print("member_" + u.getId());
      out.write("\" + name=\"");
      out.print(ProjectServlet.getGroupDetailUserCheckboxId(u.getId()));
      out.write("\" \r\n    checked onclick=\"ProjectCommand.checkSelectAllCondition(this, 'member_', $('memberCheck'));\"></input></td>\r\n    <td>");
      out.print(escapeHtml(u.getFirstName()));
      out.write("&nbsp;");
      out.print(escapeHtml(u.getLastName()));
      out.write("</td>\r\n  </tr>\r\n           ");
 } 
      out.write("\r\n   </table>\r\n   <br/>\r\n  Non Members:\r\n  <div><input type=\"checkbox\" id=\"nonMemberCheck\" onclick=\"ProjectCommand.selectAllOrDeselectAll(this, 'nonmember_', true)\"></input>select/deselect all</div>\r\n    <table width=\"440\">\r\n <tr>    \r\n  <th width=\"10%\" class=\"tableHeader1\" style=\"border-left:1px solid #f7f7e7\" scope=\"col\">Member/Non-Member</th>\r\n  <th class=\"tableHeader1\" scope=\"col\">User Name</th>\r\n </tr>\r\n");

	// Non-member rows start unchecked and use the nonmember_ prefix so their own select-all box
	// controls only this list.
	for (User u:nonMembers) {


      out.write("\r\n  <tr>\r\n    <td class=\"standardText\"><input type=\"checkbox\" onclick=\"ProjectCommand.checkSelectAllCondition(this, 'nonmember_', $('nonMemberCheck'));\" id=\"");
      out.print("nonmember_" + u.getId());
      out.write("\" name=\"");
      out.print(ProjectServlet.getGroupDetailUserCheckboxId(u.getId()));
      out.write("\"></input></td>\r\n    <td>");
      out.print(escapeHtml(u.getFirstName()));
      out.write("&nbsp;");
      out.print(escapeHtml(u.getLastName()));
      out.write("</td>\r\n  </tr>\r\n           ");
 } 
      out.write("\r\n         </table>\r\n         \r\n <button name=\"submit\" TYPE=\"SUBMIT\" >Save Changes</button>\r\n         \r\n   </form>\r\n");
 } catch (Throwable t) {
      // SkipPageException ends the page quietly; any other Throwable first clears unflushed output
      // so the error page does not follow a partial page.
      if (!(t instanceof javax.servlet.jsp.SkipPageException)){
        out = _jspx_out;
        if (out != null && out.getBufferSize() != 0)
          out.clearBuffer();
        if (_jspx_page_context != null) _jspx_page_context.handlePageException(t);
      }
    } finally {
      // Runs on every path, including after an error, so the page context taken at the start is
      // always given back to the factory.
      if (_jspxFactory != null) _jspxFactory.releasePageContext(_jspx_page_context);
    }
  }
}
