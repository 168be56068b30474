/*
 * Renders a page for viewing and editing per-label write permissions of the users in a project's
 * group. A request without an existing session is redirected to login.jsp. Otherwise the page
 * writes a shared header whose navigation links depend on the current user's permissions. It then
 * loads the project named by the projectId parameter and stops with a message if that project has
 * no group. Next it lists the distinct labels in a select box and writes one hidden block per
 * label with a row per user. Client-side script shows the selected label's block, and the form
 * posts every row to ProjectServlet's saveFilterPermissions command.
 */
package org.apache.jsp;

import com.pritetec.configurator.dao.ProjectDao;
import com.pritetec.configurator.dao.UserDao;
import com.pritetec.configurator.domain.Project;
import com.pritetec.configurator.domain.User;
import com.pritetec.configurator.domain.UserFilterPermissions;
import com.pritetec.configurator.service.DataService;
import com.pritetec.configurator.servlets.Authenticate;
import com.pritetec.configurator.utility.CurrentProjectContextHolder;
import com.pritetec.configurator.utility.SCUtil;
import com.pritetec.configurator.utility.SpringUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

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

public final class filtersPermissions_jsp extends HttpJspBase
    implements JspSourceDependent{

  /**
   * Paths of the included pages this page was built from, returned by getDependants so the
   * container can track them.
   */
  private static List _jspx_dependants;

  static {
    // Capacity of 2 matches the two included pages added below.
    _jspx_dependants = new ArrayList(2);
    _jspx_dependants.add("/checkuser.jsp");
    _jspx_dependants.add("/uniloadheader.jsp");
  }

  public Object getDependants() {
    return _jspx_dependants;
  }

  // Escapes text for safe output inside HTML content and attribute values
  private static String escapeHtml(String text) {
    // A null input gives null, which JspWriter.print then writes as the text "null".
    if (text == null) {
      return null;
    }
    // Sized to the input length as a starting point; the builder grows when entities are longer
    // than their characters, e.g. "a<b" becomes "a&lt;b".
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

  /**
   * Writes the whole response in one pass: session check, header, script block, project lookup,
   * label selector, per-label user tables and save buttons, with any Throwable routed to the error
   * page.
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
      // Passing false means no session is created here, so null tells the page that no session
      // existed before this request.
      HttpSession mySession = request.getSession(false);
      // Sets generic_error.jsp as the error page and asks for a session with an 8192-byte
      // autoflushing buffer. This call runs after the check above so that it can create a session.
      pageContext = _jspxFactory.getPageContext(this, request, response,
      			"generic_error.jsp", true, 8192, true);
      _jspx_page_context = pageContext;
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      // Unlike mySession, this session comes from the page context and is not null, so the
      // expired-session branch below can store the error in it.
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;

	    // The exception is thrown and caught at once so the expired-session case ends in the catch
	    // block: the exception goes into the session under "error-login", the browser is
	    // redirected to login.jsp, and the method returns before writing any page content.
	    try {
	    String errorMessage=null;
	    if (mySession == null) {
	    	errorMessage="Your session has expired. Please login again.";
	        throw new Exception(errorMessage);
	    }
	    } catch (Exception ex) {
	    	ex.printStackTrace(); 
	    	session.setAttribute("error-login", ex );
  			response.sendRedirect("login.jsp");
  			return;
	    }

      // The meta tags ask browsers not to cache the page, so permission changes show on reload.
      out.write("\r\n\r\n\r\n\r\n\r\n\r\n\r\n\r\n\r\n\r\n<HTML>\r\n<HEAD>\r\n<META HTTP-EQUIV=\"Content-Type\" CONTENT=\"text/html; charset=UTF-8\">\r\n<META HTTP-EQUIV=\"Cache-Control\" content=\"no-cache\">\r\n<META HTTP-EQUIV=\"Pragma\" CONTENT=\"no-cache\">\r\n<META HTTP-EQUIV=\"Expires\" CONTENT=\"0\">\r\n<link href=\"css/uniload.css\" rel=\"stylesheet\" type=\"text/css\">\r\n</HEAD>\r\n\r\n\r\n");
    // The shutdown banner is written only while a server shutdown time is set.
    if (Authenticate.getServerShutdownTime() != null) {
      out.write("\r\n    <font color=\"red\"><b><pre>\r\n");
      out.print( Authenticate.getServerShutdownMessage() );
      out.write("\r\n</pre></b></font>\r\n");
    }
    out.write("\r\n\r\n<table cellpadding=\"0\" cellspacing=\"0\" border=\"0\" width=\"100%\" >\r\n  \t<tr>\r\n       <td>\r\n            <img border=\"0\" \r\n            src=\"ReloadImageServlet?source=application\" >\r\n        </td>\r\n        \r\n        \r\n");

      // The navigation cell is skipped only for a servlet class named "jsp_servlet.__login"; for
      // this class the condition holds, so the links are always written.
      if (!getClass().getName().equals("jsp_servlet.__login")) {
        // Project and user come from CurrentProjectContextHolder and must both be set for this
        // request, because their methods are called without null checks.
        Project myProjectSession = CurrentProjectContextHolder.getProject();
        String projectName = myProjectSession.getName();
        User currentUser = CurrentProjectContextHolder.getUser();
        int currentProjectId = myProjectSession.getId();
        boolean hasReadPermission = currentUser.hasReadPermission(currentProjectId);
        boolean hasWritePermission = currentUser.hasWritePermission(currentProjectId);
        currentUser.hasExecutePermission(currentProjectId);
        boolean isAdmin = currentUser.isAdmin();
        boolean isFoundationOnly = currentUser.isFoundationOnly();
        boolean hasLibrarianPermission = currentUser.hasLibrarianPermission(currentProjectId);
        Integer projectOwnerId = myProjectSession.getOwnerId();
        boolean isCurrentUserOwner = false;
        // The user counts as owner only when the owner id is set, equals the user's id and the
        // project id is not -1.
        if (projectOwnerId != null && projectOwnerId.intValue() == currentUser.getId() && currentProjectId != -1) {
          isCurrentUserOwner = true;
        }
        out.write("<td><div style=\"text-align: center;\">\r\n\t<a title=\"Main Menu\" href=\"mainmenu.jsp\">MM</a>\r\n");
        // Most links below need a read, write or librarian permission on the current project, and
        // all of those are hidden from a foundation-only user.
        if (hasWritePermission && !isFoundationOnly) {
          out.write("\r\n<a title=\"Import Data\" href=\"importFromZipFile.jsp\">ID</a>\r\n");
        }
        if (hasReadPermission && !isFoundationOnly) {
          out.write("\r\n        <a title=\"Browse Repository by Oracle Navigator\" href=\"treeView.jsp\">BRbON</a>\r\n        <a title=\"Knowledge Base Quick Access\" href=\"favoritesTables.jsp\">KBQA</a>\r\n");
        }
        // The F link is written only when the project has a name other than "N/A"; its action
        // value is printed from a literal.
        if (projectName != null && !projectName.equals("N/A")) {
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
        // The JC link has no permission check, so every user who reaches this point sees it.
        out.write("\r\n        <a title=\"Job Controller\" href=\"backgroundControllerPanel.jsp\">JC</a>\r\n");
        if (hasReadPermission && !isFoundationOnly) {
          out.write("\r\n        <a title=\"Navigations Management\" href=\"scenario.jsp\">NM</a>\r\n");
        }
        if (hasLibrarianPermission && !isFoundationOnly) {
          out.write("\r\n        <a title=\"Maintain Inventory/Navigation\" href=\"treeView.jsp?isInvNavMaintenance=true\">MI/N</a>     \r\n");
        }
        if (hasLibrarianPermission && !isFoundationOnly) {
          // The two import links point to the same page and differ only in the title fragment and
          // the upload command value, printed from literals.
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
        // KBM and VC require an enabled project and either the librarian permission or admin
        // rights.
        if (myProjectSession != null && myProjectSession.isEnabled() && (hasLibrarianPermission || isAdmin)) {
          out.write("\r\n          <a title=\"Knowledge Base Maintenance\" href=\"massupdateKB.jsp\">KBM</a>\r\n          <a title=\"Version Control\" href=\"versionControl.jsp\">VC</a>\r\n");
        }
        // U is always shown, while the three links after it are for admins only.
        out.write("\r\n          <a title=\"Users\" href=\"userlist.jsp\">U</a>\r\n");
        if (isAdmin) {
          out.write("\r\n          <a title=\"Groups\" href=\"groupList.jsp\">G</a>\r\n          <a title=\"User Session Management\" href=\"Authenticate?action=usersSession\">USM</a>\r\n          <a title=\"Logos Setup\" href=\"logoSetup.jsp\">LS</a>\r\n");
        }
        out.write("\r\n    \r\n\r\n\r\n    </div></td>");
      }
      out.write("\r\n        \r\n        <td>\r\n            <img border=\"0\" align=\"right\" \r\n            src=\"ReloadImageServlet?source=company\" >\r\n        </td>\r\n    </tr>\r\n  </table>\r\n  <table cellpadding=\"0\" cellspacing=\"0\" border=\"0\" width=\"100%\" >\r\n  \t<tr>\r\n        <td height=\"2\" class=\"greenyTableLine\">\r\n        </td>\r\n        <td height=\"2\" class=\"greenyTableLine\">\r\n        </td>\r\n    </tr>\r\n  </table>\r\n  \r\n  </HTML>");
      // changePermissions walks the inputs in the selected label's block and flips each whose name
      // starts with the first character of "fp" and ends with the first character of "w", which
      // matches the fpN-w checkboxes. Each box is inverted rather than set, so mixed boxes stay
      // mixed. A '-' value means no label, and nothing happens.
      out.write("\r\n\r\n\r\n\r\n\r\n\r\n\r\n\r\n \r\n\r\n<script language=\"JavaScript\">\r\n\r\nfunction submit()\r\n{\r\n  document.form1.submit();\r\n}\r\n\r\nfunction changePermissions(type)\r\n{\r\n  var node=window.document.getElementById(\"filtersList\");\r\n  var value=node.options[node.selectedIndex].value;\r\n  if (value=='-') {\r\n      return;\r\n  }\r\n\r\n  var block=window.document.getElementById(\"rscnameblockquote-\"+value);\r\n  var inputNodes=block.getElementsByTagName(\"input\");\r\n  for (var i = 0; i < inputNodes.length; i++){\r\n     var temp= inputNodes[i];\r\n     //alert(temp);\r\n     var att=temp.getAttribute(\"name\");\r\n     //var typeIndex=att.indexOf(type,0);\r\n\t var temp1 = \"");
      out.print( "fp" );
      out.write("\";\r\n\t var temp2 = \"");
      out.print( "w" );
      // applyPermissionsToAllFilters copies the write states of the selected label's rows, keyed
      // by userId through getHashMap, onto every input in the document that has a userId
      // attribute, across all label blocks.
      out.write("\";\r\n     if (att[0] == temp1[0] &&\r\n\t     att[att.length - 1] == temp2[0] ) {\r\n          //alert(att);\r\n          var isChecked=temp.checked;\r\n          if (isChecked) {\r\n              //temp.removeAttribute(\"checked\");\r\n              temp.checked=false;\r\n          }\r\n          else {\r\n              //temp.setAttribute(\"checked\",\"checked\");\r\n              temp.checked=true;\r\n          }\r\n     }\r\n  }\r\n}\r\n\r\nfunction applyPermissionsToAllFilters()\r\n{\r\n    var inputNodes=window.document.getElementsByTagName(\"input\");\r\n    //var statusApplyAll=window.document.getElementById(\"statusApplyAll\");\r\n    var hash=getHashMap();\r\n    for (var j = 0; j < inputNodes.length; j++){\r\n         //statusApplyAll.firstChild.nodeValue='<b>Status: processing '+j+' / '+inputNodes.length+' nodes<\\/b>';\r\n         var temp= inputNodes[j];\r\n         var userId=temp.getAttribute(\"userId\");\r\n         if (userId!=undefined) {\r\n            var isChecked=hash[userId];\r\n            if (isChecked) {\r\n                temp.checked=true;\r\n            }\r\n");
      out.write("            else {\r\n                temp.checked=false;\r\n            }\r\n         }\r\n    }\r\n    alert(\"Current users permissions applied to all labels\");\r\n}\r\n\r\nfunction getHashMap()\r\n{\r\n  var node=window.document.getElementById(\"filtersList\");\r\n  var value=node.options[node.selectedIndex].value;\r\n  var hash={};\r\n  if (value=='-') {\r\n      return hash;\r\n  }\r\n\r\n  var block=window.document.getElementById(\"rscnameblockquote-\"+value);\r\n  var inputNodes=block.getElementsByTagName(\"input\");\r\n\r\n  for (var i = 0; i < inputNodes.length; i++){\r\n     var temp= inputNodes[i];\r\n     var userId=temp.getAttribute(\"userId\");\r\n     var type=temp.getAttribute(\"permType\");\r\n     if (type=='write') {\r\n          var isChecked=temp.checked;\r\n          hash[userId] = isChecked;\r\n     }\r\n  }\r\n  return hash;\r\n}\r\n\r\nfunction switchFilters() {\r\n    var node=window.document.getElementById(\"filtersList\");\r\n    var value=node.options[node.selectedIndex].value;\r\n    if (value=='-') {\r\n      return;\r\n    }\r\n\r\n    var nodes=document.getElementsByTagName(\"blockquote\");\r\n");
      // The offset 18 is the length of "rscnameblockquote-", so the substring is the label. The
      // matching block is shown and every other one is hidden.
      out.write("    for (i=0;i<nodes.length;i++) {\r\n        var node=nodes[i];\r\n        var nameAttr=node.getAttribute(\"name\");\r\n        if (nameAttr) {\r\n          var indexOf1=nameAttr.lastIndexOf(\"rscnameblockquote-\");\r\n          if (indexOf1!=-1 ) {\r\n              var id=nameAttr.substring(indexOf1+18);\r\n              if (id!=value) {\r\n                  node.style.display=\"none\";\r\n              }\r\n              else  node.style.display=\"block\";\r\n          }\r\n        }\r\n    }\r\n}\r\n\r\n</script>\r\n");

    UserDao userDao = SpringUtil.getBean(UserDao.class);
    ProjectDao projectDao = SpringUtil.getBean(ProjectDao.class);
    Project project = null;
    CurrentProjectContextHolder.getProject();
    User currentUser = CurrentProjectContextHolder.getUser();
    int currentUserId = currentUser.getId();
    boolean isAdmin = currentUser.isAdmin();
    request.setCharacterEncoding("UTF-8");
    // The project is loaded only when projectId is present; it also becomes the working project
    // stored in the session.
    Integer projectId = SCUtil.getIntegerProperty(request,"projectId");
    String filterValue = request.getParameter("filter");
    if (projectId!=null) {
       project = projectDao.getProject(projectId);
       project.setWorkingProjectInHttpSession(mySession);
    }
    // A project without a group has no users to list, so the page writes an error naming the
    // project and returns. The finally block still releases the page context.
    if (project.getGroupId()==null) {
    	
      out.write("\r\n                <span class=\"standardText\">\r\n                <font color=\"red\" ><b>Error:  Project '");
      out.print(escapeHtml(project.getName()));
      out.write("' does not belong to a group.\r\n                Projects without a group can only be accessed by their owner.  There are therefore no\r\n                permissions to be set on this page.</b></font>\r\n                </span>\t   \r\n\t   ");

	  return;
    } 
    
	DataService dataDao = SpringUtil.getBean(DataService.class);
    Integer projectOwnerId = project.getOwnerId();
    boolean isCurrentUserOwner=false;
    if (projectOwnerId!=null && projectOwnerId.intValue()==currentUserId) {
       isCurrentUserOwner=true;
    }
    if ((projectOwnerId!=null) && !projectOwnerId.equals(-1)) {
       userDao.getUser(projectOwnerId.intValue());
    }

    // The project is fetched again by the same id, and its group id later selects which users get
    // rows.
    Project targetProject= projectDao.getProject(projectId);
    List<String> distinctIncFilters= dataDao.getDistinctFilters();
  
    out.write("\r\n<title>SwiftConfigurator - Label permissions</title>\r\n<body onload=\"switchFilters()\" >\r\n</br>\r\n<a href=\"project.jsp?projectId=");
    out.print(projectId);
    out.write("\">Go back to the Project page</a>\r\n</br>\r\n</br>\r\n ");
// Only admins and the project owner get the save link; other users see the same form without a way
// to submit it. The same check guards the second button at the bottom.
if (isAdmin || isCurrentUserOwner) {
    out.write("\r\n     <blockquote>\r\n       <a href=\"javascript:submit()\">\r\n         <img src=\"images/btn-save.gif\" border=\"0\"/>\r\n       </a>\r\n     </blockquote>\r\n     ");
} 
    out.write('\r');
    out.write('\n');

    // An error left in the session under "error-project" is shown once and then removed, so a
    // reload does not repeat it.
    Throwable exception = SCUtil.getThrowableObjectFromHttpSession(mySession,"error-project");
    if (exception!=null) {
    	mySession.removeAttribute("error-project");
   
    out.write("\r\n   <blockquote>\r\n   <font color=\"red\"><b>Unable to complete the request because of the following error:\r\n   ");
    out.print( escapeHtml(exception.getMessage()) );
    out.write("</b></font>\r\n   </blockquote>\r\n   ");
    }
    out.write("\r\n\r\n   ");

	   // A status message under "msg-project" is likewise shown once and removed.
	   String msg = SCUtil.getStringProperty(mySession,"msg-project",false);
	   if (msg!=null) {
	   	mySession.removeAttribute("msg-project");
	   
    out.write("\r\n   <blockquote>\r\n   <font color=\"red\"><b>Status: ");
    out.print(msg);
    out.write(" </b></font>\r\n   </blockquote>\r\n   ");
 } 
    // The target servlet receives the command and projectId in the query string and the per-row
    // inputs in the posted body.
    out.write("\r\n\r\n   <form name=\"form1\" method=\"post\" action=\"ProjectServlet?command=saveFilterPermissions&projectId=");
    out.print(projectId);
    out.write("\">\r\n     <blockquote>\r\n       <table width=\"100%\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\r\n         <tr>\r\n           <td width=\"116%\" class=\"blueTitle13\">Label Permissions</td>\r\n         </tr>\r\n         <tr>\r\n           <td height=\"1\" class=\"greenyTableLine\"/>\r\n         </tr>\r\n       </table>\r\n     </blockquote>\r\n\r\n     <blockquote>\r\n\r\n     <span class=\"standardText\">Select your label\r\n     </span>\r\n     <br>\r\n     <select id=\"filtersList\" name=\"inclusiveFilter\" onchange=\"switchFilters()\" style=\"margin-top: 5px\">\r\n     <br>\r\n      ");
 // The option marked as selected is the one whose label equals the filter parameter, ignoring
 // case. Without that parameter, the first label is selected. For labels [A, B] and filter=b, B is
 // selected. If the parameter matches no label, none is marked and the browser falls back to the
 // first option.
 String currentFilter=null;
       for (int i=0; i<distinctIncFilters.size();i++) { 
           String inc=distinctIncFilters.get(i);
           String selected="";
           if (filterValue != null && filterValue.equalsIgnoreCase(inc)) {
           	 selected="selected='selected'";
           	 currentFilter=filterValue;
           } else if (filterValue == null && i==0) {
           	 selected="selected='selected'";
           	 currentFilter=inc;
           }
      out.write("\r\n           <option value=\"");
      out.print( escapeHtml(inc) );
      out.write("\" ");
      out.print( selected );
      out.write(" >\r\n               ");
      out.print(escapeHtml(inc));
      out.write("\r\n           </option>\r\n      ");
 } 
       // With no labels, a single '-' option is written, and every script treats that value as
       // "nothing selected".
       if (distinctIncFilters.isEmpty()) {
      out.write("\r\n           <option value=\"-\" >\r\n               -\r\n           </option>\r\n      ");
 } 
      out.write("\r\n     </select>\r\n     <br>\r\n      <b>or</b><br> click \"apply\" to set the current user permissions to all labels.\r\n              <img src=\"images/apply.gif\"\r\n               onclick=\"javascript:applyPermissionsToAllFilters()\"\r\n               onmouseover=\"this.style.cursor='pointer'\" border=\"0\"/>\r\n     </blockquote>\r\n\r\n");

     // uniqueIndex keeps counting across all labels and users, so every row gets distinct input
     // names. With two labels and three users it runs 1 to 6, and the first user under the second
     // label gets fp4-u, fp4-f and fp4-w.
     int uniqueIndex=0;
     // The map is keyed by label and then by user id; a missing entry at either level means no
     // stored permission.
     Map<String,Map<Integer,UserFilterPermissions>> filterPermissions = dataDao.getFilterPermissions();
     List<User> users=userDao.getUsers(targetProject.getGroupId());
     for (int i=0; i<distinctIncFilters.size();i++) {
         String inc=distinctIncFilters.get(i);

      // The block's name and id are "rscnameblockquote-" plus the label, which the scripts look
      // up. Blocks start hidden until switchFilters runs on load.
      out.write("\r\n       <blockquote  name=\"rscnameblockquote-");
      out.print(escapeHtml(inc));
      out.write("\" id=\"rscnameblockquote-");
      out.print(escapeHtml(inc));
      out.write("\" style=\"display: none;\" >\r\n         <table width=\"440\" border=0>\r\n           <tr></tr>\r\n           <tr>\r\n              <td scope=\"col\"><b>Selected label: ");
      out.print(escapeHtml(inc));
      // The read column and its Switch All link are written but hidden with display: none, so only
      // write permissions are editable.
      out.write("</b></td>\r\n              <td width=\"40\" scope=\"col\" style=\"display: none\">\r\n                <a href=\"javascript:changePermissions('read')\"><b>Switch All</b></a>\r\n              </td>\r\n              <td width=\"40\"  scope=\"col\" >\r\n                <a href=\"javascript:changePermissions('write')\"><b>Switch All</b></a>\r\n              </td>\r\n           </tr>\r\n           <tr>\r\n              <td width=\"380\" class=\"tableHeader1\" style=\"border-left:1px solid #f7f7e7\"\r\n              scope=\"col\">\r\n                <div align=\"center\">User Name</div>\r\n              </td>\r\n              <td  class=\"tableHeader1\" scope=\"col\" style=\"display: none\">Read</td>\r\n              <td  class=\"tableHeader1\" scope=\"col\">Write</td>\r\n           </tr>\r\n");
       
          for (int j=0; j< users.size(); j++) {
              User user =users.get(j);
              String userFirstName=user.getFirstName();
              String userLastName=user.getLastName();
              // First and last names are escaped separately and joined by a non-breaking space so
              // the cell stays on one line.
              String username=escapeHtml(userFirstName)+"&nbsp;"+escapeHtml(userLastName);
              Integer userId=user.getId();

              // Write is checked by default when there is no stored record for this label or this
              // user; otherwise hasWritePermission decides.
              Map<Integer,UserFilterPermissions> tmp= filterPermissions.get(inc);
              UserFilterPermissions ufp=null;
              if (tmp!=null) {
                 ufp=tmp.get(userId);
              }
              String writeChecked="";
              if (ufp==null) {
                 writeChecked="checked";
              }
              else {
                 if (ufp.hasWritePermission()) {
                    writeChecked="checked";
                 }
              }
              uniqueIndex++;
            
      out.write("\r\n<tr>\r\n  <td style=\"border:1px solid #cccc99\">");
      out.print(username);
      out.write("</td>\r\n  <td style=\"border:1px solid #cccc99\">");

  // The hidden u input carries the user id and the hidden f input carries the label, so the
  // servlet can pair each row's checkbox with its user and label. By HTML form rules, an unchecked
  // w checkbox is not submitted at all.
  String rscName1="fp"+uniqueIndex+"-"+"u";

      out.write("\r\n\t<input  name=\"");
      out.print(rscName1);
      out.write("\"\r\n\tvalue=\"");
      out.print(userId);
      out.write("\"\ttype=\"hidden\" />");

  rscName1="fp"+uniqueIndex+"-"+"f";

      out.write("\r\n\t<input  name=\"");
      out.print(rscName1);
      out.write("\"\r\n\tvalue=\"");
      out.print(escapeHtml(inc));
      out.write("\"\ttype=\"hidden\" />");

    rscName1="fp"+uniqueIndex+"-"+"w";

      out.write("\r\n\t<input  name=\"");
      out.print(rscName1);
      out.write("\"\r\n\ttype=\"checkbox\" ");
      out.print(writeChecked);
      // The custom userId and permType attributes are what getHashMap and
      // applyPermissionsToAllFilters read to find the write boxes and their users.
      out.write(" userId=\"");
      out.print(userId);
      out.write("\" permType=\"write\"/> \r\n  </td>\r\n</tr>\r\n   ");

          }

      out.write("\r\n  </table>\r\n   </blockquote>\r\n");
 } 
      out.write("\r\n     ");
if (isAdmin || isCurrentUserOwner) {
      out.write("\r\n     <blockquote>\r\n       <a href=\"javascript:submit()\">\r\n         <img src=\"images/btn-save.gif\" border=\"0\"/>\r\n       </a>\r\n     </blockquote>\r\n     ");
} 
      out.write("\r\n\r\n   </form>\r\n</body>\r\n");
    } catch (Throwable t) {
      // A SkipPageException is ignored. Any other Throwable clears the unflushed buffer so partial
      // output is dropped, and is handed to the page context, which forwards to the configured
      // error page.
      if (!(t instanceof SkipPageException)){
        out = _jspx_out;
        if (out != null && out.getBufferSize() != 0)
          out.clearBuffer();
        if (_jspx_page_context != null) _jspx_page_context.handlePageException(t);
      }
    } finally {
      // Runs on every exit, including the early returns, so the page context is always released
      // back to the factory.
      if (_jspxFactory != null) _jspxFactory.releasePageContext(_jspx_page_context);
    }
  }
}
