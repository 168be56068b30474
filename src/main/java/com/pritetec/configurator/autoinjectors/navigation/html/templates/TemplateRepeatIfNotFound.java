/*
 * Returns the fixed line TEMPLATE_REPEAT_IF_NOT_FOUND plus a newline and ignores both arguments,
 * so null properties are accepted.
 */
package com.pritetec.configurator.autoinjectors.navigation.html.templates;

import com.pritetec.configurator.autoinjectors.navigation.html.HTMLNavigationEngine;

import java.util.Properties;

public class TemplateRepeatIfNotFound
	implements HTMLTemplate
{
	 public TemplateRepeatIfNotFound()
	 {
	 }
	 
	 public String getOutput
	 (	Properties properties,
	 	HTMLNavigationEngine engine
	 )
	 	throws Exception
	 {
		 StringBuffer buffer = new StringBuffer();
		 buffer.append("TEMPLATE_REPEAT_IF_NOT_FOUND");
		 buffer.append("\n");
		 return buffer.toString();
	 }	
}
