/*
 * Renders a progress page for a server usage report whose state is kept in session attributes. It
 * first writes a shared header: a shutdown banner and a menu of links filtered by the current
 * user's permissions on the current project. It then sends the visitor to the login page if no
 * session existed before the request. Next it reads the completion flag, the stored error and the
 * start time from the session, and prints the start, current and elapsed times. While the flag is
 * unset, the body reloads the page every two seconds. Once it is set, a download link with the
 * history sequence is shown, and a stored error is rethrown to the error page.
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

/**
 * This jsp page displays the status of the server usage report generation.
 * While the report is not complete, a Javascript function called upon page load
 * reloads the page every two seconds; once complete, a download link is shown.
 */
public final class serverUsageReportStatus_jsp extends org.apache.jasper.runtime.HttpJspBase
    implements org.apache.jasper.runtime.JspSourceDependent {

  /**
   * Pages included into this one, returned by getDependants so the container can track changes to
   * either of them.
   */
  private static java.util.List jspDependants;

  static {
    jspDependants = new java.util.ArrayList(2);
    jspDependants.add("/uniloadheader.jsp");
    jspDependants.add("/checkuser.jsp");
  }

  public Object getDependants() {
    return jspDependants;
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
      // Taken before getPageContext below, which is asked to create a session. A null here
      // therefore means the visitor had no session before this request, which the login check
      // further down relies on.
      HttpSession mySession = request.getSession(false);
      // Errors thrown later go to generic_error.jsp. Output is buffered in 8192 characters with
      // auto-flush, so a redirect or error page can still replace text written so far as long as
      // the buffer has not yet been flushed.
      pageContext = _jspxFactory.getPageContext(this, request, response,
    			"generic_error.jsp", true, 8192, true);
      _jspx_page_context = pageContext;
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;

      out.write("\r\n\r\n\r\n\r\n\r\n\r\n\r\n\r\n\r\n<HTML>\r\n<HEAD>\r\n<META HTTP-EQUIV=\"Content-Type\" CONTENT=\"text/html; charset=UTF-8\">\r\n<META HTTP-EQUIV=\"Cache-Control\" content=\"no-cache\">\r\n<META HTTP-EQUIV=\"Pragma\" CONTENT=\"no-cache\">\r\n<META HTTP-EQUIV=\"Expires\" CONTENT=\"0\">\r\n<link href=\"css/uniload.css\" rel=\"stylesheet\" type=\"text/css\">\r\n</HEAD>\r\n\r\n\r\n");
      
			// The shutdown banner is printed in red only while a shutdown time is set.
			if (Authenticate.getServerShutdownTime() != null)
			{

      out.write("\r\n    <font color=\"red\"><b><pre>\r\n");
      out.print( Authenticate.getServerShutdownMessage() );
      out.write("\r\n</pre></b></font>\r\n");
      
			}

      out.write("\r\n\r\n<table cellpadding=\"0\" cellspacing=\"0\" border=\"0\" width=\"100%\" >\r\n  \t<tr>\r\n       <td>\r\n            <img border=\"0\" \r\n            src=\"ReloadImageServlet?source=application\" >\r\n        </td>\r\n        \r\n        \r\n");
			
		Project myProjectSession = null;
		User myUserSession = null;
		boolean currentUserHasReadPermissionVar = false;
		boolean currentUserHasWritePermissionVar = false;
		boolean currentUserIsAdminVar = false;
		boolean currentUserIsFoundationOnlyVar = false;
		boolean currentUserIsOwnerOfProjectVar = false;
		boolean currentUserHasLibrarianPermissionVar = false;
		// This final class's name never equals the compared string, so the menu branch runs on
		// every request to this page and needs a current project and user.
		if (!this.getClass().getName().equals("jsp_servlet.__login") )
		{
		  myProjectSession = CurrentProjectContextHolder.getProject();
		  String projectNameVar = myProjectSession.getName();
		  myUserSession = CurrentProjectContextHolder.getUser();
		  int myProjectSessionId = myProjectSession.getId();
		  currentUserHasReadPermissionVar = myUserSession.hasReadPermission(myProjectSessionId);		   
		  currentUserHasWritePermissionVar = myUserSession.hasWritePermission(myProjectSessionId);		   
		  myUserSession.hasExecutePermission(myProjectSessionId);		   
		  currentUserIsAdminVar = myUserSession.isAdmin(); 
		  currentUserIsFoundationOnlyVar = myUserSession.isFoundationOnly(); 
		  currentUserHasLibrarianPermissionVar = myUserSession.hasLibrarianPermission(myProjectSessionId);
		  Integer projectOwnerId = myProjectSession.getOwnerId();
		  currentUserIsOwnerOfProjectVar = false;
          // Ownership needs a known owner id equal to the user's id and a project id other than
          // -1. For example, owner 7, user 7 and project 12 give true, while project -1 gives
          // false even when the ids match.
          if (projectOwnerId != null && projectOwnerId.intValue() == myUserSession.getId() && myProjectSessionId != -1)
          {
          	  currentUserIsOwnerOfProjectVar = true;
		  }

      out.write("<td><div style=\"text-align: center;\">\r\n\t<a title=\"Main Menu\" href=\"mainmenu.jsp\">MM</a>\r\n");
 // Most links from here on are hidden from foundation-only users. Main Menu, Job Controller and
 // Users are written for every user.
 if (currentUserHasWritePermissionVar && !currentUserIsFoundationOnlyVar){ 
      out.write("\r\n<a title=\"Import Data\" href=\"importFromZipFile.jsp\">ID</a>\r\n");
 } 
 if (currentUserHasReadPermissionVar && !currentUserIsFoundationOnlyVar){ 
      out.write("\r\n        <a title=\"Browse Repository by Oracle Navigator\" href=\"treeView.jsp\">BRbON</a>\r\n        <a title=\"Knowledge Base Quick Access\" href=\"favoritesTables.jsp\">KBQA</a>\r\n");
 } 
  // The Foundation link depends only on the project name: any name other than N/A gets a link that
  // opens step 1 of ACTION_PRO_INIT in a new window.
  if (projectNameVar != null && !projectNameVar.equals("N/A")){ 
      out.write("\r\n        <a title=\"Foundation\" href=\"FoundationStepManager?action=");
      out.print( "ACTION_PRO_INIT" );
      out.write("&currentStepId=1\" target=\"_blank\">F</a>\r\n");
 } 

 	if (!currentUserIsFoundationOnlyVar){ 
      out.write("\r\n        <a title=\"Build Project\" href=\"importSCFromFile.jsp\" target=\"_blank\">BP</a>\r\n");
 } 
 if (!currentUserIsFoundationOnlyVar && currentUserHasLibrarianPermissionVar){ 
      out.write("\r\n        <a title=\"Patch Current Project\" href=\"patchCurrentProject.jsp\" target=\"_blank\">PCP</a>\r\n");
 } 
 if (currentUserHasLibrarianPermissionVar && !currentUserIsFoundationOnlyVar){ 
      out.write("\r\n        <a title=\"Business Rules Administration\" href=\"applyBusinessRules.jsp\">BR</a>\r\n");
 } 
      out.write("\r\n\r\n");
 if (currentUserHasReadPermissionVar && !currentUserIsFoundationOnlyVar){ 
      out.write("\r\n        <a title=\"Generation Profiles\" href=\"newprofilelist.jsp\">GP</a>\r\n");
 } 
 if (currentUserHasReadPermissionVar && !currentUserIsFoundationOnlyVar){ 
      out.write("\r\n        <a title=\"Scenario Maintenance\" href=\"newscenariolist.jsp\">SM</a>\r\n");
 } 
      out.write("\r\n        <a title=\"Job Controller\" href=\"backgroundControllerPanel.jsp\">JC</a>\r\n");
 if (currentUserHasReadPermissionVar && !currentUserIsFoundationOnlyVar){ 
      out.write("\r\n        <a title=\"Navigations Management\" href=\"scenario.jsp\">NM</a>\r\n");
 } 
 if (currentUserHasLibrarianPermissionVar && !currentUserIsFoundationOnlyVar){ 
      out.write("\r\n        <a title=\"Maintain Inventory/Navigation\" href=\"treeView.jsp?isInvNavMaintenance=true\">MI/N</a>     \r\n");
 } 
 if (currentUserHasLibrarianPermissionVar && !currentUserIsFoundationOnlyVar){ 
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
 if (!currentUserIsFoundationOnlyVar){ 
      out.write("\r\n          <a title=\"Projects\" href=\"projectList.jsp\">P</a>\r\n");
 } 
 // Unlike most links, these two skip the foundation-only test. They need an enabled project and
 // either librarian permission or admin rights.
 if (myProjectSession != null && myProjectSession.isEnabled() && (currentUserHasLibrarianPermissionVar || currentUserIsAdminVar)){ 
      out.write("\r\n          <a title=\"Knowledge Base Maintenance\" href=\"massupdateKB.jsp\">KBM</a>\r\n          <a title=\"Version Control\" href=\"versionControl.jsp\">VC</a>\r\n");
 } 
      out.write("\r\n          <a title=\"Users\" href=\"userlist.jsp\">U</a>\r\n");
 // Groups, session management and logo setup are admin-only.
 if (currentUserIsAdminVar){ 
      out.write("\r\n          <a title=\"Groups\" href=\"groupList.jsp\">G</a>\r\n          <a title=\"User Session Management\" href=\"Authenticate?action=usersSession\">USM</a>\r\n          <a title=\"Logos Setup\" href=\"logoSetup.jsp\">LS</a>\r\n");
 } 
      out.write("\r\n    \r\n\r\n\r\n    </div></td>");
 } 
      out.write("\r\n        \r\n        <td>\r\n            <img border=\"0\" align=\"right\" \r\n            src=\"ReloadImageServlet?source=company\" >\r\n        </td>\r\n    </tr>\r\n  </table>\r\n  <table cellpadding=\"0\" cellspacing=\"0\" border=\"0\" width=\"100%\" >\r\n  \t<tr>\r\n        <td height=\"2\" class=\"greenyTableLine\">\r\n        </td>\r\n        <td height=\"2\" class=\"greenyTableLine\">\r\n        </td>\r\n    </tr>\r\n  </table>\r\n  \r\n  </HTML>");
      out.write('\r');
      out.write('\n');
 
 // Runs after the header has been written. With no prior session, the exception is stored under
 // error-login in the session the page context created, and the browser is redirected to
 // login.jsp. The return ends the request before the status part is written.
 try
 {
     if ( mySession == null )
     {
       	String errorMessage = "Your session has expired. Please login again.";
      	throw new Exception( errorMessage );
     }
 	 }
     catch ( Exception ex )
     {
       	ex.printStackTrace();;
       	session.setAttribute( "error-login" , ex );
       	response.sendRedirect( "login.jsp" );
       	return;
     }

      out.write("\r\n\r\n\r\n\r\n\r\n\r\n\r\n<HTML>\r\n<HEAD>\r\n<META HTTP-EQUIV=\"Content-Type\" CONTENT=\"text/html; charset=UTF-8\">\r\n<META HTTP-EQUIV=\"Cache-Control\" content=\"no-cache\">\r\n<META HTTP-EQUIV=\"Pragma\" CONTENT=\"no-cache\">\r\n<META HTTP-EQUIV=\"Expires\" CONTENT=\"0\">\r\n    <title>SwiftConfigurator - Server Usage Report - Generation Status</title>\r\n<script language=\"JavaScript\">\r\n\r\nfunction reloadPage()\r\n{\r\n  setTimeout('location.reload(true)',1000*2); // 2 sec\r\n}\r\n\r\n\r\n</script>\r\n</head>\r\n \r\n  ");

HttpSession reportSession = request.getSession(false);
// Completion flag and error are read from the same session the page context uses.
boolean isComplete = SCUtil.getBooleanFromHttpSession(reportSession,"SERVER_USAGE_REPORT_COMPLETE");

Integer historySequence = SCUtil.getIntegerProperty(request,"HISTORY_SEQUENCE");
Throwable exception = SCUtil.getThrowableObjectFromHttpSession(reportSession,"ERROR");
// The start time must already be stored in the session as a Long, since it is cast and unboxed
// without a check.
long startTime = ((Long)request.getSession().getAttribute("SERVER_USAGE_REPORT_START_TIME")).longValue();

// The flags are removed before rethrowing, so the next poll does not raise the same error again.
// The Error reaches the outer catch, which hands it to the error page. The start time stays in the
// session.
if (exception != null)
{
	session.removeAttribute("SERVER_USAGE_REPORT_COMPLETE");
	session.removeAttribute("ERROR");
	throw new Error(exception);
}

// Report duration
Long durationMS = System.currentTimeMillis() - startTime; 
// Elapsed time is measured on the server clock. For example, a start of 1000 and a current time of
// 66000 give 65000 ms, which the helper turns into hours, minutes and seconds.
String duration = (durationMS != null) ? SCUtil.getHoursMinutesSecondsFromMilliseconds(durationMS.longValue())
        : "N/A";

      out.write("\r\n<pre>\r\nStart   Time: ");
      out.print( new java.util.Date(startTime) );
      out.write("\r\nCurrent Time: ");
      out.print( new java.util.Date() );
      out.write("\r\nRuntime: ");
      out.print( duration );
      out.write("\r\n</pre>\r\n");
// The complete branch writes no body with an onload handler, so the reloading stops once the
// download link is shown.
if (isComplete)
{

      out.write("<a href=\"TreeNodeEditorServlet?command=downloadServerUsageReport&");
      out.print( "HISTORY_SEQUENCE" );
      out.write('=');
      out.print( historySequence );
      out.write("\">Download Server Usage Report</a></td>");

 
} else { 

      // reloadPage schedules location.reload(true) after 2000 ms, so the page keeps polling until
      // the completion flag is set.
      out.write("\r\n<body onload=\"reloadPage();\" >\r\n        Please Wait...");
 } 

      out.write("\r\n\r\n\r\n  </body>\r\n</html>\r\n");
} catch (Throwable t) {
      // A SkipPageException is ignored. Any other throwable first clears buffered output, so a
      // partial page does not precede the error page, and is then passed to handlePageException.
      if (!(t instanceof SkipPageException)){
        out = _jspx_out;
        if (out != null && out.getBufferSize() != 0)
          out.clearBuffer();
        if (_jspx_page_context != null) _jspx_page_context.handlePageException(t);
      }
    } finally {
      // Runs on every path, including the early return after the redirect, so the page context is
      // always handed back to the factory.
      if (_jspxFactory != null) _jspxFactory.releasePageContext(_jspx_page_context);
    }
  }
}
