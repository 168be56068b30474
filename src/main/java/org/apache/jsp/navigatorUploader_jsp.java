/*
 * Serves an HTML page for uploading a navigator file. A single request pass runs in _jspService.
 * It first writes the included header, whose link menu is filtered by the current user's
 * permissions from CurrentProjectContextHolder. It then writes an upload form whose button posts
 * to ExtractServlet with the session's window token. Finally it shows, once, any upload error kept
 * in the HTTP session, HTML-escaped. Any other failure is discarded from the buffer and passed to
 * the page context, and the context is released in every case.
 */
package org.apache.jsp;

import com.pritetec.configurator.domain.Project;
import com.pritetec.configurator.domain.User;
import com.pritetec.configurator.servlets.Authenticate;
import com.pritetec.configurator.utility.CurrentProjectContextHolder;
import com.pritetec.configurator.utility.SCUtil;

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

public final class navigatorUploader_jsp extends HttpJspBase
    implements JspSourceDependent {

  /**
   * Lists the one page whose content is written inline here, so the container can track it as a
   * source dependency through getDependants.
   */
  private static List _jspx_dependants;

  static {
    _jspx_dependants = new ArrayList(1);
    _jspx_dependants.add("/uniloadheader.jsp");
  }

  public Object getDependants() {
    return _jspx_dependants;
  }

  /**
   * Replaces the five HTML-special characters with entities, e.g. "a<b & 'c'" becomes "a&lt;b
   * &amp; &#39;c&#39;". s must not be null; the buffer starts at s.length() and grows as entities
   * are added.
   */
  private static String escapeHtml(String s) {
    StringBuffer sb = new StringBuffer(s.length());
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
   * Writes the whole response from the request and from the thread's current project and user. The
   * header part and the body part each read these separately into their own local variables.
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
      // Sets generic_error.jsp as the error page and requests a session. Output is buffered in
      // 8192 characters with auto-flush, so a failure before the first flush can still be cleared
      // and redirected.
      pageContext = _jspxFactory.getPageContext(this, request, response,
      			"generic_error.jsp", true, 8192, true);
      _jspx_page_context = pageContext;
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;

      out.write("\r\n");
      out.write("\r\n");
      out.write("\r\n");

//uniloadheader.jsp

      out.write("\r\n");
      out.write("\r\n\r\n\r\n\r\n\r\n\r\n\r\n\r\n<HTML>\r\n<HEAD>\r\n<META HTTP-EQUIV=\"Content-Type\" CONTENT=\"text/html; charset=UTF-8\">\r\n<META HTTP-EQUIV=\"Cache-Control\" content=\"no-cache\">\r\n<META HTTP-EQUIV=\"Pragma\" CONTENT=\"no-cache\">\r\n<META HTTP-EQUIV=\"Expires\" CONTENT=\"0\">\r\n<link href=\"css/uniload.css\" rel=\"stylesheet\" type=\"text/css\">\r\n</HEAD>\r\n\r\n\r\n");
      // The red shutdown banner appears only while a shutdown time is set.
      if (Authenticate.getServerShutdownTime() != null) { 
      out.write("\r\n    <font color=\"red\"><b><pre>\r\n");
      out.print( Authenticate.getServerShutdownMessage() );
      out.write("\r\n</pre></b></font>\r\n");
      } 
      out.write("\r\n\r\n<table cellpadding=\"0\" cellspacing=\"0\" border=\"0\" width=\"100%\" >\r\n  \t<tr>\r\n       <td>\r\n            <img border=\"0\" \r\n            src=\"ReloadImageServlet?source=application\" >\r\n        </td>\r\n        \r\n        \r\n");
// This class's name is org.apache.jsp.navigatorUploader_jsp and the class is final, so the test is
// true and the menu block always runs here.
if (!this.getClass().getName().equals("jsp_servlet.__login")) { 
	// The project and user are read without a null check and dereferenced at once, so both must be
	// present for this request.
	Project myProjectSession = CurrentProjectContextHolder.getProject();
	String projectName = myProjectSession.getName();
	User currentUser = CurrentProjectContextHolder.getUser();
	int currentProjectId = myProjectSession.getId();
	boolean hasReadPermission = currentUser.hasReadPermission(currentProjectId);
	boolean hasWritePermission = currentUser.hasWritePermission(currentProjectId);
	boolean hasExecutePermission = currentUser.hasExecutePermission(currentProjectId);
	boolean isAdmin = currentUser.isAdmin();
	boolean isFoundationOnly= currentUser.isFoundationOnly();
	boolean hasLibrarianPermission = currentUser.hasLibrarianPermission(currentProjectId);
	
	Integer projectOwnerId = myProjectSession.getOwnerId();
	boolean isCurrentUserOwner = false;
	// A user counts as owner only when the project has an owner id equal to the user's id and the
	// project id is not -1.
	if(projectOwnerId != null && (projectOwnerId.intValue() == currentUser.getId()) && currentProjectId!=-1){
		isCurrentUserOwner = true;
	}
	

      out.write("<td><div style=\"text-align: center;\">\r\n\t<a title=\"Main Menu\" href=\"mainmenu.jsp\">MM</a>\r\n");

	// Each link below has its own guard. For example, a foundation-only user on a project named
	// "X" gets MM, F, JC and U, plus KBM/VC or the admin links only through the checks that ignore
	// isFoundationOnly.
	if(hasWritePermission && !isFoundationOnly){
							  
      out.write("\r\n<a title=\"Import Data\" href=\"importFromZipFile.jsp\">ID</a>\r\n");
 } 

if(hasReadPermission && !isFoundationOnly){ 

      out.write("\r\n        <a title=\"Browse Repository by Oracle Navigator\" href=\"treeView.jsp\">BRbON</a>\r\n        <a title=\"Knowledge Base Quick Access\" href=\"favoritesTables.jsp\">KBQA</a>\r\n");
 } 
// The Foundation link is hidden when the project has no name or its name is exactly "N/A".
// Otherwise it opens FoundationStepManager?action=ACTION_PRO_INIT&currentStepId=1 in a new window.
if(projectName!=null && !projectName.equals("N/A")){ 

      out.write("\r\n        <a title=\"Foundation\" href=\"FoundationStepManager?action=");
      out.print( "ACTION_PRO_INIT" );
      out.write("&currentStepId=1\" target=\"_blank\">F</a>\r\n");
}
	if(!isFoundationOnly){
      out.write("\r\n        <a title=\"Build Project\" href=\"importSCFromFile.jsp\" target=\"_blank\">BP</a>\r\n");	
	}
	if ( !isFoundationOnly && hasLibrarianPermission){

      out.write("\r\n        <a title=\"Patch Current Project\" href=\"patchCurrentProject.jsp\" target=\"_blank\">PCP</a>\r\n");
 } 

	if(hasLibrarianPermission && !isFoundationOnly){

      out.write("\r\n        <a title=\"Business Rules Administration\" href=\"applyBusinessRules.jsp\">BR</a>\r\n");
}// end if
	
      out.write("\r\n\r\n");
	if(hasReadPermission && !isFoundationOnly){
							

      out.write("\r\n        <a title=\"Generation Profiles\" href=\"newprofilelist.jsp\">GP</a>\r\n");
 } 

if(hasReadPermission && !isFoundationOnly){ 

      out.write("\r\n        <a title=\"Scenario Maintenance\" href=\"newscenariolist.jsp\">SM</a>\r\n");
 } 

      // Job Controller is written with no permission check.
      out.write("\r\n        <a title=\"Job Controller\" href=\"backgroundControllerPanel.jsp\">JC</a>\r\n");
 if(hasReadPermission && !isFoundationOnly){	

      out.write("\r\n        <a title=\"Navigations Management\" href=\"scenario.jsp\">NM</a>\r\n");
}	

	if(hasLibrarianPermission && !isFoundationOnly){
	
      out.write("\r\n        <a title=\"Maintain Inventory/Navigation\" href=\"treeView.jsp?isInvNavMaintenance=true\">MI/N</a>     \r\n");
 } 

		if(hasLibrarianPermission && !isFoundationOnly){
						 	
									
      // Builds links such as
      // importOrReplace.jsp?pageTitleFragment=Import/Replace%20Inventory&extractServletUploadCommand=IMPORT_INVENTORY,
      // and the same for IMPORT_NAVIGATION.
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
 if(!isFoundationOnly){ 

      out.write("\r\n          <a title=\"Projects\" href=\"projectList.jsp\">P</a>\r\n");
 } 



// Unlike most links, this one does not test isFoundationOnly. It requires an enabled project and
// either librarian or admin rights.
if(myProjectSession != null && myProjectSession.isEnabled() && (hasLibrarianPermission || isAdmin)){ 

      out.write("\r\n          <a title=\"Knowledge Base Maintenance\" href=\"massupdateKB.jsp\">KBM</a>\r\n          <a title=\"Version Control\" href=\"versionControl.jsp\">VC</a>\r\n");
		 } 



      // The Users link is shown to every user who reaches this block.
      out.write("\r\n          <a title=\"Users\" href=\"userlist.jsp\">U</a>\r\n");
 if(isAdmin){ 

      out.write("\r\n          <a title=\"Groups\" href=\"groupList.jsp\">G</a>\r\n          <a title=\"User Session Management\" href=\"Authenticate?action=usersSession\">USM</a>\r\n          <a title=\"Logos Setup\" href=\"logoSetup.jsp\">LS</a>\r\n");
 } 


      out.write("\r\n    \r\n\r\n\r\n    </div></td>");
} 

      out.write("\r\n        \r\n        <td>\r\n            <img border=\"0\" align=\"right\" \r\n            src=\"ReloadImageServlet?source=company\" >\r\n        </td>\r\n    </tr>\r\n  </table>\r\n  <table cellpadding=\"0\" cellspacing=\"0\" border=\"0\" width=\"100%\" >\r\n  \t<tr>\r\n        <td height=\"2\" class=\"greenyTableLine\">\r\n        </td>\r\n        <td height=\"2\" class=\"greenyTableLine\">\r\n        </td>\r\n    </tr>\r\n  </table>\r\n  \r\n  </HTML>");
      out.write("\r\n");
      out.write("\r\n<HTML>\r\n<HEAD>\r\n<META HTTP-EQUIV=\"Content-Type\" CONTENT=\"text/html; charset=UTF-8\">\r\n<META HTTP-EQUIV=\"Cache-Control\" content=\"no-cache\">\r\n<META HTTP-EQUIV=\"Pragma\" CONTENT=\"no-cache\">\r\n<META HTTP-EQUIV=\"Expires\" CONTENT=\"0\">\r\n<link href=\"css/uniload.css\" rel=\"stylesheet\" type=\"text/css\">\r\n\r\n<title>SwiftConfigurator - Navigator upload</title>\r\n\r\n<script language=\"JavaScript\">\r\nfunction uploadNavigator(url)\r\n{\r\n  document.form1.action = url\r\n  document.form1.submit();\r\n}\r\n</script>\r\n\r\n</HEAD>\r\n<BODY>\r\n");

// The same key is used below both to read the stored error and to remove it, so the two must stay
// equal.
String THROWABLE_KEY_NAV = "error-upload-nav";


// request.getSession() returns the same session that pageContext gave as session, so reading the
// error through one and removing it through the other acts on one attribute.
HttpSession mysession = request.getSession();
String sessionId = com.pritetec.configurator.SessionFilter.getWindowToken(mysession);
// The upload target carries the window token, e.g.
// ExtractServlet?sessionId=ABC&command=uploadNavigator.
String url = "ExtractServlet?sessionId=" +
    sessionId + "&command=uploadNavigator";




// Yields the Throwable stored in the session under the key, or is tested as null below when none
// is there.
Throwable parseException = SCUtil.getThrowableObjectFromHttpSession(
    session, THROWABLE_KEY_NAV);

// These values are read again for the body, independently of the header's variables of the same
// names.
Project myProjectSession = CurrentProjectContextHolder.getProject();
User currentUser = CurrentProjectContextHolder.getUser();
Integer currentProjectId = myProjectSession.getId();
boolean hasReadPermission = currentUser.hasReadPermission(currentProjectId);
boolean hasWritePermission = currentUser.hasWritePermission(currentProjectId);
boolean isAdmin = currentUser.isAdmin();

      // The form has no action attribute. It is submitted only by the uploadNavigator script,
      // which sets the action to the ExtractServlet URL first.
      out.write("\r\n\r\n<br>\r\n<a href=\"mainmenu.jsp\">Go back to the Main page</a>\r\n<br>\r\n<br>\r\n\r\n <table>\r\n        <TR>\r\n            <TD class=blueTitle13 colSpan=2>Upload Navigator\r\n            </TD>\r\n        </TR>\r\n        <TR>\r\n            <TD class=greenyTableLine colSpan=2 height=1></TD>\r\n        </TR>\r\n     </table>\r\n\r\n     <blockquote>\r\n     <form name=\"form1\" id=\"f1\" method=\"POST\" enctype=\"multipart/form-data\" >\r\n        <input type=\"file\" name=\"myFile\" size=\"80\">  <br><br>\r\n\r\n             ");
 // Without write permission the upload link is not written. The file input still appears but
 // nothing submits it.
 if(hasWritePermission) { 
								 
                  
      out.write("\r\n                  <a href=\"javascript:uploadNavigator('");
      out.print( url );
      out.write("');\">\r\n              <img src=\"images/btn-upload.GIF\" width=\"74\" height=\"22\" border=\"0\" /></a>\r\n             ");
 } 

              
      out.write("\r\n\r\n\r\n              <br>\r\n           </form>\r\n\r\n          ");

          // The error is removed from the session before it is shown, so it appears on this load
          // only and not on the next.
          if (parseException != null) {
            mysession.removeAttribute(THROWABLE_KEY_NAV);
          
      out.write("\r\n          <P><font color=red><b>\r\n              The file was not imported because of the following error:</b></font>\r\n              <br>\r\n            <textarea readonly COLS=60 ROWS=5 >");
      // String.valueOf gives the Throwable's toString text, usually the class name and message.
      // escapeHtml turns any <, >, &, quotes or apostrophes in it into entities before it goes
      // into the textarea.
      out.print( escapeHtml(String.valueOf(parseException)) );
      out.write("</textarea>\r\n          </P>\r\n          </blockquote>\r\n          ");
 } 
      out.write("\r\n\r\n</BODY>\r\n</HTML>\r\n");
    } catch (Throwable t) {
      // SkipPageException only ends the page early, so it is neither cleared nor reported.
      if (!(t instanceof SkipPageException)){
        out = _jspx_out;
        // Partial output still in the buffer is dropped so the error page starts on a clean
        // response.
        if (out != null && out.getBufferSize() != 0)
          out.clearBuffer();
        if (_jspx_page_context != null) _jspx_page_context.handlePageException(t);
      }
    } finally {
      // Runs on success and failure alike, returning the page context obtained at the start.
      if (_jspxFactory != null) _jspxFactory.releasePageContext(_jspx_page_context);
    }
  }
}
