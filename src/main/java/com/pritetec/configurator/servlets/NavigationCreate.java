/*
 * Handles the navigation editor's requests. It copies the request's parameters into the session,
 * then in edit mode looks up the navigation's missing name or id from the one given. It sets the
 * session's selectedIndex from the navigation type, then picks one action: a multipart upload
 * first, otherwise the "command" parameter. Most actions call NavigationEditorService and forward
 * to navigation.jsp. Session attributes such as mode, navigationName, navigationId and
 * selectedIndex carry over between requests, so an upload depends on the selectedIndex left by an
 * earlier request.
 */
package com.pritetec.configurator.servlets;

import com.zenrilin.configurator.navigation0004.EngineType;
import com.zenrilin.configurator.navigation0004.NavigationConstants;
import com.zenrilin.configurator.navigation0004.NavigationType;
import com.pritetec.configurator.domain.Navigation;
import com.pritetec.configurator.domain.Project;
import com.pritetec.configurator.service.NavigationService;
import com.pritetec.configurator.utility.CurrentProjectContextHolder;
import com.pritetec.configurator.utility.SCUtil;
import com.pritetec.configurator.utility.SpringUtil;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.URLEncoder;
import java.util.List;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.apache.commons.lang.StringEscapeUtils;
import org.apache.poi.ss.usermodel.Workbook;

public class NavigationCreate extends HttpServlet {
		

	/**
	 * GET is sent to doPost so both methods run the same handling.
	 */
	public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException,IOException {
		doPost(request, response);
	}

