/*
 * Servlet behind the inventory editor. GET is handled the same as POST. Each request turns off
 * caching, checks for librarian permission, and copies the selected request parameters into the
 * session. In edit mode it then resolves whichever of tableName or tableId is missing through
 * InventoryService. Finally it dispatches either on a multipart upload or on the "command"
 * parameter to InventoryEditorService operations or to the Excel export. Most failures go through
 * dealWithThrowable, which logs the throwable, stores its messages as the session "status", and
 * forwards to a JSP.
 */
package com.pritetec.configurator.servlets;

import com.pritetec.configurator.domain.Project;
import com.pritetec.configurator.service.InventoryService;
import com.pritetec.configurator.utility.CurrentProjectContextHolder;
import com.pritetec.configurator.utility.SCUtil;
import com.pritetec.configurator.utility.SpringUtil;

import java.io.IOException;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.apache.poi.ss.usermodel.Workbook;

//CHECKSTYLE:OFF

/**
 * Servlet implementation class for Servlet: InventoryCreate
 * 
 */
public class InventoryCreate extends HttpServlet
 {
	
	/**
	 * Newlines become <br/> so a multi-line message chain displays on separate lines in HTML; for
	 * example, "A\nB" is stored as "A<br/>B".
	 */
	public static void setAllThrowableMessages(Throwable t, HttpSession sess) {
		sess.setAttribute("status", SCUtil.getAllThrowableMessages(t).replaceAll("\n", "<br/>"));
	}

	/**
	 * Shared error path: prints the stack trace, records the message chain in the session, and
	 * forwards to pageName so that page can show the status.
	 */
	public static void dealWithThrowable(Throwable t, HttpSession sess,
			HttpServletRequest request, HttpServletResponse response, String pageName) {
		t.printStackTrace();
		setAllThrowableMessages(t, sess);
		try {
			// If the forward itself fails, the exception is wrapped in an Error and rethrown, so a
			// second failure is not swallowed.
			request.getRequestDispatcher(pageName).forward(request, response);
		} catch (Exception e) {
			throw new Error(e);
		}
	}

	public InventoryCreate() {
		super();
	}

	/**
	 * GET requests take exactly the same route as POST.
	 */
	public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		doPost(request,  response);
	}
	
	public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		
		// The three headers together ask browsers and proxies not to cache the response.
		response.setHeader("Cache-Control", "no-cache");
		response.setHeader("Pragma", "no-cache");
		response.setDateHeader("Expires", -1);
		// Passing false means no new session is created, so every later session access depends on
		// the caller already having one.
		HttpSession sess = request.getSession(false);

		sess.setAttribute("deletionError", "");
		Project project = CurrentProjectContextHolder.getProject();
		// Runs before any parameter is read, so every command requires LIBRARIAN permission.
		Project.checkPermissions(Project.PERMISSIONS_REQUIRED.LIBRARIAN);
		String decided = request.getParameter("decided");
		if (decided != null) {
			sess.setAttribute("decided", decided);
		}
		String mode = request.getParameter("mode");
		if (mode != null) {
			sess.setAttribute("mode", mode);
		}
		String tableName = request.getParameter("tableName");
		if (tableName != null) {
			sess.setAttribute("tableName", tableName);
		}
		String tableId = request.getParameter("tableId");
		if (tableId != null) {
			sess.setAttribute("tableId", tableId);
		}
		// in case mode is edit, but tableName is not given
		if (tableName == null && tableId != null && mode != null && mode.equals("edit")) {
			try {
				// tableId is parsed as an Integer, so a non-numeric ID ends up wrapped in the
				// ServletException below. Once this block fills tableName, the next block is
				// skipped because tableId is already set.
				tableName = SpringUtil.getBean(InventoryService.class).getInventoryReferenceByID(new Integer(tableId)).getName();
				if (tableName != null) {
					sess.setAttribute("tableName", tableName);
				}
			} catch (Exception ex) {
				throw new ServletException("Cannot get Table Name from Table Id: ", ex);
			}
		}
		// in case mode is edit, but tableId is not given
		if (tableId == null && tableName != null && mode != null && mode.equals("edit")) {
			try {
				// The reverse lookup fills the ID when the request named only the table.
				tableId = String.valueOf(SpringUtil.getBean(InventoryService.class).getInventoryId(tableName, false));
				if (tableId != null) {
					sess.setAttribute("tableId", tableId);
				}
			} catch (Exception ex) {
				throw new ServletException("Cannot get Table Id from Table Name: ", ex);
			}
		}

		String command = request.getParameter("command");		
		String type = request.getParameter("type");
		String criterium = request.getParameter("criterium");
		String originalTableName = request.getParameter("originalTableName");
		String targetTableName = request.getParameter("targetTableName");
		String formTitle = request.getParameter("formTitle");
		if (formTitle != null) {
			sess.setAttribute("formTitle", formTitle);
		}
		String functionId = request.getParameter("functionId");
		if (functionId != null) {
			sess.setAttribute("functionId", functionId);
		}


		// Multipart uploads are checked before any command. The session's "selectedIndex" value,
		// "0" or "1", picks the boolean passed to uploadInventory, and a multipart request never
		// reaches the command branches.
		if (ServletFileUpload.isMultipartContent(request) && sess.getAttribute("selectedIndex").equals("0")) {

			try {
				InventoryEditorService.uploadInventory(request, response, true,	SCUtil.getStringProperty(sess, "tableName", false));
			} catch (Throwable t) {
				dealWithThrowable(t,sess, request,response, "inventory.jsp");
			}
		} else if (ServletFileUpload.isMultipartContent(request) && sess.getAttribute("selectedIndex").equals("1")) {

			try {
				InventoryEditorService.uploadInventory(request, response, false, SCUtil.getStringProperty(sess, "tableName", false));
			} catch (Throwable t) {
				dealWithThrowable(t,sess, request,response, "inventory.jsp");
			}

		} else if (command != null && command.equalsIgnoreCase("init")) {
			// Matching is case-insensitive, and a branch whose required parameters are missing is
			// skipped. For example, cloneInventory without targetTableName falls through to the
			// final else, which clears the status and calls defineMode.
			sess.setAttribute("deletionError", "");
		} else if (command != null && command.equalsIgnoreCase("cloneInventory") && originalTableName != null && targetTableName != null) {
			InventoryEditorService.cloneInventory(request, response, originalTableName, targetTableName);
		} else if (command != null && command.equalsIgnoreCase("save")) {
			try {
				InventoryEditorService.save(request, response, project, sess);
			} catch (Exception e) {
				e.printStackTrace();
				sess.setAttribute("status", "Unable to complete the request because of the following error: " + e.getMessage());
				request.getRequestDispatcher("inventory.jsp").forward(request, response);				
			}
		} else if (command != null && command.equalsIgnoreCase("deleteInventory") && tableName != null ) {

			try {
				InventoryEditorService.deleteInventory(tableName, project, sess,	response);
			} catch (Throwable t) {
				dealWithThrowable(t,sess, request,response, "inventoriesList.jsp");
			}
		} else if (command != null && command.equalsIgnoreCase("exportFldInventory")) {

			try {
				exportToExcelFile(true, request, response);
			} catch (Throwable t) {
				dealWithThrowable(t,sess, request,response, "inventory.jsp");
			}
		} else if (command != null && command.equalsIgnoreCase("exportHtmlInventory")) {

			try {
				exportToExcelFile(false, request, response);
			} catch (Throwable t) {
				dealWithThrowable(t,sess, request,response, "inventory.jsp");
			}
		} else if (command != null && command.equalsIgnoreCase("searchParentTable") && criterium != null) {
			InventoryEditorService.searchParent(response, criterium);
		} else if (command != null && command.equalsIgnoreCase("searchForeignKey") && criterium != null) {
			InventoryEditorService.searchForeignKey(response, criterium);
		} else if (command != null && command.equalsIgnoreCase("checkTableName") && criterium != null && SCUtil.getStringProperty(sess, "mode", true).equalsIgnoreCase("new") ) {
			// Table-name checks are answered only while the session mode is "new"; in other modes
			// the request falls through to later branches.
			InventoryEditorService.checkTableName(response, criterium);
		} else if (command != null && command.equalsIgnoreCase("extractTableAndColumn") && criterium != null) {
			try {
				InventoryEditorService.extractTableAndColumn(response, criterium);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		} else if (command !=null && command.equalsIgnoreCase("suggestFieldTypes") && type != null) {
			InventoryEditorService.suggestFieldTypes(response, type);
		} else if (command !=null && command.equalsIgnoreCase("suggestParentChild")) {
			if (type != null && type.equalsIgnoreCase("parent") && criterium != null){
				InventoryEditorService.searchParent(response, criterium);
			}else if (type != null && type.equalsIgnoreCase("child") && criterium != null){
				InventoryEditorService.searchForeignKey(response, criterium);
			}
		} else if (command !=null && command.equalsIgnoreCase("suggestTemplates") && type != null) {
			InventoryEditorService.suggestTemplates(response, type);
		} else if (command !=null && command.equalsIgnoreCase("suggestHTMLTagNames")) {
			InventoryEditorService.suggestHTMLTagNames(response);
		} else if (command !=null && command.equalsIgnoreCase("suggestNavigateTo") && type != null) {
			try {
				InventoryEditorService.suggestControlNavigateTo(response);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		} else if (command !=null && command.equalsIgnoreCase("saveOnlyHeaderForFld")) {
			try {
				// invId goes through Integer.parseInt, so a missing or non-numeric value throws,
				// and the catch turns that into a status message on inventory.jsp.
				Integer inventoryID = InventoryEditorService.saveHeader(project, Integer.parseInt(request.getParameter("invId")), request.getParameter("parentTable"), request.getParameter("formTitle"), request.getParameter("formName"), request.getParameter("functionName"), request.getParameter("functionId"), request.getParameter("tableSequence"), request.getParameter("blockName"), request.getParameter("oracleMenuPath"), request.getParameter("rscTableDescription"), request.getParameter("defineNavigationMapper"), request.getParameter("updateNavigationMapper"), true);
				// After a header save the session switches to edit mode with the returned ID, so
				// the next visit to inventory.jsp edits the saved inventory.
				sess.setAttribute("tableId", String.valueOf(inventoryID));
				sess.setAttribute("status", "SAVED!");
				sess.setAttribute("mode", "edit");
				request.getRequestDispatcher("inventory.jsp").forward(request, response);	
			} catch (Exception ex) {
				ex.printStackTrace();
				sess.setAttribute("status", "Unable to complete the request because of the error: " +  ex.getMessage());
				request.getRequestDispatcher("inventory.jsp").forward(request, response);		
			}
		} else if (command !=null && command.equalsIgnoreCase("saveOnlyHeaderForHtml")) {
			try {
				// The HTML variant passes null for the form title, form name, function name, block
				// name and menu path, and false as the last flag, where the FLD variant passes
				// true.
				Integer inventoryID = InventoryEditorService.saveHeader(project, Integer.parseInt(request.getParameter("invId")), request.getParameter("parentTable"), null, null, null, request.getParameter("functionId"), request.getParameter("tableSequence"), null, null, request.getParameter("rscTableDescription"), request.getParameter("defineNavigationMapper"), request.getParameter("updateNavigationMapper"), false);
				sess.setAttribute("tableId", String.valueOf(inventoryID));
				sess.setAttribute("status", "SAVED!");
				sess.setAttribute("mode", "edit");
				request.getRequestDispatcher("inventory.jsp").forward(request, response);	
			} catch (Exception ex) {
				ex.printStackTrace();
				sess.setAttribute("status", "Unable to complete the request because of the error: " +  ex.getMessage());
				request.getRequestDispatcher("inventory.jsp").forward(request, response);		
			}
		} else {
			// Fallback for requests that match no branch: the status is cleared and
			// InventoryEditorService.defineMode decides what to show.
			sess.setAttribute("status", "");
			InventoryEditorService.defineMode(request, response, sess);
		}
	}

	private void exportToExcelFile(boolean isFld,
			HttpServletRequest request, HttpServletResponse response) throws Exception {

		HttpSession sess = request.getSession(false);
		
		// The workbook is built from the request's tableName parameter, while the name used below
		// comes from the session.
		Workbook wb = InventoryEditorService.exportInventory(request.getParameter("tableName"), isFld);
				
		String tName = SCUtil.getStringProperty(sess, "tableName", false);
				
		// The workbook is kept in the session under "exportedInventory-" plus the session table
		// name, the same name that is passed in the forwarded query string.
		sess.setAttribute("exportedInventory-"+tName, wb);
			
		// The forward hands the export to exportInventory.jsp within the same request.
		RequestDispatcher dispatcher = request.getRequestDispatcher("exportInventory.jsp?tableName="+tName);          

		dispatcher.forward(request, response);
		
	}
}
