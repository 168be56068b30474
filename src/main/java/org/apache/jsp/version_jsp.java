/*
 * Renders an HTML page showing the application version, the current project's knowledge-base and
 * target release versions, the license details, the project's applied-patch history, and admin
 * controls for server shutdown. _jspService first checks that an HTTP session already existed and
 * redirects to login.jsp if not. It then writes a header with a navigation bar whose links depend
 * on the current user's permissions for the current project, taken from
 * CurrentProjectContextHolder, followed by the version body. The license comes from the session
 * attribute LICENSE_VALUES, and patch rows come from MiscDao and UserDao fetched through
 * SpringUtil. Throwables other than SkipPageException go to the page context's error handling, and
 * the page context is released in the finally block.
 */
package org.apache.jsp;

import com.zenrilin.configurator.license0001.LicenseDocument;
import com.pritetec.configurator.dao.MiscDao;
import com.pritetec.configurator.dao.UserDao;
import com.pritetec.configurator.domain.AppliedPatch;
import com.pritetec.configurator.domain.Project;
import com.pritetec.configurator.domain.User;
import com.pritetec.configurator.servlets.Authenticate;
import com.pritetec.configurator.utility.CurrentProjectContextHolder;
import com.pritetec.configurator.utility.LicenseEncryptor;
import com.pritetec.configurator.utility.SpringUtil;
import com.pritetec.configurator.utility.VersionStringExtractor;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public final class version_jsp extends org.apache.jasper.runtime.HttpJspBase
    implements org.apache.jasper.runtime.JspSourceDependent {

  /**
   * Paths of the included pages this page depends on, handed to the JSP runtime through
   * getDependants.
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
   * Escapes the five HTML-significant characters and copies every other character unchanged, so
   * "a<b & 'c'" becomes "a&lt;b &amp; &#39;c&#39;". String.valueOf turns a null argument into the
   * text "null" rather than throwing. It is applied to the project name, patch name and type, and
   * user names before they reach the markup.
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

  /**
   * Writes the whole page in one pass: session check, header and navigation, version block,
   * license block, patch table, then admin controls. Each block is written in the order it appears
   * on the page.
   */
  public void _jspService(javax.servlet.http.HttpServletRequest request, javax.servlet.http.HttpServletResponse response)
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
      // Read with getSession(false) before the page context is created, so it reflects whether a
      // session existed before this request. The page context below is requested with needsSession
      // set to true and may create one.
      javax.servlet.http.HttpSession mySession = request.getSession(false);
      // The arguments set generic_error.jsp as the error page, require a session, and use an
      // 8192-character buffer with autoflush on. Exceptions reaching the outer catch are routed to
      // that error page through handlePageException.
      pageContext = _jspxFactory.getPageContext(this, request, response,
      			"generic_error.jsp", true, 8192, true);
      _jspx_page_context = pageContext;
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;

    	try
        {
    		//If there is no session, the class will thrown an exception which will
    		//redirect the user to login :)
    		if (mySession == null)
            {
           		String errorMessage = "Your session has expired. Please login again."; 
            	throw new Exception(errorMessage);
            }
        }
        catch (Exception ex)
        {
        	// The exception is thrown and caught within this method only to carry the message. The
        	// catch stores it under "error-login" in the page context's session, redirects to
        	// login.jsp, and returns before any page output is written.
        	ex.printStackTrace();

        	//Store the exception in session variable
        	session.setAttribute("error-login", ex);
        	response.sendRedirect("login.jsp");
        	return;
        }

      out.write("\r\n");
      out.write("\r\n\r\n\r\n\r\n\r\n\r\n\r\n\r\n\r\n<HTML>\r\n<HEAD>\r\n<META HTTP-EQUIV=\"Content-Type\" CONTENT=\"text/html; charset=UTF-8\">\r\n<META HTTP-EQUIV=\"Cache-Control\" content=\"no-cache\">\r\n<META HTTP-EQUIV=\"Pragma\" CONTENT=\"no-cache\">\r\n<META HTTP-EQUIV=\"Expires\" CONTENT=\"0\">\r\n<link href=\"css/uniload.css\" rel=\"stylesheet\" type=\"text/css\">\r\n</HEAD>\r\n\r\n\r\n");

	// The shutdown banner appears only while Authenticate reports a pending shutdown time. The
	// admin form near the end of the page sets and clears that time.
	if (Authenticate.getServerShutdownTime() != null)
				{
				        //we don't scrip the HTML tags as we only set this server shutdown message
				        //by an admin, it should be trusted
				        out.write("\r\n    <font color=\"red\"><b><pre>\r\n");
      out.print(Authenticate.getServerShutdownMessage());
      out.write("\r\n</pre></b></font>\r\n");
				}
				

      out.write("\r\n\r\n<table cellpadding=\"0\" cellspacing=\"0\" border=\"0\" width=\"100%\" >\r\n  \t<tr>\r\n       <td>\r\n            <img border=\"0\" \r\n            src=\"ReloadImageServlet?source=application\" >\r\n        </td>\r\n        \r\n        \r\n");

            // The navigation cell is written unless this object's runtime class name equals
            // "jsp_servlet.__login".
            if (!this.getClass().getName().equals("jsp_servlet.__login"))
            {
    	            // Each permission flag is computed once against the current project's id and
    	            // then reused by the link conditions below.
    	            Project myProjectSession = CurrentProjectContextHolder.getProject();
                  String projectName = myProjectSession.getName();
                  User currentUser = CurrentProjectContextHolder.getUser();

                  int currentProjectId = myProjectSession.getId();

                  boolean hasReadPermission = currentUser.hasReadPermission(currentProjectId);
                  boolean hasWritePermission = currentUser.hasWritePermission(currentProjectId);
                  boolean hasExecutePermission = currentUser.hasExecutePermission(currentProjectId);
                  boolean isAdmin = currentUser.isAdmin();
                  boolean isFoundationOnly = currentUser.isFoundationOnly();
                  boolean hasLibrarianPermission = currentUser.hasLibrarianPermission(currentProjectId);

                  Integer projectOwnerId = myProjectSession.getOwnerId();
                  boolean isCurrentUserOwner = false;
                  // The owner flag becomes true only when an owner id is set, it matches the
                  // current user's id, and the project id is not -1.
                  if((projectOwnerId != null) && (projectOwnerId == currentUser.getId()) && (currentProjectId != -1))
                  {
                      isCurrentUserOwner = true;
                  }

      out.write("<td><div style=\"text-align: center;\">\r\n\t<a title=\"Main Menu\" href=\"mainmenu.jsp\">MM</a>\r\n");
 // Most links need both a specific permission and a user who is not foundation-only. For example,
 // a foundation-only user with read permission still gets none of the read-gated links.
 if (hasWritePermission && !isFoundationOnly){ 
      out.write("\r\n<a title=\"Import Data\" href=\"importFromZipFile.jsp\">ID</a>\r\n");
 } 
 if (hasReadPermission && !isFoundationOnly){ 
      out.write("\r\n        <a title=\"Browse Repository by Oracle Navigator\" href=\"treeView.jsp\">BRbON</a>\r\n        <a title=\"Knowledge Base Quick Access\" href=\"favoritesTables.jsp\">KBQA</a>\r\n");
 } 
 // The Foundation link checks neither permissions nor the foundation-only flag. It only needs a
 // project name other than null or "N/A".
 if(projectName != null && !projectName.equals("N/A")){
      out.write("\r\n        <a title=\"Foundation\" href=\"FoundationStepManager?action=");
      out.print("ACTION_PRO_INIT");
      out.write("&currentStepId=1\" target=\"_blank\">F</a>\r\n");
 } 
 	if (!isFoundationOnly){
      out.write("\r\n        <a title=\"Build Project\" href=\"importSCFromFile.jsp\" target=\"_blank\">BP</a>\r\n");
 } 
 if (!isFoundationOnly && (hasLibrarianPermission)){ 
      out.write("\r\n        <a title=\"Patch Current Project\" href=\"patchCurrentProject.jsp\" target=\"_blank\">PCP</a>\r\n");
 } 
 if (hasLibrarianPermission && !isFoundationOnly){ 
      out.write("\r\n        <a title=\"Business Rules Administration\" href=\"applyBusinessRules.jsp\">BR</a>\r\n");
 } 
      out.write("\r\n\r\n");
 if (hasReadPermission && !isFoundationOnly){ 
      out.write("\r\n        <a title=\"Generation Profiles\" href=\"newprofilelist.jsp\">GP</a>\r\n");
 } 
 if (hasReadPermission && !isFoundationOnly){ 
      out.write("\r\n        <a title=\"Scenario Maintenance\" href=\"newscenariolist.jsp\">SM</a>\r\n");
 } 
      // The Job Controller link is written for every user who reaches this block.
      out.write("\r\n        <a title=\"Job Controller\" href=\"backgroundControllerPanel.jsp\">JC</a>\r\n");
 if (hasReadPermission && !isFoundationOnly){ 
      out.write("\r\n        <a title=\"Navigations Management\" href=\"scenario.jsp\">NM</a>\r\n");
 } 
 if (hasLibrarianPermission && !isFoundationOnly){ 
      out.write("\r\n        <a title=\"Maintain Inventory/Navigation\" href=\"treeView.jsp?isInvNavMaintenance=true\">MI/N</a>     \r\n");
 } 
 if (hasLibrarianPermission && !isFoundationOnly){ 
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
 if (!isFoundationOnly){ 
      out.write("\r\n          <a title=\"Projects\" href=\"projectList.jsp\">P</a>\r\n");
 } 
 // Knowledge-base maintenance and version-control links need an enabled project and either
 // librarian permission or admin status.
 if(myProjectSession != null && myProjectSession.isEnabled()){
 if ((hasLibrarianPermission) || (isAdmin)){	      
      out.write("\r\n          <a title=\"Knowledge Base Maintenance\" href=\"massupdateKB.jsp\">KBM</a>\r\n          <a title=\"Version Control\" href=\"versionControl.jsp\">VC</a>\r\n");
 }} 
      // The Users link has no condition, while the three admin links after it require isAdmin.
      out.write("\r\n          <a title=\"Users\" href=\"userlist.jsp\">U</a>\r\n");
 if(isAdmin){
      out.write("\r\n          <a title=\"Groups\" href=\"groupList.jsp\">G</a>\r\n          <a title=\"User Session Management\" href=\"Authenticate?action=usersSession\">USM</a>\r\n          <a title=\"Logos Setup\" href=\"logoSetup.jsp\">LS</a>\r\n");
 } 
      out.write("\r\n    \r\n\r\n\r\n    </div></td>");
 }
      // Closes the header table and its separator line. The version page's own HTML document
      // starts in the next write.
      out.write("\r\n        \r\n        <td>\r\n            <img border=\"0\" align=\"right\" \r\n            src=\"ReloadImageServlet?source=company\" >\r\n        </td>\r\n    </tr>\r\n  </table>\r\n  <table cellpadding=\"0\" cellspacing=\"0\" border=\"0\" width=\"100%\" >\r\n  \t<tr>\r\n        <td height=\"2\" class=\"greenyTableLine\">\r\n        </td>\r\n        <td height=\"2\" class=\"greenyTableLine\">\r\n        </td>\r\n    </tr>\r\n  </table>\r\n  \r\n  </HTML>");
      out.write("\r\n\r\n\r\n\r\n\r\n\r\n\r\n\r\n\r\n\r\n\r\n<HTML>\r\n<HEAD>\r\n<META HTTP-EQUIV=\"Content-Type\" CONTENT=\"text/html; charset=UTF-8\">\r\n<META HTTP-EQUIV=\"Cache-Control\" content=\"no-cache\">\r\n<META HTTP-EQUIV=\"Pragma\" CONTENT=\"no-cache\">\r\n<META HTTP-EQUIV=\"Expires\" CONTENT=\"0\">\r\n<link href=\"css/uniload.css\" rel=\"stylesheet\" type=\"text/css\">\r\n<TITLE>\r\nSwiftConfigurator version\r\n</TITLE>\r\n</HEAD>\r\n\r\n<body>\r\n\r\n");

// These "N/A" defaults remain on screen when there is no project or the project id is -1. They
// also remain if the lookup below throws before assigning them.
String kbVersion = "N/A";
String oracleVersion = "N/A";
String projectName = "N/A";
// The try covers only the version block. An exception here is printed to the error stream and the
// page continues with the license section.
try
{
	Project myProjectSession = CurrentProjectContextHolder.getProject();
	if (null != myProjectSession) {
		//if this is -1, then we don't want to display the version information
		if(myProjectSession.getId().intValue() != -1){
			kbVersion = myProjectSession.getKBVersion();
			oracleVersion = myProjectSession.getOracleVersion();
			projectName = myProjectSession.getName();
		}
	}
	
      out.write("\r\n\r\n  <blockquote>\r\n\r\n  <div class=\"blueTitle13\">Current version of SwiftConfigurator:</div>\r\n  ");
      // The application version is read from the servlet context by VersionStringExtractor.
      out.print(VersionStringExtractor.getVersion(application));
      out.write("\r\n  <div class=\"blueTitle13\">Current version of the project: '");
      out.print(escapeHtml(projectName));
      out.write("'</div>\r\n  ");
      out.print(kbVersion);
      out.write("\r\n  <div class=\"blueTitle13\">Target Oracle EBS release version for current project:</div>\r\n  ");
      out.print(oracleVersion);
      out.write("\r\n\r\n  </blockquote>\r\n");

}catch(Exception ex){
	ex.printStackTrace();
}

// The license document is taken from the session attribute LICENSE_VALUES and cast to
// LicenseDocument. The license section reads all of its values from it.
LicenseDocument document = (LicenseDocument)session.getAttribute("LICENSE_VALUES");

String expirationDateString = "N/A";

// The stored expiration is shown only when it is non-null and non-empty; otherwise "N/A" is
// printed.
if (null != document.getLicense().getExpirationDate() && !"".equals(document.getLicense().getExpirationDate())) {
		expirationDateString = document.getLicense().getExpirationDate();
}

      out.write("\r\n<blockquote>\r\n\t\t\t<span class=\"blueTitle13\">License Information</span>\r\n<pre>\r\nLicensed to:              ");
      out.print(document.getLicense().getCompanyName());
      out.write("\r\nMaximum Concurrent Users: ");
      out.print(document.getLicense().getMaximumConcurrentUserSessions());
      out.write("\r\nLicense Expires On:       ");
      out.print(expirationDateString);
      out.write("\r\nCurrent Server Time:      ");
      // Current server time is formatted by LicenseEncryptor.formatExpirationDate and printed next
      // to the expiration value.
      out.print(LicenseEncryptor.formatExpirationDate(new Date()));
      out.write("\r\n</pre>\r\n</blockquote>\r\n            \r\n");

// The patch table and the patch-name form appear only when the context holder's project id is not
// -1, matching the -1 rule used for the version block.
if(CurrentProjectContextHolder.getProjectId().intValue()!=-1){
	
      out.write("\r\n <blockquote>\r\n\t<span class=\"blueTitle13\">Build and Patches Applied to this Project</span><br/>\r\n     <div >&nbsp;</div>\r\n      <table style=\"border-collapse:collapse\" cellpadding=\"5\" cellspacing=\"0\" border=\"1\"\r\n        summary=\"\">\r\n          <tr>\r\n            <th class=\"tableHeader1\" style=\"border-left:1px solid #f7f7e7\" scope=\"col\">Name</th>\r\n            <th class=\"tableHeader1\" scope=\"col\">Type</th>\r\n            <th class=\"tableHeader1\" scope=\"col\">Loaded/Applied By</th>\r\n            <th class=\"tableHeader1\" scope=\"col\">Loaded/Applied On</th>\r\n            <th class=\"tableHeader1\" scope=\"col\">Log</th>\r\n          </tr>\r\n");

	// All applied patches are fetched in a single MiscDao call. The loop below then writes one
	// table row per patch.
	List<AppliedPatch> alreadyAppliedPatches = SpringUtil.getBean(MiscDao.class).getAppliedPatches();
	
	UserDao userDao = SpringUtil.getBean(UserDao.class);
	
	// The pattern gives a four-digit year, dot-separated month and day, a hyphen, then 24-hour
	// time with seconds.
	SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd-HH:mm:ss");
	for(AppliedPatch alreadyAppliedPatch: alreadyAppliedPatches){
		// Each row makes its own UserDao lookup by the patch's appliedBy id to print the user's
		// first and last name.
		User user = userDao.getUser(alreadyAppliedPatch.getAppliedBy().intValue());

      out.write("\r\n<tr>\r\n<td class=\"cellEven\" style=\"border:1px solid #cccc99\">");
      out.print(escapeHtml(alreadyAppliedPatch.getName()));
      out.write("</td>\r\n<td class=\"cellEven\" style=\"border:1px solid #cccc99\">");
      out.print(escapeHtml(alreadyAppliedPatch.getType()));
      out.write("</td>\r\n<td class=\"cellEven\" style=\"border:1px solid #cccc99\">");
      out.print(escapeHtml(user.getFirstName()));
      out.write(' ');
      out.print(escapeHtml(user.getLastName()));
      out.write("</td>\r\n<td class=\"cellEven\" style=\"border:1px solid #cccc99\">");
      out.print(sdf.format(alreadyAppliedPatch.getAppliedOn()));
      // Each log link sends the patch id as the PATCH_ID parameter with the viewPatchLog command
      // to ProjectServlet.
      out.write("</td>\r\n<td class=\"cellEven\" style=\"border:1px solid #cccc99\"><a href=\"ProjectServlet?command=viewPatchLog&");
      out.print("PATCH_ID");
      out.write('=');
      out.print(alreadyAppliedPatch.getId());
      out.write("\">View Output</a></td>\r\n</tr>              \r\n");

	}

      // The form submits the hidden command fakePatch and the typed PATCH_NAME to ProjectServlet
      // by GET.
      out.write("          \r\n\t</table>\r\n</blockquote>\r\n\r\n\r\n<form name=\"form2\"  method=\"GET\" action=\"ProjectServlet\">\r\n<blockquote>\r\n<b>Fake Patch:</b><br/>\r\nEnter patch name to insert into patch history table.  This operation cannot be undone: \r\n   <input type=\"hidden\" name=\"command\" id=\"command\" size=\"50\" value=\"fakePatch\"/>\r\n   <input style=\"{display: block;}\" type=\"text\" name=\"");
      out.print("PATCH_NAME");
      out.write("\" id=\"");
      out.print("PATCH_NAME");
      out.write("\" size=\"50\" />\r\n   <input style=\"{display: block;}\" type=\"submit\" name=\"Submit\" id=\"Submit\" value=\"Submit\"/>\r\n</blockquote>\r\n</form>\r\n\r\n\r\n");
}
      out.write("\r\n\r\n");

// The server usage report link and the shutdown form are written only for admin users.
if (CurrentProjectContextHolder.getUser().isAdmin())
{
      out.write("\r\n<br/>\r\n<blockquote><a href=\"TreeNodeEditorServlet?command=generateServerUsageReport\">Generate Server Usage Report</a></blockquote>\r\n\r\n<br/><br/><form name=\"form3\"  method=\"GET\" action=\"Authenticate\"><blockquote><b>\r\n");

    // The form switches on Authenticate's shutdown time. With no time set it offers initiation,
    // with minutes and message fields; otherwise it offers only an abort action.
    if (Authenticate.getServerShutdownTime() == null)
    {
    
      out.write("\r\nINITIATE SERVER SHUTDOWN:</b><br/>\r\n   <input type=\"hidden\" name=\"action\" id=\"");
      out.print("INITIATE_SHUTDOWN");
      out.write("\" size=\"50\" value=\"");
      out.print("INITIATE_SHUTDOWN");
      out.write("\"/>\r\n   In <input type=\"text\" name=\"");
      out.print("SHUTDOWN_TIME_MINUTES");
      out.write("\" id=\"");
      out.print("SHUTDOWN_TIME_MINUTES");
      out.write("\" size=\"10\" /> Minutes<br/>\r\n   Display Message: <input type=\"text\" name=\"");
      out.print("SHUTDOWN_MESSAGE");
      out.write("\" id=\"");
      out.print("SHUTDOWN_MESSAGE");
      out.write("\" size=\"50\" />\r\n   <input style=\"{display: block;}\" type=\"submit\" name=\"Submit\" id=\"Submit\" value=\"INITIATE SHUTDOWN\"/>\r\n</blockquote></form>\r\n");

	}
	else
	{
	
      // The abort variant carries only the hidden action and a submit button. Its blockquote and
      // form are closed by the write that follows the admin block.
      out.write("\r\nABORT SERVER SHUTDOWN:</b><br/>\r\n   <input type=\"hidden\" name=\"action\" id=\"");
      out.print("ABORT_SHUTDOWN");
      out.write("\" size=\"50\" value=\"");
      out.print("ABORT_SHUTDOWN");
      out.write("\"/>\r\n   <input style=\"{display: block;}\" type=\"submit\" name=\"Submit\" id=\"Submit\" value=\"ABORT SHUTDOWN\"/>\r\n");

	}

}

      out.write("\r\n</blockquote></form>\r\n\r\n</body>\r\n</html>");
    } catch (java.lang.Throwable t) {
      // SkipPageException signals an intentional stop and is left alone. For any other throwable,
      // buffered output is discarded so the error page starts clean, then the page context handles
      // the exception.
      if (!(t instanceof javax.servlet.jsp.SkipPageException)){
        out = _jspx_out;
        if (out != null && out.getBufferSize() != 0)
          out.clearBuffer();
        if (_jspx_page_context != null) _jspx_page_context.handlePageException(t);
      }
    } finally {
      // Returns the page context to the factory whether the request ended normally, by redirect,
      // or by error. The null check covers a failure before the factory was obtained.
      if (_jspxFactory != null) _jspxFactory.releasePageContext(_jspx_page_context);
    }
  }
}
