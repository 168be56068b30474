/*
 * Serves the scenario maintenance page for the scenario named by the rootId request parameter. A
 * request that arrives with no session is sent to login.jsp. Otherwise the page writes a header
 * whose menu links depend on the current user's project permissions, then reads the scenario's
 * properties through ScenarioDao. It then emits HTML and JavaScript that build the scenario tree
 * in the browser through AJAX calls to ScenarioServlet. Request values go into markup through
 * escapeHtml and into script literals through escapeJs, and hasWritePermission decides whether any
 * editing controls are written.
 */
package org.apache.jsp;

import com.pritetec.configurator.dao.ScenarioDao;
import com.pritetec.configurator.domain.Project;
import com.pritetec.configurator.domain.Scenario;
import com.pritetec.configurator.domain.User;
import com.pritetec.configurator.servlets.Authenticate;
import com.pritetec.configurator.utility.CurrentProjectContextHolder;
import com.pritetec.configurator.utility.SCUtil;
import com.pritetec.configurator.utility.SpringUtil;

import java.io.IOException;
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
import org.apache.jasper.runtime.JspSourceDependent;

/**
 * Servlet class for the page; the container calls _jspService once per request, and the class
 * keeps no per-request state in fields.
 */
public final class scenariomaintenance_jsp extends HttpJspBase
    implements JspSourceDependent {

  /**
   * Shared list of the page resources this servlet is built from. JspSourceDependent exposes it so
   * the container can check those files for changes.
   */
  private static List _jspx_dependants;

  static {
    // Sized for its two entries; the list is filled once, when the class loads, and is never
    // changed afterwards.
    _jspx_dependants = new ArrayList(2);
    _jspx_dependants.add("/checkuser.jsp");
    _jspx_dependants.add("/uniloadheader.jsp");
  }

  /**
   * Returns the shared static list itself, so every caller sees the same two paths,
   * "/checkuser.jsp" and "/uniloadheader.jsp".
   */
  public Object getDependants() {
    return _jspx_dependants;
  }

  /**
   * Escapes text for HTML element content and quoted attribute values by replacing the five markup
   * characters with entities; every other char is copied unchanged. A null argument becomes the
   * text "null" through String.valueOf, so a missing property prints "null" rather than failing.
   * Example: the input a<b & "c" becomes a&lt;b &amp; &quot;c&quot;.
   */
  private static String escapeHtml(String value) {
    String text = String.valueOf(value);
    // Starts at the input length; entity replacements only grow the text, and the builder enlarges
    // itself as needed.
    StringBuilder sb = new StringBuilder(text.length());
    for (int i = 0; i < text.length(); i++) {
      char c = text.charAt(i);
      switch (c) {
        case '&': sb.append("&amp;"); break;
        case '<': sb.append("&lt;"); break;
        case '>': sb.append("&gt;"); break;
        case '"': sb.append("&quot;"); break;
        case '\'': sb.append("&#39;"); break;
        default: sb.append(c);
      }
    }
    return sb.toString();
  }

  private static String escapeJs(String value) {
    String text = String.valueOf(value);
    StringBuilder sb = new StringBuilder(text.length());
    for (int i = 0; i < text.length(); i++) {
      char c = text.charAt(i);
      if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || c == '-') {
        sb.append(c);
      } else {
        sb.append(String.format("\\u%04x", (int) c));
      }
    }
    return sb.toString();
  }

  /**
   * Handles one request. It first checks that a session already exists, then writes the header and
   * menu, then loads the scenario and writes the editor page. Any Throwable is routed to the
   * page's error handling, and the page context is released in every case.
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
      // The default factory supplies the PageContext, and the same factory must release that
      // context in the finally block.
      _jspxFactory = JspFactory.getDefaultFactory();
      // Set before the page context and writer are obtained, so output is encoded as UTF-8, which
      // matches the META tag written below.
      response.setContentType("text/html;charset=UTF-8");
      // Read with create=false before getPageContext runs. That call is made with
      // needsSession=true and would create a new session, so only this earlier check can tell that
      // no session existed when the request arrived.
      HttpSession mySession = request.getSession(false);
      // The arguments are: error page generic_error.jsp for handlePageException, a session
      // required, an 8192-char output buffer, and autoflush on.
      pageContext = _jspxFactory.getPageContext(this, request, response,
      			"generic_error.jsp", true, 8192, true);
      _jspx_page_context = pageContext;
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;

      // no existing session means the login has expired
 try{
      // A null session here means the request came without a live session. The exception is thrown
      // only so the catch below can log it, store it and redirect.
      if (mySession == null ) {
           String errorMessage = "Your session has expired. Please login again.";
           Exception ex =  new Exception(errorMessage);
           throw (ex);

      }

 }catch (Exception ex) {
  // The catch receives only the exception thrown just above.
  ex.printStackTrace();
  // session is the one getPageContext created, so login.jsp can read the stored exception from it
  // under the "error-login" key.
  session.setAttribute("error-login",ex);
  // Redirects to the login page. The return stops all further rendering, so nothing is written
  // after the redirect.
  response.sendRedirect("login.jsp");
  return;
 }
      out.write("\r\n\r\n");
      out.write("\r\n\r\n\r\n\r\n\r\n\r\n\r\n\r\n\r\n<HTML>\r\n<HEAD>\r\n<META HTTP-EQUIV=\"Content-Type\" CONTENT=\"text/html; charset=UTF-8\">\r\n<META HTTP-EQUIV=\"Cache-Control\" content=\"no-cache\">\r\n<META HTTP-EQUIV=\"Pragma\" CONTENT=\"no-cache\">\r\n<META HTTP-EQUIV=\"Expires\" CONTENT=\"0\">\r\n<link href=\"css/uniload.css\" rel=\"stylesheet\" type=\"text/css\">\r\n</HEAD>\r\n\r\n\r\n");
 // When a server shutdown time has been set, the shutdown message is shown in red at the very top
 // of the page.
 if (Authenticate.getServerShutdownTime()!=null) { 
      out.write("\r\n    <font color=\"red\"><b><pre>\r\n");
      out.print( Authenticate.getServerShutdownMessage() );
      out.write("\r\n</pre></b></font>\r\n");
 } 
      out.write("\r\n\r\n<table cellpadding=\"0\" cellspacing=\"0\" border=\"0\" width=\"100%\" >\r\n");
      // The left logo is fetched from ReloadImageServlet with source=application; the right one
      // uses source=company.
      out.write("  \t<tr>\r\n       <td>\r\n            <img border=\"0\" \r\n            src=\"ReloadImageServlet?source=application\" >\r\n        </td>\r\n");
      out.write("        \r\n        \r\n");
 // Writes the menu unless the running class is the named login page class. This class is final and
 // has a different name, so on this page the menu block is written.
 if (!((Object) this).getClass().getName().equals("jsp_servlet.__login")) { 





           // Project and user come from CurrentProjectContextHolder, not from the request. Both
           // are dereferenced right away, so both must be set for the request.
           Project myProjectSession = CurrentProjectContextHolder.getProject();
           User currentUser = CurrentProjectContextHolder.getUser();
           
           // These values drive every menu condition below: read, write and librarian permission
           // are checked per project id, while admin and foundation-only are properties of the
           // user alone.
           String projectName=myProjectSession.getName();
           int currentProjectId=myProjectSession.getId();

           boolean hasReadPermission=currentUser.hasReadPermission(currentProjectId);
           boolean hasWritePermission=currentUser.hasWritePermission(currentProjectId);
           currentUser.hasExecutePermission(currentProjectId);
           boolean isAdmin=currentUser.isAdmin();
           boolean isFoundationOnly = currentUser.isFoundationOnly();
           boolean hasLibrarianPermission = currentUser.hasLibrarianPermission(currentProjectId);
           Integer projectOwnerId = myProjectSession.getOwnerId();
           //the current user is not owner if the current project id (=-1)
           boolean isCurrentUserOwner = projectOwnerId != null && projectOwnerId == currentUser.getId() && currentProjectId != -1;
           
      out.write("<td><div style=\"text-align: center;\">\r\n");
      out.write("\t<a title=\"Main Menu\" href=\"mainmenu.jsp\">MM</a>\r\n");
 // Import Data needs write permission; like most entries, it is hidden from foundation-only users.
 if (hasWritePermission && !isFoundationOnly) { 
      out.write("\r\n<a title=\"Import Data\" href=\"importFromZipFile.jsp\">ID</a>\r\n");
 } 
 // Both browse links need read permission and a user who is not foundation-only.
 if (hasReadPermission && !isFoundationOnly) { 
      out.write("\r\n        <a title=\"Browse Repository by Oracle Navigator\" href=\"treeView.jsp\">BRbON</a>\r\n        <a title=\"Knowledge Base Quick Access\" href=\"favoritesTables.jsp\">KBQA</a>\r\n");
 } 
 // The Foundation link opens FoundationStepManager in a new window with action ACTION_PRO_INIT and
 // step 1. It is shown only when the project has a name other than the text "N/A", and
 // foundation-only users see it too.
 if (projectName!=null && !projectName.equals("N/A")) { 
      out.write("\r\n        <a title=\"Foundation\" href=\"FoundationStepManager?action=");
      out.print( "ACTION_PRO_INIT" );
      out.write("&currentStepId=1\" target=\"_blank\">F</a>\r\n");
 }
 if (!isFoundationOnly) { 
      out.write("\r\n        <a title=\"Build Project\" href=\"importSCFromFile.jsp\" target=\"_blank\">BP</a>\r\n");
 }
 // Patching the current project and business rules administration both need librarian permission.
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
      // Job Controller is written for every user, with no permission check.
      out.write("\r\n        <a title=\"Job Controller\" href=\"backgroundControllerPanel.jsp\">JC</a>\r\n");
 if (hasReadPermission && !isFoundationOnly) { 
      out.write("\r\n        <a title=\"Navigations Management\" href=\"scenario.jsp\">NM</a>\r\n");
 }
 if (hasLibrarianPermission && !isFoundationOnly) { 
      out.write("\r\n        <a title=\"Maintain Inventory/Navigation\" href=\"treeView.jsp?isInvNavMaintenance=true\">MI/N</a>     \r\n");
 }
 // The two import/replace links share importOrReplace.jsp. The query string names the page title
 // fragment and the upload command, IMPORT_INVENTORY or IMPORT_NAVIGATION, that the page passes
 // on.
 if (hasLibrarianPermission && !isFoundationOnly) { 
      out.write("\r\n        <a title=\"Import/Replace Inventory\" href=\"importOrReplace.jsp?");
      out.print("pageTitleFragment");
      out.write("=Import/Replace%20Inventory&");
      out.print("extractServletUploadCommand");
      out.write('=');
      out.print( "IMPORT_INVENTORY" );
      out.write("\">I/RI</a>\r\n        <a title=\"Import/Replace Navigation\" href=\"importOrReplace.jsp?");
      out.print("pageTitleFragment");
      out.write("=Import/Replace%20Navigation&");
      out.print("extractServletUploadCommand");
      out.write('=');
      out.print( "IMPORT_NAVIGATION" );
      out.write("\">I/RN</a>\r\n        <a title=\"Script Management\" href=\"scriptlist.jsp\">SM</a>\r\n");
 }
      out.write("\r\n\r\n");
 if (!isFoundationOnly) { 
      out.write("\r\n          <a title=\"Projects\" href=\"projectList.jsp\">P</a>\r\n");
 }
 // Knowledge Base Maintenance and Version Control need an enabled project plus either librarian
 // permission or admin rights.
 if (myProjectSession != null && myProjectSession.isEnabled() && (hasLibrarianPermission || isAdmin)) { 
      out.write("\r\n          <a title=\"Knowledge Base Maintenance\" href=\"massupdateKB.jsp\">KBM</a>\r\n          <a title=\"Version Control\" href=\"versionControl.jsp\">VC</a>\r\n");
 }
      // The Users link is always written; Groups, User Session Management and Logos Setup follow
      // only for admins.
      out.write("\r\n          <a title=\"Users\" href=\"userlist.jsp\">U</a>\r\n");
 if (isAdmin) {  
      out.write("\r\n          <a title=\"Groups\" href=\"groupList.jsp\">G</a>\r\n          <a title=\"User Session Management\" href=\"Authenticate?action=usersSession\">USM</a>\r\n          <a title=\"Logos Setup\" href=\"logoSetup.jsp\">LS</a>\r\n");
 } 
      out.write("\r\n    \r\n\r\n\r\n    </div></td>");
} 
      // Closes the header: the right logo, the menu row, a thin separator row and the header's own
      // HTML element. The scenario page markup is written after it.
      out.write("\r\n        \r\n        <td>\r\n            <img border=\"0\" align=\"right\" \r\n            src=\"ReloadImageServlet?source=company\" >\r\n        </td>\r\n");
      out.write("    </tr>\r\n  </table>\r\n  <table cellpadding=\"0\" cellspacing=\"0\" border=\"0\" width=\"100%\" >\r\n");
      out.write("  \t<tr>\r\n        <td height=\"2\" class=\"greenyTableLine\">\r\n        </td>\r\n        <td height=\"2\" class=\"greenyTableLine\">\r\n        </td>\r\n    </tr>\r\n  </table>\r\n  ");
      out.write("\r\n  </HTML>");
 


      out.write("\r\n\r\n\r\n\r\n\r\n\r\n\r\n\r\n\r\n\r\n<html>\r\n  <head>\r\n    <META HTTP-EQUIV=\"Content-Type\" CONTENT=\"text/html; charset=UTF-8\">\r\n    <title>\r\n     Scenario maintenance\r\n    </title>\r\n ");

   // The session is known to exist at this point, because the check above returned when it was
   // missing; it is used below to remove messages once they are shown.
   HttpSession mysession = request.getSession(false);

   Project myProjectSession = CurrentProjectContextHolder.getProject();
   User currentUser = CurrentProjectContextHolder.getUser();

   // rootId names the scenario to edit, and "-1" marks one that has not been saved yet. The
   // parameter must be present, because rootId.equals below is called on it without a null check.
   String rootId = request.getParameter("rootId");

   SCUtil.getThrowableObjectFromHttpSession(session,"error-scenario" + rootId);

   int itemBorderWidth = 5;

   Integer currentProjectId=myProjectSession.getId();
   currentUser.hasReadPermission(currentProjectId);
   // Only write permission changes the rest of the page: it adds the injector panel, the action
   // controls, the delete checkboxes and the editable name and description fields.
   boolean hasWritePermission=currentUser.hasWritePermission(currentProjectId);
   currentUser.isAdmin();

   // Gets the ScenarioDao instance through SpringUtil and reads the scenario's header data as a
   // Properties map keyed by names such as scenarioName.
   ScenarioDao scenarioDao = SpringUtil.getBean(ScenarioDao.class);
   Properties p = scenarioDao.getScenarioProperties(rootId);
   // getProperty returns null for an absent key; escapeHtml prints such a value as "null", while
   // the dates are printed as they are.
   String scenarioName = p.getProperty("scenarioName");
   String scenarioDescription = p.getProperty("scenarioDescription");
   p.getProperty("scenarioCreatedBy");
   String scenarioCreatedOn = p.getProperty("scenarioCreatedOn");
   p.getProperty("scenarioUpdatedBy");
   String scenarioUpdatedOn = p.getProperty("scenarioUpdatedOn");

   String updatedByFirstName = p.getProperty("updatedByFirstName");
   String updatedByLastName = p.getProperty("updatedByLastName");
   String createdByFirstName = p.getProperty("createdByFirstName");
   String createdByLastName = p.getProperty("createdByLastName");

   // rootIdJS is a complete, double-quoted JavaScript string literal. The scripts compare node ids
   // with it and append it to request URLs. Example: rootId 12 gives the literal "12" in the
   // script text.
   String rootIdJS = "\"" + escapeJs(rootId) + "\"";
   // serverURL is also a quoted script literal: the base ScenarioServlet URL carrying the
   // scenario's last update time as dateCached. Each AJAX call appends &action=... and its other
   // parameters to it.
   String serverURL = "\"ScenarioServlet?dateCached=" + scenarioUpdatedOn + "\"";

   // A saved scenario is looked up by its name, with false as the first argument; for a new one
   // (-1) the empty Scenario created here is kept.
   Scenario s = new Scenario();
   if (!rootId.equals("-1")) {
      s = scenarioDao.getScenario(false,scenarioName);
   }

      // Styles for the tree. hidebranchinit marks a branch never opened, so its first opening
      // shows a progress line. hidebranch and showbranch toggle it later, and trigger and
      // triggerOpened tell whether a node's children were already requested.
      out.write("\r\n\r\n<style>\r\n   body{\r\n      color: navy;\r\n      font-family:Arial,Helvetica,Geneva,sans-serif;font-size:9pt;\r\n   }\r\n   .hidebranch{\r\n      display: none;\r\n      margin-left: 16px;\r\n      font-family:Arial,Helvetica,Geneva,sans-serif;font-size:9pt;\r\n   }\r\n   .showbranch{\r\n      display: block;\r\n      margin-left: 16px;\r\n      font-family:Arial,Helvetica,Geneva,sans-serif;font-size:9pt;\r\n   }\r\n   .hidebranchinit{\r\n      display: none;\r\n      margin-left: 16px;\r\n      font-family:Arial,Helvetica,Geneva,sans-serif;font-size:9pt;\r\n   }\r\n   .inj{\r\n      cursor: pointer;\r\n      font-family:Arial,Helvetica,Geneva,sans-serif;font-size:9pt;\r\n   }\r\n   .small9{\r\n      font-family:Arial,Helvetica,Geneva,sans-serif;font-size:9pt;\r\n   }\r\n   .trigger{\r\n      cursor: pointer;\r\n      font-family:Arial,Helvetica,Geneva,sans-serif;font-size:9pt;\r\n   }\r\n   .triggerOpened{\r\n      cursor: pointer;\r\n      font-family:Arial,Helvetica,Geneva,sans-serif;font-size:9pt;\r\n   }\r\n   :link { color: rgb(0, 0, 153) }  /* for unvisited links */\r\n");
      // sendAjaxRequest sends an asynchronous GET, and callback routes the result on processIndex:
      // 1 rebuilds a tree branch through viewSubScenario, and 2 fills the injector list through
      // showInjectors. A status other than 200 goes to errorRequest, which shows the message in
      // errorDiv.
      out.write("   :visited { color: rgb(153, 0, 153) } /* for visited links */\r\n   a:active { color: rgb(255, 0, 102) } /* when link is clicked */\r\n</style>\r\n<script language=\"JavaScript\">\r\n/********************************************************************\r\n *  AJAX REQUESTS\r\n ********************************************************************\r\n */\r\n\r\nfunction sendAjaxRequest(url,clickedId,processIndex) {\r\n    if (window.XMLHttpRequest) {\r\n       var  requ = new XMLHttpRequest();\r\n    } else if (window.ActiveXObject) {\r\n       var requ = new ActiveXObject(\"Microsoft.XMLHTTP\");\r\n    }\r\n    //alert('test url:'+url);\r\n\r\n    requ.open(\"GET\", url, true);\r\n    requ.onreadystatechange = function() {\r\n        callback(requ,clickedId,processIndex);\r\n    }\r\n        requ.send(null);\r\n}\r\n\r\nfunction callback(req,clickedId,processIndex) {\r\n    if (req.readyState == 4) {\r\n        if (req.status == 200) {\r\n            //alert(processIndex);\r\n            if (processIndex==1) {\r\n               // The end-user clicked on a scenario node\r\n               // The server sent back the results\r\n");
      // viewSubScenario expects an XML reply with either an error element or a tree element whose
      // children are the nodes to add under the clicked node's branch.
      out.write("\r\n               viewSubScenario(clickedId,req.responseXML);\r\n            }\r\n            else\r\n            if (processIndex==2) {\r\n               // The end-user clicked on the injector loading button\r\n               showInjectors(req.responseXML);\r\n            }\r\n            else alert('processIndex not supported:'+processIndex);\r\n        }\r\n        else {\r\n            errorRequest(clickedId,\"There was a problem completing your request:\\n\" +\r\n            \"status code: \"+req.status +\" ; \"+req.statusText);\r\n        }\r\n    }\r\n}\r\n\r\n\r\n/******************************************************************************\r\n *      VIEW SUB SCENARIO\r\n ******************************************************************************/\r\n\r\n   var openImg = new Image();\r\n   openImg.src = \"images/bulletExpanded.gif\";\r\n   var closedImg = new Image();\r\n   closedImg.src = \"images/bulletContracted.gif\";\r\n\r\n   var targetNodeGlobalId;\r\n\r\nfunction viewSubScenario(clickedIdParam,responseXML) {\r\n   var errorNode = responseXML.getElementsByTagName(\"error\")[0];\r\n");
      // An error element triggers an alert and a full page reload. Otherwise each tree child is
      // built by type: SCN becomes an expandable scenario node and SCR, NAV, OTH and API become
      // injector rows. loop+1 is the 1-based position shown before each node, so the third child
      // shows 3.
      out.write("   if (errorNode) {\r\n      alert(\"ERROR: \"+errorNode.firstChild.nodeValue);\r\n      //errorRequest(clickedIdParam,errorNode.firstChild.nodeValue);\r\n      // FORCE TO RELOAD THE PAGE\r\n      window.location.reload();\r\n      return;\r\n   }\r\n\r\n   var treeList = responseXML.getElementsByTagName(\"tree\")[0];\r\n   hideViewSubNodeProgress(clickedIdParam);\r\n   //alert('clickedIdParam:'+clickedIdParam);\r\n   var clickedNodeBranch=document.getElementById(\"divbranch\"+clickedIdParam);\r\n\r\n   var size=treeList.childNodes.length;\r\n\r\n   for (loop = 0; loop < size ; loop++) {\r\n      var treeNode=treeList.childNodes[loop];\r\n      var treeNodeType=treeNode.getAttribute(\"type\");\r\n      var treeNodeIsTarget=treeNode.getAttribute(\"isTarget\");\r\n\r\n      if (treeNodeType==\"SCN\") {\r\n          createScenarioNode(clickedNodeBranch,treeNode,loop+1);\r\n      }\r\n      else\r\n      if (treeNodeType==\"SCR\" || treeNodeType==\"NAV\" || treeNodeType==\"OTH\"\r\n      || treeNodeType==\"API\") {\r\n          createInjectorNode(clickedNodeBranch,treeNode,loop+1);\r\n");
      // A node flagged isTarget in the reply becomes the highlighted node. If that node is not the
      // root, the page scrolls to it.
      out.write("      }\r\n      else alert('Node Type: '+treeNodeType+' not supported.');\r\n\r\n      if ( treeNodeIsTarget == 'true') {\r\n         //alert('treeNodeIsTarget is true');\r\n         var nodeId=treeNode.getAttribute(\"nodeId\");\r\n         setTargetNode(nodeId);\r\n      }\r\n   }\r\n\r\n   if (targetNodeGlobalId) {\r\n      if (targetNodeGlobalId!=");
      // Inserts the root id literal, so no scrolling happens when the root itself is the target.
      out.print(rootIdJS );
      // The page first jumps to the top and then scrolls down by the node's absolute top minus 100
      // pixels. Example: a node at y=850 ends up at 750, leaving 100 pixels of context above it.
      // openTree changes a branch's class: the first opening adds a progress line, later clicks
      // toggle visibility, and the root's point.png image is never swapped.
      out.write(" ) {\r\n          var targetNodeGlobal=document.getElementById(\"div\"+targetNodeGlobalId);\r\n          var abspos=findPos(targetNodeGlobal);\r\n          document.body.scrollTop=0;\r\n          pageScroll(abspos[1]-100);\r\n          //alert(abspos[1]);\r\n      }\r\n   }\r\n}\r\n\r\n\r\nfunction hideViewSubNodeProgress(name) {\r\n    var oNodeToRemove = document.getElementById(\"progress\"+name);\r\n    if (oNodeToRemove) {\r\n      oNodeToRemove.parentNode.removeChild(oNodeToRemove);\r\n    }\r\n}\r\n\r\nfunction openTree(clickedId) {\r\n  var clickedNodeBranch=document.getElementById(\"divbranch\"+clickedId);\r\n  //alert('clickedNodeId:'+clickedNodeId);\r\n  if(clickedNodeBranch.className==\"hidebranchinit\"){\r\n      clickedNodeBranch.className=\"showbranch\";\r\n    showViewSubNodeProgress(clickedId);\r\n    }\r\n  else {\r\n     if(clickedNodeBranch.className==\"hidebranch\"){\r\n          clickedNodeBranch.className=\"showbranch\";\r\n       }\r\n     else {\r\n        clickedNodeBranch.className=\"hidebranch\";\r\n     }\r\n    }\r\n\r\n  var objImage=document.getElementById(\"img\"+clickedId);\r\n");
      // The progress line's id is "progress" plus the node id, so hideViewSubNodeProgress can find
      // and remove it once the reply arrives.
      out.write("  if(objImage.src.indexOf('point.png')>-1) {\r\n      // nothing to do\r\n  }\r\n  else {\r\n    if(objImage.src.indexOf('bulletContracted.gif')>-1)\r\n        objImage.src = openImg.src;\r\n    else\r\n        objImage.src = closedImg.src;\r\n  }\r\n}\r\n\r\nfunction showViewSubNodeProgress(name) {\r\n      var newDiv= document.createElement('div');\r\n      newDiv.setAttribute('id', 'progress'+name);\r\n      newDiv.style.color=\"red\";\r\n      var newImage= document.createElement('img');\r\n      newImage.style.marginLeft=\"30px\";\r\n      newImage.setAttribute('src', 'images/ajax-loader.gif');\r\n");
      // createScenarioNode and createInjectorNode both use the id scheme the other functions
      // depend on: "div"+nodeId for the node, "divbranch"+nodeId for its children and "img"+nodeId
      // for its bullet. The node's parentNodeId and nodeSequence are stored as attributes for
      // later requests.
      out.write("\r\n        newImage.setAttribute('border', '0');\r\n      newDiv.appendChild(newImage);\r\n      var txt = document.createTextNode(\" Loading... Please wait.\");\r\n      newDiv.appendChild(txt);\r\n      progressViewer = document.getElementById(\"div\"+name);\r\n      progressViewer.appendChild(newDiv);\r\n}\r\n\r\nfunction createScenarioNode(clickedNodeBranch,treeNode,index) {\r\n      var text=treeNode.firstChild.firstChild.nodeValue;\r\n      var nodeType=treeNode.getAttribute(\"type\");\r\n");
      // Nodes the reply marks isNewNode are shown in red. Clicking the node text only highlights
      // it.
      out.write("      var parentNodeId=treeNode.getAttribute(\"parentNodeId\");\r\n      var nodeId=treeNode.getAttribute(\"nodeId\");\r\n      var nodeSequence=treeNode.getAttribute(\"nodeSequence\");\r\n      var isNewNode=treeNode.getAttribute(\"isNewNode\");\r\n\r\n      var marginLeft=\"0px\";//\"165px\";\r\n      var marginLeftBranch=\"70px\";//\"165px\";\r\n\r\n      var element = document.createElement(\"div\");\r\n      if ( isNewNode == 'true') {\r\n         var fontColor=\"red\";\r\n         element.style.color=fontColor;\r\n      }\r\n      element.setAttribute(\"id\",\"div\"+nodeId);\r\n      element.setAttribute(\"type\",nodeType);\r\n      element.setAttribute(\"parentNodeId\",parentNodeId);\r\n      element.setAttribute(\"nodeId\",nodeId);\r\n      element.setAttribute(\"nodeSequence\",nodeSequence);\r\n\r\n      element.style.marginLeft=marginLeft;\r\n      element.className=\"trigger\";\r\n      element.onclick = function() {\r\n          setTargetNode(nodeId);\r\n      };\r\n\r\n      var newImage= document.createElement('img');\r\n      newImage.setAttribute(\"id\",\"img\"+nodeId);\r\n      newImage.setAttribute('src', 'images/bulletContracted.gif');\r\n");
      // Clicking the bullet image expands the node, and loadSubNodes fetches its children on the
      // first click.
      out.write("        newImage.setAttribute('border', '0');\r\n      newImage.style.marginLeft=\"5px\";\r\n      // Space between the image and the text on the right side\r\n      newImage.style.marginRight=\"5px\";\r\n      newImage.onclick = function() {\r\n          loadSubNodes('SCN',nodeId);\r\n      };\r\n      var txtNode = document.createTextNode(index);\r\n      element.appendChild(txtNode);\r\n");
 // Delete checkboxes are written only for writers and only on direct children of the root. The
 // checkbox id is the bare node id and its name starts with deleteBox, which is how
 // deleteTargetNode finds it.
 if (hasWritePermission) { 
      out.write("\r\n      if (parentNodeId==");
      out.print(rootIdJS );
      out.write(") {\r\n        var checkboxNode = document.createElement('input');\r\n        checkboxNode.type = \"checkbox\";\r\n        checkboxNode.setAttribute('id', nodeId);\r\n        checkboxNode.setAttribute('name', 'deleteBox'+nodeId);\r\n\t\tcheckboxNode.onclick = function() {\r\n\t\t\tProjectCommand.checkSelectAllCondition(this, 'deleteBox', $('selectAll'), true);\r\n\t\t};\r\n        element.appendChild(checkboxNode);\r\n      }\r\n");
 } 
      // Each scenario node gets an empty hidebranchinit branch right after it, ready for the
      // children that a later loadSubNodes fills. setTargetNode resets the previous target's
      // background to white, highlights the new one and stores its id in targetNodeGlobalId, which
      // adding injectors relies on.
      out.write("\r\n      element.appendChild(newImage);\r\n      var txtNode = document.createTextNode(text);//+' # '+nodeId);\r\n      element.appendChild(txtNode);\r\n\r\n      var element2 = document.createElement(\"div\");\r\n      element2.className=\"hidebranchinit\";\r\n      element2.style.marginLeft=marginLeftBranch;\r\n      element2.setAttribute(\"id\",\"divbranch\"+nodeId);\r\n\r\n      clickedNodeBranch.appendChild(element);\r\n      clickedNodeBranch.appendChild(element2);\r\n}\r\n\r\nfunction setTargetNode(targetNodeId){\r\n     //alert('targetNodeGlobalId:'+targetNodeGlobalId);\r\n     if (targetNodeGlobalId) {\r\n        var targetNodeGlobal=document.getElementById(\"div\"+targetNodeGlobalId);\r\n        if (targetNodeGlobal) {\r\n          targetNodeGlobal.style.backgroundColor=\"#FFFFFF\";\r\n        }\r\n     }\r\n     //else alert('targetNodeGlobalId does not exist');\r\n     var targetNode=document.getElementById(\"div\"+targetNodeId);\r\n     targetNode.style.backgroundColor=\"#EDEAB1\";\r\n     targetNodeGlobalId=targetNodeId;\r\n     //alert('targetNodeGlobalId:'+targetNodeGlobalId);\r\n");
      // The trigger class marks a node whose children were never requested. It is switched to
      // triggerOpened before the request is sent, so later clicks only toggle visibility and send
      // nothing.
      out.write("}\r\n\r\nfunction loadSubNodes(type,clickedId) {\r\n  // Only a scenario can be expanded\r\n  if (type==\"SCN\") {\r\n      // Expanding the node clicked and showing a \"in progress\" image\r\n      // if this is the first time that the node is clicked\r\n      openTree(clickedId);\r\n\r\n      // check if it was already requested to the server.\r\n      var clickedNode=document.getElementById(\"div\"+clickedId);\r\n      if(clickedNode.className==\"trigger\"){\r\n          clickedNode.className=\"triggerOpened\";\r\n\r\n          // Setting the parameters to the request to be sent to the server.\r\n          var parentId=clickedNode.getAttribute(\"parentNodeId\");\r\n          //alert('parentNodeId:'+parentNodeId);\r\n          var nodeId=clickedNode.getAttribute(\"nodeId\");\r\n          //alert('nodeId:'+nodeId);\r\n          var nodeSequence=clickedNode.getAttribute(\"nodeSequence\");\r\n          //alert('nodeSequence:'+nodeSequence);\r\n\r\n          var realURL=");
      // The request URL is built from serverURL. Example: the root 12, clicked with nodeSequence
      // 1, gives
      // ScenarioServlet?dateCached=...&action=loadSubNodes&rootNodeId=12&parentNodeId=-1&nodeId=12&nodeSequence=1.
      out.print(serverURL );
      out.write("+\"&action=loadSubNodes\";\r\n          realURL=realURL+\"&rootNodeId=\"+");
      out.print(rootIdJS );
      // createInjectorNode builds one fixed-width row per injector. Its include and exclude
      // filters travel in hidden inputs named incInput and excInput plus the node id, so form1
      // submits them with the scenario.
      out.write(";\r\n          realURL=realURL+\"&parentNodeId=\"+parentId;\r\n          realURL=realURL+\"&nodeId=\"+clickedId;\r\n          realURL=realURL+\"&nodeSequence=\"+nodeSequence;\r\n          // process Index =1 is to view the sub nodes.\r\n          sendAjaxRequest(realURL,clickedId,1);\r\n      }\r\n  }\r\n}\r\n\r\nfunction createInjectorNode(clickedNodeBranch,treeNode,index) {\r\n      var text=treeNode.firstChild.firstChild.nodeValue;\r\n      var nodeType=treeNode.getAttribute(\"type\");\r\n      var nodeId=treeNode.getAttribute(\"nodeId\");\r\n      var parentNodeId=treeNode.getAttribute(\"parentNodeId\");\r\n      var nodeSequence=treeNode.getAttribute(\"nodeSequence\");\r\n      var isNewNode=treeNode.getAttribute(\"isNewNode\");\r\n      var nodeIncFilter=treeNode.getAttribute(\"incFilter\");\r\n      var nodeExcFilter=treeNode.getAttribute(\"excFilter\");\r\n      var nodeMapperId=treeNode.getAttribute(\"mapperId\");\r\n\r\n      var element = document.createElement(\"div\");\r\n      if ( isNewNode == 'true') {\r\n         var fontColor=\"red\";\r\n         element.style.color=fontColor;\r\n");
      out.write("      }\r\n      element.setAttribute(\"id\",\"div\"+nodeId);\r\n      element.setAttribute(\"type\",nodeType);\r\n      element.setAttribute(\"parentNodeId\",parentNodeId);\r\n      element.setAttribute(\"nodeId\",nodeId);\r\n      element.setAttribute(\"nodeSequence\",nodeSequence);\r\n      //element.style.marginLeft=\"30px\";\r\n      element.style.width=\"600px\";\r\n      //element.setAttribute(\"width\",\"2000px\");\r\n\r\n\r\n      element.className=\"trigger\";\r\n      element.onclick = function() {\r\n            setTargetNode(nodeId);\r\n      };\r\n\r\n      var newImage= document.createElement('img');\r\n      newImage.setAttribute('src', 'images/middle.gif');\r\n        newImage.setAttribute('border', '0');\r\n      newImage.setAttribute('height', '5');\r\n      newImage.style.marginLeft=\"5px\";\r\n      // Space between the image and the text on the right side\r\n      newImage.style.marginRight=\"5px\";\r\n      var txtNode = document.createTextNode(\"Inc/Exc:\");//+' # '+nodeId);\r\n\r\n      var inclInput = document.createElement(\"input\");\r\n      inclInput.setAttribute(\"name\",\"incInput\"+nodeId);\r\n");
      out.write("      //alert('nodeIncFilter:'+nodeIncFilter);\r\n      inclInput.value=nodeIncFilter;\r\n      inclInput.setAttribute('size', '8');\r\n      inclInput.style.fontSize=\"9\";\r\n\r\n      var exclInput = document.createElement(\"input\");\r\n      exclInput.setAttribute(\"name\",\"excInput\"+nodeId);\r\n      exclInput.value=nodeExcFilter;\r\n      //exclInput.readOnly = true;\r\n      exclInput.setAttribute('size', '8');\r\n      exclInput.style.fontSize=\"9\";\r\n\r\n      //element.appendChild(txtNode);\r\n      inclInput.setAttribute(\"type\", \"hidden\");\r\n      exclInput.setAttribute(\"type\", \"hidden\");\r\n      element.appendChild(inclInput);\r\n      element.appendChild(exclInput);\r\n\r\n      var txtNode = document.createTextNode(' ');\r\n      element.appendChild(txtNode);\r\n\r\n      var txtNode = document.createTextNode(index);\r\n      element.appendChild(txtNode);\r\n\r\n");
 // Writers get the delete checkbox on root-level injectors, as for scenario nodes; without write
 // permission two spaces are written where the checkbox would be.
 if (hasWritePermission) { 
      out.write("\r\n      if (parentNodeId==");
      out.print(rootIdJS );
      out.write(") {\r\n        var checkboxNode = document.createElement('input');\r\n        checkboxNode.type = \"checkbox\";\r\n        checkboxNode.setAttribute('id', nodeId);\r\n        checkboxNode.setAttribute('name', 'deleteBox'+nodeId);\r\n\t\tcheckboxNode.onclick = function() {\r\n\t\t\tProjectCommand.checkSelectAllCondition(this, 'deleteBox', $('selectAll'), true);\r\n\t\t};\r\n        element.appendChild(checkboxNode);\r\n      }\r\n");
 }else{ 
      out.write("\r\n\t\telement.appendChild(document.createTextNode('  '));\r\n");
 } 
      // NAV and API injectors get no mapper list. Every other type gets a select named mapperNode
      // plus the node id, listing the mapper elements of the reply and preselecting the one whose
      // id equals the node's mapperId.
      out.write("\r\n      var txtNode = document.createTextNode(text);//+' # '+nodeId);\r\n      element.appendChild(txtNode);\r\n\r\n      var txtNode = document.createTextNode(' ');\r\n      element.appendChild(txtNode);\r\n\r\n      if (nodeType!=\"NAV\" && nodeType!=\"API\"){\r\n         var mappersList = treeNode.getElementsByTagName(\"mapper\");\r\n         if (mappersList){\r\n            var size=mappersList.length;\r\n            var dropList = document.createElement(\"select\");\r\n            dropList.style.fontSize=\"9\";\r\n            dropList.setAttribute(\"name\",\"mapperNode\"+nodeId);\r\n            var indexOptionSelected=-1;\r\n            for (var loopT = 0; loopT < size ; loopT++) {\r\n                var mapperNode=mappersList[loopT];\r\n                var mapperName=mapperNode.firstChild.nodeValue;\r\n                var option = document.createElement(\"option\");\r\n                var mapperId=mapperNode.getAttribute(\"id\");\r\n\r\n                option.text=mapperName;\r\n                option.value=mapperId;\r\n                if (mapperId==nodeMapperId) {\r\n");
      // The chosen index is set again after all options are added, and only when a match was
      // found. findPos sums offsetLeft and offsetTop up the offsetParent chain to get the
      // element's page position.
      out.write("                  option.selected=true;\r\n                  indexOptionSelected=loopT;\r\n                }\r\n\r\n                try {\r\n                    dropList.add(option, null); // standards compliant; doesn't work in IE\r\n                }\r\n                catch(ex) {\r\n                  dropList.add(option); // IE only\r\n                }\r\n\r\n            }\r\n            //alert(indexOptionSelected);\r\n            if (indexOptionSelected!=-1) {\r\n                  try {\r\n                    dropList.selectedIndex=indexOptionSelected;\r\n                  }\r\n                  catch(ex) {\r\n                  }\r\n            }\r\n\r\n            element.appendChild(dropList);\r\n         }\r\n      }\r\n      clickedNodeBranch.appendChild(element);\r\n}\r\n\r\nfunction findPos(obj) {\r\n    var curleft = curtop = 0;\r\n    if (obj.offsetParent) {\r\n        do {\r\n            curleft += obj.offsetLeft;\r\n            curtop += obj.offsetTop;\r\n        } while (obj = obj.offsetParent);\r\n    }\r\n    return [curleft,curtop];\r\n}\r\n\r\n/******************************************************************************\r\n");
      // The new injector is added above or below the highlighted node, depending on the group1
      // radio, ABOVE or UNDER. Only the root and its direct children may be changed, so a node
      // nested in a sub-scenario is refused.
      out.write(" *      ADD AN INJECTOR TO A NODE\r\n ******************************************************************************/\r\n\r\nfunction addInjectorToNode(injectorIdToAdd,injectorTypeToAdd,injectorNameToAdd) {\r\n     // we remove all children then we ask the servlet to take control of the new node\r\n     // and resequences then sending the new info back.\r\n     //alert('targetNodeGlobalId:'+targetNodeGlobalId);\r\n     if (targetNodeGlobalId) {\r\n          var order=getRadioValue(\"group1\");\r\n\r\n          var targetNodeGlobal=document.getElementById(\"div\"+targetNodeGlobalId);\r\n          var parentNodeId=targetNodeGlobal.getAttribute(\"parentNodeId\");\r\n          var nodeSequence=targetNodeGlobal.getAttribute(\"nodeSequence\");\r\n          var parentNode=document.getElementById(\"divbranch\"+parentNodeId);\r\n\r\n          //alert('parentNodeId:'+parentNodeId+'/rootnodeid:'+");
      out.print(rootIdJS );
      out.write(");\r\n          if (parentNodeId!=");
      out.print(rootIdJS );
      // The highlighted node's parent branch is emptied before the request, so the reply rebuilds
      // that level completely. When the root itself is highlighted it has no parent branch: the
      // root's own branch is cleared instead, the root becomes the parent and sequence -1 is sent.
      out.write(" ) {\r\n            if ( parentNodeId !='-1' ) {\r\n              alert('You cannot update a sub-scenario. You must directly go this sub-senario to update it.');\r\n              return;\r\n            }\r\n          }\r\n\r\n\r\n          // remove all children of the parent node to force the reloading:\r\n          if ( !parentNode ) {\r\n             // this is the root node:\r\n             parentNode=document.getElementById(\"divbranch\"+");
      out.print(rootIdJS );
      // The request carries the target, order, sequence and the injector's id, type and name.
      // processIndex 1 with parentNodeId as the clicked id makes viewSubScenario refill the branch
      // that was just emptied.
      out.write(");\r\n             parentNodeId=targetNodeGlobalId;\r\n             nodeSequence=-1;\r\n          }\r\n          if ( parentNode.hasChildNodes() ) {\r\n              while ( parentNode.childNodes.length >= 1 ) {\r\n                parentNode.removeChild( parentNode.firstChild );\r\n              }\r\n          }\r\n\r\n          // Setting the parameters to the request to be sent to the server.\r\n          var realURL=");
      out.print(serverURL );
      out.write("+\"&action=addInjectorNode\";\r\n          realURL=realURL+\"&rootNodeId=\"+");
      out.print(rootIdJS );
      // The unsaved-change notice is written into the first text node of msg-save-scenario, so
      // that div must always have one.
      out.write(";\r\n          realURL=realURL+\"&parentNodeId=\"+parentNodeId;\r\n          realURL=realURL+\"&targetNodeId=\"+targetNodeGlobalId;\r\n          realURL=realURL+\"&nodeId=\"+targetNodeGlobalId;\r\n          realURL=realURL+\"&order=\"+order;\r\n          realURL=realURL+\"&sequence=\"+nodeSequence;\r\n          realURL=realURL+\"&injectorIdToAdd=\"+injectorIdToAdd;\r\n          realURL=realURL+\"&injectorTypeToAdd=\"+injectorTypeToAdd;\r\n          realURL=realURL+\"&injectorNameToAdd=\"+injectorNameToAdd;\r\n          // process Index = 1 is to add a node.\r\n\r\n          var msgSaveScenario=document.getElementById('msg-save-scenario');\r\n          msgSaveScenario.firstChild.nodeValue=\"A change has not been saved yet.\";\r\n\r\n          // we need to send the parent node id to be refreshed.\r\n          sendAjaxRequest(realURL,parentNodeId,1);\r\n      }\r\n      else alert('You must select a node to add to');\r\n}\r\n\r\n/******************************************************************************\r\n *      DELETE A NODE\r\n ******************************************************************************/\r\n");
      // deleteTargetNode scans every input on the page for names containing deleteBox and joins
      // the ids of the checked boxes with a trailing comma. Example: boxes 7 and 9 checked give
      // idsToRemove=7,9,.
      out.write("function deleteTargetNode() {\r\n          var rootNode=document.getElementById(\"divbranch\"+");
      out.print(rootIdJS );
      // Deletion is refused when nothing is checked, and also when every checkbox is checked, so
      // at least one root-level node remains. Only then is the root branch cleared.
      out.write(");\r\n\r\n          var dataList = document.getElementsByTagName(\"input\");\r\n          var size=dataList.length;\r\n          var ids=\"\";\r\n          var hasChecked=false;\r\n          var cbCounter=0;\r\n          var cbCounterTotal=0;\r\n          for (loop = 0; loop < size ; loop++) {\r\n              var dataNode=dataList[loop];\r\n              var name=dataNode.getAttribute('name');\r\n              if (name && name.indexOf('deleteBox')!=-1 ) {\r\n                cbCounterTotal++;\r\n                if (dataNode.checked) {\r\n                  hasChecked=true;\r\n                  cbCounter++;\r\n                  var id=dataNode.getAttribute('id');\r\n                  ids=ids+id+\",\";\r\n                }\r\n              }\r\n          }\r\n          if (!hasChecked) {\r\n            alert('You must select at least one node to delete.');\r\n            return;\r\n          }\r\n          if (cbCounter==cbCounterTotal) {\r\n            alert(\"Unable to delete: at least one injector must remain in the scenario.\");\r\n            return;\r\n          }\r\n\r\n          if ( rootNode.hasChildNodes() ) {\r\n");
      out.write("              //alert(rootNode.childNodes.length);\r\n              while ( rootNode.childNodes.length >= 1 ) {\r\n                rootNode.removeChild( rootNode.firstChild );\r\n              }\r\n          }\r\n\r\n          // Setting the parameters to the request to be sent to the server.\r\n          var realURL=");
      out.print(serverURL );
      out.write("+\"&action=deleteNode\";\r\n          realURL=realURL+\"&rootNodeId=\"+");
      out.print(rootIdJS );
      // The reply is routed to the root id, so viewSubScenario rebuilds the whole root level after
      // the delete.
      out.write(";\r\n          realURL=realURL+\"&idsToRemove=\"+ids;\r\n\r\n          var msgSaveScenario=document.getElementById('msg-save-scenario');\r\n          msgSaveScenario.firstChild.nodeValue=\"A change has not been saved yet.\";\r\n          //alert(realURL);\r\n          // we need to send the parent node id to be refreshed.\r\n          sendAjaxRequest(realURL,");
      out.print(rootIdJS );
      // loadInjectors does nothing when the type asked for is already loaded. Otherwise it records
      // the checked group2 value in injType, empties the injector table, shows a progress row and
      // sends processIndex 2 with the placeholder clicked id '-1'.
      out.write(",1);\r\n}\r\n\r\n/******************************************************************************\r\n *      LOAD THE INJECTORS FOLLOWING THE SELECTED TYPE\r\n ******************************************************************************/\r\n\r\nvar injType;\r\n\r\nfunction loadInjectors(injectorType) {\r\n     if (injType==injectorType) return;\r\n     var injectorTypeSel=getRadioValue(\"group2\");\r\n     injType=injectorTypeSel;\r\n\r\n     cleanInjectors();\r\n     showLoadInjectorsProgress();\r\n\r\n     // Setting the parameters to the request to be sent to the server.\r\n     var realURL=");
      out.print(serverURL );
      // loadInjectorsInit runs from the body's onload: it checks the Navigations radio, sets
      // injType to NAV and always loads NAV injectors.
      out.write("+\"&action=loadInjectors\";\r\n     realURL=realURL+\"&injectorType=\"+injectorType;\r\n     //alert('load injectors');\r\n     sendAjaxRequest(realURL,'-1',2);\r\n}\r\n\r\nfunction loadInjectorsInit() {\r\n     cleanInjectors();\r\n     showLoadInjectorsProgress();\r\n     var navType=document.getElementById(\"definj\");\r\n     navType.checked=\"checked\";\r\n     injType=\"NAV\";\r\n\r\n     // Setting the parameters to the request to be sent to the server.\r\n     var realURL=");
      out.print(serverURL );
      // showInjectors walks the reply backwards and inserts each row at position 0, so the table
      // keeps the reply's order. Example: A, B, C are inserted as C, then B above it, then A on
      // top. The progress row, also inserted at 0 earlier, ends up at the bottom and is hidden.
      out.write("+\"&action=loadInjectors\";\r\n     realURL=realURL+\"&injectorType=NAV\";\r\n     //alert('load injectors');\r\n     sendAjaxRequest(realURL,'-1',2);\r\n}\r\n\r\nfunction cleanInjectors() {\r\n   var tbl = document.getElementById(\"injectors\");\r\n\r\n   // Remove all previous injectors:\r\n   if ( tbl.hasChildNodes() ) {\r\n         while (tbl.childNodes.length >= 1 ) {\r\n             tbl.removeChild( tbl.firstChild );\r\n         }\r\n   }\r\n}\r\n\r\nfunction showInjectors(responseXML) {\r\n   var errorNode = responseXML.getElementsByTagName(\"error\")[0];\r\n   if (errorNode) {\r\n      alert('error:'+errorNode);\r\n      return;\r\n   }\r\n\r\n   var treeList = responseXML.getElementsByTagName(\"tree\")[0];\r\n   var tbl = document.getElementById(\"injectors\");\r\n\r\n   var size=treeList.childNodes.length;\r\n   var injectorType=getRadioValue(\"group2\");\r\n   //alert('inj size:'+size);\r\n\r\n   hideLoadInjectorsProgress();\r\n\r\n   for (loop = size-1; loop >=0; loop--) {\r\n      var treeNode=treeList.childNodes[loop];\r\n      var injectorId=treeNode.getAttribute(\"injector_id\");\r\n");
      // Each injector div carries the injector id and name as attributes. A click reads them from
      // the event's source element and passes them to addInjectorToNode, together with the type
      // that was checked when the list was drawn.
      out.write("      var injectorName=treeNode.getAttribute(\"injector_name\");\r\n      //alert(injectorName);\r\n      var lastRow = tbl.rows.length;\r\n      var row = tbl.insertRow(0);\r\n      var cellLeft = row.insertCell(0);\r\n\r\n      var element = document.createElement(\"div\");\r\n      element.className=\"inj\";\r\n      element.setAttribute(\"id\",injectorId);\r\n      element.setAttribute(\"name\",injectorName);\r\n      element.onclick = function(evt) {\r\n           if (!evt) var evt = window.event;\r\n           //var src = evt;\r\n           var src = evt.srcElement;\r\n           if (!src) {\r\n              //TO BE FIREFOX COMPATIBLE\r\n              src = evt.target;\r\n           }\r\n\r\n           var id=src.getAttribute(\"id\");\r\n           var name=src.getAttribute(\"name\");\r\n           addInjectorToNode(id,injectorType,name);\r\n      };\r\n\r\n      if (document.addEventListener != null) {\r\n        // FIREFOX COMPATIBLE\r\n        element.addEventListener(\"mouseover\", function(evt) {\r\n          src = evt.target;\r\n          src.style.backgroundColor=\"#EDEAB1\";\r\n");
      // Hover colors use addEventListener where it exists and attachEvent otherwise.
      // showLoadInjectorsProgress puts a progressInj row at the top of the table, and
      // hideLoadInjectorsProgress later hides it by giving it the hidebranch class.
      out.write("        }, true);\r\n        row.addEventListener(\"mouseout\", function(evt) {\r\n          src = evt.target;\r\n          src.style.backgroundColor=\"#FFFFFF\";\r\n        }, true);\r\n      }\r\n      else {\r\n        // INTERNET EXPLORER COMPATIBLE\r\n        element.attachEvent(\"onmouseover\", function(evt) {\r\n           var src = evt.srcElement;\r\n           src.style.backgroundColor=\"#EDEAB1\";\r\n        }, true);\r\n        element.attachEvent(\"onmouseout\", function(evt) {\r\n           var src = evt.srcElement;\r\n           src.style.backgroundColor=\"#FFFFFF\";\r\n        }, true);\r\n      }\r\n\r\n      var txtNode = document.createTextNode(injectorName);//+\" # \"+injectorId);\r\n      element.appendChild(txtNode);\r\n      cellLeft.appendChild(element);\r\n   }\r\n}\r\n\r\nfunction showLoadInjectorsProgress() {\r\n      var newDiv= document.createElement('div');\r\n      newDiv.setAttribute('id', 'progressInj');\r\n      newDiv.style.color=\"red\";\r\n      var newImage= document.createElement('img');\r\n      newImage.setAttribute('src', 'images/ajax-loader.gif');\r\n");
      // errorRequest removes the clicked node's progress line and appends the message to
      // errorDiv's existing text, so repeated failures add up in one box. getRadioValue returns
      // the value of the checked input in the named group, or undefined when none is checked.
      out.write("\r\n        newImage.setAttribute('border', '0');\r\n      newDiv.appendChild(newImage);\r\n      var txt = document.createTextNode(\" Loading... Please wait.\");\r\n      newDiv.appendChild(txt);\r\n\r\n      var tbl = document.getElementById(\"injectors\");\r\n      var row = tbl.insertRow(0);\r\n      var cellLeft = row.insertCell(0);\r\n      cellLeft.appendChild(newDiv);\r\n}\r\n\r\nfunction hideLoadInjectorsProgress() {\r\n      var pr = document.getElementById(\"progressInj\");\r\n      pr.className=\"hidebranch\";\r\n}\r\n\r\n\r\n/******************************************************************************\r\n *      MISC. FUNCTIONS\r\n ******************************************************************************/\r\n\r\nfunction errorRequest(clickedNodeId,errorMessage) {\r\n      hideViewSubNodeProgress(clickedNodeId);\r\n      var errorTA=document.getElementById(\"errorDiv\");\r\n      errorTA.style.display=\"block\";\r\n      errorTA.firstChild.nodeValue=errorTA.firstChild.nodeValue+errorMessage;\r\n}\r\n\r\nfunction getRadioValue(groupName) {\r\n  var inputNode=document.getElementsByTagName(\"input\");\r\n");
      // updateScnName copies the name field into the bold root label scnNameDOM, which exists only
      // for a saved scenario.
      out.write("  //alert('inputNode:'+inputNode);\r\n  //alert('inputNode.length:'+inputNode.length);\r\n  for (var i=0; i < inputNode.length; i++) {\r\n     var name=inputNode[i].getAttribute(\"name\");\r\n     //alert('name:'+name);\r\n     if (name==groupName) {\r\n        if (inputNode[i].checked) {\r\n          var value = inputNode[i].value;\r\n          return value;\r\n        }\r\n     }\r\n  }\r\n}\r\n\r\nfunction updateScnName() {\r\n    var scnNameNodeDOM=document.getElementById(\"scnNameDOM\");\r\n    if (scnNameNodeDOM) {\r\n      var scnNameNode=document.getElementById(\"scnName\");\r\n      scnNameNodeDOM.innerHTML=scnNameNode.value;\r\n    }\r\n}\r\n\r\n\r\nfunction sendXML(){\r\n    if (window.XMLHttpRequest){\r\n        reqXML = new XMLHttpRequest();\r\n    }\r\n    else if(window.ActiveXObject){\r\n        reqXML = new ActiveXObject(\"Microsoft.XMLHTTP\");\r\n    }\r\n\r\n    if(reqXML){\r\n        reqXML.open(\"POST\",\"ScenarioServlet?action=processXMLScenario\", true);\r\n        //reqXML.onreadystatechange = BuildXMLResults;\r\n        reqXML.setRequestHeader(\"Content-Type\", \"text/xml\");\r\n");
      // save() takes no argument and simply submits form1, whose action already carries rootNodeId
      // and dateCached.
      out.write("        var xmlBody = \"<entry>\";\r\n        xmlBody += \"<name>alex</name>\";\r\n        xmlBody += \"<message>martin</message>\";\r\n        xmlBody += \"</entry>\";\r\n\r\n        var rootNode = document.getElementById(\"alex\");\r\n        if ('undefined' != typeof ActiveXObject) {\r\n            alert('IE scenarioXML:'+scenarioXML.xml);\r\n            var markup =scenarioXML.xml;\r\n        }\r\n        else {\r\n          alert('FIREFOX');\r\n          // create serializer object\r\n          var xmlSerializer = new XMLSerializer();\r\n          // serialize\r\n          var markup = xmlSerializer.serializeToString(scenarioXML);\r\n        }\r\n        alert(markup);\r\n\r\n        reqXML.send(\"<?xml version='1.0' encoding='UTF-8'?>\" + markup);\r\n     }\r\n     else{\r\n        alert(\"Your browser does not support Ajax\");\r\n     }\r\n}\r\n\r\nfunction pageScroll(exactPosition) {\r\n        window.scrollBy(0,exactPosition); // horizontal and vertical scroll increments\r\n}\r\n\r\nfunction save() {\r\n        document.form1.submit();\r\n}\r\n\r\n</script>\r\n<link href=\"css/inv-nav.css\" rel=\"stylesheet\" type=\"text/css\" />\r\n");
      out.write("<script type=\"text/javascript\" src=\"javascript/prototype.js\"></script>\r\n<script type=\"text/javascript\" src=\"javascript/displayUtil.js\"></script>\r\n</head>\r\n\r\n");

   // A new scenario (-1) has no tree to load, so onload only loads the injector list, and only for
   // writers.
   if (rootId.equals("-1")) {
      out.write("\r\n<body ");
if (hasWritePermission) {
      out.write("onload=\"loadInjectorsInit();\" ");
}
      out.write(">\r\n");
 } else {
   
      // For a saved scenario, onload loads the root's children and highlights the root. Without
      // write permission the attribute starts with a bare semicolon, which the script treats as an
      // empty statement.
      out.write("\r\n<body onload=\"");
if (hasWritePermission) {
      out.write("loadInjectorsInit()");
}
      out.write(";loadSubNodes('SCN','");
      out.print( escapeJs(rootId) );
      out.write("');setTargetNode('");
      out.print( escapeJs(rootId) );
      out.write("');\">\r\n");
 }
      // Saving posts the form to ScenarioServlet's saveDOMScenario action with the root id and the
      // dateCached value the page was built with.
      out.write("\r\n\r\n<form name=\"form1\" method=\"post\"\r\naction=\"ScenarioServlet?action=saveDOMScenario&rootNodeId=");
      out.print(escapeHtml(rootId) );
      out.write("&dateCached=");
      out.print(scenarioUpdatedOn );
      out.write("\">\r\n\r\n<!--\r\n<br>\r\n<a href=\"newscenariolist.jsp\">Go back to the Scenario list</a>\r\n<br>\r\n-->\r\n<br>\r\n   ");

    // Save errors are stored under a key that includes the rootId, so each scenario only shows its
    // own error.
    Throwable exception = SCUtil.getThrowableObjectFromHttpSession(session,"error-save-scenario" + rootId);
    if (exception != null) {
        // the error is shown once, then cleared from the session
        mysession.removeAttribute("error-save-scenario" + rootId);
      
      out.write("\r\n    <blockquote>\r\n   <font color=\"red\"><b>Unable to complete the request because of the following error:\r\n   <br/>");
      out.print(exception.getMessage() );
      out.write(" </b></font>\r\n   </blockquote>\r\n     ");

      }
      
      // errorDiv stays hidden until errorRequest shows it. The name field is disabled for users
      // without write permission, and disabled fields are not sent when the form is submitted.
      out.write("\r\n\r\n\r\n\r\n<font color=red>\r\n<b>\r\n  <div id=\"errorDiv\" style=\"display: none;\">\r\n     Your request was unable to succeed because of the following error:&nbsp;\r\n  </div>\r\n</b>\r\n</font>\r\n\r\n<a href=\"newscenariolist.jsp\">Go back to the Scenario List</a>\r\n<br/><br/>\r\n  <table  border=0>\r\n    <tr>\r\n     <td colspan=\"2\">\r\n       <table border=0>\r\n           <tr>\r\n              <td VALIGN=TOP class=\"blueTitle11\" nowrap>Scenario name:</td>\r\n              <td class=\"blueTitle11\">\r\n              <input type=\"text\" name=\"scnName\" id=\"scnName\" value=\"");
      out.print(escapeHtml(scenarioName) );
      out.write("\" size=\"80\"\r\n              onchange=\"updateScnName()\" \r\n              ");
 if (!hasWritePermission) { 
      out.write("disabled");
 } 
      out.write("\r\n              />\r\n              </td>\r\n           </tr>\r\n           <tr>\r\n              <td></td>\r\n           </tr>\r\n           <tr>\r\n              <td VALIGN=TOP class=\"blueTitle11\" >Scenario description:</td>\r\n              <td><textarea rows=\"3\" cols=\"60\" name=\"scnDescription\" ");
 if (!hasWritePermission) { 
      out.write("disabled");
 } 
      out.write('>');
      out.print(escapeHtml(scenarioDescription) );
      out.write("</textarea>\r\n   </br>\r\n   ");

    // A save message is also keyed by the rootId and is removed once read, so it is shown a single
    // time.
    String msg = SCUtil.getStringProperty(session,"msg-save-scenario" + rootId,false);
      if (msg != null) {
        mysession.removeAttribute("msg-save-scenario" + rootId);
      } else {
        
      out.write("\r\n   ");

      // When there is no message, &nbsp; gives the msg-save-scenario div a text node.
      // addInjectorToNode and deleteTargetNode write into that div's firstChild, which an empty
      // div would not have.
      msg = "&nbsp;";
      
      }
      out.write("\r\n      <b><font color=\"red\" size=\"3\"><DIV id=\"msg-save-scenario\" >");
      out.print(msg );
      out.write("</div></font></b>\r\n\r\n\r\n              </td>\r\n           </tr>\r\n       </table>\r\n      </td>\r\n      <td>\r\n       <table border=0>\r\n           <tr>\r\n              <td VALIGN=TOP class=\"blueTitle11\" >Created By:\r\n              ");
      // Creator and updater names are escaped; the created and updated dates are printed as
      // stored.
      out.print(escapeHtml(createdByFirstName) );
      out.write("&nbsp;");
      out.print(escapeHtml(createdByLastName) );
      out.write("\r\n              </td>\r\n           </tr>\r\n           <tr>\r\n              <td VALIGN=TOP class=\"blueTitle11\" >Created On:\r\n                ");
      out.print(scenarioCreatedOn );
      out.write("\r\n              </td>\r\n           </tr>\r\n           <tr>\r\n              <td VALIGN=TOP class=\"blueTitle11\" >Updated By:\r\n              ");
      out.print(escapeHtml(updatedByFirstName) );
      out.write("&nbsp;");
      out.print(escapeHtml(updatedByLastName) );
      out.write("\r\n              </td>\r\n           </tr>\r\n           <tr>\r\n              <td VALIGN=TOP class=\"blueTitle11\" >Updated On:\r\n              ");
      out.print(scenarioUpdatedOn );
      out.write("\r\n              </td>\r\n           </tr>\r\n       </table>\r\n      </td>\r\n    </tr>\r\n </table>\r\n\r\n<table border=\"1\" >\r\n  <tr>\r\n");
 // The injector panel is written only for writers. The group2 radios choose the type, and the
 // table with id injectors is the one cleanInjectors and showInjectors fill.
 if (hasWritePermission) { 
      out.write("\r\n    <td VALIGN=TOP >\r\n      <fieldset ><legend class=\"small9\">Injectors Type</legend>\r\n          <table border=\"0\" class=\"small9\" >\r\n              <tr>\r\n                <td VALIGN=TOP >\r\n       <input checked=\"checked\" type=\"radio\" name=\"group2\" value=\"NAV\" id=\"definj\"\r\n       onclick =\"loadInjectors('NAV')\" >\r\n       Navigations\r\n       <br>\r\n       <input type=\"radio\" name=\"group2\" value=\"SCR\"\r\n       onclick =\"loadInjectors('SCR')\">\r\n       Scripts\r\n       <br>\r\n       <input type=\"radio\" name=\"group2\" value=\"API\"\r\n       onclick =\"loadInjectors('API')\">\r\n       APIs\r\n       <br>\r\n       <input type=\"radio\" name=\"group2\" value=\"SCN\"\r\n       onclick =\"loadInjectors('SCN')\" >\r\n       Scenarios\r\n       <br>\r\n       <input type=\"radio\" name=\"group2\" value=\"OTH\"\r\n       onclick =\"loadInjectors('OTH')\" >\r\n       Others\r\n                </td>\r\n              </tr>\r\n         </table>\r\n      </fieldset>\r\n       \r\n      <div id=\"leftScroll\" style=\"overflow:auto;width:250px;height:445px;\">\r\n        <table id=\"injectors\" >\r\n");
      out.write("          <tr>\r\n          </tr>\r\n        </table>\r\n      </div>\r\n    </td>\r\n");
}
      out.write("\r\n    <td VALIGN=TOP>\r\n");
 if (hasWritePermission) { 
      // The group1 radios choose where addInjectorToNode inserts, with UNDER checked by default.
      // The trash image runs deleteTargetNode over the checked rows.
      out.write("\r\n         <div class=\"small9\">\r\n     <fieldset ><legend class=\"small9\">Actions</legend>\r\n     <input  type=\"radio\" name=\"group1\" value=\"ABOVE\"  >\r\n      Add <b>ABOVE</b> the highlighted node\r\n\r\n      <input type=\"radio\" name=\"group1\" value=\"UNDER\" checked=\"checked\">\r\n      Add <b>UNDER</b> the highlighted node\r\n\r\n\r\n      <img src=\"images/trash.gif\" style=\"margin-left: 5px\" border=\"0\"\r\n       onclick =\"deleteTargetNode()\"\r\n       onMouseOver=\"this.style.cursor='pointer'\"\r\n      >Delete the selected rows (checkboxes)\r\n");
 }
      out.write('\r');
      out.write('\n');
 if (hasWritePermission) { 
      // The Save button passes the update date, but save() ignores its arguments.
      out.write("\r\n<img src=\"images/btn-save.gif\" style=\"margin-left: 5px\" border=\"0\" onclick =\"save('");
      out.print(scenarioUpdatedOn );
      out.write("')\"\r\n       onMouseOver=\"this.style.cursor='pointer'\"/>\r\n");
}
      out.write('\r');
      out.write('\n');
 if (hasWritePermission) { 
      // Cancel is a plain link to ScenarioServlet's cancelDOMScenario action for this root.
      out.write("\r\n      <a href=\"ScenarioServlet?action=cancelDOMScenario&rootNodeId=");
      out.print(escapeHtml(rootId) );
      out.write("\">\r\n        <img src=\"images/btn-cancel.gif\" style=\"margin-left: 5px\" border=\"0\"\r\n              onMouseOver=\"this.style.cursor='pointer'\"\r\n        >\r\n      </a>\r\n\r\n      </fieldset>\r\n      </div>\r\n    <input type=\"checkbox\" id=\"selectAll\" onclick=\"ProjectCommand.selectAllOrDeselectAll(this, ':', false)\"/>&nbsp;select/deselect all rows\r\n    <br/>\r\n");
}
      out.write('\r');
      out.write('\n');
 // A new scenario shows a notice asking for a saved name first. A saved one gets the root node
 // markup that the scripts rely on.
 if (rootId.equals("-1")) { 
      out.write("\r\n     <br/>\r\n     <center><font color=\"red\" size=\"5\" ><b>You must enter the scenario name and save before creating\r\n     the scenario details.</b></font></center>\r\n");
 } else { 
      // The root div has parentNodeId=-1 and nodeSequence 1. That -1 is what lets
      // addInjectorToNode accept the root, and what makes it use the root's own branch.
      out.write("\r\n  <div class=\"trigger\" style=\"margin-left: 2px\" id=\"div");
      out.print(escapeHtml(rootId) );
      out.write("\"\r\n   parentNodeId=-1\r\n   nodeId=\"");
      out.print(escapeHtml(rootId) );
      out.write("\"\r\n   nodeSequence=\"1\"\r\n   onclick =\"setTargetNode('");
      out.print(escapeJs(rootId) );
      // The root's point.png image tells openTree never to swap the bullet, and scnNameDOM is the
      // label updateScnName updates.
      out.write("')\"\r\n   >\r\n         <img src=\"images/point.png\" border=\"0\" id=\"img");
      out.print(escapeHtml(rootId) );
      out.write("\" >\r\n   \t\t <b id=\"scnNameDOM\" >");
      out.print( escapeHtml(scenarioName) );
      // The root branch starts as hidebranchinit, so the onload loadSubNodes call shows it with a
      // progress line until the first reply arrives.
      out.write("</b>\r\n   </div>\r\n   <div class=\"hidebranchinit\"  id=\"divbranch");
      out.print(escapeHtml(rootId) );
      out.write("\">\r\n   </div>\r\n");
 } 
      out.write("\r\n\r\n    </td>\r\n  </tr>\r\n</table>\r\n\r\n</form>\r\n</body>\r\n</html>\r\n");
    } catch (Throwable t) {
      // SkipPageException only ends the page quietly. Any other Throwable clears the unsent
      // buffer, when there is one, and goes to handlePageException, which uses the error page
      // given to getPageContext.
      if (!(t instanceof SkipPageException)){
        out = _jspx_out;
        if (out != null && out.getBufferSize() != 0)
          out.clearBuffer();
        if (_jspx_page_context != null) _jspx_page_context.handlePageException(t);
      }
    } finally {
      // Releases the page context even after an error or the early redirect.
      if (_jspxFactory != null) _jspxFactory.releasePageContext(_jspx_page_context);
    }
  }
}
