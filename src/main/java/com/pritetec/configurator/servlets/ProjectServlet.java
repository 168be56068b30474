/*
 * Handles the administration pages' form posts and AJAX calls for projects, users, groups, label
 * permissions and patches, routing each request through doPost by its command parameter; doGet
 * uses the same dispatch. Copying, deleting and exporting a project are not performed here: the
 * handler checks input and permissions, builds an ordered list of string parameters, queues a job
 * with GenerationService and redirects to a status page keyed by the job's history sequence. The
 * current user and project come from CurrentProjectContextHolder, and DAOs and services are
 * fetched through SpringUtil. Many handlers report failure by storing the exception in the session
 * under an error-... key before redirecting or forwarding back to the form. Switching projects and
 * saving a user both replace the HTTP session through resetSessionProject.
 */
package com.pritetec.configurator.servlets;

import com.zenrilin.configurator.license0001.LicenseDocument;
import com.pritetec.configurator.autoinjectors.general.GeneralConstants;
import com.pritetec.configurator.dao.MiscDao;
import com.pritetec.configurator.dao.ProjectDao;
import com.pritetec.configurator.dao.UserDao;
import com.pritetec.configurator.domain.AppliedPatch;
import com.pritetec.configurator.domain.IdAndName;
import com.pritetec.configurator.domain.Project;
import com.pritetec.configurator.domain.ProjectXUser;
import com.pritetec.configurator.domain.User;
import com.pritetec.configurator.domain.UserFilterPermissions;
import com.pritetec.configurator.projects.manager.ProjectExporter;
import com.pritetec.configurator.scenario.allpending.PendingJob;
import com.pritetec.configurator.service.DataService;
import com.pritetec.configurator.service.GenerationService;
import com.pritetec.configurator.service.ProjectBuildService;
import com.pritetec.configurator.utility.Config;
import com.pritetec.configurator.utility.CurrentProjectContextHolder;
import com.pritetec.configurator.utility.HtmlUtil;
import com.pritetec.configurator.utility.SCUtil;
import com.pritetec.configurator.utility.SpringUtil;
import com.pritetec.configurator.utility.WorkbookUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.poi.ss.usermodel.Workbook;
import org.springframework.util.Assert;

/**
 * Holds no mutable fields, only constant parameter names, so the servlet keeps no per-request data
 * of its own; that lives in the request, the HTTP session, the servlet context and
 * CurrentProjectContextHolder.
 */
public class ProjectServlet extends HttpServlet {

	/**
	 * Parts of the label-permission field names parsed by saveFilterPermissions: each name is the
	 * prefix, a row number, the separator and one suffix. Row 3 therefore sends fp3-u (user id)
	 * and fp3-f (label), plus fp3-w when its write box is ticked.
	 */
	public static final String FILTER_PERMISSION_NAME_PREFIX = "fp";
	public static final String FILTER_PERMISSION_NAME_SEPARATOR = "-";
	public static final String FILTER_PERMISSION_USERID = "u";
	public static final String FILTER_PERMISSION_FILTER = "f";
	public static final String FILTER_PERMISSION_PERMTYPE_WRITE = "w";
	
	/**
	 * Prefix of the group checkboxes on the user form. saveUser parses the digits after it as a
	 * group id, so grp7 adds group 7 to the user's groups.
	 */
	public static final String USER_GROUP_CHECKBOX_PREFIX = "grp";
		
	/**
	 * Request parameter naming the project whose permission rows getUsersListForAjax builds.
	 */
	public static final String PROJECT_ID = "projectId";
	
	/**
	 * Request parameter names for a group's id and name. In saveProject and getUsersListForAjax, a
	 * GROUP_ID of -1 means no group.
	 */
	public static final String GROUP_ID = "GROUP_ID";
	public static final String GROUP_NAME = "GROUP_NAME";

	/**
	 * Prefix of the user checkboxes on the group detail form. getGroupDetailUserCheckboxId adds it
	 * and updateGroup strips it, so user 17 travels as u17.
	 */
	private static final String GROUP_DETAIL_USER_ID_PREFIX_FOR_CHECKBOX = "u";
	
	/**
	 * Request parameter names for a patch id, read by viewPatchLog, and a patch name, read by
	 * fakePatch.
	 */
	public static final String PATCH_ID = "PATCH_ID";
	public static final String PATCH_NAME = "PATCH_NAME";
	
