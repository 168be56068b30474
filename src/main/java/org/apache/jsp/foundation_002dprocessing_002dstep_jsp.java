/*
 * Generated JSP servlet that renders a foundation-processing progress page, with two included
 * header pages written out inline. It first writes a menu header whose links depend on the current
 * user's permissions for the project held in CurrentProjectContextHolder. Then it redirects to
 * login if no session existed before this request. Otherwise it reads the "error-foundation" and
 * "foundation-processing-msg" session attributes to pick the body's onload action. On an error or
 * a "COMPLETED" message it posts the empty form1 back to FoundationStepManager through goStep; in
 * any other case it reloads itself every two seconds to poll for progress.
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

public final class foundation_002dprocessing_002dstep_jsp extends HttpJspBase
    implements JspSourceDependent {

  /**
   * Paths of the pages inlined into this servlet, returned by getDependants so the container can
   * tell when those sources change.
   */
  private static List _jspx_dependants;

  static {
    _jspx_dependants = new ArrayList(2);
    _jspx_dependants.add("/uniloadheader.jsp");
    _jspx_dependants.add("/checkuser.jsp");
  }

  public Object getDependants() {
    return _jspx_dependants;
  }

  // Escapes a value placed inside a single-quoted JavaScript string within an HTML attribute.
  private static String escapeJs(String value) {
    // A null value stays null, and JspWriter.print then writes the text "null" inside the quoted
    // argument.
    if (value == null) return null;
    StringBuilder sb = new StringBuilder(value.length());
    for (char c : value.toCharArray()) {
      switch (c) {
        case '\\': sb.append("\\\\"); break;
        // Quotes become hex escapes rather than backslash-quote; for example a'b becomes a\x27b,
        // which cannot close the surrounding attribute or string.
        case '\'': sb.append("\\x27"); break;
        case '"': sb.append("\\x22"); break;
        case '<': sb.append("\\x3C"); break;
        case '>': sb.append("\\x3E"); break;
        // Ampersands are escaped too, because the browser decodes entities in the attribute before
        // running the script. Without this, "&#39;" would turn back into a quote.
        case '&': sb.append("\\x26"); break;
        case '\r': sb.append("\\r"); break;
        case '\n': sb.append("\\n"); break;
        default: sb.append(c);
      }
    }
    return sb.toString();
  }

  // Escapes a value placed in HTML text.
  private static String escapeHtml(String value) {
    // Returns null unchanged so callers printing it behave as they would with the raw value.
    if (value == null) return null;
    // The ampersand must be replaced first; otherwise "<" would become "&lt;" and then "&amp;lt;".
    return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
        .replace("\"", "&quot;").replace("'", "&#39;");
  }

  public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws IOException, ServletException {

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
      // Read before getPageContext, which is asked to create a session, so mySession is null
      // exactly when the request arrived without an existing session.
      HttpSession mySession = request.getSession(false);
      // Uncaught exceptions are routed to generic_error.jsp; output is buffered in 8192 characters
      // with auto-flush on.
      pageContext = _jspxFactory.getPageContext(this, request, response,
      			"generic_error.jsp", true, 8192, true);
      _jspx_page_context = pageContext;
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;

 // Included pages 
      out.write("\r\n\r\n\r\n\r\n\r\n\r\n\r\n\r\n\r\n<HTML>\r\n<HEAD>\r\n<META HTTP-EQUIV=\"Content-Type\" CONTENT=\"text/html; charset=UTF-8\">\r\n<META HTTP-EQUIV=\"Cache-Control\" content=\"no-cache\">\r\n<META HTTP-EQUIV=\"Pragma\" CONTENT=\"no-cache\">\r\n<META HTTP-EQUIV=\"Expires\" CONTENT=\"0\">\r\n<link href=\"css/uniload.css\" rel=\"stylesheet\" type=\"text/css\">\r\n</HEAD>\r\n\r\n\r\n");

// A red banner with the shutdown message is shown only while a shutdown time is set.
if (Authenticate.getServerShutdownTime() != null){

      out.write("\r\n    <font color=\"red\"><b><pre>\r\n");
      out.print(Authenticate.getServerShutdownMessage());
      out.write("\r\n</pre></b></font>\r\n");
 } 
      out.write("\r\n\r\n<table cellpadding=\"0\" cellspacing=\"0\" border=\"0\" width=\"100%\" >\r\n  \t<tr>\r\n       <td>\r\n            <img border=\"0\" \r\n            src=\"ReloadImageServlet?source=application\" >\r\n        </td>\r\n        \r\n        \r\n");

// The menu cell is skipped only when the class name equals that exact string; this class has a
// different name.
if (!getClass().getName().equals("jsp_servlet.__login"))
{
    // All permission flags below are checked against the id of the project in the current context,
    // so links reflect that project only.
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
    boolean isCurrentUserOwner=false;

    // Ownership needs a non-null owner id equal to the user's id and a project id other than -1.
    if (projectOwnerId!=null && projectOwnerId.intValue()==currentUser.getId() && currentProjectId!=-1)
    {
        isCurrentUserOwner=true;
    }

      out.write("<td><div style=\"text-align: center;\">\r\n\t<a title=\"Main Menu\" href=\"mainmenu.jsp\">MM</a>\r\n");
 // Nearly every link below is hidden for foundation-only users; the Main Menu, Job Controller and
 // Users links, and the admin-only links, are written whatever that flag is.
 if (hasWritePermission && !isFoundationOnly) { 
      out.write("\r\n<a title=\"Import Data\" href=\"importFromZipFile.jsp\">ID</a>\r\n");
 } 

if (hasReadPermission && !isFoundationOnly) { 
      out.write("\r\n        <a title=\"Browse Repository by Oracle Navigator\" href=\"treeView.jsp\">BRbON</a>\r\n        <a title=\"Knowledge Base Quick Access\" href=\"favoritesTables.jsp\">KBQA</a>\r\n");
 } 
// The Foundation link opens step 1 of FoundationStepManager in a new window, and only for a named
// project; a project named "N/A" gets no link.
if (projectName!=null && !projectName.equals("N/A"))
{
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
      // The query string is assembled from literal pieces, giving for example
      // pageTitleFragment=Import/Replace%20Inventory&extractServletUploadCommand=IMPORT_INVENTORY.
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
// Knowledge Base Maintenance and Version Control need an enabled project and either librarian
// permission or admin rights.
if (myProjectSession !=null && myProjectSession.isEnabled() && (hasLibrarianPermission || isAdmin)) { 
      out.write("\r\n          <a title=\"Knowledge Base Maintenance\" href=\"massupdateKB.jsp\">KBM</a>\r\n          <a title=\"Version Control\" href=\"versionControl.jsp\">VC</a>\r\n");
}
      out.write("\r\n          <a title=\"Users\" href=\"userlist.jsp\">U</a>\r\n");
 // Groups, session management and logo setup links are written only for administrators.
 if (isAdmin) { 
      out.write("\r\n          <a title=\"Groups\" href=\"groupList.jsp\">G</a>\r\n          <a title=\"User Session Management\" href=\"Authenticate?action=usersSession\">USM</a>\r\n          <a title=\"Logos Setup\" href=\"logoSetup.jsp\">LS</a>\r\n");
 } 
      out.write("\r\n    \r\n\r\n\r\n    </div></td>");

}

      out.write("\r\n        \r\n        <td>\r\n            <img border=\"0\" align=\"right\" \r\n            src=\"ReloadImageServlet?source=company\" >\r\n        </td>\r\n    </tr>\r\n  </table>\r\n  <table cellpadding=\"0\" cellspacing=\"0\" border=\"0\" width=\"100%\" >\r\n  \t<tr>\r\n        <td height=\"2\" class=\"greenyTableLine\">\r\n        </td>\r\n        <td height=\"2\" class=\"greenyTableLine\">\r\n        </td>\r\n    </tr>\r\n  </table>\r\n  \r\n  </HTML>");
      out.write('\r');
      out.write('\n');

    try {
        // The exception is thrown only to reach the shared handler, which stores it under
        // "error-login", redirects to login.jsp and returns before any of the page body is
        // written.
        if (mySession == null) {
            String errorMessage = "Your session has expired. Please login again.";
            throw new Exception(errorMessage);
        }
    } catch (Exception ex) {
        ex.printStackTrace();        
        session.setAttribute("error-login", ex);
        response.sendRedirect("login.jsp");
        return;
    }

      // goStep sets form1's action to FoundationStepManager with the given action and step id and
      // posts it; profileId is added only when non-empty, so '7' yields &profileId=7 and '' adds
      // nothing.
      out.write("\r\n\r\n\r\n\r\n\r\n\r\n<HTML>\r\n<HEAD>\r\n<META HTTP-EQUIV=\"Content-Type\" CONTENT=\"text/html; charset=UTF-8\">\r\n<META HTTP-EQUIV=\"Cache-Control\" content=\"no-cache\">\r\n<META HTTP-EQUIV=\"Pragma\" CONTENT=\"no-cache\">\r\n<META HTTP-EQUIV=\"Expires\" CONTENT=\"0\">\r\n    <title>SwiftConfigurator - Foundation processing...</title>\r\n<script language=\"JavaScript\">\r\n\r\nfunction reloadPage()\r\n{\r\n  setTimeout('location.reload(true)',1000*2); // 2 sec\r\n}\r\n\r\nfunction goStep(action,currentStepId,profileId)\r\n{\r\n  //var today = new Date();\r\n  var url='FoundationStepManager?action='+action+'&currentStepId='+currentStepId;\r\n  if (profileId!='') url=url+'&profileId='+profileId;\r\n  //url=url+'&nocache='+today.toLocaleString() ;\r\n  //window.location=url;\r\n  document.form1.action = url;\r\n  document.form1.submit();\r\n}\r\n\r\n</script>\r\n</head>\r\n\r\n  ");
 
    // The page context already asked for a session, so this returns the session in use here.
    HttpSession mysession = request.getSession(false);
    Project myProject = CurrentProjectContextHolder.getProject();
    String action = request.getParameter("action");
    String currentStepId = request.getParameter("currentStepId");
    // A missing profileId leaves profileIdStr empty, which tells goStep to omit that parameter.
    Integer profileId = SCUtil.getIntegerProperty(request, "profileId");
    String profileIdStr = "";
    if (profileId!=null) { profileIdStr = String.valueOf(profileId); }

    // An error object in the session takes precedence over the progress message when choosing the
    // onload action below.
    Throwable exception = SCUtil.getThrowableObjectFromHttpSession(mysession,"error-foundation");
    String foundationProcessingMsg = SCUtil.getStringProperty(session,"foundation-processing-msg",false);

    if (exception != null)
    {
        String foundationCurrentStep = SCUtil.getStringProperty(session,"foundation-currentStep",false);
        // The stored step is removed once read, so a later load of this page does not resubmit it.
        session.removeAttribute("foundation-currentStep");

      // On error, the action passed to goStep is the step stored in the session, not the request's
      // action.
      out.write("\r\n      <body onload=\"goStep('");
      out.print(escapeJs(foundationCurrentStep));
      out.write('\'');
      out.write(',');
      out.write('\'');
      out.print(escapeJs(currentStepId));
      out.write('\'');
      out.write(',');
      out.write('\'');
      // The profile id is only ever empty or the decimal digits of an Integer, so it is written
      // without escaping.
      out.print(profileIdStr);
      out.write("');\" >\r\n ");
 
    } else if (foundationProcessingMsg!=null && foundationProcessingMsg.equalsIgnoreCase("COMPLETED")) {

      // When processing reports COMPLETED (in any letter case), the request's own action and step
      // id are submitted to move the flow on.
      out.write("\r\n      <body onload=\"goStep('");
      out.print(escapeJs(action));
      out.write('\'');
      out.write(',');
      out.write('\'');
      out.print(escapeJs(currentStepId));
      out.write('\'');
      out.write(',');
      out.write('\'');
      out.print(profileIdStr);
      out.write("');\" >\r\n ");
 
    } else { 

      // In every other case, including when no message is set yet, the page reloads itself after
      // 2000 ms and polls again.
      out.write("\r\n      <body onload=\"reloadPage();\" >\r\n ");
 } 
      out.write("\r\n\r\n  </BR>\r\n   <table>\r\n        <TR>\r\n            <TD class=blueTitle13 colSpan=2>\r\n            Processing step:  ");
      // The step id comes from the request, so it is HTML-escaped before display; a missing id
      // prints "null".
      out.print(escapeHtml(currentStepId));
      out.write(" /  ");
      // The step total is fixed at 11.
      out.print(11);
      out.write("\r\n            </TD>\r\n        </TR>\r\n        <TR>\r\n            <TD class=greenyTableLine colSpan=2 height=1></TD>\r\n        </TR>\r\n     </table>\r\n\r\n  <form name=\"form1\" method=\"post\" >\r\n  </form>\r\n\r\n    ");
 // The busy indicator shows only while a message exists, no error is stored and the message is not
 // COMPLETED; with no message the page still reloads but shows no indicator.
 if (exception==null && foundationProcessingMsg!=null && foundationProcessingMsg.equalsIgnoreCase("COMPLETED")==false) { 
      out.write("\r\n    </br>\r\n     <img src=\"images/indicator.gif\" border=\"0\" hspace=\"20\" align=\"left\"/><b>\r\n     Please do not close this window and do not click the \"back\" button on the browser,</br>\r\n     this page will refresh automatically until processing is complete...\r\n     </b>\r\n    ");
 } 
      out.write("\r\n\r\n");
 // Any progress message, COMPLETED included, is shown in the blockquote.
 if (foundationProcessingMsg!=null) { 
      out.write("\r\n <blockquote>\r\n</br>\r\n    <div>");
      out.print(foundationProcessingMsg);
      out.write("</div>\r\n</br>\r\n</blockquote>\r\n ");
 } 
      out.write("\r\n\r\n  </body>\r\n</html>\r\n");
    } catch (Throwable t) {
      // SkipPageException ends the page quietly; any other error has its buffered output discarded
      // and is passed to handlePageException, which uses the error page set earlier.
      if (!(t instanceof SkipPageException)){
        out = _jspx_out;
        if (out != null && out.getBufferSize() != 0)
          out.clearBuffer();
        if (_jspx_page_context != null) _jspx_page_context.handlePageException(t);
      }
    } finally {
      // The page context is released on every path, including the early return after the login
      // redirect.
      if (_jspxFactory != null) _jspxFactory.releasePageContext(_jspx_page_context);
    }
  }
}
