/*
 * Renders the Navigations Management page. It first confirms that the request already has an HTTP
 * session, then writes a header with a permission-gated link menu, then writes one table row for
 * each navigation reference returned by NavigationService. In each row, the name cell calls the
 * client-side simulate function with the escaped name and an ExtractServlet URL carrying the
 * window token. Users with execute permission also get a generate link with the name URL-encoded.
 * Messages other pages leave in the session under "success-parsing" and "error-del-nav" are shown
 * once and then removed, and the three private helpers are combined according to the output
 * context.
 */
package org.apache.jsp;

import com.pritetec.configurator.autoinjectors.general.GeneralMnt;
import com.pritetec.configurator.domain.IdAndName;
import com.pritetec.configurator.domain.Project;
import com.pritetec.configurator.domain.User;
import com.pritetec.configurator.service.NavigationService;
import com.pritetec.configurator.servlets.Authenticate;
import com.pritetec.configurator.utility.CurrentProjectContextHolder;
import com.pritetec.configurator.utility.SCUtil;
import com.pritetec.configurator.utility.SpringUtil;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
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

import org.apache.jasper.runtime.HttpJspBase;
import org.apache.jasper.runtime.JspSourceDependent;

public final class scenario_jsp extends HttpJspBase
    implements JspSourceDependent {

  /**
   * Paths of the files this page includes, returned by getDependants as JspSourceDependent
   * requires; filled once in the static block.
   */
  private static List dependants;

  static {
    dependants = new ArrayList(2);
    dependants.add("/checkuser.jsp");
    dependants.add("/uniloadheader.jsp");
  }

  public Object getDependants() {
    return dependants;
  }

  /**
   * Replaces the five HTML-significant characters with entities so text can sit in element content
   * or a quoted attribute; every other character passes through and null returns null. Example:
   * a<b&"c" becomes a&lt;b&amp;&quot;c&quot;.
   */
  private static String escapeHtml(String s) {
    if (s == null) {
      return null;
    }
    StringBuilder sb = new StringBuilder(s.length());
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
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
   * Backslash-escapes quotes, backslashes, CR, LF and forward slash so text can sit inside a
   * single- or double-quoted JavaScript literal; each input character is handled exactly once, so
   * inserted backslashes are never escaped again. Example: it's/x becomes it\'s\/x. Escaping the
   * slash keeps a name containing </script> from ending a script block. The result is not
   * HTML-safe.
   */
  private static String escapeJsString(String s) {
    if (s == null) {
      return null;
    }
    StringBuilder sb = new StringBuilder(s.length());
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      switch (c) {
        case '\\': sb.append("\\\\"); break;
        case '\'': sb.append("\\'"); break;
        case '"': sb.append("\\\""); break;
        case '\n': sb.append("\\n"); break;
        case '\r': sb.append("\\r"); break;
        case '/': sb.append("\\/"); break;
        default: sb.append(c);
      }
    }
    return sb.toString();
  }

  /**
   * Form-encodes with UTF-8, so spaces become '+' and reserved characters become %XX. Example:
   * "Nav A&B" becomes "Nav+A%26B". Null stays null, and the IOException declaration covers
   * URLEncoder's checked encoding exception.
   */
  private static String encodeQueryValue(String s) throws IOException {
    return s == null ? null : URLEncoder.encode(s, "UTF-8");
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
      // Read with false before the page context is built, because the page context below is
      // requested with session support and would create a session; taking it first lets a missing
      // session be detected.
      HttpSession mySession = request.getSession(false);
      // Arguments: generic_error.jsp as error page, session required, an 8192-character buffer,
      // and autoflush on.
      pageContext = _jspxFactory.getPageContext(this, request, response,
      			"generic_error.jsp", true, 8192, true);
      _jspx_page_context = pageContext;
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;

    
	    // With no prior session, the throw lands in the catch just below. The catch stores the
	    // exception under "error-login" in the session the page context just created and redirects
	    // to login.jsp. The redirect still works because nothing has been written yet, the return
	    // skips all rendering, and the outer finally still releases the page context.
	    try {
			if(mySession == null) {
			    String errorMessage = "Your session has expired. Please login again.";		
				throw new Exception(errorMessage);
			}
		} catch(Exception ex) {
			ex.printStackTrace();
			session.setAttribute("error-login",ex);
			response.sendRedirect("login.jsp");
			return;
			
		}	
	

      out.write('\r');
      out.write('\n');
      out.write("\r\n\r\n\r\n\r\n\r\n\r\n\r\n\r\n\r\n<HTML>\r\n<HEAD>\r\n<META HTTP-EQUIV=\"Content-Type\" CONTENT=\"text/html; charset=UTF-8\">\r\n<META HTTP-EQUIV=\"Cache-Control\" content=\"no-cache\">\r\n<META HTTP-EQUIV=\"Pragma\" CONTENT=\"no-cache\">\r\n<META HTTP-EQUIV=\"Expires\" CONTENT=\"0\">\r\n<link href=\"css/uniload.css\" rel=\"stylesheet\" type=\"text/css\">\r\n</HEAD>\r\n\r\n\r\n");
 // The shutdown message is written unescaped, and only while a shutdown time is set.
 if ( Authenticate.getServerShutdownTime() != null ) { 
      out.write("\r\n    <font color=\"red\"><b><pre>\r\n");
      out.print( Authenticate.getServerShutdownMessage() );
      out.write("\r\n</pre></b></font>\r\n");
 } 
      out.write("\r\n\r\n<table cellpadding=\"0\" cellspacing=\"0\" border=\"0\" width=\"100%\" >\r\n  \t<tr>\r\n       <td>\r\n            <img border=\"0\" \r\n            src=\"ReloadImageServlet?source=application\" >\r\n        </td>\r\n        \r\n        \r\n");
// The menu is skipped only when the running class is named jsp_servlet.__login; for
// org.apache.jsp.scenario_jsp the test passes, so the menu is written.
if (!this.getClass().getName().equals("jsp_servlet.__login")) {
	// Project and user come from CurrentProjectContextHolder; if either is null, the exception
	// reaches the outer catch and is handed to the error page.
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
	// Ownership needs a non-null owner id equal to the user id and a project id other than -1.
	// Example: owner 7, user 7, project 3 gives true; the same ids with project -1 give false.
	if (projectOwnerId != null && projectOwnerId.intValue() == currentUser.getId() && currentProjectId != -1) {
		isCurrentUserOwner = true;
	}
      // The Main Menu link is always written. Most later links need a permission and also need the
      // user not to be foundation-only.
      out.write("<td><div style=\"text-align: center;\">\r\n\t<a title=\"Main Menu\" href=\"mainmenu.jsp\">MM</a>\r\n");
 if (hasWritePermission && !isFoundationOnly) { 
      out.write("\r\n<a title=\"Import Data\" href=\"importFromZipFile.jsp\">ID</a>\r\n");
} 
 if (hasReadPermission && !isFoundationOnly) { 
      out.write("\r\n        <a title=\"Browse Repository by Oracle Navigator\" href=\"treeView.jsp\">BRbON</a>\r\n        <a title=\"Knowledge Base Quick Access\" href=\"favoritesTables.jsp\">KBQA</a>\r\n");
 } 
 // The Foundation link depends only on the project name being non-null and not "N/A", not on any
 // permission.
 if (projectName!=null && !projectName.equals("N/A")) { 
      out.write("\r\n        <a title=\"Foundation\" href=\"FoundationStepManager?action=");
      out.print("ACTION_PRO_INIT");
      out.write("&currentStepId=1\" target=\"_blank\">F</a>\r\n");
 } 
 if (!isFoundationOnly) { 
      out.write("\r\n        <a title=\"Build Project\" href=\"importSCFromFile.jsp\" target=\"_blank\">BP</a>\r\n");
 } 
 if (!isFoundationOnly && hasLibrarianPermission ) { 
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
      // The Job Controller link has no condition.
      out.write("\r\n        <a title=\"Job Controller\" href=\"backgroundControllerPanel.jsp\">JC</a>\r\n");
 if (hasReadPermission && !isFoundationOnly) { 
      out.write("\r\n        <a title=\"Navigations Management\" href=\"scenario.jsp\">NM</a>\r\n");
 } 
 if (hasLibrarianPermission && !isFoundationOnly) { 
      out.write("\r\n        <a title=\"Maintain Inventory/Navigation\" href=\"treeView.jsp?isInvNavMaintenance=true\">MI/N</a>     \r\n");
} 
 if (hasLibrarianPermission && !isFoundationOnly) { 
      // Both import links are built from fixed strings: the title fragment is already
      // percent-encoded, and the command value names the import kind.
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
 // Knowledge base maintenance and version control appear only for an enabled project and only when
 // the user has librarian permission or is an admin.
 if (myProjectSession != null && myProjectSession.isEnabled() && (hasLibrarianPermission || isAdmin)) { 
      out.write("\r\n          <a title=\"Knowledge Base Maintenance\" href=\"massupdateKB.jsp\">KBM</a>\r\n          <a title=\"Version Control\" href=\"versionControl.jsp\">VC</a>\r\n");
} 
      // The Users link has no condition, while Groups, session management and logo setup below
      // require admin.
      out.write("\r\n          <a title=\"Users\" href=\"userlist.jsp\">U</a>\r\n");
 if (isAdmin ) { 
      out.write("\r\n          <a title=\"Groups\" href=\"groupList.jsp\">G</a>\r\n          <a title=\"User Session Management\" href=\"Authenticate?action=usersSession\">USM</a>\r\n          <a title=\"Logos Setup\" href=\"logoSetup.jsp\">LS</a>\r\n");
} 
      out.write("\r\n    \r\n\r\n\r\n    </div></td>");

}

      // Closes the header's own HTML document; the page body follows as a second document in the
      // same response.
      out.write("\r\n        \r\n        <td>\r\n            <img border=\"0\" align=\"right\" \r\n            src=\"ReloadImageServlet?source=company\" >\r\n        </td>\r\n    </tr>\r\n  </table>\r\n  <table cellpadding=\"0\" cellspacing=\"0\" border=\"0\" width=\"100%\" >\r\n  \t<tr>\r\n        <td height=\"2\" class=\"greenyTableLine\">\r\n        </td>\r\n        <td height=\"2\" class=\"greenyTableLine\">\r\n        </td>\r\n    </tr>\r\n  </table>\r\n  \r\n  </HTML>");
      // simulate reads the responsibility, label filters and logging checkbox, appends them
      // URI-encoded to nextURL, and opens the result in a named window. It can append directly
      // because fullURL already ends with '&'.
      out.write("\r\n\r\n\r\n\r\n\r\n\r\n\r\n\r\n\r\n<html>\r\n<head>\r\n<title>Navigations Management</title>\r\n<link href=\"css/inv-nav.css\" rel=\"stylesheet\" type=\"text/css\" />\r\n<script type=\"text/javascript\" src=\"javascript/prototype.js\"></script>\r\n<script type=\"text/javascript\" src=\"javascript/tables.js\"></script>\r\n<script type=\"text/javascript\">\r\ndocument.observe('click', function(e) \r\n{\r\n\tvar event = e.element();\r\n\tif ( event.id.indexOf('suggestionCell') == -1 && \r\n\t\t event.id != 'suggestionTable' &&  \r\n\t\t event.id != 'inclusiveFilterINPUT' ) \r\n\t{\r\n\t\tremoveSuggestionTable();\r\n\t}\r\n\tdisplayFiltersAfterClick(event, true);\r\n});\r\ndocument.observe('keyup', function(e) \r\n{\r\n\tdisplayFiltersAfterKeyup(e.element(), true);\r\n});\r\n</script>\r\n<SCRIPT language=\"JavaScript\">\r\n\r\nfunction showpop(popurl){\r\n   //alert('oli');\r\n   window.open(popurl,\"\",\"left=50, top=50,width=900,height=600,toolbar=no,menubar=no,location=no,scrollbars=yes,resizable=yes\");\r\n}\r\n\r\n\r\nfunction simulate(navName,nextURL)\r\n{\r\n var resp=document.getElementById('resp').value;\r\n var inclFilters=document.getElementById('inclusiveFilterINPUT').value;");
      out.write("\r\n var loggingStatus=document.getElementById('loggingStatus').checked;\r\n\r\n nextURL=nextURL+'resp='+encodeURIComponent(resp);\r\n nextURL=nextURL+'&inclFilters='+encodeURIComponent(inclFilters);\r\n nextURL=nextURL+'&loggingStatus='+loggingStatus;\r\n nextURL=nextURL+'&command=simulate&navName='+encodeURIComponent(navName);\r\n //alert(nextURL);\r\n window.open(nextURL,'mywindow','width=900,height=800,status=yes,menubar=yes,scrollbars=yes,resizable=yes');\r\n}\r\n\r\n</script>\r\n\r\n</head>\r\n<body>\r\n");

	// The same pre-existing session checked above. Its window token builds the base URL, for
	// example token abc gives ExtractServlet?sessionId=abc&.
	HttpSession mysession = request.getSession(false);
    // An error and a success text may be left in the session by an earlier request; each is
    // cleared below once shown.
    Throwable parseException = SCUtil.getThrowableObjectFromHttpSession(session, "error-del-nav");
    String successMessage = SCUtil.getStringProperty(session, "success-parsing", false);
    String sessionId = com.pritetec.configurator.SessionFilter.getWindowToken(mysession);
	String url = "sessionId="+sessionId+"&";

	String fullURL = "ExtractServlet?"+url;
    Project myProjectSession = CurrentProjectContextHolder.getProject();
	User currentUser = CurrentProjectContextHolder.getUser();
    // Boxed here and passed to the same permission check the header used; it only gates the
    // generate link in each row.
    Integer currentProjectId = myProjectSession.getId();
    boolean hasExecutePermission = currentUser.hasExecutePermission(currentProjectId);
      out.write("\r\n<br>\r\n<a href=\"mainmenu.jsp\">Go back to the Main page</a>\r\n<br/>\r\n<br/>\r\n<div class=\"c008833Bold10\">\r\n");
 // The success text is written without escaping and then removed, so it shows on one page load
 // only.
 if( successMessage != null ){ 
      out.write("\r\n");
      out.print( successMessage);
      out.write("\r\n<hr/>\r\n");

	session.removeAttribute("success-parsing");
}
      out.write("\r\n</div>\r\n<table>\r\n    <TR>\r\n        <TD class=\"blueTitle13\" colSpan=\"2\">Navigations Management</TD>\r\n    </TR>\r\n    <TR>\r\n        <TD class=\"greenyTableLine\" colSpan=\"2\" height=\"1\"></TD>\r\n    </TR>\r\n</table>\r\n");
 // The error is removed before display, and its toString (class name plus message) is HTML-escaped
 // inside a read-only textarea.
 if( parseException != null ){ 
	mysession.removeAttribute("error-del-nav");
      out.write("\r\n<P><font color=\"red\"><b> The request failed because of the\r\nfollowing error:</b></font> <br>\r\n<textarea readonly=\"readonly\" COLS=\"60\" ROWS=\"5\">");
      out.print( escapeHtml(parseException.toString()));
      out.write("</textarea></P>\r\n");
} 
      out.write("\r\n\r\n<form name=\"form1\" method=\"post\">\r\n<P>Responsibility:&nbsp;&nbsp;&nbsp;&nbsp; <input type=\"text\"\r\n    id=\"resp\" size=\"40\" /></P>\r\n<table width=\"520px\" border=\"0\" cellPadding=\"0\">\r\n<tr>\r\n\t<td width=\"105px\" scope=\"col\"><div align=\"left\">Labels:</div></td>\r\n  \t<td width=\"415px\" scope=\"col\">\r\n    \t<div align=\"left\">\r\n            <input style=\"{display: block;}\" type=\"text\" name=\"inclFilters\" id=\"inclusiveFilterINPUT\" size=\"50\" autocomplete=\"off\"/>\r\n        </div>\r\n    </td>\r\n</tr>\r\n</table>\r\n<P><input type=\"CHECKBOX\" id=\"loggingStatus\"> Enable Logging</P>\r\n</form>\r\n\r\n<table cellspacing=\"0\" cellpadding=\"0\" border=\"0\">\r\n    <tr>\r\n        <td class=\"blueTitle13\">List of Navigations:</td>\r\n        <td class=\"blueTitle13\">&nbsp;&nbsp;&nbsp;&nbsp; <a\r\n            href=\"tablesNavigationsMapping.jsp\">Tables - Navigations mapping</a></td>\r\n    </tr>\r\n</table>\r\n\r\n<table style=\"border-collapse: collapse\" cellpadding=\"1\" cellspacing=\"0\"\r\n    border=\"0\" width=\"800\">\r\n    <tr>\r\n        <td class=\"tableHeader1\" style=\"border-left: 1px solid #f7f7e7\"\r\n");
      out.write("            width=\"500\">Navigation Name</td>\r\n        <!--<td class=\"tableHeader1\" style=\"border-left:1px solid #f7f7e7\" width=\"300\">Data mapper</td>-->\r\n        <td class=\"tableHeader1\" style=\"border-left: 1px solid #f7f7e7\"\r\n            width=\"200\">Action</td>\r\n    </tr>\r\n    ");

    	GeneralMnt bean = new GeneralMnt();
    	NavigationService navigationService = SpringUtil.getBean( NavigationService.class );
    	// Rows follow the list order, one per reference; an empty list leaves only the header row.
    	List<IdAndName> navigationReferences = navigationService.getNavigationReferences();
    	
    	for (int i=0; i< navigationReferences.size(); i++){
    		IdAndName navigationReference = navigationReferences.get(i);
    	
        
      out.write("\r\n\r\n    <tr>\r\n        <td style=\"border: 1px solid #cccc99\">\r\n        <div style=\"cursor: pointer\"\r\n            onmouseover=\"javascript:this.style.color='#6633FF'\"\r\n            onmouseout=\"javascript:this.style.color='#000000'\"\r\n            onclick=\"simulate('");
      // The name sits in a JavaScript literal inside a double-quoted onclick attribute, so it is
      // escaped for JavaScript first and then for HTML. The browser undoes the HTML layer before
      // running the script. Example: O'Neil becomes O\'Neil, then O\&#39;Neil in the markup, and
      // runs as O\'Neil.
      out.print(escapeHtml(escapeJsString(navigationReference.getName())) );
      out.write('\'');
      out.write(',');
      out.write('\'');
      // fullURL is written as-is into the second literal; it holds only the servlet name and the
      // window token.
      out.print(fullURL );
      out.write("')\">\r\n        ");
      // The visible cell text needs only HTML escaping.
      out.print(escapeHtml(navigationReference.getName()) );
      out.write("</div>\r\n        </td>\r\n\r\n        <td style=\"border: 1px solid #cccc99\">\r\n\r\n        <div style=\"cursor: pointer\"\r\n            onmouseover=\"javascript:this.style.color='#6633FF'\"\r\n            onmouseout=\"javascript:this.style.color='#000000'\">\r\n        ");
if (hasExecutePermission) {
      out.write(" <a target=\"_blank\"\r\n            href=\"generateSingleBWP.jsp?navName=");
      // URL encoding leaves only letters, digits, '.', '-', '*', '_', '+' and '%', so the HTML
      // escape then changes nothing. Example: "A B" becomes A+B.
      out.print(escapeHtml(encodeQueryValue(navigationReference.getName())) );
      out.write("\">\r\n        Generate BWP</a> &nbsp;&nbsp;&nbsp;&nbsp; ");
} 
      out.write("\r\n        </div>\r\n\r\n\r\n        </td>\r\n    </tr>\r\n    ");
} 
      out.write("\r\n</table>\r\n\r\n</body>\r\n</html>\r\n");
    } catch (java.lang.Throwable t) {
      // SkipPageException ends the page quietly. Any other throwable discards buffered output and
      // goes to handlePageException, which uses the error page given above.
      if (!(t instanceof SkipPageException)){
        out = _jspx_out;
        if (out != null && out.getBufferSize() != 0)
          out.clearBuffer();
        if (_jspx_page_context != null) _jspx_page_context.handlePageException(t);
      }
    } finally {
      // Runs on every exit, including the early return after the login redirect, so the page
      // context is always handed back to the factory.
      if (_jspxFactory != null) _jspxFactory.releasePageContext(_jspx_page_context);
    }
  }
}
