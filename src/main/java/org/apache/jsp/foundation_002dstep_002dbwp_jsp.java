/*
 * Renders the Foundation status page for a BWP package build: a header whose navigation links
 * depend on the current user's rights on the current project, then a status panel that refreshes
 * itself. The history id, start date, pre-steps message and any stored error are read from the
 * session. Once the pre-steps message reads COMPLETED, the generation history record is loaded
 * through ProjectGenerationDao, and its statuses decide whether the job is still running, has
 * failed or is done. While the job runs the page reloads every five seconds; after that it shows a
 * completion time, a link back, and either an error or a download link. A request that arrives
 * without an existing session is sent to login.jsp.
 */
package org.apache.jsp;

import com.pritetec.configurator.autoinjectors.general.GeneralConstants.GENERATE_STATUS;
import com.pritetec.configurator.autoinjectors.general.GeneralConstants.JOB_STATUS;
import com.pritetec.configurator.dao.ProfileDao;
import com.pritetec.configurator.dao.ProjectGenerationDao;
import com.pritetec.configurator.domain.Project;
import com.pritetec.configurator.domain.User;
import com.pritetec.configurator.servlets.Authenticate;
import com.pritetec.configurator.utility.CurrentProjectContextHolder;
import com.pritetec.configurator.utility.SCUtil;
import com.pritetec.configurator.utility.SpringUtil;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;

import javax.servlet.ServletException;
import javax.servlet.http.HttpSession;

/**
 * Extends HttpJspBase, so the container calls _jspService once per request; the class keeps no
 * per-request state in fields.
 */
