/*
 * Renders the "Patch Project" page for the project and user held by CurrentProjectContextHolder. A
 * request without an existing session is redirected to login.jsp with an "error-login" session
 * attribute. Otherwise it writes a header with logo images and a menu whose links depend on the
 * user's read, write, librarian, admin and foundation-only flags. It then writes a multipart
 * upload form that posts to "Knowledge". A pending "error-rebuildSC" throwable is shown once and
 * removed, and only the project owner, with a project id other than -1, gets the submit script and
 * OK button.
 */
package org.apache.jsp;

import com.pritetec.configurator.domain.Project;
import com.pritetec.configurator.domain.User;
import com.pritetec.configurator.servlets.Authenticate;
import com.pritetec.configurator.utility.CurrentProjectContextHolder;
import com.pritetec.configurator.utility.SCUtil;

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

public final class patchCurrentProject_jsp extends org.apache.jasper.runtime.HttpJspBase
    implements org.apache.jasper.runtime.JspSourceDependent {

	/**
	 * Names the two included pages, checkuser.jsp and uniloadheader.jsp, which getDependants
	 * reports so the JSP container can track them as source dependencies of this page.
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

	/**
	 * Escapes the five HTML-special characters so text can be placed in element content or quoted
	 * attributes, e.g. "a<b & 'c'" becomes "a&lt;b &amp; &#39;c&#39;". A null input returns null.
	 */
	private static String escapeHtml(String value) {
		if (value == null) {
			return null;
		}
		// The initial capacity equals the input length; the builder grows when an entity longer
		// than one character is appended.
		StringBuilder sb = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '&': sb.append("&amp;"); break;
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
			// The session is read with create=false before the page context is built, because
			// getPageContext below is asked for a session and would create one, which would hide
			// an expired session.
			HttpSession mySession = request.getSession(false);
			// The arguments set generic_error.jsp as the error page that handlePageException
			// forwards to, request a session, and use an 8192-character buffer with autoflush.
			pageContext = _jspxFactory.getPageContext(this, request, response,
					"generic_error.jsp", true, 8192, true);
			_jspx_page_context = pageContext;
			application = pageContext.getServletContext();
			config = pageContext.getServletConfig();
			session = pageContext.getSession();
			out = pageContext.getOut();
			_jspx_out = out;

        // Without an existing session the user is sent back to the login page
        try { if(mySession == null) { 
            String errorMessage= "Your session has expired. Please login again.";
            throw new Exception(errorMessage); }
        } catch (Exception ex) { 
            ex.printStackTrace();
            // Here session is the one the page context just created, so login.jsp can read the
            // exception from "error-login" on the redirected request.
            session.setAttribute("error-login", ex);
            response.sendRedirect("login.jsp");
            // Returning here skips all page output; the finally block still releases the page
            // context.
            return;
        }

      out.write("\r\n\r\n");
      out.write("\r\n\r\n\r\n\r\n\r\n\r\n\r\n\r\n\r\n<HTML>\r\n<HEAD>\r\n<META HTTP-EQUIV=\"Content-Type\" CONTENT=\"text/html; charset=UTF-8\">\r\n<META HTTP-EQUIV=\"Cache-Control\" content=\"no-cache\">\r\n<META HTTP-EQUIV=\"Pragma\" CONTENT=\"no-cache\">\r\n<META HTTP-EQUIV=\"Expires\" CONTENT=\"0\">\r\n<link href=\"css/uniload.css\" rel=\"stylesheet\" type=\"text/css\">\r\n</HEAD>\r\n\r\n\r\n");
 // A shutdown banner is written only while a shutdown time is set.
 if( Authenticate.getServerShutdownTime() != null) { 
      out.write("\r\n    <font color=\"red\"><b><pre>\r\n");
      out.print( Authenticate.getServerShutdownMessage() );
      out.write("\r\n</pre></b></font>\r\n");
 } 
      out.write("\r\n\r\n<table cellpadding=\"0\" cellspacing=\"0\" border=\"0\" width=\"100%\" >\r\n  \t<tr>\r\n       <td>\r\n            <img border=\"0\" \r\n            src=\"ReloadImageServlet?source=application\" >\r\n        </td>\r\n        \r\n        \r\n");
 // The menu links are not shown on the login page
 if( ! this.getClass().getName().equals("jsp_servlet.__login") ) { 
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
	// Ownership in the header needs a non-null owner id that matches the user's id and a project
	// id other than -1.
	if (projectOwnerId != null && projectOwnerId == currentUser.getId() &&
		currentProjectId != -1) {
		isCurrentUserOwner = true;
	}
      // The Main Menu link is written for every user who reaches the menu, whatever their
      // permissions.
      out.write("<td><div style=\"text-align: center;\">\r\n	<a title=\"Main Menu\" href=\"mainmenu.jsp\">MM</a>\r\n");
 if( hasWritePermission && !isFoundationOnly ) { 
      out.write("\r\n<a title=\"Import Data\" href=\"importFromZipFile.jsp\">ID</a>\r\n");
 } 
 if( hasReadPermission && !isFoundationOnly  ) { 
      out.write("\r\n        <a title=\"Browse Repository by Oracle Navigator\" href=\"treeView.jsp\">BRbON</a>\r\n        <a title=\"Knowledge Base Quick Access\" href=\"favoritesTables.jsp\">KBQA</a>\r\n");
 } 
 // A null project name or the literal "N/A" hides the Foundation link, which opens step 1 in a new
 // window.
 if( projectName != null && !projectName.equals("N/A") ) { 
      out.write("\r\n        <a title=\"Foundation\" href=\"FoundationStepManager?action=");
      out.print( "ACTION_PRO_INIT" );
      out.write("&currentStepId=1\" target=\"_blank\">F</a>\r\n");
 } 
 if (! isFoundationOnly ) { 
      out.write("\r\n        <a title=\"Build Project\" href=\"importSCFromFile.jsp\" target=\"_blank\">BP</a>\r\n");
 } 
 if (! isFoundationOnly && hasLibrarianPermission ) { 
      out.write("\r\n        <a title=\"Patch Current Project\" href=\"patchCurrentProject.jsp\" target=\"_blank\">PCP</a>\r\n");
 } 
 if (hasLibrarianPermission && !isFoundationOnly) { 
      out.write("\r\n        <a title=\"Business Rules Administration\" href=\"applyBusinessRules.jsp\">BR</a>\r\n");
 } 
      out.write("\r\n\r\n");
 if( hasReadPermission && !isFoundationOnly  ) { 
      out.write("\r\n        <a title=\"Generation Profiles\" href=\"newprofilelist.jsp\">GP</a>\r\n");
 } 
 if( hasReadPermission && !isFoundationOnly ) { 
      out.write("\r\n        <a title=\"Scenario Maintenance\" href=\"newscenariolist.jsp\">SM</a>\r\n");
 } 
      // The Job Controller link has no permission check.
      out.write("\r\n        <a title=\"Job Controller\" href=\"backgroundControllerPanel.jsp\">JC</a>\r\n");
 if( hasReadPermission && !isFoundationOnly  ) { 
      out.write("\r\n        <a title=\"Navigations Management\" href=\"scenario.jsp\">NM</a>\r\n");
 } 
 if( hasLibrarianPermission && !isFoundationOnly  ) { 
      out.write("\r\n        <a title=\"Maintain Inventory/Navigation\" href=\"treeView.jsp?isInvNavMaintenance=true\">MI/N</a>     \r\n");
 } 
 if( hasLibrarianPermission && !isFoundationOnly  ) { 
      // The two import links build their query from literals, e.g.
      // importOrReplace.jsp?pageTitleFragment=Import/Replace%20Inventory&extractServletUploadCommand=IMPORT_INVENTORY.
      out.write("\r\n        <a title=\"Import/Replace Inventory\" href=\"importOrReplace.jsp?");
      out.print( "pageTitleFragment" );
      out.write("=Import/Replace%20Inventory&");
      out.print( "extractServletUploadCommand" );
      out.write("=");
      out.print( "IMPORT_INVENTORY" );
      out.write("\">I/RI</a>\r\n        <a title=\"Import/Replace Navigation\" href=\"importOrReplace.jsp?");
      out.print( "pageTitleFragment" );
      out.write("=Import/Replace%20Navigation&");
      out.print( "extractServletUploadCommand" );
      out.write("=");
      out.print( "IMPORT_NAVIGATION" );
      out.write("\">I/RN</a>\r\n        <a title=\"Script Management\" href=\"scriptlist.jsp\">SM</a>\r\n");
 } 
      out.write("\r\n\r\n");
 if( !isFoundationOnly ) { 
      out.write("\r\n          <a title=\"Projects\" href=\"projectList.jsp\">P</a>\r\n");
 } 
 // Knowledge Base Maintenance and Version Control need an enabled project and either librarian
 // permission or admin rights; foundation-only users are not excluded here.
 if(myProjectSession != null && myProjectSession.isEnabled() && ( hasLibrarianPermission || isAdmin ) ) { 
      out.write("\r\n          <a title=\"Knowledge Base Maintenance\" href=\"massupdateKB.jsp\">KBM</a>\r\n          <a title=\"Version Control\" href=\"versionControl.jsp\">VC</a>\r\n");
 } 
      // The Users link is written for everyone who sees the menu; Groups, session management and
      // logo setup follow for admins only.
      out.write("\r\n          <a title=\"Users\" href=\"userlist.jsp\">U</a>\r\n");
 if ( isAdmin ) { 
      out.write("\r\n          <a title=\"Groups\" href=\"groupList.jsp\">G</a>\r\n          <a title=\"User Session Management\" href=\"Authenticate?action=usersSession\">USM</a>\r\n          <a title=\"Logos Setup\" href=\"logoSetup.jsp\">LS</a>\r\n");
 } 
      out.write("\r\n    \r\n\r\n\r\n    </div></td>");
 } 
      out.write("\r\n        \r\n        <td>\r\n            <img border=\"0\" align=\"right\" \r\n            src=\"ReloadImageServlet?source=company\" >\r\n        </td>\r\n    </tr>\r\n  </table>\r\n  <table cellpadding=\"0\" cellspacing=\"0\" border=\"0\" width=\"100%\" >\r\n  \t<tr>\r\n        <td height=\"2\" class=\"greenyTableLine\">\r\n        </td>\r\n        <td height=\"2\" class=\"greenyTableLine\">\r\n        </td>\r\n    </tr>\r\n  </table>\r\n  \r\n  </HTML>");
      out.write("\r\n\r\n\r\n\r\n\r\n\r\n\r\n\r\n\r\n\r\n\r\n");
	// Fetches the throwable left in the session under "error-rebuildSC", or null when none is
	// stored.
	Throwable myException = SCUtil.getThrowableObjectFromHttpSession(session, "error-rebuildSC");	

	Project currentProject = CurrentProjectContextHolder.getProject();
	User currentUser = CurrentProjectContextHolder.getUser();
	int currentProjectId = currentProject.getId();
    currentUser.hasWritePermission(currentProjectId);
	currentUser.isAdmin();
	Integer projectOwnerId = currentProject.getOwnerId();
	boolean isCurrentUserOwner = false;
	Integer currentUserId = currentUser.getId();
	// Integer.equals compares values, so a null owner id, or a project with no owner, leaves
	// isCurrentUserOwner false.
	if (projectOwnerId != null && projectOwnerId.equals(currentUserId)) {
		isCurrentUserOwner = true;
	}

      out.write("\r\n<html>\r\n<head>\r\n<link rel=\"stylesheet\" style=\"text/css\" href=\"css/inv-nav.css\"/>\r\n<title>Patch Project</title>\r\n</head>\r\n<body>\r\n");
 // The attribute is removed before the message is written, so the error is shown on one page load
 // only.
 if (myException != null) {session.removeAttribute("error-rebuildSC"); 
      out.write("\r\n<blockquote>\r\n<font color=\"red\">\r\n<b>Unable to complete the request because of the following error:<br/>");
      // The message is escaped before output; a null message makes escapeHtml return null, and
      // JspWriter.print then writes the text "null".
      out.print( escapeHtml(myException.getMessage()) );
      out.write("</b>\r\n</font>\r\n</blockquote>\r\n");
 } 
      out.write("\r\n<br/>\r\n<a href=\"mainmenu.jsp\">Go back to the Main menu</a>\r\n<br/>\r\n<br/>\r\n<div class=\"c336699Bold13\">Patch method</div><br/>\r\n<form id=\"frmPatchZip\" name=\"frmPatchZip\" method=\"POST\" action=\"Knowledge\" enctype=\"multipart/form-data\">\r\n<span class=\"c336699Bold10\">Load Patch Zip File</span><br/>\r\n<span class=\"c336699Normal10\">&nbsp;&nbsp;Select a ZIP file to patch the current project with:</span>\r\n<input type=\"file\" name=\"myFile\" size=\"60\"/><br/><br/>\r\n<hr align=\"left\" style=\"{width:80%;height:3px;background-color:green;text-align:left}\"/>\r\n");
 // The patch controls require both ownership and a project id other than -1; any other case falls
 // to the message below.
 if (isCurrentUserOwner && currentProjectId != -1) { 
      // The script's submit() appends ?command=patchFromZip to the form action, so the file goes
      // to Knowledge?command=patchFromZip when the OK image link is clicked.
      out.write("\r\n<script type=\"text/javascript\">\r\nfunction submit()\r\n{\r\n	document.frmPatchZip.action = document.frmPatchZip.action+'?command=patchFromZip';\r\n	document.frmPatchZip.submit();\r\n}\r\n</script>\r\n<div class =\"c336699Bold10\">\r\n&nbsp;Patch the current project: <b>");
      // The project name is escaped because it is placed inside HTML element content.
      out.print( escapeHtml(currentProject.getName()));
      out.write("</b><br/>\r\n&nbsp;(files in the patch will override files in the current project)<br/><br/>\r\n&nbsp;\r\n<a href=\"javascript:submit()\"><img src=\"images/btn-ok.gif\" name=\"OKButton\" border=\"0\" ></a>\r\n</div>\r\n");
 } else { 
      // Non-owners and projects with id -1 see this text instead of the script and OK button, but
      // the file input above is still written.
      out.write("\r\n<span class=\"error\">Patching ability is for the project owner</span>\r\n");
 } 
      out.write("\r\n<br/>\r\n</form>\r\n</body>\r\n</html>");
    } catch (Throwable t) {
      // A SkipPageException ends the page deliberately, so it is not treated as an error.
      if (!(t instanceof SkipPageException)){
        out = _jspx_out;
        // Any buffered output is discarded before the error is handled, so partial page output
        // does not come before the error page's content.
        if (out != null && out.getBufferSize() != 0)
          out.clearBuffer();
        if (_jspx_page_context != null) _jspx_page_context.handlePageException(t);
      }
    } finally {
      // Runs on every path, including the early return after the login redirect, so the page
      // context is always handed back to the factory.
      if (_jspxFactory != null) _jspxFactory.releasePageContext(_jspx_page_context);
    }
  }
}
