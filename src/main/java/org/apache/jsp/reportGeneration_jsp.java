/*
 * Renders the report setup page for the current project and user. First comes a header whose menu
 * links depend on the user's permissions for that project. Then comes a tabbed form for general
 * reporting options, BR100, comparison and, when auditing is on, audit reports. Defaults are read
 * from HTTP session attributes and pre-fill the matching form fields. The page also writes inline
 * JavaScript holding profile data and helpers, and includes separate pages for template and label
 * pickers. Each start button posts the form to TreeNodeEditorServlet with a report type and
 * command, and any throwable goes to the page context's error handling.
 */
package org.apache.jsp;

import com.pritetec.configurator.dao.ProfileDao;
import com.pritetec.configurator.dao.ScenarioDao;
import com.pritetec.configurator.dao.util.AuditReportGeneratorCallback;
import com.pritetec.configurator.domain.IdAndName;
import com.pritetec.configurator.domain.Project;
import com.pritetec.configurator.domain.User;
import com.pritetec.configurator.knowledge.reports.ComparisonReportGenerationEngine;
import com.pritetec.configurator.service.ParameterService;
import com.pritetec.configurator.servlets.Authenticate;
import com.pritetec.configurator.utility.Config;
import com.pritetec.configurator.utility.CurrentProjectContextHolder;
import com.pritetec.configurator.utility.SCUtil;
import com.pritetec.configurator.utility.SpringUtil;

import java.io.IOException;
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
import org.apache.jasper.runtime.JspRuntimeLibrary;
import org.apache.jasper.runtime.JspSourceDependent;

/**
 * Servlet behind the page; the container calls _jspService once per request, and the only static
 * state is the read-only dependency list below.
 */
