/*
 * Turns Para-1 into one TEMPLATE_LOAD_URL line: LOAD_URL_TYPE=URL, the separator, then
 * PARAM1=<url>. A missing or empty Para-1 raises an exception instead of producing a line.
 */
package com.pritetec.configurator.autoinjectors.navigation.html.templates;

import com.pritetec.configurator.autoinjectors.navigation.html.HTMLNavigationEngine;

import java.util.Properties;

public class TemplateLoadURL implements HTMLTemplate
{
	public TemplateLoadURL()
	{
	}
	
	public String getOutput(Properties properties,
			HTMLNavigationEngine engine)
	throws Exception
	{
		StringBuffer buffer = new StringBuffer();
		String searchAttribute = null;

		
		// The URL to load
		String param1 = properties.getProperty("Para-1");
		if (param1 == null ||
				param1.equalsIgnoreCase(""))
		{
			throw new Exception("The URL value is missing for the LOAD_URL template.");
		}else{
			buffer.append("TEMPLATE_LOAD_URL LOAD_URL_TYPE=");
			searchAttribute = "URL";
			buffer.append(searchAttribute);
			buffer.append("##%!%##");
			buffer.append("PARAM1=");
			// The two portal tokens are matched ignoring case and replaced by login addresses that
			// keep #PORTAL_HOST_NAME# and #PORTAL_HTTP_PORT# as literal text. Any other value is
			// written unchanged.
			if (param1.equalsIgnoreCase("#OA_R12_PORTAL#")){
				param1 = "http://#PORTAL_HOST_NAME#:#PORTAL_HTTP_PORT#/OA_HTML/AppsLogin";
			}else if (param1.equalsIgnoreCase("#OA_R11_PORTAL#")){
				param1 = "http://#PORTAL_HOST_NAME#:#PORTAL_HTTP_PORT#/OA_HTML/AppsLocalLogin.jsp";
			}
			buffer.append(param1);
			buffer.append("\n");

			return buffer.toString();
		}
	}

}
