/*
 * Renders the profile editor page for one generation profile, or an empty editor when the
 * `profileId` request value is -1. It first rejects requests with no existing HTTP session by
 * redirecting to the login page. Next it writes a header whose navigation links depend on the
 * current user's permissions for the current project. It then loads the profile's stored
 * properties and the full scenario list and writes a form that posts to `ScenarioServlet` with the
 * save action. It ends with a separate mass-copy form, and any uncaught failure goes to the
 * configured error page.
 */
package org.apache.jsp;

import com.pritetec.configurator.dao.ProfileDao;
import com.pritetec.configurator.dao.ScenarioDao;
import com.pritetec.configurator.domain.Profile;
import com.pritetec.configurator.domain.Project;
import com.pritetec.configurator.domain.User;
import com.pritetec.configurator.servlets.Authenticate;
import com.pritetec.configurator.utility.CurrentProjectContextHolder;
import com.pritetec.configurator.utility.SCUtil;
import com.pritetec.configurator.utility.SpringUtil;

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

/**
 * Servlet page class; the container calls `_jspService` once per request, and the class keeps no
 * per-request state in fields.
 */
public final class newprofile_jsp extends org.apache.jasper.runtime.HttpJspBase
    implements org.apache.jasper.runtime.JspSourceDependent {

  /**
   * Pages whose content is built into this class; `getDependants` hands the list to the container
   * so a change to either page can be detected.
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
   * Escapes the five HTML-significant characters so values can go inside element text and double-
   * or single-quoted attributes. `String.valueOf` turns null into the text "null", so a missing
   * property shows as that word rather than failing. Example: `a<b&"c"` becomes
   * `a&lt;b&amp;&quot;c&quot;`.
   */
  private static String escapeHtml(Object value) {
    String s = String.valueOf(value);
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
   * Writes the whole response in one pass: session check, header and menu, data loading, editor
   * form, filter include, mass-copy form. Any `Throwable` goes to the handler at the end of the
   * method.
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
      // Must run before `getPageContext`, because a page context that needs a session creates one
      // if none exists, which would hide an expired session.
      HttpSession mySession = request.getSession(false);
      // Errors are routed to `generic_error.jsp`, a session is required, and output is buffered in
      // 8192 characters with auto-flush on.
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
        // An absent original session is treated as expired: the exception is stored under
        // `error-login` in the session the page context just created, the browser is redirected to
        // `login.jsp`, and `return` stops the page before any content is written. The `finally`
        // block still releases the page context.
        if (mySession == null) 
        {
            String errorMessage = "Your session has expired. Please login again.";
            throw new Exception(errorMessage);
        } 
    }
    catch (Exception ex)
    {
        ex.printStackTrace();
        session.setAttribute("error-login", ex);
        response.sendRedirect("login.jsp");
        return;
    }

      out.write("\r\n\r\n");
      out.write("\r\n\r\n\r\n\r\n\r\n\r\n\r\n\r\n\r\n<HTML>\r\n<HEAD>\r\n<META HTTP-EQUIV=\"Content-Type\" CONTENT=\"text/html; charset=UTF-8\">\r\n<META HTTP-EQUIV=\"Cache-Control\" content=\"no-cache\">\r\n<META HTTP-EQUIV=\"Pragma\" CONTENT=\"no-cache\">\r\n<META HTTP-EQUIV=\"Expires\" CONTENT=\"0\">\r\n<link href=\"css/uniload.css\" rel=\"stylesheet\" type=\"text/css\">\r\n</HEAD>\r\n\r\n\r\n");
      // The shutdown notice is printed only while a shutdown time is set.
      if (Authenticate.getServerShutdownTime() != null) {
      out.write("\r\n    <font color=\"red\"><b><pre>\r\n");
      out.print(Authenticate.getServerShutdownMessage());
      out.write("\r\n</pre></b></font>\r\n");
      }
      out.write("\r\n\r\n<table cellpadding=\"0\" cellspacing=\"0\" border=\"0\" width=\"100%\" >\r\n  \t<tr>\r\n       <td>\r\n            <img border=\"0\" \r\n            src=\"ReloadImageServlet?source=application\" >\r\n        </td>\r\n        \r\n        \r\n");

        // The menu cell is written for every class name except the login page's, so this page
        // always gets it.
        if (!this.getClass().getName().equals("jsp_servlet.__login"))
        {

    // Project and user come from the current-context holder and are used without null checks, so
    // both must be set for the request.
    Project myProjectSession =
            CurrentProjectContextHolder.getProject();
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
    // Ownership needs a known owner id equal to the user's id, and a project id other than -1.
    if (projectOwnerId!=null && projectOwnerId==currentUser.getId() && currentProjectId!=-1)
    {
        isCurrentUserOwner = true;
    }

      // Main Menu is always shown. Most other links need `isFoundationOnly` to be false, plus
      // read, write or librarian permission as each condition states.
      out.write("<td><div style=\"text-align: center;\">\r\n\t<a title=\"Main Menu\" href=\"mainmenu.jsp\">MM</a>\r\n");

            if (hasWritePermission && !isFoundationOnly)
            {
    
      out.write("\r\n<a title=\"Import Data\" href=\"importFromZipFile.jsp\">ID</a>\r\n");

            }
            if (hasReadPermission && !isFoundationOnly)
            {
    
      out.write("\r\n        <a title=\"Browse Repository by Oracle Navigator\" href=\"treeView.jsp\">BRbON</a>\r\n        <a title=\"Knowledge Base Quick Access\" href=\"favoritesTables.jsp\">KBQA</a>\r\n");

            }
            // Foundation is offered only when a project name exists and is not the literal "N/A",
            // and it opens in a new window.
            if (projectName!=null && !projectName.equals("N/A"))
            {
    
      out.write("\r\n        <a title=\"Foundation\" href=\"FoundationStepManager?action=");
      // Both the action value and the step id are fixed literals, so the Foundation link never
      // changes.
      out.print("ACTION_PRO_INIT");
      out.write("&currentStepId=1\" target=\"_blank\">F</a>\r\n");

            }
            if (!isFoundationOnly)
            {
    
      out.write("\r\n        <a title=\"Build Project\" href=\"importSCFromFile.jsp\" target=\"_blank\">BP</a>\r\n");

            }
            if (!isFoundationOnly && hasLibrarianPermission)
            {

      out.write("\r\n        <a title=\"Patch Current Project\" href=\"patchCurrentProject.jsp\" target=\"_blank\">PCP</a>\r\n");

            }
            if ( hasLibrarianPermission && !isFoundationOnly )
            {

      out.write("\r\n        <a title=\"Business Rules Administration\" href=\"applyBusinessRules.jsp\">BR</a>\r\n");

            }

      out.write("\r\n\r\n");

            if ( hasReadPermission && !isFoundationOnly)
            {

      out.write("\r\n        <a title=\"Generation Profiles\" href=\"newprofilelist.jsp\">GP</a>\r\n");

            }
            if (hasReadPermission && !isFoundationOnly)
            {
    
      out.write("\r\n        <a title=\"Scenario Maintenance\" href=\"newscenariolist.jsp\">SM</a>\r\n");

            }

      // Job Controller has no permission check and appears for every user.
      out.write("\r\n        <a title=\"Job Controller\" href=\"backgroundControllerPanel.jsp\">JC</a>\r\n");

            if (hasReadPermission && !isFoundationOnly)
            {

      out.write("\r\n        <a title=\"Navigations Management\" href=\"scenario.jsp\">NM</a>\r\n");

            }

            if (hasLibrarianPermission && !isFoundationOnly)
            {
    
      out.write("\r\n        <a title=\"Maintain Inventory/Navigation\" href=\"treeView.jsp?isInvNavMaintenance=true\">MI/N</a>     \r\n");

            }
            if (hasLibrarianPermission && !isFoundationOnly)
            {

      // The page title fragment and upload command are passed as query parameters, which lets one
      // import page serve both the inventory and the navigation variants.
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
            // Knowledge Base Maintenance and Version Control also need the project to be enabled,
            // and admins see them without librarian permission.
            if ( myProjectSession!=null && myProjectSession.isEnabled() && (hasLibrarianPermission || isAdmin))
            {

      out.write("\r\n          <a title=\"Knowledge Base Maintenance\" href=\"massupdateKB.jsp\">KBM</a>\r\n          <a title=\"Version Control\" href=\"versionControl.jsp\">VC</a>\r\n");

            }

      // Users is shown unconditionally; Groups, User Session Management and Logos Setup are
      // admin-only.
      out.write("\r\n          <a title=\"Users\" href=\"userlist.jsp\">U</a>\r\n");

            if (isAdmin)
            {

      out.write("\r\n          <a title=\"Groups\" href=\"groupList.jsp\">G</a>\r\n          <a title=\"User Session Management\" href=\"Authenticate?action=usersSession\">USM</a>\r\n          <a title=\"Logos Setup\" href=\"logoSetup.jsp\">LS</a>\r\n");

            }

      out.write("\r\n    \r\n\r\n\r\n    </div></td>");

        }

      out.write("\r\n        \r\n        <td>\r\n            <img border=\"0\" align=\"right\" \r\n            src=\"ReloadImageServlet?source=company\" >\r\n        </td>\r\n    </tr>\r\n  </table>\r\n  <table cellpadding=\"0\" cellspacing=\"0\" border=\"0\" width=\"100%\" >\r\n  \t<tr>\r\n        <td height=\"2\" class=\"greenyTableLine\">\r\n        </td>\r\n        <td height=\"2\" class=\"greenyTableLine\">\r\n        </td>\r\n    </tr>\r\n  </table>\r\n  \r\n  </HTML>");
      // Writes the `submit()` script that both save buttons call; it submits the form named
      // `form1`.
      out.write("\r\n\r\n\r\n\r\n\r\n\r\n\r\n\r\n\r\n\r\n\r\n\r\n\r\n\r\n\r\n<script language=\"JavaScript\">\r\n\r\nfunction submit()\r\n{\r\n  document.form1.submit();\r\n}\r\n\r\n\r\n</script>\r\n");
 
	request.setCharacterEncoding("UTF-8");

HttpSession mysession = request.getSession(false); 
Project myProjectSession = CurrentProjectContextHolder.getProject();
// The window token is put into the save form's action URL so the servlet receives it with the
// post.
String sessionId = com.pritetec.configurator.SessionFilter.getWindowToken(mysession);
String url = "?sessionId=" + sessionId + "&";

String profileName, profileDescription, profileCreatedBy, 
    profileCreatedOn, profileUpdatedBy, profileUpdatedOn, updatedByFirstName, updatedByLastName, createdByFirstName, createdByLastName;
// All display fields start empty, so a new profile (id -1) renders blank rows instead of the word
// "null".
profileName = profileDescription = profileCreatedBy =  
    profileCreatedOn = profileUpdatedBy = profileUpdatedOn = updatedByFirstName = updatedByLastName = createdByFirstName = createdByLastName = "";

// -1 marks "no scenario"; if no listed scenario has this id, no option is pre-selected.
Integer scenarioId = -1;

String filterInclusive = "";
String isFoundationYOrN = "N";

// -1 means a new profile: nothing is loaded, and -1 is posted back in the form action.
Integer profileId = SCUtil.getIntegerProperty(request, "profileId");
if (!profileId.equals(-1)) {
    // Field values come from one properties lookup. A key missing from the result leaves that
    // variable null, which later shows as "null". The creator's names are stored under the short
    // keys `cByFirstName` and `cByLastName`.
    Properties p = SpringUtil.getBean(ProfileDao.class).getProfileProperties(profileId);
    profileName = p.getProperty("profileName");
    profileDescription = p.getProperty("profileDescription");
    profileCreatedOn = p.getProperty("profileCreatedOn");
    profileUpdatedOn = p.getProperty("profileUpdatedOn");
    updatedByFirstName = p.getProperty("updatedByFirstName");
    updatedByLastName = p.getProperty("updatedByLastName");
    createdByFirstName = p.getProperty("cByFirstName");
    createdByLastName = p.getProperty("cByLastName");
    filterInclusive = p.getProperty("filterInclusive");
    isFoundationYOrN = p.getProperty("isFoundationYOrN");
    // Parsed as an Integer so it can be compared with each scenario id in the dropdown loop.
    scenarioId = SCUtil.getIntegerProperty(p, "scenarioId");
}

// Permissions are recomputed here because the header's variables were local to its block.
User currentUser = CurrentProjectContextHolder.getUser();
Integer currentProjectId = myProjectSession.getId();
boolean hasReadPermission = currentUser.hasReadPermission(currentProjectId);
boolean hasWritePermission = currentUser.hasWritePermission(currentProjectId);
boolean hasExecutePermission = currentUser.hasExecutePermission(currentProjectId);
Profile profile = new Profile();
// A new profile gets a header object built from the empty name and description. An existing one is
// read through `exportProfileHeader`.
if (profileId.equals(-1))
{
    profile.setName(profileName);
    profile.setProfileDescription(profileDescription);
}
else
{
    profile = SpringUtil.getBean(ProfileDao.class).exportProfileHeader(profileId);
}

      out.write("\r\n<link href=\"css/inv-nav.css\" rel=\"stylesheet\" type=\"text/css\" />\r\n<title>SwiftConfigurator - Profile</title>\r\n<br>\r\n<a href=\"newprofilelist.jsp\">Go back to the Profile list page</a>\r\n<br>\r\n\r\n   ");

        // A failure from an earlier request is shown once. The attribute is removed before
        // rendering, so a reload no longer shows it.
        Throwable exception = SCUtil.getThrowableObjectFromHttpSession(session, "error-profile");
        if (exception != null)
        {
            mysession.removeAttribute("error-profile");

      out.write("\r\n   <blockquote>\r\n        <font color=\"red\"><b>Unable to complete the request because of the following error:\r\n        <br/>");
      out.print(exception.getMessage());
      out.write(" </b></font>\r\n        </blockquote>\r\n   ");

        }

      out.write("\r\n\r\n   <blockquote>\r\n    ");

	// Save messages are keyed per profile, for example `msg-save-profile42` for profile 42 or
	// `msg-save-profile-1` for a new one. That way a message for one profile does not appear on
	// another's page.
	String msg = SCUtil.getStringProperty(session, "msg-save-profile" + profileId, false);
if (msg != null)
{
	mysession.removeAttribute("msg-save-profile" + profileId);

      out.write("\r\n   <font color=\"red\"><b>");
      out.print(msg);
      out.write("</b></font>\r\n   <br/>\r\n   ");

}

      out.write("\r\n   </blockquote>\r\n\r\n   <blockquote>\r\n");
// The save button appears only with write permission; without it the form can still be seen but
// not submitted from this link.
if(hasWritePermission){
      out.write("\r\n<a  href=\"javascript:submit()\"><img src=\"images/btn-save.gif\" border=\"0\"/></a>\r\n");
}
      // `sessionId` and `profileId` are carried in the query string of the POST action, alongside
      // the form fields.
      out.write("\r\n   </blockquote>\r\n\r\n   <blockquote>\r\n\r\n     <table width=\"100%\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\r\n       <tr>\r\n         <td width=\"116%\" class=\"blueTitle13\">Profile Editor</td>\r\n       </tr>\r\n       <tr>\r\n         <td height=\"1\" class=\"greenyTableLine\"/>\r\n       </tr>\r\n     </table>\r\n   </blockquote>\r\n\r\n\r\n<form name=\"form1\" method=\"post\"\r\naction=\"ScenarioServlet?sessionId=");
      out.print(sessionId);
      out.write("&action=saveProfile&profileId=");
      out.print(profileId);
      out.write("\" >\r\n   <blockquote>\r\n       <blockquote>\r\n         <table width=\"100%\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\r\n           <tr>\r\n             <td width=\"15%\" class=\"standardText\">Profile Name:</td>\r\n             <td>\r\n               <input name=\"");
      out.print("profileName");
      out.write("\" type=\"text\" size=\"80\" maxlength=\"50\" value=\"");
      out.print(escapeHtml(profileName));
      out.write("\" \r\n               ");

               	// Without write permission the field is disabled, and browsers do not submit
               	// disabled controls.
               	if (!hasWritePermission)
               	{
               		
      out.write("\r\n               \t\tdisabled\r\n               ");

               	}
               
      out.write("\r\n               />\r\n             </td>\r\n           </tr>\r\n           <tr>\r\n            <td></td>\r\n           </tr>\r\n           <tr>\r\n             <td class=\"standardText\" VALIGN=TOP >Profile description:</td>\r\n             <td>\r\n                <textarea name=\"");
      out.print("profileDescription");
      out.write("\" rows=\"7\" cols=\"60\" \r\n                ");

               	if (!hasWritePermission)
               	{
               		
      out.write("\r\n               \t\tdisabled\r\n               ");

               	}
               
      out.write("\r\n                >");
      // The description is trimmed before escaping, so leading and trailing whitespace is not
      // repeated in the textarea on each save.
      out.print(escapeHtml(profileDescription.trim()));
      out.write("</textarea>\r\n             </td>\r\n           </tr>\r\n           <tr>\r\n             <td class=\"standardText\" VALIGN=TOP >Foundation:</td>\r\n             <td>\r\n             <input name=\"");
      out.print("isFoundationYOrN");
      // The foundation flag cannot be edited here. A hidden input sends it back unchanged with the
      // form, and the same value is also shown as plain text.
      out.write("\" type=\"hidden\" size=\"10\" value=\"");
      out.print(escapeHtml(isFoundationYOrN));
      out.write("\" /> \r\n                ");
      out.print(escapeHtml(isFoundationYOrN));
      out.write("\r\n             </td>\r\n           </tr>\r\n           <tr>\r\n             <td class=\"standardText\" VALIGN=TOP >Created by:</td>\r\n             <td>\r\n                ");
      out.print(escapeHtml(createdByFirstName));
      out.write("&nbsp;");
      out.print(escapeHtml(createdByLastName));
      out.write("\r\n             </td>\r\n           </tr>\r\n           <tr>\r\n             <td class=\"standardText\" VALIGN=TOP >Created on:</td>\r\n             <td>\r\n                ");
      out.print(escapeHtml(profileCreatedOn));
      out.write("\r\n             </td>\r\n           </tr>\r\n           <tr>\r\n             <td class=\"standardText\" VALIGN=TOP >Updated by:</td>\r\n             <td>\r\n                ");
      out.print(escapeHtml(updatedByFirstName));
      out.write("&nbsp;");
      out.print(escapeHtml(updatedByLastName));
      out.write("\r\n             </td>\r\n           </tr>\r\n           <tr>\r\n             <td class=\"standardText\" VALIGN=TOP >Updated on:</td>\r\n             <td>\r\n                ");
      out.print(escapeHtml(profileUpdatedOn));
      out.write("\r\n             </td>\r\n           </tr>\r\n           <tr>\r\n             <td class=\"standardText\" VALIGN=TOP >Scenario:</td>\r\n             <td>\r\n                <select name=\"");
      out.print("scenarioId");
      out.write("\" \r\n                ");

               	if (!hasWritePermission)
               	{
               		
      out.write("\r\n               \t\tdisabled\r\n               ");

               	}
               
      out.write("\r\n                >\r\n                    ");

		        // Every scenario becomes an option. `Integer.equals` compares by value, so if the
		        // profile's scenario id is 7, only the option with id 7 gets `selected`.
		        List<Properties> res = SpringUtil.getBean(ScenarioDao.class).getScenarioList();
		        for (int i=0; i<res.size(); i++)
		        {
                    Properties pr = res.get(i);
                    Integer scenarioIdTemp = SCUtil.getIntegerProperty(pr, "scenarioId");
                    String scenarioName = pr.getProperty("scenarioName"); 
                    String selected = "";
                    if (scenarioIdTemp.equals(scenarioId))
                    {
                        selected = "selected";
                    }
                    
      out.write("\r\n                <option ");
      out.print(selected);
      out.write(" value=\"");
      out.print(scenarioIdTemp);
      out.write("\">\r\n                   ");
      out.print(escapeHtml(scenarioName));
      out.write("\r\n                </option>\r\n                 ");
		        }
		        
      out.write("\r\n                </select>\r\n             </td>\r\n           </tr>\r\n           <tr>\r\n             <td class=\"standardText\" VALIGN=TOP >&nbsp;</td>\r\n             <td>\r\n               &nbsp;\r\n             </td>\r\n           </tr>\r\n\r\n         </table>\r\n\r\n         ");
      // Includes the filter selector and passes it four parameters: the profile's inclusive
      // filter, read-only set to false, a list width of 500 and a list height of 300. Each name
      // and value is URL-encoded with the request encoding. The literal page name contains no `?`,
      // so the separator chosen is always `?`, and `false` means the buffer is not flushed before
      // the include.
      org.apache.jasper.runtime.JspRuntimeLibrary.include(request, response, "incFiltersSelector.jsp" + (("incFiltersSelector.jsp").indexOf('?')>0? '&': '?') + org.apache.jasper.runtime.JspRuntimeLibrary.URLEncode("sourceIncFilters",request.getCharacterEncoding())+ '=' + org.apache.jasper.runtime.JspRuntimeLibrary.URLEncode(String.valueOf( filterInclusive), request.getCharacterEncoding())+ "&" + org.apache.jasper.runtime.JspRuntimeLibrary.URLEncode("IS_FILTER_READ_ONLY",request.getCharacterEncoding())+ '=' + org.apache.jasper.runtime.JspRuntimeLibrary.URLEncode("false", request.getCharacterEncoding())+ "&" + org.apache.jasper.runtime.JspRuntimeLibrary.URLEncode("LIST_WIDTH",request.getCharacterEncoding())+ '=' + org.apache.jasper.runtime.JspRuntimeLibrary.URLEncode("500", request.getCharacterEncoding())+ "&" + org.apache.jasper.runtime.JspRuntimeLibrary.URLEncode("LIST_HEIGHT",request.getCharacterEncoding())+ '=' + org.apache.jasper.runtime.JspRuntimeLibrary.URLEncode("300", request.getCharacterEncoding()), out, false);
      out.write("\r\n\r\n       </blockquote>\r\n     </blockquote>\r\n\r\n </form>\r\n\r\n <blockquote>\r\n");
// Second save button below the form, shown under the same write-permission rule as the first.
if(hasWritePermission){
      out.write("\r\n<a  href=\"javascript:submit()\"><img src=\"images/btn-save.gif\" border=\"0\"/></a>\r\n");
}
      // Mass-copy form posts to a different servlet. It sends the current profile id, which is -1
      // for a new profile, and the profile's inclusive filter as the source labels, along with the
      // user's new profile name and target label.
      out.write("\r\n   </blockquote>\r\n   <blockquote>\r\n     <table width=\"100%\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\r\n       <tr>\r\n         <td width=\"116%\" class=\"blueTitle13\">Mass-Copy Profile</td>\r\n       </tr>\r\n       <tr>\r\n         <td height=\"1\" class=\"greenyTableLine\"/>\r\n       </tr>\r\n     </table>\r\n   </blockquote>\r\n   <blockquote>\r\n\t<form name=\"massCopyProfile\" method=\"post\" action=\"TreeNodeEditorServlet?command=massCopyProfile\">\r\n    \t<input type=\"hidden\" name=\"sourceProfileId\" id=\"sourceProfileId\" value=\"");
      out.print(profileId);
      out.write("\" />\r\n        New Profile Name: <input type=\"text\" name=\"newProfileName\" id=\"newProfileName\" value=\"\" />\r\n        <input type=\"hidden\" name=\"sourceLabels\" id=\"sourceLabels\" value=\"");
      out.print(escapeHtml(filterInclusive));
      out.write("\" />\r\n        New Label Name: <input type=\"text\" name=\"targetLabel\" id=\"targetLabel\" value=\"\" />\r\n\t   <button name=\"submit\" TYPE=\"SUBMIT\" >Create</button>\r\n\t</form>\r\n   </blockquote>\r\n   \r\n</body>\r\n</html>\r\n");
    } catch( Throwable t ) {
      // `SkipPageException` ends the page quietly. Any other error clears the unsent buffer and is
      // passed to the page context, which forwards to the error page.
      if( !(t instanceof SkipPageException)){
        out = _jspx_out;
        if( out != null && out.getBufferSize() != 0 )
          out.clearBuffer();
        if( _jspx_page_context != null ) _jspx_page_context.handlePageException( t );
      }
    } finally {
      // Runs on every exit path, including the early redirect, so the page context is always
      // returned to the factory.
      if( _jspxFactory != null ) _jspxFactory.releasePageContext(_jspx_page_context);
    }
  }
}
