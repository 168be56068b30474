/*
 * Returns the fixed line TEMPLATE_NO_DOM_LOADING plus a newline without reading either argument,
 * so null properties are accepted.
 */
package com.pritetec.configurator.autoinjectors.navigation.html.templates;

import com.pritetec.configurator.autoinjectors.navigation.html.HTMLNavigationEngine;

import java.util.Properties;

public class TemplateNoDOMLoading
	implements HTMLTemplate
{
	
	 public TemplateNoDOMLoading()
	 {
	 }
	 
	 public String getOutput
	 (	Properties properties,
	 	HTMLNavigationEngine engine
	 )
	 	throws Exception
	 {
		 StringBuffer buffer = new StringBuffer();
		 buffer.append("TEMPLATE_NO_DOM_LOADING");
		 buffer.append("\n");
		 return buffer.toString();
	 }	
	 
}
