/*
 * Renders the status page for a background project-export job as HTML. It first writes a header: a
 * shutdown warning if one is set, two banner images, and navigation links chosen from the current
 * user's permissions on the current project. It then sends the user to login if the request
 * arrived without a session. Next it reads the job sequence from the request, loads the job's
 * error text, status and info through the history DAO, and looks up the exported project named in
 * that info. The body reloads every four seconds until the job has an error or is COMPLETED or
 * CANCELED, offers a download link once COMPLETED, and copies the job's output file into the page.
 * Any Throwable other than SkipPageException clears the buffer and goes to the page context's
 * error handling, and the page context is released in every case.
 */
package org.apache.jsp;

import com.pritetec.configurator.autoinjectors.general.GeneralConstants;
import com.pritetec.configurator.dao.ProjectDao;
import com.pritetec.configurator.dao.SystemGenerationHistoryDao;
import com.pritetec.configurator.domain.Project;
import com.pritetec.configurator.domain.User;
import com.pritetec.configurator.servlets.Authenticate;
import com.pritetec.configurator.utility.CurrentProjectContextHolder;
import com.pritetec.configurator.utility.SCUtil;
import com.pritetec.configurator.utility.SpringUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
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

import org.apache.jasper.runtime.HttpJspBase;
import org.apache.jasper.runtime.JspSourceDependent;

public final class exportProjectStatus_jsp extends HttpJspBase implements JspSourceDependent {
	/**
	 * Paths of the two included pages this page depends on; getDependants returns this same list.
	 */
	private static List dependants;
	static {
		dependants = new ArrayList();
		dependants.add("/uniloadheader.jsp");
		dependants.add("/checkuser.jsp");
	}

	public Object getDependants() {
		return dependants;
	}

