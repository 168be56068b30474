/*
 * Builds one anchor-click instruction: "TEMPLATE_ANCHOR
 * CLICK_BY=<search_attribute>##%!%##PARAM1=<value>" followed by a newline. Where the value comes
 * from depends on the search attribute, and a missing or empty value throws instead of emitting a
 * partial line.
 */
package com.pritetec.configurator.autoinjectors.navigation.html.templates;

import com.pritetec.configurator.autoinjectors.navigation.html.HTMLNavigationEngine;

import java.util.Properties;

public class TemplateAnchor implements HTMLTemplate {

	@Override
	public String getOutput(Properties properties, HTMLNavigationEngine htmlNavigationEngine) throws Exception {
		StringBuffer buffer=new StringBuffer();
		buffer.append("TEMPLATE_ANCHOR CLICK_BY=");
		String searchAttribute=properties.getProperty("search_attribute");
		buffer.append(searchAttribute);
		buffer.append("##%!%##");
		buffer.append("PARAM1=");
		
		String param1=null;
		// A missing search_attribute has already been appended as "null", and it throws a
		// NullPointerException here.
		if (searchAttribute.equalsIgnoreCase("TEXTNODE")) {
			param1 = properties.getProperty("TEXTNODE");
		} else if (searchAttribute.equalsIgnoreCase("ONCLICK")) {
			// For ONCLICK, Para-1 is used only when no isZoom property exists at all. Otherwise,
			// or if Para-1 is absent or empty, the code reads the property whose key is the
			// attribute exactly as given, because the Properties lookup is case-sensitive.
			String isZoom = properties.getProperty("isZoom");
			if (isZoom==null) {
				param1=properties.getProperty("Para-1");
			}
			if ( param1==null ||  param1.equalsIgnoreCase("") ) {
				param1=properties.getProperty(searchAttribute);
			}
		} else {
			// Any other attribute reads its own property, for example id=btnNext giving
			// "CLICK_BY=id##%!%##PARAM1=btnNext". Para-1 is used only when that property is
			// absent; an empty value is kept and then rejected below.
			param1=properties.getProperty(searchAttribute);
			if (param1==null) {
				param1 = (String) properties.get("Para-1");
			}
		}
		
		if (param1==null || param1.equalsIgnoreCase("")) {
			throw new Exception ("TEMPLATE_ANCHOR, HTML '"+searchAttribute+"' attribute, the value in Excel"+
					" for this attribute is blank. Please fix your inventory file and reimport. "+
					" Make sure that if this field is a text node that the mapped table is provided.");
		}
		buffer.append(param1);
		buffer.append("\n");
		return buffer.toString();
	}

}
