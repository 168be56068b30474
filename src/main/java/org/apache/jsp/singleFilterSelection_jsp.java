/*
 * Renders a scrollable box of inputs, one per distinct filter name that DataService returns for
 * the audit or non-audit case chosen by the isAudit parameter, followed by a read-only text box.
 * Request parameters set the box id and input name, the input type, the size, and the two values
 * passed to renderTableRows in each onclick handler; absent ones fall back to defaults. Every
 * value is escaped before output, with escapeJs applied before escapeHtml for values placed inside
 * script strings. Inputs are written only when the name matches one of four known names, ignoring
 * case, and each branch picks its own id prefix and select-all element.
 */
package org.apache.jsp;

import com.pritetec.configurator.service.DataService;
import com.pritetec.configurator.utility.CurrentProjectContextHolder;
import com.pritetec.configurator.utility.SCUtil;
import com.pritetec.configurator.utility.SpringUtil;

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

/**
 * This jsp page renders the distinct filters as selectable inputs,
 * followed by a read-only text box, for inclusion in report pages.
 */
public final class singleFilterSelection_jsp extends org.apache.jasper.runtime.HttpJspBase
    implements org.apache.jasper.runtime.JspSourceDependent {

  /**
   * Never assigned, so getDependants reports no included pages.
   */
  private static java.util.List jspDependants;

  public Object getDependants() {
    return jspDependants;
  }

  /**
   * Replaces the five HTML-special characters, so a<"b" becomes a&lt;&quot;b&quot;. A null input
   * returns null, which out.print writes as "null".
   */
  private static String escapeHtml(String value) {
    if (value == null) {
      return null;
    }
    StringBuilder sb = new StringBuilder(value.length());
    for (int i = 0; i < value.length(); i++) {
      char c = value.charAt(i);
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
    if (value == null) {
      return null;
    }
    StringBuilder sb = new StringBuilder(value.length());
    for (int i = 0; i < value.length(); i++) {
      char c = value.charAt(i);
      switch (c) {
        case '\\': sb.append("\\\\"); break;
        case '\'': sb.append("\\'"); break;
        case '"': sb.append("\\\""); break;
        case '\n': sb.append("\\n"); break;
        case '\r': sb.append("\\r"); break;
        case '<': sb.append("\\u003C"); break;
        case '>': sb.append("\\u003E"); break;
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
      response.setContentType("text/html");
      pageContext = _jspxFactory.getPageContext(this, request, response,
    			"generic_error.jsp", true, 8192, true);
      _jspx_page_context = pageContext;
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;

      out.write("\r\n\r\n\r\n\r\n\r\n\r\n\r\n\r\n");
      request.getSession(false);
      CurrentProjectContextHolder.getProject();
      // The flag selects which distinct filters DataService returns. The list must not be null,
      // since its size drives the loop below.
      boolean isAudit = SCUtil.getYesOrNoAsBoolean(request.getParameter("isAudit"));
      List<String> distinctFilters = SpringUtil.getBean(DataService.class).getDistinctFilters(isAudit);

      
      
	String rootMenuId = request.getParameter("rootMenuId");
	String rootMenuPrompt  = request.getParameter("rootMenuPrompt");
	if (rootMenuPrompt != null)
	{
		// Undoes one level of entity encoding before escaping below. This way "A &amp; B" is
		// output as "A &amp; B", not "A &amp;amp; B".
		rootMenuPrompt = rootMenuPrompt.replaceAll("&amp;", "&");
	}
	//mode of filter
	String filterSelectionType = request.getParameter("filterSelectionType");
	// Defaults are radio inputs, a 500px by 300px box and the name singleFilterSelection. Each is
	// used only when its parameter is absent; an empty string is kept as given.
	if (filterSelectionType == null)
	{
		filterSelectionType = "radio";
	}
	
	String widthParameter  = request.getParameter("widthParameter");
	if (widthParameter == null)
	{
		widthParameter = "500px";
	}
	
	String heightParameter  = request.getParameter("heightParameter");
	if (heightParameter == null)
	{
		heightParameter = "300px";
	}
	String resultName  = request.getParameter("resultName");
	if (resultName == null)
	{
		resultName = "singleFilterSelection";
	}
	// The suffix is added to the raw name before escaping, so the whole id is escaped exactly
	// once. Escaping the already escaped name would turn &amp; into &amp;amp;.
	String textBoxName = escapeHtml(resultName + "TextBox");
	resultName = escapeHtml(resultName);
	// Width, height and type land only in HTML attributes, so HTML escaping alone covers them.
	widthParameter = escapeHtml(widthParameter);
	heightParameter = escapeHtml(heightParameter);
	filterSelectionType = escapeHtml(filterSelectionType);
	// The escape order matters. These values sit in a JS string literal inside an HTML attribute,
	// and the browser decodes entities before parsing the script. For example, it's becomes it\'s,
	// then it\&#39;s, and attribute decoding turns it back into it\'s.
	rootMenuId = escapeHtml(escapeJs(rootMenuId));
	rootMenuPrompt = escapeHtml(escapeJs(rootMenuPrompt));

      out.write("\r\n   \t<div id=\"");
      out.print( resultName );
      out.write("\" style=\"border: 1px black solid; width: ");
      out.print( widthParameter );
      out.write("; height: ");
      out.print( heightParameter );
      out.write("; overflow:auto;\">\r\n");
 // Each filter is escaped once, and the same text serves as id suffix, value and visible label. An
 // empty list leaves the box empty.
 for (int i=0;i< distinctFilters.size();i++)
   {
   String filter = escapeHtml(distinctFilters.get(i));
   // Compared after escaping, which leaves the four known names unchanged. Matching ignores case,
   // so BR100ReportSourceFilters also selects this branch. Any other name writes no inputs.
   if (resultName.equalsIgnoreCase("br100ReportSourceFilters")) 
   { 

      out.write("\r\n \t<input id=\"filterBR100_");
      out.print( filter );
      out.write("\" onclick=\"ProjectCommand.checkSelectAllCondition(this, 'filterBR100_', $('selectAllFilters'));renderTableRows('");
      out.print( rootMenuId );
      // The closing quote of the first argument, the comma and the opening quote of the second are
      // written as separate characters.
      out.write('\'');
      out.write(',');
      out.write('\'');
      out.print( rootMenuPrompt );
      // Only the BR100 branch passes a third argument, the current value of the scenarioToReportBy
      // element, and calls resetProfile afterwards.
      out.write("', $('");
      out.print( "scenarioToReportBy" );
      out.write("').value);resetProfile();\" statusCB=\"0\" name=\"");
      out.print(resultName);
      out.write("\" type=\"");
      out.print(filterSelectionType);
      out.write("\" value=\"");
      out.print(filter);
      out.write("\"></input>");
      out.print(filter);
      out.write("<br/>\r\n");
   } 
   else if(resultName.equalsIgnoreCase("comparisonReportSourceFilters")){ 
      // The source, target and audit branches differ only in id prefix and select-all element, and
      // each passes two arguments to renderTableRows.
      out.write("\r\n\t<input id=\"filterCompareSource_");
      out.print( filter );
      out.write("\" onclick=\"ProjectCommand.checkSelectAllCondition(this, 'filterCompareSource_', $('selectAllSourceFilters'));renderTableRows('");
      out.print( rootMenuId );
      out.write('\'');
      out.write(',');
      out.write('\'');
      out.print( rootMenuPrompt );
      out.write("');\" statusCB=\"0\" name=\"");
      out.print(resultName);
      out.write("\" type=\"");
      out.print(filterSelectionType);
      out.write("\" value=\"");
      out.print(filter);
      out.write("\"></input>");
      out.print(filter);
      out.write("<br/>\r\n");
     }
    else if(resultName.equalsIgnoreCase("comparisonReportTargetFilters"))
    { 
      out.write("\r\n\t<input id=\"filterCompareTarget_");
      out.print( filter );
      out.write("\" onclick=\"ProjectCommand.checkSelectAllCondition(this, 'filterCompareTarget_', $('selectAllTargetFilters'));renderTableRows('");
      out.print( rootMenuId );
      out.write('\'');
      out.write(',');
      out.write('\'');
      out.print( rootMenuPrompt );
      out.write("');\" statusCB=\"0\" name=\"");
      out.print(resultName);
      out.write("\" type=\"");
      out.print(filterSelectionType);
      out.write("\" value=\"");
      out.print(filter);
      out.write("\"></input>");
      out.print(filter);
      out.write("<br/>\r\n");
    }
    else if(resultName.equalsIgnoreCase("auditReportSourceFilters"))//AUDIT
    { 
      out.write("\r\n\t<input id=\"filterAudit_");
      out.print(filter);
      out.write("\" onclick=\"ProjectCommand.checkSelectAllCondition(this, 'filterAudit_', $('selectAllAuditFilters'));renderTableRows('");
      out.print( rootMenuId );
      out.write('\'');
      out.write(',');
      out.write('\'');
      out.print( rootMenuPrompt );
      out.write("');\" statusCB=\"0\" name=\"");
      out.print(resultName);
      out.write("\" type=\"");
      out.print(filterSelectionType);
      out.write("\" value=\"");
      out.print(filter);
      out.write("\"></input>");
      out.print(filter);
      out.write("<br/>\r\n");
    }
 } 

      // The text box is both readonly and disabled, and browsers do not submit disabled controls
      // with a form.
      out.write("\r\n   </div>\r\n   <br/>\r\n   <input id=\"");
      out.print( textBoxName );
      out.write("\" name=\"");
      out.print( textBoxName );
      out.write("\" readonly=\"readonly\" disabled=\"true\"  style=\"width: ");
      out.print( widthParameter );
      out.write(";\">\r\n   <br/>");
     } catch (Throwable t) {
      // Same handling as the status page: a SkipPageException is ignored, otherwise buffered
      // output is cleared and the throwable goes to handlePageException.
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
