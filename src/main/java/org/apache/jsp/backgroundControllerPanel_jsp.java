/*
 * Renders the job controller page and the job queue beneath it. A header menu comes first, and its
 * links are chosen from the current user's permissions on the current project. With no showHistory
 * parameter the page shows the live view: a form with worker statuses read from servlet context
 * attributes, the job class tables and, for admins, a start or stop button, then the open jobs.
 * With showHistory present it shows only a history table of a user-chosen number of records. The
 * project and user come from CurrentProjectContextHolder, jobs and database time come from
 * GenerationService, per-project permissions come from ProjectDao, and the job class layout comes
 * from Authenticate's static configuration. Any error other than SkipPageException is handed to
 * the page context's error handling, and the context is released in every case.
 */
package org.apache.jsp;

import com.pritetec.configurator.autoinjectors.general.GeneralConstants;
import com.pritetec.configurator.dao.ProjectDao;
import com.pritetec.configurator.domain.Project;
import com.pritetec.configurator.domain.ProjectXUser;
import com.pritetec.configurator.domain.User;
import com.pritetec.configurator.scenario.allpending.PendingJob;
import com.pritetec.configurator.scenario.generation.manager.scriptfifo.ScriptFifoManager;
import com.pritetec.configurator.service.GenerationService;
import com.pritetec.configurator.servlets.Authenticate;
import com.pritetec.configurator.utility.CurrentProjectContextHolder;
import com.pritetec.configurator.utility.SCUtil;
import com.pritetec.configurator.utility.SpringUtil;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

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

