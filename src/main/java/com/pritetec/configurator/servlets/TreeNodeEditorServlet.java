/*
 * Dispatches requests on the command parameter to script library maintenance, report generation
 * and downloads, bulk changes to labelled data, a menu tree viewer, and server usage reports for
 * administrators. doGet handles the zip download, script export and tree view commands itself and
 * forwards every other command to doPost, which checks the permission each command needs before
 * calling its handler. Many data-changing handlers validate request values, reserve a history
 * sequence from GenerationService, create that sequence's temp folder, and queue a typed
 * PendingJob with a positional list of string parameters. They then redirect to a status page
 * keyed by that sequence. Most handlers catch their own failures and either store them in the
 * session before redirecting to the page that shows them, or write an error into the response.
 */
package com.pritetec.configurator.servlets;

import com.pritetec.configurator.autoinjectors.general.GeneralMnt;
import com.pritetec.configurator.dao.ApiScriptDao;
import com.pritetec.configurator.dao.ProfileDao;
import com.pritetec.configurator.dao.ProjectDao;
import com.pritetec.configurator.dao.ScenarioDao;
import com.pritetec.configurator.dao.ScriptDao;
import com.pritetec.configurator.dao.util.AuditReportGeneratorCallback;
import com.pritetec.configurator.domain.ApiScript;
import com.pritetec.configurator.domain.IdAndName;
import com.pritetec.configurator.domain.Project;
import com.pritetec.configurator.domain.ProjectXUser;
import com.pritetec.configurator.knowledge.reports.ReportGenerationEngine;
import com.pritetec.configurator.knowledge.reports.ReportUtils;
import com.pritetec.configurator.scenario.allpending.PendingJob;
import com.pritetec.configurator.service.ControlDataImportService;
import com.pritetec.configurator.service.DataService;
import com.pritetec.configurator.service.FoundationService;
import com.pritetec.configurator.service.GenerationService;
import com.pritetec.configurator.utility.BuildLog;
import com.pritetec.configurator.utility.CurrentProjectContextHolder;
import com.pritetec.configurator.utility.FileType;
import com.pritetec.configurator.utility.HtmlUtil;
import com.pritetec.configurator.utility.SCUtil;
import com.pritetec.configurator.utility.ServerUsageReport;
import com.pritetec.configurator.utility.SpringUtil;
import com.pritetec.configurator.utility.VersionStringExtractor;
import com.pritetec.configurator.utility.Viewer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.net.URLEncoder;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.SortedMap;
import java.util.SortedSet;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.io.IOUtils;
import org.apache.poi.ss.usermodel.Workbook;
import org.springframework.util.Assert;

public class TreeNodeEditorServlet extends HttpServlet {

	/**
	 * Default response type that doPost sets before dispatching. Handlers that return XML or files
	 * set their own type, and downloadServerUsageReport clears it with response.reset().
	 */
	private static final String CONTENT_TYPE = "text/html; charset=UTF-8";
	
	public static final String TREE_NODE_EXCEPTION = "TREE_NODE_EXCEPTION";	
	public static final String SERVLET_NAME = "TreeNodeEditorServlet";
	/**
	 * Values of the command request parameter. doGet handles EXPORT_SCRIPT itself, while the
	 * delete and import commands reach their handlers through doPost.
	 */
	public static final String COMMAND_DELETE_SCRIPT = "DELETE_SCRIPT";
	public static final String COMMAND_IMPORT_SCRIPT = "IMPORT_SCRIPT";
	public static final String COMMAND_EXPORT_SCRIPT = "EXPORT_SCRIPT";
	
	/**
	 * Request parameter names shared by the script handlers. SCRIPT_TYPE must be SCR or API; any
	 * other value makes deleteScript, exportScript and importScript throw.
	 */
	public static final String SCRIPT_ID = "SCRIPT_ID";
	public static final String SCRIPT_TYPE = "SCRIPT_TYPE";
	/**
	 * BR100_REPORT_TYPE names the request parameter and the three values below are what it may
	 * hold. generateReport demands a selection only for BY_SCENARIO and BY_PROFILE, so LABELS_ONLY
	 * passes with nothing selected.
	 */
	public static final String BR100_REPORT_TYPE = "BR100_REPORT_TYPE";
	public static final String BR100_REPORT_TYPE_LABELS_ONLY = "LABELS_ONLY";
	public static final String BR100_REPORT_TYPE_BY_SCENARIO = "BY_SCENARIO";
	public static final String BR100_REPORT_TYPE_BY_PROFILE = "BY_PROFILE";
		
	/**
	 * Session and request keys shared by generateServerUsageReport, its background worker and
	 * downloadServerUsageReport. The worker sets ERROR on failure and sets COMPLETE to true when
	 * it ends. The start time is recorded when the job is launched.
	 */
	public static final String SERVER_USAGE_REPORT_COMPLETE = "SERVER_USAGE_REPORT_COMPLETE";
	public static final String HISTORY_SEQUENCE = "HISTORY_SEQUENCE";
	public static final String ERROR = "ERROR";
	public static final String SERVER_USAGE_REPORT_START_TIME = "SERVER_USAGE_REPORT_START_TIME";
	/**
	 * The worker writes the workbook under the first name, and downloadServerUsageReport serves
	 * the second name from the same sequence folder. The compression step therefore has to leave
	 * its output with the .7z suffix appended to the workbook name.
	 */
	private static final String SERVER_USAGE_REPORT_FILENAME = "serverUsageReport.xlsx";
	private static final String COMPRESSED_SERVER_USAGE_REPORT_FILENAME = SERVER_USAGE_REPORT_FILENAME + ".7z";	
	
	/**
	 * Runs the scenario usage check before deleting, so if that check throws, the delete never
	 * happens and the exception is stored under error-script. SCR scripts are deleted through
	 * ScriptDao and API scripts through ApiScriptDao, each with its own flags to the scenario
	 * check. Success and failure both redirect to scriptlist.jsp, and the page tells them apart by
	 * the session attribute.
	 */
	private static void deleteScript(HttpServletRequest request,
			HttpServletResponse response) throws IOException {
		try {
			int id = SCUtil.getIntegerProperty(request, SCRIPT_ID);
			String type = request.getParameter(SCRIPT_TYPE);
			if (type.equals("SCR")) {
				SpringUtil.getBean(ScenarioDao.class).getMessageOrThrowExceptionIfScriptUsedInScenario(
						id, true, true);
				SpringUtil.getBean(ScriptDao.class).deleteScript(id);  			
			} else if (type.equals("API")) {
				SpringUtil.getBean(ScenarioDao.class).getMessageOrThrowExceptionIfScriptUsedInScenario(
						id, true, false);
				SpringUtil.getBean(ApiScriptDao.class).deleteApiScript(id);					
			} else {
				throw new Error("Uncrecognized script type: " + type);
			}
			response.sendRedirect("scriptlist.jsp");
		}  catch (Throwable ex) {
			ex.printStackTrace();
			request.getSession().setAttribute("error-script", ex);
			response.sendRedirect("scriptlist.jsp");
		}  
	}

	/**
	 * Handles only the getZip, EXPORT_SCRIPT and views-list commands directly, returning after
	 * each. Any other command, including the ones only doPost knows, is passed to doPost with the
	 * same request and response. A missing command parameter makes equalsIgnoreCase throw, and
	 * that exception is rethrown wrapped in an Error.
	 */
	public void doGet(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		boolean error = false;
		try {
			String command = request.getParameter("command");
			
			if (command.equalsIgnoreCase("getZip")) {
				getZipFile(request, response);
				return ;
			} else if (command.equalsIgnoreCase(COMMAND_EXPORT_SCRIPT)) {
				exportScript(request, response);
				return ;				
			} else if (command.equalsIgnoreCase("views-list")) {
				
				// processView writes its own XML reply, including any error element, so returning
				// here means doPost never runs for a tree view request.
				error = processView(request, response);
				return ;
			}
		} catch (Exception e) {
			throw new Error(e);
		}

		if (error == false) {
			doPost(request, response);
		}
	}

