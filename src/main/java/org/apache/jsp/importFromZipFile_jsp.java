/*
 * Serves the data import page. After checking that an HTTP session exists, it renders a shared
 * header with a menu of links filtered by the current user's permissions on the current project.
 * It then renders an upload form that posts a data file, an optional migration mapping file and
 * label options to the Knowledge servlet. Project and user are read from
 * CurrentProjectContextHolder, so that holder must be filled before the page runs. An import error
 * stored in the session under "error-import-zip" is shown once and then removed, and any other
 * throwable is passed through the page context to generic_error.jsp.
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

/**
 * Page class run by the Jasper runtime, whose HttpJspBase base class calls _jspService once for
 * each request.
 */
public final class importFromZipFile_jsp extends HttpJspBase implements JspSourceDependent {

  /**
   * Paths of the two included pages, returned by getDependants; the list is built once when the
   * class loads and is shared by all requests.
   */
  private static List _jspx_dependants;

  static {
    // Initial capacity 2 matches the two entries added next.
    _jspx_dependants = new ArrayList(2);
    _jspx_dependants.add("/checkuser.jsp");
    _jspx_dependants.add("/uniloadheader.jsp");
  }

  /**
   * Returns the shared list itself, so every caller sees the same two entries.
   */
  public Object getDependants() {
    return _jspx_dependants;
  }

