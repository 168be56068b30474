/*
 * Serves the repository browser page. A request that arrives without an existing session is sent
 * to login.jsp. Otherwise the page writes a shared header whose menu links depend on the current
 * user's permissions on the current project, then writes the tree page itself. On that page, the
 * body's onLoad and every node's onclick call client-side functions with the TreeNodeEditorServlet
 * views-list URL, a node type and a browse type. An inline script assembles an XSLT stylesheet
 * string that renders XML rooted at a tree element as nested clickable divs. The
 * isInvNavMaintenance request parameter switches between a navigator tree and a maintenance tree,
 * which changes the links and delete buttons the stylesheet emits.
 */
package org.apache.jsp;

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

public final class treeView_jsp extends org.apache.jasper.runtime.HttpJspBase
    implements org.apache.jasper.runtime.JspSourceDependent {

  /**
   * Holds the two included page fragments this page is built from; getDependants reports them
   * through the JspSourceDependent interface.
   */
  private static java.util.List _jspx_dependants;

  static {
    // The initial capacity of 2 matches the two entries added just below.
    _jspx_dependants = new java.util.ArrayList(2);
    _jspx_dependants.add("/checkuser.jsp");
    _jspx_dependants.add("/uniloadheader.jsp");
  }

  /**
   * Returns the shared static list itself rather than a copy, so any change a caller makes is seen
   * by every instance of this page.
   */
  public Object getDependants() {
    return _jspx_dependants;
  }

  /**
   * Handles every request in one pass. First it checks the session, then writes the header menu,
   * then the tree page and its stylesheet script. Any Throwable other than SkipPageException is
   * routed to the error page configured on the page context, and the page context is released in
   * the finally block whatever the outcome.
   */
  public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws java.io.IOException, ServletException {

    JspFactory _jspxFactory = null;
    PageContext pageContext = null;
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
      // The session is read with getSession(false) before the page context exists. The page
      // context is created with needsSession true, which makes a new session when none is present,
      // so this earlier read is the only way to learn that the request came without one.
      HttpSession mySession = request.getSession(false);
      // The arguments set generic_error.jsp as the error page, request a session, and ask for an
      // 8192-character buffer with autoflush on. Because output is buffered, the redirect at the
      // session check and the clearBuffer in the outer catch can both still act before anything is
      // sent.
      pageContext = _jspxFactory.getPageContext(this, request, response,
      			"generic_error.jsp", true, 8192, true);
      _jspx_page_context = pageContext;
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;

	try 
	{		
		
		// A null mySession means no session existed before this request. The exception is thrown
		// only to carry the message into the catch just below; it never leaves this inner try.
		if (mySession == null)
		{
			String errorMessage="Your session has expired. Please login again.";
			throw(new Exception(errorMessage));
		}			
	
	}
	catch (Exception ex)
	{
		ex.printStackTrace();
     	// Here session is the one the page context has just created, so the exception is stored in
     	// a fresh session under "error-login" for login.jsp to read. The return stops the page
     	// before any HTML is written, and the finally block still releases the page context.
     	session.setAttribute("error-login", ex);
     	response.sendRedirect( "login.jsp" );
     	return;
   	}

      out.write('\r');
      out.write('\n');
      out.write("\r\n\r\n\r\n\r\n\r\n\r\n\r\n\r\n\r\n<HTML>\r\n<HEAD>\r\n<META HTTP-EQUIV=\"Content-Type\" CONTENT=\"text/html; charset=UTF-8\">\r\n<META HTTP-EQUIV=\"Cache-Control\" content=\"no-cache\">\r\n<META HTTP-EQUIV=\"Pragma\" CONTENT=\"no-cache\">\r\n<META HTTP-EQUIV=\"Expires\" CONTENT=\"0\">\r\n<link href=\"css/uniload.css\" rel=\"stylesheet\" type=\"text/css\">\r\n</HEAD>\r\n\r\n\r\n");
      // The shutdown notice, in red preformatted text, is written only while Authenticate reports
      // a non-null shutdown time.
      if (com.pritetec.configurator.servlets.Authenticate.getServerShutdownTime() != null) {
      out.write("\r\n    <font color=\"red\"><b><pre>\r\n");
      out.print( com.pritetec.configurator.servlets.Authenticate.getServerShutdownMessage());
      out.write("\r\n</pre></b></font>\r\n");
      }
      out.write("\r\n\r\n<table cellpadding=\"0\" cellspacing=\"0\" border=\"0\" width=\"100%\" >\r\n  \t<tr>\r\n       <td>\r\n            <img border=\"0\" \r\n            src=\"ReloadImageServlet?source=application\" >\r\n        </td>\r\n        \r\n        \r\n");
      // The menu cell is skipped only when the runtime class name equals jsp_servlet.__login. This
      // class is final and named org.apache.jsp.treeView_jsp, so on this page the condition holds
      // and the menu is always written.
      if (!this.getClass().getName().equals("jsp_servlet.__login")) {
		
				 // The project and user come from CurrentProjectContextHolder, not from the
				 // session. Both must be non-null at this point, because getName and the
				 // permission calls below dereference them with no check.
				 com.pritetec.configurator.domain.Project myProjectSession  = com.pritetec.configurator.utility.CurrentProjectContextHolder.getProject();

				String projectName = myProjectSession.getName();
				
				boolean hasReadPermission = false;
				boolean hasWritePermission = false;							
				boolean isAdmin = false;
				boolean hasFoundationOnly = false;
				boolean hasLibrariansPermissionMenu = false;
				
					com.pritetec.configurator.domain.User currentUser= com.pritetec.configurator.utility.CurrentProjectContextHolder.getUser();
				
					int currentProjectId = myProjectSession.getId();
				
				
				// Every permission check except isAdmin and isFoundationOnly is keyed by the same
				// project id, so the links reflect the user's rights on the current project only.
				hasReadPermission=currentUser.hasReadPermission(currentProjectId);
				hasWritePermission=currentUser.hasWritePermission(currentProjectId);
				currentUser.hasExecutePermission(currentProjectId);
				isAdmin = currentUser.isAdmin();
				hasFoundationOnly = currentUser.isFoundationOnly();
			
				hasLibrariansPermissionMenu= currentUser.hasLibrarianPermission(currentProjectId);
				
				boolean isOwner= false;				
				java.lang.Integer owner = myProjectSession.getOwnerId();												
				// isOwner becomes true only when the owner id is non-null, equals the user's id,
				// and the project id is not -1. For example, owner 7, user 7 and project 3 gives
				// true, while the same owner and user with project -1 gives false.
				if(null != owner && owner == currentUser.getId() && currentProjectId != -1)
				{
					isOwner= true;			
				}
				
      // Main Menu is always shown. Most other links also require that the user is not
      // foundation-only, so a foundation-only user sees Main Menu, Foundation when the project is
      // named, Job Controller, Users, and the knowledge-base and admin links only when their own
      // conditions hold.
      out.write("<td><div style=\"text-align: center;\">\r\n\t<a title=\"Main Menu\" href=\"mainmenu.jsp\">MM</a>\r\n");
       if(hasWritePermission && !hasFoundationOnly){ 
      out.write("\r\n<a title=\"Import Data\" href=\"importFromZipFile.jsp\">ID</a>\r\n");
        }
       if(hasReadPermission && !hasFoundationOnly){ 
      out.write("\r\n        <a title=\"Browse Repository by Oracle Navigator\" href=\"treeView.jsp\">BRbON</a>\r\n        <a title=\"Knowledge Base Quick Access\" href=\"favoritesTables.jsp\">KBQA</a>\r\n");
      }
       // A null project name or the literal "N/A" hides the Foundation link. Otherwise the link
       // opens FoundationStepManager in a new window with action ACTION_PRO_INIT and
       // currentStepId=1.
       if(projectName!=null && !(projectName.equals("N/A"))){ 
      out.write("\r\n        <a title=\"Foundation\" href=\"FoundationStepManager?action=");
      out.print("ACTION_PRO_INIT");
      out.write("&currentStepId=1\" target=\"_blank\">F</a>\r\n");
      }
       if(!hasFoundationOnly){ 
      out.write("\r\n        <a title=\"Build Project\" href=\"importSCFromFile.jsp\" target=\"_blank\">BP</a>\r\n");
      }
       if(!hasFoundationOnly && hasLibrariansPermissionMenu){ 
      out.write("\r\n        <a title=\"Patch Current Project\" href=\"patchCurrentProject.jsp\" target=\"_blank\">PCP</a>\r\n");
      }
       if(hasLibrariansPermissionMenu && !hasFoundationOnly){ 
      out.write("\r\n        <a title=\"Business Rules Administration\" href=\"applyBusinessRules.jsp\">BR</a>\r\n");
      }
      out.write("\r\n\r\n");
       if(hasReadPermission && !hasFoundationOnly){ 
      out.write("\r\n        <a title=\"Generation Profiles\" href=\"newprofilelist.jsp\">GP</a>\r\n");
      }
       if(hasReadPermission  && !hasFoundationOnly){ 
      out.write("\r\n        <a title=\"Scenario Maintenance\" href=\"newscenariolist.jsp\">SM</a>\r\n");
      }
      out.write("\r\n        <a title=\"Job Controller\" href=\"backgroundControllerPanel.jsp\">JC</a>\r\n");
       if(hasReadPermission && !hasFoundationOnly){ 
      out.write("\r\n        <a title=\"Navigations Management\" href=\"scenario.jsp\">NM</a>\r\n");
      }
       if(hasLibrariansPermissionMenu && !hasFoundationOnly){ 
      // This link points back to this page with isInvNavMaintenance set, which selects the
      // maintenance tree and its delete links further down.
      out.write("\r\n        <a title=\"Maintain Inventory/Navigation\" href=\"treeView.jsp?isInvNavMaintenance=true\">MI/N</a>     \r\n");
      }
       if(hasLibrariansPermissionMenu && !hasFoundationOnly){ 
      // The printed literals build the query string
      // pageTitleFragment=Import/Replace%20Inventory&extractServletUploadCommand=IMPORT_INVENTORY.
      // The second link repeats the same pattern with Navigation and IMPORT_NAVIGATION.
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
       if(!hasFoundationOnly){ 
      out.write("\r\n          <a title=\"Projects\" href=\"projectList.jsp\">P</a>\r\n");
      }
       // Knowledge Base Maintenance and Version Control need an enabled project plus either
       // librarian rights or admin. Unlike most links, they are not hidden from foundation-only
       // users.
       if( myProjectSession!=null && myProjectSession.isEnabled() && (hasLibrariansPermissionMenu || isAdmin)){ 
      out.write("\r\n          <a title=\"Knowledge Base Maintenance\" href=\"massupdateKB.jsp\">KBM</a>\r\n          <a title=\"Version Control\" href=\"versionControl.jsp\">VC</a>\r\n");
      }
      out.write("\r\n          <a title=\"Users\" href=\"userlist.jsp\">U</a>\r\n");
       // Groups, User Session Management and Logos Setup depend only on isAdmin, with no project
       // permission involved.
       if(isAdmin){ 
      out.write("\r\n          <a title=\"Groups\" href=\"groupList.jsp\">G</a>\r\n          <a title=\"User Session Management\" href=\"Authenticate?action=usersSession\">USM</a>\r\n          <a title=\"Logos Setup\" href=\"logoSetup.jsp\">LS</a>\r\n");
       
      }
      out.write("\r\n    \r\n\r\n\r\n    </div></td>");
      } 
      // The header closes its own HTML element here, so the tree page that follows opens a second
      // html and head pair within the same response.
      out.write("\r\n        \r\n        <td>\r\n            <img border=\"0\" align=\"right\" \r\n            src=\"ReloadImageServlet?source=company\" >\r\n        </td>\r\n    </tr>\r\n  </table>\r\n  <table cellpadding=\"0\" cellspacing=\"0\" border=\"0\" width=\"100%\" >\r\n  \t<tr>\r\n        <td height=\"2\" class=\"greenyTableLine\">\r\n        </td>\r\n        <td height=\"2\" class=\"greenyTableLine\">\r\n        </td>\r\n    </tr>\r\n  </table>\r\n  \r\n  </HTML>");
      out.write("\r\n\r\n\r\n\r\n\r\n\r\n\r\n\r\n<html>\r\n  <head>\r\n    <META HTTP-EQUIV=\"Content-Type\" CONTENT=\"text/html; charset=UTF-8\">\r\n    <title>\r\n      Browse the Repository by Navigator\r\n    </title>\r\n<script type=\"text/javascript\" src=\"javascript/navigator.js\"></script>\r\n<script type=\"text/javascript\" src=\"javascript/ajax.js\"></script>\r\n<link href=\"css/navigator.css\" rel=\"stylesheet\" type=\"text/css\" />\r\n<link href=\"css/inv-nav.css\" rel=\"stylesheet\" type=\"text/css\" />\r\n</head>\r\n ");
	
	// The project and user are fetched again because the variables from the header block went out
	// of scope when that if-block closed. Both must again be non-null, since getId and the
	// permission calls dereference them.
	com.pritetec.configurator.domain.Project project
	 = com.pritetec.configurator.utility.CurrentProjectContextHolder.getProject();
	com.pritetec.configurator.domain.User currentUser
	 = com.pritetec.configurator.utility.CurrentProjectContextHolder.getUser();
    
    // Both messages are one-shot session values. Each is printed only when non-null and then
    // removed from the session, so a reload does not show it a second time.
    String successMessage = 
    	com.pritetec.configurator.utility.SCUtil.getStringProperty(session,"success-parsing",false);
    	
    String deletionErrorMessage = 
    	com.pritetec.configurator.utility.SCUtil.getStringProperty(session,"deletionError",false);
    
    String debug=request.getParameter("debug");
    
    
    // Only the presence of the parameter matters. Any value, including an empty string or "false",
    // sets maintenance mode; for example, ?isInvNavMaintenance=false still yields
    // MAINTENANCE_TREE.
    String tmp=request.getParameter("isInvNavMaintenance");
    boolean isInvNavMaintenance=false;
    if (tmp!=null)
    {
    	isInvNavMaintenance=true;
    }
    com.pritetec.configurator.utility.Viewer.BrowseType browseType=
    	com.pritetec.configurator.utility.Viewer.BrowseType.NAVIGATOR_TREE;
    if (isInvNavMaintenance)
    {
    	browseType=com.pritetec.configurator.utility.Viewer.BrowseType.MAINTENANCE_TREE;
    }
    
    // debug works the same way, by presence alone. In debug mode the form template also prints
    // each form node's functionId after its label.
    boolean debugMode=false;
    if (debug!=null)
    {
    	debugMode=true;
    }
    
    boolean isAdmin = false;
    boolean hasEXEPermission = false;
    boolean hasLibrarianPermission = false;
    
    
    isAdmin = currentUser.isAdmin();
    // Execute permission later adds a printer link to menu nodes, but only in navigator mode.
    // Librarian permission, or admin, adds the upload and download links.
    hasEXEPermission = currentUser.hasExecutePermission(project.getId());
    hasLibrarianPermission = currentUser.hasLibrarianPermission(project.getId());
    
    // This one URL is passed to every getView call on the page. What varies between calls is the
    // node type and browse type printed beside it, each written through print as its string form.
    String url="TreeNodeEditorServlet?command=views-list";
    
    
     // The body's onLoad calls getViewInit with the URL, the MENU node type and the chosen browse
     // type. These three values are written into the page on the server side.
     out.write("\r\n<body  onLoad=\"getViewInit('");
      out.print(url);
      out.write('\'');
      out.write(',');
      out.write('\'');
      out.print(com.pritetec.configurator.utility.Viewer.MenuNodeType.MENU);
      out.write('\'');
      out.write(',');
      out.write('\'');
      out.print(browseType);
      out.write("')\" >\r\n\r\n<br>\r\n<a href=\"mainmenu.jsp\" onmouseover=\"return escape('Go back')\">Go back to the Main page</a>\r\n<br/>\r\n<br/>\r\n<div class=\"c008833Bold10\">\r\n");
  	// Success text goes into the green bold div and is removed from the session right after it is
  	// printed.
  	if (successMessage!=null)
	{
	 out.write('\r');
	 out.write('\n');
	 out.print(successMessage);
	 out.write("\r\n<hr/>\r\n");
	 session.removeAttribute("success-parsing");
	}
  
  out.write("\r\n</div>\r\n<div class=\"error\">\r\n");
  // Deletion errors go into the error div and are likewise removed once shown. The empty
  // treeNodeError div below is left for client-side code to fill.
  if (deletionErrorMessage!=null)
	{
	 out.write('\r');
	 out.write('\n');
	 out.print(deletionErrorMessage);
	 out.write("\r\n<hr/>\r\n");
	 session.removeAttribute("deletionError");
	}
  
  out.write("\r\n</div>\r\n<div class=\"error\" id=\"treeNodeError\"></div>\r\n<div id=\"tooltipBox\" onMouseOver=\"clearAdInterval();highlightAd('itxtTbl');\"\r\nonMouseOut=\"hideAd();unHighlightAd('itxtTbl');\"\r\nstyle=\"z-index:5000;position:absolute;cursor:pointer;\"></div>\r\n\r\n    <div id=\"link0\" ></div>\r\n\r\n <table>\r\n        <TR>\r\n          <TD class=blueTitle13 colSpan=2>\r\n            Browse the Repository\r\n            </TD>\r\n\r\n        ");
 // Upload and download of the navigator file are offered only to admins or librarians, and only
 // outside maintenance mode.
 if ((isAdmin || hasLibrarianPermission) && !isInvNavMaintenance)
        { 
        	out.write("\r\n           <TD>\r\n             <a href=\"navigatorUploader.jsp\" style=\"margin-left: 20px;\" >Upload a new Navigator file</a>\r\n           </td>\r\n           <TD>\r\n             <a href=\"ExtractServlet?command=downloadNavigator\" style=\"margin-left: 20px;\" >Download current Navigator file</a>\r\n           </td>\r\n        ");
 }
 out.write("\r\n         ");
 // In maintenance mode the header row instead shows the inventory and navigation list links and
 // the inventory field report export. These are not gated by any permission.
 if (isInvNavMaintenance)
 { 
       out.write("\r\n           <TD>\r\n             <a target=\"_blank\" href=\"inventoriesList.jsp\" style=\"margin-left: 20px;\" >View Inventories list</a>\r\n             <a target=\"_blank\" href=\"navigationsList.jsp\" style=\"margin-left: 20px;\" >View Navigations list</a>\r\n             <a href=\"ExtractServlet?command=exportInventoryFieldReportAsExcel\" style=\"margin-left: 20px;\">Export Inventory Field Report</a>\r\n           </td>\r\n        ");
 }
 
        // The root trigger uses id and menuId -2, and its image and branch container are named
        // -2image and -2branch. Unlike the node templates, its getView call passes only the URL
        // and MENU, with no browse type.
        out.write("\r\n\r\n        </TR>\r\n        <TR>\r\n            <TD class=greenyTableLine colSpan=2 height=1></TD>\r\n        </TR>\r\n     </table>\r\n\r\n\r\n\r\n   <div id=\"progress\">\r\n   </div>\r\n    <blockquote>\r\n   <div class=\"trigger\" id=\"-2\" menuId=\"-2\"\r\n        ONCLICK=\"getView(event,'");
      out.print(url);
      out.write('\'');
      out.write(',');
      out.write('\'');
      out.print(com.pritetec.configurator.utility.Viewer.MenuNodeType.MENU);
      // The script builds the stylesheet source by string concatenation. The Java conditionals
      // between the writes add or drop whole pieces of a template, so the stylesheet sent differs
      // by mode, permission and debug flag. Each template's onclick carries the URL, node type and
      // browse type fixed on the server, and each clicked node also calls pageScroll.
      out.write("')\" >\r\n      <img src=\"images/bulletContracted.gif\" style=\"margin-left: 4px\" border=\"0\" id=\"-2image\">\r\n        Repository\r\n   </div>\r\n   <div class=\"hidebranchinit\" id=\"-2branch\">\r\n\r\n   </div>\r\n  </blockquote>\r\n<script language=\"JavaScript\">\r\nvar xslt=\"<?xml version=\\'1.0\\' encoding=\\'ISO-8859-1\\'?>\";\r\nxslt=xslt+\"<xsl:stylesheet version=\\\"1.0\\\" \";\r\nxslt=xslt+\"xmlns:xsl=\\\"http://www.w3.org/1999/XSL/Transform\\\"> \";\r\nxslt=xslt+\"<xsl:template match=\\'/tree\\'><xsl:apply-templates /></xsl:template>\";\r\n\r\n\r\n// ************************************************************************\r\n// ******************** WE GOT AN ORACLE MENU NODE  *********************\r\n// ************************************************************************\r\n\r\nxslt=xslt+\r\n\"<xsl:template match=\\'folder\\'>\";\r\nxslt=xslt+\r\n\"<div class=\\'trigger\\' style=\\\"padding-left: 2em;\\\" onMouseOver=\\\"style.backgroundColor='#EDEAB1';\\\" \";\r\nxslt=xslt+\"onMouseOut=\\\"style.backgroundColor='#FFFFFF';\\\" ONCLICK=\\\"getView(event,\\'");
      out.print(url);
      out.write("\\','");
      out.print(com.pritetec.configurator.utility.Viewer.MenuNodeType.MENU);
      out.write('\'');
      out.write(',');
      out.write('\'');
      out.print(browseType);
      out.write("');pageScroll();\\\" >\";\r\nxslt=xslt+\"<xsl:attribute name=\\'id\\'>\\\r\n              <xsl:value-of select=\\'@id\\' />\\\r\n            </xsl:attribute>\\\r\n            <xsl:attribute name=\\'menuId\\'>\\\r\n              <xsl:value-of select=\\'@menuId\\' />\\\r\n            </xsl:attribute>\\\r\n            <img src=\\\"images/bulletContracted.gif\\\" style=\\\"margin-left: 8px;margin-right: 2px;\\\" >\\\r\n              <xsl:attribute name=\\'id\\'>\\\r\n                <xsl:value-of select=\\'@imgId\\' />\\\r\n              </xsl:attribute>\\\r\n              <xsl:attribute name=\\'menuId\\'>\\\r\n                <xsl:value-of select=\\'@menuId\\' />\\\r\n              </xsl:attribute>\\\r\n            </img>\\\r\n            <xsl:value-of select=\\'.\\' />\";\r\n");
      // The printer link, whose href is the node's url attribute, is added to menu nodes only in
      // navigator mode and only when the user has execute permission on the project.
      if (!isInvNavMaintenance && hasEXEPermission )
      { 
      out.write("\r\n           xslt=xslt+\"<a target=\\\"_blank\\\" >\\\r\n              <xsl:attribute name=\\'href\\'>\\\r\n                <xsl:value-of select=\\'@url\\' />\\\r\n              </xsl:attribute>\\\r\n              <img src=\\\"images/printer.gif\\\" style=\\\"margin-left: 16px;margin-right: 2px;\\\"  border=\\\"0\\\" >\\\r\n              </img>\\\r\n            </a>\";\r\n");
      }
      out.write("\r\nxslt=xslt+\"</div>\\\r\n<div class=\\'hidebranchinit\\' style=\\\"padding-left: 2em;\\\" >\\\r\n            <xsl:attribute name=\\'id\\'>\\\r\n              <xsl:value-of select=\\'@branchId\\' />\\\r\n            </xsl:attribute><div></div>\\\r\n</div>\\\r\n</xsl:template>\";\r\n\r\n// ************************************************************************\r\n// ******************** WE GOT AN ORACLE FORM NODE  *********************\r\n// ************************************************************************\r\n\r\nxslt=xslt+\r\n\"<xsl:template match=\\'form\\'>\";\r\nxslt=xslt+\r\n\"<div class=\\'trigger\\' style=\\\"color: green;padding-left: 2em;\\\" onMouseOver=\\\"style.backgroundColor='#EDEAB1'\\\" \";\r\nxslt=xslt+\"onMouseOut=\\\"style.backgroundColor='#FFFFFF';\\\" ONCLICK=\\\"getView(event,\\'");
      out.print(url);
      out.write("\\','");
      out.print(com.pritetec.configurator.utility.Viewer.MenuNodeType.FORM);
      out.write('\'');
      out.write(',');
      out.write('\'');
      out.print(browseType);
      out.write("');pageScroll();\\\" >\";\r\nxslt=xslt+\"<xsl:attribute name=\\'id\\'>\\\r\n              <xsl:value-of select=\\'@id\\' />\\\r\n            </xsl:attribute>\\\r\n            <xsl:attribute name=\\'formTitle\\'>\\\r\n              <xsl:value-of select=\\'@formTitle\\' />\\\r\n            </xsl:attribute>\\\r\n            <xsl:attribute name=\\'functionId\\'>\\\r\n              <xsl:value-of select=\\'@functionId\\' />\\\r\n            </xsl:attribute>\\\r\n            <img src=\\\"images/bulletContracted.gif\\\" style=\\\"margin-left: 8px;margin-right: 7px;\\\" >\\\r\n              <xsl:attribute name=\\'id\\'>\\\r\n                <xsl:value-of select=\\'@imgId\\' />\\\r\n              </xsl:attribute>\\\r\n              <xsl:attribute name=\\'functionId\\'>\\\r\n                <xsl:value-of select=\\'@functionId\\' />\\\r\n              </xsl:attribute>\\\r\n            </img>\\\r\n            <xsl:value-of select=\\'.\\' /> \\");
      // In debug mode the form template appends a functionId label followed by the node's
      // functionId attribute.
      if (debugMode)
      {
      out.write("\r\nfunctionId:<xsl:value-of select=\\'@functionId\\' />\\");
      }
      // The inventory form template builds an "add new" link to
      // createInventory?mode=new&decided=false, carrying formTitle and functionId. Inside the
      // stylesheet the ampersands must be written as &amp;.
      out.write("\r\n</div>\\\r\n<div class=\\'hidebranchinit\\' style=\\\"padding-left: 2em;\\\" >\\\r\n            <xsl:attribute name=\\'id\\'>\\\r\n              <xsl:value-of select=\\'@branchId\\' />\\\r\n            </xsl:attribute><div></div>\\\r\n</div>\\\r\n</xsl:template>\";\r\n\r\n// ************************************************************************\r\n// ******************** WE GOT AN INVENTORY FORM NODE  *********************\r\n// ************************************************************************\r\n\r\nxslt=xslt+\r\n\"<xsl:template match=\\'inventoryF\\'>\";\r\nxslt=xslt+\r\n\"<div class=\\'trigger\\' style=\\\"color: red;padding-left: 2em;\\\" onMouseOver=\\\"style.backgroundColor='#EDEAB1'\\\" \";\r\nxslt=xslt+\"onMouseOut=\\\"style.backgroundColor='#FFFFFF';\\\" ONCLICK=\\\"getView(event,\\'");
      // The inventory form template passes FORM_INVENTORY as the node type. It copies id,
      // functionId and formTitle onto the div, and copies id and functionId onto its image.
      out.print(url);
      out.write("\\','");
      out.print(com.pritetec.configurator.utility.Viewer.MenuNodeType.FORM_INVENTORY);
      out.write('\'');
      out.write(',');
      out.write('\'');
      out.print(browseType);
      out.write("');pageScroll();\\\" >\";\r\nxslt=xslt+\"<xsl:attribute name=\\'id\\'>\\\r\n              <xsl:value-of select=\\'@id\\' />\\\r\n            </xsl:attribute>\\\r\n            <xsl:attribute name=\\'functionId\\'>\\\r\n              <xsl:value-of select=\\'@functionId\\' />\\\r\n            </xsl:attribute>\\\r\n            <xsl:attribute name=\\'formTitle\\'>\\\r\n              <xsl:value-of select=\\'@formTitle\\' />\\\r\n            </xsl:attribute>\\\r\n            <img src=\\\"images/bulletContracted.gif\\\" style=\\\"margin-left: 8px;margin-right: 7px;\\\" >\\\r\n              <xsl:attribute name=\\'id\\'>\\\r\n                <xsl:value-of select=\\'@imgId\\' />\\\r\n              </xsl:attribute>\\\r\n              <xsl:attribute name=\\'functionId\\'>\\\r\n                <xsl:value-of select=\\'@functionId\\' />\\\r\n              </xsl:attribute>\\\r\n            </img>\\\r\n            Inventories \";\r\nxslt=xslt+\r\n      \"<a target=\\\"_blank\\\" >\\\r\n         <xsl:attribute name=\\'href\\'>\\\r\n              createInventory?mode=new&amp;decided=false&amp;formTitle=<xsl:value-of select=\\'@formTitle\\' />&amp;functionId=<xsl:value-of select=\\'@functionId\\' />\\\r\n");
      // The navigation form template mirrors the inventory one. It uses FORM_NAVIGATION, the label
      // "Navigations", and an add link to createNavigation in new mode.
      out.write("            </xsl:attribute>\\\r\n         <img src=\\\"images/btn-addnew.gif\\\" border=\\\"0\\\" align=\\\"middle\\\" style=\\\"margin-right: 2px;\\\"/>\\\r\n      </a>\\\r\n</div>\";\r\n\r\nxslt=xslt+\r\n      \"<div class=\\'hidebranchinit\\' style=\\\"padding-left: 2em;\\\" >\\\r\n            <xsl:attribute name=\\'id\\'>\\\r\n              <xsl:value-of select=\\'@branchId\\' />\\\r\n            </xsl:attribute><div></div>\\\r\n</div>\\\r\n</xsl:template>\";\r\n\r\n\r\n// ************************************************************************\r\n// ******************** WE GOT A NAVIGATION FORM NODE  *********************\r\n// ************************************************************************\r\n\r\nxslt=xslt+\r\n\"<xsl:template match=\\'navigationF\\'>\";\r\nxslt=xslt+\r\n\"<div class=\\'trigger\\' style=\\\"color: red;padding-left: 2em;\\\" onMouseOver=\\\"style.backgroundColor='#EDEAB1'\\\" \";\r\nxslt=xslt+\"onMouseOut=\\\"style.backgroundColor='#FFFFFF';\\\" ONCLICK=\\\"getView(event,\\'");
      out.print(url);
      out.write("\\','");
      out.print(com.pritetec.configurator.utility.Viewer.MenuNodeType.FORM_NAVIGATION);
      out.write('\'');
      out.write(',');
      out.write('\'');
      out.print(browseType);
      out.write("');pageScroll();\\\" >\";\r\nxslt=xslt+\"<xsl:attribute name=\\'id\\'>\\\r\n              <xsl:value-of select=\\'@id\\' />\\\r\n            </xsl:attribute>\\\r\n            <xsl:attribute name=\\'functionId\\'>\\\r\n              <xsl:value-of select=\\'@functionId\\' />\\\r\n            </xsl:attribute>\\\r\n            <xsl:attribute name=\\'formTitle\\'>\\\r\n              <xsl:value-of select=\\'@formTitle\\' />\\\r\n            </xsl:attribute>\\\r\n            <img src=\\\"images/bulletContracted.gif\\\" style=\\\"margin-left: 8px;margin-right: 7px;\\\" >\\\r\n              <xsl:attribute name=\\'id\\'>\\\r\n                <xsl:value-of select=\\'@imgId\\' />\\\r\n              </xsl:attribute>\\\r\n              <xsl:attribute name=\\'functionId\\'>\\\r\n                <xsl:value-of select=\\'@functionId\\' />\\\r\n              </xsl:attribute>\\\r\n            </img>\\\r\n            Navigations \";\r\nxslt=xslt+\r\n      \"<a target=\\\"_blank\\\" >\\\r\n            <xsl:attribute name=\\'href\\'>\\\r\n            createNavigation?mode=new&amp;decided=false&amp;formTitle=<xsl:value-of select=\\'@formTitle\\' />&amp;functionId=<xsl:value-of select=\\'@functionId\\' /> \\\r\n");
      // The table template chooses on childrenCount. When the count is above zero the table is an
      // expandable trigger that carries tableId taken from popupId; otherwise it is a plain div
      // whose table icon is indented by 45px.
      out.write("             </xsl:attribute>\\\r\n         <img src=\\\"images/btn-addnew.gif\\\" border=\\\"0\\\" align=\\\"middle\\\" style=\\\"margin-right: 2px;\\\"/>\\\r\n      </a>\\\r\n</div>\";\r\n\r\nxslt=xslt+\r\n      \"<div class=\\'hidebranchinit\\' style=\\\"padding-left: 2em;\\\" >\\\r\n            <xsl:attribute name=\\'id\\'>\\\r\n              <xsl:value-of select=\\'@branchId\\' />\\\r\n            </xsl:attribute><div></div>\\\r\n</div>\\\r\n</xsl:template>\";\r\n\r\n// ************************************************************************\r\n// ******************** WE GOT A TABLE FORM NODE  *********************\r\n// ************************************************************************\r\n\r\nxslt=xslt+\r\n\"<xsl:template match=\\'table\\'>\";\r\nxslt=xslt+\r\n\"<xsl:choose><xsl:when test=\\\"@childrenCount &gt; 0\\\">\";\r\nxslt=xslt+\r\n\"<div class=\\'trigger\\' style=\\\"color: green;padding-left: 2em;\\\" onMouseOver=\\\"style.backgroundColor='#EDEAB1'\\\" \";\r\nxslt=xslt+\r\n\"onMouseOut=\\\"style.backgroundColor='#FFFFFF';\\\" ONCLICK=\\\"getView(event,\\'");
      out.print(url);
      out.write("\\','");
      out.print(com.pritetec.configurator.utility.Viewer.MenuNodeType.TABLE);
      out.write('\'');
      out.write(',');
      out.write('\'');
      out.print(browseType);
      out.write("');pageScroll();\\\" >\";\r\n\r\nxslt=xslt+\"<xsl:attribute name=\\'id\\'>\\\r\n              <xsl:value-of select=\\'@id\\' />\\\r\n            </xsl:attribute>\\\r\n            <xsl:attribute name=\\'tableId\\'>\\\r\n              <xsl:value-of select=\\'@popupId\\' />\\\r\n            </xsl:attribute>\\\r\n            <xsl:attribute name=\\'functionId\\'>\\\r\n              <xsl:value-of select=\\'@functionId\\' />\\\r\n            </xsl:attribute>\";\r\n\r\nxslt=xslt+\"<img src=\\\"images/bulletContracted.gif\\\" style=\\\"margin-left: 2em;margin-right: 2px;\\\">\\\r\n              <xsl:attribute name=\\'id\\'>\\\r\n                <xsl:value-of select=\\'@imgId\\' />\\\r\n              </xsl:attribute>\\\r\n              <xsl:attribute name=\\'tableId\\'>\\\r\n                <xsl:value-of select=\\'@popupId\\' />\\\r\n              </xsl:attribute>\\\r\n              <xsl:attribute name=\\'functionId\\'>\\\r\n                <xsl:value-of select=\\'@functionId\\' />\\\r\n              </xsl:attribute>\\\r\n            </img>\";\r\n\r\n");
      // In navigator mode the table icon links to tableNavLink.jsp with the node's popupId as
      // tableId. In maintenance mode the icon is shown with no link.
      if (!isInvNavMaintenance)
      { 
      out.write("\r\nxslt=xslt+\r\n      \"<a target=\\\"_blank\\\"  >\\\r\n            <xsl:attribute name=\\'href\\'>\\\r\n              tableNavLink.jsp?tableId=<xsl:value-of select=\\'@popupId\\' />\\\r\n            </xsl:attribute>\\\r\n         <img src=\\\"images/table.gif\\\" border=\\\"0\\\" style=\\\"margin-right: 2px;\\\"/>\\\r\n      </a>\";\r\n");
      }
      else
      {
      out.write("\r\nxslt=xslt+\r\n    \"<img src=\\\"images/table.gif\\\" border=\\\"0\\\" style=\\\"margin-right: 2px;\\\"/>\";\r\n");
      }
      // The table name links to the node's url. Its id is popupId, and a hidden div with id
      // popupIdHidden holds the description that displayAd reads on hover.
      out.write("\r\n\r\nxslt=xslt+\r\n      \"<a target=\\\"_blank\\\" onmouseover=\\\"displayAd(event,0);\\\" onMouseOut=\\\"hideAd();\\\">\\\r\n            <xsl:attribute name=\\'href\\'>\\\r\n              <xsl:value-of select=\\'@url\\' />\\\r\n            </xsl:attribute>\\\r\n            <xsl:attribute name=\\'id\\'>\\\r\n                <xsl:value-of select=\\'@popupId\\' />\\\r\n            </xsl:attribute>\\\r\n            <xsl:value-of select=\\'.\\' />\\\r\n             <div style=\\\"display: none;\\\">\\\r\n                <xsl:attribute name=\\'id\\'>\\\r\n                  <xsl:value-of select=\\'@popupIdHidden\\' />\\\r\n                </xsl:attribute>\\\r\n                <xsl:value-of select=\\'@desc\\' />\\\r\n            </div>\\\r\n      </a>\";\r\n\r\n");
      // In maintenance mode a trash link calls createInventory with command deleteInventory, using
      // the node's text as tableName. The return value of deleteNode in onclick decides whether
      // the link is followed.
      if (isInvNavMaintenance)
      { 
      out.write("\r\nxslt=xslt+\r\n      \"<a target=\\\"_blank\\\" onclick='javascript:return deleteNode();' >\\\r\n            <xsl:attribute name=\\'href\\'>\\\r\n          createInventory?command=deleteInventory&amp;tableName=<xsl:value-of select=\\'.\\' />\\\r\n             </xsl:attribute>\\\r\n         <img src=\\\"images/trash.gif\\\" border=\\\"0\\\" align=\\\"ABSmiddle\\\" style=\\\"margin-left: 10px;\\\"/>\\\r\n      </a>\";\r\n");
      }
      out.write("\r\nxslt=xslt+\r\n\"<br /></div>\";\r\n\r\nxslt=xslt+\r\n\"</xsl:when><xsl:otherwise>\";\r\n\r\nxslt=xslt+\r\n\"<div style=\\\"padding-left: 2em;\\\"  >\";\r\n\r\n");
      // The leaf branch repeats the same navigator versus maintenance choice for the table icon,
      // keeping the 45px indent.
      if (!isInvNavMaintenance)
      { 
      out.write("\r\nxslt=xslt+\r\n      \"<a target=\\\"_blank\\\"  >\\\r\n            <xsl:attribute name=\\'href\\'>\\\r\n              tableNavLink.jsp?tableId=<xsl:value-of select=\\'@popupId\\' />\\\r\n            </xsl:attribute>\\\r\n         <img src=\\\"images/table.gif\\\" border=\\\"0\\\" style=\\\"margin-left: 45px;margin-right: 2px;\\\" />\\\r\n      </a>\";\r\n");
      }
      else
      {
      out.write("\r\nxslt=xslt+\r\n    \"<img src=\\\"images/table.gif\\\" border=\\\"0\\\" style=\\\"margin-left: 45px;margin-right: 2px;\\\" />\";\r\n");
      }
      out.write("\r\n\r\nxslt=xslt+\r\n      \"<a target=\\\"_blank\\\" onmouseover=\\\"displayAd(event,0);\\\" onMouseOut=\\\"hideAd();\\\">\\\r\n            <xsl:attribute name=\\'href\\'>\\\r\n              <xsl:value-of select=\\'@url\\' />\\\r\n            </xsl:attribute>\\\r\n            <xsl:attribute name=\\'id\\'>\\\r\n                <xsl:value-of select=\\'@popupId\\' />\\\r\n            </xsl:attribute>\\\r\n            <xsl:value-of select=\\'.\\' />\\\r\n             <div style=\\\"display: none;\\\">\\\r\n                <xsl:attribute name=\\'id\\'>\\\r\n                  <xsl:value-of select=\\'@popupIdHidden\\' />\\\r\n                </xsl:attribute>\\\r\n                <xsl:value-of select=\\'@desc\\' />\\\r\n            </div>\\\r\n      </a>\";\r\n\r\n");
      // The leaf delete link matches the expandable one, except that a line break follows it.
      if (isInvNavMaintenance)
      { 
      out.write("\r\nxslt=xslt+\r\n      \"<a target=\\\"_blank\\\" onclick='javascript:return deleteNode();' >\\\r\n            <xsl:attribute name=\\'href\\'>\\\r\n          createInventory?command=deleteInventory&amp;tableName=<xsl:value-of select=\\'.\\' />\\\r\n             </xsl:attribute>\\\r\n         <img src=\\\"images/trash.gif\\\" border=\\\"0\\\" align=\\\"ABSmiddle\\\" style=\\\"margin-left: 10px;\\\"/>\\\r\n      </a>\\\r\n      <br />\";\r\n");
      }
      // After the choose, every table, leaf or not, gets a hidden branch div keyed by branchId.
      // The nav template then links each navigation name to createNavigation in edit mode, with a
      // trash link for deleteNavigation.
      out.write("\r\nxslt=xslt+\r\n\"</div>\";\r\nxslt=xslt+\r\n\"</xsl:otherwise></xsl:choose>\";\r\nxslt=xslt+\r\n\"<div class=\\'hidebranchinit\\' style=\\\"padding-left: 2em;\\\" >\\\r\n              <xsl:attribute name=\\'id\\'>\\\r\n                <xsl:value-of select=\\'@branchId\\' />\\\r\n              </xsl:attribute><div></div>\\\r\n</div>\\\r\n</xsl:template>\";\r\n\r\n\r\n// ************************************************************************\r\n// ******************** WE GOT A NAVIGATION NODE  *********************\r\n// ************************************************************************\r\n\r\nxslt=xslt+\r\n\"<xsl:template match=\\'nav\\'>\";\r\nxslt=xslt+\r\n\"<div style=\\\"padding-left: 6em;\\\"  >\";\r\nxslt=xslt+\r\n      \"<a target=\\\"_blank\\\" >\\\r\n         <xsl:attribute name=\\'href\\'>\\\r\n        createNavigation?mode=edit&amp;decided=true&amp;navigationName=<xsl:value-of select=\\'.\\' />\\\r\n         </xsl:attribute>\\\r\n         <xsl:value-of select=\\'.\\' /> \\\r\n      </a>\";\r\nxslt=xslt+\r\n      \"<a target=\\\"_blank\\\" onclick='javascript:return deleteNode();' >\\\r\n            <xsl:attribute name=\\'href\\'>\\\r\n");
      // The script closes the stylesheet and parses the string with getXMLDOM when it is still a
      // string. It creates an XSLTProcessor and imports the stylesheet only in browsers that
      // provide window.XSLTProcessor.
      out.write("          createNavigation?command=deleteNavigation&amp;navigationName=<xsl:value-of select=\\'.\\' />\\\r\n             </xsl:attribute>\\\r\n         <img src=\\\"images/trash.gif\\\" border=\\\"0\\\" align=\\\"ABSmiddle\\\" style=\\\"margin-left: 10px;\\\"/>\\\r\n      </a>\";\r\nxslt=xslt+\r\n\"</div>\";\r\nxslt=xslt+\r\n\"</xsl:template>\";\r\n\r\n\r\n// ************************************************************************\r\n// ******************** WE GOT AN EMPTY NODE  *********************\r\n// ************************************************************************\r\n\r\nxslt=xslt+\r\n\"<xsl:template match=\\'empty\\'>\\\r\n            <div style=\\\"margin-left: 2em;color=red\\\"><xsl:value-of select=\\'.\\' /></div>\\\r\n</xsl:template>\";\r\n\r\nxslt=xslt+\r\n\"</xsl:stylesheet>\";\r\n\r\nif (window.XSLTProcessor){\r\n  var xsltProcessor = new XSLTProcessor();\r\n}\r\nif (typeof(this.xslt) == \"string\") {\r\n     this.xslt = getXMLDOM(this.xslt);\r\n}\r\nif (window.XSLTProcessor){\r\n     xsltProcessor.importStylesheet(xslt);\r\n}\r\n\r\n</script>\r\n\r\n\r\n</body>\r\n</html>\r\n");
    } catch (Throwable t) {
      // SkipPageException ends the page quietly. Any other Throwable first discards the buffered
      // output so no partial page is sent, then goes to handlePageException, which uses the
      // generic_error.jsp set when the page context was made.
      if (!(t instanceof SkipPageException)){
        out = _jspx_out;
        // A buffer size of 0 means output is unbuffered, leaving nothing to clear.
        if (out != null && out.getBufferSize() != 0)
          out.clearBuffer();
        if (_jspx_page_context != null) _jspx_page_context.handlePageException(t);
      }
    } finally {
      // The finally block releases the page context on every path, including the early return
      // after the login redirect.
      if (_jspxFactory != null) _jspxFactory.releasePageContext(_jspx_page_context);
    }
  }
}
