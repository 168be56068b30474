/*
 * Builds a TEMPLATE_BUTTON click instruction from the search attribute and a single parameter,
 * which is emitted as "CLICK_BY=<attribute>##%!%##PARAM1=<value>".
 */
package com.pritetec.configurator.autoinjectors.navigation.html.templates;

import com.pritetec.configurator.autoinjectors.navigation.html.HTMLNavigationEngine;

import java.util.Properties;

public class TemplateButton implements HTMLTemplate{

	@Override
	public String getOutput(Properties properties, HTMLNavigationEngine htmlNavigationEngine) throws Exception {
		StringBuffer buffer=new StringBuffer();
		buffer.append("TEMPLATE_BUTTON CLICK_BY=");
		String searchAttribute=properties.getProperty("search_attribute");
		buffer.append(searchAttribute);
		
		buffer.append("##%!%##");
		
		buffer.append("PARAM1=");
		// The attribute's own value is read first and is then replaced entirely for ONCLICK, with
		// no fallback to it if Para-1 is missing.
		String param1=properties.getProperty(searchAttribute);
		if (searchAttribute.equalsIgnoreCase("ONCLICK")) {
			// For onclick buttons, take parameter-1 instead of the onclick value
			param1=(String) properties.get("Para-1");
		}
		// Only a missing value is rejected; an empty string passes and is emitted as "PARAM1="
		// with nothing after it.
		if (param1==null) {
			throw new Exception("Missing PARAM1 value for CLICK_BY=" + searchAttribute);
		}
		buffer.append(param1);
		buffer.append("\n");
		return buffer.toString();
	}

}
