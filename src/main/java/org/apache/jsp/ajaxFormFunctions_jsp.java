/*
 * Writes a script block that, once the document is ready, builds an options object from request
 * parameters and binds it with jQuery's ajaxForm to the form whose id comes from formIdentifier.
 * Each parameter is read with a default and then passed through one of three filters before
 * output. Values placed inside quotes get JavaScript string escaping, callback names must match
 * JS_NAME, and the extra options must match a comma-separated JS_OPTION list. A value that fails a
 * match is replaced by an empty string instead of being written.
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
import javax.servlet.jsp.SkipPageException;

import org.apache.commons.lang.StringEscapeUtils;

public final class ajaxFormFunctions_jsp extends org.apache.jasper.runtime.HttpJspBase
    implements org.apache.jasper.runtime.JspSourceDependent {

  /**
   * No static block fills this list, so it stays null and getDependants returns null.
   */
  private static java.util.List _jspx_dependants;

  public java.lang.Object getDependants() {
    return _jspx_dependants;
  }

  // A function or object name, dotted or not.
  private static final String JS_NAME = "[A-Za-z_$][A-Za-z0-9_$]*(\\.[A-Za-z_$][A-Za-z0-9_$]*)*";

  /**
   * Returns s unchanged only when the whole string matches JS_NAME, otherwise "". For example
   * "app.onSave" passes, while "alert(1)" fails on the parentheses and gives "". s must not be
   * null; each caller first replaces a missing parameter with "".
   */
  private static String jsFunctionName(String s) {
    return s.matches(JS_NAME) ? s : "";
  }

  // One extra "name: value" option: the value a function or object name, a number or a quoted text.
  private static final String JS_OPTION = "\\s*[A-Za-z_$][A-Za-z0-9_$]*\\s*:\\s*(" + JS_NAME + "|-?[0-9]+(\\.[0-9]+)?|'[^'\\\\<\\r\\n]*')\\s*";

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
      // Arguments are: no error page, a session is needed, an 8192-character buffer, and autoflush
      // on.
      pageContext = _jspxFactory.getPageContext(this, request, response,
      			null, true, 8192, true);
      _jspx_page_context = pageContext;
      application = pageContext.getServletContext();
      config = pageContext.getServletConfig();
      session = pageContext.getSession();
      out = pageContext.getOut();
      _jspx_out = out;

// A missing formIdentifier falls back to a fixed placeholder text, so the script is still written
// with some selector.
String formIdentifier = request.getParameter("formIdentifier");
if (formIdentifier == null) 
{
	formIdentifier = "not set";
}

String dataType = request.getParameter("dataType");
if (dataType == null) 
{
	dataType = "xml";
}
	
String beforeSubmitFunctionName = request.getParameter("beforeSubmitFunctionName");
if ( beforeSubmitFunctionName == null) 
{
	beforeSubmitFunctionName = "";
}

String successFunctionName = request.getParameter("successFunctionName");
if ( successFunctionName == null) 
{
	successFunctionName = "";
}

String errorFunctionName = request.getParameter("errorFunctionName");
if ( errorFunctionName == null) 
{
	errorFunctionName = "";
}

String ajaxFormSubmitErrorElementId = request.getParameter("ajaxFormSubmitErrorElementId");
if ( ajaxFormSubmitErrorElementId == null) 
{
	ajaxFormSubmitErrorElementId = "ajaxFormSubmitErrorElement not set";
}

String ajaxFormSavingInProgressIndicatorElementId = request.getParameter("ajaxFormSavingInProgressIndicatorElementId");
if ( ajaxFormSavingInProgressIndicatorElementId == null) 
{
	ajaxFormSavingInProgressIndicatorElementId = "ajaxFormSavingIndicatorElement not set";
}

String ajaxFormSavingCompletedElementId = request.getParameter("ajaxFormSavingCompletedElementId");
if ( ajaxFormSavingCompletedElementId == null) 
{
	ajaxFormSavingCompletedElementId = "ajaxFormSavingCompletedElementId not set";
}

String ajaxFormExtraOptions = request.getParameter("ajaxFormExtraOptions");
// The whole string must be one or more JS_OPTION entries separated by commas. For example
// "timeout: 3000, target: '#out'" matches, while a null value or any text outside the pattern is
// dropped to "".
if ( ajaxFormExtraOptions == null || !ajaxFormExtraOptions.matches(JS_OPTION + "(," + JS_OPTION + ")*")) 
{
	ajaxFormExtraOptions = "";
} else {
	// The leading comma is needed because the options are written straight after the error entry
	// inside the object literal.
	ajaxFormExtraOptions =", " + ajaxFormExtraOptions;
}


      out.write("\r\n\t<script type=\"text/javascript\">\r\n    \t\r\n    \tjQuery(document).ready(function() { \r\n        \tvar options = { \r\n\t\t\t\t\tdataType: '");
      // Escaping keeps a quote or backslash in dataType from ending the single-quoted string
      // early.
      out.print(StringEscapeUtils.escapeJavaScript(dataType));
      out.write("'\r\n\t\t\t\t\t,beforeSubmit: ");
      out.print(jsFunctionName(beforeSubmitFunctionName));
      out.write("\r\n        \t        ,success:  ");
      out.print(jsFunctionName(successFunctionName));
      out.write("\r\n        \t        ,error:  ");
      out.print(jsFunctionName(errorFunctionName));
      out.write("\r\n        \t        ");
      out.print(ajaxFormExtraOptions);
      out.write("\r\n        \t    }; \r\n    \t    \r\n            jQuery('#");
      // formIdentifier sits inside a single-quoted selector, so it gets the same JavaScript
      // escaping.
      out.print(StringEscapeUtils.escapeJavaScript(formIdentifier));
      out.write("').ajaxForm(options); \r\n        }); \r\n    </script>\r\n    \r\n");
    } catch (Throwable t) {
      // On any failure other than SkipPageException, buffered output is discarded so a
      // half-written script is not sent, and the exception is handed to the page context.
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
