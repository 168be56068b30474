/*
 * Renders an HTML warning fragment listing data that the given labels select but whose navigation
 * the given scenario does not reference. It reads scenarioId and a comma-separated label list from
 * the request, asks DataService for the matching entries, and writes one table row per entry. The
 * warning and table are written only when at least one entry comes back; otherwise the response
 * holds only whitespace.
 */
package org.apache.jsp;

import com.pritetec.configurator.domain.NavigationMappersInLabelsButNotInScenario;
import com.pritetec.configurator.service.DataService;
import com.pritetec.configurator.utility.SCUtil;
import com.pritetec.configurator.utility.SpringUtil;

import java.io.IOException;
import java.text.NumberFormat;
import java.util.Arrays;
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
import org.apache.jasper.runtime.JspSourceDependent;

public final class navigationsInDataButNotInScenario_jsp extends HttpJspBase
    implements JspSourceDependent {

  /**
   * Never assigned, so getDependants returns null for this page.
   */
  private static List jspDependants;

  public Object getDependants() {
    return jspDependants;
  }

  /**
   * Same escaping as the job output page: null prints as the word null, and ampersand, angle
   * brackets and both quote characters become entities before they reach the table cells.
   */
  private static String escapeHtml(Object value) {
    String s = String.valueOf(value);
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
      response.setContentType("text/html");
      // With no error page given, exceptions are left to the page context's default handling in
      // the catch below.
      pageContext = _jspxFactory.getPageContext(this, request, response,
      			null, true, 8192, true);
      _jspx_page_context = pageContext;
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;

      out.write("\r\n\r\n\r\n\r\n\r\n\r\n\r\n  \r\n  ");

  Integer scenarioId = SCUtil.getIntegerProperty(request, "scenarioId");
  String commaDelimitedLabelList = request.getParameter("commaDelimitedLabelList");
  // The list is split on commas only, without trimming, so "A, B" yields "A" and " B". A missing
  // parameter makes split throw, which ends in the outer catch.
  List<String> labels = Arrays.asList(commaDelimitedLabelList.split(",")); 
  List<NavigationMappersInLabelsButNotInScenario> navigationMappersInDataForLabelsButNotInScenario = SpringUtil.getBean(DataService.class).getNavigationMappersInLabelsButNotInScenario(labels,scenarioId);      
  if (navigationMappersInDataForLabelsButNotInScenario.size() > 0) 
  {
      out.write("\r\n\r\n <blockquote>\r\n     <font color=\"red\"><b>WARNING:</b></font><br/>\r\n     The following navigations are referenced by the data selected by the labels specified in the generation profile, \r\n     but are not referenced by the scenario specified in the generation profile.  \r\n     Because this data is mapped to a navigation that is not referenced by the given scenario, it will not be present in the generated BWP.\r\n     This is usually not desirable.   \r\n     <div >&nbsp;</div>\r\n      <table style=\"border-collapse:collapse\" cellpadding=\"1\" cellspacing=\"0\" border=\"0\"\r\n        summary=\"\">\r\n          <tr>\r\n            <th width=\"29%\" class=\"tableHeader1\" style=\"border-left:1px solid #f7f7e7\" scope=\"col\">Label</th>\r\n            <th width=\"29%\" class=\"tableHeader1\" scope=\"col\">Navigation</th>\r\n            <th width=\"29%\" class=\"tableHeader1\" scope=\"col\">Table Name</th>\r\n            <th width=\"13%\" class=\"tableHeader1\" scope=\"col\">Row Count</th>\r\n          </tr>\r\n    ");

    // Uses the server's default locale, so a row count of 1234567 prints with that locale's digit
    // grouping, for example 1,234,567 in English.
    NumberFormat numberFormat = NumberFormat.getNumberInstance();
    for (NavigationMappersInLabelsButNotInScenario x : navigationMappersInDataForLabelsButNotInScenario) {
    
      out.write("\r\n    <tr>\r\n    <td class=\"cellEven\" style=\"border:1px solid #cccc99\">");
      out.print( escapeHtml(x.getLabel()) );
      out.write("</td>\r\n    <td class=\"cellEven\" style=\"border:1px solid #cccc99\">");
      // An entry with no navigation mapper shows N/A in the Navigation column.
      out.print( escapeHtml(x.getNavigationMapper() == null ? "N/A" : x.getNavigationMapper()) );
      out.write("</td>\r\n    <td class=\"cellEven\" style=\"border:1px solid #cccc99\">");
      out.print( escapeHtml(x.getInventoryName()) );
      out.write("</td>\r\n    <td class=\"cellEven\" style=\"border:1px solid #cccc99\">");
      out.print( numberFormat.format(x.getRowCount()) );
      out.write("</td>\r\n    </tr>              \r\n    ");

    }
    
      out.write("          \r\n    </table>\r\n</blockquote>\r\n\r\n");

}
    
      out.write('\r');
      out.write('\n');
    } catch (Throwable t) {
      // A SkipPageException is ignored; for any other failure the buffered fragment is cleared
      // before the page context handles the error.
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
