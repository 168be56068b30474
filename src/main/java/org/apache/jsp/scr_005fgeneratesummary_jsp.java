/*
 * Renders an HTML summary of one generation run, chosen by the historyId request parameter. The
 * request first passes a session check that redirects to login.jsp when the client arrived without
 * a session. It then writes a header with a navigation bar whose links depend on the current
 * user's permissions on the project from CurrentProjectContextHolder. The body loads the run's
 * header record and its per-script rows from ProjectGenerationDao, shows the specification
 * properties from BWPGenerator, the dates and the status, and writes one table row per script with
 * a status icon. Any Throwable other than SkipPageException clears the buffer and goes to the page
 * context's error handling, with generic_error.jsp as the error page.
 */
package org.apache.jsp;

import com.pritetec.configurator.dao.ProjectGenerationDao;
import com.pritetec.configurator.domain.Project;
import com.pritetec.configurator.domain.User;
import com.pritetec.configurator.knowledge.bre.BusinessRulesEditorGridUtils;
import com.pritetec.configurator.scenario.allpending.PendingJob;
import com.pritetec.configurator.scenario.bwp.BWPGenerator;
import com.pritetec.configurator.utility.CurrentProjectContextHolder;
import com.pritetec.configurator.utility.SCUtil;
import com.pritetec.configurator.utility.SpringUtil;

import java.util.Iterator;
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

