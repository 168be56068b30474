/*
 * Renders the "Manage Inventories" page as a JSP servlet. It first writes a header with an
 * optional shutdown notice, two logo images and a menu of links. Each link is shown or hidden by
 * the current user's rights on the current project, both taken from CurrentProjectContextHolder.
 * It then writes a second HTML document. That document shows one-time status messages kept in the
 * session, and a form whose list box is filled by InventoryEditorService. Any failure is passed to
 * the page context, which forwards to generic_error.jsp, and the page context is released on every
 * path.
 */
package org.apache.jsp;

import com.pritetec.configurator.domain.Project;
import com.pritetec.configurator.domain.User;
import com.pritetec.configurator.servlets.Authenticate;
import com.pritetec.configurator.servlets.InventoryEditorService;
import com.pritetec.configurator.utility.CurrentProjectContextHolder;
import com.pritetec.configurator.utility.SCUtil;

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

public final class inventoriesList_jsp extends org.apache.jasper.runtime.HttpJspBase
    implements org.apache.jasper.runtime.JspSourceDependent {

  /**
   * Lists the included header page this page depends on; the static block fills it once per class
   * load with that single entry.
   */
  private static java.util.List _jspx_dependants;

  static {
    _jspx_dependants = new java.util.ArrayList(1);
    _jspx_dependants.add("/uniloadheader.jsp");
  }

  /**
   * Returns the shared static list itself, so callers see the same list on every call.
   */
  public Object getDependants() {
    return _jspx_dependants;
  }

  /**
   * Replaces the five characters that are significant in HTML markup and attribute values with
   * entities, so session text is shown as text. Null is returned as null. For example, a<b & 'c'
   * becomes a&lt;b &amp; &#39;c&#39;.
   */
  private static String escapeHtml(String s) {
    if (s == null) return null;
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

  /**
   * Handles one request in a fixed order: set up the page context, write the header and menu, then
   * write the inventory form. Output is buffered, so the catch block can discard partial output
   * before the error page is shown.
   */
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
      // Arguments are the error page generic_error.jsp, a session being required, an 8192-byte
      // buffer and auto-flush. Because a session is required, the session variable used below is
      // not null.
      pageContext = _jspxFactory.getPageContext(this, request, response,
      			"generic_error.jsp", true, 8192, true);
      _jspx_page_context = pageContext;
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;

      // The XML declaration goes out before any markup, ahead of the header HTML.
      out.write("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\r\n");
      out.write("\r\n\r\n\r\n\r\n\r\n\r\n\r\n\r\n\r\n<HTML>\r\n<HEAD>\r\n<META HTTP-EQUIV=\"Content-Type\" CONTENT=\"text/html; charset=UTF-8\">\r\n<META HTTP-EQUIV=\"Cache-Control\" content=\"no-cache\">\r\n<META HTTP-EQUIV=\"Pragma\" CONTENT=\"no-cache\">\r\n<META HTTP-EQUIV=\"Expires\" CONTENT=\"0\">\r\n<link href=\"css/uniload.css\" rel=\"stylesheet\" type=\"text/css\">\r\n</HEAD>\r\n\r\n\r\n");

// The notice appears only while a shutdown time is set; the message is printed inside a pre block
// exactly as returned.
if(Authenticate.getServerShutdownTime()!=null){

      out.write("\r\n    <font color=\"red\"><b><pre>\r\n");
      out.print( Authenticate.getServerShutdownMessage() );
      out.write("\r\n</pre></b></font>\r\n");

}

      out.write("\r\n\r\n<table cellpadding=\"0\" cellspacing=\"0\" border=\"0\" width=\"100%\" >\r\n  \t<tr>\r\n       <td>\r\n            <img border=\"0\" \r\n            src=\"ReloadImageServlet?source=application\" >\r\n        </td>\r\n        \r\n        \r\n");

// The menu is written unless the runtime class name, as getClass() reports it in fully qualified
// form, equals the given login name.
if (!this.getClass().getName().equals("jsp_servlet.__login")) {
	// The project and user are read once here, and every permission flag in the menu is computed
	// for this project's id.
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
    if(projectOwnerId != null && projectOwnerId == currentUser.getId() && currentProjectId != -1){
        isCurrentUserOwner = true;
    }

      out.write("<td><div style=\"text-align: center;\">\r\n\t<a title=\"Main Menu\" href=\"mainmenu.jsp\">MM</a>\r\n");
 // Links are gated by rights combined with the foundation-only flag. For example, a user with read
 // permission who is not foundation-only gets the BRbON, KBQA, GP, SM and NM links. If the same
 // user is foundation-only, those are hidden, but JC and U still appear because they have no
 // condition.
 if( hasWritePermission && !isFoundationOnly ){ 
	
      out.write("\r\n<a title=\"Import Data\" href=\"importFromZipFile.jsp\">ID</a>\r\n");
 } 
 if( hasReadPermission && !isFoundationOnly ){ 
	
      out.write("\r\n        <a title=\"Browse Repository by Oracle Navigator\" href=\"treeView.jsp\">BRbON</a>\r\n        <a title=\"Knowledge Base Quick Access\" href=\"favoritesTables.jsp\">KBQA</a>\r\n");
 } 
// The F link is written only when the project has a name other than the literal "N/A".
if (projectName != null && !projectName.equals("N/A") ){ 
	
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
 if( hasLibrarianPermission && !isFoundationOnly ){
	
      out.write("\r\n        <a title=\"Business Rules Administration\" href=\"applyBusinessRules.jsp\">BR</a>\r\n");
 } 
      out.write("\r\n\r\n");
 if( hasReadPermission && !isFoundationOnly ){ 
	
      out.write("\r\n        <a title=\"Generation Profiles\" href=\"newprofilelist.jsp\">GP</a>\r\n");
 } 
 if( hasReadPermission && !isFoundationOnly ){ 
	
      out.write("\r\n        <a title=\"Scenario Maintenance\" href=\"newscenariolist.jsp\">SM</a>\r\n");
 } 
      out.write("\r\n        <a title=\"Job Controller\" href=\"backgroundControllerPanel.jsp\">JC</a>\r\n");
 if( hasReadPermission && !isFoundationOnly ){ 
	
      out.write("\r\n        <a title=\"Navigations Management\" href=\"scenario.jsp\">NM</a>\r\n");
 } 
 if( hasLibrarianPermission && !isFoundationOnly ){ 
	
      out.write("\r\n        <a title=\"Maintain Inventory/Navigation\" href=\"treeView.jsp?isInvNavMaintenance=true\">MI/N</a>     \r\n");
 } 
 if( hasLibrarianPermission && !isFoundationOnly ){ 
	
      // The query string is built from literals and comes out as
      // pageTitleFragment=Import/Replace%20Inventory&extractServletUploadCommand=IMPORT_INVENTORY.
      // The navigation link repeats the same pattern with IMPORT_NAVIGATION.
      out.write("\r\n        <a title=\"Import/Replace Inventory\" href=\"importOrReplace.jsp?");
      out.print( "pageTitleFragment" );
      out.write("=Import/Replace%20Inventory&");
      out.print( "extractServletUploadCommand" );
      out.write('=');
      out.print("IMPORT_INVENTORY");
      out.write("\">I/RI</a>\r\n        <a title=\"Import/Replace Navigation\" href=\"importOrReplace.jsp?");
      out.print( "pageTitleFragment" );
      out.write("=Import/Replace%20Navigation&");
      out.print( "extractServletUploadCommand" );
      out.write('=');
      out.print("IMPORT_NAVIGATION");
      out.write("\">I/RN</a>\r\n        <a title=\"Script Management\" href=\"scriptlist.jsp\">SM</a>\r\n");
 } 
      out.write("\r\n\r\n");
 if( !isFoundationOnly ){
	
      out.write("\r\n          <a title=\"Projects\" href=\"projectList.jsp\">P</a>\r\n");
 }
	// KBM and VC need an enabled project plus either librarian permission or the admin flag.
	if(myProjectSession != null && myProjectSession.isEnabled() && (hasLibrarianPermission || isAdmin)){ 
	
      out.write("\r\n          <a title=\"Knowledge Base Maintenance\" href=\"massupdateKB.jsp\">KBM</a>\r\n          <a title=\"Version Control\" href=\"versionControl.jsp\">VC</a>\r\n");
 } 
      out.write("\r\n          <a title=\"Users\" href=\"userlist.jsp\">U</a>\r\n");
// Groups, session management and logo setup links are for admins only.
if( isAdmin ){ 
	
      out.write("\r\n          <a title=\"Groups\" href=\"groupList.jsp\">G</a>\r\n          <a title=\"User Session Management\" href=\"Authenticate?action=usersSession\">USM</a>\r\n          <a title=\"Logos Setup\" href=\"logoSetup.jsp\">LS</a>\r\n");
 } 
      out.write("\r\n    \r\n\r\n\r\n    </div></td>");

}

      // The header closes its HTML element here, and a second doctype and html document follow in
      // the same response.
      out.write("\r\n        \r\n        <td>\r\n            <img border=\"0\" align=\"right\" \r\n            src=\"ReloadImageServlet?source=company\" >\r\n        </td>\r\n    </tr>\r\n  </table>\r\n  <table cellpadding=\"0\" cellspacing=\"0\" border=\"0\" width=\"100%\" >\r\n  \t<tr>\r\n        <td height=\"2\" class=\"greenyTableLine\">\r\n        </td>\r\n        <td height=\"2\" class=\"greenyTableLine\">\r\n        </td>\r\n    </tr>\r\n  </table>\r\n  \r\n  </HTML>");
      out.write("\r\n\r\n\r\n\r\n\r\n\r\n\r\n\r\n<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Transitional//EN\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd\">\r\n");

// The project and user are fetched again because the header's variables were declared inside the
// menu's if block and are out of scope here.
Project project = CurrentProjectContextHolder.getProject();
User currentUser = CurrentProjectContextHolder.getUser();
// Every render resets these two session attributes to empty strings.
session.setAttribute("status", "");
session.setAttribute("tableName", "");

Integer projectId = project.getId();
boolean hasReadPermission = currentUser.hasReadPermission(projectId);
boolean hasWritePermission = currentUser.hasWritePermission(projectId);
boolean hasLibrarianPermission = currentUser.hasLibrarianPermission(projectId);
boolean isAdmin = currentUser.isAdmin();

// The success message is shown only when non-null. The deletion error is shown only when it has
// text beyond whitespace.
String successMessage = SCUtil.getStringProperty(session,"success-parsing",false);
String deletionError = SCUtil.getStringProperty(session,"deletionError",true);

      out.write("\r\n<html xmlns=\"http://www.w3.org/1999/xhtml\">\r\n<head>\r\n<meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\" />\r\n<title>Manage Inventories</title>\r\n<link href=\"css/inv-nav.css\" rel=\"stylesheet\" type=\"text/css\" />\r\n<script type=\"text/javascript\" src=\"javascript/prototype.js\"></script>\r\n<script type=\"text/javascript\" src=\"javascript/tables.js\"></script>\r\n</head>\r\n<body>\r\n<br/>\r\n");
// A whitespace-only error, such as "  ", trims to length 0, so no error box is written.
if(deletionError.trim().length()>0){
      out.write("\r\n<br/>\r\n<div class=\"cFF0000Bold10\" style=\"{border: 1px; padding: 2px;}\">");
      // Escaping runs before newline replacement so the inserted <br/> tags stay markup. In the
      // other order they would become &lt;br/&gt;.
      out.print( escapeHtml(deletionError).replaceAll("\\n","<br/>") );
      out.write("</div>\r\n<br/>\r\n");
// The error is removed once shown, so it appears only on this render.
session.removeAttribute("deletionError");
}
      out.write("\r\n<div class=\"c008833Bold10\">\r\n");
if(successMessage!=null){
      out.write('\r');
      out.write('\n');
      // The message is escaped and then printed; unlike the error, its newlines are not turned
      // into line breaks.
      out.print( escapeHtml(successMessage) );
      out.write("\r\n<hr/><br/>\r\n");
// Removing the attribute means a reload will not show the message again.
session.removeAttribute("success-parsing");
}
      // The form posts to createInventory. The find box and the Previous and Next buttons search
      // the option texts of inventorySelection in the browser, without a request.
      out.write("\r\n</div>\r\n<form id=\"frmInventories\" name=\"frmInventories\" action=\"createInventory\" method=\"post\" target=\"_self\">\r\n<div class=\"inventoryColumnHeader\">\r\n<br/>\r\n<span>Find:</span>\r\n<input type=\"text\" autocomplete=\"off\" id=\"inventoryFinder\" class=\"inventoryTextbox180\" onkeyup=\"searchSelectionForward($('inventoryFinder').value, $('inventorySelection'), true)\"></input>\r\n<input type=\"button\" id=\"previousInventory\" value=\"Previous\" onclick=\"searchSelectionBackward($('inventoryFinder').value, $('inventorySelection'))\"/>\r\n<input type=\"button\" id=\"nextInventory\" value=\"Next\" onclick=\"searchSelectionForward($('inventoryFinder').value, $('inventorySelection'), false)\"/><br/><br/>\r\n<select size=\"25\" id=\"inventorySelection\">");
      // The returned option markup is written unescaped inside the select element.
      out.print(InventoryEditorService.getOptionsForInventoryListbox());
      out.write("</select>\r\n<br/><br/>\r\n<input type=\"button\" ");
      // Without librarian permission the Edit button gets a "disabled " attribute; with it, the
      // empty string is written and the button stays active.
      out.print(!hasLibrarianPermission?"disabled ":"");
      // Edit sets the form target to _blank so the editor opens in a new window, then restores
      // _self so Delete still posts in this window. Both buttons send the selected option's text,
      // not its value.
      out.write("onclick=\"$('frmInventories').target = '_blank';inventoryCommand.goEdit('frmInventories', $('inventorySelection').options[$('inventorySelection').selectedIndex].text, 'true');$('frmInventories').target = '_self'\" value=\"Edit\"></input>\r\n<input type=\"button\" ");
      out.print(!hasLibrarianPermission?"disabled ":"");
      out.write("onclick=\"inventoryCommand.goDelete('frmInventories', $('inventorySelection').options[$('inventorySelection').selectedIndex].text)\" value=\"Delete\"></input>\r\n<br/><br/>\r\n</div>\r\n</form>\r\n</body>\r\n</html>");
    } catch (Throwable t) {
      // A SkipPageException ends the page quietly. Any other throwable drops unflushed output and
      // is handed to handlePageException, which goes to the error page.
      if (!(t instanceof SkipPageException)){
        out = _jspx_out;
        // A buffer size of zero means output was not buffered, so there is nothing to clear.
        if (out != null && out.getBufferSize() != 0)
          out.clearBuffer();
        if (_jspx_page_context != null) _jspx_page_context.handlePageException(t);
      }
    } finally {
      // The page context is released in finally so it is returned even after an exception; a null
      // factory means setup never began.
      if (_jspxFactory != null) _jspxFactory.releasePageContext(_jspx_page_context);
    }
  }
}
