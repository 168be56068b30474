/*
 * Builds a TEMPLATE_INPUT instruction that locates a field by the search attribute and supplies
 * the value to enter. For example, id=user with the column value bob gives "TEMPLATE_INPUT
 * INPUT_BY=id##%!%##PARAM1=user##%!%##PARAM2=bob".
 */
package com.pritetec.configurator.autoinjectors.navigation.html.templates;

import com.pritetec.configurator.autoinjectors.navigation.html.HTMLNavigationEngine;

import java.util.Properties;

public class TemplateInput implements HTMLTemplate {

	@Override
	public String getOutput(Properties properties, HTMLNavigationEngine htmlNavigationEngine) throws Exception {
		StringBuffer buffer=new StringBuffer();
		buffer.append("TEMPLATE_INPUT INPUT_BY=");
		String searchAttribute=properties.getProperty("search_attribute");
		buffer.append(searchAttribute);
		buffer.append("##%!%##");
		buffer.append("PARAM1=");
		String param1=properties.getProperty(searchAttribute);
		if (param1==null || param1.equalsIgnoreCase("")) {
			throw new Exception ("TEMPLATE_INPUT, HTML '"+searchAttribute+"' attribute,"+
					" the value in Excel"+
					" for this attribute is blank. Please fix your inventory file and reimport. "+
					" Make sure that if this field is a text node that the mapped table is provided.");
		}
		buffer.append(param1);
		String navigationPropertyColumnValue=properties.getProperty("NAVIGATION_PROPERTY_COLUMN_VALUE");
		// An empty column value means the step emits nothing: an empty string is returned, even
		// though PARAM1 was valid.
		if (navigationPropertyColumnValue== null || navigationPropertyColumnValue.equalsIgnoreCase("")) {
			return "";
		}
		// The literal two-character text "" is the way to request an empty input value; it
		// produces "PARAM2=" with nothing after it.
		if(navigationPropertyColumnValue.equalsIgnoreCase("\"\""))
			navigationPropertyColumnValue = "";
		// The separator is appended only after the empty-value check, so an abandoned buffer never
		// ends in a dangling separator.
		buffer.append("##%!%##");
		buffer.append("PARAM2=");
		buffer.append(navigationPropertyColumnValue);
		buffer.append("\n");
		return buffer.toString();
	}

}