public final class backgroundControllerPanel_jsp extends HttpJspBase
    implements JspSourceDependent {

  /**
   * Holds the paths of pages whose content is built into this one; getDependants hands back this
   * list so the container can tell when the included header changes.
   */
  private static List _jspx_dependants;

  static {
    // The capacity is 1 because exactly one dependency, the shared header page, is registered.
    _jspx_dependants = new ArrayList(1);
    _jspx_dependants.add("/uniloadheader.jsp");
  }

  /**
   * Returns the shared static list itself rather than a copy, so every caller sees the same
   * instance.
   */
  public Object getDependants() {
    return _jspx_dependants;
  }

  // Escapes text before it is written into the page.
  private static String escapeHtml(String text) {
    // The buffer is sized to the input length because escaping can only grow the text; a null
    // argument throws NullPointerException here, so every caller passes a value that is already
    // known to be non-null.
    StringBuilder sb = new StringBuilder(text.length());
    // Each of the five markup characters becomes its entity and every other character is copied
    // unchanged; for example, a<b & "c" comes out as a&lt;b &amp; &quot;c&quot;.
    for (char c : text.toCharArray()) {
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
        throws IOException, ServletException {

    // Every page object starts as null so that the catch and finally blocks can tell how far setup
    // got before a failure.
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
      // Asks for a page context with generic_error.jsp as the error page, a session, an 8192-byte
      // buffer and autoflush. The buffer lets the catch block discard partial output before the
      // error page is shown, as long as nothing has been flushed yet.
      pageContext = _jspxFactory.getPageContext(this, request, response,
      			"generic_error.jsp", true, 8192, true);
      _jspx_page_context = pageContext;
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      // Keeps the original writer so that error handling writes through the same buffered writer
      // even if out is reassigned.
      _jspx_out = out;

      // takeAction and getAllPending put a command into the hidden command field of the form named
      // "form" and post it to BackgroundControllerPanelServlet or AllPendingJob. noenter returns
      // false for Enter pressed in a text input, which stops that key from submitting the form.
      out.write("\r\n\r\n\r\n\r\n\r\n\r\n\r\n\r\n\r\n\r\n\r\n\r\n\r\n\r\n\r\n\r\n\r\n<script language=\"JavaScript\">\r\n\r\nfunction takeAction(command){\r\n        document.form.command.value=command;\r\n        document.form.action = \"BackgroundControllerPanelServlet\";\r\n        document.form.submit();\r\n}\r\nfunction getAllPending(command){\r\n        document.form.command.value=command;\r\n        document.form.action = \"AllPendingJob\";\r\n        document.form.submit();\r\n}\r\n\r\nfunction noenter(evt) {\r\n      var evt = (evt) ? evt : ((event) ? event : null);\r\n      var node = (evt.target) ? evt.target : ((evt.srcElement) ? evt.srcElement : null);\r\n      if ((evt.keyCode == 13) && (node.type==\"text\"))  {return false;}\r\n}\r\n\r\ndocument.onkeypress = noenter;\r\n\r\n</script>\r\n<link href=\"css/uniload.css\" rel=\"stylesheet\" type=\"text/css\"/>\r\n");
      out.write("\r\n\r\n\r\n\r\n\r\n\r\n\r\n\r\n\r\n<HTML>\r\n<HEAD>\r\n<META HTTP-EQUIV=\"Content-Type\" CONTENT=\"text/html; charset=UTF-8\">\r\n<META HTTP-EQUIV=\"Cache-Control\" content=\"no-cache\">\r\n<META HTTP-EQUIV=\"Pragma\" CONTENT=\"no-cache\">\r\n<META HTTP-EQUIV=\"Expires\" CONTENT=\"0\">\r\n<link href=\"css/uniload.css\" rel=\"stylesheet\" type=\"text/css\">\r\n</HEAD>\r\n\r\n\r\n");
      // The red shutdown banner appears only while Authenticate reports a shutdown time; otherwise
      // nothing is written for it.
      if (Authenticate.getServerShutdownTime() != null) {
      out.write("\r\n    <font color=\"red\"><b><pre>\r\n");
      out.print(Authenticate.getServerShutdownMessage());
      out.write("\r\n</pre></b></font>\r\n");
      }
      out.write("\r\n\r\n<table cellpadding=\"0\" cellspacing=\"0\" border=\"0\" width=\"100%\" >\r\n  \t<tr>\r\n       <td>\r\n            <img border=\"0\" \r\n            src=\"ReloadImageServlet?source=application\" >\r\n        </td>\r\n        \r\n        \r\n");
      // The whole menu cell depends on the running class not being named jsp_servlet.__login; when
      // it is skipped, the header still writes the two logo cells and the divider line.
      if (! this.getClass().getName().equals("jsp_servlet.__login")) {

            // Both the project and the user are dereferenced at once. A request without a current
            // project or user therefore throws here and ends up in the catch block, which routes
            // it to the error page.
            Project myProjectSession = CurrentProjectContextHolder.getProject();
            String projectName = myProjectSession.getName();
            User currentUser = CurrentProjectContextHolder.getUser();
            int currentProjectId = myProjectSession.getId();
            
            // The permission flags are computed once against the current project id, and every
            // menu link test below reuses them.
            boolean hasReadPermission = currentUser.hasReadPermission(currentProjectId); 
            boolean hasWritePermission = currentUser.hasWritePermission(currentProjectId);
            boolean hasExecutePermission = currentUser.hasExecutePermission(currentProjectId);
            boolean isAdmin = currentUser.isAdmin();
            boolean isFoundationOnly = currentUser.isFoundationOnly();
            boolean hasLibrarianPermission = currentUser.hasLibrarianPermission(currentProjectId);
            Integer projectOwnerId = myProjectSession.getOwnerId();
            
            // The owner flag is set only when the project has an owner id, that id equals the
            // user's id and the project id is not -1. For example, owner 7, user 7 and project 12
            // give true, while project -1 gives false.
            boolean isCurrentUserOwner = false;
            if (projectOwnerId != null && projectOwnerId.intValue() == currentUser.getId()
            		&&  currentProjectId != -1)
        	{
            	 isCurrentUserOwner = true;
        	}
        
      out.write("<td><div style=\"text-align: center;\">\r\n");
      out.write("\t<a title=\"Main Menu\" href=\"mainmenu.jsp\">MM</a>\r\n");

	// A foundation-only user loses most links: every test that includes !isFoundationOnly fails
	// for them. For example, a user with read permission but no write permission sees BRbON and
	// KBQA but not ID.
	if (hasWritePermission && !isFoundationOnly) {
      out.write("\r\n<a title=\"Import Data\" href=\"importFromZipFile.jsp\">ID</a>\r\n");

	}
	
	if (hasReadPermission && !isFoundationOnly) {
	
      out.write("\r\n        <a title=\"Browse Repository by Oracle Navigator\" href=\"treeView.jsp\">BRbON</a>\r\n        <a title=\"Knowledge Base Quick Access\" href=\"favoritesTables.jsp\">KBQA</a>\r\n");

	}
	
        	// The Foundation link needs a real project name; a null name or the literal "N/A"
        	// hides it. The action value is printed as the fixed text ACTION_PRO_INIT, and the
        	// link opens with currentStepId=1.
        	if ((projectName != null) && !projectName.equals("N/A")) {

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
	    
      // The Job Controller link points back to this same page and, like the Users link further
      // down, is written for every user no matter what permissions they hold.
      out.write("\r\n        <a title=\"Job Controller\" href=\"backgroundControllerPanel.jsp\">JC</a>\r\n");

	    if (hasReadPermission && !isFoundationOnly) {
	    
      out.write("\r\n        <a title=\"Navigations Management\" href=\"scenario.jsp\">NM</a>\r\n");

	    }
	    
	    if (hasLibrarianPermission && !isFoundationOnly) {
	    
      out.write("\r\n        <a title=\"Maintain Inventory/Navigation\" href=\"treeView.jsp?isInvNavMaintenance=true\">MI/N</a>     \r\n");

	    }

	    if (hasLibrarianPermission && !isFoundationOnly) {
	    
      // Builds two links that share importOrReplace.jsp and differ only in the title fragment and
      // upload command. The inventory link's query is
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

            // Knowledge Base Maintenance and Version Control need an enabled project and either
            // librarian permission or admin rights. Foundation-only status is not checked for
            // these two links.
            if (myProjectSession != null && myProjectSession.isEnabled() &&
                (hasLibrarianPermission || isAdmin)) {
            
      out.write("\r\n          <a title=\"Knowledge Base Maintenance\" href=\"massupdateKB.jsp\">KBM</a>\r\n          <a title=\"Version Control\" href=\"versionControl.jsp\">VC</a>\r\n");

            }
            
      out.write("\r\n          <a title=\"Users\" href=\"userlist.jsp\">U</a>\r\n");

            // Groups, User Session Management and Logos Setup are shown only to admins, whatever
            // their project permissions.
            if (isAdmin) {
            
      out.write("\r\n          <a title=\"Groups\" href=\"groupList.jsp\">G</a>\r\n          <a title=\"User Session Management\" href=\"Authenticate?action=usersSession\">USM</a>\r\n          <a title=\"Logos Setup\" href=\"logoSetup.jsp\">LS</a>\r\n");

            }
            
      out.write("\r\n    \r\n\r\n\r\n    </div></td>");
      	}
      out.write("\r\n        \r\n        <td>\r\n            <img border=\"0\" align=\"right\" \r\n            src=\"ReloadImageServlet?source=company\" >\r\n        </td>\r\n    </tr>\r\n  </table>\r\n  <table cellpadding=\"0\" cellspacing=\"0\" border=\"0\" width=\"100%\" >\r\n  \t<tr>\r\n        <td height=\"2\" class=\"greenyTableLine\">\r\n        </td>\r\n        <td height=\"2\" class=\"greenyTableLine\">\r\n        </td>\r\n    </tr>\r\n  </table>\r\n  \r\n  </HTML>");
      out.write(" \r\n");
      out.write("<title>SwiftConfigurator - Job controller</title>\r\n");

    // The controller status is read from the application property JOB_CONTROLLER_STATUS. A null
    // status hides the admin column and the Add Worker links and makes the button area offer
    // Start.
    String status = SCUtil.getStringProperty(application, "JOB_CONTROLLER_STATUS", false);
    String message = request.getParameter("message");
    Project myProjectSession = CurrentProjectContextHolder.getProject();
    
    // Show entire job queue history.
    String showHistoryStr = request.getParameter("showHistory");
    boolean showHistory = false;
    // Any value switches to history mode, including an empty string or "false"; only a missing
    // parameter keeps the live view.
    if(showHistoryStr != null){
    	showHistory = true;
    }
    
    // The default of 200 limits the live job list and is also the value prefilled in the history
    // form at the bottom of the page.
    int DEFAULT_NUMBER_OF_RECORDS_TO_RETRIEVE = 200;
    int numberOfRecordsToRetrieve = DEFAULT_NUMBER_OF_RECORDS_TO_RETRIEVE;
    // In history mode the count comes from the numberOfRecordsToRetrieve request parameter, which
    // the history form at the bottom submits together with showHistory=true.
    if(showHistory){
    	// Get the number of records to retrieve specified by the user.
    	numberOfRecordsToRetrieve = SCUtil.getIntegerProperty(request, "numberOfRecordsToRetrieve");
    }

   // Both service beans are looked up from the Spring context on every request.
   GenerationService generationService = SpringUtil.getBean(GenerationService.class);
   ProjectDao projectDao = SpringUtil.getBean(ProjectDao.class);
   SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");
   // The current time is taken from the database rather than the JVM clock. It is printed as
   // Current Time and passed to each job's duration calculation, so both use the same clock as the
   // stored job dates.
   Date now = generationService.getCurrentDatabaseTime();
   User currentUser = CurrentProjectContextHolder.getUser();
   // Maps project ids to the current user's ProjectXUser entries. It is consulted per job row,
   // only when the job belongs to a different user, to decide read access for the View column.
   Map<Integer, ProjectXUser> currentUserProjectsPermissions = projectDao.getProjectIdToProjectXUserMap(currentUser.getId());
   
      out.write("\r\n\r\n<br>\r\n");

    // The back link leads to the main menu from the live view and to the live view from history.
    if (!showHistory) {
    	
      out.write("\r\n<a href=\"mainmenu.jsp\">Go back to the Main menu</a>\r\n");

    }
    else {
    
      out.write("\r\n<a href=\"backgroundControllerPanel.jsp\">Go back to the Job Controller</a>\r\n");

    }
    
      out.write("\r\n<br>\r\n\r\n<blockquote>\r\n\r\n");

     // The live view alone gets the form that takeAction submits, the worker and job class tables
     // and the admin start or stop buttons. History mode skips this whole block.
     if (!showHistory) {
    
      out.write("\r\n<form name=\"form\" method=\"post\" action=\"\">\r\n<input type=\"hidden\" name=\"command\" value=\"\"/>\r\n<table  border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\r\n <tr>\r\n     <td colspan=\"2\" class=\"blueTitle13\"> Job Controller  </td>\r\n </tr>\r\n <tr>\r\n     <td height=\"1\" colspan=\"2\" class=\"greenyTableLine\"></td>\r\n </tr>\r\n <tr>\r\n     <td>  &nbsp;</td>\r\n </tr>\r\n</table>\r\n");

    
    // The message parameter is escaped before output because it comes straight from the request.
    if (message != null) {
    
      out.write("\r\n   <br/><font color=\"red\"><b>");
      out.print(escapeHtml(message));
      out.write("</b></font><br/>\r\n");

    }
    
      out.write("\r\n\r\n<table><tr>\r\n<td style=\"vertical-align:top\">\r\n<table  style=\"border-left:1px solid #f7f7e7\">\r\n<tr ><td class=\"tableHeader1\">Worker Id</td><td class=\"tableHeader1\">Status</td></tr>\r\n");

      // Groups worker statuses by job class. The TreeMap orders classes in ascending order, while
      // the HashSet per class leaves worker order within a class unspecified. For example, workers
      // of classes 2, 1 and 2 produce the class 1 row first and then the two class 2 rows.
      SortedMap<Integer,Set<ScriptFifoManager.WorkerStatusInformation>> sortedWorkerStatusInformation = new TreeMap<Integer,Set<ScriptFifoManager.WorkerStatusInformation>>();
      Enumeration<String> attributes = application.getAttributeNames();
      while (attributes.hasMoreElements()) {
        String attribute =attributes.nextElement();
        // Only context attributes whose names begin with "Worker id: " describe workers.
        // WorkerStatusInformation is built from that attribute name together with the servlet
        // context.
        if (attribute.startsWith("Worker id: ")) {
          ScriptFifoManager.WorkerStatusInformation wsi = new ScriptFifoManager.WorkerStatusInformation(attribute,application);
          Set<ScriptFifoManager.WorkerStatusInformation> set = sortedWorkerStatusInformation.get(wsi.getJobClass());
          if (set == null) {
              set = new HashSet<ScriptFifoManager.WorkerStatusInformation>();
              sortedWorkerStatusInformation.put(wsi.getJobClass(),set);
          }
          set.add(wsi);
        }
      }
      // Iterates over the TreeMap keys, so the table is printed class by class in ascending order.
      for (int jobClass : sortedWorkerStatusInformation.keySet()) {
          Set<ScriptFifoManager.WorkerStatusInformation> set = sortedWorkerStatusInformation.get(jobClass);
          for (ScriptFifoManager.WorkerStatusInformation wsi : set) {
              
      out.write("\r\n      <tr>\r\n      <td class=\"cellEven\" style=\"border:1px solid #cccc99\">");
      out.print(wsi.getWorkerId());
      out.write("</td>\r\n      <td class=\"cellEven\" style=\"border:1px solid #cccc99\">");
      out.print(wsi.getWorkerStatus());
      out.write("</td>\r\n      </tr>\r\n");
  
          }
      }
      
      out.write("\r\n</table>\r\n</td>\r\n<td style=\"vertical-align:top\">\r\n\r\n<table  align=\"top\" style=\"border-left:1px solid #f7f7e7\">\r\n<tr ><td class=\"tableHeader1\">Job Class</td><td class=\"tableHeader1\">Default Worker Count</td>\r\n");

 // The Admin header appears only for admins while the status is non-null and not equal, ignoring
 // case, to JOB_CONTROLLER_STATUS_STOP. Each row repeats the same test, so the header and the
 // cells stay aligned.
 if (currentUser.isAdmin() && status != null && !status.equalsIgnoreCase("JOB_CONTROLLER_STATUS_STOP")) { 
 
      out.write("\r\n      <td class=\"tableHeader1\">Admin</td>\r\n");

 } 
 
      out.write("\r\n\r\n</tr>\r\n");

// Writes one row per entry of the current job queue configuration's class-to-worker-count map, in
// the order that map iterates.
for (Map.Entry<Integer,Integer> entry : Authenticate.getCurrentJobQueueConfiguration().getJobClassToWorkerCountMap().entrySet()) {

      out.write("\r\n<tr>\r\n<td class=\"cellEven\" style=\"border:1px solid #cccc99\">");
      out.print(entry.getKey());
      out.write("</td>\r\n<td class=\"cellEven\" style=\"border:1px solid #cccc99\">");
      out.print(entry.getValue());
      out.write("</td>\r\n\r\n\r\n");
 if (currentUser.isAdmin() && status != null && !status.equalsIgnoreCase("JOB_CONTROLLER_STATUS_STOP")) { 
 
      // Add Worker sends the row's job class to BackgroundControllerPanelServlet with the command
      // addWorker.
      out.write("\r\n      <td class=\"cellEven\" style=\"border:1px solid #cccc99\">\r\n      <a href=\"BackgroundControllerPanelServlet?command=addWorker&jobClass=");
      out.print(entry.getKey());
      out.write("\">Add Worker</a>\r\n      </td>\r\n");
 } 
 
      out.write("\r\n\r\n</tr>\r\n");
}
      out.write("\r\n</table>\r\n\r\n\r\n</td>\r\n<td style=\"vertical-align:top\">\r\n\r\n<table  style=\"border-left:1px solid #f7f7e7\">\r\n<tr ><td class=\"tableHeader1\">Job Class</td><td class=\"tableHeader1\">Job Types</td></tr>\r\n");

// Walks the same map again, this time to list job types. The default job class shows "All Others",
// and every other class shows the toString of its job code names. For example, if class 1 is the
// default, its row reads All Others.
for (Map.Entry<Integer,Integer> entry : Authenticate.getCurrentJobQueueConfiguration().getJobClassToWorkerCountMap().entrySet()) {
    String jobTypeList = "All Others";
    if (Authenticate.getCurrentJobQueueConfiguration().getDefaultJobClass() != entry.getKey()) {
        jobTypeList=Authenticate.getCurrentJobQueueConfiguration().getJobCodeNamesForJobClass(entry.getKey()).toString();
    }

      out.write("\r\n<tr>\r\n<td class=\"cellEven\" style=\"border:1px solid #cccc99\">");
      out.print(entry.getKey());
      out.write("</td>\r\n<td class=\"cellEven\" style=\"border:1px solid #cccc99\">");
      out.print(jobTypeList);
      out.write("</td>\r\n</tr>\r\n");
}
      out.write("\r\n</table>\r\n\r\n</td>\r\n</table>\r\n\r\n\r\n");
 // Only admins see a control button. A status that is non-null and not exactly
 // JOB_CONTROLLER_STATUS_STOP offers Stop; a null or stopped status offers Start. Both buttons
 // post their command through takeAction.
 if (currentUser.isAdmin()) { 
      out.write("\r\n<blockquote>\r\n");
	if (status != null && !status.equals("JOB_CONTROLLER_STATUS_STOP")) {
      out.write("\r\n      <a href=\"javascript:takeAction('stopScriptFifo')\">\r\n      <img src=\"images/btn-stop.gif\" width=\"103\" height=\"22\" border=\"0\"></a>\r\n");

	} else {
      out.write("\r\n      <a href=\"javascript:takeAction('startScriptFifo')\">\r\n      <img src=\"images/btn-start.gif\" width=\"109\" height=\"22\" border=\"0\"></a>&nbsp;&nbsp;\r\n");

	} 
      out.write("\r\n</blockquote>\r\n");
 } 
      out.write("\r\n</form>\r\n\r\n");

    }
    
      out.write("\r\n</blockquote>\r\n\r\n<blockquote>\r\n<table  border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\r\n          <tr>\r\n");

            // The table title names either the live queue or the history, depending on the mode.
            if (!showHistory) {
            
      out.write("\r\n            <td colspan=\"2\" class=\"blueTitle13\">Job Queue</td>\r\n");

            }
            else {
            
      out.write("\r\n            <td colspan=\"2\" class=\"blueTitle13\">Job Queue History</td>\r\n");

            }
            
      out.write("\r\n<td>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;Current Time: ");
      out.print(sdf.format(now));
      out.write("</td>\r\n</tr>\r\n\r\n          <tr>\r\n            <td height=\"1\" colspan=\"2\" class=\"greenyTableLine\"></td>\r\n          </tr>\r\n</table>\r\n</blockquote>\r\n\r\n<table width=\"100%\" style=\"border-left:1px solid #f7f7e7\">\r\n  <tr>\r\n  ");

    // The Priority and Job Class header cells appear only in the live view. Each row adds the
    // matching two cells under the same condition, so the column counts agree.
    if (!showHistory) {
    
      out.write("\r\n    <th class=\"tableHeader1\"  style=\"border-left:1px solid #f7f7e7\" >Priority</th>\r\n    <th class=\"tableHeader1\"  style=\"border-left:1px solid #f7f7e7\" >Job Class</th>\r\n  ");

    }
    
      out.write("\r\n    <th class=\"tableHeader1\"  style=\"border-left:1px solid #f7f7e7\" >Job ID</th>\r\n    <th class=\"tableHeader1\"  style=\"border-left:1px solid #f7f7e7\" >Group</th>\r\n    <th class=\"tableHeader1\"  style=\"border-left:1px solid #f7f7e7\" >Project Name</th>\r\n    <th class=\"tableHeader1\"  style=\"border-left:1px solid #f7f7e7\" >Job type</th>\r\n    <th class=\"tableHeader1\"  style=\"border-left:1px solid #f7f7e7\" >Start date</th>\r\n    <th class=\"tableHeader1\"  style=\"border-left:1px solid #f7f7e7\" >End date</th>\r\n    <th class=\"tableHeader1\"  style=\"border-left:1px solid #f7f7e7\" >Duration</th>\r\n    <th class=\"tableHeader1\"  style=\"border-left:1px solid #f7f7e7\" >By</th>\r\n    <th class=\"tableHeader1\"  style=\"border-left:1px solid #f7f7e7\" >Status</th>\r\n    <th class=\"tableHeader1\"  style=\"border-left:1px solid #f7f7e7\" >View</th>\r\n  </tr>\r\n    ");

     // Both modes ask GenerationService for at most numberOfRecordsToRetrieve jobs and differ only
     // in the first flag. In the live view that limit is 200.
     List<PendingJob> jobs = null;
     if (showHistory) {
      	jobs = generationService.getJobs(false,true, numberOfRecordsToRetrieve);
     }
     else {
      	jobs = generationService.getJobs(true,true, numberOfRecordsToRetrieve);
     }
     // The counter numbers only the rows that are actually displayed, so Priority always runs 1,
     // 2, 3. For example, jobs that are PENDING, COMPLETED and IN_PROGRESS show priorities 1 and 2
     // in the live view.
     int counter=0;
     for (int i = 0; i < jobs.size(); i++) {
     	PendingJob pj = jobs.get(i);
     	// A build type is set only for BZ jobs and stays null otherwise. A PZ job's output link
     	// therefore carries buildType=null.
     	SCUtil.ProjectBuildType buildType = null;
        if (pj.getJobType().equals(PendingJob.JOB_TYPE.BZ)) {
        	buildType = SCUtil.ProjectBuildType.BUILD_FROM_ZIP;
        }
         
     	// Jobs without a group are shown as "[No Group]".
     	String group = null ==  pj.getGroup() ? "[No Group]" :  pj.getGroup().getName();
     	String projectName = pj.getProjectName();
        if (projectName == null) {
           	projectName = "N/A"; 
        }
     	// The project status must be non-null because equals is called on it. A deleted project
     	// gets the "[DELETED]" suffix unless the job type is US, and a disabled project gets
     	// "[DISABLED]".
     	Project.STATUS projectStatus = pj.getProjectStatus();
     	if (projectStatus.equals(Project.STATUS.DELETED) && !pj.getJobType().equals(PendingJob.JOB_TYPE.US)) {
     		projectName = projectName + " [DELETED]";
     	} 
     	else if (projectStatus.equals(Project.STATUS.DISABLED)) {
     		projectName = projectName + " [DISABLED]";
     	}
        // Filters the rows. The live view keeps jobs whose history status is null or is none of
        // COMPLETED, CANCELED and DELETED, while history mode keeps every job it fetched.
        if (pj.getHistoryStatus() == null || (!(pj.getHistoryStatus()).equals(GeneralConstants.JOB_STATUS.COMPLETED) && 
        	!(pj.getHistoryStatus()).equals(GeneralConstants.JOB_STATUS.CANCELED) && 
        	!(pj.getHistoryStatus()).equals(GeneralConstants.JOB_STATUS.DELETED) ) || showHistory) {
           	counter++; 
            int historySequence=pj.getSequence();
            int jobClass = pj.getJobClass();
            String profileName = pj.getProfileName();
            if (profileName == null) {
            	// A missing profile name becomes a non-breaking space so the cell is not empty;
            	// that value is printed without escaping.
            	profileName = "&nbsp;";
            }
            // Both dates use the yyyy.MM.dd HH:mm:ss pattern, and a missing date shows as "N/A".
            String startDate = pj.getStartDate() == null ? "N/A" : sdf.format(pj.getStartDate());
            String endDate = pj.getEndDate() == null ? "N/A" : sdf.format(pj.getEndDate());

            Long durationMS = pj.getDifferenceBetweenStartAndDatesInMS(now);
            // The milliseconds returned for the job, measured against the database time, are
            // turned into hours, minutes and seconds by SCUtil; a null result shows as "N/A".
            String duration = durationMS == null ? "N/A" : SCUtil.getHoursMinutesSecondsFromMilliseconds(durationMS);


            // The full name is first name, a space and last name. When both parts are empty the
            // result is " ", which trims to empty and becomes "N/A".
            String userName = pj.getUser().getFirstName() + " "+pj.getUser().getLastName();
            // blank names are shown as N/A
            if (userName == null || userName.trim().equalsIgnoreCase("")) {
                userName = "N/A";
            }

            // Read access for the View column is granted for the viewer's own jobs. For other
            // users' jobs it is taken from the project's ProjectXUser entry, and a missing map or
            // entry leaves it false.
            boolean hasReadPermissionTemp = false;
            if (pj.getUser().getId() == CurrentProjectContextHolder.getUserId().intValue()) {
	            hasReadPermissionTemp = true;
            }
            else if (currentUserProjectsPermissions != null) {
            	ProjectXUser projectPermissions = currentUserProjectsPermissions.get(pj.getProjectId());
            	if (projectPermissions != null) {
            		hasReadPermissionTemp = projectPermissions.hasReadPermission();
            	}
            }
     
      out.write("\r\n    <tr>\r\n    ");

            if (!showHistory) {
            
      // The Priority cell shows the running counter rather than the job's stored sequence, which
      // appears in the Job ID cell next to it.
      out.write("\r\n        <td width=\"10px\" class=\"cellEven\" style=\"border:1px solid #cccc99\">\r\n          <font size=\"2.5\"> ");
      out.print(counter);
      out.write("</font>\r\n        </td>\r\n        <td width=\"10px\" class=\"cellEven\" style=\"border:1px solid #cccc99\">\r\n          <font size=\"2.5\"> ");
      out.print(jobClass);
      out.write("</font>\r\n        </td>        \r\n     ");

            }
            
      out.write("\r\n        <td width=\"10px\" class=\"cellEven\" style=\"border:1px solid #cccc99\">\r\n          <font size=\"2.5\"> ");
      out.print(historySequence);
      out.write("</font>\r\n        </td>\r\n        <td class=\"cellEven\" style=\"border:1px solid #cccc99\">\r\n          <font size=\"2.5\"> ");
      out.print(group);
      out.write(" </font>\r\n        </td>\r\n\r\n        <td class=\"cellEven\" style=\"border:1px solid #cccc99\">\r\n          <font size=\"2.5\"> ");
      // The project name is escaped because it can carry stored text plus a suffix. The group, the
      // job type description and the status are printed as they are.
      out.print(escapeHtml(projectName));
      out.write(" </font>\r\n        </td>\r\n\r\n        <td class=\"cellEven\" style=\"border:1px solid #cccc99\">\r\n          <font size=\"2.5\"> ");
      out.print(pj.getJobType().getDescription());
      out.write("</font>\r\n        </td>\r\n\r\n        <td class=\"cellEven\" style=\"border:1px solid #cccc99\">\r\n          <font size=\"2.5\"> ");
      out.print(startDate);
      out.write("</font>\r\n        </td>\r\n\r\n        <td class=\"cellEven\" style=\"border:1px solid #cccc99\">\r\n         <font size=\"2.5\"> ");
      out.print(endDate);
      out.write("</font>\r\n        </td>\r\n        \r\n        <td class=\"cellEven\" style=\"border:1px solid #cccc99\">\r\n         <font size=\"2.5\"> ");
      out.print(duration);
      out.write("</font>\r\n        </td>\r\n\r\n\r\n\r\n         <td class=\"cellEven\" style=\"border:1px solid #cccc99\">\r\n          <font size=\"2.5\"> ");
      out.print(escapeHtml(userName));
      out.write("</font>\r\n        </td>\r\n\r\n        <td class=\"cellEven\" style=\"border:1px solid #cccc99\">\r\n          <font size=\"2.5\"> ");
      out.print(pj.getHistoryStatus());
      out.write("&nbsp;&nbsp;&nbsp;\r\n           ");

           // A Cancel link appears only for PENDING or IN_PROGRESS jobs, and only for admins or
           // the job's own user, compared with User.equals. It sends the job's sequence to
           // ProjectServlet with the command cancelJob.
           if ( pj.getHistoryStatus() != null &&
           		((pj.getHistoryStatus()).equals(GeneralConstants.JOB_STATUS.PENDING) || 
           		(pj.getHistoryStatus()).equals(GeneralConstants.JOB_STATUS.IN_PROGRESS))) {
	           if (currentUser.isAdmin() || pj.getUser().equals(currentUser)) {
           	
      out.write("\r\n           <a href=\"ProjectServlet?command=cancelJob&historySequence=");
      out.print(historySequence);
      out.write("\" >Cancel</a>\r\n           ");

               } 
           }
           
      out.write("\r\n           </font>\r\n         </td>\r\n\r\n        <td class=\"cellEven\" style=\"border:1px solid #cccc99\">\r\n          <font size=\"2.5\">\r\n          ");
      
            // The View cell stays empty unless the viewer is an admin or has read access. After
            // that, the job type branches are tried in order and the first one that matches wins;
            // when none matches, the plain profile name is printed.
            if (currentUser.isAdmin() || hasReadPermissionTemp) {
	            if (pj.getJobType().equals(PendingJob.JOB_TYPE.DI) && !projectStatus.equals(Project.STATUS.DELETED) 
	            		   && (currentUser.isAdmin() || hasReadPermissionTemp)) {
            
      // DI jobs link to their import status for any history status, but only while the project is
      // not deleted.
      out.write("\r\n            <a target=\"_blank\" href=\"importFromZipStatus.jsp?historySequence=");
      out.print(historySequence);
      out.write("#next\" >\r\n              View import\r\n            </a>\r\n          ");

	            }
	            else if (pj.getJobType().equals(PendingJob.JOB_TYPE.RG) && !projectStatus.equals(Project.STATUS.DELETED) 
	            		   && pj.getHistoryStatus() != null && (currentUser.isAdmin() || hasReadPermissionTemp)) {
            
      // RG jobs also need a non-null history status before the report output link is shown.
      out.write("\r\n            <a target=\"_blank\" href=\"outputReportGeneration.jsp?historySequence=");
      out.print(historySequence);
      out.write("\" >\r\n              View Output\r\n            </a>\r\n          ");

	            }
                else if (pj.getJobType().equals(PendingJob.JOB_TYPE.SI) && !projectStatus.equals(Project.STATUS.DELETED) 
                     && pj.getHistoryStatus() != null && (pj.getHistoryStatus()).equals(GeneralConstants.JOB_STATUS.COMPLETED) && 
                     (currentUser.isAdmin() || hasReadPermissionTemp)) {
            
      // SI and SB jobs link to their output only once COMPLETED. Until then they match no later
      // branch and fall through to the plain profile name.
      out.write("\r\n            <a target=\"_blank\" href=\"ai-simulate.jsp?historySequence=");
      out.print(historySequence);
      out.write("\" >\r\n              View generation output\r\n            </a>\r\n          ");

				}
                else if (pj.getJobType().equals(PendingJob.JOB_TYPE.SB) && !projectStatus.equals(Project.STATUS.DELETED) 
                     && pj.getHistoryStatus() != null && (pj.getHistoryStatus()).equals(GeneralConstants.JOB_STATUS.COMPLETED) && 
                     (currentUser.isAdmin() || hasReadPermissionTemp)) {
            
      out.write("\r\n            <a target=\"_blank\" href=\"generateSingleBWPOutput.jsp?historySequence=");
      out.print(historySequence);
      out.write("\" >\r\n              View generation output\r\n            </a>\r\n          ");

				}
	            else if (pj.getJobType().equals(PendingJob.JOB_TYPE.RR)) {
            
      // RR jobs get their output link without any project status or history status check.
      out.write("\r\n            <a target=\"_blank\" href=\"outputBusinessRules.jsp?historySequence=");
      out.print(historySequence);
      out.write("\" >\r\n              View output\r\n            </a>\r\n          ");

	            }
	            else if (pj.getJobType().equals(PendingJob.JOB_TYPE.MC)) {
            
      // MC and MD jobs share the same output page, and the type parameter tells them apart.
      out.write("\r\n            <a target=\"_blank\" href=\"massChangeDataOutput.jsp?historySequence=");
      out.print(historySequence);
      out.write("&type=");
      out.print(PendingJob.JOB_TYPE.MC);
      out.write("\" >\r\n              View output\r\n            </a>\r\n          ");

	            }
				else if (pj.getJobType().equals(PendingJob.JOB_TYPE.MD)) {
            
      out.write("\r\n            <a target=\"_blank\" href=\"massChangeDataOutput.jsp?historySequence=");
      out.print(historySequence);
      out.write("&type=");
      out.print(PendingJob.JOB_TYPE.MD);
      out.write("\" >\r\n              View output\r\n            </a>\r\n          ");

	            } else if (pj.getJobType().equals(PendingJob.JOB_TYPE.BZ) || 
	            		   pj.getJobType().equals(PendingJob.JOB_TYPE.PZ) ) {
            
      // BZ and PZ jobs share the build output page, with the build type chosen earlier in the row
      // passed along.
      out.write("\r\n            <a target=\"_blank\" href=\"buildSCOutput.jsp?historySequence=");
      out.print(historySequence);
      out.write("&buildType=");
      out.print(buildType);
      out.write("\" >\r\n              View output\r\n            </a>\r\n          ");

				} else if (pj.getJobType().equals(PendingJob.JOB_TYPE.VC)) {
            
      out.write("\r\n            <a target=\"_blank\" href=\"outputVersionControl.jsp?historySequence=");
      out.print(historySequence);
      out.write("\" >\r\n              View output\r\n            </a>\r\n          ");

				} else if (pj.getJobType().equals(PendingJob.JOB_TYPE.BU)) {
            
      // BU, PE and IE jobs each link to their own status or output page with no further checks.
      out.write("\r\n            <a target=\"_blank\" href=\"butemplateuploadJob.jsp?historySequence=");
      out.print(historySequence);
      out.write("\" >\r\n              View output\r\n            </a>\r\n          ");

            	} else if (pj.getJobType().equals(PendingJob.JOB_TYPE.PE)) {
            
      out.write("\r\n            <a target=\"_blank\" href=\"exportProjectStatus.jsp?historySequence=");
      out.print(historySequence);
      out.write("\" >\r\n              View output\r\n            </a>\r\n          ");

				} else if (pj.getJobType().equals(PendingJob.JOB_TYPE.IE)) {
            
      out.write("\r\n            <a target=\"_blank\" href=\"exportScenarioInvStatus.jsp?historySequence=");
      out.print(historySequence);
      out.write("\" >\r\n              View output\r\n            </a>\r\n          ");

				} else if ((pj.getJobType().equals(PendingJob.JOB_TYPE.BG)
						|| pj.getJobType().equals(PendingJob.JOB_TYPE.TG) 
						|| pj.getJobType().equals(PendingJob.JOB_TYPE.VG))
						&& myProjectSession.getId().equals(pj.getProjectId())
						&& !projectStatus.equals(Project.STATUS.DELETED) 
						&& (currentUser.isAdmin() || hasReadPermissionTemp)) {
            
      // BG, TG and VG jobs get a generation history link only when the job's project equals the
      // session's current project (compared with Integer.equals) and is not deleted. The profile
      // name is the link text.
      out.write("\r\n            <a target=\"_blank\" href=\"scn-generationhistory.jsp?");
      out.print("profileId");
      out.write('=');
      out.print(pj.getProfileId());
      out.write('&');
      out.print("projectId");
      out.write('=');
      out.print(pj.getProjectId());
      out.write("\" >\r\n            ");
      out.print(profileName);
      out.write("\r\n            </a>\r\n          ");

            	} else {
            
      // Every job that matches no branch shows its profile name as plain text.
      out.write("\r\n            ");
      out.print(profileName);
      out.write("\r\n          ");

				}
			}
	        
      out.write("\r\n\r\n\r\n\r\n          </font>\r\n         </td>\r\n\r\n      </tr>\r\n     ");

        }
      }
      
      // The history form sends a GET request back to this page. Its count field is prefilled with
      // the default of 200, and the hidden showHistory=true switches the next request into history
      // mode.
      out.write("\r\n    </table>\r\n    \r\n    <br/><br/><br/><br/>\r\n\t\t\t<form name=\"history\" action=\"backgroundControllerPanel.jsp\" method=\"get\">\r\n\t\t\tView Job Queue History: <input type=\"text\" name=\"numberOfRecordsToRetrieve\" value=\"");
      out.print(DEFAULT_NUMBER_OF_RECORDS_TO_RETRIEVE);
      out.write("\" /> (#records)<br />\r\n\t\t\t<input type=\"hidden\" name=\"showHistory\" value=\"true\" />\r\n\t\t\t<input type=\"submit\" value=\"Submit\" />\r\n\t\t\t</form> \r\n  \r\n  <br/><br/>    \r\n\t");
 // Only admins get the link that asks BackgroundControllerPanelServlet for every job record as an
 // Excel download.
 if (currentUser.isAdmin()) { 
      out.write("\r\n     &nbsp;&nbsp;&nbsp;&nbsp;<a href=\"BackgroundControllerPanelServlet?command=getAllJobRecordsAsExcel\">Download Full Job History</a>\r\n   <br/>\r\n   ");
 } 
      out.write("\r\n  \r\n  \r\n    ");
    } catch (Throwable t) {
      // SkipPageException ends the page silently. Any other error first clears the unflushed
      // buffer, so no partial page is sent, and is then handed to the page context, which forwards
      // to generic_error.jsp.
      if (!(t instanceof SkipPageException)){
        out = _jspx_out;
        if (out != null && out.getBufferSize() != 0)
          out.clearBuffer();
        if (_jspx_page_context != null) _jspx_page_context.handlePageException(t);
      }
    } finally {
      // Releases the page context whether rendering succeeded or failed; the null check covers a
      // failure before the factory was obtained.
      if (_jspxFactory != null) _jspxFactory.releasePageContext(_jspx_page_context);
    }
  }
}