	/**
	 * Sets the HTML content type first, then calls the permission check each command needs before
	 * its handler. LIBRARIAN guards changes to scripts and data, READ_EXECUTE guards report work,
	 * READ_ONLY guards the row count queries, and the admin flag guards the server usage report.
	 * Any exception, including the Error for an unknown command, is rethrown wrapped in an Error,
	 * so the container reports it instead of a handler page.
	 */
	public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		try {
			response.setContentType(CONTENT_TYPE);
			
			String command = request.getParameter("command");
			if (command.equalsIgnoreCase(COMMAND_IMPORT_SCRIPT)) {
				Project.checkPermissions(Project.PERMISSIONS_REQUIRED.LIBRARIAN);
				importScript(request, response);
			} else if (command.equalsIgnoreCase(COMMAND_DELETE_SCRIPT)) {
				Project.checkPermissions(Project.PERMISSIONS_REQUIRED.LIBRARIAN);
				deleteScript(request, response);
			} else if (command.equalsIgnoreCase("generateReport")) {
				Project.checkPermissions(Project.PERMISSIONS_REQUIRED.READ_EXECUTE);
				generateReport(request, response);
			} else if (command.equalsIgnoreCase("populateTableColumns")) {
				Project.checkPermissions(Project.PERMISSIONS_REQUIRED.READ_EXECUTE);
				populateTableColumns(request, response);
			} else if (command.equalsIgnoreCase("versionControl")) {
				Project.checkPermissions(Project.PERMISSIONS_REQUIRED.LIBRARIAN);
				versionControl(request, response);
			} else if (command.equalsIgnoreCase("massReplace")) {	
				Project.checkPermissions(Project.PERMISSIONS_REQUIRED.LIBRARIAN);
				massReplace(request, response);	
			} else if (command.equalsIgnoreCase("ACTION_REPLACE_UPLOAD_TEMPLATE")) {	
				Project.checkPermissions(Project.PERMISSIONS_REQUIRED.LIBRARIAN);
				massReplaceFromTemplate(request, response);					
			} else if (command.equalsIgnoreCase("massDeleteAll")) {	
				Project.checkPermissions(Project.PERMISSIONS_REQUIRED.LIBRARIAN);
				massDeleteAll(request, response);	
			} else if (command.equalsIgnoreCase("massDeleteMatching")) {	
				Project.checkPermissions(Project.PERMISSIONS_REQUIRED.LIBRARIAN);
				massDeleteMatching(request, response);	
			} else if (command.equalsIgnoreCase("massCopyAll")) {	
				Project.checkPermissions(Project.PERMISSIONS_REQUIRED.LIBRARIAN);
				massCopyAll(request, response);	
			} else if (command.equalsIgnoreCase("massCopyMatching")) {	
				Project.checkPermissions(Project.PERMISSIONS_REQUIRED.LIBRARIAN);
				massCopyMatching(request, response);					
			} else if (command.equalsIgnoreCase("getTableRows")) {	
				Project.checkPermissions(Project.PERMISSIONS_REQUIRED.READ_ONLY);
				getTableRows(request, response);	
			} else if (command.equalsIgnoreCase("getTableRowsForComparisonReport")) {	
                Project.checkPermissions(Project.PERMISSIONS_REQUIRED.READ_ONLY);
                getTableRowsForComparisonReport(request, response);
            } else if (command.equalsIgnoreCase("generateReinjectionLabels")) {	
				Project.checkPermissions(Project.PERMISSIONS_REQUIRED.LIBRARIAN);
				generateReinjectionLabels(request, response);									
			} else if (command.equalsIgnoreCase("massCopyProfile")) {	
				Project.checkPermissions(Project.PERMISSIONS_REQUIRED.LIBRARIAN);
				massCopyProfile(request, response);	
			} else if (command.equalsIgnoreCase("updateMapper")) {	
				Project.checkPermissions(Project.PERMISSIONS_REQUIRED.LIBRARIAN);
				updateMapper(request, response);		
			} else if (command.equalsIgnoreCase("createFakeParents")) {	
				Project.checkPermissions(Project.PERMISSIONS_REQUIRED.LIBRARIAN);
				createFakeParents(request, response);
			} else if (command.equalsIgnoreCase("deleteDuplicateRecordsInNavigation")) {		
				Project.checkPermissions(Project.PERMISSIONS_REQUIRED.LIBRARIAN);
				deleteDuplicateRecordsInNavigation(request, response);				
			} else if (command.equalsIgnoreCase("generateServerUsageReport")) {
				// Assert.isTrue throws IllegalArgumentException for a non-admin user. Both server
				// usage handlers repeat this assertion themselves.
				Assert.isTrue(CurrentProjectContextHolder.getUser().isAdmin());
				generateServerUsageReport(request, response);
			} else if (command.equalsIgnoreCase("downloadServerUsageReport")) {
				Assert.isTrue(CurrentProjectContextHolder.getUser().isAdmin());
				downloadServerUsageReport(request, response);
			} else { 
				throw new Error("Unknown command type = \"" + command + "\"");
			}
		} catch (Exception ex) {
			throw new Error(ex);
		}
	}
	
    /**
     * Returns an XML document listing tables with their row counts for the given menu and label
     * filters, largest count first. DataService returns a map from each row count to the tables
     * having that count. This method flattens it into one entry per table, sorts the entries, and
     * writes name, id and dataRows attributes. Zero-row tables are left out unless
     * isEmptyTablesEmbedded is true.
     */
    private void getTableRows(HttpServletRequest request, HttpServletResponse response) throws Exception {
        StringBuffer payload = new StringBuffer("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
        String rootMenuId = request.getParameter("rootMenuId");
        String rootMenuPrompt = request.getParameter("rootMenuPrompt");
        String selectedScenarioIdFilter = request.getParameter("scenarioId");
        List<String> filters = getFilterListFromRequestParameter(request, "filters");
        boolean isAudit = Boolean.parseBoolean(request.getParameter("isAudit"));
        SortedMap<Long, SortedSet<IdAndName>> rowCountToTableSetMap = null;
        // getFilterListFromRequestParameter never returns an empty list, so the audit query runs
        // whenever isAudit is true. A request with no filters passes a single null filter.
        if (isAudit && filters.size() > 0) { 
            rowCountToTableSetMap = SpringUtil.getBean(DataService.class).getAuditRowCountToInventoryReferenceListMap(rootMenuId, rootMenuPrompt, 
                    filters, null, null);
        } else if (!isAudit) {
            rowCountToTableSetMap = SpringUtil.getBean(DataService.class).getRowCountToInventoryReferenceListMap(
                    rootMenuId, rootMenuPrompt, filters);
        }
        List<TableRowCountsInfo> tableRowCountsInfoList = new ArrayList<TableRowCountsInfo>();
        if (rowCountToTableSetMap != null) { 
            for (Map.Entry<Long, SortedSet<IdAndName>> entry : rowCountToTableSetMap.entrySet()) { 
                for (IdAndName table : entry.getValue()) { 
                    // Every table in a set shares that set's key as its count. For example, a map
                    // {0=[A], 12=[B, C]} yields A with 0, B with 12 and C with 12, which the sort
                    // below reorders to B, C, A.
                    tableRowCountsInfoList.add(new TableRowCountsInfo(table.getId(), table.getName(), entry.getKey().intValue()));
                }
            }
            Collections.sort(tableRowCountsInfoList, TableRowCountsInfo.getReverseDataRowsComparator());
        }
        payload.append("<result>");
        // Boolean.parseBoolean accepts only the text true, in any case, so a missing parameter or
        // any other value hides empty tables.
        boolean includeEmptyTables = Boolean.parseBoolean(request.getParameter("isEmptyTablesEmbedded"));
        for (TableRowCountsInfo tableRowCountsInfo : tableRowCountsInfoList) {
            if (!includeEmptyTables && tableRowCountsInfo.isEmpty()) { 
                continue;
            }
            payload.append("<table name=\"");
            payload.append(tableRowCountsInfo.name);
            payload.append("\" id=\"");
            payload.append(tableRowCountsInfo.id);
            payload.append("\" dataRows=\"");
            payload.append(tableRowCountsInfo.dataRows);
            payload.append("\"/>");
        }
        payload.append("</result>");
        response.setContentType("text/xml");
        PrintWriter printer = response.getWriter();
        printer.write(payload.toString());
    }
    
    /**
     * Counts rows per table for the source filters and again for the target filters, then merges
     * both results into one entry per table seen on either side. A table missing from one side
     * counts as 0 there. diffRows is source minus target and totalRows is their sum. Entries are
     * sorted by descending diffRows and written as XML with all four counts.
     */
    private void getTableRowsForComparisonReport(HttpServletRequest request, HttpServletResponse response) throws Exception {
        StringBuffer payload = new StringBuffer("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
        String rootMenuId = request.getParameter("rootMenuId");
        String rootMenuPrompt = request.getParameter("rootMenuPrompt");
        List<String> filters = getFilterListFromRequestParameter(request, "filters");
        List<String> targetFilters = getFilterListFromRequestParameter(request, "targetFilters");
        SortedMap<Long, SortedSet<IdAndName>> sourceRowCountToTableSetMap = SpringUtil.getBean(DataService.class).getRowCountToInventoryReferenceListMap(
                rootMenuId, rootMenuPrompt, filters);
        SortedMap<Long, SortedSet<IdAndName>> targetRowCountToTableSetMap = SpringUtil.getBean(DataService.class).getRowCountToInventoryReferenceListMap(
                rootMenuId, rootMenuPrompt, targetFilters);
        Map<IdAndName,Long> sourceRowCountMap = new HashMap<IdAndName, Long>();
        Map<IdAndName,Long> targetRowCountMap = new HashMap<IdAndName, Long>();
        // The union relies on IdAndName equality and hashing, so a table returned by both queries
        // becomes a single entry only when those methods treat the two objects as equal.
        Set<IdAndName> allTableSet  = new HashSet<IdAndName>();
        for (Map.Entry<Long, SortedSet<IdAndName>> entry : sourceRowCountToTableSetMap.entrySet()) {
            for (IdAndName table : entry.getValue()) { 
                sourceRowCountMap.put(table, entry.getKey());
                allTableSet.add(table);
            }
        }
        for (Map.Entry<Long, SortedSet<IdAndName>> entry : targetRowCountToTableSetMap.entrySet()) {
            for (IdAndName table : entry.getValue()) { 
                targetRowCountMap.put(table, entry.getKey());
                allTableSet.add(table);
            }
        }
        List<TableRowCountsInfo> tableRowCountsInfoList = new ArrayList<TableRowCountsInfo>();
        // A HashSet iterates in no fixed order, which is why the list is sorted once it is built.
        for (IdAndName table : allTableSet) {
            int sourceRows = sourceRowCountMap.containsKey(table) ? sourceRowCountMap.get(table).intValue() : 0;
            int targetRows = targetRowCountMap.containsKey(table) ? targetRowCountMap.get(table).intValue() : 0;
            // For 10 source rows and 4 target rows this gives diffRows 6 and totalRows 14. For 0
            // source and 7 target rows it gives -7 and 7, which sorts after every table with a
            // surplus or equal source count.
            int diffRows = sourceRows - targetRows;
            int totalRows = sourceRows + targetRows;
            tableRowCountsInfoList.add(new TableRowCountsInfo(table.getId(), table.getName(), sourceRows, targetRows, diffRows, totalRows));
        }
        Collections.sort(tableRowCountsInfoList, TableRowCountsInfo.getReverseDiffRowsComparator());
        payload.append("<result>");
        boolean includeEmptyTables = Boolean.parseBoolean(request.getParameter("isEmptyTablesEmbedded"));
        for (TableRowCountsInfo tableRowCountsInfo : tableRowCountsInfoList) {
            // Comparison entries always have dataRows 0, so a table counts as empty only when both
            // its source and target counts are 0.
            if (!includeEmptyTables && tableRowCountsInfo.isEmpty()) { 
                continue;
            }
            payload.append("<table name=\"");
            payload.append(tableRowCountsInfo.name);
            payload.append("\" id=\"");
            payload.append(tableRowCountsInfo.id);
            payload.append("\" sourceRows=\"");
            payload.append(tableRowCountsInfo.sourceRows);
            payload.append("\" targetRows=\"");
            payload.append(tableRowCountsInfo.targetRows);
            payload.append("\" diffRows=\"");
            payload.append(tableRowCountsInfo.diffRows);
            payload.append("\" totalRows=\"");
            payload.append(tableRowCountsInfo.totalRows);
            payload.append("\"/>");
        }
        payload.append("</result>");
        response.setContentType("text/xml");
        PrintWriter printer = response.getWriter();
        printer.write(payload.toString());
    }
    
    /**
     * Returns the parameter's values as a list, or a one-element list holding null when the
     * parameter is absent or has no values, so callers always get at least one filter. The list
     * from Arrays.asList is fixed-size, so callers cannot add or remove entries.
     */
    private List<String> getFilterListFromRequestParameter(HttpServletRequest request, String parameterName) {
        String[] filterArray = request.getParameterValues(parameterName);
        List<String> filters = null;
        if (filterArray == null || filterArray.length == 0) {
            filters = new ArrayList<String>();
            filters.add(null);
        } else { 
            filters = Arrays.asList(filterArray);
        }
        return filters;
    }
    
    /**
     * Row count record used only to sort and render the two XML replies. The three-argument
     * constructor fills dataRows for the single-query view, and the six-argument one fills the
     * comparison counts. Fields the chosen constructor skips stay 0, and isEmpty relies on that.
     */
    private static class TableRowCountsInfo {
        private int id;
        private String name;
        private int dataRows;
        private int sourceRows;
        private int targetRows;
        private int diffRows;
        private int totalRows;

        private TableRowCountsInfo(int id, String name, int dataRows) {
            this.id = id;
            this.name = name;
            this.dataRows = dataRows;
        }
        
        private TableRowCountsInfo(int id, String name, int sourceRows, int targetRows, int diffRows, int totalRows) {
            this.id = id;
            this.name = name;
            this.sourceRows = sourceRows;
            this.targetRows = targetRows;
            this.diffRows = diffRows;
            this.totalRows = totalRows;
        }
        
        /**
         * Checks all three counts so one method serves both kinds of entry, since each constructor
         * leaves the other kind's counts at 0.
         */
        private boolean isEmpty() { 
            return dataRows == 0 && sourceRows == 0 && targetRows == 0;
        }
        
        /*
         * Orders by descending diff row count, then by case-insensitive table name.
         */
        private static Comparator<TableRowCountsInfo> getReverseDiffRowsComparator() {
            Comparator<TableRowCountsInfo> comparator = new Comparator<TableRowCountsInfo>() {
                @Override
                public int compare(TableRowCountsInfo o1, TableRowCountsInfo o2) {
                    // Subtracting puts the larger diff first. If o1 has 2 and o2 has 9, the result
                    // 7 is positive, so o2 sorts ahead.
                    if (o2.diffRows != o1.diffRows) {
                        return o2.diffRows - o1.diffRows;
                    }
                    // Names are lowercased before comparing, so Alpha and alpha tie. Because
                    // Collections.sort is stable, tied entries keep their list order.
                    return o1.name.toLowerCase().compareTo(o2.name.toLowerCase());
                }
            };
            return comparator;
        }
        
        /*
         * Orders by descending data row count, then by case-insensitive table name.
         */
        private static Comparator<TableRowCountsInfo> getReverseDataRowsComparator() {
            Comparator<TableRowCountsInfo> comparator = new Comparator<TableRowCountsInfo>() {
                @Override
                public int compare(TableRowCountsInfo o1, TableRowCountsInfo o2) {
                    if (o2.dataRows != o1.dataRows) {
                        return o2.dataRows - o1.dataRows;
                    }
                    return o1.name.toLowerCase().compareTo(o2.name.toLowerCase());
                }
            };
            return comparator;
        }
    }
    
    /**
     * Builds the script's XML and sends it as a file named after the script with an .xml suffix.
     * SCR scripts are exported through ScriptDao by name and id, while API scripts already carry
     * their XML. The body is written as UTF-8 bytes. Failures are stored under error-script and
     * redirect to scriptlist.jsp, which only works while nothing has been written to the response.
     */
    private void exportScript(HttpServletRequest request, HttpServletResponse response) throws Exception {
        try {
            int id = SCUtil.getIntegerProperty(request, SCRIPT_ID);
            String type = request.getParameter(SCRIPT_TYPE);
            String scriptName = null;
            String xml = null;
            if (type.equals("SCR")) {
                scriptName = SpringUtil.getBean(ScriptDao.class).getScriptName(id);
                xml = SpringUtil.getBean(ScriptDao.class).exportScript(scriptName, id);
            } else if (type.equals("API")){
                ApiScript script = SpringUtil.getBean(ApiScriptDao.class).getApiScriptByID(id);
                scriptName = script.getName();
                xml = script.getXML();
            } else {
                throw new Error("Uncrecognized script type: " + type);            
            }
            // A script named Orders is offered as Orders.xml. SCUtil chooses the header form for
            // the requesting browser.
            String fileName = scriptName + ".xml";
            response.setContentType("text/html; charset=UTF-8");
            SCUtil.setFileNameToResponseHeaderDependsOnBrowser(request, response, fileName);
            OutputStream outS = response.getOutputStream();    
            outS.write(xml.getBytes("UTF-8"));  
        } catch (Throwable e) {
        	e.printStackTrace();
    		request.getSession(false).setAttribute("error-script", e);
    		response.sendRedirect("scriptlist.jsp");
        }
    }
	
	/**
	 * Parses every value of the named parameter as an int, in request order. Returns null rather
	 * than an empty list when the parameter is absent, so callers test for both. A non-numeric
	 * value makes Integer.parseInt throw NumberFormatException.
	 */
	public static List<Integer> getListOfIdsFromRequest(HttpServletRequest request, String parameterNameOfID) {
		List<Integer> idList = null;
        String[] idArray = request.getParameterValues(parameterNameOfID);
        if ((idArray != null) && (0 < idArray.length)) {
            idList = new ArrayList<Integer>();
            for (String id : idArray) {
            	idList.add(Integer.parseInt(id));
            }
        }
		return idList;
	}
	
	/**
	 * Validates the report form, saves each choice in the session, and queues a report generation
	 * (RG) job whose arguments form a positional string list. Common options come first, then
	 * branch-specific entries for comparison, BR100 or audit reports, ending with the selected
	 * table ids split into comma-delimited chunks. On success it redirects to
	 * outputReportGeneration.jsp with the new history sequence. Any failure is stored under
	 * error-report-generation and the page is shown without a sequence.
	 */
	private void generateReport(HttpServletRequest request, HttpServletResponse response) throws Exception {
		HttpSession session = request.getSession(false);
		String rootMenuId = request.getParameter("rootMenuId");
		String rootMenuPrompt = request.getParameter("rootMenuPrompt");
		try { 
			List<String> params = new ArrayList<String>();
			String parameterValue;
	        // Position matters. getZipFile reads PARAM2, PARAM3 and PARAM13 as the menu prompt,
	        // compression method and report type, which are the second, third and thirteenth
	        // entries added here. Inserting a new common entry ahead of the report type would
	        // shift what it reads.
	        params.add(rootMenuId);
	        
	        // Unescape "&amp;" in the root menu prompt
	        rootMenuPrompt = rootMenuPrompt.replaceAll("&amp;","&");
			params.add(rootMenuPrompt);
			
			// valueOf throws for a missing or unknown compression method, which leads to the error
			// redirect. The chosen method also decides whether getZipFile serves a .zip or a .7z
			// file.
			SCUtil.COMPRESSION_METHOD compressionMethod = SCUtil.COMPRESSION_METHOD.valueOf(request.getParameter("compressionMethod"));
			session.setAttribute("compressionMethod", compressionMethod);
			params.add(compressionMethod.toString());
			
			parameterValue = request.getParameter("isOutputDataInHtml");
            boolean isOutputDataInHtml = SCUtil.getBooleanValueFromCheckBox(parameterValue);
			session.setAttribute("isOutputDataInHtml",isOutputDataInHtml);
			params.add(Boolean.toString(isOutputDataInHtml));
			
			parameterValue = request.getParameter("showOutputInBrowser");
			boolean showOutputInBrowser = SCUtil.getBooleanValueFromCheckBox(parameterValue);
			session.setAttribute("showOutputInBrowser",showOutputInBrowser);
			params.add(Boolean.toString(showOutputInBrowser));
			
			parameterValue = request.getParameter("columnsFilteringTemplateName");
			session.setAttribute("columnsFilteringTemplateName",parameterValue);
			params.add(parameterValue);
			
			parameterValue = request.getParameter("isEmptyTablesEmbedded");
            boolean isEmptyTablesEmbedded = SCUtil.getBooleanValueFromCheckBox(parameterValue);
			session.setAttribute("isEmptyTablesEmbedded",isEmptyTablesEmbedded);
			params.add(Boolean.toString(isEmptyTablesEmbedded));
	        
			parameterValue = request.getParameter("hideIF");
			boolean hideInclusiveFilterColumn = SCUtil.getBooleanValueFromCheckBox(parameterValue);
			session.setAttribute("hideIF", hideInclusiveFilterColumn);
			parameterValue = request.getParameter("hideNF");
			boolean hideNavigationFilterColumn = SCUtil.getBooleanValueFromCheckBox(parameterValue);
			session.setAttribute("hideNF", hideNavigationFilterColumn);
			parameterValue = request.getParameter("hideSN");
			boolean hideSequenceNumberColumn = SCUtil.getBooleanValueFromCheckBox(parameterValue);
			session.setAttribute("hideSN", hideSequenceNumberColumn);
			
			params.add(Boolean.toString(hideInclusiveFilterColumn));
			params.add(Boolean.toString(hideNavigationFilterColumn));
			params.add(Boolean.toString(hideSequenceNumberColumn));

			parameterValue = request.getParameter("addPB");
			boolean addPageBreak = SCUtil.getBooleanValueFromCheckBox(parameterValue);
			session.setAttribute("addPB", addPageBreak);
			params.add(Boolean.toString(addPageBreak));

			// Only the presence of exportAsXML matters. Any value, even an empty one, selects XML
			// output, and its absence selects Excel.
			parameterValue = request.getParameter("exportAsXML");
			FileType exportAs = ReportGenerationEngine.REPORT_OPTION_EXPORT_EXCEL;
			if (parameterValue != null) {
				exportAs = ReportGenerationEngine.REPORT_OPTION_EXPORT_XML;
				session.setAttribute("exportAsXML", true);
			} else {
				session.setAttribute("exportAsXML", false);
			}
			params.add(exportAs.toString());

			String reportType = request.getParameter("reportType");
			params.add(reportType);
			session.setAttribute("reportType", reportType);

			// maxLineCountPerFile must parse as an integer greater than 0. The raw request text,
			// not the parsed number, is what goes into params.
			int maxCount = 0;
			try { 
				maxCount = SCUtil.getIntegerProperty(request, "maxLineCountPerFile");
			} catch (Throwable t) {
				throw new Error("*Maximum line count per file*: '" + request.getParameter("maxLineCountPerFile") + "' is not a valid number");
			}
			
			if (maxCount <= 0) {
				throw new Error("*Maximum line count per file* must be larger than 0");
			}
			
            // BR100 and comparison reports exported as Excel are capped at 65,000 lines per file.
            // For example, 70000 fails here with Excel export but passes with XML export. Audit
            // reports apply the same cap later, based on reportFileType rather than exportAsXML.
            if ((reportType.equalsIgnoreCase("br100Report") || reportType.equalsIgnoreCase("comparisonReport")) && ReportGenerationEngine.REPORT_OPTION_EXPORT_EXCEL.equals(exportAs)) {
				if (maxCount > 65000) {
					throw new Error("*Maximum line count per file* must not exceed " + NumberFormat.getIntegerInstance().format(65000L) + " if data files are exported as Excel format");
				}
			}	
			session.setAttribute("maxLineCountPerFile", maxCount);
			params.add(request.getParameter("maxLineCountPerFile") );
			
			// The comparison type is saved in the session for every report type but added to
			// params only for comparison reports, so the entries after the common block differ
			// between branches.
			String comparisonType = request.getParameter("isCompareRadioGroup");
			session.setAttribute("isCompareRadioGroup", comparisonType);

			if (reportType.equalsIgnoreCase("comparisonReport")) {
				params.add(comparisonType);
				String[] sourceFiltersArray = request.getParameterValues("comparisonReportSourceFilters");
				String sourceFilters = ReportUtils.convertArrayToString(sourceFiltersArray);
				params.add(sourceFilters);
				String[] targetFiltersArray = request.getParameterValues("comparisonReportTargetFilters");
				String targetFilters = ReportUtils.convertArrayToString(targetFiltersArray);
				params.add(targetFilters);
				
				parameterValue = request.getParameter("comparisonReportIgnoreCase");
                boolean isCaseInsensitiveComparison = SCUtil.getBooleanValueFromCheckBox(parameterValue);
				session.setAttribute("comparisonReportIgnoreCase",isCaseInsensitiveComparison);
                params.add(String.valueOf(isCaseInsensitiveComparison));
				
				parameterValue = request.getParameter("comparisonReportIgnoreGeneratedValuesInTargetLabels");
                boolean ifTableAlias1ColumnIsNullReturnEqualityMatch = SCUtil.getBooleanValueFromCheckBox(parameterValue);
				session.setAttribute("comparisonReportIgnoreGeneratedValuesInTargetLabels",ifTableAlias1ColumnIsNullReturnEqualityMatch);
                params.add(String.valueOf(ifTableAlias1ColumnIsNullReturnEqualityMatch));

				parameterValue = request.getParameter("comparisonReportIgnoreUnmatchedTargetRecords");
                boolean shouldIgnoreTargetRecordsIfNoSourceRecords = SCUtil.getBooleanValueFromCheckBox(parameterValue);
				session.setAttribute("comparisonReportIgnoreUnmatchedTargetRecords",shouldIgnoreTargetRecordsIfNoSourceRecords);
                params.add(String.valueOf(shouldIgnoreTargetRecordsIfNoSourceRecords));
                
				parameterValue = request.getParameter("comparisonReportRemoveColumnswithoutDifferencesWithinPrimaryKeyGroups");
                boolean removeColumnswithoutDifferencesWithinPrimaryKeyGroups = SCUtil.getBooleanValueFromCheckBox(parameterValue);
				session.setAttribute("comparisonReportRemoveColumnswithoutDifferencesWithinPrimaryKeyGroups",removeColumnswithoutDifferencesWithinPrimaryKeyGroups);
                params.add(String.valueOf(removeColumnswithoutDifferencesWithinPrimaryKeyGroups));
                
				parameterValue = request.getParameter("comparisonReportIncludeAllColumnsInOutputForColumnFilteredReports");
                boolean shouldIncludeAllColumnsInOutputForColumnFilteredReports = SCUtil.getBooleanValueFromCheckBox(parameterValue);
				session.setAttribute("comparisonReportIncludeAllColumnsInOutputForColumnFilteredReports",shouldIncludeAllColumnsInOutputForColumnFilteredReports);
                params.add(String.valueOf(shouldIncludeAllColumnsInOutputForColumnFilteredReports));
                
				// This check runs after all comparison options have been recorded, so an empty
				// source or target selection still updates the session before failing.
				if (sourceFilters.isEmpty() || targetFilters.isEmpty()) {
					throw new Exception("You must select at least a source and target label");
				} 
				List<Integer> tableIdList = getListOfIdsFromRequest(request, "br100Tables");
				if (tableIdList == null || tableIdList.isEmpty()) { 
					throw new Error("You must select at least one table");
				}
				// Each chunk of table ids is added as one comma-delimited string, so the number of
				// trailing params grows with the size of the selection.
				List<List<Integer>> chunks = ReportUtils.getTableIdChunks(tableIdList);
				for (List<Integer> chunk : chunks) {
					params.add(ReportUtils.convertListOfIntegerToSingleStringInCommaDelimitedFormat(chunk));
				}	
				
			} else if (reportType.equalsIgnoreCase("br100Report") || reportType.equalsIgnoreCase("auditReport")) {
				
				String filters = null;
				String[] filtersArray = null;
				if (reportType.equalsIgnoreCase("auditReport")) {
					filtersArray = request.getParameterValues("auditReportSourceFilters");
					filters = ReportUtils.convertArrayToString(filtersArray);
					
					params.add(filters);
					AuditReportGeneratorCallback.FILE_TYPE fileType;
					try {
						fileType = AuditReportGeneratorCallback.FILE_TYPE.valueOf(request.getParameter("reportFileType"));
						params.add(fileType.toString());
					} catch (Exception e ) {
						throw new Error("'" + request.getParameter("reportFileType") + "' is not a recognized report format");
					}
					
					// The Excel cap for audit reports is checked against reportFileType, and only
					// after that type has parsed. An unknown type fails first with its own
					// message.
					if (AuditReportGeneratorCallback.FILE_TYPE.EXCEL.equals(fileType)) {
						if (maxCount > 65000) {
							throw new Error("*Maximum line count per file* must not exceed " + NumberFormat.getIntegerInstance().format(65000L) + " if *Excel Format* is selected");
						}
					}
	
					Date startDate = null;
					Date endDate = null;
					
					// A blank or missing date adds a null placeholder so later positions stay
					// fixed. A given date is parsed only to validate and compare it; the raw text
					// is what gets queued.
					if (request.getParameter("startDate") != null && request.getParameter("startDate").trim().length() != 0) {
						startDate = SCUtil.parseStandardDate(request.getParameter("startDate"));
						params.add(request.getParameter("startDate"));
					} else {
						params.add(null);
					}
					
					if (request.getParameter("endDate") != null && request.getParameter("endDate").trim().length() != 0) {
						endDate = SCUtil.parseStandardDate(request.getParameter("endDate"));
						params.add(request.getParameter("endDate"));
					} else {
						params.add(null);
					}
					
					// The start must be strictly earlier. Equal start and end timestamps are
					// rejected, as well as a start after the end.
					if (startDate != null && endDate != null && startDate.getTime() >= endDate.getTime()) {
						throw new Error("startDate: '" + request.getParameter("startDate") + " must occur before endDate: '" + request.getParameter("endDate") + "'");
					}
				} else {
					filtersArray = request.getParameterValues("br100ReportSourceFilters");
					filters = ReportUtils.convertArrayToString(filtersArray);
					params.add(filters);
				}
	
				// Concatenating with an empty string turns a null scenario into the text null, and
				// -1 into the text -1, in params.
				Integer scenarioToReportBy = SCUtil.getIntegerProperty(request, "scenarioToReportBy");	
				session.setAttribute("scenarioToReportBy", scenarioToReportBy);
				params.add("" + scenarioToReportBy);
				
				if (reportType.equalsIgnoreCase("br100Report")) {
					String br100ReportType = request.getParameter(BR100_REPORT_TYPE);
					// Null and -1 both mean nothing is selected. BY_PROFILE and BY_SCENARIO each
					// need a real selection, while other BR100 types pass. When nothing is
					// selected and BR100_REPORT_TYPE is missing, equals throws here.
					if (((scenarioToReportBy == null) || (scenarioToReportBy == -1)) && (br100ReportType.equals(BR100_REPORT_TYPE_BY_PROFILE))) { 	
						throw new Exception("Error: You must select a profile");
					}
					
					if (((scenarioToReportBy == null) || (scenarioToReportBy == -1)) && (br100ReportType.equals(BR100_REPORT_TYPE_BY_SCENARIO))) { 	
						throw new Exception("Error: You must select a scenario");
					}		
				
				}
				if (filters.isEmpty()) {
					throw new Exception("You must select at least one label");
				} 
				List<Integer> tableIdList = getListOfIdsFromRequest(request, "br100Tables");
				if (tableIdList == null || tableIdList.isEmpty()) { 
					throw new Error("You must select at least select one table");
				}
				List<List<Integer>> chunks = ReportUtils.getTableIdChunks(tableIdList);
				for (List<Integer> chunk : chunks) {
					params.add(ReportUtils.convertListOfIntegerToSingleStringInCommaDelimitedFormat(chunk));
				}
				
			} else {
				throw new Error("Unrecognized report type = " + reportType);
			}
			 
			// The sequence's temp folder is created and verified before the job is queued, so a
			// folder failure leaves no queued job. getZipFile later reads the output from the
			// folder SCUtil names for the job's project and sequence.
			Project project = CurrentProjectContextHolder.getProject();
	        Integer projectId = project.getId();
	        GenerationService generationService = SpringUtil.getBean(GenerationService.class);
	        int historySequence = generationService.getNextHistorySeq();
	        File targetFolder = new File(SCUtil.generateTempFolderName(CurrentProjectContextHolder.getProjectId(), historySequence));
			targetFolder.mkdirs();
			SCUtil.throwExceptionIfFileDoesNotExistOrIsNotDirectory(targetFolder);
			generationService.insertJobIntoQueue(projectId,PendingJob.JOB_TYPE.RG, params, historySequence);
			String targetPage = "outputReportGeneration.jsp?historySequence=" + historySequence;
			response.sendRedirect(targetPage); 
		} catch (Throwable t) {
			session.setAttribute("error-report-generation", t);
			String targetPage = "outputReportGeneration.jsp";
			response.sendRedirect("outputReportGeneration.jsp");
		}
    }
	
	/**
	 * Streams a finished report archive for the history sequence in the request. The job's stored
	 * properties supply the project, menu prompt, compression method and report type. Before any
	 * file is touched, the user must hold read permission on that job's project, looked up by user
	 * id rather than taken from the current project. Audit reports use a fixed output name and
	 * other reports a name derived from the menu prompt, with the suffix taken from the
	 * compression method.
	 */
	private void getZipFile(HttpServletRequest request, HttpServletResponse response) throws Exception { 
        boolean hasReadPermissionTemp = false;
        try {
        	Integer historySequence = SCUtil.getIntegerProperty(request, "historySequence");	
			Properties prop = SpringUtil.getBean(GenerationService.class).getJobInfo(historySequence);
			Integer projectId = SCUtil.getIntegerProperty(prop, "PROJECT_ID");
			String menuPrompt = prop.getProperty("PARAM2");
            SCUtil.COMPRESSION_METHOD compressionMethod = SCUtil.COMPRESSION_METHOD.valueOf(prop.getProperty("PARAM3"));
            // Only ZIP maps to .zip; every other compression method is served with .7z.
            String fileExtension = compressionMethod.equals(SCUtil.COMPRESSION_METHOD.ZIP) ? ".zip" : ".7z";
            String reportTypeForAuditCall = prop.getProperty("PARAM13");
			
            Map<Integer,ProjectXUser> currentUserProjectsPermissions = SpringUtil.getBean(ProjectDao.class)
					.getProjectIdToProjectXUserMap(CurrentProjectContextHolder.getUserId());
			// hasReadPermissionTemp stays false when the user has no entry for the job's project
			// or the job has no project id, and that denies the download.
			if (currentUserProjectsPermissions != null && projectId != null) {
				ProjectXUser projectPermissions = currentUserProjectsPermissions.get(projectId);
				if (projectPermissions != null) {
					hasReadPermissionTemp = projectPermissions.hasReadPermission();
				}
			}
			if (!hasReadPermissionTemp) {
				throw new Exception("You do not have READ permission to this project. Please contact your project Administrator.");
			}
            File path = new File(SCUtil.generateTempFolderName(projectId, historySequence));
			File zipFile = null;
			
			if (reportTypeForAuditCall != null && reportTypeForAuditCall.equals("auditReport")) {
				zipFile = new File(path, ReportUtils.generateAuditReportOutputFileNameWithoutExtension() +  fileExtension);
			} else {
				zipFile = ReportUtils.generateOutputFileWithoutExtension(path, menuPrompt + fileExtension); 
			}
            // Spaces become hyphens only in the offered name; for example, Main Menu.zip is
            // offered as Main-Menu.zip. The file on disk keeps its name.
            String downloadFileName = zipFile.getName().replaceAll(" ","-");
            String contentType = "application/octet-stream";
            int contentLength = HtmlUtil.getFileLengthFromInputStream(zipFile);
            HtmlUtil.prepareResponseForFileDownload(response, downloadFileName, contentType, contentLength);
            HtmlUtil.writeFileContentsToResponse(zipFile, response);
		} catch (Throwable e) { 
			e.printStackTrace();
			response.setContentType("text/html");
			PrintWriter out = response.getWriter();
			out.println("</br></br>");
			out.println("<center><font size='3' color='red'><b>");
			// The flag is still false for any failure that happens before the permission check
			// passes, so those messages are shown, escaped. Once the check has passed, every
			// failure shows the generic expiry text instead of the cause.
			if (!hasReadPermissionTemp) {
				out.println(escapeMarkup(e.getMessage()));
			} else {
				out.println("Unable to get the BR100, this job has expired (Jobs outputs are periodically removed from the system) or" +
					"an error occured.");
			}
			out.println("</b></font></center>"); 
    	}
	}

	// Escapes characters that are special in HTML/XML so error text is shown literally
	private static String escapeMarkup(String text) {
		if (text == null) {
			return null;
		}
		// A null message stays null. Ampersands are replaced first so the entities added by later
		// replacements are not escaped again; for example, <a&b> becomes &lt;a&amp;b&gt;.
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&#39;");
	}

	/**
	 * Imports the uploaded file as ordinary scripts (SCR) or API scripts (API) through
	 * ControlDataImportService, collecting messages in a BuildLog. After the import has run, the
	 * SCUtil helper sets the success message and decides from the log whether to throw. A throw
	 * there takes the error path even though the import already happened. On failure, the full log
	 * text is wrapped around the cause under error-import-script, and the user returns to
	 * importFromXML.jsp for the same script type.
	 */
	private void importScript(HttpServletRequest request, HttpServletResponse response) throws Exception {
		BuildLog buildLog = new BuildLog();
		HttpSession session = request.getSession(false);
		String type = request.getParameter(SCRIPT_TYPE);
		try {
			FileItem item  = SCUtil.getFileItemFromHttpRequest(request);			
			
			if (type.equals("SCR")) {
                SpringUtil.getBean(ControlDataImportService.class).importScripts(item, null, false, null, buildLog, true);
			} else if (type.equals("API")){
                SpringUtil.getBean(ControlDataImportService.class).importApiScripts(item, null, false, null, buildLog);
			} else {
				throw new Error("Uncrecognized script type: " + type);
			}
			SCUtil.setFileCountSuccessMessageAndThrowExceptionIfContainsErrorsOrWarnings(SCUtil.ControlDataType.SCRIPT, session, buildLog);
			String url = "scriptlist.jsp";
			response.sendRedirect(url);
		} catch (Throwable e) {
			session.setAttribute("error-import-script", new Exception(buildLog.generateBuildOutput(), e));
			String urlError = "importFromXML.jsp" + "?" + "SCRIPT_TYPE=" + type;
			response.sendRedirect(urlError);
        }
	}
	
	
	/**
	 * Copies a profile's properties, renames the copy, sets targetLabel as its inclusive filter,
	 * and saves it as a new profile. It then hands the same request to massCopyAll, which queues
	 * the data copy. A failure up to and including the save is stored under error-profile and
	 * returns to the source profile page. massCopyAll catches its own failures, so a copy problem
	 * sends the user to massupdateKB.jsp with the new profile already saved.
	 */
	private void massCopyProfile(HttpServletRequest request, HttpServletResponse response) throws Exception { 
		// Read outside the try so the error redirect can name the source profile. If reading it
		// throws, the exception goes to doPost rather than to that redirect.
		int sourceProfileId = SCUtil.getIntegerProperty(request, "sourceProfileId");
		
		try {
			ProfileDao profileDao = SpringUtil.getBean(ProfileDao.class);
			
			String newProfileName = request.getParameter("newProfileName");
			String targetLabel = request.getParameter("targetLabel");
			
			SCUtil.validateLabel(targetLabel);
			
			Properties existingProfile = profileDao.getProfileProperties(sourceProfileId);
			existingProfile.setProperty("profileName", newProfileName);
			existingProfile.setProperty("filterInclusive", targetLabel);
			// The foundation flag is converted from the copied Y/N property, so the new profile
			// keeps the source profile's setting.
			profileDao.saveProfile(true /*new profile*/, null /*profile ID*/, existingProfile, SCUtil.getYesOrNoAsBoolean(existingProfile.getProperty("isFoundationYOrN")));
			
			// Profile saved, now copy its data
			massCopyAll(request, response);
			
		} catch (Throwable e) {
			
			HttpSession session = request.getSession(false);

			session.setAttribute("error-profile", e);
			String urlError = "newprofile.jsp?profileId=" + sourceProfileId;
			response.sendRedirect(urlError);
		}
	}
	
	/**
	 * Queues a mass copy (MC) job for the source labels, the target label and the navigation
	 * mapper. The params are positional: source labels, target label, an empty match value, false
	 * for case-insensitive matching, then the mapper id. massCopyMatching uses the same layout
	 * with a real match value. A pending line is written to the job output before queueing, and
	 * the user is sent to the shared massChangeDataOutput.jsp status page.
	 */
	private void massCopyAll(HttpServletRequest request, HttpServletResponse response) throws Exception {
		
		try {
			String strSourceLabels = getAndValidateSourceLabels(request);
			
			String newInclusiveFilter = request.getParameter("targetLabel");
			
			Integer navigationMapperId  =  SCUtil.getIntegerProperty(request, "sourceNavigationMapperId");
			
			SCUtil.validateLabel(newInclusiveFilter);
			HttpSession session = request.getSession(false);
			Project myProjectSession = CurrentProjectContextHolder.getProject(); 
			Integer projectId = myProjectSession.getId();
            GenerationService generationService = SpringUtil.getBean(GenerationService.class);
            int historySequence = generationService.getNextHistorySeq();
                    
			List<String> params = new ArrayList<String>();
			
			params.add(strSourceLabels);
			params.add(newInclusiveFilter);
			params.add("");
			params.add(String.valueOf(false));
			
			// The mapper id is concatenated rather than checked, so a missing value is queued as
			// the text null.
			params.add("" + navigationMapperId);
			
			File targetFolder = new File(SCUtil.generateTempFolderName(CurrentProjectContextHolder.getProjectId(), historySequence));
			targetFolder.mkdirs();
			SCUtil.throwExceptionIfFileDoesNotExistOrIsNotDirectory(targetFolder);
			// Written before queueing so the job's output already holds a line when the redirect
			// to the status page happens.
			GeneralMnt.writeToJobOutput(CurrentProjectContextHolder.getProjectId(),  historySequence, "Pending for mass copy of data...");
			generationService.insertJobIntoQueue(projectId,PendingJob.JOB_TYPE.MC, params, historySequence);
			String url = "massChangeDataOutput.jsp?historySequence=" + historySequence + "&type=" + PendingJob.JOB_TYPE.MC;
			response.sendRedirect(url);
		
		} catch (Throwable e) {
			HttpSession session = request.getSession(false);
			session.setAttribute("massUpdateError", e);
			String urlError = "massupdateKB.jsp";
			response.sendRedirect("massupdateKB.jsp");
		}
	}
	
	/**
	 * Uses the same job type and parameter layout as massCopyAll, but the third and fourth entries
	 * carry the value to match and whether matching ignores case. The value must be present but
	 * may be empty. The case flag is true whenever that checkbox parameter is sent, whatever its
	 * value.
	 */
	private void massCopyMatching(HttpServletRequest request, HttpServletResponse response) throws Exception {
		
		try {
			String strSourceLabels = getAndValidateSourceLabels(request);
			
			String newInclusiveFilter = request.getParameter("targetLabel");
			
			Integer navigationMapperId  =  SCUtil.getIntegerProperty(request, "sourceNavigationMapperId");
			
			SCUtil.validateLabel(newInclusiveFilter);
            String valueToMatchForCopy = request.getParameter("valueToMatchForCopy");
            
            if (null == valueToMatchForCopy) { 
                throw new Exception("Must specify a valueToMatchForCopy");
            }
            String strIsValueToMatchForDeleteComparedCaseInsensitive = request.getParameter("isValueToMatchForCopyComparedCaseInsensitive");
            boolean isValueToMatchForDeleteComparedCaseInsensitive = (strIsValueToMatchForDeleteComparedCaseInsensitive != null);
                    
            GenerationService generationService = SpringUtil.getBean(GenerationService.class);
            int historySequence = generationService.getNextHistorySeq();
			List<String> params = new ArrayList<String>();
			
			params.add(strSourceLabels);
			params.add(newInclusiveFilter);
	        params.add(valueToMatchForCopy);
	        params.add(String.valueOf(isValueToMatchForDeleteComparedCaseInsensitive));
			
			params.add("" + navigationMapperId);
			
			File targetFolder = new File(SCUtil.generateTempFolderName(CurrentProjectContextHolder.getProjectId(), historySequence));
			targetFolder.mkdirs();
			SCUtil.throwExceptionIfFileDoesNotExistOrIsNotDirectory(targetFolder);
			GeneralMnt.writeToJobOutput(CurrentProjectContextHolder.getProjectId(),  historySequence, "Pending for mass copy of data...");
			generationService.insertJobIntoQueue(CurrentProjectContextHolder.getProjectId(),PendingJob.JOB_TYPE.MC, params, historySequence);
			String url = "massChangeDataOutput.jsp?historySequence=" + historySequence + "&type=" + PendingJob.JOB_TYPE.MC;
			response.sendRedirect(url);
		
		} catch (Throwable e) {
			HttpSession session = request.getSession(false);
			session.setAttribute("massUpdateError", e);
			String urlError = "massupdateKB.jsp";
			response.sendRedirect("massupdateKB.jsp");
		}
	}
	
	/**
	 * Queues a mass delete (MD) job with four positional params: source labels, an empty match
	 * value, false for case-insensitive matching, and the mapper id. massDeleteMatching fills the
	 * same four positions with a real match value and flag.
	 */
	private void massDeleteAll(HttpServletRequest request, HttpServletResponse response) throws Exception {
		try {
			String strSourceLabels = getAndValidateSourceLabels(request);
			
			Integer navigationMapperId=  SCUtil.getIntegerProperty(request, "sourceNavigationMapperId");
			
			int historySequence = SpringUtil.getBean(GenerationService.class).getNextHistorySeq();			
			List<String> params = new ArrayList<String>();
			
			params.add(strSourceLabels);
			params.add("");
			params.add(String.valueOf(false));
			
			params.add("" + navigationMapperId);
			File targetFolder = new File(SCUtil.generateTempFolderName(CurrentProjectContextHolder.getProjectId(), historySequence));
			targetFolder.mkdirs();
			SCUtil.throwExceptionIfFileDoesNotExistOrIsNotDirectory(targetFolder);
			GeneralMnt.writeToJobOutput(CurrentProjectContextHolder.getProjectId(),  historySequence, "Pending for mass delete of data...");
			SpringUtil.getBean(GenerationService.class).insertJobIntoQueue(CurrentProjectContextHolder.getProjectId(),PendingJob.JOB_TYPE.MD, params, historySequence);
			String url = "massChangeDataOutput.jsp?historySequence=" + historySequence + "&type=" + PendingJob.JOB_TYPE.MD;
			response.sendRedirect(url);
		} catch (Throwable e) {
			HttpSession session = request.getSession(false);
			session.setAttribute("massUpdateError", e);
			String urlError = "massupdateKB.jsp";
			response.sendRedirect("massupdateKB.jsp");
		}
	}
	
	/**
	 * Works like massDeleteAll, but requires valueToMatchForDelete to be present (an empty string
	 * is accepted). The case flag is set whenever the
	 * isValueToMatchForDeleteComparedCaseInsensitive parameter exists.
	 */
	private void massDeleteMatching(HttpServletRequest request, HttpServletResponse response) throws Exception {
		try {
			String strSourceLabels = getAndValidateSourceLabels(request);
			
			Integer navigationMapperId  =  SCUtil.getIntegerProperty(request, "sourceNavigationMapperId");
			
			String valueToMatchForDelete = request.getParameter("valueToMatchForDelete");
			if (null == valueToMatchForDelete) { 
				throw new Exception("Must specify a valueToMatchForDelete");
			}
			
			String strIsValueToMatchForDeleteComparedCaseInsensitive = request.getParameter("isValueToMatchForDeleteComparedCaseInsensitive");
			boolean isValueToMatchForDeleteComparedCaseInsensitive = (strIsValueToMatchForDeleteComparedCaseInsensitive != null);
			
			int historySequence = SpringUtil.getBean(GenerationService.class).getNextHistorySeq();
			
			List<String> params = new ArrayList<String>();
			
			params.add(strSourceLabels);
			params.add(valueToMatchForDelete);
			params.add(String.valueOf(isValueToMatchForDeleteComparedCaseInsensitive));
			
			params.add("" + navigationMapperId);
			
			File targetFolder = new File(SCUtil.generateTempFolderName(CurrentProjectContextHolder.getProjectId(), historySequence));
			targetFolder.mkdirs();
			SCUtil.throwExceptionIfFileDoesNotExistOrIsNotDirectory(targetFolder);
			GeneralMnt.writeToJobOutput(CurrentProjectContextHolder.getProjectId(),  historySequence, "Pending for mass delete of data...");
			SpringUtil.getBean(GenerationService.class).insertJobIntoQueue(CurrentProjectContextHolder.getProjectId(),PendingJob.JOB_TYPE.MD, params, historySequence);
			String url = "massChangeDataOutput.jsp?historySequence=" + historySequence + "&type=" + PendingJob.JOB_TYPE.MD;
			response.sendRedirect(url);
		} catch (Throwable e) {
			HttpSession session = request.getSession(false);
			session.setAttribute("massUpdateError", e);
			String urlError = "massupdateKB.jsp";
			response.sendRedirect("massupdateKB.jsp");
		}
	}

	/**
	 * Requires a non-empty, comma-delimited sourceLabels value. It validates each label and checks
	 * the user's permission on it through DataService, stopping at the first failure. It returns
	 * the unsplit text, so queued jobs receive the labels exactly as sent, and callers that need a
	 * list split it again.
	 */
	private String getAndValidateSourceLabels(HttpServletRequest request) throws Exception {
		String strSourceLabels = request.getParameter("sourceLabels");
		
		if (strSourceLabels == null || strSourceLabels.equalsIgnoreCase(""))
			throw new Exception("ERROR: no source-label has been selected.");
			
		List<String> sourceLabels = SCUtil.splitCommaDelimitedLabels(strSourceLabels);
		for (String sourceLabel : sourceLabels) {

			SCUtil.validateLabel(sourceLabel);
			
			SpringUtil.getBean(DataService.class).checkFilterPermissions(sourceLabel);
		}
		return strSourceLabels;
	}
	
	/**
	 * Runs immediately instead of queueing a job: DataService is called with the labels, the
	 * mapper, and the from and to values. The count it returns is stored in the session as a
	 * string under affectedRecordsCount, and both success and failure redirect to
	 * massupdateKB.jsp.
	 */
	private void massReplace(HttpServletRequest request, HttpServletResponse response) throws Exception {
	 	try {
	 		
	 		Integer navigationMapperId=  SCUtil.getIntegerProperty(request, "sourceNavigationMapperId");
	 		
			String strSourceLabels = getAndValidateSourceLabels(request);
			List<String> sourceLabels = SCUtil.splitCommaDelimitedLabels(strSourceLabels);
			
			String fromString = request.getParameter("sourceData");
			String toString = request.getParameter("newData");
			// A missing newData becomes an empty replacement. sourceData gets no default and is
			// passed on as sent.
			if(toString==null) {
				toString = "";
			}
			
			int updatedRecordsCount  =  SpringUtil.getBean(DataService.class).
					updateAllDataValuesBasedOnCurrentValueRegardlessOfTable(sourceLabels, navigationMapperId,fromString,toString, true, false);
			
			HttpSession mySession = request.getSession(false);
			mySession.setAttribute("affectedRecordsCount", new Integer(updatedRecordsCount).toString());		
			String url = "massupdateKB.jsp";
			response.sendRedirect("massupdateKB.jsp");
		
		} catch (Throwable e) {
			e.printStackTrace();
			HttpSession session = request.getSession(false);
			session.setAttribute("massUpdateError", e);
			String urlError = "massupdateKB.jsp";
			response.sendRedirect("massupdateKB.jsp");
		}
	}
	
    /**
     * Queues a duplicate deletion (DD) job with the source labels and the mapper id. A missing
     * mapper id is allowed and queued as the text null, but -1 is rejected by Assert before
     * anything is queued, and that failure is stored as massUpdateError.
     */
    private void deleteDuplicateRecordsInNavigation(HttpServletRequest request, HttpServletResponse response) throws Exception {
        try {
            String strSourceLabels = getAndValidateSourceLabels(request);
    
            Integer navigationMapperId = SCUtil.getIntegerProperty(request, "sourceNavigationMapperId");
            if (navigationMapperId != null) {
                // -1 means "N/A", so selected, but blank
                Assert.isTrue(navigationMapperId != -1, "Navigation mapper ID may be not-selected, but may not empty/blank");
            }
            HttpSession session = request.getSession(false);
            Project myProjectSession = CurrentProjectContextHolder.getProject(); 
            GenerationService generationService = SpringUtil.getBean(GenerationService.class);
            int historySequence = generationService.getNextHistorySeq();
            List<String> params = new ArrayList<String>();
            params.add(strSourceLabels);
            params.add("" + navigationMapperId);
            
            File targetFolder = new File(SCUtil.generateTempFolderName(CurrentProjectContextHolder.getProjectId(), historySequence));
            targetFolder.mkdirs();
            SCUtil.throwExceptionIfFileDoesNotExistOrIsNotDirectory(targetFolder);
            GeneralMnt.writeToJobOutput(CurrentProjectContextHolder.getProjectId(),  historySequence, "Pending for deletion of duplicate records...");
            generationService.insertJobIntoQueue(myProjectSession.getId(),PendingJob.JOB_TYPE.DD, params, historySequence);
            String url = "massChangeDataOutput.jsp?historySequence=" + historySequence + "&type=" + PendingJob.JOB_TYPE.DD;
            response.sendRedirect(url);     
        } catch (Throwable e) {
            HttpSession session = request.getSession(false);
            session.setAttribute("massUpdateError", e);
            String urlError = "massupdateKB.jsp";
            response.sendRedirect("massupdateKB.jsp");
        }
    }
	
	/**
	 * Queues a fake parent generation (FP) job with just the source labels and the mapper id. It
	 * follows the same folder, pending message and redirect steps as the other queued bulk
	 * changes.
	 */
	private void createFakeParents(HttpServletRequest request, HttpServletResponse response) throws Exception {
		try {
			String strSourceLabels = getAndValidateSourceLabels(request);
			String newInclusiveFilter = request.getParameter("targetLabel");
			Integer navigationMapperId  =  SCUtil.getIntegerProperty(request, "sourceNavigationMapperId");
			
			HttpSession session = request.getSession(false);
			Project myProjectSession = CurrentProjectContextHolder.getProject(); 
			
			GenerationService generationService = SpringUtil.getBean(GenerationService.class);
            int historySequence = generationService.getNextHistorySeq();
					
			List<String> params = new ArrayList<String>();
			
			params.add(strSourceLabels);
			params.add("" + navigationMapperId);
			
			File targetFolder = new File(SCUtil.generateTempFolderName(CurrentProjectContextHolder.getProjectId(), historySequence));
			targetFolder.mkdirs();
			SCUtil.throwExceptionIfFileDoesNotExistOrIsNotDirectory(targetFolder);
			GeneralMnt.writeToJobOutput(CurrentProjectContextHolder.getProjectId(),  historySequence, "Pending for generation of fake parents...");
			generationService.insertJobIntoQueue(myProjectSession.getId(),PendingJob.JOB_TYPE.FP, params, historySequence);
			String url = "massChangeDataOutput.jsp?historySequence=" + historySequence + "&type=" + PendingJob.JOB_TYPE.FP;
			response.sendRedirect(url);
		
		} catch (Throwable e) {
			HttpSession session = request.getSession(false);
			session.setAttribute("massUpdateError", e);
			String urlError = "massupdateKB.jsp";
			response.sendRedirect("massupdateKB.jsp");
		}
	}
	
	/**
	 * Calls DataService.updateNavigationMappers synchronously for the source labels, from the
	 * source mapper id to the target mapper id. Both ids must be given and neither may be -1.
	 * These checks run after the labels are validated, so a label error is reported first. Errors
	 * or warnings logged during the update are stored as massUpdateError, yet the affected count
	 * is still stored and the normal redirect follows, so the page can show both.
	 */
	private void updateMapper(HttpServletRequest request, HttpServletResponse response) throws Exception {
		HttpSession session = request.getSession(false);
		
		try {
			Integer  sourceNavigationMapperId  =  SCUtil.getIntegerProperty(request, "sourceNavigationMapperId");
			Integer  targetNavigationMapperId  =  SCUtil.getIntegerProperty(request, "targetNavigationMapperId");
			String strSourceLabels = getAndValidateSourceLabels(request);
			List<String> sourceLabels = SCUtil.splitCommaDelimitedLabels(strSourceLabels);
			
			if (sourceNavigationMapperId == null 
					|| targetNavigationMapperId == null) { 
				throw new Error("Source or Target Navigation Mapper was not specified.");
			}
			if (sourceNavigationMapperId == -1 
					|| targetNavigationMapperId == -1) { 
				throw new Error("Source or Target Navigation Mapper was set to N/A.  This is not allowed.");
			}
			
			BuildLog buildLog = new BuildLog();
			int updatedRecordsCount  =  SpringUtil.getBean(DataService.class).updateNavigationMappers(sourceLabels, sourceNavigationMapperId, targetNavigationMapperId, buildLog);
			try { 
				buildLog.throwExceptionIfContainsErrorsOrWarnings();
			} catch (Exception e) {
				session.setAttribute("massUpdateError", e);
			}
			
			HttpSession mySession = request.getSession(false);
			mySession.setAttribute("affectedRecordsCount", "" + updatedRecordsCount);			
			String url = "massupdateKB.jsp";
			response.sendRedirect("massupdateKB.jsp");
		
		} catch (Throwable e) {
			e.printStackTrace();
			session.setAttribute("massUpdateError", e);
			String urlError = "massupdateKB.jsp";
			response.sendRedirect("massupdateKB.jsp");
		}
	}
	
	/**
	 * Requires exactly one source label and passes it, with the request, to
	 * FoundationService.postJob. postJob returns the history sequence that the
	 * butemplateuploadJob.jsp status page is opened with. Failures are stored as massUpdateError
	 * and return to massupdateKB.jsp.
	 */
	private void massReplaceFromTemplate(HttpServletRequest request, HttpServletResponse response) throws Exception {
	 	HttpSession session = request.getSession(false);
	 	
	 	try {
			String strSourceLabels = getAndValidateSourceLabels(request);
			List<String> sourceLabels = SCUtil.splitCommaDelimitedLabels(strSourceLabels);
			if (sourceLabels.size() == 0) {
				throw new Error("You must select a label to apply");
			}
			if (sourceLabels.size() > 1) {
				throw new Error("You may only select a single label to apply");
			}
            int historySequence = SpringUtil.getBean(FoundationService.class).postJob(sourceLabels.get(0), false, request);
			String url = "butemplateuploadJob.jsp?historySequence=" + historySequence;
			response.sendRedirect(url);
		
		} catch (Throwable e) {
			session.setAttribute("massUpdateError", e);
			String urlError = "massupdateKB.jsp";
			response.sendRedirect("massupdateKB.jsp");
		}
	}
	
	/**
	 * Runs ReportUtils.populateTableColumns for the table named in popTableName and returns to
	 * reportGeneration.jsp for the same menu. The target page is built before the try, so success
	 * and failure redirect to the same place; a failure only adds error-report-generation to the
	 * session. The prompt is URL-encoded as UTF-8, while rootMenuId is inserted as sent.
	 */
	private void populateTableColumns(HttpServletRequest request, HttpServletResponse response) throws Exception { 
		String rootMenuId = request.getParameter("rootMenuId");
		String rootMenuPrompt = request.getParameter("rootMenuPrompt");
		HttpSession mySession = request.getSession(false);
		String targetPage = "reportGeneration.jsp?rootMenuId=" + rootMenuId + "&rootMenuPrompt=" + URLEncoder.encode(rootMenuPrompt, "UTF-8"); 
		try {
			String tableName = request.getParameter("popTableName");
		    ReportUtils.populateTableColumns(tableName);
		} catch (Throwable e) { 
			e.printStackTrace();
			mySession.setAttribute("error-report-generation", e);
    	}
		response.sendRedirect(targetPage);
	}
	
	/**
	 * Answers a tree expansion request with an XML fragment for one node, choosing the Viewer call
	 * from the node type and, for forms, from the browse type. Any failure, including a missing or
	 * unknown type or browseType, becomes an error element with escaped text, and the method then
	 * returns true. The fragment is written in both cases, so the client always receives a reply.
	 */
	private boolean processView(HttpServletRequest request, HttpServletResponse response) throws Exception {
		boolean error = false;
		response.setContentType("text/xml; charset=UTF-8");
		response.setHeader("Cache-Control", "no-cache");
		String subXML = null;
		
		try {
			Viewer.MenuNodeType menuNodeType = Viewer.MenuNodeType.valueOf(request.getParameter("type"));
			String fullId = request.getParameter("fullId");
			Integer menuId = SCUtil.getIntegerProperty(request, "menuId");
			Integer functionId = SCUtil.getIntegerProperty(request, "functionId");
			Integer tableId = SCUtil.getIntegerProperty(request, "tableId");
			Viewer.BrowseType browseType = Viewer.BrowseType.valueOf(request.getParameter("browseType"));
			String formTitle = request.getParameter("formTitle");
			Viewer viewer = new Viewer();
			
			// MENU nodes expand by menu id. FORM nodes use the form title in a MAINTENANCE_TREE
			// and the function and table ids otherwise. FORM_INVENTORY and TABLE nodes always use
			// the ids, and FORM_NAVIGATION uses only the function id.
			if (menuNodeType.equals(Viewer.MenuNodeType.MENU)) {
				subXML = viewer.getSubXMLFromMenuId(fullId, menuId);
			} else if (menuNodeType.equals(Viewer.MenuNodeType.FORM)) {
				if (browseType.equals(Viewer.BrowseType.MAINTENANCE_TREE)) {
					subXML = viewer.getSubXMLFromForm(fullId, functionId, formTitle);
				} else {
					subXML = viewer.getSubXMLFromFunctionTableId(fullId, functionId, tableId, menuNodeType, browseType);
				}
		    } else if (menuNodeType.equals(Viewer.MenuNodeType.FORM_INVENTORY) || 
		    		menuNodeType.equals(Viewer.MenuNodeType.TABLE)) {
		    	subXML = viewer.getSubXMLFromFunctionTableId(fullId, functionId, tableId, menuNodeType, browseType);
		    } else if (menuNodeType.equals(Viewer.MenuNodeType.FORM_NAVIGATION)) {
		        subXML = viewer.getSubXMLFromFunctionNavId(fullId, functionId);
		    } else {
		    	throw new Error("Unknown menu node type: " + menuNodeType);
		    }			
		} catch (Throwable ex) {
			error = true;
			// A message, when present, is shown on its own. Without one, the full stack trace is
			// captured into a string and escaped so its angle brackets do not break the fragment.
			if (ex.getMessage() != null) {
				subXML = "<error>" + "Error occured: " + escapeMarkup(ex.getMessage()) + "</error>";
			} else {
				Writer result = null;
				PrintWriter printWriter = null;
				try {
					result = new StringWriter();
					printWriter = new PrintWriter(result);
					ex.printStackTrace(printWriter);
					subXML = "<error>" + "" + "Error occured: <br/>" + escapeMarkup(result.toString()) + "</error>";
				} finally {
					IOUtils.closeQuietly(printWriter);
					IOUtils.closeQuietly(result);
				}				
			}
		}
		
		response.getWriter().println(subXML);
		
		return error;
	}
	
	/**
	 * Queues a version control (VC) job whose two params are the selected filters and the
	 * validated new label. Before queueing, it writes an empty buffer to JOB_OUTPUT.txt in the job
	 * folder rather than a pending message. It sends the user to outputVersionControl.jsp, and
	 * failures return to versionControl.jsp.
	 */
	private void versionControl(HttpServletRequest request, HttpServletResponse response) throws Exception {
		HttpSession mySession = request.getSession(false);
		Project myProjectSession = CurrentProjectContextHolder.getProject(); 
		try {
			String newInclFilter  = request.getParameter("newInclFilter");
			SCUtil.validateLabel(newInclFilter);
			String selectedFilters  = request.getParameter("selectedFilters");
			Integer projectId = myProjectSession.getId();
	        int historySequence = SpringUtil.getBean(GenerationService.class).getNextHistorySeq();
	                
			List<String> params = new ArrayList<String>();
			params.add(selectedFilters);
			params.add(newInclFilter);		
			StringBuffer res = new StringBuffer("");
			File targetFolder = new File(SCUtil.generateTempFolderName(CurrentProjectContextHolder.getProjectId(), historySequence));
			targetFolder.mkdirs();
			SCUtil.throwExceptionIfFileDoesNotExistOrIsNotDirectory(targetFolder);
			SCUtil.writeToFile(res, false, targetFolder, "JOB_OUTPUT.txt");
			SpringUtil.getBean(GenerationService.class).insertJobIntoQueue(projectId,PendingJob.JOB_TYPE.VC, params, historySequence);
			String targetPage = "outputVersionControl.jsp?historySequence=" + historySequence;
			response.sendRedirect(targetPage);
		} catch (Throwable e) {
			mySession.setAttribute("massUpdateError", e);
			String urlError = "versionControl.jsp";
			response.sendRedirect("versionControl.jsp");
		}
	}
	
	/**
	 * Validates four labels and queues a reinjection label (GR) job with them in this order:
	 * source, clean source, primary reverse and current reverse. Exactly one source label is
	 * allowed. The source, primary reverse and current reverse labels must already exist among
	 * DataService's distinct filters. The clean source label is only checked for format, so it may
	 * be a new label.
	 */
	private void generateReinjectionLabels(HttpServletRequest request, HttpServletResponse response) throws Exception {
		try {
			// Loaded once into a HashSet, so each existence check below is an exact,
			// case-sensitive lookup.
			Set<String> allExtantLabels = new HashSet<String> (SpringUtil.getBean(DataService.class).getDistinctFilters());
			String strSourceLabels = getAndValidateSourceLabels(request);
			List<String> sourceLabels = SCUtil.splitCommaDelimitedLabels(strSourceLabels);
			if (sourceLabels.size() == 0) {
				throw new Error("You must specify a source label.");
			}
			if (sourceLabels.size() > 1) {
				throw new Error("You may only select a single source label");
			}
			
			String sourceLabel = sourceLabels.get(0);
			SCUtil.validateLabel(sourceLabel);
			if (!allExtantLabels.contains(sourceLabel)) {
				throw new Exception("Label does not exist: " + sourceLabel);
			}
			String cleanSourceLabel = request.getParameter("cleanSourceLabel");
			
			if (cleanSourceLabel == null || cleanSourceLabel.equalsIgnoreCase(""))
				throw new Exception("ERROR: no clean source label specified.");
			
			SCUtil.validateLabel(cleanSourceLabel);
			
			String primaryReverseLabel = request.getParameter("primaryReverseLabel");
			
			if (primaryReverseLabel == null || primaryReverseLabel.equalsIgnoreCase(""))
				throw new Exception("ERROR: no primary reverse label specified.");
			
			SCUtil.validateLabel(primaryReverseLabel);
			if (!allExtantLabels.contains(primaryReverseLabel)) {
				throw new Exception("Label does not exist: " + primaryReverseLabel);
			}
			String currentReverseLabel = request.getParameter("currentReverseLabel");
			
			if (currentReverseLabel == null || currentReverseLabel.equalsIgnoreCase(""))
				throw new Exception("ERROR: no current reverse label specified.");
			
			SCUtil.validateLabel(currentReverseLabel);
			if (!allExtantLabels.contains(currentReverseLabel)) {
				throw new Exception("Label does not exist: " + currentReverseLabel);
			}
			List<String> params = new ArrayList<String>();
			
			params.add(sourceLabel);
			params.add(cleanSourceLabel);
			params.add(primaryReverseLabel);
			params.add(currentReverseLabel);
			
			HttpSession session = request.getSession(false);
			Project myProjectSession = CurrentProjectContextHolder.getProject(); 
			Integer projectId = myProjectSession.getId();
			GenerationService generationService = SpringUtil.getBean(GenerationService.class);
			int historySequence = generationService.getNextHistorySeq();
			File targetFolder = new File(SCUtil.generateTempFolderName(CurrentProjectContextHolder.getProjectId(), historySequence));
			targetFolder.mkdirs();
			SCUtil.throwExceptionIfFileDoesNotExistOrIsNotDirectory(targetFolder);
			GeneralMnt.writeToJobOutput(CurrentProjectContextHolder.getProjectId(),  historySequence, "Pending for generation of reinjection labels...");
			generationService.insertJobIntoQueue(projectId,PendingJob.JOB_TYPE.GR, params, historySequence);
			String url = "massChangeDataOutput.jsp?historySequence=" + historySequence + "&type=" + PendingJob.JOB_TYPE.GR;
			response.sendRedirect(url);
		} catch (Throwable e) {
			HttpSession session = request.getSession(false);
			session.setAttribute("massUpdateError", e);
			String urlError = "massupdateKB.jsp";
			response.sendRedirect("massupdateKB.jsp");
		}
	}
	
	/**
	 * Streams the compressed server usage report for the given sequence once the session says
	 * generation has finished. It repeats the admin check and recomputes the folder after setting
	 * the holder's state with -1, as the generator did. It asserts the archive exists before
	 * touching the response.
	 */
	private void downloadServerUsageReport(HttpServletRequest request, HttpServletResponse response) throws Exception {
	    Assert.isTrue(CurrentProjectContextHolder.getUser().isAdmin());
	    
	    // The flag lives in the session that generateServerUsageReport set to false, and the
	    // worker sets it to true when it stops.
	    boolean isComplete = SCUtil.getBooleanFromHttpSession(request.getSession(), SERVER_USAGE_REPORT_COMPLETE);
	    if (!isComplete) {
	        throw new Error("Cannot download a report that is not yet complete."); 
	    } 
	    
	    Integer historySequence = SCUtil.getIntegerProperty(request, HISTORY_SEQUENCE);
	    
        // Set before getProjectId so the folder name is derived under the same state the
        // generating request and the worker used.
        CurrentProjectContextHolder.setState(-1);
        File targetFolder = new File(SCUtil.generateTempFolderName(CurrentProjectContextHolder.getProjectId(), historySequence));
        File reportFile = new File(targetFolder, COMPRESSED_SERVER_USAGE_REPORT_FILENAME);
        Assert.isTrue(reportFile.exists() && reportFile.isFile());
        FileInputStream fis = null;
        OutputStream os = null;
        try {
            // reset clears the HTML content type doPost set, along with any headers, before the
            // download headers are written. It only works while the response is still uncommitted.
            response.reset();
            SCUtil.setFileNameToResponseHeaderDependsOnBrowser(request, response, COMPRESSED_SERVER_USAGE_REPORT_FILENAME);
            response.setContentType("application/octet-stream");
            os = response.getOutputStream();
            fis = new FileInputStream(reportFile);
            IOUtils.copy(fis, os);
        } finally { 
            IOUtils.closeQuietly(os);
            IOUtils.closeQuietly(fis);
        }
    }
    
    /**
     * Starts the server usage report in a background thread and redirects at once to
     * serverUsageReportStatus.jsp with the history sequence. COMPLETE is set to false and the
     * start time recorded before the thread starts, so a status check cannot see a finished flag
     * left from an earlier run. The worker receives the session and user id because it runs
     * outside this request.
     */
    private void generateServerUsageReport(HttpServletRequest request, HttpServletResponse response) throws IOException {
	    Assert.isTrue(CurrentProjectContextHolder.getUser().isAdmin());
        CurrentProjectContextHolder.setState(-1);
        int historySequence = SpringUtil.getBean(GenerationService.class).getNextHistorySeq();
        File targetFolder = new File(SCUtil.generateTempFolderName(CurrentProjectContextHolder.getProjectId(), historySequence));
        targetFolder.mkdirs();
        
        // The version is read here, while the request's servlet context is available, and is
        // passed to the worker.
        String configuratorVersion = VersionStringExtractor.getVersion(request.getSession().getServletContext());
        ServerUsageReportWaitingThread surwt = new ServerUsageReportWaitingThread(
                configuratorVersion, historySequence, request.getSession(), CurrentProjectContextHolder.getUserId());
        request.getSession().setAttribute(SERVER_USAGE_REPORT_COMPLETE, false);
        request.getSession().setAttribute(SERVER_USAGE_REPORT_START_TIME, Long.valueOf(System.currentTimeMillis()));
        new Thread(surwt).start();
        response.sendRedirect("serverUsageReportStatus.jsp?" + HISTORY_SEQUENCE + "=" + historySequence);
    }
	
    /**
     * Runnable that builds the server usage workbook, writes it into the sequence folder,
     * compresses it, and marks the session complete. It holds the session captured from the
     * request so it can report completion and any error after that request has ended.
     */
    private static class ServerUsageReportWaitingThread implements Runnable {
        private String configuratorVersion;
        private int historySequence;
        private HttpSession session;
        private int userId;
        
        public ServerUsageReportWaitingThread(String configuratorVersion, int historySequence, 
                HttpSession session, int userId) {
            this.historySequence = historySequence;
            this.configuratorVersion = configuratorVersion;
            this.session = session;
            this.userId = userId;
        }
        
        @Override
        public void run() {
            // Sets the holder's state with -1 and the captured user id in the worker's own thread
            // before the folder path is derived, as the request did.
            CurrentProjectContextHolder.setState(-1, userId);
            File targetFolder = new File(SCUtil.generateTempFolderName(CurrentProjectContextHolder.getProjectId(), historySequence));
            
            FileOutputStream fos = null;
            File workbookFile = new File(targetFolder, SERVER_USAGE_REPORT_FILENAME);
            try { 
                Workbook wb = new ServerUsageReport(configuratorVersion).generateServerUsageReport();
                fos = new FileOutputStream(workbookFile);
                wb.write(fos);
                // Closed before compressing so the workbook file is fully written. The
                // closeQuietly in finally covers failures that happen before this point.
                fos.close();
                // Compressed with the solid 7-Zip method; downloadServerUsageReport expects
                // serverUsageReport.xlsx.7z in this folder.
                SCUtil.compressFiles(workbookFile, targetFolder.getAbsolutePath() + File.separator + workbookFile.getName(), false,
                        SCUtil.COMPRESSION_METHOD.SEVEN_ZIP_SOLID, true);
            } catch (Throwable t) {
                // A failure is kept under ERROR for the status page instead of ending the thread
                // with an exception.
                session.setAttribute(ERROR, t);
            } finally { 
                IOUtils.closeQuietly(fos);
            }
            // Set on success and failure alike, so COMPLETE only means the worker has stopped.
            // ERROR, not this flag, tells whether generation failed.
            session.setAttribute(SERVER_USAGE_REPORT_COMPLETE, true);
        }
    }

}