public final class scr_005fgeneratesummary_jsp extends org.apache.jasper.runtime.HttpJspBase
    implements org.apache.jasper.runtime.JspSourceDependent {

  /**
   * Paths of the two included pages, filled once in the static block and returned as-is by
   * getDependants.
   */
  private static java.util.List _jspx_dependants;

  static {
    _jspx_dependants = new java.util.ArrayList(2);
    _jspx_dependants.add("/checkuser.jsp");
    _jspx_dependants.add("/uniloadheader.jsp");
  }

  public Object getDependants() {
    return _jspx_dependants;
  }

  /**
   * Replaces the five HTML-significant characters with entities so a value can sit in element text
   * or in a single- or double-quoted attribute; for example, a<b & "c" becomes a&lt;b &amp;
   * &quot;c&quot;. String.valueOf turns null into the text "null", so a missing value prints as
   * that word rather than throwing.
   */
  private static String htmlEscape(Object value) {
    String s = String.valueOf(value);
    // The length is only a starting capacity; each entity makes the builder grow past it.
    StringBuilder sb = new StringBuilder(s.length());
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      switch (c) {
        case '&': sb.append("&amp;"); break;
        case '<': sb.append("&lt;"); break;
        case '>': sb.append("&gt;"); break;
        case '"': sb.append("&quot;"); break;
        case '\'': sb.append("&#39;"); break;
        default: sb.append(c);
      }
    }
    return sb.toString();
  }

  public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws java.io.IOException, ServletException {

    JspFactory _jspxFactory = null;
    javax.servlet.jsp.PageContext pageContext = null;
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
      // Read with getSession(false) before the page context is made, because getPageContext is
      // asked for a session and may create one; only this earlier read shows whether the client
      // really had a session.
      HttpSession mySession = request.getSession(false);
      // Error page generic_error.jsp, session required, 8192-byte output buffer, auto-flush on.
      pageContext = _jspxFactory.getPageContext(this, request, response,
    			"generic_error.jsp", true, 8192, true);
      _jspx_page_context = pageContext;
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;

      out.write("\r\n\r\n\r\n\r\n");

		try {
			if (mySession == null) {
				String errorMessage = "Your session has expired. Please login again.";
				throw new Exception(errorMessage);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			// This is the page context's session, which may have just been created, so the
			// exception is stored under error-login and is still there after the redirect.
			session.setAttribute("error-login", ex);
			response.sendRedirect("login.jsp");
			// Returning here skips the whole page; the finally block still releases the page
			// context.
			return;
		}

      out.write('\r');
      out.write('\n');
      out.write("\r\n\r\n\r\n\r\n\r\n\r\n\r\n\r\n\r\n<HTML>\r\n<HEAD>\r\n<META HTTP-EQUIV=\"Content-Type\" CONTENT=\"text/html; charset=UTF-8\">\r\n<META HTTP-EQUIV=\"Cache-Control\" content=\"no-cache\">\r\n<META HTTP-EQUIV=\"Pragma\" CONTENT=\"no-cache\">\r\n<META HTTP-EQUIV=\"Expires\" CONTENT=\"0\">\r\n<link href=\"css/uniload.css\" rel=\"stylesheet\" type=\"text/css\">\r\n</HEAD>\r\n\r\n\r\n");

    // The red banner appears only while a shutdown time is set, and the message is printed without
    // escaping.
    if(com.pritetec.configurator.servlets.Authenticate.getServerShutdownTime()!=null){
    
      out.write("\r\n    <font color=\"red\"><b><pre>\r\n");
      out.print(com.pritetec.configurator.servlets.Authenticate.getServerShutdownMessage());
      out.write("\r\n</pre></b></font>\r\n");
    
    }
    
      out.write("\r\n\r\n<table cellpadding=\"0\" cellspacing=\"0\" border=\"0\" width=\"100%\" >\r\n  \t<tr>\r\n       <td>\r\n            <img border=\"0\" \r\n            src=\"ReloadImageServlet?source=application\" >\r\n        </td>\r\n        \r\n        \r\n");

    // The class name here is org.apache.jsp.scr_005fgeneratesummary_jsp, so this test is always
    // true and the menu is always written.
    if (!this.getClass().getName().equals("jsp_servlet.__login")){
		// Project and user are used at once through getName, getId and the permission calls, so a
		// null from the holder throws NullPointerException, which the outer catch sends to the
		// error page.
		Project myProjectSession = CurrentProjectContextHolder.getProject();
		String projectName = myProjectSession.getName();
		
		User currentUser=CurrentProjectContextHolder.getUser();
		int currentProjectId=myProjectSession.getId();
		
		boolean hasReadPermission=currentUser.hasReadPermission(currentProjectId);
		boolean hasWritePermission=currentUser.hasWritePermission(currentProjectId);
		boolean hasExecutePermission=currentUser.hasExecutePermission(currentProjectId);
		boolean isAdmin=currentUser.isAdmin();
		boolean isFoundationOnly=currentUser.isFoundationOnly();
		boolean hasLibrarianPermission=currentUser.hasLibrarianPermission(currentProjectId);
		Integer projectOwnerId=myProjectSession.getOwnerId();
		boolean isCurrentUserOwner=false;
		// The Integer owner id is unboxed for a numeric compare only after the null check, and a
		// project id of -1 never counts as owned.
		if (projectOwnerId!=null && projectOwnerId==currentUser.getId() && currentProjectId!=-1){
			isCurrentUserOwner=true;
		}
      out.write("<td><div style=\"text-align: center;\">\r\n\t<a title=\"Main Menu\" href=\"mainmenu.jsp\">MM</a>\r\n");

    // Each link below has its own rule: most need read, write or librarian permission and are
    // hidden for foundation-only users.
    if (hasWritePermission && !isFoundationOnly){
      out.write("\r\n<a title=\"Import Data\" href=\"importFromZipFile.jsp\">ID</a>\r\n");

		}
    if (hasReadPermission && !isFoundationOnly){
      out.write("\r\n        <a title=\"Browse Repository by Oracle Navigator\" href=\"treeView.jsp\">BRbON</a>\r\n        <a title=\"Knowledge Base Quick Access\" href=\"favoritesTables.jsp\">KBQA</a>\r\n");

		}
    // The Foundation link does not depend on permissions, only on the project having a name other
    // than "N/A".
    if (projectName != null && !projectName.equals("N/A")){
      out.write("\r\n        <a title=\"Foundation\" href=\"FoundationStepManager?action=");
      out.print("ACTION_PRO_INIT");
      out.write("&currentStepId=1\" target=\"_blank\">F</a>\r\n");

		}
    if (!isFoundationOnly){
      out.write("\r\n        <a title=\"Build Project\" href=\"importSCFromFile.jsp\" target=\"_blank\">BP</a>\r\n");

		}
    	if (!isFoundationOnly && hasLibrarianPermission){
    	
      out.write("\r\n        <a title=\"Patch Current Project\" href=\"patchCurrentProject.jsp\" target=\"_blank\">PCP</a>\r\n");

   		}
    if (hasLibrarianPermission && !isFoundationOnly){
      out.write("\r\n        <a title=\"Business Rules Administration\" href=\"applyBusinessRules.jsp\">BR</a>\r\n");

		}
    
      out.write("\r\n\r\n");
 if (hasReadPermission && !isFoundationOnly){
      out.write("\r\n        <a title=\"Generation Profiles\" href=\"newprofilelist.jsp\">GP</a>\r\n");

		}
    if (hasReadPermission && !isFoundationOnly){
      out.write("\r\n        <a title=\"Scenario Maintenance\" href=\"newscenariolist.jsp\">SM</a>\r\n");

		}
    
      // Job Controller is written for every user, with no permission check.
      out.write("\r\n        <a title=\"Job Controller\" href=\"backgroundControllerPanel.jsp\">JC</a>\r\n");

		if (hasReadPermission && !isFoundationOnly){
      out.write("\r\n        <a title=\"Navigations Management\" href=\"scenario.jsp\">NM</a>\r\n");
		
		}
if (hasLibrarianPermission && !isFoundationOnly){
      out.write("\r\n        <a title=\"Maintain Inventory/Navigation\" href=\"treeView.jsp?isInvNavMaintenance=true\">MI/N</a>     \r\n");
    }
    if (hasLibrarianPermission&&!isFoundationOnly){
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


	if (!isFoundationOnly){
      out.write("\r\n          <a title=\"Projects\" href=\"projectList.jsp\">P</a>\r\n");

		}
	// Knowledge Base Maintenance and Version Control need an enabled project plus librarian
	// permission or admin rights.
	if (myProjectSession!=null && myProjectSession.isEnabled() && (hasLibrarianPermission||isAdmin)){
      out.write("\r\n          <a title=\"Knowledge Base Maintenance\" href=\"massupdateKB.jsp\">KBM</a>\r\n          <a title=\"Version Control\" href=\"versionControl.jsp\">VC</a>\r\n");

		}
      // The Users link is shown to everyone; the three links after it need admin rights.
      out.write("\r\n          <a title=\"Users\" href=\"userlist.jsp\">U</a>\r\n");

		if (isAdmin){
      out.write("\r\n          <a title=\"Groups\" href=\"groupList.jsp\">G</a>\r\n          <a title=\"User Session Management\" href=\"Authenticate?action=usersSession\">USM</a>\r\n          <a title=\"Logos Setup\" href=\"logoSetup.jsp\">LS</a>\r\n");

		}
		
      out.write("\r\n    \r\n\r\n\r\n    </div></td>");

    }
    
      out.write("\r\n        \r\n        <td>\r\n            <img border=\"0\" align=\"right\" \r\n            src=\"ReloadImageServlet?source=company\" >\r\n        </td>\r\n    </tr>\r\n  </table>\r\n  <table cellpadding=\"0\" cellspacing=\"0\" border=\"0\" width=\"100%\" >\r\n  \t<tr>\r\n        <td height=\"2\" class=\"greenyTableLine\">\r\n        </td>\r\n        <td height=\"2\" class=\"greenyTableLine\">\r\n        </td>\r\n    </tr>\r\n  </table>\r\n  \r\n  </HTML>");
      out.write("\r\n\r\n\r\n\r\n\r\n\r\n\r\n\r\n");
 
// These headers reach the client only if the 8192-byte buffer has not been flushed yet, because
// headers cannot change once the response is committed.
response.setHeader( "Cache-Control", "no-cache" );
response.setHeader( "Pragma", "no-cache" );
response.setDateHeader( "Expires", -1 );

      out.write("\r\n<html>\r\n");

	// please note: the authentication is done in the header of this page

	request.setCharacterEncoding("UTF-8");

	Integer profileId 	= SCUtil.getIntegerProperty(request, "profileId");
	Integer historyId =  SCUtil.getIntegerProperty(request, "historyId");

	String genpic = "";
	String tranpic = "";

	Project myProject = CurrentProjectContextHolder.getProject() ;
	// One Properties per script of the run. Dates are taken from the first and last rows, so the
	// page relies on the DAO's row order; with three rows, the start comes from row 0 and the
	// finish from row 2.
	List<Properties> res=SpringUtil.getBean(ProjectGenerationDao.class).getGenerationDetails(historyId);
	String startDate="";
	String endDate="";
	// getProperty returns null for a missing key. JOB_TYPE.valueOf then throws
	// NullPointerException for null or IllegalArgumentException for an unknown code, and both go
	// to the error page.
	Properties generation=SpringUtil.getBean(ProjectGenerationDao.class).getGenerationHistoryByHistoryId(historyId);
	String generationStatus=generation.getProperty("GENERATE_STATUS");
	String jobCode=generation.getProperty("JOB_CODE");
	String jobType=PendingJob.JOB_TYPE.valueOf(jobCode).getDescription();
	
	// With no rows, both dates stay "", so the start date prints blank and the end date later
	// becomes "N/A".
	if (!res.isEmpty()){
		Properties p=res.get(0);
		String profileName=p.getProperty("profile_name"); 
		String firstName=p.getProperty("first_name");
		String lastName=p.getProperty("last_name");
		startDate=p.getProperty("GENERATION_SCRIPT_START_DATE");
		p=res.get(res.size()-1);
		endDate=p.getProperty("GENERATION_SCRIPT_FINISH_DATE");
	}

      out.write("\r\n<title>SwiftConfigurator - Generation summary</title>\r\n<body>\r\n<script language=\"JavaScript\" type=\"text/javascript\" src=\"javascript/wz_tooltip_solid.js\"></script>\r\n<br>\r\n<a href=\"");
      // The Referer header is escaped into the href; when the header is absent, htmlEscape yields
      // the text "null".
      out.print(htmlEscape(request.getHeader("referer")));
      out.write("\" >Go back</a>\r\n<br>\r\n<br>\r\n<form name=\"form1\" method=\"post\" action=\"\">\r\n\r\n    <table style=\"border-collapse:collapse\"\r\n                    cellpadding=\"1\" cellspacing=\"0\" border=\"0\"  summary=\"\">\r\n\r\n                    <tr>\r\n                      <td class=\"blueTitle13\">Generation Profile - ");
      out.print(htmlEscape(jobType));
      out.write("\r\n                Summary STATUS: ");
      out.print(htmlEscape(generationStatus));
      out.write("</td>\r\n                    </tr>\r\n                    <tr>\r\n                      <td height=\"1\" class=\"greenyTableLine\"></td>\r\n                    </tr>\r\n\r\n     </table>\r\n\r\n   <blockquote>\r\n   <table  border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\r\n   ");


	// Only three keys, matched without case, are shown under fixed labels; all others are skipped.
	// Properties iterates in hash-table order, so the order of those rows is not fixed.
	Properties props=BWPGenerator.getBWPSpecificationProperties(historyId);
	Iterator<Object> iterator=props.keySet().iterator();
	while (iterator.hasNext()){
		String propName=(String)iterator.next();
		String propValue=props.getProperty(propName);
		if (propName.equalsIgnoreCase("SPEC_HEADER_SCENARIO_NAME")){
			propName="Scenario name";
		} else if (propName.equalsIgnoreCase("SPEC_HEADER_FILTERS")){
			propName="Filters";
		} else if (propName.equalsIgnoreCase("SPEC_HEADER_GENERATED_BY")){
			propName="Generated by";
		} else {
			//ignored unknown property
			continue;
		}
      out.write("\r\n     <tr>\r\n         <td width=\"143\" class=\"standardText\"><div align=\"right\">");
      // propName is always one of the three fixed labels here, so it is printed without escaping.
      out.print(propName);
      out.write(":&nbsp;&nbsp;</div></td>\r\n         <td width=\"529\" class=\"blueTitle10\">");
      out.print(htmlEscape(propValue));
      out.write("</td>\r\n     </tr>\r\n    ");

	} //end while property loop
	
      out.write("\r\n\r\n                          <tr>\r\n                            <td height=\"22\" class=\"standardText\"><div align=\"right\">Starting\r\n                                date:&nbsp;&nbsp;</div></td>\r\n                            <td class=\"blueTitle10\">");
      out.print(htmlEscape(startDate));
      out.write("</td>\r\n                          </tr>\r\n                          <tr>\r\n                            <td height=\"22\" class=\"standardText\"><div align=\"right\">Completion\r\n                                date:&nbsp;&nbsp;</div></td>\r\n\r\n                            <td class=\"blueTitle10\">\r\n                                ");
	// A null or empty finish date is shown as "N/A".
	if (endDate == null || endDate.equalsIgnoreCase("")) {
		endDate="N/A";
	}
                                
      out.write("\r\n                                ");
      out.print(htmlEscape(endDate));
      out.write("\r\n                            </td>\r\n                          </tr>\r\n                          <tr>\r\n                            <td height=\"22\" class=\"standardText\"><div align=\"right\">Status  : &nbsp;&nbsp;</div></td>\r\n                            <td class=\"blueTitle10\">");
      out.print(htmlEscape(generationStatus));
      out.write("</td>\r\n                          </tr>\r\n\r\n     </table  >\r\n     </blockquote>\r\n\r\n     <table style=\"border-collapse:collapse\"\r\n                    cellpadding=\"1\" cellspacing=\"0\" border=\"0\"  summary=\"\">\r\n\r\n                    <tr>\r\n                      <td class=\"blueTitle11\">Generated Scripts</td>\r\n                    </tr>\r\n                    <tr>\r\n                      <td height=\"1\" class=\"greenyTableLine\"></td>\r\n                    </tr>\r\n                    <tr>\r\n                      <td height=\"10\"></td>\r\n                    </tr>\r\n     </table>\r\n\r\n     <table style=\"border-collapse:collapse\"\r\n                    cellpadding=\"1\" cellspacing=\"0\" border=\"0\"  summary=\"\">\r\n\r\n                    <tr>\r\n                            <th width=\"2%\" height=\"22\" class=\"tableHeader1\" scope=\"col\">\r\n                            <div align=\"center\"><span class=\"xxxxx\">Seq#</span></div>\r\n                            </th>\r\n                            <th width=\"50%\" class=\"tableHeader1\"\r\n                            style=\"border-left:1px solid #f7f7e7\" scope=\"col\"> Script\r\n");
      out.write("                              Name\r\n                            </th>\r\n                            <th width=\"11%\" class=\"tableHeader1\"\r\n                            style=\"border-left:1px solid #f7f7e7\" scope=\"col\">\r\n                            <div align=\"center\">Status</div>\r\n                            </th>\r\n                            <th width=\"11%\" class=\"tableHeader1\"\r\n                            style=\"border-left:1px solid #f7f7e7\" scope=\"col\">\r\n                            <div align=\"center\">Started on</div>\r\n                            </th>\r\n                            <th width=\"11%\" class=\"tableHeader1\"\r\n                            style=\"border-left:1px solid #f7f7e7\" scope=\"col\">\r\n                            <div align=\"center\">Completed on</div>\r\n                            </th>\r\n                     </tr>\r\n");

	// picgenstat keeps its value between iterations, but every branch of the status chain sets it
	// before use.
	String picgenstat = "";
	String pictranstat = "";
	String errmsgtran = "";

	String seqNumberStr="";
	// The Seq# column prints i+1 from the list position, not the stored sequence number.
	for (int i = 0; i < res.size(); i++){
		Properties p=res.get(i);
		// equalsIgnoreCase is called on this value, so every row must carry a status or the page
		// fails with NullPointerException.
		String scriptStatus = p.getProperty("GENERATION_SCRIPT_STATUS");
		String scriptErrorMsg = p.getProperty("GENERATION_SCRIPT_ERROR_MSG");
		seqNumberStr = p.getProperty("GENERATION_SCRIPT_SEQUENCE_NUMBER");
		String scriptName = p.getProperty("GENERATION_SCRIPT_NAME");
		String scriptStartDate = p.getProperty("GENERATION_SCRIPT_START_DATE");
		String scriptEndDate = p.getProperty("GENERATION_SCRIPT_FINISH_DATE");
		String injectorGenId = p.getProperty("GENERATION_SCRIPT_GENID");
		String injectorType = p.getProperty("GENERATION_SCRIPT_TYPE");	
		
		// The computed extension is added to the script name wherever the name is displayed.
		String fileExtension=BWPGenerator.calculateScriptFileExtension(scriptName,injectorType);

		// status codes: 1 = failed, 3 = completed, 5 = completed with warning
		if (scriptStatus.equalsIgnoreCase("1")){
			picgenstat = "images/bulletREDx.gif";
		} else if (scriptStatus.equalsIgnoreCase("3")){
			picgenstat = "images/bulletOKgreen.gif";
			// A completed script has no tooltip, so its stored message is dropped.
			scriptErrorMsg="";
		} else if (scriptStatus.equalsIgnoreCase("5")){
			picgenstat = "images/btn-warning.png";
			// A warning replaces any stored message with a fixed hint. Other unknown statuses keep
			// their message but get only the indicator icon, since tooltips are limited to
			// statuses 1 and 5.
			scriptErrorMsg="Warning! Please check the injector output.";
		} else{
			picgenstat = "images/indicator.gif";
		}
		// Escaped for JavaScript because the message ends up inside the Tip('...') string literal.
		scriptErrorMsg=BusinessRulesEditorGridUtils.escapeJavascriptCharacters(scriptErrorMsg);
		
      out.write("\r\n                          <tr >\r\n                            <td style=\"font-size: 12px;border:1px solid #cccc99\">\r\n                            <div align=\"center\">");
      out.print(i+1);
      out.write("</div>\r\n                            </td>\r\n                            ");
 // Only scripts with an injector type get a link to the injector view, which receives the gen id
 // and type as query parameters.
 if (injectorType!=null){
      out.write("\r\n                              <td style=\"font-size: 12px;border:1px solid #cccc99\">\r\n                              <a href=\"viewGeneratedInjector.jsp?id=");
      out.print(htmlEscape(injectorGenId));
      out.write("&type=");
      out.print(htmlEscape(injectorType));
      out.write("\"\r\n                              target=\"_blank\">");
      out.print(htmlEscape(scriptName+fileExtension));
      out.write("</a></td>\r\n                            ");
} else {
      out.write("\r\n                              <td style=\"font-size: 12px;border:1px solid #cccc99\">");
      out.print(htmlEscape(scriptName+fileExtension));
      out.write("</td>\r\n                            ");
}
      out.write("\r\n\r\n                            ");
 // Statuses 1 and 5 get a clickable icon with a tooltip; every other status gets a plain image.
 if (!scriptStatus.equalsIgnoreCase("1") &&
 		!scriptStatus.equalsIgnoreCase("5")){// image only
 		
      out.write("\r\n\r\n                            <td style=\"font-size: 12px;border:1px solid #cccc99\">\r\n                                <div align=\"center\"><img src=\"");
      out.print(picgenstat);
      out.write("\" width=\"16\" height=\"16\"  ></div>\r\n                              </td>\r\n                            ");
} else {

			// Sets the same icon that the status chain above already chose for status 1.
			if (scriptStatus.equalsIgnoreCase("1")){
				picgenstat = "images/bulletREDx.gif";
			}
			
			// Folding all whitespace into plain spaces keeps the onclick script on one line. Each
			// double quote then becomes \' so it ends neither the attribute nor the string: the
			// text say "bad" becomes say \'bad\', htmlEscape writes the apostrophes as &#39;, and
			// the browser decodes those back, so JavaScript sees escaped quotes.
			String tipText = SCUtil.convertAllWhitespaceToNormalSpaces(scriptErrorMsg);
			tipText = tipText.replace("\"", "\\'");

      out.write("\r\n\r\n                            <td style=\"font-size: 12px;border:1px solid #cccc99\">\r\n                                <div align=\"center\">\r\n                                <img src=\"");
      out.print(picgenstat);
      out.write("\" width=\"16\" height=\"16\"\r\n                                onclick=\"Tip('");
      out.print(htmlEscape(tipText));
      out.write("')\"                                \r\n                                >\r\n                                </div>\r\n                             </td>\r\n                            ");
}
      out.write("\r\n                           <td style=\"font-size: 12px;border:1px solid #cccc99\">");
      out.print(htmlEscape(scriptStartDate));
      out.write("</td>\r\n                           <td style=\"font-size: 12px;border:1px solid #cccc99\">");
      out.print(htmlEscape(scriptEndDate));
      out.write("</td>\r\n                          </tr>\r\n");
} // end for
      // The legend below the table is static and is written for every run, whatever its statuses.
      out.write("\r\n  </table>\r\n\r\n\r\n    <img src=\"images/bulletOKgreen.gif\"  alt=\"Click here to deactivate\">\r\n    <span class=\"standardText8\">Completed</span>\r\n    <img src=\"images/bulletREDx.gif\" >\r\n     <span class=\"standardText8\">Failed - point the\r\n                                mouse over the image to display the error message</span>\r\n\r\n\r\n</form>\r\n\r\n");
      out.write("</body>\r\n</html>\r\n");
    } catch (Throwable t) {
      // SkipPageException marks a deliberate stop and is ignored. Any other Throwable first clears
      // the unflushed output, so the error page starts clean, and is then handed to
      // handlePageException.
      if (!(t instanceof SkipPageException)){
        out = _jspx_out;
        if (out != null && out.getBufferSize() != 0)
          out.clearBuffer();
        if (_jspx_page_context != null) _jspx_page_context.handlePageException(t);
      }
    } finally {
      // Runs on every exit, including the early return after the login redirect.
      if (_jspxFactory != null) _jspxFactory.releasePageContext(_jspx_page_context);
    }
  }
}
