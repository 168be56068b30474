/*
 * Renders the Define Value Sets foundation step as one HTML page. The page has a
 * permission-dependent toolbar, back and next links, an Excel template download, a multipart
 * upload form and a read-only grid of value-set rows. It reads the project and user from
 * CurrentProjectContextHolder, the profileId and currentStepId request parameters, and a one-time
 * error kept in the session under error-foundation. Column headers come from
 * FoundationFieldManager, and rows come from FoundationStepVAL, narrowed by the profile's
 * inclusive filter fetched through the FoundationService bean. Navigation, download and upload all
 * go back to FoundationStepManager with an action name, the step id and the profile id.
 */
package org.apache.jsp;

import com.pritetec.configurator.domain.DataRow;
import com.pritetec.configurator.domain.Project;
import com.pritetec.configurator.domain.User;
import com.pritetec.configurator.foundation.FoundationField;
import com.pritetec.configurator.foundation.FoundationFieldManager;
import com.pritetec.configurator.foundation.FoundationStepVAL;
import com.pritetec.configurator.knowledge.bre.BusinessRulesEditorGridUtils;
import com.pritetec.configurator.service.FoundationService;
import com.pritetec.configurator.servlets.Authenticate;
import com.pritetec.configurator.utility.CurrentProjectContextHolder;
import com.pritetec.configurator.utility.FileType;
import com.pritetec.configurator.utility.SCUtil;
import com.pritetec.configurator.utility.SpringUtil;

import java.net.URLEncoder;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.SkipPageException;

/**
 * Page servlet driven by the Jasper runtime: _jspService handles each request and writes the whole
 * response through the page's JspWriter.
 */
