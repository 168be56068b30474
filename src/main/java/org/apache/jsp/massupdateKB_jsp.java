/*
 * Renders the knowledge-base maintenance page. It first checks that the request arrived with a
 * session, then writes a header with a menu whose links depend on the user's permissions. Next
 * comes a form whose script functions post mass delete, copy, replace, mapper-update,
 * re-injection, fake-parent and duplicate-delete commands to TreeNodeEditorServlet, followed by a
 * multipart upload form. The outcome of the previous command arrives through session attributes
 * (an error, an affected count, a list of changed fields and a details flag). The page reads these
 * and removes them, so each result is shown once. Output goes through one buffered JspWriter, and
 * failures other than a skip-page signal are handed to the configured error page.
 */
package org.apache.jsp;

import com.pritetec.configurator.domain.IdAndName;
import com.pritetec.configurator.foundation.FoundationField;
import com.pritetec.configurator.service.DataService;
import com.pritetec.configurator.service.NavigationService;
import com.pritetec.configurator.service.ParameterService;
import com.pritetec.configurator.utility.SCUtil;
import com.pritetec.configurator.utility.SpringUtil;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.jasper.runtime.JspRuntimeLibrary;

/**
 * A servlet built on the JSP runtime base class. All request handling happens in _jspService, and
 * the class keeps no per-request state in fields.
 */
