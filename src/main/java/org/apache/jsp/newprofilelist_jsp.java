/*
 * Serves the profile list page: it first requires an existing HTTP session, redirecting to
 * login.jsp if none exists, then writes a shared header and a table of generation profiles. Links
 * in the header menu and the per-row actions are shown or hidden using the current project and
 * user from CurrentProjectContextHolder, checked against read, write, execute and librarian
 * permissions. Messages stored in the session under "success-parsing" and "error-profile-list" are
 * shown once and then removed. The page context is taken from the default JspFactory at the start
 * and released in the finally block on every path, including the early login redirect.
 */
package org.apache.jsp;

import com.pritetec.configurator.dao.ProfileDao;
import com.pritetec.configurator.domain.Project;
import com.pritetec.configurator.domain.User;
import com.pritetec.configurator.utility.CurrentProjectContextHolder;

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

public final class newprofilelist_jsp extends org.apache.jasper.runtime.HttpJspBase
    implements org.apache.jasper.runtime.JspSourceDependent {

  /**
   * Paths of the included pages this servlet depends on; getDependants hands this list back to the
   * JSP runtime.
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
   * Replaces the five HTML-special characters with entities so values can go into element text or
   * quoted attributes. String.valueOf turns null into the text "null" rather than failing. For
   * example, a<b & "c" becomes a&lt;b &amp; &quot;c&quot;.
   */
  private static String escapeHtml(Object value) {
    String s = String.valueOf(value);
    StringBuilder sb = new StringBuilder(s.length());
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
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
      // The content type and UTF-8 charset are set before the writer is obtained from the page
      // context, so the output is encoded as UTF-8.
      response.setContentType("text/html;charset=UTF-8");
      // Passing false means no session is created here. This call comes before getPageContext,
      // which is asked for a session and may create a fresh one, so only this value shows whether
      // the user already had a session.
      HttpSession mySession = request.getSession(false);
      // The arguments give generic_error.jsp as the error page, request a session, and set an
      // 8192-character buffer with autoflush on.
      pageContext = _jspxFactory.getPageContext(this, request, response,
			"generic_error.jsp", true, 8192, true);
      _jspx_page_context = pageContext;
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;
	
        // The exception is thrown and caught in place only to get a Throwable to store under
        // "error-login" for the login page. It is set on the page-context session, which exists by
        // now, and the return skips all rendering while the finally block still runs.
        try {
            if (mySession==null) {
                String errorMessage = "Your session has expired. Please login again.";
                throw new Exception(errorMessage);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            session.setAttribute("error-login",ex);
            response.sendRedirect("login.jsp");
            return;
        }

      out.write("\r\n\r\n");
      out.write("\r\n\r\n\r\n\r\n\r\n\r\n\r\n\r\n\r\n<HTML>\r\n<HEAD>\r\n<META HTTP-EQUIV=\"Content-Type\" CONTENT=\"text/html; charset=UTF-8\">\r\n<META HTTP-EQUIV=\"Cache-Control\" content=\"no-cache\">\r\n<META HTTP-EQUIV=\"Pragma\" CONTENT=\"no-cache\">\r\n<META HTTP-EQUIV=\"Expires\" CONTENT=\"0\">\r\n<link href=\"css/uniload.css\" rel=\"stylesheet\" type=\"text/css\">\r\n</HEAD>\r\n\r\n\r\n");
 // A red banner with the shutdown message is shown only while a shutdown time is set.
 if (com.pritetec.configurator.servlets.Authenticate.getServerShutdownTime() != null) { 
      out.write("\r\n    <font color=\"red\"><b><pre>\r\n");
      out.print( com.pritetec.configurator.servlets.Authenticate.getServerShutdownMessage() );
      out.write("\r\n</pre></b></font>\r\n");
 } 
      out.write("\r\n\r\n<table cellpadding=\"0\" cellspacing=\"0\" border=\"0\" width=\"100%\" >\r\n  \t<tr>\r\n       <td>\r\n            <img border=\"0\" \r\n            src=\"ReloadImageServlet?source=application\" >\r\n        </td>\r\n        \r\n        \r\n");

// The menu cell is written unless the runtime class name equals "jsp_servlet.__login". This
// class's name is different, so here the menu is always written.
if(!(this.getClass().getName().equals("jsp_servlet.__login"))) {
        com.pritetec.configurator.domain.Project myProjectSession = com.pritetec.configurator.utility.CurrentProjectContextHolder.getProject();
        String currentProjectName=myProjectSession.getName();
        com.pritetec.configurator.domain.User currentUser = com.pritetec.configurator.utility.CurrentProjectContextHolder.getUser();
        int currentProjectId = myProjectSession.getId();
        boolean hasReadPermission = currentUser.hasReadPermission(currentProjectId);
	boolean hasWritePermission = currentUser.hasWritePermission(currentProjectId);
	boolean hasExecutePermission = currentUser.hasExecutePermission(currentProjectId);
	boolean isCurrentUserAdmin = currentUser.isAdmin();
	boolean isFoundationOnly = currentUser.isFoundationOnly();
	boolean hasLibrarianPermission = currentUser.hasLibrarianPermission(currentProjectId);
	Integer ownerId=myProjectSession.getOwnerId();
	boolean isCurrentUserOwner=false;
	// The user counts as owner only when the project has an owner id, that id equals the user's
	// id, and the project id is not -1.
	if ((ownerId!=null)&&(ownerId.intValue()==currentUser.getId())&&(currentProjectId!=-1)) {
		isCurrentUserOwner=true;
	}
        
         out.write("<td><div style=\"text-align: center;\">\r\n\t<a title=\"Main Menu\" href=\"mainmenu.jsp\">MM</a>\r\n");
 // Most menu links require both the named permission and a user who is not foundation-only. The
 // Main Menu, Job Controller and Users links are written unconditionally.
 if (hasWritePermission && (!isFoundationOnly)) { 
      out.write("\r\n<a title=\"Import Data\" href=\"importFromZipFile.jsp\">ID</a>\r\n");
 } 
 if (hasReadPermission && (!isFoundationOnly)) { 
      out.write("\r\n        <a title=\"Browse Repository by Oracle Navigator\" href=\"treeView.jsp\">BRbON</a>\r\n        <a title=\"Knowledge Base Quick Access\" href=\"favoritesTables.jsp\">KBQA</a>\r\n");
 } 
 // The Foundation link needs a real project name, so it is left out when the name is null or the
 // text "N/A".
 if (currentProjectName!=null && !currentProjectName.equals("N/A")) { 
      out.write("\r\n        <a title=\"Foundation\" href=\"FoundationStepManager?action=");
      out.print("ACTION_PRO_INIT");
      out.write("&currentStepId=1\" target=\"_blank\">F</a>\r\n");
 } 
 if (!isFoundationOnly) { 
      out.write("\r\n        <a title=\"Build Project\" href=\"importSCFromFile.jsp\" target=\"_blank\">BP</a>\r\n");
 } 
 if (!isFoundationOnly&&hasLibrarianPermission) {
      out.write("\r\n        <a title=\"Patch Current Project\" href=\"patchCurrentProject.jsp\" target=\"_blank\">PCP</a>\r\n");
} 
 if (hasLibrarianPermission && (!isFoundationOnly)) { 
      out.write("\r\n        <a title=\"Business Rules Administration\" href=\"applyBusinessRules.jsp\">BR</a>\r\n");
 } 
      out.write("\r\n\r\n");
 if (hasReadPermission && (!isFoundationOnly)) { 
      out.write("\r\n        <a title=\"Generation Profiles\" href=\"newprofilelist.jsp\">GP</a>\r\n");
 } 
 if (hasReadPermission && (!isFoundationOnly)) { 
      out.write("\r\n        <a title=\"Scenario Maintenance\" href=\"newscenariolist.jsp\">SM</a>\r\n");
 } 
      out.write("\r\n        <a title=\"Job Controller\" href=\"backgroundControllerPanel.jsp\">JC</a>\r\n");
 if (hasReadPermission && (!isFoundationOnly)) { 
      out.write("\r\n        <a title=\"Navigations Management\" href=\"scenario.jsp\">NM</a>\r\n");
 } 
 if (hasLibrarianPermission && (!isFoundationOnly)) { 
      out.write("\r\n        <a title=\"Maintain Inventory/Navigation\" href=\"treeView.jsp?isInvNavMaintenance=true\">MI/N</a>     \r\n");
 } 
 if (hasLibrarianPermission && (!isFoundationOnly)) { 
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
 // Knowledge Base Maintenance and Version Control need an enabled project, plus either librarian
 // permission or an administrator.
 if ((myProjectSession!=null)&&myProjectSession.isEnabled()&&(hasLibrarianPermission||isCurrentUserAdmin)) { 
      out.write("\r\n          <a title=\"Knowledge Base Maintenance\" href=\"massupdateKB.jsp\">KBM</a>\r\n          <a title=\"Version Control\" href=\"versionControl.jsp\">VC</a>\r\n");
 } 
      out.write("\r\n          <a title=\"Users\" href=\"userlist.jsp\">U</a>\r\n");
 // Groups, User Session Management and Logos Setup are shown to administrators only.
 if (isCurrentUserAdmin) { 
      out.write("\r\n          <a title=\"Groups\" href=\"groupList.jsp\">G</a>\r\n          <a title=\"User Session Management\" href=\"Authenticate?action=usersSession\">USM</a>\r\n          <a title=\"Logos Setup\" href=\"logoSetup.jsp\">LS</a>\r\n");
 } 
      out.write("\r\n    \r\n\r\n\r\n    </div></td>");

}

        
      out.write("\r\n        \r\n        <td>\r\n            <img border=\"0\" align=\"right\" \r\n            src=\"ReloadImageServlet?source=company\" >\r\n        </td>\r\n    </tr>\r\n  </table>\r\n  <table cellpadding=\"0\" cellspacing=\"0\" border=\"0\" width=\"100%\" >\r\n  \t<tr>\r\n        <td height=\"2\" class=\"greenyTableLine\">\r\n        </td>\r\n        <td height=\"2\" class=\"greenyTableLine\">\r\n        </td>\r\n    </tr>\r\n  </table>\r\n  \r\n  </HTML>");
      // The deleteProfile script asks for confirmation, then points the empty form1 at
      // ScenarioServlet with the profile id and submits it as a POST.
      out.write("\r\n\r\n\r\n\r\n\r\n\r\n\r\n<html>\r\n  <head>\r\n    <META HTTP-EQUIV=\"Content-Type\" CONTENT=\"text/html; charset=UTF-8\">\r\n    <title>\r\n     Profile list\r\n    </title>\r\n<link href=\"css/inv-nav.css\" rel=\"stylesheet\" type=\"text/css\" />\r\n<script language=\"JavaScript\">\r\n\r\nfunction deleteProfile(profileId) {\r\n    if( confirm('Do you really want to delete this profile?') ) {\r\n        document.form1.action=\"ScenarioServlet?action=deleteProfile&profileId=\"+profileId;\r\n        document.form1.submit();\r\n    }\r\n}\r\n\r\n</script>\r\n  </head>\r\n<body>\r\n ");

 // The page body repeats the session, project, user and permission lookups, because the header's
 // variables exist only inside its if block.
 HttpSession mysession = request.getSession(false);
 Project myProjectSession = CurrentProjectContextHolder.getProject();
 User currentUser = CurrentProjectContextHolder.getUser();
 String sessionId = com.pritetec.configurator.SessionFilter.getWindowToken(mysession);
 // The window token is built into a query prefix that already ends in '&', so callers append
 // parameters directly. With token abc and profile 5, the export link becomes
 // GenerateServlet?sessionId=abc&action=exportToXML&objId=5.
 String url="?sessionId="+sessionId+"&";
 
	// Unlike the header, the project id is held here as an Integer, and that boxed value is passed
	// to each permission check.
	Integer currentProjectId = myProjectSession.getId();
	boolean hasReadPermission = currentUser.hasReadPermission(currentProjectId);
	boolean hasWritePermission = currentUser.hasWritePermission(currentProjectId);
	boolean hasExecutePermission = currentUser.hasExecutePermission(currentProjectId);
	boolean hasLibrarianPermission = currentUser.hasLibrarianPermission(currentProjectId);

 
 

      out.write("\r\n<br>\r\n<a href=\"mainmenu.jsp\">Go back to the Main menu</a>\r\n<br/>\r\n<br/>\r\n<div class=\"c008833Bold10\">\r\n");
// The success message is printed escaped and then removed from the session, so it appears only on
// the first page load after it was set.
String successMessage = com.pritetec.configurator.utility.SCUtil.getStringProperty(mysession,"success-parsing",false);
 if (successMessage!=null) {
	out.write('\r');
	out.write('\n');
	out.print(escapeHtml(successMessage));
	out.write("\r\n<hr/>\r\n");
	session.removeAttribute("success-parsing");
}
 

      out.write("\r\n</div>\r\n   ");

   // Any stored error is removed from the session before it is printed, so a reload no longer
   // shows it. Its message is HTML-escaped inside a read-only textarea.
   Throwable exception = com.pritetec.configurator.utility.SCUtil.getThrowableObjectFromHttpSession(session, "error-profile-list");
   if (exception!=null) {
      mysession.removeAttribute("error-profile-list");

   
      out.write("\r\n   <font color=\"red\"><b>Unable to complete the action because of the following error: </b></font>\r\n   <br/>\r\n   <textarea readonly=\"readonly\" COLS=\"60\" ROWS=\"5\">");
      out.print(escapeHtml(exception.getMessage()));
      out.write("</textarea>\r\n   ");

   }

   
      // form1 has no fields or action of its own; it exists only as the submit target of
      // deleteProfile.
      out.write("\r\n\r\n<form action=\"\" name=\"form1\" method=\"POST\">\r\n</form>\r\n\r\n        <table width=\"100%\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\r\n          <tr>\r\n            <td width=\"116%\" class=\"blueTitle13\">Profile list:</td>\r\n          </tr>\r\n          <tr>\r\n            <td height=\"1\" class=\"greenyTableLine\"></td>\r\n          </tr>\r\n        </table>\r\n\r\n        <br>\r\n    ");
 // Add New (with profileId=-1) and Import buttons appear only with write permission.
 if(hasWritePermission) {
      out.write("\r\n        <a href=\"newprofile.jsp?profileId=-1\"><img src=\"images/btn-addnew.gif\"\r\n           width=\"82\" height=\"22\" border=\"0\"></a>\r\n\r\n        <a href=\"importProfileFromXML.jsp\"><img src=\"images/btn-import.gif\" border=\"0\"></a>\r\n    ");
 } 
      out.write("\r\n            <br>\r\n\r\n        <table style=\"border-collapse:collapse\" cellpadding=\"1\" cellspacing=\"1\" border=\"0\"\r\n        summary=\"\">\r\n          <tr>\r\n            <td width=\"2%\" class=\"tableHeader1\" >&nbsp;</td>\r\n            <td width=\"30%\" class=\"tableHeader1\" >Profile Name</td>\r\n            <td  class=\"tableHeader1\" >Actions</td>\r\n            <td  class=\"tableHeader1\" >Created by</td>\r\n            <td  class=\"tableHeader1\" >Last update date</td>\r\n            <td  class=\"tableHeader1\" >Last updated by</td>\r\n          </tr>\r\n");

	// Each profile is a Properties row from the ProfileDao bean. The loop reads the name, id,
	// update date, and creator and updater name fields by key, and an empty list yields a table
	// with only the header row.
	List<Properties> profileList = com.pritetec.configurator.utility.SpringUtil.getBean(ProfileDao.class).getProfileList();
        
	for (int i=0;i<profileList.size();i++) {
		Properties p = profileList.get(i);
		
		String profileName = p.getProperty("profileName");
		// The raw profileId value is converted to an Integer through SCUtil, with "profileId"
		// passed as the field label.
		Integer profileId = com.pritetec.configurator.utility.SCUtil.getIntegerFromRawObject(p.get("profileId"),"profileId");
		String profileUpdatedOn = p.getProperty("profileUpdatedOn");
		String updatedByFirstName = p.getProperty("updatedByFirstName");
		String updatedByLastName = p.getProperty("updatedByLastName");
		String cByFirstName = p.getProperty("cByFirstName");
		String cByLastName = p.getProperty("cByLastName"); 
		

      out.write("\r\n         <tr>\r\n            <td class=\"cellEven\" style=\"border:1px solid #cccc99\">\r\n              ");
      // Row numbers are 1-based, so the first profile is shown as 1.
      out.print(i +1);
      out.write("&nbsp;\r\n            </td>\r\n            <td class=\"cellEven\" style=\"border:1px solid #cccc99\">\r\n              <a href=\"newprofile.jsp?profileId=");
      out.print(profileId);
      out.write("\">\r\n                  ");
      out.print(escapeHtml(profileName));
      out.write("\r\n              </a>\r\n            </td>\r\n            <td class=\"cellEven\" style=\"border:1px solid #cccc99\">\r\n              ");
 // Validate, Generate and Export need execute permission. History is always shown, and Delete
 // needs librarian permission.
 if(hasExecutePermission) {
      out.write("\r\n                <a href='validationMenu.jsp?profileId=");
      out.print(profileId);
      out.write("'>\r\n                           Validate</a>&nbsp;\r\n                <a href='scr_generateprofile.jsp?profileId=");
      out.print(profileId);
      out.write("&profileName=");
      // The name is URL-encoded for the query string and then HTML-escaped for the single-quoted
      // attribute. For example, "My Profile" becomes My+Profile, and a null name is encoded as the
      // text "null".
      out.print(escapeHtml(java.net.URLEncoder.encode(String.valueOf(profileName), "UTF-8")));
      out.write("'>\r\n                           Generate</a>&nbsp;\r\n                <a href='GenerateServlet");
      out.print(url);
      out.write("action=exportToXML&objId=");
      out.print(profileId);
      out.write("'>\r\n                           Export</a>&nbsp;\r\n              ");
 } 
      // History reuses the session-token prefix, giving
      // scn-generationhistory.jsp?sessionId=...&profileId=N.
      out.write("\r\n              <a href='scn-generationhistory.jsp");
      out.print(url);
      out.write("profileId=");
      out.print(profileId);
      out.write("'>\r\n                        History</a>&nbsp;&nbsp;\r\n\r\n              ");
 if(hasLibrarianPermission) {
      out.write("\r\n                <a href=\"javascript:deleteProfile('");
      out.print(profileId);
      out.write("')\">\r\n                  Delete\r\n                </a>\r\n              ");
 } 
      out.write("\r\n            </td>\r\n            <td class=\"cellEven\" style=\"border:1px solid #cccc99\">\r\n                  &nbsp;");
      // All name and date fields are escaped. A missing property prints as the text "null",
      // because escapeHtml applies String.valueOf.
      out.print(escapeHtml(cByFirstName));
      out.write("&nbsp;\r\n                  ");
      out.print(escapeHtml(cByLastName));
      out.write("\r\n            </td>\r\n            <td class=\"cellEven\" style=\"border:1px solid #cccc99\">\r\n                  &nbsp;");
      out.print(escapeHtml(profileUpdatedOn));
      out.write("\r\n            </td>\r\n            <td class=\"cellEven\" style=\"border:1px solid #cccc99\">\r\n                  &nbsp;");
      out.print(escapeHtml(updatedByFirstName));
      out.write("&nbsp;\r\n                  ");
      out.print(escapeHtml(updatedByLastName));
      out.write("\r\n            </td>\r\n          </tr>\r\n");

        }
        
      out.write("\r\n        </table>\r\n        <br>\r\n\r\n</BODY>\r\n</HTML>");
    } catch (Throwable t) {
      // SkipPageException ends the page quietly. Any other throwable clears the buffered output,
      // if a buffer is in use, and goes to handlePageException, which forwards to the error page
      // named above.
      if (!(t instanceof SkipPageException)){
        out = _jspx_out;
        if (out != null && out.getBufferSize() != 0)
          out.clearBuffer();
        if (_jspx_page_context != null) _jspx_page_context.handlePageException(t);
      }
    } finally {
      // Releasing the page context here covers normal completion, the login redirect and any
      // error, so the context is always returned to the factory.
      if (_jspxFactory != null) _jspxFactory.releasePageContext(_jspx_page_context);
    }
  }
}
