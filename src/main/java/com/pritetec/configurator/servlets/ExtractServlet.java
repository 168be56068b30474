/*
 * Routes each request by its "command" parameter to a handler that imports an uploaded
 * control-data file, removes all records of one kind, exports a navigation as XML, queues a
 * simulation job, replaces or downloads navigator data, or streams a zipped inventory field
 * report. doGet handles only the navigator download itself and passes every other request to
 * doPost, which calls at most one handler. Handlers report their outcome through session
 * attributes followed by a redirect or forward to a JSP page, or they write a file into the
 * response. An exception that escapes a handler is turned into a message under the
 * "errorExtractor" session attribute, and the client is redirected to error.jsp.
 */
package com.pritetec.configurator.servlets;

import com.bea.core.repackaged.springframework.util.Assert;
import com.pritetec.configurator.dao.DataMigrationPackageDao;
import com.pritetec.configurator.dao.MiscDao;
import com.pritetec.configurator.dao.ReverseSqlDao;
import com.pritetec.configurator.dao.SystemGenerationHistoryDao;
import com.pritetec.configurator.dao.ValidateRulesDao;
import com.pritetec.configurator.domain.Navigation;
import com.pritetec.configurator.domain.Project;
import com.pritetec.configurator.projects.manager.ProjectExporter;
import com.pritetec.configurator.scenario.allpending.PendingJob;
import com.pritetec.configurator.service.ControlDataImportService;
import com.pritetec.configurator.service.GenerationService;
import com.pritetec.configurator.service.InventoryService;
import com.pritetec.configurator.service.NavigationService;
import com.pritetec.configurator.utility.BuildLog;
import com.pritetec.configurator.utility.Config;
import com.pritetec.configurator.utility.CurrentProjectContextHolder;
import com.pritetec.configurator.utility.HtmlUtil;
import com.pritetec.configurator.utility.SCUtil;
import com.pritetec.configurator.utility.SpringUtil;
import com.pritetec.configurator.utility.WorkbookUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.poi.ss.usermodel.Workbook;

public class ExtractServlet extends HttpServlet {

	public static final String SERVLET_NAME = "ExtractServlet";

	/**
	 * Session key under which the inventory and navigation import handlers store the exception
	 * that made them fail, for the upload page to show.
	 */
	public static final String SESSION_ATTRIBUTE_ERROR_PARSING = "error-parsing";

	public static final String PAGE_TITLE_FRAGMENT = "pageTitleFragment";

	public static final String EXTRACT_SERVLET_UPLOAD_COMMAND = "extractServletUploadCommand";

	/**
	 * The remove-all handlers write their result message under the literal "success-parsing",
	 * which equals this key.
	 */
	public static final String SESSION_ATTRIBUTE_SUCCESS_PARSING = "success-parsing";

	/**
	 * doPost compares the command parameter against these command values with equalsIgnoreCase, so
	 * "import_inventory" selects the same handler as "IMPORT_INVENTORY".
	 */
	public static final String COMMAND_IMPORT_INVENTORY = "IMPORT_INVENTORY";

	public static final String COMMAND_IMPORT_NAVIGATION = "IMPORT_NAVIGATION";

	public static final String COMMAND_IMPORT_REVERSE_SQL = "IMPORT_REVERSE_SQL";

	public static final String COMMAND_IMPORT_DATA_MIGRATION_PACKAGES = "IMPORT_DATA_MIGRATION_PACKAGES";

	public static final String COMMAND_IMPORT_VALIDATE_RULES = "IMPORT_VALIDATE_RULES";

	public static final String COMMAND_REMOVE_ALL_REVERSE_SQL = "REMOVE_ALL_REVERSE_SQL";

	public static final String COMMAND_REMOVE_ALL_DATA_MIGRATION_PACKAGES = "REMOVE_ALL_DATA_MIGRATION_PACKAGES";

	public static final String COMMAND_REMOVE_ALL_VALIDATE_RULES = "REMOVE_ALL_VALIDATE_RULES";

