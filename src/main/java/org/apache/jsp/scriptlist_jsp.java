/*
 * Renders the script management page for the current user and project. A request that arrives
 * without an existing session is sent to login.jsp. Otherwise the page writes a header of
 * navigation links, two tables of scripts (API scripts and older scripts) with a Delete and an
 * Export link on each row, and a row of import and remove links for non-KB files. Permission flags
 * read from the user and project in CurrentProjectContextHolder decide which links appear, so that
 * holder must be filled before the page runs. Session messages under "success-parsing" and
 * "error-script" are shown once and then removed.
 */
package org.apache.jsp;

import com.pritetec.configurator.dao.ApiScriptDao;
import com.pritetec.configurator.dao.ScriptDao;
import com.pritetec.configurator.domain.ApiScript;
import com.pritetec.configurator.domain.Project;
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

public final class scriptlist_jsp extends HttpJspBase
    implements JspSourceDependent {

  /**
   * Paths of the three pages this page includes; the container reads them through getDependants to
   * tell when this page is out of date.
   */
  private static List _jspx_dependants;

  static {
    _jspx_dependants = new ArrayList(3);
    _jspx_dependants.add("/checkuser.jsp");
    _jspx_dependants.add("/config.jsp");
    _jspx_dependants.add("/uniloadheader.jsp");
  }

  public Object getDependants() {
    return _jspx_dependants;
  }

  /**
   * Returns null for null input, otherwise replaces the five HTML-special characters one at a
   * time, for example a<b&"c" becomes a&lt;b&amp;&quot;c&quot;. Because each character is handled
   * once, text that is already escaped gets escaped again: &lt; becomes &amp;lt;.
   */
  private static String escapeHtml(String s) {
    if (s == null) return null;
    // The builder starts at the input length and grows as needed, since each escaped character
    // adds between three and five characters.
    StringBuilder sb = new StringBuilder(s.length());
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      switch (c) {
        case '<': sb.append("&lt;"); break;
        case '>': sb.append("&gt;"); break;
        case '&': sb.append("&amp;"); break;
        case '"': sb.append("&quot;"); break;
        // The single quote is escaped as well as the double quote, so a name stays inert text
        // whichever quote style an enclosing attribute uses.
        case '\'': sb.append("&#39;"); break;
        default: sb.append(c);
      }
    }
    return sb.toString();
  }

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
      // The session is looked up with create=false before getPageContext runs. The page context
      // below asks for a session and would create one, so this is the only point where the code
      // can tell whether the client already had a session.
      HttpSession mySession = request.getSession(false);
      // Arguments: the error page is generic_error.jsp, a session is required, the buffer is 8192
      // characters and auto-flush is on. Throwables that reach the outer catch are sent to that
      // error page.
      pageContext = _jspxFactory.getPageContext(this, request, response,
      			"generic_error.jsp", true, 8192, true);
      _jspx_page_context = pageContext;
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;

      out.write("\r\n\r\n");

    try{
    // A missing pre-existing session is turned into an exception and caught at once. This routes
    // the expired-session case through the same redirect path as any other failure in this block.
    if (mySession==null){
        String errorMessage = "Your session has expired. Please login again.";
        throw new Exception(errorMessage);
    }
    } catch (Exception ex){
        ex.printStackTrace();
        // The session here is the one created by the page context, not the missing one, so
        // login.jsp can read the exception from the new session under "error-login".
        session.setAttribute("error-login", ex);
        response.sendRedirect("login.jsp");
        // Returning inside the outer try still runs the finally block, so the page context is
        // released on the redirect path too.
        return;
    }

      out.write('\r');
      out.write('\n');
 int timeout = 1800;
        String location = "";
        String searchFile = "";
    
      out.write('\r');
      out.write('\n');
      out.write('\r');
      out.write('\n');
      out.write("\r\n\r\n\r\n\r\n\r\n\r\n\r\n\r\n\r\n");
      out.write("<HTML>\r\n<HEAD>\r\n<META HTTP-EQUIV=\"Content-Type\" CONTENT=\"text/html; charset=UTF-8\">\r\n<META HTTP-EQUIV=\"Cache-Control\" content=\"no-cache\">\r\n<META HTTP-EQUIV=\"Pragma\" CONTENT=\"no-cache\">\r\n<META HTTP-EQUIV=\"Expires\" CONTENT=\"0\">\r\n<link href=\"css/uniload.css\" rel=\"stylesheet\" type=\"text/css\">\r\n</HEAD>\r\n\r\n\r\n");
 // A shutdown banner is shown only while Authenticate reports a shutdown time. The message is
 // printed as given inside a pre block.
 if (Authenticate.getServerShutdownTime() != null) { 
      out.write("\r\n    <font color=\"red\"><b><pre>\r\n");
      out.print(Authenticate.getServerShutdownMessage());
      out.write("\r\n</pre></b></font>\r\n");
 } 
      out.write("\r\n\r\n<table cellpadding=\"0\" cellspacing=\"0\" border=\"0\" width=\"100%\" >\r\n  \t<tr>\r\n       <td>\r\n            <img border=\"0\" \r\n            src=\"ReloadImageServlet?source=application\" >\r\n        </td>\r\n        \r\n        \r\n");
 // The block runs unless the runtime class name equals "jsp_servlet.__login". This final class's
 // own name is org.apache.jsp.scriptlist_jsp, so on this page the header links are written.
 if (!this.getClass().getName().equals("jsp_servlet.__login") ) { 
    // The project and user are read from the context holder and used right away. Both must be
    // present, because getName and the permission calls are made on them before any null check.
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
    if (projectOwnerId != null) {
        // The owner flag is set only when the project has an owner id, that id equals the current
        // user's id, and the project id is not -1. For example, owner 7, user 7 and project -1
        // leave it false.
        if (projectOwnerId == currentUser.getId() && currentProjectId != -1) {
            isCurrentUserOwner = true;
        }
    }
      out.write("<td><div style=\"text-align: center;\">\r\n\t<a title=\"Main Menu\" href=\"mainmenu.jsp\">MM</a>\r\n");
 // Each link below has its own condition. Most require the user not to be foundation-only, plus
 // read, write or librarian permission on the current project. The Main Menu, Job Controller and
 // Users links have no condition.
 if (hasWritePermission && !isFoundationOnly) { 
      out.write("\r\n<a title=\"Import Data\" href=\"importFromZipFile.jsp\">ID</a>\r\n");
 } 
 if (hasReadPermission && !isFoundationOnly){ 
      out.write("\r\n        <a title=\"Browse Repository by Oracle Navigator\" href=\"treeView.jsp\">BRbON</a>\r\n        <a title=\"Knowledge Base Quick Access\" href=\"favoritesTables.jsp\">KBQA</a>\r\n");
 } 
 // The project link is shown only for a named project. A null name or the literal "N/A" hides it.
 if (projectName != null && !projectName.equals("N/A")) { 
      out.write("\r\n        <a title=\"Foundation\" href=\"FoundationStepManager?action=");
      out.print("ACTION_PRO_INIT");
      out.write("&currentStepId=1\" target=\"_blank\">F</a>\r\n");
 } 
 if (!isFoundationOnly) { 
      out.write("\r\n        <a title=\"Build Project\" href=\"importSCFromFile.jsp\" target=\"_blank\">BP</a>\r\n");
 } 
 if (!isFoundationOnly && hasLibrarianPermission){ 
      out.write("\r\n        <a title=\"Patch Current Project\" href=\"patchCurrentProject.jsp\" target=\"_blank\">PCP</a>\r\n");
 }
 if (hasLibrarianPermission && !isFoundationOnly) { 
      out.write("\r\n        <a title=\"Business Rules Administration\" href=\"applyBusinessRules.jsp\">BR</a>\r\n");
 } 
      out.write("\r\n\r\n");
 if (hasReadPermission && !isFoundationOnly) { 
      out.write("\r\n        <a title=\"Generation Profiles\" href=\"newprofilelist.jsp\">GP</a>\r\n");
 } 
 if (hasReadPermission && !isFoundationOnly){ 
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
 // Knowledge base and version control links need an enabled project and either librarian
 // permission or admin rights.
 if(myProjectSession != null && myProjectSession.isEnabled() && (hasLibrarianPermission || isAdmin) ){ 
      out.write("\r\n          <a title=\"Knowledge Base Maintenance\" href=\"massupdateKB.jsp\">KBM</a>\r\n          <a title=\"Version Control\" href=\"versionControl.jsp\">VC</a>\r\n");
 } 
      out.write("\r\n          <a title=\"Users\" href=\"userlist.jsp\">U</a>\r\n");
 // The groups, user session and logo links depend only on admin rights, not on any project
 // permission.
 if(isAdmin){ 
      out.write("\r\n          <a title=\"Groups\" href=\"groupList.jsp\">G</a>\r\n          <a title=\"User Session Management\" href=\"Authenticate?action=usersSession\">USM</a>\r\n          <a title=\"Logos Setup\" href=\"logoSetup.jsp\">LS</a>\r\n");
 } 
      out.write("\r\n    \r\n\r\n\r\n    </div></td>");
 } 
      out.write("\r\n        \r\n        <td>\r\n            <img border=\"0\" align=\"right\" \r\n            src=\"ReloadImageServlet?source=company\" >\r\n        </td>\r\n    </tr>\r\n  </table>\r\n  <table cellpadding=\"0\" cellspacing=\"0\" border=\"0\" width=\"100%\" >\r\n  \t<tr>\r\n        <td height=\"2\" class=\"greenyTableLine\">\r\n        </td>\r\n        <td height=\"2\" class=\"greenyTableLine\">\r\n        </td>\r\n    </tr>\r\n  </table>\r\n  \r\n  </HTML>");
      out.write("\r\n\r\n\r\n\r\n\r\n");

	// These flags reuse the header's variable names. That is legal because the earlier ones are
	// scoped to the header's if block. Here the project id comes straight from the context holder
	// as an Integer rather than from the Project object.
	User currentUser = CurrentProjectContextHolder.getUser();
	Integer currentProjectId = CurrentProjectContextHolder.getProjectId();
	boolean hasReadPermission = currentUser.hasReadPermission(currentProjectId);
	boolean hasWritePermission = currentUser.hasWritePermission(currentProjectId);
	boolean hasExecutePermission = currentUser.hasExecutePermission(currentProjectId);
	boolean hasLibrarianPermission = currentUser.hasLibrarianPermission(currentProjectId);
	boolean isAdmin = currentUser.isAdmin();

      out.write("\r\n<head>\r\n<title>SwiftConfigurator - Script Manager</title>\r\n<link href=\"css/inv-nav.css\" rel=\"stylesheet\" type=\"text/css\">\r\n</head>\r\n\r\n<br/>\r\n<a href=\"mainmenu.jsp\">Go back to the Main menu</a>\r\n<br/><br/>\r\n");
      out.write("<div class=\"c008833Bold10\">\r\n");

// Flash message: it is printed once and then removed from the session, so a reload after the first
// render shows nothing. For example, after an import sets "success-parsing", only the next visit
// displays it.
String successMessage = SCUtil.getStringProperty(session,"success-parsing",false);
if (successMessage != null) {

      out.write('\r');
      out.write('\n');
      out.print(successMessage);
      out.write("\r\n<hr/>\r\n");

       session.removeAttribute("success-parsing");
}//(successMessage != null)

      out.write("\r\n</div>\r\n");

// The error is read through the page-context session and removed through the session looked up
// again here. Both calls run only when an error was found.
HttpSession mySession2 = request.getSession(false);
Throwable myException = SCUtil.getThrowableObjectFromHttpSession(session,"error-script");
	if (myException != null) {

		mySession2.removeAttribute("error-script");

      out.write("\r\n<blockquote>\r\n<font color=\"red\"><b>Unable to complete the request because of the following error:\r\n<br/>\r\n<pre>");
      // All messages of the throwable chain are rendered through SCUtil as HTML inside the pre
      // block.
      out.print(SCUtil.getAllThrowableMessagesHTML(myException));
      out.write("\r\n</pre></b></font>\r\n</blockquote>\r\n");

	}//(myException != null)

      out.write("\r\n\r\n\r\n<form name=\"frmGen\" action=\"\" method = \"POST\">\r\n<table width=\"100%\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\r\n<tr><td colspan=\"2\" class=\"blueTitle13\">Script Management</td></tr>\r\n<tr><td height=\"1\" colspan=\"2\" class=\"greenyTableLine\"></td></tr>\r\n</TABLE>\r\n<br/><br/>\r\n<table width=\"100%\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\r\n<tr><td colspan=\"2\" class=\"blueTitle13\">API Scripts</td></tr>\r\n<tr><td height=\"1\" colspan=\"2\" class=\"greenyTableLine\"></td></tr>\r\n<tr><td><br/>\r\n");
     // Import links for both script types need both write and librarian permission. This is the
     // same pair that guards the Delete links.
     if (hasWritePermission && hasLibrarianPermission) { 
      out.write("\r\n<a href=\"importFromXML.jsp?");
      out.print("SCRIPT_TYPE");
      out.write('=');
      out.print("API");
      out.write("\"><img src=\"images/btn-import.gif\" border=\"0\"></a><br/>&nbsp;\r\n");
 } 
      out.write("\r\n</td></tr>\r\n</TABLE>\r\n\r\n <TABLE>\r\n<tr>\r\n<th width=\"414\" class=\"tableHeader1\" style=\"border-left:1px solid #f7f7e7\" scope=\"col\">Script Name</th>\r\n<th width=\"190\" class=\"tableHeader1\" style=\"border-left:1px solid #f7f7e7\" scope=\"col\">Actions</th>\r\n</tr>\r\n\r\n");

// API scripts come from the DAO bean resolved through SpringUtil on every request, so the list
// reflects the current store each time the page renders.
List<ApiScript> apiScripts =  SpringUtil.getBean(ApiScriptDao.class).getApiScripts();
	for (int i=0;i<apiScripts.size();i++) {
		ApiScript script = apiScripts.get(i);
		String prop1 = "cellOdd";
		String prop2 = "standardText10BrownOdd";
		// Rows are striped by index. Even indexes use "cellEvent" and odd ones "cellOdd", so rows
		// 0, 2 and 4 share one style and rows 1 and 3 the other.
		if (i%2==0){
			prop1 = "cellEvent";
			prop2 = "standardText10Brown";
		}

      out.write("\r\n<tr>\r\n<td class=\"");
      out.print( prop1);
      out.write("\" style=\"border:1px solid #cccc99\" width=\"414\">&nbsp;");
      // The name is escaped because it is data from the store written into the cell. A name such
      // as a<b is shown literally rather than parsed as a tag.
      out.print(escapeHtml(script.getName()));
      out.write("</td>\r\n<td class=\"");
      out.print( prop1);
      out.write("\" style=\"border:1px solid #cccc99\" width=\"414\">&nbsp;\r\n    ");
 // The Delete link builds a query string such as
 // TreeNodeEditorServlet?command=DELETE_SCRIPT&SCRIPT_ID=42&SCRIPT_TYPE=API. SCRIPT_TYPE is what
 // tells the servlet which of the two tables the id belongs to.
 if (hasWritePermission && hasLibrarianPermission) { 
      out.write("\r\n<a href=\"");
      out.print("TreeNodeEditorServlet");
      out.write("?command=");
      out.print("DELETE_SCRIPT");
      out.write('&');
      out.print("SCRIPT_ID");
      out.write('=');
      out.print(script.getId());
      out.write('&');
      out.print("SCRIPT_TYPE");
      out.write('=');
      out.print("API");
      out.write("\">Delete</a>&nbsp;\r\n    ");
 } 
      out.write("\r\n\r\n    ");
 // Export depends only on execute permission. A user with execute but no write permission sees
 // Export and no Delete on each row.
 if (hasExecutePermission) { 
      out.write("\r\n<a href=\"");
      out.print("TreeNodeEditorServlet");
      out.write("?command=");
      out.print("EXPORT_SCRIPT");
      out.write('&');
      out.print("SCRIPT_ID");
      out.write('=');
      out.print(script.getId());
      out.write('&');
      out.print("SCRIPT_TYPE");
      out.write('=');
      out.print("API");
      out.write("\">Export</a>\r\n    ");
 } 
      out.write("\r\n</td>\r\n</tr>\r\n");
 } 
      out.write("\r\n</TABLE>\r\n\r\n<br/><br/>\r\n<table width=\"100%\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\r\n<tr><td colspan=\"2\" class=\"blueTitle13\">Old Scripts</td></tr>\r\n<tr><td height=\"1\" colspan=\"2\" class=\"greenyTableLine\"></td></tr>\r\n<tr><td><br/>\r\n");
     // The older scripts use the type value "SCR" in place of "API" in every link, while the
     // layout matches the API table.
     if (hasWritePermission && hasLibrarianPermission) { 
      out.write("\r\n<a href=\"importFromXML.jsp?");
      out.print("SCRIPT_TYPE");
      out.write('=');
      out.print("SCR");
      out.write("\"><img src=\"images/btn-import.gif\" border=\"0\"></a><br/>&nbsp;\r\n");
 } 
      out.write("\r\n</td></tr>\r\n</TABLE>\r\n\r\n <TABLE>\r\n<tr>\r\n<th width=\"414\" class=\"tableHeader1\" style=\"border-left:1px solid #f7f7e7\" scope=\"col\">Script Name</th>\r\n<th width=\"190\" class=\"tableHeader1\" style=\"border-left:1px solid #f7f7e7\" scope=\"col\">Actions</th>\r\n</tr>\r\n\r\n");

// Older scripts arrive as Properties maps rather than domain objects. The id and name are read
// from the "ID" and "NAME" keys.
List<Properties> scripts = SpringUtil.getBean(ScriptDao.class).getAllScripts();
	for (int i=0;i<scripts.size();i++) {
		Properties p = scripts.get(i);
		// The id is converted to an Integer through SCUtil. If it is null, JspWriter.print writes
		// the text "null" into both links.
		Integer scriptId = SCUtil.getIntegerProperty(p,"ID");
		String scriptName = p.getProperty("NAME");
		String prop1 = "cellOdd";
		String prop2 = "standardText10BrownOdd";
		if (i%2==0){
			prop1 = "cellEvent";
			prop2 = "standardText10Brown";
		}

      out.write("\r\n<tr>\r\n<td class=\"");
      out.print( prop1);
      out.write("\" style=\"border:1px solid #cccc99\" width=\"414\">&nbsp;");
      out.print(escapeHtml(scriptName));
      out.write("</td>\r\n<td class=\"");
      out.print( prop1);
      out.write("\" style=\"border:1px solid #cccc99\" width=\"414\">&nbsp;\r\n\t");
 if (hasWritePermission && hasLibrarianPermission) { 
      out.write("\r\n<a href=\"");
      out.print("TreeNodeEditorServlet");
      out.write("?command=");
      out.print("DELETE_SCRIPT");
      out.write('&');
      out.print("SCRIPT_ID");
      out.write('=');
      out.print(scriptId);
      out.write('&');
      out.print("SCRIPT_TYPE");
      out.write('=');
      out.print("SCR");
      out.write("\">Delete</a>&nbsp;\r\n\t");
 } 
      out.write("\r\n\r\n\t");
 if (hasExecutePermission) { 
      out.write("\r\n<a href=\"");
      out.print("TreeNodeEditorServlet");
      out.write("?command=");
      out.print("EXPORT_SCRIPT");
      out.write('&');
      out.print("SCRIPT_ID");
      out.write('=');
      out.print(scriptId);
      out.write('&');
      out.print("SCRIPT_TYPE");
      out.write('=');
      out.print("SCR");
      out.write("\">Export</a>\r\n\t");
 } 
      out.write("\r\n</td>\r\n</tr>\r\n");
 } 
      // The non-KB file links have no permission check: importOrReplace.jsp gets a title fragment
      // and an upload command, and ExtractServlet gets a remove command.
      out.write("\r\n</TABLE>\r\n\r\n\r\n<br/>&nbsp;\r\n</form>\r\n\r\n<p>\r\n<table width=\"100%\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\r\n<tr><td colspan=\"3\" class=\"blueTitle13\">Non-KB File Management</td></tr>\r\n<tr><td><br/></td></tr>\r\n<tr>\r\n<td class=\"standardText10Brown\" style=\"border:1px solid #cccc99\" width=\"214\">&nbsp;<a href=\"importOrReplace.jsp?");
      out.print("pageTitleFragment");
      out.write("=Import/Replace%20Reverse%20SQl&");
      out.print("extractServletUploadCommand");
      out.write('=');
      out.print("IMPORT_REVERSE_SQL");
      out.write("\">Import Reverse SQL</a></td>\r\n<td class=\"standardText10Brown\" style=\"border:1px solid #cccc99\" width=\"214\">&nbsp;<a href=\"importOrReplace.jsp?");
      out.print("pageTitleFragment");
      out.write("=Import/Replace%20Data%20Migration%20Packages&");
      out.print("extractServletUploadCommand");
      out.write('=');
      out.print("IMPORT_DATA_MIGRATION_PACKAGES");
      out.write("\">Import Data Migration Packages</a></td>\r\n<td class=\"standardText10Brown\" style=\"border:1px solid #cccc99\" width=\"214\">&nbsp;<a href=\"importOrReplace.jsp?");
      out.print("pageTitleFragment");
      out.write("=Import/Replace%20Validate%20Rules&");
      out.print("extractServletUploadCommand");
      out.write('=');
      out.print("IMPORT_VALIDATE_RULES");
      out.write("\">Import Validate Rules</a></td>\r\n</tr>\r\n<tr><td/></tr>\r\n<tr>\r\n<td class=\"cellOdd\" style=\"border:1px solid #cccc99\" width=\"214\">&nbsp;<a href=\"");
      out.print("ExtractServlet");
      out.write("?command=");
      out.print("REMOVE_ALL_REVERSE_SQL");
      out.write("\">Remove All Reverse SQL</a></td>\r\n<td class=\"cellOdd\" style=\"border:1px solid #cccc99\" width=\"214\">&nbsp;<a href=\"");
      out.print("ExtractServlet");
      out.write("?command=");
      out.print("REMOVE_ALL_DATA_MIGRATION_PACKAGES");
      out.write("\">Remove All Data Migration Packages</a></td>\r\n<td class=\"cellOdd\" style=\"border:1px solid #cccc99\" width=\"214\">&nbsp;<a href=\"");
      out.print("ExtractServlet");
      out.write("?command=");
      out.print("REMOVE_ALL_VALIDATE_RULES");
      out.write("\">Remove All Validate Rules</a></td>\r\n</tr>\r\n</table> \r\n</P>\r\n<br/><br/><br/><br/>\r\n\r\n</body>\r\n</html>");
    } catch (Throwable t) {
      // SkipPageException is left alone. For any other throwable, content still in the buffer is
      // discarded when buffering is on, and the page context forwards to generic_error.jsp.
      if (!(t instanceof SkipPageException)){
        out = _jspx_out;
        if (out != null && out.getBufferSize() != 0)
          out.clearBuffer();
        if (_jspx_page_context != null) _jspx_page_context.handlePageException(t);
      }
    } finally {
      // The page context is released on every exit, including the early return after the login
      // redirect.
      if (_jspxFactory != null) _jspxFactory.releasePageContext(_jspx_page_context);
    }
  }
}
