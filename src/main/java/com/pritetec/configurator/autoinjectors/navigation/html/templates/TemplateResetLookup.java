/*
 * Returns the fixed line TEMPLATE_RESET_LOOKUP plus a newline and ignores both arguments, so null
 * properties are accepted.
 */
package com.pritetec.configurator.autoinjectors.navigation.html.templates;

import com.pritetec.configurator.autoinjectors.navigation.html.HTMLNavigationEngine;

import java.util.Properties;

public class TemplateResetLookup
	implements HTMLTemplate
{
	 public TemplateResetLookup()
	 {
	 }
	 
	 public String getOutput
	 (	Properties properties,
	 	HTMLNavigationEngine engine
	 )
	 	throws Exception
	 {
		 StringBuffer buffer = new StringBuffer();
		 buffer.append("TEMPLATE_RESET_LOOKUP");
		 buffer.append("\n");
		 return buffer.toString();
	 }	
}
