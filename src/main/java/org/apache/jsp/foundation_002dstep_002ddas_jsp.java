/*
 * Renders the Define Accounting Structure step of the foundation flow as an HTML page: first a
 * shared header with the navigation links the current user's permissions allow, then an editable
 * grid with one row per project data record and one column per foundation field. The profileId and
 * currentStepId request parameters select the profile whose inclusive filter narrows both the data
 * rows and the value-set list, and they are echoed into the back, next and save links to
 * FoundationStepManager. Grid inputs are named from each field's variable name plus the row and
 * column indexes. The embedded JavaScript finds the Length, Display size and Name inputs through
 * ids built the same way, so the field order fixes the offsets the scripts use. Exceptions thrown
 * while building the grid are printed into the page; other failures, apart from a skip-page
 * signal, go to the page context's error handling with buffered output cleared.
 */
package org.apache.jsp;

import com.pritetec.configurator.domain.DataRow;
import com.pritetec.configurator.domain.Project;
import com.pritetec.configurator.domain.User;
import com.pritetec.configurator.foundation.FoundationField;
import com.pritetec.configurator.foundation.FoundationFieldManager;
import com.pritetec.configurator.foundation.FoundationStepDAS;
import com.pritetec.configurator.foundation.FoundationStepVAL;
import com.pritetec.configurator.knowledge.bre.BusinessRulesEditorGridUtils;
import com.pritetec.configurator.service.FoundationService;
import com.pritetec.configurator.servlets.Authenticate;
import com.pritetec.configurator.utility.CurrentProjectContextHolder;
import com.pritetec.configurator.utility.SCUtil;
import com.pritetec.configurator.utility.SpringUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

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

