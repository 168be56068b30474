/*
 * Renders the project management page. A request without an existing session is sent to the login
 * page. Otherwise the page writes a navigation header whose links depend on the current user's
 * rights on the current project. It then lists the projects the user may read, grouped by group,
 * with status, owner, last access time, size and per-row actions. Project, user and group data
 * come from DAO beans fetched through SpringUtil, and the user and current project come from
 * CurrentProjectContextHolder. Names go through escapeHtml and escapeJs before they enter markup
 * or inline script.
 */
package org.apache.jsp;

import com.pritetec.configurator.dao.ProjectDao;
import com.pritetec.configurator.dao.UserDao;
import com.pritetec.configurator.domain.IdAndName;
import com.pritetec.configurator.domain.IdAndNameImpl;
import com.pritetec.configurator.domain.IdAndNameUtils;
import com.pritetec.configurator.domain.Project;
import com.pritetec.configurator.domain.ProjectXUser;
import com.pritetec.configurator.domain.User;
import com.pritetec.configurator.servlets.Authenticate;
import com.pritetec.configurator.utility.Config;
import com.pritetec.configurator.utility.CurrentProjectContextHolder;
import com.pritetec.configurator.utility.SCUtil;
import com.pritetec.configurator.utility.SpringUtil;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;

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

