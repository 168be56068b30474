/*
 * Renders the page where a user picks an XML file to import as a scenario; the form posts it as
 * multipart data to ScenarioServlet with action importScenario. A request without an existing
 * session is redirected to login.jsp. Otherwise the service method writes a header whose
 * navigation menu depends on the current user's rights on the current project, then requires
 * librarian permission. It then shows success and error messages that are read from the session
 * and removed once displayed, followed by the upload form. Project and user are read from
 * CurrentProjectContextHolder, not from the request.
 */
package org.apache.jsp;

import com.pritetec.configurator.domain.Project;
import com.pritetec.configurator.domain.User;
import com.pritetec.configurator.servlets.Authenticate;
import com.pritetec.configurator.utility.BuildLog;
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

public final class importScenarioFromXML_jsp extends org.apache.jasper.runtime.HttpJspBase
    implements org.apache.jasper.runtime.JspSourceDependent {

  /**
   * Lists the two pages whose content is inlined into this class (the login check and the common
   * header), so the Jasper runtime can tell when they change.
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
   * Escapes the five HTML-significant characters, so "a<b & 'c'" becomes "a&lt;b &amp;
   * &#39;c&#39;". A null value is rendered as the text "null".
   */
  private static String escapeHtml(Object value) {
    String text = String.valueOf(value);
    StringBuilder sb = new StringBuilder(text.length());
    for (int i = 0; i < text.length(); i++) {
      char c = text.charAt(i);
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
      // The content type is set before the page context opens its writer, so the output is encoded
      // as UTF-8.
      response.setContentType("text/html;charset=UTF-8");
      // This is read before getPageContext, because that call is made with needsSession true and
      // would create a session; checking here is what lets an expired session be detected.
      HttpSession mySession = request.getSession(false);
      // The arguments are: the error page generic_error.jsp that page exceptions go to, a session
      // that is required, an 8192-character buffer, and auto-flush.
      pageContext = _jspxFactory.getPageContext(this, request, response,
      			"generic_error.jsp", true, 8192, true);
      _jspx_page_context = pageContext;
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;

/**
 * checkuser.jsp.
 *
 */
 
	try
	{
		// With no prior session, the exception only serves to log a stack trace and reach the
		// catch. The catch stores the exception under "error-login" in the new session created by
		// the page context, redirects to login.jsp and returns before any HTML is written; the
		// finally block still releases the page context.
		if (mySession == null)
		{
			String errorMessage = "Your session has expired. Please login again.";
			throw new Exception(errorMessage);
		}
	} 
	catch (Exception ex)
	{
		ex.printStackTrace();
		session.setAttribute("error-login", ex);
	    response.sendRedirect("login.jsp");
	    return;
	}

      out.write('\r');
      out.write('\n');

/**
* Uni-Load web application common page header. 
*
*  
*/

      out.write("\r\n\r\n\r\n\r\n\r\n\r\n\r\n\r\n\r\n<HTML>\r\n<HEAD>\r\n<META HTTP-EQUIV=\"Content-Type\" CONTENT=\"text/html; charset=UTF-8\">\r\n<META HTTP-EQUIV=\"Cache-Control\" content=\"no-cache\">\r\n<META HTTP-EQUIV=\"Pragma\" CONTENT=\"no-cache\">\r\n<META HTTP-EQUIV=\"Expires\" CONTENT=\"0\">\r\n<link href=\"css/uniload.css\" rel=\"stylesheet\" type=\"text/css\">\r\n</HEAD>\r\n\r\n\r\n");
 
	// A red preformatted banner with the shutdown message appears only while a shutdown time is
	// set.
	if (Authenticate.getServerShutdownTime() != null)
	{
	
      out.write("\r\n    <font color=\"red\"><b><pre>\r\n");
      out.print( Authenticate.getServerShutdownMessage() );
      out.write("\r\n</pre></b></font>\r\n");
 
	}

      out.write("\r\n\r\n<table cellpadding=\"0\" cellspacing=\"0\" border=\"0\" width=\"100%\" >\r\n  \t<tr>\r\n       <td>\r\n            <img border=\"0\" \r\n            src=\"ReloadImageServlet?source=application\" >\r\n        </td>\r\n        \r\n        \r\n");
 
		// The class is final and its name is not "jsp_servlet.__login", so on this page the menu
		// block runs on every request.
		if (!getClass().getName().equals("jsp_servlet.__login"))
		{
		    Project myProjectSession = CurrentProjectContextHolder.getProject();
			String projectName = myProjectSession.getName();
			User currentUser = CurrentProjectContextHolder.getUser();
			int currentProjectId = myProjectSession.getId(); 
			boolean hasReadPermission = currentUser.hasReadPermission(currentProjectId);
			boolean hasWritePermission = currentUser.hasWritePermission(currentProjectId);
			boolean hasExecutePermission = currentUser.hasExecutePermission(currentProjectId);
			boolean isAdmin = currentUser.isAdmin();
			boolean isFoundationOnly = currentUser.isFoundationOnly();
			boolean hasLibrarianPermission = currentUser.hasLibrarianPermission(currentProjectId);
			
			Integer projectOwnerId = myProjectSession.getOwnerId();
			boolean isCurrentUserOwner = false; 
			// The null check on the Integer owner id avoids an unboxing failure, and a project id
			// of -1 never counts as owned.
			if (projectOwnerId != null && projectOwnerId.intValue() == currentUser.getId() && currentProjectId !=  -1 )
			{
			    isCurrentUserOwner = true;
			}
		
      out.write("<td><div style=\"text-align: center;\">\r\n\t<a title=\"Main Menu\" href=\"mainmenu.jsp\">MM</a>\r\n");
			// Each link is gated separately. Example: a foundation-only user who is not an admin
			// sees only MM, F (when the project name is not "N/A"), JC, U, and KBM/VC if the
			// project is enabled and they hold librarian permission. Every other link requires
			// isFoundationOnly to be false.
			if (hasWritePermission && !isFoundationOnly)
			{
			
      out.write("\r\n<a title=\"Import Data\" href=\"importFromZipFile.jsp\">ID</a>\r\n");
			} 
			if (hasReadPermission && !isFoundationOnly)
			{
			
      out.write("\r\n        <a title=\"Browse Repository by Oracle Navigator\" href=\"treeView.jsp\">BRbON</a>\r\n        <a title=\"Knowledge Base Quick Access\" href=\"favoritesTables.jsp\">KBQA</a>\r\n");
			}
			if (projectName != null && !projectName.equals("N/A"))
			{
			
      out.write("\r\n        <a title=\"Foundation\" href=\"FoundationStepManager?action=");
      out.print( "ACTION_PRO_INIT" );
      out.write("&currentStepId=1\" target=\"_blank\">F</a>\r\n");
	 
			}
			if (!isFoundationOnly)
			{
			
      out.write("\r\n        <a title=\"Build Project\" href=\"importSCFromFile.jsp\" target=\"_blank\">BP</a>\r\n");
			} 
			if (!isFoundationOnly && hasLibrarianPermission )
			{
			
      out.write("\r\n        <a title=\"Patch Current Project\" href=\"patchCurrentProject.jsp\" target=\"_blank\">PCP</a>\r\n");
			}
			if (hasLibrarianPermission && !isFoundationOnly)
			{
			
      out.write("\r\n        <a title=\"Business Rules Administration\" href=\"applyBusinessRules.jsp\">BR</a>\r\n");
			}
      out.write("\r\n\r\n");
			if (hasReadPermission && !isFoundationOnly) 
			{
			
      out.write("\r\n        <a title=\"Generation Profiles\" href=\"newprofilelist.jsp\">GP</a>\r\n");
			} 
			if (hasReadPermission && !isFoundationOnly) 
			{
			
      out.write("\r\n        <a title=\"Scenario Maintenance\" href=\"newscenariolist.jsp\">SM</a>\r\n");
			}
      out.write("\r\n        <a title=\"Job Controller\" href=\"backgroundControllerPanel.jsp\">JC</a>\r\n");
			if (hasReadPermission && !isFoundationOnly) 
			{
			
      out.write("\r\n        <a title=\"Navigations Management\" href=\"scenario.jsp\">NM</a>\r\n");
			}
			if (hasLibrarianPermission && !isFoundationOnly)
			{
			
      out.write("\r\n        <a title=\"Maintain Inventory/Navigation\" href=\"treeView.jsp?isInvNavMaintenance=true\">MI/N</a>     \r\n");
			}
			if (hasLibrarianPermission && !isFoundationOnly)
			{
			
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
			if (!isFoundationOnly)
			{
			
      out.write("\r\n          <a title=\"Projects\" href=\"projectList.jsp\">P</a>\r\n");
			}
			// Unlike the other links, this one ignores isFoundationOnly and lets admins in without
			// librarian permission, but only for an enabled project.
			if (myProjectSession != null && myProjectSession.isEnabled() && (hasLibrarianPermission || isAdmin))
			{
			
      out.write("\r\n          <a title=\"Knowledge Base Maintenance\" href=\"massupdateKB.jsp\">KBM</a>\r\n          <a title=\"Version Control\" href=\"versionControl.jsp\">VC</a>\r\n");
	 	 	} 
      out.write("\r\n          <a title=\"Users\" href=\"userlist.jsp\">U</a>\r\n");
			if (isAdmin)
			{
			
      out.write("\r\n          <a title=\"Groups\" href=\"groupList.jsp\">G</a>\r\n          <a title=\"User Session Management\" href=\"Authenticate?action=usersSession\">USM</a>\r\n          <a title=\"Logos Setup\" href=\"logoSetup.jsp\">LS</a>\r\n");
			}
      out.write("\r\n    \r\n\r\n\r\n    </div></td>");
		}
		
      out.write("\r\n        \r\n        <td>\r\n            <img border=\"0\" align=\"right\" \r\n            src=\"ReloadImageServlet?source=company\" >\r\n        </td>\r\n    </tr>\r\n  </table>\r\n  <table cellpadding=\"0\" cellspacing=\"0\" border=\"0\" width=\"100%\" >\r\n  \t<tr>\r\n        <td height=\"2\" class=\"greenyTableLine\">\r\n        </td>\r\n        <td height=\"2\" class=\"greenyTableLine\">\r\n        </td>\r\n    </tr>\r\n  </table>\r\n  \r\n  </HTML>");
      out.write("\r\n\r\n\r\n\r\n\r\n\r\n\r\n");

	HttpSession mysession = request.getSession (false);
	// The error is a one-shot message: it is read here and removed from the session at display
	// time, so a reload no longer shows it.
	Throwable myException = SCUtil.getThrowableObjectFromHttpSession (session, "error-scenario-list");
	
	Project myProjectSession = CurrentProjectContextHolder.getProject();
	User currentUser = CurrentProjectContextHolder.getUser();
	Integer currentProjectId = myProjectSession.getId();
	boolean hasWritePermission = currentUser.hasWritePermission(currentProjectId);
	
	// This runs after the header has been written into the buffer. Any Throwable it raises reaches
	// the outer catch, which clears what is still buffered and hands the error to the page context
	// for the error page.
	Project.checkPermissions(Project.PERMISSIONS_REQUIRED.LIBRARIAN);
	
      out.write("\r\n\r\n<script type=\"text/javascript\">\r\nfunction submit()\r\n{\r\n     document.form2.submit();\r\n}\r\n</script>\r\n<link href=\"css/inv-nav.css\" rel=\"stylesheet\" type=\"text/css\">\r\n<title>Import Scenario</title>\r\n</head>\r\n<body>\r\n");

mySession.getId() ;

      out.write("\r\n</br>\r\n  <a href=\"newscenariolist.jsp\" >Go back to the Scenario list</a>\r\n </br>\r\n </br>\r\n <div class=\"blueTitle13\">Select an XML file to import:</div>\r\n");

	// The success text from a previous import is shown once and then removed under the same
	// "success-parsing" key.
	String successMessage = SCUtil.getStringProperty(mysession, "success-parsing",false);

if (successMessage != null)
{

      out.write("\r\n <br/>\r\n <br/>\r\n<span class=\"c008833Bold10\">");
      out.print(successMessage);
      out.write("</span><hr/>\r\n");

	mySession.removeAttribute ("success-parsing");
}

      out.write("\r\n<form name=\"form2\"  method=\"POST\" action=\"ScenarioServlet?action=importScenario\"\r\n      enctype=\"multipart/form-data\">\r\n<blockquote>\r\n ");

	// A BuildWarningException shows only its message, labelled as a warning. Any other Throwable
	// is printed through String.valueOf, that is its toString, so the class name precedes the
	// message; both are HTML-escaped.
	if (myException != null)
	{
		mysession.removeAttribute ("error-scenario-list");
		
      out.write("\r\n         <blockquote>\r\n   <font color=\"red\"><b>\r\n");

   if (myException instanceof BuildLog.BuildWarningException)
   {
      
      out.write("\r\nWarning: <br/>");
      out.print( escapeHtml(myException.getMessage()));
      out.write('\r');
      out.write('\n');
 
   }
   else
   {
      
      out.write("\r\n   Unable to complete the request because of the following error:\r\n   <br/>");
      out.print( escapeHtml(myException) );
      out.write('\r');
      out.write('\n');

   }
      
      out.write("\r\n   </b></font>\r\n   </blockquote>\r\n          ");
 
  	} 
  	
      out.write("\r\n\r\n  <table width=\"100%\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\r\n\r\n    <tr>\r\n     <td height=\"1\" colspan=\"4\" class=\"greenyTableLine\"></td>\r\n  </tr>\r\n  <tr><td></br></td></tr>\r\n  <tr>\r\n     <td>\r\n        <input type=\"file\" name=\"myFile\" size=\"50\">\r\n     </td>\r\n  </tr>\r\n\r\n</table>\r\n</blockquote>\r\n</br>\r\n ");
 // Without write permission the form is still shown, but the only control that submits it is
 // omitted.
 if (hasWritePermission) { 
      out.write("\r\n         <a href=\"javascript:submit()\">\r\n               <img src=\"images/btn-ok.gif\" name=\"OKButton\" value=\"OK\" border=\"0\" >\r\n          </a>\r\n ");
 }
 
      out.write("\r\n</form>\r\n</body>\r\n</html>");
    } catch (Throwable t) {
      // SkipPageException ends the page quietly. Other errors discard buffered output, if any, so
      // the error page does not follow a half-written page.
      if (!(t instanceof SkipPageException)){
        out = _jspx_out;
        if (out != null && out.getBufferSize() != 0)
          out.clearBuffer();
        if (_jspx_page_context != null) _jspx_page_context.handlePageException(t);
      }
    } finally {
      // This runs on every exit, including the early return after the login redirect.
      if (_jspxFactory != null) _jspxFactory.releasePageContext(_jspx_page_context);
    }
  }
}
