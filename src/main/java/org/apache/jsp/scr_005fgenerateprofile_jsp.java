/*
 * Renders the profile-generation page: it checks for an HTTP session and redirects to login.jsp
 * when there is none, writes a header whose navigation links depend on the current user's rights
 * on the current project, then writes a form that posts to GenerateServlet with the profile id and
 * name. The project and user come from CurrentProjectContextHolder. The profile's stored
 * properties come from a ProfileDao bean looked up through SpringUtil, and their inclusive filter
 * fills both the version-control label field and the parameters of an included page. Any Throwable
 * thrown while rendering is passed to the page context, which was set up with generic_error.jsp as
 * its error page.
 */
package org.apache.jsp;

import com.pritetec.configurator.dao.ProfileDao;
import com.pritetec.configurator.domain.Project;
import com.pritetec.configurator.domain.User;
import com.pritetec.configurator.servlets.Authenticate;
import com.pritetec.configurator.utility.CurrentProjectContextHolder;
import com.pritetec.configurator.utility.SCUtil;
import com.pritetec.configurator.utility.SpringUtil;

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

public final class scr_005fgenerateprofile_jsp extends org.apache.jasper.runtime.HttpJspBase
    implements org.apache.jasper.runtime.JspSourceDependent {

  /**
   * The pages this one pulls in, returned by getDependants under the JspSourceDependent contract
   * so the container knows which sources the page relies on.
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

  // Escapes text for use inside HTML content or attribute values.
  private static String escapeHtml(String text) {
    // A null input gives back null rather than an empty string, and JspWriter.print prints a null
    // String as the text "null".
    if (text == null) {
      return null;
    }
    // Each of & < > " ' becomes its entity and every other character is copied, so the builder is
    // sized to the input as a starting capacity; for example a<b & "c" becomes a&lt;b &amp;
    // &quot;c&quot;.
    StringBuilder escaped = new StringBuilder(text.length());
    for (char c : text.toCharArray()) {
      switch (c) {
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

  // Escapes text for use inside a single-quoted JavaScript string.
  private static String escapeJs(String text) {
    if (text == null) {
      return null;
    }
    // Backslashes must be doubled before quotes are escaped, or the backslash added in front of
    // each quote would be doubled too; for example it's becomes it\'s and a\b becomes a\\b.
    return text.replace("\\", "\\\\").replace("'", "\\'");
  }

  /**
   * Handles every request in one pass: header and menu, then the script, then the form, then an
   * included page. Output goes to a buffered writer, so earlier writes can still be discarded if a
   * later step throws.
   */
  public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws java.io.IOException, ServletException {

    JspFactory _jspxFactory = null;
    javax.servlet.jsp.PageContext pageContext = null;
    javax.servlet.http.HttpSession session = null;
    ServletContext application = null;
    ServletConfig config = null;
    JspWriter out = null;
    Object page = this;
    JspWriter _jspx_out = null;
    PageContext _jspx_page_context = null;


    try {
      _jspxFactory = JspFactory.getDefaultFactory();
      response.setContentType("text/html;charset=UTF-8");
      // The arguments set generic_error.jsp as the error page, ask for a session, and set an
      // 8192-byte buffer with autoflush on.
      pageContext = _jspxFactory.getPageContext(this, request, response,
      			"generic_error.jsp", true, 8192, true);
      _jspx_page_context = pageContext;
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;

      out.write("\r\n\r\n\r\n\r\n");


// Load the session for a user
HttpSession mySession = request.getSession(false);
// getSession(false) returns null when no session exists. The exception is thrown only to reach the
// catch block, which stores it under "error-login" in the page's session and redirects to
// login.jsp.
try{
    if(mySession == null){
        //throw an exception to redirect to the login page
        String errorMessage = "Your session has expired. Please login again.";
        throw new Exception(errorMessage);
    }
}catch(Exception ex){
    ex.printStackTrace();
    session.setAttribute("error-login", ex);
    response.sendRedirect("login.jsp");
}

      out.write('\r');
      out.write('\n');
      out.write("\r\n\r\n\r\n\r\n\r\n\r\n\r\n\r\n\r\n<HTML>\r\n<HEAD>\r\n<META HTTP-EQUIV=\"Content-Type\" CONTENT=\"text/html; charset=UTF-8\">\r\n<META HTTP-EQUIV=\"Cache-Control\" content=\"no-cache\">\r\n<META HTTP-EQUIV=\"Pragma\" CONTENT=\"no-cache\">\r\n<META HTTP-EQUIV=\"Expires\" CONTENT=\"0\">\r\n<link href=\"css/uniload.css\" rel=\"stylesheet\" type=\"text/css\">\r\n</HEAD>\r\n\r\n\r\n");
// The red banner with the shutdown message appears only while a server shutdown time is set.
if(Authenticate.getServerShutdownTime() != null){
      out.write("\r\n    <font color=\"red\"><b><pre>\r\n");
      out.print(Authenticate.getServerShutdownMessage());
      out.write("\r\n</pre></b></font>\r\n");
}
      out.write("\r\n\r\n<table cellpadding=\"0\" cellspacing=\"0\" border=\"0\" width=\"100%\" >\r\n  \t<tr>\r\n       <td>\r\n            <img border=\"0\" \r\n            src=\"ReloadImageServlet?source=application\" >\r\n        </td>\r\n        \r\n        \r\n");

        
        // This final class is named org.apache.jsp.scr_005fgenerateprofile_jsp, so the comparison
        // never matches and the menu cell is always written.
        if(!this.getClass().getName().equals("jsp_servlet.__login")){
        Project myProjectSession= CurrentProjectContextHolder.getProject();
        String projectName = myProjectSession.getName();
        User currentUser=CurrentProjectContextHolder.getUser();
        int currentProjectId=myProjectSession.getId();
        boolean hasReadPermission = currentUser.hasReadPermission(currentProjectId);
        boolean hasWritePermission = currentUser.hasWritePermission(currentProjectId);
        boolean hasExecutePermission = currentUser.hasExecutePermission(currentProjectId);
        boolean isAdmin= currentUser.isAdmin();
        boolean isFoundationOnly = currentUser.isFoundationOnly();
        boolean hasLibrarianPermission = currentUser.hasLibrarianPermission(currentProjectId);
        Integer projectOwnerId = myProjectSession.getOwnerId();
        boolean isCurrentUserOwner = false;
       
        // The owner flag is set only when the project has an owner id, that id equals the current
        // user's id, and the project id is not -1.
        if (projectOwnerId != null && projectOwnerId.intValue() == currentUser.getId() 
                && currentProjectId != -1)
        {
            isCurrentUserOwner = true;
        }    
        
      out.write("<td><div style=\"text-align: center;\">\r\n\t<a title=\"Main Menu\" href=\"mainmenu.jsp\">MM</a>\r\n");

        // Most links need a user who is not foundation-only and who has read, write or librarian
        // permission on the project. The Main Menu, Job Controller and Users links have no
        // condition.
        if (hasWritePermission && !isFoundationOnly) {
        
      out.write("\r\n<a title=\"Import Data\" href=\"importFromZipFile.jsp\">ID</a>\r\n");

        }

        if (hasReadPermission && !isFoundationOnly) {
        
      out.write("\r\n        <a title=\"Browse Repository by Oracle Navigator\" href=\"treeView.jsp\">BRbON</a>\r\n        <a title=\"Knowledge Base Quick Access\" href=\"favoritesTables.jsp\">KBQA</a>\r\n");

        }
        // The Foundation link depends only on the project name, which must be non-null and not
        // "N/A", and not on any permission.
        if(projectName!=null && !projectName.equals("N/A")){
        
      out.write("\r\n        <a title=\"Foundation\" href=\"FoundationStepManager?action=");
      out.print("ACTION_PRO_INIT");
      out.write("&currentStepId=1\" target=\"_blank\">F</a>\r\n");

        }
        if(!isFoundationOnly){
        
      out.write("\r\n        <a title=\"Build Project\" href=\"importSCFromFile.jsp\" target=\"_blank\">BP</a>\r\n");

        }
        if (!isFoundationOnly && hasLibrarianPermission){
        
      out.write("\r\n        <a title=\"Patch Current Project\" href=\"patchCurrentProject.jsp\" target=\"_blank\">PCP</a>\r\n");

        }
        if (hasLibrarianPermission  && !isFoundationOnly) {
        
      out.write("\r\n        <a title=\"Business Rules Administration\" href=\"applyBusinessRules.jsp\">BR</a>\r\n");

        }
      out.write("\r\n\r\n");

        if (hasReadPermission  && !isFoundationOnly) {
        
      out.write("\r\n        <a title=\"Generation Profiles\" href=\"newprofilelist.jsp\">GP</a>\r\n");

        }
        
      if (hasReadPermission && !isFoundationOnly) {
      out.write("\r\n        <a title=\"Scenario Maintenance\" href=\"newscenariolist.jsp\">SM</a>\r\n");
          
      }
      out.write("\r\n        <a title=\"Job Controller\" href=\"backgroundControllerPanel.jsp\">JC</a>\r\n");

        if (hasReadPermission  && !isFoundationOnly) {
        
      out.write("\r\n        <a title=\"Navigations Management\" href=\"scenario.jsp\">NM</a>\r\n");

        }
        if (hasLibrarianPermission  && !isFoundationOnly) {
        
      out.write("\r\n        <a title=\"Maintain Inventory/Navigation\" href=\"treeView.jsp?isInvNavMaintenance=true\">MI/N</a>     \r\n");
        
            
        }
        if (hasLibrarianPermission  && !isFoundationOnly) {
        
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

            if (!isFoundationOnly)
            {
        
      out.write("\r\n          <a title=\"Projects\" href=\"projectList.jsp\">P</a>\r\n");
 }
        // These two links need an enabled project and either librarian permission or admin rights.
        if(myProjectSession != null && myProjectSession.isEnabled() 
                && (hasLibrarianPermission || isAdmin)){
        
      out.write("\r\n          <a title=\"Knowledge Base Maintenance\" href=\"massupdateKB.jsp\">KBM</a>\r\n          <a title=\"Version Control\" href=\"versionControl.jsp\">VC</a>\r\n");

        }
        
      out.write("\r\n          <a title=\"Users\" href=\"userlist.jsp\">U</a>\r\n");

          // Groups, session management and logo setup are shown to admins only.
          if(isAdmin){
        
      out.write("\r\n          <a title=\"Groups\" href=\"groupList.jsp\">G</a>\r\n          <a title=\"User Session Management\" href=\"Authenticate?action=usersSession\">USM</a>\r\n          <a title=\"Logos Setup\" href=\"logoSetup.jsp\">LS</a>\r\n");

          }
        
      out.write("\r\n    \r\n\r\n\r\n    </div></td>");

        }
        
      out.write("\r\n        \r\n        <td>\r\n            <img border=\"0\" align=\"right\" \r\n            src=\"ReloadImageServlet?source=company\" >\r\n        </td>\r\n    </tr>\r\n  </table>\r\n  <table cellpadding=\"0\" cellspacing=\"0\" border=\"0\" width=\"100%\" >\r\n  \t<tr>\r\n        <td height=\"2\" class=\"greenyTableLine\">\r\n        </td>\r\n        <td height=\"2\" class=\"greenyTableLine\">\r\n        </td>\r\n    </tr>\r\n  </table>\r\n  \r\n  </HTML>");
      // generate() joins the url prefix with the action and profile fields and sets form1.action,
      // so the image button then submits there; with url "?sessionId=abc&", id 7 and name P it
      // gives GenerateServlet?sessionId=abc&action=generateProfile&profileId=7&profileName=P.
      // showHideBox() shows the blank-template box and hides the iteration-logging and
      // version-control blocks while Excel is checked, and does the reverse when it is unchecked.
      out.write("\r\n\r\n\r\n\r\n\r\n\r\n\r\n\r\n\r\n\r\n<script language=\"JavaScript\">\r\n\r\nfunction generate(url,profileId,profileName){\r\n    var nextURL=\"GenerateServlet\"+url+\"action=generateProfile&profileId=\"+profileId+\"&profileName=\"+profileName;\r\n    document.form1.action =nextURL ;\r\n}\r\n\r\nfunction showHideBox()\r\n{\r\n  var checkBoxTag=document.getElementById(\"");
      out.print("isGenerateExcel");
      out.write("\");\r\n\r\n  var isChecked=checkBoxTag.checked;\r\n  //alert(\"isChecked:\"+isChecked);\r\n  var disableDivTag=document.getElementById(\"");
      out.print("isBlankTemplateIncluded");
      out.write("\");\r\n  var versionControlTag=document.getElementById(\"versionControl\");\r\n  var disableDivTag_iterationLogging=document.getElementById(\"");
      out.print("IS_LOG_ITERATION_NUMBERS");
      out.write("\");\r\n\r\n  if (!isChecked) {\r\n    disableDivTag.style.display=\"none\";\r\n    disableDivTag_iterationLogging.style.display=\"block\";\r\n    if (versionControlTag) versionControlTag.style.display=\"block\";\r\n  }\r\n  else {\r\n    disableDivTag.style.display=\"block\";\r\n    disableDivTag_iterationLogging.style.display=\"none\";\r\n    if (versionControlTag) versionControlTag.style.display=\"none\";\r\n  }\r\n}\r\n\r\n</script>\r\n\r\n");

// The encoding must be set before the first getParameter call, or profileName would not be decoded
// as UTF-8.
request.setCharacterEncoding("UTF-8");
Integer profileId = SCUtil.getIntegerProperty(request, "profileId");
String profileName = request.getParameter("profileName");
Project myProjectSession= CurrentProjectContextHolder.getProject();
String projectName = myProjectSession.getName();
User user = CurrentProjectContextHolder.getUser();
Integer currentUserId=user.getId();
String firstName= user.getFirstName();
String lastName= user.getLastName();
Integer currentProjectId = myProjectSession.getId();
boolean hasReadPermission = user.hasReadPermission(currentProjectId);
boolean hasWritePermission = user.hasWritePermission(currentProjectId);
boolean isAdmin = user.isAdmin();
boolean isVersionControlEnabled =  myProjectSession.isVersionControlBWPEnabled();
boolean hasOnlyOldEngineScripts = false;
// The DAO is asked only when version control is enabled; otherwise hasOnlyOldEngineScripts stays
// false and the label field's visibility depends on the flag alone.
if (isVersionControlEnabled) {
    ProfileDao profileDao = SpringUtil.getBean(ProfileDao.class);
    hasOnlyOldEngineScripts = profileDao.hasOnlyOldEngineScripts(profileId);
}
// The window token of the session ends up in url as "?sessionId=<token>&". The trailing & lets
// generate() append its own parameters directly.
String sessionId=com.pritetec.configurator.SessionFilter.getWindowToken(mySession);

String url = "?sessionId="+sessionId+"&";

ProfileDao profileDao = SpringUtil.getBean(ProfileDao.class);
Properties properties = profileDao.getProfileProperties(profileId);
String inclusiveFilter = properties.getProperty("filterInclusive");
// A missing filterInclusive becomes "" so the label field and the included page get empty text
// rather than "null".
if ( inclusiveFilter == null) inclusiveFilter = "";

      out.write("\r\n<title>SwiftConfigurator - Profile generation</title>\r\n\r\n<form name=\"form1\" method=\"post\" action=\"\">\r\n</br>\r\n<a href=\"newprofilelist.jsp\">Go back to the Profile page</a>\r\n</br>\r\n\r\n");

HttpSession mysession = request.getSession(false);
// The error is read from the page's session and then removed from it, so it is shown on one render
// only.
Throwable exception = SCUtil.getThrowableObjectFromHttpSession(session, "error-generation-profile");
if(exception != null){
mysession.removeAttribute("error-generation-profile");

      out.write("\r\n   <blockquote>\r\n   <font color=\"red\"><b>Unable to complete the request because of the following error:\r\n   <br/>");
      out.print(exception.getMessage());
      out.write(" </b></font>\r\n   </blockquote>\r\n   ");

}

      out.write("\r\n\r\n<blockquote>\r\n   <table width=\"100%\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\r\n     <tr>\r\n         <td width=\"116%\" class=\"blueTitle13\">Profile Generation</td>\r\n     </tr>\r\n     <tr>\r\n         <td height=\"1\" class=\"greenyTableLine\"></td>\r\n     </tr>\r\n   </table>\r\n\r\n   <blockquote>\r\n      <span class=\"blueTitle11\">Profile name: &nbsp;</span>\r\n        ");
      out.print(escapeHtml(profileName));
      out.write("\r\n      </br>\r\n\r\n      <span class=\"blueTitle11\">Date: &nbsp;</span>\r\n        ");
      out.print(new java.util.Date());
      out.write("\r\n      </br>\r\n\r\n      <span class=\"blueTitle11\">Generated by: &nbsp;</span>\r\n        ");
      out.print(firstName);
      out.write("&nbsp;");
      out.print(lastName);
      out.write("\r\n      </br>\r\n      </br>\r\n\r\n      <div>\r\n        <input type=\"checkbox\" name=\"");
      out.print("isGenerateExcel");
      out.write("\" value=\"Y\"\r\n         onclick=\"javascript:showHideBox();\" id=\"");
      out.print("isGenerateExcel");
      out.write("\"\r\n        />\r\n        Generate the Excel templates instead of the BWP.\r\n      </div>\r\n      <div style=\"display: none\" id=\"");
      out.print("isBlankTemplateIncluded");
      out.write("\" >\r\n        <input type=\"checkbox\" name=\"");
      out.print("isBlankTemplateIncluded");
      out.write("\" />\r\n            Check this box if you want Blank templates to be included as well\r\n      </div>\r\n\r\n   ");

   // Non-admins get an inline display:none on the Encrypted BWP checkbox, and its div is hidden
   // for everyone. The box is checked with value Y, so it is still submitted as isEncrypt=Y,
   // because hidden inputs are still part of the form.
   String style = "style='display: none;'";
   if(isAdmin){
    style = "";
   }

      out.write("\r\n   <div style=\"display: none\" >\r\n      <input ");
      out.print(style);
      out.write(" type=\"checkbox\" name=\"isEncrypt\" value=\"Y\" checked/> Encrypted BWP\r\n   </div>\r\n\r\n   ");
 // The label block appears only when version control is on and the profile does not have only
 // old-engine scripts. Its id "versionControl" is the element that showHideBox() toggles.
 if( isVersionControlEnabled && ! hasOnlyOldEngineScripts) { 
      out.write("\r\n   </br>\r\n    <div id=\"versionControl\" >\r\n    <span class=\"blueTitle11\" >Version control for Generation enabled</span>\r\n    </br>\r\n    New label : <input id=\"newIF\" name=\"newIF\" size=50 value=\"");
      out.print(escapeHtml(inclusiveFilter));
      out.write("\" /></br>\r\n    Note: this is mandatory, the data for the current label will be frozen and copied\r\n     with the new label.\r\n     </div>\r\n   ");
 } 
      out.write("\r\n\r\n   </blockquote>\r\n\r\n   <div align=\"left\">\r\n      <input name= \"generate\" type=\"image\"\r\n           src=\"images/btn-generate.gif\" width=\"96\" height=\"22\" border=\"0\"\r\n           value=\"1\" onclick = \"generate('");
      out.print(url);
      out.write("',");
      // profileId is written bare as a JavaScript number argument, so it is not quoted or escaped.
      out.print(profileId);
      out.write(",'");
      // The name sits in a single-quoted JavaScript string inside an HTML attribute. The browser
      // decodes entities before the script runs, so JavaScript escaping is applied first and HTML
      // escaping last; O'Neil becomes O\'Neil, then O\&#39;Neil, and the script reads it back as
      // O\'Neil.
      out.print(escapeHtml(escapeJs(profileName)));
      out.write("')\">&nbsp;&nbsp;&nbsp;\r\n   </div>\r\n  </blockquote>\r\n  \r\n\r\n\r\n");
      // Lists navigations present in the profile data but no longer in the scenario
      org.apache.jasper.runtime.JspRuntimeLibrary.include(request, response, "navigationsInDataButNotInScenario.jsp" + (("navigationsInDataButNotInScenario.jsp").indexOf('?')>0? '&': '?') + org.apache.jasper.runtime.JspRuntimeLibrary.URLEncode("commaDelimitedLabelList", request.getCharacterEncoding())+ "=" + org.apache.jasper.runtime.JspRuntimeLibrary.URLEncode(String.valueOf( inclusiveFilter ), request.getCharacterEncoding())+ "&" + org.apache.jasper.runtime.JspRuntimeLibrary.URLEncode("scenarioId", request.getCharacterEncoding())+ "=" + org.apache.jasper.runtime.JspRuntimeLibrary.URLEncode(String.valueOf( SCUtil.getIntegerProperty(properties, "scenarioId") ), request.getCharacterEncoding()), out, false);
      // The include just before this line passes commaDelimitedLabelList as the inclusive filter
      // and scenarioId from the profile properties. Both are URL-encoded with the request's
      // encoding, and the writer is not flushed first.
      out.write("\r\n\r\n\r\n</form>\r\n</body>\r\n</html>\r\n\r\n");
    } catch (Throwable t) {
      // A SkipPageException means rendering was stopped on purpose, so nothing is cleared or
      // reported. Any other Throwable discards the buffered output and goes to
      // handlePageException, which uses the error page set above.
      if (!(t instanceof SkipPageException)){
        out = _jspx_out;
        if (out != null && out.getBufferSize() != 0)
          out.clearBuffer();
        if (_jspx_page_context != null) _jspx_page_context.handlePageException(t);
      }
    } finally {
      // The page context is released on every path, including after an exception.
      if (_jspxFactory != null) _jspxFactory.releasePageContext(_jspx_page_context);
    }
  }
}