	/**
	 * Writes the whole response in one pass; every branch below writes into the same buffered
	 * JspWriter obtained from the page context.
	 */
	public void _jspService(HttpServletRequest request, HttpServletResponse response) throws IOException,
			ServletException {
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
			// Fetched with false before the page context is built, so it records whether a session
			// existed when the request came in. The page context below is created with
			// needsSession true and may create one, so moving this call after it would hide an
			// expired session from the check further down.
			HttpSession mySession = request.getSession(false);
			// The arguments are: error page generic_error.jsp, a session required, an
			// 8192-character buffer, and auto-flush on; the outer catch relies on this error page
			// through handlePageException.
			pageContext = _jspxFactory.getPageContext(this, request, response, "generic_error.jsp", true, 8192,
					true);
			_jspx_page_context = pageContext;
			application = pageContext.getServletContext();
			config = pageContext.getServletConfig();
			session = pageContext.getSession();
			out = pageContext.getOut();
			_jspx_out = out;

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
			out.write('\r');
			out.write('\n');
			out.write("<HTML>\r\n"
					+ "<HEAD>\r\n"
					+ "<META HTTP-EQUIV=\"Content-Type\" CONTENT=\"text/html; charset=UTF-8\">\r\n"
					+ "<META HTTP-EQUIV=\"Cache-Control\" content=\"no-cache\">\r\n"
					+ "<META HTTP-EQUIV=\"Pragma\" CONTENT=\"no-cache\">\r\n"
					+ "<META HTTP-EQUIV=\"Expires\" CONTENT=\"0\">\r\n"
					+ "<link href=\"css/uniload.css\" rel=\"stylesheet\" type=\"text/css\">\r\n" + "</HEAD>\r\n"
					+ "\r\n" + "\r\n");

			// A non-null shutdown time is the only trigger for showing the shutdown message in
			// red.
			if (Authenticate.getServerShutdownTime() != null) {
				out.write("\r\n" + "    <font color=\"red\"><b><pre>\r\n");

				out.print(Authenticate.getServerShutdownMessage());
				out.write("\r\n" + "</pre></b></font>\r\n");

			}

			out.write("\r\n" + "\r\n"
					+ "<table cellpadding=\"0\" cellspacing=\"0\" border=\"0\" width=\"100%\" >\r\n"
					+ "  \t<tr>\r\n"
					+ "       <td>\r\n"
					+ "            <img border=\"0\" \r\n"
					+ "            src=\"ReloadImageServlet?source=application\" >\r\n"
					+ "        </td>\r\n"
					+ "        \r\n"
					+ "        \r\n");

			// This class's runtime name never equals the compared string, so on this page the
			// navigation block below always runs.
			boolean loginPage = this.getClass().getName().equals("jsp_servlet.__login");
			if (!loginPage) {

				// The project and user come from a context holder rather than the request; the
				// project is dereferenced at once, so a null here throws and ends in the outer
				// Throwable handler.
				Project myProjectSession = com.pritetec.configurator.utility.CurrentProjectContextHolder
						.getProject();
				String projectName = myProjectSession.getName();

				User currentUser = com.pritetec.configurator.utility.CurrentProjectContextHolder.getUser();
				int currentProjectId = myProjectSession.getId();

				boolean hasReadPermission = currentUser.hasReadPermission(currentProjectId);
				boolean hasWritePermission = currentUser.hasWritePermission(currentProjectId);
				boolean hasExecutePermission = currentUser.hasExecutePermission(currentProjectId);
				boolean isAdmin = currentUser.isAdmin();
				boolean isFoundationOnly = currentUser.isFoundationOnly();
				boolean hasLibrarianPermission = currentUser.hasLibrarianPermission(currentProjectId);

				Integer projectOwnerId = myProjectSession.getOwnerId();
				boolean isCurrentUserOwner = false;

				// Example: owner id 7, user id 7 and project id 5 set the flag; the same ids with
				// project id -1 leave it false.
				if ((projectOwnerId != null) && (projectOwnerId.intValue() == currentUser.getId())
						&& (currentProjectId != -1)) {
					isCurrentUserOwner = true;
				}
				out.write("<td><div style=\"text-align: center;\">\r\n");
				out.write("\t<a title=\"Main Menu\" href=\"mainmenu.jsp\">MM</a>\r\n");
				// Each link has its own gate. A foundation-only user sees only MM, F (when the
				// project is named), JC and U, plus KBM/VC or the admin links when those separate
				// conditions hold.
				if (hasWritePermission && !isFoundationOnly) {
					out.write("\r\n");
					out.write("<a title=\"Import Data\" href=\"importFromZipFile.jsp\">ID</a>\r\n");
				}
				if (hasReadPermission && !isFoundationOnly) {
					out.write("\r\n");
					out.write("        <a title=\"Browse Repository by Oracle Navigator\" href=\"treeView.jsp\">BRbON</a>\r\n");
					out.write("        <a title=\"Knowledge Base Quick Access\" href=\"favoritesTables.jsp\">KBQA</a>\r\n");
				}

				// F appears for any project whose name is non-null and not the literal N/A,
				// whatever the user's permissions.
				if ((projectName != null) && (!projectName.equals("N/A"))) {
					out.write("\r\n");
					out.write("        <a title=\"Foundation\" href=\"FoundationStepManager?action=");
					out.print("ACTION_PRO_INIT");
					out.write("&currentStepId=1\" target=\"_blank\">F</a>\r\n");
				}

				if (!isFoundationOnly) {
					out.write("\r\n");
					out.write("        <a title=\"Build Project\" href=\"importSCFromFile.jsp\" target=\"_blank\">BP</a>\r\n");
				}

				if (!isFoundationOnly && hasLibrarianPermission) {
					out.write("\r\n");
					out.write("        <a title=\"Patch Current Project\" href=\"patchCurrentProject.jsp\" target=\"_blank\">PCP</a>\r\n");
				}

				if (hasLibrarianPermission && !isFoundationOnly) {
					out.write("\r\n");
					out.write("        <a title=\"Business Rules Administration\" href=\"applyBusinessRules.jsp\">BR</a>\r\n");
				}
				out.write("\r\n");
				out.write("\r\n");
				if (hasReadPermission && !isFoundationOnly) {
					out.write("\r\n");
					out.write("        <a title=\"Generation Profiles\" href=\"newprofilelist.jsp\">GP</a>\r\n");
				}
				if (hasReadPermission && !isFoundationOnly) {
					out.write("\r\n");
					out.write("        <a title=\"Scenario Maintenance\" href=\"newscenariolist.jsp\">SM</a>\r\n");
				}
				out.write("\r\n");
				out.write("        <a title=\"Job Controller\" href=\"backgroundControllerPanel.jsp\">JC</a>\r\n");

				if (hasReadPermission && !isFoundationOnly) {
					out.write("\r\n");
					out.write("        <a title=\"Navigations Management\" href=\"scenario.jsp\">NM</a>\r\n");
				}
				if (hasLibrarianPermission && !isFoundationOnly) {
					out.write("\r\n");
					out.write("        <a title=\"Maintain Inventory/Navigation\" href=\"treeView.jsp?isInvNavMaintenance=true\">MI/N</a>     \r\n");
				}

				if (hasLibrarianPermission && !isFoundationOnly) {
					out.write("\r\n");
					// The query is assembled from literal pieces, giving
					// pageTitleFragment=Import/Replace%20Inventory&extractServletUploadCommand=IMPORT_INVENTORY;
					// the next link differs only in its title and IMPORT_NAVIGATION.
					out.write("        <a title=\"Import/Replace Inventory\" href=\"importOrReplace.jsp?");
					out.print("pageTitleFragment");
					out.write("=Import/Replace%20Inventory&");
					out.print("extractServletUploadCommand");
					out.write('=');
					out.print("IMPORT_INVENTORY");
					out.write("\">I/RI</a>\r\n");
					out.write("        <a title=\"Import/Replace Navigation\" href=\"importOrReplace.jsp?");
					out.print("pageTitleFragment");
					out.write("=Import/Replace%20Navigation&");
					out.print("extractServletUploadCommand");
					out.write('=');
					out.print("IMPORT_NAVIGATION");
					out.write("\">I/RN</a>\r\n");
					out.write("        <a title=\"Script Management\" href=\"scriptlist.jsp\">SM</a>\r\n");
				}
				out.write("\r\n");
				out.write("\r\n");
				if (!isFoundationOnly) {
					out.write("\r\n");
					out.write("          <a title=\"Projects\" href=\"projectList.jsp\">P</a>\r\n");
				}
				// KBM and VC need an enabled project plus librarian rights on it or admin status;
				// unlike most links they ignore the foundation-only flag.
				if ((myProjectSession != null) && myProjectSession.isEnabled()
						&& (hasLibrarianPermission || isAdmin)) {
					out.write("\r\n");
					out.write("          <a title=\"Knowledge Base Maintenance\" href=\"massupdateKB.jsp\">KBM</a>\r\n");
					out.write("          <a title=\"Version Control\" href=\"versionControl.jsp\">VC</a>\r\n");

				}
				out.write("\r\n");
				out.write("          <a title=\"Users\" href=\"userlist.jsp\">U</a>\r\n");

				// Admin status is not tied to the current project, so these three links follow the
				// user alone.
				if (isAdmin) {
					out.write("\r\n");
					out.write("          <a title=\"Groups\" href=\"groupList.jsp\">G</a>\r\n");
					out.write("          <a title=\"User Session Management\" href=\"Authenticate?action=usersSession\">USM</a>\r\n");
					out.write("          <a title=\"Logos Setup\" href=\"logoSetup.jsp\">LS</a>\r\n");
				}
				out.write("\r\n" + "    \r\n" + "\r\n" + "\r\n" + "    </div></td>");

			}

			out.write("\r\n" + "        \r\n" + "        <td>\r\n"
					+ "            <img border=\"0\" align=\"right\" \r\n"
					+ "            src=\"ReloadImageServlet?source=company\" >\r\n"
					+ "        </td>\r\n" + "    </tr>\r\n" + "  </table>\r\n"
					+ "  <table cellpadding=\"0\" cellspacing=\"0\" border=\"0\" width=\"100%\" >\r\n"
					+ "  \t<tr>\r\n" + "        <td height=\"2\" class=\"greenyTableLine\">\r\n" + "        </td>\r\n"
					+ "        <td height=\"2\" class=\"greenyTableLine\">\r\n" + "        </td>\r\n"
					+ "    </tr>\r\n" + "  </table>\r\n" + "  \r\n" + "  </HTML>");
			out.write('\r');
			out.write('\n');

			// The header is already in the buffer when this runs. With no session at arrival, the
			// exception is stored under error-login in the session the page context created, the
			// browser is redirected to login.jsp, and return skips the rest while the finally
			// still releases the page context.
			try {
				if (mySession == null) {
					String errorMessage = "Your session has expired. Please login again.";
					throw new Exception(errorMessage);
				}

			} catch (Exception ex) {
				ex.printStackTrace();
				session.setAttribute("error-login", ex);
				response.sendRedirect("login.jsp");
				return;
			}

			// reloadPage schedules a forced reload after 1000*4 = 4000 ms; each reload runs it
			// again through the body's onload, until a later load writes a body tag without
			// onload.
			out.write("\r\n" + "\r\n" + "\r\n" + "\r\n" + "\r\n" + "\r\n" + "\r\n" + "\r\n" + "\r\n" + "\r\n"
					+ "\r\n" + "\r\n" + "\r\n" + "\r\n" + "\r\n" + "\r\n" + "\r\n"
					+ "\r\n" + "\r\n" + "\r\n" + "\r\n" + "<html>\r\n" + "  <head>\r\n"
					+ "    <META HTTP-EQUIV=\"Content-Type\" CONTENT=\"text/html; charset=UTF-8\">\r\n"
					+ "    <title>Export project Status</title>\r\n" + "<script language=\"JavaScript\">\r\n"
					+ "\r\n" + "var selectedDivTag;\r\n" + "\r\n" + "function reloadPage()\r\n" + "{\r\n"
					+ "  setTimeout('location.reload(true)',1000*4);\r\n" + "}\r\n" + "\r\n" + "</script>\r\n"
					+ "</head>\r\n" + "\r\n");

			HttpSession session1 = request.getSession(false);
			User currentUser = com.pritetec.configurator.utility.CurrentProjectContextHolder.getUser();
			// The job sequence from the request keys all three DAO lookups below; the
			// HISTORY_STATUS property is only shown as text while the job runs.
			Integer historySequence = SCUtil.getIntegerProperty(request, "historySequence");
			SystemGenerationHistoryDao systemGenerationHistoryDao = SpringUtil
					.getBean(SystemGenerationHistoryDao.class);
			String errorMsg = systemGenerationHistoryDao.getJobErrorMsg(historySequence);
			GeneralConstants.JOB_STATUS status = systemGenerationHistoryDao.getJobStatus(historySequence);
			Properties jobInfo = systemGenerationHistoryDao.getJobInfo(historySequence);
			String historyStatus = jobInfo.getProperty("HISTORY_STATUS");

			// The project id comes from the job's stored info, not from the request, so the
			// permission check and the file path below refer to the project the job actually
			// exported.
			Integer projectId = SCUtil.getIntegerProperty(jobInfo, "PROJECT_ID");
			ProjectDao projectDao = SpringUtil.getBean(ProjectDao.class);
			Project projectBeingExported = projectDao.getProject(projectId);

			// Both the global READ_ONLY check and per-project read (or admin) must pass; the
			// project name and the job details are shown only then.
			boolean hasReadPermissionTemp = Project.checkPermissions(
					Project.PERMISSIONS_REQUIRED.READ_ONLY, false)
					&& (currentUser.isAdmin() || currentUser.hasReadPermission(projectId.intValue()));

			// must refresh unless it's completed (or canceled) or it failed
			if (errorMsg != null || (status != null && (status.equals(GeneralConstants.JOB_STATUS.COMPLETED)
					|| (status.equals(GeneralConstants.JOB_STATUS.CANCELED))))) {

				// A body without onload stops the reload loop: reached when an error message
				// exists or the status is COMPLETED or CANCELED.
				out.write("\r\n" + "      <body >\r\n" + " ");

			} else {

				// Every other case reloads, including a null status with no error message, so the
				// page keeps polling until the job records a final state.
				out.write("\r\n" + "      <body onload=\"reloadPage()\" >\r\n" + " ");

			}

			out.write("\r\n" + "\r\n" + "  </BR>\r\n"
					+ "     <table>\r\n        <TR>\r\n"
					+ "            <TD class=blueTitle13 colSpan=2>Status for export of project: '");
			// Without read permission the title shows empty quotes rather than the project name.
			out.print(hasReadPermissionTemp ? projectBeingExported.getName() : "");
			out.write("'\r\n" + "            </TD>\r\n" + "        </TR>\r\n"
					+ "        <TR>\r\n"
					+ "            <TD class=greenyTableLine colSpan=2 height=1></TD>\r\n"
					+ "        </TR>\r\n" + "     </table>\r\n" +

					"\r\n" + "  ");

			// The error message takes precedence over the permission check, so a failed job's
			// message is shown even to a user without read permission; the job details appear only
			// when there is no error and the check passes.
			if (errorMsg != null) {
				out.write("\r\n"
						+ "          <blockquote>\r\n"
						+ "          <font color=\"red\"><b>Unable to complete the request because of the following error:\r\n"
						+ "          <br/>");
				out.print(errorMsg);
				out.write(" </b></font>\r\n" + "          </blockquote>\r\n" + "  ");
			} else if (!hasReadPermissionTemp) {
				out.write("\r\n"
						+ "    <center><font size='3' color='red'><b>You do not have READ permission\r\n"
						+ "     to this project. Please contact your project Administrator.</b></font></center>\r\n"
						+ "   ");

			} else {
				out.write("\r\n\r\n" + "    ");

				// The progress block with the job id and raw HISTORY_STATUS appears for a null
				// status or any status other than COMPLETED and CANCELED.
				if ((status == null) || (!status.equals(GeneralConstants.JOB_STATUS.COMPLETED)
						&& !status.equals(GeneralConstants.JOB_STATUS.CANCELED))) {

					out.write("\r\n"
							+ "     <BR>\r\n"
							+ "     <img src=\"images/indicator.gif\" border=\"0\" hspace=\"20\"/><b>\r\n"
							+ "     Please do not close this window, it will refresh automatically until completion...\r\n"
							+ "     <blockquote>\r\n" + "     Job Id: ");
					out.print(historySequence);
					out.write(" </br> Job status: ");
					out.print(historyStatus);
					out.write("\r\n" + "     </blockquote>\r\n" + "     </b>\r\n" + "    ");

				}

				out.write("\r\n" + "\r\n" + "    <blockquote>\r\n" + "  ");

				// Only COMPLETED gets a download link; CANCELED still shows its status line below
				// but offers no file. The link passes both the job sequence and the project id
				// back to the servlet.
				if ((status != null) && (status.equals(GeneralConstants.JOB_STATUS.COMPLETED))) {
					out.write("\r\n" + "    <a href=\"ProjectServlet?command=getExportZipFile"
							+ "&historySequence=");
					out.print(historySequence);
					out.write("&projectId=");
					out.print(projectId);
					out.write("\" >\r\n" + "     Click here to download the project ZIP file\r\n"
							+ "     </a>\r\n" + "    <br/>\r\n" + "  ");

				}

				out.write("\r\n" + "    </blockquote>\r\n" + "\r\n" + "    ");

				// A null status prints no status line, leaving only the progress block above.
				if (status != null) {
					out.write("\r\n" + "       </br>\r\n" + "       <center>\r\n"
							+ "       <font size=\"4.5\" color=\"red\" ><b><u>Export project status: ");
					out.print(status);
					out.write(".</u></b></font>\r\n" + "       </center>\r\n" + "       </br>\r\n"
							+ "    ");

				}

				out.write("\r\n" + "\r\n" + "        </br>\r\n"
						+ "         <blockquote>\r\n" + "    ");

				// The output file sits in the temporary folder derived from the project id and job
				// sequence, under the fixed name JOB_OUTPUT.txt.
				String targetFolder = SCUtil.generateTempFolderName(projectId, historySequence);
				String fileName = "JOB_OUTPUT.txt";
				File tempFile = new File(targetFolder + GeneralConstants.FOLDER_SEPARATOR + fileName);

				BufferedReader br = null;
				try {
					// The file is decoded as UTF-8, and each line is written into the page as
					// read.
					Reader in = new InputStreamReader(new FileInputStream(tempFile), "UTF-8");
					br = new BufferedReader(in);
					String line = null;
					while ((line = br.readLine()) != null) {
						out.write("\r\n" + "      ");
						out.print(line);
						out.write("\r\n" + "       ");
					}

				} catch (Exception ex) {
					ex.printStackTrace();
					out.write("\r\n"
							+ "          <blockquote>\r\n"
							+ "          <font color=\"red\"><b>Unable to view output, this job has expired\r\n"
							+ "          (Jobs outputs are periodically removed from the system).</b></font>\r\n"
							+ "          </blockquote>\r\n" + "        ");

				} finally {
					// br is still null when opening the file failed. An IOException from close
					// propagates to the outer catch and replaces the normal page with the error
					// handling.
					if (br != null) {
						br.close();
					}
				}

				out.write("\r\n" + "    </blockquote>\r\n" + "  </body>\r\n" + "  ");

			}

			out.write("\r\n" + "</html>\r\n");
		} catch (Throwable t) {
			// SkipPageException ends the page quietly. Anything else discards the unflushed buffer
			// so partial HTML is not mixed with the error output, then hands the Throwable to the
			// page context, which uses the error page given above.
			if (!(t instanceof SkipPageException)) {
				out = _jspx_out;
				if (out != null && out.getBufferSize() != 0)
					out.clearBuffer();
				if (_jspx_page_context != null)
					_jspx_page_context.handlePageException(t);
			}
		} finally {
			// Releasing here runs on normal completion, on the early return after the login
			// redirect, and after any exception.
			if (_jspxFactory != null)
				_jspxFactory.releasePageContext(_jspx_page_context);
		}
	}
}
