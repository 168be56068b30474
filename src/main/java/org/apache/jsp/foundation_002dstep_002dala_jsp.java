/*
 * Renders the account-alias step of a multi-step foundation process as an HTML page, preceded by a
 * shared header whose navigation links depend on the current user's permissions for the current
 * project. _jspService runs once per request and writes directly to the page's JspWriter. It reads
 * the project and user from CurrentProjectContextHolder, so both must already be set for the
 * request. After the header it writes back/next links, a template download link, a multipart
 * upload form and a read-only table of rows selected by the profile's inclusive filter. Body
 * errors are printed inline, and anything else is passed to the page context, which names
 * generic_error.jsp as its error page.
 */
package org.apache.jsp;

import com.pritetec.configurator.domain.DataRow;
import com.pritetec.configurator.domain.Project;
import com.pritetec.configurator.domain.User;
import com.pritetec.configurator.foundation.FoundationField;
import com.pritetec.configurator.foundation.FoundationFieldManager;
import com.pritetec.configurator.foundation.FoundationStepALA;
import com.pritetec.configurator.service.FoundationService;
import com.pritetec.configurator.utility.CurrentProjectContextHolder;
import com.pritetec.configurator.utility.FileType;
import com.pritetec.configurator.utility.SCUtil;
import com.pritetec.configurator.utility.SpringUtil;

import java.net.URLEncoder;
import java.util.List;

import javax.servlet.http.HttpSession;

