/*
 * Renders the mass-replace step of a foundation workflow as an HTML page. It first sends callers
 * without an existing session to login.jsp, then writes a header whose navigation links depend on
 * the current user's permissions. Next come back/next links, a template download link and a
 * multipart upload form that posts to FoundationStepManager. Results an upload leaves in the
 * session under "affectedRecordsSource" and "affectedRecordsCount" are shown once as a table and
 * then removed, so a reload shows only the form. Anything thrown while rendering goes to the page
 * context, which was set up with generic_error.jsp as its error page.
 */
package org.apache.jsp;

import com.pritetec.configurator.dao.ProfileDao;
import com.pritetec.configurator.foundation.FoundationField;
import com.pritetec.configurator.service.ParameterService;
import com.pritetec.configurator.servlets.Authenticate;
import com.pritetec.configurator.utility.CurrentProjectContextHolder;
import com.pritetec.configurator.utility.SCUtil;
import com.pritetec.configurator.utility.SpringUtil;

import java.util.Properties;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspFactory;

public final class foundation_002dmassreplace_jsp extends org.apache.jasper.runtime.HttpJspBase
    implements org.apache.jasper.runtime.JspSourceDependent {

  /**
   * Lists the two included pages, /checkuser.jsp and /uniloadheader.jsp; getDependants hands back
   * this shared static list itself rather than a copy.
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
   * Replaces the five HTML-special characters with entities, so a value can sit in element text or
   * in a quoted attribute; for example a"b becomes a&quot;b. String.valueOf runs first, so a null
   * argument produces the text null instead of throwing.
   */
  private static String htmlEscape(String value) {
    String s = String.valueOf(value);
    StringBuilder sb = new StringBuilder(s.length());
    for (char c : s.toCharArray()) {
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

  private static String jsEscape(String value) {
    String s = String.valueOf(value);
    StringBuilder sb = new StringBuilder(s.length());
    for (char c : s.toCharArray()) {
      if (c < 128 && Character.isLetterOrDigit(c)) {
        sb.append(c);
      } else {
        // %04x pads to four hex digits, and a char never exceeds 0xFFFF, so four digits always
        // suffice. A supplementary character arrives as two surrogate chars and is written as two
        // escapes, which JavaScript reads back as the same pair.
        sb.append(String.format("\\u%04x", (int) c));
      }
    }
    return sb.toString();
  }

  public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws java.io.IOException, ServletException {

    JspFactory _jspxFactory = null;
    final javax.servlet.jsp.PageContext pageContext;
    javax.servlet.http.HttpSession session = null;
    final javax.servlet.ServletContext application;
    final javax.servlet.ServletConfig config;
    javax.servlet.jsp.JspWriter out = null;
    final java.lang.Object page = this;
    javax.servlet.jsp.JspWriter _jspx_out = null;
    javax.servlet.jsp.PageContext _jspx_page_context = null;


    try {
      _jspxFactory = JspFactory.getDefaultFactory();
      response.setContentType("text/html;charset=UTF-8");
      // The session is looked up without creating one before the page context exists. The page
      // context below is built with session support and would create a session, so this earlier
      // lookup is what shows whether the caller already had one.
      HttpSession mySession = request.getSession(false);
      // Arguments in order: error page generic_error.jsp, session required, an 8192-character
      // output buffer, autoflush on.
      pageContext = _jspxFactory.getPageContext(this, request, response,
      			"generic_error.jsp", true, 8192, true);
      _jspx_page_context = pageContext;
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;

	
        // A missing session is thrown and caught here and turned into a redirect to login.jsp. The
        // exception is first stored under "error-login" in the session that the page context just
        // created.
        try
            {
            // Check if the session is valid.
            if (mySession == null)
                {
                String errorMessage = "Your session has expired. Please login again.";
                throw new Exception(errorMessage);
                }
            }
        catch (Exception ex)
            {
            ex.printStackTrace();
            session.setAttribute("error-login", ex); // set error in session
            response.sendRedirect("login.jsp");
            // Returning skips all rendering; the finally block at the end still releases the page
            // context.
            return;
            }

      out.write("\r\n\r\n\r\n\r\n\r\n\r\n\r\n\r\n\r\n\r\n<HTML>\r\n<HEAD>\r\n<META HTTP-EQUIV=\"Content-Type\" CONTENT=\"text/html; charset=UTF-8\">\r\n<META HTTP-EQUIV=\"Cache-Control\" content=\"no-cache\">\r\n<META HTTP-EQUIV=\"Pragma\" CONTENT=\"no-cache\">\r\n<META HTTP-EQUIV=\"Expires\" CONTENT=\"0\">\r\n<link href=\"css/uniload.css\" rel=\"stylesheet\" type=\"text/css\">\r\n</HEAD>\r\n\r\n\r\n");

   // While Authenticate reports a shutdown time, its shutdown message is printed in red above the
   // header.
   if (Authenticate.getServerShutdownTime()!=null) {

      out.write("\r\n    <font color=\"red\"><b><pre>\r\n");
      out.print( Authenticate.getServerShutdownMessage());
      out.write("\r\n</pre></b></font>\r\n");

   }

      out.write("\r\n\r\n<table cellpadding=\"0\" cellspacing=\"0\" border=\"0\" width=\"100%\" >\r\n  \t<tr>\r\n       <td>\r\n            <img border=\"0\" \r\n            src=\"ReloadImageServlet?source=application\" >\r\n        </td>\r\n        \r\n        \r\n");

   // The menu is written only when this class's name differs from jsp_servlet.__login. It reads
   // the project and user from CurrentProjectContextHolder, so both must be set for the current
   // request.
   if (!(this.getClass().getName().equals("jsp_servlet.__login"))) {
     	
     com.pritetec.configurator.domain.Project myProjectSession = CurrentProjectContextHolder.getProject();
     String projectName = myProjectSession.getName();
	
     com.pritetec.configurator.domain.User currentUser= CurrentProjectContextHolder.getUser();
	
     int currentProjectId = myProjectSession.getId();

     boolean hasReadPermission = currentUser.hasReadPermission(currentProjectId);
     boolean hasWritePermission = currentUser.hasWritePermission(currentProjectId);
     boolean hasExecutePermission = currentUser.hasExecutePermission(currentProjectId);

     boolean isAdmin = currentUser.isAdmin();
     boolean isFoundationOnly = currentUser.isFoundationOnly();
     boolean hasLibrarianPermission = currentUser.hasLibrarianPermission(currentProjectId);
     java.lang.Integer projectOwnerId = myProjectSession.getOwnerId();
     boolean isCurrentUserOwner = false;
         
     // The user counts as owner only when the project has an owner id, that id equals the user's
     // id, and the project id is not -1.
     if (projectOwnerId!=null && projectOwnerId.intValue()== currentUser.getId() && currentProjectId != -1)  {
       isCurrentUserOwner = true;
     }
         
     
      out.write("<td><div style=\"text-align: center;\">\r\n\t<a title=\"Main Menu\" href=\"mainmenu.jsp\">MM</a>\r\n");
 // Each link below has its own permission check. For a foundation-only user the visible links are
 // MM, F (when a project name other than "N/A" is set), JC and U. KBM and VC are added when the
 // project is enabled and the user is librarian or admin, and G, USM and LS are added for admins.
 if (hasWritePermission && !isFoundationOnly) { 
      out.write("\r\n<a title=\"Import Data\" href=\"importFromZipFile.jsp\">ID</a>\r\n");
 } 
	  if (hasReadPermission && !isFoundationOnly) { 
      out.write("\r\n        <a title=\"Browse Repository by Oracle Navigator\" href=\"treeView.jsp\">BRbON</a>\r\n        <a title=\"Knowledge Base Quick Access\" href=\"favoritesTables.jsp\">KBQA</a>\r\n");
 } 
	  if (projectName!=null && !projectName.equals("N/A")) {
	   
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
 if (hasLibrarianPermission && !isFoundationOnly) {
      out.write("\r\n        <a title=\"Business Rules Administration\" href=\"applyBusinessRules.jsp\">BR</a>\r\n");
 }
      out.write("\r\n\r\n");
if (hasReadPermission && !isFoundationOnly) {
      out.write("\r\n        <a title=\"Generation Profiles\" href=\"newprofilelist.jsp\">GP</a>\r\n");
 } 
if (hasReadPermission && !isFoundationOnly) {
      out.write("\r\n        <a title=\"Scenario Maintenance\" href=\"newscenariolist.jsp\">SM</a>\r\n");
 }
      out.write("\r\n        <a title=\"Job Controller\" href=\"backgroundControllerPanel.jsp\">JC</a>\r\n");
if (hasReadPermission && !isFoundationOnly) {
      out.write("\r\n        <a title=\"Navigations Management\" href=\"scenario.jsp\">NM</a>\r\n");
  } 
if (hasLibrarianPermission && !isFoundationOnly) {
      out.write("\r\n        <a title=\"Maintain Inventory/Navigation\" href=\"treeView.jsp?isInvNavMaintenance=true\">MI/N</a>     \r\n");
  }        
      
if (hasLibrarianPermission && !isFoundationOnly) {
      // Both import links point at importOrReplace.jsp. The query passes a page title fragment
      // plus an upload command, IMPORT_INVENTORY or IMPORT_NAVIGATION, so one page serves both
      // imports.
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
if (myProjectSession!=null && myProjectSession.isEnabled()) {
	if (hasLibrarianPermission || isAdmin) {
      out.write("\r\n          <a title=\"Knowledge Base Maintenance\" href=\"massupdateKB.jsp\">KBM</a>\r\n          <a title=\"Version Control\" href=\"versionControl.jsp\">VC</a>\r\n");
  }
}
      out.write("\r\n          <a title=\"Users\" href=\"userlist.jsp\">U</a>\r\n");
if (isAdmin) { 
      out.write("\r\n          <a title=\"Groups\" href=\"groupList.jsp\">G</a>\r\n          <a title=\"User Session Management\" href=\"Authenticate?action=usersSession\">USM</a>\r\n          <a title=\"Logos Setup\" href=\"logoSetup.jsp\">LS</a>\r\n");
} 
      out.write("\r\n    \r\n\r\n\r\n    </div></td>");
  }
      out.write("\r\n        \r\n        <td>\r\n            <img border=\"0\" align=\"right\" \r\n            src=\"ReloadImageServlet?source=company\" >\r\n        </td>\r\n    </tr>\r\n  </table>\r\n  <table cellpadding=\"0\" cellspacing=\"0\" border=\"0\" width=\"100%\" >\r\n  \t<tr>\r\n        <td height=\"2\" class=\"greenyTableLine\">\r\n        </td>\r\n        <td height=\"2\" class=\"greenyTableLine\">\r\n        </td>\r\n    </tr>\r\n  </table>\r\n  \r\n  </HTML>");
    // Second document head. Its uploadTemplate script hides the div holding the upload link, aims
    // form2 at FoundationStepManager with action ACTION_REPLACE_UPLOAD_TEMPLATE plus the step and
    // profile ids, and appends showDetailsCheckbox=true when the box is ticked. It then submits
    // the multipart form.
    out.write("\r\n\r\n\r\n\r\n\r\n\r\n\r\n\r\n\r\n\r\n\r\n\r\n<HTML>\r\n<HEAD>\r\n<META HTTP-EQUIV=\"Content-Type\" CONTENT=\"text/html; charset=UTF-8\">\r\n<META HTTP-EQUIV=\"Cache-Control\" content=\"no-cache\">\r\n<META HTTP-EQUIV=\"Pragma\" CONTENT=\"no-cache\">\r\n<META HTTP-EQUIV=\"Expires\" CONTENT=\"0\">\r\n<STYLE type=\"text/css\">\r\n  .columnHeader {\r\n      font-family:Arial,Helvetica,Geneva,sans-serif;font-size:10pt;font-weight:bold;background-color:#cccc99;color:#336699\r\n  }\r\n  .columnHeaderFK {\r\n      font-family:Arial,Helvetica,Geneva,sans-serif;font-style: italic;font-size:10pt;font-weight:bold;background-color:rgb(238,214,77);color:#336699\r\n  }\r\n</STYLE>\r\n<script language=\"JavaScript\">\r\n\r\nfunction uploadTemplate(profileId,currentStepId)\r\n{\r\n  var disableDivTag=document.getElementById(\"disableDivTag\");\r\n  disableDivTag.style.display=\"none\";\r\n  document.form2.action = \"FoundationStepManager?action=");
      out.print("ACTION_REPLACE_UPLOAD_TEMPLATE");
      out.write("&currentStepId=\"+currentStepId+\"&profileId=\"+profileId;\r\n   if(document.form2.showDetailsCheckbox.checked) document.form2.action = document.form2.action+\"&showDetailsCheckbox=true\";\r\n  document.form2.submit();\r\n}\r\n\r\n</script>\r\n");

  // The servlet API applies a request encoding only if it is set before parameters are first read,
  // so this line comes before profileId and currentStepId are fetched.
  request.setCharacterEncoding("UTF-8");
  Integer profileId = SCUtil.getIntegerProperty(request, "profileId");

String currentStepId =request.getParameter("currentStepId");
  HttpSession mysession = request.getSession(false);
  String projectName;
     
  com.pritetec.configurator.domain.Project myProjectSession = com.pritetec.configurator.utility.CurrentProjectContextHolder.getProject();

  // The profile's name is looked up through the ProfileDao bean, using the profileId taken from
  // the request.
  String profileName = SpringUtil.getBean(ProfileDao.class).getProfileName(
    profileId);
  com.pritetec.configurator.domain.User currentUser = com.pritetec.configurator.utility.CurrentProjectContextHolder.getUser();
       
  Integer currentUserId = currentUser.getId();
  // Permissions here are evaluated against the project held by CurrentProjectContextHolder, not
  // against the profile in the request.
  Integer currentProjectId = myProjectSession.getId();
  boolean hasReadPermission = currentUser.hasReadPermission(currentProjectId);
  boolean hasWritePermission = currentUser.hasWritePermission(currentProjectId);
  boolean isAdmin = currentUser.isAdmin(); 
  
  // Supplies the configurable table label (TABLE_BUCC) that is printed as the section title and
  // again in the template heading.
  ParameterService.ParameterValueMap parameterValueMap = SpringUtil.getBean(ParameterService.class).getParameterValueMap();

      out.write("\r\n<title>SwiftConfigurator - Foundation</title>\r\n</HEAD>\r\n<body>\r\n<br>\r\n\r\n<a href=\"FoundationStepManager?action=");
      out.print("ACTION_REPLACE_BACK");
      out.write("&currentStepId=");
      // currentStepId comes straight from the request, so it is HTML-escaped inside the href.
      // profileId is an Integer and prints as digits, or as null when absent.
      out.print( htmlEscape(currentStepId));
      out.write("&profileId=");
      out.print( profileId);
      out.write("\" >\r\n<img src=\"images/btn-back.gif\" border=\"0\" ALIGN=\"ABSMIDDLE\"/></a>\r\n\r\n<a href=\"FoundationStepManager?action=");
      out.print("ACTION_REPLACE_NEXT");
      out.write("&currentStepId=");
      out.print( htmlEscape(currentStepId));
      out.write("&profileId=");
      out.print( profileId);
      out.write("\"\r\n>\r\n<img src=\"images/next.gif\" border=\"0\" ALIGN=\"ABSMIDDLE\"/></a>\r\n\r\n");
    
                // A user without write permission gets only a red read-only banner; the readonly
                // strings declared here stay local to this block.
                if(!hasWritePermission)
                {
                  String readonly = "readonly";
                  String readonlySelect = "onchange=\"this.selectedIndex = 0;\"";
      out.write("\r\n                <span class=\"standardText\">\r\n                <font color=\"red\" ><b>You have READ-ONLY permissions.</b></font>\r\n                </span>\r\n              ");
}
      out.write("\r\n<br>\r\n   ");

       // An error stored under "error-foundation" is shown once, in red, and removed from the
       // session so it does not reappear on the next view.
       java.lang.Throwable exception = SCUtil.getThrowableObjectFromHttpSession(session,  "error-foundation");
       if (exception != null) {
           mysession.removeAttribute("error-foundation");
      out.write("\r\n   <blockquote>\r\n   <font color=\"red\"><b>Unable to complete the request because of the following error:\r\n   <br/>");
      out.print(exception.getMessage());
      out.write(" </b></font>\r\n   </blockquote>\r\n   ");
  } 
      out.write("\r\n\r\n   ");
      // The step header page is included without flushing first, so its output lands in this
      // page's buffer at this point.
      org.apache.jasper.runtime.JspRuntimeLibrary.include(request, response, "foundationCurrentStepHeader.jsp", out, false);
      out.write("\r\n\r\n<blockquote>\r\n\r\n      <table width=\"100%\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\r\n       <tr>\r\n         <td class=\"blueTitle13\">");
      out.print(parameterValueMap.get(ParameterService.Parameter.TABLE_BUCC));
      out.write("</td>\r\n       </tr>\r\n       <tr>\r\n         <td height=\"1\" class=\"greenyTableLine\"/>\r\n       </tr>\r\n              <tr>\r\n         <td >\r\n         <br>\r\n  <a href=\"foundation-step-cal.jsp?currentStepId=8&profileId=");
      out.print(profileId);
      out.write("\">\r\n       Click here to go to the 'Calendar setup' step</a>\r\n       <div>&nbsp;</div>\r\n         </td>\r\n       </tr>\r\n     </table>\r\n\r\n <blockquote>\r\n  <blockquote>\r\n    <table>\r\n        <TR>\r\n            <TD class=blueTitle13 colSpan=1>Import the \"");
      out.print(parameterValueMap.get(ParameterService.Parameter.TABLE_BUCC));
      out.write("\" template\r\n            </TD>\r\n            <TD>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;\r\n            </TD>\r\n            <TD>\r\n            ");
      // Builds the download URL for ACTION_REPLACE_DOWNLOAD_TEMPLATE. currentStepId is
      // URL-encoded, and a missing parameter becomes the text null through String.valueOf.
      // exportType is left open and set to FileType.XLS just below.
      String url = "FoundationStepManager?action=ACTION_REPLACE_DOWNLOAD_TEMPLATE"+
			"&currentStepId="+java.net.URLEncoder.encode(String.valueOf(currentStepId), "UTF-8")+
			"&profileId="+profileId+
			"&"+ "exportType" +"=";
          
		String urlExcelExportType =url + com.pritetec.configurator.utility.FileType.XLS.toString();

      out.write("\r\n\t\t\t<a href=");
      out.print(urlExcelExportType);
      out.write(" >Download&nbsp;(Excel)</a>&nbsp;&nbsp;&nbsp;\r\n            </TD>\r\n\r\n        </TR>\r\n        <TR>\r\n            <TD class=greenyTableLine colSpan=1 height=1></TD>\r\n        </TR>\r\n    </table>\r\n\r\n    <blockquote>\r\n    <form name=\"form2\" id=\"f2\" method=\"POST\" enctype=\"multipart/form-data\" >\r\n\r\n        <input type=\"CHECKBOX\" name=\"showDetailsCheckbox\" >\r\n           <label class=\"blueTitle110\" >Show details at the Table/ Columns level (longer to complete)\r\n           </label>\r\n\r\n        <input type=\"file\" name=\"myFile\" size=\"80\">  <br><br>\r\n        <div id=\"disableDivTag\">\r\n        <a href=\"#\" onclick=\"javascript:uploadTemplate('");
      out.print( profileId);
      out.write("','");
      // The step id is placed inside a single-quoted JavaScript string in the onclick handler, so
      // it is passed through jsEscape rather than htmlEscape.
      out.print( jsEscape(currentStepId));
      out.write("');\"\r\n        > <img src=\"images/btn-upload.GIF\"  border=\"0\" /> </a>\r\n        </div>\r\n        <br>\r\n    </form>\r\n    </blockquote>\r\n  </blockquote>\r\n </blockquote>\r\n </blockquote>\r\n  ");

    // The list exists only after an upload has stored it under "affectedRecordsSource"; the cast
    // requires that attribute to be an ArrayList or null.
    java.util.List<FoundationField> res =   (java.util.ArrayList) session.getAttribute( "affectedRecordsSource");

    // showDetails is true whenever the "showDetails" attribute is present, whatever its value.
    // Removing the attribute keeps that choice from carrying over to the next view.
    String showDetailsStr = com.pritetec.configurator.utility.SCUtil.getStringProperty(mysession,  "showDetails", false); 
    boolean showDetails = false;
    if (showDetailsStr!=null) {
       showDetails = true;
    }
    session.removeAttribute( "showDetails");
    
    
    
    if (res !=null) {
      String affectedRecordsCount =SCUtil.getStringProperty(session, "affectedRecordsCount", false);
      // Removing both attributes makes the results table a one-time display after each upload.
      mysession.removeAttribute( "affectedRecordsSource");
      mysession.removeAttribute( "affectedRecordsCount");
      String results = " values";
      
      // With details on, the displayed total is recomputed as the sum of COUNT over every table
      // and column of every field, replacing the stored count, and the unit reads "values". For
      // example, one field with column counts 3 and 2 plus another with 4 gives 9 values updated.
      // With details off, the stored count is shown as records.
      if (showDetails) {
        int totalCount = 0;
        for (int i=0; i<res.size(); i++) {
           FoundationField field = res.get(i);
           if (field.getTableCols()!=null) {
             java.util.Iterator<String> iter = field.getTableCols().keySet().iterator();
             while (iter.hasNext()) {
                    String tableName = iter.next();
                    java.util.Map<String, Properties> cols = field.getTableCols().get(tableName);
                      java.util.Iterator<String> iter2 = cols.keySet().iterator();
                      while (iter2.hasNext()) {
                            String columnName = iter2.next();
                            Properties p = cols.get(columnName);
                            Integer columnCount    = SCUtil.getIntegerProperty(p, "COUNT");
                            totalCount = totalCount + columnCount.intValue();
                      }                 
              }
           }
        }
        // The integer total is turned into a string so it can replace the stored count in the
        // heading.
        affectedRecordsCount = totalCount+"";
      }
      else {
        results = " records";
      }
            
            

      out.write("\r\n    <blockquote>\r\n    <table>\r\n        <TR>\r\n            <TD class=blueTitle13 colSpan=1>Upload results: <font color='red'>\r\n            ");
      out.print( affectedRecordsCount );
      out.write(" updated ");
      out.print( results);
      out.write("</font>\r\n            </TD>\r\n        </TR>\r\n        <TR>\r\n            <TD class=greenyTableLine colSpan=1 height=1></TD>\r\n        </TR>\r\n    </table>\r\n    </blockquote>\r\n\r\n           <table>\r\n            <tr style=\"border: 1px solid rgb(204, 204, 153);\" >\r\n                <td class=\"columnHeader\" width=\"15px\" >Seq</td>\r\n                <td class=\"columnHeader\" width=\"100px\">Source value</td>\r\n                <td class=\"columnHeader\" width=\"100px\">Target value</td>\r\n                ");
      if (showDetails) {
      out.write("\r\n                <td class=\"columnHeader\">Updated tables/ columns / count</td>\r\n                <td class=\"columnHeader\" width=\"20px\">Total Updated values</td>\r\n                ");
      }
      else {
      out.write("\r\n                 <td class=\"columnHeader\" width=\"20px\">Total Updated records</td>\r\n                ");
      }
      out.write("\r\n                <td class=\"columnHeader\">Description</td>\r\n\r\n            </tr>\r\n  ");

                // Each field gets one row: a sequence number starting at 1, escaped old and new
                // values, a details cell when details are on, the count cell and the description.
                for (int i=0; i<res.size(); i++) {
                      FoundationField field = res.get(i);
            
      out.write("\r\n            <tr >\r\n                <td style=\"border:1px solid #cccc99\" >");
      out.print( i+1);
      out.write("</td>\r\n                <td style=\"border:1px solid #cccc99\" >");
      out.print( htmlEscape(field.getOldValue()));
      out.write("</td>\r\n                <td style=\"border:1px solid #cccc99\">");
      out.print( htmlEscape(field.getNewValue()));
      out.write("</td>\r\n           ");
if (showDetails) {
      out.write("\r\n                <td style=\"border:1px solid #cccc99\" >\r\n             ");
}
      out.write("\r\n           ");

             // countByRow begins as the sum of the per-column COUNT values gathered while each
             // table / column / count line is written. When details are off, it is replaced below
             // by the field's own getUpdatedCount.
             int countByRow = 0;
             if (field.getTableCols()!=null) {
                java.util.Iterator<String> iter = field.getTableCols().keySet().iterator();
                int finalCount = 0;
                while (iter.hasNext()) {
                    String tableName = iter.next();
                    java.util.Map<String, Properties> cols = field.getTableCols().get(tableName);
                      java.util.Iterator<String> iter2 = cols.keySet().iterator();
                      while (iter2.hasNext()) {
                            String columnName = iter2.next();
                            Properties p = cols.get(columnName);
                            Integer columnCount    = SCUtil.getIntegerProperty(p, "COUNT");
                            finalCount = finalCount+columnCount.intValue();
                             
      out.write("\r\n                   ");
      out.print( tableName);
      out.write(" / ");
      out.print( columnName);
      out.write(" / ");
      out.print( columnCount);
      out.write("<br>\r\n            ");

                      }                 
                }
                // An empty table map produces no lines, so a non-breaking space is written
                // instead, giving the cell some content.
                if (field.getTableCols().isEmpty()) {
                        out.println("&nbsp;");
                }
                countByRow = finalCount;
             } 
             else {
      out.write("\r\n                 &nbsp;\r\n             ");

             }
             if (!showDetails) {
              countByRow = field.getUpdatedCount();
             }
          
      out.write("\r\n          ");
if (showDetails) {
      out.write("\r\n              </td>\r\n           ");
 }
      out.write("\r\n              <td style=\"border:1px solid #cccc99\">\r\n              <center>\r\n           ");

          // Positive counts are shown in bold red; zero or lower counts are printed plain.
          if (countByRow>0) {

      out.write("\r\n                <b><font color='red'>");
      out.print( countByRow);
      out.write("</font></b>\r\n            ");

            }
            else {
            
      out.write("\r\n                 ");
      out.print( countByRow);
      out.write("\r\n             ");

            }
            
      out.write("\r\n                </center>\r\n                </td>\r\n                <td style=\"border:1px solid #cccc99\">&nbsp;");
      out.print( field.getDesc());
      out.write("</td>\r\n            </tr>\r\n  ");

        }
      out.write("\r\n        </table>\r\n   ");
 
     }  
      out.write("\r\n</body>\r\n</html>");
    } catch (java.lang.Throwable t) {
      // SkipPageException ends the page without an error report. Any other throwable clears
      // whatever output is still buffered and is handed to handlePageException, which uses the
      // configured error page.
      if (!(t instanceof javax.servlet.jsp.SkipPageException)){
        out = _jspx_out;
        if (out != null && out.getBufferSize() != 0)
          out.clearBuffer();
        if (_jspx_page_context != null) _jspx_page_context.handlePageException(t);
      }
    } finally {
      // Runs on every exit path, including the early return after the login redirect, so the page
      // context is always released.
      if (_jspxFactory != null) _jspxFactory.releasePageContext(_jspx_page_context);
    }
  }
}
