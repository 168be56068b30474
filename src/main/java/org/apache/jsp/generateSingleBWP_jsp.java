/*
 * Serves a page where a logged-in user enters labels and posts them to GenerateServlet to generate
 * a single BWP for the navigation named in the request. The page first rejects requests with no
 * existing session by redirecting to login.jsp. It then writes a header with an optional shutdown
 * notice and a menu whose links depend on the current project and user from
 * CurrentProjectContextHolder. Finally it writes the label form, with a one-time error message
 * read from the session. Any other failure is passed to the page context, which uses
 * generic_error.jsp as the error page.
 */
package org.apache.jsp;

import com.pritetec.configurator.domain.Project;
import com.pritetec.configurator.domain.User;
import com.pritetec.configurator.servlets.Authenticate;
import com.pritetec.configurator.utility.CurrentProjectContextHolder;
import com.pritetec.configurator.utility.SCUtil;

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

public final class generateSingleBWP_jsp extends HttpJspBase
    implements JspSourceDependent {

  /**
   * Lists the included pages this servlet was built from, so the JSP container can tell when those
   * sources change.
   */
  private static List<String> _jspx_dependants;

  static {
    _jspx_dependants = new ArrayList<String>(2);
    _jspx_dependants.add("/checkuser.jsp");
    _jspx_dependants.add("/uniloadheader.jsp");
  }

  /**
   * Returns the shared static list itself, not a copy.
   */
  public Object getDependants() {
    return _jspx_dependants;
  }

  // Escapes text for output inside HTML content or attribute values; null stays null.
  private static String escapeHtml(String value) {
    if (value == null) {
      return null;
    }
    // Capacity starts at the input length; each escaped character adds up to five more, and the
    // builder grows as needed.
    StringBuilder escaped = new StringBuilder(value.length());
    for (int i = 0; i < value.length(); i++) {
      char c = value.charAt(i);
      switch (c) {
        // The ampersand is escaped along with the rest, so text that already holds an entity is
        // escaped again. For example, "&lt;" becomes "&amp;lt;", and a<b & "c" becomes a&lt;b
        // &amp; &quot;c&quot;.
        case '&': escaped.append("&amp;"); break;
        case '<': escaped.append("&lt;"); break;
        case '>': escaped.append("&gt;"); break;
        case '"': escaped.append("&quot;"); break;
        case '\'': escaped.append("&#39;"); break;
        default: escaped.append(c);
      }
    }
    return escaped.toString();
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
      // The session must be read with false before getPageContext runs, because the page context
      // is requested with a session and would create one, so a later check would always see a
      // session.
      HttpSession mySession = request.getSession( false );
      // Arguments are the error page, whether a session is needed, an 8192-character buffer and
      // auto-flush.
      pageContext = _jspxFactory.getPageContext(this, request, response,
      			"generic_error.jsp", true, 8192, true);
      _jspx_page_context = pageContext;
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;

 
 
// The exception is thrown only to be caught at once, so it can be stored for login.jsp. The
// session used here is the new one made by the page context. The return still runs the finally
// block, so the page context is released.
try{ 
  if( mySession == null ){
      String errorMessage = "Your session has expired. Please login again.";
      throw new Exception( errorMessage );
  }
}catch( Exception ex ){
    ex.printStackTrace();
    session.setAttribute( "error-login", ex);
    response.sendRedirect("login.jsp");
    return;
}

      out.write('\r');
      out.write('\n');
      out.write("\r\n\r\n\r\n\r\n\r\n\r\n\r\n\r\n\r\n<HTML>\r\n<HEAD>\r\n<META HTTP-EQUIV=\"Content-Type\" CONTENT=\"text/html; charset=UTF-8\">\r\n<META HTTP-EQUIV=\"Cache-Control\" content=\"no-cache\">\r\n<META HTTP-EQUIV=\"Pragma\" CONTENT=\"no-cache\">\r\n<META HTTP-EQUIV=\"Expires\" CONTENT=\"0\">\r\n<link href=\"css/uniload.css\" rel=\"stylesheet\" type=\"text/css\">\r\n</HEAD>\r\n\r\n\r\n");

// The notice appears only while a shutdown time is set.
if( Authenticate.getServerShutdownTime() != null ){


      out.write("\r\n    <font color=\"red\"><b><pre>\r\n");
      out.print( Authenticate.getServerShutdownMessage() );
      out.write("\r\n</pre></b></font>\r\n");

}

      out.write("\r\n\r\n<table cellpadding=\"0\" cellspacing=\"0\" border=\"0\" width=\"100%\" >\r\n  \t<tr>\r\n       <td>\r\n            <img border=\"0\" \r\n            src=\"ReloadImageServlet?source=application\" >\r\n        </td>\r\n        \r\n        \r\n");

// The class name compared here never equals this class's name,
// org.apache.jsp.generateSingleBWP_jsp, so the menu is always built on this page.
if( !this.getClass().getName().equals(  "jsp_servlet.__login" ) ){
    //The menu is not shown on the login page
    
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
     // The null check must come first, because comparing the Integer with the int id unboxes it
     // and would throw NullPointerException on null. A project id of -1 never counts as owned.
     if(projectOwnerId != null && projectOwnerId == currentUser.getId() && currentProjectId != -1){
    	 isCurrentUserOwner = true;
     }
 

      out.write("<td><div style=\"text-align: center;\">\r\n\t<a title=\"Main Menu\" href=\"mainmenu.jsp\">MM</a>\r\n");

// Most links need a permission and also need isFoundationOnly to be false. For example, a user
// with write permission who is foundation-only gets no Import Data link.
if( hasWritePermission && ! isFoundationOnly ){


      out.write("\r\n<a title=\"Import Data\" href=\"importFromZipFile.jsp\">ID</a>\r\n");

}
if( hasReadPermission && ! isFoundationOnly){


      out.write("\r\n        <a title=\"Browse Repository by Oracle Navigator\" href=\"treeView.jsp\">BRbON</a>\r\n        <a title=\"Knowledge Base Quick Access\" href=\"favoritesTables.jsp\">KBQA</a>\r\n");

}
// The Foundation link ignores permissions and depends only on the project having a name other than
// "N/A".
if( projectName != null && ! projectName.equals( "N/A" ) ){


      // Together these writes produce href
      // FoundationStepManager?action=ACTION_PRO_INIT&currentStepId=1.
      out.write("\r\n        <a title=\"Foundation\" href=\"FoundationStepManager?action=");
      out.print( "ACTION_PRO_INIT" );
      out.write("&currentStepId=1\" target=\"_blank\">F</a>\r\n");

}
if( !isFoundationOnly ){


      out.write("\r\n        <a title=\"Build Project\" href=\"importSCFromFile.jsp\" target=\"_blank\">BP</a>\r\n");

}
if( !isFoundationOnly && hasLibrarianPermission ){


      out.write("\r\n        <a title=\"Patch Current Project\" href=\"patchCurrentProject.jsp\" target=\"_blank\">PCP</a>\r\n");

 }
 if( hasLibrarianPermission && ! isFoundationOnly ){


      out.write("\r\n        <a title=\"Business Rules Administration\" href=\"applyBusinessRules.jsp\">BR</a>\r\n");

}


      out.write("\r\n\r\n");
if( hasReadPermission && ! isFoundationOnly ){


      out.write("\r\n        <a title=\"Generation Profiles\" href=\"newprofilelist.jsp\">GP</a>\r\n");

}
if( hasReadPermission && ! isFoundationOnly ){


      out.write("\r\n        <a title=\"Scenario Maintenance\" href=\"newscenariolist.jsp\">SM</a>\r\n");

}
 

      // The Job Controller link is shown to every user who reaches the menu.
      out.write("\r\n        <a title=\"Job Controller\" href=\"backgroundControllerPanel.jsp\">JC</a>\r\n");

if( hasReadPermission && ! isFoundationOnly ){


      out.write("\r\n        <a title=\"Navigations Management\" href=\"scenario.jsp\">NM</a>\r\n");

}
if( hasLibrarianPermission && ! isFoundationOnly ){


      out.write("\r\n        <a title=\"Maintain Inventory/Navigation\" href=\"treeView.jsp?isInvNavMaintenance=true\">MI/N</a>     \r\n");

}
if( hasLibrarianPermission && ! isFoundationOnly ){


      // For inventory this builds
      // importOrReplace.jsp?pageTitleFragment=Import/Replace%20Inventory&extractServletUploadCommand=IMPORT_INVENTORY.
      // The navigation link differs only in the title and command.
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
if( !isFoundationOnly ){


      out.write("\r\n          <a title=\"Projects\" href=\"projectList.jsp\">P</a>\r\n");

}
// Knowledge Base Maintenance and Version Control need an enabled project and either librarian
// permission or admin rights.
if( myProjectSession != null && myProjectSession.isEnabled() && ( hasLibrarianPermission || isAdmin ) ){


      out.write("\r\n          <a title=\"Knowledge Base Maintenance\" href=\"massupdateKB.jsp\">KBM</a>\r\n          <a title=\"Version Control\" href=\"versionControl.jsp\">VC</a>\r\n");

}


      // The Users link has no permission check.
      out.write("\r\n          <a title=\"Users\" href=\"userlist.jsp\">U</a>\r\n");

if( isAdmin ){


      out.write("\r\n          <a title=\"Groups\" href=\"groupList.jsp\">G</a>\r\n          <a title=\"User Session Management\" href=\"Authenticate?action=usersSession\">USM</a>\r\n          <a title=\"Logos Setup\" href=\"logoSetup.jsp\">LS</a>\r\n");

}


      out.write("\r\n    \r\n\r\n\r\n    </div></td>");

}

      // The header ends its own HTML element, so the page body that follows is written as a second
      // html document in the same response.
      out.write("\r\n        \r\n        <td>\r\n            <img border=\"0\" align=\"right\" \r\n            src=\"ReloadImageServlet?source=company\" >\r\n        </td>\r\n    </tr>\r\n  </table>\r\n  <table cellpadding=\"0\" cellspacing=\"0\" border=\"0\" width=\"100%\" >\r\n  \t<tr>\r\n        <td height=\"2\" class=\"greenyTableLine\">\r\n        </td>\r\n        <td height=\"2\" class=\"greenyTableLine\">\r\n        </td>\r\n    </tr>\r\n  </table>\r\n  \r\n  </HTML>");
      // The submit() function defined here posts form1 and is called by the image link after the
      // form.
      out.write("\r\n\r\n\r\n\r\n\r\n\r\n<html>\r\n  <head>\r\n    <title>BWP generation</title>\r\n<link href=\"css/inv-nav.css\" rel=\"stylesheet\" type=\"text/css\" />\r\n<script type=\"text/javascript\" src=\"javascript/prototype.js\"></script>\r\n<script type=\"text/javascript\" src=\"javascript/tables.js\"></script>\r\n<script type=\"text/javascript\">\r\ndocument.observe('click', function(e) \r\n{\r\n\tvar event = e.element();\r\n\tif ( event.id.indexOf('suggestionCell') == -1 && \r\n\t\t event.id != 'suggestionTable' &&  \r\n\t\t event.id != 'inclusiveFilterINPUT' ) \r\n\t{\r\n\t\tremoveSuggestionTable();\r\n\t}\r\n\tdisplayFiltersAfterClick(event, true);\r\n});\r\ndocument.observe('keyup', function(e) \r\n{\r\n\tdisplayFiltersAfterKeyup(e.element(), true);\r\n});\r\n</script>\r\n</head>\r\n<script language=\"JavaScript\">\r\n\r\nfunction submit()\r\n{\r\n  document.form1.submit();\r\n}\r\n\r\n</script>\r\n<body >\r\n");

	 // A session already exists at this point, created or found by the page context, so this call
	 // does not need false.
	 HttpSession myPSession = request.getSession();
	 CurrentProjectContextHolder.getProject();
// navName may be null; it is then written as an empty injectorName, otherwise URL-encoded, in the
// form action.
String navName = 	request.getParameter("navName");

      out.write("\r\n<br>\r\n<a href=\"scenario.jsp\">\r\n<img src=\"images/btn-back.gif\" border=\"0\" ALIGN=\"ABSMIDDLE\"/></a>\r\n  <br><br>\r\n     <table>\r\n        <TR>\r\n            <TD class=\"blueTitle13\" colSpan=\"2\">Enter your labels\r\n            </TD>\r\n        </TR>\r\n        <TR>\r\n            <TD class=\"greenyTableLine\" colSpan=\"2\" height=\"1\"></TD>\r\n        </TR>\r\n     </table>\r\n     <br>\r\n\r\n     <blockquote>\r\n<form name=\"form1\" method=\"post\"\r\naction=\"GenerateServlet?action=generateSingleBWP&injectorName=");
      // The value is URL-encoded first so it is a valid query parameter, then HTML-escaped for the
      // attribute. For example, navName "a&b c" becomes "a%26b+c", which escaping leaves
      // unchanged. A missing navName gives an empty injectorName.
      out.print(escapeHtml(navName == null ? "" : URLEncoder.encode(navName, "UTF-8")));
      out.write("\" >\r\n<table width=\"520px\" border=\"0\" cellPadding=\"0\">\r\n<tr>\r\n\t<td width=\"105px\" scope=\"col\"><div align=\"left\">Labels:</div></td>\r\n  \t<td width=\"415px\" scope=\"col\">\r\n    \t<div align=\"left\">\r\n            <input style=\"{display: block;}\" type=\"text\" name=\"inclFilter\" id=\"inclusiveFilterINPUT\" size=\"50\" autocomplete=\"off\"/>\r\n        </div>\r\n    </td>\r\n</tr>\r\n<tr>\r\n    <td width=\"105px\" scope=\"col\"></td>\r\n    <td width=\"415px\" scope=\"col\">\r\n    </td>\r\n</tr>\r\n                                 \r\n        \r\n\r\n\r\n</table>\r\n  <div>&nbsp;</div>\r\n   ");

   // The error is removed right after it is read, so it is shown only once. A reload without a new
   // error shows no message.
   Throwable exception = SCUtil.getThrowableObjectFromHttpSession(myPSession, "error-gensingleBWP");
   if( exception != null ){
     myPSession.removeAttribute( "error-gensingleBWP" );

      out.write("\r\n   <font color=\"red\"><b>Unable complete the request because of the following error: </b></font>\r\n   <br/>\r\n   <textarea readonly=\"readonly\" COLS=\"60\" ROWS=\"5\">");
      // The message is escaped because it is written inside the textarea. A null message stays
      // null through escapeHtml, and JspWriter prints it as "null".
      out.print(escapeHtml(exception.getMessage()) );
      out.write("</textarea>\r\n   ");

   }

      out.write("\r\n   <br>\r\n   <a href=\"javascript:submit();\">\r\n         <img src=\"images/btn-submit.GIF\" border=\"0\"/>\r\n   </a>\r\n\r\n  </form>\r\n  </blockquote>\r\n  </body>\r\n</html>\r\n");
    } catch (Throwable t) {
      // SkipPageException ends the page without an error page. For other failures, buffered output
      // is discarded first so the error page does not follow a partly written page.
      if (!(t instanceof SkipPageException)){
        out = _jspx_out;
        if (out != null && out.getBufferSize() != 0)
          out.clearBuffer();
        // The page context was created with generic_error.jsp, so handling the exception here
        // sends the request to that page.
        if (_jspx_page_context != null) _jspx_page_context.handlePageException(t);
      }
    } finally {
      // Runs on every path, including the early return after the login redirect.
      if (_jspxFactory != null) _jspxFactory.releasePageContext(_jspx_page_context);
    }
  }
}
