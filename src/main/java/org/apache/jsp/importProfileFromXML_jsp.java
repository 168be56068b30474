/*
 * Serves the profile import page: it requires an existing HTTP session, writes a header with a
 * navigation bar whose links depend on the current user's permissions on the project from
 * CurrentProjectContextHolder, and then writes a multipart upload form that posts to
 * GenerateServlet?action=importProfile. The "success-parsing" and "error-profile-list" session
 * attributes carry the result of an earlier import. Each is removed once it is shown, so it
 * appears only once. Any Throwable thrown while rendering goes to the page context, which was set
 * up with generic_error.jsp as its error page.
 */
package org.apache.jsp;

import com.pritetec.configurator.domain.Project;
import com.pritetec.configurator.domain.User;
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

public final class importProfileFromXML_jsp extends org.apache.jasper.runtime.HttpJspBase
    implements org.apache.jasper.runtime.JspSourceDependent {

  /**
   * Paths of pages this one includes, returned by getDependants so the container can track them as
   * sources of this page.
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
   * Escapes the five HTML-special characters so the text can sit in element content or a quoted
   * attribute. A null value becomes the text "null". For example, a<b & "c" becomes a&lt;b &amp;
   * &quot;c&quot;.
   */
  private static String escapeHtml(Object value) {
    String s = String.valueOf(value);
    StringBuilder sb = new StringBuilder(s.length());
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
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

    // Everything starts as null so the catch and finally blocks can tell how far setup got before
    // a failure.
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
      // Read with create=false before getPageContext, because that call asks for a session and
      // would create one, so an expired session could no longer be detected.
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
            // A missing session is turned into an exception only so the catch below can store it
            // for the login page.
            if(mySession == null)
            {
                String errorMessage = "Your session has expired. Please login again.";
                throw new Exception(errorMessage);
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
            // The implicit session comes from a page context that needs a session, so by now it is
            // a fresh one, and the error is stored there for login.jsp to read.
            session.setAttribute("error-login",ex);
                response.sendRedirect("login.jsp");
                // Returning stops all page output after the redirect; the finally block still
                // releases the page context.
                return;
        }

      out.write('\r');
      out.write('\n');
      out.write("\r\n\r\n\r\n\r\n\r\n\r\n\r\n\r\n\r\n<HTML>\r\n<HEAD>\r\n<META HTTP-EQUIV=\"Content-Type\" CONTENT=\"text/html; charset=UTF-8\">\r\n<META HTTP-EQUIV=\"Cache-Control\" content=\"no-cache\">\r\n<META HTTP-EQUIV=\"Pragma\" CONTENT=\"no-cache\">\r\n<META HTTP-EQUIV=\"Expires\" CONTENT=\"0\">\r\n<link href=\"css/uniload.css\" rel=\"stylesheet\" type=\"text/css\">\r\n</HEAD>\r\n\r\n\r\n");
// A red banner with the shutdown message is shown only while a shutdown time is set.
if (com.pritetec.configurator.servlets.Authenticate.getServerShutdownTime() != null) {
      out.write("\r\n    <font color=\"red\"><b><pre>\r\n");
      out.print(com.pritetec.configurator.servlets.Authenticate.getServerShutdownMessage());
      out.write("\r\n</pre></b></font>\r\n");
}
      out.write("\r\n\r\n<table cellpadding=\"0\" cellspacing=\"0\" border=\"0\" width=\"100%\" >\r\n  \t<tr>\r\n       <td>\r\n            <img border=\"0\" \r\n            src=\"ReloadImageServlet?source=application\" >\r\n        </td>\r\n        \r\n        \r\n");

        // This class's name is never that string, so the navigation bar below is always written on
        // this page.
        String currentClass = this.getClass().getName();
        if(!currentClass.equals("jsp_servlet.__login"))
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
        // Ownership needs a non-null owner id that matches the user and a real project; the id -1
        // never counts as owned.
        if((projectOwnerId != null) && (projectOwnerId.intValue() == currentUser.getId()) && currentProjectId != -1)
        {
            isCurrentUserOwner = true;
        }
        
      out.write("<td><div style=\"text-align: center;\">\r\n\t<a title=\"Main Menu\" href=\"mainmenu.jsp\">MM</a>\r\n");
 // Each link below is gated by its own permission test. For example, a foundation-only user
 // without librarian or admin rights gets only MM, F (when the project has a real name), JC and U.
 if (hasWritePermission && !isFoundationOnly) {
      out.write("\r\n<a title=\"Import Data\" href=\"importFromZipFile.jsp\">ID</a>\r\n");
 }
 if (hasReadPermission && !isFoundationOnly) { 
      out.write("\r\n        <a title=\"Browse Repository by Oracle Navigator\" href=\"treeView.jsp\">BRbON</a>\r\n        <a title=\"Knowledge Base Quick Access\" href=\"favoritesTables.jsp\">KBQA</a>\r\n");
 }
 // The F link is left out when the project name is null or the placeholder "N/A".
 if (projectName != null && !projectName.equals("N/A")) {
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
 if (!isFoundationOnly) {
      out.write("\r\n          <a title=\"Projects\" href=\"projectList.jsp\">P</a>\r\n");
 }
 // KBM and VC need an enabled project plus either librarian or admin rights.
 if (myProjectSession != null && myProjectSession.isEnabled() && (hasLibrarianPermission || isAdmin)) {
      out.write("\r\n          <a title=\"Knowledge Base Maintenance\" href=\"massupdateKB.jsp\">KBM</a>\r\n          <a title=\"Version Control\" href=\"versionControl.jsp\">VC</a>\r\n");
 }
      out.write("\r\n          <a title=\"Users\" href=\"userlist.jsp\">U</a>\r\n");
 if (isAdmin) {
      out.write("\r\n          <a title=\"Groups\" href=\"groupList.jsp\">G</a>\r\n          <a title=\"User Session Management\" href=\"Authenticate?action=usersSession\">USM</a>\r\n          <a title=\"Logos Setup\" href=\"logoSetup.jsp\">LS</a>\r\n");
 }
      out.write("\r\n    \r\n\r\n\r\n    </div></td>");
 }//end if
      out.write("\r\n        \r\n        <td>\r\n            <img border=\"0\" align=\"right\" \r\n            src=\"ReloadImageServlet?source=company\" >\r\n        </td>\r\n    </tr>\r\n  </table>\r\n  <table cellpadding=\"0\" cellspacing=\"0\" border=\"0\" width=\"100%\" >\r\n  \t<tr>\r\n        <td height=\"2\" class=\"greenyTableLine\">\r\n        </td>\r\n        <td height=\"2\" class=\"greenyTableLine\">\r\n        </td>\r\n    </tr>\r\n  </table>\r\n  \r\n  </HTML>");
      out.write("\r\n\r\n\r\n\r\n\r\n\r\n\r\n");

// Unlike the earlier check, this call creates a session if none exists. It is used below to remove
// the error attribute.
HttpSession mysession = request.getSession(); 
// Holds the error left by the import servlet, or null when the last import had no error.
Throwable t = SCUtil.getThrowableObjectFromHttpSession(session, "error-profile-list");
                        
Project myProjectSession = CurrentProjectContextHolder.getProject(); 

String successMessage = SCUtil.getStringProperty(mySession, "success-parsing", false);

User currentUser = CurrentProjectContextHolder.getUser();
Integer currentProjectId=myProjectSession.getId();
boolean hasWritePermission = currentUser.hasWritePermission(currentProjectId);

// Runs before any of the form is written. If it throws, the outer catch passes the exception to
// the error page instead of showing the form.
Project.checkPermissions(Project.PERMISSIONS_REQUIRED.LIBRARIAN); 

      out.write("\r\n\r\n<script type=\"text/javascript\">\r\nfunction submit()\r\n{\r\n     document.form2.submit();\r\n}\r\n</script>\r\n\r\n<title>Import Profiles</title>\r\n<link href=\"css/inv-nav.css\" rel=\"stylesheet\" type=\"text/css\">\r\n</head>\r\n<body>\r\n");
 mySession.getId(); 
      out.write("\r\n</br>\r\n  <a href=\"newprofilelist.jsp\" >Go back to the Profile list</a>\r\n </br>\r\n </br>\r\n <div class=\"blueTitle13\">Select an XML/ ZIP file to import:</div>\r\n\r\n<form name=\"form2\"  method=\"POST\" action=\"GenerateServlet?action=importProfile\"\r\n      enctype=\"multipart/form-data\">\r\n<blockquote>\r\n ");
 // The success message is printed and then removed from the session, so a reload does not show it
 // again.
 if (successMessage!=null){ 
      out.write("\r\n<span class=\"c008833Bold10\">");
      out.print(successMessage);
      out.write("</span><hr/>\r\n");

request.getSession().removeAttribute("success-parsing");
}

      out.write("\r\n ");
 // The error is removed before it is printed, so it too is shown only once.
 if (t != null) { 
mysession.removeAttribute("error-profile-list");
      out.write("\r\n          <P><font color=red><b>\r\n");
 // A build warning shows only its escaped message. Any other Throwable shows its escaped toString,
 // which is the class name followed by the message, in a read-only text area.
 if (t instanceof BuildLog.BuildWarningException)
        { 
      out.write("\r\nWarning: <br/>");
      out.print(escapeHtml(t.getMessage()));
      out.write("\r\n");
 } 
        else { 
      out.write("\r\n              The file was not imported because of the following error:</b></font>\r\n              <br>\r\n            <textarea readonly COLS=60 ROWS=5 >");
      out.print( escapeHtml(t) );
      out.write("</textarea>\r\n");
 } 
      out.write("\r\n          </P>\r\n          ");
} 
      out.write("\r\n\r\n  <table width=\"100%\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\r\n\r\n    <tr>\r\n     <td height=\"1\" colspan=\"4\" class=\"greenyTableLine\"></td>\r\n  </tr>\r\n  <tr><td></br></td></tr>\r\n  <tr>\r\n     <td>\r\n        <input type=\"file\" name=\"myFile\" size=\"50\">\r\n     </td>\r\n  </tr>\r\n\r\n</table>\r\n</blockquote>\r\n</br>\r\n ");
 // Without write permission there is no OK link, so the page gives no way to call submit() and
 // post the form.
 if (hasWritePermission){
      out.write("\r\n         <a href=\"javascript:submit()\">\r\n               <img src=\"images/btn-ok.gif\" name=\"OKButton\" value=\"OK\" border=\"0\" >\r\n          </a>\r\n ");
}
      out.write("\r\n</form>\r\n</body>\r\n</html>");
    } catch (Throwable t) {
      // SkipPageException means rendering was stopped on purpose, so only other throwables clear
      // the partly buffered page and go to handlePageException.
      if (!(t instanceof SkipPageException)){
        out = _jspx_out;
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