public final class foundation_002dstep_002ddas_jsp extends HttpJspBase
    implements JspSourceDependent {

  /**
   * Lists the included header page this page depends on, exposed through the JspSourceDependent
   * contract.
   */
  private static List _jspx_dependants;

  static {
    // Capacity 1 matches the single dependency added below.
    _jspx_dependants = new ArrayList(1);
    _jspx_dependants.add("/uniloadheader.jsp");
  }

  public Object getDependants() {
    return _jspx_dependants;
  }

  // escapes text for use inside HTML content and attribute values
  private static String escapeHtml(String text) {
    // Ampersand is replaced first so the entities produced by the later replacements are not
    // escaped again; for example "<a&b>" becomes "&lt;a&amp;b&gt;".
    if (text == null) return null;
    return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
        .replace("\"", "&quot;").replace("'", "&#39;");
  }

  // escapes text for use inside a single-quoted JavaScript string
  private static String escapeJs(String text) {
    // Backslash is doubled before quotes are escaped, so the backslashes added for quotes are not
    // doubled; for example a\b'c becomes a\\b\'c.
    if (text == null) return null;
    return text.replace("\\", "\\\\").replace("'", "\\'");
  }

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
      // Sets generic_error.jsp as the error page, asks for a session, and uses an 8192-character
      // buffer with autoflush; the buffer size matters for the clearBuffer call in the outer
      // catch.
      pageContext = _jspxFactory.getPageContext(this, request, response,
      			"generic_error.jsp", true, 8192, true);
      _jspx_page_context = pageContext;
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;

      // From here to the closing HTML tag of the header table, the output is the shared header
      // markup that all pages including it emit.
      out.write("\r\n\r\n\r\n\r\n\r\n\r\n\r\n\r\n\r\n<HTML>\r\n<HEAD>\r\n<META HTTP-EQUIV=\"Content-Type\" CONTENT=\"text/html; charset=UTF-8\">\r\n<META HTTP-EQUIV=\"Cache-Control\" content=\"no-cache\">\r\n<META HTTP-EQUIV=\"Pragma\" CONTENT=\"no-cache\">\r\n<META HTTP-EQUIV=\"Expires\" CONTENT=\"0\">\r\n<link href=\"css/uniload.css\" rel=\"stylesheet\" type=\"text/css\">\r\n</HEAD>\r\n\r\n\r\n");

  // A pending server shutdown time is announced with the shutdown message in red above the header.
  if (Authenticate.getServerShutdownTime() != null) {
    
      out.write("\r\n    <font color=\"red\"><b><pre>\r\n");
      out.print(Authenticate.getServerShutdownMessage());
      out.write("\r\n</pre></b></font>\r\n");
  
  }

      out.write("\r\n\r\n<table cellpadding=\"0\" cellspacing=\"0\" border=\"0\" width=\"100%\" >\r\n  \t<tr>\r\n       <td>\r\n            <img border=\"0\" \r\n            src=\"ReloadImageServlet?source=application\" >\r\n        </td>\r\n        \r\n        \r\n");
// The navigation menu is written whenever this class name differs from the login class name given
// here.
if (!this.getClass().getName().equals("jsp_servlet.__login")) {

  // Permission flags are all computed for the current project id, so each link below reflects the
  // user's rights on that project only.
  Project myProjectSession = CurrentProjectContextHolder.getProject();
  String projectName = myProjectSession.getName();
  User currentUser = CurrentProjectContextHolder.getUser();
  int currentProjectId= myProjectSession.getId();
  boolean hasReadPermission= currentUser.hasReadPermission(currentProjectId);
  boolean hasWritePermission= currentUser.hasWritePermission(currentProjectId);
  boolean hasExecutePermission= currentUser.hasExecutePermission(currentProjectId);
  boolean isAdmin=currentUser.isAdmin();
  boolean isFoundationOnly=currentUser.isFoundationOnly();
  boolean hasLibrarianPermission= currentUser.hasLibrarianPermission(currentProjectId);
  Integer projectOwnerId=myProjectSession.getOwnerId();
  boolean isCurrentUserOwner=false;
  // Ownership needs a non-null owner id equal to the user's id and a real project id; an id of -1
  // never counts as owned.
  if (projectOwnerId!=null && projectOwnerId.intValue()==currentUser.getId() && currentProjectId!=-1){
      isCurrentUserOwner=true;
  }
  
    
      out.write("<td><div style=\"text-align: center;\">\r\n\t<a title=\"Main Menu\" href=\"mainmenu.jsp\">MM</a>\r\n");
 // Most links are hidden from foundation-only users; several additionally require read, write or
 // librarian permission on the project.
 if (hasWritePermission && !isFoundationOnly) { 
      out.write("\r\n<a title=\"Import Data\" href=\"importFromZipFile.jsp\">ID</a>\r\n");
 }
 if (hasReadPermission && !isFoundationOnly ) { 
      out.write("\r\n        <a title=\"Browse Repository by Oracle Navigator\" href=\"treeView.jsp\">BRbON</a>\r\n        <a title=\"Knowledge Base Quick Access\" href=\"favoritesTables.jsp\">KBQA</a>\r\n");
 }
 // The Foundation link opens in a new window and starts at step 1; it is left out when the project
 // name is null or the literal "N/A".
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
 if ( hasReadPermission && !isFoundationOnly ) { 
      out.write("\r\n        <a title=\"Generation Profiles\" href=\"newprofilelist.jsp\">GP</a>\r\n");
 }
 if ( hasReadPermission && !isFoundationOnly) { 
      out.write("\r\n        <a title=\"Scenario Maintenance\" href=\"newscenariolist.jsp\">SM</a>\r\n");
 }
      // Job Controller is written for every user, with no permission check.
      out.write("\r\n        <a title=\"Job Controller\" href=\"backgroundControllerPanel.jsp\">JC</a>\r\n");
 if ( hasReadPermission && !isFoundationOnly) { 
      out.write("\r\n        <a title=\"Navigations Management\" href=\"scenario.jsp\">NM</a>\r\n");
 }
 if (hasLibrarianPermission && !isFoundationOnly) { 
      out.write("\r\n        <a title=\"Maintain Inventory/Navigation\" href=\"treeView.jsp?isInvNavMaintenance=true\">MI/N</a>     \r\n");
 }
 if (hasLibrarianPermission && !isFoundationOnly) { 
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
 // Knowledge Base Maintenance and Version Control need both an enabled project and librarian or
 // admin rights; the closing braces below end both conditions.
 if (myProjectSession!=null && myProjectSession.isEnabled())   { 
    if ( hasLibrarianPermission || isAdmin) { 
      out.write("\r\n          <a title=\"Knowledge Base Maintenance\" href=\"massupdateKB.jsp\">KBM</a>\r\n          <a title=\"Version Control\" href=\"versionControl.jsp\">VC</a>\r\n");
 } } 
      // The Users link has no permission check inside the menu; the admin-only links follow it.
      out.write("\r\n          <a title=\"Users\" href=\"userlist.jsp\">U</a>\r\n");
 if (isAdmin) { 
      out.write("\r\n          <a title=\"Groups\" href=\"groupList.jsp\">G</a>\r\n          <a title=\"User Session Management\" href=\"Authenticate?action=usersSession\">USM</a>\r\n          <a title=\"Logos Setup\" href=\"logoSetup.jsp\">LS</a>\r\n");
 } 
      out.write("\r\n    \r\n\r\n\r\n    </div></td>");
}
      // The header ends with its own closing HTML tag, and the step page then opens a second HTML
      // document in the same response.
      out.write("\r\n        \r\n        <td>\r\n            <img border=\"0\" align=\"right\" \r\n            src=\"ReloadImageServlet?source=company\" >\r\n        </td>\r\n    </tr>\r\n  </table>\r\n  <table cellpadding=\"0\" cellspacing=\"0\" border=\"0\" width=\"100%\" >\r\n  \t<tr>\r\n        <td height=\"2\" class=\"greenyTableLine\">\r\n        </td>\r\n        <td height=\"2\" class=\"greenyTableLine\">\r\n        </td>\r\n    </tr>\r\n  </table>\r\n  \r\n  </HTML>");
      out.write("\r\n\r\n\r\n\r\n\r\n\r\n\r\n\r\n\r\n\r\n\r\n\r\n<HTML>\r\n<HEAD>\r\n<META HTTP-EQUIV=\"Content-Type\" CONTENT=\"text/html; charset=UTF-8\">\r\n<META HTTP-EQUIV=\"Cache-Control\" content=\"no-cache\">\r\n<META HTTP-EQUIV=\"Pragma\" CONTENT=\"no-cache\">\r\n<META HTTP-EQUIV=\"Expires\" CONTENT=\"0\">\r\n\r\n<STYLE type=\"text/css\">\r\n  .columnHeader {\r\n      font-family:Arial,Helvetica,Geneva,sans-serif;font-size:10pt;font-weight:bold;background-color:#cccc99;color:#336699\r\n  }\r\n  .columnHeaderFK {\r\n      font-family:Arial,Helvetica,Geneva,sans-serif;font-style: italic;font-size:10pt;font-weight:bold;background-color:rgb(238,214,77);color:#336699\r\n  }\r\n</STYLE>\r\n\r\n");

  // Exceptions thrown while building the step page are caught below and printed into the body, so
  // the closing body and html tags are still written.
  try {
            
     
    // The request encoding is set before the parameters are read so that UTF-8 form values decode
    // as such.
    request.setCharacterEncoding("UTF-8");  
    Integer profileId=SCUtil.getIntegerProperty(request,"profileId");
    String currentStepId=request.getParameter("currentStepId");
  
    // An existing session is reused and no new one is created; the stored foundation error is read
    // from this session later.
    HttpSession httpSession =request.getSession( false );
    Project project = CurrentProjectContextHolder.getProject();
    User currentUser = CurrentProjectContextHolder.getUser();

    Integer currentProjectId = project.getId();
    boolean hasWritePermission= currentUser.hasWritePermission(currentProjectId);

    // get the list of columns:
    List<FoundationField> fields= FoundationFieldManager.getFields(
                    "Define Accounting Structure");

    
  
    // get the project data:
    FoundationService foundationService=SpringUtil.getBean(FoundationService.class);
    // The profile's inclusive filter is applied to both the data rows and the value sets, so the
    // grid and its drop-downs always come from the same profile.
    String inclusiveFilter=foundationService.getFoundationProfileInclFilter(profileId);
    List<DataRow> rows=FoundationStepDAS.getData(inclusiveFilter);
    
    // Each value-set row supplies its name at column 0 and its maximum length at column 5, both
    // read in the option loop.
    List<DataRow> rowsValueSets= FoundationStepVAL.getData(inclusiveFilter);
   
      // save runs the value-set and display-size checks first; only when both pass does it hide
      // the save link container and post the form with the DAS save action.
      out.write("\r\n\r\n<script language=\"JavaScript\">\r\n\r\nfunction save(profileId,currentStepId)\r\n{\r\n  var isValid=  validateValueSet();\r\n  if (!isValid) return;\r\n\r\n  isValid=  validateDisplaySize();\r\n  if (!isValid) return;\r\n\r\n  var disableDivTag=document.getElementById(\"disableDivTag\");\r\n  disableDivTag.style.display=\"none\";\r\n  document.form1.action = \"FoundationStepManager?action=");
      out.print("ACTION_DAS_SAVE");
      // validateValueSet walks every select on the page; with one select per grid row, the select
      // index plus one is the row number in the alert, and the placeholder value -1 counts as no
      // selection.
      out.write("&currentStepId=\"+currentStepId+\"&profileId=\"+profileId;\r\n  document.form1.submit();\r\n}\r\n\r\nfunction validateValueSet()\r\n{\r\n    var selectNodes=document.getElementsByTagName(\"select\");\r\n    for (i=0;i<selectNodes.length;i++) {\r\n        var selectNode=selectNodes[i];\r\n        var selectedOption=selectNode.options[selectNode.selectedIndex];\r\n        if (selectedOption.value=='-1') {\r\n            alert('You must select a value set for the row '+(i+1));\r\n            return false;\r\n        }\r\n    }\r\n    return true;\r\n}\r\n\r\nfunction clickNext() {\r\n    var res=validateValueSet();\r\n    if (!res) return false;\r\n\r\n    return true;\r\n}\r\n\r\nfunction clickBack() {\r\n    if (isUpdated) {\r\n        var isConfirm=confirm('You have unsaved data. Are you sure you want to leave this page?');\r\n        if (isConfirm) return true;\r\n        else return false;\r\n    }\r\n    return true;\r\n}\r\n\r\nfunction validateLength(dropDownBoxNode,i,j)\r\n{\r\n    var selectedOption=dropDownBoxNode.options[dropDownBoxNode.selectedIndex];\r\n    var length=selectedOption.getAttribute(\"rsclength\");\r\n");
      // validateLength fills the Length input one column to the right of the drop-down and
      // compares it with the Name input one column to the left; for example, a drop-down at column
      // 2 reaches LENGTH-INPUT at column 3 and VAL-INPUT at column 1.
      out.write("   \r\n    // change the value of the input for the column length related to this row:\r\n    var tmp=Number(j)+1;\r\n    var id=\"LENGTH-INPUT\"+i+\"-\"+ tmp;\r\n  \r\n    var lengthInput=document.getElementById(id);\r\n    lengthInput.value=length;\r\n    if (lengthInput.value=='') return;\r\n\r\n    // validate that the length of the value is under the max:\r\n    tmp=Number(j)-1;\r\n    var id=\"VAL-INPUT\"+i+\"-\"+ tmp;\r\n    var valInput=document.getElementById(id);\r\n    if (valInput.value=='') {\r\n        alert('You must enter a value in the column: Name');\r\n    }\r\n    else {\r\n        var valLength=valInput.value.length;\r\n        if (valLength>length) alert(\"The number of digits: \"+valLength+\" for the value '\"+\r\n          valInput.value+\"' of the column: 'Name' is greater than \"+\r\n          \"the maximum length: \"+length+\" of the value set. Please fix your data.\");\r\n    }\r\n}\r\n\r\nvar isUpdated=false;\r\n\r\nfunction setUpdated(){\r\n  isUpdated=true;\r\n}\r\n\r\nfunction updateLength(dropDownBoxNode,i,j)\r\n{\r\n    var selectedOption=dropDownBoxNode.options[dropDownBoxNode.selectedIndex];\r\n");
      // updateLength copies the selected option's rsclength into both the Length input at column
      // j+1 and the Display size input at column j+6; with the drop-down at column 2 these are
      // columns 3 and 8.
      out.write("    var length=selectedOption.getAttribute(\"rsclength\");\r\n   \r\n    // change the value of the input for the column length related to this row:\r\n    var tmp=Number(j)+1;\r\n    var id=\"LENGTH-INPUT\"+i+\"-\"+ tmp;\r\n   \r\n    var lengthInput=document.getElementById(id);\r\n    lengthInput.value=length;\r\n\r\n    tmp=Number(j)+6;\r\n    var id=\"DISPLAYSIZE-INPUT\"+i+\"-\"+ tmp;\r\n  \r\n    var displaySizeInput=document.getElementById(id);\r\n    displaySizeInput.value=length;\r\n}\r\n\r\nfunction updateAllLength()\r\n{\r\n    var recordCount=");
      // The server-side row count becomes recordCount, so the onload pass visits exactly one
      // drop-down per grid row.
      out.print(rows.size());
      // updateAllLength assumes the Value Set drop-down sits at column 2 and fills every row's
      // lengths on page load. switchFreeText moves the form name between each select and its text
      // input so that only the visible control is submitted.
      out.write(";\r\n    var columnIndex=2;\r\n    for (i=0;i<recordCount;i++) {\r\n        var node=document.getElementById(\"selectValueSetList-\"+i);\r\n        updateLength(node,i,columnIndex);\r\n    }\r\n}\r\n\r\nfunction switchFreeText(checkbox)\r\n{\r\n    var selectNodes=document.getElementsByTagName(\"select\");\r\n    var isChecked=checkbox.checked;\r\n    //alert(isChecked);\r\n    for (i=0;i<selectNodes.length;i++) {\r\n        var selectNode=selectNodes[i];\r\n        var inputFT=document.getElementById(\"input\"+i);\r\n        if (!isChecked) {\r\n              inputFT.style.display=\"none\";\r\n              selectNode.style.display=\"block\";\r\n\r\n              alert(inputFT.getAttribute(\"name\"));\r\n              selectNode.setAttribute(\"name\",inputFT.getAttribute(\"name\"));\r\n              inputFT.removeAttribute(\"name\");\r\n        }\r\n        else {\r\n              inputFT.style.display=\"block\";\r\n              selectNode.style.display=\"none\";\r\n\r\n              inputFT.setAttribute(\"name\",selectNode.getAttribute(\"name\"));\r\n              selectNode.removeAttribute(\"name\");\r\n");
      // validateDisplaySize takes the row index from the text between the 17-character prefix and
      // the last dash; for example, DISPLAYSIZE-INPUT4-8 yields 4, and it then reads
      // LENGTH-INPUT4-3. An empty display size, or one larger than the length, blocks the save.
      out.write("        }\r\n    }\r\n}\r\n\r\nfunction validateDisplaySize()\r\n{\r\n  var inputNodes=document.getElementsByTagName(\"input\");\r\n  for (i=0;i<inputNodes.length;i++) {\r\n        var inputNode=inputNodes[i];\r\n        var idAtt=inputNode.getAttribute(\"id\");\r\n        if (idAtt) {\r\n          var disp=idAtt.indexOf(\"DISPLAYSIZE-INPUT\");\r\n          if (disp!=-1) {\r\n              var displaySizeValue=document.getElementById(idAtt).value;\r\n              var rowInd=idAtt.substring(disp+17,idAtt.lastIndexOf(\"-\"));\r\n              var lengthValue=document.getElementById(\"LENGTH-INPUT\"+rowInd+\"-3\").value;\r\n              if (displaySizeValue=='') {\r\n                  alert('You must enter a value in the column: Display Size');\r\n                  return false;\r\n              }\r\n              else {\r\n                  var lengthValueInt=parseInt(lengthValue);\r\n                  var displaySizeValueInt=parseInt(displaySizeValue);\r\n                  if (displaySizeValueInt>lengthValueInt) {\r\n                    alert(\"Display Size: \"+displaySizeValue+\" must be less than the Value set length:\"+\r\n");
      // The body's onload runs updateAllLength, so lengths and display sizes are overwritten from
      // the selected value sets whenever the page opens.
      out.write("                    lengthValue);\r\n                    return false;\r\n                  }\r\n              }\r\n          }\r\n        }\r\n  }\r\n  return true;\r\n}\r\n\r\n</script>\r\n\r\n<title>SwiftConfigurator - Foundation</title>\r\n</HEAD>\r\n<body onload=\"javascript:updateAllLength();\">\r\n<br>\r\n\r\n<a href=\"FoundationStepManager?action=");
      out.print("ACTION_DAS_BACK");
      out.write("&currentStepId=");
      // The step id comes straight from the request, so it is HTML-escaped before it goes into the
      // link's href attribute.
      out.print( escapeHtml(currentStepId));
      out.write("&profileId=");
      out.print(profileId);
      out.write("\"\r\n  onclick=\"javascript:return clickBack();\"\r\n>\r\n<img src=\"images/btn-back.gif\" border=\"0\" ALIGN=\"ABSMIDDLE\"/></a>\r\n\r\n<a href=\"FoundationStepManager?action=");
      out.print("ACTION_DAS_NEXT");
      out.write("&currentStepId=");
      out.print( escapeHtml(currentStepId));
      out.write("&profileId=");
      out.print(profileId);
      out.write("\"\r\n  onclick=\"javascript:return clickNext();\"\r\n>\r\n<img src=\"images/next.gif\" border=\"0\" ALIGN=\"ABSMIDDLE\"/></a>\r\n   ");
                // Users without write permission see the read-only warning, but the grid and save
                // link are still rendered.
                String message="You have READ-ONLY permissions.";
               if (!hasWritePermission) { 
      out.write("\r\n                <span class=\"standardText\">\r\n                <font color=\"red\" ><b>");
      out.print(message );
      out.write("</b></font>\r\n                </span>\r\n              ");
} 
      out.write("\r\n<br>\r\n   ");

   // The error is removed from the session as soon as it is found, so it is shown on only one page
   // load.
   Throwable exception = SCUtil.getThrowableObjectFromHttpSession(httpSession, "error-foundation");
   if (exception != null){
      httpSession.removeAttribute("error-foundation");
   
      out.write("\r\n   <blockquote>\r\n   <font color=\"red\"><b>Unable to complete the request because of the following error:\r\n   <br/>");
      out.print( exception.getMessage());
      out.write(" </b></font>\r\n   </blockquote>\r\n   ");

   }

      out.write("\r\n\r\n   ");
      // The step header page is included in place without flushing the buffer first.
      JspRuntimeLibrary.include(request, response, "foundationCurrentStepHeader.jsp", out, false);
      // The hidden rowCount field carries the number of grid rows, which goes with the varName
      // plus row-column input names in the posted form.
      out.write("\r\n\r\n  <blockquote>\r\n\r\n      <table width=\"100%\" border=\"0\" cellspacing=\"0\" cellpadding=\"0\">\r\n       <tr>\r\n         <td class=\"blueTitle13\">Define Accounting Structure</td>\r\n       </tr>\r\n       <tr>\r\n         <td height=\"1\" class=\"greenyTableLine\"/>\r\n       </tr>\r\n     </table>\r\n  </blockquote>\r\n\r\n\r\n   <form name=\"form1\" method=\"post\" >\r\n   <input name=\"rowCount\" value=\"");
      out.print(rows.size());
      out.write("\" type=\"hidden\" />\r\n     <table id=\"tableAcc\" border=\"1\" cellspacing=\"0\" cellpadding=\"0\">\r\n         <tr>\r\n    ");
 
    // One header cell per field, in the same order as the data columns written below; titles are
    // written as they stand.
    for (int i=0;i<fields.size();i++) {
       FoundationField field=fields.get(i); 
       String title=field.getTitle();
    
      out.write("\r\n            <td class=\"columnHeader\"\r\n        valign=\"top\" >");
      out.print( title);
      out.write("\r\n          </td>\r\n   ");

    }
      out.write("\r\n         </tr>\r\n   ");

   // Cell j of each row is filled from row value j, so the DataRow columns must follow the same
   // order as the field list.
   int colCount=fields.size();
   // isFreeText decides which of the two Value Set controls carries the form name; it is false
   // when the loop starts.
   boolean isFreeText=false;
   // Only the last Name value with surrounding spaces is kept, so the warning below names at most
   // one value.
   String warningTrailingSpace="";
   for (int i=0;i<rows.size();i++){
     DataRow row=rows.get(i); 

      out.write("\r\n      <tr style=\"border: 1px solid rgb(204, 204, 153);\"  valign=\"top\">\r\n   ");

      for (int j=0;j<colCount;j++){
          FoundationField field=fields.get(j); 

          String title=field.getTitle();
          String varName= field.getVarName();
          // Read-only fields get the readonly attribute and a grey background; Name cells are
          // forced to the same state further down.
          boolean isReadOnly= field.isReadOnly(); 
          String isReadOnlyStr="";
          String backGroundColor="background-color: white;";
          if (isReadOnly ) {
              isReadOnlyStr="readonly";
              backGroundColor="background-color: rgb(230, 230, 230);";
          }

          String value=row.getValue(j);
          // Null and empty values both become "", so value is never null for the comparisons and
          // escaping that follow.
          if (value==null || value.isEmpty()) value="";

          String id="";
          // The Length id encodes row and column, for example LENGTH-INPUT0-3 for row 0 at column
          // 3, matching the "-3" suffix validateDisplaySize looks up.
          if (title.equalsIgnoreCase("Length")) id="id='LENGTH-INPUT"+i+"-"+j+"'";
          if (title.equalsIgnoreCase("Name")) {
            // Trimming differs from the original only when there is leading or trailing
            // whitespace, which is what triggers the warning; the id, readonly flag and grey
            // background below apply to every Name cell.
            if (!value.trim().equalsIgnoreCase(value))
              warningTrailingSpace="Warning, trailing spaces have been detected in the value '"+
                value+"' of the column \"Name\".";
              id="id='VAL-INPUT"+i+"-"+j+"'";
              isReadOnlyStr="readonly";
              backGroundColor="background-color: rgb(230, 230, 230);";
          }
          // The Display size id follows the same row-column pattern and is found by its prefix in
          // validateDisplaySize.
          if (title.equalsIgnoreCase("Display size")) id="id='DISPLAYSIZE-INPUT"+i+"-"+j+"'";
          // A Value Set cell writes both a drop-down and a text input. Only the control that gets
          // a non-empty name is submitted, and the other one is hidden through its style.
          if (title.equalsIgnoreCase("Value Set")){
              String selectStyle="";
              String inputStyle="";
              String selectattName="";
              String inputattName="";
              if (isFreeText) {
                  selectStyle="style='display: none;'";
                  inputattName=varName+i+"-"+j;
              }
              else {
                  inputStyle="style='display: none;'";
                  selectattName=varName+i+"-"+j;
              }

      // The select id uses only the row index, so updateAllLength can find each row's drop-down
      // without knowing its column.
      out.write("\r\n          <td  valign=\"middle\" >\r\n           <select name=\"");
      out.print(selectattName);
      out.write("\" id =\"selectValueSetList-");
      out.print(i);
      out.write("\"\r\n           myvar=\"vs-select-");
      out.print(i);
      out.write('"');
      out.write(' ');
      out.print(selectStyle);
      // The drop-down change handler refreshes the length fields but does not call setUpdated, so
      // a value-set change alone does not trigger the unsaved-data prompt on Back.
      out.write("\r\n            onchange=\"updateLength(this,'");
      out.print(i);
      out.write('\'');
      out.write(',');
      out.write('\'');
      out.print(j);
      out.write("');\">\r\n           <option value =-1  >Please select a value...</option>\r\n  ");

               // One option is written per value set, so every row offers the same list.
               for (int k=0;k<rowsValueSets.size();k++){
                  DataRow rowValueSet=rowsValueSets.get(k);
                  String valueSetName=rowValueSet.getValue(0);
                  // An empty name is shown as &nbsp; so the option is not blank. It is assigned
                  // after the escape check, so it is never escaped twice.
                  if (valueSetName==null || valueSetName.isEmpty()) valueSetName="&nbsp;";
                  else valueSetName=escapeHtml(valueSetName);
                  // The length goes into the custom rsclength attribute, which the length scripts
                  // read from the selected option.
                  String valueSetLength=rowValueSet.getValue(5);
                  if (valueSetLength==null || valueSetLength.isEmpty()) valueSetLength="&nbsp;";
                  else valueSetLength=escapeHtml(valueSetLength);
                  String selectedVS="";
                  // valueSetName is already escaped, so value is escaped the same way before
                  // comparing. value is never null here. An empty value never matches an empty set
                  // name, because that name was replaced by &nbsp;.
                  if (escapeHtml(value).equalsIgnoreCase(valueSetName)) selectedVS="selected='selected'";

      out.write("\r\n            <option value =\"");
      out.print(valueSetName);
      out.write('"');
      out.write(' ');
      out.print(selectedVS);
      out.write(" rsclength=\"");
      out.print(valueSetLength);
      out.write("\" >\r\n                ");
      out.print(valueSetName);
      out.write("\r\n            </option>\r\n    ");
 } 
      // The text input holds the current value escaped for the attribute, and is the control used
      // in free-text mode.
      out.write("\r\n            </select>\r\n            <input  size=\"30\" value=\"");
      out.print(escapeHtml(value));
      out.write('"');
      out.write(' ');
      out.print(inputStyle);
      // The input id uses "input" plus the row index, the same id switchFreeText builds from the
      // select's position.
      out.write("\r\n  id=\"input");
      out.print(i);
      out.write("\" onchange=\"setUpdated();\" name=\"");
      out.print(inputattName);
      out.write("\"\r\n  myvar=\"vs-input-");
      out.print(i);
      out.write("\"\r\n  style=\"");
      out.print(backGroundColor);
      out.write("font-size: 12px;border: 1px solid rgb(204, 204, 153);\">\r\n          </td>\r\n    ");
} 
          else { 
      // Every other field is a plain text input whose id, when set, is the Length, Name or Display
      // size id built above.
      out.write("\r\n          <td  valign=\"middle\" >\r\n  <input  size=\"20\" value=\"");
      out.print(escapeHtml(value));
      out.write('"');
      out.write(' ');
      out.print(isReadOnlyStr);
      out.write("\r\n  name=\"");
      // Field names follow varName plus row index, a dash and column index; for example, varName
      // acc at row 2, column 4 gives acc2-4.
      out.print(varName+i+"-"+j);
      out.write('"');
      out.write(' ');
      out.print(id);
      out.write(" onchange=\"setUpdated();\"\r\n  style=\"");
      out.print(backGroundColor);
      out.write("font-size: 12px;border: 1px solid rgb(204, 204, 153);\">\r\n          </td>\r\n    ");
}
      out.write("\r\n    ");
}
      out.write("\r\n      </tr>\r\n    ");
}
      out.write("\r\n   </table>\r\n   </form>\r\n\r\n   <font color=\"red\"><b>");
      // The warning is empty when no Name value had surrounding spaces, so only an empty red block
      // is written.
      out.print(escapeHtml(warningTrailingSpace));
      out.write(" </b></font>\r\n\r\n    ");
 // The save link is written only when there is at least one data row; its container is the element
 // save hides before submitting.
 if (!rows.isEmpty()) { 
      out.write("\r\n        <div id=\"disableDivTag\">\r\n          <a href=\"#\" onclick=\"javascript:save('");
      // The profile id is an Integer and is printed into the script string as is.
      out.print(profileId);
      out.write("','");
      // The step id sits in a single-quoted JavaScript string inside an HTML attribute. The
      // browser decodes entities first and then parses the script, so the inner JavaScript escape
      // is applied first and the HTML escape last. For example, a'b becomes a\'b, then a\&#39;b;
      // the attribute decodes back to a\'b, and the script reads it as a'b.
      out.print(escapeHtml(escapeJs(currentStepId)));
      out.write("');\">\r\n          <img src=\"images/btn-save.gif\"  border=\"0\" />\r\n          </a>\r\n        </div>\r\n     ");
} 
      out.write("\r\n   ");

  }
  catch (Exception e){
      // The stack trace goes to standard error, and the same exception is also rendered into the
      // page body.
      e.printStackTrace();
      BusinessRulesEditorGridUtils.printExceptionToPage(out, e);
  }

      // Reached after both normal completion and a caught exception, so the document is always
      // closed.
      out.write("\r\n</body>\r\n</html>");
    } catch (Throwable t) {
      // A skip-page signal stops the page without error handling; any other Throwable is reported
      // through the page context.
      if (!(t instanceof SkipPageException)){
        out = _jspx_out;
        // Output still in the buffer is discarded so the error page starts clean; anything already
        // flushed by autoflush cannot be taken back.
        if (out != null && out.getBufferSize() != 0)
          out.clearBuffer();
        // handlePageException forwards to the error page set in getPageContext.
        if (_jspx_page_context != null) _jspx_page_context.handlePageException(t);
      }
    } finally {
      // The page context is released on every path, including after errors.
      if (_jspxFactory != null) _jspxFactory.releasePageContext(_jspx_page_context);
    }
  }
}
