/*
 * Serves an admin page that lists the user sessions held by Authenticate, showing each session's
 * last access time, timeout and active project, with a link that forces that user out. _jspService
 * first requires an existing HTTP session and an admin user from CurrentProjectContextHolder. It
 * then writes the shared header and its permission-gated menu, reads the user-to-session map,
 * orders it by last access and renders one table row per readable session. User and project names
 * pass through escapeHtml before output. Failures while building the table redirect to the login
 * page; other failures go to the page context's error handling.
 */
package org.apache.jsp;

import com.pritetec.configurator.dao.ProjectDao;
import com.pritetec.configurator.dao.UserDao;
import com.pritetec.configurator.domain.Project;
import com.pritetec.configurator.domain.User;
import com.pritetec.configurator.servlets.Authenticate;
import com.pritetec.configurator.utility.CurrentProjectContextHolder;
import com.pritetec.configurator.utility.SCUtil;
import com.pritetec.configurator.utility.SpringUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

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

public final class userSessionList_jsp extends HttpJspBase implements
        JspSourceDependent
{
    /**
     * Paths of the pages included by this page, handed to the container through getDependants so
     * it can track changes to them.
     */
    private static List dependants = new ArrayList(2);
    static
    {
        dependants.add("/checkuser.jsp");
        dependants.add("/uniloadheader.jsp");
    }

    public Object getDependants()
    {
        return dependants;
    }

    // Escapes text for safe output inside HTML markup.
    private static String escapeHtml(String s)
    {
        // A null input comes back as null, not as an empty string.
        if (s == null)
            return s;
        // The buffer starts at the input length and grows as entities replace characters; for
        // example "a<b" becomes "a&lt;b", six characters from three.
        StringBuilder sb = new StringBuilder(s.length());
        for (int k = 0; k < s.length(); k++)
        {
            char c = s.charAt(k);
            switch (c)
            {
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '&': sb.append("&amp;"); break;
                case '"': sb.append("&quot;"); break;
                // The single quote gets a numeric entity, so the text stays intact inside
                // attribute values quoted with either ' or ".
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws IOException, ServletException
    {

        JspFactory _jspxFactory = null;
        PageContext pageContext = null;
        HttpSession session = null;
        ServletContext application = null;
        ServletConfig config = null;
        JspWriter out = null;
        Object page = this;
        JspWriter _jspx_out = null;
        PageContext _jspx_page_context = null;

        try
        {
            _jspxFactory = JspFactory.getDefaultFactory();
            response.setContentType("text/html;charset=UTF-8");
            // The session is fetched without creating one, and before the page context is built,
            // because getPageContext with session support creates a session when none exists;
            // checking mySession afterwards is what detects an expired login.
            HttpSession mySession = request.getSession(false);
            pageContext = _jspxFactory
                    .getPageContext(this, request, response, "generic_error.jsp", true, 8192, true);
            _jspx_page_context = pageContext;
            application = pageContext.getServletContext();
            config = pageContext.getServletConfig();
            session = pageContext.getSession();
            out = pageContext.getOut();
            _jspx_out = out;

            try
            {
                // The exception is thrown and caught at once so it can be stored in the session as
                // "error-login" for the login page to show. The redirect and return happen before
                // any HTML is written.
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

            // Only admins may see the list; a missing user or a non-admin gets 403 Forbidden.
            // Nothing has been written yet, so the status can still be set.
            User sessionUser = CurrentProjectContextHolder.getUser();
            if (sessionUser == null || !sessionUser.isAdmin())
            {
                response.sendError(HttpServletResponse.SC_FORBIDDEN);
                return;
            }

            // Start of the shared header markup, written before this page's own content.
            out.write("\r\n\r\n\r\n\r\n\r\n\r\n\r\n\r\n\r\n\r\n");
            out.write("<HTML>\r\n<HEAD>\r\n<META HTTP-EQUIV=\"Content-Type\" CONTENT=\"text/html; charset=UTF-8\">\r\n<META HTTP-EQUIV=\"Cache-Control\" content=\"no-cache\">\r\n<META HTTP-EQUIV=\"Pragma\" CONTENT=\"no-cache\">\r\n<META HTTP-EQUIV=\"Expires\" CONTENT=\"0\">\r\n<link href=\"css/uniload.css\" rel=\"stylesheet\" type=\"text/css\">\r\n</HEAD>\r\n\r\n\r\n");

            // The shutdown banner appears only while Authenticate reports a shutdown time, and its
            // message is printed inside a pre block.
            if (Authenticate.getServerShutdownTime() != null)
            {
                out.write("\r\n    <font color=\"red\"><b><pre>\r\n");
                out.print(Authenticate.getServerShutdownMessage());
                out.write("\r\n</pre></b></font>\r\n");
            }

            out.write("\r\n\r\n<table cellpadding=\"0\" cellspacing=\"0\" border=\"0\" width=\"100%\" >\r\n  \t<tr>\r\n       <td>\r\n            <img border=\"0\" \r\n            src=\"ReloadImageServlet?source=application\" >\r\n        </td>\r\n        \r\n        \r\n");

            // Display menu options to regular user.
            if (!this.getClass().getName().equals("jsp_servlet.__login"))
            {
                // This page's class name never equals the login class name tested above, so the
                // menu block always runs here. The menu reads the current project and user from
                // the holder, and every permission flag is asked for the current project id.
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

                // Ownership needs three things: an owner id is set, it equals the current user's
                // id, and the project id is not -1.
                boolean isCurrentUserOwner = false;
                if (projectOwnerId != null && projectOwnerId.intValue() == currentUser.getId()
                        && currentProjectId != -1)
                {
                    isCurrentUserOwner = true;
                }

                // The Main Menu link is written for every user; each link after it depends on the
                // permission flags read above.
                out.write("<td><div style=\"text-align: center;\">\r\n\t<a title=\"Main Menu\" href=\"mainmenu.jsp\">MM</a>\r\n");
                // Import Data
                if (hasWritePermission && !isFoundationOnly)
                {
                    out.write("\r\n<a title=\"Import Data\" href=\"importFromZipFile.jsp\">ID</a>\r\n");
                }

                if (hasReadPermission && !isFoundationOnly)
                {
                    out.write("\r\n        <a title=\"Browse Repository by Oracle Navigator\" href=\"treeView.jsp\">BRbON</a>\r\n");
                }
                // Knowledge Base
                if (hasReadPermission && !isFoundationOnly)
                {
                    out.write("\r\n        <a title=\"Knowledge Base Quick Access\" href=\"favoritesTables.jsp\">KBQA</a>\r\n");
                }

                // The Foundation link is hidden when the project name is null or the "N/A"
                // placeholder, the same text this page uses below when a session has no project.
                if (projectName != null && !projectName.equals("N/A"))
                {
                    out.write("\r\n        <a title=\"Foundation\" href=\"FoundationStepManager?action=");
                    out.print("ACTION_PRO_INIT");
                    out.write("&currentStepId=1\" target=\"_blank\">F</a>\r\n");
                }

                // Build Project
                if (!isFoundationOnly)
                {
                    out.write("\r\n        <a title=\"Build Project\" href=\"importSCFromFile.jsp\" target=\"_blank\">BP</a>\r\n");
                }

                // The patch, business rules, inventory and navigation links all need librarian
                // permission for the current project and must not be foundation-only.
                if (!isFoundationOnly && hasLibrarianPermission)
                {
                    out.write("\r\n        <a title=\"Patch Current Project\" href=\"patchCurrentProject.jsp\" target=\"_blank\">PCP</a>\r\n");
                }

                if (hasLibrarianPermission && !isFoundationOnly)
                {
                    out.write("\r\n        <a title=\"Business Rules Administration\" href=\"applyBusinessRules.jsp\">BR</a>\r\n");
                }

                out.write("\r\n\r\n");

                // Generation Profiles
                if (hasReadPermission && !isFoundationOnly)
                {
                    out.write("\r\n        <a title=\"Generation Profiles\" href=\"newprofilelist.jsp\">GP</a>\r\n");
                }

                // Scenario Maintenance
                if (hasReadPermission && !isFoundationOnly)
                {
                    out.write("\r\n        <a title=\"Scenario Maintenance\" href=\"newscenariolist.jsp\">SM</a>\r\n");
                }

                // Job Controller
                out.write("\r\n        <a title=\"Job Controller\" href=\"backgroundControllerPanel.jsp\">JC</a>\r\n");
                // Navigations Management
                if (hasReadPermission && !isFoundationOnly)
                {
                    out.write("\r\n        <a title=\"Navigations Management\" href=\"scenario.jsp\">NM</a>\r\n");
                }
                // Maintain Inventory/Navigation
                if (hasLibrarianPermission && !isFoundationOnly)
                {
                    out.write("\r\n        <a title=\"Maintain Inventory/Navigation\" href=\"treeView.jsp?isInvNavMaintenance=true\">MI/N</a>     \r\n");
                }
                if (hasLibrarianPermission && !isFoundationOnly)
                {
                    // The query string is built from literal pieces, for example
                    // importOrReplace.jsp?pageTitleFragment=Import/Replace%20Inventory&extractServletUploadCommand=IMPORT_INVENTORY.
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
                // Projects
                if (!isFoundationOnly)
                {
                    out.write("\r\n          <a title=\"Projects\" href=\"projectList.jsp\">P</a>\r\n");
                }
                // Knowledge Base Maintenance
                // Version Control
                if (myProjectSession != null && myProjectSession.isEnabled())
                {
                    // Knowledge base maintenance and version control need an enabled project plus
                    // either librarian permission or admin rights.
                    if (hasLibrarianPermission || isAdmin)
                    {
                        out.write("\r\n          <a title=\"Knowledge Base Maintenance\" href=\"massupdateKB.jsp\">KBM</a>\r\n          <a title=\"Version Control\" href=\"versionControl.jsp\">VC</a>\r\n");
                    }
                }
                out.write("\r\n          <a title=\"Users\" href=\"userlist.jsp\">U</a>\r\n");
                // Groups, User Session Management, which links back to this list through
                // Authenticate, and Logos Setup appear only for admins.
                if (isAdmin)
                {
                    out.write("\r\n          <a title=\"Groups\" href=\"groupList.jsp\">G</a>\r\n          <a title=\"User Session Management\" href=\"Authenticate?action=usersSession\">USM</a>\r\n          <a title=\"Logos Setup\" href=\"logoSetup.jsp\">LS</a>\r\n");
                }
                out.write("\r\n    \r\n\r\n\r\n    </div></td>");
            }

            // Closes the header tables and writes a closing HTML tag; the session list below
            // follows that tag.
            out.write("\r\n        \r\n        <td>\r\n            <img border=\"0\" align=\"right\" \r\n            src=\"ReloadImageServlet?source=company\" >\r\n        </td>\r\n    </tr>\r\n  </table>\r\n  <table cellpadding=\"0\" cellspacing=\"0\" border=\"0\" width=\"100%\" >\r\n  \t<tr>\r\n        <td height=\"2\" class=\"greenyTableLine\">\r\n        </td>\r\n        <td height=\"2\" class=\"greenyTableLine\">\r\n        </td>\r\n    </tr>\r\n  </table>\r\n  \r\n  </HTML>");

            out.write("\r\n\r\n\r\n\r\n\r\n\r\n\r\n\r\n");
            try
            {
                // Setting the request encoding sits inside this try block, so a failure here takes
                // the same redirect as any table error.
                request.setCharacterEncoding("UTF-8");

            out.write("\r\n<html>\r\n<head>\r\n<title>SwiftConfigurator - User Session Management</title>\r\n</head>\r\n<body>\r\n<br>\r\n<a href=\"mainmenu.jsp\">Go back to the Main menu</a>\r\n<br>\r\n<br>\r\n<table width=\"100%\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\r\n    <tr>\r\n        <td width=\"830\" height=\"202\">\r\n        <blockquote>\r\n        <table width=\"100%\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\r\n            <tr>\r\n                <td width=\"116%\" class=\"blueTitle13\">User Session Management</td>\r\n            </tr>\r\n            <tr>\r\n                <td height=\"1\" class=\"greenyTableLine\"></td>\r\n        </table>\r\n        <br>\r\n        <table style=\"border-collapse: collapse\" cellpadding=\"1\"\r\n            cellspacing=\"0\" border=\"0\" width=\"100%\" summary=\"\">\r\n            <tr>\r\n                <th width=\"10%\" class=\"tableHeader1\" scope=\"col\">Count</th>\r\n                <th class=\"tableHeader1\" scope=\"col\">Full Name</th>\r\n                <th class=\"tableHeader1\" scope=\"col\">Time of Last Access</th>\r\n                <th class=\"tableHeader1\" scope=\"col\">Maximum Inactive interval\r\n");
            out.write("                (in mins)</th>\r\n                <th class=\"tableHeader1\" scope=\"col\">Active project</th>\r\n                <th class=\"tableHeader1\" scope=\"col\">Action</th>\r\n            </tr>\r\n            ");

                // The map holds one session per user id. A null map produces the "No active
                // sessions" row, while an empty map leaves only the header row.
                Map<Integer, HttpSession> currentLoggedUsers = Authenticate.getUsersSession(application);
                if (currentLoggedUsers != null)
                {
                    // Sort currentLoggedUsers by latest access
                    SortedMap<String, Integer> sortedMap = new TreeMap<String, Integer>(Collections.reverseOrder());

                    // The sort map keeps user ids keyed by text built from last access time and
                    // user id, in reverse natural string order. With timestamps of equal length,
                    // the most recent access comes first; for example, user 7 at 1700000000123
                    // gets key "17000000001237".
                    for (Integer userId : currentLoggedUsers.keySet())
                    {
                        HttpSession temp = currentLoggedUsers.get(userId);
                        long lastAccessedTime;
                        try
                        {
                            // getLastAccessedTime throws IllegalStateException for an invalidated
                            // session, and such sessions are left out of the list.
                            lastAccessedTime = temp.getLastAccessedTime();
                        }
                        catch (java.lang.IllegalStateException e)
                        {
                            continue;
                        }
                        // Appending the user id keeps keys distinct when two sessions share the
                        // same access time, so no user is overwritten in the map.
                        String key = lastAccessedTime + "" + userId;
                        // Insert in sortedMap
                        sortedMap.put(key, userId);
                    }

                    // Row counter shown in the Count column, so rows are numbered 1, 2, 3 in
                    // display order.
                    int i = 0;
                    for (String key : sortedMap.keySet())
                    {
                        Integer userId = sortedMap.get(key);
                        // The session is looked up again and may have been invalidated since the
                        // first pass, which is why reads below are guarded by a second catch.
                        HttpSession temp = currentLoggedUsers.get(userId);
                        try
                        {
                            // The user record and the project are loaded through DAO beans fetched
                            // from SpringUtil for each row.
                            User user = SpringUtil.getBean(UserDao.class).getUser(userId.intValue());
                            long lastAccessedTime = temp.getLastAccessedTime();
                            Date d = new Date(lastAccessedTime);
                            int maxInactiveInterval = temp.getMaxInactiveInterval();
                            // The counter moves only after the last-access and timeout reads
                            // succeed, so a session found invalid by then gets no number.
                            i++;
                            // The active project id comes from the session's "PROJECT_ID"
                            // attribute; when ProjectDao finds no project, the row shows "N/A".
                            int projectId = SCUtil.getIntegerProperty(temp, "PROJECT_ID");
                            Project project = SpringUtil.getBean(ProjectDao.class).getProject(projectId);
                            String activeProjectName = "N/A";
                            if (project != null)
                            {
                                activeProjectName = project.getName();
                            }

            out.write("\r\n            <tr>\r\n                <td class=\"cellEven\" style=\"border: 1px solid #cccc99\">");
            out.print(i);
            out.write("</td>\r\n                <td class=\"cellEven\" style=\"border: 1px solid #cccc99\">");
            out.print(escapeHtml(user.getFirstName()));
            out.write("&nbsp;");
            out.print(escapeHtml(user.getLastName()));
            out.write("\r\n                </td>\r\n                <td class=\"cellEven\" style=\"border: 1px solid #cccc99\">");
            // The Date is printed through its toString form in the server's default time zone.
            out.print(d);
            out.write("</td>\r\n                <td class=\"cellEven\" style=\"border: 1px solid #cccc99\">");
            // The timeout is stored in seconds and shown in whole minutes by integer division:
            // 1800 shows 30, 90 shows 1, and -1, meaning no timeout, shows 0.
            out.print(maxInactiveInterval / 60);
            out.write("\r\n                </td>\r\n                <td class=\"cellEven\" style=\"border: 1px solid #cccc99\">");
            out.print(escapeHtml(activeProjectName));
            out.write("\r\n                </td>\r\n                <td class=\"cellEven\" style=\"border: 1px solid #cccc99\"><a\r\n                    href=\"Authenticate?action=forceLogout&userId=");
            // The user id is an Integer, so only digits reach the forceLogout link's query string.
            out.print(userId);
            out.write("\">\r\n                Click here to terminate this user session </a></td>\r\n            </tr>\r\n            ");

                        }
                        catch (java.lang.IllegalStateException e)
                        {
                        }
                    }
                }
                else
                {

            // Reached only when Authenticate returns no map at all.
            out.write("\r\n            <tr>\r\n                <td colspan=\"6\">No active sessions.</td>\r\n            </tr>\r\n            ");

                }

            out.write("\r\n        </table>\r\n        <br>\r\n        </blockquote>\r\n        </td>\r\n    </tr>\r\n</table>\r\n\r\n</BODY>\r\n");
            }
            catch (Exception e)
            {
                // Any failure while building the table logs the stack trace and redirects to the
                // login page with a session-timeout message in the query string.
                e.printStackTrace();
                response.sendRedirect("login.jsp?error-login=Session%20timeout.%20Please,%20login%20again.");
            }

            // Closes the outer document on every path that does not leave through the outer catch.
            out.write("\r\n</HTML>\r\n");
        }
        catch (Throwable t)
        {
            // SkipPageException marks a deliberate stop and is dropped. Any other throwable
            // discards the buffered output and is handed to the page context, which forwards to
            // the error page given when the context was created.
            if (!(t instanceof SkipPageException))
            {
                out = _jspx_out;
                if (out != null && out.getBufferSize() != 0)
                    out.clearBuffer();
                if (_jspx_page_context != null)
                    _jspx_page_context.handlePageException(t);
            }
        }
        finally
        {
            // The page context is released even after an early return, so each request gives back
            // the one it took.
            if (_jspxFactory != null)
                _jspxFactory.releasePageContext(_jspx_page_context);
        }
    }
}
