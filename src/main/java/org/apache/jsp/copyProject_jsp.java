/*
 * Renders the "Copy Project" page. It first sends visitors who arrived without an existing session
 * to login.jsp. It then writes a header whose menu links depend on the current user's permissions
 * on the current project, both taken from CurrentProjectContextHolder. Next it loads the source
 * project named by the "projectId" parameter and the user's groups, and shows any copy error left
 * in the session. The page ends with a form that posts the new name, description, group, status,
 * audit choice and filters to ProjectServlet with the copyProject command. Any failure is cleared
 * from the buffer and handed to the page context's error page.
 */
package org.apache.jsp;

import com.pritetec.configurator.dao.ProjectDao;
import com.pritetec.configurator.dao.UserDao;
import com.pritetec.configurator.domain.IdAndName;
import com.pritetec.configurator.domain.Project;
import com.pritetec.configurator.domain.User;
import com.pritetec.configurator.servlets.Authenticate;
import com.pritetec.configurator.utility.Config;
import com.pritetec.configurator.utility.CurrentProjectContextHolder;
import com.pritetec.configurator.utility.SCUtil;
import com.pritetec.configurator.utility.SpringUtil;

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

public final class copyProject_jsp extends org.apache.jasper.runtime.HttpJspBase
    implements org.apache.jasper.runtime.JspSourceDependent {

  /**
   * Paths of the two included pages. They are returned by getDependants so the container can tell
   * which other pages this one is built from.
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
   * Replaces the five characters that are special in HTML text and attributes with entities,
   * copying every other character unchanged. For example, "a<b & 'c'" becomes "a&lt;b &amp;
   * &#39;c&#39;". A null value becomes the text "null" through String.valueOf.
   */
  private static String escapeHtml(Object value) {
    String text = String.valueOf(value);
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
      // This is read before the page context is obtained, because getPageContext with needsSession
      // true creates a session. Only this earlier lookup can tell whether the visitor already had
      // a session.
      HttpSession mySession = request.getSession(false);
      // The arguments set generic_error.jsp as the error page, require a session, and use an
      // 8192-byte buffer with autoflush.
      pageContext = _jspxFactory.getPageContext(this, request, response,
			"generic_error.jsp", true, 8192, true);
      _jspx_page_context = pageContext;
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;

  	
  	// Throws and catches at once to share one exit path. The exception is stored under
  	// "error-login" in the session the page context just created, then the browser is redirected
  	// to login.jsp. The return skips all page output, but the finally block still releases the
  	// page context.
  	try{
  		 if (mySession == null) {
  			String errorMessage="Your session has expired. Please login again.";
  			throw new Exception(errorMessage);
  		}
  	
  	}catch(Exception ex){
		ex.printStackTrace();
  		session.setAttribute("error-login",ex);
	    response.sendRedirect("login.jsp");
	    return;
  	}

      out.write('\r');
      out.write('\n');
      out.write("\r\n\r\n\r\n\r\n\r\n\r\n\r\n\r\n\r\n<HTML>\r\n<HEAD>\r\n<META HTTP-EQUIV=\"Content-Type\" CONTENT=\"text/html; charset=UTF-8\">\r\n<META HTTP-EQUIV=\"Cache-Control\" content=\"no-cache\">\r\n<META HTTP-EQUIV=\"Pragma\" CONTENT=\"no-cache\">\r\n<META HTTP-EQUIV=\"Expires\" CONTENT=\"0\">\r\n<link href=\"css/uniload.css\" rel=\"stylesheet\" type=\"text/css\">\r\n</HEAD>\r\n\r\n\r\n");

    // A shutdown banner is printed only while a shutdown time is set.
    if( Authenticate.getServerShutdownTime() != null )
    {

      out.write("\r\n    <font color=\"red\"><b><pre>\r\n");
      out.print(Authenticate.getServerShutdownMessage());
      out.write("\r\n</pre></b></font>\r\n");
    }
    out.write("\r\n\r\n<table cellpadding=\"0\" cellspacing=\"0\" border=\"0\" width=\"100%\" >\r\n  \t<tr>\r\n       <td>\r\n            <img border=\"0\" \r\n            src=\"ReloadImageServlet?source=application\" >\r\n        </td>\r\n        \r\n        \r\n");
// The menu cell is skipped only when the runtime class name equals "jsp_servlet.__login". This
// class is org.apache.jsp.copyProject_jsp, so the menu is written here.
if( !this.getClass().getName().equals("jsp_servlet.__login"))
      {

  Project myProjectSession = CurrentProjectContextHolder.getProject();
  String myProjectName=myProjectSession.getName();
     
  // These flags start false and are set only from the current user's rights on the current
  // project. The links below test them.
  boolean hasReadPermission=false;
  boolean hasWritePermission=false;
  boolean hasExecPermission=false;
  boolean isAdmin=false;
  boolean isFoundationOnly=false;
  boolean isCurrentUserOwner=false;
  boolean hasLibrarianPermission=false;
  
  
  {
	  
		User currentUser=CurrentProjectContextHolder.getUser();
		
        
        // Read, write, execute and librarian rights are looked up per project id. Admin and
        // foundation-only status belong to the user alone.
        int currentProjectId = myProjectSession.getId();
        hasReadPermission= currentUser.hasReadPermission(currentProjectId);
          hasWritePermission= currentUser.hasWritePermission(currentProjectId);
         hasExecPermission=currentUser.hasExecutePermission(currentProjectId);

        isAdmin=currentUser.isAdmin();
        isFoundationOnly =currentUser.isFoundationOnly();
        hasLibrarianPermission=currentUser.hasLibrarianPermission(currentProjectId);

        Integer ownerId=myProjectSession.getOwnerId();

        
        // The user counts as owner only when the project has an owner id, that id equals the
        // user's id, and the project id is not -1.
        if(ownerId!=null && ownerId==currentUser.getId()  && currentProjectId!=-1)isCurrentUserOwner=true;


  }


      // The Main Menu link is always present. Most links after it are hidden when isFoundationOnly
      // is true, whatever the other flags say.
      out.write("<td><div style=\"text-align: center;\">\r\n\t<a title=\"Main Menu\" href=\"mainmenu.jsp\">MM</a>\r\n");
if(hasWritePermission && !isFoundationOnly){ 
      out.write("\r\n<a title=\"Import Data\" href=\"importFromZipFile.jsp\">ID</a>\r\n");
 } 
if(hasReadPermission && !isFoundationOnly){ 
      out.write("\r\n        <a title=\"Browse Repository by Oracle Navigator\" href=\"treeView.jsp\">BRbON</a>\r\n        <a title=\"Knowledge Base Quick Access\" href=\"favoritesTables.jsp\">KBQA</a>\r\n");
 } 
// The Foundation link opens in a new window. It appears only when a real project name is set,
// meaning not null and not "N/A".
if(myProjectName!=null  && !myProjectName.equals("N/A")) { 
      out.write("\r\n        <a title=\"Foundation\" href=\"FoundationStepManager?action=");
      out.print("ACTION_PRO_INIT");
      out.write("&currentStepId=1\" target=\"_blank\">F</a>\r\n");
 } 
if(!isFoundationOnly) { 
      out.write("\r\n        <a title=\"Build Project\" href=\"importSCFromFile.jsp\" target=\"_blank\">BP</a>\r\n");
 } 
if(!isFoundationOnly && hasLibrarianPermission) { 
      out.write("\r\n        <a title=\"Patch Current Project\" href=\"patchCurrentProject.jsp\" target=\"_blank\">PCP</a>\r\n");
 } 
if(hasLibrarianPermission && !isFoundationOnly) { 
      out.write("\r\n        <a title=\"Business Rules Administration\" href=\"applyBusinessRules.jsp\">BR</a>\r\n");
 } 
      out.write("\r\n\r\n");
 if(hasReadPermission && !isFoundationOnly){ 
      out.write("\r\n        <a title=\"Generation Profiles\" href=\"newprofilelist.jsp\">GP</a>\r\n");
} 
if(hasReadPermission && !isFoundationOnly){ 
      out.write("\r\n        <a title=\"Scenario Maintenance\" href=\"newscenariolist.jsp\">SM</a>\r\n");
} 
      // The Job Controller link has no permission check.
      out.write("\r\n        <a title=\"Job Controller\" href=\"backgroundControllerPanel.jsp\">JC</a>\r\n");
 if(hasReadPermission && !isFoundationOnly){ 
      out.write("\r\n        <a title=\"Navigations Management\" href=\"scenario.jsp\">NM</a>\r\n");
}
  if(hasLibrarianPermission && !isFoundationOnly){ 
      out.write("\r\n        <a title=\"Maintain Inventory/Navigation\" href=\"treeView.jsp?isInvNavMaintenance=true\">MI/N</a>     \r\n");
} 
if(hasLibrarianPermission && !isFoundationOnly){ 
      // The inventory and navigation import links both go to importOrReplace.jsp. They differ only
      // in the page title fragment and the upload command value passed in the query string.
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
 if(!isFoundationOnly)  { 
      out.write("\r\n          <a title=\"Projects\" href=\"projectList.jsp\">P</a>\r\n");
 } 
// Knowledge Base Maintenance and Version Control need an enabled project, plus either librarian
// rights or admin status.
if(myProjectSession!=null && myProjectSession.isEnabled() && ( hasLibrarianPermission || isAdmin )) { 
      out.write("\r\n          <a title=\"Knowledge Base Maintenance\" href=\"massupdateKB.jsp\">KBM</a>\r\n          <a title=\"Version Control\" href=\"versionControl.jsp\">VC</a>\r\n");
 } 
      // The Users link is shown to everyone. Groups, User Session Management and Logos Setup are
      // admin-only.
      out.write("\r\n          <a title=\"Users\" href=\"userlist.jsp\">U</a>\r\n");
 if(isAdmin) { 
      out.write("\r\n          <a title=\"Groups\" href=\"groupList.jsp\">G</a>\r\n          <a title=\"User Session Management\" href=\"Authenticate?action=usersSession\">USM</a>\r\n          <a title=\"Logos Setup\" href=\"logoSetup.jsp\">LS</a>\r\n");
 } 
      out.write("\r\n    \r\n\r\n\r\n    </div></td>");
}
      out.write("\r\n        \r\n        <td>\r\n            <img border=\"0\" align=\"right\" \r\n            src=\"ReloadImageServlet?source=company\" >\r\n        </td>\r\n    </tr>\r\n  </table>\r\n  <table cellpadding=\"0\" cellspacing=\"0\" border=\"0\" width=\"100%\" >\r\n  \t<tr>\r\n        <td height=\"2\" class=\"greenyTableLine\">\r\n        </td>\r\n        <td height=\"2\" class=\"greenyTableLine\">\r\n        </td>\r\n    </tr>\r\n  </table>\r\n  \r\n  </HTML>");
      // submit() posts form1 and is called by both submit-image links. changePermissions(type)
      // sets the checked attribute on every input whose name contains the given text.
      out.write("\r\n\r\n\r\n\r\n\r\n\r\n\r\n\r\n\r\n\r\n<script language=\"JavaScript\">\r\n\r\nfunction submit()\r\n{\r\n  document.form1.submit();\r\n}\r\n\r\nfunction changePermissions(type)\r\n{\r\n  var inputNodes=window.document.getElementsByTagName(\"input\");\r\n  for (var i = 0; i < inputNodes.length; i++){\r\n     var temp= inputNodes[i];\r\n     //alert(temp);\r\n     var att=temp.getAttribute(\"name\");\r\n     var typeIndex=att.indexOf(type,0);\r\n     //alert(att);\r\n     if (typeIndex!=-1) {\r\n          //alert(att);\r\n          temp.setAttribute(\"checked\",\"checked\");\r\n     }\r\n  }\r\n}\r\n\r\n</script>\r\n");

// The encoding is set before any request parameter is read, so projectId and later parameters are
// decoded as UTF-8. The include URL built further down is also encoded with this value.
request.setCharacterEncoding("UTF-8");

	Integer projectId = SCUtil.getIntegerProperty(request, "projectId");
	boolean isEnabled = true;

        // The source project is fetched by the parameter's id through the ProjectDao bean. The
        // group list belongs to the logged-in user, not to the project.
        Project fromProject = SpringUtil.getBean(ProjectDao.class).getProject(projectId);
        List<IdAndName> groups = SpringUtil.getBean(UserDao.class).getGroupsForUser(CurrentProjectContextHolder.getUserId());
        
        
      out.write("\r\n<link rel=\"stylesheet\" style=\"text/css\" href=\"css/inv-nav.css\"/>\r\n<title>");
      out.print("SwiftConfigurator");
      out.write(" - Copy Project</title>\r\n<br/>\r\n<a href=\"projectList.jsp\">Go back to the Project Management page</a>\r\n<br/>\r\n<blockquote>\r\n  <a href=\"javascript:submit()\">\r\n    <img src=\"images/btn-submit.GIF\" border=\"0\"/></a>\r\n  <br/>\r\n</blockquote>\r\n");

    // getSession() returns the request's session, creating one if needed. Removing the error here
    // clears it from the same session the page context returned.
    HttpSession mysession = request.getSession();

    // check to see if there are any exceptions to show
    Throwable exception = SCUtil.getThrowableObjectFromHttpSession(session, "error-copy-project");
    if (exception != null)
    {
      mysession.removeAttribute("error-copy-project");

      out.write("\r\n   <font color=\"red\"><b>Unable to copy the project because of the following error: ");
      out.write("</b></font>\r\n   <br/>\r\n   <textarea readonly COLS=\"60\" ROWS=\"5\">");
      // The messages of the whole throwable chain are escaped, so markup inside an error text
      // cannot break out of the textarea.
      out.print(escapeHtml(SCUtil.getAllThrowableMessages(exception)));
      out.write("</textarea>\r\n   ");

    }

    // These are the form defaults: an empty target name, an empty description, and "checked"
    // printed into the Enable radio so new projects default to enabled.
    String projectName = "";
    String projectDescription = "";
    String projectEnableStatus = "checked";


      out.write("\r\n   <blockquote>\r\n     <table width=\"100%\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\r\n       <tr>\r\n         <td width=\"116%\" class=\"blueTitle13\">Project Editor");
      // The source project id travels in the action URL, not as a form field. The servlet
      // therefore gets it as fromProjectId alongside the posted fields.
      out.write("</td>\r\n       </tr>\r\n       <tr>\r\n         <td height=\"1\" class=\"greenyTableLine\"/>\r\n       </tr>\r\n     </table>\r\n   </blockquote>\r\n   <form name=\"form1\" method=\"post\" action=\"ProjectServlet?command=copyProject&fromProjectId=");
      out.print(projectId);
      out.write("\">\r\n     <blockquote>\r\n       <blockquote>\r\n         <table width=\"100%\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\r\n           <tr>\r\n             <td width=\"20%\" class=\"standardText\">Source Project Name:</td>\r\n             <td>\r\n               <input name=\"foo\" type=\"text\" size=\"60\" value=\"");
      out.print(escapeHtml(fromProject.getName()));
      out.write("\" readonly=\"true\"/>\r\n             </td>\r\n           </tr>\r\n           <tr><td>&nbsp;</td></tr>\r\n           <tr>\r\n             <td width=\"20%\" class=\"standardText\">Target Project Name:</td>\r\n             <td>\r\n               <input name=\"projectName\" type=\"text\" size=\"60\" value=\"");
      out.print(projectName);
      out.write("\"/>\r\n             </td>\r\n           </tr>\r\n           <tr>\r\n             <td width=\"20%\" class=\"standardText\">Target Project description:</td>\r\n             <td>\r\n                <textarea name=\"projectDescription\" rows=\"5\" cols=\"60\">");
      out.print(projectDescription.trim());
      out.write("</textarea>\r\n             </td>\r\n           </tr>\r\n\r\n <tr><td><br/></td></tr>\r\n <tr><td  class=\"standardText\">New Project Group:</td><td>\r\n  <select id=\"");
      out.print("GROUP_ID");
      out.write("\" name=\"");
      out.print("GROUP_ID");
      out.write("\" >\r\n                 ");
      // Each group gives one option whose value is its id and whose label is its escaped name. A
      // final "-1"/N/A option is always appended. With no groups, N/A is the only and therefore
      // selected choice. Otherwise the browser preselects the first group.
      for (IdAndName group : groups) { 
      out.write("\r\n   <option value=\"");
      out.print(group.getId());
      out.write('"');
      out.write('>');
      out.print(escapeHtml(group.getName()));
      out.write("</option>\r\n                     ");
      } 
      out.write("\r\n                 <option value=\"-1\">N/A</option>\r\n  </select></td></tr>\r\n\r\n\r\n           <tr>\r\n             <td width=\"10%\" class=\"standardText\">Status:</td>\r\n             <td>\r\n               <input type=\"radio\" name=\"projectStatus\" value=\"true\" ");
      out.print(projectEnableStatus);
      out.write(" />\r\n               Enable &nbsp;&nbsp;&nbsp;&nbsp;\r\n               <input type=\"radio\" name=\"projectStatus\" value=\"false\"  />Disable\r\n             </td>\r\n           </tr>\r\n           ");
 // The audit choice for the new project appears only when auditing is enabled in Config, and it
 // defaults to Disable.
 if( Config.isAuditEnabled() ){ 
      out.write("\r\n           <tr>\r\n             <td width=\"10%\" class=\"standardText\">Enable FBA/Audit in New Project:</td>\r\n             <td>\r\n               <input type=\"radio\" name=\"enableAudit\" value=\"true\"  />\r\n               Enable &nbsp;&nbsp;&nbsp;&nbsp;\r\n               <input type=\"radio\" name=\"enableAudit\" value=\"false\" checked />Disable\r\n             </td>\r\n           </tr>\r\n           \r\n           ");
} 
      out.write(" \r\n           \r\n<tr><td></td><td>\r\n           \r\n");
      // The filter selector is included with fixed options plus the source id, each name and value
      // URL-encoded. The path has no '?', so the separator is '?'. For projectId 42 the URL is
      // incFiltersSelector.jsp?IS_FILTER_READ_ONLY=true&LIST_WIDTH=500&LIST_HEIGHT=300&PROJECT_ID=42&DEFAULT_CHECKED_STATUS=1.
      // The false argument means the output is not flushed first.
      org.apache.jasper.runtime.JspRuntimeLibrary.include(request, response, "incFiltersSelector.jsp" + (("incFiltersSelector.jsp").indexOf('?')>0? '&': '?') + org.apache.jasper.runtime.JspRuntimeLibrary.URLEncode("IS_FILTER_READ_ONLY", request.getCharacterEncoding())+ "=" + org.apache.jasper.runtime.JspRuntimeLibrary.URLEncode("true", request.getCharacterEncoding())+ "&" + org.apache.jasper.runtime.JspRuntimeLibrary.URLEncode("LIST_WIDTH", request.getCharacterEncoding())+ "=" + org.apache.jasper.runtime.JspRuntimeLibrary.URLEncode("500", request.getCharacterEncoding())+ "&" + org.apache.jasper.runtime.JspRuntimeLibrary.URLEncode("LIST_HEIGHT", request.getCharacterEncoding())+ "=" + org.apache.jasper.runtime.JspRuntimeLibrary.URLEncode("300", request.getCharacterEncoding())+ "&" + org.apache.jasper.runtime.JspRuntimeLibrary.URLEncode("PROJECT_ID", request.getCharacterEncoding())+ "=" + org.apache.jasper.runtime.JspRuntimeLibrary.URLEncode(String.valueOf(projectId), request.getCharacterEncoding())+ "&" + org.apache.jasper.runtime.JspRuntimeLibrary.URLEncode("DEFAULT_CHECKED_STATUS", request.getCharacterEncoding())+ "=" + org.apache.jasper.runtime.JspRuntimeLibrary.URLEncode("1", request.getCharacterEncoding()), out, false);
      out.write("\r\n        \r\n</td></tr>\r\n           \r\n");
 // The point-in-time field dateOrScn is offered only when auditing is enabled and the source
 // project itself is audited. The help text gives the accepted timestamp format and recommends an
 // SCN when exact timing matters.
 if( Config.isAuditEnabled() && fromProject.isAudited()) { 
      out.write("\r\n           <tr>\r\n           \t<td colspan=\"2\" height=\"20\"></td>\r\n           </tr>\r\n           <tr>\r\n           <td colspan=\"2\">\r\n           \t<div class=\"inventoryTextArea\" width=\"100%\">\r\n           \t<table cellpadding=\"0\" cellspacing=\"0\" width=\"100%\">\r\n\t           \t<tr>\r\n\t           \t\t<td colspan=\"2\" style=\"{font-size:9pt; font-weight:bold}\">Optional - specify Timestamp or SCN to copy project from a point in time in the past</td>\r\n\t           \t</tr>\r\n\t           \t<tr height=\"20\"><td colspan=\"2\"></td></tr>\r\n\t           \t<tr class=\"inventoryTextArea\">\r\n\t           \t\t<td class=\"standardText\" width=\"20%\">Timestamp or SCN:</td>\r\n\t           \t\t<td><input type=\"text\" name=\"dateOrScn\" size=\"30\"></input></td>\r\n\t           </tr>\r\n\t           <tr>\r\n\t           \t\t<td></td>\r\n\t           \t\t<td>\r\n\t           \t\t<span style=\"{font-size:8pt; font-weight:bold}\">\r\n\t           \t\tTimestamp must be in the following format:  'yyyy.MM.dd-HH:mm:ss', for example, '2011.03.07-15:12:24'<br/>\r\n\t           \t\t<u>Note</u>: Copy Project by Timestamp or SCN uses Oracle Flashback Archive (FBA) technology.\r\n");
      out.write("\t           \t\t<br/>FBA queries using timestamps are only functionally accurate to within a 3 second interval around \r\n\t           \t\tthe specified time.<br/>\r\n\t           \t\tIf you need to specify an  exact point in time, use a System Change Number (SCN) instead.<br/>\r\n\t           \t\tBoth SCNs and Timestamps can be found by viewing the audit report for any given table.\r\n\t      \t\t\t</span>\r\n\t           \t\t</td>\r\n\t           </tr>\r\n\t        </table>\r\n           \t</div>\r\n           \t</td>\r\n           </tr>\r\n           ");
} 
      out.write("\r\n         </table>\r\n       </blockquote>\r\n     </blockquote>\r\n     <blockquote>\r\n       <a href=\"javascript:submit()\">\r\n         <img src=\"images/btn-submit.GIF\" border=\"0\"/>\r\n       </a>\r\n     </blockquote>\r\n   </form>\r\n   ");
      out.write('\r');
      out.write('\n');
    } catch (Throwable t) {
      // A SkipPageException only signals that processing stopped on purpose, so it is not
      // reported. For other errors, partial output is discarded from the buffer before
      // handlePageException passes control to generic_error.jsp.
      if (!(t instanceof SkipPageException)){
        out = _jspx_out;
        if (out != null && out.getBufferSize() != 0)
          out.clearBuffer();
        if (_jspx_page_context != null) _jspx_page_context.handlePageException(t);
      }
    } finally {
      // This runs on every path, including the early return after the login redirect, so the page
      // context is always given back to the factory.
      if (_jspxFactory != null) _jspxFactory.releasePageContext(_jspx_page_context);
    }
  }
}
