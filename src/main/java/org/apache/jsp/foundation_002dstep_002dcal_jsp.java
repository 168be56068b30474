/*
 * Renders the accounting-calendar periods step of the Foundation wizard as an HTML page. It first
 * writes a shared header whose menu links depend on the current user's permissions on the current
 * project, then writes the step itself. The step reads profileId and currentStepId from the
 * request, loads the profile's saved field values, and checks whether the calendar GL table has
 * records under the profile's inclusive filter. Those results decide whether the "Setup calendar"
 * checkbox starts checked and whether the field table is shown. Back, Next and Save all return to
 * FoundationStepManager, carrying an action name, the step id and the profile id.
 */
package org.apache.jsp;

import com.pritetec.configurator.dao.ProfileDao;
import com.pritetec.configurator.domain.Project;
import com.pritetec.configurator.domain.User;
import com.pritetec.configurator.foundation.FoundationField;
import com.pritetec.configurator.foundation.FoundationFieldManager;
import com.pritetec.configurator.service.DataService;
import com.pritetec.configurator.service.FoundationService;
import com.pritetec.configurator.service.ParameterService;
import com.pritetec.configurator.servlets.Authenticate;
import com.pritetec.configurator.utility.CurrentProjectContextHolder;
import com.pritetec.configurator.utility.SCUtil;
import com.pritetec.configurator.utility.SpringUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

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