public final class massupdateKB_jsp extends org.apache.jasper.runtime.HttpJspBase
    implements org.apache.jasper.runtime.JspSourceDependent {

  /**
   * Lists the two included pages this page depends on. It is filled once in the static block below
   * and returned as-is by getDependants, so the JSP container can learn which files the page
   * relies on.
   */
  private static java.util.List _jspx_dependants;

  static {
    _jspx_dependants = new java.util.ArrayList(2);
    _jspx_dependants.add("/checkuser.jsp");
    _jspx_dependants.add("/uniloadheader.jsp");
  }

  /**
   * Returns the shared static list itself, not a copy, so callers see the same two entries on
   * every call.
   */
  public java.lang.Object getDependants() {
    return _jspx_dependants;
  }

  /**
   * Escapes the five characters that are special in HTML text and quoted attribute values, copying
   * every other character unchanged. The value first goes through String.valueOf, so a null
   * argument yields the four letters "null" rather than an exception. Example: a<b & "c" becomes
   * a&lt;b &amp; &quot;c&quot;. The builder is sized to the input length, which is a lower bound,
   * because each escape only lengthens the text.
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

  /**
   * Writes the whole page in one pass. It sets up the page context, checks the session, writes the
   * header and menu, then the script block, and then reads and clears the session results of the
   * last command. Finally it writes the forms and, if present, the table of changed fields.
   * Everything happens in one try block so any failure can reset the buffer and go to the error
   * page.
   */
  public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws java.io.IOException, ServletException {

    // These are declared null before the try so the catch and finally blocks can test them even if
    // setup fails partway, for example before the page context exists.
    javax.servlet.jsp.JspFactory _jspxFactory = null;
    javax.servlet.jsp.PageContext pageContext = null;
    javax.servlet.http.HttpSession session = null;
    javax.servlet.ServletContext application = null;
    javax.servlet.ServletConfig config = null;
    javax.servlet.jsp.JspWriter out = null;
    java.lang.Object page = this;
    javax.servlet.jsp.JspWriter _jspx_out = null;
    javax.servlet.jsp.PageContext _jspx_page_context = null;


    try {
      // The default factory both creates the page context here and releases it in the finally
      // block, so the same instance must be used for both.
      _jspxFactory = javax.servlet.jsp.JspFactory.getDefaultFactory();
      // The content type and charset must be set before the writer is obtained, because the
      // writer's encoding is fixed when it is created.
      response.setContentType("text/html;charset=UTF-8");
      // This must run before getPageContext. With its session flag set to true, that call would
      // create a session, and an expired session could then no longer be detected.
      HttpSession mySession = request.getSession(false);
      // The arguments name generic_error.jsp as the error page, ask for a session, and set an
      // 8192-character output buffer with auto-flush. Thrown exceptions reach that page through
      // handlePageException in the outer catch.
      pageContext = _jspxFactory.getPageContext(this, request, response,
			"generic_error.jsp", true, 8192, true);
      _jspx_page_context = pageContext;
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;

	  
		// The exception is thrown only to reach the catch block below, which stores it for the
		// login page and redirects.
		try {
      if (mySession == null) 
    	  {
      		String errorMessage = "Your session has expired. Please login again.";
			throw new Exception(errorMessage);
      	  }
               
         
         
            } catch (Exception ex) {
                ex.printStackTrace();
                // This uses the session obtained from the page context, which exists even when the
                // original request had none. The login page can then read the error under the key
                // error-login.
                session.setAttribute("error-login", ex);
            	// The return stops all further rendering, so nothing is written after the
            	// redirect.
            	response.sendRedirect("login.jsp");
            	return;
            }

      // This run of single carriage-return and line-feed writes, together with the next line, adds
      // ten blank lines ahead of the markup. They change only whitespace.
      out.write('\r');
      out.write('\n');
      out.write('\r');
      out.write('\n');
      out.write('\r');
      out.write('\n');
      out.write('\r');
      out.write('\n');
      out.write('\r');
      out.write('\n');
      out.write('\r');
      out.write('\n');
      out.write('\r');
      out.write('\n');
      out.write('\r');
      out.write('\n');
      out.write('\r');
      out.write('\n');
      out.write("\r\n");
      // The no-cache meta tags ask browsers not to reuse this page, so the result messages read
      // from the session below are not replayed from a cache.
      out.write("<HTML>\r\n<HEAD>\r\n<META HTTP-EQUIV=\"Content-Type\" CONTENT=\"text/html; charset=UTF-8\">\r\n<META HTTP-EQUIV=\"Cache-Control\" content=\"no-cache\">\r\n<META HTTP-EQUIV=\"Pragma\" CONTENT=\"no-cache\">\r\n<META HTTP-EQUIV=\"Expires\" CONTENT=\"0\">\r\n<link href=\"css/uniload.css\" rel=\"stylesheet\" type=\"text/css\">\r\n</HEAD>\r\n\r\n\r\n");
      // A shutdown notice is shown only while a shutdown time is set. The message is printed
      // as-is, without escaping, inside a preformatted block.
      if (com.pritetec.configurator.servlets.Authenticate.getServerShutdownTime() != null) { 
      out.write("\r\n    <font color=\"red\"><b><pre>\r\n");
      out.print(com.pritetec.configurator.servlets.Authenticate.getServerShutdownMessage());
      out.write("\r\n</pre></b></font>\r\n");
      } 
      // The left-hand logo is fetched from ReloadImageServlet with source=application, and the
      // right-hand one below uses source=company.
      out.write("\r\n\r\n<table cellpadding=\"0\" cellspacing=\"0\" border=\"0\" width=\"100%\" >\r\n  \t<tr>\r\n       <td>\r\n            <img border=\"0\" \r\n            src=\"ReloadImageServlet?source=application\" >\r\n        </td>\r\n        \r\n        \r\n");
      // The menu cell is written only when this class's name differs from the fixed name checked
      // here. For this class the names differ, so the menu block runs.
      if (!this.getClass().getName().equals("jsp_servlet.__login")) {
	
	// The project and user come from CurrentProjectContextHolder. Both are dereferenced right
	// away, so this block expects both to be set for the request.
	com.pritetec.configurator.domain.Project myProjectSession = com.pritetec.configurator.utility.CurrentProjectContextHolder.getProject();
	String projectName = myProjectSession.getName();	
	com.pritetec.configurator.domain.User currentUser = com.pritetec.configurator.utility.CurrentProjectContextHolder.getUser();
	int currentProjectId = myProjectSession.getId();
	boolean hasReadPermission = currentUser.hasReadPermission(currentProjectId); 
	boolean hasWritePermission = currentUser.hasWritePermission(currentProjectId); 
	boolean hasExecutePermission = currentUser.hasExecutePermission(currentProjectId);
	boolean isAdmin = currentUser.isAdmin(); 
	boolean isFoundationOnly = currentUser.isFoundationOnly();
	boolean hasLibrarianPermission = currentUser.hasLibrarianPermission(currentProjectId); 
	
	// The owner id is a nullable Integer. The null check comes first because comparing it with an
	// int unboxes it, which a null would not survive.
	Integer projectOwnerId = myProjectSession.getOwnerId();
	boolean isCurrentUserOwner = false;
	if (projectOwnerId!=null) {
		// With an int on the right side, the Integer is unboxed, so this compares numeric ids
		// rather than object identity. A project id of -1 never counts as owned.
		if (projectOwnerId==currentUser.getId() && currentProjectId != -1) {
			isCurrentUserOwner = true;
		}
	}

      // Each link below has its own condition. The Main Menu, Job Controller and Users links have
      // no condition, so they appear for every user, including foundation-only users. The
      // Foundation link depends only on the project name, and the Knowledge Base Maintenance and
      // admin links have their own tests.
      out.write("<td><div style=\"text-align: center;\">\r\n\t<a title=\"Main Menu\" href=\"mainmenu.jsp\">MM</a>\r\n");
 if (hasWritePermission && !isFoundationOnly) { 
      out.write("\r\n<a title=\"Import Data\" href=\"importFromZipFile.jsp\">ID</a>\r\n");
 } 
 if (hasReadPermission && !isFoundationOnly) { 
      out.write("\r\n        <a title=\"Browse Repository by Oracle Navigator\" href=\"treeView.jsp\">BRbON</a>\r\n        <a title=\"Knowledge Base Quick Access\" href=\"favoritesTables.jsp\">KBQA</a>\r\n");
 } 
// A null project name or the placeholder text N/A hides the Foundation link, which opens in a new
// window.
if (projectName != null && !projectName.equals("N/A")) { 
      out.write("\r\n        <a title=\"Foundation\" href=\"FoundationStepManager?action=");
      // The constant is printed as literal text, so the link becomes
      // FoundationStepManager?action=ACTION_PRO_INIT&currentStepId=1.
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
      out.write("\r\n        <a title=\"Job Controller\" href=\"backgroundControllerPanel.jsp\">JC</a>\r\n");
 if (hasReadPermission && !isFoundationOnly) { 
      out.write("\r\n        <a title=\"Navigations Management\" href=\"scenario.jsp\">NM</a>\r\n");
 } 
if (hasLibrarianPermission && !isFoundationOnly) { 
      out.write("\r\n        <a title=\"Maintain Inventory/Navigation\" href=\"treeView.jsp?isInvNavMaintenance=true\">MI/N</a>     \r\n");
 } 
if (hasLibrarianPermission && !isFoundationOnly) { 
      // The two import links are assembled from literal pieces. The first one becomes
      // importOrReplace.jsp?pageTitleFragment=Import/Replace%20Inventory&extractServletUploadCommand=IMPORT_INVENTORY,
      // and the second one differs only in Navigation and IMPORT_NAVIGATION.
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
// The link back to this page, together with Version Control, needs an enabled project and either
// librarian rights or admin status. It does not test the foundation-only flag.
if (myProjectSession != null && myProjectSession.isEnabled() && (hasLibrarianPermission || isAdmin)) { 
      out.write("\r\n          <a title=\"Knowledge Base Maintenance\" href=\"massupdateKB.jsp\">KBM</a>\r\n          <a title=\"Version Control\" href=\"versionControl.jsp\">VC</a>\r\n");
 } 
      out.write("\r\n          <a title=\"Users\" href=\"userlist.jsp\">U</a>\r\n");
if (isAdmin) { 
      out.write("\r\n          <a title=\"Groups\" href=\"groupList.jsp\">G</a>\r\n          <a title=\"User Session Management\" href=\"Authenticate?action=usersSession\">USM</a>\r\n          <a title=\"Logos Setup\" href=\"logoSetup.jsp\">LS</a>\r\n");
 } 
      out.write("\r\n    \r\n\r\n\r\n    </div></td>");
}
      // This closes the header table and the header's own HTML element. The maintenance page's own
      // html document follows it in the same response.
      out.write("\r\n        \r\n        <td>\r\n            <img border=\"0\" align=\"right\" \r\n            src=\"ReloadImageServlet?source=company\" >\r\n        </td>\r\n    </tr>\r\n  </table>\r\n  <table cellpadding=\"0\" cellspacing=\"0\" border=\"0\" width=\"100%\" >\r\n  \t<tr>\r\n        <td height=\"2\" class=\"greenyTableLine\">\r\n        </td>\r\n        <td height=\"2\" class=\"greenyTableLine\">\r\n        </td>\r\n    </tr>\r\n  </table>\r\n  \r\n  </HTML>");
      out.write("\r\n\r\n\r\n\r\n\r\n\r\n\r\n\r\n");
      // Every command function reads the comma-separated label list from the selectedFilters
      // element and refuses to run when it is empty. It appends command=... and its parameters to
      // the URL prefix passed in, then posts the form named form to that URL. The delete functions
      // ask for confirmation before anything else.
      out.write("\r\n<html>\r\n  <head>\r\n    <title>SwiftConfigurator - Knowledge Base Maintenance</title>\r\n    <script language=\"JavaScript\">\r\n\r\n\r\n\r\nfunction getAllSourceLabels()\r\n{\r\n    return document.getElementById('selectedFilters').value;\r\n}    \r\n\r\n\r\nfunction massDeleteAll(nextURL)\r\n{\r\n    input_box=confirm(\"Are you sure you want to delete all data under the selected labels?\");\r\n    if (input_box==true) {\r\n        var sourceLabels = getAllSourceLabels();\r\n        if (sourceLabels.length == 0) {\r\n     \t   alert (\"ERROR: No labels have been selected.\");\r\n     \t   return;\r\n        }\r\n       \r\n       var dropDownBoxNode=window.document.getElementById(\"sourceNavigationList\");\r\n       var sourceNavigationMapperId=dropDownBoxNode.options[dropDownBoxNode.selectedIndex].value;\r\n       nextURL=nextURL+'command=massDeleteAll';\r\n       nextURL=nextURL+'&sourceLabels='+escape(sourceLabels);\r\n       nextURL=nextURL+'&sourceNavigationMapperId=' + sourceNavigationMapperId;\r\n       document.form.action =nextURL;\r\n       document.form.submit();\r\n");
      // The match value checked in massDeleteMatching is not added to the URL. It reaches the
      // server as a posted field of the form, together with its case-insensitive checkbox, because
      // both inputs sit inside that form.
      out.write("    }\r\n    else\r\n    {\r\n     // alert (\"You clicked cancel\");\r\n    }\r\n}\r\n\r\nfunction massDeleteMatching(nextURL)\r\n{\r\n    input_box=confirm(\"Are you sure you want to delete all data under the selected labels?\");\r\n    if (input_box==true) {\r\n        var sourceLabels = getAllSourceLabels();\r\n        if (sourceLabels.length == 0) {\r\n     \t   alert (\"ERROR: No labels have been selected.\");\r\n     \t   return;\r\n        }\r\n\t\tvar valueToMatchForDelete=document.getElementById('valueToMatchForDelete').value;\r\n\t\tif (valueToMatchForDelete=='') {\r\n\t\t  alert('Cannot match a blank value');\r\n\t\t  return;\r\n\t\t}       \r\n       var dropDownBoxNode=window.document.getElementById(\"sourceNavigationList\");\r\n       var sourceNavigationMapperId=dropDownBoxNode.options[dropDownBoxNode.selectedIndex].value;\t\t\r\n       nextURL=nextURL+'command=massDeleteMatching';\r\n       nextURL=nextURL+'&sourceLabels='+escape(sourceLabels);\r\n       nextURL=nextURL+'&sourceNavigationMapperId=' + sourceNavigationMapperId;\r\n       document.form.action =nextURL;\r\n");
      // massCopyAll takes its target label from copyNewIncFilter. Both labels are passed through
      // escape, but the mapper id is appended as it is.
      out.write("       document.form.submit();\r\n    }\r\n    else\r\n    {\r\n     // alert (\"You clicked cancel\");\r\n    }\r\n}\r\n\r\n\r\n\r\nfunction massCopyAll(nextURL)\r\n{\r\n    var targetLabel=document.getElementById('copyNewIncFilter').value;\r\n    if (targetLabel=='') {\r\n      alert('Cannot copy to a blank label');\r\n      return;\r\n    }\r\n    var sourceLabels = getAllSourceLabels();\r\n    if (sourceLabels.length == 0) {\r\n \t   alert (\"ERROR: No source labels have been selected.\");\r\n \t   return;\r\n    }\r\n    var dropDownBoxNode=window.document.getElementById(\"sourceNavigationList\");\r\n    var sourceNavigationMapperId=dropDownBoxNode.options[dropDownBoxNode.selectedIndex].value;     \r\n    nextURL=nextURL+'command=massCopyAll';\r\n    nextURL=nextURL+'&sourceLabels='+escape(sourceLabels);\r\n    nextURL=nextURL+'&targetLabel='+escape(targetLabel);\r\n    nextURL=nextURL+'&sourceNavigationMapperId=' + sourceNavigationMapperId;\r\n    \r\n    document.form.action =nextURL;\r\n    document.form.submit();\r\n}\r\n\r\n\r\nfunction massCopyMatching(nextURL)\r\n{\r\n    var targetLabel=document.getElementById('copyMatchingNewIncFilter').value;\r\n");
      // massCopyMatching rejects an empty target label, an empty label list or an empty match
      // value. It then sends the target label in the URL and the match value as a posted field.
      out.write("    if (targetLabel=='') {\r\n      alert('Cannot copy to a blank label');\r\n      return;\r\n    }\r\n    var sourceLabels = getAllSourceLabels();\r\n    if (sourceLabels.length == 0) {\r\n       alert (\"ERROR: No labels have been selected.\");\r\n       return;\r\n    }\r\n    var valueToMatchForCopy=document.getElementById('valueToMatchForCopy').value;\r\n    if (valueToMatchForCopy=='') {\r\n      alert('Cannot match a blank value');\r\n      return;\r\n    }       \r\n   var dropDownBoxNode=window.document.getElementById(\"sourceNavigationList\");\r\n   var sourceNavigationMapperId=dropDownBoxNode.options[dropDownBoxNode.selectedIndex].value;       \r\n   nextURL=nextURL+'command=massCopyMatching';\r\n   nextURL=nextURL+'&sourceLabels='+escape(sourceLabels);\r\n   nextURL=nextURL+'&targetLabel='+escape(targetLabel);\r\n   nextURL=nextURL+'&sourceNavigationMapperId=' + sourceNavigationMapperId;\r\n   document.form.action =nextURL;\r\n   document.form.submit();\r\n}\r\n\r\n\r\n\r\nfunction updateMapper(nextURL)\r\n{\r\n    input_box=confirm(\"Are you sure you want to update the navigation mapper under the selected labels?\");\r\n");
      // updateMapper rejects the two placeholder source options, whose values are "null" and -1,
      // and rejects choosing the same mapper as both source and target. Only after those checks
      // does it send both mapper ids.
      out.write("    if (input_box==true) {\r\n\t    var sourceLabels = getAllSourceLabels();\r\n\t    if (sourceLabels.length == 0) {\r\n\t       alert (\"ERROR: No source labels have been selected.\");\r\n\t       return;\r\n\t    }\r\n\t    \r\n\t    var sourceDropDownBoxNode=window.document.getElementById(\"sourceNavigationList\");\r\n\t    var sourceNavigationMapperId=sourceDropDownBoxNode.options[sourceDropDownBoxNode.selectedIndex].value;     \r\n\t    if (sourceNavigationMapperId == \"null\" || sourceNavigationMapperId == -1) {\r\n\t       alert (\"ERROR: No source navigation mapper has been selected.\");\r\n\t       return;\r\n\t    }\r\n        var targetDropDownBoxNode=window.document.getElementById(\"targetNavigationList\");\r\n        var targetNavigationMapperId=targetDropDownBoxNode.options[targetDropDownBoxNode.selectedIndex].value;     \r\n\r\n\t    if (targetNavigationMapperId == sourceNavigationMapperId) {\r\n\t       alert (\"ERROR: Source and target navigation mappers are the same.\");\r\n\t       return;\r\n\t    }\r\n\t    \r\n\t    nextURL=nextURL+'command=updateMapper';\r\n\t    nextURL=nextURL+'&sourceLabels='+escape(sourceLabels);\r\n");
      // massReplace allows empty new data, because that check does nothing, so a replace with a
      // blank value goes ahead. The source and new data travel as posted form fields, not in the
      // URL.
      out.write("\t    nextURL=nextURL+'&sourceNavigationMapperId=' + sourceNavigationMapperId;\r\n\t    nextURL=nextURL+'&targetNavigationMapperId=' + targetNavigationMapperId;\r\n\t    \r\n\t    document.form.action =nextURL;\r\n\t    document.form.submit();\r\n    }    \r\n}\r\n\r\n\r\n\r\nfunction massReplace(nextURL)\r\n{\r\n    var sourceData=document.getElementById('sourceData').value;\r\n    if (sourceData=='') {\r\n      alert('Cannot replace blank data');\r\n      return;\r\n    }\r\n    var newData=document.getElementById('newData').value;\r\n    if (newData=='') {\r\n      //alert('Cannot replace by blank data');\r\n      //return;\r\n    }\r\n\r\n    input_box=confirm(\"Are you sure you want to replace the data?\");\r\n    if (input_box==true) {\r\n        var sourceLabels = getAllSourceLabels();\r\n        if (sourceLabels.length == 0) {\r\n     \t   alert (\"ERROR: No labels have been selected.\");\r\n     \t   return;\r\n        }\r\n       var dropDownBoxNode=window.document.getElementById(\"sourceNavigationList\");\r\n       var sourceNavigationMapperId=dropDownBoxNode.options[dropDownBoxNode.selectedIndex].value;        \r\n");
      // A selection containing a comma counts as more than one label and is refused, so
      // re-injection works on exactly one source label. The clean, primary and current reverse
      // labels must all be non-empty, and all four are escaped into the URL.
      out.write("       nextURL=nextURL+'command=massReplace';\r\n       nextURL=nextURL+'&sourceLabels='+escape(sourceLabels);\r\n       nextURL=nextURL+'&sourceNavigationMapperId=' + sourceNavigationMapperId;\r\n       document.form.action =nextURL;\r\n       document.form.submit();\r\n    }\r\n    else\r\n    {\r\n     // alert (\"You clicked cancel\");\r\n    }\r\n}\r\n\r\n\r\nfunction generateReinjectionLabels(nextURL)\r\n{\r\n    sourceLabels = getAllSourceLabels();\r\n    if (sourceLabels.length == 0) {\r\n      alert('Must specify a source label.');\r\n      return;\r\n    }\r\n    if (sourceLabels.indexOf(',') != -1) {\r\n        alert('You may only specify a single source label.');\r\n        return;\r\n      }    \r\n    var cleanSourceLabel=document.getElementById('cleanSourceLabel').value;\r\n    if (cleanSourceLabel=='') {\r\n      alert('Must specify a label to hole the non-modifed/clean subset of the source label composite.');\r\n      return;\r\n    }\r\n    var primaryReverseLabel=document.getElementById('primaryReverseLabel').value;\r\n    if (primaryReverseLabel=='') {\r\n");
      out.write("      alert('Must specify the primary reverse label.');\r\n      return;\r\n    }    \r\n    var currentReverseLabel=document.getElementById('currentReverseLabel').value;\r\n    if (currentReverseLabel=='') {\r\n      alert('Must specify the current reverse label.');\r\n      return;\r\n    }    \r\n\r\n    input_box=confirm(\"Are you sure you want generate re-injection labels?\");\r\n    if (input_box==true) {\r\n       nextURL=nextURL+'command=generateReinjectionLabels';\r\n       nextURL=nextURL+'&sourceLabels='+escape(sourceLabels);\r\n       nextURL=nextURL+'&cleanSourceLabel='+escape(cleanSourceLabel);\r\n       nextURL=nextURL+'&primaryReverseLabel='+escape(primaryReverseLabel);\r\n       nextURL=nextURL+'&currentReverseLabel='+escape(currentReverseLabel);\r\n       document.form.action =nextURL;\r\n       document.form.submit();\r\n    }\r\n    else\r\n    {\r\n     // alert (\"You clicked cancel\");\r\n    }\r\n}\r\n\r\n\r\nfunction uploadTemplate()\r\n{\r\n  sourceLabels = getAllSourceLabels();\r\n  if (sourceLabels.length == 0) {\r\n\t   alert (\"ERROR: No labels have been selected.\");\r\n");
      // uploadTemplate also requires exactly one label. Unlike the other functions, it builds its
      // own URL without the sessionId prefix and posts form2, the multipart form that carries the
      // file.
      out.write("\t   return;\r\n  }\r\n  if (sourceLabels.indexOf(',') != -1) {\r\n      alert('ERROR: You may only select a single label.');\r\n      return;\r\n    }   \r\n  var nextURL=\"TreeNodeEditorServlet?command=");
      out.print("ACTION_REPLACE_UPLOAD_TEMPLATE");
      // showDetailsCheckbox=true is added only when the box is ticked. The other command functions
      // that follow use the same URL pattern as massDeleteAll.
      out.write("\";\r\n  if(document.form2.showDetailsCheckbox.checked) {\r\n      nextURL=nextURL+\"&showDetailsCheckbox=true\";\r\n  }\r\n  nextURL=nextURL+\"&sourceLabels=\"+escape(sourceLabels);\r\n  document.form2.action = nextURL;\r\n  document.form2.submit();\r\n}\r\n\r\n\r\nfunction deleteDuplicateRecordsInNavigation(nextURL)\r\n{\r\n    input_box=confirm(\"Are you sure you want to delete duplicate records current selection criteria?\");\r\n    if (input_box==true) {\r\n        var sourceLabels = getAllSourceLabels();\r\n        if (sourceLabels.length == 0) {\r\n           alert (\"ERROR: No labels have been selected.\");\r\n           return;\r\n        }\r\n       \r\n       var dropDownBoxNode=window.document.getElementById(\"sourceNavigationList\");\r\n       var sourceNavigationMapperId=dropDownBoxNode.options[dropDownBoxNode.selectedIndex].value;\r\n       nextURL=nextURL+'command=deleteDuplicateRecordsInNavigation';\r\n       nextURL=nextURL+'&sourceLabels='+escape(sourceLabels);\r\n       nextURL=nextURL+'&sourceNavigationMapperId=' + sourceNavigationMapperId;\r\n       document.form.action =nextURL;\r\n");
      out.write("       document.form.submit();\r\n    }\r\n    else\r\n    {\r\n     // alert (\"You clicked cancel\");\r\n    }\r\n}\r\n\r\n\r\nfunction createFakeParents(nextURL)\r\n{\r\n    input_box=confirm(\"Are you sure you want to generate fake parent records for the current selection criteria?\");\r\n    if (input_box==true) {\r\n        var sourceLabels = getAllSourceLabels();\r\n        if (sourceLabels.length == 0) {\r\n           alert (\"ERROR: No labels have been selected.\");\r\n           return;\r\n        }\r\n       \r\n       var dropDownBoxNode=window.document.getElementById(\"sourceNavigationList\");\r\n       var sourceNavigationMapperId=dropDownBoxNode.options[dropDownBoxNode.selectedIndex].value;\r\n       nextURL=nextURL+'command=createFakeParents';\r\n       nextURL=nextURL+'&sourceLabels='+escape(sourceLabels);\r\n       nextURL=nextURL+'&sourceNavigationMapperId=' + sourceNavigationMapperId;\r\n       document.form.action =nextURL;\r\n       document.form.submit();\r\n    }\r\n    else\r\n    {\r\n     // alert (\"You clicked cancel\");\r\n    }\r\n}\r\n\r\n\r\n</script>\r\n\r\n");
      // Any click outside the suggestion table, its cells and the two reverse-label inputs removes
      // the suggestion table. Every click and key release is then passed, with false, to the
      // filter display helpers.
      out.write("<link href=\"css/inv-nav.css\" rel=\"stylesheet\" type=\"text/css\" />\r\n<script type=\"text/javascript\" src=\"javascript/prototype.js\"></script>\r\n<script type=\"text/javascript\" src=\"javascript/tables.js\"></script>\r\n<script type=\"text/javascript\" src=\"javascript/displayUtil.js\"></script>\r\n<script type=\"text/javascript\">\r\ndocument.observe('click', function(e) \r\n{\r\n\tvar event = e.element();\r\n\tif ( event.id.indexOf('suggestionCell') == -1 && \r\n\t\t event.id != 'suggestionTable' &&  \r\n\t\t (event.id != 'primaryReverseLabel' && event.id != 'currentReverseLabel') ) \r\n\t{\r\n\t\tremoveSuggestionTable();\r\n\t}\r\n\tdisplayFiltersAfterClick(event, false);\r\n});\r\ndocument.observe('keyup', function(e) \r\n{\r\n\tdisplayFiltersAfterKeyup(e.element(), false);\r\n});\r\n</script>\r\n  </head>\r\n  <body >\r\n");
 // The session is fetched again without creating one. It existed at the start of the request,
 // because otherwise the page would already have redirected.
 mySession = request.getSession(false); 
	
// An error left by the previous command. It is removed from the session only when it is shown
// below.
Throwable exception = com.pritetec.configurator.utility.SCUtil.getThrowableObjectFromHttpSession(session, "massUpdateError");
com.pritetec.configurator.domain.Project myProjectSession = com.pritetec.configurator.utility.CurrentProjectContextHolder.getProject();

// The parameter map supplies the heading text printed above the upload form.
ParameterService.ParameterValueMap parameterValueMap = SpringUtil.getBean(ParameterService.class).getParameterValueMap();
SpringUtil.getBean(DataService.class).getDistinctFilters();

// The window token is placed into the URL prefix, which ends in an ampersand so each script
// function can append command=... directly. Example:
// TreeNodeEditorServlet?sessionId=<token>&command=massDeleteAll&sourceLabels=....
final String sessionId = com.pritetec.configurator.SessionFilter.getWindowToken(mySession);
String url = "TreeNodeEditorServlet?sessionId="+sessionId+"&";
// The list of changed fields from the last upload. It is read here and removed from the session
// below, so the results table is written for this request only.
List<FoundationField> res = (List<FoundationField>) session.getAttribute("affectedRecordsSource");
// Any non-null value turns details on, whatever its text. The attribute is then removed, so the
// next request starts with details off.
String showDetailsStr = com.pritetec.configurator.utility.SCUtil.getStringProperty(session,"showDetails",false);
boolean showDetails = false;
if (showDetailsStr != null) {
	showDetails = true;
}
session.removeAttribute("showDetails");
// The count is read before its attribute is removed two lines down. Reversing that order would
// always yield null and hide the result message.
String affectedRecordsCount = com.pritetec.configurator.utility.SCUtil.getStringProperty(session,"affectedRecordsCount",false);
mySession.removeAttribute("affectedRecordsSource");

mySession.removeAttribute("affectedRecordsCount");
// This unit suffix is printed after the count. It stays " values" only when a field list exists
// and details are on. In every other case it becomes " records".
String results = " values";
if (res != null) {
	// In details mode the count from the session is replaced by the sum of every COUNT entry
	// across all fields, tables and columns. Example: one field with columns A=3 and B=2 plus
	// another field with C=4 gives 9, shown as "9 affected values".
	if (showDetails) {
		int totalCount = 0;
		for (int i = 0; i < res.size(); i++) {
			FoundationField field = res.get(i);
	        if (field.getTableCols() != null) { 
        		Iterator<String> iter = field.getTableCols().keySet().iterator();
        		while (iter.hasNext()) {
        			String tableName = iter.next();
        			Map<String,Properties> cols = field.getTableCols().get(tableName);
        			Iterator<String> iter2 = cols.keySet().iterator();
        			while (iter2.hasNext()) {
        				String columnName = iter2.next();
        				Properties p = cols.get(columnName);
        				// The COUNT entry is read as an Integer through SCUtil and then unboxed
        				// into the running total.
        				Integer columnCount = SCUtil.getIntegerProperty(p,"COUNT");
        				totalCount += columnCount;
        			}
        		}
	        }
		}
		affectedRecordsCount = ""+totalCount;		
	} else {
		results = " records";
	}
} else {
	results = " records";
}




      // This opens the form that the command functions post. The filter selector is then included
      // with IS_FILTER_READ_ONLY=true, LIST_WIDTH=500 and LIST_HEIGHT=300; the page name has no
      // question mark, so the first parameter is joined with one.
      out.write("\r\n\r\n<br>\r\n<a href=\"mainmenu.jsp\">Go back to the Main page</a>\r\n<blockquote>\r\n  <form name=\"form\" method=\"post\" action=\"\">\r\n\r\n         ");
      //  jsp:include
      JspRuntimeLibrary.include(request, response, "incFiltersSelector.jsp" + (("incFiltersSelector.jsp").indexOf('?')>0? '&': '?') + JspRuntimeLibrary.URLEncode("IS_FILTER_READ_ONLY", request.getCharacterEncoding())+ "=" + JspRuntimeLibrary.URLEncode("true", request.getCharacterEncoding()) + "&" + JspRuntimeLibrary.URLEncode("LIST_WIDTH", request.getCharacterEncoding())+ "=" + JspRuntimeLibrary.URLEncode("500", request.getCharacterEncoding()) + "&" + JspRuntimeLibrary.URLEncode("LIST_HEIGHT", request.getCharacterEncoding())+ "=" + JspRuntimeLibrary.URLEncode("300", request.getCharacterEncoding()), out, false);
      out.write("\r\n         \r\n          ");
// The error attribute is removed only when it is shown, so it appears on exactly one page view.
if (exception != null) { 
          mySession.removeAttribute("massUpdateError");
        
      out.write("\r\n        <blockquote>\r\n        <font color=\"red\"><b>Your request encountered the following error:\r\n        <br/>");
      // The message is escaped before line feeds are turned into <br/>. In the reverse order the
      // inserted tags would themselves be escaped and show up as text.
      out.print(escapeHtml(exception.getMessage()).replaceAll("\n","<br/>"));
      out.write("</b></font>\r\n        </blockquote>\r\n          ");
}
      out.write("\r\n\r\n         ");
// The result line appears only when a count was stored or recomputed above, for example "Result: 9
// affected values."
if (affectedRecordsCount != null) {
        
      out.write("\r\n          <blockquote>\r\n          <P><font color=\"red\"><b>Result:&nbsp;\r\n            ");
      out.print(affectedRecordsCount);
      out.write("&nbsp;affected ");
      out.print( results );
      out.write(". </b></font>\r\n              <br>\r\n          </P>\r\n          </blockquote>\r\n          ");
} 
      // The source list starts with two placeholder entries, "null" and "-1", which updateMapper
      // rejects. Real mappers follow them with their ids as option values.
      out.write("\r\n\r\n        <table>\r\n        <tr><td><span class=\"blueTitle13\">Select the Navigation Mapper:</span></td></tr>\r\n        <TR><TD class=\"greenyTableLine\" colSpan=\"2\" height=\"1\"></TD></TR>\r\n        <tr><td>\r\n              <select id=\"sourceNavigationList\">\r\n              <option value=\"null\">NO MAPPER SELECTED</option>\r\n              <option value=\"-1\"></option>\r\n");
 // The navigation references are fetched separately for each list, once here and once for the
 // target list. Names are escaped, and ids are printed as they are.
 for(IdAndName idAndName: SpringUtil.getBean(NavigationService.class).getNavigationReferences()){ 
      out.write("\r\n<option value=\"");
      out.print(idAndName.getId());
      out.write('"');
      out.write('>');
      out.print(escapeHtml(idAndName.getName()));
      out.write("</option>");
 } 
      out.write("\r\n              </select>\r\n        </td></tr></table>\r\n<br/>\r\n<br/>\r\n\r\n       <table>\r\n        <tr><td><span class=\"blueTitle13\">Update Navigation Mapper:</span></td></tr>\r\n        <TR><TD class=\"greenyTableLine\" colSpan=\"2\" height=\"1\"></TD></TR>\r\n        <tr><td>\r\n              <select id=\"targetNavigationList\">\r\n");
 // The target list has no placeholder entries, so when nothing is chosen it defaults to the first
 // mapper.
 for(IdAndName idAndName: SpringUtil.getBean(NavigationService.class).getNavigationReferences()){ 
      out.write("\r\n<option value=\"");
      out.print(idAndName.getId());
      out.write('"');
      out.write('>');
      out.print(escapeHtml(idAndName.getName()));
      out.write("</option>");
 } 
      // Each button passes the same URL prefix into its script function as a single-quoted string
      // literal.
      out.write("\r\n              </select>\r\n        </td></tr></table>\r\n          <div style=\"width: 100;cursor:pointer\" onclick=\"updateMapper('");
      out.print( url );
      // massDeleteAll sends only the labels and the source mapper id. No value-matching fields are
      // involved.
      out.write("')\" >\r\n            <img src=\"images/btn-updateall.gif\" border=\"0\"/>\r\n          </div>\r\n<br/>            \r\n\r\n     <table>\r\n        <TR>\r\n            <TD class=\"blueTitle13\" colSpan=\"2\">Mass delete ALL records in the Knowledge Base\r\n            </TD>\r\n        </TR>\r\n        <TR>\r\n            <TD class=\"greenyTableLine\" colSpan=\"2\" height=\"1\"></TD>\r\n        </TR>\r\n     </table>\r\n\r\n   <div style=\"width: 100;cursor:pointer\" onclick=\"massDeleteAll('");
      out.print( url );
      out.write("')\" >\r\n     <img src=\"images/btn-delete-all.gif\" border=\"0\"/>\r\n   </div>\r\n\r\n<br/>            \r\n     \r\n<table>\r\n   <TR>\r\n       <TD class=\"blueTitle13\" colSpan=\"2\">Mass delete MATCHING records in the Knowledge Base\r\n       </TD>\r\n   </TR>\r\n   <TR>\r\n       <TD class=\"greenyTableLine\" colSpan=\"2\" height=\"1\"></TD>\r\n   </TR>\r\n</table>\r\n       Value to Match (wildcards allowed):\r\n       <input name=\"valueToMatchForDelete\" id=\"valueToMatchForDelete\" />\r\n       <br/>\r\n       Case Insensitive Matching?\r\n           <input name=\"isValueToMatchForDeleteComparedCaseInsensitive\"\r\n               type=\"checkbox\" />\r\n                    \r\n<div style=\"width: 100;cursor:pointer\" onclick=\"massDeleteMatching('");
      out.print( url );
      // The copy target inputs call convertLabel when they change, before the copy functions read
      // their values.
      out.write("')\" >\r\n   <img src=\"images/btn-delete.gif\" border=\"0\"/>\r\n </div>\r\n<table>\r\n     \r\n<br/>            \r\n     \r\n        <TR>\r\n            <TD class=\"blueTitle13\" colSpan=\"2\">Mass copy records in the Knowledge Base\r\n            </TD>\r\n        </TR>\r\n        <TR>\r\n            <TD class=\"greenyTableLine\" colSpan=\"2\" height=\"1\"></TD>\r\n        </TR>\r\n     </table>\r\n            New label:\r\n            <input name=\"copyNewIncFilter\" id=\"copyNewIncFilter\" onchange=\"convertLabel(this);\"/>\r\n\r\n            <div style=\"width: 100;cursor:pointer\" onclick=\"massCopyAll('");
      out.print( url );
      out.write("')\" >\r\n              <img src=\"images/copy.gif\" border=\"0\"/>\r\n            </div>\r\n            \r\n<br/>            \r\n            \r\n     <table>\r\n        <TR>\r\n            <TD class=\"blueTitle13\" colSpan=\"2\">Mass copy MATCHING records in the Knowledge Base\r\n            </TD>\r\n        </TR>\r\n        <TR>\r\n            <TD class=\"greenyTableLine\" colSpan=\"2\" height=\"1\"></TD>\r\n        </TR>\r\n     </table>\r\n New label:\r\n <input name=\"copyMatchingNewIncFilter\" id=\"copyMatchingNewIncFilter\" onchange=\"convertLabel(this);\"/><br/>\r\n Value to Match (wildcards allowed):\r\n <input name=\"valueToMatchForCopy\" id=\"valueToMatchForCopy\" />\r\n <br/>\r\n Case Insensitive Matching?\r\n     <input name=\"isValueToMatchForCopyComparedCaseInsensitive\"\r\n         type=\"checkbox\" />\r\n     <div style=\"width: 100;cursor:pointer\" onclick=\"massCopyMatching('");
      out.print( url );
      // The inputs named sourceData and newData are the fields that massReplace checks and then
      // posts with the form.
      out.write("')\" >\r\n       <img src=\"images/copy.gif\" border=\"0\"/>\r\n     </div>\r\n    <br/>\r\n     \r\n\r\n     <table>\r\n        <TR>\r\n            <TD class=\"blueTitle13\" colSpan=\"2\">Mass replace records in the Knowledge Base\r\n            </TD>\r\n        </TR>\r\n        <TR>\r\n            <TD class=\"greenyTableLine\" colSpan=\"2\" height=\"1\"></TD>\r\n        </TR>\r\n     </table>\r\n            Source data (Exact match):\r\n            <input name=\"sourceData\" id=\"sourceData\" />\r\n            New data:\r\n            <input name=\"newData\" id=\"newData\" />\r\n\r\n            <div style=\"width: 100;cursor:pointer\" onclick=\"massReplace('");
      out.print( url );
      // These three label inputs feed generateReinjectionLabels. The two reverse-label inputs are
      // also the ones the click handler exempts from closing the suggestion table.
      out.write("')\" >\r\n              <img src=\"images/btn-updateall.gif\" border=\"0\"/>\r\n            </div>\r\n<br/>\r\n\r\n     <table>\r\n        <TR>\r\n            <TD class=\"blueTitle13\" colSpan=\"2\">Generate Re-Injection Labels\r\n            </TD>\r\n        </TR>\r\n        <TR>\r\n            <TD class=\"greenyTableLine\" colSpan=\"2\" height=\"1\"></TD>\r\n        </TR>\r\n     </table>\r\n     \r\nNew Label for Clean Sources:\r\n<input name=\"cleanSourceLabel\" id=\"cleanSourceLabel\" onchange=\"convertLabel(this);\"/><br/>\r\nPrimary Reverse Label:\r\n<input name=\"primaryReverseLabel\" id=\"primaryReverseLabel\" onchange=\"convertLabel(this);\"/><br/>\r\nCurrent Reverse Label:\r\n<input name=\"currentReverseLabel\" id=\"currentReverseLabel\" onchange=\"convertLabel(this);\"/>\r\n\r\n\r\n\r\n<div style=\"width: 100;cursor:pointer\" onclick=\"generateReinjectionLabels('");
      out.print( url );
      // createFakeParents sends the labels and source mapper id in the same way as the delete
      // functions.
      out.write("')\" >\r\n  <img src=\"images/btn-generate.gif\" border=\"0\"/>\r\n</div>\r\n<br/>\r\n\r\n <table>\r\n    <TR>\r\n        <TD class=\"blueTitle13\" colSpan=\"2\">Generate fake parent records for orphan children\r\n        </TD>\r\n    </TR>\r\n    <TR>\r\n        <TD class=\"greenyTableLine\" colSpan=\"2\" height=\"1\"></TD>\r\n    </TR>\r\n </table>\r\n\r\n <div style=\"width: 100;cursor:pointer\" onclick=\"createFakeParents('");
      out.print( url );
      // The form is closed here. The duplicate-delete button after it still works because its
      // function reaches the form by the name form rather than through the button.
      out.write("')\" >\r\n   <img src=\"images/btn-generate.gif\" border=\"0\"/>\r\n </div>\r\n </form>\r\n<br/>\r\n\r\n <table>\r\n    <TR>\r\n        <TD class=\"blueTitle13\" colSpan=\"2\">Delete duplicate data records\r\n        </TD>\r\n    </TR>\r\n    <TR>\r\n        <TD class=\"greenyTableLine\" colSpan=\"2\" height=\"1\"></TD>\r\n    </TR>\r\n </table>\r\n\r\n <div style=\"width: 100;cursor:pointer\" onclick=\"deleteDuplicateRecordsInNavigation('");
      out.print( url );
      out.write("')\" >\r\n   <img src=\"images/btn-delete.gif\" border=\"0\"/>\r\n </div>\r\n </form>\r\n<br/>\r\n\r\n\r\n     <table>\r\n        <TR>\r\n            <TD class=\"blueTitle13\" colSpan=\"2\">");
      // The heading text comes from the parameter map and is printed unescaped.
      out.print( parameterValueMap.get(ParameterService.Parameter.TABLE_BUCC));
      // form2 is multipart, so the file and the checkbox travel in the request body.
      // uploadTemplate puts the command, the details flag and the label into the action URL.
      out.write(":\r\n            </TD>\r\n        </TR>\r\n        <TR>\r\n            <TD class=\"greenyTableLine\" colSpan=\"2\" height=\"1\"></TD>\r\n        </TR>\r\n     </table>\r\n<br/>\r\n   \r\n    <form name=\"form2\" id=\"f2\" method=\"POST\" enctype=\"multipart/form-data\" >\r\n           <input type=\"CHECKBOX\" name=\"showDetailsCheckbox\" >\r\n           <label class=\"blueTitle110\" >Show details at the Table/ Columns level (longer to complete)\r\n           </label>\r\n           <br>\r\n        <input type=\"file\" name=\"myFile\" size=\"80\">  <br><br>\r\n        <a href=\"#\" onclick=\"javascript:uploadTemplate();\"> <img src=\"images/btn-upload.GIF\"  border=\"0\" /> </a>\r\n        <br>\r\n    </form>\r\n\r\n ");
// The results table is drawn only when the last upload left a field list. In details mode its
// count is the recomputed total.
if (res != null) {
      out.write("\r\n    <blockquote>\r\n    <table>\r\n        <TR>\r\n            <TD class=\"blueTitle13\" colSpan=\"1\">Upload results: <font color='red'>\r\n            ");
      out.print(affectedRecordsCount);
      out.write(" updated records</font>\r\n            </TD>\r\n        </TR>\r\n        <TR>\r\n            <TD class=\"greenyTableLine\" colSpan=\"1\" height=\"1\"></TD>\r\n        </TR>\r\n    </table>\r\n    </blockquote>\r\n\r\n           <table>\r\n            <tr style=\"border: 1px solid rgb(204, 204, 153);\" >\r\n                <td class=\"columnHeader\" width=\"15px\" >Seq</td>\r\n                <td class=\"columnHeader\" width=\"100px\">Source value</td>\r\n                <td class=\"columnHeader\" width=\"100px\">Target value</td>\r\n                ");
 // Details mode adds a column listing table / column / count and labels the total column as values
 // instead of records.
 if (showDetails) { 
      out.write("\r\n                <td class=\"columnHeader\">Updated tables/ columns / count</td>\r\n                <td class=\"columnHeader\" width=\"20px\">Total Updated values</td>\r\n                ");
   } else { 
      out.write("\r\n                 <td class=\"columnHeader\" width=\"20px\">Total Updated records</td>\r\n                ");
   } 
      out.write("\r\n                <td class=\"columnHeader\">Description</td>\r\n\r\n            </tr>\r\n  ");
 // Rows are numbered from 1. Old and new values are escaped because they come from stored data.
 for (int i=0; i < res.size(); i++) { 
        FoundationField field = res.get(i);
      
      out.write("\r\n            <tr >\r\n                <td style=\"border:1px solid #cccc99\" >");
      out.print( i + 1 );
      out.write("</td>\r\n                <td style=\"border:1px solid #cccc99\" >");
      out.print( escapeHtml(field.getOldValue()));
      out.write("</td>\r\n                <td style=\"border:1px solid #cccc99\">");
      out.print( escapeHtml(field.getNewValue()));
      out.write("</td>\r\n           ");
 // The details cell is opened only in details mode, and it is closed at the matching check further
 // down.
 if (showDetails) { 
      out.write("\r\n                <td style=\"border:1px solid #cccc99\" >\r\n             ");
}
      out.write("\r\n           ");

               // The row total starts at zero. It becomes the sum of the column counts when the
               // field has a table map, and the field's own updated count is used when details are
               // off.
               int countByRow = 0; 
               if (field.getTableCols() != null) { 
                   Iterator<String> iter = field.getTableCols().keySet().iterator();
                   int finalCount=0;
                   while (iter.hasNext()) {
                       String tableName = iter.next();
                       Map<String,Properties> cols = field.getTableCols().get(tableName);
                       Iterator<String> iter2 = cols.keySet().iterator();
                       while (iter2.hasNext()) {
                           String columnName = iter2.next();
                           Properties p = cols.get(columnName);
                           Integer columnCount = SCUtil.getIntegerProperty(p,"COUNT");
                           finalCount+= columnCount;
                                
      // Each column adds a line of escaped table name, escaped column name and its count. These
      // lines are written whether or not details mode is on; only the cell that wraps them depends
      // on that flag.
      out.write("\r\n                   ");
      out.print( escapeHtml(tableName) );
      out.write(' ');
      out.write('/');
      out.write(' ');
      out.print( escapeHtml(columnName) );
      out.write(' ');
      out.write('/');
      out.write(' ');
      out.print( columnCount );
      out.write("<br>\r\n            ");
 
                     }
                 } 
                 
                 // An empty table map writes a non-breaking space so the cell is not left empty.
                 if (field.getTableCols().isEmpty()){
                     out.println("&nbsp;");
                 }
          
           countByRow = finalCount; }  else { 
      out.write("\r\n                 &nbsp;\r\n             ");
}
 // Without details, the field's own updated count replaces the summed column counts computed
 // above.
 if (!showDetails) {
                   countByRow =  field.getUpdatedCount();
                 }
             
      out.write("\r\n          ");
 if (showDetails) { 
      out.write("\r\n              </td>\r\n           ");
}
      out.write("\r\n              <td style=\"border:1px solid #cccc99\">\r\n              <center>\r\n           ");
 // Positive totals are shown bold and red. Zero or negative totals are printed plainly.
 if (countByRow > 0) { 
      out.write("\r\n                <b><font color='red'>");
      out.print(countByRow);
      out.write("</font></b>\r\n            ");
 } else { 
      out.write("\r\n                 ");
      out.print(countByRow);
      out.write("\r\n             ");
 } 
      out.write("\r\n                </center>\r\n                </td>\r\n                <td style=\"border:1px solid #cccc99\">&nbsp;");
      // The description is escaped and placed after a non-breaking space, so the cell is never
      // empty.
      out.print( escapeHtml(field.getDesc()));
      out.write("</td>\r\n            </tr>\r\n  ");
}
      out.write("\r\n        </table>\r\n   ");
 } 
      out.write("\r\n\r\n\r\n  </blockquote>\r\n  </body>\r\n</html>\r\n");
    } catch (Throwable t) {
      // A skip-page signal ends the page quietly. Any other failure clears the buffered output
      // that has not been sent yet, then passes the error to the error page named when the context
      // was created.
      if (!(t instanceof javax.servlet.jsp.SkipPageException)){
        out = _jspx_out;
        if (out != null && out.getBufferSize() != 0)
          out.clearBuffer();
        if (_jspx_page_context != null) _jspx_page_context.handlePageException(t);
      }
    } finally {
      // The page context is always returned to the factory, whether the page succeeded, redirected
      // or failed.
      if (_jspxFactory != null) _jspxFactory.releasePageContext(_jspx_page_context);
    }
  }
}
