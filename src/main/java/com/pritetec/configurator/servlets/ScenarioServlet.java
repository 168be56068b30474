/*
 * Routes scenario and profile requests to private handlers by the "action" parameter, with doGet
 * forwarding to doPost. The tree-editing handlers (addInjectorNode, deleteNode, loadSubNodes,
 * loadInjectors) write an XML reply directly, or an escaped <error> element if something fails.
 * The page-level handlers redirect to a JSP and pass errors or status messages through session
 * attributes. Several handlers build a NodeManager from the session and a root node id, so they
 * all work on the scenario tree kept in that session. Edits to an open scenario call
 * canUpdateScenario first, which rejects a stale client view before anything changes.
 */
package com.pritetec.configurator.servlets;

import com.pritetec.configurator.dao.ProfileDao;
import com.pritetec.configurator.dao.ScenarioDao;
import com.pritetec.configurator.domain.Node;
import com.pritetec.configurator.domain.Project;
import com.pritetec.configurator.domain.Scenario;
import com.pritetec.configurator.scenario.NodeManager;
import com.pritetec.configurator.scenario.NodeXMLParser;
import com.pritetec.configurator.scenario.ScenarioInventoriesExporter;
import com.pritetec.configurator.scenario.allpending.PendingJob;
import com.pritetec.configurator.service.ControlDataImportService;
import com.pritetec.configurator.service.GenerationService;
import com.pritetec.configurator.utility.BuildLog;
import com.pritetec.configurator.utility.CurrentProjectContextHolder;
import com.pritetec.configurator.utility.SCUtil;
import com.pritetec.configurator.utility.SpringUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.fileupload.FileItem;

public class ScenarioServlet extends HttpServlet {

  /**
   * Default reply type set by doGet, doPost and exportScenario; the XML handlers replace it with
   * text/xml before writing.
   */
  private static final String CONTENT_TYPE = "text/html; charset=UTF-8";

	/**
	 * Adds an injector as a new sibling node under parentNodeId in the session tree and returns
	 * NodeManager's XML for the change. The concurrency check runs before the tree is touched, so
	 * a stale view is rejected without modifying anything.
	 */
	private void addInjectorNode(HttpServletRequest request, HttpServletResponse response) throws IOException {
		HttpSession session = request
				.getSession(false);
		try {
			response.setContentType("text/xml");
			response.setHeader("Cache-Control", "no-cache");
			
			String rootNodeId = request.getParameter("rootNodeId");
			String parentNodeId = request
					.getParameter("parentNodeId");
			String sequenceStr = request.getParameter("sequence");
			String order = request.getParameter("order");
			String injectorIdToAdd = request.getParameter("injectorIdToAdd");
			String injectorTypeToAdd = request.getParameter("injectorTypeToAdd");
			String injectorNameToAdd = request.getParameter("injectorNameToAdd");
			String dateCached = request.getParameter("dateCached");
			// A dateCached of "N/A" becomes null, and canUpdateScenario then never throws its
			// stale-view exception; a missing parameter fails here and is answered as <error>.
			Date time=convertDateCachedStringToTimestamp(dateCached);	
			canUpdateScenario(rootNodeId,time,session);

			// A non-numeric sequence throws NumberFormatException, which the catch below reports
			// as <error>.
			int sequence = Integer.valueOf(sequenceStr);
			
			// Note that rootNodeId will hold a unique scenario identifier
			NodeManager nodeManager = new NodeManager(session,rootNodeId);
			
			String xml = nodeManager.addSiblingNewNode(parentNodeId,injectorIdToAdd,injectorTypeToAdd,injectorNameToAdd,sequence,order);
			response.getWriter().write(xml);		

		} catch (Exception e) {
			e.printStackTrace();
			// The message is escaped so that characters such as '<' cannot break the XML the
			// client parses.
			response.getWriter().write("<error>"+escapeXml(e.getMessage())+"</error>");
		}
	}