public final class foundation_002dstep_002dcal_jsp extends HttpJspBase
    implements JspSourceDependent {

  /**
   * Holds the single page whose content is included in this one; getDependants returns this same
   * list.
   */
  private static List _jspx_dependants;

  static {
    _jspx_dependants = new ArrayList(1);
    _jspx_dependants.add("/uniloadheader.jsp");
  }

  public Object getDependants() {
    return _jspx_dependants;
  }

  /**
   * Replaces the five HTML-special characters with entities so request or stored text can sit
   * inside element text or a double-quoted attribute. A null argument becomes the text "null"
   * through String.valueOf. Example: a"b<c becomes a&quot;b&lt;c.
   */
  private static String escapeHtml(Object value) {
    String s = String.valueOf(value);
    StringBuilder sb = new StringBuilder(s.length());
    for (int k = 0; k < s.length(); k++) {
      char c = s.charAt(k);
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
   * Keeps ASCII letters and digits and writes every other character as a backslash-u escape with
   * four hex digits. The result can then sit inside a single-quoted JavaScript string within an
   * HTML attribute without closing either one. Example: an apostrophe (code 39) becomes backslash,
   * u, 0027.
   */
  private static String escapeJsString(Object value) {
    String s = String.valueOf(value);
    StringBuilder sb = new StringBuilder(s.length());
    for (int k = 0; k < s.length(); k++) {
      char c = s.charAt(k);
      // The c < 128 test is needed because Character.isLetterOrDigit also accepts non-ASCII
      // letters; without it a character such as é would pass through unescaped.
      if (c < 128 && Character.isLetterOrDigit(c)) {
        sb.append(c);
      } else {
        sb.append(String.format("\\u%04x", (int) c));
      }
    }
    return sb.toString();
  }

  /**
   * Handles every request: it sets up the page context, writes the header and the step page into
   * the same buffered response, and routes any failure to the error page.
   */
  public void _jspService(HttpServletRequest request, HttpServletResponse response)
        throws IOException, ServletException {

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
      // The arguments name generic_error.jsp as the error page, require a session, and give an
      // 8192-byte buffer with autoflush. Because a session is required, the later
      // getSession(false) finds one.
      pageContext = _jspxFactory.getPageContext(this, request, response,
      			"generic_error.jsp", true, 8192, true);
      _jspx_page_context = pageContext;
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;

      out.write("\r\n\r\n\r\n\r\n\r\n\r\n\r\n\r\n\r\n");
      out.write("<HTML>\r\n<HEAD>\r\n<META HTTP-EQUIV=\"Content-Type\" CONTENT=\"text/html; charset=UTF-8\">\r\n<META HTTP-EQUIV=\"Cache-Control\" content=\"no-cache\">\r\n<META HTTP-EQUIV=\"Pragma\" CONTENT=\"no-cache\">\r\n<META HTTP-EQUIV=\"Expires\" CONTENT=\"0\">\r\n<link href=\"css/uniload.css\" rel=\"stylesheet\" type=\"text/css\">\r\n</HEAD>\r\n\r\n\r\n");
 // The red shutdown banner appears whenever a shutdown time is set, and the message is printed as
 // given.
 if (Authenticate.getServerShutdownTime() != null) {
      out.write("\r\n    <font color=\"red\"><b><pre>\r\n");
      out.print(Authenticate.getServerShutdownMessage());
      out.write("\r\n</pre></b></font>\r\n");
 } 
      out.write("\r\n\r\n<table cellpadding=\"0\" cellspacing=\"0\" border=\"0\" width=\"100%\" >\r\n  \t<tr>\r\n       <td>\r\n            <img border=\"0\" \r\n            src=\"ReloadImageServlet?source=application\" >\r\n");
      out.write("        </td>\r\n        \r\n        \r\n");
 // This compares the running class name with a login page class name. For this class the names
 // differ, so the menu block always runs and needs CurrentProjectContextHolder to hold both a
 // project and a user.
 if (!this.getClass().getName().equals("jsp_servlet.__login")) {
     						Project myProjectSession = CurrentProjectContextHolder.getProject();  
     						String projectName = myProjectSession.getName();
                            User currentUser = CurrentProjectContextHolder.getUser();   
   					  		int currentProjectId = myProjectSession.getId();
     						boolean hasReadPermission = currentUser.hasReadPermission(currentProjectId);
     						boolean hasWritePermission = currentUser.hasWritePermission(currentProjectId);
                            boolean hasExecutePermission = currentUser.hasExecutePermission(currentProjectId);
                            boolean isAdmin = currentUser.isAdmin();
                            boolean isFoundationOnly = currentUser.isFoundationOnly();
                            boolean hasLibrarianPermission = currentUser.hasLibrarianPermission(currentProjectId);
                            Integer projectOwnerId = myProjectSession.getOwnerId();
                            boolean isCurrentUserOwner = false;
                            if (projectOwnerId != null && projectOwnerId.intValue() == currentUser.getId() && currentProjectId != -1) {
                                isCurrentUserOwner = true;
                            }  
     						
     				 
      // Main Menu, Job Controller and Users are written for every user. Foundation-only users also
      // get F when the project is named, KBM and VC when librarian or admin on an enabled project,
      // and the admin links; every other link also requires that the user is not foundation-only.
      out.write("<td><div style=\"text-align: center;\">\r\n\t<a title=\"Main Menu\" href=\"mainmenu.jsp\">MM</a>\r\n");
 if (hasWritePermission && !isFoundationOnly){ 
      out.write("\r\n<a title=\"Import Data\" href=\"importFromZipFile.jsp\">ID</a>\r\n");
 } 
 if (hasReadPermission && !isFoundationOnly) { 
      out.write("\r\n        <a title=\"Browse Repository by Oracle Navigator\" href=\"treeView.jsp\">BRbON</a>\r\n        <a title=\"Knowledge Base Quick Access\" href=\"favoritesTables.jsp\">KBQA</a>\r\n");
 } 
 // The Foundation link opens the wizard at step 1 with ACTION_PRO_INIT in a new window, and only
 // for a project whose name is present and is not "N/A".
 if (projectName != null && !projectName.equals("N/A")) { 
      out.write("\r\n        <a title=\"Foundation\" href=\"FoundationStepManager?action=");
      out.print( "ACTION_PRO_INIT" );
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
      // The printed literals build the query
      // pageTitleFragment=Import/Replace%20Inventory&extractServletUploadCommand=IMPORT_INVENTORY;
      // the navigation link below follows the same pattern with IMPORT_NAVIGATION.
      out.write("\r\n        <a title=\"Import/Replace Inventory\" href=\"importOrReplace.jsp?");
      out.print( "pageTitleFragment" );
      out.write("=Import/Replace%20Inventory&");
      out.print( "extractServletUploadCommand" );
      out.write('=');
      out.print( "IMPORT_INVENTORY" );
      out.write("\">I/RI</a>\r\n        <a title=\"Import/Replace Navigation\" href=\"importOrReplace.jsp?");
      out.print( "pageTitleFragment" );
      out.write("=Import/Replace%20Navigation&");
      out.print( "extractServletUploadCommand" );
      out.write('=');
      out.print( "IMPORT_NAVIGATION" );
      out.write("\">I/RN</a>\r\n        <a title=\"Script Management\" href=\"scriptlist.jsp\">SM</a>\r\n");
 } 
      out.write("\r\n\r\n");
 if (!isFoundationOnly) { 
      out.write("\r\n          <a title=\"Projects\" href=\"projectList.jsp\">P</a>\r\n");
 } 
 if (myProjectSession != null && myProjectSession.isEnabled() && (hasLibrarianPermission || isAdmin) ) { 
      out.write("\r\n          <a title=\"Knowledge Base Maintenance\" href=\"massupdateKB.jsp\">KBM</a>\r\n          <a title=\"Version Control\" href=\"versionControl.jsp\">VC</a>\r\n");
 } 
      out.write("\r\n          <a title=\"Users\" href=\"userlist.jsp\">U</a>\r\n");
 if (isAdmin) { 
      out.write("\r\n          <a title=\"Groups\" href=\"groupList.jsp\">G</a>\r\n          <a title=\"User Session Management\" href=\"Authenticate?action=usersSession\">USM</a>\r\n          <a title=\"Logos Setup\" href=\"logoSetup.jsp\">LS</a>\r\n");
 } 
      out.write("\r\n    \r\n\r\n\r\n    </div></td>");
 } 
      // Closes the header's tables and HTML element; the step page then writes a second HTML
      // document into the same response.
      out.write("\r\n        \r\n        <td>\r\n            <img border=\"0\" align=\"right\" \r\n            src=\"ReloadImageServlet?source=company\" >\r\n        </td>\r\n    </tr>\r\n  </table>\r\n  <table cellpadding=\"0\" cellspacing=\"0\" border=\"0\" width=\"100%\" >\r\n  \t<tr>\r\n        <td height=\"2\" class=\"greenyTableLine\">\r\n        </td>\r\n        <td height=\"2\" class=\"greenyTableLine\">\r\n        </td>\r\n    </tr>\r\n  </table>\r\n  \r\n  </HTML>");
      // save hides the Save link, then posts form1 to FoundationStepManager with the action, step,
      // profile and varName-isSetupCalendar=true or false in the query. validate returns
      // undefined, which lets the link proceed, when there are no records or the box is unchecked;
      // otherwise it blocks when rscfield1 or rscfield2 is empty.
      out.write("\r\n\r\n\r\n\r\n\r\n\r\n\r\n\r\n\r\n\r\n\r\n\r\n<HTML>\r\n<HEAD>\r\n<META HTTP-EQUIV=\"Content-Type\" CONTENT=\"text/html; charset=UTF-8\">\r\n<META HTTP-EQUIV=\"Cache-Control\" content=\"no-cache\">\r\n<META HTTP-EQUIV=\"Pragma\" CONTENT=\"no-cache\">\r\n<META HTTP-EQUIV=\"Expires\" CONTENT=\"0\">\r\n<script language=\"JavaScript\">\r\n\r\nfunction save(profileId,currentStepId,action)\r\n{\r\n  var disableDivTag=document.getElementById(\"disableDivTag\");\r\n  disableDivTag.style.display=\"none\";\r\n  var isChecked=isCalendarChecked();\r\n  document.form1.action = \"FoundationStepManager?action=\"+action+\"&currentStepId=\"+\r\n  currentStepId+\"&profileId=\"+profileId+\"&");
      out.print("varName-isSetupCalendar");
      out.write("=\"+isChecked;\r\n  document.form1.submit();\r\n}\r\n\r\nfunction isCalendarChecked()\r\n{\r\n  var checkBoxTag=document.getElementById(\"isSetupCalendar\");\r\n  var isChecked=checkBoxTag.checked;\r\n  return isChecked;\r\n}\r\n\r\nfunction showHideCalendar()\r\n{\r\n  var isChecked=isCalendarChecked();\r\n  //alert(\"isChecked:\"+isChecked);\r\n  var disableDivTag=document.getElementById(\"disableDivTag2\");\r\n  if (!isChecked) {\r\n    disableDivTag.style.display=\"none\";\r\n  }\r\n  else {\r\n    disableDivTag.style.display=\"block\";\r\n  }\r\n}\r\n\r\nfunction validate(hasRecords)\r\n{\r\n  if (!hasRecords) return;\r\n\r\n  var isChecked=isCalendarChecked();\r\n  if (!isChecked) return;\r\n\r\n  var varFrom=document.getElementById(\"rscfield1\");\r\n  if (varFrom.value=='') {\r\n    alert(\"Please specify the starting year\");\r\n    return false;\r\n  }\r\n  var varTo=document.getElementById(\"rscfield2\");\r\n  if (varTo.value=='') {\r\n    alert(\"Please specify the end year\");\r\n    return false;\r\n  }\r\n  return true;\r\n}\r\n\r\n</script>\r\n");

// Set before the first request parameter is read, which the servlet API requires for this encoding
// to govern parameter decoding.
request.setCharacterEncoding("UTF-8");

Integer profileId=SCUtil.getIntegerProperty(request,"profileId");
String currentStepId=request.getParameter("currentStepId");

HttpSession httpSession=request.getSession(false);   
Project project = CurrentProjectContextHolder.getProject();
User currentUser = CurrentProjectContextHolder.getUser();   
Integer currentProjectId = project.getId();
// Write permission decides whether editable fields are rendered readonly further down.
boolean hasWritePermission = currentUser.hasWritePermission(currentProjectId);

String inclusiveFilter=SpringUtil.getBean(FoundationService.class).getFoundationProfileInclFilter(profileId);

ParameterService.ParameterValueMap parameterValueMap = SpringUtil.getBean(ParameterService.class).getParameterValueMap();  
// A missing saved flag keeps the default of true. Boolean.valueOf yields true only for "true" in
// any case, so "TRUE" gives true and "yes" gives false.
String isCalendarSetupTmp=SpringUtil.getBean(ProfileDao.class).getUserFieldValue(profileId, "varName-isSetupCalendar");
boolean isCalendarSetup=true;
try {
  if (isCalendarSetupTmp!=null) {
    isCalendarSetup=Boolean.valueOf(isCalendarSetupTmp);
  }
}
catch (Exception e) {
  e.printStackTrace();
}
// Checks the table named by the TABLE_CALENDAR_GL parameter for rows matching the profile's
// inclusive filter; the result also feeds validate and the Calendar name lookup.
boolean hasRecords=SpringUtil.getBean(DataService.class).hasRecords(
parameterValueMap.get(ParameterService.Parameter.TABLE_CALENDAR_GL),inclusiveFilter);

//no calendar data yet, so the setup checkbox starts unchecked
if (!hasRecords) {
  isCalendarSetup=false;
}

// Turns the flag into the checkbox's checked attribute and the field div's style. Example: records
// exist and the saved flag is "false", so the box is unchecked and the div starts hidden; with no
// records the box is unchecked whatever was saved.
String isCalendarSetupStr="checked";
String style="";
if (!isCalendarSetup) {
  isCalendarSetupStr="";
  style="display: none;";
}

      out.write("\r\n<title>SwiftConfigurator - Foundation</title>\r\n</HEAD>\r\n<body>\r\n<br>\r\n\r\n<a href=\"FoundationStepManager?action=");
      out.print("ACTION_CAL_BACK");
      out.write("&currentStepId=");
      // currentStepId comes straight from the request, so it is HTML-escaped. profileId is an
      // Integer and prints as digits, or as "null" when absent.
      out.print(escapeHtml(currentStepId));
      out.write("&profileId=");
      out.print(profileId);
      out.write("\" >\r\n<img src=\"images/btn-back.gif\" border=\"0\" ALIGN=\"ABSMIDDLE\"/></a>\r\n\r\n<a href=\"FoundationStepManager?action=");
      out.print("ACTION_CAL_NEXT");
      out.write("&currentStepId=");
      out.print(escapeHtml(currentStepId));
      out.write("&profileId=");
      out.print(profileId);
      // The onclick returns validate's result; false cancels navigation, while true or undefined
      // lets the browser follow the Next link.
      out.write("\"\r\nonclick=\"javascript:return validate(");
      out.print(hasRecords);
      out.write(");\" >\r\n<img src=\"images/next.gif\" border=\"0\" ALIGN=\"ABSMIDDLE\"/></a>\r\n\r\n   ");

                // Every field not marked read-only in its definition gets this attribute, so a
                // user without write permission sees all inputs locked.
                String readonly="";
                if (!hasWritePermission) {
                  readonly="readonly";
              
      out.write("\r\n                <span class=\"standardText\">\r\n                <font color=\"red\" ><b>You have READ-ONLY permissions.</b></font>\r\n                </span>\r\n              ");

                }
      out.write("\r\n<br/>\r\n   ");

// The stored error is shown once and then removed from the session, so reloading the page does not
// show it again.
Throwable exception = SCUtil.getThrowableObjectFromHttpSession(httpSession,"error-foundation");
if (exception!=null) {
  httpSession.removeAttribute("error-foundation");
   
      out.write("\r\n   <blockquote>\r\n   <font color=\"red\"><b>Unable to complete the request because of the following error:\r\n   <br/>");
      out.print(exception.getMessage());
      out.write(" </b></font>\r\n   </blockquote>\r\n   ");

}

      out.write("\r\n\r\n   ");
      // The shared step header is included here without flushing the buffered output first.
      JspRuntimeLibrary.include(request, response, "foundationCurrentStepHeader.jsp", out, false);
      // The three save arguments are each wrapped in single quotes; only currentStepId comes from
      // the request, so it alone needs the JavaScript escaping.
      out.write("\r\n\r\n   <form name=\"form1\" method=\"post\">\r\n    <blockquote>\r\n\r\n     <table width=\"100%\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\r\n       <tr>\r\n         <td class=\"blueTitle13\">Accounting Calendar - Periods</td>\r\n       </tr>\r\n       <tr>\r\n         <td height=\"1\" class=\"greenyTableLine\"/>\r\n       </tr>\r\n     </table>\r\n\r\n     <blockquote>\r\n       <blockquote>\r\n\r\n          <div id=\"disableDivTag\">\r\n          <a href=\"#\" onclick=\"javascript:save('");
      out.print(profileId);
      out.write('\'');
      out.write(',');
      out.write('\'');
      out.print(escapeJsString(currentStepId));
      out.write('\'');
      out.write(',');
      out.write('\'');
      out.print("ACTION_CAL_SAVE");
      out.write("');\">\r\n          <img src=\"images/btn-save.gif\"  border=\"0\" />\r\n          </a>\r\n          </div>\r\n          <br/>\r\n\r\n          <input id=\"isSetupCalendar\" name=\"");
      out.print("varName-isSetupCalendar");
      // The box's onclick toggles the display of disableDivTag2, the div that wraps the field
      // table.
      out.write("\" type=\"checkbox\"\r\n            onclick=\"javascript:showHideCalendar(this);\" ");
      out.print(isCalendarSetupStr);
      out.write("\r\n          />Setup calendar\r\n        <div>&nbsp;</div>\r\n\r\n        <div id=\"disableDivTag2\" style=\"");
      out.print(style);
      out.write("\" >\r\n\r\n\r\n         <table border=\"0\" cellspacing=\"0\" cellpadding=\"1\">\r\n         ");

         // fields gives the ordered definitions for this step, and userFieldValues maps each
         // varName to the value saved for this profile.
         List<FoundationField> fields = FoundationFieldManager.getFields("Accounting Calendar - Periods");
         Map<String,String> userFieldValues = SpringUtil.getBean(ProfileDao.class).getUserFieldValues(profileId);
         // The index i also becomes the input id rscfield<i>, so validate's rscfield1 and
         // rscfield2 checks depend on the second and third fields of this list being text inputs.
         for (int i=0;i< fields.size();i++) {
           FoundationField field = fields.get(i);
           String title = field.getTitle();
           String varName = field.getVarName();
           boolean isReadOnlyField = field.isReadOnly();
           String backGroundColor="background-color: white;";
           String readOnlyStr="";

           // Fields defined as read-only are always readonly with a grey background; other fields
           // follow the page-level permission setting.
           if (isReadOnlyField) {
              readOnlyStr="readonly";
              backGroundColor="background-color: rgb(230, 230, 230);";
           } else {
              readOnlyStr=readonly;
           }

           String value=null;
           String userValue = userFieldValues.get(varName);
           // A saved value wins. With no saved value the field default is used, except for
           // Calendar name, which stays empty. Example: a field with no saved value and default D
           // shows D, while Calendar name shows nothing.
           if (userValue==null && !title.equalsIgnoreCase("Calendar name")) {
            value = field.getDefaultValue(); 
           } else {
            value=userValue;
           }
           if (value==null) {
             value="";
           }
           // Every text input carries myAttr='notSet' except a Calendar name field whose chosen
           // value was empty.
           String notSetAttr="myAttr='notSet'";
           if (title.equalsIgnoreCase("Calendar name") && value.equalsIgnoreCase("")) {
              notSetAttr="";
              // an existing calendar supplies the name
              if (hasRecords) {
                 // An empty Calendar name is filled from the calendar already present under the
                 // inclusive filter, so existing data supplies the name.
                 value = SpringUtil.getBean(FoundationService.class).getCalendarName(inclusiveFilter);
              } 
           }

         
      out.write("\r\n          <tr>\r\n             <td  class=\"blueTitle10\">");
      out.print(title);
      out.write("</td>\r\n             <td>\r\n\r\n           ");
 
              // A non-null list of values turns the field into a select. Matching against the
              // chosen value ignores case, and when no option matches, the browser shows the first
              // one.
              List<String> lovs = field.getLovs(inclusiveFilter);
              if (lovs!=null) {

      out.write("\r\n                <select name=\"");
      out.print(varName);
      out.write("\" >\r\n                ");

                    for (int j=0;j<lovs.size();j++) {
                      String lovValue = lovs.get(j);
                      String selected="";
                      if (value.equalsIgnoreCase(lovValue)) {
                         selected="selected=\"selected\"";
                      }

      out.write("\r\n                    <option value=\"");
      out.print(lovValue);
      out.write("\" ");
      out.print(selected );
      out.write(" >");
      out.print(lovValue);
      out.write("</option>\r\n                ");

                    }

      out.write("\r\n                </select>\r\n           ");

              } else {
                 // Without a defined max length the input allows 2000 characters and is 60 columns
                 // wide. Otherwise size and MAXLENGTH share the value, so "4" gives a 4-column box
                 // that accepts 4 characters.
                 String maxLength = field.getMaxLength();
                 String size=maxLength;
                 if (maxLength==null) {
                     maxLength="2000";
                     size="60";
                 }

      out.write("\r\n               <input id=\"rscfield");
      out.print(i);
      out.write("\" ");
      out.print(notSetAttr);
      out.write(" name=\"");
      out.print(varName);
      out.write("\"\r\n               type=\"text\" size=\"");
      out.print(size);
      out.write("\" MAXLENGTH=\"");
      out.print(maxLength);
      out.write("\"\r\n                 ");
      out.print(readOnlyStr);
      out.write("   value=\"");
      // The value can come from saved profile data or a database lookup, so it is HTML-escaped
      // inside the quoted attribute.
      out.print(escapeHtml(value));
      out.write("\" style=\"");
      out.print(backGroundColor);
      out.write("\"\r\n                 />\r\n         ");

              }
      out.write("\r\n             </td>\r\n           </tr>\r\n         ");

         }
      out.write("\r\n         </table>\r\n\r\n        </div>\r\n\r\n       </blockquote>\r\n     </blockquote>\r\n\r\n   </blockquote>\r\n   </form>   \r\n</body>\r\n</html>");
    } catch (Throwable t) {
      // A SkipPageException ends the page quietly. Any other throwable discards the buffered
      // output and goes to the page context, which uses the generic_error.jsp page configured
      // above.
      if (!(t instanceof SkipPageException)){
        out = _jspx_out;
        if (out != null && out.getBufferSize() != 0)
          out.clearBuffer();
        if (_jspx_page_context != null) _jspx_page_context.handlePageException(t);
      }
    } finally {
      // The page context is released on every path, including after an error.
      if (_jspxFactory != null) _jspxFactory.releasePageContext(_jspx_page_context);
    }
  }
}
