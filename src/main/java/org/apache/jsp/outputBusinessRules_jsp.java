/*
 * Renders the business rules status page: a header with a shutdown banner, logo images and a
 * permission-filtered navigation menu, then an included job template. The header reads the current
 * project and user from CurrentProjectContextHolder, derives read, write, librarian, admin and
 * foundation-only flags, and emits one link per allowed feature. The body writes its own html and
 * head, then includes outputBusinessRulesJobTemplate.jsp with back-link parameters pointing to
 * applyBusinessRules.jsp. _jspService runs every request through one page context, which is
 * released at the end.
 */
package org.apache.jsp;

import com.pritetec.configurator.domain.Project;
import com.pritetec.configurator.domain.User;
import com.pritetec.configurator.servlets.Authenticate;
import com.pritetec.configurator.utility.CurrentProjectContextHolder;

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

public final class outputBusinessRules_jsp extends org.apache.jasper.runtime.HttpJspBase
    implements org.apache.jasper.runtime.JspSourceDependent {

  /**
   * Lists the resource this page depends on, which is the shared header page, returned through
   * getDependants.
   */
  private static java.util.List _jspx_dependants;

  static {
    _jspx_dependants = new java.util.ArrayList(1);
    _jspx_dependants.add("/uniloadheader.jsp");
  }

  public Object getDependants() {
    return _jspx_dependants;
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
      // Passes generic_error.jsp as the error page, requests a session, and sets an 8192-character
      // output buffer that flushes automatically when full.
      pageContext = _jspxFactory.getPageContext(this, request, response,
      			"generic_error.jsp", true, 8192, true);
      _jspx_page_context = pageContext;
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;

      out.write("\r\n\r\n\r\n\r\n\r\n\r\n\r\n\r\n\r\n<HTML>\r\n<HEAD>\r\n<META HTTP-EQUIV=\"Content-Type\" CONTENT=\"text/html; charset=UTF-8\">\r\n<META HTTP-EQUIV=\"Cache-Control\" content=\"no-cache\">\r\n<META HTTP-EQUIV=\"Pragma\" CONTENT=\"no-cache\">\r\n<META HTTP-EQUIV=\"Expires\" CONTENT=\"0\">\r\n<link href=\"css/uniload.css\" rel=\"stylesheet\" type=\"text/css\">\r\n</HEAD>\r\n");
      out.write("\r\n\r\n");
 // The red banner appears only while a shutdown time is set, and it shows the server's shutdown
 // message inside a pre block.
 if (Authenticate.getServerShutdownTime()!=null){ 
      out.write("\r\n    <font color=\"red\"><b><pre>\r\n");
      out.print(Authenticate.getServerShutdownMessage());
      out.write("\r\n</pre></b></font>\r\n");
     } 
      out.write("\r\n\r\n<table cellpadding=\"0\" cellspacing=\"0\" border=\"0\" width=\"100%\" >\r\n  \t<tr>\r\n       <td>\r\n            <img border=\"0\" \r\n            src=\"ReloadImageServlet?source=application\" >\r\n        </td>\r\n        \r\n        \r\n");

// The menu is written unless the running class is named jsp_servlet.__login. Here the name is
// org.apache.jsp.outputBusinessRules_jsp, so the test passes and the menu is built.
if (!page.getClass().getName().equals("jsp_servlet.__login")){
   	 	
    User		currentUser				=	null;
	boolean		readPermission			= 	false;
	boolean		writePermission			= 	false;
	// Starts as "N/A" and is replaced by the project's name, so the Foundation link check below
	// only fails when the name is null or literally "N/A".
	String      projectName				=   "N/A";
	Project		myProjectSession		=	null;
	int			projectId				=	-1;
	boolean 	hasAdminPriv			=	false;
	boolean		fndOnly					=	false;
	boolean		isCurrentUserOwner		=	false;
	boolean		isLibrarian				=	false;
 	
	// The project and user are taken from the current context holder, and each permission flag
	// below is scoped to that project's id.
	myProjectSession= CurrentProjectContextHolder.getProject();
    projectName = myProjectSession.getName();
		
	currentUser= CurrentProjectContextHolder.getUser();
	projectId = myProjectSession.getId();
	readPermission = currentUser.hasReadPermission(projectId);
	writePermission = currentUser.hasWritePermission(projectId);
	currentUser.hasExecutePermission(projectId);
	hasAdminPriv = currentUser.isAdmin();
	fndOnly		= currentUser.isFoundationOnly();
	isLibrarian = currentUser.hasLibrarianPermission(projectId);
	
	Integer ownerId =  myProjectSession.getOwnerId();
	// Marks ownership only when the project has an owner id that matches the user's id and the
	// project id is not the -1 default.
	if(ownerId!=null &&ownerId==currentUser.getId() && projectId!=-1){
		isCurrentUserOwner=true;
	}	
		
	 

      out.write("<td><div style=\"text-align: center;\">\r\n\t<a title=\"Main Menu\" href=\"mainmenu.jsp\">MM</a>\r\n");
 // A foundation-only user loses every link guarded by !fndOnly. For example, a writer with fndOnly
 // set sees no Import Data link.
 if (writePermission && !fndOnly){ 
      out.write("\r\n<a title=\"Import Data\" href=\"importFromZipFile.jsp\">ID</a>\r\n");
 } 
 if (readPermission && !fndOnly){ 
      out.write("\r\n        <a title=\"Browse Repository by Oracle Navigator\" href=\"treeView.jsp\">BRbON</a>\r\n        <a title=\"Knowledge Base Quick Access\" href=\"favoritesTables.jsp\">KBQA</a>\r\n");
 } 
 // Opens FoundationStepManager in a new window, starting at step 1 with action ACTION_PRO_INIT. It
 // is offered whenever a named project is current, even to foundation-only users.
 if (projectName != null && !projectName.equals("N/A")){ 
      out.write("\r\n        <a title=\"Foundation\" href=\"FoundationStepManager?action=");
      out.print("ACTION_PRO_INIT");
      out.write("&currentStepId=1\" target=\"_blank\">F</a>\r\n");
 } 
 if (!fndOnly){ 
      out.write("\r\n        <a title=\"Build Project\" href=\"importSCFromFile.jsp\" target=\"_blank\">BP</a>\r\n");
 }  

if (!fndOnly && isLibrarian){ 
      out.write("\r\n        <a title=\"Patch Current Project\" href=\"patchCurrentProject.jsp\" target=\"_blank\">PCP</a>\r\n");
 } 
 if (isLibrarian&&!fndOnly){ 
      out.write("\r\n        <a title=\"Business Rules Administration\" href=\"applyBusinessRules.jsp\">BR</a>\r\n");
 } 
      out.write("\r\n\r\n");
 if (readPermission && !fndOnly){ 
      out.write("\r\n        <a title=\"Generation Profiles\" href=\"newprofilelist.jsp\">GP</a>\r\n");
 } 
 if (readPermission && !fndOnly){ 
      out.write("\r\n        <a title=\"Scenario Maintenance\" href=\"newscenariolist.jsp\">SM</a>\r\n");
 } 
      // Job Controller has no permission check, so every user who reaches the menu sees it.
      out.write("\r\n        <a title=\"Job Controller\" href=\"backgroundControllerPanel.jsp\">JC</a>\r\n");
 if (readPermission && !fndOnly){ 
      out.write("\r\n        <a title=\"Navigations Management\" href=\"scenario.jsp\">NM</a>\r\n");
 } 
 if (isLibrarian&&!fndOnly){ 
      out.write("\r\n        <a title=\"Maintain Inventory/Navigation\" href=\"treeView.jsp?isInvNavMaintenance=true\">MI/N</a>     \r\n");
 } 

if (isLibrarian&&!fndOnly){ 
      // Each link passes a page title fragment and an upload command, IMPORT_INVENTORY or
      // IMPORT_NAVIGATION, so one importOrReplace.jsp page serves both imports.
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
 if (!fndOnly ){ 
      out.write("\r\n          <a title=\"Projects\" href=\"projectList.jsp\">P</a>\r\n");
 } 
 // Knowledge Base Maintenance and Version Control need an enabled project, and also either
 // librarian permission or admin privilege. Unlike most links, they ignore fndOnly.
 if (myProjectSession!=null && myProjectSession.isEnabled()) {	
      		if (isLibrarian||hasAdminPriv){ 
    	 	
      out.write("\r\n          <a title=\"Knowledge Base Maintenance\" href=\"massupdateKB.jsp\">KBM</a>\r\n          <a title=\"Version Control\" href=\"versionControl.jsp\">VC</a>\r\n");
 		}	
 } 
      // The Users link is shown to everyone. The Groups, session management and logo links that
      // follow are shown only to admins.
      out.write("\r\n          <a title=\"Users\" href=\"userlist.jsp\">U</a>\r\n");
 if (hasAdminPriv) {		
      out.write("\r\n          <a title=\"Groups\" href=\"groupList.jsp\">G</a>\r\n          <a title=\"User Session Management\" href=\"Authenticate?action=usersSession\">USM</a>\r\n          <a title=\"Logos Setup\" href=\"logoSetup.jsp\">LS</a>\r\n");
 } 
      out.write("\r\n    \r\n\r\n\r\n    </div></td>");
 } 
      out.write("\r\n        \r\n        <td>\r\n            <img border=\"0\" align=\"right\" \r\n            src=\"ReloadImageServlet?source=company\" >\r\n        </td>\r\n    </tr>\r\n  </table>\r\n  <table cellpadding=\"0\" cellspacing=\"0\" border=\"0\" width=\"100%\" >\r\n  \t<tr>\r\n        <td height=\"2\" class=\"greenyTableLine\">\r\n        </td>\r\n        <td height=\"2\" class=\"greenyTableLine\">\r\n        </td>\r\n    </tr>\r\n  </table>\r\n  \r\n  </HTML>");
      out.write("\r\n<html>\r\n<head>\r\n    <META HTTP-EQUIV=\"Content-Type\" CONTENT=\"text/html; charset=UTF-8\">\r\n    <title>Business Rules Status</title>\r\n</head>\r\n\r\n<body>\r\n  ");
      // Builds the include URL from the name. Because the name has no '?', indexOf returns -1 and
      // '?' is used as the separator, giving
      // outputBusinessRulesJobTemplate.jsp?navigationTargetUrl=applyBusinessRules.jsp&navigationTargetUrlText=
      // followed by the encoded link text. The last argument, false, includes without flushing
      // first.
      org.apache.jasper.runtime.JspRuntimeLibrary.include(request, response, "outputBusinessRulesJobTemplate.jsp" + (("outputBusinessRulesJobTemplate.jsp").indexOf('?')>0? '&': '?') + org.apache.jasper.runtime.JspRuntimeLibrary.URLEncode("navigationTargetUrl", request.getCharacterEncoding())+ "=" + org.apache.jasper.runtime.JspRuntimeLibrary.URLEncode("applyBusinessRules.jsp", request.getCharacterEncoding())+ "&" + org.apache.jasper.runtime.JspRuntimeLibrary.URLEncode("navigationTargetUrlText", request.getCharacterEncoding())+ "=" + org.apache.jasper.runtime.JspRuntimeLibrary.URLEncode("Back to Business Rules Automation menu", request.getCharacterEncoding()), out, false);
      out.write("\r\n</body>\r\n</html>");
    } catch (Throwable t) {
      // A SkipPageException ends the page silently. Any other throwable discards the buffered
      // output and is passed to the page context, which forwards it to generic_error.jsp.
      if (!(t instanceof SkipPageException)){
        out = _jspx_out;
        if (out != null && out.getBufferSize() != 0)
          out.clearBuffer();
        if (_jspx_page_context != null) _jspx_page_context.handlePageException(t);
      }
    } finally {
      // Releases the page context whether the page succeeded or failed, so the factory can reclaim
      // it.
      if (_jspxFactory != null) _jspxFactory.releasePageContext(_jspx_page_context);
    }
  }
}
