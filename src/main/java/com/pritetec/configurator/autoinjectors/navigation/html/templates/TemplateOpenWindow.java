/*
 * Returns the fixed line TEMPLATE_OPEN_WINDOW plus a newline without reading either argument, so a
 * null properties argument is accepted.
 */
package com.pritetec.configurator.autoinjectors.navigation.html.templates;

import com.pritetec.configurator.autoinjectors.navigation.html.HTMLNavigationEngine;

import java.util.Properties;

public class TemplateOpenWindow
	implements HTMLTemplate
{
	
	 public TemplateOpenWindow()
	 {
	 }
	 
	 public String getOutput
	 (	Properties properties,
	 	HTMLNavigationEngine engine
	 )
	 	throws Exception
	 {
		 StringBuffer buffer = new StringBuffer();
		 buffer.append("TEMPLATE_OPEN_WINDOW");
		 buffer.append("\n");
		 return buffer.toString();
	 }

}
