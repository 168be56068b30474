package org.apache.jsp;

import com.pritetec.configurator.autoinjectors.general.GeneralConstants;
import com.pritetec.configurator.dao.ProjectDao;
import com.pritetec.configurator.dao.SystemGenerationHistoryDao;
import com.pritetec.configurator.domain.Project;
import com.pritetec.configurator.domain.User;
import com.pritetec.configurator.servlets.Authenticate;
import com.pritetec.configurator.utility.CurrentProjectContextHolder;
import com.pritetec.configurator.utility.SCUtil;
import com.pritetec.configurator.utility.SpringUtil;

import java.io.File;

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

public final class copyProjectStatus_jsp extends org.apache.jasper.runtime.HttpJspBase
    implements org.apache.jasper.runtime.JspSourceDependent {

  private static java.util.List _jspx_dependants;

  static {
    _jspx_dependants = new java.util.ArrayList(2);
    _jspx_dependants.add("/checkuser.jsp");
    _jspx_dependants.add("/uniloadheader.jsp");
  }

  public Object getDependants() {
    return _jspx_dependants;
  }

  // Escapes text for output inside HTML markup; null stays null.
  private static String escapeHtml(String value) {
    if (value == null) {
      return null;
    }
    StringBuilder escaped = new StringBuilder(value.length());
    for (char c : value.toCharArray()) {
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
      HttpSession mySession = request.getSession(false);
      pageContext = _jspxFactory.getPageContext(this, request, response,
      			"generic_error.jsp", true, 8192, true);
      _jspx_page_context = pageContext;
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;
      request.setCharacterEncoding("UTF-8");

 try { 
 if( mySession == null ) { 
  String errorMessage="Your session has expired. Please login again.";
      throw new Exception(errorMessage);
 } 
 } catch( Exception ex ) { 
 ex.printStackTrace();
  session.setAttribute("error-login",ex);
  response.sendRedirect("login.jsp");
  return;
}

      out.write('\r');
      out.write('\n');
      out.write("\r\n\r\n\r\n\r\n\r\n\r\n\r\n\r\n\r\n<HTML>\r\n<HEAD>\r\n<META HTTP-EQUIV=\"Content-Type\" CONTENT=\"text/html; charset=UTF-8\">\r\n<META HTTP-EQUIV=\"Cache-Control\" content=\"no-cache\">\r\n<META HTTP-EQUIV=\"Pragma\" CONTENT=\"no-cache\">\r\n<META HTTP-EQUIV=\"Expires\" CONTENT=\"0\">\r\n<link href=\"css/uniload.css\" rel=\"stylesheet\" type=\"text/css\">\r\n</HEAD>\r\n\r\n\r\n");
	if ( Authenticate.getServerShutdownTime() != null ) {

out.write("\r\n    <font color=\"red\"><b><pre>\r\n");
 out.print( Authenticate.getServerShutdownMessage()); 
out.write("\r\n</pre></b></font>\r\n");
}
      out.write("\r\n\r\n<table cellpadding=\"0\" cellspacing=\"0\" border=\"0\" width=\"100%\" >\r\n  \t<tr>\r\n       <td>\r\n            <img border=\"0\" \r\n            src=\"ReloadImageServlet?source=application\" >\r\n        </td>\r\n        \r\n        \r\n");
 if( !this.getClass().getName().equals( "jsp_servlet.__login" ) ) { 
out.write("<td><div style=\"text-align: center;\">\r\n	");
String projectName = null;
           com.pritetec.configurator.domain.Project myProjectSession = CurrentProjectContextHolder.getProject();
            projectName=myProjectSession.getName();
           com.pritetec.configurator.domain.User currentUser = CurrentProjectContextHolder.getUser();
           int  currentProjectId = myProjectSession.getId();
            boolean hasReadPermission = currentUser.hasReadPermission(currentProjectId); 
            boolean hasWritePermission = currentUser.hasWritePermission(currentProjectId); 
             boolean hasExecutePermission = currentUser.hasExecutePermission(currentProjectId);
           
            boolean isAdmin = currentUser.isAdmin();
            boolean isFoundationOnly = currentUser.isFoundationOnly();
            boolean isCurrentUserOwner=false;
            boolean hasLibrarianPermission = currentUser.hasLibrarianPermission(currentProjectId);
            Integer projectOwnerId=myProjectSession.getOwnerId();
            if( projectOwnerId != null && projectOwnerId.intValue()==currentUser.getId() && currentProjectId != -1 ) {
             isCurrentUserOwner=true;
            }
    out.write("<a title=\"Main Menu\" href=\"mainmenu.jsp\">MM</a>\r\n");
 if( hasWritePermission && !isFoundationOnly ) { 
out.write("\r\n<a title=\"Import Data\" href=\"importFromZipFile.jsp\">ID</a>\r\n");
}
 if( hasReadPermission && !isFoundationOnly ) { 
out.write("\r\n        <a title=\"Browse Repository by Oracle Navigator\" href=\"treeView.jsp\">BRbON</a>\r\n        <a title=\"Knowledge Base Quick Access\" href=\"favoritesTables.jsp\">KBQA</a>\r\n");
}
 if( projectName != null && !projectName.equals( "N/A" ) ) { 
out.write("\r\n        <a title=\"Foundation\" href=\"FoundationStepManager?action=");
 out.print( "ACTION_PRO_INIT"); 
out.write("&currentStepId=1\" target=\"_blank\">F</a>\r\n");
}
 if( !isFoundationOnly ) { 
out.write("\r\n        <a title=\"Build Project\" href=\"importSCFromFile.jsp\" target=\"_blank\">BP</a>\r\n");
}
 if( !isFoundationOnly && hasLibrarianPermission ) { 
out.write("\r\n        <a title=\"Patch Current Project\" href=\"patchCurrentProject.jsp\" target=\"_blank\">PCP</a>\r\n");
}
 if( hasLibrarianPermission && !isFoundationOnly  ) { 
out.write("\r\n        <a title=\"Business Rules Administration\" href=\"applyBusinessRules.jsp\">BR</a>\r\n");
} 
out.write("\r\n\r\n");
 if( hasReadPermission && !isFoundationOnly ) { 
out.write("\r\n        <a title=\"Generation Profiles\" href=\"newprofilelist.jsp\">GP</a>\r\n");
}
 if( hasReadPermission && !isFoundationOnly ) { 
out.write("\r\n        <a title=\"Scenario Maintenance\" href=\"newscenariolist.jsp\">SM</a>\r\n");
}
out.write("\r\n        <a title=\"Job Controller\" href=\"backgroundControllerPanel.jsp\">JC</a>\r\n");
 if( hasReadPermission && !isFoundationOnly ) { 
out.write("\r\n        <a title=\"Navigations Management\" href=\"scenario.jsp\">NM</a>\r\n");
}
 if( hasLibrarianPermission && !isFoundationOnly  )  { 
out.write("\r\n        <a title=\"Maintain Inventory/Navigation\" href=\"treeView.jsp?isInvNavMaintenance=true\">MI/N</a>     \r\n");
}
 if( hasLibrarianPermission && !isFoundationOnly  ) { 
out.write("\r\n        <a title=\"Import/Replace Inventory\" href=\"importOrReplace.jsp?");
out.print( "pageTitleFragment");
out.write("=Import/Replace%20Inventory&");
out.print( "extractServletUploadCommand");
out.write('=');
out.print( "IMPORT_INVENTORY");
out.write("\">I/RI</a>\r\n        <a title=\"Import/Replace Navigation\" href=\"importOrReplace.jsp?");
out.print( "pageTitleFragment");
out.write("=Import/Replace%20Navigation&");
out.print( "extractServletUploadCommand");
out.write('=');
out.print( "IMPORT_NAVIGATION");
out.write("\">I/RN</a>\r\n        <a title=\"Script Management\" href=\"scriptlist.jsp\">SM</a>\r\n");
}
out.write("\r\n\r\n");
if( !isFoundationOnly ) {
out.write("\r\n          <a title=\"Projects\" href=\"projectList.jsp\">P</a>\r\n");
}
if( myProjectSession!= null && myProjectSession.isEnabled() &&(hasLibrarianPermission||isAdmin)){
out.write("\r\n          <a title=\"Knowledge Base Maintenance\" href=\"massupdateKB.jsp\">KBM</a>\r\n          <a title=\"Version Control\" href=\"versionControl.jsp\">VC</a>\r\n");
}
out.write("\r\n          <a title=\"Users\" href=\"userlist.jsp\">U</a>\r\n");
if( isAdmin) {
out.write("\r\n          <a title=\"Groups\" href=\"groupList.jsp\">G</a>\r\n          <a title=\"User Session Management\" href=\"Authenticate?action=usersSession\">USM</a>\r\n          <a title=\"Logos Setup\" href=\"logoSetup.jsp\">LS</a>\r\n");
}
out.write("\r\n    \r\n\r\n\r\n    </div></td>");
} 
out.write("\r\n        \r\n        <td>\r\n            <img border=\"0\" align=\"right\" \r\n            src=\"ReloadImageServlet?source=company\" >\r\n        </td>\r\n    </tr>\r\n  </table>\r\n  <table cellpadding=\"0\" cellspacing=\"0\" border=\"0\" width=\"100%\" >\r\n  \t<tr>\r\n        <td height=\"2\" class=\"greenyTableLine\">\r\n        </td>\r\n        <td height=\"2\" class=\"greenyTableLine\">\r\n        </td>\r\n    </tr>\r\n  </table>\r\n  \r\n  </HTML>");
      out.write("\r\n\r\n\r\n\r\n\r\n\r\n\r\n\r\n\r\n\r\n\r\n");


		Integer historySequence = SCUtil.getIntegerProperty(request,"historySequence");
		Integer fromProjectId = SCUtil.getIntegerProperty(request,"fromProjectId");
		Integer newProjectId = SCUtil.getIntegerProperty(request,"newProjectId");
		String newProjectName =  request.getParameter("newProjectName");
  	    CurrentProjectContextHolder.setState(newProjectId.intValue());

      out.write("\r\n<script language=\"JavaScript\">\r\n// Configure refresh interval (in seconds)\r\nvar refreshinterval=2\r\n// Shall the coundown be displayed inside your status bar? Say \"yes\"\r\n//or \"no\" below:\r\nvar displaycountdown=\"yes\"\r\n// Do not edit the code below\r\nvar starttime\r\nvar nowtime\r\nvar reloadseconds=0\r\nvar secondssinceloaded=0\r\nfunction starttime() {\r\n starttime=new Date()\r\n starttime=starttime.getTime()\r\n var ta=window.document.getElementById(\"ta\");\r\n ta.scrollTop = ta.scrollHeight;\r\n countdown()\r\n}\r\n\r\nfunction countdown() {\r\n    nowtime= new Date()\r\n    nowtime=nowtime.getTime()\r\n    secondssinceloaded=(nowtime-starttime)/1000\r\n    reloadseconds=Math.round(refreshinterval-secondssinceloaded)\r\n    if (refreshinterval>=secondssinceloaded)\r\n    {\r\n    var statusNode=window.document.getElementById(\"status\");\r\n     // alert(statusNode.childNodes[0].nodeValue);\r\n      if (statusNode.childNodes[0].nodeValue != '");
      out.print( GeneralConstants.JOB_STATUS.COMPLETED);
      out.write("') {\r\n        var timer=setTimeout(\"countdown()\",1000)\r\n        if (displaycountdown==\"yes\")\r\n        {\r\n          window.status=\"Page refreshing in \"+reloadseconds+ \" seconds\"\r\n        }\r\n      }\r\n      else {\r\n        //alert('complete?'+statusNode.childNodes[0].nodeValue);\r\n      }\r\n    }\r\n    else {\r\n        clearTimeout(timer)\r\n        //window.location.reload(true)\r\n\r\n    window.location.href = \"copyProjectStatus.jsp?historySequence=\" + ");
      out.print(historySequence);
      out.write(" + \"&newProjectId=");
      out.print(newProjectId );
      out.write("\" + \r\n    \"&newProjectName=");
      out.print(  java.net.URLEncoder.encode(newProjectName,"UTF-8"));
      out.write("\" + \"&fromProjectId=");
      out.print(fromProjectId);
      out.write("\";\r\n    }\r\n }\r\n window.onload=starttime\r\n\r\n\r\n</script>\r\n");

			  Project fromProject = SpringUtil.getBean(ProjectDao.class).getProject(fromProjectId);

             File messageOutputFolder = SCUtil.getBuildFolder(newProjectId,historySequence);
		     File summaryMessageFile = new File(messageOutputFolder,"copyProjectSummary.txt");
		 	 String summaryMessage = SCUtil.getStatusMessage(summaryMessageFile,false);
		 	 SystemGenerationHistoryDao sghd = SpringUtil.getBean(SystemGenerationHistoryDao.class);
		 	 GeneralConstants.JOB_STATUS status = sghd.getJobStatus(historySequence);

      out.write("\r\n<title>SwiftConfigurator Copy Project Status</title>\r\n<body >\r\n  <br/>\r\n    <a href=\"projectList.jsp\">Go back to the Project Management page</a>\r\n  <blockquote>\r\n    <b> This page will refresh automatically until the project copy is completed. </b>\r\n  </blockquote>\r\n\r\n<pre>  \r\n  Copy Source: ");
      out.print( escapeHtml(fromProject.getName()) );
      out.write("\r\n  Copy Target: ");
      out.print( escapeHtml(newProjectName) );
      out.write("\r\n</pre>  \r\n  <blockquote>\r\n  ");
 if( summaryMessage != null ) { 
      out.write("\r\n   <textarea id=\"ta\" readonly COLS=\"100\" ROWS=\"23\">");
      out.print( summaryMessage );
      out.write("</textarea>\r\n   ");
} 
      out.write("\r\n   </blockquote>\r\n   <div id=\"status\">");
      out.print(status);
      out.write("</div>\r\n</body>\r\n");
    } catch (Throwable t) {
      if (!(t instanceof SkipPageException)){
        out = _jspx_out;
        if (out != null && out.getBufferSize() != 0)
          out.clearBuffer();
        if (_jspx_page_context != null) _jspx_page_context.handlePageException(t);
      }
    } finally {
      if (_jspxFactory != null) _jspxFactory.releasePageContext(_jspx_page_context);
    }
  }
}