public final class projectList_jsp extends org.apache.jasper.runtime.HttpJspBase
    implements org.apache.jasper.runtime.JspSourceDependent {

  /**
   * Holds the two page paths returned by getDependants, so the JSP container can see which other
   * pages this one depends on.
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
   * Replaces the five characters that can end an HTML text run or a quoted attribute with entities
   * and copies every other character unchanged. String.valueOf turns a null argument into the text
   * "null" rather than throwing. For example, Tom & "Jerry" becomes Tom &amp; &quot;Jerry&quot;.
   */
  private static String escapeHtml(String value) {
    String text = String.valueOf(value);
    StringBuilder sb = new StringBuilder(text.length());
    for (int i = 0; i < text.length(); i++) {
      char c = text.charAt(i);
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

  private static String escapeJs(String value) {
    String text = String.valueOf(value);
    StringBuilder sb = new StringBuilder(text.length());
    for (int i = 0; i < text.length(); i++) {
      char c = text.charAt(i);
      switch (c) {
        case '\\': sb.append("\\\\"); break;
        case '\'': sb.append("\\'"); break;
        case '"': sb.append("\\\""); break;
        case '\n': sb.append("\\n"); break;
        case '\r': sb.append("\\r"); break;
        default:
          if (c < 0x20 || c == 0x2028 || c == 0x2029) {
            sb.append(String.format("\\u%04x", (int) c));
          } else {
            sb.append(c);
          }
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


    // Everything up to the catch at the end writes into the page buffer, so a throwable can still
    // clear partial output before error handling.
    try {
      _jspxFactory = JspFactory.getDefaultFactory();
      response.setContentType("text/html;charset=UTF-8");
      // The session is looked up before getPageContext is called, because getPageContext is asked
      // for a session and would create one. Only this earlier lookup can tell that the client had
      // no session.
      HttpSession mySession = request.getSession(false);
      // The arguments name generic_error.jsp as the error page, ask for a session, and set an
      // 8192-character buffer with autoflush.
      pageContext = _jspxFactory.getPageContext(this, request, response,
      			"generic_error.jsp", true, 8192, true);
      _jspx_page_context = pageContext;
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;


	// A missing session is raised as an exception only so the catch below logs it and hands it to
	// the login page.
	try {
		if (mySession == null) {
		    String errorMessage = "Your session has expired. Please login again.";
		    throw new Exception(errorMessage);
		}
	}
	catch (Exception ex) {
	    ex.printStackTrace();
	    // The session here is the one created by getPageContext, so the login page can read the
	    // expired-session message from it after the redirect.
	    session.setAttribute("error-login", ex);
	    response.sendRedirect("login.jsp");
	    // Returning stops all page output after the redirect.
	    return;
	}

      out.write('\r');
      out.write('\n');
      out.write("\r\n\r\n\r\n\r\n\r\n\r\n\r\n\r\n\r\n<HTML>\r\n<HEAD>\r\n<META HTTP-EQUIV=\"Content-Type\" CONTENT=\"text/html; charset=UTF-8\">\r\n<META HTTP-EQUIV=\"Cache-Control\" content=\"no-cache\">\r\n<META HTTP-EQUIV=\"Pragma\" CONTENT=\"no-cache\">\r\n<META HTTP-EQUIV=\"Expires\" CONTENT=\"0\">\r\n<link href=\"css/uniload.css\" rel=\"stylesheet\" type=\"text/css\">\r\n</HEAD>\r\n\r\n\r\n");

	// A shutdown time being set is the only condition for showing the shutdown banner above the
	// menu.
	if (Authenticate.getServerShutdownTime() != null) {
		
      out.write("\r\n    <font color=\"red\"><b><pre>\r\n");
      out.print(Authenticate.getServerShutdownMessage());
      out.write("\r\n</pre></b></font>\r\n");
	} 
      out.write("\r\n\r\n<table cellpadding=\"0\" cellspacing=\"0\" border=\"0\" width=\"100%\" >\r\n  \t<tr>\r\n       <td>\r\n            <img border=\"0\" \r\n            src=\"ReloadImageServlet?source=application\" >\r\n        </td>\r\n        \r\n        \r\n");

    // The menu is skipped only when the running class's name equals that login servlet name. This
    // class is org.apache.jsp.projectList_jsp, so here the menu is always written.
    if (!this.getClass().getName().equals("jsp_servlet.__login")) {
	    	
	    Project myProjectSession = CurrentProjectContextHolder.getProject();
		String projectName = myProjectSession.getName();

		User currentUser = CurrentProjectContextHolder.getUser();
	    // Every permission check below is made against this current project id, not against the
	    // projects listed further down.
	    int currentProjectId = myProjectSession.getId();
	    boolean hasReadPermission  = currentUser.hasReadPermission(currentProjectId);
	    boolean hasWritePermission  = currentUser.hasWritePermission(currentProjectId);
	    currentUser.hasExecutePermission(currentProjectId);
	    boolean isAdmin  = currentUser.isAdmin();
	    boolean isFoundationOnly  = currentUser.isFoundationOnly();
	    boolean hasLibrarianPermission  = currentUser.hasLibrarianPermission(currentProjectId);
	    Integer projectOwnerId = myProjectSession.getOwnerId();
		boolean isCurrentUserOwner = false;
		// Ownership needs a non-null owner id equal to the user's id, and the current project id
		// must not be -1. The Integer owner id is unboxed for the comparison with the int returned
		// by getId.
		if (projectOwnerId != null && projectOwnerId == currentUser.getId() && currentProjectId!=-1) {
			isCurrentUserOwner = true;
		}

      out.write("<td><div style=\"text-align: center;\">\r\n\t<a title=\"Main Menu\" href=\"mainmenu.jsp\">MM</a>\r\n");

			// Most links below require that the user is not foundation-only, combined with read,
			// write or librarian permission on the current project.
			if (hasWritePermission  && !isFoundationOnly) {
			
      out.write("\r\n<a title=\"Import Data\" href=\"importFromZipFile.jsp\">ID</a>\r\n");

			}
			
	 if (hasReadPermission && !isFoundationOnly) {
	
      out.write("\r\n        <a title=\"Browse Repository by Oracle Navigator\" href=\"treeView.jsp\">BRbON</a>\r\n        <a title=\"Knowledge Base Quick Access\" href=\"favoritesTables.jsp\">KBQA</a>\r\n");

	 	}
	 	
	// A project name of "N/A" is treated like no project, and the Foundation link is hidden.
	if (projectName!=null && !projectName.equals("N/A")) {
		
      out.write("\r\n        <a title=\"Foundation\" href=\"FoundationStepManager?action=");
      out.print("ACTION_PRO_INIT");
      out.write("&currentStepId=1\" target=\"_blank\">F</a>\r\n");

	}	
	
	if (!isFoundationOnly) {
	
      out.write("\r\n        <a title=\"Build Project\" href=\"importSCFromFile.jsp\" target=\"_blank\">BP</a>\r\n");

	}
	
	if (!isFoundationOnly && hasLibrarianPermission) {
	
      out.write("\r\n        <a title=\"Patch Current Project\" href=\"patchCurrentProject.jsp\" target=\"_blank\">PCP</a>\r\n");

	}

	if (hasLibrarianPermission && !isFoundationOnly) {
	
      out.write("\r\n        <a title=\"Business Rules Administration\" href=\"applyBusinessRules.jsp\">BR</a>\r\n");

	}
      out.write("\r\n\r\n");

	if  (hasReadPermission && !isFoundationOnly) {
	
      out.write("\r\n        <a title=\"Generation Profiles\" href=\"newprofilelist.jsp\">GP</a>\r\n");

	}
	 if  (hasReadPermission && !isFoundationOnly) {
		
      out    .write("\r\n        <a title=\"Scenario Maintenance\" href=\"newscenariolist.jsp\">SM</a>\r\n");
	
	 }
      // The Job Controller link has no permission check and is written for every user who reaches
      // the menu.
      out.write("\r\n        <a title=\"Job Controller\" href=\"backgroundControllerPanel.jsp\">JC</a>\r\n");

	
	if (hasReadPermission && !isFoundationOnly) {
	
      out.write("\r\n        <a title=\"Navigations Management\" href=\"scenario.jsp\">NM</a>\r\n");

	}
	
	if (hasLibrarianPermission  && !isFoundationOnly) {
	
      out.write("\r\n        <a title=\"Maintain Inventory/Navigation\" href=\"treeView.jsp?isInvNavMaintenance=true\">MI/N</a>     \r\n");

	}
	if (hasLibrarianPermission  && !isFoundationOnly) {
	
      // The query string is built from fixed pieces: parameter name, '=', then the command name,
      // for example extractServletUploadCommand=IMPORT_INVENTORY.
      out .write("\r\n        <a title=\"Import/Replace Inventory\" href=\"importOrReplace.jsp?");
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
	// These two links need an enabled current project and either librarian permission or admin
	// rights.
	if (myProjectSession!=null && myProjectSession.isEnabled() && (hasLibrarianPermission || isAdmin)) {
	
      out.write("\r\n          <a title=\"Knowledge Base Maintenance\" href=\"massupdateKB.jsp\">KBM</a>\r\n          <a title=\"Version Control\" href=\"versionControl.jsp\">VC</a>\r\n");

	}
      // The Users link is written for every user; the Groups, session and logo links follow only
      // for admins.
      out.write("\r\n          <a title=\"Users\" href=\"userlist.jsp\">U</a>\r\n");

	if (isAdmin) {
	
      out.write("\r\n          <a title=\"Groups\" href=\"groupList.jsp\">G</a>\r\n          <a title=\"User Session Management\" href=\"Authenticate?action=usersSession\">USM</a>\r\n          <a title=\"Logos Setup\" href=\"logoSetup.jsp\">LS</a>\r\n");

	}
      out.write("\r\n    \r\n\r\n\r\n    </div></td>");

	}
	
      // Closes the header's table and adds a thin divider row, whether or not the menu block above
      // ran.
      out.write("\r\n        \r\n        <td>\r\n            <img border=\"0\" align=\"right\" \r\n            src=\"ReloadImageServlet?source=company\" >\r\n        </td>\r\n    </tr>\r\n  </table>\r\n  <table cellpadding=\"0\" cellspacing=\"0\" border=\"0\" width=\"100%\" >\r\n  \t<tr>\r\n        <td height=\"2\" class=\"greenyTableLine\">\r\n        </td>\r\n        <td height=\"2\" class=\"greenyTableLine\">\r\n        </td>\r\n    </tr>\r\n  </table>\r\n  \r\n  </HTML>");
      out.write("\r\n\r\n\r\n\r\n\r\n\r\n\r\n\r\n \r\n");

	UserDao userDao = SpringUtil.getBean(UserDao.class); 
	ProjectDao projectDao = SpringUtil.getBean(ProjectDao.class); 
	// This only affects request parameters read after it; this page reads none before this point.
	request.setCharacterEncoding("UTF-8");
	// The user is fetched again here because the menu block's variables are local to that block.
	User currentUser = CurrentProjectContextHolder.getUser(); 
	int currentUserId = currentUser.getId();
	boolean isAdmin = currentUser.isAdmin();

      // Inline script for the page. confProject returns the user's answer to an
      // irreversible-action prompt, so a link or form using it proceeds only on confirmation.
      out.write("\r\n<html>\r\n<head>\r\n<link rel=\"stylesheet\" style=\"text/css\" href=\"css/projectExplorer.css\"/>\r\n<link rel=\"stylesheet\" style=\"text/css\" href=\"css/inv-nav.css\"/>\r\n<script type=\"text/javascript\" src=\"javascript/prototype.js\"></script>\r\n<script type=\"text/javascript\" src=\"javascript/displayUtil.js\"></script>\r\n<script language=\"JavaScript\" type=\"text/javascript\">\r\nfunction deleteProject(projectId){\r\n    var res=confirm('Are you sure you want to update all?');\r\n    //alert('res:'+res);\r\n    if (res) {\r\n      url =url +\"&command=updateAll\";\r\n      url =url +\"&dataCurrentPageIndex=0\";\r\n      document.form1.action=url;\r\n      document.form1.submit();\r\n      return;\r\n    }\r\n}\r\n\r\nfunction confProject(action,projectName){\r\n    var res=confirm('WARNING, this operation is irreversible. Are you sure '+\r\n    'to '+action+' the project: \"'+projectName+'\" ?');\r\n    //alert('res:'+res);\r\n    if (res) {\r\n      return true;\r\n    }\r\n    else return false;\r\n}\r\n</script>\r\n<title>SwiftConfigurator - Project Management</title>\r\n</head>\r\n<body>\r\n");
      out.write("<br>\r\n<a href=\"mainmenu.jsp\">Go back to the Main menu</a>\r\n<br>\r\n<br>\r\n");

	HttpSession mysession = request.getSession(false);
	// An error stored in the session under error-project is shown once: it is removed right after
	// it is found, so a reload no longer shows it.
	Throwable exception = SCUtil.getThrowableObjectFromHttpSession(session, "error-project");
	if (exception!=null) {
		mysession.removeAttribute("error-project");
		
      out.write("\r\n   <blockquote>\r\n   <font color=\"red\"><b>Unable to complete the request because of the following error:\r\n   <br/>");
      out.print( escapeHtml(exception.getMessage()));
      out.write(" </b></font>\r\n   </blockquote>\r\n   ");
 
	}

	List<Project> allProjects;
	Map<Integer, ProjectXUser> projectIdToProjectXUserMap = null; 
	// Admins leave the map null, which the loop below takes as "list every project". Other users
	// get their per-project cross-reference records for read filtering.
	if (!isAdmin) {
		projectIdToProjectXUserMap = projectDao.getProjectIdToProjectXUserMap(CurrentProjectContextHolder.getUserId());
	}
	// All projects are loaded for everyone, and the permission filter is applied in the loop
	// below.
	allProjects = projectDao.getAllProjects();
	int maximumNumberOfProjects = Config.getMaximumNumberOfProjects();
	NumberFormat numberFormat = NumberFormat.getNumberInstance();
	// Access times and datafile sizes are loaded once for all projects, keyed by project id, so
	// the loops need no further DAO calls for them.
	Map<Integer, Date>	projectToLastAccessedMap = SpringUtil.getBean(ProjectDao.class).getProjectIdToLastAccessedTimeMap();
	Map<Integer, Integer>	projectIdToProjectDatafileSizeInMebiBytesMap = SpringUtil.getBean(ProjectDao.class).getProjectIdToProjectDatafileSizeInMebiBytesMap();
	// Last-access dates are shown as year.month.day hour:minute:second in 24-hour time, for
	// example 2020.01.31 14:05:09.
	SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");
		
	// Collect projects by group, split in multiple tables
	SortedMap<IdAndName, SortedSet<Project>> groupToProjectSetMap = new TreeMap<IdAndName, SortedSet<Project>>(new IdAndNameUtils.IdAndNameComparatorByName());
	Map<Integer, IdAndName> groupIdToGroupMap = IdAndNameUtils.getIdToIdAndNameMap(userDao.getGroups());
	// Create a dummy group instance, with a name that will be sorted last
	// when comparing by name. This way whenever we have a project that has no
	// group, it will be associated with the 'null group'.
	final IdAndName GROUP_NULL_GROUP = new IdAndNameImpl(-1, 
			"zzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzz");
	int totalSizeAllProjects = 0, projectCount = 0;
	// Each readable project is put into its group's set, and its size is added to the overall
	// total and count. These totals fill the summary line.
	for (Project project : allProjects) {
		if (projectIdToProjectXUserMap != null) {
			ProjectXUser pxu = projectIdToProjectXUserMap.get(project.getId());
			if (pxu == null || !pxu.hasReadPermission()) {
				// If a project x user cross reference is not found, or the
				// permissions do not include read, skip this project
				continue;
			}
		}
		IdAndName group = null;
		if (project.getGroupId() == null) {
			// If no group is assigned, use the project dummy group
			group = GROUP_NULL_GROUP;
		} else {
			// Groups are resolved by id from the group list loaded above.
			group = groupIdToGroupMap.get(project.getGroupId());
		}
		SortedSet<Project> projectsForGroup = groupToProjectSetMap.get(group);
		// A group's set is created the first time a project of that group is seen, so no group
		// ever maps to an empty set.
		if (null == projectsForGroup) {
			projectsForGroup = new TreeSet<Project>(new Project.CaseInsensitiveNameComparator());
			groupToProjectSetMap.put(group, projectsForGroup);
		}
		projectsForGroup.add(project);
		
		// The size is unboxed when added to the int total.
		Integer size = projectIdToProjectDatafileSizeInMebiBytesMap.get(project.getId());
		totalSizeAllProjects += size;
		projectCount++;
	}
	
	// Compute cumulative project size by group key
	Map<IdAndName, Integer> groupToCumulativeProjectSizeMap = new HashMap<IdAndName, Integer>();
	// Sums sizes per group for the group headings. For example, a group with projects of 10 and 25
	// MiB gets 35.
	for (IdAndName group : groupToProjectSetMap.keySet()) {
		SortedSet<Project> projectsForGroup = groupToProjectSetMap.get(group);
		int size = 0;
		for (Project project : projectsForGroup) {
			size += projectIdToProjectDatafileSizeInMebiBytesMap.get(project.getId());
		}
		groupToCumulativeProjectSizeMap.put(group, size);
	}
	
      out.write("\r\n    <blockquote>\r\n        <table width=\"900px\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\r\n          <tr>\r\n            <td  class=\"blueTitle13\">Project Management</td>\r\n          </tr>\r\n          <tr>\r\n            <td height=\"1\" class=\"greenyTableLine\"></td>\r\n          </tr>\r\n          <tr>\r\n            <td>This server has ");
      // The number format follows the server's default locale, so 12345 may print as 12,345.
      out.print( numberFormat.format(projectCount));
      out.write(" project(s) visible to you, totaling ");
      out.print( numberFormat.format(totalSizeAllProjects));
      out.write(" MiB on disk. \r\n            \r\n\t");
 // Only admins see the server's project limit.
 if(isAdmin){ 
      out.write("\r\n<br/>There is a maximum limit of ");
      out.print( maximumNumberOfProjects);
      out.write(" projects on this server.</td>   ");
 } 
      out.write("            \r\n          </tr>\r\n        </table>\r\n   </blockquote>\r\n\r\n");
      out.write("\r\n\r\n\t");
 if (isAdmin) { 
      out.write("\r\n     &nbsp;&nbsp;&nbsp;&nbsp;<a href=\"ProjectServlet?command=getAllProjectAccessRecordsAsExcel\">Get All Project Access Records</a>\r\n   <br/>\r\n   ");
 } 
      out.write("\r\n\r\n<br/>\r\n<blockquote>\r\n");
 
// One heading and one table per group, in the group order of the sorted map, so the group with no
// id comes last.
for (IdAndName group : groupToProjectSetMap.keySet()) { 
			SortedSet<Project> projectsForGroup = groupToProjectSetMap.get(group);
			int size = groupToCumulativeProjectSizeMap.get(group);
 			String groupName = group.getName();
			// Identity comparison with the dummy group object, since only projects without a group
			// id were given that instance.
			if (group == GROUP_NULL_GROUP) {
				groupName = "[No Group]";
			}
			
				
      out.write("<span class=\"blueTitle13\">");
      out.print(escapeHtml(groupName));
      out.write("</span><br/>\r\n<b>");
      out.print(projectsForGroup.size());
      out.write(" project(s), \r\ntotaling ");
      out.print( numberFormat.format(size));
      out.write(" MiB in size</b> ");
      // The select-all checkbox id and the row checkbox ids share the group name, so the script
      // can find a group's rows by the prefix project_<group>_.
      out.write("\r\n<table style=\"border-collapse:collapse\" cellpadding=\"1\" cellspacing=\"0\" border=\"0\"\r\nsummary=\"\">\r\n  <tr>\r\n    <th class=\"tableHeader1\" width=\"1%\" style=\"border-left:1px solid #cccc99\">\r\n        <input type=\"checkbox\" id=\"selectAll_");
      out.print(escapeHtml(groupName));
      out.write("\" onclick=\"ProjectCommand.selectAllOrDeselectAll(this, 'project_");
      // Order matters: escapeJs runs first and escapeHtml second. The browser decodes the
      // attribute's entities before the script parser reads the string. For example, O'Brien
      // becomes O\'Brien and then O\&#39;Brien, which reaches the script as O\'Brien.
      out.print(escapeHtml(escapeJs(groupName)));
      out.write("_', true)\"></input>\r\n    </th>\r\n    <th width=\"3%\" class=\"tableHeader1\" style=\"border-left:1px solid #f7f7e7\" scope=\"col\">\r\n    <div align=\"center\">Status</div></th>\r\n    <th width=\"40%\" class=\"tableHeader1\" scope=\"col\">Project Name</th>\r\n    <th width=\"14%\" class=\"tableHeader1\" scope=\"col\">Owner</th>\r\n    <th width=\"14%\" class=\"tableHeader1\" scope=\"col\">Last Accessed</th>\r\n    <th width=\"8%\" class=\"tableHeader1\" scope=\"col\">Size (MiB)</th>\r\n    <th width=\"20%\" class=\"tableHeader1\" scope=\"col\">Action</th>\r\n  </tr>\r\n");

    // Rows follow the case-insensitive name order of the group's set.
    for (Project project : projectsForGroup) {
        String projectName = project.getName();
        Integer projectId = project.getId();
        Date lastAccessedDate = projectToLastAccessedMap.get(project.getId());
        Integer projectOwnerId = project.getOwnerId();
		boolean isCurrentUserOwner = false;
		// Ownership for a row is judged against the id read once at the top of the listing, not
		// against the reloaded user below.
		if (projectOwnerId != null && projectOwnerId == currentUserId) {
			isCurrentUserOwner = true;
		}
		String ownerFullName = "";
		// An owner id of -1 is treated as no owner, and the cell stays empty.
		if (projectOwnerId!=null && !projectOwnerId.equals(-1)) {
			User projectOwner = userDao.getUser(projectOwnerId);
			ownerFullName = projectOwner.getFirstName()+" "+projectOwner.getLastName();
		}
			// The current user is read again from the DAO for each row before the read permission
			// on that row's project is checked. Admins pass regardless.
			currentUser = userDao.getUser(currentUser.getId());
		if (isAdmin || currentUser.hasReadPermission(projectId)) {
			boolean enabled = project.isEnabled();
			String image = ""; 
	// The status icon shows only the enabled flag: green for enabled, red otherwise.
	if (enabled){
		image = "images/bulletOKgreen.gif";
	}else{
		image = "images/bulletREDx.gif";
	}
        
      out.write("\r\n         <tr>\r\n            <td class=\"cellEven\" style=\"border:1px solid #cccc99\">\r\n");
 // Projects whose status is DELETING get no checkbox, so they cannot be selected for the delete
 // action.
 if (!project.getStatus().equals(Project.STATUS.DELETING)) {
      // The row checkbox id is project_<group>_<projectId>, for example project_Sales_42 for
      // project 42 in group Sales.
      out.write("<input id=\"project_");
      out.print(escapeHtml(groupName) );
      out.write('_');
      out.print( projectId);
      out.write("\" type=\"checkbox\" \r\nonclick=\"ProjectCommand.checkSelectAllCondition(this, 'project_");
      out.print(escapeHtml(escapeJs(groupName)));
      out.write("_', $('selectAll_");
      out.print(escapeHtml(escapeJs(groupName)));
      out.write("'))\"></input>\r\n");
 } 
      out.write("\r\n            </td>\r\n            <td class=\"cellEven\" style=\"border:1px solid #cccc99\">\r\n              <div align=\"center\">\r\n                <img src=\"");
      out.print( image);
      out.write("\"  border=\"0\">\r\n              </div>\r\n            </td>\r\n            <td class=\"cellEven\" style=\"border:1px solid #cccc99\">\r\n            ");
 	    // Only admins and the project's owner get the name as a link to the project page; others
 	    // see plain text.
 	    if (!isAdmin && !isCurrentUserOwner) { 
      out.write("\r\n              <span id=\"");
      out.print( projectId);
      out.write("\">");
      out.print( escapeHtml(projectName) );
      out.write("</span>\r\n            ");
 	        } else { 
      out.write("\r\n              <a href=\"project.jsp?projectId=");
      out.print( projectId );
      out.write("\"><span id=\"");
      out.print( projectId);
      out.write("\">");
      out.print( escapeHtml(projectName));
      out.write("</span></a>\r\n            ");
 		} 
      out.write("\r\n            </td>\r\n            <td class=\"cellEven\" style=\"border:1px solid #cccc99\">\r\n                  ");
      out.print( escapeHtml(ownerFullName) );
      out.write("\r\n            </td>\r\n            <td class=\"cellEven\" style=\"border:1px solid #cccc99\">\r\n                  ");
      // Projects with no recorded access time show N/A.
      out.print( null == lastAccessedDate ? "N/A" : sdf.format(lastAccessedDate));
      out.write("\r\n            </td>\r\n\t\t\t<td class=\"cellEven\" style=\"border:1px solid #cccc99\">\r\n                  ");
      // The size cell uses the same map and formatting as the group and overall totals.
      out.print( numberFormat.format(projectIdToProjectDatafileSizeInMebiBytesMap.get(project.getId())));
      out.write("\r\n            </td>\r\n            \r\n            <td class=\"cellEven\" style=\"border:1px solid #cccc99\">\r\n              ");
 		// Copy and both export links are shown only to admins and the row's owner, while
 		// Statistics is shown for every listed row.
 		if (isAdmin || isCurrentUserOwner) { 
      out.write("\r\n                <a href=\"copyProject.jsp?projectId=");
      out.print( projectId );
      out.write("\">\r\n                  Copy</a>\r\n              ");
 		} 
      out.write("\r\n              &nbsp;&nbsp;\r\n               ");
 	if (isAdmin || isCurrentUserOwner) { 
      out.write("\r\n               <a href=\"ProjectServlet?command=exportProject&projectId=");
      out.print( projectId );
      out.write("\"\r\n                target=\"_blank\"\r\n               >Export</a>\r\n             &nbsp;&nbsp;\r\n               <a href=\"ProjectServlet?command=exportProjectEverythingExceptData&projectId=");
      out.print( projectId );
      out.write("\"\r\n                target=\"_blank\"\r\n               >Export&nbsp;without&nbsp;Data</a>\r\n              ");
 	}
      out.write("\r\n\r\n&nbsp;&nbsp;<a href=\"projectStatistics.jsp?projectId=");
      out.print( projectId );
      out.write("\" >Statistics</a>              \r\n            </td>\r\n          </tr>\r\n");

			}
		}
	
      out.write("\r\n        </table><br/>\r\n");
 
}

      // The delete image passes the id of the empty form posting to ProjectServlet, together with
      // the project object type, to the page script.
      out.write("\r\n</blockquote>        \r\n        \r\n        \r\n<form id=\"frmDeleteProject\" action=\"ProjectServlet\" method=\"post\"></form>\r\n<img src=\"images/btn-delete.gif\" onclick=\"ProjectCommand.deleteObjectList(DELETION_OBJECT_TYPE.PROJECT, 'frmDeleteProject')\" class=\"handPointer\"></img>\r\n</BODY>\r\n</HTML>\r\n");
    } catch (Throwable t) {
      // SkipPageException is not an error and is ignored. Any other throwable clears the buffered
      // output, which has not been flushed yet, and is handed to the page context, which uses the
      // error page named above.
      if (!(t instanceof SkipPageException)){
        out = _jspx_out;
        if (out != null && out.getBufferSize() != 0)
          out.clearBuffer();
        if (_jspx_page_context != null) _jspx_page_context.handlePageException(t);
      }
    } finally {
      // The page context is released whenever the factory was obtained, on success or failure.
      if (_jspxFactory != null) _jspxFactory.releasePageContext(_jspx_page_context);
    }
  }
}