	/**
	 * Discards the session copy of the scenario and its pending "not saved" message, then returns
	 * to the list. On failure the exception is stored under "error-save-scenario" plus the id, and
	 * the user goes back to the maintenance page.
	 */
	private void cancelDOMScenario(HttpServletRequest request, HttpServletResponse response) throws IOException {
		HttpSession session = request
				.getSession(false);
		String rootNodeId = request.getParameter("rootNodeId");	
		try {
			NodeManager nodeManager = new NodeManager(session,rootNodeId);
			nodeManager.removeRootNode(rootNodeId);
			session.removeAttribute("msg-save-scenario"+rootNodeId);
			response.sendRedirect("newscenariolist.jsp");		
			
		} catch (Exception e) {
			e.printStackTrace();			
			session.setAttribute("error-save-scenario"+rootNodeId, e);
			response.sendRedirect("scenariomaintenance.jsp?rootId="+rootNodeId);			
		}		
	}

	/**
	 * The id is expected to look like "<scenarioId>:<rest>". For example, "42:x" is checked as
	 * scenario 42, while an id with no colon skips the check. If SCUtil reports a later date and
	 * the client sent a cached date, the session tree is removed before the throw, so the next
	 * display starts without the outdated copy. A non-numeric prefix throws NumberFormatException.
	 */
	private void canUpdateScenario(String id, Date dateCached, HttpSession session) throws Exception {
		int index=id.indexOf(":");
		if (index!=-1) {
			Integer scenarioId = new Integer(id.substring(0,index));
			String latestDate = SCUtil.checkScenarioConcurrentAccess(scenarioId, dateCached);
			if (latestDate!=null && dateCached!=null) {				
				NodeManager nodeManager = new NodeManager(session,id);
				nodeManager.removeRootNode(id);				
				throw new Exception("The view of the Scenario that you are trying to update is not the latest. Someone else already updated the scenario. The scenario will be automatically reloaded.");
			}			
		}		
	}

	/**
	 * "N/A" (any case) means the client has no timestamp. Any other text must match the pattern,
	 * or ParseException propagates to the caller's catch. With "S", the digits after the dot are
	 * read as a millisecond count, so ".5" gives 5 ms.
	 */
	private Date convertDateCachedStringToTimestamp(String dateCached) throws ParseException {
		if (dateCached.equalsIgnoreCase("N/A")) {
			return null;
		}
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S");
		Date date = sdf.parse(dateCached);
		return date;
	}

	/**
	 * getNode and loadSubNodes run before the copy, so ScenarioDao.copyScenario receives the root
	 * after its sub-nodes are loaded into the session tree.
	 */
	private void copyDOMScenario(HttpServletRequest request, HttpServletResponse response) throws IOException {
		HttpSession session = request
				.getSession(false);
		String rootNodeId = request.getParameter("rootId");		
		try {
			NodeManager nodeManager = new NodeManager(session,rootNodeId);
			Node sourceRootNode = nodeManager.getNode(rootNodeId);
			nodeManager.loadSubNodes(rootNodeId);
			SpringUtil.getBean(ScenarioDao.class).copyScenario(sourceRootNode);
			response.sendRedirect("newscenariolist.jsp");			
			
		} catch (Exception e) {
			e.printStackTrace();
			session.setAttribute("error-scenario-list", e);			
			response.sendRedirect("newscenariolist.jsp");						
		}
	}

	/**
	 * The scenario id is the part of rootId before the colon. With no colon, indexOf returns -1,
	 * substring throws, and the catch turns that into a list error.
	 */
	private void deleteDOMScenario(HttpServletRequest request, HttpServletResponse response) throws IOException {
		HttpSession session = request
				.getSession(false);
		String rootNodeId = request.getParameter("rootId");	
		try {
			int index=rootNodeId.indexOf(":");
			Integer scenarioId = new Integer(rootNodeId.substring(0,index));
			
			// Performs the checking to confirm the user can delete the scenario
			SpringUtil.getBean(ProfileDao.class).throwExceptionIfScenarioUsedInProfile(scenarioId);
			
			// Runs only if the profile check above did not throw.
			SpringUtil.getBean(ScenarioDao.class).deleteScenario(scenarioId);
			response.sendRedirect("newscenariolist.jsp");			

		} catch (Throwable e) {
			// Any Throwable, Errors included, is recorded as a new Exception that keeps only the
			// message.
			session.setAttribute("error-scenario-list", new Exception(e.getMessage()));			
			response.sendRedirect("newscenariolist.jsp");			
		} 
	}

