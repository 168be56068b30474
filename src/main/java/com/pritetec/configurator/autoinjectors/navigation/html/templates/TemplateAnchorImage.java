/*
 * Builds an image-anchor instruction that reuses the TEMPLATE_ANCHOR command with CLICK_BY fixed
 * to IMAGE_ATTRIBUTE. The search attribute name becomes PARAM1 and its value becomes PARAM2. For
 * example, alt=Search yields "...CLICK_BY=IMAGE_ATTRIBUTE##%!%##PARAM1=alt##%!%##PARAM2=Search".
 */
package com.pritetec.configurator.autoinjectors.navigation.html.templates;

import com.pritetec.configurator.autoinjectors.navigation.html.HTMLNavigationEngine;

import java.util.Properties;

public class TemplateAnchorImage implements HTMLTemplate {

	@Override
	public String getOutput(Properties properties, HTMLNavigationEngine htmlNavigationEngine) throws Exception {
		StringBuffer buffer=new StringBuffer();
		buffer.append("TEMPLATE_ANCHOR CLICK_BY=IMAGE_ATTRIBUTE");
		buffer.append("##%!%##");
		buffer.append("PARAM1=");
		String searchAttribute=properties.getProperty("search_attribute");
		buffer.append(searchAttribute);
		buffer.append("##%!%##");
		buffer.append("PARAM2=");
		String param2=null;
		// For TEXTNODE, the value comes from NAVIGATION_PROPERTY_COLUMN_VALUE, whereas
		// TemplateAnchor reads a TEXTNODE property instead.
		if (searchAttribute.equalsIgnoreCase("TEXTNODE")) {
			param2 =properties.getProperty("NAVIGATION_PROPERTY_COLUMN_VALUE");
		} else {
			param2=properties.getProperty(searchAttribute);
		}
		
		if (param2==null || param2.equalsIgnoreCase("")) {
			throw new Exception ("TEMPLATE_ANCHOR_IMAGE, HTML '"+searchAttribute+"' attribute, the value in Excel"+
					" for this attribute is blank. Please fix your inventory file and reimport. "+
					" Make sure that if this field is a text node that the mapped table is provided.");
		}
		buffer.append(param2);
		buffer.append("\n");
		return buffer.toString();
	}

}
