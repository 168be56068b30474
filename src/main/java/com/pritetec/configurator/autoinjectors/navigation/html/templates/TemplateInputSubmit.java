/*
 * Builds a TEMPLATE_INPUT_SUBMIT instruction whose PARAM1 is the search attribute's value, or
 * Para-1 when that value is blank. The method throws only when both are blank.
 */
package com.pritetec.configurator.autoinjectors.navigation.html.templates;

import com.pritetec.configurator.autoinjectors.navigation.html.HTMLNavigationEngine;

import java.util.Properties;

public class TemplateInputSubmit implements HTMLTemplate {

	@Override
	public String getOutput(Properties properties, HTMLNavigationEngine htmlNavigationEngine) throws Exception {
		StringBuffer buffer=new StringBuffer();
		buffer.append("TEMPLATE_INPUT_SUBMIT INPUT_BY=");
		// Hashtable.get is used here rather than getProperty, so Properties defaults are not
		// consulted, and a non-String value would cause a ClassCastException.
		String searchAttribute= (String) properties.get("search_attribute");
		buffer.append(searchAttribute);
		buffer.append("##%!%##");
		buffer.append("PARAM1=");
		String param1=(String) properties.get(searchAttribute);
		// The fallback covers both an absent and an empty attribute value.
		if(param1 == null || param1.equalsIgnoreCase("")) {
			param1=(String) properties.get("Para-1");
			if(param1 == null || param1.equalsIgnoreCase("")) {
				throw new Exception ("TEMPLATE_INPUT_SUBMIT, you must add a value in the column 'parameter-1' of the navigation because you are using the 'search-by' column.");
			}
		}
		buffer.append(param1);
		buffer.append("\n");
		return buffer.toString();
	}

}