	/**
	 * doGet and doPost set this type before dispatching; handlers that send a file replace it or
	 * reset the response.
	 */
	private static final String CONTENT_TYPE = "text/html; charset=UTF-8";

	/**
	 * Process the HTTP Get request
	 */
	public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		HttpSession session = null;
		try {
			response.setContentType(CONTENT_TYPE);
			session = request.getSession();
			String command = request.getParameter("command");
			// Only the navigator download is served directly from a GET, and the LIBRARIAN
			// permission check runs before any file is built.
			if (command != null && command.equalsIgnoreCase("downloadNavigator")) {
				Project.checkPermissions(Project.PERMISSIONS_REQUIRED.LIBRARIAN);
				downloadNavigator(request, response);
				return;
			}
			// Every other GET command goes through the same dispatch as a POST, so any handler can
			// be reached with either method.
			doPost(request, response);
		} catch (Throwable t) {
			// The Throwable is reduced to its collected messages so error.jsp can display them
			// from the session.
			session.setAttribute("errorExtractor", SCUtil.getAllThrowableMessages(t));
			String url = "error.jsp";
			response.sendRedirect("error.jsp");
		}
	}

	/**
	 * Process the HTTP Post request
	 */
	public void doPost(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		HttpSession session = null;
		try {
			response.setContentType(CONTENT_TYPE);
			session = request.getSession();
			// Clears the message left by an earlier failed request, so error.jsp only shows a
			// failure from this request.
			session.removeAttribute("errorExtractor");
			String command = request.getParameter("command");
			// A missing or unknown command matches no branch, so the response is left with only
			// its content type and no body or redirect.
			if (command != null && command.equalsIgnoreCase(COMMAND_IMPORT_INVENTORY)) {
				parseInventory(request, response);
			} else if (command != null && command.equalsIgnoreCase("uploadNavigator")) {
				// Replacing the navigator data needs the same LIBRARIAN permission as downloading
				// it; the check runs before the upload is read.
				Project.checkPermissions(Project.PERMISSIONS_REQUIRED.LIBRARIAN);
				uploadNavigator(request, response);
			} else if (command != null
					&& command.equalsIgnoreCase(COMMAND_IMPORT_NAVIGATION)) {
				parseNav(request, response);
			} else if (command != null
					&& command.equalsIgnoreCase(COMMAND_IMPORT_REVERSE_SQL)) {
				importReverseSql(request, response);
			} else if (command != null
					&& command.equalsIgnoreCase(COMMAND_IMPORT_DATA_MIGRATION_PACKAGES)) {
				importDataMigrationPackages(request, response);
			} else if (command != null
					&& command.equalsIgnoreCase(COMMAND_IMPORT_VALIDATE_RULES)) {
				importValidateRules(request, response);
			} else if (command != null
					&& command.equalsIgnoreCase(COMMAND_REMOVE_ALL_REVERSE_SQL)) {
				removeAllReverseSql(request, response);
			} else if (command != null
					&& command.equalsIgnoreCase(COMMAND_REMOVE_ALL_DATA_MIGRATION_PACKAGES)) {
				removeAllDataMigrationPackages(request, response);
			} else if (command != null
					&& command.equalsIgnoreCase(COMMAND_REMOVE_ALL_VALIDATE_RULES)) {
				removeAllValidateRules(request, response);
			} else if (command != null && command.equalsIgnoreCase("exportNav")) {
				exportNav(request, response);
			} else if (command != null && command.equalsIgnoreCase("simulate")) {
				simulate(request, response);
			} else if (command != null
					&& command.equals("exportInventoryFieldReportAsExcel")) {
				exportInventoryFieldReportAsExcelFile(request, response);
			}
		} catch (Throwable t) {
			session.setAttribute("errorExtractor", SCUtil.getAllThrowableMessages(t));
			String url = "error.jsp";
			response.sendRedirect("error.jsp");
		}
	}

	private void exportNav (HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		// doPost has already created the session with getSession(), so getSession(false) returns
		// it here rather than null.
		HttpSession session = request.getSession(false);
		String navXML = "";
		int navId = SCUtil.getIntegerProperty(request, "navId");

		// Boolean value representing whether last version should be downloaded or
		// original version.
		boolean isLastFormat = Boolean
				.parseBoolean(request.getParameter("isLastFormat"));

		try {
			Project myProjectSession = CurrentProjectContextHolder.getProject();
			Navigation nav = SpringUtil.getBean(NavigationService.class)
					.getNavigationById(navId);
			// to generate file with .xml extension
			String fileName = nav.getName() + ".xml";

			response.setContentType(CONTENT_TYPE);
			SCUtil.setFileNameToResponseHeaderDependsOnBrowser(request, response, fileName);

			if (isLastFormat) {
				navXML = nav.getXMLForLastVersion();
			} else {
				navXML = nav.getXML();
			}
			OutputStream outS = response.getOutputStream();
			// The XML is encoded as UTF-8 to match the charset declared in CONTENT_TYPE.
			outS.write(navXML.getBytes("UTF-8"));

		} catch (Exception e) {
			// On failure the exception is kept under "error-del-nav" and the request is forwarded
			// to scenario.jsp instead of returning a file.
			e.printStackTrace();
			HttpSession session1 = request.getSession();
			session1.setAttribute("error-del-nav", e);
			request.getRequestDispatcher("scenario.jsp").forward(request, response);
		}
	}

	private void parseInventory (HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		HttpSession session = request.getSession(false);
		try {
			// The uploaded file is taken from the multipart request body.
			FileItem item = SCUtil.getFileItemFromHttpRequest(request);
			BuildLog buildLog = new BuildLog();
			// The BuildLog collects the messages of this import, so the following call can count
			// the imported files and check for errors or warnings.
			SpringUtil.getBean(ControlDataImportService.class).importInventories(
					item, null, false, Config.getTempFolderRootAsFile(), null,
					buildLog, true);
			// An exception from either the import or this check lands in the catch below, which
			// stores it under error-parsing and sends the user back to parseInventory.jsp instead
			// of the inventory list.
			SCUtil.setFileCountSuccessMessageAndThrowExceptionIfContainsErrorsOrWarnings(SCUtil.ControlDataType.INVENTORY,
					session, buildLog);
			response.sendRedirect("inventoriesList.jsp");
		} catch (Exception e) {
			session.setAttribute(ExtractServlet.SESSION_ATTRIBUTE_ERROR_PARSING, e);
			response.sendRedirect("parseInventory.jsp");
		}
	}

	private void parseNav (HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		HttpSession session = request.getSession(false);
		try {
			Project myProjectSession = CurrentProjectContextHolder.getProject();
			FileItem item = SCUtil.getFileItemFromHttpRequest(request);
			BuildLog buildLog = new BuildLog();
			// Follows the same import, check and redirect sequence as parseInventory, but success
			// goes to scenario.jsp and failure to parse-navigation.jsp.
			SpringUtil.getBean(ControlDataImportService.class).importNavigations(item,
					null, false, null, null, buildLog);
			SCUtil.setFileCountSuccessMessageAndThrowExceptionIfContainsErrorsOrWarnings(SCUtil.ControlDataType.NAVIGATION,
					session, buildLog);
			response.sendRedirect("scenario.jsp");
		} catch (Exception e) {
			e.printStackTrace();
			session.setAttribute(ExtractServlet.SESSION_ATTRIBUTE_ERROR_PARSING, e);
			response.sendRedirect("parse-navigation.jsp");
		}
	}

	private void importReverseSql (HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		HttpSession session = request.getSession(false);
		try {
			Project myProjectSession = CurrentProjectContextHolder.getProject();
			FileItem item = SCUtil.getFileItemFromHttpRequest(request);
			BuildLog buildLog = new BuildLog();
			// Success and failure both return to scriptlist.jsp; the page sees a failure through
			// the "error-script" session attribute.
			SpringUtil.getBean(ControlDataImportService.class).importReverseSql(item,
					null, false, null, buildLog);
			SCUtil.setFileCountSuccessMessageAndThrowExceptionIfContainsErrorsOrWarnings(SCUtil.ControlDataType.REVERSE_SQL,
					session, buildLog);
			response.sendRedirect("scriptlist.jsp");

		} catch (Exception e) {
			e.printStackTrace();
			session.setAttribute("error-script", e);
			response.sendRedirect("scriptlist.jsp");
		}
	}

	private void removeAllReverseSql (HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		HttpSession session = request.getSession(false);
		try {

			// The DAO reports how many rows it removed, which goes into the message shown on
			// scriptlist.jsp.
			int count = SpringUtil.getBean(ReverseSqlDao.class).removeAllReverseSql();
			// For a count of 12 the message reads "REMOVED 12 " followed by the string form of the
			// control data type.
			session.setAttribute("success-parsing", "REMOVED " + count + " "
					+ SCUtil.ControlDataType.REVERSE_SQL);
			response.sendRedirect("scriptlist.jsp");

		} catch (Exception e) {
			e.printStackTrace();
			session.setAttribute("error-script", e);
			response.sendRedirect("scriptlist.jsp");
		}
	}

	private void importDataMigrationPackages (HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		HttpSession session = request.getSession(false);
		try {
			Project myProjectSession = CurrentProjectContextHolder.getProject();
			FileItem item = SCUtil.getFileItemFromHttpRequest(request);
			BuildLog buildLog = new BuildLog();
			// Same import, check and redirect sequence as importReverseSql, applied to data
			// migration packages.
			SpringUtil.getBean(ControlDataImportService.class).importDatMigrationPackages(
					item, null, false, null, buildLog);
			SCUtil.setFileCountSuccessMessageAndThrowExceptionIfContainsErrorsOrWarnings(SCUtil.ControlDataType.DATA_MIGRATION_PACKAGES,
					session, buildLog);
			response.sendRedirect("scriptlist.jsp");

		} catch (Exception e) {
			e.printStackTrace();
			session.setAttribute("error-script", e);
			response.sendRedirect("scriptlist.jsp");
		}
	}

	private void removeAllDataMigrationPackages (HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		HttpSession session = request.getSession(false);
		try {
			// Removes every data migration package and reports the count in the same "REMOVED n
			// type" form.
			int count = SpringUtil.getBean(DataMigrationPackageDao.class)
					.removeAllDataMigration();
			session.setAttribute("success-parsing", "REMOVED " + count + " "
					+ SCUtil.ControlDataType.DATA_MIGRATION_PACKAGES);
			response.sendRedirect("scriptlist.jsp");
		} catch (Exception e) {
			e.printStackTrace();
			session.setAttribute("error-script", e);
			response.sendRedirect("scriptlist.jsp");
		}
	}

	private void importValidateRules (HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		HttpSession session = request.getSession(false);
		try {
			Project myProjectSession = CurrentProjectContextHolder.getProject();
			FileItem item = SCUtil.getFileItemFromHttpRequest(request);
			BuildLog buildLog = new BuildLog();
			// Same import, check and redirect sequence as importReverseSql, applied to validate
			// rules.
			SpringUtil.getBean(ControlDataImportService.class).importValidateRules(item,
					null, false, null, buildLog);
			SCUtil.setFileCountSuccessMessageAndThrowExceptionIfContainsErrorsOrWarnings(SCUtil.ControlDataType.VALIDATE_RULES,
					session, buildLog);
			response.sendRedirect("scriptlist.jsp");

		} catch (Exception e) {
			e.printStackTrace();
			session.setAttribute("error-script", e);
			response.sendRedirect("scriptlist.jsp");
		}
	}

	private void removeAllValidateRules (HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		HttpSession session = request.getSession(false);
		try {

			// Removes every validate rule and reports the count in the same "REMOVED n type" form.
			int count = SpringUtil.getBean(ValidateRulesDao.class).removeAllValidateRules();
			session.setAttribute("success-parsing",
					"REMOVED " + count + " " + SCUtil.ControlDataType.VALIDATE_RULES);
			response.sendRedirect("scriptlist.jsp");

		} catch (Exception e) {
			e.printStackTrace();
			session.setAttribute("error-script", e);
			response.sendRedirect("scriptlist.jsp");
		}
	}

	private void simulate (HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		HttpSession session = request.getSession(false);

		try {

			Project myProjectSession = CurrentProjectContextHolder.getProject();
			String loggingStatusTemp = request.getParameter("loggingStatus");
			boolean loggingStatus = false;

			// Logging turns on only for the value "true" in any case; a missing or other value
			// leaves it off.
			if (loggingStatusTemp != null
					&& loggingStatusTemp.equalsIgnoreCase("true")) {
				loggingStatus = true;
			}

			String resp = request.getParameter("resp");

			// Missing text parameters become empty strings, so the job parameter list below holds
			// no null entries.
			if (resp == null) {
				resp = "";
			}
			String inclFilters = request.getParameter("inclFilters");
			if (inclFilters == null) {
				inclFilters = "";
			}

			String exclFilters = request.getParameter("exclFilters");
			if (exclFilters == null) {
				exclFilters = "";
			}

			String navigationName = request.getParameter("navName");

			// The navigation is looked up by name, and its type and name are copied into the job
			// parameters.
			Navigation nav = SpringUtil.getBean(NavigationService.class)
					.getNavigationByName(navigationName);
			String injectorType = nav.getType().toString();
			String injectorName = nav.getName();

			GenerationService generationService = SpringUtil
					.getBean(GenerationService.class);

			// The history sequence is reserved before the job is queued so the same number can be
			// passed to the job and to the result page.
			int historySequence = generationService.getNextHistorySeq();
			Integer projectId = myProjectSession.getId();

			// The job reads its parameters by position: navigation id, type, name, include
			// filters, a fixed "no" flag, the logging flag as "true" or "false", then resp.
			List<String> params = new ArrayList<String>();

			params.add("" + nav.getId());
			params.add(injectorType);
			params.add(injectorName);
			params.add(inclFilters);
			params.add(SCUtil.getBooleanAsYesOrNo(false));
			params.add(loggingStatus + "");
			params.add(resp);

			generationService.insertJobIntoQueue(projectId,
					PendingJob.JOB_TYPE.SI, params, historySequence);

			// The page receives the sequence in its query string, for example sequence 42 gives
			// "ai-simulate.jsp?historySequence=42".
			String targetPage = "ai-simulate.jsp?historySequence="
					+ historySequence;
			response.sendRedirect(targetPage);
		} catch (Exception e) {
			// On failure the exception is stored under "error-simulation" and the request is
			// forwarded, not redirected, to the same page.
			session.setAttribute("error-simulation", e);
			String urlError = "ai-simulate.jsp";
			request.getRequestDispatcher(urlError).forward(request, response);
		}
	}

	private void uploadNavigator (HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		HttpSession session = request.getSession(false);
		try {
			FileItem item = SCUtil.getFileItemFromHttpRequest(request);
			MiscDao miscDao = SpringUtil.getBean(MiscDao.class);
			// The uploaded stream is handed to the DAO, which deletes the old responsibility menu
			// entries and inserts the new ones.
			miscDao.deleteOldAndInsertNewEntriesIntoEbsResponsibilityMenuTable(
					item.getInputStream());
			request.getRequestDispatcher("treeView.jsp").forward(request, response);
		} catch (Exception e) {
			e.printStackTrace();
			// Failures are stored under "error-upload-nav" and the user is forwarded back to the
			// uploader page.
			session.setAttribute("error-upload-nav", e);
			request.getRequestDispatcher("navigatorUploader.jsp").forward(request,
					response);
		}
	}

	private void downloadNavigator (HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		File tempFile = null;
		try {
			// The navigators are first exported into a temporary file in the configured temp
			// folder, so its length is known before the response headers are set.
			tempFile = File.createTempFile("swiftconfig-navigator.xml", "xml",
					Config.getTempFolderRootAsFile());
			ProjectExporter.exportNavigators(tempFile);
			String contentType = "application/xml";
			// The file length is measured so the download can carry a content length along with
			// the fixed file name and XML type.
			int contentLength = HtmlUtil.getFileLengthFromInputStream(tempFile);
			HtmlUtil.prepareResponseForFileDownload(response,
					"swiftconfig-navigator.xml", contentType, contentLength);
			HtmlUtil.writeFileContentsToResponse(tempFile, response);
		} catch (Throwable e) {
			e.printStackTrace();
			response.setContentType("text/html");
			PrintWriter out = response.getWriter();
			out.println("</br></br>");
			out.println("<center><font size='3' color='red'><b>");
			out.println(SCUtil.getAllThrowableMessages(e));
			out.println("</b></font></center>");
		} finally {
			// The temporary file is removed on both success and failure; deleteQuietly does not
			// throw if removal fails.
			if (null != tempFile) {
				FileUtils.deleteQuietly(tempFile);
			}
		}
	}

	private void exportInventoryFieldReportAsExcelFile (
			HttpServletRequest request, HttpServletResponse response)
			throws IOException {

		// The report workbook is built before any temporary file or folder is created.
		Workbook wb = SpringUtil.getBean(InventoryService.class)
				.generateInventoryFieldReportAsExcelFile();
		ServletOutputStream outS = null;
		FileOutputStream excelFileOutputStream = null;
		FileInputStream compressedFileInputStream = null;

		// A fresh history sequence together with the project id names the temporary folder, so
		// separate exports use separate folders.
		final int historySequence = SpringUtil
				.getBean(SystemGenerationHistoryDao.class).getNextHistorySequence();

		final String tempFolderName = SCUtil.generateTempFolderName(
				CurrentProjectContextHolder.getProjectId(), historySequence);

		final File tempFolder = new File(tempFolderName);
		tempFolder.mkdirs();

		String fileNameWithoutExtension = "inventoryFieldReport";
		// The file name is derived from the base name and the workbook, and the same base name is
		// used for the archive below.
		final String fileName = WorkbookUtil.getFilename(fileNameWithoutExtension, wb);

		final File excelFile = new File(tempFolder, fileName);

		// The workbook stream is closed before compression starts, so the compressor reads a
		// complete file.
		try {
			excelFileOutputStream = new FileOutputStream(excelFile);
			wb.write(excelFileOutputStream);

		} finally {
			IOUtils.closeQuietly(excelFileOutputStream);
		}

		File compressedFile = null;

		try {

			Assert.notNull(excelFile, "excel file must not be null");

			// The archive is written under the temp folder with the base name
			// "inventoryFieldReport", using ZIP compression.
			compressedFile = SCUtil.compressFiles(excelFile,
					tempFolderName + "/" + fileNameWithoutExtension, false,
					SCUtil.COMPRESSION_METHOD.ZIP, true);

			compressedFileInputStream = new FileInputStream(compressedFile);
			// The whole archive is read into memory before anything is written to the client.
			byte[] compressedFileBytes = IOUtils.toByteArray(compressedFileInputStream);

			// reset drops the text/html content type and any headers set by doPost, so only the
			// zip headers set next are sent.
			response.reset();

			SCUtil.setFileNameToResponseHeaderDependsOnBrowser(request, response,
					compressedFile.getName());
			response.setContentType("application/zip");

			outS = response.getOutputStream();
			outS.write(compressedFileBytes);

		} finally {
			// Exceptions are not caught here; they propagate to doPost, which redirects to
			// error.jsp, and the finally block still closes both streams.
			IOUtils.closeQuietly(compressedFileInputStream);
			IOUtils.closeQuietly(outS);
		}

	}
}
