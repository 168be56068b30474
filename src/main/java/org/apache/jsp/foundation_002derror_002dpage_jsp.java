/*
 * Shows a foundation error that was stored in the session under "error-foundation", beneath the
 * same header and permission-based menu used by the other pages. It first requires a session that
 * existed before this request. If there is none, it stores a session-expired exception and
 * redirects to login.jsp before writing anything. Otherwise it renders the header, takes the
 * Throwable from the session through SCUtil, removes the attribute so it is shown once, and prints
 * its message in a read-only textarea. Errors raised while rendering go to generic_error.jsp, and
 * the page context is released in finally.
 */
package org.apache.jsp;

import com.pritetec.configurator.domain.Project;
import com.pritetec.configurator.domain.User;
import com.pritetec.configurator.servlets.Authenticate;
import com.pritetec.configurator.utility.CurrentProjectContextHolder;
import com.pritetec.configurator.utility.SCUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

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

import org.apache.jasper.runtime.HttpJspBase;
import org.apache.jasper.runtime.JspSourceDependent;

/**
 * One instance serves all requests, so per-request state is kept in locals of _jspService.
 */
public final class foundation_002derror_002dpage_jsp extends HttpJspBase
    implements JspSourceDependent {

  /**
   * Pages this one depends on, the user check and the shared header, returned by getDependants so
   * the container can track their changes.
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
      // This lookup must come before getPageContext, because that call, asked for a session,
      // creates one when none exists. After it, the existence check would always pass.
      HttpSession mySession = request.getSession(false);
      pageContext = _jspxFactory.getPageContext(this, request, response,
      			"generic_error.jsp", true, 8192, true);
      _jspx_page_context = pageContext;
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;

      try
      {
        
          // The exception is thrown only so the catch below handles the expired case in one place.
          if (mySession == null){
              String errorMessage = "Your session has expired. Please login again.";
              throw new Exception(errorMessage);
          }
      
      }
      catch (Exception ex)
      {
          ex.printStackTrace();
          // login.jsp picks the error up under "error-login". After the redirect the method
          // returns, so the rest of the page is not written.
          session.setAttribute("error-login", ex);
          // Nothing has been written yet, so the redirect can still be sent. Returning skips the
          // finally-free path only in part: the finally block still releases the page context.
          response.sendRedirect("login.jsp");
          return;
      
      }

      out.write('\r');
      out.write('\n');
      out.write("\r\n");
      out.write("\r\n");
      out.write("\r\n");
      out.write("\r\n");
      out.write("\r\n");
      out.write("\r\n");
      out.write("\r\n");
      out.write("\r\n");
      out.write("\r\n<HTML>\r\n<HEAD>\r\n<META HTTP-EQUIV=\"Content-Type\" CONTENT=\"text/html; charset=UTF-8\">\r\n<META HTTP-EQUIV=\"Cache-Control\" content=\"no-cache\">\r\n<META HTTP-EQUIV=\"Pragma\" CONTENT=\"no-cache\">\r\n<META HTTP-EQUIV=\"Expires\" CONTENT=\"0\">\r\n<link href=\"css/uniload.css\" rel=\"stylesheet\" type=\"text/css\">\r\n</HEAD>\r\n\r\n\r\n");
 // The notice appears only while a shutdown time is set, and its message is printed unchanged.
 if (Authenticate.getServerShutdownTime() != null) { 
      out.write("\r\n    <font color=\"red\"><b><pre>\r\n");
      out.print(Authenticate.getServerShutdownMessage());
      out.write("\r\n</pre></b></font>\r\n");
 } 
      out.write("\r\n\r\n<table cellpadding=\"0\" cellspacing=\"0\" border=\"0\" width=\"100%\" >\r\n  \t<tr>\r\n       <td>\r\n            <img border=\"0\" \r\n            src=\"");
      out.print( "ReloadImageServlet" );
      out.write("?source=application\" >\r\n        </td>\r\n        \r\n        \r\n");
  // The class name here is org.apache.jsp.foundation_002derror_002dpage_jsp, so the test is always
  // true and the menu is always written.
  if (!this.getClass().getName().equals("jsp_servlet.__login")) { 
          Project myProjectSession = CurrentProjectContextHolder.getProject();
          String projectName = myProjectSession.getName();
          User currentUser = CurrentProjectContextHolder.getUser();
          int currentProjectId = myProjectSession.getId();
          boolean hasReadPermission = (currentUser.hasReadPermission(currentProjectId));
          boolean hasWritePermission = (currentUser.hasWritePermission(currentProjectId));
          boolean hasExecutePermission = (currentUser.hasExecutePermission(currentProjectId));
          boolean isAdmin = (currentUser.isAdmin());
          boolean isFoundationOnly = (currentUser.isFoundationOnly());
          boolean hasLibrarianPermission = (currentUser.hasLibrarianPermission(currentProjectId));
          Integer projectOwnerId = myProjectSession.getOwnerId();
          boolean isCurrentUserOwner = false;
          // Owner requires a set owner id equal to the user's id on a project whose id is not -1.
          // Owner 5 with user 5 on project -1 stays false.
          if (projectOwnerId != null && projectOwnerId.intValue()==currentUser.getId() && currentProjectId!=-1) {
        	  isCurrentUserOwner = true;
          }

      out.write("<td><div style=\"text-align: center;\">\r\n\t<a title=\"Main Menu\" href=\"mainmenu.jsp\">MM</a>\r\n");
 if (hasWritePermission && !isFoundationOnly) { 
      out.write("\r\n<a title=\"Import Data\" href=\"importFromZipFile.jsp\">ID</a>\r\n");
 } 
 if (hasReadPermission && !isFoundationOnly) { 
      out.write("\r\n        <a title=\"Browse Repository by Oracle Navigator\" href=\"treeView.jsp\">BRbON</a>\r\n        <a title=\"Knowledge Base Quick Access\" href=\"favoritesTables.jsp\">KBQA</a>\r\n");
 } 
 // The Foundation link ignores permissions and needs only a project name other than null or "N/A".
 if (projectName != null && !projectName.equals("N/A")){ 
      out.write("\r\n        <a title=\"Foundation\" href=\"FoundationStepManager?action=");
      out.print( "ACTION_PRO_INIT" );
      out.write("&currentStepId=1\" target=\"_blank\">F</a>\r\n");
 } 
 if (!isFoundationOnly) { 
      out.write("\r\n        <a title=\"Build Project\" href=\"importSCFromFile.jsp\" target=\"_blank\">BP</a>\r\n");
 } 
 if (!isFoundationOnly && hasLibrarianPermission) { 
      out.write("\r\n        <a title=\"Patch Current Project\" href=\"patchCurrentProject.jsp\" target=\"_blank\">PCP</a>\r\n");
 } 
 if (hasLibrarianPermission && !isFoundationOnly) { 
      out.write("\r\n        <a title=\"Business Rules Administration\" href=\"applyBusinessRules.jsp\">BR</a>\r\n");
 } 
      out.write("\r\n\r\n");
 if (hasReadPermission && !isFoundationOnly) { 
      out.write("\r\n        <a title=\"Generation Profiles\" href=\"newprofilelist.jsp\">GP</a>\r\n");
 } 
 if (hasReadPermission && !isFoundationOnly) { 
      out.write("\r\n        <a title=\"Scenario Maintenance\" href=\"newscenariolist.jsp\">SM</a>\r\n");
 } 
      out.write("\r\n        <a title=\"Job Controller\" href=\"backgroundControllerPanel.jsp\">JC</a>\r\n");
 if (hasReadPermission && !isFoundationOnly) { 
      out.write("\r\n        <a title=\"Navigations Management\" href=\"scenario.jsp\">NM</a>\r\n");
 } 
 if (hasLibrarianPermission && !isFoundationOnly) { 
      out.write("\r\n        <a title=\"Maintain Inventory/Navigation\" href=\"treeView.jsp?isInvNavMaintenance=true\">MI/N</a>     \r\n");
 } 
 if (hasLibrarianPermission && !isFoundationOnly) { 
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
 	// These two links need an enabled project and librarian or admin rights, whatever
 	// isFoundationOnly says.
 	if ( myProjectSession != null 
                && myProjectSession.isEnabled() 
                && (hasLibrarianPermission || isAdmin)) { 
      out.write("\r\n          <a title=\"Knowledge Base Maintenance\" href=\"massupdateKB.jsp\">KBM</a>\r\n          <a title=\"Version Control\" href=\"versionControl.jsp\">VC</a>\r\n");
 } 
      out.write("\r\n          <a title=\"Users\" href=\"userlist.jsp\">U</a>\r\n");
   
                        if (isAdmin) { 
      out.write("\r\n          <a title=\"Groups\" href=\"groupList.jsp\">G</a>\r\n          <a title=\"User Session Management\" href=\"Authenticate?action=usersSession\">USM</a>\r\n          <a title=\"Logos Setup\" href=\"logoSetup.jsp\">LS</a>\r\n");
 } 
      out.write("\r\n    \r\n\r\n\r\n    </div></td>");

	}
        
      out.write("\r\n        \r\n        <td>\r\n            <img border=\"0\" align=\"right\" \r\n            src=\"");
      out.print( "ReloadImageServlet" );
      out.write("?source=company\" >\r\n        </td>\r\n    </tr>\r\n  </table>\r\n  <table cellpadding=\"0\" cellspacing=\"0\" border=\"0\" width=\"100%\" >\r\n  \t<tr>\r\n        <td height=\"2\" class=\"greenyTableLine\">\r\n        </td>\r\n        <td height=\"2\" class=\"greenyTableLine\">\r\n        </td>\r\n    </tr>\r\n  </table>\r\n  \r\n  </HTML>");
      out.write("\r\n");
      out.write("\r\n");
      out.write("\r\n<title>SwiftConfigurator - Foundation error page</title>\r\n");
 // At this point a session exists, since a missing one caused the redirect above, so this returns
 // the current session.
 HttpSession mysession = request.getSession(false); 

Throwable exception = SCUtil.getThrowableObjectFromHttpSession(mysession, "error-foundation");

 if (exception != null) { 
 // The attribute is removed before the message is printed, so reloading the page shows no error
 // box.
 mysession.removeAttribute("error-foundation"); 
      out.write("\r\n<blockquote>\r\n  <font color=\"red\"><b>Unable to complete the request because of the following error: </b></font>\r\n  <br/>\r\n  <textarea readonly=\"readonly\" COLS=\"60\" ROWS=\"5\">");
      // A null message prints the text "null", because JspWriter.print writes that for a null
      // String.
      out.print( exception.getMessage() );
      out.write("</textarea>\r\n</blockquote>  \r\n");
 } 
      out.write("\r\n   ");
    } catch (Throwable t) {
      // SkipPageException is dropped silently. Other throwables clear the buffered output and go
      // to generic_error.jsp through handlePageException.
      if (!(t instanceof SkipPageException)){
        out = _jspx_out;
        if (out != null && out.getBufferSize() != 0)
          out.clearBuffer();
        if (_jspx_page_context != null) _jspx_page_context.handlePageException(t);
      }
    } finally {
      // Releases the page context on every path, including after the redirect's return.
      if (_jspxFactory != null) _jspxFactory.releasePageContext(_jspx_page_context);
    }
  }
}
