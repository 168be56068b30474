/*
 * Builds a TEMPLATE_AREA click instruction in the same "CLICK_BY=<attribute>##%!%##PARAM1=<value>"
 * form as TemplateAnchor. The value-selection rules are the same, except that attributes other
 * than TEXTNODE and ONCLICK have no Para-1 fallback.
 */
package com.pritetec.configurator.autoinjectors.navigation.html.templates;

import com.pritetec.configurator.autoinjectors.navigation.html.HTMLNavigationEngine;

import java.util.Properties;

public class TemplateArea implements HTMLTemplate {

	@Override
	public String getOutput(Properties properties, HTMLNavigationEngine htmlNavigationEngine) throws Exception {
		StringBuffer buffer=new StringBuffer();
		buffer.append("TEMPLATE_AREA CLICK_BY=");
		String searchAttribute=properties.getProperty("search_attribute");
		buffer.append(searchAttribute);
		buffer.append("##%!%##");
		buffer.append("PARAM1=");
		
		String param1=null;
		if (searchAttribute.equalsIgnoreCase("TEXTNODE")) {
			param1 = properties.getProperty("TEXTNODE");
		} else if (searchAttribute.equalsIgnoreCase("ONCLICK")) {
			// The mere presence of isZoom, whatever its value, skips Para-1; the ONCLICK property
			// is then used when Para-1 is skipped or blank.
			String isZoom = properties.getProperty("isZoom");
			if (isZoom==null) {
				param1=properties.getProperty("Para-1");
			}
			if ( param1==null ||  param1.equalsIgnoreCase("") ) {
				param1=properties.getProperty(searchAttribute);
			}
		} else {
			// Only the attribute's own property is consulted, so an absent value leads straight to
			// the exception below.
			param1=properties.getProperty(searchAttribute);
		}
		
		// Both null and an empty string are rejected, so the output never ends in an empty PARAM1.
		if (param1==null || param1.equalsIgnoreCase("")) {
			throw new Exception ("TEMPLATE_AREA, HTML '"+searchAttribute+"' attribute, the value in Excel"+
					" for this attribute is blank. Please fix your inventory file and reimport. "+
					" Make sure that if this field is a text node that the mapped table is provided.");
		}
		buffer.append(param1);
		buffer.append("\n");
		return buffer.toString();
	}

}