  /**
   * Writes the whole response for one request in page order: session check, header and menu,
   * client script, then the import form. Moving a write or print call moves its markup on the
   * page.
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
      // The content type is set before the page context obtains its writer, so the UTF-8 charset
      // applies to all output.
      response.setContentType("text/html;charset=UTF-8");
      // getSession(false) returns null instead of creating a session, which is how a missing or
      // expired login is detected below.
      HttpSession mySession = request.getSession(false);
      // Arguments are the error page generic_error.jsp, a required session, an 8192-byte buffer
      // and autoflush. The buffer is what lets the catch block discard partial output with
      // clearBuffer.
      pageContext = _jspxFactory.getPageContext(this, request, response,
      			"generic_error.jsp", true, 8192, true);
      _jspx_page_context = pageContext;
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;

           try {
            // A missing session becomes an exception so that one handler logs it, stores it for
            // login.jsp under "error-login" and redirects. The return ends the request before any
            // page markup is written.
            if (mySession == null) {
               String errorMessage = "Your session has expired. Please login again.";
               throw new Exception (errorMessage);
            }
           }
           catch (Exception ex) {
               ex.printStackTrace();
               {session.setAttribute("error-login", ex);response.sendRedirect("login.jsp");return;}
           }

      out.write('\r');
      out.write('\n');
      out.write("\r\n\r\n\r\n\r\n\r\n\r\n\r\n\r\n\r\n<HTML>\r\n<HEAD>\r\n<META HTTP-EQUIV=\"Content-Type\" CONTENT=\"text/html; charset=UTF-8\">\r\n<META HTTP-EQUIV=\"Cache-Control\" content=\"no-cache\">\r\n<META HTTP-EQUIV=\"Pragma\" CONTENT=\"no-cache\">\r\n<META HTTP-EQUIV=\"Expires\" CONTENT=\"0\">\r\n<link href=\"css/uniload.css\" rel=\"stylesheet\" type=\"text/css\">\r\n</HEAD>\r\n\r\n\r\n");
// A non-null shutdown time is the only condition for showing the server shutdown message in red
// above the header.
if (Authenticate.getServerShutdownTime() != null) {
      out.write("\r\n    <font color=\"red\"><b><pre>\r\n");
      out.print(Authenticate.getServerShutdownMessage());
      out.write("\r\n</pre></b></font>\r\n");
}
      // Left header image served by ReloadImageServlet with source=application; the right-hand
      // image further down uses source=company.
      out.write("\r\n\r\n<table cellpadding=\"0\" cellspacing=\"0\" border=\"0\" width=\"100%\" >\r\n  \t<tr>\r\n       <td>\r\n            <img border=\"0\" \r\n            src=\"ReloadImageServlet?source=application\" >\r\n        </td>\r\n        \r\n        \r\n");

 // The menu cell is written for any page class except the one named here. This class has a
 // different name, so the menu is always written on this page.
 if (!this.getClass().getName().equals("jsp_servlet.__login")) { 

		// Permissions are worked out once for the current project's id and reused by every link
		// condition below.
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
		// True only when the project has an owner id equal to the user's id and the project id is
		// not -1. For example, owner 7, user 7 and project 12 give true, while project id -1 gives
		// false whatever the owner.
		boolean isCurrentUserOwner = false;
		Integer projectOwnerId = myProjectSession.getOwnerId();
		if ((projectOwnerId != null) && (projectOwnerId.intValue() == currentUser.getId()) 
			 && (currentProjectId != -1) ) {
			isCurrentUserOwner = true;
		}
 
      out.write("<td><div style=\"text-align: center;\">\r\n\t<a title=\"Main Menu\" href=\"mainmenu.jsp\">MM</a>\r\n");

        // Most menu links need both a permission and a user who is not foundation-only. For
        // example, a user with write permission but no read permission sees Import Data but not
        // the repository browser or knowledge base links.
        if ((hasWritePermission) && (isFoundationOnly == false)) { 
      out.write("\r\n<a title=\"Import Data\" href=\"importFromZipFile.jsp\">ID</a>\r\n");
        }

        if ((hasReadPermission) && (isFoundationOnly == false)) { 
      out.write("\r\n        <a title=\"Browse Repository by Oracle Navigator\" href=\"treeView.jsp\">BRbON</a>\r\n        <a title=\"Knowledge Base Quick Access\" href=\"favoritesTables.jsp\">KBQA</a>\r\n");
        }

        // The Foundation link depends only on the project name, not on permissions. It appears
        // unless the name is null or the literal N/A, and it opens FoundationStepManager at step 1
        // in a new window.
        if (projectName != null && !projectName.equals("N/A")) { 
      out.write("\r\n        <a title=\"Foundation\" href=\"FoundationStepManager?action=");
      out.print("ACTION_PRO_INIT");
      out.write("&currentStepId=1\" target=\"_blank\">F</a>\r\n");
        }

        // Build Project needs no permission, only a user who is not foundation-only.
        if (!isFoundationOnly) { 
      out.write("\r\n        <a title=\"Build Project\" href=\"importSCFromFile.jsp\" target=\"_blank\">BP</a>\r\n");
        }

        if (!isFoundationOnly && hasLibrarianPermission) { 
      out.write("\r\n        <a title=\"Patch Current Project\" href=\"patchCurrentProject.jsp\" target=\"_blank\">PCP</a>\r\n");
        }

		if (hasLibrarianPermission && (isFoundationOnly == false)) { 
      out.write("\r\n        <a title=\"Business Rules Administration\" href=\"applyBusinessRules.jsp\">BR</a>\r\n");
	    }
      out.write("\r\n\r\n");

		if (hasReadPermission  && (isFoundationOnly == false)) { 
      out.write("\r\n        <a title=\"Generation Profiles\" href=\"newprofilelist.jsp\">GP</a>\r\n");
		}

		if (hasReadPermission  && (isFoundationOnly == false)) { 
      out.write("\r\n        <a title=\"Scenario Maintenance\" href=\"newscenariolist.jsp\">SM</a>\r\n");
		}
      // The Job Controller link is written for every user who reaches the menu, with no permission
      // check.
      out.write("\r\n        <a title=\"Job Controller\" href=\"backgroundControllerPanel.jsp\">JC</a>\r\n");
		if (hasReadPermission  && (isFoundationOnly == false)) { 
      out.write("\r\n        <a title=\"Navigations Management\" href=\"scenario.jsp\">NM</a>\r\n");
		}

		if (hasLibrarianPermission  && (isFoundationOnly == false)) { 
      out.write("\r\n        <a title=\"Maintain Inventory/Navigation\" href=\"treeView.jsp?isInvNavMaintenance=true\">MI/N</a>     \r\n");
	  }

		// Both import/replace links go to importOrReplace.jsp. They differ only in the title text
		// and in the IMPORT_INVENTORY or IMPORT_NAVIGATION command passed as query parameters.
		if (hasLibrarianPermission && (isFoundationOnly == false)) { 
      out.write("\r\n        <a title=\"");
      out.print("Import/Replace Inventory");
      out.write("\" href=\"importOrReplace.jsp?");
      out.print("pageTitleFragment");
      out.write("=Import/Replace%20Inventory&");
      out.print("extractServletUploadCommand");
      out.write('=');
      out.print("IMPORT_INVENTORY");
      out.write("\">I/RI</a>\r\n        <a title=\"");
      out.print("Import/Replace Navigation");
      out.write("\" href=\"importOrReplace.jsp?");
      out.print("pageTitleFragment");
      out.write("=Import/Replace%20Navigation&");
      out.print("extractServletUploadCommand");
      out.write('=');
      out.print("IMPORT_NAVIGATION");
      out.write("\">I/RN</a>\r\n        <a title=\"Script Management\" href=\"scriptlist.jsp\">SM</a>\r\n");
	  }
      out.write("\r\n\r\n");
  
  			if (isFoundationOnly == false) { 
      out.write("\r\n          <a title=\"Projects\" href=\"projectList.jsp\">P</a>\r\n");
	  		}
// Knowledge base maintenance and version control need an enabled project plus either librarian
// permission or admin rights. Unlike most links, they ignore the foundation-only flag.
if (myProjectSession != null && myProjectSession.isEnabled()) { 
    if (hasLibrarianPermission  || isAdmin) { 
      out.write("\r\n          <a title=\"Knowledge Base Maintenance\" href=\"massupdateKB.jsp\">KBM</a>\r\n          <a title=\"Version Control\" href=\"versionControl.jsp\">VC</a>\r\n");
       }
}
      // The Users link, like Job Controller, has no permission check.
      out.write("\r\n          <a title=\"Users\" href=\"userlist.jsp\">U</a>\r\n");

  		// Groups, session management and logo setup are shown only to administrators.
  		if (isAdmin) { 
      out.write("\r\n          <a title=\"Groups\" href=\"groupList.jsp\">G</a>\r\n          <a title=\"User Session Management\" href=\"Authenticate?action=usersSession\">USM</a>\r\n          <a title=\"Logos Setup\" href=\"logoSetup.jsp\">LS</a>\r\n");
   }
      out.write("\r\n    \r\n\r\n\r\n    </div></td>");
} 
      // Closes the header table and adds the thin separator row under it.
      out.write("\r\n        \r\n        <td>\r\n            <img border=\"0\" align=\"right\" \r\n            src=\"ReloadImageServlet?source=company\" >\r\n        </td>\r\n    </tr>\r\n  </table>\r\n  <table cellpadding=\"0\" cellspacing=\"0\" border=\"0\" width=\"100%\" >\r\n  \t<tr>\r\n        <td height=\"2\" class=\"greenyTableLine\">\r\n        </td>\r\n        <td height=\"2\" class=\"greenyTableLine\">\r\n        </td>\r\n    </tr>\r\n  </table>\r\n  \r\n  </HTML>");
      // The import page markup begins here, after the header.
      out.write("\r\n\r\n\r\n\r\n\r\n<html>\r\n<head>\r\n");


    // This session handle is used below to remove the stored import error once it has been shown.
    HttpSession mysession = request.getSession(false);
    // Reads any import failure stored under "error-import-zip", so a failed upload that returns to
    // this page can report its cause.
    Throwable myException = SCUtil.getThrowableObjectFromHttpSession(session,
                                     "error-import-zip");

		// Write permission is looked up again for the project in context. It alone decides whether
		// the submit button is rendered.
		Project myProjectSessionWV = CurrentProjectContextHolder.getProject();
		User currentUserWV = CurrentProjectContextHolder.getUser();
		Integer currentProjectIdWV = myProjectSessionWV.getId();
		boolean hasWritePermissionWV = currentUserWV.hasWritePermission(currentProjectIdWV);

      // The click handler closes the label suggestion table for any click outside it and its
      // input. The element ids are printed from the same string literals used in the form markup,
      // so the two must stay equal.
      out.write("\r\n<link href=\"css/inv-nav.css\" rel=\"stylesheet\" type=\"text/css\" />\r\n<script type=\"text/javascript\" src=\"javascript/prototype.js\"></script>\r\n<script type=\"text/javascript\" src=\"javascript/tables.js\"></script>\r\n<script type=\"text/javascript\" src=\"javascript/displayUtil.js\"></script>\r\n<script type=\"text/javascript\">\r\ndocument.observe('click', function(e) \r\n{\r\n\tvar event = e.element();\r\n\tif ( event.id.indexOf('suggestionCell') == -1 && \r\n\t\t event.id != 'suggestionTable' &&  \r\n\t\t event.id != '");
      out.print("inclusiveFilterINPUT");
      out.write("' ) \r\n\t{\r\n\t\tremoveSuggestionTable();\r\n\t}\r\n\tdisplayFiltersAfterClick(event, ");
      out.print(false);
      out.write(");\r\n});\r\ndocument.observe('keyup', function(e) \r\n{\r\n\tdisplayFiltersAfterKeyup(e.element(), ");
      out.print(false);
      // Each checkbox shows or hides the div holding its radio options, so the suboptions are
      // visible only while their checkbox is ticked.
      out.write(");\r\n});\r\n</script>\r\n\r\n<script type=\"text/javascript\">\r\n\r\nfunction showHideDataRemovalDIV()\r\n{\r\n  var checkBoxTag=document.getElementById(\"");
      out.print("dataRemovalID");
      out.write("\");\r\n  var isChecked=checkBoxTag.checked;\r\n  //alert(\"isChecked:\"+isChecked);\r\n  var disableDivTag=document.getElementById(\"");
      out.print("dataRemovalDIV");
      out.write("\");\r\n  if (!isChecked) {\r\n    disableDivTag.style.display=\"none\";\r\n");
      out.write("  }\r\n  else {\r\n    disableDivTag.style.display=\"block\";\r\n  }\r\n}\r\n\r\nfunction showHideInclusiveFilterSubDIV()\r\n{\r\n  var checkBoxTag=document.getElementById(\"");
      out.print("inclusiveFilterSubID");
      out.write("\");\r\n  var isChecked=checkBoxTag.checked;\r\n  //alert(\"isChecked:\"+isChecked);\r\n  var disableDivTag=document.getElementById(\"");
      out.print("inclusiveFilterSubDIV");
      // Returns the value of the checked data removal radio button, or null if none is checked.
      out.write("\");\r\n  if (!isChecked) {\r\n    disableDivTag.style.display=\"none\";\r\n  }\r\n  else {\r\n    disableDivTag.style.display=\"block\";\r\n  }\r\n}\r\n\r\nfunction get_radio_value()\r\n{\r\n    for (var i=0; i < document.form2.");
      out.print("dataRemovalRB");
      out.write(".length; i++)\r\n    {\r\n        if (document.form2.");
      out.print("dataRemovalRB");
      out.write("[i].checked)\r\n        {\r\n            return rad_val = document.form2.");
      out.print("dataRemovalRB");
      // Client-side submit stops on an empty file choice. It also stops on a blank label when data
      // removal by the user's label (IFuser) or label substitution is ticked. For example, a label
      // of only spaces trims to empty and, with the default checkbox states, blocks the submit.
      out.write("[i].value;\r\n        }\r\n    }\r\n    return null;\r\n}\r\n\r\nfunction submit()\r\n{\r\n\tif (document.form2.");
      out.print("data_file");
      out.write(".value ==\"\"){\r\n\t    alert(\"Please select a file to import.\");\r\n        return;\r\n      }\r\n      var inclusiveFilter=document.form2.");
      out.print("inclusiveFilterINPUT");
      out.write(".value;\r\n      var trimmed = inclusiveFilter.replace(/^\\s+|\\s+$/g, '') ;\r\n      if( trimmed == '' &&\r\n          document.form2.");
      out.print("dataRemovalCB");
      out.write(".checked &&\r\n          get_radio_value()=='");
      out.print("IFuser");
      out.write("'\r\n        ) {\r\n         alert('The Label cannot be blank because of the option selected (data removal)');\r\n         return;\r\n      }\r\n\r\n      if( trimmed == '' &&\r\n          document.form2.");
      out.print("inclusiveFilterSubCB");
      out.write(".checked\r\n        ) {\r\n         alert('The Label cannot be blank because of the option selected (Label substitution)');\r\n         return;\r\n      }\r\n\r\n      document.form2.submit();\r\n}\r\n\r\n</script>\r\n\r\n<title>Data Import</title>\r\n</head>\r\n<body>\r\n");

// The window token for this session is placed in the form's action URL.
String sessionId = com.pritetec.configurator.SessionFilter.getWindowToken(mySession);

      // The window token and command=importData travel in the action URL. multipart/form-data is
      // required for the two file inputs to upload their contents.
      out.write("\r\n<br>\r\n  <a href=\"mainmenu.jsp\" >Go back to the Main page</a>\r\n <br>\r\n <br>\r\n\r\n<form name=\"form2\"  method=\"POST\" action=\"Knowledge?");
      out.print("sessionId");
      out.write('=');
      out.print(sessionId);
      out.write('&');
      out.print("command");
      out.write("=");
      out.print("importData");
      out.write("\"\r\n      enctype=\"multipart/form-data\">\r\n<blockquote>\r\n ");
 // Removing the attribute before printing means a reload after the error shows a clean form. The
 // message shown is SCUtil's composite message for the throwable.
 if (myException != null ) {
        mysession.removeAttribute("error-import-zip");

      out.write("\r\n          <P><font color=\"red\"><b>\r\n              The file was not imported because of the following error:</b></font>\r\n              <br>\r\n            <textarea readonly=\"readonly\" COLS=\"60\" ROWS=\"5\" >");
      out.print(SCUtil.getCompositeExceptionMessage(myException));
      out.write("</textarea>\r\n          </P>\r\n          ");

           }

      // The file input name data_file must match the name checked in the script's submit function.
      out.write("\r\n\r\n        Select a data file to import:\r\n        <input type=\"file\" name=\"");
      out.print("data_file");
      out.write("\" size=\"50\">\r\n        <br>\r\n        <br>\r\n          The following checkboxes are already in their default states. Uncheck");
      // Both checkboxes and the first radio in each group start checked, which is the state the
      // submit check expects by default.
      out.write("ing them\r\n          may result in data corruption or loss.\r\n        <br>\r\n        <input type=\"checkbox\" name=\"");
      out.print("dataRemovalCB");
      out.write("\" checked=\"checked\"\r\n        id=\"");
      out.print("dataRemovalID");
      out.write("\" onclick=\"javascript:showHideDataRemovalDIV();\" >\r\n        Data removal\r\n        <div id=\"");
      out.print("dataRemovalDIV");
      // Data removal radio values: IFuser removes previous data using the label typed below, and
      // IFfile uses the label given in the data file.
      out.write("\" style=\"margin-left: 50px;\">\r\n           <input type=\"radio\" name=\"");
      out.print("dataRemovalRB");
      out.write("\" value=\"");
      out.print("IFuser");
      out.write("\" checked=\"checked\">\r\n           Previous data removal based on the Label specified below.\r\n           <br>\r\n           <input type=\"radio\" name=\"");
      out.print("dataRemovalRB");
      out.write("\" value=\"");
      out.print("IFfile");
      out.write("\">\r\n           Previous data removal based on the Label (Inclusive Filter) specified in the file.\r\n        </div>\r\n        <br>\r\n\r\n        <input type=\"checkbox\" name=\"");
      out.print("inclusiveFilterSubCB");
      out.write("\" checked=\"checked\"\r\n        id=\"");
      out.print("inclusiveFilterSubID");
      out.write("\" onclick=\"javascript:showHideInclusiveFilterSubDIV();\" >\r\n        Label substitution\r\n        <div id=\"");
      out.print("inclusiveFilterSubDIV");
      out.write("\" style=\"margin-left: 50px;\">\r\n");
      out.write("           <input type=\"radio\" name=\"");
      // Substitution radio values: SUBall overwrites every label in the file's label column, and
      // SUBblank fills only the blank ones.
      out.print("inclusiveFilterSubRB");
      out.write("\" value=\"");
      out.print("SUBall");
      out.write("\" checked=\"checked\">\r\n           The Label below will\r\n              overwrite any values in the Label (Inclusive Filter) column of the data file to be imported.\r\n           <br>\r\n           <input type=\"radio\" name=\"");
      out.print("inclusiveFilterSubRB");
      out.write("\" value=\"");
      out.print("SUBblank");
      out.write("\" >\r\n           The Label below will replace blank values\r\n           in the Label (Inclusive Filter) column of the data file to be imported.\r\n        </div>\r\n        <br>\r\n        <br>\r\n        <table width=\"520px\" border=\"0\">\r\n    \t<tr>\r\n        <td width=\"110px\" scope=\"col\"><div align=\"left\">Label:</div></td>\r\n        <td width=\"410px\" scope=\"col\">\r\n            <div align=\"left\">\r\n            <input style=");
      out.print("\"{display: block;}\"");
      out.write(" type=\"text\" name=\"");
      // The label input's name and id are the same literal, used by both the click handler and the
      // submit check.
      out.print("inclusiveFilterINPUT");
      out.write("\" id=\"");
      out.print("inclusiveFilterINPUT");
      out.write("\"\r\n                size=\"50\" autocomplete=\"off\" onchange=\"convertLabel(this);\"/>\r\n            </div>\r\n        </td>\r\n    \t</tr>\r\n    \t<tr><td colspan=\"2\"><br/>Select a data migration mapping file (leave blank if none):</td></tr>\r\n");
      out.write("    \t<tr>\r\n        <td colspan=\"2\"><input type=\"file\" name=\"");
      // The optional migration mapping file uses a separate field name, so an empty choice does
      // not affect the data_file check.
      out.print("data_migration_xml");
      out.write("\" size=\"50\"></td>\r\n        </tr>\r\n    \t</table>\r\n        <br>\r\n ");
 // Without write permission the form is still shown but has no submit link.
 if (hasWritePermissionWV) {
      out.write("\r\n         <a href=\"javascript:submit()\">\r\n               <img src=\"images/btn-ok.gif\" border=\"0\" >\r\n          </a>\r\n ");
 }
      out.write("\r\n\r\n</blockquote>\r\n\r\n</form>\r\n</body>\r\n</html>");
    } catch (Throwable t) {
      // SkipPageException means the page stopped on purpose and is not treated as an error.
      // Otherwise, buffered output is cleared and the throwable goes to the page context, which
      // forwards to generic_error.jsp.
      if (!(t instanceof SkipPageException)){
        out = _jspx_out;
        if (out != null && out.getBufferSize() != 0)
          out.clearBuffer();
        if (_jspx_page_context != null) _jspx_page_context.handlePageException(t);
      }
    } finally {
      // Running in finally returns the page context to the factory on every path, including the
      // early return after the login redirect.
      if (_jspxFactory != null) _jspxFactory.releasePageContext(_jspx_page_context);
    }
  }
}
