/*
 * Routes each request by its "command" parameter to one handler that works on a project's data
 * tables, and most handlers end with a redirect, a forward or a small XML reply for page scripts.
 * Building or patching a project from a 7z or zip archive, and importing data files, only store
 * the files and queue a background job under a fresh history sequence; the browser is then sent to
 * a status page. Row edits are kept in the HTTP session between page changes under "dirtyLines"
 * and "newLines" plus the table id: paginate adds to them, save writes them and clears them, and
 * cancel drops them. The table filters ("filters" plus the table id) and the global
 * "globalIncFilter" label are also session attributes, read by export, bulk delete, mass update
 * and save. Most failures are stored in a session attribute such as "error-save-data" and the user
 * is sent back to the page the request came from.
 */
package com.pritetec.configurator.servlets;

import com.pritetec.configurator.DataFactory;
import com.pritetec.configurator.autoinjectors.engines.fld.FLDBlockStructure;
import com.pritetec.configurator.dao.ProjectDao;
import com.pritetec.configurator.dao.ScriptDao;
import com.pritetec.configurator.dao.util.DaoUtil;
import com.pritetec.configurator.domain.ColumnValueSearchResult;
import com.pritetec.configurator.domain.IdAndName;
import com.pritetec.configurator.domain.IdAndNameImpl;
import com.pritetec.configurator.domain.IdAndNameUtils;
import com.pritetec.configurator.domain.Inventory;
import com.pritetec.configurator.domain.Project;
import com.pritetec.configurator.domain.User;
import com.pritetec.configurator.importdata.ThreadXlsZIPImport;
import com.pritetec.configurator.knowledge.DataEntryManager;
import com.pritetec.configurator.scenario.allpending.PendingJob;
import com.pritetec.configurator.service.BusinessRulesService;
import com.pritetec.configurator.service.DataService;
import com.pritetec.configurator.service.FoundationService;
import com.pritetec.configurator.service.GenerationService;
import com.pritetec.configurator.service.InventoryService;
import com.pritetec.configurator.service.NavigationService;
import com.pritetec.configurator.service.ParameterService;
import com.pritetec.configurator.utility.Config;
import com.pritetec.configurator.utility.CurrentProjectContextHolder;
import com.pritetec.configurator.utility.FileType;
import com.pritetec.configurator.utility.Log;
import com.pritetec.configurator.utility.SCUtil;
import com.pritetec.configurator.utility.SpringUtil;
import com.pritetec.configurator.utility.WorkbookUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.SortedMap;
import java.util.SortedSet;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.TreeSet;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.poi.ss.usermodel.Workbook;
import org.springframework.util.Assert;

import weblogic.utils.FileUtils;

/**
 * Holds no instance fields, only constants, so handlers share nothing between requests except the
 * HTTP session and the Spring beans they look up through SpringUtil on each call.
 */
public class Knowledge extends HttpServlet
{
	/**
	 * Multipart field name of the data file in importData; saveDataFile rejects any uploaded file
	 * under a name other than this one or the migration XML field.
	 */
	public static final String IMPORT_FORM_FIELD_DATA_FILE = "data_file";
	public static final String IMPORT_FORM_FIELD_DATA_MIGRATION_XML_FILE = "data_migration_xml";
	/**
	 * The uploaded migration XML is always stored under this name in the import folder, whatever
	 * name the browser sent.
	 */
	public static final String  DATA_MIGRATION_XML_FILE_NAME = "data-migration.xml";
	private static final String CONTENT_TYPE = "text/html; charset=UTF-8";
	/**
	 * Request parameter that holds a path on the server's own filesystem, read by
	 * buildFromZipLocalFile.
	 */
	public static final String PARAM_BUILD_FILE_PATH = "BUILD_FILE_PATH";
	
	
	/**
	 * Used both as the request parameter with the raw search text and as the session key under
	 * which columnValueSearch keeps that text for the results page.
	 */
	public static final String COLUMN_VALUE_SEARCH_CRITERIA = "COLUMN_VALUE_SEARCH_CRITERIA";
	/**
	 * Session key for the List of ColumnValueSearchResult produced by columnValueSearch.
	 */
	public static final String COLUMN_VALUE_SEARCH_RESULTS = "COLUMN_VALUE_SEARCH_RESULTS";
	

	

	
	/**
	 * Saves the uploaded build archive through SCUtil.saveBuildFile for the given project and
	 * history sequence and returns the stored file name; any exception becomes an Error so the
	 * callers' catch of Throwable reports it like their other failures.
	 */
	private String uploadZipFile(HttpServletRequest request, Integer projectId, Integer historySequence) {
		SCUtil.UploadedObject uploadedObject = null;
		try {
			uploadedObject = SCUtil.saveBuildFile(request, projectId, historySequence, false);
		} catch (Exception ex) {
			throw new Error("Cannot get required information from the uploaded file: ", ex);
		}
		
		// uploadedObject is non-null here, because a failed save has already thrown.
		return uploadedObject.fileName;
	}

	/**
	 * Starts a build of a brand new project from an uploaded archive. The history sequence and the
	 * new project id are reserved first because the upload is saved into a location chosen from
	 * both, and the queued job is then keyed by the same pair.
	 */
	private void buildFromZipUpload(HttpServletRequest request, HttpServletResponse response) throws IOException {
		try {
			SCUtil.throwExceptionIfUnacceptableUserAgent(request.getHeader("User-Agent"));	
			GenerationService generationService = SpringUtil.getBean(GenerationService.class);
			int historySequence=generationService.getNextHistorySeq();
			int projectId = SpringUtil.getBean(ProjectDao.class).getNewProjectId();
			String buildZipFileName = uploadZipFile(request, projectId, historySequence);
			buildFromZip_internal(request, response, buildZipFileName, projectId, historySequence);

		} catch (Throwable e) {
			e.printStackTrace();
			request.getSession().setAttribute("error-rebuildSC",e);
			response.sendRedirect("importSCFromFile.jsp");
		}
	}
	
	




	/**
	 * Same flow as buildFromZipUpload, but the archive is a file already on the server, named by
	 * BUILD_FILE_PATH; it is copied into the build folder of the new project and history sequence
	 * so that the queued job gets the file in the same place as an uploaded one.
	 */
	private void buildFromZipLocalFile(HttpServletRequest request, HttpServletResponse response) throws IOException {
		try {
			SCUtil.throwExceptionIfUnacceptableUserAgent(request.getHeader("User-Agent"));	
			GenerationService generationService = SpringUtil.getBean(GenerationService.class);
			int historySequence=generationService.getNextHistorySeq();
			int projectId = SpringUtil.getBean(ProjectDao.class).getNewProjectId();
			String strFullBuildFilePath = request.getParameter(PARAM_BUILD_FILE_PATH);
			// A missing parameter makes new File throw a NullPointerException, which the catch
			// below reports like an invalid path.
			File fullBuildFilePath = new File(strFullBuildFilePath);
			if (!fullBuildFilePath.exists() || !fullBuildFilePath.isFile()) {
				throw new Error("Invalid path:  "+strFullBuildFilePath+" : is either not a file, or does not exist");
			}
			// Only the name is checked: the file must end in ".7z", otherwise Assert throws
			// IllegalArgumentException.
			Assert.isTrue(fullBuildFilePath.getName().endsWith(".7z"),"All files must be 7zip");
			String buildZipFileName = fullBuildFilePath.getName();
			File newFullFilePath = new File(SCUtil.getBuildFolder(projectId, historySequence) , buildZipFileName);
			
			FileUtils.copy(fullBuildFilePath, newFullFilePath);
			buildFromZip_internal(request, response, buildZipFileName, projectId, historySequence);

		} catch (Throwable e) {
			e.printStackTrace();
			request.getSession().setAttribute("error-rebuildSC",e);
			// Failures here return to the local-file page rather than the upload page used by
			// buildFromZipUpload.
			response.sendRedirect("buildProjectFromZipLocalFile.jsp");
		}
	}

	

	
	/**
	 * Queues the build job and sends the browser to the build output page with historySequence,
	 * buildType and projectId. It catches its own failures, so a missing group id reported from
	 * here always lands on importSCFromFile.jsp, even when the call came from
	 * buildFromZipLocalFile.
	 */
	private void buildFromZip_internal(HttpServletRequest request, HttpServletResponse response, String buildZipFileName, int projectId, int historySequence) throws IOException {
		try {
			GenerationService generationService = SpringUtil.getBean(GenerationService.class);
	
			// The job parameters carry no keys, so they are known only by position: archive file
			// name, group id, then the audit flag, in the order they are added below.
			List<String> params = new ArrayList<String>();
			Integer groupId = SCUtil.getIntegerProperty(request, "GROUP_ID");
			// GROUP_ID is required; without it the build is not queued and the Error is reported
			// by the catch below.
			if (null==groupId){
				throw new Error("Group ID not specified");
			}
			boolean enableAudit=SCUtil.getBooleanProperty(request,"enableAudit");
		
			params.add(buildZipFileName);
			params.add(String.valueOf(groupId));				
			params.add(String.valueOf(enableAudit));	
			generationService.insertJobIntoQueue(projectId,PendingJob.JOB_TYPE.BZ,params, historySequence);
			response.sendRedirect("buildSCOutput.jsp?historySequence="+historySequence+"&buildType=BUILD_FROM_ZIP&"+"projectId"+"="+projectId);
			
		} catch (Throwable e) {
			e.printStackTrace();
			request.getSession().setAttribute("error-rebuildSC",e);
			response.sendRedirect("importSCFromFile.jsp");
		}
	}
	
