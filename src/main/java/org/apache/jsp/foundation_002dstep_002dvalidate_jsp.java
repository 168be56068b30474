/*
 * Renders the validation-progress page for the foundation step. It first writes a shared header
 * with an optional shutdown notice and a menu of links filtered by the current user's permissions.
 * It then looks up the generation history whose id is held in the session and shows its generation
 * and job status. The body reloads itself every three seconds, so while the job is pending or
 * running the page keeps polling. A completed validation gets a link to the next action, while a
 * failed generation on a completed job redirects to the generation summary. The request's
 * profileId and currentStepId are carried into the step links.
 */
package org.apache.jsp;

import com.pritetec.configurator.autoinjectors.general.GeneralConstants;
import com.pritetec.configurator.dao.ProjectGenerationDao;
import com.pritetec.configurator.domain.Project;
import com.pritetec.configurator.domain.User;
import com.pritetec.configurator.servlets.Authenticate;
import com.pritetec.configurator.utility.CurrentProjectContextHolder;
import com.pritetec.configurator.utility.SCUtil;
import com.pritetec.configurator.utility.SpringUtil;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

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
import org.apache.jasper.runtime.JspRuntimeLibrary;
import org.apache.jasper.runtime.JspSourceDependent;

public final class foundation_002dstep_002dvalidate_jsp extends HttpJspBase
    implements JspSourceDependent {

  /**
   * Resources this page statically includes, returned by getDependants so the JSP container can
   * track changes to the shared header.
   */
  private static List _jspx_dependants;

  static {
    _jspx_dependants = new ArrayList(1);
    _jspx_dependants.add("/uniloadheader.jsp");
  }

  public Object getDependants() {
    return _jspx_dependants;
  }

  /**
   * The steps run in a fixed order: page context setup, header and menu, no-cache headers, then
   * the status section. The status section may redirect, so nothing before it may commit the
   * response.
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
      // The arguments name generic_error.jsp as the error page, ask for a session, and give an
      // 8192-byte buffer with auto-flush. Buffering keeps the response uncommitted while the
      // header is written, so the later headers and redirect can still be applied.
      pageContext = _jspxFactory.getPageContext(this, request, response,
      			"generic_error.jsp", true, 8192, true);
      _jspx_page_context = pageContext;
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;

      out.write("\r\n\r\n\r\n\r\n\r\n\r\n\r\n\r\n\r\n<HTML>\r\n<HEAD>\r\n<META HTTP-EQUIV=\"Content-Type\" CONTENT=\"text/html; charset=UTF-8\">\r\n<META HTTP-EQUIV=\"Cache-Control\" content=\"no-cache\">\r\n<META HTTP-EQUIV=\"Pragma\" CONTENT=\"no-cache\">\r\n<META HTTP-EQUIV=\"Expires\" CONTENT=\"0\">\r\n<link href=\"css/uniload.css\" rel=\"stylesheet\" type=\"text/css\">\r\n</HEAD>\r\n\r\n\r\n");
      // The red notice appears only when a shutdown time has been set; otherwise nothing is
      // written for it.
      if (Authenticate.getServerShutdownTime()!= null){	
      out.write("\r\n    <font color=\"red\"><b><pre>\r\n");
      out.print( Authenticate.getServerShutdownMessage() );
      out.write("\r\n</pre></b></font>\r\n");
}
      out.write("\r\n\r\n<table cellpadding=\"0\" cellspacing=\"0\" border=\"0\" width=\"100%\" >\r\n  \t<tr>\r\n       <td>\r\n            <img border=\"0\" \r\n            src=\"ReloadImageServlet?source=application\" >\r\n        </td>\r\n        \r\n        \r\n");
 // The menu is skipped only when the runtime class name equals the given login class name. For
 // this class it never matches, so the menu is always built from the current project and user in
 // CurrentProjectContextHolder.
 if(!this.getClass().getName().equals("jsp_servlet.__login")) { 
                  Project myProjectSession = CurrentProjectContextHolder.getProject();
                  String projectName = myProjectSession.getName();
                  User currentUser= CurrentProjectContextHolder.getUser();
                  int currentProjectId = myProjectSession.getId();
                  boolean hasReadPermission = currentUser.hasReadPermission(currentProjectId);
                  boolean hasWritePermission = currentUser.hasWritePermission(currentProjectId);
                  boolean hasExecutePermission = currentUser.hasExecutePermission(currentProjectId);
                  boolean isAdmin = currentUser.isAdmin();
                  boolean isFoundationOnly = currentUser.isFoundationOnly();
                  boolean librarian = currentUser.hasLibrarianPermission(currentProjectId);
                  Integer projectOwnerId = myProjectSession.getOwnerId();
                  boolean currentUserIsOwner = false;
                  // Ownership needs all three conditions. For example, owner id 7, user id 7 and
                  // project id 3 give true, while project id -1 gives false whatever the ids are.
                  if (projectOwnerId != null && projectOwnerId == currentUser.getId() &&
                      currentProjectId != -1) {
                    currentUserIsOwner = true;
                  }
            // MM, JC and U are written unconditionally, and F needs only a named project. Users
            // flagged as foundation-only therefore still see these links, plus the KBM/VC and
            // admin links when their own conditions hold.
            out.write("<td><div style=\"text-align: center;\">\r\n\t<a title=\"Main Menu\" href=\"mainmenu.jsp\">MM</a>\r\n");
 // Each remaining link is gated on a permission for the current project id, combined with not
 // being foundation-only.
 if (hasWritePermission && !isFoundationOnly) { 
            out.write("\r\n<a title=\"Import Data\" href=\"importFromZipFile.jsp\">ID</a>\r\n");
 } 
 if (hasReadPermission && !isFoundationOnly) { 
            out.write("\r\n        <a title=\"Browse Repository by Oracle Navigator\" href=\"treeView.jsp\">BRbON</a>\r\n        <a title=\"Knowledge Base Quick Access\" href=\"favoritesTables.jsp\">KBQA</a>\r\n");
 } 
 // A project named "N/A" gets no Foundation link. The link starts the step manager at step 1 with
 // ACTION_PRO_INIT in a new window.
 if (projectName != null && !projectName.equals("N/A")) { 
            out.write("\r\n        <a title=\"Foundation\" href=\"FoundationStepManager?action=");
out.print("ACTION_PRO_INIT");
            out.write("&currentStepId=1\" target=\"_blank\">F</a>\r\n");
 } 
 if (!isFoundationOnly) { 
            out.write("\r\n        <a title=\"Build Project\" href=\"importSCFromFile.jsp\" target=\"_blank\">BP</a>\r\n");
 } 
 if ( !isFoundationOnly && librarian) { 
            out.write("\r\n        <a title=\"Patch Current Project\" href=\"patchCurrentProject.jsp\" target=\"_blank\">PCP</a>\r\n");
 } 
 if (librarian && !isFoundationOnly) { 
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
 if (librarian && !isFoundationOnly) { 
            out.write("\r\n        <a title=\"Maintain Inventory/Navigation\" href=\"treeView.jsp?isInvNavMaintenance=true\">MI/N</a>     \r\n");
 } 
 if (librarian && !isFoundationOnly) { 
            // The query string is assembled from literal names and values. For inventory it yields
            // pageTitleFragment=Import/Replace%20Inventory&extractServletUploadCommand=IMPORT_INVENTORY,
            // and the navigation link differs only in its title and command.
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
 // Unlike most links, KBM and VC ignore the foundation-only flag. They require an enabled project
 // and either librarian permission or admin rights.
 if (myProjectSession != null && myProjectSession.isEnabled() && (librarian || isAdmin)) { 
            out.write("\r\n          <a title=\"Knowledge Base Maintenance\" href=\"massupdateKB.jsp\">KBM</a>\r\n          <a title=\"Version Control\" href=\"versionControl.jsp\">VC</a>\r\n");
 } 
            out.write("\r\n          <a title=\"Users\" href=\"userlist.jsp\">U</a>\r\n");
 if (isAdmin) { 
            out.write("\r\n          <a title=\"Groups\" href=\"groupList.jsp\">G</a>\r\n          <a title=\"User Session Management\" href=\"Authenticate?action=usersSession\">USM</a>\r\n          <a title=\"Logos Setup\" href=\"logoSetup.jsp\">LS</a>\r\n");
 } 
            out.write("\r\n    \r\n\r\n\r\n    </div></td>");
 } 
            out.write("\r\n        \r\n        <td>\r\n            <img border=\"0\" align=\"right\" \r\n            src=\"ReloadImageServlet?source=company\" >\r\n        </td>\r\n    </tr>\r\n  </table>\r\n  <table cellpadding=\"0\" cellspacing=\"0\" border=\"0\" width=\"100%\" >\r\n  \t<tr>\r\n        <td height=\"2\" class=\"greenyTableLine\">\r\n        </td>\r\n        <td height=\"2\" class=\"greenyTableLine\">\r\n        </td>\r\n    </tr>\r\n  </table>\r\n  \r\n  </HTML>");
      out.write("\r\n\r\n\r\n\r\n\r\n\r\n");

// These headers stop caches from serving an old status between polls, matching the no-cache META
// tags written in the header.
response.setHeader("Cache-Control", "no-cache");// HTTP 1.1
response.setHeader("Pragma", "no-cache");// HTTP 1.0
response.setDateHeader("Expires", -1);

      // The onload script reloads after 1000 * 3 = 3000 ms in every branch below, so even a
      // finished status keeps refreshing while the page is open.
      out.write("\r\n<!DOCTYPE html PUBLIC \"-//W3C//DTD HTML 4.01 Transitional//EN\" \"http://www.w3.org/TR/html4/loose.dtd\">\r\n<html>\r\n<head>\r\n<meta http-equiv=\"Content-Type\" content=\"text/html; charset=ISO-8859-1\">\r\n<title>Foundation - validating package</title>\r\n<script language=\"javascript\">\r\n\tfunction reloadPage() {\r\n\t\tsetTimeout('location.reload(true)', 1000 * 3); // 3 sec\r\n\t}\r\n</script>\r\n</head>\r\n<body onload=\"reloadPage()\">\r\n  ");

    try {
        // Any failure from here to the end of the status block is caught below and shown as an
        // inline error line instead of reaching the error page.
        Integer profileId = SCUtil.getIntegerProperty(request,
            "profileId");
        // A missing currentStepId parameter goes through String.valueOf and becomes the text
        // "null" in the link. For example, step "3" with profileId 12 gives
        // "&currentStepId=3&profileId=12".
        String currentStepId = request.getParameter("currentStepId");
        // the step id comes from the request and is written into links, so it is URL-encoded
        String url = "&currentStepId=" + URLEncoder.encode(String.valueOf(currentStepId), "UTF-8") + "&profileId=" + profileId;
      
      out.write("\r\n  <br />\r\n  <a href=\"FoundationStepManager?action=");
out.print("ACTION_VALIDATE_BACK");
out.print(url);
      out.write("\">\r\n    <img src=\"images/btn-back.gif\" border=\"0\" />\r\n  </a>\r\n  ");
      // Passing false means the buffer is not flushed before the include, which keeps the response
      // open for the redirect further down.
      JspRuntimeLibrary.include(request, response, "foundationCurrentStepHeader.jsp", out, false);
      out.write("\r\n  <table width=\"80%\" style=\"margin: 30px\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\r\n   <tr>\r\n     <td class=\"blueTitle13\">Validation</td>\r\n   </tr>\r\n   <tr>\r\n     <td height=\"1\" class=\"greenyTableLine\"/>\r\n   </tr>\r\n  </table>\r\n");

    // The history id is read from the session, not the request. Every poll of this page therefore
    // reports on the same generation until that session attribute changes.
    Integer historyId = SCUtil.getIntegerProperty(session, "foundation-validate-historyId");
    ProjectGenerationDao projectGenerationDao = SpringUtil.getBean(ProjectGenerationDao.class);
    Properties generation = projectGenerationDao.getGenerationHistoryByHistoryId(historyId);
    // Enum valueOf throws IllegalArgumentException for an unknown name and NullPointerException
    // for a missing one. Both land in the catch below, which prints the error line.
    GeneralConstants.JOB_STATUS historyStatus = GeneralConstants.JOB_STATUS.valueOf(generation.getProperty("HISTORY_STATUS"));
    GeneralConstants.GENERATE_STATUS generationStatus = GeneralConstants.GENERATE_STATUS.valueOf(generation.getProperty("GENERATE_STATUS"));
    String totalScripts = generation.getProperty("total_scripts");
    String finishedScripts = generation.getProperty("finished_scripts");
    // The branches are tested in order, so a failure is treated as final only once the job itself
    // is completed. For example, GENERATE FAILED with JOB IN_PROGRESS skips this branch and
    // reaches the polling branch.
    if(generationStatus.equals(GeneralConstants.GENERATE_STATUS.FAILED)
        && historyStatus.equals(GeneralConstants.JOB_STATUS.COMPLETED)) {
      // getSession(false) reuses the existing session without creating one. With profileId 12 and
      // historyId 40, the target ends with "&profileId=12&historyId=40", after the window token.
      String redirectURL = "scr_generatesummary.jsp?sessionId=" + com.pritetec.configurator.SessionFilter.getWindowToken(request.getSession(false)) + "&profileId=" + profileId + "&historyId=" + historyId;
      response.sendRedirect(redirectURL);
      
      // Alongside the redirect, the body repeats the statuses and offers the same summary URL as a
      // manual link.
      out.write("\r\n  <div style=\"margin-left:2em\">Validation Failed!</div>\r\n  <div style=\"margin-left:2em\">\r\n    <div>\r\n      <span class=\"blueTitle10\">Validation Status: </span>\r\n      <span>");
      out.print(generationStatus);
      out.write("</span>\r\n    </div>\r\n    <div>\r\n      <span class=\"blueTitle10\">Job Status: </span>\r\n      <span>");
      out.print(historyStatus);
      out.write("</span>\r\n    </div>\r\n  </div>\r\n  <a style=\"margin-left:2em\" href=\"scr_generatesummary.jsp?sessionId=");
      out.print(com.pritetec.configurator.SessionFilter.getWindowToken(request.getSession(false)));
      out.write("&profileId=");
      out.print(profileId);
      out.write("&historyId=");
      out.print(historyId);
      out.write("\">\r\n    Click here for details\r\n  </a>\r\n");
 
    }
    else if(generationStatus.equals(GeneralConstants.GENERATE_STATUS.COMPLETED)) {
    
      out.write("\r\n  <div style=\"margin-left:2em\">Success!</div>\r\n  <div style=\"margin-left:2em\">\r\n    <div>\r\n      <span class=\"blueTitle10\">Validation Status: </span>\r\n      <span>");
      out.print(generationStatus);
      out.write("</span>\r\n    </div>\r\n    <div>\r\n      <span class=\"blueTitle10\">Job Status: </span>\r\n      <span>");
      out.print(historyStatus);
      out.write("</span>\r\n    </div>\r\n  </div>\r\n  <a style=\"margin-left:2em;margin-top:1em\" href=\"FoundationStepManager?action=");
      out.print("ACTION_GENERATE_BWP");
      out.print(url);
      out.write("\">\r\n    <img src=\"images/next.gif\" border=\"0\" />\r\n  </a>\r\n");
 
    }
    else if(generationStatus.equals(GeneralConstants.GENERATE_STATUS.IN_PROGRESS)
        || historyStatus.equals(GeneralConstants.JOB_STATUS.IN_PROGRESS)
        || generationStatus.equals(GeneralConstants.GENERATE_STATUS.PENDING)
        || historyStatus.equals(GeneralConstants.JOB_STATUS.PENDING)) {
      
      out.write("\r\n  <div style=\"margin-left:2em\">\r\n    <div>\r\n      <span class=\"blueTitle10\">Validation Status: </span>\r\n      <span>");
      out.print(generationStatus);
      out.write("</span>\r\n    </div>\r\n    <div>\r\n      <span class=\"blueTitle10\">Job Status: </span>\r\n      <span>");
      out.print(historyStatus);
      out.write("</span>\r\n    </div>\r\n  </div>\r\n  <div style=\"margin-left:2em\">\r\n    <span class=\"blueTitle10\">Validating:</span>\r\n    <span>");
      // A missing count property prints as "null", because JspWriter.print writes that text for a
      // null String.
      out.print(finishedScripts);
      out.write(" of ");
      out.print(totalScripts);
      out.write("</span>\r\n    <span>\r\n      <img src=\"images/indicator.gif\" border=\"0\"/>\r\n    </span>\r\n  </div>\r\n");
 
     }
     else {
    
      out.write("\r\n  <div style=\"margin-left:2em\">\r\n    <div>\r\n      <span class=\"blueTitle10\">Validation Status: </span>\r\n      <span>");
      out.print(generationStatus);
      out.write("</span>\r\n    </div>\r\n    <div>\r\n      <span class=\"blueTitle10\">Job Status: </span>\r\n      <span>");
      out.print(historyStatus);
      out.write("</span>\r\n    </div>\r\n  </div>\r\n");
 
    }
  }
  catch(Exception e) {
  
      // The exception is written to standard error by printStackTrace, and the page body still
      // closes normally afterwards.
      out.write("\r\n      <div>Error: See console for stack trace.</div>\r\n    ");

    e.printStackTrace();
   }
  
      out.write("\r\n</body>\r\n</html>");
    } catch (Throwable t) {
      // SkipPageException ends the page silently. Any other throwable clears the buffered output
      // and is handed to the page context, which forwards it to the configured error page.
      if (!(t instanceof SkipPageException)){
        out = _jspx_out;
        if (out != null && out.getBufferSize() != 0)
          out.clearBuffer();
        if (_jspx_page_context != null) _jspx_page_context.handlePageException(t);
      }
    } finally {
      // The page context is released in every case, including after a redirect or an error.
      if (_jspxFactory != null) _jspxFactory.releasePageContext(_jspx_page_context);
    }
  }
}