@SuppressWarnings({"unchecked","rawtypes"})
public final class foundation_002dstep_002dbwp_jsp extends org.apache.jasper.runtime.HttpJspBase
    implements org.apache.jasper.runtime.JspSourceDependent {

  // Holds the two included pages this page depends on; it is filled once in the static block and
  // returned by getDependants.
  private static java.util.List _jspx_dependants;

  static {
    _jspx_dependants = new java.util.ArrayList<>(2);
    _jspx_dependants.add("/uniloadheader.jsp");
    _jspx_dependants.add("/checkuser.jsp");
  }

  // Returns the shared list itself, not a copy, so callers see the two include paths
  // "/uniloadheader.jsp" and "/checkuser.jsp".
  public java.lang.Object getDependants() {
    return _jspx_dependants;
  }

  // Writes the whole response in one pass: the header and menu, the session check, then the status
  // panel. Everything runs inside one try, so a failure at any step goes to the catch at the end.
  public void _jspService(final javax.servlet.http.HttpServletRequest request, final javax.servlet.http.HttpServletResponse response)
        throws java.io.IOException, javax.servlet.ServletException {

    javax.servlet.jsp.JspFactory _jspxFactory = null;
    final javax.servlet.jsp.PageContext pageContext;
    javax.servlet.http.HttpSession session = null;
    final javax.servlet.ServletContext application;
    final javax.servlet.ServletConfig config;
    javax.servlet.jsp.JspWriter out = null;
    final java.lang.Object page = this;
    javax.servlet.jsp.JspWriter _jspx_out = null;
    javax.servlet.jsp.PageContext _jspx_page_context = null;


    try {
      _jspxFactory = javax.servlet.jsp.JspFactory.getDefaultFactory();
      response.setContentType("text/html;charset=UTF-8");
      // Read with getSession(false) before the page context is built, so a null here means the
      // request had no live session; the session check further down relies on this value.
      HttpSession mySession = request.getSession(false);
      // Names generic_error.jsp as the error page, requests a session, and uses an 8192-byte
      // buffer with auto-flush on; clearBuffer in the catch can only drop output that has not been
      // flushed yet.
      pageContext = _jspxFactory.getPageContext(this, request, response,
      			"generic_error.jsp", true, 8192, true);
      _jspx_page_context = pageContext;
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;

      out.write('\r');
      out.write('\n');
      out.write("\r\n\r\n\r\n\r\n\r\n\r\n\r\n\r\n\r\n<HTML>\r\n<HEAD>\r\n<META HTTP-EQUIV=\"Content-Type\" CONTENT=\"text/html; charset=UTF-8\">\r\n<META HTTP-EQUIV=\"Cache-Control\" content=\"no-cache\">\r\n<META HTTP-EQUIV=\"Pragma\" CONTENT=\"no-cache\">\r\n<META HTTP-EQUIV=\"Expires\" CONTENT=\"0\">\r\n<link href=\"css/uniload.css\" rel=\"stylesheet\" type=\"text/css\">\r\n</HEAD>\r\n\r\n\r\n");


// The shutdown notice is written only while a shutdown time is set, and it appears at the top of
// every render.
if (Authenticate.getServerShutdownTime() != null) {

      out.write("\r\n    <font color=\"red\"><b><pre>\r\n");
      out.print(Authenticate.getServerShutdownMessage());
      out.write("\r\n</pre></b></font>\r\n");

}

      out.write("\r\n\r\n<table cellpadding=\"0\" cellspacing=\"0\" border=\"0\" width=\"100%\" >\r\n  \t<tr>\r\n       <td>\r\n            <img border=\"0\" \r\n            src=\"ReloadImageServlet?source=application\" >\r\n        </td>\r\n        \r\n        \r\n");


    // The menu cell is written unless the runtime class name equals the fixed login page name; the
    // project and user come from CurrentProjectContextHolder for the current request.
    if (!this.getClass().getName().equals("jsp_servlet.__login")) {
  Project myProjectSession = CurrentProjectContextHolder.getProject();
  String projectName = myProjectSession.getName();
  
  User currentUser = CurrentProjectContextHolder.getUser();
  
  int currentProjectId = myProjectSession.getId();
  // Each right is checked against the current project id, so the same user can see different menus
  // for different projects.
  boolean hasReadPermission  = currentUser.hasReadPermission(currentProjectId);
  boolean hasWritePermission = currentUser.hasWritePermission(currentProjectId);
  boolean hasExecutePermission = currentUser.hasExecutePermission(currentProjectId);
  boolean isAdmin = currentUser.isAdmin();
  boolean isFoundationOnly = currentUser.isFoundationOnly();
  boolean hasLibrarianPermission = currentUser.hasLibrarianPermission(currentProjectId);

  Integer projectOwnerId = myProjectSession.getOwnerId();
  boolean isCurrentUserOwner = false;
  // The user counts as owner only when the owner id is set, matches the user id, and the project
  // id is not -1. For example, owner 7, user 7 and project 5 gives true, while project -1 gives
  // false.
  if (projectOwnerId != null && projectOwnerId.intValue() == currentUser.getId() && currentProjectId != -1) {
    isCurrentUserOwner = true;
  }

      out.write("<td><div style=\"text-align: center;\">\r\n\t<a title=\"Main Menu\" href=\"mainmenu.jsp\">MM</a>\r\n");

        // Most links need a given right and also require that the user is not foundation-only. For
        // example, a user with read but no write right sees BRbON and KBQA but not ID.
        if (hasWritePermission && !isFoundationOnly) {
      
      out.write("\r\n<a title=\"Import Data\" href=\"importFromZipFile.jsp\">ID</a>\r\n");

        }
         
        if (hasReadPermission&& !isFoundationOnly) {
      
      out.write("\r\n        <a title=\"Browse Repository by Oracle Navigator\" href=\"treeView.jsp\">BRbON</a>\r\n        <a title=\"Knowledge Base Quick Access\" href=\"favoritesTables.jsp\">KBQA</a>\r\n");

        }
         
        // The Foundation link needs a real project name; a null name or "N/A" hides it. It opens
        // step 1 of FoundationStepManager in a new window.
        if (projectName != null  && !projectName.equals("N/A")) {
      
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

        if (hasReadPermission&& !isFoundationOnly) {
      
      out.write("\r\n        <a title=\"Generation Profiles\" href=\"newprofilelist.jsp\">GP</a>\r\n");

        }
        
        if (hasReadPermission && !isFoundationOnly) {
      
      out.write("\r\n        <a title=\"Scenario Maintenance\" href=\"newscenariolist.jsp\">SM</a>\r\n");

        }
      
      // Job Controller, and Users further down, are written for every user who reaches the menu,
      // with no permission check.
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
              
           // Knowledge Base Maintenance and Version Control need an enabled project and either
           // librarian rights or the admin flag; the foundation-only flag is not checked here.
           if (myProjectSession != null  && myProjectSession.isEnabled() && (hasLibrarianPermission || isAdmin)) {
      
      out.write("\r\n          <a title=\"Knowledge Base Maintenance\" href=\"massupdateKB.jsp\">KBM</a>\r\n          <a title=\"Version Control\" href=\"versionControl.jsp\">VC</a>\r\n");

            }
      
      out.write("\r\n          <a title=\"Users\" href=\"userlist.jsp\">U</a>\r\n");

              // Groups, User Session Management and Logos Setup are shown only to admins.
              if (isAdmin) {
      
      out.write("\r\n          <a title=\"Groups\" href=\"groupList.jsp\">G</a>\r\n          <a title=\"User Session Management\" href=\"Authenticate?action=usersSession\">USM</a>\r\n          <a title=\"Logos Setup\" href=\"logoSetup.jsp\">LS</a>\r\n");

              }
      
      out.write("\r\n    \r\n");
      out.write("\r\n\r\n    </div></td>");

    }

      // Closes the header table and draws the two-pixel divider row; this output is written
      // whether or not the menu block ran.
      out.write("\r\n        \r\n        <td>\r\n            <img border=\"0\" align=\"right\" \r\n            src=\"ReloadImageServlet?source=company\" >\r\n        </td>\r\n    </tr>\r\n  </table>\r\n  <table cellpadding=\"0\" cellspacing=\"0\" border=\"0\" width=\"100%\" >\r\n  \t<tr>\r\n        <td height=\"2\" class=\"greenyTableLine\">\r\n        </td>\r\n        <td height=\"2\" class=\"greenyTableLine\">\r\n        </td>\r\n    </tr>\r\n  </table>\r\n  \r\n  </HTML>");
      out.write('\r');
      out.write('\n');

// With getSession(false), a null result means the request carried no live session. The error goes
// under "error-login" before the redirect to login.jsp, and the rest of the page is not written.
try 
{
	if (mySession == null)
	{
		String errorMessage = "Your session has expired. Please login again.";
		throw new Exception(errorMessage);
	}
}
catch(Exception ex)
{
	ex.printStackTrace();
	session.setAttribute("error-login",ex);
	response.sendRedirect("login.jsp");
	return;
}


      // Starts the status document. Its reloadPage script waits 1000*5 = 5000 ms and then forces a
      // reload, and it runs only when the body's onload is set below.
      out.write("\r\n\r\n\r\n\r\n\r\n\r\n\r\n\r\n\r\n\r\n\r\n\r\n\r\n\r\n\r\n\r\n\r\n<html>\r\n  <head>\r\n    <meta http-equiv=\"Content-Type\" content=\"text/html; charset=windows-1252\">\r\n    <title>Foundation - generating package</title>\r\n<script language=\"JavaScript\">\r\n\r\nfunction reloadPage()\r\n{\r\n  setTimeout('location.reload(true)',1000*5); // 5 sec\r\n}\r\n\r\n</script>\r\n  </head>\r\n\r\n  ");

  // This call may create a session. It is used only further down, to remove the stored error once
  // it has been shown.
  HttpSession mysession = request.getSession();
  // The history id and start date are read from the session, and the profile id from the request;
  // all three may be null and are printed as they are.
  Integer historyId = SCUtil.getIntegerProperty(session, "foundation-bwp-historyId");
  Integer profileId = SCUtil.getIntegerProperty(request, "profileId");
  Integer historySequence = null;
  Project projectSession =CurrentProjectContextHolder.getProject();

  // A throwable stored under "error-foundation" overrides every status decision below and is
  // removed from the session once it has been shown.
  Throwable exception = SCUtil.getThrowableObjectFromHttpSession(session, "error-foundation");
  // The pre-steps message controls whether the database is queried at all; any value other than
  // COMPLETED (ignoring case) leaves both statuses null.
  String processingMsg = SCUtil.getStringProperty(session, "foundation-processing-msg", false);
  
  Date startDate = ((Date)session.getAttribute("foundation-bwp-startDate"));
  String submissionDate = "N/A";
  if (startDate != null) {
    // Uses the pattern day-month-year with 24-hour time; upper-casing makes the month abbreviation
    // all capitals. Without a start date the text stays "N/A".
    DateFormat dateFormat = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss");
    submissionDate = dateFormat.format(startDate);
    submissionDate = submissionDate.toUpperCase();
  }
  JOB_STATUS historyStatus = null;
  GENERATE_STATUS generationStatus = null;
  String totalScripts = "-";
  String finishedScripts = "-";
  
  if (processingMsg != null && processingMsg.equalsIgnoreCase("COMPLETED")) {
	ProjectGenerationDao dao = SpringUtil.getBean(ProjectGenerationDao.class);
	// Looks up the generation history by the session's history id. When a record is found, its
	// submission_date replaces the date formatted from the session above.
	Properties props = dao.getGenerationHistoryByHistoryId(historyId);
    if (props != null) {
      // valueOf expects each stored text to match an enum constant name exactly; an unknown or
      // missing value throws and sends the request to the error page.
      historyStatus = JOB_STATUS.valueOf(props.getProperty("HISTORY_STATUS"));
      generationStatus = GENERATE_STATUS.valueOf(props.getProperty("GENERATE_STATUS"));
      totalScripts = props.getProperty("total_scripts");
      finishedScripts = props.getProperty("finished_scripts");
      submissionDate = props.getProperty("submission_date");
      // The sequence becomes the jobId parameter of the download link; it stays null when no
      // history record was found.
      historySequence = SCUtil.getIntegerProperty(props, "GENERATION_HISTORY_SEQUENCE");
    }
  }
  
  boolean isGenerationCompleted = false;
  boolean isGenerationFailed = false;
  JOB_STATUS generationStatusMsg = null;
  // The generate status wins unless it is null or PENDING. FAILED sets the failed flag, COMPLETED
  // sets the completed flag, and IN_PROGRESS sets neither, so the page keeps reloading.
  if (generationStatus != null && !generationStatus.equals(GENERATE_STATUS.PENDING)) {
    if (generationStatus.equals(GENERATE_STATUS.FAILED)) {
      isGenerationFailed = true;
      generationStatusMsg = JOB_STATUS.FAILED;
    } else if (generationStatus.equals(GENERATE_STATUS.IN_PROGRESS)) {
      isGenerationCompleted = false;
      generationStatusMsg = JOB_STATUS.IN_PROGRESS;
    } else if (generationStatus.equals(GENERATE_STATUS.COMPLETED)) {
      isGenerationCompleted = true;
      generationStatusMsg = JOB_STATUS.COMPLETED;
    }
  } else if (historyStatus != null) {
    generationStatusMsg = historyStatus;
    if (historyStatus.equals(JOB_STATUS.FAILED)) {
      isGenerationFailed = true;
    }
  }

  // A stored exception marks the job failed even when the database says it completed. Because the
  // completed flag stays set, such a page can still show the download link, although the error
  // branch below hides it.
  if (exception != null) {
    isGenerationFailed = true;
    generationStatusMsg = JOB_STATUS.FAILED;
  }

  String completionDate = "N/A";
  // keep reloading the page until the generation has finished
  if (!isGenerationFailed && !isGenerationCompleted) {

      // While neither flag is set the body loads reloadPage, so the browser polls every five
      // seconds and "Job completed on" stays "N/A".
      out.write("\r\n    <body onload=\"reloadPage()\" >\r\n ");

  } else {
    // The completion date is the moment this page was rendered after the job ended, not a time
    // read from the history record, so it changes each time a finished page is reloaded.
    DateFormat dateFormat = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss");
    Date today = new Date();
    completionDate = dateFormat.format(today);
    completionDate = completionDate.toUpperCase();

      out.write("\r\n    <body >\r\n ");

  }

      out.write("\r\n\r\n ");
      out.write("\r\n  <br>\r\n   <table>\r\n        <TR>\r\n            <TD class=\"blueTitle13\" colSpan=\"2\">Foundation - Package generation\r\n            </TD>\r\n        </TR>\r\n        <TR>\r\n            <TD class=\"greenyTableLine\" colSpan=\"2\" height=\"1\"></TD>\r\n        </TR>\r\n     </table>\r\n\r\n ");

    // The link back to step 1 of the foundation flow appears only after the job has failed or
    // finished.
    if (isGenerationFailed || isGenerationCompleted) {
  
      out.write("\r\n<br>\r\n<a href=\"FoundationStepManager?action=");
      out.print("ACTION_PRO_INIT");
      out.write("&currentStepId=1\">\r\nGo back\r\n</a>\r\n<br>\r\n ");

  }

  
      out.write("\r\n\r\n  ");


    if (exception != null) {
    
      // ************** report the exception, remove the variable **********
      mysession.removeAttribute("error-foundation");
    
      // Prints only the exception's message; the stack trace is not written to the page.
      out.write("\r\n   <blockquote>\r\n   <font color=\"red\"><b>Unable to complete the request because of the following error:\r\n   <br/>");
      out.print(exception.getMessage());
      out.write(" </b></font>\r\n   </blockquote>\r\n  ");

    }
    else {
    
      out.write("\r\n    <br>\r\n\r\n    ");
      // The profile name comes from ProfileDao using the request's profileId; the code expects
      // properties to be returned, since getProperty is called on the result directly.
      if (isGenerationFailed) {
      	  ProfileDao profileDao = SpringUtil.getBean(ProfileDao.class);
      	  Properties props = profileDao.getProfileProperties(profileId);
          String profileName = props.getProperty("profileName");
    	 
      	
      	  out.write("\r\n      <blockquote>\r\n      <b><font color=\"red\" size=\"4\" >\r\n      The package could not be generated, please contact the support team for more\r\n      information. <br>(profileName: ");
      	  out.print(profileName);
      	  out.write(" ; history id: ");
      	  out.print(historyId);
      	  out.write(")\r\n      </font>\r\n     </b>\r\n     </blockquote>\r\n    ");

      }
      
        // The busy indicator appears only while polling continues, which matches the onload choice
        // above.
        if (!isGenerationCompleted && !isGenerationFailed ) {
     
      	  out.write("\r\n     <img src=\"images/indicator.gif\" border=\"0\" hspace=\"20\"/><b>\r\n     Please do not close this window, it will refresh automatically until\r\n     your package is ready (BWP)...\r\n     </b>\r\n    ");

        }
     
      








      out.write("\r\n     <br>\r\n\r\n       <blockquote>\r\n       <blockquote>\r\n         <table border=\"0\" cellspacing=\"0\" cellpadding=\"2\">\r\n           ");

        // Replaces a missing pre-steps message only for display; every decision that uses it has
        // already been made.
        if (processingMsg == null) processingMsg = "N/A";
      
      out.write("\r\n           <tr >\r\n             <td width=\"200\" class=\"blueTitle10\">Pre-steps status:</td>\r\n             <td>\r\n                  ");
      out.print(processingMsg);
      out.write("\r\n             </td>\r\n           </tr>\r\n\r\n           <tr >\r\n             <td width=\"200\" class=\"blueTitle10\">Job submitted on:</td>\r\n             <td>\r\n                  ");
      out.print(submissionDate);
      out.write("\r\n             </td>\r\n           </tr>\r\n\r\n           <tr >\r\n             <td width=\"200\" class=\"blueTitle10\">Job completed on:</td>\r\n             <td>\r\n                  ");
      out.print(completionDate);
      out.write("\r\n             </td>\r\n           </tr>\r\n\r\n           <tr>\r\n             <td  class=\"blueTitle10\">Package generation status:</td>\r\n             <td>\r\n             ");
   
               // A failure shows the status in bold red; any other status, including null, is
               // printed as plain text.
               if (isGenerationFailed) {
           
               
             	out.write("\r\n                 <b><font color=\"red\">");
             	out.print(generationStatusMsg);
             	out.write("</font></b>\r\n             ");

               } else { 
             	out.write("\r\n             ");
             	out.print(generationStatusMsg);
             	out.write("\r\n              ");
	
               }
            
             
             	out.write("\r\n             </td>\r\n           </tr>\r\n           <tr>\r\n             <td  class=\"blueTitle10\">Steps to complete:</td>\r\n             <td>\r\n                  ");
             	// Shows finished and total steps as "finished / total"; both stay "-" until a
             	// history record has been read, so a page still polling shows "- / -".
             	out.print(finishedScripts);
             	out.write(' ');
             	out.write('/');
             	out.write(' ');
             	out.print(totalScripts);
             	out.write("\r\n             </td>\r\n           </tr>\r\n\r\n           <tr>\r\n             <td  class=\"blueTitle10\"></td>\r\n             <td>\r\n              ");
   // The download link carries the history id, profile id and history sequence to
   // getbwppackageservlet, and is offered only once the job has completed.
   if (isGenerationCompleted) { 
             	out.write("\r\n              <a href=\"getbwppackageservlet?historyId=");
             	out.print(historyId);
             	out.write("&profileId=");
             	out.print(profileId);
             	out.write("&jobId=");
             	out.print(historySequence);
             	out.write("\">\r\n                Click here to download the package (BWP)\r\n              </a>\r\n            ");
}
            
             
             	out.write("\r\n           </td>\r\n           </tr>\r\n\r\n           </table>\r\n       </blockquote>\r\n     </blockquote>\r\n\r\n    ");
}

      out.write("\r\n  </body>\r\n</html>\r\n");
    } catch (final java.lang.Throwable t) {
      // SkipPageException passes without handling. Any other throwable discards unflushed output
      // and goes to handlePageException, which forwards to the error page named above.
      if (!(t instanceof javax.servlet.jsp.SkipPageException)){
        out = _jspx_out;
        if (out != null && out.getBufferSize() != 0)
          out.clearBuffer();
        if (_jspx_page_context != null) _jspx_page_context.handlePageException(t);
      }
    } finally {
      // Releases the page context on every path, including the early return after the login
      // redirect.
      if (_jspxFactory != null) _jspxFactory.releasePageContext(_jspx_page_context);
    }
  }
}