public final class foundation_002dstep_002dval_jsp extends org.apache.jasper.runtime.HttpJspBase
    implements org.apache.jasper.runtime.JspSourceDependent {

  /**
   * Included pages the container tracks for this page; only the shared header is listed.
   */
  private static java.util.List _jspx_dependants;

  static {
    _jspx_dependants = new java.util.ArrayList(1);
    _jspx_dependants.add("/uniloadheader.jsp");
  }

  public Object getDependants() {
    return _jspx_dependants;
  }

  /**
   * Maps the five HTML-special characters to entities so text can go into element content or a
   * double- or single-quoted attribute. A null input returns null. Example: a<b & "c" becomes
   * a&lt;b &amp; &quot;c&quot;.
   */
  private static String escapeHtml(String s) {
    if (s == null) {
      return null;
    }
    // Starts at the input length and grows as five-character or longer entities replace single
    // characters.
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

  /**
   * Writes the header markup first, then the step body inside an inner try, so a failure in the
   * body is reported inside the page. Only throwables escaping that inner block reach the outer
   * handler and the error page.
   */
  public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws java.io.IOException, ServletException {

    JspFactory _jspxFactory = null;
    javax.servlet.jsp.PageContext pageContext = null;
    javax.servlet.http.HttpSession session = null;
    javax.servlet.ServletContext application = null;
    javax.servlet.ServletConfig config = null;
    javax.servlet.jsp.JspWriter out = null;
    Object page = this;
    javax.servlet.jsp.JspWriter _jspx_out = null;
    javax.servlet.jsp.PageContext _jspx_page_context = null;


    try {
      _jspxFactory = JspFactory.getDefaultFactory();
      response.setContentType("text/html;charset=UTF-8");
      // Registers generic_error.jsp as the error page, joins the session, and buffers 8192
      // characters with auto-flush on. Output past that size is sent early and can no longer be
      // cleared.
      pageContext = _jspxFactory.getPageContext(this, request, response,
      			"generic_error.jsp", true, 8192, true);
      _jspx_page_context = pageContext;
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;

      out.write("\r\n\r\n\r\n\r\n\r\n\r\n\r\n\r\n\r\n<HTML>\r\n<HEAD>\r\n<META HTTP-EQUIV=\"Content-Type\" CONTENT=\"text/html; charset=UTF-8\">\r\n<META HTTP-EQUIV=\"Cache-Control\" content=\"no-cache\">\r\n<META HTTP-EQUIV=\"Pragma\" CONTENT=\"no-cache\">\r\n<META HTTP-EQUIV=\"Expires\" CONTENT=\"0\">\r\n<link href=\"css/uniload.css\" rel=\"stylesheet\" type=\"text/css\">\r\n</HEAD>\r\n\r\n\r\n");
      // A shutdown time being set is the only trigger for printing the shutdown message above the
      // toolbar.
      if (null != Authenticate.getServerShutdownTime()) {
      out.write("\r\n    <font color=\"red\"><b><pre>\r\n");
      out.print(Authenticate.getServerShutdownMessage());
      out.write("\r\n</pre></b></font>\r\n");
      }
      out.write("\r\n\r\n<table cellpadding=\"0\" cellspacing=\"0\" border=\"0\" width=\"100%\" >\r\n  \t<tr>\r\n       <td>\r\n            <img border=\"0\" \r\n            src=\"ReloadImageServlet?source=application\" >\r\n        </td>\r\n        \r\n        \r\n");
      // This class is final and its name differs from the compared string, so the toolbar block
      // below runs on every request to this page.
      if(!this.getClass().getName().equals("jsp_servlet.__login")) {
      	Project myProjectSession = CurrentProjectContextHolder.getProject();
		String projectName = myProjectSession.getName();
		User currentUser = CurrentProjectContextHolder.getUser();
		int currentProjectId = myProjectSession.getId();
		boolean hasReadPermission = currentUser.hasReadPermission(currentProjectId);
		boolean hasWritePermission = currentUser.hasWritePermission(currentProjectId);
		currentUser.hasExecutePermission(currentProjectId);
		boolean isAdmin = currentUser.isAdmin();
		boolean isFoundationOnly = currentUser.isFoundationOnly();
		boolean hasLibrarianPermission = currentUser.hasLibrarianPermission(currentProjectId);

        Integer projectOwnerId = myProjectSession.getOwnerId();
        boolean isCurrentUserOwner = false;
        // Ownership needs all three conditions: an owner id is set, it equals the user's id, and
        // the project id is not -1.
        if ((projectOwnerId!=null)&&(projectOwnerId.intValue()==currentUser.getId())&&(currentProjectId!=-1)){
        	isCurrentUserOwner =true;
        }

      out.write("<td><div style=\"text-align: center;\">\r\n\t<a title=\"Main Menu\" href=\"mainmenu.jsp\">MM</a>\r\n");
      // Most links need a permission and a user who is not foundation-only. For a foundation-only
      // user the toolbar still shows MM, JC and U, F when a project is named, KBM and VC under
      // their own test, and the admin links.
      if(hasWritePermission && !isFoundationOnly){ 
      out.write("\r\n<a title=\"Import Data\" href=\"importFromZipFile.jsp\">ID</a>\r\n");
      }
      if(hasReadPermission && !isFoundationOnly) {
      out.write("\r\n        <a title=\"Browse Repository by Oracle Navigator\" href=\"treeView.jsp\">BRbON</a>\r\n        <a title=\"Knowledge Base Quick Access\" href=\"favoritesTables.jsp\">KBQA</a>\r\n");
      }
       // The Foundation link is left out when the project name is null or the literal N/A. When
       // present, it opens step 1 of the foundation flow in a new window.
       if (projectName != null && !projectName.equals("N/A")) { 
      out.write("\r\n        <a title=\"Foundation\" href=\"FoundationStepManager?action=");
      out.print("ACTION_PRO_INIT");
      out.write("&currentStepId=1\" target=\"_blank\">F</a>\r\n");
      }
      if(!isFoundationOnly) { 
      out.write("\r\n        <a title=\"Build Project\" href=\"importSCFromFile.jsp\" target=\"_blank\">BP</a>\r\n");
      }
      if( (!isFoundationOnly) && hasLibrarianPermission) {
      out.write("\r\n        <a title=\"Patch Current Project\" href=\"patchCurrentProject.jsp\" target=\"_blank\">PCP</a>\r\n");
      }
      if(hasLibrarianPermission && !isFoundationOnly) {
      out.write("\r\n        <a title=\"Business Rules Administration\" href=\"applyBusinessRules.jsp\">BR</a>\r\n");
      } 
      out.write("\r\n\r\n");
      if( hasReadPermission && !isFoundationOnly ) {
      out.write("\r\n        <a title=\"Generation Profiles\" href=\"newprofilelist.jsp\">GP</a>\r\n");
      }
      if(hasReadPermission  && !isFoundationOnly){ 
      out.write("\r\n        <a title=\"Scenario Maintenance\" href=\"newscenariolist.jsp\">SM</a>\r\n");
      }
      out.write("\r\n        <a title=\"Job Controller\" href=\"backgroundControllerPanel.jsp\">JC</a>\r\n");
      if(hasReadPermission && !isFoundationOnly){ 
      out.write("\r\n        <a title=\"Navigations Management\" href=\"scenario.jsp\">NM</a>\r\n");
      }

      if(hasLibrarianPermission && !isFoundationOnly){
      out.write("\r\n        <a title=\"Maintain Inventory/Navigation\" href=\"treeView.jsp?isInvNavMaintenance=true\">MI/N</a>     \r\n");
      }
      if(hasLibrarianPermission && !isFoundationOnly){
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
      if(!isFoundationOnly){ 
      out.write("\r\n          <a title=\"Projects\" href=\"projectList.jsp\">P</a>\r\n");
      }
      // KBM and VC depend only on an enabled project and librarian or admin rights, not on
      // isFoundationOnly.
      if(myProjectSession != null && myProjectSession.isEnabled()) { 
	      if(hasLibrarianPermission || isAdmin ) {
	      out.write("\r\n          <a title=\"Knowledge Base Maintenance\" href=\"massupdateKB.jsp\">KBM</a>\r\n          <a title=\"Version Control\" href=\"versionControl.jsp\">VC</a>\r\n");
	      }
      }
      out.write("\r\n          <a title=\"Users\" href=\"userlist.jsp\">U</a>\r\n");
      // Groups, session management and logo setup appear only for admins, while the Users link
      // above is written for everyone.
      if(isAdmin) { 
      out.write("\r\n          <a title=\"Groups\" href=\"groupList.jsp\">G</a>\r\n          <a title=\"User Session Management\" href=\"Authenticate?action=usersSession\">USM</a>\r\n          <a title=\"Logos Setup\" href=\"logoSetup.jsp\">LS</a>\r\n");
      }
      out.write("\r\n    \r\n\r\n\r\n    </div></td>");
      }
      // Closes the toolbar tables and the header's own HTML element. The step page then begins a
      // second HTML document in the same response.
      out.write("\r\n        \r\n        <td>\r\n            <img border=\"0\" align=\"right\" \r\n            src=\"ReloadImageServlet?source=company\" >\r\n        </td>\r\n    </tr>\r\n  </table>\r\n  <table cellpadding=\"0\" cellspacing=\"0\" border=\"0\" width=\"100%\" >\r\n  \t<tr>\r\n        <td height=\"2\" class=\"greenyTableLine\">\r\n        </td>\r\n        <td height=\"2\" class=\"greenyTableLine\">\r\n        </td>\r\n    </tr>\r\n  </table>\r\n  \r\n  </HTML>");
      // uploadTemplate hides the upload link, so it cannot be clicked again, then points form2 at
      // the upload action with the step and profile ids and submits the chosen file.
      out.write("\r\n\r\n\r\n\r\n\r\n\r\n\r\n\r\n\r\n\r\n\r\n\r\n<HTML>\r\n<HEAD>\r\n<META HTTP-EQUIV=\"Content-Type\" CONTENT=\"text/html; charset=UTF-8\">\r\n<META HTTP-EQUIV=\"Cache-Control\" content=\"no-cache\">\r\n<META HTTP-EQUIV=\"Pragma\" CONTENT=\"no-cache\">\r\n<META HTTP-EQUIV=\"Expires\" CONTENT=\"0\">\r\n<STYLE type=\"text/css\">\r\n  .columnHeader {\r\n      font-family:Arial,Helvetica,Geneva,sans-serif;font-size:10pt;font-weight:bold;background-color:#cccc99;color:#336699\r\n  }\r\n  .columnHeaderFK {\r\n      font-family:Arial,Helvetica,Geneva,sans-serif;font-style: italic;font-size:10pt;font-weight:bold;background-color:rgb(238,214,77);color:#336699\r\n  }\r\n</STYLE>\r\n<script language=\"JavaScript\">\r\n\r\nfunction uploadTemplate(url,profileId,currentStepId)\r\n{\r\n  var disableDivTag=document.getElementById(\"disableDivTag\");\r\n  disableDivTag.style.display=\"none\";\r\n  document.form2.action = \"FoundationStepManager?action=");
      out.print("ACTION_VAL_UPLOAD_TEMPLATE");
      out.write("&currentStepId=\"+currentStepId+\"&profileId=\"+profileId;\r\n  document.form2.submit();\r\n}\r\n\r\n</script>\r\n");
 
// Exceptions from here on are printed into the page, so the header already written stays visible.
try {
	request.setCharacterEncoding("UTF-8");
	// profileId is printed as-is into links and script. If it is null, out.print writes the text
	// null.
	Integer profileId = SCUtil.getIntegerProperty(request, "profileId");
	String currentStepId = request.getParameter("currentStepId");
	// the step id is echoed into links and script, so it is encoded first
	if (currentStepId != null) {
		// The step id is URL-encoded before it is echoed, so 2 stays 2 but a value with a space
		// such as a b becomes a+b.
		currentStepId = URLEncoder.encode(currentStepId, "UTF-8");
	}
	// Passing false does not create a session when none exists.
	HttpSession httpSession = request.getSession(false);
	Project project = CurrentProjectContextHolder.getProject();
	User currentUser = CurrentProjectContextHolder.getUser();
	Integer currentProjectId = project.getId();
	// Only the read-only notice depends on this flag. The upload form is rendered either way.
	boolean hasWritePermission = currentUser.hasWritePermission(currentProjectId);
	String url ="";
	
      // Back and next both carry the encoded step id and the profile id, so FoundationStepManager
      // can tell which step and profile to move from.
      out.write("\r\n<title>SwiftConfigurator - Foundation</title>\r\n</HEAD>\r\n<body>\r\n<br>\r\n\r\n<a href=\"FoundationStepManager?action=");
      out.print("ACTION_VAL_BACK");
      out.write("&currentStepId=");
      out.print(currentStepId);
      out.write("&profileId=");
      out.print(profileId);
      out.write("\" >\r\n<img src=\"images/btn-back.gif\" border=\"0\" ALIGN=\"ABSMIDDLE\"/></a>\r\n\r\n<a href=\"FoundationStepManager?action=");
      out.print("ACTION_VAL_NEXT");
      out.write("&currentStepId=");
      out.print(currentStepId);
      out.write("&profileId=");
      out.print(profileId);
      out.write("\">\r\n<img src=\"images/next.gif\" border=\"0\" ALIGN=\"ABSMIDDLE\"/></a>\r\n   ");
if (!hasWritePermission) {
      out.write("\r\n                <span class=\"standardText\">\r\n                <font color=\"red\" ><b>You have READ-ONLY permissions.</b></font>\r\n                </span>\r\n              ");
 } 
      out.write("\r\n<br>\r\n   ");
// The stored error is removed once read, so it shows on this render only and not after a reload.
Throwable exception = SCUtil.getThrowableObjectFromHttpSession(httpSession, "error-foundation");
	if(exception!=null) {
		httpSession.removeAttribute("error-foundation");
      out.write("\r\n   <blockquote>\r\n   <font color=\"red\"><b>Unable to complete the request because of the following error:\r\n   <br/>");
      // The message is escaped because it is placed in element content. A null message stays null,
      // which out.print writes as null.
      out.print(escapeHtml(exception.getMessage()));
      out.write(" </b></font>\r\n   </blockquote>\r\n   ");
} 
      out.write("\r\n\r\n   ");
      // The step header is included without flushing first, so buffered output can still be
      // cleared if the outer handler runs.
      org.apache.jasper.runtime.JspRuntimeLibrary.include(request, response, "foundationCurrentStepHeader.jsp", out, false);
      out.write("\r\n\r\n  <blockquote>\r\n\r\n      <table width=\"100%\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\r\n       <tr>\r\n         <td class=\"blueTitle13\">Define Value Sets</td>\r\n       </tr>\r\n       <tr>\r\n         <td height=\"1\" class=\"greenyTableLine\"/>\r\n       </tr>\r\n     </table>\r\n\r\n       <blockquote>\r\n\r\n    <blockquote>\r\n    <table>\r\n        <TR>\r\n            <TD class=\"blueTitle13\" colSpan=\"1\">Import the Value Sets\r\n            </TD>\r\n            <TD>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;\r\n            </TD>\r\n            <TD>\r\n            ");
// With currentStepId 2 and profileId 5 this yields
// FoundationStepManager?action=ACTION_VAL_DOWNLOAD_TEMPLATE&currentStepId=2&profileId=5&exportType=,
// and the XLS file type's string is appended next.
String urlExport =  "FoundationStepManager?action=ACTION_VAL_DOWNLOAD_TEMPLATE&currentStepId="+currentStepId+"&profileId="+profileId+"&"+"exportType"+"=";
            String urlExcelExportType = urlExport+FileType.XLS.toString();
            
      out.write("\r\n            <a href=");
      out.print(urlExcelExportType);
      out.write(" >Download (Excel)</a>&nbsp;&nbsp;&nbsp;\r\n            </TD>\r\n\r\n        </TR>\r\n        <TR>\r\n            <TD class=\"greenyTableLine\" colSpan=\"1\" height=\"1\"></TD>\r\n        </TR>\r\n    </table>\r\n\r\n    <blockquote>\r\n    <form name=\"form2\" id=\"f2\" method=\"POST\" enctype=\"multipart/form-data\" >\r\n\r\n        <input type=\"file\" name=\"myFile\" size=\"80\">  <br><br>\r\n        <div id=\"disableDivTag\">\r\n        <a href=\"#\" onclick=\"javascript:uploadTemplate('");
      // Three arguments go to uploadTemplate, but the script builds the action from profileId and
      // currentStepId only.
      out.print(url);
      out.write("','");
      out.print(profileId);
      out.write("','");
      out.print(currentStepId);
      out.write("');\"\r\n        > <img src=\"images/btn-upload.GIF\"  border=\"0\" /> </a>\r\n        </div>\r\n        <br>\r\n    </form>\r\n    </blockquote>\r\n    </blockquote>\r\n\r\n\r\n     <table id=\"tableAcc\" border=\"1\" cellspacing=\"0\" cellpadding=\"0\">\r\n         <tr>\r\n   ");
 
	// The field list fixes both the header cells and how many cells each row gets, in list order.
	List<FoundationField> fields = FoundationFieldManager.getFields("Define Value Sets");
	// The profile's inclusive filter decides which rows FoundationStepVAL returns.
	String inclusiveFilter = SpringUtil.getBean(FoundationService.class).getFoundationProfileInclFilter(profileId);
	List<DataRow> rows = FoundationStepVAL.getData(inclusiveFilter);

   for(int i = 0; i < fields.size(); i++) {
		FoundationField field = fields.get(i);
		String title = field.getTitle();
    

      out.write("\r\n            <td class=\"columnHeader\" style=\"border-left:1px solid #f7f7e7\"\r\n        valign=\"top\" >");
      out.print(title);
      out.write("\r\n          </td>\r\n   ");
} 
      out.write("\r\n         </tr>\r\n\r\n   ");
   // With three fields, each row renders exactly three inputs, reading positions 0, 1 and 2
   // whatever else the row holds.
   int colCount = fields.size();
   for(int i =0; i<rows.size(); i++ ) {
   	DataRow row = rows.get(i);

      out.write("\r\n      <tr style=\"border: 1px solid rgb(204, 204, 153);\"  valign=\"top\">\r\n   ");

    for(int j = 0; j < colCount; j++ ) {
      // Values are taken by position, so column j of a row lines up with field j of the header.
      String value = row.getValue(j);
      // Null or empty cells get the &nbsp; placeholder, and only real values are escaped. Passing
      // the placeholder through escapeHtml would make the box show the literal text &nbsp;.
      if ( value == null || value.isEmpty() )
      {
         value = "&nbsp;";
      }
      else
      {
         value = escapeHtml(value);
      }

      out.write("\r\n          <td  valign=\"middle\" >\r\n  <input  size=\"20\" value=\"");
      out.print(value);
      out.write("\" readonly=\"readonly\"\r\n  style=\"background-color: rgb(230, 230, 230);font-size: 12px;border: 1 solid rgb(204, 204, 153);\">\r\n          </td>\r\n    ");
}

      out.write("\r\n      </tr>\r\n    ");
}

      out.write("\r\n\r\n   </table>\r\n\r\n     </blockquote>\r\n    <br>\r\n\r\n    </blockquote>\r\n\r\n   ");
 }catch(Exception e) {
    e.printStackTrace();
	BusinessRulesEditorGridUtils.printExceptionToPage(out,e);

   }
      out.write("\r\n</body>\r\n</html>");
    } catch (Throwable t) {
      // SkipPageException just ends the page. Any other throwable clears unflushed output and is
      // passed to handlePageException, which uses the error page registered above.
      if (!(t instanceof SkipPageException)){
        out = _jspx_out;
        if (out != null && out.getBufferSize() != 0)
          out.clearBuffer();
        if (_jspx_page_context != null) _jspx_page_context.handlePageException(t);
      }
    } finally {
      // Runs on every path, so the page context is returned to the factory even after an error.
      if (_jspxFactory != null) _jspxFactory.releasePageContext(_jspx_page_context);
    }
  }
}