	/**
	 * Patches the current project from CurrentProjectContextHolder instead of creating one: the
	 * archive is saved in that project's build folder under a new history sequence and a PZ job is
	 * queued with the file name as its only parameter. doPost requires LIBRARIAN permission before
	 * calling it.
	 */
	private void patchFromZip(HttpServletRequest request,
			HttpServletResponse response) throws IOException {
		try {
			SCUtil.throwExceptionIfUnacceptableUserAgent(request.getHeader("User-Agent"));	
			List<String> params = new ArrayList<String>();
			
			HttpSession session= request.getSession(false);
	        Project project=	CurrentProjectContextHolder.getProject();
			GenerationService generationService = SpringUtil.getBean(GenerationService.class);
			int historySequence=generationService.getNextHistorySeq();
			String zipFileName= uploadZipFile(request, project.getId(), historySequence);
	     	 params.add(zipFileName);
	     	 generationService.insertJobIntoQueue(project.getId(),PendingJob.JOB_TYPE.PZ,params,historySequence);
			 // Unlike the build-from-zip redirect, no projectId is passed, as the output page
			 // works on the current project.
			 response.sendRedirect("buildSCOutput.jsp?historySequence="+historySequence+"&buildType=PATCH_FROM_ZIP");
		} catch (Throwable e) {
			e.printStackTrace();
			request.getSession().setAttribute("error-rebuildSC",e);
			// On failure the error goes into "error-rebuildSC" and the user returns to the patch
			// page.
			response.sendRedirect("patchCurrentProject.jsp");
		}
	}
	/**
	 * Drops the pending edited and new rows that paginate collected for this table, then goes to
	 * the main menu. A failure is only printed, so no error message is set for the user.
	 */
	private void cancel(HttpServletRequest request, HttpServletResponse response){
		try {
			String tableId = request.getParameter("TableID"); 
			HttpSession mySession = request.getSession(false);
			mySession.removeAttribute("dirtyLines" + tableId);
			mySession.removeAttribute("newLines" + tableId);
			String targetPage = "mainmenu.jsp";
			response.sendRedirect(targetPage);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Deletes a table's definition after two checks: the script and navigation lookups throw if
	 * the table is still referenced, so deleteTable in InventoryService runs only when neither
	 * refers to it.
	 */
	private void deleteTable(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		String tableIdStr = request.getParameter("TableID"); 
		try {
			int tableId = Integer.parseInt(tableIdStr);
			SpringUtil.getBean(ScriptDao.class).throwExceptionIfTableUsedInScript(tableId);
			SpringUtil.getBean(NavigationService.class).throwExceptionIfTableUsedInNavigation(tableId);
			SpringUtil.getBean(InventoryService.class).deleteTable(tableId);
			String targetPage = "treeView.jsp";
			response.sendRedirect(targetPage);
		} catch (Exception e) {
			// A non-numeric TableID, a table still in use or a failed delete all end here with the
			// exception in "error-save-data".
			e.printStackTrace();
			HttpSession session = request.getSession(false);
			session.setAttribute("error-save-data",e);
			String urlError = "newdataentry.jsp?TableID=" + tableIdStr;
			// Forwarding rather than redirecting keeps the original request, so the data entry
			// page still sees its parameters along with the error.
			request.getRequestDispatcher(urlError).forward(request, response);	
		}
	}

	/**
	 * GET requests are handled exactly as POST, so every command works with either method.
	 */
	public void doGet(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		doPost(request, response);
	}
	
	
	/**
	 * Dispatches on the command name, compared case-insensitively. Every branch except
	 * buildFromZip and buildFromZipLocalFile first calls Project.checkPermissions: READ_ONLY for
	 * viewing, paging, searching and export, READ_WRITE for edits and imports, LIBRARIAN for
	 * patching and deleting tables.
	 */
	public void doPost(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		try {
			// The encoding must be set before the first getParameter, or the container has already
			// decoded the parameters with its default charset.
			request.setCharacterEncoding("UTF-8");
			// A request without a command parameter gives null here, and the first
			// equalsIgnoreCase throws NullPointerException, which is wrapped below like any other
			// failure.
			String command = request.getParameter("command");
		
			if (command.equalsIgnoreCase("saveDefaultNav")){
				Project.checkPermissions(Project.PERMISSIONS_REQUIRED.READ_WRITE);
				saveDefaultNav(request, response);
			} else if (command.equalsIgnoreCase("buildFromZip")){
				buildFromZipUpload(request, response);
			} else if (command.equalsIgnoreCase("buildFromZipLocalFile")){
				buildFromZipLocalFile(request, response);
				
			} else if (command.equalsIgnoreCase("patchFromZip")){
				Project.checkPermissions(Project.PERMISSIONS_REQUIRED.LIBRARIAN);
				patchFromZip(request, response);
			} else if (command.equalsIgnoreCase("paginate")){
				Project.checkPermissions(Project.PERMISSIONS_REQUIRED.READ_ONLY);
				paginate(request, response, false,false);
			} else if ( command.equalsIgnoreCase("extractTable")){
				Project.checkPermissions(Project.PERMISSIONS_REQUIRED.READ_ONLY);
				extractTable(request, response);
			} else  if (command.equalsIgnoreCase("getPathByTableName")){
				Project.checkPermissions(Project.PERMISSIONS_REQUIRED.READ_ONLY);
				getPathByTableName(request, response);
			} else  if (command.equalsIgnoreCase("getPathByData")){
				Project.checkPermissions(Project.PERMISSIONS_REQUIRED.READ_ONLY);
				getPathByData(request, response);
			} else if (command.equalsIgnoreCase("save")){
				Project.checkPermissions(Project.PERMISSIONS_REQUIRED.READ_WRITE);
				save(request, response);
			} else if (command.equalsIgnoreCase("cancel")){
				Project.checkPermissions(Project.PERMISSIONS_REQUIRED.READ_WRITE);
				cancel(request, response);
			}  else if (command.equalsIgnoreCase("applyFilters")){
				Project.checkPermissions(Project.PERMISSIONS_REQUIRED.READ_ONLY);
				paginate(request, response, false,true);
			} else if (command.equalsIgnoreCase("clearFilters")){
				Project.checkPermissions(Project.PERMISSIONS_REQUIRED.READ_ONLY);
				paginate(request, response, true,false);
			} else if (command.equalsIgnoreCase("remove")){
				Project.checkPermissions(Project.PERMISSIONS_REQUIRED.READ_WRITE);
				remove(request, response);
			} else if (command.equalsIgnoreCase("removeAll")){
				Project.checkPermissions(Project.PERMISSIONS_REQUIRED.READ_WRITE);
				removeAll(request, response);
			} else if (command.equalsIgnoreCase("exportData")){
				Project.checkPermissions(Project.PERMISSIONS_REQUIRED.READ_ONLY);
				exportData(request, response);
			} else if (command.equalsIgnoreCase("importData")){
                               Project.checkPermissions(Project.PERMISSIONS_REQUIRED.READ_WRITE);
				importData(request, response);
			} else if (command.equalsIgnoreCase("importFromZipStatus")){
				Project.checkPermissions(Project.PERMISSIONS_REQUIRED.READ_WRITE);
				importFromZipStatus(request, response);
		       
			} else if (command.equalsIgnoreCase("updateAll")){
                               Project.checkPermissions(Project.PERMISSIONS_REQUIRED.READ_WRITE);
				updateAll(request, response);
			} else if (command.equalsIgnoreCase("deleteTable")){
                               Project.checkPermissions(Project.PERMISSIONS_REQUIRED.LIBRARIAN);
				deleteTable(request,response);
		       } else if (command.equalsIgnoreCase("showSubstitution")){
               Project.checkPermissions(Project.PERMISSIONS_REQUIRED.READ_ONLY);
           		showSubstitution(request, response);
			} else if (command.equalsIgnoreCase("showIF")){
                               Project.checkPermissions(Project.PERMISSIONS_REQUIRED.READ_ONLY);
				showIF(request, response);
		    }  else if (command.equalsIgnoreCase("setPC")){
                               Project.checkPermissions(Project.PERMISSIONS_REQUIRED.READ_ONLY);
				setParentChildFiltering(request, response);
			} else if (command.equalsIgnoreCase("getLabels")) {
				  Project.checkPermissions(Project.PERMISSIONS_REQUIRED.READ_ONLY);
					suggestInclusiveFilters(response, request.getParameter("keyword"));
			} else if (command.equalsIgnoreCase("columnValueSearch")){
				Project.checkPermissions(Project.PERMISSIONS_REQUIRED.READ_ONLY);
				columnValueSearch(request, response);
			} else {
			      // An unknown command is not ignored: it fails the request through the wrapper
			      // below.
			      throw new Exception("Unrecognized command = '"+command+"'");
			}
		
		} catch (Throwable e){
			// Whatever escapes a handler goes back to the container as an Error with the original
			// cause, so the container, not a JSP, produces the response.
			throw new Error("Error processing request",e);
		}
	}
	/**
	 * Sends the rows of one table as a download, narrowed by the same session filters the data
	 * entry page uses. There are three paths: XML for the table named by the TABLE_BUCC parameter,
	 * built from a FoundationService workbook; XML for any other table, written by DataService to
	 * a temporary file and streamed; and a workbook for every other format.
	 */
	private void exportData(HttpServletRequest request, HttpServletResponse response) throws IOException
	{
		ParameterService.ParameterValueMap parameterValueMap = SpringUtil.getBean(ParameterService.class).getParameterValueMap();
		HttpSession mySession = request.getSession(false);
		String tableIdStr = request.getParameter("TableID");
		String targetPage = "newdataentry.jsp?TableID=" + tableIdStr;
		FileType exportType = null;
		String format = request.getParameter("format");
		// No format parameter means XLS. A name that FileType.valueOf does not know throws here,
		// outside the try below, so it reaches doPost as an Error rather than redirecting to the
		// data page.
		if (format == null)
		{
			exportType = FileType.XLS;
		} else
		{
			try
			{
				exportType = FileType.valueOf(format);
			} catch (Exception ex)
			{
				throw new Error("Requested format must be one of " + Arrays.asList(FileType.values()) + "; instead, it was '" + format + "'", ex);
			}
		}
		OutputStream outS = null;
		try
		{
			int tableId = Integer.parseInt(tableIdStr);
			FLDBlockStructure tableStructure = new FLDBlockStructure(tableId);

			tableStructure.loadTableStructure();
			String tableName = tableStructure.getTableName();
			// The table name becomes the download file name and the temporary file prefix, so a
			// name with either slash is refused; for example "a/b" or "a\b" stops the export.
			int index1 = tableName.indexOf("/");
			int index2 = tableName.indexOf("\\");
			if ((index1 != -1) || (index2 != -1))
			{
				throw new Exception("ERROR exporting the data, the table name contains invalid characters.");
			}

			// The session map is copied before the global label is added, so the filters stored
			// for the page are not changed by an export.
			Map<String, String> filters = (HashMap<String, String>) mySession.getAttribute("filters" + tableIdStr);
			String globalIncFilter = SCUtil.getStringProperty(mySession, "globalIncFilter",false);
			if (globalIncFilter != null) {
			      if (filters==null){
			    	  filters=new HashMap<String, String>();
			      } else {
			    	  filters=new HashMap<String, String>(filters);
			      }
				// The global label travels to the services as one more filter entry under this
				// fixed key.
				filters.put("RSCCOLUMN_EXTRA_INCLUSIVE_FILTER",globalIncFilter);
			}
			
		
			// Clears any headers and buffered output set so far, so that only the download headers
			// set below are sent; reset requires a response that is not yet committed.
			response.reset();
			Workbook tempWB = null;
			// For this table the workbook is built once here and reused by both the XML and the
			// workbook branches below.
			if (tableName.equalsIgnoreCase(parameterValueMap.get(ParameterService.Parameter.TABLE_BUCC)))
			{
            	tempWB = SpringUtil.getBean(FoundationService.class).exportDataBUTemplate(filters, tableStructure);
			}
			DataService dataService=SpringUtil.getBean(DataService.class);
			if (exportType.equals(FileType.XML))
			{
				response.setContentType("text/xml; charset=UTF-8");
				String fileName = tableName + exportType.getFileExtension();
				SCUtil.setFileNameToResponseHeaderDependsOnBrowser(request, response, fileName);
				if (tableName.equalsIgnoreCase(parameterValueMap.get(ParameterService.Parameter.TABLE_BUCC)))
				{
					// The whole XML document is built in memory from the workbook and written as
					// UTF-8 bytes.
					String xml = SCUtil.getXMLFromXMLBean(DataFactory.convertXLSToRSCXML(tableName, tempWB));
					outS = response.getOutputStream();
					outS.write(xml.getBytes("UTF-8"));
				} else
				{
					// Other tables are exported to a temporary XML file under the configured temp
					// root and then copied to the response.
					File excelFolder = new File(Config.getTempFolderRoot());
					File tempFile = null;
					try
					{
						tempFile = File.createTempFile(tableName, ".xml", excelFolder);
					} catch (Exception ex)
					{
						throw new Error("Cannot create a temporary file to " + excelFolder.getPath(), ex);
					}
					outS = response.getOutputStream();
					InputStream is = null;
					try
					{
						dataService.exportDataToRSCXML(tableId, filters, tempFile);
						is = new FileInputStream(tempFile);
						IOUtils.copy(is, outS);
					} finally
					{
						// The input stream is closed before the delete, and both run even when the
						// export or copy fails, so the temporary file does not stay behind.
						IOUtils.closeQuietly(is);
						tempFile.delete();
					}
				}
			} else
			{
				outS = response.getOutputStream();
				// The workbook comes from DataService without history rows, except for the
				// TABLE_BUCC table, whose workbook already exists.
				if (!tableName.equalsIgnoreCase(parameterValueMap.get(ParameterService.Parameter.TABLE_BUCC)))
				{                              
					boolean showHistory = false;
					tempWB = dataService.exportData(filters, tableStructure, showHistory);
				}
				// Both the file name and the content type are taken from the workbook, so they
				// match whatever kind of workbook the export produced.
				String fileName = WorkbookUtil.getFilename(tableName, tempWB);
				SCUtil.setFileNameToResponseHeaderDependsOnBrowser(request, response, fileName);
				WorkbookUtil.setResponseContentTypeForWorkbook(response, tempWB);
				tempWB.write(outS);
			}
		} catch (Throwable e)
		{
			// Failures are shown on the data entry page through "error-save-data".
			e.printStackTrace();
			mySession.setAttribute("error-save-data", e);
			response.sendRedirect(targetPage);
		} finally
		{
			// The stream is flushed and closed even after an error; closeQuietly hides failures on
			// close.
			if (outS != null)
			{
				outS.flush();
			}
			IOUtils.closeQuietly(outS);
		}
	}
	/**
	 * Downloads the table definition XML held by the Inventory: the last version when isLastFormat
	 * is "true" (ignoring case), otherwise the current one; parseBoolean treats a missing
	 * parameter as false.
	 */
	private void extractTable(HttpServletRequest request, HttpServletResponse response)
	{
		boolean isLastFormat = Boolean.parseBoolean(request.getParameter("isLastFormat")); 
		try {
			// The Integer is unboxed, so a missing TableID throws NullPointerException and ends in
			// the Error below with no redirect.
			int tableId = SCUtil.getIntegerProperty(request, "TableID");
			String tableName = "";
			String tableXML = "";
			Inventory inventory=SpringUtil.getBean(InventoryService.class).getInventoryByID(tableId);
		
			if (isLastFormat) {
				tableXML = inventory.getXMLForLastVersion();
			} else {
				tableXML = inventory.getXML();
			}
			tableName = inventory.getName();
			String fileName = tableName + ".xml";
			response.setContentType(CONTENT_TYPE);
			SCUtil.setFileNameToResponseHeaderDependsOnBrowser(request, response, fileName);

			OutputStream outS = response.getOutputStream();

			// The body is written as UTF-8 bytes, matching the charset in CONTENT_TYPE.
			outS.write(tableXML.getBytes("UTF-8"));
		} catch (Exception e) {
			e.printStackTrace();
			throw new Error("Unable to extract the table", e);
		}
	}
	
	/**
	 * Replies to a page script with the tables and paths whose data matches queryString. The label
	 * is also kept in the session as the global filter, so it then applies to export, removeAll,
	 * updateAll and save for every table until cleared.
	 */
	private void  getPathByData(HttpServletRequest request, HttpServletResponse response) throws IOException {
		HttpSession session= request.getSession(false);
		try {
			response.setContentType("text/xml; charset=UTF-8");
			response.setHeader("Cache-Control", "no-cache");
			String queryString = request.getParameter("queryString");
			// trimToNull makes an empty or blank label clear the global filter instead of storing
			// a blank one.
			String label= StringUtils.trimToNull(request.getParameter("label"));
			if (label!=null){
				session.setAttribute("globalIncFilter", label);
			} else {
				session.removeAttribute("globalIncFilter");	
			}
		
			List<Properties> fullPaths = SpringUtil.getBean(InventoryService.class).getPathByData(queryString,label);
			// An empty result is turned into an error so that the page gets an <error> element
			// rather than an empty <results>.
			if (fullPaths.isEmpty()) {
				throw new Error("Unable to find a match for the string: '" + queryString + "'");
			}
			response.getWriter().write(convertSearchResultPathsIntoXml(fullPaths));
		} catch (Throwable e) {
			// Errors are returned as an XML <error> document with the messages of the whole cause
			// chain, escaped for XML.
			e.printStackTrace();
			response.getWriter().write("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>");
			response.getWriter().write("<error>");
			response.getWriter().write(StringEscapeUtils.escapeXml(SCUtil.getAllThrowableMessages(e)));
			response.getWriter().write("</error>");
		}
	}

	/**
	 * Groups result rows by table and builds the XML reply. Tables appear in the order of
	 * IdAndNameComparatorByName, and each table's paths are sorted and duplicates dropped by the
	 * TreeSet; for rows (3,"B","/x"), (1,"A","/z"), (1,"A","/y") the output lists A with /y then
	 * /z, then B with /x.
	 */
	private static String convertSearchResultPathsIntoXml(
			List<Properties> fullPaths) {
		// A TreeMap finds keys with its comparator alone, not with equals, so whether two
		// IdAndNameImpl keys are the same entry is decided by that comparator.
		SortedMap<IdAndName,SortedSet<String>> tableToPathListMap = new TreeMap<IdAndName, SortedSet<String>>(new IdAndNameUtils.IdAndNameComparatorByName());
		for (int i = 0; i < fullPaths.size(); i++) {
			Properties p = fullPaths.get(i);
			String fullPath = p.getProperty("FULL_NAME_PATH");
			// Each row must hold the keys FULL_NAME_PATH, TABLE_ID and TABLE_NAME, as produced by
			// the InventoryService path searches.
			int tableId = SCUtil.getIntegerProperty(p, "TABLE_ID");
			String tableName = p.getProperty("TABLE_NAME");
			
			IdAndName idAndName = new IdAndNameImpl(tableId,tableName);
			
			SortedSet<String> paths = tableToPathListMap.get(idAndName);
			if (null==paths){
				paths = new TreeSet<String>();
				tableToPathListMap.put(idAndName, paths);
			}
			paths.add(fullPath);	
		}
		StringBuffer sb = new StringBuffer("");
		sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>");
		sb.append("<results>");
		for (Iterator<Map.Entry<IdAndName,SortedSet<String>>> itr = tableToPathListMap.entrySet().iterator();itr.hasNext();){
			Map.Entry<IdAndName,SortedSet<String>> entry =  itr.next();
			IdAndName table = entry.getKey();
			SortedSet<String> paths = entry.getValue();
			// The numeric id is written as is, while the table name and each path are escaped for
			// XML.
			sb.append("<result>")
			.append("<id>")
			.append(table.getId())
			.append("</id>")
			.append("<name>")
			.append(StringEscapeUtils.escapeXml(table.getName()))
			.append("</name>")
			.append("<paths>");
			for (String path : paths) {
				sb.append("<path>")
				.append(StringEscapeUtils.escapeXml(path))
				.append("</path>");
			}
			sb
			.append("</paths>");
			sb
			.append("</result>");
		}
	    sb.append("</results>");
		return sb.toString();
	}

	/**
	 * Same reply as getPathByData, but the search is by table name, no label is stored, and the
	 * error reply carries only the top exception's message instead of the whole chain.
	 */
	private void getPathByTableName(HttpServletRequest request, HttpServletResponse response) throws IOException{
		try {
			response.setContentType("text/xml; charset=UTF-8");
			response.setHeader("Cache-Control", "no-cache");
			String queryString = request.getParameter("queryString");
			List<Properties> fullPaths = SpringUtil.getBean(InventoryService.class).getPathByTableName(queryString);
			if (fullPaths.isEmpty()) {
				throw new Error("Unable to find a match for the string: '" + queryString + "'");
			}
		
			response.getWriter().write(convertSearchResultPathsIntoXml(fullPaths));
		} catch (Throwable e) {
			response.getWriter().write("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>");
			response.getWriter().write("<error>");
			response.getWriter().write(StringEscapeUtils.escapeXml(e.getMessage()));
			response.getWriter().write("</error>");
		}
	
	}
	/**
	 * Queues a data import for the current project. saveDataFile must come before
	 * writeStatusBlank, because it creates the temp folder for this history sequence and
	 * writeStatusBlank throws if that folder does not exist; the job receives the positional
	 * parameter list built by saveDataFile.
	 */
	private void importData(HttpServletRequest request, HttpServletResponse response)
	throws IOException
	{
	  HttpSession session = request.getSession(false);
	  try {
	      Project project=	CurrentProjectContextHolder.getProject();
		  Integer projectId = project.getId();
		  GenerationService generationService  = SpringUtil.getBean(GenerationService.class);
	      int historySequence = generationService.getNextHistorySeq();
	      List<String> params = saveDataFile(request, CurrentProjectContextHolder.getUser(), historySequence);
	      writeStatusBlank(historySequence);
	      generationService.insertJobIntoQueue(projectId,PendingJob.JOB_TYPE.DI, params,historySequence);
	      // The "#next" fragment is kept in the redirect to the status page, which then polls
	      // importFromZipStatus with the same historySequence.
	      String url = "importFromZipStatus.jsp?historySequence="+historySequence+"#next";
	      response.sendRedirect(url);
	 } catch (Throwable e) {
			// Failures are shown on the import page through "error-import-zip".
			session.setAttribute("error-import-zip",e);
			String url = "importFromZipFile.jsp";
		    response.sendRedirect(url);
		}
	}
	
	/**
	 * Answers a status poll with at most five entries of the session's IMPORT_RESULTS map,
	 * starting at startingKey. Keys are read as 1 up to the map size, so with six results and
	 * startingKey 4 the reply has keys 4, 5 and 6, and key 7 ends the loop.
	 */
	private void importFromZipStatus(HttpServletRequest request, HttpServletResponse response)
	{
		HttpSession session = request.getSession(false);
		try 
		{
			Map<Integer, Properties> results = (HashMap<Integer, Properties>)session.getAttribute("IMPORT_RESULTS");
			
			response.setContentType("text/xml");
			response.setHeader("Cache-Control", "no-cache");
			response.getWriter().write("<results>");
			String startingKey = request.getParameter("startingKey");
			int startingKeyInt =  Integer.valueOf(startingKey);
		
			// Batch size per poll; the caller moves startingKey on by the entries it received.
			int frequency = 5;
			int fileCount = results.size();
			for(int i=0;i<frequency;i++)
			{
				
				// A failure on one key (such as a missing entry, whose null Properties throws) is
				// printed and the loop goes on with the next key.
				try
				{
					int key = startingKeyInt + i;
					if(key > fileCount)
					{
						break;
					}
					Properties properties = results.get(new Integer(key));
					Integer importKey = SCUtil.getIntegerProperty(properties, "IMPORT_KEY");
					String importStatus = properties.getProperty("IMPORT_STATUS");
					String importMessage = properties.getProperty("IMPORT_MESSAGE");
					Integer importedRecords = SCUtil.getIntegerProperty(properties, "IMPORT_IMPORTED_RECORDS");
					Integer importTotalRecords = SCUtil.getIntegerProperty(properties, "IMPORT_TOTAL_RECORDS");
					String tableId = properties.getProperty("DB_TABLE_ID");
						
					response.getWriter().write("<file>");
					response.getWriter().write("\n");
					response.getWriter().write("<key>");
					response.getWriter().write(importKey.toString());
					response.getWriter().write("</key>");
					response.getWriter().write("\n");
					response.getWriter().write("<import_status>");
					response.getWriter().write(StringEscapeUtils.escapeXml(importStatus));
					response.getWriter().write("</import_status>");
					response.getWriter().write("\n");
					response.getWriter().write("<import_message>");
					response.getWriter().write(StringEscapeUtils.escapeXml(importMessage));
					response.getWriter().write("</import_message>");
					response.getWriter().write("\n");
					response.getWriter().write("<table_id>");
					// Missing values have fixed defaults in the reply: an empty table_id, "0"
					// imported records and "-" for the total.
					if(tableId != null)
					{
						response.getWriter().write(tableId);
					}
					response.getWriter().write("</table_id>");
					response.getWriter().write("\n");
					response.getWriter().write("<imported_records>");
					if(importedRecords == null)
					{
						response.getWriter().write("0");
					}else
					{
						response.getWriter().write(importedRecords.toString());
					}
					response.getWriter().write("</imported_records>");
					response.getWriter().write("\n");
					response.getWriter().write("<import_total_records>");
					if(importTotalRecords == null)
					{
						response.getWriter().write("-");
					}else
					{
						response.getWriter().write(importTotalRecords.toString());
					}
					response.getWriter().write("</import_total_records>");
					response.getWriter().write("\n");
					response.getWriter().write("</file>");
					response.getWriter().write("\n");
				}catch (Exception e)
				{
					e.printStackTrace();
				}
			}
			response.getWriter().write("</results>");
						 
		} catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	/**
	 * @param clearFilters - true to drop the stored filters for the table
	 * @param applyFilters - true when the filters are being applied; the page index is reset to 0
	 */
	private void paginate(HttpServletRequest request, HttpServletResponse response,  boolean clearFilters, boolean applyFilters){
		try{
			String tableId = request.getParameter("TableID");
			String isHistory = request.getParameter("isHistory");
			HttpSession mySession = request.getSession(false);
			String dataCurrentPageIndex = request.getParameter("dataCurrentPageIndex");
			// Newly applied filters always start from the first page, whatever index the form
			// sent.
			if (applyFilters){
				dataCurrentPageIndex="0";
			}
			// Any value of isHistory, even an empty one, marks the history view, which posts no
			// edits, so no line maps are touched.
			if (isHistory == null){
				String dirtyLines = request.getParameter("dirtyLines"); 		
				Map<Integer,Map<Integer,String>> dataLineIdsToSave = getDirtyLines(dirtyLines, "datalineId",request);
				Map<Integer,Map<Integer,String>> previousLines = (Map<Integer,Map<Integer,String>>)mySession.getAttribute("dirtyLines" + tableId);
				if (previousLines != null){
					// For a data line id posted again, the new column map replaces the earlier one
					// as a whole; columns of that line are not merged one by one.
					previousLines.putAll(dataLineIdsToSave);
				}else{
					previousLines = dataLineIdsToSave;
				}
				// Setting the attribute again stores the map on the first visit, when the session
				// had none yet.
				mySession.setAttribute("dirtyLines" + tableId, previousLines);
				
				String newLines = request.getParameter("newLines"); 		
				Map<Integer,Map<Integer,String>> newLinesToSave = getDirtyLines(newLines, "newDatalineId",request);
				Map<Integer,Map<Integer,String>> previousNewLines = (Map<Integer,Map<Integer,String>>)mySession.getAttribute("newLines" + tableId);
				if (previousNewLines != null){
					previousNewLines.putAll(newLinesToSave);
				}else{
					previousNewLines = newLinesToSave;
				}
				mySession.setAttribute("newLines" + tableId, previousNewLines);
			}
			// Clearing removes the table's filters, its parent-row filter and the global label
			// shared by all tables; otherwise DataEntryManager copies the filter fields of this
			// request into the session.
			if (clearFilters){
                mySession.removeAttribute("filters" + tableId);
                mySession.removeAttribute("globalIncFilter");
                mySession.removeAttribute("parentRowFiltering" + tableId);
			} else      {
				DataEntryManager.storeDataFiltersInSession(request);
			}

			String targetPage = "";
			if (isHistory != null){
				targetPage = "historyaudit.jsp?TableID=" + tableId + "&dataCurrentPageIndex=" + dataCurrentPageIndex; 
			}else{
				targetPage = "newdataentry.jsp?TableID=" + tableId + "&dataCurrentPageIndex=" + dataCurrentPageIndex;
			}
			response.sendRedirect(targetPage);
			
		}catch(Exception e){
			// Failures are only printed, and no redirect is sent then.
			e.printStackTrace();
		}
	}

	
	/**
	 * Deletes the rows checked on the page: the keys of the map DataEntryManager returns for the
	 * "toRemoveLines-" prefix are parsed as data line ids and deleted together through
	 * DataService.
	 */
	private void remove(HttpServletRequest request, HttpServletResponse response){
		try {
			String tableIdStr = request.getParameter("TableID");
			int tableId = Integer.parseInt(tableIdStr);
			String dataCurrentPageIndex = request.getParameter("dataCurrentPageIndex");	
			HttpSession mySession = request.getSession(false);	
			Map<String,String> toRemoveLines= DataEntryManager.getParametersValues(request,"toRemoveLines-");
	        FLDBlockStructure tableStructure = new FLDBlockStructure(tableId);
	        tableStructure.loadTableStructure();
	        List<Integer> idsToDelete = new ArrayList<Integer>();
	        for (String strId: toRemoveLines.keySet()){
	        	 idsToDelete.add(SCUtil.parseIntegerWithNull(strId));
	        }
	        int deletedCount=SpringUtil.getBean(DataService.class).deleteData(idsToDelete);
	        String msg=deletedCount + " line(s) deleted!";
	        // When the table is the configured parameter table, ParameterService warnings are
	        // appended to the message as HTML, so the user sees at once whether the remaining
	        // parameters still pass validation.
	        if (Config.getParameterTableName().equals(tableStructure.getTableName())){
				   msg += validateParameterTable();
			}
	        mySession.setAttribute("msg-save-data",msg);
			String targetPage = "newdataentry.jsp?TableID=" + tableId;
			targetPage = targetPage + "&dataCurrentPageIndex=" + dataCurrentPageIndex;
			response.sendRedirect(targetPage);
		} catch (Exception e) {
			e.printStackTrace();
			request.getSession(false).setAttribute("error-save-data", e);
			try {
				// The redirect is rebuilt from the raw parameters because the variables from the
				// try block are out of scope here; an IOException from it is only printed.
				response.sendRedirect("newdataentry.jsp?TableID=" + request.getParameter("TableID") + "&dataCurrentPageIndex=" + request.getParameter("dataCurrentPageIndex"));
			} catch (IOException ioe) {
				ioe.printStackTrace();
			}
		}
	}
	
	/**
	 * Deletes every row of the table that matches the session filters plus the global label,
	 * merged exactly as in exportData, and returns to the same page with the count.
	 */
	private void removeAll(HttpServletRequest request, HttpServletResponse response) throws IOException
	{
		HttpSession mySession = request.getSession(false);
		String tableIdStr = request.getParameter("TableID"); 
		String targetPage = "newdataentry.jsp?TableID=" + tableIdStr;
		String dataCurrentPageIndex = request.getParameter("dataCurrentPageIndex");	
		targetPage = targetPage + "&dataCurrentPageIndex=" + dataCurrentPageIndex;
		try
		{	
			int tableId = Integer.parseInt(tableIdStr);
			FLDBlockStructure tableStructure = new FLDBlockStructure(tableId);
	        tableStructure.loadTableStructure();

            // Filters come from the session, not the request, so the delete uses the filters last
            // stored by paginate for this table.
            Map<String,String> filters = (Map<String,String>)mySession.getAttribute("filters" + tableIdStr);
            String globalIncFilter = SCUtil.getStringProperty(mySession, "globalIncFilter",false);
			if (globalIncFilter != null) {
			      if (filters==null){
			    	  filters=new HashMap<String, String>();
			      } else {
			    	  filters=new HashMap<String, String>(filters);
			      }
				filters.put("RSCCOLUMN_EXTRA_INCLUSIVE_FILTER",globalIncFilter);
			}

            int deletedCount=SpringUtil.getBean(DataService.class).deleteData(tableId,filters,true);
	        
	        String msg=deletedCount + " line(s) deleted!";
	        if (Config.getParameterTableName().equals(tableStructure.getTableName())){
				   msg += validateParameterTable();
			}
	        mySession.setAttribute("msg-save-data",msg);
	        response.sendRedirect(targetPage);
		} catch (Exception e) {
			mySession.setAttribute("error-save-data", e);
			response.sendRedirect(targetPage);
		}
	}
	
	/**
	 * Writes all pending edits of a table: posted changes to existing rows merged with those kept
	 * by paginate, then new rows, with the two counts summed into the message. Parameter table
	 * validation and, for the TABLE_BR table, the blank conversion of BusinessRulesService may
	 * append warnings. The session maps are cleared only after every step has worked, so a failed
	 * save leaves the edits in place for another try.
	 */
	private void save(HttpServletRequest request, HttpServletResponse response) throws IOException
	{
		HttpSession mySession = request.getSession(false);
		Project project= CurrentProjectContextHolder.getProject();
		String tableIdStr = request.getParameter("TableID"); 
		String dataCurrentPageIndex = request.getParameter("dataCurrentPageIndex");	
		String dirtyLines = request.getParameter("dirtyLines"); 	
		
		String targetPage = "newdataentry.jsp?TableID=" + tableIdStr + "&dataCurrentPageIndex=" + dataCurrentPageIndex;
	    try{
			Map<Integer,Map<Integer,String>> dataLineIdsToSave = getDirtyLines(dirtyLines, "datalineId", request);
			Map<Integer,Map<Integer,String>> previousLines = (Map<Integer,Map<Integer,String>>)mySession.getAttribute("dirtyLines" + tableIdStr);
			if (previousLines != null){
				// putAll into the stored map lets the rows posted now win over older entries with
				// the same data line id.
				previousLines.putAll(dataLineIdsToSave);
				dataLineIdsToSave = previousLines;
			}		
			int tableId = Integer.parseInt(tableIdStr);
			FLDBlockStructure tableStructure = new FLDBlockStructure(tableId);
	        tableStructure.loadTableStructure();
	        // Inner map keys from getDirtyLines are column positions; they are passed to
	        // updateData together with this column id array and the table's maximum position.
	        Integer[] columnIds = SpringUtil.getBean(InventoryService.class).getColumnSequenceToIDMap(tableId,false);
	        
	        int savedCount=SpringUtil.getBean(DataService.class).updateData(columnIds,dataLineIdsToSave,tableStructure.getMaxPosition());
		    String newLines = request.getParameter("newLines"); 		
			Map<Integer,Map<Integer,String>> newLinesToSave= getDirtyLines(newLines, "newDatalineId", request);
			Map<Integer,Map<Integer,String>> previousNewLines = (Map<Integer,Map<Integer,String>>)mySession.getAttribute("newLines" + tableIdStr);
			if (previousNewLines != null){
				previousNewLines.putAll(newLinesToSave);
				newLinesToSave = previousNewLines;
			}
			// addData is called only when there is at least one new row, so a save with none adds
			// nothing to the count.
			if (newLinesToSave.size()>0){
		        savedCount+=SpringUtil.getBean(DataService.class).addData(tableStructure,tableId, newLinesToSave);
		    }
			
			String msg=savedCount + " line(s) saved!";
			if (Config.getParameterTableName().equals(tableStructure.getTableName())){
				msg += validateParameterTable();
			}
			
	        // The conversion runs only for the table whose name equals the TABLE_BR parameter
	        // value, limited to the global label when one is set and given an empty label list
	        // otherwise.
	        if (tableStructure.getTableName().equals(SpringUtil.getBean(ParameterService.class).getParameterValueMap().get(ParameterService.Parameter.TABLE_BR))) {
	        	Log log =new Log();
	        	List<String> labels=new ArrayList<String>();
		 		String globalLabel = SCUtil.getStringProperty(mySession,"globalIncFilter",false);
		        if (null!=globalLabel){
		        	labels.add(globalLabel);
		        }
	        	SpringUtil.getBean(BusinessRulesService.class).convertNaMapperToBlank(labels,log);
	        	if (log.hasWarnings()) {
	        		msg += "<br/>"+ThreadXlsZIPImport.generatePerBuildWarningMessageHtml(log);
					
				}
	        }
	        mySession.setAttribute("msg-save-data",msg);
	        mySession.removeAttribute("dirtyLines" + tableIdStr);
			mySession.removeAttribute("newLines" + tableIdStr);
	        response.sendRedirect(targetPage);
		}catch(Throwable e) {
			// On failure the error is shown on the same page and the pending edits are left in the
			// session.
			mySession.setAttribute("error-save-data", e);
			response.sendRedirect(targetPage);
		}
	}
	
	/**
	 * Checks the child foreign-key values of a table, limited to the global label when one is set
	 * and otherwise covering every distinct filter value of the table. Unlike
	 * validateParameterTable, it always returns "<br/>" followed by the warning HTML, even when
	 * there are no warnings.
	 */
	private String validateParentChildAndGenerateWarningMessage(HttpSession mySession, int tableId) {
		Log log = new Log();
		Collection<String> labels = null;
		String globalIncFilter = SCUtil.getStringProperty(mySession, "globalIncFilter",false);
		if (globalIncFilter!=null) {
			labels = Collections.singleton(globalIncFilter);
		} else {
			labels= SpringUtil.getBean(DataService.class).getDistinctFilters(tableId);
		}
         
		SpringUtil.getBean(DataService.class).validateChildForeignKeyValues(tableId, labels, log);
		return "<br/>"+ThreadXlsZIPImport.generatePerBuildWarningMessageHtml(log);
	}

	/**
	 * Turns each string from ParameterService.validate into a warning, and returns "" when there
	 * are none or "<br/>" plus the HTML block otherwise, ready to append to a status message.
	 */
	private String validateParameterTable() {
		Log log=new Log();
		for (String error: SpringUtil.getBean(ParameterService.class).validate()){
			log.addMessage(Log.TYPE.WARNING, error);
		}
		if (log.hasWarnings()) {
			return "<br/>"+ThreadXlsZIPImport.generatePerBuildWarningMessageHtml(log);	
		} 
		return "";
	}
	/**
	 * Saves the navigation chosen in the "group1" radio group as the table's default. An empty
	 * choice fails with a message; a failure forwards back to the same page with
	 * "error-save-default-nav" set.
	 */
	private void saveDefaultNav(HttpServletRequest request,	HttpServletResponse response) throws ServletException, IOException{
		String tableId = request.getParameter("tableId");
		String targetPage = "tableNavLink.jsp?tableId=" + tableId;
		HttpSession mySession = request.getSession(false);		
		try
		{	
			String navigationName= request.getParameter("group1");
			if (navigationName == null || navigationName.equalsIgnoreCase(""))
			{
				throw new Exception("Select the default navigation and try again.");
			} 
			SpringUtil.getBean(InventoryService.class).updateDefaultNav(tableId,navigationName);
			response.sendRedirect(targetPage);
		} catch (Exception e) {
			e.printStackTrace();
			mySession.setAttribute("error-save-default-nav",e);
			request.getRequestDispatcher(targetPage).forward(request, response);	
		}
	}
	
	/**
	 * Stores the chosen parent row through DataEntryManager so the data entry page shows only its
	 * children. The page index is forced to "0", overriding the value sent by the form, so the
	 * filtered list starts from its first page.
	 */
	private void setParentChildFiltering(HttpServletRequest request, HttpServletResponse response) {
		try {
			String tableId = request.getParameter("TableID"); 
			String dataCurrentPageIndex = request.getParameter("dataCurrentPageIndex");
			dataCurrentPageIndex="0";
			
			DataEntryManager.storeParentDataLineIdInSession(request);
			
			String targetPage = "newdataentry.jsp?TableID=" + tableId + "&dataCurrentPageIndex=" + dataCurrentPageIndex ;
			response.sendRedirect(targetPage);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns the table's distinct filter values as an XML <dataList>; this handler reads
	 * "tableID" with a lowercase t, unlike the "TableID" parameter read elsewhere. Failures are
	 * only printed.
	 */
	private void showIF(HttpServletRequest request, HttpServletResponse response) {
		try {			
			response.setContentType("text/xml");
			response.setHeader("Cache-Control", "no-cache");
			Integer tableId=SCUtil.getIntegerProperty(request,"tableID");
			List<String> distinctIncFilters= SpringUtil.getBean(DataService.class).getDistinctFilters(tableId);		
			StringBuffer output = new StringBuffer("");
			output.append("<dataList>");
			for (int i=0;i<distinctIncFilters.size();i++){
				String value = distinctIncFilters.get(i);
				output.append("<value>");
				output.append(StringEscapeUtils.escapeXml(value));
				output.append("</value>");			
			}
			output.append("</dataList>");
			response.getWriter().write(output.toString());				
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns a column's substitution values as an XML <dataList>, each escaped for XML. Failures
	 * are only printed.
	 */
	private void showSubstitution(HttpServletRequest request, HttpServletResponse response) {
		try {
			response.setContentType("text/xml");
			response.setHeader("Cache-Control", "no-cache");
			String strTableId = request.getParameter("tableID");
			int tableId = Integer.parseInt(strTableId);
			String strColumnId = request.getParameter("colId");
			int columnId = Integer.parseInt(strColumnId);
			String strFullSub = request.getParameter("fullSub");
			boolean isFullSub = false;
			// Full substitution is chosen by the mere presence of fullSub, so even fullSub=false
			// turns it on.
			if (strFullSub != null) {
				isFullSub = true;
			}
			
		    
				List<String> values= SpringUtil.getBean(InventoryService.class).getSubstitutionValues (tableId, columnId, isFullSub);
			StringBuffer output = new StringBuffer("");
			output.append("<dataList>");
			for (int i = 0; i < values.size(); i++) {
				String value = values.get(i);
				value = StringEscapeUtils.escapeXml(value);
				output.append("<value>");
				output.append(value);
				output.append("</value>");
			}
			output.append("</dataList>");
			response.getWriter().write(output.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Sets the same values on every row that matches the session filters plus the global label,
	 * and returns to the first page with the number of rows updated.
	 */
	private void updateAll(HttpServletRequest request, HttpServletResponse response) throws IOException{
		HttpSession mySession = request.getSession(false);
		String tableIdStr = request.getParameter("TableID"); 
		String targetPage = "newdataentry.jsp?TableID=" + tableIdStr;
		targetPage = targetPage + "&dataCurrentPageIndex=0";
		try{
			int tableId=Integer.parseInt(tableIdStr);

			// get the filters matching the search criteria, if they exist
			Map<String,String> filters = (HashMap<String,String>)mySession.getAttribute("filters" + tableIdStr);
			String globalIncFilter = SCUtil.getStringProperty(mySession, "globalIncFilter",false);
			if (globalIncFilter != null) {
			      if (filters==null){
			    	  filters=new HashMap<String, String>();
			      } else {
			    	  filters=new HashMap<String, String>(filters);
			      }
				filters.put("RSCCOLUMN_EXTRA_INCLUSIVE_FILTER",globalIncFilter);
			}
			FLDBlockStructure tableStructure = new FLDBlockStructure(tableId);
	        tableStructure.loadTableStructure();
	        // The values come from the mass-update form, found by the checkBoxMassUpdate name and
	        // the FORM_MASS_UPDATE_INPUT_COLUMNS- input prefix.
	        Map<String,String> massUpdateValues = DataEntryManager.getInputFieldsValues(request,"checkBoxMassUpdate","FORM_MASS_UPDATE_INPUT_COLUMNS-");
	        int updatedCount=SpringUtil.getBean(DataService.class).massUpdateData(tableId,filters,tableStructure,massUpdateValues, true);
	        // large updates queue a statistics recalculation job
	        if (updatedCount>=DaoUtil.MINIMUM_RECORD_COUNT_FOR_UPDATE_DATABASE_STATISTICS){
		      	SpringUtil.getBean(GenerationService.class).insertJobIntoQueue(CurrentProjectContextHolder.getProjectId(),PendingJob.JOB_TYPE.GS,new ArrayList<String>());
		 	}
	        String msg=updatedCount + " line(s) updated!";
	        if (Config.getParameterTableName().equals(tableStructure.getTableName())){
				   msg += validateParameterTable();
			}
	        mySession.setAttribute("msg-save-data",msg);
	        response.sendRedirect(targetPage);
		}catch (Exception e) {
			// Failures are shown on the first page of the table through "error-save-data".
			mySession.setAttribute("error-save-data", e);
			response.sendRedirect(targetPage);
		}
	}
	
    /**
     * Creates an empty tempStatusImportFile.txt in the import temp folder of the current project
     * and history sequence; it throws when that folder does not exist or is not a directory.
     */
    private static void writeStatusBlank(int historySequence)
    {
        File targetFolder = new File(SCUtil.generateTempFolderName(CurrentProjectContextHolder.getProjectId(), historySequence));
        SCUtil.throwExceptionIfFileDoesNotExistOrIsNotDirectory(targetFolder);
        StringBuffer res = new StringBuffer("");
        SCUtil.writeToFile(res, false, targetFolder, "tempStatusImportFile.txt");
    }
    
    /**
     * Reads the multipart import form: plain fields set the removal and inclusive filter options,
     * and file fields save the data file and the optional migration XML into the temp folder for
     * this history sequence, created if missing. The result is a positional list of eleven strings
     * that the queued import job receives.
     */
    private static List<String> saveDataFile(HttpServletRequest request, User user, int historySequence)
	{
		Iterator<FileItem> itr = SCUtil.getUploadedFileItems(request).iterator();	
		List<String> res=new ArrayList<String>();
		boolean isRemoveData=false;
		boolean isRemoveDataByUser=false;
		boolean isRemoveDataByFile=false;
		boolean isInclusiveFilterSub=false;
		boolean isInclusiveFilterSubAll=false;
		boolean isInclusiveFilterSubBlank=false;
		String inclusiveFilter=null;
		String requestFileName=null;
		boolean isCompressedFile=false;
		String requestFileLocation = SCUtil.generateTempFolderName(CurrentProjectContextHolder.getProjectId(), historySequence);
		File folder = new File(requestFileLocation);
		if(!folder.exists())
		{
			folder.mkdirs();
		}
	    while(itr.hasNext()) {
	        FileItem item = itr.next();
	        if (item.isFormField()) {
	        	String name=item.getFieldName();
	        	String value=item.getString();        	
                // The checkbox counts as set whenever it is present; its value is not read.
                if (name.equalsIgnoreCase("dataRemovalCB")){
                	isRemoveData=true;
                } else if (name.equalsIgnoreCase("dataRemovalRB")){
                	// The radio value "IFuser" selects removal by user; any other value selects
                	// removal by file.
                	if (value.equalsIgnoreCase("IFuser")){
                		isRemoveDataByUser=true;
                	} else {
                		isRemoveDataByFile=true;
                	}          	
                } else if (name.equalsIgnoreCase("inclusiveFilterSubCB")){
                	isInclusiveFilterSub=true;
                } else if (name.equalsIgnoreCase("inclusiveFilterSubRB")){
                	// "SUBall" selects the all option; any other value selects the blank option.
                	if (value.equalsIgnoreCase("SUBall")){
                		isInclusiveFilterSubAll=true;
                	} else {
                		isInclusiveFilterSubBlank=true;
                	}
                } else if (name.equalsIgnoreCase("inclusiveFilterINPUT")){
                	inclusiveFilter=value.trim();
                } 
	        } else {
	        	
		        try {
		        	if (item.getFieldName().equals(IMPORT_FORM_FIELD_DATA_FILE)){
		        		requestFileName = item.getName();
		        		// keep only the short file name when the browser sends a full path
		        		int shortFileNameIndex = requestFileName.lastIndexOf("\\");
		 	            if(shortFileNameIndex != -1)
		 	            {
		 	            	requestFileName = requestFileName.substring(shortFileNameIndex+1);
		 	            }
		 	            // Trimming on both separators gives the bare name for either kind of
		 	            // client path, e.g. "C:\dir\t.xls" and "/dir/t.xls" both give "t.xls".
		 	            int slashIndex = requestFileName.lastIndexOf("/");
		 	            if(slashIndex != -1)
		 	            {
		 	            	requestFileName = requestFileName.substring(slashIndex+1);
		 	            }
		 	           String fileExtension = SCUtil.getFileExtension(requestFileName);
		 	            // Any FileType extension, or zip or 7z, is accepted regardless of case;
		 	            // isCompressedFile is true only for the two archive types.
		 	            if(Arrays.asList(FileType.getAllLowerCase()).contains(fileExtension.toLowerCase()) || fileExtension.equalsIgnoreCase("zip") || fileExtension.equalsIgnoreCase("7z"))
		 	            {
		 	            	isCompressedFile=(fileExtension.equalsIgnoreCase("zip") || fileExtension.equalsIgnoreCase("7z"));
		 	            	File file = new File(requestFileLocation, requestFileName);
			                item.write(file);
		 	            } else {
		 	            	
		 	            	throw new Error("Unable to import the data because the file type '" + fileExtension + "' is not supported.");
		 	            }
		        	} else if (item.getFieldName().equals(IMPORT_FORM_FIELD_DATA_MIGRATION_XML_FILE)){
		        		// An empty file input for the migration XML is skipped, so that file is
		        		// optional.
		        		if (item.getName() != null && item.getName().trim().length() != 0 ){
		        			File file = new File(requestFileLocation, DATA_MIGRATION_XML_FILE_NAME );
			                item.write(file);
		        		}
		        	} else {
		        		throw new Error("Invalid field name POST: "+item.getFieldName());
		        	}
		        } catch(Exception e) {
		        	// Only Exceptions, such as a failed write, are wrapped here; the Errors thrown
		        	// above for an unsupported type or an unknown field pass through unchanged,
		        	// since catch of Exception does not catch Error.
		        	throw new Error("Error while processing item: "+item.getFieldName(),e);
		        }
	        }
	    }
	    // Order of the list: removal, by user, by file, filter substitution, substitution all,
	    // substitution blank, inclusive filter, file name, compressed, folder, user id. String
	    // concatenation turns a missing filter or file name into the text "null".
	    res.add(""+isRemoveData);
	    res.add(""+isRemoveDataByUser);
	    res.add(""+isRemoveDataByFile);
	    res.add(""+isInclusiveFilterSub);
	    res.add(""+isInclusiveFilterSubAll);
	    res.add(""+isInclusiveFilterSubBlank);
	    res.add(""+inclusiveFilter);
	    res.add(""+requestFileName);
	    res.add(""+isCompressedFile);
	    res.add(""+requestFileLocation);
	    res.add(""+user.getId());
	    
	    return res;
	}

	/**
	 * Builds a map from data line id to (column position to value). The ids come from the
	 * comma-separated dirtyLines list, and the values from request parameters named key, then the
	 * line id, then "-" and the position. For dirtyLines "12,15" with datalineId12-3=abc and
	 * datalineId20-1=x, the result is {12={3=abc}, 15={}}: parameters of unlisted lines are
	 * skipped, and listed lines with no parameters keep an empty map.
	 */
	public static Map<Integer,Map<Integer,String>> getDirtyLines(String dirtyLines, String key, HttpServletRequest request) {
		Map<Integer,Map<Integer,String>> toReturn = new HashMap<Integer,Map<Integer,String>>();
		// A null list yields an empty map, so callers can merge or count it without a null check.
		if (dirtyLines == null) {
			return toReturn;
		}
		StringTokenizer st = new StringTokenizer(dirtyLines, ",");
		while (st.hasMoreTokens()) {
			String lineColumn = st.nextToken();
			// A non-numeric token throws NumberFormatException to the caller.
			toReturn.put(new Integer(lineColumn), new HashMap<Integer,String>());
		}
		for (Enumeration<String> e = request.getParameterNames(); e.hasMoreElements();) {
			String paramName = e.nextElement();
			if (paramName.startsWith(key)) {
				String dataLineIdColumnIdValue = request.getParameter(paramName);
				// The key holds no hyphen, so the first "-" in the name is the separator between
				// line id and position.
				int delimiterIndex = paramName.indexOf("-");
				int datalineId = Integer.parseInt(paramName.substring(key.length(), delimiterIndex));
				Map<Integer,String> positionsValues = toReturn.get(datalineId);
				if (positionsValues == null) {
					continue;
				}
				int positionId = Integer.parseInt(paramName.substring(delimiterIndex + 1));
				positionsValues.put(positionId, dataLineIdColumnIdValue);
				toReturn.put(datalineId, positionsValues);
			}
		}
		return toReturn;
	}
	
	/**
	 * Returns the distinct inclusive_filter values as XML for the label suggestion box. A blank
	 * keyword is passed on as null; otherwise a trailing "%" is appended, so "ab" becomes "ab%". A
	 * missing keyword parameter throws on trim, and doPost wraps that failure.
	 */
	private void suggestInclusiveFilters(HttpServletResponse response, String keyword) throws Exception {
		StringBuffer filterXml = new StringBuffer();
		filterXml.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		filterXml.append("<filters>");
		if (keyword.trim().length() == 0) {
			keyword = null;
		} else {
			keyword = keyword + "%";
		}
		DataService dataService = SpringUtil.getBean(DataService.class);
		List<String> filters = dataService.getDistinctValues(null, "inclusive_filter", keyword, -1);
		for (String filter : filters) {
			filterXml.append("<filter>" + StringEscapeUtils.escapeXml(filter) + "</filter>");
		}
		filterXml.append("</filters>");
		response.setContentType("text/xml");
		PrintWriter printer = response.getWriter();
		printer.write(filterXml.toString());
	}
	
	/** Implements a column/value search submitted from an HTML form with command=columnValueSearch. */ 
	private void columnValueSearch(HttpServletRequest request, HttpServletResponse response) throws Exception{
		// Parses the criteria text, one line per search value, in the form
		// VALUE=v;COLUMN_NAMES=c1,c2, and runs the search for all lines at once. Blank lines are
		// skipped, and a later line with the same value replaces the columns of an earlier one.
		try {
			String label= request.getParameter("label");
			// A blank label counts as none and clears the global filter, just as a missing one
			// does.
			if (label!=null&&label!=null&&label.trim().length()==0){
				label=null;
			} 
			if (label!=null){
				request.getSession().setAttribute("globalIncFilter",label);
			} else {
				request.getSession().removeAttribute("globalIncFilter");
			}
			//get input
			String searchCriteria= request.getParameter(COLUMN_VALUE_SEARCH_CRITERIA);
			//transform input into map search value => column names 
			Map<String,Collection<String>> searchValueToColumnNamesMap = new HashMap<String,Collection<String>>();
			try {
				BufferedReader br = new BufferedReader(new StringReader(searchCriteria));
				for (String line=null;(line=br.readLine())!=null;){
					if (line.trim().length()==0){
						continue;
					}
					// The "=" and ";" delimiters are returned as tokens, which is how an empty
					// value is recognised below; a value containing either character cannot be
					// parsed.
					StringTokenizer st  = new StringTokenizer(line,"=;",true);
					String valuePrefix=st.nextToken();
					Assert.isTrue(valuePrefix.equals("VALUE"),"Invalid value search criteria line: "+line);
					String equals = st.nextToken();
					Assert.isTrue(equals.equals("="),"Invalid value search criteria line: "+line);
					String value = st.nextToken();
					// For "VALUE=;COLUMN_NAMES=A" the token after "=" is already ";", so the value
					// becomes "" and no separator is left to skip.
					if (!value.equals(";")){
						st.nextToken(); //separator
					} else {
						value="";
					}
					String columnListPrefix = st.nextToken();
					Assert.isTrue(columnListPrefix.equals("COLUMN_NAMES"),"Invalid value search criteria line: "+line);
					equals = st.nextToken();
					Assert.isTrue(equals.equals("="),"Invalid value search criteria line: "+line);
					// A line that ends after COLUMN_NAMES= has no token left here, and the
					// exception turns into the invalid criteria message; tokens after the column
					// list are not read.
					String columnNamesStr=st.nextToken();			
					// The split keeps spaces, so "A, B" gives the names "A" and " B".
					Collection<String> columnNames= Arrays.asList(columnNamesStr.split(","));
					searchValueToColumnNamesMap.put(value, columnNames);
				}
			} catch (Exception e){
				// Any parse failure, including a missing criteria parameter, becomes one message
				// that quotes the whole criteria text.
				throw new Exception("Invalid search criteria: "+searchCriteria);
			}
			Assert.isTrue(searchValueToColumnNamesMap.size()>0,"Search criteria may not be empty.");
			
			List<ColumnValueSearchResult>  result = SpringUtil.getBean(DataService.class).columnValueSearch(label,searchValueToColumnNamesMap);
			// The criteria are stored only after a successful search, next to the results, so the
			// results page can show both.
			request.getSession().setAttribute(COLUMN_VALUE_SEARCH_CRITERIA,searchCriteria);
			request.getSession().setAttribute(COLUMN_VALUE_SEARCH_RESULTS,result);
			response.sendRedirect("favoritesTables.jsp");
		} catch (Throwable e) {
			// On any failure the error goes into the "error" attribute and the user is sent to the
			// same results page.
			request.getSession(false).setAttribute("error",e);
			response.sendRedirect("favoritesTables.jsp");
		}
		
	}

}