	public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException,IOException {
		// These three headers stop the browser from showing a cached copy of the editor state.
		response.setHeader("Cache-Control", "no-cache");
		response.setHeader("Pragma", "no-cache");
		response.setDateHeader("Expires", -1);
		HttpSession sess = request.getSession(false);
		// The error is cleared on every request so that an earlier delete failure is not shown
		// again.
		sess.setAttribute("deletionError", "");
		Project project = CurrentProjectContextHolder.getProject();
		// The permission check runs before any session value changes or any command runs.
		Project.checkPermissions(Project.PERMISSIONS_REQUIRED.LIBRARIAN);
		String mode = request.getParameter("mode");
		// Each parameter overwrites its session value only when it is present, so a request that
		// omits it keeps the value from an earlier request.
		if (mode!=null){
			sess.setAttribute("mode",mode);
		}
		String decided = request.getParameter("decided");
		if (decided!=null){
			sess.setAttribute("decided",decided);
		}
		String navigationName = request.getParameter("navigationName");
		if (navigationName!=null){
			sess.setAttribute("navigationName",navigationName);
		}
		Integer navigationId = SCUtil.getIntegerProperty(request,"navigationId");
		if (navigationId!=null){
			sess.setAttribute("navigationId",navigationId);
		}
		Navigation nav =  null;
		String navigationType = request.getParameter("navigationType");
		// "reset" is never stored, so the session keeps its earlier selectedIndex.
		if (navigationType!=null && !navigationType.equals("reset")){
			sess.setAttribute("selectedIndex",navigationType);
		}

		// At most one of the two lookups runs, because they need opposite null states of
		// navigationId and navigationName; when both are given, nav stays null and neither is
		// looked up.
		if (navigationName==null && navigationId != null && mode != null && mode.equals("edit")){
			try{
				nav = SpringUtil.getBean(NavigationService.class).getNavigationById(navigationId.intValue());
				if (nav!=null) sess.setAttribute("navigationName", nav.getName());
			}catch(Exception ex){
				throw new ServletException("Cannot get navigationName from navigationId: ",ex);
			}
		}
		if (navigationId == null && navigationName != null && mode != null && mode.equals("edit")){
			try{
				nav = SpringUtil.getBean(NavigationService.class).getNavigationByName(navigationName);
				if (nav!=null) sess.setAttribute("navigationId", nav.getId());
			}catch(Exception ex){
				throw new ServletException("Cannot get navigationId from navigationName: ", ex);
			}			
		}	
		// A loaded navigation overrides the navigationType parameter: NEWFLDFORM maps to "0" and
		// HTMLFORM to "1", and these indices choose the upload flag below.
		if (nav != null && nav.getType().equals(NavigationType.NEWFLDFORM)){
			sess.setAttribute("selectedIndex", "0");
		}else if (nav != null && nav.getType().equals(NavigationType.HTMLFORM)){
			sess.setAttribute("selectedIndex", "1");
		}
		String command = request.getParameter("command");
		String criterium = request.getParameter("criterium");
		String originalNavigationName = request.getParameter("originalNavigationName");
		String targetNavigationName = request.getParameter("targetNavigationName");
		String formTitle = request.getParameter("formTitle");
		if (formTitle!=null){
			sess.setAttribute("formTitle", formTitle);
		}
		// Multipart content is checked before any command, so an upload wins even if a command
		// parameter is present; selectedIndex "0" uploads with true and "1" with false.
		if (ServletFileUpload.isMultipartContent(request) && 
				  sess.getAttribute("selectedIndex").equals("0")) {
			try{
				// The name is read from the session so that a name looked up above is used.
				NavigationEditorService.uploadNavigation(request,response,true,SCUtil.getStringProperty(sess, "navigationName",false));
			}catch(Throwable t){
				InventoryCreate.dealWithThrowable(t, sess, request, response, "navigation.jsp");						
			}
		}else if (ServletFileUpload.isMultipartContent(request) && 
				  sess.getAttribute("selectedIndex").equals("1")) {
			try{
				NavigationEditorService.uploadNavigation(request,response,false,SCUtil.getStringProperty(sess, "navigationName",false));
			}catch(Throwable t){
				InventoryCreate.dealWithThrowable(t, sess, request, response, "navigation.jsp");						
			}
		}else if (command != null && command.equalsIgnoreCase("init")){	
			sess.setAttribute("deletionError", "");
		}else if (command != null && command.equalsIgnoreCase("cloneNavigation")
				&& originalNavigationName != null && targetNavigationName != null){
			NavigationEditorService.cloneNavigation(request, response, originalNavigationName, targetNavigationName);
		}else if (command != null && command.equalsIgnoreCase("exportFldNavigation")){
			try{
				exportToExcelFile(true,request,response);	
			}catch(Throwable t){
				InventoryCreate.dealWithThrowable(t, sess, request, response, "navigation.jsp");						
			}
		}else if (command != null && command.equalsIgnoreCase("exportHtmlNavigation")){
			try{
				exportToExcelFile(false,request,response);	
			}catch(Throwable t){
				InventoryCreate.dealWithThrowable(t, sess, request, response, "navigation.jsp");						
			}
		}else if (command != null && command.equalsIgnoreCase("save")){
			try{
				NavigationEditorService.save(request, response, project, sess);				
			}catch(Exception e){
				e.printStackTrace();
				sess.setAttribute("status", "Unable to complete the request because of the error: "+e.getMessage());
				request.getRequestDispatcher("navigation.jsp")
				.forward(request, response);	
			}
		} else if (command != null && command.equalsIgnoreCase("deleteNavigation") && navigationName != null){
			NavigationEditorService.deleteNavigation(navigationName, project, sess, response);
		} else if (command != null && command.equalsIgnoreCase("checkNavigationName") && criterium != null
				&& SCUtil.getStringProperty(sess, "mode",true).equalsIgnoreCase("new")){
			NavigationEditorService.checkNavigationName(response, criterium);
		}else if (command != null && command.equalsIgnoreCase("validateControlFlowTypes")){
			String types = request.getParameter("flowTypes");
			String suffices = request.getParameter("suffices");
			
			// flowTypes and suffices are passed through unparsed; each returned string becomes one
			// <result> element.
			List<String> results = NavigationEditorService.validateControlFlowTypes(types,suffices);
			// Each result is XML-escaped so it cannot break the document. For example, "a<b" is
			// written as "a&lt;b".
			StringBuffer xml = new StringBuffer("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
			xml.append("<results>");
			for (String result : results) {
				xml.append("<result>");
				xml.append(StringEscapeUtils.escapeXml(result));
				xml.append("</result>");
			}
			xml.append("</results>");
			
			// Set response content type
			response.setContentType("text/xml");
			PrintWriter printer = response.getWriter();
			
			
			printer.write(xml.toString());
		}
		else if (command != null && command.equalsIgnoreCase("saveOnlyHeaderForFld")){
			try{
				Integer  navigationID = NavigationEditorService.saveHeader(project,
						Integer.parseInt(request.getParameter("navId")),
						null, 
						request.getParameter("modules"),
						request.getParameter("description"),
						NavigationConstants.getMapperTypeEnum(request.getParameter("mapperType")),
						Boolean.parseBoolean(request.getParameter("validateParentChildRelationshipsForMappedData")),
						true);
					// The id is stored here as a String, unlike the Integer stored from the
					// navigationId parameter.
					sess.setAttribute("navigationId", String.valueOf(navigationID));
					sess.setAttribute("status", "SAVED!");		
					// Switching to edit mode makes later requests treat the navigation as
					// existing.
					sess.setAttribute("mode", "edit");					
					request.getRequestDispatcher("navigation.jsp")
					.forward(request, response);																

			}catch(Exception ex){
				ex.printStackTrace();
				sess.setAttribute("status", "Unable to complete the request because of the error: "+ex.getMessage());
				request.getRequestDispatcher("navigation.jsp")
						.forward(request, response);				
			}			
		}
		else if (command != null && command.equalsIgnoreCase("saveOnlyHeaderForHtml")){
			try{
				Integer navigationID = NavigationEditorService.saveHeader(project,
						Integer.parseInt(request.getParameter("navId")),
						EngineType.Enum.forString(request.getParameter("engineType")),
						request.getParameter("modules"),
						request.getParameter("description"),
						NavigationConstants.getMapperTypeEnum(request.getParameter("mapperType")),
						Boolean.parseBoolean(request.getParameter("validateParentChildRelationshipsForMappedData")),
						false);
					sess.setAttribute("navigationId", String.valueOf(navigationID));
					sess.setAttribute("status", "SAVED!");		
					sess.setAttribute("mode", "edit");
					request.getRequestDispatcher("navigation.jsp")
					.forward(request, response);					
				}catch(Exception ex){
				ex.printStackTrace();
				sess.setAttribute("status", "Unable to complete the request because of the error: "+ex.getMessage());
				request.getRequestDispatcher("navigation.jsp")
						.forward(request, response);				
			}			
		}
		else{
			// Requests with no command, or with one that no branch above accepts, go to
			// defineMode.
			NavigationEditorService.defineMode(request, response, sess);
		}
	}
	
	/**
	 * Builds the workbook, keeps it in the session under a key made from the navigation name, and
	 * forwards to exportNavigation.jsp with the name URL-encoded. For example, "My Nav" is stored
	 * as "exportedNavigation-My Nav" and passed as navigationName=My+Nav.
	 */
	private void exportToExcelFile(boolean isFld,HttpServletRequest request, HttpServletResponse response) throws Exception{
		HttpSession sess = request.getSession(false);
		Workbook wb = NavigationEditorService.exportNavigation(request.getParameter("navigationName"),isFld);
		String navName = request.getParameter("navigationName");
		sess.setAttribute("exportedNavigation-"+navName, wb);
		RequestDispatcher dispatcher = request.getRequestDispatcher("exportNavigation.jsp?navigationName="+URLEncoder.encode(navName, "UTF-8"));
		dispatcher.forward(request, response);
	}
}
