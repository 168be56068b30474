/*
 * Converts Para-1 into a TEMPLATE_SLEEP TIME=<value> line, e.g. Para-1 of 2000 gives
 * TEMPLATE_SLEEP TIME=2000. A whitespace-only value counts as missing and throws, while any other
 * value is copied as text without parsing or trimming.
 */
package com.pritetec.configurator.autoinjectors.navigation.html.templates;

import com.pritetec.configurator.autoinjectors.navigation.html.HTMLNavigationEngine;

import java.util.Properties;

public class TemplateSleep
	implements HTMLTemplate
{
	
	 public TemplateSleep()
	 {
	 }
	 
	 public String getOutput
	 (	Properties properties,
	 	HTMLNavigationEngine engine
	 )
	 	throws Exception
	 {
		 StringBuffer buffer = new StringBuffer();

		 String navParam1 = properties.getProperty("Para-1");
		 if (navParam1 == null || navParam1.trim().equalsIgnoreCase("")){
			 throw new Exception("the PARAM-1 (time in ms) is missing in the navigation for this template SLEEP");
		 }
		 buffer.append("TEMPLATE_SLEEP TIME="+navParam1);
		 buffer.append("\n");

		 return buffer.toString();
	 }
	 
}