	/**
	 * Removes the nodes named in idsToRemove from the session tree and marks the scenario as
	 * having unsaved changes.
	 */
	private void deleteNode(HttpServletRequest request, HttpServletResponse response) throws IOException {
		HttpSession session = request
				.getSession(false);
		try {
			response.setContentType("text/xml");
			response.setHeader("Cache-Control", "no-cache");
			
			String rootNodeId= request.getParameter("rootNodeId");
			String idsToRemove = request.getParameter("idsToRemove");
			String dateCached = request.getParameter("dateCached");
			Date time=convertDateCachedStringToTimestamp(dateCached);	
			canUpdateScenario(rootNodeId,time,session);
			
			NodeManager nodeManager = new NodeManager(session,rootNodeId);
			String xml = nodeManager.removeSiblingNodes(rootNodeId,idsToRemove);
			// The message stays under this key until cancelDOMScenario removes it, or until
			// saveDOMScenario stores its own message under the id that saveScenario returns.
			final String msg="A change has not been saved yet.";
			session.setAttribute("msg-save-scenario"+rootNodeId, msg);							

			response.getWriter().write(xml);		

		} catch (Exception e) {
			e.printStackTrace();
			response.getWriter().write("<error>"+escapeXml(e.getMessage())+"</error>");
		}
		
	}

	/**
	 * Errors, including a missing or invalid profileId, are shown on the profile list through
	 * "error-profile-list".
	 */
	private void deleteProfile(HttpServletRequest request, HttpServletResponse response) throws IOException {
		HttpSession session = request
				.getSession(false);
		Integer profileId = SCUtil.getIntegerProperty(request,"profileId");
		try {
			SpringUtil.getBean(ProfileDao.class).deleteProfile(profileId);
			response.sendRedirect("newprofilelist.jsp");			

		} catch (Exception e) {
			e.printStackTrace();
			session.setAttribute("error-profile-list", e);			
			response.sendRedirect("newprofilelist.jsp");			
		}
	}

	/**
	 * Drops any session copy of the tree before redirecting, so the maintenance page does not
	 * start from an earlier in-session edit.
	 */
	private void displayScenario(HttpServletRequest request, HttpServletResponse response) throws IOException {
		HttpSession session = request
				.getSession(false);
		String rootNodeId = request.getParameter("rootId");	
		try {			
			NodeManager nodeManager = new NodeManager(session,rootNodeId);
			nodeManager.removeRootNode(rootNodeId);
			response.sendRedirect("scenariomaintenance.jsp?rootId="+rootNodeId);			

		} catch (Exception e) {
			e.printStackTrace();
			session.setAttribute("error-scenario-list", e);			
			response.sendRedirect("newscenariolist.jsp");			
		}
	}

	  public void doGet(HttpServletRequest request, HttpServletResponse response)
	      throws ServletException, IOException
	  {
			// The request encoding must be set before any parameter is read, because parameters
			// are decoded on first access.
			response.setContentType(CONTENT_TYPE);
			request.setCharacterEncoding("UTF8");		
			doPost(request,response);    
	  }