public final class reportGeneration_jsp extends HttpJspBase
    implements JspSourceDependent {

  /**
   * Paths of pages whose content is built into this page, reported to the container through
   * getDependants so it can notice when one of them changes.
   */
  private static List _jspx_dependants;

  static {
    // Capacity 1 because exactly one page, the header whose markup opens _jspService, is
    // registered.
    _jspx_dependants = new ArrayList(1);
    _jspx_dependants.add("/uniloadheader.jsp");
  }

  /**
   * Returns the shared static list itself, not a copy, so callers must not change it.
   */
  public Object getDependants() {
    return _jspx_dependants;
  }

  // Escapes a value for a single-quoted JavaScript string, also when placed inside an HTML attribute.
  private static String escapeJsString(String value) {
    // A null value becomes the four letters null, so inside a quoted JavaScript literal it reads
    // as the string 'null', not as a JavaScript null.
    if (value == null) {
      return "null";
    }
    // Sized to the input length; each escaped char grows to six chars, so the builder may still
    // have to expand.
    StringBuilder escaped = new StringBuilder(value.length());
    for (char c : value.toCharArray()) {
      if (Character.isLetterOrDigit(c) || c == ' ' || c == '_' || c == '-' || c == '.') {
        escaped.append(c);
      } else {
        escaped.append(String.format("\\u%04x", (int) c));
      }
    }
    return escaped.toString();
  }

  // Escapes a value for use as HTML text content.
  private static String escapeHtml(String value) {
    // As in escapeJsString, null yields the text null rather than an empty string.
    if (value == null) {
      return "null";
    }
    StringBuilder escaped = new StringBuilder(value.length());
    // Each char is mapped on its own, so an existing &amp; in the input is escaped again to
    // &amp;amp;.
    for (char c : value.toCharArray()) {
      // Covers the five characters that matter in HTML text and in quoted attributes; every other
      // char, including non-ASCII, is copied unchanged. For example, a<b becomes a&lt;b.
      switch (c) {
        case '<': escaped.append("&lt;"); break;
        case '>': escaped.append("&gt;"); break;
        case '&': escaped.append("&amp;"); break;
        case '"': escaped.append("&quot;"); break;
        case '\'': escaped.append("&#39;"); break;
        default: escaped.append(c);
      }
    }
    return escaped.toString();
  }

  /**
   * Handles one request in a fixed order: page context setup, header and menu, reading request and
   * session values, then the form markup. It ends with error routing and release of the page
   * context.
   */
  public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws IOException, ServletException {

    JspFactory jspx_factory = null;
    PageContext pageContext = null;
    HttpSession session = null;
    ServletContext application = null;
    ServletConfig config = null;
    JspWriter out = null;
    JspWriter jspx_out = null;
    PageContext jspx_page_context = null;


    try {
      jspx_factory = JspFactory.getDefaultFactory();
      // Must be set before the writer is obtained from the page context, so that the output is
      // encoded as UTF-8.
      response.setContentType("text/html;charset=UTF-8");
      // Arguments: error page generic_error.jsp, a session is required, an 8192-byte buffer, and
      // auto-flush on. Because of the buffer, the catch block can still discard output that has
      // not yet been flushed.
      pageContext = jspx_factory.getPageContext(this, request, response,
      			"generic_error.jsp", true, 8192, true);
      jspx_page_context = pageContext;
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      jspx_out = out;

      out.write("\r\n");
      // The no-cache and zero-expiry meta tags ask the browser to refetch the page instead of
      // reusing an old copy.
      out.write("\r\n\r\n\r\n\r\n\r\n\r\n\r\n\r\n\r\n<HTML>\r\n<HEAD>\r\n<META HTTP-EQUIV=\"Content-Type\" CONTENT=\"text/html; charset=UTF-8\">\r\n<META HTTP-EQUIV=\"Cache-Control\" content=\"no-cache\">\r\n<META HTTP-EQUIV=\"Pragma\" CONTENT=\"no-cache\">\r\n<META HTTP-EQUIV=\"Expires\" CONTENT=\"0\">\r\n<link href=\"css/uniload.css\" rel=\"stylesheet\" type=\"text/css\">\r\n</HEAD>\r\n\r\n\r\n");

      // The shutdown banner appears only while a shutdown time is set.
      if (Authenticate.getServerShutdownTime() != null)
      {
    
      out.write("\r\n    <font color=\"red\"><b><pre>\r\n");
out.print(Authenticate.getServerShutdownMessage());
      out.write("\r\n</pre></b></font>\r\n");

      }        
    
      // Left logo cell; the image is served by ReloadImageServlet with source=application, while
      // the right cell later uses source=company.
      out.write("\r\n\r\n<table cellpadding=\"0\" cellspacing=\"0\" border=\"0\" width=\"100%\" >\r\n  \t<tr>\r\n       <td>\r\n            <img border=\"0\" \r\n            src=\"ReloadImageServlet?source=application\" >\r\n        </td>\r\n        \r\n        \r\n");

            	// The menu cell is written whenever this class's name differs from the login page
            	// name given here.
            	if( ! this.getClass().getName().equals("jsp_servlet.__login")){
    			// getName and getId are called without a null check, so a project must be set in
    			// the holder for this request.
    			Project myProjectSession = CurrentProjectContextHolder.getProject();
    			String projectName= myProjectSession.getName();
                // The same holds for the user: permission calls below assume it is present.
                User myUserSession=CurrentProjectContextHolder.getUser();
    			int currentProjectId =  myProjectSession.getId();
    			boolean hasReadPermission = myUserSession.hasReadPermission(currentProjectId);
    			boolean hasWritePermission = myUserSession.hasWritePermission(currentProjectId);
    			myUserSession.hasExecutePermission(currentProjectId);
    			boolean isAdmin = myUserSession.isAdmin();
    			boolean isFoundationOnly = myUserSession.isFoundationOnly();
		 		boolean hasLibrarianPermission = myUserSession.hasLibrarianPermission(currentProjectId);
		 		Integer projectOwnerId = myProjectSession.getOwnerId();
		 		boolean isCurrentUserOwner = false;
		 		// Ownership needs all three conditions: a non-null owner id, an owner id equal to
		 		// the user id, and a project id other than -1.
		 		if(projectOwnerId != null && (projectOwnerId.intValue() == myUserSession.getId()) && currentProjectId != -1){
		 			isCurrentUserOwner = true;
		 		}
      // Main Menu is always shown. Most other links are hidden for foundation-only users and also
      // need read, write or librarian permission on the current project.
      out.write("<td><div style=\"text-align: center;\">\r\n\t<a title=\"Main Menu\" href=\"mainmenu.jsp\">MM</a>\r\n");
			// Import Data needs write permission; foundation-only users never get it.
			if (hasWritePermission && !isFoundationOnly) {
      out.write("\r\n<a title=\"Import Data\" href=\"importFromZipFile.jsp\">ID</a>\r\n");
			}
			if (hasReadPermission && !isFoundationOnly) {
      out.write("\r\n        <a title=\"Browse Repository by Oracle Navigator\" href=\"treeView.jsp\">BRbON</a>\r\n        <a title=\"Knowledge Base Quick Access\" href=\"favoritesTables.jsp\">KBQA</a>\r\n");
			}
	        // The Foundation link depends only on the project name, not on permissions. It appears
	        // even for foundation-only users, unless the name is null or exactly N/A.
	        if (projectName != null && !projectName.equals("N/A"))  {
      out.write("\r\n        <a title=\"Foundation\" href=\"FoundationStepManager?action=");
out.print("ACTION_PRO_INIT");
      out.write("&currentStepId=1\" target=\"_blank\">F</a>\r\n");
	        }
			if (!isFoundationOnly) {
      out.write("\r\n        <a title=\"Build Project\" href=\"importSCFromFile.jsp\" target=\"_blank\">BP</a>\r\n");
			}
			// Patch Current Project and, just below, Business Rules both require librarian
			// permission.
			if (!isFoundationOnly && hasLibrarianPermission ) {
      out.write("\r\n        <a title=\"Patch Current Project\" href=\"patchCurrentProject.jsp\" target=\"_blank\">PCP</a>\r\n");
			}
			if (hasLibrarianPermission && !isFoundationOnly) {
      out.write("\r\n        <a title=\"Business Rules Administration\" href=\"applyBusinessRules.jsp\">BR</a>\r\n");
			}
      out.write("\r\n\r\n");
			if (hasReadPermission && !isFoundationOnly)  {
      out.write("\r\n        <a title=\"Generation Profiles\" href=\"newprofilelist.jsp\">GP</a>\r\n");
			}
			if (hasReadPermission && !isFoundationOnly)  {
      out.write("\r\n        <a title=\"Scenario Maintenance\" href=\"newscenariolist.jsp\">SM</a>\r\n");
			}
      // Job Controller is shown to every user who reaches this branch, with no permission check.
      out.write("\r\n        <a title=\"Job Controller\" href=\"backgroundControllerPanel.jsp\">JC</a>\r\n");
			if (hasReadPermission && !isFoundationOnly)  {
      out.write("\r\n        <a title=\"Navigations Management\" href=\"scenario.jsp\">NM</a>\r\n");
			}
			// Inventory and navigation maintenance, import and script links all require librarian
			// permission.
			if ( hasLibrarianPermission && !isFoundationOnly)  {
      out.write("\r\n        <a title=\"Maintain Inventory/Navigation\" href=\"treeView.jsp?isInvNavMaintenance=true\">MI/N</a>     \r\n");
			}
			if ( hasLibrarianPermission && !isFoundationOnly )  {
      // Both import links point to importOrReplace.jsp and differ only in the page title fragment
      // and the upload command, IMPORT_INVENTORY or IMPORT_NAVIGATION.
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
			if (!isFoundationOnly) {
      out.write("\r\n          <a title=\"Projects\" href=\"projectList.jsp\">P</a>\r\n");
			}
			// Knowledge Base Maintenance and Version Control require an enabled project plus
			// either librarian permission or admin rights.
			if (myProjectSession != null && myProjectSession.isEnabled() && (hasLibrarianPermission || isAdmin)) {
      out.write("\r\n          <a title=\"Knowledge Base Maintenance\" href=\"massupdateKB.jsp\">KBM</a>\r\n          <a title=\"Version Control\" href=\"versionControl.jsp\">VC</a>\r\n");
			}
      // Users is the only link shown to everyone, foundation-only users included.
      out.write("\r\n          <a title=\"Users\" href=\"userlist.jsp\">U</a>\r\n");
			// Groups, User Session Management and Logos Setup are admin-only.
			if (isAdmin) {
      out.write("\r\n          <a title=\"Groups\" href=\"groupList.jsp\">G</a>\r\n          <a title=\"User Session Management\" href=\"Authenticate?action=usersSession\">USM</a>\r\n          <a title=\"Logos Setup\" href=\"logoSetup.jsp\">LS</a>\r\n");
			}
      out.write("\r\n    \r\n\r\n\r\n    </div></td>");
            	}
      // Closes the header table in both branches of the login-page test, so the layout stays
      // balanced whether or not the menu cell was written.
      out.write("\r\n        \r\n        <td>\r\n            <img border=\"0\" align=\"right\" \r\n            src=\"ReloadImageServlet?source=company\" >\r\n        </td>\r\n    </tr>\r\n  </table>\r\n  <table cellpadding=\"0\" cellspacing=\"0\" border=\"0\" width=\"100%\" >\r\n  \t<tr>\r\n        <td height=\"2\" class=\"greenyTableLine\">\r\n        </td>\r\n        <td height=\"2\" class=\"greenyTableLine\">\r\n        </td>\r\n    </tr>\r\n  </table>\r\n  \r\n  </HTML>");
      out.write("\r\n\r\n\r\n\r\n\r\n\r\n\r\n\r\n\r\n\r\n\r\n\r\n\r\n");
            // Must run before the first getParameter call below. Once parameters have been read,
            // the servlet container ignores this setting and keeps its default decoding.
            request.setCharacterEncoding("UTF-8");

            // With false, no session is created and the result may be null. The many session reads
            // below assume a session already exists.
            HttpSession httpSession = request.getSession(false);
            Project project = CurrentProjectContextHolder.getProject();
            // rootMenuId may be absent. The target URL then ends in the text null, and the JS
            // literals built from it read 'null'.
            String rootMenuId = request.getParameter("rootMenuId");
            String rootMenuPrompt =request.getParameter("rootMenuPrompt");
            // This turns &amp; back into & so the prompt holds its plain text. It is escaped again
            // for each place it is printed.
            if (rootMenuPrompt != null) rootMenuPrompt = rootMenuPrompt.replaceAll("&amp;", "&");
            // The audit tab and the audit section both test this one flag, so they always appear
            // or disappear together. Both the global config and the project must have auditing on.
            boolean auditEnabled = Config.isAuditEnabled() && project.isAudited();
            // The map supplies the name of the table that holds column-filtering templates. It is
            // used in the template include, the regenerate button and the explanatory text.
            ParameterService.ParameterValueMap parameterValueMap = SpringUtil.getBean(ParameterService.class).getParameterValueMap();            
            
      // submitCommand appends the prompt, the command, popTableName and the current scenario
      // select value to the URL, then posts the form there. Because the form's target is _blank,
      // the result opens in a new window.
      out.write("\r\n<html>\r\n  <head>\r\n    <title>Report setup</title>\r\n    <link href=\"css/reportGeneration.css\" rel=\"stylesheet\" type=\"text/css\">\r\n    <link href=\"css/inv-nav.css\" rel=\"stylesheet\" type=\"text/css\" />\r\n    <link rel=\"stylesheet\" href=\"css/jquery/ui.tabs.css\" type=\"text/css\" media=\"print, projection, screen\">\r\n\r\n    <script src=\"javascript/prototype.js\" type=\"text/javascript\"></script>\r\n    <script src=\"javascript/displayUtil.js\" type=\"text/javascript\"></script>\r\n    <script src=\"javascript/jquery/jquery-1.4.1.min.js\" type=\"text/javascript\" ></script>\r\n    <script>\r\n     jQuery.noConflict();\r\n    </script>\r\n    <script src=\"javascript/jquery/jquery.form.js\" type=\"text/javascript\" ></script>\r\n    <script src=\"javascript/jquery/ui.core.js\" type=\"text/javascript\"></script>\r\n    <script src=\"javascript/jquery/ui.tabs.js\" type=\"text/javascript\"></script>\r\n    <script>\r\n     jQuery(function() {\r\n            jQuery('#container-1 > ul').tabs();\r\n     });\r\n    </script>\r\n    <script language=\"JavaScript\">\r\n\r\nfunction submitCommand(nextURL,rootMenuPrompt,comm,popTableName)\r\n{\r\n    nextURL=nextURL+'&rootMenuPrompt='+rootMenuPrompt;\r\n    nextURL=nextURL+'&command='+comm;\r\n    nextURL=nextURL+'&popTableName='+popTableName;\r\n    nextURL=nextURL+'&");
out.print("scenarioToReportBy");
      out.write("='+$('");
out.print("scenarioToReportBy");
      // Once the DOM is loaded, the page sets BR100 to labels-only mode at once and clicks the
      // options tab after one second. It therefore opens on Reporting options with the table list
      // hidden.
      out.write("').value\r\n    document.form.action =nextURL;\r\n    document.form.submit();\r\n}\r\n\r\nfunction showHidePrinterFriendlyRSCColumns()\r\n{\r\n  var checkBoxTag=document.getElementById(\"isHideRSCColumns\");\r\n  var isChecked=checkBoxTag.checked;\r\n  var disableDivTag=document.getElementById(\"hideRSCColumnsDIV\");\r\n  if (!isChecked) {\r\n    disableDivTag.style.display=\"none\";\r\n  }\r\n  else {\r\n    disableDivTag.style.display=\"block\";\r\n  }\r\n}\r\n\r\n</script>\r\n\r\n<script type=\"text/javascript\">\r\ndocument.observe(\"dom:loaded\", function() {\r\n    setTimeout(\"$('options').click();\", 1000);\r\n    onBR100TypeChange('");
out.print("LABELS_ONLY");
      out.write("');        \r\n});\t\r\n</script>\r\n\r\n  </head>\r\n  <body>\r\n");
         
            // !Boolean.FALSE.equals treats a missing attribute as true, so the box starts checked.
            // Null gives true, TRUE gives true, and only FALSE gives false.
            boolean isOutputDataInHtml = !Boolean.FALSE.equals(SCUtil.getBooleanFromHttpSession(httpSession,"isOutputDataInHtml"));
            // Zip is chosen unless the session holds exactly SEVEN_ZIP_SOLID, so a missing or any
            // other value falls back to Zip.
            boolean useZipAsCompressionMethod = !SCUtil.COMPRESSION_METHOD.SEVEN_ZIP_SOLID.equals(httpSession.getAttribute("compressionMethod"));
            Integer maxLineCountPerFileInteger = SCUtil.getIntegerProperty( httpSession,"maxLineCountPerFile");
            // Uses 10000 lines when the session has no value.
            int maxLineCountPerFile = maxLineCountPerFileInteger != null  ? maxLineCountPerFileInteger.intValue() : 10000;
            boolean showOutputInBrowser = SCUtil.getPrimitiveBooleanFromHttpSession(httpSession, "showOutputInBrowser");
            boolean isEmptyTablesEmbedded = SCUtil.getPrimitiveBooleanFromHttpSession(httpSession, "isEmptyTablesEmbedded");
            boolean addPageBreak = SCUtil.getPrimitiveBooleanFromHttpSession(httpSession, "addPB");
            boolean exportAsXML = SCUtil.getPrimitiveBooleanFromHttpSession(httpSession, "exportAsXML");
            SCUtil.getPrimitiveBooleanFromHttpSession(httpSession, "isHideRSCColumns");
            boolean hideInclusiveFilterColumn = SCUtil.getPrimitiveBooleanFromHttpSession(httpSession, "hideIF");
            boolean hideNavigationFilterColumn = false;
            // hideNF is read only when the attribute exists; otherwise the Navigation Filter box
            // starts unchecked.
            Object hideNavigationFilterValue = httpSession.getAttribute("hideNF");
            if(hideNavigationFilterValue != null){
                hideNavigationFilterColumn = SCUtil.getPrimitiveBooleanFromHttpSession(httpSession, "hideNF");                
            }
            boolean hideSequenceNumberColumn = SCUtil.getPrimitiveBooleanFromHttpSession(httpSession, "hideSN");
            ComparisonReportGenerationEngine.TYPE comparisonType = null;
            // A stored name that is not a TYPE constant makes valueOf throw
            // IllegalArgumentException, which the outer catch sends to the error page.
            String strTempComparisonType = SCUtil.getStringProperty( httpSession,"isCompareRadioGroup",false);
            if(strTempComparisonType!=null){
                comparisonType= ComparisonReportGenerationEngine.TYPE.valueOf(strTempComparisonType);
            }
            // With no stored value the comparison defaults to SOURCE_AND_TARGET. comparisonType is
            // therefore never null when the radio buttons call equals on it.
            if(comparisonType==null){
                comparisonType= ComparisonReportGenerationEngine.TYPE.SOURCE_AND_TARGET;
            }
            boolean ignoreGeneratedValuesInTargetLabels = SCUtil.getPrimitiveBooleanFromHttpSession(httpSession, "comparisonReportIgnoreGeneratedValuesInTargetLabels");
            boolean ignoreCase = SCUtil.getPrimitiveBooleanFromHttpSession(httpSession, "comparisonReportIgnoreCase");
            boolean ignoreUnmatchedTargetRecords = SCUtil.getPrimitiveBooleanFromHttpSession(httpSession, "comparisonReportIgnoreUnmatchedTargetRecords");
            boolean removeColumnswithoutDifferencesWithinPrimaryKeyGroups = SCUtil.getPrimitiveBooleanFromHttpSession(httpSession, "comparisonReportRemoveColumnswithoutDifferencesWithinPrimaryKeyGroups");
            // Same default-to-true pattern as isOutputDataInHtml: only an explicit FALSE leaves
            // Include All Columns unchecked.
            boolean includeAllColumnsInOutputForColumnFilteredReports = !Boolean.FALSE.equals(SCUtil.getBooleanFromHttpSession(httpSession, "comparisonReportIncludeAllColumnsInOutputForColumnFilteredReports"));
            // When set, this id preselects the matching option in the scenario dropdown; null
            // preselects No Scenario Selected.
            Integer scenarioToReportBy = SCUtil.getIntegerProperty( httpSession,"scenarioToReportBy");
            // Base target for every start and regenerate button; each report button appends its
            // own reportType to it.
            String url="TreeNodeEditorServlet?rootMenuId=" + rootMenuId;
            
      out.write("\r\n <div style=\"height: 10px;\">&nbsp;</div>\r\n<a href=\"mainmenu.jsp\">Go back to the Main menu</a>\r\n <div style=\"height: 10px;\">&nbsp;</div>\r\n  ");
 // The stored failure is shown once and then removed from the session, so reloading the page does
 // not show it again. The message falls back to toString when getMessage is null.
 Throwable objThrowable = SCUtil.getThrowableObjectFromHttpSession(httpSession,"error-report-generation"); if (objThrowable!=null) { httpSession.removeAttribute("error-report-generation"); 
      out.write("<font color=\"red\"><b>Report generation failed: ");
      out.print(escapeHtml(objThrowable.getMessage() != null ? objThrowable.getMessage() : objThrowable.toString()));
      out.write("</b></font><br/>");
 } 
      // The options tab hides the table list; the report tabs show it and call resetReportPage and
      // renderTableRows with the tab's name. Only the BR100 tab passes the scenario select value
      // as a third argument.
      out.write("\r\n\r\n<form name=\"form\" method=\"post\" action=\"\" target=\"_blank\">\r\n<div id=\"container-1\" style=\"padding: 2px;position: relative; top: -3px;\">\r\n            <ul>\r\n                <li><a href=\"#fragment-options\"><span id=\"options\" onclick=\"$('tableWrapper').style.visibility='hidden';\">Reporting options</span></a></li>\r\n                <li><a href=\"#fragment-br100\"><span id=\"br100\" onclick=\"$('tableWrapper').style.visibility='visible';resetReportPage('br100');renderTableRows('");
out.print(escapeJsString(rootMenuId));
      out.write("','");
out.print(escapeJsString(rootMenuPrompt));
      out.write("', $('");
out.print("scenarioToReportBy");
      out.write("').value);\"\">BR100</span></a></li>\r\n                <li><a href=\"#fragment-comparison\"><span onclick=\"$('tableWrapper').style.visibility='visible';resetReportPage('comparison');renderTableRows('");
out.print(escapeJsString(rootMenuId));
      out.write("','");
out.print(escapeJsString(rootMenuPrompt));
      out.write("');\"\">Comparison report</span></a></li>\r\n");
// The audit tab is listed only when auditEnabled is true, matching the audit section written
// further down.
if(auditEnabled) {
      out.write("\r\n                <li><a href=\"#fragment-audit\"><span onclick=\"$('tableWrapper').style.visibility='visible';resetReportPage('audit');renderTableRows('");
out.print(escapeJsString(rootMenuId));
      out.write("','");
out.print(escapeJsString(rootMenuPrompt));
      out.write("');\"\">Audit report</span></a></li>\r\n");
 } 
      // Each field's name equals the session attribute name read earlier, so a value saved under
      // that name pre-fills the same control next time.
      out.write("\r\n            </ul>\r\n\r\n<!--\r\n***************************************\r\n            Reporting Options\r\n***************************************\r\n-->\r\n <div id=\"fragment-options\">\r\n    <div style=\"padding: 10px;\">\r\n\r\n       Compression method:\r\n          <div style=\"margin-left: 50px;\" >\r\n             <input type=\"radio\" name=\"");
out.print("compressionMethod");
      out.write("\"\r\n                value=\"");
out.print(SCUtil.COMPRESSION_METHOD.ZIP.toString());
      out.write("\"\r\n                ");
// Zip and 7Z use the boolean and its negation, so exactly one radio button is checked.
out.print( useZipAsCompressionMethod ? "checked='checked'" : "");
      out.write(" >\r\n                Zip\r\n             <br/>\r\n             <input type=\"radio\" name=\"");
out.print("compressionMethod");
      out.write("\"\r\n                value=\"");
out.print(SCUtil.COMPRESSION_METHOD.SEVEN_ZIP_SOLID.toString());
      out.write("\"\r\n                ");
out.print(!useZipAsCompressionMethod ? "checked='checked'" : "");
      out.write(" >\r\n                7Z\r\n          </div>\r\n\r\n      Maximum Line Count Per File: \r\n      <input name=\"");
out.print("maxLineCountPerFile");
      out.write("\" type=\"text\" value=\"");
// The int is written as plain digits, so no escaping is needed.
out.print(maxLineCountPerFile);
      out.write("\"></input>\r\n      <br/>\r\n\r\n      <input type=\"checkbox\" name=\"");
out.print("isOutputDataInHtml");
      out.write("\"\r\n        ");
out.print(isOutputDataInHtml ? "checked='checked'" : "");
      out.write("\r\n      >\r\n        Include Data in HTML Output<br/>\r\n\r\n      <input type=\"checkbox\" name=\"");
out.print("showOutputInBrowser");
      out.write("\"\r\n        ");
out.print(showOutputInBrowser ? "checked='checked'" : "");
      out.write("\r\n      >\r\n        show the HTML output in the browser<br/>\r\n\r\n      <input type=\"checkbox\" name=\"");
out.print("isEmptyTablesEmbedded");
      out.write("\" \r\n        id=\"");
out.print("isEmptyTablesEmbedded");
      out.write("\" \r\n        ");
out.print(isEmptyTablesEmbedded ? "checked='checked'" : "");
      out.write("\r\n      >\r\n        Includes empty tables<br/>\r\n\r\n     \r\n       Printer friendly options:\r\n          <div style=\"margin-left: 50px;\" >\r\n              <input type=\"checkbox\" name=\"");
out.print("addPB");
      out.write("\"'\r\n                ");
out.print(addPageBreak ? "checked='checked'" : "");
      out.write("\r\n              >Page break after each table\r\n              <br/>\r\n              <input type=\"checkbox\" name=\"");
out.print("hideIF");
      out.write("\"\r\n               ");
out.print(hideInclusiveFilterColumn ? "checked='checked'" : "");
      out.write(" >\r\n               Hide Label column\r\n              <br/>\r\n              <input type=\"checkbox\" name=\"");
out.print("hideNF");
      out.write("\" \r\n               ");
out.print(hideNavigationFilterColumn ? "checked='checked'" : "");
      out.write(" >\r\n              Hide Navigation Filter column\r\n              <br/>\r\n              <input type=\"checkbox\" name=\"");
out.print("hideSN");
      out.write("\" \r\n               ");
out.print(hideSequenceNumberColumn ? "checked='checked'" : "");
      out.write(" >\r\n              Hide Sequence # column\r\n              <br/>\r\n          </div>\r\n\r\n      <br/>\r\n      <input type=\"checkbox\" name=\"");
out.print("exportAsXML");
      out.write("\" \r\n      ");
out.print(exportAsXML ? "checked='checked'" : "");
      out.write("\r\n      >\r\n      Export Data files as XML format\r\n      <br/>\r\n      \r\n      ");
      // Includes the template picker with four query parameters. The indexOf('?') test on a
      // literal without a question mark always picks '?'. A missing table name reaches the include
      // as the text null through String.valueOf. The last argument, false, means the buffer is not
      // flushed before the include.
      JspRuntimeLibrary.include(request, response, "templateSelection.jsp" + (("templateSelection.jsp").indexOf('?')>0? '&': '?')
          + JspRuntimeLibrary.URLEncode("tableNameParameter", request.getCharacterEncoding()) + "=" + JspRuntimeLibrary.URLEncode(String.valueOf(parameterValueMap.get(ParameterService.Parameter.TABLE_BR100_TABLES_COLUMNS_FILTERING)), request.getCharacterEncoding())
          + "&" + JspRuntimeLibrary.URLEncode("resultSelectName", request.getCharacterEncoding()) + "=" + JspRuntimeLibrary.URLEncode("columnsFilteringTemplateName", request.getCharacterEncoding())
          + "&" + JspRuntimeLibrary.URLEncode("msgParameter", request.getCharacterEncoding()) + "=" + JspRuntimeLibrary.URLEncode("Apply the 'columns filtering' template:", request.getCharacterEncoding())
          + "&" + JspRuntimeLibrary.URLEncode("sessionAttributeForSelectedValue", request.getCharacterEncoding()) + "=" + JspRuntimeLibrary.URLEncode(String.valueOf("columnsFilteringTemplateName"), request.getCharacterEncoding()), out, false);
      // Regenerate sends command populateTableColumns with popTableName set to the template table
      // name, through the same submitCommand path as the report buttons.
      out.write("\r\n      &nbsp;&nbsp;&nbsp;Regenerate the default template: \r\n      <span style=\"cursor:pointer\" \r\n        onclick=\"submitCommand('");
out.print(escapeJsString(url));
      out.write("',escape('");
out.print( escapeJsString(rootMenuPrompt) );
      out.write("'),'populateTableColumns','");
out.print(parameterValueMap.get(ParameterService.Parameter.TABLE_BR100_TABLES_COLUMNS_FILTERING));
      out.write("');\" >\r\n        <img src=\"images/btn-generate.gif\" align=\"ABSMIDDLE\" border=\"0\"/>\r\n      </span>\r\n      <br/>The columns specified in the template will NOT be printed.\r\n        Table name where you can define the templates: \r\n        '");
out.print(parameterValueMap.get(ParameterService.Parameter.TABLE_BR100_TABLES_COLUMNS_FILTERING));
      out.write("'\r\n      <br/>\r\n      \r\n    </div>\r\n </div>\r\n\r\n<!--\r\n***************************************\r\n            BR100 section\r\n***************************************\r\n-->\r\n<script language=\"JavaScript\">\r\n\r\nvar profileList = {};\r\n");
 // Writes one profileList entry per stored profile, holding its scenario id and its
 // comma-separated label list. A repeated profileId replaces the earlier entry, because the object
 // is reassigned each time.
 for (Properties prop : SpringUtil.getBean(ProfileDao.class).getProfileList()) { 
      out.write("\r\nprofileList['");
out.print(escapeJsString(prop.getProperty("profileId")));
      out.write("'] = {};\r\nprofileList['");
out.print(escapeJsString(prop.getProperty("profileId")));
      out.write("']['");
out.print("scenarioId");
      out.write("']='");
out.print(escapeJsString(prop.getProperty("scenarioId")));
      out.write("';\r\nprofileList['");
out.print(escapeJsString(prop.getProperty("profileId")));
      out.write("']['");
out.print("filterInclusive");
      out.write("']='");
out.print(escapeJsString(prop.getProperty("filterInclusive")));
      out.write("';\r\n");
 } 
      // Applies a profile in three steps: it copies the profile's scenario into the scenario
      // select, unchecks every filterBR100_ box, then checks the boxes named in the profile and
      // skips names with no matching checkbox. Finally it redraws the table list.
      out.write("\r\n \r\nfunction selectScenarioAndLabelsByProfile(profileId)\r\n{\r\n    // Scenario\r\n    var scenarioId = profileList[profileId]['");
out.print("scenarioId");
      out.write("'];\r\n    $('");
out.print("scenarioToReportBy");
      out.write("').value = scenarioId;\r\n\r\n    // Labels\r\n    $('selectAllFilters').checked = false;\r\n    ProjectCommand.selectAllOrDeselectAll($('selectAllFilters'), 'filterBR100_', true);\r\n    var labels = profileList[profileId]['");
out.print("filterInclusive");
      out.write("'].split(',');\r\n    for(var i=0; i<labels.length; i++) \r\n    {\r\n        if ($('filterBR100_'+labels[i]))\r\n        {\r\n            $('filterBR100_'+labels[i]).checked = true;\r\n        }\r\n    }\r\n    renderTableRows('");
out.print(escapeJsString(rootMenuId));
      out.write("','");
out.print(escapeJsString(rootMenuPrompt));
      out.write("', $('");
out.print("scenarioToReportBy");
      // Choosing a scenario by hand clears the selected profile, so a profile and a different
      // manual scenario are never shown together.
      out.write("').value);\r\n}\r\n\r\nfunction onScenarioChange(scenarioId)\r\n{\r\n    resetProfile(); \r\n    renderTableRows('");
out.print(escapeJsString(rootMenuId));
      out.write("','");
out.print(escapeJsString(rootMenuPrompt));
      out.write("', $('");
out.print("scenarioToReportBy");
      // 'null' matches the value of the No Scenario Selected option, so this returns the dropdown
      // to that entry.
      out.write("').value);\r\n}\r\n\r\nfunction resetProfile()\r\n{\r\n    $('profileList').value = 'null';\r\n}\r\n\r\nfunction resetScenario()\r\n{\r\n    $('");
out.print("scenarioToReportBy");
      out.write("').value = 'null';\r\n}\r\n\r\nfunction resetLabels()\r\n{\r\n    $('selectAllFilters').checked = false;\r\n    ProjectCommand.selectAllOrDeselectAll($('selectAllFilters'), 'filterBR100_', true);    \r\n    renderTableRows('");
out.print(escapeJsString(rootMenuId));
      out.write("','");
out.print(escapeJsString(rootMenuPrompt));
      out.write("', $('");
out.print("scenarioToReportBy");
      // In LABELS_ONLY mode both selectors are hidden. BY_SCENARIO shows an editable scenario
      // dropdown. BY_PROFILE shows the profile list and a disabled scenario dropdown, and hides
      // the label filters. Every branch ends by clearing profile, scenario and labels, so
      // switching modes drops earlier choices.
      out.write("').value);\r\n}\r\n\r\nfunction onBR100TypeChange(type)\r\n{\r\n    if ( type == '");
out.print("LABELS_ONLY");
      out.write("' )\r\n    {\r\n        $('");
out.print("LABELS_ONLY");
      out.write("').checked= true;\r\n        $('profileSelector').style.display=\"none\";\r\n        $('scenarioSelector').style.display=\"none\";\r\n        $('br100ReportSourceFilters').style.display=\"block\";\r\n        $('labelSelectAllSpan').style.display=\"block\";\r\n    }\r\n    else if ( type == '");
out.print("BY_SCENARIO");
      out.write("' )\r\n    {\r\n        $('profileSelector').style.display=\"none\";\r\n        $('scenarioSelector').style.display=\"block\";\r\n        $('");
out.print("scenarioToReportBy");
      out.write("').disabled=false;        \r\n        $('br100ReportSourceFilters').style.display=\"block\";\r\n        $('labelSelectAllSpan').style.display=\"block\";\r\n    }\r\n    else if ( type == '");
out.print("BY_PROFILE");
      out.write("' )\r\n    {\r\n        $('scenarioSelector').style.display=\"block\";\r\n        $('");
out.print("scenarioToReportBy");
      // A disabled select is left out of an HTML form post. submitCommand still copies its value
      // into the URL, so the profile's scenario reaches the server in BY_PROFILE mode too.
      out.write("').disabled=true;        \r\n        $('profileSelector').style.display=\"block\";\r\n        $('br100ReportSourceFilters').style.display=\"none\";\r\n        $('labelSelectAllSpan').style.display=\"none\";\r\n    }\r\n    resetProfile();\r\n    resetScenario();\r\n    resetLabels();     \r\n}\r\n\r\n</script>\r\n    <div id=\"fragment-br100\">\r\n       <span  style=\"cursor:pointer\"\r\n      onclick=\"submitCommand('");
// The BR100 start button posts with reportType=br100Report and command generateReport;
// popTableName is left empty.
out.print(escapeJsString(new StringBuilder().append(url).append("&reportType=").append("br100Report").toString()));
      out.write("',escape('");
// The prompt is escaped twice: escapeJsString on the server keeps the JS literal intact, and
// JavaScript's escape() URL-encodes the decoded text before it is appended.
out.print( escapeJsString(rootMenuPrompt) );
      out.write("'),'generateReport','');\" >\r\n          <img src=\"images/btn-start.gif\" border=\"0\"/>\r\n      </span>\r\n      <br/>\r\n       <br/>\r\n      <div style=\"margin-left:30px;margin-right:30px;\">\r\n       <input type=\"radio\" name=\"");
// The three radio buttons share one name, so only one mode is selected. LABELS_ONLY is checked in
// the markup, matching the call made on DOM load.
out.print("BR100_REPORT_TYPE");
      out.write("\" id=\"");
out.print("LABELS_ONLY");
      out.write("\" value=\"");
out.print("LABELS_ONLY");
      out.write("\" checked onclick =\"onBR100TypeChange('");
out.print("LABELS_ONLY");
      out.write("')\" >Report by Labels Only<br>\r\n       <input type=\"radio\" name=\"");
out.print("BR100_REPORT_TYPE");
      out.write("\" id=\"");
out.print("BY_SCENARIO");
      out.write("\" value=\"");
out.print("BY_SCENARIO");
      out.write("\"         onclick =\"onBR100TypeChange('");
out.print("BY_SCENARIO");
      out.write("')\" >Report by Scenario and Labels<br>\r\n       <input type=\"radio\" name=\"");
out.print("BR100_REPORT_TYPE");
      out.write("\" id=\"");
out.print("BY_PROFILE");
      out.write("\"  value=\"");
out.print("BY_PROFILE");
      out.write("\"          onclick =\"onBR100TypeChange('");
out.print("BY_PROFILE");
      out.write("')\" >Report by Profile<br>      \r\n      </div>\r\n\r\n<div id=\"profileSelector\" style=\"margin-left:30px;margin-right:30px;display:none;\">\r\n<br/><span class=\"blueTitle10\">Profile:</span><br/>      \r\n<select id=\"profileList\" name=\"profileList\" onchange=\"selectScenarioAndLabelsByProfile(this.value);\">\r\n<option value=\"null\" selected=\"selected\">No Profile Selected</option>\r\n      ");
 for (IdAndName profileReference : SpringUtil.getBean(ProfileDao.class).getProfileReferences()) { 
      out.write("\r\n<option value=\"");
// The option value is the profile id printed as an int; selectScenarioAndLabelsByProfile uses it
// as the key into profileList.
out.print(profileReference.getId());
      out.write("\"");
      out.write('>');
out.print(escapeHtml(profileReference.getName()));
      out.write("</option>");
 } 
      out.write("\r\n</select>\r\n</div>    \r\n      \r\n    <br/>      \r\n<div id=\"scenarioSelector\" style=\"margin-left:30px;margin-right:30px;display:none;\"><span class=\"blueTitle10\">Scenario:</span><br/>\r\n<select id=\"");
out.print( "scenarioToReportBy" );
      out.write("\" name=\"");
out.print( "scenarioToReportBy" );
      out.write("\" onchange=\"onScenarioChange(this.value);\">\r\n<option value=\"null\" ");
// No Scenario Selected is preselected exactly when the session holds no scenario id.
out.print(scenarioToReportBy == null ? " selected=\"selected\" " : "" );
      out.write(">No Scenario Selected</option>\r\n      ");
 for (IdAndName scenarioReference : SpringUtil.getBean(ScenarioDao.class).getScenarioReferences()) { 
      out.write("\r\n<option value=\"");
out.print(scenarioReference.getId() );
      out.write("\" ");
// Compares by int value, so the stored Integer matches the reference whose id is equal. If no
// reference matches, no option is marked and the browser shows the first one.
out.print(null != scenarioToReportBy && scenarioToReportBy.intValue() == scenarioReference.getId() ? " selected=\"selected\" " : "");
      out.write('>');
out.print( escapeHtml(scenarioReference.getName()) );
      out.write("</option>");
 } 
      // Toggling all labels also redraws the table list and clears the profile, because the labels
      // no longer match any profile.
      out.write("\r\n</select>\r\n    <br/><br/>\r\n</div>\r\n\r\n    \r\n      <div id=\"labelSelector\" style=\"margin-left:30px;margin-right:30px;\">\r\n        <span class=\"blueTitle10\">Labels:</span>\r\n        <span id=\"labelSelectAllSpan\"><input id=\"selectAllFilters\" type=\"checkbox\" statusCB=\"0\" onclick=\"ProjectCommand.selectAllOrDeselectAll(this, 'filterBR100_', true);renderTableRows('");
out.print(escapeJsString(rootMenuId));
      out.write("','");
out.print(escapeJsString(rootMenuPrompt));
      out.write("', $('");
out.print("scenarioToReportBy");
      out.write("').value);resetProfile();\"></input> select/ unselect all<br/></span>\r\n        \r\n            ");
      // The BR100 label picker stores its selection under br100ReportSourceFilters with isAudit=N.
      // The width and height values include a trailing semicolon, as the included page receives
      // them.
      JspRuntimeLibrary.include(request, response, "singleFilterSelection.jsp" + (("singleFilterSelection.jsp").indexOf('?')>0? '&': '?')
          + JspRuntimeLibrary.URLEncode("filterSelectionType", request.getCharacterEncoding()) + "=" + JspRuntimeLibrary.URLEncode("checkbox", request.getCharacterEncoding())
          + "&" + JspRuntimeLibrary.URLEncode("resultName", request.getCharacterEncoding()) + "=" + JspRuntimeLibrary.URLEncode("br100ReportSourceFilters", request.getCharacterEncoding())
          + "&" + JspRuntimeLibrary.URLEncode("widthParameter", request.getCharacterEncoding()) + "=" + JspRuntimeLibrary.URLEncode("400px;", request.getCharacterEncoding())
          + "&" + JspRuntimeLibrary.URLEncode("heightParameter", request.getCharacterEncoding()) + "=" + JspRuntimeLibrary.URLEncode("200px;", request.getCharacterEncoding())
          + "&" + JspRuntimeLibrary.URLEncode("sessionAttributeForSelectedValues", request.getCharacterEncoding()) + "=" + JspRuntimeLibrary.URLEncode(String.valueOf("br100ReportSourceFilters"), request.getCharacterEncoding())
          + "&" + JspRuntimeLibrary.URLEncode("isAudit", request.getCharacterEncoding()) + "=" + JspRuntimeLibrary.URLEncode("N", request.getCharacterEncoding()), out, false);
      out.write("\r\n      </div>\r\n      <div style=\"clear:both;\"></div>\r\n\r\n<br/>\r\n\r\n      <br/>\r\n\r\n\r\n   </div>\r\n\r\n<!--\r\n***************************************\r\n            Comparison section\r\n***************************************\r\n-->\r\n <div id=\"fragment-comparison\">\r\n   <input type=\"radio\" name=\"");
out.print("isCompareRadioGroup");
      out.write("\"\r\n   \tvalue=\"");
out.print(ComparisonReportGenerationEngine.TYPE.SOURCE_AND_TARGET.toString());
      out.write("\" \r\n   \t");
// Preselects whichever comparison type was read from the session or defaulted above.
out.print( comparisonType.equals(ComparisonReportGenerationEngine.TYPE.SOURCE_AND_TARGET) ? "checked='checked'" : "" );
      out.write("\r\n   >\r\n   Compare Source and Target (returns all the records in Source and Target except the intersection)<br/>\r\n   \r\n   <input type=\"radio\" name=\"");
out.print("isCompareRadioGroup");
      out.write("\"\r\n   \tvalue=\"");
// Prints the enum through its implicit toString, the same text that the other radio button gets by
// calling toString explicitly.
out.print(ComparisonReportGenerationEngine.TYPE.SOURCE_TO_TARGET);
      out.write("\" \r\n    ");
out.print( comparisonType.equals(ComparisonReportGenerationEngine.TYPE.SOURCE_TO_TARGET) ? "checked='checked'" : "" );
      out.write("\r\n   >\r\n   Compare Source to Target (returns all the records in Source but not in Target)<br/>\r\n   <br/>\r\n   <input type=\"checkbox\" name=\"");
out.print("comparisonReportIgnoreGeneratedValuesInTargetLabels");
      out.write("\" \r\n       id=\"");
out.print("comparisonReportIgnoreGeneratedValuesInTargetLabels");
      out.write("\" \r\n       ");
out.print(ignoreGeneratedValuesInTargetLabels ? "checked='checked'" : "");
      out.write("\r\n   >\r\n   Ignore Generated Values in the Target Labels<br/>\r\n   <input type=\"checkbox\" name=\"");
out.print("comparisonReportIgnoreCase");
      out.write("\" \r\n       id=\"");
out.print("comparisonReportIgnoreCase");
      out.write("\" \r\n       ");
out.print(ignoreCase ? "checked='checked'" : "");
      out.write("\r\n   >\r\n   Ignore Case<br/>\r\n   <input type=\"checkbox\" name=\"");
out.print("comparisonReportIgnoreUnmatchedTargetRecords");
      out.write("\" \r\n       id=\"");
out.print("comparisonReportIgnoreUnmatchedTargetRecords");
      out.write("\" \r\n       ");
out.print(ignoreUnmatchedTargetRecords ? "checked='checked'" : "");
      out.write("\r\n   >\r\n   Ignore Unmatched Target Records<br/>\r\n   <input type=\"checkbox\" name=\"");
out.print("comparisonReportRemoveColumnswithoutDifferencesWithinPrimaryKeyGroups");
      out.write("\" \r\n       id=\"");
out.print("comparisonReportRemoveColumnswithoutDifferencesWithinPrimaryKeyGroups");
      out.write("\" \r\n       ");
out.print(removeColumnswithoutDifferencesWithinPrimaryKeyGroups ? "checked='checked'" : "");
      out.write("\r\n   >\r\n\tRemove Columns without Differences within Primary Key Groups<br/>\r\n   <br/>\r\n   <input type=\"checkbox\" name=\"");
out.print("comparisonReportIncludeAllColumnsInOutputForColumnFilteredReports");
      out.write("\" \r\n       id=\"");
out.print("comparisonReportIncludeAllColumnsInOutputForColumnFilteredReports");
      out.write("\" \r\n       ");
out.print(includeAllColumnsInOutputForColumnFilteredReports ? "checked='checked'" : "");
      out.write("\r\n   >\r\n   Include All Columns In Output (only applies if using a 'columns filtering' template)<br/>\r\n   <br/>\r\n   <span  style=\"cursor:pointer\"\r\n      onclick=\"submitCommand('");
// The comparison start button differs from the BR100 one only in reportType=comparisonReport.
out.print(escapeJsString(new StringBuilder().append(url).append("&reportType=").append("comparisonReport").toString()));
      out.write("',escape('");
out.print( escapeJsString(rootMenuPrompt) );
      // Source and target select-all boxes use the prefixes filterCompareSource_ and
      // filterCompareTarget_, so each one toggles only its own column of labels.
      out.write("'),'generateReport','');\" >\r\n          <img src=\"images/btn-start.gif\" border=\"0\"/>\r\n      </span>\r\n        <br/>\r\n   \t   <table class=\"ui-tabs-nav\" cellpadding=\"5px\" >\r\n        <tr>\r\n         <td>\r\n        \t<span class=\"blueTitle10\">Source Labels:</span><br/>\r\n        \t<input id=\"selectAllSourceFilters\" type=\"checkbox\" statusCB=\"0\" onclick=\"ProjectCommand.selectAllOrDeselectAll(this, 'filterCompareSource_', true);renderTableRows('");
out.print(escapeJsString(rootMenuId));
      out.write("','");
out.print(escapeJsString(rootMenuPrompt));
      out.write("');\"></input> select/ unselect all\r\n         </td>\r\n         <td>\r\n        \t<span class=\"blueTitle10\">Target Labels:</span><br/>\r\n        \t<input id=\"selectAllTargetFilters\" type=\"checkbox\" statusCB=\"0\" onclick=\"ProjectCommand.selectAllOrDeselectAll(this, 'filterCompareTarget_', true);renderTableRows('");
out.print(escapeJsString(rootMenuId));
      out.write("','");
out.print(escapeJsString(rootMenuPrompt));
      out.write("');\"></input> select/ unselect all\r\n         </td>\r\n        </tr>\r\n        <tr>\r\n       \t  <td>\r\n            ");
      // The source and target pickers share every parameter except resultName and the session
      // attribute name, which keep their selections apart.
      JspRuntimeLibrary.include(request, response, "singleFilterSelection.jsp" + (("singleFilterSelection.jsp").indexOf('?')>0? '&': '?')
          + JspRuntimeLibrary.URLEncode("filterSelectionType", request.getCharacterEncoding()) + "=" + JspRuntimeLibrary.URLEncode("checkbox", request.getCharacterEncoding())
          + "&" + JspRuntimeLibrary.URLEncode("resultName", request.getCharacterEncoding()) + "=" + JspRuntimeLibrary.URLEncode("comparisonReportSourceFilters", request.getCharacterEncoding())
          + "&" + JspRuntimeLibrary.URLEncode("widthParameter", request.getCharacterEncoding()) + "=" + JspRuntimeLibrary.URLEncode("400px;", request.getCharacterEncoding())
          + "&" + JspRuntimeLibrary.URLEncode("heightParameter", request.getCharacterEncoding()) + "=" + JspRuntimeLibrary.URLEncode("200px;", request.getCharacterEncoding())
          + "&" + JspRuntimeLibrary.URLEncode("sessionAttributeForSelectedValues", request.getCharacterEncoding()) + "=" + JspRuntimeLibrary.URLEncode(String.valueOf("comparisonReportSourceFilters"), request.getCharacterEncoding())
          + "&" + JspRuntimeLibrary.URLEncode("isAudit", request.getCharacterEncoding()) + "=" + JspRuntimeLibrary.URLEncode("N", request.getCharacterEncoding()), out, false);
      out.write("\r\n\t\t  </td>\r\n\t\t  <td>\r\n            ");
      JspRuntimeLibrary.include(request, response, "singleFilterSelection.jsp" + (("singleFilterSelection.jsp").indexOf('?')>0? '&': '?')
          + JspRuntimeLibrary.URLEncode("filterSelectionType", request.getCharacterEncoding()) + "=" + JspRuntimeLibrary.URLEncode("checkbox", request.getCharacterEncoding())
          + "&" + JspRuntimeLibrary.URLEncode("resultName", request.getCharacterEncoding()) + "=" + JspRuntimeLibrary.URLEncode("comparisonReportTargetFilters", request.getCharacterEncoding())
          + "&" + JspRuntimeLibrary.URLEncode("widthParameter", request.getCharacterEncoding()) + "=" + JspRuntimeLibrary.URLEncode("400px;", request.getCharacterEncoding())
          + "&" + JspRuntimeLibrary.URLEncode("heightParameter", request.getCharacterEncoding()) + "=" + JspRuntimeLibrary.URLEncode("200px;", request.getCharacterEncoding())
          + "&" + JspRuntimeLibrary.URLEncode("sessionAttributeForSelectedValues", request.getCharacterEncoding()) + "=" + JspRuntimeLibrary.URLEncode(String.valueOf("comparisonReportTargetFilters"), request.getCharacterEncoding())
          + "&" + JspRuntimeLibrary.URLEncode("isAudit", request.getCharacterEncoding()) + "=" + JspRuntimeLibrary.URLEncode("N", request.getCharacterEncoding()), out, false);
      out.write("\r\n          </td>\r\n\t\t </tr>\r\n      </table>\r\n </div>\r\n \r\n");
 // The audit section is written under the same flag as its tab.
 if(auditEnabled) {
      out.write("\r\n\r\n<!--\r\n***************************************\r\n            Audit Report section\r\n***************************************\r\n-->\r\n    <div id=\"fragment-audit\">\r\n        <input type=\"radio\" name=\"");
out.print("reportFileType");
      out.write("\"\r\n            value=\"");
// HTML is checked by default; the server reads the choice from reportFileType.
out.print(AuditReportGeneratorCallback.FILE_TYPE.HTML.toString());
      out.write("\" \r\n            checked='checked'>\r\n        HTML Format\r\n        <br/>   \r\n        <input type=\"radio\" name=\"");
out.print("reportFileType");
      out.write("\"\r\n            value=\"");
out.print(AuditReportGeneratorCallback.FILE_TYPE.EXCEL.toString());
      out.write("\">\r\n        Excel Format\r\n       <br/><br/>\r\n       <span  style=\"cursor:pointer\"\r\n      onclick=\"submitCommand('");
out.print(escapeJsString(new StringBuilder().append(url).append("&reportType=").append("auditReport").toString()));
      out.write("',escape('");
out.print( escapeJsString(rootMenuPrompt) );
      // Start and end dates are sent as typed. The hint states the expected pattern and that
      // leaving them blank means all dates.
      out.write("'),'generateReport','');\" >\r\n          <img src=\"images/btn-start.gif\" border=\"0\"/>\r\n      </span>\r\n      <br/>\r\n      <blockquote class=\"inventoryTextArea\">\r\n      <table>\r\n      <tr>\r\n      \t<td class=\"blueTitle10\" width=\"200\" align=\"right\">Start Date: </td>\r\n      \t<td><input id=\"startDate\" name=\"startDate\" type=\"text\"></input></td>\r\n      \t<td rowspan=\"2\">\r\n      \t<span class=\"blueTitle10\" style=\"color:orange\">\r\n      \tDate must be in the following format:  'yyyy.MM.dd-HH:mm:ss', for example, '2011.03.07-15:12:24'<br/>\r\n      \t*Leave blank to use all dates\r\n      \t</span>\r\n      \t</td>\r\n      </tr>\r\n      <tr>\r\n      \t<td class=\"blueTitle10\" width=\"200\" align=\"right\">End Date: </td>\r\n      \t<td><input id=\"endDate\" name=\"endDate\" type=\"text\"></input></td>\r\n      </tr>\r\n      </table>\r\n      </blockquote>\r\n       <br/>\r\n       <div style=\"margin-left:30px;margin-right:30px;\">\r\n        <span class=\"blueTitle10\">Labels:</span><br/>\r\n        <input id=\"selectAllAuditFilters\" type=\"checkbox\" statusCB=\"0\" onclick=\"ProjectCommand.selectAllOrDeselectAll(this, 'filterAudit_', true);renderTableRows('");
out.print(escapeJsString(rootMenuId));
      out.write("','");
out.print(escapeJsString(rootMenuPrompt));
      out.write("');\"></input> select/ unselect all\r\n        <br/>\r\n            ");
      // The audit label picker passes isAudit=Y, unlike the other three pickers, and stores its
      // selection under auditReportSourceFilters.
      JspRuntimeLibrary.include(request, response, "singleFilterSelection.jsp" + (("singleFilterSelection.jsp").indexOf('?')>0? '&': '?')
          + JspRuntimeLibrary.URLEncode("filterSelectionType", request.getCharacterEncoding()) + "=" + JspRuntimeLibrary.URLEncode("checkbox", request.getCharacterEncoding())
          + "&" + JspRuntimeLibrary.URLEncode("resultName", request.getCharacterEncoding()) + "=" + JspRuntimeLibrary.URLEncode("auditReportSourceFilters", request.getCharacterEncoding())
          + "&" + JspRuntimeLibrary.URLEncode("widthParameter", request.getCharacterEncoding()) + "=" + JspRuntimeLibrary.URLEncode("400px;", request.getCharacterEncoding())
          + "&" + JspRuntimeLibrary.URLEncode("heightParameter", request.getCharacterEncoding()) + "=" + JspRuntimeLibrary.URLEncode("200px;", request.getCharacterEncoding())
          + "&" + JspRuntimeLibrary.URLEncode("sessionAttributeForSelectedValues", request.getCharacterEncoding()) + "=" + JspRuntimeLibrary.URLEncode(String.valueOf("auditReportSourceFilters"), request.getCharacterEncoding())
          + "&" + JspRuntimeLibrary.URLEncode("isAudit", request.getCharacterEncoding()) + "=" + JspRuntimeLibrary.URLEncode("Y", request.getCharacterEncoding()), out, false);
      out.write("\r\n      </div>\r\n      <div style=\"clear:both;\"></div>\r\n   </div> \r\n");
 } 
      // tableDiv starts empty and is filled in the browser by renderTableRows. The select-all box
      // toggles every checkbox with the table_ prefix.
      out.write("\r\n      \r\n\t<div id=\"tableWrapper\">\r\n      \t<span style=\"margin-left:30px;margin-right:30px;\" class=\"blueTitle10\">Tables:</span><br/>\r\n      \t<span style=\"margin-left:38px; font-size:9pt;\">Tables shown are those with rows labeled with one or more of the filters selected above.</span><br/>\r\n      \t<span style=\"margin-left:38px; font-size:9pt;\">If there are no filters selected, no tables will be displayed</span><br/><br/>\r\n      \t<span style=\"margin-left:38px\">\r\n      \t<input type=\"checkbox\" id=\"selectAllTables\" onclick=\"ProjectCommand.selectAllOrDeselectAll(this, 'table_', true)\"></input> select/ unselect all \r\n\t\t</span>\r\n\t\t<br/>\r\n\t\t<div id=\"tableDiv\" class=\"inventoryField\" style=\"margin-left:30px;height:300px;overflow:auto\"></div>\r\n\t</div>\r\n \r\n</div>\r\n</form>\r\n  </body>\r\n</html>\r\n");
    } catch (Throwable t) {
      // SkipPageException means the page stopped on purpose, so it is not treated as an error. For
      // any other throwable, unflushed output is discarded and the error is handed to the page
      // context, which forwards to the configured error page.
      if (!(t instanceof SkipPageException)){
        out = jspx_out;
        // Clearing only removes what is still in the buffer; with auto-flush on, output already
        // sent stays in the response.
        if (out != null && out.getBufferSize() != 0)
          out.clearBuffer();
        if (jspx_page_context != null) jspx_page_context.handlePageException(t);
      }
    } finally {
      // Runs on success and on failure, so every page context obtained above is returned to the
      // factory.
      if (jspx_factory != null) jspx_factory.releasePageContext(jspx_page_context);
    }
  }
}