	/**
	 * Succeeds only when the context holds a project and a user, and that user's stored password
	 * equals SCUtil.getPasswordHash of the scPassword parameter; the raw text is compared only
	 * through its hash. Exceptions are printed and swallowed, so a failure before the write leaves
	 * the response body empty.
	 */
	private void checkScPassword(HttpServletRequest request, HttpServletResponse response) {
		/*
		 * Returns XML which looks like:
		 * 
		 * <result>success</result>
		 * 
		 * -- or --
		 * 
		 * <result>failed</result>
		 */
		boolean valid = false;
		try{
			String scPassword = request.getParameter("scPassword");
			request.getSession(false);
			response.setContentType("text/xml");
			PrintWriter printer = response.getWriter();
			Project hostProject = CurrentProjectContextHolder.getProject();
			if (hostProject != null) {
				User currentUser = CurrentProjectContextHolder.getUser();
				if ((currentUser != null) && 
					currentUser.getPassword().equals(
							SCUtil.getPasswordHash(scPassword))) {
					valid = true;
				}
			}
			if (valid) {
				printer.write("<result>success</result>");
			} else {
				printer.write("<result>failed</result>");
			}			
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Public and static, so it needs no servlet instance. Blank means null or only whitespace. A
	 * value of two spaces with default x adds x, while a non-blank value is added exactly as
	 * given, untrimmed. Throwing Error rather than Exception still lands in copyProject's catch of
	 * Throwable.
	 */
	public static void addToParamList(List<String> params, String propertyNameToDisplayInErrorMessage, String value, String defaultValue) {
		/*
		 * Adds the value to the params, falling back to the default value; fails if both are missing.
		 */
		if ((value == null) || (value.trim().length() == 0)) {
			if (defaultValue == null) {
				throw new Error("'" + propertyNameToDisplayInErrorMessage + "' is either null or an empty string");
			} else {
				params.add(defaultValue);
			}
		} else {
			params.add(value);
		}
	}
	
	/**
	 * Validates the copy form and queues a CP job for a project id reserved here; this method
	 * copies no data itself. A fromProjectId of -1 selects a blank copy with no source project.
	 * Every failure, Error included, is caught and stored in the session as error-copy-project,
	 * and the request is then forwarded back to copyProject.jsp for the same source id.
	 */
	private void copyProject(final HttpServletRequest request,
							 final HttpServletResponse response) throws ServletException, IOException{

		HttpSession mySession;

		mySession = null;
		// Read before the try so that the error path can still build the copyProject.jsp URL from
		// it.
		final Integer fromProjectId = SCUtil.getIntegerProperty(request, "fromProjectId");
		
		try{
			
			mySession = request.getSession(false);
			final GenerationService generationService = SpringUtil.getBean(GenerationService.class);
			
			// Job parameters are a plain ordered list of strings with no names, so each value is
			// identified only by its position. The order is: name, description, status, dateOrScn,
			// source id, blank flag, audit flag, group id, labels.
			List<String> params = new ArrayList<String>();
			final String newProjectName = request.getParameter("projectName");
			// Passing null as the default makes the name mandatory. The existence check below
			// reads the same request parameter.
			addToParamList(params, "Project Name", newProjectName,null);
			final boolean isProjectAlreadyExist = SpringUtil.getBean(ProjectDao.class).isProjectAlreadyExist(request.getParameter("projectName"));
			if(isProjectAlreadyExist)
				throw new Exception("The project name '" + request.getParameter("projectName") + "' already exists. Please use an unique name and code.");
				
			addToParamList(params, "Project Description", request.getParameter("projectDescription"), null);
			Project.STATUS status=null;
			final boolean isEnabled = SCUtil.getBooleanProperty(request, "projectStatus");
			if(isEnabled){
				status = Project.STATUS.ENABLED;
			}else
			{
				status = Project.STATUS.DISABLED;
			}
			params.add(status.toString());
			final String dateOrScn = request.getParameter("dateOrScn");
			// The value is optional. A timestamp is accepted only if it lies between the source
			// project's creation time and the current database time; otherwise the value must
			// parse as a whole number, an SCN. The range errors are thrown inside the try, so they
			// also fall through to the SCN attempt. If that attempt fails too, the resulting Error
			// carries the first failure as its cause.
			if ((dateOrScn != null) && (dateOrScn.trim().length() > 0)) {
				try {
					Date date = SCUtil.parseStandardDate(dateOrScn);
					Date currentDatabaseTime = SpringUtil.getBean(GenerationService.class).getCurrentDatabaseTime();
					Date projectCreationDate = SpringUtil.getBean(ProjectDao.class).getProject(fromProjectId).getCreationDate();
					SimpleDateFormat sdf = SCUtil.getStandardDateFormatter();
					if (date.getTime() > currentDatabaseTime.getTime()) {
						throw new Error("Invalid Timestamp - occurs in the future.  " +
								"Date provided = " + sdf.format(date) + ", " +
								"current database time = " + sdf.format(currentDatabaseTime));
					}
					if (date.getTime() < projectCreationDate.getTime()) {
						throw new Error("Invalid Timestamp - occurs before project creation.  " +
								"Date provided = " + sdf.format(date) + ", " +
								"project creation time = " + sdf.format(projectCreationDate));
					}
				} catch(Throwable t) {
					// Not a valid timestamp.  Check if we can interpret as an SCN...
					try {
						// This call only checks that the value parses. The parsed number is
						// discarded, and the original text is what goes into params.
						SCUtil.getBigIntegerProperty(request, "dateOrScn");
					} catch(Throwable th) {
						throw new Error("The input is neither a valid Timestamp nor a valid SCN.  " +
								"Input = '" + dateOrScn + "'", t);
					}
				}
			}
			// Added even when blank or null, so every later value keeps its position.
			params.add(dateOrScn);
			boolean isBlankCopy = false;
			Integer sourceProjectId = fromProjectId;
			// A value of -1 marks a blank copy: there is no source project, and the source id
			// parameter becomes an empty string.
			if (sourceProjectId.equals(-1)) {
				isBlankCopy = true;
				sourceProjectId = null;
			}
			final boolean enableAudit = SCUtil.getBooleanProperty(request, "enableAudit");
			final Integer groupId = SCUtil.getIntegerProperty(request, GROUP_ID);
			// Unlike saveProject, this method does not map -1 to null. Any non-null group id, -1
			// included, is passed on as text.
			if (null == groupId) {
				throw new Error("Group ID not specified");
			}
			
				params.add(sourceProjectId == null ? "" : sourceProjectId.toString());
				params.add(String.valueOf(isBlankCopy));
				params.add(String.valueOf(enableAudit));
				params.add(String.valueOf(groupId));
			
			// A blank copy sends an empty label string. For a real copy, the comma-separated
			// selection is read from selectedFilters.
			String labelsSelectedForCopyString = isBlankCopy ? "" : request.getParameter("selectedFilters");
			// Remembered so that the context can be switched back after the source project's
			// labels have been read.
			final int currentUserProjectId = CurrentProjectContextHolder.getProjectId();
			final List<String> labelsInSourceProject;
			if (!isBlankCopy) { // a blank copy has no source project and copies no data: no labels
			// The context is set to the source project only around the getDistinctFilters call and
			// reset in finally. The rest of this request, including the failure path, therefore
			// runs with the user's own project id again.
			try {
				CurrentProjectContextHolder.setState(sourceProjectId);
				final DataService dataService = SpringUtil.getBean(DataService.class);
				labelsInSourceProject = dataService.getDistinctFilters();
			} finally {
				CurrentProjectContextHolder.setState(currentUserProjectId);
			}
			
			// The list produced by splitting is checked as well, in case splitting leaves no
			// labels at all.
			if ((labelsSelectedForCopyString == null) || (labelsSelectedForCopyString.trim().length() == 0)) {
				throw new Exception("You must select at least one label for copying into the new project.");
			}
			
			List<String> labelsSelectedForCopyList = SCUtil.splitCommaDelimitedLabels(labelsSelectedForCopyString);
			
			if (labelsSelectedForCopyList.size() == 0) {
				throw new Exception("You must select at least one label for copying into the new project.");
			}

			// Order is ignored in this comparison. If the source has labels A and B and the
			// selection is B,A, the collections match, and an empty string is sent in place of the
			// list.
			if (CollectionUtils.isEqualCollection(labelsInSourceProject, labelsSelectedForCopyList)) {
				/*
				 * Normalization check here:  if all labels were selected, there is no reason to 
				 * have a label list whatsoever.  Just treat the empty string as "all labels".
				 */
				labelsSelectedForCopyString = "";
			}
			}

			params.add(labelsSelectedForCopyString);

			// Both numbers are fetched before queuing. The history sequence identifies the job and
			// its status page, and the new project id is reserved so the redirect can name it
			// before the job has run.
			final int historySequence = generationService.getNextHistorySeq();
			final int newProjectId =  SpringUtil.getBean(ProjectDao.class).getNewProjectId();
			
			generationService.insertJobIntoQueue(newProjectId,
					PendingJob.JOB_TYPE.CP,
					params,
					historySequence);

			// The new name is free text and is URL-encoded as UTF-8; the numeric ids are appended
			// as they are.
			final String targetPage = 	"copyProjectStatus.jsp?historySequence=" + historySequence+
			"&newProjectId="+newProjectId+
			"&newProjectName="+URLEncoder.encode(newProjectName, "UTF-8")+
			"&fromProjectId="+ fromProjectId;
			response.sendRedirect(targetPage);
		}
		catch(Throwable t){
			t.printStackTrace();
			// The Throwable is stored in the session. The request is then forwarded rather than
			// redirected, so the submitted parameters stay available to copyProject.jsp.
			mySession.setAttribute("error-copy-project", t);
			final String urlError = "copyProject.jsp?projectId=" + fromProjectId;
			request.getRequestDispatcher(urlError).forward(request, response);
		}
	}

	/**
	 * Deletes each id in the comma-separated projectList, in order. A failing id stops the loop,
	 * leaving the earlier ids already marked and queued. The exception is then shown on
	 * projectList.jsp through the error-project session attribute.
	 */
	private void deleteProjectList(HttpServletRequest request,
			HttpServletResponse response) throws IOException {

		HttpSession mySession = request.getSession(false);
		try{
			String projectList = request.getParameter("projectList");
			for (String projectIdStr : projectList.split(",") ) {
				Integer projectId = new Integer (projectIdStr);
				deleteSingleProject(projectId, mySession);
			}
			response.sendRedirect("projectList.jsp");

		}catch(Exception e){
			e.printStackTrace();
			mySession.setAttribute("error-project", e);
			response.sendRedirect("projectList.jsp");
		}
	}

	/**
	 * Only an administrator or the project's owner may delete. Deletion happens later: the project
	 * is saved with status DELETING, and a DP job with an empty parameter list is queued. If the
	 * project is the session's working project, the session is first switched to the placeholder
	 * project that stands for no selection, so it no longer points at the project being removed.
	 */
	private void deleteSingleProject(Integer projectId, HttpSession session) throws Exception {
		Project currentProject = CurrentProjectContextHolder.getProject();
		User currentUser = CurrentProjectContextHolder.getUser();
		boolean isAdmin = currentUser.isAdmin();
		
		Project project = SpringUtil.getBean(ProjectDao.class).getProject(projectId);
		if (!isAdmin && !project.getOwnerId().equals(currentUser.getId())) {
			throw new Exception("'"+currentUser.getFirstName()+" "+currentUser.getLastName()+"' is " +
					"neither the administrator nor the owner " +
					"of the project '"+project.getName()+"'");
		}

		if (Objects.equals(currentProject.getId(), project.getId())) {
			Project newCurrentProject = Project.createNAProjectForLackOfProjectSelection();
			newCurrentProject.setWorkingProjectInHttpSession(session);
		}
		
		project.setStatus( Project.STATUS.DELETING );
		SpringUtil.getBean(ProjectDao.class).saveProject(project,true);
		GenerationService generationService = SpringUtil.getBean(GenerationService.class);
		generationService.insertJobIntoQueue(projectId, PendingJob.JOB_TYPE.DP, new ArrayList <String>() );
	}

	/**
	 * GET requests go through the same command dispatch as POST. Exceptions are printed and
	 * rethrown unchanged.
	 */
	public void doGet(HttpServletRequest request, HttpServletResponse response)	throws ServletException, IOException {
		try {
			doPost(request,response);
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}
	}

	/**
	 * Routes on the command parameter, compared without regard to case, to one handler per
	 * command. exportProject and exportProjectEverythingExceptData reach the same method and
	 * differ only in its first flag. An unrecognised command raises a ServletException that names
	 * it.
	 */
	public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException{
		
		String command = request.getParameter("command");

		if(command.equalsIgnoreCase("saveUser")){
			saveUser(request,response);
		}else if(command.equalsIgnoreCase("deleteUserList")){
			deleteUserList(request,response);
		}else if(command.equalsIgnoreCase("validateDeleteUserList")){
			validateDeleteUserList(request,response);
		
		}else if(command.equalsIgnoreCase("copyProject")){
			copyProject(request,response);
		
		}else if(command.equalsIgnoreCase("cancelJob")){
			cancelJob(request, response);
		
		}else if(command.equalsIgnoreCase("deleteProjectList")){
			deleteProjectList(request, response);
		}else if(command.equalsIgnoreCase("findProhibitedProjects")){
			findProhibitedProjects(request, response);
		}else if(command.equalsIgnoreCase("saveProject")){
			saveProject(request, response);
		}else if(command.equalsIgnoreCase("switchProject")){
			switchProject(request, response);
		}else if(command.equalsIgnoreCase("exportProject")){
			exportProject(request, response,false,true);
		}else if(command.equalsIgnoreCase("exportProjectEverythingExceptData")){
			exportProject(request, response,true,true);
		}else if(command.equalsIgnoreCase("getExportZipFile")){
			getExportZipFile(request, response);
		}else if(command.equalsIgnoreCase("getScnInvExportZipFile")){
			getScnInvExportZipFile(request, response);
			
		}else if(command.equalsIgnoreCase("saveFilterPermissions")){
			saveFilterPermissions(request, response);
		}else if(command.equalsIgnoreCase("checkPasswordInUserTheObject")){
			checkScPassword(request,response);	
		}else if(command.equalsIgnoreCase("getAllProjectAccessRecordsAsExcel")){
			getAllProjectAccessRecordsAsExcel(request, response);
		}else if(command.equalsIgnoreCase("createGroup")){
			createGroup(request,response);
		}else if(command.equalsIgnoreCase("deleteGroup")){
			deleteGroup(request,response);
		}else if(command.equalsIgnoreCase("updateGroup")){
			updateGroup(request,response);
		}else if(command.equalsIgnoreCase("getUsersByGroupId")){
			getUsersListForAjax(request,response);
		}else if(command.equalsIgnoreCase("viewPatchLog")){
			viewPatchLog(request,response);
		}else if(command.equalsIgnoreCase("fakePatch")){
			fakePatch(request,response);
		}else{
			throw new ServletException("Unknown command: '"+command+"'");
		}
	}

	/**
	 * Queues a PE job instead of exporting inline. The job's three parameters, in order, are the
	 * everything-except-data flag, the current-format flag (true from both doPost commands) and a
	 * forced-cancellation flag fixed at false. Only an administrator or the owner may export. On
	 * any failure the exception is stored as error-project and the browser is sent to
	 * projectList.jsp.
	 */
	private void exportProject(HttpServletRequest request,
			HttpServletResponse response,boolean exportProjectEverythingExceptData, final boolean isCurrentFormatNotPreviousFormat) throws IOException {
		
		HttpSession httpSession = request.getSession(false);
		try{
			Integer projectId = SCUtil.getIntegerProperty (request, "projectId" );
			User currentUser = CurrentProjectContextHolder.getUser();
			boolean isAdmin = currentUser.isAdmin();
			
			Project project = SpringUtil.getBean(ProjectDao.class).getProject(projectId);
			
			// Compares the current user's id with the owner id unboxed to an int.
			boolean isOwner = currentUser.getId() == project.getOwnerId().intValue();
			if (!isAdmin && !isOwner) {
				throw new Exception("Only Administrators and project owners have permissions to export projects.");
			}

			GenerationService generationService = SpringUtil.getBean(GenerationService.class);
			int historySequence = generationService.getNextHistorySeq();
			List<String> params = new ArrayList<String>();
			params.add(String.valueOf(exportProjectEverythingExceptData));
			params.add(String.valueOf(isCurrentFormatNotPreviousFormat));
			final boolean isForcedCancellation = false;
			params.add(String.valueOf(isForcedCancellation));
			// The export log for this project and history sequence gets an entry before the job is
			// queued, so the log has a line while the job is still waiting.
			ProjectExporter.writeToProjectExportLog("Pending for exporting project...",projectId,historySequence);
			generationService.insertJobIntoQueue(projectId,
					PendingJob.JOB_TYPE.PE,
					params,
					historySequence);
			
			// The status page finds the job by the same history sequence that is passed to
			// insertJobIntoQueue.
			final String targetPage = "exportProjectStatus.jsp?historySequence=" + historySequence;
			response.sendRedirect(targetPage);

		} catch(Exception e) {
			httpSession.setAttribute("error-project", e);
			final String urlError = "projectList.jsp";
			response.sendRedirect("projectList.jsp");
		}
	}

	/**
	 * Answers an AJAX request with XML. For each id in the comma-separated ids parameter that a
	 * non-admin user does not own, the project's name is listed; for an administrator the result
	 * is an empty prohibited element. Example: user 5 owns project 1 but not project 2, so ids 1,2
	 * yields one name element holding project 2's name.
	 */
	private void findProhibitedProjects(HttpServletRequest request,
										HttpServletResponse response) throws ServletException {
		
		List<Integer> prohibitedIds	= new ArrayList<Integer>();
		StringBuffer xml = new StringBuffer("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");

		try{
			xml.append("<prohibited>");
			
			User currentUser  = CurrentProjectContextHolder.getUser();
			if (!currentUser.isAdmin()) {
				Integer userId = currentUser.getId();
				
				String projectIds = request.getParameter("ids");
				// One pass over all projects builds both the list of ids the user does not own and
				// an id-to-name map. Each requested id is then checked without another DAO call.
				List<Project> projects = SpringUtil.getBean(ProjectDao.class).getAllProjects();
				Map<Integer, String> idToNameMap = new HashMap<Integer, String>();
				for (Project project : projects) {
					Integer ownerId = project.getOwnerId();
					if (!userId.equals(ownerId)) {
						prohibitedIds.add(project.getId());
					}
					idToNameMap.put(project.getId(), project.getName());
				}
				for (String projectIdStr : projectIds.split(",") ) {
					Integer projectId = new Integer (projectIdStr);
					if (prohibitedIds.contains(projectId)) {
						xml.append("<name>");
						xml.append(idToNameMap.get(projectId));
						xml.append("</name>");
					}
				}
			}
			xml.append("</prohibited>");

			response.setContentType("text/xml");
			PrintWriter printer = response.getWriter();
			printer.write(xml.toString());

		}catch(Exception ex){
			ex.printStackTrace();
			throw new ServletException(ex);
		}
	}
	
	/**
	 * Streams an export archive that already exists on disk. Administrators pass; other users need
	 * the read flag in their ProjectXUser row for the project, and a missing row counts as no
	 * permission. The path is rebuilt from the project id and history sequence: the temp folder
	 * for that pair, the separator, and the export file name plus .7z. Errors are shown as an HTML
	 * message instead of a download.
	 */
	private void getExportZipFile(HttpServletRequest request,HttpServletResponse response) throws IOException {
		final Integer historySequence = SCUtil.getIntegerProperty(request,"historySequence");
		final Integer projectId = SCUtil.getIntegerProperty(request,"projectId");
		InputStream inputStream = null;
		OutputStream outF = null;
		try {
			final User currentUser = CurrentProjectContextHolder.getUser();
			boolean hasReadPermissionTemp = false;
		
			final Map<Integer,ProjectXUser> currentUserProjectsPermissions = SpringUtil.getBean(ProjectDao.class).getProjectIdToProjectXUserMap(currentUser.getId());
			if (currentUserProjectsPermissions != null && projectId != null) {
				final ProjectXUser projectPermissions = currentUserProjectsPermissions.get(projectId);
				if (projectPermissions != null) {
					hasReadPermissionTemp = projectPermissions.hasReadPermission();
				}
			}
			
			if (!currentUser.isAdmin() && !hasReadPermissionTemp) {
				// The refusal is written as an HTML page into the same response, and the method
				// returns without touching the file.
				response.setContentType("text/html");      
				PrintWriter out = response.getWriter();
				response.setContentType("text/html");      
				out.println("</br></br>");
				out.println("<center><font size='3' color='red'><b>");
				out.println("You do not have READ permission to this project. Please contact your project Administrator.");
				out.println("</b></font></center>");
				return;
			}
			
			final Project exportProject = SpringUtil.getBean(ProjectDao.class).getProject(projectId);
			
			final String exportProjectFolder=SCUtil.generateTempFolderName(projectId, historySequence);
			final String downloadFileName = ProjectExporter.generateProjectExportFileNameWithoutExtension(exportProject, historySequence)+".7z";
			final String zipFileName = exportProjectFolder+GeneralConstants.FOLDER_SEPARATOR+downloadFileName;
			final File zipFile = new File(zipFileName);
			final String contentType = "application/octet-stream";
			final int contentLength = HtmlUtil.getFileLengthFromInputStream(zipFile);
			// The file name, octet-stream type and length headers are set before any body bytes
			// are written, because headers cannot change once the response is committed.
			HtmlUtil.prepareResponseForFileDownload(response, downloadFileName, contentType, contentLength);
			HtmlUtil.writeFileContentsToResponse(zipFile, response);
							
		} catch(Exception e) {
			e.printStackTrace();
			response.setContentType("text/html");      
			PrintWriter out = response.getWriter();
			response.setContentType("text/html");      
			out.println("</br></br>");
			out.println("<center><font size='3' color='red'><b>");
			out.println("Unable to complete request because of the error: "+e.getMessage());
			out.println("</b></font></center>");
		} finally {
			IOUtils.closeQuietly(inputStream);
			IOUtils.closeQuietly(outF);
		}
	}
		
	/**
	 * Follows the same download flow as getExportZipFile for a reverse-scenario archive, except
	 * that access depends on the read flag alone, with no administrator bypass. The archive name
	 * comes from the PARAM2 entry of the job info for the history sequence, with spaces turned
	 * into hyphens. For example, scenario Q3 Plan gives reverse-scenario-Q3-Plan.7z in the temp
	 * folder for that project and sequence.
	 */
	private void getScnInvExportZipFile(HttpServletRequest request,HttpServletResponse response) throws IOException {
		final Integer historySequence = SCUtil.getIntegerProperty(request,"historySequence");
		final Integer projectId = SCUtil.getIntegerProperty(request,"projectId");
		InputStream inputStream = null;
		OutputStream outF = null;
		try {
			final Integer userId = CurrentProjectContextHolder.getUserId();
			boolean hasReadPermissionTemp = false;
			final Map<Integer,ProjectXUser> currentUserProjectsPermissions = SpringUtil.getBean(ProjectDao.class).getProjectIdToProjectXUserMap(userId);
			if (currentUserProjectsPermissions != null && projectId != null) {
				final ProjectXUser projectPermissions = currentUserProjectsPermissions.get(projectId);
				if (projectPermissions != null) {
					hasReadPermissionTemp = projectPermissions.hasReadPermission();
				}
			}
			if (!hasReadPermissionTemp) {
				response.setContentType("text/html");      
				PrintWriter out = response.getWriter();
				response.setContentType("text/html");      
				out.println("</br></br>");
				out.println("<center><font size='3' color='red'><b>");
				out.println("You do not have READ permission to this project. Please contact your project Administrator.");
				out.println("</b></font></center>");
				return;
			}
			
			final GenerationService generationService =SpringUtil.getBean(GenerationService.class);
			final Properties prop = generationService.getJobInfo(historySequence);
			
			final String scenarioName = prop.getProperty("PARAM2");
			final String exportFolder=SCUtil.generateTempFolderName(projectId, historySequence);
			final String downloadFileName = "reverse-scenario-"+scenarioName.replaceAll(" ", "-")+".7z";
			final String zipFileName = exportFolder+GeneralConstants.FOLDER_SEPARATOR+downloadFileName;
			final File zipFile = new File(zipFileName);
			final String contentType = "application/octet-stream";
			final int contentLength = HtmlUtil.getFileLengthFromInputStream(zipFile);
			HtmlUtil.prepareResponseForFileDownload(response, downloadFileName, contentType, contentLength);
			HtmlUtil.writeFileContentsToResponse(zipFile, response);

		} catch(Exception e) {
			e.printStackTrace();
			response.setContentType("text/html");      
			PrintWriter out = response.getWriter();
			response.setContentType("text/html");      
			out.println("</br></br>");
			out.println("<center><font size='3' color='red'><b>");
			out.println("Unable to complete request because of the error: "+e.getMessage());
			out.println("</b></font></center>");
		} finally {
			IOUtils.closeQuietly(inputStream);
			IOUtils.closeQuietly(outF);
		}
	}
	
	/**
	 * Replaces the HTTP session with a fresh one pointing at newProjectId, carrying over only
	 * USER_ID and LICENSE_VALUES. Those two values are read before invalidate, because
	 * invalidation discards every attribute. An id of -1 with no project found becomes the
	 * no-selection placeholder; any other missing or failing id raises Error. Because the old
	 * session is already invalidated by then, such an error leaves a new session without the
	 * carried attributes.
	 */
	private void resetSessionProject(HttpServletRequest request, Integer newProjectId) {
		HttpSession mySession = request.getSession(false);
		final Integer userId = SCUtil.getIntegerProperty(mySession, "USER_ID");
		final LicenseDocument licenseDocument = (LicenseDocument)mySession.getAttribute("LICENSE_VALUES");
		
		/*
		 * Invalidate the old session before the new one is registered for the user.
		 */
		mySession.invalidate();
		mySession = request.getSession(true);
		/*
		 * check, validate project ID
		 */
		Project project = null;
		try {
			project = SpringUtil.getBean(ProjectDao.class).getProject(newProjectId);
		} catch(Throwable t) {
			throw new Error("Invalid project id for resetSessionProject: " + newProjectId, t);
		}
		if (project == null) {
			if (newProjectId != -1) {
				throw new Error("Invalid project id for resetSessionProject: " + newProjectId);
			}
			project = Project.createNAProjectForLackOfProjectSelection();
		}
		final ServletContext sc = getServletContext();
		@SuppressWarnings("unchecked")
		Map<Integer,HttpSession> hm = (Map<Integer,HttpSession>)sc.getAttribute("currentConcUsers");
		if (hm != null) {
			hm.put(userId,mySession);
		}
		mySession.setAttribute("USER_ID", userId);
		mySession.setAttribute("LICENSE_VALUES", licenseDocument);
		mySession.setAttribute("LOGGED_IN",true);		
		project.setWorkingProjectInHttpSession(mySession);				
		// recordProjectAccess runs after the working project is set in the new session, and is
		// skipped for the placeholder id -1.
		if (project.getId() != -1) {
			SpringUtil.getBean(ProjectDao.class).recordProjectAccess(false);
		}
	}
	
	/**
	 * Gathers the fields of one label-permission row while the request parameters arrive in no
	 * fixed order. A row without a w parameter keeps writePermission false, because unticked
	 * checkboxes are not submitted.
	 */
	private static class UserIdFilterAndWritePermission {
		
		public Integer userId = null;
		public String filter = null;
		public boolean writePermission = false;
		
		@Override
		public String toString() {
			// Renders as userId:filter:writePermission, for example 12:North:true.
			return "" + userId + ":" + filter + ":" + writePermission;
		}
		
	}
	
	/**
	 * Rebuilds the label permissions from the form and saves them through DataService. The caller
	 * first needs read permission on projectId; this check comes first, so it applies to
	 * administrators too. The caller must then be the owner of the session's current project or an
	 * administrator. Success stores msg-project; failure stores error-project and forwards back to
	 * the form for the same projectId.
	 */
	private void saveFilterPermissions(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException{
		HttpSession mySession = request.getSession(false);
		
		final Integer projectId = SCUtil.getIntegerProperty(request,"projectId");		
		
		try{

			final Project myProjectSession = CurrentProjectContextHolder.getProject();
			final User currentUser = CurrentProjectContextHolder.getUser();
			
			final Integer userId = currentUser.getId();
			boolean isCurrentUserOwner = false;
			final boolean isAdmin = currentUser.isAdmin();
			final Integer projectOwnerId = myProjectSession.getOwnerId();
			if ((projectOwnerId != null) && projectOwnerId.equals(userId)) {
				isCurrentUserOwner = true;
			}
			
			final Map<Integer,ProjectXUser> currentUserProjectsPermissions = SpringUtil.getBean(ProjectDao.class).getProjectIdToProjectXUserMap(userId);
			boolean hasReadPermissionTemp = false;
			if (currentUserProjectsPermissions != null && projectId != null) {
				final ProjectXUser projectPermissions = currentUserProjectsPermissions.get(projectId);
				if (projectPermissions != null) {
					hasReadPermissionTemp = projectPermissions.hasReadPermission();
				}
			}
			if (!hasReadPermissionTemp) {
				throw new Exception("You do not have READ permission to this project." +
						" Please contact your project Administrator.");
			}

			if ((!isCurrentUserOwner) && !isAdmin) {
				throw new Exception("Only the project owner (or admin) can change label permissions." +
						" Please contact your project Administrator.");				
			}

			@SuppressWarnings("unchecked")
			final Enumeration<String> paramNames = request.getParameterNames();
			Map<Integer,UserIdFilterAndWritePermission> idToUserIdFilterAndWritePermissionMap = new HashMap<Integer,UserIdFilterAndWritePermission>();
			
			while (paramNames.hasMoreElements()) {
				final String paramName = paramNames.nextElement();
				if (!paramName.startsWith(FILTER_PERMISSION_NAME_PREFIX)) {
					continue;
				}
				// Worked example: in fp12-f the separator is at index 4, so characters 2 and 3
				// give row 12. The suffix after the separator is f, so the parameter's value
				// becomes row 12's label.
				final int nameSeparatorIndex = paramName.indexOf(FILTER_PERMISSION_NAME_SEPARATOR);
				final String strInt = paramName.substring(FILTER_PERMISSION_NAME_PREFIX.length(),nameSeparatorIndex);
				final int id = SCUtil.parseIntegerWithNull(strInt).intValue();
				final String suffix = paramName.substring(nameSeparatorIndex + FILTER_PERMISSION_NAME_SEPARATOR.length());
				UserIdFilterAndWritePermission userIdFilterAndWritePermission = idToUserIdFilterAndWritePermissionMap.get(id);
				if (null == userIdFilterAndWritePermission) {
					userIdFilterAndWritePermission = new UserIdFilterAndWritePermission();
					idToUserIdFilterAndWritePermissionMap.put(id,userIdFilterAndWritePermission);
				}
				// Suffixes other than u, f and w are ignored, although a row object for their
				// number has already been created.
				if (suffix.equals(FILTER_PERMISSION_USERID)) {
					userIdFilterAndWritePermission.userId = SCUtil.getIntegerProperty(request,paramName);
				} else if (suffix.equals(FILTER_PERMISSION_FILTER)) {
					userIdFilterAndWritePermission.filter = request.getParameter(paramName);
				} else if (suffix.equals(FILTER_PERMISSION_PERMTYPE_WRITE)) {
					userIdFilterAndWritePermission.writePermission = true;
				}
			}
			final List<UserFilterPermissions> filtersPermissions = new ArrayList<UserFilterPermissions>();
			// Each row becomes one UserFilterPermissions. A row that sent only w keeps a null user
			// id and a null label.
			for (UserIdFilterAndWritePermission userIdFilterAndWritePermission : idToUserIdFilterAndWritePermissionMap.values()) {
				UserFilterPermissions ufp = new UserFilterPermissions(userIdFilterAndWritePermission.userId,userIdFilterAndWritePermission.filter);
				ufp.setWritePermission(userIdFilterAndWritePermission.writePermission);
				filtersPermissions.add(ufp);
			}

			final DataService dataService = SpringUtil.getBean(DataService.class);
			dataService.saveFilterPermissions(filtersPermissions);
				
			mySession.setAttribute("msg-project", "Permissions saved.");
			final String targetPage = 	"filtersPermissions.jsp?projectId="+projectId;
			response.sendRedirect(targetPage);

		}catch(Exception e){
			e.printStackTrace();
			mySession.setAttribute("error-project", e);
			final String urlError = "filtersPermissions.jsp?projectId="+projectId;
			request.getRequestDispatcher(urlError).forward(request, response);
		}
	}
	
	/**
	 * Saves the project edit form: name, description, status, owner, group, user permissions, the
	 * version-control and auto-export settings, and the current user's default-project choice.
	 * Failed checks throw; the Throwable is stored as error-project and the request is forwarded
	 * back to project.jsp for the same projectId. Success redirects to projectList.jsp.
	 */
	private void saveProject(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException{
		HttpSession mySession = null;
		Integer projectId = SCUtil.getIntegerProperty (request, "projectId" );
		
		try{
			mySession = request.getSession(false);
			// Project Section
			String projectName = request.getParameter("projectName");
			String projectDescription = request.getParameter("projectDescription");
			String projectStatus = request.getParameter("projectStatus");
			Integer projectOwnerId = SCUtil.getIntegerProperty (request, "projectOwnerId" );
			String isMyDefaultProject = request.getParameter("isMyDefaultProject");
			String isVersionControlBWPEnabled = request.getParameter("isVersionControlBWPEnabled");
			String strIsAutoProjectExportEnabled = request.getParameter("isAutoProjectExportEnabled");
			
			// A GROUP_ID of -1 means no group. With a group set, the chosen owner's groups, as
			// returned by UserDao, must contain that group.
			Integer groupId = SCUtil.getIntegerProperty (request, GROUP_ID);
			if (groupId == -1) {
				groupId = null;
			}
			
			if (null != groupId) {
				List<?> userGroups = SpringUtil.getBean(UserDao.class).getGroupsForUser(projectOwnerId);
				if (!userGroups.contains(SpringUtil.getBean(UserDao.class).getGroup(groupId))) {
					throw new Exception("Error:  Cannot set a user as owner" +
							" unless they are a member of the project group." +
							"  Either choose a member of the project group," +
							" or disable project group.");
				}
			}
			
			// Validate
			if(projectName == null || projectName.trim().equalsIgnoreCase("")){
				throw new Exception("The project name must be entered.");
			}

			// A name counts as taken only when the project found under it has a different id, so
			// saving a project under its own name passes.
			Project proj = SpringUtil.getBean(ProjectDao.class).getProject(projectName);
			if (proj != null && !proj.getId().equals(projectId)) {
				throw new Exception("A project with the same name already exists.");
			}

			if(projectDescription == null || projectDescription.trim().equalsIgnoreCase(""))
				throw new Exception("The project description must be entered.");
			
			@SuppressWarnings("unchecked")
			Enumeration<String> paramNames = request.getParameterNames();
		
			User userTemp = null;
			Integer userId = null;
			// Every user from getUsers(false) first gets a ProjectXUser with no flags set, and
			// flags are then switched on from checkbox names. Unticked boxes are not submitted, so
			// their flags stay off; the whole permission set is replaced rather than merged.
			Map<Integer, ProjectXUser> usersPermissions = new HashMap<Integer, ProjectXUser>();

			List<User> allUsers = SpringUtil.getBean(UserDao.class).getUsers(false);
			for (int i = 0; i < allUsers.size(); i++) {
				userTemp = allUsers.get(i);
				userId = userTemp.getId();
				ProjectXUser  userPermissions = new ProjectXUser(projectId, userId);
				usersPermissions.put(userId, userPermissions);
			}
			while(paramNames.hasMoreElements()){
				String paramName = paramNames.nextElement();
				// The checkbox names come from getUsersListForAjax as read-, write-, execute- and
				// lib- followed by the user id. Each substring skips the prefix and its hyphen:
				// read-42 yields 42 via substring(5), write-42 via 6, execute-42 via 8 and lib-42
				// via 4.
				if(paramName.startsWith("read")){
					userId  = SCUtil.parseIntegerWithNull (paramName.substring(5));
					ProjectXUser permission = usersPermissions.get(userId);
					permission.setReadPermission(true);
				}else if(paramName.startsWith("write")){
					userId  = SCUtil.parseIntegerWithNull (paramName.substring(6));
					ProjectXUser permission = usersPermissions.get(userId);
					permission.setWritePermission(true);
				}else if(paramName.startsWith("execute")){
					userId  = SCUtil.parseIntegerWithNull (paramName.substring(8));
					ProjectXUser permission = usersPermissions.get(userId);
					permission.setExecutePermission(true);
				}else if(paramName.startsWith("lib")){
					userId  = SCUtil.parseIntegerWithNull (paramName.substring(4));
					ProjectXUser permission = usersPermissions.get(userId);
					permission.setLibrarianPermission(true);
				}
			}
			Project project =   SpringUtil.getBean(ProjectDao.class).getProject(projectId);
			// This check uses the stored project's owner, before setOwnerId below applies the
			// submitted one. It runs after the form has been parsed but before any field of the
			// project changes.
			if (!CurrentProjectContextHolder.getUser().isAdmin() && !Objects.equals(project.getOwnerId(), CurrentProjectContextHolder.getUserId())) {
				throw new Exception("Only Administrators and project owners have permissions to edit projects.");
			}
			project.setName(projectName);
			project.setDescription(projectDescription);
			// Boolean.valueOf enables the project only for the text true in any letter case; a
			// missing or other value disables it.
			project.setStatus(Boolean.valueOf(projectStatus).booleanValue()?Project.STATUS.ENABLED:Project.STATUS.DISABLED);
			project.setUsersPermissions(usersPermissions);
			project.setOwnerId(projectOwnerId);
			project.setGroupId(groupId);
			// The flag is on whenever the parameter is present, whatever its value.
			if(isVersionControlBWPEnabled != null){
				project.setVersionControlBWPEnabled(true);
			}else{
				project.setVersionControlBWPEnabled(false);
			}
			
			if (strIsAutoProjectExportEnabled != null) {
				project.setAutoProjectExportEnabled(true);
				// The interval is read only when auto-export is on. When auto-export is off, the
				// project object's interval is left untouched.
				Integer autoExportIntervalInHours = SCUtil.getIntegerProperty (request, "autoExportIntervalInHours");
				project.setAutoExportIntervalInHours(autoExportIntervalInHours);
			} else {
				project.setAutoProjectExportEnabled(false);
			}

			final User currentUser = CurrentProjectContextHolder.getUser();
			// The default-project flag is per user: every entry's flag is cleared, and then only
			// the current user's flag is set from isMyDefaultProject. The map was just rebuilt
			// from getUsers(false), so the assertion fails only for a non-admin missing from that
			// list. An admin without an entry skips the default update.
			final ProjectXUser projectXUserForCurrentUser = project.getUsersPermissions().get(currentUser.getId());
			Assert.isTrue(projectXUserForCurrentUser!= null || currentUser.isAdmin());
			if (null != projectXUserForCurrentUser) {
				for (ProjectXUser pxu : project.getUsersPermissions().values()) {
					pxu.setDefaultProject(false);
				}
				projectXUserForCurrentUser.setDefaultProject(isMyDefaultProject != null);
			}

			SpringUtil.getBean(ProjectDao.class).saveProject(project,true);
			final String targetPage = 	"projectList.jsp";
			response.sendRedirect("projectList.jsp");
		}catch(Throwable e){
			e.printStackTrace();
			mySession.setAttribute("error-project", e);
			final String urlError = "project.jsp?projectId="+projectId;
			request.getRequestDispatcher(urlError).forward(request, response);
		}
	}
	
	/**
	 * Creates or updates a user. An administrator may set every field and the group list. A
	 * non-admin may change only their own password; the other fields are copied from the stored
	 * record, and the status is set to ENABLED. After saving, the session is rebuilt for the
	 * current project. Failures are stored as error-user and the browser returns to user.jsp.
	 */
	private void saveUser(HttpServletRequest request, HttpServletResponse response) throws IOException{
		HttpSession mySession = request.getSession(false);
		User currentUser = CurrentProjectContextHolder.getUser();
		Integer userId = SCUtil.getIntegerProperty (request, "userId");
		User currentDatabaseInformationForUser = null;
		try{
			// User Section
			String userLogin = request.getParameter("userLogin");
			String userPassword_raw = request.getParameter("password");
			String svnLogin = request.getParameter("svnLogin");
			String svnPassword = request.getParameter("svnPassword");
			
			// The submitted password is hashed up front. When an existing user's form sends back
			// exactly the stored value, that value is kept as it is instead of being hashed again,
			// and the password counts as unchanged.
			String userPassword_md5 = SCUtil.getPasswordHash(userPassword_raw);
			boolean isPasswordUnchanged = false;
			if(null != userId){
				currentDatabaseInformationForUser = SpringUtil.getBean(UserDao.class).getUser(userId);
				if(userPassword_raw.equals(currentDatabaseInformationForUser.getPassword())){
					userPassword_md5 = currentDatabaseInformationForUser.getPassword();
					isPasswordUnchanged = true;
				}
			}
			String userStatus = request.getParameter("userStatus");
			String userFirstName = request.getParameter("firstName");
			String userLastName = request.getParameter("lastName");
			final String isAdmin = request.getParameter("isAdmin");
			final boolean isAdministrator = (isAdmin != null);
			final String isFoundationOnlyStr = request.getParameter("isFoundationOnly");
			final boolean isFoundationOnly = isFoundationOnlyStr != null;

			// The name, login and svn checks run only for an administrator, because only the
			// administrator branch below uses those submitted fields.
			if (currentUser.isAdmin()) {
				// Validate
				if(userFirstName == null || userFirstName.trim().length() == 0)
					throw new Exception("The user first name must be entered.");
	
				if(userLastName == null || userLastName.trim().length() == 0)
					throw new Exception("The user last name must be entered.");
	
				if(userLogin == null || userLogin.trim().length() == 0)
					throw new Exception("The user login must be entered.");
				
				// An svn password is required only when an svn login is given.
				if(svnLogin != null && svnLogin.trim().length() > 0 && (svnPassword == null || svnPassword.trim().length() == 0))
					throw new Exception("The svn password must be entered.");
				
			}
			if(userPassword_raw == null || userPassword_raw.trim().length() == 0)
				throw new Exception("The password must be entered.");
			
			// The minimum length is applied to whatever was submitted, including an unchanged
			// stored value.
			if (userPassword_raw.length() < Config.getUserPasswordMinimumLength()) {
				throw new Exception("Passwords must be a minimum of "  + Config.getUserPasswordMinimumLength() + " characters in length.");
			}
			
			// These rules run only when the password actually changed, so an unchanged stored hash
			// is never tested against them.
			if (Config.isUserPasswordEnhancedRestrictionsEnabled() && !isPasswordUnchanged) {
				if (!userPassword_raw.matches(".*\\p{Digit}.*")) {
					throw new Exception("Passwords must contain at least 1 number.");
				}
				if (!userPassword_raw.matches(".*\\p{Alpha}.*")) {
					throw new Exception("Passwords must contain at least 1 alphabetic letter.");
				}
				
				// Check that ID, first name and last name are not (case-insensitive) in pass:
				if ((userPassword_raw.toLowerCase().indexOf(userFirstName.toLowerCase()) != -1) || 
					(userPassword_raw.toLowerCase().indexOf(userLastName.toLowerCase()) != -1) ||
					(userPassword_raw.toLowerCase().indexOf(userLogin.toLowerCase()) != -1)) {
					throw new Exception("Passwords may not contain the user's ID, or first or last name.");
				}
				
				// Disallow any repeating character in a sequence, e.g. AA, 33, 11, !!, etc:
				// this regex will AVOID passwords which look like : 222, 333, 00, 11, 1233456, xzyy, and allow: 2323, x!-z-!, azxy
				if (userPassword_raw.matches(".*(.)\\1+.*")) {
					throw new Exception("Passwords may not repeat any character in sequence.  " +
							"Example: Neither 'abc' nor 'abca' contain a repeated character in sequence, " +
							"whereas  'abbc' repeats the character 'b' in sequence.");
				}
			}

			boolean isUpdate = true;
			
			// If not an update, we pre-emptively go ahead and reserve the User ID:
			if (userId == null) {
				userId = SpringUtil.getBean(UserDao.class).getNewUserId();
				isUpdate = false;
			}
			
			@SuppressWarnings("unchecked")
			Enumeration<String> paramNames = request.getParameterNames();			
			List<Integer> groupIdsForUser = new ArrayList<Integer>();
			
			User userToSave  = null;
			if (userId == null) {
				userId = SpringUtil.getBean(UserDao.class).getNewUserId();
				isUpdate = false;
			} 
			
			// Group ids come from the checkboxes named grp followed by an id. isUpdate is passed
			// to hasUserLogin so that the login check can tell a new user from an edit.
			if (currentUser.isAdmin()) {
				while(paramNames.hasMoreElements()){
					String paramName = paramNames.nextElement();
					if(paramName.startsWith(USER_GROUP_CHECKBOX_PREFIX)){
						Integer groupId  = SCUtil.parseIntegerWithNull (paramName.substring(USER_GROUP_CHECKBOX_PREFIX.length()));
						groupIdsForUser.add(groupId);
					}
				}
				// The login is trimmed for the uniqueness check but stored as submitted.
				boolean hasUserLogin = SpringUtil.getBean(UserDao.class).hasUserLogin(userLogin.trim(), isUpdate);
				if (hasUserLogin) {
					throw new Exception("This user login: '"+userLogin+"' already exists.");
				}
				userToSave  = new User( userId,
						userLogin, 
						userPassword_md5,
						SCUtil.getYesOrNoAsBoolean(userStatus)?User.STATUS.ENABLED:User.STATUS.DISABLED,
						userFirstName,
						userLastName,
						isAdministrator,
						isFoundationOnly );
			} else {
				/*
				 * Only password can be modified by non-admin users
				 */
				if (!Objects.equals(currentUser.getId(), userId)) {
					throw new Exception("Non-admin users may only modify their own account.");
				}
				// The group list is taken from the stored record, so the list saved for a
				// non-admin matches the stored one.
				for (IdAndName idAndName : currentDatabaseInformationForUser.getGroups()) {	
					groupIdsForUser.add(idAndName.getId());
				}
				userToSave  = new User( currentDatabaseInformationForUser.getId(),
						currentDatabaseInformationForUser.getLogin(), 
						userPassword_md5,
						User.STATUS.ENABLED,
						currentDatabaseInformationForUser.getFirstName(),
						currentDatabaseInformationForUser.getLastName(),
						currentDatabaseInformationForUser.isAdmin(),
						currentDatabaseInformationForUser.isFoundationOnly() );
			}
			
			// isUpdate is false exactly when the id was reserved above instead of being submitted.
			SpringUtil.getBean(UserDao.class).saveUser(userToSave, groupIdsForUser, isUpdate);
			Project myProjectSession = CurrentProjectContextHolder.getProject();
			Integer currentProjectId = myProjectSession.getId();
			// The session is replaced after the save and stays on the same project;
			// resetSessionProject decides what carries over.
			resetSessionProject(request, currentProjectId);
			
			final String targetPage = 	"userlist.jsp";
			response.sendRedirect("userlist.jsp");


		}catch(Exception e){
			e.printStackTrace();
			mySession.setAttribute("error-user", e);
			// The userId is read again from the request, so for a new user the reserved id does
			// not appear in the URL.
			final String urlError = "user.jsp?userId="+SCUtil.getIntegerProperty(request, "userId");
			response.sendRedirect(urlError);
		}
	}

	/**
	 * All ids are validated first with getDeleteUserListErrorMessages. If any message is produced,
	 * nothing is deleted, and the messages, joined with <br/>, become the error-user exception
	 * shown on userlist.jsp.
	 */
	private void deleteUserList(HttpServletRequest request,HttpServletResponse response) throws IOException {
		HttpSession mySession = request.getSession(false);
		try{
			String userList = request.getParameter("userList");
			
			List<String> errorMessages = getDeleteUserListErrorMessages(userList);
			if(!errorMessages.isEmpty()){
				throw new Exception(StringUtils.join(errorMessages.iterator(), "<br/> "));
			}
			for(String userIdStr:userList.split(",")){
				SpringUtil.getBean(UserDao.class).deleteUser(Integer.parseInt(userIdStr));
			}
			response.sendRedirect("userlist.jsp");

		}catch(Exception e){
			e.printStackTrace();
			mySession.setAttribute("error-user", e);
			response.sendRedirect("userlist.jsp");
		}
	}

	/**
	 * AJAX counterpart of deleteUserList's check: each message becomes a name element inside
	 * prohibited. The messages contain <br/> tags, which would parse as XML elements, so they are
	 * escaped to text before writing. The &#160; references are valid XML and stay as they are.
	 */
	private void validateDeleteUserList(HttpServletRequest request,HttpServletResponse response) throws ServletException {

		StringBuffer xml = new StringBuffer("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");

		try{
			String userIds = request.getParameter("ids");
			List<String> errorMessages = getDeleteUserListErrorMessages(userIds);
			xml.append("<prohibited>");
			for(String message:errorMessages){
				xml.append("<name>");
				xml.append(message);
				xml.append("</name>");
			}
			xml.append("</prohibited>");

			response.setContentType("text/xml");
			PrintWriter printer = response.getWriter();
			printer.write(xml.toString().replaceAll("<br/>", "&lt;br/&gt;"));

		}catch(Exception ex){
			ex.printStackTrace();
			throw new ServletException(ex);
		}
	}

	/**
	 * Collects the reasons not to delete. One message is added if the caller is not an
	 * administrator. For each id, a message is added if it is the caller's own id, and another
	 * listing every project that user owns. Example: if user 9 owns Alpha and Beta, the message
	 * names the user, then lists Alpha and Beta on separate lines using <br/> and non-breaking
	 * spaces. An empty list means deletion may go ahead.
	 */
	private List<String> getDeleteUserListErrorMessages(String userIds) {
		final User currentUser  = CurrentProjectContextHolder.getUser();
		
		List<String> errorMessages = new ArrayList<String>();
		
		List<Project> allProjects = SpringUtil.getBean(ProjectDao.class).getAllProjects();
		
		if (!currentUser.isAdmin() ) {
			errorMessages.add("'"+currentUser.getFirstName()+" "+currentUser.getLastName()+"' is " +
					"not the administrator.");
		}
		for (String userIdStr : userIds.split(",") ) {
			int userId = Integer.parseInt(userIdStr);
			if (currentUser.getId() == userId) {
				errorMessages.add("'"+currentUser.getFirstName()+" "+currentUser.getLastName()+"' is " +
						"the current user.");
			}
			List<String> ownProjects = new ArrayList<String>();
			for (Project project : allProjects) {
				// The owner id is unboxed and compared as an int with the requested id.
				if (project.getOwnerId() == userId) {
					ownProjects.add(project.getName());
				}
			}
			if (!ownProjects.isEmpty()) {
				User user = SpringUtil.getBean(UserDao.class).getUser(userId);
				errorMessages.add("'"+user.getFirstName()+" "+user.getLastName()+"' is " +
						"the owner of the following project(s):<br/>&#160;&#160;&#160;-&#160;" +
						StringUtils.join(ownProjects.iterator(), "<br/>&#160;&#160;&#160;-&#160;"));
			}
		}
		return errorMessages;
	}

	/**
	 * Moves the user to another project by rebuilding the session. resetSessionProject may already
	 * have invalidated the old session when it fails, so the error is stored as error-login in a
	 * session that getSession() creates if needed, and login.jsp is shown.
	 */
	private void switchProject(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException{
		try{
			Integer newProjectId = SCUtil.getIntegerProperty (request, "projectId" );
			resetSessionProject(request, newProjectId);
			final String url = "mainmenu.jsp";
			response.sendRedirect("mainmenu.jsp");

		}catch(Exception e){
			e.printStackTrace();
			HttpSession mySession = request.getSession();
			mySession.setAttribute("error-login", e);
			final String urlError = "login.jsp";
			request.getRequestDispatcher("login.jsp").forward(request, response);
		}
	}

       /**
        * Asks GenerationService to cancel the job identified by historySequence, then returns to
        * backgroundControllerPanel.jsp. On failure it forwards there without recording an error
        * message.
        */
       private void cancelJob(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException{
		try{
			final int historySequence = SCUtil.getIntegerProperty (request, "historySequence" );
			SpringUtil.getBean(GenerationService.class).cancelJob(historySequence);
			final String targetPage = 	"backgroundControllerPanel.jsp";
			response.sendRedirect("backgroundControllerPanel.jsp");

		}catch(Exception e){
			e.printStackTrace();
			final String urlError = "backgroundControllerPanel.jsp";
			request.getRequestDispatcher("backgroundControllerPanel.jsp").forward(request, response);
		}
	}
	
	/**
	 * Sends every project access record as a workbook download. response.reset() clears any
	 * headers or buffered output first, so the file name header and the workbook content type are
	 * the only ones set. Exceptions are not caught here and propagate out of doPost.
	 */
	private void getAllProjectAccessRecordsAsExcel(HttpServletRequest request,HttpServletResponse response) throws IOException {
		OutputStream outS = null;
		try {
			final Workbook tempWB = SpringUtil.getBean(ProjectDao.class).getAllProjectAccessRecordsAsExcel();
			final String fileName = WorkbookUtil.getFilename("projectAccessRecords", tempWB);
			response.reset();
			SCUtil.setFileNameToResponseHeaderDependsOnBrowser(request,response,fileName);
			WorkbookUtil.setResponseContentTypeForWorkbook(response, tempWB);
			outS = response.getOutputStream();
			tempWB.write(outS);
		}finally {
			IOUtils.closeQuietly(outS);
		}
	}	

	/**
	 * Creates a group named by GROUP_NAME. A null name fails Spring's Assert with
	 * IllegalArgumentException; like any other exception it is printed, and the group list is
	 * shown again with no error message.
	 */
	private void createGroup(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {

		try{
			final String name = request.getParameter(GROUP_NAME);
			Assert.isTrue(name != null,
					"Group Name may not be null");
			SpringUtil.getBean(UserDao.class).createGroup(name);
			final String targetPage = 	"groupList.jsp";
			response.sendRedirect("groupList.jsp");

		}catch(Exception e){
			e.printStackTrace();
			final String urlError = "groupList.jsp";
			request.getRequestDispatcher("groupList.jsp").forward(request, response);
		}
	}
	
	/**
	 * Deletes the group given in GROUP_ID, with the same error handling as createGroup.
	 */
	private void deleteGroup(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {

		try{
			final Integer id = SCUtil.getIntegerProperty(request, GROUP_ID);
			Assert.isTrue(id != null,
					"Group Id may not be null");
			SpringUtil.getBean(UserDao.class).deleteGroup(id);
			final String targetPage = 	"groupList.jsp";
			response.sendRedirect("groupList.jsp");

		}catch(Exception e){
			e.printStackTrace();
			final String urlError = "groupList.jsp";
			request.getRequestDispatcher("groupList.jsp").forward(request, response);
		}
	}
	
	/**
	 * Builds a group-detail checkbox name, so user 17 gives u17;
	 * getUserIdFromGroupDetailUserCheckboxId reverses it.
	 */
	public static final String getGroupDetailUserCheckboxId(int userId) {
		return GROUP_DETAIL_USER_ID_PREFIX_FOR_CHECKBOX + userId;
	}
	
	/**
	 * Drops the prefix and parses the rest, so u17 gives 17. Non-digits after the prefix throw
	 * NumberFormatException.
	 */
	private static final int getUserIdFromGroupDetailUserCheckboxId(String checkboxId) {
		final String temp = checkboxId.substring(GROUP_DETAIL_USER_ID_PREFIX_FOR_CHECKBOX.length());
		return Integer.parseInt(temp);
	}

	/**
	 * Administrator only. Renames group GROUP_ID and sets its members to the users whose u
	 * checkboxes were submitted; any parameter name starting with that prefix is parsed as such a
	 * checkbox. Success returns to the group's detail page and failure to the group list.
	 */
	private void updateGroup(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {

		try{
			if (!CurrentProjectContextHolder.getUser().isAdmin()) {
				throw new Exception("Only Administrators can update groups.");
			}
			final Integer id = SCUtil.getIntegerProperty(request, GROUP_ID);
			Assert.isTrue(id != null,
					"Group Id may not be null");
			final String name = request.getParameter(GROUP_NAME);
			Assert.isTrue(name != null,
					"Group Name may not be null");
			
			@SuppressWarnings("unchecked")
			final Enumeration<String> paramNames = request.getParameterNames();
			List<Integer> userIds = new ArrayList<Integer>();
			while (paramNames.hasMoreElements()){
				final String paramName = paramNames.nextElement();
				if(!paramName.startsWith(GROUP_DETAIL_USER_ID_PREFIX_FOR_CHECKBOX)){
					continue;
				}
				final int userId = getUserIdFromGroupDetailUserCheckboxId(paramName);
				userIds.add(userId);
			}
			
			SpringUtil.getBean(UserDao.class).updateGroup(id, name, userIds);
			final String targetPage = 	"groupDetail.jsp?"+GROUP_ID+"="+id;
			response.sendRedirect(targetPage);

		}catch(Exception e){
			e.printStackTrace();
			final String urlError = "groupList.jsp?";
			request.getRequestDispatcher("groupList.jsp?").forward(request, response);
		}
	}
	
	/**
	 * Builds the permission table rows for the project form as HTML inside an XML result element.
	 * A GROUP_ID of -1 means no group and lists the administrators; otherwise the group's members
	 * are listed. The group id is set only on the loaded Project object, to choose which list to
	 * use; this method does not save it. Each row's input names are the ones saveProject parses.
	 */
	private void getUsersListForAjax(HttpServletRequest request, HttpServletResponse response) {
		StringBuffer payload = new StringBuffer("<result>");

		List<User> users = null;
		Integer groupId = SCUtil.getIntegerProperty (request, GROUP_ID);
		final Integer projectId = SCUtil.getIntegerProperty (request, PROJECT_ID);

		if (groupId != null && projectId != null) {
			if (groupId == -1) {
				groupId = null;
			}
			final Project project = SpringUtil.getBean(ProjectDao.class).getProject(projectId);
			project.setGroupId(groupId);
			final Map<Integer, ProjectXUser> usersPermissions = project.getUsersPermissions();
			final UserDao userDao = SpringUtil.getBean(UserDao.class);
			if (project.getGroupId() == null) {
				users = userDao.getAdminUsers();
			} else {
				users = userDao.getUsers(groupId);
			}

			// The project owner is always listed, even when not a member
			// of the selected group.
			final User projectOwner =
					userDao.getUser(project.getOwnerId());
			
			if (!users.contains(projectOwner)) {
				users.add(projectOwner);
			}

			Assert.isTrue(users.contains(projectOwner),
					"user list for permissions assignment must contain project owner");

			// Sorting uses User's natural ordering, so the owner added above is placed among the
			// others rather than last.
			Collections.sort(users);
			for (User user : users) {
				// A user with no ProjectXUser entry gets all four boxes unticked.
				final ProjectXUser userPermissions = usersPermissions.get(user.getId());
				String readChecked = "";
				if (userPermissions != null && userPermissions.hasReadPermission()){
					readChecked = " checked=\"checked\"";
				}
				String writeChecked = "";
				if (userPermissions != null && userPermissions.hasWritePermission()) {
					writeChecked = " checked=\"checked\"";
				}
				String executeChecked = "";
				if (userPermissions != null && userPermissions.hasExecutePermission()) {
					executeChecked = " checked=\"checked\"";
				}
				String libChecked = "";
				if (userPermissions != null && userPermissions.hasLibrarianPermission()) {
					libChecked = " checked=\"checked\"";
				}
				String ownerChecked = "";
				// All owner radio buttons share the name projectOwnerId, so at most one user is
				// submitted as owner.
				if (project.getOwnerId().equals(user.getId())) {
					ownerChecked = " checked=\"checked\"";
				}

				payload.append("<tr>");
				payload.append("<td class=\"standardText\">"+user.getFirstName()+" "+user.getLastName()+"</td>");
				payload.append("<td><input name=\"read-"+user.getId()+"\" type=\"checkbox\""+readChecked+"></input></td>");
				payload.append("<td><input name=\"write-"+user.getId()+"\" type=\"checkbox\""+writeChecked+"></input></td>");
				payload.append("<td><input name=\"execute-"+user.getId()+"\" type=\"checkbox\""+executeChecked+"></input></td>");
				payload.append("<td><input name=\"lib-"+user.getId()+"\" type=\"checkbox\""+libChecked+"></input></td>");
				payload.append("<td><input type=\"radio\" name=\"projectOwnerId\" value=\""+user.getId()+"\""+" "+ownerChecked+"></input></td>");
				payload.append("</tr>");
			}
		} else {
			// A missing id raises an Error instead of returning an XML reply.
			throw new Error("Group ID and/or project ID not found in the servlet request");
		}
		
		payload.append("</result>");
		
		response.setContentType("text/xml");
		PrintWriter printer;
		try {
			printer = response.getWriter();
			printer.write(payload.toString());
		} catch (IOException e) {
			e.printStackTrace();
		}
	}	

	/**
	 * Writes an HTML page for one applied patch. The title holds the patch's type, its name and
	 * its application time in yyyy.MM.dd-HH:mm:ss form, and the stored log is written into the
	 * body as it is. Any exception is rethrown wrapped in an Error.
	 */
	private void viewPatchLog(HttpServletRequest request, HttpServletResponse response) {
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd-HH:mm:ss");
			final int patchId = SCUtil.getIntegerProperty(request, PATCH_ID);
			final AppliedPatch appliedPatch = SpringUtil.getBean(MiscDao.class).getAppliedPatch(patchId);
			response.getWriter().println("<html><head><title>" + appliedPatch.getType() + " application log for: " + appliedPatch.getName() + ", applied on " + sdf.format(appliedPatch.getAppliedOn()));
			response.getWriter().println("</title></head><body>");
			response.getWriter().println(appliedPatch.getLog());
			response.getWriter().println("</body></html>");
		} catch(Exception e) {
			throw new Error(e);
		}
	}
	
	/*
	 * Records a patch as applied without actually running it.
	 */
	private void fakePatch(HttpServletRequest request, HttpServletResponse response) {
		// Administrator only. Logs a PATCH entry under the given name with the fixed text Fake
		// Patch Entry, then redirects to version.jsp. Failures, including the permission check,
		// are rethrown wrapped in an Error.
		try {
			if (!CurrentProjectContextHolder.getUser().isAdmin()) {
				throw new Exception("Only Administrators can record patches.");
			}
			final String patchName = request.getParameter(PATCH_NAME);
			SpringUtil.getBean(MiscDao.class).logPatch(patchName, ProjectBuildService.PATCH_LOG_TYPE.PATCH, "Fake Patch Entry");
			response.sendRedirect("version.jsp");
		} catch(Exception e) {
			throw new Error(e);
		}
	}
	
}