	  /**
	   * Dispatches on the action name, ignoring case. Project.checkPermissions is called before
	   * the write actions (READ_WRITE) and before the export and inventory reads (READ_ONLY).
	   * processXMLScenario, displayScenario and the tree-editing actions are dispatched without
	   * that call. A missing action throws NullPointerException, and an unrecognised action leaves
	   * the response empty.
	   */
	  public void doPost(HttpServletRequest request, HttpServletResponse response)
	      throws ServletException, IOException
	  {
			response.setContentType(CONTENT_TYPE);
			request.setCharacterEncoding("UTF8");
			String action = request.getParameter("action");
			if (action.equalsIgnoreCase("importScenario")) {
				Project.checkPermissions(Project.PERMISSIONS_REQUIRED.READ_WRITE);
				importScenario(request,response);
			} else if (action.equalsIgnoreCase("getInventories")) {
				Project.checkPermissions(Project.PERMISSIONS_REQUIRED.READ_ONLY);
				getInventories(request,response);			
			} else if (action.equalsIgnoreCase("exportScenario")) {
				Project.checkPermissions(Project.PERMISSIONS_REQUIRED.READ_ONLY);
				exportScenario(request,response);
			} else if (action.equalsIgnoreCase("processXMLScenario")) {
				processXMLScenario(request,response);
			} else if (action.equalsIgnoreCase("deleteProfile")) {
				Project.checkPermissions(Project.PERMISSIONS_REQUIRED.READ_WRITE);
				deleteProfile(request,response);
			} else if (action.equalsIgnoreCase("displayScenario")) {
				displayScenario(request,response);				
			} else if (action.equalsIgnoreCase("saveDOMScenario")) {
				Project.checkPermissions(Project.PERMISSIONS_REQUIRED.READ_WRITE);
				saveDOMScenario(request,response);				
			} else if (action.equalsIgnoreCase("saveProfile")) {
				Project.checkPermissions(Project.PERMISSIONS_REQUIRED.READ_WRITE);
				saveProfile(request,response);
			} else if (action.equalsIgnoreCase("copyDOMScenario")) {
				Project.checkPermissions(Project.PERMISSIONS_REQUIRED.READ_WRITE);
				copyDOMScenario(request,response);
			} else if (action.equalsIgnoreCase("deleteDOMScenario")) {
				Project.checkPermissions(Project.PERMISSIONS_REQUIRED.READ_WRITE);
				deleteDOMScenario(request,response);
			} else if (action.equalsIgnoreCase("cancelDOMScenario")) {
				Project.checkPermissions(Project.PERMISSIONS_REQUIRED.READ_WRITE);
				cancelDOMScenario(request,response);
			} else if (action.equalsIgnoreCase("loadSubNodes")) {
				loadSubNodes(request,response);
			} else if (action.equalsIgnoreCase("loadInjectors")) {
				loadInjectors(request,response);
			} else if (action.equalsIgnoreCase("addInjectorNode")) {
				addInjectorNode(request,response);
			} else if (action.equalsIgnoreCase("deleteNode")) {
				deleteNode(request,response);								
			} 			
	  }

	  /**
	   * Sends the stored scenario as a downloadable file named after the scenario, for example
	   * "Base.xml" for a scenario named "Base". getScenario is used only to get that name. The
	   * header is set before the body is written. On failure the user is redirected to the list
	   * with the scenarioId in the query.
	   */
	  private void exportScenario(HttpServletRequest request,
			HttpServletResponse response) throws IOException {
		HttpSession mySession = request.getSession(false);
		Integer scenarioId = SCUtil.getIntegerProperty(request,"scenarioId");
		String targetPage="newscenariolist.jsp?scenarioId="+scenarioId;
		try {
	    	Scenario scenario = SpringUtil.getBean(ScenarioDao.class).getScenario(true,scenarioId.toString());
	    	String fileName=scenario.getName()+".xml";
	        response.setContentType(CONTENT_TYPE);
	        SCUtil.setFileNameToResponseHeaderDependsOnBrowser(request, response, fileName);
			String xml = SpringUtil.getBean(ScenarioDao.class).exportScenario(scenarioId);
			OutputStream outS = response.getOutputStream();
			outS.write(xml.getBytes("UTF-8"));
					
		} catch (Exception e) {
			e.printStackTrace();
			mySession.setAttribute("error-scenario-list", e);
			response.sendRedirect(targetPage);
		}
		
	}

	/**
	 * Queues an inventory export job instead of running it. The parameters are [scenarioId,
	 * scenarioName, yes/no flag], and the user is redirected to a status page keyed by the history
	 * sequence.
	 */
	private void getInventories(HttpServletRequest request,
			HttpServletResponse response) throws IOException {
		HttpSession httpSession = request.getSession(false);
		try {				
			Project myProjectSession = CurrentProjectContextHolder.getProject(); 
			Integer projectId = myProjectSession.getId();
			
			Integer scenarioId = SCUtil.getIntegerProperty(request,"scenarioId");
			String scenarioName = request.getParameter("scenarioName");
			String invVersion = request.getParameter("invVersion");
			// Only the exact, case-sensitive value "new" sets the flag; any other value clears it,
			// and a missing parameter throws.
			boolean isNewNotOldInventoryVersion=invVersion.equals("new");
			
			GenerationService generationService = SpringUtil.getBean(GenerationService.class);
			// The sequence is reserved before queuing, so the queued job, the log entry and the
			// status page URL all share the same number.
			int historySequence = generationService.getNextHistorySeq();

			List<String> params = new ArrayList<String>();
			params.add(scenarioId.toString());
			params.add(scenarioName);
			params.add(SCUtil.getBooleanAsYesOrNo(isNewNotOldInventoryVersion));
			
			generationService.insertJobIntoQueue(projectId,PendingJob.JOB_TYPE.IE,params,historySequence);
			ScenarioInventoriesExporter.writeToLog("Pending for exporting scenario  inventories...",historySequence);
					
			String targetPage="exportScenarioInvStatus.jsp?historySequence="+historySequence;
			response.sendRedirect(targetPage);
			
		} catch (Exception e) {
			e.printStackTrace();
			httpSession.setAttribute("error-scenario-list", e);
			response.sendRedirect("newscenariolist.jsp");
		} 
	}

