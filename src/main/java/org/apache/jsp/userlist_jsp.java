/*
 * Renders the user management page: it first confirms the request came with an existing session,
 * then writes a header whose navigation links depend on the current user's permissions, then lists
 * user accounts in a table. The current project and user come from CurrentProjectContextHolder,
 * and the account list comes from a UserDao bean obtained through SpringUtil. Administrators see
 * every account with checkboxes and add and delete controls, while other users see only their own
 * row. An error left in the session under "error-user" is shown once and then removed, and any
 * other failure is handed to the page context's error handling.
 */
package org.apache.jsp;

import com.pritetec.configurator.dao.UserDao;
import com.pritetec.configurator.domain.IdAndName;
import com.pritetec.configurator.domain.Project;
import com.pritetec.configurator.domain.User;
import com.pritetec.configurator.servlets.Authenticate;
import com.pritetec.configurator.utility.CurrentProjectContextHolder;
import com.pritetec.configurator.utility.SCUtil;
import com.pritetec.configurator.utility.SpringUtil;

import java.io.IOException;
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

public final class userlist_jsp extends HttpJspBase
    implements JspSourceDependent {

  /**
   * Paths of the two included pages, returned as is by getDependants so the container can track
   * them.
   */
  private static List _jspx_dependants;

  static {
    _jspx_dependants = new ArrayList(2);
    _jspx_dependants.add("/checkuser.jsp");
    _jspx_dependants.add("/uniloadheader.jsp");
  }

  /**
   * The JSP container calls this to learn which included pages this page was built from, so a
   * change to either one can trigger a rebuild.
   */
  public Object getDependants() {
    return _jspx_dependants;
  }

  // Escapes text for output inside HTML markup; null stays null.
  private static String escapeHtml(String text) {
    if (text == null) {
      return null;
    }
    // The builder starts at the input length because escaping only ever lengthens text; for
    // example "a<b" becomes "a&lt;b", which is six characters.
    StringBuilder escaped = new StringBuilder(text.length());
    for (int i = 0; i < text.length(); i++) {
      char c = text.charAt(i);
      // Only these five characters are replaced and every other character is copied unchanged, so
      // "R&D's" becomes "R&amp;D&#39;s".
      switch (c) {
        case '<': escaped.append("&lt;"); break;
        case '>': escaped.append("&gt;"); break;
        case '&': escaped.append("&amp;"); break;
        case '"': escaped.append("&quot;"); break;
        case '\'': escaped.append("&#39;"); break;
        default: escaped.append(c);
      }
    }
    return escaped.toString();
  }

  /**
   * Writes the whole page in one pass, and the order matters: session check, header and
   * navigation, data loading, error banner, table, then closing form.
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
      // The factory supplies the page context here and takes it back in the finally block, whether
      // the page succeeds or fails.
      _jspxFactory = JspFactory.getDefaultFactory();
      response.setContentType("text/html;charset=UTF-8");
      // getSession(false) returns null when no session exists instead of creating one. It is read
      // before getPageContext, which is asked for a session and may create one, so only this value
      // shows whether the client arrived with a session.
      HttpSession mySession = request.getSession(false);
      // Arguments name "generic_error.jsp" as the error page used by handlePageException, request
      // a session, and set an 8192-byte output buffer with autoflush on.
      pageContext = _jspxFactory.getPageContext(this, request, response,
      			"generic_error.jsp", true, 8192, true);
      _jspx_page_context = pageContext;
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;

      out.write('\r');
      out.write('\n');
 try{
   	// Throwing into the local catch turns a missing session into a redirect to login.jsp. The
   	// return stops the rest of the page from rendering.
   	if(mySession == null){
   	    String errorMessage="Your session has expired. Please login again.";
      	throw new Exception(errorMessage); 
    }
    
      } catch( Exception ex ) {
   	ex.printStackTrace();
    // The exception is stored on the page context's session, not on mySession, so it is available
    // to login.jsp under "error-login".
    session.setAttribute("error-login",ex);
    response.sendRedirect("login.jsp");
    return;
     }
      out.write('\r');
      out.write('\n');
      out.write("\r\n\r\n\r\n\r\n\r\n\r\n\r\n\r\n\r\n<HTML>\r\n<HEAD>\r\n<META HTTP-EQUIV=\"Content-Type\" CONTENT=\"text/html; charset=UTF-8\">\r\n<META HTTP-EQUIV=\"Cache-Control\" content=\"no-cache\">\r\n<META HTTP-EQUIV=\"Pragma\" CONTENT=\"no-cache\">\r\n<META HTTP-EQUIV=\"Expires\" CONTENT=\"0\">\r\n<link href=\"css/uniload.css\" rel=\"stylesheet\" type=\"text/css\">\r\n</HEAD>\r\n\r\n\r\n");

	// The shutdown banner appears only while a shutdown time is set, and the message is printed as
	// is inside a pre block.
	if (Authenticate.getServerShutdownTime() != null) {
	   out.write("\r\n    <font color=\"red\"><b><pre>\r\n");
	   out.print(Authenticate.getServerShutdownMessage());
	   out.write("\r\n</pre></b></font>\r\n");
	 } 
   
	out.write("\r\n\r\n<table cellpadding=\"0\" cellspacing=\"0\" border=\"0\" width=\"100%\" >\r\n  \t<tr>\r\n       <td>\r\n            <img border=\"0\" \r\n            src=\"ReloadImageServlet?source=application\" >\r\n        </td>\r\n        \r\n        \r\n");
 // The navigation block runs only when this class's name differs from "jsp_servlet.__login". This
 // class is named org.apache.jsp.userlist_jsp, so here it always runs.
 if (!getClass().getName().equals("jsp_servlet.__login")) {
	// Both the project and the user must be non-null at this point, because their methods are
	// called on them directly.
	Project myProjectSession=CurrentProjectContextHolder.getProject();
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
    boolean isCurrentUserOwner=false;
    // Ownership needs a known owner id, a match with the current user's id, and a project id other
    // than -1. For example, owner 7, user 7 and project 3 give true, while project -1 gives false.
    if (projectOwnerId != null && projectOwnerId.intValue() == currentUser.getId() && currentProjectId != -1) {
    	isCurrentUserOwner=true;
    }
   
	out.write("<td><div style=\"text-align: center;\">\r\n\t<a title=\"Main Menu\" href=\"mainmenu.jsp\">MM</a>\r\n");
 	// Most links are hidden from foundation-only users, and each link also needs read, write or
 	// librarian permission as tested.
 	if (hasWritePermission && !isFoundationOnly) {
	out.write("\r\n<a title=\"Import Data\" href=\"importFromZipFile.jsp\">ID</a>\r\n");
 	}
 	if (hasReadPermission && !isFoundationOnly) {
	out.write("\r\n        <a title=\"Browse Repository by Oracle Navigator\" href=\"treeView.jsp\">BRbON</a>\r\n        <a title=\"Knowledge Base Quick Access\" href=\"favoritesTables.jsp\">KBQA</a>\r\n");
 	}
 	// The foundation link opens in a new window and appears only when the project has a name other
 	// than "N/A", whatever the user's permissions.
 	if (projectName != null && !projectName.equals("N/A")) {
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
	// The job controller link is always shown.
	out.write("\r\n        <a title=\"Job Controller\" href=\"backgroundControllerPanel.jsp\">JC</a>\r\n");
 	if (hasReadPermission && !isFoundationOnly) {
	out.write("\r\n        <a title=\"Navigations Management\" href=\"scenario.jsp\">NM</a>\r\n");
 	}
	if (hasLibrarianPermission && !isFoundationOnly) {
	out.write("\r\n        <a title=\"Maintain Inventory/Navigation\" href=\"treeView.jsp?isInvNavMaintenance=true\">MI/N</a>     \r\n");
 	}
 	if (hasLibrarianPermission && !isFoundationOnly) {
  	// Both import links pass a page title and an upload command as query parameters, built from
  	// literal strings. Their values differ only in the inventory or navigation wording.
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
 	// These two links need an enabled project and either librarian permission or administrator
 	// rights.
 	if (myProjectSession != null && myProjectSession.isEnabled() && (hasLibrarianPermission || isAdmin)) {
	out.write("\r\n          <a title=\"Knowledge Base Maintenance\" href=\"massupdateKB.jsp\">KBM</a>\r\n          <a title=\"Version Control\" href=\"versionControl.jsp\">VC</a>\r\n");
 	}
	// The Users link is always shown, and administrators also get group, session and logo links.
	out.write("\r\n          <a title=\"Users\" href=\"userlist.jsp\">U</a>\r\n");
 	if (isAdmin) {
	out.write("\r\n          <a title=\"Groups\" href=\"groupList.jsp\">G</a>\r\n          <a title=\"User Session Management\" href=\"Authenticate?action=usersSession\">USM</a>\r\n          <a title=\"Logos Setup\" href=\"logoSetup.jsp\">LS</a>\r\n");
 	}
	out.write("\r\n    \r\n\r\n\r\n    </div></td>");
}
	out.write("\r\n        \r\n        <td>\r\n            <img border=\"0\" align=\"right\" \r\n            src=\"ReloadImageServlet?source=company\" >\r\n        </td>\r\n    </tr>\r\n  </table>\r\n  <table cellpadding=\"0\" cellspacing=\"0\" border=\"0\" width=\"100%\" >\r\n  \t<tr>\r\n        <td height=\"2\" class=\"greenyTableLine\">\r\n        </td>\r\n        <td height=\"2\" class=\"greenyTableLine\">\r\n        </td>\r\n    </tr>\r\n  </table>\r\n  \r\n  </HTML>");
	out.write("\r\n \r\n\r\n\r\n\r\n");

	// Sets the encoding used to decode request parameters; it only affects parameters read after
	// this call.
	request.setCharacterEncoding("UTF-8");
	
	Project myProjectSession	  = CurrentProjectContextHolder.getProject();
	User currentUser              = CurrentProjectContextHolder.getUser();
	int currentUserId = currentUser.getId();
	myProjectSession.getId();
	boolean isAdmin = currentUser.isAdmin();
	
	// Loads all accounts up front, so the count below includes rows a non-administrator will not
	// see.
	UserDao userDao=SpringUtil.getBean(UserDao.class);
	List<User> users = userDao.getUsers(false);
	
	out.write("\r\n<link rel=\"stylesheet\" style=\"text/css\" href=\"css/projectExplorer.css\"/>\r\n<link rel=\"stylesheet\" style=\"text/css\" href=\"css/inv-nav.css\"/>\r\n<script type=\"text/javascript\" src=\"javascript/prototype.js\"></script>\r\n<script type=\"text/javascript\" src=\"javascript/displayUtil.js\"></script>\r\n<title>SwiftConfigurator - User Management</title>\r\n<br>\r\n<a href=\"mainmenu.jsp\">Go back to the Main menu</a>\r\n<br>\r\n<br>\r\n   ");

   HttpSession mysession = request.getSession(false);
   // An error left in the session by another request is shown once: it is removed from mysession
   // before its message is printed.
   Throwable exception = SCUtil.getThrowableObjectFromHttpSession(session, "error-user");
    
   if (exception != null) {
	   mysession.removeAttribute("error-user");
   
out.write("\r\n   <blockquote>\r\n   <font color=\"red\"><b>Unable to complete the request because of the following error(s):\r\n   <br/>");
out.print(exception.getMessage());
out.write(" </b></font>\r\n   </blockquote>\r\n   ");

   }
   
out.write("\r\n<table width=\"100%\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\r\n  <tr>\r\n    <td width=\"830\" height=\"202\">\r\n    <blockquote>\r\n        <table width=\"100%\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\r\n          <tr>\r\n            <td width=\"116%\" class=\"blueTitle13\">User Management</td>\r\n          </tr>\r\n          <tr>\r\n            <td height=\"1\" class=\"greenyTableLine\"></td>\r\n          </tr>\r\n          <tr>\r\n            <td>This server has ");
// Prints the size of the full list, not the number of rows shown to this user.
out.print(users.size());
out.write(" user account(s)</td>\r\n          </tr>\r\n        </table>\r\n        <br>\r\n        ");
// The delete button runs a client-side script and names the form frmDeleteUser, which is declared
// empty at the end of the page.
if (isAdmin) {
out.write("\r\n        <br>\r\n        <a href=\"user.jsp\">\r\n          <img src=\"images/btn-addnew.gif\"  border=\"0\"></a>\r\n        <img src=\"images/btn-delete.gif\" \r\n             onclick=\"ProjectCommand.deleteObjectList(DELETION_OBJECT_TYPE.USER, 'frmDeleteUser')\" \r\n             class=\"handPointer\">\r\n        </img>\r\n          &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;<a href=\"userSizes.jsp\">View User Size Report</a>\r\n        <br>\r\n        ");
}
out.write("\r\n    <br>\r\n        <table style=\"border-collapse:collapse\" cellpadding=\"1\" cellspacing=\"0\" border=\"0\" width=\"700\"\r\n        summary=\"\">\r\n          <tr>\r\n            ");
// The select-all checkbox toggles every checkbox whose id starts with "user_", matching the ids
// given to each row below.
if (isAdmin) {
out.write("\r\n            <th class=\"tableHeader1\" width=\"1%\" style=\"border-left:1px solid #cccc99\">\r\n              <input type=\"checkbox\" id=\"selectAll\" \r\n                     onclick=\"ProjectCommand.selectAllOrDeselectAll(this, 'user_', true)\">\r\n              </input>\r\n            </th>\r\n            ");
}
out.write("\r\n            <th width=\"25\" class=\"tableHeader1\" style=\"border-left:1px solid #f7f7e7\" scope=\"col\">\r\n            <div align=\"center\">Status</div></th>\r\n            <th class=\"tableHeader1\" scope=\"col\">Full Name</th>\r\n            <th class=\"tableHeader1\" scope=\"col\">Groups</th>\r\n            <th class=\"tableHeader1\" scope=\"col\">Administrator</th>\r\n          </tr>\r\n");

	// Each account is prepared before the visibility test, so names, groups and status are
	// computed even for rows that are then skipped.
	for (int i = 0; i < users.size(); i++) {
		 
		User user = users.get(i);
		Integer userId = user.getId();
		String firstName = user.getFirstName();
		String lastName = user.getLastName();
		boolean isUserAdmin = user.isAdmin();
		// The administrator column shows "Yes" or stays blank.
		String isUserAdminStr = "";
		if (isUserAdmin) {
			isUserAdminStr = "Yes";
		}
		// Group names are escaped and joined with commas, then the trailing comma is cut off. For
		// example, groups "dev" and "ops" become "dev,ops", and no groups leaves an empty cell.
		StringBuffer groupList = new StringBuffer();
		for (IdAndName idAndName : user.getGroups()) {
			groupList.append(escapeHtml(idAndName.getName())).append(",");
		}
		if (groupList.length() > 0) {
			groupList.setLength(groupList.length() - ",".length());
		}
		boolean enabled = user.isEnabled();
		String image = "";
		// An enabled account shows the green bullet image, and a disabled one shows the red cross
		// image.
		if (enabled) {
			image = "images/bulletOKgreen.gif";
		} else {
			image = "images/bulletREDx.gif";
		}
			
	
out.write("\r\n\r\n          ");
// Non-administrators see only their own row. userId is an Integer and currentUserId an int that is
// boxed for equals, so the test compares values: 5 equals 5.
if (isAdmin || userId.equals(currentUserId)) {
out.write("\r\n          <tr>\r\n            ");
if (isAdmin) {
// The checkbox id user_<id> carries the account id and matches the prefix the select-all and
// delete scripts work on.
out.write("\r\n            <td class=\"cellEven\" style=\"border:1px solid #cccc99\">\r\n              <input id=\"user_");
out.print(userId);
out.write("\" type=\"checkbox\" \r\n                onclick=\"ProjectCommand.checkSelectAllCondition(this, 'user_', $('selectAll'))\"></input>\r\n            </td>\r\n            ");
}
out.write("\r\n            <td class=\"cellEven\" style=\"border:1px solid #cccc99\">\r\n              <div align=\"center\">\r\n                <img src=\"");
out.print(image);
out.write("\"  border=0>\r\n              </div>\r\n            </td>\r\n            <td class=\"cellEven\" style=\"border:1px solid #cccc99\">\r\n              <a href=\"user.jsp?userId=");
// The account id is used both in the edit link's query string and as the span's element id.
out.print(userId);
out.write("\">\r\n                  <span id=\"");
out.print(userId);
out.write("\">");
// Names are escaped before output, so markup in a first or last name is shown as text.
out.print(escapeHtml(firstName));
out.write("&nbsp;");
out.print(escapeHtml(lastName));
out.write("</span>\r\n              </a>\r\n             </td>\r\n             <td class=\"cellEven\" style=\"border:1px solid #cccc99\">\r\n                  ");
out.print(groupList);
out.write("\r\n             </td>\r\n             <td class=\"cellEven\" style=\"border:1px solid #cccc99\">\r\n                  ");
out.print(isUserAdminStr);
out.write("\r\n             </td>\r\n            </tr>\r\n          ");
}
out.write("\r\n\r\n");
 }
out.write("\r\n        </table>\r\n\r\n         ");
// The add and delete controls are repeated below the table for administrators only.
if (isAdmin) {
out.write("\r\n        <br>\r\n        <a href=\"user.jsp\">\r\n          <img src=\"images/btn-addnew.gif\"  border=\"0\"></a>\r\n        <img src=\"images/btn-delete.gif\" \r\n             onclick=\"ProjectCommand.deleteObjectList(DELETION_OBJECT_TYPE.USER, 'frmDeleteUser')\" \r\n             class=\"handPointer\">\r\n        </img>\r\n        <br>\r\n        ");
}
out.write("\r\n      </blockquote>\r\n     </td>\r\n  </tr>\r\n</table>\r\n\r\n<form id=\"frmDeleteUser\" action=\"ProjectServlet\" method=\"post\"></form>\r\n\r\n</BODY>\r\n</HTML>\r\n");
  } catch (Throwable t) {
    // A SkipPageException ends the page quietly. Any other throwable discards buffered output and
    // is passed to handlePageException, which goes to the error page.
    if (!(t instanceof SkipPageException)){
      out = _jspx_out;
      if (out != null && out.getBufferSize() != 0)
        out.clearBuffer();
      if (_jspx_page_context != null) _jspx_page_context.handlePageException(t);
    }
  } finally {
    // The page context is always released, including after a redirect return or a failure, and
    // only when the factory was obtained.
    if (_jspxFactory != null) _jspxFactory.releasePageContext(_jspx_page_context);
  }
}
}