public final class foundation_002dstep_002dala_jsp extends org.apache.jasper.runtime.HttpJspBase
    implements org.apache.jasper.runtime.JspSourceDependent {

  /**
   * Lists the included resources that the servlet container watches for changes; it is filled once
   * in the static block and shared by every instance.
   */
  private static java.util.List _jspx_dependants;

  static {
    _jspx_dependants = new java.util.ArrayList(1);
    // The only dependency is the header page whose markup is written at the start of _jspService.
    _jspx_dependants.add("/uniloadheader.jsp");
  }

  /**
   * Returns the shared static list itself, so every caller sees the same instance.
   */
  public java.lang.Object getDependants() {
    return _jspx_dependants;
  }

  public void _jspService(final javax.servlet.http.HttpServletRequest request, final javax.servlet.http.HttpServletResponse response)
      throws java.io.IOException, javax.servlet.ServletException {

    javax.servlet.jsp.JspFactory _jspxFactory = null;
    final javax.servlet.jsp.PageContext pageContext;
    javax.servlet.http.HttpSession session = null;
    final javax.servlet.ServletContext application;
    final javax.servlet.ServletConfig config;
    javax.servlet.jsp.JspWriter out = null;
    final java.lang.Object page = this;
    javax.servlet.jsp.JspWriter _jspx_out = null;
    javax.servlet.jsp.PageContext _jspx_page_context = null;


    try {
      _jspxFactory = javax.servlet.jsp.JspFactory.getDefaultFactory();
      response.setContentType("text/html;charset=UTF-8");
      // The page context uses generic_error.jsp as its error page, joins the session, and buffers
      // 8192 bytes with autoflush; the buffer size is what lets the outer catch clear unsent
      // output.
      pageContext = _jspxFactory.getPageContext(this, request, response,
      			"generic_error.jsp", true, 8192, true);
      _jspx_page_context = pageContext;
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;
      out.write("\r\n\r\n\r\n\r\n\r\n\r\n\r\n\r\n\r\n<HTML>\r\n<HEAD>\r\n<META HTTP-EQUIV=\"Content-Type\" CONTENT=\"text/html; charset=UTF-8\">\r\n<META HTTP-EQUIV=\"Cache-Control\" content=\"no-cache\">\r\n<META HTTP-EQUIV=\"Pragma\" CONTENT=\"no-cache\">\r\n<META HTTP-EQUIV=\"Expires\" CONTENT=\"0\">\r\n<link href=\"css/uniload.css\" rel=\"stylesheet\" type=\"text/css\">\r\n</HEAD>\r\n\r\n\r\n");

    // The shutdown banner appears only while a shutdown time is set, and the stored message is
    // written inside a pre block.
    if (com.pritetec.configurator.servlets.Authenticate.getServerShutdownTime()!=null){

    out.write("\r\n    <font color=\"red\"><b><pre>\r\n");
    out.print(com.pritetec.configurator.servlets.Authenticate.getServerShutdownMessage());
    out.write("\r\n</pre></b></font>\r\n");
    }

    out.write("\r\n\r\n<table cellpadding=\"0\" cellspacing=\"0\" border=\"0\" width=\"100%\" >\r\n  \t<tr>\r\n       <td>\r\n            <img border=\"0\" \r\n            src=\"ReloadImageServlet?source=application\" >\r\n        </td>\r\n        \r\n        \r\n");
     // This class is final, so getClass().getName() is always this class's own name and never the
     // login page's; the navigation bar is therefore always built here.
     if(!this.getClass().getName().equals("jsp_servlet.__login")){
    // The project is dereferenced immediately, so a missing project in the context holder fails
    // here and is handled by the outer catch.
    Project myProjectSession  = CurrentProjectContextHolder.getProject();
     String projectName =myProjectSession.getName();
    User currentUser  = CurrentProjectContextHolder.getUser();
    final int currentProjectId = myProjectSession.getId();

	boolean hasReadPermission = currentUser.hasReadPermission(currentProjectId);
	final boolean hasWritePermission = currentUser.hasWritePermission(currentProjectId);
	boolean hasExecutePermission = currentUser.hasExecutePermission(currentProjectId);
	boolean isAdmin = currentUser.isAdmin();
	boolean isFoundationOnly =currentUser.isFoundationOnly();
	final boolean hasLibrarianPermission = currentUser.hasLibrarianPermission(currentProjectId);
	final Integer projectOwnerId=myProjectSession.getOwnerId(); 
    boolean isCurrentUserOwner = false;
   // projectOwnerId is an Integer compared with an int, which unboxes it; the null check must come
   // first or a project without an owner would throw. A project id of -1 never counts as owned.
   if( projectOwnerId != null && projectOwnerId==currentUser.getId() && currentProjectId!=-1)
	isCurrentUserOwner = true;
	
    out.write("<td><div style=\"text-align: center;\">\r\n\t<a title=\"Main Menu\" href=\"mainmenu.jsp\">MM</a>\r\n");
     // Import is offered only to users with write permission who are not limited to foundation
     // work.
     if(hasWritePermission && (!isFoundationOnly)) { 
    out.write("\r\n<a title=\"Import Data\" href=\"importFromZipFile.jsp\">ID</a>\r\n");
     }
    
   if(hasReadPermission && !isFoundationOnly) { 
    out.write("\r\n        <a title=\"Browse Repository by Oracle Navigator\" href=\"treeView.jsp\">BRbON</a>\r\n        <a title=\"Knowledge Base Quick Access\" href=\"favoritesTables.jsp\">KBQA</a>\r\n");
     }	
    
    // The foundation link is hidden when the project name is null or the literal "N/A"; it opens
    // step 1 with the project-init action in a new window.
    if(projectName!=null && !projectName.equals("N/A")) { 
    out.write("\r\n        <a title=\"Foundation\" href=\"FoundationStepManager?action=");
    out.print("ACTION_PRO_INIT");
    out.write("&currentStepId=1\" target=\"_blank\">F</a>\r\n");
     } 
     if(!isFoundationOnly) { 
    out.write("\r\n        <a title=\"Build Project\" href=\"importSCFromFile.jsp\" target=\"_blank\">BP</a>\r\n");
     } 
     if(!isFoundationOnly &&hasLibrarianPermission) { 
    out.write("\r\n        <a title=\"Patch Current Project\" href=\"patchCurrentProject.jsp\" target=\"_blank\">PCP</a>\r\n");
     }
     if(hasLibrarianPermission && (!isFoundationOnly)) { 
    out.write("\r\n        <a title=\"Business Rules Administration\" href=\"applyBusinessRules.jsp\">BR</a>\r\n");
     } 
    out.write("\r\n\r\n");

    if(hasReadPermission && !isFoundationOnly) { 
    out.write("\r\n        <a title=\"Generation Profiles\" href=\"newprofilelist.jsp\">GP</a>\r\n");
     } 
    
    if(hasReadPermission && !isFoundationOnly) { 
    out.write("\r\n        <a title=\"Scenario Maintenance\" href=\"newscenariolist.jsp\">SM</a>\r\n");
     } 
    
    // The job controller link has no permission check and is shown to every user who reaches this
    // point.
    out.write("\r\n        <a title=\"Job Controller\" href=\"backgroundControllerPanel.jsp\">JC</a>\r\n");
     	
    if(hasReadPermission && !isFoundationOnly) { 
    out.write("\r\n        <a title=\"Navigations Management\" href=\"scenario.jsp\">NM</a>\r\n");
    }  
    
    if(hasLibrarianPermission &&(!isFoundationOnly)) { 
    out.write("\r\n        <a title=\"Maintain Inventory/Navigation\" href=\"treeView.jsp?isInvNavMaintenance=true\">MI/N</a>     \r\n");
    }
    
    if(hasLibrarianPermission && !isFoundationOnly) { 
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
    // Unlike the librarian-only links above, this pair also shows for admins without librarian
    // permission, needs an enabled project, and ignores the foundation-only flag.
    if(myProjectSession!=null && myProjectSession.isEnabled() && (hasLibrarianPermission || isAdmin)){ 
    out.write("\r\n          <a title=\"Knowledge Base Maintenance\" href=\"massupdateKB.jsp\">KBM</a>\r\n          <a title=\"Version Control\" href=\"versionControl.jsp\">VC</a>\r\n");
    } 
    // The users link is written for everyone; only the admin block below adds more.
    out.write("\r\n          <a title=\"Users\" href=\"userlist.jsp\">U</a>\r\n");
     if(isAdmin){
    out.write("\r\n          <a title=\"Groups\" href=\"groupList.jsp\">G</a>\r\n          <a title=\"User Session Management\" href=\"Authenticate?action=usersSession\">USM</a>\r\n          <a title=\"Logos Setup\" href=\"logoSetup.jsp\">LS</a>\r\n");
     }
    out.write("\r\n    \r\n\r\n\r\n    </div></td>");
    }
    // The header closes its table and its own HTML element before the step page starts a second
    // HEAD section.
    out.write("\r\n        \r\n        <td>\r\n            <img border=\"0\" align=\"right\" \r\n            src=\"ReloadImageServlet?source=company\" >\r\n        </td>\r\n    </tr>\r\n  </table>\r\n  <table cellpadding=\"0\" cellspacing=\"0\" border=\"0\" width=\"100%\" >\r\n  \t<tr>\r\n        <td height=\"2\" class=\"greenyTableLine\">\r\n        </td>\r\n        <td height=\"2\" class=\"greenyTableLine\">\r\n        </td>\r\n    </tr>\r\n  </table>\r\n  \r\n  </HTML>");
    // The script hides the disableDivTag container that holds the upload link, then posts form2 to
    // FoundationStepManager with the upload action, step id and profile id in the query string,
    // since the form has no action of its own.
    out.write("\r\n\r\n\r\n\r\n\r\n\r\n\r\n\r\n\r\n\r\n\r\n\r\n<HTML>\r\n<HEAD>\r\n<META HTTP-EQUIV=\"Content-Type\" CONTENT=\"text/html; charset=UTF-8\">\r\n<META HTTP-EQUIV=\"Cache-Control\" content=\"no-cache\">\r\n<META HTTP-EQUIV=\"Pragma\" CONTENT=\"no-cache\">\r\n<META HTTP-EQUIV=\"Expires\" CONTENT=\"0\">\r\n<STYLE type=\"text/css\">\r\n  .columnHeader {\r\n      font-family:Arial,Helvetica,Geneva,sans-serif;font-size:10pt;font-weight:bold;background-color:#cccc99;color:#336699\r\n  }\r\n  .columnHeaderFK {\r\n      font-family:Arial,Helvetica,Geneva,sans-serif;font-style: italic;font-size:10pt;font-weight:bold;background-color:rgb(238,214,77);color:#336699\r\n  }\r\n</STYLE>\r\n<script language=\"JavaScript\">\r\n\r\nfunction uploadTemplate(url,profileId,currentStepId)\r\n{\r\n  var disableDivTag=document.getElementById(\"disableDivTag\");\r\n  disableDivTag.style.display=\"none\";\r\n  document.form2.action = \"FoundationStepManager?action=");
    out.print("ACTION_ALA_UPLOAD_TEMPLATE");
    out.write("&currentStepId=\"+currentStepId+\"&profileId=\"+profileId;\r\n  document.form2.submit();\r\n}\r\n\r\n</script>\r\n");

    // Any Exception from here on is caught below and shown inline; whatever was already written
    // stays on the page and the body is still closed.
    try {
        request.setCharacterEncoding("UTF-8");

        // profileId is read once and written into every link and into the upload script call.
        final Integer profileId = SCUtil.getIntegerProperty(request, "profileId");
        // only ever written into links and script arguments, so keep it URL-encoded
        final String currentStepId = request.getParameter("currentStepId") == null ? null : URLEncoder.encode(request.getParameter("currentStepId"), "UTF-8");
        // Passing false means no new session is created if the request has none.
        HttpSession httpSession = request.getSession(false);
        final Project project = CurrentProjectContextHolder.getProject();
        final User currentUser = CurrentProjectContextHolder.getUser();
        // The project id is boxed to Integer here and then passed to the permission check.
        final Integer currentProjectId = project.getId();
        final boolean hasWritePermission = currentUser.hasWritePermission(currentProjectId);
        // url is never reassigned, so the first argument written into the uploadTemplate call is
        // always an empty string.
        String url = "";

    out.write("\r\n<title>SwiftConfigurator - Foundation</title>\r\n</HEAD>\r\n<body>\r\n<br>\r\n\r\n<a href=\"FoundationStepManager?action=");
    out.print("ACTION_ALA_BACK");
    out.write("&currentStepId=");
    out.print(currentStepId);
    out.write("&profileId=");
    out.print(profileId);
    out.write("\" >\r\n<img src=\"images/btn-back.gif\" border=\"0\" ALIGN=\"ABSMIDDLE\"/></a>\r\n\r\n<a href=\"FoundationStepManager?action=");
    out.print("ACTION_ALA_NEXT");
    out.write("&currentStepId=");
    out.print(currentStepId);
    out.write("&profileId=");
    out.print(profileId);
    out.write("\">\r\n<img src=\"images/next.gif\" border=\"0\" ALIGN=\"ABSMIDDLE\"/></a>\r\n   ");
 // Users without write permission see a read-only notice, but the upload form below is rendered
 // either way.
 if (!hasWritePermission) { 
    out.write("\r\n                <span class=\"standardText\">\r\n                <font color=\"red\" ><b>You have READ-ONLY permissions.</b></font>\r\n                </span>\r\n              ");
     } 
    out.write("\r\n<br>\r\n   ");
    // An error left in the session under "error-foundation" is shown once: it is removed before
    // display so a reload does not show it again.
    Throwable exception = SCUtil.getThrowableObjectFromHttpSession(httpSession,"error-foundation");
       if(exception != null){
         httpSession.removeAttribute("error-foundation");
    out.write("\r\n   <blockquote>\r\n   <font color=\"red\"><b>Unable to complete the request because of the following error:\r\n   <br/>");
    out.print(exception.getMessage());
    out.write(" </b></font>\r\n   </blockquote>\r\n   ");
       }
    out.write("\r\n\r\n   ");
    // The step header page is included in place; false means the current buffer is not flushed
    // first.
    org.apache.jasper.runtime.JspRuntimeLibrary.include(request, response, "foundationCurrentStepHeader.jsp", out, false);
    out.write("\r\n\r\n  <blockquote>\r\n\r\n      <table width=\"100%\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\r\n       <tr>\r\n         <td class=\"blueTitle13\">Define Account Aliases</td>\r\n       </tr>\r\n       <tr>\r\n         <td height=\"1\" class=\"greenyTableLine\"/>\r\n       </tr>\r\n     </table>\r\n\r\n       <blockquote>\r\n\r\n    <blockquote>\r\n    <table>\r\n        <TR>\r\n            <TD class=\"blueTitle13\" colSpan=\"1\">Import the Account Aliases\r\n            </TD>\r\n            <TD>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;\r\n            </TD>\r\n            <TD>\r\n            ");
     // urlExport ends with "exportType=" so a file type can be appended; for currentStepId 3 and
     // profileId 7 it reads
     // FoundationStepManager?action=ACTION_ALA_DOWNLOAD_TEMPLATE&currentStepId=3&profileId=7&exportType=.
     final String urlExport = "FoundationStepManager?action="+"ACTION_ALA_DOWNLOAD_TEMPLATE"+"&currentStepId="+currentStepId+"&profileId="+profileId+"&"+"exportType"+ "=";
            // The Excel link is urlExport followed by the string form of FileType.XLS.
            final  String urlExcelExportType = urlExport+ FileType.XLS.toString();
    out.write("\r\n            <a href=");
    out.print(urlExcelExportType);
    // form2 has no action attribute; uploadTemplate sets it at click time.
    out.write(" >Download (Excel)</a>&nbsp;&nbsp;&nbsp;\r\n            </TD>\r\n\r\n        </TR>\r\n        <TR>\r\n            <TD class=\"greenyTableLine\" colSpan=\"1\" height=\"1\"></TD>\r\n        </TR>\r\n    </table>\r\n\r\n    <blockquote>\r\n    <form name=\"form2\" id=\"f2\" method=\"POST\" enctype=\"multipart/form-data\" >\r\n\r\n        <input type=\"file\" name=\"myFile\" size=\"80\">  <br><br>\r\n        <div id=\"disableDivTag\">\r\n        <a href=\"#\" onclick=\"javascript:uploadTemplate('");
    out.print(url);
    out.write('\'');
    out.write(',');
    out.write('\'');
    out.print(profileId);
    out.write('\'');
    out.write(',');
    out.write('\'');
    out.print(currentStepId);
    out.write("');\"\r\n        > <img src=\"images/btn-upload.GIF\"  border=\"0\" /> </a>\r\n        </div>\r\n        <br>\r\n    </form>\r\n    </blockquote>\r\n    </blockquote>\r\n\r\n\r\n     <table id=\"tableAcc\" border=\"1\" cellspacing=\"0\" cellpadding=\"0\">\r\n         <tr>\r\n   ");
     // The field list for this step, looked up by its title, fixes both the header cells and the
     // number of cells in every data row.
     List<FoundationField> fields = FoundationFieldManager.getFields("Define Account Aliases");
       // The profile's inclusive filter comes from the FoundationService bean and decides which
       // rows FoundationStepALA returns.
       String inclusiveFilter = SpringUtil.getBean(FoundationService.class).getFoundationProfileInclFilter(profileId);
       List<DataRow> rows = FoundationStepALA.getData(inclusiveFilter);
    
    // One header cell per field, in list order, so column positions match the indexes read from
    // each row.
    for(int i=0 ; i<fields.size() ; i++){
       FoundationField field = fields.get(i);
       String title = field.getTitle();
      
    out.write("\r\n            <td class=\"columnHeader\" style=\"border-left:1px solid #f7f7e7\"\r\n        valign=\"top\" >");
    out.print( title );
    out.write("\r\n          </td>\r\n   ");
    }//for(int i=0 ; i<fields.size() ; i++)
    out.write("\r\n         </tr>\r\n\r\n   ");
 // Every row gets exactly fields.size() cells, read by position with getValue(j); row values must
 // therefore be ordered like the fields.
 int colCount = fields.size(); 
      for(int i=0 ; i<rows.size() ; i++){
        DataRow row = rows.get(i);
    out.write("\r\n      <tr style=\"border: 1px solid rgb(204, 204, 153);\"  valign=\"top\">\r\n   ");
    		for(int j=0 ; j<colCount ; j++){
            String value =row.getValue(j);
             // Null or empty cells become &nbsp;, which the attribute decodes to a non-breaking
             // space. Otherwise & is escaped first so the & inside &quot; and &lt; is not escaped
             // a second time. For example, a"<b becomes a&quot;&lt;b.
             if (value==null || value.isEmpty()) value="&nbsp;";
             else value = value.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;");
    // Each cell is a read-only input whose value attribute holds the escaped text.
    out.write("\r\n          <td  valign=\"middle\" >\r\n  <input  size=\"20\" value=\"");
    out.print(value);
    out.write("\" readonly=\"readonly\"\r\n  style=\"background-color: rgb(230, 230, 230);font-size: 12px;border: 1 solid rgb(204, 204, 153);\">\r\n          </td>\r\n    ");
    }//for(int j=0 ; j<colCount ; j++)
    out.write("\r\n      </tr>\r\n    ");
    }//for(int i=0 ; i<rows.size() ; i++)
    out.write("\r\n\r\n   </table>\r\n\r\n     </blockquote>\r\n    <br>\r\n\r\n    </blockquote>\r\n   ");
  }catch(Exception e){
          // The stack trace goes to standard error, while the page shows only the HTML-escaped
          // message.
          e.printStackTrace();
          // Escaping the message keeps characters such as < or & in it from being read as markup.
          out.println("<br><b><font color='red'>Error: "+org.apache.commons.lang.StringEscapeUtils.escapeHtml(e.getMessage())+"</font></b>");
        }  
    // Written after the inner catch, so the body and HTML elements are closed even when rendering
    // the step failed.
    out.write("\r\n</body>\r\n</html>");
  } catch (java.lang.Throwable t) {
    // SkipPageException is ignored; for any other throwable the unsent buffered output is cleared
    // so the error page does not follow a half-written page.
    if (!(t instanceof javax.servlet.jsp.SkipPageException)){
      out = _jspx_out;
      if (out != null && out.getBufferSize() != 0)
        out.clearBuffer();
      // handlePageException hands the throwable to the page context, which uses the error page
      // named when the context was created.
      if (_jspx_page_context != null) _jspx_page_context.handlePageException(t);
    }
  } finally {
    // The page context is released in every case, including when setup failed partway, as long as
    // the factory was obtained.
    if (_jspxFactory != null) _jspxFactory.releasePageContext(_jspx_page_context);
  }
}
}
