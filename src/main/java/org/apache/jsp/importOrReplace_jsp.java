/*
 * Renders the page for uploading a file that imports or replaces inventory or navigation data. It
 * draws a shared header with a menu that depends on the user's permissions, then the upload form
 * itself. Both parts read the current project and user from CurrentProjectContextHolder and derive
 * read, write, librarian and admin flags from them. These flags decide which links appear and
 * whether the upload button appears. The request parameters pageTitleFragment and
 * extractServletUploadCommand, which the menu's own I/RI and I/RN links supply, set the title and
 * the ExtractServlet command the form posts to. Results of an earlier upload arrive as session
 * attributes that are shown once and then removed.
 */
package org.apache.jsp;

import com.pritetec.configurator.domain.Project;
import com.pritetec.configurator.domain.User;
import com.pritetec.configurator.servlets.Authenticate;
import com.pritetec.configurator.utility.BuildLog;
import com.pritetec.configurator.utility.CurrentProjectContextHolder;
import com.pritetec.configurator.utility.SCUtil;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public final class importOrReplace_jsp extends org.apache.jasper.runtime.HttpJspBase
    implements org.apache.jasper.runtime.JspSourceDependent {

  /**
   * Names the included header page, so the container can tell that this page depends on it when
   * the header changes.
   */
  private static java.util.List _jspx_dependants;

  static {
    _jspx_dependants = new java.util.ArrayList(1);
    _jspx_dependants.add("/uniloadheader.jsp");
  }

  /**
   * Returns the shared static list itself, not a copy.
   */
  public java.lang.Object getDependants() {
    return _jspx_dependants;
  }

  // Escapes HTML special characters; null stays null.
  private static String escapeHtml(String value) {
    if (value == null) {
      return null;
    }
    // Entities make the text longer than value.length(), so the builder grows past this size. For
    // example, a<b & 'c' becomes a&lt;b &amp; &#39;c&#39;.
    StringBuilder escaped = new StringBuilder(value.length());
    for (int i = 0; i < value.length(); i++) {
      char c = value.charAt(i);
      switch (c) {
        case '&': escaped.append("&amp;"); break;
        case '<': escaped.append("&lt;"); break;
        case '>': escaped.append("&gt;"); break;
        case '"': escaped.append("&quot;"); break;
        // The apostrophe is escaped as well, so an escaped value can sit inside a single-quoted
        // attribute without ending it.
        case '\'': escaped.append("&#39;"); break;
        default: escaped.append(c);
      }
    }
    return escaped.toString();
  }

  public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws java.io.IOException, ServletException {

    javax.servlet.jsp.JspFactory _jspxFactory = null;
    javax.servlet.jsp.PageContext pageContext = null;
    javax.servlet.http.HttpSession session = null;
    javax.servlet.ServletContext application = null;
    javax.servlet.ServletConfig config = null;
    javax.servlet.jsp.JspWriter out = null;
    java.lang.Object page = this;
    javax.servlet.jsp.JspWriter _jspx_out = null;
    javax.servlet.jsp.PageContext _jspx_page_context = null;


    try {
      _jspxFactory = javax.servlet.jsp.JspFactory.getDefaultFactory();
      response.setContentType("text/html;charset=UTF-8");
      // Arguments are the error page that handles uncaught throwables, whether a session is
      // needed, an 8192-character buffer and auto-flush; the session is created here if absent.
      pageContext = _jspxFactory.getPageContext(this, request, response,
      			"generic_error.jsp", true, 8192, true);
      _jspx_page_context = pageContext;
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;

      out.write("\r\n");
      out.write("\r\n");
      out.write("\r\n");
      out.write("\r\n");
      out.write("\r\n");
      out.write("\r\n");
      out.write("\r\n");
      out.write("\r\n");
      out.write("\r\n");
      out.write("\r\n");
      out.write("\r\n");
      out.write("\r\n");
      out.write("\r\n\r\n\r\n\r\n\r\n\r\n\r\n\r\n\r\n<HTML>\r\n<HEAD>\r\n<META HTTP-EQUIV=\"Content-Type\" CONTENT=\"text/html; charset=UTF-8\">\r\n<META HTTP-EQUIV=\"Cache-Control\" content=\"no-cache\">\r\n<META HTTP-EQUIV=\"Pragma\" CONTENT=\"no-cache\">\r\n<META HTTP-EQUIV=\"Expires\" CONTENT=\"0\">\r\n<link href=\"css/uniload.css\" rel=\"stylesheet\" type=\"text/css\">\r\n</HEAD>\r\n\r\n\r\n");
// A non-null shutdown time is the only trigger for printing the shutdown message, in red, above
// the header.
if (Authenticate.getServerShutdownTime() != null) {
      out.write("\r\n    <font color=\"red\"><b><pre>\r\n");
      out.print( Authenticate.getServerShutdownMessage() );
      out.write("\r\n</pre></b></font>\r\n");
}
      out.write("\r\n\r\n<table cellpadding=\"0\" cellspacing=\"0\" border=\"0\" width=\"100%\" >\r\n  \t<tr>\r\n       <td>\r\n            <img border=\"0\" \r\n            src=\"ReloadImageServlet?source=application\" >\r\n        </td>\r\n        \r\n        \r\n");
// For this final class getClass() yields org.apache.jsp.importOrReplace_jsp, so the comparison is
// false and the menu block below runs.
boolean skipCheck = this.getClass().getName().equals("jsp_servlet.__login");
if (!skipCheck) {
	Project myProjectSession = CurrentProjectContextHolder.getProject();
	String projectName = myProjectSession.getName();
	User currentUser = CurrentProjectContextHolder.getUser();
	int currentProjectId=myProjectSession.getId();
	boolean hasReadPermission=currentUser.hasReadPermission(currentProjectId);
	boolean hasWritePermission=currentUser.hasWritePermission(currentProjectId);
	boolean hasExecutePermission=currentUser.hasExecutePermission(currentProjectId);
	boolean isAdmin = currentUser.isAdmin();
	boolean isFoundationOnly = currentUser.isFoundationOnly();
	boolean hasLibrarianPermission=currentUser.hasLibrarianPermission(currentProjectId);
	Integer projectOwnerId = myProjectSession.getOwnerId();
	
	boolean isCurrentUserOwner=false;
	// Ownership needs a non-null owner id equal to the user's id, and a project id other than -1.
	if (projectOwnerId!=null && projectOwnerId.intValue()==currentUser.getId()){
		if (currentProjectId!=-1) {
		    isCurrentUserOwner=true;
		}
	}

      // Main Menu is written for every user; each link after it has its own condition.
      out.write("<td><div style=\"text-align: center;\">\r\n\t<a title=\"Main Menu\" href=\"mainmenu.jsp\">MM</a>\r\n");

if (hasWritePermission && !isFoundationOnly) {


      out.write("\r\n<a title=\"Import Data\" href=\"importFromZipFile.jsp\">ID</a>\r\n");

}
if (hasReadPermission && !isFoundationOnly) {


      out.write("\r\n        <a title=\"Browse Repository by Oracle Navigator\" href=\"treeView.jsp\">BRbON</a>\r\n        <a title=\"Knowledge Base Quick Access\" href=\"favoritesTables.jsp\">KBQA</a>\r\n");

}
// The Foundation link depends only on the project name, not on any permission flag, and is skipped
// when the name is null or the literal N/A.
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


      // Job Controller has no condition and is shown to every user who reaches this block.
      out.write("\r\n        <a title=\"Job Controller\" href=\"backgroundControllerPanel.jsp\">JC</a>\r\n");


if (hasReadPermission && !isFoundationOnly) { 


      out.write("\r\n        <a title=\"Navigations Management\" href=\"scenario.jsp\">NM</a>\r\n");
	
}

if (hasLibrarianPermission && !isFoundationOnly) {


      out.write("\r\n        <a title=\"Maintain Inventory/Navigation\" href=\"treeView.jsp?isInvNavMaintenance=true\">MI/N</a>     \r\n");

}
// These links point back to this page, and the two parameters they set become the title and upload
// command read below. For example, I/RI yields the command IMPORT_INVENTORY.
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
// Unlike most links, this block ignores isFoundationOnly. Example: a foundation-only librarian on
// an enabled project sees MM, F (when the project is named), JC, KBM, VC and U.
if ((myProjectSession != null) && myProjectSession.isEnabled() && (hasLibrarianPermission || isAdmin) ) {


      out.write("\r\n          <a title=\"Knowledge Base Maintenance\" href=\"massupdateKB.jsp\">KBM</a>\r\n          <a title=\"Version Control\" href=\"versionControl.jsp\">VC</a>\r\n");

}


      // Users is shown to everyone; Groups, session management and logo setup only to admins.
      out.write("\r\n          <a title=\"Users\" href=\"userlist.jsp\">U</a>\r\n");
if (isAdmin) { 


      out.write("\r\n          <a title=\"Groups\" href=\"groupList.jsp\">G</a>\r\n          <a title=\"User Session Management\" href=\"Authenticate?action=usersSession\">USM</a>\r\n          <a title=\"Logos Setup\" href=\"logoSetup.jsp\">LS</a>\r\n");

}


      out.write("\r\n    \r\n\r\n\r\n    </div></td>");

}

      // Closes the header table and its HTML element; the page content follows as a second HTML
      // element.
      out.write("\r\n        \r\n        <td>\r\n            <img border=\"0\" align=\"right\" \r\n            src=\"ReloadImageServlet?source=company\" >\r\n        </td>\r\n    </tr>\r\n  </table>\r\n  <table cellpadding=\"0\" cellspacing=\"0\" border=\"0\" width=\"100%\" >\r\n  \t<tr>\r\n        <td height=\"2\" class=\"greenyTableLine\">\r\n        </td>\r\n        <td height=\"2\" class=\"greenyTableLine\">\r\n        </td>\r\n    </tr>\r\n  </table>\r\n  \r\n  </HTML>");
      out.write(" \r\n ");
      out.write("\r\n\r\n<HTML>\r\n<HEAD>\r\n<META HTTP-EQUIV=\"Content-Type\" CONTENT=\"text/html; charset=UTF-8\">\r\n<META HTTP-EQUIV=\"Cache-Control\" content=\"no-cache\">\r\n<META HTTP-EQUIV=\"Pragma\" CONTENT=\"no-cache\">\r\n<META HTTP-EQUIV=\"Expires\" CONTENT=\"0\">\r\n<link href=\"css/uniload.css\" rel=\"stylesheet\" type=\"text/css\">\r\n<link href=\"css/inv-nav.css\" rel=\"stylesheet\" type=\"text/css\">\r\n\r\n<title>SwiftConfigurator - ");
      // An absent parameter gives null from escapeHtml, which JspWriter.print writes as the text
      // null.
      out.print( escapeHtml(request.getParameter("pageTitleFragment")) );
      out.write("</title>\r\n\r\n<script language=\"JavaScript\">\r\nfunction upload(url)\r\n{\r\n  document.form1.action = url;\r\n  document.form1.submit();\r\n}\r\n</script>\r\n\r\n</HEAD>\r\n<BODY>\r\n");

	String uploadCommand = request.getParameter("extractServletUploadCommand");
	// The command is URL-encoded, so IMPORT_INVENTORY passes unchanged while spaces or ampersands
	// could not split the query string. If the parameter is absent, concatenation inserts the text
	// null.
	String url = "ExtractServlet?sessionId=" + com.pritetec.configurator.SessionFilter.getWindowToken(request.getSession()) + "&command=" + (uploadCommand == null ? null : java.net.URLEncoder.encode(uploadCommand, "UTF-8"));
	// Each result attribute is removed right after it is read, so a message appears once and a
	// reload no longer shows it.
	Throwable parseException = SCUtil.getThrowableObjectFromHttpSession(request.getSession(), "error-parsing");
	request.getSession().removeAttribute("error-parsing");
	String successMessage = SCUtil.getStringProperty(request.getSession(), "success-parsing", false);
	request.getSession().removeAttribute("success-parsing");
	// The header's project, user and flags were locals of its if block, so they are fetched again
	// here; the Integer id unboxes when passed to the permission checks.
	Project myProjectSession = CurrentProjectContextHolder.getProject();
	User currentUser = CurrentProjectContextHolder.getUser();
	Integer currentProjectId=myProjectSession.getId();
	boolean hasReadPermission=currentUser.hasReadPermission(currentProjectId);
	boolean hasWritePermission=currentUser.hasWritePermission(currentProjectId);
	boolean hasLibrarianPermission=currentUser.hasLibrarianPermission(currentProjectId);
	boolean isAdmin=currentUser.isAdmin();

      out.write("\r\n\r\n<br>\r\n<a href=\"mainmenu.jsp\">Go back to the Main page</a>\r\n<br/>\r\n<br/>\r\n\r\n\r\n");
if (successMessage != null) { 

      out.write("\r\n    <span class=\"c008833Bold10\">");
      // The success text is printed as stored, without escapeHtml.
      out.print(successMessage);
      out.write("</span><hr/>\r\n");
}
if (parseException != null) { 

      out.write("<blockquote><font color=\"red\"><b>");
// A build warning shows only its message; any other throwable also gets the generic error text and
// a full stack trace.
if (parseException instanceof BuildLog.BuildWarningException) { 

      out.write(" \r\n\t    ");
      // Escaping runs before the line-break helper, so whatever markup the helper adds reaches the
      // page as written.
      out.print( SCUtil.getStatusMessageWithHtmlLineBreak(escapeHtml(parseException.getMessage())) );

      out.write("\r\n\t");
} else { 

      out.write("\r\n\t\tUnable to complete the request because of the following error:\r\n\t\t\r\n\t\tError: <br/>");
      out.print( SCUtil.getStatusMessageWithHtmlLineBreak(escapeHtml(parseException.getMessage())) );

      out.write("\r\n\t\t\r\n\t\t<br/><pre>");
// The stack trace is captured into a string so it can be escaped before printing inside the pre
// block.
java.io.StringWriter stackTraceText = new java.io.StringWriter();
parseException.printStackTrace(new java.io.PrintWriter(stackTraceText));
out.print(escapeHtml(stackTraceText.toString())); 

      out.write("</pre>\r\n\t");
}

      out.write("\r\n</b></font>\r\n</blockquote>\r\n");
}

      out.write("\r\n\r\n <table>\r\n        <TR>\r\n            <TD class=blueTitle13 colSpan=2>");
      out.print( escapeHtml(request.getParameter("pageTitleFragment")) );
      out.write("\r\n            </TD>\r\n        </TR>\r\n        <TR>\r\n            <TD class=greenyTableLine colSpan=2 height=1></TD>\r\n        </TR>\r\n     </table>\r\n     <form name=\"form1\" id=\"f1\" method=\"POST\" enctype=\"multipart/form-data\" >\r\n        <input type=\"file\" name=\"myFile\" size=\"80\">  <br><br>\r\n\r\n             ");
// The file input is always drawn, but the upload link needs both write and librarian permission;
// read permission and admin status alone do not allow it.
if (hasWritePermission && hasLibrarianPermission) {
      out.write("\r\n                  <a href=\"javascript:upload('");
      out.print(url);
      out.write("');\">\r\n              <img src=\"images/btn-upload.GIF\" width=\"74\" height=\"22\" border=\"0\" /></a>\r\n             ");
}
             
      out.write("\r\n\r\n\r\n              <br>\r\n           </form>\r\n\r\n</BODY>\r\n</HTML>\r\n");
    } catch (Throwable t) {
      // SkipPageException ends the page quietly. Other throwables discard any buffered, unflushed
      // output, then go to the error page set in getPageContext.
      if (!(t instanceof javax.servlet.jsp.SkipPageException)){
        out = _jspx_out;
        if (out != null && out.getBufferSize() != 0)
          out.clearBuffer();
        if (_jspx_page_context != null) _jspx_page_context.handlePageException(t);
      }
    } finally {
      // Runs on success and on failure, so the page context is always returned to the factory once
      // it was obtained.
      if (_jspxFactory != null) _jspxFactory.releasePageContext(_jspx_page_context);
    }
  }
}