	private void importScenario(HttpServletRequest request,
			HttpServletResponse response) throws IOException {
		HttpSession mySession = request.getSession(false);
		try {		    
		    // Reads the uploaded file and imports the scenarios it contains. Results are collected
		    // in buildLog.
		    FileItem item = SCUtil.getFileItemFromHttpRequest(request);
		    BuildLog buildLog=new BuildLog();
		    SpringUtil.getBean(ControlDataImportService.class)
		    .importScenarios(item,null,false,null,buildLog);
		    // Stores the file-count success message, and throws if the log holds errors or
		    // warnings. A file that imports with warnings therefore still ends on the import page
		    // with an error.
		    SCUtil.setFileCountSuccessMessageAndThrowExceptionIfContainsErrorsOrWarnings(SCUtil.ControlDataType.SCENARIO,request.getSession(false),buildLog);
		    String url="newscenariolist.jsp";
			response.sendRedirect("newscenariolist.jsp");										
		} catch (Exception e) {
			e.printStackTrace();
			mySession.setAttribute("error-scenario-list", e);			
			String targetPage="importScenarioFromXML.jsp";			
			response.sendRedirect("importScenarioFromXML.jsp");							
		}
	}

	/**
	 * Returns the injector list for a type as XML. It is static on NodeManager, so it needs no
	 * session or root node.
	 */
	private void loadInjectors(HttpServletRequest request, HttpServletResponse response) throws IOException {
		try {
			response.setContentType("text/xml");
			response.setHeader("Cache-Control", "no-cache");
			
			
			String injectorType = request.getParameter("injectorType");
			String xml = NodeManager.getInjectorList(injectorType);
			response.getWriter().write(xml);		

		} catch (Exception e) {
			e.printStackTrace();
			response.getWriter().write("<error>"+escapeXml(e.getMessage())+"</error>");
		}
	}

	/**
	 * Returns the XML for the children of nodeId within the session tree rooted at rootNodeId.
	 */
	private void loadSubNodes(HttpServletRequest request, HttpServletResponse response) throws IOException {
		HttpSession session = request.getSession(false);
		try {
			response.setContentType("text/xml");
			response.setHeader("Cache-Control", "no-cache");
			
			String rootNodeId= request.getParameter("rootNodeId");
			String nodeId = request.getParameter("nodeId");
			
			NodeManager nodeManager = new NodeManager(session,rootNodeId);
			String xml = nodeManager.loadSubNodes(nodeId);
			response.getWriter().write(xml);		

		} catch (Exception e) {
			e.printStackTrace();
			response.getWriter().write("<error>"+escapeXml(e.getMessage())+"</error>");
		}
	}

	/**
	 * '&' is replaced first so the entities produced by the later replacements are not escaped
	 * again. For example, "a<b" becomes "a&lt;b". A null message becomes the text "null" through
	 * String.valueOf.
	 */
	private static String escapeXml(String text) {
		return String.valueOf(text)
				.replace("&", "&amp;")
				.replace("<", "&lt;")
				.replace(">", "&gt;")
				.replace("\"", "&quot;")
				.replace("'", "&apos;");
	}

	/**
	 * Passes the raw request body to NodeXMLParser and writes nothing on success. The
	 * InputStreamReader has no charset argument, so it uses the platform default.
	 */
	private void processXMLScenario(
			HttpServletRequest request,
			HttpServletResponse response) throws IOException {
		try {
			response.setContentType("text/xml");
			response.setHeader("Cache-Control", "no-cache");
			BufferedReader reader = new BufferedReader(new InputStreamReader(request.getInputStream()));
			NodeXMLParser xmlParser = new NodeXMLParser();
			xmlParser.parseXML(reader);
		} catch (Exception e) {
			e.printStackTrace();
			response.getWriter().write("ERROR GETTING SCENARIO!!!");
		}
	}

