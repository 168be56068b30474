/*
 * Renders the SVN ZIP upload page after checking that the request arrived with a session; without
 * one it stores an error in a new session and redirects to login.jsp. It then writes a header with
 * an optional shutdown notice and a link menu filtered by the current user's permissions on the
 * current project, followed by a multipart form that posts a path, a ZIP file, an upload type and
 * a commit message to "svn". Messages left in the session under "errorMessage" or "infoMessage"
 * are shown below the form. Any other failure is passed to the page context's error handling, and
 * the page context is released in every case.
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

public final class uploadSvnZip_jsp extends org.apache.jasper.runtime.HttpJspBase
    implements org.apache.jasper.runtime.JspSourceDependent {

  /**
   * Paths of the two included pages, shared by all instances and handed to the container through
   * getDependants.
   */
  private static java.util.List _jspx_dependants;

  static {
    _jspx_dependants = new java.util.ArrayList(2);
    _jspx_dependants.add("/checkuser.jsp");
    _jspx_dependants.add("/uniloadheader.jsp");
  }

  /**
   * Returns the static list itself, so callers see the same object the static block filled.
   */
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
      // Read with false before getPageContext because getPageContext is asked for a session and
      // will create one, so only this earlier call can tell that the request came without a
      // session.
      HttpSession mySession = request.getSession(false);
      // Uncaught errors go to generic_error.jsp; the page needs a session and uses an 8192-byte
      // buffer with autoflush on.
      pageContext = _jspxFactory.getPageContext(this, request, response,
      			"generic_error.jsp", true, 8192, true);
      _jspx_page_context = pageContext;
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;

		    // The exception is thrown and caught right here so one catch handles the missing
		    // session: the new session from the page context holds it under "error-login", and the
		    // return stops any page output after the redirect.
		    try{
				if (mySession==null)
				{
					String errorMessage="Your session has expired. Please login again.";
																			
					throw new Exception(errorMessage);
				}
		    }	
		    catch (Exception ex){
		    	ex.printStackTrace();
		    	session.setAttribute("error-login", ex);
		    	response.sendRedirect("login.jsp");
		    	return;
		    }
          out.write("\r\n\r\n");
      out.write("\r\n\r\n\r\n\r\n\r\n\r\n\r\n\r\n\r\n<HTML>\r\n<HEAD>\r\n<META HTTP-EQUIV=\"Content-Type\" CONTENT=\"text/html; charset=UTF-8\">\r\n<META HTTP-EQUIV=\"Cache-Control\" content=\"no-cache\">\r\n<META HTTP-EQUIV=\"Pragma\" CONTENT=\"no-cache\">\r\n<META HTTP-EQUIV=\"Expires\" CONTENT=\"0\">\r\n<link href=\"css/uniload.css\" rel=\"stylesheet\" type=\"text/css\">\r\n</HEAD>\r\n\r\n\r\n");
      // The red shutdown banner appears only while a shutdown time is set.
      if (Authenticate.getServerShutdownTime()!=null){
        out.write("\r\n    <font color=\"red\"><b><pre>\r\n");
        out.print( Authenticate.getServerShutdownMessage() );
        out.write("\r\n</pre></b></font>\r\n");
      }
      out.write("\r\n\r\n<table cellpadding=\"0\" cellspacing=\"0\" border=\"0\" width=\"100%\" >\r\n  \t<tr>\r\n       <td>\r\n            <img border=\"0\" \r\n            src=\"ReloadImageServlet?source=application\" >\r\n        </td>\r\n        \r\n        \r\n");

	// These flags start false and stay false when the menu block below is skipped, so no
	// permission-gated link is written then.
	Project myProjectSession=null;
    boolean isAdmin=false;
    boolean hasReadPermission=false;
    boolean hasWritePermission=false;
    boolean hasLibrarianPermission=false;
    boolean hasExecutePermission=false;
    boolean isFoundationOnly=false;
    // the menu is not rendered on the login page
    if ( !this.getClass().getName().equals("jsp_servlet.__login"))
    {
	    // Permissions are looked up per project id, so the same user can see different links when
	    // the holder returns another project.
	    myProjectSession = CurrentProjectContextHolder.getProject();
	    String projectName = myProjectSession.getName();	        
	    User currentUser=CurrentProjectContextHolder.getUser();
	    int currentProjectId = myProjectSession.getId();
        hasReadPermission = currentUser.hasReadPermission(currentProjectId);							
	    hasWritePermission = currentUser.hasWritePermission(currentProjectId);                            
	    hasExecutePermission = currentUser.hasExecutePermission(currentProjectId);
	    isAdmin = currentUser.isAdmin();
	    isFoundationOnly = currentUser.isFoundationOnly();
	    hasLibrarianPermission=currentUser.hasLibrarianPermission(currentProjectId);
	    Integer projectOwnerId = myProjectSession.getOwnerId();
	    boolean isCurrentUserOwner=false;
	    // Ownership needs a non-null owner id equal to the user's id and a real project id; for
	    // example owner 7, user 7 and project 5 give true, while project -1 gives false.
	    if (projectOwnerId!=null && 
	        projectOwnerId.intValue()==currentUser.getId() && 
	        currentProjectId!=-1){
	        isCurrentUserOwner=true;		    
	    }


      out.write("<td><div style=\"text-align: center;\">\r\n\t<a title=\"Main Menu\" href=\"mainmenu.jsp\">MM</a>\r\n");
 // Each link has its own condition, and every condition except the Job Controller and Users links
 // depends on the flags; isFoundationOnly hides most of them.
 if (hasWritePermission && !isFoundationOnly) { 
      out.write("\r\n<a title=\"Import Data\" href=\"importFromZipFile.jsp\">ID</a>\r\n");
 } 
 if (hasReadPermission && !isFoundationOnly) { 
      out.write("\r\n        <a title=\"Browse Repository by Oracle Navigator\" href=\"treeView.jsp\">BRbON</a>\r\n        <a title=\"Knowledge Base Quick Access\" href=\"favoritesTables.jsp\">KBQA</a>\r\n");
 } 
 // The Foundation link opens in a new window at step 1 of ACTION_PRO_INIT and is left out when the
 // project has no name or is named "N/A".
 if (projectName!=null && !projectName.equals("N/A" )) { 
      out.write("\r\n        <a title=\"Foundation\" href=\"FoundationStepManager?action=");
      out.print( "ACTION_PRO_INIT");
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
      // Written pieces join into
      // importOrReplace.jsp?pageTitleFragment=Import/Replace%20Inventory&extractServletUploadCommand=IMPORT_INVENTORY;
      // the navigation link below has the same shape with IMPORT_NAVIGATION.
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
 // Knowledge base maintenance and version control need an enabled project and either librarian
 // permission or admin rights.
 if (myProjectSession!=null && myProjectSession.isEnabled() &&(hasLibrarianPermission || isAdmin)){ 
      out.write("\r\n          <a title=\"Knowledge Base Maintenance\" href=\"massupdateKB.jsp\">KBM</a>\r\n          <a title=\"Version Control\" href=\"versionControl.jsp\">VC</a>\r\n");
 } 
      out.write("\r\n          <a title=\"Users\" href=\"userlist.jsp\">U</a>\r\n");
 // Group, session and logo administration links are written for admins only, whatever their
 // project permissions.
 if (isAdmin) { 
      out.write("\r\n          <a title=\"Groups\" href=\"groupList.jsp\">G</a>\r\n          <a title=\"User Session Management\" href=\"Authenticate?action=usersSession\">USM</a>\r\n          <a title=\"Logos Setup\" href=\"logoSetup.jsp\">LS</a>\r\n");
 } 
      out.write("\r\n    \r\n\r\n\r\n    </div></td>");
}
      // The logo cell and separator line close the header table and are written whether or not the
      // menu block ran.
      out.write("\r\n        \r\n        <td>\r\n            <img border=\"0\" align=\"right\" \r\n            src=\"ReloadImageServlet?source=company\" >\r\n        </td>\r\n    </tr>\r\n  </table>\r\n  <table cellpadding=\"0\" cellspacing=\"0\" border=\"0\" width=\"100%\" >\r\n  \t<tr>\r\n        <td height=\"2\" class=\"greenyTableLine\">\r\n        </td>\r\n        <td height=\"2\" class=\"greenyTableLine\">\r\n        </td>\r\n    </tr>\r\n  </table>\r\n  \r\n  </HTML>");
      out.write('\r');
      out.write('\n');
// Exceptions thrown while writing the form or messages are printed and swallowed here, so the
// closing body and html tags below are still written.
try {
    request.getSession(false);
      // The form posts multipart data to "svn" with the fields svnPath, myFile, buildZip and
      // commitMessage.
      out.write("\r\n<html>\r\n<head>\r\n<meta http-equiv=\"Cache-Control\" content=\"no-cache\" />\r\n<meta http-equiv=\"Pragma\" content=\"no-cache\" />\r\n<meta http-equiv=\"Expires\" content=\"0\" />\r\n<link rel=\"stylesheet\" type=\"text/css\" href=\"css/inv-nav.css\"/>\r\n<script type=\"text/javascript\" src=\"javascript/prototype.js\"></script>\r\n<script type=\"text/javascript\" src=\"javascript/displayUtil.js\"></script>\r\n<script type=\"text/javascript\" src=\"javascript/projectExplorer.js\"></script>\r\n<title>Upload SVN Project Control Data File</title>\r\n</head>\r\n<body>\r\n<br/>\r\n<a href=\"mainmenu.jsp\">Go back to the Main menu</a>\r\n<br/>\r\n<br/>\r\n<div class=\"blueTitle13\">Select a Project/Patch ZIP file to upload:</div>\r\n<form id=\"frmControlDataUpload\" method=\"post\" action=\"svn\" enctype=\"multipart/form-data\">\r\n<table id=\"tblUploadControlDataZipFile\" width=\"1000px\" border=\"0\" cellspacing=\"3\" cellpadding=\"0\">\r\n<tr>\r\n    <td colspan=\"2\" height=\"1\" colspan=\"4\" class=\"greenyTableLine\"></td>\r\n</tr>\r\n<tr>\r\n    <td colspan=\"2\"><br/></td>\r\n</tr>\r\n<tr>\r\n    <td width=\"150px\" class=\"c336699Bold10\">\r\n");
      // buildZip sends "true" for a build ZIP, checked by default, or "false" for a patch ZIP; the
      // submit button disables itself on click.
      out.write("        SVN Path: \r\n    </td>\r\n    <td>\r\n        <input id=\"svnPath\" name=\"svnPath\" type=\"text\" class=\"inventoryTextbox600\">\r\n    </td>\r\n</tr>\r\n<tr>\r\n    <td class=\"c336699Bold10\">\r\n        File To Upload: \r\n    </td>\r\n    <td>\r\n        <input type=\"file\" id=\"myFile\" name=\"myFile\" size=\"83\"></input>\r\n    </td>\r\n</tr>\r\n<tr>\r\n    <td class=\"c336699Bold10\">\r\n        Upload Type: \r\n    </td>\r\n    <td>\r\n        <input type=\"radio\" name=\"buildZip\" value=\"true\" size=\"83\" checked/><span class=\"c336699Bold10\">Build Zip File</span>\r\n        <input type=\"radio\" name=\"buildZip\" value=\"false\" size=\"83\"/><span class=\"c336699Bold10\">Patch Zip File</span>\r\n    </td>\r\n</tr>\r\n<tr>\r\n    <td class=\"c336699Bold10\">\r\n        Commit message: \r\n    </td>\r\n    <td>\r\n        <textarea id=\"commitMessage\" name=\"commitMessage\" class=\"inventoryTextArea\" rows=\"5\" cols=\"110\"></textarea>\r\n    </td>\r\n</tr>\r\n<tr>\r\n    <td></td>\r\n    <td>\r\n        <input id=\"uploadButton\" type=\"submit\" value=\"Upload\" onmouseover=\"this.style.cursor='pointer'\" onclick=\"this.disabled = true;\"/>\r\n");
      out.write("    </td>\r\n</tr>\r\n</table>\r\n</form>\r\n");
	// At most one message is shown, and errorMessage wins over infoMessage; neither is removed
	// here, so the same text reappears on each later render until other code clears it.
	if (session.getAttribute("errorMessage")!=null) {
	
      out.write("\r\n<div class=\"error\">");
      // The attribute value is printed as it is, with no HTML escaping in this code.
      out.print( session.getAttribute("errorMessage"));
      out.write("</div>\r\n");
} else if (session.getAttribute("infoMessage")!=null){ 
      out.write("\r\n<div class=\"c336699Bold10\">");
      out.print( session.getAttribute("infoMessage"));
      out.write("</div>\r\n");
 } 
}catch (Exception ex){
ex.printStackTrace();
}
      out.write("\r\n</body>\r\n</html>");
    } catch (Throwable t) {
      // SkipPageException ends the page without error handling; for any other throwable, buffered
      // output not yet sent is discarded before the page context handles it.
      if (!(t instanceof SkipPageException)){
        out = _jspx_out;
        if (out != null && out.getBufferSize() != 0)
          out.clearBuffer();
        if (_jspx_page_context != null) _jspx_page_context.handlePageException(t);
      }
    } finally {
      // Runs on success, on the redirect return and on failure, giving the page context back to
      // the factory whenever one was obtained.
      if (_jspxFactory != null) _jspxFactory.releasePageContext(_jspx_page_context);
    }
  }
}
