/*
 * Writes a text input, an optional loading indicator, a choices container and a script that
 * creates an Ajax.Autocompleter bound to them. Element ids and the script variable name are all
 * built from the identifier parameter. For identifier "city" the input id is "city", the container
 * is "autocomplete_choicescity" and the variable is "autocompcity", which the optional onclick
 * attribute calls. Parameters are cut down to name characters, escaped before output, or dropped
 * when they fail a pattern.
 */
package org.apache.jsp;

import com.pritetec.configurator.knowledge.bre.BusinessRulesEditorGridUtils;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspFactory;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.SkipPageException;

import org.apache.commons.lang.StringEscapeUtils;

public final class autoCompleteInput_jsp extends org.apache.jasper.runtime.HttpJspBase
    implements org.apache.jasper.runtime.JspSourceDependent {

  private static java.util.List _jspx_dependants;

  public java.lang.Object getDependants() {
    return _jspx_dependants;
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
    javax.servlet.jsp.PageContext _jspx_page_context = null;


    try {
      _jspxFactory = JspFactory.getDefaultFactory();
      response.setContentType("text/html");
      pageContext = _jspxFactory.getPageContext(this, request, response,
      			null, true, 8192, true);
      _jspx_page_context = pageContext;
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;

      out.write('\r');
      out.write('\n');

//////////////////////////////// parameters ///////////////////////////////////////////	

	String identifier = request.getParameter("identifier");
	if (identifier == null){
		identifier = "";
	}
	// Keeps only Unicode letters, digits, _ and $, e.g. "my-field 1" becomes "myfield1". This lets
	// identifier go unescaped into ids, the variable name and the onclick code. An empty result
	// stays empty.
	identifier = identifier.replaceAll("[^\\p{L}\\p{N}_$]", "");
	
	
	String indicatorId = request.getParameter("indicatorId");
	boolean hasDefaultIndicator = false;
	// Without indicatorId, an id is built from identifier and this page writes the indicator span
	// itself. With one given, no span is written and the id only goes to the autocompleter.
	if (indicatorId == null){
		hasDefaultIndicator = true;
		indicatorId = "indicator" + identifier;
	}

	String requestParameters = request.getParameter("requestParameters");
	if (requestParameters == null){
		requestParameters = "";
	}
	
	String inputSize = request.getParameter("inputSize");
	if ( inputSize == null){
		inputSize = "";
	} else {
		// The size value is XML-escaped and single-quoted, so a quote in it becomes an entity
		// instead of ending the attribute.
		inputSize = "size='" + StringEscapeUtils.escapeXml(inputSize)
					 + "'";
	}
	
	String url = request.getParameter("url");
	if (url == null){
		url = "not set";		
	}

	// A function name, dotted or not, as callback and afterUpdateElement must be.
	String jsFunctionName = "[\\p{L}_$][\\p{L}\\p{N}_$]*(\\.[\\p{L}_$][\\p{L}\\p{N}_$]*)*";
	String callback = request.getParameter("callback");
	// A matching name is wrapped in a function that passes on inputField and queryString. The
	// leading comma is needed because it follows the parameters entry, and a missing or
	// non-matching value is dropped.
	if (callback != null && callback.matches(jsFunctionName)){
		callback = ",callback: function(inputField,queryString) { return " + callback + "(inputField,queryString);}";
	} else {
		callback = "";
	}
		
	String afterUpdateElement = request.getParameter("afterUpdateElement");
	if (afterUpdateElement != null && afterUpdateElement.matches(jsFunctionName)){
		// afterUpdateElement is passed by name, with the same leading comma and the same fallback
		// to "".
		afterUpdateElement = ",afterUpdateElement: " + afterUpdateElement;
	} else {
		afterUpdateElement = "";
	}	
	
	String isActivateOnClick = request.getParameter("isActivateOnClick");
	String onClickAttribute = "";
	// Any value, even an empty one, turns on activation on click.
	if (isActivateOnClick != null){
		onClickAttribute = "onclick=" + "'"
								+ "autocomp"
								+ identifier
								+ ".activate();"
								+ "'";
	}	

      out.write("\r\n\r\n \t <input type=\"text\" \r\n \t \t\tid=\"");
      out.print(identifier);
      out.write("\" \r\n \t \t\tname=\"");
      out.print(identifier);
      out.write("\"\r\n \t \t\t");
      out.print(inputSize);
      out.write("\r\n \t \t\t");
      out.print(onClickAttribute);
      out.write("\r\n \t />\r\n");

if (hasDefaultIndicator){
	
      out.write("\r\n");
      out.print(BusinessRulesEditorGridUtils.getHTMLSpanIndicatorLoading(indicatorId));
      out.write("\r\n");

}

      out.write("\r\n\t <div id=\"");
      out.print("autocomplete_choices" + identifier);
      out.write("\" class=\"autocomplete\"></div>\r\n\t \r\n\t<script type=\"text/javascript\">\r\n\t\tvar ");
      out.print( "autocomp" + identifier);
      out.write("=new Ajax.Autocompleter('");
      out.print( identifier);
      out.write("','");
      out.print( "autocomplete_choices" + identifier);
      out.write('\'');
      out.write(',');
      out.write('\'');
      // The url sits in a single-quoted JavaScript string, so it is escaped; a missing url yields
      // the placeholder "not set".
      out.print( StringEscapeUtils.escapeJavaScript(url));
      out.write("', { \r\n\t\t\tindicator: '");
      out.print( StringEscapeUtils.escapeJavaScript(indicatorId));
      out.write("',\r\n\t\t\tparameters: '");
      // Builds "identifier=<identifier>&<requestParameters>", e.g. "identifier=city&type=1". With
      // no requestParameters the string ends in a bare "&".
      out.print( "identifier" + "=" + identifier);
      out.write('&');
      out.print( StringEscapeUtils.escapeJavaScript(requestParameters));
      out.write("'\r\n\t\t\t");
      out.print( callback);
      out.write("\r\n\t\t    ");
      out.print( afterUpdateElement);
      out.write("\r\n\t\t});\r\n\t</script>\r\n");
    } catch (Throwable t) {
      // On any failure other than SkipPageException, buffered output is discarded and the
      // exception is handed to the page context.
      if (!(t instanceof SkipPageException)){
        out = _jspx_out;
        if (out != null && out.getBufferSize() != 0)
          out.clearBuffer();
        if (_jspx_page_context != null) _jspx_page_context.handlePageException(t);
      }
    } finally {
      // Returns the page context to the factory whether or not the page failed.
      if (_jspxFactory != null) _jspxFactory.releasePageContext(_jspx_page_context);
    }
  }
}