	/**
	 * Checks that the view is current, saves the session tree through NodeManager, then redirects
	 * to the maintenance page with a message keyed by the saved id.
	 */
	private void saveDOMScenario(HttpServletRequest request,
			HttpServletResponse response) throws IOException {
		HttpSession session = request.getSession(false);
		String rootNodeId = request.getParameter("rootNodeId");
		try {
			String dateCached = request.getParameter("dateCached");			
			Date time=convertDateCachedStringToTimestamp(dateCached);	
			canUpdateScenario(rootNodeId,time,session);

			NodeManager nodeManager = new NodeManager(session,rootNodeId);
			// rootNodeId is replaced with the id that saveScenario returns, so the message and the
			// redirect use the saved id. If the save throws, the catch still uses the id from the
			// request.
			rootNodeId = nodeManager.saveScenario(request);
			final String msg="The scenario was successfully saved.";
			session.setAttribute("msg-save-scenario"+rootNodeId, msg);							
			response.sendRedirect("scenariomaintenance.jsp?rootId="+rootNodeId);			
					
		} catch (Exception e) {
			e.printStackTrace();
			session.setAttribute("error-save-scenario"+rootNodeId, e);			
			response.sendRedirect("scenariomaintenance.jsp?rootId="+rootNodeId);							
		}
	}

	/**
	 * Validates the form, then creates or updates a profile and redirects to its page.
	 */
	private void saveProfile(HttpServletRequest request,
			HttpServletResponse response) throws IOException {
	    HttpSession session = request.getSession(false);
		Integer profileId = SCUtil.getIntegerProperty(request,"profileId");
		try {
			String profileName = request.getParameter("profileName");
			String profileDescription = request.getParameter("profileDescription");
			Integer scenarioId=SCUtil.getIntegerProperty(request,"scenarioId");
			String selectedFilters = request.getParameter("selectedFilters");
			String isFoundationYOrN = request.getParameter("isFoundationYOrN");
			boolean isFoundation = SCUtil.getYesOrNoAsBoolean(isFoundationYOrN);
	
			Properties p = new Properties();
			// The order of the checks sets which error appears first: a blank name, then special
			// characters in the name, then blank filters. A blank description is not an error and
			// is stored as "N/A".
			if (profileName==null||profileName.trim().equalsIgnoreCase("")) {
				throw new Exception("The profile name cannot be blank.");
			}
			if (SCUtil.hasSpecialCharacters(profileName)) {
	              throw new Exception("Special characters not allowed in the name: '"+profileName+"'");			
			}
			
			if (profileDescription==null||profileDescription.trim().equalsIgnoreCase("")) {
				profileDescription="N/A";
			}
			if (selectedFilters==null||selectedFilters.trim().equalsIgnoreCase("")) {
				throw new Exception("The label cannot be blank.");
			}
			
			p.setProperty("profileName", profileName);
			p.setProperty("profileDescription", profileDescription);
			// A missing scenarioId throws NullPointerException here, which is shown as a profile
			// error.
			p.setProperty("scenarioId",scenarioId.toString());
			p.setProperty("filterInclusive", selectedFilters);
			
			// The exclusion filter is always saved as empty.
			String excFilter="";			
			p.setProperty("excFilter", excFilter);
			boolean isNewProfile=false;
			// A missing profileId or -1 means a new profile; any other id updates the existing
			// profile.
			if (profileId==null||profileId.equals(-1)) {
			    isNewProfile=true;				
			}
			profileId=SpringUtil.getBean(ProfileDao.class).saveProfile(isNewProfile,profileId,p,isFoundation);
			final String msg="The profile was successfully saved.";
			session.setAttribute("msg-save-profile"+profileId, msg);							
			response.sendRedirect("newprofile.jsp?profileId="+profileId);						
	
		} catch (Exception e) {			
			// The error key carries no profile id, unlike the success message key.
			session.setAttribute("error-profile", e);						
			response.sendRedirect("newprofile.jsp?profileId="+profileId);						
		}
	}	
}
